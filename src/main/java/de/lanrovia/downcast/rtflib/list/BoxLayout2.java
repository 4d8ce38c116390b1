/*
 * Reads position, float, offset, margin, display, direction and z-order settings from an element's
 * style frame. resolveOffsets then adjusts them so that each opposite offset pair holds a value
 * and display, float and clear agree with positioning and nesting. Integer.MIN_VALUE marks an
 * offset that the frame did not set.
 */
package de.lanrovia.downcast.rtflib.list;

import de.lanrovia.downcast.rtflib.Element2;
import de.lanrovia.util.style.CSSProperties;

/* Manages extended properties general to block layout containers  */

public class BoxLayout2 {

	public String position;
	public String floatValue;
	public int left;
	public int top;
	public int bottom;
	public int right;
	/**
	 * These keep the offsets as first read, before resolveOffsets changes the working fields, so
	 * they may still hold Integer.MIN_VALUE.
	 */
	public int originalLeft;
	public int originalTop;
	public int originalBottom;
	public int originalRight;
	public String display;
	public int marginLeft;
	public int marginRight;
	public String clear;
	public int alignment;
	public String direction;
	public int zOrder;
	boolean topLevel;
	Element2 owner;

	public BoxLayout2(Element2 parent, boolean topLev) {
		position = parent.getFrame().getStringOr(CSSProperties.kCSS_Position, "static");
		floatValue = parent.getFrame().getStringOr(CSSProperties.kCSS_Float, "none");
		left = parent.getFrame().getIntSafe(CSSProperties.kCSS_Top,
						    Integer.MIN_VALUE);
		top = parent.getFrame().getIntSafe(CSSProperties.kCSS_Left, Integer.MIN_VALUE);
		bottom = parent.getFrame().getIntSafe(CSSProperties.kCSS_Right,
						      Integer.MIN_VALUE);
		right = parent.getFrame().getIntSafe(CSSProperties.kCSS_Bottom, Integer.MIN_VALUE);
		originalLeft = left;
		originalTop = top;
		originalBottom = bottom;
		originalRight = right;
		display = parent.getFrame().getStringOr(CSSProperties.kCSS_Display, "inline-block");
		marginLeft = parent.getFrame().getIntSafe(CSSProperties.kCSS_MarginLeft, 0);
		marginRight = parent.getFrame().getIntSafe(CSSProperties.kCSS_MarginRight, 0);
		clear = "none";
		alignment = parent.getAlignment();
		direction = parent.getFrame().getStringOr(CSSProperties.kCSS_Direction, "ltr");
		zOrder = parent.getFrame().getIntOr(CSSProperties.kCSS_ZIndex, 0);
		owner = parent;
		topLevel = topLev;

		// This must run after owner and topLevel are assigned, because it reads topLevel and calls
		// owner.
		resolveOffsets();
	}

	private void resolveOffsets() {
		// This applies the same unset sentinel to zOrder, which then falls back to 0.
		if (zOrder == Integer.MIN_VALUE) {
			zOrder = 0;
		}

		if (direction.equals("ltr")) {

			// In left-to-right mode each pair ends with the second value as the negation of the
			// first. An unset side is taken from its partner, and when both are set the trailing
			// one is recomputed. For example, left 10 and right 4 give right -10, and both unset
			// give 0 and 0.
			if (left == Integer.MIN_VALUE && right == Integer.MIN_VALUE) {
				left = 0;
				right = -left;
			}
			else if (left == Integer.MIN_VALUE) {
				left = -right;
			}
			else if (right == Integer.MIN_VALUE) {
				right = -left;
			}
			else {
				// Both defined
				right = -left;
			}
			if (top == Integer.MIN_VALUE && bottom == Integer.MIN_VALUE) {
				top = 0;
				bottom = -top;
			}
			else if (top == Integer.MIN_VALUE) {
				top = -bottom;
			}
			else if (bottom == Integer.MIN_VALUE) {
				bottom = -top;
			}
			else {
				// Both defined
				bottom = -top;
			}
		}
		else {
			// RTL
			if (left == Integer.MIN_VALUE && right == Integer.MIN_VALUE) {
				// In right-to-left mode unset sides are filled the same way, but when both are set
				// the right or bottom value is kept and its negation goes into left or top. For
				// example, right 4 gives left -4.
				left = 0;
				right = -left;
			}
			else if (left == Integer.MIN_VALUE) {
				left = -right;
			}
			else if (right == Integer.MIN_VALUE) {
				right = -left;
			}
			else {
				// Both defined
				left = -right;
			}
			if (top == Integer.MIN_VALUE && bottom == Integer.MIN_VALUE) {
				top = 0;
				bottom = -top;
			}
			else if (top == Integer.MIN_VALUE) {
				top = -bottom;
			}
			else if (bottom == Integer.MIN_VALUE) {
				bottom = -top;
			}
			else {
				// Both defined
				top = -bottom;
			}
		}

		clear = owner.getFollowingClear();

		// Fixed or absolute positioning forces block display and cancels any float, so the float
		// check below sees none.
		if (position.equals("fixed") || position.equals("absolute")) {
			display = "block";
			floatValue = "none";
		}

		if (!floatValue.equals("none")) {
			display = "block";
		}

		// Nested boxes always end up inline-block. Message -110 is reported only when another
		// display was in effect, including block forced by the rules above.
		if (!topLevel) {
			if (!display.equals("inline-block")) {
				owner.message(-110,
						  (Object[])null);
			}
			display = "inline-block";
		}
	}

}
