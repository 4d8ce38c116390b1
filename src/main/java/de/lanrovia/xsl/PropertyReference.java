/*
 * Points at another property by name and reads that property's current computed value only when
 * converted to text. An unknown name or a StyleException yields null, and negation is not
 * supported.
 */
package de.lanrovia.xsl;

public class PropertyReference extends CssValue {
	
	StyleAttributeSet sheet = null;
	String propertyName = null;
	
	public PropertyReference(StyleAttributeSet sheet, String propertyName) {
		this.sheet = sheet;
		this.propertyName = propertyName;
	}

	public CssValue negate() {
		return null;
	}
	
	public String toString() {
		String result = null;

		try {
			StyleStack attr = sheet.getAttribute(propertyName);
			if (attr != null)
				result = attr.getComputedValue(0).toString();
			else {
				result = null;
			}
		} catch (StyleException e) {
			e.printStackTrace();
		}

		return result;
	}
}
