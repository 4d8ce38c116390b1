/*
 * Stand-in for the Jimi image library (not served by any registry): only the members that the
 * project and the com.sun.jimi files of the project call, written from those calls.
 * An image of pixels, read as RGB or as raw byte samples, and written as raw byte samples.
 */
package com.sun.jimi.core.raster;

import com.sun.jimi.core.JimiException;
import com.sun.jimi.core.JimiImage;

import java.awt.image.ColorModel;

public interface JimiRasterImage extends JimiImage {
	int getWidth();

	int getHeight();

	ColorModel getColorModel();

	void getRowRGB(int y, int[] buffer, int offset) throws JimiException;

	void getRectangleRGB(int x, int y, int w, int h, int[] buffer, int offset, int scansize) throws JimiException;

	void getRectangle(int x, int y, int w, int h, byte[] buffer, int offset, int scansize) throws JimiException;

	void setRectangle(int x, int y, int w, int h, byte[] buffer, int offset, int scansize) throws JimiException;
}
