/*
 * Stand-in for the Jimi image library (not served by any registry): only the members that the
 * project and the com.sun.jimi files of the project call, written from those calls.
 * Raster image kept in memory as one int sample per pixel, read through its colour model. It
 * serves as int, channeled int, byte and bit raster.
 */
package com.sun.jimi.core.raster;

import com.sun.jimi.core.JimiDecodingController;
import com.sun.jimi.core.JimiImageFactory;
import com.sun.jimi.core.options.BasicFormatOptionSet;
import com.sun.jimi.core.options.FormatOption;
import com.sun.jimi.core.options.FormatOptionSet;

import java.awt.image.ColorModel;
import java.awt.image.ImageProducer;
import java.awt.image.MemoryImageSource;
import java.util.Hashtable;

public class MemoryRasterImage implements ChanneledIntRasterImage, ByteRasterImage, BitRasterImage {
	private JimiImageFactory factory;
	private int width;
	private int height;
	private ColorModel colorModel;
	private int[] samples;
	private FormatOptionSet options = new BasicFormatOptionSet(new FormatOption[0]);
	private Hashtable properties = new Hashtable();
	private JimiDecodingController controller;
	private boolean finished;
	private int compressionLevel;
	private boolean antialiased;

	public MemoryRasterImage(JimiImageFactory factory, int width, int height, ColorModel colorModel) {
		this.factory = factory;
		this.width = width;
		this.height = height;
		this.colorModel = colorModel;
		this.samples = new int[width * height];
	}

	private void readBytes(int x, int y, int w, int h, byte[] buffer, int offset, int scansize) {
		for (int j = 0; j < h; j++)
			for (int i = 0; i < w; i++)
				buffer[offset + j * scansize + i] = (byte) samples[(y + j) * width + x + i];
	}

	private void writeBytes(int x, int y, int w, int h, byte[] buffer, int offset, int scansize) {
		for (int j = 0; j < h; j++)
			for (int i = 0; i < w; i++)
				samples[(y + j) * width + x + i] = buffer[offset + j * scansize + i] & 0xff;
	}

	@Override
	public JimiImageFactory getFactory() {
		return factory;
	}

	@Override
	public ImageProducer getProducer() {
		return new MemoryImageSource(width, height, colorModel, samples, 0, width);
	}

	@Override
	public FormatOptionSet getOptions() {
		return options;
	}

	@Override
	public void setOptions(FormatOptionSet options) {
		this.options = options;
	}

	@Override
	public boolean isError() {
		return false;
	}

	/** The samples are written by the caller's own thread, so they are complete on return. */
	@Override
	public void waitFinished() {
	}

	@Override
	public int getWidth() {
		return width;
	}

	@Override
	public int getHeight() {
		return height;
	}

	@Override
	public ColorModel getColorModel() {
		return colorModel;
	}

	@Override
	public void getRowRGB(int y, int[] buffer, int offset) {
		getRectangleRGB(0, y, width, 1, buffer, offset, width);
	}

	@Override
	public void getRectangleRGB(int x, int y, int w, int h, int[] buffer, int offset, int scansize) {
		for (int j = 0; j < h; j++)
			for (int i = 0; i < w; i++)
				buffer[offset + j * scansize + i] = colorModel.getRGB(samples[(y + j) * width + x + i]);
	}

	@Override
	public void getRectangle(int x, int y, int w, int h, byte[] buffer, int offset, int scansize) {
		readBytes(x, y, w, h, buffer, offset, scansize);
	}

	@Override
	public void setRectangle(int x, int y, int w, int h, byte[] buffer, int offset, int scansize) {
		writeBytes(x, y, w, h, buffer, offset, scansize);
	}

	@Override
	public void setDecodingController(JimiDecodingController controller) {
		this.controller = controller;
	}

	@Override
	public void setFinished() {
		finished = true;
	}

	@Override
	public void setCompressionLevel(int compressionLevel) {
		this.compressionLevel = compressionLevel;
	}

	@Override
	public Hashtable getProperties() {
		return properties;
	}

	@Override
	public void setAntialiased(boolean antialiased) {
		this.antialiased = antialiased;
	}

	@Override
	public void setChannel(int channel, int x, int y, int w, int h, byte[] buffer, int offset, int scansize) {
		int shift = 8 * channel;
		for (int j = 0; j < h; j++)
			for (int i = 0; i < w; i++) {
				int k = (y + j) * width + x + i;
				samples[k] = (samples[k] & ~(0xff << shift)) | (buffer[offset + j * scansize + i] & 0xff) << shift;
			}
	}

	@Override
	public void getRectangle(int x, int y, int w, int h, int[] buffer, int offset, int scansize) {
		for (int j = 0; j < h; j++)
			System.arraycopy(samples, (y + j) * width + x, buffer, offset + j * scansize, w);
	}

	@Override
	public void setRectangle(int x, int y, int w, int h, int[] buffer, int offset, int scansize) {
		for (int j = 0; j < h; j++)
			System.arraycopy(buffer, offset + j * scansize, samples, (y + j) * width + x, w);
	}

	@Override
	public void setPixel(int x, int y, int value) {
		samples[y * width + x] = value;
	}

	@Override
	public void getRow(int y, byte[] row, int offset) {
		readBytes(0, y, width, 1, row, offset, width);
	}

	@Override
	public void setPixel(int x, int y, byte value) {
		samples[y * width + x] = value & 0xff;
	}

	@Override
	public void setRow(int y, byte[] row, int offset) {
		writeBytes(0, y, width, 1, row, offset, width);
	}
}
