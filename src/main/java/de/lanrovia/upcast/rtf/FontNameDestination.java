/*
 * Collects the characters of a font name group into the inherited buffer, dropping every ';'. It
 * stops once a closing token brings nesting below 1, and destination tokens only raise the nesting
 * count.
 */
package de.lanrovia.upcast.rtf;

import de.lanrovia.upcast.modules.impl.RTFImporter;
import de.lanrovia.util.UpcastException;

public class FontNameDestination extends TextCollector {

    public FontNameDestination(RTFImporter p) {
        super(p);
    }

    @Override
    public boolean processToken(RTFToken t) throws UpcastException {
        switch (t.getType()) {
        case 3:

        case 6:

            // Type 3 falls through to 6, so both character kinds are collected.
            if ((char) t.getValue() != ';') {
                buffer.append((char) t.getValue());
            }
            break;

        case 4:

            nestingLevel += 1;
            break;

        case 5:

            nestingLevel -= 1;
            if (nestingLevel < 1)
                return false;
            break;

        default:

            if (t.isDestination()) {
                nestingLevel++;
            }
        }
        return true;
    }

    private int fontSlot = 2;
    private String fontName = "";
}
