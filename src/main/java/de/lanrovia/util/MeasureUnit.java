package de.lanrovia.util;

/**
 * This class defines constants for measurement units.<br>
 */
public class MeasureUnit {
    /**
     * The ids are persisted or compared as plain ints. Value 3 is unassigned, and kDefault 255
     * marks "no unit found", so keep existing numbers stable.
     */
    public static final int CM = 0;
    public static final int MM = 1;
    public static final int M = 2;
    public static final int IN = 4;
    public static final int TW = 5;
    public static final int PT = 6;
    public static final int PC = 7;
    public static final int PX = 8;
    public static final int HP = 9;
    public static final int EMU = 10;
    public static final int EM = 11;
    public static final int EX = 12;
    public static final int PERCENT = 13;
    public static final int kSame = 14;

    public static final int DEG = 15;
    public static final int GRAD = 16;
    public static final int RAD = 17;

    public static final int kDefault = 255;

    /**
     * Only px, em, ex and percent count as relative. The caller has to resolve these against some
     * base before converting to absolute units.
     */
    public static boolean isRelativeUnit (int unit) {
        switch (unit) {
            case MeasureUnit.PX:
            case MeasureUnit.EM:
            case MeasureUnit.EX:
            case MeasureUnit.PERCENT:
                return true;
        }
        return false;
    }

    /**
     * This matches on suffix, so the branch order matters. Each longer suffix must be tested
     * before any shorter one it ends with. For example, "3emu" must not become "em", "5mm" and
     * "2em" must not fall to "m", and "1.5rad" is checked after "grad". "%" and "deg" are tested
     * after "m" but share no suffix with it. A value with no recognised suffix yields kDefault.
     */
    public static int getUnit (String string) {
        int unit = MeasureUnit.kDefault;
        string = string.trim ();

        if (string.endsWith ("emu")) {
            unit = MeasureUnit.EMU;
        } else if (string.endsWith ("cm")) {
            unit = MeasureUnit.CM;
        } else if (string.endsWith ("mm")) {
            unit = MeasureUnit.MM;
        } else if (string.endsWith ("in")) {
            unit = MeasureUnit.IN;
        } else if (string.endsWith ("tw")) {
            unit = MeasureUnit.TW;
        } else if (string.endsWith ("pt")) {
            unit = MeasureUnit.PT;
        } else if (string.endsWith ("pc")) {
            unit = MeasureUnit.PC;
        } else if (string.endsWith ("px")) {
            unit = MeasureUnit.PX;
        } else if (string.endsWith ("hp")) {
            unit = MeasureUnit.HP;

        } else if (string.endsWith ("em")) {
            unit = MeasureUnit.EM;
        } else if (string.endsWith ("ex")) {
            unit = MeasureUnit.EX;
        } else if (string.endsWith ("m")) {
            // "5m" reaches this branch only because "cm", "mm" and "em" were already tried above.
            unit = MeasureUnit.M;
        } else if (string.endsWith ("%")) {
            unit = MeasureUnit.PERCENT;

        } else if (string.endsWith ("deg")) {
            unit = MeasureUnit.DEG;
        } else if (string.endsWith ("grad")) {
            unit = MeasureUnit.GRAD;
        } else if (string.endsWith ("rad")) {
            unit = MeasureUnit.RAD;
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
        // Unlike getUnit, this needs an exact, case-sensitive match of the bare unit text, with no
        // number and no surrounding spaces. "#same" is accepted only here.
        if (measureUnit.equals ("cm")) {
            return MeasureUnit.CM;
        }
        if (measureUnit.equals ("mm")) {
            return MeasureUnit.MM;
        }
        if (measureUnit.equals ("m")) {
            return MeasureUnit.M;
        }
        if (measureUnit.equals ("in")) {
            return MeasureUnit.IN;
        }
        if (measureUnit.equals ("tw")) {
            return MeasureUnit.TW;
        }
        if (measureUnit.equals ("pt")) {
            return MeasureUnit.PT;
        }
        if (measureUnit.equals ("pc")) {
            return MeasureUnit.PC;
        }
        if (measureUnit.equals ("px")) {
            return MeasureUnit.PX;
        }
        if (measureUnit.equals ("hp")) {
            return MeasureUnit.HP;
        }
        if (measureUnit.equals ("emu")) {
            return MeasureUnit.EMU;
        }
        if (measureUnit.equals ("em")) {
            return MeasureUnit.EM;
        }
        if (measureUnit.equals ("ex")) {
            return MeasureUnit.EX;
        }
        if (measureUnit.equals ("%")) {
            return MeasureUnit.PERCENT;
        }
        if (measureUnit.equals ("#same")) {
            return MeasureUnit.kSame;
        }

        if (measureUnit.equals ("deg")) {
            return MeasureUnit.DEG;
        }
        if (measureUnit.equals ("rad")) {
            return MeasureUnit.RAD;
        }
        if (measureUnit.equals ("grad")) {
            return MeasureUnit.GRAD;
        }

        return defaultValue;
    }

    /**
     * This is the inverse of getUnitId except for kSame, whose text differs from the "#same" that
     * getUnitId accepts. kDefault and any other unlisted id throw.
     */
    public static String getUnitString (int unitId) {
        switch (unitId) {
            case MeasureUnit.CM: return "cm";
            case MeasureUnit.MM: return "mm";
            case MeasureUnit.M: return "m";
            case MeasureUnit.IN: return "in";
            case MeasureUnit.TW: return "tw";
            case MeasureUnit.PT: return "pt";
            case MeasureUnit.PC: return "pc";
            case MeasureUnit.PX: return "px";
            case MeasureUnit.HP: return "hp";
            case MeasureUnit.EMU: return "emu";
            case MeasureUnit.EM: return "em";
            case MeasureUnit.EX: return "ex";
            case MeasureUnit.PERCENT: return "%";
            case MeasureUnit.kSame: return "<same-as-source>";

            case MeasureUnit.DEG: return "deg";
            case MeasureUnit.GRAD: return "grad";
            case MeasureUnit.RAD: return "rad";
        }
        throw new IllegalArgumentException ("unknown unit id " + unitId);
    }
}
