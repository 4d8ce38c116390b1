/*
 * Lays the rows and entries of one CALS table section onto a two-dimensional grid of Cell objects
 * and then works out border values for each cell and each row. In the grid, x is the grid row and
 * y is the column. computeBorders runs four passes in a fixed order: it places entries with their
 * column and row spans, fills empty slots with blank cells, sets edge flags, and resolves borders
 * from entry, row, colspec, table and frame attributes. Each pass reads the span codes or flags
 * that earlier passes wrote. Problems in the source table go into the section's error list instead
 * of being thrown.
 */
package de.lanrovia.util.xslt.cals.model;

import de.lanrovia.util.GridBase;
import de.lanrovia.util.xslt.cals.ColSpec;
import de.lanrovia.util.xslt.cals.Entry2;
import de.lanrovia.util.xslt.cals.Row;

public class TableGrid extends GridBase {

    /**
     * Section whose rows, columns and error list the grid reads from and reports into.
     */
    private TableSection table = null;

    public TableGrid(TableSection table) {
        super();
        this.table = table;
    }

    /**
     * The section value is compared literally against "thead", "tbody" and "tfoot". hasHead and
     * hasFoot tell a tbody whether it forms the table's top or bottom edge. Call this once, after
     * all rows and entries have been added.
     */
    public void computeBorders(String section, boolean hasHead, boolean hasFoot) {

        // Any exception while filling the grid is printed and swallowed; the padding pass below
        // still gives every empty slot a blank cell, so the flag and border passes see a full grid.
        try {
            Row row = null;
            Entry2 entry = null;
            Cell cell = null;
            Cell origin = null;
            int next = 0;
            int gridX = 0;
            int entryRowSpan = 0;
            int entryColSpan = 0;
            boolean multirow = false;
            boolean multicol = false;

            // populate the grid by iterating through the table,
            // computing row and column spans and reporting
            // overlapping or misplaced entries

            for (int r = 0; r < table.getRows().size(); r++) {

                row = table.getRow(r);
                // next restarts at column 0 for each row and ends up just past the previous
                // entry's span.
                next = 0;

                for (int e = 0; e < row.getEntries().size(); e++) {
                    entry = row.getEntry(e);
                    // lastpos keeps where the previous entry ended, so an entry placed to the left
                    // of it can be reported.
                    int lastpos = next;
                    // Finds the first free slot in this grid row, which skips slots already filled
                    // by row spans from above. For example, if row 0 has a rowspan-2 entry in
                    // column 0, the first entry of row 1 lands in column 1. If no slot is free,
                    // next keeps its value.
                    for (int p = 0; p < getDimensionY(); p++) {
                        if (get(gridX, p) == null) {
                            next = p;
                            break;
                        }
                    }
                    // The entry resolves its span from the free column, and an explicit start
                    // column then takes the place of that free slot.
                    entry.resolveSpan(next);
                    entryColSpan = entry.getColSpan();
                    next = entry.getStartColumn() >= 0 ? entry.getStartColumn() : next;

                    // do some error-checking...
                    if (get(gridX, next) != null) {
                        // An explicit start column can point at a slot that is already filled. The
                        // error is recorded, but the entry is still placed there.
                        table.addError(
                              "entry " + entry.getAttribute("uid") + " at (" + gridX
                            + "," + next
                            + ") overlaps an already existing entry"
                            + " - source table is invalid!");
                    }
                    // For example, an entry that follows one ending at column 3 but is explicitly
                    // started at column 1 is reported here.
                    if (next < lastpos) {
                        table.addError(
                              "entry " + entry.getAttribute("uid") + "'s column placement"
                            + " at (" + gridX + "," + next + ")"
                            + " not strictly ascending in row (previous cell positioned at "
                            + lastpos + ")"
                            + " - source table is invalid!");
                    }

                    // Slots are filled right to left and bottom to top. By the time the span's
                    // first column and top row are reached, the other cells of the span already
                    // exist and can be linked back to it.
                    multicol = entryColSpan > 1;
                    for (int c = entryColSpan; c > 0; c--) {
                        entryRowSpan = entry.getRowSpan();
                        multirow = entryRowSpan > 1;
                        for (int row_span_iter = entryRowSpan; row_span_iter > 0; row_span_iter--) {
                            
                            try {
                                // Only the top-left slot of a span keeps the original entry; every
                                // other slot gets a new Entry2 built from it. A target row past
                                // the end of the row list lands in the catch below, and that slot
                                // is skipped.
                                cell = new Cell(
                                    this,
                                    table.getRow(r + row_span_iter - 1),
                                    (c > 1 || (row_span_iter > 1))
                                        ? new Entry2(entry)
                                        : entry);
                            } catch (Exception e2) {
                                // we land here, if morerows exceeds the number of defined rows
                                table.addError(
                                      "applying entry " + entry.getAttribute("uid") + "'s morerows value "
                                    + (row_span_iter - 1)
                                    + " exceeds the number of defined rows in its row group"
                                    + " - source table is invalid!");
                                // skip this row and try the next lower one
                                continue;
                            }

                            // span codes: 0 = no span, 1 = span start, 2 = inside span, 3 = span end
                            if (c > 1) {
                                // Worked example, colspan 3: c=3 gives spanH 3 (end), c=2 gives 2
                                // (inside), and c=1 falls to the else branch and gets 1 (start).
                                cell.spanH = (entry.getColSpan() == c) ? 3 : 2;
                                // Each spanned slot takes the colspec of its own column, next+c-1.
                                cell.colSpec = (ColSpec)table.getColumns().get(next + c - 1);
                            }
                            else {
                                cell.spanH = multicol ? 1 : 0;
                                cell.colSpec = (ColSpec)table.getColumns().get(next);
                                if (cell.spanH == 1) {
                                    // Walks right from the start column in the same grid row,
                                    // pointing each cell's origin at this start cell, and stops at
                                    // the cell whose spanH is 3.
                                    int spanOrigin = next;
                                    do {
                                        ++spanOrigin;
                                        origin = getCell(gridX + row_span_iter - 1, spanOrigin);
                                        origin.origin = cell;
                                    } while (getCell(gridX + row_span_iter - 1, spanOrigin).spanH != 3);
                                }
                            }

                            if (row_span_iter > 1) {
                                // Worked example, rowspan 2: row_span_iter=2 gives spanV 3
                                // (bottom), and row_span_iter=1 goes to the else branch and gets
                                // spanV 1 (top).
                                cell.spanV = (entry.getRowSpan() == row_span_iter) ? 3 : 2;
                            }
                            else {
                                cell.spanV = multirow ? 1 : 0;
                                cell.colSpec = (ColSpec)table.getColumns().get(next + c - 1);
                                if (cell.spanV == 1) {
                                    // Walks down the column of this slot, linking each spanned
                                    // cell to the top cell, until spanV 3 or the group's last row.
                                    int spanOrigin = gridX;
                                    do {
                                        ++spanOrigin;
                                        origin = getCell(spanOrigin, next + c - 1);
                                        // Stops early when a spanned row was never created, for
                                        // example after a morerows overflow.
                                        if (origin == null) break;
                                        origin.origin = cell;
                                    } while (getCell(spanOrigin, next + c - 1).spanV != 3);
                                }
                            }

                            set(gridX + row_span_iter - 1, next + c - 1, cell);
                        }
                    }
                    // Moves past the whole span, so the next entry's lastpos check counts the
                    // spanned columns.
                    next += entry.getColSpan();
                }
                // gridX counts the section's rows in step with r.
                gridX++;
            }
        } catch (Exception ex) {
            // An exception here ends placement for the remaining rows. The padding pass still runs
            // afterwards.
            ex.printStackTrace();
        }

        try {
            Cell cell = null;
            Entry2 entry = null;

            // add missing cells that have no entry defined at spec time.
            // the grid sometimes appears as a union of cells, and
            // the actual source document doesn't "define" all of them,
            // so we have to add some when it is unavoidable.
            Row arow = null;
            // Padding pass. Each empty slot gets a warning and a new cell carrying an Entry2 built
            // from this section, so the later passes never meet a null cell.
            for (int x = 0; x < getDimensionX(); x++) {
                for (int y = 0; y < getDimensionY(); y++) {
                    cell = (Cell)get(x, y);
                    if (cell == null) {

                        table.addError(
                            "(warning) the source table has an empty grid slot at (" + x + "," + y + ")"
                        );

                        // use the row at this position, or the last row if there is none
                        arow = table.getRow(x);
                        // If getRow yields null, the cell is tied to the section's last row.
                        if (arow == null) {
                            arow = table.getRow(table.getRows().size() - 1);
                        }

                        entry = new Entry2(table, null);
                        cell = new Cell(this, arow, entry);
                        // A padded cell takes the colspec of its column y.
                        cell.colSpec = (ColSpec)table.getColumns().get(y);
                        set(x, y, cell);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Flag pass. extraFlagA marks cells on the whole table's top edge and extraFlagB marks
        // cells on its bottom edge. Both depend on which section this is and whether the head or
        // foot exists.
        for (int x = 0; x < this.getDimensionX(); x++) {
            for (int y = 0; y < this.getDimensionY(); y++) {
                Cell cell = (Cell)get(x, y);
                if (section.equals("thead") && x == 0) {
                    cell.extraFlagA = true;
                }
                // A tbody forms the table's top edge only when there is no thead above it.
                if (section.equals("tbody") && (hasHead == false) && x == 0) {
                    cell.extraFlagA = true;
                }
                // Likewise, a tbody forms the bottom edge only when there is no tfoot.
                if (section.equals("tbody") && (hasFoot == false) && (x == this.getDimensionX() - 1)) {
                    cell.extraFlagB = true;
                }
                if (section.equals("tfoot") && x == this.getDimensionX() - 1) {
                    cell.extraFlagB = true;
                }
                // firstCell is set by column position only; spanFirstCell is set together with it
                // here.
                if (y == 0) {
                    cell.firstCell = true;
                    cell.spanFirstCell = true;
                }
                if (y == this.getDimensionY() - 1) {
                    cell.lastCell = true;
                }
                // Marks cells whose column span reaches the last column. For example, with 4
                // columns, a cell at y=2 with colspan 2 gives 2+2-1=3, which is the last index.
                if (y + cell.getEntry().getColSpan() - 1 == this.getDimensionY() - 1) {
                    cell.spanLastCell = true;
                }
                if (x == 0) {
                    cell.firstRow = true;
                    cell.spanFirstRow = true;
                }
                if (x == this.getDimensionX() - 1) {
                    cell.lastRow = true;
                }
                // spanLastRow is set only on the table's bottom edge, because it also requires
                // extraFlagB.
                if (x + cell.getEntry().getRowSpan() - 1 == this.getDimensionX() - 1 && cell.extraFlagB)
                    cell.spanLastRow = true;
            }
        }
        // If the tgroup has no frame attribute, "all" is used, which turns on every outer edge.
        String frame = table.getTable().getTgroup().getAttributeOr("frame", "all");

        // Border pass. For each side, an entry attribute comes before a row attribute, which comes
        // before colsep/rowsep and the frame. Any value other than "0" counts as 1.
        for (int x = 0; x < this.getDimensionX(); x++) {
            for (int y = 0; y < this.getDimensionY(); y++) {
                Cell cell = (Cell)get(x, y);
                Entry2 entry = cell.getEntry();
                Row row = cell.getRow();

                String lineTopEntry, lineTopRow;
                if ((lineTopEntry = entry.getAttributeOr("line-top", null)) != null) {
                    // The chained assignment gives the cell and its span the same top border.
                    cell.borderTop = cell.spanBorderTop = lineTopEntry.equals("0") ? 0 : 1;
                }
                else if ((lineTopRow = row.getAttributeOr("line-top", null)) != null) {
                    cell.borderTop = cell.spanBorderTop = lineTopRow.equals("0") ? 0 : 1;
                }
                else if (cell.extraFlagA && (frame.equals("top") || frame.equals("topbot") || frame.equals("all"))) {
                    // Frame top applies only on the table's top edge, when neither the entry nor
                    // the row sets line-top.
                    cell.spanBorderTop = 1;
                    cell.borderTop = 1;
                }
                String lineRightEntry, lineRightRow;
                if ((lineRightEntry = entry.getAttributeOr("line-right", null)) != null) {
                    cell.spanBorderRight = lineRightEntry.equals("0") ? 0 : 1;
                    // Only the right end of a span (spanH 3) or an unspanned cell (spanH 0) gets
                    // borderRight. Inner cells of a horizontal span only record spanBorderRight,
                    // so no divider appears inside the span.
                    if (cell.spanH == 3 || cell.spanH == 0)
                        cell.borderRight = cell.spanBorderRight;
                }
                else if ((lineRightRow = row.getAttributeOr("line-right", null)) != null) {
                    // A row's line-right affects only the outermost right cell, or the cell whose
                    // span reaches that column.
                    if (cell.lastCell)
                        cell.borderRight = lineRightRow.equals("0") ? 0 : 1;
                    if (cell.spanLastCell)
                        cell.spanBorderRight = lineRightRow.equals("0") ? 0 : 1;
                }
                else {

                    String colsepEntry, colsepColSpec;
                    if ((colsepEntry = entry.getAttributeOr("colsep", null)) != null) {
                        // On the last column the frame alone decides and colsep is ignored;
                        // everywhere else colsep sets the divider.
                        if (cell.lastCell || cell.spanLastCell) {
                            if (frame.equals("right") || frame.equals("sides") || frame.equals("all")) {
                                cell.spanBorderRight = 1;
                                cell.borderRight = 1;
                            }
                        }
                        else {
                            cell.spanBorderRight = colsepEntry.equals("0") ? 0 : 1;
                            if (cell.spanH == 3 || cell.spanH == 0)
                                cell.borderRight = cell.spanBorderRight;
                        }
                    }
                    else if ((colsepColSpec = cell.colSpec.getAttributeOr("colsep", null)) != null) {
                        // A colspec colsep is used only when the entry has none. This path never
                        // consults a row or table colsep.
                        if (cell.lastCell || cell.spanLastCell) {
                            if (frame.equals("right") || frame.equals("sides") || frame.equals("all")) {
                                cell.spanBorderRight = 1;
                                cell.borderRight = 1;
                            }
                        }
                        else {
                            cell.spanBorderRight = colsepColSpec.equals("0") ? 0 : 1;
                            if (cell.spanH == 3 || cell.spanH == 0)
                                cell.borderRight = cell.spanBorderRight;
                        }
                    }
                }
                String lineLeftEntry, lineLeftRow;
                if ((lineLeftEntry = entry.getAttributeOr("line-left", null)) != null) {
                    cell.spanBorderLeft = lineLeftEntry.equals("0") ? 0 : 1;
                    // Mirrors the right side: the left end of a span (spanH 1) or an unspanned
                    // cell takes borderLeft.
                    if (cell.spanH == 1 || cell.spanH == 0)
                        cell.borderLeft = cell.spanBorderLeft;
                }
                else if ((lineLeftRow = row.getAttributeOr("line-left", null)) != null) {
                    if (cell.firstCell)
                        cell.borderLeft = lineLeftRow.equals("0") ? 0 : 1;
                    if (cell.spanFirstCell)
                        cell.spanBorderLeft = lineLeftRow.equals("0") ? 0 : 1;
                }
                else {
                    // Without line-left, a left border comes only from the frame on column 0.
                    if (cell.firstCell && (frame.equals("left") || frame.equals("sides") || frame.equals("all"))) {
                        cell.spanBorderLeft = 1;
                        cell.borderLeft = 1;
                    }
                }
                String lineBottomEntry, lineBottomRow;
                if ((lineBottomEntry = entry.getAttributeOr("line-bottom", null)) != null) {
                    cell.spanBorderBottom = lineBottomEntry.equals("0") ? 0 : 1;
                    // Only the bottom of a vertical span (spanV 3) or an unspanned cell sets
                    // borderBottom.
                    if (cell.spanV == 3 || cell.spanV == 0)
                        cell.borderBottom = cell.spanBorderBottom;
                }
                else if ((lineBottomRow = row.getAttributeOr("line-bottom", null)) != null) {
                    if (cell.lastRow)
                        cell.borderBottom = lineBottomRow.equals("0") ? 0 : 1;
                    if (cell.spanLastRow)
                        cell.spanBorderBottom = lineBottomRow.equals("0") ? 0 : 1;
                }
                else {
                    String rowsepEntry, rowsepColSpec, rowsepRow;
                    if ((rowsepEntry = entry.getAttributeOr("rowsep", null)) != null) {
                        // rowsep is looked up on the entry, then the row, then the colspec. On the
                        // table's bottom edge the frame takes the place of rowsep.
                        if (cell.extraFlagB || cell.spanLastRow) {
                            if (frame.equals("bottom") || frame.equals("topbot") || frame.equals("all")) {
                                cell.spanBorderBottom = 1;
                                cell.borderBottom = 1;
                            }
                        }
                        else {
                            cell.spanBorderBottom = rowsepEntry.equals("0") ? 0 : 1;
                            if (cell.spanV == 3 || cell.spanV == 0)
                                cell.borderBottom = cell.spanBorderBottom;
                        }
                    }
                    else if ((rowsepRow = row.getAttributeOr("rowsep", null)) != null) {
                        if (cell.extraFlagB) {
                            if (frame.equals("bottom") || frame.equals("topbot") || frame.equals("all")) {
                                cell.spanBorderBottom = 1;
                                cell.borderBottom = 1;
                            }
                        }
                        else {
                            cell.spanBorderBottom = rowsepRow.equals("0") ? 0 : 1;
                            if (cell.spanV == 3 || cell.spanV == 0)
                                cell.borderBottom = cell.spanBorderBottom;
                        }
                    }
                    else if ((rowsepColSpec = cell.colSpec.getAttributeOr("rowsep", null)) != null) {
                        if (cell.extraFlagB) {
                            if (frame.equals("bottom") || frame.equals("topbot") || frame.equals("all")) {
                                cell.spanBorderBottom = 1;
                                cell.borderBottom = 1;
                            }
                        }
                        else {
                            cell.spanBorderBottom = rowsepColSpec.equals("0") ? 0 : 1;
                            if (cell.spanV == 3 || cell.spanV == 0)
                                cell.borderBottom = cell.spanBorderBottom;
                        }
                    }
                }
                // Row-level borders, written once per grid row by TableSection.writeElement from the
                // row's first cell.
                String rowLineTop;
                // Row top border comes from the row's line-top, or else from the frame on the
                // table's top edge.
                if ((rowLineTop = row.getAttributeOr("line-top", null)) != null) {
                    cell.rowBorderTop = rowLineTop.equals("0") ? 0 : 1;
                }
                else if (cell.extraFlagA && (frame.equals("top") || frame.equals("topbot") || frame.equals("all"))) {
                    cell.rowBorderTop = 1 ;
                }
                String rowLineRight;
                if ((rowLineRight = row.getAttributeOr("line-right", null)) != null) {
                    cell.rowBorderRight = rowLineRight.equals("0") ? 0 : 1;
                }
                else if (frame.equals("right") || frame.equals("sides") || frame.equals("all")) {
                    cell.rowBorderRight = 1;
                }
                String rowLineLeft;
                if ((rowLineLeft = row.getAttributeOr("line-left", null)) != null) {
                    cell.rowBorderLeft = rowLineLeft.equals("0") ? 0 : 1;
                }
                else if (frame.equals("left") || frame.equals("sides") || frame.equals("all")) {
                    cell.rowBorderLeft = 1;
                }
                String rowLineBottom, rowRowsep, tableRowsep, tgroupRowsep;
                // Row bottom border is looked up on the row's line-bottom, then the row's rowsep,
                // the table's rowsep and the tgroup's rowsep. The rowsep steps are skipped on the
                // table's bottom edge, where only the frame can set the border.
                if ((rowLineBottom = row.getAttributeOr("line-bottom", null)) != null) {
                    cell.rowBorderBottom = rowLineBottom.equals("0") ? 0 : 1;
                }
                else if ((rowRowsep = row.getAttributeOr("rowsep", null)) != null && !cell.extraFlagB) {
                    cell.rowBorderBottom = rowRowsep.equals("0") ? 0 : 1;
                }
                else if ((tableRowsep = row.getSection().getTable().getAttributeOr("rowsep", null)) != null && !cell.extraFlagB) {
                    cell.rowBorderBottom = tableRowsep.equals("0") ? 0 : 1;
                }
                else if ((tgroupRowsep = row.getSection().getTable().getTgroup().getAttributeOr("rowsep", null)) != null && !cell.extraFlagB) {
                    cell.rowBorderBottom = tgroupRowsep.equals("0") ? 0 : 1;
                }
                else if (cell.extraFlagB && (frame.equals("bottom") || frame.equals("topbot") || frame.equals("all"))) {
                    cell.rowBorderBottom = 1;
                }
            }
        }
    }

    /**
     * Casts the stored object to Cell; before padding, an empty slot yields null.
     */
    public Cell getCell(int x, int y) throws IndexOutOfBoundsException {
        return (Cell)super.get(x, y);
    }

    @Override
    public String toString() {
        // Builds one text line per grid row and shows each empty slot as "{ _NULL_ }".
        String s = "";
        for (int x = 0; x < getDimensionX(); x++) {
            String t = "";
            for (int y = 0; y < getDimensionY(); y++) {
                t += get(x, y) == null ? "{ _NULL_ }" : get(x, y).toString();
            }
            s += t;
            s += "\n";
        }
        return s;
    }
}
