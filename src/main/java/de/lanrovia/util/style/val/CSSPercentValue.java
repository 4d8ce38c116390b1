package de.lanrovia.util.style.val;

import de.lanrovia.util.MeasureUnit;
import de.lanrovia.util.UnitConverter;

/**
 * A percentage value whose display multiplies the stored number by 100.
 */
public class CSSPercentValue extends CSSNumberValue {

	public CSSPercentValue (double number) {
		super (number);
	}

	@Override
	public int getUnit () {
		return MeasureUnit.cPercent;
	}

	@Override
	public int getValueType () {
		return CSSValue.PERCENT_VAL;
	}

	public double getAsFactor () {
		// Divides by 100, so a stored number and its factor differ by a factor of 100 from the
		// displayed percent.
		return getAsNumber () / 100.0;
	}

	@Override
	public String toStringCSS () {
		// For example, a stored 0.5 prints as "50.0%".
		return Double.toString (getAsNumber () * 100.0) + '%';
	}

	/**
	 * Returns the value of this value with its unit for display.
	 */
	@Override
	public String getAsString () {
		return toStringCSS ();
	}

	/**
	 * Returns the value of this value with its unit for display.
	 */
	@Override
	public String getAsString (int unit, int numberDigits) {
		return UnitConverter.precisionString(getAsNumber () * 100.0, numberDigits) + '%';
	}

	@Override
	public String toPrettyStringCSS (int toUnit, int numDigits) {
		return UnitConverter.precisionString(getAsNumber () * 100.0, numDigits) + '%';
	}

}
