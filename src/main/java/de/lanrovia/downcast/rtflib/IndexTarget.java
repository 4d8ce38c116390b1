/*
 * Emits an RTF \xe index entry whose hidden text comes from one of two sources. It uses a flat
 * vector of strings joined with \: unless appendIndexEntry has been used, in which case it writes
 * IndexEntry children keyed by level. The \bxe and \ixe flags follow from the frame's weight and
 * style values or from words in the type string. Nothing is written when neither source has
 * content.
 */
package de.lanrovia.downcast.rtflib;

import de.lanrovia.util.UpcastException;

import java.io.IOException;
import java.io.Writer;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

public class IndexTarget extends Element2
{

    Vector entries = null;
    String type = "normal";

    /**
     * Maps each level number to its IndexEntry. The TreeMap keeps the keys ascending for the
     * writer, and a second entry at the same level replaces the first here.
     */
    private TreeMap levels = new TreeMap();

    public IndexTarget(RtfDocument document, Vector entries, String type)
        throws UpcastException
    {
        super(document);
        this.entries = entries;
        this.type = type;
    }









    protected void init()
        throws UpcastException
    {
        setFrame(new StyleProps(getDocument(), this, true));
    }

    protected String describe()
    {
        return "Indextarget";
    }

    public void writeElement(Writer writer, int indent)
        throws UpcastException
    {
        enterRender();
        boolean em = false;
        boolean st = false;


        // An italic or oblique value of property 49 sets the italic flag.
        if(getFrame().getStringOr(49, "normal").equals("italic") ||
           getFrame().getStringOr(49, "normal").equals("oblique"))
            em = true;

        // Only bold, bolder, 700, 800 and 900 in property 46 set the bold flag; 600 or any lighter
        // value does not.
        if(getFrame().getStringOr(46, "normal").equals("bold") ||
           getFrame().getStringOr(46, "normal").equals("bolder") ||
           getFrame().getStringOr(46, "normal").equals("700") ||
           getFrame().getStringOr(46, "normal").equals("800") ||
           getFrame().getStringOr(46, "normal").equals("900"))
            st = true;

        // These are substring tests, so a type such as "preferred graphic" sets both flags.
        if(type.indexOf("preferred") >= 0)
            st = true;

        if(type.indexOf("graphic") >= 0)
            em = true;

        if(( entries != null && entries.size() > 0)
           || levels.size() > 0)
        {
            try
            {
                openGroup(writer);
                writeControlWord(writer, "xe");
                openGroup(writer);
                writeControlWord(writer, "v");

                int r = 0;
                // Level entries take precedence over the flat vector whenever any exist. In the
                // flat case, ["Fruit", "Apple"] becomes Fruit\:Apple.
                if(levels.size() == 0)
                {
                    for(r = 0; r < entries.size() - 1; r++)
                    {
                        writeNamedText(writer, (String)entries.elementAt(r), 0);
                        writeRaw(writer, "\\:");
                    }

                    writeNamedText(writer, (String)entries.elementAt(entries.size() - 1), 0);
                }
                else
                {
                    // levels are sorted; missing levels are filled with empty separators
                    r = 1;
                    // Writing an entry does not advance r, so key k is preceded by k-1 separators
                    // in total. Keys {1, 3} give entry1\:\:entry3, which leaves level 2 empty.
                    for(Integer i: (Set<Integer>) levels.keySet())
                    {
                        int cr = i.intValue();

                        while(r < cr)
                        {
                            writeRaw(writer, "\\:");
                            r++;
                        }

                        ( (IndexEntry) levels.get(i))
                            .writeElement(writer, 257);
                    }
                }
                // The flags are written after the entry text but still inside the \xe group.
                if(st)
                    writeControlWord(writer, "bxe");
                if(em)
                    writeControlWord(writer, "ixe");
                writeChildren(writer, indent);
                closeGroup(writer);
                closeGroup(writer);
            }
            catch(IOException exc)
            {
                throw new UpcastException(exc);
            }
        }

        exitRender();
    }

    public SeeField appendSee()
        throws UpcastException
    {
        return (SeeField)addChild(new SeeField(getDocument()));
    }

    /**
     * The entry becomes a child and is also recorded in levels, which switches writeElement from
     * the flat vector to the level path.
     */
    public IndexEntry appendIndexEntry(int level)
        throws UpcastException
    {
        IndexEntry entry = (IndexEntry)addChild(new IndexEntry(getDocument(), level));
        levels.put(new Integer(level), entry);
        return entry;
    }

    protected boolean isLeaf()
    {
        return true;
    }

    protected boolean allowsParentSearch()
    {
        return true;
    }
}
