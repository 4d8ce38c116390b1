package de.lanrovia.downcast.rtflib;

import de.lanrovia.util.GridBase;
import de.lanrovia.util.IntBox;
import de.lanrovia.util.UpcastException;
import de.lanrovia.util.style.val.CSSPercentValue;
import de.lanrovia.util.style.val.CSSValue;

import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Vector;

/**
 * Lays out a table group as a grid of TableCell entries and writes it as RTF rows. The first grid
 * index is the row and the second the column, even where local variable names say otherwise.
 */
public class RtfTableLayout extends GridBase implements StyleHolder
{
	// reference to table group base
	private TableGroup table;

	// table properties
	private TableElement tableProps;

	// output buffer
	private StringWriter output;

	// column widths in twips
	private double[] columnWidths;

	// column widths of percentage columns
	private double columnPercents[];

	// table width
	long tableWidth;

	// table width as fraction (percentage width), negative if not specified
	private double widthFraction;

	// flag indicating if the table width is explicitly restricted
	private boolean widthLimited;

	// columns with automatic width
	private boolean[] autoColumns;

	// row heights
	private double[] rowHeights;

	// [constructor]
	public RtfTableLayout(TableGroup table) throws UpcastException
	{
		// init string output board
		this.output = new StringWriter();

		// no table width yet
		this.tableWidth = 0;

		// not restricted yet
		this.widthLimited = false;

		// unset width
		this.widthFraction = -1;

		// save table base
		this.table = table;

		// read table element from table group parent
		this.tableProps = (TableElement) this.table.getParentGroup();
	}

	// [public] place all cells of the table into the grid
	public void buildGrid() throws UpcastException
	{
		// row, cols and gridCol are never read.
		int row = 0;
		int col = 0;
		int cols = 0;
		int gridRow = 0;
		int gridCol = 0;
		for (int i = 0; i < this.table.getIndex(); i++)
		{
			// prepare repeats of the row area
			TableRow tableRow = (TableRow) this.table.getGroupAt(i);
			((TableGroup) tableRow.getParentGroup())
					.collectColumnSpecs((ArrayList) null, tableRow.getFrame().getStringOr(239, "body"));

			// loop over cells of row
			col = 0;
			// norow indexes the cells of the row, not rows.
			for (int norow = 0; norow < tableRow.getIndex(); norow++)
			{
				// get loop variables
				TableCell2 cell = (TableCell2) tableRow.getGroupAt(norow);

				// get first free column index to store cell
				for (int freeCol = 0; freeCol < this.getDimensionY(); freeCol++)
				{
					if (get(gridRow, freeCol) == null)
					{
						col = freeCol;
						break;
					}
				}

				// resolve cell spans and calculate next index
				cell.resolveSpan(col);

				// loop over cols spanned by cell
				int spannedCells = cell.getColumnSpan();
				// A cell that spans more than one column marks its last grid slot with 1 (merge
				// start) and the slots before it with 2 (merge continuation).
				boolean setHorizontalSpan = spannedCells > 1 ? true : false;
				while (spannedCells > 0)
				{
					// loop over rows spanned by cell
					int spannedRows = cell.getRowSpan();
					boolean setVerticalSpan = spannedRows > 1 ? true : false;
					// A cell's copies are placed from the bottom-right slot backwards. Only the
					// slot with span count 1 in a direction keeps 1 (merge start) and so opens the
					// merge, and the others get 2. Example: colspan 3 gives columns col+2 and
					// col+1 the value 2 and column col the value 1. The row passed in is the table
					// child spanned rows below i, so a rowspan past the last child depends on what
					// getChild returns.
					while (spannedRows > 0)
					{
						// add cell to grid
						TableCell gridCell = new TableCell(this,
								(TableRow) this.table
										.getGroupAt(i + spannedRows - 1),
								spannedCells > 1 || spannedRows > 1 ? cell
										.copyCell() : cell);
						if (spannedCells > 1)
						{
							gridCell.horizontalSpan = 2;
						}
						else
						{
							gridCell.horizontalSpan = setHorizontalSpan ? 1 : 0;
						}
						if (spannedRows > 1)
						{
							gridCell.verticalSpan = 2;
						}
						else
						{
							gridCell.verticalSpan = setVerticalSpan ? 1 : 0;
						}
						set(gridRow + spannedRows - 1, col + spannedCells - 1, gridCell);

						// next row
						spannedRows--;
					}
					// next col
					spannedCells--;
				}

				// increment col
				col += cell.getColumnSpan();
			}

			// gridRow advances once per table child, so every child is assumed to be a TableRow.
			gridRow++;
		}

		// loop over all cols to find out holes in table grid
		for (int x = 0; x < this.getDimensionX(); x++)
		{
			for (int y = 0; y < this.getDimensionY(); y++)
			{
				if ((TableCell) get(x, y) == null)
				{
					// get row of hole
					TableRow r = (TableRow) this.table.getGroupAt(x);
					// If there is no row at that index, the hole is attached to the last child.
					if (r == null)
					{
						r = (TableRow) this.table.getGroupAt(this.table.getChildren().size() - 1);
					}

					// create placeholder cell
					TableCell2 hole = new TableCell2(this.table.getDocument(), 1, 1, r);
					// The hole is marked as generated. The placeholders made in
					// calculateColumnWidths are not marked.
					hole.markGenerated();
					TableCell holeCell = new TableCell(this, r, hole);

					// set borders to hidden
					hole.addProperty(16,
							CSSValue.createIdent("hidden"));
					hole.addProperty(18,
							CSSValue.createIdent("hidden"));
					hole.addProperty(19,
							CSSValue.createIdent("hidden"));
					hole.addProperty(17,
							CSSValue.createIdent("hidden"));

					// report
					this.table
							.debugMessage(1,
									"layout(): found hole in table grid (" + x + "," + y + ")" + " at " + r.getLocation());

					// set it into grid
					set(x, y, holeCell);
				}
			}
		}
	}

	// [public] (re)calculate all parameters belonging to the cells
	public void calculateCellProperties()
	{
		// box mode is processed separately
		if (this.table.isInFrame())
		{
			// calculateBoxLayout and calculateFlowLayout declare UpcastException, which this
			// method does not, so UpcastException must be unchecked for this to compile.
			calculateBoxLayout();
		}
		else
		{
			calculateFlowLayout();
		}
	}

	// [public] (re)calculate all parameters belonging to full table in flow
	// mode
	public void calculateFlowLayout() throws UpcastException
	{
		// set table as group context base
		table.getParentGroup().addFrame(table.getParentGroup().getFrame().inheritAll(true));
		table.getParentGroup().getState().pushCopy();

		// get columns
		int col = 0;

		// row area name
		String ver = "";

		// loop over columns
		for (int row = 0; row < this.getDimensionY(); row++)
		{
			// get row area of first row
			TableRow r = ((TableCell) get(0, 0)).getGrid();
			// The row area name defaults to "body" when the style does not set it.
			ver = r.getFrame().getStringOr(239, "body");

			// get formatter
			CellFormat lastFormatter = table.getColumnSpec(row, ver);

			// count up nodes
			table.getDocument().getState().pushCopy();

			// set formatter as group context base
			if (lastFormatter != null)
			{
				lastFormatter.addFrame(lastFormatter.getFrame().inheritAll(true));
				lastFormatter.getState().pushCopy();
			}

			// set table as group context base
			table.addFrame(table.getFrame().inheritAll(true));
			table.getState().pushCopy();

			// calculate values for every cell
			// handle real cells and created rows also
			for (col = 0; col < this.getDimensionX(); col++)
			{
				// get cell [PRESENTATION - FLYWEIGHT]
				TableCell gridCell = (TableCell) this.get(col, row);
				TableCell2 cell = gridCell.getProps();

				// get row [PRESENTATION - FLYWEIGHT]
				r = ((TableCell) get(col, 0)).getGrid();
				ver = r.getFrame().getStringOr(239, "body");

				// formatter of the row area
				CellFormat p = table.getColumnSpec(row, ver);

				// check if formatter change
				if (p != lastFormatter && row > 0)
				{
					// unset table
					table.getState().popProperties();
					table.removeFrame();

					// unset formatter
					if (lastFormatter != null)
					{
						lastFormatter.getState().popProperties();
						lastFormatter.removeFrame();
					}

					// set change flag
					lastFormatter = p;

					// erase buffered notes
					table.getDocument().getState().popProperties();

					// count up nodes
					table.getDocument().getState().pushCopy();

					// set formatter as group context base
					if (lastFormatter != null)
					{
						lastFormatter.addFrame(lastFormatter.getFrame()
								.inheritAll(true));
						lastFormatter.getState().pushCopy();
					}

					// set table as group context base
					table.addFrame(table.getFrame().inheritAll(true));
					table.getState().pushCopy();
				}

				// set row as group context base
				r.addFrame(r.getFrame().inheritAll(true));
				r.getState().pushCopy();

				// resolve borders for first and last column
				boolean poem = row + cell.getColumnSpan() - 1 == this
						.getDimensionY() - 1 ? true : false;
				cell.setFirstLast(row == 0, poem);

				// unset row as group context base
				r.getState().popProperties();
				r.removeFrame();

				// read heights of cell and row
				int fontSize1 = cell.getFrame().getIntSafe(267, 0);
				int lineHeight1 = cell.getFrame().getIntSafe(35, 0);
				int fontSize2 = r.getFrame().getIntSafe(267, 0);
				int lineHeight2 = r.getFrame().getIntSafe(35, 0);
				// currentY and currentZ are never read.
				int currentY = 0;
				int currentZ = 0;

				// build selection
				int max1 = fontSize1 > lineHeight1 ? fontSize1 : -lineHeight1;
				int max2 = fontSize2 > lineHeight2 ? fontSize2 : -lineHeight2;

				// check if cell is not spanned
				if (cell.getColumnSpan() == 1 && cell.getRowSpan() == 1)
				{
					// set cell width and height
					gridCell.setWidth(cell.getFrame().getIntSafe(34, 0));
					gridCell.setHeight(max1);

					// take maximum of row height and cell height
					if (gridCell.getHeight() == 0 || Math.abs(max2) > Math
							.abs(gridCell.getHeight()))
					{
						// check if any height is positive
						if (max2 > 0 || max1 > 0)
						{
							// use maximum of absolute heights
							gridCell.setHeight(Math.max(Math.abs(max2), Math
									.abs(max1)));
						}
						else
						{
							// use row height
							gridCell.setHeight(max2);
						}
					}
				}
				else
				{
					// use row height
					gridCell.setHeight(max2);
				}
			}

			// unset table as group context base
			table.getState().popProperties();
			table.removeFrame();

			// unset formatter
			if (lastFormatter != null)
			{
				lastFormatter.getState().popProperties();
				lastFormatter.removeFrame();
			}

			// erase buffered notes
			table.getDocument().getState().popProperties();
		}

		// unset table as group context base
		table.getParentGroup().getState().popProperties();
		table.getParentGroup().removeFrame();

		// Each row is briefly set and unset as context base under the table, with no style applied
		// to the row.
		for (col = 0; col < this.getDimensionX(); col++)
		{
			// get row [PRESENTATION - FLYWEIGHT]
			TableRow r = ((TableCell) get(col, 0)).getGrid();
			table.addFrame(table.getFrame().inheritAll(true));
			table.getState().pushCopy();

			// set and unset row as group context base
			r.getState().pushCopy();
			r.getState().popProperties();

			// unset block
			table.getState().popProperties();
			table.removeFrame();
		}

		// set and unset table as group context base
		table.getState().pushCopy();
		table.getState().popProperties();
	}

	// [public] (re)calculate all parameters belonging to full table in box mode
	public void calculateBoxLayout() throws UpcastException
	{
		// set table as group context base
		table.getParentGroup().addFrame(table.getParentGroup().getFrame().inheritAll(true));
		table.getParentGroup().getState().pushCopy();

		// get columns
		int col = 0;

		// row area name
		String ver = "";

		// loop over columns
		for (int row = 0; row < this.getDimensionY(); row++)
		{
			// get row area of first row
			TableRow r = ((TableCell) this.get(0, 0)).getGrid();
			ver = r.getFrame().getStringOr(239, "body");

			// get formatter
			CellFormat lastFormatter = table.getColumnSpec(row, ver);

			// count up nodes
			table.getDocument().getState().pushCopy();

			// set table as group context base
			table.addFrame(table.getFrame().inheritAll(true));
			table.getState().pushCopy();

			// set row formatter to surround
			if (lastFormatter != null)
			{
				lastFormatter.addFrame(lastFormatter.getFrame().inheritAll(true));
				lastFormatter.getState().pushCopy();
			}

			// calculate values for every cell
			// handle real cells and created rows also
			for (col = 0; col < this.getDimensionX(); col++)
			{
				// get cell [PRESENTATION - FLYWEIGHT]
				TableCell gridCell = (TableCell) this.get(col, row);
				TableCell2 cell = gridCell.getProps();

				// get row [PRESENTATION - FLYWEIGHT]
				r = ((TableCell) this.get(col, 0)).getGrid();
				ver = r.getFrame().getStringOr(239, "body");

				// formatter of the row area
				CellFormat p = table.getColumnSpec(row, ver);

				// check if formatter change
				if (p != lastFormatter && row > 0)
				{
					// unset formatter
					if (lastFormatter != null)
					{
						lastFormatter.getState().popProperties();
						lastFormatter.removeFrame();
					}

					// set change flag
					lastFormatter = p;

					// erase buffered notes
					table.getDocument().getState().popProperties();

					// count up nodes
					table.getDocument().getState().pushCopy();

					// set formatter as group context base
					if (lastFormatter != null)
					{
						lastFormatter.addFrame(lastFormatter.getFrame()
								.inheritAll(true));
						lastFormatter.getState().pushCopy();
					}
				}

				// set row as group context base
				r.addFrame(r.getFrame().inheritAll(true));
				r.getState().pushCopy();

				// resolve borders for first and last column
				if (!(gridCell.isHorizontallyMerged() || gridCell.isVerticallyMerged()) && !gridCell.getProps().isGenerated())
				{
					boolean poem = row + cell.getColumnSpan() - 1 == this
							.getDimensionY() - 1 ? true : false;
					cell.setFirstLast(row == 0, poem);
				}

				// unset row as group context base
				r.getState().popProperties();
				r.removeFrame();

				// read heights of cell and row
				int fontSize1 = cell.getFrame().getIntSafe(267, 0);
				int lineHeight1 = cell.getFrame().getIntSafe(35, 0);
				int fontSize2 = r.getFrame().getIntSafe(267, 0);
				int lineHeight2 = r.getFrame().getIntSafe(35, 0);
				int currentY = 0;
				int currentZ = 0;

				// build selection
				int max1 = fontSize1 > lineHeight1 ? fontSize1 : -lineHeight1;
				int max2 = fontSize2 > lineHeight2 ? fontSize2 : -lineHeight2;

				// check if cell is not spanned
				if (cell.getColumnSpan() == 1 && cell.getRowSpan() == 1)
				{
					// set cell width and height
					gridCell.setWidth(cell.getFrame().getIntSafe(34, 0));
					gridCell.setHeight(max1);

					// take maximum of row height and cell height
					if (gridCell.getHeight() == 0 || Math.abs(max2) > Math
							.abs(gridCell.getHeight()))
					{
						// check if any height is positive
						if (max2 > 0 || max1 > 0)
						{
							// use maximum of absolute heights
							gridCell.setHeight(Math.max(Math.abs(max2), Math
									.abs(max1)));
						}
						else
						{
							// use row height
							gridCell.setHeight(max2);
						}
					}
				}
				else
				{
					// use row height
					gridCell.setHeight(max2);
				}
			}

			// unset formatter
			if (lastFormatter != null)
			{
				lastFormatter.getState().popProperties();
				lastFormatter.removeFrame();
			}

			// unset block
			table.getState().popProperties();
			table.removeFrame();

			// erase buffered notes
			table.getDocument().getState().popProperties();
		}

		// unset table as group context base
		table.getParentGroup().getState().popProperties();
		table.getParentGroup().removeFrame();

		for (col = 0; col < this.getDimensionX(); col++)
		{
			// get row [PRESENTATION - FLYWEIGHT]
			TableRow r = ((TableCell) get(col, 0)).getGrid();
			table.addFrame(table.getFrame().inheritAll(true));
			table.getState().pushCopy();

			// set and unset row as group context base
			r.getState().pushCopy();
			r.getState().popProperties();

			// unset block
			table.getState().popProperties();
			table.removeFrame();
		}

		// set and unset table as group context base
		table.getState().pushCopy();
		table.getState().popProperties();
	}

	// [public] calculate the column widths
	public void calculateColumnWidths() throws UpcastException
	{
		// available width
		long maxUnspecified = 0;

		// specified offsets
		long leftMarginSpecified = table.getParentGroup().getFrame().getIntSafe(36, 0);
		long rightMarginSpecified = table.getParentGroup().getFrame().getIntSafe(37, 0);

		// get available width
		maxUnspecified = table.getDocument().getFrame().getIntSafe(34, 0);

		// take specified width
		this.tableWidth = table.getParentGroup().getFrame().getIntSafe(34, Integer.MAX_VALUE);

		// check if explicitely restricted
		this.widthLimited = (tableWidth < Integer.MAX_VALUE);

		// get specified fraction
		try
		{
			// Property type 13 marks a percentage width, stored as a fraction (for example 50%
			// becomes 0.5). Any failure while reading it leaves the fraction at -1, which means no
			// percentage.
			this.widthFraction = (table.getParentGroup().getFrame().get(34).getValue().getValueType() == 13) ? ((CSSPercentValue) table.getParentGroup()
					.getFrame().get(34).getValue()).getAsFactor() : -1;
		}
		catch (Exception x)
		{
			this.widthFraction = -1;
		}

		// correct for specified margins
		long addOffset = (leftMarginSpecified == Integer.MIN_VALUE && rightMarginSpecified == Integer.MIN_VALUE) ? 0
				: (leftMarginSpecified != Integer.MIN_VALUE && rightMarginSpecified != Integer.MIN_VALUE) ? leftMarginSpecified + rightMarginSpecified
						: (leftMarginSpecified != Integer.MIN_VALUE) ? leftMarginSpecified : rightMarginSpecified;
		// The width is clamped between 40 twips and the available width minus margins. An unset
		// width (MAX_VALUE) therefore becomes the available width, and widthLimited was taken
		// before this clamp.
		this.tableWidth = Math.max(40, Math.min(this.tableWidth, (maxUnspecified - addOffset)));

		// init column widths
		this.columnWidths = new double[this.getDimensionY()];
		// percentage widths as fraction
		this.columnPercents = new double[this.getDimensionY()];
		// row heights
		this.rowHeights = new double[this.getDimensionX()];

		// init column widths
		for (int col = 0; col < this.getDimensionY(); col++)
		{
			// no percentage columns for standard
			this.columnPercents[col] = 0.0;

			// check if column has specified width
			if (this.table.getColumnWidth(col, "body") != -1)
			{
				// Column widths come from the "body" area column specs only.
				this.columnWidths[col] = (double) this.table.getColumnWidth(col, "body");
			}
			else
			{
				// get content
				String elem = this.table.getColumnWidthText(col, "body");

				// check if element is defined by %
				if (elem != null && elem.trim().endsWith("%"))
				{
					// strip end :-)
					this.columnPercents[col] = Double.parseDouble(elem.substring(0, elem.length() - 1)) / 100.0;
				}
				else
				{
					this.columnWidths[col] = -1;
				}
			}
		}

		// show
		if (this.table.getLogger().isDebugEnabled())
		{
			// get building string
			StringBuffer buffer = new StringBuffer();
			for (int col = 0; col < this.columnWidths.length; col++)
			{
				buffer.append("" + this.columnWidths[col] + "tw  ");
			}

			// report
			this.table
					.debugMessage(
							7,
							"table column widths as specified in colspec/cols: " + buffer.toString());
		}

		// loop over rows
		for (int col = 0; col < this.getDimensionX(); col++)
		{
			// loop over cols
			for (int row = 0; row < this.getDimensionY(); row++)
			{
				// get cell and check if hole in table
				TableCell cell = (TableCell) this.get(col, row);
				if (cell != null)
				{
					// check if maximum for specified has to be improved with cell width
					if (cell.getWidth() != 0)
					{
						// improve column width
						this.columnWidths[row] = Math.max(cell.getWidth(), this.columnWidths[row]);
					}

					// take maximum of row height and cell height
					if (cell.getHeight() != 0)
					{
						// Positive heights are kept as a maximum of absolute values. If all
						// heights so far are negative, the most negative one wins. Example: -200
						// and -300 give -300.
						if (this.rowHeights[col] > 0 || cell.getHeight() > 0)
						{
							// maximum of absolute heights
							this.rowHeights[col] = Math.max(Math.abs(cell.getHeight()), Math.abs(this.rowHeights[col]));
						}
						else
						{
							// minimum of negative heights
							this.rowHeights[col] = Math.min(this.rowHeights[col], cell.getHeight());
						}
					}
				}
				else
				{
					// get row
					TableRow r = (TableRow) this.table.getGroupAt(col);

					// create placeholder cell
					TableCell2 placeholder = new TableCell2(this.table.getDocument(), 1, 1, r);
					TableCell placeholderCell = new TableCell(this, r, placeholder);

					// set borders to hidden
					placeholder.addProperty(16, CSSValue.createIdent("hidden"));
					placeholder.addProperty(18, CSSValue.createIdent("hidden"));
					placeholder.addProperty(19, CSSValue.createIdent("hidden"));
					placeholder.addProperty(17, CSSValue.createIdent("hidden"));

					// report
					this.table
							.debugMessage(1,
									"calculateColumnWidths(): found hole in table grid (" + col + "," + row + ")" + " at " + r.getLocation());

					// set it into grid
					this.set(col, row, placeholderCell);
				}
			}
		}

		// show
		if (this.table.getLogger().isDebugEnabled())
		{
			// get building string
			StringBuffer buffer = new StringBuffer();
			for (int col = 0; col < this.columnWidths.length; col++)
			{
				buffer.append("" + this.columnWidths[col] + "tw  ");
			}

			// report
			this.table
					.debugMessage(
							7,
							"table column widths after taking cell overrides into account: " + buffer.toString());
		}

		// determine which columns are to be let auto-width (to those which have
		// no width yet)
		this.autoColumns = new boolean[this.getDimensionY()];
		double starpos = 0;
		for (int col = 0; col < this.getDimensionY(); col++)
		{
			// get content
			String elem = this.table.getColumnWidthText(col, "body");
			this.autoColumns[col] = false;

			// check if already positioned
			if (this.columnWidths[col] < 1.0)
			{
				if (elem != null)
				{
					// check if element is defined by *
					if (elem.trim().endsWith("*"))
					{
						// For a star spec, the number before the star is the weight and is stored
						// negated. A spec that does not parse counts as weight 1.
						double Y = 1.0;
						try
						{
							// get value
							// strip end :-)
							Y = Double.parseDouble(elem.substring(0, elem.length() - 1));
							starpos += Y;
						}
						catch (Exception x)
						{
							starpos += 1;
							Y = 1.0;
						}

						// negative value marks the weight
						this.columnWidths[col] = -Math.abs(Y);

					}
					else if (elem.trim().endsWith("%"))
					{
						// calculate immediately
						try
						{
							// strip end :-)
							double percent = Double.parseDouble(elem.substring(0, elem.length() - 1));
							percent /= 100.00;

							// calculate absolute value
							this.columnWidths[col] = Math.round(percent * this.tableWidth);

						}
						catch (Exception x)
						{
							// An unreadable percent spec falls back to weight 1.
							starpos += 1;
							this.columnWidths[col] = -1.0;
						}
					}
					else
					{
						// no position -> default: * is weight 1
						this.autoColumns[col] = true;
						starpos += 1;
						this.columnWidths[col] = -1.0; // negative for distinction against 0
					}
				}
				else
				{
					// no position -> default: * is weight 1
					this.autoColumns[col] = true;
					starpos += 1;
					this.columnWidths[col] = -1.0; // negative for distinction against 0
				}
			}
		}

		// common sizes
		int usedWidth = 0;
		int countTotals = 0;
		int usedHeight = 0;
		int countRowTotals = 0;

		// summarize widths
		for (int col = 0; col < this.getDimensionY(); col++)
		{
			// count columns without width
			if (this.columnWidths[col] < 1.0)
			{
				++countTotals;
			}
			// Negative weight markers do not count as used width.
			usedWidth += Math.max(0.0, this.columnWidths[col]);
		}
		for (int col = 0; col < this.getDimensionX(); col++)
		{
			// count rows without height
			if (Math.abs(this.rowHeights[col]) < 1.0)
			{
				++countRowTotals;
			}
			usedHeight += Math.abs(this.rowHeights[col]);
		}

		// distribute remaining width to weighted columns
		if (countTotals > 0)
		{
			double starwidth = this.tableWidth - usedWidth;
			// Each weight unit gets at least 1 twip. Example: table 9000, used 5000 and weights 1
			// and 3 give 1000 per unit, so columns of 1000 and 3000.
			double u = Math.round(Math.max(starwidth / starpos, 1.0));
			// fill undefined
			for (int col = 0; col < this.getDimensionY(); col++)
			{
				if (this.columnWidths[col] < 1.0)
				{
					this.columnWidths[col] = (int) Math.round(u * Math.abs(this.columnWidths[col]));
				}
			}
		}

		// get building string
		int totalTableWidth = 0;
		StringBuffer buffer = new StringBuffer();
		this.table.debugMessage(7, "table available width: " + maxUnspecified + "tw");
		for (int col = 0; col < this.columnWidths.length; col++)
		{
			buffer.append("" + this.columnWidths[col] + "tw");
			if (this.columnPercents[col] > 0)
			{
				buffer.append("(" + this.columnPercents[col] * 100 + "%)");
			}
			totalTableWidth += this.columnWidths[col];
			buffer.append("  ");
		}

		// get building string
		this.table.debugMessage(7, "table column widths: " + buffer.toString());
		buffer = new StringBuffer();
		for (int row = 0; row < this.rowHeights.length; row++)
		{
			buffer.append("" + this.rowHeights[row] + "tw  ");
		}

		// show
		this.table.debugMessage(7, "table row heights: " + buffer.toString());

		// report if columns exceed the table width
		if (this.tableWidth - totalTableWidth < -200)
		{
			this.table
					.message(-189,
							new Object[]
							{
									IntBox
											.getCached(totalTableWidth),
									IntBox
											.getCached((int) this.tableWidth)
					});
		}

		// evaluate frame settings
		this.applyFrameSettings(table.isInFrame());

		// sort rows: header rows first, then other rows, then footer rows
		this.sortRows();
	}

	// [private] read frame settings outside of box mode
	private void applyFrameSettings(boolean boxMode) throws UpcastException
	{
		// The values read here are discarded.
		if (!boxMode)
		{
			table.getExporter().getParameterBoolean("FrameOverridesCells", false);
		}
		table.getFrame();
	}

	// [public] sort rows of table structure to match RTF format
	public void sortRows()
	{
		// result matrix
		GridBase newMatrix = new GridBase();
		Vector basic = new Vector();
		Vector relatives = new Vector();
		Vector floats = new Vector();

		// classify rows
		for (int col = 0; col < this.getDimensionX(); col++)
		{
			TableRow r = ((TableCell) get(col, 0)).getGrid();
			if (r.isHeader())
			{
				basic.add(IntBox.getCached(col));
			}
			else if (r.isFooter())
			{
				floats.add(IntBox.getCached(col));
			}
			else
			{
				relatives.add(IntBox.getCached(col));
			}
		}

		// next available free position
		int nextX = 0;

		// refill matrix
		for (int col = 0; col < basic.size(); col++)
		{
			// put with changed row number
			for (int row = 0; row < this.getDimensionY(); row++)
			{
				newMatrix.set(nextX, row, this
						.get(((Integer) basic.elementAt(col)).intValue(), row));
			}
			nextX++;
		}

		// refill matrix
		for (int col = 0; col < relatives.size(); col++)
		{
			// put with changed row number
			for (int row = 0; row < this.getDimensionY(); row++)
			{
				newMatrix.set(nextX, row, this
						.get(((Integer) relatives.elementAt(col)).intValue(), row));
			}
			nextX++;
		}

		// refill matrix
		for (int col = 0; col < floats.size(); col++)
		{
			// put with changed row number
			for (int row = 0; row < this.getDimensionY(); row++)
			{
				newMatrix.set(nextX, row, this
						.get(((Integer) floats.elementAt(col)).intValue(), row));
			}
			nextX++;
		}

		// shift positions
		if (this.rowHeights != null)
		{
			// keep row heights in the same order as the rows
			Vector order = new Vector(basic);
			order.addAll(relatives);
			order.addAll(floats);
			double[] sortedHeights = new double[this.rowHeights.length];
			for (int i = 0; i < order.size() && i < sortedHeights.length; i++)
			{
				sortedHeights[i] = this.rowHeights[((Integer) order.elementAt(i)).intValue()];
			}
			this.rowHeights = sortedHeights;
		}
		setGrid(newMatrix.getGrid());
	}

	// [public] generate output
	public void write(Writer stream, int state) throws UpcastException
	{
		try
		{
			int tableNesting = table.getState().getTableNesting();

			// open group
			table.openGroup(stream);

			// loop a tr for every row of containing table
			for (int row = 0; row < this.getDimensionX(); row++)
			{
				// count up nodes
				table.getState().pushCopy();

				// top level table output
				if (tableNesting == 1)
				{
					// generate a table row
					table.writeControlWord(stream, "trowd");

					// check layout mode
					if (this.tableProps.getFrame().getStringOr(270, "auto")
							.equals("auto"))
					{
						// auto fit to contents
						table.writeControlLong(stream, "trautofit", 1L);
					}

					// get margins
					int leftMarginSpecified = this.tableProps.getFrame().getIntSafe(36, 0);
					int rightMarginSpecified = this.tableProps.getFrame().getIntSafe(37, Integer.MIN_VALUE);

					// specify width
					if (this.widthFraction < 0)
					{
						// set explicit table width (optional)
						if (!this.widthLimited && ((rightMarginSpecified == 0) || (rightMarginSpecified == Integer.MIN_VALUE)))
						{
							// calculated / hard size specified
							table.writeControlLong(stream, "trftsWidth", 1L); // auto
						}
						else
						{
							// calculated / hard size specified
							table.writeControlLong(stream, "trftsWidth", 3L); // exact points
							table.writeControlLong(stream, "trwWidth", this.tableWidth); // overall table width
						}
					}
					else
					{
						// calculated percent size specified
						table.writeControlLong(stream, "trftsWidth", 2L); // percent x50
						// RTF percent widths are given in fiftieths of a percent, so 0.5 becomes
						// 0.5 * 100 * 50 = 2500.
						table.writeControlLong(stream, "trwWidth",
								// additional multiplication with fifty needed :-(
								Math.round(this.widthFraction * 100.0 * 50.0) // overall table width
						);
					}

					// set alignment
					if (leftMarginSpecified == Integer.MIN_VALUE && rightMarginSpecified == Integer.MIN_VALUE)
					{
						table.writeControlWord(stream, "trqc");
					}
					else if (leftMarginSpecified == Integer.MIN_VALUE && rightMarginSpecified != Integer.MIN_VALUE)
					{
						table.writeControlWord(stream, "trqr");
					}
					else
					{
						table.writeControlWord(stream, "trql");
					}

					// check if that was the last row of the table
					if ((row + 1) == this.getDimensionX())
					{
						table.writeControlWord(stream, "lastrow");
					}

					// write row height
					if (this.rowHeights[row] != 0)
					{
						table.writeControlLong(stream, "trrh", Math.round(this.rowHeights[row]));
					}

					// output row formatter
					((TableCell) get(row, 0)).getGrid().writeElement(stream,
							256);

					// write rows as positions
					int cellRight = (this.tableProps.getFrame()
							.getIntSafe(36, 0) == Integer.MIN_VALUE) ? 0
							: this.tableProps.getFrame().getIntSafe(36, 0);
					// Cell boundaries in RTF are absolute positions, so the running edge starts at
					// the left margin (0 if unset) plus the current left indent.
					cellRight += this.tableProps.getDocument().getState().getLeftIndent(0);

					// loop cells
					for (int col2 = 0; col2 < this.getDimensionY();
							col2++)
					{
						// count up nodes
						table.getState().pushCopy();

						// get cell [PRESENTATION - FLYWEIGHT]
						TableCell gridCell = (TableCell) this.get(row, col2);
						TableCell2 cell = gridCell.getProps();

						// set span
						switch (gridCell.horizontalSpan)
						{
							case 1:
								// start of horizontal merge
								table.writeControlWord(stream, "clmgf");
								break;
							case 2:
								// hold track of horizontal merging
								table.writeControlWord(stream, "clmrg");
								break;
						}
						switch (gridCell.verticalSpan)
						{
							case 1:
								// start of vertical merge
								table.writeControlWord(stream, "clvmgf");
								break;
							case 2:
								// hold track of vertical merging
								table.writeControlWord(stream, "clvmrg");
								break;
						}

						// cell attributes
						int mask = 256;
						cell.writeElement(stream, mask);

						// add cell width type
						table.writeControlLong(stream, "clftsWidth",
								this.autoColumns[col2] ? 1L : (this.columnPercents[col2] > 0) ? 2 : 3);

						if (!this.autoColumns[col2])
						{
							if (this.columnPercents[col2] > 0)
							{
								// percent width (additional multiplication with 50 needed)
								table
										.writeControlLong(stream, "clwWidth", Math.round(this.columnPercents[col2] * 50.0 * 100.0));
							}
							else
							{
								// exact points width
								table.writeControlLong(stream, "clwWidth", Math.round(this.columnWidths[col2]));
							}
						}

						// calculate running row width
						cellRight += this.columnWidths[col2];

						// add cell right boundary
						table.writeControlLong(stream, "cellx", cellRight);

						// erase buffered notes
						table.getState().popProperties();
					}

					// open row
					((TableCell) get(row, 0)).getGrid().writeBookmarkMarks(stream, 0, true);

					// output cells
					for (int col2 = 0; col2 < this.getDimensionY();
							col2++)
					{
						// count up nodes
						table.getState().pushCopy();

						// get cell [PRESENTATION - FLYWEIGHT]
						TableCell gridCell = (TableCell) get(row, col2);
						TableCell2 cell = gridCell.getProps();

						// merged continuation cells only close the cell
						if (gridCell.horizontalSpan == 2
								|| gridCell.verticalSpan == 2)
						{
							table.writeControlWord(stream, "cell");
						}
						else
						{
							// headCell is never read; the width sum below walks the following
							// columns of this row directly.
							TableCell headCell = (TableCell) gridCell;

							// overall width in points of all merged cells
							int overallWidthPoint = (int) Math.round(this.columnWidths[col2]);

							// get indents of cell
							int trailingShoulder = cell.getFrame()
									.getIntSafe(11, 0);
							int leadingShoulder = cell.getFrame()
									.getIntSafe(9, 0);
							int leadingHangingIndent = cell.getFrame()
									.getIntSafe(40, 0);
							int trailingHangingIndent = cell.getFrame()
									.getIntSafe(41, 0);

							// build for all merged cells
							int altSpan = col2 + 1;
							// Adds the widths of the following columns that continue a horizontal
							// merge (horizontalSpan 2), so text is laid out over the whole merged
							// width. Example: columns of 1000, 1500 and 800 twips merged from the
							// first give 3300.
							while (altSpan < this.getDimensionY())
							{
								// get cell in span
								TableCell spanCell = (TableCell) this.get(row, altSpan);
								if (spanCell.horizontalSpan == 2)
								{
									// add width of merged cell
									overallWidthPoint += this.columnWidths[altSpan];

									// advance index
									altSpan += 1;
								}
								else
								{
									break;
								}
							}

							// modify
							overallWidthPoint -= (Math.max(trailingShoulder / 2, leadingHangingIndent)
									+ Math.max(leadingShoulder / 2, trailingHangingIndent));

							// count up nodes
							table.getState().pushCopy();

							// apply cell style
							cell.addFrame(cell.getFrame().inheritAll(true));

							// set width
							table.getState().setLeftIndent(0);
							// Text inside the cell is laid out against this width with no left
							// indent, inside its own pushed state, so settings do not leak to the
							// next cell.
							table.getState().setWidthValue(overallWidthPoint);

							// erase row formatting
							cell.resolveSeparators();

							// output cell
							cell
									.writeElement(stream, 0);

							// release cell [PRESENTATION - FLYWEIGHT]
							cell.removeFrame();

							// erase buffered notes
							table.getState().popProperties();
						}

						// erase buffered notes
						table.getState().popProperties();
					}

					// close row
					((TableCell) get(row, 0)).getGrid().writeBookmarkMarks(stream, 0, false);

					// repeat row definition after the cells
					table.writeControlWord(stream, "trowd");

					// check layout mode
					if (this.tableProps.getFrame().getStringOr(270, "auto")
							.equals("auto"))
					{
						// auto fit to contents
						table.writeControlLong(stream, "trautofit", 1L);
					}

					// specify width
					if (this.widthFraction < 0)
					{
						// set explicit table width (optional)
						if (!this.widthLimited && ((rightMarginSpecified == 0) || (rightMarginSpecified == Integer.MIN_VALUE)))
						{
							// calculated / hard size specified
							table.writeControlLong(stream, "trftsWidth", 1L); // auto
						}
						else
						{
							// calculated / hard size specified
							table.writeControlLong(stream, "trftsWidth", 3L); // exact points
							table.writeControlLong(stream, "trwWidth", this.tableWidth); // overall table width
						}
					}
					else
					{
						// calculated percent size specified
						table.writeControlLong(stream, "trftsWidth", 2L); // percent x50
						table.writeControlLong(stream, "trwWidth",
								// additional multiplication with fifty needed :-(
								Math.round(this.widthFraction * 100.0 * 50.0) // overall table width
						);
					}

					// set alignment
					if (leftMarginSpecified == Integer.MIN_VALUE && rightMarginSpecified == Integer.MIN_VALUE)
					{
						table.writeControlWord(stream, "trqc");
					}
					else if (leftMarginSpecified == Integer.MIN_VALUE && rightMarginSpecified != Integer.MIN_VALUE)
					{
						table.writeControlWord(stream, "trqr");
					}
					else
					{
						table.writeControlWord(stream, "trql");
					}

					// check if that was the last row of the table
					if ((row + 1) == this.getDimensionX())
					{
						table.writeControlWord(stream, "lastrow");
					}

					// write row height
					if (this.rowHeights[row] != 0)
					{
						table.writeControlLong(stream, "trrh", Math.round(this.rowHeights[row]));
					}

					// output row formatter
					((TableCell) get(row, 0)).getGrid().writeElement(stream,
							256);

					// write rows as positions
					cellRight = (this.tableProps.getFrame()
							.getIntSafe(36, 0) == Integer.MIN_VALUE) ? 0
							: this.tableProps.getFrame().getIntSafe(36, 0);
					cellRight += this.tableProps.getDocument().getState().getLeftIndent(0);

					// loop cells
					for (int col2 = 0; col2 < this.getDimensionY();
							col2++)
					{
						// count up nodes
						table.getState().pushCopy();

						// get cell [PRESENTATION - FLYWEIGHT]
						TableCell gridCell = (TableCell) this.get(row, col2);
						TableCell2 cell = gridCell.getProps();

						// set span
						switch (gridCell.horizontalSpan)
						{
							case 1:
								// start of horizontal merge
								table.writeControlWord(stream, "clmgf");
								break;
							case 2:
								// hold track of horizontal merging
								table.writeControlWord(stream, "clmrg");
								break;
						}
						switch (gridCell.verticalSpan)
						{
							case 1:
								// start of vertical merge
								table.writeControlWord(stream, "clvmgf");
								break;
							case 2:
								// hold track of vertical merging
								table.writeControlWord(stream, "clvmrg");
								break;
						}

						// cell attributes
						int mask = 256;
						cell.writeElement(stream, mask);

						// add cell width type
						table.writeControlLong(stream, "clftsWidth",
								this.autoColumns[col2] ? 1L : (this.columnPercents[col2] > 0) ? 2 : 3);

						if (!this.autoColumns[col2])
						{
							if (this.columnPercents[col2] > 0)
							{
								// percent width (additional multiplication with 50 needed)
								table
										.writeControlLong(stream, "clwWidth", Math.round(this.columnPercents[col2] * 50.0 * 100.0));
							}
							else
							{
								// exact points width
								table.writeControlLong(stream, "clwWidth", Math.round(this.columnWidths[col2]));
							}
						}

						// calculate running row width
						cellRight += this.columnWidths[col2];

						// add cell right boundary
						table.writeControlLong(stream, "cellx", cellRight);

						// erase buffered notes
						table.getState().popProperties();
					}

					// output row
					table.writeControlWord(stream, "row");
				}
				else
				{
					// generate a nested table row
					((TableCell) get(row, 0)).getGrid().writeBookmarkMarks(stream, 0, true);

					// output cells
					for (int col2 = 0; col2 < this.getDimensionY();
							col2++)
					{
						// count up nodes
						table.getState().pushCopy();

						// get cell [PRESENTATION - FLYWEIGHT]
						TableCell gridCell = (TableCell) this.get(row, col2);
						TableCell2 cell = gridCell.getProps();

						// merged continuation cells only close the cell
						if (gridCell.horizontalSpan == 2
								|| gridCell.verticalSpan == 2)
						{
							table.writeControlWord(stream, "nestcell");
						}
						else
						{
							TableCell headCell = (TableCell) gridCell;

							// overall width in points of all merged cells
							int overallWidthPoint = (int) Math.round(this.columnWidths[col2]);

							// get indents of cell
							int trailingShoulder = cell.getFrame()
									.getIntSafe(11, 0);
							int leadingShoulder = cell.getFrame()
									.getIntSafe(9, 0);
							int leadingHangingIndent = cell.getFrame()
									.getIntSafe(40, 0);
							int trailingHangingIndent = cell.getFrame()
									.getIntSafe(41, 0);

							// build for all merged cells
							int altSpan = col2 + 1;
							while (altSpan < this.getDimensionY())
							{
								// get cell in span
								TableCell spanCell = (TableCell) this.get(row, altSpan);
								if (spanCell.horizontalSpan == 2)
								{
									// add width of merged cell
									overallWidthPoint += this.columnWidths[altSpan];

									// advance index
									altSpan += 1;
								}
								else
								{
									break;
								}
							}

							// modify
							overallWidthPoint -= (Math.max(trailingShoulder / 2, leadingHangingIndent)
									+ Math.max(leadingShoulder / 2, trailingHangingIndent));

							// count up nodes
							table.getState().pushCopy();

							// apply cell style
							cell.addFrame(cell.getFrame().inheritAll(true));

							// set width
							table.getState().setLeftIndent(0);
							table.getState().setWidthValue(overallWidthPoint);

							// erase row formatting
							cell.resolveSeparators();

							// output cell
							cell
									.writeElement(stream, 0);

							// release cell [PRESENTATION - FLYWEIGHT]
							cell.removeFrame();

							// erase buffered notes
							table.getState().popProperties();
						}

						// erase buffered notes
						table.getState().popProperties();
					}

					// close row
					((TableCell) get(row, 0)).getGrid().writeBookmarkMarks(stream, 0, false);

					// open group for nested table properties
					table.openGroup(stream);
					// generate a table row
					table.writeCommand(stream, "nesttableprops");
					table.writeControlWord(stream, "trowd");

					// check layout mode
					if (this.tableProps.getFrame().getStringOr(270, "auto")
							.equals("auto"))
					{
						// auto fit to contents
						table.writeControlLong(stream, "trautofit", 1L);
					}

					// specify width
					if (this.widthFraction < 0)
					{
						// set explicit table width (optional)
						if (!this.widthLimited)
						{
							// calculated / hard size specified
							table.writeControlLong(stream, "trftsWidth", 1L);
						}
						else
						{
							table.writeControlLong(stream, "trftsWidth", 3L);
							table.writeControlLong(stream, "trwWidth", this.tableWidth); // overall table width
						}
					}
					else
					{
						// calculated percent size specified
						table.writeControlLong(stream, "trftsWidth", 2L); // percent x50
						table.writeControlLong(stream, "trwWidth",
								// additional multiplication with fifty needed :-(
								Math.round(this.widthFraction * 100.0 * 50.0) // overall table width
						);
					}

					// check if that was the last row of the table
					if ((row + 1) == this.getDimensionX())
					{
						table.writeControlWord(stream, "lastrow");
					}

					// get margins
					int leftMarginSpecified = this.tableProps.getFrame()
							.getIntSafe(36, 0);
					int rightMarginSpecified = this.tableProps.getFrame().getIntSafe(37, Integer.MIN_VALUE);

					// set alignment
					if (leftMarginSpecified == Integer.MIN_VALUE && rightMarginSpecified == Integer.MIN_VALUE)
					{
						table.writeControlWord(stream, "trqc");
					}
					else if (leftMarginSpecified == Integer.MIN_VALUE && rightMarginSpecified != Integer.MIN_VALUE)
					{
						table.writeControlWord(stream, "trqr");
					}
					else
					{
						table.writeControlWord(stream, "trql");
					}

					// turn cell paddings into row settings
					applyRowPadding(row);

					// write row height
					if (rowHeights[row] != 0)
					{
						table.writeControlLong(stream, "trrh", Math.round(this.rowHeights[row]));
					}

					// output row formatter
					((TableCell) get(row, 0)).getGrid().writeElement(stream,
							256);

					// write rows as positions
					int cellRight = (this.tableProps.getFrame()
							.getIntSafe(36, 0) == Integer.MIN_VALUE) ? 0
							: this.tableProps.getFrame().getIntSafe(36, 0);

					// loop cells
					for (int col2 = 0; col2 < this.getDimensionY();
							col2++)
					{
						// count up nodes
						table.getState().pushCopy();

						// get cell [PRESENTATION - FLYWEIGHT]
						TableCell gridCell = (TableCell) this.get(row, col2);
						TableCell2 cell = gridCell.getProps();

						// set span
						switch (gridCell.horizontalSpan)
						{
							case 1:
								// start of horizontal merge
								table.writeControlWord(stream, "clmgf");
								break;
							case 2:
								// hold track of horizontal merging
								table.writeControlWord(stream, "clmrg");
								break;
						}
						switch (gridCell.verticalSpan)
						{
							case 1:
								// start of vertical merge
								table.writeControlWord(stream, "clvmgf");
								break;
							case 2:
								// hold track of vertical merging
								table.writeControlWord(stream, "clvmrg");
								break;
						}

						// cell attributes
						int mask = 256;
						cell.writeElement(stream, mask);

						// add cell width type
						table.writeControlLong(stream, "clftsWidth",
								this.autoColumns[col2] ? 1L : (this.columnPercents[col2] > 0) ? 2 : 3);

						if (!this.autoColumns[col2])
						{
							if (this.columnPercents[col2] > 0)
							{
								// percent width (additional multiplication with 50 needed)
								table
										.writeControlLong(stream, "clwWidth", Math.round(this.columnPercents[col2] * 50.0 * 100.0));
							}
							else
							{
								// exact points width
								table.writeControlLong(stream, "clwWidth", Math.round(this.columnWidths[col2]));
							}
						}

						// calculate running row width
						cellRight += this.columnWidths[col2];

						// add cell right boundary
						table.writeControlLong(stream, "cellx", cellRight);

						// erase buffered notes
						table.getState().popProperties();
					}

					// output row
					table.writeControlWord(stream, "nestrow");
					table.closeGroup(stream);
				}

				// erase buffered notes
				table.getState().popProperties();
			}

			// close group
			table.closeGroup(stream);
		}
		catch (Exception x)
		{
			// Every failure, including IO errors from the writer, comes out as an UpcastException.
			throw new UpcastException(x);
		}
	}

	// [public]
	@Override
	public String toString()
	{
		// build
		String result = "";
		// Y is the row index and row2 the column index.
		for (int Y = 0; Y < this.getDimensionX(); Y++)
		{
			String row = "row=" + Y + ":\n";

			// list the cells of the row
			for (int row2 = 0; row2 < this.getDimensionY(); row2++)
			{
				// get cell [PRESENTATION - FLYWEIGHT]
				TableCell cell = (TableCell) this.get(Y, row2);

				// blend
				row += "  ["
						+ Y + "," + row2 + "] " + ((cell == null) ? "{ _NULL_ }" : cell.toString()) + "\n";
			}
			result += row + "\n";
		}
		return result;
	}

	// [public] set maximum cell paddings of a row as row properties
	public void applyRowPadding(int row)
	{
		// get row [PRESENTATION - FLYWEIGHT]
		TableRow r = ((TableCell) get(row, 0)).getGrid();

		// lookup maximum paddings of the cells
		int paddingLeft = 0;
		int paddingRight = 0;
		int paddingTop = 0;
		int paddingBottom = 0;

		for (int col = 0; col < this.getDimensionY(); col++)
		{
			// get cell
			TableCell2 cell = ((TableCell) this.get(row, col)).getProps();
			// Padding lookup failures for a cell are ignored, and that cell then adds nothing to
			// the row maximum.
			try
			{
				paddingLeft = Math.max(paddingLeft, cell.getFrame().getIntSafe(38, 0));
				paddingRight = Math.max(paddingRight, cell.getFrame().getIntSafe(39, 0));
				paddingTop = Math.max(paddingTop, cell.getFrame().getIntSafe(37, 0));
				// The style slots read for top and bottom padding are the ones that
				// calculateColumnWidths reads as margins.
				paddingBottom = Math.max(paddingBottom, cell.getFrame().getIntSafe(36, 0));
			}
			catch (Exception x1)
			{
			}
		}

		// turn paddings into row settings
		if (paddingLeft > 1)
		{
			try
			{
				r.addProperty(42, CSSValue.createLength((paddingLeft / 2), 5));
			}
			catch (Exception x1)
			{
			}
		}
		if (paddingRight > 1)
		{
			try
			{
				r.addProperty(43, CSSValue.createLength((paddingRight / 2), 5));
			}
			catch (Exception x1)
			{
			}
		}
		if (paddingTop > 1)
		{
			try
			{
				r.addProperty(41, CSSValue.createLength((paddingTop / 2), 5));
			}
			catch (Exception x1)
			{
			}
		}
		if (paddingBottom > 1)
		{
			try
			{
				r.addProperty(40, CSSValue.createLength((paddingBottom / 2), 5));
			}
			catch (Exception x1)
			{
			}
		}
	}
}
