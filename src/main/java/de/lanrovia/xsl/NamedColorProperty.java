/*
 * Checks a color given by name. The lookup table maps seventeen names to Color2 values, with gray
 * and grey sharing one value, and ColorProperty reuses the same table by calling populate on a
 * throwaway instance. compute evaluates the specified value against the table. Only Color2 passes,
 * and Inherit takes the computed value at stack depth 1. Anything else, including Keyword, gives
 * null, so AbstractProperty.apply falls back to the inherited or parent value.
 */
package de.lanrovia.xsl;

import de.lanrovia.xsl.parser.ExpressionEvaluator;

public class NamedColorProperty extends AbstractProperty {
	
	public NamedColorProperty(String name, CssValue initialValue, boolean inherited){
		super(name, initialValue, inherited);
	}

	public PropertyContext createTable(StyleAttributeSet stylesheet, StyleStack attr) {
		PropertyContext context = null;
		
		context = new PropertyContext(getName(), stylesheet, attr);
		
		context.setInherited(null);
		// Names resolve to absolute colors, so no inherited or reference value is needed.
		context.setResult((CssValue) null);
		
		populate(context);
		
		return context;
	}
	
	public void populate(PropertyContext pcont) {
		// add keywords
		try {
			pcont.putAttribute("black", new Color2("#000000"));
			pcont.putAttribute("white", new Color2("#ffffff"));
			pcont.putAttribute("red", new Color2("#ff0000"));
			pcont.putAttribute("yellow", new Color2("#ffff00"));
			pcont.putAttribute("lime", new Color2("#00ff00"));
			pcont.putAttribute("aqua", new Color2("#00ffff"));
			pcont.putAttribute("blue", new Color2("#0000ff"));
			pcont.putAttribute("fuchsia", new Color2("#ff00ff"));
			pcont.putAttribute("gray", new Color2("#808080"));
			// Both spellings are registered, so either one is accepted.
			pcont.putAttribute("grey", new Color2("#808080"));
			pcont.putAttribute("silver", new Color2("#c0c0c0"));
			pcont.putAttribute("maroon", new Color2("#800000"));
			pcont.putAttribute("olive", new Color2("#808000"));
			pcont.putAttribute("green", new Color2("#008000"));
			pcont.putAttribute("teal", new Color2("#008080"));
			pcont.putAttribute("navy", new Color2("#000080"));
			pcont.putAttribute("purple", new Color2("#800080"));
		} catch (Exception ex) {
			ex.printStackTrace();
			System.out.println("programming error");
			// A failure while building the table stops the JVM with status -1.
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
		} else if(result instanceof Color2) {  
			// is valid 
		} else {
			// forbidden classes in this expression
			if(stylesheet.validationEnabled) System.out.println(
					"programming error: unexpected class \""+result.getClass().getName()+"\" " +
							" ["+result.toString()+"] for \""+this.getClass().getName()+"\"");
			// A Keyword result is refused here, unlike in ColorProperty.
			result = null;
		}
		return result;
	}
}
