/*
 * Shows the details of one UpcastLicense in a read-only Swing panel. The panel is a titled box
 * with a two-column grid of labelled text areas above a scrolling table of licensed features.
 * initComponents builds and lays out every component once and gives each area initial text.
 * setLicense then overwrites all value areas and swaps in a new table model built from the
 * license's "upcast" entries. Both methods share the component fields, so setLicense only works
 * after the constructor has run initComponents. A null license shows "(n/a)" in every area, while
 * the table is filled from a newly constructed UpcastLicense.
 */
package de.lanrovia.upcast.license;

import de.lanrovia.security.UpcastLicense;
import de.lanrovia.util.Utility;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

/**
 * Keeps no reference to the license it shows. Everything on screen lives in the Swing components,
 * so the most recent setLicense call alone decides the displayed content.
 */
public class LicenseDetailsPanel extends javax.swing.JPanel {
    /**
     * Each JTextArea field is a read-only value cell in column 1 of detailsPanel, next to its
     * JLabel field in column 0. Both branches of setLicense write all fourteen value areas, so no
     * area keeps text from an earlier license.
     */
    private JTextArea creationDate;
    private JTextArea distributionScope;
    /**
     * Its model is replaced on every setLicense call, so anything set on the model or its columns
     * must be reapplied after each replacement, as setLicense does for column widths.
     */
    private JTable featureTable;
    private JScrollPane tableScrollPane;
    /**
     * Grid of thirteen rows, 0 to 12, each holding a label at gridx 0 and a value at gridx 1. Row
     * 8 holds versionPanel instead of a single value area.
     */
    private JPanel detailsPanel;
    private JTextArea fromVersion;
    private JLabel adminContactLabel;
    private JLabel creationDateLabel;
    private JLabel distributionScopeLabel;
    private JLabel fromVersionLabel;
    private JLabel licenseFlagsLabel;
    private JLabel licenseeLabel;
    private JLabel licenseeDetailsLabel;
    private JLabel referencesLabel;
    private JLabel registrarLabel;
    private JLabel maxRunningTimeLabel;
    private JLabel signatureLabel;
    private JLabel technicalContactLabel;
    private JLabel toVersionLabel;
    private JLabel userScopeLabel;
    private JTextArea licenseFlags;
    /**
     * Titled container that stacks detailsPanel in row 0 over the feature table's scroll pane in
     * row 1. It is the only child of this panel.
     */
    private JPanel activeLicensePanel;
    private JTextArea licensee;
    private JTextArea adminContact;
    private JTextArea licenseeAddress;
    private JTextArea technicalContact;
    private JTextArea references;
    private JTextArea registrar;
    private JTextArea maxRunningTime;
    private JTextArea signature;
    private JTextArea toVersion;
    private JTextArea userScope;
    /**
     * Nested grid that puts the from-version area, the "to Version:" label and the to-version area
     * side by side inside row 8 of detailsPanel.
     */
    private JPanel versionPanel;

    /**
     * Only builds the component tree. No license is shown until a caller passes one, or null, to
     * setLicense.
     */
    public LicenseDetailsPanel() {
        initComponents();
    }

    /**
     * Creates every component first, then configures each one and adds it to its parent in grid
     * order. The fields must all exist before this, because later steps add components to panels
     * created in the first block.
     */
    private void initComponents() {
        activeLicensePanel = new JPanel();
        detailsPanel = new JPanel();
        licenseeLabel = new JLabel();
        licensee = new JTextArea();
        licenseeDetailsLabel = new JLabel();
        licenseeAddress = new JTextArea();
        adminContactLabel = new JLabel();
        adminContact = new JTextArea();
        technicalContactLabel = new JLabel();
        technicalContact = new JTextArea();
        registrarLabel = new JLabel();
        registrar = new JTextArea();
        creationDateLabel = new JLabel();
        creationDate = new JTextArea();
        referencesLabel = new JLabel();
        references = new JTextArea();
        signatureLabel = new JLabel();
        signature = new JTextArea();
        fromVersionLabel = new JLabel();
        versionPanel = new JPanel();
        fromVersion = new JTextArea();
        toVersionLabel = new JLabel();
        toVersion = new JTextArea();
        distributionScopeLabel = new JLabel();
        distributionScope = new JTextArea();
        userScopeLabel = new JLabel();
        userScope = new JTextArea();
        licenseFlagsLabel = new JLabel();
        licenseFlags = new JTextArea();
        maxRunningTimeLabel = new JLabel();
        maxRunningTime = new JTextArea();
        tableScrollPane = new JScrollPane();
        featureTable = new JTable();

        // The panel is non-opaque so its parent's background shows through. A single GridBagLayout
        // cell is used, and activeLicensePanel later fills it in both directions.
        setOpaque(false);
        setPreferredSize(new java.awt.Dimension(480, 432));
        setLayout(new GridBagLayout());

        activeLicensePanel.setBorder(BorderFactory.createTitledBorder("Active License Details"));
        // Alignment values are read by layouts such as BoxLayout. GridBagLayout places components
        // by their constraints' anchor and fill instead, so these settings only matter if the
        // panel is moved into such a layout.
        activeLicensePanel.setAlignmentX(0.0F);
        activeLicensePanel.setAlignmentY(0.0F);
        activeLicensePanel.setOpaque(false);
        activeLicensePanel.setPreferredSize(new java.awt.Dimension(466, 460));
        activeLicensePanel.setLayout(new GridBagLayout());

        // Non-opaque like its parents, so the titled border area's background shows behind every
        // row.
        detailsPanel.setOpaque(false);
        detailsPanel.setLayout(new GridBagLayout());

        // Style 0 is Font.PLAIN. All labels and most value areas use the same 12-point font, so
        // rows of label and value line up in height.
        licenseeLabel.setFont(new java.awt.Font("Lucida Grande", 0, 12));
        licenseeLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        licenseeLabel.setText("Licensee:");
        // Label cells get 8 pixels of inset on both sides. The 8-pixel right inset is the only
        // horizontal gap between a label and its value, because value cells have no left inset.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        // LINE_END right-aligns the label and centres it vertically in its row. Most other labels
        // use FIRST_LINE_END, which pins them to the top so they line up with the first line of a
        // value that wraps onto several lines.
        gridBagConstraints.anchor = GridBagConstraints.LINE_END;
        gridBagConstraints.insets = new java.awt.Insets(0, 8, 0, 8);
        detailsPanel.add(licenseeLabel, gridBagConstraints);

        // Value areas are non-editable, wrapping JTextAreas rather than JLabels. This lets long
        // values wrap at word boundaries and stay selectable for copying.
        licensee.setColumns(20);
        licensee.setEditable(false);
        licensee.setFont(new java.awt.Font("Lucida Grande", 0, 12));
        licensee.setLineWrap(true);
        // One row is only the starting height. With line wrapping on, a long value takes as many
        // lines as the cell width needs, and its grid row grows with it.
        licensee.setRows(1);
        licensee.setText("Jane Doe");
        licensee.setWrapStyleWord(true);
        licensee.setAlignmentX(0.0F);
        licensee.setAlignmentY(0.0F);
        // Non-opaque so the area blends with the panel instead of looking like an input field.
        licensee.setOpaque(false);
        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 0;
        // HORIZONTAL fill with weightx 1.0 lets the value column take all extra width, while the
        // label column stays at its preferred width.
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.anchor = GridBagConstraints.FIRST_LINE_START;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.insets = new java.awt.Insets(0, 0, 0, 8);
        detailsPanel.add(licensee, gridBagConstraints1);

        licenseeDetailsLabel.setFont(new java.awt.Font("Lucida Grande", 0, 12));
        licenseeDetailsLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        licenseeDetailsLabel.setText("Licensee Details:");
        // Top vertical alignment together with the FIRST_LINE_END anchor keeps this label level
        // with the first line of a multi-line address.
        licenseeDetailsLabel.setVerticalAlignment(SwingConstants.TOP);
        GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
        gridBagConstraints2.gridx = 0;
        gridBagConstraints2.gridy = 1;
        gridBagConstraints2.anchor = GridBagConstraints.FIRST_LINE_END;
        gridBagConstraints2.insets = new java.awt.Insets(0, 8, 0, 8);
        detailsPanel.add(licenseeDetailsLabel, gridBagConstraints2);

        licenseeAddress.setColumns(20);
        licenseeAddress.setEditable(false);
        licenseeAddress.setFont(new java.awt.Font("Lucida Grande", 0, 12));
        licenseeAddress.setLineWrap(true);
        licenseeAddress.setRows(1);
        licenseeAddress.setText("Example Street 1, 12345 Sampletown");
        licenseeAddress.setWrapStyleWord(true);
        licenseeAddress.setAlignmentX(0.0F);
        licenseeAddress.setAlignmentY(0.0F);
        licenseeAddress.setOpaque(false);
        GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
        gridBagConstraints3.gridx = 1;
        gridBagConstraints3.gridy = 1;
        gridBagConstraints3.fill = GridBagConstraints.HORIZONTAL;
        // NORTHWEST is an absolute anchor, while the other value cells use the
        // orientation-relative FIRST_LINE_START. The two only give the same placement in a
        // left-to-right component orientation.
        gridBagConstraints3.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints3.weightx = 1.0;
        gridBagConstraints3.insets = new java.awt.Insets(0, 0, 0, 8);
        detailsPanel.add(licenseeAddress, gridBagConstraints3);

        adminContactLabel.setFont(new java.awt.Font("Lucida Grande", 0, 12));
        adminContactLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        adminContactLabel.setText("Admin contact:");
        GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
        gridBagConstraints4.gridx = 0;
        gridBagConstraints4.gridy = 2;
        gridBagConstraints4.anchor = GridBagConstraints.FIRST_LINE_END;
        gridBagConstraints4.insets = new java.awt.Insets(0, 8, 0, 8);
        detailsPanel.add(adminContactLabel, gridBagConstraints4);

        adminContact.setColumns(20);
        adminContact.setEditable(false);
        adminContact.setFont(new java.awt.Font("Lucida Grande", 0, 12));
        adminContact.setLineWrap(true);
        adminContact.setRows(1);
        adminContact.setText("Jane Doe");
        adminContact.setWrapStyleWord(true);
        adminContact.setAlignmentX(0.0F);
        adminContact.setAlignmentY(0.0F);
        adminContact.setOpaque(false);
        GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
        gridBagConstraints5.gridx = 1;
        gridBagConstraints5.gridy = 2;
        gridBagConstraints5.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints5.anchor = GridBagConstraints.FIRST_LINE_START;
        gridBagConstraints5.weightx = 1.0;
        gridBagConstraints5.insets = new java.awt.Insets(0, 0, 0, 8);
        detailsPanel.add(adminContact, gridBagConstraints5);

        technicalContactLabel.setFont(new java.awt.Font("Lucida Grande", 0, 12));
        technicalContactLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        technicalContactLabel.setText("Technical contact:");
        GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
        gridBagConstraints6.gridx = 0;
        gridBagConstraints6.gridy = 3;
        // LINE_END centres this label vertically, so it drifts below the first line if the
        // technical contact wraps onto more lines.
        gridBagConstraints6.anchor = GridBagConstraints.LINE_END;
        gridBagConstraints6.insets = new java.awt.Insets(0, 8, 0, 8);
        detailsPanel.add(technicalContactLabel, gridBagConstraints6);

        technicalContact.setColumns(20);
        technicalContact.setEditable(false);
        technicalContact.setFont(new java.awt.Font("Lucida Grande", 0, 12));
        technicalContact.setLineWrap(true);
        technicalContact.setRows(1);
        technicalContact.setText("Jane Doe");
        technicalContact.setWrapStyleWord(true);
        technicalContact.setAlignmentX(0.0F);
        technicalContact.setAlignmentY(0.0F);
        technicalContact.setOpaque(false);
        GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
        gridBagConstraints7.gridx = 1;
        gridBagConstraints7.gridy = 3;
        gridBagConstraints7.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints7.anchor = GridBagConstraints.FIRST_LINE_START;
        gridBagConstraints7.weightx = 1.0;
        gridBagConstraints7.insets = new java.awt.Insets(0, 0, 0, 8);
        detailsPanel.add(technicalContact, gridBagConstraints7);

        // The label and value pattern repeats row by row. To add a field, take the next free gridy
        // in both columns and shift every later row down.
        registrarLabel.setFont(new java.awt.Font("Lucida Grande", 0, 12));
        registrarLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        registrarLabel.setText("Registrar:");
        GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
        gridBagConstraints8.gridx = 0;
        gridBagConstraints8.gridy = 4;
        gridBagConstraints8.anchor = GridBagConstraints.LINE_END;
        gridBagConstraints8.insets = new java.awt.Insets(0, 8, 0, 8);
        detailsPanel.add(registrarLabel, gridBagConstraints8);

        registrar.setColumns(20);
        registrar.setEditable(false);
        registrar.setFont(new java.awt.Font("Lucida Grande", 0, 12));
        registrar.setLineWrap(true);
        registrar.setRows(1);
        registrar.setText("Jane Doe");
        registrar.setWrapStyleWord(true);
        registrar.setAlignmentX(0.0F);
        registrar.setAlignmentY(0.0F);
        registrar.setOpaque(false);
        GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
        gridBagConstraints9.gridx = 1;
        gridBagConstraints9.gridy = 4;
        gridBagConstraints9.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints9.anchor = GridBagConstraints.FIRST_LINE_START;
        gridBagConstraints9.weightx = 1.0;
        gridBagConstraints9.insets = new java.awt.Insets(0, 0, 0, 8);
        detailsPanel.add(registrar, gridBagConstraints9);

        creationDateLabel.setFont(new java.awt.Font("Lucida Grande", 0, 12));
        creationDateLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        creationDateLabel.setText("Creation date:");
        GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
        gridBagConstraints10.gridx = 0;
        gridBagConstraints10.gridy = 5;
        gridBagConstraints10.anchor = GridBagConstraints.FIRST_LINE_END;
        gridBagConstraints10.insets = new java.awt.Insets(0, 8, 0, 8);
        detailsPanel.add(creationDateLabel, gridBagConstraints10);

        creationDate.setColumns(20);
        creationDate.setEditable(false);
        creationDate.setFont(new java.awt.Font("Lucida Grande", 0, 12));
        creationDate.setLineWrap(true);
        creationDate.setRows(1);
        creationDate.setText("Jane Doe");
        creationDate.setWrapStyleWord(true);
        creationDate.setAlignmentX(0.0F);
        creationDate.setAlignmentY(0.0F);
        creationDate.setOpaque(false);
        GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
        gridBagConstraints11.gridx = 1;
        gridBagConstraints11.gridy = 5;
        gridBagConstraints11.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints11.anchor = GridBagConstraints.FIRST_LINE_START;
        gridBagConstraints11.weightx = 1.0;
        gridBagConstraints11.insets = new java.awt.Insets(0, 0, 0, 8);
        detailsPanel.add(creationDate, gridBagConstraints11);

        referencesLabel.setFont(new java.awt.Font("Lucida Grande", 0, 12));
        referencesLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        referencesLabel.setText("References:");
        GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
        gridBagConstraints12.gridx = 0;
        gridBagConstraints12.gridy = 6;
        gridBagConstraints12.anchor = GridBagConstraints.FIRST_LINE_END;
        gridBagConstraints12.insets = new java.awt.Insets(0, 8, 0, 8);
        detailsPanel.add(referencesLabel, gridBagConstraints12);

        references.setColumns(20);
        references.setEditable(false);
        references.setFont(new java.awt.Font("Lucida Grande", 0, 12));
        references.setLineWrap(true);
        references.setRows(1);
        references.setText("Example Street 1, 12345 Sampletown");
        references.setWrapStyleWord(true);
        references.setAlignmentX(0.0F);
        references.setAlignmentY(0.0F);
        references.setOpaque(false);
        GridBagConstraints gridBagConstraints13 = new GridBagConstraints();
        gridBagConstraints13.gridx = 1;
        gridBagConstraints13.gridy = 6;
        // No weightx here, but GridBagLayout gives a column the largest weight of any cell in it.
        // The value column still gets weight 1.0 from its other rows, and HORIZONTAL fill still
        // stretches this area.
        gridBagConstraints13.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints13.anchor = GridBagConstraints.FIRST_LINE_START;
        gridBagConstraints13.insets = new java.awt.Insets(0, 0, 0, 8);
        detailsPanel.add(references, gridBagConstraints13);

        signatureLabel.setFont(new java.awt.Font("Lucida Grande", 0, 12));
        signatureLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        signatureLabel.setText("Signature:");
        GridBagConstraints gridBagConstraints14 = new GridBagConstraints();
        gridBagConstraints14.gridx = 0;
        gridBagConstraints14.gridy = 7;
        gridBagConstraints14.anchor = GridBagConstraints.FIRST_LINE_END;
        gridBagConstraints14.insets = new java.awt.Insets(0, 8, 0, 8);
        detailsPanel.add(signatureLabel, gridBagConstraints14);

        signature.setColumns(20);
        signature.setEditable(false);
        // Monospaced font for the signature, so its characters sit in even columns when the long
        // string wraps.
        signature.setFont(new java.awt.Font("Monospaced", 0, 12));
        signature.setLineWrap(true);
        signature.setRows(1);
        signature.setText("Jane Doe");
        signature.setWrapStyleWord(true);
        signature.setAlignmentX(0.0F);
        signature.setAlignmentY(0.0F);
        signature.setOpaque(false);
        GridBagConstraints gridBagConstraints15 = new GridBagConstraints();
        gridBagConstraints15.gridx = 1;
        gridBagConstraints15.gridy = 7;
        gridBagConstraints15.fill = GridBagConstraints.HORIZONTAL;
        // LINE_START centres the signature vertically. The 2-pixel top inset nudges it down
        // relative to its top-anchored label.
        gridBagConstraints15.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints15.weightx = 1.0;
        gridBagConstraints15.insets = new java.awt.Insets(2, 0, 0, 8);
        detailsPanel.add(signature, gridBagConstraints15);

        fromVersionLabel.setFont(new java.awt.Font("Lucida Grande", 0, 12));
        fromVersionLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        // Row 8's label sits in the normal label column, but its value cell is versionPanel, which
        // puts both version bounds on one line.
        fromVersionLabel.setText("from Version:");
        GridBagConstraints gridBagConstraints16 = new GridBagConstraints();
        gridBagConstraints16.gridx = 0;
        gridBagConstraints16.gridy = 8;
        gridBagConstraints16.anchor = GridBagConstraints.FIRST_LINE_END;
        gridBagConstraints16.insets = new java.awt.Insets(0, 8, 0, 8);
        detailsPanel.add(fromVersionLabel, gridBagConstraints16);

        // A GridBagLayout of its own, so the three version components can be sized independently
        // of the detailsPanel columns.
        versionPanel.setOpaque(false);
        versionPanel.setLayout(new GridBagLayout());

        // Ten columns instead of twenty, so both version areas and the label between them fit in
        // the width one normal value would take.
        fromVersion.setColumns(10);
        fromVersion.setEditable(false);
        fromVersion.setFont(new java.awt.Font("Lucida Grande", 0, 12));
        fromVersion.setLineWrap(true);
        fromVersion.setRows(1);
        fromVersion.setText("10.11.12\n");
        fromVersion.setWrapStyleWord(true);
        fromVersion.setAlignmentX(0.0F);
        fromVersion.setAlignmentY(0.0F);
        // Explicit sizes make the layout use these dimensions instead of measuring the text. The
        // area therefore stays at them whatever version string setLicense writes.
        fromVersion.setMinimumSize(new java.awt.Dimension(100, 30));
        fromVersion.setOpaque(false);
        fromVersion.setPreferredSize(new java.awt.Dimension(110, 15));
        GridBagConstraints gridBagConstraints17 = new GridBagConstraints();
        gridBagConstraints17.gridx = 0;
        gridBagConstraints17.gridy = 0;
        // No insets on this cell. The space between the two version areas comes entirely from the
        // "to Version:" label's 8-pixel insets on both sides.
        gridBagConstraints17.anchor = GridBagConstraints.LINE_START;
        versionPanel.add(fromVersion, gridBagConstraints17);

        // Unlike the other labels this one keeps leading horizontal alignment, because it reads
        // left to right between two values rather than heading a row.
        toVersionLabel.setFont(new java.awt.Font("Lucida Grande", 0, 12));
        toVersionLabel.setText("to Version:");
        toVersionLabel.setHorizontalTextPosition(SwingConstants.LEADING);
        GridBagConstraints gridBagConstraints18 = new GridBagConstraints();
        gridBagConstraints18.gridx = 1;
        gridBagConstraints18.gridy = 0;
        gridBagConstraints18.anchor = GridBagConstraints.FIRST_LINE_START;
        gridBagConstraints18.insets = new java.awt.Insets(0, 8, 0, 8);
        versionPanel.add(toVersionLabel, gridBagConstraints18);

        toVersion.setColumns(10);
        toVersion.setEditable(false);
        toVersion.setFont(new java.awt.Font("Lucida Grande", 0, 12));
        toVersion.setLineWrap(true);
        toVersion.setRows(1);
        toVersion.setText("10.11.12\n");
        toVersion.setWrapStyleWord(true);
        toVersion.setAlignmentX(0.0F);
        toVersion.setAlignmentY(0.0F);
        toVersion.setOpaque(false);
        toVersion.setPreferredSize(new java.awt.Dimension(110, 15));
        GridBagConstraints gridBagConstraints19 = new GridBagConstraints();
        gridBagConstraints19.gridx = 2;
        gridBagConstraints19.gridy = 0;
        // Only this cell has weight and fill inside versionPanel, so it would absorb any extra
        // width the panel got. versionPanel itself has no fill, so it normally stays at its
        // preferred width.
        gridBagConstraints19.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints19.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints19.weightx = 1.0;
        versionPanel.add(toVersion, gridBagConstraints19);

        // No fill and no weight, so versionPanel keeps its preferred size and sits at the top-left
        // of row 8's value cell.
        GridBagConstraints gridBagConstraints20 = new GridBagConstraints();
        gridBagConstraints20.gridx = 1;
        gridBagConstraints20.gridy = 8;
        gridBagConstraints20.anchor = GridBagConstraints.FIRST_LINE_START;
        detailsPanel.add(versionPanel, gridBagConstraints20);

        // Rows 9 to 12 follow the same label and value pattern as rows 0 to 7.
        distributionScopeLabel.setFont(new java.awt.Font("Lucida Grande", 0, 12));
        distributionScopeLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        distributionScopeLabel.setText("Distribution scope:");
        GridBagConstraints gridBagConstraints21 = new GridBagConstraints();
        gridBagConstraints21.gridx = 0;
        gridBagConstraints21.gridy = 9;
        gridBagConstraints21.anchor = GridBagConstraints.FIRST_LINE_END;
        gridBagConstraints21.insets = new java.awt.Insets(0, 8, 0, 8);
        detailsPanel.add(distributionScopeLabel, gridBagConstraints21);

        distributionScope.setColumns(20);
        distributionScope.setEditable(false);
        distributionScope.setFont(new java.awt.Font("Lucida Grande", 0, 12));
        distributionScope.setLineWrap(true);
        distributionScope.setRows(1);
        distributionScope.setText("Jane Doe");
        distributionScope.setWrapStyleWord(true);
        distributionScope.setAlignmentX(0.0F);
        distributionScope.setAlignmentY(0.0F);
        distributionScope.setOpaque(false);
        GridBagConstraints gridBagConstraints22 = new GridBagConstraints();
        gridBagConstraints22.gridx = 1;
        gridBagConstraints22.gridy = 9;
        gridBagConstraints22.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints22.anchor = GridBagConstraints.FIRST_LINE_START;
        gridBagConstraints22.weightx = 1.0;
        gridBagConstraints22.insets = new java.awt.Insets(0, 0, 0, 8);
        detailsPanel.add(distributionScope, gridBagConstraints22);

        userScopeLabel.setFont(new java.awt.Font("Lucida Grande", 0, 12));
        userScopeLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        userScopeLabel.setText("User scope:");
        GridBagConstraints gridBagConstraints23 = new GridBagConstraints();
        gridBagConstraints23.gridx = 0;
        gridBagConstraints23.gridy = 10;
        gridBagConstraints23.anchor = GridBagConstraints.FIRST_LINE_END;
        gridBagConstraints23.insets = new java.awt.Insets(0, 8, 0, 8);
        detailsPanel.add(userScopeLabel, gridBagConstraints23);

        userScope.setColumns(20);
        userScope.setEditable(false);
        userScope.setFont(new java.awt.Font("Lucida Grande", 0, 12));
        userScope.setLineWrap(true);
        userScope.setRows(1);
        userScope.setText("Jane Doe");
        userScope.setWrapStyleWord(true);
        userScope.setAlignmentX(0.0F);
        userScope.setAlignmentY(0.0F);
        userScope.setOpaque(false);
        GridBagConstraints gridBagConstraints24 = new GridBagConstraints();
        gridBagConstraints24.gridx = 1;
        gridBagConstraints24.gridy = 10;
        gridBagConstraints24.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints24.anchor = GridBagConstraints.FIRST_LINE_START;
        // Like references, no weightx of its own. The column still stretches through the other
        // rows' weight.
        gridBagConstraints24.insets = new java.awt.Insets(0, 0, 0, 8);
        detailsPanel.add(userScope, gridBagConstraints24);

        licenseFlagsLabel.setFont(new java.awt.Font("Lucida Grande", 0, 12));
        licenseFlagsLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        licenseFlagsLabel.setText("License flags:");
        GridBagConstraints gridBagConstraints25 = new GridBagConstraints();
        gridBagConstraints25.gridx = 0;
        gridBagConstraints25.gridy = 11;
        gridBagConstraints25.anchor = GridBagConstraints.FIRST_LINE_END;
        gridBagConstraints25.insets = new java.awt.Insets(0, 8, 0, 8);
        detailsPanel.add(licenseFlagsLabel, gridBagConstraints25);

        licenseFlags.setColumns(20);
        licenseFlags.setEditable(false);
        licenseFlags.setFont(new java.awt.Font("Lucida Grande", 0, 12));
        licenseFlags.setLineWrap(true);
        licenseFlags.setRows(1);
        licenseFlags.setText("Jane Doe");
        licenseFlags.setWrapStyleWord(true);
        licenseFlags.setAlignmentX(0.0F);
        licenseFlags.setAlignmentY(0.0F);
        licenseFlags.setOpaque(false);
        GridBagConstraints gridBagConstraints26 = new GridBagConstraints();
        gridBagConstraints26.gridx = 1;
        gridBagConstraints26.gridy = 11;
        gridBagConstraints26.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints26.anchor = GridBagConstraints.FIRST_LINE_START;
        gridBagConstraints26.weightx = 1.0;
        gridBagConstraints26.insets = new java.awt.Insets(0, 0, 0, 8);
        detailsPanel.add(licenseFlags, gridBagConstraints26);

        maxRunningTimeLabel.setFont(new java.awt.Font("Lucida Grande", 0, 12));
        maxRunningTimeLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        // The longest label text. GridBagLayout sizes column 0 to its widest label, so this text
        // sets where every value column starts.
        maxRunningTimeLabel.setText("Max. conversion running time:");
        GridBagConstraints gridBagConstraints27 = new GridBagConstraints();
        gridBagConstraints27.gridx = 0;
        gridBagConstraints27.gridy = 12;
        gridBagConstraints27.anchor = GridBagConstraints.FIRST_LINE_END;
        gridBagConstraints27.insets = new java.awt.Insets(0, 8, 0, 8);
        detailsPanel.add(maxRunningTimeLabel, gridBagConstraints27);

        maxRunningTime.setColumns(20);
        maxRunningTime.setEditable(false);
        maxRunningTime.setFont(new java.awt.Font("Lucida Grande", 0, 12));
        maxRunningTime.setLineWrap(true);
        maxRunningTime.setRows(1);
        maxRunningTime.setText("Jane Doe");
        maxRunningTime.setWrapStyleWord(true);
        maxRunningTime.setAlignmentX(0.0F);
        maxRunningTime.setAlignmentY(0.0F);
        maxRunningTime.setOpaque(false);
        GridBagConstraints gridBagConstraints28 = new GridBagConstraints();
        gridBagConstraints28.gridx = 1;
        gridBagConstraints28.gridy = 12;
        gridBagConstraints28.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints28.anchor = GridBagConstraints.FIRST_LINE_START;
        gridBagConstraints28.weightx = 1.0;
        gridBagConstraints28.insets = new java.awt.Insets(0, 0, 0, 8);
        detailsPanel.add(maxRunningTime, gridBagConstraints28);

        // detailsPanel has weightx but no weighty, so it keeps its preferred height. Vertical
        // space left in activeLicensePanel goes to the table's row.
        GridBagConstraints gridBagConstraints29 = new GridBagConstraints();
        gridBagConstraints29.gridx = 0;
        gridBagConstraints29.gridy = 0;
        gridBagConstraints29.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints29.anchor = GridBagConstraints.FIRST_LINE_START;
        gridBagConstraints29.weightx = 1.0;
        activeLicensePanel.add(detailsPanel, gridBagConstraints29);

        // The scroll pane provides the feature table's header and scrolling. Its preferred size is
        // what the grid asks for before stretching row 1.
        tableScrollPane.setAlignmentY(0.0F);
        // Passing null to these setters makes Swing compute the sizes from the scroll pane's
        // contents instead of from fixed values.
        tableScrollPane.setMaximumSize(null);
        tableScrollPane.setMinimumSize(null);
        tableScrollPane.setOpaque(false);
        tableScrollPane.setPreferredSize(new java.awt.Dimension(454, 440));

        // The initial model has five rows with only the Feature column filled and the same five
        // headers setLicense uses. It is shown only until the first setLicense call replaces it.
        featureTable.setModel(new DefaultTableModel(
                new Object [][] {
                        {"1", null, null, null, null},
                        {"2", null, null, null, null},
                        {"3", null, null, null, null},
                        {"4", null, null, null, null},
                        {"5", null, null, null, null}
                },
                new String [] {
                        "Feature", "Valid", "Functionality", "Expires", "Description"
                }
        ) {
            // One flag per column, indexed by column number. Its length must match the five header
            // names, or isCellEditable would go out of bounds for a new column.
            boolean[] editable = new boolean [] {
                    false, false, false, false, false
            };

            @Override
            public boolean isCellEditable(int row, int column) {
                // Ignores the row and answers by column only. With every flag false, no cell of
                // this initial model accepts edits.
                return editable [column];
            }
        });
        featureTable.setAlignmentX(0.0F);
        featureTable.setAlignmentY(0.0F);
        // AUTO_RESIZE_ALL_COLUMNS spreads changes in table width across all five columns, within
        // each column's minimum width.
        featureTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        featureTable.setAutoscrolls(false);
        // Disabled and non-focusable, so the table is a display only and cannot take keyboard
        // focus.
        featureTable.setEnabled(false);
        featureTable.setFocusable(false);
        featureTable.setMaximumSize(null);
        // A minimum size for the layout before setLicense runs. setLicense later widens it to 420
        // by 160.
        featureTable.setMinimumSize(new java.awt.Dimension(75, 160));
        // A null preferred size lets the table report the size its rows and columns need, which
        // the scroll pane uses to decide on scrolling.
        featureTable.setPreferredSize(null);
        // The table becomes the scroll pane's view, so its header is shown in the scroll pane's
        // column-header area.
        tableScrollPane.setViewportView(featureTable);

        // weighty 1.0 on this row, with none on row 0, gives all extra height in
        // activeLicensePanel to the feature table.
        GridBagConstraints gridBagConstraints30 = new GridBagConstraints();
        gridBagConstraints30.gridx = 0;
        gridBagConstraints30.gridy = 1;
        gridBagConstraints30.fill = GridBagConstraints.BOTH;
        gridBagConstraints30.anchor = GridBagConstraints.FIRST_LINE_START;
        gridBagConstraints30.weightx = 1.0;
        gridBagConstraints30.weighty = 1.0;
        activeLicensePanel.add(tableScrollPane, gridBagConstraints30);

        // BOTH fill with full weights makes the titled box cover the whole panel whenever the
        // panel is larger than its preferred size.
        GridBagConstraints gridBagConstraints31 = new GridBagConstraints();
        gridBagConstraints31.gridx = 0;
        gridBagConstraints31.gridy = 0;
        gridBagConstraints31.fill = GridBagConstraints.BOTH;
        gridBagConstraints31.anchor = GridBagConstraints.PAGE_START;
        gridBagConstraints31.weightx = 1.0;
        gridBagConstraints31.weighty = 1.0;
        add(activeLicensePanel, gridBagConstraints31);
    }

    /**
     * Writes every value area and rebuilds the feature table. Null is allowed and shows "(n/a)" in
     * the value areas. As with any Swing component change, call this on the event dispatch thread.
     */
    public void setLicense(UpcastLicense license) {
        if (license != null) {
            // The creation date is formatted by Utility.makeISODateString, not by the text area.
            creationDate.setText(Utility.makeISODateString(license.getCreationDate()));
            registrar.setText(license.getRegistrar());
            // The area shows the string PasswordCodec.encode returns for the signature, in the
            // monospaced font set up in initComponents.
            signature.setText(de.lanrovia.util.PasswordCodec.encode(license.getSignature()));
            // Contacts are shown as the name, a space, then the e-mail in angle brackets. Name "A"
            // with e-mail "b" gives "A <b>".
            adminContact.setText(license.getAdminName() + " <" + license.getAdminEmail() + ">");
            technicalContact.setText(license.getTechName() + " <" + license.getTechEmail() + ">");
            licensee.setText(license.getRegisteredTo());
            // The references object is shown through its own toString, so its format is decided by
            // that type.
            references.setText(license.getReferences().toString());
            licenseeAddress.setText(license.getLicenseeDetails());
            // A version value of 0 is shown as "(any)". Any other value goes through
            // Utility.makeVersionString. The getter is called twice, once for the test and once
            // for the text.
            fromVersion.setText(license.splitPath("upcast") == 0 ? "(any)" : Utility.makeVersionString(license.splitPath("upcast")));
            toVersion.setText(license.getToVersion("upcast") == 0 ? "(any)" : Utility.makeVersionString(license.getToVersion("upcast")));
            // toString is called directly on these two results, so getProductScope and
            // getProductType must not return null here.
            distributionScope.setText(license.getProductScope().toString());
            userScope.setText(license.getProductType().toString());
            licenseFlags.setText(license.getFlags("upcast"));
            // 0 minutes is shown as "unlimited". Any other value n is shown as "n minutes", so 90
            // gives "90 minutes".
            maxRunningTime.setText("" + (license.getMaxRunningMinutes() == 0 ? "unlimited" : (license.getMaxRunningMinutes() + " minutes")));
        }
        else {
            // One shared text for all fourteen areas, so an absent license looks the same in every
            // row. The version areas show it too, instead of "(any)".
            String txt = "(n/a)";

            creationDate.setText(txt);
            registrar.setText(txt);
            signature.setText(txt);
            adminContact.setText(txt);
            technicalContact.setText(txt);
            licensee.setText(txt);
            references.setText(txt);
            licenseeAddress.setText(txt);
            fromVersion.setText(txt);
            toVersion.setText(txt);
            distributionScope.setText(txt);
            userScope.setText(txt);
            licenseFlags.setText(txt);
            maxRunningTime.setText(txt);
        }

        // fill feature table
        if (license == null)
            license = new UpcastLicense();

        // values() returns the constants in declaration order, which is the order the existing
        // comment below relies on.
        UpcastLicense.Feature[] features = UpcastLicense.Feature.values();
        java.util.List<UpcastLicense.Feature> availableFeatures = new ArrayList<UpcastLicense.Feature>();

        // Keeps the enum order of UpcastLicense.Feature, so table rows always appear in
        // declaration order. Features for which hasEntry("upcast", ...) is false get no row. If
        // none qualify, the table has zero rows.
        for (int i = 0; i < features.length; i++)
            if (license.hasEntry("upcast", features[i].toString()))
                availableFeatures.add(features[i]);

        // One row per qualifying feature and exactly five columns, matching the header array
        // passed to the model below.
        Object[][] tableObjects = new Object[availableFeatures.size()][5];

        for (int i = 0; i < availableFeatures.size(); i++) {
            UpcastLicense.Feature f = availableFeatures.get(i);

            // Column 0 holds the feature's toString. The same string is the key passed to
            // isFeatureActive and getVariant.
            tableObjects[i][0] = f.toString();

            // Column 1 says "yes" or "no" depending on isFeatureActive for the "upcast" product.
            tableObjects[i][1] = license.isFeatureActive("upcast", f.toString()) ? "yes" : "no";

            // Column 2 is the variant's toString, so getVariant must return non-null for every
            // listed feature.
            tableObjects[i][2] = license.getVariant(f.toString()).toString();

            // getFeatureDaysLeft is read as one more than the whole days left: 0 means
            // expired, 1 today, 2 tomorrow, and any larger n is shown as n - 1 days. For example,
            // 5 gives "in 4 days (date)". The date is appended in every branch, including features
            // without an expiration, which show "- (date)".
            tableObjects[i][3] = license.isTimeLimited(f) ?
                    (license.getFeatureDaysLeft(f) == 0 ? "**expired on " + license.getFeatureExpiry(f) + "**" :
                    (license.getFeatureDaysLeft(f) == 2 ? "tomorrow (" + license.getFeatureExpiry(f) + ")" :
                    (license.getFeatureDaysLeft(f) == 1 ? "today (" + license.getFeatureExpiry(f) + ")" :
                    "in " + (license.getFeatureDaysLeft(f) - 1) + " days (" + license.getFeatureExpiry(f) + ")" ) ) )
                    : "- (" + license.getFeatureExpiry(f) + ")";

            // Column 4 holds getFeatureDetails as the model stores it. The Description column is
            // the widest one set below.
            tableObjects[i][4] = license.getFeatureDetails(f);
        }

        // A new DefaultTableModel is built on every call, even when the feature list is unchanged.
        // The header strings must keep this order, because the width setup below addresses columns
        // by index.
        DefaultTableModel model = new DefaultTableModel(tableObjects, new String[] {"Feature", "Valid", "Functionality", "Expires", "Description"});
        featureTable.setModel(model);

        // JTable rebuilds its columns from the model whenever the model changes, so widths set
        // before setModel would be lost. That is why they are applied here, after the model is
        // set.
        TableColumn col = featureTable.getColumnModel().getColumn(0);
        col.setPreferredWidth(110);
        col.setMinWidth(110);
        col = featureTable.getColumnModel().getColumn(1);
        col.setPreferredWidth(40);
        col.setMinWidth(40);
        col = featureTable.getColumnModel().getColumn(2);
        col.setPreferredWidth(100);
        col.setMinWidth(100);
        col = featureTable.getColumnModel().getColumn(3);
        col.setPreferredWidth(100);
        col.setMinWidth(100);
        col = featureTable.getColumnModel().getColumn(4);
        // The minimum widths add up to 110 + 40 + 100 + 100 + 360 = 710 pixels, wider than the
        // scroll pane's preferred width of 454.
        col.setMinWidth(360);
        col.setPreferredWidth(360);
        // The minimum is raised from the 75 by 160 set in initComponents once real columns exist.
        featureTable.setMinimumSize(new Dimension(420, 160));

        // Marks the scroll pane's layout as stale, so the next validation pass measures it for the
        // new row count. invalidate by itself does not schedule that pass.
        tableScrollPane.invalidate();
    }
}
