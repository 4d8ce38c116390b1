/*
 * One node of the list tree: it ties an element, or none for a grouper, to its enclosing context,
 * holds children, and carries the numbering and formatting state ListBuilder fills in.
 * Construction registers the node with its element through attachItem and, unless the context is a
 * SectionElement, with the context through setLevelInfo. refreshState resolves the effective list
 * style and multi-level group; signature and compareFormatting dereference that style, so it must
 * run first. setLevelAndChildren and collectInto walk the tree to renumber levels and flatten it
 * into per-level arrays, and createList walks it again to pass each real item to the document's
 * ListTable.
 */
package de.lanrovia.downcast.rtflib.list;

import de.lanrovia.downcast.rtflib.ListTable;
import de.lanrovia.downcast.rtflib.RtfDocument;
import de.lanrovia.downcast.rtflib.RtfProperty;
import de.lanrovia.downcast.rtflib.SelectorStyle;
import de.lanrovia.downcast.rtflib.Section;
import de.lanrovia.downcast.rtflib.SectionElement;
import de.lanrovia.downcast.rtflib.StyleProps;
import de.lanrovia.util.style.val.CSSValue;
import de.lanrovia.util.sys.HostProperties;

import java.util.ArrayList;

public class ListItem
{
	private ListContext listRef = null;
	private ListElement itemRef = null;
	/**
	 * Set by addChild when this item is attached to another.
	 */
	private ListItem parent = null;
	private ArrayList children = new ArrayList();
	/**
	 * Set by updateDiscontinuities from sibling comparisons.
	 */
	private boolean numberDisabled = false,
		styleDisabled = false;
	private int number = 1, // the number assigned to the actual ListLevel
		override = -1, // group id of ListOverrideFormatting
		specLevel = -1, // level specified by item, REGARDLESS of grouping
		level = -1, // nesting level as reported by item, same in most cases, except grouping artificially created entries
		multiLevelGroup = -1, // group id of multi-level group this item is part of
		indexInList = -1; // this exists to store the index in the group+level array at time of collection
	private ListItem preceding = null;
	private StyleProps listStyle = null;
	/**
	 * Set by resolveStyle when a paragraph-display list style is merged in: 1 if the item's own
	 * style has property 36, else 0.
	 */
	private int textOffset = 1;
	private boolean levelOverride = false; //contains a list style property
	/**
	 * Set by assignItemNumbers on the item that starts a run; compareFormatting reads it.
	 */
	private boolean firstInList = false;

	/**
	 * For a SelectorStyle element, levelOffset becomes both level and spec level. Otherwise level
	 * comes from the element, and spec level is property 99 minus one, defaulting to the level:
	 * level 2 with 99 = 1 gives spec level 0, without 99 it gives 2. A grouper (null element) uses
	 * levelOffset for both.
	 */
	public ListItem(ListContext enclosing, ListElement defining, int levelOffset)
	{
		this.setListRef(enclosing);
		this.setItemRef(defining);
		if(defining != null && defining instanceof SelectorStyle)
		{
			this.setLevel(levelOffset);
			this.setSpecLevel(levelOffset);
		}
		else
		{
			this.setLevel(defining != null ? defining.getLevel() : levelOffset);
			this.setSpecLevel(defining != null ? defining.getStyle().getIntOr(99, this.getLevel() + 1) - 1 : this.getLevel());
		}
	}

	/**
	 * resolveStyle runs first because computeMultiLevel reads the resolved style; for
	 * SelectorStyle items resolveStyle itself reads the group from the previous refresh, -1 on the
	 * first.
	 */
	public void refreshState()
	{
		this.listStyle = this.resolveStyle();
		this.multiLevelGroup = this.computeMultiLevel();
	}

	public void addChild(ListItem item)
	{
		this.children.add(item);
		item.setParent(this);
	}

	/**
	 * Property 217 of the resolved list style wins, then the element's style, then the context's,
	 * else -1. Example: none on the element, 4 on the context, 7 in the list style gives 7.
	 */
	private int computeMultiLevel()
	{
		int group = -1;
		if(this.getItemRef() != null)
			group = this.getItemRef().getStyle().getIntOr(217, -1);
		if(this.getListRef() != null && group == -1)
			group = this.getListRef().getStyle().getIntOr(217, -1);
		if(this.listStyle.has(217))
			group = this.listStyle.getIntOr(217, -1);
		return group;
	}

	public int getMultiLevelGroup()
	{
		return this.multiLevelGroup;
	}

	/**
	 * Resolves the style afresh, without storing it, to recompute spec level at the new level:
	 * level 0 with no property 99 gives spec level 0, with 99 = 3 it gives 2. Children get level +
	 * 1 recursively.
	 */
	public void setLevelAndChildren(int level)
	{
		StyleProps props = this.resolveStyle();
		this.setLevel(level);
		this.setSpecLevel(props.getIntOr(99, this.getLevel() + 1) - 1);
		for(int i = (this.children.size() - 1); i >= 0; i--)
		{
			ListItem child = (ListItem)this.children.get(i);
			child.setLevelAndChildren(level + 1);
		}

	}

	/**
	 * Preorder walk with the collector index equal to level; grouper levels below zero are
	 * skipped. A missing level array is appended at the end, which matches the level only because
	 * preorder from a level -1 root reaches level n after level n-1 already has an array.
	 */
	public void collectInto(ArrayList collector)
	{
		if(this.getLevel() >= 0)
		{
			ArrayList level = null;
			try
			{
				level = (ArrayList)collector.get(this.getLevel());
			}
			catch(IndexOutOfBoundsException ioobe)
			{
				level = null;
			}
			if(level == null)
			{
				level = new ArrayList();
				collector.ensureCapacity(this.getLevel() + 1);
				collector.add(level);
			}
			// indexInList records this item's position in its level array at collection time.
			this.indexInList = level.size();
			level.add(this);
		}
		for(int i = 0; i < this.children.size(); i++)
		{
			ListItem child = (ListItem)this.children.get(i);
			child.collectInto(collector);
		}
	}

	/**
	 * Returns null only when both context and element are null. With a context, and either no
	 * element or a context that is neither SectionElement nor Section, the style comes from the
	 * context, a chain of selector styles, or the context and element styles merged; otherwise it
	 * is the element's own style.
	 */
	private StyleProps resolveStyle()
	{
		StyleProps fromParent = null;
		if(this.getListRef() == null && this.getItemRef() == null)
			return null;
		if(this.getListRef() != null && (this.getItemRef() == null
			|| !(this.getListRef() instanceof SectionElement)
			&& !(this.getListRef() instanceof Section)))
		{
			if(this.getItemRef() == null)
			{
				// grouped top-levels override only
				fromParent = this.getListRef().getStyle();
			}
			else
			{
				ListElement self = this.getItemRef();
				if(self instanceof SelectorStyle)
				{
					SelectorStyle current = (SelectorStyle)self;
					int scope = this.getMultiLevelGroup();
					int specLevel = this.getSpecLevel();
					SelectorStyle hit = this.getDocument().getStyleTable().nextStyle(current);
					// Moves forward through the style table while each following style's listener
					// has this item's multi-level group and spec level, and takes the last such
					// style.
					while(hit != null && hit.getChangeListener() != null && hit.getChangeListener().getMultiLevelGroup() == scope
						&& hit.getChangeListener().getSpecLevel() == specLevel)
					{
						current = hit;
						hit = this.getDocument().getStyleTable().nextStyle(current);
					}
					fromParent = current.getStyle();
				}
				else
				{
					fromParent = StyleProps.merge(this.getListRef().getStyle(), this.getItemRef().getStyle());
				}
			}
		}
		else
			fromParent = this.getItemRef().getStyle();
		RtfProperty styleSetStyle = null;
		// Property 304, unless inherited, names a style; only a style with display type 1 is
		// merged and marks the item as a level override, while an unknown or other style logs a
		// warning and leaves the style unchanged.
		if((styleSetStyle = fromParent.get(304)) != null
			&& !styleSetStyle.isInherit())
		{
			String styleSetId = styleSetStyle.getStringValue();
			if(this.getDocument() != null)
			{
				SelectorStyle slist = this.getDocument().getStyleTable().findStyle(styleSetId);
				if(slist != null)
				{
					if(slist.getDisplayType() == 1)
					{
						this.setLevelOverride(true);
						if(fromParent.has(36))
							this.textOffset = 1;
						else
							this.textOffset = 0;
						fromParent = StyleProps.merge(slist.getStyle(), fromParent);
					}
					else
						this.getDocument().getLogger().warn("the list style reference class \"" + styleSetId + "\" is not a paragraph style - ignored");
				}
				else
					this.getDocument().getLogger().warn("the list style reference class \"" + styleSetId + "\" is not defined in the document's stylesheet - ignored");
			}
		}
		return fromParent;
	}

	/**
	 * Joins the listed list-style properties, each followed by a separator character, so adjacent
	 * values cannot run together. Properties 273 and 221 use -1 when absent, 218 uses "%%", the
	 * rest an empty string; equal strings count as the same style in compareFormatting.
	 */
	public String signature()
	{
		int[] evalProps = new int[]
		{
			219, 220, 272, 273, 306, 221, 218, 70, 30, 29, 36
		};
		StringBuffer compare = new StringBuffer(150);
		for(int i = 0; i < evalProps.length; i++)
		{
			switch(evalProps[i])
			{
			case 273:
			case 221:
				compare.append(this.listStyle.getIntSafe(evalProps[i], -1));
				break;
			case 218:
				compare.append(this.listStyle.getStringOr(evalProps[i], "%%"));
				break;
			default:
				compare.append(this.listStyle.getStringOr(evalProps[i], ""));
				break;
			}
			compare.append('\uEEEE');
		}
		return compare.toString();
	}

	/**
	 * Merge THIS ListItem's style onto the given ListLevel entry
	 *
	 * @param level		the ListItem's style gets copied to this ListLevel
	 * @param levelOnly	if <b>true</b>, ignore which properties are already set
	 *						in the given ListLevel
	 */
	public void applyStyle(ListLevel level, boolean levelOnly)
	{
		StyleProps levelProps = level.getFrame();
		int[] evalProps = new int[]
		{
			219, 220, 272, 273, 306, 221, 218, 70, 30, 29, 36, 289
		};
		// setOverriding below is reached whenever a style exists, even if no property ends up
		// copied; the list includes property 289, which signature leaves out.
		if(this.listStyle == null)
			return;
		level.setOverriding(true);
		for(int i = 0; i < evalProps.length; i++)
		{
			if(this.listStyle.has(evalProps[i]) && (!levelProps.has(evalProps[i]) || levelOnly))
			{
				levelProps.putResolved(this.listStyle.get(evalProps[i]));
				switch(evalProps[i])
				{
				case 218:
					// A copied property 218 is rewritten by offsetDigits when the actual level
					// differs from the spec level.
					if(this.getLevel() != this.getSpecLevel())
					{
						levelProps.putResolved(this.offsetDigits(levelProps.get(evalProps[i]), this.getLevel() - this.getSpecLevel()));
					}
					break;
				}
			}
		}
	}

	/**
	 * A digit directly after a single '%' is shifted by offset, while "%%" sets the detector back
	 * so a following digit stays literal; any other character also resets it. Example: "%1." with
	 * offset 2 gives "%3.", "%%1" stays "%%1". Level overrides use offset 0.
	 */
	private RtfProperty offsetDigits(RtfProperty base, int offset)
	{
		if(this.isLevelOverride())
			offset = 0;
		StringBuffer result = new StringBuffer();
		String ptn = base.getStringValue();
		int digDetect = 0;
		for(int i = 0; i < ptn.length(); i++)
		{
			char c = ptn.charAt(i);
			switch(c)
			{
			case '%':
				result.append(c);
				digDetect = digDetect == 1 ? 0 : 1;
				break;
			case '1':
			case '2':
			case '3':
			case '4':
			case '5':
			case '6':
			case '7':
			case '8':
			case '0':
				if(digDetect == 1)
				{
					result.append((char)(c + offset));
					digDetect = 0;
				}
				else
					result.append(c);
				break;
			default:
				result.append(c);
				digDetect = 0;
			}
		}
		// The rewritten pattern is wrapped in a new property with the same owner and id.
		return RtfProperty.create(base.getOwner(), base.getPropertyId(), CSSValue.createString(result.toString()));
	}

	public final int getOverride()
	{
		return this.override;
	}

	public final void setOverride(int override)
	{
		this.override = override;
	}

	public final int getLevel()
	{
		return this.level;
	}

	public final void setLevel(int level)
	{
		this.level = level;
	}

	public final ListItem getPreceding()
	{
		return this.preceding;
	}

	public final void setPreceding(ListItem preceding)
	{
		this.preceding = preceding;
	}

	public final ListContext getListRef()
	{
		return this.listRef;
	}

	public final void setListRef(ListContext listRef)
	{
		this.listRef = listRef;
		if(listRef != null && !(listRef instanceof SectionElement))
			listRef.setLevelInfo(this);
	}

	public final ListElement getItemRef()
	{
		return this.itemRef;
	}

	public final void setItemRef(ListElement itemRef)
	{
		this.itemRef = itemRef;
		if(itemRef != null)
			itemRef.attachItem(this);
	}

	public final int getNumber()
	{
		return this.number;
	}

	public final void setNumber(int number)
	{
		this.number = number;
	}

	public final boolean isFirstInList()
	{
		return this.firstInList;
	}

	public final void setFirstInList(boolean firstInList)
	{
		this.firstInList = firstInList;
	}

	public final ListItem getParent()
	{
		return this.parent;
	}

	public final void setParent(ListItem parent)
	{
		this.parent = parent;
	}

	public final boolean isNumberDisabled()
	{
		return this.numberDisabled;
	}

	public final void setNumberDisabled(boolean numberDisabled)
	{
		this.numberDisabled = numberDisabled;
	}

	public final boolean isStyleDisabled()
	{
		return this.styleDisabled;
	}

	public final void setStyleDisabled(boolean styleDisabled)
	{
		this.styleDisabled = styleDisabled;
	}

	private RtfDocument getDocument()
	{
		if(this.getItemRef() != null)
			return this.getItemRef().getDocument();
		if(this.getListRef() != null)
			return this.getListRef().getDocument();
		return null;
	}

	private ListTable getTables()
	{
		return this.getDocument().getListTable();
	}

	public void createList(ArrayList listForm)
	{
		if(this.getLevel() != -1) // groupers have no level of their own
			this.getTables().assignListItem(listForm, this);
		for(int i = 0; i < this.children.size(); i++)
		{
			ListItem child = (ListItem)this.children.get(i);
			// Children are visited in order with the same per-level arrays, so items reach the
			// list table in preorder.
			child.createList(listForm);
		}
	}

	public ListLevel getOverrideEntry()
	{
		// Level overrides look up their spec level, other items their actual level, under the
		// stored override group id.
		return this.getTables().mergeOverrideLevel(this.getOverride(), this.isLevelOverride() ? this.getSpecLevel() : this.getLevel());
	}

	public final boolean isLevelOverride()
	{
		return this.levelOverride;
	}

	public final void setLevelOverride(boolean levelOverride)
	{
		this.levelOverride = levelOverride;
	}

	public final boolean hasMultiLevel()
	{
		return this.multiLevelGroup != -1;
	}

	@Override
	public String toString()
	{
		StringBuffer result = new StringBuffer();
		// Indents two spaces per level above -1, so a grouper gets none; signature is called, so
		// the list style must already be resolved.
		for(int i = -1; i < this.getLevel(); i++)
			result.append("  ");
		result.append((this.getLevel() == -1 ? "GROUPER_" : "") + " #_" + this.hashCode() + " number=" + this.getNumber()
			+ " listref="
			+ (this.listRef != null ? this.listRef.hashCode() + "" : "(null)") + " itemref=" + (this.itemRef != null ? this.itemRef.hashCode() + ""
			: "(null)") + " actLevel=" + this.getLevel() + " specLevel=" + this.getSpecLevel()
			+ " mlgroup=" + this.multiLevelGroup + "=>"
			+ this.getMultiLevelGroup() + " preceding=" + (this.preceding != null ? this.preceding.hashCode() + "" : "(null)") + " 1stinl="
			+ this.firstInList + " overrid=" + this.override + " disNumber=" + this.numberDisabled + " disStyle="
			+ this.styleDisabled + " sig=" + this.signature() + "" + " cdata=" + (this.itemRef != null ? this.itemRef.getText() : "(null)")
			+ HostProperties.getLineSep());
		for(int i = 0; i < this.children.size(); i++)
		{
			ListItem item = (ListItem)this.children.get(i);
			result.append(item.toString());
		}
		return result.toString();
	}

	/**
	 * Compare THIS list item with the next list item
	 *
	 * @param next the next list item
	 * @return 0=identical; 1=skipped number; 2=changed style; 3=both
	 */
	public int compareFormatting(ListItem next)
	{
		int comp = 0;
		// A number gap counts when next does not start a run, or when it does but shares this
		// item's multi-level group. Example: this number 3, next 5 and not first, with differing
		// signatures, gives 1 | 2 = 3.
		if(!next.isFirstInList())
		{
			if(this.getNumber() + 1 != next.getNumber())
				comp |= 1;
		}
		else if(this.getMultiLevelGroup() == next.getMultiLevelGroup())
		{
			if(this.getNumber() + 1 != next.getNumber())
				comp |= 1;
		}
		if(!this.signature().equals(next.signature()))
			comp |= 2;
		return comp;
	}

	public int getTextOffset()
	{
		return this.textOffset;
	}

	public StyleProps getListStyle()
	{
		return this.listStyle;
	}

	public final int getSpecLevel()
	{
		return this.specLevel;
	}

	public final void setSpecLevel(int specLevel)
	{
		this.specLevel = specLevel;
	}
}
