/*
 * Holds one named shape parameter with its raw value and a declared type, and formats the value
 * for output. ShapeProperty and ShapeControl subclass it and differ only in how they write the
 * formatted result.
 */
package de.lanrovia.downcast.rtflib;

import de.lanrovia.util.UpcastException;
import de.lanrovia.util.style.val.CSSColorValue;
import de.lanrovia.util.style.val.CSSValue;

public class ShapeParam extends Element2
{
	/**
	 * These are set by a subclass constructor or from parsed attributes; in a parsed element that
	 * lacks them, name and value stay null.
	 */
	protected String name = null;
	protected String value = null;
	protected String type = null;

	public ShapeParam(RtfDocument parent) throws UpcastException
	{
		super(parent);
	}

	@Override
	protected void init() throws UpcastException
	{
	}
	
	@Override
	protected String describe()
	{
		return "ShapeParam";
	}

	@Override
	protected boolean isLeaf()
	{
		return false;
	}

	@Override
	protected boolean allowsParentSearch()
	{
		return false;
	}

	// converts the value according to its declared type
	protected String getFormattedValue()
	{
		// A missing type is stored back as string, so the value passes through unchanged.
		if(this.type == null) this.type = "string";

		if(this.type.equals("integer"))
		{
			// For integer the parsed number is reformatted, so 007 becomes 7, and a non-numeric
			// value throws NumberFormatException.
			return Integer.toString(Integer.parseInt(this.value));
		}
		else if(this.type.equals("color"))
		{
			// colours are packed as 0x00BBGGRR
			CSSColorValue csc = (CSSColorValue)CSSValue.createColor(this.value);
			return Integer.toString((csc.blue() << 16) + 	(csc.green() << 8) + csc.red());
		}
		else if(this.type.equals("tw"))
		{
			// tw and emu run the value through the unit converter and round it, so a length
			// written in any unit the converter accepts, such as 1pt, comes out as a whole number.
			return Long.toString(Math.round(super.getUnitConverter().convert(this.value, 5)));
		}
		else if(this.type.equals("emu"))
		{
			return Long.toString(Math.round(super.getUnitConverter().convert(this.value, 10)));
		}
		else
		{
			return this.value;
		}
	}
}
