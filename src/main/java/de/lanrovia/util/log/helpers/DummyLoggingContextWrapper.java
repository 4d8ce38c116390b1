package de.lanrovia.util.log.helpers;

/**
 * A logging context that is nothing but its name.
 */
public class DummyLoggingContextWrapper implements LoggingContextObject {
	private final String name;

	public DummyLoggingContextWrapper(String name) {
		// The name is returned unchanged, including null.
		this.name = name;
	}

	public String getHumanReadableLoggingContextRepresentation() {
		return name;
	}
}
