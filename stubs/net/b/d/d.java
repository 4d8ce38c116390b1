/*
 * Stand-in for the desktop-integration library's menu item (obfuscated name net.b.d.d).
 */
package net.b.d;

import javax.swing.JMenuItem;

public class d extends JMenuItem {
}
