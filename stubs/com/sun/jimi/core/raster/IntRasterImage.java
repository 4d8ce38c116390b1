/*
 * Stand-in for the Jimi image library (not served by any registry): only the members that the
 * project and the com.sun.jimi files of the project call, written from those calls.
 * Raster of int samples: b(channel, ...) writes one byte channel, a(..int[]..) reads and
 * b(..int[]..) writes samples, a(x, y, v) sets one.
 */
package com.sun.jimi.core.raster;

import com.sun.jimi.core.JimiException;

public interface IntRasterImage extends MutableJimiRasterImage {
	void b(int channel, int x, int y, int w, int h, byte[] buffer, int offset, int scansize) throws JimiException;

	void a(int x, int y, int w, int h, int[] buffer, int offset, int scansize) throws JimiException;

	void b(int x, int y, int w, int h, int[] buffer, int offset, int scansize) throws JimiException;

	void a(int x, int y, int value) throws JimiException;
}
