/*
 * Keeps one StyleStack per supported style property and moves them all together. push() and pop()
 * add and remove a level on every stack as elements are entered and left, setProperty() and
 * setValue() write values into the current level, and finish() applies every stack and then zeroes
 * the width of borders whose style is none. Shorthands such as margin or font are split into the
 * component properties they set. Values can also be parked with deferValue() and replayed by
 * applyPending() in the fixed order the constructor registers, so a longhand wins over a
 * shorthand. The public validationEnabled flag is read by the property classes, which stay silent
 * about rejected values while it is false.
 */
package de.lanrovia.xsl;

import de.lanrovia.util.Pair;
import de.lanrovia.xsl.parser.ExpressionEvaluator;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Set of style attribute stacks, including the handling of CSS shorthands.
 */
public class StyleAttributeSet {
    /** Depth of the attributes stack. */
    private int stackDepth = 0;

    /** All the attributes to be handled. */
    private Vector stack = null;

    /** The attributes to be handled, by property name. */
    private Hashtable attributesByName = null;

    /** The table of propertyNames which currently are declared. */
    private Hashtable declaredNames = null;

    /**
     * While this is true, the incoming valid CSS styles are distributed
     * further.
     */
    public boolean validationEnabled = true;

    /** map to store the order of the property declarations */
    private Hashtable attributeIndices = null;

    /**
     * Created lazily by deferValue() and set back to null by applyPending(). It is keyed by the
     * 1-based registration index from attributeIndices, so iterating in key order replays values
     * in registration order rather than arrival order, and a second deferral of the same property
     * replaces the first.
     */
    private TreeMap pendingValues = null; // keys are of type Integer

    // values of type (propertyName, propertyValue)

    /** Constructor. */
    public StyleAttributeSet()
        throws StyleException {
        // The four containers must exist before the addAttribute(), declare() and registerName()
        // calls below, since those calls fill them.
        stack = new Vector();
        attributesByName = new Hashtable();
        declaredNames = new Hashtable();
        attributeIndices = new Hashtable();

        // <font-size
        FontSize fontSize = new FontSize("font-size",
                new Literal("medium"), true);
        // Each addAttribute() call pushes the new stack's first level and evaluates its initial
        // value at once; the third constructor argument is the inherited flag.
        addAttribute(new StyleStack(this, fontSize));

        // <color
        NamedColorProperty p = new NamedColorProperty("color",
                new Literal("black"),
                true);
        // color is added before the four border colours further down, whose initial values refer
        // to it by name through a PropertyReference.
        addAttribute(new StyleStack(this, p));

        // <line-height
        LineHeight lh = new LineHeight("line-height",
                new Literal("medium"),
                true);
        addAttribute(new StyleStack(this, lh));

        // <font-family
        GenericProperty fontFamily = new GenericProperty("font-family",
                new Literal("\"Times New Roman\""),
                true);
        addAttribute(new StyleStack(this, fontFamily));

        // <font-style
        FontStyle fontStyle = new FontStyle("font-style",
                new Literal("normal"),
                true);
        addAttribute(new StyleStack(this, fontStyle));

        // <font-variant
        FontVariant fontVariant = new FontVariant("font-variant",
                new Literal("normal"),
                true);
        addAttribute(new StyleStack(this, fontVariant));

        // <font-weight
        FontWeight fontWeight = new FontWeight("font-weight",
                new Literal("normal"),
                true);
        addAttribute(new StyleStack(this, fontWeight));

        // <text-align
        TextAlignAttribute textalignAttribute = new TextAlignAttribute("text-align",
                new Literal("start"),
                true);
        addAttribute(new StyleStack(this, textalignAttribute));

        // <text-indent
        TextIndent textIndent = new TextIndent("text-indent",
                new Literal("0pt"),
                false);
        // TextIndent also backs the padding and margin sides below, each starting at 0pt and not
        // inherited.
        addAttribute(new StyleStack(this, textIndent));

        // text-decoration:
        TextDecorationAttribute tda = new TextDecorationAttribute("text-decoration",
                new Literal("none"),
                false);
        addAttribute(new StyleStack(this, tda));

        // <text-transform
        TextTransformAttribute textTransform = new TextTransformAttribute("text-transform",
                new Literal("none"),
                true);
        addAttribute(new StyleStack(this, textTransform));

        // <vertical-align
        VerticalAlignMaker vam = new VerticalAlignMaker("vertical-align",
                new Literal("baseline"),
                false);
        addAttribute(new StyleStack(this, vam));

        // <background-color
        ColorProperty bgcol = new ColorProperty("background-color",
                new Literal("transparent"),
                false);
        addAttribute(new StyleStack(this, bgcol));

        // <border-color
        NamedColorProperty borderTopColor = new NamedColorProperty("border-top-color",
                new PropertyReference(this, "color"),
                false);

        // is the <color value if nothing is defined
        addAttribute(new StyleStack(this, borderTopColor));

        NamedColorProperty borderBottomColor = new NamedColorProperty("border-bottom-color",
                new PropertyReference(this, "color"),
                false);

        // is the <color value if nothing is defined
        addAttribute(new StyleStack(this, borderBottomColor));

        NamedColorProperty borderLeftColor = new NamedColorProperty("border-left-color",
                new PropertyReference(this, "color"),
                false);

        // is the <color value if nothing is defined
        addAttribute(new StyleStack(this, borderLeftColor));

        NamedColorProperty borderRightColor = new NamedColorProperty("border-right-color",
                new PropertyReference(this, "color"),
                false);

        // is the <color value if nothing is defined
        addAttribute(new StyleStack(this, borderRightColor));

        // <border-width
        BorderWidthProperty borderTopWidth =
            new BorderWidthProperty("border-top-width",
                    new Literal("medium"),
                    false);
        // All four border widths start at medium; finish() later forces a side's width to 0pt
        // while that side's style is still none.
        addAttribute(new StyleStack(this, borderTopWidth));

        BorderWidthProperty borderBottomWidth =
            new BorderWidthProperty("border-bottom-width",
                    new Literal("medium"),
                    false);
        addAttribute(new StyleStack(this, borderBottomWidth));

        BorderWidthProperty borderLeftWidth =
            new BorderWidthProperty("border-left-width",
                    new Literal("medium"),
                    false);
        addAttribute(new StyleStack(this, borderLeftWidth));

        BorderWidthProperty borderRightWidth =
            new BorderWidthProperty("border-right-width",
                    new Literal("medium"),
                    false);
        addAttribute(new StyleStack(this, borderRightWidth));

        // <border-style - with inital value "none"
        BorderStyleProperty borderTopStyle =
            new BorderStyleProperty("border-top-style",
                    new Literal("none"),
                    false);
        // Styles start at none, so unless a style other than none is set, finish() overrides the
        // medium width of that side with 0pt.
        addAttribute(new StyleStack(this, borderTopStyle));

        BorderStyleProperty borderBottomStyle =
            new BorderStyleProperty("border-bottom-style",
                    new Literal("none"),
                    false);
        addAttribute(new StyleStack(this, borderBottomStyle));

        BorderStyleProperty borderLeftStyle =
            new BorderStyleProperty("border-left-style",
                    new Literal("none"),
                    false);
        addAttribute(new StyleStack(this, borderLeftStyle));

        BorderStyleProperty borderRightStyle =
            new BorderStyleProperty("border-right-style",
                    new Literal("none"),
                    false);
        addAttribute(new StyleStack(this, borderRightStyle));

        // <padding
        TextIndent paddingTop = new TextIndent("padding-top",
                new Literal("0pt"),
                false);
        addAttribute(new StyleStack(this, paddingTop));
        TextIndent paddingBottom = new TextIndent("padding-bottom",
                new Literal("0pt"),
                false);
        addAttribute(new StyleStack(this, paddingBottom));
        TextIndent paddingLeft = new TextIndent("padding-left",
                new Literal("0pt"),
                false);
        addAttribute(new StyleStack(this, paddingLeft));
        TextIndent paddingRight = new TextIndent("padding-right",
                new Literal("0pt"),
                false);
        addAttribute(new StyleStack(this, paddingRight));

        // <margin
        TextIndent marginTop = new TextIndent("margin-top",
                new Literal("0pt"),
                false);
        addAttribute(new StyleStack(this, marginTop));
        TextIndent marginBottom = new TextIndent("margin-bottom",
                new Literal("0pt"),
                false);
        addAttribute(new StyleStack(this, marginBottom));
        TextIndent marginLeft = new TextIndent("margin-left",
                new Literal("0pt"),
                false);
        addAttribute(new StyleStack(this, marginLeft));
        TextIndent marginRight = new TextIndent("margin-right",
                new Literal("0pt"),
                false);
        addAttribute(new StyleStack(this, marginRight));

        // <start-indent 
        VerticalAlign startIndentValue = new VerticalAlign("start-indent",
                new Literal("0pt"),
                true);
        // start-indent and end-indent use the VerticalAlign class and, unlike the margins, are
        // inherited.
        addAttribute(new StyleStack(this, startIndentValue));

        // <end-indent 
        VerticalAlign endIndentValue = new VerticalAlign("end-indent",
                new Literal("0pt"),
                true);
        addAttribute(new StyleStack(this, endIndentValue));


        // <content-width, <content-height

        AutoSizeProperty ap = new AutoSizeProperty("content-width",
                new Literal("auto"),
                false);
        // The variable is reused for content-height below; each StyleStack keeps its own property
        // object.
        addAttribute(new StyleStack(this, ap));

        ap = new AutoSizeProperty("content-height",
                new Literal("auto"),
                false);
        addAttribute(new StyleStack(this, ap));


        // -------------------------------------
        // *** shorthands
        declare("font");
        // Shorthand names get no StyleStack; they only go into declaredNames, which makes
        // setProperty() split their values and makes registerName() accept them.
        declare("background");
        declare("border");
        declare("border-style");
        declare("border-color");
        declare("border-width");
        declare("border-top");
        declare("border-bottom");
        declare("border-right");
        declare("border-left");
        declare("margin");
        declare("padding");

        // -------------------------------
        // *** order in which the properties are applied
        registerName("font-size");
        // registerName() hands out indices 1, 2, 3 and so on in call order, so font-size is 1,
        // color 2, font 3, margin 14 and margin-top 42. applyPending() replays deferred values in
        // this order, so shorthands come before their longhands: a deferred margin-top of 5pt wins
        // over a deferred margin of 1pt whatever order they arrived in. Each name must already
        // have been added or declared above, or registerName() ends the program.
        registerName("color");
        registerName("font");
        registerName("background");
        registerName("border");
        registerName("border-style");
        registerName("border-color");
        registerName("border-width");
        registerName("border-top");
        registerName("border-bottom");
        registerName("border-right");
        registerName("border-left");
        registerName("padding");
        registerName("margin");
        registerName("line-height");
        registerName("font-family");
        registerName("font-style");
        registerName("font-variant");
        registerName("font-weight");
        registerName("text-align");
        registerName("text-indent");
        registerName("text-decoration");
        registerName("text-transform");
        registerName("vertical-align");
        registerName("background-color");
        registerName("border-top-width");
        registerName("border-bottom-width");
        registerName("border-left-width");
        registerName("border-right-width");
        registerName("border-top-color");
        registerName("border-bottom-color");
        registerName("border-left-color");
        registerName("border-right-color");
        registerName("border-top-style");
        registerName("border-bottom-style");
        registerName("border-left-style");
        registerName("border-right-style");
        registerName("padding-top");
        registerName("padding-bottom");
        registerName("padding-left");
        registerName("padding-right");
        registerName("margin-top");
        registerName("margin-bottom");
        registerName("margin-left");
        registerName("margin-right");
        registerName("start-indent");
        registerName("end-indent");
        registerName("content-width");
        registerName("content-height");
    } // constructor

    /**
     * Declares a shorthand style-attribute.
     */
    private void declare(String directive) {
        // Only the keys are read, through containsKey(); the table acts as a set of shorthand
        // names.
        declaredNames.put(directive, "");
    }

    /**
     * Informs that this attribute is well-implemented.
     */
    private void registerName(String name) {

        // The index is the current table size plus one, so the first registered name gets 1;
        // registering a name a second time overwrites its earlier index with a new, larger one.
        if(attributesByName.containsKey(name) ||
        declaredNames.containsKey(name)) {

            // update the indices
            attributeIndices.put(name,
                    new Integer(attributeIndices.size() + 1));
        } else {
            System.out.println("Programming Error: The attribute name \"" +
                name + "\" is not declared! " +
                "The system terminates now.");
            // An unknown name ends the whole JVM with status -1 instead of throwing a
            // StyleException.
            System.exit(-1);
        }
    }

    /**
     * Push this attributeStack to avoid overwriting the computedValue /
     * actualValue of the parent.
     */
    public void push(String elementName) {
        // Every push() must be matched by one pop(); stackDepth counts the pushes not yet popped
        // so that pop() can refuse to go below zero. Each stack gets a new level tagged with the
        // element name.
        stackDepth++;

        Enumeration e = stack.elements();

        StyleStack as;

        while (e.hasMoreElements()) {
            as = (StyleStack) e.nextElement();

            as.push();
            as.setElementName(elementName);
        } // while
    } // push()

    /** Pops the attributeSet to the state it was before the push. */
    public void pop()
        throws StyleException {

        // The check comes before the decrement, so an unmatched pop() throws and leaves every
        // stack and the depth untouched.
        if ((stackDepth - 1) < 0) {
            throw new StyleException("pop: depth of stack < 0" + "");
        }

        stackDepth--;

        Enumeration e = stack.elements();

        StyleStack as;

        while (e.hasMoreElements()) {
            as = (StyleStack) e.nextElement();

            // Every stack loses one level, mirroring the level push() added to it.
            as.pop();
        } // while
    } // pop()

    /** Adds a property that this attribute stack needs to be attentive to. */
    public void addAttribute(StyleStack attr)
        throws StyleException {

        // Vector.contains() compares with the stack's equals(), so adding the same stack object
        // twice is refused.
        if (stack.contains(attr)) {
            throw new StyleException("AttributeStack already appended.");
        }

        stack.add(attr);
        attributesByName.put(attr.getProperty().getName(),
                attr);
        // This first level belongs to the stack itself and holds the initial value; it does not
        // count toward stackDepth, which stays 0 until push() is called.
        attr.push();
        attr.setValue(attr.getProperty().getInitialValue());

        // IdentityProperty stacks keep only the unevaluated initial value; their computed and
        // actual values stay null.
        if (attr.getProperty() instanceof IdentityProperty) {
            attr.setComputedValue(null);
            attr.setActualValue(null);
        } else {
            PropertyContext pc = new PropertyContext(attr.getProperty().getName(),
                    this,
                    attr);
            // The context is filled with the property's own keywords before the initial value is
            // evaluated against it, and the result is stored as parent, computed and actual value
            // alike.
            attr.getProperty().populate(pc);

            CssValue av =
                ExpressionEvaluator.evaluate(attr.getProperty().getInitialValue(),
                        pc);
            attr.getProperty().setParentValue(av);
            attr.setComputedValue(av);
            attr.setActualValue(av);
        }
    } // addAttribute()

    /**
     * Stores the unevaluated String of a property, so that it can be
     * evaluated later by applyPending(), in the declaration order of the
     * properties. Unknown property names are ignored.
     */
    public void deferValue(String propertyName,
        String propertyValue)
        throws StyleException {

        // Created on the first deferral; applyPending() sets it back to null once everything has
        // been replayed.
        if (pendingValues == null) {
            pendingValues = new TreeMap();
        }

        Pair p = new Pair();
        p.setFirst(propertyName);
        p.setSecond(propertyValue);

        // determine the property index
        Object key = attributeIndices.get(propertyName);

        // Names never passed to registerName() have no index and are dropped silently; a known
        // name deferred twice keeps only its last value, since put() replaces the entry under the
        // same Integer key.
        if (key != null) {
            pendingValues.put(key, p);
        }
    } // deferValue()


    /**
     * Evaluates all deferred valued. 
     */
    public void applyPending()
        throws StyleException {

        if (pendingValues != null) {
            String propertyName, propertyValue;
            Pair p;

            // The keys are Integer indices, so the TreeMap key set iterates in ascending
            // registration order, for example margin (14) before margin-top (42).
            for (Iterator i = pendingValues.keySet().iterator(); i.hasNext();) {
                p = (Pair) pendingValues.get(i.next());

                if (p != null) {
                    propertyName = (String) p.first();
                    propertyValue = (String) p.second();
                    // Going through setProperty() means deferred shorthands are split exactly like
                    // direct ones.
                    setProperty(propertyName,
                            propertyValue);
                }
            } // for
        }

        // Clearing after the loop means each deferral is applied once; if setProperty() throws,
        // this line is not reached and the pending values stay for a later call.
        pendingValues = null;
    } // applyPending()

    /** Sets all components, if there is a shorthand. */
    public boolean setProperty(String name,
        String value)
        throws StyleException {

        boolean success = false;

        // shall be a shorthand: "composite-property"
        if (declaredNames.containsKey(name)) {
            // receive the values
            StringTokenizer st = new StringTokenizer(value);

            // StringTokenizer splits on whitespace only, so "1pt  2pt" gives two tokens and commas
            // stay inside a token; an empty or blank value gives nTokens 0.
            int nTokens = st.countTokens();
            String[] token = new String[nTokens];

            int i = 0;

            while (st.hasMoreTokens()) {
                String s = st.nextToken();

                token[i++] = s;
            }

            // Output is muted while the probes below try each token against several property
            // types, most of which are expected to reject it; the flag is switched back on at the
            // end of the shorthand branch.
            validationEnabled = false;

            if (name.equals("background")) {
                // background-color is reset to transparent first, so a background value without
                // any colour token clears an earlier colour.
                setValue("background-color", "transparent");

                // An empty value gives nTokens 0 and leaves the transparent
                // default.
                if (nTokens > 0 && token[0].equals("inherit")) {
                    // An inherit first token is not passed on; it also leaves background-color
                    // transparent.
                    setValue("background-color", "transparent");
                } else {
                    // This throwaway ColorProperty is used only as a probe: a non-null compute()
                    // result means the token is accepted as a colour.
                    ColorProperty colorFactory = new ColorProperty("bc",
                            new Literal("transparent"),
                            false
                            );

                    for (i = 0; i < nTokens; ++i) {
                        Object bc =
                            colorFactory.compute(new Literal(token[i]),
                                    this,
                                    getAttribute("background-color")
                                    );

                        // Every accepted token overwrites the previous one, so with two colour
                        // tokens the last one wins.
                        if (bc != null) {
                            setValue("background-color", token[i]);
                        }
                    } // for
                } // else
            } // background
            else if (name.equals("border-style")) {
                // Sides follow the top, right, bottom, left order: one token sets all sides, two
                // set top and bottom then left and right, three set top, then left and right, then
                // bottom, and four go clockwise from top. For "solid dotted dashed" the top is
                // solid, left and right dotted and the bottom dashed. Zero or more than four
                // tokens set nothing.
                if (nTokens == 1) {
                    setValue("border-top-style", token[0]);
                    setValue("border-bottom-style", token[0]);
                    setValue("border-left-style", token[0]);
                    setValue("border-right-style", token[0]);
                } else // "top bottom)"
                if (nTokens == 2) {
                    setValue("border-top-style", token[0]);
                    setValue("border-bottom-style", token[0]);
                    setValue("border-left-style", token[1]);
                    setValue("border-right-style", token[1]);
                } else // "top right bottom)"
                if (nTokens == 3) {
                    setValue("border-top-style", token[0]);
                    setValue("border-bottom-style", token[2]);
                    setValue("border-left-style", token[1]);
                    setValue("border-right-style", token[1]);
                } else // "top right bottom left"
                if (nTokens == 4) {
                    setValue("border-top-style", token[0]);
                    setValue("border-bottom-style", token[2]);
                    setValue("border-left-style", token[3]);
                    setValue("border-right-style", token[1]);
                }
            } // border-style
            else if (name.equals("border-color")) {
                // Same one-to-four mapping as border-style; the tokens are stored as literals
                // without any probing.
                if (nTokens == 1) {
                    setValue("border-top-color", token[0]);
                    setValue("border-bottom-color", token[0]);
                    setValue("border-left-color", token[0]);
                    setValue("border-right-color", token[0]);
                } else // "top bottom)"
                if (nTokens == 2) {
                    setValue("border-top-color", token[0]);
                    setValue("border-bottom-color", token[0]);
                    setValue("border-left-color", token[1]);
                    setValue("border-right-color", token[1]);
                } else // "top right bottom)"
                if (nTokens == 3) {
                    setValue("border-top-color", token[0]);
                    setValue("border-bottom-color", token[2]);
                    setValue("border-left-color", token[1]);
                    setValue("border-right-color", token[1]);
                } else // "top right bottom left"
                if (nTokens == 4) {
                    setValue("border-top-color", token[0]);
                    setValue("border-bottom-color", token[2]);
                    setValue("border-left-color", token[3]);
                    setValue("border-right-color", token[1]);
                }
            } // border-color
            else if (name.equals("border-width")) {
                // Same mapping again, e.g. "thin thick" sets top and bottom to thin and left and
                // right to thick.
                if (nTokens == 1) {
                    setValue("border-top-width", token[0]);
                    setValue("border-bottom-width", token[0]);
                    setValue("border-left-width", token[0]);
                    setValue("border-right-width", token[0]);
                } else // "top bottom)"
                if (nTokens == 2) {
                    setValue("border-top-width", token[0]);
                    setValue("border-bottom-width", token[0]);
                    setValue("border-left-width", token[1]);
                    setValue("border-right-width", token[1]);
                } else // "top right bottom)"
                if (nTokens == 3) {
                    setValue("border-top-width", token[0]);
                    setValue("border-bottom-width", token[2]);
                    setValue("border-left-width", token[1]);
                    setValue("border-right-width", token[1]);
                } else // "top right bottom left"
                if (nTokens == 4) {
                    setValue("border-top-width", token[0]);
                    setValue("border-bottom-width", token[2]);
                    setValue("border-left-width", token[3]);
                    setValue("border-right-width", token[1]);
                }
            } // border-width
            else if (name.equals("border-top") ||
                name.equals("border-bottom") ||
                name.equals("border-left") ||
                name.equals("border-right")) {
                // props := { width, style, color}

                BorderWidthProperty width = new BorderWidthProperty("w",
                        new TwipValue(),
                        true);
                // These probes serve only for their compute() checks; their names and initial
                // values are never stored in this set.
                BorderStyleProperty style = new BorderStyleProperty("s",
                        new StringValue("none"),
                        true);
                NamedColorProperty color = new NamedColorProperty("c",
                        new Color2("#000000"),
                        true);

                Object o;

                // Each token is tried against all three probes independently, so token order does
                // not matter and a token accepted by several probes sets each of those components.
                // For border-top with "1pt solid red", each token lands in the component whose
                // probe accepts it. Unaccepted tokens are ignored, and components without a
                // matching token keep their current value.
                for (i = 0; i < nTokens; ++i) {
                    o =
                        width.compute(new Literal(token[i]),
                                this,
                                getAttribute(name + "-width")
                                );

                    if (o != null) {
                        // name + "-width" builds the side's longhand, for example
                        // border-top-width.
                        setValue(name + "-width", token[i]);
                    }

                    o =
                        style.compute(new Literal(token[i]),
                                this,
                                getAttribute(name + "-style")
                                );

                    if (o != null) {
                        setValue(name + "-style", token[i]);
                    }

                    o =
                        color.compute(new Literal(token[i]),
                                this,
                                getAttribute(name + "-color")
                                );

                    if (o != null) {
                        setValue(name + "-color", token[i]);
                    }
                } // for
            } // border-top, border-bottom, border-left, border-right
            else if (name.equals("border")) {
                // Same probing as for one side, but here name + "-width" is the border-width
                // shorthand itself, so each hit goes through setProperty() and is applied to all
                // four sides.
                BorderWidthProperty width = new BorderWidthProperty("w",
                        new TwipValue(),
                        true);
                BorderStyleProperty style = new BorderStyleProperty("s",
                        new StringValue("none"),
                        true);
                NamedColorProperty color = new NamedColorProperty("c",
                        new Color2("#000000"),
                        true);

                Object o;

                for (i = 0; i < nTokens; ++i) {
                    o =
                        width.compute(new Literal(token[i]),
                                this,
                                getAttribute(name + "-width")
                                );

                    if (o != null) {
                        setProperty(name + "-width", token[i]);
                        // The nested setProperty() call ends its shorthand branch by setting
                        // validationEnabled back to true, so it is cleared again before the next
                        // probe.
                        validationEnabled = false;
                    }

                    o =
                        style.compute(new Literal(token[i]),
                                this,
                                getAttribute(name + "-style")
                                );

                    if (o != null) {
                        setProperty(name + "-style", token[i]);
                        validationEnabled = false;
                    }

                    o =
                        color.compute(new Literal(token[i]),
                                this,
                                getAttribute(name + "-color")
                                );

                    if (o != null) {
                        setProperty(name + "-color", token[i]);
                        validationEnabled = false;
                    }
                } // for
            } else if (name.equals("margin")) {
                // Same one-to-four mapping as border-style; "1pt 2pt" gives top and bottom 1pt and
                // left and right 2pt.
                if (nTokens == 1) {
                    setValue("margin-top", token[0]);
                    setValue("margin-bottom", token[0]);
                    setValue("margin-left", token[0]);
                    setValue("margin-right", token[0]);
                } else // "top bottom)"
                if (nTokens == 2) {
                    setValue("margin-top", token[0]);
                    setValue("margin-bottom", token[0]);
                    setValue("margin-left", token[1]);
                    setValue("margin-right", token[1]);
                } else // "top right bottom)"
                if (nTokens == 3) {
                    setValue("margin-top", token[0]);
                    setValue("margin-bottom", token[2]);
                    setValue("margin-left", token[1]);
                    setValue("margin-right", token[1]);
                } else // "top right bottom left"
                if (nTokens == 4) {
                    setValue("margin-top", token[0]);
                    setValue("margin-bottom", token[2]);
                    setValue("margin-left", token[3]);
                    setValue("margin-right", token[1]);
                }
            } // margin
            else if (name.equals("padding")) {
                // Same mapping; "1pt 2pt 3pt 4pt" gives top 1pt, right 2pt, bottom 3pt and left
                // 4pt.
                if (nTokens == 1) {
                    setValue("padding-top", token[0]);
                    setValue("padding-bottom", token[0]);
                    setValue("padding-left", token[0]);
                    setValue("padding-right", token[0]);
                } else // "top bottom)"
                if (nTokens == 2) {
                    setValue("padding-top", token[0]);
                    setValue("padding-bottom", token[0]);
                    setValue("padding-left", token[1]);
                    setValue("padding-right", token[1]);
                } else // "top right bottom)"
                if (nTokens == 3) {
                    setValue("padding-top", token[0]);
                    setValue("padding-bottom", token[2]);
                    setValue("padding-left", token[1]);
                    setValue("padding-right", token[1]);
                } else // "top right bottom left"
                if (nTokens == 4) {
                    setValue("padding-top", token[0]);
                    setValue("padding-bottom", token[2]);
                    setValue("padding-left", token[3]);
                    setValue("padding-right", token[1]);
                }
            } // padding
            else if (name.equals("font")) {
                // Probes for classifying font tokens; as with the border probes, only their
                // compute() results are used.
                FontStyle style = new FontStyle("fs",
                        new Literal("normal"),
                        true);
                FontVariant variant = new FontVariant("fv",
                        new Literal("normal"),
                        true);
                FontWeight weight = new FontWeight("fw",
                        new Literal("normal"),
                        true);
                FontSize size = new FontSize("fs",
                        new Literal("medium"),
                        true);
                new LineHeight("lh",
                        new Literal("medium"),
                        true);
                GenericProperty family = new GenericProperty("ff",
                        new Literal(
                                "\"Times New Roman\""),
                        true);

                // set the initial values
                setValue("font-style", "normal");
                setValue("font-variant", "normal");
                setValue("font-weight", "normal");

                // Only style, variant and weight were reset above; size, line-height and family
                // keep their current values unless a token sets them, and an empty value changes
                // nothing beyond that reset.
                if (nTokens == 0) {
                    // empty value: keep the initial values
                } else if (token[0].equals("inherit")) {
                    // inherit must be the first token; it sets all six font components to inherit
                    // and ignores any further tokens.
                    setValue("font-style", "inherit");
                    setValue("font-variant", "inherit");
                    setValue("font-weight", "inherit");
                    setValue("font-size", "inherit");
                    setValue("line-height", "inherit");
                    setValue("font-family", "inherit");
                } else if (token[0].equals("icon")) {
                    // These system font keywords only set font-family to Courier; any tokens after
                    // them are ignored.
                    setValue("font-family", "Courier");
                } else if (token[0].equals("icon")) {
                    setValue("font-family", "Courier");
                } else if (token[0].equals("menu")) {
                    setValue("font-family", "Courier");
                } else if (token[0].equals("message-box")) {
                    setValue("font-family", "Courier");
                } else if (token[0].equals("small-caption")) {
                    setValue("font-family", "Courier");
                } else if (token[0].equals("status-bar")) {
                    setValue("font-family", "Courier");
                } else {
                    // lineHeightParsed becomes true once a font size has been seen, through either
                    // the slash form or the size probe; from then on, the next token that is not
                    // normal begins the family.
                    boolean lineHeightParsed = false;

                    // Trace for "italic bold 12pt/14pt Arial", if the style probe accepts italic
                    // and the weight probe accepts bold: those two are set, 12pt/14pt is split at
                    // the slash, and Arial becomes the family as "Arial ".
                    for (i = 0; i < nTokens; ++i) {
                        // normal is skipped because style, variant and weight were already reset
                        // to normal before the loop.
                        if (token[i].equals("normal")) {
                            // ignore, because we've set the default settings
                            // before each loop execution, so this variable turns
                            // to be void
                        } else if (lineHeightParsed == true) {
                            // rest of tokens. assume that it is a font family
                            StringBuffer sb = new StringBuffer();

                            // All remaining tokens are joined with a space after each, so Times
                            // New Roman becomes "Times New Roman " with a trailing space. The
                            // family is set only if the probe accepts the joined string, and the
                            // loop ends either way.
                            for (int j = i; j < nTokens; ++j) {
                                sb.append(token[j]).append(" ");
                            }

                            String joinedToken = sb.toString();

                            if (family.compute(new Literal(joinedToken),
                                    this,
                                    getAttribute("font-family")) != null) {
                                setValue("font-family", joinedToken);
                            }

                            break;
                        } else // parse "line-height" and "font-size"
                        if (token[i].indexOf('/') > 0) {
                            // A slash after the first character splits size from line height:
                            // "12pt/14pt" gives font-size 12pt and line-height 14pt, neither
                            // probed. A token that starts with a slash falls through to the
                            // probes.
                            setValue("font-size",
                                    token[i].substring(0,
                                            token[i].indexOf('/')));
                            setValue("line-height",
                                    token[i].substring(1 + token[i].indexOf('/')));

                            lineHeightParsed = true;
                        } else if (style.compute(new Literal(token[i]),
                                this,
                                getAttribute("font-style")) != null) {
                            // Probes are tried in the order style, variant, weight, size, and the
                            // first that accepts a token takes it, so a token valid for several
                            // properties goes to the earliest one.
                            setValue("font-style", token[i]);
                        } else if (variant.compute(new Literal(token[i]),
                                this,
                                getAttribute("font-variant")) != null) {
                            setValue("font-variant", token[i]);
                        } else if (weight.compute(new Literal(token[i]),
                                this,
                                getAttribute("font-weight")) != null) {
                            setValue("font-weight", token[i]);
                        } else if (size.compute(new Literal(token[i]),
                                this,
                                getAttribute("font-size")) != null) {
                            setValue("font-size", token[i]);

                            // A size without a slash also ends the size part, so the next token
                            // that is not normal begins the family; line-height keeps its current
                            // value in that case.
                            lineHeightParsed = true;
                        }
                    } // for
                } // else
            } // font
            else if (name.equals("...")) {
                // accepted, nothing to set
            } else {
                // unknown style attribute: programming error
                System.out.println("Programming Error: This (" + name +
                    ") is an unhandled shorthand! " +
                    "The system terminates now.");
                // Reached only by a declared shorthand with no branch above; each name declared in
                // the constructor has a branch, so a new declare() call needs a matching branch
                // here or the JVM exits.
                System.exit(-1);
            } // else

            // Restores validation output for later calls; if a component call above throws, this
            // is skipped and the flag stays false.
            validationEnabled = true;
        } // shall be a shorthand: "composite-property"
        else // handle non-shorthand - call the easy setValue() method
        {
            // Plain properties are stored directly, without the tokenising and probing above.
            success = setValue(name,
                    value);
        }

        return success;
    } // setProperty()

    /**
     * Sets / overrides the attribute with the name name to the value value.
     */
    public boolean setValue(String name,
        String value) {
        boolean success = false;
        StyleStack as = getAttribute(name);

        // The value is stored unparsed as a Literal; a name with no stack, which includes every
        // shorthand, is ignored here.
        if (as != null) {
            as.setValue(new Literal(value));
        } else {
            success = false;
        }

        return success;
    } //  setValue()

    /**
     * Returns the attribute stack with the given name, or null.
     */
    public StyleStack getAttribute(String name) {
        StyleStack ins = null;

        // Shorthand names have no stack, so they return null just like unknown names.
        if (attributesByName.containsKey(name)) {
            ins = (StyleStack) (attributesByName.get(name));
        }

        return ins;
    } // getAttribute()

    /**
     * Applies all attributes, then resets the widths of borders without a
     * style.
     */
    public void finish()
        throws StyleException {

        StyleStack as;
        // Stacks are applied in the order addAttribute() added them, which is the constructor's
        // addition order, not the registerName() order that applyPending() uses.
        Enumeration e = stack.elements();

        while (e.hasMoreElements()) {
            as = (StyleStack) e.nextElement();

            as.apply();
        }

        // This runs after every stack has been applied, so it reads each side's style as just
        // computed and its 0pt widths come after the width stacks were applied.
        resetBorderWidths();

    } // finish

    // ---------------------------------------------------------
    // *** helping functions
    // ---------------------------------------------------------

    /**
     * If the border-style of a side is none, sets the width of that border
     * to 0. Otherwise nothing is done.
     */
    private void resetBorderWidths()
        throws StyleException {

        resetSideWidth("border-top");
        resetSideWidth("border-bottom");
        resetSideWidth("border-left");
        resetSideWidth("border-right");

    } // resetBorderWidths()

    /**
     * The style and width stacks for each side exist because the constructor adds all eight. The
     * check reads the computed style at index 0; for none, both computed and actual width become
     * 0pt while the declared value stays. For example, border-left-style none with
     * border-left-width 2pt ends with a 0pt actual width.
     */
    private void resetSideWidth(String side)
        throws StyleException {

        String sbs = side + "-style";
        String sbw = side + "-width";

        StyleStack as = getAttribute(sbs);

        if (as.getComputedValue(0).toString().equals("none")) {
            as = getAttribute(sbw);
            as.setComputedValue(new TwipValue("0pt"));
            as.setActualValue(new TwipValue("0pt"));
        }

    } // resetSideWidth()

    // ---------------------------------------------------------
    // *** export / import
    // ---------------------------------------------------------
    /**
     * Returns the actual state of this style as a CSS String. If
     * propertyNameList is not null, only the properties it contains are
     * written.
     */
    public String toCssString(Hashtable propertyNameList)
        throws StyleException {

        // Each selected property adds "name: value; " with a trailing space, in addition order,
        // using the actual value at index 0. Only the keys of propertyNameList are consulted, so a
        // non-null but empty table yields an empty string.
        String result = "";

        // for all properties
        Enumeration e = stack.elements();
        StyleStack as;

        String styleDirective;

        while (e.hasMoreElements()) {
            as = (StyleStack) e.nextElement();

            if ((propertyNameList == null) ||
            propertyNameList.containsKey(
                    as.getProperty().getName())) {

                // write out the style
                styleDirective =
                    as.getProperty().getName() +
                    ": " +
                    as.getActualValue(0).toString() +
                    "; ";
                result += styleDirective;
            }
        } // while

        return result;
    } // toCssString()

    /**
     * Returns the actual value of the attribute as a String. Terminates the
     * system if the attribute name is not declared.
     */
    public String getValue(String attrName)
        throws StyleException {

        // Unlike getAttribute(), an unknown name ends the JVM with status -1 instead of returning
        // a fallback; shorthand names count as unknown because they have no stack.
        String result = "";
        StyleStack att = getAttribute(attrName);

        if (att != null) {
            // Index 0 is the same level that resetSideWidth() reads and toCssString() writes out.
            result = att.getActualValue(0).toString();

        } else {
            System.out.println("Programming Error: The attribute name \"" +
                attrName + "\" is not declared! " +
                "The system terminates now.");
            System.exit(-1);
        }

        return result;
    } // getValue()

} // class StyleAttributeSet
