/*
 * Wraps raw text as a CSS value; toString returns it unchanged and negate gives null.
 */
package de.lanrovia.xsl;

public class Literal extends CssValue
{
    private String text = null;


	public Literal(String text)
    {

		this.text = text;

	}


	@Override
	public CssValue negate()
    {

		return null;

	}


	@Override
	public String toString()
    {

		return this.text;

	}
}
