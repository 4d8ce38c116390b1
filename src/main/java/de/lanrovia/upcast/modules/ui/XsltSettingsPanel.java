/*
 * Builds the settings form for the XSLT module, with fields for the source file, the result file,
 * a list of stylesheets, free-text parameters and a processor choice, all laid out in a
 * GridBagLayout. The constructor stores the parent frame and module and builds the components.
 * loadSettings then copies the module's parameters into the form and probes which processors can
 * be loaded, and saveSettings writes the form back under the same parameter names. The choose
 * buttons open file pickers and turn the picked file's URL into a path through the module's
 * pipeline, and each processor change refreshes the version label.
 */
package de.lanrovia.upcast.modules.ui;

import com.icl.saxon.Version;

import de.lanrovia.upcast.modules.impl.XSLTProcessor;
import de.lanrovia.util.inout.DiskFile;
import de.lanrovia.util.markup.XMLTools;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Stack;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.apache.xalan.xslt.EnvironmentCheck;

/**
 * Class implementing the UI panel used for the XSLT transformation controller's
 * settings screen.
 *
 */
public class XsltSettingsPanel extends JPanel {

    /**
     * the dialog's parent frame
     */
    Frame frame;

    /**
     * the associated XSLT module
     */
    XSLTProcessor module;

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {
        sourceLabel = new JLabel();
        sourceField = new JTextField();
        chooseSourceButton = new JButton();
        stylesheetLabel = new JLabel();
        stylesheetScroll = new JScrollPane();
        stylesheetArea = new JTextArea();
        resultLabel = new JLabel();
        resultField = new JTextField();
        chooseResultButton = new JButton();
        addStylesheetButton = new JButton();
        parametersLabel = new JLabel();
        parametersScroll = new JScrollPane();
        parametersArea = new JTextArea();
        processorLabel = new JLabel();
        processorCombo = new JComboBox();
        versionLabel = new JLabel();

        // The panel is not opaque, so the background of the container holding it shows through.
        setOpaque(false);
        setLayout(new GridBagLayout());

        // Column 0 holds right-aligned labels, column 1 the inputs and column 2 the choose
        // buttons; rows run source (0), stylesheets (1), add button (2), parameters (3), result
        // (4), processor (5) and version label (6).
        sourceLabel.setText("Source File:"); // NOI18N
        GridBagConstraints gridBagConstraints;
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.LINE_END;
        gridBagConstraints.insets = new Insets(0, 20, 8, 20);
        add(sourceLabel, gridBagConstraints);

        // This text stays only until loadSettings overwrites it with the stored parameter, or with
        // an empty string if none is set.
        sourceField.setText("jTextField1"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        // Of all the components, only this field and the result field in the same column have
        // horizontal weight, so column 1 takes all extra width.
        gridBagConstraints.weightx = 1.0;
        add(sourceField, gridBagConstraints);

        // The buttons pass the whole event to their handlers so the handlers can read the modifier
        // keys held during the click.
        chooseSourceButton.setText("Choose…"); // NOI18N
        chooseSourceButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onChooseSource(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(0, 10, 0, 20);
        add(chooseSourceButton, gridBagConstraints);

        stylesheetLabel.setText("XSL Transformation File(s):"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        // The label spans rows 1 and 2, so the add button in row 2 sits to its right, under the
        // stylesheet list.
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.anchor = GridBagConstraints.FIRST_LINE_END;
        gridBagConstraints.insets = new Insets(12, 20, 8, 20);
        add(stylesheetLabel, gridBagConstraints);

        stylesheetArea.setColumns(20);
        stylesheetArea.setRows(5);
        stylesheetScroll.setViewportView(stylesheetArea);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        // A gridwidth of 0 is GridBagConstraints.REMAINDER, so the scroll area stretches through
        // column 2 to the end of the row.
        gridBagConstraints.gridwidth = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
        // Spare vertical space is split between the two text areas by weight, 0.3 here against 0.7
        // for the parameters; with 100 spare pixels the stylesheet list gets about 30 and the
        // parameter area about 70.
        gridBagConstraints.weighty = 0.3;
        gridBagConstraints.insets = new Insets(12, 0, 0, 20);
        add(stylesheetScroll, gridBagConstraints);

        resultLabel.setText("Result File:"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.LINE_END;
        gridBagConstraints.insets = new Insets(12, 20, 8, 20);
        add(resultLabel, gridBagConstraints);

        resultField.setText("jTextField1"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(12, 0, 0, 0);
        add(resultField, gridBagConstraints);

        chooseResultButton.setText("Choose…"); // NOI18N
        chooseResultButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onChooseResult(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(12, 10, 0, 20);
        add(chooseResultButton, gridBagConstraints);

        addStylesheetButton.setText("Add Transformation…"); // NOI18N
        addStylesheetButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onAddStylesheet(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        // Spanning columns 1 and 2 with a LINE_END anchor puts the button at the right edge,
        // aligned under the stylesheet list.
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.LINE_END;
        gridBagConstraints.insets = new Insets(0, 0, 0, 20);
        add(addStylesheetButton, gridBagConstraints);

        parametersLabel.setText("XSLT Parameters:"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.FIRST_LINE_END;
        gridBagConstraints.insets = new Insets(12, 20, 8, 20);
        add(parametersLabel, gridBagConstraints);

        parametersArea.setColumns(20);
        parametersArea.setRows(5);
        parametersScroll.setViewportView(parametersArea);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
        gridBagConstraints.weighty = 0.7;
        gridBagConstraints.insets = new Insets(12, 0, 0, 20);
        add(parametersScroll, gridBagConstraints);

        processorLabel.setText("XSLT Processor:"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = GridBagConstraints.FIRST_LINE_END;
        gridBagConstraints.insets = new Insets(12, 20, 8, 20);
        add(processorLabel, gridBagConstraints);

        // This initial list is replaced in loadSettings by the processors that can actually be
        // loaded.
        processorCombo.setModel(new DefaultComboBoxModel(new String[] {
            "Saxon-B", "Xalan" }));
        // The constraints set no fill, so setting the same minimum and preferred size keeps the
        // combo at 140 by 27 pixels.
        processorCombo.setMinimumSize(new Dimension(140, 27));
        processorCombo.setPreferredSize(new Dimension(140, 27));
        // Every action event, including the one fired when loadSettings selects an item, refreshes
        // the version label.
        processorCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onProcessorChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(12, 0, 0, 20);
        add(processorCombo, gridBagConstraints);

        versionLabel.setForeground(new Color(102, 102, 102));
        // This text is replaced by updateVersionLabel the first time the combo fires an action
        // event.
        versionLabel.setText("Saxon 3.5.7"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.anchor = GridBagConstraints.LAST_LINE_START;
        add(versionLabel, gridBagConstraints);
    }

    private void onProcessorChanged(ActionEvent evt) {
        updateVersionLabel();
    }

    private void onAddStylesheet(ActionEvent evt) {
        // The picker gets the panel's frame and the module's application preferences; a null
        // result leaves the list unchanged.
        DiskFile f = DiskFile.PickFileOpen(this.frame, "Add XSLT File",
                "xslfiles", null, module.getApplicationPreferences());

        if (f != null) {
            // Because the text is trimmed first, it can never end in a line break. A non-empty
            // list therefore always gets a newline before the new entry and an empty list gets
            // none, so each stylesheet stays on its own line.
            String val = stylesheetArea.getText().trim();

            // add newline
            if (!val.endsWith("\n") && !val.endsWith("\r\n")
                    && !val.endsWith("\r") && val.trim().length() != 0) {
                val = val + "\n";
            }

            // add it and save it
            val = val
                    + module.getPipeline().makeRelativePath(f.toURLString(),
                    !((evt.getModifiers() & ActionEvent.ALT_MASK) == ActionEvent.ALT_MASK),
                    true);
            stylesheetArea.setText(val);
        }
    }

    private void onChooseResult(ActionEvent evt) {
        // The result file is chosen with the save variant of the picker.
        DiskFile f = DiskFile.PickFileSave(this.frame,
                "XSL Transformation Result", "destfileXML", null,
                module.getApplicationPreferences());

        // The field's text is replaced rather than appended to, unlike the stylesheet list.
        if (f != null) {
            // Holding Alt while clicking flips the second argument of makeRelativePath to false;
            // without Alt it is true. The same rule applies to all three choose buttons.
            resultField.setText(module.getPipeline().makeRelativePath(f.toURLString(),
                    !((evt.getModifiers() & ActionEvent.ALT_MASK) == ActionEvent.ALT_MASK),
                    true));
        }
    }

    private void onChooseSource(ActionEvent evt) {
        // A null pick leaves the source field unchanged; otherwise its text is replaced.
        DiskFile f = DiskFile.PickFileOpen(this.frame, "XML Source File",
                "sourcefileXML", null, module.getApplicationPreferences());

        if (f != null) {
            sourceField.setText(module.getPipeline().makeRelativePath(f.toURLString(),
                    !((evt.getModifiers() & ActionEvent.ALT_MASK) == ActionEvent.ALT_MASK),
                    true));
        }
    }

    /**
     * Updates the version label to reflect the current processor choice
     */
    private void updateVersionLabel() {
        // Names are compared exactly, so only the three names that availableProcessors can push
        // reach a version lookup, each through its own key for XMLTools. Any other item shows the
        // fallback text.
        if (processorCombo.getSelectedItem().toString().equals("Xalan")) {
            versionLabel.setText(XMLTools.getXSLTProcessorVersionString("xalan"));
        } else if (processorCombo.getSelectedItem().toString().equals(
                "Saxon 9B")) {
            versionLabel.setText(XMLTools.getXSLTProcessorVersionString("saxon"));
        } else if (processorCombo.getSelectedItem().toString().equals(
                "Saxon 6")) {
            versionLabel.setText(XMLTools.getXSLTProcessorVersionString("saxon6"));
        } else {
            versionLabel.setText("(none/unsupported)");
        }
    }

    /**
     * Creates a Stack containing all the currently available XSLT processors'
     * names
     */
    private Vector availableProcessors() {
        // A Stack is a Vector, so it can be returned as is and handed to DefaultComboBoxModel; the
        // push order Xalan, Saxon 6, Saxon 9B becomes the combo's order.
        Stack s = new Stack();

        // Each probe touches one processor's class. A missing library shows up as an Error such as
        // NoClassDefFoundError rather than an Exception, which is why Throwable is caught; it only
        // skips that entry and logs at debug level 2.
        try {
            new EnvironmentCheck();
            s.push("Xalan");
        } catch (Throwable e) {
            module.issueDebug(2, "no Xalan processor found");
        }

        try {
            Version.getVersion();
            s.push("Saxon 6");
        } catch (Throwable e) {
            module.issueDebug(2, "no Saxon 6.x (XSLT 1) processor found");
        }
        
        try {
            net.sf.saxon.Version.getProductVersion();
            s.push("Saxon 9B");
        } catch (Throwable e) {
            module.issueDebug(2, "no Saxon 9.x (XSLT 2) processor found");
        }

        // If no probe succeeds, the returned list is empty.
        return s;
    }

    /**
     * loads the settings into the UI
     */
    public void loadSettings() {
        // Absent parameters load as empty strings, replacing the layout's placeholder texts.
        sourceField.setText(module.getParameterString("SourceFile", ""));
        resultField.setText(module.getParameterString("DestinationFile", ""));
        parametersArea.setText(module
                .getParameterString("StylesheetParameters", ""));
        stylesheetArea.setText(module.getParameterString("Stylesheet", ""));

        // The model is rebuilt before selecting, so the selection below chooses among the
        // processors found by the probe.
        processorCombo.setModel(new DefaultComboBoxModel(availableProcessors()));
        // Matching ignores case, and an unset parameter counts as saxon. So no value or "SAXON"
        // selects Saxon 9B, "saxon6" selects Saxon 6, and any other value, such as "xalan",
        // selects Xalan.
        if (module.getParameterString("XSLTProcessor", "saxon").equalsIgnoreCase(
                "saxon")) {
            processorCombo.setSelectedItem("Saxon 9B");
        } else if (module.getParameterString("XSLTProcessor", "saxon").equalsIgnoreCase(
                "saxon6")) {
            processorCombo.setSelectedItem("Saxon 6");
        } else {
            processorCombo.setSelectedItem("Xalan");
        }
    }

    /**
     * saves the UI's settings back into the module
     */
    public void saveSettings() {
        // Texts are stored exactly as shown, without trimming; the stylesheet list keeps one entry
        // per line.
        module.setParameter("SourceFile", sourceField.getText());
        module.setParameter("DestinationFile", resultField.getText());
        module.setParameter("StylesheetParameters", parametersArea.getText());
        module.setParameter("Stylesheet", stylesheetArea.getText());

        // This reverses the mapping in loadSettings: Xalan stores xalan, Saxon 6 stores saxon6,
        // and every other item, Saxon 9B included, stores saxon.
        if (processorCombo.getSelectedItem().toString().equals("Xalan")) {
            module.setParameter("XSLTProcessor", "xalan");
        } else if (processorCombo.getSelectedItem().toString().equals(
                "Saxon 6")) {
            module.setParameter("XSLTProcessor", "saxon6");
        } else {
            module.setParameter("XSLTProcessor", "saxon");
        }
    }

    /**
     * Creates new form XsltSettingsPanel
     */
    public XsltSettingsPanel(Frame parentFrame, XSLTProcessor parentModule) {
        // set the vars
        this.frame = parentFrame;
        // Both references are set before the components are built; the button and combo listeners
        // read them when they fire.
        this.module = parentModule;

        // initComponents leaves placeholder texts in the fields; callers fill in real values with
        // loadSettings.
        initComponents();
    }

    private JButton addStylesheetButton;
    private JButton chooseResultButton;
    private JButton chooseSourceButton;
    private JLabel parametersLabel;
    private JTextArea parametersArea;
    private JScrollPane parametersScroll;
    private JComboBox processorCombo;
    private JLabel versionLabel;
    private JLabel processorLabel;
    private JTextField resultField;
    private JLabel resultLabel;
    private JTextField sourceField;
    private JLabel sourceLabel;
    private JTextArea stylesheetArea;
    private JLabel stylesheetLabel;
    private JScrollPane stylesheetScroll;

}
