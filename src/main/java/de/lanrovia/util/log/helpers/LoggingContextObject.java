package de.lanrovia.util.log.helpers;

/**
 * An object that log events can name as their context (root, application, pipeline, module,
 * component).
 */
public interface LoggingContextObject {
	/**
	 * Returns the text that stands for this context in log output.
	 */
	String getHumanReadableLoggingContextRepresentation();
}
