/*
 * Numeric value with an exponent that counts how often the twip unit is multiplied in.
 */
package de.lanrovia.xsl;

import de.lanrovia.util.UnitConverter;

public class TwipValue extends CssValue {
	
	// value - the value of the number
	private double amount = 0;
	
	// value - the pow of the twip value
	private int exponent = 0;


	public TwipValue() {
		setAmount(0);
		setExponent(0);
	}
	
	public TwipValue(double amount, int exponent) {
		setAmount(amount);
		setExponent(exponent);
	}
	
	public TwipValue(String value_) {
		UnitConverter uc = new UnitConverter();
		// Text is converted by UnitConverter with the given argument, and the result always has
		// exponent 1.
		double newval = uc.convert(value_, 5);
		setAmount(newval);
		setExponent(1);
	}
	
	public CssValue negate() {
		TwipValue result = new TwipValue();
		result.setAmount(-getAmount());
		result.setExponent(getExponent());
		return result;
	}
	
	public int getExponent(){
		return exponent;
	}
	
	public double getAmount(){
		return amount;
	}

	public void setExponent(int exp) {
		this.exponent = exp;
	}
	
	public void setAmount(double amount) {
		this.amount = amount;
	}

	public void parseAmount(String value_) {
		// Only the amount changes; the exponent stays as it was.
		this.amount = Double.parseDouble(value_);
	}

	public String toString() {
		String result = "";
		// Exponent 1 prints, for example, 2.0tw, exponent 2 prints 2.0tw^2, and 0 or below prints
		// the bare number.
		if(getExponent() == 1) {
			result = ""+getAmount()+"tw";
		} else if(getExponent() > 1) {
			result = ""+getAmount()+"tw^"+getExponent();
		} else {
			result = ""+getAmount();
		}
		return result;
	}
	
}
