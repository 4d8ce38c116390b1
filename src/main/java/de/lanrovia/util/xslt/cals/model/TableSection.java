/*
 * Holds one section of a table: its rows, the grid built over them, and the error messages
 * recorded while building it. Rows are added with addRow, and addEntry appends entries to the
 * latest row. computeBorders then fills the grid, and writeElement writes the colspecs, errors and
 * grid cells as XML into a StringBuffer.
 */
package de.lanrovia.util.xslt.cals.model;

import de.lanrovia.util.markup.XMLTools;
import de.lanrovia.util.xslt.cals.ColSpec;
import de.lanrovia.util.xslt.cals.Entry2;
import de.lanrovia.util.xslt.cals.Row;
import de.lanrovia.util.xslt.cals.Table;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class TableSection extends TableModel {

    /**
     * The grid is created with this section but reads rows and columns only when computeBorders
     * runs.
     */
    TableGrid grid = new TableGrid(this);
	List rows = new ArrayList();
    private List errors = new ArrayList();

    public TableSection(Table table, Attributes attribs) {
        super(table);
        super.readAttributes(attribs);
    }

    public void addError(String error) {
        errors.add(error);
    }

    public List getRows() {
        return rows;
    }

    public void addRow(Row row) {
        rows.add(row);
    }

    public Row getRow(int index) {
        return (Row)rows.get(index);
    }

    /**
     * Needs an earlier addRow; with no rows, get(-1) throws.
     */
    public void addEntry(Entry2 entry) {
        getRow(rows.size() - 1).addEntry(entry);
    }

    public void computeBorders(String section, boolean hasHead, boolean hasFoot) {
        grid.computeBorders(section, hasHead, hasFoot);
    }

	/**
	 * Expects computeBorders to have filled the grid, because each row's attributes are read from
	 * its grid cells.
	 */
	@Override
	public void writeElement(String tag, StringBuffer buff) {
        buff.append(openTag(tag));
        buff.append(errorsXml());

        // write columns first
        buff.append("<colspecs>");
        List cs = getColumns();
        for (int x = 0; x < cs.size(); x++) {
            ((ColSpec)cs.get(x)).writeElement("colspec", buff);
        }
        buff.append("</colspecs>");

        // now write the grid
        buff.append("<grid>");
		Cell cell = null;
		for (int x = 0; x < grid.getDimensionX(); x++) {
            buff.append("<row");
            // Row-level borders come from the cell in column 0 and are written as "true" or
            // "false".
            cell = (Cell)grid.get(x, 0);
            cell.getRow().appendAttributes(buff);
            buff.append(" border-top=\"" + (cell.rowBorderTop == 1) + "\"");
            buff.append(" border-right=\"" + (cell.rowBorderRight == 1) + "\"");
            buff.append(" border-bottom=\"" + (cell.rowBorderBottom == 1) + "\"");
            buff.append(" border-left=\"" + (cell.rowBorderLeft == 1) + "\"");
            buff.append(" isfirstrow=\"" + cell.firstRow + "\"");
            buff.append(" islastrow=\"" + cell.lastRow + "\"");
            buff.append(">");
            for (int y = 0; y < grid.getDimensionY(); y++) {
	            ((Cell)grid.get(x, y)).writeTo("cell", buff);
			}
            // The closing tag is taken from the section's row at the same index as the grid row.
            buff.append(((Row)rows.get(x)).closeTag("row"));
		}
        buff.append("</grid>");

        buff.append(closeTag(tag));
	}

    /**
     * Each message goes through XMLTools.makePCDATA_XML before it is wrapped in an error element.
     */
    public String errorsXml() {
        StringBuffer buff = new StringBuffer();
        buff.append("<errors>");
        for (int x = 0; x < errors.size(); x++) {
            buff.append("<error>");
            buff.append(XMLTools.makePCDATA_XML(errors.get(x).toString()));
            buff.append("</error>");
        }
        buff.append("</errors>");
        return buff.toString();
    }

}
