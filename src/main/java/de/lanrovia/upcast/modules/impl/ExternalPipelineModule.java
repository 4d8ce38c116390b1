/*
 * Runs another pipeline document as one step of the current pipeline. performAction resolves the
 * SourceFile parameter to an input and loads a pipeline from it. It stops when the document's
 * version or build differs from the required values. Otherwise it gives the pipeline a realm of
 * preferences, variable store and document (shared, copied or fresh), sets extra variables from
 * the PipelineVariables parameter, optionally disables modules not marked as exported, and
 * executes it. The finally block restores the logging context and refreshes the calling pipeline's
 * variables. updateConfiguration maps older realm parameters onto PipelineRealmMode.
 */
package de.lanrovia.upcast.modules.impl;

import de.lanrovia.security.UpcastLicense;
import de.lanrovia.upcast.Pipeline;
import de.lanrovia.upcast.core.ComponentCore;
import de.lanrovia.upcast.core.UpcastDocument;
import de.lanrovia.upcast.modules.ModuleBase;
import de.lanrovia.upcast.modules.ui.SubPipelinePanel;
import de.lanrovia.upcast.upl.prg.AbstractUplException;
import de.lanrovia.upcast.util.variable.VariableSubstitutor;
import de.lanrovia.upcast.util.variable.resolver.IncludeResolver;
import de.lanrovia.util.Pair;
import de.lanrovia.util.Preferences;
import de.lanrovia.util.UpcastException;
import de.lanrovia.util.Utility;
import de.lanrovia.util.inout.DiskFile;
import de.lanrovia.util.inout.InputProxy;
import de.lanrovia.util.log.LogEvent;
import de.lanrovia.util.log.helpers.LoggingContextObject;

import java.util.ArrayList;
import java.util.Stack;

public class ExternalPipelineModule extends ModuleBase {

  public ExternalPipelineModule(Pipeline owner) {
    super(owner);
  }
  
  public ExternalPipelineModule() {
    super();
  }

  @Override
  public int getVersion() {
    return 256;
  }
  
  @Override
  public String getDisplayedComponentClassName() {
    return "External Pipeline Processor";
  }

  @Override
  public String getModuleUIShorthand() {
    return "EPP";
  }

  @Override
  public String getInternalComponentClassName() {
    return "extpipeline";
  }

  @Override
  protected ComponentCore.ActionResult performAction() {

    ComponentCore.ActionResult ar=ComponentCore.ActionResult.CONTINUE;

    LoggingContextObject mycontext=null;
    LoggingContextObject modulecontext=null;
    Pipeline sp=null;
    InputProxy in=null;

    getPipeline().getBaseDir();

    // A null result means the expression could not be turned into an input. The error names the
    // raw, unresolved parameter, and the step returns CONTINUE before the try block, so the
    // finally block does not run for this case.
    in=this.resolveInputSource(this.getParameterObjectResolve("SourceFile",null));
    if(in==null) {
      this.issueError("cannot resolve the SourceFile expression >" + this.getParameterObject("SourceFile","[not specified]") + "<.");
      return ar;
    }

    // Only "share" and "copy" are tested below; any other value, not only "separate", gets a fresh
    // realm.
    String realmmode=getParameterStringResolve("PipelineRealmMode", "separate");
    boolean onlyexported=this.getParameterBooleanResolve("OnlyRunExportedModules",false);

    // run the UPcast document

    getProgressMeter().setMessage("running external pipeline: "+in.getSystemId());

    try {

      // The external pipeline is created from the input's system id as a disk file and shares the
      // calling pipeline's execution environment.
      sp=Pipeline.create(getAppObject(),this,
                         getPipeline().getExecutionEnvironment(),new DiskFile(in.getSystemId()),null);

      // check version of document by reading setable portion of system wide Parameters
      
      String docVersion=(String)sp.getSystemValue("de.lanrovia.upcast.pipeline.version");
      String docBuild=(String)sp.getSystemValue("de.lanrovia.upcast.pipeline.build");
      String requiredVersion=getParameterStringResolve("RequiredComponentVersion", "");
      String requiredBuild=getParameterStringResolve("RequiredComponentBuild", "");
      
      // A required value of "*" accepts any document; otherwise the value must match exactly. For
      // example, RequiredComponentVersion "3" against a document version "4" issues message -211
      // and returns CONTINUE without running the document.
      if(!(requiredVersion.equals("*")||requiredVersion.equals(docVersion))) {
        issueMessage(-211,
                     new Object[] { new DiskFile(in.getSystemId()), requiredVersion, docVersion });
        return ar;
      } // if
      if(!(requiredBuild.equals("*")||requiredBuild.equals(docBuild))) {
        issueMessage(-211,
                     new Object[] { new DiskFile(in.getSystemId()), requiredBuild, docBuild });
        return ar;
      } // if

      // Both contexts are pushed only after the checks have passed, and the finally block pops
      // them in reverse order.
      modulecontext=LogEvent.saveAndPushMDC("module",null);
      mycontext=LogEvent.saveAndPushMDC("pipeline",sp);

      // set pipeline realm (preferences, variables, document)

      if(realmmode.equals("share")) {
        sp.setParameterSetPreferences(getPipeline().getParameterSetPreferences());
        sp.setComponentUPLVariableStore(getPipeline().getComponentUPLVariableStore());
        sp.setUpcastDocument(getPipeline().getUpcastDocument());
        sp.updatePipelineVariables();
        sp.setKeepDocument(true);
      } // if
      else if(realmmode.equals("copy")) {
        sp.setParameterSetPreferences(new Preferences(getPipeline().getParameterSetPreferences()));
        sp.setComponentUPLVariableStore(getPipeline().getComponentUPLVariableStore().copy());
        sp.setUpcastDocument(getPipeline().getUpcastDocument());
        sp.updatePipelineVariables();
      } // else if
      else { // "separate"
        sp.init(); // initialize empty realm for external document
      } // else

      String varmap=this.getParameterString("PipelineVariables","");

      // The parameter text is first expanded with include resolution in this module's context,
      // then split into lines and rejoined before it is parsed into name/value pairs.
      String wf=VariableSubstitutor.expandWith(this.createVariableResolutionContext(),new IncludeResolver(),varmap);
      wf=Utility.makeStringFromList(Utility.splitTextToLines(wf,false,true));
      issueDebug(1,"final source of parameter before name/value parsing is "+wf);
      Stack st=Utility.resolveParameters(wf);

      for(int i=0;i<st.size();i++) {
        Pair ap=(Pair)st.elementAt(i);

        // check values for containing substitutions

        String value=expandVariables(this.createVariableResolutionContext(),ap.second().toString());
        if(value==null)
          getLogger().message(-1,new Object[] { "cannot determine value for "+ap.first()+" with value "+ap.second().toString() });
        else {
          if(getLogger().isDebugEnabled())
            issueDebug(4,"setting global parameter "+ap.first()+" to value "+value);
          sp.setPipelineVariable(ap.first().toString(),value);
        } // else
      } // for i

      // restore the saved parameters of all modules

      sp.restoreSavedParameters(false);

      // now let only exported modules run if desired

      if(onlyexported) {
        // The filter runs after the saved parameters have been restored, so the ModuleEnabled
        // values it sets are in place for the configuration update, init and execute calls below.
        ArrayList mods=sp.getModules();
        for(int i=0;i<mods.size();i++) {
          ModuleBase cm=sp.getModule(i);
          // A module stays enabled only when it is enabled now and its ModuleExported flag, which
          // defaults to true, is set. For example, an enabled module with ModuleExported false is
          // switched off; the non-short-circuit & evaluates both operands.
          cm.setParameter("ModuleEnabled",new Boolean(cm.getParameterBoolean("ModuleExported",true)&cm.isEnabled()));
        } // for i
      } // if

      // update pipeline settings

      sp.updateConfiguration();

      // re-initialize the pipeline

      sp.init();

      // let the target pipeline runs its course

      ar=sp.execute();

      // unless the realm is shared, carry the external pipeline's ModuleResult over

      if(!realmmode.equals("share"))
        this.setPipelineVariable("ModuleResult",sp.getPipelineVariable("ModuleResult",getPipelineVariable("ModuleResult",null)));

      // Cleanup comes after ModuleResult has been read from the external pipeline. In non-share
      // modes that value is copied to the caller, falling back to the caller's current value when
      // the external pipeline has none; in share mode both pipelines use the same variable store.
      sp.cleanup();

      // detach the realm from the external pipeline

      sp.setParameterSetPreferences((Preferences)null);
      // Together with the preference reset above, these calls drop the external pipeline's
      // references to a realm that, in share and copy modes, comes from the caller; the casts on
      // null select the setter overloads taking those types.
      sp.setComponentUPLVariableStore(null);
      sp.setUpcastDocument((UpcastDocument)null);

    } // try
    catch(AbstractUplException ue) {
      // ar is still CONTINUE here unless execute had already returned. UPL errors become message
      // -158, an UpcastException writes its own content to the logger, and any other exception
      // prints its stack trace and becomes message -15.
      issueMessage(-158,new Object[] { ue.toString() });
      return ar;
    } // catch
    catch(UpcastException ue) {
      ue.flushToLogger(getLogger());
      return ar;
    } // catch
    catch(Exception e) {
      e.printStackTrace();
      issueMessage(-15,new Object[] { e.toString() });
      return ar;
    } // catch
    finally {

      // sp stays null when Pipeline.create throws, so the listener removal is guarded. This block
      // runs on every exit from the try block, including the version-check returns.
      if(sp!=null)
        sp.getLogEventCollector().removeLogListener(this.getLogEventCollector());

      // Contexts are restored in reverse order of pushing, the calling pipeline refreshes its
      // variables, and the input opened at the start is closed; in cannot be null here because
      // that case returned before the try block.
      LogEvent.popAndRestoreMDC("pipeline",mycontext);
      LogEvent.popAndRestoreMDC("module",modulecontext);
      getPipeline().updatePipelineVariables();
      sp=null;
      in.close();
    } // finally
    return ar;
  } // performAction

  @Override
  public UpcastLicense.LicensingState getLicensingState(UpcastLicense data, ExecutionEnvironment environment) {
    // Reported as fully licensed for any license data and environment.
    return UpcastLicense.LicensingState.FullyLicensed;
  }

  @Override
  public void initializeConfiguration() {
    // By default the source follows the pipeline's SourceFile variable, the realm is separate, all
    // modules run, and any version and build is accepted.
    setParameter("SourceFile","${pipeline:SourceFile}");
    setParameter("Condition","function condition() as Bool {\n  variable $result as Bool := true();\n\n  /* ...code to calculate result... */\n\n  return $result;\n}");
    setParameter("PipelineRealmMode", "separate");
    setParameter("OnlyRunExportedModules", Boolean.FALSE);
    setParameter("RequiredComponentVersion", "*"); // "*", e.g. matches everything
    setParameter("RequiredComponentBuild", "*"); // "*", e.g. matches everything
  } // initializeConfiguration

  @Override
  public void updateConfiguration() {
    // Older configurations are migrated here. InheritWorkflowRealm true becomes share, and that
    // parameter is removed either way. A WorkflowRealmMode value is applied afterwards, so it wins
    // when both exist; for example, InheritWorkflowRealm true with WorkflowRealmMode "copy" ends
    // as "copy". The base class update runs last.
    if(this.getParameterBoolean("InheritWorkflowRealm",false))
      this.setParameter("PipelineRealmMode", "share");
    this.removeParameter("InheritWorkflowRealm");
    if(this.existsParameter("WorkflowRealmMode")) {
      this.setParameter("PipelineRealmMode", this.getParameterString("WorkflowRealmMode", "separate"));
      this.removeParameter("WorkflowRealmMode");
    } // if
    super.updateConfiguration();
  } // updateConfiguration

  public static final String kDefaultConditionCode="function condition() as Bool {\n"+
                                                   "  variable $result as Bool := true;\n"+
                                                   "\n"+
                                                   "  /* Return true when you want the external pipeline to be run. */\n"+
                                                   "\n"+
                                                   "  return $result;\n"+
                                                   "}\n";

  private SubPipelinePanel editorUI=null;

  @Override
  public javax.swing.JComponent getEditorUI(java.awt.Frame rootframe) {
    // The panel is built on the first request and reused; readCurrentUIValues and
    // storeCurrentUIValues reach it only after that.
    if(editorUI==null)
       editorUI=new SubPipelinePanel(rootframe,this);
    return editorUI;
  } // getEditorUI

  @Override
  public void readCurrentUIValues() {
    super.readCurrentUIValues();
    // editorUI exists only after getEditorUI has created the panel, so loading and saving are
    // skipped when no editor was opened.
    if(editorUI!=null)
      editorUI.loadSettings();
  } // readCurrentUIValues

  @Override
  public void storeCurrentUIValues() {
    super.storeCurrentUIValues();
    // Saving runs through the base class first, then through the panel when one has been created.
    if(editorUI!=null)
      editorUI.saveSettings();
  } // storeCurrentUIValues

} // class ExternalPipelineModule
