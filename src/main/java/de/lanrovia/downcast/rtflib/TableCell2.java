package de.lanrovia.downcast.rtflib;

import de.lanrovia.util.UpcastException;
import de.lanrovia.util.style.val.CSSValue;

import java.io.IOException;
import java.io.Writer;
import java.util.Vector;

/**
 * Is a table cell as defined by the \cell RTF keyword. This cell has knowledge about column and row spans.
 */
public class TableCell2 extends Element2 implements Cloneable {
	/**
	 * Id of the last border-style property seen by writeItem, which compares it against the later
	 * width and color items of the same edge; -1 means none has been seen yet.
	 */
	private int borderState = -1;
	/**
	 * True when the style recorded in borderState is hidden or none, so that the width and color
	 * items of that edge are suppressed.
	 */
	private boolean hiddenBorder = false;
	/** This value defines the number of columns to be spanned. The default is one column (no multi-column spanning). */
	private int colspan = 1;
	/** This value defines the number of rows to be spanned. The default is one row (no multi-row spanning). */
	private int rowspan = 1;
	/** Stores an index with the beginning column. */
	int startCol = -1;
	/** Stores an index with the ending column. Together with startCol, it defines the span of the cell. */
	int endCol = -1;
	/** True for the placeholder cells the layout puts into holes of the table grid. */
	private boolean generated = false;
	private boolean firstRow = false;
	private boolean lastRow = false;
	/**
	 * The enclosing table group, set by resolveParents; getTable resolves it on demand while it is
	 * still null.
	 */
	TableGroup row = null;
	/** Refers to the containing row element. */
	TableRow rowSpec = null;
	/**
	 * Initial width value; no method in this class reads it.
	 */
	private String width = "1*";

	/**
	 * Creates a cell covering the given numbers of columns and rows.
	 */
	public TableCell2(RtfDocument context, int colspan, int rowspan) throws UpcastException {
		super(context);
		// Spans below 1, such as 0 or negative values, are raised to the default of 1.
		this.colspan = Math.max(this.colspan, colspan);
		this.rowspan = Math.max(this.rowspan, rowspan);
	}

	/**
	 * Creates a cell inside the given row covering the given numbers of columns and rows.
	 */
	public TableCell2(RtfDocument context, int colspan, int rowspan, TableRow rowspec) throws UpcastException {
		super(context);
		this.rowSpec = rowspec;
		// The row given here becomes the parent right away, before the tree is complete.
		this.setParent(this.rowSpec);
		this.colspan = Math.max(this.colspan, colspan);
		this.rowspan = Math.max(this.rowspan, rowspan);
	}

	/**
	 * Resolves the enclosing table group and row.
	 */
	@Override
	protected void afterChildren() throws UpcastException {
		// Runs once the children are added, since the enclosing groups are only reachable by then.
		this.resolveParents();
	}

	/**
	 * Looks up the enclosing table group and table row of this cell.
	 */
	public void resolveParents() {
		Element2 parent = this.getParentGroup();

		// Walks up the tree to the nearest table group; if there is none, row stays null.
		while (parent!=null && !(parent instanceof TableGroup))
			parent = parent.getParentGroup();
		this.row = (TableGroup)parent;

		// The second walk starts again at the direct parent, because the row may lie below the
		// table group.
		parent = this.getParentGroup();
		while (parent!=null && !(parent instanceof TableRow))
			parent = parent.getParentGroup();

		// The error is reported, but rowSpec is still set to null below, so later callers of
		// getRowSpec must cope with null.
		if (parent==null) {
			this.message(-167, new Object[] {"cell has no parent row at " + this.getLocation()});
		}
		this.rowSpec = (TableRow)parent;
	}

	/**
	 * Resolves the rowsep and colsep values of this cell from the named span, the column
	 * specification, the table group and the table, and stores them as attributes of the cell.
	 */
	public void resolveSeparators() {
		// The rowsep lookup order is: the cell, its row, then a named span or the column spec,
		// then the table, and finally the table element with a default of "1".
		String rowsep = null, colsep = null;
		rowsep = this.getAttribute("rowsep");
		colsep = this.getAttribute("colsep");
		if (rowsep==null) {
			TableRow row = this.getRowSpec();
			rowsep = row.getAttribute("rowsep");
			if (rowsep==null) {
				TableGroup table = this.getTable();
				// A null spanname is passed straight through; when no span is found, the column
				// lookup below is used.
				TableSpan spanSpec = table.getNamedFrame(this.getAttribute("spanname"));
				if (spanSpec!=null) {		// cell extends a named span
					rowsep = spanSpec.getAttribute("rowsep");
					if (rowsep==null) {
						// The column is located by the span's start column name, so a span takes
						// the format of its first column.
						int col = table.findColumnIndex(spanSpec.getAttribute("namest"));
						CellFormat spec = table.getColumnSpec(col, row.getSectionName());
						if (spec!=null) {
							rowsep = spec.getAttribute("rowsep");
							if (rowsep==null) {
								rowsep = table.getAttribute("rowsep");
								if (rowsep==null) {
									TableElement te = (TableElement)table.getParentGroup();
									rowsep = te.getAttributeOrDefault("rowsep", "1");
									// Only this branch stores the default on the table element, so
									// later lookups find it there directly.
									te.putAttribute("rowsep", rowsep);
								}
							}
						} else {
							rowsep = table.getAttribute("rowsep");
							if (rowsep==null) {
								TableElement te = (TableElement)table.getParentGroup();
								rowsep = te.getAttributeOrDefault("rowsep", "1");
							}
						}
					}
				} else {
					CellFormat spec = table.findColumnForCell(this);
					if (spec!=null) {
						rowsep = spec.getAttribute("rowsep");
						if (rowsep==null) {
							rowsep = table.getAttribute("rowsep");
							if (rowsep==null) {
								TableElement te = (TableElement)table.getParentGroup();
								rowsep = te.getAttributeOrDefault("rowsep", "1");
							}
						}
					} else {
						rowsep = table.getAttribute("rowsep");
						if (rowsep==null) {
							TableElement te = (TableElement)table.getParentGroup();
							rowsep = te.getAttributeOrDefault("rowsep", "1");
						}
					}
				}
			}
		}
		// Unlike rowsep, colsep never consults the row's own attribute.
		if (colsep==null) {
			TableRow row = this.getRowSpec();
			TableGroup table = this.getTable();
			TableSpan spanSpec = table.getNamedFrame(this.getAttribute("spanname"));
			if (spanSpec!=null) {		// cell extends a named span
				colsep = spanSpec.getAttribute("colsep");
				if (colsep==null) {
					int col = table.findColumnIndex(spanSpec.getAttribute("namest"));
					CellFormat spec = table.getColumnSpec(col, row.getSectionName());
					if (spec!=null) {
						colsep = spec.getAttribute("colsep");
						if (colsep==null) {
							colsep = table.getAttribute("colsep");
							if (colsep==null) {
								TableElement te = (TableElement)table.getParentGroup();
								colsep = te.getAttributeOrDefault("colsep", "1");
								te.putAttribute("colsep", colsep);
							}
						}
					} else {
						colsep = table.getAttribute("colsep");
						if (colsep==null) {
							TableElement te = (TableElement)table.getParentGroup();
							colsep = te.getAttributeOrDefault("colsep", "1");
						}
					}
				}
			} else {
				CellFormat spec = table.findColumnForCell(this);
				if (spec!=null) {
					colsep = spec.getAttribute("colsep");
					if (colsep==null) {
						colsep = table.getAttribute("colsep");
						if (colsep==null) {
							TableElement te = (TableElement)table.getParentGroup();
							colsep = te.getAttributeOrDefault("colsep", "1");
						}
					}
				} else {
					colsep = table.getAttribute("colsep");
					if (colsep==null) {
						TableElement te = (TableElement)table.getParentGroup();
						colsep = te.getAttributeOrDefault("colsep", "1");
					}
				}
			}
		}
		// The resolved values are stored on the cell so that applyAttributes can read them as
		// plain attributes.
		this.putAttribute("rowsep", rowsep);
		this.putAttribute("colsep", colsep);
	}

	/**
	 * Sets the border flags of this cell and notifies the superclass of the change.
	 */
	public void setFirstLast(boolean firstRow, boolean lastRow) throws UpcastException {
		this.firstRow = firstRow;
		this.lastRow = lastRow;
		// The flags affect the border properties, so the element is flagged as changed.
		super.markChanged();
	}

	/**
	 * Handles the cell specific frame data. If rendering of such attributes is permitted, the
	 * current private frame instance is updated according to the valign, align, rowsep, colsep
	 * and rotate attributes of this cell element.
	 *
	 * @param modeRender
	 *          A Boolean setting that ensures that the attributes are only applied to the current style when they must
	 *          be rendered.
	 */
	@Override
	public void applyAttributes(boolean modeRender) throws UpcastException {
		if (modeRender) {
			StyleProps specific = new StyleProps(this.getDocument(), this, true);
			// conditions for overriding
			boolean cellsOverride = false;
			String valign = null;
			String align = null, rowsep = null, colsep = null, rotate = null;
			// Cells take the borders of the table frame either when the exporter parameter is set
			// or when the table lies inside a frame.
			cellsOverride = this.getExporter().getParameterBoolean("FrameOverridesCells", false) || this.getTable().isInFrame();
			try {
				// A missing attribute makes trim throw on null; the value is then simply left as
				// null.
				valign = this.getAttribute("valign").trim();
			} catch (Exception e) {
			}
			try {
				align = this.getAttribute("align").trim();
			} catch (Exception e) {
			}
			try {
				rowsep = this.getAttribute("rowsep").trim();
			} catch (Exception e) {
			}
			try {
				colsep = this.getAttribute("colsep").trim();
			} catch (Exception e) {
			}
			try {
				rotate = this.getAttribute("rotate").trim();
			} catch (Exception e) {
			}

			// Properties 15, 19 and 11 are set to inherit for the first row.
			if (this.firstRow) { // no border
				specific.setDefaultProperty(15, CSSValue.createInherit());
				specific.setDefaultProperty(19, CSSValue.createInherit());
				specific.setDefaultProperty(11, CSSValue.createInherit());
			}
			if (this.lastRow) { // no border
				specific.setDefaultProperty(13, CSSValue.createInherit());
				specific.setDefaultProperty(17, CSSValue.createInherit());
				specific.setDefaultProperty(9, CSSValue.createInherit());
			}

			// The first and last row flags come from the row spec, which must not be null here.
			if (this.getRowSpec().isFirstChild()) { // no border
				specific.setDefaultProperty(12, CSSValue.createInherit());
				specific.setDefaultProperty(16, CSSValue.createInherit());
				specific.setDefaultProperty(8, CSSValue.createInherit());
			}

			if (this.getRowSpec().isLastChild()) {
				specific.setDefaultProperty(14, CSSValue.createInherit());
				specific.setDefaultProperty(18, CSSValue.createInherit());
				specific.setDefaultProperty(10, CSSValue.createInherit());
			}

			if (valign!=null) {
					specific.setDefaultProperty(48, CSSValue.createIdent(valign));
				}
			
			if (align!=null) {
				specific.setDefaultProperty(26, CSSValue.createIdent(align));
			}

			// Any rotate value other than "0" results in a 90 degree angle.
			if (rotate!=null && !rotate.equals("0")) {
				specific.setDefaultProperty(299, CSSValue.createAngle(90.0, 15));
			}

			// A rowsep of "0" forces a hidden style with setProperty, while every other value only
			// supplies defaults; width and color are the same in both cases.
			if (rowsep!=null) {
				if (rowsep.equals("0")) {
					specific.setProperty(18, CSSValue.createIdent("hidden"));
					specific.setDefaultProperty(10, CSSValue.createLength(20.0, 5));
					specific.setDefaultProperty(14, CSSValue.createAlias(3));
				} else {
					specific.setDefaultProperty(18, CSSValue.createIdent("solid"));
					specific.setDefaultProperty(10, CSSValue.createLength(20.0, 5));
					specific.setDefaultProperty(14, CSSValue.createAlias(3));
				}
			} else {
				specific.setDefaultProperty(18, CSSValue.createInherit());
				specific.setDefaultProperty(10, CSSValue.createInherit());
				specific.setDefaultProperty(14, CSSValue.createInherit());
				}

			// colsep follows the same scheme as rowsep, using properties 17, 9 and 13.
			if (colsep!=null) {
				if (colsep.equals("0")) {
					specific.setProperty(17, CSSValue.createIdent("hidden"));
					specific.setDefaultProperty(9, CSSValue.createLength(20.0, 5));
					specific.setDefaultProperty(13, CSSValue.createAlias(3));
				} else {
					specific.setDefaultProperty(17, CSSValue.createIdent("solid"));
					specific.setDefaultProperty(9, CSSValue.createLength(20.0, 5));
					specific.setDefaultProperty(13, CSSValue.createAlias(3));
				}
			} else {
				specific.setDefaultProperty(17, CSSValue.createInherit());
				specific.setDefaultProperty(9, CSSValue.createInherit());
				specific.setDefaultProperty(13, CSSValue.createInherit());
			}

			// take over the borders of the table frame
			if (cellsOverride) {
				// The table frame's values replace the cell's own only where the matching table
				// border style is not "none".
				if (this.firstRow && !getTable().getTableElement().getFrame().get(19).resolveValue().getAsString().equals("none")) {
					specific.setProperty(15, getTable().getTableElement().getFrame().get(15).resolveValue());
					specific.setProperty(19, getTable().getTableElement().getFrame().get(19).resolveValue());
					specific.setProperty(11, getTable().getTableElement().getFrame().get(11).resolveValue());
				}
				if (this.lastRow && !getTable().getTableElement().getFrame().get(17).resolveValue().getAsString().equals("none")) {
					specific.setProperty(13, getTable().getTableElement().getFrame().get(13).resolveValue());
					specific.setProperty(17, getTable().getTableElement().getFrame().get(17).resolveValue());
					specific.setProperty(9, getTable().getTableElement().getFrame().get(9).resolveValue());
				}
				if (this.getRowSpec().isFirstChild() && getTable().isFirstChild()
						&& !getTable().getTableElement().getFrame().get(16).resolveValue().getAsString().equals("none")) {
					specific.setProperty(12, getTable().getTableElement().getFrame().get(12).resolveValue());
					specific.setProperty(16, getTable().getTableElement().getFrame().get(16).resolveValue());
					specific.setProperty(8, getTable().getTableElement().getFrame().get(8).resolveValue());
				}
				if (this.getRowSpec().isLastChild() && getTable().isLastChild()
						&& !getTable().getTableElement().getFrame().get(18).resolveValue().getAsString().equals("none")) {
					specific.setProperty(14, getTable().getTableElement().getFrame().get(14).resolveValue());
					specific.setProperty(18, getTable().getTableElement().getFrame().get(18).resolveValue());
					specific.setProperty(10, getTable().getTableElement().getFrame().get(10).resolveValue());
				}
			}
			// always merge here, frame is part of cell
			this.setFrame(StyleProps.merge(this.getFrame(), specific));
		}
		// The superclass is called in both modes, after the cell frame has been updated.
		super.applyAttributes(modeRender);
	}

	/**
	 * Retrieves the table row of the cell.
	 */
	protected TableRow getRowSpec() {
		return this.rowSpec;
	}

	/** Queries the table group of the cell. */
	protected TableGroup getTable() {
		if (this.row==null) {
			try {
				// Resolves the parents lazily; any failure is swallowed and the result may still
				// be null.
				this.afterChildren();
			} catch (Exception e) {
			}
		}
		return this.row;
	}

	public void markGenerated() {
		this.generated = true;
	}

	public boolean isGenerated() {
		return this.generated;
	}

	/** Gets a number > 0 for the cell span. */
	public int getColumnSpan() {
		return this.colspan;
	}

	/** Gets a number > 0 for the vertical span. */
	public int getRowSpan() {
		return this.rowspan;
	}

	/** Sets the in-frame flag of the table group of this cell. */
	public void setColumnFlag(boolean on) {
		// getTable can return null here, in which case the call throws.
		this.getTable().setInFrame(on);
	}

	/** Initialization hook from superclass. */
	@Override
	protected void init() throws UpcastException {
		this.setFrame(new StyleProps(this.getDocument(), this, true));
	}

	/** Returns null for a cell.
	 */
	@Override
	public Paragraph findLastParagraph() {
		return null;
	}

	/** Returns a copy of this cell with its own frame. */
	public TableCell2 copyCell() {
		TableCell2 newCell;
		try {
			// The clone is shallow; only the frame is replaced, so children and attributes are
			// shared with the original.
			newCell = (TableCell2)this.clone();
			newCell.setFrame(this.getFrame().copyWithContext(newCell));
		} catch (CloneNotSupportedException e) {
			// In that case the original cell itself is returned, so callers may get a shared
			// instance.
			this.message(-100, (Object[])null);
			// should not happen, but if it does, we
			// return the cell itself
			return this;
		}
		return newCell;
	}

	/**
	 * Resolves the start column, end column, column span and row span of this cell from its
	 * namest, nameend, morerows, colname and spanname attributes.
	 *
	 * @param maxWidth
	 *          The start column to use when no column is given.
	 */
	public void resolveSpan(int maxWidth) {
		TableSpan span;
		String stCol = this.getAttribute("namest");
		String endCol = this.getAttribute("nameend");
		String extendRow = this.getAttribute("morerows");
		String colName = this.getAttribute("colname");
		String spanName = this.getAttribute("spanname");
		// A named span replaces namest and nameend given directly on the cell.
		if (spanName!=null) { // overwrites everything before
			if ((span = this.getTable().getNamedFrame(spanName))==null) {
				this.message(-143, new Object[] {"no matching <spanspec/> definition referenced by the name '" + spanName + "' could be found at " + this.getLocation()});
			} else {
				stCol = span.startColumn;
				endCol = span.endColumn;
			}
		}
		// When the start and end names are equal, the indexes are left as they are and the cell
		// falls through to the colname or default rule.
		if (stCol!=null&&endCol!=null&&!stCol.equals(endCol)) {
			this.startCol = this.getTable().findColumnIndex(stCol);
			this.endCol = this.getTable().findColumnIndex(endCol);
		}
		if (this.endCol>=0&&this.startCol>=0&&this.endCol>=this.startCol) {
			// For example, start 2 and end 4 give a colspan of 3.
			this.colspan = this.endCol-this.startCol+1;	// reassign number of columns
		} else if (colName!=null) {
			// A colname covers exactly one column, which sets both indexes to the same value.
			this.endCol = this.startCol = this.getTable().findColumnIndex(colName);
			this.colspan = 1;	// just one column is now covered at most
		} else if (this.startCol==-1&&this.endCol==-1) { // if not already done...
			// Placement at maxWidth applies only when no index has been set yet; for example,
			// maxWidth 3 with colspan 2 gives columns 3 to 4.
			this.startCol = maxWidth;
			this.endCol = this.startCol+this.colspan-1;
		}
		if (extendRow!=null) {
			try {
				// morerows counts the rows beyond the first, so "2" gives a rowspan of 3; a value
				// that does not parse leaves rowspan unchanged.
				this.rowspan = Integer.parseInt(extendRow)+1;
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Filters the border items of the cell's frame. Hidden or missing border styles
	 * are noted so that the width and color items of the same border are suppressed.
	 *
	 * @param out The RTF output stream.
	 * @param commandId The ordinal number of the rendering step.
	 * @param refItem The property to be written.
	 * @return True if and only if the item has been filtered out.
	 */
	@Override
	public boolean writeItem(Writer out, int commandId, RtfProperty refItem) throws UpcastException {
		// Border items must arrive style first, because the width and color cases depend on the
		// state left by the preceding style item.
		switch(refItem.getPropertyId()) {
		case 8:
		case 12:
			if (this.borderState==16&&this.hiddenBorder) {
				return true;
			}
			break;
		case 9:
		case 13:
			if (this.borderState==17&&this.hiddenBorder) {
				return true;
			}
			break;
		case 10:
		case 14:
			if (this.borderState==18&&this.hiddenBorder) {
				return true;
			}
			break;
		case 11:
		case 15:
			if (this.borderState==19&&this.hiddenBorder) {
				return true;
			}
			break;
		case 16:
		case 17:
		case 18:
		case 19:
		case 317:
		case 320:
			// The style item itself is always written, even when it is hidden or none.
			borderState = refItem.getPropertyId();
			if (!refItem.getStringValue().equals("hidden") && !refItem.getStringValue().equals("none")) {
				hiddenBorder = false;
				break;
			}
			hiddenBorder = true;
			return false;
		// 20 and 21 also record the border state, then fall through into the unconditional
		// filtering of 22 to 25.
		case 20:
		case 21:
			borderState = refItem.getPropertyId();
		case 22:
		case 23:
		case 24:
		case 25:
			hiddenBorder = true;
			return true;
		case 315:
		case 316:
			if (this.borderState==317&&this.hiddenBorder) {
				return true;
			}
			break;
		case 318:
		case 319:
			if (this.borderState==320&&this.hiddenBorder) {
				return true;
			}
			break;
		default:
			return false;
		}

		return false;
	}


	/**
	 * Writes the contents of this table cell to the RTF codestream. The last paragraph
	 * is marked to suppress its end mark.
	 *
	 * @param out The writer stream.
	 * @param commandId The ordinal number of the rendering step.
	 */
	@Override
	public void writeElement(Writer out, int commandId) throws UpcastException {
		this.enterRender();
		try {
			switch(commandId) {
			case 0:
				// The last paragraph leaves out its end mark, since the cell control word ends it
				// instead.
				Paragraph p = this.getLastParagraph();
				if (p!=null)
					p.markSuppressEnd();
				this.writeBookmarkMarks(out, commandId, true);
				this.writeControlWord(out, "pard");
				int tableNesting;
				// Inside a nested table the paragraph is marked as in-table with its nesting
				// depth; otherwise only itap is written with the current depth.
				if ((tableNesting=this.getState().getTableNesting())>0) {
					this.writeControlWord(out, "intbl");
					this.writeControlLong(out, "itap", tableNesting);
				} else {
					this.writeControlLong(out, "itap", tableNesting);
				}
				this.writeChildren(out, commandId);
				this.writeBookmarkMarks(out, commandId, false);
				// Only depth 1 ends with cell; deeper nesting uses nestcell.
				if (this.getState().getTableNesting()==1)
					this.writeControlWord(out, "cell");
				else
					this.writeControlWord(out, "nestcell");
				break;
			// Step 256 writes only the cell frame's properties, not the content.
			case 256:
				this.getFrame().render(out, 0);
				break;
			}
		} catch (IOException ioe) {
			// Both failing writes and exceptions skip exitRender.
			throw new UpcastException(ioe);
		}
		this.exitRender();
	}

	/**
	 * Describes the cell.
	 *
	 *  @return "Cell"
	 */
	@Override
	protected String describe() {
		return "Cell";
	}

	/**
	 * Subject term index appending.
	 */
	@Override
	public IndexTarget appendIndexTarget(Vector entries, String type) throws UpcastException {
		return (IndexTarget)this.addChild(new IndexTarget(this.getDocument(), entries, type));
	}
	/**
	 * Appends a paragraph element to this group.
	 *
	 * @return The newly created paragraph.
	 */
	@Override
	public Paragraph appendParagraph() throws UpcastException {
		return (Paragraph)this.addChild(new Paragraph(this.getDocument()));
	}

	/**
	 * Appends a list to the children of this group.
	 *
	 * @return The newly created list.
	 */
	@Override
	public RtfList appendList() throws UpcastException {
		return (RtfList)this.addChild(new RtfList(this.getDocument()));
	}

	/**
	 * Appends a table to the children of this group.
	 *
	 * @return The newly created table.
	 */
	@Override
	public TableElement appendTable() throws UpcastException {
		return (TableElement)this.addChild(new TableElement(this.getDocument()));
	}

	
	@Override
	protected boolean isLeaf() {
		return false;
	}
	
	@Override
	protected boolean allowsParentSearch() {
		return false;
	}


}
