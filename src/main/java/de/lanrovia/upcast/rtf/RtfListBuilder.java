package de.lanrovia.upcast.rtf;

import de.lanrovia.msg.Msg;
import de.lanrovia.upcast.core.UpcastDocument;
import de.lanrovia.util.UpcastException;
import de.lanrovia.util.log.LogSource;
import de.lanrovia.util.markup.XMLTools;
import de.lanrovia.util.markup.XNode;
import de.lanrovia.util.style.CSSProperties;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class RtfListBuilder extends RTFBuilderHelper
{
	private static final int	LIST_ADD_ITEM	= 0;
	private static final int	LIST_END		= 1;
	private static final int	LIST_START		= 2;

	private Stack	items				= new Stack();
	private int		baseIndent			= 0;
	private PictureGroup pendingItem	= null;
	private Hashtable destIdMap			= new Hashtable();

	public RtfListBuilder(RTFBuilderHelper parent, RTFTreeBuilder builder,
			Node node)
	{
		super(parent, builder, node);
		baseIndent = getBuilder().getCurrentStyle().getTableNesting();
	}

	public RtfListBuilder(PictureGroup item, RTFBuilderHelper parent,
			RTFTreeBuilder builder, Node node)
	{
		super(parent, builder, node);
		baseIndent = getBuilder().getCurrentStyle().getTableNesting();
		items.push(item);
	}
	
	private int mapDestinationId(int id)
	{
		if(id == -1)
			return -1;
		
		Integer mapped = (Integer)destIdMap.get(new Integer(id));
		
		if(mapped == null)
		{
			destIdMap.put(new Integer(id), new Integer(getImporter().getRootDestination().getParagraphProps().reserve(id)));
			return mapDestinationId(id);
		}
		else
			return mapped.intValue();
	}
	
	private void flushDestinationIds()
	{
		Object key;
		
		for(Enumeration keys = destIdMap.keys(); keys.hasMoreElements(); )
			getImporter().getRootDestination().getParagraphProps().setFlag(((Integer)destIdMap.get(key = keys.nextElement())).intValue(), true);
	}

	/** Return one of LIST_START, LIST_ADD_ITEM, LIST_END */
	private int chooseListAction()
	{
		if (pendingItem == null)
			return 0;

		PictureGroup current = pendingItem;
		PictureGroup minItem = findMinIndentItem();
		current.resolveStyle();
		int spare1 = 0, spare2 = 0, spare3 = 0;
		if (!current.isListItem())
		{
			PictureGroup top = (PictureGroup) items.peek();
			if (current.getLeftIndent() >= top.getIndent() - 200
					&& current.getLeftIndent() > 0)
			{
				current.setLeftIndent(top.getIndent());
				current.setLevel(top.getLevel());
			}
		}

		if (!current.isListItem())
		{
			current.setFirstInList(!current.isFirstInList());
		}
		else
		{
			current.setFirstInList(false);
		}
		int indent = current.getIndent();
		int level = current.getLevel();
		boolean isItem = current.isListItem();
		if (minItem != null)
		{
			PictureGroup top = (PictureGroup) items.peek();

			if (!isItem
					&& indent <= minItem.getIndent()
					&& ((!top.isFirstInList())))
			{
				return LIST_END;
			}
			
			// Without heuristics, a different template always starts a new list.
			if(getImporter().getParameterBoolean("ApplyListHeuristics", true) == false)
			{
				if(!isItem)
					// Normal, non-list paragraph (no need for heuristics here)
					return LIST_END;
				else if(top.getOverrideId() != current.getOverrideId())
					return LIST_START;
			}

			if (!isItem
					&& (indent < minItem.getIndent() || indent < 0
							|| (indent == 0 && minItem.getIndent() > 0)
							|| (indent == 0 && minItem.getIndent() == 0 && minItem
									.getFirstLine() == 0)))
			{
				if (!current.isFirstInList())
				{
					current.setLeftIndent(top.getIndent());
					current.setLevel(top.getLevel());
					current.setFirstInList(true);
					pendingItem = null;
					items.push(current);
					return LIST_ADD_ITEM;
				}
				else
				{
					return LIST_END;
				}
			}
			else if (isItem
					&& (indent < minItem.getIndent() || (indent < 0) || (indent == 0 && minItem
							.getIndent() > 0)) && level >= minItem.getLevel())
			{
				return LIST_START;
			}
			else
			{
				pendingItem = null;
				items.push(current);
				return LIST_ADD_ITEM;
			}

		}
		else
		{
			pendingItem = null;
			items.push(current);
			return LIST_ADD_ITEM;
		}

	}

	@Override
	public boolean isReady()
	{
		switch (chooseListAction())
		{
			case LIST_END:
				applyAction(LIST_END);
				return getActiveHelper().isReady();
			case LIST_START:
				applyAction(LIST_START);
				return getActiveHelper().isReady();
			default:
				RTFStyle style = null;
				int headingLevel = 0;
				try
				{
					style = getBuilder().getCurrentStyle();
				}
				catch (Exception e)
				{
				}
				if (style != null)
				{
					headingLevel = style.getHeadingLevel();
				}
				if (headingLevel != 0)
				{
					// if we encounter a heading while in list, we should end
					// the list
					getBuilder().getBuilderState().setInList(false);
					finish();
					return getActiveHelper().isReady();
				}
				else
				{
					PictureGroup item = new PictureGroup(this, getBuilder(),
							null);
					item.setOverrideId(getBuilder().getBuilderState()
							.getListStyleId());
					if (items.size() > 0)
					{
						if (((PictureGroup) items.peek()).getLevel() < item
								.getLevel())
						{
							item.setListItem(false);
						}
						else
						{
							item.setListItem(getBuilder().getBuilderState()
									.isListParagraph());
						}
					}
					else
					{
						item.setListItem(getBuilder().getBuilderState()
								.isListParagraph());
					}
					if (item.isListItem())
					{
						item
								.setLeftIndent(getBuilder().getCurrentStyle()
										.getMarginLeft());
						item
								.setStartIndent(getBuilder()
										.getCurrentStyle().getMarginLeft());
						item
								.setIndent(item.getLeftIndent()
										+ Math.min(getBuilder()
												.getCurrentStyle()
												.getTextIndent(),
												0));
						// assume real list if pending, overwrites other
						// indicators
						item.setListItem(getBuilder().getBuilderState()
								.isMustStartListItem());
						// clear pending list
						getBuilder().getBuilderState().clearMustStartListItem();
					}
					else
					{
						item
								.setLeftIndent(getBuilder().getCurrentStyle()
										.getMarginLeft()
										+ Math.min(getBuilder()
												.getCurrentStyle()
												.getTextIndent(), 0));
						item
								.setStartIndent(getBuilder()
										.getCurrentStyle().getMarginLeft()
										+ Math.min(getBuilder()
												.getCurrentStyle()
												.getTextIndent(), 0));
						item.setIndent(item.getLeftIndent());
					}
					item.setFirstLine(getBuilder().getCurrentStyle()
							.getFirstLineIndent());
					item.setLevel(getBuilder().getCurrentStyle()
							.getListLevel());
					if (item.isListItem() == false && items.size() > 0)
					{
						if (item.getLeftIndent() >= ((PictureGroup) items
								.peek()).getIndent())
						{
							item.setLeftIndent(((PictureGroup) items.peek())
									.getIndent());
						}
					}
					pendingItem = item;
					return item.isReady();
				}
		}
	}

	private PictureGroup findMinIndentItem()
	{

		int minIndent = Integer.MAX_VALUE;
		PictureGroup minItem = null;
		PictureGroup item = null;

		for (int idx = 0; idx < items.size(); idx++)
		{
			item = ((PictureGroup) items.elementAt(idx));
			if (item.getIndent() < minIndent)
			{
				minIndent = item.getIndent();
				minItem = item;
			}
		}
		return minItem;
	}

	public void applyAction(int action)
	{
		super.finish();
		switch (action)
		{
			case LIST_END:
				syncListItems();
				buildListTree(getNode());
				if (pendingItem.getNumberFragment() != null)
				{
					try
					{
						String numberingText = XMLTools.collectTextNodesContent(
								pendingItem.getNumberFragment(), null);
						getDocument().setInternalAttribute((Element) getNode(),
								"numberingtext", numberingText);
					}
					catch (Exception e)
					{
					}
				}
				getNode().appendChild(pendingItem.getFragment());
				break;
			case LIST_START:
				syncListItems();
				buildListTree(getNode());
				new RtfListBuilder(pendingItem, getParent(), getBuilder(),
						getNode());
				break;
			case LIST_ADD_ITEM:
			default:
				break;
		}
	}

	@Override
	public void finish()
	{
		switch (chooseListAction())
		{
			case LIST_ADD_ITEM:
				super.finish();
				break;
			case LIST_END:
				applyAction(LIST_END);
				return;
			case LIST_START:
				applyAction(LIST_START);
				getActiveHelper().finish();
				return;
			default:
				break;
		}
		if (syncListItems())
		{
			buildListTree(getNode());
		}
	}

	/**
	 * This is a clean implementation of a heuristics for creating proper
	 * (virtual) levels.
	 * 
	 * @return always true
	 */
	private boolean syncListItems()
	{
		// Contains "physical" level positions and mapping from pictureItem to
		// this list
		Vector leftIndentsSorted = new Vector();
		// A table which for every item says if its virtual list level should be
		// a sub-indent
		Hashtable useListLevel = new Hashtable();
		// Contains "virtual" (cooked) level positions and mapping from
		// pictureItem to this list
		Vector virtualListLevelsSorted = new Vector();
		
		// pre-run: get all list indents (=levels)
		int candidate;
		for (int idx = 0; idx < items.size(); idx++)
		{
			candidate = ((PictureGroup) items.elementAt(idx)).getLeftIndent();
			if ((((PictureGroup) items.elementAt(idx)).isListItem()))
			{
				addSortedIndent(leftIndentsSorted, candidate);
			}
		}
		// Collapse indents which differ less than 200 units
		int lastIndex = leftIndentsSorted.size() - 1;
		for (int i2 = 0; i2 < lastIndex; i2++, lastIndex = leftIndentsSorted
				.size() - 1)
		{
			// Use a separate while loop (rather than if()) to collapse more than
			// 2 indentLevels which diff less than 200 units
			while (leftIndentsSorted.size() > i2 + 1
					&& ((Integer) leftIndentsSorted.elementAt(i2 + 1))
							.intValue()
							- ((Integer) leftIndentsSorted.elementAt(i2))
									.intValue() < 200)
			{
				leftIndentsSorted.removeElementAt(i2 + 1);
			}
		}
		// main run: determine if complexList heuristics are to be applied.
		for (int i2 = 0; i2 < items.size(); i2++)
		{
			if (((PictureGroup) items.elementAt(i2)).isListItem())
			{
				int listIndent = findIndentIndex(leftIndentsSorted,
						((PictureGroup) items.elementAt(i2)).getLeftIndent());
				useListLevel.put(new Integer(i2), new Boolean(false));// defaults to
														// equal indent
				for (int i3 = i2 - 1; i3 >= 0; i3--)
				{
					if (findIndentIndex(leftIndentsSorted, ((PictureGroup) items
							.elementAt(i3)).getLeftIndent()) == listIndent
							&& ((PictureGroup) items.elementAt(i3))
									.getOrigId() == ((PictureGroup) items
									.elementAt(i2)).getOrigId()
							&& ((PictureGroup) items.elementAt(i3)).getLevel() != ((PictureGroup) items
									.elementAt(i2)).getLevel())
					{
						useListLevel.put(new Integer(i2), new Boolean(true));// use
																// unequal
																// indents
					}
				}
				if (((Boolean) useListLevel.get(new Integer(i2))).booleanValue())
				{
					addSortedIndent(virtualListLevelsSorted, listIndent * 20
							+ ((PictureGroup) items.elementAt(i2)).getLevel()
							- 1);
				}
				else
				{
					addSortedIndent(virtualListLevelsSorted, listIndent * 20);
				}
			}
		}
		int virtualListIndent;
		// same run again, but now we know which levels to apply
		for (int i2 = 0; i2 < items.size(); i2++)
		{
			if (((PictureGroup) items.elementAt(i2)).isListItem())
			{
				if (((Boolean) useListLevel.get(new Integer(i2))).booleanValue())
				{
					virtualListIndent = findIndentIndex(leftIndentsSorted,
							((PictureGroup) items.elementAt(i2))
									.getLeftIndent())
							* 20
							+ ((PictureGroup) items.elementAt(i2)).getLevel()
							- 1;
				}
				else
				{
					virtualListIndent = findIndentIndex(leftIndentsSorted,
							((PictureGroup) items.elementAt(i2))
									.getLeftIndent()) * 20;
				}
				((PictureGroup) items.elementAt(i2)).setVirtualLevel(virtualListLevelsSorted
						.indexOf(new Integer(virtualListIndent)) + 1);
			}
		}

		for (int i2 = 0; i2 < items.size(); i2++)
		{
			if (((PictureGroup) items.elementAt(i2)).isListItem() == false)
				findParentItemIndex(i2);
		}
		PictureGroup tmpItem, prevItem;
		int prevItemIdx[] = new int[virtualListLevelsSorted.size() + 1];
		// There may be items with a higher ID than are found in the levels table
		for (int i2 = 0; i2 <= virtualListLevelsSorted.size(); i2++)
		{
			prevItemIdx[i2] = -1;
		} // init
		for (int i2 = 0; i2 < items.size(); i2++)
		{
			if ((tmpItem = ((PictureGroup) items.elementAt(i2))).isListItem())
			{
				if (prevItemIdx[tmpItem.getVirtualLevel()] == -1)
				{
					tmpItem.setNewList(true);
				}
				else
				{
					prevItem = ((PictureGroup) items
							.elementAt(prevItemIdx[tmpItem.getVirtualLevel()]));
					// check for a lot of non-matching items
					if (prevItem.getNumberFormat() != tmpItem.getNumberFormat())
					{
						tmpItem.setNewList(true);
					}
					else if (tmpItem.getNumber() != prevItem.getNumber() + 1
							&& (tmpItem.getOverrideId() != 0 && tmpItem
									.getNumberFormat() != 23))// ciBullet
					{
						tmpItem.setNewList(true);
					}
					else if (tmpItem.getNumberFormat() == 23// ciBullet
							&& (tmpItem.getFontName() != prevItem.getFontName()
									&& (tmpItem.getFontName() == null || !tmpItem
											.getFontName().equals(
													prevItem.getFontName())) || tmpItem
									.getFontSize() != prevItem.getFontSize()
									&& (tmpItem.getFontSize() == null || !tmpItem
											.getFontSize().equals(
													prevItem.getFontSize()))
									|| tmpItem.getNumberTemplate() != prevItem
									.getNumberTemplate()
									&& (tmpItem.getNumberTemplate() == null || !tmpItem
											.getNumberTemplate().equals(
													prevItem.getNumberTemplate()))))
					{
						tmpItem.setNewList(true);
					}
					else
					{
						tmpItem.setNewList(false);
					}
				}
				prevItemIdx[tmpItem.getVirtualLevel()] = i2;
			}
		}
		int[] currVirtualListIndents = new int[virtualListLevelsSorted.size() + 1];
		// There may be items with a higher ID than are found in the levels table
		for (int i2 = 0; i2 <= virtualListLevelsSorted.size(); i2++)
		{
			currVirtualListIndents[i2] = -1;
		}
		// Now comes a last run to determine which lists break and which break
		// levels they have
		for (int i2 = 0; i2 < items.size(); i2++)
		{
			tmpItem = ((PictureGroup) items.elementAt(i2));
			if (tmpItem.isListItem()
					&& currVirtualListIndents[tmpItem.getVirtualLevel()] == -1)
			{
				currVirtualListIndents[tmpItem.getVirtualLevel()] = tmpItem
						.getIndent();
			}
			tmpItem.setDefaultLevel(currVirtualListIndents[tmpItem.getVirtualLevel()]);
		}
		int radices[] = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 };
		for (int i2 = 0; i2 < items.size(); i2++)
		{
			tmpItem = ((PictureGroup) items.elementAt(i2));
			radices[(tmpItem.getLevel() == 1 ? 0 : tmpItem.getLevel())] = tmpItem
					.getVirtualLevel();
			tmpItem.setLabelText(buildLabelText(tmpItem, radices));
		}

		if (getLogger().isDebugEnabled())
		{
			getLogger().verbose("useListLevel: " + useListLevel.toString());
			getLogger().verbose(
					"leftIndentsSorted: " + leftIndentsSorted.toString());
			getLogger().verbose(
					"virtualListLevelsSorted: "
							+ virtualListLevelsSorted.toString());
			getLogger().verbose("finallistitems: ");
			for (int i2 = 0; i2 < items.size(); i2++)
			{
				getLogger().verbose("[" + i2 + "] "
						+ ((PictureGroup) items.elementAt(i2)).toString());
			}
		}

		return true;
	}

	private String buildLabelText(PictureGroup item, int[] labelNumber)
	{
		String labelFormat = item.getNumberTemplate();
		StringBuffer labelTextBuffer = new StringBuffer();
		if (labelFormat == null)
		{
			switch (item.getNumberFormat())
			{
				case 0:
					labelFormat = "\u0002\u00ff."; // Note: 255 is level-pos,
													// 0-8 is level
					break;
				case 1:
					labelFormat = "\u0002\u00ff.";
					break;
				case 2:
					labelFormat = "\u0003(\u00ff)";
					break;
				case 3:
					labelFormat = "\u0002\u00ff.";
					break;
				case 4:
					labelFormat = "\u0002\u00ff)";
					break;
				case 5:
					labelFormat = "\u0001\u00ff";
					break;
				case 6:
					labelFormat = "\u0001\u00ff";
					break;
				case 22:
					labelFormat = "\u0001\u00ff";
					break;
				case 23:
					labelFormat = "\u0001\u00b7"; // ciBullet
					break;
				case 255:
					labelFormat = "\u0000";
					break; // ciNone
				default:
					getLogger().message(Msg.kUnknownListNumberingStyle,
							new Object[] { new Integer(item.getNumberFormat()) });
					labelFormat = "\u0002\u00ff.";
					break;
			}
		}
		int labelChar;
		for (int i2 = 1; i2 < labelFormat.length(); i2++)
		{
			labelChar = labelFormat.charAt(i2);
			if (labelChar == item.getLevel() - 1)
			{
				labelChar = 255;
			} // Level-pos: Use actual listlevel, not parent's.
			switch (labelChar)
			{
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
				case 8:
					labelChar = labelNumber[labelChar + 1] - 1;
					break;
				case 255:
					labelChar = item.getVirtualLevel() - 1;
					break;// Use level ID for level position
			}
			labelTextBuffer.append((char) labelChar);
		}
		return "" + (char) labelTextBuffer.toString().length()
				+ labelTextBuffer.toString();
	}

	/** items[index] must not be a list item ! */
	private int findParentItemIndex(int index)
	{
		if (index == 0)
			return 0;
		PictureGroup curItem = (PictureGroup) items.elementAt(index), prevItem;
		index--;
		prevItem = (PictureGroup) items.elementAt(index);
		int lastListId = prevItem.getVirtualLevel();
		if (Math.abs(curItem.getIndent() - prevItem.getIndent()) < 200)
		// A first, too simple heuristic: Assume LI to be direct parent if it
		// was the last listitem and indents differ less than 200 units
		{
			curItem.setLeftIndent(prevItem.getIndent());
			curItem.setVirtualLevel(prevItem.getVirtualLevel());
			return index;
		}
		else
		{
			while (index >= 0)
			{
				prevItem = (PictureGroup) items.elementAt(index--);
				if (prevItem.getVirtualLevel() > lastListId)
					continue;
				lastListId = prevItem.getVirtualLevel();// If not broken (by sub-lists
													// with a higher ID): Store
													// last highest List Level
													// for future comparisons
				if (curItem.getIndent() - prevItem.getIndent() > -200)
				// Only one criteria: Set if curItem IS child (of a higher level
				// item)
				{
					curItem.setLeftIndent(prevItem.getIndent());
					curItem.setVirtualLevel(prevItem.getVirtualLevel());
					return index;
				}
			}
			// Took the top level item (index 0):
			curItem.setLeftIndent(prevItem.getIndent());
			curItem.setVirtualLevel(prevItem.getVirtualLevel());
			return 0;
		}
	}

	private static void addSortedIndent(Vector a, int indent)
	{
		for (int idx = 0; idx < a.size(); idx++)
		{
			if (((Integer) a.elementAt(idx)).intValue() > indent)
			{
				a.insertElementAt(new Integer(indent), idx);
				return;
			}
			else if (((Integer) a.elementAt(idx)).intValue() == indent)
			{
				return; // Already contained
			}
		}
		a.addElement(new Integer(indent));
	}

	private static int findIndentIndex(Vector a, int indent)
	{
		for (int idx = 0; idx < a.size(); idx++)
		{
			if (Math.abs(((Integer) a.elementAt(idx)).intValue() - indent) < 200)
			{
				return idx;
			}
		}
		return -1;
	}

	private void buildListTree(Node startPoint)
	{
		int prevLevel = 0, currentLevel;
		PictureGroup item;
		boolean allFollowingContinued;
		Node currentNode = startPoint;
		try
		{

			for (int idx = 0; idx < items.size(); idx++)
			{
				item = (PictureGroup) items.elementAt(idx);
				currentLevel = item.getVirtualLevel();

				// Are we joining two separate lists?
				if (((PictureGroup) items.elementAt(idx)).isNewList() == true
						&& prevLevel >= currentLevel)
				{
					currentNode = syncListLevels(prevLevel, currentLevel - 1,
							currentNode, idx);
					prevLevel = currentLevel - 1;
				}

				// Sync the nesting level to currentLevel (LIST elements)

				currentNode = syncListLevels(prevLevel, currentLevel,
						currentNode, idx);
				prevLevel = currentLevel;

				// Go up to the enclosing LIST element
				while (currentNode != null && currentNode != getNode()
						&& !(currentNode instanceof Element
								&& UpcastDocument.getInternalNodeName(currentNode).equals("list")))
				{
					currentNode = currentNode.getParentNode();
				}
				// If the item is an actual LI item, we create a new ITEM and
				// append contentNode
				if (item.isListItem())
				{
					Element itemElement = getDocument().createElement(
							"http://www.vendor.example/namespace/2006/upcast-internal", "item");
					if (item.getNumberText() != null)
					{
						try
						{
							getDocument().setInternalAttribute(itemElement,
									"numberingtext", item.getNumberText());
						}
						catch (Exception e)
						{
						}
					}
					itemElement.appendChild(item.getFragment());
					currentNode.appendChild(itemElement);

				}
				else
				{// This is a <par> record in a LIST, append it as current ITEM
					Node oldNode = currentNode.getLastChild();
					if (item.isContinuation())
					{
						allFollowingContinued = true;
						for (int k2 = idx; k2 < items.size(); k2++)
							allFollowingContinued &= ((PictureGroup) items
									.elementAt(k2)).isContinuation();
						if (allFollowingContinued
								&& !((PictureGroup) items.elementAt(idx - 1))
										.isContinuation())
						{
							// All remaining items are continuations: append
							// them outside of any list level
							currentNode = syncListLevels(prevLevel, 0,
									currentNode, idx);
							for (; idx < items.size(); idx++)
							{
								currentNode.appendChild(((PictureGroup) items
										.elementAt(idx)).getFragment());
							}
							continue;
						}
					}
					if (oldNode != null)
					{
						if (oldNode instanceof Element)
						{
							Element e = (Element) oldNode;
							if (UpcastDocument.getInternalNodeName(e).equals("item"))
							{// The last child node was an item
								e.appendChild(item.getFragment());
							}
							else
							{// The last one is whatever else: Create a new
								// item
								Element itemElement = getDocument()
										.createElement(
												"http://www.vendor.example/namespace/2006/upcast-internal",
												"item");

								try
								{
									if (item.getNumberFragment() != null)
									{
										getDocument().setInternalAttribute(
												itemElement,
												"numberingtext",
												XMLTools
														.collectTextNodesContent(
																item
																		.getNumberFragment(),
																null));
									}
								}
								catch (Exception ex)
								{
								}
								itemElement.appendChild(item.getFragment());
								currentNode.appendChild(itemElement);
								getLogger().message(Msg.kListLastChildNotListitem, new Object[] { getImporter().makePositionString() });
							}
						}
						else
						{
							getLogger().message(Msg.kListLastChildNotElement, new Object[]{getImporter().makePositionString()});
						}
					}
					else
					{
						getLogger().message(Msg.kListDoesNotStartWithItem, new Object[]{getImporter().makePositionString()});
					}
				}
			}

		}
		catch (UpcastException _ex)
		{
		}

		flushDestinationIds();
	}

	private Node syncListLevels(int fromId, int toId, Node currNode, int idx)
			throws UpcastException
	{
		if (fromId == toId)
		{
			return currNode;
		}
		Node pendingNode = currNode;
		if (fromId >= toId)
		{
			// find current list
			while (pendingNode != null && pendingNode != node
					&& !(pendingNode instanceof Element
							&& UpcastDocument.getInternalNodeName(pendingNode).equals("list")))
				pendingNode = pendingNode.getParentNode();
			while (fromId > toId && pendingNode != getNode())
			{
				do
				{
					pendingNode = pendingNode.getParentNode();
				}
				while (pendingNode != null && pendingNode != getNode()
						&& !(pendingNode instanceof Element
								&& UpcastDocument.getInternalNodeName(pendingNode).equals("list")));
				fromId--;
			}
		}
		else
		{
			// add nested elements (list and item)
			boolean alreadyNested = false;
			for (int newLevel = fromId + 1; newLevel <= toId; newLevel++)
			{
				Element listEl, itemEl;
				if (alreadyNested)
				{
					itemEl = getDocument()
							.createElement(
									"http://www.vendor.example/namespace/2006/upcast-internal",
									"item");
					pendingNode.appendChild(itemEl);
					pendingNode = itemEl;
				}
				int listType = findListType(idx, newLevel);
				int startNumber = findStartNumber(idx, newLevel);
				int indentDelta = computeIndentDelta(idx);
				String alignment = findAlignment(idx, newLevel);
				String followChar = findFollowChar(idx, newLevel);
				int firstLineOffset = findFirstLineOffset(idx, newLevel);
				String labelText = findLabelText(idx, newLevel);
				int styleCode = mapDestinationId(findStyleCode(idx, newLevel));
				String labelFont = findFontName(idx, newLevel);
				String labelColor = findLabelColor(idx, newLevel);
				String labelSize = findFontSize(idx, newLevel);

				listEl = getDocument().createElement(
						"http://www.vendor.example/namespace/2006/upcast-internal", "list");

				XNode xList = getImporter().getXNode(listEl);

				RTFStyle style = new RTFStyle(getImporter());
				style.putInt(style.getParagraphMap(), "_lstyl", listType);

				style.putInt(
						style.getParagraphMap(),
						CSSProperties
								.translateToName(CSSProperties.kCSS_ListLevel),
						getVirtualLevel(idx));
				style.setMarginLeft(indentDelta);
				style.putString(
						style.getParagraphMap(),
						CSSProperties
								.translateToName(CSSProperties.kCSS_ListMarkerAlign),
						alignment);
				style
						.putString(
								style.getParagraphMap(),
								CSSProperties
										.translateToName(CSSProperties.kCSS_ListMarkerFollow),
								followChar);
				style
						.putInt(
								style.getParagraphMap(),
								CSSProperties
										.translateToName(CSSProperties.kCSS_ListMarkerOffset),
								firstLineOffset);
				style
						.putString(
								style.getParagraphMap(),
								CSSProperties
										.translateToName(CSSProperties.kCSS_ListMarkerTemplate),
								labelText);
				if (labelFont != null)
					style
							.putString(
									style.getParagraphMap(),
									CSSProperties
											.translateToName(CSSProperties.kCSS_ListMarkerFontFamily),
									labelFont);
				if (labelSize != null)
					style
							.putString(
									style.getParagraphMap(),
									CSSProperties
											.translateToName(CSSProperties.kCSS_ListMarkerFontSize),
									labelSize);
				if (labelColor != null)
					style
							.putString(
									style.getParagraphMap(),
									CSSProperties
											.translateToName(CSSProperties.kCSS_ListMarkerColor),
									labelColor);
				if (styleCode != -1)
					style
							.putInt(
									style.getParagraphMap(),
									CSSProperties
											.translateToName(CSSProperties.kCSS_ListGroup),
									styleCode);
				xList.setParagraphStyle(style);
				if (startNumber > 1 && listType != 23) // ciBullet
				{
					style
							.putInt(
									style.getParagraphMap(),
									CSSProperties
											.translateToName(CSSProperties.kCSS_ListNumberingAbsolute),
									startNumber);
				}
				if (pendingNode instanceof Element)
				{
					Element e = (Element) pendingNode;

					if (e.hasChildNodes()) // It's not the first LIST
											// (or ITEM AND LIST) we
											// are adding into this
											// level of the tree
					{
						try
						{
							Element el2 = (Element) e.getLastChild();
							if (UpcastDocument.getInternalNodeName(el2).equals("item"))
							{
								el2.appendChild(listEl);
								pendingNode = listEl;
								alreadyNested = true;
							}
							else
							{
								getLogger().message(Msg.kListSyncError1, new Object[] { 
										getImporter().makePositionString(),
										UpcastDocument.getInternalNodeName(el2)});
							}
						}
						catch (Exception ex)
						{
							getLogger().message(Msg.kListSyncError2, new Object[]{
									getImporter().makePositionString()});
						}
					}
					else
					{
						e.appendChild(listEl);
						pendingNode = listEl;
						alreadyNested = true;
					}
				}
				else
				{
					pendingNode.appendChild(listEl);
					pendingNode = listEl;
					alreadyNested = true;
				}

			}
		}
		if (pendingNode != null)
		{
			return pendingNode;
		}
		else
		{
			throw new NullPointerException(
					"syncListLevels(): Severe list structure error: Enclosing LIST element not found!");
		}
	}

	private int findListType(int startIdx, int level)
	{
		for (int i2 = startIdx; i2 < items.size(); i2++)
		{
			PictureGroup item = (PictureGroup) items.elementAt(i2);
			if (item.getVirtualLevel() == level && item.isListItem())
			{
				return item.getNumberFormat();
			}
		}
		getLogger().message(Msg.kCouldNotDetermineListType, new Object[]{getImporter().makePositionString(), 
				new Integer(startIdx), new Integer(level), new Integer(items.size())});
		// since not found, search the preceding items
		for (int i2 = startIdx - 1; i2 >= 0; i2--)
		{
			PictureGroup item = (PictureGroup) items.elementAt(i2);
			if (item.getVirtualLevel() == level && item.isListItem())
			{
				return item.getNumberFormat();
			}
		}
		// final fall-back
		return 23; // ciBullet.
	}

	private int findStartNumber(int startIdx, int level)
	{
		for (int i2 = startIdx; i2 < items.size(); i2++)
		{
			PictureGroup pendingItem = (PictureGroup) items.elementAt(i2);
			if (pendingItem.getVirtualLevel() == level
					&& pendingItem.isListItem())
			{
				return pendingItem.getNumber();
			}
		}
		getLogger().message(Msg.kCouldNotDetermineLStartValue, new Object[]{getImporter().makePositionString(), 
				new Integer(startIdx), new Integer(level), new Integer(items.size())});
		return 0;
	}

	private int computeIndentDelta(int startIdx)
	{
		PictureGroup startItem = (PictureGroup) items.elementAt(startIdx);
		int currentLevel = startItem.getVirtualLevel();
		for (int i2 = startIdx - 1; i2 >= 0; i2--)
		{
			PictureGroup item = (PictureGroup) items.elementAt(i2);
			if (item.getVirtualLevel() == currentLevel - 1)
			{
				return startItem.getIndent()
						- item.getIndent();
			}
		}
		return startItem.getIndent();
	}

	private int findFirstLineOffset(int startIdx, int level)
	{
		PictureGroup startItem = (PictureGroup) items.elementAt(startIdx);
		int defaultValue = -360;
		for (int i2 = startIdx; i2 < items.size(); i2++)
		{
			PictureGroup item = ((PictureGroup) items.elementAt(i2));
			if (item.getVirtualLevel() == level && item.isListItem())
				return item.getFirstLine();
		}
		for (int i2 = startIdx - 1; i2 >= 0; i2--)
		{
			PictureGroup item = ((PictureGroup) items.elementAt(i2));
			if (item.getVirtualLevel() == level && item.isListItem())
				return item.getFirstLine();
		}
		return defaultValue;
	}

	private int findStyleCode(int startIdx, int level)
	{
		PictureGroup startItem = (PictureGroup) items.elementAt(startIdx);
		int code = -1;
		for (int i2 = startIdx; i2 < items.size(); i2++)
		{
			PictureGroup item = ((PictureGroup) items.elementAt(i2));
			if (item.getVirtualLevel() == level && item.isListItem())
			{
				code = item.getOrigId();
				break; // use first occurrence
			}
		}
		return code;
	}

	private String findAlignment(int startIdx, int level)
	{
		PictureGroup startItem = (PictureGroup) items.elementAt(startIdx);
		int align = 0;
		for (int i2 = startIdx; i2 < items.size(); i2++)
		{
			PictureGroup item = ((PictureGroup) items.elementAt(i2));
			if (item.getVirtualLevel() == level && item.isListItem())
			{
				switch (item.getAlignment())
				{
					case 0:
					default:
						return "left";
					case 1:
						return "center";
					case 2:
						return "right";
				}
			}
		}
		for (int i2 = startIdx - 1; i2 >= 0; i2--)
		{
			PictureGroup item = ((PictureGroup) items.elementAt(i2));
			if (item.getVirtualLevel() == level && item.isListItem())
			{
				align = item.getAlignment();
				break;
			}
		}
		switch (align)
		{
			case 0:
			default:
				return "left";
			case 1:
				return "center";
			case 2:
				return "right";
		}
	}

	private String findFollowChar(int startIdx, int level)
	{
		PictureGroup startItem = (PictureGroup) items.elementAt(startIdx);
		int fCTyp = 1;
		for (int i2 = startIdx; i2 < items.size(); i2++)
		{
			PictureGroup item = ((PictureGroup) items.elementAt(i2));
			if (item.getVirtualLevel() == level && item.isListItem())
			{
				switch (item.getFollowValue())
				{
					case 0:
						return "tab";
					case 1:
					default:
						return "space";
					case 2:
						return "none";
				}
			}
		}
		for (int i2 = startIdx - 1; i2 >= 0; i2--)
		{
			PictureGroup item = ((PictureGroup) items.elementAt(i2));
			if (item.getVirtualLevel() == level && item.isListItem())
			{
				fCTyp = item.getFollowValue();
				break;
			}
		}
		switch (fCTyp)
		{
			case 0:
				return "tab";
			case 1:
			default:
				return "space";
			case 2:
				return "none";
		}
	}

	private String findLabelText(int startIdx, int level)
	{
		String defaultValue = ((PictureGroup) items.elementAt(startIdx))
				.getNumberTemplate();
		for (int i2 = startIdx; i2 < items.size(); i2++)
		{
			PictureGroup item = ((PictureGroup) items.elementAt(i2));
			if (item.getVirtualLevel() == level && item.isListItem())
				return escapeText(item.getNumberTemplate(), getLogger());
		}
		for (int i2 = startIdx - 1; i2 >= 0; i2--)
		{
			PictureGroup item = ((PictureGroup) items.elementAt(i2));
			if (item.getVirtualLevel() == level && item.isListItem())
			{
				defaultValue = item.getNumberTemplate();
				break;
			}
		}
		return escapeText(defaultValue, getLogger());
	}

	private String findFontName(int startIdx, int level)
	{
		PictureGroup startItem = (PictureGroup) items.elementAt(startIdx);
		for (int i2 = startIdx; i2 < items.size(); i2++)
		{
			PictureGroup item = ((PictureGroup) items.elementAt(i2));
			if (item.getVirtualLevel() == level && item.isListItem())
			{
				return item.getFontName();
			}
		}
		for (int i2 = startIdx - 1; i2 >= 0; i2--)
		{
			PictureGroup item = ((PictureGroup) items.elementAt(i2));
			if (item.getVirtualLevel() == level && item.isListItem())
			{
				return item.getFontName();
			}
		}
		return "Arial";
	}

	private String findLabelColor(int startIdx, int level)
	{
		PictureGroup startItem = (PictureGroup) items.elementAt(startIdx);
		for (int i2 = startIdx; i2 < items.size(); i2++)
		{
			PictureGroup item = ((PictureGroup) items.elementAt(i2));
			if (item.getVirtualLevel() == level && item.isListItem())
			{
				return item.getLabelColor();
			}
		}
		for (int i2 = startIdx - 1; i2 >= 0; i2--)
		{
			PictureGroup item = ((PictureGroup) items.elementAt(i2));
			if (item.getVirtualLevel() == level && item.isListItem())
			{
				return item.getLabelColor();
			}
		}
		return null;
	}

	private String findFontSize(int startIdx, int level)
	{
		PictureGroup startItem = (PictureGroup) items.elementAt(startIdx);
		for (int i2 = startIdx; i2 < items.size(); i2++)
		{
			PictureGroup item = ((PictureGroup) items.elementAt(i2));
			if (item.getVirtualLevel() == level && item.isListItem())
			{
				return item.getFontSize();
			}
		}
		for (int i2 = startIdx - 1; i2 >= 0; i2--)
		{
			PictureGroup item = ((PictureGroup) items.elementAt(i2));
			if (item.getVirtualLevel() == level && item.isListItem())
			{
				return item.getFontSize();
			}
		}
		return "12pt";
	}

	private int getVirtualLevel(int idx)
	{
		return ((PictureGroup) items.elementAt(idx)).getVirtualLevel();
	}

	@Override
	public void handleToken(int id, Object param1, Object param2)
	{
		isReady();
		getActiveHelper().handleToken(id, param1, param2);
	}

	// Maps private-use symbol font characters to Unicode equivalents
	private static Hashtable symbolMap = new Hashtable();

	static
	{
		symbolMap.put(new Character((char) 0x00F0B7), new Character((char) 0x2022)); // Bullet
		symbolMap.put(new Character((char) 0x00F076), new Character((char) 0x2756)); // Diamond
		symbolMap.put(new Character((char) 0x00F0D8), new Character((char) 0x27A2)); // Arrow
		symbolMap.put(new Character((char) 0x00F0A7), new Character((char) 0x25AA)); // Small
																						// square
		symbolMap.put(new Character((char) 0x00F0A8), new Character((char) 0x2666)); // Diamond
		symbolMap.put(new Character((char) 0x00F0E8), new Character((char) 0x2794)); // Arrow
		symbolMap.put(new Character((char) 0x00F0FC), new Character((char) 0x2713)); // Check
																						// mark
	}

	public static String escapeText(String text, LogSource logSource)
	{
		StringBuffer textBuffer = new StringBuffer();
		char chr;
		if (text != null)
		{
			for (int i2 = 1; i2 < text.length(); i2++)
			{
				chr = text.charAt(i2);
				if (chr >= 0 && chr < 9)
				{
					textBuffer.append("%" + (int) chr);
				}
				else
				{
					if (chr == '%')
					{
						textBuffer.append('%');
					}
					textBuffer.append(chr);
				}
			}
		}
		else
		{
			if (logSource != null)
			{
				logSource.message(Msg.kListNumberTemplateEncodingWarning, (Object[]) null);
			}
		}
		return textBuffer.toString();
	}
}
