/*
 * Rethrows the reported exception from each callback whose constructor flag is true and ignores it
 * otherwise, so the caller chooses which severities come back as exceptions.
 */
package de.lanrovia.util.markup;

import javax.xml.transform.ErrorListener;
import javax.xml.transform.TransformerException;

public class ThrowingErrorListener implements ErrorListener {

  boolean fatalErrorThrows = true;
  boolean errorThrows = true;
  boolean warningThrows = false;

  /**
   * The constructor overwrites all three field defaults, so those defaults never take effect.
   */
  public ThrowingErrorListener(boolean fatalErrorThrows, boolean errorThrows,
      boolean warningThrows) {
    this.fatalErrorThrows = fatalErrorThrows;
    this.errorThrows = errorThrows;
    this.warningThrows = warningThrows;
  }

  public void error(TransformerException arg0) throws TransformerException {
    if (errorThrows) {
      throw arg0;
    }
  }

  public void fatalError(TransformerException arg0)
      throws TransformerException {
    if (fatalErrorThrows) {
      throw arg0;
    }
  }

  public void warning(TransformerException arg0) throws TransformerException {
    if (warningThrows) {
      throw arg0;
    }
  }
}
