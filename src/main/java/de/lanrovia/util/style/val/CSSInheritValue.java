/*
 * Represents the inherit keyword. Display and CSS text are both inherit, and the unit and digit
 * arguments have no effect.
 */
package de.lanrovia.util.style.val;

public class CSSInheritValue extends CSSValue {

	@Override
	public int getValueType () {
		// INHERIT_VAL lets callers detect inheritance without comparing strings.
		return CSSValue.INHERIT_VAL;
	}

	@Override
	public String getAsString () {
		return "inherit";
	}

	@Override
	public String getAsString (int toUnit, int numberDigits) {
		return getAsString ();
	}

	@Override
	public String toStringCSS () {
		return "inherit";
	}

	@Override
	public String toPrettyStringCSS (int toUnit, int numDigits) {
		return toStringCSS ();
	}

}
