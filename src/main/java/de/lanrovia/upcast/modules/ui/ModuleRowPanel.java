/*
 * Builds one row of the module list, laid out left to right in a single GridBagLayout row. The row
 * holds a right-aligned index number, single-letter I, F, G and S marker columns, a shortened
 * module type and the module name. The constructor fills every label with placeholder text. The
 * labels are public so that whoever renders the list sets their text, colors or visibility for
 * each module.
 */
package de.lanrovia.upcast.modules.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * The panel representing a row in the modules list.
 */
public class ModuleRowPanel extends JPanel {

	public ModuleRowPanel() {
		initComponents();
	}

	private void initComponents() {
		indexLabel = new JLabel();
		initLabel = new JLabel();
		splitterLabel = new JLabel();
		grouperLabel = new JLabel();
		splitterLabel2 = new JLabel();
		typeLabel = new JLabel();
		nameLabel = new JLabel();

		// Taking the background from the look-and-feel's List.background makes the row blend into
		// the surrounding list.
		setBackground(UIManager.getDefaults().getColor("List.background"));
		setMinimumSize(new Dimension(80, 16));
		setSize(new Dimension(0, 16));
		setLayout(new GridBagLayout());

		indexLabel.setFont(new Font("Lucida Grande", Font.PLAIN, 10));
		indexLabel.setForeground(new Color(153, 153, 153));
		indexLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		indexLabel.setText("1");
		indexLabel.setToolTipText("index of this module in the modules list");
		indexLabel.setVerticalAlignment(SwingConstants.BOTTOM);
		// Fixing all three sizes at 20 pixels wide keeps the index column the same width in every
		// row, so numbers line up on the right.
		indexLabel.setMaximumSize(new Dimension(20, 13));
		indexLabel.setMinimumSize(new Dimension(20, 13));
		indexLabel.setPreferredSize(new Dimension(20, 13));
		GridBagConstraints gridBagConstraints1;
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.fill = GridBagConstraints.VERTICAL;
		gridBagConstraints1.anchor = GridBagConstraints.WEST;
		gridBagConstraints1.insets = new Insets(0, 0, 0, 2);
		add(indexLabel, gridBagConstraints1);

		initLabel.setFont(new Font("Monospaced", Font.PLAIN, 12));
		initLabel.setForeground(new Color(0, 164, 0));
		initLabel.setHorizontalAlignment(SwingConstants.CENTER);
		initLabel.setText("I");
		initLabel.setToolTipText("an 'I' in this column indicates an active initialization() function on this module");
		// Default constraints use relative placement, so these labels fall into the columns after
		// the index in the order they are added; moving an add call moves its column.
		add(initLabel, new GridBagConstraints());

		// splitterLabel carries the red 'F' finalization marker, while splitterLabel2 below
		// carries the 'S' splitter marker.
		splitterLabel.setFont(new Font("Monospaced", Font.PLAIN, 12));
		splitterLabel.setForeground(new Color(255, 0, 0));
		splitterLabel.setHorizontalAlignment(SwingConstants.CENTER);
		splitterLabel.setText("F");
		splitterLabel.setToolTipText("an 'F' in this column indicates an active custom finalization() function on this module");
		add(splitterLabel, new GridBagConstraints());
		grouperLabel.setFont(new Font("Monospaced", Font.PLAIN, 12));
		grouperLabel.setHorizontalAlignment(SwingConstants.CENTER);
		grouperLabel.setText("G");
		grouperLabel.setToolTipText("a 'G' in this column indicates an active Grouper (UPLTP only)");
		add(grouperLabel, new GridBagConstraints());
		splitterLabel2.setFont(new Font("Monospaced", Font.PLAIN, 12));
		splitterLabel2.setHorizontalAlignment(SwingConstants.CENTER);
		splitterLabel2.setText("S");
		splitterLabel2.setToolTipText("an 'S' in this column indicates an active Splitter (UPLTP only)");
		add(splitterLabel2, new GridBagConstraints());
		// The type font is derived from the label's default font, two points smaller.
		typeLabel.setFont(typeLabel.getFont().deriveFont(typeLabel.getFont().getSize() - 2f));
		typeLabel.setForeground(new Color(102, 102, 0));
		typeLabel.setHorizontalAlignment(SwingConstants.CENTER);
		typeLabel.setText("MTYPE");
		typeLabel.setToolTipText("module type (shorthand)");
		// Pinning the type label to 50 pixels keeps the name column starting at the same x in
		// every row.
		typeLabel.setMaximumSize(new Dimension(50, 16));
		typeLabel.setMinimumSize(new Dimension(50, 16));
		typeLabel.setPreferredSize(new Dimension(50, 16));
		GridBagConstraints gridBagConstraints2;
		gridBagConstraints2 = new GridBagConstraints();
		gridBagConstraints2.insets = new Insets(0, 2, 0, 2);
		add(typeLabel, gridBagConstraints2);

		nameLabel.setText("Custom Module Name");
		nameLabel.setToolTipText("custom module name/title");
		nameLabel.setMinimumSize(new Dimension(40, 16));
		// Clearing the preferred size lets the name label compute it from its text, while weightx
		// 1 and horizontal fill give it all the width left over after the fixed columns.
		nameLabel.setPreferredSize(null);
		gridBagConstraints2 = new GridBagConstraints();
		gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints2.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints2.weightx = 1.0D;
		gridBagConstraints2.insets = new Insets(0, 2, 0, 0);
		add(nameLabel, gridBagConstraints2);
	}

	// Variables declaration
	public JLabel splitterLabel;
	public JLabel grouperLabel;
	public JLabel initLabel;
	public JLabel splitterLabel2;
	public JLabel indexLabel;
	public JLabel nameLabel;
	public JLabel typeLabel;
}
