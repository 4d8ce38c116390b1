package de.lanrovia.util.sys.ole;

import java.io.InputStream;

/**
 * Helper class to read an int value in Little Endian byte order
 */
public class LittleEndianReader
{
	/**
	 * reads a number of bytes from the input stream and interpretes them as an int value in Little Endian byte order
	 * 
	 * @param inputstream InputStream to read from
	 * @param bytes number of bytes to read
	 * @return
	 */
	private static int readLittleEndian(InputStream inputstream, int bytes) throws Exception
	{
		int read = 0;
		int pos = 0;
		// Byte i is shifted left by i*8, so bytes 01 02 00 00 give 0x0201 = 513; the first byte
		// read is the least significant.
		for (int i = 0; i < bytes; i++) pos += (inputstream.read() << (i * 8));
		return pos;
	}

	/**
	 * reads an int value in Little Endian byte order from the input stream
	 * 
	 * @param inputstream stream to read from
	 * @return
	 */
	public static int readInt(InputStream inputstream) throws Exception
	{
		// A 4-byte value fills all 32 bits, so a high byte of 0x80 or more gives a negative int.
		return readLittleEndian(inputstream, 4);
	}
}
