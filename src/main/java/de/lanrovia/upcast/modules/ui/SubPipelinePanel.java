/*
 * Edits the parameters of an ExternalPipelineModule: the sub-pipeline source file, how pipeline
 * variables are shared with it, whether only exported modules run, a required version and build,
 * and free-text parameters. initComponents builds the grid once, from the constructor. The Choose
 * button calls chooseSourceFile, which asks the module's pipeline for the path to show in the
 * source field. loadSettings copies stored parameters into the widgets and saveSettings writes
 * every widget back. loadSettings should run first, or the placeholder texts set during
 * construction would be saved.
 */
package de.lanrovia.upcast.modules.ui;

import de.lanrovia.upcast.modules.impl.ExternalPipelineModule;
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

public class SubPipelinePanel extends JPanel {
    /**
     * The frame owns the file picker; the module is read and written by loadSettings, saveSettings
     * and chooseSourceFile.
     */
    Frame frame;
    ExternalPipelineModule module;

    private JButton chooseButton;
    private JPanel versionPanel;
    private JLabel compatibilityLabel;
    private JTabbedPane tabbedPane;
    private JCheckBox exportedOnlyCheckBox;
    private JPanel exportedPanel;
    private JLabel optionsLabel;
    private JPanel parametersPanel;
    private JLabel parametersLabel;
    private JTextArea variablesArea;
    private JTextField versionField;
    private JTextField buildField;
    private JTextField sourceFileField;
    private JLabel sourceFileLabel;
    private JComboBox realmModeCombo;
    private JLabel pipelineVariablesLabel;
    private JLabel requireVersionLabel;
    private JLabel andOrBuildLabel;
    private JScrollPane variablesScroll;

    /**
     * initComponents does not touch the module, but every later call reads from or writes to it,
     * so it must be non-null by then.
     */
    public SubPipelinePanel(Frame frame, ExternalPipelineModule module) {
        this.frame = frame;
        this.module = module;
        initComponents();
    }

    private void initComponents() {
        sourceFileLabel = new JLabel();
        sourceFileField = new JTextField();
        chooseButton = new JButton();
        pipelineVariablesLabel = new JLabel();
        realmModeCombo = new JComboBox();
        optionsLabel = new JLabel();
        compatibilityLabel = new JLabel();
        exportedPanel = new JPanel();
        exportedOnlyCheckBox = new JCheckBox();
        tabbedPane = new JTabbedPane();
        parametersPanel = new JPanel();
        parametersLabel = new JLabel();
        variablesScroll = new JScrollPane();
        variablesArea = new JTextArea();
        versionPanel = new JPanel();
        requireVersionLabel = new JLabel();
        versionField = new JTextField();
        andOrBuildLabel = new JLabel();
        buildField = new JTextField();

        // A non-opaque panel lets the container's background show through; the nested panels below
        // do the same.
        setOpaque(false);
        setLayout(new GridBagLayout());

        sourceFileLabel.setText("Source File:");
        GridBagConstraints gridBagConstraints1;
        // End-aligned anchors put the labels of column 0 flush against the inputs in column 1.
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.anchor = GridBagConstraints.FIRST_LINE_END;
        gridBagConstraints1.insets = new Insets(12, 10, 0, 8);
        add(sourceFileLabel, gridBagConstraints1);

        // Placeholder text only; loadSettings replaces it with the stored SourceFile value or an
        // empty string.
        sourceFileField.setText("TextField1");
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.anchor = GridBagConstraints.FIRST_LINE_END;
        gridBagConstraints1.weightx = 1.0D;
        gridBagConstraints1.insets = new Insets(8, 0, 0, 10);
        add(sourceFileField, gridBagConstraints1);

        chooseButton.setText("Choose\u2026");
        // The listener passes the event on so chooseSourceFile can read which modifier keys were
        // held.
        chooseButton.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent event) {
                        chooseSourceFile(event);
                    }
                });

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 2;
        gridBagConstraints1.anchor = GridBagConstraints.FIRST_LINE_START;
        gridBagConstraints1.insets = new Insets(6, 0, 0, 10);
        add(chooseButton, gridBagConstraints1);

        pipelineVariablesLabel.setText("Pipeline Variables:");
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.anchor = GridBagConstraints.LINE_END;
        gridBagConstraints1.insets = new Insets(8, 10, 0, 8);
        add(pipelineVariablesLabel, gridBagConstraints1);

        // Item positions are the stored contract: index 0 saves "separate", 1 "copy" and 2
        // "share", and loadSettings maps the same words back.
        realmModeCombo.setModel(new DefaultComboBoxModel(new String[]{"Use independent variables in sub-pipeline", "Copy variables to sub-pipeline", "Share variables with sub-pipeline"}));
        realmModeCombo.setMinimumSize(new Dimension(300, 27));
        realmModeCombo.setPreferredSize(new Dimension(360, 27));
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints1.insets = new Insets(8, 0, 0, 10);
        add(realmModeCombo, gridBagConstraints1);

        optionsLabel.setText("Options:");
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.anchor = GridBagConstraints.FIRST_LINE_END;
        gridBagConstraints1.insets = new Insets(10, 10, 0, 8);
        add(optionsLabel, gridBagConstraints1);

        compatibilityLabel.setText("Compatibility checking:");
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        // Only this row and the tabbed pane's row are given explicitly. The earlier components
        // rely on relative row placement in add order, so inserting a component above can shift
        // them.
        gridBagConstraints1.gridy = 3;
        gridBagConstraints1.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints1.insets = new Insets(8, 10, 0, 8);
        add(compatibilityLabel, gridBagConstraints1);

        exportedPanel.setOpaque(false);
        exportedPanel.setLayout(new GridBagLayout());
        // The checkbox sits in its own panel with weightx 1, so it stays left-aligned across
        // whatever width that panel receives.
        exportedOnlyCheckBox.setText("Only run modules with 'exported' status");
        exportedOnlyCheckBox.setContentAreaFilled(false);
        exportedOnlyCheckBox.setMargin(new Insets(0, 0, 0, 0));
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints1.weightx = 1.0D;
        exportedPanel.add(exportedOnlyCheckBox, gridBagConstraints1);
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        // REMAINDER lets the exported panel extend to the last column, across the Choose button's
        // column.
        gridBagConstraints1.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints1.anchor = GridBagConstraints.FIRST_LINE_START;
        gridBagConstraints1.insets = new Insets(8, 0, 0, 10);
        add(exportedPanel, gridBagConstraints1);

        parametersPanel.setOpaque(false);
        parametersPanel.setLayout(new GridBagLayout());
        parametersLabel.setText("Parameters:");
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.anchor = GridBagConstraints.FIRST_LINE_END;
        gridBagConstraints1.insets = new Insets(10, 10, 0, 8);
        parametersPanel.add(parametersLabel, gridBagConstraints1);
        // The monospaced font and a starting size of five rows by twenty columns suit line-based
        // parameter text; the scroll pane adds scrollbars once the text exceeds the visible area.
        variablesArea.setColumns(20);
        variablesArea.setFont(new Font("Monospaced", Font.PLAIN, 13));
        variablesArea.setRows(5);
        variablesArea.setName("UPLCode");
        variablesScroll.setViewportView(variablesArea);
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.anchor = GridBagConstraints.FIRST_LINE_START;
        gridBagConstraints1.weightx = 1.0D;
        gridBagConstraints1.weighty = 1.0D;
        gridBagConstraints1.insets = new Insets(10, 0, 8, 10);
        parametersPanel.add(variablesScroll, gridBagConstraints1);
        // The tabbed pane holds a single tab, and the text area inside it grows with the pane
        // because both its weights are 1 and its fill is BOTH.
        tabbedPane.addTab("Sub-pipeline Parameters", parametersPanel);

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 4;
        // Spanning all three columns with both weights at 1 makes the tabbed pane take the panel's
        // full width and all spare height.
        gridBagConstraints1.gridwidth = 3;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.weightx = 1.0D;
        gridBagConstraints1.weighty = 1.0D;
        gridBagConstraints1.insets = new Insets(10, 0, 0, 0);
        add(tabbedPane, gridBagConstraints1);
        versionPanel.setOpaque(false);
        versionPanel.setLayout(new GridBagLayout());
        // The version row is a nested panel whose four components flow left to right under
        // relative constraints: label, version field, label, build field.
        requireVersionLabel.setText("require exact version");
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints1.insets = new Insets(0, 0, 0, 4);
        versionPanel.add(requireVersionLabel, gridBagConstraints1);
        // Placeholder only; loadSettings replaces it with the stored RequiredComponentVersion or
        // "*".
        versionField.setText("${end:pipeline-version}");
        versionField.setToolTipText("specify required version string or an asterisk ('*' = wildcard) to accept all pipeline versions");
        // GridBagLayout sizes the field from these minimum and preferred values of 160 by 28.
        versionField.setMinimumSize(new Dimension(160, 28));
        versionField.setPreferredSize(new Dimension(160, 28));
        versionField.setSize(new Dimension(80, 28));
        gridBagConstraints1 = new GridBagConstraints();
        versionPanel.add(versionField, gridBagConstraints1);

        andOrBuildLabel.setText("and/or build");
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints1.insets = new Insets(0, 4, 0, 4);
        versionPanel.add(andOrBuildLabel, gridBagConstraints1);

        // Unlike the version field, the build field gets no placeholder text; it is filled by
        // loadSettings.
        buildField.setToolTipText("specify required pipeline build string or an asterisk ('*' = wildcard) to accept all pipeline builds");
        buildField.setMinimumSize(new Dimension(160, 28));
        buildField.setPreferredSize(new Dimension(160, 28));
        buildField.setSize(new Dimension(80, 28));
        gridBagConstraints1 = new GridBagConstraints();
        versionPanel.add(buildField, gridBagConstraints1);

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 3;
        gridBagConstraints1.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints1.weightx = 1.0D;
        gridBagConstraints1.insets = new Insets(8, 0, 0, 0);
        add(versionPanel, gridBagConstraints1);
    }

    /**
     * Opens a file picker under the frame. Cancelling returns null and leaves the field unchanged.
     * The chosen file's URL is passed through the pipeline's makeRelativePath before it is shown.
     */
    private void chooseSourceFile(ActionEvent event) {
        DiskFile diskFile = DiskFile.PickFileOpen(frame, "Source File", "sourcefileXML", null, module.getApplicationPreferences());
        if (diskFile != null) {
            // the second argument depends on whether the Alt key was held while choosing
            sourceFileField.setText(module.getPipeline().makeRelativePath(diskFile.toURLString(), (event.getModifiers() & ActionEvent.ALT_MASK) != ActionEvent.ALT_MASK, true));
        }
    }

    /**
     * Each parameter is read with a default for when it is missing: empty strings for the source
     * file and variables, and false for the exported-only flag.
     */
    public void loadSettings() {
        sourceFileField.setText(module.getParameterString("SourceFile", ""));
        variablesArea.setText(module.getParameterString("PipelineVariables", ""));

        // A missing parameter yields "clean", which matches none of the three words and so selects
        // index 0. The comparison ignores case, so "Copy" selects 1.
        String sRealmMode = module.getParameterString("PipelineRealmMode", "clean");

        if (sRealmMode.equalsIgnoreCase("separate"))
            realmModeCombo.setSelectedIndex(0);
        else if (sRealmMode.equalsIgnoreCase("copy"))
            realmModeCombo.setSelectedIndex(1);
        else if (sRealmMode.equalsIgnoreCase("share"))
            realmModeCombo.setSelectedIndex(2);
        else
            realmModeCombo.setSelectedIndex(0);

        exportedOnlyCheckBox.setSelected(module.getParameterBoolean("OnlyRunExportedModules", false));
        // Both version and build default to "*", the wildcard the field tooltips describe for
        // accepting any version or build.
        versionField.setText(module.getParameterString("RequiredComponentVersion", "*"));
        buildField.setText(module.getParameterString("RequiredComponentBuild", "*"));
    }

    /**
     * Text is stored exactly as typed, without trimming, so an empty field is saved as an empty
     * string rather than as "*".
     */
    public void saveSettings() {
        module.setParameter("SourceFile", sourceFileField.getText());
        module.setParameter("PipelineVariables", variablesArea.getText());
        module.setParameter("RequiredComponentVersion", versionField.getText());
        module.setParameter("RequiredComponentBuild", buildField.getText());
        // The checkbox state is stored as a Boolean under the key loadSettings reads with
        // getParameterBoolean.
        module.setParameter("OnlyRunExportedModules", new Boolean(exportedOnlyCheckBox.isSelected()));

        // Index 0 and any other index, including -1 when nothing is selected, store "separate", so
        // a loaded "clean" comes back as "separate" after a save.
        switch (realmModeCombo.getSelectedIndex()) {
            case 1:
                module.setParameter("PipelineRealmMode", "copy");
                break;
            case 2:
                module.setParameter("PipelineRealmMode", "share");
                break;
            default:
                module.setParameter("PipelineRealmMode", "separate");
                break;
        }
    }
}
