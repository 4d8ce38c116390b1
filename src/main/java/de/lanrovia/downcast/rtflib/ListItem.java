/*
 * Renders one list entry: first a \listtext group holding the label in the override level's font
 * and size, then the children. Before the children are written, the first paragraph receives the
 * list info, the level's indent and possibly a zero tab, and paragraphs may have their text offset
 * shifted. The first-paragraph changes are undone afterwards. attachItem must be called before
 * writeElement, and the parent must be an RtfList.
 */
package de.lanrovia.downcast.rtflib;

import de.lanrovia.util.UpcastException;
import de.lanrovia.util.style.CSS2Parser;
import de.lanrovia.util.style.CSSProperties;
import de.lanrovia.util.style.val.CSSValue;
import de.lanrovia.downcast.rtflib.list.ListContext;
import de.lanrovia.downcast.rtflib.list.ListElement;
import de.lanrovia.downcast.rtflib.list.ListLevel;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.xml.sax.helpers.AttributesImpl;

public class ListItem
    extends Element2
    implements ListElement
{

    private String label = null;
    /**
     * Must be set through attachItem before writeElement, which reads its override level.
     */
    private de.lanrovia.downcast.rtflib.list.ListItem listInfo = null;

    public ListItem(RtfDocument document, String label)
        throws UpcastException
    {
        super(document);
        this.label = label;
    }

    protected void init()
    {
    }


    /**
     * Casts the parent, so this item must sit directly inside an RtfList.
     */
    public ListContext getListRef()
    {
        return (RtfList)getParentGroup();
    }

    public final de.lanrovia.downcast.rtflib.list.ListItem getListInfo()
    {
        return listInfo;
    }

    public final void attachItem(de.lanrovia.downcast.rtflib.list.ListItem li)
    {
        listInfo = li;
    }

    public StyleProps getStyle()
    {
        return getFrame();
    }

    public int getLevel()
    {
        return getListRef().getLevel();
    }




    protected String describe()
    {
        return "ListItem";
    }

    public void writeElement(Writer writer, int indent)
        throws UpcastException
    {
        enterRender();
        RevisionStamp rev = getChangeRevision();
        ListLevel overrideLevel = getListInfo().getOverrideEntry();
        try
        {
            openGroup(writer);
            writeRevision(writer, rev, false);
            writeControlWord(writer, "listtext");
            // The label's font change is made on a pushed copy of the state and popped after the
            // label, so it does not reach the item's content.
            getState().pushCopy();
            FontValue flv = overrideLevel.getPicture();
            if(flv != null)
            {
                getState().setProperty(flv.copyWithProperty(this, 1));
                writeControlLong(writer, "f", flv.getFontId(0));
            }

            // A list tab of zero or less writes no \fs, so the surrounding size is kept.
            if(overrideLevel.getListTab() > 0)
                writeControlLong(writer, "fs", overrideLevel.getListTab());

            // An explicit label overrides the level's formatted number.
            if(label != null)
                writeNamedText(writer, label, 2);
            else
                writeNamedText(writer, overrideLevel.formatItem(getListInfo()), 2);

            getState().popProperties();
            writeRevisionEnd(writer, rev, false);
            closeGroup(writer);

            // Holds property 27 of the first paragraph before any change; it is written back after
            // the children.
            long oldIndent = 0;
            boolean first = true;
            Set updatedIndex = new HashSet();
            for(int r = 0; r < getIndex(); r++)
            {
                // A table or nested list met before any paragraph clears first, so no later
                // paragraph receives the label settings.
                if(getGroupAt(r) instanceof Paragraph)
                {
                    // the first paragraph carries the list label and takes the level's indentation
                    if(first)
                    {
                        first = false;
                        oldIndent = getGroupAt(r).getFrame().getIntSafe(27, 0);
                        ((Paragraph)getGroupAt(r)).getFrame().setProperty(28, CSSValue.createObject(getListInfo()));
                        // Property 221 of the level is used if it is set. Otherwise the value is
                        // the CSS default of 221 as an absolute length when property 30 is
                        // "outside", and 0 for any other position.
                        int overliftI = overrideLevel.getFrame().getIntSafe(221, overrideLevel.getFrame().getStringOr(30, "outside").equals("outside") ? (int)CSSProperties.getPropertyDefaultValue(221).getAsAbsoluteLength(5) : 0);
                        // The level indent is applied only when the paragraph's own property 27 is
                        // 0. A negative value is set as is. A non-negative value is also set, and
                        // if the paragraph has no property 215, a "left blank 0tw" tab is added
                        // and its index remembered so that only this added tab is removed later.
                        if(oldIndent == 0)
                        {
                            if(overliftI < 0)
                            {
                                    getGroupAt(r).getFrame().setProperty(27, CSSValue.createLength(overliftI, 5));
                            }
                            else
                            {
                                int opos = (int)Math.max(overliftI, oldIndent);
                                getGroupAt(r).getFrame().setProperty(27, CSSValue.createLength(overliftI, 5));
                                if(getGroupAt(r).getFrame().get(215) == null)
                                {
                                    getGroupAt(r).getFrame().setProperty(215, CSS2Parser.getCSSValueFromTabDescription("left blank 0tw") );
                                    updatedIndex.add(new Integer(r));
                                }
                            }
                        }
                    }
                    // With text offset 0, every paragraph, not just the first, has property 36
                    // reduced by the current left indent; for example, 720 minus 360 gives 360.
                    // This change is not reverted below.
                    if(getListInfo().getTextOffset() == 0)
                    {
                        int textoff = ((Paragraph)getGroupAt(r)).getFrame().getIntSafe(36, 0);
                        int indent2 = getState().getLeftIndent(0);
                        ((Paragraph)getGroupAt(r)).getFrame().setLength(36, textoff-indent2);
                    }
                }
                else if(getGroupAt(r) instanceof TableElement ||
                        getGroupAt(r) instanceof RtfList)
                     first = false;
            }

            writeBookmarkMarks(writer, indent, true);
            writeChildren(writer, indent);
            writeBookmarkMarks(writer, indent, false);

            // undo the temporary changes on the first paragraph
            for(int r = 0; r < getIndex(); r++)
            {
                // Only the first Paragraph child is reset: 28 is removed, 215 is removed only if
                // it was added above, and 27 is set back to oldIndent.
                if(getGroupAt(r) instanceof Paragraph)
                {
                    getGroupAt(r).getFrame().remove(28);
                    if(updatedIndex.contains(new Integer(r)))
                        getGroupAt(r).getFrame().remove(215);
                    getGroupAt(r).getFrame().setLength(27, (int)oldIndent);
                    break;
                }
            }
        }
        catch(IOException exc)
        {
            throw new UpcastException(exc);
        }
        exitRender();
    }

    /**
     * Appends the element location after " @" to the plain text.
     */
    public String getText()
    {
        return getText2() + " @" + getLocation();
    }

    public Paragraph appendParagraph()
        throws UpcastException
    {
        return (Paragraph)addChild(new Paragraph(getDocument()));
    }

    /**
     * Lists, tables, objects and images go through wrapInParagraph; paragraphs, bookmarks, page
     * breaks and fields are added directly.
     */
    public RtfList appendList()
        throws UpcastException
    {
        return (RtfList)wrapInParagraph(new RtfList(getDocument()));
    }

    public TableElement appendTable()
        throws UpcastException
    {
        return (TableElement)wrapInParagraph(new TableElement(getDocument()));
    }

    public ObjectElement appendObject(String type, String subtype)
        throws UpcastException
    {
        return (ObjectElement)wrapInParagraph(new ObjectElement(getDocument(), type, subtype));
    }

    public BookmarkTarget appendBookmark(String name)
        throws UpcastException
    {
        return (BookmarkTarget)addChild(new BookmarkTarget(getDocument(), name));
    }

    public PageBreak appendPageBreak()
        throws UpcastException
    {
        return (PageBreak)addChild(new PageBreak(getDocument()));
    }

    public EndTarget appendField(String name)
        throws UpcastException
    {
        return (EndTarget)addChild(new EndTarget(getDocument(), name));
    }

    public ControlElement appendImage(String source, String mode)
        throws UpcastException
    {
        return (ControlElement)wrapInParagraph(new ControlElement(getDocument(), source, mode));
    }

    // block content needs a preceding paragraph to hold the list label
    private Element2 wrapInParagraph(Element2 entry)
    {
        ArrayList ol = getChildren();
        boolean ex = false;
        for(int r = 0; r < ol.size(); r++)
            if(ol.get(r) instanceof Paragraph)
            {
                ex = true;
                break;
            }

        // A helper paragraph is added only while the item has no Paragraph child. Calling
        // appendTable twice on an empty item gives paragraph, table, table.
        if(!ex &&
           (entry instanceof ControlElement || entry instanceof RtfList ||
            entry instanceof TableElement || entry instanceof ObjectElement))
        {
            Paragraph para = appendParagraph();

            AttributesImpl attrs = new AttributesImpl();
            // The class comes from the ListHelperParClass export parameter, which defaults to
            // "Normal". The class attribute holds it as a valid CSS2 identifier, and rawclass
            // keeps it unchanged.
            attrs.addAttribute("", "class", "class", "NMTOKENS", CSSProperties.makeValidCSS2Identifier(
                                   getExporter().getParameterStringResolve("ListHelperParClass", "Normal")));
            attrs.addAttribute("", "rawclass", "rawclass", "NMTOKENS", 
                               getExporter().getParameterStringResolve("ListHelperParClass", "Normal"));
            // The matched style is bound to the new paragraph before it becomes that paragraph's
            // frame, and property 7 receives the raw class name.
            StyleProps defineStyle = getDocument().getStyleTable().matchProperties("par", attrs);
            defineStyle.setContext(para);
            para.setFrame(defineStyle);
            para.addProperty(7, CSSValue.createString(attrs.getValue("rawclass")));


            // The helper paragraph is flushed before entry is attached after it.
            para.flush();
        }

        return addChild(entry);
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
