package de.lanrovia.util.log.handlers;

import java.util.logging.ConsoleHandler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.StreamHandler;

/**
 * Console output that tells records apart by level: warnings and errors go to standard error,
 * everything else to standard output.
 */
public class DifferentiatingConsoleHandler extends ConsoleHandler {
	/**
	 * Built during field setup, after the ConsoleHandler constructor has set the formatter.
	 */
	private final StreamHandler stdout = new StreamHandler(System.out, getFormatter());

	@Override
	public synchronized void publish(LogRecord record) {
		// ConsoleHandler writes to standard error and checks the level itself in super.publish.
		if (record.getLevel().intValue() >= Level.WARNING.intValue()) {
			super.publish(record);
			// Flushed at once so stderr and stdout lines keep their order as far as possible.
			super.flush();
		} else if (isLoggable(record)) {
			// Formatter and level are copied on every record, so later changes to this handler
			// also apply to standard output.
			stdout.setFormatter(getFormatter());
			stdout.setLevel(getLevel());
			stdout.publish(record);
			stdout.flush();
		}
	}
}
