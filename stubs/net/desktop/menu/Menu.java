/*
 * Stand-in for the desktop-integration library's menu, under the readable name MainMenu imports.
 */
package net.desktop.menu;

public class Menu extends net.b.d.b {
}
