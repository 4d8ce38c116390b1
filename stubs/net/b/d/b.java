/*
 * Stand-in for the desktop-integration library's menu (obfuscated name net.b.d.b).
 */
package net.b.d;

import javax.swing.JMenu;

public class b extends JMenu {

	public b() {
	}

	public b(String text) {
		super(text);
	}
}
