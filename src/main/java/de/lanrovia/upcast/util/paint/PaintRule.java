package de.lanrovia.upcast.util.paint;

import de.lanrovia.upcast.Pipeline;
import de.lanrovia.upcast.core.UpcastDocument;
import de.lanrovia.util.UpcastException;

import java.util.HashMap;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Base class for paint rules.
 */
public abstract class PaintRule {
	protected boolean inclusive = true;
	/**
	 * Shared registry of stateless rule instances keyed by lower-case pattern, filled once when
	 * the class loads.
	 */
	private static HashMap<String,PaintRule> rules = new HashMap<String,PaintRule>();

	static {
		rules.put(ThisRule.thisPattern(), new ThisRule());
		rules.put(StartToStartRule.startToStartPattern(), new StartToStartRule());
		rules.put(ExclusiveStartToStartRule.exclusiveStartToStartPattern(), new ExclusiveStartToStartRule());
		rules.put(EndToEndRule.endToEndPattern(), new EndToEndRule());
		rules.put(ExclusiveEndToEndRule.exclusiveEndToEndPattern(), new ExclusiveEndToEndRule());
		rules.put(StartToEndRule.startToEndPattern(), new StartToEndRule());
		rules.put(ExclusiveStartToEndRule.exclusiveStartToEndPattern(), new ExclusiveStartToEndRule());
		rules.put(StartToHereRule.startToHerePattern(), new StartToHereRule());
		rules.put(ExclusiveStartToHereRule.exclusiveStartToHerePattern(), new ExclusiveStartToHereRule());
		rules.put(HereToEndRule.hereToEndPattern(), new HereToEndRule());
		rules.put(ExclusiveHereToEndRule.exclusiveHereToEndPattern(), new ExclusiveHereToEndRule());
	}

	/**
	 * Retrieve a rule for given name.
	 *
	 * @param name
	 *            name tag of the desired rule.
	 * @return an instance of the requested rule. null is returned if no
	 *         such rule exists.
	 */
	public static PaintRule ruleFor(String name) {
		// Lookup is case-insensitive because patterns are stored in lower case; a null name
		// throws.
		return rules.get(name.toLowerCase());
	}

	/**
	 * The Pipeline argument is not used; state comes from the node's detached copy per key.
	 */
	protected static final PaintState attributesAt(Pipeline p, String key, Node n) throws UpcastException {
		return UpcastDocument.getDetachedXNode(n).getElementAttributes(key);
	}

	/**
	 * Finds the last node with a start marker from starting node backwards.
	 * In exclusive mode the search stops at a node with an end marker.
	 *
	 * @param key
	 *	attribute key identifying the namespace for the paint rules
	 * @param list
	 * 	all nodes that may be affected by this rule.
	 * @param start
	 *	the node position from where to start searching backward.
	 * @param includeStart
	 *	return this position if it has the 'hasStart' mark already
	 * @return the position in the given node list of the last node with a
	 * 	matching start marker. If no match was found a plain -1
	 * 	is returned.
	 * 	In exclusive mode, if a hasEnd node is reached first, the value
	 * 	'-position - 2' of that node is returned.
	 * @throws UpcastException
	 */
	protected int findStartBefore(Pipeline p, String key, NodeList list, int start, boolean includeStart) throws UpcastException {
		// The starting node itself is only checked when includeStart is set; the loop begins one
		// node further.
		if (attributesAt(p, key, list.item(start)).hasStart && includeStart) {
			return start;
		}
		int pos = -1;
		for (int i = start - 1; i >= 0; i--) {
			PaintState a = attributesAt(p, key, list.item(i));

			// In inclusive mode the end marker test is skipped, so searches run past ends.
			if (a.hasEnd && ! inclusive) {
				// Encodes the blocking position as -i-2 so it never collides with -1; e.g. a stop
				// at node 3 returns -5.
				pos = -i - 2;
				break;
			}
			if (a.hasStart) {
				pos = i;
				break;
			}
		}
		return pos;
	}

	/**
	 * Finds the last node with an end marker from starting node backwards.
	 * In exclusive mode the search stops at a node with a start marker.
	 *
	 * @param key
	 *	attribute key identifying the namespace for the paint rules
	 * @param list
	 * 	all nodes that may be affected by this rule.
	 * @param start
	 *	the node position from where to start searching backward.
	 * @param includeEnd
	 *	return this position if it has the 'hasEnd' mark already
	 * @return the position in the given node list of the last node with a
	 * 	matching end marker. If no match was found a plain -1
	 * 	is returned.
	 * 	In exclusive mode, if a hasStart node is reached first, the value
	 * 	'-position - 2' of that node is returned.
	 * @throws UpcastException
	 */
	protected int findEndBefore(Pipeline p, String key, NodeList list, int start, boolean includeEnd) throws UpcastException {
		if (attributesAt(p, key, list.item(start)).hasEnd && includeEnd) {
			return start;
		}
		int pos = -1;
		for (int i = start - 1; i >= 0; i--) {
			PaintState a = attributesAt(p, key, list.item(i));

			// The end check comes before the start check, so a node with both markers counts as a
			// match.
			if (a.hasEnd) {
				pos = i;
				break;
			}
			if (a.hasStart && ! inclusive) {
				pos = -i - 2;
				break;
			}
		}
		return pos;
	}

	/**
	 * Finds the next node with a start marker from starting node onwards.
	 * In exclusive mode the search stops at a node with an end marker.
	 *
	 * @param key
	 *	attribute key identifying the namespace for the paint rules
	 * @param list
	 * 	all nodes that may be affected by this rule.
	 * @param start
	 *	the node position from where to start searching forward.
	 * @param includeStart
	 *	return this position if it has the 'hasStart' mark already
	 * @return the position in the given node list of the next node with a
	 * 	matching start marker. If no match was found a plain -1
	 * 	is returned.
	 * 	In exclusive mode, if a hasEnd node is reached first, the value
	 * 	'-position - 2' of that node is returned.
	 * @throws UpcastException
	 */
	protected int findStartAfter(Pipeline p, String key, NodeList list, int start, boolean includeStart) throws UpcastException {
		if (attributesAt(p, key, list.item(start)).hasStart && includeStart) {
			return start;
		}
		int pos = -1;
		for (int i = start + 1; i < list.getLength(); i++) {
			PaintState a = attributesAt(p, key, list.item(i));

			// The start check comes before the end check, so a node carrying both markers matches
			// rather than blocks.
			if (a.hasStart) {
				pos = i;
				break;
			}
			if (a.hasEnd && ! inclusive) {
				pos = -i - 2;
				break;
			}
		}
		return pos;
	}

	/**
	 * Finds the next node with an end marker from starting node onwards.
	 * In exclusive mode the search stops at a node with a start marker.
	 *
	 * @param key
	 *	attribute key identifying the namespace for the paint rules
	 * @param list
	 * 	all nodes that may be affected by this rule.
	 * @param start
	 *	the node position from where to start searching forward.
	 * @param includeEnd
	 *	return this position if it has the 'hasEnd' mark already
	 * @return the position in the given node list of the next node with a
	 * 	matching end marker. If no match was found a plain -1
	 * 	is returned.
	 * 	In exclusive mode, if a hasStart node is reached first, the value
	 * 	'-position - 2' of that node is returned.
	 * @throws UpcastException
	 */
	protected int findEndAfter(Pipeline p, String key, NodeList list, int start, boolean includeEnd) throws UpcastException {
		if (attributesAt(p, key, list.item(start)).hasEnd && includeEnd) {
			return start;
		}
		int pos = -1;
		for (int i = start + 1; i < list.getLength(); i++) {
			PaintState a = attributesAt(p, key, list.item(i));

			// The block test comes first, so in exclusive mode a node marked both start and end
			// stops the search.
			if (a.hasStart && ! inclusive) {
				pos = -i - 2;
				break;
			}
			if (a.hasEnd) {
				pos = i;
				break;
			}
		}
		return pos;
	}

	/**
	 * Apply the current rule on the given node list at the given position.
	 *
	 * @param key
	 *	attribute key identifying the namespace for the paint rules
	 * @param list
	 * 	all nodes that may be affected by this rule.
	 * @param pos
	 *	the position in the node list where to apply the paint rule.
	 * @return true if the paint rule was applied, false otherwise.
	 * @throws UpcastException
	 */
	public abstract boolean apply(Pipeline p, String key, NodeList list, int pos) throws UpcastException;
}
