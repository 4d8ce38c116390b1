/*
 * Paints from the nearest start marker at or before the position up to the node just before the
 * next start marker after it, or to the list's last node when there is none. The next start is
 * searched from the node after the position, so a start marker on the position itself does not end
 * the span.
 */
package de.lanrovia.upcast.util.paint;

import de.lanrovia.upcast.Pipeline;
import de.lanrovia.upcast.modules.impl.util.Grouper;
import de.lanrovia.util.UpcastException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * An inclusive paint rule.
 */
public class StartToStartRule extends PaintRule {

	/**
	 * An inclusive paint rule.
	 */
	public StartToStartRule() {
		this.inclusive = true;
	}

	public static String startToStartPattern() {
		return "start*start";
	}

	public boolean apply(Pipeline p, String key, NodeList list, int pos) throws UpcastException {
		int stor = -1;
		int eend = -1;
		int start = findStartBefore(p, key, list, pos, true);
		int end = findStartAfter(p, key, list, pos, false);

		// Example: a list of 8 with start markers at 2 and 5 and position 3 paints nodes 2 to 4;
		// with no later start it paints 2 to 7.
		if (end == -1) {
			end = list.getLength() - 1;
		} else {
			// A blocked exclusive result such as -6 becomes -7 and still fails the test below.
			end = end - 1;
		}
		if (start >= 0 && end >= 0) {
			for (int i = start; i <= end; i++) {
				Node n = list.item(i);
				PaintState a = attributesAt(p, key, n);

				a.hasMiddle = true;
				Grouper.debugTrace(p, n, "/painted[" + key + "]=" + startToStartPattern());
			}
			return true;
		} else {
			return false;
		}
	}
}
