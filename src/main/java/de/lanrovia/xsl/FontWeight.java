/*
 * Computes the font-weight property. The evaluation context knows normal, bold, 100 to 900 in
 * steps of 100, bolder and lighter, each mapped to a Keyword of the same text. Inherit copies the
 * parent's computed value, and bolder and lighter are turned into a numeric weight relative to the
 * parent. Other keywords pass through, and any other result type becomes null.
 */
package de.lanrovia.xsl;

import de.lanrovia.xsl.parser.ExpressionEvaluator;

public class FontWeight extends AbstractProperty
{
	public FontWeight( String name, CssValue initialValue, boolean isInherited )
	{
		super( name, initialValue, isInherited );
	}

	public PropertyContext computeStyle (StyleAttributeSet set, StyleStack stack) throws StyleException
	{
		PropertyContext context = null;

		context = new PropertyContext( getName(), set, stack);

		populate(context);

		context.setInherited( null );
		context.setResult( null );

		return context;
	}
	@Override
	public void populate(PropertyContext context)
	{
		double m = 10;
		context.putAttribute( "normal", new Keyword( "normal" ) );
		context.putAttribute( "bold", new Keyword( "bold" ) );
		context.putAttribute( "100", new Keyword( "100" ) );
		context.putAttribute( "200", new Keyword( "200" ) );
		context.putAttribute( "300", new Keyword( "300" ) );
		context.putAttribute( "400", new Keyword( "400" ) );
		context.putAttribute( "500", new Keyword( "500" ) );
		context.putAttribute( "600", new Keyword( "600" ) );
		context.putAttribute( "700", new Keyword( "700" ) );
		context.putAttribute( "800", new Keyword( "800" ) );
		context.putAttribute( "900", new Keyword( "900" ) );
		context.putAttribute( "bolder", new Keyword( "bolder" ) );
		context.putAttribute( "lighter", new Keyword( "lighter" ) );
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
		PropertyContext context = null;
		context = computeStyle(set, stack);
		String parentWeight = null;
		// 400 is the weight used when the parent's value cannot be read as a number.
		int parentWeightNumber = 400;
		int weightNumber = 400;

		result  = ExpressionEvaluator.evaluate( source, context );	
		if( result  == null ) {
			result = null;
		}			
		else if( result  instanceof Inherit ) {
			result = stack.getComputedValue( 1 );
		}
		else if( result  instanceof Keyword )
		{
			//Font weight type is Keyword//
			if( "bolder".equals(result.toString()) | "lighter".equals(result.toString()) ) {
				// The parent's computed weight is mapped to a number, with normal as 400 and bold
				// as 700. A bold parent with bolder therefore gives 800.
				parentWeight = stack.getComputedValue( 1 ).toString();
				if ("normal".equals(parentWeight))
					parentWeight = "400";
				else if ("bold".equals(parentWeight))
					parentWeight = "700";
				try
				{
					parentWeightNumber = Integer.parseInt(parentWeight);
				}
				catch (NumberFormatException nfe)
				{
					// Any non-numeric parent value other than normal or bold is treated as 400.
					parentWeightNumber = 400;
				}
				weightNumber = parentWeightNumber;
				if ("bolder".equals(result.toString())) {
					weightNumber = parentWeightNumber + 100;
					// Clamped to 900, so bolder on a 900 parent stays 900.
					if (weightNumber > 900)
						weightNumber = 900;
				}
				else if ("lighter".equals(result.toString())) {
					weightNumber = parentWeightNumber - 100;
					// Clamped to 100, so lighter on 100 stays 100, while lighter on 400 gives 300.
					if (weightNumber < 100)
						weightNumber = 100;		
				}
				// The relative keyword is replaced by a StringValue holding the number, not by a
				// Keyword.
				result= new StringValue( weightNumber + "" );
				}
		}
		else {
			if (set.validationEnabled)
				System.out.println( "programming error: unexpected class \"" + result.getClass().getName() + "\"  [" + result.toString() + "] for \"" + getClass().getName() + "\""
					+ " [attribute name:" + getName() + "]\"");
			result = null;
		}
		return result;
	}
}
