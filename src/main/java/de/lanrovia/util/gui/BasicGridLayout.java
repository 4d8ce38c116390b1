/*
 * Sizes a grid of rows by cols: cellSizes takes the largest preferred width per column and the
 * largest preferred height per row. preferredLayoutSize adds the insets, the margins and the gaps
 * to those sizes, and layoutContainer recomputes both to place each child in its cell. Children
 * beyond rows * cols are neither measured nor placed.
 */
package de.lanrovia.util.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * A grid of rows and columns filled row by row, where each row is as high and each column as wide as
 * its largest component's preferred size, with gaps between cells and a margin around the grid.
 * Space beyond the preferred size goes to the last row and column.
 */
public class BasicGridLayout implements LayoutManager {

	private final int rows;
	private final int cols;
	private final int hgap;
	private final int vgap;
	private final int hMargin;
	private final int vMargin;

	/**
	 * rows and cols must each be at least one, because layoutContainer indexes the last row and
	 * the last column.
	 */
	public BasicGridLayout(int rows, int cols, int hgap, int vgap, int hMargin, int vMargin) {
		this.rows = rows;
		this.cols = cols;
		this.hgap = hgap;
		this.vgap = vgap;
		this.hMargin = hMargin;
		this.vMargin = vMargin;
	}

	private int[][] cellSizes(Container parent) {
		int[] widths = new int[cols];
		int[] heights = new int[rows];

		// Child i sits in column i % cols and row i / cols; with 3 columns, child 4 is in row 1,
		// column 1.
		for (int i = 0; i < parent.getComponentCount() && i < rows * cols; i++) {
			Dimension d = parent.getComponent(i).getPreferredSize();

			widths[i % cols] = Math.max(widths[i % cols], d.width);
			heights[i / cols] = Math.max(heights[i / cols], d.height);
		}
		return new int[][] { widths, heights };
	}

	@Override
	public Dimension preferredLayoutSize(Container parent) {
		int[][] sizes = cellSizes(parent);
		Insets insets = parent.getInsets();
		// Only cols - 1 gaps lie between cols columns, while the margin is counted on both sides.
		int width = insets.left + insets.right + 2 * hMargin + (cols - 1) * hgap;
		int height = insets.top + insets.bottom + 2 * vMargin + (rows - 1) * vgap;

		for (int w : sizes[0]) {
			width += w;
		}
		for (int h : sizes[1]) {
			height += h;
		}
		return new Dimension(width, height);
	}

	@Override
	public Dimension minimumLayoutSize(Container parent) {
		// Minimum equals preferred, so cells are never asked to shrink below their preferred size.
		return preferredLayoutSize(parent);
	}

	@Override
	public void layoutContainer(Container parent) {
		int[][] sizes = cellSizes(parent);
		// The preferred total is needed to work out the spare space in the parent.
		Dimension preferred = preferredLayoutSize(parent);
		Insets insets = parent.getInsets();

		// Spare space is only ever added, never subtracted: with a preferred width of 200 and a
		// parent width of 260, the last column grows by 60, and a narrower parent leaves cells at
		// their preferred size, running past its edge.
		sizes[0][cols - 1] += Math.max(0, parent.getWidth() - preferred.width);
		sizes[1][rows - 1] += Math.max(0, parent.getHeight() - preferred.height);

		int y = insets.top + vMargin;

		for (int r = 0; r < rows; r++) {
			int x = insets.left + hMargin;

			for (int c = 0; c < cols; c++) {
				int i = r * cols + c;

				// Empty trailing cells still advance x, so column positions stay the same in every
				// row.
				if (i < parent.getComponentCount()) {
					Component component = parent.getComponent(i);

					component.setBounds(x, y, sizes[0][c], sizes[1][r]);
				}
				x += sizes[0][c] + hgap;
			}
			y += sizes[1][r] + vgap;
		}
	}

	/**
	 * Nothing to record here, because each call reads the container's children afresh.
	 */
	@Override
	public void addLayoutComponent(String name, Component comp) {
	}

	@Override
	public void removeLayoutComponent(Component comp) {
	}
}
