package de.lanrovia.gopixel;

import java.awt.Color;

/**
 * A WMF pen (CREATEPENINDIRECT): style, width in pixels and colour; selecting it makes it the
 * pen of the target.
 */
public class PenDefinition extends Visitor {
	private int style;
	private double width;
	private Color color;

	public PenDefinition(int style, double width, int red, int green, int blue) {
		this.style = style;
		this.width = width;
		this.color = new Color(red, green, blue);
	}

	@Override
	public void visit(RenderTarget aTarget) {
		// The style is passed unchanged (5 draws nothing); setPen raises a width below 1 to 1.
		aTarget.setPen(style, width, color);
	}
}
