/*
 * Turns each Saxon 9 xsl:message into a DynamicError with code XTMM9000 for the pipeline's error
 * listener. startDocument gives every message a fresh buffer and records whether it is
 * terminating; endDocument uses that flag to pick the listener call.
 */
package de.lanrovia.util.markup;

import java.io.StringWriter;

import javax.xml.transform.ErrorListener;
import javax.xml.transform.TransformerException;

import net.sf.saxon.event.MessageWarner;
import net.sf.saxon.trans.DynamicError;
import net.sf.saxon.trans.XPathException;

public class XsltMessageReporter extends MessageWarner {

  boolean fatal = false;

  public XsltMessageReporter() {
    super();
  }

  public void startDocument(int properties) throws XPathException {
    setWriter(new StringWriter());
    // the message requests termination of the transformation
    fatal = ((properties & 0x4000) != 0);
    super.startDocument(properties);
  }

  public void endDocument() throws XPathException {
    ErrorListener listener = getPipelineConfiguration().getErrorListener();
    DynamicError err = new DynamicError(
        ((StringWriter) super.getWriter()).toString());
    err.setErrorCode("XTMM9000");
    try {
      // Non-terminating messages go to info when the listener supports it, as LoggingErrorListener
      // does, and to warning otherwise.
      if (fatal) {
        listener.fatalError(err);
      }
      else if (listener instanceof MessageInfoListener) {
        ((MessageInfoListener) listener).info(err);
      }
      else {
        listener.warning(err);
      }
    }
    catch (TransformerException e) {
      // A listener exception, such as one rethrown by ThrowingErrorListener, leaves endDocument as
      // an XPathException.
      throw DynamicError.makeDynamicError(e);
    }
  }

}
