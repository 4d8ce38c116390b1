/*
 * Root of the parsed table model, driven by CalsTableHandler. Section start calls create the
 * thead, tbody or tfoot section and make it current, so later rows, entries and section colspecs
 * go to it. Table-level colspecs and tgroup attributes serve as defaults. After parsing,
 * buildColumns and applyBorders run over each section that is present.
 */
package de.lanrovia.util.xslt.cals;

import de.lanrovia.util.xslt.cals.model.TableModel;
import de.lanrovia.util.xslt.cals.model.TableSection;

import org.xml.sax.Attributes;

public class Table extends TableModel
{
	TableSection head = null;
	TableSection body = null;
	TableSection foot = null;
	ElementNode tgroup = null;
	/**
	 * Last section started; no end event resets it, so it stays set after its element closes.
	 * startRow and startEntry need it to be set.
	 */
	TableSection current = null;

	public Table() {
		super(null);
	}

	public void startHead(Attributes attr)
	{
		// A repeated thead replaces the earlier one; the same holds for tbody and tfoot.
		current = head = new TableSection(this, attr);
	}

	public void startBody(Attributes attr)
	{
		current = body = new TableSection(this, attr);
	}

	public void startFoot(Attributes attr)
	{
		current = foot = new TableSection(this, attr);
	}

	public void addColSpec(Attributes attr)
	{
		// Colspecs outside any section, or while tbody is current, go to the table's own list,
		// which is the fallback for sections without colspecs; inside thead or tfoot they belong
		// to that section.
		if (current == null || current == body) {
			ColSpec colspec;

			// Added before applyDefaults, which counts the list for the default colnum.
			colSpecs.add(colspec = new ColSpec(this, attr));
			colspec.applyDefaults();
		}
		else {
			current.addColSpec(new ColSpec(current, attr));
		}
	}

	public void startRow(Attributes attr)
	{
		current.addRow(new Row(current, attr));
	}

	public void startEntry(Attributes attr)
	{
		current.addEntry(new Entry2(current, attr));
	}

	public void startTgroup(Attributes attr)
	{
		// colsep and rowsep start at 1 and are overwritten by the element's attributes when
		// present.
		tgroup = new ElementNode(this);
		tgroup.setAttribute("colsep", "1");
		tgroup.setAttribute("rowsep", "1");
		tgroup.readAttributes(attr);
	}

	@Override
	public void buildColumns()
	{
		if (head != null)
			head.buildColumns();

		if (foot != null)
			foot.buildColumns();

		if (body != null)
			body.buildColumns();
	}

	public final ElementNode getTgroup()
	{
		return tgroup;
	}




	public final TableSection getBody()
	{
		return body;
	}

	public final TableSection getFoot()
	{
		return foot;
	}

	public final TableSection getHead()
	{
		return head;
	}

	public void applyBorders()
	{
		// The two flags tell whether a head and a foot exist; head and foot each pass true for
		// their own role.
		if (head != null)
			head.computeBorders("thead", true, foot != null);

		if (foot != null)
			foot.computeBorders("tfoot", head != null, true);

		if (body != null)
			body.computeBorders("tbody", head != null, foot != null);
	}



}
