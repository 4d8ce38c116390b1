/*
 * Computes the text-indent property. Its context has a fixed inherited value of 100tw, the current
 * element's computed font-size as result value, and registers no keywords. Inherit takes the
 * parent's computed value and TwipValues pass through. Em and percentage results are evaluated
 * again with +0pt appended, and other types become null.
 */
package de.lanrovia.xsl;

import de.lanrovia.xsl.parser.ExpressionEvaluator;

public class TextIndent extends AbstractProperty
{
	public TextIndent( String name, CssValue initialValue, boolean isInherited )
	{
		super( name, initialValue, isInherited );
	}
	
	public PropertyContext computeStyle (StyleAttributeSet set, StyleStack stack) throws StyleException
	{
		PropertyContext context = null;	
		context = new PropertyContext( getName(), set, stack);
		
		context.setInherited( new TwipValue("100tw") );
		// Reads level 0, so the current element's font-size has to be computed first.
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
			// The parent level is read; with no parent, a StyleException is thrown.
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
		else if( result  instanceof PercentageValue )
		{
			// Resolve the percentage as a pt expression
			result = ExpressionEvaluator.evaluate( new Literal( ((PercentageValue)result).toString() + "+0pt" ), context );
		}
		else
		{
			// The message is printed only when validation is on; null is returned in any case.
			if (set.validationEnabled)
				System.out.println( "programming error: unexpected class \"" + result.getClass().getName() + "\"  [" + result.toString() + "] for \"" + getClass().getName() + "\""
					+ " [attribute name:" + getName() + "]\"");
			result = null;
		}
		return result;
	}
}
