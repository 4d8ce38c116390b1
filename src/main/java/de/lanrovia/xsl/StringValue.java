/*
 * Wraps raw text, which toString returns as is; negation has no meaning here and returns null.
 */
package de.lanrovia.xsl;

public class StringValue extends CssValue {
	
	// value - the string value
	private String value = null;
	
	
	public StringValue(String value) {
		this.value = value;
	}
	
	public CssValue negate() {
		return null;
	}

	public String toString() {
		return value;
	}
	
}
