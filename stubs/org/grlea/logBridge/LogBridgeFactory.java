/*
 * Stand-in for the logBridge library's LogBridgeFactory interface (not served by any registry).
 */
package org.grlea.logBridge;

public interface LogBridgeFactory {
	LogBridge getLogBridge(Class clazz);
}
