package de.lanrovia.util.markup;

import de.lanrovia.upcast.Pipeline;
import de.lanrovia.upcast.modules.impl.util.FormatState;
import de.lanrovia.upcast.modules.impl.util.SplitRule;
import de.lanrovia.upcast.rtf.RTFColumnSpec;
import de.lanrovia.upcast.rtf.RTFStyle;
import de.lanrovia.upcast.util.paint.PaintState;
import de.lanrovia.upcast.upl.prg.Arguments;
import de.lanrovia.upcast.upl.val.UPLId;
import de.lanrovia.upcast.upl.val.UPLList;
import de.lanrovia.upcast.upl.val.UPLValue;
import de.lanrovia.upcast.upl.val.UPLValueException;
import de.lanrovia.upcast.util.namespace.QualifiedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * This class holds per-node data: styles, state, variables and
 * element attributes.
 */
public class XNode {
	
	/**
	 * The paragraph style assigned to the current node.
	 */
	private RTFStyle paragraphStyle = null;
	
	/**
	 * The character style used on the current node.
	 */
	private RTFStyle characterStyle = null;

	/**
	 * The pure class style the node was last calibrated to (its style sheet entry only),
	 * against which its own style is compared.
	 */
	private RTFStyle calibrationStyle = null;

	/**
	 * The state of the current node. All node formatting attributes
	 * particular for the current node type are grouped under this datatype.
	 */
	private FormatState nodeState = null;

	/**
	 * The nesting level of the current node.
	 */
	private int level = 0;

	/**
	 * The RTF column state, if any, assigned to the current node.
	 */
	private RTFColumnSpec rtfState = null;

	/**
	 * The attributes retrieved / assigned to the current node:
	 * a {@code HashMap}, containing {@link PaintState} instances
	 * keyed by node id.
	 */
	private HashMap attributeMap = null;

	/**
	 * A {@code HashMap} containing UPL values, accessed by their 
	 * namespace qualified names.
	 */
	private HashMap variables = null;
	
	/**
	 * A bag for carrying split definitions. 
	 */
	private SplitRule propertyBag = null;

	/**
	 * The starting offset of this markup.
	 */
	private long startOffset = -1;

	/**
	 * The ending offset of this markup.
	 */
	private long endOffset = -1;
	
	/**
	 * Section flag of the current container.
	 */
	private boolean sectionFlag = false;
	
	/**
	 * Style flag of the current container.
	 */
	private boolean styleFlag = false;
	
	/**
	 * Lock flag of the current container.
	 */
	private boolean lockFlag = false;
	
	/**
	 * Create a new {@code XNode} instance initialized with empty / default
	 * values.
	 */
	public XNode(Pipeline callingPipeline) {}

	/**
	 * Reset this instance's attributes, i.e., clear style definitions and other
	 * markup-specific information currently assigned to it.
	 */
	public void reset() {
	
		// The offsets, flags and level are left as they are; only object state is cleared.
		paragraphStyle = null;
		characterStyle = null;
		calibrationStyle = null;
		nodeState = null;
		rtfState = null;
		attributeMap = null;
		variables = null;
		propertyBag = null;
	}
	
	/**
	 * Initialize this instance's attributes from the provided pattern XNode
	 * instance: styles and node state are cloned, the attribute and variable
	 * maps are copied, and the remaining values are taken over.
	 *
	 * @param patternXNode an instance describing the desired properties of each of
	 * 		the instance's component instances / simple values. 
	 */
	public void copyFrom(XNode patternXNode) {
	
		// A CloneNotSupportedException ends the copy early, leaving the fields after the failed
		// clone unchanged.
		try {
			if (patternXNode.getParagraphStyle() != null) 
				setParagraphStyle((RTFStyle)patternXNode.getParagraphStyle().clone());
			if (patternXNode.getCharacterStyle() != null)
			  setCharacterStyle((RTFStyle)patternXNode.getCharacterStyle().clone());
			if (patternXNode.getCalibrationStyle() != null)
			  setCalibrationStyle((RTFStyle)patternXNode.getCalibrationStyle().clone());
			if (patternXNode.getNodeState() != null)
			  setNodeState((FormatState)patternXNode.getNodeState().clone());
			setStartOffset(patternXNode.getStartOffset());
			setEndOffset(patternXNode.getEndOffset());
			setSectionFlag(patternXNode.isSectionFlag());
			setLevel(patternXNode.getLevel());
			// getAttributes() never returns null and creates an empty map on the pattern node as a
			// side effect; the maps are shallow copies that share their PaintState values.
			if (patternXNode.getAttributes() != null)
			  setAttributes(new HashMap(patternXNode.getAttributes()));
			if (patternXNode.getVariables() != null)
			  setVariables(new HashMap(patternXNode.getVariables()));
			// The split rule is shared, not cloned, and getPropertyBag() creates one on the
			// pattern node when it has none.
			setPropertyBag(patternXNode.getPropertyBag());
		} catch (CloneNotSupportedException exp) {
		}
	}
	
	/**
	 * Set this node's paragraph style to the newly provided object.
	 * 
	 * @param newParagraphStyle the paragraph style to assign to this node.
	 */
	public void setParagraphStyle(RTFStyle newParagraphStyle) {
		paragraphStyle = newParagraphStyle;
	}

	/**
	 * @return Returns the paragraph style assigned to this node.
	 */
	public RTFStyle getParagraphStyle() {
		return paragraphStyle;
	}

	/**
	 * Puts the properties of the given style over this node's paragraph style; properties the
	 * given style does not set are kept.
	 */
	public void applyStyle(RTFStyle style) {
		paragraphStyle = RTFStyle.mergeAllStyles(paragraphStyle, style);
	}

	public void setCalibrationStyle(RTFStyle newCalibrationStyle) {
		calibrationStyle = newCalibrationStyle;
	}

	public RTFStyle getCalibrationStyle() {
		return calibrationStyle;
	}

	/**
	 * Set this node's character style to the newly provided object.
	 * 
	 * @param newCharacterStyle the character style to assign to this node.
	 */
	public void setCharacterStyle(RTFStyle newCharacterStyle) {
		characterStyle = newCharacterStyle;
	}

	/**
	 * @return Returns the character style assigned to this node.
	 */
	public RTFStyle getCharacterStyle() {
		return characterStyle;
	}

	/**
	 * Set this node's state to the newly provided {@code FormatState} object.
	 * 
	 * @param newNodeState the new state object to assign to this node.
	 */
	public void setNodeState(FormatState newNodeState) {
		nodeState = newNodeState;
	} // method setNodeState

	/**
	 * @return Returns the node state object assigned to this node.
	 */
	public FormatState getNodeState() {
		return nodeState;
	}

	public void clearNodeState() {
		nodeState = null;
	}

	/**
	 * Set this node's nesting level marker to the provided integer value.
	 * 
	 * @param newLevel the nesting level marker to set for this node.
	 */
	public void setLevel(int newLevel) {
		level = newLevel;
	}

	/**
	 * @return Returns the nodes nesting level marker.
	 */
	public int getLevel() {
		return level;
	}

	public SplitRule getPropertyBag() {

		// Created lazily, so this getter never returns null.
		if (propertyBag == null) propertyBag = new SplitRule();
		return propertyBag;
	}

	public void setPropertyBag(SplitRule newSplitRule) {
		propertyBag = newSplitRule;
	}

	public void clearPropertyBag() {
		setPropertyBag((SplitRule)null);
	}

	/**
	 * Set this node's RTF state to the newly provided {@code RTFColumnSpec} object.
	 * 
	 * @param newRtfState the new RTF state info object to assign to this node.
	 */
	public void setRtfState(RTFColumnSpec newRtfState) {
		rtfState = newRtfState;
	}

	/**
	 * @return Returns the node's RTF state attribute.
	 */
	public RTFColumnSpec getRtfState() {
		return rtfState;
	}

	/**
	 * Assign the specified value to the named variable. If the variable does not yet
	 * exist, create a new variable entry; assign the provided value to the variable
	 * in both cases.
	 */
	public void putVariable(QualifiedName variableName, UPLValue variableValue) {

		if (variables == null) variables = new HashMap();
		variables.put(variableName, variableValue);
	} // method putVariable

	/**
	 * Retrieve the value of the named variable.
	 */
	public UPLValue getVariable(QualifiedName variableName) {

		// Returns null both for an unset variable and for one holding a null value.
		if (variables == null) return null;

		return (UPLValue)variables.get(variableName);
	} // method getVariable

	/**
	 * Remove the named variable and return its value (null if it was not set).
	 */
	public UPLValue takeVariable(QualifiedName variableName) {

		if (variables == null) return null;
		return (UPLValue)variables.remove(variableName);
	}

	/**
	 * Remove the variables matching the named set. The UPLList returned holds
	 * the ids of the removed variables.
	 */
	public UPLList takeVariables(QualifiedName setName) {

		// Returns an empty list, never null, when nothing matches.
		UPLList result = new UPLList(new Arguments());
		
		if (variables == null) return result;

		Set keys = variables.keySet();
		Iterator kIterator = keys.iterator();
		while (kIterator.hasNext()) {
			QualifiedName next = (QualifiedName)kIterator.next();
			if (next.matchesPattern(setName)) {
				
				try {
					// A matching name that cannot be turned into an id is still removed from the
					// map, just left out of the result.
					result.append(new UPLId(next));
				} catch (UPLValueException exp) {
				}
				// Removal goes through the iterator, so the map can be changed while it is being
				// traversed.
				kIterator.remove();
			}
		}

		return result;
	} // method takeVariables

	private HashMap getAttributes() {
		
		if (attributeMap == null) setAttributes(new HashMap());
		return attributeMap;
	}

	private void setAttributes(HashMap attrs) {
		attributeMap = attrs;
	}

	public void setElementValues(String nodeID, ArrayList nodes) {

		// The PaintState entry is created the first time a node id is seen.
		PaintState attrs = (PaintState)getAttributes().get(nodeID);
		if (attrs == null) attrs = new PaintState();
		attrs.selection = nodes;
		
		getAttributes().put(nodeID, attrs);
	} // method setElementValues

	public void addElementEntry(String nodeID, String path, String value, String operator) {
		
		PaintState attrs = (PaintState)getAttributes().get(nodeID);
		if (attrs == null) attrs = new PaintState();
		attrs.addAttribute(path, value, operator);
		getAttributes().put(nodeID, attrs);
	} // method addElementEntry

	public void putElementValue(String nodeID, String variableName, UPLValue value) {
		
		PaintState attrs = (PaintState)getAttributes().get(nodeID);
		if (attrs == null) attrs = new PaintState();
		attrs.putVariable(variableName, value);
		getAttributes().put(nodeID, attrs);
	} // method putElementValue

	public PaintState getElementAttributes(String nodeID) {
		
		PaintState result = (PaintState)getAttributes().get(nodeID);
		if (result == null) {
			// An unknown id gets an empty entry, so this getter never returns null.
			setElementValues(nodeID, null);
			result = (PaintState)getAttributes().get(nodeID); 
		}
		return result;
	} // method getElementAttributes
	
	public void clearAttributes() {
	
		setAttributes((HashMap)null);
	}

	public void setStartOffset(long newStartOffest) {
		startOffset = newStartOffest;
	}

	public void setEndOffset(long newEndOffest) {
		endOffset = newEndOffest;
	}

	public long getStartOffset() {
		return startOffset;
	}

	public long getEndOffset() {
		return endOffset;
	}

	public void setSectionFlag(boolean newSectionFlag) {
		sectionFlag = newSectionFlag;
	}

	public boolean isSectionFlag() {
		return sectionFlag;
	}
	
	public final HashMap getVariables() {
  	return variables;
  }

	public final void setVariables(HashMap newVariables) {
  	variables = newVariables;
  }

	public final void setStyleFlag(boolean styleFlag) {
		this.styleFlag = styleFlag;
	}

	public final void setLockFlag(boolean lockFlag) {
		this.lockFlag = lockFlag;
	}
}
