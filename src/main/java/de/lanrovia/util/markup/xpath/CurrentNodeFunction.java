package de.lanrovia.util.markup.xpath;

import java.util.ArrayList;
import java.util.List;

import org.jaxen.Context;
import org.jaxen.Function;
import org.jaxen.FunctionCallException;
import org.w3c.dom.Node;

/**
 * XPath function <code>current()</code>: always yields the node passed to the constructor.
 */
public class CurrentNodeFunction implements Function {
	/**
	 * The same node object is returned on every call, whatever the context.
	 */
	private Node node;

	public CurrentNodeFunction(Node node) {
		this.node = node;
	}

	/**
	 * Returns a list containing the node configured in the constructor.
	 */
	@Override
	public Object call(Context context, List list) throws FunctionCallException {
		// Jaxen treats a List result as a node-set, so the single node is wrapped in one.
		List result = new ArrayList();
		result.add(node);
		return result;
	}
}
