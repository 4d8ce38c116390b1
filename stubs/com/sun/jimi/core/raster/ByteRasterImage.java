/*
 * Stand-in for the Jimi image library (not served by any registry): only the members that the
 * project and the com.sun.jimi files of the project call, written from those calls.
 * Raster of byte samples, written as a rectangle, by row or one by one, and read by row.
 */
package com.sun.jimi.core.raster;

import com.sun.jimi.core.JimiException;

public interface ByteRasterImage extends MutableJimiRasterImage {
	void getRow(int y, byte[] row, int offset) throws JimiException;

	void setPixel(int x, int y, byte value) throws JimiException;

	void setRow(int y, byte[] row, int offset) throws JimiException;
}
