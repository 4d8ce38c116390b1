package de.lanrovia.upcast.rtf;

import de.lanrovia.upcast.modules.impl.RTFImporter;
import de.lanrovia.util.UpcastException;

/**
 * Reads a paragraph numbering group (\pn): its pn keywords set the numbering of the current
 * style; the text groups before and after the number are skipped.
 */
public class ListDestination extends RTFDestination
{
    public ListDestination(RTFImporter importer)
    {
        super(importer);
    }

    @Override
    public boolean processToken(RTFToken token) throws UpcastException
    {
        switch (token.getType())
        {
            // Type 131 resets the depth to one; types 4 and 5 raise and lower it, and this
            // destination returns false once it drops below one.
            case 131:
                nestingLevel = 1;
                logDebug(">>");
                break;
            case 4:
                nestingLevel++;
                break;
            case 5:
                nestingLevel--;
                if (nestingLevel < 1)
                {
                    logDebug("<<");
                    return false;
                }
                break;
            default:
                // A nested destination installs a GroupHandler as parent before the token is
                // dispatched.
                if (token.isDestination())
                {
                    setParent(new GroupHandler(getImporter()));
                    return dispatchToken(token);
                }
                // The tree builder is told only when the current style accepts the token.
                if (getCurrentStyle().processToken(token)) getTreeBuilder().tell(36);
                break;
        }
        return true;
    }
}
