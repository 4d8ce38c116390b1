package de.lanrovia.downcast.rtflib;

import de.lanrovia.util.UpcastException;

import java.io.IOException;
import java.io.Writer;

/*
    RTF/WinWord field reference.
  */
public class ReferenceField extends Inline {
    /**
     * A leading "#" is dropped before writing, so "#x" and "x" reference the same bookmark.
     */
    String target = null;
    String switches = "none";

    public ReferenceField(RtfDocument owner, String target, String switches)
            throws UpcastException {
        super(owner);
        this.target = target;
        this.switches = switches;
    }

    @Override
    protected void init()
            throws UpcastException {
        setFrame(new StyleProps(getDocument(), this, true));
    }

    @Override
    protected RevisionStamp getInheritedRevision() {
        return getRevision();
    }
    /**
     * Identifies this element for the log/exception object
     *
     * @return descriptor name
     */
    @Override
    protected String describe(){
        return "Reference";
    }

    /**
     * writeElement
     * Writes a PAGEREF, NOTEREF or REF field with bookmark reference and
     * placeholder. Writes out the target as well as the field switches.
     * 
     * @param w Writer
     * @param target int
     */
    @Override
    public void writeElement(Writer w, int target)
            throws UpcastException {
        enterRender();

        RevisionStamp rev = getChangeRevision();
        // Mode is matched by substring for the field type, but the switch prefixes are checked in
        // a fixed order: rel, context, number, notext.
        String mode = getFrame().getStringOr(230,
                                             "pagenumber");
        // An empty or null target writes nothing at all, not even bookmarks.
        if (this.target != null && this.target.length() > 0) {
            try {
                writeBookmarkMarks(w, target, true);
                openGroup(w);
                writeControlWord(w, "field");
                writeControlWord(w, "flddirty");
                writeControlWord(w, "fldedit");
                openGroup(w);
                writeCommand(w, "fldinst");
                writeRevision(w, rev, true);
                // get numbering type
                if (mode.indexOf("pagenumber") >=  0)
                    writeNamedText(w, "PAGEREF ", 0);
                else if (mode.indexOf("notenumber") >=  0)
                    writeNamedText(w, "NOTEREF ", 0);
                else
                    writeNamedText(w, "REF ", 0);
                if (this.target.startsWith("#"))
                    this.target = this.target.substring(1);
                writeNamedText(w, this.target + " ", 0);
                // colourize if jump is highlighted
                if (mode.indexOf("withstyle") >=  0)
                    writeNamedText(w, "\\f ", 0);
                // additional reference information
                if (mode.startsWith("rel")) {
                    writeNamedText(w, "\\p ", 0);
                    mode = mode.substring((new String("rel")).length());
                }
                if (mode.startsWith("context")) {
                    writeNamedText(w, "\\w ", 0);
                    mode = mode.substring((new String("context")).length());
                }
                if (mode.startsWith("number")) {
                    writeNamedText(w, "\\r ", 0);
                    mode = mode.substring((new String("number")).length());
                }
                if (mode.startsWith("notext")) {
                    writeNamedText(w, "\\t ", 0);
                    mode.substring((new String("notext")).length());
                }
                // jump or not jump
                if (this.switches.equals("jump"))
                    writeNamedText(w, "\\h ", 0);
                // always add format switch
                writeNamedText(w, "\\* Charformat ", 0);
                writeRevisionEnd(w, rev, true);
                closeGroup(w);
                openGroup(w);
                writeControlWord(w, "fldrslt");
                // if children apply, write them
                if(this.getIndex() > 0)
                    writeChildren(w, target);
                else{
                    // default show as placeholdertext
                    writeRevision(w, rev, true);
                    writeNamedText(w, "??", 0);
                    writeRevisionEnd(w, rev, true);
                }
                // closing group needed for the second group
                closeGroup(w);
                // group 1
                closeGroup(w);

                // write bookmark end marks!
                writeBookmarkMarks(w, target, false);
            } catch (IOException io) {
                throw new UpcastException(io);
            }
        }
        exitRender();
    }
}
