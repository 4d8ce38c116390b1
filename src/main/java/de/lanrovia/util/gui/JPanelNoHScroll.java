package de.lanrovia.util.gui;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JPanel;
import javax.swing.Scrollable;

/** A panel that, inside a scroll pane, always takes the viewport's width, so it never scrolls sideways. */
public class JPanelNoHScroll extends JPanel implements Scrollable {

	@Override
	public Dimension getPreferredScrollableViewportSize() {
		return getPreferredSize();
	}

	@Override
	public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
		// 16 pixels per step, both orientations.
		return 16;
	}

	@Override
	public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
		return visibleRect.height;
	}

	@Override
	public boolean getScrollableTracksViewportWidth() {
		// Sized to the viewport width, so wide content is squeezed rather than scrolled.
		return true;
	}

	@Override
	public boolean getScrollableTracksViewportHeight() {
		// Height stays preferred, so taller content scrolls vertically.
		return false;
	}
}
