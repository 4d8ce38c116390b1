/*
 * Stand-in for the Jimi image library (not served by any registry): only the members that the
 * project and the com.sun.jimi files of the project call, written from those calls.
 * PNG options: compression (0 none, 1 default, 2 fast, 3 maximum) and resolution in dpi.
 */
package com.sun.jimi.core.options;

public class PNGOptions implements FormatOptionSet {
	private int compression = 1;
	private int xDensity;
	private int yDensity;

	public void setCompression(int compression) {
		this.compression = compression;
	}

	public void setXDensity(int xDpi) {
		this.xDensity = xDpi;
	}

	public void setYDensity(int yDpi) {
		this.yDensity = yDpi;
	}

	public int getCompression() {
		return compression;
	}

	public int getXDensity() {
		return xDensity;
	}

	public int getYDensity() {
		return yDensity;
	}
}
