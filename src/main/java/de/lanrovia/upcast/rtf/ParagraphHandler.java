package de.lanrovia.upcast.rtf;

import de.lanrovia.util.UpcastException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * Builds one paragraph: a <par> element holding the style in effect at its start (in its XNode),
 * with text formatted differently in <inline> elements that hold the differing character
 * properties. Tables
 * and lists starting at this point are handed to a ColumnLayout or RtfListBuilder child, which
 * build into this handler's fragment.
 */
public class ParagraphHandler extends RTFBuilderHelper
{
    /** the paragraph element, null until the first content arrives */
    private Element paragraph = null;
    /** the inline element receiving text */
    private Element inline = null;

    /**
     * The handler starts without a par element; isReady or ensureTextNode creates it on the first
     * content.
     */
    public ParagraphHandler(RTFBuilderHelper parent, RTFTreeBuilder builder, Node insNode)
    {
        super(parent, builder, insNode);
    }

    /**
     * Starts the paragraph on its first content; a paragraph in a deeper table starts a table,
     * one with a pending list label starts a list.
     */
    @Override
    public boolean isReady()
    {
        if (this.paragraph == null)
        {
            RTFStyle style = getBuilder().getCurrentStyle();
            // A paragraph at a deeper table nesting than this handler's parent opens a table; the
            // new ColumnLayout child's isReady answers for it.
            if (style.getTableNesting() > getParentLevel())
            {
                return new ColumnLayout(this, getBuilder(), this.currentNode).isReady();
            }
            if (style.getTableNesting() < getParentLevel())
            {
                // the table this paragraph was opened in has ended
                finish();
                // After finishing, the helper active then decides on this paragraph's content.
                return getActiveHelper().isReady();
            }
            // A paragraph inside a picture group never starts a list and leaves the list flag as
            // it is.
            if (!(getParent() instanceof PictureGroup))
            {
                // Every other paragraph clears the list flag; only a pending list item sets it
                // again.
                getBuilder().getBuilderState().setInList(false);
                if (getBuilder().getBuilderState().isMustStartListItem())
                {
                    getBuilder().getBuilderState().setInList(true);
                    return new RtfListBuilder(this, getBuilder(), this.currentNode).isReady();
                }
            }
            startParagraph();
        }
        else if (this.currentNode instanceof Text)
        {
            // text continues after a flush: the run's node is decided anew in ensureTextNode
            this.currentNode = this.currentNode.getParentNode();
        }
        return true;
    }

    private void startParagraph()
    {
        try
        {
            this.paragraph = getDocument().createInternalElement("par");
            RTFStyle current = getBuilder().getCurrentStyle();
            RTFStyle parStyle = current.createMergedStyle();
            // the paragraph's character properties are those of its style sheet entry, so text
            // formatted otherwise, also at the start of the paragraph, goes into inlines
            RTFStyle sheet = getImporter().getStyleTableNative().getStyle(current.getParagraphId(true), 2);
            // Without a style sheet entry the paragraph keeps the character properties in effect
            // at its start.
            if (sheet != null)
            {
                parStyle.getCharacterMap().clear();
                parStyle.getCharacterMap().putAll(sheet.createMergedStyle().getCharacterMap());
            }
            // Paragraph and character style are the same object; ensureTextNode compares every run
            // against its character map.
            getImporter().getXNode(this.paragraph).setParagraphStyle(parStyle);
            getImporter().getXNode(this.paragraph).setCharacterStyle(parStyle);
            // the paragraphs of an index entry carry their entry level (Main:Sub gives 1 and 2)
            if (getBuilder().getBuilderState().getState() == 1)
                getDocument().setInternalAttribute(this.paragraph, "indexlevel",
                        Integer.toString(getBuilder().getBuilderState().getListItemLevel() + 1));
            this.fragment.appendChild(this.paragraph);
            this.currentNode = this.paragraph;
            // A new paragraph never continues an inline of the previous one.
            this.inline = null;
        }
        catch (UpcastException e)
        {
            // The failure is logged and not passed on to the caller.
            getLogger().error("cannot start paragraph: " + e.getMessage());
        }
    }

    /**
     * Gives the tree builder a text node for the next characters. Text formatted like the
     * paragraph goes into the paragraph, other text into an inline whose style holds the
     * character properties that differ; the last text node is continued when the formatting is
     * unchanged. Pending targets go in first.
     */
    @Override
    public void ensureTextNode()
    {
        if (this.paragraph == null) startParagraph();
        try
        {
            // run holds only the character properties that differ from the paragraph's; null means
            // the text is formatted like the paragraph.
            RTFStyle run = characterDifference(getBuilder().getCurrentStyle().createMergedStyle(),
                    getImporter().getXNode(this.paragraph).getCharacterStyle());
            Element target = this.paragraph;
            if (run != null)
            {
                // The last inline is continued only while it is still the paragraph's last child
                // and has the same differing properties; anything appended after it forces a new
                // inline.
                if (this.inline == null || this.paragraph.getLastChild() != this.inline
                        || !run.getCharacterMap().equals(getImporter().getXNode(this.inline).getCharacterStyle().getCharacterMap()))
                {
                    this.inline = getDocument().createInternalElement("inline");
                    getImporter().getXNode(this.inline).setParagraphStyle(run);
                    getImporter().getXNode(this.inline).setCharacterStyle(run);
                    this.paragraph.appendChild(this.inline);
                }
                target = this.inline;
            }
            // Markers, if any, go in before the text; once appended they are the target's last
            // child, so the text starts a new node after them.
            getBuilder().getBuilderState().appendSectionMarkers(target);
            Node last = target.getLastChild();
            Text text;
            if (last instanceof Text)
            {
                text = (Text) last;
                // The node's existing text goes before the buffered characters, so a continued
                // node keeps its earlier text first.
                getBuilder().textBuffer.insert(0, text.getData());
            }
            else
            {
                text = (Text) target.appendChild(getDocument().createTextNode(""));
            }
            getBuilder().setCurrentTextNode(text);
            this.currentNode = text;
        }
        catch (UpcastException | RTFParseException e)
        {
            getLogger().error("cannot create text run: " + e.getMessage());
        }
    }

    /** The character properties of style that differ from those of base, null if none do. */
    private RTFStyle characterDifference(RTFStyle style, RTFStyle base)
    {
        RTFStyle diff = new RTFStyle(getImporter());
        for (Object key : style.getCharacterMap().keySet())
        {
            String name = RTFStyle.filterProperty((String) key);
            Object value = style.getCharacterMap().get(key);
            // Keys are compared unfiltered but stored under the filtered name; properties
            // filterProperty rejects, null values, and properties only base has never count as
            // differences.
            if (name != null && value != null && !value.equals(base.getCharacterMap().get(key)))
                diff.putObject(diff.getCharacterMap(), name, value);
        }
        return diff.getCharacterMap().isEmpty() ? null : diff;
    }

    /**
     * Ends the current run: the next text (the separator after a note reference) starts a run of
     * its own.
     */
    public void addParagraph()
    {
        // With inline cleared, the next differing text opens a new inline even if its formatting
        // matches the last one.
        this.inline = null;
        if (this.paragraph != null) this.currentNode = this.paragraph;
    }

    @Override
    public void handleToken(int type, Object value, Object value2)
    {
        switch (type)
        {
            case 3:
                // paragraph end: the paragraph is complete, a list item ends with it
                getBuilder().flushText();
                // An empty paragraph still produces a par element.
                if (this.paragraph == null) startParagraph();
                finish();
                // A paragraph end also ends the enclosing picture group.
                if (getParent() instanceof PictureGroup) getParent().finish();
                break;
            case 35:
                // a section start follows the paragraph
                getBuilder().flushText();
                this.fragment.appendChild((Node) value);
                break;
            default:
                super.handleToken(type, value, value2);
        }
    }
}
