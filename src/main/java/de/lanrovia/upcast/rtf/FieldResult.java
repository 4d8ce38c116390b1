/*
 * Handles the result group of one RTF field for the RTFFieldDest that created it, and reads the
 * display flag, field type and symbol data back from that owner. When the owner says the result is
 * hidden, a HYPERLINK result is collected as plain text into hyperlinkTarget and any other result
 * is skipped. When the result is shown, the group goes to a child destination chosen by field type
 * and symbol character. For most field types this is wrapped in the importer's enterFieldResult
 * and exitFieldResult calls, and a symbol field then writes its translated character.
 */
package de.lanrovia.upcast.rtf;

import de.lanrovia.upcast.modules.impl.RTFImporter;
import de.lanrovia.util.UpcastException;

public class FieldResult extends RTFDestination {

    public FieldResult(RTFImporter p, RTFFieldDest field) {
        super(p);
        this.fieldGroup = field;
    }

    @Override
    public boolean processToken(RTFToken t) throws UpcastException {
        switch (t.getType()) {

        case 4:

            this.nestingLevel++;
            break;

        case 5:

            this.nestingLevel--;
            if (this.nestingLevel < 1) {
                this.logDebug("<<");
                return false;
            }
            break;

        case 113:

            this.logDebug(">>");

            // For a hidden result, a HYPERLINK result is run through a TextCollector2 and its text
            // is kept as the link target, which RTFFieldContext reads back for nested hyperlink
            // fields. Every other hidden result is skipped.
            if (!this.fieldGroup.isShowResult()) {
                if (this.fieldGroup.getFieldType().equalsIgnoreCase("HYPERLINK")) {

                    TextCollector2 tc2 = null;
                    this.setParent(tc2 = new TextCollector2(this.getImporter()));
                    t.setKeyword("rtf");
                    this.getParent().processTokens(t);
                    this.setParent((RTFDestination) null);
                    this.hyperlinkTarget = tc2.getText();
                }
                else {
                    this.skipGroup(t);
                }
                return false;
            }

            // The same seven types are excluded from the marker below and from exitFieldResult at
            // the end, so enter and exit calls stay paired.
            if (!this.fieldGroup.getFieldType().equalsIgnoreCase("TOC")
                    && !this.fieldGroup.getFieldType().equalsIgnoreCase("INCLUDEPICTURE")
                    && !this.fieldGroup.getFieldType().equalsIgnoreCase("INDEX")
                    && !this.fieldGroup.getFieldType().equalsIgnoreCase("HYPERLINK")
                    && !this.fieldGroup.getFieldType().equalsIgnoreCase("FORMTEXT")
                    && !this.fieldGroup.getFieldType().equalsIgnoreCase("FORMCHECKBOX")
                    && !this.fieldGroup.getFieldType().equalsIgnoreCase("FORMDROPDOWN")) {

                this.getImporter().enterFieldResult();
            }
            // Restarts the count so that later closing tokens are measured from this group.
            this.nestingLevel = 1;

            if (!this.fieldGroup.getFieldType().equalsIgnoreCase("TOC")
                    && !this.fieldGroup.getFieldType().equalsIgnoreCase("INCLUDEPICTURE")
                    && !this.fieldGroup.getFieldType().equalsIgnoreCase("INDEX")
                    && !this.fieldGroup.getFieldType().equalsIgnoreCase("HYPERLINK")
                    && !this.fieldGroup.getFieldType().equalsIgnoreCase("FORMTEXT")
                    && !this.fieldGroup.getFieldType().equalsIgnoreCase("FORMCHECKBOX")
                    && !this.fieldGroup.getFieldType().equalsIgnoreCase("FORMDROPDOWN")) {

                this.getTreeBuilder().tell(11, new Character('\ue001'));
            }

            if (this.fieldGroup.getFieldType().equalsIgnoreCase("INCLUDEPICTURE")) {

                this.setParent(new RTFSkipDestination(this.getImporter()));
                t.setKeyword("rtf");
                this.getParent().processTokens(t);
                this.setParent((RTFDestination) null);

            }
            else if (this.fieldGroup.getSymbolChar() == '\uffff') {

                // A field without a symbol passes its result group to RTFGroupEndDest.
                this.setParent(new RTFGroupEndDest(this.getImporter()));
                t.setKeyword("rtf");
                this.getParent().processTokens(t);
                this.setParent((RTFDestination) null);

            }
            else {

                // A symbol field lets a GroupHandler consume the group and then writes the symbol
                // character itself.
                this.setParent(new GroupHandler(this.getImporter()));
                t.setKeyword("rtf");
                this.getParent().processTokens(t);
                this.setParent((RTFDestination) null);

                // the symbol character is translated through its font when that font is known
                int s = this.getImporter().getFontTableNative().findOrAddFont(this.fieldGroup.getFontName());
                char c = this.fieldGroup.getSymbolChar();

                if (c != -1) {
                    // Example: when findOrAddFont returns 0 or less and the symbol is 'A' (0x41),
                    // the char lies in 0x20 to 0xFF and becomes 0xF041; a char outside that range
                    // is written unchanged. With a positive index the char is translated through
                    // that font entry by the 1252 translator.
                    if (s > 0) {
                        FontTableEntry e = this.getImporter().getFontTableNative().getFont(
                                this.getImporter().getFontTableNative().findOrAddFont(this.fieldGroup.getFontName()));
                        c = this.getImporter().getUnicodeTranslator(1252).translate(e, this.fieldGroup.getSymbolChar());
                    }
                    else if (c >= ' ' && c < '\u0100')
                        c = (char) (0xF000 + c);  // Windows symbol font

                    // The character is written inside its own pushed style and tell(4)/tell(5)
                    // pair, so the size and font set here apply only to it. popStyle has to follow
                    // the character.
                    this.pushStyle(new RTFStyle(this.getImporter(), this.getCurrentStyle()));
                    this.getTreeBuilder().tell(4);

                    this.getCurrentStyle().processToken(new RTFToken(161, this.fieldGroup.getFontSize()));
                    this.getCurrentStyle().processToken(new RTFToken(139,
                            this.getImporter().getFontTableNative().findOrAddFont(this.fieldGroup.getFontName())));

                    this.getTreeBuilder().tell(11, new Character(c));

                    this.popStyle();
                    this.getTreeBuilder().tell(5);
                }
            }

            this.logDebug("<<");

            if (!this.fieldGroup.getFieldType().equalsIgnoreCase("TOC")
                    && !this.fieldGroup.getFieldType().equalsIgnoreCase("INCLUDEPICTURE")
                    && !this.fieldGroup.getFieldType().equalsIgnoreCase("INDEX")
                    && !this.fieldGroup.getFieldType().equalsIgnoreCase("HYPERLINK")
                    && !this.fieldGroup.getFieldType().equalsIgnoreCase("FORMTEXT")
                    && !this.fieldGroup.getFieldType().equalsIgnoreCase("FORMCHECKBOX")
                    && !this.fieldGroup.getFieldType().equalsIgnoreCase("FORMDROPDOWN")) {

                this.getImporter().exitFieldResult();
            }

            return false;

        default:

            if (t.isDestination()) {
                this.setParent(new GroupHandler(this.getImporter()));
                // Any nested destination goes to a fresh GroupHandler.
                return this.dispatchToken(t);
            }
            break;
        }
        return true;
    }

    /**
     * Stays empty until a hidden HYPERLINK result has been collected.
     */
    public final String getHyperlinkTarget() {
        return hyperlinkTarget;
    }

    /* --------------------------------------------------------- */

    private RTFFieldDest fieldGroup = null;
    private String hyperlinkTarget = "";
}
