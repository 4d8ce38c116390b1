/*
 * Defines the text-transform property: compute() evaluates a value against a fresh context whose
 * four keywords, capitalize, uppercase, lowercase and none, map to Keyword objects. Keyword
 * results are returned unchanged, an Inherit result is replaced by the computed value at index 1
 * of the attribute's stack, and every other result, StringValue included, becomes null. The
 * rejection message names the property and is printed only while validationEnabled is on.
 */
package de.lanrovia.xsl;

import de.lanrovia.xsl.parser.ExpressionEvaluator;

/**
 * Formatted Object attribute text-transform
 */
public class TextTransformAttribute extends AbstractProperty {
    public TextTransformAttribute(String name, CssValue value, boolean isInherited) {
        super(name, value, isInherited);
    }

    /* creates a new, populated PropertyContext */
    public PropertyContext createValue(StyleAttributeSet styleSheet,
        StyleStack attr) {
        PropertyContext ret = null;

        // Each call builds a new context and clears inherited and result before populate() adds
        // the keywords.
        ret = new PropertyContext(getName(), styleSheet, attr);

        // default values
        ret.setInherited(null);
        ret.setResult((CssValue) null);
        populate(ret);

        return ret;

    }

    /* populate Values to a PropertyContext */
    @Override
    public void populate(PropertyContext pc) {
        // An exception while adding a keyword prints its trace and ends the JVM with status -1.
        try {
            pc.putAttribute("capitalize", new Keyword("capitalize"));
            pc.putAttribute("uppercase", new Keyword("uppercase"));
            pc.putAttribute("lowercase", new Keyword("lowercase"));
            pc.putAttribute("none", new Keyword("none"));
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("programming error");
            System.exit(-1);
        }

    }

    @Override
    public CssValue compute(CssValue value, StyleAttributeSet s, StyleStack attr)
        throws StyleException {

        CssValue result = null;
        result = ExpressionEvaluator.evaluate(value, createValue(s, attr));

        // perform the check eg: keyword or something else?
        if (result == null)
        {
            result = null;
        } else if (result instanceof Inherit) {
            result = attr.getComputedValue(1);
        } else if (result instanceof Keyword) {
            // keyword
        } // if
        else {
            // StyleAttributeSet clears this flag while probing shorthand tokens, so the rejections
            // it expects print nothing.
            if (s.validationEnabled) {
                System.out.println(
                    "programming error: unexpected class \"" +
                    result.getClass().getName() +
                    "\"  [" + result.toString() + "] for \"" +
                    this.getClass().getName() + "\"" +
                    " [attribute name:" + this.getName() + "]\"");
            }

            result = null; // ignore.
        } // else

        return result;
    } // compute()
} // class TextTransformAttribute
