/*
 * Describes a named column span in a table group. When flushed, it resolves its name, start and
 * end columns, alignment and separator settings from its own attributes, falling back to the cell
 * defaults of the parent TableGroup. It then registers itself with that parent under its name, and
 * toString gives a compact summary of the result.
 */
package de.lanrovia.downcast.rtflib;

import de.lanrovia.util.UpcastException;

public class TableSpan extends Element2
{
	/**
	 * These fields are filled only by flush; until it runs, every one is null.
	 */
	public String spanName;
	public String startColumn;
	public String endColumn;
	
	public String colSeparator;
	public String rowSeparator;

	public String align;
	public String character;
	public String charOffset;
	
	public TableSpan(RtfDocument parent) throws UpcastException
	{
		super(parent);
	}

	@Override
	protected boolean isLeaf()
	{
		return false;
	}

	@Override
	protected boolean allowsParentSearch()
	{
		return false;
	}
	
	@Override
	public void flush() throws UpcastException
	{
		super.flush();
		
		// defaults are inherited from the enclosing table group
		String alignDefault = (String)((TableGroup)this.getParentGroup()).getCellAttributes().get("align");
		String characterDefault = (String)((TableGroup)this.getParentGroup()).getCellAttributes().get("char");
		String charOffDefault = (String)((TableGroup)this.getParentGroup()).getCellAttributes().get("charoff");
		String rowSepDefault = (String)((TableGroup)this.getParentGroup()).getCellAttributes().get("rowsep");
		String colSepDefault = (String)((TableGroup)this.getParentGroup()).getCellAttributes().get("colsep");
		
		this.spanName = (this.getAttribute("spanname") == null) ? "_ilspan" + ((TableGroup)this.getParentGroup()).getNamedFrames().size() + 1 : this.getAttribute("spanname");
		// A missing namest or nameend defaults to col1, so a span without either covers only the
		// first column.
		this.startColumn = (this.getAttribute("namest") == null) ? "col1" : this.getAttribute("namest");
		this.endColumn = (this.getAttribute("nameend") == null) ? "col1" : this.getAttribute("nameend");
		this.align = (this.getAttribute("align") == null) ? alignDefault : this.getAttribute("align");
		this.character = (this.getAttribute("character") == null) ? characterDefault : this.getAttribute("character");
		this.charOffset = (this.getAttribute("charoff") == null) ? charOffDefault : this.getAttribute("charoff");
		this.rowSeparator = (this.getAttribute("rowsep") == null) ? rowSepDefault : this.getAttribute("rowsep");
		this.colSeparator = (this.getAttribute("colsep") == null) ? colSepDefault : this.getAttribute("colsep");

	    ((TableGroup)this.getParentGroup()).addNamedFrame(this.spanName, this);
	}
	
	@Override
	public String toString()
	{
		// For example, spanname s1 from col1 to col3 with align center, rowsep 1 and colsep 0
		// gives s1: col1..col3'{ha:center rs:1 cs:0}.
		return "" + this.spanName + ": " + this.startColumn + ".." + this.endColumn + "'{" +
			   "ha:" + this.align + " " +
			   "rs:" + this.rowSeparator + " " +
			   "cs:" + this.colSeparator +
			   "}";
	}
}
