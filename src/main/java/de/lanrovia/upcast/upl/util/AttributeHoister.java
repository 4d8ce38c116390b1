package de.lanrovia.upcast.upl.util;

import de.lanrovia.upcast.upl.prg.AbstractUplException;
import de.lanrovia.upcast.upl.prg.UplException;
import de.lanrovia.upcast.upl.val.UPLId;
import de.lanrovia.upcast.upl.val.UPLList;
import de.lanrovia.upcast.upl.val.UPLValue;
import de.lanrovia.upcast.upl.val.UPLValueException;
import de.lanrovia.upcast.util.namespace.NamespaceManager;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * provides the functionality needed for UPL's "hoist attribute" operations in UPL.core
 */
public class AttributeHoister {
    // variables
    private Context context = null;
    private UPLRunner runner = null;
    private UPLId hoistId = null;
    private UPLId valueId = null;
    private UPLId compareId = null;
    private UPLList hoistableAttributes = null;
    private NamespaceManager namespaces = null;

    /**
     * @param namespaces            the namespace mapping used to resolve attribute names
     * @param context               the UPL context for the operation
     * @param hoistId               the name to be used for the attribute indicating a hoist point
     * @param valueId               the name to be used for the attribute holding the hoisted value of banked attributes
     * @param compareId             the optional name of a builtin compare function to use when comparing hoisted values
     * @param hoistableAttributes   (reference) a UPL.core list of attribute names that should be considered for optimization
     */
    public AttributeHoister(final NamespaceManager namespaces, final Context context, final UPLId hoistId, final UPLId valueId, final UPLId compareId, final UPLList hoistableAttributes) {
        super();
        this.context = context;
        this.runner = context.getRunner();
        this.hoistId = hoistId;
        this.valueId = valueId;
        this.compareId = compareId;
        this.hoistableAttributes = hoistableAttributes;
        this.namespaces = namespaces;
    }

    // methods
    /**
     * transforms the context node of the wrapped context and all its descendants
     * according to the different hoisting options supported by these parameters
     * @throws AbstractUplException
     */
    public void hoistAttributes() throws AbstractUplException {
        if (context.getContextNode().getNodeType() != Node.ELEMENT_NODE) {
            throw new UplException("attribute hoisting can only be called on element nodes");
        }
        // Hoisting always walks the whole document from its root, even when the context node lies
        // deeper, so settings on ancestors are picked up on the way down.
        Element root = context.getComponent().getPipeline().getDomDocument().getDocumentElement();
        hoistElement(
            root,
            new Context(root, context.getComponent(), context.getRunner(), true).getAttribute(
                (NamespaceManager) null, null, hoistId.getQualifiedName()
            ),
            (root == context.getContextNode())
        );
    }

    /**
     * @param element the current context node being transformed
     * @param computed if non-null, the evaluated hoisting setting inherited from an ancestor that indicates the value of children that "share" the hoisted attribute
     * @param inject if true, hoisted attributes should be injected where this is possible
     * @return if this returns a non-null value, it indicates that hoisted attributes should be injected at the parent level (regardless of "inject")
     */
    private UPLValue hoistElement(final Element element, final UPLValue computed, boolean inject) throws AbstractUplException {
        // Stays true only while every child element reports the same non-null value and no
        // non-element child breaks the run; any mismatch stops this element from taking the
        // hoisted value.
        boolean assimilate = true;
        UPLValue mutual = null;
        Context localContext = new Context(element, context.getComponent(), context.getRunner(), true);
        // A hoist setting on this element itself takes precedence over the one inherited from the
        // ancestor; only when it is absent does the inherited value apply.
        UPLValue local = localContext.getAttribute((NamespaceManager) null, null, hoistId.getQualifiedName());
        if (local == null) local = computed;
        UPLValue evalresult = null;
        // Once the walk reaches the context node, injection stays on for that node and its whole
        // subtree, because the flag is passed down unchanged.
        inject |= (element == context.getContextNode());
        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child instanceof Element) {
                evalresult = hoistElement((Element)child, local, inject);
                // Only a child at index 0 seeds the shared value; when the first child is text,
                // the seed comes from the else branch instead.
                if (i == 0) mutual = evalresult;
                // A null on the left compares equal to anything, so a missing shared value never
                // blocks the match on its own.
                boolean match = valuesEqual(mutual, evalresult);
                if (inject && mutual != null && match) {
                    Context childContext = new Context(child, context.getComponent(), context.getRunner(), true);
                    if (isUnshadowed(childContext)) {
                        childContext.setAttribute(valueId.getQualifiedName(), mutual.getAsString());
                    }
                } else assimilate = false;
            } else {
                // For non-element children the reference comparison is deliberate: any text or
                // comment node whose shared value is not this same local instance cancels
                // assimilation.
                if (i == 0) evalresult = mutual = local;
                if (mutual != local) assimilate = false;
            }
        }
        // The value is written on this element only if all its children agreed and the element is
        // not listed as hoistable, and then preceding siblings' descendants are marked with the
        // value attribute name.
        if (assimilate && inject && mutual != null && isUnshadowed(localContext)) {
            localContext.setAttribute(valueId.getQualifiedName(), mutual.getAsString());
            localContext.removeAttributes(namespaces, "descendant::*", valueId.getQualifiedName());
        }
        if (assimilate) {
            // With no children at all, the element's own setting (or the inherited one) becomes
            // its result, so leaf elements still report a value upward.
            mutual = (mutual == null) ? local : mutual;
            evalresult = mutual;
        } else evalresult = null;
        return evalresult;
    }

    /**
     * @param first
     * @param second
     * @return true if the values are equal under the effects of the current compare expression (if any)
     */
    private boolean valuesEqual(final UPLValue first, final UPLValue second) throws UplException {
        // Two nulls are equal, and a null second value never matches; a null first value matches
        // anything, which lets the first child seed the comparison.
        if (first == null && second == null) return true;
        if (second == null) return false;
        if (first == null) return true;
        // A compare id passed to the constructor always makes comparison fail here, even when both
        // values exist.
        if (compareId != null) throw new UplException(
            "custom comparison function for hoistable attributes not yet supported"
        );
        return first.equals(second);
    }

    /**
     * @return <code>false</code> if the specified context matches any name in the hoistable attributes list
     * @throws UplException 
     * @throws UPLValueException 
     */
    private boolean isUnshadowed(final Context context) throws UPLValueException, UplException {
        // A null list means nothing is shadowed, so every element may receive the value attribute.
        if (hoistableAttributes != null) {
            for (int i = 0; i < hoistableAttributes.getLength(); i++) {
                if (context.isNamespace(
                    UPLId.castToId(namespaces, hoistableAttributes.getValue(i)).getQualifiedName()
                )) return false;
            }
        }
        return true;
    }
}
