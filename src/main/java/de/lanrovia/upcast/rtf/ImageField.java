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
public class ImageField extends RTFFieldBase {

    public ImageField(RTFFieldContext context, RTFImporter importer, String rawInstruction, String fieldText) {
        super(context, importer, rawInstruction, fieldText);
    }

    @Override
    public int evaluate(UpcastDocument doc) {
        resultElement = getDoc().createInternalElement("image");
        // the source field contains the path to the image, directly as the only non-switch argument.
        // we need to run through the instruction string to find the source argument
        result = parseSourcePath(getFieldCode());
        // check whether this is a URL or file path
        if (result.startsWith("/") || result.startsWith("../") || result.startsWith("./") || result.indexOf('/') >= 0) {
            // it might be a file path?
            if (result.length() < 2 || result.charAt(1) != ':') { // no drive letter
                if (!result.startsWith("\\\\")&&// not a windows UNC Path
                        !result.startsWith("\\")) // no windows relative path
                {
                    // now it is a relative path; insert "file:" for Java
                    if (!result.startsWith("file:") && !result.startsWith("http:") && !result.startsWith("https:")) {
                        result = "file:" + result;
                    }
                }
            }
        }

        try {
            // The path is made absolute relative to the source document's folder; if that fails,
            // the local form of the path is used.
            getDoc().setInternalAttribute(resultElement, "source", DiskFile.calcAbsolutePath(new DiskFile(getImporter().getSourceDocSytemID()).getPathOnly().toLocalPathString(), new DiskFile(result).toLocalPathString()));
        } catch (IOException ioex) {
            getDoc().setInternalAttribute(resultElement, "source", new DiskFile(result).toLocalPathString());
        }
        // The href is derived from the already resolved source, so it must be set after it.
        getDoc().setInternalAttribute(resultElement, "href", new DiskFile(getDoc().getInternalAttribute(resultElement, "source")).toURLString());
        getDoc().setInternalAttribute(resultElement, "specified-source", new DiskFile(result).toLocalPathString());
        getDoc().setInternalAttribute(resultElement, "sourcetype", "reference");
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
