package com.sun.jimi.core.util;

import com.sun.jimi.core.JimiException;
import com.sun.jimi.core.MemoryJimiImageFactory;
import com.sun.jimi.core.raster.ByteRasterImage;
import com.sun.jimi.core.raster.JimiRasterImage;

import java.awt.image.ColorModel;
import java.awt.image.IndexColorModel;

public class JimiImageColorReducer {
	ColorOctree octree;
	int maxColors;
	byte[] palette;
	int transparentIndex;

	public JimiImageColorReducer(int maxColors) {
		this.maxColors = maxColors;
		octree = new ColorOctree(maxColors);
	}

	public JimiRasterImage reduce(JimiRasterImage image) throws JimiException {
		// Make sure the image is ready.
		image.waitFinished();

		// If the image already uses maxColors or less colors, don't bother
		// color reducing it.
		ColorModel cm = image.getColorModel();
		// Indexed images with few enough entries are returned unchanged and are not copied.
		if((cm instanceof IndexColorModel) && (((IndexColorModel)cm).getMapSize() <= maxColors)) {
			return image;
		}

		ByteRasterImage reducedImage;
		// octree is always set by the constructor, so the fixed-palette branch that uses palette
		// and transparentIndex never runs.
		if(octree != null) {
			addColors(image);

			byte newPalette[] = new byte[maxColors*4];
			int j = octree.fillPalette(newPalette);
			// fillPalette counted the transparent slot; taking it back off gives the index just
			// after the colours, which becomes the transparent index.
			if(octree.isTransparent()) {
				j--;
			}

			// With alpha on, the transparent entry's zero bytes give a fully transparent colour.
			reducedImage = new MemoryJimiImageFactory().createByteRasterImage(image.getWidth(),image.getHeight(),new IndexColorModel(8,maxColors,newPalette,0,true));

			ditherTo(newPalette,j,reducedImage,image);
		} else {
			reducedImage = new MemoryJimiImageFactory().createByteRasterImage(image.getWidth(),image.getHeight(),new IndexColorModel(8,maxColors,palette,0,false));

			ditherTo(palette,transparentIndex,reducedImage,image);
		}

		return reducedImage;
	}

	private void ditherTo(byte[] palette,int transparentIndex,ByteRasterImage target,JimiRasterImage image) throws JimiException {
		// Dither it.
		int[] imageRow = new int[image.getWidth()];
		FSDither dither = new FSDither(palette,transparentIndex,image.getWidth());
		byte[] resultRow = new byte[image.getWidth()];

		// Dither each row and write it to the output.
		for(int i=0;i<image.getHeight();i++) {
			image.getRowRGB(i,imageRow,0);
			dither.ditherRow(imageRow,resultRow);
			target.setRow(i,resultRow,0);
		}

		// Make sure everything is complete.
		target.setFinished();
	}

	private void addColors(JimiRasterImage image) throws JimiException {
		int[] imageRow = new int[image.getWidth()];

		// Add every color in the image to the color reduction structure.
		for(int i=0;i<image.getHeight();i++) {
			image.getRowRGB(i,imageRow,0);
			octree.addPixels(imageRow);
		}
	}
}
