/*
 * Reads tokens until its nesting level falls below one: type 403 sets the level to one, type 4
 * raises it and type 5 lowers it. Type 115, and any other destination token, goes through
 * dispatchToken to a newly set parent, a PictureDest or a GroupHandler, which receives the current
 * token. The attributes map collects name and value pairs for callers.
 */
package de.lanrovia.upcast.rtf;

import de.lanrovia.upcast.modules.impl.RTFImporter;
import de.lanrovia.util.UpcastException;

import java.util.HashMap;

/**
 * The shape picture group (\shppict): passes its \pict to a PictureDest and keeps the shape
 * properties found in it, which the picture uses for its placement.
 */
public class PictureDataDestination extends RTFDestination
{
    private HashMap<String, Object> attributes = new HashMap<String, Object>();

    public PictureDataDestination(RTFImporter importer)
    {
        super(importer);
    }

    @Override
    public boolean processToken(RTFToken token) throws UpcastException
    {
        switch (token.getType())
        {
            case 403:
                nestingLevel = 1;
                logDebug(">>");
                break;
            case 4:
                nestingLevel++;
                break;
            case 5:
                nestingLevel--;
                // Returning false reports that this destination has ended at this token.
                if (nestingLevel < 1)
                {
                    logDebug("<<");
                    return false;
                }
                break;
            case 115:
                setParent(new PictureDest(getImporter()));
                return dispatchToken(token);
            default:
                if (token.isDestination())
                {
                    setParent(new GroupHandler(getImporter()));
                    return dispatchToken(token);
                }
                break;
        }
        return true;
    }

    public void putAttribute(String name, String value)
    {
        attributes.put(name, value);
    }

    /**
     * Returns the map itself, so attributes put later are seen by callers that fetched it earlier.
     */
    public HashMap getAttributes()
    {
        return attributes;
    }
}
