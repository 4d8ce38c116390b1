/*
 * Collects each message document's output in a fresh in-memory buffer and writes the collected
 * text to the static logger at info level when the document ends.
 */
package de.lanrovia.util.markup;

import com.icl.saxon.output.MessageEmitter;

import de.lanrovia.util.log.StaticLogger;

import java.io.StringWriter;

import javax.xml.transform.TransformerException;

public class LoggingMessageEmitter extends MessageEmitter {

  boolean documentStarted = false;

  public void startDocument() throws TransformerException {
    setWriter(new StringWriter());
    super.startDocument();
  }

  public void endDocument() throws TransformerException {
    StaticLogger.getLogger().info(
        ((StringWriter) super.getWriter()).toString());
  }

}
