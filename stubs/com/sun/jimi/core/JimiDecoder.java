/*
 * Stand-in for the Jimi image library (not served by any registry): only the members that the
 * project and the com.sun.jimi files of the project call, written from those calls.
 * A decoder of one image format.
 */
package com.sun.jimi.core;

import java.io.InputStream;

public interface JimiDecoder {
	/** Adds a task to run when decoding has finished. */
	void addCleanupTask(Runnable task);

	ImageSeriesDecodingController initDecoding(JimiImageFactory factory, InputStream input);

	/** Aborts the decoding. */
	void abort();
}
