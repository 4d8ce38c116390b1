/*
 * Renders a link as an RTF HYPERLINK field. The instruction group holds the quoted address, plus
 * \l with the part after '#', \n when the target is "new", and \o with the tooltip. The result
 * group shows the child content or, when there are no children, the address itself. Bookmark marks
 * come before and after the field, and the instruction and the fallback text are each wrapped in
 * revision markers taken from getChangeRevision().
 */
package de.lanrovia.downcast.rtflib;

import de.lanrovia.util.UpcastException;
import de.lanrovia.util.Utility;

import java.io.IOException;
import java.io.Writer;

public class Hyperlink extends Inline
{

    String address = null;
    /**
     * Only the value "new" changes the output, by adding the \n switch; any other value, null
     * included, writes nothing.
     */
    String target = "replace";
    String tooltip = null;

    public Hyperlink(RtfDocument document,
                     String address, String target, String tooltip)
        throws UpcastException
    {
        super(document);
        this.address = address;
        this.target = target;
        this.tooltip = tooltip;
    }







    protected void init()
        throws UpcastException
    {
        setFrame(new StyleProps(getDocument(), this, true));
    }

    protected String describe()
    {
        return "Link";
    }



    /**
     * Inline returns null here, but a link delegates to resolveRevision().
     */
    protected RevisionStamp getInheritedRevision()
    {
        return resolveRevision();
    }

    public void writeElement(Writer writer, int indent)
        throws UpcastException
    {
        enterRender();
        RevisionStamp rev = getChangeRevision();

        String suffix = null;

        // Works on a local copy, so splitting off the fragment below leaves the field unchanged
        // for later renders.
        String address = this.address;

        writeBookmarkMarks(writer, indent, true);

        if(address == null) address = "";

        try
        {
            openGroup(writer);
            writeControlWord(writer, "field");
            writeControlWord(writer, "flddirty");
            writeControlWord(writer, "fldedit");

            openGroup(writer);
            writeCommand(writer, "fldinst");

            writeRevision(writer, rev, true);

            writeNamedText(writer, "HYPERLINK ", 0);
            // Splits at the first '#'. "doc.rtf#intro" writes "doc.rtf" plus \l "intro"; "#top"
            // writes an empty address plus \l "top".
            int posi = address.indexOf('#');
            if(posi != -1)
            {
                suffix = address.substring(posi + 1);
                address = address.substring(0, posi);
            }
            // Backslash, double quote and braces are escaped so a quoted argument cannot end early
            // or unbalance the groups.
            writeNamedText(writer, "\"" + Utility.escapeCharacters(address, "\\\"{}", 0) + "\" ", 0);
            if(suffix != null && suffix.length() > 0)
                writeNamedText(writer, "\\l \"" + Utility.escapeCharacters(suffix, "\\\"{}", 0) + "\" ", 0);
            if(target != null && target.equals("new"))
                writeNamedText(writer, "\\n ", 0);
            if(tooltip != null && tooltip.length() > 0)
            {







                writeNamedText(writer, "\\o ", 0);
                writeNamedText(writer, "\"", 0);

                writeEscapedText(writer, tooltip);

                writeNamedText(writer, "\" ", 0);
            }

            writeRevisionEnd(writer, rev, true);
            closeGroup(writer);
            openGroup(writer);
            writeControlWord(writer, "fldrslt");

            // With no children, the visible text is the address without its fragment.
            if(getIndex() > 0)
                writeChildren(writer, indent);
            else
            {
                writeRevision(writer, rev, true);
                writeNamedText(writer, address, 0);
                writeRevisionEnd(writer, rev, true);
            }
            closeGroup(writer);
            closeGroup(writer);
        }
        catch(IOException exc)
        {
            throw new UpcastException(exc);
        }

        writeBookmarkMarks(writer, indent, false);

        exitRender();
    }
}
