/*
 * Carries the state for computing one property: the style set, the element stack, a table of named
 * values, and a result and an inherited value that both start null. VerticalAlignMaker fills it
 * and passes it to ExpressionEvaluator.
 */
package de.lanrovia.xsl;

import java.util.Hashtable;

public class PropertyContext
{
	private StyleAttributeSet context = null;
	private StyleStack element = null;

	/**
	 * Maps names to values; getAttribute casts entries back to CssValue and gives null for a name
	 * never put.
	 */
	private Hashtable attributes = null;
	private CssValue inherited;
	private CssValue result;


	public PropertyContext(String propertyname, StyleAttributeSet context, StyleStack element)
	{
		this.context    = context;
		this.element    = element;
		this.attributes = new Hashtable();
		this.inherited  = null;
		this.result     = null;
	}


	public CssValue getResult()
	{
		CssValue answer = null;

		answer = this.result;

		return answer;
	}


	public void setResult(CssValue result)
	{


		this.result = result;
	}


	public CssValue getInherited()
	{
		CssValue answer = null;

		answer = this.inherited;

		return answer;
	}


	public void setInherited(CssValue inherited)
	{
		this.inherited = inherited;
	}


	public void putAttribute(String key, CssValue value)
	{


		// Hashtable rejects a null key or value with NullPointerException, and putting an existing
		// key replaces its value.
		this.attributes.put(key, value);
	}


	public CssValue getAttribute(String key)
	{
		CssValue answer = null;

		answer = (CssValue)this.attributes.get(key);

		return answer;
	}


	public StyleAttributeSet getContext()
	{
		return this.context;
	}


	public StyleStack getElement()
	{
		return this.element;
	}
}
