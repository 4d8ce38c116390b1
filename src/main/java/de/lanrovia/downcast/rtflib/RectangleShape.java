/*
 * Renders a rectangle as an RTF shape group. Position, size, outline and fill attributes become
 * shape parameters, which the inherited ShapeContainer map collects and writeParams emits inside a
 * shp/shpinst group. The bounds are derived from x/y plus width/height. The outline and fill are
 * switched off by explicit parameters rather than left out. A parameter already registered under a
 * name, by a child parameter element or by an earlier render, wins over the value computed here.
 */
package de.lanrovia.downcast.rtflib;

import de.lanrovia.util.UpcastException;
import de.lanrovia.util.style.val.CSSColorValue;
import de.lanrovia.util.style.val.CSSValue;

import java.io.IOException;
import java.io.Writer;

public class RectangleShape extends ShapeContainer
{
	public RectangleShape(RtfDocument parent) throws UpcastException
	{
		super(parent);
	}
	
	@Override
	protected void init()
	{
	}
	
	@Override
	public Paragraph findLastParagraph()
	{
		return null;
	}

	@Override
	protected String describe()
	{
		return "Line";
	}

	@Override
	protected boolean isLeaf()
	{
		return false;
	}

	@Override
	protected boolean allowsParentSearch()
	{
		return true;
	}

	@Override
	public void writeElement(Writer strm, int level) throws UpcastException
	{
		this.enterRender();
		
		final int rectType = 1;
	
		// positions and sizes in twips, outline width in EMUs
        long top = Math.round(super.getUnitConverter().convert(super.getAttributeOrDefault("y", "0pt"), 5));
        // With no attributes the rectangle spans 0 to 1in on both axes, a 1440-twip square, with a
        // black 1pt outline and a white fill.
        long left = Math.round(super.getUnitConverter().convert(super.getAttributeOrDefault("x", "0pt"), 5));
        long width = Math.round(super.getUnitConverter().convert(super.getAttributeOrDefault("width", "1in"), 5));
        long height = Math.round(super.getUnitConverter().convert(super.getAttributeOrDefault("height", "1in"), 5));
		long outline = Math.round(super.getUnitConverter().convert(super.getAttributeOrDefault("stroke-width", "1pt"), 10));
		CSSColorValue outlineColor = (CSSColorValue)CSSValue.createColor(super.getAttributeOrDefault("stroke", "black"));
		CSSColorValue backColor = (CSSColorValue)CSSValue.createColor(super.getAttributeOrDefault("fill", "white"));
		// The z-index is parsed before any output, so a non-numeric value fails with
		// NumberFormatException and no group is written.
		int depth = Integer.parseInt(this.getAttributeOrDefault("z-index", "0"));
		boolean inHeader = (this.findAncestorOfClass(new Class[] { PageHeader.class }) != null);
		
		
		try
		{
			this.openGroup(strm);
			this.writeControlWord(strm, "shp");
			
			this.openGroup(strm);
			this.writeCommand(strm, "shpinst");

			registerParam(stringProperty("shpfhdr", (inHeader ? "1" : "0")));
			// Layering follows the same rule as the other shapes: a negative z-index sets the
			// behind-text flags, and shpz is offset by the document depth.
			if(depth >=0)
			{
				registerParam(longParam("shpfblwtxt", 0));
				registerParam(stringProperty("fBehindDocument", "0"));
				registerParam(longParam("shpz", depth));
			}
			else
			{
				registerParam(longParam("shpfblwtxt", 1));
				registerParam(stringProperty("fBehindDocument", "1"));
				registerParam(longParam("shpz", depth + this.getDocument().getDepth()));
			}

			registerParam(longProperty("relLeft", left));
			registerParam(longProperty("relTop", top));
			// Edges are absolute positions, so x=100 with width=200 gives relLeft 100 and relRight
			// 300.
			registerParam(longProperty("relBottom", top + height));
			registerParam(longProperty("relRight", left + width));
			
			registerParam(longProperty("shapeType", rectType));
			
			// The outline is drawn only when the stroke colour string is not transparent and the
			// converted width is non-zero. Otherwise fLine 0 disables it, and no line width or
			// colour is emitted.
			if(!outlineColor.getAsString().equals("transparent") && outline != 0)
			{
				registerParam(longProperty("lineWidth", outline));
				registerParam(longProperty("lineColor", (outlineColor.blue() << 16) + (outlineColor.green() << 8) + outlineColor.red()));
				registerParam(longProperty("fLine", 1));
	
				registerParam(stringProperty("lineStyle", "0"));
				registerParam(stringProperty("lineDashing", "0"));
			}
			else
			{
				registerParam(longProperty("fLine", 0));
			}
			
			// A transparent fill sets fFilled 0. Any other colour turns on a solid fill with the
			// colour packed blue-high, red-low, so white gives 16777215.
			if(backColor.getAsString().equals("transparent"))
			{
				registerParam(longProperty("fFilled", 0));
			}
			else
			{
				registerParam(longProperty("fFilled", 1));
				registerParam(longProperty("fillType", 0));
				registerParam(longProperty("fillColor", (backColor.blue() << 16) + (backColor.green() << 8) + backColor.red()));
			}
			
			this.writeParams(strm, level);
			
			this.closeGroup(strm);
			
			this.closeGroup(strm);
		}
		catch(IOException e)
		{
	    	throw new UpcastException(e);
		}
		
		this.exitRender();
	}	
}
