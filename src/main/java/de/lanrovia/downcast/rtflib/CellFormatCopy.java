package de.lanrovia.downcast.rtflib;

import de.lanrovia.util.UpcastException;

/**
 * A copy of a column specification. Columns appended to it are regular
 * <code>CellFormat</code> elements.
 */
class CellFormatCopy extends CellFormat {

	/**
	 * Creates a new cell format copy.
	 */
	public CellFormatCopy(RtfDocument doc) throws UpcastException {
		super(doc);
	}

	@Override
	protected boolean isLeaf() {
		return false;
	}
	
	@Override
	protected boolean allowsParentSearch() {
		return false;
	}

	/**
	 * Assures that the resulting element is a regular cell format.
	 */
	@Override
	public CellFormat appendCol() throws UpcastException {
		// Columns appended to a copy are plain CellFormat instances, never copies.
		return (CellFormat)this.addChild(new CellFormat(this.getDocument()));
	}
}
