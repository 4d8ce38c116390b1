/*
 * Converts an XSL-FO document to RTF. convert runs the input through two XSLT preprocessing sheets
 * into an in-memory string, then builds an RtfSaxHandler with a configurable whitespace handler
 * and applies a built-in CSS sheet to it. It then reparses the string with this object as the SAX
 * handler, so element, text and xml-stylesheet events feed the RTF tree, which is finally written
 * to the output stream. The same object is the XSLT ErrorListener and, through SaxErrorForwarder,
 * the parser's error handler. The SAX callbacks rely on rtfDocument, which is only created inside
 * convert.
 */
package de.lanrovia.downcast;

import de.lanrovia.downcast.rtflib.WhiteSpaceHandler;
import de.lanrovia.downcast.rtflib.XSLFOWhiteSpaceHandler;
import de.lanrovia.downcast.rtflib.RtfDocument;
import de.lanrovia.downcast.rtflib.RtfSaxHandler;
import de.lanrovia.security.UpcastLicense;
import de.lanrovia.upcast.modules.impl.RTFExporter;
import de.lanrovia.upcast.util.RandomSampler;
import de.lanrovia.util.Pair;
import de.lanrovia.util.UpcastException;
import de.lanrovia.util.Utility;
import de.lanrovia.util.inout.DiskFile;
import de.lanrovia.util.inout.InputProxy;
import de.lanrovia.util.inout.OutputProxy;
import de.lanrovia.util.log.LogSource;
import de.lanrovia.util.markup.SaxErrorForwarder;
import de.lanrovia.util.markup.StylesheetSource;
import de.lanrovia.util.markup.XMLProcessingConfiguration;
import de.lanrovia.util.markup.XMLTools;
import de.lanrovia.util.style.CSS2Parser;
import de.lanrovia.util.style.CSSSelector;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Random;
import java.util.Stack;

import javax.xml.transform.ErrorListener;
import javax.xml.transform.TransformerException;

import org.w3c.css.sac.CSSParseException;
import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class XSLFOImportHandler
  extends    DefaultHandler
  implements ErrorListener
{

  /**
   * Reset to 0 by reset(); characters() only scrambles text while it is 0.
   */
  int depth = 0;

  /**
   * Set by the parser through setDocumentLocator and cleared by reset; while it is null, location
   * text falls back to placeholders.
   */
  private Locator documentLocator    = null;
  /**
   * Created fresh in each convert call before parsing starts, so the SAX callbacks need convert to
   * have reached that point.
   */
  private RtfSaxHandler rtfDocument;

  /**
   * Supplies the logger, parameters, pipeline and licensing state; logger() throws if it is null.
   */
  private RTFExporter  exporter       = null;
  private String       sourceName     = "(n/a)";
  /**
   * Substitutes each character of text content in characters() when the licensing state is not
   * FullyLicensed.
   */
  private RandomSampler charMapper   = new RandomSampler(-630998543L, 140.0);

  /**
   * Keeps the exporter, then puts the per-run state back to its initial values through reset.
   */
  public XSLFOImportHandler(RTFExporter expo)
    throws UpcastException
  {
    this.exporter = expo;
    reset();

  }

  /**
   * Throws IllegalStateException instead of returning null when no exporter is connected.
   */
  protected LogSource logger()
  {
    if (exporter != null)
      return exporter.getLogger();
    else
      throw new IllegalStateException("unconnected logger!!!");
  }



  /**
   * Clears the locator and source name, zeroes the counters and depth, and creates a new Random;
   * any exception is printed and wrapped in UpcastException.
   */
  public void reset()
     throws UpcastException
  {
    try
    {
      this.documentLocator = null;
      this.sourceName      = "(n/a)";

      accumulator = 0;
      counter     = 0;
      // A new Random with the same fixed seed restarts the same number sequence after every reset.
      rng         = new Random(seed);
      depth       = 0;
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
      throw new UpcastException(ex);

    }
  }

  private static  double scale = 142;
  private static  long   seed  = -630998543L;
  private         double accumulator = 0;
  private         Random rng         = null;
  private         int    counter     = 0;
  private         char[] buffer = new char[128];


  /**
   * Builds "systemId#line:column", for example "in.fo#12:5"; without a locator it returns
   * "<n/a>#-1:-1".
   */
  public String describeLocation()
  {
    String sys  = (documentLocator != null) ? documentLocator.getSystemId()           : "<n/a>";
    int    lin  = (documentLocator != null) ? documentLocator.getLineNumber()   : -1;
    int    col  = (documentLocator != null) ? documentLocator.getColumnNumber() : -1;
    return sys + "#" + lin + ":" + col;
  }


  /**
   * Order matters: preprocess to a string first, then choose the whitespace handler, then apply
   * the internal CSS to the new document, then parse and write. A sheet that fails to load is only
   * logged; other errors are logged and thrown to the caller.
   */
  public void convert(InputStream in, String sourceName, OutputStream out, String destName)
    throws UpcastException
  {
    this.sourceName = sourceName;

    Thread saxThread       = null;

    // The default sheets lie in the application JAR under the path from getPath(21); the
    // XSLFOProcSheet1/2 parameters can override them.
    String step1 = "jar:!" + exporter.getAppObject().getPath(21) + "xslt/fo2uc-step1.xsl";
    String step2 = "jar:!" + exporter.getAppObject().getPath(21) + "xslt/fo2uc-step2.xsl";

    String xsl1 = exporter.getParameterStringResolve("XSLFOProcSheet1", step1);
    String xsl2 = exporter.getParameterStringResolve("XSLFOProcSheet2", step2);

    // Sheets run in list order, so the output of step 1 feeds step 2.
    ArrayList xsls = new ArrayList();
    XMLProcessingConfiguration config = new XMLProcessingConfiguration();
    // Transformer problems come back to this object's TransformerException methods, which only
    // log.
    config.setErrorListener(this);
    // SAX errors raised while reading the sheets are forwarded to this object's SAXParseException
    // handlers.
    config.setErrorHandler(new SaxErrorForwarder(this));
    config.setEntityResolver(exporter.getPipeline().getResolver());
    config.setUriResolver(exporter.getPipeline().getResolver());


    try
    {

      // A sheet that fails to load is reported, and the conversion stops without running the chain.
      StylesheetSource tx1 = new StylesheetSource(new InputProxy(xsl1), null, config);
      xsls.add(tx1);

      StylesheetSource tx2 = new StylesheetSource(new InputProxy(xsl2), null, config);
      xsls.add(tx2);
    }
    catch (Exception x)
    {
      logger().error("could not load XSL-FO preprocessing stylesheet: " + x.getMessage(), x);
      // No exception reaches the caller here, and nothing is written to out.
      return;
    }


    InputProxy       src  = new InputProxy(in);
    src.setSystemId(sourceName);

    try
    {

      exporter.getPipeline().getProgressMeter().setMessage("Preprocessing XSL-FO source…");
      exporter.getPipeline().getProgressMeter().startIndeterminate();
      exporter.issueInfo("Preprocessing XSL-FO source " + src + " using " + xsls);


      // The whole preprocessed document is held in memory; the capacity only presizes the buffer.
      StringWriter sw  = new StringWriter(256000);
      XMLTools.chainXalan(config, src, new OutputProxy(sw), xsls);
      WhiteSpaceHandler ws = null;

      String clName = "???";
      try
      {
        // The default "*" selects XSLFOWhiteSpaceHandler and an empty value selects
        // NoopWhiteSpaceHandler; after trim, an all-blank value also counts as empty. Any other
        // value is loaded as a class name.
        clName = this.exporter.getParameterString("WhitespaceHandlerClass", "*").trim();

        if (clName.equals("*"))
          clName = "de.lanrovia.downcast.rtflib.XSLFOWhiteSpaceHandler";

        if (clName.equals(""))
          clName = "de.lanrovia.downcast.rtflib.NoopWhiteSpaceHandler";


        // The class needs a public no-argument constructor; lookup, instantiation or cast failures
        // land in the catch below.
        ws = (WhiteSpaceHandler) Class.forName(clName).newInstance();
      }
      catch (Exception ex)
      {
        // On any failure the XSL-FO handler is used, and the class name and reason are logged.
        ws = new XSLFOWhiteSpaceHandler();
        logger().message(-128, new Object[] { clName, ex.getMessage() } );
      }

      // A fresh tree is built for each conversion, before the CSS is applied, so applyStylesheet
      // has a root element to receive the rules.
      rtfDocument = new RtfSaxHandler(sourceName, exporter, ws);
      exporter.getPipeline().getProgressMeter().setMessage("Importing XML document…");


      // dump the preprocessed input if desired...
      if (exporter.getLogger().isDebugEnabled())
        try
        {
          // In debug mode the preprocessed XML is written beside the destination as destName plus
          // ".dcin", in the platform charset; failures are only printed.
          String dbgout = (new DiskFile(destName)).toLocalPathString() + ".dcin";
          OutputStream dbgs = new FileOutputStream(dbgout);
          dbgs.write(sw.toString().getBytes());
          dbgs.close();
        }
        catch (Exception ex)
        {
          ex.printStackTrace();
        }


      // apply the internal XSL-FO stylesheet loaded from the JAR file
      try
      {
        // The internal sheet is applied before parsing, so rules from xml-stylesheet instructions
        // met during parsing are appended after it.
        InputProxy sty = new InputProxy("jar:!"+ exporter.getAppObject().getPath(21) + "config/xslfo.css");
        applyStylesheet(sty.getSystemId(), sty, rtfDocument.getRootElement());
      }
      catch (Exception blackKitchenMagic)
      {
        blackKitchenMagic.printStackTrace();
        logger().warn("could not parse internal XSL-FO stylesheet: " + blackKitchenMagic.getMessage());
      }


      // Passing this object makes it the content handler; with namespaces on, startElement
      // receives a localName, and namespace-prefixes also reports xmlns attributes.
      XMLProcessingConfiguration icfg = new XMLProcessingConfiguration(this);
      icfg.setFeature("http://xml.org/sax/features/namespace-prefixes", Boolean.TRUE);
      icfg.setFeature("http://xml.org/sax/features/namespaces",         Boolean.TRUE);
      icfg.setFeature("http://apache.org/xml/features/validation/dynamic", Boolean.TRUE);

      icfg.setEntityResolver(exporter.getPipeline().getResolver());
      icfg.setUriResolver(exporter.getPipeline().getResolver());
      // Reparses the preprocessed string, with sourceName as system id so locator positions and
      // relative URLs refer to the source.
      XMLTools.parseSAX(icfg, new InputProxy(new StringReader(sw.toString()), sourceName));



      // Errors that the pipeline only recorded still abort the conversion here, before any RTF is
      // written.
      if (exporter.getPipeline().hasErrors())
        throw new UpcastException(logger().message(-142, (Object[]) null));


      // Uses the platform default charset; the writer is flushed but not closed, so out stays open
      // for the caller.
      OutputStreamWriter dos = new OutputStreamWriter(out);
      exporter.getPipeline().getProgressMeter().advance();
      exporter.getPipeline().getProgressMeter().setMessage("Writing RTF document…");
      rtfDocument.writeTo(dos);
      dos.flush();

      // The sheet paths actually used are stored back into the parameters only after a successful
      // write.
      exporter.setParameter("XSLFOProcSheet1", xsl1);
      exporter.setParameter("XSLFOProcSheet2", xsl2);
    }
    catch (UpcastException ex)
    {
      if (logger().isDebugEnabled())
        ex.printStackTrace();

      // UpcastExceptions are logged and rethrown unchanged; any other exception is logged with the
      // parser position and wrapped.
      logger().error(ex.getMessage(), ex);
      throw ex;
    }
    catch (Exception ex)
    {
      if (logger().isDebugEnabled())
        ex.printStackTrace();

      logger().message(-68, new Object[] {
                       describeLocation(), ex.toString() }, ex);
      throw new UpcastException(ex);
    }

  }

  /**
   * Parses a style attribute into a stack of properties. CSS syntax errors are reported through
   * reportErrors; if an exception is thrown, it is logged with its location and an empty stack is
   * returned, so the element gets no inline style.
   */
  protected Stack parseStyle(String styleText)
  {
    Stack sty = new Stack();

    try
    {
      CSS2Parser p = new CSS2Parser();

      sty = p.parsePropertyList(styleText);
      reportErrors(p.getErrors());
    }
    catch (Exception ex)
    {
      String sys  = (documentLocator != null) ? documentLocator.getSystemId()           : "<n/a>";
      // Unlike describeLocation, a missing locator yields 0 here, not -1.
      int    lin  = (documentLocator != null) ? documentLocator.getLineNumber()   : 0;
      int    col  = (documentLocator != null) ? documentLocator.getColumnNumber() : 0;


      logger().message(-126, new Object[] { styleText.trim(), sys, new Integer(lin), new Integer(col), ex.getMessage() });
    }

    return sty;
  }


  // SAX document handler callbacks
  public void startElement(String namespaceURI, String localName, String qName, Attributes atts)
    throws SAXException
  {
    try
    {

      // A missing style attribute leaves an empty property stack.
      String stylestr = atts.getValue("style");
      Stack  style    = new Stack();

      if (stylestr != null)
        style = parseStyle(stylestr);

      // Relies on localName, which is filled because convert turns the namespaces feature on.
      rtfDocument.handleStartElement(localName, atts, style, documentLocator);
      
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
      // Any failure is wrapped as SAXException, which ends the parse; convert then wraps it again
      // in UpcastException.
      throw new SAXException(ex);
    }

  }


  public void endElement(String namespaceURI, String localName, String qName)
    throws SAXException
  {
    // The end tag's name is not checked; the RTF tree closes its open elements using only the
    // locator.
    rtfDocument.closeOpenElements(documentLocator);
  }

  /**
   * The parser may split one text node over several calls, and each chunk is appended separately.
   */
  public void characters(char[] ch, int start, int length)
    throws SAXException
  {
    exporter.getPipeline().getLicense();

    try
    {
      StringBuffer obuf = new StringBuffer(length);

      // Text is scrambled only when all four conditions hold: the state is not FullyLicensed,
      // depth is 0, the chunk is non-empty, and its collapsed form is not " ". Whitespace-only
      // chunks therefore pass through unchanged.
      if ( (!(exporter.getLicensingState(exporter.getPipeline().getLicense(), exporter.getPipeline().getExecutionEnvironment()) == UpcastLicense.LicensingState.FullyLicensed)) &&
           (depth == 0) &&
           (length > 0) &&
           (!(Utility.collapseWhitespace(new String(ch, start, length)).equals(" "))) )
      {
        // unlicensed: scramble the text content
        for (int i = start; i < start + length; i++)
          obuf.append((char)charMapper.sample(ch[i]));
      }
      else
{
  // Otherwise the chunk is copied unchanged.
  obuf.append(ch, start, length);
       }
      // An UpcastException from the tree is rewrapped as SAXException, which ends the parse.
      rtfDocument.appendText(obuf.toString());
    }
    catch (UpcastException ex)
    {
      throw new SAXException(ex);
    }
  }


  public void processingInstruction(String target, String data)
    throws SAXException
  {
    // Only xml-stylesheet instructions whose data contains text/css (checked case-insensitively)
    // are handled; all other instructions are ignored.
    if (target.toLowerCase().equals("xml-stylesheet")
        && (data.toLowerCase().indexOf("text/css") >= 0))
    {
      // a styleshet
      String loc    = "";
      // The href value must be in single or double quotes. A missing closing quote makes charAt run past the
      // end and throw StringIndexOutOfBoundsException. If there is no href at all, an empty
      // location is resolved.
      int    hrefPos = data.indexOf("href=");

      if (hrefPos >= 0)
      {
        // Skips the five characters of "href=", then any characters up to the first quote; for
        // example, data type="text/css" href='a.css' gives loc "a.css".
        hrefPos += 5;
        while (data.charAt(hrefPos) != '"' && data.charAt(hrefPos) != '\'')
          hrefPos++;

        char quote = data.charAt(hrefPos);
        hrefPos++;
        // Reads until a quote of the same kind, so the other quote character may appear inside the
        // location.
        while (data.charAt(hrefPos) != quote)
        {
          loc += data.charAt(hrefPos);
          hrefPos++;
        }
      }

      try
      {
        // The location is resolved through the RTF document, and the rules are appended to its
        // root after any sheets applied earlier.
        applyStylesheet(loc, new InputProxy(rtfDocument.resolveUrl(loc)), rtfDocument.getRootElement());
      }
      catch (Exception ex)
      {
        ex.printStackTrace();
        throw new SAXException(ex);
      }
    }

  }


  public void setDocumentLocator(Locator locator)
  {
    documentLocator = locator;
  }


  /**
   * Parser errors are rethrown.
   */
  public void error(SAXParseException ex)
    throws SAXException
  {
    // Rethrowing makes recoverable parser errors end the parse just as fatal ones do.
    throw ex;
  }

  /**
   * Fatal parser errors are rethrown.
   */
  public void fatalError(SAXParseException ex)
    throws SAXException
  {
    throw ex;
  }

  /**
   * Parser warnings are logged.
   */
  public void warning(SAXParseException ex)
  {
    // Logs the warning with "[line:column]", and parsing goes on.
    logger().message(-68, new Object[] {
                     "[" + ex.getLineNumber() + ":" + ex.getColumnNumber() + "]",
                     ex.getMessage() });

  }

  /**
   * Keeps only rules for print media and appends each rule to doc in sheet order. Any exception is
   * reported with sourceFor and swallowed, so callers see no failure from parsing or appending.
   */
  public void applyStylesheet(String sourceFor, InputProxy sty, RtfDocument doc)
    throws UpcastException
  {
    try
    {
      CSS2Parser p = new CSS2Parser();
      p.addMediaFilter("print");

      Stack sheet = p.parseStylesheet(sty);
      reportErrors(p.getErrors());

      for (int i = 0; i < sheet.size(); i++)
      {
        // Each entry pairs a selector with the stack of its declarations.
        Pair rule = (Pair)sheet.elementAt(i);
        doc.appendStyle((CSSSelector)rule.first(), (Stack)rule.second());
      }
    }
    catch (Exception ex)
    {
      exporter.issueMessage(-127, new Object[] { sourceFor, ex.getMessage() });
    }
  }



  /**
   * Reports each collected CSS error with the same message code as applyStylesheet failures: parse
   * errors carry their URI, other CSS exceptions get "[n/a]". A null list reports nothing.
   */
  protected void reportErrors(Stack errors)
  {
    if (errors != null)
      for (int i = 0; i < errors.size(); i++)
      {
        org.w3c.css.sac.CSSException err = (org.w3c.css.sac.CSSException)errors.elementAt(i);
        if (err instanceof CSSParseException)
          exporter.issueMessage(-127, new Object[] { ((CSSParseException)err).getURI(), err.getMessage() });
        else
          exporter.issueMessage(-127, new Object[] { "[n/a]", err.getMessage() });
      }
  }

  /**
   * Transformer errors are logged.
   */
  public void error(TransformerException ex)
  {
    // Nothing is thrown from these three methods, so the transformer itself receives no exception
    // from them.
    logger().message(-22, new Object[] { ex.getMessageAndLocation() });
  }

  /**
   * Fatal transformer errors are logged.
   */
  public void fatalError(TransformerException ex)
  {
    logger().message(-185, new Object[] { ex.getMessageAndLocation() });
  }

  /**
   * Transformer warnings are logged.
   */
  public void warning(TransformerException ex)
  {
    logger().message(-80, new Object[] { ex.getMessageAndLocation() });
  }
}
