/*
 * Holds one LogSource, built at class load, for callers without their own.
 */
package de.lanrovia.util.log;

public class StaticLogger {
  private static final LogSource logSource = new LogSource("LOGSRC:staticlogger_singleton");

	public static LogSource getLogger() {
		return logSource;
	}
}
