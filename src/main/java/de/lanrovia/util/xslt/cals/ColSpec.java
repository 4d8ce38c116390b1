/*
 * Holds one column specification as attributes, either read from a colspec element or copied from
 * another. applyDefaults fills missing values from the owning TableModel's attributes and then
 * from fixed fallbacks. The copy constructor, used by TableModel.buildColumns, fills its own
 * fallbacks, and setLast marks the final resolved column.
 */
package de.lanrovia.util.xslt.cals;

import de.lanrovia.util.xslt.cals.model.TableModel;

import org.xml.sax.Attributes;

public class ColSpec extends ElementNode
{
	/**
	 * True only on the column built from the last colspec in TableModel.buildColumns.
	 */
	boolean last = false;

	public ColSpec(TableModel section, Attributes attr)
	{
		super(section);
		if (attr != null) {
			readAttributes(attr);
		}
	}

	/**
	 * copy constructor
	 */
	public ColSpec(ColSpec original)
	{
		// The copy keeps the original's parent only when that parent is a TableSection; getSection
		// yields null for any other parent, such as the Table.
		super(original.getSection());

		for (Object name: original.attributes.keySet()) {
			String n;
			setAttribute(n = name.toString(), original.attributes.get(n).toString());
		}

		// Core attributes are set again after the bulk copy: colname, colnum and colwidth
		// unchanged, the rest with fixed fallbacks, e.g. an original without align gets center
		// here rather than the table-derived or left value that applyDefaults would give.
		setAttribute("colname", original.getAttribute("colname"));
		setAttribute("colnum", original.getAttribute("colnum"));
		setAttribute("colwidth", original.getAttribute("colwidth"));
		setAttribute("colsep", original.getAttributeOr("colsep", "1"));
		setAttribute("rowsep", original.getAttributeOr("rowsep", "1"));
		setAttribute("align", original.getAttributeOr("align", "center"));
		setAttribute("char", original.getAttributeOr("char", ""));
		setAttribute("charoff", original.getAttributeOr("charoff", "50"));
	}

	public final void setLast(boolean last)
	{
		this.last = last;
	}



	/**
	 * Expects the parent to be a TableModel and this colspec to be already in its list, because
	 * the colnum fallback is the list's current size: the third colspec added without colnum gets
	 * 3, and its colname then becomes col3. Other unset values fall back to the model's attribute
	 * of the same name, then to a fixed value.
	 */
	public void applyDefaults()
	{
		String colsepDefault = "";
		String rowsepDefault = "";
		String charDefault = "";
		String charoffDefault = "";
		String alignDefault = "";

		alignDefault = getTableModel().getAttributeOr("align", "left");
		charDefault = getTableModel().getAttributeOr("char", "");
		charoffDefault = getTableModel().getAttributeOr("charoff", "50");
		rowsepDefault = getTableModel().getAttributeOr("rowsep", "1");
		colsepDefault = getTableModel().getAttributeOr("colsep", "1");

		setAttribute("colnum", getAttributeOr("colnum", "" + getTableModel().getColSpecs().size()));
		setAttribute("colname", getAttributeOr("colname", "col" + getAttribute("colnum")));
		setAttribute("colwidth", getAttributeOr("colwidth", "1*"));
		setAttribute("align", getAttributeOr("align", alignDefault));
		setAttribute("char", getAttributeOr("char", charDefault));
		setAttribute("charoff", getAttributeOr("charoff", charoffDefault));
		setAttribute("rowsep", getAttributeOr("rowsep", rowsepDefault));
		setAttribute("colsep", getAttributeOr("colsep", colsepDefault));
	}

}
