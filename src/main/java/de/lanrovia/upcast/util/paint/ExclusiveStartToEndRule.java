/*
 * Start-to-end painting that fails when an end marker blocks the backward search or a start marker
 * blocks the forward one.
 */
package de.lanrovia.upcast.util.paint;

/**
 * An exclusive paint rule.
 */
public class ExclusiveStartToEndRule extends StartToEndRule {

	public ExclusiveStartToEndRule() {
		this.inclusive = false;
	}

	public static String exclusiveStartToEndPattern() {
		return "start-end";
	}

}
