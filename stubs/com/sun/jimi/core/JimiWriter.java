/*
 * Stand-in for the Jimi image library (not served by any registry): only the members that the
 * project and the com.sun.jimi files of the project call, written from those calls.
 * Writes one image through javax.imageio, with the resolution, compression or quality of its
 * options.
 */
package com.sun.jimi.core;

import com.sun.jimi.core.options.FormatOptionSet;
import com.sun.jimi.core.options.JPGOptions;
import com.sun.jimi.core.options.PNGOptions;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;
import javax.swing.ImageIcon;

public class JimiWriter {
	private String format;
	private FormatOptionSet options;
	private Image image;

	JimiWriter(String format) {
		this.format = format;
	}

	public void setOptions(FormatOptionSet options) {
		this.options = options;
	}

	public void setSource(Image image) {
		this.image = image;
	}

	/**
	 * Writes through javax.imageio rather than Jimi's own encoders, using the first writer
	 * registered for the format name; only PNGOptions and JPGOptions are read, and any other
	 * option set leaves that writer's default settings.
	 */
	public void putImage(OutputStream out) throws JimiException {
		Iterator<ImageWriter> writers = ImageIO.getImageWritersByFormatName(format);
		if (!writers.hasNext())
			throw new JimiException("no writer for format " + format);
		if (image == null)
			throw new JimiException("no image to write");
		ImageWriter writer = writers.next();
		BufferedImage img = toBufferedImage(image, format.equals("png") ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
		ImageWriteParam param = writer.getDefaultWriteParam();
		int dpiX = 0, dpiY = 0;
		if (options instanceof PNGOptions) {
			PNGOptions o = (PNGOptions) options;
			dpiX = o.getXDensity();
			dpiY = o.getYDensity();
			if (o.getCompression() != 1 && param.canWriteCompressed()) {
				param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
				param.setCompressionQuality(o.getCompression() == 0 ? 1f : o.getCompression() == 2 ? 0.75f : 0f);
			}
		} else if (options instanceof JPGOptions) {
			JPGOptions o = (JPGOptions) options;
			dpiX = o.getXDensity();
			dpiY = o.getYDensity();
			param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
			param.setCompressionQuality(Math.max(0, Math.min(100, o.getQuality())) / 100f);
		}
		try (ImageOutputStream ios = ImageIO.createImageOutputStream(out)) {
			IIOMetadata metadata = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(img), param);
			if (dpiX > 0 && dpiY > 0)
				setResolution(metadata, dpiX, dpiY);
			writer.setOutput(ios);
			writer.write(null, new IIOImage(img, null, metadata), param);
		} catch (IOException e) {
			throw new JimiException(e.getMessage());
		} finally {
			writer.dispose();
		}
	}

	/** Sets the resolution in the native PNG (pHYs) or JPEG (JFIF) metadata. */
	private void setResolution(IIOMetadata metadata, int dpiX, int dpiY) throws IOException {
		String formatName = metadata.getNativeMetadataFormatName();
		IIOMetadataNode root = (IIOMetadataNode) metadata.getAsTree(formatName);
		if (format.equals("png")) {
			IIOMetadataNode phys = new IIOMetadataNode("pHYs");
			phys.setAttribute("pixelsPerUnitXAxis", Integer.toString((int) Math.round(dpiX / 0.0254)));
			phys.setAttribute("pixelsPerUnitYAxis", Integer.toString((int) Math.round(dpiY / 0.0254)));
			phys.setAttribute("unitSpecifier", "meter");
			root.appendChild(phys);
		} else if (format.equals("jpeg")) {
			IIOMetadataNode jfif = (IIOMetadataNode) root.getElementsByTagName("app0JFIF").item(0);
			jfif.setAttribute("resUnits", "1");
			jfif.setAttribute("Xdensity", Integer.toString(dpiX));
			jfif.setAttribute("Ydensity", Integer.toString(dpiY));
		}
		metadata.setFromTree(formatName, root);
	}

	private static BufferedImage toBufferedImage(Image image, int type) {
		Image loaded = image instanceof BufferedImage ? image : new ImageIcon(image).getImage();
		BufferedImage img = new BufferedImage(loaded.getWidth(null), loaded.getHeight(null), type);
		img.createGraphics().drawImage(loaded, 0, 0, null);
		return img;
	}
}
