/*
 * Defines the text-decoration property: compute() evaluates a value against a fresh context in
 * which the nine decoration keywords, from none to no-blink, map to StringValue objects. A
 * StringValue result is returned as is, an Inherit result is replaced by the computed value at
 * index 1 of the attribute's stack, and any other type is printed to the console and turned into
 * null. Unlike text-align, the message does not depend on validationEnabled.
 */
package de.lanrovia.xsl;

import de.lanrovia.xsl.parser.ExpressionEvaluator;

/**
 * formatted object attribute text-decoration
 */
public class TextDecorationAttribute extends AbstractProperty {
    /** Constructor. */
    public TextDecorationAttribute(String name, CssValue value, boolean isInherited) {
        super(name, value, isInherited);
    } // constructor.

    /* returns a new, populated PropertyContext */
    public PropertyContext createValue(StyleAttributeSet styleSheet,
        StyleStack attr)
        throws StyleException {
        PropertyContext ret = null;
        // A new context per call keeps the keyword table and the inherited and result settings
        // from one evaluation out of the next.
        ret = new PropertyContext(getName(), styleSheet, attr);
        populate(ret);
        ret.setInherited(null);
        ret.setResult((CssValue) null);
        return ret;
    }

    /* sets the values of the PropertyContext pc */
    @Override
    public void populate(PropertyContext pc) {
        pc.putAttribute("none", new StringValue("none"));
        pc.putAttribute("underline", new StringValue("underline"));
        pc.putAttribute("no-underline", new StringValue("no-underline"));
        pc.putAttribute("overline", new StringValue("overline"));
        pc.putAttribute("no-overline", new StringValue("no-overline"));
        pc.putAttribute("line-through", new StringValue("line-through"));
        pc.putAttribute("no-line-through", new StringValue("no-line-through"));
        pc.putAttribute("blink", new StringValue("blink"));
        pc.putAttribute("no-blink", new StringValue("no-blink "));
    }

    /* Compute the Value */
    @Override
    public CssValue compute(CssValue value, StyleAttributeSet s, StyleStack attr)
        throws StyleException {
        CssValue result = null;
        result = ExpressionEvaluator.evaluate(value, createValue(s, attr));

        if (result == null)
        {
            result = null;
        } else if (result instanceof Inherit) {
            result = attr.getComputedValue(1);
        } // if
        else if (!(result instanceof StringValue)) {
            // The style set's validationEnabled flag is not consulted, so this message prints even
            // while shorthand probing is in progress.
            System.out.println(
                "programming error: unexpected class name: " +
                result.getClass().getName() +
                " for font-size : " + result.toString());

            result = null;
        } // else

        return result;
    } // compute()
} // class TextDecorationAttribute
