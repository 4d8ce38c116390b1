/*
 * Holds everything known about one table cell (edges, merge and header flags, spans, borders,
 * padding, margins, alignment and a content style) and acts as the builder helper that receives
 * the cell's content. Each constructor creates fresh border and style objects, and a cell made
 * without a parent also gets its own document fragment as the insertion point. When content
 * arrives, isReady compares the current style's table nesting with getParentLevel and hands the
 * work to a nested ColumnLayout, back to the parent helper, or to a list or paragraph handler at
 * the same level. RTFTableState fills most fields while reading a row definition, and writes
 * resolved padding and margins when it closes each cell.
 */
package de.lanrovia.upcast.rtf;

import de.lanrovia.upcast.modules.impl.RTFImporter;
import de.lanrovia.util.markup.XMLTools;

import java.io.StringWriter;

import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/*
 * The helper for all kinds of table cell data: looks for the nesting level,
 * releases the new state (new table cell or other helper) if the nesting
 * level doesn't match, processes other token.
 */
public class RTFTableCell extends RTFBuilderHelper {

    /*
     * Cell state and geometry.
     */
    private ColumnLayout pendingState = null;
    /**
     * Merge and start flags are independent booleans; isUnmerged and isMerged look only at vMerge
     * and hMerge, so a cell with only vStart or hStart set still counts as unmerged.
     */
    protected boolean vStart = false;
    protected boolean hStart = false;
    protected boolean vMerge = false;
    protected boolean hMerge = false;
    protected boolean hMergeLast = false;
    protected boolean header = false;
    protected boolean skipRender = false;
    protected boolean mergedCells = false;
    /**
     * Both edges use the same horizontal coordinates; RTFTableState sets the left edge when it
     * opens a cell and the right edge when it closes it, so each later cell's left edge equals the
     * previous cell's right edge.
     */
    protected int cellLeftX = 0;
    protected int cellRightX = 0;
    /**
     * -1 marks the width as unset so that getCellWidth falls back to the edge difference.
     */
    protected int cellWidth = -1;
    protected int mergeSpan = 0;
    protected int rowSpan = 0;
    protected int colSpan = 0;
    protected String cellBackground = null;
    protected String cellBorderColor = null;
    /**
     * Starts at 1; RTFTableState only ever sets 1, 2 or 3 here, chosen by the token and not by its
     * parameter.
     */
    protected int tableDepth = 1;
    protected int cellIndex = 0;

    /*
     * The cell borders.
     */
    protected RTFBorderProperties borderTop;
    protected RTFBorderProperties borderRight;
    protected RTFBorderProperties borderBottom;
    protected RTFBorderProperties borderLeft;
    protected RTFBorderProperties diagonalDownBorder;
    protected RTFBorderProperties diagonalUpBorder;
    /**
     * Row-level borders are kept per cell; RTFTableState replaces them whenever a row border token
     * arrives while this cell is current.
     */
    protected RTFBorderProperties rowBorderTop;
    protected RTFBorderProperties rowBorderBottom;
    protected RTFBorderProperties rowBorderLeft;
    protected RTFBorderProperties rowBorderRight;
    protected RTFBorderProperties rowBorderVertical;
    protected RTFBorderProperties rowBorderHorizontal;

    /*
     * Some position measurements.
     */
    protected int tableIndent = 0;
    /**
     * -1 marks a padding as unset and 0 marks its units as unset; RTFTableState.resolvePadding
     * then falls back to the row padding, so a padding of 50 with units 0 still yields the row
     * value.
     */
    private int paddingBottom = -1;
    private int paddingBottomUnits = 0;
    private int paddingLeft = -1;
    private int paddingLeftUnits = 0;
    private int paddingRight = -1;
    private int paddingRightUnits = 0;
    private int paddingTop = -1;
    private int paddingTopUnits = 0;

    /*
     * Row position and spans.
     */
    private int rowIndex = -1;
    private int rowsSpanned = 0;
    /**
     * Starts at -1, so a cell never given a spanned column keeps -1 instead of pointing at column
     * 0.
     */
    private int columnSpanned = -1;

    /*
     * Some basic formatting information.
     */
    private int cellPadding = 0;
    /**
     * These stay at -1 unless RTFTableState copies a value in, which it does only when the
     * matching units token carried 3.
     */
    private int borderSpacing = -1;
    private int topMargin = -1;
    private int bottomMargin = -1;
    private int leftMargin = -1;

    /*
     * Some XML elements.
     */
    private Element rowElement = null;
    private Element cellElement = null;
    private Element contentElement = null;
    private RTFTableCell parentCell = null;

    /*
     * The horizontal alignment of the cell.
     */
    protected String alignment = "left";
    protected boolean noWrap = false;

    /*
     * Cell margins.
     */
    protected int cellMarginLeft = 0;
    protected int cellMarginRight = 0;
    /**
     * A plain flag; nothing in this class ties it to rowSpan, colSpan or the merge flags.
     */
    protected boolean spanned = false;

    /*
     * Style information for the cell contents.
     */
    protected RTFStyle style = null;

    /*
     * Creates a cell without a parent helper.
     */
    public RTFTableCell(RTFTreeBuilder treeBuilder) {
        // Runs the superclass constructor without a parent, so the builder, fragment and node have
        // to be set here.
        super();
        // Must be assigned before initProperties, which reads the importer through the builder.
        this.builder = treeBuilder;
        this.initProperties(builder.getImporter());
        // The cell gets a fragment of the builder's document and makes it the insertion point, so
        // content built for this cell is appended to the fragment and not to an existing node.
        this.fragment = this.builder.getUpcastDocument().createDocumentFragment();
        this.currentNode = this.fragment;
        this.node = null;
        // Runs last, after borders, style and fragment exist.
        this.updateVisualState();
    }

    /*
     * The regular constructor for helpers.
     */
    public RTFTableCell(RTFBuilderHelper parent, RTFTreeBuilder treeBuilder, Node node) {
        super(parent, treeBuilder, node);
        // The superclass constructor sets the builder, parent and node; this one only adds fresh
        // borders and a style.
        this.initProperties(treeBuilder.getImporter());
        this.updateVisualState();
    }

    /*
     * Initializes cell borders and other property objects.
     */
    private void initProperties(RTFImporter importer) {
        // Creates the four side borders, the six row borders and the style; the two diagonal
        // borders are not created here and stay null until a setter fills them.
        this.borderTop = new RTFBorderProperties(importer);
        this.borderRight = new RTFBorderProperties(importer);
        this.borderBottom = new RTFBorderProperties(importer);
        this.borderLeft = new RTFBorderProperties(importer);
        this.rowBorderTop = new RTFBorderProperties(importer);
        this.rowBorderBottom = new RTFBorderProperties(importer);
        this.rowBorderLeft = new RTFBorderProperties(importer);
        this.rowBorderRight = new RTFBorderProperties(importer);
        this.rowBorderVertical = new RTFBorderProperties(importer);
        this.rowBorderHorizontal = new RTFBorderProperties(importer);
        this.style = new RTFStyle(importer);
    }

    /*
     * Decides which inner helper will be used for processing of the current
     * RTF tokens.
     */
    @Override
    public boolean isReady() {
        // Kept so that the list and paragraph handlers start from the node as it was on entry,
        // even though the deeper-nesting branch may move currentNode.
        Node startNode = this.currentNode;
        // Example: nesting 2 against a parent level of 1 opens a nested ColumnLayout; nesting 0
        // against 1 returns control to the parent; equal values keep the content in this cell.
        if (getBuilder().getCurrentStyle().getTableNesting() > getParentLevel()) {
            if (isInParagraph(startNode)) {
                // When the start node lies inside a paragraph, the insertion point is moved to
                // that paragraph before the ColumnLayout is created; this change to currentNode
                // persists after the call.
                this.currentNode = findParagraph(startNode);
            }
            // A new ColumnLayout is built on every call that sees deeper nesting, and its isReady
            // result becomes this method's result.
            return new ColumnLayout(this, getBuilder(), currentNode).isReady();
        } else if (getBuilder().getCurrentStyle().getTableNesting() < getParentLevel()) {
            // If the parent is itself a table cell, it repeats the same comparison, so several
            // nesting levels can be left within one call.
            return getParent().isReady();
        } else {
            // At the same level, a list item starting in list state goes to a list builder, which
            // needs an item first; any other paragraph goes to a paragraph handler.
            if (getBuilder().getBuilderState().isInList() && getBuilder().getBuilderState().isMustStartListItem()) {
                // A fresh list builder is used only when the builder state says a list item must
                // start; inside a list whose item is already open, the paragraph handler takes
                // over.
                return new RtfListBuilder(this, getBuilder(), startNode).isReady();
            } else {
                return new ParagraphHandler(this, getBuilder(), startNode).isReady();
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    /*
     * Handles tokens passed on by the tree builder.
     */
    @Override
    public void handleToken(int id, Object param, Object flag) {
        // Only tokens 3, 18 and 35 are acted on; every other id is ignored here.
        switch (id) {
        /*
         * Process the pending paragraph, then finish the active helper.
         */
        case 3:
            // Token 3 first hands the content at the current node to a new ParagraphHandler and
            // only then finishes whichever helper is active.
            ParagraphHandler helper = new ParagraphHandler(this, getBuilder(), currentNode);
            helper.isReady();
            getActiveHelper().finish();
            break;
        case 18:
        case 35:
            // Tokens 18 and 35 get the superclass handling unchanged.
            super.handleToken(id, param, flag);
            break;
        default:
            break;
        }
    }

    /*
     * Accessor methods for cell properties.
     */
    public DocumentFragment setFragment(DocumentFragment fragment) {
        // Returns its argument so the call can be used inside an expression.
        this.fragment = fragment;
        return fragment;
    }

    public DocumentFragment getFragment() {
        return fragment;
    }

    public void setVStart(boolean vStart) {
        this.vStart = vStart;
    }

    public boolean getVStart() {
        return vStart;
    }

    public void setHStart(boolean hStart) {
        this.hStart = hStart;
    }

    public boolean getHStart() {
        return hStart;
    }

    public void setHMerge(boolean hMerge) {
        this.hMerge = hMerge;
    }

    public boolean getHMerge() {
        return hMerge;
    }

    public void setHMergeLast(boolean hMergeLast) {
        this.hMergeLast = hMergeLast;
    }

    public boolean getHMergeLast() {
        return hMergeLast;
    }

    public void setVMerge(boolean vMerge) {
        this.vMerge = vMerge;
    }

    public boolean getVMerge() {
        return vMerge;
    }

    public void setHeader(boolean header) {
        this.header = header;
    }

    public boolean getHeader() {
        return header;
    }

    public void setCellLeftX(int cellLeftX) {
        this.cellLeftX = cellLeftX;
    }

    public int getCellLeftX() {
        return cellLeftX;
    }

    public void setCellRightX(int cellRightX) {
        this.cellRightX = cellRightX;
    }

    public int getCellRightX() {
        return cellRightX;
    }

    public int getCellWidth() {
        // Any width below 0 falls back to the edge difference: with cellWidth -1, left 1000 and
        // right 2500 give 1500, while an explicit width of 0 is returned as 0.
        return cellWidth > -1 ? cellWidth : getCellRightX() - getCellLeftX();
    }

    public void setRowSpan(int rowSpan) {
        // RTFTableState stores the raw token parameter here, while colSpan receives a fixed count
        // from 1 to 12 chosen by the token id.
        this.rowSpan = rowSpan;
    }

    public int getRowSpan() {
        return rowSpan;
    }

    public void setColSpan(int colSpan) {
        this.colSpan = colSpan;
    }

    public int getColSpan() {
        return colSpan;
    }

    public void setCellBackground(String cellBackground) {
        // RTFTableState sets this to a hex string from the color table, or to "#000000" when the
        // lookup throws.
        this.cellBackground = cellBackground;
    }

    public String getCellBackground() {
        return cellBackground;
    }

    public void setCellBorderColor(String cellBorderColor) {
        this.cellBorderColor = cellBorderColor;
    }

    public String getCellBorderColor() {
        return cellBorderColor;
    }

    public void setTableDepth(int tableDepth) {
        this.tableDepth = tableDepth;
    }

    public int getTableDepth() {
        return tableDepth;
    }

    public void setBorderTop(RTFBorderProperties border) {
        // Border setters store the given object itself; RTFTableState passes the same object it
        // keeps as its current border, so later style, width and color tokens change this cell's
        // border directly.
        this.borderTop = border;
    }

    public RTFBorderProperties getBorderTop() {
        return borderTop;
    }

    public void setBorderRight(RTFBorderProperties border) {
        this.borderRight = border;
    }

    public RTFBorderProperties getBorderRight() {
        return borderRight;
    }

    public void setBorderBottom(RTFBorderProperties border) {
        this.borderBottom = border;
    }

    public RTFBorderProperties getBorderBottom() {
        return borderBottom;
    }

    public void setBorderLeft(RTFBorderProperties border) {
        this.borderLeft = border;
    }

    public RTFBorderProperties getBorderLeft() {
        return borderLeft;
    }

    public void setDiagonalDownBorder(RTFBorderProperties border) {
        this.diagonalDownBorder = border;
    }

    public RTFBorderProperties getDiagonalDownBorder() {
        return diagonalDownBorder;
    }

    public void setDiagonalUpBorder(RTFBorderProperties border) {
        this.diagonalUpBorder = border;
    }

    public RTFBorderProperties getDiagonalUpBorder() {
        return diagonalUpBorder;
    }

    public void setTableIndent(int tableIndent) {
        this.tableIndent = tableIndent;
    }

    public int getTableIndent() {
        return tableIndent;
    }

    public void setRowBorderTop(RTFBorderProperties border) {
        this.rowBorderTop = border;
    }

    public RTFBorderProperties getRowBorderTop() {
        return rowBorderTop;
    }

    public void setRowBorderBottom(RTFBorderProperties border) {
        this.rowBorderBottom = border;
    }

    public RTFBorderProperties getRowBorderBottom() {
        return rowBorderBottom;
    }

    public void setRowBorderLeft(RTFBorderProperties border) {
        this.rowBorderLeft = border;
    }

    public RTFBorderProperties getRowBorderLeft() {
        return rowBorderLeft;
    }

    public void setRowBorderRight(RTFBorderProperties border) {
        this.rowBorderRight = border;
    }

    public RTFBorderProperties getRowBorderRight() {
        return rowBorderRight;
    }

    public void setRowBorderVertical(RTFBorderProperties border) {
        this.rowBorderVertical = border;
    }

    public RTFBorderProperties getRowBorderVertical() {
        return rowBorderVertical;
    }

    public void setRowBorderHorizontal(RTFBorderProperties border) {
        this.rowBorderHorizontal = border;
    }

    public RTFBorderProperties getRowBorderHorizontal() {
        return rowBorderHorizontal;
    }

    /*
     * Measurements (in twip).
     */
    public void setPaddingBottom(int paddingBottom) {
        // RTFTableState first stores the raw token values here and, when it closes the cell,
        // overwrites each with the resolved padding; the units setters are not touched by that
        // step, so the units keep their token values.
        this.paddingBottom = paddingBottom;
    }

    public void setPaddingTop(int paddingTop) {
        this.paddingTop = paddingTop;
    }

    public void setPaddingLeft(int paddingLeft) {
        this.paddingLeft = paddingLeft;
    }

    public void setPaddingRight(int paddingRight) {
        this.paddingRight = paddingRight;
    }

    public void setPaddingBottomUnits(int paddingBottomUnits) {
        this.paddingBottomUnits = paddingBottomUnits;
    }

    public void setPaddingTopUnits(int paddingTopUnits) {
        this.paddingTopUnits = paddingTopUnits;
    }

    public void setPaddingLeftUnits(int paddingLeftUnits) {
        this.paddingLeftUnits = paddingLeftUnits;
    }

    public void setPaddingRightUnits(int paddingRightUnits) {
        this.paddingRightUnits = paddingRightUnits;
    }

    public int getPaddingBottom() {
        return paddingBottom;
    }

    public int getPaddingTop() {
        return paddingTop;
    }

    public int getPaddingLeft() {
        return paddingLeft;
    }

    public int getPaddingRight() {
        return paddingRight;
    }

    public int getPaddingBottomUnits() {
        return paddingBottomUnits;
    }

    public int getPaddingTopUnits() {
        return paddingTopUnits;
    }

    public int getPaddingLeftUnits() {
        return paddingLeftUnits;
    }

    public int getPaddingRightUnits() {
        return paddingRightUnits;
    }

    /*
     * Cell spacing and margins.
     */
    public void setBorderSpacing(int borderSpacing) {
        // RTFTableState calls this only when the border spacing units are 3; otherwise the -1
        // default stays.
        this.borderSpacing = borderSpacing;
    }

    public void setLeftMargin(int leftMargin) {
        this.leftMargin = leftMargin;
    }

    public void setTopMargin(int topMargin) {
        this.topMargin = topMargin;
    }

    public void setBottomMargin(int bottomMargin) {
        this.bottomMargin = bottomMargin;
    }

    public int getBorderSpacing() {
        return borderSpacing;
    }

    public int getLeftMargin() {
        return leftMargin;
    }

    public int getTopMargin() {
        return topMargin;
    }

    public int getBottomMargin() {
        return bottomMargin;
    }

    /*
     * Cell related XML subnodes.
     */
    public Element getRowElement() {
        return rowElement;
    }

    public Element getContentElement() {
        return contentElement;
    }

    public void setRowElement(Element rowElement) {
        this.rowElement = rowElement;
    }

    public void setCellElement(Element cellElement) {
        this.cellElement = cellElement;
    }

    public void setContentElement(Element contentElement) {
        this.contentElement = contentElement;
    }

    public void setParentCell(RTFTableCell parentCell) {
        this.parentCell = parentCell;
    }

    public void setCellMarginLeft(int cellMarginLeft) {
        this.cellMarginLeft = cellMarginLeft;
    }

    public int getCellMarginLeft() {
        return cellMarginLeft;
    }

    public void setCellMarginRight(int cellMarginRight) {
        this.cellMarginRight = cellMarginRight;
    }

    public int getCellMarginRight() {
        return cellMarginRight;
    }

    public void setSpanned(boolean spanned) {
        this.spanned = spanned;
    }

    public boolean isSpanned() {
        return spanned;
    }

    public void setAlignment(String alignment) {
        this.alignment = alignment;
    }

    public String getAlignment() {
        return alignment;
    }

    public void setNoWrap(boolean noWrap) {
        this.noWrap = noWrap;
    }

    public boolean isNoWrap() {
        return noWrap;
    }

    public void setStyle(RTFStyle style) {
        this.style = style;
    }

    public RTFStyle getStyle() {
        return style;
    }

    /*
     * Returns a text representation (mainly for debugging).
     */
    @Override
    public String toString() {
        // Collects the serialized form of the fragment's first child only; later siblings do not
        // appear in the output.
        StringWriter writer = new StringWriter();
        if (this.getFragment() != null) {
            try {
                // Any serialization error is swallowed and leaves the writer empty instead of
                // propagating.
                XMLTools.serializeNode(this.getFragment().getFirstChild(), true, writer);
            } catch (Exception ignored) {
            }
        }

        // The contents part prints "<null>" when there is no fragment or it has no child; the
        // borders part prints top, left, right and bottom in that order.
        return "THC#" + "isHStart=" + this.hStart + ";" + "isVStart=" + this.vStart + ";" + "isHMerge=" + this.hMerge + ";"
                + "isVMerge=" + this.vMerge + ";" + "isHMergeLast=" + this.hMergeLast + ";" + "cellLeftX=" + this.cellLeftX + ";"
                + "cellRightX=" + this.cellRightX + ";" + "cellWidth=" + this.cellWidth + ";" + "getCellWidth()=" + this.getCellWidth()
                + ";" + "nesting=" + this.getParentLevel() + ";" + "isHeader=" + this.getHeader() + ";" + "borders={"
                + this.getBorderTop().toString() + "|" + this.getBorderLeft().toString() + "|" + this.getBorderRight().toString() + "|"
                + this.getBorderBottom().toString() + "}" + ";" + "contents=" + (this.getFragment() != null
                && this.getFragment().getFirstChild() != null ? writer.toString() : "<null>") + "\n";
    }

    /**
     * Gets the value of cell text direction.
     * 
     * @return The orientation.
     */
    public final int getCellIndex() {
        return this.cellIndex;
    }

    /**
     * Sets the value of cell text direction.
     * 
     * @param cellIndex The orientation.
     */
    public final void setCellIndex(final int cellIndex) {
        this.cellIndex = cellIndex;
    }

    /**
     * Gets the index of this cell's row.
     * 
     * @return The index.
     */
    public final int getRowIndex() {
        return this.rowIndex;
    }

    /**
     * Sets the index of this cell's row.
     * 
     * @param rowIndex The index.
     */
    public final void setRowIndex(final int rowIndex) {
        this.rowIndex = rowIndex;
    }

    /**
     * Gets the value of number of rows spanned.
     * 
     * @return The rows.
     */
    public final int getRowsSpanned() {
        // RTFTableState sets this from the token parameter as given.
        return this.rowsSpanned;
    }

    /**
     * Sets the value of number of rows spanned.
     * 
     * @param rowsSpanned The rows.
     */
    public final void setRowsSpanned(final int rowsSpanned) {
        this.rowsSpanned = rowsSpanned;
    }

    /**
     * Gets the index of the cell this one spans.
     * 
     * @return The index.
     */
    public final int getColumnSpanned() {
        // -1 is the unset value, matching the field default.
        return this.columnSpanned;
    }

    /**
     * Sets the index of the cell this one spans.
     * 
     * @param columnSpanned The index.
     */
    public final void setColumnSpanned(final int columnSpanned) {
        this.columnSpanned = columnSpanned;
    }

    /**
     * Gets the value of cell padding.
     * 
     * @return The padding.
     */
    public final int getCellPadding() {
        // Defaults to 0, unlike border spacing and the margins, whose unset value is -1.
        return this.cellPadding;
    }

    /**
     * Sets the value of cell padding.
     * 
     * @param cellPadding The padding.
     */
    public final void setCellPadding(final int cellPadding) {
        this.cellPadding = cellPadding;
    }

    /**
     * Checks whether this cell is entirely unmerged.
     * 
     * @return <code>true</code> if this cell has neither a horizontal nor a
     *         vertical merge, <code>false</code> otherwise.
     */
    public final boolean isUnmerged() {
        // Example: hStart true with both merge flags false returns true; vMerge true alone returns
        // false.
        return !(this.getVMerge() || this.getHMerge());
    }

    /**
     * Checks whether this cell is merged.
     * 
     * @return <code>true</code> if this cell has either a horizontal or a
     *         vertical merge, <code>false</code> otherwise.
     */
    public final boolean isMerged() {
        // Defined as the exact negation of isUnmerged, so the two can never disagree.
        return !this.isUnmerged();
    }
}
