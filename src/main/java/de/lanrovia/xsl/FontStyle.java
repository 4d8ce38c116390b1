/*
 * Computes the font-style property by evaluating the parsed value in a context that knows only the
 * four style keywords and has no inherited or result value. Inherit resolves to the parent's
 * computed value, Keyword results are returned as they are, and every other result type is turned
 * into null.
 */
package de.lanrovia.xsl;

import de.lanrovia.xsl.parser.ExpressionEvaluator;

public class FontStyle extends AbstractProperty
{
	public FontStyle( String name, CssValue initialValue, boolean isInherited )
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
    	// Any exception while registering the keyword table prints its trace and ends the whole
    	// JVM with status -1.
    	try
		{
    		context.putAttribute( "normal", new Keyword( "normal" ) );
    		context.putAttribute( "italic", new Keyword( "italic" ) );
    		context.putAttribute( "oblique", new Keyword( "oblique" ) );
    		context.putAttribute( "backslant", new Keyword( "backslant" ) );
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
        	// Level 1 is the parent. A StyleException is thrown if the stack holds no parent
        	// level.
        	result = stack.getComputedValue( 1 );
        }
        else if( result  instanceof Keyword )
        {
        }
        else
		{
        	// The diagnostic is printed only when validation is on; the value is dropped either
        	// way.
        	if (set.validationEnabled)
        		System.out.println( "programming error: unexpected class \"" + result.getClass().getName() + "\"  [" + result.toString() + "] for \"" + getClass().getName() + "\""
        			+ " [attribute name:" + getName() + "]\"");
        	result = null;
		}
        return result;
    }
}
