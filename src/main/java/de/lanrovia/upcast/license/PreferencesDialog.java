/*
 * Shows a tabbed preferences dialog whose widgets mirror values held by the AppUI given to the
 * constructor: start-up behaviour, log filter and size, template paths, catalogs, font
 * configuration, custom encodings, the license and editor options. The constructor builds the
 * widgets, swaps a placeholder on the License tab for a LicenseDetailsPanel, and then calls
 * loadPreferences to copy stored values into the widgets. savePreferences copies widget state back
 * through app.setPreference. It runs through onWindowClosing, so closing with the title-bar close
 * box and closing with the Close button both save. The "Add…" buttons open a file or folder picker
 * and append the chosen location as a URL line to a text area, while the two license buttons
 * change the app's license and then redraw it through refreshLicenseDisplay.
 */
package de.lanrovia.upcast.license;

import de.lanrovia.upcast.AppUI;

import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * Preferences dialog.
 */
public class PreferencesDialog extends JDialog 
{
    /**
     * Application object that supplies and receives every preference value, the loggers and the
     * license. It is assigned after initComponents, which does not read it, and it must be set
     * before loadPreferences runs.
     */
    private AppUI app;
	/**
	 * Panel that shows the active license's details. The constructor puts it where the
	 * licenseDetailsPanel placeholder was, and refreshLicenseDisplay hands it the current license
	 * each time the License tab is redrawn.
	 */
	private LicenseDetailsPanel licensePanel = new LicenseDetailsPanel();
	private static int unsetValue = -2;



    /**
     * Creates new form PreferencesDialog
     * @param app the app
     * @param parent the preferences dialog's parent frame
     * @param modal flag indicating the dialog's modality
     */
    public PreferencesDialog(AppUI app, java.awt.Frame parent, boolean modal)
    {
        // The parent frame owns the dialog, and the modal flag decides whether showing it blocks
        // input to the application's other windows.
        super(parent, modal);
        // Must run first. It creates closeButton, licenseTabPanel, licenseDetailsPanel and every
        // field that the following steps and loadPreferences touch; before this call they are all
        // null.
        initComponents();
        this.app = app;
        // With Close as the default button, pressing Enter in a component that does not consume
        // Enter itself activates onCloseClicked, which saves and closes the dialog.
        getRootPane().setDefaultButton(closeButton);

        // These constraints copy the ones initComponents gives the placeholder: column 0, row 1,
        // full width, filling both ways, weights 1.0 and insets 10/20/10/20. The license panel
        // therefore takes exactly the placeholder's slot, between the location row above it and
        // the pick button below it.
        GridBagConstraints c2 = new GridBagConstraints();
        c2.gridx = 0;
        c2.gridy = 1;
        c2.gridwidth = GridBagConstraints.REMAINDER;
        c2.fill = GridBagConstraints.BOTH;
        c2.anchor = GridBagConstraints.PAGE_START;
        c2.weightx = 1.00;
        c2.weighty = 1.00;
        c2.insets = new Insets(10, 20, 10, 20);

        // replace the placeholder panel with the license details panel
        licenseTabPanel.remove(licenseDetailsPanel);
        licenseTabPanel.add(licensePanel, c2);
        // Marks the tab's layout stale after the swap. The pack() at the end of
        // refreshLicenseDisplay, reached through loadPreferences, then lays out the panel and
        // sizes the dialog around it.
        licenseTabPanel.invalidate();
       
        // Runs last because it reads app and writes into widgets that exist only after
        // initComponents. It ends in refreshLicenseDisplay, which needs licensePanel to be in
        // place already.
        loadPreferences();
    }



    /** This method is called from within the constructor to
     * initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc=" Generated Code ">//GEN-BEGIN:initComponents
    private void initComponents() {
        // Every widget is created first and only then configured and added to its panel, so any
        // widget can be referenced while another is being set up.
        popupMenu = new javax.swing.JPopupMenu();
        offItem = new javax.swing.JMenuItem();
        fatalItem = new javax.swing.JMenuItem();
        tabs = new javax.swing.JTabbedPane();
        applicationPanel = new javax.swing.JPanel();
        newDocOnLaunchCheck = new javax.swing.JCheckBox();
        reopenDocsCheck = new javax.swing.JCheckBox();
        recentPanel = new javax.swing.JPanel();
        recentLabel = new javax.swing.JLabel();
        recentCountField = new javax.swing.JTextField();
        recentSuffixLabel = new javax.swing.JLabel();
        updatesPanel = new javax.swing.JPanel();
        checkVersionCheck = new javax.swing.JCheckBox();
        checkUpdatesButton = new javax.swing.JButton();
        showAssistantCheck = new javax.swing.JCheckBox();
        viewSwitchPanel = new javax.swing.JPanel();
        viewSwitchLabel = new javax.swing.JLabel();
        viewSwitchCombo = new javax.swing.JComboBox();
        logPanel = new javax.swing.JPanel();
        logFilterLabel = new javax.swing.JLabel();
        logFilterCombo = new javax.swing.JComboBox();
        logSizeLabel = new javax.swing.JLabel();
        logSizePanel = new javax.swing.JPanel();
        logSizeField = new javax.swing.JTextField();
        kbLabel = new javax.swing.JLabel();
        logSizeNoteLabel = new javax.swing.JLabel();
        templatePathsPanel = new javax.swing.JPanel();
        templatePathsScroll = new javax.swing.JScrollPane();
        templatePathsArea = new javax.swing.JTextArea();
        templatesTitleLabel = new javax.swing.JLabel();
        addPathButton = new javax.swing.JButton();
        catalogsPanel = new javax.swing.JPanel();
        catalogsScroll = new javax.swing.JScrollPane();
        catalogsArea = new javax.swing.JTextArea();
        catalogLabel = new javax.swing.JLabel();
        addCatalogButton = new javax.swing.JButton();
        catalogStatusLabel = new javax.swing.JLabel();
        insertCatalogDefaultsButton = new javax.swing.JButton();
        fontPanel = new javax.swing.JPanel();
        fontConfigTitleLabel = new javax.swing.JLabel();
        fontHintLabel = new javax.swing.JLabel();
        fontConfigScroll = new javax.swing.JScrollPane();
        fontConfigArea = new javax.swing.JTextArea();
        encodingsPanel = new javax.swing.JPanel();
        encodingsTitleLabel = new javax.swing.JLabel();
        encodingsHintLabel = new javax.swing.JLabel();
        encodingsScroll = new javax.swing.JScrollPane();
        encodingsArea = new javax.swing.JTextArea();
        encodingsButtonPanel = new javax.swing.JPanel();
        addEncodingsFolderButton = new javax.swing.JButton();
        addEncodingButton = new javax.swing.JButton();
        insertEncodingDefaultsButton = new javax.swing.JButton();
        licenseTabPanel = new javax.swing.JPanel();
        licenseDetailsPanel = new javax.swing.JPanel();
        licenseLocationLabel = new javax.swing.JLabel();
        licensePathField = new javax.swing.JTextField();
        importLicenseButton = new javax.swing.JButton();
        pickLicenseButton = new javax.swing.JButton();
        editorPanel = new javax.swing.JPanel();
        autoCloseBracketCheck = new javax.swing.JCheckBox();
        highlightMatchingBracketsCheck = new javax.swing.JCheckBox();
        optionsLabel = new javax.swing.JLabel();
        autoIndentCheck = new javax.swing.JCheckBox();
        hyperlinksCheck = new javax.swing.JCheckBox();
        markOccurrencesCheck = new javax.swing.JCheckBox();
        showInvisiblesCheck = new javax.swing.JCheckBox();
        tabulatorsLabel = new javax.swing.JLabel();
        tabsAsSpacesCheck = new javax.swing.JCheckBox();
        tabSizePanel = new javax.swing.JPanel();
        tabSizeLabel = new javax.swing.JLabel();
        tabSizeField = new javax.swing.JTextField();
        spacesLabel = new javax.swing.JLabel();
        spacerPanel = new javax.swing.JPanel();
        restartNoteLabel = new javax.swing.JLabel();
        closeButton = new javax.swing.JButton();

        popupMenu.setComponentPopupMenu(popupMenu);

        offItem.setText("OFF");
        popupMenu.add(offItem);

        fatalItem.setText("FATAL");
        popupMenu.add(fatalItem);

        // With DO_NOTHING_ON_CLOSE the close box does not hide the dialog by itself. The listener
        // below sends it to onWindowClosing, which saves and disposes, so the close box and the
        // Close button share one save path.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setTitle("upCast RT Preferences");
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                onWindowClosing(evt);
            }
        });
        // The content pane holds two rows: the tab pane in row 0 and the Close button in row 1.
        getContentPane().setLayout(new java.awt.GridBagLayout());

        applicationPanel.setOpaque(false);
        // The Application tab is a single-column grid. Rows 0 to 7 hold the two launch checkboxes,
        // the recent-documents row, the updates row, the assistant checkbox, the view-switch row,
        // the log panel and the template-path panel.
        applicationPanel.setLayout(new java.awt.GridBagLayout());

        newDocOnLaunchCheck.setText("Create new document on launch when no others are open");
        newDocOnLaunchCheck.setContentAreaFilled(false);
        newDocOnLaunchCheck.setMargin(new java.awt.Insets(0, 0, 0, 0));
        java.awt.GridBagConstraints gridBagConstraints;
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(0, 8, 0, 0);
        applicationPanel.add(newDocOnLaunchCheck, gridBagConstraints);

        reopenDocsCheck.setText("Re-open documents that were open when last quitting");
        reopenDocsCheck.setContentAreaFilled(false);
        reopenDocsCheck.setMargin(new java.awt.Insets(0, 0, 0, 0));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(0, 8, 0, 0);
        applicationPanel.add(reopenDocsCheck, gridBagConstraints);

        recentPanel.setOpaque(false);
        recentPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEADING, 2, 0));

        recentLabel.setText("Remember the most recent");
        recentPanel.add(recentLabel);

        // The "20" is shown only until loadPreferences overwrites it with the stored
        // RecentDocumentsCount, for which it passes "10" as the fallback.
        recentCountField.setText("20");
        recentCountField.setMinimumSize(new java.awt.Dimension(60, 22));
        recentCountField.setPreferredSize(new java.awt.Dimension(60, 22));
        recentPanel.add(recentCountField);

        recentSuffixLabel.setText("pipeline documents.");
        recentPanel.add(recentSuffixLabel);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        // The left inset of 60, against 8 for the checkboxes, indents this row beneath the re-open
        // checkbox above it.
        gridBagConstraints.insets = new java.awt.Insets(0, 60, 8, 0);
        applicationPanel.add(recentPanel, gridBagConstraints);

        updatesPanel.setOpaque(false);
        updatesPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 0, 0));

        checkVersionCheck.setText("Check for updates on launch");
        checkVersionCheck.setContentAreaFilled(false);
        checkVersionCheck.setMargin(new java.awt.Insets(0, 0, 0, 0));
        updatesPanel.add(checkVersionCheck);

        checkUpdatesButton.setText("Check for updates now…");
        // The button starts an update check explicitly. It is separate from the launch-time check
        // that checkVersionCheck switches on.
        checkUpdatesButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                checkForUpdates(evt);
            }
        });
        updatesPanel.add(checkUpdatesButton);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(0, 8, 0, 0);
        applicationPanel.add(updatesPanel, gridBagConstraints);

        showAssistantCheck.setText("Show template assistant on launch");
        showAssistantCheck.setContentAreaFilled(false);
        showAssistantCheck.setMargin(new java.awt.Insets(0, 0, 0, 0));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(0, 8, 0, 0);
        applicationPanel.add(showAssistantCheck, gridBagConstraints);

        viewSwitchPanel.setOpaque(false);
        viewSwitchPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEADING, 0, 0));

        viewSwitchLabel.setText("When switching between Simple View and Edit View:");
        viewSwitchPanel.add(viewSwitchLabel);

        // The position of each entry matters. loadPreferences and savePreferences map index 0 to
        // "keep", 1 to "restore-size" and 2 to "restore-all", so inserting or reordering entries
        // changes which value is stored.
        viewSwitchCombo.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "keep current window size and position", "remember and restore window size", "remember and restore all, window size and position" }));
        viewSwitchCombo.setToolTipText("set whether you want to remember and recall window size, window position or both for each of the pipeline window display modes, Simple View and Edit View");
        viewSwitchPanel.add(viewSwitchCombo);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(0, 14, 0, 0);
        applicationPanel.add(viewSwitchPanel, gridBagConstraints);

        logPanel.setOpaque(false);
        logPanel.setLayout(new java.awt.GridBagLayout());

        logFilterLabel.setText("Log filter:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_END;
        gridBagConstraints.insets = new java.awt.Insets(0, 8, 0, 8);
        logPanel.add(logFilterLabel, gridBagConstraints);

        // The combo is editable so the user can type a full filter specification rather than only
        // pick a level name. savePreferences reads the editor text for that reason, and the index
        // 4 ("INFO") selected here is replaced by loadPreferences.
        logFilterCombo.setEditable(true);
        logFilterCombo.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "OFF", "FATAL", "ERROR", "WARN", "INFO", "DEBUG", "VERBOSE", "DETAIL", "TRACE" }));
        logFilterCombo.setSelectedIndex(4);
        logFilterCombo.setToolTipText("<html><p>SYNTAX: whitespace- or comma-separated tokens executed in the specified sequence.</p> <p></p> <p><code>+off, +fatal, +error, +warn, +info, +debug, +verbose, +detail, +all</code> : enable the respective message type</p> <p><code>-off, -fatal, -error, -warn, -info, -debug, -verbose, -detail, -all</code> : disable the respective message type</p> <p><code>+msgconstantname</code> : enable that message</p> <p><code>-msgconstantname</code> : disable that message</p> <p></p> <p>When empty, default settings (<code>INFO</code> and higher) apply. When the filter specification string starts with an exclamation mark, it overrides an externally (via Java system property <code>de.lanrovia.logfilterspec</code> supplied configuration.</p> </html> ");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.weightx = 1.0;
        logPanel.add(logFilterCombo, gridBagConstraints);

        logSizeLabel.setText("Log file size limit:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_END;
        gridBagConstraints.insets = new java.awt.Insets(0, 8, 0, 8);
        logPanel.add(logSizeLabel, gridBagConstraints);

        logSizePanel.setOpaque(false);
        logSizePanel.setLayout(new java.awt.GridBagLayout());

        // The value is in kilobytes. loadPreferences divides the stored byte count by 1024 and
        // savePreferences multiplies it back, so the 8192 shown here equals the 8388608-byte
        // fallback.
        logSizeField.setText("8192");
        logSizeField.setMinimumSize(new java.awt.Dimension(60, 22));
        logSizeField.setPreferredSize(new java.awt.Dimension(60, 22));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        logSizePanel.add(logSizeField, gridBagConstraints);

        kbLabel.setText("kb");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        logSizePanel.add(kbLabel, gridBagConstraints);

        // Style 0 is plain and size 10 is used for small notes. The bold section titles further
        // down use style 1 at size 13.
        logSizeNoteLabel.setFont(new java.awt.Font("Lucida Grande", 0, 10));
        logSizeNoteLabel.setText("(re-launch upCast RT for the new value to take effect)");
        logSizeNoteLabel.setHorizontalTextPosition(javax.swing.SwingConstants.LEADING);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(2, 12, 0, 8);
        logSizePanel.add(logSizeNoteLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        logPanel.add(logSizePanel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.FIRST_LINE_START;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(10, 6, 10, 0);
        applicationPanel.add(logPanel, gridBagConstraints);

        templatePathsPanel.setOpaque(false);
        templatePathsPanel.setLayout(new java.awt.GridBagLayout());

        templatePathsArea.setColumns(20);
        templatePathsArea.setRows(5);
        templatePathsScroll.setViewportView(templatePathsArea);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.PAGE_START;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(10, 20, 10, 20);
        // The scroll pane spans four columns and takes all spare width and height, because both of
        // its weights are 1.0. The text area grows with the dialog while the title row and button
        // row keep their natural size.
        templatePathsPanel.add(templatePathsScroll, gridBagConstraints);

        templatesTitleLabel.setFont(new java.awt.Font("Lucida Grande", 1, 13));
        templatesTitleLabel.setText("Pipeline Template Paths");
        templatePathsPanel.add(templatesTitleLabel, new java.awt.GridBagConstraints());

        addPathButton.setText("Add Path…");
        // The picker's result is appended as a new line, so existing paths are kept and not
        // replaced.
        addPathButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                addTemplatePath(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 10, 20);
        templatePathsPanel.add(addPathButton, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(20, 14, 0, 0);
        // With weighty 1.0 this panel takes the Application tab's leftover height, so the path
        // list stretches and the rows above it stay compact.
        applicationPanel.add(templatePathsPanel, gridBagConstraints);

        // Tabs appear in the order they are added: Application Settings, Catalogs, Font
        // Configuration, Encodings, License and Editor.
        tabs.addTab("Application Settings", applicationPanel);

        catalogsPanel.setOpaque(false);
        catalogsPanel.setLayout(new java.awt.GridBagLayout());

        catalogsArea.setColumns(20);
        catalogsArea.setRows(5);
        catalogsScroll.setViewportView(catalogsArea);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.PAGE_START;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(10, 20, 10, 20);
        catalogsPanel.add(catalogsScroll, gridBagConstraints);

        catalogLabel.setFont(new java.awt.Font("Lucida Grande", 1, 13));
        catalogLabel.setText("Catalog files");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(10, 20, 0, 20);
        catalogsPanel.add(catalogLabel, gridBagConstraints);

        addCatalogButton.setText("Add Catalog…");
        addCatalogButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                addCatalogFile(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 10, 20);
        catalogsPanel.add(addCatalogButton, gridBagConstraints);

        catalogStatusLabel.setFont(new java.awt.Font("Lucida Grande", 0, 10));
        // Three spaces, rather than an empty string, give the label one line of text height,
        // because a JLabel with empty text and no icon prefers a size of its insets only. Nothing
        // else in this class sets its text.
        catalogStatusLabel.setText("   ");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(10, 20, 0, 20);
        catalogsPanel.add(catalogStatusLabel, gridBagConstraints);

        insertCatalogDefaultsButton.setText("Insert upCast defaults");
        // Prepends the default catalog block without clearing what the user has already entered.
        insertCatalogDefaultsButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                insertDefaultCatalogs(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets = new java.awt.Insets(0, 20, 10, 0);
        catalogsPanel.add(insertCatalogDefaultsButton, gridBagConstraints);

        tabs.addTab("Catalogs", catalogsPanel);

        fontPanel.setOpaque(false);
        fontPanel.setLayout(new java.awt.GridBagLayout());

        fontConfigTitleLabel.setFont(new java.awt.Font("Lucida Grande", 1, 13));
        fontConfigTitleLabel.setText("Font configuration");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(10, 20, 0, 20);
        fontPanel.add(fontConfigTitleLabel, gridBagConstraints);

        fontHintLabel.setFont(new java.awt.Font("Lucida Grande", 0, 10));
        fontHintLabel.setText("(use to override or append to the default font configuration, see manual for syntax and semantics)");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(10, 20, 0, 20);
        fontPanel.add(fontHintLabel, gridBagConstraints);

        fontConfigArea.setColumns(20);
        fontConfigArea.setRows(5);
        // Font configuration is plain free text. Unlike catalogs and encodings it has no picker or
        // insert-defaults button, and its loadPreferences fallback is the empty string.
        fontConfigScroll.setViewportView(fontConfigArea);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(10, 20, 10, 20);
        fontPanel.add(fontConfigScroll, gridBagConstraints);

        tabs.addTab("Font Configuration", fontPanel);

        encodingsPanel.setOpaque(false);
        encodingsPanel.setLayout(new java.awt.GridBagLayout());

        encodingsTitleLabel.setFont(new java.awt.Font("Lucida Grande", 1, 13));
        encodingsTitleLabel.setText("Custom Encodings");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(10, 20, 0, 20);
        encodingsPanel.add(encodingsTitleLabel, gridBagConstraints);

        encodingsHintLabel.setFont(new java.awt.Font("Lucida Grande", 0, 10));
        encodingsHintLabel.setText("(One custom encoding file reference per line. Use absolute file references in URL format.)");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(10, 20, 0, 20);
        encodingsPanel.add(encodingsHintLabel, gridBagConstraints);

        encodingsArea.setColumns(20);
        encodingsArea.setRows(5);
        encodingsScroll.setViewportView(encodingsArea);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(10, 20, 10, 20);
        encodingsPanel.add(encodingsScroll, gridBagConstraints);

        encodingsButtonPanel.setOpaque(false);
        // Right-aligned FlowLayout keeps the two add buttons together at the right edge of row 3,
        // opposite the defaults button in column 0.
        encodingsButtonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 5, 0));

        addEncodingsFolderButton.setText("Add Encodings Folder…");
        addEncodingsFolderButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                addEncodingsFolder(evt);
            }
        });
        encodingsButtonPanel.add(addEncodingsFolderButton);

        addEncodingButton.setText("Add Encoding…");
        addEncodingButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                addEncodingFile(evt);
            }
        });
        encodingsButtonPanel.add(addEncodingButton);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.FIRST_LINE_END;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 20);
        encodingsPanel.add(encodingsButtonPanel, gridBagConstraints);

        insertEncodingDefaultsButton.setText("Insert upCast defaults");
        insertEncodingDefaultsButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                insertDefaultEncodings(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.insets = new java.awt.Insets(0, 20, 10, 0);
        encodingsPanel.add(insertEncodingDefaultsButton, gridBagConstraints);

        tabs.addTab("Encodings", encodingsPanel);

        licenseTabPanel.setAlignmentX(0.0F);
        licenseTabPanel.setAlignmentY(0.0F);
        licenseTabPanel.setOpaque(false);
        licenseTabPanel.setLayout(new java.awt.GridBagLayout());

        // This titled panel is a placeholder with no children. The constructor removes it before
        // the dialog is shown and adds licensePanel with matching constraints, so its border and
        // empty layout never appear.
        licenseDetailsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Active License Details"));
        licenseDetailsPanel.setAlignmentX(0.0F);
        licenseDetailsPanel.setAlignmentY(0.0F);
        licenseDetailsPanel.setOpaque(false);
        licenseDetailsPanel.setLayout(new java.awt.GridBagLayout());
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.PAGE_START;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(10, 20, 10, 20);
        licenseTabPanel.add(licenseDetailsPanel, gridBagConstraints);

        licenseLocationLabel.setText("License location:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(10, 20, 0, 12);
        licenseTabPanel.add(licenseLocationLabel, gridBagConstraints);

        // The field is read-only. It shows the license URL or a no-license notice, and only
        // refreshLicenseDisplay sets it; the "jTextField1" text is replaced during construction,
        // through loadPreferences.
        licensePathField.setEditable(false);
        licensePathField.setText("jTextField1");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipadx = 4;
        gridBagConstraints.ipady = 4;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(8, 0, 0, 20);
        licenseTabPanel.add(licensePathField, gridBagConstraints);

        importLicenseButton.setText("Import new License…");
        // Importing replaces the app's active license and then redraws the License tab.
        importLicenseButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                importLicense(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(8, 0, 0, 20);
        licenseTabPanel.add(importLicenseButton, gridBagConstraints);

        pickLicenseButton.setText("Pick from available Licenses…");
        // Lets the app choose a license and then redraws the License tab with whatever license app
        // holds afterwards.
        pickLicenseButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                pickLicense(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 20, 0);
        licenseTabPanel.add(pickLicenseButton, gridBagConstraints);

        tabs.addTab("License", licenseTabPanel);

        editorPanel.setOpaque(false);
        // The Editor tab puts labels in column 0 and options in column 1. Options occupy rows 0 to
        // 9 and a spacer sits in row 10; row 2 has no component, and GridBagLayout gives an empty
        // row no height.
        editorPanel.setLayout(new java.awt.GridBagLayout());

        autoCloseBracketCheck.setText("Auto-insert closing bracket");
        autoCloseBracketCheck.setContentAreaFilled(false);
        autoCloseBracketCheck.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        editorPanel.add(autoCloseBracketCheck, gridBagConstraints);

        highlightMatchingBracketsCheck.setText("Highlight matching bracket");
        highlightMatchingBracketsCheck.setContentAreaFilled(false);
        highlightMatchingBracketsCheck.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        editorPanel.add(highlightMatchingBracketsCheck, gridBagConstraints);

        optionsLabel.setText("Options:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        editorPanel.add(optionsLabel, gridBagConstraints);

        autoIndentCheck.setText("Auto-indent");
        autoIndentCheck.setContentAreaFilled(false);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        editorPanel.add(autoIndentCheck, gridBagConstraints);

        hyperlinksCheck.setText("Enable hyperlinks");
        hyperlinksCheck.setToolTipText("opening hyperlinks is not yet supported");
        hyperlinksCheck.setContentAreaFilled(false);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        editorPanel.add(hyperlinksCheck, gridBagConstraints);

        markOccurrencesCheck.setText("Mark occurrences");
        markOccurrencesCheck.setContentAreaFilled(false);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        editorPanel.add(markOccurrencesCheck, gridBagConstraints);

        showInvisiblesCheck.setText("Show invisibles");
        showInvisiblesCheck.setToolTipText("showing invisible characters is not implemented yet - SORRY!");
        showInvisiblesCheck.setContentAreaFilled(false);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        editorPanel.add(showInvisiblesCheck, gridBagConstraints);

        tabulatorsLabel.setText("Tabulators:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.insets = new java.awt.Insets(40, 20, 0, 0);
        editorPanel.add(tabulatorsLabel, gridBagConstraints);

        tabsAsSpacesCheck.setText("Insert tabs as spaces");
        tabsAsSpacesCheck.setContentAreaFilled(false);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(40, 0, 0, 0);
        editorPanel.add(tabsAsSpacesCheck, gridBagConstraints);

        tabSizePanel.setOpaque(false);
        // A GridLayout of one row and three columns with 3-pixel gaps gives the label, the field
        // and "spaces" equal widths.
        tabSizePanel.setLayout(new java.awt.GridLayout(1, 3, 3, 0));

        tabSizeLabel.setText("Tab size:");
        tabSizePanel.add(tabSizeLabel);

        tabSizeField.setColumns(3);
        // Like licensePathField, this text is overwritten by loadPreferences with the stored
        // EditorTabWidth, for which 4 is the fallback.
        tabSizeField.setText("jTextField1");
        tabSizePanel.add(tabSizeField);

        spacesLabel.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        spacesLabel.setText("spaces");
        tabSizePanel.add(spacesLabel);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(0, 4, 0, 0);
        editorPanel.add(tabSizePanel, gridBagConstraints);

        spacerPanel.setOpaque(false);

        org.jdesktop.layout.GroupLayout spacerPanelLayout = new org.jdesktop.layout.GroupLayout(spacerPanel);
        spacerPanel.setLayout(spacerPanelLayout);
        spacerPanelLayout.setHorizontalGroup(
            spacerPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(0, 10, Short.MAX_VALUE)
        );
        spacerPanelLayout.setVerticalGroup(
            spacerPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(0, 10, Short.MAX_VALUE)
        );

        // The spacer sits below every option. With weighty 1.0 it absorbs the spare height, so the
        // options stay packed at the top of the Editor tab instead of spreading out vertically.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 10;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.FIRST_LINE_START;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        editorPanel.add(spacerPanel, gridBagConstraints);

        restartNoteLabel.setText("Any changes on this page require a restart of the application to take effect.");
        // Disabling the label only greys its text, so the note reads as secondary information.
        restartNoteLabel.setEnabled(false);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 9;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(20, 0, 0, 0);
        editorPanel.add(restartNoteLabel, gridBagConstraints);

        tabs.addTab("Editor", editorPanel);

        // The tab pane fills row 0 and takes all extra space in both directions, leaving row 1 at
        // the natural height of the Close button.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.FIRST_LINE_START;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        getContentPane().add(tabs, gridBagConstraints);

        closeButton.setText("Close");
        closeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onCloseClicked(evt);
            }
        });
        // The EAST anchor with weightx 1.0 keeps Close at the right edge under the tabs, 20 pixels
        // in from the right and bottom.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 20, 20);
        getContentPane().add(closeButton, gridBagConstraints);

        // Sizes the dialog to its preferred layout. refreshLicenseDisplay packs again once real
        // license data is shown.
        pack();
    }
    // </editor-fold>//GEN-END:initComponents

	
	
	private void addTemplatePath(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_addTemplatePath

		java.util.Vector filter = new java.util.Vector();
		
       	// Opens a folder picker owned by a new JFrame, passing the "pipelinetemplates" key and the
       	// app's preferences. A null result leaves the text area unchanged.
       	de.lanrovia.util.inout.DiskFile diskloc = 
           	de.lanrovia.util.inout.DiskFile.PickFolder(new JFrame(), "Select pipeline templates folder", 
			"pipelinetemplates", null, app.getPreferences());

     	if (diskloc!=null) {
			// trim() removes leading and trailing whitespace, line breaks included, so the
			// remaining text never ends in a break. Exactly one "\n" separates the old text from
			// the new URL whenever the old text is non-empty. For example, "a\n\n" becomes "a\n"
			// followed by the URL, and an empty area gets the URL alone.
			String prefs = templatePathsArea.getText().trim();
			if (!prefs.endsWith("\n") && !prefs.endsWith("\r\n") && !prefs.endsWith("\r") && prefs.trim().length()!=0) prefs+="\n";
			// Each entry is written as the picked location's URL string on its own line. The text
			// is only stored when the dialog closes.
			prefs+=diskloc.toURLString();
			templatePathsArea.setText(prefs);
		}
	}//GEN-LAST:event_addTemplatePath

	
	
	/**
	 * Prepends the same block that loadPreferences passes as the CustomEncodings fallback, keeping
	 * any existing text below it. Nothing checks for a copy that is already there, so pressing the
	 * button twice inserts the block twice.
	 */
	private void insertDefaultEncodings(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_insertDefaultEncodings
		
		// The ${application:BundledResources} token is written into the text verbatim; this class
		// does not expand it.
		encodingsArea.setText(
			"// upCast's bundled default encoding files:\n"+
			"${application:BundledResources}/encodings/\n\n"+
			"// add your own custom *.encoding files or search folders below here:\n"+
			encodingsArea.getText());
		
	}//GEN-LAST:event_insertDefaultEncodings

	
	
	/**
	 * Same as insertDefaultEncodings but for catalogs: prepends the block that loadPreferences
	 * uses as the Catalogs fallback, with no check for an existing copy.
	 */
	private void insertDefaultCatalogs(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_insertDefaultCatalogs
		
		catalogsArea.setText(
			"// upCast's bundled default catalog file:\n"+
			"${application:BundledResources}/root-catalog\n\n"+
			"// add your own catalogs below here:\n"+
			catalogsArea.getText());
		
	}//GEN-LAST:event_insertDefaultCatalogs

	
	
	/**
	 * Appends a folder to the encodings list in the same way addTemplatePath appends template
	 * folders, using the "customencodings" picker key. Folders and single files end up in the one
	 * list.
	 */
	private void addEncodingsFolder(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_addEncodingsFolder

		java.util.Vector filter = new java.util.Vector();
		
       	de.lanrovia.util.inout.DiskFile diskloc = 
           	de.lanrovia.util.inout.DiskFile.PickFolder(new JFrame(), "Select folder with custom encoding (*.encoding) files", 
			"customencodings", null, app.getPreferences());

     	if (diskloc!=null) {
			String encodings = encodingsArea.getText().trim();
			// Same rule as in addTemplatePath: after trimming, a single "\n" is added only when
			// earlier text remains.
			if (!encodings.endsWith("\n") && !encodings.endsWith("\r\n") && !encodings.endsWith("\r") && encodings.trim().length()!=0) encodings+="\n";
			encodings+=diskloc.toURLString();
			encodingsArea.setText(encodings);
		}
	}//GEN-LAST:event_addEncodingsFolder

	

	/**
	 * Picks a single file rather than a folder, with the same "customencodings" key as
	 * addEncodingsFolder, and appends its URL as a new line of encodingsArea.
	 */
	private void addEncodingFile(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_addEncodingFile

		java.util.Vector filter = new java.util.Vector();
		filter.add(new de.lanrovia.util.enc.UnicodeTranslator.EncodingFileFilter());
		
       	de.lanrovia.util.inout.DiskFile diskloc = 
           	de.lanrovia.util.inout.DiskFile.PickFileOpen(new JFrame(), "Select custom encoding (*.encoding)", 
			"customencodings", null, app.getPreferences());

     	if (diskloc!=null) {
			String encoding = encodingsArea.getText().trim();
			// Same trim-then-separate rule as the other add handlers, so the list never gains
			// blank lines from appending.
			if (!encoding.endsWith("\n") && !encoding.endsWith("\r\n") && !encoding.endsWith("\r") && encoding.trim().length()!=0) encoding+="\n";
			encoding+=diskloc.toURLString();
			encodingsArea.setText(encoding);
		}
	}//GEN-LAST:event_addEncodingFile

	
	
	/**
	 * Handles the Close button. Every activation ends in onWindowClosing; the Alt-held case below
	 * adds an extra step first.
	 */
	private void onCloseClicked(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_onCloseClicked
		// The mask test is true only when Alt was held as Close was activated. In that case the
		// widget values are pushed into app and app.saveUserPreferences is called as well; a plain
		// click skips this step.
		if ( (evt.getModifiers()&java.awt.event.ActionEvent.ALT_MASK)==java.awt.event.ActionEvent.ALT_MASK ) {
			savePreferences();
			app.saveUserPreferences();
		}	
		
		// onWindowClosing never reads its event, so null is accepted. It saves into app and
		// disposes, so every Close path ends in the same save and teardown.
		onWindowClosing(null);
	}//GEN-LAST:event_onCloseClicked

	
	
	/**
	 * Shared close path for the close box and the Close button. Widget values are written into app
	 * before the dialog is hidden and disposed, so closing the dialog never discards edits.
	 */
	private void onWindowClosing(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_onWindowClosing
		savePreferences();
		setVisible(false);
		dispose();
	}//GEN-LAST:event_onWindowClosing

	/**
	 * app.checkLicense decides the active license. The redraw afterwards shows its URL and
	 * details, or the no-license notice if app then holds none.
	 */
	private void pickLicense(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_pickLicense
		app.checkLicense();
		refreshLicenseDisplay();
	}//GEN-LAST:event_pickLicense

	/**
	 * Single-file picker using the "xmlcatalog" key. A non-null result is appended as a URL line
	 * to catalogsArea with the same one-newline rule as addTemplatePath; the file's content is not
	 * checked here.
	 */
	private void addCatalogFile(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_addCatalogFile
		de.lanrovia.util.inout.DiskFile dloc = 
			de.lanrovia.util.inout.DiskFile.PickFileOpen(new JFrame(), "Select OASIS or XML catalog file", 
			"xmlcatalog", null, app.getPreferences());
			
			if (dloc!=null) {
				String catalogs = catalogsArea.getText().trim();
				if (!catalogs.endsWith("\n") && !catalogs.endsWith("\r\n") && !catalogs.endsWith("\r") && catalogs.trim().length()!=0) catalogs+="\n";
				catalogs+=dloc.toURLString();
				catalogsArea.setText(catalogs);
			}
		
	}//GEN-LAST:event_addCatalogFile

	/**
	 * A new UpdateChecker bound to app is created for each click, and this dialog keeps no
	 * reference to it.
	 */
	private void checkForUpdates(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_checkForUpdates
		// Passes true to checkForUpdates, as this is an explicit request from the user rather than the check
		// on launch.
		de.lanrovia.util.UpdateChecker u = new de.lanrovia.util.UpdateChecker(app);
		u.checkForUpdates(true);
	}//GEN-LAST:event_checkForUpdates

	/**
	 * The value app.importLicense returns, given this dialog's root pane, becomes the application
	 * license, and the License tab is then redrawn to match.
	 */
	private void importLicense(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_importLicense
		app.setApplicationLicense(app.importLicense(getRootPane()));
		refreshLicenseDisplay();
	}//GEN-LAST:event_importLicense



	/**
	 * Copies stored values into the widgets. Each getter names a key and a fallback value, and
	 * several fallbacks differ from the initial widget text; for example, RecentDocumentsCount
	 * falls back to "10" while the field starts at "20". Called once, from the constructor.
	 */
	private void loadPreferences() {
		// The log filter is taken from the live external logger, not from the LogFilterSpec key
		// that savePreferences writes. Because the combo is editable, a filter string that matches
		// none of the nine level names still appears as its text.
		logFilterCombo.setSelectedItem(app.getExternalLogger().getFilter().toString());
		checkVersionCheck.setSelected( app.getPreferenceAsBoolean("CheckVersionOnLaunch", false) );
		newDocOnLaunchCheck.setSelected( app.getPreferenceAsBoolean("OpenNewDocOnLaunch", true) );
		reopenDocsCheck.setSelected( app.getPreferenceAsBoolean("OpenLastOpenDocsOnLaunch", true) );
		recentCountField.setText( app.getPreferenceAsString("RecentDocumentsCount", "10") );
		// The catalog and encoding fallbacks are the same blocks that insertDefaultCatalogs and
		// insertDefaultEncodings prepend, so those buttons restore the text a missing key would
		// give.
		catalogsArea.setText( app.getPreferenceAsString("Catalogs", 
				"// upCast's bundled default catalog file:\n"+
				"${application:BundledResources}/root-catalog\n\n"+
				"// add your own catalogs below here:\n"
			)
		);
		encodingsArea.setText( app.getPreferenceAsString("CustomEncodings",
				"// upCast's bundled default encoding files:\n"+
				"${application:BundledResources}/encodings/\n\n"+
				"// add your own custom *.encoding files or search folders below here:\n"
			)
		);
		fontConfigArea.setText(	app.getPreferenceAsString("FontConfiguration", "") );
		// Template paths have a default block here but no insert-defaults button, so only this
		// fallback supplies it.
		templatePathsArea.setText(	app.getPreferenceAsString("PipelineTemplatePaths", 
				"// upCast's bundled templates:\n"+
				"${application:BundledResources}/templates\n\n"+
				"// add your own pipeline template paths here:\n"
			) 
		);

		highlightMatchingBracketsCheck.setSelected(app.getPreferenceAsBoolean("EditorShowMatchingBrackets", true));
		autoIndentCheck.setSelected(app.getPreferenceAsBoolean("EditorAutoIndent", true));
		autoCloseBracketCheck.setSelected(app.getPreferenceAsBoolean("EditorAutoBalance", true));
		hyperlinksCheck.setSelected(app.getPreferenceAsBoolean("EditorEnableHyperlinks", false));
		markOccurrencesCheck.setSelected(app.getPreferenceAsBoolean("EditorMarkOccurrences", false));
		showInvisiblesCheck.setSelected(app.getPreferenceAsBoolean("EditorShowInvisibles", false));
		tabsAsSpacesCheck.setSelected(app.getPreferenceAsBoolean("EditorTabAsSpaces", false));
		// The integer is turned into text with ""+; savePreferences parses it back with
		// Integer.parseInt.
		tabSizeField.setText(""+(app.getPreferenceAsInt("EditorTabWidth", 4)));
		
		// The comparison ignores case, so "Restore-All" selects index 2. Any other value,
		// including the "keep" fallback, selects index 0, and savePreferences always writes the
		// lower-case form back.
		String viewSwitch = app.getPreferenceAsString("ViewSwitchBehaviour", "keep");
		if (viewSwitch.equalsIgnoreCase("restore-size")) viewSwitchCombo.setSelectedIndex(1);
		else if (viewSwitch.equalsIgnoreCase("restore-all")) viewSwitchCombo.setSelectedIndex(2);
		else viewSwitchCombo.setSelectedIndex(0);
		// Stored in bytes and shown in kilobytes: 8388608 / 1024 = 8192. Integer division drops
		// the remainder, so a stored 1000000 shows as 976 and is saved back as 976 * 1024 =
		// 999424.
		logSizeField.setText(""+(app.getPreferenceAsInt("LogfileSizeLimit", 8388608)/1024) );
		
		showAssistantCheck.setSelected( app.getPreferenceAsBoolean("ShowAssistantOnLaunch", true) );
		
		// Fills the license path and details and then calls pack(), so loading ends with the
		// dialog sized to its content.
		refreshLicenseDisplay();
	}
	
	
	
	/**
	 * Writes every widget back through app.setPreference and applies the log filter to the
	 * external logger at once. This method only updates app; onCloseClicked calls
	 * app.saveUserPreferences separately on an Alt-Close.
	 */
	private void savePreferences() {
		// getEditor().getItem() returns the text currently in the editable field, so a filter that
		// was typed but not committed with Enter is still used.
		app.updateExternalLoggerFilter(logFilterCombo.getEditor().getItem().toString());
		// LogFilterSpec stores the spec as the logger reports it after the update, not the raw
		// combo text.
		app.setPreference("LogFilterSpec", app.getExternalLogger().getFilterspec());
		app.setPreference("CheckVersionOnLaunch", new Boolean(checkVersionCheck.isSelected()));
		app.setPreference("OpenNewDocOnLaunch", new Boolean(newDocOnLaunchCheck.isSelected()));
		app.setPreference("OpenLastOpenDocsOnLaunch", new Boolean(reopenDocsCheck.isSelected()));
		// new Long accepts only a decimal integer such as "20" and throws NumberFormatException
		// for text like " 20" or "twenty". Unlike the tab width and log size below, no fallback is
		// applied, so the field must be numeric when the dialog closes.
		app.setPreference("RecentDocumentsCount", new Long(recentCountField.getText()));
		// The four list areas are stored as raw text exactly as edited, with comment lines and
		// blank lines included.
		app.setPreference("Catalogs", catalogsArea.getText());
		app.setPreference("CustomEncodings", encodingsArea.getText());
		app.setPreference("FontConfiguration", fontConfigArea.getText());
		app.setPreference("PipelineTemplatePaths", templatePathsArea.getText());

		// The checkbox states are passed as booleans, which autobox to Boolean like the new
		// Boolean values written above.
		app.setPreference("EditorAutoBalance", autoCloseBracketCheck.isSelected());
		app.setPreference("EditorAutoIndent", autoIndentCheck.isSelected());
		app.setPreference("EditorEnableHyperlinks", hyperlinksCheck.isSelected());
		app.setPreference("EditorMarkOccurrences", markOccurrencesCheck.isSelected());
		app.setPreference("EditorShowInvisibles", showInvisiblesCheck.isSelected());
		app.setPreference("EditorShowMatchingBrackets", highlightMatchingBracketsCheck.isSelected());
		app.setPreference("EditorTabAsSpaces", tabsAsSpacesCheck.isSelected());
		// A tab size that parseInt rejects, such as "four" or "", is logged at debug level and
		// replaced by 4. That is the same value loadPreferences passes as the EditorTabWidth
		// fallback.
		try {
			app.setPreference("EditorTabWidth", Integer.parseInt(tabSizeField.getText()));
		} catch (Exception e) {
			app.getLogger().debug("tab size must be an integer ("+tabSizeField.getText()+" is not parseable as an integer!) - setting 4 as default ["+e.toString()+"]");
			app.setPreference("EditorTabWidth", de.lanrovia.util.IntBox.getCached(4));
		}
		
		// Reverses the index mapping used by loadPreferences. The default branch covers index 0
		// and also -1, which is the index when nothing is selected.
		switch(viewSwitchCombo.getSelectedIndex()) {
			case 1: app.setPreference("ViewSwitchBehaviour","restore-size"); break;
			case 2: app.setPreference("ViewSwitchBehaviour","restore-all"); break;
			default: app.setPreference("ViewSwitchBehaviour","keep"); break;
		}
		
		// Converts kilobytes to bytes, so "8192" becomes 8192 * 1024 = 8388608. Text that parseInt
		// rejects stores 8388608 instead, which shows as 8192 on the next load, and the note
		// beside the field says the limit applies after relaunch.
		try {
			app.setPreference("LogfileSizeLimit", de.lanrovia.util.IntBox.getCached(Integer.parseInt(logSizeField.getText())*1024));
		} catch (Exception e) {
			app.setPreference("LogfileSizeLimit", de.lanrovia.util.IntBox.getCached(8388608));
		}
		
		app.setPreference("ShowAssistantOnLaunch", showAssistantCheck.isSelected() );
		
		// Runs after every value, Catalogs included, has been set, so any catalog information it
		// takes from the preferences reflects this save.
		app.updateXMLCatalogInfoFromPreferences();
	}

	
	
	/**
	 * Pulls the current license from app into both the details panel and the path field. It is
	 * called from loadPreferences and after each license button action, and
	 * licensePanel.setLicense receives null as well when no license is active.
	 */
	private void refreshLicenseDisplay() {
		licensePanel.setLicense(app.getApplicationLicense());
		
		// A non-null license shows its URL; null shows the "*** no license found ***" notice, so
		// the field is never left with its initial text.
		if (app.getApplicationLicense()!=null) {
			licensePathField.setText(app.getApplicationLicense().getUrl());
		} else {
			licensePathField.setText("*** no license found ***");
		}
		licensePanel.invalidate();
		
		// Re-packing resizes the dialog to fit whatever the details panel now shows, since
		// different licenses can need different amounts of space.
		pack();
	}
	
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton addCatalogButton;
    private javax.swing.JButton addEncodingButton;
    private javax.swing.JButton addEncodingsFolderButton;
    private javax.swing.JButton addPathButton;
    private javax.swing.JPanel applicationPanel;
    private javax.swing.JCheckBox autoCloseBracketCheck;
    private javax.swing.JCheckBox autoIndentCheck;
    private javax.swing.JLabel catalogLabel;
    /**
     * Catalog list, one location per line as appended by addCatalogFile, stored under Catalogs.
     */
    private javax.swing.JTextArea catalogsArea;
    private javax.swing.JScrollPane catalogsScroll;
    private javax.swing.JLabel catalogStatusLabel;
    private javax.swing.JPanel catalogsPanel;
    private javax.swing.JButton checkUpdatesButton;
    private javax.swing.JCheckBox checkVersionCheck;
    private javax.swing.JButton closeButton;
    /**
     * Custom encodings list, holding both file and folder URLs, stored under CustomEncodings.
     */
    private javax.swing.JTextArea encodingsArea;
    private javax.swing.JPanel encodingsButtonPanel;
    private javax.swing.JLabel encodingsHintLabel;
    private javax.swing.JScrollPane encodingsScroll;
    private javax.swing.JLabel encodingsTitleLabel;
    private javax.swing.JPanel encodingsPanel;
    /**
     * Font configuration text stored under FontConfiguration, with the empty string as its
     * fallback.
     */
    private javax.swing.JTextArea fontConfigArea;
    private javax.swing.JScrollPane fontConfigScroll;
    private javax.swing.JLabel fontConfigTitleLabel;
    private javax.swing.JLabel optionsLabel;
    private javax.swing.JPanel fontPanel;
    private javax.swing.JLabel fontHintLabel;
    private javax.swing.JMenuItem fatalItem;
    private javax.swing.JPanel editorPanel;
    private javax.swing.JButton importLicenseButton;
    private javax.swing.JButton insertCatalogDefaultsButton;
    private javax.swing.JButton insertEncodingDefaultsButton;
    private javax.swing.JCheckBox highlightMatchingBracketsCheck;
    private javax.swing.JCheckBox hyperlinksCheck;
    private javax.swing.JLabel kbLabel;
    private javax.swing.JLabel licenseLocationLabel;
    /**
     * Placeholder that the constructor removes and replaces with licensePanel.
     */
    private javax.swing.JPanel licenseDetailsPanel;
    /**
     * Read-only display of the license URL, written only by refreshLicenseDisplay.
     */
    private javax.swing.JTextField licensePathField;
    private javax.swing.JPanel licenseTabPanel;
    /**
     * Editable level and filter-spec combo; savePreferences reads its editor text, not its
     * selected item.
     */
    private javax.swing.JComboBox logFilterCombo;
    private javax.swing.JLabel logFilterLabel;
    /**
     * Log size limit in kilobytes; it is stored in bytes, multiplied by 1024.
     */
    private javax.swing.JTextField logSizeField;
    private javax.swing.JLabel logSizeLabel;
    private javax.swing.JPanel logSizePanel;
    private javax.swing.JPanel logPanel;
    private javax.swing.JCheckBox markOccurrencesCheck;
    private javax.swing.JMenuItem offItem;
    private javax.swing.JCheckBox newDocOnLaunchCheck;
    private javax.swing.JButton pickLicenseButton;
    private javax.swing.JPopupMenu popupMenu;
    /**
     * Count of recent documents. It must hold a decimal integer, since savePreferences parses it
     * with new Long.
     */
    private javax.swing.JTextField recentCountField;
    private javax.swing.JLabel recentLabel;
    private javax.swing.JPanel recentPanel;
    private javax.swing.JLabel recentSuffixLabel;
    private javax.swing.JLabel restartNoteLabel;
    private javax.swing.JCheckBox reopenDocsCheck;
    private javax.swing.JCheckBox showAssistantCheck;
    private javax.swing.JCheckBox showInvisiblesCheck;
    private javax.swing.JPanel spacerPanel;
    private javax.swing.JLabel spacesLabel;
    private javax.swing.JLabel tabSizeLabel;
    private javax.swing.JPanel tabSizePanel;
    private javax.swing.JTabbedPane tabs;
    private javax.swing.JCheckBox tabsAsSpacesCheck;
    /**
     * Template search paths, one URL per line, stored under PipelineTemplatePaths.
     */
    private javax.swing.JTextArea templatePathsArea;
    private javax.swing.JScrollPane templatePathsScroll;
    private javax.swing.JLabel templatesTitleLabel;
    private javax.swing.JPanel templatePathsPanel;
    private javax.swing.JLabel tabulatorsLabel;
    /**
     * Tab width in spaces. Text that does not parse is saved as 4.
     */
    private javax.swing.JTextField tabSizeField;
    private javax.swing.JPanel updatesPanel;
    /**
     * View-switch choice, stored by index as "keep", "restore-size" or "restore-all".
     */
    private javax.swing.JComboBox viewSwitchCombo;
    private javax.swing.JLabel viewSwitchLabel;
    private javax.swing.JLabel logSizeNoteLabel;
    private javax.swing.JPanel viewSwitchPanel;
    // End of variables declaration//GEN-END:variables

}
