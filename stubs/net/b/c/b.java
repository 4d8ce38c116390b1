/*
 * Stand-in for the desktop-integration library's platform helper (obfuscated name net.b.c.b).
 */
package net.b.c;

import java.awt.Desktop;
import java.net.URI;

public class b {

	/** Opens a URL (web or mailto) with the system's handler. */
	public static void openURL(String url) throws Exception {
		URI uri = new URI(url);

		if (uri.getScheme() != null && uri.getScheme().equals("mailto")) {
			Desktop.getDesktop().mail(uri);
		} else {
			Desktop.getDesktop().browse(uri);
		}
	}

	/** Whether Swing menu bars are shown in the system's screen menu bar. */
	public static boolean usesScreenMenuBar() {
		return System.getProperty("os.name", "").startsWith("Mac") && Boolean.getBoolean("apple.laf.useScreenMenuBar");
	}
}
