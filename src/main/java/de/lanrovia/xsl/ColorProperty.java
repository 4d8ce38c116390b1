/*
 * Checks a color value. The lookup table holds every named color from NamedColorProperty plus the
 * keyword transparent, and the specified value is evaluated against it. Color2 and Keyword results
 * pass, and Inherit takes the computed value at stack depth 1. Any other class gives null, so
 * apply falls back.
 */
package de.lanrovia.xsl;

import de.lanrovia.xsl.parser.ExpressionEvaluator;

public class ColorProperty extends AbstractProperty {
	
	public ColorProperty(String name, CssValue initialValue, boolean inherited){
		super(name, initialValue, inherited);
	}
	
	public PropertyContext createTable(StyleAttributeSet stylesheet, StyleStack attr) {
		PropertyContext context = null;
		
		context = new PropertyContext(getName(), stylesheet, attr);
		
		context.setInherited(null);
		context.setResult((CssValue) null);
		
		populate(context);
		
		return context;
	}
	
	public void populate(PropertyContext pcont) {
		// add keywords
		(new NamedColorProperty("",null,false)).populate(pcont);
		// The named colors come from a throwaway NamedColorProperty, whose name and initial value
		// play no part in populate. After that, transparent is added as a keyword rather than a
		// Color2.
		try {
			pcont.putAttribute("transparent", new Keyword("transparent"));
		} catch (Exception ex) {
			ex.printStackTrace();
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
		} else if(result instanceof Keyword) {
			// is valid
		} else if(result instanceof Color2) {  
			// is valid 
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
