/*
 * Computes vertical-align. compute builds a PropertyContext whose result is the computed font-size
 * and whose table maps keywords to ems or keywords. It evaluates the input against that context,
 * then keeps only the allowed result types. inherit is read from the element stack, ems are turned
 * into lengths, and any other result becomes null.
 */
package de.lanrovia.xsl;

import de.lanrovia.xsl.parser.ExpressionEvaluator;

public class VerticalAlignMaker extends AbstractProperty
{
	public VerticalAlignMaker(String name, CssValue defaultvalue, boolean inherit)
	{
		super(name, defaultvalue, inherit);
	}

	public PropertyContext createArea(StyleAttributeSet context, StyleStack element)
	throws StyleException
	{
		PropertyContext psa = null;

		psa = new PropertyContext(getName(), context, element);
		psa.setResult(context.getAttribute("font-size").getComputedValue(0));
		psa.setInherited(null);

		this.populate(psa);

		return psa;
	}


	@Override
	public void populate(PropertyContext ve)
	{
		try
		{
			// eventuelle Eltern-Elemente der Aktuellen liefern
			String parent = ve.getElement().getElementName(0);

			// falls kein Elterelement vorhanden ist, String auf leer setzen
			if (parent == null)
			{
				parent = "";
			}

			ve.putAttribute(new String("baseline")   , new Keyword("baseline"));

			// Inside a table cell, middle, top and bottom stay keywords; elsewhere middle is 0.5em
			// and top and bottom get no entry.
			if (parent.equals("fo:table-cell"))
			{
				ve.putAttribute(new String("middle")     , new Keyword("middle"));
			}
			else
			{
				ve.putAttribute(new String("middle")     , new EmValue("0.5em"));
			}
			ve.putAttribute( new String("sub")        , new EmValue("-0.25em"));
			ve.putAttribute( new String("super")      , new EmValue("0.4em"));
			ve.putAttribute( new String("text-top")   , new EmValue("1em"));
			ve.putAttribute( new String("text-bottom"), new EmValue("-1em"));
			if (parent.equals("fo:table-cell"))
			{
				ve.putAttribute(new String("top")        , new Keyword("top"));
			}
			if (parent.equals("fo:table-cell"))
			{
				ve.putAttribute(new String("bottom")     , new Keyword("bottom"));
			}
		}
		catch (Exception ex)
		{
			// Any exception while filling the table ends the whole process with exit code -1.
			ex.printStackTrace();

			System.out.println("programming error");
			System.exit(-1);
		}
	}


	@Override
	public CssValue compute(CssValue inval, StyleAttributeSet context, StyleStack element)
	throws StyleException
	{
		CssValue s = null;
		PropertyContext psa = null;

	  psa = this.createArea(context, element);

		s = ExpressionEvaluator.evaluate(inval, psa);

		if(s != null)
		{
			if(s instanceof Inherit)
			{
				// inherit is replaced by the computed value at index 1 of the element stack.
				s = element.getComputedValue(1);

			}
			else if(s instanceof TwipValue)
			{
				// Only plain lengths are kept; a value with exponent 2, for example, gives null.
				if(((TwipValue)s).getExponent() != 1)
				{
					s = null;
				}
			}
			else if(s instanceof EmValue)
			{
				// An em result becomes a length by evaluating its text plus "+0pt", e.g.
				// "0.4em+0pt" for super.
				s = ExpressionEvaluator.evaluate(new Literal(s.toString()+"+0pt"), psa);
			}
			else if(s instanceof Keyword)
			{
			}
			else if (context.validationEnabled)	{
				System.out.println("programming error: unexpected class \"" + s.getClass().getName() + "\"  [" + s.toString() + "] for \"" + this.getClass().getName() + "\"");
				s = null;
			}
			else
				s=null;

		}

		return s;
	}
}
