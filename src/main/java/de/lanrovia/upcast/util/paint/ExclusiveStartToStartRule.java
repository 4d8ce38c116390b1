/*
 * Start-to-start painting that fails when either search meets an end marker before a start marker.
 */
package de.lanrovia.upcast.util.paint;

/**
 * An exclusive paint rule.
 */
public class ExclusiveStartToStartRule extends StartToStartRule {

	public ExclusiveStartToStartRule() {
		this.inclusive = false;
	}

	public static String exclusiveStartToStartPattern() {
		return "start-start";
	}

}
