package de.lanrovia.util.style.val;

/**
 * Wraps any object so it can travel as a CSS value.
 */
public class CSSObjectValue extends CSSValue {

	private Object value = null;

	public CSSObjectValue (Object ob) {

		value = ob;

	}

	@Override
	public int getValueType () {
		return CSSValue.OBJECT_VAL;
	}

	/**
	 * Returns the object value of this value.
	 */
	public Object getAsObject () {
		return value;
	}

	/**
	 * Returns the value of this value for display.
	 */
	@Override
	public String getAsString (int unit, int numberDigits) {
		return getAsString ();
	}

	/**
	 * Returns the value of this value for display.
	 */
	@Override
	public String getAsString () {
		// Like toStringCSS, a null object renders as the text null.
		return (value != null) ? value.toString () : "null";
	}

	@Override
	public String toStringCSS () {
		// A null object renders as the text null.
		return (value != null) ? value.toString () : "null";
	}

	@Override
	public String toPrettyStringCSS (int toUnit, int numDigits) {
		return (value != null) ? value.toString () : "null";
	}

}
