/*
 * Marks each node from the given position through the next end marker as middle, using the
 * position itself when it already has one. A missing end marker, or a blocked exclusive search,
 * gives a negative index and nothing is painted.
 */
package de.lanrovia.upcast.util.paint;

import de.lanrovia.upcast.Pipeline;
import de.lanrovia.util.UpcastException;

import org.w3c.dom.NodeList;

public class HereToEndRule extends PaintRule {
	/**
	 * An inclusive paint rule.
	 */
	public HereToEndRule() {
		this.inclusive = true;
	}

	public static String hereToEndPattern() {
		return "here*end";
	}

	public boolean apply(Pipeline p, String key, NodeList list, int pos) throws UpcastException {
		int stor = -1;
		int eend = -1;
		int start = pos;
		int end = findEndAfter(p, key, list, pos, true);

		if (start >= 0 && end >= 0) {
			// Example: position 2 with an end marker at 5 paints nodes 2 to 5.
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
