/*
 * An inline run whose init and rendering come unchanged from Inline; only the name returned by
 * describe() differs.
 */
package de.lanrovia.downcast.rtflib;

import de.lanrovia.util.UpcastException;

public class Inserted extends Inline
{

    public Inserted(RtfDocument document)
        throws UpcastException
    {
        super(document);
    }



    protected void init()
        throws UpcastException
    {
        super.init();
    }

    protected String describe()
    {
        return "Inserted";
    }

}
