/*
 * Collects the cells of an RTF table into a row/column grid as tokens arrive, then turns that grid
 * into an internal table element tree when the table closes. While parsing, isReady and
 * handleToken open and finish cells, and on end of row copyCellProperties copies each cell's
 * geometry and styling from the builder's table state before nextRow advances. Those calls share
 * currentRow, currentColumn, lastCell and the running minLeft/maxRight edge bounds. On finish,
 * buildTable drops zero-width cells, drops fully spanned rows, and re-lays the cells onto a
 * minimized set of vertical rule positions in a fresh ColumnLayout. It then emits table, row and
 * cell elements with widths, spans, styles, header flags and frame/separator attributes.
 */
package de.lanrovia.upcast.rtf;

import de.lanrovia.msg.Msg;
import de.lanrovia.util.Pair;
import de.lanrovia.util.UpcastException;
import de.lanrovia.util.Utility;
import de.lanrovia.util.markup.XNode;
import de.lanrovia.util.style.CSSProperties;

import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * isReady and handleToken compare this layout's parentLevel with the current style's table
 * nesting, and a drop below that level is treated as the end of the table.
 */
public class ColumnLayout extends RTFBuilderHelper {

	/**
	 * Cells are addressed row first; getRowCount reads the grid's X dimension and getColumnCount
	 * its Y dimension.
	 */
	public CellGrid grid = new CellGrid();
	private int baseRow = 0;
	private int baseColumn = 0;
	/**
	 * A value of -1 means that nothing has been placed yet. createCell lifts a row of -1 to 0,
	 * each new cell increments the column, and nextRow resets the column to -1 so the next cell
	 * lands in column 0.
	 */
	private int currentRow = -1;
	private int currentColumn = -1;
	/**
	 * collectVRules fills this with cell edge positions and then minimizes it; each of its columns
	 * becomes one column of the rebuilt table.
	 */
	private ColumnGrid vruleSet = new ColumnGrid();
	/**
	 * Both bounds start at the opposite extreme so the first copied cell replaces them. With cells
	 * spanning 0..1440 and 1440..2880, minLeft ends at 0 and maxRight at 2880, and these become
	 * the rule grid's limits.
	 */
	private int maxRight = Integer.MIN_VALUE;
	private int minLeft = Integer.MAX_VALUE;

	/**
	 * This is the cell currently receiving content, and it is null between an end-of-cell token
	 * and the next cell.
	 */
	public RTFTableCell lastCell = null;
	private Element tableElement = null;
	/**
	 * emitTable sets this from the first cell's left edge, buildTable copies it back from the
	 * rebuilt layout, and finish passes it on to an enclosing PictureGroup.
	 */
	public int tableIndent = 0;

	/**
	 * Incrementing parentLevel after the superclass constructor puts this table one level deeper
	 * than the helper it was created under.
	 */
	public ColumnLayout(RTFBuilderHelper parent, RTFTreeBuilder builder, Node node)
	{
		super(parent, builder, node);

		++this.parentLevel;
	}
	
	/**
	 * This detached layout has no parent and no level change, and its content goes into a fresh
	 * fragment of the upcast document. rebuildWithRules uses it to hold the re-laid table.
	 */
	public ColumnLayout(RTFTreeBuilder builder) {

		this.builder = builder;
		
		this.fragment = this.builder.getUpcastDocument().createDocumentFragment();
		this.currentNode = this.fragment;
	}	
	
	@Override
	public boolean isReady() {

		// When the nesting has fallen below this level, the table is over. It is finished, and
		// readiness is answered by whichever helper is active afterwards.
		if (getBuilder().getCurrentStyle().getTableNesting() < getParentLevel()) {
			
			RTFBuilderHelper table = this;

			// When the table sits inside a PictureGroup, the wrapper is finished instead of the
			// table alone.
			if (table.getParent() instanceof PictureGroup) {
				
				table = table.getParent();
			}

			table.finish();

			return getActiveHelper().isReady();
		} else {
			
			// Every call that reaches this branch opens a new cell, which also finishes the
			// previous open cell, and the readiness of the new cell is returned.
			this.createCell();
			
			return(this.lastCell.isReady());
		}
	}

	/**
	 * The previous open cell is finished before the new one is registered, so its content is
	 * closed first. On a fresh layout the row moves from -1 to 0 and the column from -1 to 0,
	 * which places the first cell at (0,0) without a prior nextRow call.
	 */
	private RTFTableCell createCell() {

		RTFTableCell cell = new RTFTableCell(this, this.getBuilder(), null);
		
		if (lastCell != null) {
			lastCell.finish();
			lastCell = null;
		}
		if (currentRow == -1) {
			
			currentRow = 0;
		}
		currentColumn++;
		grid.setCell(currentRow, currentColumn, cell);
		
		lastCell = cell;

		return cell;
	}

	/**
	 * This is used while rebuilding. It creates a cell with no parent helper and does not finish
	 * the previous one. Because currentRow starts at -1, nextRow must be called before the first
	 * appendCell.
	 */
	private RTFTableCell appendCell() {

		RTFTableCell cell = new RTFTableCell(getBuilder());
		RTFTableCell lastPostion = cell;

		if (lastCell != null) {
			lastCell = null;
		}
		currentColumn++;
		grid.setCell(currentRow, currentColumn, cell);
		lastCell = cell;

		return lastPostion;
	}

	/**
	 * An existing cell object is placed at the next column of the current row without being
	 * copied; rebuildWithRules uses this to move surviving rows into the final layout.
	 */
	private RTFTableCell addCell(RTFTableCell cell) {

		RTFTableCell lastPosition = cell;

		if (lastCell != null) {
			lastCell = null;
		}
		currentColumn++;
		grid.setCell(currentRow, currentColumn, cell);
		lastCell = cell;

		return lastPosition;
	}	
	
	public void nextRow() {

		++currentRow;
		currentColumn = -1;
	}
	
	@Override
	public void finish() {

		// The parent is read before super.finish runs.
		RTFBuilderHelper parent = getParent();
		super.finish();

		// An UpcastException from building is dropped, so finish still goes on to configure an
		// enclosing PictureGroup.
		try {
			
			this.buildTable();
		} catch (UpcastException e) {
		}

		// The wrapper's item index is derived from the emitted table's indent plus a fixed offset.
		if (parent instanceof PictureGroup) {

			((PictureGroup) parent).setItemIndex(tableIndent + 70);
			((PictureGroup) parent).setFirstLine(-360);
			((PictureGroup) parent).setLevel(1);
			((PictureGroup) parent).setListItem(false);
		}
	}

	@Override
	public void handleToken(int what, Object arg1, Object arg2) {
		
		switch (what) {
			
			case 3:
			case 35:
				
				// Codes 3 and 35 act only once the table nesting has dropped below this level;
				// otherwise they and any unlisted codes are ignored here.
				if (builder.getCurrentStyle().getTableNesting() < getParentLevel()) {
					
					RTFBuilderHelper table = this;

					if (table.getParent() instanceof PictureGroup) {
						
						table = table.getParent();
					}

					table.finish();

					// The same token is re-dispatched to the helper that is active after
					// finishing, so the token that closed the table is still processed.
					getActiveHelper().handleToken(what, arg1, arg2);
				}
				
				break;
				
			case 16:
				
				// end of row
				copyCellProperties();
				// copyCellProperties reads currentRow and currentColumn to find the cells of the
				// ending row, so it has to run before nextRow moves them.
				nextRow();
				break;
				
			case 17:
				
				// end of cell
				endCell();
				break;
		}
	}	

	public void endCell() {

		// An end-of-cell token with no open cell, such as an empty cell, still creates a grid
		// position so the column count stays aligned with the table state.
		if (lastCell == null) {
			
			this.createCell();
		}

		if (lastCell != null) {
			lastCell.finish();
			lastCell = null;
		}
		return;
	}

	/**
	 * Each cell of the current row, columns 0 through currentColumn, receives the definition at
	 * the same index in the builder's table state, and minLeft/maxRight are widened along the way.
	 * The method relies on every column up to currentColumn holding a cell, which createCell
	 * ensures by filling columns in sequence.
	 */
	public void copyCellProperties() {
		
		RTFTableState tableState = getBuilder().getBuilderState().getTableState();

	    for (int k = 0; k <= currentColumn; k++) {
	    	
	    	RTFTableCell rfCell = this.getCell(this.currentRow, k);
	    	RTFTableCell sourceCell = tableState.getCell(k);

	    	rfCell.setVStart(sourceCell.getVStart());
	    	rfCell.setHStart(sourceCell.getHStart());
	    	rfCell.setVMerge(sourceCell.getVMerge());
			rfCell.setHMerge(sourceCell.getHMerge());
			rfCell.setHMergeLast(sourceCell.getHMergeLast());
			rfCell.setCellLeftX(sourceCell.getCellLeftX());
			rfCell.setCellRightX(sourceCell.getCellRightX());
			
			if (sourceCell.getCellRightX() > maxRight) {
				
				maxRight = sourceCell.getCellRightX();
			}
			if (sourceCell.getCellLeftX() < minLeft) {
				
				minLeft = sourceCell.getCellLeftX();
			}
			
			rfCell.setRowSpan(sourceCell.getRowSpan());
			rfCell.setColSpan(sourceCell.getColSpan());
			rfCell.setCellBackground(sourceCell.getCellBackground());
			rfCell.setCellBorderColor(sourceCell.getCellBorderColor());
			rfCell.setTableDepth(sourceCell.getTableDepth());
			rfCell.setCellIndex(sourceCell.getCellIndex());
			rfCell.setBorderTop(sourceCell.getBorderTop());
			rfCell.setBorderRight(sourceCell.getBorderRight());
			rfCell.setBorderBottom(sourceCell.getBorderBottom());
			rfCell.setBorderLeft(sourceCell.getBorderLeft());
			rfCell.setDiagonalDownBorder(sourceCell.getDiagonalDownBorder());
			rfCell.setDiagonalUpBorder(sourceCell.getDiagonalUpBorder());
			rfCell.setTableIndent(sourceCell.getTableIndent());
			rfCell.setRowBorderTop(sourceCell.getRowBorderTop());
			rfCell.setRowBorderLeft(sourceCell.getRowBorderLeft());
			rfCell.setRowBorderRight(sourceCell.getRowBorderRight());
			rfCell.setRowBorderBottom(sourceCell.getRowBorderBottom());
			rfCell.setRowBorderVertical(sourceCell.getRowBorderVertical());
			rfCell.setRowBorderHorizontal(sourceCell.getRowBorderHorizontal());
			rfCell.setPaddingBottom(sourceCell.getPaddingBottom());
			rfCell.setPaddingBottomUnits(sourceCell.getPaddingBottomUnits());
			rfCell.setPaddingTop(sourceCell.getPaddingTop());
			rfCell.setPaddingTopUnits(sourceCell.getPaddingTopUnits());
			rfCell.setPaddingLeft(sourceCell.getPaddingLeft());
			rfCell.setPaddingLeftUnits(sourceCell.getPaddingLeftUnits());
			rfCell.setPaddingRight(sourceCell.getPaddingRight());
			rfCell.setPaddingRightUnits(sourceCell.getPaddingRightUnits());
			rfCell.setBorderSpacing(sourceCell.getBorderSpacing());
			rfCell.setLeftMargin(sourceCell.getLeftMargin());
			rfCell.setTopMargin(sourceCell.getTopMargin());
			rfCell.setBottomMargin(sourceCell.getBottomMargin());
			rfCell.setRowIndex(sourceCell.getRowIndex());
			rfCell.setRowsSpanned(sourceCell.getRowsSpanned());

			// Row-wide values from the table state are stored on every cell. emitTable reads some
			// of them back: cell (0,0)'s no-wrap flag for table-layout and its alignment for
			// halign, and column 0's margin-right for row height and its padding value for the row
			// width unit.
			rfCell.setHeader(tableState.isRowEnded());
			rfCell.setCellMarginLeft(tableState.getDefaultWidth());
			rfCell.setAlignment(tableState.getAlignment());
			rfCell.setNoWrap(tableState.isFirstRow());
			rfCell.setCellMarginRight(tableState.getNesting());
			rfCell.setColumnSpanned(tableState.getCellPaddingBottom());
			rfCell.setCellPadding(tableState.getCellPaddingTop());
			rfCell.setStyle(tableState.getStyle());
		}			
	}

	/**
	 * Any exception from the grid lookup, whether an out-of-range index or a non-cell entry, is
	 * turned into null, so callers can probe beyond the edges.
	 */
	public RTFTableCell getCell(int rownumber, int columnnumber) {

		RTFTableCell cell;
		
		try {
			
			cell = (RTFTableCell)grid.get(rownumber, columnnumber);
		} catch (Exception e) {
			
			cell = null;
		}

		return cell;
	}

	/**
	 * Finds the cell that owns a merged position. A vertical continuation walks upward until a
	 * cell with vStart, then a horizontal continuation walks left along that row until hStart.
	 * Both horizontal and vertical tests use the flags of the cell at the requested position. A
	 * walk that runs into a null cell returns that null, and an empty requested position yields
	 * null through the catch.
	 */
	public RTFTableCell getOwnerCell(int rownumber, int columnnumber) {

		RTFTableCell cell;
		
		try {
			
			cell = (RTFTableCell)grid.get(rownumber, columnnumber);
			
			if (cell.isUnmerged()) {
				
				return cell;
			}
			int i = rownumber;
			int j = columnnumber;
			if ((cell.vMerge) && (!cell.vStart)) {
				--i;
				while ((getCell(i, j) != null) && (!getCell(i, j).vStart)) {
					--i;
				}
			}
			if ((cell.hMerge) && (!cell.hStart)) {
				--j;
				while ((getCell(i, j) != null) && (!getCell(i, j).hStart)) {
					--j;
				}
			}
			return getCell(i, j);
		} catch (Exception e) {}

		return null;
	}

	/**
	 * The owner's grid position is looked up. When its second component is positive, that
	 * component minus one is used as the column for another owner lookup on the given row.
	 * Position zero, a missing owner or any exception gives null.
	 */
	public RTFTableCell getCellAbove(int rownumber, int columnnumber) {

		try {
			
			Pair gridPosition = grid.getGridPosition(getOwnerCell(rownumber, columnnumber));
		
			if (((Integer)gridPosition.second()).intValue() > 0) {
				
				return getOwnerCell(rownumber, ((Integer)gridPosition.second()).intValue() - 1);
			}
		} catch (Exception e) {}

		return null;
	}

	/**
	 * When the first component of the owner's grid position is positive, that component minus one
	 * is used as the row for an owner lookup in the given column; otherwise the result is null.
	 */
	public RTFTableCell getCellLeft(int rownumber, int columnnumber) {

		try {
			
			Pair gridPosition = grid.getGridPosition(getOwnerCell(rownumber, columnnumber));

			if (((Integer)gridPosition.first()).intValue() > 0) {
				
				return getOwnerCell(((Integer)gridPosition.first()).intValue() - 1, columnnumber);				
			}
		} catch (Exception e) {}

		return null;
	}

	/**
	 * Shifts the rest of the row one column left over the removed position. The cell moving into
	 * col inherits the removed cell's hStart by OR, and if it is then a start its hMerge is
	 * cleared. Example: for [A start, B merge, C], removing column 0 gives [B start and unmerged,
	 * C]. The position being removed must hold a cell.
	 */
	public void removeCell(int row, int col) {
		
		boolean start = getCell(row, col).getHStart();
		
		for (int i = col; i < getColumnCount() - 1; i++) {
			
			if (grid.get(row, i + 1) != null) {
				
				grid.set(row, i, grid.get(row, i + 1));
				
				if (i == col) {
					getCell(row, col).setHStart(getCell(row, col).getHStart() | start);
					
					if (getCell(row, col).getHStart()) {
						
						getCell(row, col).setHMerge(false);
					}
				}
				grid.remove(row, i + 1);
			} else {
				
				grid.remove(row, i);
			}
		}
	}

	/**
	 * Counts the start cell plus the following cells in the row that are horizontally merged and
	 * not starts. For [start, merge, merge, start] from column 0 the result is 3, and the count
	 * stops at the last column. Each position checked must hold a cell.
	 */
	private int countColSpan(int row, int col) {
		
		int colspan;
		
		for (colspan = 1; (++col < getColumnCount()) && (getCell(row, col).getHMerge()) && (!getCell(row, col).getHStart()); colspan++) {}
		
		return colspan;
	}

	/**
	 * This is the vertical counterpart of countColSpan, walking down the column through vMerge
	 * cells that are not vStart.
	 */
	private int countRowSpan(int row, int col) {
		
		int rowspan;
		
		for (rowspan = 1; (++row < getRowCount()) && (getCell(row, col).getVMerge()) && (!getCell(row, col).getVStart()); rowspan++) {}
		
		return rowspan;
	}

	/**
	 * Moves every left or right edge equal to oldPosition onto newPosition across the whole grid,
	 * skipping empty positions; it is public so code holding this layout can shift a rule
	 * position.
	 */
	public void renumberRule(int oldPosition, int newPosition) {
		
		for (int i = 0; i < getRowCount(); i++) {
			
			for (int j = 0; j < getColumnCount(); j++) {
				
				RTFTableCell cell = getCell(i, j);
				
				if (cell != null) {
					
					if (cell.getCellRightX() == oldPosition) {
						cell.setCellRightX(newPosition);
					}
					if (cell.getCellLeftX() == oldPosition) {
						cell.setCellLeftX(newPosition);
					}
				}
			}
		}
	}

	/**
	 * Removes zero-width cells (left edge equal to right edge) from every row. Columns are walked
	 * right to left because removeCell shifts higher columns left, so only positions already
	 * visited move.
	 */
	private void mergeVerticalSpans() {
		
		for (int i = 0; i < getRowCount(); i++) {
			
			for (int j = getColumnCount() - 1; j >= 0; j--) {
				
				RTFTableCell cell = getCell(i, j);
				
				if ((cell != null) && (cell.getCellLeftX() == cell.getCellRightX())) {
					
					// A zero-width start hands its content along its merge run to the first
					// following continuation that has a real width, or to the last continuation if
					// none has one. That receiver becomes the new start. Example: for [Z start
					// width 0, M merged width 1440], M gets Z's fragment and becomes an unmerged
					// start, and Z is removed.
					if (cell.hStart) {
						
						int k = j;
						RTFTableCell readFrom = cell;
						RTFTableCell writeTo = cell;
						
						while (true) {
							k++;
							RTFTableCell nextCell = getCell(i, k);
							
							if ((nextCell == null) || (nextCell.hStart) || (!nextCell.hMerge)) {
								break;
							}
							
							if (!(nextCell.getCellLeftX() == nextCell.getCellRightX())) {
								writeTo = nextCell;
								break;
							}
							writeTo = nextCell;
						}
						
						writeTo.setFragment(cell.getFragment());
						
						if (writeTo.hMerge) {
							writeTo.hStart = true;
							writeTo.hMerge = false;
						}
						removeCell(i, j);
					} else {
						removeCell(i, j);
					}
				}
			}
		}
	}

	/**
	 * A row is dropped when every position is empty or merged. Surviving rows are renumbered
	 * consecutively with their columns unchanged, so with row 1 fully merged, old row 2 becomes
	 * row 1. Empty positions stay empty in the new grid.
	 */
	private void removeEmptyRows() {
		
		CellGrid newGrid = new CellGrid();

		int newRow = -1;
		for (int row = 0; row < getRowCount(); row++) {
			
			boolean allSpanned = true;
			for (int col = 0; col < getColumnCount(); col++) {
				allSpanned = allSpanned && ((getCell(row, col) == null) || (getCell(row, col).isMerged()));
			}

			if (allSpanned) {
				
				getLogger().verbose("discarding completely spanned row from (" + getRowCount() + "," + getColumnCount() + ") table: row #" + row);
			} else {
				
				newRow++;
				
				for (int col = 0; col < getColumnCount(); col++) {
					
					RTFTableCell cell = getCell(row, col);
					
					if (cell != null) {
						newGrid.setCell(newRow, col, cell);
					}
				}
			}
		}
		this.grid = newGrid;
	}

	public org.w3c.dom.Node buildTable() throws UpcastException {

		org.w3c.dom.Node node = null;
		
		// The order matters. Zero-width cells go first so they add no rules, fully spanned rows
		// are dropped next, and only then is the table re-laid onto rule columns and emitted under
		// this helper's node.
		this.mergeVerticalSpans();
		this.removeEmptyRows();

		ColumnLayout columnLayout = this.rebuildWithRules();
		
		node = columnLayout.emitTable(getNode());
		
		// The emitted layout is a separate object, so its indent is copied back here for finish to
		// use.
		this.tableIndent = columnLayout.tableIndent;

		return node;
	}
	
	/**
	 * Builds the table element with one row element per grid row and one cell element per grid
	 * column, sets table-wide attributes and styles, and then applies borders. It returns the
	 * start node, not the table.
	 */
	private org.w3c.dom.Node emitTable(org.w3c.dom.Node start) throws UpcastException {

		org.w3c.dom.Node parent = start;
		org.w3c.dom.Node node;
		org.w3c.dom.Node row;
		int totalWidth, applyRightIndent, applyLeftIndent, i, j, verticalPadding, horizontalPadding, rowspan, colspan, visibleWidth;
		
		String align;		
		String columns;
		String percents = "";
		String widths = "";
		double left = 0;
		boolean really_header = true;
		
		verticalPadding = 0;
		horizontalPadding = 0;

		org.w3c.dom.Node table = parent.appendChild(this.getDocument().createElement("http://www.vendor.example/namespace/2006/upcast-internal", "table"));

		// A cell at (0,0) is required here; its left edge is the table indent.
		this.tableIndent = getCell(0, 0).getCellLeftX();

		RTFStyle cellStyle = null;		
		RTFStyle tableStyle = new RTFStyle(getImporter());
		// The table layout is auto when cell (0,0) carries the no-wrap flag and fixed otherwise.
		tableStyle.putString(
			tableStyle.getParagraphMap(),
			CSSProperties.translateToName(CSSProperties.kCSS_TableLayout),
			"" + (getCell(0, 0).isNoWrap() ? "auto" : "fixed"));

		RTFStyle rowStyle;

		RTFStyle tableCellStyle = getCell(0, 0).getStyle();

		// Any failure while reading or writing the float value, such as a missing style or
		// property, leaves the alignment as "none".
		try {
			
			tableStyle.putString(
				tableStyle.getParagraphMap(),
				CSSProperties.translateToName(CSSProperties.kCSS_Float),
				align = tableCellStyle.getString(tableCellStyle.getParagraphMap(), CSSProperties.translateToName(CSSProperties.kCSS_Float)));
		} catch (Exception e) {
			
			align = "none";
		}
		// Margins follow the float. With left, the left margin is the indent and the right margin
		// comes from the style. With right it is mirrored. With center both come from the style.
		// Otherwise the left margin is the indent and the right margin is 0; for example, indent
		// 720 gives margin-left 720 and margin-right 0.
		applyLeftIndent = applyRightIndent = 0;

		if (align.equals("left")) {
			try {
				applyLeftIndent = this.tableIndent;
			} catch (Exception e) {}
			try {
				applyRightIndent = tableCellStyle.getInt(tableCellStyle.getParagraphMap(), CSSProperties.translateToName(CSSProperties.kCSS_MarginRight));
			} catch (Exception e) {}
		} else {
			if (align.equals("right")) {
				try {
					applyLeftIndent = tableCellStyle.getInt(tableCellStyle.getParagraphMap(), CSSProperties.translateToName(CSSProperties.kCSS_MarginLeft));
				} catch (Exception e) {}
				try {
					applyRightIndent = this.tableIndent;
				} catch (Exception e) {}
			} else {
				if (align.equals("center")) {
					try {
						applyLeftIndent = tableCellStyle.getInt(tableCellStyle.getParagraphMap(), CSSProperties.translateToName(CSSProperties.kCSS_MarginLeft));
					} catch (Exception e) {}
					try {
						applyRightIndent = tableCellStyle.getInt(tableCellStyle.getParagraphMap(), CSSProperties.translateToName(CSSProperties.kCSS_MarginRight));
					} catch (Exception e) {}
				} else {
					applyLeftIndent = this.tableIndent;
					applyRightIndent = 0;
				}
			}
		}
		// Each property is copied in its own try block so that one missing value does not skip the
		// rest.
		try {
			tableStyle.putInt(tableStyle.getParagraphMap(), CSSProperties.translateToName(CSSProperties.kCSS_Left), tableCellStyle.getInt(tableCellStyle.getParagraphMap(), CSSProperties.translateToName(CSSProperties.kCSS_Left)));
		} catch (Exception e) {}
		try {
			tableStyle.putInt(tableStyle.getParagraphMap(), CSSProperties.translateToName(CSSProperties.kCSS_Top), tableCellStyle.getInt(tableCellStyle.getParagraphMap(),
				CSSProperties.translateToName(CSSProperties.kCSS_Top)));
		} catch (Exception e) {}
		try {
			tableStyle.putInt(tableStyle.getParagraphMap(), CSSProperties.translateToName(CSSProperties.kCSS_MarginLeft), applyLeftIndent);
		} catch (Exception e) {}
		try {
			tableStyle.putInt(tableStyle.getParagraphMap(), CSSProperties.translateToName(CSSProperties.kCSS_MarginRight), applyRightIndent);
		} catch (Exception e) {}
		try {
			tableStyle.putInt(tableStyle.getParagraphMap(), CSSProperties.translateToName(CSSProperties.kCSS_MarginTop), tableCellStyle.getInt(tableCellStyle.getParagraphMap(), CSSProperties.translateToName(CSSProperties.kCSS_MarginTop)));
		} catch (Exception e) {}
		try {
			tableStyle.putInt(tableStyle.getParagraphMap(), CSSProperties.translateToName(CSSProperties.kCSS_MarginBottom), tableCellStyle.getInt(tableCellStyle.getParagraphMap(), CSSProperties.translateToName(CSSProperties.kCSS_MarginBottom)));
		} catch (Exception e) {}
		try {
			tableStyle.putInt(tableStyle.getTableMap(), "_sid", tableCellStyle.getInt(tableCellStyle.getTableMap(), "_sid"));
		} catch (Exception e) {
		}
		this.getDocument().setInternalAttribute((Element)table, "columns", Integer.toString(this.getColumnCount()));
		this.getImporter().getXNode(table).setCharacterStyle(tableStyle);

		for (i = 0; i < this.getRowCount(); i++) {
			
			row = table.appendChild(this.getDocument().createInternalElement("row"));	
			rowStyle = new RTFStyle(this.getImporter());
			
			// Column 0's margin-right value gives the row height. A positive value becomes
			// min-height, a negative one becomes an exact height of its magnitude (-400 gives
			// height 400), and zero sets neither.
			if (this.getCell(i, 0).getCellMarginRight() != 0) {
				if (this.getCell(i, 0).getCellMarginRight() > 0) {
					rowStyle.putInt(rowStyle.getParagraphMap(), "min-height", this.getCell(i, 0).getCellMarginRight());
				} else {
					rowStyle.putInt(rowStyle.getParagraphMap(), "height", -this.getCell(i, 0).getCellMarginRight());
				}
			}

			if (i == 0) {
				widths = "";
				percents = "";

				totalWidth = 0;

				// Widths are taken from the first row only and joined with a separator character
				// between entries and none at the end, while their sum becomes the table width.
				for (j = 0; j < this.getColumnCount(); j++) {
					
					RTFTableCell cell = this.getCell(i, j);
					totalWidth += cell.getCellWidth();
					
					widths = widths + Integer.toString(cell.getCellWidth());

					if ((j + 1) < this.getColumnCount()) {
						widths = widths + "\uEEEE";
					}
				}

				tableStyle.putInt(tableStyle.getParagraphMap(), "width", totalWidth);

				left = 0;
				int bt = 0;
				
				for (j = 0; j < this.getColumnCount(); j++) {
					
					// Rounding error is carried to the next column and each column gets at least
					// 1. With three columns of 1000 out of 3000, each raw value is 33.33. The
					// results are 33 (carry 0.33), then 34 from 33.67 (carry -0.67), then 33 from
					// 32.67, for a total of 100. Any excess over 100 is cut from the column that
					// causes it.
					double pc = (double)this.getCell(i, j).getCellWidth() / totalWidth * 100;
					int pcInt = Math.max(1, (int)Math.round(pc + left));
					bt += pcInt;
					
					if (bt > 100) {
						pcInt -= bt - 100;
						bt = 100;
					}
					percents = percents + Integer.toString(pcInt);

					if ((j + 1) < this.getColumnCount()) {
						percents = percents + "\uEEEE";
					}
					left = pc - pcInt;
				}

				// from here on, a non-zero value marks that a non-header row has been seen
				left = 0;

				this.getDocument().setInternalAttribute((Element)table, "tablecolwidths", widths);
				this.getDocument().setInternalAttribute((Element)table, "tablecolwidths-percent", percents);

				this.getDocument().setInternalAttribute((Element)table, "halign", this.getCell(0, 0).getAlignment());
			}

			// A row is a header when any of its cells has the header flag, but only until the
			// first non-header row. For rows flagged H, H, body, H the attributes come out 1, 1,
			// 0, 0.
			really_header = false;

			for (int i2 = 0; i2 < this.getColumnCount(); i2++) {
				
				RTFTableCell rfCell = this.getCell(i, i2);
				really_header = really_header | rfCell.getHeader();
			}

			if ((really_header) && (left == 0)) {
				this.getDocument().setInternalAttribute((Element)row, "rowisheader", "1");
			} else {
				
				left = 1;
				this.getDocument().setInternalAttribute((Element)row, "rowisheader", "0");
			}

			RTFTableCell rfCell = this.getCell(i, 0);
			
			// Row borders come from the row's column-0 cell, and the table's inner horizontal and
			// vertical borders come from the first row only.
			rowStyle.putBorder(0, rfCell.getRowBorderLeft());
			rowStyle.putBorder(1, rfCell.getRowBorderRight());
			rowStyle.putBorder(2, rfCell.getRowBorderTop());
			rowStyle.putBorder(3, rfCell.getRowBorderBottom());

			if (i == 0) {				
				
				tableStyle.putBorder(5, rfCell.getRowBorderHorizontal());
				tableStyle.putBorder(4, rfCell.getRowBorderVertical());
			}
			if (i == this.getRowCount() - 1) {			
			}

			// The row's width unit is chosen from column 0's padding value 0 to 3; other values
			// set no attribute.
			switch (rfCell.getCellPadding()) {
				case 0:
					this.getDocument().setInternalAttribute((Element)row, "width_preferred-unit", "undefined");
					break;
				case 1:
					this.getDocument().setInternalAttribute((Element)row, "width_preferred-unit", "auto");
					break;
				case 2:
					this.getDocument().setInternalAttribute((Element)row, "width_preferred-unit", "percent");
					break;
				case 3:
					this.getDocument().setInternalAttribute((Element)row, "width_preferred-unit", "abs");
			}
			this.getDocument().setInternalAttribute((Element)row, "row-index", Integer.toString(i + 1));

			for (j = 0; j < this.getColumnCount(); j++) {
				
				// An element is appended for every grid column, so an empty position still yields
				// an empty, unstyled cell element.
				node = row.appendChild(this.getDocument().createElement("http://www.vendor.example/namespace/2006/upcast-internal", "cell"));
				rfCell = this.getCell(i, j);

				RTFTableCell rfCellCopy = rfCell;

				colspan = rowspan = 1;
				cellStyle = new RTFStyle(this.getImporter());

				if (rfCell != null) {
					
					DocumentFragment xnode = rfCell.getFragment();
					// The cell records the table, row and cell elements. applyBorders later writes
					// per-cell attributes through getRowElement, which holds this cell element,
					// and the frame through getContentElement of cell (0,0), which holds the
					// table.
					rfCell.setContentElement((Element)table);
					rfCell.setCellElement((Element)row);
					rfCell.setRowElement((Element)node);

					switch (rfCell.getRowsSpanned()) {
						case 0:
							this.getDocument().setInternalAttribute((Element)node, "width_preferred-unit", "undefined");
							break;
						case 1:
							this.getDocument().setInternalAttribute((Element)node, "width_preferred-unit", "auto");
							break;
						case 2:
							this.getDocument().setInternalAttribute((Element)node, "width_preferred-unit", "percent");
							break;
						case 3:
							this.getDocument().setInternalAttribute((Element)node, "width_preferred-unit", "abs");

					}

					this.getDocument().setInternalAttribute((Element)node, "row-index", Integer.toString(i + 1));
					this.getDocument().setInternalAttribute((Element)node, "column-index", Integer.toString(j + 1));

					// Widths are divided by 20 before scaling, so 1440 is passed on as 72. A start
					// spanning two columns of 1440 and 720 gets a visible width of 2160, passed as
					// 108. A missing spanned cell just adds nothing.
					if (rfCell.getHStart()) {
						
						colspan = countColSpan(i, j);

						this.getDocument().setInternalAttribute((Element)node, "width", Integer.toString(this.getImporter().scale72dpiToOutputRez(rfCell.getCellWidth()/20)));
						this.getDocument().setInternalAttribute((Element)node, "colspan", new Integer(colspan).toString());

						if(colspan>1){
							visibleWidth = rfCell.getCellWidth();
							
							for (int i2 = 1; i2 < colspan; i2++) {
								try {
									visibleWidth += this.getCell(i, j + i2).getCellWidth();
								} catch (Exception e) {
								}
							}
							this.getDocument().setInternalAttribute((Element)node, "visible-width", Integer.toString(this.getImporter().scale72dpiToOutputRez(visibleWidth/20)));
							cellStyle.putInt(cellStyle.getParagraphMap(), "width", visibleWidth);
						} else {
							this.getDocument().setInternalAttribute((Element)node, "visible-width", Integer.toString(this.getImporter().scale72dpiToOutputRez(rfCell.getCellWidth()/20)));
							cellStyle.putInt(cellStyle.getParagraphMap(), "width", rfCell.getCellWidth());
						}
					} else {
						this.getDocument().setInternalAttribute((Element)node, "width", Integer.toString(this.getImporter().scale72dpiToOutputRez(rfCell.getCellWidth()/20)));
						this.getDocument().setInternalAttribute((Element)node, "visible-width", Integer.toString(this.getImporter().scale72dpiToOutputRez(rfCell.getCellWidth()/20)));
						cellStyle.putInt(cellStyle.getParagraphMap(), "width", rfCell.getCellWidth());
					}
					rowspan = countRowSpan(i, j);
					this.getDocument().setInternalAttribute((Element)node, "rowspan", new Integer(rowspan).toString());

					// Merged cells are still emitted so every row keeps the full column count, but
					// they are marked invisible.
					if (rfCell.isMerged()) {

						this.getDocument().setInternalAttribute((Element)node, "invisible", "true");
					}
					// The parent cell is the bottom-right cell of the span; for a 1x1 cell that is
					// the cell itself.
					rfCell.setParentCell(this.getCell(i + rowspan - 1, j + colspan - 1));
					cellStyle.putBorder(0, rfCell.getBorderBottom());
					cellStyle.putBorder(1, rfCell.getBorderLeft());
					cellStyle.putBorder(2, rfCell.getBorderTop());
					cellStyle.putBorder(3, rfCell.getBorderRight());
					cellStyle.putBorder(11, rfCell.getDiagonalDownBorder());
					cellStyle.putBorder(12, rfCell.getDiagonalUpBorder());

					cellStyle.putInt(cellStyle.getParagraphMap(), "padding-left", rfCell.getPaddingLeft());
					cellStyle.putInt(cellStyle.getParagraphMap(), "padding-right", rfCell.getPaddingRight());
					cellStyle.putInt(cellStyle.getParagraphMap(), "padding-top", rfCell.getPaddingTop());
					cellStyle.putInt(cellStyle.getParagraphMap(), "padding-bottom", rfCell.getPaddingBottom());
					
					// These are table-wide maxima of twice a margin. Top 40 and bottom 60 give
					// 120, and both values end up in the table's border spacing.
					verticalPadding = Math.max(verticalPadding, Math.max(2 * rfCell.getTopMargin(), 2 * rfCell.getBottomMargin()));
					horizontalPadding = Math.max(horizontalPadding, Math.max(2 * rfCell.getLeftMargin(), 2 * rfCell.getBorderSpacing()));

					// When the blended color is null, the cell gets no background color.
					if (cellStyle.blendColors(rfCell.getCellBackground(), rfCell.getCellBorderColor(), rfCell.getRowSpan(), rfCell.getColSpan()) != null) {
						cellStyle.putString(cellStyle.getParagraphMap(), "background-color", cellStyle.blendColors(rfCell.getCellBackground(), rfCell.getCellBorderColor(), rfCell.getRowSpan(), rfCell.getColSpan()));
					} else {
						cellStyle.removeProperty(cellStyle.getParagraphMap(), "background-color");
					}

					// The same depth-to-alignment mapping (2 middle, 3 bottom, else top) is used
					// by applyBorders for valign.
					switch (rfCell.getTableDepth()) {
						case 2:
							cellStyle.putObject(cellStyle.getParagraphMap(), CSSProperties.translateToName(CSSProperties.kCSS_VerticalAlign), "middle");
							break;
						case 3:
							cellStyle.putObject(cellStyle.getParagraphMap(), CSSProperties.translateToName(CSSProperties.kCSS_VerticalAlign), "bottom");
							break;
						default:
							cellStyle.putObject(cellStyle.getParagraphMap(), CSSProperties.translateToName(CSSProperties.kCSS_VerticalAlign), "top");
					}

					cellStyle.putInt(cellStyle.getParagraphMap(), CSSProperties.translateToName(CSSProperties.kCSS_ContentRotation), rfCell.getCellIndex()); // rotation

					// Appending a DOM DocumentFragment moves its children into the cell element
					// and leaves the fragment empty.
					if (xnode != null) {
						node.appendChild(xnode);
					}

					this.getImporter().getXNode(node).setCharacterStyle(cellStyle);
				}
			}

			this.getImporter().getXNode(row).setCharacterStyle(rowStyle);
		}

		columns = "";

		// Each column's unit is the largest per-cell unit value found in that column: 1 auto, 2
		// percent, 3 abs, and anything else undefined. Every position must hold a cell.
		for (i = 0; i < this.getColumnCount(); i++) {
			
			int preferredType = 0;
			
			for (int i2 = 0; i2 < this.getRowCount(); i2++) {
				
				preferredType = Math.max(preferredType, this.getCell(i2, i).getRowsSpanned());
			}

			switch (preferredType) {
				case 1:
					columns = columns + "auto";
					break;
				case 2:
					columns = columns + "percent";
					break;
				case 3:
					columns = columns + "abs";
					break;
				default:
					columns = columns + "undefined";
			}

			if ((i + 1) < this.getColumnCount()) {
				columns = columns + "\uEEEE";
			}
		}
		this.getDocument().setInternalAttribute((Element)table, "tablecolwidths-preferred-units", columns);

		// The border spacing gets vertical padding as component 0 and horizontal padding as
		// component 1.
		String padding = Utility.setMangledComponent(Utility.setMangledComponent("", 0, "" + verticalPadding), 1, "" + horizontalPadding);
		tableStyle.putString(tableStyle.getParagraphMap(), CSSProperties.translateToName(CSSProperties.kCSS_BorderSpacing), padding);

		// Borders are applied last because they write onto the row, cell and table elements
		// created above.
		this.applyBorders();

		return start;
	}

	/**
	 * Four frame flags start at 1 and drop to 0 as soon as one edge cell lacks a visible border,
	 * meaning a style other than 0 and a width above 0. Each unmerged cell then gets colsep,
	 * rowsep, valign and rotate attributes. Finally the table element is given a frame value
	 * chosen from the four flags.
	 */
	private void applyBorders() {
		
		Element mathTablePre;
		int bottomCornerCheck;
		int rightCornerCheck;
		int topCornerCheck;
		int leftCornerCheck;

		rightCornerCheck = 1;
		leftCornerCheck = rightCornerCheck = topCornerCheck = bottomCornerCheck = 1;

		for (int i = 0; i < this.getRowCount(); i++) {
			
			int colspan;
			
			RTFTableCell leftCell = getOwnerCell(i, 0);

			RTFTableCell rightCell = getOwnerCell(i, this.getColumnCount() - (colspan = 1));

			if (leftCell != null) {
				
				leftCornerCheck &= (leftCell.getBorderBottom().getStyle() != 0) && (leftCell.getBorderBottom().getWidth() > 0) ? 1 : 0;
			}

			// Steps left from the last column until an unmerged cell or an empty position. With 4
			// columns where column 3 is merged and column 2 is not, the cell at column 2 is
			// tested.
			while ((rightCell != null) && (!rightCell.isUnmerged())) {
				
				rightCell = getCell(i, this.getColumnCount() - ++colspan);
			}

			if (rightCell != null) {
				
				rightCornerCheck &= (rightCell.getBorderLeft().getStyle() != 0) && (rightCell.getBorderLeft().getWidth() > 0) ? 1 : 0;
			}
		}

		for (int j = 0; j < this.getColumnCount(); j++) {
			
			int rowspan;
			
			RTFTableCell upCell = getOwnerCell(0, j);
			RTFTableCell downCell = getOwnerCell(this.getRowCount() - (rowspan = 1), j);
			
			if (upCell != null) {
				
				topCornerCheck &= (upCell.getBorderTop().getStyle() != 0) && (upCell.getBorderTop().getWidth() > 0) ? 1 : 0;
			}
			// Steps upward from the last row in the same way to find the bottom edge cell.
			while ((downCell != null) && (!downCell.isUnmerged())) {
				
				downCell = getCell(this.getRowCount() - ++rowspan, j);
			}
			
			if (downCell != null) {
				
				bottomCornerCheck &= (downCell.getBorderRight().getStyle() != 0) && (downCell.getBorderRight().getWidth() > 0) ? 1 : 0;
			}
		}

		for (int i = 0; i < this.getRowCount(); i++) {
			
			RTFTableCell upCell;
			RTFTableCell leftCell;
			Element row;
			Element prevRow;
			upCell = leftCell = null;
			
			for (int j = 0; j < this.getColumnCount(); j++) {
				
				RTFTableCell rfCell = this.getCell(i, j);

				// Only unmerged cells get attributes here, so every position must hold a cell.
				if (rfCell.isUnmerged()) {
					
					upCell = getCellAbove(i, j);
					leftCell = getCellLeft(i, j);
					row = rfCell.getRowElement();
					prevRow = leftCell != null ? leftCell.getRowElement() : null;
					Element prevRowLeft = upCell != null ? upCell.getRowElement() : null;
					// Both separators default to 0 and are raised to 1 below when a visible border
					// is found.
					this.getDocument().setInternalAttribute(row, "colsep", "0");
					this.getDocument().setInternalAttribute(row, "rowsep", "0");

					switch (rfCell.getTableDepth()) {
						case 2:
							this.getDocument().setInternalAttribute(row, "valign", "middle");
							break;
						case 3:
							this.getDocument().setInternalAttribute(row, "valign", "bottom");
							break;
						default:
							this.getDocument().setInternalAttribute(row, "valign", "top");
					}
					// Rotation is 1 only when the cell's rotation value equals 90 or the second
					// constant; any other value gives 0.
					if ((rfCell.getCellIndex() != 90) && (rfCell.getCellIndex() != '\u010E')) {
						
						this.getDocument().setInternalAttribute(row, "rotate", "0");					
					} else {

						this.getDocument().setInternalAttribute(row, "rotate", "1");					
					}
					// Visible borders on this cell can set separators on the elements of the
					// neighbours found through getCellAbove and getCellLeft, as well as on its own
					// element.
					if ((rfCell.getBorderBottom().getStyle() != 0) && (rfCell.getBorderBottom().getWidth() > 0) && (prevRowLeft != null)) {
						
						this.getDocument().setInternalAttribute(prevRowLeft, "colsep", "1");					
					}
					if ((rfCell.getBorderTop().getStyle() != 0) && (rfCell.getBorderTop().getWidth() > 0) && (prevRow != null)) {
						
						this.getDocument().setInternalAttribute(prevRow, "rowsep", "1");					
					}
					if ((rfCell.getBorderLeft().getStyle() != 0) && (rfCell.getBorderLeft().getWidth() > 0)) {
						
						this.getDocument().setInternalAttribute(row, "colsep", "1");
					}
					if ((rfCell.getBorderRight().getStyle() != 0) && (rfCell.getBorderRight().getWidth() > 0)) {
						
						this.getDocument().setInternalAttribute(row, "rowsep", "1");					
					}
				}
			}
		}

		mathTablePre = getCell(0, 0).getContentElement();
		
		// The first match wins. All four flags give all, both side flags give sides, top and
		// bottom give topbot, then top alone, then bottom alone, and otherwise none. For example,
		// top and bottom set with left unset gives topbot.
		if ((leftCornerCheck != 0) && (rightCornerCheck != 0) && (topCornerCheck != 0) && (bottomCornerCheck != 0)) {
			
			this.getDocument().setInternalAttribute(mathTablePre, "frame", "all");
		} else if ((leftCornerCheck != 0) && (rightCornerCheck != 0)) {
			
			this.getDocument().setInternalAttribute(mathTablePre, "frame", "sides");
		} else if ((topCornerCheck != 0) && (bottomCornerCheck != 0)) {
			
			this.getDocument().setInternalAttribute(mathTablePre, "frame", "topbot");
		} else if (topCornerCheck != 0) {
			
			this.getDocument().setInternalAttribute(mathTablePre, "frame", "top");
		} else if (bottomCornerCheck != 0) {
			
			this.getDocument().setInternalAttribute(mathTablePre, "frame", "bottom");
		} else {
			
			this.getDocument().setInternalAttribute(mathTablePre, "frame", "none");
		}
	}

	/**
	 * Builds a new detached layout whose columns are the minimized rule columns. For each source
	 * row it walks rule columns and source cells together, and fromCol advances only when a source
	 * cell has been consumed. Rows made only of vertical continuations are then folded into the
	 * row above, and if any were folded the remaining rows are copied into a final layout.
	 */
	protected ColumnLayout rebuildWithRules() {

		ColumnLayout newTable = new ColumnLayout(this.getBuilder());
		this.collectVRules();

		int fromRow = -1;
		int totalRows = 0;

		for (int toRow = 0; toRow < this.getRowCount(); toRow++) {
			
			// appendCell places cells at currentRow, so the new table's row is advanced before any
			// cell of this row is added.
			newTable.nextRow();

			fromRow++;

			int fromCol = 0;
			RTFTableCell cell;

			for (int toCol = 0; toCol < this.vruleSet.getColumnCount(); toCol++) {
				
				boolean copyCellProps = false;

				cell = this.getCell(fromRow, fromCol);

				ColumnGrid visibleRules = this.vruleSet;

				newTable.appendCell();

				RTFTableCell toCell = newTable.lastCell;
				toCell.setCellLeftX(visibleRules.getColumnPosition(toCol));
				toCell.setCellRightX(visibleRules.getColumnEnd(toCol));
				
				// A source row that runs out before the rules do gets a placeholder. Its left edge
				// is the minimum int, so it never matches a rule start. If the rule ends at
				// maxRight it takes the ends-here branch, and otherwise the spans-across branch.
				if (cell == null) {
					
					// no source cell here: use a merged placeholder that inherits from its left neighbour
					cell = new RTFTableCell(this.getBuilder());

					cell.setHMerge(true);
					cell.setHMergeLast(true);
					cell.setHStart(false);

					cell.setCellRightX(maxRight);
					cell.setCellLeftX(Integer.MIN_VALUE);

					// The placeholder copies selected properties from its left source neighbour,
					// if there is one.
					RTFTableCell leftCell = this.getCell(fromRow, fromCol - 1);
					
					if (leftCell != null) {
						
						cell.setBorderRight(leftCell.getBorderRight());
						cell.setBorderLeft(leftCell.getBorderLeft());
						cell.setRowBorderRight(leftCell.getRowBorderRight());
						cell.setRowBorderBottom(leftCell.getRowBorderBottom());
						cell.setPaddingBottom(leftCell.getPaddingBottom());
						cell.setPaddingBottomUnits(leftCell.getPaddingBottomUnits());
						cell.setPaddingRight(leftCell.getPaddingRight());
						cell.setPaddingRightUnits(leftCell.getPaddingRightUnits());
						cell.setBorderSpacing(leftCell.getBorderSpacing());
						cell.setBottomMargin(leftCell.getBottomMargin());
						cell.setHeader(leftCell.getHeader());
						cell.setVMerge(leftCell.getVMerge());
						cell.setVStart(leftCell.getVStart());
					}
				}
				// When the source cell starts on this rule, its content moves here and the target
				// becomes a start unless the source was merged. If the source ends on the same
				// rule, one source column is consumed. Otherwise fromCol moves to the next source
				// cell and past every following one whose right edge lies within this rule
				// column's end.
				if (cell.getCellLeftX() == visibleRules.getColumnPosition(toCol)) {
					copyCellProps = true;

					toCell.setFragment(cell.getFragment());
					toCell.setHStart(!cell.getHMerge());
					toCell.setVStart(cell.getVStart());
					toCell.setHMerge(cell.getHMerge());
					toCell.setHMergeLast(cell.getHMergeLast());
					toCell.setVMerge(cell.getVMerge());
					toCell.setCellRightX(visibleRules.getColumnEnd(toCol));
					
					if (cell.getCellRightX() == visibleRules.getColumnEnd(toCol)) {
						
						fromCol++;					
					} else {
						
						RTFTableCell right = cell;
						fromCol++;
						for (RTFTableCell mid = this.getCell(fromRow, fromCol); (mid != null) && (mid.getCellRightX() <= visibleRules.getColumnEnd(toCol)); mid = this.getCell(fromRow, ++fromCol)) {}
					}

				} else if (cell.getCellRightX() == visibleRules.getColumnEnd(toCol)) {
					copyCellProps = true;
					
					toCell.setHMerge(true);
					toCell.setHMergeLast(true);
					toCell.setVStart(cell.getVStart());
					toCell.setVMerge(cell.getVMerge());
					fromCol++;
				} else if ((cell.getCellLeftX() < visibleRules.getColumnPosition(toCol)) && (cell.getCellRightX() > visibleRules.getColumnEnd(toCol))) {
					copyCellProps = true;
					toCell.setHMerge(true);
					toCell.setHStart(false);
					toCell.setVStart(cell.getVStart());
					toCell.setVMerge(cell.getVMerge());
					toCell.setVStart(cell.getVStart());
				} else if (cell.getCellLeftX() > visibleRules.getColumnPosition(toCol)) {
					copyCellProps = false;
					if (toCol == 0) {
						toCell.setHStart(true);
						toCell.setVStart(true);
						toCell.setHMerge(false);
						toCell.setVMerge(false);

						DocumentFragment frag = this.getDocument().createDocumentFragment();
						Element e;
						frag.appendChild(e = this.getDocument().createInternalElement("par"));

						XNode par = this.getImporter().getXNode(e);
						// The empty paragraph uses the native normal style. If that lookup fails,
						// a fresh plain style with a new id is used instead.
						int id = this.getImporter().getStyleTableNative().getNormalStyleIndex();
						
						RTFStyle defaultParagraph;
						try {
							
							defaultParagraph = this.getImporter().getStyleTableNative().getStyle(id, 2);
						} catch (Exception e1) {
							
							defaultParagraph = null;
						}
						RTFStyle toPassOn = new RTFStyle(this.getImporter()).createMergedStyle();
						par.setLevel(0);

						if (defaultParagraph == null) {
							
							defaultParagraph = new RTFStyle(this.getImporter());
							defaultParagraph.resetFromStylesheet();
							defaultParagraph.makePlain();
							
							id = RTFStyle.nextId();
						}

						par.setParagraphStyle(defaultParagraph.createMergedStyle());
						par.setCharacterStyle(RTFStyle.mergeAllStyles(toPassOn, defaultParagraph.createMergedStyle()));

						if (par.getCharacterStyle() == null) {
							
							par.setCharacterStyle(new RTFStyle(this.getImporter()));
						}

						par.getCharacterStyle().setParagraphId(id);
						toCell.setFragment(frag);
					} else {
						toCell.setHStart(false);
						toCell.setVStart(true);
						toCell.setHMerge(true);
						toCell.setVMerge(false);
					}
				} else {
					this.getLogger().message(Msg.kSevereTableCalculationError, new Object[] { 
						this.getImporter().makePositionString(), new Integer(cell.getCellLeftX()), new Integer(cell.getCellRightX()), new Integer(visibleRules.getColumnPosition(toCol)), new Integer(visibleRules.getColumnEnd(toCol)) });
				}

				if (copyCellProps) {
					toCell.setRowSpan(cell.getRowSpan());
					toCell.setColSpan(cell.getColSpan());
					toCell.setCellBackground(cell.getCellBackground());
					toCell.setCellBorderColor(cell.getCellBorderColor());
					toCell.setTableDepth(cell.getTableDepth());
					toCell.setCellIndex(cell.getCellIndex());

					toCell.setBorderTop(cell.getBorderTop());
					toCell.setBorderRight(cell.getBorderRight());
					toCell.setBorderBottom(cell.getBorderBottom());
					toCell.setBorderLeft(cell.getBorderLeft());
					toCell.setDiagonalUpBorder(cell.getDiagonalUpBorder());
					toCell.setDiagonalDownBorder(cell.getDiagonalDownBorder());
					toCell.setHeader(cell.getHeader());
					toCell.setTableIndent(cell.getTableIndent());
					toCell.setRowBorderTop(cell.getRowBorderTop());
					toCell.setRowBorderLeft(cell.getRowBorderLeft());
					toCell.setRowBorderRight(cell.getRowBorderRight());
					toCell.setRowBorderBottom(cell.getRowBorderBottom());
					toCell.setRowBorderVertical(cell.getRowBorderVertical());
					toCell.setRowBorderHorizontal(cell.getRowBorderHorizontal());
					toCell.setPaddingBottom(cell.getPaddingBottom());
					toCell.setPaddingBottomUnits(cell.getPaddingBottomUnits());
					toCell.setPaddingTop(cell.getPaddingTop());
					toCell.setPaddingTopUnits(cell.getPaddingTopUnits());
					toCell.setPaddingLeft(cell.getPaddingLeft());
					toCell.setPaddingLeftUnits(cell.getPaddingLeftUnits());
					toCell.setPaddingRight(cell.getPaddingRight());
					toCell.setPaddingRightUnits(cell.getPaddingRightUnits());
					toCell.setBorderSpacing(cell.getBorderSpacing());
					toCell.setLeftMargin(cell.getLeftMargin());
					toCell.setTopMargin(cell.getTopMargin());
					toCell.setBottomMargin(cell.getBottomMargin());
					toCell.setRowIndex(cell.getRowIndex());
					toCell.setRowsSpanned(cell.getRowsSpanned());
					toCell.setColumnSpanned(cell.getColumnSpanned());
					toCell.setCellPadding(cell.getCellPadding());
					toCell.setAlignment(cell.getAlignment());
					toCell.setNoWrap(cell.isNoWrap());
					toCell.setCellMarginLeft(cell.getCellMarginLeft());
					toCell.setCellMarginRight(cell.getCellMarginRight());
					toCell.setStyle(cell.getStyle());
				}
			}

		}

		// A row counts as folded when every cell is a vertical continuation without vStart. Its
		// column-0 cell is flagged spanned, which marks the whole row, and its bottom-side
		// properties are written onto the nearest row above that is not spanned.
		int removed = 0;

		for (int toRow = 0; toRow < newTable.getRowCount(); toRow++) {
			
			int totalMerged = 0;

			for (int toCol = 0; toCol < newTable.getColumnCount(); toCol++) {
				if ((!newTable.getCell(toRow, toCol).getVMerge()) || (newTable.getCell(toRow, toCol).getVStart())) {
					
					totalMerged = 1;
					break;
				}
			}
			if (totalMerged == 0) {
				
				// row consists only of vertical continuations: fold it into the row above
				removed = 1;

				newTable.getCell(toRow, 0).setSpanned(true);
				int up = toRow;
				while ((up >= 0) && (newTable.getCell(up, 0).isSpanned())) {
					up--;
				}
				
				for (int toCol = 0; toCol < newTable.getColumnCount(); toCol++) {
					
					RTFTableCell dr = newTable.getCell(toRow, toCol);
					RTFTableCell ur = newTable.getCell(up, toCol);
					ur.setBorderRight(dr.getBorderRight());
					ur.setPaddingBottom(dr.getPaddingBottom());
					ur.setPaddingBottomUnits(dr.getPaddingBottomUnits());
					ur.setBorderSpacing(dr.getBorderSpacing());
					ur.setRowBorderBottom(dr.getRowBorderBottom());
					ur.setBorderSpacing(dr.getBorderSpacing());

					// Two negative (exact) heights add and stay exact, so -300 and -200 give -500.
					// Otherwise the magnitudes add into a minimum height, so -300 and 200 give
					// 500. emitTable interprets the sign as described at the row height.
					if ((ur.getCellMarginRight() < 0) && (dr.getCellMarginRight() < 0)) {
						ur.setCellMarginRight(ur.getCellMarginRight() + dr.getCellMarginRight());
					} else {
						ur.setCellMarginRight(Math.abs(ur.getCellMarginRight()) + Math.abs(dr.getCellMarginRight()));
					}
				}
			} else {
				
				newTable.getCell(toRow, 0).setSpanned(false);
			}
		}
		// Only when a row was folded are the unflagged rows moved, as the same cell objects, into
		// a new layout.
		if (removed != 0) {
			ColumnLayout finalTable = new ColumnLayout(this.getBuilder());

			for (int toRow = 0; toRow < newTable.getRowCount(); toRow++) {
				
				if (!newTable.getCell(toRow, 0).isSpanned()) {
					
					finalTable.nextRow();
					
					for (int toCol = 0; toCol < newTable.getColumnCount(); toCol++) {
						finalTable.addCell(newTable.getCell(toRow, toCol));
					}
				}
			}
			return finalTable;
		}
		return newTable;
	}

	protected void collectVRules() {

		collectVisibleRules(this.vruleSet);
		this.getLogger().detail("table's collected visible vrules (before minimization):" + this.vruleSet);

		// minimizeColumns receives this layout as well as the rules.
		this.vruleSet.minimizeColumns(this);
		this.getLogger().detail("table's collected visible vrules (after minimization):" + this.vruleSet);
	}

	/**
	 * The rule grid is bounded by minLeft and maxRight. A cell that is unmerged or starts a run
	 * contributes its left edge. A cell that is not a start contributes its right edge when it is
	 * unmerged or when its right neighbour is missing, is a start or is unmerged. So an unmerged
	 * cell adds both edges, and a run's start adds only its left edge.
	 */
	protected void collectVisibleRules(ColumnGrid toGrid) {

		int toRow = 0;
		toGrid.setMinColumn(this.minLeft);
		toGrid.setMaxColumn(this.maxRight);

		while (toRow < this.getRowCount()) {
			
			for (int fromCol = 0; fromCol < this.getColumnCount(); fromCol++) {
				
				RTFTableCell rfCell = getCell(toRow, fromCol);
				RTFTableCell rfCellRight = fromCol + 1 < this.getColumnCount() ? this.getCell(toRow, fromCol + 1) : null;
				
				if (rfCell != null) {
					
					if ((!rfCell.getHMerge()) || (rfCell.getHStart())) {
						toGrid.addCell(toRow, rfCell.getCellLeftX());
					}
					if ((!rfCell.getHStart()) && ((!rfCell.getHMerge()) || (rfCellRight == null) || (rfCellRight.getHStart()) || (!rfCellRight.getHMerge()))) {
						toGrid.addCell(toRow, rfCell.getCellRightX());
					}
				}
			}
			toRow++;
		}
	}

	/**
	 * Rows map to the grid's X dimension, matching the row-first argument order of setCell and
	 * get.
	 */
	private int getRowCount() {
		
		return grid.getDimensionX();
	}

	private int getColumnCount() {
		
		return grid.getDimensionY();
	}
}
