/*
 * Stand-in for the Jimi image library (not served by any registry): only the members that the
 * project and the com.sun.jimi files of the project call, written from those calls.
 * Controls the decoding of a series of images.
 */
package com.sun.jimi.core;

public abstract class ImageSeriesDecodingController {
	/** Starts decoding the next image. */
	public abstract JimiDecodingController getNextController();

	/** True if there is another image. */
	public abstract boolean hasMoreImages();
}
