package de.lanrovia.util.log;

/**
 * Receives the LogEvents of the broadcasters it is registered with.
 */
public interface LogListener {
	/**
	 * Called with the broadcaster this listener was added to.
	 */
	void addedTo(LogBroadcaster aBroadcaster);

	/**
	 * @return true if the event was taken (logged, kept or passed on).
	 */
	boolean receiveLogEvent(LogEvent aLogEvent);

	/**
	 * Called with the broadcaster this listener was removed from.
	 */
	void removedFrom(LogBroadcaster aBroadcaster);
}
