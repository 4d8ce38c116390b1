/*
 * Stands in for an image that failed: isError always returns true, the producer comes from
 * JimiUtil.getErrorImageProducer, getOptions builds a new empty option set on each call, and there
 * is no factory.
 */
package com.sun.jimi.core.util;

import com.sun.jimi.core.JimiImage;
import com.sun.jimi.core.JimiImageFactory;
import com.sun.jimi.core.options.BasicFormatOptionSet;
import com.sun.jimi.core.options.FormatOption;
import com.sun.jimi.core.options.FormatOptionSet;

import java.awt.image.ImageProducer;

/**
* A JimiImage that represents an error; its producer reports an error to every consumer.
*/
public class ErrorJimiImage implements JimiImage {
	@Override
	public JimiImageFactory getFactory() {
		return null;
	}

	@Override
	public ImageProducer getProducer() {
		return JimiUtil.getErrorImageProducer();
	}

	@Override
	public FormatOptionSet getOptions() {
		return new BasicFormatOptionSet( new FormatOption[] {} );
	}

	@Override
	public boolean isError() {
		return true;
	}

	@Override
	public void setOptions(FormatOptionSet options) {
	}

	/**
	 * Returns at once, since there is no loading to wait for.
	 */
	@Override
	public void waitFinished() {
	}
}
