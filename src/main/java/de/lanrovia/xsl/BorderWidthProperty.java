/*
 * Checks a border width value and turns it into an absolute TwipValue. The context maps thin,
 * medium and thick to 1pt, 3pt and 5pt lengths, so a keyword evaluates straight to a length.
 * TwipValue results pass. Em values are rewritten as an expression plus 0pt so the evaluator
 * resolves them against the font-size reference. Inherit takes the computed value at stack depth
 * 1, and anything else yields null.
 */
package de.lanrovia.xsl;

import de.lanrovia.xsl.parser.ExpressionEvaluator;

public class BorderWidthProperty extends AbstractProperty {
	
	public BorderWidthProperty(String name, CssValue initialValue, boolean inherited){
		super(name, initialValue, inherited);
	}
	
	public PropertyContext createTable(StyleAttributeSet stylesheet, StyleStack attr) throws StyleException {
		PropertyContext context = null;
		
		context = new PropertyContext(getName(), stylesheet, attr);
		
		context.setInherited(null);
		// This is the reference for em values: EmValue.toAbsolute reads this result slot, so
		// font-size must already hold a computed value at depth 0.
		context.setResult(stylesheet.getAttribute("font-size").getComputedValue(0));
		
		populate(context);
		
		return context;
	}
	
	public void populate(PropertyContext pcont) {
		// add keywords
		try {
			pcont.putAttribute("thin", new TwipValue("1pt"));
			pcont.putAttribute("medium", new TwipValue("3pt"));
			pcont.putAttribute("thick", new TwipValue("5pt"));
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("programming error");
			System.exit(-1);
		}
	}
	
	public CssValue compute(CssValue propertyvalue, StyleAttributeSet stylesheet, StyleStack attr) throws StyleException {
		PropertyContext context = null;
		
		context = createTable(stylesheet, attr);

		CssValue result = ExpressionEvaluator.evaluate(propertyvalue, context);
		
		// inherit and no return value supported --- no return value means: set to original
		if(result == null) {
			result = null;
		} else if(result instanceof Inherit) {
			result = attr.getComputedValue(1);
		} else if(result instanceof TwipValue) {
			// is valid
		} else if(result instanceof EmValue) {  
			// is valid - the Em value is converted to an absolute value right away
			result = ExpressionEvaluator.evaluate(new Literal(result.toString()+"+0pt"), context);
		} else {
			// forbidden classes in this expression
			if(stylesheet.validationEnabled) System.out.println(
					"programming error: unexpected class \""+result.getClass().getName()+"\" " +
							" ["+result.toString()+"] for \""+this.getClass().getName()+"\"");
			// Percentages also end up here, since no inherited reference is set for them.
			result = null;
		}
		return result;
	}
}
