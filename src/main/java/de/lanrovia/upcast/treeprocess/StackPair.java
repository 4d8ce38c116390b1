/*
 * Holds two stacks; getStack returns element i of the first one, cast to a Stack.
 */
package de.lanrovia.upcast.treeprocess;

import java.util.Stack;

public class StackPair {

	
	private Stack first = null,  second = null;
	
	public StackPair(Stack f,Stack s) {
		first=f;
		second=s;
	}
	
	public Stack getStack(int i) { return (Stack)first.elementAt(i);}
	
	
}
