/*
 * Stand-in for the Jimi image library (not served by any registry): only the members that the
 * project and the com.sun.jimi files of the project call, written from those calls.
 * Factory of raster images kept in memory.
 */
package com.sun.jimi.core;

import com.sun.jimi.core.raster.BitRasterImage;
import com.sun.jimi.core.raster.ByteRasterImage;
import com.sun.jimi.core.raster.ChanneledIntRasterImage;
import com.sun.jimi.core.raster.IntRasterImage;
import com.sun.jimi.core.raster.MemoryRasterImage;

import java.awt.image.ColorModel;

public class MemoryJimiImageFactory implements JimiImageFactory {
	@Override
	public BitRasterImage createBitRasterImage(int width, int height, ColorModel cm) {
		return new MemoryRasterImage(this, width, height, cm);
	}

	@Override
	public ChanneledIntRasterImage createChanneledIntRasterImage(int width, int height, ColorModel cm) {
		return new MemoryRasterImage(this, width, height, cm);
	}

	@Override
	public IntRasterImage createIntRasterImage(int width, int height, ColorModel cm) {
		return new MemoryRasterImage(this, width, height, cm);
	}

	@Override
	public ByteRasterImage createByteRasterImage(int width, int height, ColorModel cm) {
		return new MemoryRasterImage(this, width, height, cm);
	}
}
