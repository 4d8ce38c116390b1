/*
 * Edits the RTF export settings stored as named parameters on the owning module, using a Swing
 * panel laid out on a GridBagLayout. The constructor builds every widget with placeholder content,
 * and loadSettings then reads the module parameters into the widgets. saveSettings writes them
 * back, turning combo box indices and check states into keyword strings, and image handling into a
 * lowercase enum name. The three Choose buttons open file dialogs whose result the module's
 * pipeline turns into a path before it goes into the matching text field. The frame and module
 * fields are shared by the dialog handlers and by load and save, so none of these may run before
 * the constructor has assigned them.
 */
package de.lanrovia.upcast.modules.ui;

import de.lanrovia.upcast.modules.ModuleBase;
import de.lanrovia.upcast.modules.impl.RTFExporter;
import de.lanrovia.util.inout.DiskFile;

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
import javax.swing.JTextField;

/**
* The <code>RtfExportPanel</code> class contains user interface controls for
* {@link de.lanrovia.upcast.modules.impl.RTFExporter}.
*
* @see de.lanrovia.upcast.modules.impl.RTFExporter
*/
public class RtfExportPanel extends JPanel {

  private JButton destFileButton;
  private JTextField destinationField;
  private JLabel destinationFileLabel;
  /**
   * Its index maps to the IDRenderMode keywords in list order: 0 ignore, 1 before, 2 after, 3
   * surround. loadSettings and saveSettings both depend on that order.
   */
  private JComboBox idRenderModeBox;
  /**
   * loadSettings and saveSettings treat the selected index as the ordinal of
   * RTFExporter.ImageErrorHandling, so the entries must stay in that enum's declaration order.
   */
  private JComboBox imageErrorBox;
  /**
   * When checked it is saved as ImageErrorSignalling "error", and when unchecked as "warning".
   */
  private JCheckBox issueErrorBox;
  private JLabel missingImagesLabel;
  private JLabel dpiLabel;
  private JLabel idRenderModeLabel;
  /**
   * Index 0 is saved as SourceFormat "upcast" and index 1 as "xslfo".
   */
  private JComboBox sourceFormatBox;
  private JLabel sourceFormatLabel;
  private JLabel outputResolutionLabel;
  private JTextField resolutionField;
  private JTextField sourceField;
  private JButton sourceFileButton;
  private JLabel sourceFileLabel;
  private JTextField stylesheetField;
  private JButton stylesheetButton;
  private JLabel userStylesheetLabel;
  private JTextField whitespaceHandlerField;
  private JLabel whitespaceHandlerLabel;
  /**
   * Index 0 is saved as StyleNameFormat "normal" and index 1 as "unicode".
   */
  private JComboBox styleNameFormatBox;
  private JLabel styleNameFormatLabel;
  /**
   * Persisted as the FrameOverridesCells parameter, which loadSettings treats as true when it is
   * not set.
   */
  private JCheckBox frameOverridesCellsBox;

  /** Frame this {@link RtfExportPanel} is contained in. */
  Frame frame;
  /** The owning {@link ModuleBase} instance of this {@link RtfExportPanel}. */
  ModuleBase module;

  /**
  * Constructs a {@link RtfExportPanel} instance.
  *
  * @param frame base frame for file selection dialogs
  * @param module the owning module
  */
  public RtfExportPanel(Frame frame, ModuleBase module) {
    // Runs before frame and module are assigned. This works because the listeners it installs read
    // those fields only when a button is clicked, which is after the constructor returns.
    initComponents();

    this.frame = frame;
    this.module = module;
  }

  /*
  * Creates and lays out the panel's widgets.
  */
  private void initComponents() {
    this.sourceFileLabel = new JLabel();
    this.destinationFileLabel = new JLabel();
    this.outputResolutionLabel = new JLabel();
    this.sourceField = new JTextField();
    this.sourceFileButton = new JButton();
    this.destFileButton = new JButton();
    this.destinationField = new JTextField();
    this.resolutionField = new JTextField();
    this.dpiLabel = new JLabel();
    this.whitespaceHandlerLabel = new JLabel();
    this.whitespaceHandlerField = new JTextField();
    this.userStylesheetLabel = new JLabel();
    this.stylesheetField = new JTextField();
    this.stylesheetButton = new JButton();
    this.sourceFormatLabel = new JLabel();
    this.sourceFormatBox = new JComboBox();
    this.idRenderModeLabel = new JLabel();
    this.idRenderModeBox = new JComboBox();
    this.frameOverridesCellsBox = new JCheckBox();
    this.styleNameFormatLabel = new JLabel();
    this.styleNameFormatBox = new JComboBox();
    this.missingImagesLabel = new JLabel();
    this.imageErrorBox = new JComboBox();
    this.issueErrorBox = new JCheckBox();

    // Non-opaque, so whatever is behind the panel shows through. The two check boxes also turn off
    // content-area filling for the same look.
    setOpaque(false);
    // Labels sit in column 0, fields start at column 1 and the Choose buttons at column 16. Rows
    // run source 0, destination 3, format 6, resolution 8, images 10, stylesheet 13, whitespace
    // 16, ID mode 18, style name 20, frame check box 22. Placement follows gridx and gridy, not
    // the order in which add is called.
    setLayout(new GridBagLayout());

    this.sourceFileLabel.setText("Source File:");
    GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
    gridBagConstraints1.gridx = 0;
    gridBagConstraints1.gridy = 0;
    gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
    // With a NORTHWEST anchor, each label's horizontal position comes only from its own left inset
    // (137 here, 106 for the destination label). Changing a label's text or font therefore shifts
    // its right edge relative to the fields.
    gridBagConstraints1.insets = new Insets(26, 137, 0, 0);
    add(this.sourceFileLabel, gridBagConstraints1);

    this.destinationFileLabel.setText("Destination File:");
    GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
    gridBagConstraints11.gridx = 0;
    gridBagConstraints11.gridy = 3;
    gridBagConstraints11.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints11.insets = new Insets(15, 106, 0, 0);
    add(this.destinationFileLabel, gridBagConstraints11);

    this.outputResolutionLabel.setText("Output Resolution:");
    GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
    gridBagConstraints12.gridx = 0;
    gridBagConstraints12.gridy = 8;
    gridBagConstraints12.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints12.insets = new Insets(12, 90, 0, 0);
    add(this.outputResolutionLabel, gridBagConstraints12);

    // Placeholder text that loadSettings overwrites.
    this.sourceField.setText("jTextField1");
    GridBagConstraints gridBagConstraints13 = new GridBagConstraints();
    gridBagConstraints13.gridx = 1;
    gridBagConstraints13.gridy = 0;
    gridBagConstraints13.gridwidth = 11;
    gridBagConstraints13.gridheight = 2;
    gridBagConstraints13.fill = GridBagConstraints.HORIZONTAL;
    // ipadx widens the field's minimum size by 511 pixels, and weightx 1.0 lets the column absorb
    // extra horizontal space when the panel grows.
    gridBagConstraints13.ipadx = 511;
    gridBagConstraints13.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints13.weightx = 1.0;
    gridBagConstraints13.insets = new Insets(20, 10, 0, 0);
    add(this.sourceField, gridBagConstraints13);

    this.sourceFileButton.setText("Choose\u2026");
    // The event is passed on so that the handler can read the modifier keys held during the click.
    this.sourceFileButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
	onChooseSource(evt);
      }
    });
    GridBagConstraints gridBagConstraints14 = new GridBagConstraints();
    // All three Choose buttons share column 16 with wide spans, so they line up at the right of
    // their fields.
    gridBagConstraints14.gridx = 16;
    gridBagConstraints14.gridy = 0;
    gridBagConstraints14.gridwidth = 18;
    gridBagConstraints14.gridheight = 3;
    gridBagConstraints14.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints14.insets = new Insets(21, 9, 0, 0);
    add(this.sourceFileButton, gridBagConstraints14);

    this.destFileButton.setText("Choose\u2026");
    this.destFileButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
	onChooseDestination(evt);
      }
    });
    GridBagConstraints gridBagConstraints15 = new GridBagConstraints();
    gridBagConstraints15.gridx = 16;
    gridBagConstraints15.gridy = 3;
    gridBagConstraints15.gridwidth = 18;
    gridBagConstraints15.gridheight = 3;
    gridBagConstraints15.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints15.insets = new Insets(10, 9, 0, 0);
    add(this.destFileButton, gridBagConstraints15);

    this.destinationField.setText("jTextField2");
    GridBagConstraints gridBagConstraints16 = new GridBagConstraints();
    gridBagConstraints16.gridx = 1;
    gridBagConstraints16.gridy = 3;
    gridBagConstraints16.gridwidth = 11;
    gridBagConstraints16.gridheight = 2;
    gridBagConstraints16.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints16.ipadx = 511;
    gridBagConstraints16.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints16.weightx = 1.0;
    gridBagConstraints16.insets = new Insets(9, 10, 0, 0);
    add(this.destinationField, gridBagConstraints16);

    // Saved exactly as typed, with no numeric check in this panel. loadSettings fills in 96 when
    // the parameter is unset.
    this.resolutionField.setText("jTextField3");
    GridBagConstraints gridBagConstraints17 = new GridBagConstraints();
    gridBagConstraints17.gridx = 1;
    gridBagConstraints17.gridy = 8;
    gridBagConstraints17.gridheight = 2;
    gridBagConstraints17.ipadx = 38;
    gridBagConstraints17.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints17.insets = new Insets(6, 10, 0, 0);
    add(this.resolutionField, gridBagConstraints17);

    // Unit label placed directly right of the resolution field, in column 2.
    this.dpiLabel.setText("dpi");
    GridBagConstraints gridBagConstraints18 = new GridBagConstraints();
    gridBagConstraints18.gridx = 2;
    gridBagConstraints18.gridy = 8;
    gridBagConstraints18.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints18.insets = new Insets(12, 1, 0, 0);
    add(this.dpiLabel, gridBagConstraints18);

    this.whitespaceHandlerLabel.setText("Whitespace Handler class:");
    GridBagConstraints gridBagConstraints19 = new GridBagConstraints();
    gridBagConstraints19.gridx = 0;
    gridBagConstraints19.gridy = 16;
    gridBagConstraints19.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints19.insets = new Insets(24, 45, 0, 0);
    add(this.whitespaceHandlerLabel, gridBagConstraints19);

    // Placeholder text. loadSettings substitutes "*" when WhitespaceHandlerClass is unset.
    this.whitespaceHandlerField.setText("jTextField1");
    GridBagConstraints gridBagConstraints110 = new GridBagConstraints();
    gridBagConstraints110.gridx = 1;
    gridBagConstraints110.gridy = 16;
    gridBagConstraints110.gridwidth = 17;
    gridBagConstraints110.gridheight = 2;
    gridBagConstraints110.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints110.ipadx = 621;
    gridBagConstraints110.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints110.weightx = 1.0;
    gridBagConstraints110.insets = new Insets(18, 10, 0, 0);
    add(this.whitespaceHandlerField, gridBagConstraints110);

    this.userStylesheetLabel.setText("User Stylesheet:");
    GridBagConstraints gridBagConstraints111 = new GridBagConstraints();
    gridBagConstraints111.gridx = 0;
    gridBagConstraints111.gridy = 13;
    gridBagConstraints111.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints111.insets = new Insets(14, 109, 0, 0);
    add(this.userStylesheetLabel, gridBagConstraints111);

    this.stylesheetField.setText("jTextField1");
    GridBagConstraints gridBagConstraints112 = new GridBagConstraints();
    gridBagConstraints112.gridx = 1;
    gridBagConstraints112.gridy = 13;
    gridBagConstraints112.gridwidth = 7;
    gridBagConstraints112.gridheight = 2;
    gridBagConstraints112.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints112.ipadx = 505;
    gridBagConstraints112.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints112.weightx = 1.0;
    gridBagConstraints112.insets = new Insets(8, 10, 0, 0);
    add(this.stylesheetField, gridBagConstraints112);

    this.stylesheetButton.setText("Choose\u2026");
    this.stylesheetButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
	onChooseStylesheet(evt);
      }
    });
    GridBagConstraints gridBagConstraints113 = new GridBagConstraints();
    gridBagConstraints113.gridx = 16;
    gridBagConstraints113.gridy = 13;
    gridBagConstraints113.gridheight = 3;
    gridBagConstraints113.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints113.insets = new Insets(9, 3, 0, 0);
    add(this.stylesheetButton, gridBagConstraints113);

    this.sourceFormatLabel.setText("Source format:");
    GridBagConstraints gridBagConstraints114 = new GridBagConstraints();
    gridBagConstraints114.gridx = 0;
    gridBagConstraints114.gridy = 6;
    gridBagConstraints114.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints114.insets = new Insets(18, 117, 0, 0);
    add(this.sourceFormatLabel, gridBagConstraints114);

    // Entry order is the index mapping that loadSettings and saveSettings use for SourceFormat.
    this.sourceFormatBox.setModel(new DefaultComboBoxModel(new String[] { "upCast DTD", "XSL-FO (experimental!)" }));
    GridBagConstraints gridBagConstraints115 = new GridBagConstraints();
    gridBagConstraints115.gridx = 1;
    gridBagConstraints115.gridy = 6;
    gridBagConstraints115.gridwidth = 3;
    gridBagConstraints115.gridheight = 2;
    gridBagConstraints115.ipadx = 87;
    gridBagConstraints115.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints115.insets = new Insets(14, 10, 0, 0);
    add(this.sourceFormatBox, gridBagConstraints115);

    this.idRenderModeLabel.setText("ID rendering mode:");
    GridBagConstraints gridBagConstraints116 = new GridBagConstraints();
    gridBagConstraints116.gridx = 0;
    gridBagConstraints116.gridy = 18;
    gridBagConstraints116.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints116.insets = new Insets(22, 88, 0, 0);
    add(this.idRenderModeLabel, gridBagConstraints116);

    // Entry order is the index mapping for IDRenderMode. Reordering these strings would silently
    // change which keyword is saved.
    this.idRenderModeBox.setModel(new DefaultComboBoxModel(new String[] { "don't render", "before element only", "after element only", "surround element" }));
    GridBagConstraints gridBagConstraints117 = new GridBagConstraints();
    gridBagConstraints117.gridx = 1;
    gridBagConstraints117.gridy = 18;
    gridBagConstraints117.gridwidth = 4;
    gridBagConstraints117.gridheight = 2;
    gridBagConstraints117.ipadx = 110;
    gridBagConstraints117.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints117.insets = new Insets(18, 10, 0, 0);
    add(this.idRenderModeBox, gridBagConstraints117);

    this.frameOverridesCellsBox.setText("Table 'frame' attribute overrides cell border definitions");
    this.frameOverridesCellsBox.setContentAreaFilled(false);
    this.frameOverridesCellsBox.setMargin(new Insets(0, 0, 0, 0));
    GridBagConstraints gridBagConstraints118 = new GridBagConstraints();
    gridBagConstraints118.gridx = 1;
    gridBagConstraints118.gridy = 22;
    gridBagConstraints118.gridwidth = 5;
    gridBagConstraints118.anchor = GridBagConstraints.NORTHWEST;
    // This is the only component with weighty, so row 22 receives all leftover vertical space.
    // With the NORTHWEST anchor the rows above stay packed at the top.
    gridBagConstraints118.weighty = 1.0;
    gridBagConstraints118.insets = new Insets(2, 10, 4, 0);
    add(this.frameOverridesCellsBox, gridBagConstraints118);

    this.styleNameFormatLabel.setText("Style name output format:");
    GridBagConstraints gridBagConstraints119 = new GridBagConstraints();
    gridBagConstraints119.gridx = 0;
    gridBagConstraints119.gridy = 20;
    gridBagConstraints119.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints119.insets = new Insets(8, 45, 0, 0);
    add(this.styleNameFormatLabel, gridBagConstraints119);

    // Entry order is the index mapping for StyleNameFormat.
    this.styleNameFormatBox.setModel(new DefaultComboBoxModel(new String[] { "normal (use document encoding)", "Unicode" }));
    GridBagConstraints gridBagConstraints120 = new GridBagConstraints();
    gridBagConstraints120.gridx = 1;
    gridBagConstraints120.gridy = 20;
    gridBagConstraints120.gridwidth = 5;
    gridBagConstraints120.gridheight = 2;
    gridBagConstraints120.ipadx = 110;
    gridBagConstraints120.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints120.insets = new Insets(4, 10, 0, 0);
    add(this.styleNameFormatBox, gridBagConstraints120);

    this.missingImagesLabel.setText("Missing/unsupported images:");
    GridBagConstraints gridBagConstraints121 = new GridBagConstraints();
    gridBagConstraints121.gridx = 0;
    gridBagConstraints121.gridy = 10;
    gridBagConstraints121.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints121.insets = new Insets(12, 20, 0, 0);
    add(this.missingImagesLabel, gridBagConstraints121);

    this.imageErrorBox.setModel(new DefaultComboBoxModel(new String[] { "discard", "show filename only as inline text", "show full path as inline text", "show detailed error message as inline text", "replace with generic image" }));
    // Index 3 is the detailed error message entry. It stays selected until loadSettings picks the
    // stored value.
    this.imageErrorBox.setSelectedIndex(3);
    GridBagConstraints gridBagConstraints122 = new GridBagConstraints();
    gridBagConstraints122.gridx = 1;
    gridBagConstraints122.gridy = 10;
    gridBagConstraints122.gridwidth = 6;
    gridBagConstraints122.gridheight = 3;
    gridBagConstraints122.ipadx = 62;
    gridBagConstraints122.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints122.insets = new Insets(8, 10, 0, 0);
    add(this.imageErrorBox, gridBagConstraints122);

    this.issueErrorBox.setText("issue runtime error");
    this.issueErrorBox.setContentAreaFilled(false);
    GridBagConstraints gridBagConstraints123 = new GridBagConstraints();
    gridBagConstraints123.gridx = 7;
    gridBagConstraints123.gridy = 10;
    // The span of 27 columns lets the check box extend to the right edge, past the button column.
    gridBagConstraints123.gridwidth = 27;
    gridBagConstraints123.gridheight = 2;
    gridBagConstraints123.ipadx = 95;
    gridBagConstraints123.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints123.insets = new Insets(8, 7, 0, 0);
    add(this.issueErrorBox, gridBagConstraints123);
  }


  /**
  * Browse for the user stylesheet file.
  *
  * @param evt the {@link ActionEvent} triggered by this callback
  */
  private void onChooseStylesheet(ActionEvent evt) {
    // ask for file:
    DiskFile file = DiskFile.PickFileOpen(frame, "Choose User Stylesheet", "sourcefileCSS", null, module.getApplicationPreferences());
    // PickFileOpen gives null when no file is chosen, and the field then keeps its current text.
    if(file != null) {
      // Holding Alt while clicking passes false as the second argument of makeRelativePath; a
      // plain click passes true. The same rule applies to all three choosers.
      stylesheetField.setText(module.getPipeline().makeRelativePath(file.toURLString(), ((evt.getModifiers() & java.awt.event.ActionEvent.ALT_MASK) != java.awt.event.ActionEvent.ALT_MASK), true));
    }
  }


  /**
  * Browse for the destination file.
  *
  * @param evt the {@link ActionEvent} triggered by this callback
  */
  private void onChooseDestination(ActionEvent evt) {
    // ask for file:
    DiskFile file = DiskFile.PickFileSave(frame, "Choose Destination File", "destfileRTF", null, module.getApplicationPreferences());
    // Same pattern as the other two choosers, but with a save dialog, so the chosen file need not
    // exist yet.
    if(file != null) {
      // The AND keeps only the Alt bit of the modifiers, so Alt with Shift or Ctrl still counts as
      // Alt. The third argument to makeRelativePath is true in every case.
      destinationField.setText(module.getPipeline().makeRelativePath(file.toURLString(), ((evt.getModifiers() & java.awt.event.ActionEvent.ALT_MASK) != java.awt.event.ActionEvent.ALT_MASK), true));
    }
  }


  /**
  * Browse for the source XML file.
  *
  * @param evt the {@link ActionEvent} triggered by this callback
  */
  private void onChooseSource(ActionEvent evt) {
    // ask for file:
    DiskFile file = DiskFile.PickFileOpen(frame, "Choose Source XML File", "sourcefileXML", null, module.getApplicationPreferences());
    // Nothing changes when the dialog returns null.
    if(file != null) {
      sourceField.setText(module.getPipeline().makeRelativePath(file.toURLString(), ((evt.getModifiers() & java.awt.event.ActionEvent.ALT_MASK) != java.awt.event.ActionEvent.ALT_MASK), true));
    }
  }


  /**
  * Loads parameters from the associated module, and plugs
  * them into the window widgets.
  */
  public void loadSettings() {
    // Each text field falls back to the given default when the parameter is unset, so a fresh
    // module shows empty paths.
    destinationField.setText(module.getParameterString("DestinationFile", ""));
    sourceField.setText(module.getParameterString("SourceFile", ""));
    stylesheetField.setText(module.getParameterString("UserStylesheet", ""));
    resolutionField.setText(module.getParameterString("OutputResolution", "96"));
    whitespaceHandlerField.setText(module.getParameterString("WhitespaceHandlerClass", "*"));
    // For example, a stored "details" is upper-cased to "DETAILS", resolved by Enum.valueOf, and
    // its ordinal becomes the selected index. The upper-casing undoes the lowercase name that
    // saveSettings writes. Enum.valueOf throws IllegalArgumentException for a name that matches no
    // constant.
    imageErrorBox.setSelectedIndex(RTFExporter.ImageErrorHandling.valueOf(module.getParameterStringResolve("ImageErrorHandling", RTFExporter.ImageErrorHandling.DETAILS.name()).toUpperCase()).ordinal());
    // Only "error", in any case, checks the box. "warning" or any other value leaves it unchecked.
    issueErrorBox.setSelected(module.getParameterString("ImageErrorSignalling", "error").equalsIgnoreCase("error"));

    String format = module.getParameterString("SourceFormat", "upcast");
    // Matching ignores case, so "XSLFO" also selects index 1. Any unrecognised value falls back to
    // index 0, the same as upcast.
    if(format.equalsIgnoreCase("upcast")) {
      sourceFormatBox.setSelectedIndex(0);
    } else if(format.equalsIgnoreCase("xslfo")) {
      sourceFormatBox.setSelectedIndex(1);
    } else {
      sourceFormatBox.setSelectedIndex(0);
    }

    // Both an unset parameter and an unrecognised keyword end up at index 3, surround.
    String idrendermode = module.getParameterString("IDRenderMode", "surround");
    if(idrendermode.equalsIgnoreCase("ignore")) {
      idRenderModeBox.setSelectedIndex(0);
    } else if(idrendermode.equalsIgnoreCase("before")) {
      idRenderModeBox.setSelectedIndex(1);
    } else if(idrendermode.equalsIgnoreCase("after")) {
      idRenderModeBox.setSelectedIndex(2);
    } else if(idrendermode.equalsIgnoreCase("surround")) {
      idRenderModeBox.setSelectedIndex(3);
    } else {
      idRenderModeBox.setSelectedIndex(3);
    }
    
    String nameformat = module.getParameterString("StyleNameFormat", "normal");
    // Unrecognised values fall back to index 0, normal, as does an unset parameter.
    if(nameformat.equalsIgnoreCase("normal")) {
      styleNameFormatBox.setSelectedIndex(0);
    } else if(nameformat.equalsIgnoreCase("unicode")) {
      styleNameFormatBox.setSelectedIndex(1);
    } else {
      styleNameFormatBox.setSelectedIndex(0);
    }
    
    // Read back as a boolean, matching the Boolean object saveSettings stores.
    frameOverridesCellsBox.setSelected(module.getParameterBoolean("FrameOverridesCells", true));
  }


  /**
  * Saves parameter values from the window widgets to the associated
  * module.
  */
  public void saveSettings() {

    // Text is stored verbatim, including empty strings and relative paths from the choosers. An
    // empty field therefore overwrites any earlier value.
    module.setParameter("DestinationFile", destinationField.getText());
    module.setParameter("SourceFile", sourceField.getText());
    module.setParameter("UserStylesheet", stylesheetField.getText());
    module.setParameter("OutputResolution", resolutionField.getText());
    module.setParameter("WhitespaceHandlerClass", whitespaceHandlerField.getText());
    // Reverses loadSettings. For example, index 3 selects values()[3], whose name is lower-cased
    // before storage.
    module.setParameter("ImageErrorHandling", RTFExporter.ImageErrorHandling.values()[imageErrorBox.getSelectedIndex()].name().toLowerCase());
    // Only two outcomes are possible, so a loaded value other than "error" comes back as "warning"
    // after a save.
    module.setParameter("ImageErrorSignalling", (issueErrorBox.isSelected() ? "error" : "warning"));
    // Stored as a Boolean object rather than a string, which getParameterBoolean reads in
    // loadSettings.
    module.setParameter("FrameOverridesCells", new Boolean(frameOverridesCellsBox.isSelected()));

// 0 = upcast, 1 = xslfo
		switch(sourceFormatBox.getSelectedIndex()) {
		// Index 1 is the XSL-FO entry.
		case 1:
    module.setParameter("SourceFormat", "xslfo");
			break;
		// Covers index 0 and any other index, so upcast is the fallback. This mirrors the fallback
		// in loadSettings.
		default:
    module.setParameter("SourceFormat", "upcast");
			break;
		}
		
// 0 = normal, 1 = unicode
		switch(styleNameFormatBox.getSelectedIndex()) {
		// Index 1 is the Unicode entry.
		case 1:
    module.setParameter("StyleNameFormat", "unicode");
			break;
		// Index 0, the normal entry, and anything unexpected are saved as normal.
		default:
    module.setParameter("StyleNameFormat", "normal");
			break;
		}

		// This is the inverse of the mapping in loadSettings, so a load followed by a save keeps a
		// known keyword unchanged.
		switch(idRenderModeBox.getSelectedIndex()) {
			case 0:
    module.setParameter("IDRenderMode", "ignore");
				break;
			case 1:
    module.setParameter("IDRenderMode", "before");
				break;
			case 2:
    module.setParameter("IDRenderMode", "after");
				break;
		// Index 3, the surround entry, lands here along with any other index, which matches
		// surround being the load default.
		default:
    module.setParameter("IDRenderMode", "surround");
			break;
    }

  }
}
