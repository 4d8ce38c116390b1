/*
 * Presents a window for starting a new document from a configuration template, opening an existing
 * document, or reopening a recent one. Templates are found by walking each template directory and
 * its sub templates and loading a Pipeline from each template.ucdoc. The Pipelines go into a list
 * model drawn by TemplateCellRenderer, and choosing one shows its module documentation as HTML and
 * enables Create. The list is rebuilt and the startup checkbox reread each time the window is
 * activated, and the recent documents combo is refilled each time its popup opens. Every action
 * that hands work to the application also closes and disposes the window.
 */
package de.lanrovia.upcast.license;

import de.lanrovia.upcast.AppUI;
import de.lanrovia.upcast.Pipeline;
import de.lanrovia.upcast.modules.ModuleBase;
import de.lanrovia.util.inout.DiskFile;

import edu.stanford.ejalbert.BrowserLauncher;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.AbstractListModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLFrameHyperlinkEvent;

public class TemplateAssistantFrame extends JFrame {
    /**
     * Combo model that pairs each display string with its DiskFile by position. Entry i is built
     * from files element i, so getFileAt(i) returns the file behind the i-th shown string. A null
     * list leaves the model empty.
     */
    private class RecentFilesModel extends DefaultComboBoxModel {
        private ArrayList<DiskFile> files = new ArrayList<DiskFile>();

        public RecentFilesModel(ArrayList<DiskFile> files) {
            super();
            if (files != null)
                this.files = files;
            Iterator<DiskFile> iter = this.files.iterator();
            while (iter.hasNext()) {
                DiskFile file = iter.next();
                this.addElement(file.getBaseName() + "  -  " + file.toLocalPathString());
            }
        }

        public DiskFile getFileAt(int index) {
            return files.get(index);
        }
    }

    AppUI app = null;
    /**
     * Holds Pipeline objects only, because the selection listener, createTemplate and the cell
     * renderer all cast its elements to Pipeline.
     */
    private TemplateListModel templates = new TemplateListModel();

    public TemplateAssistantFrame(AppUI app) {
        this.app = app;
        buildUi();
        // Replaces the placeholder string model installed in buildUi. This must follow buildUi,
        // because the list is created there.
        templateList.setModel(templates);
        templateList.setCellRenderer(new TemplateCellRenderer());
        templateList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Filled once here, and again on every window activation through refreshOnActivate.
        loadTemplates(app);
        templateList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent event) {
                // Events fired while a selection is still changing are skipped. A selected index
                // of -1 passes null, which clears the description and disables Create.
                if (!event.getValueIsAdjusting())
                    showTemplateDetails((templateList.getSelectedIndex() >= 0) ? ((Pipeline)templates.get(templateList.getSelectedIndex())) : null);
            }
        });
        descriptionPane.addHyperlinkListener(new HyperlinkListener() {
            public void hyperlinkUpdate(HyperlinkEvent e) {
                if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                    JEditorPane pane = (JEditorPane)e.getSource();
                    // Links that target a frame are handled inside the HTML document itself. All
                    // other activated links go to BrowserLauncher to open externally, and any
                    // failure there is only printed.
                    if (e instanceof HTMLFrameHyperlinkEvent) {
                        HTMLFrameHyperlinkEvent  evt = (HTMLFrameHyperlinkEvent)e;
                        HTMLDocument doc = (HTMLDocument)pane.getDocument();
                        doc.processHTMLFrameHyperlinkEvent(evt);
                    } else {
                        try {
                            BrowserLauncher.openURL(e.getURL().toString());
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    }
                }
            }
        });
        // Defaults to true when the preference has never been set.
        showOnStartup.setSelected(app.getPreferenceAsBoolean("ShowAssistantOnLaunch", true));
    }

    private void buildUi() {
        recentPopup = new JPopupMenu();
        headerPanel = new JPanel();
        titleLabel = new JLabel();
        listScroll = new JScrollPane();
        templateList = new JList();
        descriptionScroll = new JScrollPane();
        descriptionPane = new JEditorPane();
        buttonPanel = new JPanel();
        recentCombo = new JComboBox();
        recentCombo.putClientProperty("JComboBox.isPopDown", Boolean.TRUE);
        openButton = new JButton();
        createButton = new JButton();
        cancelButton = new JButton();
        showOnStartup = new JCheckBox();


        // The close box does nothing by itself; windowClosing routes through onWindowClosing to
        // hide and dispose the frame.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setTitle("upCast Configuration Template Assistant");
        // Cursor type 0 is the default arrow cursor.
        setCursor(new Cursor(0));
        setMinimumSize(new Dimension(360, 200));
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                onWindowClosing(evt);
            }

            // Activation reloads the templates and the checkbox state, so changes made while the
            // window was in the background show up.
            public void windowActivated(java.awt.event.WindowEvent evt) {
                refreshOnActivate(evt);
            }
        });
        // Content grid: the header spans row 0, the template list sits in column 0 and the
        // description in column 1 of row 1, and the buttons span row 2.
        getContentPane().setLayout(new GridBagLayout());

        headerPanel.setLayout(new GridBagLayout());

        titleLabel.setFont(new Font("Lucida Grande", Font.BOLD, 14));
        titleLabel.setText("upCast Configuration Template Assistant");
        titleLabel.setPreferredSize(null);
        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.insets = new Insets(8, 4, 8, 4);
        headerPanel.add(titleLabel, gridBagConstraints1);

        GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
        gridBagConstraints2.gridx = 0;
        gridBagConstraints2.gridy = 0;
        gridBagConstraints2.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints2.anchor = GridBagConstraints.FIRST_LINE_START;
        gridBagConstraints2.weightx = 1.0;
        getContentPane().add(headerPanel, gridBagConstraints2);

        listScroll.setMaximumSize(new Dimension(320, 32767));
        listScroll.setMinimumSize(new Dimension(320, 120));

        // Placeholder items, shown only until the constructor installs the template model.
        templateList.setModel(new AbstractListModel() {
            String[] strings = {"Item 1", "Item 2", "Item 3", "Item 4", "Item 5"};
            public int getSize() { return strings.length; }
            public Object getElementAt(int i) { return strings[i]; }
        });
        // A double click in the list creates a document from the selected template; see
        // onListClick.
        templateList.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                onListClick(evt);
            }
        });
        listScroll.setViewportView(templateList);

        GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
        gridBagConstraints3.gridx = 0;
        gridBagConstraints3.gridy = 1;
        gridBagConstraints3.fill = GridBagConstraints.VERTICAL;
        gridBagConstraints3.anchor = GridBagConstraints.FIRST_LINE_START;
        // The list fills vertically and, through weighty, takes the extra height of row 1.
        gridBagConstraints3.weighty = 1.0;
        gridBagConstraints3.insets = new Insets(0, 4, 0, 0);
        getContentPane().add(listScroll, gridBagConstraints3);

        descriptionScroll.setMinimumSize(new Dimension(360, 300));
        descriptionScroll.setPreferredSize(new Dimension(360, 300));

        descriptionPane.setContentType("text/html");
        descriptionPane.setEditable(false);
        // Initial text until a template is selected, after which showTemplateDetails replaces it.
        descriptionPane.setText("<html>\n  <head>\n\n  </head>\n  <body>\n    <p style=\"margin-top: 0\">\n      (no template selected)\n    </p>\n  </body>\n</html>\n");
        descriptionPane.setMargin(new Insets(4, 4, 4, 4));

        descriptionScroll.setViewportView(descriptionPane);

        GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
        gridBagConstraints4.gridx = 1;
        gridBagConstraints4.gridy = 1;
        gridBagConstraints4.fill = GridBagConstraints.BOTH;
        gridBagConstraints4.insets = new Insets(0, 8, 0, 4);
        getContentPane().add(descriptionScroll, gridBagConstraints4);

        buttonPanel.setLayout(new GridBagLayout());

        // Holds only the placeholder label until the popup first opens and populateRecent swaps in
        // a RecentFilesModel.
        recentCombo.setModel(new DefaultComboBoxModel(new String[] { "Recent Items" }));
        recentCombo.addPopupMenuListener(new PopupMenuListener() {
            public void popupMenuCanceled(PopupMenuEvent e) {}
            // The choice is acted on whenever the popup closes, whether an entry was picked or
            // not; selectRecent ignores the placeholder.
            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                selectRecent(e);
            }
            // The model is rebuilt each time the popup opens, so the entries reflect the current
            // recent documents.
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                populateRecent(e);
            }
        });

        // Button row columns are: recent combo 0, Open 1, checkbox 2, Cancel 3, Create 4. Only the
        // checkbox column has weightx, so it takes the spare width and pushes Cancel and Create to
        // the right.
        GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
        gridBagConstraints8.insets = new Insets(6, 2, 0, 0);
        buttonPanel.add(recentCombo, gridBagConstraints8);

        openButton.setText("Open\u2026");
        openButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                openTemplate(e);
            }
        });
        GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
        gridBagConstraints9.gridx = 1;
        gridBagConstraints9.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints9.insets = new Insets(8, 0, 0, 0);
        buttonPanel.add(openButton, gridBagConstraints9);

        createButton.setText("Create\u2026");
        // Disabled until showTemplateDetails receives a selected template.
        createButton.setEnabled(false);
        createButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                createTemplate(e);
            }
        });

        GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
        gridBagConstraints10.gridx = 4;
        gridBagConstraints10.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints10.anchor = GridBagConstraints.LINE_END;
        gridBagConstraints10.insets = new Insets(8, 0, 0, 10);
        buttonPanel.add(createButton, gridBagConstraints10);

        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                closeDialog(evt);
            }
        });
        GridBagConstraints gridBagConstraints13 = new GridBagConstraints();
        gridBagConstraints13.gridx = 3;
        gridBagConstraints13.insets = new Insets(8, 0, 0, 0);
        buttonPanel.add(cancelButton, gridBagConstraints13);

        showOnStartup.setText("Show on startup");
        showOnStartup.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                toggleShowOnStartup(e);
            }
        });
        GridBagConstraints gridBagConstraints14 = new GridBagConstraints();
        gridBagConstraints14.gridx = 2;
        gridBagConstraints14.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints14.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints14.weightx = 1.0;
        gridBagConstraints14.insets = new Insets(6, 8, 0, 0);
        buttonPanel.add(showOnStartup, gridBagConstraints14);




        GridBagConstraints gridBagConstraints18 = new GridBagConstraints();
        gridBagConstraints18.gridx = 0;
        gridBagConstraints18.gridy = 2;
        gridBagConstraints18.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints18.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints18.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints18.weightx = 1.0;
        getContentPane().add(buttonPanel, gridBagConstraints18);

        // pack sizes the frame from the preferred and minimum sizes set above, including the 360
        // by 300 description area.
        pack();
    }

    /**
     * Does nothing when no template is selected. Otherwise it passes the template's base directory
     * path, without a trailing separator, to the application and then closes the window.
     */
    private void createTemplate(ActionEvent e) {
        if (templateList.getSelectedIndex() >= 0) {
            app.createFromTemplate(
                ((Pipeline)templateList.getSelectedValue()).getBaseDir().toLocalPathStringNoTrailingSeparator(),
                true
            );
            closeDialog(e);
        }
    }

    private void closeDialog(ActionEvent evt) {
        setVisible(false);
        dispose();
    }

    /**
     * Closes this window before showing the document chooser.
     */
    private void openTemplate(ActionEvent evt) {
        closeDialog(evt);
        app.openDocumentChooser();
    }

    /**
     * Reloading clears the list model first, so the previous entries, and with them any selection,
     * are replaced by freshly loaded Pipelines.
     */
    private void refreshOnActivate(WindowEvent evt) {
        loadTemplates(app);
        showOnStartup.setSelected(app.getPreferenceAsBoolean("ShowAssistantOnLaunch", true));
    }

    private void onWindowClosing(java.awt.event.WindowEvent evt) {
        closeDialog(null);
    }

    /**
     * Writes the preference at once on every click, rather than when the window closes.
     */
    private void toggleShowOnStartup(ActionEvent evt) {
        app.setPreference("ShowAssistantOnLaunch", showOnStartup.isSelected());
    }

    private JLabel titleLabel;
    private JPanel headerPanel;
    private JScrollPane listScroll;
    private JList templateList;
    private JComboBox recentCombo;
    private JButton createButton;
    private JCheckBox showOnStartup;
    private JEditorPane descriptionPane;
    private JPanel buttonPanel;
    private JButton cancelButton;
    private JScrollPane descriptionScroll;
    private JButton openButton;
    private JPopupMenu recentPopup;

    /**
     * After the new model is set, the placeholder string is forced in as the selected item even
     * though it is not one of the entries. The combo therefore keeps showing the label, and
     * selectRecent can tell that nothing was chosen. The prototype value bases the combo's width
     * on the label text.
     */
    private void populateRecent(PopupMenuEvent e) {
        recentCombo.setModel(new RecentFilesModel(app.getRecentDocuments(false)));
        recentCombo.getModel().setSelectedItem("Recent Items");
        recentCombo.setPrototypeDisplayValue("Recent Items");
    }

    /**
     * Before the popup first opens, the model is still the initial one, whose selection is the
     * placeholder, so the early return also keeps the RecentFilesModel cast from being reached.
     * When a file entry is picked, its index among the display strings is also its index in the
     * file list. The document then opens from that file's string form, and the window closes.
     */
    private void selectRecent(PopupMenuEvent e) {
        Object item = recentCombo.getModel().getSelectedItem();
        int selected = ((DefaultComboBoxModel)recentCombo.getModel()).getIndexOf(item);
        if ((item == null) || item.equals("Recent Items"))
            return;
        app.openDocument(((RecentFilesModel)recentCombo.getModel()).getFileAt(selected).toString());
        closeDialog(null);
    }

    /**
     * The first click of a double click has already selected the row, so createTemplate acts on
     * the row just clicked.
     */
    private void onListClick(MouseEvent event) {
        if (event.getClickCount() == 2)
            createTemplate(null);
    }

    /**
     * Each template root may hold several sub templates, and each one is loaded in API execution
     * mode as a Pipeline from the template.ucdoc inside it. For a sub template whose URL is
     * file:/t/a, the file loaded is file:/t/a/template.ucdoc. A template that fails to load is
     * logged to standard error and skipped, so the others still appear.
     */
    private void loadTemplates(AppUI app) {
        templates.clear();
        Iterator<DiskFile> iter = app.getTemplates().iterator();
        while (iter.hasNext()) {
            DiskFile dir = iter.next();
            Iterator<DiskFile> subDirs = app.getSubTemplates(dir).iterator();
            while (subDirs.hasNext()) {
                DiskFile subDir = subDirs.next();
                try {
                    Pipeline pl = Pipeline.create(
                            app,
                            null,
                            ModuleBase.ExecutionEnvironment.API,
                            new DiskFile(subDir.toURLStringNoTrailingSeparator() + "/template.ucdoc"),
                            null
                    );
                    templates.addElement(pl);
                } catch (Exception ex) {
                    System.err.println("could not instantiate template " + subDir + ": " + ex.toString());
                }
            }
        }
    }

    /**
     * null clears the pane and disables Create. Otherwise the document base is pointed at the
     * template's base directory, so relative links and images in its documentation resolve there,
     * and the documentation is wrapped in html and body tags. A bad base URL is printed, and the
     * text is still shown.
     */
    private void showTemplateDetails(Pipeline pl) {
        if (pl == null) {
            descriptionPane.setText("<html></html>");
            createButton.setEnabled(false);
        } else {
            createButton.setEnabled(true);
            if (descriptionPane.getDocument() instanceof HTMLDocument) {
                try {
                    ((HTMLDocument)descriptionPane.getDocument()).setBase(new URL(pl.getBaseDir().toURLString()));
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }
            descriptionPane.setText(
                "<html>" +
                "<body>\n" +
                pl.getModuleDocumentation() +
                "</body>" +
                "</html>"
            );
        }
    }
}
