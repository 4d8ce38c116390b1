/*
 * Evaluates is-descendant(a, b) for jaxen. It is true when node a lies inside node b, which it
 * reads from the CONTAINS bit of a.compareDocumentPosition(b).
 */
package de.lanrovia.util.markup.xpath;

import java.util.List;

import org.jaxen.Context;
import org.jaxen.Function;
import org.jaxen.FunctionCallException;
import org.w3c.dom.Node;

public class DescendantFunction implements Function {
	@Override
	public Object call(Context context, List args) throws FunctionCallException {
		// A wrong argument count gives false rather than an error, and so does a node-set that is
		// empty or holds several nodes.
		if (args.size() != 2)
			return false;
		Object a = args.get(0);
		Object b = args.get(1);
		if (a instanceof List && ((List) a).size() != 1)
			return false;
		if (b instanceof List && ((List) b).size() != 1)
			return false;
		a = (a instanceof List) ? ((List) a).get(0) : a;
		b = (b instanceof List) ? ((List) b).get(0) : b;
		if (a instanceof Node && b instanceof Node) {
			return (((Node) a)
					.compareDocumentPosition((Node) b) & Node.DOCUMENT_POSITION_CONTAINS) == Node.DOCUMENT_POSITION_CONTAINS;
		}
		// Values that are not nodes, such as strings or numbers, throw here instead of giving
		// false.
		throw new FunctionCallException("is-descendant(" + a.getClass().getName() + ", " + b.getClass().getName() + ") - both arguments must be W3C DOM nodes!");
	}
}
