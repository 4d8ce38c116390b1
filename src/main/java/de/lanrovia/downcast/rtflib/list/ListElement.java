/*
 * Element that defines a list item: it receives its ListItem and exposes style, context, text and
 * level.
 */
package de.lanrovia.downcast.rtflib.list;

import de.lanrovia.downcast.rtflib.RtfDocument;
import de.lanrovia.downcast.rtflib.StyleProps;

public interface ListElement
{
	void attachItem(ListItem item);
	StyleProps getStyle();
	RtfDocument getDocument();
	ListContext getListRef();
	String getText();
	int getLevel();
}
