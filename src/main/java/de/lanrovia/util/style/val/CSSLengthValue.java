package de.lanrovia.util.style.val;

import de.lanrovia.util.MeasureUnit;

/**
 * Base class for lengths; it adds a unit code that defaults to kDefault until set.
 */
public abstract class CSSLengthValue extends CSSNumberValue {

	int unit = MeasureUnit.kDefault;

	public CSSLengthValue (double value, int unit) {
		super (value);
		this.unit = unit;
	}

	@Override
	public int getUnit () {
		return unit;
	}

}
