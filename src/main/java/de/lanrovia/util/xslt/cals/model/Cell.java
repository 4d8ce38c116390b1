/*
 * Holds one position in a section's TableGrid. It links that position to its row and entry and
 * carries span counters, three sets of border values, position flags and an origin cell. The
 * fields are public and set from outside; writeTo then emits the cell as an empty element whose
 * attributes are the entry's own plus these values.
 */
package de.lanrovia.util.xslt.cals.model;

import de.lanrovia.util.xslt.cals.ColSpec;
import de.lanrovia.util.xslt.cals.Entry2;
import de.lanrovia.util.xslt.cals.Row;

public class Cell
{
	private Row row;
	private Entry2 entry;
	private TableGrid section;
	/**
	 * Span counters start at 0 and are written as span-horizontal and span-vertical.
	 */
	public int spanH = 0;
	public int spanV = 0;
	/**
	 * Border values use -1 for unset; writeTo prints true only for exactly 1, so -1 and 0 both
	 * come out as false.
	 */
	public int borderTop = -1;
	public int borderBottom = -1;
	public int borderLeft = -1;
	public int borderRight = -1;
	/**
	 * Span-level and row-level border values follow the same -1 and 1 convention and are written
	 * with span- and row- prefixes.
	 */
	public int spanBorderTop = -1;
	public int spanBorderBottom = -1;
	public int spanBorderLeft = -1;
	public int spanBorderRight = -1;
	public int rowBorderTop = -1;
	public int rowBorderBottom = -1;
	public int rowBorderLeft = -1;
	public int rowBorderRight = - 1;
	/**
	 * Written as isfirstcell, islastcell, isfirstrow and islastrow; the span variants below are
	 * written with an isspan prefix.
	 */
	public boolean firstCell = false;
	public boolean lastCell = false;
	public boolean firstRow = false;
	public boolean lastRow = false;

	public boolean spanFirstCell = false;
	public boolean spanLastCell = false;
	public boolean spanFirstRow = false;
	public boolean spanLastRow = false;
	/**
	 * Table edge flags set by TableGrid: extraFlagA on the top edge of the whole table,
	 * extraFlagB on its bottom edge.
	 */
	public boolean extraFlagA = false;
	public boolean extraFlagB = false;

	public boolean processed = false;
	public boolean spanProcessed = false;

	/**
	 * Null until assigned from outside.
	 */
	public ColSpec colSpec = null;
	/**
	 * Defaults to this cell itself, so a cell whose origin is never reassigned points to itself.
	 */
	public Cell origin = this;

	public Cell (TableGrid section, Row row, Entry2 entry)
	{
		this.section = section;
		this.row = row;
		this.entry = entry;
	}

	public Row getRow() {
		return row;
	}

	public Entry2 getEntry() {
		return entry;
	}

	@Override
	public String toString ()
	{
		String result = "";

		// Lists only the span counters and the plain and row border values; span borders and flags
		// are left out.
		result += "{spanH: " + spanH +
			"; spanV: " + spanV +
			"; b-top=" + borderTop +
			"; b-bottom=" + borderBottom +
			"; b-left=" + borderLeft +
			"; b-right=" + borderRight +
			"; rowb-top=" + rowBorderTop +
			"; rowb-bottom=" + rowBorderBottom +
			"; rowb-left=" + rowBorderLeft +
			"; rowb-right=" + rowBorderRight +
			" }";

		return result;
	}

	/**
	 * Requires an entry. Writes the entry's attributes first, then each border as true or false,
	 * the flags, the span counters and the entry's colspan and rowspan, e.g. borderTop 1 and a
	 * two-column entry give border-top="true" and colspan="2".
	 */
	public void writeTo (String tag, StringBuffer result)
	{
		result.append("<" + tag);
		getEntry().appendAttributes(result);

		result.append(" border-top=\"" + (borderTop == 1)+"\"");
		result.append(" border-right=\"" + (borderRight == 1)+"\"");
		result.append(" border-bottom=\"" + (borderBottom == 1)+"\"");
		result.append(" border-left=\"" + (borderLeft == 1)+"\"");
		result.append(" span-border-top=\"" + (spanBorderTop == 1)+"\"");
		result.append(" span-border-right=\"" + (spanBorderRight == 1)+"\"");
		result.append(" span-border-bottom=\"" + (spanBorderBottom == 1)+"\"");
		result.append(" span-border-left=\"" + (spanBorderLeft == 1)+"\"");
		result.append(" row-border-top=\"" + (rowBorderTop == 1)+"\"");
		result.append(" row-border-right=\"" + (rowBorderRight == 1)+"\"");
		result.append(" row-border-bottom=\"" + (rowBorderBottom == 1)+"\"");
		result.append(" row-border-left=\"" + (rowBorderLeft == 1)+"\"");
		result.append(" isfirstcell=\"" + firstCell+"\"");
		result.append(" isfirstrow=\"" + firstRow+"\"");
		result.append(" islastcell=\"" + lastCell+"\"");
		result.append(" islastrow=\"" + lastRow+"\"");
		result.append(" isspanfirstcell=\"" + spanFirstCell+"\"");
		result.append(" isspanfirstrow=\"" + spanFirstRow+"\"");
		result.append(" isspanlastcell=\"" + spanLastCell+"\"");
		result.append(" isspanlastrow=\"" + spanLastRow+"\"");

		result.append(" span-horizontal=\"" + (spanH)+"\"");
		result.append(" span-vertical=\"" + (spanV)+"\"");

		result.append(" colspan=\"" + (getEntry().getColSpan())+"\"");
		result.append(" rowspan=\"" + (getEntry().getRowSpan())+"\"");

		result.append(" />");
	}

}
