/*
 * Supplies the shared behaviour of pipeline modules: it binds a module to its pipeline (which is
 * also its logical parent), seeds default parameters, and wraps execution in a guarded execute().
 * That method checks the enabled flag and the license, then delegates to the superclass and
 * settles the final ActionResult. Initialization and finalization can run user-supplied UPL code,
 * each through a fresh UPLRunner and Context built from the pipeline's base file, catalog resolver
 * and DOM document. In the non-custom finalization modes, the module's own log is scanned for
 * entries at chosen levels to decide on termination, and those entries are passed up to the
 * parent's collector. Helpers for XML escaping use one lazily created UnicodeTranslator; others
 * expand variables, export the module to the clipboard and locate a catalog resolver.
 */
package de.lanrovia.upcast.modules;

import de.lanrovia.gui.ProgressMeter;
import de.lanrovia.security.UpcastLicense;
import de.lanrovia.upcast.Pipeline;
import de.lanrovia.upcast.core.AppFacelessLayer;
import de.lanrovia.upcast.core.ComponentCore;
import de.lanrovia.upcast.core.UpCastApplication;
import de.lanrovia.upcast.core.UpcastDocument;
import de.lanrovia.upcast.modules.impl.RTFImporter;
import de.lanrovia.upcast.modules.ui.ModuleEditorPanel;
import de.lanrovia.upcast.upl.prg.AbstractUplException;
import de.lanrovia.upcast.upl.util.Context;
import de.lanrovia.upcast.upl.util.UPLRunner;
import de.lanrovia.upcast.upl.util.UPLVariableStore;
import de.lanrovia.upcast.util.variable.VariableResolutionContext;
import de.lanrovia.upcast.util.variable.VariableSubstitutor;
import de.lanrovia.upcast.util.variable.resolver.VariableResolver;
import de.lanrovia.upcast.util.variable.resolver.DefaultResolver;
import de.lanrovia.util.Preferences;
import de.lanrovia.util.UpcastException;
import de.lanrovia.util.Utility;
import de.lanrovia.util.enc.UnicodeTranslator;
import de.lanrovia.util.log.LogEvent;
import de.lanrovia.util.log.LogEventCollector;
import de.lanrovia.util.log.helpers.LoggingContextObject;
import de.lanrovia.util.markup.XMLTools;

import java.awt.Frame;
import java.awt.datatransfer.StringSelection;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.JComponent;

import org.apache.xml.resolver.tools.CatalogResolver;

/** ModuleBase is the base class for modules.
 * It provides baseline functionality for Modules.
 */
public abstract class ModuleBase extends ComponentCore 
{
	/**
	 * The value comes from the pipeline and is handed to getLicensingState, so the same module can
	 * be licensed differently under GUI and API use.
	 */
	public enum ExecutionEnvironment { unknown, GUI, API };

	/** Custom UPL code that is executed in the ModuleExecution initialization phase (default). 
	 */
	public static final String kCustomInitializationCodeDefault = 
		"#namespace module \"http://www.vendor.example/namespace/upcast-realm/module\";\n" +
		"#namespace pipeline \"http://www.vendor.example/namespace/upcast-realm/pipeline\";\n" +
		"\n" +
		"function initialize() as Id {\n" +
		"  variable $result as Id := EXECUTE;\n" +
		"\n" +
		"  /* Set parameter overrides.\n" +
		"     Return SKIP when you do not want to execute this module. */\n" +
		"\n" +
		"  return $result;\n" +
		"}\n";
	
	/** Custom UPL code that is executed in the ModuleExecution finalization phase.
	*/
	 
	public static final String kCustomFinalizationCodeDefault = 
		"#namespace module \"http://www.vendor.example/namespace/upcast-realm/module\";\n" +
		"#namespace pipeline \"http://www.vendor.example/namespace/upcast-realm/pipeline\";\n" +
		"\n" +
		"function finalize( $childFinalizationResult as Id ) as Id {\n" +
		"  variable $result as Id := $childFinalizationResult;\n" +
		"\n" +
		"  /* Return the Id TERMINATE when you want to terminate the pipeline, CONTINUE otherwise. */\n" +
		"\n" +
		"  return $result;\n" +
		"}\n";
	
	/** the pipeline this module resides in
	 */
	protected Pipeline pipeline                              = null;
	
	
	/** For GUI: cached editor panel to avoid rebuilding of layout.
	 */
	private ModuleEditorPanel cachedConstructedEditor       = null;
	
	/** lazily allocated {@link UnicodeTranslator}. 
	 */
	private de.lanrovia.util.enc.UnicodeTranslator unicodeTranslator = null;
	
	/** constructs a new ModuleBase within pipeline.
	 * @param pipeline - parent / containing pipeline for the module.
	 */
	public ModuleBase(Pipeline pipeline) 
	{
		super();
		// setPipeline also makes the pipeline the logical parent, which updateConfiguration and
		// finishAction rely on to reach the parent's log collector.
		setPipeline(pipeline);
	}

	/** getter for pipeline
	 */
	@Override
	public de.lanrovia.upcast.Pipeline getPipeline() { return this.pipeline; }
	
	/** lets the module report the number of actions it can invoke. 
	 * @return number of tasks
	 */
	public int getNumberOfTasks() { return 1; }


	/** setter for pipeline
	 * @param pipeline - new pipeline for this module
	 */
	public final void setPipeline(Pipeline pipeline) {
		this.pipeline = pipeline;
		setLogicalParent(pipeline);
	}


	/**
	 * Leaves pipeline null, so every accessor that goes through getPipeline(), such as getDoc,
	 * getPreferences or getProgressMeter, throws a NullPointerException until setPipeline has been
	 * called.
	 */
	public ModuleBase() {
		super();
	}

	public Preferences getApplicationPreferences() {
		return getPipeline().getAppObject().getPreferences();
	}

	public UpcastDocument getDoc() {
		return this.getPipeline().getUpcastDocument();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void initializeConfiguration() {
	    // Defaults: the module is enabled and exported, logs at the level named for -2, has no
	    // custom UPL code, and finishes in "signal-error" mode, which finishAction reads back.
	    setParameter ("ModuleEnabled",              Boolean.TRUE);
		setParameter ("ModuleExported",             Boolean.TRUE);
		setParameter ("LogFilterSpec",              LogEvent.getLevelName (-2));
		setParameter ("FinalizationCode",           "");
		setParameter ("InitializationCode",         "");
		setParameter ("FinalizationMode",           "signal-error");

	}
	
	/** Updates the configuration and applies the log filter of the logical parent.
	 */
	@Override
	public void updateConfiguration() {
		super.updateConfiguration ();
		// Requires a logical parent; the parent's current filter is copied so that the module
		// filters log events at the same threshold as its pipeline.
		applyLogFilter (getLogicalParent ().getLogEventCollector().getFilter());

	}
	
	/** Removes all accessory properties.
	 */
	public final void removeConfiguration() {
		removeParameter ("");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Preferences getPreferences() { return this.getPipeline().getPreferences(); }

	/** tool for doing updates.
	 */
	protected void onUpdate() {}


	public ProgressMeter getProgressMeter() {
		return this.getPipeline().getProgressMeter();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void init() {super.init();}

	/** retrieves enabled flag of module
	 * @return enabled yes/no
	 */
	public boolean isEnabled() { return this.getParameterBoolean("ModuleEnabled", true); }

	/** executes this module in the given context and the given pipeline
	 */
	@Override
	public ActionResult execute ()
	{
		ActionResult result                  = ActionResult.CONTINUE;
		boolean        executed              = false;
		// The MDC entry pushed here must be popped on every exit: the disabled and unlicensed
		// paths pop it themselves, and every other path pops it in the finally block.
		LoggingContextObject oldContextState = LogEvent.saveAndPushMDC ("module", this);
		
		if (!isEnabled()) {
			issueInfo ("skipping execution because module is in disabled state");
			LogEvent.popAndRestoreMDC ("module", oldContextState);
			// Passing CONTINUE with executed false takes finishAction's non-executed branch, which
			// does nothing for CONTINUE, so a disabled module neither stops the pipeline nor
			// forwards log entries.
			return finishAction (ActionResult.CONTINUE, executed);
		}
		
		// A null effective license counts as Unlicensed inside getLicensingState, so execution
		// also stops when no license is present.
		if (getLicensingState (getPipeline().getEffectiveLicense(), getPipeline().getExecutionEnvironment()) == UpcastLicense.LicensingState.Unlicensed) {
			issueMessage (-40,
                          new Object[]{"the supplied license does not include required feature for the module '" + getDisplayedComponentClassName() + "'"});
			LogEvent.popAndRestoreMDC ("module", oldContextState);
			// TERMINATE with executed false makes finishAction copy the module's log entries at
			// levels -1 to 2, including the message just issued, into the parent's collector.
			return finishAction (ActionResult.TERMINATE, executed);
		}

		try
        {
			// executed becomes true only when super.execute returns normally; after any exception
			// it stays false, and the finally block sends the result through finishAction's
			// non-executed branch.
			result   = super.execute();
			executed = true;
        }
		catch (UpcastException ex) {
			result = ActionResult.TERMINATE;
			// The exception's own messages go into the module logger first, so the finishAction
			// call in the finally block can forward them to the parent.
			ex.flushToLogger (getLogger());
		}
		catch (Exception ex)
        {
            ex.printStackTrace();
            // The stack trace is printed to standard error and also captured as text, so it can be
            // logged as a fatal entry that is forwarded like any other log entry.
            StringWriter w = new StringWriter();
            PrintWriter  p = new PrintWriter (w, true);
            ex.printStackTrace (p);
            issueFatal (ex.toString() + " (You should never see this. Please report to <support@vendor.example> - thank you!)");
            issueFatal (w.toString ());
            result = ActionResult.TERMINATE;
        }
		finally {
			// Because the finally block returns, its value is what execute returns on every path
			// through the try, including both catch blocks.
			LogEvent.popAndRestoreMDC ("module", oldContextState);
			// a successful execution already went through finalization
			if (executed) return result;
			return finishAction (result, executed);
		}
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
 	protected InitializationResult getInitializationResult ()
	{
		String               customInitializationCode;
		Context              uplContext;
		InitializationResult result         = InitializationResult.EXECUTE;;
	
		
		// The parameter value is read with variable resolution; the fallback is the template
		// kCustomInitializationCodeDefault, whose initialize() returns EXECUTE.
		customInitializationCode = getParameterStringResolve("InitializationCode", kCustomInitializationCodeDefault);
		
		// A new runner and context are built on each call, so no UPL state is shared between the
		// initialization run and a later finalization run.
		UPLRunner uplEnv   = new UPLRunner (getPipeline().getBaseFile(), getPipeline().getCatalogResolver(), UPLRunner.importerFor(this), getLogger());
		try {
			uplContext = new Context (getPipeline().getDomDocument(), this, uplEnv, true);
			uplEnv.start(customInitializationCode, uplContext);
			// updateConfiguration runs only for EXECUTE; for SKIP or any other result, overrides
			// made in the UPL code are not applied before returning.
			if ((result = uplEnv.initialize(uplContext)) == InitializationResult.EXECUTE)
			// here we copy possible overrides set in the initialization: we "externalize"
			// the overrides ...
			updateConfiguration();
		} catch (AbstractUplException ex) {
			// A UPL failure is logged as message -158 and turned into TERMINATE instead of being
			// thrown.
			getLogger().message (-158, ex.toString());
			result = InitializationResult.TERMINATE;
		}
		
		return result;
	}



	/** Replaces action result with result as evaluated in custom code. Extracts additional
	 * results from logger's history and adds these to the parent's logger.
	 * @param currentResult action result for the component
	 * @param executed TRUE if modules was processed with default handling in execute(), FALSE 
	 * otherwise.
	 * @return new action result (from custom finalization code) or currentResult.
	 */
	@Override
 	protected ActionResult finishAction (ActionResult currentResult, boolean executed)
	{
		int          i;
		ActionResult result = currentResult;
		
		if (executed) {
			// "custom" runs UPL code; the three signal modes compare log levels. A mode matching
			// none of them leaves the result unchanged, but the log entries are still forwarded.
			String finalizationMode = getParameterStringResolve ("FinalizationMode", "signal-error");
            String containerCode   = getParameterStringResolve ("FinalizationCode", kCustomFinalizationCodeDefault);
            if (finalizationMode.equalsIgnoreCase("custom")) {
            	UPLRunner uplEnv = new UPLRunner (getPipeline().getBaseFile(), getPipeline().getCatalogResolver(), UPLRunner.importerFor(this), getLogger());
            	try {
                	Context uplContext = new Context (getPipeline().getDomDocument(), this, uplEnv, true);
					uplEnv.start(containerCode, uplContext);
					// currentResult is passed in as $childFinalizationResult; the default template
					// returns it unchanged, so omitted code keeps the component's own result.
					ActionResult u = uplEnv.finishAction(uplContext, currentResult);
					result = u;
                } catch (Exception ex) {
                	getLogger().message (-158, ex.toString());
                	// The recursive call with executed false goes into the non-executed branch,
                	// which forwards the module's log entries to the parent because TERMINATE is
                	// not CONTINUE. In the success path of custom mode, nothing is forwarded.
                	return finishAction (ActionResult.TERMINATE, false);
                }
            } else {
                LogEventCollector significantEntries;
                int[] interestindMessages;

                if (finalizationMode.equalsIgnoreCase("signal-fatal")) {
                    // Each mode widens the set of levels: signal-fatal checks {-1, 0},
                    // signal-error adds 1, and signal-warning adds 2. For example, one entry at
                    // level 1 keeps the result under signal-fatal but yields TERMINATE under
                    // signal-error.
                    interestindMessages = new int[]{-1, 0};
                    significantEntries  = getLogEventCollector().extractSignificantEntries (interestindMessages, null, null);
                    if (significantEntries.size() > 0) {
                        result = ActionResult.TERMINATE;
                    }
                }
                else if (finalizationMode.equalsIgnoreCase("signal-error")) {
                    interestindMessages = new int[]{-1, 0, 1};
                    significantEntries  = getLogEventCollector().extractSignificantEntries (interestindMessages, null, null);
                    if (significantEntries.size() > 0) {
                        result = ActionResult.TERMINATE;
                    }
                }
                else if (finalizationMode.equalsIgnoreCase("signal-warning")) {
                    interestindMessages = new int[]{-1, 0, 1, 2};
                    significantEntries  = getLogEventCollector().extractSignificantEntries (interestindMessages, null, null);
                    if (significantEntries.size() > 0) {
                        result = ActionResult.TERMINATE;
                    }
                }

                // Forwarding uses the fixed set {-1, 0, 1, 2} whatever the mode, so entries reach
                // the parent even when they did not cause termination.
                int[] forwardMessages = {-1, 0, 1, 2};
                LogEventCollector forwarded = getLogEventCollector().extractSignificantEntries (forwardMessages, null, null);
                if (getLogicalParent() != null) {
                    if (forwarded != null) {
                        for (i = 0; i < forwarded.size(); i++) {
                            getLogicalParent().getLogEventCollector().receiveLogEvent (forwarded.get(i));
                        }
                    }
                }
            }
		} else {
			// The non-executed path covers the disabled, unlicensed and exception cases, plus
			// failed custom finalization. CONTINUE forwards nothing, and every other result
			// forwards entries at levels -1 to 2 to a non-null parent.
			switch (result) {
			case CONTINUE:
				break;
			default:
				if (getLogicalParent() != null) {
					int [] customFilter = {-1, 0, 1, 2};
					LogEventCollector filtered = getLogEventCollector().extractSignificantEntries (customFilter, null, null);
					for (i = 0; i < filtered.size(); i++) getLogicalParent().getLogEventCollector().receiveLogEvent (filtered.get (i));
				}
				break;
			}
		}
		
		return result;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
 	public void reset() {
		super.reset();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void cleanup() {
		super.cleanup();
		// A new store named after the runtime class replaces the old one, so UPL variables set
		// during one run are not in the store afterwards.
		setComponentUPLVariableStore(new UPLVariableStore (this.getClass().getName()));
	}
	
	/**
	 * Only the restricted and unlicensed states produce a suffix; every other state yields an
	 * empty string, which getModuleClassNameWithLicensingInfo trims away.
	 */
	public String getLicensingStateText (UpcastLicense.LicensingState p_licState) {
		String result = "";
		
		switch (p_licState) {
		case RestrictedlyLicensed : result = "(with functional restrictions)"; break;
		case Unlicensed         : result = "(not licensed)"; break;
		default                 : break;
		}
		
		return result;
	}
	
	/** determines which capabilities a given license enables for the module.
	 * @param p_license - the license to check, may be null.
	 * @param p_executionEnvironment - must tell the status of the execution environment for the module.
	 * @return licensing status as applicable to feature set represented by this module
	 */
	public UpcastLicense.LicensingState getLicensingState (UpcastLicense p_license, ExecutionEnvironment p_executionEnvironment)
	{
		UpcastLicense.LicensingState result;;

		// The license decides the state from the execution environment and the internal class
		// name; without a license, the module is Unlicensed.
		result = (p_license != null ? p_license.getLicensingState (p_executionEnvironment, getInternalComponentClassName()) : UpcastLicense.LicensingState.Unlicensed);

		return result;
	}
	
	/**
	 * returns module name wit licensing status indication
	 * @param p_license - the license to check, may be null.
	 * @return module name
	 */
	public String getModuleClassNameWithLicensingInfo (UpcastLicense p_license, ExecutionEnvironment p_executionEnvironment)
	{
		// trim drops the trailing space when the suffix is empty; for example, a display name "X"
		// with full licensing gives "X" rather than "X ".
		return (getDisplayedComponentClassName() + " " + getLicensingStateText (getLicensingState (p_license, p_executionEnvironment))).trim ();
	}


	public abstract int getVersion ();

	@Override
    public AppFacelessLayer getAppObject () { return getPipeline().getAppObject(); }

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ModuleBase getModule() {
		return this;
	}

	public void storeCurrentUIValues() {
		// Marks the pipeline as changed even when no editor panel is cached.
		getPipeline().setUnsavedChanges(true);
		// The pipeline is marked as changed before this check, so the flag is set even when no
		// editor panel exists to store values.
		if (getCachedConstructedEditor() != null) getCachedConstructedEditor().storeValues();
	}

	public void readCurrentUIValues() {}

	public JComponent getEditorUI(Frame parent) {return null;}

	public abstract String getModuleUIShorthand();
	@Override
	public String getDisplayedComponentClassName() {return null;}
	@Override
	public String getInternalComponentClassName() {return null;}
	
	/**
	 * For each character, the translator's encoding is kept unless it returned the character
	 * unchanged. In that case <, >, & and tab are escaped; quotes and line breaks pass through,
	 * unlike in makePCDATAAttr_XML.
	 */
	protected String getPreferenceString (String p_str, String p_charset) {
		char c;
		StringBuffer result = new StringBuffer (128);
		
		for (int i = 0; i < p_str.length(); i++) {
			c = p_str.charAt (i);
		    // getUnicodeTranslator() asks for code page 1252, but the translator is created only
		    // once, so whichever code page was first requested stays in effect.
		    String s = getUnicodeTranslator ().encodeChar(c, false, p_charset);
			if (s.length() == 1 && s.charAt(0) == c) {
			    switch (c) {
			    case '<' : s = "&lt;"  ; break;
			    case '>' : s = "&gt;"  ; break;
			    case '&' : s = "&amp;" ; break;
			    case '\t' : s = "&#9;" ; break;
			    }
			}
			
			result.append (s);
		}
		return result.toString();
	}
	
	protected String makeValidXmlName (String p_fragment) {
		return XMLTools.makeValidXMLName (p_fragment);
	}

	public String makePCDATAAttr_XML (String p_str, String p_charset) {
		char c;
		StringBuilder result = new StringBuilder (1024);
        String s;

        // A null input is reported as message -91 and yields an empty string instead of an
        // exception.
        if (p_str == null) {
            issueMessage(-91, (Object[]) null);
            return "";
        }

		int length = p_str.length();
		UnicodeTranslator translator = getUnicodeTranslator ();
		for (int i = 0; i < length; i++) {
			c = p_str.charAt (i);
            s = translator.encodeChar(c, true, p_charset);
			// Only characters the translator returns unchanged are escaped here; for example, a
			// double quote becomes "&quot;" and a newline becomes "&#10;", so attribute values
			// keep their line breaks.
			if (s.length() == 1 && s.charAt(0) == c) {
			    switch (c) {
                case '<'  : s = "&lt;"   ; break;
			    case '>'  : s = "&gt;"   ; break;
			    case '&'  : s = "&amp;"  ; break;
                case '\'' : s = "&apos;" ; break;
			    case '"'  : s = "&quot;" ; break;
			    case '\t' : s = "&#9;"   ; break;
			    case '\n' : s = "&#10;"  ; break;
			    case '\r' : s = "&#13;"  ; break;
			    }
			}
			
			result.append (s);
		}
		return result.toString();
	}
	
	protected final String escapeXML (String p_str, String p_charset) {
		return  getPreferenceString (p_str, p_charset);
	}
	
	protected final String replaceSpacesWithNbsp (String p_str) {
		StringBuffer result = new StringBuffer (128);
		char         c;

        if (p_str == null) {
            issueMessage(-91, (Object[]) null);
            return "";
        }
		for (int i = 0; i < p_str.length(); i++) {
			c = p_str.charAt (i);
		    switch (c) {
		    case ' '  : c = (char) 160; break;
		    }			
			result.append (c);
		}
		return result.toString();
	}

	@Override
	public VariableResolutionContext createVariableResolutionContext() {
		return new VariableResolutionContext (getAppObject(), getPipeline(), this);
	}


	/** retrieves template entry from module or pipeline response dependent 
	 * on env if in predefined namespace.
	 * @param p_content - content to be pre expanded
	 */
	public String expandVariables (VariableResolutionContext p_variableResolutionContext, String p_content) {
		// A new DefaultResolver is created for each call; use the three-argument overload to
		// supply a different resolver.
		return expandVariables (p_variableResolutionContext, new DefaultResolver(), p_content);
	}

	/** retrieves template entry from module or pipeline response dependent
	 * on env if in predefined namespace.
	 * @param p_resolver - resolution context used for every bit in p_content
	 * @param p_content - content to be pre expanded
	 */
	public String expandVariables (VariableResolutionContext p_variableResolutionContext, VariableResolver p_resolver, String p_content)
	{
		VariableSubstitutor variableSubstitutor = new VariableSubstitutor (p_resolver, getLogger());
		return (variableSubstitutor.substitute (p_variableResolutionContext, p_content));
	}

	public StringSelection createTransferable () {
		StringWriter      w = new StringWriter();
		try {
            // An IOException is caught without action, and whatever was written up to that point
            // becomes the selection's text.
            UpCastApplication.createBCFFragmentFromModule (w, 0, "  ", this);
        } catch (IOException ex) {}

        return new StringSelection (w.toString());
	}
	
	public final de.lanrovia.upcast.modules.impl.RTFImporter getFilter() {
		// The importer is kept as a pipeline variable under "rtfimport:ImporterObject", so all
		// modules of the same pipeline share one instance.
		RTFImporter result = (de.lanrovia.upcast.modules.impl.RTFImporter) this.getPipelineVariable ("rtfimport:ImporterObject", null);

		if (result == null) {
			this.setPipelineVariable("rtfimport:ImporterObject", new RTFImporter (getPipeline()));
			// After the new importer is stored, the recursive call reads it back from the pipeline
			// variable.
			result = getFilter ();
		}
		
		return result;
	}
	
	public final ModuleEditorPanel getCachedConstructedEditor() {
		return cachedConstructedEditor;
	}

	public final void setCachedConstructedEditor (ModuleEditorPanel p_cachedConstructedEditor) {
		this.cachedConstructedEditor = p_cachedConstructedEditor;
	}

	/** Lazily allocates variale unicodeTranslator.
	 * @return translator for unicode.
	 */
	public UnicodeTranslator getUnicodeTranslator(int p_ctp) {
		// p_ctp is used only when the translator is first created; later calls with a different
		// code page get the existing instance.
		if (unicodeTranslator == null) unicodeTranslator = new UnicodeTranslator (getLogger(), p_ctp);
		return unicodeTranslator;
	}

	public UnicodeTranslator getUnicodeTranslator () { return getUnicodeTranslator (1252); }

    @Override
    public String getHumanReadableLoggingContextRepresentation () {
		// The module's position is shown one-based, so the first module named "Import" appears as
		// "1_Import".
		return "" + (getPipeline().indexOfModule (this) + 1) + "_" + getModuleInstanceNameUser ();
    }

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected ActionResult performAction() {
	    // does nothing
	    return null;
	}

	/**
	 * {@inheritDoc}
	 */
    @Override
    protected String getVersionString() {return Utility.makeVersionString(getVersion()); }

    /**
     * {@inheritDoc}
     */
    @Override
    public org.apache.xml.resolver.tools.CatalogResolver getResolver () {
        // Lookup order: the pipeline's catalog resolver when a pipeline is set, then the
        // application's global entity resolver, otherwise null.
        if (getPipeline() != null) return getPipeline().getCatalogResolver();
        else if (getAppObject() != null) return getAppObject().getGlobalEntityResolver ();
        return null;
    }

}
