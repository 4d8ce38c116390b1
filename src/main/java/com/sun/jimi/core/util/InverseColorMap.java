package com.sun.jimi.core.util;

class InverseColorMap {
	byte[] palette;
	int colorCount;
	byte[] inverseMap;

	/**
	* Build an inverse mapping array to aid in the reduction process.
	*/
	InverseColorMap(byte[] palette) {
		this.palette = palette;
		// Palette entries are four bytes each, so the map covers length/4 colours.
		colorCount =  this.palette.length/4;

		// One entry per cell of a 32x32x32 RGB cube (5 bits per channel).
		inverseMap = new byte[0x8000];

		int space1D[] = new int[0x8000];
		buildMap(space1D);
	}

	/**
	* Given an RGB color, returns a color map index for the closest match.
	*/
	public final int lookup(int r,int g,int b)
	{
		// Keeps the top five bits of each channel; for example r=255, g=0, b=8 gives 0x7C00 + 0 +
		// 1 = 0x7C01.
		return (int)(inverseMap[((r<<7)&0x7C00) + ((g<<2)&0x03E0) + ((b>>3)&0x001F)])&0xFF;
	}

	/**
	* Build a color map index lookup for every cell of the 5-bit-per-channel RGB cube.
	* This is done by finding the closest palette index for each point in the
	* RGB cube, forming a kind of Voronoi diagram in RGB space.
	*/
	void buildMap(int space1D[])
	{
		int dimensions = 8;
		int halfColorShift = 64;
		int increment = halfColorShift + halfColorShift;

		for(int j = 0; j < colorCount; j++)
		{
			// Get the palette colors red, green and blue components.
			int r = palette[j*4]   & 0xFF;
			int g = palette[j*4+1] & 0xFF;
			int b = palette[j*4+2] & 0xFF;

			// The distance is measured from each cell's origin to the palette colour; stepping a
			// cell adds 2d+1 per axis, kept as rising increments.
			int dr = r - dimensions / 2;
			int dg = g - dimensions / 2;
			int db = b - dimensions / 2;
			int dist = dr*dr + dg*dg + db*db;

			int rIncrement = 2*(halfColorShift - (r<<3));
			int gIncrement = 2*(halfColorShift - (g<<3));
			int bIncrement = 2*(halfColorShift - (b<<3));

			// Index of the current cell in the color map.
			int index = 0;

			int cR = 32;
			for(int z = 0; z < cR; z++)
			{
				int distG = dist;
				int gStep = gIncrement;
				int cG = 32;

				for(int y = 0; y < cG; y++)
				{
					int distB = distG;
					int bStep = bIncrement;
					int cB = 32;

					for(int x = 0; x < cB; x++)
					{
						// If we haven't filled in this colors map entry, or if
						// this palette color is closer than the one we've got in
						// the the colormap, put the this palette color in the colors
						// colormap position.
						if((j == 0)||(space1D[index] > distB))
						{
							space1D[index] = distB;
							inverseMap[index] = (byte)j;
						}

						// Update the distance to the next point in this row.
						distB += bStep;
						bStep += increment;
						index++;
					}

					// Update the distance to the beginning point in the next row.
					distG += gStep;
					gStep += increment;
				}

				// Update the distance to the beginning point in the next plane.
				dist += rIncrement;
				rIncrement += increment;
			}
		}
	}
}
