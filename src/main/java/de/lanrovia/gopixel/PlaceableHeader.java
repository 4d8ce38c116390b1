package de.lanrovia.gopixel;

/**
 * The placeable (Aldus) header of a WMF file: the picture's bounding box in metafile units and
 * the number of units per inch. The dpi starts as units per inch and is changed when the
 * renderer scales the picture.
 */
public class PlaceableHeader {
	private int left;
	private int top;
	private int right;
	private int bottom;
	private int unitsPerInch;
	private int dpi;

	/**
	 * The one value sets both the units per inch and the starting dpi; only dpi changes later.
	 */
	public PlaceableHeader(int left, int top, int right, int bottom, int dpi) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
		this.unitsPerInch = dpi;
		this.dpi = dpi;
	}

	public int getLeft() {
		return left;
	}

	public int getTop() {
		return top;
	}

	/**
	 * In metafile units. Example: left 0 and right 2000 at 1000 units per inch is 2 inches. The
	 * result is negative when right is less than left.
	 */
	public int getWidth() {
		return right - left;
	}

	public int getHeight() {
		return bottom - top;
	}

	public int getUnitsPerInch() {
		return unitsPerInch;
	}

	public int getDpi() {
		return dpi;
	}

	public void setDpi(int dpi) {
		this.dpi = dpi;
	}
}
