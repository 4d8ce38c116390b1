/*
 * Checks an XML document for well-formedness, or validates it against a DTD, an XML Schema or a
 * Relax NG schema, as chosen by the SchemaType parameter. performAction resolves the source and
 * passes it to runValidation. runValidation may start a UTF-8 XML report, then builds a
 * ValidationHandler for the chosen check and calls the matching XMLTools routine. The handler
 * turns each parser warning and error into a log message and a msg entry in the report, and it
 * remembers whether any error occurred. When the root element closes, it issues a summary.
 * ReportDestination decides whether the report goes to an output location, into a pipeline
 * variable, or nowhere.
 */
package de.lanrovia.upcast.modules.impl;

import de.lanrovia.security.UpcastLicense;
import de.lanrovia.upcast.Pipeline;
import de.lanrovia.upcast.core.ComponentCore;
import de.lanrovia.upcast.modules.ModuleBase;
import de.lanrovia.upcast.modules.ui.ValidatorSettingsPanel;
import de.lanrovia.util.UpcastException;
import de.lanrovia.util.inout.DiskFile;
import de.lanrovia.util.inout.InputProxy;
import de.lanrovia.util.inout.OutputProxy;
import de.lanrovia.util.log.LogEvent;
import de.lanrovia.util.markup.XMLProcessingConfiguration;
import de.lanrovia.util.markup.XMLTools;
import de.lanrovia.util.sys.HostProperties;

import java.awt.Frame;
import java.io.StringWriter;
import java.util.List;

import javax.swing.JComponent;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class ValidatorModule extends ModuleBase {

    public ValidatorModule(Pipeline go) {
	super(go);
    }

    public ValidatorModule() {
	super();
    }

    @Override
    public int getVersion() {
	// 256, the same value UnicodeTranslationModule computes as 1<<8.
	return 256;
    }

    @Override
    public String getDisplayedComponentClassName() {
	return "XML Validator";
    }

    @Override
    public String getModuleUIShorthand() {
	return "VALID";
    }

    @Override
    public String getInternalComponentClassName() {
	return "validator";
    }

    /**
     * Writes none of the document itself. It counts element nesting and turns parser warnings and
     * errors into log messages and report entries. runValidation creates a new instance for every
     * run.
     */
    private class ValidationHandler extends DefaultHandler {

	ValidatorModule module;
	/**
	 * Goes back to 0 when the root element ends, and that is when endElement issues the summary.
	 */
	private int depth = 0;
	InputProxy inputProxy = null;
	OutputProxy outputProxy = null;
	/**
	 * Set by errors and fatal errors, never by warnings, so a document with only warnings still
	 * gets the success summary.
	 */
	boolean errorReported = false;
	Locator locator = null;
	/**
	 * Keeps report-write failures to one logged message per handler.
	 */
	boolean writeFailed = false;

	public ValidationHandler(ValidatorModule m, InputProxy inputProxy, OutputProxy outputProxy) {
	    super();
	    module = m;
	    this.inputProxy = inputProxy;
	    this.outputProxy = outputProxy;
	}

	@Override
	public void setDocumentLocator(Locator loc) {
	    locator = loc;
	}

	/* DEFAULTHANDLER METHODS SECTION ************************** */

	// handling of exceptions
	private void reportParseProblem(SAXParseException e, int level) {
	    // Errors and fatal errors log -32, and warnings log -30 with the exception itself as the
	    // last argument; both also write a msg entry. Level 3 gets no exception. It issues an info
	    // message on success, or -192 (well-formedness) or -176 (other schema types) on failure.
	    switch (level) {
		case 1:
		case 2:
		    errorReported = true;
		    // Error
		    module.issueMessage(-32, new Object[]{inputProxy, new Integer(e.getLineNumber()),
			    new Integer(e.getColumnNumber()), e.getMessage()});
		    // The system id comes from the exception, so the entry names the entity the parser was
		    // reading, which can be a file other than the input.
		    writeReportEntry(new DiskFile(e.getSystemId()).toURLString(), e.getLineNumber(),
			    e.getColumnNumber(), e.getMessage());
		    break;
		case 0:
		    // Warning
		    module.issueMessage(-30, new Object[]{inputProxy, new Integer(e.getLineNumber()),
			    new Integer(e.getColumnNumber()), e});
		    writeReportEntry(new DiskFile(e.getSystemId()).toURLString(), e.getLineNumber(),
			    e.getColumnNumber(), e.getMessage());
		    break;
		case 3: // wrap up and report the result
		    // A SchemaType of "wellformedness" gets the well-formed wording; any other value gets
		    // the valid wording.
		    if (!errorReported) {
			if (module.getParameterString("SchemaType", "dtd").equals("wellformedness")) {
			    module.issueInfo("Well-formedness check succeeded: " + inputProxy + " is well-formed.");
			} else {
			    module.issueInfo("Validation succeeded: " + inputProxy + " is valid.");
			}
		    } else {
			if (module.getParameterString("SchemaType", "dtd").equals("wellformedness"))
			    module.issueMessage(-192, new Object[]{inputProxy});
			else
			    module.issueMessage(-176, new Object[]{inputProxy});
		    }
	    } // switch level
	}

	/**
	 * Does nothing when no report was requested. An entry looks like <msg system-id="file:/a.xml"
	 * line="3" col="7">text</msg> followed by the host line separator, with the system id and
	 * message escaped.
	 */
	private void writeReportEntry(String systemID, int lineNumber, int colNumber, String message) {
	    if (outputProxy != null) {
		try {
		    outputProxy.getCharacterStream("UTF-8").write(
			    "<msg system-id=\"" + XMLTools.makePCDATAAttr_XML(systemID) + "\" line=\"" + lineNumber + "\" col=\""
				    + colNumber + "\">" + XMLTools.makePCDATA_XML(message) + "</msg>");
		    outputProxy.getCharacterStream(false).write(HostProperties.getLineSep());
		} catch (Exception e) {
		    // Only the first failure is logged; later entries that fail are dropped without a
		    // message.
		    if (!writeFailed) {
			writeFailed = true;
			module.issueMessage(-181, new Object[]{outputProxy.getSystemIdLocalFormat(), e.toString()});
		    }
		}
	    }
	}

	@Override
	public void error(SAXParseException exception) {
	    reportParseProblem(exception, 1);
	}

	@Override
	public void fatalError(SAXParseException exception) {
	    reportParseProblem(exception, 2);
	}

	@Override
	public void warning(SAXParseException exception) {
	    reportParseProblem(exception, 0);
	}

	/**
	 * Tracks the element depth.
	 * 
	 * @throws SAXException
	 *                 If any error is raised by the caller
	 */
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
	    depth++;
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
	    depth--;
	    // Depth 0 after a decrement means the root element has just closed. A parse that stops
	    // before the root end tag gets no summary from here.
	    if (depth == 0)
		reportParseProblem(null, 3);
	}

    }

    /*************************************************************************/

    @Override
    protected ComponentCore.ActionResult performAction() {

	// A null source logs an error and returns CONTINUE without validating.
	InputProxy inFile = resolveInputSource(getParameterObjectResolve("SourceFile", null));
	if (inFile == null) {
	    issueError("cannot resolve the SourceFile expression >"
		    + getParameterObject("SourceFile", "[not specified]") + "<.");
	    return ComponentCore.ActionResult.CONTINUE;
	}

	getProgressMeter().setMessage("validating " + inFile.toString());
	try {
	    // An UpcastException flushes its own log events, and any other exception is logged as -1.
	    // Either way the step returns CONTINUE.
	    runValidation(inFile);
	} catch (UpcastException e) {
	    e.flushToLogger(getLogger());
	} catch (Exception e) {
	    issueMessage(-1, new Object[]{e});
	}
	return ComponentCore.ActionResult.CONTINUE;
    }

    /* validation main section */

    private void runValidation(InputProxy inf) throws Exception {
	// Reads SchemaType (default dtd) and ReportDestination. An empty destination means no report.
	// "upcast:NAME" collects the report in memory and stores it in pipeline variable NAME. Any
	// other value is opened as an output location.
	Object o = null;
	String schemaType = getParameterStringResolve("SchemaType", "dtd");
	String reportDest = getParameterStringResolve("ReportDestination", "");
	String resultVariableName = null; // variable to be used when report to variable

	// prepare report writing if required
	StringWriter resultWriter = new StringWriter();
	OutputProxy reportStream = null;
	if (reportDest.equals(""))
	    reportStream = null; // no report required
	else if (reportDest.startsWith("upcast:")) {
	    // For example, "upcast:result" gives the variable name "result".
	    resultVariableName = reportDest.substring("upcast:".length());
	    reportStream = new OutputProxy(resultWriter);
	    reportStream.setEncoding("UTF-8");
	} else {
	    reportStream = new OutputProxy(reportDest);
	    reportStream.setEncoding("UTF-8");
	}

	// The header and the opening root tag are written before validation starts, so every msg entry
	// the handler writes lands inside <validation-report>.
	if (reportStream != null)
	    reportStream.getCharacterStream("UTF-8").write(
		    "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + HostProperties.getLineSep() + "<validation-report>"
			    + HostProperties.getLineSep());

	try {
	// run the required validator
	if (schemaType.equalsIgnoreCase("dtd")) {
	    ValidationHandler ph = new ValidationHandler(this, inf, reportStream);
	    XMLProcessingConfiguration proc = new XMLProcessingConfiguration(ph);

	    String fnSchem = getParameterStringResolve("ExternalSubsetLocation", "");
	    // A leading "!" is stripped and turned into the catalog flag: "!schema.dtd" becomes
	    // location "schema.dtd" with useCatalog true.
	    boolean useCatalog = fnSchem.startsWith("!");
	    if (useCatalog)
		fnSchem = fnSchem.substring(1);
	    InputProxy extSrc = null;
	    boolean resolved = false;

	    // The pipeline's catalog resolver is shared, and this run changes its external-subset
	    // setting. So the steps that set the subset, configure, validate and restore all run while
	    // holding the resolver's lock.
	    synchronized (getPipeline().getCatalogResolver()) {
		if (fnSchem.equals(""))
		    extSrc = getPipeline().getCatalogResolver().setExternalSubset(null, false);
		else {
		    // The current flag is read only when a location is given. With an empty location
		    // resolved stays false, and false is what the finally block passes back.
		    resolved = getPipeline().getCatalogResolver().isUseExternalSubset();
		    extSrc = getPipeline().getCatalogResolver().setExternalSubset(new InputProxy(fnSchem), useCatalog);
		}
		proc.setEntityResolver(getPipeline().getCatalogResolver());
		proc.setUriResolver(getPipeline().getCatalogResolver());

		// Validation and XInclude are switched on before the preference loop, so a matching
		// preference can still override either one.
		proc.setFeature("http://xml.org/sax/features/validation", Boolean.TRUE);
		proc.setFeature("http://apache.org/xml/features/xinclude", Boolean.TRUE);

		List pl = findPreferences("http://");
		for (int i = 0; i < pl.size(); i++) {
		    String s = pl.get(i).toString();
		    proc.setFeature(s.substring(s.lastIndexOf('\u00A7') + 1),
			    new Boolean(getParameterString(s, "true")));
		}

		// The restore call below runs even if validation throws.
		try {
		    XMLTools.validateAgainstDTD(proc, inf);
		} finally {
		    // restore the previous external subset setting
		    getPipeline().getCatalogResolver().setExternalSubset(extSrc, resolved);
		}
	    }
	} else if (schemaType.equalsIgnoreCase("wellformedness")) {
	    // run well-formedness check
	    ValidationHandler ph = new ValidationHandler(this, inf, reportStream);
	    XMLProcessingConfiguration proc = new XMLProcessingConfiguration(ph);

	    proc.setEntityResolver(getPipeline().getCatalogResolver());
	    proc.setUriResolver(getPipeline().getCatalogResolver());
	    // No features or preferences are applied to the well-formedness check; only the catalog
	    // resolvers are set.
	    XMLTools.checkWellformedness(proc, inf);

	} else if (schemaType.equalsIgnoreCase("xmlschema")) { // run XMLSchema validation
	    ValidationHandler ph = new ValidationHandler(this, inf, reportStream);
	    XMLProcessingConfiguration proc = new XMLProcessingConfiguration(ph);

	    proc.setEntityResolver(getPipeline().getCatalogResolver());
	    proc.setUriResolver(getPipeline().getCatalogResolver());
	    // XML Schema runs take the preference features as the DTD branch does, but without its
	    // explicit validation and XInclude settings.
	    List pl = findPreferences("http://");
	    for (int i = 0; i < pl.size(); i++) {
		String s = pl.get(i).toString();
		proc.setFeature(s.substring(s.lastIndexOf('\u00A7') + 1),
			new Boolean(getParameterString(s, "true")));
	    }
	    XMLTools.validateAgainstXMLSchema(proc, inf);

	} else if (schemaType.equalsIgnoreCase("relaxng")) { // run RelaxNG validation
	    // get the file name for the schema
	    InputProxy schemaFile = resolveInputSource(getParameterObjectResolve("RelaxSchemaLocation", null));
	    // Only the exact value "compact" picks compact syntax; any other value means XML syntax.
	    boolean compactMode = getParameterStringResolve("RelaxSyntax", "xml").equals("compact");

	    if (schemaFile == null) {
		issueError("cannot resolve the RelaxSchemaLocation expression >"
			+ getParameterObject("RelaxSchemaLocation", "[not specified]") + "<.");
		return;
	    }

	    // run appropriate validator
	    ValidationHandler ph = new ValidationHandler(this, inf, reportStream);
	    XMLProcessingConfiguration proc = new XMLProcessingConfiguration(ph);

	    proc.setEntityResolver(getPipeline().getCatalogResolver());
	    proc.setUriResolver(getPipeline().getCatalogResolver());

	    try {
		// no preference features are applied for Relax NG
		XMLTools.validateAgainstRelaxNG(proc, inf, schemaFile, compactMode);
	    } catch (Exception e) {
		// Relax NG failures are logged as -176 and caught here, so they never reach the outer
		// catch, and the report is still finished below.
		issueMessage(-176, new Object[]{inf.getSystemId()});
	    }
	} else
	    throw new UpcastException(new LogEvent(-1, "invalid schema type value {0}", new Object[]{schemaType}, null));
	} catch (Exception e) {
	    // On any exception a report going to an output location is closed before the exception is
	    // rethrown. An in-memory report is neither closed nor stored in its variable.
	    if (reportStream != null && resultVariableName == null)
		reportStream.close();
	    throw e;
	}

	// finish the report
	if (reportStream != null) {
	    // After the closing tag, the collected text is stored in the pipeline variable, or else
	    // the report's output is closed.
	    reportStream.getCharacterStream("UTF-8").write("</validation-report>");
	    if (resultVariableName != null) {
		// store into variable
		getPipeline().setPipelineVariable(resultVariableName, resultWriter.toString());
	    } else
		reportStream.close();
	}
    }

    @Override
    public de.lanrovia.security.UpcastLicense.LicensingState getLicensingState(UpcastLicense license,
	    ExecutionEnvironment environment) {
	// Returns FullyLicensed for any license and environment.
	return UpcastLicense.LicensingState.FullyLicensed;
    }

    @Override
    public void initializeConfiguration() {
	super.initializeConfiguration();
	// By default the pipeline's SourceFile is validated against its DTD. ReportDestination has no
	// default here, so no report is written unless it is set.
	setParameter("SourceFile", "${pipeline:SourceFile}");
	setParameter("SchemaType", "dtd");
    }

    // UI stuff -----------------------------------------------------------------------

    private ValidatorSettingsPanel editor = null;

    @Override
    public JComponent getEditorUI(Frame parent) {
	// The panel is created on first request and reused. readCurrentUIValues and
	// storeCurrentUIValues skip it until it exists.
	if (editor == null)
	    editor = new ValidatorSettingsPanel(parent, this);
	return editor;
    }

    @Override
    public void readCurrentUIValues() {
	super.readCurrentUIValues();
	if (editor != null)
	    editor.loadParameters();
    }

    @Override
    public void storeCurrentUIValues() {
	super.storeCurrentUIValues();
	if (editor != null)
	    editor.saveParameters();
    }

}
