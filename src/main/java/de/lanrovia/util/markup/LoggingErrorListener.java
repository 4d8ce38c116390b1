package de.lanrovia.util.markup;

import de.lanrovia.util.log.LogSource;
import de.lanrovia.util.log.StaticLogger;

import javax.xml.transform.ErrorListener;
import javax.xml.transform.TransformerException;

public class LoggingErrorListener implements MessageInfoListener,
    ErrorListener {

  private LogSource logSource = null;

  /**
   * A null argument falls back to the static logger, so logSource is never null after
   * construction.
   */
  public LoggingErrorListener(LogSource logSource) {
    this.logSource = StaticLogger.getLogger();
    if (logSource != null) {
      this.logSource = logSource;
    }
  }

  /**
   * The number picks the log entry; the message with its location is the only argument.
   */
  public void error(TransformerException exception) {
    logSource.message(-22, new Object[] {
        exception.getMessageAndLocation() });
  }

  public void fatalError(TransformerException exception) {
    // Only fatal errors also print a stack trace before logging.
    exception.printStackTrace();
    logSource.message(-185, new Object[] {
        exception.getMessageAndLocation() });
  }

  public void warning(TransformerException exception) {
    logSource.message(-80, new Object[] {
        exception.getMessageAndLocation() });
  }

  public void info(TransformerException exception) {
    logSource.message(-180, new Object[] {
        exception.getMessageAndLocation() });
  }
}
