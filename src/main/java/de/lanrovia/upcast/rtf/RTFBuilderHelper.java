/*
 * Builds one level of the output DOM tree as RTF tokens are consumed, with helpers chained as
 * parent and child under a shared RTFTreeBuilder. Creating a helper links it as its parent's child
 * and makes it the builder's active helper; its content collects in a private DocumentFragment,
 * and currentNode marks where the next node goes. finish closes any open child first, then gives
 * the active role back to the parent and appends the fragment to the insertion node passed at
 * construction. The ancestor searches classify elements by the document's internal names par,
 * floater, section and part.
 */
package de.lanrovia.upcast.rtf;

import de.lanrovia.upcast.Pipeline;
import de.lanrovia.upcast.core.UpcastDocument;
import de.lanrovia.upcast.modules.impl.RTFImporter;
import de.lanrovia.upcast.modules.impl.util.XMLExporterBase;
import de.lanrovia.util.log.LogSource;

import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public abstract class RTFBuilderHelper
{
	/**
	 * Only one child is tracked: a new helper created with this as parent replaces the child
	 * reference without finishing the earlier child.
	 */
	protected RTFBuilderHelper parent=null;
	protected RTFBuilderHelper child=null;
	protected RTFTreeBuilder builder;
	protected Node node=null;
	protected DocumentFragment fragment;
	/**
	 * level and visualContent are written only by updateVisualState.
	 */
	protected int level=0;
	protected boolean visualContent=false;
	protected int parentLevel=0;
	protected Node currentNode=null;
	
	/**
	 * builder must be set before setActiveHelper and getLogger, which both go through it.
	 * parentLevel copies the parent's own parentLevel, so a value set on one helper passes down to
	 * every helper created beneath it.
	 */
	public RTFBuilderHelper(RTFBuilderHelper parent,RTFTreeBuilder builder,Node insNode)
	{
		if(parent!=null)
		{
			parent.child=this;
		}
		this.builder=builder;
		this.setActiveHelper(this);
		getLogger().detail("Opening "+this.getClass().getName()+" insNode="+insNode);
		this.parent=parent;
		this.node=insNode;
		this.fragment=getBuilder().getUpcastDocument().createDocumentFragment();
		this.currentNode=this.fragment;
		if(this.parent!=null)
			this.parentLevel=this.parent.getParentLevel();
		else
			this.parentLevel=0;
	}
	
	/**
	 * Leaves builder null, so getLogger and every builder-based call fail until builder is set.
	 */
	public RTFBuilderHelper()
	{
	}
	
	protected LogSource getLogger()
	{
		if(this.builder != null)
			return this.builder.getImporter().getLogger();
		throw new IllegalStateException("unconnected logger!!!");
	}
	
	public abstract boolean isReady();
	
	public boolean acceptsChildren()
	{
		return true;
	}
	
	public void finish()
	{
		// Children finish first, so their output is attached before this fragment is appended to
		// its own insertion node.
		this.finishChild();
		getLogger().detail(
			"Finishing "+this.getClass().getName()+
			" cont="+
			(this.fragment.getFirstChild()==null?
				" *NULL!* ":
				this.fragment.getFirstChild().toString())+
				" insnode="+this.node+" parent="+
				(this.parent!=null?
					this.parent.getClass().getName()
					:
					"null"
				));
		if(this.parent!=null)
		{
			this.parent.child=null;
		}
		// Returns the active role to the parent, or to null for a root helper.
		this.setActiveHelper(this.parent);
		if(this.node!=null && this.fragment!=null)
		{
			// Appending a DocumentFragment moves its children into node and leaves the fragment
			// empty.
			this.node.appendChild(this.fragment);
		}
	}

	protected void finishChild()
	{
		if(this.child!=null)
		{
			// The child's insertion node becomes the current node before the child finishes, so
			// later content is appended to that same node after the child's output.
			this.currentNode=this.child.getNode();
			this.child.finish();
		}
		this.child=null;
	}

	/**
	 * Appends a text node for the following characters to the current node and makes it the tree
	 * builder's text node. ParagraphHandler places it in a text run instead.
	 */
	public void ensureTextNode()
	{
		try
		{
			Node text=this.currentNode.appendChild(getDocument().createTextNode(""));
			getBuilder().setCurrentTextNode(text);
			this.currentNode=text;
		}
		catch(RTFParseException e)
		{
			getLogger().error(e.getMessage());
		}
	}

	/**
	 * Only token types 18 and 35 have an effect here; value must then be a Node, which is appended
	 * at the current position, and value2 is ignored.
	 */
	public void handleToken(int type,Object value,Object value2)
	{
		switch(type)
		{
			case 18:
			case 35:
				// Pending text is flushed first so it comes before the new node in document order.
				getBuilder().flushText();
				// A text node left by ensureTextNode cannot hold children, so the insertion point
				// moves up to its parent.
				if((this.currentNode instanceof Element || this.currentNode instanceof DocumentFragment )==false)
				{
					getLogger().detail("BuilderHelper("+type+"): found we need to step up to parent from "+this.currentNode+" to "+this.currentNode.getParentNode());
					this.currentNode=this.currentNode.getParentNode();
				}
				
				if(getLogger().isDebugEnabled())
					getLogger().detail("adding node "+value+" to "+this.currentNode);
				this.currentNode.appendChild((Node)value);
			break;
			default:
			break;
		}
	}
	
	/**
	 * visualContent changes only when the builder state reports visual content: it becomes true
	 * inside a list item (list index above 0) and false otherwise; if no visual content is
	 * reported, the previous value stays.
	 */
	void updateVisualState()
	{
		this.level=getBuilder().getCurrentStyle().getTableNesting();
		if(		getBuilder().getBuilderState().hasVisualContent()		)
		{
			if(getBuilder().getCurrentStyle().getListIndexValue()>0)
				this.visualContent=getBuilder().getBuilderState().hasVisualContent();
			else
				this.visualContent=false;
		}
	}
	
	public DocumentFragment getFragment()
	{
		return this.fragment;
	}

	/**
	 * Judges the collected fragment itself, not the visualContent flag.
	 */
	public boolean hasVisualContent()
	{
		return XMLExporterBase.hasVisualContent(this.getFragment(),true,true);
	}

	public boolean isInParagraph(Node n)
	{
		return this.findParagraph(n)!=null;
	}
	

	/**
	 * Walks from n up through its ancestors, n included; whichever of par or floater is met first
	 * decides, so a paragraph inside a floater gives false and a floater inside a paragraph gives
	 * true.
	 */
	public boolean isParagraphOutsideFloater(Node n)
	{
		while(n!=null)
		{
			if(n instanceof Element)
			{
				Element p=((Element)n);
				if(this.getDocument().getInternalNodeName(p).equals("par"))
				{
					return true;
				}
				if(this.getDocument().getInternalNodeName(p).equals("floater"))
				{
					return false;
				}
			}
			n=n.getParentNode();
		}
		return false;
	}

	/**
	 * Nearest par element at or above n, or null.
	 */
	public Element findParagraph(Node n)
	{
		while(n!=null)
		{
			if(n instanceof Element)
			{
				Element p=((Element)n);
				if(this.getDocument().getInternalNodeName(p).equals("par"))
				{
					return p;
				}
			}
			n=n.getParentNode();
		}
		return null;
	}
	
	// feststellen ob node einen block-vorfahren hat
	// (part, section, par, floater)
	public Node findBlockAncestor(Node n)
	{
		// n itself is returned when it is one of the four block elements; if none lies above, the
		// walk ends at null and that is returned.
		while(n!=null && (!(n instanceof Element) || !(n instanceof DocumentFragment)))
		{
			if(n instanceof Element)
			{
				Element p=((Element)n);
				if(this.getDocument().getInternalNodeName(p).equals("par"))
				{
					return p;
				}
				if(this.getDocument().getInternalNodeName(p).equals("floater"))
				{
					return p;
				}
				if(this.getDocument().getInternalNodeName(p).equals("section"))
				{
					return p;
				}
				if(this.getDocument().getInternalNodeName(p).equals("part"))
				{
					return p;
				}
			}
			n=n.getParentNode();
		}
		return n;
	}
	

	protected RTFTreeBuilder getBuilder()
	{
		return this.builder;
	}
	
	protected RTFImporter getImporter()
	{
		return this.builder.getImporter();
	}

	protected UpcastDocument getDocument()
	{
		return this.builder.getUpcastDocument();
	}

	public Node getCurrentNode()
	{
		return this.currentNode;
	}

	public Node getNode()
	{
		return this.node;
	}

	public RTFBuilderHelper getParent()
	{
		return this.parent;
	}

	public int getParentLevel()
	{
		return this.parentLevel;
	}
	
	public Pipeline getPipeline()
	{
		return this.getBuilder().getPipeline();
	}
	
	public RTFBuilderHelper getActiveHelper()
	{
		return this.getBuilder().currentBuilder;
	}
	/**
	 * Writes the builder's currentBuilder field directly; the constructor and finish use it to
	 * switch the active helper.
	 */
	public void setActiveHelper(RTFBuilderHelper builderHelper)
	{
		this.getBuilder().currentBuilder=builderHelper;
	}
}
