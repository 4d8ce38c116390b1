/*
 * Renders a list value as a function call: the name, then the items in parentheses, joined with
 * the list's depth separators.
 */
package de.lanrovia.util.style.val;

public class CSSFunctionValue extends CSSListValue {

	private String functionName = "unknown";

	public CSSFunctionValue (String functionName) {
		this.functionName = functionName;
	}

	public CSSFunctionValue (String functionName, CSSListValue input) {
		this.functionName = functionName;
		// Copies the input's current item references into this list, so later additions to input
		// do not appear here.
		addAll (input);
	}

	public String getFunctionName () {
		return functionName;
	}

	@Override
	public int getValueType () {
		return CSSValue.FUNCTION_VAL;
	}

	@Override
	public String getAsString () {
		return toStringCSS ();
	}

	@Override
	public String getAsString (int toUnit, int numberDigits) {
		return getAsString ();
	}

	@Override
	public String toStringCSS () {
		// Items join at depth 0, so a function f with two items x and y renders as f(x, y), each
		// item in its own CSS text.
		return getFunctionName () + '(' + toStringCSS (0, new String[] { ", ", " ", " & ", "/" }) + ')';
	}

	@Override
	public String toPrettyStringCSS (int toUnit, int numDigits) {
		return getFunctionName () + '(' + toPrettyStringCSS (toUnit, numDigits, 0, new String[] { ", ", " ", " & ", "/" }) + ')';
	}

}
