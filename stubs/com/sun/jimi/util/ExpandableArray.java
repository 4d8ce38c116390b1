/*
 * Stand-in for the Jimi image library (not served by any registry): only the members that the
 * project and the com.sun.jimi files of the project call, written from those calls.
 * A growable array.
 */
package com.sun.jimi.util;

import java.util.Vector;

public class ExpandableArray extends Vector<Object> {
	public ExpandableArray(int initialCapacity) {
		super(initialCapacity);
	}

	public ExpandableArray(int initialCapacity, int capacityIncrement) {
		super(initialCapacity, capacityIncrement);
	}
}
