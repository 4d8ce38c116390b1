/*
 * Marks failures in value operations; extends UplException so callers catching that also catch
 * these.
 */
package de.lanrovia.upcast.upl.val;

import de.lanrovia.upcast.upl.prg.UplException;

public class UPLValueException extends UplException
{
    public UPLValueException(String reason)
    {
        super(reason);
    }

    /**
     * exceptionType carries a category code such as kEXCEPTION_TYPE_CONVERSION.
     */
    public UPLValueException(String reason, int exceptionType)
    {
        super(reason, exceptionType);
    }
}
