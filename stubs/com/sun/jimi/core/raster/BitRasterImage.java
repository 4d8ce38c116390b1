/*
 * Stand-in for the Jimi image library (not served by any registry): only the members that the
 * project and the com.sun.jimi files of the project call, written from those calls.
 * Raster of one-bit samples, one sample a byte: as ByteRasterImage, and a(x, y, w, h, ...) reads
 * samples.
 */
package com.sun.jimi.core.raster;

import com.sun.jimi.core.JimiException;

public interface BitRasterImage extends MutableJimiRasterImage {
	void b(int x, int y, int w, int h, byte[] buffer, int offset, int scansize) throws JimiException;

	void c(int x, int y, int w, int h, byte[] buffer, int offset, int scansize) throws JimiException;

	void a(int y, byte[] row, int offset) throws JimiException;

	void a(int x, int y, int w, int h, byte[] buffer, int offset, int scansize) throws JimiException;
}
