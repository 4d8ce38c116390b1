package de.lanrovia.util.style.val;

/**
 * Base class for lengths; it adds a unit code that defaults to 255 until set.
 */
public abstract class CSSLengthValue extends CSSNumberValue {

	int unit = 255;

	public CSSLengthValue (double value, int unit) {
		super (value);
		this.unit = unit;
	}

	@Override
	public int getUnit () {
		return unit;
	}

}
