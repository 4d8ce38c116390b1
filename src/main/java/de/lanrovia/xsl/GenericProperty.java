/*
 * Accepts a value without evaluating it. The text inherit becomes Inherit, which resolves to the
 * computed value at stack depth 1. A Literal is kept but cut at its first comma, and any other
 * class yields null.
 */
package de.lanrovia.xsl;

public class GenericProperty extends AbstractProperty {
	
	public GenericProperty(String name, CssValue initialValue, boolean inherited){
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
	}
	
	public CssValue compute(CssValue propertyvalue, StyleAttributeSet stylesheet, StyleStack attr) throws StyleException {
		createTable(stylesheet, attr);
		
		if(propertyvalue.toString().equals("inherit"))
			propertyvalue = new Inherit();

		CssValue result = propertyvalue;
		
		// inherit and no return value supported --- no return value means: set to original
		if(result == null) {
			result = null;
		} else if(result instanceof Inherit) {
			result = attr.getComputedValue(1);
		} else if(result instanceof Literal) {  
			// is valid - only the part before the first comma is kept
			if(result.toString().indexOf(',') > 0) {
				// Only a comma after the first character cuts the value, so "Arial, sans" becomes
				// "Arial", while a leading comma leaves the text whole.
				String propVal = result.toString().substring(0, result.toString().indexOf(','));
				result = new Literal(propVal);
			}
		} else {
			// forbidden classes in this expression
			if(stylesheet.validationEnabled) System.out.println(
					"programming error: unexpected class \""+result.getClass().getName()+"\" " +
							" ["+result.toString()+"] for \""+this.getClass().getName()
							+"\" [attribute name:"+getName()+"]\"");
			// Values already parsed into Keyword, TwipValue or other types are refused here.
			result = null;
		}
		return result;
	}

}
