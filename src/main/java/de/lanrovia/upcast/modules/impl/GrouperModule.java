/*
 * A pipeline step, listed as deprecated, that hands its work to a Grouper built from this module.
 * Its defaults are an empty GroupingColors and an alphabetic GroupingColorOrder, and it uses a
 * lazily created GroupingOrderPanel as its editor.
 */
package de.lanrovia.upcast.modules.impl;

import de.lanrovia.security.UpcastLicense;
import de.lanrovia.upcast.Pipeline;
import de.lanrovia.upcast.core.ComponentCore;
import de.lanrovia.upcast.modules.ModuleBase;
import de.lanrovia.upcast.modules.impl.util.Grouper;
import de.lanrovia.upcast.modules.ui.GroupingOrderPanel;

public class GrouperModule extends ModuleBase {

  public GrouperModule(Pipeline owner) {
    super(owner);
  }
  
  public GrouperModule() {
    super();
  }

  @Override
  public int getVersion() {
    return 272;
  }
  
  @Override
  public String getDisplayedComponentClassName() {
    return "[DEPRECATED:] Grouper";
  }

  @Override
  public String getModuleUIShorthand() {
    return "GRP";
  }

  @Override
  public UpcastLicense.LicensingState getLicensingState(UpcastLicense data, ExecutionEnvironment environment) {
    return UpcastLicense.LicensingState.FullyLicensed;
  }

  @Override
  public String getInternalComponentClassName() {
    return "grouper";
  }

  @Override
  public void initializeConfiguration() {
    super.initializeConfiguration();
    // These defaults are added after the base class defaults.
    setParameter("GroupingColors", "");
    setParameter("GroupingColorOrder", "alphabetic");
  } // initializeConfiguration

  @Override
  protected ComponentCore.ActionResult performAction() {
    (new Grouper(this,null)).group();
    // Always returns CONTINUE, after the Grouper created with this module and a null second
    // argument has run group().
    return ComponentCore.ActionResult.CONTINUE;
  } // performAction

  private GroupingOrderPanel editorUI=null;

  @Override
  public javax.swing.JComponent getEditorUI(java.awt.Frame rootframe) {
    // The panel is created on the first request and reused; loading and saving settings skip it
    // until it exists.
    if(editorUI==null)
      editorUI=new GroupingOrderPanel(rootframe,this);
    return editorUI;
  } // getEditorUI

  @Override
  public void readCurrentUIValues() {
    super.readCurrentUIValues();
    if(editorUI!=null)
      editorUI.loadSettings();
  } // readCurrentUIValues

  @Override
  public void storeCurrentUIValues() {
    super.storeCurrentUIValues();
    if(editorUI!=null)
      editorUI.saveSettings();
  } // storeCurrentUIValues

} // class GrouperModule
