/*
 * Stand-in for the desktop-integration library's About menu item, under the readable name MainMenu imports.
 */
package net.desktop.app;

public class AboutItem extends net.b.a.a {
}
