/*
 * Shared base of the table and its sections: it keeps the colspecs declared on the model and a
 * resolved column list built from them. buildColumns copies each colspec, fills gaps in the column
 * numbering and marks the last column. findColumnIndex then maps a colname to its zero-based
 * position, which Entry2.resolveSpan uses.
 */
package de.lanrovia.util.xslt.cals.model;

import de.lanrovia.util.xslt.cals.ColSpec;
import de.lanrovia.util.xslt.cals.ElementNode;

import java.util.ArrayList;
import java.util.List;

abstract public class TableModel extends ElementNode
{
	public TableModel (ElementNode parent)
	{
		super(parent);
	}


	/**
	 * Filled only by buildColumns; before that, findColumnIndex finds nothing and returns -1.
	 */
	private List columns = new ArrayList();
	protected List colSpecs = new ArrayList();

	/**
	 * Added before applyDefaults, so the default colnum equals the new list size.
	 */
	public void addColSpec(ColSpec colspec)
	{
		colSpecs.add(colspec);
		colspec.applyDefaults();
	}

	public List getColSpecs()
	{
		return colSpecs;
	}

	public List getColumns()
	{
		return columns;
	}


	/**
	 * Linear search returning the first zero-based match, or -1 when no name matches.
	 */
	public int findColumnIndex(String colname)
	{
		for (int i = 0; i < getColumns().size(); i++) {
			ColSpec col = (ColSpec) getColumns().get(i);

			if (col.getAttribute("colname").equals(colname))
				return i;
		}

		return -1;
	}

	public void buildColumns()
	{
		List list = colSpecs;

		// A model with no colspecs of its own uses its parent model's list, so a section without
		// colspecs takes the table-level ones.
		if (list == null || list.size() == 0) {
			list = getTableModel().getColSpecs();
		}

		for (int i = 0; i < list.size(); i++) {
			int colnum = -1;
			ColSpec colspec = (ColSpec) list.get(i);
			ColSpec col = new ColSpec(colspec);

			if (colspec.getAttribute("uid") != null) {
				col.setAttribute("uid", colspec.getAttribute("uid"));
			}


			try {
				// colnum is one-based in the attribute and zero-based here; a missing or
				// non-numeric value appends at the end.
				colnum = Integer.parseInt(colspec.getAttribute("colnum"))-1;
			} catch (Exception ex) { colnum = columns.size(); }

			// Gaps are filled with bare columns: colspecs with colnum 1 and 4 give col1, filler
			// col2 and col3, then col4. A repeated or smaller colnum is not checked and simply
			// appends another column.
			if (colnum > columns.size()) {
				System.err.println("column numbers not contiguous");

				// add empty cols
				while (colnum > columns.size()) {

					ColSpec newcol = new ColSpec(this, null);

					newcol.setAttribute("colnum", Integer.toString(columns.size()+1));
					newcol.setAttribute("colname", "col" + (columns.size()+1));
					columns.add(newcol);
				}
			}


			col.setAttribute("colnum", Integer.toString(colnum+1));
			col.setAttribute("colname", colspec.getAttributeOr("colname", "col" + (colnum+1)));
			col.setAttribute("colwidth", colspec.getAttributeOr("colwidth", "1*"));
			// Only the column from the last colspec is marked; filler columns are never marked.
			col.setLast(i == list.size()-1);

			columns.add(col);
		}
	}
}
