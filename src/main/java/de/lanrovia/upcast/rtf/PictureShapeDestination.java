package de.lanrovia.upcast.rtf;

import de.lanrovia.upcast.modules.impl.RTFImporter;
import de.lanrovia.util.UpcastException;

/**
 * A shape group (\shpgrp): read like a shape, with its member shapes and groups nested in the
 * shape group element.
 */
public class PictureShapeDestination extends ShapePropertiesDestination
{
    public PictureShapeDestination(RTFImporter importer)
    {
        // A shape group is entered by token type 319 and built as subdocument type 22, the type
        // ShapeFloaterDestination uses.
        super(importer, 319, 22);
    }

    @Override
    protected boolean processNested(RTFToken token) throws UpcastException
    {
        switch (token.getType())
        {
            // Member shapes and nested groups each get their own destination, which is handed the
            // token that opens them.
            case 300:
                setParent(new ShapePropertiesDestination(getImporter()));
                return dispatchToken(token);
            case 319:
                setParent(new PictureShapeDestination(getImporter()));
                return dispatchToken(token);
            default:
                return super.processNested(token);
        }
    }
}
