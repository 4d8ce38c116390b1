package com.sun.jimi.core.util;

import java.util.Random;

public class FSDither {
	byte[] palette;
	InverseColorMap colorMap;
	int[] redErrorCur,redErrorNext;
	int[] greenErrorCur,greenErrorNext;
	int[] blueErrorCur,blueErrorNext;
	boolean leftToRight;
	int width;
	int transparentIndex;

	FSDither(byte[] palette,int transparentIndex,int width) {
		this.palette = palette;
		this.transparentIndex = transparentIndex;
		this.width = width;
		colorMap = new InverseColorMap(this.palette);

		initErrors();
	}

	void ditherRow(int[] row,byte[] indexedRow) {
		int r,g,b;
		int color;
		int palR,palG,palB;
		int i,end,incr;

		// The next-row buffers are zeroed before use because they still hold the row before last
		// from the previous swap.
		i = redErrorNext.length;
		while(--i >= 0) {
			redErrorNext[i] = 0;
		}
		System.arraycopy(redErrorNext,0,greenErrorNext,0,redErrorNext.length);
		System.arraycopy(redErrorNext,0,blueErrorNext,0,redErrorNext.length);

		// The scan direction alternates each row (serpentine), so error does not pile up on one
		// side.
		if(leftToRight) {
			incr = 0;
			i = 0;
			end = width;
		} else {
			// For right-to-left rows incr starts at the last output index and moves down in step
			// with i.
			incr = width-1;
			i = width-1;
			end = -1;
		}

		do {
			// Transparent pixels get transparentIndex and neither take nor spread any error.
			if((row[i] & 0xFF000000) == 0) {
				if(leftToRight) {
					indexedRow[incr++] = (byte)transparentIndex;
					i++;
					if(i >= end)
						break;
				} else {
					indexedRow[incr--] = (byte)transparentIndex;
					i--;
					if(i <= end)
						break;
				}
				continue;
			}
			// Get the color at the current pixel and convert to integers
			// (which are not constrained to addition saturation at 255).
			r = ((row[i]&0xFF0000)>>16) + (redErrorCur[i+1] / 1024);
			g = ((row[i]&  0xFF00)>>8 ) + (greenErrorCur[i+1] / 1024);
			b = ((row[i]&    0xFF)    )  + (blueErrorCur[i+1] / 1024);

			// Clip the color to valid values (the error may have forced us out
			// of the range 0-255).
			if(r < 0) {
				r = 0;
			} else if(r > 255) {
				r = 255;
			}
			if(g < 0) {
				g = 0;
			} else if(g > 255) {
				g = 255;
			}
			if(b < 0) {
				b = 0;
			} else if(b > 255) {
				b = 255;
			}

			// Get the nearest palette color to this color.
			color = colorMap.lookup(r,g,b);
			palR = palette[color*4]&0xFF;
			palG = palette[color*4+1]&0xFF;
			palB = palette[color*4+2]&0xFF;

			if(leftToRight) {
				// Save this color in the row.
				indexedRow[incr++] = (byte)color;
				// Calculate the palette color's distance from the desired color.
				// Shift the values by 10 to provide finer distribution of the error amount.
				long rError = (r - palR)*1024;
				redErrorCur[i+2]  += (rError*7)/16;
				redErrorNext[i]   += (rError*3)/16;
				redErrorNext[i+1] += (rError*5)/16;
				redErrorNext[i+2] += (rError  )/16;

				long gError = (g - palG)*1024;
				greenErrorCur[i+2]  += (gError*7)/16;
				greenErrorNext[i]   += (gError*3)/16;
				greenErrorNext[i+1] += (gError*5)/16;
				greenErrorNext[i+2] += (gError  )/16;

				long bError = (b - palB)*1024;
				blueErrorCur[i+2]  += (bError*7)/16;
				blueErrorNext[i]   += (bError*3)/16;
				blueErrorNext[i+1] += (bError*5)/16;
				blueErrorNext[i+2] += (bError  )/16;

				i++;
				if(i >= end)
					break;
			} else {
				// Save this color in the row.
				indexedRow[incr--] = (byte)color;
				// Calculate the palette color's distance from the desired color.
				// Shift the values by 10 to provide finer distribution of the error amount.
				long rError = (r - palR)*1024;
				// Going right to left, slot i is the pixel to the left, and the 3/16 and 1/16
				// shares swap sides.
				redErrorCur[i]    += (rError*7)/16;
				redErrorNext[i+2] += (rError*3)/16;
				redErrorNext[i+1] += (rError*5)/16;
				redErrorNext[i]   += (rError  )/16;

				long gError = (g - palG)*1024;
				greenErrorCur[i]    += (gError*7)/16;
				greenErrorNext[i+2] += (gError*3)/16;
				greenErrorNext[i+1] += (gError*5)/16;
				greenErrorNext[i]   += (gError  )/16;

				long bError = (b - palB)*1024;
				blueErrorCur[i]    += (bError*7)/16;
				blueErrorNext[i+2] += (bError*3)/16;
				blueErrorNext[i+1] += (bError*5)/16;
				blueErrorNext[i]   += (bError  )/16;

				i--;
				if(i <= end)
					break;
			}
		} while(true);

		// Switch the pointers to the arrays.
		int[] temp;

		temp = redErrorCur;
		redErrorCur   = redErrorNext;
		redErrorNext  = temp;

		temp = greenErrorCur;
		greenErrorCur   = greenErrorNext;
		greenErrorNext  = temp;

		temp = blueErrorCur;
		blueErrorCur   = blueErrorNext;
		blueErrorNext  = temp;

		leftToRight = !leftToRight;
	}

	void initErrors() {
		redErrorCur   = new int[width+2];
		redErrorNext  = new int[width+2];
		greenErrorCur  = new int[width+2];
		greenErrorNext = new int[width+2];
		blueErrorCur   = new int[width+2];
		blueErrorNext  = new int[width+2];

		Random random = new Random();
		int i;

		for(i=0;i<width+2;i++) {
			// The first row is seeded with random error between -1024 and 1023 (under one level)
			// so flat areas start off less regular.
			redErrorCur[i]   = Math.abs(random.nextInt())%(1024*2)-1024;
			greenErrorCur[i] = Math.abs(random.nextInt())%(1024*2)-1024;
			blueErrorCur[i]  = Math.abs(random.nextInt())%(1024*2)-1024;
		}

		leftToRight = true;
	}
}
