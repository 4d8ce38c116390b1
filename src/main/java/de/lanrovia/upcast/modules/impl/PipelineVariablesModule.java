/*
 * Sets variables of the current pipeline when run. Five fixed names (SourceFile,
 * TemporaryItemsFolder, DestinationFolder, DebugFolder and ImageDestinationFolder) are taken from
 * resolved parameters. Then the free-form PipelineVariables text is expanded and parsed into
 * name/value pairs, and each value is expanded again before it is stored. updateConfiguration
 * renames the older GlobalValues parameter before the base class update, and the editor panel is
 * created lazily.
 */
package de.lanrovia.upcast.modules.impl;

import de.lanrovia.security.UpcastLicense;
import de.lanrovia.upcast.Pipeline;
import de.lanrovia.upcast.core.ComponentCore;
import de.lanrovia.upcast.modules.ModuleBase;
import de.lanrovia.upcast.modules.ui.PipelineParametersPanel;
import de.lanrovia.upcast.util.variable.VariableSubstitutor;
import de.lanrovia.upcast.util.variable.resolver.IncludeResolver;
import de.lanrovia.util.Pair;
import de.lanrovia.util.Utility;

import java.awt.Frame;
import java.util.Stack;

public class PipelineVariablesModule extends ModuleBase {

  public PipelineVariablesModule(Pipeline owner) {
    super(owner);
  }
  
  public PipelineVariablesModule() {
    super();
  }

  @Override
  public int getVersion() {
    return 256;
  }
  
  @Override
  public String getDisplayedComponentClassName() {
    return "Pipeline Variables";
  }

  @Override
  public String getModuleUIShorthand() {
    return "PVAR";
  }

  @Override
  public String getInternalComponentClassName() {
    return "pipelinevars";
  }

  @Override
  public UpcastLicense.LicensingState getLicensingState(UpcastLicense data, ExecutionEnvironment environment) {
    return UpcastLicense.LicensingState.FullyLicensed;
  }

  @Override
  public void initializeConfiguration() {
    super.initializeConfiguration();
    // By default the temporary folder is the JVM's java.io.tmpdir, the destination is the working
    // directory user.dir, and images go to the pipeline's DestinationFolder.
    setParameter("TemporaryItemsFolder","${javaproperty:java.io.tmpdir}");
    setParameter("DestinationFolder","${javaproperty:user.dir}");
    setParameter("ImageDestinationFolder", "${pipeline:DestinationFolder}");
  } // initializeConfiguration

  @Override
  public void updateConfiguration() {
    // A stored GlobalValues parameter replaces PipelineVariables and is then removed, so the
    // migration happens only once; the base class update runs afterwards.
    if(existsParameter("GlobalValues")) {
      setParameter("PipelineVariables",this.getParameterString("GlobalValues",""));
      removeParameter("GlobalValues");
    } // if
    super.updateConfiguration();
  } // updateConfiguration

  @Override
  protected ComponentCore.ActionResult performAction() {

    getProgressMeter().setMessage("setting global variables");

    Object ap=null;

    // Each fixed variable is set only when its parameter resolves to non-blank text. For example,
    // a DebugFolder of "   " leaves any earlier DebugFolder value untouched.
    if((ap=this.getParameterStringResolve("SourceFile",null))!=null) {
      if(ap.toString().trim().length()>0)
        setPipelineVariable("SourceFile",ap.toString());
    } // if

    if((ap=this.getParameterStringResolve("TemporaryItemsFolder",null))!=null) {
      if(ap.toString().trim().length()>0)
        setPipelineVariable("TemporaryItemsFolder",ap.toString());
    } // if

    // DestinationFolder is stored before ImageDestinationFolder is resolved, so the default
    // ${pipeline:DestinationFolder} reference can see the value set here.
    if((ap=this.getParameterStringResolve("DestinationFolder",null))!=null) {
      if(ap.toString().trim().length()>0)
        setPipelineVariable("DestinationFolder",ap.toString());
    } // if
    
    if((ap=this.getParameterStringResolve("DebugFolder",null))!=null) {
      if(ap.toString().trim().length()>0)
      	setPipelineVariable("DebugFolder",ap.toString());
    } // if

    if((ap=this.getParameterStringResolve("ImageDestinationFolder",null))!=null) {
      if(ap.toString().trim().length()>0)
      	setPipelineVariable("ImageDestinationFolder",ap.toString());
    } // if
    
    // The raw text is read without resolving, expanded once with include resolution, then parsed.
    // These entries are set after the fixed folders, so an entry with the same name as a folder
    // variable is applied last.
    String varmap=this.getParameterString("PipelineVariables","");

    String wf=VariableSubstitutor.expandWith(this.createVariableResolutionContext(),new IncludeResolver(),varmap);
    issueDebug(1,"final source of parameter before name/value parsing is "+wf);
    Stack st=Utility.resolveParameters(wf);

    for(int i=0;i<st.size();i++) {
      Pair keyvalues=(Pair)st.elementAt(i);

      // check values for containing substitutions

      String value=expandVariables(this.createVariableResolutionContext(),keyvalues.second().toString());
      // A value whose expansion returns null is logged and skipped; the remaining pairs are still
      // set.
      if(value==null)
        getLogger().message(-1,new Object[] { "cannot determine value for "+keyvalues.first()+" with value "+keyvalues.second().toString() });
      else {
        if(getLogger().isDebugEnabled())
          issueDebug(4,"setting global parameter "+keyvalues.first()+" to value "+value);
        setPipelineVariable(keyvalues.first().toString(),value);
      } // else
    } // for i

    return ComponentCore.ActionResult.CONTINUE;
  } // performAction

  private PipelineParametersPanel editorUI=null;

  @Override
  public javax.swing.JComponent getEditorUI(Frame rootframe) {
    if(editorUI==null)
       editorUI=new PipelineParametersPanel(rootframe,this);
    return editorUI;
  } // getEditorUI

  @Override
  public void readCurrentUIValues() {
    super.readCurrentUIValues();
    // The editor exists only after getEditorUI was called; without it there is nothing to load.
    if(editorUI!=null)
      editorUI.loadParameters();
  } // readCurrentUIValues

  @Override
  public void storeCurrentUIValues() {
    super.storeCurrentUIValues();
    // Saving runs through the base class first and then through the panel, once it exists.
    if(editorUI!=null)
      editorUI.saveParameters();
  } // storeCurrentUIValues

} // class PipelineVariablesModule
