package de.lanrovia.util.log;

/**
 * Collects the events of many broadcasters and passes all of them on to its own listeners.
 */
public class LogEventAggregator extends LogBroadcasterImpl implements LogListener {
	/**
	 * Does nothing, so the aggregator never remembers which broadcasters feed it.
	 */
	public void addedTo(LogBroadcaster aBroadcaster) {
	}

	public void removedFrom(LogBroadcaster aBroadcaster) {
	}

	public boolean receiveLogEvent(LogEvent aLogEvent) {
		broadcast(aLogEvent);
		// Always true: every event is passed on, without a filter.
		return true;
	}
}
