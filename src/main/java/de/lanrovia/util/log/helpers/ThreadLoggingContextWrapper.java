package de.lanrovia.util.log.helpers;

/**
 * The logging context of a worker thread, named after the thread.
 */
public class ThreadLoggingContextWrapper implements LoggingContextObject {
	private final String threadName;

	public ThreadLoggingContextWrapper(String threadName) {
		this.threadName = threadName;
	}

	public String getHumanReadableLoggingContextRepresentation() {
		// For example a thread name "worker-3" gives "thread worker-3".
		return "thread " + threadName;
	}
}
