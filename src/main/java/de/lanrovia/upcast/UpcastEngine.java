package de.lanrovia.upcast;

import de.lanrovia.security.UpcastLicense;
import de.lanrovia.upcast.core.AppFacelessLayer;
import de.lanrovia.upcast.core.ComponentCore;
import de.lanrovia.upcast.modules.ModuleBase;
import de.lanrovia.upcast.util.PipelineRunner;
import de.lanrovia.upcast.util.variable.VariableSubstitutor;
import de.lanrovia.util.Preferences;
import de.lanrovia.util.UpcastException;
import de.lanrovia.util.enc.UnicodeTranslator;
import de.lanrovia.util.inout.DiskFile;
import de.lanrovia.util.inout.InputProxy;
import de.lanrovia.util.log.LogEvent;
import de.lanrovia.util.log.LogSource;
import de.lanrovia.util.log.filter.LogEventFilter;
import de.lanrovia.util.log.helpers.MDC;

import java.io.InputStream;
import java.io.Reader;
import java.util.Map;

import org.apache.xml.resolver.tools.CatalogResolver;

/**
 * A simplified interface for running Upcast modules and pipelines programmatically.
 */
public class UpcastEngine
{

  /***************************************************************************/
  /**                                                                       **/
  /**                 private constants and local attributes                **/
  /**                                                                       **/
  /***************************************************************************/
  
  // module type identifiers, as accepted by 'setModuleType(int)'
  
  public final static int kRTFImporterType                = 1;
  /**
   * Values below are the module type identifiers accepted by setModuleType(int); they are not in
   * ascending order and 12, 16 to 19 are not assigned here.
   */
  public final static int kUPLTreeProcessorType           = 3;
  public final static int kUPLProcessorType               = 4;
  /**
   * Kept only so existing callers still compile; value 2 is not reused by any other constant in
   * this class.
   */
  @Deprecated
  public final static int kGroupingProcessorType          = 2; // obsolete
  public final static int kSectionProcessorType           = 6;
  /**
   * Shares the value 5 with kXMLRawExporterType, so both names select the same module.
   */
  public final static int kXMLExporterType                = 5;
  /** @deprecated */
  @Deprecated
  public final static int kXMLRawExporterType             = 5;
  
  /**
   * These values are passed unchanged to Pipeline.createModuleByIndex, so changing one changes
   * which module a caller gets.
   */
  public final static int kCommandlineProcessorType       = 7;
  public final static int kXSLTProcessorType              = 8;
  public final static int kUnicodeTranslationProcessorType= 9;
  public final static int kCSSExporterType                = 11;
  public final static int kValidationProcessorType        = 10;
  public final static int kPipelineVariablesProcessorType = 13;
  public final static int kXMLImporterType                = 14;
  public final static int kExternalPipelineProcessorType  = 15;
  public final static int kRTFExporterType                = 20;
  
  
  /** the 'pipeline' which does all the work */
  private Pipeline pipeline = null;
  
  /**
   * One layer for the whole process, shared by every engine instance and by the static pipeline
   * helpers; created once in the static initializer.
   */
  private static AppFacelessLayer appLayer = null;

  
  
  
  /***************************************************************************/
  /**                                                                       **/
  /**                       static initialization                           **/
  /**                                                                       **/
  /***************************************************************************/
  
  static {

    // the application layer is held statically, so that callers can re-acquire
    // it later via 'getApplicationObject()'
    appLayer = new AppFacelessLayer();
    // The layer must be initialized before any logging or logger-filter call below or in the
    // constructors uses it.
    appLayer.initialize();
    
    // Startup log lines; the first argument is passed through as a long and is not interpreted
    // here.
    appLayer.logStartup(0L, "starting up in API mode ...");
    appLayer.logStartup(2L, " ");

    appLayer.logStartup(8L, "API mode startup finished");
  }
  
  
  
  
  
  /***************************************************************************/
  /**                                                                       **/
  /**                      private helper functions                         **/
  /**                                                                       **/
  /***************************************************************************/

  protected LogSource currentLogger ()
  {
    // Messages go to the application-wide logger until this instance has a pipeline, for example
    // while a constructor is still running; afterwards they go to the pipeline's own logger.
    if (getPipeline() == null)
      return appLayer.getLogger(); // the application-wide log-output provider
    else
      return getPipeline().getLogger();
  }
  
  
  
  
  /***************************************************************************/
  /**                                                                       **/
  /**                      public object constructors...                    **/
  /**                                                                       **/
  /***************************************************************************/


  /**
   * Instantiates a new UpcastEngine.
   * It is recommended to use this call for any usage of UpcastEngine.
   * @param   userInstanceID        user-provided instance name, useful for mixed files logs
   * @see #UpcastEngine(int,String)
   * @see #UpcastEngine(String,String)
   */
  public UpcastEngine (String userInstanceID)
  throws UpcastException
  {
    // Tags the logging context with the shared application layer; any failure here is swallowed so
    // that logging setup can never stop construction.
    try
    {
      MDC.put("application", UpcastEngine.getApplicationObject());
    }
    catch (Throwable e)
    {
    }
    try
    {
      // The pipeline is top-level (no parent) and runs in API mode, which is what the module
      // licensing check in setModuleType uses.
      this.pipeline = new Pipeline(UpcastEngine.appLayer,/*parent*/null,ModuleBase.ExecutionEnvironment.API,userInstanceID,null/*trace*/);
    }
    catch (Exception e)
    {
      // Any failure while building the pipeline reaches the caller as an UpcastException.
      throw new UpcastException(e);
    }
    // Runs only after the pipeline exists, because debugMessage reads the pipeline's instance
    // name.
    debugMessage("UpcastEngine object instantiated, userInstanceID="+userInstanceID);
  
    appLayer.logStartup(2L, " ");
    
    // Called on every construction, not only once per process.
    appLayer.reestablishOfficeGateway ();
  }


  /**
   * Instantiates a new UpcastEngine using the given <code><b>loggingFilter</b></code>.
   * It is recommended to use this call for any usage of UpcastEngine.
   * @param   loggingFilter         requested logging filter spec
   * @param   userInstanceID        user-provided instance name, useful for mixed files logs
   * @see #setLoggingFilter(String)
   */
  public UpcastEngine (String loggingFilter, String userInstanceID)
  throws UpcastException
  {
    // Failures are swallowed, as in the other constructors.
    try
    {
      MDC.put("application", UpcastEngine.getApplicationObject());
    }
    catch (Throwable e)
    {
    }
    
    // Applied before the pipeline is created, so the filter is already in effect during pipeline
    // setup; it changes the shared, process-wide filter.
    setLoggingFilter(loggingFilter);
    
    try
    {
      // Same top-level API-mode pipeline as the single-argument constructor.
      this.pipeline = new Pipeline(UpcastEngine.appLayer,/*parent*/null,ModuleBase.ExecutionEnvironment.API,userInstanceID,null/*trace*/);
    }
    catch (Exception e)
    {
      throw new UpcastException(e);
    }
    debugMessage("UpcastEngine object instantiated, userInstanceID="+userInstanceID);
  
    appLayer.logStartup(2L, " ");
    
    appLayer.reestablishOfficeGateway ();
  }


  /**
   * Instantiates a new UpcastEngine.
   * <b>Deprecation Notice:</b> the <code><b>debugging</b></code> parameter has been
   * deprecated :: please use the simpler constructor UpcastEngine(String) instead!
   * @param   debugging             turn on debugging log output?
   * @param   userInstanceID        user-provided instance name, useful for mixed files logs
   * @see #setDebuggingMode(boolean)
   * @see #setLoggingLevel(int)
   * @deprecated use {@link #UpcastEngine(String)}
   */
  @Deprecated
  public UpcastEngine (boolean debugging, String userInstanceID)
  throws UpcastException
  {
    // Failures are swallowed, as in the other constructors.
    try
    {
      MDC.put("application", UpcastEngine.getApplicationObject());
    }
    catch (Throwable e)
    {
    }
    
    try
    {
      // Changes the shared application-wide log filter, not just this instance's filter; applied
      // before the pipeline exists.
      setDebuggingMode(debugging);
      // Unlike the non-deprecated constructors, every step here, including the log and gateway
      // calls, is inside the try, so any exception from them is wrapped as an UpcastException.
      this.pipeline = new Pipeline(UpcastEngine.appLayer,/*parent*/null,ModuleBase.ExecutionEnvironment.API,userInstanceID,null/*trace*/);
      debugMessage("UpcastEngine object instantiated, userInstanceID="+userInstanceID);
      
      appLayer.logStartup(2L, " ");
    
      appLayer.reestablishOfficeGateway ();
    }
    catch (Exception e)
    {
      throw new UpcastException(e);
    }
  }


  /**
   * Instantiates a new UpcastEngine.
   * <b>Deprecation Notice:</b> the <code><b>logLevel</b></code> parameter has been
   * deprecated :: please use the simpler constructor UpcastEngine(String) instead!
   * @param   logLevel              the log-level of the engine
   * @param   userInstanceID        user-provided instance name, useful for mixed files logs
   * @see #setLoggingLevel(int)
   * @deprecated use {@link #UpcastEngine(String)}
   */
  @Deprecated
  public UpcastEngine (int logLevel, String userInstanceID)
  throws UpcastException
  {
    // Failures are swallowed, as in the other constructors.
    try
    {
      MDC.put("application", UpcastEngine.getApplicationObject());
    }
    catch (Throwable e)
    {
    }
    
    try
    {
      // Sets the shared application-wide filter from the numeric level before the pipeline is
      // created.
      setLoggingLevel(logLevel);
      // Everything up to the gateway call is wrapped, so any failure reaches the caller as an
      // UpcastException.
      this.pipeline = new Pipeline(UpcastEngine.appLayer,/*parent*/null,ModuleBase.ExecutionEnvironment.API,userInstanceID,null/*trace*/);
      debugMessage("UpcastEngine object instantiated, userInstanceID="+userInstanceID);
    
      appLayer.logStartup(2L, " ");
    
      appLayer.reestablishOfficeGateway ();
    }
    catch (Exception e)
    {
      throw new UpcastException(e);
    }
  }


  
  
  

  /***************************************************************************/
  /**                                                                       **/
  /**                    public conversion functions                        **/
  /**                                                                       **/
  /***************************************************************************/
  
  public Object runModule(final String name)
  throws UpcastException
  {
    // Error code -83 means there is no pipeline; it is also used by both setModuleType variants.
    if (getPipeline() == null) {
      errorMessage("Internal error: Pipeline not instantiated in UpcastEngine.");
      throw new UpcastException(new LogEvent(-83, (Object[]) null));
    }

    // Error code -84 means no module has been set; call setModuleType first.
    if (getPipeline().getModules() == null || getPipeline().getModules().size() < 1) {
      errorMessage("Error: No current module set.");
      throw new UpcastException(new LogEvent(-84, (Object[]) null));
    }

    // Clears the log so that messages collected on failure belong only to this run.
    getPipeline().clearLog();
    
    // get the *top* module object and run it directly
    final ModuleBase currentModule = (ModuleBase) getPipeline().getModules().get(0);
    // The name argument is not used; the module at index 0 is always the one run.
    ComponentCore.ActionResult result = ComponentCore.ActionResult.CONTINUE;
    
    debugMessage("running module "+currentModule.getModuleInstanceNameUser());
    try
    {
        // init, execute and cleanup run in this order, and cleanup runs even when init or execute
        // throws.
        currentModule.init();
        result = currentModule.execute();
        // Any result other than CONTINUE is treated as failure, and the exception carries the
        // pipeline's collected log events.
        if (result != ComponentCore.ActionResult.CONTINUE) throw new UpcastException(getPipeline().getLogEventCollector());
    }
    catch (Exception e)
    {
      // An UpcastException is rethrown as is so its log events are kept; any other exception is
      // wrapped.
      if (e instanceof UpcastException)
        throw (UpcastException)e;
      throw new UpcastException(e);
    }
    finally
    {
        // Always runs, so the module is cleaned up on failure too.
        currentModule.cleanup();
    }
    
    debugMessage("module run finished");
    // Returns the pipeline's component result, not the value of execute().
    return getPipeline().getComponentResult();
  }
  
  
  
  
  
  /***************************************************************************/
  /**                                                                       **/
  /**                         configuration functions                       **/
  /**                                                                       **/
  /***************************************************************************/
  
  /**
   * Replaces the currently set module by a new module of the given type.
   * @param   identifier                  module type identifier, e.g. one of the 'k...Type' constants
   * @return  id encoding under which the module can be addressed in setModuleParameter calls
   */
  public String setModuleType (final int identifier)
  throws UpcastException
  {
    // Error code -83 means there is no pipeline; the message text names a different method but
    // this check guards setModuleType.
    if (getPipeline() == null) {
      errorMessage("Internal Error: Converter not instantiated in setExportFilterType().");
      throw new UpcastException(new LogEvent(-83, (Object[]) null));
    }
    
    // get rid of any currently set modules
    // attention: module[0] is removed repeatedly, since the indexes shift on removal
    while (getPipeline().getModules().size() > 0)
      getPipeline().removeModule(0);
            
    // create new module
    final ModuleBase myModule = Pipeline.createModuleByIndex(identifier);
    // An unknown identifier gives error -85 carrying that identifier; by then the previous modules
    // have already been removed, so the pipeline is left empty.
    if (myModule == null) {
        errorMessage("Error: no implementation found for module of type "+identifier);
        throw new UpcastException(new LogEvent(-85, new Object[]{new Integer(identifier)}));
    }
    // The pipeline must be attached before the licensing check, which reads the pipeline's license
    // and execution environment.
    myModule.setPipeline(getPipeline());    
    
    // check for license
    if (myModule.getLicensingState(getPipeline().getEffectiveLicense(), getPipeline().getExecutionEnvironment()) == UpcastLicense.LicensingState.Unlicensed)
    {
      // Detaches the module again so that a refused module keeps no link to the pipeline; the
      // pipeline stays empty.
      myModule.setPipeline(null);
      throw new UpcastException(new LogEvent(-40, new Object[]{"the supplied license does not include the required (API-) feature(s) for the module '"+myModule.getDisplayedComponentClassName()+"'"}));
    }
    
    // add module to pipeline, always using the default port ('srv0')
    getPipeline().addModule(myModule,"srv0");
    
    // The two components are the module's instance id and the fixed port "srv0"; they are joined
    // into the path expression returned below.
    final String idsall[] = {
      ((ModuleBase) getPipeline().getModules().get(0)).getComponentInstanceID(),
      "srv0",
    };
    ((ModuleBase) getPipeline().getModules().get(0)).updateConfiguration();
    
    // Concatenating the array here logs its identity, not its contents.
    debugMessage("module "+identifier+" '"+((ModuleBase) getPipeline().getModules().get(0)).getModuleInstanceNameUser()+"' set; id="+idsall);
    
    // return a path expression for the module, incl. port
    return de.lanrovia.util.Preferences.calcPathFromComponents(idsall);
  }
  
  
  
  
  /**
   * Replaces the currently set module by a new module of the given type.
   * @param   name                  the designator of the module; either a built-in module ID or a custom plugin
   * @return  path expression for the returned component, incl. port
   */
  public String setModuleType (String name)
  throws UpcastException
  {
    // Error code -83 means there is no pipeline.
    if (getPipeline() == null) {
      errorMessage("Internal Error: Converter not instantiated in setExportFilterType().");
      throw new UpcastException(new LogEvent(-83, (Object[]) null));
    }

    // attention: module[0] is removed repeatedly, since the indexes shift on removal
    while (getPipeline().getModules().size() > 0)
      getPipeline().removeModule(0);
    
    // create new module
    final ModuleBase myModule = Pipeline.createModule(name);
    // An unknown name gives error -85 carrying that name, and leaves the pipeline empty.
    if (myModule == null) {
      errorMessage("Error: no implementation found for module of type '" + name + "'");
      throw new UpcastException(new LogEvent(-85, new Object[]{name}));
    }
    // Must come before the licensing check, which reads pipeline state.
    myModule.setPipeline(getPipeline());  
    
    // check for license
    if (myModule.getLicensingState(getPipeline().getEffectiveLicense(), getPipeline().getExecutionEnvironment()) == UpcastLicense.LicensingState.Unlicensed) {
      // Detaches the refused module; the pipeline is left with no modules.
      myModule.setPipeline(null);
      throw new UpcastException(new LogEvent(-40, new Object[]{"the supplied license does not include the required (API-) feature(s) for the module '" + myModule.getDisplayedComponentClassName() + "'"}));
    }

    // add module to pipeline, always using the default port ('srv0')
    getPipeline().addModule(myModule,"srv0");
    
    // Instance id plus port "srv0", joined into the returned path expression.
    final String idsall[] = {
      ((ModuleBase) getPipeline().getModules().get(0)).getComponentInstanceID(),
      "srv0",
    };
    ((ModuleBase) getPipeline().getModules().get(0)).updateConfiguration();
    
    // The array is logged by identity, not by contents.
    debugMessage("module "+name+" '"+((ModuleBase) getPipeline().getModules().get(0)).getModuleInstanceNameUser()+"' set; id="+idsall);
    
    // return a path expression for the module, incl. port
    return de.lanrovia.util.Preferences.calcPathFromComponents(idsall);
  }

  
  
  
  /**
   * sets a parameter value of the current module.
   * @param   identifier          the 'id' of the module to configure (unused; the current module is always configured)
   * @param   name                name of parameter to set
   * @param   value               value for parameter
   */
  public void setModuleParameter (String identifier, String name, Object value)
  throws UpcastException
  {
    ((ModuleBase) getPipeline().getModules().get(0)).setParameter(name,value);
    ((ModuleBase) getPipeline().getModules().get(0)).updateConfiguration();
  }


  


  /**
   * sets a 'global/static' pipeline parameter.
   * @param   key                 name of parameter to set
   * @param   value               value to set
   */
  public void setPipelineParameter (String key, Object value)
    throws UpcastException
  {
    // A null value throws NullPointerException here, before the parameter is set.
    debugMessage("setting pipeline parameter: name="+key+" value="+(value.toString()));
    getPipeline().setParameter(key,value);
  }
  


  /**
   * sets a 'dynamic' variable value.
   * the 'il:NumberOfTasks' variable is passed to the progress meter instead
   * @param   name                name of variable to set
   * @param   value               value to set
   */
  public void setPipelineVariable (String name, Object value)
    throws UpcastException
  {
    // A null value throws NullPointerException here; for the il:NumberOfTasks check below, a null
    // name throws too.
    debugMessage("setting pipeline variable: name="+name+" value="+(value.toString()));
    // The name is compared case-insensitively, and this variable is never stored as a pipeline
    // variable.
    if (name.equalsIgnoreCase("il:NumberOfTasks")) {
      // 'NumberOfTasks' variable
      try {
          // try to convert to int
          int numberOfTasks = Integer.parseInt(value.toString());
          // Any unparsable value, such as "ten" or "3.5", falls into the catch and sets the task
          // count to 0; "12" sets it to 12.
          getPipeline().getProgressMeter().setTotal((long) numberOfTasks);
      } catch (final Exception exc) {
          // error - set total number of tasks to '0'
          getPipeline().getProgressMeter().setTotal((long) 0);
      }
    } else {
        // generally settable variable
        getPipeline().setPipelineVariable(name,value);
    }
  }
  
  
  
  
  /**
   * queries a 'dynamic' variable value.
   * @param   name                name of variable to query
   */
  public String getPipelineVariable (String name)
  throws UpcastException
  {
    // No Java properties context is passed, so only the pipeline's own variable resolution
    // applies.
    return getPipeline().getPipelineVariableString(name,/*javaProperties*/null);
  }
  

  


  /**
   * sets the 'baseURI' for related data.
   * @param   uri                 name of the URL to set
   */
  public void setPipelineBaseURI (String uri)
    throws UpcastException
  {
    try
    {
      // The base directory is the path part of the URI, while the parameter base directory is
      // built from the full URI using the two-argument DiskFile constructor.
      getPipeline().setBaseDir( (new DiskFile(uri)).getPathOnly() );
      getPipeline().setParamBaseDir(new DiskFile(uri,true));
    }
    catch (Exception e)
    {
        // Any failure while parsing the URI or setting either value reaches the caller as an
        // UpcastException; the first value may already have been set by then.
        throw new UpcastException(e);
    }
  }

  /**
   * Returns the base directory set by setPipelineBaseURI as a URL string.
   */
  public String getPipelineBaseURI ()
    throws UpcastException
  {
    return getPipeline().getBaseDir().toURLString();
  }
  




  /***************************************************************************/
  /**                                                                       **/
  /**                         message logging functions                     **/
  /**                                                                       **/
  /***************************************************************************/
  
  public void debugMessage(final String message)
  {
    // Every message is prefixed with "UpcastEngine[" plus the pipeline's user instance name plus
    // "]: ".
    currentLogger().debug("UpcastEngine["+ getPipeline().getModuleInstanceNameUser()+"]: "+message);
  }

  /**
   * Same prefix as debugMessage, logged at error level.
   */
  public void errorMessage(final String message)
  {
    currentLogger().error("UpcastEngine["+getPipeline().getModuleInstanceNameUser()+"]: "+message);
  }

 
  
  /**
   * displays a warning.
   * @param   message      info or warning text
   */
  public void warningMessage(final String message)
  {
    currentLogger().warn("UpcastEngine["+getPipeline().getModuleInstanceNameUser()+"]: "+message);
  }

  
  
  
  /**
   * displays an info message.
   * @param   message      info or warning text
   */
  public void infoMessage(final String message)
  {
    currentLogger().info("UpcastEngine["+getPipeline().getModuleInstanceNameUser()+"]: "+message);
  }

  
  
 
  /**
   * turn on or off (verbose-)messaging.
   * @param   debugging  if 'true', log level 6 is set via 'setLoggingLevel', otherwise log level 3
   * @see #setLoggingLevel
   * @deprecated use {@link #setLoggingFilter(String)}
   */
  @Deprecated
  public void setDebuggingMode (final boolean debugging)
  {
    // true sets level 6 and false sets level 3; either way the shared application-wide filter
    // changes.
    if (debugging)
      setLoggingLevel(6);
    else
      setLoggingLevel(3);
  }

  /**
   * specifies the logging granularity; note that this affects the 'static'
   * application-wide logger filter.
   * @param   level  the numeric log level
   * @deprecated use {@link #setLoggingFilter(String)}
   */
  @Deprecated
  public void setLoggingLevel (final int level)
  {
    // Converts the numeric level into a filter spec and applies it process-wide, affecting every
    // engine instance.
    UpcastEngine.appLayer.updateExternalLoggerFilter(LogEventFilter.makeFilterSpecFromLogLevel(level));
  }
  
  /**
   * Static and process-wide; usable before any engine instance exists.
   */
  public static void setLoggingFilter (final String logFilterSpec)
  {
    UpcastEngine.appLayer.updateExternalLoggerFilter(logFilterSpec);
  }
  

  /**
   * May return null only while a constructor has not yet created the pipeline.
   */
  private Pipeline getPipeline ()
  {
    return this.pipeline;
  }

  /**
   * Returns the external user label of the engine instance.
   * @return  user-provided instance name, useful for mixed files logs
   */
  public String getInstanceNameUser ()
  {
    // Returns the name the pipeline holds for this instance, which is the name used in the log
    // prefix.
    return getPipeline().getModuleInstanceNameUser();
  }
  






  /***************************************************************************/
  /**                                                                       **/
  /**                         licensing functions                           **/
  /**                                                                       **/
  /***************************************************************************/

  public boolean setLicense (final InputStream stream)
  {
    // A fresh license object is loaded first, so the pipeline's current license is replaced only
    // after loading finishes.
    final UpcastLicense tempLicense = new UpcastLicense();
    if (tempLicense.loadLicense(new InputProxy(stream)))
    {
      // On success the loaded license replaces any previous one.
      getPipeline().setLicense(tempLicense);
      currentLogger().info("setting license from stream succeeded");
      return true;
    }
    else
    {
      // remove any previously set license from the pipeline
      getPipeline().setLicense((UpcastLicense)null);
      currentLogger().info("setting license from stream failed");
      return false;
    }
  }
  
  /**
   * Variables in the URL are expanded against this pipeline before loading, and any exception
   * returns false without being logged.
   */
  public boolean setLicense (final String url)
  {
    // The expansion uses this pipeline's variable context, so pipeline variables set earlier can
    // appear in the path.
    final String realPath = VariableSubstitutor.expandDefault(getPipeline().createVariableResolutionContext(),url); 
    try
    {
      // The path is converted to a local path only for this log line.
      currentLogger().debug("trying to set license "+(new DiskFile(realPath)).toLocalPathString()+"...");
      
        final UpcastLicense tempLicense = new UpcastLicense();
        
        // The license is loaded from the expanded path, not from the URL as given.
        if (tempLicense.loadLicense(new InputProxy(realPath)))
        {
          getPipeline().setLicense(tempLicense);
          currentLogger().debug("setting license from "+realPath+" succeeded");
          return true;
        }
        else
        {
          // the license object is set even if loading failed
          getPipeline().setLicense(tempLicense);
          currentLogger().debug("setting license from "+realPath+" failed");
          return false;
        }
    }
    catch (Exception e)
    {
      // On an exception the previous license stays unless it was already replaced above.
      return false;
    }
  }



  /***************************************************************************/
  /**                                                                       **/
  /**                        encoding functions                             **/
  /**                                                                       **/
  /***************************************************************************/

  public void addCustomEncoding (final InputStream stream)
  throws UpcastException
  {
    // The encoding is registered through the static UnicodeTranslator, so it applies beyond this
    // engine instance.
    try
    {
      UnicodeTranslator.addCustomEncoding(new InputProxy(stream));
      debugMessage("added custom encoding: "+"n/a (stream source)");
    }
    catch (Exception e)
    {
      // The failure is logged at debug level before being rethrown wrapped.
      debugMessage("error adding custom encoding: "+e.getMessage());
      throw new UpcastException(e);
    }
  }
  
  /**
   * Pipeline variables in the URL are expanded before the file is opened.
   */
  public void addCustomEncoding (final String url)
  throws UpcastException
  {
    // The expanded path is used both to load the encoding and in the log message.
    String realPath = VariableSubstitutor.expandDefault(getPipeline().createVariableResolutionContext(),url); 
      
    try
    {
      // Registers the encoding through the static UnicodeTranslator, so it applies beyond this
      // instance.
      UnicodeTranslator.addCustomEncoding(new InputProxy(new DiskFile(realPath)));
      debugMessage("added custom encoding: "+realPath);
    }
    catch (Exception e)
    {
      debugMessage("error adding custom encoding: "+e.getMessage());
      throw new UpcastException(e);
    }
  }



  

  /***************************************************************************/
  /**                                                                       **/
  /**                      font config helper functions                     **/
  /**                                                                       **/
  /***************************************************************************/


  public void setCustomFontConfiguration (final Reader reader)
  throws UpcastException
  {
    // Loads the font configuration into this pipeline only.
    try
    {
      getPipeline().loadFontConfiguration(new InputProxy(reader));
      debugMessage("setting custom standard fonts configuration: n/a (stream source)");
    }
    catch (Exception e)
    {
      // Logged at debug level, then rethrown wrapped as an UpcastException.
      debugMessage("error setting custom 'stdfonts.config': "+e.getMessage());
      throw new UpcastException(e);
    }
  }
  
  /**
   * Pipeline variables in the URL are expanded before loading.
   */
  public void setCustomFontConfiguration (final String url)
  throws UpcastException
  {
    String realPath = VariableSubstitutor.expandDefault(getPipeline().createVariableResolutionContext(),url); 
      
    try
    {
      // Loads the font configuration from the expanded path into this pipeline.
      getPipeline().loadFontConfiguration(new InputProxy(new DiskFile(realPath)));
      debugMessage("setting custom standard fonts configuration: "+realPath);
    }
    catch (Exception e)
    {
      debugMessage("error setting custom 'stdfonts.config': "+e.getMessage());
      throw new UpcastException(e);
    }
  }







  /***************************************************************************/
  /**                                                                       **/
  /**                         catalogs functions                            **/
  /**                                                                       **/
  /***************************************************************************/

  public void addCatalog (final String catalogPath)
  {
    // resolve variables in the path, then add the catalog to this pipeline's resolver
    String realPath = VariableSubstitutor.expandDefault(getPipeline().createVariableResolutionContext(),catalogPath); 
    // The expanded path is handed to the resolver as a URL string.
    getPipeline().getCatalogResolver().addCatalogFile((new DiskFile(realPath)).toURLString());
  }
  
  
  /**
   * Static; adds the catalog at application level through AppFacelessLayer rather than to one
   * pipeline, and the path is passed without variable expansion.
   */
  public static void setCatalog (final String catalogPath)
  {
    AppFacelessLayer.addCatalog(catalogPath);
  }
  
  
  /**
   * Resets the XML catalog path lists of the pipeline.
   */
  public void discardCatalogs ()
  {
    // Affects only this pipeline's catalogs; the global catalogs added through setCatalog are not
    // touched here.
    getPipeline().resetCatalogs();
  }
  
  
  /**
   * Returns the configured CatalogResolver instance.
   * attention: this call returns the *global* application-level instance
   * @return  configured CatalogResolver instance, if available
   * @see org.apache.xml.resolver.tools.CatalogResolver
   */
  public CatalogResolver getCatalogResolver ()
  {
    // Returns the application-wide resolver, not the one that addCatalog adds to.
    return UpcastEngine.getApplicationObject().getGlobalEntityResolver();
  }





  /***************************************************************************/
  /**                                                                       **/
  /**                         messaging functions                           **/
  /**                                                                       **/
  /***************************************************************************/

  public UpcastException getCollectedMessages ()
  {
    // Wraps the collected log events in an exception object that is returned, not thrown.
    return new UpcastException(getPipeline().getLogEventCollector());
  }
  
  public void clearCollectedMessages ()
  {
    // Empties the same collector that runModule reports from on failure.
    getPipeline().getLogEventCollector().clear();
  }
  
  
  /**
   * returns the 'value' of an 'environment entry' key.
   * @param key  the key of the variable, e.g. 'PATH' or 'java.home'
   * @return  the query value, if existing, or 'null'
   */
  public String getEnvironmentValue (final String key)
  {
    try
    {
      // Any failure, including a missing key whose value is null, returns null instead of
      // throwing.
      return getPipeline().getSystemValue(key).toString();
    }
    catch (Exception e)
    {
      return null;
    }
  }
  
  
  




  /***************************************************************************/
  /**                                                                       **/
  /**                      initialize/run conversion                        **/
  /**                                                                       **/
  /***************************************************************************/

  public void initializeConversion ()
  throws UpcastException
  {
    // Pair with cleanupConversion.
    getPipeline().init();
  }
  
  
  
  
  
  public void cleanupConversion ()
  {    
    // cleanup runs first and the stop request is cleared afterwards, so the next run starts
    // without a pending stop.
    getPipeline().cleanup();
    getPipeline().clearStopRequest();
  }
  





  /***************************************************************************/
  /**                                                                       **/
  /**                                COM API                                **/
  /**                                                                       **/
  /***************************************************************************/


  /**
   * creates a <code>UpcastPipeline</code> object, using a specific 'pipeline-path'.
   * @param   fileName   full path name and filename of the .upcfg or .upipe file, or of a
   * compressed .ucpar archive to open/convert
   * @return  the <code>UpcastPipeline</code> object to use for further calls
   */
  public static UpcastPipeline makePipeline (final String fileName)
    throws UpcastException
  {
    // Static; the runner uses the shared application layer and its external logger, not an engine
    // instance.
    PipelineRunner runner;
    
    // Sets a JVM-wide system property, which affects all code in the process and not just this
    // pipeline.
    System.setProperty("java.awt.headless","true"); // run AWT in headless mode
    
    // note: we determine the kind of the pipeline file by
    // checking its extension; this also includes
    // support for compressed '.ucpar' files
    final DiskFile fullPath = (new DiskFile(fileName)).makeAbsolute(null);
    
    try
    {
          // The extension check ignores case, so "x.UCPAR" is opened as an archive; every other
          // extension is treated as separate pipeline files.
          if (fullPath.getExtension().equalsIgnoreCase("ucpar"))
            runner = new PipelineRunner(UpcastEngine.appLayer,null,null,fullPath,UpcastEngine.appLayer.getExternalLogger()); // from compressed archive
          else
            runner = new PipelineRunner(UpcastEngine.appLayer,null,fullPath,null,UpcastEngine.appLayer.getExternalLogger()); // from separate '.upcfg'/'.upipe' files
    }
    catch (UpcastException e)
    {
      // An UpcastException is passed through unchanged so it is not wrapped twice.
      throw e;
    }
    catch (Exception e)
    {
      throw new UpcastException(e);
    }
    return new UpcastPipeline(runner);
  }
  
  /**
   * Same as the three-argument form, with no license override.
   */
  public static Object runPipeline (String fileName, Map fileParams)
    throws UpcastException
  {
    return runPipeline(fileName,fileParams,/*license override*/null);
  }  
  
  /**
   * convenience function; creates a <code>UpcastPipeline</code> object for COM/scripting use from a specific 'pipeline-path', sets
   * all the given parameters, and returns the result of running the pipeline
   * @param   fileName   full path name and filename of the .upcfg or .upipe file, or of a
   * compressed .ucpar archive to open/convert
   * @param   fileParams   map of parameter names/values to apply
   * @param   licenseOverride   optional path of a license file to use instead
   */
  public static Object runPipeline (String fileName, Map fileParams, String licenseOverride)
    throws UpcastException
  {
    // Parameters are applied in the map's iteration order before the license override, and the
    // pipeline runs last.
    UpcastPipeline pl = UpcastEngine.makePipeline(fileName);
    if (fileParams != null) {
      for (Object key : fileParams.keySet()) {
       String name = key.toString();
       // The value is looked up by the key's string form, so a map whose keys are not Strings may
       // return null here.
       Object value = fileParams.get(name);
       pl.setPipelineParameter(name,value); 
      }
    }
    // apply (optional) license override
    if (licenseOverride != null) {
      try {
        // Any failure while setting the override reaches the caller as an UpcastException.
        pl.setLicenseOverride(licenseOverride);
      } catch (Exception e) {
        throw new UpcastException(e);
      }
    }
    // fire!
    return pl.runPipeline();
  }
  
  public Object getPipelineResult ()
  {
    // Returns null only when there is no pipeline; otherwise it returns the same value runModule
    // returns.
    if (getPipeline() != null)
      return getPipeline().getComponentResult();
    else
      return null;
  }
  

	
	


    /***************************************************************************/
    /**                                                                       **/
    /**                     global application-level functions                **/
    /**                                                                       **/
    /***************************************************************************/

    /**
     * Returns the process-wide Application object.
     * @return  the application object to use for further calls
     */
    public static AppFacelessLayer getApplicationObject() {
      // The shared layer created in the static initializer; never null once the class is loaded.
      return UpcastEngine.appLayer;
    }
    
      
     /**
      * Sets the name of the logfile which is maintained on disk, keeping the current filter spec.
      * @param  fullpathAndFilename   full path name and filename of the logfile
      */
     public static void setLogfile(String fullpathAndFilename)
     {
       // Keeps the current filter spec and passes -1 as the external log mode.
       getApplicationObject().getExternalLogger().reconfigure(
           fullpathAndFilename,
           getApplicationObject().getExternalLogger().getFilterspec(),
           -1);
     }
     
     /**
      * Sets the name of the logfile which is maintained on disk as well as the external log mode,
      * keeping the current filter spec.
      * @param  fullpathAndFilename   full path name and filename of the logfile
      * @param  externalLogMode       the external log mode
      */
     public static void setLogfile(String fullpathAndFilename, int externalLogMode)
     {
       // Keeps the current filter spec and uses the given external log mode.
       getApplicationObject().getExternalLogger().reconfigure(
           fullpathAndFilename,
           getApplicationObject().getExternalLogger().getFilterspec(),
           externalLogMode);
     }
  
}
