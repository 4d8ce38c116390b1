/*
 * Holds the items of one list and finds its nesting depth by walking up through ListItem and
 * RtfList parents. Rendering copies the layout state and shifts the left indent and width
 * according to the first item's text offset. It then writes the list frame and children and
 * restores the state, so siblings see the old values.
 */
package de.lanrovia.downcast.rtflib;

import de.lanrovia.util.UpcastException;
import de.lanrovia.downcast.rtflib.list.ListContext;

import java.io.Writer;

public class RtfList
    extends Element2
    implements ListContext
{

    private de.lanrovia.downcast.rtflib.list.ListItem listener = null;

    public RtfList(RtfDocument document)
        throws UpcastException
    {
        super(document);
    }

    protected void init()
    {
        setFrame(new StyleProps(getDocument(), this, true));
    }


    /**
     * Returns the enclosing list only for the chain RtfList, ListItem, RtfList; any other parent
     * gives null.
     */
    public RtfList getListRef()
    {
        Element2 walk = this;
        if(walk.getParentGroup() instanceof ListItem)
        {
            Element2 li = walk.getParentGroup();
            if(li.getParentGroup() instanceof RtfList)
                return (RtfList)li.getParentGroup();
        }

        return null;
    }

    public final void setLevelInfo(de.lanrovia.downcast.rtflib.list.ListItem prov)
    {
        listener = prov;
    }

    public StyleProps getStyle()
    {
        return getFrame();
    }


    protected String describe()
    {
        return "List";
    }

    /**
     * A top-level list is level 0, and a list inside an item of a top-level list is level 1.
     */
    public int getLevel()
    {
        if(getListRef() == null)
            return 0;
        else if(getListRef() instanceof RtfList)
            return 1 + ( (RtfList)getListRef()).getLevel();
        else
            return 0;
    }


    /**
     * Returns false only for property 53 and true for all others.
     */
    public boolean writeItem(Writer writer, int indent, RtfProperty prop)
        throws UpcastException
    {
        switch(prop.getPropertyId())
        {
        case 53:
            return false;

        default:
        }
        return true;
    }


    public void writeElement(Writer writer, int indent)
        throws UpcastException
    {
        enterRender();

        getState().pushCopy();
        // Only the first child decides the mode, and it is cast to ListItem. With text offset 1,
        // the indent grows by property 36 and the width shrinks by the same amount: an indent of
        // 720 with property 36 at 360 gives 1080.
        if(getGroupAt(0) != null && ((ListItem)getGroupAt(0)).getListInfo().getTextOffset() == 1)
        {
            long oreal = getState().getLeftIndent(0);
            long oval = getFrame().getIntSafe(36, 0);
            getState().setLeftIndent((int)(oreal + oval));
            getState().setWidthValue((int)(getState().getWidthValue(-1) - oval));
        }
        else if(getGroupAt(0) != null)
        {
            long oreal = getState().getLeftIndent(0);
            // Otherwise the indent is replaced by the list style's value and the width is reduced
            // by the difference.
            getState().setLeftIndent(((ListItem)getGroupAt(0)).getListInfo().getListStyle().getIntSafe(36, 0));
            // For example, replacing an indent of 720 with 1440 reduces the width by 720.
            getState().setWidthValue((int)(getState().getWidthValue(-1) - (getState().getLeftIndent(0) - oreal)));
        }
        getFrame().render(writer, indent);

        writeBookmarkMarks(writer, indent, true);
        writeChildren(writer, indent);
        writeBookmarkMarks(writer, indent, false);
        getState().popProperties();

        exitRender();
    }

    public ListItem appendListItem(String label)
        throws UpcastException
    {
        return (ListItem)addChild(new ListItem(getDocument(), label));
    }

    protected boolean isLeaf()
    {
        return false;
    }

    protected boolean allowsParentSearch()
    {
        return false;
    }
}
