package de.lanrovia.upcast.rtf;

/**
 * A WMF picture kept as substitute for an EMF picture of the same shape.
 */
public class WmfSubstitute
{
    public byte[] bytes;
    public double widthInches;
    public double heightInches;
    public int pictType;

    /**
     * The given array itself is stored, so later changes to it show through this object.
     */
    public WmfSubstitute(byte[] bytes, double widthInches, double heightInches, int pictType)
    {
        this.bytes = bytes;
        this.widthInches = widthInches;
        this.heightInches = heightInches;
        this.pictType = pictType;
    }
}
