/*
 * One slot of the resolved table grid, created by HtmlTable.fillGrid for each grid slot a cell
 * spec covers. spanH and spanV are 0 when the cell does not span that way, 1 in the span's first
 * column or row and 2 in the ones after it.
 */
package de.lanrovia.util.xslt.table;

import de.lanrovia.util.UpcastException;

public class Cell
{
    private CellRow row;
    private CellSpec spec;
    private HtmlTable table;

    public int spanH = 0;
    public int spanV = 0;
    private double width = 0;
    private double height = 0;

    public Cell(HtmlTable table, CellRow row, CellSpec spec) throws UpcastException
    {
        this.table = table;
        this.row = row;
        this.spec = spec;

        // only cells spanning a single column take over the specified width
        if (spec.getColspan() == 1)
        {
            // Cells spanning several columns keep width 0, so computeWidths passes over them.
            this.setWidth(spec.getWidth());
        }
    }

    public double getHeight()
    {
        return this.height;
    }

    public double getWidth()
    {
        return this.width;
    }

    public void setWidth(double width)
    {
        this.width = width;
    }

    @Override
    public String toString()
    {
        return "" + "{spanH: " + this.spanH + "; spanV: " + this.spanV + "; " + "width=" + this.width + " height=" + this.height + " }";
    }
}
