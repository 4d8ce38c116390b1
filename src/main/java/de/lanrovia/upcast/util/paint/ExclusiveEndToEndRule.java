/*
 * End-to-end painting in exclusive mode, where a start marker blocks both searches.
 */
package de.lanrovia.upcast.util.paint;

/**
 * An exclusive paint rule.
 */
public class ExclusiveEndToEndRule extends EndToEndRule {

	public ExclusiveEndToEndRule() {
		this.inclusive = false;
	}

	public static String exclusiveEndToEndPattern() {
		return "end-end";
	}

}
