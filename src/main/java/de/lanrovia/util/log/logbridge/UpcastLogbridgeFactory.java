package de.lanrovia.util.log.logbridge;

import de.lanrovia.util.inout.DiskFile;
import de.lanrovia.util.log.handlers.DifferentiatingConsoleHandler;
import de.lanrovia.util.log.helpers.UpcastFormatter;
import de.lanrovia.util.sys.HostProperties;

import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.grlea.logBridge.LogBridge;
import org.grlea.logBridge.LogBridgeFactory;

/**
 * A LogBridgeFactory implementation based on the Java logging framework
 * ({@code java.util.logging}). The output log location and desired output size
 * may be customized using the
 * {@link #configure(String, int) configure()} method and
 * {@code -Dde.lanrovia.application.log*} system properties.
 */
public class UpcastLogbridgeFactory implements LogBridgeFactory {

	/**
	 * Shared by every instance and replaced on each configure() call; bridges created earlier keep
	 * the logger reference they were given.
	 */
	private static Logger logger = null;

	private String logFile = null;


	/**
	 * Creates a new
	 * {@code UpcastLogbridgeFactory} instance using the default configuration.
	 */
	public UpcastLogbridgeFactory() {
		// A null path and -1 size select the system property or default log file and the 8 MByte
		// size limit.
		configure ( null , -1 );
	}

	/**
	 * Set up the UpCast logging handler & formatter, optionally using a
	 * new log output file and log file size.
	 * This method is called from the constructor using system defaults.
	 *  
	 * @param newLogFile the path of the new logfile to be used, or {@code "-"}
	 *  for console output. If {@code null}, the
	 *  {@code de.lanrovia.application.logfile} system property is used, or
	 *  {@code upcast.log} in the application log directory if it is not set.
	 * @param size the maximum size of the log file, in bytes; {@code -1} selects
	 *  the default of 8 MBytes. The {@code de.lanrovia.application.logsize}
	 *  system property, if set to a valid number, takes precedence.
	 */
	public void configure(String newLogFile, int size) {

		logFile = newLogFile;
		if (logFile == null) logFile = System.getProperty("de.lanrovia.application.logfile",
				HostProperties.getAppLogDir() + HostProperties.getDirSep() + "upcast.log");	

		// Handlers are attached to the "de.lanrovia" logger, so every logger below that name
		// space writes through them.
		logger = Logger.getLogger("de.lanrovia");
		/*
		 * remove any existing logging handlers in the de.lanrovia
     * logging name space
		 */
		Handler[] oldHandlers;
		oldHandlers = logger.getHandlers();
		int idx1;
		// Old handlers are flushed and closed before removal, so a reconfigure releases the
		// previous file and writes out buffered records.
		for (idx1 = 0 ; idx1 < oldHandlers.length ; idx1++) {
			Handler oldHandler = oldHandlers[idx1];

			oldHandler.flush();
			oldHandler.close();
			logger.removeHandler(oldHandler);
		}

		// With -1 the limit is 8 * 1024 * 1024 = 8388608 bytes; any other value, including 0, is
		// passed on unchanged.
		int newSize = (size == -1) ? (8 * 1024) * 1024 : size;
		try {
			// The logsize property wins over the size argument; a non-numeric value raises
			// NumberFormatException and the earlier size is kept.
			newSize = Integer.parseInt(System.getProperty("de.lanrovia.application.logsize", "" + newSize));
		} catch (Exception e) {
			/*
       * ignore - use default
       */			
		}

		Handler newHandler;
		try {
			// "-" is the console marker here and again in getLogFilePath().
			if (logFile.equals("-")) 
				newHandler = new DifferentiatingConsoleHandler();
			else {
				// Parent directories are created first, because FileHandler cannot open a file in
				// a missing directory.
				new DiskFile(logFile).ensurePath();
				// The arguments mean one file (no rotation set), the size limit in bytes, and
				// append mode, so earlier log content is kept across runs.
				newHandler = new FileHandler((new DiskFile(logFile)).toLocalPathString() , newSize , 1 , true);
			}
		} catch (Exception exp) {
			System.err.println("ERROR configuring J2SE logging:");
			exp.printStackTrace();
			System.err.println("(Redirecting to console.)");
			newHandler = new DifferentiatingConsoleHandler();
		}

		newHandler.setFormatter(new UpcastFormatter());
		newHandler.setLevel(Level.ALL);
		try {
			// setEncoding throws for an unsupported charset; when that happens the handler keeps
			// its previous encoding.
			newHandler.setEncoding("UTF-8");
		} catch (Exception exp) {
			System.out.println("could not set UTF-8 as encoding for log file - using platform default");
		}

		// Parent handlers are disabled, so records are not written a second time by the root
		// logger's console handler.
		logger.setUseParentHandlers(false);
		logger.addHandler(newHandler);
		// Both logger and handler pass every level; filtering is left to the isXxxEnabled checks
		// and the callers.
		logger.setLevel(Level.ALL);
	}
	
	public String getLogFilePath() {
		
		// Reports "*CONSOLE*" instead of the "-" marker, even when the file handler failed and
		// output went to the console anyway.
		if (logFile.equals("-"))
			return "*CONSOLE*";
		else
			return logFile;
	}

	public LogBridge getLogBridge(Class clazz) {

		// The class argument is ignored; all bridges share the single de.lanrovia logger.
		return new Bridge(logger);
	}

	/**
	 * A LogBridge based on the standard Java logging framework.
	 */
	private static final class Bridge implements LogBridge {

		private static final Level severeLevel		= Level.SEVERE;
		private static final Level warningLevel		= Level.WARNING;
		private static final Level infoLevel		= Level.INFO;
		private static final Level fineLevel		= Level.FINE;
		private static final Level finerLevel		= Level.FINER;
		private static final Level finestLevel		= Level.FINEST;

		/**
		 * Associated standard {@link Logger} instance.
		 */
		private final Logger logger;

		public Bridge(Logger logger) {
			this.logger = logger;
		}

		public boolean isErrorEnabled() {
			return logger.isLoggable(severeLevel);
		}

		public boolean isWarnEnabled() {
			return logger.isLoggable(warningLevel);
		}

		public boolean isInfoEnabled() {
			return logger.isLoggable(infoLevel);
		}

		public boolean isDebugEnabled() {
			return logger.isLoggable(fineLevel);
		}

		public boolean isVerboseEnabled() {
			return logger.isLoggable(finerLevel);
		}

		public boolean isTracingEnabled() {
			return logger.isLoggable(finestLevel);
		}

		/**
		 * Logs the given error message.
		 *
		 * @param message the error message
		 */
		public void error(String message)	{ log(severeLevel, message); }

		/**
		 * Logs the given error message and single argument.
		 *
		 * @param message the error message
		 * @param argument the single argument
		 */
		public void error(String message, Object argument) {
			logWithArg(severeLevel, message, argument);
		}

		/**
		 * Logs the given throwable (without message) at error severity.
		 *
		 * @param throwable the throwable to log
		 */
		public void error(Throwable throwable)	{ logThrowable(severeLevel, throwable); }

		/**
		 * Logs the given warning message.
		 *
		 * @param message the warning message
		 */
		public void warn(String message)		{ log(warningLevel, message); }

		/**
		 * Logs the given warning message and single argument.
		 *
		 * @param message the warning message
		 * @param argument the single argument
		 */
		public void warn(String message, Object argument) {
			logWithArg(warningLevel, message, argument);
		}

		/**
		 * Logs the given throwable (without message) at warning severity.
		 *
		 * @param throwable the throwable to log
		 */
		public void warn(Throwable throwable)	{ logThrowable(warningLevel, throwable); }

		/**
		 * Logs the given informational message.
		 *
		 * @param message the informational message
		 */
		public void info(String message)		{ log(infoLevel, message); }

		/**
		 * Logs the given informational message and single argument.
		 *
		 * @param message the informational message
		 * @param argument the single argument
		 */
		public void info(String message, Object argument) {
			logWithArg(infoLevel, message, argument);
		}

		/**
		 * Logs the given throwable (without message) at informational severity.
		 *
		 * @param throwable the throwable to log
		 */
		public void info(Throwable throwable)	{ logThrowable(infoLevel, throwable); }

		/**
		 * Logs the given debugging message.
		 *
		 * @param message the debugging message
		 */
		public void debug(String message)		{ log(fineLevel, message); }

		/**
		 * Logs the given debugging message and single argument.
		 *
		 * @param message the debugging message
		 * @param argument the single argument
		 */
		public void debug(String message, Object argument) {
			logWithArg(fineLevel, message, argument);
		}

		/**
		 * Logs the given throwable (without message) at debugging severity.
		 *
		 * @param throwable the throwable to log
		 */
		public void debug(Throwable throwable)	{ logThrowable(fineLevel, throwable); }

		/**
		 * Logs the given verbose message.
		 *
		 * @param message the verbose message
		 */
		public void verbose(String message)
		{
			log(finerLevel, message);
		}

		/**
		 * Logs the given verbose message and single argument.
		 *
		 * @param message the verbose message
		 * @param argument the single argument
		 */
		public void verbose(String message, Object argument) {
			logWithArg(finerLevel, message, argument);
		}

		/**
		 * Logs the given throwable (without message) at verbose severity.
		 *
		 * @param throwable the throwable to log
		 */
		public void verbose(Throwable throwable) {
			logThrowable(finerLevel, throwable);
		}

		/**
		 * Logs the given entry into method message.
		 *
		 * @param message the entry into method message
		 */
		public void entry(String message) {
			// The logger name stands in for the source class and the message is used as the method
			// name; entering() logs at FINER.
			logger.entering(logger.getName(), message);
		}

		/**
		 * Logs the given exit from method message.
		 *
		 * @param message the exit from method message
		 */
		public void exit(String message) {
			// exiting() logs at FINER, with the logger name as class and the message as method.
			logger.exiting(logger.getName(), message);
		}

		/**
		 * Used to implement the logging methods taking only a message:
		 * error(string), warn(string), etc.
		 *
		 * @param level the desired logging level
		 * @param message the message to log
		 */
		private void log(Level level, String message) {

			// The level is checked before a record is built, so disabled levels cost nothing.
			if (logger.isLoggable(level)) {
				LogRecord record = new LogRecord(level, message);
				logger.log(record);
			}
		}

		/**
		 * Used to implement all the logging methods with one argument:
		 * error(string, Object), debug(string, Object), etc.
		 *
		 * @param level the desired logging level
		 * @param message the message to log
		 * @param argument the single argument
		 */
		private void logWithArg(Level level, String message, Object argument) {

			if (logger.isLoggable(level)) {
				// The argument is appended via a MessageFormat placeholder, e.g. ("loaded", 5)
				// gives "loaded: 5" once the formatter substitutes it.
				LogRecord record = new LogRecord(level, message + ": {0}");
				record.setParameters(new Object[] { argument });
				logger.log(record);
			}
		}

		/**
		 * Used to implement the throwable (without message) versions of all the
		 * logging methods:
		 * error(throwable), debug(throwable), etc.
		 *
		 * @param level the desired logging level
		 * @param throwable the Throwable to log
		 */
		private void logThrowable(Level level, Throwable throwable) {

			if (logger.isLoggable(level)) {
				// Skipping 2 frames passes over logThrowable and the public error/warn/... method,
				// so the recorded source is that method's caller.
				LogRecord record = withCallerInfo(new LogRecord(level, ""), 2);
				record.setThrown(throwable);
				logger.log(record);
			}
		}

		/**
		 * Add caller class name and method name to LogRecord.
		 *
		 * @param record log record to update with caller information
		 * @param framesToSkip number of frames on stack to ignore (0 means use
		 *	caller of {@code withCallerInfo()} for class and method info)
		 *
		 * @return the updated log record
		 */
		private LogRecord withCallerInfo(LogRecord record, int framesToSkip) {

			// Get the call stack as an array of StackTraceElements.
			Throwable throwable = new Throwable();
			// Frames may be missing on some VMs, so the index is checked against the array length
			// before use.
			StackTraceElement[] frames = throwable.getStackTrace();

			// Try to determine calling class and method or give up.
			String sourceClassName = null;
			String sourceMethodName = null;

			// Add in requested number to skip frames.
			// (The 1 accounts for the withCallerInfo() stack frame)
			int frameIndex = framesToSkip + 1;

			// With framesToSkip 2, frameIndex is 3; a shorter stack leaves both names as
			// "Unknown".
			if (frameIndex < frames.length) {
				StackTraceElement frame = frames[frameIndex];
				if (frame != null) {
					sourceClassName = frame.getClassName();
					sourceMethodName = frame.getMethodName();
				}
			}

			// Default values.
			if (sourceClassName == null)
				sourceClassName = "Unknown";
			if (sourceMethodName == null)
				sourceMethodName = "Unknown";

			// Set class and method in log record.
			record.setSourceClassName(sourceClassName);
			record.setSourceMethodName(sourceMethodName);

			return record;
		}
	}
}
