package de.lanrovia.xsl;

/**
 * Property that keeps the specified value as the computed value, with no context and no
 * evaluation.
 */
public class IdentityProperty extends AbstractProperty
{
	public IdentityProperty(String name, CssValue initialValue, boolean inherited)
	{
		super(name, initialValue, inherited);
	}

	/**
	 * @see de.lanrovia.xsl.AbstractProperty#populate(de.lanrovia.xsl.PropertyContext)
	 */
	@Override
	public void populate(PropertyContext context)
	{
	}

	/**
	 * 
	 * @param source parsed value
	 * 
	 * @return computed value
	 * 
	 * @throws StyleException
	 */
	@Override
	public CssValue compute ( CssValue source, StyleAttributeSet set, StyleStack stack ) throws StyleException
	{
		CssValue result = null;
    	
        // Identity function
        result = source;

        return result;
	}
}
