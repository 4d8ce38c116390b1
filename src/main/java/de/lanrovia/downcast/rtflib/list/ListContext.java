package de.lanrovia.downcast.rtflib.list;

import de.lanrovia.downcast.rtflib.Element2;
import de.lanrovia.downcast.rtflib.RtfDocument;
import de.lanrovia.downcast.rtflib.StyleProps;

/**
 * Gives a list element access to its surroundings: style, document, parent group, groups by
 * position, index and nesting level, and a hook that sets an item's level data.
 */
public interface ListContext {

	public void setLevelInfo(ListItem item);

	public StyleProps getStyle();

	public RtfDocument getDocument();

	public Element2 getParentGroup();

	public int getIndex();

	public Element2 getGroupAt(int pos);

	public int getLevel();

}
