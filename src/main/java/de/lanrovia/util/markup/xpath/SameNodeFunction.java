/*
 * Evaluates is-same-node(a, b). It unwraps single-node node-sets and then compares by reference,
 * so values that are not nodes give a result by identity instead of throwing.
 */
package de.lanrovia.util.markup.xpath;

import java.util.List;

import org.jaxen.Context;
import org.jaxen.Function;
import org.jaxen.FunctionCallException;

public class SameNodeFunction implements Function {
	@Override
	public Object call(Context context, List args) throws FunctionCallException {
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
		return (a == b);
	}
}
