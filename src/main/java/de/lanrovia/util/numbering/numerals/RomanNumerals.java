/*
 * Converts Roman numerals to a number using a table of the seven letter digits, deciding
 * subtraction by position rather than by fixed pairs.
 */
package de.lanrovia.util.numbering.numerals;

import java.util.Locale;

public class RomanNumerals {
   public static RomanNumerals.RomanDigit[] digits = new RomanNumerals.RomanDigit[]{new RomanNumerals.RomanDigit('M', 1000L), new RomanNumerals.RomanDigit('D', 500L), new RomanNumerals.RomanDigit('C', 100L), new RomanNumerals.RomanDigit('L', 50L), new RomanNumerals.RomanDigit('X', 10L), new RomanNumerals.RomanDigit('V', 5L), new RomanNumerals.RomanDigit('I', 1L)};

   // Scans from right to left; a digit smaller than the largest seen so far is subtracted.
   public static long parse(String text) {
      long total = 0L;
      long lastValue = 0L;
      char[] chars = text.toUpperCase(Locale.ROOT).toCharArray();

      for(int i = chars.length - 1; i >= 0; --i) {
         for(int j = 0; j < digits.length; ++j) {
            // Symbols are distinct, so at most one table entry matches each character.
            if(digits[j].symbol == chars[i]) {
               if(digits[j].value >= lastValue) {
                  lastValue = digits[j].value;
                  total += lastValue;
               } else {
                  total -= digits[j].value;
               }
            }
         }
      }

      return total;
   }

   public static class RomanDigit {
      char symbol;
      long value;

      public RomanDigit(char symbol, long value) {
         this.symbol = symbol;
         this.value = value;
      }
   }
}
