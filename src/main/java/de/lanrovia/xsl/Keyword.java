/*
 * Marks a string value as a keyword; VerticalAlignMaker tests for this type.
 */
package de.lanrovia.xsl;

public class Keyword extends StringValue
{
	public Keyword(String value)
    {

		super(value);

	}

}
