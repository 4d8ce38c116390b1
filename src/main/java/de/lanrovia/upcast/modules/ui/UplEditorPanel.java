/*
 * Swing panel for a UplTreeProcessor that edits its UPL code and parameters plus post-processing
 * options. These options are whether a grouper and an element splitter run, a free-text grouping
 * colors list, and the order in which colors are processed. The constructor builds three tabs,
 * Parameters, Code and Post Processing, and opens on Code. loadSettings copies the module's
 * parameters into the controls and saveSettings writes them back. The processing-order combo is
 * translated to and from "alphabetic", "first" and "only" by position, so its three entries and
 * both translation blocks must stay aligned.
 */
package de.lanrovia.upcast.modules.ui;

import java.awt.Dimension;
import java.awt.Font;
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
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rtextarea.RTextScrollPane;

import de.lanrovia.util.gui.text.CodeTextArea;

public class UplEditorPanel extends JPanel {

    Frame frame;
    /**
     * Provides the preferences for the code editor while buildUi runs, so it must be non-null at
     * construction. It also holds every parameter loaded and saved by this panel.
     */
    de.lanrovia.upcast.modules.impl.UplTreeProcessor module;

    /**
     * Simple constructor
     */
    public UplEditorPanel(Frame frame, de.lanrovia.upcast.modules.impl.UplTreeProcessor module) {
        this.frame = frame;
        this.module = module;
        buildUi();
    }

    /**
     * Builds the user interface
     */
    private void buildUi() {

        tabs = new JTabbedPane();
        parametersPanel = new JPanel();
        parametersScroll = new JScrollPane();
        parametersArea = new JTextArea();
        parametersLabel = new JLabel();
        codePanel = new JPanel();
        // Scroll pane created around a fresh RSyntaxTextArea with the line-number flag set;
        // setViewportView below replaces that view with codeArea.
        codeScroll = new RTextScrollPane(new RSyntaxTextArea(), true);
        codeArea = new CodeTextArea(module.getApplicationPreferences());
        codeLabel = new JLabel();
        postProcessingPanel = new JPanel();
        groupingPanel = new JPanel();
        grouperBox = new JCheckBox();
        processingOrderLabel = new JLabel();
        processingOrderCombo = new JComboBox();
        groupingColorsScroll = new JScrollPane();
        groupingColorsArea = new JTextArea();
        splitterPanel = new JPanel();
        splitterBox = new JCheckBox();

        setMinimumSize(new Dimension(204, 269));
        setOpaque(false);
        setLayout(new GridBagLayout());

        parametersPanel.setOpaque(false);
        parametersPanel.setLayout(new GridBagLayout());

        parametersScroll.setAlignmentX(0.0F);
        parametersScroll.setAlignmentY(0.0F);
        parametersScroll.setAutoscrolls(true);

        parametersArea.setColumns(20);
        parametersArea.setFont(new Font("Monospaced", 0, 13));
        parametersArea.setRows(5);
        parametersScroll.setViewportView(parametersArea);

        // Each text tab uses the same grid: the label in row 0 and the scroll pane in row 1. The
        // pane has weights of 1.0, fills both directions and keeps 20-pixel side insets.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(10, 20, 10, 20);
        parametersPanel.add(parametersScroll, gridBagConstraints);

        parametersLabel.setText("UPL Parameters:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 20, 0, 0);
        parametersPanel.add(parametersLabel, gridBagConstraints);

        tabs.addTab("Parameters", parametersPanel);

        codePanel.setOpaque(false);
        codePanel.setLayout(new GridBagLayout());

        codeScroll.setAlignmentX(0.0F);
        codeScroll.setAlignmentY(0.0F);
        codeScroll.setAutoscrolls(true);
        codeScroll.setPreferredSize(new Dimension(300, 300));

        codeArea.setColumns(20);
        codeArea.setFont(new Font("Monospaced", 0, 13));
        codeArea.setRows(5);
        codeArea.setAlignmentX(0.0F);
        codeArea.setAlignmentY(0.0F);
        codeArea.setName("UPLCode");
        codeScroll.setViewportView(codeArea);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(10, 20, 10, 20);
        codePanel.add(codeScroll, gridBagConstraints);

        codeLabel.setText("UPL Code:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(10, 20, 0, 0);
        codePanel.add(codeLabel, gridBagConstraints);

        tabs.addTab("Code", codePanel);

        postProcessingPanel.setOpaque(false);
        postProcessingPanel.setLayout(new GridBagLayout());

        groupingPanel.setOpaque(false);
        groupingPanel.setLayout(new GridBagLayout());

        // Bold checkbox heading the grouping block in row 0. Its state is only stored as
        // RunGrouper and does not enable or disable the controls below it.
        grouperBox.setFont(new Font("Lucida Grande", 1, 13));
        grouperBox.setText("Grouper");
        grouperBox.setContentAreaFilled(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        groupingPanel.add(grouperBox, gridBagConstraints);

        // No gridy is set, so it stays RELATIVE and GridBagLayout places the label directly below
        // the last component added in column 0, the grouper checkbox. That puts it on row 1, level
        // with the combo at gridx 1.
        processingOrderLabel.setText("Processing order:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.insets = new Insets(4, 26, 8, 4);
        groupingPanel.add(processingOrderLabel, gridBagConstraints);

        // Entry positions are the contract with loadSettings and saveSettings: 0 stands for
        // "alphabetic", 1 for "first" and 2 for "only".
        processingOrderCombo.setModel(new DefaultComboBoxModel(new String[]{"all colors in alphabetical order", "colors in specified order, then all remaining:", "only these colors in specified order:"}));
        processingOrderCombo.setMinimumSize(new Dimension(360, 27));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(4, 0, 8, 0);
        groupingPanel.add(processingOrderCombo, gridBagConstraints);

        groupingColorsScroll.setAutoscrolls(true);

        groupingColorsArea.setColumns(20);
        groupingColorsArea.setFont(new Font("Monospaced", 0, 13));
        groupingColorsArea.setRows(4);
        // loadSettings overwrites this text with the GroupingColors value, so this string is
        // visible only before the first load.
        groupingColorsArea.setText("Testtext");
        groupingColorsArea.setWrapStyleWord(true);
        groupingColorsArea.setMinimumSize(new Dimension(0, 32));
        groupingColorsScroll.setViewportView(groupingColorsArea);

        // Again no gridy is set, so the colors area lands below the label in column 0, on row 2.
        // REMAINDER stretches it to the last column, so it also spans the width under the combo.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(0, 26, 8, 0);
        groupingPanel.add(groupingColorsScroll, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
        gridBagConstraints.weightx = 1.0;
        // The grouping block has weighty 0.5 and the splitter block 1.0, so extra height is split
        // 1:2. For example, 300 spare pixels give about 100 to grouping and 200 to the splitter.
        gridBagConstraints.weighty = 0.5;
        gridBagConstraints.insets = new Insets(0, 10, 10, 10);
        postProcessingPanel.add(groupingPanel, gridBagConstraints);

        splitterPanel.setOpaque(false);
        splitterPanel.setLayout(new GridBagLayout());

        splitterBox.setFont(new Font("Lucida Grande", 1, 13));
        splitterBox.setText("Element Splitter");
        splitterBox.setContentAreaFilled(false);
        splitterBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onSplitterToggled(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
        gridBagConstraints.weightx = 1.0;
        splitterPanel.add(splitterBox, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(0, 10, 10, 10);
        postProcessingPanel.add(splitterPanel, gridBagConstraints);

        tabs.addTab("Post Processing", postProcessingPanel);

        // Index 1 is the Code tab; Parameters is 0 and Post Processing is 2.
        tabs.setSelectedIndex(1);

        GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
        gridBagConstraints2.gridx = 0;
        gridBagConstraints2.gridy = 0;
        gridBagConstraints2.fill = GridBagConstraints.BOTH;
        gridBagConstraints2.weightx = 1.0;
        gridBagConstraints2.weighty = 1.0;
        add(tabs, gridBagConstraints2);

    }

    /**
     * Splitter toggled (nothing to do)
     */
    private void onSplitterToggled(ActionEvent evt) {
    }

    // -----------------------------------------------------------------------------------------------------------------------------------------
    // Load & Save
    // -----------------------------------------------------------------------------------------------------------------------------------------

    /**
     * Load settings
     */
    public void loadSettings() {

        // UPLCode
        codeArea.setText(module.getParameterString("UPLCode", ""));

        // UPLParameters
        parametersArea.setText(module.getParameterString("UPLParameters", ""));

        // Caret to top
        codeArea.moveCaretPosition(0);
        // moveCaretPosition(0) leaves a selection from the old mark to 0; setting both ends to 0
        // collapses it, so no loaded text stays highlighted.
        codeArea.setSelectionStart(0);
        codeArea.setSelectionEnd(0);
        parametersArea.moveCaretPosition(0);
        parametersArea.setSelectionStart(0);
        parametersArea.setSelectionEnd(0);

        // GroupingColors
        groupingColorsArea.setText(module.getParameterString("GroupingColors", ""));

        // GroupingColorOrder
        String groupingColorOrder = module.getParameterString("GroupingColorOrder", "alphabetic");
        // Uses exact, case-sensitive matches: "alphabetic" selects 0 and "only" selects 2.
        // Everything else, such as "first", "Alphabetic" or an empty string, selects 1, which
        // saveSettings then writes back as "first".
        if (groupingColorOrder.equals("alphabetic")) {
            processingOrderCombo.setSelectedIndex(0);
        } else if (groupingColorOrder.equals("only")) {
            processingOrderCombo.setSelectedIndex(2);
        } else {
            processingOrderCombo.setSelectedIndex(1);
        }

        // RunSplitter
        splitterBox.setSelected(module.getParameterBoolean("RunSplitter", false));

        // RunGrouper
        grouperBox.setSelected(module.getParameterBoolean("RunGrouper", false));

    }

    /**
     * Save settings
     */
    public void saveSettings() {

        // UPLCode
        module.setParameter("UPLCode", codeArea.getText());

        // UPLParameters
        module.setParameter("UPLParameters", parametersArea.getText());

        // GroupingColors
        module.setParameter("GroupingColors", groupingColorsArea.getText());

        // GroupingColorOrder
        switch (processingOrderCombo.getSelectedIndex()) {

            // Indexes 0 and 2 map back to the two strings loadSettings recognises. Index 1, and
            // any other index such as -1 when nothing is selected, stores "first".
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

        // RunGrouper
        module.setParameter("RunGrouper", new Boolean(grouperBox.isSelected()));

        // RunSplitter
        module.setParameter("RunSplitter", new Boolean(splitterBox.isSelected()));

    }

    // Variables
    private JPanel codePanel;
    private JLabel codeLabel;
    /**
     * Text stored and reloaded as GroupingColors exactly as typed; this panel does no parsing of
     * its content.
     */
    private JTextArea groupingColorsArea;
    private JScrollPane groupingColorsScroll;
    private JPanel groupingPanel;
    private JComboBox processingOrderCombo;
    private JLabel processingOrderLabel;
    private JPanel parametersPanel;
    private JLabel parametersLabel;
    private JPanel postProcessingPanel;
    private JCheckBox grouperBox;
    private JCheckBox splitterBox;
    private JPanel splitterPanel;
    private JTextArea codeArea;
    private JScrollPane codeScroll;
    private JTextArea parametersArea;
    private JScrollPane parametersScroll;
    private JTabbedPane tabs;

}
