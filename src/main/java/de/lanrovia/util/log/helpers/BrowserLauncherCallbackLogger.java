/*
 * Bridges the browser launcher's logging: wraplog records and launcher exceptions both end up on
 * the one LogSource given at construction.
 */
package de.lanrovia.util.log.helpers;

import de.lanrovia.util.log.LogSource;

import edu.stanford.ejalbert.exceptionhandler.BrowserLauncherErrorHandler;
import net.sf.wraplog.AbstractLogger;
import net.sf.wraplog.Level;

/**
 * Passes the browser launcher's log output and errors on to a LogSource.
 */
public class BrowserLauncherCallbackLogger extends AbstractLogger implements BrowserLauncherErrorHandler {
	private final LogSource logger;

	public BrowserLauncherCallbackLogger(LogSource logger) {
		this.logger = logger;
	}

	@Override
	protected void reallyLog(int level, String message, Throwable t) {
		// Thresholds are tested from most to least severe, so each level goes to the highest band
		// it reaches and anything below INFO becomes debug.
		if (level >= Level.ERROR)
			logger.error(message, t);
		else if (level >= Level.WARN)
			logger.warn(message, t);
		else if (level >= Level.INFO)
			logger.info(message, t);
		else
			logger.debug(message, t);
	}

	public void handleException(Exception e) {
		logger.error(e.getMessage(), e);
	}
}
