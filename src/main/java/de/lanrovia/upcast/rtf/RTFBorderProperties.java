/*
 * Converts an RTF border description (style code, color-table index, width, padding) into CSS,
 * either as a declaration string or as a map from property names to CSSValue objects. Only the low
 * byte of the style code picks the CSS border style: 100 marks an explicitly absent border, while
 * style 0 or a zero width gives hidden. The color variants add a color looked up in the importer's
 * color table and log lookup failures instead of passing them on. The importer also supplies the
 * logger and unit converter, so each instance is tied to one import run.
 */
package de.lanrovia.upcast.rtf;

import de.lanrovia.upcast.modules.impl.RTFImporter;
import de.lanrovia.util.log.LogSource;
import de.lanrovia.util.style.val.CSSValue;

import java.util.HashMap;
import java.util.Map;

public class RTFBorderProperties implements Cloneable
{
	/**
	 * Defaults to 100, the no-border code, so a new instance renders as none until setStyle is
	 * called.
	 */
	private int style=100;
	private int color=0;
	private int width=0;
	private int padding=0;
	private RTFImporter importer=null;
	private LogSource logger=null;
	
	public RTFBorderProperties(RTFImporter importer,int style, int color, int width)
	{
		this.style=style;
		this.color=color;
		this.width=width;
		// The logger is read from the importer before the null check below, so these constructors
		// expect a non-null importer.
		this.logger=importer.getLogger();
		this.importer = importer;
		if(this.importer == null)
			this.getLogger().debug("instantiating RTFBorderProperties with filter == null",new Exception());

	}
	
	public RTFBorderProperties(RTFImporter importer)
	{
		this.importer = importer;
		this.logger=importer.getLogger();
		if(this.importer == null)
			this.getLogger().detail("instantiating RTFBorderProperties with filter == null",new Exception());
	
	}
	
	/**
	 * Reads the logger through the importer on every call; without an importer it throws
	 * IllegalStateException instead of returning null.
	 */
	protected LogSource getLogger()
	{
		if(this.importer != null)
			return importer.getLogger();
		throw new IllegalStateException("no logger!");
	}
	
	/**
	 * With a null prefix only shorthand values come back (for example "none" or "hidden");
	 * otherwise full "prefix-property: value" pairs separated by "; ". baseUnit and outputUnit are
	 * passed straight to the importer's unit converter for the width.
	 */
	public String toCssString(String prefix,int baseUnit,int outputUnit)
	{
		String ret="";
		// Masking with 0xff means a code such as 356 (0x164) is also treated as 100 and rendered
		// as none.
		if((getStyle()&0xff)==100)
			return (prefix==null)?("none"):(prefix+"-style: none");
		// Dividing by 20.0 only tests for a non-zero width; the raw width is what gets converted
		// below.
		if((getStyle()&0xff)!=0 && ((double)getWidth()/20.0)!=0)
		{
			ret+=(prefix==null)?
				(""+getImporter().getUnitConverter().convertString(getWidth(),5,baseUnit,outputUnit)+"; "):
				(prefix+"-width: "+getImporter().getUnitConverter().convertString(getWidth(),5,baseUnit,outputUnit)+"; ");
			ret+=(prefix==null)?
				(""):
				(prefix+"-style: ");
			switch(getStyle()&0xff)
			{
				case 9: // shadowed
				case 10: // double
				case 11: // dot dash
				case 12: // dot dot dash
				case 14: // double wave
				ret+="double";
				break;
		
				case 2: // sunken
				case 19: // embossed
				ret+="outset";
				break;
		
				case 16: // think thick
				ret+="ridge";
				break;
		
				case 17: // thick think
				ret+="groove";
				break;
		
				case 4: // dotted
				case 8: // dot mite
				case 7: // dot dotdash
				ret+="dotted";
				break;
		
				case 5: // dashed
				case 15: // dash double thickness
				ret+="dashed";
				break;
		
				case 18: // engraved
				ret+="inset";
				break;
		
				// Hairline replaces everything built so far, including the converted width, with a
				// fixed 0.25pt solid border; prefix "border" gives "border-width: 0.25pt;
				// border-style: solid".
				case 6: // hair 
				ret=(prefix==null)?
					("0.25pt solid"):
					(prefix+"-width: 0.25pt; "+prefix+"-style: solid");
				break;
		
				// Any code not listed, such as 1, renders as solid.
				default:
				ret+="solid";
			}
		}
		else
		{
			// Style 0 or a zero width renders as hidden, which, unlike none, still gets a color in
			// toCssStringWithColor.
			ret+=(prefix==null)?
				("hidden"):(prefix+"-style: hidden");
		}
		return ret;
	}
	
	/**
	 * Uses the same style mapping as toCssString, but stores the width as an unconverted CSSValue
	 * length, and the prefix is always used in the keys.
	 */
	public Map toCssMap(String prefix)
	{
		Map ret=new HashMap();
		if((getStyle()&0xff)==100)
		{
			ret.put(prefix+"-style",CSSValue.createIdent("none"));
		}
		else if((getStyle()&0xff)!=0 && ((double)getWidth()/20.0)!=0)
		{
			ret.put(prefix+"-width",CSSValue.createLength(getWidth(),5));
	
      if((getStyle()&0xff)==6)
      {
        // Overwrites the width put just above, so hairline borders always come out 0.25 wide
        // whatever the RTF width.
        ret.put(prefix+"-width",CSSValue.createLength(0.25,6));
        ret.put(prefix+"-style",CSSValue.createIdent("solid"));
      }
      else
      {
  			String stylestr="solid";
  			switch(getStyle()&0xff)
  			{
  				case 9: // shadowed
  				case 10: // double
  				case 11: // dot dash
  				case 12: // dot dot dash
  				case 14: // double wave
  				stylestr="double";
  				break;
  		
  				case 2: // sunken
  				case 19: // embossed
  				stylestr="outset";
  				break;
  		
  				case 16: // think thick
  				stylestr="ridge";
  				break;
  		
  				case 17: // thick think
  				stylestr="groove";
  				break;
  		
  				case 4: // dotted
  				case 8: // dot mite
  				case 7: // dot dotdash
  				stylestr="dotted";
  				break;
  		
  				case 5: // dashed
  				case 15: // dash double thickness
  				stylestr="dashed";
  				break;
  		
  				case 18: // engraved
  				stylestr="inset";
  				break;
  			}
  			ret.put(prefix+"-style",CSSValue.createIdent(stylestr));
      }
		}
		else
		{
			ret.put(prefix+"-style",CSSValue.createIdent("hidden"));
		}
		return ret;
	}
	
	
	public String toCssStringWithColor(String prefix, int baseUnit, int outputUnit)
	{
		StringBuffer ret=new StringBuffer();
		ret=ret.append(toCssString(prefix, baseUnit, outputUnit));
		
		// kein style? dann keine farbe..
		if(ret.toString().indexOf("none")<0)
		{
			try
			{
				ret.append("; "+prefix+"-color: "+getImporter().getColorTableNative().getColor(color).toHex());
  		}
  		catch(Exception e)
  		{
  			this.getLogger().detail("(full) values for color "+color+" could not be determined",e);
  		}
		}
		return ret.toString().trim();
		
	}
	public Map toCssMapWithColor(String prefix)
	{
		Map ret=new HashMap();
		// The color is added even when the map holds none or hidden; a failed lookup leaves the
		// map without a color entry.
		ret.putAll(toCssMap(prefix));
		
		try
		{
			RTFColor col=getImporter().getColorTableNative().getColor(color);
			ret.put(prefix+"-color",CSSValue.createColor(col.getRed(),col.getGreen(),col.getBlue(),1.0));
		}
		catch(Exception e)
		{
			this.getLogger().detail("(full) values for color "+color+" could not be determined",e);
		}
		
		return ret;
		
	}
	
	public int getStyle()
	{
		return style;
	}

	public int getColor()
	{
		return color;
	}

	public int getWidth()
	{
		return width;
	}

	public int getPadding()
	{
		return padding;
	}
	
  public void setStyle(int style)
  {
  	// Codes of 1000 or more are reset to 0, which later renders as hidden.
  	if(style>=1000)
  		style=0;
		// After storing, a visible style with zero width gets width 10 so the CSS output does not
		// fall back to hidden; setStyle(10) on a zero-width border leaves width 10.
		this.style=style;
		// fixme: replace this workaround with proper handling of make invisible + border-none
		if(this.style!=0 && this.style!=100 && getWidth()==0)
	  	this.setWidth(10);
  }

	public void setColor(int color)
	{
		this.color=color;
	}

	public void setWidth(int width)
	{
		this.width=width;
	}

	public void setPadding(int padding)
	{
		this.padding=padding;
	}

	protected RTFImporter getImporter()
	{
		return importer;
	}
	
	/**
	 * Falls back to "#000000" when the color lookup fails for any reason, so toString does not
	 * throw for a bad index.
	 */
	private String colorHex(int c)
	{
		try
		{
			return getImporter().getColorTableNative().getColor(c).toHex();
		}
		catch(Exception e)
		{
			return "#000000";
		}
	}
	
	public String toString()
	{
		return "{type="+getStyle()+", col="+colorHex(getColor())+", width="+getWidth()+", pad="+getPadding()+"}";
	}
	
	/**
	 * super.clone makes a shallow copy: the clone shares the importer and logger references, while
	 * the int fields are independent.
	 */
	public Object clone()
	{
		try
		{
			return super.clone();
		}
		catch(Exception e)
		{
			// should never happen
			return this;
		}
	}

}
