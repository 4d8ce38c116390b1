/*
 * Marks nodes from the nearest start marker at or before the position through the position itself
 * as middle, and records a debug trace through Grouper for each painted node. Without a start
 * marker before the position, nothing is painted and false is returned.
 */
package de.lanrovia.upcast.util.paint;

import de.lanrovia.upcast.Pipeline;
import de.lanrovia.upcast.modules.impl.util.Grouper;
import de.lanrovia.util.UpcastException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class StartToHereRule extends PaintRule {

	public StartToHereRule() {
		this.inclusive = true;
	}

	public static String startToHerePattern() {
		return "start*here";
	}

	public boolean apply(Pipeline p, String key, NodeList list, int pos) throws UpcastException {
		int stor = -1;
		int eend = -1;
		int start = findStartBefore(p, key, list, pos, true);
		int end = pos;

		if (start >= 0 && end >= 0) {
			for (int i = start; i <= end; i++) {
				Node n = list.item(i);
				PaintState a = attributesAt(p, key, n);

				a.hasMiddle = true;
				Grouper.debugTrace(p, n, "/painted[" + key + "]=" + startToHerePattern());
			}
			return true;
		} else {
			return false;
		}
	}
}
