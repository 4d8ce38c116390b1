/*
 * Computes the line-height property from the parsed value. The context carries the current
 * element's computed font-size as both inherited and result value and knows the keyword normal.
 * Inherit takes the parent's computed value, and TwipValues and keywords pass through. Percentages
 * are evaluated again as pt expressions, and other types, em values among them, become null.
 */
package de.lanrovia.xsl;

import de.lanrovia.xsl.parser.ExpressionEvaluator;

public class LineHeight extends AbstractProperty
{
	public LineHeight( String name, CssValue initialValue, boolean isInherited )
	{
		super( name, initialValue, isInherited );
	}
	
	public PropertyContext computeStyle (StyleAttributeSet set, StyleStack stack) throws StyleException
	{
		PropertyContext context = null;
		context = new PropertyContext( getName(), set, stack);
		
		// Level 0 is the current element, so font-size must already be computed for it before
		// line-height is.
		context.setInherited( set.getAttribute( "font-size" ).getComputedValue( 0 ) );
		context.setResult( set.getAttribute( "font-size" ).getComputedValue( 0 ) );
		populate(context);
		
		return context;
	}

	/**
	 * 
	 * @param context
	 */
	@Override
	public void populate(PropertyContext context)
	{
		// A failure to register the keyword prints a trace and exits the JVM with status -1.
		try
		{
			context.putAttribute( "normal", new Keyword( "normal" ) );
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
			// Throws StyleException when there is no parent level.
			result = stack.getComputedValue( 1 );
		}
		else if( result  instanceof TwipValue || result  instanceof Keyword )
		{
			// Return unchanged
		}
		else if( result instanceof PercentageValue )
		{
			// Resolve the percentage as a pt expression
			result = ExpressionEvaluator.evaluate( new Literal( ((PercentageValue)result).toString() + "+0pt" ), context );
		}
		else
		{
			if (set.validationEnabled)
				System.out.println( "programming error: unexpected class \"" + result.getClass().getName() + "\"  [" + result.toString() + "] for \"" + getClass().getName() + "\"" );
			result = null;
		}
		return result;
	}
}
