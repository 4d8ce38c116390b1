/*
 * Lays out a grid-bag form whose fields mirror six string parameters of the Unicode translation
 * module: labels in column 0, fields in column 1 and an optional choose button in column 2.
 * loadParameters copies the module's values, or defaults where none are set, into the fields.
 * saveParameters writes the field texts back. Nothing reaches the module between those two calls,
 * since the choose buttons only change field text. The file a button picks is passed through the
 * pipeline's makeRelativePath before it fills the field.
 */
package de.lanrovia.upcast.modules.ui;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import de.lanrovia.upcast.modules.impl.UnicodeTranslationModule;
import de.lanrovia.util.gui.Gbc;
import de.lanrovia.util.inout.DiskFile;

/**
 * Settings panel for the Unicode translation module: source and destination file, output encoding,
 * XML version, DOCTYPE declaration ("*" copies the source's) and the Unicode translation map.
 */
public class XmlSerializerPanel extends JPanel {

	private final Frame frame;
	private final UnicodeTranslationModule module;
	private final JTextField sourceFileField = new JTextField(30);
	private final JTextField destinationFileField = new JTextField(30);
	private final JTextField encodingField = new JTextField(10);
	private final JTextField xmlVersionField = new JTextField(5);
	private final JTextField doctypeField = new JTextField(30);
	private final JTextArea unicodeMapArea = new JTextArea(8, 30);

	public XmlSerializerPanel(Frame frame, UnicodeTranslationModule module) {
		super(new GridBagLayout());
		this.frame = frame;
		this.module = module;

		// Rows 0 to 4 hold one text field each, and only the two file rows get a choose button;
		// save is true just for the destination.
		addRow(0, "Source file:", sourceFileField, chooseButton(sourceFileField, false));
		addRow(1, "Destination file:", destinationFileField, chooseButton(destinationFileField, true));
		addRow(2, "Output encoding:", encodingField, null);
		addRow(3, "XML version:", xmlVersionField, null);
		addRow(4, "DOCTYPE declaration (* = copy):", doctypeField, null);
		// The map label is anchored at the first line end so it stays beside the top of the text
		// area, which spans columns 1 and 2 and takes all extra height through its vertical weight
		// of 1.0.
		add(new JLabel("Unicode translation map:"), new Gbc(0, 5).setAnchor(GridBagConstraints.FIRST_LINE_END).setInsets(4, 8, 4, 4));
		add(new JScrollPane(unicodeMapArea),
				new Gbc(1, 5).setSpan(2, 1).setWeight(1.0, 1.0).setFill(GridBagConstraints.BOTH).setInsets(4, 4, 8, 8));
	}

	private void addRow(int row, String label, JTextField field, JButton button) {
		add(new JLabel(label), new Gbc(0, row).setAnchor(GridBagConstraints.LINE_END).setInsets(4, 8, 4, 4));
		// Only the field column has horizontal weight, so widening the panel stretches the fields
		// while labels and buttons keep their preferred size.
		add(field, new Gbc(1, row).setWeight(1.0, 0.0).setFill(GridBagConstraints.HORIZONTAL).setInsets(4, 4, 4, 4));
		if (button != null) {
			add(button, new Gbc(2, row).setInsets(4, 4, 4, 8));
		}
	}

	private JButton chooseButton(final JTextField field, final boolean save) {
		JButton button = new JButton("Choose\u2026");

		button.addActionListener((ActionEvent evt) -> {
			DiskFile file = save
					? DiskFile.PickFileSave(frame, "Choose destination file", "xmlserializer", null, module.getPipeline().getPreferences())
					: DiskFile.PickFileOpen(frame, "Choose source file", "xmlserializer", null, module.getPipeline().getPreferences());

			// A null file leaves the field as it was.
			if (file != null) {
				// Alt keeps the path absolute, as in the other settings panels.
				field.setText(module.getPipeline().makeRelativePath(file.toURLString(),
						(evt.getModifiers() & ActionEvent.ALT_MASK) != ActionEvent.ALT_MASK, true));
			}
		});
		return button;
	}

	/**
	 * The defaults apply when the module has no value, so a fresh module shows UTF-8, version 1.0
	 * and "*" for the DOCTYPE.
	 */
	public void loadParameters() {
		sourceFileField.setText(module.getParameterString("SourceFile", ""));
		destinationFileField.setText(module.getParameterString("DestinationFile", ""));
		encodingField.setText(module.getParameterString("OutputEncoding", "UTF-8"));
		xmlVersionField.setText(module.getParameterString("XMLVersion", "1.0"));
		doctypeField.setText(module.getParameterString("DOCTYPEDeclaration", "*"));
		unicodeMapArea.setText(module.getParameterString("UnicodeTranslationMap", ""));
	}

	/**
	 * Field texts are stored exactly as typed, empty strings included, with no trimming or
	 * checking here.
	 */
	public void saveParameters() {
		module.setParameter("SourceFile", sourceFileField.getText());
		module.setParameter("DestinationFile", destinationFileField.getText());
		module.setParameter("OutputEncoding", encodingField.getText());
		module.setParameter("XMLVersion", xmlVersionField.getText());
		module.setParameter("DOCTYPEDeclaration", doctypeField.getText());
		module.setParameter("UnicodeTranslationMap", unicodeMapArea.getText());
	}
}
