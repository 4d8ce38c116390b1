package de.lanrovia.upcast.rtf;

import de.lanrovia.util.markup.XMLTools;

import org.apache.xerces.dom.ElementImpl;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Node;

/**
 * Helper class that handles the events of an RTF groupElement.
 *
 */
public class PictureGroup extends RTFBuilderHelper {

	RtfListBuilder parentList = null;

	private int itemIndex = 0;

	private int overrideItemIndex = 0;

	private int virtualLevel = 0;

	private int firstItemIndex = 0;

	private boolean listItem = false;

	private int indent = 0;

	private int defaultLevel = 0;

	private boolean empty = false;

	private int start = 0;

	private boolean newList = false;

	private String numberTemplate = null;

	private int number = 0;
	private int alignment;
	private int followValue;
	private int firstLine = 0;

	private String fontName = null;

	private String fontSize = null;

	private String fontFamily = null;

	private int level = 0;

	private int overrideId = -1;

	private int origId = -1;

	private DocumentFragment numberFragment = null;

	private boolean firstInList = false;

	private int leftIndent = 0;

	private int startIndent = 0;

	private String labelText = null;

	private String labelColor = null;

	private int numberFormat = 0;

	public PictureGroup(RTFBuilderHelper parentObject, RTFTreeBuilder parentBuilder, Node parentNode) {
		super(parentObject, parentBuilder, parentNode);
		// The parent object must be an RtfListBuilder, otherwise this cast throws
		// ClassCastException.
		parentList = (RtfListBuilder) parentObject;
	}

	/**
	 * Prepares the list item properties from the current style and the list
	 * override table, then hands over to a paragraph handler.
	 *
	 */
	@Override
	public boolean isReady() {
		// Inside a deeper table nesting, the column layout takes over and no list properties are
		// prepared.
		if (getBuilder().getCurrentStyle().getTableNesting() > getParentLevel()) {
			return new ColumnLayout(this, getBuilder(), currentNode).isReady();
		}
		else {
			// A level of 0 is treated as level 1 for all lookups below.
			if (getLevel() == 0) {
				setLevel(1);
			}

			// The style's values are set first. The override table below may replace them; without
			// a table, or with override id -1, they stay.
			setOverrideId(getBuilder().getCurrentStyle().getListIndexValue());

			setNumberFormat(getBuilder().getCurrentStyle().getListStyleType());
			setNumberTemplate((String) null);
			setAlignment(0);
			setFollowValue(1);

			if (isListItem()) {
				RTFListOverrideTableDest ls = parent.getBuilder().getImporter()
						.getRootDestination().getListOverrideTable();

				if ((ls == null) || getOverrideId() == -1) {
				}
				else {
					try {
						setOrigId(ls.getOverride(getOverrideId()).getListId());

						setNumber(ls.getStartIndex(getOverrideId(), getLevel()));
						setNumberFormat(ls.getLevel(getOverrideId(), getLevel()).getNumberType());

						setNumberTemplate(ls.getNumberText(getOverrideId(), getLevel()));
						setFontName(ls.getFontName(getOverrideId(), getLevel()));
						if (ls.getLevelValue(getOverrideId(), getLevel(), 6) >= 0) {
							// A negative level value leaves the font size unset; 12 gives "12pt".
							setFontSize(ls.getLevelValue(getOverrideId(), getLevel(), 6) + "pt");
						}
						if (ls.getFontFamily(getOverrideId(), getLevel()) != null) {
							setFontFamily(ls.getFontFamily(getOverrideId(), getLevel()));
						}
						setAlignment(ls.getAlignment(getOverrideId(), getLevel()));
						labelColor = ls.getLevel(getOverrideId(), getLevel()).getColor();
						setFollowValue(ls.getSuffix(getOverrideId(), getLevel()));

						ListOverrideDest override = ls.getOverride(getOverrideId());
						// Each level of an override is marked as overridden at most once.
						if (!override.isLevelOverridden(getLevel())) {
							override.overrideLevel(getLevel());
						}
					}
					catch (Exception e) {
						// Any lookup failure leaves number format 23 (bullet). The start value
						// set here is replaced on the next line.
						setNumberFormat(23);
						setStart(0);
					}
					setStart(ls.getLevelOverride(getOverrideId(), getLevel()));
					// The level is restarted only after its start value has been read.
					ls.restartLevel(getOverrideId(), getLevel());
				}
			}

			if (isListItem()) {
				// apply the text indent of the current paragraph style
				try {
					// The text indent of the paragraph style is copied into the current style.
					// Failures leave the indent unchanged.
					RTFStyle parentStyle = getBuilder().getImporter().getStyleTableNative()
							.getStyle(getBuilder().getCurrentStyle().getStyleId(true), 2);
					getBuilder().getCurrentStyle().putInt(getBuilder().getCurrentStyle().getParagraphMap(),
							"text-indent",
							parentStyle.getTextIndent());
				}
				catch (Exception e2) {
				}
				
			}
			
			// the list label captured from the list text group belongs to this item
			if (isListItem() && getNumberFragment() == null) {
				setNumberFragment(getBuilder().getOrigTextFragment());
			}

			// The pending state is cleared before the paragraph handler takes over.
			getBuilder().getBuilderState().setMustStartListItem(false);

			return new ParagraphHandler(this, getBuilder(), currentNode).isReady();
		}
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public String toString() {
		return "<" + isListItem() + ";li="
				+ getItemIndex() + ";orli="+ getOverrideItemIndex() + ";1stLi="+ getFirstItemIndex()  + ";overr="
				+ getOverrideId() + ";origid="
				+ getOrigId() + ";start=" + getStart()
				+ ";newlist=" + isNewList() + ";ilvl=" + getLevel()
				+ ";num=" + getNumber() + ";final="+getVirtualLevel()+";algn="
				+ getAlignment() + ";follow=" + getFollowValue()
				+ ";firstline=" + getFirstLine() + ";empty=" + isEmpty()
				+ ";numberg="
				+ getNumber() + ";numbtmpl=" + getNumberTemplate() + ";cont="
				+ (fragment.getFirstChild() != null ? ((ElementImpl) fragment
						.getFirstChild()).toString() : "") + ";numfrag=" + getNumberText() + ">";
	}

	public void setOverrideId(int id) {
		this.overrideId = id;
	}

	public int getOverrideId() {
		return this.overrideId;
	}

	public void setOrigId(int id) {
		this.origId = id;
	}

	public int getOrigId() {
		return this.origId;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getLevel() {
		return this.level;
	}

	public void setAlignment(int alignment) {
		this.alignment = alignment;
	}

	public int getAlignment() {
		return this.alignment;
	}

	public void setFollowValue(int followValue) {
		this.followValue = followValue;
	}

	public int getFollowValue() {
		return this.followValue;
	}

	public void setFirstLine(int firstLine) {
		this.firstLine = firstLine;
	}

	public int getFirstLine() {
		return this.firstLine;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public int getNumber() {
		return this.number;
	}

	/** the number format (levelnfc: 0 decimal, 23 bullet, ...) */
	public void setNumberFormat(int numberFormat) {
		this.numberFormat = numberFormat;
	}

	public int getNumberFormat() {
		return this.numberFormat;
	}

	public void setNumberTemplate(String numberTemplate) {
		this.numberTemplate = numberTemplate;
	}

	public String getNumberTemplate() {
		return this.numberTemplate;
	}

	public void setFontName(String fontName) {
		this.fontName = fontName;
	}

	public String getFontName() {
		return this.fontName;
	}

	public void setFontSize(String fontSize) {
		this.fontSize = fontSize;
	}

	public String getFontSize() {
		return this.fontSize;
	}

	public void setFontFamily(String fontFamily) {
		this.fontFamily = fontFamily;
	}

	public String getFontFamily() {
		return this.fontFamily;
	}
	/**
	 * @param itemIndex The itemIndex to set.
	 */
	public void setItemIndex(int itemIndex) {
		this.itemIndex = itemIndex;
	}

	/**
	 * @return Returns the itemIndex.
	 */
	public int getItemIndex() {
		return itemIndex;
	}
	
	/**
	 * @param overrideItemIndex
	 * @see #overrideItemIndex
	 */
	public void setOverrideItemIndex(int overrideItemIndex) {
		this.overrideItemIndex = overrideItemIndex;
	}
	/**
	 * @return
	 * @see #overrideItemIndex
	 */
	public int getOverrideItemIndex() {
		return overrideItemIndex;
	}
	/**
	 * @param firstItemIndex
	 * @see #firstItemIndex
	 */
	public void setFirstItemIndex(int firstItemIndex) {
		this.firstItemIndex = firstItemIndex;
	}
	/**
	 * @return
	 * @see #firstItemIndex
	 */
	public int getFirstItemIndex() {
		return firstItemIndex;
	}
	/**
	 * @param defaultLevel The defaultLevel to set.
	 */
	public void setDefaultLevel(int defaultLevel) {
		this.defaultLevel = defaultLevel;
	}


	/**
	 * @param listItem The listItem to set.
	 */
	public void setListItem(boolean listItem) {
		this.listItem = listItem;
	}

	/**
	 * @return Returns the listItem.
	 */
	public boolean isListItem() {
		return listItem;
	}

	/**
	 * @param empty
	 * @see #empty
	 */
	public void setEmpty(boolean empty) {
		this.empty = empty;
	}
	/**
	 * @return
	 * @see #empty
	 */
	public boolean isEmpty() {
		 return this.empty;
	}
	/**
	 * @param virtualLevel The virtualLevel to set.
	 */
	public void setVirtualLevel(int virtualLevel) {
		this.virtualLevel = virtualLevel;
	}

	/**
	 * @return Returns the virtualLevel.
	 */
	public int getVirtualLevel() {
		return virtualLevel;
	}
	
	/**
	 * @param start
	 * @see #start
	 */
	public void setStart(int start) {
		this.start = start;
	}

	/**
	 * @return
	 * @see #start
	 */
	public int getStart() {
		return start;
	}
	
	/**
	 * @param indent The indent to set.
	 */
	public void setIndent(int indent) {
		this.indent = indent;
	}

	/**
	 * @return Returns the indent.
	 */
	public int getIndent() {
		return indent;
	}

	/**
	 * Returns the content of this group.
	 */
	@Override
	public DocumentFragment getFragment() {
		return fragment;
	}

	/**
	 * @return Returns the newList flag.
	 */
	public boolean isNewList() {
		return newList;
	}

	/**
	 * @param newList The newList flag to set.
	 */
	public void setNewList(boolean newList) {
		this.newList = newList;
	}

	/**
	 * Stores the given number fragment.
	 * @param content The documentFragment to set.
	 */
	public void setNumberFragment(DocumentFragment content) {
		this.numberFragment = content;
	}


	/**
	 * @return Returns the number fragment.
	 */
	public DocumentFragment getNumberFragment() {
		return numberFragment;
	}

	/** true for the first paragraph of a list (toggled for paragraphs between items) */
	public boolean isFirstInList() {
		return firstInList;
	}

	public void setFirstInList(boolean firstInList) {
		this.firstInList = firstInList;
	}

	/** the paragraph's left margin, the indent the list heuristics compare */
	public int getLeftIndent() {
		return leftIndent;
	}

	public void setLeftIndent(int leftIndent) {
		this.leftIndent = leftIndent;
	}

	public void setStartIndent(int startIndent) {
		this.startIndent = startIndent;
	}

	/** a paragraph without list properties and without indent that follows the list */
	public boolean isContinuation() {
		return !isListItem() && getIndent() <= 0;
	}

	/** the label text built from the numbering template */
	public void setLabelText(String labelText) {
		this.labelText = labelText;
	}

	/** the colour of the list label, null if the level sets none */
	public String getLabelColor() {
		return labelColor;
	}

	/**
	 * Takes the list level from the style of the item's first paragraph, once that paragraph has
	 * been built.
	 */
	public void resolveStyle() {
		Node first = getFragment().getFirstChild();
		try {
			RTFStyle s = first == null ? null : getImporter().getXNode(first).getParagraphStyle();
			if (s != null && isListItem() && s.getListIndexValue() > 0) {
				setLevel(Math.max(1, s.getListLevel()));
			}
		} catch (de.lanrovia.util.UpcastException e) {
			// no style: the level stays as set when the item started
		}
	}

	/**
	 * @return Returns the number fragment as text string.
	 */
	public String getNumberText() {
		// Null when no number fragment has been set.
		return
			(this.getNumberFragment() == null ? null : XMLTools.collectTextNodesContent(getNumberFragment(),null));
	}
}
