/*
 * Stand-in for the Jimi image library (not served by any registry): only the members that the
 * project and the com.sun.jimi files of the project call, written from those calls.
 * An encoder of one image format.
 */
package com.sun.jimi.core;

import java.io.OutputStream;

public interface JimiEncoder {
	void encodeImages(JimiImageEnumeration images, OutputStream out) throws JimiException;

	/** Reports progress in percent. */
	void setProgress(int percent);
}
