/*
 * Computes the vertical-align property. The context has no inherited value, takes the current
 * element's computed font-size as result value and registers no keywords. Inherit takes the
 * parent's computed value and TwipValues pass through. Em results are evaluated again as pt
 * expressions, and all other types, percentages included, become null.
 */
package de.lanrovia.xsl;

import de.lanrovia.xsl.parser.ExpressionEvaluator;

public class VerticalAlign extends AbstractProperty
{
	public VerticalAlign( String name, CssValue initialValue, boolean isInherited )
	{
		super( name, initialValue, isInherited );
	}
	
	public PropertyContext computeStyle (StyleAttributeSet set, StyleStack stack) throws StyleException
	{
		PropertyContext context = null;
			
		context = new PropertyContext( getName(), set, stack);	
		context.setInherited( null );
		// Level 0 is read, so font-size must be computed for this element before vertical-align.
		context.setResult( set.getAttribute( "font-size" ).getComputedValue( 0 ) );
		
		populate(context);
		
		return context;
	}
	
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
		
		PropertyContext context = computeStyle(set, stack);
		
		result = ExpressionEvaluator.evaluate( source, context );
		if( result  == null )
		{
			result = null;
		}
		else if( result  instanceof Inherit )
		{
			// Throws StyleException when no parent level exists on the stack.
			result = stack.getComputedValue( 1 );
		}
		else if( result  instanceof TwipValue )
		{
			// Unchanged
		}
		else if( result  instanceof EmValue )
		{
			// Resolve the em value as a pt expression
			result = ExpressionEvaluator.evaluate( new Literal( ((EmValue)result).toString() + "+0pt" ), context );
		}
		else
		{
			// Only the printing depends on validation; the result is null either way.
			if (set.validationEnabled)
				System.out.println( "programming error: unexpected class \"" + result.getClass().getName() + "\"  [" + result.toString() + "] for \"" + getClass().getName() + "\"" );
			result = null;
		}
		return result;
	}
}
