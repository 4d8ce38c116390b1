/*
 * Sets up, configures, persists and runs a conversion pipeline, which is an ordered list of
 * ModuleBase objects run one after another. A pipeline is opened either from a pipeline document
 * or from a parameter set that names its pipeline; the constructor resolves both files, loads the
 * pipeline preferences, copies persistent parameter values over and calls updateConfiguration,
 * which applies the license, fonts, encodings, catalogs and log filter. A run goes through
 * execute, which checks the license and starts an optional time-limit timer, then performAction,
 * which runs each module's init, execute and cleanup, and finishAction, which runs the
 * finalization logic. Modules share state through a variable store whose defaults come from the
 * parameter definitions. A class-wide registry of module classes is filled once, when the class is
 * loaded, by trying to instantiate Module0 to Module59.
 */
package de.lanrovia.upcast;

import de.lanrovia.gui.ProgressMeter;
import de.lanrovia.gui.FlexibleDialog;
import de.lanrovia.gui.OptionDialog;
import de.lanrovia.security.UpcastLicense;
import de.lanrovia.security.UpcastLicense.Feature;
import de.lanrovia.security.UpcastLicense.FeatureVariant;
import de.lanrovia.upcast.core.AppFacelessLayer;
import de.lanrovia.upcast.core.ComponentCore;
import de.lanrovia.upcast.core.UpcastDocument;
import de.lanrovia.upcast.core.UpCastApplication;
import de.lanrovia.upcast.license.PipelineSettingsDialog;
import de.lanrovia.upcast.modules.ModuleBase;
import de.lanrovia.upcast.modules.ModuleBase.ExecutionEnvironment;
import de.lanrovia.upcast.modules.ui.MessageDialog;
import de.lanrovia.upcast.modules.ui.PipelineFrame;
import de.lanrovia.upcast.modules.ui.WindowBoundsState;
import de.lanrovia.upcast.upl.prg.AbstractUplException;
import de.lanrovia.upcast.upl.util.Context;
import de.lanrovia.upcast.upl.util.UPLRunner;
import de.lanrovia.upcast.upl.util.UPLVariableStore;
import de.lanrovia.upcast.util.PipelineXmlHandler;
import de.lanrovia.upcast.util.ParameterSet;
import de.lanrovia.upcast.util.ParameterDescriptor;
import de.lanrovia.upcast.util.variable.VariableResolutionContext;
import de.lanrovia.upcast.util.variable.VariableSubstitutor;
import de.lanrovia.util.Pair;
import de.lanrovia.util.Preferences;
import de.lanrovia.util.Triple;
import de.lanrovia.util.UnitConverter;
import de.lanrovia.util.UpcastException;
import de.lanrovia.util.Utility;
import de.lanrovia.util.enc.UnicodeTranslator;
import de.lanrovia.util.enc.StandardFontTable;
import de.lanrovia.util.UpdateChecker;
import de.lanrovia.util.inout.DiskFile;
import de.lanrovia.util.inout.InputProxy;
import de.lanrovia.util.inout.OutputProxy;
import de.lanrovia.util.log.LogEvent;
import de.lanrovia.util.log.LogEventCollector;
import de.lanrovia.util.log.StaticLogger;
import de.lanrovia.util.log.helpers.LoggingContextObject;
import de.lanrovia.util.markup.CatalogEntityResolver;
import de.lanrovia.util.markup.XMLProcessingConfiguration;
import de.lanrovia.util.markup.XMLTools;
import de.lanrovia.util.style.CSSUnitsMap;
import de.lanrovia.util.style.val.CSSListValue;
import de.lanrovia.util.style.val.CSSValue;
import de.lanrovia.util.sys.HostProperties;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileNotFoundException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.management.Notification;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.apache.xml.resolver.tools.CatalogResolver;

/**
 * <b>Represents a pipeline.</b>
 * 
 * <p>
 * The pipeline component contains functionality for setting up and running
 * conversion pipelines (sequences of upCast modules) both in GUI as well as in
 * non-GUI mode, plus it provides environment resources such as access to the
 * translation machinery.
 * </p>
 * 
 * <p>
 * It can exist both as a top-level (application-wide) component, as well as
 * being part of another pipeline.
 * </p>
 * 
 * @see de.lanrovia.upcast.modules.ModuleBase
 */
public class Pipeline extends ComponentCore implements LoggingContextObject {
	
	/**
	 * Holds the settings of the pipeline document. The argument 4 matches the format version that
	 * loadPipeline converts to. writePipeline writes this object, and loadPipeline replaces it
	 * with a newly read and converted one.
	 */
	private Preferences	    pipelinePreferences	    = new Preferences("upcast-pipeline", 4);
	/**
	 * Variable store behind getPipelineVariable, setPipelineVariable and the other variable
	 * methods. getParameterSetPreferences hands out this same object, and createCopy passes the
	 * same reference to the copy. cleanup empties it unless keepDocument is set.
	 */
	private Preferences	    variables	            = new Preferences("upcast-pipelinevars", 1);
	
	/**
	 * Set by setUnsavedChanges, after a write fails or when loadPipeline had to convert the
	 * format; hasUnsavedChanges ORs it with the frame's own flag.
	 */
	private boolean	        unsavedChanges	      = false;
	/**
	 * Counter behind nextInstanceId, which increments before returning, so from 0 the first id
	 * handed out is "1". writePipeline saves it as "InstanceID" and loadPipeline reads it back, so
	 * ids keep rising across save and load.
	 */
	private long	        instanceId	              = 0;
	/**
	 * baseDir, baseFile and paramBaseDir are filled lazily by their getters when null;
	 * setPipelineFile and setParamFile set the directories directly.
	 */
	private DiskFile	    baseDir	                 = null;
	private DiskFile	    baseFile	               = null;
	private DiskFile	    paramBaseDir	       = null;
	private DiskFile	    paramFile	                = null;
	private DiskFile	    pipelineFile	     = null;

    private AppFacelessLayer appLayer                      = null;

	/**
	 * Stays true until reportLicense returns true, which happens only for an active evaluation
	 * license, so execute repeats the license report on each run until then.
	 */
	protected boolean	      firstRun	              = true;
	
	/**
	 * Raw list of ModuleBase objects; list order is execution order in performAction and the order
	 * in which writePipeline saves the module classes.
	 */
	protected ArrayList	    modules	          = new ArrayList();
	/**
	 * Only ever changed in performAction's Error branch, where it is set to null before garbage
	 * collection is requested.
	 */
	private int[]	        intBuffer	               = new int[2048];
	private boolean	        dirty	              = false;
	/**
	 * The three static registry fields are rebuilt by loadModuleRegistry: moduleClassNames maps
	 * internal name to class name, moduleStack holds one Triple (internal name, displayed name,
	 * instance) per loaded module, and moduleInternalNames maps a slot 0 to 59 to an internal
	 * name.
	 */
	private static Hashtable	moduleClassNames	        = new Hashtable();
	private static Stack	  moduleStack	              = new Stack();
	private static Vector	  moduleInternalNames	       = null;
	
	/**
	 * Replaced with a fresh document by reset and cleanup unless keepDocument is true; createCopy
	 * passes the same reference to the copy.
	 */
	private UpcastDocument	document	              = null;
	private ProgressMeter	  progressMeter	          = new ProgressMeter();
	/**
	 * When true, reset and cleanup leave the document, the variable store and the UPL variable
	 * store untouched, so results survive past the run.
	 */
	private boolean	        keepDocument	      = false;

    private PipelineFrame           guiFrame                    = null;

    private UnitConverter           unitConverter               = new UnitConverter();
    private CSSUnitsMap             cssUnitsMap                 = new CSSUnitsMap();
    private ExecutionEnvironment    executionEnvironment        = ExecutionEnvironment.unknown;
    /**
     * Starts as a pipeline-own resolver; applyCatalogs replaces it with the application's or the
     * parent's resolver when global catalogs are used.
     */
    private CatalogEntityResolver   catalogResolver             = new CatalogEntityResolver(this);
    /**
     * license is set by applyLicense, licenseOverride by setLicenseOverride; getEffectiveLicense
     * prefers the override, then license, then the application license.
     */
    private UpcastLicense           license                     = null;
    private UpcastLicense           licenseOverride             = null;

	/**
	 * Local path strings of files to delete in cleanup; reset swaps in a new empty set, so cleanup
	 * only deletes files added after the last reset.
	 */
	private HashSet				    tempFiles				  = new HashSet();
	private StandardFontTable	    fontConfig				  = null;
		
    private ArrayList<ParameterDescriptor> parameterDefinitions   = new ArrayList<ParameterDescriptor>();
	/**
	 * One-shot Swing timer for the license's running-time limit, created and stopped inside
	 * execute.
	 */
	Timer           timeLimitTimer                   = null;
	
	private String	        lastDescription	         = "";
	private ParameterSet	   parameterStore	            = null;

    /**
     * The "ParameterDefinitions" text as last accepted by the constructor, syncSavedParameters or
     * validateParameters; reloadIfNeeded compares the current text against it to notice edits.
     */
    private String          parameterDefinitionsSnapshot = "";

	/**
	 * Only this pipeline's own flag; isStopRequested also consults every enclosing pipeline.
	 */
	private boolean	        stopRequested           = false;

    private String          pipelineId              = null;
    /**
     * Message from the last runFinalization that completed normally; read back through
     * getFinalizationMessage.
     */
    private String          finalizationMessage     = null;

    private WindowBoundsState       uiController            = null;

    /**
     * Module being run by performAction, null between modules and after a module throws.
     */
    private ModuleBase              currentModule = null;

    private enum BuildnumberCondition {
    	
    	AT_LEAST, 
    	EXACTLY, 
    	RANGE
    	
    }

    // 0 = abort, 1 = continue, 2 = check for update
    private int buildCheckResult                                = 2;
    /**
     * buildSuffix and requiredBuildText, like buildCheckResult, are filled in
     * getInitializationResult and read or written inside the Runnable that shows the build dialog,
     * which can only read effectively final locals and cannot assign them.
     */
    private String buildSuffix                                  = "";
    private String requiredBuildText                            = "";

    static {
        // Runs once when the class is loaded, so the module registry and the encodings it loads
        // are in place before any pipeline is constructed.
        loadModuleRegistry();
    }

	// ---------------------------------------------
	
	/**
	 * Factory method for creating a new <code>Pipeline</code>. A pipeline document (<code>*.ucdoc</code>)
	 * is opened as the pipeline itself, any other file is opened as a parameter set document whose
	 * associated pipeline implementation is looked up.
	 * 
     * @param appLayer not <code>null</code> reference
     * @param logicalParent might be <code>null</code> for top-level pipelines
     * @param env the desired execution environment of the resulting pipeline
     * @param pipelineFileOrPipelineImplementationFile the file to open, might be <code>null</code>
     * @param guiFrame an associated SimpleUi, might be <code>null</code>
	 */
    public static final Pipeline create (AppFacelessLayer appLayer, ComponentCore logicalParent,
                                         ExecutionEnvironment env, DiskFile pipelineFileOrPipelineImplementationFile,
                                         PipelineFrame guiFrame) throws Exception {
    	
      // Only a non-null file whose extension is not "ucdoc" (case-insensitive) is treated as a
      // parameter set; "a.UCDOC" opens as a pipeline, "a.xml" as a parameter set, and a null file
      // creates a new, unsaved pipeline.
      if (pipelineFileOrPipelineImplementationFile != null && !pipelineFileOrPipelineImplementationFile.getExtension().equalsIgnoreCase("ucdoc"))
        return new Pipeline(appLayer, logicalParent, env, null, pipelineFileOrPipelineImplementationFile, guiFrame);
      else
        return new Pipeline(appLayer, logicalParent, env ,pipelineFileOrPipelineImplementationFile, null, guiFrame);
      
    }

    /**
     * Builds a pipeline with no files; setParamFile(null) in the delegated constructor names it
     * "untitled", which the given instance name then replaces.
     */
    public Pipeline(AppFacelessLayer appLayer, ComponentCore logicalParent, ExecutionEnvironment env,
                    String instanceName, PipelineFrame guiFrame) throws Exception {

        this(appLayer, logicalParent, env, null, null, guiFrame);
        setModuleInstanceNameUser(instanceName);

    }

    /**
     * The order of steps matters: the id is chosen first, files are made absolute, a parameter set
     * is read and asked for its pipeline file, the file fields are set, the frame is stored, the
     * pipeline is loaded, and only then are the document, saved parameters, configuration and
     * bounds state created.
     */
    public Pipeline(AppFacelessLayer appLayer, ComponentCore logicalParent, ExecutionEnvironment env,
                    DiskFile pipelineFile, DiskFile parameterSetFile, PipelineFrame guiFrame) throws Exception {

        this.appLayer = appLayer;
        this.executionEnvironment = env;
        setLogicalParent(logicalParent);

        // pick an id that is not yet used by another registered pipeline
        synchronized (appLayer) {
            // Draws random UUIDs until the application registry has no pipeline under that id. The
            // lock on the application layer covers the check and the assignment as one step for
            // code that locks the same object. execute registers pipelines under this id, so the
            // check sees only pipelines registered at that moment.
            String newId;
            do {
                newId = Utility.generateUUID();
            } while (getAppObject().getPipelineObject(newId) != null);
            pipelineId = newId;
        }

        // Both files are made absolute against the current directory and rebuilt from their URL
        // form, so later path arithmetic works on absolute URLs.
        if (pipelineFile != null)
            pipelineFile = new DiskFile(pipelineFile.makeAbsolute(HostProperties.getCurrentDir()).toURLString());
        if (parameterSetFile != null)
            parameterSetFile = new DiskFile(parameterSetFile.makeAbsolute(HostProperties.getCurrentDir()).toURLString());

        if (parameterSetFile != null) {
            // The parameter set is read into a local store first; parameterStore, and with it
            // isParameterSet, is only set after the read succeeds, and a failed read logs and
            // throws FileNotFoundException.
            ParameterSet newStore = new ParameterSet(appLayer);
            if (!newStore.read(new InputProxy(parameterSetFile))) {
                getLogger().message(-39, parameterSetFile);
                throw new FileNotFoundException(parameterSetFile.toString());
            }
            parameterStore = newStore;
        }

        if (parameterSetFile != null && parameterStore != null && pipelineFile == null) {
            // When only a parameter set was given, the store supplies the pipeline file it is
            // linked to; a null answer means no compatible implementation was found, and the
            // public and system ids end up in the log and the exception text.
            pipelineFile = getParameterStore().openParameterSet(guiFrame);
            if (pipelineFile == null) {
                getLogger().message(-39, "PUBLIC=" + getParameterStore().getPublicId() + " SYSTEM=" + getParameterStore().getSystemId());
                throw new FileNotFoundException("the pipeline implementation file PUBLIC=" + getParameterStore().getPublicId() + " SYSTEM="
                        + getParameterStore().getSystemId() + " associated with this parameter set could not be found or is not compatible");
            }
        }

        if (parameterSetFile == null) {
            // With no parameter set the same file is both the parameter file and the pipeline
            // file. setParamFile runs first because it also sets the instance name and parameter
            // base directory, and setPipelineFile then sets the base directory.
            setParamFile(pipelineFile);
            setPipelineFile(getParamFile());
        } else {
            setParamFile(parameterSetFile);
            setPipelineFile(pipelineFile);
        }

        // The frame is stored before loadPipeline because loadPipeline calls reset, which pushes
        // values into the frame's parameter panel, and the error dialog below also needs it.
        this.guiFrame = guiFrame;

        if (pipelineFile != null) {
            if (pipelineFile.isRelative())
                pipelineFile = pipelineFile.makeAbsolute(null);

            // An unreadable or unconvertible file is logged as fatal, reported in a dialog when a
            // frame exists, and raised as FileNotFoundException, so no half-loaded pipeline is
            // returned.
            if (!loadPipeline(new InputProxy(pipelineFile))) {
                getLogger().fatal("'" + pipelineFile.toString() + "' is not readable.");
                if (guiFrame != null)
                    new MessageDialog(guiFrame.getRootPane(), JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION, "Can't open pipeline configuration\n\"" + pipelineFile.toString() + "\"",
                            "The file either does not exist, is in an unknown format, has been created by a\nnewer version of upCast or you do not have sufficient privileges to read it.\n")
                            .show();
                throw new FileNotFoundException("'" + pipelineFile.toString() + "' is not readable.");
            }
            // Opening a file accepts its parameter definitions, so reloadIfNeeded compares against them.
            parameterDefinitionsSnapshot = getParameterStringResolve("ParameterDefinitions", "");
        } else {
            // A new pipeline without a file gets a fresh UUID right away; updateConfiguration
            // would also add one if it were still empty.
            setParameter("PipelineUUID", Utility.generateUUID());
        }

        document = new UpcastDocument(this);
        // uiController is still null at this point, so syncSavedParameters skips restoring window
        // bounds during construction; for a plain pipeline the call does nothing.
        syncSavedParameters(false);
        updateConfiguration();
        uiController = new WindowBoundsState(this);

    }
  
	/**
	 * 
	 * Create a new <code>Pipeline</code> instance as a copy of another <code>Pipeline</code>.
	 * 
	 * @param parent logical parent of the new instance
     * @throws UpcastException if the copy cannot be created
	 */
    public Pipeline createCopy(ComponentCore parent) throws UpcastException {
        Pipeline result = null;
        
        try {
            // The copy starts as a file-less pipeline with the same execution environment and
            // frame and is then given this pipeline's directories, variable store, document, a
            // Preferences built from this one's, and name, before updateConfiguration applies
            // them. A failure in the constructor is wrapped in UpcastException.
            result = new Pipeline(getAppObject(), parent, getExecutionEnvironment(), null, null, guiFrame);
        } catch (Exception ex) {
        	throw new UpcastException(ex);
        }
    
        result.setBaseDir(getBaseDir());
        result.setParamBaseDir(getParamBaseDir());
        result.setParameterSetPreferences(this.getParameterSetPreferences());
        result.setUpcastDocument(this.getUpcastDocument());
        result.setPreferences(new Preferences(this.getPreferences()));
        result.setModuleInstanceNameUser(getModuleInstanceNameUser());
        result.updateConfiguration();
    
        return result;
      }

    public String getDisplayName() {
    	
        // Prefixes "*" when there are unsaved changes and the net.b.c.b check returns false; an
        // unsaved pipeline named "conv.ucdoc" shows as "*conv.ucdoc".
        return ((hasUnsavedChanges() && !net.b.c.b.usesScreenMenuBar()) ? "*" : "") + this.getModuleInstanceNameUser();

    }

    public boolean isStopRequested() {
    	
        // Asks the logical parent's pipeline recursively, so a stop requested on any enclosing
        // pipeline also stops this one and every nested pipeline below it.
        boolean parentRequestedStop = false;
        ComponentCore parent = null;
        if ((parent = getLogicalParent()) != null && parent.getPipeline() != null)
          parentRequestedStop = parent.getPipeline().isStopRequested();
        return (stopRequested | parentRequestedStop);
        
      }
  
      public void requestStop() {
        // requestStop and clearStopRequest are the only methods in this class that change the stop flag.
        stopRequested = true;
      }
  
      public void clearStopRequest() {
        // Clears only this pipeline's flag; a stop still set on an enclosing pipeline keeps
        // isStopRequested true.
        stopRequested = false;
      }

    @Override
    public String getInternalComponentClassName() {
        return "pipeline";
    }

    @Override
    public String getDisplayedComponentClassName() {
        return "Pipeline";
    }

    @Override
    public String getComponentInstanceID() {
        return "1";
    }

    public final synchronized ModuleBase getCurrentModule() {
        return this.currentModule;
    }

	@Override
	public Preferences getPreferences() {
		
        return pipelinePreferences;

	}
	
	private void setPreferences(Preferences value) {

        pipelinePreferences = value;

	}
	
    /**
     * Get the execution environment.
     * @return The execution environment.
     */
    public final ExecutionEnvironment getExecutionEnvironment() {
    	
		return this.executionEnvironment;

	}

    /**
     * Get a unit converter.
     * @return A unit converter.
     */
    public final UnitConverter getUnitConverter() {
    	
        return unitConverter;

    }

    /**
     * Get a CSS units map.
     * @return A CSS units map.
     */
    public final CSSUnitsMap getCssUnitsMap() {
    	
        return cssUnitsMap;

    }

    /**
     * Set a CSS units map.
     * @param map A CSS units map.
     */
    public final void setCssUnitsMap(CSSUnitsMap map) {
    	
        this.cssUnitsMap = map;

    }

    /**
	 * Find provided variable names.
	 * @return A list containing the names of the provided variables. 
	 */
    public List findVariables() {

    	return this.variables.findPreferences(null);
    	
    }
    
	/**
	 * <b>Provide a variable by name.</b>
	 * <p>Pipelines are used to keep track of internal variables which can be used 
	 * to store state and configuration within a given pipeline context, e.g.
	 * initialization code for a conversion engine.
     *
     * @see #getSystemValue(String)
	 */
    @Override
    public Object getPipelineVariable(String key, Object def) {
        try {
            // Path and id keys are computed live from the fields instead of the store, so they are
            // current even before updatePipelineVariables runs; "Uid" and "PipelineInstanceId"
            // both give the pipeline id. "ParamURI" without a parameter file falls back to
            // "PipelineURI", and without a pipeline file that gives def; any other key is read
            // from the variable store.
            if (key.equals("Uid"))
                return this.getPipelineId();
            else if (key.equals("PipelineInstanceId"))
                return this.getPipelineId();

            else if (key.equals("base") || key.equals("PipelineBase"))
                return this.getBaseDir().toURLString();
            else if (key.equals("ParamBase"))
                return this.getParamBaseDir().toURLString();
            else if (key.equals("PipelineURI"))
            	if (this.getPipelineFile() != null)
            		return this.getPipelineFile().toURLString();
            	else
            		return def;
            else if (key.equals("ParamURI"))
            	if (this.getParamFile() != null)
            		return this.getParamFile().toURLString();
            	else
            		return getPipelineVariable("PipelineURI", def);
    
            else 
		      return variables.getPreference(key, def);
        } catch (Exception ex) {
            // Any exception while reading a key gives def, which is null when no default was
            // passed.
            if (def != null)
                return def;
            else
                return null;
        }
    }

    /**
     * Retrieve a variable by name as a string.
     * @param key The name of the variable to retrieve
     * @param def A default value.
     * @return The value associated with <code>key</code>.
     */
	@Override
	public String getPipelineVariableString(String key, String def) {

		// Reads the store only, without the live keys of getPipelineVariable; "PipelineURI" here
		// returns the value stored by updatePipelineVariables, or def if none was stored.
		return variables.getPreferenceAsString(key, def);
		
	}

	/**
	 * <b>Associate a variable with a certain name.</b>
	 * <p>Pipelines are used to keep track of internal variables which can be used 
	 * to store state and configuration within a given pipeline context, e.g.
	 * initialization code for a conversion engine.
     *
	 */
	@Override
	public void setPipelineVariable(String key, Object value) {

		variables.setPreference(key, value);

	}

	@Override
	public void removePipelineVariable(String key) {
		
		variables.removePreference(key);
		
	}
	
	/**
	 * <b>Checks whether a pipeline variable has been set.</b>
	 * <p>Many upCast modules may check whether certain variables
	 * exist, e.g. when conditionally defaulting parameters or
	 * influencing initialization modes. 
	 * 
	 * @param key also known as <em>"variable name"</em>
	 */
	public boolean hasPipelineVariable(String key) {
		
		// Goes through getPipelineVariable, so the live keys count too: "base" is always present
		// because getBaseDir never returns null, and a stored null counts as absent.
		return (this.getPipelineVariable(key, null) != null);
	    
	}

	@Override
	public void reset() {
		
		// super.reset runs first, then the path variables are refreshed so modules see current
		// paths, the temp-file set and log are cleared, the document is replaced unless
		// keepDocument is set, and finally the frame's current values are applied to the pipeline
		// again.
		super.reset();
        
        updatePipelineVariables();
        
        tempFiles = new HashSet();

        clearLog();

        if (!keepDocument)
		  document = new UpcastDocument(this);
        
        if (this.getSimpleUiFrame() != null)
          this.getSimpleUiFrame().applySimpleUIValues(this.getSimpleUiFrame().getParameterPanel());

	}

    /**
     * Sets a variable for each parameter definition that has both a name and a "default" property.
     * With skipInactives true each such parameter is set; with false, isParameterActive decides
     * per parameter. The value is built according to the parameter type.
     */
    public void applyUiDefaults(boolean skipInactives) {

        ArrayList parameterDefinitions = this.getParameterDefinitions();

        if (parameterDefinitions != null) {
            
            for (int x = 0; x < parameterDefinitions.size(); x++) {
                
            	ParameterDescriptor currentParameter = (ParameterDescriptor)parameterDefinitions.get(x);
                
            	if (currentParameter.getName() != null && currentParameter.getProperty("default") != null) {
                    
                    boolean needToSet = skipInactives ? true : this.isParameterActive(currentParameter.getName(), currentParameter);
                    
                    // LIST and FILELIST hold one value per line; each line is variable-expanded, and
                    // the variable gets a list instead of a string.
                    if (currentParameter.getType() == ParameterDescriptor.LIST || currentParameter.getType() == ParameterDescriptor.FILELIST) {
                        
                    	// LIST and FILELIST defaults are split into lines and each line is
                    	// variable-expanded; a two-line default "a" and "b" becomes a two-element
                    	// list.
                    	ArrayList fullList = (ArrayList)Utility.splitTextToLines(currentParameter.getProperty("default").getAsString(), false, false);
                        ArrayList newList = VariableSubstitutor.expandList(createVariableResolutionContext(), fullList);
                        
                        if (needToSet)
                            this.setPipelineVariable(currentParameter.getName(), newList);

                    } else if (currentParameter.getType() == ParameterDescriptor.POPUP) {
                        

                        // For POPUP the default is looked up in the "internal-values" list and the
                        // element at the index found is set. With internal-values (x, y) and
                        // default "y", index 1 gives "y". A default not in the list gives index
                        // -1, the get throws, and the catch logs an error and sets the default
                        // verbatim.
                        CSSValue internalCssValuesSubOption = currentParameter.getProperty("internal-values");                      
                        
                        if (internalCssValuesSubOption == null) {
                            issueWarning("you should specify an 'internal-values' property for the simple UI parameter " + currentParameter.getName() + " of type 'popup' - falling back to setting the 'default' value verbatim");
                            
                            if (needToSet)
                              this.setPipelineVariable(currentParameter.getName(), currentParameter.getProperty("default").getAsString());
                        } else
                            try {
                                CSSListValue cssValuesOption  = (CSSListValue)currentParameter.getProperty("internal-values");
                                
                                if (needToSet)  
                                    this.setPipelineVariable(currentParameter.getName(), ((CSSValue)((CSSListValue)internalCssValuesSubOption).get(cssValuesOption.indexOf(currentParameter.getProperty("default").getAsString()))).getAsString());
							} catch (Exception e) {
                                issueError("for the simple UI parameter " + currentParameter.getName() + ", the 'default' value is not part of the 'internal-values' list - falling back to setting the 'default' value verbatim");
                                
                                if (needToSet)
                                 this.setPipelineVariable(currentParameter.getName(), currentParameter.getProperty("default").getAsString());
							}
                    } else if (currentParameter != null)
                        if (needToSet)
                          this.setPipelineVariable(currentParameter.getName(), VariableSubstitutor.expandDefault(this.createVariableResolutionContext(), currentParameter.getProperty("default").getAsString()));
                }
            }

        }

    }
  
	/**
	 * Restores all saved parameters associated with this pipeline.
	 */
	public void restoreSavedParameters(boolean skipInactives) {

        this.calcPreferencePath("");

        // For each named definition, a stored "saved.<name>" value wins over the "default"
        // property, and a parameter with neither is left untouched. The value then goes through
        // the same type handling as in applyUiDefaults.
        for (int x = 0; x < getParameterDefinitions().size(); x++) {
            
        	ParameterDescriptor currentParameter = getParameterDefinitions().get(x);
            
        	String varName = currentParameter.getName();
            
        	if (varName != null) {

	        	Object savedValue = this.getParameterObject("saved."+currentParameter.getName(), null);
	            String defaultValue = (currentParameter.getProperty("default") == null) 
                                          ? null
                                          : currentParameter.getProperty("default").getAsString();
	            Object valueObj = (savedValue == null) ? defaultValue : savedValue;
	            boolean needToSet = skipInactives ? true : this.isParameterActive(varName, currentParameter);

	            if (valueObj != null) {
	            	
	                if (currentParameter != null && (currentParameter.getType() == ParameterDescriptor.LIST || currentParameter.getType() == ParameterDescriptor.FILELIST)) {
	                	
	                    // LIST and FILELIST values are split into lines and expanded like the
	                    // defaults, so a saved multi-line value becomes a list variable.
	                    ArrayList fullList = (ArrayList) Utility.splitTextToLines(valueObj.toString(), false, false);
	                    ArrayList newList = VariableSubstitutor.expandList(createVariableResolutionContext(), fullList);
	                    
	                    if (needToSet)
	                      this.setPipelineVariable(currentParameter.getName(), newList);
	                    
	                } else if (currentParameter != null && (currentParameter.getType() == ParameterDescriptor.POPUP)) {
	                	
	                    CSSValue internalCssValuesSubOption = currentParameter.getProperty("internal-values");                      
	                    
	                    if (internalCssValuesSubOption == null) {
	                        issueWarning("you should specify an 'internal-values' property for the simple UI parameter "+currentParameter.getName()+" of type 'popup' - falling back to setting the displayed value");
	                        
	                        if (needToSet)
	                            this.setPipelineVariable(currentParameter.getName(), valueObj.toString());
	                    } else
	                        try {
	                            // Same index lookup in "internal-values" as in applyUiDefaults; a
	                            // value not in the list ends in the catch, which logs an error and
	                            // sets the value verbatim.
	                            CSSListValue cssValuesOption  = (CSSListValue)currentParameter.getProperty("internal-values");
	                            
	                            if (needToSet)  
	                                this.setPipelineVariable(currentParameter.getName(), ((CSSValue)((CSSListValue)internalCssValuesSubOption).get(cssValuesOption.indexOf(valueObj.toString()))).getAsString());
							} catch (Exception e) {
	                            issueError("for the simple UI parameter "+currentParameter.getName()+", the final value is not part of the 'internal-values' list or the 'values' and 'internal-values' property do not match: falling back to setting the internal value verbatim");
	                            if (needToSet)
	                            this.setPipelineVariable(currentParameter.getName(), valueObj.toString());
							}
	                } else if (currentParameter != null)
	                    if (needToSet)
	                      this.setPipelineVariable(varName, VariableSubstitutor.expandDefault(createVariableResolutionContext(), valueObj.toString()));
	            }
            }
        }
        
	}
 
    private boolean isParameterActive(String varName, ParameterDescriptor currentParameter) {
        // Init mode 0 never sets, 1 always sets, 3 sets when the current variable equals the
        // descriptor's initialize-when text, and 2 or any other mode sets only when the variable
        // does not exist yet. In mode 3 an unset variable returns initialize-when as its default,
        // so it also counts as equal and is set.
        if (currentParameter != null)
            switch (currentParameter.getInitializeMode()) {
                case 0: return false; 
                case 1: return true; 
                case 3: return this.getPipelineVariableString(currentParameter.getName(), currentParameter.getInitializeWhen()).equals(currentParameter.getInitializeWhen()); 
                case 2:
                default : return !this.hasPipelineVariable(currentParameter.getName());
            }
        else
            return !this.hasPipelineVariable(varName); 
    }
    
	@Override
	public ActionResult execute() {
        
	    // Returns TERMINATE without running any module when there is no effective license;
	    // otherwise the result of super.execute.
	    ActionResult result = ActionResult.CONTINUE;
		
		int n = 0;
		
        // start collecting log events
        LoggingContextObject cachedMDCValue = LogEvent.saveAndPushMDC("pipeline", this);
		
		if (firstRun)
			firstRun = !reportLicense(this.getEffectiveLicense());

		if (this.getEffectiveLicense() != null) {
		    
            try {
    			// While running, the pipeline is registered under its id; the finally block
    			// removes it again, and the constructor's id check looks at this same registry.
    			getAppObject().registerPipelineObject(this.getPipelineId(), this);
    
    			// --- LICENSING ---
    			n = this.getEffectiveLicense().getMaxRunningMinutes();
    
    			// A limit of 0 means no time limit; a negative limit is used by its absolute
    			// value, so 5 or -5 both give 5 * 60 * 1000 = 300000 ms.
    			if (n != 0) {
    			
    				timeLimitTimer = new Timer(Math.abs(n) * 60 * 1000, new ActionListener() {
    					
    					@Override
    					public void actionPerformed(ActionEvent event) {
    					    
    						// The timer only sets the stop flag and logs a fatal event;
    						// performAction checks the flag before starting each module.
    						requestStop();
    						issueFatal("RUNNING TIME EXCEEDED - This pipeline run has exceeded the maximum running time for a single pipeline conversion (as determined by the license) and has therefore been force-stopped.");
    						
    					}
    					
    				});
    			
    				// Fires once; the finally block stops it if the run ends before it fires.
    				timeLimitTimer.setRepeats(false);
    				timeLimitTimer.start();
    			}
    			
    			result = super.execute();
            } finally {
                
                if (timeLimitTimer != null && timeLimitTimer.isRunning())
                  timeLimitTimer.stop();

                getAppObject().unregisterPipelineObject(this.getPipelineId());
                
                getLogger().debug("Pipeline result: {0}", getComponentResult());

                // stop collecting log events
                LogEvent.popAndRestoreMDC("pipeline", cachedMDCValue);
            }
            
		} else
              result = ActionResult.TERMINATE;
        
		return result;
 
	}
	
	@Override
	public ActionResult performAction() {

        // Progress total is the sum of the modules' task counts, and after each module the current
        // value is the running sum; modules with 2, 1 and 3 tasks give total 6 and current values
        // 2, 3 and 6.
        ActionResult result = ActionResult.CONTINUE;
		ModuleBase moduleObj;
		int toDo = 0;
		int done = 0;
		ProgressMeter progressMeter = getProgressMeter();
		
		for (int i = 0; i < this.modules.size(); i++)
			toDo = toDo + ((ModuleBase) this.modules.get(i)).getNumberOfTasks();
		progressMeter.setTotal((long) toDo);

		done = 0;
		finalizationMessage = null;
		
		// The loop ends on a stop request, after the last module, or as soon as a module returns
		// anything other than CONTINUE.
		for (int i = 0; ((!isStopRequested()) && (i < this.modules.size()) && result == ActionResult.CONTINUE); i++) {

            // The node count is recomputed before each module, which is what getDocumentRevision
            // later returns.
            document.computeNodeCount();
            
			moduleObj = (ModuleBase) this.modules.get(i);
			done = done + moduleObj.getNumberOfTasks();
			
            // start init and run
            try {
            	// currentModule is set while the module's init, execute and cleanup run, so
            	// getCurrentModule shows which module is busy, and cleared on every exit path.
            	currentModule = moduleObj;

            	moduleObj.init();
                result = moduleObj.execute();
                moduleObj.cleanup();
                currentModule = null;
            } catch (Exception e1) {
            	currentModule = null;

                // An exception raised while a stop is requested ends the loop quietly, with no
                // fatal log, and the last result is returned.
                if (isStopRequested())
                    break;
                // A module that throws ends the run, as one that returns TERMINATE does.
                issueFatal(e1.toString());
                result = ActionResult.TERMINATE;
            }  catch (Error e) {
            	currentModule = null;
            	
				// On an Error the buffer is dropped and garbage collection requested, the stack
				// trace printed, a stop requested so nested pipelines halt too, and TERMINATE
				// returned at once without updating the progress value.
				intBuffer = null;
				System.gc();
				e.printStackTrace();
				requestStop();
				progressMeter.setMessage("ERROR: " + e.toString());
				issueFatal(e.toString());

				return ActionResult.TERMINATE;
			}
            progressMeter.setCurrent(done);
		}

		return result;

   	}

    public void addTempFile(String tempFile) {
        // Paths are stored in DiskFile's local path form, the form cleanup uses to delete them, so
        // removeTempFile must get a string that converts to the same form.
        tempFiles.add(new DiskFile(tempFile).toLocalPathString());
    }
    
    public void removeTempFile(String tempFile) {
        tempFiles.remove(new DiskFile(tempFile).toLocalPathString());
    }

	public void addModule(ModuleBase newModule, String instanceID) {

		// Attaches the module and also lets it set its default configuration before the
		// configuration is updated.
		attachModule(newModule, instanceID, true);
		
		}
		
	public void addModuleWithoutInit(ModuleBase newModule, String instanceID) {
	  
		// Attaches without initializeConfiguration; loadPipeline attaches modules through this
		// variant.
		attachModule(newModule, instanceID, false);
	
	}
	
	private void attachModule(ModuleBase newModule, String instanceID, boolean initCompleteConfiguration) {
	  
		// The module is added to the list and given its id and pipeline before the configuration
		// calls, so those calls run with the module already attached.
		modules.add(newModule);
		newModule.setComponentInstanceID (instanceID);
		newModule.setPipeline(this);
		if (initCompleteConfiguration)
			newModule.initializeConfiguration ();
		newModule.updateConfiguration();
	
	}
	
	public int moveModuleDown(int index) {

        // The last module (and any index past it) stays where it is.
        if (modules.size() - 1 <= index)
            return index;
		// Moves the element by removal and re-insertion and returns its new index; with 3 modules,
		// index 1 becomes 2 while index 2 stays 2.
		Object savedModuleObj = modules.get(index);
		modules.remove(index);
        modules.add(index + 1, savedModuleObj);
		return index + 1;
		
	}

	public int moveModuleUp(int index) {

        // The first module stays in place; any other index moves one place up, for example 2 to 1.
        if (index == 0)
            return index;
        Object savedModuleObj = modules.get(index);
		modules.remove(index);
        modules.add(index - 1, savedModuleObj);
		return index - 1;
		
	}

	public boolean removeModule(int index) {

        // An index at or past the end returns false and changes nothing; otherwise the module is
        // removed from the list before removeConfiguration runs.
        if (modules.size() > index) {
		
			ModuleBase moduleObj = (ModuleBase) modules.get(index);
			modules.remove(index);
		
			moduleObj.removeConfiguration();

			moduleObj = null;

			return true;
		}

		return false;

	}

	public void insertModuleFromXml (String moduleSettings, int index) throws UpcastException {

        // The XML text is parsed with a SAX handler bound to this pipeline, and the module it
        // built is inserted at the index. Unlike addModule, this does not go through attachModule;
        // a parse failure is wrapped in UpcastException, and a null module leaves the list
        // unchanged.
        PipelineXmlHandler saxHandler = new PipelineXmlHandler(this);
        try {
            XMLTools.parseSAX (new XMLProcessingConfiguration(saxHandler), new InputProxy(new StringReader(moduleSettings)));
        }catch (Exception e) {
          throw new UpcastException (e);
        }
        ModuleBase newModule = saxHandler.getModule();
        if (newModule != null)
            this.getModules().add(index, newModule);
            
	}

	/**
	* Store the settings, either as parameter set or as pipeline document,
	* depending on what this pipeline has been opened from.
	*/
	public boolean write(OutputProxy out) {

      // A pipeline opened from a parameter set writes a parameter set (writeParameterSet builds the
      // ParameterSet); otherwise the whole pipeline preferences are written.
      if (this.isParameterSet())
        return writeParameterSet(out);
      else
        return writePipeline(out);
      
	}

	private boolean writePipeline(OutputProxy out) {
	  
      int i;

      // save modules
      setParameter("ModuleCount", new Integer(modules.size()));
      ArrayList moduleClasses = new ArrayList();
      for (i = 0; i < this.modules.size(); i++)
        moduleClasses.add(modules.get(i).getClass().getName());
      setParameter("ModuleClasses", moduleClasses);

      ArrayList moduleInstanceIDs = new ArrayList();
      for (i = 0; i < this.modules.size(); i++)
          moduleInstanceIDs.add(((ModuleBase) this.modules.get(i)).getComponentInstanceID());
      setParameter("ModuleInstanceIDs", moduleInstanceIDs);

      // save instance ID
      setParameter("InstanceID", new Long(this.instanceId));
      setParameter("InstanceNameUser", getModuleInstanceNameUser());

      // save UI coordinates
      uiController.captureBounds();
      uiController.saveBounds();

      boolean successful = pipelinePreferences.write(out);

      // A failed write sets the unsaved-changes flag, so hasUnsavedChanges reports them until
      // the next successful write.
      this.setUnsavedChanges(!successful);

      return successful;

   }

    public boolean writeParameterSet(OutputProxy out) {
	  
      try {
      // Rebuilds the parameter store from the current "saved." values before every write, so the
      // written set reflects the latest saved parameters; any failure is logged and false
      // returned.
      loadParameterStore();

      // save UI coordinates
      uiController.captureBounds();
      uiController.saveBounds();

      return this.getParameterStore().write(out);
      } catch (Exception e) {
        getLogger().message(-15, e);
      }
      return false;
   }

   public void loadParameterStore() throws Exception {

      // Replaces the store, so isParameterSet returns true from here on even for a pipeline opened
      // from a pipeline document.
      this.parameterStore = new ParameterSet(getAppObject());

      // The set records the pipeline's UUID and URL so it can find its implementation again; this
      // needs a pipeline file, and without one the exception reaches the caller.
      this.getParameterStore().setLinkedPipeline(
        getParameterString("PipelineUUID", null),
        getPipelineFile().toURLString());

      ArrayList descrs = getParameterDefinitions();

      for (int k = 0; k < descrs.size(); k++) {
        ParameterDescriptor currentParameter = (ParameterDescriptor)(descrs.get(k));

        String pName = currentParameter.getName();
        // Only parameters that have a "saved." value go into the set; the others are left out
        // instead of stored as null.
        if (getParameterObject("saved."+pName, null) != null)
          this.getParameterStore().storeParameter(currentParameter, getParameterObject("saved."+pName, null));
      }
	
   }

   public boolean loadPipeline(InputProxy in) throws Exception {
  
      Preferences  publicPipelinePreferences = null;
     
      boolean successful = true;

		// The file is read and converted into a new object first; if either step fails, false is
		// returned while the current modules and preferences are still untouched.
		Preferences newPipelinePreferences = new Preferences("upcast-pipeline", 4);
		if (!newPipelinePreferences.read(in)) {
			return false;
		}
	
      int n = 0;

		publicPipelinePreferences = newPipelinePreferences;
		// The read preferences are converted to the current format version 4. If conversion gives
		// a different object, the unsaved-changes flag set further down marks the pipeline as changed, so
		// it gets saved in the new format.
		newPipelinePreferences = newPipelinePreferences.convertPreferencesFormat("upcast-pipeline", 4, 
		                                              UpCastApplication.gPipelineDocumentFormatConverters);
	    if (newPipelinePreferences == null) {
	         return false;
        }

      // remove old modules
      while (this.modules.size() > 0)
         this.removeModule(0);
      
	  // The old modules are removed before the new preferences are installed, and reset follows so
	  // that variables, the log and the document start fresh for the loaded pipeline.
	  this.setPreferences(newPipelinePreferences);
		
	  this.reset();
	  // In GUI mode the name is derived again from the parameter file; elsewhere the stored
	  // "InstanceNameUser" is used, or "Pipeline" when none is stored.
	  String pathOverride = this.getParameterString("InstanceNameUser", null);
      
      if (pathOverride == null) pathOverride = "Pipeline";

      if (this.getExecutionEnvironment() == ExecutionEnvironment.GUI) 
        this.setParamFile(paramFile);
      else
        this.setModuleInstanceNameUser(pathOverride);

      // load modules
      try {
         // Each module class is instantiated by reflection and attached with its saved instance
         // id. A class that cannot be loaded is logged and makes the result false, but the
         // remaining modules are still loaded. An exception escaping that loop is reported against
         // the input's system id.
         int moduleCount = this.getParameterInt("ModuleCount", 0);

         ModuleBase newModule;
         ArrayList moduleClasses = this.getParameterArray("ModuleClasses",
           new ArrayList());
           
         ArrayList moduleInstanceIDs = this.getParameterArray("ModuleInstanceIDs",
           new ArrayList());
           
         for (n = 0; n < moduleCount; n++) {
           
            try {
            newModule = (ModuleBase) Class.forName(moduleClasses.get(n).toString()).newInstance();
            this.addModuleWithoutInit(newModule, moduleInstanceIDs.get(n).toString());

            } catch (Exception e) {
                e.printStackTrace();
                getLogger().message(-17, new Object[] {moduleClasses.get(n).toString()});
               successful = false;
            }
            
         }
         
      } catch (Exception e) {
        getLogger().message(-39, in.getSystemId());
      }

      instanceId  = ((Long)getParameterObject("InstanceID", new Long(0L))).longValue ();
      
		// The parsed descriptors are the first element of the returned pair; parse errors in the
		// second element are ignored here and only shown by validateParameters.
		setParameterDefinitions((ArrayList) ParameterDescriptor.parse(this, getParameterString("ParameterDefinitions", "")).first());
      
      this.setUnsavedChanges((publicPipelinePreferences != this.getPreferences()));

      // A pipeline stored without a UUID gets a newly generated one, logged with the source's
      // system id.
      if (getParameterString("PipelineUUID", "").trim().length() == 0) {
          String newUid = "";
          setParameter("PipelineUUID", newUid = Utility.generateUUID());
          getLogger().message(-175, "added UUID "+newUid+" to pipeline "+in.getSystemId());
      }
      
      return successful;

   }

	public org.w3c.dom.Document getDomDocument() {
	    // getDocumentRevision returns the node count from the latest computeNodeCount call, which
	    // performAction makes before each module.
	    return document.getDocument();
	}
	public long getDocumentRevision() {
	    return document.getNodeCount();
	}
	
	/**
	 * Returns the live list; changes through it skip attachModule and removeConfiguration.
	 */
	public final ArrayList getModules() {

	   return this.modules;
	   
	}

	public final ModuleBase getModule(int i) {

	   // Any index outside the list gives null instead of an exception.
	   try {
	      return (ModuleBase) this.modules.get(i);
		} catch (Exception e) {
		    return null;
        }
   }
	
	public final ProgressMeter getProgressMeter() {
		
		return this.progressMeter;
   }

   /**
    * @return true when fatal or error messages have been collected since the last reset
    */
   public boolean hasErrors() {

        return getLogEventCollector().countType(0) + getLogEventCollector().countType(1) > 0;

    }

   public void clearLog() {

        getLogEventCollector().clear();
        
    }

	public String nextInstanceId() {

      // Pre-increments, so the stored counter always equals the last id handed out.
      return new Long(++instanceId).toString();

	}
	
	public static void loadModuleRegistry () {
		
		Triple dev = null;
		ModuleBase moduleObj;
		
		// The slot list is sized to 60 so setElementAt works for any i; a slot whose class is
		// missing stays null.
		moduleInternalNames = new Vector();
		moduleInternalNames.setSize(60);

		moduleStack = new Stack();
		moduleClassNames = new Hashtable();

		// Encodings are loaded once here, before the modules are probed.
		UnicodeTranslator.loadEncodings(new ProgressMeter());

		for (int i = 0; i < 60; i++)
			try {
				// Probes Module0 to Module59 by class name. A class that does not exist or cannot
				// be instantiated is skipped silently, while a LinkageError, as raised by a module
				// built against an incompatible base class, is logged as an error.
				moduleObj = (ModuleBase) Class.forName("de.lanrovia.upcast.modules.classes.Module" + Integer.toString(i)).newInstance();
				moduleObj.getVersion(); // verifies that our module is fully-compatible with this version of the ModuleBase class
				moduleClassNames.put(moduleObj.getInternalComponentClassName(), "de.lanrovia.upcast.modules.classes.Module" + Integer.toString(i));
				moduleStack.push(new Triple(moduleObj.getInternalComponentClassName(), moduleObj.getDisplayedComponentClassName(), moduleObj));
				moduleInternalNames.setElementAt(moduleObj.getInternalComponentClassName(), i);
				dev = null;
			} catch (LinkageError e) {
				StaticLogger.getLogger().error("You have tried to load an incompatible upCast module of class " + "\'de.lanrovia.upcast.modules.classes.Module" + Integer.toString(i) + "\'.");
			} catch (Exception e) {
			}
		
	}
   
   public static String getModuleClassName(String moduleName) {

      // Returns null for a name no loaded module reported.
      return (String)moduleClassNames.get(moduleName);

   }
   
   public static Stack getModuleStack() {

      return moduleStack;

   }

   public static ModuleBase createModuleByIndex(int i) {

      // A slot of 60 or more, or below 0, makes Vector.get throw ArrayIndexOutOfBoundsException
      // and gives null; an empty slot gives null through createModule.
      try {
      return createModule((String)moduleInternalNames.get(i));
      } catch (ArrayIndexOutOfBoundsException e) {
        return null;
      }
   }
   public static ModuleBase createModule(String moduleName) {

      ModuleBase result = null;
      String className;
      
      
      // Each call creates a new instance by reflection; a null or unknown name, or a failed
      // instantiation, gives null.
      if (moduleName == null)
        return null;
        
      if ((className = getModuleClassName(moduleName)) == null)
        return null;
      
      try {
         result = (ModuleBase) 
           Class.forName(className).newInstance();
      } catch (Exception e)
        {         return null;}
         
        return result;
        
   }

    public void loadFontConfiguration(InputProxy stdFontsCfg) {
               
      InputProxy defaultFontConfig = null;
      
      try {
      	// The bundled default font configuration is opened as a classpath resource and passed to
      	// StandardFontTable together with the given configuration, which may be null.
      	defaultFontConfig = new InputProxy(getClass().getResourceAsStream("/de/lanrovia/resources/config/stdfonts.config"));
      } catch (Exception e) {
      }

      this.fontConfig = new StandardFontTable(stdFontsCfg, defaultFontConfig);
      
   }
    
    public StandardFontTable getFontConfig() {
        
        return this.fontConfig;
        
    }

	@Override
	public AppFacelessLayer getAppObject() {
		
		return appLayer;
		
	}
	
	@Override
	public ModuleBase getModule() {
		
		return null;
		
	}
	
	public final boolean hasUnsavedChanges() {
		
		// The flag counts as unsaved changes even when no frame is attached.
		return this.getSimpleUiFrame() != null ? this.getSimpleUiFrame().hasUnsavedChanges() | this.unsavedChanges : this.unsavedChanges;
		
	}

    public final void setUnsavedChanges(boolean flag) {

        this.unsavedChanges = flag;

    }

    public DiskFile getParamFile() {
		return this.paramFile;
    }

    public final void setParamFile(DiskFile value) {
		// Also renames the pipeline after the file and moves the parameter base directory to the
		// file's folder; null gives the name "untitled" and the current directory.
		this.paramFile = value;

		if (value != null) {		    
		    this.setModuleInstanceNameUser(value.getName());
	        this.setParamBaseDir(value.getPathOnly());
		} else {
	        this.setModuleInstanceNameUser("untitled");
	        this.setParamBaseDir (new DiskFile (HostProperties.getCurrentDir ()).getPathOnly ());
		}
    }
    
    
    
    public DiskFile getBaseDir() {
        
    	// Computed on first use from the pipeline file's folder, or the current directory without
    	// one; setPipelineFile always sets it, so this path is taken only after setBaseDir(null).
    	if (baseDir == null) {
    	    
    		if (getPipelineFile() != null) {
			    baseDir = getPipelineFile().getPathOnly();
    		} else {
    		    baseDir = new DiskFile(HostProperties.getCurrentDir()).getPathOnly();
    		}				
		}
    	
		return baseDir;
		
	}

    public DiskFile getBaseFile() {
        
    	// Cached on first use and not reset by setPipelineFile, so a later change of pipeline file
    	// leaves it pointing at the earlier one.
    	if (baseFile == null) {
    	    
    		if (getPipelineFile() != null) {
			    baseFile = getPipelineFile();
    		} else {
    		    baseFile = new DiskFile(HostProperties.getCurrentDir());
    		}				
		}
    	
		return baseFile;
		
	}

    public DiskFile getParamBaseDir() {
    
    	// Without a parameter file this falls back to the pipeline base directory.
    	if (paramBaseDir == null) {
    	    
    		if (getParamFile() != null) {
    		    paramBaseDir = getParamFile().getPathOnly();
    		} else {
    		    paramBaseDir = getBaseDir();
    		}				
		}
    	
		return paramBaseDir;
		
	}
    
    public void setBaseDir (DiskFile value) {
        this.baseDir = value;
   }
    
    public void setParamBaseDir (DiskFile value) {
        this.paramBaseDir = value;
   }
 
	public Object getSystemValue(String key) {
		
		// Keys are matched case-insensitively after the "de.lanrovia.upcast." prefix, except the
		// "license.feature.expdays." prefix, which uses a case-sensitive startsWith; keys that
		// match nothing fall through to the Java system properties.
		String prefix = "de.lanrovia.upcast.";
		
		if (key.equalsIgnoreCase(prefix + "version"))
			return getAppObject().getVersion();
		else
        if (key.equalsIgnoreCase(prefix + "version.string"))
            return Utility.makeVersionString(getAppObject().getVersion());
		else
		if (key.equalsIgnoreCase(prefix + "build"))
			return getAppObject().getBuild();
		else
        if (key.equalsIgnoreCase(prefix + "pipeline.version"))
            return this.getParameterStringResolve("ComponentVersion", "");
        else
        if (key.equalsIgnoreCase(prefix + "pipeline.build"))
            return this.getParameterStringResolve("ComponentBuild", "");
		else
		if (key.equalsIgnoreCase(prefix + "build.timestamp"))
			return getAppObject().getBuildTimestamp();
		else
		if (key.equalsIgnoreCase(prefix + "name"))
			return getAppObject().getApplicationName();
		else
		if (key.equalsIgnoreCase(prefix + "license.features")) {
			
			ArrayList result = new ArrayList();
			// Lists every feature the license has an entry for; inactive ones are wrapped in
			// parentheses, so an expired feature F shows as "(F)".
			Feature[] v = Feature.values();

			for (int i = 0; i < v.length; i++) {
			    
				if (getEffectiveLicense().hasEntry("upcast", v[i].toString())) {
					
                    if (!getEffectiveLicense().isFeatureActive("upcast", v[i].toString()))
						result.add("(" + v[i].toString() + ")");
					else
						result.add(v[i].toString());
                    
				}
                
			}
			return result;
			
		} else if (key.equalsIgnoreCase(prefix + "license.features.valid")) {
			ArrayList result = new ArrayList();
			// Only features that are both present and active, without the parentheses.
			Feature[] v = Feature.values();

			for (int i = 0; i < v.length; i++) {
				
			    if (getEffectiveLicense().hasEntry("upcast", v[i].toString()) && getEffectiveLicense().isFeatureActive("upcast", v[i].toString()))
					result.add(v[i].toString());
				
			}
			return result;
		} else if (key.equalsIgnoreCase(prefix + "license.info"))
		    return getEffectiveLicense().toString();
		else
		if (key.startsWith(prefix + "license.feature.expdays.")) {
			
		    // The text after the prefix is passed to Feature.valueOf, so an unknown feature name
		    // throws IllegalArgumentException to the caller.
		    String f = key.substring((prefix + "license.feature.expdays.").length()).trim();
			
			return getEffectiveLicense().getFeatureDaysLeft(Feature.valueOf(f));
		} else if (key.equalsIgnoreCase(prefix + "dir.installation"))
		    return getAppObject().applicationInstallationDir;
		else
		if (key.equalsIgnoreCase(prefix + "xml.catalogs")) {
			  // Catalog files are returned as local paths rather than URLs.
			  ArrayList catalogs= getCatalogResolver().getCatalogFiles();
			  ArrayList results = new ArrayList();

			  for(int i = 0; i < catalogs.size(); i++) {
				results.add(new DiskFile(catalogs.get(i).toString()).toLocalPathString());
			  } 

			  return results;              
			}
		else
		if (key.equalsIgnoreCase(prefix + "xml.xerces.version"))
			try {
				// Catches Throwable because a missing Xerces class fails with a
				// NoClassDefFoundError, which is not an Exception; that case gives null.
				return org.apache.xerces.impl.Version.getVersion();
			} catch (Throwable t) {
				return null;
			}
		else
		if  (key.equalsIgnoreCase(prefix + "xslt.xalan.version"))
			return XMLTools.getXSLTProcessorVersionString("xalan");
		else
		if (key.equalsIgnoreCase(prefix + "xslt.saxon.version"))
			return XMLTools.getXSLTProcessorVersionString("saxon");
		else
		if (key.equalsIgnoreCase(prefix + "xslt.saxon6.version"))
			return XMLTools.getXSLTProcessorVersionString("saxon6");
		else
		if (key.equalsIgnoreCase(prefix + "wordlink.version")) {
			
			// Windows is detected by the first character of os.name, upper-cased; on other
			// systems, or when the bridge is not an "EXE" executable or has no gateway, the result
			// is null.
			if (System.getProperty("os.name", "?").toUpperCase().charAt(0) == 'W') {
				
				if (!getAppObject().getWindowsBridge().getExecutableType().equals("EXE")) return null;
				if (!getAppObject().getWindowsBridge().isGatewayAvailable())	return null;
				
				return getAppObject().getWindowsBridge().getGatewayVersion();				
				
            }
            return null;
            
        } else
		if (key.equalsIgnoreCase(prefix + "wordlink.wordversion")) {
		  
			if (System.getProperty("os.name", "?").toUpperCase().charAt(0) == 'W') {	
				
			    // The gateway is re-established before each query so the checks below see its
			    // current state.
			    getAppObject().reestablishOfficeGateway();
					  
				if (!getAppObject().getWindowsBridge().getExecutableType().equals("EXE")) return null;
				if (!getAppObject().getWindowsBridge().isGatewayAvailable()) return null;
				if (!getAppObject().getWindowsBridge().isWordAvailable()) return null;
				
				return getAppObject().getWindowsBridge().getWordBuildNumber();
			}
			return null;
        } else				   
		if (key.equalsIgnoreCase(prefix + "wordlink.binarypath")) {
		    
			if (System.getProperty("os.name", "?").toUpperCase().charAt(0) == 'W') {
				
			    getAppObject().reestablishOfficeGateway();
				if (!getAppObject().getWindowsBridge().getExecutableType().equals("EXE")) return null;
				if (!getAppObject().getWindowsBridge().isGatewayAvailable()) return null;
				
				return getAppObject().getWindowsBridge().getWordGatewayPath();		
			}
			return null;
            
        }  else				   
		if (key.equalsIgnoreCase(prefix + "api.native.dllversion")) {
			
			// on other platforms this falls through to the system properties
			if (System.getProperty("os.name", "?").toUpperCase().charAt(0) == 'W') {
				
			    getAppObject().reestablishOfficeGateway();
				// A negative DLL version counts as unavailable and gives null.
				if (getAppObject().getWindowsBridge().getWordDllVersion() < 0) return null;
				
				return getAppObject().getWindowsBridge().getWordDllVersion();		
			}
		} else
		if (key.equalsIgnoreCase(prefix + "mathlink.version")) {
			
		    if (System.getProperty("os.name", "?").toUpperCase().charAt(0) == 'W') {
				
			    getAppObject().reestablishOfficeGateway();
					
				if (!getAppObject().getWindowsBridge().getExecutableType().equals("EXE")) return null;
				if (!getAppObject().getWindowsBridge().isMathTypeAvailable()) return null;
				
				return getAppObject().getWindowsBridge().getMathTypeGatewayVersion();		
            }
            return null;
            
        } else				   
		if (key.equalsIgnoreCase(prefix + "mathlink.dllversion")) {
			
			if (System.getProperty("os.name", "?").toUpperCase().charAt(0) == 'W') {
				
			    getAppObject().reestablishOfficeGateway();
					
				if (!getAppObject().getWindowsBridge().getExecutableType().equals("EXE")) return null;
				if (!getAppObject().getWindowsBridge().isMathTypeAvailable()) return null;
				
				return getAppObject().getWindowsBridge().getMathTypeDllVersion();		
            }
            return null;
            
        } else
		if (key.equalsIgnoreCase(prefix + "progress.sublabel"))
			return getProgressMeter().getDetail();
		else
		if (key.equalsIgnoreCase(prefix + "progress.label"))
		    return getProgressMeter().getMessage();
		else
		if (key.equalsIgnoreCase(prefix + "progress.task.current")) 
		    return getProgressMeter().getCurrent();
		else				
		if (key.equalsIgnoreCase(prefix + "progress.task.count"))
		    return getProgressMeter().getTotal();
		else				   
		if (key.equalsIgnoreCase(prefix + "progress.task.current.max"))
		    return getProgressMeter().getRange();
		else				   
		if (key.equalsIgnoreCase(prefix + "progress.task.current.value"))
		    return getProgressMeter().getValue();
		else
		if (key.equalsIgnoreCase(prefix + "dir.support"))
		    return HostProperties.getAppSupportDir();
		else
		if (key.equalsIgnoreCase(prefix + "dir.licenses"))
		    return HostProperties.getAppLicensesDir();
		else
		if (key.equalsIgnoreCase(prefix + "logfile"))
			return getAppObject().getPath(26);
		else
		if (key.equalsIgnoreCase(prefix + "dir.tmp"))
		    return HostProperties.getAppTmpDir();
		else
		if (key.equalsIgnoreCase(prefix + "version.latest")) {
			
			// A negative build from the update check means it failed and gives null.
			int myResult = new UpdateChecker(getAppObject()).getAvailableBuild();
			
			if (myResult < 0)
				return null;
			else
				return myResult;
		} else
		if (key.equalsIgnoreCase(prefix + "pipeline.gui"))
		    return Boolean.valueOf(getSimpleUiFrame() != null);
		else
        if (key.equalsIgnoreCase(prefix + "pipeline.toplevel"))
            return Boolean.valueOf(getLogicalParent() == null);
		else
		if (key.equalsIgnoreCase(prefix + "pipeline.info"))
		    return this.getPreferenceString("", HostProperties.getLineSep());
		else
		if (key.equalsIgnoreCase(prefix + "tree.nodecount"))
		    return (int)getUpcastDocument().computeNodeCount();

		return System.getProperty(key, null);
		
	} 

	@Override
	public void init() {
		
	    // Runs reset, so each run starts with refreshed path variables, an empty temp-file set and
	    // log, and, unless keepDocument is set, a new document.
	    this.reset();
      
	}
	
	@Override
	public void cleanup() {
		
		// Deletes each recorded temp file and logs success at debug level 2 and failure at level
		// 1; the set itself is not emptied here.
		Object[] tempFileList = tempFiles.toArray();
		
		for (int i = 0; i < tempFileList.length; i++) {
			
		    if (new DiskFile(tempFileList[i].toString()).delete())
				issueDebug(2, "cleanup: tmp-files to be deleted: successfully deleted "	+ tempFileList[i].toString());
			else
				issueDebug(1, "cleanup: tmp-files to be deleted: ERROR while deleting "	+ tempFileList[i].toString());
			
		}
		
		if (!keepDocument) {

		    // Remove variable store
		    variables.removePreference(null);
		    
		    // Wipe the whole DOM tree and replace the document 
		    // with a new, empty one.
		    UpcastDocument oldDocument = document;
		    // The tree is wiped while the field still points at the old document, since
		    // document.getDocument() reads the field; only then is the field replaced, and a new
		    // UPL variable store is installed. super.cleanup runs last.
		    oldDocument.clearXNodesRecursively(document.getDocument());
		    document = new UpcastDocument(this);
		    setComponentUPLVariableStore(new UPLVariableStore(getClass().getName()));
		    
		    
		}
		super.cleanup();
			
	}
	
	public UpcastDocument getUpcastDocument() {
	    return document;
	}

	public void setUpcastDocument(UpcastDocument document) {
	    this.document = document;
	}
    public final CatalogEntityResolver getCatalogResolver() {
        return catalogResolver;
    }
	
	public String makeRelativePath (String path, boolean useAbsoluteIfOutside, boolean getURL) {
		
        // A null path gives "" rather than an exception.
        if (path == null) 
            return "";
        
        DiskFile pathFile = new DiskFile(path);
		String result = "";
		
		try {
			
		    // Computes the folder of path relative to the parameter file's folder; without a
		    // parameter file the exception is caught and the absolute folder URL is used.
		    result = DiskFile.calcRelativePathURL(getParamFile().getPathOnly().toURLString(), 
                                                  pathFile.getPathOnly().toURLString(), "..");
		} catch (Exception e) {
		    
			result = pathFile.getPathOnly().toURLString();
			
		}
		
		// With useAbsoluteIfOutside, a result that climbs out with ".." or is still absolute makes
		// the method return the full path, as URL or local path depending on getURL.
		if (useAbsoluteIfOutside && (result.startsWith("..") 
           || result.startsWith("file:..") || new DiskFile(result).isAbsolute() ) )
            return (getURL) ? pathFile.toURLString() : pathFile.toLocalPathString();
			
		String dirSep = (getURL) ? "/" : HostProperties.getDirSep();
        
		// An absolute result without that flag is returned as the absolute folder plus the file
		// name, left out for folders.
		if (new DiskFile(result).isAbsolute())
			return  ((getURL) ? new DiskFile(result).toURLString() : new DiskFile(result).toLocalPathString()) + ((pathFile.isFolder()) ? "" : ((getURL) ? pathFile.getNameURLEncoded() : pathFile.getName()));
		
        // A relative folder is prefixed with the parameter base variable for parameter sets and
        // the pipeline base variable otherwise; outside a parameter set both files are the same,
        // so both prefixes name the same folder. If the relative folder comes out as "img/", a
        // file "p.png" becomes "${pipeline:PipelineBase}/img/p.png" when getURL is true.
        return 
		  (isParameterSet() ? "${pipeline:ParamBase}" : "${pipeline:PipelineBase}" ) + dirSep + ((getURL) ? new DiskFile(result).toURLString() : new DiskFile(result).toLocalPathString() )
		  + ((pathFile.isFolder()) ? "" : ((getURL) ? pathFile.getNameURLEncoded() : pathFile.getName()));
		
	}

	public String makeRelativeUrlForPipeline (String path, boolean useAbsoluteIfOutside, boolean getURL) {
		
		if (path == null) 
		    return "";
		 
        DiskFile pathFile = new DiskFile(path);
		// Same as makeRelativePath but always relative to the pipeline file and with only the
		// pipeline base prefix; without a pipeline file the call throws.
		String result = DiskFile.calcRelativePathURL(getPipelineFile().getPathOnly().toURLString(), pathFile.getPathOnly().toURLString(), "..");
		
		if(useAbsoluteIfOutside && (result.startsWith("..") 
                                    || result.startsWith("file:..") 
                                    || new DiskFile(result).isAbsolute()))
			return (getURL) ? pathFile.toURLString() : pathFile.toLocalPathString();
		
        String dirSep = (getURL) ? "/" : HostProperties.getDirSep();
		
		if (new DiskFile(result).isAbsolute())
			return  ((getURL) ? new DiskFile(result).toURLString() : new DiskFile(result).toLocalPathString()) + ((pathFile.isFolder()) ? "" : ((getURL) ? pathFile.getNameURLEncoded() : pathFile.getName()));
		
        return 
		  ("${pipeline:PipelineBase}" + dirSep)
			+ ((getURL) ? new DiskFile(result).toURLString() : new DiskFile(result).toLocalPathString()
         ) + ((pathFile.isFolder()) ? "" : ((getURL) ? pathFile.getNameURLEncoded() : pathFile.getName()));
    }

	public final UpcastLicense getLicense() {
		
		return license;
		
	}
	
	public final UpcastLicense getEffectiveLicense() {
		
		// Precedence is override, then this pipeline's license, then the application license, so
		// setLicense(null) means "use the application's".
		if (this.getLicenseOverride() != null)
			return this.getLicenseOverride();
		else
			if (this.getLicense() == null)
				return this.getAppObject().getApplicationLicense();
			else
		return this.getLicense();
		
	}
	
    public final void setLicense(UpcastLicense lic) {

    	this.license = lic;

    }

    public final void setLicenseOverride(String licenseOverrideFile) throws Exception {
		
		UpcastLicense lic = new UpcastLicense();
		
		// A blank or null file name clears the override; otherwise the license is read from the
		// file, and a failed read throws before the field is set.
		if ((licenseOverrideFile != null) && (licenseOverrideFile.trim().length() > 0)) {
		    getLogger().debug("setting license file override: " + licenseOverrideFile);
		    lic = new UpcastLicense(new InputProxy(licenseOverrideFile));
		    this.licenseOverride = lic;
		} else
		    this.licenseOverride = null;
	}
	
    protected final UpcastLicense getLicenseOverride() {
				
		return licenseOverride;
				
	}
	
	@Override
	public VariableResolutionContext createVariableResolutionContext() {
	    // The resolution context carries no extra substitutions.
	    return this.createResolutionContext((Map)null);
	}
	    
    public VariableResolutionContext createResolutionContext (Map substitutions) {
        
        return new VariableResolutionContext (getAppObject(), this, null, substitutions);
    }
    
    private void applyFontConfiguration() {
        
        InputProxy fontconfig = null;
        StringReader fontconfigFile = null;

        // A nested pipeline using the global setting shares its parent's font table. A top-level
        // one uses the application preference "FontConfiguration", and with the global setting off
        // the pipeline's own "FontConfiguration" parameter is used; in both of these the text is
        // read as the configuration content itself, through a StringReader, not as a file path.
        if (getParameterBoolean("UseGlobalFontConfig", true)) {
            if (getLogicalParent() != null) {
                fontConfig = getLogicalParent().getPipeline().getFontConfig();
            } else {
                String fontConfigPref = getAppObject().getPreferenceAsString("FontConfiguration", "");
    
                try {
                    fontconfigFile = new StringReader(fontConfigPref);
                    fontconfig = new InputProxy(fontconfigFile);
                    getLogger().info("applying application-global font configuration override");
                } catch (Exception e) {
                }
                this.loadFontConfiguration(fontconfig);
            }
        } else {
            String useFontConfig = getParameterStringResolve ("FontConfiguration", "");

            try {
                fontconfigFile = new StringReader(useFontConfig);
                fontconfig = new InputProxy(fontconfigFile);
                getLogger().info("applying pipeline-specified font configuration override");
            } catch (Exception e) {
            }
            this.loadFontConfiguration(fontconfig);
        }
    }
    
    private void applyCatalogs() {
        
        ArrayList useCatalogsList = new ArrayList();
        
        // With global catalogs, a top-level pipeline takes the application's resolver and a nested
        // one its parent's. Otherwise a new resolver gets each line of the "Catalogs" parameter
        // after variable expansion, and its debug level is the external logger level minus 3,
        // never below 0, so level 5 gives 2 and level 2 gives 0.
        if (getParameterBoolean("UseGlobalCatalogs", true)) {
            if (getLogicalParent() == null) {
                this.catalogResolver = getAppObject().getGlobalEntityResolver();
            } else {
                this.catalogResolver = getLogicalParent().getPipeline().getCatalogResolver();
            }
        } else {
            ArrayList tempCatalogsList = Utility.splitTextToLines(getParameterStringResolve ("Catalogs", ""), true, true);
            useCatalogsList = VariableSubstitutor.expandList(createVariableResolutionContext(), tempCatalogsList);
        
            catalogResolver = new CatalogEntityResolver(this);
            catalogResolver.setDebugLevel(Math.max(0, getAppObject().getExternalLogger().getLevel() - 3));
            
            for (int x = 0; x < useCatalogsList.size(); x++)
                catalogResolver.addCatalogFile(new DiskFile(useCatalogsList.get(x).toString()).toURLString());
        }
            
    }
    public void resetCatalogs() {
      
      // Installs an empty resolver; the next updateConfiguration replaces it according to the
      // catalog settings.
      catalogResolver = new CatalogEntityResolver(this);

    }      
    private void applyEncodings() {
    
	    ArrayList useEncodingsList = new ArrayList();
	
	    // A nested pipeline with global encodings loads nothing; a top-level one reads the
	    // application's "CustomEncodings" preference, whose default lists the bundled encodings
	    // folder.
	    if (getParameterBoolean("UseGlobalEncodings", true)) {
			if (getLogicalParent() != null) {
			    return;
			}
			
			String customEncodings = getAppObject().getPreferenceAsString("CustomEncodings", "// upCast's bundled default encoding files:\n" +
			                                                         "${application:BundledResources}/encodings/"+"\n\n" +
			                                                         "// add your own custom *.encoding files or search folders below here:\n");
            useEncodingsList = Utility.splitTextToLines(customEncodings, true, true);
        } else {
		    ArrayList tempEncodingsList = Utility.splitTextToLines(getParameterStringResolve ("CustomEncodings", ""), true, true);
	        useEncodingsList = tempEncodingsList;
		}
    
		// Default encodings are loaded before the custom list, whose lines are variable-expanded
		// first.
		UnicodeTranslator.loadDefaultEncodings();
		UnicodeTranslator.loadCustomEncodings(VariableSubstitutor.expandList(createVariableResolutionContext(), useEncodingsList));

    }
    
    
    private void applyLicense() {
		
		UpcastLicense defaultLicense = null;
		// With the global setting a nested pipeline copies its parent's effective license at this
		// moment, while a top-level one sets null so getEffectiveLicense falls back to the
		// application license.
		if (getParameterBoolean("UseGlobalLicense", true)) {
		    
			if (getLogicalParent() != null) {
			    setLicense(getLogicalParent().getPipeline().getEffectiveLicense());
			} else {
			    defaultLicense = null;
				setLicense(defaultLicense);
			}
		} else {
		    
            // With the global setting off, a blank "LicenseFile" leaves an empty license object,
            // and a failed load keeps whatever the license object holds after the failed attempt.
            String licenseFile = getParameterStringResolve("LicenseFile", null);
		    UpcastLicense lic = new UpcastLicense();
			
            try {
				if (licenseFile == null || licenseFile.trim().length() <= 0) {
				    
					setLicense(lic);
				} else { 
				    
                 	lic.loadLicense(new InputProxy(licenseFile));  
                    setLicense(lic);
				}
			} catch (Exception e) {
			    setLicense(lic);
			}
		}
		
	}

	@Override
	public void updateConfiguration() {
	    
        // License, fonts, encodings and catalogs are applied first, then the log filter is taken
        // from the external logger for a top-level pipeline or from the parent's collector
        // otherwise.
        applyLicense();
        applyFontConfiguration();
        applyEncodings();
        applyCatalogs();
        
        if (getLogicalParent() == null) {
            applyLogFilter (getAppObject().getExternalLogger().getFilter());
        } else {
            applyLogFilter (getLogicalParent().getLogEventCollector().getFilter());
        }
        // A pipeline document without a UUID gets a new one here; parameter sets keep theirs from
        // the pipeline.
        if ((!isParameterSet()) && (getParameterStringResolve("PipelineUUID", "").trim().length() == 0)) {
            setParameter("PipelineUUID", Utility.generateUUID());
            getLogger().message(-1, "no UID set for this pipeline - setting to "+getParameterStringResolve("PipelineUUID", ""));
        }
        
        if (isParameterSet())
            this.setParameter("ShowSimpleUI", Boolean.TRUE); // parameter sets are always shown in simple UI mode
        super.updateConfiguration();
	
    }

    @Override
    public void initializeConfiguration() {
		
        // Defaults for a new pipeline: finalization in "signal-error" mode, global encodings,
        // catalogs, fonts and license, and empty definitions, code and export settings.
        super.initializeConfiguration();
        setParameter("ShowSimpleUI", Boolean.FALSE);
        setParameter("ParameterDefinitions", "");
        setParameter("EditLockPassword", "");
        setParameter("ExportJavaClass", "UpcastConversion");
        setParameter("ExportJavaSourceRoot", "");
        setParameter("ExportAntJarLocation", "upcast.jar");
        setParameter("ExportAntBasedir", "");
        setParameter("ExportAntSourceCode", "");
        setParameter("Catalogs", "");
        setParameter("FontConfiguration", "");
        setParameter("CustomEncodings", "");
        setParameter("LicenseFile", "");
        setParameter("UseGlobalEncodings", Boolean.TRUE);
        setParameter("UseGlobalCatalogs", Boolean.TRUE);
        setParameter("UseGlobalFontConfig", Boolean.TRUE);
        setParameter("UseGlobalLicense", Boolean.TRUE);
        setParameter("FinalizationMode", "signal-error");
        setParameter("FinalizationCode", "");
        setParameter("ComponentVersion", "");
        setParameter("ComponentBuild", "");

      if (getLogicalParent() == null) {
        applyLogFilter (getAppObject().getExternalLogger().getFilter());
      } else {
          applyLogFilter (getLogicalParent().getLogEventCollector().getFilter());
      }

      // Parameter sets do not get their own UUID; they use the one of the pipeline they link to.
      if (!isParameterSet())
        setParameter("PipelineUUID", Utility.generateUUID());


    }
    
    public final Preferences getParameterSetPreferences() {
    	
        // Returns the variable store, the same object the variable methods use.
        return variables;

    }
 
    public final void setParameterSetPreferences(Preferences value) {
        this.variables = value;
    }
    
    public final PipelineFrame getSimpleUiFrame() {
        
    	return guiFrame;
        
    }
    
    public final ArrayList<ParameterDescriptor> getParameterDefinitions() {
        
    	return this.parameterDefinitions;
        
    }
    
    public final ParameterDescriptor findParameterDefinition(String paramName) {
       
    	ParameterDescriptor currentParameter = null;
       
    	// Linear search; the first definition with that name wins and null is returned when none
    	// matches.
    	for (int k = 0; k < this.getParameterDefinitions().size(); k++) {
    	    
    		currentParameter = this.getParameterDefinitions().get(k);
      
    		if (currentParameter.getName() != null && currentParameter.getName().equals(paramName))
    			return currentParameter;
    		
    	}
     
    	return null;
   
    }
    
    public final void setParameterDefinitions(ArrayList<ParameterDescriptor> value) {
    	
        this.parameterDefinitions = value;

    }
    
    public final boolean isDirty() {

        return this.dirty;
    } 

    public final void setDirty(boolean value) {

        this.dirty = value;
    } 

	public String getPreferenceString (String indent, String lineSep) {
	    
		int i;
		StringBuffer result = new StringBuffer(512);
		// Builds a multi-line report of the parameter set, the pipeline document, the effective
		// license and the encodings, each line starting with indent; missing files are shown as
		// "** not saved yet! **".
		UpcastLicense license = this.getEffectiveLicense();
        
         
        if (this.isParameterSet()) {
            result.append(indent + "PARAMETER SET DOCUMENT" + lineSep);
            result.append(indent + "    Name       : " + (this.getParamFile() != null ? this.getParamFile().getBaseName() : "** not saved yet! **") + lineSep);
            result.append(indent + "    Path       : " + (this.getParamFile() != null ? this.getParamFile().toLocalPathString() : "** not saved yet! **") + lineSep);
            result.append(indent + "    $ParamURI  : " + (this.getParamFile() != null ? this.getParamFile().toURLString() : "** not saved yet! **") + lineSep);
            result.append(indent + "    $ParamBase : " + (this.getParamBaseDir() != null ? this.getParamBaseDir().toURLString() : "** not saved yet! **") + lineSep);
            result.append(indent + lineSep);
        }
        result.append(indent + (this.isParameterSet() ? "ASSOCIATED " : "") + "PIPELINE DOCUMENT" + lineSep);
        result.append(indent + "    Name     : " + (this.getPipelineFile() != null ? this.getPipelineFile().getBaseName() : "** not saved yet! **") + lineSep);
        result.append(indent + "    Path     : " + (this.getPipelineFile() != null ? this.getPipelineFile().toLocalPathString() : "** not saved yet! **") + lineSep);
        result.append(indent + "    UID      : " + this.getParameterString("PipelineUUID", "** NOT SET! ** (Please set a UUID in Pipeline Settings > Settings for Parameter Sets to work)") + lineSep);
        result.append(indent + "    $PipelineURI  : " + (this.getPipelineFile() != null ? this.getPipelineFile().toURLString() : "** not saved yet! **") + lineSep);
        result.append(indent + "    $PipelineBase : " + (this.getBaseDir() != null ? this.getBaseDir().toURLString() : "** not saved yet! **") + lineSep);
        result.append(indent + "    Version <compat.build> : <" + this.getParameterStringResolve("ComponentVersion", "") +"."+this.getParameterStringResolve("ComponentBuild", "") + ">" + lineSep);
        result.append(indent + lineSep);
        result.append(indent + "EFFECTIVE LICENSE" + lineSep);
        result.append(indent + "    Type    : " + (license != null ? license.getDescription() : "*no license found*") + lineSep);
        result.append(indent + "    Licensee: " + (license != null ? license.getRegisteredTo() : "(n/a)") + lineSep);
        
        if (license != null) {  
          result.append(indent + "    URL     : " + license.getUrl() + lineSep);

        result.append(indent + "    Features:" + lineSep);

		Feature[] fs = Feature.values();

		for (i = 0; i < fs.length; i++) {

			// Features the license has no entry for are skipped, but the number shown is the
			// position in Feature.values(), so entries at positions 0 and 3 are printed as [0] and
			// [3].
			if (!license.hasEntry("upcast", fs[i].toString())) continue;

                if (!license.isFeatureActive("upcast", fs[i].toString()))
                    result.append(indent + "        [" + i + "] " + fs[i] + " ( " + license.getFeatureDetails(fs[i]) + ", *EXPIRED* )" + lineSep);
 				else
                    result.append(indent + "        [" + i + "] " + fs[i] + " ( " + license.getFeatureDetails(fs[i]) + (license.isTimeLimited(fs[i]) ? (", expires in " + license.getFeatureDaysLeft(fs[i]) + " day(s)") : "") + " )" + lineSep);
        }
        } else {
            result.append(indent + "    URL     : (n/a)" + lineSep);
            result.append(indent + "    Features: (n/a)" + lineSep);
        }
        result.append(indent + lineSep);
        result.append(indent + "PIPELINE EXECUTION ENVIRONMENT" + lineSep);
        result.append(indent + "    Custom Encodings :" + lineSep);
        
        // Builds the encoding list the same way applyEncodings does, including the global default
        // text, and lists it after variable expansion.
        ArrayList encodings = new ArrayList();
        if (getParameterBoolean("UseGlobalEncodings", true)) {
            encodings = Utility.splitTextToLines(getAppObject().getPreferenceAsString("CustomEncodings", "// upCast's bundled default encoding files:\n" +
                                                                         "${application:BundledResources}/encodings/"+"\n\n" +
                                                                         "// add your own custom *.encoding files or search folders below here:\n"), true, true);
        } else {
            encodings = Utility.splitTextToLines(getParameterStringResolve ("CustomEncodings", ""), true, true);
        }
        encodings = VariableSubstitutor.expandList(createVariableResolutionContext(), encodings);
        
        for (i = 0; i < encodings.size(); i++)
            result.append(indent + "        [" + i + "] " + encodings.get(i).toString() + lineSep);

        result.append(indent + lineSep);
        result.append(getAppObject().collectSystemValues(indent, lineSep));

        return result.toString();
    }
    
    public boolean reportLicense(UpcastLicense lic) {
		
		// Without a license it shows a notice in the frame or prints one to standard output and
		// returns false. With a license it returns true only when at least one active feature is
		// an evaluation variant, after showing the warning the same way.
		boolean evaluation = false;
		int i;
		
		if (lic == null) {
		    
            if (getExecutionEnvironment() == ExecutionEnvironment.GUI && this.getSimpleUiFrame() != null)
                new MessageDialog(getSimpleUiFrame().getRootPane(), 0, -1,
                                  "*** NO LICENSE ***",
                                  "No valid license has been found for this Pipeline.").show();
            else
                System.out.println ("***************** NO LICENSE *****************\n" +
                        "** No valid license has been found          **\n" +
                        "** for this Pipeline.                       **\n" +
                        "**********************************************");
        } else {
		    
            Feature[] fs = Feature.values();

            for (i = 0; i < fs.length; i++) {
				
			    // OR-accumulates over all features, so a single active evaluation feature is
			    // enough.
			    evaluation |= (lic.getVariant(fs[i].toString()) == FeatureVariant.Evaluation) && lic.isFeatureActive("upcast", fs[i].toString());
				
			}
            
			if (evaluation) {
                if (getExecutionEnvironment() == ExecutionEnvironment.GUI && this.getSimpleUiFrame() != null)
                    new MessageDialog(getSimpleUiFrame().getRootPane(), 0, -1,
                                      "*** VERY IMPORTANT WARNING - PLEASE READ! ***",
                                      "With this evaluation license, the document text output will\n" +
                                      "contain randomly replaced characters.\n\n" +
                                      "The fully licensed version will not have this limitation.\n\n" +
                                      "In case you need a time limited, fully functional license for \n" +
                                      "integration demos, please contact us at <licensing@vendor.example>.").show();
                else 
                    System.out.println ("***************** VERY IMPORTANT WARNING - PLEASE READ! *******************\n" +
                            "** With this evaluation license, the document text output will           **\n" +
                            "** contain randomly replaced characters.                                 **\n" +
                            "**                                                                       **\n" +
                            "** The fully licensed version will not have this limitation.             **\n" +
                            "**                                                                       **\n" +
                            "** In case you need a time limited, fully functional license for         **\n" +
                            "** integration demos, please contact us at <licensing@vendor.example>.   **\n" +
                            "***************************************************************************");

			    return true;
			}
		}
		
		return false;
    
    }

    public String getPipelineId() {

        return pipelineId;
    }
    
	public final void setKeepDocument(boolean value) {

        keepDocument = value;
    }

    public boolean isParameterSet() {

        // True as soon as a parameter store exists, whether it was read in the constructor or
        // built by loadParameterStore.
        return (this.parameterStore != null);
    }

    public final DiskFile getPipelineFile() {

        return this.pipelineFile;
    }

    public final void setPipelineFile(DiskFile value) {

        // Also sets the base directory, to the file's folder or to the current directory for null.
        this.pipelineFile = value;

        if (value != null)
            this.setBaseDir(value.getPathOnly());
        else
            setBaseDir(new DiskFile(HostProperties.getCurrentDir()).getPathOnly());
    }

	public boolean reloadIfNeeded() {
	    
		// For parameter sets, the store is rebuilt from the saved values and written back
		// silently, ignoring errors, and then the pipeline file is reloaded and configured again;
		// a failed reload logs and returns false. syncSavedParameters takes the definitions
		// snapshot before the reload, so edits made to the file on disk show up as a mismatch
		// below.
		if (this.isParameterSet()) {
		    try {
				this.loadParameterStore();
				this.syncSavedParameters(true);
	        } catch (Exception e) {
	        }
			try {
				this.loadPipeline(new InputProxy(this.getPipelineFile()));
				this.updateConfiguration();
	        } catch (Exception e) {
	            getLogger().message(-167, "could not re-load pipeline implementation from " + this.getPipelineFile().toLocalPathString() + ": " + e.toString());
	            return false;
	        }
		}
		
		if (this.getSimpleUiFrame() != null) {
		    
			// With a frame, changed definition text shows a dialog, switches the frame out of
			// simple UI mode and returns false, so the caller does not run with outdated UI
			// values.
			String defMasterNew = getParameterStringResolve("ParameterDefinitions", "");
			
			if (!parameterDefinitionsSnapshot.equals(defMasterNew)) {
			    
                new MessageDialog(this.getSimpleUiFrame().getRootPane(), 0, -1,
                        "Parameter definition changes detected!",
                        "Changes in the Simple View definitions and/or pipeline parameters of the pipeline "
                        + (this.getPipelineFile() != null ? this.getPipelineFile().getName() : this.getModuleInstanceNameUser()) + " found." + "\n"
                        + "The Simple View needs to be updated before you can (re-)execute the desired operation.").show();

                this.getSimpleUiFrame().setSimpleUIMode(false);
				return false;
			}
			
			this.getSimpleUiFrame().setRunningState(this.getSimpleUiFrame().isRunning());
			
		}
		
		return true;
	}

	public boolean validateParameters(PipelineSettingsDialog parent) {

        // Parses the "ParameterDefinitions" text; the second element of the pair holds the errors,
        // or null when there are none.
        Pair errResult = ParameterDescriptor.parse(this, getParameterString("ParameterDefinitions", ""));

        if (errResult.second() != null && parent != null) {

            // The dialog only appears when a settings dialog is given; with no parent, parse
            // errors are ignored and whatever parsed is stored.
            parent.tabbedPane.setSelectedComponent(parent.parametersPanel);

			FlexibleDialog dialog = new FlexibleDialog(null, getAppObject(), "convresult.bounds");
			
			try {

				dialog.setBodyText("There were errors compiling the Pipeline parameters definition: \n\n"+errResult.second().toString());
			    dialog.setHeading("Pipeline parameters compile error");
			    dialog.setCancelText("Cancel");
			    dialog.setOkText("Apply anyway");
			    
			    // "Apply anyway" (0) goes on to store the definitions; Cancel (1) returns false and
			    // closing the dialog returns true, both without storing them.
			    int answer = dialog.display();
			    if (answer != 0) { 
			    	return answer != 1;
			    }
			} catch (Exception e) {
			    // A failure while showing the dialog returns true without storing the definitions.
			    return true;
			}
			
		}

	    // Stores the parsed descriptors and takes a new snapshot, so reloadIfNeeded treats these
	    // definitions as accepted.
	    ArrayList resultDescr = (ArrayList) errResult.first();
	    this.setParameterDefinitions(resultDescr);
		this.parameterDefinitionsSnapshot = getParameterStringResolve("ParameterDefinitions", "");
        
		return true;
	}

   /**
	* Refresh pipeline-specific variables such as <block>base</block> and <block>PipelineBase</block>.
    */
   public void updatePipelineVariables() {

	    // - Preset common variables
		setPipelineVariable("base", getBaseDir().toURLString());
		
		// Path variables are written into the store so getPipelineVariableString and UPL code see
		// the current values. The URI variables are removed when their file is missing, so no
		// value from an earlier file remains.
		setPipelineVariable("PipelineBase", getBaseDir().toURLString());
		setPipelineVariable("ParamBase", getParamBaseDir().toURLString());
		setPipelineVariable("PipelineInstanceId", getPipelineId());

		if (getPipelineFile() != null)
		    setPipelineVariable("PipelineURI", getPipelineFile().toURLString());
		else
		    removePipelineVariable("PipelineURI");
		if (getParamFile() != null)
		    setPipelineVariable("ParamURI", getParamFile().toURLString());
		else
		    removePipelineVariable("ParamURI");
		
    }

	/**
	 * Copies the values of the persistent parameters stored in the <code>ParameterSet</code>
	 * into the saved parameters of this pipeline. Does nothing unless this pipeline has been
	 * opened from a parameter set.
	 *
	 * @param silent suppresses warnings and the restoring of the UI bounds
	 */
	public void syncSavedParameters(boolean silent) {

        if (this.isParameterSet()) {
            // The snapshot is taken and simple UI mode forced on before the values are copied.
            parameterDefinitionsSnapshot = getParameterStringResolve("ParameterDefinitions", "");

            setParameter("ShowSimpleUI", Boolean.TRUE);
            if(!silent && (uiController != null))
                uiController.restoreBounds(true);

            ArrayList descrs = getParameterDefinitions();

            for (int k = 0; k < descrs.size(); k++) {
                ParameterDescriptor currentParameter = (ParameterDescriptor)(descrs.get(k));

                String pName = currentParameter.getName();

                // Only persistent parameters are copied; a missing value is only reported when not
                // silent, and the saved value is left unchanged.
                if (currentParameter.isPersistent()) {
                    Object value = this.getParameterStore().getParameter(pName, "value", null);
                    try {
                        if (value == null) {
                            if (!silent)
                                getLogger().message(-167, "the pipeline implementation defines at least one persistent parameter, "+pName+", for which there is no value in this parameter set (please update the parameter set "+getParamFile().toLocalPathString()+")");
                        } else {
                            // The stored type must equal the descriptor's type, with -1 used when
                            // it is missing, and a mismatch is reported and skipped. A stored type
                            // that is not a Long throws, and the catch prints and logs it.
                            long type = ((Long)this.getParameterStore().getParameter(pName, "type", new Long(-1L))).longValue();
                            
                            if (currentParameter.getType() == type)
                                switch (currentParameter.getType()) {
                                case ParameterDescriptor.POPUP: setParameter("saved."+pName, value.toString()); break;
                                // CHECKBOX is stored as a Boolean parsed from the text, so anything
                                // other than "true" (case-insensitive) becomes false.
                                case ParameterDescriptor.CHECKBOX: setParameter("saved."+pName, new Boolean(value.toString())); break;
                                default: setParameter("saved."+pName, value.toString());
                                }
                            else
                                if (!silent) getLogger().message(-125, pName+" of type "+currentParameter.getType(), pName+" of type "+ type, "type conversion error");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        getLogger().message(-1, e);
                    }
                }
            }
        }
    }
    
    public final ParameterSet getParameterStore() {
		
        return parameterStore;

    }
    
	public String runFinalization(LogEventCollector logEvents) {
	    
        // The "custom" default only applies when the parameter is unset; initializeConfiguration
        // sets "signal-error".
        String finalizationMode = getParameterStringResolve("FinalizationMode", "custom");
        String finalizationMessage = null;
        
        // Stays true in custom mode, so any non-null custom message leads to the result dialog
        // below.
        boolean hasProblems = true;
        
        if (finalizationMode.equalsIgnoreCase("custom")) {           
            
            String defaultFinalizationCode = "#namespace module \"http://www.vendor.example/namespace/upcast-realm/module\";\n" +
            "#namespace pipeline \"http://www.vendor.example/namespace/upcast-realm/pipeline\";\n" +
            "\n" +
            "function finalize( $childFinalizationResult as Id ) as Id {\n" +
            "  variable $result as Id := $childFinalizationResult;\n" +
            "\n" +
            "  /* Perform any cleanup/log message forwarding here. */\n" +
            "\n" +
            "  return $result;\n" +
            "}\n" +
            "\n" +
            "\n" +
            "function message-text() as String {\n" +
            "  variable $result as String := \"\";\n" +
            "\n" +
            "  /* Return a non-empty message string to display an error dialog or write the error text to the log. */\n" +
            "\n" +
            "  return $result;\n" +
            "}";

            // Runs the configured finalization code, or the template, whose message-text returns
            // an empty string, against the current DOM; a non-null message sets status icon 0,
            // otherwise icon 3.
            UPLRunner uplRunner = new UPLRunner(getBaseFile(), this.getCatalogResolver(), UPLRunner.importerFor(this), this.getLogger());
            
            try {
                Context context =  new Context(this.getDomDocument(), this, uplRunner, true);
                uplRunner.start(getParameterStringResolve("FinalizationCode", defaultFinalizationCode), context);
                
                finalizationMessage = uplRunner.getMessageText(context);
                
                if (getSimpleUiFrame() != null) {
                    if (finalizationMessage != null)
                        getSimpleUiFrame().setStatusIcon(0);
                    else
                        getSimpleUiFrame().setStatusIcon(3);
                }

            } catch (Exception ex) {
                // If the custom code fails, this method runs again in "signal-warning" mode; if
                // that yields no message, it logs and runs once more in "signal-error" mode. The
                // mode parameter is set back to "custom" after each run, and this path returns
                // without setting the field or scheduling a dialog itself.
                setParameter("FinalizationMode", "signal-warning");
                finalizationMessage = runFinalization(logEvents);
                setParameter("FinalizationMode", "custom");
                
                if(finalizationMessage == null || finalizationMessage.length() == 0) {
                    getLogger().message(-167, "custom pipeline finalization function requests pipeline termination");
                    setParameter("FinalizationMode", "signal-error");
                    finalizationMessage = runFinalization(logEvents);
                    setParameter("FinalizationMode", "custom");
                }

                return finalizationMessage;
            }
            
        } else {
            
            // only signal if there are messages to signal
            int fatalCount = getLogEventCollector().countType(0);
            int errorCount = getLogEventCollector().countType(1);
            int warnCount = getLogEventCollector().countType(2);
            
            // Whether to signal depends on the mode and the counts of log types 0, 1 and 2:
            // "signal-fatal" looks only at type 0, "signal-error" at 0 or 1, "signal-warning" at
            // any of the three. In "signal-fatal" mode with no type 0 events and 2 type 1 events,
            // hasProblems is false, but the message below is still built and stored.
            hasProblems = (finalizationMode.equalsIgnoreCase("signal-fatal") && fatalCount > 0) ||
            (finalizationMode.equalsIgnoreCase("signal-error") && (fatalCount > 0 || errorCount > 0)) ||
            (finalizationMode.equalsIgnoreCase("signal-warning") && (fatalCount > 0 || errorCount > 0 || warnCount > 0));
            
            if(getSimpleUiFrame() != null) {

                // The status icon follows the counts whatever the mode: 0 for type 0 or 1 events,
                // 1 for type 2 only, and 3 when there are none.
                if(fatalCount > 0 || errorCount > 0)
                    getSimpleUiFrame().setStatusIcon(0);
                else if(warnCount > 0)
                    getSimpleUiFrame().setStatusIcon(1);
                else
                    getSimpleUiFrame().setStatusIcon(3);
            
            }

            // The message lists all events of types 0, 1 and 2 whatever the mode, and is null when
            // there are none.
            LogEventCollector onlyImportantLogEvents = getLogEventCollector().extractSignificantEntries(new int[] {0, 1, 2}, null, null);
            if (onlyImportantLogEvents.size() > 0) {
                StringBuffer messageText = new StringBuffer();

                messageText.append("** PIPELINE EXECUTION TERMINATED WITH" + ((fatalCount > 0) ? " FATAL" : "") + " ERRORS **\n\n");
                messageText.append(onlyImportantLogEvents.getAsString());

                finalizationMessage = messageText.toString();
            } else
                finalizationMessage = null;
        }
        
        // The local variable shadows the field; this line stores the result for
        // getFinalizationMessage.
        this.finalizationMessage = finalizationMessage;
        
        if (this.finalizationMessage != null && hasProblems && !finalizationMode.equalsIgnoreCase("continue") && getSimpleUiFrame() != null) {
            
            // The result dialog is queued on the Swing event thread, so this method returns before
            // it appears.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    getSimpleUiFrame().showConversionResult();
                }
            });
        }
        
        return finalizationMessage;
	}
    
    public String getFinalizationMessage() {
    	
        return finalizationMessage;

    }

	@Override
	public Pipeline getPipeline() {
		
		return this;
		
	}

    @Override
    protected ActionResult finishAction(ActionResult actionResult, boolean inException) {
        // In custom mode the UPL finishAction decides the result, and a failure in the code gives
        // TERMINATE; in the other modes a matching log event turns the result into TERMINATE.
        String finalizationMode = getParameterStringResolve("FinalizationMode", "signal-error");

        if (finalizationMode.equalsIgnoreCase("custom")) {
            
            String finalizationCode = getParameterStringResolve("FinalizationCode", "#namespace module \"http://www.vendor.example/namespace/upcast-realm/module\";\n" +
                    "#namespace pipeline \"http://www.vendor.example/namespace/upcast-realm/pipeline\";\n" +
                    "\n" +
                    "function finalize( $childFinalizationResult as Id ) as Id {\n" +
                    "  variable $result as Id := $childFinalizationResult;\n" +
                    "\n" +
                    "  /* Perform any cleanup/log message forwarding here. */\n" +
                    "\n" +
                    "  return $result;\n" +
                    "}\n" +
                    "\n" +
                    "\n" +
                    "function message-text() as String {\n" +
                    "  variable $result as String := \"\";\n" +
                    "\n" +
                    "  /* Return a non-empty message string to display an error dialog or write the error text to the log. */\n" +
                    "\n" +
                    "  return $result;\n" +
                    "}");

            getLogger().detail("fully variable-resolved custom finalization code is:\n"+finalizationCode);
            // The custom code runs against the root DOM and base file of this pipeline, reached
            // through getPipeline.
            UPLRunner uplRunner = new UPLRunner(getPipeline().getBaseFile(), this.getCatalogResolver(), UPLRunner.importerFor(this), this.getLogger());
            
            try {
                Context context = new Context(getPipeline().getDomDocument(), this, uplRunner, true);
                uplRunner.start(finalizationCode, context);
                
                actionResult = uplRunner.finishAction(context, actionResult);
                
            } catch (Exception ex) {
                getLogger().message(-158, ex.toString());
                actionResult = ActionResult.TERMINATE;
                
            }

            // In custom mode finalization runs only for a top-level pipeline ending in TERMINATE;
            // otherwise a frame just gets status icon 3.
            if (this.getLogicalParent() == null && actionResult == ActionResult.TERMINATE)
                runFinalization(getLogEventCollector());
            else if (getSimpleUiFrame() != null)
                getSimpleUiFrame().setStatusIcon(3);
        
        } else {
            
            // The type lists include -1 along with the types runFinalization counts, so those
            // events also lead to TERMINATE.
            if(finalizationMode.equalsIgnoreCase("signal-fatal") && getLogEventCollector().extractSignificantEntries(new int[] {-1, 0}, null, null).size() > 0)
                actionResult = ActionResult.TERMINATE;
            else if(finalizationMode.equalsIgnoreCase("signal-error") && getLogEventCollector().extractSignificantEntries(new int[] {-1, 0, 1}, null, null).size() > 0)
                actionResult = ActionResult.TERMINATE;
            else if(finalizationMode.equalsIgnoreCase("signal-warning") && getLogEventCollector().extractSignificantEntries(new int[] {-1, 0, 1, 2}, null, null).size() > 0)
                actionResult = ActionResult.TERMINATE;
            
            // A nested pipeline forwards the events that pass its own filter to the parent's
            // collector instead of finalizing; a top-level pipeline always runs runFinalization in
            // these modes.
            if (getLogicalParent() != null) {
                LogEventCollector forwardEntries = getLogEventCollector().extractSignificantEntries(getLogEventCollector().getFilter());
                if (forwardEntries != null)
                    for (int i = 0; i < forwardEntries.size(); i++)
                        getLogicalParent().getLogEventCollector().receiveLogEvent(forwardEntries.get(i));
            } else
                runFinalization(getLogEventCollector());

        }
        
        return actionResult;
    }

    @Override
    protected InitializationResult getInitializationResult() {

        InitializationResult result;
        // Runs the configured initialization code, or a template returning EXECUTE; on EXECUTE the
        // configuration is applied again so parameter overrides set by the code take effect, and a
        // UPL error gives TERMINATE.
        String initializationCode = getParameterStringResolve("InitializationCode", 
                "#namespace module \"http://www.vendor.example/namespace/upcast-realm/module\";\n"+
                "#namespace pipeline \"http://www.vendor.example/namespace/upcast-realm/pipeline\";\n"+
                "\n"+
                "function initialize() as Id {\n"+
                "  variable $result as Id := EXECUTE;\n"+
                "\n"+
                "  /* Set parameter overrides.\n"+
                "     Return SKIP when you do not want to execute this module. */\n"+
                "\n"+
                "  return $result;\n"+
                "}\n");
        UPLRunner uplRunner = new UPLRunner(getBaseFile(), this.getCatalogResolver(), UPLRunner.importerFor(this), this.getLogger());

        try {
            Context context = new Context(getDomDocument(), this, uplRunner, true);
            uplRunner.start(initializationCode, context);

            result = uplRunner.initialize(context);
            if (result == InitializationResult.EXECUTE){
                updateConfiguration();
            }
        } catch (AbstractUplException ex) {
            getLogger().message(-158, ex.toString());
            result = InitializationResult.TERMINATE;
        }

        // Check for the required upCast build number (parameter RequiredBuildNumber).
        //  Valid values:
        //	* "" = do not check the build number
        //	* "=<build number>" = exactly match the given build number with the
        //	running base engine
        //	* "<minimum build number>" = require at least a given build number
        //	to run this pipeline
        //	* "<minimum build number>..<maximum build number>" = require a build
        //	number within the given range
        buildCheckResult = 1;

        // The build check is skipped, and the result returned as is, when initialization already
        // decided against running.
        if (result != InitializationResult.EXECUTE)
            return result;

        // A missing parameter gives "0", minimum 0. "=2100" gives 2100..2100, "2000..2200" that
        // range, "2300..2200" a warning and 2300..2300, "2000" at least 2000, and an empty value
        // no limits. Text that does not parse, such as "abc" or "=2100..2200", logs an error and
        // returns TERMINATE.
        String requiredBuild = getParameterStringResolve("RequiredBuildNumber", "0").trim();
        int minimumBuild = 0;
        int maximumBuild = Integer.MAX_VALUE;

        try {
        if (requiredBuild.startsWith("=")) {
            minimumBuild = Integer.parseInt(requiredBuild.substring(1));
            maximumBuild = minimumBuild;
            requiredBuildText = ("with build "+minimumBuild+" (exactly)");
        }
        else if (requiredBuild.contains("..")) {
            minimumBuild = Integer.parseInt(requiredBuild.substring(0, requiredBuild.indexOf("..")));
            maximumBuild = Integer.parseInt(requiredBuild.substring(requiredBuild.indexOf("..") + 2));

            if (minimumBuild > maximumBuild) {

                getLogger().warn("minimum required build number ("+minimumBuild+") is greater than maximum allowed build number ("+maximumBuild+") - using minimum build number as the required exact build number");
                maximumBuild = minimumBuild;

            }

            requiredBuildText = ("with a build number between "+minimumBuild+" and "+maximumBuild);
        }
        else
            if (requiredBuild.length() != 0) {

            minimumBuild = Integer.parseInt(requiredBuild);
            requiredBuildText = ("with a build number of at least "+minimumBuild);

            }
        
        } catch (NumberFormatException ex) {

            // error in required upCast build number specification - [str] : cannot be parsed into an integer number
            this.getLogger().error("error in required upCast build number specification - "+ex.getMessage() + " : cannot be parsed into an integer number");

            return InitializationResult.TERMINATE;

        }

        // determine if we should run the pipeline
        if (getAppObject().getBuild() < minimumBuild || getAppObject().getBuild() > maximumBuild) {

            // The dialog title gets the base name of the instance name in brackets.
            buildSuffix = " [" + (new DiskFile(getModuleInstanceNameUser()).getBaseName()) + "]";

            // In GUI mode the dialog must run on the event thread; from another thread
            // invokeAndWait blocks until the user answers, so buildCheckResult is set before it is
            // read below.
            if(getExecutionEnvironment() == ExecutionEnvironment.GUI) {

                if(!SwingUtilities.isEventDispatchThread()) {
                    try {
                        SwingUtilities.invokeAndWait(new Runnable() {
                            @Override
                            public void run() {
                                OptionDialog dialog = new OptionDialog(null,
                                                                      "error",
                                                                      "upCast Version Error " + buildSuffix,
                                                                      "The pipeline \"" + getModuleInstanceNameUser() + "\" requires "
                                                                      + "upCast RT" + " " + requiredBuildText + "." + "\n"
                                                                      + "(You are running build " + "2094" + ".)",
                                                                      "*Abort|Continue|Check for update");
                                dialog.show();
                                buildCheckResult = dialog.getResult();
                                // Choosing the update check queues it for later, and since its
                                // result is not 1 this run still terminates.
                                if (buildCheckResult == 2)
                                    SwingUtilities.invokeLater(new Runnable() {
                                        @Override
                                        public void run() {
                                            new UpdateChecker(getAppObject()).checkForUpdates(true);
                                        }
                                    });
                            }
                        });
                    } catch (Exception e) {
                        // A failure while showing the dialog is wrapped in UpcastException.
                        throw new UpcastException ("problem with GUI while trying to show dialog: " + e.toString());
                    }
                    
                } else {
                    
                    try {

                        OptionDialog dialog = new OptionDialog(null,
                                                              "error",
                                                              "upCast Version Error " + buildSuffix,
                                                              "The pipeline \"" + getModuleInstanceNameUser() + "\" requires "
                                                              + "upCast RT" + " " + requiredBuildText + "." + "\n"
                                                              + "(You are running build " + "2094" + ".)",
                                                              "*Abort|Continue|Check for update");
                        dialog.show();
                        buildCheckResult = dialog.getResult();
                        if (buildCheckResult == 2)
                            SwingUtilities.invokeLater(new Runnable() {
                                @Override
                                public void run() {
                                    new UpdateChecker(getAppObject()).checkForUpdates(true);
                                }
                            });
                    } catch (Exception e) {
                        throw new UpcastException ("problem with GUI while trying to show dialog: " + e.toString());
                    }
                }

            } else {

                // The pipeline $pipelineName requires upCast $MIN..$MAX. (You are running build $CURRENTBUILD.)
                issueFatal("The pipeline \"" + getModuleInstanceNameUser() + "\" requires "
                        + "upCast RT" + " " + requiredBuildText + ". (You are running build "
                        + "2094" + ".)" + " -> ABORTING!"

                        );
                
                // Outside the GUI a mismatch is logged as fatal and the run aborts, with no
                // prompt.
                buildCheckResult = 0;

            }

            // Only "Continue" (1) lets a pipeline with a mismatching build run.
            if (buildCheckResult != 1)
                return InitializationResult.TERMINATE;

        }

        return result;

    }

    @Override
    public void handleNotification(Notification notification, Object handback) {
        
    }

    public Preferences getAppPreferences() {
        try {
            // Any exception from the application layer gives null.
            return getAppObject().getPreferences();
        } catch (Exception e) {
            return null;
        }
    }

	public final WindowBoundsState getUiController() {
    	
        return uiController;

    }

	@Override
	public String getHumanReadableLoggingContextRepresentation() {
	    // Log events recorded while this pipeline is the logging context are labelled with its
	    // instance name.
	    return getModuleInstanceNameUser();
	}

	public int indexOfModule(ModuleBase module) {
		return getModules().indexOf(module);
	}

    public String getModuleDocumentation() {

        return getParameterString("ModuleDocumentation", "(no documentation available)");
    }

    public Icon getIcon() {
    	
        // Looks for "icon.png" in the pipeline base directory; a missing or unreadable file gives
        // null.
        DiskFile candidate = new DiskFile(getBaseDir().toURLStringNoTrailingSeparator()+"/icon.png");

        if (candidate.exists()) {
        	
            try {
                return new ImageIcon(ImageIO.read(new java.net.URL(candidate.toURLString())));
            } catch (Exception e) {
            }
      }
      
      return null;
      
    }

    public Pipeline getRootPipeline() {

        // Walks all logical parents and keeps the outermost Pipeline, stepping over non-pipeline
        // components; for P1, a module, P2 and then this pipeline, P1 is returned, and a pipeline
        // with no pipeline above it returns itself.
        Pipeline result = this;
        
        ComponentCore current = this;
        
        while ((current = current.getLogicalParent()) != null) {
        	
            if (current instanceof Pipeline)
                result = (Pipeline)current;
		}
        
        return result;
        
    }

    @Override
    public String toString() {
      StringBuilder sb = new StringBuilder();

      sb.append("Pipeline(");
      // Shows the parameter file; a pipeline without one prints "Pipeline(null)".
      sb.append(paramFile);
      sb.append(")");
      return sb.toString();
    }

    @Override
    public CatalogResolver getResolver() {
        // Exposes the current catalog resolver, which applyCatalogs may have swapped for a shared
        // one.
        return this.getCatalogResolver();
    }

    
}
