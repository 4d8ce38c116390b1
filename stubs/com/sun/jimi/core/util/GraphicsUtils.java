/*
 * Stand-in for the Jimi image library (not served by any registry): only the members that the
 * project and the com.sun.jimi files of the project call, written from those calls.
 * Waits for an image to load.
 */
package com.sun.jimi.core.util;

import java.awt.Component;
import java.awt.Image;
import java.awt.MediaTracker;

public class GraphicsUtils {
	public static void waitForImage(Component component, Image image) {
		MediaTracker tracker = new MediaTracker(component);
		tracker.addImage(image, 0);
		try {
			tracker.waitForID(0);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
