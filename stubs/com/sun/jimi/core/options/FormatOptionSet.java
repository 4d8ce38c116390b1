/*
 * Stand-in for the Jimi image library (not served by any registry): only the members that the
 * project and the com.sun.jimi files of the project call, written from those calls.
 * The options of an image format.
 */
package com.sun.jimi.core.options;

public interface FormatOptionSet {
}
