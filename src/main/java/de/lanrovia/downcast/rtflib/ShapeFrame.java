/*
 * Renders a shape group that can hold nested lines, rectangles and images. Position, size,
 * wrapping, anchoring and layering attributes become parameters, which are written inside an
 * shpgrp/shpinst group followed by the children. An shpresult group with fallback text comes after
 * that. Parameters go through the ShapeContainer map, so names registered by child parameter
 * elements override the computed ones. Bookmark marks bracket the entire group.
 */
package de.lanrovia.downcast.rtflib;

import de.lanrovia.util.UpcastException;

import java.io.IOException;
import java.io.Writer;

public class ShapeFrame extends ShapeContainer
{
	public ShapeFrame(RtfDocument parent) throws UpcastException
	{
		super(parent);
	}
	
	@Override
	protected void init()
	{
	}

	@Override
	protected String describe()
	{
		return "Shape";
	}

	@Override
	public void writeElement(Writer strm, int level) throws UpcastException
	{
		this.enterRender();
		
		this.writeBookmarkMarks(strm, level, true);
		
		// positions and sizes in twips
        long top = Math.round(super.getUnitConverter().convert(super.getAttributeOrDefault("y", "0pt"), 5));
        // The defaults give a 1in by 1in frame at (0,0), anchored to the column horizontally and
        // to the paragraph vertically, with wrap none.
        long left = Math.round(super.getUnitConverter().convert(super.getAttributeOrDefault("x", "0pt"), 5));
        long width = Math.round(super.getUnitConverter().convert(super.getAttributeOrDefault("width", "1in"), 5));
        long height = Math.round(super.getUnitConverter().convert(super.getAttributeOrDefault("height", "1in"), 5));
		
		String relx = this.getAttributeOrDefault("refx", "column");
		String rely = this.getAttributeOrDefault("refy", "paragraph");
		String align = this.getAttributeOrDefault("wrap", "none");
		// The z-index must be an integer string; it is parsed before the shape group is opened.
		int depth = Integer.parseInt(this.getAttributeOrDefault("z-index", "0"));
		boolean inHeader = (this.findAncestorOfClass(new Class[] { PageHeader.class }) != null);
		
		try
		{
			this.openGroup(strm);
			this.writeControlWord(strm, "shpgrp");
			
			this.openGroup(strm);
			this.writeCommand(strm, "shpinst");

			registerParam(stringProperty("shpfhdr", (inHeader ? "1" : "0")));
			if(depth >=0)
			{
				registerParam(longParam("shpfblwtxt", 0));
				registerParam(stringProperty("fBehindDocument", "0"));
				registerParam(longParam("shpz", depth));
			}
			else
			{
				// negative z-index places the shape behind the text
				registerParam(longParam("shpfblwtxt", 1));
				registerParam(stringProperty("fBehindDocument", "1"));
				registerParam(longParam("shpz", depth + this.getDocument().getDepth()));
			}
			// Each known wrap keyword maps to an shpwr mode. The around and tightly variants also
			// set shpwrk for the side: sides 0, left 1, right 2, largest 3, so tightly around
			// right gives shpwr 4 and shpwrk 2. An unrecognised keyword registers no shpwr at all.
			if(align.equals("block"))
			{
				registerParam(stringParam("shpwr", "1"));
			}
			else if(align.equals("around sides"))
			{
				registerParam(stringParam("shpwr", "2"));
				registerParam(stringParam("shpwrk", "0"));
			}
			else if(align.equals("around left"))
			{
				registerParam(stringParam("shpwr", "2"));
				registerParam(stringParam("shpwrk", "1"));
			}
			else if(align.equals("around right"))
			{
				registerParam(stringParam("shpwr", "2"));
				registerParam(stringParam("shpwrk", "2"));
			}
			else if(align.equals("around largest"))
			{
				registerParam(stringParam("shpwr", "2"));
				registerParam(stringParam("shpwrk", "3"));
			}
			else if(align.equals("none"))
			{
				registerParam(stringParam("shpwr", "3"));
			}
			else if(align.equals("tightly around sides"))
			{
				registerParam(stringParam("shpwr", "4"));
				registerParam(stringParam("shpwrk", "0"));
			}
			else if(align.equals("tightly around left"))
			{
				registerParam(stringParam("shpwr", "4"));
				registerParam(stringParam("shpwrk", "1"));
			}
			else if(align.equals("tightly around right"))
			{
				registerParam(stringParam("shpwr", "4"));
				registerParam(stringParam("shpwrk", "2"));
			}
			else if(align.equals("tightly around largest"))
			{
				registerParam(stringParam("shpwr", "4"));
				registerParam(stringParam("shpwrk", "3"));
			}
			else if(align.equals("through"))
			{
				registerParam(stringParam("shpwr", "5"));
			}

			// shpbxignore and shpbyignore are written straight to the stream, while posrelh and
			// posrelv are only registered here. Both ignore words therefore come before every
			// parameter that writeParams writes later.
			this.writeControlWord(strm, "shpbxignore");
			// The horizontal anchor keywords map to posrelh 0 to 7 in the order listed; an unknown
			// keyword leaves posrelh unset.
			if(relx.equals("margin"))
			{
				registerParam(stringProperty("posrelh", "0"));
			}
			else if(relx.equals("page"))
			{
				registerParam(stringProperty("posrelh", "1"));
			}
			else if(relx.equals("column"))
			{
				registerParam(stringProperty("posrelh", "2"));
			}
			else if(relx.equals("character"))
			{
				registerParam(stringProperty("posrelh", "3"));
			}
			else if(relx.equals("left-margin"))
			{
				registerParam(stringProperty("posrelh", "4"));
			}
			else if(relx.equals("right-margin"))
			{
				registerParam(stringProperty("posrelh", "5"));
			}
			else if(relx.equals("inside-margin"))
			{
				registerParam(stringProperty("posrelh", "6"));
			}
			else if(relx.equals("outside-margin"))
			{
				registerParam(stringProperty("posrelh", "7"));
			}

			this.writeControlWord(strm, "shpbyignore");
			// The vertical anchor keywords map to posrelv 0 to 7 in the same way; an unknown
			// keyword leaves posrelv unset.
			if(rely.equals("margin"))
			{
				registerParam(stringProperty("posrelv", "0"));
			}
			else if(rely.equals("page"))
			{
				registerParam(stringProperty("posrelv", "1"));
			}
			else if(rely.equals("paragraph"))
			{
				registerParam(stringProperty("posrelv", "2"));
			}
			else if(rely.equals("line"))
			{
				registerParam(stringProperty("posrelv", "3"));
			}
			else if(rely.equals("top-margin"))
			{
				registerParam(stringProperty("posrelv", "4"));
			}
			else if(rely.equals("bottom-margin"))
			{
				registerParam(stringProperty("posrelv", "5"));
			}
			else if(rely.equals("inside-margin"))
			{
				registerParam(stringProperty("posrelv", "6"));
			}
			else if(rely.equals("outside-margin"))
			{
				registerParam(stringProperty("posrelv", "7"));
			}
			
			// The shp edges are absolute, and the group coordinates are relative to the frame. For
			// example, x=720, y=0, width 2880 and height 1440 give shpleft 720, shpright 3600,
			// shpbottom 1440 and a group space from (0,0) to (2880,1440).
			registerParam(longParam("shpleft", left));
			registerParam(longParam("shptop", top));
			registerParam(longParam("shpbottom", top + height));
			registerParam(longParam("shpright", left + width));
			registerParam(longProperty("groupLeft", 0));
			registerParam(longProperty("groupTop", 0));
			registerParam(longProperty("groupBottom", height));
			registerParam(longProperty("groupRight", width));
			this.writeParams(strm, level);

			// Children are written after the parameters but before shpinst closes, so nested
			// shapes end up inside this instance.
			this.writeChildren(strm, level);
			
			this.closeGroup(strm);

			// The shpresult group follows shpinst and sits inside the outer shpgrp group, and
			// holds the fixed fallback text.
			this.openGroup(strm);
			this.writeCommand(strm, "shpresult");

			this.writeNamedText(strm, "This shape requires Word 97 or later for correct display.", level);
			
			this.closeGroup(strm);
			
			this.closeGroup(strm);
		}
		catch(IOException e)
		{
	    	throw new UpcastException(e);
		}
		
		this.writeBookmarkMarks(strm, level, false);		

		this.exitRender();
	}	

	/**
	 * Nested lines, rectangles and images are added through these methods, each built with this
	 * frame's document.
	 */
	@Override
	public LineShape appendLine() throws UpcastException
	{
		return (LineShape)super.addChild(new LineShape(super.getDocument()));
	}
	
	@Override
	public RectangleShape appendRect() throws UpcastException
	{
		return (RectangleShape)super.addChild(new RectangleShape(super.getDocument()));
	}

	@Override
	public ControlElement appendImage(String source, String mode) throws UpcastException
	{
		return (ControlElement)super.addChild(new ControlElement(super.getDocument(), source, mode));
	}

	@Override
	protected boolean isLeaf()
	{
		return true;
	}

	@Override
	protected boolean allowsParentSearch()
	{
		return true;
	}
}
