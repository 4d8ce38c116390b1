package de.lanrovia.util.style.val;

import de.lanrovia.util.UnitConverter;

/**
 * A relative length; it reuses absolute-length storage but reports its own type code.
 */
public class CSSRelLengthValue extends CSSAbsLengthValue {

	public CSSRelLengthValue (double dval, int unit) {
		super (dval, unit);
	}

	@Override
	public int getValueType () {
		// RELLENGTH_VAL rather than ABSLENGTH_VAL, so checks for ABSLENGTH_VAL do not treat it as
		// absolute.
		return CSSValue.RELLENGTH_VAL;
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
	public String getAsString (int toUnit, int numberDigits) {
		UnitConverter converter = new UnitConverter ();
		return converter.convertString (getAsNumber (), getUnit (), toUnit, numberDigits);
	}

	@Override
	public String toStringCSS () {
		// Raw number plus unit suffix, unconverted, for example 1.5 followed by the relative unit
		// suffix.
		return Double.toString (getAsNumber()) + UnitConverter.getUnitString (getUnit ());
	}

	@Override
	public String toPrettyStringCSS (int toUnit, int numDigits) {
		UnitConverter converter = new UnitConverter ();
		return converter.convertString (getAsNumber (), getUnit(), toUnit, numDigits);
	}

}
