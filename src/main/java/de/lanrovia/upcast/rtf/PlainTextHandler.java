/*
 * Gathers the characters of a shape text group and gives them to the enclosing PictureDest. Type
 * 324 enters at nesting 1, type 6 appends its parameter as a char, and nested destinations go to a
 * GroupHandler. When nesting drops below 1 the text is stored and the handler returns false.
 */
package de.lanrovia.upcast.rtf;

import de.lanrovia.upcast.modules.impl.RTFImporter;
import de.lanrovia.util.UpcastException;

/**
 * PlainTextHandler collects the plain text content of a shape
 */
public class PlainTextHandler extends RTFDestination {
    private StringBuffer text = new StringBuffer();

    /**
     * constructor
     * @param importer RTF importer
     */
    public PlainTextHandler (RTFImporter importer) {
        super(importer);
    }

    @Override
    public boolean processToken (RTFToken token) throws UpcastException {
        switch(token.getType()) {
            case 4:
                nestingLevel++;
                break;
            case 5:
                nestingLevel--;
                if (nestingLevel < 1) {
                    // A PictureDest with a null importer is built only for its class name; without
                    // such an ancestor the text is dropped.
                    PictureDest pictDest=(PictureDest) findAncestorNamed(new PictureDest(null).getClass().getName());
                    if (pictDest!=null) pictDest.shapeText = text.toString();
                    return (false);
                }
                break;
            case 6:
                text.append((char)token.getParam());
                break;
            case 324:
                nestingLevel=1;
                break;
            default:
                if (token.isDestination()) {
                    setParent(new GroupHandler(getImporter()));
                    return dispatchToken(token);
                }
                break;
        }
        return true;
    }


}
