/*
 * Base of all value types; each one supplies its own negation and text form.
 */
package de.lanrovia.xsl;

public abstract class CssValue {
	public abstract CssValue negate();
	public abstract String toString();
}
