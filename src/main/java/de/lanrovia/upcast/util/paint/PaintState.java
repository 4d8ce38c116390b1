/*
 * Holds a node's paint data: the start, middle and end flags that the rules read and set, plus
 * maps of attributes and variables. Attributes are keyed by their Clark name, so adding one with
 * the same namespace and local name replaces the earlier entry. The getters hand out the live
 * maps, so changes made by callers affect this state.
 */
package de.lanrovia.upcast.util.paint;

import de.lanrovia.upcast.upl.val.UPLValue;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The paint state of a node: its start, middle and end markers together
 * with the attributes and variables assigned by the paint rules.
 */
public class PaintState {
	public class PaintAttribute {
		public String namespaceUri;
		public String localName;
		public String value;

		public PaintAttribute(String namespaceUri, String localName, String value) {
			this.namespaceUri = namespaceUri;
			this.localName = localName;
			this.value = value;
		}

		/**
		 * String concatenation turns a null namespace into {null}name.
		 */
		public String clarkName() {
			return "{" + namespaceUri + "}" + localName;
		}

		public String toString() {
			return clarkName() + "=" + value;
		}
	}

	public boolean hasStart = false;
	public boolean hasEnd = false;
	public boolean hasMiddle = false;
	public ArrayList selection = null;
	private HashMap<String,PaintAttribute> attributes = new HashMap<String,PaintAttribute>();
	private HashMap<String,UPLValue> variables = new HashMap<String,UPLValue>();

	public final HashMap<String,PaintAttribute> getAttributes() {
		return attributes;
	}

	public final HashMap<String,UPLValue> getVariables() {
		return variables;
	}

	public final void addAttribute(String namespaceUri, String localName, String value) {
		PaintAttribute a = new PaintAttribute(namespaceUri, localName, value);

		attributes.put(a.clarkName(), a);
	}

	public final void putVariable(String name, UPLValue value) {
		variables.put(name, value);
	}

	/**
	 * The flags are shown as three letters; for example, start and end set without middle gives
	 * S_E.
	 */
	public String toString() {
		return ""
			+ (hasStart ? "S" : "_")
			+ (hasMiddle ? "M" : "_")
			+ (hasEnd ? "E" : "_")
			+ " PAttrs=" + attributes.toString();
	}
}
