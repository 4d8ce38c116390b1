/*
 * Stand-in for the Jimi image library (not served by any registry): only the members that the
 * project and the com.sun.jimi files of the project call, written from those calls.
 * A raster image being filled: f flushes, a(int) sets the compression level, i gives the
 * properties, a(boolean) sets antialiasing.
 */
package com.sun.jimi.core.raster;

import com.sun.jimi.core.MutableJimiImage;

import java.util.Hashtable;

public interface MutableJimiRasterImage extends JimiRasterImage, MutableJimiImage {
	void f();

	void a(int compressionLevel);

	Hashtable i();

	void a(boolean antialiased);
}
