/*
 * Keeps FormatState objects as a stack on an ArrayList, whose last element is the top.
 */
package de.lanrovia.upcast.modules.impl.util;

import java.util.ArrayList;

public class StyleStack extends ArrayList<FormatState> {

	public void push(FormatState formatState) {
		add(formatState);

	}

	/**
	 * On an empty stack, size() - 1 is -1, so peek and pop throw IndexOutOfBoundsException.
	 */
	public FormatState peek() {
		return get(size() - 1);
	}

	public FormatState pop() {
		return remove(size() - 1);
	}

}
