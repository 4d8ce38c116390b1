/*
 * Stand-in for the desktop-integration library's standard About window (obfuscated name net.b.d.e):
 * icon, name, version, build, copyright and HTML credits.
 */
package net.b.d;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.HyperlinkListener;

public class e extends JFrame {

	private final JLabel iconLabel = new JLabel();
	private final JLabel versionLabel = new JLabel();
	private final JLabel copyrightLabel = new JLabel();
	private final JEditorPane credits = new JEditorPane();
	private final String version;

	public e(String appName, String version) {
		super("About " + appName);
		this.version = version;
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
		JLabel nameLabel = new JLabel(appName);
		versionLabel.setText("Version " + version);
		credits.setEditable(false);
		for (javax.swing.JComponent c : new javax.swing.JComponent[] { iconLabel, nameLabel, versionLabel, copyrightLabel, credits }) {
			c.setAlignmentX(CENTER_ALIGNMENT);
			panel.add(c);
			panel.add(Box.createVerticalStrut(6));
		}
		getContentPane().add(panel, BorderLayout.CENTER);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setResizable(false);
	}

	/** Sets the application icon. */
	public void setApplicationIcon(Icon icon) {
		iconLabel.setIcon(icon);
	}

	/** Sets the build version. */
	public void setBuildVersion(String build) {
		versionLabel.setText("Version " + version + " (" + build + ")");
	}

	/** Sets the copyright line. */
	public void setCopyright(String copyright) {
		copyrightLabel.setText(copyright);
	}

	/** Sets the credits text of the given content type. */
	public void setCredits(String text, String contentType) {
		credits.setContentType(contentType);
		credits.setText(text);
	}

	/** Sets the listener for links in the credits. */
	public void setHyperlinkListener(HyperlinkListener listener) {
		credits.addHyperlinkListener(listener);
	}

	@Override
	public void show() {
		pack();
		setLocationRelativeTo(null);
		super.show();
	}
}
