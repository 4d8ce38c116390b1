/*
 * Holds content that stays in the element tree but is not written out. writeElement emits only a
 * bookmark for the name given at construction and none of the children. Each append method builds
 * a child bound to the owning document, attaches it with addChild and returns it cast to its
 * concrete type. Callers can therefore keep filling the group as they would any other container.
 */
package de.lanrovia.downcast.rtflib;

import de.lanrovia.util.UpcastException;

import java.util.Vector;

public class DiscardGroup extends Element2 {

	
	/**
	 * The name passed here becomes the bookmark text and is also returned by getBookmarkName.
	 */
	public DiscardGroup(RtfDocument para, String bookname) throws UpcastException {
		super(para);
		// Stored in text, which doubles as the bookmark name; a null or empty name means
		// writeElement writes nothing.
		text = bookname;
	}

	/**
	 * Returns the same string writeElement uses, which may be null.
	 */
	public final String getBookmarkName() {
		return this.text;
	}

	@Override
	protected void init() {
		// Each init call replaces the frame with a new StyleProps built for this group within its
		// document.
		setFrame(new StyleProps(getDocument(), this, true));
	}
	
	String text = null;
	
	@Override
	public void writeElement(java.io.Writer out, int mode) throws UpcastException {
		enterRender();
		try {
			// A null or empty name skips the bookmark, leaving this element's output empty.
			if (text != null && text.length() > 0) writeBookmarks(out, text, true);
		} catch (java.io.IOException ioe) {
			throw new UpcastException(ioe);
		}
		exitRender();
	}
	
	@Override
	protected String describe() {
		return "DISCARD";
	}

	@Override
	public Paragraph appendParagraph() throws UpcastException {
		// Every append method below follows this pattern: construct the child with getDocument()
		// so it belongs to the same document, add it, and cast the result of addChild back to the
		// concrete type.
		return (Paragraph)addChild(new Paragraph(getDocument()));
	}
	
	@Override
	public RtfList appendList() throws UpcastException {
		return (RtfList)addChild(new RtfList(getDocument()));
	}
	
	@Override
	public TableElement appendTable() throws UpcastException {
		return (TableElement)addChild(new TableElement(getDocument()));
	}
	
	@Override
	public ReferenceField appendReference(String target, String switches) throws UpcastException {
		return (ReferenceField)addChild(new ReferenceField(getDocument(), target, switches));
	}
	
	@Override
	public Hyperlink appendLink(String address, String target, String tooltip) throws UpcastException {
		return (Hyperlink)addChild(new Hyperlink(getDocument(), address, target, tooltip));
	}
	
	@Override
	public EndTarget appendField(String name) throws UpcastException {
		return (EndTarget)addChild(new EndTarget(getDocument(), name));
	}
	
	@Override
	public BookmarkTarget appendBookmark(String name) throws UpcastException {
		return (BookmarkTarget)addChild(new BookmarkTarget(getDocument(), name));
	}
	
	@Override
	public ObjectElement appendObject(String type, String subtype) throws UpcastException {
		return (ObjectElement)addChild(new ObjectElement(getDocument(), type, subtype));
	}
	
	@Override
	public ControlElement appendImage(String source, String mode) throws UpcastException {
		return (ControlElement)addChild(new ControlElement(getDocument(), source, mode));
	}
	
	@Override
	public RTFOText appendText(String content) throws UpcastException {
		// The text is set after the child is attached, on the instance that addChild returned.
		RTFOText child = (RTFOText)addChild(new RTFOText(getDocument()));
		child.setText(content);
		return child;
	}
	
	@Override
	public Inline appendInline() throws UpcastException {
		return (Inline)addChild(new Inline(getDocument()));
	}
	
	@Override
	public HighlightText appendHighlight(String color) throws UpcastException {
		return (HighlightText)addChild(new HighlightText(getDocument(), color));
	}
	
	@Override
	public Footnote appendFootnote(String id) throws UpcastException {
		return (Footnote)addChild(new Footnote(getDocument(), id));
	}
	
	@Override
	public Endnote appendEndnote(String id) throws UpcastException {
		return (Endnote)addChild(new Endnote(getDocument(), id));
	}
	
	@Override
	public TextBox appendTextBox() throws UpcastException {
		return (TextBox)addChild(new TextBox(getDocument()));
	}
	
	@Override
	public PlainText appendPlain() throws UpcastException {
		return (PlainText)addChild(new PlainText(getDocument()));
	}
	
	@Override
	public HiddenText appendHidden() throws UpcastException {
		return (HiddenText)addChild(new HiddenText(getDocument()));
	}
	
	@Override
	public AnnotationElement appendAnnotation(String initials, String author) throws UpcastException {
		return (AnnotationElement)addChild(new AnnotationElement(getDocument(), initials, author));
	}
	
	@Override
	public IndexTarget appendIndexTarget(Vector entries, String type) throws UpcastException {
		// The entries vector is handed to IndexTarget as given.
		return (IndexTarget)addChild(new IndexTarget(getDocument(), entries, type));
	}

	@Override
	public Newline appendNewline(String clearType) throws UpcastException {
		return (Newline)addChild(new Newline(getDocument(), clearType));
	}
	
	@Override
	public PageBreak appendPageBreak() throws UpcastException {
		return (PageBreak)addChild(new PageBreak(getDocument()));
	}

	@Override
	public ColumnBreak appendColumnBreak() throws UpcastException {
		return (ColumnBreak)addChild(new ColumnBreak(getDocument()));
	}

	@Override
	public Gentext appendGenText(String type, String data) throws UpcastException {
		return (Gentext)addChild(new Gentext(getDocument(), type, data));
	}

	@Override
	protected boolean isLeaf() {
		// Reports a leaf regardless of any children the append methods have added.
		return true;
	}
	
	@Override
	protected boolean allowsParentSearch() {
		return true;
	}

}
