package de.lanrovia.xsl;

import de.lanrovia.xsl.parser.ExpressionEvaluator;

/**
 * Size property accepting "auto", "scale-to-fit" or a length, with relative units resolved at
 * once.
 */
public class AutoSizeProperty extends AbstractProperty {

	public AutoSizeProperty(String name, CssValue initialValue, boolean inherited){
		super(name, initialValue, inherited);
	}

	public PropertyContext createTable(StyleAttributeSet attr, StyleStack stack) throws StyleException {
		PropertyContext context = null;
		
		context = new PropertyContext(getName(), attr, stack);
		// Filled before the references are set, unlike the other properties; that order has no
		// effect here because populate does not read them.
		populate(context);
		
		context.setInherited(null);
		// Em values resolve against the current element's font-size, which is computed before this
		// property.
		context.setResult(attr.getAttribute("font-size").getComputedValue(0));
		
		return context;
	}
	
	public void populate(PropertyContext pcont) {
		// add keywords
		double auto = 10;
		
		pcont.putAttribute("auto", new Keyword("auto"));
		pcont.putAttribute("scale-to-fit", new Keyword("scale-to-fit"));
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
		} else if(result instanceof Keyword) {
			// is valid - in case of the keyword "auto" we only return the keyword but the
			// computation engine should determine the real value based on the exisiting
			// attributed
		} else if(result instanceof TwipValue) {
			// is valid 
		} else if(result instanceof EmValue) {  
			// is valid - in case of the Em value we immediately convert 
			// to TwipValue
			result = ExpressionEvaluator.evaluate(new Literal(result.toString()+"+0pt"), context);
		} else if(result instanceof PercentageValue) {  
			// is valid - in case of the Percentage value we immediately convert 
			// to TwipValue
			result = ExpressionEvaluator.evaluate(new Literal(result.toString()+"+0pt"), context);
		} else {
			// forbidden classes in this expression
			if(stylesheet.validationEnabled) System.out.println(
					"programming error: unexpected class \""+result.getClass().getName()+"\" " +
							" ["+result.toString()+"] for \""+this.getClass().getName()
							+"\" [attribute name:"+getName()+"]\"");
			result = null;
		}
		return result;
	}
}
