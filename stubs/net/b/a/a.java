/*
 * Stand-in for the desktop-integration library's About menu item (obfuscated name net.b.a.a).
 * When the system shows its own About item, that item clicks this one.
 */
package net.b.a;

import java.awt.Desktop;

import javax.swing.JMenuItem;

public class a extends JMenuItem {

	public a() {
		super("About");
		if (isProvidedBySystem()) {
			Desktop.getDesktop().setAboutHandler(e -> doClick());
		}
	}

	public static boolean isProvidedBySystem() {
		return Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.APP_ABOUT);
	}
}
