/*
 * Forwards accepted LogEvents to a logBridge logger, mapping numeric message levels to error,
 * warn, info, debug and verbose calls. A single instance is created lazily by getLoggingBridge.
 * Its constructor settles the log-file system property, installs UpcastLogbridgeFactory unless a
 * factory is named in system properties, and loads a filter spec. reconfigure repeats the factory
 * and filter steps with a given file, spec and threshold.
 */
package de.lanrovia.util.log;

import de.lanrovia.util.log.filter.LogEventFilter;
import de.lanrovia.util.log.logbridge.UpcastLogbridgeFactory;
import de.lanrovia.util.sys.HostProperties;

import org.grlea.logBridge.LogBridge;
import org.grlea.logBridge.LogBridgeFactory;
import org.grlea.logBridge.LogBridgeManager;

public class LoggingBridge extends LogListenerImpl {

	private LogBridge logBridge;
	
	private static LoggingBridge instance = null; 
	
	public final String getFile() {
		LogBridgeFactory lbf = LogBridgeManager.getFactory();
		if (lbf instanceof UpcastLogbridgeFactory) {
			UpcastLogbridgeFactory ulbf = (UpcastLogbridgeFactory)lbf;
			// Yields null when a different factory was installed through the FACTORY_KEY property.
			return ulbf.getLogFilePath();
		}
		return null;
	}
	
	public static LoggingBridge getLoggingBridge() {
		if (instance == null)
			instance = new LoggingBridge();

		return instance;
	}
	
	private LoggingBridge() {
		String filename = System.getProperty("de.lanrovia.application.logfile",
						HostProperties.getAppLogDir() +
						HostProperties.getDirSep() +
						"upcast.log");
		
		// Writing the chosen name back means the property is set from here on, whether it came
		// from the command line or from the default.
		System.setProperty("de.lanrovia.application.logfile",filename);

		// A factory named through the system property is left in place, and configure is then
		// skipped, since it only runs for UpcastLogbridgeFactory.
		if (System.getProperty(LogBridgeManager.FACTORY_KEY)==null)
			LogBridgeManager.setFactory(new UpcastLogbridgeFactory());

		LogBridgeFactory lbf = LogBridgeManager.getFactory();

		if (lbf instanceof UpcastLogbridgeFactory)
			((UpcastLogbridgeFactory)lbf).configure(null,-1);
		
		logBridge =  lbf.getLogBridge(LoggingBridge.class);
		
		try {
			String lfs = LogEventFilter.calcEffectiveLogfilterspec(null);
			this.getFilter().updateFilter(lfs,null,null);
		}
		catch (Exception e) {
			// Any failure while reading the spec falls back to plain level 3, the value
			// receiveLogEvent routes to info.
			this.getFilter().updateFilter(3);
		}
	}
	
	public void reconfigure(String aLogFile, String aSpecFile, int aTreshold) {
		LogBridgeFactory lbf = LogBridgeManager.getFactory();

		if (lbf instanceof UpcastLogbridgeFactory)
			((UpcastLogbridgeFactory)lbf).configure(aLogFile,aTreshold);

		logBridge =  lbf.getLogBridge(LoggingBridge.class);
		
		try {
			String lfs = LogEventFilter.calcEffectiveLogfilterspec(aSpecFile);
			this.getFilter().updateFilter(lfs,null,null);
		}
		catch (Exception e) {
			this.getFilter().updateFilter(3);
		}
	}

	@Override
	public boolean receiveLogEvent(LogEvent aLogEvent) {
		boolean logged = false;
		
		Throwable t = aLogEvent.getAssociatedException();
		
		// Returns true as soon as the filter accepts, even if the bridge has that level disabled
		// or the level hits default and nothing is written.
		if( this.getFilter().accepts(aLogEvent) ) {
			switch(aLogEvent.getMessageLevel()) {
			// Levels 0 and 1 share error, 4 and 5 share debug, and 6 and 7 share verbose; with
			// LogSource's literals, fatal and error both reach error.
			case 0:
			case 1:
				if(logBridge.isErrorEnabled()) {
					if(t==null)
						logBridge.error(aLogEvent.getFullMessage());
					else
						logBridge.error(aLogEvent.getFullMessage(),t);
				}
				break;
			case 2:
				if(logBridge.isWarnEnabled()) {
					if(t==null)
						logBridge.warn(aLogEvent.getFullMessage());
					else
						logBridge.warn(aLogEvent.getFullMessage(),t);
				}
				break;
			case 3:
				if(logBridge.isInfoEnabled()) {
					if(t==null)
						logBridge.info(aLogEvent.getFullMessage());
					else
						logBridge.info(aLogEvent.getFullMessage(),t);
				}
				break;
			case 4:
			case 5:
				if(logBridge.isDebugEnabled()) {
					if(t==null)
						logBridge.debug(aLogEvent.getFullMessage());
					else
						logBridge.debug(aLogEvent.getFullMessage(),t);
				}
				break;
			case 6:
			case 7:
				if(logBridge.isTracingEnabled()) {
					if(t==null)
						logBridge.verbose(aLogEvent.getFullMessage());
					else
						logBridge.verbose(aLogEvent.getFullMessage(),t);
				}
				break;
			default:
				break;
			}
			logged = true;
		}
		return logged;

	}

	@Deprecated
	public int getLevel() {
		return this.getFilter().getLevel();
	}

	@Deprecated
	public void setLevel(int logLevel) {
		this.getFilter().updateFilter(logLevel);
	}
	
}
