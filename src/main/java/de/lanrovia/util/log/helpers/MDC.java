package de.lanrovia.util.log.helpers;

import java.util.HashMap;

/**
 * The mapped diagnostic context: the context objects that are current for a thread, keyed by
 * "root", "application", "pipeline", "module" and "component". A new thread starts with the
 * values of the thread that created it.
 */
public class MDC {
	private static final InheritableThreadLocal<HashMap<String, LoggingContextObject>> context =
		new InheritableThreadLocal<HashMap<String, LoggingContextObject>>() {
			@Override
			protected HashMap<String, LoggingContextObject> initialValue() {
				return new HashMap<String, LoggingContextObject>();
			}

			@Override
			protected HashMap<String, LoggingContextObject> childValue(HashMap<String, LoggingContextObject> parent) {
				// The child gets its own shallow copy: later puts in either thread do not reach
				// the other, but the context objects are shared.
				return new HashMap<String, LoggingContextObject>(parent);
			}
		};

	public static void put(String key, LoggingContextObject value) {
		// Only the current thread's map changes. Threads started before this call keep their
		// copies.
		context.get().put(key, value);
	}

	public static LoggingContextObject get(String key) {
		// Null when nothing was put for the key in this thread or its creator.
		return context.get().get(key);
	}
}
