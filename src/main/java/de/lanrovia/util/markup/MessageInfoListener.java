/*
 * Lets an error listener take informational messages apart from warnings.
 */
package de.lanrovia.util.markup;

import javax.xml.transform.TransformerException;

public interface MessageInfoListener {

  public void info(TransformerException exeption);

}
