/*
 * Stand-in for the desktop-integration library's menu bar, under the readable name MainMenu imports.
 */
package net.desktop.menu;

import javax.swing.JMenuBar;

public class MenuBar extends JMenuBar {
}
