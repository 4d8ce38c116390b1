/*
 * Stand-in for the desktop-integration library's application event (obfuscated name net.b.b.a_2).
 */
package net.b.b;

import java.awt.event.ActionEvent;
import java.io.File;

public class a_2 extends ActionEvent {

	public static final int OPEN_DOCUMENT = 5;

	private final int type;
	private final File file;

	public a_2(Object source, int type, File file) {
		super(source, ACTION_PERFORMED, null);
		this.type = type;
		this.file = file;
	}

	/** The event type. */
	public int getType() {
		return type;
	}

	/** The file of an open-document event. */
	public File getFile() {
		return file;
	}
}
