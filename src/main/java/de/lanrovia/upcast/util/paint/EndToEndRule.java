package de.lanrovia.upcast.util.paint;

import de.lanrovia.upcast.Pipeline;
import de.lanrovia.util.UpcastException;

import org.w3c.dom.NodeList;

/**
 * An inclusive paint rule.
 */
public class EndToEndRule extends PaintRule {

	public EndToEndRule() {
		this.inclusive = true;
	}

	public static String endToEndPattern() {
		return "end*end";
	}

	/**
	 * Paints the span from the node just after the previous end marker up to the next end marker,
	 * including the current one.
	 */
	public boolean apply(Pipeline p, String key, NodeList list, int pos) throws UpcastException {
		int stor = -1;
		int eend = -1;
		int start = findEndBefore(p, key, list, pos, false);
		int end = findEndAfter(p, key, list, pos, true);

		// With no earlier end, painting starts at the first node.
		if (start == -1) {
			start = 0;
		} else {
			// A negative exclusive stop such as -5 becomes -4 and still fails the start test below.
			start = start + 1;
		}
		if (start >= 0 && end >= 0) {
			for (int i = start; i <= end; i++) {
				PaintState a = attributesAt(p, key, list.item(i));

				a.hasMiddle = true;
			}
			return true;
		} else {
			return false;
		}
	}
}
