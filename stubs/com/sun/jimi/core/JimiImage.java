/*
 * Stand-in for the Jimi image library (not served by any registry): only the members that the
 * project and the com.sun.jimi files of the project call, written from those calls.
 * An image held by Jimi.
 */
package com.sun.jimi.core;

import com.sun.jimi.core.options.FormatOptionSet;

import java.awt.image.ImageProducer;

public interface JimiImage {
	JimiImageFactory getFactory();

	ImageProducer getProducer();

	FormatOptionSet getOptions();

	void setOptions(FormatOptionSet options);

	boolean isError();

	void waitFinished();
}
