package de.lanrovia.downcast.rtflib;

import de.lanrovia.util.UpcastException;
import de.lanrovia.util.style.val.CSSValue;

/**
 * Defines an entry in a column table that is used for table layout resolution. It holds a label,
 * a span count, a column number and a span name together with the cell formatting of the column.
 */
class CellFormat extends Element2 {
	private String label;
	private int spanCount;
	private int columnNumber;
	private String spanName;
	
	public CellFormat(RtfDocument doc) throws UpcastException {
		super(doc);
	}
	
	/**
	 * The column number is not copied; the frame is duplicated for this owner so the two frames
	 * stay separate.
	 */
	public CellFormat(RtfDocument doc, CellFormat other) throws UpcastException {
		super(doc);
		this.setLabel(other.getLabel());
		this.setSpanCount(other.getSpanCount());
		this.setSpanName(other.getSpanName());
		this.setFrame(other.getFrame().copyWithContext(this));
	}
	
	@Override
	public void applyAttributes(boolean modeRender) throws UpcastException {
		if (modeRender) {
			StyleProps specific = new StyleProps(this.getDocument(), this, true);
			// Unlike cells, the frame-in-table case is not considered here.
			boolean cellsOverride = this.getExporter().getParameterBoolean("FrameOverridesCells", false);

			String valign = null;
			String align = null, rowsep = null, colsep = null;

			try {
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
			if (valign!=null) {
				// valign and align are added directly on the element; only the borders pass
				// through the separate frame merged below.
				this.addProperty(48, CSSValue.createIdent(valign));
			}
			if (align!=null) {
				this.addProperty(26, CSSValue.createIdent(align));
			}
			if (rowsep!=null) {
				// For column formats "0" yields "none", while cells use "hidden".
				if (rowsep.equals("0")) {
					specific.setProperty(18, CSSValue.createIdent("none"));
					specific.setProperty(10, CSSValue.createLength(20.0, 5));
					specific.setProperty(14, CSSValue.createInherit());
				} else {
					specific.setProperty(18, CSSValue.createIdent("solid"));
					specific.setProperty(10, CSSValue.createLength(20.0, 5));
					specific.setProperty(14, CSSValue.createInherit());
				}
			} else {
				specific.setProperty(18, CSSValue.createInherit());
				specific.setProperty(10, CSSValue.createInherit());
				specific.setProperty(14, CSSValue.createInherit());
			}

			if (colsep!=null) {
				if (colsep.equals("0")) {
					specific.setProperty(17, CSSValue.createIdent("none"));
					specific.setProperty(9, CSSValue.createLength(20.0, 5));
					specific.setProperty(13, CSSValue.createInherit());
				} else {
					specific.setProperty(17, CSSValue.createIdent("solid"));
					specific.setProperty(9, CSSValue.createLength(20.0, 5));
					specific.setProperty(13, CSSValue.createInherit());
				}
			} else {
				specific.setProperty(17, CSSValue.createInherit());
				specific.setProperty(9, CSSValue.createInherit());
				specific.setProperty(13, CSSValue.createInherit());
			}
			// Properties 15, 19 and 11 are set to inherit when the span count is 0.
			if (this.getSpanCount()==0) {
				specific.setProperty(15, CSSValue.createInherit());
				specific.setProperty(19, CSSValue.createInherit());
				specific.setProperty(11, CSSValue.createInherit());
			}
			// Properties 13, 17 and 9 are set to inherit when the span count equals the column
			// number and cells are overridden.
			if (this.getSpanCount()==this.getColumnNumber()&&cellsOverride) {
				specific.setProperty(13, CSSValue.createInherit());
				specific.setProperty(17, CSSValue.createInherit());
				specific.setProperty(9, CSSValue.createInherit());
			}
			// Properties 12, 16 and 8 are always set to inherit.
			specific.setProperty(12, CSSValue.createInherit());
			specific.setProperty(16, CSSValue.createInherit());
			specific.setProperty(8, CSSValue.createInherit());
			// note order: explicitly specifies which element has priority
			if (cellsOverride) {
				// The merge order decides precedence; the two orders give opposite priorities
				// between the specific values and the existing frame.
				this.setFrame(StyleProps.merge(this.getFrame(), specific.inheritAll(false)));
			} else {
				this.setFrame(StyleProps.merge(specific.inheritAll(false), this.getFrame()));
			}
		}
		super.applyAttributes(modeRender);
	}
	
	@Override
	protected boolean isLeaf() {
		return false;
	}
	
	@Override
	protected boolean allowsParentSearch() {
		return false;
	}
	

	/**
	 * Gets the label of the entry.
	 *
	 * @return The label of the entry.
	 */
	public final String getLabel() {
		return this.label;
	}

	/**
	 * Sets a new label for this node.
	 *
	 * @param label The label with which nodes are found.
	 */
	public final void setLabel(String label) {
		this.label = label;
	}

	/**
	 * Gets the span count of the entry.
	 */
	public final int getSpanCount() {
		return this.spanCount;
	}

	/**
	 * Sets the span count.
	 *
	 * @param value The number of cells to cover.
	 */
	public final void setSpanCount(int value) {
		this.spanCount = value;
	}

	/**
	 * Gets the spanname of the entry.
	 */
	public final String getSpanName() {
		return this.spanName;
	}

	/**
	 * Sets the spanname of the entry.
	 */
	public final void setSpanName(String value) {
		this.spanName = value;
	}

	/**
	 * Gets the column number of the entry.
	 */
	public final int getColumnNumber() {
		return this.columnNumber;
	}

	/**
	 * Sets the column number of the entry.
	 *
	 * @param value The column number of the entry that refers to a table column.
	 */
	public final void setColumnNumber(int value) {
		this.columnNumber = value;
	}
}
