/*
 * Stand-in for the Jimi image library (not served by any registry): only the members that the
 * project and the com.sun.jimi files of the project call, written from those calls.
 * Raster of one-bit samples, one sample a byte, read and written as a rectangle or read by row.
 */
package com.sun.jimi.core.raster;

import com.sun.jimi.core.JimiException;

public interface BitRasterImage extends MutableJimiRasterImage {
	void getRow(int y, byte[] row, int offset) throws JimiException;
}
