/*
 * Builds the list row used for a divider entry: a strip of small indicator labels (index, I, F, G,
 * S, module type) followed by a horizontal separator that fills the rest of the row. The labels
 * are public so that ModuleCellRenderer can rewrite their text and colors for each cell it
 * renders, and the texts and colors set here are only the starting state. Components are added
 * left to right, each one in the next grid column of a single row.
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
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * This panel is displayed when the user gives a module the title/name "-",
 * which gets shown as a divider line in the modules list.
 *
 */
public class DividerRowPanel extends JPanel {

    /**
     * Red here, but ModuleCellRenderer repaints it dark grey when the module's FinalizationMode is
     * custom, and in the row background color otherwise, which hides it.
     */
    public JLabel finalizeLabel;
    /** grouper indicator (UPLTP only) */
    public JLabel grouperLabel;
    /**
     * Green here, but ModuleCellRenderer repaints it dark grey when the module has non-blank
     * InitializationCode, and in the background color otherwise, so that it disappears.
     */
    public JLabel initLabel;
    /** splitter indicator (UPLTP only) */
    public JLabel splitterLabel;
    /** UI shorthand of the module type */
    public JLabel typeLabel;
    /** index of module in the modules list */
    public JLabel indexLabel;

    /**
     * Draws the divider line itself.
     */
    private JSeparator separator;
    
    public DividerRowPanel() {
        super();
        initComponents();
    }
    
    
	private void initComponents() {
		indexLabel = new JLabel();
		initLabel = new JLabel();
		finalizeLabel = new JLabel();
		grouperLabel = new JLabel();
		splitterLabel = new JLabel();
		typeLabel = new JLabel();
		separator = new JSeparator();

		// Starts with the look-and-feel list background, and the renderer overwrites it for each
		// cell according to selection and enabled state.
		setBackground(UIManager.getDefaults().getColor("List.background"));
		// A height of 16 matches the fixed height of typeLabel, the tallest of the fixed-size
		// labels.
		setMinimumSize(new Dimension(80, 16));
		setSize(new Dimension(0, 16));
		setLayout(new GridBagLayout());

		// The index column is pinned to 20 by 13 pixels so that rows keep the same layout whether
		// the index has one digit or two, and the renderer replaces the text with the row's
		// one-based position.
		indexLabel.setFont(new Font("Lucida Grande", Font.PLAIN, 10));
		indexLabel.setForeground(new Color(153, 153, 153));
		indexLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		indexLabel.setText("1");
		indexLabel.setToolTipText("index of this module in modules list");
		indexLabel.setVerticalAlignment(SwingConstants.BOTTOM);
		indexLabel.setMaximumSize(new Dimension(20, 13));
		indexLabel.setMinimumSize(new Dimension(20, 13));
		indexLabel.setPreferredSize(new Dimension(20, 13));
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.VERTICAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(0, 0, 0, 2);
		add(indexLabel, gridBagConstraints);

		// A default GridBagConstraints uses RELATIVE for gridx, so this label and the indicators
		// after it each land in the column next to the previous component.
		initLabel.setFont(new Font("Monospaced", Font.PLAIN, 12));
		initLabel.setForeground(new Color(0, 164, 0));
		initLabel.setText("I");
		initLabel.setToolTipText("an 'I' in this column indicates an active initialization() function on this module");
		add(initLabel, new GridBagConstraints());

		finalizeLabel.setFont(new Font("Monospaced", Font.PLAIN, 12));
		finalizeLabel.setForeground(new Color(255, 0, 0));
		finalizeLabel.setText("F");
		finalizeLabel.setToolTipText("an 'F' in this column indicates an active custom finalization() function on this module");
		add(finalizeLabel, new GridBagConstraints());

		grouperLabel.setFont(new Font("Monospaced", Font.PLAIN, 12));
		grouperLabel.setHorizontalAlignment(SwingConstants.CENTER);
		grouperLabel.setText("G");
		grouperLabel.setToolTipText("a 'G' in this column indicates an active Grouper (UPLTP only)");
		add(grouperLabel, new GridBagConstraints());

		splitterLabel.setFont(new Font("Monospaced", Font.PLAIN, 12));
		splitterLabel.setHorizontalAlignment(SwingConstants.CENTER);
		splitterLabel.setText("S");
		splitterLabel.setToolTipText("an 'S' in this column indicates an active Splitter (UPLTP only)");
		add(splitterLabel, new GridBagConstraints());

		// deriveFont with a float argument changes only the size, so the type label is two points
		// smaller than the default label font, e.g. 13 points becomes 11.
		typeLabel.setFont(typeLabel.getFont().deriveFont(
				typeLabel.getFont().getSize() - (float) 2));
		typeLabel.setForeground(new Color(153, 153, 0));
		typeLabel.setHorizontalAlignment(SwingConstants.CENTER);
		typeLabel.setText("MTYPE");
		typeLabel
				.setToolTipText("module type (shorthand)");
		// A fixed 50-pixel width keeps the separator starting at the same x position in every
		// divider row.
		typeLabel.setMaximumSize(new Dimension(50, 16));
		typeLabel.setMinimumSize(new Dimension(50, 16));
		typeLabel.setPreferredSize(new Dimension(50, 16));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.insets = new Insets(0, 2, 0, 2);
		add(typeLabel, gridBagConstraints);

		separator
				.setToolTipText("when the custom module name/title is exactly a single dash, it is shown as a divider line");
		// Passing null drops any explicitly set minimum, so the separator's UI delegate computes
		// its minimum size again.
		separator.setMinimumSize(null);
		separator.setOpaque(true);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		// It is the only component with horizontal weight, so together with the horizontal fill it
		// stretches across all the width the fixed-size labels leave over. With zero weight it
		// would keep its narrow preferred width, and GridBagLayout would center the whole group of
		// columns.
		gridBagConstraints.weightx = 1.0D;
		gridBagConstraints.insets = new Insets(0, 2, 0, 0);
		add(separator, gridBagConstraints);
	}
}
