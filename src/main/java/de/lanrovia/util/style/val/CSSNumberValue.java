/*
 * Holds a plain double. CSS text uses Double.toString, while the digit-limited forms round through
 * UnitConverter.precisionString.
 */
package de.lanrovia.util.style.val;

import de.lanrovia.util.UnitConverter;

public class CSSNumberValue extends CSSValue {

	private double number = 0.0;

	public CSSNumberValue (double number) {
		this.number = number;
	}

	@Override
	public int getValueType () {
		return CSSValue.NUMBER_VAL;
	}

	@Override
	public double getAsNumber () {
		return number;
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
		// The unit argument is ignored; only the digit count shapes the text.
		return UnitConverter.precisionString(number, numberDigits);
	}

	@Override
	public String toStringCSS () {
		// Whole numbers gain a fraction here, so 3 gives 3.0, and small values switch to exponent
		// form, so 0.0001 gives 1.0E-4.
		return Double.toString (number);
	}

	@Override
	public String toPrettyStringCSS (int toUnit, int numDigits) {
		return UnitConverter.precisionString(getAsNumber(), numDigits);
	}

}
