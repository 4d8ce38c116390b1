/*
 * Holds how a CSS property is inherited and what its percentages refer to, as values fixed at
 * construction. kSame marks that no separate percentage reference is given. The shorter
 * constructors use it with a parent reference of true, and the empty one also sets no inheritance.
 */
package de.lanrovia.util.style;

public class PropertyTraits {
	public static final int kNotInherited = 0;
	public static final int kComputedValue = 1;
	public static final int kSpecifiedValue = 2;
	public static final int kSame = -1;
	private int inheritanceBehaviour;
	private int percentageRef = kSame;
	private boolean percentageParentRef = true;

	public PropertyTraits(int inheritanceBehaviour, boolean percentageParentRef, int percentageRef) {
		this.inheritanceBehaviour = inheritanceBehaviour;
		this.percentageParentRef = percentageParentRef;
		this.percentageRef = percentageRef;
	}

	public PropertyTraits(int inheritanceBehaviour) {
		this.inheritanceBehaviour = inheritanceBehaviour;
		this.percentageParentRef = true;
		this.percentageRef = kSame;
	}

	public PropertyTraits() {
		this.inheritanceBehaviour = kNotInherited;
		this.percentageParentRef = true;
		this.percentageRef = kSame;
	}

	public int getInheritanceBehaviour() {
		return this.inheritanceBehaviour;
	}

	public int getPercentageRef() {
		return this.percentageRef;
	}

	/**
	 * Returns fallback when no percentage reference is set (kSame).
	 */
	public int getPercentageRef(int fallback) {
		// Example: with percentageRef left at kSame, getPercentageRef(7) returns 7; any other
		// value is returned as it is.
		return this.getPercentageRef() == kSame?fallback:this.percentageRef;
	}

	public boolean isPercentageParentRef() {
		return this.percentageParentRef;
	}
}
