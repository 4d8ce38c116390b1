/*
 * Holds a CSS color as a "#" plus six hex digits string. One constructor checks and widens hex
 * text with normalizeHex. The other turns three percentage or TwipValue channels into integers,
 * builds "rgb(r,g,b)" text and passes it to parseRgb, which splits it on commas and converts each
 * part with toHexComponent. On malformed input, the static helpers return their fallback.
 */
package de.lanrovia.xsl;

public class Color2
extends CssValue
{
	String value = null;

	public Color2(String color1)
	throws
		StyleException
	{
		// Text without a leading "#" is not checked and leaves value null, so toString then
		// returns null.
		if(color1.startsWith("#"))
		{
			this.value = normalizeHex(color1, null);
			if(this.value == null)
			{
				throw new StyleException("Invalid color specification.");
			}
		}
	}

	public Color2(CssValue r, CssValue g, CssValue b)
	throws
		StyleException
	{
		int red   = 0;
		int green = 0;
		int blue  = 0;

		// Each channel takes a percentage checked against 0-100 or a TwipValue truncated to int;
		// any other type throws.
		if(r instanceof PercentageValue)
		{
			double val = ((PercentageValue)r).getAmount();
			if(val < 0 || val > 100)
			{
				throw new StyleException("Invalid %-value \"" + r + "\" for red in rgb specification.");
			}
			// The amount is a fraction (50% is 0.5), so it is scaled to 0-255 by 255.
			red = (int)(val * 255);
		}
		else if(r instanceof TwipValue)
		{
			red = (int)((TwipValue)r).getAmount();
		}
		else
		{
			throw new StyleException("Invalid value \"" + r + "\" for red in rgb specification.");
		}

		if(g instanceof PercentageValue)
		{
			double val = ((PercentageValue)g).getAmount();
			if(val < 0 || val > 100)
			{
				throw new StyleException("Invalid %-value \"" + g + "\" for green in rgb specification.");
			}
			green = (int)(val * 255);
		}
		else if(g instanceof TwipValue)
		{
			green = (int)((TwipValue)g).getAmount();
		}
		else
		{
			throw new StyleException("Invalid value \"" + g + "\" for green in rgb specification.");
		}

		if(b instanceof PercentageValue)
		{
			double val = ((PercentageValue)b).getAmount();
			if(val < 0 || val > 100)
			{
				throw new StyleException("Invalid %-value \"" + b + "\" for blue rgb specification.");
			}
			blue = (int)(val * 255);
		}
		else if(b instanceof TwipValue)
		{
			blue = (int)((TwipValue)b).getAmount();
		}
		else
		{
			throw new StyleException("Invalid value \"" + b + "\" for blue in rgb specification.");
		}

		// Integer range checks happen in toHexComponent, so a TwipValue channel of 300 or -1 makes
		// parseRgb throw here.
		this.value = parseRgb("rgb(" + red + "," + green + "," + blue + ")", null);
	}

	@Override
	public CssValue negate()	{	 	return null;  }

	@Override
	public String toString()
	{
		String ret = "";

		return(this.value);

	}


	public static String normalizeHex(String hex, String fallback) {
		String res = fallback;

		boolean isValid = true;

		// Ueberpruefen ob es sich um einen 4- oder 7-stelligen Wert handelt.
		if ((hex.length() != 4 && hex.length() != 7) || !hex.startsWith("#")) {
			// Wrong length or no "#" returns "#" plus the fallback, or null when the fallback
			// is null.
			return (res == null ? null : "#" + res);
		}

		// Ueberpruefen ob die Eingabe Zeichen in ihrem Hexadezimal-Bereich (0-F) enthaelt.
		String _hex = hex.substring(1);
		for (int i = 0; i < _hex.length(); i++) {
			// Any character outside 0-9, A-F and a-f reaches default and clears isValid; the empty
			// case labels after it just end the switch, so "#12g" keeps the fallback.
			switch (_hex.charAt(i)) {
				default:
					isValid = false;
				case '0':case '1':case '2':case '3':case '4':case '5':case '6':case '7':case '8':case '9':
				case 'A':case 'B':case 'C':case 'D':case 'E':case 'F':
				case 'a':case 'b':case 'c':case 'd':case 'e':case 'f':
			}
		}

		if(isValid)
		{
			if(_hex.length() == 3) {
				// Short form doubles each digit, e.g. "#abc" becomes "#aabbcc".
				res = (""+_hex.charAt(0)+_hex.charAt(0)+_hex.charAt(1)+_hex.charAt(1)+_hex.charAt(2)+_hex.charAt(2));
			}
			else
			{
				res = _hex;
			}
		}

		return (res == null ? null : "#" + res);
	}

	/**
	 * Turns a decimal 0-255 channel into two hex digits, e.g. "10" gives "a", padded to "0a".
	 * Values above 255, below 0 or non-numeric all end in a StyleException, and the one thrown for
	 * negatives is caught and rethrown with the same message.
	 */
	public static String toHexComponent(String val)	throws StyleException	{
		int input_nonNumeric = -1;

		try	{
			input_nonNumeric = Integer.parseInt(val);

			if (input_nonNumeric > 255)	{
				input_nonNumeric = -1;
			}
			else if (input_nonNumeric < 0) {
				input_nonNumeric = -1;
				throw new StyleException("invalid parameter \"" + val + "\"");
			}
		}
		catch (Exception ex)	{
			input_nonNumeric = -1;
			throw new StyleException("invalid parameter \"" + val + "\"");
		}


		if (input_nonNumeric != -1)	{
			String hex = Integer.toHexString(input_nonNumeric);

			if (hex.length() == 1)	{
				hex = "0" + hex;
			}

			return hex;
		}
		else {
			String fallback = null;

			throw new StyleException("invalid parameter \"" + val + "\"");
		}
	}

	public static String parseRgb(String rgb, String fallback) throws StyleException
	{
		String ret = fallback;
		int i = 0;

		// Input not starting with "rgb(" returns the fallback as given, with no "#" added.
		if(rgb.startsWith("rgb("))
		{
			// Drops "rgb(" and the last character; parts must be bare integers, so "rgb(255,0,10)"
			// gives "#ff000a" while a space after a comma makes parseInt fail.
			String num = rgb.substring(4, rgb.length() - 1);

			String r = toHexComponent(num.substring(0, num.indexOf(',')));
			i = num.indexOf(',') + 1;
			num = num.substring(i);
			String g = toHexComponent(num.substring(0, num.indexOf(',')));
			i = num.indexOf(',') + 1;
			num = num.substring(i);
			String b = toHexComponent(num);
			if(r != null && g != null && b != null)
			{
				ret = "#" + r + g + b;
			}
		}

		return(ret);
	}
}
