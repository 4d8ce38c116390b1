/*
 * GridBagConstraints with a constructor that takes the cell and setters that write the inherited
 * public fields and return this, so a single expression builds the constraints passed to add.
 */
package de.lanrovia.util.gui;

import java.awt.GridBagConstraints;
import java.awt.Insets;

/** GridBagConstraints with chainable setters: {@code new Gbc(x, y).setAnchor(..).setFill(..)}. */
public class Gbc extends GridBagConstraints {

	public Gbc(int gridx, int gridy) {
		this.gridx = gridx;
		this.gridy = gridy;
	}

	public Gbc setAnchor(int anchor) {
		this.anchor = anchor;
		return this;
	}

	public Gbc setFill(int fill) {
		this.fill = fill;
		return this;
	}

	public Gbc setWeight(double weightx, double weighty) {
		this.weightx = weightx;
		this.weighty = weighty;
		return this;
	}

	public Gbc setInsets(int top, int left, int bottom, int right) {
		// A new Insets object is assigned, rather than the inherited one being modified.
		this.insets = new Insets(top, left, bottom, right);
		return this;
	}

	public Gbc setSpan(int gridwidth, int gridheight) {
		// GridBagConstraints constants such as REMAINDER can be passed here as with the plain
		// fields.
		this.gridwidth = gridwidth;
		this.gridheight = gridheight;
		return this;
	}
}
