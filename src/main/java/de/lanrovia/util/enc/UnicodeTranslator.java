package de.lanrovia.util.enc;

import de.lanrovia.gui.ProgressMeter;
import de.lanrovia.msg.Msg;
import de.lanrovia.util.IntBox;
import de.lanrovia.util.Pair;
import de.lanrovia.util.enc.encodings.EncodingBase;
import de.lanrovia.util.enc.encodings.EncodingCP1250;
import de.lanrovia.util.enc.encodings.EncodingCP1251;
import de.lanrovia.util.enc.encodings.EncodingCP1252;
import de.lanrovia.util.enc.encodings.EncodingCP1253;
import de.lanrovia.util.enc.encodings.EncodingCP1254;
import de.lanrovia.util.enc.encodings.EncodingCP1255;
import de.lanrovia.util.enc.encodings.EncodingCP1256;
import de.lanrovia.util.enc.encodings.EncodingCP1257;
import de.lanrovia.util.enc.encodings.EncodingCP1258;
import de.lanrovia.util.enc.encodings.EncodingCP437;
import de.lanrovia.util.enc.encodings.EncodingCP737;
import de.lanrovia.util.enc.encodings.EncodingCP775;
import de.lanrovia.util.enc.encodings.EncodingCP850;
import de.lanrovia.util.enc.encodings.EncodingCP852;
import de.lanrovia.util.enc.encodings.EncodingCP855;
import de.lanrovia.util.enc.encodings.EncodingCP857;
import de.lanrovia.util.enc.encodings.EncodingCP860;
import de.lanrovia.util.enc.encodings.EncodingCP861;
import de.lanrovia.util.enc.encodings.EncodingCP862;
import de.lanrovia.util.enc.encodings.EncodingCP863;
import de.lanrovia.util.enc.encodings.EncodingCP864;
import de.lanrovia.util.enc.encodings.EncodingCP865;
import de.lanrovia.util.enc.encodings.EncodingCP866;
import de.lanrovia.util.enc.encodings.EncodingCP869;
import de.lanrovia.util.enc.encodings.EncodingCP874;
import de.lanrovia.util.enc.encodings.EncodingCP932;
import de.lanrovia.util.enc.encodings.EncodingCP936;
import de.lanrovia.util.enc.encodings.EncodingCP949;
import de.lanrovia.util.enc.encodings.EncodingCP950;
import de.lanrovia.util.enc.encodings.EncodingCustom;
import de.lanrovia.util.enc.encodings.EncodingJohab;
import de.lanrovia.util.enc.encodings.EncodingMacRoman;
import de.lanrovia.util.enc.encodings.EncodingNotFound;
import de.lanrovia.util.enc.encodings.EncodingPUA;
import de.lanrovia.util.enc.encodings.EncodingSymbol;
import de.lanrovia.util.enc.encodings.EncodingUnicode;
import de.lanrovia.util.enc.encodings.EncodingWingdings;
import de.lanrovia.util.enc.encodings.EncodingZapfDingbats;
import de.lanrovia.util.inout.DiskFile;
import de.lanrovia.util.inout.InputProxy;
import de.lanrovia.util.log.LogSource;
import de.lanrovia.util.log.StaticLogger;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.Reader;
import java.io.StringReader;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.filechooser.FileFilter;

import org.apache.xerces.util.XMLChar;

/**
 * <p>Translates characters between their font specific representation and Unicode.</p>
 */
public class UnicodeTranslator {

    private LogSource logger = StaticLogger.getLogger();

    /**
     * the registered encodings table
     */
    public static Hashtable encodings = new Hashtable();

    /**
     * <p>The Unicode output mapping. Maps Unicode code points to Strings, possibly
     * containing more than one character, e.g. of character and combining diacritical mark.</p>
     */
    private Map<Integer,String> outputMap = null;

    /**
     * <p>Map of entity representations to code points</p>
     */
    private Map<String,Integer> entityCodes = new HashMap<String, Integer>();

    private int pendingCodepage = 0;
    private char pendingLeadByte = 0;

    /**
     * state variable holding info about currently processed character
     */
    private boolean awaitingTrailByte = false;

    private String invalidCharFormat = null;
    private String invalidCharAttrFormat = null;

    private EncodingBase defaultEncoding = null;


    /**
     * Constructor of class UnicodeTranslator
     *
     */
    public UnicodeTranslator(LogSource logSource, int codepage) {
        if (logSource != null) this.logger = logSource;

        setDefaultCodepage(codepage);
        namedEntities = new Properties();
        try {
            namedEntities.loadFromXML(getClass().getResourceAsStream("/de/lanrovia/upcast/resources/entities/w3c-named-entities.map"));
        } catch (IOException ioex) {
            logger.message(Msg.kException, ioex);
        }

    }

    /**
     * Sets the default codepage used if the codepage to be mapped cannot be found
     * @param codepage
     */

    public void setDefaultCodepage(int codepage) {
        defaultEncoding = (EncodingBase)encodings.get(IntBox.getCached(codepage));
        if (defaultEncoding == null) {
            logger.verbose("could net set default encoding to codepage {0} - using ANSI (CP1252) instead",
                    IntBox.getCached(codepage));
            defaultEncoding = (EncodingBase)encodings.get(IntBox.getCached(1252));
        }

    }

    /**
     * <p>Reads a character as a font specific 16-bit word and returns its
     * assigned unicode code point as UTF-16 char.</p>
     *
     * <p>If the character is the lead byte of a two-byte sequence in the
     * encoding returned by <code>fp.getCodepage()</code>, 0xFFFE is returned and
     * the character is remembered so that the next call can combine it with
     * the trail byte.<br>
     * If the codepage changed in between, the pending lead byte is dropped
     * and the current character is processed again. If the two-byte sequence
     * cannot be decoded, the default encoding is tried, else U+FFFD is returned.
     * </p>
     *
     * @param fp the specification of the &lt;font&gt;
     * @param ch the single byte of unicode character data
     *
     * @return the 16-bit code point of the UTF-16 unicode representation of the
     * character
     */
    public char charToUnicode(FontProxy fp, char ch) {
        char retval;
        EncodingBase e;
        try {
            e = (EncodingBase)encodings.get(IntBox.getCached(fp.getCodepage()));
            if (!e.isTwoByteEncoding()) {
                awaitingTrailByte = false;
            }
        } catch (Exception ex) {
            e = defaultEncoding;
            fp = new FontEntry("char2unicode", e.getCodepage(), 0, 0);
        }

        if (! awaitingTrailByte && e.isStartOfTwoByteSequence(ch)) {
            awaitingTrailByte = true;
            // return a character which will not map to a Unicode representation (and will be cut beforehand)
            retval = (char)0xFFFE;

        } else if (awaitingTrailByte) {
            awaitingTrailByte = false;

            // more recent codepage -> might have invalidated char stored in pendingLeadByte
            if (fp.getCodepage() != pendingCodepage) {
                logger.message(Msg.kIllegalSecondTwoByteCharacter, Integer.valueOf(pendingCodepage),
                        fp,
                        IntBox.getCached(pendingLeadByte),
                        IntBox.getCached(ch));
                return charToUnicode(fp, ch); // process again
            }

            try {
                retval = e.char2unicodeTwoByte(pendingLeadByte, ch);
            } catch (Exception ex) {
                if (defaultEncoding.isTwoByteEncoding() &&
                        defaultEncoding.isStartOfTwoByteSequence(pendingLeadByte)) {
                    retval = defaultEncoding.char2unicodeTwoByte(pendingLeadByte, ch);
                } else {
                    retval = (char)0xFFFD;
                    logger.message(Msg.kUnknownTwoByteCombination, fp, IntBox.getCached(pendingLeadByte),
                            IntBox.getCached(ch),
                            IntBox.getCached(0xFFFD));
                }
            }

        } else {
            retval = e.char2unicode(fp, ch);

            if (retval == 0xFFFD) {

                if (defaultEncoding.isStartOfTwoByteSequence(ch)) {
                    awaitingTrailByte = true;
                    // return a character which will not map to a Unicode representation (and will be cut from the output beforehand)
                    int r = 0xFFFE;

                    pendingCodepage = fp.getCodepage();
                    pendingLeadByte = ch;
                    if (logger.isDebugEnabled()) {
                    }
                    return (char)r;
                }

                // if we find a representation of the code point in the system's default encoding use it
                if (defaultEncoding.char2unicode(fp, ch) != 0xFFFD) {
                    retval = defaultEncoding.char2unicode(fp, ch);
                    // no warning necessary
                }
            }
            awaitingTrailByte = false;
        }

        pendingCodepage = fp.getCodepage();
        pendingLeadByte = ch;

        if (retval == 0xFFFD) {
            if ((retval = defaultEncoding.char2unicode(fp, ch)) == 0xFFFD) {
                retval = (char)0xFFFD;
                logger.message(Msg.kUndefinedCharacter, Character.valueOf(ch), IntBox.getCached(ch),
                        e.getEncodingName() , IntBox.getCached(0xFFFD));
            }
        }

        if (logger.isDebugEnabled()) {
        }

        return retval;
    }

    /**
     * Translates a character of the given font: bytes (below 256) through the font's code page,
     * font-specific code points (e.g. U+F0B7 in a symbol font) through {@link #rtfToUnicode}.
     */
    public char translate(FontProxy fp, char ch) {
        return ch < 256 ? charToUnicode(fp, ch) : rtfToUnicode(fp, ch);
    }

    public boolean isAwaitingTrailByte() {
        return awaitingTrailByte;
    }

    public void resetTwoByteState() {
        awaitingTrailByte = false;
        pendingCodepage = -1;
    }

    /**
     * Converts a character that is a valid RTF font-specific character
     * interpretation of Unicode code point to a Unicode code point.
     * If the character is not an RTF font-specific representation
     * it is returned unchanged.
     *
     * @param fp the font specification
     * @param ch the input character to be converted
     *
     * @return the output character to replace <code>ch</code> with
     */

    public char rtfToUnicode(FontProxy fp, char ch) {
        EncodingBase e;
        if (fp.getUnicodeOffset() != 0) {
            try {
                e = (EncodingBase)encodings.get(IntBox.getCached(fp.getCodepage()));
                if (e == null) throw new IllegalStateException("codepage not registered");
            } catch (Exception ex) {
                e = defaultEncoding;
                fp = new FontEntry("char2unicode", e.getCodepage(), 0, 0);
            }
            return e.unicodeRTF2unicode(fp, ch);
        }

        return ch;
    }

    /**
     * Looks up the output encoding string representing given character
     * in the encoding of the given font and returns it. If the font's
     * encoding is not registered, the default encoding is used.
     *
     * @param c the unicode code point to lookup the output encoding for
     * @param fp the font specification
     *
     * @return the character(s) to substitute the unicode char with
     */

    private String unicodeToChar(FontProxy fp, char c) {
        EncodingBase e;
        try {
            e = (EncodingBase)encodings.get(IntBox.getCached(fp.getCodepage()));
            if (e.isTwoByteEncoding()) ;
        } catch (Exception ex) {
            e = defaultEncoding;
        }

        return e.unicode2char(fp, c);
    }

    /**
     * Looks for a representation of the given character in the current font and,
     * if there is none, in the fonts of fontList, in order.
     *
     * @param current the font specification currently in use for the character output
     * @param fontList font alternatives to try if the character has no translation in the current font
     * @param fontTable the font table
     * @param c the character to check
     *
     * @return a pair of the translated character(s) and the font used, or null if no font can represent the character
     */
    public Pair findFontForUnicode(FontProxy current, ArrayList fontList, StandardFontTable fontTable, char c) {
        FontProxy retfp = null;
        String translated = null;

        try {
            translated = unicodeToChar(current, c);

            if (translated == null || translated.length() == 0) {
                if (logger.isDebugEnabled()) {
                    logger.detail("no mapping of unicode char {0} found in current, preferred font (codepage) {1}",
                            IntBox.getCached(c), current);
                }
                for (int i = 0; i < fontList.size(); i++) {
                    FontProxy fp = (FontProxy)fontList.get(i);

                    int cp = fp.getCodepage();
                    if (cp == -1) cp = defaultEncoding.getCodepage();

                    if (logger.isDebugEnabled()) {
                        logger.detail("looking for unicode char {0} in secondary choice (font) \"{1}\" with encoding {2}",
                            IntBox.getCached(c), fp.getName(), IntBox.getCached(cp));
                    }
                    translated = unicodeToChar(new FontEntry(fp.getName(), cp, fp.getUnicodeOffset(), fp.getRenderingHints()), c);
                    if (translated != null && translated.length() > 0) {
                        retfp = fp;
                        break;
                    }
                }
            } else {
                retfp = current;
            }

            // existing Unicode mapping found
            if (translated != null && translated.length() > 0) {
                Pair retval = new Pair(translated, retfp);
                if (logger.isDebugEnabled()) logger.detail("unicode char {0} found, result is: {1}",IntBox.getCached(c), retval);
                return retval;
            }
        } catch (Exception ex) {
            // lookup failed
            logger.detail("exception trying to resolve unicode char #{0}", IntBox.getCached(c), ex);
        }

        if (logger.isDebugEnabled()) {
        }
        logger.detail("no defining font found containing unicode char #{0} - giving up", IntBox.getCached(c));

        return null;
    }

    public String encodeChar(int cp, boolean retainInvalidXMLChars, String attribute) {
        String ret;
        if (outputMap != null && outputMap.containsKey(Integer.valueOf(cp))) {
            ret = outputMap.get(Integer.valueOf(cp));
        } else {
            ret = new String(Character.toChars(cp));
        }
        if (ret.length() == 1) {
            switch(ret.charAt(0)) {
                case '\ufffc' : ret = ""; // object replacement character, discarded (i.e. replaced with empty String)
                default:
            }
        } else {
            if (retainInvalidXMLChars && (ret.indexOf("<") != -1 || ret.indexOf("\"") != -1)) {
                logger.message(Msg.kInvalidAttributeUnicodeMapping, IntBox.getCached(cp), ret);
                ret = new String(Character.toChars(cp));
            }
        }

        StringBuffer buf = new StringBuffer();

        for (int i = 0; i < ret.length(); i++) {
            buf.append(formatInvalidChar(ret.charAt(i), retainInvalidXMLChars, attribute));
        }

        return buf.toString();
    }

    private String formatInvalidChar(int cp, boolean retainInvalidXMLChar, String attribute) {
        String ret = new String(Character.toChars(cp));
        if (XMLChar.isHighSurrogate(cp) || XMLChar.isLowSurrogate(cp)) return ret;
        if (XMLChar.isInvalid(cp)) {
            if (retainInvalidXMLChar) {

                if (invalidCharAttrFormat != null) {
                    ret = MessageFormat.format(invalidCharAttrFormat,
                        Integer.toString(cp),
                        Integer.toHexString(cp),
                        new String(Character.toChars(cp)));

                } else if (invalidCharFormat != null) {
                    ret = MessageFormat.format(invalidCharFormat,
                        Integer.toString(cp),
                        Integer.toHexString(cp),
                        new String(Character.toChars(cp)));

                }

            } else {
                if (invalidCharFormat != null) {
                    ret = MessageFormat.format(invalidCharFormat,
                        Integer.toString(cp),
                        Integer.toHexString(cp),
                        new String(Character.toChars(cp)));
                }
            }
            logger.message(Msg.kInvalidXMLCharacter, IntBox.getCached(cp), ret, attribute == null ? "" : attribute);
        }

        return ret;

    }

    /**
     * initializes the encoding tables
     *
     */
    public static void loadEncodings(ProgressMeter progressMeter) {
        final String packagePath = "de.lanrovia.util.enc.encodings.";

        progressMeter.setMessage("Loading Encodings...");
        progressMeter.setRange(35L);

        StaticLogger.getLogger().info("(Re-) loading encodings...");
        encodings = new Hashtable();

        // single-byte codepages
        try {
            encodings.put(IntBox.getCached(1252), new EncodingCP1252());
        } catch (Exception ex) {
            encodings.put(IntBox.getCached(1252), new EncodingNotFound("CP-1252"));
        }
        progressMeter.setValue(1L);

		try {
			encodings.put(IntBox.getCached(10000), new EncodingMacRoman());
		} catch (Exception ex) {
			encodings.put(IntBox.getCached(10000), new EncodingNotFound("Mac Roman"));
		}
		progressMeter.setValue(2L);

        try {
            encodings.put(IntBox.getCached(437), new EncodingCP437());
        } catch (Exception ex) {
            encodings.put(IntBox.getCached(437), new EncodingNotFound("CP-437"));
        }
        progressMeter.setValue(3L);
        try {
            encodings.put(IntBox.getCached(850), new EncodingCP850());
        } catch (Exception ex) {
            encodings.put(IntBox.getCached(850), new EncodingNotFound("CP-850"));
        }
        progressMeter.setValue(4L);
        try {
            encodings.put(IntBox.getCached(-1001), new EncodingSymbol());
        } catch (Exception ex) {
            encodings.put(IntBox.getCached(-1001), new EncodingNotFound("Symbol"));
        }
        progressMeter.setValue(5L);

        try {
            encodings.put(IntBox.getCached(-1002), new EncodingWingdings());
        } catch (Exception ex) {
            encodings.put(IntBox.getCached(-1002), new EncodingNotFound("Wingdings"));
        }
        progressMeter.setValue(6L);

        try {
            encodings.put(IntBox.getCached(-1003), new EncodingNotFound("Webdings"));
        } catch (Exception ex) {
            encodings.put(IntBox.getCached(-1003), new EncodingNotFound("Webdings"));
        }
        progressMeter.setValue(7L);

        try {
            encodings.put(IntBox.getCached(-1004), new EncodingZapfDingbats());
        } catch (Exception ex) {
            encodings.put(IntBox.getCached(-1004), new EncodingNotFound("Zapf Dingbats"));
        }
        progressMeter.setValue(8L);

        try {
            encodings.put(IntBox.getCached(1250), new EncodingCP1250());
        } catch (Exception ex) {
            encodings.put(IntBox.getCached(1250), new EncodingNotFound("CP-1250"));
        }
        progressMeter.setValue(9L);

        try {
            encodings.put(IntBox.getCached(1251), new EncodingCP1251());
        } catch (Exception ex) {
            encodings.put(IntBox.getCached(1251), new EncodingNotFound("CP-1251"));
        }
        progressMeter.setValue(10L);


        try {
            encodings.put(IntBox.getCached(1253), new EncodingCP1253());
        } catch (Exception ex) {
            encodings.put(IntBox.getCached(1253), new EncodingNotFound("CP-1253"));
        }
        progressMeter.setValue(11L);

        try {
            encodings.put(IntBox.getCached(1254), new EncodingCP1254());
        } catch (Exception ex) {
            encodings.put(IntBox.getCached(1254), new EncodingNotFound("CP-1254"));
        }
        progressMeter.setValue(12L);

        try {
            encodings.put(IntBox.getCached(1255), new EncodingCP1255());
        } catch (Exception ex) {
            encodings.put(IntBox.getCached(1255), new EncodingNotFound("CP-1255"));
        }
        progressMeter.setValue(13L);

        try {
            encodings.put(IntBox.getCached(1256), new EncodingCP1256());
        } catch (Exception ex) {
            encodings.put(IntBox.getCached(1256), new EncodingNotFound("CP-1256"));
        }
        progressMeter.setValue(14L);

        try {
            encodings.put(IntBox.getCached(1257), new EncodingCP1257());
        } catch (Exception ex) {
            encodings.put(IntBox.getCached(1257), new EncodingNotFound("CP-1257"));
        }
        progressMeter.setValue(15L);

        try {
            encodings.put(IntBox.getCached(1258), new EncodingCP1258());
        } catch (Exception ex) {
            encodings.put(IntBox.getCached(1258), new EncodingNotFound("CP-1258"));
        }
        progressMeter.setValue(16L);

        try {
            encodings.put(IntBox.getCached(874), new EncodingCP874());
        } catch (Exception ex) {
            encodings.put(IntBox.getCached(874), new EncodingNotFound("CP-874"));
        }
        progressMeter.setValue(17L);

        // Windows (MS) two-byte codepages
        try {
            encodings.put(IntBox.getCached(932), new EncodingCP932());
        } catch (Exception ex) {
            encodings.put(IntBox.getCached(932), new EncodingNotFound("CP-932"));
        }
        progressMeter.setValue(18L);

        try {
            encodings.put(IntBox.getCached(936), new EncodingCP936());
        } catch (Exception ex) {
            encodings.put(IntBox.getCached(936), new EncodingNotFound("CP-936"));
        }
        progressMeter.setValue(19L);

        try {
            encodings.put(IntBox.getCached(949), new EncodingCP949());
        } catch (Exception ex) {
            encodings.put(IntBox.getCached(949), new EncodingNotFound("CP-949"));
        }
        progressMeter.setValue(20L);

        try {
            encodings.put(IntBox.getCached(950), new EncodingCP950());
        } catch (Exception ex) {
            encodings.put(IntBox.getCached(950), new EncodingNotFound("CP-950"));
        }
        progressMeter.setValue(21L);

        // IBM/OS-2 codepages
        try {
            encodings.put(IntBox.getCached(737), new EncodingCP737());
        } catch (Exception ex) {
            encodings.put(IntBox.getCached(737), new EncodingNotFound("CP-737"));
        }
        progressMeter.setValue(22L);

        try {
            encodings.put(IntBox.getCached(775), new EncodingCP775());
        } catch (Exception ex) {
            encodings.put(IntBox.getCached(775), new EncodingNotFound("CP-775"));
        }
        progressMeter.setValue(23L);

        try {
            encodings.put(IntBox.getCached(852), new EncodingCP852());
        } catch (Exception ex) {
            encodings.put(IntBox.getCached(852), new EncodingNotFound("CP-852"));
        }
        progressMeter.setValue(24L);

        try {
            encodings.put(IntBox.getCached(855), new EncodingCP855());
        } catch (Exception ex) {
            encodings.put(IntBox.getCached(855), new EncodingNotFound("CP-855"));
        }
        progressMeter.setValue(25L);

        try {
            encodings.put(IntBox.getCached(857), new EncodingCP857());
        } catch (Exception ex) {
            encodings.put(IntBox.getCached(857), new EncodingNotFound("CP-857"));
        }
        progressMeter.setValue(26L);

        try {
            encodings.put(IntBox.getCached(860), new EncodingCP860());
        } catch (Exception ex) {
            encodings.put(IntBox.getCached(860), new EncodingNotFound("CP-860"));
        }
        progressMeter.setValue(27L);

        try {
            encodings.put(IntBox.getCached(861), new EncodingCP861());
        } catch (Exception ex) {
            encodings.put(IntBox.getCached(861), new EncodingNotFound("CP-861"));
        }
        progressMeter.setValue(28L);

        try {
            encodings.put(IntBox.getCached(862), new EncodingCP862());
        } catch (Exception ex) {
            encodings.put(IntBox.getCached(862), new EncodingNotFound("CP-862"));
        }
        progressMeter.setValue(29L);

        try {
            encodings.put(IntBox.getCached(863), new EncodingCP863());
        } catch (Exception ex) {
            encodings.put(IntBox.getCached(863), new EncodingNotFound("CP-863"));
        }
        progressMeter.setValue(30L);

        try {
            encodings.put(IntBox.getCached(864), new EncodingCP864());
        } catch (Exception ex) {
            encodings.put(IntBox.getCached(864), new EncodingNotFound("CP-864"));
        }
        progressMeter.setValue(31L);

        try {
            encodings.put(IntBox.getCached(865), new EncodingCP865());
        } catch (Exception ex) {
            encodings.put(IntBox.getCached(865), new EncodingNotFound("CP-865"));
        }
        progressMeter.setValue(32L);

        try {
            encodings.put(IntBox.getCached(866), new EncodingCP866());
        } catch (Exception ex) {
            encodings.put(IntBox.getCached(866), new EncodingNotFound("CP-866"));
        }
        progressMeter.setValue(33L);

        try {
            encodings.put(IntBox.getCached(869), new EncodingCP869());
        } catch (Exception ex) {
            encodings.put(IntBox.getCached(869), new EncodingNotFound("CP-869"));
        }
        progressMeter.setValue(34L);

        // other two-byte encodings
        try {
            encodings.put(IntBox.getCached(1361), new EncodingJohab());
        } catch (Exception ex) {
            encodings.put(IntBox.getCached(1361), new EncodingNotFound("Johab"));
        }
        progressMeter.setValue(35L);



        /* special purpose encodings */
        try {
            encodings.put(IntBox.getCached(-1000), new EncodingPUA());
        } catch (Exception ex) {
            encodings.put(IntBox.getCached(-1000), new EncodingNotFound("PUA Mapper"));
        }
        progressMeter.setValue(35L);

        try {
            encodings.put(IntBox.getCached(-1005), new EncodingUnicode());
        } catch (Exception ex) {
            encodings.put(IntBox.getCached(-1005), new EncodingNotFound("Unicode (1:1) Mapping"));
        }

        progressMeter.setValue(36L);

       StaticLogger.getLogger().info("encodings loaded");
       progressMeter.advance();
    }

    public static void loadDefaultEncodings() {
        loadEncodings(new ProgressMeter());
    }

    public static void loadCustomEncodings(ArrayList paths) {
        for (int i = 0; i < paths.size(); i++) {
            DiskFile df = new DiskFile(paths.get(i).toString());
            if (df.isFolder()) {
                StaticLogger.getLogger().debug("loading custom encodings from directory {0}", df.toLocalPathStringNoTrailingSeparator());
                String s = DiskFile.makePathString(df.getPathOnly().toLocalPathString());
                String[] files = (new File(s)).list(new EncodingFileFilter());
                if (files != null) {
                    for (int ii = 0; ii < files.length; ii++) {
                        try {
                            addCustomEncoding(new InputProxy(new DiskFile(s + files[ii])));
                        } catch (Exception ex) {
                            StaticLogger.getLogger().warn("could not create InputProxy for or read custom encoding '" + s + files[ii] +"': " + ex.getMessage());
                            continue;
                        }
                    }
                }

            } else {
                StaticLogger.getLogger().debug("loading custom encoding {0}", df.toLocalPathStringNoTrailingSeparator());
                try {
                    addCustomEncoding(new InputProxy(df));
                } catch (Exception ex) {
                }
            }
        }
    }

    public static synchronized void addCustomEncoding(InputProxy encodingDefSource) throws Exception {
        try {
            EncodingCustom e = new EncodingCustom(encodingDefSource);
            encodings.put(IntBox.getCached(e.getCodepage()), e);
            StaticLogger.getLogger().info("added custom encoding '" + e.getEncodingName()
                    +"' for codepage " + e.getCodepage()
                    + " [" + e.getSource() + "]");
        } catch (Exception ex) {
                StaticLogger.getLogger().warn("could not read custom encoding '"
                    + encodingDefSource.toString()
                    + "': " + ex.getMessage());
            throw ex;
        }
    }


    public void loadUnicodeMap(InputProxy mapDef) throws Exception {

        if (mapDef == null) {
            logger.verbose("No Unicode output map specified, using built-in default mapping.");
            outputMap = new HashMap<Integer,String>();
            entityCodes = new HashMap<String,Integer>();
            loadBuiltinMappings();
            mapSource = null;
            mapLastModified = 0l;
            return;
        }

        if (mapDef.getSystemId().equals(mapSource)
                && (mapDef.getSystemId().startsWith("/de/lanrovia/") // built-in resource
                    || new DiskFile(mapDef.getSystemId()).getFile().lastModified() <= mapLastModified)) {


            logger.verbose("using cached Unicode map {0}", mapSource);
            mapDef.close();
            return;

        } else {
            outputMap = new HashMap<Integer,String>();
            entityCodes = new HashMap<String,Integer>();
            mapSource = mapDef.getSystemId();
            if (! mapDef.getSystemId().startsWith("/de/lanrovia/")) {
                mapLastModified = new DiskFile(mapDef.getSystemId()).getFile().lastModified();
            }
            logger.verbose("loading new Unicode map {0}", mapSource);
        }

        Reader mapReader;

        try {
            mapReader = mapDef.getCharacterStream();
            if (mapReader == null) throw new Exception("(specified resource not found)");
        } catch (Exception ex) {
            throw new Exception("cannot read Unicode Translation Map '"+ mapDef.getSystemId() + "': "+ex.getMessage());
        }

        parseMapping(mapReader);
        mapDef.close();

    }

    public void loadUnicodeMapFromString(String mapDef) throws Exception {
        mapSource = null;
        mapLastModified = 0l;
        if (mapDef == null || mapDef.trim().length() == 0) {
            logger.verbose("Unicode Translation Map is empty, using built-in default mapping.");
            outputMap = new HashMap<Integer,String>();
            entityCodes = new HashMap<String,Integer>();
            loadBuiltinMappings();
        } else {
            outputMap = new HashMap<Integer,String>();
            entityCodes = new HashMap<String,Integer>();
            logger.verbose("loading new Unicode Translation Map from string: {0}",
                    mapDef.substring(0, Math.min(40,mapDef.length())) + (mapDef.length() > 40 ? "..." : ""));
            parseMapping(new StringReader(mapDef));
        }

    }

    private String mapSource = null;
    private long mapLastModified = 0l;

    public void parseMapping(Reader r) {
        try {
            LineNumberReader rdr = new LineNumberReader(r);

            String line;

            // ends with an exception at end of input
            while (true) {

                line = rdr.readLine().trim();

                if (line.length() < 3) continue;           // most likely this is an empty line; all key value pairs must be at least 3 characters long

                switch (line.charAt(0)) {
                    case 0x0020 :                                   // white space
                    case 0x0023 :                                   // #
                    case 0x002a :                                   // *
                    case 0x002f :                                   // /
                    case 0x003b : continue;                         // ;
                }

                if (line.charAt(0) == '@') {
                    if (line.startsWith("@option-default-mapping") || line.startsWith("@charref")) {
                        StringTokenizer st = new StringTokenizer(line.startsWith("@option-default-mapping") ? line.substring("@option-default-mapping".length()) : line.substring("@charref".length())," ",false);
                        String format = "&#x{1};";
                        String beginKey = st.nextToken();
                        String endKey = st.nextToken();
                        String key = st.nextToken();
                        int ref ;
                        int begin;
                        int end;
                        int type = 0;

                        try {
                            begin = (int) parseNumber(rdr.getLineNumber(), beginKey);
                            end = (int) parseNumber(rdr.getLineNumber(), endKey);
                            if (key.equalsIgnoreCase("decimalNumericalEntities") || key.equalsIgnoreCase("dec")) {
                                type = 1;
                            } else if (key.equalsIgnoreCase("hexadecimalNumericalEntities") || key.equalsIgnoreCase("hex")) {
                                type = 2;
                            } else if (key.equalsIgnoreCase("namedEntities") || key.equalsIgnoreCase("named")) {
                                type = 3;
                            } else if (key.equalsIgnoreCase("pattern")) {
                                type = 4;
                            } else {
                                logger.error(new StringBuilder()
                                        .append("Error in Unicode output mapping table (")
                                        .append(mapSource).append(", line ")
                                        .append(rdr.getLineNumber())
                                        .append("): key '")
                                        .append(key)
                                        .append("' not supported for ")
                                        .append("@charref").toString());
                                continue;
                            }

                            if (type == 4) {
                                format = line.substring(line.indexOf("\"")).trim();
                                ref = format.lastIndexOf("\"");
                                if (ref == 0) {
                                    throw new IllegalArgumentException("Error in Unicode Translation Map ("
                                            + mapSource
                                            + ", line " + rdr.getLineNumber()
                                            + "): missing end qotes in format string");
                                }
                                format = format.substring(1, ref).intern();
                            }

                            for (int i = begin; i <= end; i++) {
                                switch (type) {
                                    case 1 :
                                        outputMap.put(Integer.valueOf(i), "&#"+Integer.toString(i, 10).toUpperCase() + ";");
                                        break;
                                    case 2:
                                        outputMap.put(Integer.valueOf(i), "&#x"+Integer.toString(i, 16).toUpperCase() + ";");
                                        break;
                                    case 3:
                                        String s = (String) namedEntities.get(Integer.toString(i));
                                        if (s != null) {
                                            s = parseCharValue(rdr.getLineNumber(), s);
                                            outputMap.put(Integer.valueOf(i), s);
                                        }
                                        break;
                                    case 4:
                                        outputMap.put(Integer.valueOf(i),
                                            MessageFormat.format(format,
                                                Integer.toString(i),
                                                Integer.toHexString(i),
                                                new String(Character.toChars(i))));
                                        break;
                                }
                            }
                        } catch (Exception ex) {
                            logger.error(new StringBuilder()
                                    .append("Error in Unicode output mapping table (")
                                    .append(mapSource).append(", line ")
                                    .append(rdr.getLineNumber())
                                    .append("): error in ")
                                    .append("@charref").append(" statement [")
                                    .append(ex.getMessage()).append("]").toString());
                        }

                    } else if (line.startsWith("@fill")) {
                        StringTokenizer st = new StringTokenizer(line.substring("@fill".length()), " ", false);
                        String beginKey = st.nextToken();
                        String endKey = st.nextToken();
                        long begin;
                        long end;
                        String value;

                        // value
                        try {
                            value = parseCharValue(rdr.getLineNumber(), st.nextToken());
                        } catch (IllegalArgumentException ex) {
                            logger.error(new StringBuilder()
                                    .append("Error in Unicode output mapping table (")
                                    .append(mapSource).append(", line ")
                                    .append(rdr.getLineNumber())
                                    .append("): error in ")
                                    .append("@fill").append(" statement [")
                                    .append(ex.getMessage()).append("]").toString());
                            continue;
                        }
                        try {
                           begin = Integer.parseInt(beginKey);
                           end = Integer.parseInt(endKey);
                           for (int i = (int)begin; i <= (int)end; i++) {
                                outputMap.put(Integer.valueOf(i), value);
                           }
                        } catch (Exception ex) {
                            logger.error(new StringBuilder()
                                .append("Error in Unicode output mapping table (")
                                .append(mapSource).append(", line ")
                                .append(rdr.getLineNumber())
                                .append("): error in ")
                                .append("@fill").append(" statement [")
                                .append(ex.getMessage()).append("]").toString());
                        }

                    } else if (line.startsWith("@invalid-xmlchar-attr")) {
                        String format = line.substring("@invalid-xmlchar-attr".length()).trim();
                        if (format.charAt(0) == '"') {
                            int ref = format.lastIndexOf("\"");
                            if (ref == 0) {
                                throw new IllegalArgumentException("Error in Unicode Translation Map ("
                                        + mapSource
                                        + ", line " + rdr.getLineNumber()
                                        + "): missing end qotes in literal");
                            }
                            invalidCharAttrFormat = format.substring(1, ref).intern();
                        } else {
                            invalidCharAttrFormat = format;
                        }

                    } else if (line.startsWith("@invalid-xmlchar")) {
                        String format = line.substring("@invalid-xmlchar".length()).trim();
                        if (format.charAt(0) == '"') {
                            int ref = format.lastIndexOf("\"");
                            if (ref == 0) {
                                throw new IllegalArgumentException("Error in Unicode Translation Map ("
                                        + mapSource
                                        + ", line " + rdr.getLineNumber()
                                        + "): missing end qotes in literal");
                            }
                            invalidCharFormat = format.substring(1, ref).intern();
                        } else {
                            invalidCharFormat = format;
                        }
                    }
                    continue;
                }

                // key=value statement
                int intPos = line.indexOf('=');

                long key;
                long value = -1l;

                if (intPos == -1) {
                    logger.error(new StringBuilder()
                            .append("Error in Unicode output mapping table (")
                            .append(mapSource).append(", line ")
                            .append(rdr.getLineNumber())
                            .append("): missing value separator '").append('=').append("'").toString());
                    continue;
                }

                try {
                    key = parseNumber(rdr.getLineNumber(), line.substring(0, intPos));
                } catch (IllegalArgumentException ex) {
                    logger.error(ex.getMessage());
                    continue;
                }

                if (key < 0) continue; // negative keys are ignored

                String char_ = null;

                // resolve and assign the value to the key
                try {
                    char_ = parseCharValue(rdr.getLineNumber(), line.substring(intPos + 1));
                    outputMap.put(Integer.valueOf((int) key), char_);
                    if (char_.startsWith("&") && char_.endsWith(";")) {
                        entityCodes.put(char_, IntBox.getCached((int) key));
                    }
                } catch (IllegalArgumentException ex) {
                    logger.error(ex.getMessage());
                    continue;
                }

            }

        } catch (Exception ex) {
            return;
        }
    }

    void putMapping(int key, String value) {
        outputMap.put(Integer.valueOf(key), value);
        if (value.startsWith("&") && value.endsWith(";")) {
            entityCodes.put(value, IntBox.getCached(key));
        }
    }

    void loadBuiltinMappings() {
        // add mappings for special characters
        putMapping('\u000c', ""); // form feed character
        putMapping('\uE002', ""); // PUA character, discarded
        putMapping('\uE003', "\u00ad"); // PUA character, mapped to soft hyphen

    }

    public Map<String,Integer> getEntityCodes() {
        return entityCodes;
    }

    private long parseNumber(int lineNo, String spec) throws IllegalArgumentException {
        long retval = -1l;

        if (spec.startsWith("0x") || spec.startsWith("0X")) {
            try {
                retval = Long.parseLong(spec.substring(2), 16);
            } catch (Exception ex) {
                throw new IllegalArgumentException("Error in Unicode output mapping table ("
                        + mapSource
                        + ", line "  + lineNo
                        + "): invalid hex number" );
            }
        }
        else if (spec.startsWith("$")) {
            try {
                retval = Long.parseLong(spec.substring(1), 16);
            } catch (Exception ex) {
                throw new IllegalArgumentException("Error in Unicode output mapping table ("
                        + mapSource
                        + ", line "  + lineNo
                        + "): invalid hex number" );
            }
        }
        else {
            try {
                retval = Long.parseLong(spec.substring(0), 10);
            } catch (Exception ex) {
                throw new IllegalArgumentException("Error in Unicode output mapping table ("
                        + mapSource
                        + ", line " + lineNo
                        + "): invalid decimal number" );
            }
        }

        return retval;
    }

    private String parseCharValue(int lineNo, String spec) throws IllegalArgumentException {
        spec = spec.trim();

        if (spec.charAt(0) == '"') {
            int ref = spec.lastIndexOf("\"");
            if (ref == 0) {
                throw new IllegalArgumentException("Error in Unicode output mapping table ("
                    + mapSource
                    + ", line " + lineNo
                    + "): missing end qotes in literal");
            }
            return spec.substring(1, ref).intern();
        }

        if (spec.startsWith("0x") || spec.startsWith("0X")) {
            try {
                return new String(Character.toChars((int)Long.parseLong(spec.substring(2), 16)));
            } catch (Exception ex) {
                throw new IllegalArgumentException("Error in Unicode output mapping table ("
                        + mapSource
                        + ", line " + lineNo
                        + "): invalid hex number assignment" );
            }
        }
        else if (spec.startsWith("$")) {
            try {
                return new String(Character.toChars((int)Long.parseLong(spec.substring(1), 16)));
            } catch (Exception ex) {
                throw new IllegalArgumentException("Error in Unicode output mapping table ("
                        + mapSource
                        + ", line " + lineNo
                        + "): invalid hex number assignment" );
            }
        }
        else {
            try {
                return new String(Character.toChars((int)Long.parseLong(spec, 10)));
            } catch (Exception ex) {
                throw new IllegalArgumentException("Error in Unicode output mapping table ("
                        + mapSource
                        + ", line " + lineNo
                        + "): invalid decimal number assignment" );
            }
        }
    }

    private Properties namedEntities;
    public static class EncodingFileFilter extends FileFilter implements FilenameFilter {
        @Override
        public boolean accept(File dir, String name) {
            if (name.endsWith(".encoding")) {
                return true;
            }
            return false;
        }

        @Override
        public boolean accept(File f) {
            if (f.getAbsolutePath().endsWith(".encoding")) {
                return true;
            }
            return false;
        }

        @Override
        public String getDescription() {
            return "Custom Encodings (*.encoding)";
        }

    }

}
