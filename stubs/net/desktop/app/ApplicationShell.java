/*
 * Stand-in for the desktop-integration library's application object, under the readable name MainMenu imports.
 */
package net.desktop.app;

public class ApplicationShell extends net.b.a.b {

	public static ApplicationShell getInstance() {
		return (ApplicationShell) net.b.a.b.getInstance();
	}

	public AboutItem getAboutItem() {
		return new AboutItem();
	}

	public PreferencesItem getPreferencesItem() {
		return new PreferencesItem();
	}

	public QuitTrigger getQuitItem() {
		return new QuitTrigger();
	}
}
