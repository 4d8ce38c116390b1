package de.lanrovia.util.style.val;

import de.lanrovia.util.style.CSSProperties;

/**
 * A quoted CSS string.
 */
public class CSSStringValue extends CSSValue {

	private String text = "";

	public CSSStringValue (String text) {
		// Interned; a null text throws here.
		this.text = text.intern ();
	}

	/**
	 * Returns the value of this value for display.
	 */
	@Override
	public String getAsString () {
		return text;
	}

	/**
	 * Returns the value of this value for display.
	 */
	@Override
	public String getAsString (int unit, int numberDigits) {
		return getAsString ();
	}

	@Override
	public int getValueType () {
		return CSSValue.STRING_VAL;
	}

	@Override
	public String toStringCSS () {
		// Wrapped in double quotes after sanitising; display text stays raw without quotes.
		return '"' + CSSProperties.makeValidCSS2PropertyValue (getAsString ()) + '"';
	}

	@Override
	public String toPrettyStringCSS (int toUnit, int numDigits) {
		return toStringCSS ();
	}

}
