/*
 * Stand-in for the Jimi image library (not served by any registry): only the members that the
 * project and the com.sun.jimi files of the project call, written from those calls.
 * Error of a Jimi operation.
 */
package com.sun.jimi.core;

public class JimiException extends Exception {
	public JimiException() {
	}

	public JimiException(String message) {
		super(message);
	}
}
