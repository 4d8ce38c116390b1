package de.lanrovia.util.style.val;

import de.lanrovia.util.UnitConverter;

/**
 * A length whose number is kept in its own unit and converted only when a caller asks for another
 * unit.
 */
public class CSSAbsLengthValue extends CSSLengthValue {

	public CSSAbsLengthValue (double dval, int unit) {
		super (dval, unit);
	}

	@Override
	public int getValueType () {
		// Subclasses override it, so a type check on ABSLENGTH_VAL does not match them.
		return CSSValue.ABSLENGTH_VAL;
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
		// Fresh converter per call; the stored number and unit are never changed by conversion.
		UnitConverter converter = new UnitConverter ();
		return converter.convertString (getAsNumber (), getUnit (), toUnit, numberDigits);
	}

	@Override
	public String toStringCSS () {
		return Double.toString (getAsNumber ()) + UnitConverter.getUnitString (getUnit ());
	}

	@Override
	public String toPrettyStringCSS (int toUnit, int numDigits) {
		UnitConverter converter = new UnitConverter ();
		return converter.convertString (getAsNumber (), getUnit(), toUnit, numDigits);
	}

}
