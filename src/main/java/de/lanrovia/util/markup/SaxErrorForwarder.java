/*
 * Adapts SAX parse callbacks to a transformer ErrorListener: each SAXParseException becomes a
 * TransformerException carrying a locator built from it and the original as cause, passed to the
 * listener method of the same severity.
 */
package de.lanrovia.util.markup;

import javax.xml.transform.ErrorListener;
import javax.xml.transform.TransformerException;

import org.apache.xml.utils.SAXSourceLocator;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXParseException;

/**
 * Forwards SAX parse problems to a transformer error listener.
 */
public class SaxErrorForwarder implements ErrorHandler {

  ErrorListener listener = null;

  public SaxErrorForwarder(ErrorListener listener) {
    this.listener = listener;
  }

  public void error(SAXParseException arg0) {
    if (listener != null) {
      // With a null listener the problem is dropped; any TransformerException the listener throws
      // is discarded, so it never reaches the parser.
      try {
        listener.error(new TransformerException(arg0.getMessage(),
            new SAXSourceLocator(arg0), arg0));
      } catch (TransformerException e) {}
    }
  }

  public void warning(SAXParseException arg0) {
    if (listener != null) {
      try {
        listener.warning(new TransformerException(arg0.getMessage(),
            new SAXSourceLocator(arg0), arg0));
      } catch (TransformerException e) {}
    }
  }

  public void fatalError(SAXParseException arg0) {
    if (listener != null) {
      try {
        listener.fatalError(new TransformerException(arg0.getMessage(),
            new SAXSourceLocator(arg0), arg0));
      } catch (TransformerException e) {}
    }
  }

}
