/*
 * Presents the RTF importer's options as a four-tab Swing form (General, Images, Objects,
 * WordLink) and copies them to and from the importer's named parameters. The constructor builds
 * every widget and layout, then fills the five image-format combo boxes, whose item positions are
 * the shared code that loadSettings, saveSettings, the options-button logic and the option dialogs
 * all translate to and from format names. loadSettings reads each parameter, with a default, into
 * the widgets; saveSettings parses and bounds numeric text, encodes check-box groups into token
 * strings and writes everything back. Between those calls the widgets alone hold the settings, and
 * event handlers keep dependent controls enabled or disabled, open file and folder choosers, and
 * open per-format JPEG or PNG option dialogs.
 */
package de.lanrovia.upcast.modules.ui;

import de.lanrovia.upcast.modules.impl.RTFImporter;
import de.lanrovia.util.inout.DiskFile;
import de.lanrovia.util.sys.HostProperties;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashSet;
import java.util.Set;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.jdesktop.layout.GroupLayout;

/**
 * A panel whose only child is the tabbed pane; the importer given to the constructor is both the
 * source read by loadSettings and the target written by saveSettings. Until loadSettings runs, the
 * text fields show the placeholder texts set in buildComponents, such as jTextField1, and the
 * combos sit at index 0.
 */
public class RTFImportSettingsPanel extends JPanel {

    /**
     * Owner window passed to the file and folder choosers and to the JPEG and PNG option dialogs
     * opened from the Images tab.
     */
    Frame parentFrame;
    /**
     * Parameter store for every setting on the form; it also supplies the application preferences
     * that the choosers use to remember locations, and the pipeline whose makeRelativePath shapes
     * chosen paths.
     */
    RTFImporter importer;

    /**
     * Keeps the frame and importer for later handlers and builds the panel; it reads no
     * parameters, so loading values is a separate call to loadSettings.
     */
    public RTFImportSettingsPanel(Frame f, RTFImporter imp) {
        parentFrame = f;
        importer = imp;
        buildComponents();
        // Must follow buildComponents: it adds items to the combo boxes and sets visibility on the
        // two note areas, all of which are created there, so calling it first would hit null
        // fields. The formatEnabled array is an instance field initializer, so it is already set
        // when the combo events fired here reach setOptionsButtonState.
        populateFormatCombos();
    }

    /**
     * Item positions are the contract shared with formatNameToIndex, indexToFormatName,
     * formatEnabled and the edit…Options switches: 0 no change, 1 external command, 2 remove, then
     * target formats. WMF gets eight items ending in SVG, EMF gets four where position 3 is the
     * WMF substitute, and JPEG, PNG and PICT get seven without SVG. Adding the first item to an
     * empty combo selects it, which fires the combo's action listener and so runs
     * setOptionsButtonState at index 0.
     */
    private void populateFormatCombos() {
        // Clearing first means a repeat call does not duplicate items; on the empty combos left by
        // buildComponents it does nothing and fires no event.
        wmfFormatCombo.removeAllItems();
        wmfFormatCombo.addItem("(no change)");
        wmfFormatCombo.addItem("external cmd:");
        wmfFormatCombo.addItem("*remove*");
        // Position 3 is JPEG and position 4 is PNG in this list and in the JPEG, PNG and PICT
        // lists; these two positions are the only ones formatEnabled marks true, and the only
        // cases the edit…Options methods handle.
        wmfFormatCombo.addItem("JPEG");
        wmfFormatCombo.addItem("PNG");
        wmfFormatCombo.addItem("BMP");
        wmfFormatCombo.addItem("PICT");
        // SVG at position 7 exists only in the WMF list, so formatNameToIndex's result of 7 for
        // SVG is a valid selection only here; loadSettings catches the failure on the other combos
        // and falls back to position 0.
        wmfFormatCombo.addItem("SVG");

        emfFormatCombo.removeAllItems();
        emfFormatCombo.addItem("(no change)");
        emfFormatCombo.addItem("external cmd:");
        emfFormatCombo.addItem("*remove*");
        // Position 3 means something different in this list only, so indexToFormatName returns
        // UseWMFSubstitute for it when given the key EMFDestFormat, and setOptionsButtonState
        // keeps the EMF options button disabled at every position.
        emfFormatCombo.addItem("use WMF subst.");

        jpegFormatCombo.removeAllItems();
        jpegFormatCombo.addItem("(no change)");
        jpegFormatCombo.addItem("external cmd:");
        jpegFormatCombo.addItem("*remove*");
        jpegFormatCombo.addItem("JPEG");
        jpegFormatCombo.addItem("PNG");
        jpegFormatCombo.addItem("BMP");
        jpegFormatCombo.addItem("PICT");

        pngFormatCombo.removeAllItems();
        pngFormatCombo.addItem("(no change)");
        pngFormatCombo.addItem("external cmd:");
        pngFormatCombo.addItem("*remove*");
        pngFormatCombo.addItem("JPEG");
        pngFormatCombo.addItem("PNG");
        pngFormatCombo.addItem("BMP");
        pngFormatCombo.addItem("PICT");

        pictFormatCombo.removeAllItems();
        pictFormatCombo.addItem("(no change)");
        pictFormatCombo.addItem("external cmd:");
        pictFormatCombo.addItem("*remove*");
        pictFormatCombo.addItem("JPEG");
        pictFormatCombo.addItem("PNG");
        pictFormatCombo.addItem("BMP");
        pictFormatCombo.addItem("PICT");

        // The MathType and WordLink notes are hidden only when HostProperties reports platform
        // code 1, and shown for every other value.
        boolean showNotes = HostProperties.getHostPlatform() != 1;
        mathTypeNoteArea.setVisible(showNotes);
        wordLinkNoteArea.setVisible(showNotes);
    }

    /**
     * Creates every widget first, then configures and places them tab by tab in the order General,
     * Images, Objects, WordLink, which is also the tab order because addTab appends. Grid
     * coordinates, not the order of add calls, decide where a widget appears, so several widgets
     * are added before the row shown above them. Numeric arguments are Swing constants: GridBag
     * anchor 17 WEST, 18 NORTHWEST, 21 LINE_START, 22 LINE_END, 23 FIRST_LINE_START, 24
     * FIRST_LINE_END; fill 1 BOTH, 2 HORIZONTAL; gridwidth 0 REMAINDER; BoxLayout axis 1 Y_AXIS.
     */
    private void buildComponents() {
        // Every field is created in this first block, before any is configured, because the
        // listeners wired below and the combo events fired later by populateFormatCombos reach
        // widgets across all tabs, such as includeImagesBox and the custom command fields.
        modeButtonGroup = new ButtonGroup();
        tabbedPane = new JTabbedPane();
        generalPanel = new JPanel();
        optionsLabel = new JLabel();
        sourceFileLabel = new JLabel();
        sourceFileField = new JTextField();
        chooseSourceFileButton = new JButton();
        inlinePropertiesPanel = new JPanel();
        hoistInlinesBox = new JCheckBox();
        removeEmptyInlinesBox = new JCheckBox();
        combineClassStyleBox = new JCheckBox();
        revisionTrackingBox = new JCheckBox();
        useCssPagebreaksBox = new JCheckBox();
        listPanel = new JPanel();
        applyListHeuristicsBox = new JCheckBox();
        indentationLabel = new JLabel();
        indentationField = new JTextField();
        flattenOptionsPanel = new JPanel();
        flattenListsBox = new JCheckBox();
        flattenOptionsLabel = new JLabel();
        serializeMarkersPanel = new JPanel();
        serializeMarkersBox = new JCheckBox();
        separatorTop = new JSeparator();
        defaultFontSizeLabel = new JLabel();
        defaultFontSizeField = new JTextField();
        ptLabel = new JLabel();
        separatorMiddle = new JSeparator();
        noteHandlingLabel = new JLabel();
        footnoteHintLabel = new JLabel();
        noteHandlingPanel = new JPanel();
        noteMarkerDefinitionLabel = new JLabel();
        noteMarkerHandlingCombo = new JComboBox();
        markerMismatchPanel = new JPanel();
        markerMismatchLabel = new JLabel();
        noteMarkerValidationCombo = new JComboBox();
        separatorBottom = new JSeparator();
        literalStylesPanel = new JPanel();
        literalPassThroughBox = new JCheckBox();
        literalCharStyleField = new JTextField();
        charStyleLabel = new JLabel();
        literalParStyleField = new JTextField();
        paragraphStyleLabel = new JLabel();
        imagesPanel = new JPanel();
        includeImagesBox = new JCheckBox();
        imagesOptionsLabel = new JLabel();
        imageOptionsPanel = new JPanel();
        inlineCopiesBox = new JCheckBox();
        pixmapResolutionPanel = new JPanel();
        incomingDpiLabel = new JLabel();
        incomingDpiField = new JTextField();
        incomingDpiUnitLabel = new JLabel();
        outgoingDpiLabel = new JLabel();
        imageRenderingResolutionField = new JTextField();
        renderingDpiLabel = new JLabel();
        metafilePanel = new JPanel();
        exportImagesLabel = new JLabel();
        wmfPanel = new JPanel();
        wmfToLabel = new JLabel();
        wmfFormatCombo = new JComboBox();
        wmfOptionsButton = new JButton();
        wmfExtensionLabel = new JLabel();
        wmfCustomExtensionField = new JTextField();
        wmfCommandLabel = new JLabel();
        wmfCustomCommandField = new JTextField();
        emfPanel = new JPanel();
        emfToLabel = new JLabel();
        emfFormatCombo = new JComboBox();
        emfOptionsButton = new JButton();
        emfExtensionLabel = new JLabel();
        emfCustomExtensionField = new JTextField();
        emfCommandLabel = new JLabel();
        emfCustomCommandField = new JTextField();
        jpegPanel = new JPanel();
        jpegToLabel = new JLabel();
        jpegFormatCombo = new JComboBox();
        jpegOptionsButton = new JButton();
        jpegExtensionLabel = new JLabel();
        jpegCustomExtensionField = new JTextField();
        jpegCommandLabel = new JLabel();
        jpegCustomCommandField = new JTextField();
        pngPanel = new JPanel();
        pngToLabel = new JLabel();
        pngFormatCombo = new JComboBox();
        pngOptionsButton = new JButton();
        pngExtensionLabel = new JLabel();
        pngCustomExtensionField = new JTextField();
        pngCommandLabel = new JLabel();
        pngCustomCommandField = new JTextField();
        pictPanel = new JPanel();
        pictToLabel = new JLabel();
        pictFormatCombo = new JComboBox();
        pictOptionsButton = new JButton();
        pictExtensionLabel = new JLabel();
        pictCustomExtensionField = new JTextField();
        pictCommandLabel = new JLabel();
        pictCustomCommandField = new JTextField();
        tempFolderLabel = new JLabel();
        tempFolderField = new JTextField();
        chooseTempFolderButton = new JButton();
        objectsPanel = new JPanel();
        generalOptionsLabel = new JLabel();
        mathTypeOptionsLabel = new JLabel();
        includeMathmlBox = new JCheckBox();
        includeImageRepBox = new JCheckBox();
        embedObjectBox = new JCheckBox();
        extractObjectBox = new JCheckBox();
        mathTypeNoteArea = new JTextArea();
        wordLinkPanel = new JPanel();
        modeLabel = new JLabel();
        processDocRadio = new JRadioButton();
        processAllRadio = new JRadioButton();
        wordLinkOptionsLabel = new JLabel();
        runMacroBox = new JCheckBox();
        updateFieldsBox = new JCheckBox();
        updateHyperlinksBox = new JCheckBox();
        updateLinkedImagesBox = new JCheckBox();
        layoutPagebreaksBox = new JCheckBox();
        layoutLinebreaksBox = new JCheckBox();
        killTimeoutLabel = new JLabel();
        killTimeoutField = new JTextField();
        secondsLabel = new JLabel();
        debuggingLabel = new JLabel();
        copyTempRtfBox = new JCheckBox();
        wordLinkNoteArea = new JTextArea();

        // The outer panel is transparent and holds one GridBag cell, filled at the end of this
        // method by the tabbed pane.
        setOpaque(false);
        setLayout(new GridBagLayout());

        // The tabbed pane and the General and Images tabs use 720 by 670 as both minimum and
        // preferred size, so GridBagLayout has no smaller size to fall back to when space is
        // short; the Objects and WordLink tabs set only the preferred size.
        tabbedPane.setMinimumSize(new Dimension(720, 670));
        tabbedPane.setPreferredSize(new Dimension(720, 670));
        tabbedPane.setRequestFocusEnabled(false);
        generalPanel.setMinimumSize(new Dimension(720, 670));
        generalPanel.setOpaque(false);
        generalPanel.setPreferredSize(new Dimension(720, 670));
        generalPanel.setLayout(new GridBagLayout());

        // Column 0 of the General tab holds captions; this one is on row 1 with anchor
        // FIRST_LINE_END so it lines up with the top of the tall stack of checkboxes placed beside
        // it in the same row.
        optionsLabel.setText("Options:");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = 24;
        gridBagConstraints.insets = new Insets(12, 20, 12, 20);
        generalPanel.add(optionsLabel, gridBagConstraints);

        // Added after the Options caption but placed on row 0, so it shows above it; LINE_END
        // right-aligns captions against the inputs in column 1.
        sourceFileLabel.setText("Source file:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = 22;
        gridBagConstraints.insets = new Insets(12, 20, 12, 20);
        generalPanel.add(sourceFileLabel, gridBagConstraints);

        // Placeholder replaced by loadSettings with SourceFile. The field spans columns 1 and 2
        // and takes all extra width (weightx 1), which keeps the choose button in column 3 at the
        // right edge.
        sourceFileField.setText("jTextField1");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = 2;
        gridBagConstraints.anchor = 21;
        gridBagConstraints.weightx = 1.0D;
        gridBagConstraints.insets = new Insets(12, 0, 12, 0);
        generalPanel.add(sourceFileField, gridBagConstraints);

        chooseSourceFileButton.setText("Choose File...");
        // The anonymous listener passes the event through so pickSourceFile can read the modifier
        // keys held during the click.
        chooseSourceFileButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionevent) {
                pickSourceFile(actionevent);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = 21;
        gridBagConstraints.insets = new Insets(12, 12, 12, 32);
        generalPanel.add(chooseSourceFileButton, gridBagConstraints);

        inlinePropertiesPanel.setOpaque(false);
        // Stacks the five checkboxes and then the list and flatten sub-panels vertically, in the
        // order they are added below.
        inlinePropertiesPanel.setLayout(new BoxLayout(inlinePropertiesPanel, 1));
        hoistInlinesBox.setText("Hoist common inline properties to parent");
        // Nearly every checkbox in this class is drawn without a filled background and with zero
        // margin, matching the transparent panels they sit on.
        hoistInlinesBox.setContentAreaFilled(false);
        hoistInlinesBox.setMargin(new Insets(0, 0, 0, 0));
        inlinePropertiesPanel.add(hoistInlinesBox);

        removeEmptyInlinesBox.setText("Remove empty inlines");
        removeEmptyInlinesBox.setContentAreaFilled(false);
        removeEmptyInlinesBox.setMargin(new Insets(0, 0, 0, 0));
        inlinePropertiesPanel.add(removeEmptyInlinesBox);

        combineClassStyleBox.setText("Allow 'class' and 'style' attributes simultaneously on <inline> elements");
        combineClassStyleBox.setContentAreaFilled(false);
        combineClassStyleBox.setMargin(new Insets(0, 0, 0, 0));
        inlinePropertiesPanel.add(combineClassStyleBox);

        revisionTrackingBox.setText("Markup revision tracking using <inserted> and <deleted>");
        revisionTrackingBox.setContentAreaFilled(false);
        revisionTrackingBox.setMargin(new Insets(0, 0, 0, 0));
        inlinePropertiesPanel.add(revisionTrackingBox);

        useCssPagebreaksBox.setText("Use CSS for forced pagebreaks (where possible)");
        useCssPagebreaksBox.setContentAreaFilled(false);
        useCssPagebreaksBox.setMargin(new Insets(0, 0, 0, 0));
        inlinePropertiesPanel.add(useCssPagebreaksBox);

        // BoxLayout lines children up by their X alignment; a JPanel defaults to centered, so 0
        // (left) keeps this sub-panel flush with the left-aligned checkboxes above it.
        listPanel.setAlignmentX(0.0F);
        listPanel.setOpaque(false);
        listPanel.setLayout(new GridBagLayout());

        applyListHeuristicsBox.setText("Apply list structuring heuristics");
        applyListHeuristicsBox.setContentAreaFilled(false);
        applyListHeuristicsBox.setMargin(new Insets(0, 0, 0, 0));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = 17;
        listPanel.add(applyListHeuristicsBox, gridBagConstraints);

        indentationLabel.setText("  Indentation tolerance:");
        indentationLabel.setEnabled(false);
        listPanel.add(indentationLabel, new GridBagConstraints());

        indentationField.setText("200tw");
        indentationField.setEnabled(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = 2;
        gridBagConstraints.weightx = 1.0D;
        listPanel.add(indentationField, gridBagConstraints);

        inlinePropertiesPanel.add(listPanel);

        flattenOptionsPanel.setAlignmentX(0.0F);
        flattenOptionsPanel.setOpaque(false);
        flattenOptionsPanel.setLayout(new GridBagLayout());

        flattenListsBox.setText("Flatten list structures");
        flattenListsBox.setToolTipText("when checked, flattens the list structures to only the content items (paragraphs, tables, etc.) and adding attributes to those elements allowing re-creation of the list structures at a later stage");
        flattenListsBox.setContentAreaFilled(false);
        flattenListsBox.setMargin(new Insets(0, 0, 0, 0));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        // With gridy left at its RELATIVE default and this being the first component in the
        // sub-panel, the box lands on row 0, the same row that the flatten label and the marker
        // sub-panel use explicitly.
        gridBagConstraints.anchor = 23;
        flattenOptionsPanel.add(flattenListsBox, gridBagConstraints);

        flattenOptionsLabel.setText("   Flatten options:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = 24;
        gridBagConstraints.insets = new Insets(3, 0, 0, 0);
        flattenOptionsPanel.add(flattenOptionsLabel, gridBagConstraints);

        serializeMarkersPanel.setOpaque(false);
        serializeMarkersPanel.setLayout(new BoxLayout(serializeMarkersPanel, 1));
        serializeMarkersBox.setText("serialize markers");
        serializeMarkersBox.setContentAreaFilled(false);
        serializeMarkersPanel.add(serializeMarkersBox);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.anchor = 21;
        gridBagConstraints.weightx = 1.0D;
        gridBagConstraints.weighty = 1.0D;
        // Weights of 1 in both directions give this last cell all leftover space, which keeps the
        // checkbox and the Flatten options caption packed to the left.
        flattenOptionsPanel.add(serializeMarkersPanel, gridBagConstraints);

        inlinePropertiesPanel.add(flattenOptionsPanel);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        // REMAINDER width lets the whole stack span from column 1 to the last column of the tab,
        // across the source field and the choose button columns.
        gridBagConstraints.gridwidth = 0;
        gridBagConstraints.anchor = 21;
        gridBagConstraints.insets = new Insets(12, 0, 12, 0);
        generalPanel.add(inlinePropertiesPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 0;
        gridBagConstraints.fill = 2;
        gridBagConstraints.insets = new Insets(0, 20, 0, 20);
        // Separators span the full width on their own rows 2, 4 and 7, dividing the tab into
        // inline options, font size, note handling and literal styles.
        generalPanel.add(separatorTop, gridBagConstraints);

        defaultFontSizeLabel.setText("Default font size:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = 22;
        gridBagConstraints.insets = new Insets(0, 20, 0, 20);
        generalPanel.add(defaultFontSizeLabel, gridBagConstraints);

        // The fixed 48 by 22 size keeps the field short; loadSettings fills it from
        // DefaultFontSize, whose default is *, and saveSettings turns any text that is not an
        // integer back into *.
        defaultFontSizeField.setText("jTextField1");
        defaultFontSizeField.setMinimumSize(new Dimension(48, 22));
        defaultFontSizeField.setPreferredSize(new Dimension(48, 22));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = 21;
        gridBagConstraints.insets = new Insets(0, 0, 0, 8);
        generalPanel.add(defaultFontSizeField, gridBagConstraints);

        ptLabel.setText("pt");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = 21;
        generalPanel.add(ptLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 0;
        gridBagConstraints.fill = 2;
        gridBagConstraints.weightx = 1.0D;
        gridBagConstraints.insets = new Insets(0, 20, 0, 20);
        generalPanel.add(separatorMiddle, gridBagConstraints);

        noteHandlingLabel.setText("Note handling options:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = 22;
        gridBagConstraints.insets = new Insets(0, 20, 0, 20);
        generalPanel.add(noteHandlingLabel, gridBagConstraints);

        // Font style 2 is Font.ITALIC; this small 10-point subtitle sits in column 0 on row 6,
        // under the note-handling caption.
        footnoteHintLabel.setFont(new Font("Lucida Grande", 2, 10));
        footnoteHintLabel.setText("(foot/endnotes, annotations)");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.anchor = 22;
        gridBagConstraints.insets = new Insets(0, 20, 0, 20);
        generalPanel.add(footnoteHintLabel, gridBagConstraints);

        noteHandlingPanel.setOpaque(false);
        noteHandlingPanel.setLayout(new GridBagLayout());

        noteMarkerDefinitionLabel.setText("Marker in note definition:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = 21;
        noteHandlingPanel.add(noteMarkerDefinitionLabel, gridBagConstraints);

        // The three entries line up with the NoteMarkerHandling values loadSettings decodes and
        // saveSettings writes: 0 remove-style, 1 remove-content, 2 include.
        noteMarkerHandlingCombo.setModel(new DefaultComboBoxModel(new String[]{
                    "remove based on note reference character style", "remove based on content of reference", "include unchanged"
                }));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = 2;
        gridBagConstraints.anchor = 21;
        gridBagConstraints.weightx = 1.0D;
        noteHandlingPanel.add(noteMarkerHandlingCombo, gridBagConstraints);
        // This sub-panel goes to row 6 beside the italic hint, while the mismatch sub-panel built
        // next goes to row 5; so on screen the mismatch row appears first although this one is
        // built first.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.gridwidth = 0;
        gridBagConstraints.fill = 2;
        gridBagConstraints.insets = new Insets(0, 0, 0, 20);
        generalPanel.add(noteHandlingPanel, gridBagConstraints);

        markerMismatchPanel.setOpaque(false);
        markerMismatchPanel.setLayout(new GridBagLayout());

        markerMismatchLabel.setText("On marker mismatch between reference and definition:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = 21;
        markerMismatchPanel.add(markerMismatchLabel, gridBagConstraints);

        // The entries line up with the NoteMarkerValidation values none, warn and error, in that
        // order.
        noteMarkerValidationCombo.setModel(new DefaultComboBoxModel(new String[]{
                    "do nothing", "issue warning", "issue error"
                }));
        // Starts at issue error, the same choice loadSettings makes when the parameter is missing
        // or unrecognised.
        noteMarkerValidationCombo.setSelectedIndex(2);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = 2;
        gridBagConstraints.anchor = 21;
        gridBagConstraints.weightx = 1.0D;
        markerMismatchPanel.add(noteMarkerValidationCombo, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridwidth = 0;
        gridBagConstraints.fill = 2;
        gridBagConstraints.insets = new Insets(0, 0, 0, 20);
        generalPanel.add(markerMismatchPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.gridwidth = 0;
        gridBagConstraints.fill = 2;
        gridBagConstraints.insets = new Insets(0, 20, 0, 20);
        generalPanel.add(separatorBottom, gridBagConstraints);

        literalStylesPanel.setOpaque(false);
        literalStylesPanel.setLayout(new GridBagLayout());

        literalPassThroughBox.setText("Literal pass-through styles:");
        literalPassThroughBox.setContentAreaFilled(false);
        literalPassThroughBox.setMargin(new Insets(0, 0, 0, 0));
        // A click enables or disables both style name fields; loadSettings sets that enabled state
        // itself because setSelected does not fire this listener.
        literalPassThroughBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionevent) {
                toggleLiteralStyles(actionevent);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = 23;
        gridBagConstraints.insets = new Insets(12, 20, 12, 20);
        literalStylesPanel.add(literalPassThroughBox, gridBagConstraints);

        // The paragraph field is on row 0 and the character field on row 1, each in column 2
        // beside its caption in column 1; the checkbox alone occupies column 0, row 0.
        literalCharStyleField.setText("jTextField2");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = 2;
        gridBagConstraints.anchor = 23;
        gridBagConstraints.weightx = 1.0D;
        literalStylesPanel.add(literalCharStyleField, gridBagConstraints);

        charStyleLabel.setText("Character style names:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = 24;
        gridBagConstraints.weighty = 1.0D;
        gridBagConstraints.insets = new Insets(0, 0, 0, 12);
        literalStylesPanel.add(charStyleLabel, gridBagConstraints);

        literalParStyleField.setText("jTextField1");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = 2;
        gridBagConstraints.anchor = 23;
        gridBagConstraints.weightx = 1.0D;
        gridBagConstraints.insets = new Insets(12, 0, 0, 0);
        literalStylesPanel.add(literalParStyleField, gridBagConstraints);

        paragraphStyleLabel.setText("Paragraph style names:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = 24;
        gridBagConstraints.insets = new Insets(12, 0, 0, 12);
        literalStylesPanel.add(paragraphStyleLabel, gridBagConstraints);

        // fill BOTH with both weights at 1 makes the literal-styles row absorb the tab's leftover
        // height, keeping the rows above packed at the top.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.gridwidth = 0;
        gridBagConstraints.fill = 1;
        gridBagConstraints.anchor = 21;
        gridBagConstraints.weightx = 1.0D;
        gridBagConstraints.weighty = 1.0D;
        gridBagConstraints.insets = new Insets(0, 0, 0, 20);
        generalPanel.add(literalStylesPanel, gridBagConstraints);

        tabbedPane.addTab("General", generalPanel);

        // The Images tab stacks, top to bottom, the include checkbox (row 0), temporary folder
        // (row 1), options (row 2), resolution sub-panel (row 3) and the five per-format rows (row
        // 4).
        imagesPanel.setMinimumSize(new Dimension(720, 670));
        imagesPanel.setOpaque(false);
        imagesPanel.setPreferredSize(new Dimension(720, 670));
        imagesPanel.setLayout(new GridBagLayout());

        includeImagesBox.setText("Include images");
        includeImagesBox.setContentAreaFilled(false);
        includeImagesBox.setMargin(new Insets(0, 0, 0, 0));
        // A click re-enables or disables every image control and refreshes all five options
        // buttons; loadSettings does not go through this path, so after loading, the format combos
        // keep whatever enabled state they had.
        includeImagesBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionevent) {
                toggleImagesOptions(actionevent);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 0;
        gridBagConstraints.anchor = 23;
        gridBagConstraints.insets = new Insets(0, 20, 0, 20);
        imagesPanel.add(includeImagesBox, gridBagConstraints);

        imagesOptionsLabel.setText("Options:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = 24;
        gridBagConstraints.insets = new Insets(12, 20, 12, 20);
        imagesPanel.add(imagesOptionsLabel, gridBagConstraints);

        imageOptionsPanel.setOpaque(false);
        imageOptionsPanel.setLayout(new BoxLayout(imageOptionsPanel, 1));
        inlineCopiesBox.setText("Use inline copies instead of referenced original images (if available)");
        inlineCopiesBox.setContentAreaFilled(false);
        inlineCopiesBox.setMargin(new Insets(0, 0, 0, 0));
        imageOptionsPanel.add(inlineCopiesBox);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 0;
        gridBagConstraints.fill = 2;
        gridBagConstraints.anchor = 23;
        gridBagConstraints.insets = new Insets(12, 0, 12, 20);
        imagesPanel.add(imageOptionsPanel, gridBagConstraints);

        pixmapResolutionPanel.setOpaque(false);
        pixmapResolutionPanel.setLayout(new GridBagLayout());

        incomingDpiLabel.setText("Incoming images default resolution:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = 24;
        gridBagConstraints.insets = new Insets(0, 20, 8, 20);
        pixmapResolutionPanel.add(incomingDpiLabel, gridBagConstraints);

        // Placeholder replaced by DefaultPixmapResolution, default *, which saveSettings stores
        // back as * whenever the text does not parse as an integer.
        incomingDpiField.setText("jTextField1");
        incomingDpiField.setMinimumSize(new Dimension(40, 22));
        incomingDpiField.setPreferredSize(new Dimension(40, 22));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = 23;
        pixmapResolutionPanel.add(incomingDpiField, gridBagConstraints);

        incomingDpiUnitLabel.setText("dpi");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 0;
        gridBagConstraints.fill = 2;
        gridBagConstraints.weightx = 1.0D;
        gridBagConstraints.insets = new Insets(0, 8, 0, 20);
        pixmapResolutionPanel.add(incomingDpiUnitLabel, gridBagConstraints);

        outgoingDpiLabel.setText("Outgoing images rendering resolution:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = 24;
        gridBagConstraints.insets = new Insets(0, 20, 8, 20);
        pixmapResolutionPanel.add(outgoingDpiLabel, gridBagConstraints);

        // Receives ImageRenderingResolution, default 96, which saveSettings clamps to 20..360.
        imageRenderingResolutionField.setText("jTextField2");
        imageRenderingResolutionField.setMinimumSize(new Dimension(40, 22));
        imageRenderingResolutionField.setPreferredSize(new Dimension(40, 22));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = 23;
        pixmapResolutionPanel.add(imageRenderingResolutionField, gridBagConstraints);

        renderingDpiLabel.setText("dpi");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 0;
        gridBagConstraints.fill = 2;
        gridBagConstraints.weightx = 1.0D;
        gridBagConstraints.insets = new Insets(0, 8, 0, 20);
        pixmapResolutionPanel.add(renderingDpiLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 0;
        gridBagConstraints.fill = 2;
        gridBagConstraints.anchor = 23;
        gridBagConstraints.weightx = 1.0D;
        imagesPanel.add(pixmapResolutionPanel, gridBagConstraints);

        metafilePanel.setOpaque(false);
        metafilePanel.setLayout(new BoxLayout(metafilePanel, 1));
        // Vertical alignment 1 is SwingConstants.TOP and text position 10 is LEADING; the heading
        // sits above the five per-format rows in the vertical BoxLayout.
        exportImagesLabel.setText("Export embedded images of type\u2026");
        exportImagesLabel.setVerticalAlignment(1);
        exportImagesLabel.setAlignmentY(0.0F);
        exportImagesLabel.setHorizontalTextPosition(10);
        metafilePanel.add(exportImagesLabel);

        // Each per-format sub-panel is aligned left and top so BoxLayout stacks the five rows
        // flush under the heading.
        wmfPanel.setAlignmentX(0.0F);
        wmfPanel.setAlignmentY(0.0F);
        wmfPanel.setOpaque(false);
        wmfToLabel.setText("WMF to");

        // Every selection fires this listener, including the programmatic ones from
        // setSelectedIndex in loadSettings and the first addItem in populateFormatCombos, so the
        // options button and command fields always track the current position.
        wmfFormatCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionevent) {
                onWMFFormatChanged(actionevent);
            }
        });
        wmfOptionsButton.setText("Options\u2026");
        wmfOptionsButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionevent) {
                editWMFOptions(actionevent);
            }
        });
        wmfExtensionLabel.setText("File extension:");

        wmfCustomExtensionField.setText("jTextField3");
        wmfCommandLabel.setText("Command:");
        wmfCustomCommandField.setText("jTextField4");
        GroupLayout wmfpanelLayout = new GroupLayout(wmfPanel);
        wmfPanel.setLayout(wmfpanelLayout);
        // Two columns follow the WMF to label: the first holds the combo, fixed at 152 pixels
        // (PREFERRED_SIZE, -2, as minimum and maximum), above the extension label and field, in a
        // non-resizable group so the field, preferring 0, takes the width the combo sets; the
        // second holds the Options button above the command label and a field that prefers 512
        // pixels and may grow to Short.MAX_VALUE. Group alignment 1 is LEADING and gap 0 is the
        // related spacing.
        wmfpanelLayout.setHorizontalGroup(wmfpanelLayout.createParallelGroup(1).add(wmfpanelLayout.createSequentialGroup().add(wmfToLabel).addPreferredGap(0).add(wmfpanelLayout.createParallelGroup(1, false).add(wmfpanelLayout.createSequentialGroup().add(wmfExtensionLabel).addPreferredGap(0).add(wmfCustomExtensionField, 0, 0, 0x7fff)).add(wmfFormatCombo, -2, 152, -2)).addPreferredGap(0).add(wmfpanelLayout.createParallelGroup(1).add(wmfOptionsButton).add(wmfpanelLayout.createSequentialGroup().add(wmfCommandLabel).addPreferredGap(0).add(wmfCustomCommandField, -1, 512, 0x7fff))).addContainerGap()));
        // Vertically, row one aligns label, combo and button on their baseline (group alignment 3)
        // and row two does the same for the extension and command widgets; the trailing container
        // gap, up to Short.MAX_VALUE, absorbs any extra height.
        wmfpanelLayout.setVerticalGroup(wmfpanelLayout.createParallelGroup(1).add(wmfpanelLayout.createSequentialGroup().add(wmfpanelLayout.createParallelGroup(3).add(wmfToLabel).add(wmfFormatCombo, -2, -1, -2).add(wmfOptionsButton)).addPreferredGap(0).add(wmfpanelLayout.createParallelGroup(3).add(wmfExtensionLabel).add(wmfCustomExtensionField, -2, -1, -2).add(wmfCommandLabel).add(wmfCustomCommandField, -2, -1, -2)).addContainerGap(-1, 0x7fff)));
        metafilePanel.add(wmfPanel);

        emfPanel.setAlignmentX(0.0F);
        emfPanel.setAlignmentY(0.0F);
        emfPanel.setOpaque(false);
        emfToLabel.setText("EMF to");
        // EMF selections still refresh the command and extension fields, but setOptionsButtonState
        // keeps the EMF options button disabled at every position.
        emfFormatCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionevent) {
                onEMFFormatChanged(actionevent);
            }
        });
        emfOptionsButton.setText("Options\u2026");
        emfOptionsButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionevent) {
                editEMFOptions(actionevent);
            }
        });
        emfExtensionLabel.setText("File extension:");

        emfCustomExtensionField.setText("jTextField3");
        emfCommandLabel.setText("Command:");
        emfCustomCommandField.setText("jTextField4");
        GroupLayout emfpanelLayout = new GroupLayout(emfPanel);
        emfPanel.setLayout(emfpanelLayout);
        // Same arrangement as the WMF row; only the command field's preferred width differs.
        emfpanelLayout.setHorizontalGroup(emfpanelLayout.createParallelGroup(1).add(emfpanelLayout.createSequentialGroup().add(emfToLabel).addPreferredGap(0).add(emfpanelLayout.createParallelGroup(1, false).add(emfpanelLayout.createSequentialGroup().add(emfExtensionLabel).addPreferredGap(0).add(emfCustomExtensionField, 0, 0, 0x7fff)).add(emfFormatCombo, -2, 152, -2)).addPreferredGap(0).add(emfpanelLayout.createParallelGroup(1).add(emfOptionsButton).add(emfpanelLayout.createSequentialGroup().add(emfCommandLabel).addPreferredGap(0).add(emfCustomCommandField, -1, 516, 0x7fff))).addContainerGap()));
        emfpanelLayout.setVerticalGroup(emfpanelLayout.createParallelGroup(1).add(emfpanelLayout.createSequentialGroup().add(emfpanelLayout.createParallelGroup(3).add(emfToLabel).add(emfFormatCombo, -2, -1, -2).add(emfOptionsButton)).addPreferredGap(0).add(emfpanelLayout.createParallelGroup(3).add(emfExtensionLabel).add(emfCustomExtensionField, -2, -1, -2).add(emfCommandLabel).add(emfCustomCommandField, -2, -1, -2)).addContainerGap(-1, 0x7fff)));
        metafilePanel.add(emfPanel);

        jpegPanel.setAlignmentX(0.0F);
        jpegPanel.setAlignmentY(0.0F);
        jpegPanel.setOpaque(false);
        jpegToLabel.setText("JPEG to");
        jpegFormatCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionevent) {
                onJPEGFormatChanged(actionevent);
            }
        });
        jpegOptionsButton.setText("Options\u2026");
        jpegOptionsButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionevent) {
                editJPEGOptions(actionevent);
            }
        });
        jpegExtensionLabel.setText("File extension:");

        jpegCustomExtensionField.setText("jTextField3");
        jpegCommandLabel.setText("Command:");
        jpegCustomCommandField.setText("jTextField4");
        GroupLayout jpegpanelLayout = new GroupLayout(jpegPanel);
        jpegPanel.setLayout(jpegpanelLayout);
        // Same arrangement as the WMF row, with its own preferred command field width.
        jpegpanelLayout.setHorizontalGroup(jpegpanelLayout.createParallelGroup(1).add(jpegpanelLayout.createSequentialGroup().add(jpegToLabel).addPreferredGap(0).add(jpegpanelLayout.createParallelGroup(1, false).add(jpegpanelLayout.createSequentialGroup().add(jpegExtensionLabel).addPreferredGap(0).add(jpegCustomExtensionField, 0, 0, 0x7fff)).add(jpegFormatCombo, -2, 152, -2)).addPreferredGap(0).add(jpegpanelLayout.createParallelGroup(1).add(jpegOptionsButton).add(jpegpanelLayout.createSequentialGroup().add(jpegCommandLabel).addPreferredGap(0).add(jpegCustomCommandField, -1, 514, 0x7fff))).addContainerGap()));
        jpegpanelLayout.setVerticalGroup(jpegpanelLayout.createParallelGroup(1).add(jpegpanelLayout.createSequentialGroup().add(jpegpanelLayout.createParallelGroup(3).add(jpegToLabel).add(jpegFormatCombo, -2, -1, -2).add(jpegOptionsButton)).addPreferredGap(0).add(jpegpanelLayout.createParallelGroup(3).add(jpegExtensionLabel).add(jpegCustomExtensionField, -2, -1, -2).add(jpegCommandLabel).add(jpegCustomCommandField, -2, -1, -2)).addContainerGap(-1, 0x7fff)));
        metafilePanel.add(jpegPanel);

        pngPanel.setAlignmentX(0.0F);
        pngPanel.setAlignmentY(0.0F);
        pngPanel.setOpaque(false);
        pngToLabel.setText("PNG to");
        pngFormatCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionevent) {
                onPNGFormatChanged(actionevent);
            }
        });
        pngOptionsButton.setText("Options\u2026");
        pngOptionsButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionevent) {
                editPNGOptions(actionevent);
            }
        });
        pngExtensionLabel.setText("File extension:");

        pngCustomExtensionField.setText("jTextField3");
        pngCommandLabel.setText("Command:");
        pngCustomCommandField.setText("jTextField4");
        GroupLayout pngpanelLayout = new GroupLayout(pngPanel);
        pngPanel.setLayout(pngpanelLayout);
        // Same arrangement as the WMF row, with its own preferred command field width.
        pngpanelLayout.setHorizontalGroup(pngpanelLayout.createParallelGroup(1).add(pngpanelLayout.createSequentialGroup().add(pngToLabel).addPreferredGap(0).add(pngpanelLayout.createParallelGroup(1, false).add(pngpanelLayout.createSequentialGroup().add(pngExtensionLabel).addPreferredGap(0).add(pngCustomExtensionField, 0, 0, 0x7fff)).add(pngFormatCombo, -2, 152, -2)).addPreferredGap(0).add(pngpanelLayout.createParallelGroup(1).add(pngOptionsButton).add(pngpanelLayout.createSequentialGroup().add(pngCommandLabel).addPreferredGap(0).add(pngCustomCommandField, -1, 515, 0x7fff))).addContainerGap()));
        pngpanelLayout.setVerticalGroup(pngpanelLayout.createParallelGroup(1).add(pngpanelLayout.createSequentialGroup().add(pngpanelLayout.createParallelGroup(3).add(pngToLabel).add(pngFormatCombo, -2, -1, -2).add(pngOptionsButton)).addPreferredGap(0).add(pngpanelLayout.createParallelGroup(3).add(pngExtensionLabel).add(pngCustomExtensionField, -2, -1, -2).add(pngCommandLabel).add(pngCustomCommandField, -2, -1, -2)).addContainerGap(-1, 0x7fff)));
        metafilePanel.add(pngPanel);

        pictPanel.setAlignmentX(0.0F);
        pictPanel.setAlignmentY(0.0F);
        pictPanel.setOpaque(false);
        pictToLabel.setText("PICT to");
        pictFormatCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionevent) {
                onPICTFormatChanged(actionevent);
            }
        });
        pictOptionsButton.setText("Options\u2026");
        pictOptionsButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionevent) {
                editPICTOptions(actionevent);
            }
        });
        pictExtensionLabel.setText("File extension:");

        pictCustomExtensionField.setText("jTextField3");
        pictCommandLabel.setText("Command:");
        pictCustomCommandField.setText("jTextField4");
        GroupLayout pictpanelLayout = new GroupLayout(pictPanel);
        pictPanel.setLayout(pictpanelLayout);
        // Same arrangement as the WMF row, with its own preferred command field width.
        pictpanelLayout.setHorizontalGroup(pictpanelLayout.createParallelGroup(1).add(pictpanelLayout.createSequentialGroup().add(pictToLabel).addPreferredGap(0).add(pictpanelLayout.createParallelGroup(1, false).add(pictpanelLayout.createSequentialGroup().add(pictExtensionLabel).addPreferredGap(0).add(pictCustomExtensionField, 0, 0, 0x7fff)).add(pictFormatCombo, -2, 152, -2)).addPreferredGap(0).add(pictpanelLayout.createParallelGroup(1).add(pictOptionsButton).add(pictpanelLayout.createSequentialGroup().add(pictCommandLabel).addPreferredGap(0).add(pictCustomCommandField, -1, 513, 0x7fff))).addContainerGap()));
        pictpanelLayout.setVerticalGroup(pictpanelLayout.createParallelGroup(1).add(pictpanelLayout.createSequentialGroup().add(pictpanelLayout.createParallelGroup(3).add(pictToLabel).add(pictFormatCombo, -2, -1, -2).add(pictOptionsButton)).addPreferredGap(0).add(pictpanelLayout.createParallelGroup(3).add(pictExtensionLabel).add(pictCustomExtensionField, -2, -1, -2).add(pictCommandLabel).add(pictCustomCommandField, -2, -1, -2)).addContainerGap(-1, 0x7fff)));
        metafilePanel.add(pictPanel);

        // The per-format stack takes the tab's leftover height (weighty 1) and is anchored at the
        // top-left, with a 20-pixel inset on three sides and none on the right.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 0;
        gridBagConstraints.fill = 2;
        gridBagConstraints.anchor = 23;
        gridBagConstraints.weightx = 1.0D;
        gridBagConstraints.weighty = 1.0D;
        gridBagConstraints.insets = new Insets(20, 20, 20, 0);
        imagesPanel.add(metafilePanel, gridBagConstraints);

        // Built last but placed on row 1, directly under the include checkbox.
        tempFolderLabel.setText("Temporary images folder:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = 24;
        gridBagConstraints.insets = new Insets(12, 20, 12, 20);
        imagesPanel.add(tempFolderLabel, gridBagConstraints);

        tempFolderField.setText("jTextField1");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = 2;
        gridBagConstraints.weightx = 1.0D;
        gridBagConstraints.insets = new Insets(0, 0, 0, 12);
        imagesPanel.add(tempFolderField, gridBagConstraints);

        chooseTempFolderButton.setText("Choose\u2026");
        chooseTempFolderButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionevent) {
                pickTempFolder(actionevent);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(0, 0, 0, 20);
        imagesPanel.add(chooseTempFolderButton, gridBagConstraints);

        tabbedPane.addTab("Images", imagesPanel);

        // Rows 0 to 2 hold the general object options beside their caption, row 3 is empty, and
        // rows 4 and 5 hold the MathType option and its note.
        objectsPanel.setOpaque(false);
        objectsPanel.setPreferredSize(new Dimension(720, 670));
        objectsPanel.setLayout(new GridBagLayout());

        generalOptionsLabel.setText("General options:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = 24;
        gridBagConstraints.insets = new Insets(4, 20, 0, 8);
        objectsPanel.add(generalOptionsLabel, gridBagConstraints);

        // The 24-pixel top inset, matched by the 20-pixel inset on the MathML checkbox, separates
        // the MathType group from the general options above.
        mathTypeOptionsLabel.setText("MathType\u2122 Options:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = 24;
        gridBagConstraints.insets = new Insets(24, 20, 0, 8);
        objectsPanel.add(mathTypeOptionsLabel, gridBagConstraints);

        // Each of the four object checkboxes maps to one ObjectHandling token: image here, then
        // embed, extract and mathml.
        includeImageRepBox.setText("Include image representation");
        includeImageRepBox.setContentAreaFilled(false);
        includeImageRepBox.setMargin(new Insets(0, 0, 0, 0));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = 2;
        gridBagConstraints.anchor = 21;
        objectsPanel.add(includeImageRepBox, gridBagConstraints);

        embedObjectBox.setText("Embed binary OLE object data as base64-encoded text");
        embedObjectBox.setContentAreaFilled(false);
        embedObjectBox.setMargin(new Insets(0, 0, 0, 0));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = 21;
        objectsPanel.add(embedObjectBox, gridBagConstraints);

        includeMathmlBox.setText("Include MathML representation");
        includeMathmlBox.setContentAreaFilled(false);
        includeMathmlBox.setMargin(new Insets(0, 0, 0, 0));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = 21;
        gridBagConstraints.insets = new Insets(20, 0, 0, 0);
        objectsPanel.add(includeMathmlBox, gridBagConstraints);

        extractObjectBox.setText("Extract object from OLE object and serialize to file ");
        extractObjectBox.setContentAreaFilled(false);
        extractObjectBox.setMargin(new Insets(0, 0, 0, 0));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = 21;
        objectsPanel.add(extractObjectBox, gridBagConstraints);

        // A non-editable, borderless, transparent area with word wrapping, drawn in red (204, 0,
        // 0), so the note reads as wrapped text rather than an input; populateFormatCombos may
        // hide it, and its weights give it the tab's leftover space.
        mathTypeNoteArea.setColumns(20);
        mathTypeNoteArea.setEditable(false);
        mathTypeNoteArea.setFont(new Font("Lucida Grande", 0, 12));
        mathTypeNoteArea.setForeground(new Color(204, 0, 0));
        mathTypeNoteArea.setLineWrap(true);
        mathTypeNoteArea.setRows(5);
        mathTypeNoteArea.setText("NOTE: This setting will only have an effect when running under Windows with MathType 5.2 and MathLink installed and active.");
        mathTypeNoteArea.setWrapStyleWord(true);
        mathTypeNoteArea.setBorder(null);
        mathTypeNoteArea.setOpaque(false);
        mathTypeNoteArea.setRequestFocusEnabled(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.fill = 1;
        gridBagConstraints.anchor = 23;
        gridBagConstraints.weightx = 1.0D;
        gridBagConstraints.weighty = 1.0D;
        gridBagConstraints.insets = new Insets(10, 20, 0, 20);
        objectsPanel.add(mathTypeNoteArea, gridBagConstraints);

        tabbedPane.addTab("Objects", objectsPanel);

        wordLinkPanel.setOpaque(false);
        wordLinkPanel.setPreferredSize(new Dimension(720, 670));
        wordLinkPanel.setLayout(new GridBagLayout());

        modeLabel.setText("Mode:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = 24;
        gridBagConstraints.insets = new Insets(2, 8, 0, 8);
        wordLinkPanel.add(modeLabel, gridBagConstraints);

        // Both radios join one group so selecting one clears the other; loadSettings always
        // selects exactly one of them.
        modeButtonGroup.add(processDocRadio);
        processDocRadio.setText("Process .doc files only");
        processDocRadio.setContentAreaFilled(false);
        processDocRadio.setMargin(new Insets(0, 0, 0, 0));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 0;
        gridBagConstraints.fill = 2;
        gridBagConstraints.anchor = 18;
        wordLinkPanel.add(processDocRadio, gridBagConstraints);

        modeButtonGroup.add(processAllRadio);
        processAllRadio.setText("Process all files");
        processAllRadio.setContentAreaFilled(false);
        processAllRadio.setMargin(new Insets(0, 0, 0, 0));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 0;
        gridBagConstraints.fill = 2;
        gridBagConstraints.anchor = 21;
        wordLinkPanel.add(processAllRadio, gridBagConstraints);

        wordLinkOptionsLabel.setText("Options:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = 22;
        gridBagConstraints.insets = new Insets(20, 8, 0, 8);
        wordLinkPanel.add(wordLinkOptionsLabel, gridBagConstraints);

        // The six option checkboxes on this tab each map to one token of WordLinkCommand: Premacro
        // here, then Update, Includelinkedimages, Updatelinks, Pages and Lines.
        runMacroBox.setText("Run macro named \"il_premacro\"");
        runMacroBox.setContentAreaFilled(false);
        runMacroBox.setMargin(new Insets(0, 0, 0, 0));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 0;
        gridBagConstraints.anchor = 21;
        gridBagConstraints.insets = new Insets(20, 0, 0, 0);
        wordLinkPanel.add(runMacroBox, gridBagConstraints);

        updateFieldsBox.setText("Update fields");
        updateFieldsBox.setContentAreaFilled(false);
        updateFieldsBox.setMargin(new Insets(0, 0, 0, 0));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 0;
        gridBagConstraints.anchor = 21;
        wordLinkPanel.add(updateFieldsBox, gridBagConstraints);

        // Row 4 places it between Update fields and Update Hyperlinks, the same order in which
        // saveSettings concatenates their tokens.
        updateLinkedImagesBox.setText("Update from linked images");
        updateLinkedImagesBox.setContentAreaFilled(false);
        updateLinkedImagesBox.setMargin(new Insets(0, 0, 0, 0));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 0;
        gridBagConstraints.anchor = 18;
        wordLinkPanel.add(updateLinkedImagesBox, gridBagConstraints);

        updateHyperlinksBox.setText("Update Hyperlinks");
        updateHyperlinksBox.setContentAreaFilled(false);
        updateHyperlinksBox.setMargin(new Insets(0, 0, 0, 0));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridwidth = 0;
        gridBagConstraints.anchor = 21;
        wordLinkPanel.add(updateHyperlinksBox, gridBagConstraints);

        layoutPagebreaksBox.setText("Mark up layout page breaks using <pagestart />");
        layoutPagebreaksBox.setContentAreaFilled(false);
        layoutPagebreaksBox.setMargin(new Insets(0, 0, 0, 0));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.gridwidth = 0;
        gridBagConstraints.anchor = 21;
        wordLinkPanel.add(layoutPagebreaksBox, gridBagConstraints);

        layoutLinebreaksBox.setText("Mark up layout linebreaks using <linestart />");
        layoutLinebreaksBox.setContentAreaFilled(false);
        layoutLinebreaksBox.setMargin(new Insets(0, 0, 0, 0));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.gridwidth = 0;
        gridBagConstraints.anchor = 21;
        wordLinkPanel.add(layoutLinebreaksBox, gridBagConstraints);

        killTimeoutLabel.setText("Kill timeout:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.anchor = 22;
        gridBagConstraints.insets = new Insets(20, 8, 0, 8);
        wordLinkPanel.add(killTimeoutLabel, gridBagConstraints);

        // Receives WordLinkKillTimeout as text; 300 is both the default on load and the value
        // saved when the text does not parse.
        killTimeoutField.setText("jTextField1");
        killTimeoutField.setMinimumSize(new Dimension(84, 28));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.anchor = 21;
        gridBagConstraints.insets = new Insets(20, 0, 0, 0);
        wordLinkPanel.add(killTimeoutField, gridBagConstraints);

        secondsLabel.setText("seconds");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.anchor = 21;
        gridBagConstraints.insets = new Insets(20, 0, 0, 0);
        wordLinkPanel.add(secondsLabel, gridBagConstraints);

        debuggingLabel.setText("Debugging:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 9;
        gridBagConstraints.anchor = 22;
        gridBagConstraints.insets = new Insets(20, 0, 0, 8);
        wordLinkPanel.add(debuggingLabel, gridBagConstraints);

        copyTempRtfBox.setText("Copy temporary .rtf file to output folder as \"<basename>-tmp.rtf\"");
        copyTempRtfBox.setContentAreaFilled(false);
        copyTempRtfBox.setMargin(new Insets(0, 0, 0, 0));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 9;
        gridBagConstraints.gridwidth = 0;
        gridBagConstraints.fill = 2;
        gridBagConstraints.anchor = 21;
        gridBagConstraints.weightx = 1.0D;
        gridBagConstraints.insets = new Insets(20, 0, 0, 0);
        wordLinkPanel.add(copyTempRtfBox, gridBagConstraints);

        // Same styling as the MathType note; its visibility is also set by populateFormatCombos
        // from the host platform code.
        wordLinkNoteArea.setColumns(20);
        wordLinkNoteArea.setEditable(false);
        wordLinkNoteArea.setFont(new Font("Lucida Grande", 0, 12));
        wordLinkNoteArea.setForeground(new Color(204, 0, 0));
        wordLinkNoteArea.setLineWrap(true);
        wordLinkNoteArea.setRows(5);
        wordLinkNoteArea.setText("NOTE: Settings in this panel will only have an effect when running under Windows with WordLink installed and active.");
        wordLinkNoteArea.setWrapStyleWord(true);
        wordLinkNoteArea.setBorder(null);
        wordLinkNoteArea.setOpaque(false);
        wordLinkNoteArea.setRequestFocusEnabled(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 10;
        gridBagConstraints.gridwidth = 0;
        gridBagConstraints.fill = 1;
        gridBagConstraints.anchor = 23;
        gridBagConstraints.weighty = 1.0D;
        wordLinkPanel.add(wordLinkNoteArea, gridBagConstraints);

        tabbedPane.addTab("WordLink", wordLinkPanel);

        // The tabbed pane fills the outer panel's only cell (fill BOTH, both weights 1), so it
        // grows with the container.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = 1;
        gridBagConstraints.weightx = 1.0D;
        gridBagConstraints.weighty = 1.0D;
        add(tabbedPane, gridBagConstraints);

    }


    /**
     * Opens a folder chooser keyed "tempfolder" in the application preferences. A null result,
     * such as a cancelled dialog, leaves the field unchanged. The second argument to
     * makeRelativePath is true unless Alt (modifier mask 8) was held during the click.
     */
    private void pickTempFolder(ActionEvent actionevent) {
        DiskFile diskfile = DiskFile.PickFolder(parentFrame, "Choose Temporary Image Folder", "tempfolder", null, importer.getApplicationPreferences());
        if (diskfile != null) {
            // The field receives the string makeRelativePath builds from the folder's URL string,
            // and saveSettings writes that text to TemporaryItemsFolder unchanged.
            tempFolderField.setText(importer.getPipeline().makeRelativePath(diskfile.toURLString(), (actionevent.getModifiers() & 8) != 8, true));
        }
    }

    /**
     * Same as pickTempFolder but for an RTF source file, using preference key "sourcefileRTF". Alt
     * again flips the second makeRelativePath argument to false.
     */
    private void pickSourceFile(ActionEvent actionevent) {

        DiskFile diskfile = DiskFile.PickFileOpen(parentFrame, "Choose Source File", "sourcefileRTF", null, importer.getApplicationPreferences());
        if (diskfile != null) {
            // As with the temporary folder, the stored text is the makeRelativePath result, saved
            // verbatim as SourceFile.
            sourceFileField.setText(importer.getPipeline().makeRelativePath(diskfile.toURLString(), (actionevent.getModifiers() & 8) != 8, true));
        }
    }

    /**
     * Both style name fields follow the checkbox's current state; the event itself is not used.
     */
    private void toggleLiteralStyles(ActionEvent actionevent) {
        literalCharStyleField.setEnabled(literalPassThroughBox.isSelected());
        literalParStyleField.setEnabled(literalPassThroughBox.isSelected());
    }

    /**
     * setOptionsButtonState reads includeImagesBox and the combo's selected position, not the
     * combo's enabled state, so each call disables its options button when images are excluded.
     * The custom command and extension fields are left to follow only whether position 1 (external
     * cmd:) is selected, whatever includeImagesBox says.
     */
    private void toggleImagesOptions(ActionEvent actionevent) {
        boolean imagesIncluded = includeImagesBox.isSelected();
        inlineCopiesBox.setEnabled(imagesIncluded);
        imageRenderingResolutionField.setEnabled(imagesIncluded);
        incomingDpiField.setEnabled(imagesIncluded);
        wmfFormatCombo.setEnabled(imagesIncluded);
        setOptionsButtonState(wmfOptionsButton, wmfFormatCombo);
        emfFormatCombo.setEnabled(imagesIncluded);
        setOptionsButtonState(emfOptionsButton, emfFormatCombo);
        jpegFormatCombo.setEnabled(imagesIncluded);
        setOptionsButtonState(jpegOptionsButton, jpegFormatCombo);
        pngFormatCombo.setEnabled(imagesIncluded);
        setOptionsButtonState(pngOptionsButton, pngFormatCombo);
        pictFormatCombo.setEnabled(imagesIncluded);
        setOptionsButtonState(pictOptionsButton, pictFormatCombo);
    }

    /**
     * Each format-change handler forwards only its own button and combo pair;
     * setOptionsButtonState works out which command and extension fields belong to that pair by
     * comparing the button reference.
     */
    private void onEMFFormatChanged(ActionEvent ae) {
        setOptionsButtonState(emfOptionsButton, emfFormatCombo);
    }

    private void onJPEGFormatChanged(ActionEvent ae) {
        setOptionsButtonState(jpegOptionsButton, jpegFormatCombo);
    }

    private void onPNGFormatChanged(ActionEvent ae) {
        setOptionsButtonState(pngOptionsButton, pngFormatCombo);
    }

    private void onPICTFormatChanged(ActionEvent ae) {
        setOptionsButtonState(pictOptionsButton, pictFormatCombo);
    }

    /**
     * Opens a dialog only for the two positions formatEnabled enables: position 3 (JPEG) gives a
     * JpegQualityDialog and position 4 (PNG) a PngOptionsDialog, each given the importer, the
     * prefix PICTDest and the parent frame; other positions do nothing. initComponents runs before
     * show, and an exception from either is caught and dropped, so the click then has no visible
     * effect.
     */
    private void editPICTOptions(ActionEvent ae) {
        switch (pictFormatCombo.getSelectedIndex()) {
            case 3:
                JpegQualityDialog jpegqualitydialog = new JpegQualityDialog(importer, "PICTDest", parentFrame);
                try {
                    jpegqualitydialog.initComponents();
                    jpegqualitydialog.show();
                } catch (Exception exception) {
                }
                break;

            case 4:
                PngOptionsDialog pngoptionsdialog = new PngOptionsDialog(importer, "PICTDest", parentFrame);
                try {
                    pngoptionsdialog.initComponents();
                    pngoptionsdialog.show();
                } catch (Exception exception) {
                }
                break;
        }
    }

    /**
     * Same dispatch as editPICTOptions; only the prefix given to the dialog, PNGDest, differs.
     */
    private void editPNGOptions(ActionEvent ae) {
        switch (pngFormatCombo.getSelectedIndex()) {
            case 3:
                JpegQualityDialog jpegqualitydialog = new JpegQualityDialog(importer, "PNGDest", parentFrame);
                try {
                    jpegqualitydialog.initComponents();
                    jpegqualitydialog.show();
                } catch (Exception exception) {
                }
                break;

            case 4:
                PngOptionsDialog pngoptionsdialog = new PngOptionsDialog(importer, "PNGDest", parentFrame);
                try {
                    pngoptionsdialog.initComponents();
                    pngoptionsdialog.show();
                } catch (Exception exception) {
                }
                break;
        }
    }

    /**
     * Same dispatch as editPICTOptions, with the prefix JPEGDest.
     */
    private void editJPEGOptions(ActionEvent ae) {
        switch (jpegFormatCombo.getSelectedIndex()) {
            case 3:
                JpegQualityDialog jpegqualitydialog = new JpegQualityDialog(importer, "JPEGDest", parentFrame);
                try {
                    jpegqualitydialog.initComponents();
                    jpegqualitydialog.show();
                } catch (Exception exception) {
                }
                break;

            case 4:
                PngOptionsDialog pngoptionsdialog = new PngOptionsDialog(importer, "JPEGDest", parentFrame);
                try {
                    pngoptionsdialog.initComponents();
                    pngoptionsdialog.show();
                } catch (Exception exception) {
                }
                break;
        }
    }

    /**
     * Same dispatch as editPICTOptions, with the prefix EMFDest; setOptionsButtonState never
     * enables the EMF options button, so a click does not reach this method.
     */
    private void editEMFOptions(ActionEvent ae) {
        switch (emfFormatCombo.getSelectedIndex()) {
            case 3:
                JpegQualityDialog jpegqualitydialog = new JpegQualityDialog(importer, "EMFDest", parentFrame);
                try {
                    jpegqualitydialog.initComponents();
                    jpegqualitydialog.show();
                } catch (Exception exception) {
                }
                break;

            case 4:
                PngOptionsDialog pngoptionsdialog = new PngOptionsDialog(importer, "EMFDest", parentFrame);
                try {
                    pngoptionsdialog.initComponents();
                    pngoptionsdialog.show();
                } catch (Exception exception) {
                }
                break;
        }
    }

    /**
     * Same dispatch as editPICTOptions, with the prefix WMFDest; in the WMF list positions 3 and 4
     * are JPEG and PNG as in the JPEG, PNG and PICT lists.
     */
    private void editWMFOptions(ActionEvent ae) {
        switch (wmfFormatCombo.getSelectedIndex()) {
            case 3:
                JpegQualityDialog jpegqualitydialog = new JpegQualityDialog(importer, "WMFDest", parentFrame);
                try {
                    jpegqualitydialog.initComponents();
                    jpegqualitydialog.show();
                } catch (Exception exception) {
                }
                break;

            case 4:
                PngOptionsDialog pngoptionsdialog = new PngOptionsDialog(importer, "WMFDest", parentFrame);
                try {
                    pngoptionsdialog.initComponents();
                    pngoptionsdialog.show();
                } catch (Exception exception) {
                }
                break;
        }
    }

    /**
     * Forwards the WMF pair so its options button and command fields follow the new selection.
     */
    private void onWMFFormatChanged(ActionEvent ae) {
        setOptionsButtonState(wmfOptionsButton, wmfFormatCombo);
    }

    // Per combo index: whether the chosen target format has an options dialog (JPEG and PNG only).
    private final boolean formatEnabled[] = {
        false, false, false, true, true, false, false, false
    };

    /**
     * Example: with images included and the PNG combo at position 4, formatEnabled[4] is true, so
     * the button is enabled and the command and extension fields are disabled; at position 1 the
     * button is disabled (formatEnabled[1] is false) and both fields are enabled. The button
     * reference picks the field pair, so a button other than these five matches no branch and only
     * its enabled state changes.
     */
    private void setOptionsButtonState(JButton optionsButton, JComboBox formatCombo) {
        if (includeImagesBox.isSelected()) {
            // The EMF test comes first because EMF position 3 (use WMF subst.) would otherwise
            // read formatEnabled[3], which is true.
            optionsButton.setEnabled(formatCombo == emfFormatCombo ? false : formatEnabled[formatCombo.getSelectedIndex()]);
        } else {
            optionsButton.setEnabled(false);
        }
        // Position 1 is external cmd: in every list, so this one test serves all five combos.
        boolean customCommand = formatCombo.getSelectedIndex() == 1;
        if (optionsButton == wmfOptionsButton) {
            wmfCustomCommandField.setEnabled(customCommand);
            wmfCustomExtensionField.setEnabled(customCommand);
        } else if (optionsButton == emfOptionsButton) {
            emfCustomCommandField.setEnabled(customCommand);
            emfCustomExtensionField.setEnabled(customCommand);
        } else if (optionsButton == jpegOptionsButton) {
            jpegCustomCommandField.setEnabled(customCommand);
            jpegCustomExtensionField.setEnabled(customCommand);
        } else if (optionsButton == pngOptionsButton) {
            pngCustomCommandField.setEnabled(customCommand);
            pngCustomExtensionField.setEnabled(customCommand);
        } else if (optionsButton == pictOptionsButton) {
            pictCustomCommandField.setEnabled(customCommand);
            pictCustomExtensionField.setEnabled(customCommand);
        }
    }

    /**
     * Maps a stored format name to a combo position using exact, case-sensitive matches.
     * UseWMFSubstitute and JPEG both give 3, since position 3 is the WMF substitute in the EMF
     * list and JPEG in the others. Any unrecognised name gives 0. Example: PICT gives 6, valid in
     * every list but EMF's; a position past a combo's last item makes setSelectedIndex throw,
     * which loadSettings catches to select 0.
     */
    private int formatNameToIndex(String s) {
        if (s.equals("unchanged")) {
            return 0;
        }
        if (s.equals("ExternalCommand")) {
            return 1;
        }
        if (s.equals("dispose")) {
            return 2;
        }
        if (s.equals("UseWMFSubstitute")) {
            return 3;
        }
        if (s.equals("JPEG")) {
            return 3;
        }
        if (s.equals("PNG")) {
            return 4;
        }
        if (s.equals("BMP")) {
            return 5;
        }
        if (s.equals("PICT")) {
            return 6;
        }
        // The last test covers SVG and the fallback together: 7 for SVG, otherwise 0 (no change).
        return !s.equals("SVG") ? 0 : 7;
    }

    /**
     * Inverse of formatNameToIndex. The parameter key is needed only to resolve position 3:
     * EMFDestFormat gives UseWMFSubstitute, any other key JPEG. Position 0, -1 (no selection) and
     * any unlisted position all give unchanged. Example: the WMF combo at 7 gives SVG; the EMF
     * combo at 3 gives UseWMFSubstitute, which formatNameToIndex maps back to 3.
     */
    private String indexToFormatName(String s, int i) {
        switch (i) {
            case 1:
                return "ExternalCommand";

            case 2:
                return "dispose";

            case 3:
                return s.equals("EMFDestFormat") ? "UseWMFSubstitute" : "JPEG";

            case 4:
                return "PNG";

            case 5:
                return "BMP";

            case 6:
                return "PICT";

            case 7:
                return "SVG";
        }
        return "unchanged";
    }

    /**
     * Fills every widget from the importer, using the second argument of each getter as the
     * default when a parameter is missing. setSelected on a checkbox does not fire action
     * listeners, so dependent enabled states are set here explicitly where needed, while
     * setSelectedIndex on a combo does fire its listener. includeImagesBox is set before the
     * format combos so those listener calls see the loaded IncludeImages value when they set each
     * options button.
     */
    public void loadSettings() {
        sourceFileField.setText(importer.getParameterString("SourceFile", ""));
        tempFolderField.setText(importer.getParameterString("TemporaryItemsFolder", "${pipeline:TemporaryItemsFolder}"));
        // * is the default incoming resolution and also what saveSettings writes for any text that
        // is not an integer, so the value round-trips.
        incomingDpiField.setText(importer.getParameterString("DefaultPixmapResolution", "*"));
        imageRenderingResolutionField.setText(importer.getParameterString("ImageRenderingResolution", "96"));
        includeImagesBox.setSelected(importer.getParameterBoolean("IncludeImages", true));
        inlineCopiesBox.setSelected(importer.getParameterBoolean("InlineReferencedImages", false));
        String wmfFormat;
        // The null default marks a missing parameter: the combo then keeps what
        // populateFormatCombos selected, position 0.
        if ((wmfFormat = importer.getParameterString("WMFDestFormat", null)) != null) {
            try {
                // setSelectedIndex throws for a position past the combo's items (for example SVG,
                // 7, on the seven-item PNG list), and the catch falls back to position 0.
                wmfFormatCombo.setSelectedIndex(formatNameToIndex(wmfFormat));
            } catch (Exception exception) {
                wmfFormatCombo.setSelectedIndex(0);
            }
        }
        String emfFormat;
        if ((emfFormat = importer.getParameterString("EMFDestFormat", null)) != null) {
            try {
                emfFormatCombo.setSelectedIndex(formatNameToIndex(emfFormat));
            } catch (Exception exception) {
                emfFormatCombo.setSelectedIndex(0);
            }
        }
        String jpegFormat;
        if ((jpegFormat = importer.getParameterString("JPEGDestFormat", null)) != null) {
            try {
                jpegFormatCombo.setSelectedIndex(formatNameToIndex(jpegFormat));
            } catch (Exception exception) {
                jpegFormatCombo.setSelectedIndex(0);
            }
        }
        String pngFormat;
        if ((pngFormat = importer.getParameterString("PNGDestFormat", null)) != null) {
            try {
                pngFormatCombo.setSelectedIndex(formatNameToIndex(pngFormat));
            } catch (Exception exception) {
                pngFormatCombo.setSelectedIndex(0);
            }
        }
        String pictFormat;
        if ((pictFormat = importer.getParameterString("PICTDestFormat", null)) != null) {
            try {
                pictFormatCombo.setSelectedIndex(formatNameToIndex(pictFormat));
            } catch (Exception exception) {
                pictFormatCombo.setSelectedIndex(0);
            }
        }
        // A -1 position would make setOptionsButtonState index formatEnabled out of range the next
        // time the WMF or EMF button state is refreshed.
        if (wmfFormatCombo.getSelectedIndex() == -1) {
            wmfFormatCombo.setSelectedIndex(0);
        }
        if (emfFormatCombo.getSelectedIndex() == -1) {
            emfFormatCombo.setSelectedIndex(0);
        }
        wmfCustomExtensionField.setText(importer.getParameterString("WMFCustomDestExtension", "wmf"));
        wmfCustomCommandField.setText(importer.getParameterString("WMFCustomDestCommand", ""));
        emfCustomExtensionField.setText(importer.getParameterString("EMFCustomDestExtension", "emf"));
        emfCustomCommandField.setText(importer.getParameterString("EMFCustomDestCommand", ""));
        jpegCustomExtensionField.setText(importer.getParameterString("JPEGCustomDestExtension", "jpg"));
        jpegCustomCommandField.setText(importer.getParameterString("JPEGCustomDestCommand", ""));
        pngCustomExtensionField.setText(importer.getParameterString("PNGCustomDestExtension", "png"));
        pngCustomCommandField.setText(importer.getParameterString("PNGCustomDestCommand", ""));
        pictCustomExtensionField.setText(importer.getParameterString("PICTCustomDestExtension", "pict"));
        pictCustomCommandField.setText(importer.getParameterString("PICTCustomDestCommand", ""));
        // The defaults are the names LITERAL and LITERALCHAR wrapped in double quotes;
        // saveSettings writes the field text back unchanged, quotes included.
        literalParStyleField.setText(importer.getParameterString("LiteralParStyle", "\"LITERAL\""));
        literalCharStyleField.setText(importer.getParameterString("LiteralCharStyle", "\"LITERALCHAR\""));
        hoistInlinesBox.setSelected(importer.getParameterBoolean("HoistCommonInlines", true));
        removeEmptyInlinesBox.setSelected(importer.getParameterBoolean("RemoveEmptyInlines", false));
        defaultFontSizeField.setText(importer.getParameterString("DefaultFontSize", "*"));
        applyListHeuristicsBox.setSelected(importer.getParameterBoolean("ApplyListHeuristics", true));
        flattenListsBox.setSelected(importer.getParameterBoolean("FlattenListStructures", false));
        useCssPagebreaksBox.setSelected(importer.getParameterBoolean("UseCSSForPagebreaks", false));
        combineClassStyleBox.setSelected(importer.getParameterBoolean("CombineWithLogicalStyle", true));
        revisionTrackingBox.setSelected(importer.getParameterBoolean("RevisionTracking", true));
        // Set explicitly here because setSelected on the checkbox does not run
        // toggleLiteralStyles.
        boolean literalProcessing = importer.getParameterBoolean("LiteralProcessing", false);
        literalPassThroughBox.setSelected(literalProcessing);
        literalParStyleField.setEnabled(literalProcessing);
        literalCharStyleField.setEnabled(literalProcessing);
        // Matching is case-insensitive: none gives 0, warn gives 1, and error or any other value,
        // including an unknown one, gives 2. The parameter is read again for each test.
        if (importer.getParameterString("NoteMarkerValidation", "error").equalsIgnoreCase("none")) {
            noteMarkerValidationCombo.setSelectedIndex(0);
        } else if (importer.getParameterString("NoteMarkerValidation", "error").equalsIgnoreCase("warn")) {
            noteMarkerValidationCombo.setSelectedIndex(1);
        } else {
            noteMarkerValidationCombo.setSelectedIndex(2);
        }
        // Same pattern: include gives 2, remove-content gives 1, and remove-style or any other
        // value gives 0.
        if (importer.getParameterString("NoteMarkerHandling", "remove-style").equalsIgnoreCase("include")) {
            noteMarkerHandlingCombo.setSelectedIndex(2);
        } else if (importer.getParameterString("NoteMarkerHandling", "remove-style").equalsIgnoreCase("remove-content")) {
            noteMarkerHandlingCombo.setSelectedIndex(1);
        } else {
            noteMarkerHandlingCombo.setSelectedIndex(0);
        }
        // Unlike the note settings this test is case-sensitive: only the exact string doc selects
        // the .doc radio, and every other value selects Process all files.
        if (importer.getParameterString("WordLinkMode", "doc").equals("doc")) {
            processDocRadio.setSelected(true);
        } else {
            processAllRadio.setSelected(true);
        }
        // Example: the stored string PremacroUpdatelinksLines splits into Premacro, Updatelinks
        // and Lines, checking the macro, hyperlink and linebreak boxes. Membership is exact, so
        // Update and Updatelinks stay distinct.
        Set set = parseWordLinkCommand(importer.getParameterString("WordLinkCommand", ""));
        runMacroBox.setSelected(set.contains("Premacro"));
        layoutPagebreaksBox.setSelected(set.contains("Pages"));
        updateFieldsBox.setSelected(set.contains("Update"));
        updateHyperlinksBox.setSelected(set.contains("Updatelinks"));
        updateLinkedImagesBox.setSelected(set.contains("Includelinkedimages"));
        layoutLinebreaksBox.setSelected(set.contains("Lines"));
        copyTempRtfBox.setSelected(importer.getParameterBoolean("WordLinkCopyToOutput", false));
        // The int is turned into text by concatenating it with an empty string; default 300.
        killTimeoutField.setText(importer.getParameterInt("WordLinkKillTimeout", 300) + "");
        // Substring tests on the space-separated ObjectHandling value, so order does not matter:
        // image mathml and mathml image both check the image and MathML boxes. The default image
        // checks only the image-representation box.
        includeImageRepBox.setSelected(importer.getParameterString("ObjectHandling", "image").indexOf("image") > -1);
        embedObjectBox.setSelected(importer.getParameterString("ObjectHandling", "image").indexOf("embed") > -1);
        extractObjectBox.setSelected(importer.getParameterString("ObjectHandling", "image").indexOf("extract") > -1);
        includeMathmlBox.setSelected(importer.getParameterString("ObjectHandling", "image").indexOf("mathml") > -1);
        // The empty default leaves serialize markers unchecked; any value containing
        // serializemarkers checks it.
        serializeMarkersBox.setSelected(importer.getParameterString("FlattenListOptions", "").indexOf("serializemarkers") > -1);
    }

    // Splits the concatenated command string into words, starting a new word at each uppercase letter.
    private Set parseWordLinkCommand(String s) {
        // Characters before the first uppercase letter form a word of their own, and lowercase
        // letters, digits and spaces stay with the current word. Words are not trimmed; only
        // chunks that are blank after trimming are dropped, so an empty string gives an empty set
        // and leaves every WordLink box unchecked.
        Set set = new HashSet();
        StringBuffer stringbuffer = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c;
            // An uppercase letter closes the current word before it is appended as the first
            // character of the next one.
            if (Character.isUpperCase(c = s.charAt(i))) {
                String s1 = stringbuffer.toString();
                if (s1.trim().length() > 0) {
                    set.add(s1);
                }
                stringbuffer = new StringBuffer();
            }
            stringbuffer.append(c);
        }

        // The last word has no following uppercase letter to close it, so it is added after the
        // loop.
        String s2 = stringbuffer.toString();
        if (s2.trim().length() > 0) {
            set.add(s2);
        }
        return set;
    }

    /**
     * Writes every widget back to the importer. Numeric fields are parsed and bounded, and text
     * that does not parse falls back to a fixed value rather than failing; check-box groups are
     * encoded into the token strings loadSettings decodes. DefaultPixmapResolution and
     * DefaultFontSize are stored as strings, while ImageRenderingResolution and
     * WordLinkKillTimeout are stored as Integer objects.
     */
    public void saveSettings() {
        importer.setParameter("SourceFile", sourceFileField.getText());
        importer.setParameter("TemporaryItemsFolder", tempFolderField.getText());
        try {
            int i;
            // Values below 1 become 1: 0 saves 1, 150 saves 150, and text such as * makes parseInt
            // throw, so * is saved.
            if ((i = Integer.parseInt(incomingDpiField.getText())) < 1) {
                i = 1;
            }
            importer.setParameter("DefaultPixmapResolution", i + "");
        } catch (Exception exception) {
            importer.setParameter("DefaultPixmapResolution", "*");
        }
        try {
            int j;
            // Clamped to 20..360: 10 saves 20, 500 saves 360, 96 stays 96; text that does not
            // parse saves 96.
            if ((j = Integer.parseInt(imageRenderingResolutionField.getText())) < 20) {
                j = 20;
            }
            if (j > 360) {
                j = 360;
            }
            importer.setParameter("ImageRenderingResolution", new Integer(j));
        } catch (Exception exception) {
            importer.setParameter("ImageRenderingResolution", new Integer(96));
        }
        importer.setParameter("IncludeImages", new Boolean(includeImagesBox.isSelected()));
        importer.setParameter("InlineReferencedImages", new Boolean(inlineCopiesBox.isSelected()));
        // Each format name comes from the combo position; the key is passed so indexToFormatName
        // can resolve position 3 for EMF.
        importer.setParameter("WMFDestFormat", new String(indexToFormatName("WMFDestFormat", wmfFormatCombo.getSelectedIndex())));
        importer.setParameter("EMFDestFormat", new String(indexToFormatName("EMFDestFormat", emfFormatCombo.getSelectedIndex())));
        importer.setParameter("JPEGDestFormat", new String(indexToFormatName("JPEGDestFormat", jpegFormatCombo.getSelectedIndex())));
        importer.setParameter("PNGDestFormat", new String(indexToFormatName("PNGDestFormat", pngFormatCombo.getSelectedIndex())));
        importer.setParameter("PICTDestFormat", new String(indexToFormatName("PICTDestFormat", pictFormatCombo.getSelectedIndex())));
        // Extension and command text is saved for all five types whichever format is selected, so
        // the values survive switching away from external cmd: and back.
        importer.setParameter("WMFCustomDestExtension", new String(wmfCustomExtensionField.getText()));
        importer.setParameter("WMFCustomDestCommand", new String(wmfCustomCommandField.getText()));
        importer.setParameter("EMFCustomDestExtension", new String(emfCustomExtensionField.getText()));
        importer.setParameter("EMFCustomDestCommand", new String(emfCustomCommandField.getText()));
        importer.setParameter("JPEGCustomDestExtension", new String(jpegCustomExtensionField.getText()));
        importer.setParameter("JPEGCustomDestCommand", new String(jpegCustomCommandField.getText()));
        importer.setParameter("PNGCustomDestExtension", new String(pngCustomExtensionField.getText()));
        importer.setParameter("PNGCustomDestCommand", new String(pngCustomCommandField.getText()));
        importer.setParameter("PICTCustomDestExtension", new String(pictCustomExtensionField.getText()));
        importer.setParameter("PICTCustomDestCommand", new String(pictCustomCommandField.getText()));
        importer.setParameter("LiteralProcessing", new Boolean(literalPassThroughBox.isSelected()));
        importer.setParameter("LiteralParStyle", new String(literalParStyleField.getText()));
        importer.setParameter("LiteralCharStyle", new String(literalCharStyleField.getText()));
        importer.setParameter("HoistCommonInlines", new Boolean(hoistInlinesBox.isSelected()));
        importer.setParameter("RemoveEmptyInlines", new Boolean(removeEmptyInlinesBox.isSelected()));
        importer.setParameter("ApplyListHeuristics", new Boolean(applyListHeuristicsBox.isSelected()));
        importer.setParameter("FlattenListStructures", new Boolean(flattenListsBox.isSelected()));
        importer.setParameter("UseCSSForPagebreaks", new Boolean(useCssPagebreaksBox.isSelected()));
        importer.setParameter("CombineWithLogicalStyle", new Boolean(combineClassStyleBox.isSelected()));
        importer.setParameter("RevisionTracking", new Boolean(revisionTrackingBox.isSelected()));
        // Positions 0 and 1 write none and warn; position 2, or any other position, writes error.
        switch (noteMarkerValidationCombo.getSelectedIndex()) {
            case 0:
                importer.setParameter("NoteMarkerValidation", "none");
                break;

            case 1:
                importer.setParameter("NoteMarkerValidation", "warn");
                break;

            default:
                importer.setParameter("NoteMarkerValidation", "error");
                break;
        }
        // Position 0, or any position other than 1 and 2, writes remove-style.
        switch (noteMarkerHandlingCombo.getSelectedIndex()) {
            case 1:
                importer.setParameter("NoteMarkerHandling", "remove-content");
                break;

            case 2:
                importer.setParameter("NoteMarkerHandling", "include");
                break;

            default:
                importer.setParameter("NoteMarkerHandling", "remove-style");
                break;
        }
        // all is saved only when the radio is selected and the pipeline's application object
        // reports its Windows bridge gateway available; otherwise doc is written even if Process
        // all files was chosen.
        importer.setParameter("WordLinkMode", (processAllRadio.isSelected() && importer.getPipeline().getAppObject().getWindowsBridge().isGatewayAvailable()) ? "all" : "doc");
        // Tokens are joined without separators in a fixed order, each starting with the single
        // uppercase letter parseWordLinkCommand splits on. Example: macro and page breaks checked
        // gives PremacroPages; nothing checked gives an empty string.
        importer.setParameter("WordLinkCommand", (runMacroBox.isSelected() ? "Premacro" : "") + (updateFieldsBox.isSelected() ? "Update" : "") + (updateLinkedImagesBox.isSelected() ? "Includelinkedimages" : "") + (updateHyperlinksBox.isSelected() ? "Updatelinks" : "") + (layoutPagebreaksBox.isSelected() ? "Pages" : "") + (layoutLinebreaksBox.isSelected() ? "Lines" : ""));
        importer.setParameter("WordLinkCopyToOutput", new Boolean(copyTempRtfBox.isSelected()));
        try {
            // The Integer constructor throws NumberFormatException for text that is not an
            // integer, so blank text saves 300; negative numbers are stored as typed.
            importer.setParameter("WordLinkKillTimeout", new Integer(killTimeoutField.getText()));
        } catch (Exception exception) {
            importer.setParameter("WordLinkKillTimeout", new Integer(300));
        }
        try {
            int k;
            // Same rule as the incoming resolution: below 1 becomes 1, and text that does not
            // parse becomes *.
            if ((k = Integer.parseInt(defaultFontSizeField.getText())) < 1) {
                k = 1;
            }
            importer.setParameter("DefaultFontSize", k + "");
        } catch (Exception exception) {
            importer.setParameter("DefaultFontSize", "*");
        }
        // Each checked box appends its token and a space, then the result is trimmed: with image
        // and mathml checked the value is image mathml, and with nothing checked it is an empty
        // string.
        String s = "";
        if (includeImageRepBox.isSelected()) {
            s = s + "image ";
        }
        if (embedObjectBox.isSelected()) {
            s = s + "embed ";
        }
        if (includeMathmlBox.isSelected()) {
            s = s + "mathml ";
        }
        if (extractObjectBox.isSelected()) {
            s = s + "extract ";
        }
        importer.setParameter("ObjectHandling", s.trim());
        // A single optional token, so the value is either serializemarkers or an empty string.
        String s1 = "";
        if (serializeMarkersBox.isSelected()) {
            s1 = s1 + "serializemarkers ";
        }
        importer.setParameter("FlattenListOptions", s1.trim());
    }

    /**
     * Makes the two WordLink mode radios mutually exclusive.
     */
    private ButtonGroup modeButtonGroup;
    private JTabbedPane tabbedPane;
    private JPanel generalPanel;
    private JLabel optionsLabel;
    private JLabel sourceFileLabel;
    private JTextField sourceFileField;
    private JButton chooseSourceFileButton;
    private JPanel inlinePropertiesPanel;
    private JCheckBox hoistInlinesBox;
    private JCheckBox removeEmptyInlinesBox;
    private JCheckBox combineClassStyleBox;
    private JCheckBox revisionTrackingBox;
    private JCheckBox useCssPagebreaksBox;
    /**
     * Shown on the WordLink tab and saved as the Update token of WordLinkCommand.
     */
    private JCheckBox updateFieldsBox;
    private JPanel listPanel;
    private JCheckBox applyListHeuristicsBox;
    private JLabel indentationLabel;
    private JTextField indentationField;
    private JPanel flattenOptionsPanel;
    private JCheckBox flattenListsBox;
    private JLabel flattenOptionsLabel;
    private JPanel serializeMarkersPanel;
    private JCheckBox serializeMarkersBox;
    private JSeparator separatorTop;
    private JLabel defaultFontSizeLabel;
    private JTextField defaultFontSizeField;
    private JLabel ptLabel;
    private JSeparator separatorMiddle;
    private JLabel noteHandlingLabel;
    private JLabel footnoteHintLabel;
    private JPanel noteHandlingPanel;
    private JLabel noteMarkerDefinitionLabel;
    private JComboBox noteMarkerHandlingCombo;
    private JPanel markerMismatchPanel;
    private JLabel markerMismatchLabel;
    private JComboBox noteMarkerValidationCombo;
    private JSeparator separatorBottom;
    private JPanel literalStylesPanel;
    private JCheckBox literalPassThroughBox;
    private JTextField literalCharStyleField;
    private JLabel charStyleLabel;
    private JTextField literalParStyleField;
    private JLabel paragraphStyleLabel;
    private JPanel imagesPanel;
    private JCheckBox includeImagesBox;
    private JLabel imagesOptionsLabel;
    private JPanel imageOptionsPanel;
    private JCheckBox inlineCopiesBox;
    private JPanel pixmapResolutionPanel;
    private JLabel incomingDpiLabel;
    private JTextField incomingDpiField;
    private JLabel incomingDpiUnitLabel;
    private JLabel outgoingDpiLabel;
    private JTextField imageRenderingResolutionField;
    private JLabel renderingDpiLabel;
    private JPanel metafilePanel;
    private JLabel exportImagesLabel;
    private JPanel wmfPanel;
    private JLabel wmfToLabel;
    /**
     * Eight positions, the only list with SVG, at position 7.
     */
    private JComboBox wmfFormatCombo;
    private JButton wmfOptionsButton;
    private JLabel wmfExtensionLabel;
    private JTextField wmfCustomExtensionField;
    private JLabel wmfCommandLabel;
    private JTextField wmfCustomCommandField;
    private JPanel emfPanel;
    private JLabel emfToLabel;
    /**
     * Four positions only; position 3 is the WMF substitute.
     */
    private JComboBox emfFormatCombo;
    private JButton emfOptionsButton;
    private JLabel emfExtensionLabel;
    private JTextField emfCustomExtensionField;
    private JLabel emfCommandLabel;
    private JTextField emfCustomCommandField;
    private JPanel jpegPanel;
    private JLabel jpegToLabel;
    private JComboBox jpegFormatCombo;
    private JButton jpegOptionsButton;
    private JLabel jpegExtensionLabel;
    private JTextField jpegCustomExtensionField;
    private JLabel jpegCommandLabel;
    private JTextField jpegCustomCommandField;
    private JPanel pngPanel;
    private JLabel pngToLabel;
    private JComboBox pngFormatCombo;
    private JButton pngOptionsButton;
    private JLabel pngExtensionLabel;
    private JTextField pngCustomExtensionField;
    private JLabel pngCommandLabel;
    private JTextField pngCustomCommandField;
    private JPanel pictPanel;
    private JLabel pictToLabel;
    private JComboBox pictFormatCombo;
    private JButton pictOptionsButton;
    private JLabel pictExtensionLabel;
    private JTextField pictCustomExtensionField;
    private JLabel pictCommandLabel;
    private JTextField pictCustomCommandField;
    private JLabel tempFolderLabel;
    private JTextField tempFolderField;
    private JButton chooseTempFolderButton;
    private JPanel objectsPanel;
    private JLabel generalOptionsLabel;
    private JLabel mathTypeOptionsLabel;
    private JCheckBox includeMathmlBox;
    private JCheckBox includeImageRepBox;
    private JCheckBox embedObjectBox;
    private JCheckBox extractObjectBox;
    /**
     * Hidden by populateFormatCombos when the host platform code is 1.
     */
    private JTextArea mathTypeNoteArea;
    private JPanel wordLinkPanel;
    private JLabel modeLabel;
    private JRadioButton processDocRadio;
    private JRadioButton processAllRadio;
    private JLabel wordLinkOptionsLabel;
    private JCheckBox runMacroBox;
    private JCheckBox updateHyperlinksBox;
    private JCheckBox updateLinkedImagesBox;
    private JCheckBox layoutPagebreaksBox;
    private JCheckBox layoutLinebreaksBox;
    private JLabel killTimeoutLabel;
    private JTextField killTimeoutField;
    private JLabel secondsLabel;
    private JLabel debuggingLabel;
    private JCheckBox copyTempRtfBox;
    private JTextArea wordLinkNoteArea;
}
