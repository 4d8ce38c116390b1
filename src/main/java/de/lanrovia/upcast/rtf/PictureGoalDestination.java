package de.lanrovia.upcast.rtf;

import de.lanrovia.upcast.modules.impl.RTFImporter;

/**
 * The result group of a shape (\shprslt): the shape itself is read from its instructions, so the
 * result, a copy for readers without shape support, is skipped.
 */
public class PictureGoalDestination extends RTFDestination
{
    /**
     * No token handling of its own: the group gets the processing inherited from RTFDestination.
     */
    public PictureGoalDestination(RTFImporter importer)
    {
        super(importer);
    }
}
