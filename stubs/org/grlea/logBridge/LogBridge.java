/*
 * Stand-in for the logBridge library's LogBridge interface (not served by any registry):
 * only the members that the project calls, written from those calls.
 */
package org.grlea.logBridge;

public interface LogBridge {
	boolean isErrorEnabled();
	boolean isWarnEnabled();
	boolean isInfoEnabled();
	boolean isDebugEnabled();
	boolean isTracingEnabled();

	void error(String message);
	void error(String message, Object argument);
	void warn(String message);
	void warn(String message, Object argument);
	void info(String message);
	void info(String message, Object argument);
	void debug(String message);
	void debug(String message, Object argument);
	void verbose(String message);
	void verbose(String message, Object argument);
}
