package de.lanrovia.downcast.rtflib;

import de.lanrovia.util.UpcastException;

/**
 * This class is the coordinator of table cells inside a RtfTableLayout.
 * It contains a TableCell2 which itself contains the RTF information of the cell.
 */
public class TableCell
{
    private TableRow grid = null;
    private TableCell2 props = null;
    private RtfTableLayout model = null;

    /** span states; a value of 2 marks the cell as merged */
    public int horizontalSpan = 0;
    public int verticalSpan = 0;
    private int width = 0;
    private int height = 0;
    
    /**
     * Only the references are stored; width and height start at 0 until they are set.
     */
    public TableCell(RtfTableLayout model,TableRow grid,
        TableCell2 props) throws UpcastException
    {
        this.model = model;
        this.grid = grid;
        this.props = props;
    }


    public TableRow getGrid()
    {
        return this.grid;
    }

    public TableCell2 getProps()
    {
        return this.props;
    }


    public int getHeight()
    {
        return height;
    }

    public void setHeight(int height)
    {
        this.height = height;
    }

    public int getWidth()
    {
        return this.width;
    }

    public void setWidth(int width)
    {
        this.width = width;
    }

    @Override
    public String toString()
    {
        StringBuffer str = new StringBuffer("");
        str.append("{");
        str.append("rowsep="+this.getProps().getAttribute("rowsep")+" ");
        str.append("colsep="+this.getProps().getAttribute("colsep")+" ");
        str.append("spanH: "+this.horizontalSpan+"; ");
        str.append("spanV: "+this.verticalSpan+"; ");
        str.append("width="+this.width+" ");
        str.append("height="+this.height+" ");
        str.append(this.getProps()+" ");
        str.append("}");
        return str.toString();
    }
    
    /**
     * Is this cell horizontally merged ?
     */
    public boolean isHorizontallyMerged() {
        return (this.horizontalSpan == 2);
    }
    
    /**
     * Is this cell vertically merged ?
     */
    public boolean isVerticallyMerged() {
        return (this.verticalSpan == 2);
    }
}
