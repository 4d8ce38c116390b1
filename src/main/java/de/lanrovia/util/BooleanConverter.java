package de.lanrovia.util;

/**
 * Provides conversion routines from text to boolean values.
 */

public class BooleanConverter {
    /**
     * Attempts to parse a string as a boolean value.<br>
     * There are matching values for true and false, the values ignore case.<br>
     * The following values are recognised:<br>
     * yes, true, 1 -> true<br>
     * no, false -> false<br>
     * Any other string will be ignored, resulting in default state (false).<br>
     * @param value The string value to parse.
     */
    public static Boolean parseBoolean (String value) {
        // Only "1" is compared case-sensitively. " yes" with a space, "on" and "0" all give FALSE.
        // A null value throws rather than defaulting.
        if ((value.equalsIgnoreCase ("yes")) || (value.equalsIgnoreCase ("true")) || (value.equals ("1"))) {
            return Boolean.TRUE;
        }

        return Boolean.FALSE;
    }
}
