/*
 * Shows and edits one pipeline in a window that has two layouts. The split view puts the ordered
 * module list on the left and the selected module's editor on the right. The simple view shows a
 * form generated from the pipeline's parameter definitions. Module values move between the visible
 * editor and the module objects through storeCurrentUIValues and readCurrentUIValues whenever the
 * selection changes or a save, copy or run happens. Form fields are found again by walking the
 * component tree for names starting with "#iloop#", so enabling, saving, applying and snapshotting
 * need no stored references. A run executes on its own thread through PipelineRunner2, and
 * closing, saving and exporting all pass through promptSaveChanges and saveDocument.
 */
package de.lanrovia.upcast.modules.ui;

import de.lanrovia.common.Constants;
import de.lanrovia.gui.FlexibleDialog;
import de.lanrovia.gui.OptionDialog;
import de.lanrovia.security.UpcastLicense;
import de.lanrovia.upcast.AppUI;
import de.lanrovia.upcast.Pipeline;
import de.lanrovia.upcast.core.AppFacelessLayer;
import de.lanrovia.upcast.modules.ModuleBase;
import de.lanrovia.upcast.license.LogWindow;
import de.lanrovia.upcast.license.MainMenu;
import de.lanrovia.upcast.license.PasswordDialog;
import de.lanrovia.upcast.license.PipelineSettingsDialog;
import de.lanrovia.upcast.util.ModuleConfigHandler;
import de.lanrovia.upcast.util.ParameterDescriptor;
import de.lanrovia.upcast.util.variable.VariableResolutionContext;
import de.lanrovia.upcast.util.variable.VariableSubstitutor;
import de.lanrovia.util.PasswordCodec;
import de.lanrovia.util.Preferences;
import de.lanrovia.util.Triple;
import de.lanrovia.util.Utility;
import de.lanrovia.util.gui.Gbc;
import de.lanrovia.util.gui.JPanelNoHScroll;
import de.lanrovia.util.inout.DiskFile;
import de.lanrovia.util.inout.InputProxy;
import de.lanrovia.util.inout.OutputProxy;
import de.lanrovia.util.log.LogEvent;
import de.lanrovia.util.log.helpers.LoggingContextObject;
import de.lanrovia.util.log.helpers.ThreadLoggingContextWrapper;
import de.lanrovia.util.markup.XMLProcessingConfiguration;
import de.lanrovia.util.markup.XMLTools;
import de.lanrovia.util.style.val.CSSColorValue;
import de.lanrovia.util.style.val.CSSListValue;
import de.lanrovia.util.style.val.CSSValue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import javax.swing.AbstractAction;
import javax.swing.AbstractListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.JTextComponent;

/**
 * Implements ClipboardOwner only so the frame can be passed as owner when text is put on the
 * system clipboard; lostOwnership does nothing.
 */
public class PipelineFrame
  extends JFrame
  implements ClipboardOwner
{
  /**
   * Serialized form values taken at the end of setupUI and after each save; hasUnsavedChanges
   * compares the current form against it.
   */
  private String snapshot = "";
  private javax.swing.JButton addButton;
  private javax.swing.JPopupMenu addPopup;
  private javax.swing.JPanel pipelinePanel;
  private javax.swing.JPanel rightPanel;
  private javax.swing.JPanel settingsPanel;
  private javax.swing.JPanel simpleViewPanel;
  private javax.swing.JButton pipelineSettingsButton;
  private javax.swing.JButton removeButton;
  private javax.swing.JButton settingsButton;
  private javax.swing.JLabel spacerLabel;
  private javax.swing.JSplitPane splitPane;
  private javax.swing.JScrollPane dynamicScroll;
  private javax.swing.JPanel dynamicPane;
  private javax.swing.JLabel pipelineLabel;
  private javax.swing.JButton runButton;
  private javax.swing.JButton stopButton;
  private javax.swing.JProgressBar progressBar;
  private javax.swing.JPanel moduleListPanel;
  private javax.swing.JPanel moduleListWrapper;
  private javax.swing.JButton moveDownButton;
  private javax.swing.JButton moveUpButton;
  private javax.swing.JScrollPane moduleListScroll;
  private javax.swing.JPanel editorHolder;
  private javax.swing.JLabel statusLabel;
  private javax.swing.JLabel versionLabel;
  private javax.swing.JPanel contentPanel;
  private javax.swing.JLabel placeholderLabel;
  private javax.swing.JPanel splitContainer;
  private javax.swing.JPanel statusPanel;
  /**
   * Set only through setRunning, which setRunningState calls; onWindowClosing and
   * onWindowActivated read it to skip their work during a run.
   */
  private boolean running = false;
  /**
   * Null until buildParameterPanel runs, replaced by a new panel on every rebuild, and set back to
   * null in onWindowClosed.
   */
  private JPanel parameterPanel = null;

  /**
   * Builds the widget tree before setupUI replaces the placeholders, so at this point the module
   * list holds a five-item dummy model and the dynamic pane a dummy label. Two buttons labelled
   * "Pipeline Settings…" are created: settingsButton at the bottom of the simple view and
   * pipelineSettingsButton under the module list. Both route to onPipelineSettingsClicked, but
   * only settingsButton is relabelled later by setSimpleUIMode. simpleViewPanel is built here but
   * not added to the frame; setSimpleUIMode later puts either it or splitContainer into
   * contentPanel.
   */
  private void initComponents() {
    addPopup = new JPopupMenu();
    simpleViewPanel = new JPanel();
    dynamicScroll = new JScrollPane();
    dynamicPane = new JPanelNoHScroll();
    placeholderLabel = new JLabel();
    settingsPanel = new JPanel();
    settingsButton = new JButton();
    contentPanel = new JPanel();
    splitContainer = new JPanel();
    splitPane = new JSplitPane();
    pipelinePanel = new JPanel();
    pipelineLabel = new JLabel();
    moduleListWrapper = new JPanel();
    moduleListPanel = new JPanel();
    moduleListScroll = new JScrollPane();
    moduleList = new JList();
    moveUpButton = new JButton();
    moveDownButton = new JButton();
    removeButton = new JButton();
    addButton = new JButton();
    spacerLabel = new JLabel();
    pipelineSettingsButton = new JButton();
    rightPanel = new JPanel();
    editorHolder = new JPanel();
    statusPanel = new JPanel();
    progressBar = new JProgressBar();
    statusLabel = new JLabel();
    versionLabel = new JLabel();
    stopButton = new JButton();
    runButton = new JButton();
    statusButton = new JButton();

    simpleViewPanel.setBackground(UIManager.getDefaults().getColor("control")); // NOI18N
    simpleViewPanel.setLayout(new GridBagLayout());

    dynamicScroll.setBorder(null);
    dynamicScroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    dynamicScroll.setAlignmentX(0.0F);
    dynamicScroll.setAlignmentY(0.0F);
    dynamicScroll.getViewport().setBackground(java.awt.SystemColor.control);

    dynamicPane.setBackground(java.awt.SystemColor.control);
    dynamicPane.setName("DynamicUIPane"); // NOI18N
    dynamicPane.setLayout(new GridBagLayout());

    // Stands in until prepareSimpleView clears dynamicPane and adds the parameter panel in its
    // place.
    placeholderLabel.setText("jLabel1");
    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.weighty = 1.0;
    dynamicPane.add(placeholderLabel, gridBagConstraints);

    dynamicScroll.setViewportView(dynamicPane);

    GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
    gridBagConstraints1.gridx = 0;
    gridBagConstraints1.gridy = 0;
    gridBagConstraints1.fill = GridBagConstraints.BOTH;
    gridBagConstraints1.anchor = GridBagConstraints.FIRST_LINE_START;
    gridBagConstraints1.weightx = 1.0;
    gridBagConstraints1.weighty = 1.0;
    gridBagConstraints1.insets = new Insets(8, 8, 0, 0);
    simpleViewPanel.add(dynamicScroll, gridBagConstraints1);

    settingsPanel.setLayout(new GridBagLayout());

    settingsButton.setText("Pipeline Settings\u2026");
    settingsButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent evt) {
        onPipelineSettingsClicked(evt);
      }
    });

    GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
    gridBagConstraints2.gridx = 0;
    gridBagConstraints2.gridy = 0;
    gridBagConstraints2.anchor = GridBagConstraints.LAST_LINE_START;
    gridBagConstraints2.weightx = 1.0;
    gridBagConstraints2.weighty = 1.0;
    gridBagConstraints2.insets = new Insets(0, 10, 0, 0);
    settingsPanel.add(settingsButton, gridBagConstraints2);

    GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
    gridBagConstraints3.gridx = 0;
    gridBagConstraints3.gridy = 1;
    gridBagConstraints3.fill = GridBagConstraints.BOTH;
    gridBagConstraints3.anchor = GridBagConstraints.FIRST_LINE_START;
    gridBagConstraints3.weightx = 1.0;
    gridBagConstraints3.insets = new Insets(8, 10, 10, 10);
    simpleViewPanel.add(settingsPanel, gridBagConstraints3);

    // The close box does nothing on its own. windowClosing hands the decision to onWindowClosing,
    // and the frame is hidden and disposed only once closeWindow's save prompt returns true, so
    // Cancel in that prompt keeps the window open.
    setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    setBackground(java.awt.SystemColor.window);
    addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(WindowEvent evt) {
        onWindowClosing(evt);
      }

      @Override
      public void windowClosed(WindowEvent evt) {
        onWindowClosed(evt);
      }

      @Override
      public void windowActivated(WindowEvent evt) {
        onWindowActivated(evt);
      }
    });
    getContentPane().setLayout(new GridBagLayout());

    contentPanel.setBackground(java.awt.SystemColor.window);
    contentPanel.setOpaque(false);
    contentPanel.setLayout(new GridBagLayout());

    splitContainer.setOpaque(false);
    splitContainer.setLayout(new GridBagLayout());

    splitPane.setBorder(null);
    splitPane.setDividerSize(4);
    splitPane.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
    splitPane.setOpaque(false);

    pipelinePanel.setLayout(new GridBagLayout());

    pipelineLabel.setFont(new java.awt.Font("Lucida Grande", 1, 10)); // NOI18N
    pipelineLabel.setText("Pipeline definition");
    pipelineLabel.setHorizontalTextPosition(SwingConstants.LEADING);
    pipelineLabel.setOpaque(true);
    GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
    gridBagConstraints4.gridx = 0;
    gridBagConstraints4.gridy = 1;
    gridBagConstraints4.anchor = GridBagConstraints.WEST;
    gridBagConstraints4.insets = new Insets(10, 10, 0, 0);
    pipelinePanel.add(pipelineLabel, gridBagConstraints4);

    // Maximum, minimum and preferred widths are all 180 pixels, so the list column keeps a fixed
    // width while the split pane resizes; only the height can grow.
    moduleListWrapper.setMaximumSize(new Dimension(180, 32767));
    moduleListWrapper.setMinimumSize(new Dimension(180, 260));
    moduleListWrapper.setPreferredSize(new Dimension(180, 164));
    moduleListWrapper.setLayout(new GridLayout(1, 0));

    moduleListPanel.setPreferredSize(new Dimension(140, 164));
    moduleListPanel.setLayout(new GridBagLayout());

    moduleListScroll.setAlignmentY(0.0F);
    moduleListScroll.setMaximumSize(null);

    // Dummy items only; setupUI swaps in a ModuleListModel that reads straight from the pipeline's
    // module list.
    moduleList.setModel(new AbstractListModel() {

      String[] items = {"Item 1", "Item 2", "Item 3", "Item 4", "Item 5"};

      @Override
      public int getSize() {
        return items.length;
      }

      @Override
      public Object getElementAt(int i) {
        return items[i];
      }
    });
    // Single selection lets selectedIndex describe the whole selection with one number, with -1
    // meaning nothing is selected.
    moduleList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    moduleList.setToolTipText("This is the list of modules to be run in order when you click the \"Run\" button. You can change the order of modules using the arrow buttons in the lower left.");
    moduleList.setMaximumSize(null);
    moduleList.setName("moduleList"); // NOI18N
    moduleList.addListSelectionListener(new ListSelectionListener() {
      @Override
      public void valueChanged(ListSelectionEvent evt) {
        onModuleSelectionChanged(evt);
      }
    });
    moduleListScroll.setViewportView(moduleList);

    GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
    gridBagConstraints5.gridx = 0;
    gridBagConstraints5.gridy = 0;
    gridBagConstraints5.gridwidth = 5;
    gridBagConstraints5.fill = GridBagConstraints.BOTH;
    gridBagConstraints5.weightx = 1.0;
    gridBagConstraints5.weighty = 1.0;
    moduleListPanel.add(moduleListScroll, gridBagConstraints5);

    moveUpButton.setIcon(new ImageIcon(getClass().getResource("/de/lanrovia/upcast/resources/images/moveup.gif"))); // NOI18N
    moveUpButton.setToolTipText("Moves the currently selected module one slot up in direction of the top of the list.");
    moveUpButton.setAlignmentY(0.0F);
    moveUpButton.setBorder(null);
    moveUpButton.setBorderPainted(false);
    moveUpButton.setDisabledIcon(new ImageIcon(getClass().getResource("/de/lanrovia/upcast/resources/images/moveup-disabled.gif"))); // NOI18N
    moveUpButton.setMargin(new Insets(0, 0, 0, 0));
    moveUpButton.setName("NudgeUp"); // NOI18N
    moveUpButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent evt) {
        onMoveUpClicked(evt);
      }
    });
    GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
    gridBagConstraints6.gridx = 0;
    gridBagConstraints6.gridy = 1;
    gridBagConstraints6.anchor = GridBagConstraints.WEST;
    gridBagConstraints6.insets = new Insets(4, 0, 0, 0);
    moduleListPanel.add(moveUpButton, gridBagConstraints6);

    moveDownButton.setIcon(new ImageIcon(getClass().getResource("/de/lanrovia/upcast/resources/images/movedown.gif"))); // NOI18N
    moveDownButton.setToolTipText("Moves the currently selected module one slot down in direction of the bottom of the list.");
    moveDownButton.setBorder(null);
    moveDownButton.setBorderPainted(false);
    moveDownButton.setDisabledIcon(new ImageIcon(getClass().getResource("/de/lanrovia/upcast/resources/images/movedown-disabled.gif"))); // NOI18N
    moveDownButton.setMargin(new Insets(0, 0, 0, 0));
    moveDownButton.setName("NudgeDown"); // NOI18N
    moveDownButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent evt) {
        onMoveDownClicked(evt);
      }
    });
    GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
    gridBagConstraints7.gridx = 1;
    gridBagConstraints7.gridy = 1;
    gridBagConstraints7.insets = new Insets(4, 0, 0, 0);
    moduleListPanel.add(moveDownButton, gridBagConstraints7);

    removeButton.setIcon(new ImageIcon(getClass().getResource("/de/lanrovia/upcast/resources/images/remove.gif"))); // NOI18N
    removeButton.setToolTipText("Removes the selected module from the list.");
    removeButton.setBorder(null);
    removeButton.setBorderPainted(false);
    removeButton.setDisabledIcon(new ImageIcon(getClass().getResource("/de/lanrovia/upcast/resources/images/remove-disabled.gif"))); // NOI18N
    removeButton.setMargin(new Insets(0, 0, 0, 0));
    removeButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent evt) {
        onRemoveClicked(evt);
      }
    });
    GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
    gridBagConstraints8.gridx = 3;
    gridBagConstraints8.gridy = 1;
    gridBagConstraints8.insets = new Insets(4, 4, 0, 0);
    moduleListPanel.add(removeButton, gridBagConstraints8);

    addButton.setIcon(new ImageIcon(getClass().getResource("/de/lanrovia/upcast/resources/images/add-with-popup.gif"))); // NOI18N
    addButton.setToolTipText("Shows a popup of available module types from which you can select one to be added to the list.");
    addButton.setBorder(null);
    addButton.setBorderPainted(false);
    addButton.setMargin(new Insets(0, 0, 0, 0));
    // A mouse listener is used instead of an action listener so the popup can open at the press
    // position. All the work happens on press, and the click handler is empty.
    addButton.addMouseListener(new MouseAdapter() {
      @Override
      public void mousePressed(MouseEvent evt) {
        onAddPressed(evt);
      }

      @Override
      public void mouseClicked(MouseEvent evt) {
        onAddClicked(evt);
      }
    });
    GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
    gridBagConstraints9.gridx = 4;
    gridBagConstraints9.gridy = 1;
    gridBagConstraints9.insets = new Insets(4, 0, 0, 0);
    moduleListPanel.add(addButton, gridBagConstraints9);

    GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
    gridBagConstraints10.gridx = 2;
    gridBagConstraints10.gridy = 1;
    gridBagConstraints10.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints10.weightx = 1.0;
    moduleListPanel.add(spacerLabel, gridBagConstraints10);

    moduleListWrapper.add(moduleListPanel);

    GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
    gridBagConstraints11.gridx = 0;
    gridBagConstraints11.gridy = 2;
    gridBagConstraints11.fill = GridBagConstraints.BOTH;
    gridBagConstraints11.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints11.weightx = 1.0;
    gridBagConstraints11.weighty = 1.0;
    gridBagConstraints11.insets = new Insets(4, 10, 10, 10);
    pipelinePanel.add(moduleListWrapper, gridBagConstraints11);

    pipelineSettingsButton.setText("Pipeline Settings\u2026");
    pipelineSettingsButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent evt) {
        onPipelineSettingsClicked(evt);
      }
    });
    GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
    gridBagConstraints12.gridx = 0;
    gridBagConstraints12.gridy = 3;
    gridBagConstraints12.insets = new Insets(10, 10, 8, 10);
    pipelinePanel.add(pipelineSettingsButton, gridBagConstraints12);

    splitPane.setLeftComponent(pipelinePanel);
    pipelinePanel.getAccessibleContext().setAccessibleParent(splitPane);

    rightPanel.setLayout(new GridBagLayout());

    editorHolder.setLayout(new GridLayout(1, 1));
    GridBagConstraints gridBagConstraints13 = new GridBagConstraints();
    gridBagConstraints13.gridx = 1;
    gridBagConstraints13.gridy = 0;
    gridBagConstraints13.fill = GridBagConstraints.BOTH;
    gridBagConstraints13.anchor = GridBagConstraints.FIRST_LINE_START;
    gridBagConstraints13.weightx = 1.0;
    gridBagConstraints13.weighty = 1.0;
    gridBagConstraints13.insets = new Insets(10, 0, 10, 10);
    rightPanel.add(editorHolder, gridBagConstraints13);

    splitPane.setRightComponent(rightPanel);

    GridBagConstraints gridBagConstraints14 = new GridBagConstraints();
    gridBagConstraints14.gridx = 0;
    gridBagConstraints14.gridy = 0;
    gridBagConstraints14.fill = GridBagConstraints.BOTH;
    gridBagConstraints14.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints14.weightx = 1.0;
    gridBagConstraints14.weighty = 1.0;
    splitContainer.add(splitPane, gridBagConstraints14);

    GridBagConstraints gridBagConstraints15 = new GridBagConstraints();
    gridBagConstraints15.gridx = 0;
    gridBagConstraints15.gridy = 0;
    gridBagConstraints15.fill = GridBagConstraints.BOTH;
    gridBagConstraints15.anchor = GridBagConstraints.FIRST_LINE_START;
    gridBagConstraints15.weightx = 1.0;
    gridBagConstraints15.weighty = 1.0;
    contentPanel.add(splitContainer, gridBagConstraints15);

    GridBagConstraints gridBagConstraints16 = new GridBagConstraints();
    gridBagConstraints16.gridx = 0;
    gridBagConstraints16.gridy = 0;
    gridBagConstraints16.fill = GridBagConstraints.BOTH;
    gridBagConstraints16.anchor = GridBagConstraints.FIRST_LINE_START;
    gridBagConstraints16.weightx = 1.0;
    gridBagConstraints16.weighty = 1.0;
    getContentPane().add(contentPanel, gridBagConstraints16);

    statusPanel.setLayout(new GridBagLayout());

    progressBar.setToolTipText("Shows the progress of the conversion currently running.");
    progressBar.setBorder(null);
    progressBar.setMinimumSize(new Dimension(10, 16));
    progressBar.setPreferredSize(new Dimension(146, 16));
    progressBar.setRequestFocusEnabled(false);
    progressBar.setVerifyInputWhenFocusTarget(false);
    GridBagConstraints gridBagConstraints17 = new GridBagConstraints();
    gridBagConstraints17.gridx = 0;
    gridBagConstraints17.gridy = 0;
    gridBagConstraints17.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints17.anchor = GridBagConstraints.WEST;
    gridBagConstraints17.weightx = 1.0;
    statusPanel.add(progressBar, gridBagConstraints17);

    statusLabel.setFont(new java.awt.Font("Lucida Grande", 0, 10)); // NOI18N
    statusLabel.setForeground(new Color(51, 51, 51));
    // Placeholder text; runPipeline binds this label, versionLabel and progressBar to the
    // pipeline's progress meter before each run.
    statusLabel.setText("(no Task running)");
    statusLabel.setToolTipText("Short description of what the currently running module is doing.");
    statusLabel.setVerticalAlignment(SwingConstants.TOP);
    statusLabel.setAlignmentY(0.0F);
    statusLabel.setMinimumSize(new Dimension(200, 15));
    statusLabel.setPreferredSize(new Dimension(280, 15));
    GridBagConstraints gridBagConstraints18 = new GridBagConstraints();
    gridBagConstraints18.gridx = 0;
    gridBagConstraints18.gridy = 1;
    gridBagConstraints18.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints18.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints18.insets = new Insets(0, 0, 8, 0);
    statusPanel.add(statusLabel, gridBagConstraints18);

    versionLabel.setFont(new java.awt.Font("Lucida Grande", 2, 10)); // NOI18N
    versionLabel.setForeground(new Color(102, 102, 102));
    versionLabel.setHorizontalAlignment(SwingConstants.TRAILING);
    // Overwritten in setupUI; this label is also one of the three components that runPipeline
    // binds to the progress meter.
    versionLabel.setText("upCast 7 \u00A9 2001-2008 Example Software Corp.");
    GridBagConstraints gridBagConstraints19 = new GridBagConstraints();
    gridBagConstraints19.gridx = 0;
    gridBagConstraints19.gridy = 1;
    gridBagConstraints19.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints19.ipadx = 12;
    gridBagConstraints19.anchor = GridBagConstraints.NORTHEAST;
    gridBagConstraints19.insets = new Insets(0, 90, 0, 11);
    statusPanel.add(versionLabel, gridBagConstraints19);

    stopButton.setFont(new java.awt.Font("Lucida Grande", 0, 10)); // NOI18N
    stopButton.setText("Stop");
    stopButton.setToolTipText("During a conversion, lets you stop it.");
    // Stays disabled until setRunningState(true) enables it for the length of a run.
    stopButton.setEnabled(false);
    stopButton.setHorizontalTextPosition(SwingConstants.CENTER);
    stopButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent evt) {
        onStopClicked(evt);
      }
    });
    GridBagConstraints gridBagConstraints20 = new GridBagConstraints();
    gridBagConstraints20.gridx = 1;
    gridBagConstraints20.gridy = 0;
    gridBagConstraints20.insets = new Insets(0, 8, 0, 0);
    statusPanel.add(stopButton, gridBagConstraints20);

    // Starting label only; the setRunningState(false) call at the end of setupUI sets the real
    // label and enabled state from the RunnableAs parameter.
    runButton.setText("Running disabled.");
    runButton.setToolTipText("Runs the currently configured conversion. The (active) modules of the module list will be run one after the other.");
    runButton.setMaximumSize(null);
    runButton.setPreferredSize(new Dimension(160, 29));
    runButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent evt) {
        onRunClicked(evt);
      }
    });
    GridBagConstraints gridBagConstraints21 = new GridBagConstraints();
    gridBagConstraints21.gridx = 3;
    gridBagConstraints21.gridy = 0;
    gridBagConstraints21.anchor = GridBagConstraints.FIRST_LINE_END;
    statusPanel.add(runButton, gridBagConstraints21);

    statusButton.setToolTipText("Shows the exit status of the last conversion. Click to view error and warning messages of last run.");
    statusButton.setBorderPainted(false);
    statusButton.setMargin(new Insets(0, 0, 0, 0));
    statusButton.setMaximumSize(new Dimension(100, 30));
    statusButton.setMinimumSize(new Dimension(100, 30));
    statusButton.setPreferredSize(new Dimension(44, 30));
    statusButton.setRequestFocusEnabled(false);
    statusButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent evt) {
        onStatusClicked(evt);
      }
    });
    GridBagConstraints gridBagConstraints22 = new GridBagConstraints();
    gridBagConstraints22.gridx = 2;
    gridBagConstraints22.gridy = 0;
    gridBagConstraints22.anchor = GridBagConstraints.NORTHEAST;
    statusPanel.add(statusButton, gridBagConstraints22);

    GridBagConstraints gridBagConstraints23 = new GridBagConstraints();
    gridBagConstraints23.gridx = 0;
    gridBagConstraints23.gridy = 1;
    gridBagConstraints23.fill = GridBagConstraints.BOTH;
    gridBagConstraints23.anchor = GridBagConstraints.FIRST_LINE_START;
    gridBagConstraints23.weightx = 1.0;
    gridBagConstraints23.insets = new Insets(0, 10, 0, 10);
    getContentPane().add(statusPanel, gridBagConstraints23);

    pack();
  }

  /**
   * Takes one of three paths. A parameter set forwards a "sysinfo" action to the application UI
   * and returns. A locked simple view asks for the password first and gives up on a wrong one.
   * Every other case, and an unlocked one, records the window bounds and opens the pipeline
   * settings dialog.
   */
  private void onPipelineSettingsClicked(ActionEvent evt) {
    String lockPass;
    String vp = "";

    if (this.getPipeline().isParameterSet()) {
      // Parameter sets never reach the settings dialog; in the simple view their button reads
      // "Parameter Set Info…" and leads here.
      appUI.handleAction(new ActionEvent(this, 0, "sysinfo"), this);
      return;
    }
    // The password check needs three things: the simple view is on, EditLockPassword is non-empty,
    // and the pipeline is not yet dirty. Because of the short-circuit, lockPass is read only when
    // ShowSimpleUI resolves to true. The stored password is decoded to bytes and handed to
    // PasswordDialog, which judges the input.
    if (getPipeline().getParameterBooleanResolve("ShowSimpleUI", false) && !(lockPass =
            getPipeline().getParameterString("EditLockPassword", "")).equals("") && !getPipeline().isDirty()) { //$NON-NLS-1$
      byte[] vpbytes = PasswordCodec.decode(lockPass);
      PasswordDialog askpass = new PasswordDialog(this, true, vpbytes);
      askpass.show();
      if (!askpass.isPasswordValid()) {
        return;
      }
      // Marking the pipeline dirty is what unlocks it. isEditLocked and the "Unlock…" label in
      // setSimpleUIMode both require !isDirty(), so later checks see an unlocked pipeline and the
      // password is not asked for again.
      getPipeline().setDirty(true);
    }
    this.getPipeline().getUiController().captureBounds();
    new PipelineSettingsDialog(this.getPipeline(), this, true).show();
    // Once the settings dialog has been shown, the pipeline counts as changed, whether or not
    // anything was changed.
    getPipeline().setUnsavedChanges(true);
  }

  /**
   * Only asks the pipeline to stop. The worker in PipelineRunner2 finishes on its own and clears
   * the request in its finally block, so a stop cannot carry over into the next run.
   */
  private void onStopClicked(ActionEvent evt) {
    this.pipeline.requestStop();
  }

  /**
   * Runs after the dispose() in closeWindow. The refresh timer is stopped before its reference is
   * dropped; a running timer would otherwise keep calling setTitle on the disposed frame every two
   * seconds.
   */
  private void onWindowClosed(WindowEvent evt) {
    this.parameterPanel = null;
    refreshTimer.stop();
    refreshTimer = null;
    appUI = null;
  }

  /**
   * Closing is refused without a message while a run is active. Otherwise mode 2 is used:
   * promptSaveChanges then asks Yes/No/Cancel when there are unsaved changes, and if there is no
   * file yet it asks first and then opens a Save As chooser.
   */
  private void onWindowClosing(WindowEvent evt) {
    if (this.isRunning()) {
      return;
    }
    closeWindow(2);
  }

  /**
   * Empty; the popup opens on mouse press in onAddPressed.
   */
  private void onAddClicked(MouseEvent evt) {
  }

  private void onAddPressed(MouseEvent evt) {
    showAddPopup(evt);
  }

  /**
   * Asks for confirmation only on the event dispatch thread; on any other thread the module is
   * removed at once. The dialog defaults to index 1, Cancel, and any result other than 0, Delete,
   * returns without changes. The dialog names the module by its user-given instance name when that
   * is non-empty, otherwise by its component class name.
   */
  private void onRemoveClicked(ActionEvent evt) {
    if (SwingUtilities.isEventDispatchThread()) {
      OptionDialog remdlg = new OptionDialog(this);
      remdlg.asWarning();
      remdlg.setDialogTitle("Delete Module");
      remdlg.setMessageText("Are you sure you want to delete the module '" + (this.pipeline.getModule(this.selectedIndex).getModuleInstanceNameUser().length() > 0 ? this.pipeline.getModule(this.selectedIndex).getModuleInstanceNameUser() : this.pipeline.getModule(this.selectedIndex).getDisplayedComponentClassName()) + "'?\nThe operation cannot be undone.");
      remdlg.setFirstOption("Delete");
      remdlg.setSecondOption("Cancel");
      remdlg.setDefaultIndex(1);

      remdlg.show();
      if (remdlg.getResult() != 0) {
        return;
      }
    }

    int idx = this.selectedIndex;
    // selectedIndex is cleared before the model fires its removal event. Any selection change
    // handled during the removal therefore finds no old index, and onModuleSelectionChanged does
    // not store editor values into a removed or shifted module.
    this.selectedIndex = -1;
    ((ModuleListModel) this.moduleList.getModel()).removeModule(idx);
    this.moduleList.clearSelection();
    this.selectedIndex = -1;
    // Selects the nearest remaining module. Removing index 3 of four modules leaves three, so
    // min(3, 2) selects index 2. Removing the only module gives -1, which selects nothing. The new
    // selection goes through onModuleSelectionChanged, which shows the matching editor.
    this.moduleList.setSelectedIndex(Math.min(idx, this.pipeline.getModules().size() - 1));
    updateNudgeButtons();
  }

  /**
   * The down button is enabled only when selectedIndex is below the last index, so cur + 1 exists.
   * selectedIndex is incremented before setSelectedIndex fires its event. onModuleSelectionChanged
   * then finds the new index equal to selectedIndex, stores nothing and keeps the moved module's
   * editor on screen. Example: moving index 1 of three modules leaves it selected at index 2.
   */
  private void onMoveDownClicked(ActionEvent evt) {
    ((ModuleListModel) this.moduleList.getModel()).moveDown(this.selectedIndex);
    this.moduleList.setSelectedIndex(++this.selectedIndex);
    updateNudgeButtons();
  }

  /**
   * Mirror of onMoveDownClicked. The up button is enabled only for selectedIndex above 0, and the
   * index is decremented before selecting, so the editor already on screen is kept.
   */
  private void onMoveUpClicked(ActionEvent evt) {
    ((ModuleListModel) this.moduleList.getModel()).moveUp(this.selectedIndex);
    this.moduleList.setSelectedIndex(--this.selectedIndex);
    updateNudgeButtons();
  }

  /**
   * Skips the intermediate events fired while a selection is still being adjusted. On a real
   * change, the old module's values are stored first. The new module's editor panel is then taken
   * from its cache or built once and cached, and the module's values are loaded into it. An empty
   * selection shows a placeholder panel. selectedIndex is updated only at the end because every
   * test above compares against the previous selection.
   */
  private void onModuleSelectionChanged(ListSelectionEvent evt) {
    if (evt.getValueIsAdjusting()) {
      return;
    }
    int newIndex = this.moduleList.getSelectedIndex();
    ModuleBase modOld = null;
    ModuleBase modNew = null;

    int width = getWidth();
    int height = getHeight();

    if (newIndex != this.selectedIndex && this.selectedIndex != -1) {
      // save the currently visible UI into the existing module.
      if (this.pipeline.getModule(this.selectedIndex) != null) {
        modOld = this.pipeline.getModule(this.selectedIndex);
        modOld.getEditorUI(this);
        modOld.storeCurrentUIValues();
      }
    }

    if (newIndex >= 0 && newIndex != this.selectedIndex) {
      modNew = this.pipeline.getModule(newIndex);
      this.editorHolder.removeAll();

      // Each module keeps one ModuleEditorPanel. The first selection wraps the module's editor
      // component in a new panel and caches it with setCachedConstructedEditor. Later selections
      // put that same panel back, so it is not rebuilt while the cache holds it.
      if (modNew.getCachedConstructedEditor() == null) {
        JComponent ec = modNew.getEditorUI(this);
        this.editorHolder.setLayout(new GridLayout(1, 1));
        this.editorHolder.add(new ModuleEditorPanel(this, modNew).setParameterComponent(ec));
        modNew.setCachedConstructedEditor((ModuleEditorPanel) this.editorHolder.getComponent(0));
      } else {
        this.editorHolder.setLayout(new GridLayout(1, 1));
        this.editorHolder.add(modNew.getCachedConstructedEditor());
        this.editorHolder.repaint();
      }
      // the panel is created first, then the module's parameters are loaded into it.
      modNew.getCachedConstructedEditor().loadParameters();
      modNew.readCurrentUIValues();
    } else if (newIndex == -1) {
      this.editorHolder.removeAll();
      this.editorHolder.setLayout(new GridLayout(1, 1));
      this.editorHolder.add(new NoParametersPanel("(No module selected.)"));
    }
    // The window grows to its preferred size but never shrinks. For example, at 800x700 with a
    // preferred size of 900x600 it becomes 900x700.
    Dimension d = getPreferredSize();
    setSize(width > d.getWidth() ? width : (int) d.getWidth(),
        height > d.getHeight() ? height : (int) d.getHeight());

    validate();

    this.selectedIndex = newIndex;
    updateNudgeButtons();
  }

  private void onRunClicked(ActionEvent evt) {
    runPipeline();
  }

  private void onStatusClicked(ActionEvent evt) {
    showConversionResult();
  }

  /**
   * Applies only to parameter sets that are not running. Editor and form values are stored before
   * reloadIfNeeded is asked, so every return to the window goes through that check with current
   * values.
   */
  private void onWindowActivated(WindowEvent evt) {
    if (this.getPipeline().isParameterSet() && !this.isRunning()) {
      saveEditorValues();
      this.getPipeline().reloadIfNeeded();
    }
  }
  /**
   * Index of the module whose editor is shown, or -1. During onModuleSelectionChanged it lags
   * behind the JList selection, and the move handlers set it ahead of the selection. The remove
   * handler resets it to -1 before changing the model.
   */
  int selectedIndex = -1;
  public JList moduleList;
  private javax.swing.JButton statusButton;
  private Pipeline pipeline;
  private AppUI appUI;
  /**
   * Created and started in setupUI; stopped and cleared in onWindowClosed.
   */
  private Timer refreshTimer;

  /**
   * Does nothing until a run has left a finalization message. The dialog's cancel button is
   * labelled "Open Logfile...", and a display() result of 1 opens a log window; any other result
   * just closes the dialog. Exceptions from both the dialog and the log window are swallowed.
   */
  public void showConversionResult() {
    if (getPipeline().getFinalizationMessage() != null) {
      FlexibleDialog fd = new FlexibleDialog(this, getPipeline().getAppObject(), "convresult.bounds"); //$NON-NLS-1$
      try {
        fd.setBodyText(this.getPipeline().getFinalizationMessage());
        fd.setHeading("Conversion Result");
        fd.setCancelText("Open Logfile...");
        fd.setOkText("Close");
        switch (fd.display()) {
          case 1:
            try {
              new LogWindow((AppUI) getPipeline().getAppObject(), true, true).setVisible(true);
            } catch (Exception e1) {
              // ignored.
            }
            break;
        }
      } catch (Exception e) {
        // ignored.
      }
    }
  }

  /**
   * Runs one pipeline execution on a worker thread. It switches the UI to the running state on the
   * event thread and pushes the logging contexts. It then runs init, execute and cleanup, clears
   * the stop request, pops the contexts and finally switches the UI back. Every touch of a Swing
   * component goes through invokeLater, so the worker itself never changes widgets.
   */
  protected class PipelineRunner2
      implements Runnable {

    public PipelineRunner2() {
      ;
    }

    @Override
    public void run() {
      Pipeline mypipeline = PipelineFrame.this.pipeline;
      ThreadLoggingContextWrapper baselogwrapper = new ThreadLoggingContextWrapper(Thread.currentThread().getName());

      // The running state is set on the event thread, so isRunning() stays false for a short time
      // after the thread has started.
      SwingUtilities.invokeLater(new Runnable() {

        @Override
        public void run() {
          PipelineFrame.this.setRunningState(true);
          PipelineFrame.this.setStatusIcon(4);
        }
      });

      // Logging contexts are pushed root first and application second. They are popped in reverse
      // order below, which restores what the thread had before.
      LoggingContextObject lcoRoot = LogEvent.saveAndPushMDC("root", baselogwrapper);
      LoggingContextObject lcoApp = LogEvent.saveAndPushMDC("application", PipelineFrame.this.getAppUI());
      try {
        // An exception from init or execute skips cleanup and is only printed; the code after the
        // try still runs, so the UI is always reset.
        mypipeline.init();
        mypipeline.execute();
        mypipeline.cleanup();
      } catch (Exception e) {
        e.printStackTrace();
      } finally {
        mypipeline.clearStopRequest();
      }

      LoggingContextObject dummy = LogEvent.popAndRestoreMDC("application", lcoApp);
      dummy = null;
      dummy = LogEvent.popAndRestoreMDC("root", lcoRoot);
      dummy = null;

      // invokeLater runs tasks in the order they are queued, so this reset always follows the task
      // that entered the running state, even when a run fails at once.
      SwingUtilities.invokeLater(new Runnable() {

        @Override
        public void run() {
          PipelineFrame.this.setRunningState(false);
          PipelineFrame.this.pipeline.getProgressMeter().reset();
        }
      });
      return;
    }
  }

  /**
   * For true, it disables Run and the parameter form and enables Stop. For false, it decides
   * whether running is allowed from RunnableAs: "sub-pipeline" never, "parameter-set" only when
   * this document is a parameter set, anything else including the default "always" yes. Example: a
   * plain pipeline with RunnableAs "parameter-set" gets a disabled button reading "Running
   * disabled.". The menu's run item follows the same decision.
   */
  public void setRunningState(boolean value) {
    String sub;
    boolean status;

    if (value == true) {
      this.runButton.setEnabled(false);
      this.stopButton.setEnabled(true);
      this.setComponentsEnabled(this.getParameterPanel(), false);
      ((MainMenu) this.getJMenuBar()).runItem.setEnabled(!value);
    } else {
      sub = getPipeline().getParameterStringResolve("RunnableAs", "always");
      status = true;
      if (sub.equalsIgnoreCase("sub-pipeline")) {
        status = false;
      } else if (sub.equalsIgnoreCase("parameter-set")) {
        if (getPipeline().isParameterSet()) { //$NON-NLS-1$
          status = true;
        } else {
          status = false;
        }
      }

      this.runButton.setEnabled(status);
      if (status) {
        this.runButton.setText("Run");
      } else {
        this.runButton.setText("Running disabled.");
      }
      this.stopButton.setEnabled(false);
      // Re-enabling goes through setComponentsEnabled, which keeps locked parameters disabled.
      this.setComponentsEnabled(this.getParameterPanel(), true);
      ((MainMenu) this.getJMenuBar()).runItem.setEnabled(status);
    }
    this.setRunning(value);
  }

  /**
   * Walks the whole component tree below comp and recurses into every JComponent, including the
   * tagged ones. Only components named "#iloop#…" are switched. The name without that prefix and
   * without a trailing "!" is the parameter key; for example, "#iloop#outDir!" gives "outDir". A
   * component whose key has a definition is enabled only when enabling is asked for and the
   * definition is not locked under the current edit lock. A component with no definition simply
   * follows the enabled argument.
   */
  public void setComponentsEnabled(JComponent comp, boolean enabled) {
    if (comp != null) {
      Component[] comps = comp.getComponents();
      for (int i = 0; i < comps.length; i++) {
        Component component = comps[i];
        String nam = component.getName();
        if (nam != null && nam.startsWith("#iloop#")) {
          String key = nam.substring("#iloop#".length());
          if (key.endsWith("!")) {
            key = key.substring(0, key.length() - 1);
          }
          ParameterDescriptor pd = getPipeline().findParameterDefinition(key);

          if(pd != null) {
            component.setEnabled(enabled && !pd.isLocked(isEditLocked()));
          } else {
            component.setEnabled(enabled);
          }
        }

        if (component instanceof JComponent) {
          this.setComponentsEnabled((JComponent) component, enabled);
        }
      }
    }
  }

  /**
   * A null file name creates a fresh pipeline and initializes its configuration. Otherwise the
   * application UI's handleFile receives the file first and the pipeline is then created from it.
   * The frame passes itself to Pipeline.create in both cases. The fields must be set in this order
   * because setupUI reads the pipeline, appUI and the widgets built by initComponents.
   */
  public PipelineFrame(String setFilenm,
      AppUI appui)
      throws Exception {
    if (setFilenm == null) {
      this.pipeline = Pipeline.create(appui, null, ModuleBase.ExecutionEnvironment.GUI, (DiskFile) null, this);
      this.pipeline.initializeConfiguration();
    } else {
      appui.handleFile(new DiskFile(setFilenm));
      this.pipeline = Pipeline.create(appui, null, ModuleBase.ExecutionEnvironment.GUI, new DiskFile(setFilenm), this);
    }
    this.appUI = appui;
    setTitle(this.pipeline.getDisplayName());
    try {
      // A missing or unreadable icon is ignored; even Errors are caught here.
      this.setIconImage(getToolkit().getImage(ClassLoader.getSystemResource("de/lanrovia/upcast/resources/images/upcast.png")));
    } catch (Throwable e) {
      //ignored.
    }
    initComponents();

    setupUI();
  }

  /**
   * Replaces the placeholder list model with one backed by the pipeline, installs the menu bar and
   * an empty editor placeholder, and starts the title refresh timer. It then builds the
   * simple-view form, picks the view, takes the unsaved-changes snapshot and sets the Run button
   * state. The order matters: setRunningState casts the menu bar to MainMenu, and the snapshot
   * must come from the form actually installed.
   */
  private void setupUI() {
    this.moduleList.setModel(new ModuleListModel());
    this.moduleList.setCellRenderer(new ModuleCellRenderer());
    ((ModuleListModel) this.moduleList.getModel()).notifyAllChanged();
    updateNudgeButtons();
    this.setJMenuBar(new MainMenu(appUI, this));
    this.editorHolder.removeAll();
    this.editorHolder.setLayout(new GridLayout(1, 1));
    this.editorHolder.add(new NoParametersPanel("(No module selected.)"));

    // Every two seconds after a one-second start, the timer copies the display name into the title
    // and sets the "Window.documentModified" and "Window.documentFile" root pane properties. The
    // macOS look and feel reads these properties for the modified marker and the document icon.
    this.refreshTimer = new Timer(2000, new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent e) {
        PipelineFrame.this.setTitle(PipelineFrame.this.pipeline.getDisplayName());
        PipelineFrame.this.getRootPane().putClientProperty("Window.documentModified", PipelineFrame.this.pipeline.hasUnsavedChanges());
        if (PipelineFrame.this.pipeline.getParamFile() != null) {
          PipelineFrame.this.getRootPane().putClientProperty("Window.documentFile", PipelineFrame.this.pipeline.getParamFile().getFile());
        }
      }
    });
    // Enter in the window triggers Run unless the focused component uses the key itself.
    this.getRootPane().setDefaultButton(this.runButton);
    this.refreshTimer.setInitialDelay(1000);

    this.refreshTimer.setRepeats(true);
    this.refreshTimer.start();

    // The menu shortcut with X, C and V is bound to "none" in the list's input map, so JList's
    // built-in cut, copy and paste actions no longer take these keystrokes.
    this.moduleList.getInputMap().put(KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_X, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(), false), "none");
    this.moduleList.getInputMap().put(KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_C, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(), false), "none");
    this.moduleList.getInputMap().put(KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_V, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(), false), "none");

    buildParameterPanel();
    // A pipeline with a non-empty edit-lock password always opens in the simple view.
    if (!getPipeline().getParameterString("EditLockPassword", "").equals("")) {
      this.getPipeline().setParameter("ShowSimpleUI", Boolean.TRUE);
    }
    // When ShowSimpleUI is true, setSimpleUIMode rebuilds the form a second time before installing
    // it; the snapshot is taken afterwards from the panel actually shown.
    this.setSimpleUIMode(true);
    snapshot = serializeSimpleUI(null, this.getParameterPanel());

    this.versionLabel.setText("upCast RT " + Utility.makeVersionString(2048, "2094") + " " + "(c) 1999-2015  Example Software Corp.");

    // isRunning() is still false here, so this sets the Run button label and enabled state from
    // RunnableAs.
    setRunningState(isRunning());
  }

  /**
   * The popup is rebuilt on every press and shown two pixels right of and below the press point.
   */
  private void showAddPopup(MouseEvent evt) {
    populateAddPopup();
    this.addPopup.show(evt.getComponent(), (int) evt.getPoint().getX() + 2, (int) evt.getPoint().getY() + 2);
  }

  /**
   * Rebuilds the menu from the pipeline's module stack on each call, so labels and licensing
   * reflect the current license. In each Triple, the first element becomes the action command that
   * names the module type, and the third is a ModuleBase whose label and licensing state are
   * queried. Choosing an item appends a module of that type through the list model and selects it.
   */
  void populateAddPopup() {
    this.addPopup.removeAll();
    Stack x = Pipeline.getModuleStack();

    for (int i = 0; i < x.size(); i++) {
      Triple gt = (Triple) x.elementAt(i);
      JMenuItem item = this.addPopup.add(((ModuleBase) gt.third()).getModuleClassNameWithLicensingInfo(this.pipeline.getEffectiveLicense(), this.pipeline.getExecutionEnvironment()));
      // Unlicensed module types stay in the menu but are disabled; the item label itself carries
      // licensing information.
      if (((ModuleBase) gt.third()).getLicensingState(this.pipeline.getEffectiveLicense(), this.pipeline.getExecutionEnvironment()) == UpcastLicense.LicensingState.Unlicensed) {
        item.setEnabled(false);
      }
      item.addActionListener(new ActionListener() {

        @Override
        public void actionPerformed(ActionEvent e) {
          ((ModuleListModel) PipelineFrame.this.moduleList.getModel()).addModule(e.getActionCommand());
          PipelineFrame.this.moduleList.setSelectedIndex(PipelineFrame.this.moduleList.getModel().getSize() - 1);
        }
      });
      // The action command is read only when an item is chosen, so setting it after adding the
      // listener is enough.
      item.setActionCommand(gt.first().toString());
    }
  }

  /**
   * Example with four modules, so max is 3. Index 0 disables up and enables down. Index 3 enables
   * up and disables down. Index -1 disables all three buttons. With a single module, index 0
   * disables both arrows but keeps remove enabled.
   */
  private void updateNudgeButtons() {
    int cur = this.selectedIndex;
    int max = this.pipeline.getModules().size() - 1;
    boolean canup = true;
    boolean candn = true;
    if (cur <= 0) {
      canup = false;
    }
    if (cur >= max || cur < 0) {
      candn = false;
    }
    this.moveUpButton.setEnabled(canup);
    this.moveDownButton.setEnabled(candn);
    this.removeButton.setEnabled(cur >= 0);
  }

  /**
   * A live view over the pipeline's module list with no copy of its own: each row is the
   * ModuleBase at that index. Every mutating method changes the pipeline first and then fires an
   * event for just the affected rows, so the JList and its selection stay in step with the
   * pipeline.
   */
  public class ModuleListModel
      extends AbstractListModel {

    @Override
    public Object getElementAt(int i) {
      return PipelineFrame.this.pipeline.getModule(i);
    }

    @Override
    public int getSize() {
      return PipelineFrame.this.pipeline.getModules().size();
    }

    public void notifyAdded(int i) {
      this.fireIntervalAdded(this, i, i);
    }

    public void notifyRemoved(int i) {
      this.fireIntervalRemoved(this, i, i);
    }

    public void notifyChanged(int i) {
      this.fireContentsChanged(this, i, i);
    }

    public void notifyAllChanged() {
      this.fireContentsChanged(this, 0, this.getSize() - 1);
    }

    /**
     * Creates the module from its type name and appends it with the pipeline's next instance id;
     * when creation fails, the pipeline issues a message carrying the name instead.
     */
    public void addModule(String module) {
      ModuleBase mod = Pipeline.createModule(module);
      if (mod != null) {
        PipelineFrame.this.pipeline.addModule(mod, PipelineFrame.this.pipeline.nextInstanceId());
      } else {
        PipelineFrame.this.pipeline.issueMessage(-17,
            new Object[]{module});
      }
      this.notifyAdded(PipelineFrame.this.pipeline.getModules().size() - 1);
    }

    /**
     * The pipeline is changed before the event fires, so listeners that call getSize see the new
     * count.
     */
    public void removeModule(int cur) {
      PipelineFrame.this.pipeline.removeModule(cur);
      this.notifyRemoved(cur);
    }

    /**
     * The pipeline returns the index the module ended up at. Both that row and the original row
     * change content, so both are repainted.
     */
    public int moveUp(int cur) {
      int af;
      this.notifyChanged(af = PipelineFrame.this.pipeline.moveModuleUp(cur));
      this.notifyChanged(cur);
      return af;
    }

    public int moveDown(int cur) {
      int af;
      this.notifyChanged(af = PipelineFrame.this.pipeline.moveModuleDown(cur));
      this.notifyChanged(cur);
      return af;
    }
  }

  /**
   * Each of these three setters marks the pipeline as having unsaved changes, writes one module
   * parameter and repaints only that module's row.
   */
  public void setModuleInstanceName(int idx, java.lang.String nam) {
    this.getPipeline().setUnsavedChanges(true);
    this.pipeline.getModule(idx).setParameter("InstanceNameUser", nam);
    ((ModuleListModel) this.moduleList.getModel()).notifyChanged(idx);
  }

  public void setModuleEnabled(int idx, boolean enabled) {
    this.getPipeline().setUnsavedChanges(true);
    this.pipeline.getModule(idx).setParameter("ModuleEnabled", new Boolean(enabled));
    ((ModuleListModel) this.moduleList.getModel()).notifyChanged(idx);
  }

  public void setModuleExported(int idx, boolean enabled) {
    this.getPipeline().setUnsavedChanges(true);
    this.pipeline.getModule(idx).setParameter("ModuleExported", new Boolean(enabled));
    ((ModuleListModel) this.moduleList.getModel()).notifyChanged(idx);
  }

  /**
   * Stores the on-screen values and window bounds and writes the pipeline to its parameter file.
   * Afterwards it refreshes the snapshot and returns the result of the write. The caller must make
   * sure getParamFile() is set.
   */
  private boolean saveDocument() {
    // Editor values and window bounds are brought up to date before writing, so the file holds
    // what is on screen.
    boolean b = false;
    // The "...saving" title stays until the refresh timer next sets the title from the display
    // name, at most two seconds later.
    this.setTitle("...saving " + pipeline.getDisplayName());
    this.saveEditorValues();
    this.pipeline.getUiController().captureBounds();
    b = this.pipeline.write(new OutputProxy(pipeline.getParamFile()));
    if (!pipeline.isParameterSet()) {
      // For a pipeline, as opposed to a parameter set, the file just written also becomes its
      // pipeline file.
      this.pipeline.setPipelineFile(pipeline.getParamFile());
    }
    try {
      Thread.sleep(500);
    }
    catch (Exception e) {
      ;
    }
    // The snapshot is refreshed so that hasUnsavedChanges compares the form against what was just
    // saved.
    snapshot = serializeSimpleUI(null, this.getParameterPanel());
    return b;
  }

  /**
   * Returns true when the caller may go on: the document was saved, there was nothing to save, or
   * the user chose not to save. Returns false when the user cancelled, picked no file or the write
   * failed. Mode 2 asks Yes/No/Cancel before saving. Modes 1 and 3 save without asking once a file
   * is known. Example: closing a never-saved pipeline with mode 2 asks with its instance name, Yes
   * opens the chooser, and the chosen file is then saved without a second question.
   */
  public boolean promptSaveChanges(int switchmode) {
    int finalType = switchmode;
    boolean istitle = false;
    // mode 1 always saves; other modes only when there are changes outside a jar.
    if (switchmode != 1 && (!this.getPipeline().hasUnsavedChanges() || this.getPipeline().getBaseDir().toURLString().startsWith("jar:"))) { //$NON-NLS-1$
      return true;
    }
    if (pipeline.getParamFile() == null) {
      // For a document without a file, modes 2 and 3 ask first; mode 1 goes straight to the file
      // chooser.
      if (switchmode == 2 || switchmode == 3) {
        MessageDialog md = new MessageDialog(this.getRootPane(),
            JOptionPane.WARNING_MESSAGE,
            JOptionPane.YES_NO_CANCEL_OPTION,
            "Do you want to save the changes to \"" + pipeline.getModuleInstanceNameUser() + "\"?",
            "Your changes will be lost if you do not save the document.");
        // No discards the changes and lets the close continue, Cancel cancels, and anything else
        // goes on to save.
        switch (md.show()) {
          case JOptionPane.NO_OPTION:
            return true;
          case JOptionPane.CANCEL_OPTION:
            return false;
          default:
            // Any answer other than No or Cancel continues to the chooser and records that the
            // user was asked.
            istitle = true;
            break;
        }
      }
      // The chooser starts in a "paramsets" or "configurations" folder, depending on the document
      // kind.
      java.lang.String autoSubDir = pipeline.isParameterSet() ? "paramsets" : "configurations"; //$NON-NLS-1$
      DiskFile diskFile = DiskFile.PickFileSave(this, "Save as...", autoSubDir, null, this.appUI.getPreferences()); //$NON-NLS-1$
      if (diskFile == null) {
        return false;
      }
      // The new file name is the chosen folder and base name with the extension set to ".ucpar"
      // for parameter sets or ".ucdoc" otherwise.
      pipeline.setParamFile(new DiskFile(diskFile.getPathOnly() + diskFile.getBaseName() + "." + (pipeline.isParameterSet() ? "ucpar" : "ucdoc")));
      // the newly chosen file is saved without asking again.
      finalType = 3;
      if (istitle) {
        // The new file is passed to the application UI's handleFile only when the user answered
        // the prompt.
        this.appUI.handleFile(pipeline.getParamFile());
      }
    }

    // finalType is still 2 only when the document already had a file, so this question names that
    // file.
    if (finalType == 2) {
      MessageDialog md = new MessageDialog(this.getRootPane(),
          JOptionPane.WARNING_MESSAGE,
          JOptionPane.YES_NO_CANCEL_OPTION,
          "Do you want to save the changes to \"" + this.pipeline.getParamFile().getName() + "\"?",
          "Your changes will be lost if you do not save the document.");
      switch (md.show()) {
        case JOptionPane.NO_OPTION:
          return true;
        case JOptionPane.CANCEL_OPTION:
          return false;
      }
    }
    boolean success = saveDocument();
    // On failure an error dialog is shown and false is returned, so closeWindow keeps the window
    // open.
    if (!success) {
      new MessageDialog(this.getRootPane(),
          JOptionPane.ERROR_MESSAGE,
          JOptionPane.DEFAULT_OPTION,
          "\"" + this.pipeline.getParamFile().getName() + "\" could not be saved.",
          "Make sure you have enough access privileges to write to that location or file,\n" +
          "that there's sufficient remaining disk space and that the file is not write-protected.").show();
    }
    return success;
  }

  /**
   * Remembers both current files so they can be restored when the write fails. A parameter set
   * only moves its parameter file to the new target. A pipeline moves both its parameter and its
   * pipeline file there. Returns false when no file was picked or the write failed.
   */
  public boolean saveDocumentAs() {
    DiskFile oldParamFile = this.getPipeline().getParamFile();
    DiskFile oldPipelineFile = this.getPipeline().getPipelineFile();
    DiskFile diskFile = DiskFile.PickFileSave(this, "Save as...",
        pipeline.isParameterSet() ? "paramsets" : "configurations",
        null,
        this.appUI.getPreferences());
    if (diskFile != null) {
      DiskFile target;
      // As in promptSaveChanges, the chosen folder and base name get the extension ".ucpar" or
      // ".ucdoc".
      target = new DiskFile(diskFile.getPathOnly() + diskFile.getBaseName() + "." + (pipeline.isParameterSet() ? "ucpar" : "ucdoc"));

      if (this.getPipeline().isParameterSet()) {
        pipeline.setParamFile(target);
      } else {
        pipeline.setParamFile(target);
        pipeline.setPipelineFile(target);
      }

      boolean ret = true;
      String bckuuid = "";
      // For a pipeline, the write happens while PipelineUUID is empty. On failure the old id and
      // both old files are restored; on success the pipeline in memory gets a newly generated id.
      if (!this.getPipeline().isParameterSet()) {
        bckuuid = getPipeline().getPipelineId();
        this.getPipeline().setParameter("PipelineUUID", "");
        ret = saveDocument();
      } else {
        ret = saveDocument();
      }
      if (!ret) {
        if (!this.getPipeline().isParameterSet()) {
          this.getPipeline().setParameter("PipelineUUID", bckuuid);
        }
        this.getPipeline().setParamFile(oldParamFile);
        this.getPipeline().setPipelineFile(oldPipelineFile);
      } else if(!this.getPipeline().isParameterSet()) {
        this.getPipeline().setParameter("PipelineUUID", Utility.generateUUID());
      }
      return ret;
    }
    return false;
  }

  /**
   * Picks a target, saves the current document first and gives up if that fails. It then writes
   * the parameter set to "<base name>.ucpar" and asks the application UI to open it. When the open
   * succeeds, this window closes and the new file goes to handleFile.
   */
  public boolean exportParameterSet() {
    DiskFile diskFile = DiskFile.PickFileSave(this,
        "Save to Pipeline Parameter Set...",
        "paramsets",
        null,
        this.appUI.getPreferences());
    if (diskFile == null) {
      return false;
    }
    if (!this.saveDocument()) {
      return false;
    }
    DiskFile target = new DiskFile(diskFile.getPathOnly() + diskFile.getBaseName() + "." + "ucpar");
    if (!pipeline.writeParameterSet(new OutputProxy(target))) {
      return false;
    } else {
      // When openDocument returns false, the dialog reports that the target is already open in
      // another window, and the export stops with false.
      if (!this.appUI.openDocument(target.toURLString())) {
        new MessageDialog(this.getRootPane(),
            JOptionPane.ERROR_MESSAGE,
            JOptionPane.DEFAULT_OPTION,
            "Cannot save to Parameter Set: File is loaded and opened in upCast",
            "The file to save to is currently open in upCast. Please close the window\n" +
            "\"" + target.getName() + "\" first, then try again.").show();
        return false;
      }
      // Mode 3 saves without asking if anything is still unsaved; the window then leaves the
      // application UI and is disposed.
      this.closeWindow(3);
      this.appUI.handleFile(target);
      return true;
    }
  }

  /**
   * Stores the on-screen values and returns at once when reloadIfNeeded refuses. Otherwise it
   * starts PipelineRunner2 on a new thread; any failure while starting is only printed to the
   * console.
   */
  public void runPipeline() {
    saveEditorValues();
    if (!this.getPipeline().reloadIfNeeded()) {
      return;
    }
    try {
      Thread pipelineThread = new Thread(new PipelineRunner2());
      // The thread is named from its hash code in hexadecimal; a hash of 0x1b6d3586 gives
      // "uc-thrd$1b6d3586".
      pipelineThread.setName("uc-thrd$" + Integer.toHexString(pipelineThread.hashCode()));

      // Binding happens before start(), so the meter has its status label, second label and bar by
      // the time the run can report progress.
      this.pipeline.getProgressMeter().bindComponents(this.statusLabel, this.versionLabel, this.progressBar);
      pipelineThread.start();
    } catch (Exception e) {
      System.out.println(e.getMessage());
      e.printStackTrace();
    }
  }

  /**
   * The current bounds go into the WindowBounds parameter before the prompt, so a save made by the
   * prompt includes them; they stay set even when the close is cancelled. Only a true result
   * removes the document from the application UI, hides the frame and disposes it, which then
   * fires onWindowClosed.
   */
  public void closeWindow(int mode) {
    int action = 1;
    this.pipeline.setParameter("WindowBounds", this.getBounds());
    if (promptSaveChanges(mode)) {
      appUI.removeDocument(this);
      this.setVisible(false);
      this.dispose();
    }
  }

  public final Pipeline getPipeline() {
    return this.pipeline;
  }

  /**
   * Pushes both kinds of on-screen values into the pipeline: the selected module's editor values,
   * when a module is selected, and the persistent simple-view fields, as saved.* parameters.
   */
  public void saveEditorValues() {
    if (this.pipeline.getModule(this.selectedIndex) != null) {
      // save the currently visible UI into the existing module.
      this.pipeline.getModule(this.selectedIndex).storeCurrentUIValues();
    }
    saveSimpleUIValues(parameterPanel);
  }

  @Override
  public void lostOwnership(Clipboard c, Transferable t) {
  }

  /**
   * Does nothing without a selection. The module's editor values are stored first so the
   * transferable reflects what is on screen. The same selection then goes to both the application
   * clipboard and the system clipboard.
   */
  public void copyModule() {
    String currentVersion = null;
    StringSelection trans;
    if (selectedIndex != -1) {
      ModuleBase module = this.pipeline.getModule(selectedIndex);
      module.storeCurrentUIValues();
      trans = module.createTransferable();
      getPipeline().getAppObject().getApplicationClipboard().setContents(trans, trans);
      Toolkit.getDefaultToolkit().getSystemClipboard().setContents(trans, trans);
    }
  }

  /**
   * Parses the module's transferable XML with SAX into a ModuleConfigHandler and puts the text
   * from buildRunModule on both clipboards. Parse errors are swallowed, so the result depends on
   * what the handler gathered. Returns true only when there was a selection and the text was not
   * null.
   */
  public boolean copyModuleAsText() {
    String currentVersion = null;
    StringSelection trans;
    if (selectedIndex != -1) {
      ModuleBase module = this.pipeline.getModule(selectedIndex);
      module.storeCurrentUIValues();
      trans = module.createTransferable();
      ModuleConfigHandler mch = new ModuleConfigHandler();
      try {
        XMLTools.parseSAX(new XMLProcessingConfiguration(mch), new InputProxy(new StringReader(trans.getTransferData(DataFlavor.stringFlavor).toString())));
      } catch (Exception err) {
      }
      String text = mch.buildRunModule();
      
      if (text != null) {
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(text), this);
        getPipeline().getAppObject().getApplicationClipboard().setContents(new StringSelection(text), new StringSelection(text));
        return true;
      }
    }
    return false;
  }

  /**
   * Copies and then removes through onRemoveClicked. On the event thread the removal still asks
   * for confirmation, so Cancel leaves the module copied but not removed.
   */
  public void cutModule() {
    copyModule();
    onRemoveClicked((ActionEvent) null);
  }

  /**
   * Goes through the system clipboard: the copy lands at the selected index, so the original moves
   * down one row and the copy becomes selected.
   */
  public void duplicateModule() {
    copyModule();
    pasteModule();
  }

  /**
   * Reads the system clipboard as a string and inserts the module it describes at the selected
   * index, or at the end when nothing is selected. Any failure, including a clipboard that holds
   * no text, beeps and reports an error through the pipeline instead of throwing.
   */
  public void pasteModule() {
    Transferable trans = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(this);
    try {
      // Example: with three modules and none selected, idx is 3 and the module is appended; with
      // index 1 selected, it goes in at 1.
      int idx = selectedIndex == -1 ? getPipeline().getModules().size() : selectedIndex;
      getPipeline().insertModuleFromXml(trans.getTransferData(DataFlavor.stringFlavor).toString(), idx);
      ((ModuleListModel) this.moduleList.getModel()).notifyAllChanged();
      // The new module's editor is built and its values loaded before the list is told about the
      // row and the selection moves to it.
      getPipeline().getModule(idx).getEditorUI(this);
      getPipeline().getModule(idx).readCurrentUIValues();
      ((ModuleListModel) this.moduleList.getModel()).notifyAdded(idx);
      this.moduleList.setSelectedIndex(idx);
    } catch (Exception err) {
      err.printStackTrace();
      Toolkit.getDefaultToolkit().beep();
      getPipeline().issueError("paste module from clipboard did not succeed: " + err.toString());
    }
  }

  /**
   * Replaces everything in the center area with con. With adjust set, the window grows to its
   * preferred size the same way onModuleSelectionChanged does; without it, the current size is
   * reapplied.
   */
  public void setCenterContent(JComponent con, boolean adjust) {
    int width = this.getWidth();
    int height = this.getHeight();
    this.contentPanel.removeAll();
    this.contentPanel.add(con, new Gbc(0, 0).setAnchor(GridBagConstraints.FIRST_LINE_START).setWeight(1.0, 1.0).setSpan(1, 1).setFill(GridBagConstraints.BOTH));
    Dimension d = getPreferredSize();
    if (adjust) {
      setSize(width > d.getWidth() ? width : (int) d.getWidth(),
          height > d.getHeight() ? height : (int) d.getHeight());
    } else {
      setSize(width, height);
    }
    this.validate();
    this.repaint();
  }

  public final JPanel getSimpleViewPanel() {
    return simpleViewPanel;
  }

  public final JPanel getDynamicPane() {
    return dynamicPane;
  }

  public void setSimpleUIMode(boolean value) {
    // The view shown follows the ShowSimpleUI parameter, while value only forces the window bounds
    // stored for that view to be restored. Because of this a call with true can still show the
    // split view.
    boolean simple = getPipeline().getParameterBooleanResolve("ShowSimpleUI", false);
    getPipeline().getUiController().restoreBounds(value);
    // In the simple view, the form is rebuilt from the current definitions each time and parameter
    // sets get ShowSimpleUI stored as true. Switching to the split view stores form and editor
    // values first. The menu's simpleViewItem is then set to match the view shown.
    if (simple) {
      if (getPipeline().isParameterSet()) {
        getPipeline().setParameter("ShowSimpleUI", Boolean.TRUE);
      }
      buildParameterPanel();
      setCenterContent(prepareSimpleView(), false);
      if (getPipeline().isParameterSet()) {
        getSettingsButton().setText("Parameter Set Info\u2026");
      } else if (!getPipeline().getParameterString("EditLockPassword", "").equals("") && !getPipeline().isDirty()) {
        getSettingsButton().setText("Unlock\u2026");
      } else {
        getSettingsButton().setText("Pipeline Settings\u2026");
      }
    } else {
      saveEditorValues();
      setCenterContent(splitContainer, true);
    }
    ((MainMenu) this.getJMenuBar()).simpleViewItem.setSelected(simple);
  }

  /**
   * Action behind the button next to a FILECHOOSER field. It reads "mode", "label" and "format"
   * from the descriptor and falls back to "open", "Choose file?" or "Choose folder?", and "url"
   * when a property is missing. The chooser starts at the field's current path when that path
   * exists. The picked path goes back into the field in relative form unless Shift was held.
   */
  class FileChooserAction
      extends AbstractAction {

    JTextField textField = null;
    ParameterDescriptor descriptor = null;
    java.awt.Frame owner = null;
    AppFacelessLayer facelessLayer = null;

    public FileChooserAction(Frame frame, JTextField text, ParameterDescriptor desc, AppFacelessLayer appobject) {
      owner = frame;
      textField = text;
      descriptor = desc;
      facelessLayer = appobject;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      java.lang.String basedir = null;
      java.lang.String absolute = null, relative = null;
      java.lang.String lastdir = null;
      Preferences p = facelessLayer.getPreferences();
      java.lang.String mode = null;
      java.lang.String lbl = null;
      try {
        mode = descriptor.getProperty("mode").getAsString();
      } catch (Exception err) {
        mode = "open";
      }
      try {
        lbl = "Choose " + descriptor.getProperty("label").getAsString();
      } catch (Exception err) {
        lbl = "Choose " + (mode.equals("folder") ? "folder" : "file") + "?";
      }
      java.lang.String mimetype = null;
      try {
        mimetype = descriptor.getProperty("format").getAsString();
      } catch (Exception err) {
        mimetype = "url";
      }

      // The field text is expanded with the pipeline's variables before being checked as a path,
      // so a value written with variables still gives a real starting location.
      lastdir = VariableSubstitutor.expandDefault(getPipeline().createVariableResolutionContext(),
          textField.getText());
      // os is either the existing DiskFile or, when that path does not exist, the string
      // "simpleview", which is handed to the chooser as its starting location.
      Object os = new DiskFile(lastdir);
      if(!((DiskFile)os).exists()) {
        os = "simpleview";
      }
      DiskFile file = null;
      // "folder", "save" and "file-or-folder" or "any" pick their own chooser; every other mode,
      // including the default "open", opens a file.
      if (mode.equals("folder")) {
        file = DiskFile.PickFolder(this.owner, lbl, os, null, p);
      } else if (mode.equals("save")) {
        file = DiskFile.PickFileSave(this.owner, lbl, os, null, p);
      } else if (mode.equals("file-or-folder") || mode.equals("any")) {
        file = DiskFile.PickFileOrFolderOpen(this.owner, lbl, os, null, p);
      } else {
        file = DiskFile.PickFileOpen(this.owner, lbl, os, null, p);
      }
      if (file != null) {
        absolute = file.toURLStringNoTrailingSeparator();
        // The second argument is true when Shift is not held, so a plain click and a Shift-click
        // pass opposite values; the third is true only for the "url" format.
        relative = PipelineFrame.this.getPipeline().makeRelativePath(absolute, (e.getModifiers() & ActionEvent.SHIFT_MASK) != ActionEvent.SHIFT_MASK, mimetype.equals("url"));
        this.textField.setText(relative);
      }
    }
  }

  /**
   * Counterpart of FileChooserAction for FILELIST text areas. It appends the picked path as a new
   * last line instead of replacing the text, and the chooser starts from the last line of the
   * variable-expanded text.
   */
  class FileAppendAction
      extends AbstractAction {

    JTextArea textArea = null;
    ParameterDescriptor descriptor = null;
    java.awt.Frame owner = null;
    AppFacelessLayer facelessLayer = null;

    public FileAppendAction(Frame frame, JTextArea text, ParameterDescriptor desc, AppFacelessLayer appobject) {
      owner = frame;
      textArea = text;
      descriptor = desc;
      facelessLayer = appobject;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      java.lang.String basedir = null;
      java.lang.String absolute = null, relative = null;
      java.lang.String lastLine = null;
      java.lang.String current = null;
      java.util.ArrayList lines;
      Preferences p = facelessLayer.getPreferences();
      java.lang.String mode = null;
      java.lang.String lbl = null;
      try {
        mode = this.descriptor.getProperty("mode").getAsString();
      } catch (Exception err) {
        mode = "open";
      }
      try {
        lbl = "Add " + this.descriptor.getProperty("label").getAsString();
      } catch (Exception err) {
        lbl = "Add " + (mode.equals("folder") ? "folder" : "file") + "?";
      }
      java.lang.String mimetype = null;
      try {
        mimetype = this.descriptor.getProperty("format").getAsString();
      } catch (Exception err) {
        mimetype = "url";
      }

      current = VariableSubstitutor.expandDefault(getPipeline().createVariableResolutionContext(),
          this.textArea.getText());

      lines = Utility.splitTextToLines(current, true, true);
      // The last line of the expanded text, or null for empty text, is tried as the starting
      // location.
      lastLine = lines.size() >= 1 ? lines.get(lines.size() - 1).toString() : null;

      Object os = null;

      // The assignment inside the condition is what matters: when the last line names an existing
      // file, os keeps that DiskFile and the empty branch leaves it; otherwise os becomes
      // "simpleview".
      if (lastLine != null && (((DiskFile)(os = new DiskFile(lastLine))).exists())) {
      } else {
        os = "simpleview";
      }

      DiskFile file = null;
      if (mode.equals("folder")) {
        file = DiskFile.PickFolder(this.owner, lbl, os, null, p);
      } else if (mode.equals("save")) {
        file = DiskFile.PickFileSave(this.owner, lbl, os, null, p);
      } else if (mode.equals("file-or-folder") || mode.equals("any")) {
        file = DiskFile.PickFileOrFolderOpen(this.owner, lbl, os, null, p);
      } else {
        file = DiskFile.PickFileOpen(this.owner, lbl, os, null, p);
      }
      if (file != null) {
        absolute = file.toURLStringNoTrailingSeparator();
        relative = PipelineFrame.this.getPipeline().makeRelativePath(absolute, (e.getModifiers() & ActionEvent.SHIFT_MASK) != ActionEvent.SHIFT_MASK, mimetype.equals("url"));

        // Trailing whitespace is trimmed and a newline is added before the new path unless the
        // text is empty. For example, "a.xml\n" becomes "a.xml\nc.xml", and empty text becomes
        // just "c.xml".
        current = this.textArea.getText().trim();

        if (!(current.endsWith("\n") || current.endsWith("\r\n") || current.endsWith("\r") || current.length() == 0)) {
          current += "\n";
        }
        current += relative;
        this.textArea.setText(current);
      }
    }
  }

  public JPanel getParameterPanel() {
    return parameterPanel;
  }

  /**
   * Needs parameterPanel to be built first, and setSimpleUIMode does that. Parameter sets get a
   * distinct background on every simple-view layer. The dynamic pane is emptied, which also drops
   * the placeholder label, then filled with the current form. Its parent, the scroll viewport, is
   * revalidated, and the outer simple view panel is returned.
   */
  public JComponent prepareSimpleView() {
    JComponent ctr = this.getDynamicPane();
    if (getPipeline().isParameterSet()) {
      this.parameterPanel.setBackground(Constants.kParamsetWindowBackgroundColor);
      this.dynamicScroll.getViewport().setBackground(Constants.kParamsetWindowBackgroundColor);
      this.dynamicPane.setBackground(Constants.kParamsetWindowBackgroundColor);
      this.simpleViewPanel.setBackground(Constants.kParamsetWindowBackgroundColor);
      this.settingsPanel.setBackground(Constants.kParamsetWindowBackgroundColor);
    }
    ctr.removeAll();
    ctr.add(this.getParameterPanel(), new Gbc(0, 0).setWeight(1.0, 1.0).setAnchor(GridBagConstraints.FIRST_LINE_START).setFill(GridBagConstraints.HORIZONTAL));
    ctr.getParent().validate();
    return this.getSimpleViewPanel();
  }

  public boolean isEditLocked() {
    if(getPipeline().isParameterSet()) {
        return true; // parameter sets are always locked.
    }
    // For a pipeline, the edit lock holds only while a password is set and the pipeline is not
    // dirty, so onPipelineSettingsClicked lifts it by marking the pipeline dirty.
    if(!getPipeline().getParameterString("EditLockPassword", "").equals("") && !getPipeline().isDirty()) {
        return true;
    }
    return false;
  }

  /**
   * Lays out one grid row per parameter definition: column 0 holds the label (title or name), 1
   * the prefix, 2 the editor, 3 the postfix and 4 an optional chooser button. Each editor is named
   * "#iloop#<name>", with "!" appended for persistent parameters. It starts from the saved.<name>
   * value when persistent, otherwise from the definition's default. At the end, saved.* values
   * whose definition no longer exists are removed.
   */
  public void buildParameterPanel() {
    // Rebuilding the panel replaces parameterPanel, so components in the old panel are no longer
    // saved or serialized.
    ArrayList params = getPipeline().getParameterDefinitions();
    parameterPanel = new JPanel();
    parameterPanel.setLayout(new GridBagLayout());
    ParameterDescriptor pd;
    java.lang.String name, tit;
    java.lang.String pfx, postfx, descr;
    JComponent c;
    for (int i = 0; i < params.size(); i++) {
      pd = (ParameterDescriptor) params.get(i);
      name = pd.getName();
      Map properties = pd.getProperties();
      int paramType;
      paramType = pd.getType();

      pfx = postfx = descr = null;
      tit = null;
      try {
        tit = ((CSSValue) properties.get("label")).getAsString();
      } catch (Exception err) {
        tit = null;
      }
      try {
        pfx = ((CSSValue) properties.get("prefix")).getAsString();
      } catch (Exception err) {
        pfx = null;
      }
      try {
        postfx = ((CSSValue) properties.get("postfix")).getAsString();
      } catch (Exception err) {
        postfx = null;
      }

      int x, lines;
      descr = pd.getDescription(null);
      c = null;

      ////////// create label.
      if (paramType != ParameterDescriptor.LABEL) {
        if(!pd.isHidden()) {
          parameterPanel.add(new JLabel(tit == null ? name : tit),
              new Gbc(0, i).setAnchor(GridBagConstraints.FIRST_LINE_END).setInsets(6, 0, 4, 4));
          parameterPanel.add(new JLabel(pfx == null ? "" : pfx),
                             new Gbc(1, i).setAnchor(GridBagConstraints.LINE_END).setInsets(4, 0, 4, 4));
        }
      }
      switch (paramType) {
        // TEXT with more than one line becomes a scrolling text area, otherwise a single text
        // field; a missing or unreadable "lines" property counts as one line.
        case ParameterDescriptor.TEXT: // text
          lines = 1;
          try {
            lines = ((CSSValue) properties.get("lines")).getAsInteger();
          } catch (Exception e) {
            lines = 1;
          }
          if (lines > 1) {
            JTextArea area = new JTextArea(lines, 1);
            JScrollPane spane = new JScrollPane(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            // The height comes from the frame's font: 3 lines at a line height of 15 pixels give 3
            // * 15 + 6 = 51 pixels.
            x = area.getFontMetrics(this.getFont()).getHeight();
            spane.setPreferredSize(new Dimension(80, lines * x + 6));
            spane.setMinimumSize(new Dimension(80, lines * x + 6));
            spane.setViewportView(area);
            c =  (JComponent) area;
            parameterPanel.add(spane,
                new Gbc(2, i).setAnchor(
                GridBagConstraints.FIRST_LINE_START).setFill(GridBagConstraints.BOTH).setWeight(1.0,
                1.0).setInsets(4, 4, 4, 4));
            // A hidden parameter hides its scroll pane here, and the text area inside is hidden by
            // the common code after the switch.
            spane.setVisible(!pd.isHidden());
          } else {
            this.parameterPanel.add(c = new JTextField(),
                new Gbc(2, i).setAnchor(GridBagConstraints.FIRST_LINE_START).setFill(
                GridBagConstraints.HORIZONTAL).setWeight(1.0, 0.0).setInsets(4, 4, 4, 4));
          }
          if(!pd.isHidden()) {
            this.parameterPanel.add(new JLabel(postfx == null ? "" : postfx),
                new Gbc(3, i).setAnchor(GridBagConstraints.LINE_END).setInsets(4, 4, 4, 4));
          }
          break;
        // The chooser button is added only for visible parameters, so a hidden FILECHOOSER has
        // only its hidden text field.
        case ParameterDescriptor.FILECHOOSER: // path
          java.lang.String mode;
          try {
            mode = pd.getProperty("mode").getAsString();
          } catch (Exception err) {
            mode = "open";
          }
          c = new JTextField();
          this.parameterPanel.add(c,
              new Gbc(2, i).setAnchor(
              GridBagConstraints.LINE_START).setFill(GridBagConstraints.HORIZONTAL).setWeight(1.0,
              1.0).setInsets(4, 4, 4, 4));
          if(!pd.isHidden()) {
            this.parameterPanel.add(new JLabel(postfx == null ? "" : postfx),
                                    new Gbc(3, i).setAnchor(
                GridBagConstraints.LINE_START).setInsets(4, 4, 4, 4));
            JButton b = new JButton(mode.equals("folder") ? "Choose Folder\u2026" : "Choose\u2026");
            this.parameterPanel.add(b, new Gbc(4, i).setAnchor(GridBagConstraints.LINE_START));

            b.addActionListener(new FileChooserAction(this, (JTextField) c, pd, this.getPipeline().getAppObject()));
          }
          break;
        // The "values" property fills the popup. The value type the code handles as a CSSListValue
        // gives one item per entry, any other value gives a single item, and a missing property
        // leaves only the default as the sole item.
        case ParameterDescriptor.POPUP: // popup

          JComboBox combo = new JComboBox();
          CSSValue values = pd.getProperty("values");
          combo.removeAllItems();
          if (values != null) {
            switch(values.getValueType()) {
              case 8: {
                CSSListValue list = (CSSListValue)values;
                for(int i2 = 0; i2 < list.size(); i2++) {
                  combo.addItem(((CSSValue) list.get(i2)).getAsString());
                }
                break;
              }
              default:
                combo.addItem(values.getAsString());
                break;
            }
          } else {
            combo.addItem(pd.getProperty("default").getAsString());
          }

          c = (JComponent) combo;
          c.setOpaque(false);
          this.parameterPanel.add(c,
                                  new Gbc(2, i).setAnchor(GridBagConstraints.LINE_START).setFill(GridBagConstraints.
              NONE).setWeight(1.0, 1.0).setInsets(4, 4, 4, 4));
          if(!pd.isHidden()) {
            this.parameterPanel.add(new JLabel(postfx == null ? "" : postfx),
                new Gbc(3, i).setAnchor(
                GridBagConstraints.LINE_START).setInsets(4, 4, 4, 4));
          }

          break;
        // The checkbox text comes from the "text" property, empty when missing.
        case ParameterDescriptor.CHECKBOX: // boolean

          java.lang.String check;
          try {
            check = pd.getProperty("text").getAsString();
          } catch (Exception err) {
            check = "";
          }
          c = (JComponent) new JCheckBox(check);
          c.setOpaque(false);
          this.parameterPanel.add(c,
                                  new Gbc(2, i).setAnchor(GridBagConstraints.LINE_START).setFill(GridBagConstraints.
              NONE).setWeight(1.0, 1.0).setInsets(4, 4, 4, 4));
          if(!pd.isHidden()) {
            this.parameterPanel.add(new JLabel(postfx == null ? "" : postfx),
                new Gbc(3, i).setAnchor(
                GridBagConstraints.LINE_START).setInsets(4, 4, 4, 4));
          }
          break;
        // LABEL rows are read-only wrapped text with variables expanded. Colour, background and
        // font come from CSS properties. Because c ends as null, these rows are never tagged,
        // enabled, saved or serialized.
        case ParameterDescriptor.LABEL: // comment

          lines = 1;
          try {
            lines = ((CSSValue) properties.get("lines")).getAsInteger();
          } catch (Exception e) {
            lines = 1;
          }
          String txt = null;
          JTextArea area = null;

          area = new JTextArea();
          try {
            txt = ((CSSValue) properties.get("text")).getAsString();
            txt = getPipeline().expandVariables(txt);
          } catch (Exception err) {
            txt = "";
          }
          area.setText(txt);
          area.setEditable(false);
          area.setLineWrap(true);
          area.setRows(lines);
          if (pd.getProperty("color") != null) {
            CSSColorValue color;
            try {
              color = (CSSColorValue) pd.getProperty("color");
            } catch (Exception err) {
              color = CSSValue.createColor("black");
            }
            area.setForeground(new java.awt.Color(color.red(), color.green(), color.blue()));
          }
          CSSColorValue color;
          if (pd.getProperty("background-color") != null) {
            try {
              color = (CSSColorValue) pd.getProperty("background-color");
            } catch (Exception err) {
              color = CSSValue.createColor("transparent");
            }
          } else {
            color = CSSValue.createColor("transparent");
          }
          // The red, green and blue components are divided by 255 to get floats between 0 and 1,
          // so red 255 becomes 1.0; the alpha value is passed as it is.
          area.setBackground(new java.awt.Color((float) (color.red() / 255.0), (float) (color.green() / 255.0), (float) (color.blue() / 255.0), (float) color.alpha()));
          java.lang.String fntstyle = new JLabel().getFont().getFamily();
          int fnt = 0;
          int fntsize = new JLabel().getFont().getSize();
          java.awt.Font f;
          if (pd.getProperty("font-family") != null) {
            fntstyle = pd.getProperty("font-family").getAsString();
          }
          // The font style adds up as a bit mask: any weight other than "normal" adds Font.BOLD
          // (1), and "italic" adds Font.ITALIC (2), so bold italic gives 3.
          if (pd.getProperty("font-weight") != null) {
            fnt += pd.getProperty("font-weight").getAsString().equals("normal") ? 0 : 1;
          }
          if (pd.getProperty("font-style") != null) {
            fnt += pd.getProperty("font-style").getAsString().equals("italic") ? 2 : 0;
          }
          if (pd.getProperty("font-size") != null) {
            fntsize = (int) pd.getProperty("font-size").getAsAbsoluteLength(6);
          }
          f = new java.awt.Font(fntstyle,
                                fnt,
                                fntsize);
          area.setFont(f);
          area.setWrapStyleWord(true);
          area.setOpaque(false);
          if(!pd.isHidden()) {
            this.parameterPanel.add(area,
                                    new Gbc(0, i).setAnchor(GridBagConstraints.FIRST_LINE_START).setFill(GridBagConstraints.
                BOTH).setWeight(1.0, 0.0).setInsets(4, 4, 4, 4).
                setSpan(0, 1));
          }
          c = null;
          break;
        // LIST and FILELIST both use a scrolling text area that defaults to four lines; only
        // FILELIST gets an "Add File…" or "Add Folder…" button that appends paths through
        // FileAppendAction.
        case ParameterDescriptor.LIST: // text area
        case ParameterDescriptor.FILELIST: // path list

          lines = 4;
          try {
            lines = ((CSSValue) properties.get("lines")).getAsInteger();
          } catch (Exception e) {
            lines = 4;
          }

          mode = null;
          if(paramType == ParameterDescriptor.FILELIST) {
            try {
              mode = pd.getProperty("mode").getAsString();
            } catch (Exception err) {
              mode = "open";
            }
          }
          area = new JTextArea(lines, 1);
          JScrollPane spane = new JScrollPane(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                                                                           ScrollPaneConstants.
              HORIZONTAL_SCROLLBAR_AS_NEEDED);
          x = area.getFontMetrics(this.getFont()).getHeight();
          spane.setPreferredSize(new Dimension(80, lines * x + 6));
          spane.setMinimumSize(new Dimension(80, lines * x + 6));
          spane.setViewportView(area);
          c = area;
          this.parameterPanel.add(spane,
                                  new Gbc(2, i).setAnchor(
              GridBagConstraints.FIRST_LINE_START).setFill(GridBagConstraints.BOTH).setWeight(1.0,
              1.0).setInsets(4, 4, 4, 4));
          spane.setVisible(!pd.isHidden());
          if(!pd.isHidden()) {
            this.parameterPanel.add(new JLabel(postfx == null ? "" : postfx),
                new Gbc(3, i).setAnchor(paramType == ParameterDescriptor.FILELIST ? GridBagConstraints.LINE_START : GridBagConstraints.LINE_END).setInsets(4, 4, 4, 4));
                if(paramType == ParameterDescriptor.FILELIST) {
                  JButton b = new JButton(mode.equals("folder") ? "Add Folder\u2026" : "Add File\u2026");
                  this.parameterPanel.add(b, new Gbc(4, i).setAnchor(GridBagConstraints.LAST_LINE_START));

                  b.addActionListener(new FileAppendAction(this, (JTextArea) c, pd, this.getPipeline().getAppObject()));
                }
          }
          break;
      }

      boolean persistent = false;
      persistent = pd.isPersistent();

      if (c != null) {
        c.setEnabled(!pd.isLocked(isEditLocked()));
        c.setVisible(!pd.isHidden());
        // The name carries the key for the tree walks. A persistent parameter "outDir" gets
        // "#iloop#outDir!", a non-persistent one "#iloop#outDir".
        c.setName("#iloop#" + name + (persistent ? "!" : ""));
        c.setToolTipText(descr);
        if(!persistent) {
          // A non-persistent parameter loses any saved.* value, so switching persistence off also
          // drops the stored value.
          getPipeline().removeParameter("saved." + name);
        }
        // restore the saved value if persistent, else fall back to the default.
        java.lang.String def = null;
        if(!persistent) {
          try {
            def = ((CSSValue) properties.get("default")).getAsString();
          } catch (Exception err) {
          }
        } else {
          def = getPipeline().getParameterString("saved." + name, null);
          if(def == null) {
            try {
              def = ((CSSValue) properties.get("default")).getAsString();
            } catch (Exception err) {
            }
          }
        }
        // The stored value is converted with toExternalValue before display. For checkboxes,
        // Boolean parsing means only "true", in any letter case, turns the box on.
        if (def != null) {
          if (c instanceof JTextComponent) {
            ((JTextComponent) c).setText(pd.toExternalValue(def));
          } else if (c instanceof JComboBox) {
            ((JComboBox) c).setSelectedItem(pd.toExternalValue(def));
          } else if (c instanceof JCheckBox) {
            ((JCheckBox) c).setSelected(new Boolean(pd.toExternalValue(def)).booleanValue());
          }
        }
      } else if (paramType != ParameterDescriptor.LABEL) {
        // A non-LABEL type that produced no editor, such as an unknown type, is only logged, and
        // the row keeps just its labels.
        getPipeline().getLogger().error("UI element description code seems to have errors - an editable component of the requested type '" + paramType + "' could not be created");
      }
    }
    // findPreferences returns full preference paths, and cutting off the length of
    // calcPreferencePath("saved.") leaves the bare parameter name.
    List orphaned = getPipeline().findPreferences("saved.");
    int j;
    for(int i = 0; i < orphaned.size(); i++) {
      name = ((String)orphaned.get(i)).substring(getPipeline().calcPreferencePath("saved.").length());
      boolean found = false;
      for(j = 0; j < params.size(); j++) {
        pd = (ParameterDescriptor)params.get(j);
        if(pd.getName() != null && pd.getName().equals(name)) {
          found = true;
          break;
        }
      }
      if(!found) {
          // the parameter is no longer defined: remove its saved value.
          getPipeline().removeParameter("saved." + name);
      }
    }

  }

  /**
   * Stores only persistent, defined fields, the ones whose name ends in "!", as saved.<key>
   * parameters, so values typed into other fields are not kept by this walk. Text goes through
   * toInternalValue, and a checkbox is stored as a Boolean.
   */
  public void saveSimpleUIValues(JComponent parent) {
    if (parent != null) {
      Component[] comps = parent.getComponents();
      for (int i = 0; i < comps.length; i++) {
        Component component = comps[i];
        String nam = component.getName();
        if (nam != null && nam.startsWith("#iloop#")) {
          String key = nam.substring("#iloop#".length());

          boolean pers = false;
          if (key.endsWith("!")) {
            pers = true;
            key = key.substring(0, key.length() - 1);
          }
          ParameterDescriptor pd = getPipeline().findParameterDefinition(key);

          if(pers && pd != null) {
            if (component instanceof JTextComponent) {
              getPipeline().setParameter("saved." + key, pd.toInternalValue(((JTextComponent) component).getText()));
            } else if (component instanceof JComboBox) {
              // Starts from the first item so that a missing selection, caught as an exception
              // below, still stores a value.
              String internalValue = ((JComboBox) component).getItemAt(0).toString();
              try {
                internalValue = ((JComboBox) component).getSelectedItem().toString();
              } catch (Exception e) {
              }
              // falls back to the first item.
              getPipeline().setParameter("saved." + key, pd.toInternalValue( internalValue));
            } else if (component instanceof JCheckBox) {
              getPipeline().setParameter("saved." + key, new Boolean(((JCheckBox) component).isSelected()));
            }
          }
        }
        if (component instanceof JComponent) {
          this.saveSimpleUIValues((JComponent) component);
        }
      }
    }
  }

  /**
   * Turns every tagged field with a definition into a pipeline variable, persistent or not,
   * expanding variables in text. Text fields and single-value areas give one string. LIST and
   * FILELIST areas give one expanded entry per line. Popups map the selected index into
   * "internal-values". Checkboxes give a Boolean.
   */
  public void applySimpleUIValues(JComponent parent) {
    if (parent != null) {
      Component[] comps = parent.getComponents();
      for (int i = 0; i < comps.length; i++) {
        Component component = comps[i];
        String nam = component.getName();
        if (nam != null && nam.startsWith("#iloop#")) {
          String key = nam.substring("#iloop#".length());

          if (key.endsWith("!")) {
            key = key.substring(0, key.length() - 1);
          }
          ParameterDescriptor pd = getPipeline().findParameterDefinition(key);

          if(pd != null) {
            VariableResolutionContext ctx = getPipeline().createVariableResolutionContext();
            if (component instanceof JTextField) {
              getPipeline().setPipelineVariable(key, VariableSubstitutor.expandDefault(ctx, ((JTextField) component).getText()));
            } else if (component instanceof JTextArea) {
              if(pd.getType() == ParameterDescriptor.LIST || pd.getType() == ParameterDescriptor.FILELIST) {
                ArrayList items = VariableSubstitutor.expandList(ctx, Utility.splitTextToLines(((JTextArea) component).getText(), false, false));
                getPipeline().setPipelineVariable(key, items);
              } else {
                getPipeline().setPipelineVariable(key, VariableSubstitutor.expandDefault(ctx, ((JTextArea) component).getText()));
              }
            } else if (component instanceof JComboBox) {
              CSSValue intvals = pd.getProperty("internal-values");
              if(intvals == null) {
                getPipeline().issueWarning("you should specify an 'internal-values' property for the simple UI parameter " + pd.getName() + " of type 'popup' - falling back to setting the displayed value");
                getPipeline().setPipelineVariable(key, ((JComboBox) component).getSelectedItem().toString());
              } else {
                try {
                  // Example: with values ("Low", "High"), internal-values ("l", "h") and "High"
                  // selected, the variable gets "h". If internal-values had only one entry, or
                  // were not a list, the exception leads to an error message and the displayed
                  // "High" is used instead.
                  getPipeline().setPipelineVariable(key, ((CSSValue) ((CSSListValue)intvals).get(((JComboBox)component).getSelectedIndex())).getAsString());
                } catch (Exception err) {
                  getPipeline().issueError("for the simple UI parameter " + pd.getName() + ", the value lists of the 'values' and 'internal-values' property do not match - falling back to setting the displayed value");
                  getPipeline().setPipelineVariable(key, ((JComboBox) component).getSelectedItem().toString());
                }
              }
            } else if (component instanceof JCheckBox) {
              getPipeline().setPipelineVariable(key, new Boolean(((JCheckBox) component).isSelected()));
            }
          }
        }
        if (component instanceof JComponent) {
          this.applySimpleUIValues((JComponent) component);
        }
      }
    }
  }

  public final JButton getSettingsButton() {
    return settingsButton;
  }

  public final AppUI getAppUI() {
    return appUI;
  }

  private String serializeSimpleUI(StringBuilder buf, JComponent c) {
    if(buf == null) {
      buf = new StringBuilder(1024);
      serializeSimpleUI(buf, c);
      return buf.toString();
    } else {
      if (c != null) {
        Component[] comps = c.getComponents();
        for (int i = 0; i < comps.length; i++) {
          Component component = comps[i];
          String nam = component.getName();
          if (nam != null && nam.startsWith("#iloop#")) {
            String key = nam.substring("#iloop#".length());

            if (key.endsWith("!")) {
              key = key.substring(0, key.length() - 1);
            }

            ParameterDescriptor pd = getPipeline().findParameterDefinition(key);
            if(pd != null) {
              buf.append(key);
              buf.append("=");

              if (component instanceof JTextField) {
                buf.append(((JTextField) component).getText());
              } else if (component instanceof JTextArea) {
                buf.append(((JTextArea) component).getText());
              } else if (component instanceof JComboBox) {
                buf.append(((JComboBox) component).getSelectedItem().toString());
              } else if (component instanceof JCheckBox) {
                buf.append(Boolean.valueOf(((JCheckBox) component).isSelected()));
              }
            }
            // The separator is appended for every tagged component, including one whose key has no
            // definition.
            buf.append('\uEEEE');
          }
          if (component instanceof JComponent) {
            serializeSimpleUI(buf, (JComponent)component);
          }
        }
      }
      return null;
    }
  }

  /**
   * Compares only the simple-view form, not module editors: typing a value makes it true, and
   * restoring the old text makes it false again.
   */
  public boolean hasUnsavedChanges() {
    return !snapshot.equals(serializeSimpleUI(null, this.getParameterPanel()));
  }

  /**
   * Read and, within this file, written on the event thread, since setRunningState runs there in
   * setupUI and in the runner's invokeLater tasks.
   */
  public final boolean isRunning() {
    return running;
  }

  public final void setRunning(boolean running) {
    this.running = running;
  }

  /**
   * The icon is set inside an invokeLater task, so the worker thread in PipelineRunner2 can call
   * this directly; setIndex carries the argument into the anonymous Runnable.
   */
  public void setStatusIcon(int i) {
    Runnable r = new Runnable() {

      private int statusIndex;

      public Runnable setIndex(int i) {
        this.statusIndex = i;
        return this;
      }

      @Override
      public void run() {
        PipelineFrame.this.statusButton.setIcon(Constants.gIcons[statusIndex]);
      }
    }.setIndex(i);
    javax.swing.SwingUtilities.invokeLater(r);
  }

  /**
   * Exposes the split pane's divider position in pixels; setSplitDividerLocation sets it.
   */
  public int getSplitDividerLocation() {
    return this.splitPane.getDividerLocation();
  }

  public void setSplitDividerLocation(int width) {
    this.splitPane.setDividerLocation(width);
  }

  private boolean dialogMode = false;

  /** While its settings dialog is open the window does not float, so it cannot cover the dialog. */
  public boolean isDialogFloating() {
    return false;
  }

  /** Pipeline windows do not float by default. */
  public boolean isDefaultFloating() {
    return false;
  }

  public void setDialogMode(boolean dialogMode) {
    this.dialogMode = dialogMode;
  }
}
