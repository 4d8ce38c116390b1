/*
 * Holds a percentage as a fraction and converts it to a length against the context's inherited
 * value.
 */
package de.lanrovia.xsl;

import de.lanrovia.xsl.parser.ExpressionEvaluator;

public class PercentageValue extends CssValue {
	
	// value - the value of the number
	private double amount = 0;

	public PercentageValue() {
		setAmount(0);
	}
	
	public PercentageValue(double value_) {
		setAmount(value_);
	}
	
	public PercentageValue(String value_) {
		if(value_.endsWith("%")) {
			value_ = value_.substring(0, value_.length()-1);
		}
		double newval = Double.parseDouble(value_);
		// The value is stored as a fraction: "50%" gives 0.5, and toString turns it back into
		// 50.0%. The double constructor takes a fraction as is.
		newval /= 100;
		setAmount(newval);
	}

	public CssValue negate() {
		PercentageValue result = new PercentageValue();
		result.setAmount(-getAmount());
		return result;
	}
	
	public CssValue toAbsolute() throws StyleException {
		CssValue result = new TwipValue();
		CssValue inherited = ExpressionEvaluator.getContext().getInherited();
		// Without an inherited reference, the percentage is returned unchanged instead of as a
		// length.
		if(inherited == null) {
			result = this;
		} else {
			TwipValue tw = null;
			try {
				// For example, 0.5 against amount 400 and exponent 1 gives amount 200 and exponent
				// 1.
				tw = (TwipValue) inherited;
				((TwipValue)result).setAmount(getAmount() * tw.getAmount());
				((TwipValue)result).setExponent(tw.getExponent());
			} catch(ClassCastException cce) {
				String val = inherited.getClass().getName();
				val = val.substring(val.lastIndexOf(".")+1);
				throw new StyleException("Error while converting the Percentage value \""+toString()+
						"\" to an absolute value. The reference value was no \"Numeric\" but a \""+
						val+"\"");
			} catch(Exception e) {
				// Any other failure is rethrown with its text as the message.
				throw new StyleException(e.toString());
			}
		}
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
		result += "" + getAmount() * 100 + "%";
		return result;
	}
	
}
