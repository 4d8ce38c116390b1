/*
 * Converts a shape parameter value between its word form and its upcast form, picking the rule
 * from the parameter's type. An instance holds two maps that add fills together, one per
 * direction. Only the ENUMERATION and BITVECTOR cases read these maps, through the parameter's own
 * values object. Both conversions return the given default when their result is null.
 */
package de.lanrovia.common.shape;

import de.lanrovia.util.BooleanConverter;
import de.lanrovia.util.NumericConverter;
import de.lanrovia.util.UnitConverter;
import de.lanrovia.util.Utility;
import de.lanrovia.util.style.val.CSSValue;

import java.util.HashMap;

public class ShapeParameterValues {

   private HashMap<String, String> wordToUpcast;
   private HashMap<String, String> upcastToWord;

   public ShapeParameterValues() {
      wordToUpcast = new HashMap<String, String>();
      upcastToWord = new HashMap<String, String>();
   }

   /**
    * Writes both maps, so repeating a word name replaces its entry in wordToUpcast while
    * upcastToWord still keeps the old pairing.
    */
   public void add(String wordName, String upcastName) {
      wordToUpcast.put(wordName, upcastName);
      upcastToWord.put(upcastName, wordName);
   }

   /**
    * wordValue must be non-null for every case that calls trim. A number that Integer.decode
    * cannot read throws NumberFormatException to the caller, whereas BITVECTOR catches its own
    * failures.
    */
   public static String getUpcastValue(String wordValue, ShapeParameter param, String defaultValue) {
      String result = null;

      switch (param.getType()) {
         case BOOL:
            result = BooleanConverter.parseBoolean(wordValue.trim()).toString();
            break;

         case INTEGER:
            result = wordValue.trim();
            break;

         case FIXED:
            result = NumericConverter.fixedToString(Integer.decode(wordValue.trim()));
            break;

         case TWIPS:
            result = wordValue.trim() + UnitConverter.getUnitString(5);
            break;

         case EMU:
            result = wordValue.trim() + UnitConverter.getUnitString(10);
            break;

         case POINTS:
            result = CSSValue.createLength(
               NumericConverter.fixedToDouble(Integer.decode(wordValue.trim())),
               6)
            .toStringCSS();
            break;

         case COLOR:
            result = CSSValue.createColor("#" + Utility.toHexString(Integer.decode(wordValue.trim()).intValue(), 6, true))
            .toStringCSS();
            break;

         case ANGLE:
            result = CSSValue.createAngle(NumericConverter.fixedToDouble(Integer.decode(wordValue.trim())),
               15)
            .toStringCSS();
            break;

         case ENUMERATION:
            // The key is looked up exactly, without trimming, so a value never passed to add gives
            // null and the default is returned.
            result = param.getValues().wordToUpcast.get(wordValue);
            break;

         case BITVECTOR:
            int i = 0;
            long bitVector = 0L;
            StringBuffer buffer = new StringBuffer();
            try {
               // parseLong takes only plain decimal with no surrounding spaces. For example, "5"
               // (binary 101) matches bits 0 and 2, and if only "0" is mapped to "a" the result is
               // "a bit2". Zero yields an empty string, not the default.
               bitVector = Long.parseLong(wordValue);

               do {
                  if ((bitVector & (1L << i)) == (1L << i)) {
                     // mappings are keyed by bit index
                     String bitVectorMapping = param.getValues().wordToUpcast.get(Integer.toString(i));
                     if (bitVectorMapping == null) {
                        buffer.append("bit" + i);
                     } else {
                        buffer.append(bitVectorMapping);
                     }
                     buffer.append(" ");
                  }
                  i++;
               } while (i < 64);

               result = buffer.toString().trim();

            } catch (java.lang.Exception ex) {
               // bitvector parsing failed
               result = null;
            }
            break;

         default:
            result = wordValue;
            break;
      }

      if (result == null) {
         result = defaultValue;
      }
      return result;
   }

   /**
    * Any type other than ENUMERATION and BITVECTOR returns upcastValue unchanged, so the unit and
    * CSS forms that getUpcastValue produces are not undone here.
    */
   public static String getWordValue(String upcastValue, ShapeParameter param, String defaultValue) {
      String result = null;

      switch (param.getType()) {
         case ENUMERATION:
            result = param.getValues().upcastToWord.get(upcastValue);
            break;

         case BITVECTOR:
            long bitVector = 0L;

            try {
               // Decimal or hex numbers are taken directly. Anything else drops into the token
               // path, where a null upcastValue throws from trim.
               bitVector = Long.decode(upcastValue.trim());
            } catch (Exception ex) {
               // bitVector may be a sequence of bitXX tokens or a set of mnemonic values
               upcastValue = upcastValue.trim();
               // Splits on each single whitespace, comma, semicolon or pipe character, so "bit2|a"
               // gives the tokens "bit2" and "a".
               String tokens[] = upcastValue.split("\\s|[,;|]");
               if (tokens.length > 0) {
                  for (int i = 0; i < tokens.length; i++) {
                     try {
                        if (tokens[i].startsWith("bit")) {
                           // bitN sets bit N, so bit2 adds 4. The shift count keeps only its low
                           // six bits, and a non-numeric suffix falls through to the mnemonic
                           // lookup.
                           long addValue = 1L << (int)Long.parseLong(tokens[i].substring("bit".length()).trim());
                           bitVector = bitVector | addValue;
                        } else {
                           throw new NumberFormatException(tokens[i]);
                        }
                     } catch (Exception ex2) {
                        // Unknown tokens are skipped. A mapped word value must be a decimal bit
                        // index, because a parse failure here is outside the inner try and leaves
                        // the method.
                        String valueString = param.getValues().upcastToWord.get(tokens[i]);
                        if (valueString != null) {
                           long addValue = 1L << (int)Long.parseLong(valueString.trim());
                           bitVector = bitVector | addValue;
                        }
                     }
                  }
               }
            }
            // After add("0","a"), "bit2|a" gives 5. When nothing matches the result is "0", so
            // BITVECTOR never falls back to the default.
            result = Long.toString(bitVector);
            break;

         default:
            result = upcastValue;
            break;
      }

      if (result == null) {
         result = defaultValue;
      }

      return result;
   }

}
