/*
 * Turns a character field into a single decoded character. evaluate passes the field code to
 * decodeCharacter, which reads a decimal or 0x-prefixed hex number. It then scans the switches
 * after that number to set the font and flag fields, and returns the character, which evaluate
 * stores in result. The fields stay on the instance, so getFontName and getFontSize report what
 * the last decodeCharacter call read.
 */
package de.lanrovia.upcast.rtf;

import de.lanrovia.upcast.core.UpcastDocument;
import de.lanrovia.upcast.modules.impl.RTFImporter;
import de.lanrovia.util.enc.encodings.EncodingCP1252;

public class CharacterField extends RTFFieldBase {
    /**
     * Set only by decodeCharacter from the h, a, u, j, f and s switches; fontSize stays 12 until
     * an s switch is read.
     */
    String fontName = null;
    int fontSize = 12;
    boolean hidden = false;
    boolean justified = false;
    boolean underlined = false;
    boolean ansiCharset = false;

    public CharacterField(RTFFieldContext context, RTFImporter importer, String rawInstruction, String fieldText) {
        super(context, importer, rawInstruction, fieldText);
    }

    @Override
    public int evaluate(UpcastDocument doc) {
        // The result code 6 reports a decoded character in result.
        result = decodeCharacter(getFieldCode());
        return 6;
    }

    /**
     * Phase 1 consumes one character, usually the backslash of a switch, and phase 2 ignores
     * letters it does not know. Example: 65 \f "Arial" \s 24 gives fontName Arial, fontSize 48 and
     * the character A.
     */
    protected String decodeCharacter(String source) {
        int phase = 0;
        // 0: character collection
        // 1: after space: garbage
        // 2: switch / extra space
        // 3: font
        // 4: size
        String buffer = new String("");
        // If no space follows the code, the code runs to the end of the source.
        String returnvalue = "#";
        for (int i = 0; i < source.length(); i++) {
            char currentChar = source.charAt(i);
            if (phase == 0) {
                if (currentChar != ' ') {
                    buffer = buffer + currentChar;
                } else {
                    phase = 1;
                    returnvalue = buffer;
                    buffer = new String("");
                }
            } else if (phase == 1) {
                phase = 2;
                buffer = new String("");
            } else if (phase == 2) {
                if (currentChar == 'f') {
                    phase = 3;
                } else if (currentChar == 's') {
                    phase = 4;
                } else if (currentChar == 'h') {
                    hidden = true;
                } else if (currentChar == 'a') {
                    ansiCharset = true;
                } else if (currentChar == 'u') {
                    underlined = true;
                } else if (currentChar == 'j') {
                    justified = true;
                }
            } else if (phase == 3) {
                // sample; expect "Arial"
                i += 2;
                // The preceding i += 2 skipped the separator and the opening quote, so exactly one
                // character must sit between f and the quote.
                while (i < source.length() && (currentChar = source.charAt(i)) != '"') {
                    buffer = buffer + currentChar;
                    i++;
                }
                // Skips the closing quote; the loop's own increment skips one more character
                // before phase 1 consumes the next.
                i++;
                fontName = buffer;
                buffer = new String("");
                phase = 1;
            } else if (phase == 4) {
                // sample; expect 48
                i++;
                while (i < source.length() && (currentChar = source.charAt(i)) != ' ') {
                    buffer = buffer + currentChar;
                    i++;
                }
                i++;
                // The size text is doubled, so 24 becomes 48; text that is not a number throws
                // NumberFormatException.
                fontSize = (int) (new Float(buffer).floatValue() * 2d);
                phase = 1;
            }
        }
        if (phase == 0) {
            returnvalue = buffer;
        }
        int value;
        returnvalue = returnvalue.trim();
        // Both 0x41 and 65 give 65; an empty code makes parseInt throw.
        if (returnvalue.startsWith("0x")) {
            value = Integer.parseInt(returnvalue.substring(2), 16);
        } else {
            value = Integer.parseInt(returnvalue, 10);
        }
        if (underlined) {
            return new Character((char) value).toString();
        } else {
            // CP1252 mapping applies only with a and without j; u always keeps the raw value.
            if (!justified && ansiCharset) {
                return new Character(new EncodingCP1252().char2unicode(null, (char) value)).toString();
            } else {
                return new Character((char) value).toString();
            }
        }
    }

    public String getFontName() {
        return fontName;
    }

    public int getFontSize() {
        return fontSize;
    }
}
