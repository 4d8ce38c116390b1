/*
 * Computes the font-size property. compute builds a PropertyContext that carries the parent
 * element's computed font-size and a table of size keywords, evaluates the parsed source value
 * against that context, and then normalizes the outcome. Inherit takes the parent's value from the
 * stack, and TwipValues pass through unless their exponent is not one. Em and percentage results
 * are evaluated again as pt expressions, and any other result type becomes null.
 */
package de.lanrovia.xsl;

import de.lanrovia.xsl.parser.ExpressionEvaluator;

public class FontSize extends AbstractProperty
{
	public FontSize( String name, CssValue initialValue, boolean isInherited )
	{
		super( name, initialValue, isInherited );
	}

	public PropertyContext computeStyle (StyleAttributeSet set, StyleStack stack) throws StyleException
	{
		PropertyContext context = null;
			
		context = new PropertyContext( getName(), set, stack);
			
		populate(context);
		// Level 1 is the parent element, so relative sizes are based on the parent's computed
		// font-size. getComputedValue throws StyleException when the stack has no parent level.
		context.setInherited( set.getAttribute( "font-size" ).getComputedValue( 1 ) );
		context.setResult( set.getAttribute( "font-size" ).getComputedValue( 1 ) );
		return context;
	}
	
	@Override
	public void populate(PropertyContext context)
	{
		// The keywords form a scale with factor 1.2 around a 10pt medium: small is about 8.33pt,
		// large is 12pt, x-large is about 14.4pt and xx-small is about 5.79pt.
		double m = 10;
		
		context.putAttribute( "xx-small", new TwipValue( m/1.2/1.2/1.2 + "pt" ) );
		context.putAttribute( "x-small", new TwipValue( m/1.2/1.2 + "pt" ) );
		context.putAttribute( "small", new TwipValue( m/1.2 + "pt" ) );
		context.putAttribute( "medium", new TwipValue( m + "pt" ) );
		context.putAttribute( "large", new TwipValue( m*1.2 + "pt" ) );
		context.putAttribute( "x-large", new TwipValue( m*1.2*1.2 + "pt" ) );
		context.putAttribute( "xx-large", new TwipValue( m*1.2*1.2*1.2 + "pt" ) );
		// larger and smaller are inverse factors, so 120% followed by about 83.33% returns to the
		// original size.
		context.putAttribute( "larger", new PercentageValue( "120.0%" ) );
		context.putAttribute( "smaller", new PercentageValue( 100.0/1.2 + "%" ) );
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
    	PropertyContext context = null;
    	
    	context = computeStyle(set, stack);
    	
    	result = ExpressionEvaluator.evaluate( source, context );
    	
        if( result  == null )
        {
			result = null;
        }
        else if( result  instanceof Inherit )
        {
        	// For inherit, the parent's computed value is used, not the initial value.
        	result = stack.getComputedValue( 1 );
        }
        else if( result  instanceof TwipValue )
        {
        	if (((TwipValue) result).getExponent() != 1) {
        		// a non-unit exponent marks an invalid font-size
        		result = null;
        	}
        }
        else if( result  instanceof EmValue )
        {
        	// Resolve the em value as a pt expression
            result = ExpressionEvaluator.evaluate( new Literal( ((EmValue)result).toString() + "+0pt" ), context );
        }
        else if( result instanceof PercentageValue )
        {
        	// Resolve the percentage as a pt expression
			result = ExpressionEvaluator.evaluate( new Literal( ((PercentageValue)result).toString() + "+0pt" ), context );
        }
        else
        {
        	// Unexpected value types are reported only when validation is enabled, but they are
        	// discarded as null in every case.
        	if (set.validationEnabled)
        		System.out.println( "programming error: unexpected class \"" + result.getClass().getName() + "\"  [" + result.toString() + "] for \"" + getClass().getName() + "\""
        			+ " [attribute name:" + getName() + "]\"");
        	result = null;
        }
    	return result;
    }
}
