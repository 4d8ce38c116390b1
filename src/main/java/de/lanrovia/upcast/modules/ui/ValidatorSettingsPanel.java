/*
 * Builds a Swing form for a ValidatorModule: a source location, a report destination, a schema
 * type chosen from four combo entries, and a details area whose contents depend on that choice.
 * The DTD subset sub-panel is shown for well-formedness and DTD, an empty sub-panel for XML
 * Schema, and a sub-panel with a schema location and an XML-or-compact syntax choice for Relax NG.
 * loadParameters maps the stored string parameters onto the widgets and then calls
 * updateDetailsPanel, saveParameters maps the widgets back onto the same keys, and the combo's
 * listener swaps the details area when the user picks another type. Every Choose button opens a
 * file dialog and passes the chosen file's URL string through the module's pipeline before filling
 * its field.
 */
package de.lanrovia.upcast.modules.ui;

import de.lanrovia.util.inout.DiskFile;
import de.lanrovia.upcast.modules.impl.ValidatorModule;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.jdesktop.layout.GroupLayout;

public class ValidatorSettingsPanel extends JPanel  {
    /**
     * Owner frame for the file dialogs opened by the four Choose buttons.
     */
    Frame parentFrame;
    /**
     * Module that stores the parameters and supplies the preferences and pipeline used by the
     * Choose handlers.
     */
    ValidatorModule module;
    
    public ValidatorSettingsPanel(Frame parentFrame, ValidatorModule module) {
        this.parentFrame = parentFrame;
        this.module = module;
        initComponents();
    }
    
    /**
     * Creates all widgets, fills the three detail sub-panels, and lays out the main panel in four
     * GridBagLayout rows: source, report, schema type and details. The sub-panels are built but
     * not placed; only updateDetailsPanel puts one of them into detailsPanel, so the details area
     * stays empty until loadParameters or a combo change runs it.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        dtdSubsetPanel = new JPanel();
        dtdSubsetLabel = new JLabel();
        dtdSubsetField = new JTextField();
        dtdSubsetChooseButton = new JButton();
        emptyPanel = new JPanel();
        xmlSchemaPanel = new JPanel();
        relaxNgPanel = new JPanel();
        relaxSchemaLabel = new JLabel();
        relaxSchemaField = new JTextField();
        relaxSchemaChooseButton = new JButton();
        relaxSyntaxLabel = new JLabel();
        syntaxPanel = new JPanel();
        xmlSyntaxRadio = new JRadioButton();
        compactSyntaxRadio = new JRadioButton();
        syntaxButtonGroup = new ButtonGroup();
        sourceLabel = new JLabel();
        sourceField = new JTextField();
        sourceChooseButton = new JButton();
        schemaTypeLabel = new JLabel();
        schemaTypeCombo = new JComboBox();
        detailsPanel = new JPanel();
        reportLabel = new JLabel();
        reportField = new JTextField();
        reportChooseButton = new JButton();

        dtdSubsetPanel.setOpaque(false);
        dtdSubsetPanel.setLayout(new GridBagLayout());

        dtdSubsetLabel.setText("External DTD subset fallback:");
        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();

        gridBagConstraints1.anchor = GridBagConstraints.LINE_END;
        gridBagConstraints1.insets = new Insets(0, 0, 0, 8);
        dtdSubsetPanel.add(dtdSubsetLabel, gridBagConstraints1);

        dtdSubsetField.setText("jTextField1");
        // Sets a floor of 320 pixels for the field when GridBagLayout has to fall back to minimum
        // sizes in a narrow panel.
        dtdSubsetField.setMinimumSize(new Dimension(320, 22));
        GridBagConstraints gridBagConstraints2 = new GridBagConstraints();

        gridBagConstraints2.gridx = 1;
        gridBagConstraints2.gridy = 0;
        gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints2.anchor = GridBagConstraints.FIRST_LINE_START;
        gridBagConstraints2.weightx = 1.0;
        gridBagConstraints2.insets = new Insets(2, 0, 0, 0);
        dtdSubsetPanel.add(dtdSubsetField, gridBagConstraints2);

        dtdSubsetChooseButton.setText("Choose…");
        dtdSubsetChooseButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onChooseDtdSubset(evt);
            }
        });

        GridBagConstraints gridBagConstraints3 = new GridBagConstraints();

        gridBagConstraints3.gridx = 2;
        gridBagConstraints3.gridy = 0;
        gridBagConstraints3.anchor = GridBagConstraints.FIRST_LINE_START;
        gridBagConstraints3.insets = new Insets(0, 8, 0, 0);
        dtdSubsetPanel.add(dtdSubsetChooseButton, gridBagConstraints3);

        // emptyPanel has no children; its GroupLayout gives it zero minimum and preferred size
        // with an unbounded maximum, so it only fills space it is handed.
        GroupLayout emptyPanelLayout = new GroupLayout(emptyPanel);
        emptyPanel.setLayout(emptyPanelLayout);
        emptyPanelLayout.setHorizontalGroup(
            emptyPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(0, 0, Short.MAX_VALUE)
        );
        emptyPanelLayout.setVerticalGroup(
            emptyPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(0, 0, Short.MAX_VALUE)
        );
        GridBagConstraints gridBagConstraints4 = new GridBagConstraints();

        gridBagConstraints4.gridx = 0;
        gridBagConstraints4.gridy = 1;
        gridBagConstraints4.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints4.fill = GridBagConstraints.VERTICAL;
        gridBagConstraints4.anchor = GridBagConstraints.FIRST_LINE_START;
        // With weighty 1.0 and vertical fill in row 1, emptyPanel takes every extra pixel of
        // height inside dtdSubsetPanel, which keeps the label, field and button of row 0 at the
        // top of the details area.
        gridBagConstraints4.weighty = 1.0;
        dtdSubsetPanel.add(emptyPanel, gridBagConstraints4);

        xmlSchemaPanel.setOpaque(false);
        // xmlSchemaPanel holds no widgets; its layout only asks for a preferred 100 by 100 pixels,
        // so choosing XML Schema leaves the details area without controls.
        GroupLayout xmlSchemaPanelLayout = new GroupLayout(xmlSchemaPanel);
        xmlSchemaPanel.setLayout(xmlSchemaPanelLayout);
        xmlSchemaPanelLayout.setHorizontalGroup(
            xmlSchemaPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(0, 100, Short.MAX_VALUE)
        );
        xmlSchemaPanelLayout.setVerticalGroup(
            xmlSchemaPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(0, 100, Short.MAX_VALUE)
        );

        relaxNgPanel.setOpaque(false);
        relaxNgPanel.setLayout(new GridBagLayout());

        relaxSchemaLabel.setText("Relax NG Schema file:");
        GridBagConstraints gridBagConstraints5 = new GridBagConstraints();

        gridBagConstraints5.gridx = 0;
        gridBagConstraints5.gridy = 0;
        gridBagConstraints5.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints5.insets = new Insets(0, 0, 0, 8);
        relaxNgPanel.add(relaxSchemaLabel, gridBagConstraints5);

        relaxSchemaField.setText("jTextField1");
        relaxSchemaField.setMinimumSize(new Dimension(320, 22));
        GridBagConstraints gridBagConstraints6 = new GridBagConstraints();

        gridBagConstraints6.gridx = 1;
        gridBagConstraints6.gridy = 0;
        gridBagConstraints6.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints6.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints6.weightx = 1.0;
        gridBagConstraints6.insets = new Insets(2, 0, 0, 0);
        relaxNgPanel.add(relaxSchemaField, gridBagConstraints6);

        relaxSchemaChooseButton.setText("Choose…");
        relaxSchemaChooseButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onChooseRelaxSchema(evt);
            }
        });

        GridBagConstraints gridBagConstraints7 = new GridBagConstraints();

        gridBagConstraints7.gridx = 2;
        gridBagConstraints7.gridy = 0;
        gridBagConstraints7.anchor = GridBagConstraints.FIRST_LINE_START;
        gridBagConstraints7.insets = new Insets(0, 8, 0, 0);
        relaxNgPanel.add(relaxSchemaChooseButton, gridBagConstraints7);

        relaxSyntaxLabel.setText("Relax NG Syntax:");
        GridBagConstraints gridBagConstraints8 = new GridBagConstraints();

        gridBagConstraints8.gridx = 0;
        gridBagConstraints8.gridy = 1;
        // FIRST_LINE_END aligns the syntax label with the top of the radio column beside it
        // instead of centring it against both buttons.
        gridBagConstraints8.anchor = GridBagConstraints.FIRST_LINE_END;
        gridBagConstraints8.insets = new Insets(0, 0, 0, 8);
        relaxNgPanel.add(relaxSyntaxLabel, gridBagConstraints8);

        syntaxPanel.setOpaque(false);
        syntaxPanel.setLayout(new GridBagLayout());

        // The ButtonGroup keeps the two radios mutually exclusive; neither is selected after
        // construction until loadParameters picks one.
        syntaxButtonGroup.add(xmlSyntaxRadio);
        xmlSyntaxRadio.setText("XML syntax");
        xmlSyntaxRadio.setContentAreaFilled(false);
        xmlSyntaxRadio.setMargin(new Insets(0, 0, 0, 0));
        GridBagConstraints gridBagConstraints9 = new GridBagConstraints();

        gridBagConstraints9.gridx = 0;
        gridBagConstraints9.gridy = 0;
        gridBagConstraints9.anchor = GridBagConstraints.WEST;
        syntaxPanel.add(xmlSyntaxRadio, gridBagConstraints9);

        syntaxButtonGroup.add(compactSyntaxRadio);
        compactSyntaxRadio.setText("compact syntax");
        compactSyntaxRadio.setContentAreaFilled(false);
        compactSyntaxRadio.setMargin(new Insets(0, 0, 0, 0));
        compactSyntaxRadio.setVerticalAlignment(SwingConstants.TOP);
        GridBagConstraints gridBagConstraints10 = new GridBagConstraints();

        gridBagConstraints10.gridx = 0;
        gridBagConstraints10.gridy = 1;
        gridBagConstraints10.fill = GridBagConstraints.VERTICAL;
        gridBagConstraints10.anchor = GridBagConstraints.NORTHWEST;
        // weighty 1.0 on the second radio's row, with a NORTHWEST anchor, keeps both radios
        // stacked at the top when syntaxPanel is taller than they need.
        gridBagConstraints10.weighty = 1.0;
        syntaxPanel.add(compactSyntaxRadio, gridBagConstraints10);

        GridBagConstraints gridBagConstraints11 = new GridBagConstraints();

        gridBagConstraints11.gridx = 1;
        gridBagConstraints11.gridy = 1;
        gridBagConstraints11.fill = GridBagConstraints.VERTICAL;
        gridBagConstraints11.anchor = GridBagConstraints.FIRST_LINE_START;
        gridBagConstraints11.weighty = 1.0;
        // Row 1 of relaxNgPanel takes all extra height through this weighty, so the schema label,
        // field and button in row 0 stay at the top.
        relaxNgPanel.add(syntaxPanel, gridBagConstraints11);

        this.setOpaque(false);
        this.setLayout(new GridBagLayout());

        sourceLabel.setText("Source File:");
        GridBagConstraints gridBagConstraints12 = new GridBagConstraints();

        gridBagConstraints12.gridx = 0;
        gridBagConstraints12.gridy = 0;
        gridBagConstraints12.anchor = GridBagConstraints.EAST;
        gridBagConstraints12.insets = new Insets(0, 10, 0, 8);
        this.add(sourceLabel, gridBagConstraints12);

        sourceField.setText("jTextField1");
        sourceField.setMinimumSize(new Dimension(220, 22));
        sourceField.setPreferredSize(new Dimension(220, 22));
        GridBagConstraints gridBagConstraints13 = new GridBagConstraints();

        gridBagConstraints13.gridx = 1;
        gridBagConstraints13.gridy = 0;
        gridBagConstraints13.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints13.anchor = GridBagConstraints.WEST;
        gridBagConstraints13.weightx = 1.0;
        this.add(sourceField, gridBagConstraints13);

        sourceChooseButton.setText("Choose…");
        sourceChooseButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onChooseSource(evt);
            }
        });

        GridBagConstraints gridBagConstraints14 = new GridBagConstraints();

        gridBagConstraints14.gridx = 2;
        gridBagConstraints14.gridy = 0;
        gridBagConstraints14.anchor = GridBagConstraints.WEST;
        gridBagConstraints14.insets = new Insets(0, 8, 0, 10);
        this.add(sourceChooseButton, gridBagConstraints14);

        schemaTypeLabel.setText("Schema type:");
        GridBagConstraints gridBagConstraints15 = new GridBagConstraints();

        gridBagConstraints15.gridx = 0;
        gridBagConstraints15.gridy = 2;
        gridBagConstraints15.insets = new Insets(0, 10, 0, 8);
        this.add(schemaTypeLabel, gridBagConstraints15);

        // The index order of these entries is shared by loadParameters, saveParameters and
        // updateDetailsPanel: 0 well-formedness, 1 DTD, 2 XML Schema, 3 Relax NG. Reordering or
        // inserting an entry means changing all three switches together.
        schemaTypeCombo.setModel(new DefaultComboBoxModel(new String[] {"well-formedness", "XML DTD", "XML Schema", "Relax NG" }));
        // Because this selection happens before the listener is added, construction does not run
        // onSchemaTypeChanged.
        schemaTypeCombo.setSelectedIndex(1);
        schemaTypeCombo.setPreferredSize(new Dimension(300, 27));
        schemaTypeCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onSchemaTypeChanged(evt);
            }
        });

        GridBagConstraints gridBagConstraints16 = new GridBagConstraints();

        gridBagConstraints16.gridx = 1;
        gridBagConstraints16.gridy = 2;
        gridBagConstraints16.anchor = GridBagConstraints.WEST;
        this.add(schemaTypeCombo, gridBagConstraints16);

        detailsPanel.setMinimumSize(new Dimension(320, 180));
        detailsPanel.setOpaque(false);
        // This GroupLayout only gives detailsPanel its initial 606 by 180 pixel size request;
        // updateDetailsPanel replaces it with a one-cell GridLayout.
        GroupLayout detailsPanelLayout = new GroupLayout(detailsPanel);
        detailsPanel.setLayout(detailsPanelLayout);
        detailsPanelLayout.setHorizontalGroup(
            detailsPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(0, 606, Short.MAX_VALUE)
        );
        detailsPanelLayout.setVerticalGroup(
            detailsPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(0, 180, Short.MAX_VALUE)
        );
        GridBagConstraints gridBagConstraints17 = new GridBagConstraints();

        gridBagConstraints17.gridx = 0;
        gridBagConstraints17.gridy = 3;
        gridBagConstraints17.gridwidth = 3;
        gridBagConstraints17.fill = GridBagConstraints.BOTH;
        gridBagConstraints17.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints17.weightx = 1.0;
        // Spanning all three columns with both weights at 1.0, the details area takes all extra
        // width and height of the panel.
        gridBagConstraints17.weighty = 1.0;
        gridBagConstraints17.insets = new Insets(4, 10, 10, 10);
        this.add(detailsPanel, gridBagConstraints17);

        reportLabel.setText("Redirect report to:");
        GridBagConstraints gridBagConstraints18 = new GridBagConstraints();

        gridBagConstraints18.gridx = 0;
        // The report row sits at gridy 1 although it is added after the details panel;
        // GridBagLayout places components by gridx and gridy, not by the order of add calls.
        gridBagConstraints18.gridy = 1;
        gridBagConstraints18.insets = new Insets(0, 10, 0, 8);
        this.add(reportLabel, gridBagConstraints18);

        reportField.setText("jTextField1");
        reportField.setMinimumSize(new Dimension(220, 22));
        reportField.setPreferredSize(new Dimension(220, 22));
        GridBagConstraints gridBagConstraints19 = new GridBagConstraints();

        gridBagConstraints19.gridx = 1;
        gridBagConstraints19.gridy = 1;
        gridBagConstraints19.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints19.anchor = GridBagConstraints.WEST;
        gridBagConstraints19.weightx = 1.0;
        this.add(reportField, gridBagConstraints19);

        reportChooseButton.setText("Choose…");
        reportChooseButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onChooseReport(evt);
            }
        });

        GridBagConstraints gridBagConstraints20 = new GridBagConstraints();

        gridBagConstraints20.gridx = 2;
        gridBagConstraints20.gridy = 1;
        gridBagConstraints20.anchor = GridBagConstraints.WEST;
        gridBagConstraints20.insets = new Insets(0, 8, 0, 10);
        this.add(reportChooseButton, gridBagConstraints20);

    }//GEN-END:initComponents

    /**
     * Stores the chosen schema as a location string. Holding Alt while clicking flips the second
     * argument of makeRelativePath to false. The same Alt rule applies to every Choose button in
     * this panel. If the dialog is cancelled, the field keeps its current text.
     */
    private void onChooseRelaxSchema(ActionEvent evt) {//GEN-FIRST:event_onChooseRelaxSchema
        // Shares the "xmlcatalog" dialog key with the DTD subset dialogs of both panels.
        DiskFile schema = DiskFile.PickFileOpen(parentFrame, "Relax NG Schema Location", "xmlcatalog", null, module.getApplicationPreferences());
        if (schema != null) {
            relaxSchemaField.setText(module.getPipeline().makeRelativePath(schema.toURLString(),
                ((evt.getModifiers() & ActionEvent.ALT_MASK) != ActionEvent.ALT_MASK), true));
        }
    }//GEN-LAST:event_onChooseRelaxSchema

    /**
     * Runs when the combo fires an action event and rebuilds the details area for the current
     * index; nothing reaches the module until saveParameters.
     */
    private void onSchemaTypeChanged(ActionEvent evt) {//GEN-FIRST:event_onSchemaTypeChanged
        updateDetailsPanel();
    }//GEN-LAST:event_onSchemaTypeChanged

    /**
     * Fills the source field from an open-file dialog under the Alt and cancel rules described at
     * onChooseRelaxSchema.
     */
    private void onChooseSource(ActionEvent evt) {//GEN-FIRST:event_onChooseSource
        DiskFile source = DiskFile.PickFileOpen(parentFrame, "Source File", "sourcefileXML", null, module.getApplicationPreferences());
        if (source != null) {
            sourceField.setText(module.getPipeline().makeRelativePath(source.toURLString(),
                ((evt.getModifiers() & ActionEvent.ALT_MASK) != ActionEvent.ALT_MASK), true));
        }
    }//GEN-LAST:event_onChooseSource

    /**
     * Unlike the other Choose handlers this one calls DiskFile.PickFileSave with its own
     * "destfileStdout" dialog key; the result goes through makeRelativePath like the rest.
     */
    private void onChooseReport(ActionEvent evt) {//GEN-FIRST:event_onChooseReport
        DiskFile report = DiskFile.PickFileSave(parentFrame, "Save Validation Report to", "destfileStdout", null, module.getApplicationPreferences());
        if (report != null) {
            reportField.setText(module.getPipeline().makeRelativePath(report.toURLString(),
                ((evt.getModifiers() & ActionEvent.ALT_MASK) != ActionEvent.ALT_MASK), true));
        }
    }//GEN-LAST:event_onChooseReport

    /**
     * Same steps as the parser panel's DTD subset handler, writing into this panel's own
     * dtdSubsetField.
     */
    private void onChooseDtdSubset(ActionEvent evt) {//GEN-FIRST:event_onChooseDtdSubset
        DiskFile source = DiskFile.PickFileOpen(parentFrame, "External DTD Subset Location", "xmlcatalog", null, module.getApplicationPreferences());
        if (source != null) {
            dtdSubsetField.setText(module.getPipeline().makeRelativePath(source.toURLString(),
                ((evt.getModifiers() & ActionEvent.ALT_MASK) != ActionEvent.ALT_MASK), true));
        }
    }//GEN-LAST:event_onChooseDtdSubset
    
    /**
     * Copies stored parameters into the widgets, using empty text for the four locations when
     * absent, "dtd" as the default schema type and "xml" as the default syntax.
     */
    public void loadParameters() {
        sourceField.setText(module.getParameterString("SourceFile", ""));
        relaxSchemaField.setText(module.getParameterString("RelaxSchemaLocation", ""));
        reportField.setText(module.getParameterString("ReportDestination", ""));
        dtdSubsetField.setText(module.getParameterString("ExternalSubsetLocation", ""));
        
        // Matching ignores case, so "XmlSchema" selects index 2. A value matching none of the four
        // names leaves the combo at its current index, which is 1 on a first load; a later save
        // then writes that index's name, so a stored "foo" comes back as "dtd".
        String schematype = module.getParameterString("SchemaType", "dtd");
        if (schematype.equalsIgnoreCase("dtd"))
            schemaTypeCombo.setSelectedIndex(1);
        else if (schematype.equalsIgnoreCase("xmlschema"))
            schemaTypeCombo.setSelectedIndex(2);
        else if (schematype.equalsIgnoreCase("relaxng"))
            schemaTypeCombo.setSelectedIndex(3);
        else if (schematype.equalsIgnoreCase("wellformedness"))
            schemaTypeCombo.setSelectedIndex(0);
        
        // Any value other than "xml", in any case, selects the compact radio: "rnc" and "Compact"
        // both do, and a save then writes "compact".
        String rngsyntax = module.getParameterString("RelaxSyntax", "xml");
        if (rngsyntax.equalsIgnoreCase("xml"))
            xmlSyntaxRadio.setSelected(true);
        else
            compactSyntaxRadio.setSelected(true);
        
        // Called directly so the details area matches the combo after a load without relying on
        // the setSelectedIndex calls above to raise an action event; with nothing stored it shows
        // the DTD subset panel.
        updateDetailsPanel();
    }
    
    /**
     * Writes the widgets back under the keys loadParameters reads. The source location is stored
     * as typed, while the Relax NG schema, report and DTD subset locations are trimmed, so "
     * report.xml " is stored as "report.xml". Fields of the schema types not selected are saved
     * too.
     */
    public void saveParameters() {
        module.setParameter("SourceFile", sourceField.getText());
        module.setParameter("RelaxSchemaLocation", relaxSchemaField.getText().trim());
        module.setParameter("ReportDestination", reportField.getText().trim());
        module.setParameter("ExternalSubsetLocation", dtdSubsetField.getText().trim());
        
        switch (schemaTypeCombo.getSelectedIndex()) {
        case 0:
            module.setParameter("SchemaType", "wellformedness");
            break;
        case 2:
            module.setParameter("SchemaType", "xmlschema");
            break;
        case 3:
            module.setParameter("SchemaType", "relaxng");
            break;
        // Index 1 lands here along with any other index, including -1 when nothing is selected, so
        // each such case stores "dtd".
        default:
            module.setParameter("SchemaType", "dtd");
            break;
        }
        
        // The syntax is stored whatever schema type is selected; with neither radio selected, as
        // before any load, the else branch writes "compact".
        if (xmlSyntaxRadio.isSelected())
            module.setParameter("RelaxSyntax", "xml");
        else
            module.setParameter("RelaxSyntax", "compact");
    }
    
    /**
     * Shows exactly one sub-panel in detailsPanel according to the combo index. Each branch
     * empties detailsPanel, installs a one-cell GridLayout so the single child fills the whole
     * area, adds the sub-panel, lays the panel out again, and repaints detailsPanel so the
     * previous contents do not stay on screen.
     */
    private void updateDetailsPanel() {
        switch (schemaTypeCombo.getSelectedIndex()) {
        // Well-formedness (index 0) shows the same DTD subset panel as DTD (index 1); the default
        // branch, reached for -1 when nothing is selected, does too.
        case 0:
            // removeAll must come first: a one-row GridLayout given a second child adds a column,
            // so the previously shown sub-panel would stay beside the new one.
            detailsPanel.removeAll();
            detailsPanel.setLayout(new GridLayout(1, 1));
            detailsPanel.add(dtdSubsetPanel);
            // The removeAll and add calls mark the container tree invalid; validate lays it out
            // again so the new sub-panel gets its bounds before the repaint.
            this.validate();
            detailsPanel.repaint();
            break;
        case 1:
            detailsPanel.removeAll();
            detailsPanel.setLayout(new GridLayout(1, 1));
            detailsPanel.add(dtdSubsetPanel);
            this.validate();
            detailsPanel.repaint();
            break;
        case 2:
            detailsPanel.removeAll();
            detailsPanel.setLayout(new GridLayout(1, 1));
            detailsPanel.add(xmlSchemaPanel);
            this.validate();
            detailsPanel.repaint();
            break;
        case 3:
            detailsPanel.removeAll();
            detailsPanel.setLayout(new GridLayout(1, 1));
            detailsPanel.add(relaxNgPanel);
            this.validate();
            detailsPanel.repaint();
            break;
        default:
            detailsPanel.removeAll();
            detailsPanel.setLayout(new GridLayout(1, 1));
            detailsPanel.add(dtdSubsetPanel);
            this.validate();
            detailsPanel.repaint();
            break;
        }
    }
    
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton dtdSubsetChooseButton;
    private JButton reportChooseButton;
    private JButton relaxSchemaChooseButton;
    private JButton sourceChooseButton;
    /**
     * dtdSubsetPanel, xmlSchemaPanel and relaxNgPanel are outside the component tree until
     * updateDetailsPanel adds one of them to detailsPanel.
     */
    private JPanel dtdSubsetPanel;
    private JLabel dtdSubsetLabel;
    private JTextField dtdSubsetField;
    private JPanel emptyPanel;
    private JTextField reportField;
    private JLabel reportLabel;
    private JRadioButton compactSyntaxRadio;
    private JPanel relaxNgPanel;
    private JPanel syntaxPanel;
    private JTextField relaxSchemaField;
    private ButtonGroup syntaxButtonGroup;
    private JRadioButton xmlSyntaxRadio;
    private JPanel xmlSchemaPanel;
    private JComboBox schemaTypeCombo;
    private JLabel schemaTypeLabel;
    private JTextField sourceField;
    private JLabel sourceLabel;
    private JLabel relaxSyntaxLabel;
    /**
     * After updateDetailsPanel has run, holds exactly one of the three detail sub-panels.
     */
    private JPanel detailsPanel;
    private JLabel relaxSchemaLabel;
    // End of variables declaration//GEN-END:variables
    
}
