package de.lanrovia.util.log;

import de.lanrovia.msg.Msg;
import de.lanrovia.util.log.helpers.LoggingContextObject;
import de.lanrovia.util.log.helpers.MDC;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * One log message: a message code (a Msg id), its level, the parameters of its text and an
 * optional exception. The text comes from the message bundle (key = the message's name), or from
 * an override text given by the caller; both are MessageFormat patterns. The logging context
 * (MDC) current at construction is kept with the event.
 */
public class LogEvent {
	/**
	 * Level names by level id + 2: -2 inherit, -1 OFF (never masked), 0 FATAL ... 8 ALL.
	 */
	private static final String[] levelNames = {
		"inherit", "OFF", "FATAL", "ERROR", "WARN", "INFO", "DEBUG", "VERBOSE", "DETAIL", "TRACE", "ALL"
	};

	/**
	 * Loaded on first use, then kept for the whole class.
	 */
	private static ResourceBundle bundle;

	private final int code;
	private final int level;
	private final String text;
	private final Object[] params;
	private final Throwable exception;
	/**
	 * Field initializers run at construction, so time and context are those of the creating
	 * thread, not of the one that prints the event.
	 */
	private final long timestamp = System.currentTimeMillis();

	private final LoggingContextObject root = MDC.get("root");
	private final LoggingContextObject application = MDC.get("application");
	private final LoggingContextObject pipeline = MDC.get("pipeline");
	private final LoggingContextObject module = MDC.get("module");
	private final LoggingContextObject component = MDC.get("component");

	public LogEvent(int aCode, Object... aParams) {
		// Without an explicit level, the level registered for the code is used.
		this(aCode, Msg.getMessageLevel(aCode), null, aParams, null);
	}

	public LogEvent(int aCode, Object[] aParams, Throwable aException) {
		this(aCode, Msg.getMessageLevel(aCode), null, aParams, aException);
	}

	public LogEvent(int aCode, int aLevel, Object[] aParams, Throwable aException) {
		this(aCode, aLevel, null, aParams, aException);
	}

	public LogEvent(int aCode, String aText, Object[] aParams, Throwable aException) {
		this(aCode, Msg.getMessageLevel(aCode), aText, aParams, aException);
	}

	/**
	 * Level first: the event has the given level and code and the text as it is.
	 */
	public LogEvent(int aLevel, int aCode, String aText) {
		this(aLevel, aCode, aText, null);
	}

	/**
	 * Level comes before code here, unlike the code-first constructors.
	 */
	public LogEvent(int aLevel, int aCode, String aText, Throwable aException) {
		this(aCode, aLevel, aText, null, aException);
	}

	private LogEvent(int aCode, int aLevel, String aText, Object[] aParams, Throwable aException) {
		code = aCode;
		level = aLevel;
		text = aText;
		// The array is kept, not copied; later changes to it show in getMessage.
		params = aParams;
		exception = aException;
	}

	public static String getLevelName(int aLevel) {
		// Ids outside -2..8 come back as their number: 12 gives "12".
		if (aLevel < -2 || aLevel > 8)
			return Integer.toString(aLevel);
		// E.g. 3 gives levelNames[5], "INFO".
		return levelNames[aLevel + 2];
	}

	/**
	 * @return the level id of a level name (any case), or -1 for an unknown name.
	 */
	public static int getLevelId(String aName) {
		for (int i = 0; i < levelNames.length; i++) {
			if (levelNames[i].equalsIgnoreCase(aName))
				return i - 2;
		}
		// Unknown or null names give -1, which is also the id of OFF.
		return -1;
	}

	/**
	 * Makes the given object the current context of the given kind.
	 *
	 * @return the context object it replaces, for popAndRestoreMDC.
	 */
	public static LoggingContextObject saveAndPushMDC(String aKey, LoggingContextObject aContext) {
		// Pair with popAndRestoreMDC in a finally block, passing back the value returned here,
		// which may be null.
		LoggingContextObject previous = MDC.get(aKey);
		MDC.put(aKey, aContext);
		return previous;
	}

	/**
	 * Restores the context of the given kind that saveAndPushMDC replaced.
	 *
	 * @return the context object that was current until now.
	 */
	public static LoggingContextObject popAndRestoreMDC(String aKey, LoggingContextObject aPrevious) {
		LoggingContextObject current = MDC.get(aKey);
		MDC.put(aKey, aPrevious);
		return current;
	}

	/**
	 * Synchronized so that concurrent first calls load the bundle once.
	 */
	private static synchronized ResourceBundle getBundle() {
		if (bundle == null)
			bundle = ResourceBundle.getBundle(Msg.kMessageBundleBasePath);
		return bundle;
	}

	public int getMessageCode() {
		return code;
	}

	public int getMessageLevel() {
		return level;
	}

	public Throwable getAssociatedException() {
		return exception;
	}

	public String getMessageTimestamp() {
		// A new formatter per call, as SimpleDateFormat is not thread-safe; the default time zone
		// applies.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(timestamp));
	}

	/**
	 * @return the message text with its parameters filled in; an override text without
	 *         parameters is returned as it is.
	 */
	public String getMessage() {
		String pattern = text;
		// Override text without parameters is used verbatim, so braces and quotes in it are not
		// MessageFormat syntax.
		if (pattern != null && params == null)
			return pattern;
		if (pattern == null) {
			try {
				// A missing bundle also ends up in the catch below.
				pattern = getBundle().getString(Msg.getMessageName(code));
			} catch (MissingResourceException e) {
				// Missing text: the parameters alone, e.g. three give "{0}, {1}, {2}".
				StringBuilder sb = new StringBuilder();
				for (int i = 0; params != null && i < params.length; i++)
					sb.append(i > 0 ? ", " : "").append('{').append(i).append('}');
				pattern = sb.toString();
			}
		}
		try {
			// Quoting applies even with no parameters: "it''s" becomes "it's".
			return MessageFormat.format(pattern, params == null ? new Object[0] : params);
		} catch (IllegalArgumentException e) {
			// A malformed pattern is returned unformatted.
			return pattern;
		}
	}

	/**
	 * @return level, code and context of the event, then its text and the message of its exception.
	 */
	public String getFullMessage() {
		StringBuilder sb = new StringBuilder();
		// E.g. "[ERROR 17] pipeline: module: text (cause)"; the root, application and component
		// contexts are not shown.
		sb.append('[').append(getLevelName(level)).append(' ').append(code).append("] ");
		if (pipeline != null)
			sb.append(pipeline.getHumanReadableLoggingContextRepresentation()).append(": ");
		if (module != null)
			sb.append(module.getHumanReadableLoggingContextRepresentation()).append(": ");
		sb.append(getMessage());
		if (exception != null && exception.getMessage() != null)
			sb.append(" (").append(exception.getMessage()).append(')');
		return sb.toString();
	}

	public LoggingContextObject getRoot() {
		return root;
	}

	public LoggingContextObject getApplication() {
		return application;
	}

	public LoggingContextObject getPipeline() {
		return pipeline;
	}

	public LoggingContextObject getModule() {
		return module;
	}

	public LoggingContextObject getComponent() {
		return component;
	}

	@Override
	public String toString() {
		return getFullMessage();
	}
}
