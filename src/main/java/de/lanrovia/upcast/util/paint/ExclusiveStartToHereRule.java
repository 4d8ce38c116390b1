/*
 * Start-to-here painting that fails when searching backward meets an end marker before a start
 * marker.
 */
package de.lanrovia.upcast.util.paint;

/**
 * An exclusive paint rule.
 */
public class ExclusiveStartToHereRule extends StartToHereRule {

	public ExclusiveStartToHereRule() {
		this.inclusive = false;
	}

	public static String exclusiveStartToHerePattern() {
		return "start-here";
	}
}
