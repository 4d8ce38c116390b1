package de.lanrovia.util.log;

import de.lanrovia.util.log.filter.LogEventFilter;

import java.util.ArrayList;

/**
 * A listener that remembers the broadcasters it is registered with and holds a filter. By
 * default it takes every event that its filter accepts.
 */
public class LogListenerImpl implements LogListener {
	/**
	 * Holds no duplicates, so one removedFrom forgets a broadcaster however often addedTo ran.
	 */
	private final ArrayList<LogBroadcaster> broadcasters = new ArrayList<LogBroadcaster>();
	private LogEventFilter filter;

	public LogListenerImpl() {
		this(new LogEventFilter());
	}

	public LogListenerImpl(LogEventFilter aFilter) {
		// A null filter is replaced, so getFilter never returns null.
		filter = (aFilter != null) ? aFilter : new LogEventFilter();
	}

	public synchronized void addedTo(LogBroadcaster aBroadcaster) {
		if (!broadcasters.contains(aBroadcaster))
			broadcasters.add(aBroadcaster);
	}

	public synchronized void removedFrom(LogBroadcaster aBroadcaster) {
		broadcasters.remove(aBroadcaster);
	}

	public boolean receiveLogEvent(LogEvent aLogEvent) {
		// Only reports the filter's verdict. Subclasses keep or pass on the event.
		return filter.accepts(aLogEvent);
	}

	/**
	 * Removes the given listener (this one, or the object that this one keeps track for) from
	 * every broadcaster it was added to.
	 */
	public void unregisterFromAll(LogListener aSelf) {
		// The list is copied under the lock and the broadcasters are called outside it, so the
		// list may change, e.g. through removedFrom, while the copy is walked.
		ArrayList<LogBroadcaster> copy;
		synchronized (this) {
			copy = new ArrayList<LogBroadcaster>(broadcasters);
		}
		for (LogBroadcaster b : copy)
			b.removeLogListener(aSelf);
		// Cleared in any case, also for broadcasters that did not report the removal.
		synchronized (this) {
			broadcasters.clear();
		}
	}

	public void unregisterFromAll() {
		unregisterFromAll(this);
	}

	public LogEventFilter getFilter() {
		return filter;
	}

	public String getFilterspec() {
		return filter.getSpec();
	}
}
