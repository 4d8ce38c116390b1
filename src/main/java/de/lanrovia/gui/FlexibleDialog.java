/*
 * Modal dialog that shows a bold heading, a read-only monospaced text body in a scroll pane, an OK
 * button and an optional Cancel button, then reports which button closed it. When a state key is
 * given, the constructor restores the window bounds saved under that key, moved onto a visible
 * screen area. display saves the bounds again after the dialog closes. Callers set the heading,
 * body and button texts before display, which blocks while the modal dialog is visible and then
 * returns the result.
 */
package de.lanrovia.gui;

import de.lanrovia.common.Constants;
import de.lanrovia.upcast.core.AppFacelessLayer;
import de.lanrovia.util.Utility;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.geom.Rectangle2D;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class FlexibleDialog extends JDialog {
	private AppFacelessLayer facelessLayer = null;
	private String stateKey = null;

	/**
	 * facelessLayer is assigned only after initComponents, so component setup must not use it.
	 * With a null state key no saved bounds are read and the packed size is kept.
	 */
	public FlexibleDialog( JFrame frame, AppFacelessLayer appFaceLessLayer, String stateKey ) {
		super( frame, true );
		initComponents();
		facelessLayer = appFaceLessLayer;
		this.stateKey = stateKey;
		if ( this.stateKey != null ) {
			Rectangle2D windowState = appFaceLessLayer.getPreferenceAsRectangle( Constants.kWindowStateParamPrefix + stateKey, null );
			if ( windowState != null ) {
    			setBounds( Utility.ensureVisibleWindowPosition( windowState.getBounds() ) );
			}
		}
	}

	private void initComponents() { // GEN-BEGIN:initComponents
		panel = new JPanel();
		messageLabel = new JLabel();
		cancelButton = new JButton();
		okButton = new JButton();
		scrollPane = new JScrollPane();
		textArea = new JTextArea();
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Dialog");
		// Cursor type 0 is the default arrow cursor; the fonts below use style 1 for bold and 0
		// for plain.
		setCursor(new Cursor(0 ) );
		setName("FlexibleDialog");
		panel.setMinimumSize(new java.awt.Dimension(80, 60));
		panel.setOpaque(false);
		panel.setRequestFocusEnabled(false);
		panel.setVerifyInputWhenFocusTarget(false);
		messageLabel.setFont(new java.awt.Font("SansSerif", 1, 13));
		messageLabel.setText("jLabel1");
		cancelButton.setText("Cancel");
		cancelButton.setVisible(false);
		cancelButton.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(java.awt.event.ActionEvent e) {
				onCancel(e);
			}
		});
		okButton.setText("OK");
		okButton.setNextFocusableComponent(cancelButton);
		okButton.setOpaque(false);
		okButton.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(java.awt.event.ActionEvent e) {
				onOk(e);
			}
		});
		textArea.setColumns(20);
		textArea.setEditable(false);
		textArea.setFont(new java.awt.Font("Monospaced", 0, 12));
		textArea.setRows(5);
		textArea.setText("Testtext");
		scrollPane.setViewportView(textArea);
		GroupLayout panelLayout = new GroupLayout(panel);
		panel.setLayout(panelLayout);
		// Horizontally the scroll pane and heading start at 698 pixels wide and stretch with the
		// dialog, while the buttons sit at the trailing edge with Cancel left of OK.
		panelLayout.setHorizontalGroup(panelLayout.createParallelGroup(
				GroupLayout.LEADING).add(
				panelLayout.createSequentialGroup().addContainerGap().add(
						panelLayout
								.createParallelGroup(GroupLayout.LEADING)
								.add(scrollPane,
										GroupLayout.DEFAULT_SIZE,
										698,
										Short.MAX_VALUE)
								.add(messageLabel,
										GroupLayout.DEFAULT_SIZE,
										698,
										Short.MAX_VALUE)
								.add(GroupLayout.TRAILING,
										panelLayout
												.createSequentialGroup()
												.add(cancelButton).addPreferredGap(
														LayoutStyle.RELATED)
												.add(okButton)))
							.addContainerGap()));

		// Vertically the heading comes first, then the scroll pane, which starts at 299 pixels
		// high and takes any extra height, then both buttons on a shared baseline.
		panelLayout.setVerticalGroup(panelLayout.createParallelGroup(GroupLayout.LEADING)
				.add(panelLayout.createSequentialGroup().addContainerGap().add(messageLabel)
						.addPreferredGap(LayoutStyle.RELATED).add(scrollPane, GroupLayout.DEFAULT_SIZE,
												299, Short.MAX_VALUE)
										.addPreferredGap(
												LayoutStyle.RELATED)
										.add(panelLayout.createParallelGroup(GroupLayout.BASELINE).add(okButton).add(cancelButton))
										.addContainerGap()));

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
				layout.createParallelGroup(GroupLayout.LEADING)
				.add(panel,GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,	Short.MAX_VALUE)
		);
		layout.setVerticalGroup(
				layout.createParallelGroup(GroupLayout.LEADING)
						.add(panel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
		);
		pack();
	} // GEN-END:initComponents

	/**
	 * Hiding the modal dialog ends the wait in display, which then saves the bounds and returns
	 * the value stored here.
	 */
	private void onCancel(ActionEvent e) { // GEN-FIRST:event_onCancel
		result = 1;
		this.setVisible(false);
		this.dispose();
	} // GEN-LAST:event_onCancel

	private void onOk(ActionEvent e) { // GEN-FIRST:event_onOk
		result = 0;
		this.setVisible(false);
		this.dispose();
	} // GEN-LAST:event_onOk

	/**
	 * Cancel stores 1 and OK stores 0; if the window closes without either handler running, this
	 * keeps its initial -1.
	 */
	protected int
		result = -1;

	private javax.swing.JButton cancelButton;

	private javax.swing.JLabel messageLabel;

	private javax.swing.JTextArea textArea;

	private javax.swing.JButton okButton;

	private javax.swing.JPanel panel;

	private javax.swing.JScrollPane scrollPane;

	// End of variables declaration//GEN-END:variables

	/**
	 * 
	 * This method sets the content shown in the dialog
	 */
	public void setBodyText(String message) {
		textArea.setText(message);
	}
	
	/**
	 * 
	 * This method sets the Title of the dialog
	 */
	public void setHeading(String message) {
		messageLabel.setText(message);
		setTitle(message);
	}
	
	/**
	 * 
	 * This method sets the text of the OK button and makes it the default button
	 */
	public void setOkText(String text) {
		okButton.setText(text);
		// setCancelText also makes its own button the default, so whichever of these two setters
		// runs last decides which button Enter triggers.
		getRootPane().setDefaultButton(okButton);
	}
	
	/**
	 * 
	 * This method sets the presence of a cancelbutton
	 */
	public void setCancelText(String text) {
		cancelButton.setText(text);
		cancelButton.setVisible( true );
		getRootPane().setDefaultButton(cancelButton);
	}

	public int display( ) {
		// Moves the caret to the start so the body opens at its first line.
		textArea.setCaretPosition(0);
		setVisible( true );
		// Runs only after the modal dialog has been hidden, so the bounds saved are the ones the
		// dialog had when it closed.
		facelessLayer.setPreference( Constants.kWindowStateParamPrefix + stateKey, getBounds() );
		return result;
	}
}
