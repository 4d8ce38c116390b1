/*
 * Represents a document section that takes part in list handling both as an item and as a context.
 * It records the neighbouring list items it is linked to and computes its nesting level from the
 * chain of parents. Its append methods accept a wide range of block and inline children. Rendering
 * writes the section's style frame, then the start bookmarks, the children and the end bookmarks,
 * between enterRender and exitRender. Its style is taken from the first Heading child when there
 * is one, and writeItem filters frame properties by id.
 */
package de.lanrovia.downcast.rtflib;

import de.lanrovia.downcast.rtflib.list.ListContext;
import de.lanrovia.downcast.rtflib.list.ListElement;
import de.lanrovia.downcast.rtflib.list.ListItem;
import de.lanrovia.util.UpcastException;

import java.io.Writer;
import java.util.Vector;

public class SectionElement extends Element2 implements ListElement, ListContext
{
	/**
	 * Links to the neighbouring list items, set through setLevelInfo and attachItem; only nextPart
	 * can be read from outside.
	 */
	private ListItem previousPart = null;
	private ListItem nextPart = null;

	public SectionElement(RtfDocument parent) throws UpcastException
	{
		super(parent);
	}
	
	@Override
	protected void init()
	{
		// The frame is created with the flag true, as PropertyStack does for its base frame.
		this.setFrame(new StyleProps(super.getDocument(), this, true));
	}
	
	public final ListItem getNextPart()
	{
		return this.nextPart;
	}

	@Override
	public final void setLevelInfo(ListItem prevPart)
	{
		this.previousPart = prevPart;
	}

	@Override
	public final void attachItem(ListItem nextPart)
	{
		this.nextPart = nextPart;
	}

	@Override
	public StyleProps getStyle()
	{
		// Only the first getIndex() children are scanned, and the frame of the first Heading among
		// them is returned. With no heading, a new StyleProps flagged false is built on every
		// call, so changes made to it are not kept.
		for(int i=0; i<this.getIndex(); i++)
		{
			Element2 child = this.getGroupAt(i);
			if(child instanceof Heading)
				return child.getFrame();
		}
		
		return new StyleProps(super.getDocument(), this, false);
	}
	
	/**
	 * Assumes the parent group implements ListContext; any other parent makes this cast throw
	 * ClassCastException.
	 */
	@Override
	public final ListContext getListRef()
	{
		return (ListContext)this.getParentGroup();
	}

	@Override
	public int getLevel()
	{
		// A section directly under a Section, or with no list parent, is level 0, and each
		// enclosing SectionElement adds one. For example, a SectionElement inside a SectionElement
		// inside a Section is level 1.
		if (this.getListRef() == null || this.getListRef() instanceof Section)
			return 0;

		return 1 + this.getListRef().getLevel();
	}

	@Override
	public Paragraph findLastParagraph()
	{
		return null;
	}

	@Override
	protected String describe()
	{
		return "Section";
	}

	@Override
	protected boolean isLeaf()
	{
		return false;
	}

	@Override
	protected boolean allowsParentSearch()
	{
		return false;
	}

	@Override
	public boolean writeItem(Writer strm, int level, RtfProperty p) throws UpcastException
	{
	    switch (p.getPropertyId())
		{
	        // Property 53 is rendered (a page break before the section); every other property is consumed, as in RtfList.
	        case 53:
	            return false;
		
		    default:
		        return true;
		}
	}
	
	@Override
	public void writeElement(Writer strm, int level) throws UpcastException
	{			
	    this.enterRender();
	    
	    // The order is frame, start bookmarks, children, end bookmarks, so the bookmark marks
	    // enclose exactly the children's output.
	    this.getFrame().render(strm, level);
	    
	    this.writeBookmarkMarks(strm, level, true);
	    
	    this.writeChildren(strm, level);
	    
	    this.writeBookmarkMarks(strm, level, false);
	    
	    this.exitRender();
	}	
	
	@Override
	public String getText()
	{
		// The text from getText2 is followed by " @" and the location, so the same text at two
		// places gives two distinct strings.
		return this.getText2() + " @" + this.getLocation();
	}

	@Override
	public Paragraph appendParagraph() throws UpcastException
	{
		// Each append method builds the child with this section's document and returns what
		// addChild returns, cast back to the concrete type so the caller can fill in the new
		// child.
		return (Paragraph)super.addChild(new Paragraph(super.getDocument()));
	}

	@Override
	public RtfList appendList() throws UpcastException
	{
		return (RtfList)super.addChild(new RtfList(super.getDocument()));
	}

	@Override
	public TableElement appendTable() throws UpcastException
	{
		return (TableElement)super.addChild(new TableElement(super.getDocument()));
	}

	@Override
	public SectionElement appendSection() throws UpcastException
	{
		return (SectionElement)super.addChild(new SectionElement(super.getDocument()));
	}

	@Override
	public Heading appendHeading() throws UpcastException
	{
		return (Heading)super.addChild(new Heading(super.getDocument()));
	}

	@Override
	public PageBreak appendPageBreak() throws UpcastException
	{
		return (PageBreak)super.addChild(new PageBreak(super.getDocument()));
	}

	@Override
	public ColumnBreak appendColumnBreak() throws UpcastException
	{
		return (ColumnBreak)super.addChild(new ColumnBreak(super.getDocument()));
	}

	@Override
	public TextBox appendTextBox() throws UpcastException
	{
		return (TextBox)super.addChild(new TextBox(super.getDocument()));
	}

	@Override
	public Gentext appendGenText(String type, String data) throws UpcastException
	{
		return (Gentext)super.addChild(new Gentext(super.getDocument(), type, data));
	}

	@Override
	public PageHeader appendPageHeader(String pageType) throws UpcastException
	{
		return (PageHeader)super.addChild(new PageHeader(super.getDocument(), pageType));
	}

	@Override
	public PageFooter appendPageFooter(String pageType) throws UpcastException
	{
		return (PageFooter)super.addChild(new PageFooter(super.getDocument(), pageType));
	}

	@Override
	public ControlElement appendImage(String source, String mode) throws UpcastException
	{
		return (ControlElement)super.addChild(new ControlElement(super.getDocument(), source, mode));
	}

	@Override
	public Footnote appendFootnote(String id) throws UpcastException
	{
		return (Footnote)super.addChild(new Footnote(super.getDocument(), id));
	}

	@Override
	public Endnote appendEndnote(String id) throws UpcastException
	{
		return (Endnote)super.addChild(new Endnote(super.getDocument(), id));
	}

	@Override
	public AnnotationElement appendAnnotation(String initials, String author) throws UpcastException
	{
		return (AnnotationElement)super.addChild(new AnnotationElement(super.getDocument(), initials, author));
	}

	@Override
	public ObjectElement appendObject(String type, String subtype) throws UpcastException
	{
		return (ObjectElement)super.addChild(new ObjectElement(super.getDocument(), type, subtype));
	}

	@Override
	public BookmarkTarget appendBookmark(String name) throws UpcastException
	{
		return (BookmarkTarget)super.addChild(new BookmarkTarget(super.getDocument(), name));
	}
	
	@Override
	public EndTarget appendField(String name) throws UpcastException
	{
		return (EndTarget)super.addChild(new EndTarget(super.getDocument(), name));
	}

	@Override
	public IndexTarget appendIndexTarget(Vector entries, String type) throws UpcastException
	{
		return (IndexTarget)super.addChild(new IndexTarget(super.getDocument(), entries, type));
	}
	
	@Override
	public FormText appendFormText(String textType, String maxChars, String name, String defaultValue, String format, String helpText, String statusText, boolean isProtected, boolean hasListbox) throws UpcastException
	{
		return (FormText)super.addChild(new FormText(super.getDocument(), textType,maxChars,name,defaultValue,format,helpText,statusText,isProtected, hasListbox));
	}
	
	@Override
	public FormCheckbox appendFormCheckbox(String name, String defaultValue, String selectedValue, String helpText, String statusText, boolean isProtected, boolean hasListbox) throws UpcastException
	{
		return (FormCheckbox)super.addChild(new FormCheckbox(super.getDocument(), name,defaultValue,selectedValue,helpText,statusText,isProtected, hasListbox));
	}
	
	@Override
	public FormDropdown appendFormDropdown(String name, String defaultValue, String selectedValue, String helpText, String statusText, boolean isProtected, boolean hasListbox) throws UpcastException
	{
		return (FormDropdown)super.addChild(new FormDropdown(super.getDocument(), name,defaultValue,selectedValue,helpText,statusText,isProtected, hasListbox));
	}
}
