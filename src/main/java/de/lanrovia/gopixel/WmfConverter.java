/*
 * Scans a WMF stream only for sizing data. After the headers it walks each record and keeps the
 * map mode, the absolute scaled window extent, and whether a MathType signature escape is present,
 * along with its version. Header reading and the scale factor come from WmfParser, so extents are
 * converted using the placeable header's units per inch when one exists. Callers construct it,
 * call parse(), then read the placeable getters.
 */
package de.lanrovia.gopixel;

import de.lanrovia.util.enc.StandardFontTable;
import de.lanrovia.util.enc.UnicodeTranslator;

import java.io.InputStream;

/**
 * Extract size and resolution.
 */
public class WmfConverter extends WmfParser {
	private int mapMode = -1;
	private int windowWidth = 0;
	private int windowHeight = 0;

	// --------------------------------------------------------------------
	public WmfConverter(InputStream stream, UnicodeTranslator ut, StandardFontTable fe) throws WmfException {
		super(stream, ut, fe);
	}

	// --------------------------------------------------------------------
	@Override
	public boolean parse() throws WmfException {
		// A non-null fileName is opened as a file; otherwise the stream given to the constructor
		// is wrapped.
		if (this.fileName != null) {
			this.reader = new WmfReader(this.fileName);
		} else {
			this.reader = new WmfReader(this.stream);
		}

		// Records are read only when a standard header was found; otherwise the reader is closed
		// and parse returns false. Any failure while reading records closes the reader and
		// surfaces as a WmfException, so, unlike the parent's loop, one bad record ends the whole
		// parse.
		boolean headersRead = this.readHeaders();
		if (headersRead) {
			// call start
			this.start();

			// read all records
			try {
				while (this.reader.readRecord()) {
					this.recordCount++;
					this.record = this.reader.getRecord();
					this.handleRecord();
				}
				this.reader.close();
			} catch (Exception ex) {
				this.reader.close();
				throw new WmfException("No WMF file specified.");
			}
		} else {
			this.reader.close();
		}

		return headersRead;
	}

	// --------------------------------------------------------------------
	@Override
	protected void handleRecord() throws WmfException {
		// Only three codes are acted on; WmfRecord's name table labels them SETMAPMODE,
		// SETWINDOWEXT and ESCAPE, and every other record is skipped.
		switch (this.record.getFunction()) {

		case 0x0103:
			this.readMapMode();
			break;

		case 0x020C:
			this.readWindowExtent();
			break;

		case 0x0626:
			this.readMathTypeEscape();
			break;
		}
	}

	// --------------------------------------------------------------------
	private void readWindowExtent() throws WmfException {
		// The first signed word becomes the width and the second the height; each is scaled and
		// made positive. For example, at 1440 units per inch, -2880 scales to (int)(-144 + 0.5) =
		// -143 and is stored as 143.
		int tmpW = this.scale(this.record.readSignedWord());
		int tmpH = this.scale(this.record.readSignedWord());
		if (tmpW < 0) {
			tmpW = -tmpW;
		}
		if (tmpH < 0) {
			tmpH = -tmpH;
		}
		this.windowWidth = tmpW;
		this.windowHeight = tmpH;
	}

	// --------------------------------------------------------------------
	private void readMapMode() throws WmfException {
		this.mapMode = this.record.readWord();
	}

	// --------------------------------------------------------------------
	private void readMathTypeEscape() throws WmfException {
		// Only escape subtype 0x000F with more than eight bytes is examined: its next eight bytes
		// are compared as characters with "MathType". When the declared length is exactly 12 and
		// the following word is zero, the word after that is kept as the version.
		int escType = this.record.readWord();
		int recLen = this.record.readWord();

		if ((escType == 0x000F) && (recLen > 8)) {
			StringBuffer str = new StringBuffer();
			for (int i = 0; i < 8; i++) {
				str.append((char) this.record.readByte());
			}

			if (str.toString().equals("MathType")) {
				this.mathType = true;

				// save version number
				if ((recLen == 12) && (this.record.readWord() == 0)) {
					this.mathTypeVersion = this.record.readWord();
				}
			}
		}
	}

	// --------------------------------------------------------------------
	public int getPlaceableLeft() {
		// Each placeable getter returns zero when no placeable header was read.
		return (this.placeableHeader != null) ? this.placeableHeader.getLeft() : 0;
	}

	// --------------------------------------------------------------------
	public int getPlaceableTop() {
		return (this.placeableHeader != null) ? this.placeableHeader.getTop() : 0;
	}

	// --------------------------------------------------------------------
	public int getPlaceableUnitsPerInch() {
		return (this.placeableHeader != null) ? this.placeableHeader.getUnitsPerInch() : 0;
	}

	// --------------------------------------------------------------------
	public double getPlaceableWidth() {
		return (this.placeableHeader != null) ? this.placeableHeader.getWidth() : 0.0d;
	}

	// --------------------------------------------------------------------
	public double getPlaceableHeight() {
		return (this.placeableHeader != null) ? this.placeableHeader.getHeight() : 0.0d;
	}
}
