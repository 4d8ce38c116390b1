/*
 * Converts whole numbers from 1 to 3999 into Roman numerals by greedy subtraction over a fixed
 * table, largest value first. Each table row pairs a plain symbol with its subtractive form, and
 * toRoman uses the subtractive form only when shortened output is requested.
 */
package de.lanrovia.util;

public class RomanNumeral {
    /**
     * Rows must stay in descending order of value. The last row has value 1, so any positive
     * remainder can still be consumed and the index never runs past the end.
     */
    private static final RomanNumeral table[] = {
        new RomanNumeral(1000, "M", 900, "CM"),
        new RomanNumeral(500, "D", 400, "CD"),
        new RomanNumeral(100, "C", 90, "XC"),
        new RomanNumeral(50, "L", 40, "XL"),
        new RomanNumeral(10, "X", 9, "IX"),
        new RomanNumeral(5, "V", 4, "IV"),
        new RomanNumeral(1, "I", 1, "I")
    };

    // symbol and its value
    public long value;
    public String symbol;

    // subtractive form, e.g. 900 = CM
    public long subtractiveValue;
    public String subtractiveSymbol;
    public RomanNumeral(long pValue, String pSymbol, long pSubtractiveValue, String pSubtractiveSymbol) {
        value     = pValue;
        symbol    = pSymbol;
        subtractiveValue    = pSubtractiveValue;
        subtractiveSymbol   = pSubtractiveSymbol;
    }

    /**
     * Example with shortening: 1994 takes M, then 994 matches CM, 94 matches XC and 4 matches IV,
     * giving MCMXCIV. Without shortening, 4 becomes IIII. Zero or negative input gives an empty
     * string, and input above 3999 gives a question mark.
     */
    public static String toRoman(long pNumber, boolean pShortened) {
        if (pNumber <= 0)  return "";
        String result = "";
        int index = 0;
        if (pNumber > 3999)  return "?";
        do {
            if (pNumber >= table[index].value) {
                result = result + table[index].symbol;
                pNumber -= table[index].value;
            }
            else
                if (pShortened && pNumber >= table[index].subtractiveValue) {
                    result = result + table[index].subtractiveSymbol;
                    pNumber -= table[index].subtractiveValue;
                    // The index moves on after a subtractive symbol, so each row emits its
                    // subtractive form at most once.
                    index++;
                }
                else
                    index++;
        }
        while (pNumber > 0);
        return result;
    }
}
