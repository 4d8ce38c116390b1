/*
 * Stand-in for the Jimi image library (not served by any registry): only the members that the
 * project and the com.sun.jimi files of the project call, written from those calls.
 * An image that is being filled by a decoder.
 */
package com.sun.jimi.core;

public interface MutableJimiImage extends JimiImage {
	/** Sets the controller of the decoding that fills this image. */
	void setDecodingController(JimiDecodingController controller);

	void setFinished();
}
