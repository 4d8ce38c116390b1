/*
 * Stand-in for the Jimi image library (not served by any registry): only the members that the
 * project and the com.sun.jimi files of the project call, written from those calls.
 * Creates bit, byte, channeled int and int raster images.
 */
package com.sun.jimi.core;

import com.sun.jimi.core.raster.BitRasterImage;
import com.sun.jimi.core.raster.ByteRasterImage;
import com.sun.jimi.core.raster.ChanneledIntRasterImage;
import com.sun.jimi.core.raster.IntRasterImage;

import java.awt.image.ColorModel;

public interface JimiImageFactory {
	BitRasterImage createBitRasterImage(int width, int height, ColorModel cm);

	ByteRasterImage createByteRasterImage(int width, int height, ColorModel cm);

	ChanneledIntRasterImage createChanneledIntRasterImage(int width, int height, ColorModel cm);

	IntRasterImage createIntRasterImage(int width, int height, ColorModel cm);
}
