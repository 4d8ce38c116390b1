package de.lanrovia.util.log;

/**
 * Sends LogEvents to its listeners.
 */
public interface LogBroadcaster {
	void addLogListener(LogListener aLogListener);

	void removeLogListener(LogListener aLogListener);

	/**
	 * LogBroadcasterImpl returns the very event it was given.
	 */
	LogEvent broadcast(LogEvent aLogEvent);
}
