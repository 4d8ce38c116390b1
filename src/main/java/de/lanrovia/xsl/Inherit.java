/*
 * CSS value for the keyword inherit; printing it gives that word.
 */
package de.lanrovia.xsl;

public class Inherit
extends CssValue
{
	@Override
	public CssValue negate()
	{
		return null;
	}

	@Override
	public String toString()
	{
		String ret = null;

		return("inherit");
	}
}
