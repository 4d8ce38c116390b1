package de.lanrovia.xsl;

public abstract class AbstractProperty {
	private String name = null;
	private CssValue initialValue = null;
	private CssValue parentValue = null;
	private boolean inherited = false;
	public AbstractProperty(String name, CssValue initialValue, boolean inherited) {
		this.name = name;
		this.initialValue = initialValue;
		this.inherited = inherited;
	}
	
	/**
	 * Template for one property: compute the specified value on top of the stack, fall back when
	 * it is absent or rejected, then store the computed and actual values.
	 */
	public void apply(StyleAttributeSet attributes, StyleStack stack) throws StyleException {
		CssValue value = stack.getSpecifiedValue(0);
		stack.isSpecifiedValueValid(0);
		
		CssValue inheritedValue = stack.getComputedValue(1);
		CssValue result = null;
		
		// execute the computation of the value if any value was given
		if(value != null) {
			result = compute(value, attributes, stack);
			// Marks the specified value invalid so the fallback below applies.
			if(result == null) stack.setValueValid(false);
		}
		
		// if there's no value provided or the one provided is not correct -> inherit / set default
		if(value == null || result == null) {
			// A non-inherited property falls back to parentValue, not to initialValue; that is
			// null until setParentValue is called.
			if(inherited) result = inheritedValue; 
			else result = parentValue;
		}
		// postprocess the value
		stack.setComputedValue(result);
		stack.setActualValue(postProcess(result));
		
	}
	
	public abstract CssValue compute(CssValue value, StyleAttributeSet attributes, StyleStack stack) throws StyleException ;
	
	// "interface" which gets overwritten by the implementation
	public abstract void populate(PropertyContext pcont);
	
	/**
	 * Hook for subclasses to derive the actual value from the computed one; the default keeps it
	 * unchanged.
	 */
	public CssValue postProcess(CssValue value) {
		return value;
	}
	
	public String getName() {
		return name;
	}
	
	public  CssValue getInitialValue(){
		return initialValue;
	}
	
	public void setParentValue(CssValue val) {
		parentValue = val;
	}
}
