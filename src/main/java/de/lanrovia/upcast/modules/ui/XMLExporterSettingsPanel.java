/*
 * Builds a tabbed Swing settings panel for an XML export module and moves its values to and from
 * that module's named parameters. The constructor creates and lays out every control and then
 * fills the two image-handling combo boxes. loadSettings reads each parameter, or a built-in
 * default, into the controls, and saveSettings writes the controls back. The integer selection
 * index of each combo box is translated to a fixed string keyword in both directions, so the item
 * order in a combo and the index cases in loadSettings and saveSettings must stay in step. Button
 * handlers edit the text of the map and filter editors in place, using file pickers and the
 * module's pipeline to build include directives.
 */
package de.lanrovia.upcast.modules.ui;

import de.lanrovia.upcast.modules.ModuleBase;
import de.lanrovia.upcast.modules.impl.util.XMLExporterBase;
import de.lanrovia.util.gui.text.PreferencesTextArea;
import de.lanrovia.util.inout.DiskFile;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rtextarea.RTextScrollPane;

/**
 * Call the constructor first, then loadSettings before showing the panel, and saveSettings when
 * the user confirms; until loadSettings runs, the text fields hold their initial design-time
 * strings and the combos sit at their first item.
 */
public class XMLExporterSettingsPanel extends JPanel
{
  /**
   * Owner window passed to every DiskFile picker dialog that the buttons open.
   */
  Frame frame;
  /**
   * Source of all parameter reads and writes, of the application preferences used by the pickers
   * and the filter area, and of the pipeline that turns chosen files into relative URLs.
   */
  ModuleBase module;

  public XMLExporterSettingsPanel(Frame frame, ModuleBase module)
  {
    super();

    // Both fields are assigned before initComponents because initComponents calls
    // module.getApplicationPreferences() when it creates the filter area; a null module would fail
    // there.
    this.frame = frame;
    this.module = module;

    initComponents();

    // Replaces the four items set in initComponents; the order here defines the indexes 0 to 3
    // that loadSettings and saveSettings map to discard, copy, copyreplace and internal.
    embeddedImagesCombo.removeAllItems();
    embeddedImagesCombo.addItem("remove image from Destination File");
    embeddedImagesCombo.addItem("copy to Image Destination Folder (new file)");
    embeddedImagesCombo.addItem("copy to Image Destination Folder (replacing)");
    embeddedImagesCombo.addItem("internal tree format (don't copy)");

    // The order here defines the indexes 0 to 4 that loadSettings and saveSettings map to discard,
    // copy, copyreplace, keep and update; the combo is empty before this, so these five are its
    // only items.
    referencedImagesCombo.removeAllItems();
    referencedImagesCombo.addItem("remove image from Destination File");
    referencedImagesCombo.addItem("copy original to Image Destination Folder (new file), update link");
    referencedImagesCombo.addItem("copy original to Image Destination Folder (replacing), update link");
    referencedImagesCombo.addItem("keep verbatim link to original");
    referencedImagesCombo.addItem("update link for Destination File location");
  }

  private void initComponents()
  {
    // Every component is created up front so that the layout code below, and the listeners it
    // installs, can refer to any field regardless of which tab holds it.
    tabs = new JTabbedPane();
    generalPanel = new JPanel();
    destinationFileLabel = new JLabel();
    destinationFileField = new JTextField();
    destinationChooseButton = new JButton();
    outputResolutionLabel = new JLabel();
    dpiPanel = new JPanel();
    outputResolutionField = new JTextField();
    dpiLabel = new JLabel();
    encodingLabel = new JLabel();
    outputEncodingField = new JTextField();
    tableModelLabel = new JLabel();
    tableModelCombo = new JComboBox();
    styleInfoLabel = new JLabel();
    stylePanel = new JPanel();
    stylesheetModeCombo = new JComboBox();
    customStylesheetField = new JTextField();
    optionsLabel = new JLabel();
    generatorInfoCheck = new JCheckBox();
    markTextNodesCheck = new JCheckBox();
    prettyPrintCheck = new JCheckBox();
    imagesPanel = new JPanel();
    imageFolderField = new JTextField();
    folderChooseButton = new JButton();
    imageFolderLabel = new JLabel();
    referencedImagesCombo = new JComboBox();
    referencedImagesLabel = new JLabel();
    embeddedImagesLabel = new JLabel();
    embeddedImagesCombo = new JComboBox();
    filterPanel = new JPanel();
    attributeFilterLabel = new JLabel();
    // The true argument turns on line numbers in the scroll pane; the syntax area given here does
    // not stay visible, because the serialization filter area is set as the viewport view further
    // down.
    filterScroll = new RTextScrollPane(new RSyntaxTextArea(), true);
    // Gets the module's application preferences, which is why module must be non-null at this
    // point.
    serializationFilterArea = new PreferencesTextArea(module.getApplicationPreferences());
    insertDefaultsButton = new JButton();
    mapsPanel = new JPanel();
    unicodeMapScroll = new JScrollPane();
    unicodeMapPane = new JTextPane();
    unicodeMapLabel = new JLabel();
    cssMapLabel = new JLabel();
    cssMapScroll = new JScrollPane();
    cssUnitMapPane = new JTextPane();
    unicodeMapPanel = new JPanel();
    insertUnicodeDefaultsButton = new JButton();
    addUnicodeMapFileButton = new JButton();
    cssMapPanel = new JPanel();
    insertCssDefaultsButton = new JButton();
    addCssMapFileButton = new JButton();

    // This panel and each tab panel are made non-opaque so that the container behind them shows
    // through.
    setOpaque(false);
    setLayout(new GridBagLayout());

    generalPanel.setOpaque(false);
    generalPanel.setLayout(new GridBagLayout());

    destinationFileLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    destinationFileLabel.setText("Destination File:");
    destinationFileLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
    // On the General tab, column 0 holds right-aligned labels with 8-pixel side insets, column 1
    // holds the editors, and column 2 holds the Choose button of row 0.
    GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
    gridBagConstraints1.gridx = 0;
    gridBagConstraints1.gridy = 0;
    gridBagConstraints1.anchor = GridBagConstraints.LINE_END;
    gridBagConstraints1.insets = new java.awt.Insets(0, 8, 0, 8);
    generalPanel.add(destinationFileLabel, gridBagConstraints1);

    // loadSettings replaces this text with the stored DestinationFile value.
    destinationFileField.setText("jTextField1");
    GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
    gridBagConstraints2.gridx = 1;
    gridBagConstraints2.gridy = 0;
    gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints2.anchor = GridBagConstraints.LINE_START;
    // weightx 1.0 makes this field take all extra width in row 0, so the label and the button keep
    // their preferred sizes.
    gridBagConstraints2.weightx = 1.0;
    generalPanel.add(destinationFileField, gridBagConstraints2);

    destinationChooseButton.setText("Choose\u2026");
    // The listener only forwards the event, so chooseDestinationFile can read the Alt modifier
    // from it.
    destinationChooseButton.addActionListener( new ActionListener()
    {
      @Override
	public void actionPerformed(ActionEvent e)
      {
        chooseDestinationFile(e);
      }
    }  );

    GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
    gridBagConstraints10.gridx = 2;
    gridBagConstraints10.gridy = 0;
    gridBagConstraints10.anchor = GridBagConstraints.LINE_START;
    generalPanel.add(destinationChooseButton, gridBagConstraints10);

    outputResolutionLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    outputResolutionLabel.setText("Output Resolution:");
    outputResolutionLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
    GridBagConstraints gridBagConstraints17 = new GridBagConstraints();
    gridBagConstraints17.gridx = 0;
    gridBagConstraints17.gridy = 1;
    gridBagConstraints17.anchor = GridBagConstraints.LINE_END;
    gridBagConstraints17.insets = new java.awt.Insets(0, 8, 0, 8);
    generalPanel.add(outputResolutionLabel, gridBagConstraints17);

    // A nested grid keeps the resolution field and its unit label together in one cell of the
    // outer grid.
    dpiPanel.setOpaque(false);
    dpiPanel.setLayout(new GridBagLayout());

    outputResolutionField.setText("jTextField1");
    // The minimum size keeps the field at least 84 pixels wide when the outer grid shrinks it.
    outputResolutionField.setMinimumSize(new Dimension(84, 28));
    GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
    gridBagConstraints11.gridx = 0;
    gridBagConstraints11.gridy = 0;
    gridBagConstraints11.anchor = GridBagConstraints.LINE_START;
    dpiPanel.add(outputResolutionField, gridBagConstraints11);

    dpiLabel.setText("dpi");
    GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
    gridBagConstraints12.gridx = 1;
    gridBagConstraints12.gridy = 0;
    gridBagConstraints12.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints12.anchor = GridBagConstraints.LINE_START;
    // The unit label takes the spare width inside the nested panel, so the resolution field stays
    // at the left.
    gridBagConstraints12.weightx = 1.0;
    dpiPanel.add(dpiLabel, gridBagConstraints12);

    GridBagConstraints gridBagConstraints18 = new GridBagConstraints();
    gridBagConstraints18.gridx = 1;
    gridBagConstraints18.gridy = 1;
    // Spanning two columns lets this row use the width under both the destination field and its
    // button.
    gridBagConstraints18.gridwidth = 2;
    gridBagConstraints18.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints18.anchor = GridBagConstraints.LINE_START;
    generalPanel.add(dpiPanel, gridBagConstraints18);

    encodingLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    encodingLabel.setText("Output file encoding:");
    encodingLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
    GridBagConstraints gridBagConstraints19 = new GridBagConstraints();
    gridBagConstraints19.gridx = 0;
    gridBagConstraints19.gridy = 2;
    gridBagConstraints19.anchor = GridBagConstraints.LINE_END;
    gridBagConstraints19.insets = new java.awt.Insets(0, 8, 0, 8);
    generalPanel.add(encodingLabel, gridBagConstraints19);

    outputEncodingField.setText("jTextField1");
    outputEncodingField.setMinimumSize(new Dimension(100, 28));
    outputEncodingField.setPreferredSize(new Dimension(200, 28));
    GridBagConstraints gridBagConstraints20 = new GridBagConstraints();
    gridBagConstraints20.gridx = 1;
    gridBagConstraints20.gridy = 2;
    gridBagConstraints20.anchor = GridBagConstraints.LINE_START;
    generalPanel.add(outputEncodingField, gridBagConstraints20);

    tableModelLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    tableModelLabel.setText("Table model:");
    tableModelLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
    GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
    gridBagConstraints9.gridx = 0;
    gridBagConstraints9.gridy = 3;
    gridBagConstraints9.anchor = GridBagConstraints.LINE_END;
    gridBagConstraints9.insets = new java.awt.Insets(0, 8, 0, 8);
    generalPanel.add(tableModelLabel, gridBagConstraints9);

    // The item positions 0, 1 and 2 correspond to TableModel NATIVE, HTML and CALS in loadSettings
    // and saveSettings.
    tableModelCombo.setModel(new DefaultComboBoxModel(new String[] { "native (upCast)", "HTML 4", "OASIS-EM (CALS)" }));
    tableModelCombo.setMinimumSize(new Dimension(300, 27));
    tableModelCombo.setPreferredSize(new Dimension(300, 27));
    GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
    gridBagConstraints8.gridx = 1;
    gridBagConstraints8.gridy = 3;
    gridBagConstraints8.gridwidth = 2;
    gridBagConstraints8.anchor = GridBagConstraints.LINE_START;
    generalPanel.add(tableModelCombo, gridBagConstraints8);

    styleInfoLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    styleInfoLabel.setText("Style information:");
    styleInfoLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
    GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
    gridBagConstraints6.gridx = 0;
    gridBagConstraints6.gridy = 4;
    gridBagConstraints6.anchor = GridBagConstraints.LINE_END;
    gridBagConstraints6.insets = new java.awt.Insets(0, 8, 0, 8);
    generalPanel.add(styleInfoLabel, gridBagConstraints6);

    stylePanel.setOpaque(false);
    stylePanel.setLayout(new GridBagLayout());

    // Indexes 0 to 3 correspond to the StylesheetMode keywords none, internal, external and
    // custom; only index 3 shows the custom text field.
    stylesheetModeCombo.setModel(new DefaultComboBoxModel(new String[] { "none", "internal (<style> element)", "external (default file)", "custom stylesheet PI:" }));
    // Each selection change re-runs the visibility check, so the custom field appears or hides as
    // soon as the user picks a mode.
    stylesheetModeCombo.addActionListener( new ActionListener()
    {
      @Override
	public void actionPerformed(ActionEvent e)
      {
        onStylesheetModeChanged(e);
      }
    }  );

    GridBagConstraints gridBagConstraints24 = new GridBagConstraints();
    gridBagConstraints24.gridx = 0;
    gridBagConstraints24.gridy = 0;
    gridBagConstraints24.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints24.anchor = GridBagConstraints.NORTHWEST;
    // Extra width is split by weight, 0.1 to 1.0, so with 110 spare pixels the combo gains about
    // 10 and the custom field about 100.
    gridBagConstraints24.weightx = 0.1;
    stylePanel.add(stylesheetModeCombo, gridBagConstraints24);

    customStylesheetField.setText("jTextField1");
    GridBagConstraints gridBagConstraints25 = new GridBagConstraints();
    gridBagConstraints25.gridx = 1;
    gridBagConstraints25.gridy = 0;
    gridBagConstraints25.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints25.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints25.weightx = 1.0;
    stylePanel.add(customStylesheetField, gridBagConstraints25);

    GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
    gridBagConstraints7.gridx = 1;
    gridBagConstraints7.gridy = 4;
    gridBagConstraints7.gridwidth = 2;
    gridBagConstraints7.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints7.anchor = GridBagConstraints.LINE_START;
    gridBagConstraints7.weightx = 1.0;
    gridBagConstraints7.insets = new java.awt.Insets(0, 0, 0, 8);
    generalPanel.add(stylePanel, gridBagConstraints7);

    optionsLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    optionsLabel.setText("Options:");
    optionsLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
    GridBagConstraints gridBagConstraints2somewhere = new GridBagConstraints();
    gridBagConstraints2somewhere.gridx = 0;
    gridBagConstraints2somewhere.gridy = 5;
    gridBagConstraints2somewhere.anchor = GridBagConstraints.LINE_END;
    // The 10-pixel top inset separates the option checkboxes from the rows above, and the checkbox
    // in the same row uses the same inset so they line up.
    gridBagConstraints2somewhere.insets = new java.awt.Insets(10, 8, 0, 8);
    generalPanel.add(optionsLabel, gridBagConstraints2somewhere);

    generatorInfoCheck.setText("Include generator info as comment");
    generatorInfoCheck.setContentAreaFilled(false);
    generatorInfoCheck.setMargin(new Insets(0, 0, 0, 0));
    GridBagConstraints gridBagConstraints14 = new GridBagConstraints();
    gridBagConstraints14.gridx = 1;
    gridBagConstraints14.gridy = 5;
    // REMAINDER lets each checkbox extend to the last column of the grid.
    gridBagConstraints14.gridwidth = GridBagConstraints.REMAINDER;
    gridBagConstraints14.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints14.anchor = GridBagConstraints.LINE_START;
    gridBagConstraints14.insets = new java.awt.Insets(10, 0, 0, 0);
    generalPanel.add(generatorInfoCheck, gridBagConstraints14);

    markTextNodesCheck.setText("Mark individual text() nodes using '[#[...]' (for debugging only) ");
    markTextNodesCheck.setContentAreaFilled(false);
    markTextNodesCheck.setMargin(new Insets(0, 0, 0, 0));
    GridBagConstraints gridBagConstraints15 = new GridBagConstraints();
    gridBagConstraints15.gridx = 1;
    gridBagConstraints15.gridy = 6;
    gridBagConstraints15.gridwidth = GridBagConstraints.REMAINDER;
    gridBagConstraints15.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints15.anchor = GridBagConstraints.LINE_START;
    generalPanel.add(markTextNodesCheck, gridBagConstraints15);

    prettyPrintCheck.setText("Pretty-print output");
    prettyPrintCheck.setContentAreaFilled(false);
    prettyPrintCheck.setMargin(new Insets(0, 0, 0, 0));
    prettyPrintCheck.setVerticalAlignment(SwingConstants.TOP);
    GridBagConstraints gridBagConstraints16 = new GridBagConstraints();
    gridBagConstraints16.gridx = 1;
    gridBagConstraints16.gridy = 7;
    // weightx and weighty of 1.0 with fill BOTH make this last row absorb all leftover space,
    // which keeps every earlier row packed at the top of the tab.
    gridBagConstraints16.fill = GridBagConstraints.BOTH;
    gridBagConstraints16.anchor = GridBagConstraints.FIRST_LINE_START;
    gridBagConstraints16.weightx = 1.0;
    gridBagConstraints16.weighty = 1.0;
    generalPanel.add(prettyPrintCheck, gridBagConstraints16);

    // The tabs are added in the order General, Images, Filter and Maps, which is the order they
    // are shown in.
    tabs.addTab("General", generalPanel);

    imagesPanel.setOpaque(false);
    imagesPanel.setLayout(new GridBagLayout());

    // loadSettings replaces this text with the stored ImageDestinationFolder value.
    imageFolderField.setText("jTextField1");
    GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
    // Rows on the Images tab are fixed by gridy, not by the order of adding: embedded images in
    // row 0, referenced images in row 1 and the folder in row 2.
    gridBagConstraints3.gridx = 1;
    gridBagConstraints3.gridy = 2;
    gridBagConstraints3.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints3.anchor = GridBagConstraints.FIRST_LINE_START;
    gridBagConstraints3.weightx = 1.0;
    gridBagConstraints3.insets = new java.awt.Insets(20, 0, 8, 0);;
    imagesPanel.add(imageFolderField, gridBagConstraints3);

    folderChooseButton.setText("Choose\u2026");
    folderChooseButton.addActionListener( new ActionListener()
    {
      @Override
	public void actionPerformed(ActionEvent e)
      {
        chooseImageFolder(e);
      }
    }  );

    GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
    gridBagConstraints5.gridx = 2;
    gridBagConstraints5.gridy = 2;
    gridBagConstraints5.anchor = GridBagConstraints.FIRST_LINE_START;
    gridBagConstraints5.insets = new java.awt.Insets(20, 10, 0, 20);
    imagesPanel.add(folderChooseButton, gridBagConstraints5);

    imageFolderLabel.setText("Image Destination Folder:");
    imageFolderLabel.setVerticalAlignment(SwingConstants.TOP);
    GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
    gridBagConstraints4.gridx = 0;
    gridBagConstraints4.gridy = 2;
    gridBagConstraints4.fill = GridBagConstraints.VERTICAL;
    gridBagConstraints4.anchor = GridBagConstraints.LINE_END;
    // weighty 1.0 on the folder label makes row 2 take all extra height, so rows 0 and 1 stay near
    // the top of the tab.
    gridBagConstraints4.weighty = 1.0;
    gridBagConstraints4.insets = new java.awt.Insets(22, 20, 8, 8);
    imagesPanel.add(imageFolderLabel, gridBagConstraints4);

    // The fixed 380-pixel width keeps the longest referenced-image choice readable.
    referencedImagesCombo.setMinimumSize(new Dimension(380, 27));
    referencedImagesCombo.setPreferredSize(new Dimension(380, 27));
    GridBagConstraints gridBagConstraints21 = new GridBagConstraints();
    gridBagConstraints21.gridx = 1;
    gridBagConstraints21.gridy = 1;
    gridBagConstraints21.gridwidth = GridBagConstraints.REMAINDER;
    gridBagConstraints21.anchor = GridBagConstraints.LINE_START;
    imagesPanel.add(referencedImagesCombo, gridBagConstraints21);

    referencedImagesLabel.setText("Referenced images:");
    GridBagConstraints gridBagConstraints22 = new GridBagConstraints();
    gridBagConstraints22.gridx = 0;
    gridBagConstraints22.gridy = 1;
    gridBagConstraints22.anchor = GridBagConstraints.LINE_END;
    gridBagConstraints22.insets = new java.awt.Insets(0, 20, 8, 8);
    imagesPanel.add(referencedImagesLabel, gridBagConstraints22);

    embeddedImagesLabel.setText("Embedded images:");
    GridBagConstraints gridBagConstraints23 = new GridBagConstraints();
    gridBagConstraints23.gridx = 0;
    gridBagConstraints23.gridy = 0;
    gridBagConstraints23.anchor = GridBagConstraints.LINE_END;
    gridBagConstraints23.insets = new java.awt.Insets(0, 20, 8, 8);
    imagesPanel.add(embeddedImagesLabel, gridBagConstraints23);

    // The constructor removes these four items right after initComponents returns and adds its own
    // list.
    embeddedImagesCombo.setModel(new DefaultComboBoxModel(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
    embeddedImagesCombo.setMinimumSize(new Dimension(380, 27));
    embeddedImagesCombo.setPreferredSize(new Dimension(380, 27));
    GridBagConstraints gridBagConstraints21a = new GridBagConstraints();
    gridBagConstraints21a.gridx = 1;
    gridBagConstraints21a.gridy = 0;
    gridBagConstraints21a.gridwidth = GridBagConstraints.REMAINDER;
    gridBagConstraints21a.anchor = GridBagConstraints.LINE_START;
    imagesPanel.add(embeddedImagesCombo, gridBagConstraints21a);

    tabs.addTab("Images", imagesPanel);

    filterPanel.setOpaque(false);
    filterPanel.setLayout(new GridBagLayout());

    attributeFilterLabel.setText("Attribute Filter:");
    GridBagConstraints gridBagConstraints26 = new GridBagConstraints();
    // No gridx or gridy is set, so as the first component added, the label lands in the top-left
    // cell beside the editor in column 1.
    gridBagConstraints26.anchor = GridBagConstraints.FIRST_LINE_START;
    gridBagConstraints26.insets = new java.awt.Insets(0, 10, 0, 0);
    filterPanel.add(attributeFilterLabel, gridBagConstraints26);

    // The rows and columns only set the preferred size; the grid constraints below stretch the
    // area to fill the tab.
    serializationFilterArea.setColumns(20);
    serializationFilterArea.setFont(new java.awt.Font("Monospaced", 0, 13));
    serializationFilterArea.setRows(5);
    // This makes the preferences-backed text area the visible editor of the Filter tab, in place
    // of the syntax area created with the scroll pane.
    filterScroll.setViewportView(serializationFilterArea);

    GridBagConstraints gridBagConstraints27 = new GridBagConstraints();
    gridBagConstraints27.gridx = 1;
    gridBagConstraints27.gridy = 0;
    gridBagConstraints27.fill = GridBagConstraints.BOTH;
    gridBagConstraints27.weightx = 1.0;
    // Both weights of 1.0 with fill BOTH give the editor all free space on the tab.
    gridBagConstraints27.weighty = 1.0;;
    gridBagConstraints27.insets = new java.awt.Insets(0, 8, 10, 10);
    filterPanel.add(filterScroll, gridBagConstraints27);

    insertDefaultsButton.setText("Insert defaults");
    insertDefaultsButton.addActionListener( new ActionListener()
    {
      @Override
	public void actionPerformed(ActionEvent e)
      {
        insertFilterDefaults(e);
      }
    }  );

    GridBagConstraints gridBagConstraints28 = new GridBagConstraints();
    gridBagConstraints28.gridx = 1;
    gridBagConstraints28.gridy = 1;
    // Placed in the row under the editor, anchored to the right edge.
    gridBagConstraints28.anchor = GridBagConstraints.FIRST_LINE_END;
    gridBagConstraints28.insets = new java.awt.Insets(0, 0, 8, 10);;
    filterPanel.add(insertDefaultsButton, gridBagConstraints28);

    tabs.addTab("Filter", filterPanel);

    mapsPanel.setOpaque(false);
    mapsPanel.setLayout(new GridBagLayout());

    unicodeMapScroll.setViewportView(unicodeMapPane);

    GridBagConstraints gridBagConstraints13 = new GridBagConstraints();
    gridBagConstraints13.gridx = 1;
    gridBagConstraints13.gridy = 0;
    gridBagConstraints13.fill = GridBagConstraints.BOTH;
    gridBagConstraints13.weightx = 1.0;
    // Both map editors use weighty 0.5, so extra height is split evenly between the Unicode and
    // CSS editors.
    gridBagConstraints13.weighty = 0.5;
    gridBagConstraints13.insets = new java.awt.Insets(0, 0, 0, 20);
    mapsPanel.add(unicodeMapScroll, gridBagConstraints13);

    unicodeMapLabel.setText("Unicode translation map:");
    GridBagConstraints gridBagConstraints2b = new GridBagConstraints();
    gridBagConstraints2b.gridx = 0;
    gridBagConstraints2b.gridy = 0;
    // Spanning two rows keeps the label beside both the Unicode editor and the button row beneath
    // it.
    gridBagConstraints2b.gridheight = 2;
    gridBagConstraints2b.anchor = GridBagConstraints.NORTHEAST;
    gridBagConstraints2b.insets = new java.awt.Insets(0, 20, 0, 10);
    mapsPanel.add(unicodeMapLabel, gridBagConstraints2b);

    cssMapLabel.setText("CSS property unit map:");
    GridBagConstraints gridBagConstraints2b3 = new GridBagConstraints();
    gridBagConstraints2b3.gridx = 0;
    gridBagConstraints2b3.gridy = 2;
    gridBagConstraints2b3.anchor = GridBagConstraints.NORTHEAST;
    gridBagConstraints2b3.insets = new java.awt.Insets(20, 20, 0, 10);
    mapsPanel.add(cssMapLabel, gridBagConstraints2b3);

    cssMapScroll.setViewportView(cssUnitMapPane);

    GridBagConstraints gridBagConstraints32 = new GridBagConstraints();
    gridBagConstraints32.gridx = 1;
    gridBagConstraints32.gridy = 2;
    gridBagConstraints32.fill = GridBagConstraints.BOTH;
    gridBagConstraints32.weightx = 1.0;
    gridBagConstraints32.weighty = 0.5;
    gridBagConstraints32.insets = new java.awt.Insets(20, 0, 0, 20);
    mapsPanel.add(cssMapScroll, gridBagConstraints32);

    // This panel keeps JPanel's default FlowLayout, so its two buttons sit side by side in the
    // order they are added.
    unicodeMapPanel.setOpaque(false);

    insertUnicodeDefaultsButton.setText("Insert module defaults");
    insertUnicodeDefaultsButton.addActionListener( new ActionListener()
    {
      @Override
	public void actionPerformed(ActionEvent e)
      {
        insertUnicodeMapDefault(e);
      }
    }  );

    unicodeMapPanel.add(insertUnicodeDefaultsButton);

    addUnicodeMapFileButton.setText("Add file\u2026");
    addUnicodeMapFileButton.addActionListener( new ActionListener()
    {
      @Override
	public void actionPerformed(ActionEvent e)
      {
        addUnicodeMapFile(e);
      }
    }  );

    unicodeMapPanel.add(addUnicodeMapFileButton);

    // Row 1 puts the Unicode buttons directly under the Unicode editor, aligned to the right.
    GridBagConstraints gridBagConstraints20a = new GridBagConstraints();
    gridBagConstraints20a.gridx = 1;
    gridBagConstraints20a.gridy = 1;
    gridBagConstraints20a.anchor = GridBagConstraints.EAST;
    gridBagConstraints20a.insets = new java.awt.Insets(0, 0, 0, 20);;
    mapsPanel.add(unicodeMapPanel, gridBagConstraints20a);

    cssMapPanel.setOpaque(false);

    insertCssDefaultsButton.setText("Insert module defaults");
    insertCssDefaultsButton.addActionListener( new ActionListener()
    {
      @Override
	public void actionPerformed(ActionEvent e)
      {
        insertCssMapDefault(e);
      }
    }  );

    cssMapPanel.add(insertCssDefaultsButton);

    addCssMapFileButton.setText("Add file\u2026");
    addCssMapFileButton.addActionListener( new ActionListener()
    {
      @Override
	public void actionPerformed(ActionEvent e)
      {
        addCssMapFile(e);
      }
    }  );

    cssMapPanel.add(addCssMapFileButton);

    // Row 3 puts the CSS buttons directly under the CSS editor, in the same way as the Unicode
    // buttons.
    GridBagConstraints gridBagConstraints3a4 = new GridBagConstraints();
    gridBagConstraints3a4.gridx = 1;
    gridBagConstraints3a4.gridy = 3;
    gridBagConstraints3a4.anchor = GridBagConstraints.EAST;
    gridBagConstraints3a4.insets = new java.awt.Insets(0, 0, 0, 20);;
    mapsPanel.add(cssMapPanel, gridBagConstraints3a4);

    tabs.addTab("Maps", mapsPanel);

    GridBagConstraints gridBagConstraints;

    // The tab pane is the panel's only direct child and fills it in both directions.
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.weighty = 1.0;
    add(tabs, gridBagConstraints);
  }

  /**
   * Prepends the same include directive that loadSettings uses as the CSSPropertyUnitMap default,
   * followed by a line break, and keeps the existing text after it; each click adds another copy
   * of the line.
   */
  private void insertCssMapDefault(ActionEvent e)
  {
    cssUnitMapPane.setText("${include(encoding:\"UTF-8\"):jar:!/de/lanrovia/upcast/resources/config/cssunits.map}\n"+cssUnitMapPane.getText());
  }

  /**
   * Prepends the same include directive that loadSettings uses as the UnicodeTranslationMap
   * default, followed by a line break and the current text; clicking twice adds the line twice.
   */
  private void insertUnicodeMapDefault(ActionEvent e)
  {
    unicodeMapPane.setText("${include(encoding:\"UTF-8\"):jar:!/de/lanrovia/upcast/resources/config/xml.map}\n"+unicodeMapPane.getText());
  }

  /**
   * Lets the user pick a folder and stores it in the image folder field as a pipeline-relative
   * URL.
   */
  private void chooseImageFolder(ActionEvent e)
  {
    // A null result, when the picker returns nothing, leaves the field as it was.
    DiskFile f = DiskFile.PickFolder(frame, "Choose Images Destination Folder", "destfolder", null, module.getApplicationPreferences());
    if (f!=null)
    {
      // The second argument is true unless Alt was held during the click. Holding Alt passes false
      // to makeRelativeUrlForPipeline.
      imageFolderField.setText(module.getPipeline().makeRelativeUrlForPipeline(f.toURLString(), ((e.getModifiers()&ActionEvent.ALT_MASK)!=ActionEvent.ALT_MASK), true));
    }
  }

  private void onStylesheetModeChanged(ActionEvent e)
  {
    updateCustomStylesheetVisibility();
  }

  /**
   * Picks a file and appends a commented include block for it to the CSS unit map text, keeping
   * what was there before.
   */
  private void addCssMapFile(ActionEvent e)
  {
    DiskFile f = DiskFile.PickFileOpen(frame, "Choose Unicode Translation Map to include", "ucmapfiles", null, module.getApplicationPreferences());
    if (f != null)
    {
      // Trimming drops leading and trailing whitespace, including trailing line breaks, before the
      // block is appended.
      String text = cssUnitMapPane.getText().trim();
      // After the trim the text never ends in a line break, so in effect one newline is added
      // exactly when the text is non-blank; for example, "a.map" becomes "a.map\n", while an empty
      // pane gets no newline and the block starts on the first line.
      if ( (!text.endsWith("\n")) &&
           (!text.endsWith("\r\n")) &&
           (!text.endsWith("\r")) &&
           (text.trim().length() != 0 ) )
      {
        text += "\n";
      }

      // As in the other pickers, holding Alt while clicking passes false as the second argument of
      // makeRelativeUrlForPipeline, and a normal click passes true.
      String url = module.getPipeline().makeRelativeUrlForPipeline(f.toURLString(), !((e.getModifiers()&ActionEvent.ALT_MASK)==ActionEvent.ALT_MASK), true);

      // A URL relative to the pipeline base or the parameter base is rewritten as a relative file:
      // URL; for example, "${pipeline:PipelineBase}/maps/u.map" becomes "file:maps/u.map". Only
      // the first matching prefix is replaced, and any other URL is kept as returned.
      if (url.startsWith("${pipeline:PipelineBase}/"))
      {
        url = "file:"+url.substring("${pipeline:PipelineBase}/".length());
      }
      else if (url.startsWith("${pipeline:ParamBase}/"))
      {
        url = "file:"+url.substring("${pipeline:ParamBase}/".length());
      }


      // The block is three lines, a start marker line, the include directive and an end marker
      // line, each naming the same URL and each ending with a newline.
      String incl =
            text +
            "### >>> START: included file " + url + " ###\n" +
            "${include:"+url+"}\n" +
            "### <<< END: " + url + " ###\n";




      // The whole pane text is replaced, so the existing content keeps only its trimmed form.
      cssUnitMapPane.setText(incl);
    }

  }

  /**
   * Works like addCssMapFile, but reads and writes the Unicode translation map editor.
   */
  private void addUnicodeMapFile(ActionEvent e)
  {
    DiskFile f = DiskFile.PickFileOpen(frame, "Choose Unicode Translation Map to include", "ucmapfiles", null, module.getApplicationPreferences());
    if (f != null)
    {
      // The same trim and single-newline rule as in addCssMapFile applies: non-blank text gets one
      // trailing newline before the block, blank text gets none.
      String text = unicodeMapPane.getText().trim();
      if ( (!text.endsWith("\n")) &&
           (!text.endsWith("\r\n")) &&
           (!text.endsWith("\r")) &&
           (text.trim().length() != 0 ) )
      {
        text += "\n";
      }

      // The Alt modifier is handled the same way as in the other pickers: a plain click passes
      // true, Alt passes false.
      String url = module.getPipeline().makeRelativeUrlForPipeline(f.toURLString(), !((e.getModifiers()&ActionEvent.ALT_MASK)==ActionEvent.ALT_MASK), true);

      // The same rewrite as in addCssMapFile: a pipeline-base or parameter-base prefix becomes
      // "file:", and any other URL is left unchanged.
      if (url.startsWith("${pipeline:PipelineBase}/"))
      {
        url = "file:"+url.substring("${pipeline:PipelineBase}/".length());
      }
      else if (url.startsWith("${pipeline:ParamBase}/"))
      {
        url = "file:"+url.substring("${pipeline:ParamBase}/".length());
      }


      // The appended block is built in the same three-line format as in addCssMapFile.
      String incl =
            text +
            "### >>> START: included file " + url + " ###\n" +
            "${include:"+url+"}\n" +
            "### <<< END: " + url + " ###\n";




      unicodeMapPane.setText(incl);
    }
  }

  /**
   * Asks for a save target and stores it as a pipeline-relative URL. Cancelling leaves the field
   * unchanged. Holding Alt passes false as the second argument of makeRelativeUrlForPipeline.
   */
  private void chooseDestinationFile(ActionEvent e)
  {
    DiskFile f = DiskFile.PickFileSave(frame, "Choose Destination File (or Folder)", "destfolder", null, module.getApplicationPreferences());
    if (f!=null)
    {
      destinationFileField.setText(module.getPipeline().makeRelativeUrlForPipeline(f.toURLString(), ((e.getModifiers()&ActionEvent.ALT_MASK)!=ActionEvent.ALT_MASK), true));
    }
  }

  /**
   * Prepends the same default filter text that loadSettings uses when SerializationFilter is
   * missing; the current text follows it, so repeated clicks stack copies of the rules.
   */
  private void insertFilterDefaults(ActionEvent e)
  {
    // Each rule selects elements in brackets and lists EXCLUDE and INCLUDE entries for
    // filter-attrs, always starting with EXCLUDE *:*; the text is passed on as is and is not
    // checked here.
    serializationFilterArea.setText(

"#namespace uci \"http://www.vendor.example/namespace/2006/upcast-internal\";\n" +
"#namespace css \"http://www.vendor.example/namespace/2006/upcast-css\";\n" +
"#namespace cssc \"http://www.vendor.example/namespace/2006/upcast-cssclass\";\n" +
"#namespace csso \"http://www.vendor.example/namespace/2006/upcast-cssoverride\";\n" +
"#namespace html \"http://www.w3.org/HTML/1998/html4\";\n" +
"#namespace cals \"http://www.vendor.example/namespace/2006/upcast-cals\";\n" +
"#namespace xlink \"http://www.w3.org/1999/xlink\";\n" +

"\n" +

"/*** Paragraphs and Inlines ***/\n" +
"[\n" +
"  element(uci:par) \n" +
"  or element(uci:inline)\n" +
"] {\n" +
"  filter-attrs(\n" +
"  {\n" +
"    { EXCLUDE, *:* },\n" +
"    { INCLUDE, xml:* },\n" +
"    { INCLUDE, uci:* },\n" +
"    { INCLUDE, css:* },\n" +
"    { INCLUDE, csso:* }\n" +
"  } );\n" +
"}\n" +

"\n" +

"/*** Part ***/\n" +
"[element(uci:part)] {\n" +
"  filter-attrs(\n" +
"  {\n" +
"    { EXCLUDE, *:* },\n" +
"    { INCLUDE, uci:diffStyle }\n" +
"  } );\n" +
"}\n" +

"\n" +

"/*** Tables ***/\n" +
"[\n" +
"  element(html:col) \n" +
"  or element(html:colgroup) \n" +
"] {\n" +
"  filter-attrs(\n" +
"  {\n" +
"    { EXCLUDE, *:* },\n" +
"    { INCLUDE, uci:* },\n" +
"    { INCLUDE, html:* }\n" +
"  } );\n" +
"}\n" +

"\n" +

"[\n" +
"  element(cals:*)\n" +
"] {\n" +
"  filter-attrs(\n" +
"  {\n" +
"    { EXCLUDE, *:* },\n" +
"    { INCLUDE, cals:* }\n" +
"  } );\n" +
"}\n" +

"\n" +

"[\n" +
"  element(uci:table) \n" +
"  or element(uci:row)\n" +
"  or element(uci:cell)\n" +
"  or element(html:*)\n" +
"] {\n" +
"  filter-attrs(\n" +
"  {\n" +
"    { EXCLUDE, *:* },\n" +
"    { INCLUDE, uci:* },\n" +
"    { INCLUDE, css:* },\n" +
"    { INCLUDE, html:* },\n" +
"    { INCLUDE, csso:* },\n" +
"    { INCLUDE, uci:diffStyle }\n" +
"  } );\n" +
"}\n" +
"\n" +
"\n" +
"/*** Lists ***/\n" +
"[\n" +
"  element(uci:list) \n" +
"] {\n" +
"  filter-attrs(\n" +
"  {\n" +
"    { EXCLUDE, *:* },\n" +
"    { INCLUDE, uci:* },    \n" +
"    { INCLUDE, css:* },\n" +
"    { INCLUDE, csso:* }\n" +
"  } );\n" +
"}\n" +
"\n" +
"[\n" +
"  element(uci:item) \n" +
"] {\n" +
"  filter-attrs(\n" +
"  {\n" +
"    { EXCLUDE, *:* },\n" +
"    { INCLUDE, uci:* }\n" +
"  } );\n" +
"}\n" +
"\n" +
"\n" +
"/*** All other elements ***/\n" +
"[element()] {\n" +
"  filter-attrs(\n" +
"  {\n" +
"    { EXCLUDE, *:* },\n" +
"    { INCLUDE, xml:* },\n" +
"    { INCLUDE, xmlns:* },\n" +
"    { INCLUDE, csso:* },\n" +
"    { INCLUDE, uci:* },\n" +
"    { INCLUDE, html:* },\n" +
"    { INCLUDE, cals:* },\n" +
"    { INCLUDE, xlink:* },\n" +
"    { EXCLUDE, uci:fullStyle },\n" +
"    { EXCLUDE, uci:diffStyle },\n" +
"    { EXCLUDE, uci:classStyle }\n" +
"  } );\n" +
"}\n" +
"\n"
 + serializationFilterArea.getText());
  }

  /**
   * Copies every stored parameter into its control, falling back to the built-in default for each
   * missing one, and then makes the custom stylesheet field visible or hidden to match the
   * stylesheet mode.
   */
  public void loadSettings()
  {
    // These two defaults are the same include directives that the Insert module defaults buttons
    // prepend.
    unicodeMapPane.setText(module.getParameterString("UnicodeTranslationMap", "${include(encoding:\"UTF-8\"):jar:!/de/lanrovia/upcast/resources/config/xml.map}"));
    cssUnitMapPane.setText(module.getParameterString("CSSPropertyUnitMap", "${include(encoding:\"UTF-8\"):jar:!/de/lanrovia/upcast/resources/config/cssunits.map}"));
    // Numeric and encoding values are loaded as plain text; neither field checks its input here or
    // in saveSettings.
    outputResolutionField.setText(module.getParameterString("OutputResolution", "96"));
    outputEncodingField.setText(module.getParameterString("OutputEncoding", "UTF-8"));
    destinationFileField.setText(module.getParameterString("DestinationFile", ""));
    imageFolderField.setText(module.getParameterString("ImageDestinationFolder", ""));
    // Defaults: generator info on, text node marking off, pretty-printing off.
    generatorInfoCheck.setSelected(module.getParameterBoolean("IncludeGeneratorInfo", true));
    markTextNodesCheck.setSelected(module.getParameterBoolean("MarkTextNodes", false));
    prettyPrintCheck.setSelected(module.getParameterBoolean("PrettyPrint", false));
    // This default text is the same as the one inserted by insertFilterDefaults.
    serializationFilterArea.setText(module.getParameterString("SerializationFilter",

"#namespace uci \"http://www.vendor.example/namespace/2006/upcast-internal\";\n" +
"#namespace css \"http://www.vendor.example/namespace/2006/upcast-css\";\n" +
"#namespace cssc \"http://www.vendor.example/namespace/2006/upcast-cssclass\";\n" +
"#namespace csso \"http://www.vendor.example/namespace/2006/upcast-cssoverride\";\n" +
"#namespace html \"http://www.w3.org/HTML/1998/html4\";\n" +
"#namespace cals \"http://www.vendor.example/namespace/2006/upcast-cals\";\n" +
"#namespace xlink \"http://www.w3.org/1999/xlink\";\n" +

"\n" +

"/*** Paragraphs and Inlines ***/\n" +
"[\n" +
"  element(uci:par) \n" +
"  or element(uci:inline)\n" +
"] {\n" +
"  filter-attrs(\n" +
"  {\n" +
"    { EXCLUDE, *:* },\n" +
"    { INCLUDE, xml:* },\n" +
"    { INCLUDE, uci:* },\n" +
"    { INCLUDE, css:* },\n" +
"    { INCLUDE, csso:* }\n" +
"  } );\n" +
"}\n" +

"\n" +

"/*** Part ***/\n" +
"[element(uci:part)] {\n" +
"  filter-attrs(\n" +
"  {\n" +
"    { EXCLUDE, *:* },\n" +
"    { INCLUDE, uci:diffStyle }\n" +
"  } );\n" +
"}\n" +

"\n" +

"/*** Tables ***/\n" +
"[\n" +
"  element(html:col) \n" +
"  or element(html:colgroup) \n" +
"] {\n" +
"  filter-attrs(\n" +
"  {\n" +
"    { EXCLUDE, *:* },\n" +
"    { INCLUDE, uci:* },\n" +
"    { INCLUDE, html:* }\n" +
"  } );\n" +
"}\n" +

"\n" +

"[\n" +
"  element(cals:*)\n" +
"] {\n" +
"  filter-attrs(\n" +
"  {\n" +
"    { EXCLUDE, *:* },\n" +
"    { INCLUDE, cals:* }\n" +
"  } );\n" +
"}\n" +

"\n" +

"[\n" +
"  element(uci:table) \n" +
"  or element(uci:row)\n" +
"  or element(uci:cell)\n" +
"  or element(html:*)\n" +
"] {\n" +
"  filter-attrs(\n" +
"  {\n" +
"    { EXCLUDE, *:* },\n" +
"    { INCLUDE, uci:* },\n" +
"    { INCLUDE, css:* },\n" +
"    { INCLUDE, html:* },\n" +
"    { INCLUDE, csso:* },\n" +
"    { INCLUDE, uci:diffStyle }\n" +
"  } );\n" +
"}\n" +
"\n" +
"\n" +
"/*** Lists ***/\n" +
"[\n" +
"  element(uci:list) \n" +
"] {\n" +
"  filter-attrs(\n" +
"  {\n" +
"    { EXCLUDE, *:* },\n" +
"    { INCLUDE, uci:* },    \n" +
"    { INCLUDE, css:* },\n" +
"    { INCLUDE, csso:* }\n" +
"  } );\n" +
"}\n" +
"\n" +
"[\n" +
"  element(uci:item) \n" +
"] {\n" +
"  filter-attrs(\n" +
"  {\n" +
"    { EXCLUDE, *:* },\n" +
"    { INCLUDE, uci:* }\n" +
"  } );\n" +
"}\n" +
"\n" +
"\n" +
"/*** All other elements ***/\n" +
"[element()] {\n" +
"  filter-attrs(\n" +
"  {\n" +
"    { EXCLUDE, *:* },\n" +
"    { INCLUDE, xml:* },\n" +
"    { INCLUDE, xmlns:* },\n" +
"    { INCLUDE, csso:* },\n" +
"    { INCLUDE, uci:* },\n" +
"    { INCLUDE, html:* },\n" +
"    { INCLUDE, cals:* },\n" +
"    { INCLUDE, xlink:* },\n" +
"    { EXCLUDE, uci:fullStyle },\n" +
"    { EXCLUDE, uci:diffStyle },\n" +
"    { EXCLUDE, uci:classStyle }\n" +
"  } );\n" +
"}\n" +
"\n"
 ));

    // A missing StylesheetMode counts as internal, which selects index 1.
    String mode = module.getParameterString("StylesheetMode", "internal");

    // Matching ignores case; a value matching none of the four keywords leaves the current
    // selection, which saveSettings will then write back in place of the stored value.
    if (mode.equalsIgnoreCase("none")) stylesheetModeCombo.setSelectedIndex(0);
    else if (mode.equalsIgnoreCase("internal")) stylesheetModeCombo.setSelectedIndex(1);
    else if (mode.equalsIgnoreCase("external")) stylesheetModeCombo.setSelectedIndex(2);
    else if (mode.equalsIgnoreCase("custom")) stylesheetModeCombo.setSelectedIndex(3);

    // The custom stylesheet text is loaded in every mode, so it survives a round trip even while
    // the field is hidden.
    customStylesheetField.setText(module.getParameterString("CustomStylesheetPI", ""));


    // A missing TableModel counts as HTML, which selects index 1; a value matching none of the
    // three toString() results leaves the combo unchanged.
    String tablemode = module.getParameterString("TableModel", XMLExporterBase.TableModel.HTML.toString());

    if (tablemode.equalsIgnoreCase(XMLExporterBase.TableModel.NATIVE.toString())) tableModelCombo.setSelectedIndex(0);
    else if (tablemode.equalsIgnoreCase(XMLExporterBase.TableModel.HTML.toString())) tableModelCombo.setSelectedIndex(1);
    else if (tablemode.equalsIgnoreCase(XMLExporterBase.TableModel.CALS.toString())) tableModelCombo.setSelectedIndex(2);

    // A missing LinkedImagesHandling counts as update, which selects index 4.
    String link = module.getParameterString("LinkedImagesHandling", "update");

    if (link.equalsIgnoreCase("discard")) referencedImagesCombo.setSelectedIndex(0);
    else if (link.equalsIgnoreCase("copy")) referencedImagesCombo.setSelectedIndex(1);
    else if (link.equalsIgnoreCase("copyreplace")) referencedImagesCombo.setSelectedIndex(2);
    else if (link.equalsIgnoreCase("keep")) referencedImagesCombo.setSelectedIndex(3);
    else if (link.equalsIgnoreCase("update")) referencedImagesCombo.setSelectedIndex(4);

    // A missing EmbeddedImagesHandling counts as copy, which selects index 1.
    String embed = module.getParameterString("EmbeddedImagesHandling", "copy");

    if (embed.equalsIgnoreCase("discard")) embeddedImagesCombo.setSelectedIndex(0);
    else if (embed.equalsIgnoreCase("copy")) embeddedImagesCombo.setSelectedIndex(1);
    else if (embed.equalsIgnoreCase("copyreplace")) embeddedImagesCombo.setSelectedIndex(2);
    else if (embed.equalsIgnoreCase("internal")) embeddedImagesCombo.setSelectedIndex(3);


    // Called explicitly so the field's visibility matches the final selection even when no branch
    // above changed the combo.
    updateCustomStylesheetVisibility();
  }

  /**
   * Writes every control back to a module parameter, turning each combo index into its keyword; a
   * recognised value read by loadSettings is written back unchanged.
   */
  public void saveSettings()
  {
    // The editor text is stored as is, with include directives and marker lines kept unexpanded.
    module.setParameter("UnicodeTranslationMap", unicodeMapPane.getText());
    module.setParameter("CSSPropertyUnitMap", cssUnitMapPane.getText());

    module.setParameter("OutputResolution", outputResolutionField.getText());
    module.setParameter("OutputEncoding", outputEncodingField.getText());
    module.setParameter("DestinationFile", destinationFileField.getText());
    module.setParameter("ImageDestinationFolder", imageFolderField.getText());
    // The checkbox states are stored as Boolean objects, matching the getParameterBoolean reads in
    // loadSettings.
    module.setParameter("IncludeGeneratorInfo", new Boolean(generatorInfoCheck.isSelected()));
    module.setParameter("MarkTextNodes", new Boolean(markTextNodesCheck.isSelected()));
    module.setParameter("PrettyPrint", new Boolean(prettyPrintCheck.isSelected()));
    module.setParameter("SerializationFilter", serializationFilterArea.getText());
    // Indexes 1 to 3 map to internal, external and custom; index 0, or -1 when nothing is
    // selected, falls through to none.
    switch (stylesheetModeCombo.getSelectedIndex())
    {
      case 1:
        module.setParameter("StylesheetMode", "internal");
        break;
      case 2:
        module.setParameter("StylesheetMode", "external");
        break;
      case 3:
        module.setParameter("StylesheetMode", "custom");
        break;
      default:
        module.setParameter("StylesheetMode", "none");
    }
    // Saved in every mode, including when the field is hidden.
    module.setParameter("CustomStylesheetPI", customStylesheetField.getText());

    // Index 1, and any index other than 0 or 2, stores HTML, which is also the loadSettings
    // default.
    switch (tableModelCombo.getSelectedIndex())
    {
    	case 0: module.setParameter("TableModel", new java.lang.String(XMLExporterBase.TableModel.NATIVE.toString())); break;
    	case 2: module.setParameter("TableModel", new java.lang.String(XMLExporterBase.TableModel.CALS.toString())); break;
    	default: module.setParameter("TableModel", new java.lang.String(XMLExporterBase.TableModel.HTML.toString())); break;
    }

    // Index 4, or -1 when nothing is selected, falls through to update, the loadSettings default.
    switch (referencedImagesCombo.getSelectedIndex())
    {
      case 0:
        module.setParameter("LinkedImagesHandling", "discard");
        break;
      case 1:
        module.setParameter("LinkedImagesHandling", "copy");
        break;
      case 2:
        module.setParameter("LinkedImagesHandling", "copyreplace");
        break;
      case 3:
        module.setParameter("LinkedImagesHandling", "keep");
        break;
      default:
        module.setParameter("LinkedImagesHandling", "update");
    }

    // Index 1 has no case of its own and reaches the default, storing copy, the same keyword that
    // loadSettings maps to index 1.
    switch (embeddedImagesCombo.getSelectedIndex())
    {
      case 0:
        module.setParameter("EmbeddedImagesHandling", "discard");
        break;
      case 2:
        module.setParameter("EmbeddedImagesHandling", "copyreplace");
        break;
      case 3:
        module.setParameter("EmbeddedImagesHandling", "internal");
        break;
      default:
        module.setParameter("EmbeddedImagesHandling", "copy");
    }

  }

  /**
   * Shows the custom stylesheet field only for index 3, the custom stylesheet mode, and hides it
   * otherwise, repainting the panel in both cases.
   */
  private void updateCustomStylesheetVisibility()
  {
    switch (stylesheetModeCombo.getSelectedIndex())
    {
      case 3:
        customStylesheetField.setVisible(true);
        repaint();
        break;
      default:
        customStylesheetField.setVisible(false);
        repaint();
    }
  }


  private JPanel mapsPanel;
  private JPanel filterPanel;
  /**
   * Declared as JTextArea, but initComponents assigns a PreferencesTextArea built with the
   * module's application preferences.
   */
  private JTextArea serializationFilterArea;
  /**
   * The two map editors hold raw map text, including include directives, which saveSettings stores
   * without change.
   */
  private JTextPane cssUnitMapPane;
  private JButton destinationChooseButton;
  private JButton folderChooseButton;
  private JButton addCssMapFileButton;
  private JButton addUnicodeMapFileButton;
  private JLabel dpiLabel;
  private JLabel imageFolderLabel;
  private JTextField destinationFileField;
  private JLabel destinationFileLabel;
  /**
   * The item order here is set by the constructor, not by initComponents.
   */
  private JComboBox embeddedImagesCombo;
  private JLabel embeddedImagesLabel;
  private JLabel encodingLabel;
  private JPanel generalPanel;
  private JTextField imageFolderField;
  private JPanel imagesPanel;
  private JCheckBox generatorInfoCheck;
  private JButton insertDefaultsButton;
  private JCheckBox markTextNodesCheck;
  private JLabel optionsLabel;
  private JTextField outputEncodingField;
  private JTextField outputResolutionField;
  private JLabel outputResolutionLabel;
  private JPanel cssMapPanel;
  private JCheckBox prettyPrintCheck;
  private JComboBox referencedImagesCombo;
  private JLabel referencedImagesLabel;
  private JPanel dpiPanel;
  private JButton insertCssDefaultsButton;
  private JButton insertUnicodeDefaultsButton;
  private JLabel styleInfoLabel;
  private JPanel stylePanel;
  /**
   * The selection index drives both the StylesheetMode keyword and the visibility of
   * customStylesheetField.
   */
  private JComboBox stylesheetModeCombo;
  private JTextField customStylesheetField;
  private JTabbedPane tabs;
  private JComboBox tableModelCombo;
  private JLabel tableModelLabel;
  private JPanel unicodeMapPanel;
  private JTextPane unicodeMapPane;
  private JLabel unicodeMapLabel;
  private JLabel cssMapLabel;
  private JLabel attributeFilterLabel;

  private JScrollPane unicodeMapScroll;
  private JScrollPane cssMapScroll;
  /**
   * Shows the serialization filter area with line numbers; the syntax area it was created with is
   * no longer its view.
   */
  private JScrollPane filterScroll;

}
