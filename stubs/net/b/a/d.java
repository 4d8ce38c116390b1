/*
 * Stand-in for the desktop-integration library's Quit menu item (obfuscated name net.b.a.d).
 * When the system shows its own Quit item, that item clicks this one and the program decides.
 */
package net.b.a;

import java.awt.Desktop;

import javax.swing.JMenuItem;

public class d extends JMenuItem {

	public d() {
		super("Quit");
		if (isProvidedBySystem()) {
			Desktop.getDesktop().setQuitHandler((e, response) -> {
				doClick();
				response.cancelQuit();
			});
		}
	}

	public static boolean isProvidedBySystem() {
		return Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.APP_QUIT_HANDLER);
	}
}
