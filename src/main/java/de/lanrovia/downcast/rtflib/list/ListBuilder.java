/*
 * Builds a tree of ListItem nodes as list elements are opened and closed, then turns the finished
 * tree into list structures. beginItem pushes a new item and links it to the item begun before it.
 * endItem pops that item and either attaches it to the enclosing item on the stack or, at level 0,
 * keeps it as top-level. finish must run after every item has ended: it wraps top-level items in
 * grouper nodes by context and multi-level group, renumbers levels beneath the groupers, then for
 * each group flattens items into per-level arrays, numbers them, flags discontinuities and passes
 * the arrays to the tree's createList.
 */
package de.lanrovia.downcast.rtflib.list;

import de.lanrovia.downcast.rtflib.RtfDocument;
import de.lanrovia.downcast.rtflib.Section;
import de.lanrovia.downcast.rtflib.SectionElement;
import de.lanrovia.util.sys.HostProperties;

import java.util.ArrayList;
import java.util.Stack;

public class ListBuilder
{
	/**
	 * Items begun but not yet ended, innermost on top; endItem pops its own item and attaches
	 * nested ones to whatever is then on top.
	 */
	private Stack<ListItem> stack = new Stack<ListItem>();
	/**
	 * Items kept by endItem as top-level; finish replaces the content with grouper items that wrap
	 * them.
	 */
	private ArrayList<ListItem> topLevelItems = new ArrayList<ListItem>();
	private RtfDocument document = null;
	/**
	 * Last item begun; endItem never resets it, so each item's preceding link follows the order of
	 * begins, not nesting.
	 */
	private ListItem currentItem = null;

	public ListBuilder(RtfDocument document)
	{
		this.document = document;
	}

	/**
	 * Each call must be matched by an endItem for the same element in nested order, since endItem
	 * simply pops the stack.
	 */
	public void beginItem(ListElement element)
	{
		ListContext parent = element.getListRef();
		// Items whose list is nested in an item, and section elements not directly inside a
		// Section, start at -2; all others start at 0; endItem treats only level 0 as a top-level
		// item.
		ListItem item = new ListItem(parent, element, (!(parent.getParentGroup() instanceof de.lanrovia.downcast.rtflib.ListItem)
			&& (!(element instanceof SectionElement) || parent instanceof Section)) ? 0 : -2);
		this.stack.push(item);
		item.setPreceding(this.currentItem);
		this.currentItem = item;
	}

	public void endItem(ListElement element)
	{
		// refreshState resolves the list style and multi-level group here, which groupTopLevel and
		// the numbering steps later read.
		ListItem item = this.stack.pop();
		item.refreshState();
		if(item.getLevel() == 0)
		{
			ListContext parent = element.getListRef();
			ListElement lastElement = null;
			// Scans backward from just below the context's index for the nearest ListElement
			// group; a level-0 item whose element is not that one is kept neither as top-level nor
			// as a child.
			for(int i = parent.getIndex() - 1; i >= 0; i--)
			{
				if(parent.getGroupAt(i) instanceof ListElement)
				{
					lastElement = (ListElement)parent.getGroupAt(i);
					break;
				}
			}
			// if this was actually the last item of this ListContext, then assume list is finished
			if(lastElement == element)
				this.topLevelItems.add(item);
		}
		else
			this.stack.peek().addChild(item);
	}

	/**
	 * Grouping comes first because the groupers it creates are the level -1 roots that
	 * resetIndents renumbers from, giving their direct children level 0.
	 */
	public void finish()
	{
		document.debugMessage(8, "BEFORE grouping top-level lists: \n" + this.toString());
		this.topLevelItems = this.groupTopLevel(this.topLevelItems);
		document.debugMessage(8, "AFTER grouping top-level lists: \n" + this.toString());
		this.resetIndents(this.topLevelItems);
		document.debugMessage(8, "AFTER updating level info: \n" + this.toString());
		for(int i = 0; i < this.topLevelItems.size(); i++)
		{
			this.processGroup(this.topLevelItems.get(i));
		}
	}

	/**
	 * The steps run in this order because updateDiscontinuities compares the numbers
	 * assignItemNumbers sets, and createList reads both.
	 */
	private void processGroup(ListItem group)
	{
		document.debugMessage(8, "BEFORE creating optimized array structure: \n" + group.toString());
		// Filled by collectInto with one array per level, the array index equal to the level; the
		// grouper itself is left out.
		ArrayList lists = new ArrayList();
		group.collectInto(lists);
		document.debugMessage(8, "AFTER creating optimized array structure: \n" + lists.toString());
		this.assignItemNumbers(lists);
		document.debugMessage(8, "AFTER update item numbers: \n" + group.toString());
		this.updateDiscontinuities(lists);
		document.debugMessage(8, "AFTER update discontinuity flags: \n" + group.toString());
		this.createList(lists, group);
	}

	/**
	 * Sets each grouper to level -1 and its descendants to 0, 1, 2 by depth, recomputing spec
	 * levels on the way.
	 */
	private void resetIndents(ArrayList groupItems)
	{
		for(int i = (groupItems.size() - 1); i >= 0; i--)
		{
			ListItem item = (ListItem)groupItems.get(i);
			item.setLevelAndChildren(-1);
		}
	}

	/**
	 * Consecutive items with the same context share one grouper; a change of context starts a new
	 * one. Example: A(ctx1, group 5), B(ctx2), C(ctx3, group 5) give [grouper(A, C), grouper(B)].
	 */
	private ArrayList groupTopLevel(ArrayList topLevels)
	{
		ArrayList groups = new ArrayList();
		ListItem grouper = null;
		ListContext parent = null;
		for(int i = 0; i < topLevels.size(); i++)
		{
			ListItem item = (ListItem)topLevels.get(i);
			if(item.getListRef() != parent)
			{
				if(grouper != null)
				{
					groups.add(grouper);
					grouper = null;
				}
				// A grouper has no element and level -1, so refreshState resolves its style from
				// the context alone.
				grouper = new ListItem(item.getListRef(), null, -1);
				grouper.refreshState();
				parent = item.getListRef();
			}
			grouper.addChild(item);
			int mlGroup = item.getMultiLevelGroup();
			if(mlGroup != -1)
			{
				// Later items of the same multi-level group join this grouper even under another
				// context and are removed from the argument list, so they are not grouped again.
				for(int j = i + 1; j < topLevels.size(); j++)
				{
					ListItem child = (ListItem)topLevels.get(j);
					if(child.getMultiLevelGroup() == mlGroup)
					{
						grouper.addChild(child);
						// Stepping j back keeps the element that slides into position j from being
						// skipped.
						topLevels.remove(j--);
					}
				}
			}
		}
		if(grouper != null)
		{
			groups.add(grouper);
		}
		return groups;
	}

	/**
	 * Numbers each per-level array on its own. An item starts a run when no earlier item in the
	 * same array shares its context, and a run starts at property 211 of the context style,
	 * default 1. Example: [a(ctx1), b(ctx1), c(ctx2)] with no 211 set gives 1, 2, 1.
	 */
	public void assignItemNumbers(ArrayList groups)
	{
		for(int i = 0; i < groups.size(); i++)
		{
			ArrayList listLevels = (ArrayList)groups.get(i);
			ListItem prev = null;
			int count = 1;
			for(int j = 0; j < listLevels.size(); j++)
			{
				ListItem item = (ListItem)listLevels.get(j);
				prev = findPreviousSibling(j, listLevels);
				boolean create = (j > 0) && (prev == null);
				if(j == 0)
					create = true;
				if(create)
				{
					count = item.getListRef().getStyle().getIntOr(211, 1);
					item.setFirstInList(true);
					// A level-0 run start drops its preceding link.
					if(item.getLevel() == 0)
						item.setPreceding((ListItem)null);
				}
				// Any exception here is swallowed, leaving count as it was before the try.
				try
				{
					// Property 211 on the item overrides the count; otherwise the count is the
					// previous sibling's number plus one. When prev is null the run's start value
					// is the default.
					count = item.getItemRef().getStyle().getIntOr(211, prev != null ? prev.getNumber() + 1 : count);
				}
				catch(Exception e)
				{
				}
				item.setNumber(count);
			}
		}
	}

	/**
	 * Returns the nearest earlier entry in the same level array whose context is the same object,
	 * or null.
	 */
	private ListItem findPreviousSibling(int offset, ArrayList currentLevel)
	{
		ListContext listRef = ((ListItem)currentLevel.get(offset)).getListRef();
		for(int i = offset - 1; i >= 0; i--)
		{
			if(listRef == ((ListItem)currentLevel.get(i)).getListRef())
				return (ListItem)currentLevel.get(i);
		}
		return null;
	}

	/**
	 * Index 0 of each array is never flagged, since j starts at 1. Each later item is compared
	 * with its previous same-context sibling; with no sibling, an item whose list style has
	 * property 211 gets its number disabled.
	 */
	public void updateDiscontinuities(ArrayList groups)
	{
		for(int i = 0; i < groups.size(); i++)
		{
			ArrayList listLevels = (ArrayList)groups.get(i);
			for(int j = 1; j < listLevels.size(); j++)
			{
				ListItem current = findPreviousSibling(j, listLevels);
				ListItem next = (ListItem)listLevels.get(j);

				if(current != null)
				{
					// if previous item is a level override
					if(current.isLevelOverride())
					{
						if(current.getListStyle().has(211))
							current.setNumberDisabled(true);
						if(next.getListStyle().has(211))
							next.setNumberDisabled(true);
					}
					else
					{
						// Bit 1 of the result disables the number and bit 2 the style, so 3
						// disables both.
						switch(current.compareFormatting(next))
						{
							case 1:
								next.setNumberDisabled(true);
								break;
							case 2:
								next.setStyleDisabled(true);
								break;
							case 3:
								next.setStyleDisabled(true);
								next.setNumberDisabled(true);
								break;
							default:
								break;
						}
					}
				}
				else if(next.getListStyle().has(211))
				{
					next.setNumberDisabled(true);
				}
			}
		}
	}

	private void createList(ArrayList listForm, ListItem topLevel)
	{
		document.debugMessage(6, java.text.MessageFormat.format("BEFORE CREATE LIST: {0}\n", new Object[]
		{
			this
		}));
		// The grouper's tree walk hands each non-grouper item, together with the per-level arrays,
		// to the document's list table.
		topLevel.createList(listForm);
		document.debugMessage(5, java.text.MessageFormat.format("LIST + OVERRIDE TABLES: {0}\n", new Object[]
		{
			document.getListTable()
		}));
	}

	/**
	 * Shows each top-level tree in turn; before finish these are the kept items, afterwards the
	 * groupers.
	 */
	public String toString()
	{
		StringBuffer out = new StringBuffer();
		out.append(HostProperties.getLineSep());
		for(int i = 0; i < this.topLevelItems.size(); i++)
		{
			out.append(this.topLevelItems.get(i).toString());
			out.append(HostProperties.getLineSep());
		}
		return out.toString();
	}
}
