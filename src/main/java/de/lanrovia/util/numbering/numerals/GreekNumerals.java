/*
 * Converts a string of Greek letters into a number. A static table, filled once when the class
 * loads, gives each of the 24 letters its place in the alphabet, from 1 for alpha to 24 for omega,
 * in both capital and small form. parse folds each character to lower case, looks it up and
 * accumulates the values from left to right. No letter is worth zero, so the result is a base-24
 * numbering without a zero digit: "α" is 1, "ω" is 24 and "αα" is 25.
 */
package de.lanrovia.util.numbering.numerals;

import java.util.HashMap;

public class GreekNumerals {
   /**
    * Raw map from Character to Integer, shared by every call and written only by the static
    * initializer below; parse only ever looks up small letters because it lower-cases each
    * character first.
    */
   private static HashMap letterValues = new HashMap();

   static {
      letterValues.put(Character.valueOf('\u0391'), Integer.valueOf(1));
      letterValues.put(Character.valueOf('\u03b1'), Integer.valueOf(1));
      letterValues.put(Character.valueOf('\u0392'), Integer.valueOf(2));
      letterValues.put(Character.valueOf('\u03b2'), Integer.valueOf(2));
      letterValues.put(Character.valueOf('\u0393'), Integer.valueOf(3));
      letterValues.put(Character.valueOf('\u03b3'), Integer.valueOf(3));
      letterValues.put(Character.valueOf('\u0394'), Integer.valueOf(4));
      letterValues.put(Character.valueOf('\u03b4'), Integer.valueOf(4));
      letterValues.put(Character.valueOf('\u0395'), Integer.valueOf(5));
      letterValues.put(Character.valueOf('\u03b5'), Integer.valueOf(5));
      letterValues.put(Character.valueOf('\u0396'), Integer.valueOf(6));
      letterValues.put(Character.valueOf('\u03b6'), Integer.valueOf(6));
      letterValues.put(Character.valueOf('\u0397'), Integer.valueOf(7));
      letterValues.put(Character.valueOf('\u03b7'), Integer.valueOf(7));
      letterValues.put(Character.valueOf('\u0398'), Integer.valueOf(8));
      letterValues.put(Character.valueOf('\u03b8'), Integer.valueOf(8));
      letterValues.put(Character.valueOf('\u0399'), Integer.valueOf(9));
      letterValues.put(Character.valueOf('\u03b9'), Integer.valueOf(9));
      letterValues.put(Character.valueOf('\u039a'), Integer.valueOf(10));
      letterValues.put(Character.valueOf('\u03ba'), Integer.valueOf(10));
      letterValues.put(Character.valueOf('\u039b'), Integer.valueOf(11));
      letterValues.put(Character.valueOf('\u03bb'), Integer.valueOf(11));
      letterValues.put(Character.valueOf('\u039c'), Integer.valueOf(12));
      letterValues.put(Character.valueOf('\u03bc'), Integer.valueOf(12));
      letterValues.put(Character.valueOf('\u039d'), Integer.valueOf(13));
      letterValues.put(Character.valueOf('\u03bd'), Integer.valueOf(13));
      letterValues.put(Character.valueOf('\u039e'), Integer.valueOf(14));
      letterValues.put(Character.valueOf('\u03be'), Integer.valueOf(14));
      letterValues.put(Character.valueOf('\u039f'), Integer.valueOf(15));
      letterValues.put(Character.valueOf('\u03bf'), Integer.valueOf(15));
      letterValues.put(Character.valueOf('\u03a0'), Integer.valueOf(16));
      letterValues.put(Character.valueOf('\u03c0'), Integer.valueOf(16));
      letterValues.put(Character.valueOf('\u03a1'), Integer.valueOf(17));
      letterValues.put(Character.valueOf('\u03c1'), Integer.valueOf(17));
      // Sigma is keyed at 03A3 and 03C3; the final-sigma form 03C2 has no entry, so parse fails on
      // it as on any other unlisted character.
      letterValues.put(Character.valueOf('\u03a3'), Integer.valueOf(18));
      letterValues.put(Character.valueOf('\u03c3'), Integer.valueOf(18));
      letterValues.put(Character.valueOf('\u03a4'), Integer.valueOf(19));
      letterValues.put(Character.valueOf('\u03c4'), Integer.valueOf(19));
      letterValues.put(Character.valueOf('\u03a5'), Integer.valueOf(20));
      letterValues.put(Character.valueOf('\u03c5'), Integer.valueOf(20));
      letterValues.put(Character.valueOf('\u03a6'), Integer.valueOf(21));
      letterValues.put(Character.valueOf('\u03c6'), Integer.valueOf(21));
      letterValues.put(Character.valueOf('\u03a7'), Integer.valueOf(22));
      letterValues.put(Character.valueOf('\u03c7'), Integer.valueOf(22));
      letterValues.put(Character.valueOf('\u03a8'), Integer.valueOf(23));
      letterValues.put(Character.valueOf('\u03c8'), Integer.valueOf(23));
      letterValues.put(Character.valueOf('\u03a9'), Integer.valueOf(24));
      letterValues.put(Character.valueOf('\u03c9'), Integer.valueOf(24));
   }

   // Reads the letters as digits of a base-24 number, first letter most significant.
   public static long parse(String text) {
      // Empty text never enters the loop and yields 0.
      long value = 0L;

      for(int i = 0; i < text.length(); ++i) {
         char letter = Character.toLowerCase(text.charAt(i));
         // Example "βγ": 0 * 24 + 2 = 2, then 2 * 24 + 3 = 51. A character with no table entry
         // makes get return null, and unboxing that throws NullPointerException. Any 13 letters
         // fit in a long; from 14 letters on, high-valued text can exceed its range and wrap.
         value = value * 24L + (long)((Integer)letterValues.get(Character.valueOf(letter))).intValue();
      }

      return value;
   }
}
