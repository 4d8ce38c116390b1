package de.lanrovia.upcast.core;

import de.lanrovia.upcast.Pipeline;
import de.lanrovia.upcast.util.namespace.NamespaceManager;
import de.lanrovia.util.UpcastException;
import de.lanrovia.util.log.LogEvent;
import de.lanrovia.util.markup.XNode;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.dom.NodeImpl;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;

/**
 * Wraps one lazily created Xerces DOM document and the namespace manager whose prefixes are used
 * for its qualified names. It also manages the XNode data that is attached to nodes as DOM user
 * data.
 */
public class UpcastDocument
{
    private Pipeline pipeline;
    private Document document = null;
    private NamespaceManager namespaceManager;
    private long nodeCount = 0;

    public UpcastDocument(Pipeline pipeline)
    {
        this.pipeline = pipeline;
    }

    public Document getDocument()
    {
        // The document is built on first access, so callers never have to call initDocument
        // themselves.
        if (this.document == null)
        {
            this.initDocument();
        }
        return this.document;
    }

    public final Pipeline getPipeline()
    {
        return this.pipeline;
    }

    public void initDocument()
    {
        // The document and the namespace manager are replaced together. Prefixes handed out for an
        // earlier document do not carry over to the new one.
        this.document = new DocumentImpl();
        this.namespaceManager = new NamespaceManager();
    }

    public NamespaceManager getNamespaceManager()
    {
        if (this.namespaceManager == null)
        {
            this.initDocument();
        }
        return this.namespaceManager;
    }

    // Creates a text node
    public Text createTextNode(String nodeValue)
    {
        return this.getDocument().createTextNode(nodeValue);
    }

    // Creates a CDATA section containing the given data
    public CDATASection createCDataSection(String data)
    {
        return this.getDocument().createCDATASection(data);
    }

    // Creates a PI with a given target and data
    public ProcessingInstruction createProcessingInstruction(String target, String data)
    {
        return this.getDocument().createProcessingInstruction(target, data);
    }


    // Creates a comment node given the specified string
    public Comment createComment(String data)
    {
        return this.getDocument().createComment(data);
    }


    // Returns the root element of this document
    public Element getRootElement()
    {
        // getDocument creates an empty document when none exists. That document has no root
        // element yet, so the result can still be null.
        if (this.getDocument() == null)
        {
            return null;
        }
        else
        {
            return this.getDocument().getDocumentElement();
        }
    }

    // Factory method; creates a DocumentFragment object associated with this document.
    public DocumentFragment createDocumentFragment()
    {
        return this.getDocument().createDocumentFragment();
    }


    // Factory method; creates a Element object associated with this document.
    public Element createElement(String namespaceURI, String localName)
    {
        return this.createNamespacedElement(namespaceURI, null, localName);
    } // of method


    // Factory method; creates a Element object associated with this document.
    public Element createNamespacedElement(String namespaceURI, String suggestedPrefix, String localName)
    {
        // A null namespace gives an unprefixed element. Otherwise the manager supplies a prefix,
        // for example "uc" with local name "para" gives "uc:para".
        if (namespaceURI == null)
        {
            return this.getDocument().createElementNS(null, localName);
        } // if
        return this.getDocument().createElementNS(namespaceURI, this.namespaceManager.ensurePrefix(namespaceURI, suggestedPrefix) + ":" + localName);
    } // of method


    // Factory method; creates a Element object associated with this document.
    public Element createInternalElement(String localName)
    {
        return this.getDocument().createElementNS(
            "http://www.vendor.example/namespace/2006/upcast-internal",
            this.namespaceManager.ensurePrefix("http://www.vendor.example/namespace/2006/upcast-internal") +
            ":" + localName);
    } // of method()


    // Adds an attribute node to the attribute node list of an element.
    public void setNamespacedAttribute(Element node, String namespace, String localName, String value)
    {
        // Attribute values are interned, so equal strings share one instance across the tree.
        if (namespace == null)
        {
            node.setAttributeNS(null, localName, value.intern());
        } // if
        else
        {
            node.setAttributeNS(namespace, this.namespaceManager.ensurePrefix(namespace) + ":" + localName, value.intern());
        } // else

        if (namespace != null && namespace.equals("http://www.vendor.example/namespace/2006/upcast-internal"))
        {
            // Registering id and rawtarget as ID attributes lets getElementById find elements by
            // these internal attributes.
            if (localName.equals("id") || localName.equals("rawtarget"))
            {
                node.setIdAttributeNS("http://www.vendor.example/namespace/2006/upcast-internal", localName, true);
            } // if
        } // if
    } // of method


    // Adds an attribute node to the attribute node list of an element.
    public void setInternalAttribute(Element node, String localName, String value)
    {
        node.setAttributeNS("http://www.vendor.example/namespace/2006/upcast-internal",
                            this.namespaceManager.ensurePrefix("http://www.vendor.example/namespace/2006/upcast-internal") +
                            ":" + localName, value.intern());

        // Internal id and rawtarget values are registered as IDs here too, matching
        // setNamespacedAttribute.
        if (localName.equals("id") || localName.equals("rawtarget"))
        {
            node.setIdAttributeNS("http://www.vendor.example/namespace/2006/upcast-internal", localName, true);
        } // if
    } // of method


    // Adds an attribute node to the attribute node list of an element.
    public void setShapeAttribute(Element node, String localName, String value)
    {
        node.setAttributeNS("http://www.vendor.example/namespace/upcast-shape",
                            this.namespaceManager.ensurePrefix("http://www.vendor.example/namespace/upcast-shape") +
                            ":" + localName, value.intern());

    } // of method()


    // Returns true when an internal node has an internal attribute with the given name
    public static boolean hasInternalAttribute(Element node, String localName)
    {
        return node.hasAttributeNS("http://www.vendor.example/namespace/2006/upcast-internal", localName);
    } // of method


    // Returns an internal attribute from internal node
    public static String getInternalAttribute(Element node, String localName)
    {
        return node.getAttributeNS("http://www.vendor.example/namespace/2006/upcast-internal", localName);
    } // of method


    // Returns an internal attribute from internal node
    public static String getInternalAttributeOrDefault(Element node, String localName, String defaultValue)
    {
        // getAttributeNS returns "" for a missing attribute, so presence is checked first. This
        // keeps the default apart from an attribute that exists but is empty.
        if (!hasInternalAttribute(node,localName))
        {
            return defaultValue;
        }
        else
        {
            return node.getAttributeNS("http://www.vendor.example/namespace/2006/upcast-internal", localName);
        }
    } // of method


    // Removes an internal attribute
    public static void removeInternalAttribute(Element node, String localName)
    {
        node.removeAttributeNS("http://www.vendor.example/namespace/2006/upcast-internal", localName);
    } // of method



    // Removes a child node and clears the removed data recursively
    public static void removeChildNode(Node parent, Node child)
    {
            // The subtree is detached before its XNode data is reset. Its nodes keep no per-node
            // state once they leave the tree.
            parent.removeChild(child);
            UpcastDocument.clearXNodesRecursively(child);
    } // of method


    // Gets the name of an element in the internal namespace or the full name of a node
    public static String getInternalNodeName(Node node)
    {
        // Elements outside the internal namespace give "". Non-element nodes give their DOM name,
        // for example "#text".
        if (node instanceof Element)
        {
            String namespace = ((Element) node).getNamespaceURI();
            if (namespace != null && namespace.equals("http://www.vendor.example/namespace/2006/upcast-internal"))
            {
                return ((Element) node).getLocalName();
            }
            else
            {
                return "";
            }
        }
        else
        {
            return node.getNodeName();
        }
    }


    // Removes the XNode extension if there is one
    public static void clearXNode(Node node)
    {
        XNode dataBlock = null;
        // Checking first avoids getDetachedXNode creating a fresh XNode only for it to be reset
        // straight away.
        if (hasXNode(node))
        {
            dataBlock = getDetachedXNode(node);
        }

        if (dataBlock != null)
        {
            dataBlock.reset();
            // The keyed DOM Level 3 user-data call is tried first. The older single-slot Xerces
            // call is the fallback. Both failing raises event -157, carrying the first error.
            try
            {
                ((NodeImpl) node).setUserData("uC",null,null);
            }
            catch (Throwable errorDOM3)
            {
                try
                {
                    ((NodeImpl) node).setUserData(null);
                }
                catch (Throwable errorOld)
                {
                    throw new UpcastException(new LogEvent(-157, new Object[]{errorDOM3.toString()}));
                }
            }
        }
    } // of method()


    // Removes the XNode extensions of a node and all its descendants
    public static void clearXNodesRecursively(Node node)
    {
        // The child list and its length are read before this node is cleared. Clearing touches
        // only user data, so the children do not change during the loop.
        NodeList children = node.getChildNodes();
        int l = children.getLength();

        clearXNode(node);

        for (int i = 0; i < l; i++)
        {
            clearXNodesRecursively(children.item(i));
        }
    } // of method()


    // Returns the XNode or creates one if it does not exist
    public XNode getXNode(Node node) throws UpcastException
    {
        // Every XNode accessor uses the same user-data key and the same fallback order. Changing
        // the key in one place would hide data stored through the others.
        try
        {
            NodeImpl nodeImpl = ((NodeImpl) node);

            Object dataBlock = nodeImpl.getUserData("uC");
            if (dataBlock == null)
            {
                // A new XNode is bound to this document's pipeline and stored, so later calls
                // return the same instance.
                dataBlock = new XNode(this.getPipeline());
                nodeImpl.setUserData("uC",dataBlock,null);
            }
            return (XNode) dataBlock;
        }
        catch (Throwable errorDOM3)
        {
            try
            {
                NodeImpl nodeImpl = ((NodeImpl) node);

                Object dataBlock = nodeImpl.getUserData();
                if (dataBlock == null)
                {
                    dataBlock = new XNode(this.getPipeline());
                    nodeImpl.setUserData(dataBlock);
                }
                return (XNode) dataBlock;
            }
            catch (Throwable errorOld)
            {
                throw new UpcastException(new LogEvent(-157, new Object[]{errorDOM3.toString()}));
            }
        }
    } // of method()


    // Returns the XNode or creates one without a pipeline if it does not exist
    public static XNode getDetachedXNode(Node node) throws UpcastException
    {
        // This static variant has no pipeline available, so any XNode it creates holds null. An
        // existing XNode is returned unchanged.
        try
        {
            NodeImpl nodeImpl = ((NodeImpl) node);

            Object dataBlock = nodeImpl.getUserData("uC");
            if (dataBlock == null)
            {
                dataBlock = new XNode(null);
                nodeImpl.setUserData("uC",dataBlock,null);
            }
            return (XNode) dataBlock;
        }
        catch (Throwable errorDOM3)
        {
            try
            {
                NodeImpl nodeImpl = ((NodeImpl) node);

                Object dataBlock = nodeImpl.getUserData();
                if (dataBlock == null)
                {
                    dataBlock = new XNode(null);
                    nodeImpl.setUserData(dataBlock);
                }
                return (XNode) dataBlock;
            }
            catch (Throwable errorOld)
            {
                throw new UpcastException(new LogEvent(-157, new Object[]{errorDOM3.toString()}));
            }
        }
    } // of method()


    // Returns true if the node carries an XNode
    public static boolean hasXNode(Node node) throws UpcastException
    {
        // This only looks up the data and never creates an XNode, unlike the two getters.
        try
        {
            NodeImpl nodeImpl = ((NodeImpl) node);

            Object dataBlock = nodeImpl.getUserData("uC");
            return (dataBlock != null);
        }
        catch (Throwable errorDOM3)
        {
            try
            {
                NodeImpl nodeImpl = ((NodeImpl) node);

                Object dataBlock = nodeImpl.getUserData();
                return (dataBlock != null);
            }
            catch (Throwable errorOld)
            {
                throw new UpcastException(new LogEvent(-157, new Object[]{errorDOM3.toString()}));
            }
        }
    } // of method()


    /**
     * Holds the value from the last computeNodeCount call, and 0 before the first call.
     */
    public final long getNodeCount()
    {
        return this.nodeCount;
    }

    /**
     * Counts the node itself plus all its descendants. A root element with two text children gives
     * 3.
     */
    private long countNodes(Node node)
    {
        long count = 1;
        if (node.hasChildNodes())
        {
            NodeList childNodes = node.getChildNodes();
            for (int i = 0; i < childNodes.getLength(); i++)
            {
                count += countNodes(childNodes.item(i));
            }
        }
        return count;
    }

    public long computeNodeCount()
    {
        try
        {
            // Counting starts at the root element, so the document node is not included. If
            // counting throws, for example when there is no root element yet, 0 is returned and
            // the stored count stays unchanged.
            return this.nodeCount = countNodes(this.getDocument().getDocumentElement());
        }
        catch (Exception e)
        {
            return 0;
        }
    }
}
