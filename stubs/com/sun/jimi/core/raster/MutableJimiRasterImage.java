/*
 * Stand-in for the Jimi image library (not served by any registry): only the members that the
 * project and the com.sun.jimi files of the project call, written from those calls.
 * A raster image being filled, with a compression level, properties and antialiasing.
 */
package com.sun.jimi.core.raster;

import com.sun.jimi.core.MutableJimiImage;

import java.util.Hashtable;

public interface MutableJimiRasterImage extends JimiRasterImage, MutableJimiImage {
	void setCompressionLevel(int compressionLevel);

	Hashtable getProperties();

	void setAntialiased(boolean antialiased);
}
