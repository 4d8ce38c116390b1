/*
 * Keeps a stack of StyleProps frames that tracks the formatting in effect while a document is
 * processed. The constructor seeds a base frame, pushCopy opens a nested scope by duplicating the
 * top frame, and popProperties closes that scope. Every getter and setter works only on the top
 * frame, so a value set inside a scope is gone once that scope is popped. Each pushCopy must be
 * paired with one popProperties; if the base frame is popped, peek has nothing left and throws
 * EmptyStackException.
 */
package de.lanrovia.downcast.rtflib;

import de.lanrovia.util.UpcastException;
import de.lanrovia.util.style.CSSProperties;
import de.lanrovia.util.style.val.CSSValue;

import java.util.Stack;

public class PropertyStack extends Stack
{
	private RtfDocument document = null;
	
	public PropertyStack(RtfDocument parent)
	{
		super();
		
		this.document = parent;
		// The base frame keeps the stack non-empty, so current() and the getters work before any
		// pushCopy.
		super.push(new StyleProps(parent, parent, true));
	}

	public StyleProps current()
	{
		return (StyleProps)super.peek();
	}

	private StyleProps currentTop()
	{
		return (StyleProps)super.peek();
	}

	/**
	 * The copy becomes the new top, so later setters change only the copy and the frame below
	 * keeps its earlier values.
	 */
	public StyleProps pushCopy()
	{
		StyleProps ps = this.currentTop().copy();
		
		super.push(ps);
		
		return ps;
	}

	public StyleProps popProperties()
	{
		return (StyleProps)super.pop();
	}

	public FontValue currentFontFamily()
	{
		try
		{
			// Any failure reading the font family returns null, which getCodePage then dereferences.
			return (FontValue)this.currentTop().get(CSSProperties.kCSS_FontFamily);
		}
		catch(Exception e)
		{
			return null;
		}
	}

	// falls back to the first font's value, then to code page 1252
	public int getCodePage()
	{
		// -2 marks an absent codepage property; a value of -1 from either source falls back to 1252.
		int cp = this.currentTop().getIntOr(CSSProperties.kCSS_Codepage, -2);

		if(cp == -2)
			cp = this.currentFontFamily().getFont(0).getCodepage();

		if(cp == -1) cp = 1252;
		
		return cp;
	}
	
	public int getWidthTwips()
	{
		int w = this.getWidthValue(-1);
		
		// A stored width of exactly -1 can't be told apart from an absent width, so it also raises
		// the exception.
		if(w == -1)
		{
			throw new UpcastException("severe error: width property value (in twips) not available on property stack");
		}
		else
			return w;
	}
	
	public int getWidthValue(int default_value)
	{
		return this.currentTop().getIntSafe(CSSProperties.kCSS_Width, default_value);
	}

	public void setWidthValue(int twips)
	{
		this.currentTop().setLength(CSSProperties.kCSS_Width, twips);
	}

	public int getLeftIndent(int default_value)
	{
		return this.currentTop().getIntSafe(CSSProperties.kCSS_LeftIndent, default_value);
	}

	public void setLeftIndent(int twips)
	{
		this.currentTop().setLength(CSSProperties.kCSS_LeftIndent, twips);
	}

	public void setProperty(RtfProperty p)
	{
		this.currentTop().put(p);
	}
	
	public void setTableNesting(int depth)
	{
		this.currentTop().setProperty(CSSProperties.kCSS_TableNesting, CSSValue.createInt(depth));
	}
	/**
	 * If no nesting has been set, this reads as 0.
	 */
	public int getTableNesting()
	{
		return currentTop().getIntOr(CSSProperties.kCSS_TableNesting, 0);
	}

	public void setUnicodeSkipCount(int count)
	{
		this.currentTop().setProperty(CSSProperties.kCSS_UnicodeSkipCount, CSSValue.createInt(count));
	}

	public int getUnicodeSkipCount(int default_value)
	{
		return currentTop().getIntOr(CSSProperties.kCSS_UnicodeSkipCount, default_value);
	}

	public void setCodePage(int codePage)
	{
		this.currentTop().setProperty(CSSProperties.kCSS_Codepage, CSSValue.createInt(codePage));
	}
	
}
