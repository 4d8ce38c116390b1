/*
 * Reports XSLT transformation problems of four severities to a log source, each as a message key
 * plus the exception's message and location. Because it also implements MessageInfoListener, a
 * message reporter can send non-terminating messages to info instead of warning.
 */
package de.lanrovia.util.markup;

import de.lanrovia.msg.Msg;
import de.lanrovia.util.log.LogSource;
import de.lanrovia.util.log.StaticLogger;

import javax.xml.transform.ErrorListener;
import javax.xml.transform.TransformerException;

public class LoggingErrorListener implements MessageInfoListener,
    ErrorListener {

  private LogSource logSource = null;

  /**
   * A null argument keeps the StaticLogger logger as the fallback.
   */
  public LoggingErrorListener(LogSource logSource) {
    this.logSource = StaticLogger.getLogger();
    if (logSource != null) {
      this.logSource = logSource;
    }
  }

  public void error(TransformerException exception) {
    logSource.message(Msg.kXSLTransformationError, new Object[] {
        exception.getMessageAndLocation() });
  }

  public void fatalError(TransformerException exception) {
    // Only the fatal case also prints the stack trace to standard error; no callback here throws.
    exception.printStackTrace();
    logSource.message(Msg.kXSLTransformationFatal, new Object[] {
        exception.getMessageAndLocation() });
  }

  public void warning(TransformerException exception) {
    logSource.message(Msg.kXSLTransformationWarning, new Object[] {
        exception.getMessageAndLocation() });
  }

  public void info(TransformerException exception) {
    logSource.message(Msg.kXSLTransformationInfo, new Object[] {
        exception.getMessageAndLocation() });
  }
}
