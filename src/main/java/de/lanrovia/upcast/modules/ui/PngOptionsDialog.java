/*
 * Modal dialog that edits one PNG compression setting of an RTFImporter, stored as a string under
 * keyPrefix + ".PNG.CmprType". The constructor only stores its arguments, so initComponents must
 * be called before the dialog is shown; it places the controls at absolute coordinates and
 * preselects the stored value. parseCompressionType and compressionTypeName convert between the
 * combo box index and the stored string. OK writes the selection back, while Cancel and closing
 * the window just dispose the dialog.
 */
package de.lanrovia.upcast.modules.ui;

import de.lanrovia.upcast.modules.impl.RTFImporter;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.SwingConstants;

public class PngOptionsDialog extends JDialog {
	JButton cancelButton = new JButton();
	JButton okButton = new JButton();
	JComboBox compressionBox = new JComboBox();
	JLabel compressionLabel = new JLabel();

	/**
	 * With a prefix such as X, the parameter key becomes X.PNG.CmprType.
	 */
	String keyPrefix = "";
	RTFImporter importer = null;
	
	/**
	 * Passing true makes the dialog modal over frame.
	 */
	public PngOptionsDialog(RTFImporter importer, String keyPrefix, Frame frame) {
		super(frame, true);
		this.keyPrefix = keyPrefix;
		this.importer = importer;
	}
	
	public void initComponents() throws Exception {
		cancelButton.setText("Cancel");
		cancelButton.setLocation(new Point(165, 70));
		cancelButton.setVisible(true);
		cancelButton.setRolloverEnabled(false);
		cancelButton.setSize(new Dimension(100, 26));
		cancelButton.setHorizontalTextPosition(SwingConstants.RIGHT);

		okButton.setText("OK");
		okButton.setLocation(new Point(255, 70));
		okButton.setVisible(true);
		okButton.setRolloverEnabled(false);
		okButton.setSize(new Dimension(100, 26));
		okButton.setHorizontalTextPosition(SwingConstants.RIGHT);
		
		compressionBox.setLocation(new Point(160, 20));
		compressionBox.setVisible(true);
		compressionBox.setSize(new Dimension(180, 22));

		compressionLabel.setText("Compression Type:");
		compressionLabel.setLocation(new Point(10, 20));
		compressionLabel.setVisible(true);
		compressionLabel.setSize(new Dimension(140, 20));
		compressionLabel.setHorizontalTextPosition(SwingConstants.RIGHT);

		
		// The setLocationRelativeTo call further down replaces this position by centering the
		// dialog on its parent.
		this.setLocation(new Point(5, 40));
		this.setTitle("PNG Output Options");
		getContentPane().setLayout(null);
		this.setSize(new Dimension(358, 140));

		getContentPane().add(cancelButton, null);
		getContentPane().add(okButton, null);

		getContentPane().add(compressionBox, null);
		getContentPane().add(compressionLabel, null);
		
		this.getRootPane().setDefaultButton(okButton);

		cancelButton.addActionListener(new java.awt.event.ActionListener() {

			@Override
			public void actionPerformed(ActionEvent event) {
				cancel(event);
			}
		});
		
		okButton.addActionListener(new java.awt.event.ActionListener() {

			@Override
			public void actionPerformed(ActionEvent event) {
				confirm(event);
			}
		});

		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				closeDialog(e);
			}
		});
		setLocationRelativeTo(getParent());
		
		// The item order must match the indices used by parseCompressionType and
		// compressionTypeName: default 0, fast 1, max 2, none 3.
		compressionBox.addItem("default");
		compressionBox.addItem("fast");
		compressionBox.addItem("max");
		compressionBox.addItem("none");
		
		// A stored value of max selects index 2, and any unrecognized value falls back to index 0,
		// default.
		compressionBox.setSelectedIndex(
				parseCompressionType(importer.getParameterString(keyPrefix + "." + "PNG.CmprType", "default")));
	}

	
	/**
	 * addNotify can run again after the dialog is disposed and shown anew, and this flag keeps the
	 * menu bar height from being added twice.
	 */
	private boolean menuBarAdjusted = false;
	@Override
	public void addNotify() {
		super.addNotify();
		if (menuBarAdjusted) return;
		JMenuBar menuBar = this.getJMenuBar();
		if (menuBar != null) {
			int menuHeight = menuBar.getPreferredSize().height;
			Dimension size = this.getSize();
			size.height += menuHeight;
			this.setSize(size);
		}
		menuBarAdjusted = true;
	}	
	
	/**
	 * Closing the window writes nothing, just as Cancel does.
	 */
	void closeDialog(WindowEvent e) {
		this.setVisible(false);
		this.dispose();
	}

	public void cancel(ActionEvent e) {
		this.setVisible(false);
		this.dispose();
	}

	/**
	 * The index is turned back into a name (e.g. index 3 gives none) and stored before the dialog
	 * is closed.
	 */
	public void confirm(ActionEvent e) {
		importer.setParameter(keyPrefix + "." + "PNG.CmprType", 
			new String(compressionTypeName(compressionBox.getSelectedIndex())));
		this.setVisible(false);
		this.dispose();
	}
	
	
	
	
	/**
	 * Matching is case-sensitive, so Fast maps to 0 like any other unknown value, and a null
	 * argument throws a NullPointerException.
	 */
	public static int parseCompressionType(String s) {
		if (s.equals("default"))
			return 0;
		else if (s.equals("fast"))
			return 1;
		else if (s.equals("max"))
			return 2;
		else if (s.equals("none"))
			return 3;
		else
			return 0;
	}
	
	/**
	 * Every index other than 1 to 3, including the -1 a combo box returns when nothing is
	 * selected, maps to default.
	 */
	public static String compressionTypeName(int type) {
		switch (type) {
		case 1:
			return "fast";
		case 2:
			return "max";
		case 3:
			return "none";
		default:
			return "default";
		}
	}

}
