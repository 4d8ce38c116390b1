/*
 * Parses an HTML table fragment into rows of cell specs, lays them out on the grid inherited from
 * GridBase and derives one relative width per column. The constructor only parses; fillGrid places
 * every spec, resolving colspan and rowspan, and must run before computeWidths, which sizes its
 * arrays from the grid. The grid's X index is the row and its Y index the column. Bad widths,
 * rowspans past the last row, overlaps and holes are logged rather than thrown.
 */
package de.lanrovia.util.xslt.table;

import de.lanrovia.util.GridBase;
import de.lanrovia.util.MeasureUnit;
import de.lanrovia.util.UnitConverter;
import de.lanrovia.util.UpcastException;
import de.lanrovia.util.inout.InputProxy;
import de.lanrovia.util.log.LogEvent;
import de.lanrovia.util.log.LogEventCollector;
import de.lanrovia.util.log.filter.LogEventFilter;
import de.lanrovia.util.markup.XMLProcessingConfiguration;
import de.lanrovia.util.markup.XMLTools;

import java.io.StringReader;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class HtmlTable extends GridBase
{
    /**
     * Collects the warnings raised while parsing, through getLogger, and by fillGrid and
     * computeWidths.
     */
    private LogEventCollector logger = new LogEventCollector(this.getClass().getName(),
            new LogEventFilter());
    
    private class TableHandler extends DefaultHandler
    {
        HtmlTable table = null;
        CellRow currentRow = null;

        public TableHandler(HtmlTable table)
        {
            this.table = table;
        }
        
        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException
        {
            if (localName.equals("tr"))
            {
                // Ending a tr clears the current row, so a td or th that is not inside a tr finds
                // currentRow null.
                currentRow = null;
            }
            else if (localName.equals("td"))
            {

            }
            else if (localName.equals("th"))
            {

            }
        }

        @Override
        @SuppressWarnings("unchecked")
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
        {

            if (localName.equals("tr"))
            {
                currentRow = new CellRow();

                table.getRows().add(currentRow);
                // Records the new row's position, so rowIndexes holds 0, 1, 2 and so on until
                // fillGrid removes entries.
                rowIndexes.add(new Integer(table.getRows().size() - 1));
            }
            else if (localName.equals("td") || localName.equals("th"))
            {
                int colspan = 1;
                int rowspan = 1;
                double width = -1;

                try
                {
                    // A missing attribute makes getValue return null and parseInt throw, as does
                    // any non-numeric text, and both fall back to 1.
                    colspan = Integer.parseInt(attributes.getValue("colspan"));
                }
                catch (Exception e)
                {
                    colspan = 1;
                }

                try
                {
                    rowspan = Integer.parseInt(attributes.getValue("rowspan"));
                }
                catch (Exception e)
                {
                    rowspan = 1;
                }

                try
                {
                    String widStr = attributes.getValue("width");
                    // unit 13 is the percentage unit
                    if (UnitConverter.getUnit(widStr) != 13)
                    {
                        table.getLogger().receiveLogEvent(
                                new LogEvent(1, "cell["
                                        + (table.getRows().size() - 1) + ","
                                        + currentRow.getCells().size()
                                        + "]: width value '" + widStr + "' is not a percentage"));

                        width = -1;
                    }
                    else
                    {
                        // Dividing by 100 turns the converted percentage into a fraction of the
                        // table width, so 25 becomes 0.25.
                        width = new UnitConverter(100, MeasureUnit.cPercent)
                                .convert(attributes.getValue("width"), MeasureUnit.cPercent)
                                / 100;
                    }
                }
                catch (Exception e)
                {
                    width = -1;
                }

                try
                {
                    // A td or th outside a tr makes currentRow null here; the resulting exception
                    // is wrapped so parsing stops and the constructor reports it as an
                    // UpcastException.
                    currentRow.addCell(new CellSpec(colspan, rowspan, width));
                }
                catch (Exception e)
                {
                    throw new SAXException(e);
                }
            }
            else if (localName.equals("table"))
            {

            }
        }
    }

    public double scale = 1;
    private ArrayList rows = new ArrayList();
    /**
     * Integer row indexes; fillGrid removes the index of each row with an overlapping or
     * hole-filled slot, and remove(Object) drops only the first equal entry.
     */
    private ArrayList rowIndexes = new ArrayList();
    
    /**
     * One relative width per column (grid Y index).
     */
    public double[] columnWidths = null;
    private double[] rowHeights = null;

    public HtmlTable(String inputHtmlTable) throws UpcastException
    {
        // Any parse failure, including one raised by the handler, is wrapped in an
        // UpcastException; the grid stays empty until fillGrid runs.
        try
        {
            XMLTools.parseSAX(
                    new XMLProcessingConfiguration(new TableHandler(this)),
                    new InputProxy(new StringReader(inputHtmlTable)));
        }
        catch (Exception e)
        {
            throw new UpcastException(e);
        }
    }
 
    /**
     * fills the cell grid with the row/cell definitions and widths/heights
     * 
     * @throws UpcastException
     */
    public void fillGrid() throws UpcastException
    {
        int row = 0;
        int col = 0;
        int spanH = 0;
        int spanV = 0;

        for (int r = 0; r < rows.size(); r++)
        {
            CellRow actRow = (CellRow) rows.get(r);
            int posY = 0;

            for (int c = 0; c < actRow.getCells().size(); c++)
            {
                CellSpec actCell = (CellSpec) actRow.getCells().get(c);

                // Skips columns already taken by rowspans from rows above; e.g. if the first cell
                // of row 0 has rowspan 2, the first cell of row 1 starts at column 1.
                while (posY < getDimensionY() && get(r, posY) != null)
                    posY++;

                row = r;
                col = posY;

                spanH = actCell.getColspan() > 1 ? 1 : 0;

                // for all Column-Spans...

                for (int ch = actCell.getColspan(); ch > 0; ch--)
                {
                    // Both loops count down, filling the covered slots from the far corner back to
                    // the cell's own slot; e.g. colspan 2 and rowspan 2 at row 0, column 1 fill
                    // (1,2), (0,2), (1,1) and then (0,1).
                    spanV = actCell.getRowspan() > 1 ? 1 : 0;
                    // for all Row-Spans...
                    for (int cv = actCell.getRowspan(); cv > 0; cv--)
                    {

                        // The target row r + cv - 1 lies past the last tr; after logging, rows.get
                        // below throws and the empty catch leaves that slot unset.
                        if (r + cv > rows.size())
                        {
                            // bad, rowspan exceeds defined rows in table
                            logger.receiveLogEvent(
                                    new LogEvent(
                                            1,
                                            "cell["
                                                    + row
                                                    + ","
                                                    + col
                                                    + "]: rowspan value "
                                                    + actCell.getRowspan()
                                                    + " exceeds defined rows in table"));
                        }

                        Cell refCell = null;

                        try
                        {
                            // Only the cell's own slot, where ch and cv are both 1, gets the
                            // parsed spec; every other covered slot gets a copy.
                            refCell = new Cell(this, (CellRow) rows.get(r + cv - 1),
                                    (ch == 1) && (cv == 1) ? actCell : actCell.copy());

                            // if span > 1, mark with 2
                            if (ch > 1) refCell.spanH = 2;
                            else refCell.spanH = spanH == 1 ? 1 : 0;

                            // Together with spanH above: slots right of the origin column get
                            // spanH 2, slots below the origin row get spanV 2, and the origin
                            // column or row gets 1 when the cell spans that axis.
                            if (cv > 1) refCell.spanV = 2;
                            else refCell.spanV = spanV == 1 ? 1 : 0;

                            // A slot already filled by an earlier cell is logged and its row's
                            // index dropped, but the new cell is still set and replaces the old
                            // one.
                            if (get(r + cv - 1, posY + ch - 1) != null)
                            {
                                // conflicts with span of surrounding cells
                                logger.receiveLogEvent(
                                        new LogEvent(
                                                1,
                                                "cell["
                                                        + (r + cv - 1)
                                                        + ","
                                                        + (posY + ch - 1)
                                                        + "]: cell already defined - conflicting/overlapping colspan+rowspan definitions of surrounding cells above and to the left are probably causing this"));

                                rowIndexes.remove(new Integer(r + cv - 1));
                            }

                            // put cell into OVERALL table grid
                            set(r + cv - 1, posY + ch - 1, refCell);
                        }
                        catch (Exception e)
                        {

                        }
                    } // for all Row-Spans...
                }

                posY = posY + actCell.getColspan();

            } // for all column specifications
        } // for all tr-elements

        // Fills every slot no spec reached with a one-by-one spec of unknown width, whose Cell
        // therefore gets width -1, logs it and drops that row's index.
        for (int rh = 0; rh < getDimensionX(); rh++)
        {
            for (int ch = 0; ch < getDimensionY(); ch++)
            {
                if (((Cell) get(rh, ch)) == null)
                {
                    CellRow tmpRow = (CellRow) rows.get(rh);
                    if (tmpRow == null) tmpRow = (CellRow) rows.get(rows.size() - 1);
                    CellSpec cell = new CellSpec(1, 1, -1);
                    Cell tmpCell = new Cell(this, tmpRow, cell);

                    logger.receiveLogEvent(new LogEvent(1,
                            "found hole in table grid (" + rh + "," + ch
                                    + ")"));

                    // remove matching rowIndex since we had mapped
                    // original rows/rowSpans to row indexes
                    rowIndexes.remove(new Integer(rh));

                    set(rh, ch, tmpCell);
                }
            }
        }
    }

    public void computeWidths() throws UpcastException
    {
        double width = 1;

        columnWidths = new double[getDimensionY()];
        rowHeights = new double[getDimensionX()];

        // iterate resolved table
        for (int xa = 0; xa < getDimensionX(); xa++)
        {
            for (int ya = 0; ya < getDimensionY(); ya++)
            {
                Cell actCell = (Cell) get(xa, ya);
                if (actCell == null) continue;

                if (actCell.getWidth() > 0)
                {
                    // A column's width is the largest explicit width among its cells; multi-column
                    // cells (width 0) and cells without a width (-1) are passed over, e.g. 0.2 and
                    // 0.3 in one column give 0.3.
                    columnWidths[ya] = Math.max(actCell.getWidth(), columnWidths[ya]);
                }

                if (actCell.getHeight() > 0)
                {
                    if (rowHeights[xa] > 0 || actCell.getHeight() > 0)
                        rowHeights[xa] = Math.max(Math.abs(actCell.getHeight()),
                                Math.abs(rowHeights[xa]));
                    else
                    {
                        rowHeights[xa] = Math.min(rowHeights[xa], actCell.getHeight());
                    }
                }
            }
        }

        // set sizes for columns without fixed sizes

        double noCountW = 0;

        for (int ya = 0; ya < getDimensionY(); ya++)
        {
            // Columns without any positive width are counted and marked -1 so the later loops can
            // tell them apart.
            if (columnWidths[ya] <= 0)
            {
                noCountW++;
                columnWidths[ya] = -1;
            }
        }

        double sumWidth = 0;
        double sumHeights = 0;
        int noUnitWidth = 0;
        int noUnitHeight = 0;

        for (int ya = 0; ya < getDimensionY(); ya++)
        {
            if (columnWidths[ya] <= 0) noUnitWidth++;
            // sumWidth adds only the explicit widths; noUnitWidth ends up equal to noCountW, so
            // the division below never runs with noCountW at 0.
            sumWidth += Math.max(0, columnWidths[ya]);
        }

        for (int xa = 0; xa < getDimensionX(); xa++)
        {
            if (Math.abs(rowHeights[xa]) <= 0) noUnitHeight++;
            sumHeights += Math.abs(rowHeights[xa]);
        }

        if (noUnitWidth > 0)
        {
            // The unused remainder of the table is shared equally, floored at 0; e.g. explicit
            // widths 0.3 and 0.2 over four columns leave 0.5, giving the two others 0.25 each,
            // while explicit widths above 1 in total leave them 0.
            double dynSize = Math.max((width - sumWidth) / noCountW, 0);

            for (int ya = 0; ya < getDimensionY(); ya++)
            {
                if (columnWidths[ya] <= 0)
                {
                    columnWidths[ya] = dynSize * Math.abs(columnWidths[ya]);
                    logger.receiveLogEvent(new LogEvent(1, "table column "
                            + ya + " has no explicit width set, now setting to "
                            + (columnWidths[ya] * 100) + "%"));
                }
            }

            // With no explicit width at all, every column gets 1 divided by the column count.
            if (noUnitWidth == getDimensionY())
            {
                logger.receiveLogEvent(new LogEvent(1,
                        "ALL column widths had to be calculated since none was explicitly set"));
            }
        }
    }

    public ArrayList getRows()
    {
        return rows;
    }

    public final LogEventCollector getLogger()
    {
        return logger;
    }
    
    public final ArrayList getRowIndexes()
    {
        return rowIndexes;
    }
}
