/*
 * Stand-in for the Jimi image library (not served by any registry): only the members that the
 * project and the com.sun.jimi files of the project call, written from those calls.
 * Holds the image that a decoding delivers.
 */
package com.sun.jimi.core;

public class JimiImageHandle {
	private JimiImage image;

	public synchronized void setImage(JimiImage image) {
		this.image = image;
	}

	/** True once an image without error was delivered. */
	public synchronized boolean hasValidImage() {
		return image != null && !image.isError();
	}

	/** True if the delivered image is an error image. */
	public synchronized boolean hasErrorImage() {
		return image != null && image.isError();
	}
}
