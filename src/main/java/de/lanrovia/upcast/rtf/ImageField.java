package de.lanrovia.upcast.rtf;

import de.lanrovia.upcast.core.UpcastDocument;
import de.lanrovia.upcast.modules.impl.RTFImporter;
import de.lanrovia.util.Utility;
import de.lanrovia.util.inout.DiskFile;

import java.io.IOException;
import java.util.Vector;

/**
 * Emits an image reference resolved against the source document's location.
 */
public class ImageField extends ComponentField {

    public ImageField(RTFFieldContext context, RTFImporter importer, String rawInstruction, String fieldText) {
        super(context, importer, rawInstruction, fieldText);
    }

    @Override
    public int emit(UpcastDocument doc) {
        fieldElement = getDoc2().createInternalElement("image");
        // the source field contains the path to the image, directly as the only non-switch argument.
        // we need to run through the instruction string to find the source argument
        fieldText = parseSourcePath(getRawInstruction());
        // check whether this is a URL or file path
        if (fieldText.startsWith("/") || fieldText.startsWith("../") || fieldText.startsWith("./") || fieldText.indexOf('/') >= 0) {
            // it might be a file path?
            if (fieldText.length() < 2 || fieldText.charAt(1) != ':') { // no drive letter
                if (!fieldText.startsWith("\\\\")&&// not a windows UNC Path
                        !fieldText.startsWith("\\")) // no windows relative path
                {
                    // now it is a relative path; insert "file:" for Java
                    if (!fieldText.startsWith("file:") && !fieldText.startsWith("http:") && !fieldText.startsWith("https:")) {
                        fieldText = "file:" + fieldText;
                    }
                }
            }
        }

        try {
            // The path is made absolute relative to the source document's folder; if that fails,
            // the local form of the path is used.
            getDoc2().setInternalAttribute(fieldElement, "source", DiskFile.calcAbsolutePath(new DiskFile(getImporter().getSourceDocSytemID()).getPathOnly().toLocalPathString(), new DiskFile(fieldText).toLocalPathString()));
        } catch (IOException ioex) {
            getDoc2().setInternalAttribute(fieldElement, "source", new DiskFile(fieldText).toLocalPathString());
        }
        // The href is derived from the already resolved source, so it must be set after it.
        getDoc2().setInternalAttribute(fieldElement, "href", new DiskFile(getDoc2().getInternalAttribute(fieldElement, "source")).toURLString());
        getDoc2().setInternalAttribute(fieldElement, "specified-source", new DiskFile(fieldText).toLocalPathString());
        getDoc2().setInternalAttribute(fieldElement, "sourcetype", "reference");
        return 3;
    }

    /**
     * Returns the first non-switch section, trimmed, or an empty string when none exists.
     */
    private String parseSourcePath(String source) {
        boolean isParam = false;
        boolean isArgument = false;
        String table = "";
        Vector characters = new Vector();
        characters.addElement(new Character('"'));
        characters.addElement(new Character('\\'));
        String[] sections = Utility.resolveArgumentString(source, characters);
        for (int i = 0; i < sections.length; i++) {
            // The \c switch takes an argument, so the section after it is skipped; other
            // two-character switches stand alone.
            if (!sections[i].equals("\\c")) {
                if (sections[i].length() == 2 && sections[i].startsWith("\\")) {
                    // this is an argument to a command
                } else {
                    return sections[i].trim();
                }
            } else { // start of an argument to a command
                i++; // skip the argument for this command
            }
        }
        return "";
    }
}
