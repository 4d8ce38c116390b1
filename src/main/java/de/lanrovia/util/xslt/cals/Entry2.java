/*
 * Models one table entry. Its attributes come from the entry element, and resolveSpan turns
 * namest, nameend, colname and morerows into a zero-based start column, a column span and a row
 * span, using the column list of the owning section.
 */
package de.lanrovia.util.xslt.cals;

import de.lanrovia.util.xslt.cals.model.TableSection;

import java.util.HashMap;

import org.xml.sax.Attributes;

public class Entry2 extends ElementNode
{
	private int colSpan = 1;
	private int rowSpan = 1;
	/**
	 * Stays -1 until resolveSpan runs; the copy constructor does not carry it over.
	 */
	private int startColumn = -1;

	public Entry2(TableSection section, Attributes attr)
	{
		super(section);
		if (attr != null) {
			readAttributes(attr);
		}
	}

	public Entry2(Entry2 original)
	{
		super(original.getSection());

		colSpan = original.getColSpan();
		rowSpan = original.getRowSpan();

		attributes = new HashMap(original.attributes);

	}

	/**
	 * Needs the section's columns to be built, since names are looked up there. A lone colname
	 * serves as both start and end; with neither namest nor colname the given defaultColumn is
	 * used. Example: namest col2 and nameend col4 map to indices 1 and 3, giving colSpan 3, and
	 * morerows 2 gives rowSpan 3. An unknown name yields index -1, and a non-numeric morerows
	 * leaves rowSpan unchanged.
	 */
	public void resolveSpan (int defaultColumn)
	{
		int endCol = -1;
		String namest = null, nameend = null, morerows = null, colname = null;

		namest = getAttributeOr("namest", null);
		nameend = getAttributeOr("nameend", null);
		morerows = getAttributeOr("morerows", null);
		colname = getAttributeOr("colname", null);

		if (namest == null && colname != null)
			namest = colname;

		if (nameend == null)
			nameend = namest;

		startColumn = (namest == null) ? defaultColumn : getSection().findColumnIndex(namest);
		endCol = (nameend == null) ? startColumn : getSection().findColumnIndex(nameend);

		colSpan = endCol - startColumn + 1;

		if (morerows != null) {
			try {
				rowSpan = Integer.parseInt(morerows) + 1;
			} catch (Exception e1) { }
		}

	}

	public int getColSpan()
	{
		return colSpan;
	}

	public int getRowSpan()
	{
		return rowSpan;
	}

	public int getStartColumn()
	{
		return startColumn;
	}



}
