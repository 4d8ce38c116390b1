/*
 * Builds a Swing form for four settings of the XMLImporter it is given: a source location, a
 * discard-ignorable-whitespace flag, a fallback location for an external DTD subset, and an
 * attach-locator flag. The constructor only creates and lays out the widgets. loadParameters
 * copies the module's stored values into them and saveParameters writes the widget states back, so
 * a caller loads before showing the panel and saves when the user confirms. Both Choose buttons
 * open a file dialog and pass the chosen file's URL string through the module's pipeline before
 * filling their field. The whitespace checkbox decides whether the DTD subset controls are
 * enabled, both on user clicks and after a load.
 */
package de.lanrovia.upcast.modules.ui;

import de.lanrovia.util.inout.DiskFile;
import de.lanrovia.upcast.modules.impl.XMLImporter;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * ParserSettingsPanel.java - provides UI to adjust parameters for the XML importer.
 */

public class ParserSettingsPanel extends JPanel {
    /**
     * Owner frame handed to the file dialogs opened by the Choose buttons.
     */
    Frame parentFrame;
    /**
     * Module whose parameters this panel reads and writes; it also supplies the application
     * preferences for the dialogs and the pipeline that rewrites chosen paths.
     */
    XMLImporter module;
    
    public ParserSettingsPanel(Frame parentFrame, XMLImporter module) {
        this.parentFrame = parentFrame;
        this.module = module;
        initComponents();
    }
    
    /**
     * Creates every widget and places it in a four-row GridBagLayout: row 0 holds the source
     * label, field and button, row 1 the options label and whitespace checkbox, row 2 the indented
     * DTD subset sub-panel, and row 3 the locator checkbox. Listeners are attached here, but no
     * module value is read until loadParameters runs.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        sourceLabel = new JLabel();
        sourceField = new JTextField();
        sourceChooseButton = new JButton();
        optionsLabel = new JLabel();
        discardWhitespaceCheckBox = new JCheckBox();
        dtdSubsetPanel = new JPanel();
        dtdSubsetLabel = new JLabel();
        dtdSubsetField = new JTextField();
        dtdSubsetChooseButton = new JButton();
        attachLocatorCheckBox = new JCheckBox();
        spacerPanel = new JPanel();

        // The panel and its checkboxes leave their background unpainted so the surrounding
        // container's background shows through.
        this.setOpaque(false);
        this.setLayout(new GridBagLayout());

        sourceLabel.setText("Source File:");
        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();

        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.anchor = GridBagConstraints.EAST;
        gridBagConstraints1.insets = new Insets(0, 8, 0, 8);
        this.add(sourceLabel, gridBagConstraints1);

        sourceField.setText("jTextField1");
        GridBagConstraints gridBagConstraints2 = new GridBagConstraints();

        gridBagConstraints2.gridx = 1;
        gridBagConstraints2.gridy = 0;
        gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints2.anchor = GridBagConstraints.WEST;
        // weightx 1.0 gives column 1 all extra horizontal width, so the source field grows with
        // the panel while the label and button keep their preferred widths.
        gridBagConstraints2.weightx = 1.0;
        this.add(sourceField, gridBagConstraints2);

        sourceChooseButton.setText("Choose…");
        sourceChooseButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onChooseSource(evt);
            }
        });

        GridBagConstraints gridBagConstraints3 = new GridBagConstraints();

        gridBagConstraints3.gridx = 2;
        gridBagConstraints3.gridy = 0;
        this.add(sourceChooseButton, gridBagConstraints3);

        optionsLabel.setText("Options:");
        GridBagConstraints gridBagConstraints4 = new GridBagConstraints();

        gridBagConstraints4.gridx = 0;
        gridBagConstraints4.gridy = 1;
        gridBagConstraints4.anchor = GridBagConstraints.EAST;
        gridBagConstraints4.insets = new Insets(8, 8, 0, 8);
        this.add(optionsLabel, gridBagConstraints4);

        discardWhitespaceCheckBox.setText("Discard ignorable whitespace");
        discardWhitespaceCheckBox.setContentAreaFilled(false);
        discardWhitespaceCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onDiscardWhitespaceToggled(evt);
            }
        });
        GridBagConstraints gridBagConstraints5 = new GridBagConstraints();

        gridBagConstraints5.gridx = 1;
        gridBagConstraints5.gridy = 1;
        // Spanning columns 1 and 2 lets the long checkbox text run under the Choose button instead
        // of widening column 1.
        gridBagConstraints5.gridwidth = 2;
        gridBagConstraints5.anchor = GridBagConstraints.FIRST_LINE_START;
        gridBagConstraints5.insets = new Insets(8, 0, 0, 0);
        this.add(discardWhitespaceCheckBox, gridBagConstraints5);

        dtdSubsetPanel.setOpaque(false);
        dtdSubsetPanel.setPreferredSize(new Dimension(628, 30));
        dtdSubsetPanel.setLayout(new GridBagLayout());

        dtdSubsetLabel.setText("External DTD subset fallback:");
        GridBagConstraints gridBagConstraints6 = new GridBagConstraints();

        gridBagConstraints6.anchor = GridBagConstraints.LINE_END;
        gridBagConstraints6.insets = new Insets(0, 0, 0, 8);
        dtdSubsetPanel.add(dtdSubsetLabel, gridBagConstraints6);

        dtdSubsetField.setText("jTextField1");
        // GridBagLayout falls back to minimum sizes when the panel is narrower than preferred, so
        // this keeps the DTD subset field at least 320 pixels wide.
        dtdSubsetField.setMinimumSize(new Dimension(320, 22));
        GridBagConstraints gridBagConstraints7 = new GridBagConstraints();

        gridBagConstraints7.gridx = 1;
        gridBagConstraints7.gridy = 0;
        gridBagConstraints7.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints7.anchor = GridBagConstraints.FIRST_LINE_START;
        gridBagConstraints7.weightx = 1.0;
        gridBagConstraints7.insets = new Insets(2, 0, 0, 0);
        dtdSubsetPanel.add(dtdSubsetField, gridBagConstraints7);

        dtdSubsetChooseButton.setText("Choose…");
        dtdSubsetChooseButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onChooseDtdSubset(evt);
            }
        });

        GridBagConstraints gridBagConstraints8 = new GridBagConstraints();

        gridBagConstraints8.gridx = 2;
        gridBagConstraints8.gridy = 0;
        gridBagConstraints8.anchor = GridBagConstraints.FIRST_LINE_START;
        gridBagConstraints8.insets = new Insets(0, 8, 0, 0);
        dtdSubsetPanel.add(dtdSubsetChooseButton, gridBagConstraints8);

        GridBagConstraints gridBagConstraints9 = new GridBagConstraints();

        gridBagConstraints9.gridx = 1;
        gridBagConstraints9.gridy = 2;
        // REMAINDER makes the sub-panel span to the last column, and the left inset of 28 indents
        // it under the whitespace checkbox that enables it.
        gridBagConstraints9.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints9.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints9.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints9.weightx = 1.0;
        gridBagConstraints9.insets = new Insets(4, 28, 0, 0);
        this.add(dtdSubsetPanel, gridBagConstraints9);

        attachLocatorCheckBox.setText("Attach locator info");
        attachLocatorCheckBox.setContentAreaFilled(false);
        attachLocatorCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onAttachLocatorToggled(evt);
            }
        });
        GridBagConstraints gridBagConstraints10 = new GridBagConstraints();

        gridBagConstraints10.gridx = 1;
        gridBagConstraints10.gridy = 3;
        gridBagConstraints10.gridwidth = 2;
        gridBagConstraints10.anchor = GridBagConstraints.FIRST_LINE_START;
        gridBagConstraints10.insets = new Insets(8, 0, 0, 0);
        this.add(attachLocatorCheckBox, gridBagConstraints10);

        spacerPanel.setOpaque(false);
        GridBagConstraints gridBagConstraints11 = new GridBagConstraints();

        gridBagConstraints11.gridx = 0;
        gridBagConstraints11.gridy = 3;
        gridBagConstraints11.gridwidth = 3;
        gridBagConstraints11.fill = GridBagConstraints.BOTH;
        // The spacer's weighty of 1.0 gives row 3 all extra vertical space; because the locator
        // checkbox anchors to the first line start of that row, the rows above stay packed at the
        // top instead of spreading down the panel.
        gridBagConstraints11.weighty = 1.0;
        this.add(spacerPanel, gridBagConstraints11);

    }//GEN-END:initComponents
    
    /**
     * Opens a file dialog for the source document and fills the source field with the location
     * returned by the pipeline's makeRelativePath.
     */
    private void onChooseSource(ActionEvent evt) {//GEN-FIRST:event_onChooseSource
        DiskFile source = DiskFile.PickFileOpen(parentFrame, "Source File", "sourcefileXML", null, module.getApplicationPreferences());
        if (source != null) {
            // Holding Alt while clicking flips the second argument of makeRelativePath. If the
            // dialog is cancelled, the field keeps its current text.
            sourceField.setText(module.getPipeline().makeRelativePath(source.toURLString(),
                ((evt.getModifiers() & ActionEvent.ALT_MASK) != ActionEvent.ALT_MASK), true));
        }
    }//GEN-LAST:event_onChooseSource
    
    private void onAttachLocatorToggled(ActionEvent evt) {//GEN-FIRST:event_onAttachLocatorToggled
        
    }//GEN-LAST:event_onAttachLocatorToggled
    
    private void onChooseDtdSubset(ActionEvent evt) {//GEN-FIRST:event_onChooseDtdSubset
        // Shares the "xmlcatalog" dialog key with the DTD subset and Relax NG schema dialogs of
        // the validator panel; apart from title and target field it follows the same steps as
        // onChooseSource, including the Alt rule.
        DiskFile source = DiskFile.PickFileOpen(parentFrame, "External DTD Subset Location", "xmlcatalog", null, module.getApplicationPreferences());
        if (source != null) {
            dtdSubsetField.setText(module.getPipeline().makeRelativePath(source.toURLString(),
                ((evt.getModifiers() & ActionEvent.ALT_MASK) != ActionEvent.ALT_MASK), true));
        }
    }//GEN-LAST:event_onChooseDtdSubset
    
    /**
     * Enables the three DTD subset controls exactly when the whitespace checkbox is ticked. A
     * checkbox fires action events on user clicks but not on setSelected, so loadParameters
     * repeats these lines itself.
     */
    private void onDiscardWhitespaceToggled(ActionEvent evt) {//GEN-FIRST:event_onDiscardWhitespaceToggled
        dtdSubsetLabel.setEnabled(discardWhitespaceCheckBox.isSelected());
        dtdSubsetField.setEnabled(discardWhitespaceCheckBox.isSelected());
        dtdSubsetChooseButton.setEnabled(discardWhitespaceCheckBox.isSelected());
    }//GEN-LAST:event_onDiscardWhitespaceToggled

    
    /**
     * Copies stored parameters into the widgets, using defaults when a parameter is absent: empty
     * text for both locations, whitespace discarding on and locator info off. With nothing stored,
     * the whitespace box therefore comes up ticked and the DTD subset controls enabled.
     */
    public void loadParameters() {
        sourceField.setText(module.getParameterString("SourceFile", ""));
        discardWhitespaceCheckBox.setSelected(module.getParameterBooleanResolve("DiscardIgnorableWhitespace", true));
        attachLocatorCheckBox.setSelected(module.getParameterBooleanResolve("AttachLocatorInfo", false));
        dtdSubsetField.setText(module.getParameterString("ExternalSubsetLocation", ""));
        
        // Brings the enabled state in line with the value just loaded, since setSelected above did
        // not run onDiscardWhitespaceToggled.
        dtdSubsetLabel.setEnabled(discardWhitespaceCheckBox.isSelected());
        dtdSubsetField.setEnabled(discardWhitespaceCheckBox.isSelected());
        dtdSubsetChooseButton.setEnabled(discardWhitespaceCheckBox.isSelected());
    }
    
    /**
     * Writes the four widget values back under the same keys loadParameters reads. Both text
     * fields are stored exactly as typed, without trimming, and the DTD subset location is saved
     * even while its field is disabled.
     */
    public void saveParameters() {
        module.setParameter("SourceFile", sourceField.getText());
        module.setParameter("DiscardIgnorableWhitespace", discardWhitespaceCheckBox.isSelected());
        module.setParameter("AttachLocatorInfo", attachLocatorCheckBox.isSelected());
        module.setParameter("ExternalSubsetLocation", dtdSubsetField.getText());
    }
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JCheckBox attachLocatorCheckBox;
    private JButton dtdSubsetChooseButton;
    private JButton sourceChooseButton;
    private JCheckBox discardWhitespaceCheckBox;
    private JLabel dtdSubsetLabel;
    private JTextField dtdSubsetField;
    /**
     * Holds the DTD subset label, field and button in its own GridBagLayout so the row can be
     * indented and enabled as a unit.
     */
    private JPanel dtdSubsetPanel;
    private JTextField sourceField;
    private JLabel sourceLabel;
    private JLabel optionsLabel;
    private JPanel spacerPanel;
    // End of variables declaration//GEN-END:variables
    
}
