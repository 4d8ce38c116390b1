package de.lanrovia.gopixel;

import de.lanrovia.util.enc.StandardFontTable;
import de.lanrovia.util.enc.UnicodeTranslator;

import java.io.InputStream;

/**
 * WMF parser.
 */
public class WmfParser {
	protected String fileName;

	protected InputStream stream;

	protected WmfReader reader;

	protected WmfRecord record;

	protected PlaceableHeader placeableHeader;

	protected boolean placeable;

	protected StandardHeader standardHeader;

	protected double scaleFactor;

	protected int recordCount;

	protected boolean failed = false;
	private UnicodeTranslator translator = null;
	private StandardFontTable fontTable = null;

	/** For MathType detection */
	protected int mathTypeVersion = 0;

	protected boolean mathType = false;

	// --------------------------------------------------------------------
	public WmfParser(InputStream stream, UnicodeTranslator ut, StandardFontTable fe) throws WmfException {
		this.translator = ut;
		this.fontTable = fe;
		this.reset();
		this.stream = stream;
	}

	// --------------------------------------------------------------------
	private void reset() {
		this.fileName = null;
		this.stream = null;
		this.reader = null;
		this.record = null;

		this.placeableHeader = null;
		this.standardHeader = null;
		this.scaleFactor = 1.0;

		this.recordCount = 0;
	}

	// --------------------------------------------------------------------
	public double scale(double x) {
		// The scale factor is 1.0 until a placeable header sets it to 72/unitsPerInch.
		return x * this.scaleFactor;
	}

	// --------------------------------------------------------------------
	/**
	 * Multiplies the parameter x with the scale of convertion. The method is
	 * used to convert all coordinates according to the ratio between WMF
	 * world-units and points (1/72 inch).
	 * 
	 * @return (int)(x*72/placeableDpi + 0.5)
	 */
	public int scale(int x) {
		// Adding 0.5 rounds positive values to the nearest integer; the cast truncates toward
		// zero, so negative values are not rounded symmetrically.
		return (int) (x * this.scaleFactor + 0.5);
	}

	// --------------------------------------------------------------------
	public boolean parse() throws WmfException {
		if (this.fileName != null) {
			this.reader = new WmfReader(this.fileName);
		} else {
			this.reader = new WmfReader(this.stream);
		}

		// The result of readHeaders is ignored here, so records are read even when no standard
		// header exists.
		this.readHeaders(); // PlaceableHeader, StandardHeader
		this.start(); // hook for subclasses
		try {
			// the following call returns false if record == METAEOF
			while (this.reader.readRecord()) {
				// A failure in one record sets failed and moves on to the next record.
				try {
					this.recordCount++;
					this.record = this.reader.getRecord();
					this.handleRecord();
				} catch (Exception ex) {
					this.failed = true;
				}
			}
			this.reader.close();
		} catch (Exception ex) {
			this.failed = true;

			this.reader.close();
		}
		// finish() runs even after a read failure, and parse always returns true.
		this.finish();

		return true;
	}

	// --------------------------------------------------------------------
	protected boolean readHeaders() throws WmfException {
		// The placeable header must be read first, because it comes before the standard header in
		// the stream.
		this.readPlaceableHeader();
		return this.readStandardHeader();
	}

	// --------------------------------------------------------------------
	private boolean readPlaceableHeader() throws WmfException {
		if (this.reader.readPlaceable()) {
			this.placeableHeader = this.reader.getPlaceableHeader();
			// Coordinates are converted to points; for example 1440 units per inch gives a factor
			// of 0.05.
			this.scaleFactor = 72.0d / this.placeableHeader.getUnitsPerInch();
			this.placeable = true;
		} else {
			this.placeable = false;
		}

		return this.placeable;
	}

	// --------------------------------------------------------------------
	private boolean readStandardHeader() throws WmfException {
		boolean found = false;
		if (this.reader.readStandardHeader()) {
			this.standardHeader = this.reader.getStandardHeader();
			found = true;
		}
		return found;
	}

	// --------------------------------------------------------------------
	protected void handleRecord() throws WmfException {
	}

	// ////////////////////////////////////////////////////////////////////////
	// ////////////////////////////////////////////////////////////////////////
	protected void start() {
		// OVERRIDE
	}

	// --------------------------------------------------------------------
	protected void finish() throws WmfException {
		// OVERRIDE
	}

	// --------------------------------------------------------------------
	public boolean isPlaceable() {
		return this.placeable;
	}

	/**
	 * For a MathType picture, whose equation baseline lies at logical y = 0, the distance from the
	 * bottom of the picture up to the baseline in 1/16 pt; 0 for other pictures.
	 */
	public int getHeight() {
		if (!this.mathType || this.placeableHeader == null)
			return 0;
		int bottom = this.placeableHeader.getTop() + this.placeableHeader.getHeight();
		return (int) Math.round(bottom * 72.0 * 16 / this.placeableHeader.getUnitsPerInch());
	}

	/** Returns the MathType version or 0 if not detected */
	public int getMathTypeVersion() {
		return this.mathTypeVersion;
	}
}
