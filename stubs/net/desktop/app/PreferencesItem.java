/*
 * Stand-in for the desktop-integration library's Preferences menu item, under the readable name MainMenu imports.
 */
package net.desktop.app;

public class PreferencesItem extends net.b.a.c {
}
