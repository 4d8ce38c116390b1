/*
 * Stand-in for the Jimi image library (not served by any registry): only the members that the
 * project and the com.sun.jimi files of the project call, written from those calls.
 * Raster of byte samples: b and c write samples, a(y, row, offset) reads a row, a(x, y, v)
 * sets one sample.
 */
package com.sun.jimi.core.raster;

import com.sun.jimi.core.JimiException;

public interface ByteRasterImage extends MutableJimiRasterImage {
	void b(int x, int y, int w, int h, byte[] buffer, int offset, int scansize) throws JimiException;

	void c(int x, int y, int w, int h, byte[] buffer, int offset, int scansize) throws JimiException;

	void a(int y, byte[] row, int offset) throws JimiException;

	void a(int x, int y, byte value) throws JimiException;

	void setRow(int y, byte[] row, int offset) throws JimiException;
}
