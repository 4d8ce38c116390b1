/*
 * Ordered list of the cell specs read from one tr element, appended as each td or th is parsed.
 */
package de.lanrovia.util.xslt.table;

import java.util.ArrayList;

public class CellRow
{
    private ArrayList cells = null;

    public CellRow()
    {
        cells = new ArrayList();
    }

    public void addCell(CellSpec cell) throws Exception
    {
        cells.add(cell);
    }

    public ArrayList getCells()
    {
        return cells;
    }

}
