/*
 * Marks as middle every node from the nearest start marker at or before the position through the
 * nearest end marker at or after it.
 */
package de.lanrovia.upcast.util.paint;

import de.lanrovia.upcast.Pipeline;
import de.lanrovia.util.UpcastException;

import org.w3c.dom.NodeList;

/**
 * An inclusive paint rule.
 */
public class StartToEndRule extends PaintRule {

	public StartToEndRule() {
		this.inclusive = true;
	}

	public static String startToEndPattern() {
		return "start*end";
	}

	public boolean apply(Pipeline p, String key, NodeList list, int pos) throws UpcastException {
		int stor = -1;
		int eend = -1;
		int start = findStartBefore(p, key, list, pos, true);
		int end = findEndAfter(p, key, list, pos, true);

		// Example: a start at 1, position 3 and an end at 6 paint nodes 1 to 6. A negative index
		// on either side paints nothing.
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
