package de.lanrovia.upcast.rtf;

import de.lanrovia.upcast.core.UpcastDocument;

import java.util.Stack;

import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Class NodeStack is <code>Stack</code> and <code>DocumentFragment</code>
 * wrapper for easy node processing during rtf import, used in the body
 * builder state, among other places.
 *
 */
public class NodeStack {

	/**
	 * <code>Stack</code> that holds the nodes
	 */
	private Stack nodes = new Stack();

	private Stack auxNodes = new Stack();

	/**
	 * the parent document
	 */
	private UpcastDocument document = null;

	/**
	 * Default constructor NodeStack
	 * @param doc
	 */
	public NodeStack(UpcastDocument doc) {
		this.document = doc;
		}
	

	/**
	 * Pushes a node onto the stack.
	 * 
	 */
	public void addNode(Node node) {
		nodes.push(node);
		}
		
	/**
	 * addAuxNode
	 * @param node
	 */
	public void addAuxNode(Node node) {
		auxNodes.push(node);
		}
	
	/**
	 * getNodes
	 * @return Stack
	 */
	public Stack getNodes() {
		return nodes;
		}
	
	/**
	 * getNodesFragment returns all items as <code>
	 * DocumentFragment</code> for direct appending
	 * to the document.
	 * @return DocumentFragment 
	 */
	public DocumentFragment getNodesFragment() {
		DocumentFragment fragment = document.createDocumentFragment();
		// appendChild moves each node into the fragment, so the nodes are detached from any
		// previous parent.
		for (int pos=0; pos<nodes.size(); pos++)
			fragment.appendChild((Node)nodes.elementAt(pos));
		return fragment;
		}

	public DocumentFragment getAuxFragment() {
		DocumentFragment fragment = document.createDocumentFragment();
		for (int pos=0; pos<auxNodes.size(); pos++)
			fragment.appendChild((Node)auxNodes.elementAt(pos));
		return fragment;
		}
	
	/**
	 * Compares the internal name "target" and its "id" attribute; a null targetID throws only once
	 * such an element is found.
	 */
	public boolean containsTarget(String targetID) {
		for (int pos=0; pos<nodes.size(); pos++)
			if (nodes.elementAt(pos) instanceof Element) {
				Element node = (Element)nodes.elementAt(pos);
				if (UpcastDocument.getInternalNodeName(node).equals("target") && targetID.equals(UpcastDocument.getInternalAttribute(node, "id"))) return true;
				}
		return false;
		}

	}
