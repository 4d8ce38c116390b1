/*
 * Defines integer codes for length, relative and angle units, and converts between those codes and
 * their text forms. getUnit picks a code from the trailing letters of a value such as "12pt",
 * getUnitId maps a bare unit name with a caller-chosen fallback, and getUnitString turns a code
 * back into its name. isRelativeUnit sorts codes into context-dependent and fixed ones. No code is
 * defined for 3, and kDefault marks "no unit found" in getUnit.
 */
package de.lanrovia.util;

/**
 * This class defines constants for measurement units.<br>
 */
public class MeasureUnit {
    /**
     * Codes are plain ints, so the methods here also receive values outside this list:
     * getUnitString throws for them and isRelativeUnit reports false.
     */
    public static final int cCentimeters = 0;
    public static final int cMillimeters = 1;
    public static final int cMeters = 2;
    public static final int cInches = 4;
    public static final int cTwips = 5;
    public static final int cPoints = 6;
    public static final int cPicas = 7;
    public static final int cPixels = 8;
    public static final int cHalfPoints = 9;
    public static final int cEmu = 10;
    public static final int cEm = 11;
    public static final int cEx = 12;
    public static final int cPercent = 13;
    /**
     * Only getUnitId produces kSame, from the exact text "#same"; getUnit never returns it.
     */
    public static final int kSame = 14;

    public static final int cDegrees = 15;
    public static final int cGradians = 16;
    public static final int cRadians = 17;

    /**
     * Returned by getUnit when no suffix matches; it has no name, so passing it to getUnitString
     * throws.
     */
    public static final int kDefault = 255;

    /**
     * True for pixels, em, ex and percent, whose size depends on context; every other code,
     * including kDefault and kSame, gives false.
     */
    public static boolean isRelativeUnit (int unit) {
        switch (unit) {
            case MeasureUnit.cPixels:
            case MeasureUnit.cEm:
            case MeasureUnit.cEx:
            case MeasureUnit.cPercent:
                return true;
        }
        return false;
    }

    /**
     * Classifies a number-plus-unit value by its suffix after trimming whitespace, so "  12pt "
     * gives cPoints. The match is case-sensitive, so "12PT" yields kDefault, and a null string
     * throws at trim.
     */
    public static int getUnit (String string) {
        int unit = MeasureUnit.kDefault;
        string = string.trim ();

        // Order matters because some suffixes end in others: "emu" must be tested before "em" and
        // "m", and "cm" and "mm" before "m". Otherwise "2emu" would be read as em and "5cm" as
        // meters.
        if (string.endsWith ("emu")) {
            unit = MeasureUnit.cEmu;
        } else if (string.endsWith ("cm")) {
            unit = MeasureUnit.cCentimeters;
        } else if (string.endsWith ("mm")) {
            unit = MeasureUnit.cMillimeters;
        } else if (string.endsWith ("in")) {
            unit = MeasureUnit.cInches;
        } else if (string.endsWith ("tw")) {
            unit = MeasureUnit.cTwips;
        } else if (string.endsWith ("pt")) {
            unit = MeasureUnit.cPoints;
        } else if (string.endsWith ("pc")) {
            unit = MeasureUnit.cPicas;
        } else if (string.endsWith ("px")) {
            unit = MeasureUnit.cPixels;
        } else if (string.endsWith ("hp")) {
            unit = MeasureUnit.cHalfPoints;

        } else if (string.endsWith ("em")) {
            unit = MeasureUnit.cEm;
        } else if (string.endsWith ("ex")) {
            unit = MeasureUnit.cEx;
        } else if (string.endsWith ("m")) {
            unit = MeasureUnit.cMeters;
        } else if (string.endsWith ("%")) {
            unit = MeasureUnit.cPercent;

        } else if (string.endsWith ("deg")) {
            unit = MeasureUnit.cDegrees;
        } else if (string.endsWith ("grad")) {
            // "grad" is tested before "rad" because "90grad" also ends with "rad" and would
            // otherwise become cRadians.
            unit = MeasureUnit.cGradians;
        } else if (string.endsWith ("rad")) {
            unit = MeasureUnit.cRadians;
        }

        return unit;
    }

    /**
     * Parses a string and returns the MeasureUnit constant, if the string
     * dint match any of the units, <tt>defaultValue</tt> will be returned.
     *
     * @param measureUnit String containing the unit.
     * @param defaultValue Default value that will be returned, if no known unit
     *                     was found.
     * @return MeasureUnit constant for the unit found in the given string.
     */
    public static int getUnitId (String measureUnit, int defaultValue) {
        // Unlike getUnit, the whole string must equal a unit name exactly, so "12cm" or " cm"
        // return defaultValue; a null argument throws at the first equals.
        if (measureUnit.equals ("cm")) {
            return MeasureUnit.cCentimeters;
        }
        if (measureUnit.equals ("mm")) {
            return MeasureUnit.cMillimeters;
        }
        if (measureUnit.equals ("m")) {
            return MeasureUnit.cMeters;
        }
        if (measureUnit.equals ("in")) {
            return MeasureUnit.cInches;
        }
        if (measureUnit.equals ("tw")) {
            return MeasureUnit.cTwips;
        }
        if (measureUnit.equals ("pt")) {
            return MeasureUnit.cPoints;
        }
        if (measureUnit.equals ("pc")) {
            return MeasureUnit.cPicas;
        }
        if (measureUnit.equals ("px")) {
            return MeasureUnit.cPixels;
        }
        if (measureUnit.equals ("hp")) {
            return MeasureUnit.cHalfPoints;
        }
        if (measureUnit.equals ("emu")) {
            return MeasureUnit.cEmu;
        }
        if (measureUnit.equals ("em")) {
            return MeasureUnit.cEm;
        }
        if (measureUnit.equals ("ex")) {
            return MeasureUnit.cEx;
        }
        if (measureUnit.equals ("%")) {
            return MeasureUnit.cPercent;
        }
        if (measureUnit.equals ("#same")) {
            return MeasureUnit.kSame;
        }

        if (measureUnit.equals ("deg")) {
            return MeasureUnit.cDegrees;
        }
        if (measureUnit.equals ("rad")) {
            return MeasureUnit.cRadians;
        }
        if (measureUnit.equals ("grad")) {
            return MeasureUnit.cGradians;
        }

        return defaultValue;
    }

    /**
     * Gives back the name getUnitId accepts for every code except kSame, whose label differs from
     * "#same". Any code without a case, such as kDefault or 3, throws IllegalArgumentException.
     */
    public static String getUnitString (int unitId) {
        switch (unitId) {
            case MeasureUnit.cCentimeters: return "cm";
            case MeasureUnit.cMillimeters: return "mm";
            case MeasureUnit.cMeters: return "m";
            case MeasureUnit.cInches: return "in";
            case MeasureUnit.cTwips: return "tw";
            case MeasureUnit.cPoints: return "pt";
            case MeasureUnit.cPicas: return "pc";
            case MeasureUnit.cPixels: return "px";
            case MeasureUnit.cHalfPoints: return "hp";
            case MeasureUnit.cEmu: return "emu";
            case MeasureUnit.cEm: return "em";
            case MeasureUnit.cEx: return "ex";
            case MeasureUnit.cPercent: return "%";
            case MeasureUnit.kSame: return "<same-as-source>";

            case MeasureUnit.cDegrees: return "deg";
            case MeasureUnit.cGradians: return "grad";
            case MeasureUnit.cRadians: return "rad";
        }
        throw new IllegalArgumentException ("unknown unit id " + unitId);
    }
}
