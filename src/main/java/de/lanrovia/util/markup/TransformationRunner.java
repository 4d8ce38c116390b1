/*
 * Applies a chain of XSLT stylesheets to one input and writes the result, or copies the input
 * unchanged when the list is empty. run checks source and destination, reads an optional scramble
 * flag from the parameters, turns on XInclude in the shared configuration, wraps every sheet in a
 * StylesheetSource with the same parameters and configuration, then hands them to one of three
 * engine methods chosen by engine name. Each engine method calls the matching XMLTools chain and
 * closes both proxies whatever happens. Failures inside the transformation are logged rather than
 * thrown.
 */
package de.lanrovia.util.markup;

import de.lanrovia.msg.Msg;
import de.lanrovia.upcast.Pipeline;
import de.lanrovia.util.Crypt;
import de.lanrovia.util.UpcastException;
import de.lanrovia.util.inout.DiskFile;
import de.lanrovia.util.inout.InputProxy;
import de.lanrovia.util.inout.OutputProxy;
import de.lanrovia.util.log.LogSource;

import java.util.ArrayList;
import java.util.Map;

import org.xml.sax.SAXParseException;

/**
 * utility-class to execute an xsllt transformation(s).
 * 
 */
public class TransformationRunner {

  private InputProxy source;
  private ArrayList<InputProxy> stylesheets;
  /**
   * Must be non-null when at least one stylesheet is given, since the scramble flag is read from
   * it before any exception handling.
   */
  private Map<String, Object> parameters;
  private OutputProxy destination;
  /**
   * Matched ignoring case: saxon selects Saxon 9, saxon6 selects Saxon 6, anything else selects
   * Xalan; run replaces null with xalan in this field.
   */
  private String engineName;
  private XMLProcessingConfiguration configuration;
  private LogSource logger;
  /**
   * Optional; used only to add a processor version to the log line.
   */
  private Pipeline pipeline = null;

  /**
   * Constructor for TransformationRunner.
   */
  public TransformationRunner(InputProxy source, ArrayList<InputProxy> stylesheets,
                              Map<String, Object> parameters, OutputProxy destination,
                              String engineName, XMLProcessingConfiguration configuration,
                              Pipeline pipeline, LogSource logger) {
    this.source = source;
    this.stylesheets = stylesheets;
    this.parameters = parameters;
    this.destination = destination;
    this.engineName = engineName;
    this.configuration = configuration;
    this.pipeline = pipeline;
    this.logger = logger;
  }

  /**
   * 
   * Method run. Will run the configuration.
   */
  public void run() {

    // Source and destination are checked before the stylesheets, so a missing one logs an error
    // and nothing is copied or transformed.
    if (source == null) {
      logger.error("no source file specified");
      return;
    }

    if (destination == null) {
      logger.error("no destination file specified");
      return;
    }

    // With zero stylesheets, the file is copied by system id. A failed copy logs kFileCopyError with
    // both ids.
    if (stylesheets.size() == 0) {
      logger.warn("not (at least) one transformation sheet specified - " +
                  "directly copying source " + source.getSystemId() +
                  " to destination " + destination.getSystemId() + " (unchanged)");
      if (!(new DiskFile(source.getSystemId()))
          .copy(new DiskFile(destination.getSystemId())))
        logger.message(Msg.kFileCopyError, new Object[] {
            source.getSystemId(), destination.getSystemId(),
            "(unknown error)" });
      return;
    }

    // The value's string form is parsed as a Boolean, so only "true" in any letter case turns
    // scrambling on; "yes" or "1" leave it off.
    boolean scrambled = false;
    if (parameters.get("il.stylesheet.is.scrambled") != null) {
      scrambled = new Boolean(parameters.get("il.stylesheet.is.scrambled")
          .toString());
    }

    // This changes the caller's configuration object, which every StylesheetSource built below
    // also holds.
    configuration.setFeature("http://apache.org/xml/features/xinclude",
        Boolean.TRUE);

    try {
      ArrayList sources = new ArrayList();

      // sources keeps the stylesheets in the order given.
      for (int i = 0; i < stylesheets.size(); i++) {
        InputProxy sheet = stylesheets.get(i);
        // A scrambled sheet's byte stream is wrapped by Crypt while the original system id is
        // kept.
        if (scrambled) {
          sheet = new InputProxy(new Crypt(sheet.getByteStream(),
              "<stylesheet-key>"), sheet.getSystemId());
        }
        sources.add(new StylesheetSource(sheet, parameters, configuration));
      }

      // check engine
      if (engineName == null) {
        engineName = "xalan";
      }

      // For example, engine saxon6 with a pipeline gives "[saxon6] " followed by the pipeline's
      // saxon6 version value; without a pipeline only "[saxon6]".
      String infos = "[" + engineName + "]";
      if (pipeline != null) {
        if (engineName.equalsIgnoreCase("saxon")) {
          infos += " " + pipeline.getSystemValue("de.lanrovia.upcast.xslt.saxon.version");
        }
        else if (engineName.equalsIgnoreCase("saxon6")) {
          infos += " " + pipeline.getSystemValue("de.lanrovia.upcast.xslt.saxon6.version");
        }
        else {
          infos += " " + pipeline.getSystemValue("de.lanrovia.upcast.xslt.xalan.version");
        }
      }

      logger.info("applying " + (scrambled ? "scrambled" : "")
          + " stylesheet(s): '" + source + "' + '" + stylesheets.toString()
          + "'(params: " + parameters + ") = '" + destination
          + "' using xslt-processor " + infos);

      // Uses the same case-insensitive tests as the version lookup, so the logged version matches
      // the engine that runs.
      if (engineName.equalsIgnoreCase("saxon")) {
        runSaxon9(configuration, source, sources, destination);
      }
      else if (engineName.equalsIgnoreCase("saxon6")) {
        runSaxon6(configuration, source, sources, destination);
      }
      else {
        runXalan(configuration, source, sources, destination);
      }

    }
    catch (UpcastException ex) {
      // UpcastException writes out its own messages; other exceptions are logged as kError. Either
      // way, run returns normally.
      ex.flushToLogger(logger);
    }
    catch (Exception ex) {
      logger.message(Msg.kError, new Object[] { ex });
    }

  }

  /**
   * Method for using plain xalan.
   */
  private int runXalan(XMLProcessingConfiguration configuration, InputProxy in,
                       ArrayList sheets, OutputProxy out) throws Exception {

    try {
      // Every Throwable is caught. Parse errors log kDetailedTransformationError with system id,
      // line and column; all others log kTransformationError. The result is always 0.
      XMLTools.chainXalan(configuration, in, out, sheets);
    }
    catch (Throwable ex) {
      if (ex instanceof SAXParseException) {
        SAXParseException e = (SAXParseException) ex;
        logger.message(Msg.kDetailedTransformationError, new Object[] {
            e.getSystemId(), new Integer(e.getLineNumber()),
            new Integer(e.getColumnNumber()), e.getMessage() });
        return 0;
      }
      logger.message(Msg.kTransformationError, new Object[] { ex.getMessage() });
      return 0;
    }
    finally {
      // Closing happens on success and on every caught failure; this method closes out before in,
      // while runSaxon9 does the reverse.
      out.close();
      in.close();
    }
    return 0;
  }

  /**
   * Method for using saxon (from 9.x).
   */
  private int runSaxon9(XMLProcessingConfiguration configuration, InputProxy in,
                        ArrayList sheets, OutputProxy out) throws Exception {

    try {
      // Handles failures exactly as runXalan does and likewise returns 0 on every path.
      XMLTools.chainSaxon9B(configuration, in, out, sheets);
    }
    catch (Throwable ex) {
      if (ex instanceof SAXParseException) {
        SAXParseException e = (SAXParseException) ex;
        logger.message(Msg.kDetailedTransformationError, new Object[] {
            e.getSystemId(), new Integer(e.getLineNumber()),
            new Integer(e.getColumnNumber()), e.getMessage() });
        return 0;
      }
      logger.message(Msg.kTransformationError, new Object[] { ex.getMessage() });
      return 0;
    }
    finally {
      in.close();
      out.close();
    }
    return 0;
  }

  /**
   * Method for using saxon6.
   */
  private int runSaxon6(XMLProcessingConfiguration configuration, InputProxy in,
                        ArrayList sheets, OutputProxy out) throws Exception {

    try {
      // Same error logging and closing as runXalan, with out closed before in.
      XMLTools.chainSaxon6(configuration, in, out, sheets);
    }
    catch (Throwable ex) {
      if (ex instanceof SAXParseException) {
        SAXParseException e = (SAXParseException) ex;
        logger.message(Msg.kDetailedTransformationError, new Object[] {
            e.getSystemId(), new Integer(e.getLineNumber()),
            new Integer(e.getColumnNumber()), e.getMessage() });
        return 0;
      }
      logger.message(Msg.kTransformationError, new Object[] { ex.getMessage() });
      return 0;
    }
    finally {
      out.close();
      in.close();
    }

    return 0;
  }

}
