/*
 * Keeps its listeners in a CopyOnWriteArrayList, so broadcast iterates a snapshot even when
 * listeners are added or removed from inside receiveLogEvent. A listener gets addedTo or
 * removedFrom only when the list has actually changed, with membership decided by equals.
 */
package de.lanrovia.util.log;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Sends each event to every registered listener. Null listeners and repeated registrations are
 * ignored.
 */
public class LogBroadcasterImpl implements LogBroadcaster {
	private final CopyOnWriteArrayList<LogListener> listeners = new CopyOnWriteArrayList<LogListener>();
	private String name;

	public void setName(String aName) {
		name = aName;
	}

	public String getName() {
		return name;
	}

	public void addLogListener(LogListener aLogListener) {
		if (aLogListener != null && listeners.addIfAbsent(aLogListener))
			aLogListener.addedTo(this);
	}

	public void removeLogListener(LogListener aLogListener) {
		if (aLogListener != null && listeners.remove(aLogListener))
			aLogListener.removedFrom(this);
	}

	public LogEvent broadcast(LogEvent aLogEvent) {
		for (LogListener l : listeners)
			l.receiveLogEvent(aLogEvent);
		// The same event is returned, so a caller can broadcast it and keep the reference in one
		// expression.
		return aLogEvent;
	}
}
