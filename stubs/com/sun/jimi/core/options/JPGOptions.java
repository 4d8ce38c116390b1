/*
 * Stand-in for the Jimi image library (not served by any registry): only the members that the
 * project and the com.sun.jimi files of the project call, written from those calls.
 * JPEG options: quality (0 to 100) and resolution in dpi.
 */
package com.sun.jimi.core.options;

public class JPGOptions implements FormatOptionSet {
	private int quality = 75;
	private int xDensity;
	private int yDensity;

	public void setQuality(int quality) {
		this.quality = quality;
	}

	public void setXDensity(int xDpi) {
		this.xDensity = xDpi;
	}

	public void setYDensity(int yDpi) {
		this.yDensity = yDpi;
	}

	public int getQuality() {
		return quality;
	}

	public int getXDensity() {
		return xDensity;
	}

	public int getYDensity() {
		return yDensity;
	}
}
