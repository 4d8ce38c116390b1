/*
 * Checks a border style value. compute builds a fresh PropertyContext on every call, registers the
 * ten border style names as Keyword entries, and evaluates the specified value against that table.
 * A Keyword result is kept as is. Inherit is swapped for the computed value at stack depth 1, the
 * same level AbstractProperty.apply reads for inheritance. Every other result becomes null, which
 * apply treats as invalid and replaces with the inherited or parent value.
 */
package de.lanrovia.xsl;

import de.lanrovia.xsl.parser.ExpressionEvaluator;

public class BorderStyleProperty extends AbstractProperty {
	
	public BorderStyleProperty(String name, CssValue initialValue, boolean inherited){
		super(name, initialValue, inherited);
	}
	
	public PropertyContext createTable(StyleAttributeSet stylesheet, StyleStack attr) {
		PropertyContext context = null;
		
		context = new PropertyContext(getName(), stylesheet, attr);
		
		// Keywords need no reference value, so neither the inherited slot nor the result slot is
		// set.
		context.setInherited(null);
		context.setResult((CssValue) null);
		
		populate(context);
		
		return context;
	}
	
	public void populate(PropertyContext pcont) {
		// add keywords
		try {
			pcont.putAttribute("none", new Keyword("none"));
			pcont.putAttribute("hidden", new Keyword("hidden"));
			pcont.putAttribute("dotted", new Keyword("dotted"));
			pcont.putAttribute("dashed", new Keyword("dashed"));
			pcont.putAttribute("solid", new Keyword("solid"));
			pcont.putAttribute("double", new Keyword("double"));
			pcont.putAttribute("groove", new Keyword("groove"));
			pcont.putAttribute("ridge", new Keyword("ridge"));
			pcont.putAttribute("inset", new Keyword("inset"));
			pcont.putAttribute("outset", new Keyword("outset"));
		} catch (Exception e) {
			// A failure while registering a keyword stops the whole JVM with exit status -1.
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
		} else if(result instanceof Keyword) {
			// is valid
		} else {
			// forbidden classes in this expression
			if(stylesheet.validationEnabled) System.out.println(
					"programming error: unexpected class \""+result.getClass().getName()+"\" " +
							" ["+result.toString()+"] for \""+this.getClass().getName()+"\"");
			result = null;
		}
		return result;
	}
}
