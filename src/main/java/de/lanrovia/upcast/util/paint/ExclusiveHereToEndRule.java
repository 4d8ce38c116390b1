/*
 * Here-to-end painting that fails when a start marker precedes the next end marker.
 */
package de.lanrovia.upcast.util.paint;

/**
 * An exclusive paint rule.
 */
public class ExclusiveHereToEndRule extends HereToEndRule {

	public ExclusiveHereToEndRule() {
		this.inclusive = false;
	}

	public static String exclusiveHereToEndPattern() {
		return "here-end";
	}

}
