/*
 * Holds one WMF record, its function code and its parameter bytes, and reads values from those
 * bytes in little-endian order through a cursor that each read advances. Byte, word, signed word
 * and dword reads all go through readValue, so they can be mixed in any order, and a read past the
 * end throws WmfException. A static code-to-name table serves only toString.
 */
package de.lanrovia.gopixel;

import java.util.Hashtable;

public class WmfRecord {
	/**
	 * Function code from the record prefix; the reader treats 0 as the end record.
	 */
	int function;

	/**
	 * Declared size in 16-bit words as read, including the three-word prefix.
	 */
	int recordSize;

	/**
	 * One unsigned byte per element, stored by reference rather than copied; the reader passes
	 * null when a record has no parameters.
	 */
	int[] params;

	/**
	 * Number of parameter bytes, twice the word count. Reads are bounded by the array length,
	 * which the reader makes equal to this value.
	 */
	int paramCount;

	/**
	 * Index of the next unread byte in params.
	 */
	int position;

	private static Hashtable<Integer, String> functionNames;
	static {
		// Keys are parsed from hex strings into the same integers as raw function codes, so
		// toString can look up a record's code directly.
		functionNames = new Hashtable<Integer, String>();
		
		functionNames.put(new Integer(Integer.parseInt("0000", 16)),"METAEOF");
		functionNames.put(new Integer(Integer.parseInt("000F", 16)),"MFCOMMENT");
		functionNames.put(new Integer(Integer.parseInt("0201", 16)),"SETBKCOLOR");
		functionNames.put(new Integer(Integer.parseInt("0102", 16)),"SETBKMODE");
		functionNames.put(new Integer(Integer.parseInt("0103", 16)),"SETMAPMODE");
		functionNames.put(new Integer(Integer.parseInt("0104", 16)),"SETROP2");
		functionNames.put(new Integer(Integer.parseInt("0105", 16)),"SETRELABS");
		functionNames.put(new Integer(Integer.parseInt("0106", 16)),"SETPOLYFILLMODE");
		functionNames.put(new Integer(Integer.parseInt("0107", 16)),"SETSTRETCHBLTMODE");
		functionNames.put(new Integer(Integer.parseInt("0108", 16)),"SETTEXTCHAREXTRA");
		functionNames.put(new Integer(Integer.parseInt("0209", 16)),"SETTEXTCOLOR");
		functionNames.put(new Integer(Integer.parseInt("020A", 16)),"SETTEXTJUSTIFICATION");
		functionNames.put(new Integer(Integer.parseInt("020B", 16)),"SETWINDOWORG");
		functionNames.put(new Integer(Integer.parseInt("020C", 16)),"SETWINDOWEXT");
		functionNames.put(new Integer(Integer.parseInt("020D", 16)),"SETVIEWPORTORG");
		functionNames.put(new Integer(Integer.parseInt("020E", 16)),"SETVIEWPORTEXT");
		functionNames.put(new Integer(Integer.parseInt("020F", 16)),"OFFSETWINDOWORG");
		functionNames.put(new Integer(Integer.parseInt("0410", 16)),"SCALEWINDOWEXT");
		functionNames.put(new Integer(Integer.parseInt("0211", 16)),"OFFSETVIEWPORTORG");
		functionNames.put(new Integer(Integer.parseInt("0412", 16)),"SCALEVIEWPORTEXT");
		functionNames.put(new Integer(Integer.parseInt("0213", 16)),"LINETO");
		functionNames.put(new Integer(Integer.parseInt("0214", 16)),"MOVETO");
		functionNames.put(new Integer(Integer.parseInt("0415", 16)),"EXCLUDECLIPRECT");
		functionNames.put(new Integer(Integer.parseInt("0416", 16)),"INTERSECTCLIPRECT");
		functionNames.put(new Integer(Integer.parseInt("0817", 16)),"ARC");
		functionNames.put(new Integer(Integer.parseInt("0418", 16)),"ELLIPSE");
		functionNames.put(new Integer(Integer.parseInt("0419", 16)),"FLOODFILL");
		functionNames.put(new Integer(Integer.parseInt("081A", 16)),"PIE");
		functionNames.put(new Integer(Integer.parseInt("041B", 16)),"RECTANGLE");
		functionNames.put(new Integer(Integer.parseInt("061C", 16)),"ROUNDRECT");
		functionNames.put(new Integer(Integer.parseInt("061D", 16)),"PATBLT");
		functionNames.put(new Integer(Integer.parseInt("001E", 16)),"SAVEDC");
		functionNames.put(new Integer(Integer.parseInt("041F", 16)),"SETPIXEL");
		functionNames.put(new Integer(Integer.parseInt("0220", 16)),"OFFSETCLIPRGN");
		functionNames.put(new Integer(Integer.parseInt("0521", 16)),"TEXTOUT");
		functionNames.put(new Integer(Integer.parseInt("0922", 16)),"BITBLT");
		functionNames.put(new Integer(Integer.parseInt("0B23", 16)),"STRETCHBLT");
		functionNames.put(new Integer(Integer.parseInt("0324", 16)),"POLYGON");
		functionNames.put(new Integer(Integer.parseInt("0325", 16)),"POLYLINE");
		functionNames.put(new Integer(Integer.parseInt("0626", 16)),"ESCAPE");
		functionNames.put(new Integer(Integer.parseInt("0127", 16)),"RESTOREDC");
		functionNames.put(new Integer(Integer.parseInt("0228", 16)),"FILLREGION");
		functionNames.put(new Integer(Integer.parseInt("0429", 16)),"FRAMEREGION");
		functionNames.put(new Integer(Integer.parseInt("012A", 16)),"INVERTREGION");
		functionNames.put(new Integer(Integer.parseInt("012B", 16)),"PAINTREGION");
		functionNames.put(new Integer(Integer.parseInt("012C", 16)),"SELECTCLIPREGION");
		functionNames.put(new Integer(Integer.parseInt("012D", 16)),"SELECTOBJECT");
		functionNames.put(new Integer(Integer.parseInt("012E", 16)),"SETTEXTALIGN");
		functionNames.put(new Integer(Integer.parseInt("062F", 16)),"DRAWTEXT");
		functionNames.put(new Integer(Integer.parseInt("0830", 16)),"CHORD");
		functionNames.put(new Integer(Integer.parseInt("0231", 16)),"SETMAPPERFLAGS");
		functionNames.put(new Integer(Integer.parseInt("0A32", 16)),"EXTTEXTOUT");
		functionNames.put(new Integer(Integer.parseInt("0D33", 16)),"SETDIBTODEV");
		functionNames.put(new Integer(Integer.parseInt("0234", 16)),"SELECTPALETTE");
		functionNames.put(new Integer(Integer.parseInt("0035", 16)),"REALIZEPALETTE");
		functionNames.put(new Integer(Integer.parseInt("0436", 16)),"ANIMATEPALETTE");
		functionNames.put(new Integer(Integer.parseInt("0037", 16)),"SETPALENTRIES");
		functionNames.put(new Integer(Integer.parseInt("0538", 16)),"POLYPOLYGON");
		functionNames.put(new Integer(Integer.parseInt("0139", 16)),"RESIZEPALETTE");
		functionNames.put(new Integer(Integer.parseInt("0940", 16)),"DIBBITBLT");
		functionNames.put(new Integer(Integer.parseInt("0B41", 16)),"DIBSTRETCHBLT");
		functionNames.put(new Integer(Integer.parseInt("0142", 16)),"DIBCREATEPATTERNBRUSH");
		functionNames.put(new Integer(Integer.parseInt("0F43", 16)),"STRETCHDIB");
		functionNames.put(new Integer(Integer.parseInt("0548", 16)),"EXTFLOODFILL");
		functionNames.put(new Integer(Integer.parseInt("014C", 16)),"RESETDC");
		functionNames.put(new Integer(Integer.parseInt("014D", 16)),"STARTDOC");
		functionNames.put(new Integer(Integer.parseInt("004F", 16)),"STARTPAGE");
		functionNames.put(new Integer(Integer.parseInt("0050", 16)),"ENDPAGE");
		functionNames.put(new Integer(Integer.parseInt("0052", 16)),"ABORTDOC");
		functionNames.put(new Integer(Integer.parseInt("005E", 16)),"ENDDOC");
		functionNames.put(new Integer(Integer.parseInt("01F0", 16)),"DELETEOBJECT");
		functionNames.put(new Integer(Integer.parseInt("00F7", 16)),"CREATEPALETTE");
		functionNames.put(new Integer(Integer.parseInt("00F8", 16)),"CREATEBRUSH");
		functionNames.put(new Integer(Integer.parseInt("01F9", 16)),"CREATEPATTERNBRUSH");
		functionNames.put(new Integer(Integer.parseInt("02FA", 16)),"CREATEPENINDIRECT");
		functionNames.put(new Integer(Integer.parseInt("02FB", 16)),"CREATEFONTINDIRECT");
		functionNames.put(new Integer(Integer.parseInt("02FC", 16)),"CREATEBRUSHINDIRECT");
		functionNames.put(new Integer(Integer.parseInt("02FD", 16)),"CREATEBITMAPINDIRECT");
		functionNames.put(new Integer(Integer.parseInt("06FE", 16)),"CREATEBITMAP");
		functionNames.put(new Integer(Integer.parseInt("06FF", 16)),"CREATEREGION");
		functionNames.put(new Integer(Integer.parseInt("0529", 16)),"UNKNOWN");
	}
	
	// --------------------------------------------------------------------
	public WmfRecord(int function, int aRecordSize, int[] params,
			int paramCount) {
		this.function = function;
		this.recordSize = aRecordSize;
		this.params = params; // reference...
		this.paramCount = paramCount;

		// Every record starts reading at its first parameter byte.
		this.position = 0;
	}

	// --------------------------------------------------------------------
	public int remaining() {
		// Bytes left to read; 0 once every byte has been consumed.
		return this.paramCount - this.position;
	}

	// --------------------------------------------------------------------
	private int readValue(int len) throws WmfException {
		int temp = 0;
		int params_2 = 0;

		try {
			for (int i = 0; i < len; i++) {
				// Byte i is shifted by 8*i bits, so bytes 0x10, 0x27 read as a word give 0x2710 =
				// 10000. An index past the array end, or a null array, is caught and reported with
				// the cursor position, which has already moved past the failing byte.
				temp += this.params[this.position++] << (i * 8);
			}
		} catch (Exception ex) {
			throw new WmfException(
					"Not enough parameters in wmf record at position "
							+ this.position + "'");
		}

		return temp;
	}

	// --------------------------------------------------------------------
	public boolean hasMore() {
		return this.remaining() > 0;
	}

	// --------------------------------------------------------------------
	public int readByte() throws WmfException {
		// Returns a value from 0 to 255.
		return this.readValue(1);
	}

	// --------------------------------------------------------------------
	public int readWord() throws WmfException {
		return this.readValue(2);
	}

	// --------------------------------------------------------------------
	public int readSignedWord() throws WmfException {
		// Sign-extends bit 15, so bytes 0xFE, 0xFF give -2 instead of 65534.
		int temp = this.readValue(2);

		if ((temp & 0x8000) == 0x8000) {
			temp |= 0xFFFF0000;
		}

		return temp;
	}

	// --------------------------------------------------------------------
	public int readDword() throws WmfException {
		// Four bytes fill the whole int, so a last byte of 0x80 or more yields a negative value.
		return this.readValue(4);
	}

	// --------------------------------------------------------------------
	public byte[] readBytes() throws WmfException {
		// Copies everything from the cursor to the end and moves the cursor there, so a later call
		// returns an empty array. The cast turns values 128 to 255 into negative bytes.
		byte[] temp = new byte[this.remaining()];

		for (int i = 0, len = this.remaining(); i < len; i++) {
			temp[i] = (byte) this.params[this.position++];
		}

		return temp;
	}

	// --------------------------------------------------------------------
	public int getFunction() {
		return this.function;
	}

	// --------------------------------------------------------------------
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		// Codes in the table print by name, including 0x0529, whose entry reads UNKNOWN. Other
		// codes print as unknown with the number in decimal, e.g. 0x0300 prints as number=768.
		if (functionNames.get(new Integer(this.function)) != null) {
			sb.append("function: " + functionNames.get(new Integer(this.function))
					+ "   wmfRecordSize:" + this.recordSize);
		} else {
			sb.append("function: unknown: number=" + this.function + "   wmfRecordSize:"
					+ this.recordSize);
		}
		return sb.toString();
	}

	// --------------------------------------------------------------------
	public int getParamCount() {
		// A count of bytes, not words.
		return this.paramCount;
	}
}
