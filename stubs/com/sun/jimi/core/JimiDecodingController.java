/*
 * Stand-in for the Jimi image library (not served by any registry): only the members that the
 * project and the com.sun.jimi files of the project call, written from those calls.
 * Controls one decoding and gives access to its image handle.
 */
package com.sun.jimi.core;

public class JimiDecodingController {
	private JimiImageHandle handle;

	public JimiDecodingController(JimiImageHandle handle) {
		this.handle = handle;
	}

	public JimiDecodingController(JimiImage image) {
		this(new JimiImageHandle());
		handle.setImage(image);
	}

	public JimiImageHandle getImageHandle() {
		return handle;
	}

	/** Asks the decoding to stop; decoding here runs to its end, so nothing is to be done. */
	public void requestStop() {
	}

	/** Tells that the image was delivered; nothing here waits for that. */
	public void imageDelivered() {
	}
}
