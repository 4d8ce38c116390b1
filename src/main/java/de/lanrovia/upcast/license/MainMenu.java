/*
 * Builds the menu bar (File, Edit, Pipeline, Help) for one application window and sends item
 * actions to AppUI. Most items pass their event to AppUI.handleAction through an ActionRunnable
 * queued on the Swing event thread, together with the frame this bar was built for. The
 * Preferences, Quit and About items come from the ApplicationShell singleton and call
 * appUI.actionListener directly, without the frame. The constructor sets the first enabled state
 * from the kind of frame it is given. For pipeline windows, the File menu listener recomputes part
 * of that state each time the menu opens.
 */
package de.lanrovia.upcast.license;

import de.lanrovia.upcast.AppUI;
import de.lanrovia.upcast.Pipeline;
import de.lanrovia.upcast.modules.ui.PipelineFrame;
import net.desktop.app.AboutItem;
import net.desktop.app.ApplicationShell;
import net.desktop.app.PreferencesItem;
import net.desktop.app.QuitTrigger;
import net.desktop.menu.Menu;
import net.desktop.menu.MenuBar;
import net.desktop.menu.MenuItem;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * Menu bar tied to a single frame, which may be null. Each window gets its own instance, so
 * enabled states are per window.
 */
public class MainMenu extends MenuBar {

  private Menu fileMenu;

  private MenuItem licenseItem;
  private MenuItem logfileItem;
  private MenuItem newItem;
  /**
   * Holds the installed-template entries; openRecentMenu, declared below, holds the recent files.
   * Both submenus are refilled on every File menu opening.
   */
  private Menu recentFilesMenu;

  private MenuItem newFromTemplateItem;
  private MenuItem openItem;
  private Menu openRecentMenu;
  private PreferencesItem preferencesItem;

  private QuitTrigger quitItem;

  /**
   * Public, unlike most items, so code outside this class can reach it and change its state after
   * construction.
   */
  public MenuItem saveToParamSetItem;

  public MenuItem revertItem;
  private MenuItem saveAsItem;

  private MenuItem saveItem;
  public MenuItem closeItem;

  private MenuItem sysInfoItem;

  private MenuItem exportXmlItem;
  private Menu exportAntMenu;
  private MenuItem antSimpleItem;
  private MenuItem antSelfContainedItem;
  private Menu exportJavaMenu;
  private MenuItem javaSimpleItem;
  private MenuItem javaSelfContainedItem;
  private MenuItem docsItem;
  private Menu editMenu;
  private MenuItem cutItem;
  private MenuItem copyItem;
  private MenuItem pasteItem;
  private MenuItem copyUplItem;
  private MenuItem duplicateItem;
  private Menu helpMenu;
  private AboutItem aboutItem;
  private MenuItem upCastDocItem;
  private MenuItem uplDocItem;
  private MenuItem javadocItem;
  private MenuItem feedbackItem;
  private Menu pipelineMenu;
  /**
   * A check box, so its selected state shows whether the simple view is on; the constructor forces
   * it on and locks it for parameter sets.
   */
  public JCheckBoxMenuItem simpleViewItem;
  public MenuItem runItem;
  private JSeparator fileSeparator;
  private JSeparator exportSeparator;
  private JSeparator prefsSeparator;
  private JSeparator quitSeparator;
  private JSeparator helpSeparator;
  private JSeparator aboutSeparator;
  private JSeparator editSeparator;
  private JSeparator saveSeparator;
  /**
   * Target of every deferred action. Its actionListener field also serves the system-provided
   * items.
   */
  private AppUI appUI;
  /**
   * Window this bar belongs to. Null means no document window. It is sent with each deferred
   * action so the handler knows which window the command applies to.
   */
  private JFrame frame;


  /** @param appUI the app ui that handles the menu actions */
  public MainMenu(final AppUI appUI, JFrame _frame) {
    super();

    this.appUI = appUI;
    this.frame = _frame;
    // Must run before the checks below, because every item field stays null until buildMenus
    // creates it.
    buildMenus(appUI);

    // With no frame, every item that needs an open document is disabled. New, Open, the Edit and
    // Help items and the system items stay usable.
    if (_frame == null) {
      closeItem.setEnabled(false);
      saveItem.setEnabled(false);
      saveAsItem.setEnabled(false);
      exportAntMenu.setEnabled(false);
      exportJavaMenu.setEnabled(false);
      exportXmlItem.setEnabled(false);
      docsItem.setEnabled(false);
      simpleViewItem.setEnabled(false);
      runItem.setEnabled(false);
      revertItem.setEnabled(false);
      saveToParamSetItem.setEnabled(false);
    }
    // A log window disables the same items as the null case except Close and Save as, which stay
    // enabled.
    if (_frame instanceof LogWindow) {
      saveItem.setEnabled(false);
      exportAntMenu.setEnabled(false);
      exportJavaMenu.setEnabled(false);
      exportXmlItem.setEnabled(false);
      docsItem.setEnabled(false);
      simpleViewItem.setEnabled(false);
      runItem.setEnabled(false);
      revertItem.setEnabled(false);
      saveToParamSetItem.setEnabled(false);
    }
    // Same set as the log-window case. These checks are separate ifs, so a null frame matches none
    // of the instanceof tests.
    if (_frame instanceof SystemInfoFrame) {
      saveItem.setEnabled(false);
      exportAntMenu.setEnabled(false);
      exportJavaMenu.setEnabled(false);
      exportXmlItem.setEnabled(false);
      docsItem.setEnabled(false);
      simpleViewItem.setEnabled(false);
      runItem.setEnabled(false);
      revertItem.setEnabled(false);
      saveToParamSetItem.setEnabled(false);
    }
    if (_frame instanceof PipelineFrame) {
      PipelineFrame pipelineFrame = (PipelineFrame)_frame;
      // A parameter file whose URL begins with "jar:" lives inside an archive, so Save is turned
      // off. For example, "jar:file:/a.jar!/x" disables Save, while a plain file URL or a null
      // parameter file enables it.
      if ((pipelineFrame.getPipeline().getParamFile() != null) &&
          pipelineFrame.getPipeline().getParamFile().toURLString().startsWith("jar:")) {
        saveItem.setEnabled(false);
      }
      else {
        saveItem.setEnabled(true);
      }
      // A parameter-set pipeline gets the simple view switched on and locked. Parameter-set
      // saving, the self-contained exports and XML export are disabled, but the simple Ant and
      // Java exports stay on. Later File menu openings recompute exportXmlItem and
      // saveToParamSetItem, so those two values are only initial.
      if (pipelineFrame.getPipeline().isParameterSet()) {
        simpleViewItem.setEnabled(false);
        simpleViewItem.setSelected(true);
        runItem.setSelected(true);
        saveToParamSetItem.setEnabled(false);
        antSelfContainedItem.setEnabled(false);
        javaSelfContainedItem.setEnabled(false);
        exportXmlItem.setEnabled(false);
      }
    }
  }


  /**
   * Creates every component first and then configures them one by one. The order of the add calls
   * sets the on-screen order of menus and items.
   */
  private void buildMenus(final AppUI appUI) {
    fileMenu = new Menu();
    newItem = new MenuItem();
    recentFilesMenu = new Menu();
    newFromTemplateItem = new MenuItem();
    openItem = new MenuItem();
    openRecentMenu = new Menu();
    closeItem = new MenuItem();
    saveItem = new MenuItem();
    saveAsItem = new MenuItem();
    revertItem = new MenuItem();
    saveToParamSetItem = new MenuItem();
    exportAntMenu = new Menu();
    antSelfContainedItem = new MenuItem();
    antSimpleItem = new MenuItem();
    exportJavaMenu = new Menu();
    javaSelfContainedItem = new MenuItem();
    javaSimpleItem = new MenuItem();
    exportXmlItem = new MenuItem();
    docsItem = new MenuItem();
    // Taken from the shared ApplicationShell instead of being created here. That is why listeners
    // are attached to these items below only when they have none yet.
    preferencesItem = ApplicationShell.getInstance().getPreferencesItem();
    quitItem = ApplicationShell.getInstance().getQuitItem();
    pipelineMenu = new Menu();
    helpMenu = new Menu();
    editMenu = new Menu();
    cutItem = new MenuItem();
    copyItem = new MenuItem();
    copyUplItem = new MenuItem();
    pasteItem = new MenuItem();
    duplicateItem = new MenuItem();
    sysInfoItem = new MenuItem();
    licenseItem = new MenuItem();
    logfileItem = new MenuItem();
    upCastDocItem = new MenuItem();
    uplDocItem = new MenuItem();
    javadocItem = new MenuItem();
    feedbackItem = new MenuItem();
    aboutItem = ApplicationShell.getInstance().getAboutItem();
    simpleViewItem = new JCheckBoxMenuItem();
    runItem = new MenuItem();
    fileSeparator = new javax.swing.JSeparator();
    exportSeparator = new javax.swing.JSeparator();
    prefsSeparator = new javax.swing.JSeparator();
    quitSeparator = new javax.swing.JSeparator();
    helpSeparator = new javax.swing.JSeparator();
    aboutSeparator = new javax.swing.JSeparator();
    editSeparator = new javax.swing.JSeparator();
    saveSeparator = new javax.swing.JSeparator();

    fileMenu.setText("File");
    // Runs each time the File menu opens. Enabled states computed here replace the constructor's
    // values for pipeline windows.
    fileMenu.addMenuListener(new MenuListener() {

      @Override
      public void menuCanceled(final MenuEvent e) {}


      @Override
      public void menuDeselected(final MenuEvent e) {}


      @Override
      public void menuSelected(final MenuEvent e) {
        // The recent and template submenus are rebuilt on every opening so they match AppUI's
        // current lists, not the lists from when the bar was built.
        appUI.populateRecentMenu(openRecentMenu);
        appUI.populateTemplateMenu(recentFilesMenu);
        // Only pipeline windows are re-evaluated; any other frame, or null, keeps its constructor
        // state.
        if (frame instanceof PipelineFrame) {
          Pipeline pipeline = ((PipelineFrame)frame).getPipeline();
          closeItem.setEnabled(!((PipelineFrame)frame).isRunning());
          // Parameter-set saving needs a pipeline that is not already a parameter set and is not
          // running. The param-file check that follows can still turn it off.
          saveToParamSetItem.setEnabled(!pipeline.isParameterSet() && !((PipelineFrame)frame).isRunning());
          // A pipeline without a parameter file has nothing to export or document, so these items
          // go off. Example: an unsaved, idle, non-parameter-set pipeline gets true from the line
          // above, then false here.
          if (pipeline.getParamFile() == null) {
            exportAntMenu.setEnabled(false);
            exportXmlItem.setEnabled(false);
            exportJavaMenu.setEnabled(false);
            docsItem.setEnabled(false);
            saveToParamSetItem.setEnabled(false);
          }
          else {
            // Parameter-set saving is not forced on here, so it keeps the value from the running
            // and parameter-set test.
            exportAntMenu.setEnabled(true);
            exportXmlItem.setEnabled(true);
            exportJavaMenu.setEnabled(true);
            docsItem.setEnabled(true);
          }
        }
      }
    });
    newItem.setText("New");
    newItem.setActionCommand("new");
    // The menu shortcut mask is the platform's command key (Command on macOS, Control elsewhere),
    // so this is Cmd-N or Ctrl-N.
    newItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N,
                                                  Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
    newItem.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(final ActionEvent event) {
        // invokeLater queues the work on the event thread after the current menu event ends.
        // handleAction then picks the action from the event's command string, here "new".
        SwingUtilities.invokeLater(new ActionRunnable(event, frame));
      }
    });
    fileMenu.add(newItem);

    newFromTemplateItem.setText("New from Template…");
    newFromTemplateItem.setActionCommand("newfromtemplate");
    // The modifier masks occupy separate bits, so adding them equals or-ing them, giving shortcut
    // plus Shift plus N.
    newFromTemplateItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N,
                                                              Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() +
                                                                  ActionEvent.SHIFT_MASK));
    newFromTemplateItem.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(final ActionEvent event) {
        SwingUtilities.invokeLater(new ActionRunnable(event, frame));
      }
    });
    fileMenu.add(newFromTemplateItem);

    // filled with the installed templates by AppUI.populateTemplateMenu whenever the File menu opens
    recentFilesMenu.setText("New from Installed Template");
    fileMenu.add(recentFilesMenu);

    openItem.setText("Open…");
    openItem.setActionCommand("open");
    openItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O,
                                                   Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));

    openItem.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(final ActionEvent event) {
        SwingUtilities.invokeLater(new ActionRunnable(event, frame));
      }
    });
    fileMenu.add(openItem);

    openRecentMenu.setText("Open Recent");
    fileMenu.add(openRecentMenu);

    fileMenu.add(fileSeparator);

    // The File menu listener re-enables or disables this item when a pipeline window starts or
    // stops running.
    closeItem.setText("Close");
    closeItem.setActionCommand("close");
    closeItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W,
                                                    Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));

    closeItem.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(final ActionEvent event) {
        SwingUtilities.invokeLater(new ActionRunnable(event, frame));
      }
    });
    fileMenu.add(closeItem);

    saveItem.setText("Save");
    saveItem.setActionCommand("save");
    saveItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S,
                                                   Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));

    saveItem.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(final ActionEvent event) {
        SwingUtilities.invokeLater(new ActionRunnable(event, frame));
      }
    });
    fileMenu.add(saveItem);

    // Has no accelerator, unlike Save, so it can only be reached through the menu.
    saveAsItem.setText("Save as…");
    saveAsItem.setActionCommand("saveas");
    saveAsItem.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(final ActionEvent event) {
        SwingUtilities.invokeLater(new ActionRunnable(event, frame));
      }
    });
    fileMenu.add(saveAsItem);

    revertItem.setText("Revert to Saved");
    revertItem.setActionCommand("revert");
    revertItem.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(final ActionEvent event) {
        SwingUtilities.invokeLater(new ActionRunnable(event, frame));
      }
    });
    fileMenu.add(revertItem);

    fileMenu.add(saveSeparator);

    saveToParamSetItem.setText("Save to Parameter Set…");
    saveToParamSetItem.setActionCommand("savetoucpar");
    saveToParamSetItem.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(final ActionEvent event) {
        SwingUtilities.invokeLater(new ActionRunnable(event, frame));
      }
    });
    fileMenu.add(saveToParamSetItem);

    fileMenu.add(exportSeparator);

    // The self-contained item is created first but added second, so the submenu lists the simple
    // runner variant on top.
    exportAntMenu.setText("Export to Ant");
    antSelfContainedItem.setText("as self-contained Task");
    antSelfContainedItem.setActionCommand("exportant");
    antSelfContainedItem.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(final ActionEvent event) {
        SwingUtilities.invokeLater(new ActionRunnable(event, frame));
      }
    });
    antSimpleItem.setText("using 'upcast-runner' Task");
    antSimpleItem.setActionCommand("exportantsimple");
    antSimpleItem.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(final ActionEvent event) {
        SwingUtilities.invokeLater(new ActionRunnable(event, frame));
      }
    });
    exportAntMenu.add(antSimpleItem);
    exportAntMenu.add(antSelfContainedItem);
    fileMenu.add(exportAntMenu);

    exportJavaMenu.setText("Export Java");
    javaSelfContainedItem.setText("as self-contained Source");
    javaSelfContainedItem.setActionCommand("exportjava");
    javaSelfContainedItem.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(final ActionEvent event) {
        SwingUtilities.invokeLater(new ActionRunnable(event, frame));
      }
    });
    javaSimpleItem.setText("using RunPipeline class");
    javaSimpleItem.setActionCommand("exportjavasimple");
    javaSimpleItem.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(final ActionEvent event) {
        SwingUtilities.invokeLater(new ActionRunnable(event, frame));
      }
    });

    // Same order as the Ant submenu: simple variant first, then the self-contained one.
    exportJavaMenu.add(javaSimpleItem);
    exportJavaMenu.add(javaSelfContainedItem);
    fileMenu.add(exportJavaMenu);

    exportXmlItem.setText("Export XML…");
    exportXmlItem.setActionCommand("exportbcf");
    exportXmlItem.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(final ActionEvent event) {
        SwingUtilities.invokeLater(new ActionRunnable(event, frame));
      }
    });
    fileMenu.add(exportXmlItem);

    docsItem.setText("Generate Documentation…");
    docsItem.setActionCommand("exportdocs");
    docsItem.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(final ActionEvent event) {
        SwingUtilities.invokeLater(new ActionRunnable(event, frame));
      }
    });
    fileMenu.add(docsItem);

    preferencesItem.setActionCommand("prefs");
    // Attaches appUI.actionListener only when the item has no listener yet. If the shell returns
    // the same item for every bar, one click therefore calls the handler once, not once per window
    // built.
    if (preferencesItem.getActionListeners().length == 0) {
      preferencesItem.addActionListener(appUI.actionListener);
    }
    // When the system supplies Preferences elsewhere, the item and its separator are left out of
    // the File menu.
    if (!PreferencesItem.isProvidedBySystem()) {
      fileMenu.add(prefsSeparator);
      fileMenu.add(preferencesItem);
    }

    quitItem.setActionCommand("quit");
    if (quitItem.getActionListeners().length == 0) {
      quitItem.addActionListener(appUI.actionListener);
    }
    // Same rule as Preferences. Quit only appears in the File menu when the system does not
    // provide it.
    if (!QuitTrigger.isProvidedBySystem()) {
      fileMenu.add(quitSeparator);
      fileMenu.add(quitItem);
    }
    add(fileMenu);

    editMenu.setText("Edit");

    cutItem.setText("Cut");
    // The command is the name of Swing's standard cut action, so the handler receives the same
    // identifier that TransferHandler uses.
    cutItem.setActionCommand((String)TransferHandler.getCutAction().getValue
                                 (Action.NAME));
    cutItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X,
                                                  Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));

    cutItem.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(final ActionEvent event) {
        SwingUtilities.invokeLater(new ActionRunnable(event, frame));
      }
    });
    editMenu.add(cutItem);

    copyItem.setText("Copy");
    // Uses the standard copy action's name for the same reason as Cut.
    copyItem.setActionCommand((String)TransferHandler.getCopyAction().getValue
                                  (Action.NAME));
    copyItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C,
                                                   Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));

    copyItem.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(final ActionEvent event) {
        SwingUtilities.invokeLater(new ActionRunnable(event, frame));
      }
    });
    editMenu.add(copyItem);

    copyUplItem.setText("Copy as UPL");
    copyUplItem.setActionCommand("copyupl");
    // Adding the Alt mask sets this apart from plain Copy: Cmd or Ctrl plus Alt plus C copies as
    // UPL.
    copyUplItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C,
                                                      Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() +
                                                      ActionEvent.ALT_MASK));
    copyUplItem.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(final ActionEvent event) {
        SwingUtilities.invokeLater(new ActionRunnable(event, frame));
      }
    });
    editMenu.add(copyUplItem);

    pasteItem.setText("Paste");
    // Uses the standard paste action's name, matching Cut and Copy.
    pasteItem.setActionCommand((String)TransferHandler.getPasteAction().getValue
                                   (Action.NAME));
    pasteItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V,
                                                    Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
    pasteItem.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(final ActionEvent event) {
        SwingUtilities.invokeLater(new ActionRunnable(event, frame));
      }
    });
    editMenu.add(pasteItem);

    editMenu.add(editSeparator);

    // Unlike Cut, Copy and Paste, this uses its own command string, so handleAction must recognize
    // "duplicate" directly.
    duplicateItem.setText("Duplicate");
    duplicateItem.setActionCommand("duplicate");
    duplicateItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_D,
                                                        Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
    duplicateItem.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(final ActionEvent event) {
        SwingUtilities.invokeLater(new ActionRunnable(event, frame));
      }
    });
    editMenu.add(duplicateItem);

    add(editMenu);

    pipelineMenu.setText("Pipeline");
    runItem.setText("Run");
    // The constructor can mark this item selected for parameter sets, but its enabled state is set
    // by the frame checks and not by the File menu listener.
    runItem.setActionCommand("runpipeline");
    runItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R,
                                                  Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
    runItem.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(final ActionEvent event) {
        SwingUtilities.invokeLater(new ActionRunnable(event, frame));
      }
    });
    pipelineMenu.add(runItem);

    // This separator is not stored in a field, unlike the others, because nothing refers to it
    // again.
    pipelineMenu.add(new JSeparator());
    simpleViewItem.setText("Simple View");
    simpleViewItem.setActionCommand("simpleui");
    simpleViewItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_U,
                                                         Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
    // A check box menu item toggles its selected state before listeners run, so the handler can
    // read the new state when the queued runnable executes.
    simpleViewItem.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(final ActionEvent event) {
        SwingUtilities.invokeLater(new ActionRunnable(event, frame));
      }
    });
    pipelineMenu.add(simpleViewItem);

    add(pipelineMenu);

    helpMenu.setText("Help");
    // Text and command are set on the shared item every time a bar is built, even when its
    // listener already exists.
    aboutItem.setText("About upCast…");
    aboutItem.setActionCommand("about");
    if (aboutItem.getActionListeners().length == 0) {
      aboutItem.addActionListener(appUI.actionListener);
    }
    // About goes first and is followed by a separator. When the system provides About, the Help
    // menu starts with Information instead.
    if (!AboutItem.isProvidedBySystem()) {
      helpMenu.add(aboutItem);
      helpMenu.add(aboutSeparator);
    }

    sysInfoItem.setText("Information…");
    sysInfoItem.setActionCommand("sysinfo");
    sysInfoItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_I,
                                                      Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
    sysInfoItem.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(final ActionEvent event) {
        SwingUtilities.invokeLater(new ActionRunnable(event, frame));
      }
    });
    helpMenu.add(sysInfoItem);

    licenseItem.setText("License Agreement…");
    licenseItem.setActionCommand("eula");
    licenseItem.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(final ActionEvent event) {
        SwingUtilities.invokeLater(new ActionRunnable(event, frame));
      }
    });
    helpMenu.add(licenseItem);

    logfileItem.setText("Logfile");
    logfileItem.setActionCommand("logfile");
    logfileItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L,
                                                      Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
    logfileItem.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(final ActionEvent event) {
        SwingUtilities.invokeLater(new ActionRunnable(event, frame));
      }
    });
    helpMenu.add(logfileItem);

    // Splits the local information items (system info, license, log) from the documentation and
    // feedback items below it.
    helpMenu.add(helpSeparator);

    upCastDocItem.setText("upCast Documentation…");
    upCastDocItem.setActionCommand("documentation");
    upCastDocItem.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(final ActionEvent event) {
        SwingUtilities.invokeLater(new ActionRunnable(event, frame));
      }
    });
    helpMenu.add(upCastDocItem);

    uplDocItem.setText("UPL Documentation…");
    uplDocItem.setActionCommand("upldoc");
    uplDocItem.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(final ActionEvent event) {
        SwingUtilities.invokeLater(new ActionRunnable(event, frame));
      }
    });
    helpMenu.add(uplDocItem);

    javadocItem.setText("Javadoc API Documentation…");
    javadocItem.setActionCommand("javadoc");
    javadocItem.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(final ActionEvent event) {
        SwingUtilities.invokeLater(new ActionRunnable(event, frame));
      }
    });
    helpMenu.add(javadocItem);

    feedbackItem.setText("Send Feedback…");
    feedbackItem.setActionCommand("feedback");
    feedbackItem.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(final ActionEvent event) {
        SwingUtilities.invokeLater(new ActionRunnable(event, frame));
      }
    });
    helpMenu.add(feedbackItem);

    add(helpMenu);
  }


  /**
   * Hands a menu action over to the application UI, run later on the event thread.
   */
  private class ActionRunnable implements Runnable {

    /**
     * The event as delivered at click time, kept until the queued run executes.
     */
    private ActionEvent event;
    /**
     * Shadows MainMenu.frame. It holds the frame passed in, which is the outer field's value when
     * the item was clicked.
     */
    private JFrame frame;


    /**
     * Captures both values at click time, so the later run uses the same event and window that
     * produced the click.
     */
    public ActionRunnable(final ActionEvent _event, final JFrame _frame) {
      event = _event;
      frame = _frame;
    }


    @Override
    public void run() {
      // Runs on the event thread after the menu event has finished. AppUI picks the action from
      // the event's command and applies it to the stored frame, which may be null.
      appUI.handleAction(event, frame);
    }
  }

}
