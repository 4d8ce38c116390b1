package de.lanrovia.upcast.modules.impl.util;

import de.lanrovia.upcast.Pipeline;
import de.lanrovia.upcast.modules.ModuleBase;
import de.lanrovia.upcast.rtf.RTFStyle;
import de.lanrovia.upcast.upl.val.UPLValue;
import de.lanrovia.upcast.util.namespace.QualifiedName;
import de.lanrovia.upcast.util.paint.PaintRule;
import de.lanrovia.upcast.util.paint.PaintState;
import de.lanrovia.util.UpcastException;
import de.lanrovia.util.Utility;
import de.lanrovia.util.markup.XMLTools;
import de.lanrovia.util.markup.XNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeSet;

import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * wraps sibling nodes that are marked with the same grouping color into
 * generated group elements.
 */
public class Grouper {
	/**
	 * The color being grouped; set before each groupNodes pass and read throughout the recursion.
	 */
	private  String groupingColor = null;
	private ModuleBase module = null;
	private QualifiedName qualifiedName = null;  // name of the generated group elements
	// if you set it to null, you get default uci:block; inside paragraphs, uci:inline is used

	public Grouper(ModuleBase module, QualifiedName qualifiedName) {
		this.module = module;
		this.qualifiedName = qualifiedName;
	}

	/**
	 * simple redirection
	 * @return the module's pipeline
	 */
	private Pipeline getPipeline() {
		return module.getPipeline();
	}

	/**
	 * simple redirection
	 * @return the module
	 */
	private ModuleBase getModule() {
		return module;
	}



	/**
	 * returns the TreeSet containing all used MarkerColors
	 * @return the marker colors
	 */
	private final TreeSet getMarkerColors() {
		// kept as a pipeline variable
		return (TreeSet)getModule().getPipelineVariable("grouper:MarkerColors", new TreeSet());
	}

	/**
	 * Clears the marker set and every node's markers so a later group() run starts fresh.
	 */
	private final void resetMarkerColors() throws UpcastException {
		getModule().setPipelineVariable("grouper:MarkerColors", new TreeSet());
		clearNodeMarkers(getModule().getDoc().getRootElement());
	}


	public void group() {
		try {
			TreeSet ts = getMarkerColors();
			String[] groupingColors;

			// GroupingColorOrder decides the order in which the colors are grouped:
			// -> alphabetic: all marker colors in alphabetic order
			// -> only: only the colors given in GroupingColors, in the given order
			// -> otherwise: the colors given in GroupingColors first, then all remaining
			//    marker colors in alphabetic order

			String order = getModule().getParameterStringResolve("GroupingColorOrder", "alphabetic");

			if (order.equalsIgnoreCase("alphabetic")) {
				groupingColors = (String[]) ts.toArray(new String[0]);
			} else if (order.equalsIgnoreCase("only")) {
				groupingColors = Utility.resolveArgumentString(getModule().getParameterStringResolve("GroupingColors", ""), null);
			} else /*preorder*/ {
				// Sized for all marker colors; user colors that are not marker colors are skipped,
				// so duplicates or unknown names never overflow it.
				groupingColors = new String[ts.size()];
				String[] userGroupingColors = Utility.resolveArgumentString(getModule().getParameterStringResolve("GroupingColors", ""), null);

				// remaining elements are free to sort
				TreeSet tsCopy = new TreeSet(ts);
				int startIndex = 0;
				for (int i = 0; i < userGroupingColors.length; i++) {
					// remove() returns false for colors already taken, so each color is grouped at
					// most once and keeps its first user position.
					if (tsCopy.remove(userGroupingColors[i])) {
						groupingColors[startIndex] = userGroupingColors[i];
						startIndex++;
					}
				}
				String s[] = (String[]) tsCopy.toArray(new String[0]);
				for (int i = 0; i < s.length; i++) {
					groupingColors[startIndex] = s[i];
					startIndex++;
				}
			}


			// With no root element, nothing is grouped but the markers are still reset.
			if (getModule().getDoc().getRootElement() != null) {
				for (int i = 0; i < groupingColors.length; i++) {
					setGroupingColor(groupingColors[i]);
					getModule().getProgressMeter().setMessage("grouping '" + getGroupingColor() + "'");
					getModule().issueDebug(4, "grouping elements for color '" + getGroupingColor() + "'");
					groupNodes(getModule().getDoc().getRootElement());
				}
			} else {
				getModule().issueDebug(1, "cannot run Grouper on document (it is empty)");
			}

			// reset only after all colors have been grouped
			resetMarkerColors();
		} catch (UpcastException e) {
			e.flushToLogger(getModule().getLogger());
		}
	}


	/**
	 * groups the children of the given node for the current grouping color,
	 * descendants first. for marked nodes, the painters are applied until one
	 * of them matches.
	 * @param currentNode
	 * @throws UpcastException  error while grouping
	 */
	private void groupNodes(Node currentNode) throws UpcastException {
		NodeList nl = currentNode.getChildNodes();

		// Painter rules get nl and i and may restructure siblings; the live NodeList reflects that
		// on each index.
		for(int i = 0; i < nl.getLength(); i++) { // we MUST use this and not a foreach for the iterator to reflect removals
			Node child = nl.item(i);
			PaintState ms = getPipeline().getUpcastDocument().getXNode(child).getElementAttributes(getGroupingColor());

			// Descendants are grouped before this level, so nested groups exist before outer ones
			// wrap them.
			if (child.getNodeType() == Node.ELEMENT_NODE) { groupNodes(child); }

			if (ms != null) {
				debugTrace(getPipeline(), child, " || MarkerInfo["+ getGroupingColor()+"]=" + ms);

				if (ms.selection != null) {
					ArrayList painters = ms.selection;

					// attempt to apply any of those rules
					for (int j = 0; j < painters.size(); j++) {
						try {
							// Painters are tried in order; the first match wins, and a throwing
							// rule counts as no match.
							if (PaintRule.ruleFor(painters.get(j).toString()).apply(getPipeline(), getGroupingColor(), nl, i)) {
								debugTrace(getPipeline(), child, " p:"+painters.get(j).toString() + "=MATCH!");
								break; // if the rule applied, we are done
							} else {
								debugTrace(getPipeline(), child, " p:"+painters.get(j).toString() + "=FAIL");
							}
						} catch (Exception e) {
							// skip rule
						}
					}
				} else {
					debugTrace(getPipeline(), child, " p:NO PAINTERS!");
				}
			}
		}

		// Runs after all children are painted for this color, so group markers are final when
		// wrapping.
		groupChildren(currentNode, nl, getGroupingColor());
	}


	/**
	 * wrap a group of arbitrary nodes into a DOM element.
	 *
	 * @param fragment
	 * @return the wrapper element, or the fragment itself if it is empty
	 */
	private Node wrapGroup(QualifiedName newElementName, String paintingColor, DocumentFragment fragment,
																 HashMap<String, PaintState.PaintAttribute> computedAttributes,
																 HashMap<String, UPLValue> computedVariables) {
		// An empty fragment is returned as is; appending it adds nothing, which lets callers wrap
		// unconditionally.
		if (!fragment.hasChildNodes()) {
			return fragment;
		} else {
			Element wrapper = getPipeline().getUpcastDocument().createNamespacedElement(newElementName.getNamespaceUri(), newElementName.getPrefix(), newElementName.getLocalName());
			getPipeline().getUpcastDocument().setInternalAttribute(wrapper, "type", paintingColor);

			for (String attributeName: computedAttributes.keySet()) {
				PaintState.PaintAttribute attr = computedAttributes.get(attributeName);
				getPipeline().getUpcastDocument().setNamespacedAttribute(wrapper, attr.namespaceUri, XMLTools.makeValidXMLName(attr.localName), attr.value);
			}

			// Attributes and variables are cleared after use so the next group does not inherit them.
			computedAttributes.clear(); // clear old attributes

			// unless the wrapper is uci:inline, it gets a style of its own
			XNode xnode = getPipeline().getUpcastDocument().getXNode(wrapper);
			// Only uci:inline in the internal namespace is skipped; any other name, including
			// inline in another namespace, gets a style.
			if (!newElementName.getLocalName().equals("inline") || !newElementName.getNamespaceUri().equals("http://www.vendor.example/namespace/2006/upcast-internal"))
			{
				RTFStyle bs = xnode.getParagraphStyle();
				if (bs == null) {
					bs = new RTFStyle(getModule().getFilter());
				}
				// Border spacing is set to 0 on every non-inline wrapper, also on a style it
				// already had.
				bs.setBorderSpacing(0);
				xnode.setParagraphStyle(bs);
			}

			for (String variableName: computedVariables.keySet()) {
				try {
					xnode.putVariable(new QualifiedName(variableName), computedVariables.get(variableName));
				} catch (UpcastException e) {
					// display error
					getModule().issueError(e.toString());
				}
			}

			computedVariables.clear(); // clear old variables

			wrapper.appendChild(fragment);
			return wrapper;
		}
	}


	private void groupChildren(Node parentNode, NodeList nl, String paintingColor) throws UpcastException {
		DocumentFragment newChildren = getModule().getDoc().createDocumentFragment();
		DocumentFragment tempFragment = getModule().getDoc().createDocumentFragment();
		boolean inGroup = false;
		HashMap<String, PaintState.PaintAttribute> computedAttributes = new HashMap<String, PaintState.PaintAttribute>();
		HashMap<String, UPLValue> computedVariables = new HashMap<String, UPLValue>();
		QualifiedName defaultGroupName = (qualifiedName != null) ? qualifiedName :
				new QualifiedName("http://www.vendor.example/namespace/2006/upcast-internal", "uci", "block");
		// inside a paragraph, groups are always wrapped into uci:inline
		if ((parentNode instanceof Element) && XMLTools.findNamedAncestorOrSelf(new QualifiedName("http://www.vendor.example/namespace/2006/upcast-internal", "par"), (Element)parentNode) != null) {
			// Checks ancestors too, so groups anywhere below a par become inline, even when a name
			// was configured.
			defaultGroupName = new QualifiedName("http://www.vendor.example/namespace/2006/upcast-internal", "uci", "inline");
		}

		// iterate manually
		while (nl.getLength() > 0) {
			Node child = nl.item(0);
			PaintState ms = getPipeline().getUpcastDocument().getXNode(child).getElementAttributes(paintingColor);
			debugTrace(getPipeline(), child, " ## ["+paintingColor+"]=");


			if ((ms != null) && ms.hasMiddle) { // group or add group member
				if (ms.hasStart) { // new or restarted group
					// A start inside an open group closes the open one first, so groups never nest
					// at the same level.
					if (inGroup) { // restart it
						newChildren.appendChild(wrapGroup(defaultGroupName, paintingColor, tempFragment, computedAttributes, computedVariables));
						tempFragment = getModule().getDoc().createDocumentFragment();
					}

					debugTrace(getPipeline(), child, "STARTGROUP ");
				}
				if (ms.getAttributes() != null) { // add attribute information and variables for later addition during group creation
					computedAttributes.putAll(ms.getAttributes());
					computedVariables.putAll(ms.getVariables());
				}
				tempFragment.appendChild(child);
				inGroup = true;
				debugTrace(getPipeline(), child, "ADDGROUP ");

				if (ms.hasEnd) { // end current group
					newChildren.appendChild(wrapGroup(defaultGroupName, paintingColor, tempFragment, computedAttributes, computedVariables));
					tempFragment = getModule().getDoc().createDocumentFragment();
					inGroup = false;
					debugTrace(getPipeline(), child, "ENDGROUP ");
				}
			}
			else { // group or self done
				if (inGroup) {
					newChildren.appendChild(wrapGroup(defaultGroupName, paintingColor, tempFragment, computedAttributes, computedVariables));
					tempFragment = getModule().getDoc().createDocumentFragment();
				}

				newChildren.appendChild(child);
				inGroup = false;
				debugTrace(getPipeline(), child, "NOGROUP ");
			}
		}

		{ // even if inGroup is currently false, the tempFragment contains what was left over last
			// Wraps any unterminated trailing group; when empty, wrapGroup returns the empty
			// fragment and nothing is added.
			newChildren.appendChild(wrapGroup(defaultGroupName, paintingColor, tempFragment, computedAttributes, computedVariables));
		}

		// All children were moved into the fragment, so this puts them back in the new order.
		parentNode.appendChild(newChildren); // put all children back into the PARENT
	}

	/**
	 * clears the markers of the given node and all its descendants.
	 *
	 * @param node
	 * @throws UpcastException
	 */
	private void clearNodeMarkers(Node node) throws UpcastException {
			if (node != null) {
					getPipeline().getUpcastDocument().getXNode(node).clearAttributes();
					NodeList nl = node.getChildNodes();
					for (int i = 0; i < nl.getLength(); i++) {
						clearNodeMarkers(nl.item(i));
					}
			}
	}

	private final String getGroupingColor() {
		return groupingColor;
	}

	private final void setGroupingColor(String groupingColor) {
		this.groupingColor = groupingColor;
	}

	/**
	 * Empty, so the trace strings are built for nothing.
	 */
	public static void debugTrace(Pipeline pipeline, Node node, String str) {
	}
}
