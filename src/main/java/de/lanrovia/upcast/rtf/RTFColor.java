/*
 * Holds one RGB color with an alpha byte and a color-table index, filled either from RTF
 * color-table tokens or from CSS-style color text, and renders it as a #rrggbb hex string.
 * parseColor accepts the sixteen basic named colors plus grey and transparent, #rrggbb, #rgb, and
 * rgb() with integer or percentage parts. Equality compares the hex rendering, so alpha and index
 * play no part.
 */
package de.lanrovia.upcast.rtf;

import de.lanrovia.util.UpcastException;

import java.util.StringTokenizer;

public class RTFColor
{
	protected int index=0;
	protected int red=0;
	protected int green=0;
	protected int blue=0;
	/**
	 * Only parseColor("transparent") sets this, to 255; other parses leave it as it was.
	 */
	protected int alpha=0;
	
	public int getIndex()
	{
		return this.index;
	}
	
	public void setIndex(int index)
	{
		this.index=index;
	}

	public int getRed()
	{
		return this.red;
	}

	public int getGreen()
	{
		return this.green;
	}

	public int getBlue()
	{
		return this.blue;
	}
	
	public RTFColor(int r,int g,int b)
	{
		super();
		this.red=r;
		this.green=g;
		this.blue=b;
	}	
	
	public RTFColor()
	{
		super();
	}

	public RTFColor(String col)
	{
		super();
		parseColor(col);
	}

	/**
	 * Unrecognised text leaves all channels unchanged, and exceptions from number parsing are
	 * swallowed, so a malformed value keeps whatever channels were already set.
	 */
	public void parseColor(String col)
	{
		try
		{
			col=col.trim().toLowerCase();
			if(col.equals("transparent"))
			{
				blue=0;
				green=0;
				red=0;
				alpha=255;
			}
			//16 named colors W3C compliant
/*
         Hex Value	Name 	Hex Value 	Name
         #000000	black	#008000	green
         #C0C0C0	silver	#800080	purple
         #808080	gray	#FFFF00	yellow
         #FFFFFF	white	#0000FF	blue
         #800000	maroon	#00FFFF	aqua
         #808000	olive	#FF00FF	fuchsia
         #FF0000	red	#008080	teal
         #00FF00 	lime	#000080	navy
*/			
			else if(col.equals("black"))
			{
				red=0;
				green=0;
				blue=0;
			}
			else if(col.equals("white"))
			{
				red=255;
				green=255;
				blue=255;
			}
			else if(col.equals("red"))
			{
				red=255;
				green=0;
				blue=0;
			}
			else if(col.equals("yellow"))
			{
				red=255;
				green=255;
				blue=0;
			}
			else if(col.equals("lime"))
			{
				red=0;
				green=255;
				blue=0;
			}
			else if(col.equals("aqua"))
			{
				red=0;
				green=255;
				blue=255;
			}
			else if(col.equals("blue"))
			{
				red=0;
				green=0;
				blue=255;
			}
			else if(col.equals("fuchsia"))
			{
				red=255;
				green=0;
				blue=255;
			}
			else if(col.equals("gray") || col.equals("grey"))
			{
				red=128;
				green=128;
				blue=128;
			}
			else if(col.equals("silver"))
			{
				red=192;
				green=192;
				blue=192;
			}
			else if(col.equals("maroon"))
			{
				red=128;
				green=0;
				blue=0;
			}
			else if(col.equals("olive"))
			{
				red=128;
				green=128;
				blue=0;
			}
			else if(col.equals("green"))
			{
				red=0;
				green=128;
				blue=0;
			}
			else if(col.equals("teal"))
			{
				red=0;
				green=128;
				blue=128;
			}
			else if(col.equals("navy"))
			{
				red=0;
				green=0;
				blue=128;
			}
			else if(col.equals("purple"))
			{
				red=128;
				green=0;
				blue=128;
			}
			
			// parse #RRGGBB colors
			else if(col.length()==7 && col.charAt(0)=='#')
			{
				// Parsed as a long: "#ff8000" gives 0xff8000, which shifting and masking split
				// into 255, 128, 0.
				long ie=Long.parseLong(col.substring(1),16);
				red=(int)((ie>>16)&255);
				green=(int)((ie>>8)&255);
				blue=(int)((ie)&255);
			}
			// parse #RGB colors
			else if(col.length()==4 && col.charAt(0)=='#')
			{
				// Each short-form digit is doubled: "#f80" becomes ff, 88, 00, that is 255, 136,
				// 0.
				red=Integer.parseInt(col.substring(1,2)+col.substring(1,2),16)&255;
				green=Integer.parseInt(col.substring(2,3)+col.substring(2,3),16)&255;
				blue=Integer.parseInt(col.substring(3,4)+col.substring(3,4),16)&255;
			}
			// parse rgb(r,g,b) colors
			else if(col.startsWith("rgb(") && col.endsWith(")"))
			{
				String splitcol=col.substring(4);
				splitcol=splitcol.substring(0,splitcol.length()-1).trim();
				// Parts are assigned by position; a fourth or later part is parsed and clamped but
				// ignored, and fewer than three parts leave the remaining channels unchanged.
				StringTokenizer split=new StringTokenizer(splitcol,",",false);
				int i=0;
				while(split.hasMoreTokens())
				{
					String split2=split.nextToken().trim();
					int val=0;
					
					// check for percentage values
					if(split2.endsWith("%"))
					{
						String split3=split2.substring(0,split2.length()-1).trim();
						// Percentages scale 0–100 to 0–255 and truncate, so "50%" gives 127.
						val=(int)(255.0*(Integer.parseInt(split3)/100.0));
					}
					else
					{
						val=Integer.parseInt(split2.trim());
					}
					if(val>255)
						val=255;
					if(val<0)
						val=0;
					switch(i)
					{
						case 0:
							red=val;
						break;
						case 1:
							green=val;
						break;
						case 2:
							blue=val;
						break;
					}
					i++;
				}
			}
		}
		catch(Exception e)
		{
		}
	}
	
	/**
	 * Token types 162, 163 and 164 set red, green and blue from the token value without clamping;
	 * any other type returns false, so the caller knows the token was not a color part.
	 */
	public boolean applyToken(RTFToken token) throws UpcastException
	{
		boolean ret=true;
		switch(token.getType())
		{
			case 162:
				red=token.getValue();
			break;
			case 163:
				green=token.getValue();
			break;
			case 164:
				blue=token.getValue();
			break;
			default:
				ret=false;
			break;
		}
		return ret;
	}
	
	/**
	 * Each channel is padded to two hex digits: red 5, green 200, blue 0 gives "#05c800".
	 */
	public String toHex()
	{
		String ret="#";
		String tmp=Integer.toHexString(getRed());
		
		if(tmp.length()<2)
			ret+="0";
		ret+=tmp;
		tmp=Integer.toHexString(getGreen());
		if(tmp.length()<2)
			ret+="0";
		ret+=tmp;
		tmp=Integer.toHexString(getBlue());
		if(tmp.length()<2)
			ret+="0";
		ret+=tmp;
		
		if(ret.length()<7)
			ret="#ffffff";
			
		return ret;
	}
	
	public String toString()
	{
		return this.toHex();
	}

	/**
	 * Two colors are equal when their hex strings match; the argument can be any object whose
	 * toString gives the same text.
	 */
	public boolean equals(Object something)
	{
		return this.toString().equals(something.toString());
	}
}
