/*
 * Checked exception for EMF conversion failures, with an optional message.
 */
package de.lanrovia.gopixel;

public class EmfException extends Exception {

	public EmfException() {
		
	}
	
	public EmfException(String s) {
		super(s);
	}
}
