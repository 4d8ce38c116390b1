/*
 * Swing panel that edits three grouping parameters of a SectionerModule: GroupSectionIntro,
 * GroupEmptyHeadings and PartIsGrouping. The constructor builds the widgets once. After that,
 * loadSettings copies the module's stored values into the controls and saveSettings writes the
 * controls back, so a caller loads before showing the panel and saves to commit edits.
 * GroupSectionIntro is split across a checkbox and a two-entry combo. The combo's enabled state
 * follows the checkbox through a click listener and through loadSettings.
 */
package de.lanrovia.upcast.modules.ui;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class GroupingOptionsPanel extends JPanel {

    Frame frame;
    /**
     * Parameter store read by loadSettings and written by saveSettings. It is not touched while
     * the UI is built, so a null module only fails once one of those methods runs.
     */
    de.lanrovia.upcast.modules.impl.SectionerModule module;

    /**
     * Simple constructor
     */
    public GroupingOptionsPanel(Frame frame, de.lanrovia.upcast.modules.impl.SectionerModule module) {
        this.frame = frame;
        this.module = module;
        buildUi();
    }

    /**
     * Builds the user interface
     */
    private void buildUi() {

        optionsLabel = new JLabel();
        groupingPanel = new JPanel();
        createEmptySectionsBox = new JCheckBox();
        partGroupingBox = new JCheckBox();
        sectionIntroPanel = new JPanel();
        sectionIntroBox = new JCheckBox();
        sectionIntroModeCombo = new JComboBox();

        // Fixed 720x160 minimum and preferred size. The outer grid puts the label in column 0 and
        // the options block in column 1, and the block takes all extra width and height through
        // its weights.
        setMinimumSize(new Dimension(720, 160));
        setOpaque(false);
        setPreferredSize(new Dimension(720, 160));
        setLayout(new GridBagLayout());

        optionsLabel.setText("Options:");
        optionsLabel.setAlignmentY(0.0F);
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
        gridBagConstraints.insets = new Insets(4, 20, 0, 20);
        add(optionsLabel, gridBagConstraints);

        groupingPanel.setAlignmentX(0.0F);
        groupingPanel.setAlignmentY(0.0F);
        groupingPanel.setOpaque(false);
        groupingPanel.setLayout(new GridBagLayout());

        createEmptySectionsBox.setText("Create Sections for empty headings");
        createEmptySectionsBox.setContentAreaFilled(false);
        createEmptySectionsBox.setMargin(new Insets(0, 0, 0, 0));
        createEmptySectionsBox.setMaximumSize(new Dimension(245, 27));
        createEmptySectionsBox.setMinimumSize(new Dimension(245, 27));
        // Passing null restores the computed preferred size, while the minimum and maximum stay
        // pinned at 245x27.
        createEmptySectionsBox.setPreferredSize(null);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        groupingPanel.add(createEmptySectionsBox, gridBagConstraints);

        partGroupingBox.setText("<part> is grouping (by default)");
        partGroupingBox.setAlignmentY(0.0F);
        partGroupingBox.setContentAreaFilled(false);
        partGroupingBox.setMargin(new Insets(0, 0, 0, 0));
        partGroupingBox.setMaximumSize(new Dimension(218, 27));
        partGroupingBox.setMinimumSize(new Dimension(218, 27));
        partGroupingBox.setPreferredSize(null);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        groupingPanel.add(partGroupingBox, gridBagConstraints);

        // Row 2 of the options block gets its own grid so the checkbox and the mode combo sit side
        // by side, with the combo stretching over the remaining width through weightx 1.0.
        sectionIntroPanel.setAlignmentX(0.0F);
        sectionIntroPanel.setAlignmentY(1.0F);
        sectionIntroPanel.setOpaque(false);
        sectionIntroPanel.setLayout(new GridBagLayout());

        sectionIntroBox.setText("Create <sectionintro> around leading section content:  ");
        sectionIntroBox.setAlignmentY(0.0F);
        sectionIntroBox.setContentAreaFilled(false);
        sectionIntroBox.setMargin(new Insets(0, 0, 0, 0));
        // Fires only on user clicks, because a programmatic setSelected raises no action event.
        // That is why loadSettings sets the combo's enabled state itself instead of relying on
        // this listener.
        sectionIntroBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onSectionIntroToggled(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        sectionIntroPanel.add(sectionIntroBox, gridBagConstraints);

        // Index 0 maps to the stored value "always" and index 1 to "child". loadSettings and
        // saveSettings both rely on this order, so reordering the entries swaps their meanings.
        sectionIntroModeCombo.setModel(new DefaultComboBoxModel(new String[]{"always", "when sub-sections exist"}));
        sectionIntroModeCombo.setAlignmentX(0.0F);
        sectionIntroModeCombo.setAlignmentY(0.0F);
        sectionIntroModeCombo.setMinimumSize(new Dimension(260, 27));
        sectionIntroModeCombo.setPreferredSize(new Dimension(260, 27));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        sectionIntroPanel.add(sectionIntroModeCombo, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        groupingPanel.add(sectionIntroPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(0, 0, 20, 20);
        add(groupingPanel, gridBagConstraints);

    }

    /**
     * Keeps the mode combo usable only while the sectionintro checkbox is ticked, since
     * saveSettings ignores the combo when the box is clear.
     */
    private void onSectionIntroToggled(ActionEvent evt) {

        // (De)activate combo
        sectionIntroModeCombo.setEnabled(sectionIntroBox.isSelected());

    }

    // -----------------------------------------------------------------------------------------------------------------------------------------
    // Load & Save
    // -----------------------------------------------------------------------------------------------------------------------------------------

    /**
     * Load settings
     */
    public void loadSettings() {

        // GroupSectionIntro
        String groupSectionIntro = module.getParameterString("GroupSectionIntro", "never");
        // Matched case-insensitively, so "Always" or "CHILD" also load. Any other value hits no
        // branch and leaves the checkbox, the combo selection and its enabled state unchanged. For
        // example, on a fresh panel the combo stays enabled while the box is clear.
        if (groupSectionIntro.equalsIgnoreCase("never")) {
            sectionIntroBox.setSelected(false);
            sectionIntroModeCombo.setEnabled(false);
        } else if (groupSectionIntro.equalsIgnoreCase("always")) {
            sectionIntroBox.setSelected(true);
            sectionIntroModeCombo.setEnabled(true);
            sectionIntroModeCombo.setSelectedIndex(0);
        } else if (groupSectionIntro.equalsIgnoreCase("child")) {
            sectionIntroBox.setSelected(true);
            sectionIntroModeCombo.setEnabled(true);
            sectionIntroModeCombo.setSelectedIndex(1);
        }

        // GroupEmptyHeadings
        createEmptySectionsBox.setSelected(module.getParameterBoolean("GroupEmptyHeadings", false));

        // PartIsGrouping
        partGroupingBox.setSelected(module.getParameterBoolean("PartIsGrouping", true));

    }

    /**
     * Save settings
     */
    public void saveSettings() {

        // GroupSectionIntro
        if (!sectionIntroBox.isSelected()) {
            // A cleared checkbox saves "never" whatever the combo shows. Otherwise index 0 saves
            // "always" and any other index saves "child", so a loaded "child" selects index 1 and
            // is written back as "child".
            module.setParameter("GroupSectionIntro", "never");
        } else if (sectionIntroModeCombo.getSelectedIndex() == 0) {
            module.setParameter("GroupSectionIntro", "always");
        } else {
            module.setParameter("GroupSectionIntro", "child");
        }

        // PartIsGrouping
        module.setParameter("PartIsGrouping", new Boolean(partGroupingBox.isSelected()));

        // GroupEmptyHeadings
        module.setParameter("GroupEmptyHeadings", new Boolean(createEmptySectionsBox.isSelected()));

    }

    // Variables
    private JCheckBox createEmptySectionsBox;
    /**
     * A ticked state means GroupSectionIntro is something other than "never", and the combo beside
     * it then chooses between "always" and "child".
     */
    private JCheckBox sectionIntroBox;
    private JComboBox sectionIntroModeCombo;
    private JPanel sectionIntroPanel;
    private JPanel groupingPanel;
    private JLabel optionsLabel;
    private JCheckBox partGroupingBox;

}
