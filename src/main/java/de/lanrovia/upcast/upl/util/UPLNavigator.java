/*
 * Extends Jaxen's DOM navigator so that the attribute axis of an element yields its DOM attributes
 * and also CSS property values, which appear as AttributeNode objects in three dedicated
 * namespaces. getAttributeAxisIterator builds an AttributeIterator from the shared Context and
 * from the NamespaceXPath set through setXPath. That iterator uses the expression's namespace
 * prefixes to decide which CSS sources to include. The overridden name, value, parent and
 * isAttribute accessors let Jaxen handle AttributeNode like a DOM Attr. getDocument loads
 * documents through the pipeline's resolver and preferences when a context is present.
 */
package de.lanrovia.upcast.upl.util;

import de.lanrovia.upcast.util.namespace.QualifiedName;
import de.lanrovia.util.inout.InputProxy;
import de.lanrovia.util.markup.XMLProcessingConfiguration;
import de.lanrovia.util.markup.XMLTools;
import de.lanrovia.util.style.CSSPropertyFilter;
import de.lanrovia.util.style.val.CSSValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jaxen.FunctionCallException;
import org.jaxen.JaxenConstants;
import org.jaxen.XPath;
import org.jaxen.dom.DocumentNavigator;
import org.jaxen.saxpath.SAXPathException;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class UPLNavigator extends DocumentNavigator {
    /**
     * Supplies the component, runner and pipeline for per-element contexts and for loading
     * documents. When it is null, getDocument falls back to the Jaxen default.
     */
    private Context context = null;

    /**
     * Its namespace prefixes choose the CSS stages of each AttributeIterator. It must be set
     * before the attribute axis is walked, because the iterator reads its namespaces when it is
     * constructed.
     */
    protected NamespaceXPath xPath = null;

    /**
     * Attribute object carrying a qualified name, a string value and the element it belongs to.
     * CSS properties are exposed through it, and so are DOM attributes, whose name is rebuilt from
     * the Attr.
     */
    public static class AttributeNode {
        private QualifiedName name = null;

        private String value = null;

        private Node node = null;

        public AttributeNode(QualifiedName name, String value, Node node) {
            this.name = name;
            this.value = value;
            this.node = node;
        }

        /**
         * @return Returns the node.
         */
        public Node getNode() {
            return node;
        }

        /**
         * @return Returns the name.
         */
        public QualifiedName getName() {
            return name;
        }

        /**
         * @return Returns the value.
         */
        public String getValue() {
            return value;
        }

        /**
         * Returns the value, so converting a node to a string gives its attribute text.
         */
        public String toString() {
            return getValue();
        }
    }

    public UPLNavigator(Context context) {
        super();
        this.context = context;
    }

    public void setXPath(NamespaceXPath xPath) {
        this.xPath = xPath;
    }

    /**
     * Only elements get an attribute iterator; other nodes get Jaxen's empty iterator. Any
     * exception from building the iterator, such as one caused by an unset xPath, is rethrown
     * unchecked and carries only its toString text.
     */
    public Iterator getAttributeAxisIterator(Object contextNode) {
        if (isElement(contextNode)) {
            try {
                return new AttributeIterator(context, (Node) contextNode, xPath);
            }
            catch (Exception e) {
                throw new UnsupportedOperationException(e.toString());
            }
        }
        return JaxenConstants.EMPTY_ITERATOR;
    }

    /**
     * Every expression parsed through this navigator becomes a NamespaceXPath bound to the same
     * context.
     */
    public XPath parseXPath(String xpath) throws SAXPathException {
        return new NamespaceXPath(context, xpath);
    }

    /**
     * Iterates over the element's attributes first, then over its CSS, CSS override
     * and CSS class properties, each only if the XPath refers to that namespace.
     */
    private static class AttributeIterator implements Iterator {
        /**
         * Holds the result of the most recent collect call, and each stage replaces it with a
         * fresh map. Its keys decide which entries collapse: DOM attributes are keyed by qualified
         * name, CSS properties by local name after the prefix strip.
         */
        private HashMap collected = null;

        /**
         * Sub-iterator of the current stage; null means the next stage has to be loaded.
         */
        Iterator iterator = null;

        NamespaceXPath xPath = null;

        private boolean cssEnabled = false;

        private boolean cssOverrideEnabled = false;

        private boolean cssClassEnabled = false;

        Context context = null;

        Node node = null;

        /**
         * Stage counter walked by hasNext: -1 comes before DOM attributes, 0 before CSS, 2 before
         * override CSS, 3 before class CSS, and 4 means done.
         */
        int state = -1;

        AttributeIterator(Context context, Node node, NamespaceXPath xPath) throws Exception {
            super();
            this.context = context;
            this.node = node;
            this.xPath = xPath;

            // A wildcard prefix turns on all three CSS stages. Otherwise each declared prefix is
            // translated to its URI and only the matching stages are enabled, and prefixes with no
            // URI are skipped. The DOM attribute stage runs regardless of these flags.
            if (xPath.getNamespaces().contains(NamespaceXPath.wildcardPrefix)) {
                cssEnabled = true;
                cssClassEnabled = true;
                cssOverrideEnabled = true;
            } else {
                Iterator i = xPath.getNamespaces().iterator();
                while (i.hasNext()) {
                    String prefix = (String) i.next();
                    String ns = xPath.getNamespaceContext().translateNamespacePrefixToUri(prefix);
                    if (ns == null) continue;
                    if (ns.equals("http://www.vendor.example/namespace/2006/upcast-cssclass")) {
                        cssClassEnabled = true;
                    }
                    else if (ns.equals("http://www.vendor.example/namespace/2006/upcast-css")) {
                        cssEnabled = true;
                    }
                    else if (ns.equals("http://www.vendor.example/namespace/2006/upcast-cssoverride")) {
                        cssOverrideEnabled = true;
                    }
                }
            }
        }

        /**
         * Advances through the stages until one yields an entry. With no active sub-iterator, it
         * loads the current stage's list (or leaves null if that stage is disabled), bumps the
         * state and recurses; an exhausted sub-iterator is dropped the same way. Example with only
         * CSS enabled and an element without attributes: -1 loads an empty list, which the
         * recursion drops; 0 loads the CSS list and returns true if it has entries; otherwise 2
         * and 3 load nothing and 4 returns false.
         */
        public boolean hasNext() {
            if (iterator == null) {
                switch (state) {
                    case -1:
                        iterator = collectAttributes(context, node).iterator();
                        state = 0;
                        break;
                    case 0:
                        if (cssEnabled) {
                            iterator = collectCssProperties(context, node).iterator();
                        }
                        else {
                            iterator = null;
                        }
                        state = 2;
                        break;
                    case 2:
                        if (cssOverrideEnabled) {
                            iterator = collectCssOverrideProperties(context, node).iterator();
                        }
                        else {
                            iterator = null;
                        }
                        state = 3;
                        break;
                    case 3:
                        if (cssClassEnabled) {
                            iterator = collectCssClassProperties(context, node).iterator();
                        }
                        else {
                            iterator = null;
                        }
                        state = 4;
                        break;
                    case 4:
                        return false;
                }
            }
            else {
                if (iterator.hasNext()) {
                    return true;
                }
                else
                    iterator = null;
            }
            return hasNext();
        }

        /**
         * Delegates to the current stage's sub-iterator, which only hasNext sets up, so hasNext
         * must be called before each next.
         */
        public Object next() {
            return iterator.next();
        }

        public void remove() {
            throw new UnsupportedOperationException();
        }

        /**
         * Builds one AttributeNode per DOM attribute, named from the Attr itself and pointing back
         * at the element as its parent.
         */
        private ArrayList collectAttributes(Context context, Node attributeSource) {
            if (attributeSource.getNodeType() == Node.ELEMENT_NODE) {
                Element attributeSourceAsElement = (Element) attributeSource;
                collected = new HashMap();
                NamedNodeMap attributes = attributeSourceAsElement.getAttributes();
                for (int i = 0; i < attributes.getLength(); i++) {
                    collected.put(((Attr) attributes.item(i)).getName(), new AttributeNode(new QualifiedName((Attr) attributes.item(i)), ((Attr) attributes.item(i)).getValue(), attributeSourceAsElement));
                }
            }
            return new ArrayList(collected.values());
        }

        private ArrayList collectCssProperties(Context context, Node attributeSource) {
            if (attributeSource.getNodeType() == Node.ELEMENT_NODE) {
                collected = new HashMap();
                // A fresh Context for this element supplies the markup state whose combined CSS is
                // read. The component and runner come from the outer context.
                Context localContext = new Context(attributeSource, context.getComponent(), context.getRunner(), true);
                if (localContext.getMarkupState().getCombinedCss() != null) {
                    Map properties = localContext.getMarkupState().getCombinedCss();
                    Iterator iterator = properties.keySet().iterator();
                    while (iterator.hasNext()) {
                        String localName = iterator.next().toString();
                        String realLocalName = localName;
                        // A key such as '-ilx-foo' is published as 'ilx-foo' because the leading
                        // hyphen is dropped, while the value is still looked up under the original
                        // key.
                        if (localName.startsWith("-ilx-")) {
                            localName = localName.substring(1);
                        }
                        // Each property becomes an attribute in the css namespace URI, resolved
                        // through the pipeline document's namespace manager. Its text is the
                        // string form of the CSS value.
                        AttributeNode attributeNode = new AttributeNode(new QualifiedName("http://www.vendor.example/namespace/2006/upcast-css", localContext.getComponent().getPipeline().getUpcastDocument().getNamespaceManager(), localName), ((CSSValue) properties.get(realLocalName)).getAsString(), attributeSource);
                        collected.put(localName, attributeNode);
                    }
                }
            }
            return new ArrayList(collected.values());
        }

        /**
         * Same as collectCssProperties, but reads the override properties and uses the cssoverride
         * namespace URI.
         */
        private ArrayList collectCssOverrideProperties(Context context, Node attributeSource) {
            if (attributeSource.getNodeType() == Node.ELEMENT_NODE) {
                collected = new HashMap();
                Context localContext = new Context(attributeSource, context.getComponent(), context.getRunner(), true);
                if (localContext.getMarkupState().getNodeStyle() != null) {
                    // Override properties come from the node style, passing a null filter to
                    // getAllCss.
                    Map properties = localContext.getMarkupState().getNodeStyle().getAllCss((CSSPropertyFilter) null);
                    Iterator iterator = properties.keySet().iterator();
                    while (iterator.hasNext()) {
                        String localName = iterator.next().toString();
                        String realLocalName = localName;
                        if (localName.startsWith("-ilx-")) {
                            localName = localName.substring(1);
                        }
                        AttributeNode attributeNode = new AttributeNode(new QualifiedName("http://www.vendor.example/namespace/2006/upcast-cssoverride", localContext.getComponent().getPipeline().getUpcastDocument().getNamespaceManager(), localName), ((CSSValue) properties.get(realLocalName)).getAsString(), attributeSource);
                        collected.put(localName, attributeNode);
                    }
                }
            }
            return new ArrayList(collected.values());
        }

        private ArrayList collectCssClassProperties(Context context, Node attributeSource) {
            if (attributeSource.getNodeType() == Node.ELEMENT_NODE) {
                collected = new HashMap();
                Context localContext = new Context(attributeSource, context.getComponent(), context.getRunner(), true);
                // The class stage reads the markup state's paragraph CSS and publishes it in the
                // cssclass namespace URI, handling keys the same way as the other CSS stages.
                if (localContext.getMarkupState().getParagraphCss() != null) {
                    Map properties = localContext.getMarkupState().getParagraphCss();
                    Iterator iterator = properties.keySet().iterator();
                    while (iterator.hasNext()) {
                        String localName = iterator.next().toString();
                        String realLocalName = localName;
                        if (localName.startsWith("-ilx-")) {
                            localName = localName.substring(1);
                        }
                        AttributeNode attributeNode = new AttributeNode(new QualifiedName("http://www.vendor.example/namespace/2006/upcast-cssclass", localContext.getComponent().getPipeline().getUpcastDocument().getNamespaceManager(), localName), ((CSSValue) properties.get(realLocalName)).getAsString(), attributeSource);
                        collected.put(localName, attributeNode);
                    }
                }
            }
            return new ArrayList(collected.values());
        }
    }

    /**
     * The parent of an AttributeNode is the element it was collected from, so parent steps work
     * from CSS attributes too.
     */
    public Object getParentNode(Object node) {
        if (node instanceof AttributeNode) { return ((AttributeNode) node).getNode(); }
        return super.getParentNode(node);
    }

    public String getAttributeName(Object attr) {
        // For AttributeNode the name parts come from its QualifiedName: the local name here, and
        // the namespace URI and qualified name in the next two methods. DOM attributes fall
        // through to Jaxen.
        if (attr instanceof AttributeNode) { return ((AttributeNode) attr).getName().getLocalName(); }
        return super.getAttributeName(attr);
    }

    public String getAttributeNamespaceUri(Object attr) {
        if (attr instanceof AttributeNode) { return ((AttributeNode) attr).getName().getNamespaceUri(); }
        return super.getAttributeNamespaceUri(attr);
    }

    public String getAttributeQName(Object attr) {
        if (attr instanceof AttributeNode) { return ((AttributeNode) attr).getName().getQualifiedName(); }
        return super.getAttributeQName(attr);
    }

    public String getAttributeStringValue(Object attr) {
        if (attr instanceof AttributeNode) { return ((AttributeNode) attr).getValue(); }
        return super.getAttributeStringValue(attr);
    }

    /**
     * Reports AttributeNode instances as attributes so that Jaxen treats them as such.
     */
    public boolean isAttribute(Object object) {
        if (object instanceof AttributeNode) { return true; }
        return super.isAttribute(object);
    }

    /**
     * With a context, documents are parsed using the pipeline's resolver for both entities and
     * URIs; without one, Jaxen's default loading is used. Parse and I/O failures surface as
     * FunctionCallException.
     */
    public Object getDocument(String url) throws FunctionCallException {
        if (context != null) {
            InputProxy input = null;
            try {
                XMLProcessingConfiguration config = new XMLProcessingConfiguration();
                config.setEntityResolver(context.getComponent().getPipeline().getResolver());
                config.setUriResolver(context.getComponent().getPipeline().getResolver());
                List l = context.getComponent().getPreferences().findPreferences("http://");
                for (int i = 0; i < l.size(); i++) {
                    String feature = l.get(i).toString();
                    // the feature name follows the last '§' of the preference key
                    config.setFeature(feature.substring(feature.lastIndexOf(167) + 1), new Boolean(context.getComponent().getParameterString(feature, "true")));
                }
                // Set after the loop so that validation stays off even when a preference tries to
                // enable it.
                config.setFeature("http://xml.org/sax/features/validation", Boolean.FALSE);
                // input is assigned inside the call so the finally block closes it once it is
                // opened, and skips closing if the InputProxy constructor itself failed.
                return XMLTools.parseDOM(config, input = new InputProxy(url));
            }
            catch (Exception e) {
                throw new FunctionCallException(e);
            }
            finally {
                if (input != null) input.close();
            }
        }
        else
            return super.getDocument(url);
    }
}
