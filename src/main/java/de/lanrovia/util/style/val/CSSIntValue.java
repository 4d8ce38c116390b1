package de.lanrovia.util.style.val;

/**
 * A whole number with no unit.
 */
public class CSSIntValue extends CSSValue {

	private int value = 0;

	public CSSIntValue (int value) {
		this.value = value;
	}

	@Override
	public int getAsInteger () {
		return value;
	}

	@Override
	public double getAsNumber () {
		return (double) value;
	}

	@Override
	public int getValueType () {
		return CSSValue.INT_VAL;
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
	public String getAsString (int unit, int numberDigits) {
		return getAsString ();
	}

	@Override
	public String toStringCSS () {
		// Unit and digit arguments are ignored because an integer has no fraction or unit.
		return Long.toString (value);
	}

	@Override
	public String toPrettyStringCSS (int unit, int numDigits) {
		return toStringCSS ();
	}

}
