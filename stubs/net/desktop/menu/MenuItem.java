/*
 * Stand-in for the desktop-integration library's menu item, under the readable name MainMenu imports.
 */
package net.desktop.menu;

public class MenuItem extends net.b.d.d {
}
