/*
 * Builds a Swing form for a CSS export step and maps it to the module's named parameters: an
 * export format, two namespace prefixes, a destination file and an output encoding. loadSettings
 * fills the widgets from the module and saveSettings writes them back, translating the format
 * combo's index to and from a keyword. The Choose button runs a save dialog and stores the chosen
 * path after the pipeline makes it relative.
 */
package de.lanrovia.upcast.modules.ui;

import de.lanrovia.util.inout.DiskFile;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class CssExportSettingsPanel extends javax.swing.JPanel {
	/**
	 * Every picker, load and save call dereferences it, so it must be non-null before any of them
	 * run.
	 */
	de.lanrovia.upcast.modules.impl.CssExporter			module			= null;
	Frame												frame			= null;

	private JButton									chooseButton;
	private JTextField								destinationField;
	private JTextField								html4PrefixField;
	private JTextField								encodingField;
	private JComboBox									syntaxCombo;
	private JTextField								upcastPrefixField;
	private JLabel										formatLabel;
	private JLabel										outputFileLabel;
	private JLabel										encodingLabel;
	private JLabel										upcastPrefixLabel;
	private JLabel										html4PrefixLabel;

	public CssExportSettingsPanel(Frame frame, de.lanrovia.upcast.modules.impl.CssExporter module) {
		super();

		this.frame = frame;
		this.module = module;

		initComponents();
	}

	private void initComponents() {
		formatLabel = new JLabel();
		syntaxCombo = new JComboBox<>();
		outputFileLabel = new JLabel();
		destinationField = new JTextField();
		chooseButton = new JButton();
		encodingLabel = new JLabel();
		encodingField = new JTextField();
		upcastPrefixLabel = new JLabel();
		upcastPrefixField = new JTextField();
		html4PrefixLabel = new JLabel();
		html4PrefixField = new JTextField();

		setOpaque(false);
		// Rows are 0 format, 2 upCast prefix, 3 HTML4 prefix, 4 output file, 5 encoding; row 1
		// holds nothing. Labels sit in column 0, inputs in column 1 and the Choose button in
		// column 2.
		setLayout(new GridBagLayout());

		formatLabel.setText("Export format:");
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.insets = new Insets(0, 0, 0, 8);
		add(formatLabel, gridBagConstraints);

		// Item order fixes the index mapping used by loadSettings and saveSettings (0 css1, 1
		// css2, 2 all, 3 xml), so reordering items means changing both methods.
		syntaxCombo.setModel(new DefaultComboBoxModel<>(new String[] { "CSS1 ('.class' shorthand)", "CSS2 Selectors", "CSS1 + CSS2",
				"XML" }));
		GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.anchor = GridBagConstraints.WEST;
		add(syntaxCombo, gridBagConstraints1);

		outputFileLabel.setText("Output File:");
		GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
		gridBagConstraints2.gridx = 0;
		gridBagConstraints2.gridy = 4;
		gridBagConstraints2.anchor = GridBagConstraints.EAST;
		gridBagConstraints2.insets = new Insets(22, 0, 0, 8);
		add(outputFileLabel, gridBagConstraints2);

		// Placeholder texts like this one are replaced whenever loadSettings runs.
		destinationField.setText("jTextField2");
		GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
		gridBagConstraints3.gridx = 1;
		gridBagConstraints3.gridy = 4;
		gridBagConstraints3.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints3.anchor = GridBagConstraints.WEST;
		gridBagConstraints3.insets = new Insets(20, 0, 0, 0);
		add(destinationField, gridBagConstraints3);

		chooseButton.setText("Choose\u2026");
		chooseButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				chooseDestinationFile(evt);
			}
		});
		GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
		gridBagConstraints4.gridx = 2;
		gridBagConstraints4.gridy = 4;
		gridBagConstraints4.anchor = GridBagConstraints.WEST;
		gridBagConstraints4.insets = new Insets(20, 0, 0, 8);
		add(chooseButton, gridBagConstraints4);

		encodingLabel.setText("Output encoding:");
		GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
		gridBagConstraints5.gridx = 0;
		gridBagConstraints5.gridy = 5;
		gridBagConstraints5.anchor = GridBagConstraints.NORTHEAST;
		gridBagConstraints5.insets = new Insets(4, 0, 0, 8);
		add(encodingLabel, gridBagConstraints5);

		encodingField.setText("jTextField1");
		GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
		gridBagConstraints6.gridx = 1;
		gridBagConstraints6.gridy = 5;
		gridBagConstraints6.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints6.anchor = GridBagConstraints.NORTHWEST;
		// weighty 1.0 on the last row takes all spare height, and its NORTHWEST anchor keeps the
		// form packed toward the top.
		gridBagConstraints6.weighty = 1.0;
		add(encodingField, gridBagConstraints6);

		upcastPrefixLabel.setText("upCast DTD elements namespace prefix:");
		GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
		gridBagConstraints7.gridx = 0;
		gridBagConstraints7.gridy = 2;
		gridBagConstraints7.anchor = GridBagConstraints.EAST;
		gridBagConstraints7.insets = new Insets(0, 20, 0, 8);
		add(upcastPrefixLabel, gridBagConstraints7);

		upcastPrefixField.setText("jTextField1");
		upcastPrefixField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyTyped(KeyEvent evt) {
				onKeyTyped(evt);
			}
		});
		GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
		gridBagConstraints8.gridx = 1;
		gridBagConstraints8.gridy = 2;
		gridBagConstraints8.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints8.anchor = GridBagConstraints.WEST;
		// Only this field has weightx 1.0, so column 1 absorbs any extra width and the other
		// horizontally filled fields stretch with it.
		gridBagConstraints8.weightx = 1.0;
		add(upcastPrefixField, gridBagConstraints8);

		html4PrefixLabel.setText("HTML4 DTD elements namespace prefix:");
		GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
		gridBagConstraints9.gridx = 0;
		gridBagConstraints9.gridy = 3;
		gridBagConstraints9.anchor = GridBagConstraints.EAST;
		gridBagConstraints9.insets = new Insets(0, 20, 0, 8);
		add(html4PrefixLabel, gridBagConstraints9);

		html4PrefixField.setText("jTextField1");
		GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
		gridBagConstraints10.gridx = 1;
		gridBagConstraints10.gridy = 3;
		gridBagConstraints10.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints10.anchor = GridBagConstraints.WEST;
		add(html4PrefixField, gridBagConstraints10);

	}

	private void onKeyTyped(KeyEvent evt) {
		// Prints each key typed into the upCast prefix field to standard output; the field's text
		// is not altered.
		System.out.println("keyTyped: " + evt);
	}

	/**
	 * A cancelled dialog returns null and keeps the field as it is. Otherwise the URL goes through
	 * makeRelativePath with false as the second argument when Alt was held during the click, and
	 * true when it was not.
	 */
	private void chooseDestinationFile(ActionEvent evt) {
		DiskFile destfile = DiskFile.PickFileSave(new JFrame(), "Choose CSS destination file", "sourcefileCSS", null,
				module.getPipeline().getPreferences());

		if (destfile != null) {
			destinationField.setText(module.getPipeline().makeRelativePath(destfile.toURLString(), (evt.getModifiers() & ActionEvent.ALT_MASK) != ActionEvent.ALT_MASK,
					true));
		}
	}

	public void loadSettings() {
		destinationField.setText(module.getParameterString("DestinationFile", ""));
		encodingField.setText(module.getParameterString("OutputEncoding", ""));

		// Matched case-insensitively; an unknown or missing value selects index 1, the same as
		// "css2".
		String syntax = module.getParameterString("SelectorSyntax", "css2");
		if (syntax.equalsIgnoreCase("css1")) {
			syntaxCombo.setSelectedIndex(0);
		} else if (syntax.equalsIgnoreCase("css2")) {
			syntaxCombo.setSelectedIndex(1);
		} else if (syntax.equalsIgnoreCase("all")) {
			syntaxCombo.setSelectedIndex(2);
		} else if (syntax.equalsIgnoreCase("xml")) {
			syntaxCombo.setSelectedIndex(3);
		} else {
			syntaxCombo.setSelectedIndex(1);
		}

		upcastPrefixField.setText(module.getParameterString("UpcastDTDNamespacePrefix", ""));
		// The HTML4 prefix defaults to "html", while the upCast prefix defaults to empty.
		html4PrefixField.setText(module.getParameterString("HTML4DTDNamespacePrefix", "html"));
	}

	public void saveSettings() {
		module.setParameter("DestinationFile", destinationField.getText());
		module.setParameter("OutputEncoding", encodingField.getText());

		module.setParameter("UpcastDTDNamespacePrefix", upcastPrefixField.getText());
		module.setParameter("HTML4DTDNamespacePrefix", html4PrefixField.getText());
		// Writes lower-case keywords, so a loaded "CSS1" is saved back as "css1". Index 1 and -1
		// (no selection) both reach the default branch and store "css2".
		switch (syntaxCombo.getSelectedIndex()) {
			case 0: {
				module.setParameter("SelectorSyntax", "css1");
				break;
			}
			case 2: {
				module.setParameter("SelectorSyntax", "all");
				break;
			}
			case 3: {
				module.setParameter("SelectorSyntax", "xml");
				break;
			}
			default: {
				module.setParameter("SelectorSyntax", "css2");
				break;
			}
		}
	}
}
