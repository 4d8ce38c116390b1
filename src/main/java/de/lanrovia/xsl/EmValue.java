/*
 * Holds a length relative to a reference size, as a plain multiplier.
 */
package de.lanrovia.xsl;

import de.lanrovia.xsl.parser.ExpressionEvaluator;

public class EmValue extends CssValue {
	
	// value - the value of the number
	private double amount = 0;

	public EmValue() {
		setAmount(0);
	}
	
	public EmValue(String value_) {
		// The suffix is optional, so both 1.5em and 1.5 give an amount of 1.5.
		if(value_.endsWith("em")) {
			value_ = value_.substring(0, value_.length()-2);
		}
		double newval = Double.parseDouble(value_);
		setAmount(newval);
	}

	public CssValue negate() {
		EmValue result = new EmValue();
		result.setAmount(-getAmount());
		return result;
	}
	
	/**
	 * Multiplies the amount by the reference held in the evaluator's current context result and
	 * keeps the reference's exponent. For example, 1.5em against a TwipValue of amount 200 and
	 * exponent 1 gives amount 300 and exponent 1.
	 */
	public TwipValue toAbsolute() throws StyleException {
		TwipValue result = new TwipValue();
		CssValue absVal = ExpressionEvaluator.getContext().getResult();
		
		if(absVal == null) {
			throw new StyleException("The reference value for converting the Relative value \""+toString()+
			"\" is not defined.");
		}
		
		TwipValue tw = null;
		try {
			tw = (TwipValue) absVal;
		} catch(ClassCastException cce) {
			// Only the simple class name of the wrong reference goes into the message.
			String val = absVal.getClass().getName();
			val = val.substring(val.lastIndexOf(".")+1);
			throw new StyleException("Error while converting the Relative value \""+toString()+
					"\" to an absolute value. The reference value was no \"Numeric\" but a \""+
					val+"\"");
		}
		
		result.setAmount(getAmount() * tw.getAmount());
		result.setExponent(tw.getExponent());
		return result;
	}
	
	public double getAmount(){
		return amount;
	}
	
	private void setAmount(double val) {
		amount = val;
	}

	public String toString() {
		String result = "";
		result += "" + getAmount() + "em";
		return result;
	}
	
}
