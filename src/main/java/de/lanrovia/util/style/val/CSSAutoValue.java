package de.lanrovia.util.style.val;

/**
 * The CSS keyword auto, carrying no number.
 */
public class CSSAutoValue extends CSSValue {

	@Override
	public int getValueType () {
		return CSSValue.AUTO_VAL;
	}

	@Override
	public int getAsInteger () {
		// Integer.MIN_VALUE marks auto for integer callers, so it must not be read as a real
		// amount.
		return Integer.MIN_VALUE;
	}

	/**
	 * Returns the value of this value for display.
	 */
	@Override
	public String getAsString () {
		return "auto";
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
		return "auto";
	}

	@Override
	public String toPrettyStringCSS (int toUnit, int numDigits) {
		return toStringCSS ();
	}

}
