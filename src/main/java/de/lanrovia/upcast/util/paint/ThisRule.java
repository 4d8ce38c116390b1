package de.lanrovia.upcast.util.paint;

import de.lanrovia.upcast.Pipeline;
import de.lanrovia.util.UpcastException;

import org.w3c.dom.NodeList;

/**
 * The 'this' paint rule.
 */
public class ThisRule extends PaintRule {

	/**
	 * The unique name of this rule.
	 */
	public static String thisPattern() {
		return "this";
	}

	/**
	 * Always paints only the node at pos and always succeeds.
	 */
	public boolean apply(Pipeline p, String key, NodeList list, int pos) throws UpcastException {
		PaintState a = attributesAt(p, key, list.item(pos));

		a.hasMiddle = true;
		return true;
	}
}
