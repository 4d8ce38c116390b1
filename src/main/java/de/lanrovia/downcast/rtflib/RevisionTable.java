/*
 * Collects distinct author names in a stack and writes them as an RTF revtbl group, one subgroup
 * per author in the order they were added, so a name's position in the stack is the index
 * indexOfAuthor reports. The constructor calls init, which seeds "Unknown" first, at index 0.
 */
package de.lanrovia.downcast.rtflib;

import de.lanrovia.util.UpcastException;

import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;
import java.util.Stack;

/*

  Stack to create a revision/comment table.

 */
public class RevisionTable extends Element2 {
    private Stack authors = null;

    public RevisionTable(final RtfDocument theOwner) throws UpcastException {
        super(theOwner, false);
        this.init();
    }

    @Override
    protected void init() throws UpcastException {
        authors = new Stack();
        addAuthor("Unknown");  // add anonymous author as backup
    }

    public void addAuthor(String name) {
        // Duplicates are skipped, so each name keeps the index it got when it was first added.
        if (!authors.contains(name))
            authors.push(name);
    }

    public int indexOfAuthor(String name) {
        if ((name != null) &&
            (name.trim().length() != 0))
            return(authors.indexOf(name));
        // A null or blank name maps to the "Unknown" entry at index 0, while a non-blank name that
        // was never added gives -1 from Stack.indexOf.
        return(authors.indexOf("Unknown"));
    }

    @Override
    protected boolean isLeaf() {
        return false;
    }

    @Override
    protected boolean allowsParentSearch() {
        return true;
    }

    /**
     * writeElement
     *
     * @param w Writer
     * @param target int
     */
    @Override
    public void writeElement(Writer w, int target)
            throws UpcastException {
        enterRender();
        try {
            // header
            openGroup(w);
            writeCommand(w, "revtbl");
            Iterator iter = authors.iterator();
            while (iter.hasNext()) {
                openGroup(w);
                // Each author is written in its own group and followed by ";".
                String author  = iter.next().toString();
                writeNamedText(w, author, 0);
                writeNamedText(w, ";", 0);
                closeGroup(w);
            }
            closeGroup(w);
            writeLineBreak(w);
        } catch (IOException io) {
            throw new UpcastException(io);
        }
        exitRender();
    }

}
