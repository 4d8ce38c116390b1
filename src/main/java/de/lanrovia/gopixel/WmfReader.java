/*
 * Reads the little-endian binary layout of a WMF from a stream or a named file: an optional
 * placeable header, a standard header, then size-prefixed records. The headers are probed with
 * mark and reset, so readPlaceable comes before readStandardHeader, and both come before the first
 * readRecord. Each read leaves its result in a field for the matching getter, short reads surface
 * as WmfException, and close releases the stream.
 */
package de.lanrovia.gopixel;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * This class reads WMF (Windows Meta File). 
 * 
 */
public class WmfReader
{
	/**
	 * Byte size of the source: the file length, or a fixed 1000 for a stream.
	 */
	long size;

	private DataInputStream input;
	private long bytesRead;
	int recordIndex;

	boolean placeableFound;
	PlaceableHeader placeableHeader;

	boolean standardFound;
	StandardHeader standardHeader;

	WmfRecord record;



    public WmfReader(InputStream aStream)
        throws WmfException
    {
        reset();
		size = 1000;
        try {
            // Buffering provides the mark and reset that the header probes rely on.
            input = new DataInputStream(new BufferedInputStream(aStream));
		}
		catch (Exception exc) {
			throw new WmfException("---");
		}
				
		if (!input.markSupported()) {
			throw new WmfException("Opened stream does not support >marks<.");
		}					
    }
    

    public WmfReader(String s)
        throws WmfException
    {	
        File fil;
        FileInputStream fis = null;

        reset();
		fil = new File(s);
		if (fil.exists() && fil.canRead()) {
			size = fil.length();
		}
		else {
			throw new WmfException("File >"+s+"< does not exist or is not readable.");
		}

		try {
            fis = new FileInputStream(s);
            input = new DataInputStream(new BufferedInputStream(fis));
		}
		catch (Exception exc) {
			throw new WmfException("File >"+s+"< could not be opened.");
		}
				
		if (!input.markSupported()) {
			throw new WmfException("Opened File >"+s+"< does not support >marks<.");
		}					
    }


	private void reset() {
		size = 0;
		input = null;
		bytesRead = 0;
		recordIndex = 0;
		
		placeableFound = false;
		placeableHeader = null;
		
		standardFound = false;
		standardHeader = null;
		
		record = null;
	}


    /**
     * Assembles len bytes least significant first, so bytes 0x34, 0x12 give 0x1234. With four
     * bytes the whole int is used, so a last byte of 0x80 or more makes the result negative.
     */
    private int readLittleEndian(int len) throws WmfException {
        String str = new String();
        int temp = 0;
        int input_ = 0;
        int bytes = 0;
		int temp_2 = 0;
				
			try {
				for (int i=0; i < len; i++) {
					input_ = input.readUnsignedByte();
					temp_2 = input_ << (i*8);
					temp += temp_2;
					bytesRead += 1;
				}
			}
			catch (Exception exc) {
				// Read errors here, such as EOFException, are reported as WmfException.
				throw new WmfException("Short read in wmf-file.");
			}
					
		return temp;
	}

	private int readUnsignedShort() throws WmfException {
		return readLittleEndian(2);
	}

	private int readSignedShort() throws WmfException {
		int temp = readLittleEndian(2);

		// Sign-extends bit 15 into the upper half, so 0xFFFE becomes -2.
		if ((temp & 0x8000) == 0x8000) {
			temp |= 0xFFFF0000;
		}

		return temp;
	}

	private int readUnsignedInt() throws WmfException {
		return readLittleEndian(4);
	}

	public boolean readPlaceable() throws WmfException {
		int key, handle, dpi, resWidth,resHeight, checksum, reserved;
		int left,top,right,bottom;
								
		//
		// Unfortunately: MS placeable windows meta files do not provide 
		// any Width or Height-Fields.
		// Width and Height have to be calculated from boundary data
		//
		try {
			// The mark lets the four key bytes be pushed back when they do not match, so the same
			// bytes can then be read as a standard header.
			input.mark(4);
			// The key is compared as a signed int because readUnsignedInt can return negative
			// values. On a match, the remaining 18 bytes of the 22-byte header are read; handle,
			// reserved and checksum are read only to advance the stream.
			if (readUnsignedInt() == -1698247209) { //==0x9ac6cdd7
				handle = readUnsignedShort();
								
				// metafile left, metafile top, metafile right, metafile bottom:
				left = readSignedShort();
				top = readSignedShort();
				right = readSignedShort();
				bottom = readSignedShort();
								
				dpi = readUnsignedShort();
				
				// Reserved must be 0, for compatibility with future extensions:
				reserved = readUnsignedInt();
								
				checksum = readUnsignedShort();

				placeableFound = true;
				placeableHeader = new PlaceableHeader(left, top, right, bottom, dpi);
			}
			else {
				input.reset();
			}
		}
		catch (Exception exc) {
			throw new WmfException("Short PlaceableHeader in wmf-file.");
		}
		
		if (placeableHeader==null) {
		}
		return placeableFound;
    }


    public PlaceableHeader getPlaceableHeader()
    {
        return placeableHeader;
    }


	public boolean readStandardHeader() throws WmfException
    {
        int tmp;
				        
        try {
		    // Only the type and size words are read before the check, so the four-byte mark limit
		    // covers everything that reset may need to undo.
		    input.mark(4);
				        
		    tmp = readUnsignedShort(); // metafile type
		    tmp = readUnsignedShort(); // metaHeaderSize
				        
            // On a match, the rest of the 18-byte header is consumed and discarded; only the fact
            // that it was found is kept.
            if (tmp==0x0009) { // headerSize must be 9 words
		        tmp = readUnsignedShort(); // metaVersion
				        
		        tmp = readUnsignedInt(); // MetaFileSize (Words)
				        
		        tmp = readUnsignedShort(); // NumOfObjects
				        
		        tmp = readUnsignedInt(); // MaxRecordSize
					        		        
		        tmp = readUnsignedShort(); // numOfParams
		        
		        standardFound = true;
				standardHeader = new StandardHeader();
            }
            else {
				input.reset();
            }
		}
		catch (Exception exc) {
			throw new WmfException("Short StandardHeader in wmf-file.");
		}
		
		return standardFound;
    }


    public StandardHeader getStandardHeader()
    {
        return standardHeader;
    }



    public boolean readRecord() throws WmfException {
        int wmfRecordSize;
        int function;
        int numOfParams;
        int[] params=null;
				
        record = null;
				
        // A record starts with its size in 16-bit words, which counts the six-byte
        // size-and-function prefix as three words. A size of 5 therefore leaves 2 words, or 4
        // parameter bytes.
        wmfRecordSize = readUnsignedInt();
				
        function = readUnsignedShort();
				
        numOfParams = wmfRecordSize-3;
				
        if (numOfParams > 0) {
	        // A size of three words or less, including values read as negative, gives no parameter
	        // array; larger sizes are checked so that the byte count fits an int.
	        long byteCount = 2L * numOfParams;
	        if (byteCount > Integer.MAX_VALUE) {
	        	throw new WmfException("Invalid wmf record size in wmf-file.");
	        }
	        params = readParams((int) byteCount);
        }
        
        record = new WmfRecord(function, wmfRecordSize, params, (numOfParams*2));
	
		// Function 0 ends the caller's record loop, but its record is still built and available
		// from getRecord.
		if (function == 0) {
			return false;
		}
		else {
			return true;
		}
    }



    private int[] readParams(int count) throws WmfException {
        // The buffer grows by doubling as bytes actually arrive, instead of being sized from the
        // declared count, so an oversized count fails with a short read before a large array is
        // made. For 10000 bytes it goes 4096, 8192, 10000. Each element holds one unsigned byte, 0
        // to 255.
        int[] params = new int[Math.min(count, 4096)];
        try {
            for (int i = 0; i < count; i++) {
                if (i == params.length) {
                    params = Arrays.copyOf(params, (int) Math.min(count, 2L * params.length));
                }
                params[i] = input.readUnsignedByte();
                bytesRead += 1;
            }
        }
        catch (IOException ex) {
            throw new WmfException("Short wmf record in wmf-file.");
        }
        return params;
    }



    public WmfRecord getRecord()
        throws WmfException
    {
        return record;
    }


    public void close()
    {
		// Clearing input makes a second close do nothing; errors from close are ignored.
		if (input != null) {
			try {
				input.close();
				input=null;
			}
			catch (Exception exc) {
				// nothing
			}
		}
    }

    
}
