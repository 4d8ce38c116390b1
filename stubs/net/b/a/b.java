/*
 * Stand-in for the desktop-integration library's application object (obfuscated name net.b.a.b),
 * which is served by no registry. Built on java.awt.Desktop and Swing; only the members the program calls.
 */
package net.b.a;

import java.awt.Desktop;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class b {

	private static b instance;

	private String name;

	protected b() {
	}

	/** The application singleton. */
	public static synchronized b getInstance() {
		if (instance == null) {
			instance = new net.desktop.app.ApplicationShell();
		}
		return instance;
	}

	/** Adds a listener for "open document" requests from the system (type 5). */
	public void addOpenDocumentListener(final ActionListener listener) {
		if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.APP_OPEN_FILE)) {
			Desktop.getDesktop().setOpenFileHandler(e -> {
				for (File file : e.getFiles()) {
					listener.actionPerformed(new net.b.b.a_2(this, net.b.b.a_2.OPEN_DOCUMENT, file));
				}
			});
		}
	}

	/** Sets the application name. */
	public void setName(String name) {
		this.name = name;
	}

	/** Sets the menu bar shown when no window is open, where the system has such a menu bar. */
	public void setFramelessMenuBar(JMenuBar menuBar) {
		if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.APP_MENU_BAR)) {
			Desktop.getDesktop().setDefaultMenuBar(menuBar);
		}
	}

	/** A new About item. */
	public JMenuItem getAboutItem() {
		return new a();
	}

	/** A new Preferences item. */
	public JMenuItem getPreferencesItem() {
		return new c();
	}

	/** A new Quit item. */
	public JMenuItem getQuitItem() {
		return new d();
	}
}
