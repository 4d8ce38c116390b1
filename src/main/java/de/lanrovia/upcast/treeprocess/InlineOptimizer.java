package de.lanrovia.upcast.treeprocess;

import de.lanrovia.upcast.Pipeline;
import de.lanrovia.upcast.core.UpcastDocument;
import de.lanrovia.upcast.modules.impl.RTFImporter;
import de.lanrovia.upcast.rtf.RTFStyle;
import de.lanrovia.upcast.util.RangeTracker;
import de.lanrovia.util.Pair;
import de.lanrovia.util.UpcastException;
import de.lanrovia.util.log.LogSource;
import de.lanrovia.util.markup.XMLTools;
import de.lanrovia.util.markup.XNode;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Stack;
import java.util.Vector;

import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
* Optimizes the <inline> elements of a block: redundant inlines are removed,
* the inline tree is flattened, attributes that cover the whole block are
* hoisted onto the block, and a minimal set of nested inline wrappers is
* rebuilt around the text.
*/
public class InlineOptimizer
{
    /** The logger */
    private LogSource               logger       = null;

    /** The pipeline object */
    protected Pipeline              pipeline     = null;

    /** The RTF importer reference (necessary for global data, like styles) */
    protected RTFImporter           importer     = null;

    /** The document we are processing */
    protected UpcastDocument             document     = null;

    /** A hashtable of inline ranges in the block.
        Hashed items are RangeTracker objects that track the covered positions */
    protected Hashtable<String,RangeTracker> inlines      = null;

    /** The stack of fragments holding the flattened content of each child position */
    protected Stack<DocumentFragment> fragments    = null;

    /** The character style copy for each child position (null where none applies) */
    protected Vector<RTFStyle>   charStyles   = null;

    /** Initialize the InlineOptimizer */
    public void init(Pipeline pipeline, RTFImporter importer, UpcastDocument document)
    {
        /** Save the objects */
        this.pipeline = pipeline;
        // The logger is taken from the importer, so importer must not be null.
        this.importer = importer;
        this.document = document;

        /** Retrieve Logsource */
        this.logger   = importer.getLogger();
    }

    /** Calculate and check one paragraph if there is something to optimize and do it */
    public void process(Element blockNode, Element textBuffer) throws UpcastException
    {
        /** Initialize */
        this.inlines   = new Hashtable<String, RangeTracker>();
        // State is reset for each block; charStyles is rebuilt inside optimizeChildren.
        this.fragments = new Stack<DocumentFragment>();

        /** Optimize Children of the blockNode */
        optimizeChildren(blockNode, textBuffer);
    }

    /** Parses all <inline> elements and rebuilds the inline wrappers of the block */
    private void optimizeChildren(Element blockNode, Element textBuffer) throws UpcastException
    {
        /** Determine number of child nodes */
        NodeList childNodes = blockNode.getChildNodes();
        // Length is taken before the loop, while nodes may be removed during it; the index guards
        // below are based on this starting count.
        int length = childNodes.getLength();

        /** Iterate over children nodes */
        for (int x = length - 1; x >= 0; x--)
        {
            /** Reassign */
            childNodes = blockNode.getChildNodes();

            /** Ignore children that are not inline elements */
            if (!(childNodes.item(x) instanceof Element))
                continue;

            /** Ignore children that are not inline elements */
            if (!importer.getDoc().getInternalNodeName(childNodes.item(x)).equals("inline"))
                continue;

            /** Update source nodes */
            String   name;
            // A previous or next sibling that is not an Element makes the cast fail, and the catch
            // below turns it into a null neighbour.
            Element  inlineNode = (Element) childNodes.item(x);
            // Every inline node must have a node-table entry with a style, or this dereference
            // fails.
            RTFStyle curStyle   = pipeline.getUpcastDocument().getXNode(inlineNode).getCharacterStyle();
            Element  prevNode   = null;
            Element  nextNode   = null;
            RTFStyle prevStyle  = null;
            RTFStyle nextStyle  = null;

            /** Which is the previous Node? */
            try
                { prevNode = ((x-1 < 0)? null : (Element) childNodes.item(x-1)); }
            catch (Exception e)
                { prevNode = null; }

            /** Which is the next Node? */
            try
                { nextNode = ((x+1 > length-1)? null : (Element) childNodes.item(x+1)); }
            catch (Exception e)
                { nextNode = null; }

            /** Only inline neighbours count */
            if (prevNode != null)
                if (!importer.getDoc().getInternalNodeName(prevNode).equals("inline"))
                    prevNode = null;
            // Only <inline> neighbours count; any other sibling is treated as absent.
            if (nextNode != null)
                if (!importer.getDoc().getInternalNodeName(nextNode).equals("inline"))
                    nextNode = null;

            /** Which style does the previous Node have? */
            if (prevNode != null)
                prevStyle = pipeline.getUpcastDocument().getXNode(prevNode).getCharacterStyle();

            /** Which style does the next Node have? */
            if (nextNode != null)
                nextStyle = pipeline.getUpcastDocument().getXNode(nextNode).getCharacterStyle();

            /** These are the hashtables we are operating on */
            Map curAtts  = curStyle.getCharacterMap();
            // A missing neighbour gives null maps; the lookups below rely on catching the
            // resulting exception.
            Map prevAtts = prevStyle == null ? null : prevStyle.getCharacterMap();
            Map nextAtts = nextStyle == null ? null : nextStyle.getCharacterMap();

            /* If the inline only holds an empty text node and each of its
             * attributes is continued by a neighbour, remove it. */
            if (inlineNode.getChildNodes().getLength() == 1 &&
                inlineNode.getFirstChild().getNodeType() == Node.TEXT_NODE &&
                ((Text)inlineNode.getFirstChild()).getLength() == 0)
            {
                // The removal only happens if every named attribute is continued by a neighbour;
                // the first attribute that is not stops the check.
                boolean isRemoveEmptyNode = true;
                // Key names are mapped through RTFStyle.getAttributeName, and keys that map to
                // null are skipped.
                for (Object keyObj : curAtts.keySet()) { String key = (String) keyObj;
                    if ((name = RTFStyle.filterProperty(key)) == null)
                        continue;
                    boolean headOrTail = false;
                    // Each attribute of the empty inline must be continued by the same value on
                    // the previous or the next inline sibling. Otherwise removing it would lose
                    // that attribute at this position.
                    String  val = curAtts.get(name).toString();
                    // A null prevAtts or a missing attribute throws here, and the catch treats
                    // that as no match.
                    try { if (prevAtts.get(name).toString().equals(val)) {
                            headOrTail = true; } }
                    catch (Exception e) {}
                    try { if (nextAtts.get(name).toString().equals(val)) {
                            headOrTail = true; } }
                    catch (Exception e) {}
                    if (!headOrTail) {
                        isRemoveEmptyNode = false;
                        break;
                    }
                }
                // The node is removed but the loop goes on with inlineNode, so the floater check
                // below still reads the removed element.
                if (isRemoveEmptyNode)
                {
                    /* clean up */
                    blockNode.removeChild(childNodes.item(x));
                }
            }

            /* if this node only contains a floater of subdoctype 17, unwrap it */
            if (inlineNode.getChildNodes().getLength() == 1 &&
                inlineNode.getFirstChild().getNodeType() == Node.ELEMENT_NODE &&
                document.getInternalNodeName(inlineNode.getFirstChild()).equals("floater") &&
                document.getInternalAttribute((Element) inlineNode.getFirstChild(), "subdoctype").equals("17"))
            {
                try {
                    // removeNodeOnly is used here to unwrap the floater from its inline; any
                    // failure leaves the wrapper in place.
                    XMLTools.removeNodeOnly(inlineNode);
                }
                catch (Exception e) {
                    /* exceptions are ignored */
                }
            }
        }

        /** Re-read the childNodes */
        childNodes = blockNode.getChildNodes();

        /** Enumerate all charStyles if there are any */
        length     = childNodes.getLength();
        // One slot per child position, sized so that setElementAt(x) is valid for every child,
        // including non-inline ones that stay null.
        charStyles = new Vector<RTFStyle>(length);
        charStyles.setSize(length);

        /** Iterate over children nodes of the inline subtree */
        for (int x = 0; x < length; x++)
        {
            /** Ignore children that are not inline elements */
            if (!(childNodes.item(x) instanceof Element))
                continue;

            /** Ignore children that are not inline elements */
            if (!importer.getDoc().getInternalNodeName(childNodes.item(x)).equals("inline"))
                continue;

            /** Update source nodes */
            String   name;
            Element  inlineNode = (Element) childNodes.item(x);
            // The style copy is indexed by child position x, even where the child is not an
            // inline.
            RTFStyle curStyle   = pipeline.getUpcastDocument().getXNode(inlineNode).getCharacterStyle();

            /** These are the hashtables we are operating on */
            Map curAtts = curStyle.getCharacterMap();

            /* note reference instance of this inline, -1 if none */
            int dirtyOffset = curStyle.readIntOr(curAtts, "_noterefinst", -1, false);

            /** Build list of inlines in this block */
            for (Object keyObj : curAtts.keySet()) { String key = (String) keyObj;
                // The range key is the style's value string for the attribute, so equal name/value
                // pairs at different positions share one RangeTracker.
                if ((name = RTFStyle.filterProperty(key)) == null)
                    continue;

                /** Calculate unique key for inline range */
                key = curStyle.getValueString(name);

                /** Is there not yet an entry in the inlines table */
                if (inlines.get(key) == null)
                    inlines.put(key, new RangeTracker(name, curAtts.get(name)));

                /** Update existing entry */
                inlines.get(key).touch(x);

                /** Store a copy of the character style at this position */
                if (inlines.get(key).name.equals("_sid")) try
                {
                    /** Style number */
                    int sid = Integer.parseInt(inlines.get(key).value.toString());

                    /** Clone this style table entry */
                    charStyles.setElementAt(importer.getStyleTableNative().getStyle(sid, 1).copyStyle(), x);

                    /** Must be character style */
                    if (charStyles.elementAt(x).getStyleType() != 1)
                        charStyles.setElementAt(null, x);
                    else if (dirtyOffset >= 0)
                    	charStyles.elementAt(x).putInt(charStyles.elementAt(x).getCharacterMap(), "_noterefinst", dirtyOffset);
                }
                catch (Exception e)
                    { charStyles.setElementAt(null, x); }
            }
        }

        /** Some debugging output */
        if (logger.isDebugEnabled())
            getLogger().detail("inlines:" + inlines + " charstyles=" + charStyles);

        /** Split the ranges where the character style defines a different value */
        this.inlines = adjustRanges(inlines, length, charStyles);

        /** Some more debugging output */
        if (logger.isDebugEnabled())
            getLogger().detail("inlines (opt):" + this.inlines);

        /* Stage 1: flatten the tree by moving the content of each child
           position into its own fragment on the stack. The wrappers are
           rebuilt from the stack afterwards. */
        DocumentFragment fragment;

        /** Produce flattening */
        for (int x = length - 1; x >= 0; x--)
        {
            /** Create empty fragment */
            fragment = document.createDocumentFragment();

            /** Non-element children are moved as they are */
            if (!(childNodes.item(x) instanceof Element))
            {
                // Every child position gets a fragment, even non-inline children. This keeps
                // fragment index x aligned with range positions and charStyles index x.
                fragment.appendChild(childNodes.item(x));
            }

            /** Non-inline elements are moved as they are */
            else if (!importer.getDoc().getInternalNodeName(childNodes.item(x)).equals("inline"))
            {
                fragment.appendChild(childNodes.item(x));
            }

            /** What to do with <inline> elements */
            else
            {
                /** Update source nodes */
                Element  inlineNode = (Element) childNodes.item(x);

                /** Flatten tree by reassigning children to a fragment */
                for (int y = inlineNode.getChildNodes().getLength() - 1; y >= 0; y--)
                    fragment.insertBefore(inlineNode.getChildNodes().item(y), fragment.getFirstChild());
            }

            /** Insert element into stack */
            fragments.insertElementAt(fragment, 0);
        }

        /* clean up */
        for (int x = childNodes.getLength()-1; x >= 0; x--)
            blockNode.removeChild(childNodes.item(x));

        /* Hoist ranges that cover the whole block onto the block style */
        Stack   stack1 = new Stack();
        // stack2 is only filled later, after reallocation; in this pass only stack1 and stack3 are
        // used.
        Stack   stack2 = new Stack();
        Stack   stack3 = new Stack();
        int     flags  = 0;

        /** Optimization is turned on */
        if (importer.getParameterBoolean("HoistCommonInlines", true))
        {
            /** Find all ranges covering the 0th index */
            stack1 = collectCovering(0);

            /** Collect attributes at the 0th index */
            Hashtable s = attributesAt(0);

            /** Iterate the ranges covering the 0th index */
            for (int x = 0; x < stack1.size(); x++)
            {
                /** This is the range to check */
                RangeTracker top = (RangeTracker)stack1.elementAt(x);

                /* do not hoist if range does not cover the whole block */
                if (top.rangeLength(0) != length)
                    continue;

                // The flag is reset per range, so a veto for one range does not carry over to the
                // next.
                flags = 1;

                /** Query against the style if it defines the attribute */
                Object defaultObj;
                if ((defaultObj = s.get("_sid")) != null) try
                {
                    /** What is the style we want to compare to? */
                    int sid = Integer.parseInt(defaultObj.toString());
                    // Here style type 1 is looked up, as in pass 2. A range is not
                    // hoisted if that style defines the same attribute with a different value.
                    RTFStyle st  = importer.getStyleTableNative().getStyle(sid, 1);

                    /* check for definition in style */
                    if (st.hasOwnProperty(st.getCharacterMap(), top.name))
                    {
                        /* compare the style against the current attribute */
                        if (!st.getObject(st.getCharacterMap(), top.name).toString().equals(top.value.toString()))
                            /* don't hoist */
                            flags = 0;
                    }
                }
                catch (Exception e)
                    {}

                /** Get the target style object */
                RTFStyle ts = pipeline.getUpcastDocument().getXNode(blockNode).getCharacterStyle();

                /* ranges of these attributes are never hoisted */
                String tr = top.name;
                // These attributes are kept on their inline wrappers and never moved to the block
                // style.
                if (tr.equals("_link"))
                    flags = 0;
                if (tr.equals("_ref"))
                    flags = 0;
                if (tr.equals("_sid"))
                    flags = 0;
                if (tr.equals("_ins"))
                    flags = 0;
                if (tr.equals("_del"))
                    flags = 0;
                if (tr.equals("_gentext"))
                    flags = 0;
                if (tr.equals("_hilite"))
                    flags = 0;

                /** Depending on the flags copy the attribute to the block level */
                if (flags > 0)
                {
                    /* copy and pull */
                    ts.putObject(ts.getCharacterMap(), top.name, top.value);
                    // Hoisted pairs are collected so they can be passed to refine together with
                    // the position stacks.
                    stack3.push(new Pair<>(top.name, top.value));
                    getLogger().detail("  hoisting (pass 1): " + top.name + ": " + top.value);

                    /** Ignore this range on processing */
                    inlines.remove(top.name+"."+top.value.toString());
                }
                else
                {
                    /** debugging */
                    getLogger().detail("  not hoisting (pass 1): " + tr + ": " + top.value);
                }
            }
        }

        /** Re-allocate the stacks */
        stack1 = new Stack();
        stack2 = new Stack();

        /** Compute initial ordering across all preprocessed ranges */
        for (int x = 0; x < length; x++)
        {
            Stack s1 = collectCovering(x);
                  // orderByRange removes elements from the stack it gets, so it is given the fresh
                  // stack from collectCovering.
                  s1 = orderByRange(s1, x);

            Stack s2 = new Stack();

            /** Save name/value pairs of the ordered ranges */
            for (int y = 0; y < s1.size(); y++)
                s2.push(new Pair<>(((RangeTracker)s1.elementAt(y)).name, ((RangeTracker)s1.elementAt(y)).value));

            // stack1[x] holds the ordered name/value pairs for position x, and stack2[x] holds
            // that position's content fragment.
            stack1.push(s2);
            stack2.push(fragments.elementAt(x));
        }

        /** Now optimize the stacks */
        StackPair stackpair = refine(new StackPair(stack1, stack2), stack3);

        /** If null, then there is nothing to improve */
        if (stackpair != null)
        {
            /** Create hashtable */
            inlines = new Hashtable<String, RangeTracker>();

            /** Iterate over all block positions again */
            for (int x = 0; x < length; x++)
            {
                /** Access the optimized set stacks */
                Stack s1 = stackpair.getStack(x);

                /** Collect the ranges */
                for (int y = 0; y < s1.size(); y++)
                {
                    /** Get the pair */
                    Pair pair = (Pair) s1.elementAt(y);

                    /** Now we need to update the inlines table again, so get the name */
                    String name = RTFStyle.filterProperty((String) pair.first());
                    // Pair names that getAttributeName maps to null are dropped from the rebuilt
                    // table.
                    if (name != null)
                    {
                        /** Generate key */
                        String key = name + "." + pair.second().toString();

                        /** Add to the inlines hashtable */
                        if (inlines.get(key) == null)
                            inlines.put(key, new RangeTracker(name, pair.second()));

                        /** Get RangeTracker object to update it */
                        inlines.get(key).touch(x);
                    }
                }
            }

            /* Hoist ranges that cover the whole block onto the block style */
            stack3 = new Stack();
            flags  = 0;

            /** Optimization is turned on */
            if (importer.getParameterBoolean("HoistCommonInlines", true))
            {
                /** Find all ranges covering the 0th index */
                stack1 = collectCovering(0);

                /** Collect attributes at the 0th index */
                Hashtable s = attributesAt(0);

                /** Iterate the ranges covering the 0th index */
                for (int x = 0; x < stack1.size(); x++)
                {
                    /** This is the range to check */
                    RangeTracker top = (RangeTracker) stack1.elementAt(x);

                    /* do not hoist if range does not cover the whole block */
                    if (top.rangeLength(0) != length)
                        continue;

                    flags = 1;

                    /** Query against the style if it defines the attribute */
                    Object defaultObj;
                    if ((defaultObj = s.get("_sid")) != null) try
                    {
                        /** What is the style we want to compare to? */
                        int sid = Integer.parseInt(defaultObj.toString());
                        RTFStyle st  = importer.getStyleTableNative().getStyle(sid, 1);

                        /* check for definition in style */
                        if (st.hasOwnProperty(st.getCharacterMap(), top.name))
                        {
                            /* compare the style against the current attribute */
                            if (!st.getObject(st.getCharacterMap(), top.name).toString().equals(top.value.toString()))
                                /* don't hoist */
                                flags = 0;
                        }
                    }
                    catch (Exception e)
                        {}

                    /** Get the target style object */
                    RTFStyle ts = pipeline.getUpcastDocument().getXNode(blockNode).getCharacterStyle();

                    /* ranges of these attributes are never hoisted */
                    String tr = top.name;
                    if (tr.equals("_link"))
                        flags = 0;
                    if (tr.equals("_ref"))
                        flags = 0;
                    if (tr.equals("_sid"))
                        flags = 0;
                    if (tr.equals("_ins"))
                        flags = 0;
                    if (tr.equals("_del"))
                        flags = 0;
                    if (tr.equals("_gentext"))
                        flags = 0;
                    if (tr.equals("_hilite"))
                        flags = 0;

                    /** Depending on the flags copy the attribute to the block level */
                    if (flags > 0)
                    {
                        /* copy and pull */
                        ts.putObject(ts.getCharacterMap(), top.name, top.value);
                        stack3.push(new Pair<>(top.name, top.value));
                        getLogger().detail("  hoisting (pass 2): " + top.name + ": " + top.value);

                        /** Ignore this range on processing */
                        inlines.remove(top.name+"."+top.value.toString());
                    }
                    else
                    {
                        /** debugging */
                        getLogger().detail("  not hoisting (pass 2): " + tr + ": " + top.value);
                    }
                }
            }
        }

        /** Iterate over the positions again and append the content to the block node */
        fragment = document.createDocumentFragment();

        /** Iterate over the positions */
        for (int x = 0; x < length; x++)
        {
            /** Add the needed wrappers and append the content to the innermost one */
            appendInlineWrappers(x, orderByRange(collectCovering(x), x), fragment, blockNode).appendChild(
                (Node) this.fragments.elementAt(x));
        }

        // Wrappers are built into a detached fragment and appended in one step, after the block
        // has been emptied above.
        blockNode.appendChild(fragment);

        /** Log the resulting XML tree */
        getLogger().detail("Optimized result: " + XMLTools.serializeNodeToString(blockNode, true));
    }

    /** Appends (or reuses) the inline wrappers for the ranges at 'index' and
        returns the innermost one */
    private Node appendInlineWrappers(int index, Stack ranges, Node rootNode, Element inlineTemplate) throws UpcastException
    {
        /** Local variables */
        Node  curNode = rootNode;
        // The block's own style is the base from which the first new wrapper style is derived.
        RTFStyle  curStyle = pipeline.getUpcastDocument().getXNode(inlineTemplate).getCharacterStyle();
        XNode     newXNode = null;

        /** Stack of stacks of wrappers */
        Stack             wrapperStacks = new Stack();
        Stack             wrapperStack  = new Stack();
        Pair              pr            = null;

        /** Split the stack by wrapper location */
        for (int x = 0; x < ranges.size(); x++)
        {
            /** Get current range */
            RangeTracker range = (RangeTracker) ranges.elementAt(x);

            /** Check if we have a previous range */
            if (pr != null)
            {
                /** Check if this element is still in the same range */
                if (range.findRange(index).equals(pr))
                {
                    /** Yepp, same range, so add the element to the current wrapperStack */
                    wrapperStack.push(range);

                    /** Continue */
                    continue;
                }
                else
                {
                    /** No, push this range as new range into a new wrapperStack */
                    wrapperStacks.push(wrapperStack);
                    wrapperStack  = new Stack();
                    wrapperStack.push(range);

                    /** Save range */
                    pr = range.findRange(index);

                    /** Continue */
                    continue;
                }
            }
            // This is reached only for the first range. Later ranges either join the current group
            // or start a new one in the branches above.
            wrapperStack.push(range);

            /** Save range */
            pr = range.findRange(index);
        }

        /** Save last stack */
        if (wrapperStack.size() > 0)
            wrapperStacks.push(wrapperStack);

        /** Now iterate over wrapperStacks and build the tree */
        for (int x = 0; x < wrapperStacks.size(); x++)
        {
            /** Get the last child */
            Node lastChild = curNode.getLastChild();

            /** Check if the last child can be reused */
            if (lastChild != null && lastChild instanceof Element)
            {
                /** Yes it is an element, check if we can match the current stack with it */
                if (importer.getDoc().getInternalNodeName(lastChild).equals("inline"))
                {
                    /** Does this element match the style stack? */
                    if (matchesStack((Element)lastChild, (Stack)wrapperStacks.elementAt(x)))
                    {
                        /** Reassign position pointer */
                        curNode = lastChild;

                        /** Now continue */
                        continue;
                    }
                }
            }

            /** Then we need to add a new inline element */
            Element       newNode  = document.createElement("http://www.vendor.example/namespace/2006/upcast-internal", "inline");
                    // Each new wrapper's style is derived from the previous one, so inner wrappers
                    // inherit the attributes of the outer ones.
                    newXNode = pipeline.getUpcastDocument().getXNode(newNode);

            /** Derive a new style for the new element */
            newXNode.setCharacterStyle( curStyle = deriveStyle((Stack)wrapperStacks.elementAt(x), curStyle) );

            /** Reassign position pointer */
            curNode = curNode.appendChild(newNode);
        }

        /** Return current node */
        return curNode;
    }

    /** Turns the stack of RangeTracker objects into an RTFStyle object */
    protected RTFStyle deriveStyle(Stack ranges, RTFStyle sourceStyle)
    {
        /** Create a new style based on the source style */
        RTFStyle newStyle = new RTFStyle(importer, sourceStyle);

        /** Aaand turn all ranges into attributes */
        for (int x = 0; x < ranges.size(); x++)
        {
            /** Get current range */
            RangeTracker range = (RangeTracker) ranges.elementAt(x);

            /** Create attribute in new style */
            newStyle.putObject(newStyle.getCharacterMap(), range.name, range.value);
        }

        /** Return the style */
        return newStyle;
    }

    /** Checks if the style of inlineElement matches the ranges in styleStack */
    protected boolean matchesStack(Element inlineElement, Stack styleStack) throws UpcastException
    {
        /** Get the style of the element */
        RTFStyle     elStyle = pipeline.getUpcastDocument().getXNode(inlineElement).getCharacterStyle();
        Hashtable ranges  = new Hashtable();

        /** Copy elStyle to ranges */
        for (Object keyObj : elStyle.getCharacterMap().keySet()) { String key = (String) keyObj;
            // Keys are mapped through getAttributeName, and the value is fetched under the mapped
            // name before the null check.
            String name = RTFStyle.filterProperty(key);
            Object o    = elStyle.getCharacterMap().get(name);

            // Names that getAttributeName maps to null are left out of the comparison.
            if (name != null)
                ranges.put(name, o);
        }

        /** Iterate over the stack */
        for (int x = 0; x < styleStack.size(); x++)
        {
            /** Get current range */
            RangeTracker range = (RangeTracker) styleStack.elementAt(x);

            /** element must contain attribute */
            Object o;
            // Every range in the stack must exist on the element. Only ranges with equal values
            // are ticked off, so a different value leaves its name in ranges and the match fails.
            if ((o = ranges.get(range.name)) == null)
                /** stop match here */
                return false;

            /** verify attribute value */
            if (o.equals(range.value))
                /** remove from 'ranges' table */
                ranges.remove(range.name);
        }

        /** Check for the rest of ranges */
        if (ranges.size() == 0)
            /** Match */
            return true;

        /** Unmatched */
        return false;
    }

    /** Orders the ranges according to the configured inline resolution algorithm */
    private Stack orderByRange(Stack s, int index)
    {
        /** The ordered ranges */
        Stack os = new Stack();

        /** Case distinction */
        if (importer.getParameterString("InlineResolutionAlgorithm", "preferBiggestRange").equals("preferBiggestRange"))
        {
            /** First take the _ref and _link items (and _gentext other than note numbers) */
            for (int x = 0; x < s.size(); x++)
            {
                /** Get current range */
                RangeTracker range = (RangeTracker) s.elementAt(x);

                /** always put these ranges at the front */
                if (range.name.startsWith("_ref")  || range.name.startsWith("_link")   ||
                    range.name.startsWith("_gentext") &&
                      !range.value.equals("upcast-NOTENUMBER") &&
                      !range.value.equals("upcast-FOOTNOTENUMBER") &&
                      !range.value.equals("upcast-ENDNOTENUMBER") &&
                      !range.value.equals("upcast-ANNOTATIONNUMBER"))
                {
                    /** Push range and remove it for further processing in this level */
                    os.push(s.elementAt(x));
                    // Stepping x back after the removal keeps the loop from skipping the element
                    // that shifts into the freed slot.
                    s.removeElementAt(x--);
                    continue;
                }
            }

            /** Then take the _sid and _noterefinst items (and _gentext other than note numbers) */
            for (int x = 0; x < s.size(); x++)
            {
                /** Get current range */
                RangeTracker range = (RangeTracker) s.elementAt(x);

                /** put these ranges next */
                if (range.name.startsWith("_sid")  || range.name.startsWith("_noterefinst")   ||
                    range.name.startsWith("_gentext") &&
                      !range.value.equals("upcast-NOTENUMBER") &&
                      !range.value.equals("upcast-FOOTNOTENUMBER") &&
                      !range.value.equals("upcast-ENDNOTENUMBER") &&
                      !range.value.equals("upcast-ANNOTATIONNUMBER"))
                {
                    /** Push range and remove it for further processing in this level */
                    os.push(s.elementAt(x));
                    // Stepping x back after the removal keeps the loop from skipping the element
                    // that shifts into the freed slot.
                    s.removeElementAt(x--);
                    continue;
                }
            }

            /** Now push the remaining ranges, longest first */
            while (s.size() > 0)
            {
                /** Variables */
                int highestRange = 0;
                int highestIndex = 0;

                /** Iterate all ranges */
                for (int y = 0; y < s.size(); y++)
                {
                    /** Calculate and compare ranges */
                    int newRange = (((RangeTracker)s.elementAt(y))).rangeLength(index);

                    /** Compare */
                    if (newRange > highestRange)
                    {
                        /** Select the element with the currently highest range */
                        highestRange = newRange;
                        // Only a strictly greater length replaces the choice, so among equally
                        // long ranges the first one in stack order wins. Starting highestRange at
                        // 0 means that when every remaining length is 0, the element at index 0 is
                        // taken.
                        highestIndex = y;
                    }
                }

                /** Process the element with the currently biggest range */
                os.push(s.elementAt(highestIndex));
                // Removing the chosen range shrinks the stack, so the while loop ends after every
                // range has been pushed once.
                s.removeElementAt(highestIndex);
            }

            /** Return the optimized order */
            return os;
        }
        else
        {
            /** Warn the user that we do not yet support 'preferSameRange' */
            getLogger().warn("inline resolution algorithm 'preferSameRange' not yet supported. " +
                          "Using 'preferBiggestRange' instead.");

            /** Remove this parameter */
            importer.removeParameter("InlineResolutionAlgorithm");

            /** Return normally optimized order instead */
            return orderByRange(s, index);
        }
    }

    /** Returns a stack of the RangeTracker objects that cover 'index' */
    private Stack collectCovering(int index)
    {
        // Hashtable enumeration order is unspecified, so this stack has no defined order until
        // orderByRange sorts it.
        Stack s = new Stack();

        /** Iterate over hashtable */
        for (Enumeration e = inlines.keys() ; e.hasMoreElements() ;)
        {
            /** Get the key to query the hashtable */
            String key = (String) e.nextElement();

            /** Handle the RangeTracker entry */
            RangeTracker t = inlines.get(key);

            /** Ignore if index is not covered */
            if (!t.isTouched(index))
                continue;

            /** Add to stack */
            s.push(t);
        }

        /** Return the stack */
        return s;
    }

    /** Returns the attribute names and values of all ranges that cover 'index' */
    private Hashtable attributesAt(int index)
    {
        // If two covering ranges share a name, the later one enumerated overwrites the earlier
        // value.
        Hashtable r = new Hashtable();

        /** Iterate over hashtable */
        for (Enumeration e = inlines.keys() ; e.hasMoreElements() ;)
        {
            /** Get the key to query the hashtable */
            String key = (String) e.nextElement();

            /** Handle the RangeTracker entry */
            RangeTracker t = inlines.get(key);

            /** Ignore if index is not covered */
            if (!t.isTouched(index))
                continue;

            /** Add to hashtable */
            r.put(t.name, t.value);
        }

        /** Return the hashtable */
        return r;
    }

    /** Splits the ranges at the positions where the character style defines
        a different value for the attribute */
    private Hashtable adjustRanges(Hashtable<String, RangeTracker> inlines, int length, Vector<RTFStyle> charStyles)
    {
        /** Iterate over hashtable */
        for (Enumeration e = inlines.keys() ; e.hasMoreElements() ;)
        {
            /** Get the key to query the hashtable */
            String key = (String) e.nextElement();

            /** Handle the RangeTracker entry */
            RangeTracker t = inlines.get(key);

            /** Ignore character style range */
            if (t.name.equals("_sid"))
                continue;

            /** Iterate over each position */
            for (int y = 0; y < length; y++)
            {
                /** Get current charStyle */
                RTFStyle cs = charStyles.elementAt(y);

                /** Continue if non existent */
                if (cs == null)
                    continue;

                /** Get sid range */
                RangeTracker sid = inlines.get(cs.getValueString("_sid"));

                /** Range covers this position and the character style defines the attribute */
                if (t.isTouched(y) && cs.hasOwnProperty(cs.getCharacterMap(), t.name))
                {
                    /** Debugging */
                    if (logger.isDebugEnabled())
                        getLogger().detail(t.name + ": here=" + t.value.toString() + " cs=" + cs.getObject(cs.getCharacterMap(), t.name).toString());

                    /** Compare values */
                    if (!cs.getObject(cs.getCharacterMap(), t.name).toString().equals(t.value.toString()))
                    {
                        /** Split range at this position */
                        t.split(y);

                        /** Split range at the end of the character style range */
                        t.split(y + sid.remainingFrom(y));
                    }
                }
            }
        }

        /** Return adjusted ranges */
        return inlines;
    }

    /** Hook for refining the range stacks; returns null if nothing is changed.
        Subclasses may override it. */
    protected StackPair refine(StackPair p, Vector hoistedPairs)
    {
        // Returning null means the caller keeps its existing range table and skips pass 2.
        return null;
    }

    /** Return the logsource object */
    public final LogSource getLogger()
        { return logger; }
}
