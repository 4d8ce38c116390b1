package de.lanrovia.util.log;

import de.lanrovia.util.log.filter.LogEventFilter;

import java.util.ArrayList;
import java.util.function.Predicate;

/**
 * A listener that keeps the events its filter accepts, in order, and passes them on to its own
 * listeners.
 */
public class LogEventCollector extends LogListenerImpl implements LogBroadcaster {
	private final ArrayList<LogEvent> events = new ArrayList<LogEvent>();
	private final LogBroadcasterImpl broadcaster = new LogBroadcasterImpl();

	/**
	 * The name is kept by the inner broadcaster, so it is also the name listeners see.
	 */
	public LogEventCollector(String aName, LogEventFilter aFilter) {
		super(aFilter);
		setName(aName);
	}

	/**
	 * Creates the collector and registers it with the given source.
	 */
	public LogEventCollector(String aName, LogSource aSource, LogEventFilter aFilter) {
		// With a null source the collector is only created and registered nowhere.
		this(aName, aFilter);
		if (aSource != null)
			aSource.addLogListener(this);
	}

	public void setName(String aName) {
		broadcaster.setName(aName);
	}

	public String getName() {
		return broadcaster.getName();
	}

	@Override
	public boolean receiveLogEvent(LogEvent aLogEvent) {
		// Null and rejected events return false and are neither kept nor passed on.
		if (aLogEvent == null || !getFilter().accepts(aLogEvent))
			return false;
		synchronized (events) {
			events.add(aLogEvent);
		}
		// Passed on outside the lock, so listener code never runs while the event list is held.
		broadcaster.broadcast(aLogEvent);
		return true;
	}

	/**
	 * Each event goes through this collector's own filter, so events it rejects are dropped. The
	 * other collector's size is read on every pass.
	 */
	public void addAll(LogEventCollector aOther) {
		if (aOther == null)
			return;
		for (int i = 0; i < aOther.size(); i++)
			receiveLogEvent(aOther.get(i));
	}

	public void clear() {
		synchronized (events) {
			events.clear();
		}
	}

	public int size() {
		synchronized (events) {
			return events.size();
		}
	}

	public LogEvent get(int aIndex) {
		synchronized (events) {
			return events.get(aIndex);
		}
	}

	public LogEvent getLogEvent(int aIndex) {
		return get(aIndex);
	}

	/**
	 * Throws for an index out of range, like get.
	 */
	public Throwable getEmbeddedException(int aIndex) {
		return get(aIndex).getAssociatedException();
	}

	/**
	 * @return the first event with the given code, or null.
	 */
	public LogEvent getEntryByCode(int aCode) {
		synchronized (events) {
			for (LogEvent e : events)
				if (e.getMessageCode() == aCode)
					return e;
		}
		return null;
	}

	/**
	 * @return the number of events of the given level.
	 */
	public int countType(int aLevel) {
		// Levels are compared by exact value, not as a threshold.
		int n = 0;
		synchronized (events) {
			for (LogEvent e : events)
				if (e.getMessageLevel() == aLevel)
					n++;
		}
		return n;
	}

	/**
	 * Collects the events whose level is one of the given levels and whose code is one of the
	 * given codes; null for a list means any. Events carry no source id, so the source list
	 * does not narrow the result.
	 */
	public LogEventCollector extractSignificantEntries(int[] aLevels, int[] aSources, int[] aCodes) {
		return extract(e -> contains(aLevels, e.getMessageLevel()) && contains(aCodes, e.getMessageCode()));
	}

	public LogEventCollector extractSignificantEntries(LogEventFilter aFilter) {
		return extract(aFilter::accepts);
	}

	/**
	 * The result has this collector's name, a fresh filter and no source, so it never receives
	 * events by itself. Its own receiveLogEvent still applies that filter.
	 */
	private LogEventCollector extract(Predicate<LogEvent> aTest) {
		LogEventCollector result = new LogEventCollector(getName(), new LogEventFilter());
		synchronized (events) {
			for (LogEvent e : events)
				if (aTest.test(e))
					result.receiveLogEvent(e);
		}
		return result;
	}

	private static boolean contains(int[] aList, int aValue) {
		// A null list puts no limit on the value. An empty array matches nothing.
		if (aList == null)
			return true;
		for (int v : aList)
			if (v == aValue)
				return true;
		return false;
	}

	public void addLogListener(LogListener aLogListener) {
		broadcaster.addLogListener(aLogListener);
	}

	public void removeLogListener(LogListener aLogListener) {
		broadcaster.removeLogListener(aLogListener);
	}

	public LogEvent broadcast(LogEvent aLogEvent) {
		return broadcaster.broadcast(aLogEvent);
	}

	/**
	 * @return the full messages of all events, one per line.
	 */
	public String getAsString() {
		// Each message is followed by a line separator, so an empty collector gives "" and any
		// other result ends with a separator.
		StringBuilder sb = new StringBuilder();
		synchronized (events) {
			for (LogEvent e : events)
				sb.append(e.getFullMessage()).append(System.lineSeparator());
		}
		return sb.toString();
	}

	@Override
	public String toString() {
		return getAsString();
	}
}
