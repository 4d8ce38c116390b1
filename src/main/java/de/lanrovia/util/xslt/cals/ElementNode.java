/*
 * Base node for the table model: it keeps a parent link and a map of string attributes, and
 * serializes them. Typed getters cast the parent to the section, table or model type. Attribute
 * getters return null or a given default for missing names. openTag, appendAttributes and closeTag
 * build the XML that writeElement emits.
 */
package de.lanrovia.util.xslt.cals;

import de.lanrovia.util.markup.XMLTools;
import de.lanrovia.util.xslt.cals.model.TableModel;
import de.lanrovia.util.xslt.cals.model.TableSection;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;

public class ElementNode
{
	private ElementNode parent = null;
	/**
	 * Raw HashMap from name to value, so the order of attributes in written tags is not fixed.
	 */
	Map attributes = new HashMap();

	public ElementNode(ElementNode parent)
	{
		this.parent = parent;
	}

	/**
	 * A failed cast is caught, so a parent of another type yields null instead of an exception; a
	 * null parent also yields null.
	 */
	public TableSection getSection()
	{
		try {
			return (TableSection) parent;
		}
		catch (Exception e) {
			return null;
		}
	}

	public Table getTable()
	{
		try {
			return (Table) parent;
		}
		catch (Exception e) {
			return null;
		}
	}

	public TableModel getTableModel()
	{
		try {
			return (TableModel) parent;
		}
		catch (Exception e) {
			return null;
		}
	}

	public void setAttribute(String name, String value)
	{
		attributes.put(name, value);
	}

	/**
	 * Returns null both for an absent name and for a name stored with a null value, since the
	 * NullPointerException from toString is caught.
	 */
	public String getAttribute(String name)
	{
		try {
			return attributes.get(name).toString();
		}
		catch (Exception e) { }

		return null;
	}

	public String getAttributeOr(String name, String def)
	{
		String res = getAttribute(name);

		if (res == null)
			return def;

		return res;
	}

	public void readAttributes(Attributes attr)
	{
		// Stores each attribute under its local name, so a prefix is dropped and a later equal
		// local name overwrites an earlier one.
		for (int i = 0; i < attr.getLength(); i++) {
			setAttribute(attr.getLocalName(i), attr.getValue(i));
		}
	}


	public String openTag(String name)
	{
		StringBuffer result = new StringBuffer();

		result.append("<"+name);
		appendAttributes(result);
		result.append(">");

		return result.toString();
	}

	/**
	 * Appends each pair as a space, the name, and the escaped value in double quotes, e.g. colsep
	 * with value 1 becomes colsep="1"; names are not escaped.
	 */
	public void appendAttributes(StringBuffer result)
	{
		for (Object name: attributes.keySet()) {
			String n = name.toString();
			String v = attributes.get(n).toString();

			result.append(" " + n + "=\"" + XMLTools.makePCDATAAttr_XML(v) + "\"");
		}
	}

	public String closeTag(String name)
	{
		return "</" + name + ">";
	}

	/**
	 * Writes an empty element as an open tag immediately followed by its close tag, e.g.
	 * <thead></thead> when no attributes are set.
	 */
	public void writeElement(String name, StringBuffer result)
	{
		result.append(openTag(name));
		result.append(closeTag(name));
	}


}
