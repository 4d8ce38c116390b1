/*
 * Stand-in for the desktop-integration library's Quit menu item, under the readable name MainMenu imports.
 */
package net.desktop.app;

public class QuitTrigger extends net.b.a.d {
}
