/*
 * Wraps a JOptionPane whose message is a bold, read-only title pane, followed by a smaller
 * read-only message pane when a message is given. The constructor builds this content once; show
 * displays it modally and converts the pane's result into an int option code.
 */
package de.lanrovia.upcast.modules.ui;

import de.lanrovia.upcast.AppUI;

import java.awt.Font;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTextPane;

public class MessageDialog {

	JComponent owner;
	private JOptionPane optionPane;
	private JTextPane titlePane;
	private JTextPane messagePane;

	public MessageDialog(JComponent owner, int messageType, int optionType, String title, String message) {
		this.owner = owner;
		optionPane = new JOptionPane();
		optionPane.setMessageType(messageType);
		optionPane.setOptionType(optionType);
		titlePane = new JTextPane();
		messagePane = new JTextPane();
		titlePane.setEditable(false);
		titlePane.setFont(new Font(AppUI.fontName, Font.BOLD, 13));
		titlePane.setText(title);
		titlePane.setOpaque(false);
		messagePane.setMargin(new Insets(0, 0, 0, 20));
		messagePane.setEditable(false);
		messagePane.setFont(new Font(AppUI.fontName, Font.PLAIN, 11));
		messagePane.setText(message);
		messagePane.setOpaque(false);
		messagePane.setMargin(new Insets(8, 0, 12, 20));
		// A null message gives a one-element array, so only the title appears.
		Object[] msg = new Object[(message == null ? 1 : 2)];
		msg[0] = titlePane;
		if (message != null)
			msg[1] = messagePane;
		optionPane.setMessage(msg);
	}

	public int show() {
		String dialogTitle = "";
		optionPane.createDialog(owner, dialogTitle).show();
		Object selectedValue = optionPane.getValue();
		// Closing the dialog leaves a null value; that value and any non-Integer value are
		// reported as CLOSED_OPTION, and otherwise the chosen option constant is returned.
		if (selectedValue == null) return JOptionPane.CLOSED_OPTION;
		if (selectedValue instanceof Integer) return ((Integer) selectedValue).intValue();
		return JOptionPane.CLOSED_OPTION;
	}
}
