/*
 * Computes the font-variant property. Its context registers only normal and small-caps and has no
 * inherited or result value; the parsed value is evaluated against it and then normalized. Inherit
 * takes the parent's computed value, a Keyword passes through unchanged, and other types yield
 * null.
 */
package de.lanrovia.xsl;

import de.lanrovia.xsl.parser.ExpressionEvaluator;

public class FontVariant extends AbstractProperty
{
	public FontVariant( String name, CssValue initialValue, boolean isInherited )
    {
        super( name, initialValue, isInherited );
    }
    
    public PropertyContext computeStyle (StyleAttributeSet set, StyleStack stack)
    {
    	PropertyContext context = null;
     	context = new PropertyContext( getName(), set, stack);     	
    	
     	context.setInherited( null );
    	context.setResult( null );
    	
		populate(context);
    	
    	return context;
    }
    
	@Override
	public void populate(PropertyContext context)
	{
		// A failure here prints a trace and exits the JVM with status -1 rather than throwing.
		try
		{
			context.putAttribute( "normal", new Keyword( "normal" ) );
			context.putAttribute( "small-caps", new Keyword( "small-caps" ) );
		}
		catch( Exception ex )
		{
			ex.printStackTrace();
			System.out.println( "programming error" );
			System.exit( -1 );
		}
	}
	
    /**
     * CssValue's can also be inherited values.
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
     	
        PropertyContext context = computeStyle(set, stack);
                
    	result = ExpressionEvaluator.evaluate( source, context );
        if( result  == null )
        {
			result = null;
        }
        else if( result  instanceof Inherit )
        {
        	// Reads the parent level and throws StyleException when the current element has no
        	// parent on the stack.
        	result = stack.getComputedValue( 1 );
        }
        else if( result  instanceof Keyword )
        {
        }
        else
		{
        	// Reported only when validation is enabled; the result is null regardless.
        	if (set.validationEnabled)
        		System.out.println( "programming error: unexpected class \"" + result.getClass().getName() + "\"  [" + result.toString() + "] for \"" + getClass().getName() + "\""
        			+ " [attribute name:" + getName() + "]\"");
        	result = null;
		}
        return result;
    }
}
