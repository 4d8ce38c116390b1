package de.lanrovia.util.inout;

import de.lanrovia.util.log.LogSource;
import de.lanrovia.util.log.StaticLogger;

import java.io.FilterWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * The Y-Way Writer. This is a Writer which you can set a tee-writer.
 * Whenever you write something here, it will be written to both.
 * If the original throws an exception, the tee will be written anyway; an
 * exception is only thrown if writing to the tee fails as well.
 * @see Writer
 * 
 */
public class YWayWriter extends FilterWriter {
	/** Our logger */
	private static LogSource logger = StaticLogger.getLogger();
	/** The Tee-Writer */
	Writer tee = null;

	/**
	 * Constructor
	 * @param		_targetOrig
	 */
	public YWayWriter(Writer _targetOrig) {
		super(_targetOrig);
	}

	/**
	 * Constructor with tee
	 * @param		_targetOrig
	 * @param		_targetTee
	 */
	public YWayWriter(Writer _targetOrig, Writer _targetTee) {
		super(_targetOrig);
		this.tee = _targetTee;
	}

	/**
	 * {@inheritDoc}
	 * @see FilterWriter
	 */
	@Override
	public void write(int c) throws IOException {
		boolean origFailed = false;
		try {
			super.write(c);
		} catch (IOException e) {
			origFailed = true;
		}
		// A tee failure is swallowed while the original succeeded, and thrown only when both fail;
		// with no tee, an original failure is silently ignored.
		if (this.tee != null) {
			try {
				this.tee.write(c);
			} catch (IOException e) {
				if (origFailed)
					throw e;
			}
		}
		// Flushes after every write, so output reaches both targets at once; flush failures are
		// only logged.
		this.flush();
	}

	/**
	 * {@inheritDoc}
	 * @see FilterWriter
	 */
	@Override
	public void write(char[] cbuf, int off, int len) throws IOException {
		boolean origFailed = false;
		try {
			super.write(cbuf, off, len);
		} catch (IOException e) {
			origFailed = true;
		}
		if (this.tee != null) {
			try {
				this.tee.write(cbuf, off, len);
			} catch (IOException e) {
				if (origFailed)
					throw e;
			}
		}
		this.flush();
	}

	/**
	 * {@inheritDoc}
	 * @see FilterWriter
	 */
	@Override
	public void write(String str, int off, int len) throws IOException {
		boolean origFailed = false;
		try {
			super.write(str, off, len);
		} catch (IOException e) {
			origFailed = true;
		}
		if (this.tee != null) {
			try {
				this.tee.write(str, off, len);
			} catch (IOException e) {
				if (origFailed)
					throw e;
			}
		}
		this.flush();
	}

	/**
	 * {@inheritDoc}
	 * @see FilterWriter
	 */
	@Override
	public void close() throws IOException {
		this.flush();
		// If closing the original throws, the tee is left open.
		super.close();
		if (this.tee != null) {
			this.tee.close();
			// Clearing the tee stops later writes and flushes from reaching a closed tee.
			this.tee = null;
		}
	}

	/**
	 * {@inheritDoc}
	 * @see FilterWriter
	 */
	@Override
	public void flush() throws IOException {
		// super may give a "Stream Closed" Exception
		try {
			super.flush();
		} catch (Exception e) {
			logger.detail("flushing orig", e);
		}
		if (this.tee != null) {
			try {
				this.tee.flush();
			} catch (Exception e) {
				logger.detail("flushing Y", e);
			}
		}
	}

}
