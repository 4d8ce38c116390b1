/*
 * Splits DOM elements apart according to split rules attached to nodes. processDocument walks the
 * tree depth first from the root element. For each node, splitElement reads and clears the node's
 * SplitRule, evaluates the rule program on each ancestor from the nearest upward to find a
 * boundary, then cuts each ancestor level up to that boundary into shallow clones so the node
 * starts (bit 1) or ends (bit 2) its part. Optional before and after values are stored on the
 * resulting parts as internal variables.
 */
package de.lanrovia.upcast.modules.impl.util;

import de.lanrovia.upcast.core.UpcastDocument;
import de.lanrovia.upcast.modules.ModuleBase;
import de.lanrovia.upcast.upl.prg.AbstractUplException;
import de.lanrovia.upcast.upl.prg.UplException;
import de.lanrovia.upcast.upl.util.Context;
import de.lanrovia.upcast.upl.util.UPLRunner;
import de.lanrovia.upcast.upl.val.UPLBool;
import de.lanrovia.upcast.upl.val.UPLValue;
import de.lanrovia.upcast.util.namespace.QualifiedName;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class handles element splitting.
 * It splits the document tree at the points given by the split rules of its nodes.
 *
 */
public class ElementSplitter
{
  private ModuleBase module=null;
  private UPLRunner runner=null;
  
  public ElementSplitter (ModuleBase module, UPLRunner runner)
  {
    this.module=module;
    this.runner=runner;    
    return;
  }
  
  private UPLRunner getRunner()
  {
    return runner;
  }
  
  private ModuleBase getModule()
  {
    return module;
  }
  
  public void processDocument() throws AbstractUplException
  {
    processTree (getModule().getDoc().getRootElement());
    return;
  }
  
  private void processTree (Node start) throws AbstractUplException
  {
    splitElement (start);    
    
    // The node is split before its children are listed, and the children are copied into a list
    // first. Splitting a child moves its following siblings into a new element, so walking the
    // live NodeList by index would skip nodes. The copy still visits every original child wherever
    // it has moved.
    NodeList children = start.getChildNodes ();
    ArrayList<Node> list = new ArrayList<Node>();
    
    for (int i=0; i<children.getLength(); i++)
    {
      list.add (children.item (i));
    }
    
    for (int i=0; i<list.size(); i++)
    {
      processTree (list.get (i));
    }
        
    return;
  }
  
  private boolean splitElement (Node start) throws UplException
  {
    // The rule is taken from the node's property bag, and the bag is cleared at once, before the
    // flags are tested, whether or not a split follows.
    SplitRule rule=UpcastDocument.getDetachedXNode(start).getPropertyBag();  // check if splittable
    UpcastDocument.getDetachedXNode(start).clearPropertyBag();
    
    // Flags 0 means no split side is requested; bit 1 splits before the node and bit 2 after it,
    // and both may be set.
    if (rule.getSplitFlags()==0)
    {
      return false;
    }
    
    // Collects all ancestors, nearest first: index 0 is the parent, index 1 the grandparent, and
    // the last entry is the topmost node reached.
    ArrayList<Node> list=new ArrayList<Node>(); // a list of the parent's parent's parent's...
    
    Node path=start.getParentNode();
    
    while (path!=null)
    {
      list.add(path);
      path=path.getParentNode();
    }
    
    Node splitRoot=null;
    int plussplit=0;
    
    // The rule program is evaluated with each ancestor as context. An evaluation error counts as
    // false, and the first ancestor yielding true ends the search.
    for (int i=0; i<list.size(); i++) // find the correct split boundary
    {
      Context c=new Context (list.get(i), getModule(), getRunner(), true);
      UPLValue res;
      
      try
      {
         res=rule.getProgram().evaluate(c);
      }
      catch (UplException e)
      {
        res=new UPLBool (false);
      }
      
      if (res.getEffectiveBooleanValue())
      {
        // With the default level offset of 2 the split happens one level below the matching
        // ancestor; with any other offset it happens at the ancestor itself. Example: the program
        // is true at the grandparent (i=1) with offset 2, giving plussplit 0, so the parent is
        // split. If it is true at the parent (i=0), plussplit is -1, get throws, and no split is
        // done.
        plussplit=i+(rule.getLevelOffset()==2?-1:0);
        
        try
        {
          splitRoot=list.get(plussplit);
          splitRoot.getParentNode();
        }
        catch (Exception e)
        {
          // no node at the split level
          splitRoot=null;
        }
        
        break;
      } 
    }
    
    if (splitRoot==null) // no split boundary found
    {
      return false;
    }
    
    // The boundary may be neither the document node nor the document element, so at each level
    // below there is a parent element to insert the clone into.
    if (splitRoot.getNodeType()==Node.DOCUMENT_NODE || (splitRoot.getOwnerDocument().getDocumentElement()==splitRoot))
    {
      getModule().getLogger().message (-144, "an element split operation would result in splitting the document root element, which is not allowed. This split operation is not performed.");
      return false;
    }
    
    // crawl upward
    int i=0;
    // row[0] is the node whose siblings are cut at each level, and the loop runs plussplit+1
    // times, from the node's parent up to splitRoot. After a cut, row[0] sits in a clone, so
    // climbing to its parent continues at the clone and the next level splits around it.
    Node[] row={start};
    
    Element parent=null; // the newly created parent
    Element previousParent=null; // the last one
    Element preserveSplitBefore=null;
    Element preserveSplitAfter=null;
    
    while (row[0]!=null && i<=plussplit)
    {      
      // Split before: a shallow clone of the parent, carrying its style and node data, is inserted
      // right after the parent, and row[0] with all later siblings moves into it. The original
      // parent keeps the earlier siblings and is remembered as the before part.
      if ((rule.getSplitFlags() & 1)==1 && row[0].getPreviousSibling()!=null)
      {        
        previousParent=(Element)(row[0]).getParentNode();
        parent=(Element)previousParent.cloneNode(false);
        getRunner().attachStyle(parent);        
        getModule().getDoc().getXNode (parent).copyFrom (getModule().getDoc().getXNode (previousParent));
        previousParent.getParentNode().insertBefore(parent, previousParent.getNextSibling());
        
        Node pre=row[0];
        
        while (pre!=null)
        {
          Node cur=pre;
          pre=pre.getNextSibling();
          parent.appendChild(cur);
        }
        
        if (!parent.hasChildNodes())
        {
          UpcastDocument.removeChildNode (previousParent.getParentNode(), parent);
        }
        else
        {
          preserveSplitBefore=previousParent;
        }
      }

      // Split after: only the siblings following row[0] move into a fresh clone placed right after
      // row[0]'s current parent, and that clone is remembered as the after part. When bit 1 also
      // ran, this parent is the clone from the step above, so row[0] is left alone in the middle
      // part.
      if ((rule.getSplitFlags() & 2)==2 && row[0].getNextSibling()!=null)
      {        
        previousParent=(Element)(row[0]).getParentNode();
        parent=(Element)previousParent.cloneNode(false);
        getRunner().attachStyle(parent);        
        getModule().getDoc().getXNode (parent).copyFrom (getModule().getDoc().getXNode (previousParent));
        previousParent.getParentNode().insertBefore(parent, previousParent.getNextSibling());
        
        Node pre=row[0].getNextSibling();
        
        while (pre!=null)
        {
          Node cur=pre;
          pre=pre.getNextSibling();
          parent.appendChild(cur);
        }
        
        if (!parent.hasChildNodes())
        {
          UpcastDocument.removeChildNode (previousParent.getParentNode(), parent); 
        }
        else
        {
          preserveSplitAfter=parent;
        }
      }
 
      row[0]=row[0].getParentNode(); // walk upward
      i++;
    }
    
    // The parts recorded at the last, outermost level receive the rule's values under
    // internal-namespace variable names; a null value stores nothing.
    if (preserveSplitBefore!=null && rule.getSplitBeforeValue()!=null) // store the split values on the split parts
    {
      getModule().getDoc().getXNode (preserveSplitBefore).putVariable (new QualifiedName ("http://www.vendor.example/namespace/2006/upcast-internal", getModule().getDoc().getNamespaceManager(), "split-before-value"), rule.getSplitBeforeValue());
    }
    
    if (preserveSplitAfter!=null && rule.getSplitAfterValue()!=null)
    {
      getModule().getDoc().getXNode (preserveSplitAfter).putVariable (new QualifiedName ("http://www.vendor.example/namespace/2006/upcast-internal", getModule().getDoc().getNamespaceManager(), "split-after-value"), rule.getSplitAfterValue());
    }
    
    return true;
  }
}
