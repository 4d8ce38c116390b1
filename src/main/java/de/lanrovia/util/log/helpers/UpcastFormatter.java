/*
 * Formats java.util.logging records as one timestamped line of level and message, followed by the
 * full stack trace when an exception is attached.
 */
package de.lanrovia.util.log.helpers;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * One line per record: time, level and message, followed by the stack trace of an attached
 * exception.
 */
public class UpcastFormatter extends Formatter {
	/**
	 * SimpleDateFormat is not thread-safe, so format is synchronized around this shared instance.
	 */
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

	@Override
	public synchronized String format(LogRecord record) {
		StringBuilder sb = new StringBuilder();
		sb.append(dateFormat.format(new Date(record.getMillis()))).append(' ');
		sb.append(record.getLevel().getName()).append(": ");
		// formatMessage localizes the record and fills in its parameters.
		sb.append(formatMessage(record)).append(System.lineSeparator());
		if (record.getThrown() != null) {
			StringWriter sw = new StringWriter();
			record.getThrown().printStackTrace(new PrintWriter(sw));
			sb.append(sw);
		}
		return sb.toString();
	}
}
