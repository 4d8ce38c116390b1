package de.lanrovia.util.sys.ole;

import de.lanrovia.util.UpcastException;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.zip.DataFormatException;

/**
 * Represents an OLE embedded Object (RTF \*\objdata section)
 */
public class EmbeddedObject
{
	/**
	 * class name of the embedded object
	 */
	private String className = "";
	/**
	 * binary raw data of the embedded object
	 */
	private byte[] data;

	/**
	 * constructs a new EmbeddedObject by parsing the \*\objdata toplevel node of an RTF file. The filepointer of the
	 * inputStream must be right behind the end of the objdata header.
	 * 
	 * @param inputstream FileStream
	 */
	public EmbeddedObject(InputStream inputstream) throws Exception
	{
		// The whole objdata payload is consumed here, so on return the stream is positioned after
		// the data block.
		parse(inputstream);
	}

	/**
	 * reads all necessary information from the inputStream
	 * 
	 * @param inputstream
	 * @throws DataFormatException
	 * @throws UpcastException
	 */
	private void parse(InputStream inputstream) throws Exception
	{
		// Version number, information can be ignored
		if (inputstream.skip(4) != 4) throw new UpcastException("OLE object's \\*\\objdata destinations does not contain any or not enough data");
		// Format ID, must be 2
		int classID = LittleEndianReader.readInt(inputstream);
		// Format ID 2 marks an embedded object; any other value aborts parsing before any name is
		// read.
		if (classID != 2) throw new DataFormatException("the embedded object's format ID is " + classID + ", should be 2");

		// Class Name (length, data)
		int len = LittleEndianReader.readInt(inputstream);
		// The class name length includes the terminating NULL, so a length of 5 reads 4 characters
		// and skips 1.
		if (!(len > 0)) throw new DataFormatException("required Class ID not found in embedded object");

		StringBuffer buffer = new StringBuffer();
		// Each byte is widened to a char on its own, so the name is read as single-byte text with
		// no charset decoding.
		for (int i = 0; i < len - 1; i++) buffer.append((char) inputstream.read());
		inputstream.skip(1);
		className = buffer.toString();

		// Topic Name (length, data)
		len = LittleEndianReader.readInt(inputstream);
		if (len > 0)
		{
			// The topic name is read only to advance the stream; the buffer is never used
			// afterwards.
			buffer = new StringBuffer();
			// don't read the NULL character at the end, skip it
			for (int i = 0; i < len - 1; i++) buffer.append((char) inputstream.read());
			inputstream.skip(1);
		}

		// Item Name (length, data)
		len = LittleEndianReader.readInt(inputstream);
		if (len > 0)
		{
			// The item name is likewise read only to reach the data length field that follows it.
			buffer = new StringBuffer();
			// don't read the NULL character at the end, skip it
			for (int i = 0; i < len - 1; i++) buffer.append((char) inputstream.read());
			inputstream.skip(1);
		}

		// Data Length (length, data)
		int dataLen = LittleEndianReader.readInt(inputstream);
		// A negative length is rejected, while zero gives an empty data array.
		if (dataLen < 0) throw new DataFormatException("the embedded object's data length is " + dataLen + ", must not be negative");

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] chunk = new byte[8192];
		int remaining = dataLen;
		// Copies in chunks of at most 8192 bytes; if the stream ends early the loop stops and data
		// is shorter than dataLen.
		while (remaining > 0)
		{
			int n = inputstream.read(chunk, 0, Math.min(chunk.length, remaining));
			if (n < 0) break;
			out.write(chunk, 0, n);
			remaining -= n;
		}
		data = out.toByteArray();
	}

	/**
	 * @return Returns the className.
	 */
	public String getClassName()
	{
		return className;
	}

	/**
	 * @return Returns the data.
	 */
	public byte[] getData()
	{
		return data;
	}

}
