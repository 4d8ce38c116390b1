/*
 * Stand-in for the logBridge library's LogBridgeManager (not served by any registry): holds the
 * factory in use. A factory class named in the system property FACTORY_KEY is created on first use.
 */
package org.grlea.logBridge;

public final class LogBridgeManager {
	public static final String FACTORY_KEY = "org.grlea.logBridge.LogBridgeFactory";

	private static LogBridgeFactory factory;

	private LogBridgeManager() {
	}

	public static synchronized LogBridgeFactory getFactory() {
		String name = System.getProperty(FACTORY_KEY);
		if (factory == null && name != null) {
			try {
				factory = (LogBridgeFactory) Class.forName(name).getDeclaredConstructor().newInstance();
			} catch (Exception e) {
				throw new IllegalStateException("Cannot create log bridge factory " + name, e);
			}
		}
		return factory;
	}

	public static synchronized void setFactory(LogBridgeFactory newFactory) {
		factory = newFactory;
	}
}
