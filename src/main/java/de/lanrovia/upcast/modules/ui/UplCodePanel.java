/*
 * Swing panel with two tabs for editing the free-text parameters UPLCode and UPLParameters of a
 * UplCodeProcessor. The constructor lays out a Parameters tab with a plain text area and a Code
 * tab with a CodeTextArea inside a syntax-aware scroll pane, and it opens on the Code tab.
 * loadSettings fills both text areas from the module and puts their carets at the start.
 * saveSettings writes both texts back under the same two keys.
 */
package de.lanrovia.upcast.modules.ui;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rtextarea.RTextScrollPane;

import de.lanrovia.util.gui.text.CodeTextArea;

public class UplCodePanel extends JPanel {

    Frame frame;
    /**
     * Supplies the application preferences for the code editor during construction, and holds the
     * two text parameters that are loaded and saved below.
     */
    de.lanrovia.upcast.modules.impl.UplCodeProcessor module;

    /**
     * Simple constructor
     */
    public UplCodePanel(Frame frame, de.lanrovia.upcast.modules.impl.UplCodeProcessor module) {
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
        // Scroll pane built around a fresh RSyntaxTextArea with the boolean line-number flag set.
        // setViewportView further down puts codeArea in its place as the visible view.
        codeScroll = new RTextScrollPane(new RSyntaxTextArea(), true);
        // CodeTextArea is built from the module's application preferences here, so a null module
        // makes the constructor throw a NullPointerException.
        codeArea = new CodeTextArea(module.getApplicationPreferences());
        codeLabel = new JLabel();

        setMinimumSize(new Dimension(204, 269));
        setOpaque(false);
        setLayout(new GridBagLayout());

        parametersPanel.setOpaque(false);
        parametersPanel.setLayout(new GridBagLayout());

        parametersScroll.setAlignmentX(0.0F);
        parametersScroll.setAlignmentY(0.0F);
        parametersScroll.setAutoscrolls(true);

        // Twenty columns and five rows only seed the preferred size; the scroll pane and the grid
        // weights let the area grow with the tab.
        parametersArea.setColumns(20);
        parametersArea.setFont(new Font("Monospaced", 0, 13));
        parametersArea.setRows(5);
        parametersScroll.setViewportView(parametersArea);

        // Inside each tab the label sits in row 0 and the scroll pane in row 1. The pane takes all
        // spare space through weights of 1.0, fills both directions and keeps 20-pixel side
        // insets.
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
        gridBagConstraints.insets = new Insets(0, 20, 0, 0);
        codePanel.add(codeLabel, gridBagConstraints);

        tabs.addTab("Code", codePanel);

        // Index 1 is the Code tab, the second one added, so the panel opens on the code editor
        // rather than on the parameters.
        tabs.setSelectedIndex(1);

        GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
        gridBagConstraints2.gridx = 0;
        gridBagConstraints2.gridy = 0;
        gridBagConstraints2.fill = GridBagConstraints.BOTH;
        gridBagConstraints2.weightx = 1.0;
        gridBagConstraints2.weighty = 1.0;
        add(tabs, gridBagConstraints2);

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
        // moveCaretPosition(0) leaves a selection running from the old mark to offset 0. Setting
        // both selection ends to 0 collapses it, so freshly loaded text shows no highlight and the
        // caret rests at the top.
        codeArea.setSelectionStart(0);
        codeArea.setSelectionEnd(0);
        parametersArea.moveCaretPosition(0);
        parametersArea.setSelectionStart(0);
        parametersArea.setSelectionEnd(0);

    }

    /**
     * Save settings
     */
    public void saveSettings() {

        // UPLCode
        module.setParameter("UPLCode", codeArea.getText());

        // UPLParameters
        module.setParameter("UPLParameters", parametersArea.getText());

    }

    // Variables
    private JPanel codePanel;
    private JLabel codeLabel;
    private JPanel parametersPanel;
    private JLabel parametersLabel;
    private JTextArea codeArea;
    private JScrollPane codeScroll;
    private JTextArea parametersArea;
    private JScrollPane parametersScroll;
    private JTabbedPane tabs;

}
