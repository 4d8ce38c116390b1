/*
 * Checked error for style processing, with its message held in its own field.
 */
package de.lanrovia.xsl;

public class StyleException extends Exception {
	private String message = null;
	
	public StyleException(String message) {
		this.message = message;
	}
	
	public String getMessage() {
		return message;
	}
}
