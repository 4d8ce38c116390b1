/*
 * Edits a pipeline's settings in a modal Swing dialog. The constructor builds the tabbed form with
 * initComponents, restores saved bounds, puts a LicenseDetailsPanel in place of the placeholder
 * panel and then calls loadSettings, which copies pipeline parameters into the widgets. Most edits
 * stay in the widgets until the dialog closes. At that point onWindowClosing stores the bounds,
 * saveSettings writes every field back as a pipeline parameter, and pipeline.validateParameters
 * decides whether the window may close. Some handlers write to the pipeline at once: the
 * finalization mode combo, the OK and Cancel buttons of the two modal code-editor dialogs, the
 * persistent-value reset and the license handlers, which load a license file and refresh the
 * details panel. The inherit-from-parent checkboxes enable or disable their editors through the
 * small update methods at the end.
 */
package de.lanrovia.upcast.license;

import de.lanrovia.security.UpcastLicense;
import de.lanrovia.upcast.AppUI;
import de.lanrovia.upcast.Pipeline;
import de.lanrovia.upcast.modules.ui.MessageDialog;
import de.lanrovia.upcast.util.variable.VariableResolutionContext;
import de.lanrovia.upcast.util.variable.VariableSubstitutor;
import de.lanrovia.util.PasswordCodec;
import de.lanrovia.util.Utility;
import de.lanrovia.util.enc.UnicodeTranslator;
import de.lanrovia.util.gui.text.CodeTextArea;
import de.lanrovia.util.inout.DiskFile;
import de.lanrovia.util.inout.InputProxy;
import de.lanrovia.util.log.LogEvent;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.Rectangle2D;
import java.security.MessageDigest;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rtextarea.RTextScrollPane;

/**
 * A Swing dialog over a single Pipeline. All its state lives in the Swing components below and in
 * the pipeline's parameter store, which is read by loadSettings and written by saveSettings and
 * several event handlers.
 */
public class PipelineSettingsDialog extends JDialog {
  /**
   * The pipeline whose parameters are shown and edited. The constructor assigns it before
   * initComponents runs, because initComponents already reads the pipeline's preferences when it
   * creates the two code editors.
   */
  private Pipeline pipeline = null;
  /**
   * The details view the constructor places in the license tab, in the cell held by the
   * licenseDetailsPanel placeholder. refreshLicense hands it the license to display each time the
   * license changes.
   */
  private LicenseDetailsPanel licenseInfoPanel = new LicenseDetailsPanel();
  private JButton addSourceButton;
  private JButton addCatalogButton;
  private JButton addEncodingButton;
  private JButton addEncodingsFolderButton;
  private JScrollPane antSourceScrollPane;
  private JTextArea antSourceArea;
  private JButton closeButton;
  private JTextField antBasedirField;
  private JPanel paramButtonsPanel;
  private JLabel buildIdLabel;
  private JPanel finalizationButtonsPanel;
  private JPanel initButtonsPanel;
  private JButton finalizationCancelButton;
  private JLabel catalogsTitleLabel;
  private JTextArea catalogsArea;
  private JScrollPane catalogsScrollPane;
  private JPanel catalogsPanel;
  private JCheckBox inheritCatalogsCheck;
  private JButton chooseAntBasedirButton;
  private JButton chooseSourceRootButton;
  private JScrollPane finalizationCodeScrollPane;
  private JTextField componentVersionField;
  private JLabel compatibilityVersionLabel;
  private JLabel finalizationCodeLabel;
  /**
   * Secondary modal dialog for editing finalization code. onEditFinalization fills and shows it,
   * and onFinalizationOk and onFinalizationCancel hide it again.
   */
  private JDialog finalizationDialog;
  private JScrollPane paramDefsScrollPane;
  private JTextArea documentationArea;
  private JScrollPane documentationScrollPane;
  public JPanel documentationPanel;
  private JButton editFinalizationButton;
  private JButton editInitButton;
  private JLabel editLockPasswordLabel;
  /**
   * Shows a fixed row of underscores when a password is already stored. saveSettings treats that
   * exact text as "unchanged", so it never hashes the placeholder itself.
   */
  private JPasswordField editLockPasswordField;
  private JPanel finalizationEditorPanel;
  private JTextArea customEncodingsArea;
  private JPanel encodingButtonsPanel;
  private JLabel encodingsTitleLabel;
  private JScrollPane encodingsScrollPane;
  private JPanel encodingsPanel;
  private JCheckBox inheritEncodingsCheck;
  private JTextArea finalizationCodeArea;
  /**
   * The item order here is tied to the index switches in onFinalizationModeChanged and
   * saveSettings, and to the index choices in loadSettings. Reordering the items would silently
   * change which mode gets stored.
   */
  private JComboBox finalizationModeCombo;
  private JPanel exportPanel;
  private JLabel finalizationLabel;
  private JPanel finalizationModePanel;
  private JTextArea fontConfigArea;
  private JScrollPane fontConfigScrollPane;
  private JLabel fontConfigTitleLabel;
  private JPanel fontConfigPanel;
  private JCheckBox inheritFontCheck;
  private JButton chooseLicenseButton;
  private JLabel catalogsHintLabel;
  private JLabel encodingsHintLabel;
  private JLabel fontConfigHintLabel;
  private JLabel pipelineUidWarningLabel;
  private JButton initCancelButton;
  private JScrollPane initCodeScrollPane;
  /**
   * Secondary modal dialog for editing initialization code, shown by onEditInit and hidden by
   * onInitOk or onInitCancel.
   */
  private JDialog initDialog;
  private JPanel initEditorPanel;
  private JLabel initializationLabel;
  private JButton initOkButton;
  private JTextArea initCodeArea;
  private JLabel initCodeLabel;
  private JButton insertInitTemplateButton;
  private JButton insertFinalTemplateButton;
  private JTextField exportClassField;
  private JTextField sourceRootField;
  /**
   * A placeholder panel created by initComponents. The constructor removes it from licensePanel
   * right away and puts licenseInfoPanel in its grid cell.
   */
  private JPanel licenseDetailsPanel;
  private JTextField licenseFileField;
  private JCheckBox inheritLicenseCheck;
  private JPanel licensePanel;
  /**
   * Editable combo. saveSettings reads the editor's current item rather than the selected list
   * entry, so a free-form filter the user typed is stored as typed.
   */
  private JComboBox logFilterCombo;
  private JLabel logFilterLabel;
  private JButton finalizationOkButton;
  private JLabel paramDefsLabel;
  private JLabel documentationLabel;
  private JTextArea paramDefsArea;
  private JTextField componentBuildField;
  private JLabel pipelineUidLabel;
  private JTextField pipelineUidField;
  private JPanel requiredBuildPanel;
  private JTextField requiredBuildField;
  private JLabel requiredBuildLabel;
  private JButton resetPersistentButton;
  /**
   * The item order maps to RunnableAs values: index 0 is always, 1 is parameter-set and 2 is
   * sub-pipeline. Both loadSettings and saveSettings rely on this order.
   */
  private JComboBox runnableCombo;
  private JLabel runnableLabel;
  private JPanel settingsPanel;
  public JTabbedPane tabbedPane;
  private JTextField antJarLocationField;
  private JPanel compatibilityPanel;
  public JPanel parametersPanel;
  private JLabel sourceRootLabel;
  private JLabel licenseLocationLabel;
  private JLabel javaExportTitleLabel;
  private JLabel exportClassLabel;
  private JLabel antExportTitleLabel;
  private JLabel antJarLocationLabel;
  private JLabel antSourceLabel;
  private JLabel antBasedirLabel;

  /**
   * Creates new form PipelineSettingsDialog 
   */
  public PipelineSettingsDialog(final Pipeline pipeline, java.awt.Frame parent, boolean modal) {
    // The pipeline is stored before initComponents is called. initComponents calls
    // pipeline.getAppObject() for the code editors, so swapping these two steps would dereference
    // a null field.
    super(parent, modal);
    

    // save parameters
    this.pipeline = pipeline;


    // build window contents
    initComponents();


    // update floating state
    pipeline.getSimpleUiFrame().setAlwaysOnTop(pipeline.getSimpleUiFrame().isDialogFloating());


    // set default button
    getRootPane().setDefaultButton(closeButton);


    // set last known bounds for this dialog
    Rectangle2D bounds = pipeline.getParameterRectangle("docsettings.bounds", null);
    // Bounds come from the "docsettings.bounds" parameter that onWindowClosing writes. They pass
    // through Utility.ensureVisibleWindowPosition before use. With no stored rectangle, the size
    // packed at the end of initComponents stays in effect.
    if (bounds != null) setBounds(Utility.ensureVisibleWindowPosition(bounds.getBounds()));


    // insert license panel
    GridBagConstraints licenseInfoConstraints = new GridBagConstraints();
    // These constraints copy the placeholder's own: row 2, the rest of the row, fill both ways,
    // weight 1.0 and the same insets. The replacement panel therefore takes exactly the cell the
    // placeholder held.
    licenseInfoConstraints.gridx = 0; licenseInfoConstraints.gridy = 2;
    licenseInfoConstraints.gridwidth = GridBagConstraints.REMAINDER;
    licenseInfoConstraints.fill = GridBagConstraints.BOTH;
    licenseInfoConstraints.anchor = GridBagConstraints.PAGE_START;
    licenseInfoConstraints.weightx = 1.0;
    licenseInfoConstraints.weighty = 1.0;
    licenseInfoConstraints.insets = new Insets(10, 20, 10, 20);

    // The placeholder is removed before the real panel is added, so the two never share the grid
    // cell. This runs before loadSettings, so the refreshLicense calls made during loading already
    // reach the installed licenseInfoPanel.
    licensePanel.remove(licenseDetailsPanel);
    licensePanel.add(licenseInfoPanel, licenseInfoConstraints);


    // load settings
    loadSettings();
  }
  
  
  /** 
   * This method is called from within the constructor to
   * initialize the form.
   */
  private void initComponents() {
    // Builds the whole component tree. It first creates every component, then configures the two
    // code-editor dialogs, then the main dialog's tabs, and finally packs. The only pipeline
    // access is reading preferences for the code areas, so it needs the pipeline field set but no
    // parameters loaded. Widget contents are placeholders until loadSettings runs.
    GridBagConstraints gridBagConstraints;

    // All components are created up front, before any are configured. Listeners and layout code
    // further down can then refer to any field without meeting a null.
    finalizationDialog = new JDialog();
    finalizationEditorPanel = new JPanel();
    finalizationCodeLabel = new JLabel();
    // The scroll pane is created around its own RSyntaxTextArea, but setViewportView further down
    // replaces that view with finalizationCodeArea. The CodeTextArea is the text the handlers read
    // and write.
    finalizationCodeScrollPane = new RTextScrollPane(new RSyntaxTextArea(), true);
    // The code editor is built from the application preferences reached through the pipeline. This
    // is the reason the constructor must set the pipeline before calling initComponents.
    finalizationCodeArea = new CodeTextArea(pipeline.getAppObject().getPreferences());
    finalizationButtonsPanel = new JPanel();
    insertFinalTemplateButton = new JButton();
    finalizationCancelButton = new JButton();
    finalizationOkButton = new JButton();
    initDialog = new JDialog();
    initEditorPanel = new JPanel();
    initCodeLabel = new JLabel();
    // As with the finalization editor, this scroll pane's initial RSyntaxTextArea is later
    // replaced in the viewport by initCodeArea.
    initCodeScrollPane = new RTextScrollPane(new RSyntaxTextArea(), true);
    initCodeArea = new CodeTextArea(pipeline.getAppObject().getPreferences());
    initButtonsPanel = new JPanel();
    insertInitTemplateButton = new JButton();
    initCancelButton = new JButton();
    initOkButton = new JButton();
    tabbedPane = new JTabbedPane();
    parametersPanel = new JPanel();
    paramDefsLabel = new JLabel();
    paramDefsScrollPane = new JScrollPane();
    paramDefsArea = new JTextArea();
    paramButtonsPanel = new JPanel();
    resetPersistentButton = new JButton();
    settingsPanel = new JPanel();
    initializationLabel = new JLabel();
    editInitButton = new JButton();
    finalizationLabel = new JLabel();
    finalizationModePanel = new JPanel();
    finalizationModeCombo = new JComboBox<>();
    editFinalizationButton = new JButton();
    logFilterLabel = new JLabel();
    logFilterCombo = new JComboBox<>();
    editLockPasswordLabel = new JLabel();
    editLockPasswordField = new JPasswordField();
    pipelineUidLabel = new JLabel();
    pipelineUidField = new JTextField();
    pipelineUidWarningLabel = new JLabel();
    requiredBuildPanel = new JPanel();
    requiredBuildLabel = new JLabel();
    requiredBuildField = new JTextField();
    compatibilityVersionLabel = new JLabel();
    compatibilityPanel = new JPanel();
    componentVersionField = new JTextField();
    buildIdLabel = new JLabel();
    componentBuildField = new JTextField();
    runnableLabel = new JLabel();
    runnableCombo = new JComboBox<>();
    catalogsPanel = new JPanel();
    catalogsTitleLabel = new JLabel();
    addCatalogButton = new JButton();
    catalogsHintLabel = new JLabel();
    inheritCatalogsCheck = new JCheckBox();
    catalogsScrollPane = new JScrollPane();
    catalogsArea = new JTextArea();
    fontConfigPanel = new JPanel();
    fontConfigTitleLabel = new JLabel();
    fontConfigHintLabel = new JLabel();
    fontConfigScrollPane = new JScrollPane();
    fontConfigArea = new JTextArea();
    inheritFontCheck = new JCheckBox();
    encodingsPanel = new JPanel();
    encodingsTitleLabel = new JLabel();
    encodingsHintLabel = new JLabel();
    encodingsScrollPane = new JScrollPane();
    customEncodingsArea = new JTextArea();
    inheritEncodingsCheck = new JCheckBox();
    encodingButtonsPanel = new JPanel();
    addEncodingsFolderButton = new JButton();
    addEncodingButton = new JButton();
    licensePanel = new JPanel();
    licenseDetailsPanel = new JPanel();
    licenseLocationLabel = new JLabel();
    licenseFileField = new JTextField();
    chooseLicenseButton = new JButton();
    inheritLicenseCheck = new JCheckBox();
    exportPanel = new JPanel();
    javaExportTitleLabel = new JLabel();
    exportClassLabel = new JLabel();
    exportClassField = new JTextField();
    antExportTitleLabel = new JLabel();
    antJarLocationLabel = new JLabel();
    antJarLocationField = new JTextField();
    sourceRootLabel = new JLabel();
    sourceRootField = new JTextField();
    chooseSourceRootButton = new JButton();
    antSourceLabel = new JLabel();
    antBasedirField = new JTextField();
    chooseAntBasedirButton = new JButton();
    antBasedirLabel = new JLabel();
    antSourceScrollPane = new JScrollPane();
    antSourceArea = new JTextArea();
    addSourceButton = new JButton();
    documentationPanel = new JPanel();
    documentationLabel = new JLabel();
    documentationScrollPane = new JScrollPane();
    documentationArea = new JTextArea();
    closeButton = new JButton();

    // finalization code dialog
    finalizationDialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    finalizationDialog.setTitle("Pipeline Finalization & Message Generation (UPL code)");
    // Being modal, show() in onEditFinalization blocks the caller until one of the buttons hides
    // this dialog.
    finalizationDialog.setModal(true);
    finalizationDialog.getContentPane().setLayout(new GridBagLayout());

    // The preferred size sets the dialog's size whenever it is packed, which happens on first
    // opening when no bounds have been stored yet.
    finalizationEditorPanel.setPreferredSize(new Dimension(520, 320));
    finalizationEditorPanel.setLayout(new GridBagLayout());

    finalizationCodeLabel.setText("Finalization & message generation code:");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
    gridBagConstraints.insets = new Insets(10, 10, 0, 8);
    finalizationEditorPanel.add(finalizationCodeLabel, gridBagConstraints);

    finalizationCodeArea.setColumns(20);
    finalizationCodeArea.setFont(new Font("Monospaced", Font.PLAIN, 13));
    finalizationCodeArea.setRows(5);
    finalizationCodeArea.setName("UPLCode");
    finalizationCodeScrollPane.setViewportView(finalizationCodeArea);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.weighty = 1.0;
    gridBagConstraints.insets = new Insets(10, 0, 8, 10);
    finalizationEditorPanel.add(finalizationCodeScrollPane, gridBagConstraints);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.weighty = 1.0;
    finalizationDialog.getContentPane().add(finalizationEditorPanel, gridBagConstraints);

    finalizationButtonsPanel.setLayout(new GridBagLayout());

    insertFinalTemplateButton.setText("Insert code template");
    // The button handlers here and below are thin anonymous adapters. Each forwards the event to a
    // named private method, and several of those methods inspect the event's modifier keys.
    insertFinalTemplateButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent evt) {
        onInsertFinalTemplate(evt);
      }
    });
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.insets = new Insets(0, 0, 0, 20);
    finalizationButtonsPanel.add(insertFinalTemplateButton, gridBagConstraints);

    finalizationCancelButton.setText("Cancel");
    finalizationCancelButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent evt) {
        onFinalizationCancel(evt);
      }
    });
    finalizationButtonsPanel.add(finalizationCancelButton, new GridBagConstraints());

    finalizationOkButton.setText("OK");
    finalizationOkButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent evt) {
        onFinalizationOk(evt);
      }
    });
    finalizationButtonsPanel.add(finalizationOkButton, new GridBagConstraints());

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.anchor = GridBagConstraints.LINE_END;
    gridBagConstraints.insets = new Insets(0, 0, 10, 10);
    finalizationDialog.getContentPane().add(finalizationButtonsPanel, gridBagConstraints);

    // initialization code dialog
    initDialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    initDialog.setTitle("Module Initialization (UPL code)");
    initDialog.setModal(true);
    initDialog.getContentPane().setLayout(new GridBagLayout());

    initEditorPanel.setPreferredSize(new Dimension(520, 400));
    initEditorPanel.setLayout(new GridBagLayout());

    initCodeLabel.setText("Initialization UPL code:");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.anchor = GridBagConstraints.LINE_START;
    gridBagConstraints.insets = new Insets(10, 10, 0, 8);
    initEditorPanel.add(initCodeLabel, gridBagConstraints);

    initCodeArea.setColumns(20);
    initCodeArea.setFont(new Font("Monospaced", Font.PLAIN, 13));
    initCodeArea.setRows(5);
    initCodeArea.setName("UPLCode");
    initCodeScrollPane.setViewportView(initCodeArea);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.weighty = 1.0;
    gridBagConstraints.insets = new Insets(10, 10, 8, 10);
    initEditorPanel.add(initCodeScrollPane, gridBagConstraints);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.weighty = 1.0;
    initDialog.getContentPane().add(initEditorPanel, gridBagConstraints);

    initButtonsPanel.setLayout(new GridBagLayout());

    insertInitTemplateButton.setText("Insert code template");
    insertInitTemplateButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent evt) {
        onInsertInitTemplate(evt);
      }
    });
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.insets = new Insets(0, 0, 0, 20);
    initButtonsPanel.add(insertInitTemplateButton, gridBagConstraints);

    initCancelButton.setText("Cancel");
    initCancelButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent evt) {
        onInitCancel(evt);
      }
    });
    initButtonsPanel.add(initCancelButton, new GridBagConstraints());

    initOkButton.setText("OK");
    initOkButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent evt) {
        onInitOk(evt);
      }
    });
    initButtonsPanel.add(initOkButton, new GridBagConstraints());

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.anchor = GridBagConstraints.LINE_END;
    gridBagConstraints.insets = new Insets(0, 0, 10, 10);
    initDialog.getContentPane().add(initButtonsPanel, gridBagConstraints);

    // main dialog
    setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    setTitle("Pipeline Settings");
    addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(WindowEvent evt) {
        onWindowClosing(evt);
      }
    });
    getContentPane().setLayout(new GridBagLayout());

    // tab: pipeline parameters
    parametersPanel.setOpaque(false);
    // Each tab panel is made non-opaque so the tabbed pane's background shows through behind it.
    parametersPanel.setLayout(new GridBagLayout());

    paramDefsLabel.setText("Interface element and parameter definitions:");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
    gridBagConstraints.anchor = GridBagConstraints.LINE_START;
    gridBagConstraints.insets = new Insets(20, 20, 8, 20);
    parametersPanel.add(paramDefsLabel, gridBagConstraints);

    paramDefsArea.setColumns(20);
    paramDefsArea.setRows(5);
    paramDefsScrollPane.setViewportView(paramDefsArea);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.weighty = 1.0;
    gridBagConstraints.insets = new Insets(0, 20, 10, 20);
    parametersPanel.add(paramDefsScrollPane, gridBagConstraints);

    paramButtonsPanel.setOpaque(false);
    paramButtonsPanel.setLayout(new GridBagLayout());

    resetPersistentButton.setText("Reset persistent values");
    // Resetting acts directly on the pipeline as soon as the button is pressed. It does not wait
    // for the dialog to close.
    resetPersistentButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent evt) {
        onResetPersistent(evt);
      }
    });
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
    gridBagConstraints.anchor = GridBagConstraints.LINE_END;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.insets = new Insets(0, 0, 4, 0);
    paramButtonsPanel.add(resetPersistentButton, gridBagConstraints);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.insets = new Insets(0, 20, 0, 20);
    parametersPanel.add(paramButtonsPanel, gridBagConstraints);

    // Tabs are added in display order. Parameters comes first, so it is the tab selected when the
    // dialog opens.
    tabbedPane.addTab("Pipeline Parameters", parametersPanel);

    // tab: settings
    settingsPanel.setOpaque(false);
    settingsPanel.setLayout(new GridBagLayout());

    initializationLabel.setText("Initialization:");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.anchor = GridBagConstraints.LINE_END;
    gridBagConstraints.insets = new Insets(0, 8, 0, 8);
    settingsPanel.add(initializationLabel, gridBagConstraints);

    editInitButton.setText("Edit initialization code\u2026");
    editInitButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent evt) {
        onEditInit(evt);
      }
    });
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
    gridBagConstraints.anchor = GridBagConstraints.LINE_START;
    settingsPanel.add(editInitButton, gridBagConstraints);

    finalizationLabel.setText("Finalization:");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.anchor = GridBagConstraints.LINE_END;
    gridBagConstraints.insets = new Insets(0, 8, 0, 8);
    settingsPanel.add(finalizationLabel, gridBagConstraints);

    finalizationModePanel.setOpaque(false);
    finalizationModePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 5));

    // Index 4 ("custom finalization:") is the only choice that enables the edit button.
    // onFinalizationModeChanged depends on that position.
    finalizationModeCombo.setModel(new DefaultComboBoxModel<>(new String[] { "continue", "signal on FATAL", "signal on ERROR", "signal on WARN", "custom finalization:" }));
    finalizationModeCombo.setMinimumSize(new Dimension(320, 27));
    finalizationModeCombo.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent evt) {
        onFinalizationModeChanged(evt);
      }
    });
    finalizationModePanel.add(finalizationModeCombo);

    editFinalizationButton.setText("Edit finalization code\u2026");
    editFinalizationButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent evt) {
        onEditFinalization(evt);
      }
    });
    finalizationModePanel.add(editFinalizationButton);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = GridBagConstraints.LINE_START;
    settingsPanel.add(finalizationModePanel, gridBagConstraints);

    logFilterLabel.setText("Log filter:");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.anchor = GridBagConstraints.LINE_END;
    gridBagConstraints.insets = new Insets(0, 8, 0, 8);
    settingsPanel.add(logFilterLabel, gridBagConstraints);

    // Editable so that any filter specification can be typed, not only the preset level names. The
    // tooltip below gives the token syntax the field accepts.
    logFilterCombo.setEditable(true);
    logFilterCombo.setModel(new DefaultComboBoxModel<>(new String[] { "inherit", "OFF", "FATAL", "ERROR", "WARN", "INFO", "DEBUG", "VERBOSE", "DETAIL", "TRACE" }));
    logFilterCombo.setToolTipText("<html><p>SYNTAX: whitespace- or comma-separated tokens executed in the specified sequence.</p> <p></p> <p><code>+off, +fatal, +error, +warn, +info, +debug, +verbose, +detail, +all</code> : enable the respective message type</p> <p><code>-off, -fatal, -error, -warn, -info, -debug, -verbose, -detail, -all</code> : disable the respective message type</p> <p><code>+msgconstantname</code> : enable that message</p> <p><code>-msgconstantname</code> : disable that message</p> <p></p> <p>When empty, default settings (<code>INFO</code> and higher) apply. When the filter specification string starts with an exclamation mark, it overrides an externally (via Java system property <code>de.lanrovia.logfilterspec</code> supplied configuration.</p> </html> ");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = GridBagConstraints.LINE_START;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.insets = new Insets(0, 0, 0, 8);
    settingsPanel.add(logFilterCombo, gridBagConstraints);

    editLockPasswordLabel.setText("Edit-Lock password:");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 3;
    gridBagConstraints.anchor = GridBagConstraints.LINE_END;
    gridBagConstraints.insets = new Insets(10, 8, 0, 8);
    settingsPanel.add(editLockPasswordLabel, gridBagConstraints);

    editLockPasswordField.setPreferredSize(new Dimension(120, 22));
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 3;
    gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = GridBagConstraints.LINE_START;
    gridBagConstraints.insets = new Insets(10, 0, 0, 8);
    settingsPanel.add(editLockPasswordField, gridBagConstraints);

    pipelineUidLabel.setText("Pipeline UID:");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 4;
    gridBagConstraints.anchor = GridBagConstraints.LINE_END;
    gridBagConstraints.insets = new Insets(10, 8, 0, 8);
    settingsPanel.add(pipelineUidLabel, gridBagConstraints);

    // The "jTextField1" texts on this and the other text fields are overwritten by loadSettings
    // before the dialog is shown.
    pipelineUidField.setText("jTextField1");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 4;
    gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
    gridBagConstraints.insets = new Insets(10, 0, 0, 8);
    settingsPanel.add(pipelineUidField, gridBagConstraints);

    pipelineUidWarningLabel.setFont(new Font("Lucida Grande", Font.PLAIN, 10));
    // The small warning sits on its own row, spanning from column 1 under the UID field.
    pipelineUidWarningLabel.setText("WARNING: When you change this value after you have already created *.ucpar documents, they will lose their link to this pipeline document! ");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 5;
    gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
    gridBagConstraints.insets = new Insets(2, 4, 10, 8);
    settingsPanel.add(pipelineUidWarningLabel, gridBagConstraints);

    requiredBuildPanel.setOpaque(false);
    requiredBuildPanel.setLayout(new GridBagLayout());

    requiredBuildLabel.setText("Required upCast build number:");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.anchor = GridBagConstraints.LINE_START;
    gridBagConstraints.insets = new Insets(0, 8, 0, 8);
    requiredBuildPanel.add(requiredBuildLabel, gridBagConstraints);

    // The minimum and preferred sizes are fixed so the build-number field keeps a usable width,
    // even though it fills its cell horizontally.
    requiredBuildField.setText("jTextField1");
    requiredBuildField.setMinimumSize(new Dimension(80, 28));
    requiredBuildField.setPreferredSize(new Dimension(80, 28));
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = GridBagConstraints.LINE_START;
    gridBagConstraints.weightx = 1.0;
    requiredBuildPanel.add(requiredBuildField, gridBagConstraints);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 6;
    gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
    gridBagConstraints.anchor = GridBagConstraints.LINE_START;
    settingsPanel.add(requiredBuildPanel, gridBagConstraints);

    compatibilityVersionLabel.setText("Compatibility version:");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 7;
    gridBagConstraints.anchor = GridBagConstraints.LINE_START;
    gridBagConstraints.insets = new Insets(0, 8, 0, 8);
    settingsPanel.add(compatibilityVersionLabel, gridBagConstraints);

    compatibilityPanel.setOpaque(false);
    compatibilityPanel.setLayout(new GridBagLayout());

    componentVersionField.setText("jTextField1");
    componentVersionField.setMinimumSize(new Dimension(80, 28));
    componentVersionField.setPreferredSize(new Dimension(80, 28));
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.anchor = GridBagConstraints.LINE_START;
    compatibilityPanel.add(componentVersionField, gridBagConstraints);

    buildIdLabel.setText("Build-ID:");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.anchor = GridBagConstraints.LINE_START;
    gridBagConstraints.insets = new Insets(0, 8, 0, 0);
    compatibilityPanel.add(buildIdLabel, gridBagConstraints);

    componentBuildField.setText("jTextField1");
    componentBuildField.setMinimumSize(new Dimension(80, 28));
    componentBuildField.setPreferredSize(new Dimension(80, 28));
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.anchor = GridBagConstraints.LINE_START;
    compatibilityPanel.add(componentBuildField, gridBagConstraints);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 7;
    gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
    gridBagConstraints.anchor = GridBagConstraints.LINE_START;
    settingsPanel.add(compatibilityPanel, gridBagConstraints);

    runnableLabel.setText("Runnable:");
    runnableLabel.setVerticalAlignment(SwingConstants.TOP);
    runnableLabel.setVerticalTextPosition(SwingConstants.TOP);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 8;
    gridBagConstraints.fill = GridBagConstraints.VERTICAL;
    gridBagConstraints.anchor = GridBagConstraints.FIRST_LINE_END;
    gridBagConstraints.weighty = 1.0;
    gridBagConstraints.insets = new Insets(14, 8, 0, 8);
    settingsPanel.add(runnableLabel, gridBagConstraints);

    // Item positions must match the index switch in saveSettings and the index choices in
    // loadSettings.
    runnableCombo.setModel(new DefaultComboBoxModel<>(new String[] { "always", "as parameter-set and sub-pipeline only", "as sub-pipeline only" }));
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 8;
    gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
    gridBagConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
    gridBagConstraints.insets = new Insets(10, 0, 0, 0);
    settingsPanel.add(runnableCombo, gridBagConstraints);

    tabbedPane.addTab("Settings", settingsPanel);

    // tab: catalogs
    catalogsPanel.setOpaque(false);
    catalogsPanel.setLayout(new GridBagLayout());

    catalogsTitleLabel.setFont(new Font("Lucida Grande", Font.BOLD, 13));
    catalogsTitleLabel.setText("Catalog files");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.anchor = GridBagConstraints.LINE_START;
    gridBagConstraints.insets = new Insets(10, 20, 0, 20);
    catalogsPanel.add(catalogsTitleLabel, gridBagConstraints);

    addCatalogButton.setText("Add Catalog\u2026");
    addCatalogButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent evt) {
        onAddCatalog(evt);
      }
    });
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 3;
    gridBagConstraints.gridy = 3;
    gridBagConstraints.anchor = GridBagConstraints.EAST;
    gridBagConstraints.insets = new Insets(0, 0, 10, 20);
    catalogsPanel.add(addCatalogButton, gridBagConstraints);

    catalogsHintLabel.setFont(new Font("Lucida Grande", Font.PLAIN, 10));
    // Hint for the catalog list. The list is stored as plain text in the Catalogs parameter, one
    // entry per line.
    catalogsHintLabel.setText("(One catalog entry per line. Only  ${pipeline:PipelineBase}  can be used at the beginning of paths.)");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.gridwidth = 3;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = GridBagConstraints.LINE_START;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.insets = new Insets(10, 20, 0, 20);
    catalogsPanel.add(catalogsHintLabel, gridBagConstraints);

    inheritCatalogsCheck.setText("Inherit from parent");
    inheritCatalogsCheck.setContentAreaFilled(false);
    inheritCatalogsCheck.setMargin(new Insets(0, 0, 0, 0));
    // Toggling inheritance only changes which controls are enabled. The stored flag is written
    // later, by saveSettings.
    inheritCatalogsCheck.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent evt) {
        onInheritCatalogsToggled(evt);
      }
    });
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.insets = new Insets(0, 20, 0, 0);
    catalogsPanel.add(inheritCatalogsCheck, gridBagConstraints);

    catalogsArea.setColumns(20);
    catalogsArea.setRows(5);
    catalogsScrollPane.setViewportView(catalogsArea);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.gridwidth = 4;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.weighty = 1.0;
    gridBagConstraints.insets = new Insets(10, 20, 10, 20);
    catalogsPanel.add(catalogsScrollPane, gridBagConstraints);

    tabbedPane.addTab("Catalogs", catalogsPanel);

    // tab: font configuration
    fontConfigPanel.setOpaque(false);
    fontConfigPanel.setLayout(new GridBagLayout());

    fontConfigTitleLabel.setFont(new Font("Lucida Grande", Font.BOLD, 13));
    fontConfigTitleLabel.setText("Font configuration");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.anchor = GridBagConstraints.LINE_START;
    gridBagConstraints.insets = new Insets(10, 20, 0, 20);
    fontConfigPanel.add(fontConfigTitleLabel, gridBagConstraints);

    fontConfigHintLabel.setFont(new Font("Lucida Grande", Font.PLAIN, 10));
    fontConfigHintLabel.setText("(use to override or append to the default font configuration, see manual for syntax and semantics)");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = GridBagConstraints.LINE_START;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.insets = new Insets(10, 20, 0, 20);
    fontConfigPanel.add(fontConfigHintLabel, gridBagConstraints);

    fontConfigArea.setColumns(20);
    fontConfigArea.setRows(5);
    fontConfigScrollPane.setViewportView(fontConfigArea);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.weighty = 1.0;
    gridBagConstraints.insets = new Insets(10, 20, 10, 20);
    fontConfigPanel.add(fontConfigScrollPane, gridBagConstraints);

    inheritFontCheck.setText("Inherit from parent");
    inheritFontCheck.setContentAreaFilled(false);
    inheritFontCheck.setMargin(new Insets(0, 0, 0, 0));
    inheritFontCheck.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent evt) {
        onInheritFontToggled(evt);
      }
    });
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.insets = new Insets(0, 20, 0, 0);
    fontConfigPanel.add(inheritFontCheck, gridBagConstraints);

    tabbedPane.addTab("Font Configuration", fontConfigPanel);

    // tab: encodings
    encodingsPanel.setOpaque(false);
    encodingsPanel.setLayout(new GridBagLayout());

    encodingsTitleLabel.setFont(new Font("Lucida Grande", Font.BOLD, 13));
    encodingsTitleLabel.setText("Custom Encodings");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.anchor = GridBagConstraints.LINE_START;
    gridBagConstraints.insets = new Insets(10, 20, 0, 20);
    encodingsPanel.add(encodingsTitleLabel, gridBagConstraints);

    encodingsHintLabel.setFont(new Font("Lucida Grande", Font.PLAIN, 10));
    encodingsHintLabel.setText("(One custom encoding file reference per line. Only  ${pipeline:PipelineBase}  can be used at the beginning of paths.)");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = GridBagConstraints.LINE_START;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.insets = new Insets(10, 20, 0, 20);
    encodingsPanel.add(encodingsHintLabel, gridBagConstraints);

    customEncodingsArea.setColumns(20);
    customEncodingsArea.setRows(5);
    encodingsScrollPane.setViewportView(customEncodingsArea);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.gridwidth = 3;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.weighty = 1.0;
    gridBagConstraints.insets = new Insets(10, 20, 10, 20);
    encodingsPanel.add(encodingsScrollPane, gridBagConstraints);

    inheritEncodingsCheck.setText("Inherit from parent");
    inheritEncodingsCheck.setContentAreaFilled(false);
    inheritEncodingsCheck.setMargin(new Insets(0, 0, 0, 0));
    inheritEncodingsCheck.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent evt) {
        onInheritEncodingsToggled(evt);
      }
    });
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.insets = new Insets(0, 20, 0, 0);
    encodingsPanel.add(inheritEncodingsCheck, gridBagConstraints);

    encodingButtonsPanel.setOpaque(false);
    encodingButtonsPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

    addEncodingsFolderButton.setText("Add Encodings Folder\u2026");
    addEncodingsFolderButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent evt) {
        onAddEncodingsFolder(evt);
      }
    });
    encodingButtonsPanel.add(addEncodingsFolderButton);

    addEncodingButton.setText("Add Encoding\u2026");
    addEncodingButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent evt) {
        onAddEncoding(evt);
      }
    });
    encodingButtonsPanel.add(addEncodingButton);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 3;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = GridBagConstraints.FIRST_LINE_END;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.insets = new Insets(0, 0, 0, 20);
    encodingsPanel.add(encodingButtonsPanel, gridBagConstraints);

    tabbedPane.addTab("Encodings", encodingsPanel);

    // tab: license
    licensePanel.setAlignmentX(0.0F);
    licensePanel.setAlignmentY(0.0F);
    licensePanel.setOpaque(false);
    licensePanel.setLayout(new GridBagLayout());

    // This panel only holds the grid cell until the constructor replaces it with licenseInfoPanel.
    // Its titled border and layout are therefore not what the user sees.
    licenseDetailsPanel.setBorder(BorderFactory.createTitledBorder("Active License Details"));
    licenseDetailsPanel.setAlignmentX(0.0F);
    licenseDetailsPanel.setAlignmentY(0.0F);
    licenseDetailsPanel.setOpaque(false);
    licenseDetailsPanel.setLayout(new GridBagLayout());
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.anchor = GridBagConstraints.PAGE_START;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.weighty = 1.0;
    gridBagConstraints.insets = new Insets(10, 20, 10, 20);
    licensePanel.add(licenseDetailsPanel, gridBagConstraints);

    licenseLocationLabel.setText("License location:");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.anchor = GridBagConstraints.LINE_START;
    gridBagConstraints.insets = new Insets(10, 20, 0, 12);
    licensePanel.add(licenseLocationLabel, gridBagConstraints);

    // Pressing Enter and leaving the field both trigger an attempt to load the named license file.
    // Each path handles failure its own way: the focus-lost path always warns, while the action
    // path warns only for real user events.
    licenseFileField.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent evt) {
        onLicenseAction(evt);
      }
    });
    licenseFileField.addFocusListener(new FocusAdapter() {
      @Override
      public void focusLost(FocusEvent evt) {
        onLicenseFocusLost(evt);
      }
    });
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.ipadx = 4;
    gridBagConstraints.ipady = 4;
    gridBagConstraints.anchor = GridBagConstraints.LINE_START;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.insets = new Insets(8, 0, 0, 20);
    licensePanel.add(licenseFileField, gridBagConstraints);

    chooseLicenseButton.setText("Choose license file\u2026");
    chooseLicenseButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent evt) {
        onChooseLicense(evt);
      }
    });
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.insets = new Insets(8, 0, 0, 20);
    licensePanel.add(chooseLicenseButton, gridBagConstraints);

    inheritLicenseCheck.setText("Inherit from parent");
    inheritLicenseCheck.setContentAreaFilled(false);
    inheritLicenseCheck.setMargin(new Insets(0, 0, 0, 0));
    inheritLicenseCheck.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent evt) {
        onInheritLicenseToggled(evt);
      }
    });
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.insets = new Insets(0, 20, 0, 0);
    licensePanel.add(inheritLicenseCheck, gridBagConstraints);

    tabbedPane.addTab("License", licensePanel);

    // tab: export
    exportPanel.setOpaque(false);
    exportPanel.setLayout(new GridBagLayout());

    javaExportTitleLabel.setFont(new Font("Lucida Grande", Font.BOLD, 13));
    javaExportTitleLabel.setText("Java source export");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
    gridBagConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
    gridBagConstraints.insets = new Insets(10, 10, 0, 0);
    exportPanel.add(javaExportTitleLabel, gridBagConstraints);

    exportClassLabel.setText("Fully qualified class name:");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.anchor = GridBagConstraints.EAST;
    gridBagConstraints.insets = new Insets(8, 40, 8, 10);
    exportPanel.add(exportClassLabel, gridBagConstraints);

    exportClassField.setText("jTextField1");
    exportClassField.setPreferredSize(new Dimension(240, 22));
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = GridBagConstraints.LINE_START;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.insets = new Insets(0, 0, 0, 20);
    exportPanel.add(exportClassField, gridBagConstraints);

    antExportTitleLabel.setFont(new Font("Lucida Grande", Font.BOLD, 13));
    antExportTitleLabel.setText("Ant build module export");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 3;
    gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
    gridBagConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
    gridBagConstraints.insets = new Insets(40, 10, 0, 0);
    exportPanel.add(antExportTitleLabel, gridBagConstraints);

    antJarLocationLabel.setText("'upcast.jar' location (or Ant expression):");
    antJarLocationLabel.setVerticalAlignment(SwingConstants.TOP);
    antJarLocationLabel.setVerticalTextPosition(SwingConstants.TOP);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 4;
    gridBagConstraints.anchor = GridBagConstraints.LINE_END;
    gridBagConstraints.insets = new Insets(8, 40, 8, 10);
    exportPanel.add(antJarLocationLabel, gridBagConstraints);

    antJarLocationField.setText("jTextField1");
    antJarLocationField.setPreferredSize(new Dimension(240, 22));
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 4;
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.insets = new Insets(4, 0, 0, 20);
    exportPanel.add(antJarLocationField, gridBagConstraints);

    sourceRootLabel.setText("Source root folder:");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.anchor = GridBagConstraints.EAST;
    gridBagConstraints.insets = new Insets(8, 40, 8, 10);
    exportPanel.add(sourceRootLabel, gridBagConstraints);

    sourceRootField.setText("jTextField1");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = GridBagConstraints.LINE_START;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.insets = new Insets(0, 0, 0, 10);
    exportPanel.add(sourceRootField, gridBagConstraints);

    chooseSourceRootButton.setText("Choose\u2026");
    chooseSourceRootButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent evt) {
        onChooseSourceRoot(evt);
      }
    });
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.insets = new Insets(0, 0, 0, 20);
    exportPanel.add(chooseSourceRootButton, gridBagConstraints);

    antSourceLabel.setText("literal Ant code for <source> selection:");
    antSourceLabel.setVerticalAlignment(SwingConstants.TOP);
    antSourceLabel.setVerticalTextPosition(SwingConstants.TOP);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 6;
    gridBagConstraints.fill = GridBagConstraints.VERTICAL;
    gridBagConstraints.anchor = GridBagConstraints.LINE_END;
    gridBagConstraints.weighty = 1.0;
    gridBagConstraints.insets = new Insets(8, 40, 8, 10);
    exportPanel.add(antSourceLabel, gridBagConstraints);

    antBasedirField.setText("jTextField1");
    // Leaving the base-directory field blank restores the default expression, so an empty value is
    // never what gets saved.
    antBasedirField.addFocusListener(new FocusAdapter() {
      @Override
      public void focusLost(FocusEvent evt) {
        onAntBasedirFocusLost(evt);
      }
    });
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 5;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.insets = new Insets(4, 0, 0, 20);
    exportPanel.add(antBasedirField, gridBagConstraints);

    chooseAntBasedirButton.setText("Choose\u2026");
    chooseAntBasedirButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent evt) {
        onChooseAntBasedir(evt);
      }
    });
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 5;
    gridBagConstraints.anchor = GridBagConstraints.FIRST_LINE_END;
    gridBagConstraints.insets = new Insets(0, 0, 0, 20);
    exportPanel.add(chooseAntBasedirButton, gridBagConstraints);

    antBasedirLabel.setText("literal Ant value for task's 'basedir' attribute:");
    antBasedirLabel.setVerticalAlignment(SwingConstants.TOP);
    antBasedirLabel.setVerticalTextPosition(SwingConstants.TOP);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 5;
    gridBagConstraints.anchor = GridBagConstraints.LINE_END;
    gridBagConstraints.insets = new Insets(8, 40, 8, 10);
    exportPanel.add(antBasedirLabel, gridBagConstraints);

    antSourceArea.setColumns(20);
    antSourceArea.setRows(5);
    antSourceArea.addFocusListener(new FocusAdapter() {
      @Override
      public void focusLost(FocusEvent evt) {
        onAntSourceFocusLost(evt);
      }
    });
    antSourceScrollPane.setViewportView(antSourceArea);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 6;
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.weighty = 1.0;
    gridBagConstraints.insets = new Insets(4, 0, 0, 20);
    exportPanel.add(antSourceScrollPane, gridBagConstraints);

    addSourceButton.setText("Add source\u2026");
    addSourceButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent evt) {
        onAddSource(evt);
      }
    });
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 7;
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
    gridBagConstraints.insets = new Insets(0, 0, 10, 20);
    exportPanel.add(addSourceButton, gridBagConstraints);

    tabbedPane.addTab("Export", exportPanel);

    // tab: documentation
    documentationPanel.setOpaque(false);
    documentationPanel.setLayout(new GridBagLayout());

    documentationLabel.setText("Pipeline Documentation (HTML allowed):");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
    gridBagConstraints.anchor = GridBagConstraints.LINE_START;
    gridBagConstraints.insets = new Insets(20, 20, 8, 20);
    documentationPanel.add(documentationLabel, gridBagConstraints);

    documentationArea.setLineWrap(true);
    documentationArea.setTabSize(4);
    documentationArea.setWrapStyleWord(true);
    documentationScrollPane.setViewportView(documentationArea);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.weighty = 1.0;
    gridBagConstraints.insets = new Insets(0, 20, 10, 20);
    documentationPanel.add(documentationScrollPane, gridBagConstraints);

    tabbedPane.addTab("Documentation", null, documentationPanel, "Documentation for this pipeline, used in the documentation generation function. HTML allowed.");

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.weighty = 1.0;
    // The tabbed pane fills row 0 and takes all extra space. The close button sits alone in row 1,
    // aligned to the right.
    getContentPane().add(tabbedPane, gridBagConstraints);

    closeButton.setText("Close");
    closeButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent evt) {
        onClose(evt);
      }
    });
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.anchor = GridBagConstraints.EAST;
    gridBagConstraints.insets = new Insets(4, 0, 16, 20);
    getContentPane().add(closeButton, gridBagConstraints);

    // Packs to preferred sizes. The constructor may then override the size with stored bounds.
    pack();
  }
  
  
  /**
   * Replaces the finalization code with a template that defines finalize and message-text. The
   * previous text is read while the new string is built, before setText runs, so it is not lost.
   * If the old text is non-blank, it is appended inside a block comment after a "Previous code"
   * marker. It is kept but no longer active. Blank old text adds nothing. Nothing is written to
   * the pipeline until OK is pressed.
   */
  private void onInsertFinalTemplate(ActionEvent evt) {
    // exec: build finalization code template / append previous code
    finalizationCodeArea.setText(
      "#namespace module \"http://www.vendor.example/namespace/upcast-realm/module\";\n" +
      "#namespace pipeline \"http://www.vendor.example/namespace/upcast-realm/pipeline\";\n" +
      "\n" +
      "function finalize( $childFinalizationResult as Id ) as Id {\n" +
      "  variable $result as Id := $childFinalizationResult;\n" +
      "\n" +
      "  /* Perform any cleanup/log message forwarding here. */\n" +
      "\n" +
      "  return $result;\n" +
      "}\n" +
      "\n" +
      "\n" +
      "function message-text() as String {\n" +
      "  variable $result as String := \"\";\n" +
      "\n" +
      "  /* Return a non-empty message string to display an error dialog or write the error text to the log. */\n" +
      "\n" +
      "  return $result;\n" +
      "}" + (finalizationCodeArea.getText().trim().length() > 0 ? "\n\n/* ***** Previous code: *****\n" + finalizationCodeArea.getText() + "\n*/\n" : "")
    );
  }
  
  
  /**
   * Stores the trimmed code as FinalizationCode. It also stores the editor's bounds under
   * "customterminationcode.bounds", which onEditFinalization reads to restore the editor's size
   * and position next time.
   */
  private void onFinalizationOk(ActionEvent evt) {
    pipeline.setParameter("FinalizationCode", finalizationCodeArea.getText().trim());
    pipeline.setParameter("customterminationcode.bounds", finalizationDialog.getBounds());
    
    
    // Hiding the modal dialog returns control to onEditFinalization, where show() was blocking.
    finalizationDialog.hide();
    
  }
  
  
  /**
   * Cancel keeps the window geometry but discards the text edits. onEditFinalization reloads the
   * text from the FinalizationCode parameter on the next opening, so unsaved edits never come
   * back.
   */
  private void onFinalizationCancel(ActionEvent evt) {
    pipeline.setParameter("customterminationcode.bounds", finalizationDialog.getBounds());
    
    
    finalizationDialog.hide();
    
  }  
  

  
  /**
   * Lets the user pick one encoding file and appends its locator as a new line in the custom
   * encodings area. The pipeline is not written here; saveSettings stores the area's text when the
   * dialog closes.
   */
  private void onAddEncoding(ActionEvent evt) {
    // exec: construct list of file filters to allow the user to select one file type
    Vector<Object> fileFilterList = new Vector<Object>();
    fileFilterList.add(new UnicodeTranslator.EncodingFileFilter());
    
    // exec: invoke file selection dialog
    DiskFile encodingFile = DiskFile.PickFileOpen(new JFrame(), "Select custom encoding (*.encoding)", "customencodings", null, pipeline.getPreferences());
    
    // if a valid object was selected ...
    if (encodingFile != null) {
      // ... copy content of current encodings area as a base, ensure a newline at the end, if necessary
      String newEncodings = customEncodingsArea.getText().trim();
      // The text was trimmed just above, so it can never end in a line break. In effect, a newline
      // is added whenever the area is non-blank. For example, "a.encoding" becomes "a.encoding\n"
      // before the new entry is appended, while an empty area takes the new entry on its first
      // line.
      if (!newEncodings.endsWith("\n") && !newEncodings.endsWith("\r\n") && !newEncodings.endsWith("\r") && newEncodings.trim().length() != 0) newEncodings += "\n";
      
      
      // ... append currently selected encoding, retrieve relative locator if available
      newEncodings += pipeline.makeRelativePath(encodingFile.toURLString(), (evt.getModifiers() & InputEvent.ALT_MASK) != InputEvent.ALT_MASK, true);
      
      
      // ... update text area
      customEncodingsArea.setText(newEncodings);
    }
  }
  
  
  /**
   * Same flow as onAddEncoding, but the user picks a folder. Its locator is appended as one more
   * line in the encodings area.
   */
  private void onAddEncodingsFolder(ActionEvent evt) {
    // exec: invoke file selection dialog
    DiskFile encodingFolder = DiskFile.PickFolder(new JFrame(), "Select folder with custom encoding (*.encoding) files", "customencodings", null, pipeline.getPreferences());
    
    // if a valid object was selected ...
    if (encodingFolder != null) {
      // ... copy content of current encodings area as a base, ensure a newline at the end, if necessary
      String newEncodings = customEncodingsArea.getText().trim();
      // As in onAddEncoding, the trimmed text never ends in a line break. A newline is therefore
      // added only when the area already has content.
      if (!newEncodings.endsWith("\n") && !newEncodings.endsWith("\r\n") && !newEncodings.endsWith("\r") && newEncodings.trim().length() != 0) newEncodings += "\n";
      
      
      // ... append selected folder, retrieve relative locator if available
      newEncodings += pipeline.makeRelativePath(encodingFolder.toURLString(), (evt.getModifiers() & InputEvent.ALT_MASK) != InputEvent.ALT_MASK, true);
      
      
      // ... update text area
      customEncodingsArea.setText(newEncodings);
    }
  }
  

  
  /**
   * Works directly on the pipeline, passing "saved." to removeParameter. The effect is immediate
   * and does not depend on the later save.
   */
  private void onResetPersistent(ActionEvent evt) {
    pipeline.removeParameter("saved.");
  }

  
  /**
   * Puts the default base-directory expression back when the field is left blank. loadSettings
   * applies the same default on loading.
   */
  private void onAntBasedirFocusLost(FocusEvent evt) {
    if (antBasedirField.getText().trim().length() == 0) antBasedirField.setText("${pipeline:base}");
  }

  
  /**
   * Appends an Ant source declaration to the export area. With Meta held, the user picks a folder
   * and a <source dir> element is added. Otherwise the user picks a single file and a <source
   * file> element is added. Either way, the locator is rewritten relative to ${taskbase} when it
   * starts with one of the pipeline base variables.
   */
  private void onAddSource(ActionEvent evt) {
    if ((evt.getModifiers() & InputEvent.META_MASK) == InputEvent.META_MASK) {
      // exec: invoke folder selection dialog
      DiskFile sourceFolder = DiskFile.PickFolder(new JFrame(), "Select folder of source files", "standard", null, pipeline.getPreferences());
    
      // if a valid object was selected ...
      if (sourceFolder != null) {
        // ... copy content of current sources area as a base, ensure a newline at the end, if necessary
        String newSources = antSourceArea.getText().trim();
        // The trimmed text never ends in a line break, so a newline separates the new block from
        // existing content. The area's first block gets none.
        if (!newSources.endsWith("\n") && !newSources.endsWith("\r\n") && !newSources.endsWith("\r") && newSources.trim().length() != 0) newSources += "\n";
        
        
        // ... (re)construct pipeline-relative path
        String sourceFolderName = pipeline.makeRelativePath(sourceFolder.toURLString(), (evt.getModifiers() & InputEvent.ALT_MASK) != InputEvent.ALT_MASK, true);
        
        // The prefix variable and the single separator after it are replaced by "${taskbase}/".
        // For example, "${pipeline:PipelineBase}/src/docs" becomes "${taskbase}/src/docs".
        // Locators with neither prefix are kept as they are.
        if (sourceFolderName.startsWith("${pipeline:PipelineBase}")) sourceFolderName = "${taskbase}/" + sourceFolderName.substring("${pipeline:PipelineBase}".length() + 1);
        else if (sourceFolderName.startsWith("${pipeline:ParamBase}")) sourceFolderName = "${taskbase}/" + sourceFolderName.substring("${pipeline:ParamBase}".length() + 1);
        
        // The folder block includes a commented-out include pattern for the user to fill in.
        // Unlike the single-file entry, it ends without a trailing newline.
        String addedSources = "<source dir=\"" + sourceFolderName + "\">\n" +
                              "  <!-- <include name=\"*.EXT\" /> -->\n" +
                              "</source>";
        newSources += addedSources;
        
        
        // ... update text area
        antSourceArea.setText(newSources);
      }
    } else {
      // exec: invoke file selection dialog
      DiskFile sourceFile = DiskFile.PickFileOpen(new JFrame(), "Select source file", "standard", null, pipeline.getPreferences());
    
      // if a valid object was selected ...
      if (sourceFile != null) {
        // ... copy content of current sources area as a base, ensure a newline at the end, if necessary
        String newSources = antSourceArea.getText().trim();
        if (!newSources.endsWith("\n") && !newSources.endsWith("\r\n") && !newSources.endsWith("\r") && newSources.trim().length() != 0) newSources += "\n";
      
      
        // ... append selected file, retrieve relative locator if available
        String sourceFileName = pipeline.makeRelativePath(sourceFile.toURLString(), (evt.getModifiers() & InputEvent.ALT_MASK) != InputEvent.ALT_MASK, true);

      
        // Same prefix rewrite as the folder case. For example, "${pipeline:ParamBase}/in/a.doc"
        // becomes "${taskbase}/in/a.doc".
        if (sourceFileName.startsWith("${pipeline:PipelineBase}")) sourceFileName = "${taskbase}/" + sourceFileName.substring("${pipeline:PipelineBase}".length() + 1);
        else if (sourceFileName.startsWith("${pipeline:ParamBase}")) sourceFileName = "${taskbase}/" + sourceFileName.substring("${pipeline:ParamBase}".length() + 1);
      
        // The single-file entry ends with its own newline.
        String addedSources = "<source file=\"" + sourceFileName + "\" />\n";
        newSources += addedSources;
      
      
        // ... update text area
        antSourceArea.setText(newSources);
      }
    }
  }
    
  
  private void onAntSourceFocusLost(FocusEvent evt) {

  }
  
  
  /**
   * Expands variables in the current base-directory text so that the folder chooser opens at the
   * real location. For example, "${pipeline:base}" is resolved through a VariableResolutionContext
   * built from the app object and the pipeline. The chosen folder is stored back as a locator from
   * makeRelativePath, in a form that depends on whether Alt was held.
   */
  private void onChooseAntBasedir(ActionEvent evt) {
    // exec: retrieve currently set base dir, expand variables so the file selector opens in the correct location
    String expandedAntBasedir = VariableSubstitutor.expandDefault(new VariableResolutionContext(pipeline.getAppObject(), pipeline, null), antBasedirField.getText());
    
    // exec: invoke folder selection dialog
    DiskFile newAntBasedirDiskFile = DiskFile.PickFolder(new JFrame(), "Select base directory to use for pipeline", new DiskFile(expandedAntBasedir, true), null, null);
    
    // if a valid object was selected ...
    if (newAntBasedirDiskFile != null) {
      // ... set new base dir, retrieve relative locator if available
      antBasedirField.setText(pipeline.makeRelativePath(newAntBasedirDiskFile.toURLString(), (evt.getModifiers() & InputEvent.ALT_MASK) != InputEvent.ALT_MASK, true));
    }
  }
  
  
  /**
   * Same pattern as onChooseAntBasedir, but for the Java source root. The chooser title quotes the
   * current export class name so the user can see which class the root is for.
   */
  private void onChooseSourceRoot(ActionEvent evt) {
    // exec: retrieve currently set source root, expand variables so the file selector opens in the correct location
    String expandedSourceRootBase = VariableSubstitutor.expandDefault(new VariableResolutionContext(pipeline.getAppObject(), pipeline, null), sourceRootField.getText());
    
    // exec: invoke folder selection dialog
    DiskFile newSourceRootBaseDiskFile = DiskFile.PickFolder(new JFrame(), "Choose Java source root folder for \"" + exportClassField.getText() + "\"", new DiskFile(expandedSourceRootBase, true), null, null);
    
    // if a valid object was selected ...
    if (newSourceRootBaseDiskFile != null) {
      // ... set new source root, retrieve relative locator if available
      sourceRootField.setText(pipeline.makeRelativePath(newSourceRootBaseDiskFile.toURLString(), (evt.getModifiers() & InputEvent.ALT_MASK) != InputEvent.ALT_MASK, true));
    }
  }
  
  
  /**
   * The Close button takes the same path as the window's close button. Passing null is harmless
   * because onWindowClosing never reads its event.
   */
  private void onClose(ActionEvent evt) { onWindowClosing(null); }
  
  
  /**
   * Runs when the license field loses focus. It expands variables in the typed name and tries to
   * load that file into a new UpcastLicense. A successful load becomes the pipeline license. A
   * failed load or any exception warns the user, quoting the expanded name, and clears the
   * pipeline license. A blank field clears the license silently. Either way the panel is refreshed
   * without rewriting the field, so the user's text stays as typed.
   */
  private void onLicenseFocusLost(FocusEvent evt) {
    // retrieve name of license file
    String licenseFileName = licenseFileField.getText();

	  try {
      // A blank or whitespace-only name skips loading completely and goes to the branch that
      // clears the license.
      if (licenseFileName != null && licenseFileName.trim().length() > 0) {
        // first try to parse the license file in order to see whether the file name identifies an existent, accessible and valid license
        UpcastLicense testLicense = new UpcastLicense();

        // retrieve expanded version of local license object
        licenseFileName = VariableSubstitutor.expandDefault(new VariableResolutionContext(pipeline.getAppObject(), pipeline, null), licenseFileName);

        
        // exec: check whether the file name identifies an existent, accessible and valid license
        if (testLicense.loadLicense(new InputProxy(licenseFileName))) {
          // Only a license that loaded successfully is installed. A half-read object never
          // replaces the pipeline's license.
          pipeline.setLicense(testLicense);
        } else {
          // exec: if a license file name was selected ...
          if (licenseFileName.trim().length() > 0) {
            // ... tell the user that the license file could not be read

            // exec: set up appropriate warning text, present in message dialog
            String warningMessage = "The license file\n\n" + licenseFileName + "\n\ncould not be read. " +
                                    "It either is defect, not readable or does not exist.";
            // The dialog is created with the root pane as its parent and shown right away. The
            // numeric arguments are passed as given.
            new MessageDialog(getRootPane(), 0, -1, "License file error", warningMessage).show();
          }

          // always safeguard against invalid or incomplete licenses
          pipeline.setLicense((UpcastLicense)null);
        }
      } else {
        // no license file name given
        pipeline.setLicense((UpcastLicense)null);
      }
    } catch (Exception e) {
      // in any case, make sure the license is set null if some sort of error occurred
      if (licenseFileName.trim().length() > 0) {
        // exec: set up appropriate warning text, present in message dialog
          String warningMessage = "The license file\n\n" + licenseFileName + "\n\ncould not be read. " +
                                  "It either is defect, not readable or does not exist.";
          // The exception path shows the same warning text as a normal load failure, so the user
          // sees one message whatever kind of problem occurred.
          new MessageDialog(getRootPane(), 0, -1, "License file error", warningMessage).show();
      }

      // always safeguard against invalid or incomplete licenses
      pipeline.setLicense((UpcastLicense)null);
    }

    // refresh panel
    refreshLicense(pipeline.getLicense(), false, false);   // do not change license file name
  }

  
  /**
   * Runs on Enter in the license field and, with a null event, from onInheritLicenseToggled. It
   * follows the same load-or-clear logic as onLicenseFocusLost with two differences: the warning
   * is only shown when evt is non-null, and an exception clears the license without any message. A
   * programmatic call therefore never pops up a dialog.
   */
  private void onLicenseAction(ActionEvent evt) {
    // retrieve name of license file
    String licenseFileName = licenseFileField.getText();

	  try {
      if (licenseFileName != null && licenseFileName.trim().length() > 0) {
        // first try to parse the license file in order to see whether the file name identifies an existent, accessible and valid license
        UpcastLicense testLicense = new UpcastLicense();


        // retrieve expanded version of local license object
        licenseFileName = VariableSubstitutor.expandDefault(new VariableResolutionContext(pipeline.getAppObject(), pipeline, null), licenseFileName);


        // exec: check whether the file name identifies an existent, accessible and valid license
        if (testLicense.loadLicense(new InputProxy(licenseFileName))) {
          pipeline.setLicense(testLicense);
        } else {
          // exec: if a license file name was selected and the call stems from a user action ...
          if (licenseFileName.trim().length() > 0 && evt != null) {
            // ... tell the user that the license file could not be read

            // exec: set up appropriate warning text, present in message dialog
            String warningMessage = "The license file " + licenseFileName + "could not be read.\n" +
                                    "It either is defect, not readable or does not exist.";
            new MessageDialog(getRootPane(), 0, -1, "License file error", warningMessage).show();
          }

          // always safeguard against invalid or incomplete licenses
          pipeline.setLicense((UpcastLicense)null);
        }
      } else {
        // no license file name given
        pipeline.setLicense((UpcastLicense)null);
      }
    } catch (Exception e) {
      // in any case, make sure the license is set null if some sort of error occurred
      pipeline.setLicense((UpcastLicense)null);
    }

    // refresh panel
    refreshLicense(pipeline.getLicense(), false, false);   // do not change license file name
  }
  
  
  /**
   * Re-evaluates the typed license file silently first, then applies the enabled state.
   * updateLicenseEnabled refreshes the panel a second time, and when inheritance is on it shows
   * the application license in place of the pipeline's own.
   */
  private void onInheritLicenseToggled(ActionEvent evt) {
    onLicenseAction(null);
    updateLicenseEnabled();
  }
  
  
  /**
   * The only effect is enabling or disabling the encoding controls. The flag itself is saved on
   * close.
   */
  private void onInheritEncodingsToggled(ActionEvent evt) { updateEncodingsEnabled(); }
  
  
  private void onInheritFontToggled(ActionEvent evt) { updateFontConfigEnabled(); }
  
  
  private void onInheritCatalogsToggled(ActionEvent evt) { updateCatalogsEnabled(); }


  /**
   * Asks the application to import a license through its file dialog and installs the result as
   * the pipeline license. The cast requires the app object to be an AppUI; any other type throws
   * ClassCastException. updateFileName is true, so the field always follows the result: a
   * license's URL is shown, and a null result clears the field.
   */
  private void onChooseLicense(ActionEvent evt) {
    // exec: invoke license selection dialog (file dialog)
    UpcastLicense importedLicense = ((AppUI)pipeline.getAppObject()).importLicense(getRootPane());
    pipeline.setLicense(importedLicense);


    // update information display
    refreshLicense(pipeline.getLicense(), true, (evt.getModifiers() & InputEvent.ALT_MASK) != InputEvent.ALT_MASK);  // refresh license data and file name as user wants to change the license, however do use absolute locator if alt-key was pressed
  }


  /**
   * Lets the user pick an XML catalog file and appends its locator as a new line in the catalogs
   * area. Alt passes false to makeRelativePath, as in the other pickers.
   */
  private void onAddCatalog(ActionEvent evt) {
    // exec: invoke file selection dialog (load XML catalog)
    DiskFile catalog = DiskFile.PickFileOpen(new JFrame(), "Select OASIS or XML catalog file", "xmlcatalog", null, pipeline.getPreferences());

    // if a valid object was selected ...
    if (catalog != null) {
      // ... copy content of current catalogs area as a base, ensure a newline at the end, if necessary
      String newCatalogs = catalogsArea.getText().trim();
      // The trimmed text never ends in a line break, so a newline is added only when the area
      // already holds entries.
      if (!newCatalogs.endsWith("\n") && !newCatalogs.endsWith("\r\n") && !newCatalogs.endsWith("\r") && newCatalogs.trim().length() != 0) newCatalogs += "\n";


      // ... append currently selected catalog, retrieve relative locator if available
      newCatalogs += pipeline.makeRelativePath(catalog.toURLString(), (evt.getModifiers() & InputEvent.ALT_MASK) != InputEvent.ALT_MASK, true);


      // ... update text area
      catalogsArea.setText(newCatalogs);
    }
  }
  
  
  /**
   * Saves in this order: window bounds, then all settings through saveSettings, then validation.
   * Values are therefore written to the pipeline even when validation fails. A failed validation
   * only keeps the dialog open so the user can fix the problem and try again. On success the
   * dialog is hidden and disposed, and the UI frame leaves dialog mode.
   */
  private void onWindowClosing(java.awt.event.WindowEvent e) {
    // store current window position
    pipeline.setParameter("docsettings.bounds", getBounds());


    // store settings
    saveSettings();


    // if validation does not succeed, stop closing
    if (!pipeline.validateParameters(this)) return;
    
    
    // dispose window
    setVisible(false);
    // dispose releases the dialog's native resources, so a closed instance is not meant to be
    // shown again. Each opening constructs a new dialog.
    dispose();


    // set floating state of frame back to previous
    pipeline.getSimpleUiFrame().setDialogMode(false);
    // The constructor set always-on-top from isDialogFloating. This restores the frame's default
    // floating state now that the dialog is gone.
    pipeline.getSimpleUiFrame().setAlwaysOnTop(pipeline.getSimpleUiFrame().isDefaultFloating());
  }
  
  
  /**
   * Always reloads the editor from the stored FinalizationCode parameter, so text from an earlier
   * cancelled session is thrown away. Stored editor bounds are restored if present; otherwise the
   * dialog is packed to its preferred size of 520 by 320 plus the button row.
   */
  private void onEditFinalization(ActionEvent evt) {
    finalizationCodeArea.setText(pipeline.getParameterString("FinalizationCode", ""));
    
    
    // show dialog
    Rectangle2D bounds = pipeline.getParameterRectangle("customterminationcode.bounds", null);
    if (bounds != null) finalizationDialog.setBounds(Utility.ensureVisibleWindowPosition(bounds.getBounds()));
    else finalizationDialog.pack();
    
    
    // The dialog is modal, so this call blocks until OK or Cancel hides it.
    finalizationDialog.show();
  }
  

  
  /**
   * Writes the mode to the pipeline as soon as the selection changes, and enables the edit button
   * only for index 4, the custom entry. For example, index 3 stores "signal-warning", while index
   * 2 and any other index not listed fall through to "signal-error". Because setSelectedIndex in
   * loadSettings also fires the combo's action event, loading the dialog sets the button state
   * through this handler too.
   */
  private void onFinalizationModeChanged(ActionEvent evt) {
    // inactivate/activate edit button
    if (finalizationModeCombo.getSelectedIndex() == 4) editFinalizationButton.setEnabled(true);
    else editFinalizationButton.setEnabled(false);


    // store current mode
    switch (finalizationModeCombo.getSelectedIndex()) {
      case 0 : pipeline.setParameter("FinalizationMode", "continue"); break;
      case 1 : pipeline.setParameter("FinalizationMode", "signal-fatal"); break;
      case 3 : pipeline.setParameter("FinalizationMode", "signal-warning"); break;
      case 4 : pipeline.setParameter("FinalizationMode", "custom"); break;
      default : pipeline.setParameter("FinalizationMode", "signal-error"); break;
    }
  }

  
  /**
   * Mirrors onEditFinalization for the initialization code. It reloads from InitializationCode,
   * restores "custominitializationcode.bounds" if stored or packs otherwise, then blocks on the
   * modal dialog.
   */
  private void onEditInit(ActionEvent evt) {
    initCodeArea.setText(pipeline.getParameterString("InitializationCode", ""));
    
    
    // show dialog
    Rectangle2D bounds = pipeline.getParameterRectangle("custominitializationcode.bounds", null);
    if (bounds != null) initDialog.setBounds(Utility.ensureVisibleWindowPosition(bounds.getBounds()));
    else initDialog.pack();
    
    
    initDialog.show();

  }
  
  
  /**
   * Replaces the initialization code with a template whose initialize function returns EXECUTE by
   * default. Non-blank earlier code is appended inside a "Previous code" block comment, so it is
   * kept but inactive. The result only reaches the pipeline when OK is pressed.
   */
  private void onInsertInitTemplate(ActionEvent evt) {
    // exec: build initialization code template / append previous code
    initCodeArea.setText(
      "#namespace module \"http://www.vendor.example/namespace/upcast-realm/module\";\n" +
      "#namespace pipeline \"http://www.vendor.example/namespace/upcast-realm/pipeline\";\n" +
      "\n" +
      "function initialize() as Id {\n" +
      "  variable $result as Id := EXECUTE;\n" +
      "\n" +
      "  /* Set parameter overrides.\n" +
      "     Return SKIP when you do not want to execute this module. */\n" +
      "\n" +
      "  return $result;\n" +
      "}\n" + (initCodeArea.getText().trim().length() > 0 ? "\n\n/* ***** Previous code: *****\n" + initCodeArea.getText() + "\n*/\n" : "")
    );
  }

  
  /**
   * Cancel stores the editor bounds through the object returned by pipeline.getPipeline() and
   * discards the text. The next onEditInit reloads the text from the parameter.
   */
  private void onInitCancel(ActionEvent evt) {
    pipeline.getPipeline().setParameter("custominitializationcode.bounds", initDialog.getBounds());
    
    
    initDialog.hide();
    
  }
  
  
  /**
   * Stores the trimmed initialization code, records the editor bounds through
   * pipeline.getPipeline(), hides the dialog, and updates the edit button's font.
   */
  private void onInitOk(ActionEvent evt) {
    pipeline.setParameter("InitializationCode", initCodeArea.getText().trim());


    pipeline.getPipeline().setParameter("custominitializationcode.bounds", initDialog.getBounds());


    initDialog.hide();


    // make font bold if code has been entered
    if (initCodeArea.getText().trim().length() > 0) editInitButton.setFont(new Font(initOkButton.getFont().getFontName(), Font.BOLD, initOkButton.getFont().getSize()));
    else editInitButton.setFont(new Font(initOkButton.getFont().getFontName(), Font.PLAIN, initOkButton.getFont().getSize()));
  }


  /**
   * Shows licenseObject in the details panel and may update the file field. When the license is
   * non-null, the field is set to its relative URL if the field is empty or updateFileName is
   * true. When the license is null, the field is cleared only if updateFileName is true. For
   * example, (null, false, false) keeps whatever the user typed, while (null, true, ...) empties
   * the field. The third argument is passed through to makeRelativePath.
   */
  private void refreshLicense(UpcastLicense licenseObject, boolean updateFileName, boolean updateWithLocalPath) {
    if (licenseObject != null) {
      if (licenseFileField.getText().trim().length() == 0 || updateFileName) licenseFileField.setText(pipeline.makeRelativePath(licenseObject.getUrl(), updateWithLocalPath, true));
    } else {
      if (updateFileName) licenseFileField.setText("");
    }

    licenseInfoPanel.setLicense(licenseObject);

    // Packing resizes the dialog to its preferred size after the details change. This can override
    // bounds restored by the constructor.
    pack();
  }

  
  /**
   * Copies every stored parameter into its widget, using the defaults given in each call when a
   * parameter is absent. It also maps stored finalization and runnable keywords to combo indices,
   * sets the edit button's font, refreshes the license view, and finally applies all
   * inherit-checkbox enabled states. It only writes to the pipeline in the cases noted at the
   * finalization mode.
   */
  private void loadSettings() {
    paramDefsArea.setText(pipeline.getParameterString("ParameterDefinitions", ""));
    // The stored password value is never put in the field. Any non-empty stored value shows a
    // fixed row of underscores, which saveSettings later recognises as "left unchanged".
    if (!pipeline.getParameterString("EditLockPassword", "").equals("")) editLockPasswordField.setText("__________");
    else editLockPasswordField.setText("");
    
    
    exportClassField.setText(pipeline.getParameterString("ExportJavaClass", "UpcastConversion"));
    sourceRootField.setText(pipeline.getParameterString("ExportJavaSourceRoot", ""));
    antJarLocationField.setText(pipeline.getParameterString("ExportAntJarLocation", "upcast.jar"));
    antBasedirField.setText(pipeline.getParameterString("ExportAntBasedir", "${pipeline:base}"));
    // A stored but blank base directory is treated like a missing one and replaced by the default
    // expression.
    if (antBasedirField.getText().trim().length() == 0) antBasedirField.setText("${pipeline:base}");
    
    
    antSourceArea.setText(pipeline.getParameterString("ExportAntSourceCode", ""));
    catalogsArea.setText(pipeline.getParameterString("Catalogs", ""));
    fontConfigArea.setText(pipeline.getParameterString("FontConfiguration", ""));
    customEncodingsArea.setText(pipeline.getParameterString("CustomEncodings", ""));
    licenseFileField.setText(pipeline.getParameterString("LicenseFile", ""));
    // All four inherit flags default to true, so a pipeline without these parameters starts with
    // each section inheriting and its editors disabled.
    inheritLicenseCheck.setSelected(pipeline.getParameterBoolean("UseGlobalLicense", true));
    inheritCatalogsCheck.setSelected(pipeline.getParameterBoolean("UseGlobalCatalogs", true));
    inheritEncodingsCheck.setSelected(pipeline.getParameterBoolean("UseGlobalEncodings", true));
    inheritFontCheck.setSelected(pipeline.getParameterBoolean("UseGlobalFontConfig", true));


    // When LogFilterSpec is absent, the default is the level name LogEvent returns for -2. Because
    // the combo is editable, a stored value that is not in the list is still shown.
    logFilterCombo.setSelectedItem(pipeline.getParameterString("LogFilterSpec", LogEvent.getLevelName(-2)));


    // Matching is case-insensitive. For example, a stored "Signal-Fatal" selects index 1. Any
    // unknown value selects index 2 and logs a warning naming the fallback. Selecting an index
    // also fires onFinalizationModeChanged, which stores the matching keyword.
    String finalizationMode = pipeline.getParameterString("FinalizationMode", "signal-error");
    if (finalizationMode.equalsIgnoreCase("continue")) finalizationModeCombo.setSelectedIndex(0);
    else if (finalizationMode.equalsIgnoreCase("signal-fatal")) finalizationModeCombo.setSelectedIndex(1);
    else if (finalizationMode.equalsIgnoreCase("signal-error")) finalizationModeCombo.setSelectedIndex(2);
    else if (finalizationMode.equalsIgnoreCase("signal-warning")) finalizationModeCombo.setSelectedIndex(3);
    else if (finalizationMode.equalsIgnoreCase("custom")) finalizationModeCombo.setSelectedIndex(4);
    else {
      finalizationModeCombo.setSelectedIndex(2);
      pipeline.issueWarning("invalid parameter value for '" + "FinalizationMode" + "': " + finalizationMode + "; using '" + "signal-error" + "' as fallback");
    }


    initCodeArea.setText(pipeline.getParameterString("InitializationCode", ""));


    // make font bold if code has been entered
    if (initCodeArea.getText().trim().length() > 0) editInitButton.setFont(new Font(initOkButton.getFont().getFontName(), Font.BOLD, initOkButton.getFont().getSize()));
    else editInitButton.setFont(new Font(initOkButton.getFont().getFontName(), Font.PLAIN, initOkButton.getFont().getSize()));

    
    // A pipeline with no PipelineUUID gets a freshly generated one shown here. saveSettings stores
    // it on close, so the ID becomes permanent only once the dialog is closed.
    pipelineUidField.setText(pipeline.getParameterString("PipelineUUID", Utility.generateUUID()));
    requiredBuildField.setText(pipeline.getParameterString("RequiredBuildNumber", ""));
    componentVersionField.setText(pipeline.getParameterString("ComponentVersion", ""));
    componentBuildField.setText(pipeline.getParameterString("ComponentBuild", ""));


    String runnableAs = pipeline.getParameterString("RunnableAs", "always");
    // Case-insensitive mapping. "sub-pipeline" selects index 2 and "parameter-set" selects index
    // 1. Any other value, including the default "always", selects index 0.
    if (runnableAs.equalsIgnoreCase("sub-pipeline")) runnableCombo.setSelectedIndex(2);
    else if (runnableAs.equalsIgnoreCase("parameter-set")) runnableCombo.setSelectedIndex(1);
    else runnableCombo.setSelectedIndex(0);


    // documentation
    documentationArea.setText(pipeline.getParameterString("ModuleDocumentation", ""));


    // provide license details
    refreshLicense(pipeline.getLicense(), false, false);


    // update components
    updateCatalogsEnabled();
    updateEncodingsEnabled();
    updateFontConfigEnabled();
    // Called last so that each checkbox state loaded above decides which editors are enabled.
    updateLicenseEnabled();
  }


  /**
   * Writes every widget back to its pipeline parameter, then calls updateConfiguration once at the
   * end. The edit-lock password is handled in three cases: the untouched underscore placeholder
   * leaves the stored value alone; an empty field stores "" and clears the dirty flag; any other
   * text is hashed with MD5 and stored encoded through PasswordCodec. A hashing failure keeps the
   * old password and issues an error.
   */
  private void saveSettings() {
    pipeline.setParameter("ParameterDefinitions", paramDefsArea.getText());
    // This exact-match test is the only way to detect "unchanged". A user who types the
    // placeholder string itself is treated as not having changed the password.
    if (!editLockPasswordField.getText().equals("__________")) {
      if (editLockPasswordField.getText().equals("")) {
        pipeline.setParameter("EditLockPassword", "");
        pipeline.setDirty(false);
      } else {
        try {
          MessageDigest messageDigest = MessageDigest.getInstance("MD5");
          // String.getBytes with no argument uses the platform's default charset. The same
          // password could therefore hash differently on machines with different defaults.
          messageDigest.update(editLockPasswordField.getText().getBytes());

          // Only the encoded digest is stored, never the typed text.
          pipeline.setParameter("EditLockPassword", PasswordCodec.encode(messageDigest.digest()));
          pipeline.setDirty(false);

        } catch (Exception e) {
          // unable to hash the password; issue error
          pipeline.issueError("MD5 hashing not implemented - cannot update the edit-lock password, leaving as-is");
        }
      }
    }
    pipeline.setParameter("UseGlobalLicense", inheritLicenseCheck.isSelected());
    pipeline.setParameter("UseGlobalCatalogs", inheritCatalogsCheck.isSelected());
    pipeline.setParameter("UseGlobalEncodings", inheritEncodingsCheck.isSelected());
    pipeline.setParameter("UseGlobalFontConfig", inheritFontCheck.isSelected());
    
    
    // Reverse of the mapping in loadSettings. Index 0 and any unexpected index store "always".
    switch (runnableCombo.getSelectedIndex()) {
      case 1    : pipeline.setParameter("RunnableAs", "parameter-set"); break;
      case 2    : pipeline.setParameter("RunnableAs", "sub-pipeline"); break;
      default   : pipeline.setParameter("RunnableAs", "always"); break;
    }
    
    pipeline.setParameter("ExportJavaClass", exportClassField.getText());
    pipeline.setParameter("ExportJavaSourceRoot", sourceRootField.getText());
    pipeline.setParameter("ExportAntJarLocation", antJarLocationField.getText());
    pipeline.setParameter("ExportAntBasedir", antBasedirField.getText());
    pipeline.setParameter("ExportAntSourceCode", antSourceArea.getText());
    // The text is read from the combo's editor, so a filter spec the user typed but never
    // committed as a selection is still saved.
    pipeline.setParameter("LogFilterSpec", logFilterCombo.getEditor().getItem().toString());
    pipeline.setParameter("Catalogs", catalogsArea.getText());
    pipeline.setParameter("FontConfiguration", fontConfigArea.getText());
    pipeline.setParameter("CustomEncodings", customEncodingsArea.getText());
    pipeline.setParameter("LicenseFile", licenseFileField.getText());
    

    // Same index-to-keyword table as onFinalizationModeChanged. Index 2 and any unlisted index
    // store "signal-error".
    switch (finalizationModeCombo.getSelectedIndex()) {
      case 0 : pipeline.setParameter("FinalizationMode", "continue"); break;
      case 1 : pipeline.setParameter("FinalizationMode", "signal-fatal"); break;
      case 3 : pipeline.setParameter("FinalizationMode", "signal-warning"); break;
      case 4 : pipeline.setParameter("FinalizationMode", "custom"); break;
      default : pipeline.setParameter("FinalizationMode", "signal-error"); break;
    }


    // Saved as shown. The warning label explains that changing it breaks the link with existing
    // parameter documents.
    pipeline.setParameter("PipelineUUID", pipelineUidField.getText());
    pipeline.setParameter("RequiredBuildNumber", requiredBuildField.getText());


    // documentation
    pipeline.setParameter("ModuleDocumentation", documentationArea.getText());


    // API export
    pipeline.setParameter("ComponentVersion", componentVersionField.getText());
    pipeline.setParameter("ComponentBuild", componentBuildField.getText());


    // export settings to the configuration
    pipeline.updateConfiguration();
  }


  /**
   * When inheriting, the file field and chooser are disabled and the panel shows the
   * application-wide license. Otherwise they are enabled and the panel shows the pipeline's own
   * license. Neither call rewrites the file field.
   */
  private void updateLicenseEnabled() {
    licenseFileField.setEnabled(!inheritLicenseCheck.isSelected());
    chooseLicenseButton.setEnabled(!inheritLicenseCheck.isSelected());

    if (inheritLicenseCheck.isSelected()) refreshLicense(pipeline.getAppObject().getApplicationLicense(), false, false);
    else refreshLicense(pipeline.getLicense(), false, false);
  }


  /**
   * All three encoding controls share one rule: they are enabled only while inheritance is off.
   */
  private void updateEncodingsEnabled() {
    customEncodingsArea.setEnabled(!inheritEncodingsCheck.isSelected());
    addEncodingButton.setEnabled(!inheritEncodingsCheck.isSelected());
    addEncodingsFolderButton.setEnabled(!inheritEncodingsCheck.isSelected());
  }


  /**
   * Only the text area depends on the font inherit flag; this tab has no picker buttons.
   */
  private void updateFontConfigEnabled() {
    fontConfigArea.setEnabled(!inheritFontCheck.isSelected());
  }


  /**
   * The catalog area and its add button are enabled only while the catalogs inherit flag is off.
   */
  private void updateCatalogsEnabled() {
    catalogsArea.setEnabled(!inheritCatalogsCheck.isSelected());
    addCatalogButton.setEnabled(!inheritCatalogsCheck.isSelected());
  }
}
