/*
 * Renders a straight line as an RTF shape group. The end points, stroke width, colours and z-index
 * come from the element's attributes, and each becomes a shape parameter through the inherited
 * ShapeContainer helpers. All of them are written inside a shp/shpinst group. A child
 * ShapeProperty or ShapeControl element registered under the same name overrides the computed
 * value, because the helpers return the existing entry instead of a new one. enterRender and
 * exitRender bracket the output.
 */
package de.lanrovia.downcast.rtflib;

import de.lanrovia.util.UpcastException;
import de.lanrovia.util.style.val.CSSColorValue;
import de.lanrovia.util.style.val.CSSValue;

import java.io.IOException;
import java.io.Writer;

public class LineShape extends ShapeContainer
{
	public LineShape(RtfDocument parent) throws UpcastException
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
		
		final int lineType = 20;
		final int twips = 1440;
		
		// coordinates in twips, line width in EMUs
        long y1 = Math.round(super.getUnitConverter().convert(super.getAttributeOrDefault("y1", "0pt"), 5));
        // With no attributes the line runs from (0,0) to (1in,1in), which is 1440 twips on each
        // axis, and is drawn black with a width of 1pt.
        long x1 = Math.round(super.getUnitConverter().convert(super.getAttributeOrDefault("x1", "0pt"), 5));
        long x2 = Math.round(super.getUnitConverter().convert(super.getAttributeOrDefault("x2", "1in"), 5));
        long y2 = Math.round(super.getUnitConverter().convert(super.getAttributeOrDefault("y2", "1in"), 5));
		long lineSize = Math.round(super.getUnitConverter().convert(super.getAttributeOrDefault("stroke-width", "1pt"), 10));
		CSSColorValue lineColor = (CSSColorValue)CSSValue.createColor(super.getAttributeOrDefault("stroke", "black"));
		CSSColorValue fillColor = (CSSColorValue)CSSValue.createColor(super.getAttributeOrDefault("background-color", "black"));
		// z-index must be an integer string, since it is parsed before the group is opened; any
		// other text makes parseInt throw NumberFormatException and nothing is written.
		int depth = Integer.parseInt(this.getAttributeOrDefault("z-index", "0"));
		// The shpfhdr flag is 1 only when some ancestor is a PageHeader.
		boolean inHeader = (this.findAncestorOfClass(new Class[] { PageHeader.class }) != null);
		
		
		try
		{
			this.openGroup(strm);
			this.writeControlWord(strm, "shp");
			
			this.openGroup(strm);
			this.writeCommand(strm, "shpinst");

			registerParam(stringProperty("shpfhdr", (inHeader ? "1" : "0")));
			// A non-negative z-index is used as shpz directly. A negative one sets the behind-text
			// flags and is offset by the document depth, so z-index -1 with a document depth of 10
			// gives shpz 9.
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
			
			registerParam(longProperty("relLeft", x1));
			registerParam(longProperty("relTop", y1));
			registerParam(longProperty("relBottom", y2));
			registerParam(longProperty("relRight", x2));
			
			registerParam(longProperty("shapeType", lineType));
			
			registerParam(longProperty("lineWidth", lineSize));
			// Colours are packed with blue high and red low, so pure red (255,0,0) gives 255 and
			// pure blue (0,0,255) gives 16711680.
			registerParam(longProperty("lineColor", (lineColor.blue() << 16) + (lineColor.green() << 8) + lineColor.red()));
			registerParam(longProperty("lineBackColor", (fillColor.blue() << 16) + (fillColor.green() << 8) + fillColor.red()));
			registerParam(longProperty("fLine", 1));

			registerParam(stringProperty("lineStyle", "0"));
			registerParam(stringProperty("lineDashing", "0"));
			
			// Every registered parameter is written here in HashMap key order, which is not the
			// order of registration.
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
