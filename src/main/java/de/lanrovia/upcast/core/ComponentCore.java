/*
 * Gives pipeline components a shared core of per-instance configuration, logging and a run cycle.
 * Parameters live in the Preferences store under a path built from the internal class name,
 * instance ID and parameter name, and the ...Resolve readers pass stored strings through variable
 * expansion. execute names the logger, calls updateConfiguration and then runAction, which asks
 * getInitializationResult before reset and performAction and always ends in finishAction. The
 * resolve methods turn strings, URIs, streams or proxies into input and output proxies, sending
 * names through the pipeline's catalog resolver. Results and variables are handed on to the
 * pipeline and to a per-component UPL variable store.
 */
package de.lanrovia.upcast.core;

import de.lanrovia.common.Params;
import de.lanrovia.upcast.Pipeline;
import de.lanrovia.upcast.modules.ModuleBase;
import de.lanrovia.upcast.upl.prg.UplException;
import de.lanrovia.upcast.upl.util.UPLVariableStore;
import de.lanrovia.upcast.upl.util.ValueConverter;
import de.lanrovia.upcast.upl.val.UPLValue;
import de.lanrovia.upcast.util.OutputProxyEnhanced;
import de.lanrovia.upcast.util.namespace.QualifiedName;
import de.lanrovia.upcast.util.variable.VariableResolutionContext;
import de.lanrovia.upcast.util.variable.VariableSubstitutor;
import de.lanrovia.upcast.webserver.request.AnalyzedRequest;
import de.lanrovia.upcast.webserver.server.Server;
import de.lanrovia.upcast.webserver.session.Session;
import de.lanrovia.util.Preferences;
import de.lanrovia.util.Utility;
import de.lanrovia.util.inout.DiskFile;
import de.lanrovia.util.inout.InputProxy;
import de.lanrovia.util.inout.OutputProxy;
import de.lanrovia.util.log.LogEvent;
import de.lanrovia.util.log.LogEventCollector;
import de.lanrovia.util.log.LogSource;
import de.lanrovia.util.log.LoggingBridge;
import de.lanrovia.util.log.filter.LogEventFilter;
import de.lanrovia.util.log.helpers.LoggingContextObject;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import javax.management.Notification;
import javax.management.NotificationListener;

import org.apache.xml.resolver.tools.CatalogResolver;

public abstract class ComponentCore implements LoggingContextObject, NotificationListener {
  public static final String kConverterUserInstanceIDParamName = "UserInstanceID";
  public static final String kInstanceIDParamName = "InstanceID";

  /**
   * Returned by execute and runAction; runAction turns any exception from performAction, and a
   * TERMINATE initialization result, into TERMINATE.
   */
  public enum ActionResult {
    CONTINUE, TERMINATE
  }

  /**
   * Chosen by getInitializationResult: EXECUTE runs reset and performAction, SKIP bypasses them
   * with CONTINUE, TERMINATE bypasses them with TERMINATE.
   */
  public enum InitializationResult {
    EXECUTE, SKIP, TERMINATE
  }

  /**
   * Part of every preference path and logger name, so changing it moves the instance to a
   * different parameter namespace.
   */
  protected String componentInstanceID = "";
  /**
   * Field initializers run during construction, while the instance ID is still empty, so this name
   * first reads LOGSRC:<class>#@<hash>; updateConfiguration and execute rebuild it once the ID has
   * been set.
   */
  private LogSource logSource = new LogSource("LOGSRC:"
      + getInternalComponentClassName() + "#" + getComponentInstanceID()
      + "@" + System.identityHashCode(this));
  /**
   * The collector's filter starts from the application-wide filter spec with no parent filter;
   * setLogicalParent later rechains it to the parent's filter via applyLogFilter. The bridge is
   * the process-wide one, so module registry entries created before any application get it too.
   */
  private LogEventCollector logEventCollector = new LogEventCollector("LogCollector "
      + getInternalComponentClassName() + "#" + getComponentInstanceID() + "@"
      + System.identityHashCode(this), logSource,
      new LogEventFilter(LoggingBridge.getLoggingBridge().getFilterspec(), (LogEventFilter) null));
  private ComponentCore logicalParent = null;

  /**
   * Keyed by the runtime class name from getClass(), not by ComponentCore;
   * setComponentUPLVariableStore can replace it, and all UPL accessors below read this field at
   * call time.
   */
  private UPLVariableStore componentUPLVariableStore = new UPLVariableStore(getClass().getName());

  public void setComponentInstanceID(String instanceID) {
    componentInstanceID = instanceID;
  }

  public String getComponentInstanceID() {
    return componentInstanceID;
  }

  /**
   * Every parameter read, write, search and removal in this class goes through the store returned
   * here.
   */
  public abstract Preferences getPreferences();

  /**
   * Joins class name, instance ID and parameter name, so two instances of the same class with IDs
   * A and B keep separate values for the same parameter name.
   */
  public String calcPreferencePath(String parameterName) {
    return Preferences.calcPathFromComponents(new String[] {
        getInternalComponentClassName(), getComponentInstanceID(), parameterName });
  }

  private String getPreferenceString(String parameterName, String defaultValue) {
    return getPreferences().getPreferenceAsString(
        calcPreferencePath(parameterName), defaultValue);
  }

  private int getPreferenceInt(String parameterName, int defaultValue) {
    return getPreferences().getPreferenceAsInt(calcPreferencePath(parameterName), defaultValue);
  }

  private long getPreferenceLong(String parameterName, long defaultValue) {
    return getPreferences().getPreferenceAsLong(calcPreferencePath(parameterName), defaultValue);
  }

  private boolean getPreferenceBoolean(String parameterName, boolean defaultValue) {
    return getPreferences().getPreferenceAsBoolean(calcPreferencePath(parameterName),
        defaultValue);
  }

  private double getPreferenceDouble(String parameterName, double defaultValue) {
    return getPreferences().getPreferenceAsDouble(calcPreferencePath(parameterName),
        defaultValue);
  }

  private Object getPreferenceObject(String parameterName, Object defaultValue) {
    return getPreferences().getPreference(calcPreferencePath(parameterName), defaultValue);
  }

  private ArrayList getPreferenceArray(String parameterName, ArrayList defaultValue) {
    return getPreferences().getPreferenceAsArray(calcPreferencePath(parameterName),
        defaultValue);
  }

  /**
   * Passes the same three-part path to the store, so the search is confined to this instance's
   * namespace.
   */
  public List<String> findPreferences(String particularParameterName) {
    return getPreferences().findPreferences(calcPreferencePath(particularParameterName));
  }

  public final boolean getParameterBoolean(String parameterName, boolean defaultValue) {
    return getPreferenceBoolean(parameterName, defaultValue);
  }

  public final int getParameterInt(String parameterName, int defaultValue) {
    return getPreferenceInt(parameterName, defaultValue);
  }

  public final long getParameterLong(String parameterName, long defaultValue) {
    return getPreferenceLong(parameterName, defaultValue);
  }

  public final double getParameterDouble(String parameterName, double defaultValue) {
    return getPreferenceDouble(parameterName, defaultValue);
  }

  public final String getParameterString(String parameterName, String defaultValue) {
    return getPreferenceString(parameterName, defaultValue);
  }

  public final Object getParameterObject(String parameterName, Object defaultValue) {
    return getPreferenceObject(parameterName, defaultValue);
  }

  public final ArrayList getParameterArray(String parameterName, ArrayList defaultValue) {
    return getPreferenceArray(parameterName, defaultValue);
  }

  public final Rectangle getParameterRectangle(String parameterName, Rectangle defaultValue) {
    return getPreferences().getPreferenceAsRectangle(calcPreferencePath(parameterName),
        defaultValue);
  }

  public final Point getParameterPoint(String parameterName, Point defaultValue) {
    return getPreferences()
        .getPreferenceAsPoint(calcPreferencePath(parameterName), defaultValue);
  }

  public final Dimension getParameterDimension(String parameterName, Dimension defaultValue) {
    return getPreferences().getPreferenceAsDimension(calcPreferencePath(parameterName),
        defaultValue);
  }

  /**
   * The check runs before the write; for state 2 it removes the stored entry and setPreference
   * then writes value at the same path.
   */
  public void setParameter(String parameterName, Object value) {
    checkParameter(parameterName);
    getPreferences().setPreference(calcPreferencePath(parameterName), value);
  }

  // reports deprecated (1) parameters and removes obsolete (2) ones
  protected int checkParameter(String parameterName) {
    int state = Params.getState(parameterName);
    switch (state) {
      case 1:
        getLogger().message(-183, parameterName, "");
        break;
      case 2:
        getLogger().message(-184, parameterName, "");
        removeParameter(parameterName);
        break;
    }
    return state;
  }

  public void removeParameter(String parameterName) {
    getPreferences().removePreference(calcPreferencePath(parameterName));
  }

  public boolean existsParameter(String parameterName) {
    return getPreferences().existsPreference(calcPreferencePath(parameterName));
  }

  public LogEvent issueError(String msg) {
    return getLogger().message(-1, msg);
  }

  public LogEvent issueFatal(String msg) {
    return getLogger().message(-167, msg);
  }

  public LogEvent issueWarning(String msg) {
    return getLogger().message(-174, msg);
  }

  public LogEvent issueMessage(int messageCode, Object[] messageArgs) {
    return getLogger().message(messageCode, messageArgs);
  }

  public LogEvent issueDetail(String msg, Object[] msgArgs) {
    return getLogger().messageOverride(-164, msg, msgArgs);
  }

  public LogEvent issueInfo(String msg) {
    return getLogger().message(-175, msg);
  }

  /**
   * Levels map to three verbosities: 0 to 3 go to debug, 4 to 7 to verbose, anything higher to
   * detail; for example level 5 is logged as verbose. Returns null when debug output is disabled,
   * whatever the level.
   */
  public LogEvent issueDebug(int msgLevel, String msg) {
    if (getLogger().isDebugEnabled()) {
      if (msgLevel <= 3) {
        return getLogger().debug(msg);
      }
      if (msgLevel <= 7) {
        return getLogger().verbose(msg);
      }
      return getLogger().detail(msg);
    }

    return null;
  }

  /**
   * Falls back to the displayed class name when no user name is stored, so start and end messages
   * always have a label.
   */
  public final String getModuleInstanceNameUser() {
    return getParameterString("InstanceNameUser", getDisplayedComponentClassName());
  }

  public final void setModuleInstanceNameUser(String moduleInstanceNameUser) {
    setParameter("InstanceNameUser", moduleInstanceNameUser);
  }

  public LogSource getLogger() {
    return logSource;
  }

  public final LogEventCollector getLogEventCollector() {
    return logEventCollector;
  }

  public abstract String getDisplayedComponentClassName();

  public abstract String getInternalComponentClassName();

  /**
   * Any Throwable from updateConfiguration or runAction is printed and logged as fatal, and the
   * result then stays CONTINUE. The end message reports elapsed wall time in seconds, e.g. 1500 ms
   * becomes 1.5s, and the value of getComponentResult.
   */
  public ActionResult execute() {
    ActionResult actionResult = ActionResult.CONTINUE;
    long lTimeBegin, lTimeEnd;

    lTimeBegin = System.currentTimeMillis();
    lTimeEnd = System.currentTimeMillis();

    // Rebuilt here because the instance ID may have been set after construction.
    getLogger().setName(
        "LOGSRC:" + getInternalComponentClassName() + "#"
            + getComponentInstanceID() + "@" + System.identityHashCode(this));
    issueMessage(-219,
        new Object[] {getModuleInstanceNameUser(), " (ver. " + getVersionString() + ")"});

    try {
      updateConfiguration();
      actionResult = runAction();
    } catch (Throwable t) {
      t.printStackTrace();
      getLogger().fatal(t.toString(), t);
    }

    lTimeEnd = System.currentTimeMillis();
    issueMessage(-220, new Object[] {getModuleInstanceNameUser(),
        "" + (lTimeEnd - lTimeBegin) / 1000.0 + "s", getComponentResult()});

    return actionResult;
  }

  /**
   * With ComponentVersion 2.1 and ComponentBuild 77 this gives "2.1 build 77"; with neither set it
   * gives " build ".
   */
  protected String getVersionString() {
    return getComponentVersion() + " build " + getComponentBuild();
  }

  protected String getComponentVersion() {
    return getParameterStringResolve("ComponentVersion", "");
  }

  protected String getComponentBuild() {
    return getParameterStringResolve("ComponentBuild", "");
  }

  protected InitializationResult getInitializationResult() {
    return InitializationResult.EXECUTE;
  }

  protected abstract ActionResult finishAction(ActionResult actionResult, boolean actionExecuted);

  /**
   * reset runs only on the EXECUTE path, directly before performAction. If performAction throws,
   * actionExecuted stays false and the result becomes TERMINATE, so finishAction can tell a failed
   * run from a skipped one by the flag and result together.
   */
  protected final ActionResult runAction() {
    boolean actionExecuted;
    ActionResult actionResult;
    InitializationResult initializationResult;

    actionResult = ActionResult.CONTINUE;
    actionExecuted = false;

    initializationResult = getInitializationResult();

    if (initializationResult == InitializationResult.EXECUTE) {
      try {
        reset();
        actionResult = performAction();
        actionExecuted = true;
      } catch (Exception e) {
        actionResult = ActionResult.TERMINATE;
        issueFatal(e.toString());
      }
    } else if (initializationResult == InitializationResult.TERMINATE) {
      issueInfo("terminating pipeline execution in " + getModuleInstanceNameUser()
          + " based on the result of its initialize() function");
      actionResult = ActionResult.TERMINATE;
    } else {
      issueInfo("skipping execution of " + getModuleInstanceNameUser()
          + " based on the result of its initialize() function");
    }

    // Reached on every path, including skip and terminate, so subclasses can do their closing work
    // in finishAction.
    return finishAction(actionResult, actionExecuted);
  }

  protected abstract ActionResult performAction();

  /**
   * Also renames the collector, using the LOGCOLL: prefix instead of LOGSRC:; execute calls this
   * before runAction, so overrides run ahead of every action.
   */
  public void updateConfiguration() {
    getLogger().setName(
        "LOGSRC:" + getInternalComponentClassName() + "#"
            + getComponentInstanceID() + "@" + System.identityHashCode(this));
    getLogEventCollector().setName(
        "LOGCOLL:" + getInternalComponentClassName() + "#"
            + getComponentInstanceID() + "@" + System.identityHashCode(this));
  }

  public void initializeConfiguration() {
  }

  public void reset() {
  }

  public void init() {
  }

  /**
   * Clears collected events and asks the application object to drop log writers registered for
   * this component.
   */
  public void cleanup() {
    getLogEventCollector().clear();
    getAppObject().discardLogWriters(this);
  }

  public abstract Pipeline getPipeline();

  public abstract ModuleBase getModule();

  /**
   * The server, session and request defaults are null; callers must allow for that unless a
   * subclass overrides them.
   */
  public Server getServer() {
    return null;
  }

  public Session getSession() {
    return null;
  }

  public AnalyzedRequest getRequest() {
    return null;
  }

  /**
   * Strings and URIs are resolved through the pipeline's catalog resolver against the base
   * directory URL and wrapped as a DiskFile; streams and readers are wrapped; an existing
   * InputProxy is returned unchanged. Any other type, including null, yields null.
   */
  public InputProxy resolveInputSource(Object objSystemId) {
    try {
      String s;
      InputProxy inputProxy;

      if (objSystemId instanceof String) {
        s = objSystemId.toString();
        s = getPipeline().getCatalogResolver().resolve(s, getPipeline().getParamBaseDir().toURLString())
            .getSystemId();
        inputProxy = new InputProxy(new DiskFile(s));
      } else if (objSystemId instanceof URI) {
        s = ((URI) objSystemId).toString();
        s = getPipeline().getCatalogResolver().resolve(s, getPipeline().getParamBaseDir().toURLString())
            .getSystemId();
        inputProxy = new InputProxy(new DiskFile(s));
      } else if (objSystemId instanceof InputStream) {
        inputProxy = new InputProxy((InputStream) objSystemId);
      } else if (objSystemId instanceof Reader) {
        inputProxy = new InputProxy((Reader) objSystemId);
      } else if (objSystemId instanceof InputProxy) {
        inputProxy = (InputProxy) objSystemId;
      } else {
        inputProxy = null;
      }

      return inputProxy;
    } catch (Exception e) {
      if (objSystemId != null) {
        String s;

        s = objSystemId.toString();
        try {
          return new InputProxy(new DiskFile(s));
        } catch (Exception ex) {
          getLogger().debug(
              "could not resolve " + objSystemId + " to an InputProxy: returning null");
          return null;
        }

      } else {
        return null;
      }
    }
  }

  /**
   * For a string, each line of text becomes one source and null results are kept in the list; for
   * a List, each element is resolved on its own and null results are dropped. Any other argument
   * gives a one-element list. An exception stops the loop and the entries gathered so far are
   * returned.
   */
  public ArrayList<InputProxy> resolveInputSourceArray(Object objSystemId) {
    ArrayList<InputProxy> arrInputSource = new ArrayList<InputProxy>();
    InputProxy singleInputSource;

    try {
      if (objSystemId instanceof String) {
        ArrayList lSystemIds = Utility.splitTextToLines(objSystemId.toString(), true, true);

        for (int sysIdIndex = 0; sysIdIndex < lSystemIds.size(); sysIdIndex++) {
          singleInputSource = resolveInputSource(lSystemIds.get(sysIdIndex).toString());
          arrInputSource.add(singleInputSource);
        }
      } else if (objSystemId instanceof List) {
        List lSystemIds = (List) objSystemId;

        for (int sysIdIndex = 0; sysIdIndex < lSystemIds.size(); sysIdIndex++) {
          singleInputSource = resolveInputSource(lSystemIds.get(sysIdIndex));
          if (singleInputSource != null)
            arrInputSource.add(singleInputSource);
        }
      } else {
        singleInputSource = resolveInputSource(objSystemId);
        arrInputSource.add(singleInputSource);
      }

    } catch (Exception e) {
      e.printStackTrace();
    }

    return arrInputSource;
  }

  /**
   * Works like resolveInputSource, but file paths are made absolute against the user.dir system
   * property. An empty string matches no branch and returns null.
   */
  public OutputProxy resolveOutputDestination(Object objSystemId) {
    try {
      String s;
      OutputProxy outputProxy;

      if (objSystemId instanceof String && ((String) objSystemId).length() > 0) {
        s = objSystemId.toString();
        s = getPipeline().getCatalogResolver().resolve(s, getPipeline().getParamBaseDir().toURLString())
            .getSystemId();
        outputProxy = new OutputProxy(new DiskFile(s).makeAbsolute(System
            .getProperty("user.dir", "")));
      } else if (objSystemId instanceof URI) {
        s = ((URI) objSystemId).toString();
        s = getPipeline().getCatalogResolver().resolve(s, getPipeline().getParamBaseDir().toURLString())
            .getSystemId();
        outputProxy = new OutputProxy(new DiskFile(s).makeAbsolute(System
            .getProperty("user.dir", "")));
      } else if (objSystemId instanceof OutputStream) {
        outputProxy = new OutputProxy((OutputStream) objSystemId);
      } else if (objSystemId instanceof Writer) {
        outputProxy = new OutputProxy((Writer) objSystemId);
      } else if (objSystemId instanceof OutputProxy) {
        outputProxy = (OutputProxy) objSystemId;
      } else {
        outputProxy = null;
      }

      return outputProxy;
    } catch (Exception e) {
      // Fallback for a thrown exception: the unresolved toString becomes an absolute DiskFile; if
      // that fails too, null is returned with a debug message.
      if (objSystemId != null) {
        String s;
        OutputProxy outputProxy;

        s = objSystemId.toString();
        try {
          outputProxy = new OutputProxy(new DiskFile(s).makeAbsolute(System
              .getProperty("user.dir", "")));
          return outputProxy;
        } catch (Exception ex) {
          getLogger().debug(
              "could not resolve " + objSystemId + " to an OutputProxy: returning null");
          return null;
        }

      } else {
        return null;
      }
    }
  }

  /**
   * Like resolveOutputDestination, with two extras: a string starting with upcast: or equal to "-"
   * skips the catalog and goes to OutputProxyEnhanced together with componentLocalVariables; and
   * only an OutputProxyEnhanced instance passes through unchanged.
   */
  public OutputProxyEnhanced resolveOutputDestinationEnhanced(Object objSystemId,
                                                              ComponentCore componentLocalVariables) {
    try {
      String s;
      OutputProxyEnhanced outputProxy;

      if (objSystemId instanceof String && ((String) objSystemId).length() > 0) {
        if (objSystemId.toString().startsWith("upcast:")
            || objSystemId.toString().equals("-")) {
          outputProxy = new OutputProxyEnhanced(objSystemId.toString(),
              componentLocalVariables);
        } else {
          s = objSystemId.toString();
          s = getPipeline().getCatalogResolver()
              .resolve(s, getPipeline().getParamBaseDir().toURLString()).getSystemId();
          outputProxy = new OutputProxyEnhanced(new DiskFile(s).makeAbsolute(System
              .getProperty("user.dir", "")));
        }
      } else if (objSystemId instanceof URI) {
        s = ((URI) objSystemId).toString();
        s = getPipeline().getCatalogResolver().resolve(s, getPipeline().getParamBaseDir().toURLString())
            .getSystemId();
        outputProxy = new OutputProxyEnhanced(new DiskFile(s).makeAbsolute(System
            .getProperty("user.dir", "")));
      } else if (objSystemId instanceof OutputStream) {
        outputProxy = new OutputProxyEnhanced((OutputStream) objSystemId);
      } else if (objSystemId instanceof Writer) {
        outputProxy = new OutputProxyEnhanced((Writer) objSystemId);
      } else if (objSystemId instanceof OutputProxyEnhanced) {
        outputProxy = (OutputProxyEnhanced) objSystemId;
      } else {
        outputProxy = null;
      }

      return outputProxy;
    } catch (Exception e) {
      // This fallback always builds a DiskFile from toString, even for an upcast: or "-" string
      // whose first constructor threw.
      if (objSystemId != null) {
        String s;
        OutputProxyEnhanced outputProxy;

        s = objSystemId.toString();
        try {
          outputProxy = new OutputProxyEnhanced(new DiskFile(s).makeAbsolute(System
              .getProperty("user.dir", "")));
          return outputProxy;
        } catch (Exception ex) {
          getLogger().debug(
              "could not resolve " + objSystemId
                  + " to an OutputProxyEnhanced: returning null");
          return null;
        }

      } else {
        return null;
      }
    }
  }

  /**
   * A new resolution context is created on each call, so expansion sees the variables current at
   * that moment.
   */
  public String expandVariables(String text) {
    VariableResolutionContext variableResolutionContext = createVariableResolutionContext();
    return VariableSubstitutor.expandDefault(variableResolutionContext, text);
  }

  public abstract VariableResolutionContext createVariableResolutionContext();

  public final String getParameterStringResolve(String parameterName, String defaultValue) {
    String paramString = getParameterString(parameterName, defaultValue);

    VariableResolutionContext variableResolutionContext = createVariableResolutionContext();
    return VariableSubstitutor.expandDefault(variableResolutionContext, paramString);
  }

  /**
   * The default is turned into text first, so an absent parameter expands to "42" and parses back
   * to 42. A value that expands to non-numeric text such as abc throws NumberFormatException and
   * the default is returned.
   */
  public final int getParameterIntResolve(String parameterName, int defaultValue) {
    String strValue = getParameterString(parameterName, Integer.toString(defaultValue));

    try {
      VariableResolutionContext variableResolutionContext = createVariableResolutionContext();
      return Integer.parseInt(VariableSubstitutor.expandDefault(variableResolutionContext,
          strValue));
    } catch (NumberFormatException e) {
      return defaultValue;
    }
  }

  public final double getParameterDoubleResolve(String parameterName, double defaultValue) {
    String strValue = getParameterString(parameterName, Double.toString(defaultValue));

    try {
      VariableResolutionContext variableResolutionContext = createVariableResolutionContext();
      return Double.parseDouble(VariableSubstitutor.expandDefault(variableResolutionContext,
          strValue));
    } catch (NumberFormatException e) {
      return defaultValue;
    }
  }

  /**
   * new Boolean(String) is true only for "true" in any letter case; text such as yes becomes false
   * rather than the default. The catch only comes into play when creating the context or expanding
   * throws.
   */
  public final boolean getParameterBooleanResolve(String parameterName, boolean defaultValue) {
    String strValue = getParameterString(parameterName, Boolean.toString(defaultValue));

    try {
      VariableResolutionContext variableResolutionContext = createVariableResolutionContext();
      return new Boolean(VariableSubstitutor.expandDefault(variableResolutionContext, strValue)).booleanValue();
    } catch (Exception e) {
      return defaultValue;
    }
  }

  /**
   * Builds a new list: string elements are expanded, each with a fresh context, and other elements
   * are copied as they are, so the stored list is left unchanged.
   */
  public final ArrayList getParameterArrayResolve(String parameterName, ArrayList defaultValue) {
    ArrayList arrValue = getParameterArray(parameterName, defaultValue);
    ArrayList arrValueResolved = new ArrayList();

    for (int i = 0; i < arrValue.size(); i++) {
      Object objValue = arrValue.get(i);

      if (objValue instanceof String) {
        VariableResolutionContext variableResolutionContext = createVariableResolutionContext();
        String strValueResolved = VariableSubstitutor.expandDefault(variableResolutionContext,
            objValue.toString());
        arrValueResolved.add(strValueResolved);
      } else
        arrValueResolved.add(objValue);
    }

    return arrValueResolved;
  }

  /**
   * When the stored value is a string, it is read again as a string with a null default and
   * expanded; if that comes back null, the raw object is returned instead.
   */
  public final Object getParameterObjectResolve(String parameterName, Object defaultValue) {
    Object objValue = getParameterObject(parameterName, defaultValue);
    if (objValue instanceof String) {
      String strValue = getParameterStringResolve(parameterName, null);

      if (strValue == null)
        return objValue;
      return strValue;
    } else
      return objValue;
  }

  /**
   * The spec comes from the LogFilterSpec parameter, expanded, and the collector's filter is
   * rebuilt against the parent filter. The resulting spec is written back only for an instance
   * with a non-empty ID, so no entry is stored under a path with an empty ID component.
   */
  protected void applyLogFilter(LogEventFilter parentLogFilter) {
    String logFilterSpec = getParameterStringResolve("LogFilterSpec",
        LogEvent.getLevelName(-2));

    getLogEventCollector().getFilter().updateFilter(logFilterSpec, parentLogFilter, null);

    if (!getComponentInstanceID().equals("")) {
      setParameter("LogFilterSpec", getLogEventCollector().getFilter().getSpec());
    }
  }

  public final ComponentCore getLogicalParent() {
    return logicalParent;
  }

  /**
   * Passing null only clears the link; the current filter stays as it is.
   */
  public final void setLogicalParent(ComponentCore logicalParent) {
    this.logicalParent = logicalParent;

    if (getLogicalParent() != null)
      applyLogFilter(getLogicalParent().getLogEventCollector().getFilter());
  }

  /**
   * Logs one fixed message and ignores the notification's content and handback.
   */
  @Override
  public void handleNotification(Notification notification, Object handback) {
    getLogger().message(-198, null);
  }

  /**
   * The result is the pipeline variable ModuleResult, one name per pipeline, so each component
   * that sets it overwrites the previous value; without a pipeline this returns null.
   */
  public Object getComponentResult() {
    if (getPipeline() != null)
      return getPipeline().getPipelineVariable("ModuleResult", null);
    else
      return null;
  }

  /**
   * The value is normalized by ValueConverter before storing; without a pipeline the call does
   * nothing.
   */
  protected void setModuleResult(Object result) {
    if (getPipeline() != null)
      getPipeline().setPipelineVariable("ModuleResult", ValueConverter.normalize(result));
  }

  public abstract AppFacelessLayer getAppObject();

  /**
   * Unlike the result methods these call getPipeline() without a null check, so a pipeline must be
   * present.
   */
  public Object getPipelineVariable(String variableName, Object defaultValue) {
    return getPipeline().getPipelineVariable(variableName, defaultValue);
  }

  public String getPipelineVariableString(String variableName, String defaultValue) {
    return getPipeline().getPipelineVariableString(variableName, defaultValue);
  }

  public void setPipelineVariable(String variableName, Object value) {
    getPipeline().setPipelineVariable(variableName, value);
  }

  public void removePipelineVariable(String variableName) {
    getPipeline().removePipelineVariable(variableName);
  }

  public final UPLVariableStore getComponentUPLVariableStore() {
    return componentUPLVariableStore;
  }

  /**
   * Replaces the store used by all UPL variable methods below; variables held in the old store are
   * no longer visible through this component.
   */
  public final void setComponentUPLVariableStore(UPLVariableStore uplVariableStore) {
    this.componentUPLVariableStore = uplVariableStore;
  }

  /**
   * Reports whether the variable is locked in the component's store.
   */
  public boolean getUPLVariableModifierFinal(QualifiedName qn) throws UplException {
    return componentUPLVariableStore.isLocked(qn);
  }

  public int getUPLVariableAssociatedType(QualifiedName qn) throws UplException {
    return componentUPLVariableStore.getType(qn);
  }

  public UPLValue getUPLVariableValue(QualifiedName qn) {
    return componentUPLVariableStore.getValue(qn);
  }

  public void setUPLVariableValue(QualifiedName qn, int modifier, UPLValue value)
      throws UplException {
    componentUPLVariableStore.setValue(qn, modifier, value);
  }

  public boolean existsUPLVariable(QualifiedName qn) {
    return componentUPLVariableStore.isDefined(qn);
  }


  public abstract CatalogResolver getResolver();

}
