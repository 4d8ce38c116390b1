package de.lanrovia.downcast.rtflib;

import de.lanrovia.util.UpcastException;

import java.io.Writer;
import java.util.Vector;

/**
 * A group that for formatting purposes takes place of a block element.
 */
public class RtfBlock extends Element2 {
	/**
	 * Stored at construction; writeElement does not read it.
	 */
	private String name = null;

	public RtfBlock(RtfDocument doc, String name) throws UpcastException {
		super(doc);
		this.name = name;
	}

	/**
	 * Each block gets its own frame, created with this element as the owner.
	 */
	@Override
	protected void init() {
		this.setFrame(new StyleProps(this.getDocument(), this, true));
	}

	/**
	 * For internal use.
	 */
	@Override
	protected String describe() {
		return "Block";
	}

	/**
	 * For internal use only.
	 * 
	 * @param mode
	 *          Rendering stage.
	 */
	@Override
	public void writeElement(Writer writer, int mode) throws UpcastException {
		// enterRender and exitRender enclose the whole render, so an exception thrown in between
		// skips exitRender.
		this.enterRender();
		// The state is pushed on every call; the popState after the children must stay paired with
		// it, or the indent leaks to the following siblings.
		this.getState().pushCopy(); // we always add a token
		// increment indent
		long indentLeft = this.getState().getLeftIndent(0);
		// Frame property 36 is added to the inherited indent, defaulting to 0 when it is unset.
		long indentRight = this.getFrame().getIntSafe(36, 0);

		// The narrowing cast to int can overflow if the sum exceeds the int range.
		this.getState().setLeftIndent((int) (indentLeft + indentRight));
		// anchors and marks at block start
		this.writeBookmarkMarks(writer, mode, true);

		// children
		this.writeChildren(writer, mode);
		// anchors and and marks just before block end
		this.writeBookmarkMarks(writer, mode, false);
		// decrement indent
		this.getState().popProperties();

		this.exitRender();
	}

	/**
	 * Appends a paragraph element to this group.
	 * 
	 * @return The newly created paragraph.
	 */
	@Override
	public Paragraph appendParagraph() throws UpcastException {
		// Each append method adds a newly created child of the matching type and returns it cast
		// back to that type.
		return (Paragraph) this.addChild(new Paragraph(this.getDocument()));
	}

	/**
	 * Appends a list to the children of this group.
	 * 
	 * @return The newly created list.
	 */
	@Override
	public RtfList appendList() throws UpcastException {
		return (RtfList) this.addChild(new RtfList(this.getDocument()));
	}

	/**
	 * Appends a table to the children of this group.
	 * 
	 * @return The newly created table.
	 */
	@Override
	public TableElement appendTable() throws UpcastException {
		return (TableElement) this.addChild(new TableElement(this.getDocument()));
	}

	/**
	 * Appends a page break to the children of this group.
	 * 
	 * @return The page break.
	 */
	@Override
	public PageBreak appendPageBreak() throws UpcastException {
		return (PageBreak) this.addChild(new PageBreak(this.getDocument()));
	}

	/**
	 * Appends a RTF column break.
	 * 
	 * @return The column break.
	 */
	@Override
	public ColumnBreak appendColumnBreak() throws UpcastException {
		return (ColumnBreak) this.addChild(new ColumnBreak(this.getDocument()));
	}

	/**
	 * Appends a text box to the children of this group.
	 * 
	 * @return The newly created text box.
	 */
	@Override
	public TextBox appendTextBox() throws UpcastException {
		return (TextBox) this.addChild(new TextBox(this.getDocument()));
	}

	/**
	 * Appends a Gentext fragment to the children.
	 * 
	 * @param type The field type, such as TOC or PAGE.
	 * @param data The field instruction that follows the type.
	 * @return The newly added Gentext fragment.
	 */
	@Override
	public Gentext appendGenText(String type, String data) throws UpcastException {
		return (Gentext) this.addChild(new Gentext(this.getDocument(), type, data));
	}

	/**
	 * Appends an image reference to the children.
	 * 
	 * @param source The location of the image.
	 * @param mode How the image is included: embed or reference.
	 * @return The element that has been added.
	 */
	@Override
	public ControlElement appendImage(String source, String mode) throws UpcastException {
		return (ControlElement) this.addChild(new ControlElement(this.getDocument(), source, mode));
	}

	/**
	 * Appends a footnote to the children.
	 * 
	 * @param entryId A string that uniquely identifies the footnote.
	 * @return The newly added footnote.
	 */
	@Override
	public Footnote appendFootnote(String entryId) throws UpcastException {
		return (Footnote) this.addChild(new Footnote(this.getDocument(), entryId));
	}

	/**
	 * Appends an endnote to the children.
	 * 
	 * @param entryId A string that uniquely identifies the endnote.
	 * @return The newly added endnote.
	 */
	@Override
	public Endnote appendEndnote(String entryId) throws UpcastException {
		return (Endnote) this.addChild(new Endnote(this.getDocument(), entryId));
	}

	/**
	 * Appends an annotation to the children.
	 * 
	 * @param initials The initials of the comment's author.
	 * @param author The name of the comment's author.
	 * @return The newly added comment.
	 */
	@Override
	public AnnotationElement appendAnnotation(String initials, String author) throws UpcastException {
		return (AnnotationElement) this.addChild(new AnnotationElement(this.getDocument(), initials, author));
	}

	/**
	 * Places a bookmark in the codestream.
	 * 
	 * @param entryId The name of the bookmark.
	 * @return The bookmark target that has been created.
	 */
	@Override
	public BookmarkTarget appendBookmark(String entryId) throws UpcastException {
		return (BookmarkTarget) this.addChild(new BookmarkTarget(this.getDocument(), entryId));
	}

	/**
	 * Appends an OLE object replacement to the children.
	 * 
	 * @param type The type of the object.
	 * @param subtype The subtype of the object.
	 * @return The element describing the object.
	 */
	@Override
	public ObjectElement appendObject(String type, String subtype) throws UpcastException {
		return (ObjectElement) this.addChild(new ObjectElement(this.getDocument(), type, subtype));
	}

	/**
	 * Places a field end mark in the codestream.
	 * 
	 * @param name
	 *          Name of the field.
	 * @return An object representing the field end mark.
	 */
	@Override
	public EndTarget appendField(String name) throws UpcastException {
		return (EndTarget) this.addChild(new EndTarget(this.getDocument(), name));
	}

	/**
	 * Places an index target marker in the codestream.
	 * 
	 * @param entries A vector containing strings for new branches for subject term indexes.
	 * @param type The significance of the entry, such as preferred or graphic.
	 * @return An object representing the index target.
	 */
	@Override
	public IndexTarget appendIndexTarget(Vector entries, String type) throws UpcastException {
		return (IndexTarget) this.addChild(new IndexTarget(this.getDocument(), entries, type));
	}

	/**
	 * Places an inside text form at this position of the document.
	 * 
	 * @param textType
	 *          The kind of text field, e.g. regular, number or date.
	 * @param maxChars
	 *          Maximum number of characters allowed.
	 * @param name
	 *          The name of the text form field.
	 * @param defaultValue
	 *          Initial content of the field.
	 * @param format
	 *          The format of the field content.
	 * @param helpText
	 *          The help text of the field.
	 * @param statusText
	 *          The status bar text of the field.
	 * @param isProtected
	 *          Whether the form field is protected.
	 * @param hasListbox
	 *          Whether the form field has a list box.
	 */
	@Override
	public FormText appendFormText(String textType, String maxChars, String name, String defaultValue, String format, String helpText, String statusText,
			boolean isProtected, boolean hasListbox) throws UpcastException {
		return (FormText) this.addChild(new FormText(this.getDocument(), textType, maxChars, name, defaultValue, format, helpText, statusText, isProtected, hasListbox));
	}

	/**
	 * Places a checkbox at this position of the document.
	 * 
	 * @param name
	 *          Name of the checkbox field in the document.
	 * @param defaultValue
	 *          Whether the checkbox is checked by default.
	 * @param selectedValue
	 *          Whether the checkbox is checked.
	 * @param helpText
	 *          The help text of the field.
	 * @param statusText
	 *          The status bar text of the field.
	 * @param isProtected
	 *          Whether the form field is protected.
	 * @param hasListbox
	 *          Whether the form field has a list box.
	 */
	@Override
	public FormCheckbox appendFormCheckbox(String name, String defaultValue, String selectedValue, String helpText, String statusText,
			boolean isProtected, boolean hasListbox) throws UpcastException {
		return (FormCheckbox) this.addChild(new FormCheckbox(this.getDocument(), name, defaultValue, selectedValue, helpText, statusText, isProtected, hasListbox));
	}

	/**
	 * Places a dropdown at this position of the document.
	 * 
	 * @param name
	 *          Name of the dropdown field in the document.
	 * @param defaultValue
	 *          The entry chosen by default.
	 * @param selectedValue
	 *          The entry chosen.
	 * @param helpText
	 *          The help text of the field.
	 * @param statusText
	 *          The status bar text of the field.
	 * @param isProtected
	 *          Whether the form field is protected.
	 * @param hasListbox
	 *          Whether the form field has a list box.
	 */
	@Override
	public FormDropdown appendFormDropdown(String name, String defaultValue, String selectedValue, String helpText, String statusText, boolean isProtected,
			boolean hasListbox) throws UpcastException {
		return (FormDropdown) this.addChild(new FormDropdown(this.getDocument(), name, defaultValue, selectedValue, helpText, statusText, isProtected, hasListbox));
	}

	/**
	 * A block holds children, so it is never treated as a leaf.
	 */
	@Override
	protected boolean isLeaf() {
		return false;
	}

	/**
	 * Parent searches do not continue upward past a block.
	 */
	@Override
	protected boolean allowsParentSearch() {
		return false;
	}
}
