/*
 * Defines the text-align property: compute() evaluates a value against a fresh context holding the
 * eight accepted keywords, from start to right, and classifies the result. Keyword and StringValue
 * results are returned unchanged, an Inherit result is replaced by the computed value at index 1
 * of the attribute's stack, and anything else becomes null. A console message appears only while
 * the style set's validationEnabled flag is on. StyleAttributeSet uses it for the text-align
 * stack, starting at start.
 */
package de.lanrovia.xsl;

import de.lanrovia.xsl.parser.ExpressionEvaluator;

/**
 * formatted object attribute text-align
 */
public class TextAlignAttribute extends AbstractProperty {
    public TextAlignAttribute(String name, CssValue value, boolean isInherited) {
        super(name, value, isInherited);
    }

    public PropertyContext createValue(StyleAttributeSet styleSheet,
        StyleStack attr) {
        PropertyContext ret = null;

        // A new context is built on every call, with inherited and result cleared before the
        // keywords are added, so nothing carries over between compute() calls.
        ret = new PropertyContext(getName(), styleSheet, attr);

        // default values
        ret.setInherited(null);
        ret.setResult((CssValue) null);
        populate(ret);

        return ret;

    }

    @Override
    public void populate(PropertyContext pc) {
        // Any exception while adding the keywords prints its trace and ends the JVM with status
        // -1.
        try {
            pc.putAttribute("start", new Keyword("start"));
            pc.putAttribute("center", new Keyword("center"));
            pc.putAttribute("end", new Keyword("end"));
            pc.putAttribute("justify", new Keyword("justify"));
            pc.putAttribute("inside", new Keyword("inside"));
            pc.putAttribute("outside", new Keyword("outside"));
            pc.putAttribute("left", new Keyword("left"));
            pc.putAttribute("right", new Keyword("right"));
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
            // Index 1 of the stack is used here, not the index 0 that StyleAttributeSet reads for
            // the current value.
            result = attr.getComputedValue(1);
        } else if ((result instanceof Keyword) ||
        (result instanceof StringValue)) {
            // keyword
        } // if
        else {
            // StyleAttributeSet clears this flag while it probes shorthand tokens, so rejections
            // during probing print nothing.
            if (s.validationEnabled) {
                System.out.println(
                    "programming error: unexpected class \"" +
                    result.getClass().getName() +
                    "\"  [" + result.toString() + "] for \"" +
                    this.getClass().getName() + "\"");
            }

            result = null; // ignore.
        } // else

        return result;
    } // compute()

} // class TextAlignAttribute
