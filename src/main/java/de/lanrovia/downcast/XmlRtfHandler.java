package de.lanrovia.downcast;

import de.lanrovia.downcast.rtflib.NoopWhiteSpaceHandler;
import de.lanrovia.downcast.rtflib.RtfDocument;
import de.lanrovia.downcast.rtflib.RtfSaxHandler;
import de.lanrovia.downcast.rtflib.WhiteSpaceHandler;
import de.lanrovia.gui.ProgressMeter;
import de.lanrovia.security.UpcastLicense;
import de.lanrovia.upcast.modules.impl.RTFExporter;
import de.lanrovia.upcast.util.RandomSampler;
import de.lanrovia.util.Pair;
import de.lanrovia.util.UpcastException;
import de.lanrovia.util.Utility;
import de.lanrovia.util.inout.InputProxy;
import de.lanrovia.util.log.LogEvent;
import de.lanrovia.util.log.LogSource;
import de.lanrovia.util.markup.XMLProcessingConfiguration;
import de.lanrovia.util.markup.XMLTools;
import de.lanrovia.util.style.CSS2Parser;
import de.lanrovia.util.style.CSSSelector;

import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.util.Random;
import java.util.Stack;

import org.w3c.css.sac.CSSException;
import org.w3c.css.sac.CSSParseException;
import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * <code>org.xml.sax.ContentHandler</code> implementation that transforms the event stream received by the
 * SAX parser into the matching <code>RtfDocument</code> object model representation to write the final
 * output result.
 */
public class XmlRtfHandler extends DefaultHandler {

    /**
     * Number of open style or ole elements, matched case-insensitively on the local name.
     * Character content is altered only while this is zero.
     */
    int depth = 0;

    /**
     * <code>Locator</code> instance of the current SAX parsing state.
     */
    private Locator locator = null;

    /**
     * RTF document writer instance.
     */
    private RtfSaxHandler rtfWriter;

    /**
     * <code>RTFExporter</code> instance currently using this object.
     */
    private RTFExporter exporter = null;

    /**
     * Reference to the progress meter.
     */
    private ProgressMeter progressMeter = null;

    /**
     * Name associated with the document
     */
    private String documentName = "(n/a)";

    /**
     * used to alter characters of the text output when the product is not fully licensed.
     */
    private RandomSampler charTransformer = new RandomSampler(-630998543L, 140.0);

    /**
     * Creates a new instance of <code>XmlRtfHandler</code>.
     * @param exporter exporter instance using this component
     * @throws UpcastException if handler initialization fails
     */
    public XmlRtfHandler(RTFExporter exporter) throws UpcastException {
        super();

        this.exporter = exporter;
        // The exporter is dereferenced here, so a constructed handler always has one and getLogger
        // does not throw. The progress meter is fetched once and kept for every later conversion.
        this.progressMeter = exporter.getPipeline().getProgressMeter();

        // Brings the counters and the random state to their start values before the first
        // document.
        reset();
    }

    /**
     * Returns a logger instance associated with this instance.
     * @return <code>LogSource</code> instance
     */
    protected LogSource getLogger() {
        if (this.exporter != null) {
            return this.exporter.getLogger();
        }
        throw new IllegalStateException("unconnected logger!!!");
    }

    /**
     * Reset the handler to its initial state.
     * @throws UpcastException if the handler cannot be reset
     */
    public void reset() throws UpcastException {
        // Neither rtfWriter nor charTransformer is touched; convert builds a new RTF writer for
        // each document.
        try {
            this.locator = null;
            this.documentName = "(n/a)";

            // reset character sampler
            this.timeOffset = 0.0;
            // Re-seeding from the shared static seed makes the sequence start the same for every
            // document.
            this.random = new Random(seed);
            this.counter = 0;

            Utility.resetTimers();
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new UpcastException(ex);
        }

        // Reached only when the steps above succeed; a thrown UpcastException leaves depth as it
        // was.
        this.depth = 0;
    }

    /**
     * Converts <code>InputStream</code> XML input data from a given source into an RTF document.
     * @param data input stream containing XML markup data
     * @param documentName name associated with the document (preferably the file name or a URL)
     * @param outputStream output stream to write the final document to
     * @param hintText optional hint text
     * @throws UpcastException if the input data cannot be processed (e.g. I/O error, content error...)
     */
    public void convert(
            InputStream data, String documentName, OutputStream outputStream, String hintText)
    throws UpcastException {
        this.documentName = documentName;

        // Declared outside the try so the failure message can name the class that was requested.
        String whiteSpaceHandlerClass = "???";
        WhiteSpaceHandler whiteSpaceHandler = null;
        try {
            // setup default white space handler
            whiteSpaceHandlerClass = this.exporter.getParameterString("WhitespaceHandlerClass", "*");
            whiteSpaceHandlerClass = whiteSpaceHandlerClass.trim();
            // Both "*" and a blank value select the no-op handler.
            if (whiteSpaceHandlerClass.equals("*")) {
                whiteSpaceHandlerClass = "de.lanrovia.downcast.rtflib.NoopWhiteSpaceHandler";
            }
            if (whiteSpaceHandlerClass.equals("")) {
                whiteSpaceHandlerClass = "de.lanrovia.downcast.rtflib.NoopWhiteSpaceHandler";
            }

            // The class needs a public no-argument constructor and must implement
            // WhiteSpaceHandler. Any failure, including a ClassCastException, falls back to the
            // no-op handler and conversion goes on.
            Class whiteSpaceHandlerImplementation = Class.forName(whiteSpaceHandlerClass);
            whiteSpaceHandler = (WhiteSpaceHandler)whiteSpaceHandlerImplementation.newInstance();
        } catch (Exception ex) {
            whiteSpaceHandler = new NoopWhiteSpaceHandler();
            getLogger().message(-128, new Object[]
                {
                    whiteSpaceHandlerClass, ex.getMessage()
                });
        }

        // Must exist before parsing because the SAX callbacks write into it; a new writer per call
        // keeps documents apart.
        this.rtfWriter = new RtfSaxHandler(documentName, this.exporter, whiteSpaceHandler);

        try {
            this.progressMeter.setMessage("Importing XML document...");
            this.progressMeter.startIndeterminate();

            long startTime = System.currentTimeMillis();
            XMLProcessingConfiguration xmlConfig = new XMLProcessingConfiguration(this);
            // With namespace-prefixes on, qualified names are reported and xmlns attributes show
            // up in the attribute list.
            xmlConfig.setFeature("http://xml.org/sax/features/namespace-prefixes", Boolean.TRUE);
            // Validation is on and error() rethrows, so any validity violation aborts the
            // conversion. The dynamic feature validates only documents that declare a grammar.
            xmlConfig.setFeature("http://xml.org/sax/features/validation", Boolean.TRUE);
            xmlConfig.setFeature("http://xml.org/sax/features/namespaces", Boolean.TRUE);
            xmlConfig.setFeature("http://apache.org/xml/features/validation/dynamic", Boolean.TRUE);
            xmlConfig.setEntityResolver(this.exporter.getPipeline().getResolver());
            xmlConfig.setUriResolver(this.exporter.getPipeline().getResolver());

            // Returns once the whole document has gone through the callbacks below.
            XMLTools.parseSAX(xmlConfig, new InputProxy(data, documentName));

            this.exporter.issueInfo(
                "document imported in " + ((System.currentTimeMillis() - startTime) / 1000.0) + " seconds");
            this.progressMeter.advance();

            // The stop request is checked only between parsing and writing; when it is set,
            // nothing is written to outputStream.
            if (this.exporter.getPipeline().isStopRequested()) {
                throw new UpcastException(new LogEvent(-142, (Object[])null));
            }

            // OutputStreamWriter without a charset uses the platform default encoding. The writer
            // is flushed, not closed, so the caller keeps ownership of outputStream.
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream));
            this.progressMeter.setMessage("writing RTF document...");
            startTime = System.currentTimeMillis();
            this.rtfWriter.writeTo(writer);
            writer.flush();
            getLogger().info(
                "document written to RTF in " +
                ((System.currentTimeMillis() - startTime) / 1000.0) + " seconds");
        } catch (UpcastException ex) {
            // UpcastExceptions are logged and rethrown unchanged. Everything else, including SAX
            // parse failures, is logged with the current parser location and wrapped.
            ex.printStackTrace();
            getLogger().error(ex.getMessage(), ex);
            throw ex;
        } catch (Exception ex) {
            ex.printStackTrace();
            getLogger().message(-68, new Object[]
                {
                    getLocation(), ex.toString()
                });
            throw new UpcastException(ex);
        }
    }

    /**
     * Retrieves an indication of the current SAX parsing location which can be
     * of paramount importance when locating errors in markup source documents or elsewhere (the system ID
     * of the current resource, line and column numbers).
     * @return string describing the current SAX parser location
     */
    public String getLocation() {
        // Format is systemId#line:column, e.g. "doc.xml#12:5"; without a locator it is
        // "<n/a>#-1:-1".
        String systemId = (this.locator != null ? this.locator.getSystemId() : "<n/a>");
        int lineNumber = (this.locator != null ? this.locator.getLineNumber() : -1);
        int colNumber = (this.locator != null ? this.locator.getColumnNumber() : -1);

        return (systemId + "#" + lineNumber + ":" + colNumber);
    }

    /**
     * Parse a CSS style attribute.
     * @param styleText CSS declaration attribute to parse
     * @return Stack of parsed CSS properties; empty Stack in case of a parsing error or if
     * the style declaration does not contain any properties
     */
    protected java.util.Stack parseStyleAttribute(String styleText) {
        // parse style="..." attribute
        java.util.Stack resultStack = new java.util.Stack();

        // The result is whatever the parser returns, even when it also reports errors; the empty
        // stack remains only if an exception is thrown. Positions fall back to 0 here, not -1 as
        // in getLocation.
        try {
            CSS2Parser cssParser = new CSS2Parser();
            resultStack = cssParser.parsePropertyList(styleText);
            if (cssParser.getErrors() != null) {
                // log any syntax errors/warnings
                String systemId = (this.locator != null ? this.locator.getSystemId() : "<n/a>");
                int lineNumber = (this.locator != null ? this.locator.getLineNumber() : 0);
                int colNumber = (this.locator != null ? this.locator.getColumnNumber() : 0);

                // Every error is reported at the element's position, because the attribute text
                // has no location of its own.
                this.logParseErrors(cssParser.getErrors(), styleText.trim(), systemId, lineNumber, colNumber);
            }
        } catch (Exception ex) {
            String systemId = (this.locator != null ? this.locator.getSystemId() : "<n/a>");
            int lineNumber = (this.locator != null ? this.locator.getLineNumber() : 0);
            int colNumber = (this.locator != null ? this.locator.getColumnNumber() : 0);
            ex.printStackTrace();

            getLogger().message(-126, new Object[]
                {
                    styleText.trim(), systemId,
                    Integer.valueOf(lineNumber), Integer.valueOf(colNumber),
                    ex.getMessage()
                });
        }

        return resultStack;
    }

    /**
     * Handles processing instructions with the "downcast" target. These PIs can be embedded
     * in the XML source in order to trigger dynamic options if supported by downcast.
     * @param data Included PI data (e.g. body text enclosed in \<?pi-target pi-body?\>).
     */
    private void handleDowncastPi(String data) {
        data = data.trim();
        StringBuffer command = new StringBuffer();

        try {
            LineNumberReader pi_reader = new LineNumberReader(new StringReader(data));

            do {
                // Commands that follow an empty line are never reached, because that line ends the
                // loop.
                String pi_instruction = pi_reader.readLine().trim();
                getLogger().verbose("handling downcast PI: '" + data + "'");

                switch (pi_instruction.charAt(0)) {
                case '*':
                case '#':
                case ';':
                case '/':
                case ' ': {
                    // -> ignore comment lines
                    break;
                }

                default: {
                    // interpret line as PI command
                    String[] pi_token = Utility.resolveArgumentString(pi_instruction, null);

                    // Errors are caught per line, so a bad command is logged and the next line
                    // still runs. A setglobalparameter line with fewer than two arguments fails
                    // here with an index error.
                    try {
                        if (pi_token.length >= 1) {
                            if (pi_token[0].equals("setglobalparameter")) {
                                // format: <?downcast setglobalparameter [parameterName] [parameterValue]?>
                                String paramName = pi_token[1];
                                String paramValue = pi_token[2];

                                this.getLogger().debug("setting global parameter '" + paramName
                                    + "' to '" + paramValue + "' via document instance PI");
                                // Stored on the exporter before the handler class is loaded, so
                                // the value is kept even if loading fails.
                                this.exporter.setParameter(paramName, paramValue);

                                // change white space handler class if needed
                                if (paramName.equals("WhitespaceHandlerClass")) {
                                    String whiteSpaceHandlerClass = paramValue;

                                    // setup custom white space handler
                                    WhiteSpaceHandler whiteSpaceHandler = null;
                                    try {

                                        if (whiteSpaceHandlerClass.equals("*")) {
                                            whiteSpaceHandlerClass = "de.lanrovia.downcast.rtflib.NoopWhiteSpaceHandler";
                                        }
                                        if (whiteSpaceHandlerClass.equals("")) {
                                            whiteSpaceHandlerClass = "de.lanrovia.downcast.rtflib.NoopWhiteSpaceHandler";
                                        }

                                        Class whiteSpaceHandlerImplementation =
                                            Class.forName(whiteSpaceHandlerClass);
                                        whiteSpaceHandler =
                                            (WhiteSpaceHandler)whiteSpaceHandlerImplementation.newInstance();

                                    } catch (Exception ex) {
                                        whiteSpaceHandler = new NoopWhiteSpaceHandler();
                                        this.getLogger().message(-128, new Object[]
                                            {
                                                whiteSpaceHandlerClass, ex.getMessage()
                                            });
                                    }

                                    // Replaces the handler on the current writer in mid-document.
                                    // A load failure installs the no-op handler, as in convert.
                                    this.rtfWriter.setWhiteSpaceHandler(whiteSpaceHandler);
                                }

                            } else if (pi_token[0].equals("revision")) {
                                // The full token array is passed on, command name included.
                                rtfWriter.handleRevisionPI(pi_token);
                            }
                        }

                    } catch (Exception ex) {
                        // log PI processing errors and go on with the next line
                        this.getLogger().error("while processing downcast PI '" + data + "': " + ex.toString());
                    }
                }
                }
            } while (true);
        } catch (Exception ex) {
            // reading past the last line (or an empty line) ends PI processing
        }
    }

    //////////////////////////////////////////////////////////////////////////////////
    // SAX implementation
    //////////////////////////////////////////////////////////////////////////////////

    /**
     * <p> Receive notification of the beginning of an element. </p> <p> The parser will
     * invoke this method at the beginning of every element in
     * the XML document; there will be a corresponding {@link #endElement endElement} event for every startElement
     * event (even when the element is empty). All of the element's content will be reported, in order, before
     * the corresponding endElement event. </p> <p> This event allows up to three name components for each
     * element:
     * <ol>
     * <li> the Namespace URI;
     * <li> the local name; and
     * <li> the qualified (prefixed) name.
     * </ol> Any or all of these may be provided, depending on the values of the
     * <var>http://xml.org/sax/features/namespaces</var> and the
     * <var>http://xml.org/sax/features/namespace-prefixes</var> properties:
     * <ul>
     * <li> the parser will provide
     * Namespace URI and local name if
     * <var>http://xml.org/sax/features/namespaces</var> is <var>true</var> (default).
     * <li> the parser will provide the qualified
     * name if <var>http://xml.org/sax/features/namespace-prefixes</var> is
     * <var>true</var> (default is <var>false</var>).
     * </ul>
     * </p> <p> It is up to the application to filter out
     * namespace attributes (such as <code>xmlns:foo</code>) if it doesn't want to consider them.
     * Attributes that have been declared due to defaulting are included in the list, and are flagged as
     * specified. </p> <p> Note that the attribute list
     * provided will contain only attributes with explicit
     * values (specified or defaulted): #IMPLIED attributes
     * will be omitted. </p>
     * @param namespaceUri The Namespace URI, or the empty string if the element has no Namespace URI or if
     *                     Namespace processing is not being performed.
     * @param localName    The local name (without prefix), or the empty string if Namespace processing is not
     *                     being performed.
     * @param qName        The qualified name (with prefix), or the empty string if qualified names (with
     *                     prefix) are not available.
     * @param attrs        The attributes attached to parsed element.
     */
    @Override
    public void startElement(String namespaceUri, String localName, String qName, Attributes attrs) throws SAXException {
        // The style attribute is parsed for every element that has one, before the element is
        // handed on.
        try {
            // parse "style" attribute if present
            String styleValue = attrs.getValue("style");
            java.util.Stack styleStack = new java.util.Stack();
            if (styleValue != null) {
                styleStack = this.parseStyleAttribute(styleValue);
            }
            // Must mirror the decrements in endElement; both sides match the unprefixed local
            // name, ignoring case.
            if (localName.equalsIgnoreCase("style")) {
                depth++;
            }
            if (localName.equalsIgnoreCase("ole")) {
                depth++;
            }

            // hook mathml handling into
            if ((namespaceUri != null) && (namespaceUri.equals("http://www.w3.org/1998/Math/MathML"))) {
                localName = "http://www.w3.org/1998/Math/MathML" + localName;
            }

            // add current element to the DOM structure
            this.rtfWriter.handleStartElement(localName, attrs, styleStack, this.locator);

        } catch (Exception ex) {
            // Any failure is wrapped so the parser stops and convert reports it.
            ex.printStackTrace();
            throw new SAXException(ex);
        }
    }

    /**
     * Receive notification of the end of an element. <p> The
     * parser will invoke this method at the end of every element
     * in the XML document; there will be a corresponding
     * {@link #startElement startElement} event for every endElement event (even when the element is empty).
     * </p> <p> For information on the names, see startElement.
     * </p>
     * @param ns    The Namespace URI, or the empty string if the element has no Namespace URI or if Namespace
     *              processing is not being performed.
     * @param lname The local name (without prefix), or the empty string if Namespace processing is not being
     *              performed.
     * @param qname The qualified name (with prefix), or the empty string if qualified names (with prefix) are
     *              not available.
     */
    @Override
    public void endElement(String ns, String lname, String qname) throws SAXException {

        // No MathML prefix is applied here; only style and ole matter for depth.
        if (lname.equalsIgnoreCase("style")) {
            depth--;
        }
        if (lname.equalsIgnoreCase("ole")) {
            depth--;
        }

        // close all open elements up to the current level
        this.rtfWriter.closeOpenElements(this.locator);
    }

    /**
     * Receive notification of character data inside an element. <p> The parser may return all
     * contiguous character data in a single chunk, or it may split it into several chunks; however, all of the
     * characters in any single event must come from the same external entity.
     * </p> <p> Unless the product is fully licensed, non-whitespace character content outside of
     * style and ole elements is altered before it is passed on.
     * </p>
     * @param charBuffer character buffer describing the current character content of an element
     * @param charOffset start offset of the data slice to process
     * @param charCount length of the data slice to process
     * @throws SAXException if markup parsing goes wrong...
     */
    @Override
    public void characters(char[] charBuffer, int charOffset, int charCount) throws SAXException {
        this.exporter.getPipeline().getLicense();

        try {
            // Sized to charCount because exactly one output character is produced for each input
            // character.
            StringBuffer outputSequence = new StringBuffer(charCount);

            // alter characters unless fully licensed, inside style/ole elements or whitespace only
            if (this.exporter.getLicensingState(this.exporter.getPipeline().getLicense(), this.exporter.getPipeline().getExecutionEnvironment())
                    != UpcastLicense.LicensingState.FullyLicensed
                    && this.depth == 0
                    && charCount > 0
                    && !Utility.collapseWhitespace(new String(charBuffer, charOffset, charCount)).equals(" ")) {

                // The decision is made per chunk. The parser may split text, so neighbouring
                // chunks of one text node are judged separately.
                for (int charIndex = charOffset; charIndex < charOffset + charCount; charIndex++) {
                    // Each character passes through the sampler on its own, and the result is
                    // narrowed back to char.
                    outputSequence.append((char)this.charTransformer.sample(charBuffer[charIndex]));
                }

            } else {
                outputSequence.append(charBuffer, charOffset, charCount);
            }

            // delegate result to RTF renditioner
            this.rtfWriter.appendText(outputSequence.toString());

        } catch (UpcastException ex) {
            // Wrapped so the SAX parser aborts; convert then logs it with the parser location.
            throw new SAXException(ex);
        }
    }

    /**
     * random seed to trigger XML character transformation
     */
    private static double defaultWidth = 142.0;
    /**
     * Shared by every handler; reset() creates random from it.
     */
    private static long seed = -630998543L;

    private double timeOffset = 0.0;

    /**
     * random number generator to trigger XML character transformation
     */
    private Random random = null;

    /**
     * counter to trigger XML character transformation
     */
    private int counter = 0;

    /**
     * internal buffer used for XML character transformation
     */
    private char[] charBuffer = new char[128];

    //------------------------------------------------------------------
    // processingInstruction
    //------------------------------------------------------------------

    /**
     * Receive notification of a processing instruction. <p> CSS stylesheets referenced by
     * <code>xml-stylesheet</code> PIs are loaded; <code>downcast</code> PIs are handled as
     * downcast commands. </p>
     * @param target processing instruction name
     * @param data    processing instruction data
     * @throws SAXException on SAX-related errors only
     */
    @Override
    public void processingInstruction(String target, String data) throws SAXException {
        // The target and the text/css test ignore case, but the href= search does not.
        if (target.toLowerCase().equals("xml-stylesheet") &&
                (data.toLowerCase().indexOf("text/css") >= 0)) {
            StringBuffer cssFileName = new StringBuffer();

            // XML stylesheet is CSS
            int startPos = data.indexOf("href=");
            if (startPos >= 0) {
                // Skips past href= to the opening quote. Either quote character is accepted, and
                // the name runs to the matching one. Example: href='a.css' gives a.css.
                startPos = startPos + 5;

                // seek to first quote
                while (startPos < data.length() && "\"'".indexOf(data.charAt(startPos)) < 0) {
                    startPos++;
                }
                // With no quote after href=, the name stays empty.
                char quoteChar = (startPos < data.length() ? data.charAt(startPos) : '\"');
                startPos++;

                // scan for ending quote
                while (startPos < data.length() && data.charAt(startPos) != quoteChar) {
                    cssFileName.append(data.charAt(startPos));
                    startPos++;
                }
            }

            // Stylesheet parse failures are logged inside loadStylesheet. Only exceptions from
            // resolving the URL or building the InputProxy reach this catch and stop parsing.
            try {
                this.loadStylesheet(cssFileName.toString(),
                    new InputProxy(this.rtfWriter.resolveUrl(cssFileName.toString())),
                    this.rtfWriter.getRootElement());

            } catch (Exception ex) {
                ex.printStackTrace();
                throw new SAXException(ex);
            }
        } else if (target.toLowerCase().equals("downcast")) {
            // Any other target is ignored.
            handleDowncastPi(data);
        }
    }

    /**
     * Receive an object for locating the origin of SAX document events. <p> Parsers are strongly encouraged
     * (though not absolutely required) to supply
     * a locator: if it does so, it must supply the locator to the application by invoking this method before
     * invoking any of the other methods in the ContentHandler
     * interface. </p> <p> The locator allows the application to determine the end position of any document-related
     * event, even if the parser is not reporting an error. Typically,
     * the application will use this information for reporting its own errors (such as character content that does
     * not match an application's business rules). The
     * information returned by the locator is probably not sufficient for use with a search engine. </p> <p> Note that the locator will return correct information only during the invocation of the events in this
     * interface. The application should not attempt to use it at any
     * other time. </p>
     * @param locator an object that can return the location of any SAX document event
     */
    //------------------------------------------------------------------
    // setDocumentLocator
    //------------------------------------------------------------------
    @Override
    public void setDocumentLocator(Locator locator) {
        this.locator = locator;
    }

    /**
     * Receive notification of a recoverable error. <p> This corresponds to the definition of "error" in section 1.2
     * of the W3C XML 1.0 Recommendation. For example, a validating
     * parser would use this callback to report the violation of a validity constraint. This implementation
     * rethrows the exception. </p>
     * @param ex SAX parse exception
     * @throws SAXException if any XML-related exception occurs
     */
    @Override
    public void error(SAXParseException ex) throws SAXException {
        // Rethrowing ends the parse at the first validity error.
        throw ex;
    }

    /**
     * Receive notification of a non-recoverable error. <p> This corresponds to the definition of "fatal error" in
     * section 1.2 of the W3C XML 1.0 Recommendation. For example,
     * a parser would use this callback to report the violation of a well-formedness constraint. </p> <p> The application must assume that the document is unusable after the parser
     * has invoked this method. This implementation rethrows the exception. </p>
     * @param ex the error information encapsulated in a SAX parse exception
     * @throws SAXException if any XML-related exception occurs
     */
    @Override
    public void fatalError(SAXParseException ex) throws SAXException {
        throw (ex);
    }

    /**
     * Receive notification of a warning. <p> Parsers will use this method to report conditions
     * that are not errors or fatal errors as defined by the
     * XML 1.0 recommendation. This implementation logs the warning. </p>
     * @param ex the warning information encapsulated in a SAX parse exception
     */
    @Override
    public void warning(SAXParseException ex) {
        // Logged as [line:column] and parsing goes on.
        getLogger().message(
            -68, new Object[]
            {
                "[" + ex.getLineNumber() + ":" +
                ex.getColumnNumber() + "]",
                ex.toString()
            });
    }

///////////////////////////////////////////////////////////////////////////////
// CSS DEFINITIONS
///////////////////////////////////////////////////////////////////////////////

    /**
     * Parses a CSS input stream and adds all CSS declaration statements to the
     * given <code>RtfDocument</code> instance.
     * @param styleSystemId entity name or URI of the Cascading Stylesheet (external CSS only)
     * @param styleReader wrapper handler for input stream containing the raw CSS data to parse
     * @param rtfDocument document to receive the parsed stylesheet data
     * @throws UpcastException if the stylesheet cannot be processed (e.g. I/O error, general failure)
     */
    public void loadStylesheet(String styleSystemId, InputProxy styleReader, RtfDocument rtfDocument)
        throws UpcastException {

        try {
            CSS2Parser cssParser = new CSS2Parser();
            // Only the print medium is passed to the parser as a media filter.
            cssParser.addMediaFilter("print");
            Stack parseResult = cssParser.parseStylesheet(styleReader);
            this.logCssErrors(cssParser.getErrors());

            // Rules are appended in stylesheet order; each pair holds a selector and its
            // declaration stack.
            for (int pairIndex = 0; pairIndex < parseResult.size(); pairIndex++) {
                Pair curPair = (Pair)parseResult.elementAt(pairIndex);
                rtfDocument.appendStyle((CSSSelector)curPair.first(), (Stack)curPair.second());
            }
        } catch (Exception ex) {
            // Any failure is logged and the method returns normally, so a broken stylesheet never
            // stops the conversion.
            getLogger().message(-127, new Object[]
                {
                    styleSystemId, ex.getMessage()
                });
        }
    }

    /**
     * This method logs potential validation warnings or errors collected by the CSS parser.
     * @param errors Stack of exceptions returned by the CSS parser
     */
    protected void logCssErrors(Stack errors) {
        if (errors != null) {
            for (int errorIndex = 0; errorIndex < errors.size(); errorIndex++) {
                // Every element must be a CSSException; anything else raises a ClassCastException.
                CSSException curException = (CSSException)errors.elementAt(errorIndex);

                // Only parse exceptions carry a URI; all other errors are logged with [n/a].
                if (curException instanceof CSSParseException) {
                    getLogger().message(-127, new Object[]
                        {
                            ((CSSParseException)curException).getURI(), curException.getMessage()
                        });
                } else {
                    getLogger().message(-127, new Object[]
                        {
                            "[n/a]", curException.getMessage()
                        });
                }
            }
        }
    }

//////////////////////////////////////////////////////////////////////////////////
// INTERNAL CSS PARSERS
//////////////////////////////////////////////////////////////////////////////////

    /**
     * This method logs potential validation warnings or errors collected by the CSS parser.
     * @param errors Stack of exceptions returned by the CSS parser
     * @param cssTarget raw CSS string that has just been parsed by the CSS parser
     * @param baseUrl document base URL
     * @param lineOffset line number in document instance
     * @param colOffset column number in document instance
     */
    protected void logParseErrors(Stack errors, String cssTarget, String baseUrl, int lineOffset, int colOffset) {
        if (errors != null) {
            for (int errorIndex = 0; errorIndex < errors.size(); errorIndex++) {
                CSSException curException = (CSSException)errors.elementAt(errorIndex);
                // One message per error, all tagged with the same element location.
                getLogger().message(-126, new Object[]
                    {
                        cssTarget, baseUrl,
                        Integer.valueOf(lineOffset), Integer.valueOf(colOffset),
                        curException.getMessage()
                    });
            }
        }
    }
}
