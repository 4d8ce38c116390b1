/*
 * Stand-in for the Jimi image library (not served by any registry): only the members that the
 * project and the com.sun.jimi files of the project call, written from those calls.
 * Creates raster images: a bit, b byte, c channeled int, d int raster.
 */
package com.sun.jimi.core;

import com.sun.jimi.core.raster.BitRasterImage;
import com.sun.jimi.core.raster.ByteRasterImage;
import com.sun.jimi.core.raster.ChanneledIntRasterImage;
import com.sun.jimi.core.raster.IntRasterImage;

import java.awt.image.ColorModel;

public interface JimiImageFactory {
	BitRasterImage a(int width, int height, ColorModel cm);

	ByteRasterImage b(int width, int height, ColorModel cm);

	ChanneledIntRasterImage c(int width, int height, ColorModel cm);

	IntRasterImage d(int width, int height, ColorModel cm);
}
