/*
 * Stand-in for the Jimi image library (not served by any registry): only the members that the
 * project and the com.sun.jimi files of the project call, written from those calls.
 * A fixed set of options.
 */
package com.sun.jimi.core.options;

public class BasicFormatOptionSet implements FormatOptionSet {
	private FormatOption[] options;

	public BasicFormatOptionSet(FormatOption[] options) {
		this.options = options;
	}
}
