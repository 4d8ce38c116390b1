package de.lanrovia.util.markup;

import de.lanrovia.upcast.util.namespace.NamespaceManager;
import de.lanrovia.upcast.util.namespace.QualifiedName;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * DOMCreatorHandler adds XML markup provided via SAX events either as child nodes
 * to a reference node, or a subtree to be added before or after the reference node.
 *
 */
public class DOMCreatorHandler extends DefaultHandler {
    
  /**
   * BuildingMode is an enumeration defining the allowed actions for a DOMCreatorHandler
   * when inserting incoming SAX events.
   */
  public enum BuildingMode {
    CHILD,
    BEFORE,
    AFTER,
    FIRST_CHILD,
    LAST_CHILD
  }

  /**
   * referenceNode represents the node the incoming markup is related to:
   * <ul>
   * <li>depending on the buildingMode, the incoming elements are added as children
   * to referenceNode.</li>
   * <li>depending on the buildingMode, the incoming elements are added as a
   * tree of nodes before or after the referenceNode.</li>
   * </ul>
   */
  Node referenceNode = null;

  /**
   * namespaces is used to map the namespaces of incoming SAX events to
   * qualified names.
   */
  NamespaceManager namespaces = null;

  /**
   * currentNode references the container node to which the next incoming node is 
   * added. The attribute's content is adjusted whenever an "element" SAX event
   * occurs.
   */
  Node currentNode = null;

  /**
   * document references the Document to use when creating nodes from event
   * input.
   */
  Document document = null;

  /**
   * buildingMode is set upon instantiation, denoting where the assembled
   * document fragment is inserted relative to the referenceNode.
   */
  BuildingMode mode;

  /**
   * fragment accumulates the incoming markup fragment from the SAX parser
   * component. When the SAX handler component receives the "end document" message, the
   * fragment is added to the DOM tree according to the building mode relative to the
   * initially specified referenceNode.
   */
  DocumentFragment fragment;
	/**
	 * Construct a new DOMCreatorHandler instance to either create nodes
	 * from the input SAX event stream before or after the reference node, or
	 * to add SAX event info as children to the reference node.
	 * 
	 * @param namespaceInfo a provider for namespace data to map SAX events to internal
	 * 		prefixes. 
	 * @param definedMode the building mode to use for building the internal DOM of
	 * 		inserted tags
	 * @param refNode the DOM node to use for the mode mentioned
	 * 		
	 */
	public DOMCreatorHandler(NamespaceManager namespaceInfo, 
			                     BuildingMode definedMode, Node refNode) {
		
		referenceNode = refNode;
		namespaces = namespaceInfo;
		
		// The reference node must belong to a document, because all new nodes are created through
		// its owner document.
		document = referenceNode.getOwnerDocument();
		
		mode = definedMode;

		/*
		 * collect the new nodes in a DocumentFragment; appends go there until
		 * the end of the document is reached.
		 */
		fragment = document.createDocumentFragment();
		// Building starts in a detached fragment, so the live tree is not changed until
		// endDocument.
		currentNode = fragment;
	}
	
	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#characters(char[], int, int)
	 */
	public void characters(char[] ch, int start, int length) throws SAXException {
		
		// Characters that arrive in several chunks become separate adjacent text nodes.
		currentNode.appendChild(document.createTextNode(
				new String(ch , start , length)));
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#ignorableWhitespace(char[], int, int)
	 */
	public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
		
		currentNode.appendChild(document.createTextNode(
				new String(ch , start , length)));
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
	 */
	public void endElement(String uri, String localName, String qName)
			throws SAXException {

		if ((uri == null) || (uri.length() == 0)) {
			String elementName = localName;
		}
		QualifiedName q = new QualifiedName(uri , namespaces , localName);
		// Compares the namespace URI by value, so the virtual root is matched whichever string
		// instance QualifiedName returns.
		if (!(("http://www.vendor.example/namespace/2006/upcast-internal".equals(q.getNamespaceUri())) && (q.getLocalName().equals("VirtualRoot")))) {
			
			// Skipping the pop for the virtual root keeps start and end events balanced, because
			// startElement does not push for it either.
			currentNode = currentNode.getParentNode();
		}
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#processingInstruction(java.lang.String, java.lang.String)
	 */
	public void processingInstruction(String target, String data) throws SAXException {
		
		currentNode.appendChild(document.createProcessingInstruction(target, data));
	}

	/*
	 * (non-JavaDoc)
	 * create a new node, set the current node to the new node, 
	 * add the element's attributes as new attributes
	 */       
   
	public void startElement(String uri, String localName, String qName, Attributes atts)
			throws SAXException {
		
		if ((uri == null) || (uri.length() == 0)) {
			String elementName = localName;
		}
		/*
		 * the internal virtual root element is skipped
		 */
		QualifiedName q = new QualifiedName(uri , namespaces , localName);
		// The virtual root wraps several top-level nodes; its children are placed directly into
		// the fragment.
		if (!(("http://www.vendor.example/namespace/2006/upcast-internal".equals(q.getNamespaceUri())) && (q.getLocalName().equals("VirtualRoot")))) {
			
			// appendChild returns the new element, which becomes the container for the content
			// that follows.
			currentNode = currentNode.appendChild(document.createElementNS(q.getNamespaceUri() , q.getQualifiedName()));
			for (int idx = 0 ; idx < atts.getLength() ; idx++) {
				
				QualifiedName aq = new QualifiedName(atts.getURI(idx) , namespaces , atts.getLocalName(idx));
				((Element)currentNode).setAttributeNS(aq.getNamespaceUri() , aq.getQualifiedName() , atts.getValue(idx));
			}
		}
	}

	/* (non-JavaDoc)
	 * @see org.xml.sax.helpers.DefaultHandler#endDocument()
	 */
	public void endDocument() throws SAXException {
	
		// The fragment is inserted only at this point; a parse that never reaches endDocument
		// leaves the tree unchanged.
		super.endDocument();
		
		/*
		 * the "fragment" attribute now contains a complete subtree of XML
		 * nodes which is added relative to the referenceNode according to the mode.
		 */
		switch (mode) {
		
		case LAST_CHILD:
		case CHILD:
			referenceNode.appendChild(fragment);
			break;
		
		case BEFORE:
			referenceNode.getParentNode().insertBefore(fragment , referenceNode);
			break;
		
		case AFTER:
			// A null next sibling makes insertBefore append, so AFTER also works on a last child.
			referenceNode.getParentNode().insertBefore(fragment , referenceNode.getNextSibling());
			break;
			
		case FIRST_CHILD:
			// A null first child makes insertBefore append, so FIRST_CHILD also works on an empty
			// node.
			referenceNode.insertBefore(fragment, referenceNode.getFirstChild());
			break;
		}
	}
}
