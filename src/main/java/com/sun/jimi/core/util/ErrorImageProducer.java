/*
 * Produces no pixels: each consumer passed to addConsumer, startProduction or
 * requestTopDownLeftRightResend is told at once through imageComplete with IMAGEERROR that the
 * image failed, then kept in a Vector that isConsumer and removeConsumer consult.
 */
package com.sun.jimi.core.util;

import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.util.Vector;

public class ErrorImageProducer implements ImageProducer {
	protected Vector consumers = new Vector();

	@Override
	public void addConsumer(ImageConsumer consumer) {
		// Tell the consumer that the image could not be produced.
		completeConsumer(consumer);

		consumers.addElement(consumer);
	}

	@Override
	public boolean isConsumer(ImageConsumer consumer) {
		return consumers.contains(consumer);
	}

	@Override
	public void removeConsumer(ImageConsumer consumer) {
		consumers.removeElement(consumer);
	}

	@Override
	public void requestTopDownLeftRightResend(ImageConsumer consumer) {
		addConsumer(consumer);
	}

	/**
	 * Protected so a subclass can report a different completion status.
	 */
	protected void completeConsumer(ImageConsumer consumer) {
		consumer.imageComplete(ImageConsumer.IMAGEERROR);
	}

	@Override
	public void startProduction(ImageConsumer consumer) {
		addConsumer(consumer);
	}
}
