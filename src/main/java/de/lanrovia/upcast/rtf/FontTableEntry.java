/*
 * Holds one entry of the RTF font table and exposes it through FontProxy for character
 * translation. processToken fills in the number, family, charset, pitch, bias, code page and name
 * from the entry's tokens, and returns false for any token type it does not handle. The code page
 * starts at the importer's default encoding. It is then replaced either by a charset token mapped
 * through mapCharset or directly by a code page token, so whichever comes last wins. A virtual
 * entry can point at a base entry, which getBaseFont returns.
 */
package de.lanrovia.upcast.rtf;

import de.lanrovia.upcast.modules.impl.RTFImporter;
import de.lanrovia.util.UpcastException;
import de.lanrovia.util.enc.FontProxy;

public class FontTableEntry extends RTFDestination implements FontProxy {

    public FontTableEntry(RTFImporter p) {
        super(p);
        // Overrides the field initializer's 1252, so an entry with no charset or code page token
        // uses the importer default.
        fontCodePage = getImporter().getDefaultEncoding();
    }

    public int getFontNumber() {
        return fontNumber;
    }

    @Override
    public String getName() {
        // An empty or "??" name falls back to the alternate name when one is set. For example,
        // name "??" with alternate "Arial" gives "Arial", while name "??" with no alternate gives
        // "??".
        if ((fontName.length() == 0) || fontName.equals("??")) {
            if (fontAltName.length() > 0)
                return fontAltName;
            return fontName;
        }
        return fontName;
    }

    public String getAltName() {
        return fontAltName;
    }

    public void setName(String s) {
        fontName = s;
    }

    @Override
    public String getRtfType() {
        return fontFamily;
    }

    public void setFamily(String f) {
        fontFamily = f;
    }

    @Override
    public int getCodepage() {
        return fontCodePage;
    }

    public void setCodePage(int i) {
        fontCodePage = i;
    }

    @Override
    public int getUnicodeOffset() {
        return unicodeOffset;
    }

    @Override
    public int getCharset() {
        return fontCharset;
    }

    public void setUnicodeOffset(int i) {
        unicodeOffset = i;
    }

    @Override
    public int getRenderingHints() {
        return renderingHints;
    }

    public void setRenderingHints(int i) {
        renderingHints = i;
    }

    public FontTableEntry getBaseFont() {
        // Returns the base only when the entry is both marked virtual and has a base; otherwise it
        // returns the entry itself.
        if (isVirtual && virtualBase != null)
            return virtualBase;

        return this;
    }

    /**
     * Checked in array order, and the first matching suffix is removed.
     */
    private static final String[] encodingSuffixes = {" Cyr", " (Hebrew)", " (Vietnamese)", " Greek", " (Arabic)", " CE", " Baltic"};

    /**
     * Works on getName(), so a fallback alternate name is stripped as well. "Arial Cyr" gives
     * "Arial", and a name with none of these suffixes gives null rather than the name.
     */
    public String getStrippedName() {
        String fontName = this.getName();
        for (String suffix : encodingSuffixes) {
            if (fontName.endsWith(suffix)) {
                return fontName.substring(0, fontName.length() - suffix.length());
            }
        }
        return null;
    }

    public int getPitch() {
        return fontPitch;
    }

    @Override
    public String toString() {
        // Debug form of all fields. realfont shows the base font's name, which is this entry's own
        // name unless it is virtual with a base.
        return ("{fontNumber=" + fontNumber
                + ";fontFamily="
                + fontFamily
                + ";fontCharset="
                + fontCharset
                + ";fontPitch="
                + fontPitch
                + ";fontName=\""
                + fontName
                + "\";fontNameAlternate="
                + "\""
                + fontAltName
                + "\";realfont="
                + "\""
                + getBaseFont().getName()
                + "\";fontBias="
                + fontBias
                + ";fontCodePage="
                + fontCodePage
                + ";virtualFont="
                + isVirtual
                + ";virtualbase="
                + (virtualBase == null ? "(n/a)" : "\"" + virtualBase.getName() + "\"") + "}");
    }

    /** Records whether the font is known to the pipeline's font configuration. */
    public void setAvailable(boolean flag) {
        available = flag;
    }

    public void setVirtual(boolean flag) {
        isVirtual = flag;
    }

    public void setVirtualBase(FontTableEntry rf) {
        virtualBase = rf;
    }

    @Override
    public final boolean isMarked() {
        return marked;
    }

    @Override
    public final void setMarked(boolean marked) {
        this.marked = marked;
    }

    /**
     * Maps an RTF charset number to a code page. For example, 0xCC gives 1251, 0x01 gives the
     * caller's default code page, and an unlisted value such as 0x55 is returned unchanged; 0x4D
     * and 0x100 both give 10000.
     */
    public static int mapCharset(int inputCharset, int defaultCodePage) {
        int cp = 0;

        switch (inputCharset) {
        case 0x00:

            cp = 1252;
            break; // ANSI

        case 0x01:

            cp = defaultCodePage;
            break; // Default

        case 0x02:

            cp = -1001;
            break; // Symbol

        case 0x4D:

            cp = 10000;
            break; // Mac

        case 0x80:

            cp = 932;
            break; // Shift JIS

        case 0x81:

            cp = 949;
            break; // Hangul

        case 0x82:

            cp = 1361;
            break; // Johab

        case 0x86:

            cp = 936;
            break; // GB

        case 0x88:

            cp = 950;
            break; // Chinese Big Five

        case 0xA1:

            cp = 1253;
            break; // Greek

        case 0xA2:

            cp = 1254;
            break; // Turkish

        case 0xA3:

            cp = 1258;
            break; // Vietnamese

        case 0xB1:

            cp = 1255;
            break; // Hebrew

        case 0xB2:

            cp = 1256;
            break; // Arabic

        case 0xB3:

            cp = -9000;
            break;

        case 0xB4:

            cp = -9001;
            break;

        case 0xB5:

            cp = -9002;
            break;

        case 0xBA:

            cp = 1257;
            break; // Baltic

        case 0xCC:

            cp = 1251;
            break; // Russian (Cyrillic)

        case 0xDE:

            cp = 874;
            break; // Thai

        case 0xEE:

            cp = 1250;
            break; // East European

        case 0xFE:

            cp = 437;
            break; // OEM

        case 0xFF:

            cp = 850;
            break; // OEM

        case 0x100:

            cp = 10000;
            break; // Mac


        default:

            cp = inputCharset;
            break;
        }

        return cp;
    }

    @Override
    public boolean processToken(RTFToken t) throws UpcastException {
        switch (t.getType()) {
        case 139:

            fontNumber = t.getValue();
            break;

        case 140:

            fontFamily = "roman";
            break;

        case 141:

        case 237:

            fontCharset = t.getValue();
            // The importer default is passed in so that charset 1 resolves to it.
            fontCodePage = mapCharset(fontCharset, getImporter().getDefaultEncoding());
            break;

        case 142:

            fontPitch = t.getValue();
            break;

        case 287:

        case 755:

        case 756:

            fontFamily = "nil";
            break;

        case 288:

            fontFamily = "swiss";
            break;

        case 289:

            fontFamily = "modern";
            break;

        case 290:

            fontFamily = "script";
            break;

        case 291:

            fontFamily = "decor";
            break;

        case 292:

            fontFamily = "tech";
            break;

        case 293:

            fontFamily = "bidi";
            break;

        case 294:

            fontBias = t.getValue();
            break;

        case 295:

            // An explicit code page replaces any value derived from the charset, and is itself
            // replaced if a charset token follows.
            fontCodePage = t.getValue();
            break;

        case 4:

            break;

        case 5:

            // Each closing token resets inName, so name characters are taken again afterwards.
            inName = 0;
            break;

        case 3:

        case 6:

            // Name characters are appended one at a time with every ';' dropped, and only while
            // inName is 0.
            if (((char) t.getValue() != ';') && (inName == 0)) {
                fontName = fontName + new Character((char) t.getValue()).toString();
            }
            break;

        default:

            // An unhandled token returns false, so the caller sees that this entry did not take
            // it.
            return false;
        }
        return true;
    }

    protected int fontNumber = 0;
    protected String fontFamily = "nil";
    protected int fontCharset = 0;
    protected int fontPitch = 0;
    private String fontName = "";
    protected String fontAltName = "";
    protected int fontBias = 0;
    protected int fontCodePage = 1252;
    protected int unicodeOffset = 0;
    protected int renderingHints = 0;
    protected boolean isVirtual = false;
    protected boolean available = true;
    protected FontTableEntry virtualBase = null;
    protected boolean marked = false;
    protected int inName = 0;
}
