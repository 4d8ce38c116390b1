/*
 * Copies EMF data read by the EmfProcessor base class into a new output file. The constructor
 * opens the output. The onStart hook writes the header's coordinate rows and then a fixed block of
 * little-endian fields, and printRecord appends each record's bytes. Write errors are printed and
 * set the inherited failed flag instead of throwing. convert processes the records, syncs and
 * closes the file, and then reports the flag as an error.
 */
package de.lanrovia.gopixel;

import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class EmfWriter extends EmfProcessor {

	 DataOutputStream dataStream = null;
	 
	 FileOutputStream fileStream = null;
	
	public EmfWriter(String fileName, String outputName)
			throws EmfException {
		super(fileName);
		
		// An output path that cannot be opened is only printed, and both streams then stay null.
		try {
			fileStream = new FileOutputStream(outputName);
			dataStream = new DataOutputStream(fileStream);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	
	}
	
	@Override
	protected void onStart() {
		//Write header coordinates to file
		for (int i=0; header.coords[i]!=null;i++) {
			// Rows are written until the first null entry. DataOutputStream.write keeps only the
			// low eight bits of each int, so each coordinate becomes one byte.
			for(int j:header.coords[i]) {
				try {
					dataStream.write(j);
				} catch (IOException e) {
					e.printStackTrace();
					failed = true;
				}		
			}
			 try {
				dataStream.flush();
			} catch (IOException e) {
				e.printStackTrace();
				failed = true;
			}
		}	
		//HEADER: one EMF+ comment record holding the EMF+ header, SetAntiAliasMode and GetDC records
		writeBytes(encodeLittleEndian(70,4));
		writeBytes(encodeLittleEndian(68,4));
		writeBytes(encodeLittleEndian(56,4));
		writeBytes(encodeLittleEndian(726027589,4));
		writeBytes(encodeLittleEndian(16385,2));
		writeBytes(encodeLittleEndian(0,2));
		writeBytes(encodeLittleEndian(28,4));
		writeBytes(encodeLittleEndian(16,4));
		writeBytes(encodeLittleEndian(3686797314L,4));
		writeBytes(encodeLittleEndian(16,4));
		writeBytes(encodeLittleEndian(96,4));
		writeBytes(encodeLittleEndian(96,4));
		
		writeBytes(encodeLittleEndian(16414,2)); 
		writeBytes(encodeLittleEndian(11,2)); 
		writeBytes(encodeLittleEndian(12,4));
		writeBytes(encodeLittleEndian(0,4)); 
		writeBytes(encodeLittleEndian(16388,2)); 
		writeBytes(encodeLittleEndian(0,2)); 
		writeBytes(encodeLittleEndian(12,4));
		writeBytes(encodeLittleEndian(0,4));
		
	}
	
	/**
	 * Writes each byte and then flushes once. An IOException marks failure, but the remaining
	 * bytes are still attempted.
	 */
	private void writeBytes(byte[] eData) {
			for(byte l:eData) {
				try {
					dataStream.write(l);
				} catch (IOException e) {
					e.printStackTrace();
					failed = true;
				}		
			}
			try {
				dataStream.flush();
			} catch (IOException e) {
			e.printStackTrace();
			failed = true;
			}
	}
	
	
	@Override
	protected void printRecord() throws EmfException {
		
		System.out.println("emfRecord: " + record.toString());
		
		// Bytes go out in the order getBytes returns them, with one flush per record.
		for(int j:record.getBytes()) {
			try {
				this.dataStream.write(j);
			} catch (IOException e) {
				e.printStackTrace();
				failed = true;
			}		
		}		
		
		try {
			dataStream.flush();
		} catch (IOException e) {
			e.printStackTrace();
			failed = true;
		}
		
		
		System.out.println("done: ");
	}
	
	/**
	 * Encodes l into i bytes, least significant first; for example, 12 with size 4 gives 0C 00 00
	 * 00. The casts keep only the low bytes, so a long up to 32 bits fits in size 4. A size other
	 * than 1, 2, 4 or 8 yields i zero bytes.
	 */
	private byte[] encodeLittleEndian(long l, int i) {
		
		ByteBuffer buffer= ByteBuffer.allocate(i);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		
		if (i==1) {
			buffer.put((byte)l);  	   
		}
		else if (i==2) {
			buffer.putShort((short)l);
		}
		else if (i==4) {
			buffer.putInt((int)l);
		}
		else if (i==8) {
			buffer.putLong(l);
		}
		
		return buffer.array();
		
	}

	/**
	 * Every failure, including a set failed flag, surfaces as a RuntimeException. The flag is
	 * checked only after the file has been synced and closed.
	 */
	public static void convert(String fileName, String outputName) {
		EmfWriter emfWriter;
		try {
			emfWriter = new EmfWriter(fileName,outputName);
			emfWriter.processRecords();
			emfWriter.resetState();
			if (emfWriter.failed) throw new EmfException("a record could not be read or written");
		} catch (Exception e) {
			throw new RuntimeException("conversion failed", e);
		}
	}
	
	/**
	 * Flushes, forces the contents to the device, and then closes. An IOException here becomes an
	 * EmfException.
	 */
	private void resetState() throws EmfException{
		try {
			dataStream.flush();
			fileStream.getFD().sync(); 
			fileStream.getChannel().force(true);
			fileStream.getChannel().close();
			fileStream.close();
		
		} catch (IOException e) {
			throw new EmfException("file could not be closed");
		}
	}

}
