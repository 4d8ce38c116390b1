package de.lanrovia.upcast.upl.util;

import de.lanrovia.upcast.core.ComponentCore;
import de.lanrovia.upcast.core.UpcastDocument;
import de.lanrovia.upcast.modules.ModuleBase;
import de.lanrovia.upcast.modules.impl.RTFImporter;
import de.lanrovia.upcast.modules.impl.util.ElementSplitter;
import de.lanrovia.upcast.modules.impl.util.Grouper;
import de.lanrovia.upcast.rtf.RTFStyle;
import de.lanrovia.upcast.upl.prg.AbstractUplException;
import de.lanrovia.upcast.upl.prg.UplException;
import de.lanrovia.upcast.upl.prg.UplSheet;
import de.lanrovia.upcast.upl.val.UPLString;
import de.lanrovia.upcast.upl.val.UPLValue;
import de.lanrovia.upcast.upl.val.UPLVoid;
import de.lanrovia.upcast.util.namespace.QualifiedName;
import de.lanrovia.util.Pair;
import de.lanrovia.util.UpcastException;
import de.lanrovia.util.inout.DiskFile;
import de.lanrovia.util.log.LogEvent;
import de.lanrovia.util.log.LogEventCollector;
import de.lanrovia.util.log.LogSource;
import de.lanrovia.util.log.StaticLogger;
import de.lanrovia.util.markup.XNode;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;

import javax.xml.transform.URIResolver;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class contains context for evaluating a UPL file.
 */
public class UPLRunner {

  /**
   * Holds the per-run state for evaluating a UPL sheet: the loaded sheet, parameter stack, style
   * stack, stop and failure flags, and log collectors by scope.
   */
  protected UplSheet sheet = null;

  private int scopeDepth = 0;

  private ParameterStack parameterStack = null;

  /**
   * Values that were provided from outside.
   */
  private Hashtable<String, UPLValue> providedValues = null;

  private Stack<RTFStyle> styleStack = null;
  private UPLString ruleMode = null;
  private boolean stopRequested = false;
  private boolean failed = false;
  private DiskFile file = null;
  private URIResolver resolver = null;
  private LogSource logSource = null;
  private RTFImporter importer = null;

  /**
   * Keys have the form "<scopeDepth>#<name>"; the pruning and lookup code splits them at the first
   * '#'.
   */
  private HashMap<String, LogEventCollector> collectorsByKey = new HashMap<>();

  private int markupLevel = 1;

  private int processingDepth = 0;

  private int stepMode = 0;

  private int stepLine = 0;

  private QualifiedName replacementElementName = null;

  public UPLRunner(DiskFile file,
                   URIResolver resolver,
                   RTFImporter importer,
                   LogSource logSource) {
    this.resolver = resolver;
    this.file = file;
    this.importer = importer;
    this.logSource = logSource;
    providedValues = new Hashtable<>();
  }

  /**
   * Load a UPL program.
   */
  public void start(String code, Context context) throws AbstractUplException {
    // Resets all per-run state, so one runner can be started again.
    parameterStack = new ParameterStack(this);
    ruleMode = new UPLString("break");
    stopRequested = false;
    failed = false;

    // create style stack
    styleStack = new Stack<>();
    if (importer != null) {
      // The style stack starts with a base style only when an importer is present; without one it
      // stays empty.
      styleStack.push(new RTFStyle(importer));
    }

    stopRequested = false;
    failed = false;

    // The sheet is loaded before initGlobals, so the global initializers can see the loaded
    // program.
    sheet = new ProgramLoader().load(code, file.toURLString(), resolver, context);
    sheet.matchBreakpoints();

    // initialize globals
    sheet.initGlobals(context);
  }

  /**
   * Communicate an value which was already converted to a proper <code>UPLValue</code>.
   */
  public void provideValue(String k, UPLValue v) {
    if (providedValues.containsKey(k)) {
      getLogSource().info(
          "Value for parameter '" + k + "' was already provided ("
              + providedValues.get(k).getAsUPL()
              + ") and will now be overwritten (" + v.getAsUPL() + ")."
      );
    }
    providedValues.put(k, v);
  }

  public final LogSource getLogSource() {
    return logSource;
  }

  public UPLValue evaluate(Context context) throws AbstractUplException {
    try {
      // Each sheet evaluation starts in the sheet's defaultRuleMode.
      setRuleMode(new UPLString(
          sheet.getFunctionTable().getSetting("defaultRuleMode").getAsString()
      ));
      return sheet.evaluate(context);
    } catch (AbstractUplException ex) {
      // Any UPL failure marks the runner as failed, so runOnNode later chooses errorFinalize over
      // finalize.
      failed = true;
      throw ex;
    }
  }

  /**
   * Process a DOM node in PPLP-fashion.
   */
  public Node processNode(ComponentCore module, Node node) throws UpcastException {

    // Once a stop is requested, the remaining nodes are returned unchanged and not evaluated.
    if (isStopRequested()) {
      return node;
    }

    // Called for its side effect of getting or creating the XNode for this node before the context
    // is built; the result is unused.
    module.getPipeline().getUpcastDocument().getXNode(node);

    // 1) run the rules on entering the node
    Context current = new Context(node, module, this, true);

    if (getLogSource().isDebugEnabled()) {
      module.issueDetail("PPL @ {0}: style={1}", new Object[]{
        node.getNodeName().intern(),
        current.getMarkupState().toString().intern()
      });
    }

    XNode mn;
    try {
      evaluate(current);
      // Rules may replace the context node, so the node is reread after evaluation.
      node = current.getContextNode();

      mn = module.getPipeline().getUpcastDocument().getXNode(node);
      mn.setStyleFlag(true); // this node has a style assigned to it

      // A rule mode of "exit" stops the rest of the traversal.
      if (current.getRuleMode().equals(new UPLString("exit"))) {
        setStopRequested(true);
      }

      if (isStopRequested()) {
        return node;
      }

      // leave node immediately if the pipeline was aborted
      if (module.getPipeline().isStopRequested()) {
        throw new UpcastException(
            module.issueMessage(-142, (Object[]) null)
        );
      }

    } catch (AbstractUplException ex) {
      // A UPL error is reported and stops the traversal, but it is not rethrown to the caller.
      module.issueMessage(-158, new Object[] {ex.toString()});
      setStopRequested(true);
      return node; // stop immediately
    } catch (UpcastException uex) {
      throw uex;
    }

    // 2) process the children
    {
      // Children are skipped for section nodes and when the rules disabled the context.
      if (!mn.isSectionFlag() && current.isEnabled()) {
        processChildren(module, node);
      }
    }

    // since current.node has been changed when we were
    // processing children, we must update
    node = current.getContextNode();

    // 3) run leave events
    boolean do_leave = false;
    try {
      // Leave events are off when the setting is missing or cannot be read.
      do_leave = current.getCurrentModuleCall().getSetting("leaveEvents").getEffectiveBooleanValue();
    } catch (Exception uex) {
      do_leave = false;
    }

    if (do_leave) {
      module.getPipeline().getUpcastDocument().getXNode(node);
      // The leave pass uses a fresh Context with the entering flag set to false.
      current = new Context(node, module, this, false);
      try {
        evaluate(current);
        // update node hook now since it may have changed
        node = current.getContextNode();
        // lock node
        module.getPipeline().getUpcastDocument().getXNode(node).setLockFlag(true);

        if (current.getRuleMode().equals(new UPLString("exit"))) {
          setStopRequested(true);
        }
        if (isStopRequested()) {
          return node; // stop immediately
        }
      } catch (AbstractUplException ex) {
        module.issueMessage(-158, new Object[] {ex.toString()});
        setStopRequested(true);
        return node; // stop immediately
      } catch (UpcastException uex) {
        throw uex;
      }

      // leave node immediately if the pipeline was aborted
      if (module.getPipeline().isStopRequested()) {
        throw new UpcastException(
            module.issueMessage(-142, (Object[]) null)
        );
      }
    }

    return node;
  }

  /**
   * Process all trailing child nodes of the provided one.
   */
  protected void processChildren(ComponentCore module, Node node)
      throws UpcastException {

    if (!node.hasChildNodes()) {
      return;
    }

    // Each child may be replaced or moved during processing, so the next sibling is taken from the
    // node that processNode returns.
    Node next = node.getFirstChild();

    Node handled;

    while (next != null) {
      handled = processNode(module, next);

      // The next sibling is read before a section node is detached; after removal it would no
      // longer be reachable.
      next = handled.getNextSibling();

      if (module.getPipeline().getUpcastDocument().getXNode(handled).isSectionFlag()) {
        UpcastDocument.removeChildNode(handled.getParentNode(), handled);
      }
    }
  }

  public final boolean isStopRequested() {
    return stopRequested;
  }

  public final void setStopRequested(boolean stopRequested) {
    this.stopRequested = stopRequested;
  }

  public UPLString getRuleMode() {
    return ruleMode;
  }

  public void setRuleMode(UPLString ruleMode) {
    this.ruleMode = ruleMode;
  }

  /** The element name regex markup groups get instead of the internal block/inline element. */
  public QualifiedName getReplacementElementName() {
    return replacementElementName;
  }

  /**
   * Gives an element created during processing (a split clone) the runner's base style; callers
   * copy the state of the original over it afterwards.
   */
  public void attachStyle(Element element) {
    if (styleStack != null && !styleStack.empty()) {
      try {
        UpcastDocument.getDetachedXNode(element).setParagraphStyle(styleStack.peek());
      } catch (UpcastException e) {
        getLogSource().info("no style attached to " + element.getNodeName() + ": " + e);
      }
    }
  }

  /** Debugger: 3 stops at every program, 4 at the next line after the one set by setNextStop. */
  public int getStepMode() {
    return stepMode;
  }

  public int getStepLine() {
    return stepLine;
  }

  /** The debug dialog's choice: 1 resume, 3 step, 4 next line. */
  public void setDebugAction(int action) {
    this.stepMode = action;
  }

  public void setNextStop(int line) {
    this.stepLine = line;
  }

  /** Hooks of the parameter stack, called with the new number of frames. */
  public void onFramePushed(int frameCount) {
  }

  public void onFramePopped(int frameCount) {
  }

  public ParameterStack getParameterStack() {
    return parameterStack;
  }

  public Hashtable<String, UPLValue> getProvidedValues() {
    return providedValues;
  }

  public final UplSheet getSheet() {
    return sheet;
  }

  public final boolean hasFailed() {
    return failed;
  }

  public final RTFImporter getImporter() {
    return importer;
  }

  public static final RTFImporter importerFor(ComponentCore module) {
    // The importer is cached as a pipeline variable, so every module in a pipeline shares one
    // instance.
    RTFImporter i =
        (RTFImporter)module.getPipeline().getPipelineVariable("rtfimport:ImporterObject", null);
    if (i == null) {
      module.getPipeline().setPipelineVariable(
          "rtfimport:ImporterObject",
          new RTFImporter(module.getPipeline())
      );
      // Calls itself once more to read back the instance it just stored.
      return importerFor(module);
    } else {
      return i;
    }
  }

  public ComponentCore.InitializationResult initialize(Context context) throws AbstractUplException {
    return sheet.runInitializeResult(context);
  }

  public ComponentCore.ActionResult finishAction(Context context, ComponentCore.ActionResult result) throws AbstractUplException {
    return sheet.runFinalizeResult(context, result);
  }

  public UPLValue runErrorFinalize(Context context) throws UplException {
    return sheet.runErrorFinalize(context);
  }

  public UPLValue runFinalize(Context context) throws UplException {
    return sheet.runFinalize(context);
  }

  public UPLValue runInitialize(Context context) throws UplException {
    return sheet.runInitialize(context);
  }

  public UPLValue runMain(Context context) throws UplException {
    return sheet.runMain(context);
  }

  public String getMessageText(Context context) throws UplException {
    String s = sheet.getMessageText(context).getAsString();
    // An empty message text is reported as null.
    if (s.equals("")) {
      return null;
    } else {
      return s;
    }
  }

  public boolean hasBodyContent() {
    return sheet.getBody().getRuleCount() > 0;
  }

  public void setScopeDepth(int scopeDepth) {
    this.scopeDepth = scopeDepth;
  }

  /**
   * Sets the scope depth and drops the collectors registered on deeper scopes.
   */
  public void enterScope(int newDepth) {
    // Passing depth+1 drops the collectors registered deeper than the scope being entered, and
    // keeps those at newDepth and above.
    pruneCollectors(newDepth + 1);
    scopeDepth = newDepth;
  }

  /**
   * Removes and unregisters the collectors registered on scopes at or below the given level.
   *
   * @param depthLevel the lowest scope level whose collectors are removed
   */
  private void pruneCollectors(int depthLevel) {
    // looping over the hash
    for (Iterator<String> i = collectorsByKey.keySet().iterator(); i.hasNext(); ) {
      String key = i.next().toString();
      // The scope depth is the number in front of the first '#'; a key without '#' would make
      // parsing fail.
      int level = Integer.parseInt(key.substring(0, key.indexOf('#')));

      if (level >= depthLevel) {
        LogEventCollector collector = collectorsByKey.get(key);
        // The entry is removed through the iterator before unregistering, which keeps the
        // iteration valid while the map shrinks.
        i.remove();
        collector.unregisterFromAll();
      }
    }
  }

  /**
   * Registers a collector for the current scope; it is removed again when a
   * lower scope is entered.
   *
   * @return <code>false</code> if a collector of that name is already registered
   */
  public boolean registerCollector(String name, LogEventCollector collector) {
    // 1st: make sure that is doesn't exist on ANY scope floor.
    for (Iterator<String> i = collectorsByKey.keySet().iterator(); i.hasNext(); ) {
      // Names are unique across all scope depths, not just the current one.
      String key = i.next().toString();

      // collector part after separating char
      String coll = key.substring(1 + key.indexOf('#'));

      if (coll.equals(name)) {
        return false;
      }
    }

    // add to collector hashtable
    collectorsByKey.put(scopeDepth + "#" + name, collector);
    return true;
  }

  public LogEventCollector findCollector(String name) {
    for (Iterator<String> i = collectorsByKey.keySet().iterator(); i.hasNext(); ) {
      String key = i.next().toString();

      // collector part after separating char
      String coll = key.substring(1 + key.indexOf('#'));

      if (coll.equals(name)) {
        return collectorsByKey.get(key);
      }
    }

    return null;
  }

  public void removeInternalAttributes(Element el) {
    // remove all private attributes from node content
    NamedNodeMap nnm = el.getAttributes();
    // The loop runs backwards because removing an attribute shifts the indices of the following
    // ones in the live map.
    for (int i = nnm.getLength() - 1; i >= 0; i--) {
      if (getSheet().getFunctionTable().isIdAttribute((Attr)nnm.item(i))) {
        el.removeAttributeNode((Attr)nnm.item(i));
      }
    }
  }

  public final QualifiedName getGroupName() {
    return getSheet().getFunctionTable().getGroupName();
  }

  public int getMarkupLevel() {
    return markupLevel;
  }

  public void setMarkupLevel(int markupLevel) {
    this.markupLevel = markupLevel;
  }

  public int getProcessingDepth() {
    return processingDepth;
  }

  public void setProcessingDepth(int processingDepth) {
    this.processingDepth = processingDepth;
  }

  // static part

  /**
   * Runs a UPL program without processing a document tree.
   *
   * @return the <code>UPLValue</code> returned from the MAIN procedure together
   *         with the local values of the parameter stack
   */
  public static Pair<UPLValue, Map<QualifiedName, UPLValue>> runForServer(
                             ComponentCore module,
                             LogSource source,
                             Map<String, UPLValue> providedValues,
                             String code,
                             DiskFile file
                           ) throws AbstractUplException {

    Context context = null;

    // set up source logger
    if (source == null) {
      source = StaticLogger.getLogger();
    }

    source.detail("static:runUPLProcessorForServer");

    UPLRunner upl = new UPLRunner(file, module.getResolver(),
        /* RTFImporter */ null, source);

    // Server runs have no document, so the context node is null.
    context = new Context(null, module, upl, true);

    if (providedValues != null) {
      for (String paramName : providedValues.keySet()) {
        upl.provideValue(paramName, providedValues.get(paramName));
      }
    }

    upl.start(code, context);
    // Only MAIN runs; initialize, tree processing and finalize are skipped.
    UPLValue exitCode = upl.runMain(context);

    // copy returned values so that the codebase can obtain information
    return new Pair<UPLValue, Map<QualifiedName, UPLValue>>(exitCode, upl.getParameterStack().getLocalValues());
  }

  /**
   * Runs a UPL script over the given node.
   */
  public static UPLValue runOnNode(ComponentCore module,
                                   LogSource src,
                                   String code,
                                   Node node,
                                   boolean withGrouper,
                                   boolean withSplitter) {
    UPLRunner upl = null;
    Context context = null;
    String modCode = "";

    // Blank or whitespace-only code returns null without creating a runner.
    if (code.trim().length() == 0) {
      return null; // don't run upl
    }
    modCode = module.expandVariables(code);

    // log expanded output
    module.issueDebug(7, modCode);

    try {
      upl = new UPLRunner(
          module.getPipeline().getBaseFile(),
          module.getPipeline().getCatalogResolver(),
          (module instanceof ModuleBase) ?
          ((ModuleBase)module).getFilter() :
          UPLRunner.importerFor(module), src
                        );
      context = new Context(module.getPipeline().getDomDocument(), module, upl, true);
      try {
        upl.start(modCode, context);
      } catch (AbstractUplException ex) {
        throw new UpcastException(new LogEvent(-154, new Object[] {ex.toString()}));
      }
    } catch (UpcastException uex) {
      // Start-up failures are logged and the run ends without a result.
      uex.flushToLogger(src);
      return null;
    } catch (Exception ex) {
      ex.printStackTrace();
      new UpcastException(ex).flushToLogger(src);
      return null;
    }

    UPLValue uplRC = null;
    {
      // initialize
      try {
        // Flags left over from an earlier run are cleared on the whole context tree before
        // initialize runs.
        upl.clearNodeFlags(context.getContextNode());
        uplRC = upl.runInitialize(context);
      } catch (UplException ex) {
        module.issueMessage(-158, new Object[] {ex.toString()});
        // execute errorFinalize() so resources can be released
        try {
          uplRC = upl.runErrorFinalize(context);
        } catch (UplException ex2) {
          module.issueMessage(-158, new Object[] {ex2.toString()});
          uplRC =
              new UPLVoid("exception occurred in error-finalize: " + ex2.toString());
        }
        // When initialize fails, errorFinalize runs and tree processing and finalize are skipped.
        return uplRC;
      }

      /////////////////////////
      // initialization has taken place. from now on, finalize() or
      // errorFinalize() is always run.
      /////////////////////////

      // skip tree processing if initialize returned a true value
      try {
        // A true result from initialize skips tree processing, while finalize still runs.
        if (uplRC.getEffectiveBooleanValue()) {
          module.issueInfo("skipping UPL tree processing since initialize() returned a value != 0: "
          + uplRC.toString());
        } else {
          // Processing needs a node whose owner document has a document element.
          if (node != null && node.getOwnerDocument().getDocumentElement() != null) {
            // process body if there is a body
            if (upl.hasBodyContent()) {
              upl.processNode(module, node);
            }

            if (withGrouper && module instanceof ModuleBase) {
              new Grouper(((ModuleBase)module), upl.getGroupName()).group();
            }

            if (withSplitter && module instanceof ModuleBase) {
              new ElementSplitter(((ModuleBase)module), upl).processDocument();
            }
          } else {
            module.issueDebug(1, "NOTE: running UPL processor on empty document");
          }
        }
      } catch (AbstractUplException ex) {
        module.issueMessage(-158, new Object[] {ex.toString()});
        uplRC =
            new UPLVoid("exception occurred while processing initialize() or traversing tree: " + ex.toString());
      }

      // Finish up: run finalize or errorFinalize

      try {
        // hasFailed reflects any UPL error raised during evaluation, including ones processNode
        // already reported.
        if (!upl.hasFailed()) {
          uplRC = upl.runFinalize(context);
        } else {
          uplRC = upl.runErrorFinalize(context);
        }
      } catch (UplException ex) {
        module.issueMessage(-158, new Object[] {ex.toString()});
        uplRC =
            new UPLVoid("exception occured in finalize or error-finalize: " + ex.toString());
      }
    }

    return uplRC;
  }

  /**
   * Clears the style and lock flags of the node and all its descendants.
   */
  public void clearNodeFlags(Node node) {
    // Recurses over the whole subtree, so very deep trees use matching stack depth.
    UpcastDocument.getDetachedXNode(node).setStyleFlag(false);
    UpcastDocument.getDetachedXNode(node).setLockFlag(false);

    NodeList n = node.getChildNodes();
    for (int i = 0; i < n.getLength(); i++) {
      clearNodeFlags(n.item(i));
    }
  }
}
