/*
 * RGB color value of the UPL value model, built either by parsing a CSS color string or from
 * clamped numeric components. The string constructor records in ok whether parsing succeeded, and
 * castToColor turns a failed parse into a conversion exception. Colors cast only to Null and
 * Color, compare by summed component difference, are true as booleans, and print as '#' plus three
 * two-digit hex components without alpha.
 */
package de.lanrovia.upcast.upl.val;

import de.lanrovia.upcast.util.namespace.NamespaceManager;
import de.lanrovia.util.UpcastException;
import de.lanrovia.util.Utility;
import de.lanrovia.util.style.val.CSSColorValue;

public class UPLColor extends UPLValue {
    private int red = 0;

    private int green = 0;

    private int blue = 0;

    /**
     * Opacity in the range 0..1. It defaults to 1, while the numeric constructors without an alpha
     * argument pass 0.
     */
    private double alpha = 1;

    /**
     * Set only by the string constructor; the numeric constructors, and therefore deepCopy, leave
     * it false.
     */
    private boolean ok = false;

    public UPLColor(String color) {
        super();
        this.type = kTYPE_COLOR;
        // On a parse failure ok stays false and the components keep their defaults: black with
        // alpha 1.
        try {
            CSSColorValue cssColorValue = new CSSColorValue(color);
            this.ok = true;
            this.red = cssColorValue.red();
            this.green = cssColorValue.green();
            this.blue = cssColorValue.blue();
            this.alpha = cssColorValue.alpha();
        }
        catch (UpcastException e) {
            this.ok = false;
        }
    }

    public UPLColor(int red, int green, int blue) {
        this(red, green, blue, 0);
    }

    public UPLColor() {
        this(0, 0, 0, 0);
    }

    public UPLColor(int red, int green, int blue, double alpha) {
        super();
        this.type = kTYPE_COLOR;
        // Components are clamped to 0..255 and alpha to 0..1, so (300, -5, 128, 1.5) is stored as
        // (255, 0, 128, 1).
        if (red > 255) red = 255;
        if (green > 255) green = 255;
        if (blue > 255) blue = 255;
        if (red < 0) red = 0;
        if (green < 0) green = 0;
        if (blue < 0) blue = 0;

        if (alpha > 1) alpha = 1;
        if (alpha < 0) alpha = 0;

        this.red = red;
        this.green = green;
        this.blue = blue;
        this.alpha = alpha;
    }

    /**
     * Strings and Ids are parsed from their string form and must give a valid color. A Color is
     * returned as the same instance, and every other type throws.
     */
    public static UPLColor castToColor(UPLValue from) throws UPLValueException {
        UPLColor ret = null;
        switch (from.getType()) {
            case UPLValue.kTYPE_STRING:
            case UPLValue.kTYPE_ID:
                ret = new UPLColor(from.getAsString());
                if (ret.isOk() == false)
                    throw new UPLValueException("Can't create a Color value from value with type '" + from.getTypeName() + "' with value '" + from.getAsString() + "'", UPLValueException.kEXCEPTION_TYPE_CONVERSION);
                break;
            case UPLValue.kTYPE_COLOR:
                ret = (UPLColor) from;
                break;
            default:
                throw new UPLValueException("Can't create a Color value from value with type '" + from.getTypeName() + "' with value '" + from.getAsString() + "'", UPLValueException.kEXCEPTION_TYPE_CONVERSION);
        }
        return ret;
    }

    public UPLValue castAs(int type, NamespaceManager nsManager) throws UPLValueException {
        UPLValue ret = null;
        // Only Null and Color targets give a result; every other target leaves ret null and falls
        // into the exception below.
        switch (type) {
            case kTYPE_STRING:
                ret = null;
                break;
            case kTYPE_ID:
                ret = null;
                break;
            case kTYPE_NULL:
                ret = new UPLNull("");
                break;
            case kTYPE_COLOR:
                ret = this;
                break;
            case kTYPE_BOOL:
                ret = null;
                break;
            case kTYPE_NUMERIC:
                ret = null;
                break;
            case kTYPE_LIST:
                ret = null;
                break;
            default:
                break;
        }

        if (ret == null) { throw new UPLValueException("Can't cast a " + getTypeName() + " with value '" + this.getAsString() + "' to type " + UPLValue.getTypeName(type) + ".", UPLValueException.kEXCEPTION_TYPE_CONVERSION); }
        return ret;
    }

    /** it is legal to compare a color with id, color, null
     * @param operator
     * @param to
     * @return
     * @throws UPLValueException
     */
    public int compareTo(int operator, UPLValue to) throws UPLValueException {
        // Against Null, only operator codes 2 and 3 are allowed and they yield -1. An Id is first
        // parsed as a color, which throws if its text is not one. Ids and Colors are then compared
        // through compareColors, again only for codes 2 and 3.
        int ret = 0;
        switch (to.getType()) {
            case kTYPE_NULL:
                if (operator == 2) {
                    ret = -1;
                }
                else if (operator == 3) {
                    ret = -1;
                }
                else {
                    throw new UPLValueException("Can't compare a Color with a value of type Null concerning <, <=, >, >= .");
                }
                break;
            case kTYPE_ID:
                if (operator == 2 || operator == 3)
                    ret = this.compareColors(operator, UPLColor.castToColor(to));
                else
                    throw new UPLValueException("Can't compare a Color with a value of type Id concerning <, <=, >, >= .");
                break;
            case kTYPE_COLOR:
                if (operator == 2 || operator == 3)
                    ret = this.compareColors(operator, (UPLColor) to);
                else
                    throw new UPLValueException("Can't compare a Color with a value of type Color concerning <, <=, >, >= .");
                break;
            default:
                throw new UPLValueException("can't compare a " + getTypeName() + " with value '" + this.getAsString() + "' to a " + to.getTypeName() + " with value '" + to.getAsString() + "'");
        }
        return ret;
    }

    /**
     * Returns 0 only when red, green and blue all match; alpha and the operator are not used.
     * Otherwise it returns the summed difference, with a zero sum turned into 1. For example,
     * (10,20,30) against (20,10,30) sums -10+10+0 = 0 and gives 1, while (255,0,0) against (0,0,0)
     * gives 255.
     */
    private int compareColors(int operator, UPLColor compareWith) {
        int diff = 0;
        if (compareWith.getRed() == this.getRed() && compareWith.getGreen() == this.getGreen() && compareWith.getBlue() == this.getBlue()) {
            return 0;
        }
        else {
            diff = this.getRed() - compareWith.getRed() + this.getGreen() - compareWith.getGreen() + this.getBlue() - compareWith.getBlue();
            if (diff == 0) return 1;
        }
        return diff;
    }

    public boolean getEffectiveBooleanValue() {
        // Every color counts as true, including one whose string failed to parse.
        return true;
    }

    public String getAsUPL() {
        return this.getAsString();
    }

    public String getAsString() {
        String ret = null;
        ret = "#";
        ret += this.getHexValue();
        return ret;
    }

    public String getDebugString() {
        String ret = null;
        ret = "Color(";
        ret += this.getHexValue();
        ret += ")";
        return ret;
    }

    /**
     * Writes each component as two hex digits, e.g. (255, 0, 128) gives ff, 00 and 80 in whatever
     * letter case Utility.toHexString produces. Alpha is not written.
     */
    private String getHexValue() {
        String hexRed = Utility.toHexString(red, 2, true);
        String hexGreen = Utility.toHexString(green, 2, true);
        String hexBlue = Utility.toHexString(blue, 2, true);
        return hexRed + hexGreen + hexBlue;
    }

    public int getBlue() {
        return blue;
    }

    public int getGreen() {
        return green;
    }

    public int getRed() {
        return red;
    }

    public double getAlpha() {
        return alpha;
    }

    public boolean isOk() {
        return ok;
    }

    /**
     * Copies all four components through the numeric constructor, so the copy's ok flag is false.
     */
    public UPLColor deepCopy() throws UPLValueException {
        return new UPLColor(this.red, this.green, this.blue, this.alpha);
    }
}
