/*
 * Edits two parameters of the grouper module it is given: a free-text list of grouping colors and
 * the order in which groupings are processed. The constructor builds a two-row grid once.
 * loadSettings copies the module's stored values into the text area and combo box, and
 * saveSettings writes the widget state back. loadSettings should therefore run before the panel is
 * shown, and saveSettings when its edits are to be kept.
 */
package de.lanrovia.upcast.modules.ui;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class GroupingOrderPanel  extends JPanel {
	Frame frame;
	de.lanrovia.upcast.modules.impl.GrouperModule module;
	private JTextArea groupingColorsArea;
	private JScrollPane scroll;
	private JComboBox orderCombo;
	private JLabel orderLabel;

	public GroupingOrderPanel(Frame frame, de.lanrovia.upcast.modules.impl.GrouperModule module) {
		this.frame = frame;
		this.module = module;
		initComponents();
	}

	private void initComponents() {
		orderLabel = new JLabel();
		orderCombo = new JComboBox();
		scroll = new JScrollPane();
		groupingColorsArea = new JTextArea();

		setOpaque(false);
		setLayout(new GridBagLayout());

		orderLabel.setText("Grouping processing order:");
		GridBagConstraints gridBagConstraints1;
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.insets = new Insets(10, 20, 8, 20);
		add(orderLabel, gridBagConstraints1);

		// The item positions are the contract with loadSettings and saveSettings: index 0 maps to
		// "alphabetic", 1 to "first" and 2 to "only". Reordering or inserting items changes what
		// gets stored.
		orderCombo.setModel(new DefaultComboBoxModel(new String[]{"all colors in alphabetical order", "colors in specified order, then all remaining:", "only these colors in specified order:"}));
		orderCombo.setMinimumSize(new Dimension(360, 27));
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints1.insets = new Insets(10, 0, 8, 20);
		add(orderCombo, gridBagConstraints1);

		groupingColorsArea.setColumns(20);
		groupingColorsArea.setRows(5);
		scroll.setViewportView(groupingColorsArea);
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 1;
		// REMAINDER together with both weights at 1 makes the color list span both columns and
		// take all spare space when the panel is resized.
		gridBagConstraints1.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints1.fill = GridBagConstraints.BOTH;
		gridBagConstraints1.weightx = 1.0D;
		gridBagConstraints1.weighty = 1.0D;
		gridBagConstraints1.insets = new Insets(0, 20, 20, 20);
		add(scroll, gridBagConstraints1);
	}

	public void loadSettings() {
		groupingColorsArea.setText(module.getParameterString("GroupingColors", ""));

		String sNameOrder = module.getParameterString("GroupingColorOrder", "alphabetic");
		// Matching is case-sensitive, and any value other than the two checked here, such as
		// "first" or an unknown string, selects index 1; a later save then stores "first".
		if (sNameOrder.equals("alphabetic"))
			orderCombo.setSelectedIndex(0);
		else if (sNameOrder.equals("only"))
			orderCombo.setSelectedIndex(2);
		else
			orderCombo.setSelectedIndex(1);
	}

	public void saveSettings() {
		module.setParameter("GroupingColors", groupingColorsArea.getText());

		switch (orderCombo.getSelectedIndex()) {
			case 0:
				module.setParameter("GroupingColorOrder", "alphabetic");
				break;
			case 2:
				module.setParameter("GroupingColorOrder", "only");
				break;
			default:
				module.setParameter("GroupingColorOrder", "first");
				break;
		}
	}
}
