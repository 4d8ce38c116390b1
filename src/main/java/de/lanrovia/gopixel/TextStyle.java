/*
 * Stores the settings of one font record and, when visited, passes the face name, size, width,
 * underline, italic and weight to a RenderTarget; escapement, orientation, strike-out, character
 * set, precisions, quality and pitch are kept but not passed on.
 */
package de.lanrovia.gopixel;

/**
 * Visitable of <code>Visitor</code> to describe a font by its 
 * style and size. Encapsulates the methods invocations on the
 * <code>RenderTarget</code> that convey the settings of a
 * font.
 * 
 */
public class TextStyle extends Visitor {
	int height;
	int escapement;
	int width;
	int orientation;
	int weight;
	int italic;
	int underline;
	int strikeOut;
	int charSet;
	int outPrecision;
	int clipPrecision;
	int quality;
	int pitchAndFamily;
	String faceName;


	public TextStyle(int aDPI, int aHeight, int anEscapement, int aWidth, int aOrientation, int aWeight, int anItalic, int anUnderline, int aStrikeOut, int aCharSet, int anOutPrecision, int aClipPrecision, int aQuality, int aPitchAndFamily, String aFaceName)
	{
		// Converts the height to points with integer division, e.g. aHeight -200 at 1440 DPI gives
		// 14400/1440 = 10. The sign is then dropped and the size capped at 200, so height ends up
		// in 0..200. A zero aDPI throws ArithmeticException.
		height = -72*aHeight/aDPI;
		if (height <= 0)
			height = -height;
		if (height > 200)
			height = 200;
		escapement = anEscapement;
		width = aWidth;
		orientation = aOrientation;
		weight = aWeight;
		italic = anItalic;
		underline = anUnderline;
		strikeOut = aStrikeOut;
		charSet = aCharSet;
		outPrecision = anOutPrecision;
		clipPrecision = aClipPrecision;
		quality = aQuality;
		pitchAndFamily = aPitchAndFamily;
		faceName = aFaceName;
	}
	
	
	@Override
	public void visit(RenderTarget aTarget) {
		aTarget.setFontName(faceName);
        aTarget.setFontSize(height);
        // The stored width is divided by ten with truncation, so 125 is passed as 12.
        aTarget.setFontWidth(width / 10);
        aTarget.setUnderline(underline);
        aTarget.setItalic(italic);
        aTarget.setFontWeight(weight);
	}
}
