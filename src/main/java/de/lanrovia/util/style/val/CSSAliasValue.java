/*
 * Holds a property ID and renders it as that property's name, turned into a valid identifier by
 * CSSProperties.
 */
package de.lanrovia.util.style.val;

import de.lanrovia.util.style.CSSProperties;

public class CSSAliasValue extends CSSValue {

	private int aliasProperty = 0;

	public CSSAliasValue (int propertyID) {

		aliasProperty = propertyID;

	}

	@Override
	public int getValueType () {
		return CSSValue.ALIAS_VAL;
	}

	public int getAliasProperty () {

		return aliasProperty;

	}

	@Override
	public String getAsString () {
		// Only display text gets the tilde prefix; toStringCSS and toPrettyStringCSS return the
		// bare name.
		return "~" + toStringCSS ();
	}

	@Override
	public String getAsString (int toUnit, int numberDigits) {
		return getAsString ();
	}

	@Override
	public String toStringCSS () {
		return CSSProperties.makeValidCSS2Identifier (CSSProperties.translateToName (getAliasProperty ()));
	}

	@Override
	public String toPrettyStringCSS (int toUnit, int numDigits) {
		return toStringCSS ();
	}

}
