/*
 * Provides the jaxen function table: the superclass's standard XPath functions plus six
 * node-relation functions in no namespace. Because current() is fixed to the constructor's node,
 * each current node needs its own context.
 */
package de.lanrovia.util.markup.xpath;

import org.jaxen.XPathFunctionContext;
import org.w3c.dom.Node;

public class NodeFunctionContext extends XPathFunctionContext {

	private Node currentNode = null;

	public NodeFunctionContext(Node currentNode) {
		super();
		this.currentNode = currentNode;
		registerFunction(null, "current", new CurrentNodeFunction(
				this.currentNode));
		registerFunction(null, "is-same-node", new SameNodeFunction());
		registerFunction(null, "node-before", new NodeBeforeFunction());
		registerFunction(null, "node-after", new NodeAfterFunction());
		registerFunction(null, "is-descendant", new DescendantFunction());
		registerFunction(null, "is-ancestor", new AncestorFunction());
	}

}
