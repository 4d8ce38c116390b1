/*
 * Stand-in for the desktop-integration library's Preferences menu item (obfuscated name net.b.a.c).
 * When the system shows its own Preferences item, that item clicks this one.
 */
package net.b.a;

import java.awt.Desktop;

import javax.swing.JMenuItem;

public class c extends JMenuItem {

	public c() {
		super("Preferences…");
		if (isProvidedBySystem()) {
			Desktop.getDesktop().setPreferencesHandler(e -> doClick());
		}
	}

	public static boolean isProvidedBySystem() {
		return Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.APP_PREFERENCES);
	}
}
