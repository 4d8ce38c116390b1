/*
 * Stand-in for the Jimi image library (not served by any registry): only the members that the
 * project and the com.sun.jimi files of the project call, written from those calls.
 * Raster of int samples: a byte channel of them is written, or the samples themselves are read
 * and written as a rectangle or one by one.
 */
package com.sun.jimi.core.raster;

import com.sun.jimi.core.JimiException;

public interface IntRasterImage extends MutableJimiRasterImage {
	void setChannel(int channel, int x, int y, int w, int h, byte[] buffer, int offset, int scansize) throws JimiException;

	void getRectangle(int x, int y, int w, int h, int[] buffer, int offset, int scansize) throws JimiException;

	void setRectangle(int x, int y, int w, int h, int[] buffer, int offset, int scansize) throws JimiException;

	void setPixel(int x, int y, int value) throws JimiException;
}
