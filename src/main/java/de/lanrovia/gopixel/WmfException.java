package de.lanrovia.gopixel;

/**
 * Exceptions related to reading and converting WMF data.
 * 
 */
public class WmfException extends Exception
{
    /**
     * Thrown when WMF data cannot be read or converted.
     */
    public WmfException()
    {
        super();
    }


	public WmfException(String s)
	{
		super(s);
	}
}
