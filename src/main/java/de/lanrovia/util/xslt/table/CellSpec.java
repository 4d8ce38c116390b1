/*
 * Fixed colspan, rowspan and width of one td or th, where width is a fraction of the table width
 * or -1 when unknown. copy gives every further grid slot a cell covers its own equal instance.
 */
package de.lanrovia.util.xslt.table;

public class CellSpec
{
    private int colspan = 0;
    private int rowspan = 0;
    private double width = -1;

    public CellSpec(int colspan, int rowspan, double width)
    {
        this.colspan = colspan;
        this.rowspan = rowspan;
        this.width = width;
    }

    public int getColspan()
    {
        return colspan;
    }

    public int getRowspan()
    {
        return rowspan;
    }

    public double getWidth()
    {
        return width;
    }
    
    public CellSpec copy()
    {
        return new CellSpec(this.getColspan(), this.getRowspan(), this.getWidth());
    }

    @Override
    public String toString()
    {
        return "colspan:" + getColspan() + "  rowspan:" + getRowspan() + "  width:" + getWidth();
    }
}
