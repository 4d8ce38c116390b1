/*
 * Wraps an interned identifier string. Display returns the string as given, while CSS output
 * passes it through CSSProperties.makeValidCSS2PropertyValue.
 */
package de.lanrovia.util.style.val;

import de.lanrovia.util.style.CSSProperties;

public class CSSIdentValue extends CSSValue {

	private String identifier = "";

	public CSSIdentValue (String identifier) {
		// A null identifier throws NullPointerException here through intern.
		this.identifier = identifier.intern ();
	}

	@Override
	public int getValueType () {
		return CSSValue.IDENT_VAL;
	}

	@Override
	public String getAsString () {
		return identifier;
	}

	@Override
	public String getAsString (int toUnit, int numberDigits) {
		return getAsString ();
	}

	@Override
	public String toStringCSS () {
		return CSSProperties.makeValidCSS2PropertyValue (identifier);
	}

	@Override
	public String toPrettyStringCSS (int toUnit, int numDigits) {
		return toStringCSS ();
	}

}
