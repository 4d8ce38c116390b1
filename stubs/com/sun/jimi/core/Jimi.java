/*
 * Stand-in for the Jimi image library (not served by any registry): only the members that the
 * project and the com.sun.jimi files of the project call, written from those calls.
 * Reading and writing images, handed on to javax.imageio.
 */
package com.sun.jimi.core;

import java.awt.Image;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.imageio.ImageIO;

public class Jimi {
	/** Reads an image; null if the data cannot be read. The MIME type and flags are not needed. */
	public static Image getImage(InputStream in, String mimeType, int flags) {
		return getImage(in, mimeType);
	}

	public static Image getImage(InputStream in, String mimeType) {
		try {
			return ImageIO.read(in);
		} catch (IOException e) {
			return null;
		}
	}

	public static void putImage(String mimeType, Image image, OutputStream out) throws JimiException {
		JimiWriter writer = createJimiWriter(mimeType.substring(mimeType.lastIndexOf('/') + 1));
		writer.setSource(image);
		writer.putImage(out);
	}

	/** A writer for the format of a file extension such as ".png" or a format name. */
	public static JimiWriter createJimiWriter(String extension) {
		String format = extension.substring(extension.lastIndexOf('.') + 1).toLowerCase();
		return new JimiWriter(format.equals("jpg") ? "jpeg" : format);
	}
}
