/*
 * Parses color descriptions into red, green and blue channels plus a double alpha, and writes them
 * back as CSS text. The parser accepts named keywords, #rrggbb, #rgb, rgb() and rgba(), and
 * reports every failure as an UpcastException. The output form (hex, transparent or rgba()) is
 * chosen by alpha alone.
 */
package de.lanrovia.util.style.val;

import de.lanrovia.util.UpcastException;
import de.lanrovia.util.Utility;

import java.util.StringTokenizer;

public class CSSColorValue extends CSSValue {

	int red = 0, green = 0, blue = 0;
	double alpha = 0;

	/**
	 * This constructor stores its arguments unchecked, so channels outside 0..255 or alpha outside
	 * 0..1 are kept as given; only the parser clamps.
	 */
	public CSSColorValue (int red, int green, int blue, double alpha) {

		this.red = red;
		this.green = green;
		this.blue = blue;
		this.alpha = alpha;

	}

	public CSSColorValue(String descr) throws UpcastException {
		parseColorDescription(descr);
	}

	@Override
	public int getValueType () {
		return CSSValue.COLOR_VAL;
	}

	/**
	 * Overloads rather than overrides Object.equals, so equals(Object) and hash collections still
	 * compare identity. All four components must match exactly, alpha included, and a null
	 * argument throws NullPointerException.
	 */
	public boolean equals (CSSColorValue col) {
		return (col.red() == red()) && (col.green() == green()) && (col.blue() == blue()) && (col.alpha() == alpha());
	}

	public void parseColorDescription (String description) throws UpcastException {
		try {
			// Alpha is reset first, so every form except transparent, none and an rgba() alpha
			// token gives an opaque color. The channels are not reset, so a parse that fails
			// part-way keeps what it already assigned.
			alpha = 1.0;		// default is opaque
			// Interning lets the keyword branches compare with == against literals; a null
			// description throws here and reaches the catch below.
			String cspec = description.trim ().toLowerCase ().intern ();

			if ((cspec == "transparent") || (cspec == "none")) {
				red = green = blue = 0;
				alpha = 0.0;
			} else if ((cspec.length () == 7) && (cspec.charAt (0) == '#'))
			{
				// Example: #1a2b3c parses to 0x1A2B3C, giving red 26, green 43 and blue 60; a
				// non-hex digit throws NumberFormatException.
				long rgb = Long.parseLong (cspec.substring (1), 16);
				red = (int) ((rgb >> 16) & 0xFF);
				green = (int) ((rgb >> 8) & 0xFF);
				blue = (int) ((rgb) & 0xFF);
			} else if ((cspec.length () == 4) && (cspec.charAt (0) == '#'))
			{
				// Each short-form digit is doubled, so #abc becomes aa, bb, cc, which is 170, 187
				// and 204.
				red = Integer.parseInt (cspec.substring (1, 2) + cspec.substring (1, 2), 16) & 0xFF;
				green = Integer.parseInt (cspec.substring (2, 3) + cspec.substring (2, 3), 16) & 0xFF;
				blue = Integer.parseInt (cspec.substring (3, 4) + cspec.substring (3, 4), 16) & 0xFF;
			} else if (cspec == "black") {
				red = green = blue = 0;
			} else if (cspec == "white") {
				red = green = blue = 255;
			} else if (cspec == "red") {
				red = 255;
				green = blue = 0;
			} else if (cspec == "yellow") {
				red = green = 255;
				blue = 0;
			} else if (cspec == "lime") {
				red = blue = 0;
				green = 255;
			} else if (cspec == "aqua") {
				red = 0;
				green = blue = 255;
			} else if (cspec == "blue") {
				red = green = 0;
				blue = 255;
			} else if (cspec == "fuchsia") {
				blue = red = 255;
				green = 0;
			} else if ((cspec == "gray") || (cspec == "grey")) {
				red = green = blue = 128;
			} else if (cspec == "silver") {
				red = green = blue = 192;
			} else if (cspec == "maroon") {
				red = 128;
				green = blue = 0;
			} else if (cspec == "olive") {
				red = green = 128;
				blue = 0;
			} else if (cspec == "green") {
				red = blue = 0;
				green = 128;
			} else if (cspec == "teal") {
				red = 0;
				green = blue = 128;
			} else if (cspec == "navy") {
				red = green = 0;
				blue = 128;
			} else if (cspec == "purple") {
				red = blue = 128;
				green = 0;
			} else if (cspec == "orange") {
				red = 255;
				green = 165;
				blue = 0;
			} else if (cspec.startsWith ("rgb(") && cspec.endsWith (")"))
			{
				// down with 'rgb', kill the brackets
				cspec = cspec.substring (4);
				// Example: rgb(10%, 300, -5) turns 10% into (int) 25.5 = 25, clamps 300 to 255 and
				// -5 to 0. Percentages must be integers, tokens past the third are ignored, and
				// missing tokens leave their channel unchanged.
				cspec = cspec.substring (0, cspec.length () - 1).trim ();
				// tokenize by commas

				StringTokenizer tokens = new StringTokenizer (cspec, ",", false);
				int ix = 0;
				while (tokens.hasMoreTokens ()) {
					String tok = tokens.nextToken ().trim ();
					int val = 0;
					if (tok.endsWith ("%"))
					{
						tok = tok.trim ();
						int valo = Integer.parseInt (tok.substring (0, tok.length () - 1));
						val = (int) (255 * (valo / 100.0));
					} else
						val = Integer.parseInt (tok.trim ());
					if (val > 255) val = 255;
					if (val < 0) val = 0;
					switch (ix) {
						case 0 :
							red = val;
							break;
						case 1 :
							green = val;
							break;
						case 2 :
							blue = val;
							break;
						default :
					}
					ix++;
				}
			} else if (cspec.startsWith ("rgba(") && cspec.endsWith (")"))
			{
				// down with 'rgba', kill the brackets
				cspec = cspec.substring (5);
				cspec = cspec.substring (0, cspec.length () - 1).trim ();
				// tokenize by commas

				StringTokenizer tokens = new StringTokenizer (cspec, ",", false);
				int ix = 0;
				while (tokens.hasMoreTokens ()) {
					String tok = tokens.nextToken ().trim ();
					// For the fourth token val stays 0 and the switch ignores it, so only alpha
					// changes; rgba(0,0,0,2) sets alpha to 1.0.
					int val = 0;
					if (tok.endsWith ("%"))
					{
						tok = tok.trim ();
						int valo = Integer.parseInt (tok.substring (0, tok.length () - 1).trim ());
						val = (int) (255 * (valo / 100.0));
					} else if (ix == 3) {
						// alpha is clamped to 0..1
						alpha = Math.min (Math.max (Double.parseDouble (tok.trim ()), 0.0), 1.0);
					} else
						val = Integer.parseInt (tok.trim ());
					if (val > 255) val = 255;
					if (val < 0) val = 0;
					switch (ix) {
						case 0 :
							red = val;
							break;
						case 1 :
							green = val;
							break;
						case 2 :
							blue = val;
							break;
						default :
					}
					ix++;
				}
			} else
				throw new Exception ();
		} catch (Exception e) {
			// Unknown forms, parse errors and a null description all land here and surface with
			// the original text.
			throw new UpcastException ("invalid color specification: " + description);
		}

	}

	public int red () {
		return red;
	}

	public int green () {
		return green;
	}

	public int blue () {
		return blue;
	}

	public double alpha () {
		return alpha;
	}

	/**
	 * Returns the value of this value for display.
	 */
	@Override
	public String getAsString () {
		return toStringCSS ();
	}

	/**
	 * Returns the value of this value for display.
	 */
	@Override
	public String getAsString (int toUnit, int numberDigits) {
		return getAsString ();
	}

	@Override
	public String toStringCSS () {
		// Exactly 1.0 gives the hex form, and exactly 0.0 gives transparent whatever the channels
		// hold. Any other alpha gives rgba(); for example 255, 165, 0 at 0.5 gives
		// rgba(255,165,0,0.5).
		if (alpha == 1.0)
			return '#' + Utility.toHexString (red, 2, true) + Utility.toHexString (green, 2, true) + Utility.toHexString (blue, 2, true);
		else if (alpha == 0.0)
			return "transparent";
		else
			return "rgba(" + red + "," + green + "," + blue + "," + alpha + ")";
	}

	@Override
	public String toPrettyStringCSS (int toUnit, int numDigits) {
		return toStringCSS ();
	}

}
