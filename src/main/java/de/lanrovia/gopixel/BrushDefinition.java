package de.lanrovia.gopixel;

import java.awt.Color;

/**
 * A WMF brush (CREATEBRUSHINDIRECT); selecting it makes it the fill of the target. BS_NULL (1)
 * fills nothing; every other style, hatched ones included, fills with the brush colour.
 */
public class BrushDefinition extends Visitor {
	private int style;
	private Color color;

	public BrushDefinition(int style, int red, int green, int blue, int hatch) {
		this.style = style;
		this.color = new Color(red, green, blue);
	}

	@Override
	public void visit(RenderTarget aTarget) {
		// Only style 1 maps to no fill; every other style maps to 0, a solid fill. The colour is
		// stored for every style, including 1.
		aTarget.setFillStyle(style == 1 ? 1 : 0);
		aTarget.setFillColor(color);
	}
}
