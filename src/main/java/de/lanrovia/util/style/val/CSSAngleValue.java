package de.lanrovia.util.style.val;

import de.lanrovia.util.MeasureUnit;
import de.lanrovia.util.UnitConverter;

/**
 * An angle with its own unit field; the unit defaults to kDefault until the constructor sets it.
 */
public class CSSAngleValue extends CSSNumberValue {

	int unit = MeasureUnit.kDefault;

	public CSSAngleValue (double dblval, int unit) {
		super (dblval);
		this.unit = unit;
	}

	@Override
	public int getUnit () {
		return unit;
	}

	@Override
	public int getValueType () {
		// ANGLE_VAL overrides the plain NUMBER_VAL, so callers can tell angles apart.
		return CSSValue.ANGLE_VAL;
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
		// Raw number plus unit suffix with no rounding, for example 90.0 followed by the suffix of
		// the unit.
		return Double.toString (getAsNumber ()) + UnitConverter.getUnitString (getUnit ());
	}

	@Override
	public String toPrettyStringCSS (int toUnit, int numDigits) {
		// Converts into toUnit and rounds to numDigits places; the stored value stays unchanged.
		UnitConverter converter = new UnitConverter ();
		return converter.convertString (getAsNumber (), getUnit(), toUnit, numDigits);
	}

}
