package de.lanrovia.upcast.rtf;

import de.lanrovia.upcast.modules.impl.RTFImporter;
import de.lanrovia.util.UpcastException;

/**
 * The result group of an object (\result): read like document text, so its pictures and
 * paragraphs go into the object's container.
 */
public class PictureDestination extends RTFGroupEndDest
{
    public PictureDestination(RTFImporter importer)
    {
        super(importer);
    }

    @Override
    public boolean processToken(RTFToken token) throws UpcastException
    {
        // The superclass sees tokens of type 416 under the keyword "rtf"; all other tokens pass
        // unchanged.
        if (token.getType() == 416) token.setKeyword("rtf");
        return super.processToken(token);
    }
}
