/*
 * Stand-in for the Jimi image library (not served by any registry): only the members that the
 * project and the com.sun.jimi files of the project call, written from those calls.
 * Int raster that is written channel by channel; a(channel, ...) writes one channel.
 */
package com.sun.jimi.core.raster;

import com.sun.jimi.core.JimiException;

public interface ChanneledIntRasterImage extends IntRasterImage {
	void a(int channel, int x, int y, int w, int h, byte[] buffer, int offset, int scansize) throws JimiException;
}
