/*
 * Static entry points that an XSLT stylesheet calls through Xalan to track CSS-like properties
 * while it walks elements. start creates the StyleAttributeSet that every other style call uses,
 * so it has to run first. The per-element calls map one to one onto the set's push, deferValue,
 * applyPending, finish and pop. All state is static and shared by every transformation in the JVM.
 * The remaining helpers produce text: newlines, spaces, evaluated expressions and unwrapped URLs.
 */
package de.lanrovia.xsl;

import java.util.Hashtable;

import org.apache.xalan.extensions.XSLProcessorContext;
import org.apache.xalan.templates.ElemExtensionCall;
import de.lanrovia.xsl.parser.ExpressionEvaluator;

public class ILxslt {
	
	// de.lanrovia.xsl.ILxslt.started
	private static boolean started = false;
	
	// de.lanrovia.xsl.ILxslt.styleAttributeSet
	private static StyleAttributeSet styleAttributeSet = null;
	
	// de.lanrovia.xsl.ILxslt.elementDepth
	private static int elementDepth = 0;
	
	// java de.lanrovia.xsl.ILxslt debug 
	public static void debug(XSLProcessorContext context, ElemExtensionCall elem) throws Exception{
		String value = elem.getAttribute("value", context.getContextNode(), context.getTransformer());
		System.out.println("debug:"+value);
	}
	
	// java de.lanrovia.xsl.ILxslt start
	public static void start(XSLProcessorContext context, ElemExtensionCall elem) {
		// A second start discards the previous attribute set and depth.
		if(started) System.out.println("ILxslt already started -> resetting and running");
		started = true;
		elementDepth = 0;
		try {
			// If construction fails, the trace is printed and the field keeps its previous value.
			styleAttributeSet = new StyleAttributeSet();
		} catch (StyleException e) {
			e.printStackTrace();
		}
	}
	
	// java de.lanrovia.xsl.ILxslt end
	public static void end(XSLProcessorContext context, ElemExtensionCall elem) {
		if(!started) System.out.println("ILxslt not started");
		// end only clears the flag; the attribute set stays in place.
		started = false;
	}
	
	// java de.lanrovia.xsl.ILxslt NL
	public static String NL(XSLProcessorContext context, ElemExtensionCall elem) throws Exception {
		String countS = elem.getAttribute("count", context.getContextNode(), context.getTransformer());
		// A missing count gives one newline, and text that is not an integer throws
		// NumberFormatException.
		int count = (countS == null) ? 1 : Integer.parseInt(countS);
		String value = "";
		for(int i=0; i<count; i++) {
			value += "\n";
		}
		return value;
	}
	
	// java de.lanrovia.xsl.ILxslt space
	public static String space(XSLProcessorContext context, ElemExtensionCall elem) throws Exception {
		String countS = elem.getAttribute("count", context.getContextNode(), context.getTransformer());
		int count = (countS == null) ? 0 : Integer.parseInt(countS);
		// The output is only the spaces, e.g. count="3" gives "   ", and a
		// missing count gives "".
		String value = "";
		for(int i=0; i<count; i++) {
			value += " ";
		}
		return value;
	}
	
	public static String blockCounter() throws Exception {
		return "5";
	}
	
	// java de.lanrovia.xsl.ILxslt enterElement
	public static void enterElement(XSLProcessorContext context, ElemExtensionCall elem) throws Exception {
		String name = elem.getAttribute("name", context.getContextNode(), context.getTransformer());
		// The element name goes to the set's push, and leaveElement calls the matching pop.
		styleAttributeSet.push(name);
	}
	
	// java de.lanrovia.xsl.ILxslt leaveElement
	public static void leaveElement(XSLProcessorContext context, ElemExtensionCall elem) throws Exception {
		styleAttributeSet.pop();
	}
	
	// java de.lanrovia.xsl.ILxslt bufferAttributeNameValuePair
	public static void bufferAttributeNameValuePair(XSLProcessorContext context, ElemExtensionCall elem) throws Exception {
		String name = elem.getAttribute("name", context.getContextNode(), context.getTransformer());
		String value = elem.getAttribute("value", context.getContextNode(), context.getTransformer());
		// The pair is only stored here; it takes effect when setBufferedAttributeNameValuePairs
		// calls applyPending.
		styleAttributeSet.deferValue(name, value);
	}
	
	// java de.lanrovia.xsl.ILxslt setBufferedAttributeNameValuePairs
	public static void setBufferedAttributeNameValuePairs(XSLProcessorContext context, ElemExtensionCall elem) throws Exception {
		styleAttributeSet.applyPending();
	}
	
	// java de.lanrovia.xsl.ILxslt computeAttributeValues
	public static void computeAttributeValues(XSLProcessorContext context, ElemExtensionCall elem) throws Exception {
		styleAttributeSet.finish();
	}
	
	// java de.lanrovia.xsl.ILxslt calculate 
	public static String calculate(String expr) throws Exception{
		// The expression is evaluated with no PropertyContext, so no keyword table or reference
		// values are available.
		return ExpressionEvaluator.evaluate(new Literal(expr), null).toString();
	}
	
	// java de.lanrovia.xsl.ILxslt resolveURL 
	public static String resolveURL(String expr) throws Exception{
		String result = null;
		if(expr.startsWith("url(")) {
			// Drops the leading url( and the last character, so url(a.png) gives a.png; other text
			// is returned unchanged.
			result = expr.substring(4, expr.length()-1);
		} else {
			result = expr;
		}
		return result;
	}
	
	// java de.lanrovia.xsl.ILxslt getSingleAttributeValue 
	public static String getSingleAttributeValue(String attribute) throws Exception {
		return styleAttributeSet.getValue(attribute);
	}
	
	// java de.lanrovia.xsl.ILxslt getAttributeValueInformation
	public static String getAttributeValueInformation() {
		String result = "";
		Hashtable depthInfo = null;
		try {
			// A StyleException is printed and an empty string is returned.
			result = styleAttributeSet.toCssString(depthInfo);
		} catch (StyleException e) {
			e.printStackTrace();
		}
		return result;
	}
}
