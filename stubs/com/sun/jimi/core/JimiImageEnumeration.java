/*
 * Stand-in for the Jimi image library (not served by any registry): only the members that the
 * project and the com.sun.jimi files of the project call, written from those calls.
 * The images to encode.
 */
package com.sun.jimi.core;

public interface JimiImageEnumeration {
	/** Number of images. */
	int countImages();

	/** Next image. */
	JimiImage getNextImage();
}
