/*
 * Stand-in for the Jimi image library (not served by any registry): only the members that the
 * project and the com.sun.jimi files of the project call, written from those calls.
 * Helpers: run and remove pending tasks, give an image as raster.
 */
package com.sun.jimi.core.util;

import com.sun.jimi.core.JimiException;
import com.sun.jimi.core.JimiImage;
import com.sun.jimi.core.MemoryJimiImageFactory;
import com.sun.jimi.core.raster.IntRasterImage;
import com.sun.jimi.core.raster.JimiRasterImage;

import java.awt.Toolkit;
import java.awt.image.ColorModel;
import java.awt.image.ImageProducer;
import java.awt.image.PixelGrabber;
import java.util.Vector;

public class JimiUtil {
	public static void runTasks(Vector tasks) {
		while (!tasks.isEmpty())
			((Runnable) tasks.remove(0)).run();
	}

	public static JimiRasterImage toRasterImage(JimiImage image) throws JimiException {
		if (image instanceof JimiRasterImage)
			return (JimiRasterImage) image;
		PixelGrabber grabber = new PixelGrabber(Toolkit.getDefaultToolkit().createImage(image.getProducer()), 0, 0, -1, -1, true);
		try {
			if (!grabber.grabPixels())
				throw new JimiException("image could not be read");
		} catch (InterruptedException e) {
			throw new JimiException(e.getMessage());
		}
		int w = grabber.getWidth(), h = grabber.getHeight();
		IntRasterImage raster = new MemoryJimiImageFactory().createIntRasterImage(w, h, ColorModel.getRGBdefault());
		raster.setRectangle(0, 0, w, h, (int[]) grabber.getPixels(), 0, w);
		return raster;
	}

	public static ImageProducer getErrorImageProducer() {
		return new ErrorImageProducer();
	}
}
