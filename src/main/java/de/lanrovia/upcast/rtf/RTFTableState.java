/*
 * Builds the cell list of one table row from row-definition tokens, one RTFTableCellEntry per
 * cell. reset clears the list and opens a first cell whose left edge is Integer.MIN_VALUE; each
 * later startCell call closes the current cell at a right edge, resolves its padding, margins and
 * spacing from row-level values, and opens the next cell at that edge. handleToken routes every
 * other token into the current cell, into the shared current border, into row-level fields or into
 * the table style's paragraph map. reset or startCell must run before handleToken, because
 * handleToken reads the current cell on every call.
 */
package de.lanrovia.upcast.rtf;

import de.lanrovia.util.UpcastException;
import de.lanrovia.util.style.CSSProperties;

import java.util.ArrayList;

/*
 * Collects the cell definitions of a table row from the row definition
 * tokens.
 */
public class RTFTableState {

    /*
     * The simplified cell entries with corresponding properties.
     */
    private ArrayList<RTFTableCellEntry> cells = new ArrayList<RTFTableCellEntry>();
    /**
     * Index of the cell that tokens currently apply to; -1 means no cell yet, and each startCell
     * raises it by one.
     */
    private int currentIndex = -1;
    /**
     * The border that style, width and color tokens modify; a cell-border token replaces it with a
     * new object also stored in the cell, so edits reach that cell, but before any such token and
     * after each startCell it is a fresh object no cell holds.
     */
    private RTFBorderProperties currentBorder;

    /**
     * Set by token 629; it decides the first cell's left edge.
     */
    private int defaultWidth = 0;
    private int nesting = 0;
    private boolean firstRow = false;
    private boolean rowEnded = false;

    protected RTFBorderProperties leftBorder;
    protected RTFBorderProperties rightBorder;
    protected RTFBorderProperties topBorder;
    protected RTFBorderProperties bottomBorder;
    protected RTFBorderProperties diagonalBorder;
    protected RTFBorderProperties shadingBorder;

    /**
     * Row-level padding with -1 and 0 as unset values, read each time startCell closes a cell;
     * reset does not clear them, so values from an earlier row still apply to later rows until
     * replaced.
     */
    private int rowPaddingBottom = -1;
    private int rowPaddingBottomUnits = 0;
    private int rowPaddingLeft = -1;
    private int rowPaddingLeftUnits = 0;
    private int rowPaddingRight = -1;
    private int rowPaddingRightUnits = 0;
    private int rowPaddingTop = -1;
    private int rowPaddingTopUnits = 0;

    /**
     * Only stored and exposed through the getters; no calculation here reads them. Top starts at
     * 0, bottom at -1.
     */
    private int cellPaddingTop = 0;
    private int cellPaddingBottom = -1;

    /**
     * Fallback for left and right padding in resolvePadding when the row padding is unset; its own
     * -1 counts as 0 there.
     */
    private int halfGap = -1;
    private int borderSpacing = -1;
    private int borderSpacingUnits = 0;

    /**
     * Each offset is applied together with its units in startCell; like border spacing, reset
     * leaves them as they are.
     */
    private int topOffset = -1;
    private int topOffsetUnits = 0;

    private int bottomOffset = -1;
    private int bottomOffsetUnits = 0;

    private int leftOffset = -1;
    private int leftOffsetUnits = 0;

    private String alignment = "left";

    /**
     * Created once in the constructor and kept through reset, so its paragraph map keeps entries
     * from earlier rows.
     */
    private RTFStyle style = null;
    private RTFTreeBuilder treeBuilder = null;

    /*
     * The constructor.
     */
    public RTFTableState(RTFTreeBuilder treeBuilder) {
        this.treeBuilder = treeBuilder;

        this.currentBorder = new RTFBorderProperties(treeBuilder.getImporter());
        this.leftBorder = new RTFBorderProperties(treeBuilder.getImporter());
        this.rightBorder = new RTFBorderProperties(treeBuilder.getImporter());
        this.topBorder = new RTFBorderProperties(treeBuilder.getImporter());
        this.bottomBorder = new RTFBorderProperties(treeBuilder.getImporter());
        this.diagonalBorder = new RTFBorderProperties(treeBuilder.getImporter());
        this.shadingBorder = new RTFBorderProperties(treeBuilder.getImporter());
        this.style = new RTFStyle(treeBuilder.getImporter());
    }

    /*
     * Resets the collected row state.
     */
    public void reset() {
        /*
         * Discard anything collected before.
         */
        this.cells.clear();

        // Back to -1 so that the startCell call below adds the first cell instead of closing one.
        currentIndex = -1;
        rowEnded = false;

        /*
         * Start with a fresh current border.
         */
        currentBorder = new RTFBorderProperties(treeBuilder.getImporter());

        // Apart from the cells, index, row-end flag and current border, only nesting, alignment
        // and firstRow are reset; padding, half gap, offsets, spacing, default width and style
        // carry over to the next row.
        nesting = 0;
        alignment = "left";

        firstRow = false;

        /*
         * Start the first cell.
         */
        startCell(Integer.MIN_VALUE);
    }

    /*
     * Checks whether any cell has been started.
     */
    public boolean hasCurrentCell() {
        return currentIndex > -1;
    }

    /*
     * Closes the current cell at the given right edge and starts a new one.
     */
    public void startCell(int rightX) {
        /*
         * Store the measurements of the previous cell.
         */
        if (hasCurrentCell()) {
            // Skipped on the first call after reset, because no cell exists yet.
            RTFTableCellEntry currentCell = getCurrentCell();
            /*
             * Close geometrically -> Set the right edge.
             */
            currentCell.setCellRightX(rightX);
            // Each padding is resolved from the row-level padding, its units and the cell's own
            // padding; the last argument, the cell's units, decides whether the cell padding counts.
            currentCell.setPaddingBottom(resolvePadding(0, rowPaddingBottom, rowPaddingBottomUnits, currentCell.getPaddingBottom(),
                    currentCell.getPaddingBottomUnits()));
            currentCell.setPaddingTop(resolvePadding(0, rowPaddingTop, rowPaddingTopUnits, currentCell.getPaddingTop(), currentCell
                    .getPaddingTopUnits()));
            // Left and right padding fall back to the half gap, top and bottom to 0. Example:
            // halfGap 108, no row left padding and a cell left padding of 50 with nonzero units
            // give 50; with units 0 they give 108.
            currentCell.setPaddingLeft(resolvePadding(this.halfGap, rowPaddingLeft, rowPaddingLeftUnits,
                    currentCell.getPaddingLeft(), currentCell.getPaddingLeftUnits()));
            currentCell.setPaddingRight(resolvePadding(this.halfGap, this.rowPaddingRight, this.rowPaddingRightUnits, currentCell
                    .getPaddingRight(), currentCell.getPaddingRightUnits()));

            // The offsets are copied only when their units are 3; any other units leave the cell
            // margin unchanged.
            if (topOffsetUnits == 3) {
                // Example: topOffset 200 with units 3 sets the margin to 200; with units 0 the
                // cell margin keeps its -1 default.
                currentCell.setTopMargin(topOffset);
            }
            if (bottomOffsetUnits == 3) {
                currentCell.setBottomMargin(bottomOffset);
            }
            if (leftOffsetUnits == 3) {
                currentCell.setLeftMargin(leftOffset);
            }

            /*
             * Store some formatting information in the current cell's data
             * structure.
             */
            if (borderSpacingUnits == 3) {
                currentCell.setBorderSpacing(borderSpacing);
            }

            // The Integer.MIN_VALUE left edge set by reset marks the first cell as still unplaced;
            // it is replaced at the first close unless token 629 already set it.
            if (getCell(0).getCellLeftX() == Integer.MIN_VALUE) {
                // Math.min keeps the edge at 0 or below: a default width of 108 gives 0, a default
                // width of -50 gives -50.
                getCell(0).setCellLeftX(Math.min(0, getDefaultWidth()));
            }
        }

        /*
         * Create a new item for the next cell.
         */
        cells.add(new RTFTableCellEntry(treeBuilder));
        // The new cell's left edge is then set to rightX, so cells abut; after reset this is
        // Integer.MIN_VALUE. Example: startCell(2000) followed by startCell(3500) leaves a cell
        // spanning 2000 to 3500.
        currentIndex++;
        /*
         * Initialize the new entity.
         */
        getCurrentCell().setCellLeftX(rightX);

        /*
         * Start a fresh current border.
         */
        this.currentBorder = new RTFBorderProperties(treeBuilder.getImporter());
    }

    public RTFTableCellEntry getCurrentCell() {
        // Throws IndexOutOfBoundsException while no cell exists, that is before reset or startCell
        // has run.
        return cells.get(currentIndex);
    }

    /*
     * Returns the cell at the given index, or null if there is none.
     */
    public RTFTableCellEntry getCell(int index) {
        // Any index at or beyond the list size returns null instead of throwing.
        if (cells.size() <= index) {
            return null;
        }
        return cells.get(index);
    }

    /*
     * Collects all valid token data inside the current cell entry.
     */
    public boolean handleToken(RTFToken currentToken) throws UpcastException {
        int currentTokenID = currentToken.getType();
        int currentTokenParam = currentToken.getValue();

        // Fetched before the switch for every token, so even tokens that only change row-level
        // fields need a current cell.
        RTFTableCellEntry currentCell = getCurrentCell();
        switch (currentTokenID) {
        case 364: {
            // Sets bit 8 (256) and leaves every other bit, so it combines with the style number
            // the following cases put into the low byte.
            this.currentBorder.setStyle(this.currentBorder.getStyle() | 256);
            break;
        }
        case 365: {
            // These cases keep the high byte (mask 65280, that is 0xFF00) and replace the low byte
            // with a style number; example: style 0x0103 after token 366 becomes 0x0102.
            this.currentBorder.setStyle((this.currentBorder.getStyle() & 65280) + 1);
            break;
        }
        case 366: {
            this.currentBorder.setStyle((this.currentBorder.getStyle() & 65280) + 2);
            break;
        }
        case 367: {
            this.currentBorder.setStyle((this.currentBorder.getStyle() & 65280) + 3);
            break;
        }
        case 368: {
            this.currentBorder.setStyle((this.currentBorder.getStyle() & 65280) + 4);
            break;
        }
        case 369: {
            this.currentBorder.setStyle((this.currentBorder.getStyle() & 65280) + 5);
            break;
        }
        case 370: {
            this.currentBorder.setStyle((this.currentBorder.getStyle() & 65280) + 6);
            break;
        }
        case 371: {
            // The extra mask 0xF900 also clears bits 9 and 10 (512 and 1024) before bit 9 is
            // added; example: 0x0601 becomes 0x0000 + 5 + 512 = 0x0205.
            this.currentBorder.setStyle((this.currentBorder.getStyle() & 65280 & 0xF900) + 5 + 512);
            break;
        }
        case 372: {
            this.currentBorder.setStyle((this.currentBorder.getStyle() & 65280) + 7);
            break;
        }
        case 373: {
            this.currentBorder.setStyle((this.currentBorder.getStyle() & 65280) + 8);
            break;
        }
        case 374: {
            this.currentBorder.setStyle((this.currentBorder.getStyle() & 65280) + 9);
            break;
        }
        case 375: {
            this.currentBorder.setStyle((this.currentBorder.getStyle() & 65280 & 0xF900) + 10 + 512);
            break;
        }
        case 376: {
            this.currentBorder.setStyle((this.currentBorder.getStyle() & 65280 & 0xF900) + 11 + 512);
            break;
        }
        case 377: {
            this.currentBorder.setStyle((this.currentBorder.getStyle() & 65280 & 0xF900) + 12 + 512);
            break;
        }
        case 378: {
            this.currentBorder.setStyle((this.currentBorder.getStyle() & 65280) + 10);
            break;
        }
        case 379: {
            this.currentBorder.setStyle((this.currentBorder.getStyle() & 65280) + 11);
            break;
        }
        case 380: {
            this.currentBorder.setStyle((this.currentBorder.getStyle() & 65280) + 12);
            break;
        }
        case 381: {
            // Same as the 512 cases but sets bit 10 instead; example: 0x0301 becomes 0x0100 + 10 +
            // 1024 = 0x050A.
            this.currentBorder.setStyle((this.currentBorder.getStyle() & 65280 & 0xF900) + 10 + 1024);
            break;
        }
        case 382: {
            this.currentBorder.setStyle((this.currentBorder.getStyle() & 65280 & 0xF900) + 11 + 1024);
            break;
        }
        case 383: {
            this.currentBorder.setStyle((this.currentBorder.getStyle() & 65280 & 0xF900) + 12 + 1024);
            break;
        }
        case 384: {
            this.currentBorder.setStyle((this.currentBorder.getStyle() & 65280) + 13);
            break;
        }
        case 385: {
            this.currentBorder.setStyle((this.currentBorder.getStyle() & 65280) + 14);
            break;
        }
        case 386: {
            this.currentBorder.setStyle((this.currentBorder.getStyle() & 65280) + 15);
            break;
        }
        case 387: {
            this.currentBorder.setStyle((this.currentBorder.getStyle() & 65280) + 16);
            break;
        }
        case 388: {
            this.currentBorder.setStyle((this.currentBorder.getStyle() & 65280) + 17);
            break;
        }
        case 601: {
            // The new border is stored both in the cell and as the current border, so the style,
            // width and color tokens that follow edit this side of this cell.
            currentCell.setBorderRight(this.currentBorder = new RTFBorderProperties(treeBuilder.getImporter(), 1, 1, 0));
            break;
        }
        case 602: {
            currentCell.setBorderTop(this.currentBorder = new RTFBorderProperties(treeBuilder.getImporter(), 1, 1, 0));
            break;
        }
        case 603: {
            currentCell.setBorderBottom(this.currentBorder = new RTFBorderProperties(treeBuilder.getImporter(), 1, 1, 0));
            break;
        }
        case 604: {
            currentCell.setBorderLeft(this.currentBorder = new RTFBorderProperties(treeBuilder.getImporter(), 1, 1, 0));
            break;
        }
        case 605:
        case 931: {
            // Row span takes the token parameter unchanged.
            currentCell.setRowSpan(currentTokenParam);
            break;
        }
        case 606:
        case 932: {
            // Each pair of token ids maps to a fixed column span from 1 to 12; the parameter is
            // ignored.
            currentCell.setColSpan(1);
            break;
        }
        case 607:
        case 933: {
            currentCell.setColSpan(2);
            break;
        }
        case 608:
        case 934: {
            currentCell.setColSpan(3);
            break;
        }
        case 609:
        case 935: {
            currentCell.setColSpan(4);
            break;
        }
        case 610:
        case 936: {
            currentCell.setColSpan(5);
            break;
        }
        case 611:
        case 937: {
            currentCell.setColSpan(6);
            break;
        }
        case 612:
        case 938: {
            currentCell.setColSpan(7);
            break;
        }
        case 613:
        case 939: {
            currentCell.setColSpan(8);
            break;
        }
        case 614:
        case 940: {
            currentCell.setColSpan(9);
            break;
        }
        case 615:
        case 941: {
            currentCell.setColSpan(10);
            break;
        }
        case 616:
        case 942: {
            currentCell.setColSpan(11);
            break;
        }
        case 617:
        case 943: {
            currentCell.setColSpan(12);
            break;
        }
        case 618: {
            currentCell.setTableDepth(1);
            break;
        }
        case 619: {
            currentCell.setTableDepth(2);
            break;
        }
        case 620: {
            currentCell.setTableDepth(3);
            break;
        }
        case 621:
        case 945: {
            /*
             * Resolve the color index to a hex color.
             */
            currentCell.setCellBorderColor(getColorHex(currentTokenParam));
            break;
        }
        case 622:
        case 944: {
            /*
             * Resolve the color index to a hex color.
             */
            currentCell.setCellBackground(getColorHex(currentTokenParam));
            break;
        }
        case 629: {
            // Also moves the first cell's left edge at once, replacing the Integer.MIN_VALUE
            // marker; example: parameter 108 makes cell 0 start at 108, and startCell leaves it
            // there because it is no longer the marker.
            this.defaultWidth = currentTokenParam;
            if (getCell(0) != null) {
                getCell(0).setCellLeftX(this.defaultWidth);
            }
            break;
        }
        case 669: {
            // Only sets the flag, which callers read through isRowEnded; reset clears it.
            this.rowEnded = true;
            break;
        }
        case 686: {
            // Raw values; startCell replaces them with resolved padding when the cell is closed.
            currentCell.setPaddingBottom(currentTokenParam);
            break;
        }
        case 687: {
            currentCell.setPaddingTop(currentTokenParam);
            break;
        }
        case 688: {
            currentCell.setPaddingLeft(currentTokenParam);
            break;
        }
        case 689: {
            currentCell.setPaddingRight(currentTokenParam);
            break;
        }
        case 690: {
            // Nonzero units make the cell's own padding count in resolvePadding; with 0 the row
            // value is used.
            currentCell.setPaddingBottomUnits(currentTokenParam);
            break;
        }
        case 691: {
            currentCell.setPaddingTopUnits(currentTokenParam);
            break;
        }
        case 692: {
            currentCell.setPaddingLeftUnits(currentTokenParam);
            break;
        }
        case 693: {
            currentCell.setPaddingRightUnits(currentTokenParam);
            break;
        }
        case 708: {
            // Kept at row level and used for every cell closed afterwards.
            this.halfGap = currentTokenParam;
            break;
        }
        case 709: {
            // Row paddings are read when a cell is closed, so they must arrive before the
            // startCell call that closes a cell to affect it.
            this.rowPaddingBottom = currentTokenParam;
            break;
        }
        case 710: {
            this.rowPaddingTop = currentTokenParam;
            break;
        }
        case 711: {
            this.rowPaddingLeft = currentTokenParam;
            break;
        }
        case 712: {
            this.rowPaddingRight = currentTokenParam;
            break;
        }
        case 713: {
            this.rowPaddingBottomUnits = currentTokenParam;
            break;
        }
        case 714: {
            this.rowPaddingTopUnits = currentTokenParam;
            break;
        }
        case 715: {
            this.rowPaddingLeftUnits = currentTokenParam;
            break;
        }
        case 716: {
            this.rowPaddingRightUnits = currentTokenParam;
            break;
        }
        case 717: {
            // Row borders are stored in the current cell, not in this object's border fields, and
            // become the current border like the side borders.
            currentCell.setRowBorderTop(this.currentBorder = new RTFBorderProperties(treeBuilder.getImporter(), 1, 1, 0));
            break;
        }
        case 718: {
            currentCell.setRowBorderBottom(this.currentBorder = new RTFBorderProperties(treeBuilder.getImporter(), 1, 1, 0));
            break;
        }
        case 719: {
            currentCell.setRowBorderLeft(this.currentBorder = new RTFBorderProperties(treeBuilder.getImporter(), 1, 1, 0));
            break;
        }
        case 720: {
            currentCell.setRowBorderRight(this.currentBorder = new RTFBorderProperties(treeBuilder.getImporter(), 1, 1, 0));
            break;
        }
        case 721: {
            currentCell.setRowBorderHorizontal(this.currentBorder = new RTFBorderProperties(treeBuilder.getImporter(), 1, 1, 0));
            break;
        }
        case 722: {
            currentCell.setRowBorderVertical(this.currentBorder = new RTFBorderProperties(treeBuilder.getImporter(), 1, 1, 0));
            break;
        }
        case 723: {
            // Sets the style to 100 outright, dropping any bits that 364 and the masked cases set.
            this.currentBorder.setStyle(100);
            break;
        }
        case 724: {
            this.currentBorder.setStyle((this.currentBorder.getStyle() & 65280) + 18);
            break;
        }
        case 725: {
            this.currentBorder.setStyle((this.currentBorder.getStyle() & 65280) + 19);
            break;
        }
        case 727: {
            /*
             * Border width, capped at 255.
             */
            this.currentBorder.setWidth(Math.min(255, currentTokenParam));
            break;
        }
        case 728: {
            /*
             * Sets the new border color.
             */
            this.currentBorder.setColor(currentTokenParam);
            break;
        }
        case 766: {
            this.currentBorder.setStyle(100);
            break;
        }
        case 986: {
            this.currentBorder.setStyle(100);
            break;
        }
        case 767: {
            // Stored without their units; startCell copies them into the cell only when the units
            // are 3.
            this.topOffset = currentTokenParam;
            break;
        }
        case 768: {
            this.bottomOffset = currentTokenParam;
            break;
        }
        case 769: {
            this.leftOffset = currentTokenParam;
            break;
        }
        case 770: {
            this.borderSpacing = currentTokenParam;
            break;
        }
        case 771: {
            this.topOffsetUnits = currentTokenParam;
            break;
        }
        case 772: {
            this.bottomOffsetUnits = currentTokenParam;
            break;
        }
        case 773: {
            this.leftOffsetUnits = currentTokenParam;
            break;
        }
        case 774: {
            this.borderSpacingUnits = currentTokenParam;
            break;
        }
        case 777: {
            // Row-level alignment; the last alignment token of the row definition wins.
            this.alignment = "left";
            break;
        }
        case 778: {
            this.alignment = "center";
            break;
        }
        case 779: {
            this.alignment = "right";
            break;
        }
        case 803: {
            this.nesting = currentTokenParam;
            break;
        }
        case 976: {
            // Only a parameter of exactly 1 sets the flag; 0, 2 or any other value clears it.
            this.firstRow = currentTokenParam == 1;
            break;
        }
        case 1002:
        case 1004: {
            // Position, float and margin tokens write into the table style's paragraph map, not
            // into the current cell.
            this.style.putInt(this.style.getParagraphMap(), CSSProperties.translateToName(CSSProperties.kCSS_Left),
                    currentToken.getValue());
            break;
        }
        case 1003:
        case 1010: {
            this.style.putInt(this.style.getParagraphMap(), CSSProperties.translateToName(CSSProperties.kCSS_Top),
                    currentToken.getValue());
            break;
        }
        case 1005: {
            // Each float token overwrites the previous float value, so the last one wins.
            this.style.putString(this.style.getParagraphMap(), CSSProperties.translateToName(CSSProperties.kCSS_Float), "center");
            break;
        }
        case 1006: {
            this.style.putString(this.style.getParagraphMap(), CSSProperties.translateToName(CSSProperties.kCSS_Float), "inside");
            break;
        }
        case 1007: {
            this.style.putString(this.style.getParagraphMap(), CSSProperties.translateToName(CSSProperties.kCSS_Float), "left");
            break;
        }
        case 1008: {
            this.style.putString(this.style.getParagraphMap(), CSSProperties.translateToName(CSSProperties.kCSS_Float), "outside");
            break;
        }
        case 1009: {
            this.style.putString(this.style.getParagraphMap(), CSSProperties.translateToName(CSSProperties.kCSS_Float), "right");
            break;
        }
        case 1017: {
            this.style.putInt(this.style.getParagraphMap(), CSSProperties.translateToName(CSSProperties.kCSS_MarginLeft),
                    currentToken.getValue());
            break;
        }
        case 1018: {
            this.style.putInt(this.style.getParagraphMap(), CSSProperties.translateToName(CSSProperties.kCSS_MarginRight),
                    currentToken.getValue());
            break;
        }
        case 1019: {
            this.style.putInt(this.style.getParagraphMap(), CSSProperties.translateToName(CSSProperties.kCSS_MarginTop),
                    currentToken.getValue());
            break;
        }
        case 1020: {
            this.style.putInt(this.style.getParagraphMap(), CSSProperties.translateToName(CSSProperties.kCSS_MarginBottom),
                    currentToken.getValue());
            break;
        }
        case 1026: {
            /*
             * Fall back to left alignment where none is set.
             */
            try {
                // Re-enters this method with token 1007, which writes float "left"; this happens
                // when the stored float value is "none".
                if (this.style.getDeepString(this.style.getParagraphMap(), CSSProperties.translateToName(CSSProperties.kCSS_Float)).equals("none")) {
                    handleToken(new RTFToken(1007, 1));
                }
            } catch (final NullPointerException exc) {
                // A NullPointerException while reading the float value also leads to float "left".
                handleToken(new RTFToken(1007, 1));
            }
            break;
        }
        case 1042: {
            currentCell.setCellIndex(0);
            break;
        }
        case 1043: {
            currentCell.setCellIndex(270);
            break;
        }
        case 1044: {
            currentCell.setCellIndex(90);
            break;
        }
        case 1060: {
            // Diagonal borders also become the current border; unlike the side borders, the cell's
            // diagonal fields start null.
            currentCell.setDiagonalDownBorder(this.currentBorder = new RTFBorderProperties(treeBuilder.getImporter(), 1, 1, 0));
            break;
        }
        case 1061: {
            currentCell.setDiagonalUpBorder(this.currentBorder = new RTFBorderProperties(treeBuilder.getImporter(), 1, 1, 0));
            break;
        }
        case 1066: {
            this.style.setTableId(currentToken.getValue());
            break;
        }
        case 1067: {
            // Row index and rows spanned come straight from the token parameter.
            currentCell.setRowIndex(currentTokenParam);
            break;
        }
        case 1068: {
            currentCell.setRowsSpanned(currentTokenParam);
            break;
        }
        case 1069: {
            // Kept on this object only; no cell receives these values here.
            this.cellPaddingBottom = currentTokenParam;
            break;
        }
        case 1070: {
            this.cellPaddingTop = currentTokenParam;
            break;
        }
        default:
            break;
        }
        // Every token, recognised or not, returns true.
        return true;
    }

    /*
     * Calculates a cell padding from the row's and the cell's padding and units.
     */
    private int resolvePadding(int halfGap, int rowPadding, int rowPaddingUnits, int cellPadding, int cellPaddingUnits) {
        // Example: halfGap 108 and row padding 72 with units 0 give a row padding of 108, because
        // units 0 discard the 72; a cell padding of 50 with nonzero units then yields 50, while
        // cell units 0 or cell padding -1 yield 108.
        int result = 0;
        // Without units or an explicit row padding, the row padding falls back to the half gap,
        // or to 0 if that is -1.
        if (rowPaddingUnits == 0 || rowPadding == -1) {
            rowPadding = (halfGap == -1 ? 0 : halfGap);
        }

        /*
         * The cell's own padding only counts if its units are set.
         */
        if (cellPaddingUnits == 0) {
            // The cell's padding is used only when its units are nonzero and the padding is not
            // -1.
            result = rowPadding;
        } else if (cellPadding == -1) {
            result = rowPadding;
        } else {
            result = cellPadding;
        }
        return result;
    }

    /*
     * Returns a color table entry in the usual hexadecimal text
     * representation starting with a hash sign.
     */
    private String getColorHex(int colorIndex) {
        try {
            // Any exception during the lookup falls through to "#000000".
            return treeBuilder.getImporter().getColorTableNative().getColor(colorIndex).toHex();
        } catch (Exception ignored) {
        }
        return "#000000";
    }

    /*
     * The getter and setter methods.
     */
    public int getDefaultWidth() {
        return this.defaultWidth;
    }

    public boolean isRowEnded() {
        return rowEnded;
    }

    public String getAlignment() {
        return alignment;
    }

    public boolean isFirstRow() {
        return firstRow;
    }

    public RTFStyle getStyle() {
        return style;
    }

    public int getNesting() {
        return nesting;
    }

    public final int getCellPaddingTop() {
        return this.cellPaddingTop;
    }

    public final int getCellPaddingBottom() {
        return this.cellPaddingBottom;
    }
}
