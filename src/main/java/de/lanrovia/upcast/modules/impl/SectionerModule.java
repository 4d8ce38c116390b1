package de.lanrovia.upcast.modules.impl;

import de.lanrovia.security.UpcastLicense;
import de.lanrovia.upcast.Pipeline;
import de.lanrovia.upcast.core.ComponentCore;
import de.lanrovia.upcast.modules.ModuleBase;
import de.lanrovia.upcast.modules.impl.util.XMLExporterBase;
import de.lanrovia.upcast.modules.ui.GroupingOptionsPanel;

import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Wraps the flat children of body into nested section elements according to each element's
 * heading-level attribute.
 */
public class SectionerModule extends ModuleBase {

  public SectionerModule(Pipeline owner) {
    super(owner);
  }
  
  public SectionerModule() {
    super();
  }

  @Override
  public int getVersion() {
    return 256;
  }
  
  @Override
  public String getDisplayedComponentClassName() {
    return "Sectioner";
  }

  @Override
  public String getModuleUIShorthand() {
    return "SECT";
  }

  @Override
  public UpcastLicense.LicensingState getLicensingState(UpcastLicense data, ExecutionEnvironment environment) {
    return UpcastLicense.LicensingState.FullyLicensed;
  }

  @Override
  public String getInternalComponentClassName() {
    return "sectioner";
  }

  @Override
  public void initializeConfiguration() {
    super.initializeConfiguration();
    // GroupSectionIntro recognises "always" and "child"; any other value such as "never" leaves
    // intro content unwrapped.
    setParameter("GroupSectionIntro", "never");
    setParameter("GroupEmptyHeadings", Boolean.FALSE);
    setParameter("PartIsGrouping", Boolean.TRUE);
  } // initializeConfiguration

  @Override
  protected ComponentCore.ActionResult performAction() {
    getProgressMeter().setMessage("creating section nesting");
    nestSections(getDoc().getDocument());
    return ComponentCore.ActionResult.CONTINUE;
  } // performAction

  // Subfunction to nest the sections.
  protected void nestSections(Node n) {
    // isGrouping is declared outside the loop, so the value from the last part element stays in
    // force until the next part is seen.
    boolean isGrouping=true;
    if(n instanceof Element) { // only elements can hold sectionable content
      if(getDoc().getInternalNodeName(n).equals("body")) { // well, so it holds only <body/>
        if(n.hasChildNodes()) {
          DocumentFragment df=getDoc().createDocumentFragment(); // holds the current nesting
          DocumentFragment intro=getDoc().createDocumentFragment();
          Element sectioning=(Element)n;
          Node current=df;
          Node currn=null;
          int level=0;
          // Every pass removes the first child of body by appending it elsewhere, so the loop ends
          // once body is empty; the built tree is attached at the end.
          while((currn=sectioning.getFirstChild())!=null) {
            if(currn instanceof Element) {

              // only <part> may be non-grouping. First we try to find the part element
              try {
                if (getDoc().getInternalNodeName(currn).equals("part")) {
                  String isGroupingStr=getDoc().getInternalAttribute(((Element)currn), "is-grouping");
                  // A part without is-grouping uses the PartIsGrouping parameter; any non-empty
                  // value other than "true", ignoring case, makes it non-grouping.
                  if(isGroupingStr==null || isGroupingStr.length()==0)  
                    isGrouping=getParameterBoolean("PartIsGrouping", true); 
                  else
                    isGrouping=new Boolean(isGroupingStr);
                } // if                
              }    
              catch (Exception e) {}
              // A grouping part resets the nesting: it becomes the new container at level 0 and
              // the sections that follow are built inside it.
              if (getDoc().getInternalNodeName(currn).equals("part") && isGrouping) {
                  // We found a <part>, so prepare the structure
                  if (getParameterString("GroupSectionIntro", "never").equalsIgnoreCase("always")) {
                    Element sectionintro=getDoc().createElement("http://www.vendor.example/namespace/2006/upcast-internal",
                                                                "sectionintro");
                    getDoc().setInternalAttribute(sectionintro, "level","0");
                    sectionintro.appendChild(intro);
                    current.appendChild(sectionintro);
                  } // if
                  else {
                    if(intro.hasChildNodes()) {
                      current.appendChild(intro);
                      intro=getDoc().createDocumentFragment();
                    } // if
                  } // else
                  current=df;
                  current.appendChild(currn);
                  current=currn;
                  level=0;
              } // if
              else {
                String hlevelstr=getDoc().getInternalAttribute(((Element)currn), "heading-level");
                // Missing, non-numeric, zero or negative levels all end up as -1, which means the
                // element is not a heading; a level that cannot be parsed is also rewritten to
                // "0".
                int hlevel=-1;
                try {
                  hlevel=Integer.parseInt(hlevelstr);
                  if(hlevel<=0)
                    hlevel=-1;
                } // try
                catch(Exception e) {
                  getDoc().setInternalAttribute(((Element)currn), "heading-level", "0");
                } // catch
                Node parent=((Element)currn).getParentNode();
                // The element is appended temporarily so keepHeading can inspect its preceding
                // siblings inside the nesting, then it is put back at the head of body.
                current.appendChild(currn); // just to check that its a valid and not repeated heading
                boolean hasHeading=false;
                if(hlevel!=-1&&keepHeading((Element)currn,hlevel))
                  hasHeading=true;
                parent.insertBefore(currn,parent.getFirstChild());
                if(hasHeading) { // current node has importance for grouping
                  // a section heading
                  if(intro.hasChildNodes()||getParameterString("GroupSectionIntro", "never").equalsIgnoreCase("always")) { // there were nodes before this heading that would have created text
                    // With "child" intro content gets wrapped only when the new heading is deeper;
                    // with "always" it is always wrapped, even when empty.
                    if((level<hlevel&&getParameterString("GroupSectionIntro", "never").equalsIgnoreCase("child"))||getParameterString("GroupSectionIntro", "never").equalsIgnoreCase("always")) {
                      Element sectionintro=getDoc().createElement("http://www.vendor.example/namespace/2006/upcast-internal",
                                                                  "sectionintro");
                      getDoc().setInternalAttribute(sectionintro, "level",Integer.toString(level));
                      sectionintro.appendChild(intro);
                      current.appendChild(sectionintro);
                    } // if
                    else
                      current.appendChild(intro);
                    intro=getDoc().createDocumentFragment();
                  } // if
                  if(hlevel==level) { // heading for sibling section of current node
                    // we simply need proceed with a new child
                    Element sec=getDoc().createElement("http://www.vendor.example/namespace/2006/upcast-internal",
                                                                        "section");
                    getDoc().setInternalAttribute(sec,
                                                                    "level",
                                                                    Integer.toString(hlevel));
                    // A sibling heading opens a new section under the current section's parent.
                    // For example, with level 2 and hlevel 2, the new level-2 section is created
                    // next to the old one.
                    current=current.getParentNode().appendChild(sec);
                  } // if
                  else if(hlevel<level) { // section nests shallower
                    // we need to find the parent section node with the matching level
                    while(level>hlevel) {
                      level--;
                      current=current.getParentNode();
                    } // while
                    Element sec=getDoc().createElement("http://www.vendor.example/namespace/2006/upcast-internal",
                                                                        "section");
                    getDoc().setInternalAttribute(sec,
                                                                    "level",
                                                                    Integer.toString(hlevel));
                    current=current.getParentNode().appendChild(sec); // append above nesting level of current node
                  } // else if
                  else { // section nests deeper
                    // we nest section-elements until we have reached the the desired level
                    while(level<hlevel) {
                      level++;
                      Element sec=getDoc().createElement("http://www.vendor.example/namespace/2006/upcast-internal",
                                                                          "section");
                      getDoc().setInternalAttribute(sec,
                                                                      "level",
                                                                      Integer.toString(level));
                      current=current.appendChild(sec); // append in just another nesting level
                    } // while
                  } // else if
                  current.appendChild(currn);
                } // if
                else
                  intro.appendChild(currn);
              } // else
            } // if
            else
              intro.appendChild(currn);
          } // while !!

          // we are done processing all the children, so move the created hierarchy to its new place
          if(getParameterString("GroupSectionIntro", "never").equalsIgnoreCase("always")) {
            Element sectionintro=getDoc().createElement("http://www.vendor.example/namespace/2006/upcast-internal",
                                                                "sectionintro");
            getDoc().setInternalAttribute(sectionintro, "level",Integer.toString(level));
            sectionintro.appendChild(intro);
            current.appendChild(sectionintro);
          } // if
          else {
            if(intro.hasChildNodes()) {
              current.appendChild(intro);
              intro=getDoc().createDocumentFragment();
            } // if
          } // else
          // Appending the fragment moves the whole built hierarchy back into the now empty body.
          sectioning.appendChild(df);
        } // if
        // Stops recursion at body, so a body nested inside body is never sectioned.
        return; // don't process children - currently we don't allow sectioning below the body level !
      } // if
    } // if
    
    // process all children

    if(n.hasChildNodes()) {
      NodeList nl=n.getChildNodes();
      for(int i=0;i<nl.getLength();i++) {
        nestSections(nl.item(i));
      } // for i
    } // if
  } // nestSections

  // this method determines if and how a heading will be used.
  private boolean keepHeading(Element node, int level) {
    boolean returnvalue=true;
   
    if (!getParameterBoolean("GroupEmptyHeadings", false)) { // empty headings are not grouped
      // -- find out if the section is empty
      if(!XMLExporterBase.hasVisualContent(node,true,true)) {
        // +-- remove explicit heading only if last non-space was a heading
        Element last=null;
        Node n=node;
        while((n=n.getPreviousSibling())!=null) {
          if(n.getNodeType()==Node.ELEMENT_NODE) {
            Element prev=(Element)n;
            // only the directly preceding element is compared
            if(getDoc().hasInternalAttribute(prev, "heading-level")||getDoc().getInternalNodeName(prev).equals("par")) {
              last=prev;
              break;
            } // if
            if (getDoc().getInternalNodeName(prev).equals("table"))
              break;
            if (getDoc().getInternalNodeName(prev).equals("list"))
              break;
            if (getDoc().getInternalNodeName(prev).equals("part"))
              break;
            if(getDoc().hasInternalAttribute(prev, "heading-level"))
              continue;
            break;
          } // if
        } // while n

        if(last!=null) { // and it was a heading - so remove the new one
          try {
            int plevel=Integer.parseInt(getDoc().getInternalAttribute(last, "heading-level"));
            if(plevel==level) {
              returnvalue=false;
              getDoc().setInternalAttribute(node,"heading-level","0");
            } // if
          } // try
          catch(Exception e) {
            // the previous element carries no numeric heading level
          } // catch
        } // if
      } // if
    } // if
     
    return returnvalue;
  } // keepHeading

  private GroupingOptionsPanel editorUI=null;

  @Override
  public javax.swing.JComponent getEditorUI(java.awt.Frame rootframe) {
    if(editorUI==null)
       editorUI=new GroupingOptionsPanel(rootframe,this);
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

} // class SectionerModule
