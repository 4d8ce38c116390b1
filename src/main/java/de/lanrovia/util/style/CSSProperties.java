/*
 * Keeps a two-way mapping between integer property ids and CSS property names, covering both
 * standard names and custom names that start with "-ilx-". It also holds a per-id table of traits
 * and a per-id table of default values, and has helpers that escape arbitrary text into a CSS
 * class selector or a CSS property value. All tables are static and are filled by three static
 * initializer blocks when the class loads. They run in textual order: names first, then the
 * name-to-id index built from them, then traits, then defaults. After loading, the public lookups
 * only read these tables, so callers need no set-up call.
 */
package de.lanrovia.util.style;

import de.lanrovia.util.MeasureUnit;
import de.lanrovia.util.Utility;
import de.lanrovia.util.style.val.CSSValue;

import java.util.Hashtable;
import java.util.Stack;

/**
 * Provides the CSS property names and ids and some additional custom CSS property ids.
 *
 */
public class CSSProperties {

    /**
     * Most non-standard names in the name table are built by putting this in front of them, so
     * kCSS_CharacterStyle is registered as "-ilx-character-style". Standard CSS names such as
     * "color" are stored bare. The kCSSVal_ entries use kCustomCSSValPrefix instead, so they carry
     * no leading hyphen.
     */
    public static final String kCustomCSSPrefix = "-ilx-";
    // used in HTML class names with format prefix
    public static final String kCustomCSSPrefixForAttribute = "ilx-";
    // used in class selectors without format prefix
    public static final String kCustomCSSValPrefix = "ilx-";

    /**
     * Each inner array is either a single character matched exactly or a two-character inclusive
     * range, which is the form matchesCharRanges reads. Only ASCII letters and underscore may
     * start an identifier unescaped, so a leading digit, hyphen or non-ASCII letter always goes
     * down an escape branch.
     */
    private static final char[][] identStartRanges = { {'A', 'Z'}, {'_'}, {'a', 'z'}};
    /**
     * Later positions also accept the hyphen and ASCII digits, so "h1" and "a-b" pass through with
     * no escaping at all. Letters outside ASCII are not listed, so they are escaped wherever they
     * occur.
     */
    private static final char[][] identPartRanges = { {'-'}, {'0', '9'}, {'A', 'Z'}, {'_'}, {'a', 'z'}};

    /**
     * Converts an arbitrary string into a valid CSS class selector.
     * Returns a fixed placeholder selector if the result would be empty.
     */
    static public String makeValidCSS2Identifier(String s) {
        // A null argument throws NullPointerException here. The extra ten chars of capacity are
        // only a starting size for a few escapes; the builder grows if more output is needed.
        StringBuilder ss = new StringBuilder(s.length() + 10);
        // The flag is reset on every pass, so only index 0 is checked against the start rules and
        // every later character is checked against the part rules.
        boolean isLeadout = false;
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            isLeadout = i == 0;
            // Can't have spaces in valid CSS identifier!
            // However, heading1 and heading 1 are completely different styles...
            if (ch == ' ' || ch == '\t') {
                // The swap happens before any range test. Because 0xA0 is in neither table, the
                // space then takes an escape branch rather than being dropped, so "heading 1" and
                // "heading1" produce different selectors. A tab is mapped the same way, which
                // means a tab and a space in the same position yield identical output.
                ch = (char) 0xA0; // non-breaking space is a valid CSS <nmchar>, so allow it!
            }
            if (isLeadout) {
                // Example: for "Normal", 'N' falls in the 'A'..'Z' range and is copied; the
                // remaining letters pass the part test, so the result is "Normal" unchanged.
                if (matchesCharRanges(ch, identStartRanges)) {
                    ss.append(ch);
                } else if ( ch == '-' ) {
                    // A leading hyphen gets a single backslash, so "-x" becomes "\-x". This
                    // differs from a hyphen at a later position, which is copied as is.
                    ss.append("\\-");
                } else {
                    // hex escape, terminated by a space if shorter than six digits
                    String hex = Utility.toHexString(ch,-6,true);
                    ss.append('\\').append(hex);
                    // In CSS a hex escape reads up to six hex digits. The trailing space ends a
                    // shorter escape, so a following character that is itself a hex digit, such as
                    // the 's'… or a 'b' or '4', is not swallowed into the escape value.
                    if (hex.length() < 6) {
                        ss.append(' ');
                    }
                }
            } else { // <IDENT-PART>
                // Example: in "h1:x", 'h' passed the start test, then '1' and 'x' pass this part
                // test, while ':' falls through to the next branch.
                if (matchesCharRanges(ch, identPartRanges)) {
                    ss.append(ch);
                } else if (ch == ':' || ch == '-' || ch == '\\') {
                    // The colon and the backslash take a one-character escape, so "h1:x" becomes
                    // "h1\:x" and a backslash in the input is written as two backslashes.
                    ss.append('\\').append( ch );
                } else {
                    // hex escape, terminated by a space if shorter than six digits
                    String hex = Utility.toHexString(ch,-6,true);
                    // Every other character, such as '.', '#', '/', a non-ASCII letter or the
                    // non-breaking space mapped from a blank, is written as a hex escape. The same
                    // space terminator rule applies here.
                    ss.append('\\').append(hex);
                    if (hex.length() < 6) {
                        ss.append(' ');
                    }
                }
            }
        }

        // Each input character appends at least one output character, so the result can only be
        // empty when s itself is empty.
        final String ident = ss.toString();
        if (ident.length() == 0) {
           // An empty input therefore returns this fixed placeholder selector instead of an empty
           // string, which would not be a usable selector.
           return "upCast-unknown-css-class-selector";
        }
        return ident;
    }

    /**
     * A single class value coming from the html document.
     * @param s the class name to transform.
     * @returns the class name with non-breaking spaces turned back into spaces.
     */
    static public String normalizeSingleClassValue(String s) {
        // Every U+00A0 in s is replaced, including one that was in the source text before any
        // mapping. A tab that makeValidCSS2Identifier mapped to 0xA0 comes back as a plain space,
        // so the round trip does not restore tabs. A null argument throws NullPointerException.
        String result = s.replace((char) 0xA0, ' '); // undo the space to nbsp mapping of makeValidCSS2Identifier()
        return result;
    }

    /**
     * to be used in img@scr, as well as values in CSS properties.
     */
    static public String makeValidCSS2PropertyValue(String s) {
        // The capacity equals the input length, which is exact when no character needs escaping. A
        // null argument throws NullPointerException.
        StringBuilder ss = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            // A character is kept only if it lies between 0x20 and 0x7F inclusive and is none of
            // the single quote, double quote, ampersand, less-than, greater-than or backslash. So
            // the plain space is kept, while control characters and all non-ASCII characters are
            // escaped.
            if (ch >= 0x20 && ch < 0x80 && ch != 0x27 // '
                    && ch != 0x22 // "
                    && ch != 0x26 // &
                    && ch != 0x3C // <
                    && ch != 0x3E // >
                    && ch != 0x5C) { // backslash
                // Example: for "a'b", the 'a' and the 'b' pass the test and are copied, and only
                // the quote between them is turned into an escape.
                ss.append(ch);
            } else {
                // Unlike the identifier helper, there is no first-character rule and no
                // placeholder. An empty input returns an empty string, and a leading digit or
                // hyphen is kept as is.
                String hex = Utility.toHexString(ch,-6,true);
                ss.append('\\').append(hex);
                // a hex escape shorter than six digits must be terminated by a space
                if (hex.length() < 6) {
                    // The space ends an escape of fewer than six digits. Without it, a following
                    // hex-digit character would be read as part of the escape and change which
                    // character it denotes.
                    ss.append(" ");
                }
            }
        }
        return ss.toString();
    }

    /**
     * This is a linear scan that returns true on the first hit. A two-element array is an
     * inclusive range and a one-element array is an exact match. An inner array longer than two
     * uses only its first two chars, and an empty inner array would throw at range[0]. Example:
     * '5' against identPartRanges misses {'-'}, then hits {'0','9'} and returns true.
     */
    private static boolean matchesCharRanges(char ch, char[][] chRanges) {
        for (int i = 0; i < chRanges.length; i++) {
            char[] range = chRanges[i];
            if (range.length > 1) {
                if (ch >= range[0] && ch <= range[1]) {
                    return true;
                }
            } else {
                if (ch == range[0]) {
                    return true;
                }
            }
        }
        return false;
    }

    public static int translateToId(String sPropName) {
       try {
           // Every failure collapses to kCSS_UNKNOWN_PROPERTY (0). A null name makes Hashtable.get
           // throw NullPointerException. A name that is not registered makes get return null, and
           // intValue then throws. Both are caught. Matching is exact and case-sensitive, so
           // "color" gives 3 but "Color" gives 0.
           return ((Integer) propertyIds.get(sPropName)).intValue();
       } catch (Exception e) {
           return kCSS_UNKNOWN_PROPERTY;
       }
    }

    public static final String translateToName(int id) {
        // The array has kMaxProperties + 1 = 332 slots. Any id below 0 or above 331 therefore
        // throws ArrayIndexOutOfBoundsException instead of reaching the null check.
        String name = propertyNames[id];
        // A slot is null when the static block never names it. This covers ids with no constant,
        // such as 31, 85 and 105 to 205, and also ids that have constants but no name, such as
        // kCSS_ListNumberBefore (32). Example: translateToName(32) prints "property name lookup
        // failed for id=32" to stderr and returns null. Callers must therefore handle a null
        // result, because no exception is raised.
        if (name == null) {
            System.err.println("property name lookup failed for id="+id);
        }
        return name;
    }


    // CSSProperties types
    public static final int kCSS_UNKNOWN_PROPERTY = 0;
    /**
     * Each id is used directly as an index into propertyNames. It must therefore be unique and
     * below kMaxProperties so that the index-building loop registers its name.
     */
    public static final int kCSS_FontFamily = 1;
    public static final int kCSS_FontSize = 2;
    public static final int kCSS_Color = 3;
    /**
     * This is registered as "-ilx-additive", and its default is the identifier "true" rather than
     * a boolean value.
     */
    public static final int kCSS_Additive = 4;

    // Document specific styles
    public static final int kCSS_PCDATA = 5;
    public static final int kCSS_CharacterStyle = 6;
    public static final int kCSS_ParagraphStyle = 7;

    // Custom Borders
    public static final int kCSS_BorderTopWidth = 8;
    /**
     * The per-side width, color and style ids 8 to 19 use standard CSS names. Their defaults are a
     * zero width in twips, style "none", and a color that aliases kCSS_Color.
     */
    public static final int kCSS_BorderRightWidth = 9;
    public static final int kCSS_BorderBottomWidth = 10;
    public static final int kCSS_BorderLeftWidth = 11;
    public static final int kCSS_BorderTopColor = 12;
    public static final int kCSS_BorderRightColor = 13;
    public static final int kCSS_BorderBottomColor = 14;
    public static final int kCSS_BorderLeftColor = 15;
    public static final int kCSS_BorderTopStyle = 16;
    public static final int kCSS_BorderRightStyle = 17;
    public static final int kCSS_BorderBottomStyle = 18;
    public static final int kCSS_BorderLeftStyle = 19;
    /**
     * The inside-border ids 20 to 25 have no standard CSS counterpart, so their names carry the
     * custom prefix. Their defaults mirror the outer sides: "none", an alias of color, and zero
     * twips.
     */
    public static final int kCSS_BorderHorizontalInsideStyle = 20;
    public static final int kCSS_BorderVerticalInsideStyle = 21;
    public static final int kCSS_BorderHorizontalInsideColor = 22;
    public static final int kCSS_BorderVerticalInsideColor = 23;
    public static final int kCSS_BorderHorizontalInsideWidth = 24;
    public static final int kCSS_BorderVerticalInsideWidth = 25;

    public static final int kCSS_TextAlign = 26;
    public static final int kCSS_TextIndent = 27;
    /**
     * This is registered as "-ilx-internal-list-item-descr". Its default wraps a null object
     * rather than holding no default at all.
     */
    public static final int kCSS_InternalListItemDescription = 28;
    public static final int kCSS_ListStyleType = 29;
    public static final int kCSS_ListStylePosition = 30;

    /**
     * Ids 32 and 33 receive no name in the static block. translateToName therefore returns null
     * for them, and translateToId can never return them. Id 31 has no constant at all.
     */
    public static final int kCSS_ListNumberBefore = 32;
    public static final int kCSS_ListNumberAfter = 33;
    /**
     * The defaults for these are 16 cm and 11 inches. The margin traits refer to width and height
     * by id.
     */
    public static final int kCSS_Width = 34;
    public static final int kCSS_Height = 35;

    /**
     * The four margins share a trait shape: computed value, flag true, and a reference to
     * kCSS_Height for top and bottom or kCSS_Width for left and right.
     */
    public static final int kCSS_MarginLeft = 36;
    public static final int kCSS_MarginRight = 37;
    public static final int kCSS_MarginTop = 38;
    public static final int kCSS_MarginBottom = 39;

    /**
     * The paddings get zero-twip defaults but, unlike the margins, no traits entry.
     * getPropertyTraits therefore returns null for them.
     */
    public static final int kCSS_PaddingLeft = 40;
    public static final int kCSS_PaddingRight = 41;
    public static final int kCSS_PaddingTop = 42;
    public static final int kCSS_PaddingBottom = 43;

    public static final int kCSS_TextDecoration = 44;
    public static final int kCSS_FontVariant = 45;
    public static final int kCSS_FontWeight = 46;
    public static final int kCSS_TextTransform = 47;
    public static final int kCSS_VerticalAlign = 48;
    public static final int kCSS_FontStyle = 49;
    public static final int kCSS_BackgroundColor = 50;

    public static final int kCSS_Widows = 51;
    public static final int kCSS_Orphans = 52;
    /**
     * The three page-break ids default to the auto value created by CSSValue.createAuto. Of the
     * three, only page-break-inside has a traits entry.
     */
    public static final int kCSS_PageBreakBefore = 53;
    public static final int kCSS_PageBreakInside = 54;
    public static final int kCSS_PageBreakAfter = 55;
    public static final int kCSS_Display = 56;
    public static final int kCSS_LineHeight = 57;
    public static final int kCSS_Float = 58;
    public static final int kCSS_Clear = 59;
    /**
     * This is registered as "text-underline-style" with no custom prefix, although no standard CSS
     * property has that name. Its default is "none", and the matching color id aliases kCSS_Color.
     */
    public static final int kCSS_TextUnderlineStyle = 60;
    public static final int kCSS_TextUnderlineMode = 61;
    public static final int kCSS_Page = 62;

    public static final int kCSS_BorderSpacing = 63;
    public static final int kCSS_WordBreakInside = 64;
    public static final int kCSS_Direction = 65;
    public static final int kCSS_EmptyCells = 66;
    public static final int kCSS_FontStretch = 67;
    public static final int kCSS_FontSizeAdjust = 68;
    public static final int kCSS_LetterSpacing = 69;
    public static final int kCSS_ListStyleImage = 70;
    public static final int kCSS_Quotes = 71;
    public static final int kCSS_WhiteSpace = 72;
    public static final int kCSS_WordSpacing = 73;

    // CSS absolute positioning properties
    public static final int kCSS_Position = 74;
    public static final int kCSS_Top = 75;
    public static final int kCSS_Right = 76;
    public static final int kCSS_Bottom = 77;
    public static final int kCSS_Left = 78;
    public static final int kCSS_ZIndex = 79;

   /**
    * These shorthand ids use the standard names "border-color", "border-style" and "border-width",
    * but no default or traits are set for them.
    */
   public static final int kCSS_BorderColor = 80;
   public static final int kCSS_BorderStyle = 81;
   public static final int kCSS_BorderWidth = 82;

    public static final int kCSS_TextUnderlineColor = 83;
    public static final int kCSS_TextLineThroughStyle = 84;
    
    /**
     * The kCSSVal_ constants share the same numeric id space as the properties. Their names use
     * kCustomCSSValPrefix, so they read as "ilx-engrave" and so on without a leading hyphen.
     * Because the loop registers them too, translateToId("ilx-engrave") returns 86. Id 85 has no
     * constant.
     */
    public static final int kCSSVal_Engrave = 86;
    public static final int kCSSVal_Emboss = 87;
    public static final int kCSSVal_Shadow = 88;
    public static final int kCSSVal_Outline = 89;

    public static final int kCSS_AltText = 90;          // for identifying text descriptions of images
    /**
     * These are registered under custom names such as "-ilx-column-count" rather than the standard
     * CSS column names, and they have no default values.
     */
    public static final int kCSS_ColumnCount = 91;
    public static final int kCSS_ColumnWidth = 92;
    public static final int kCSS_ColumnGap = 93;
    public static final int kCSS_ColumnRule = 94;
    public static final int kCSS_NoteMarker = 95;         // for footnote or endnote markers
    /**
     * This defaults to "separate" and carries a specified-value trait.
     */
    public static final int kCSS_BlockBorderMode = 96;

    /**
     * These are the only custom names whose "-ilx-" prefix is written out literally in the static
     * block instead of using kCustomCSSPrefix.
     */
    public static final int kCSS_WrapDistanceHorizontal = 97;
    public static final int kCSS_WrapDistanceVertical = 98;

    /**
     * The list level defaults to integer 0. The kCSSVal_DisplayBlock ids that follow, 100 to 104,
     * are named with the value prefix, for example "ilx-block-list".
     */
    public static final int kCSS_ListLevel = 99;
    public static final int kCSSVal_DisplayBlockLogicalUnit = 100;
    public static final int kCSSVal_DisplayBlockPhysicalUnit = 101;
    public static final int kCSSVal_DisplayBlockFootnote = 102;
    public static final int kCSSVal_DisplayBlockAnnotation = 103;
    public static final int kCSSVal_DisplayBlockList = 104;

    // SVT-specific properties
    public static final int kCSS_EditingRights = 206;

    // Generic font families
    public static final int kCSS_FontFamilyGeneric = 207;

    /**
     * Numbering jumps from 104 to 206. No constant exists for 105 to 205, so those slots in
     * propertyNames stay null for the lifetime of the class.
     */
    public static final int kCSS_TextVisibility = 208;
    public static final int kCSS_BorderSpacingHorizontal = 209;
    public static final int kCSS_BorderSpacingVertical = 210;
    public static final int kCSS_ListNumberingAbsolute = 211;

    public static final int kCSS_BorderHorizontalInside = 212;
    public static final int kCSS_BorderVerticalInside = 213;
    /**
     * The image-source id defaults to the identifier "embed", and the xml-lang id to "en".
     */
    public static final int kCSS_ImageSource = 214;
    /**
     * The tab-stops default is an empty list built by CSSValue.createList.
     */
    public static final int kCSS_TabStops = 215;
    public static final int kCSS_XmlLang = 216;
    public static final int kCSS_ListGroup = 217;
    /**
     * The list-marker ids register as "-ilx-marker-format", "-ilx-marker-align",
     * "-ilx-marker-follow" and "-ilx-marker-offset". These names are not derived from the constant
     * names, so a lookup by name must use these exact strings.
     */
    public static final int kCSS_ListMarkerTemplate = 218;
    public static final int kCSS_ListMarkerAlign = 219;
    public static final int kCSS_ListMarkerFollow = 220;
    public static final int kCSS_ListMarkerOffset = 221;
    public static final int kCSS_Gutter = 222;
    public static final int kCSS_FacingPages = 223;
    public static final int kCSS_MirrorMargins = 224;
    public static final int kCSS_HeaderOffset = 225;
    public static final int kCSS_FooterOffset = 226;
    /**
     * This is registered as "rtf-font-family" with no prefix. Its default is the identifier
     * "roman", while kCSS_FontFamily defaults to the string "Times".
     */
    public static final int kCSS_RTFFontFamily = 227;
    public static final int kCSS_UnicodeOffset = 228;
    /**
     * This id is registered as "-ilx-paragraph-outline-level", separately from kCSS_OutlineLevel
     * ("-ilx-outline-level"). Both names therefore resolve through translateToId to different ids.
     */
    public static final int kCSS_ParagraphOutlineLevel_LEGACY = 229;
    public static final int kCSS_ReferencePresentationType = 230;
    public static final int kCSS_FontFamilyDefault = 231;
    public static final int kCSS_FootnoteStyleType = 232;
    public static final int kCSS_FootnoteNumberingPolicy = 233;
    public static final int kCSS_FootnotePosition = 234;
    
    /**
     * Cell, plain and row border ids 235 to 250 are all named with the custom prefix, for example
     * "-ilx-cell-border-top" and "-ilx-row-border-v". None of them has a default value.
     */
    public static final int kCSS_CellBorderTop = 235;
    public static final int kCSS_CellBorderRight = 236;
    public static final int kCSS_CellBorderBottom = 237;
    public static final int kCSS_CellBorderLeft = 238;
    public static final int kCSS_TableRowGroup = 239;

    public static final int kCSS_BorderTop = 240;
    public static final int kCSS_BorderRight = 241;
    public static final int kCSS_BorderBottom = 242;
    public static final int kCSS_BorderLeft = 243;
    public static final int kCSS_BorderCharacter = 244;

    public static final int kCSS_RowBorderTop = 245;
    public static final int kCSS_RowBorderRight = 246;
    public static final int kCSS_RowBorderBottom = 247;
    public static final int kCSS_RowBorderLeft = 248;
    public static final int kCSS_RowBorderV = 249;
    public static final int kCSS_RowBorderH = 250;

    /**
     * Id 251 has a constant but receives no name, so translateToName(251) logs and returns null.
     */
    public static final int kCSS_BorderTopStyleChar = 251;
    /**
     * This is registered as "-ilx-rtfleftdelta", not under a name built from the constant, and it
     * defaults to zero twips.
     */
    public static final int kCSS_LeftIndent = 252;
    public static final int kCSS_TableNesting = 253;
    public static final int kCSS_Codepage = 254;
    public static final int kCSS_UnicodeSkipCount = 255;
    public static final int kCSS_EndnoteStyleType = 256;
    public static final int kCSS_EndnoteNumberingPolicy = 257;
    public static final int kCSS_EndnotePosition = 258;
    public static final int kCSS_FollowingStyle = 259;


    public static final int kCSS_AllSpaceTreatment = 260;
    public static final int kCSS_WrapOption = 261;
    public static final int kCSS_LinefeedTreatment = 262;
    public static final int kCSS_WhiteSpaceTreatment = 263;
    /**
     * This is registered as "-ilx-bookmark-id".
     */
    public static final int kCSS_ID = 264;

    public static final int kCSS_MinWidth = 265;
    public static final int kCSS_MaxWidth = 266;
    public static final int kCSS_MinHeight = 267;
    public static final int kCSS_MaxHeight = 268;
    public static final int kCSS_Overflow = 269;
    public static final int kCSS_TableLayout = 270;
    public static final int kCSS_PageBreakBeforeSymbol = 271;
    public static final int kCSS_ListMarkerFontFamily = 272;
    public static final int kCSS_ListMarkerFontSize = 273;
    /**
     * These two are registered without a prefix, as "renderhint-unicode" and
     * "renderhint-fontswitch".
     */
    public static final int kCSS_UnicodeRenderingHint = 274;
    public static final int kCSS_FontswitchRenderingHint = 275;

    public static final int kCSS_StyleUpdate = 276;
    public static final int kCSS_PageNumberingStart = 277;
    public static final int kCSS_PageNumberingMode = 278;
    public static final int kCSS_PageNumberingStyle = 279;
    public static final int kCSS_AnnotationMarker = 280;
    public static final int kCSS_PaperOrientation = 281;
    public static final int kCSS_LineStackingStrategy = 282;
    public static final int kCSS_BorderCollapse = 283;
    public static final int kCSS_FootnoteNumberingStart = 284;
    public static final int kCSS_EndnoteNumberingStart = 285;
    public static final int kCSS_PagePaddingCalculationRef = 286;
    public static final int kCSS_StyleDisplay = 287;

    /**
     * The line-numbering group defaults to mode "off", state "suppress", start 1, interval 1 and
     * an auto distance.
     */
    public static final int kCSS_OutlineLevel = 288;
    public static final int kCSS_ListNumberingRestart = 289;
    public static final int kCSS_LineNumberingStart = 290;
    public static final int kCSS_LineNumberingMode = 291;
    public static final int kCSS_LineNumberingDistance = 292;
    public static final int kCSS_LineNumberingInterval = 293;
    public static final int kCSS_LineNumberingState = 294;

    public static final int kCSS_ParagraphClass = 295;
    public static final int kCSS_InlineClass = 296;
    /**
     * These are registered as "-ilx-size-width" and "-ilx-size-height". The word "page" does not
     * appear in these names.
     */
    public static final int kCSS_PageSizeWidth = 297;
    public static final int kCSS_PageSizeHeight = 298;
    public static final int kCSS_ContentRotation = 299;
    public static final int kCSS_PositionReferenceHorizontal = 300;
    public static final int kCSS_PositionReferenceVertical = 301;
    public static final int kCSS_VerticalAlignment = 302;
    public static final int kCSS_HorizontalAlignment = 303;
    public static final int kCSS_ListStyleReference = 304;
    public static final int kCSS_DefaultTabSize = 305;
    public static final int kCSS_ListMarkerColor = 306;
    public static final int kCSS_DisplayAlign = 307;
    public static final int kCSS_WordListType = 308;
    public static final int kCSS_WordBaseStyle = 309;
    public static final int kCSS_WordStyleId = 310;
    public static final int kCSS_BaselineShift = 311;
    public static final int kCSS_TextLineThroughColor = 312;

    /**
     * Each of the two diagonal-style groups has a shorthand id plus width, color and style ids.
     * All are named with the custom prefix, and none has a default.
     */
    public static final int kCSS_BorderTlbr = 313;
    public static final int kCSS_BorderBltr = 314;
    public static final int kCSS_BorderTlbrWidth = 315;
    public static final int kCSS_BorderTlbrColor = 316;
    public static final int kCSS_BorderTlbrStyle = 317;
    public static final int kCSS_BorderBltrWidth = 318;
    public static final int kCSS_BorderBltrColor = 319;
    public static final int kCSS_BorderBltrStyle = 320;

    /**
     * The four cropping ids default to zero twips.
     */
    public static final int kCSS_CroppingTop = 321;
    public static final int kCSS_CroppingBottom = 322;
    public static final int kCSS_CroppingLeft = 323;
    public static final int kCSS_CroppingRight = 324;

    /**
     * The style-management ids 325 to 328 are named with the custom prefix. Their defaults are
     * "normal", auto, "alphabetic" and "all" respectively.
     */
    public static final int kCSS_StyleImportance = 325;
    public static final int kCSS_StylePriority = 326;
    public static final int kCSS_StyleSortOrder = 327;
    public static final int kCSS_StyleDisplayFilter = 328;

    public static final int kCSS_TableClass = 329;
    public static final int kCSS_HasTitlepage = 330;

    /**
     * This is one past the largest id in use (330). propertyNames is sized kMaxProperties + 1, but
     * the id loop stops below kMaxProperties. A new id must therefore take the value 331 and this
     * constant must be raised, or the new name will not be registered in propertyIds.
     */
    public static final int kMaxProperties = 331;

    // Maps property ids to property names (for CSS generation)
    private static String[] propertyNames = new String[kMaxProperties + 1];

    // Maps property names to ids.
    private static Hashtable propertyIds = new Hashtable();
      
    // initialize propertyNames and propertyIds.
    static {
        // Static field initializers and static blocks run in textual order. propertyNames and
        // propertyIds are declared above this block, so both already exist when these assignments
        // run.
        propertyNames[kCSS_UNKNOWN_PROPERTY] = kCustomCSSPrefix + "UNKNOWN-PROPERTY";
        propertyNames[kCSS_PCDATA] = "#PCDATA";
        propertyNames[kCSS_CharacterStyle] = kCustomCSSPrefix + "character-style";
        propertyNames[kCSS_ParagraphStyle] = kCustomCSSPrefix + "paragraph-style";

        propertyNames[kCSS_Color] = "color";
        propertyNames[kCSS_BackgroundColor] = "background-color";
        propertyNames[kCSS_FontFamily] = "font-family";
        propertyNames[kCSS_RTFFontFamily] = "rtf-font-family";
        propertyNames[kCSS_FontSize] = "font-size";
        propertyNames[kCSS_FontStyle] = "font-style";
        propertyNames[kCSS_FontWeight] = "font-weight";
        propertyNames[kCSS_FontVariant] = "font-variant";
        propertyNames[kCSS_TextDecoration] = "text-decoration";
        
        propertyNames[kCSS_TextUnderlineMode] = "text-underline-mode";
        propertyNames[kCSS_TextUnderlineStyle] = "text-underline-style";
        propertyNames[kCSS_TextUnderlineColor] = "text-underline-color";
        
        propertyNames[kCSS_TextLineThroughStyle] = "text-line-through-style";
        propertyNames[kCSS_TextLineThroughColor] = "text-line-through-color";

        propertyNames[kCSS_TextTransform] = "text-transform";
        propertyNames[kCSS_VerticalAlign] = "vertical-align";
        propertyNames[kCSS_LetterSpacing] = "letter-spacing";
        propertyNames[kCSS_FontSizeAdjust] = "font-size-adjust";
        propertyNames[kCSS_FontStretch] = "font-stretch";
        propertyNames[kCSS_LineHeight] = "line-height";
        propertyNames[kCSS_WordSpacing] = "word-spacing";
        propertyNames[kCSS_TextAlign] = "text-align";
        propertyNames[kCSS_TextIndent] = "text-indent";
        propertyNames[kCSS_WhiteSpace] = "white-space";
        propertyNames[kCSS_Direction] = "direction";
        propertyNames[kCSS_Quotes] = "quotes";

        propertyNames[kCSS_Top] = "top";
        propertyNames[kCSS_Bottom] = "bottom";
        propertyNames[kCSS_Left] = "left";
        propertyNames[kCSS_Right] = "right";
        propertyNames[kCSS_Width] = "width";
        propertyNames[kCSS_Height] = "height";
        propertyNames[kCSS_MinWidth] = "min-width";
        propertyNames[kCSS_MaxWidth] = "max-width";
        propertyNames[kCSS_MinHeight] = "min-height";
        propertyNames[kCSS_MaxHeight] = "max-height";

        propertyNames[kCSS_PaddingTop] = "padding-top";
        propertyNames[kCSS_PaddingBottom] = "padding-bottom";
        propertyNames[kCSS_PaddingLeft] = "padding-left";
        propertyNames[kCSS_PaddingRight] = "padding-right";
        propertyNames[kCSS_MarginTop] = "margin-top";
        propertyNames[kCSS_MarginBottom] = "margin-bottom";
        propertyNames[kCSS_MarginLeft] = "margin-left";
        propertyNames[kCSS_MarginRight] = "margin-right";
        // Here the "-ilx-" prefix is spelled out in the literal rather than taken from
        // kCustomCSSPrefix. Changing that constant would therefore leave these two names
        // unchanged.
        propertyNames[kCSS_WrapDistanceHorizontal] = "-ilx-wrap-distance-horizontal";
        propertyNames[kCSS_WrapDistanceVertical] = "-ilx-wrap-distance-vertical";

        propertyNames[kCSS_BorderLeftWidth] = "border-left-width";
        propertyNames[kCSS_BorderRightWidth] = "border-right-width";
        propertyNames[kCSS_BorderTopWidth] = "border-top-width";
        propertyNames[kCSS_BorderBottomWidth] = "border-bottom-width";
        propertyNames[kCSS_BorderLeftColor] = "border-left-color";
        propertyNames[kCSS_BorderRightColor] = "border-right-color";
        propertyNames[kCSS_BorderTopColor] = "border-top-color";
        propertyNames[kCSS_BorderBottomColor] = "border-bottom-color";
        propertyNames[kCSS_BorderLeftStyle] = "border-left-style";
        propertyNames[kCSS_BorderRightStyle] = "border-right-style";
        propertyNames[kCSS_BorderTopStyle] = "border-top-style";
        propertyNames[kCSS_BorderBottomStyle] = "border-bottom-style";
        propertyNames[kCSS_BorderColor] = "border-color";
        propertyNames[kCSS_BorderStyle] = "border-style";
        propertyNames[kCSS_BorderWidth] = "border-width";
        propertyNames[kCSS_BorderSpacing] = "border-spacing";
        propertyNames[kCSS_BorderCollapse] = "border-collapse";

        // The inside-border shorthands (ids 212 and 213) are named here next to their style parts,
        // but only the parts get default values.
        propertyNames[kCSS_BorderHorizontalInside] = kCustomCSSPrefix + "border-horizontal-inside";
        propertyNames[kCSS_BorderHorizontalInsideStyle] = kCustomCSSPrefix + "border-horizontal-inside-style";
        propertyNames[kCSS_BorderVerticalInside] = kCustomCSSPrefix + "border-vertical-inside";
        propertyNames[kCSS_BorderVerticalInsideStyle] = kCustomCSSPrefix + "border-vertical-inside-style";
        
        propertyNames[kCSS_BorderHorizontalInsideColor] = kCustomCSSPrefix + "border-horizontal-inside-color";
        propertyNames[kCSS_BorderVerticalInsideColor] = kCustomCSSPrefix + "border-vertical-inside-color";
        propertyNames[kCSS_BorderHorizontalInsideWidth] = kCustomCSSPrefix + "border-horizontal-inside-width";
        propertyNames[kCSS_BorderVerticalInsideWidth] = kCustomCSSPrefix + "border-vertical-inside-width";
        
        propertyNames[kCSS_BorderTlbrWidth] = kCustomCSSPrefix + "border-tlbr-width";
        propertyNames[kCSS_BorderTlbrColor] = kCustomCSSPrefix + "border-tlbr-color";
        propertyNames[kCSS_BorderTlbrStyle] = kCustomCSSPrefix + "border-tlbr-style";
        propertyNames[kCSS_BorderBltrWidth] = kCustomCSSPrefix + "border-bltr-width";
        propertyNames[kCSS_BorderBltrColor] = kCustomCSSPrefix + "border-bltr-color";
        propertyNames[kCSS_BorderBltrStyle] = kCustomCSSPrefix + "border-bltr-style";

        // The style-display id uses a custom name, while kCSS_Display on the next line keeps the
        // standard "display".
        propertyNames[kCSS_StyleDisplay]= kCustomCSSPrefix + "style-display";
        propertyNames[kCSS_Display]= "display";
        propertyNames[kCSS_StylePriority]= kCustomCSSPrefix + "style-priority";
        propertyNames[kCSS_BlockBorderMode] = kCustomCSSPrefix + "block-border-mode";
        propertyNames[kCSS_Additive] = kCustomCSSPrefix + "additive";

        propertyNames[kCSS_ListGroup] = kCustomCSSPrefix + "list-group";
        propertyNames[kCSS_ListStyleType] = "list-style-type";
        propertyNames[kCSS_ListStyleImage] = "list-style-image";
        propertyNames[kCSS_ListStyleReference] = kCustomCSSPrefix + "list-style-reference";
        propertyNames[kCSS_ListStylePosition] = "list-style-position";
        // Marker names drop the word "list", so the template id is "-ilx-marker-format" and the
        // follow id is "-ilx-marker-follow".
        propertyNames[kCSS_ListMarkerTemplate] = kCustomCSSPrefix + "marker-format";
        propertyNames[kCSS_ListMarkerAlign] = kCustomCSSPrefix + "marker-align";
        propertyNames[kCSS_ListMarkerFollow] = kCustomCSSPrefix + "marker-follow";
        propertyNames[kCSS_ListMarkerOffset] = kCustomCSSPrefix + "marker-offset";
        propertyNames[kCSS_ListNumberingAbsolute] = kCustomCSSPrefix + "list-numbering-absolute";
        propertyNames[kCSS_ListLevel] = kCustomCSSPrefix + "list-level";
        propertyNames[kCSS_ListMarkerFontFamily] = kCustomCSSPrefix + "marker-font-family";
        propertyNames[kCSS_ListMarkerFontSize] = kCustomCSSPrefix + "marker-font-size";
        propertyNames[kCSS_ListMarkerColor] = kCustomCSSPrefix + "marker-color";
        propertyNames[kCSS_ListNumberingRestart] = kCustomCSSPrefix + "list-numbering-restart";
        // internal
        propertyNames[kCSS_InternalListItemDescription] = kCustomCSSPrefix + "internal-list-item-descr";
        
        propertyNames[kCSS_Gutter] =  kCustomCSSPrefix + "gutter";
        propertyNames[kCSS_FacingPages] =  kCustomCSSPrefix + "facing-pages";
        propertyNames[kCSS_MirrorMargins] =  kCustomCSSPrefix + "mirror-margins";
        propertyNames[kCSS_HeaderOffset] =  kCustomCSSPrefix + "header-offset";
        propertyNames[kCSS_FooterOffset] =  kCustomCSSPrefix + "footer-offset";
        
        // no prefix for these
        propertyNames[kCSS_UnicodeOffset] =  "unicode-offset";
        propertyNames[kCSS_UnicodeRenderingHint] =  "renderhint-unicode";
        propertyNames[kCSS_FontswitchRenderingHint] =  "renderhint-fontswitch";

        // The generic family defaults to the identifier "serif", and the default family to the
        // string "Times".
        propertyNames[kCSS_FontFamilyGeneric] = kCustomCSSPrefix + "font-family-generic";
        propertyNames[kCSS_FontFamilyDefault] = kCustomCSSPrefix + "font-family-default";
        propertyNames[kCSS_TabStops]= kCustomCSSPrefix + "tab-stops";

        propertyNames[kCSS_Page] = "page";

        propertyNames[kCSS_TextVisibility] = kCustomCSSPrefix + "text-visibility";
        propertyNames[kCSS_StylePriority] = kCustomCSSPrefix + "style-priority";

        propertyNames[kCSS_ContentRotation] = kCustomCSSPrefix + "content-rotation";
        propertyNames[kCSS_VerticalAlignment] = kCustomCSSPrefix + "vertical-alignment";
        propertyNames[kCSS_HorizontalAlignment] = kCustomCSSPrefix + "horizontal-alignment";
        propertyNames[kCSS_PositionReferenceHorizontal] = kCustomCSSPrefix + "position-reference-horizontal";
        propertyNames[kCSS_PositionReferenceVertical] = kCustomCSSPrefix + "position-reference-vertical";
        propertyNames[kCSS_PageSizeWidth] = kCustomCSSPrefix + "size-width";
        propertyNames[kCSS_PageSizeHeight] = kCustomCSSPrefix + "size-height";
        propertyNames[kCSS_PagePaddingCalculationRef] = kCustomCSSPrefix +"page-padding-calculation-ref";

        // This name has no custom prefix, even though no standard CSS property is called
        // "word-break-inside".
        propertyNames[kCSS_WordBreakInside] = "word-break-inside";

        propertyNames[kCSS_WrapOption] = kCustomCSSPrefix + "wrap-option";
        propertyNames[kCSS_LinefeedTreatment] = kCustomCSSPrefix + "linefeed-treatment";   
        propertyNames[kCSS_WhiteSpaceTreatment] = kCustomCSSPrefix + "white-space-treatment";   

        propertyNames[kCSS_AllSpaceTreatment] = kCustomCSSPrefix + "all-space-treatment";        
        // This is registered without a prefix and defaults to "inline-line-height".
        propertyNames[kCSS_LineStackingStrategy] = "line-stacking-strategy";
        
        propertyNames[kCSS_Overflow] = "overflow";
        propertyNames[kCSS_TableLayout] = "table-layout";

        propertyNames[kCSS_BorderSpacingHorizontal] = kCustomCSSPrefix + "border-spacing-h";
        propertyNames[kCSS_BorderSpacingVertical] = kCustomCSSPrefix + "border-spacing-v";
        
        propertyNames[kCSS_ImageSource] = kCustomCSSPrefix + "image-source";
        propertyNames[kCSS_XmlLang] = kCustomCSSPrefix + "xml-lang";
        // The kCSS_ID property is registered as "-ilx-bookmark-id", so
        // translateToId("-ilx-bookmark-id") returns 264.
        propertyNames[kCSS_ID] = kCustomCSSPrefix + "bookmark-id";

        propertyNames[kCSS_WordListType] = kCustomCSSPrefix + "word-list-type";
        propertyNames[kCSS_WordBaseStyle] = kCustomCSSPrefix + "word-base-style";
        propertyNames[kCSS_WordStyleId] = kCustomCSSPrefix + "word-style-id";
        propertyNames[kCSS_DisplayAlign] = "display-align";
        
        propertyNames[kCSS_EditingRights] = kCustomCSSPrefix + "editing-rights";
        propertyNames[kCSS_Position] = "position";
        propertyNames[kCSS_ZIndex] = "z-index";
        propertyNames[kCSS_TextLineThroughStyle] = "text-line-through-style";
        propertyNames[kCSS_TextLineThroughColor] = "text-line-through-color";
        // The code-page id is registered as "codepage" without a prefix, and it has no default
        // value.
        propertyNames[kCSS_Codepage] = "codepage";
        propertyNames[kCSS_UnicodeSkipCount] = kCustomCSSPrefix + "unicode-skip-count";
        propertyNames[kCSS_LeftIndent] = kCustomCSSPrefix + "rtfleftdelta";
        propertyNames[kCSS_TableNesting] = kCustomCSSPrefix + "table-nesting";
        propertyNames[kCSS_FollowingStyle] = kCustomCSSPrefix + "following-style";
        propertyNames[kCSS_PageNumberingStart] = kCustomCSSPrefix + "page-numbering-start";
        propertyNames[kCSS_PageNumberingMode] = kCustomCSSPrefix + "page-numbering-mode";
        propertyNames[kCSS_PageNumberingStyle] = kCustomCSSPrefix + "page-numbering-style";
        
        propertyNames[kCSS_LineNumberingStart] = kCustomCSSPrefix + "line-numbering-start";
        propertyNames[kCSS_LineNumberingMode] = kCustomCSSPrefix + "line-numbering-mode";
        propertyNames[kCSS_LineNumberingDistance] = kCustomCSSPrefix + "line-numbering-distance";
        propertyNames[kCSS_LineNumberingInterval] = kCustomCSSPrefix + "line-numbering-interval";
        propertyNames[kCSS_LineNumberingState] = kCustomCSSPrefix + "line-numbering-state";
        

        // This has a standard-looking name and a default of zero twips.
        propertyNames[kCSS_BaselineShift] = "baseline-shift"; 

        propertyNames[kCSS_NoteMarker] = kCustomCSSPrefix + "note-marker";        // for footnote or endnote markers
        propertyNames[kCSS_AnnotationMarker] = kCustomCSSPrefix + "annotation-marker";
        propertyNames[kCSS_AltText] = kCustomCSSPrefix + "alt-text";            // for img@alt
        propertyNames[kCSS_PageBreakBefore] = "page-break-before";
        propertyNames[kCSS_PageBreakAfter] = "page-break-after";
        propertyNames[kCSS_PageBreakInside] = "page-break-inside";
        propertyNames[kCSS_PageBreakBeforeSymbol] = kCustomCSSPrefix + "page-break-before-symbol";

        propertyNames[kCSS_Widows] = "widows";
        propertyNames[kCSS_Orphans] = "orphans";

        propertyNames[kCSS_AllSpaceTreatment] = kCustomCSSPrefix + "all-space-treatment";
        propertyNames[kCSS_WrapOption] = kCustomCSSPrefix + "wrap-option";
        // This uses the value prefix, so the entry reads "ilx-engrave". It becomes a key in
        // propertyIds like any property name.
        propertyNames[kCSSVal_Engrave] = kCustomCSSValPrefix + "engrave";

        propertyNames[kCSS_ColumnCount] = kCustomCSSPrefix + "column-count";
        propertyNames[kCSS_ColumnWidth] = kCustomCSSPrefix + "column-width";
        propertyNames[kCSS_ColumnGap] = kCustomCSSPrefix + "column-gap";
        propertyNames[kCSS_ColumnRule] = kCustomCSSPrefix + "column-rule";

        propertyNames[kCSS_EmptyCells] = "empty-cells";

        propertyNames[kCSS_CellBorderTop] = kCustomCSSPrefix + "cell-border-top";
        propertyNames[kCSS_CellBorderRight] = kCustomCSSPrefix + "cell-border-right";
        propertyNames[kCSS_CellBorderBottom] = kCustomCSSPrefix + "cell-border-bottom";
        propertyNames[kCSS_CellBorderLeft] = kCustomCSSPrefix + "cell-border-left";
        propertyNames[kCSS_TableRowGroup] = kCustomCSSPrefix + "table-row-group";

        propertyNames[kCSS_EndnoteNumberingStart] = kCustomCSSPrefix + "endnote-numbering-start";
        propertyNames[kCSS_FootnoteNumberingStart] = kCustomCSSPrefix + "footnote-numbering-start";

        propertyNames[kCSS_ReferencePresentationType] = kCustomCSSPrefix + "reference-presentation-type";
        propertyNames[kCSS_FootnoteStyleType] = kCustomCSSPrefix + "footnote-style-type";
        propertyNames[kCSS_FootnoteNumberingPolicy] = kCustomCSSPrefix + "footnote-numbering-policy";
        propertyNames[kCSS_FootnotePosition] = kCustomCSSPrefix + "footnote-position";
        propertyNames[kCSS_EndnoteStyleType] = kCustomCSSPrefix + "endnote-style-type";
        propertyNames[kCSS_EndnoteNumberingPolicy] = kCustomCSSPrefix + "endnote-numbering-policy";
        propertyNames[kCSS_EndnotePosition] = kCustomCSSPrefix + "endnote-position";
        
        // The plain border shorthands 240 to 243 get custom names here. The standard "border-top"
        // and similar strings are not registered for any id.
        propertyNames[kCSS_BorderTop] = kCustomCSSPrefix + "border-top";
        propertyNames[kCSS_BorderRight] = kCustomCSSPrefix + "border-right";
        propertyNames[kCSS_BorderBottom] = kCustomCSSPrefix + "border-bottom";
        propertyNames[kCSS_BorderLeft] = kCustomCSSPrefix + "border-left";
        
        propertyNames[kCSS_BorderCharacter] = kCustomCSSPrefix + "border-character";
        
        propertyNames[kCSS_RowBorderTop] = kCustomCSSPrefix + "row-border-top";   
        propertyNames[kCSS_RowBorderRight] = kCustomCSSPrefix + "row-border-right";   
        propertyNames[kCSS_RowBorderBottom] = kCustomCSSPrefix + "row-border-bottom";   
        propertyNames[kCSS_RowBorderLeft] = kCustomCSSPrefix + "row-border-left";   
        propertyNames[kCSS_RowBorderV] = kCustomCSSPrefix + "row-border-v";   
        propertyNames[kCSS_RowBorderH] = kCustomCSSPrefix + "row-border-h";
        
        propertyNames[kCSS_BorderTlbr] = kCustomCSSPrefix + "border-tlbr";
        propertyNames[kCSS_BorderBltr] = kCustomCSSPrefix + "border-bltr";
        
        propertyNames[kCSSVal_Emboss] = kCustomCSSValPrefix + "emboss";
        propertyNames[kCSSVal_Shadow] = kCustomCSSValPrefix + "shadow";
        
        propertyNames[kCSSVal_Outline] = kCustomCSSValPrefix + "outline";
        propertyNames[kCSS_OutlineLevel] = kCustomCSSPrefix + "outline-level";
        propertyNames[kCSS_ParagraphOutlineLevel_LEGACY] = kCustomCSSPrefix + "paragraph-outline-level";

        // The block display values are registered with the value prefix, for example
        // "ilx-block-logical-unit", and so also resolve through translateToId.
        propertyNames[kCSSVal_DisplayBlockLogicalUnit] = kCustomCSSValPrefix + "block-logical-unit";
        propertyNames[kCSSVal_DisplayBlockPhysicalUnit] = kCustomCSSValPrefix + "block-physical-unit";
        propertyNames[kCSSVal_DisplayBlockFootnote] = kCustomCSSValPrefix + "block-footnote";
        propertyNames[kCSSVal_DisplayBlockAnnotation] = kCustomCSSValPrefix + "block-annotation";
        propertyNames[kCSSVal_DisplayBlockList] = kCustomCSSValPrefix + "block-list";

        propertyNames[kCSS_AnnotationMarker] = kCustomCSSPrefix + "annotation-marker";
        propertyNames[kCSS_NoteMarker] = kCustomCSSPrefix + "note-marker";        // for footnote or endnote markers
        
        propertyNames[kCSS_DefaultTabSize] = kCustomCSSPrefix + "default-tab-size";
        propertyNames[kCSS_Codepage] = "codepage";

        propertyNames[kCSS_DisplayAlign] = "display-align"; 
        
        // The paragraph, inline and table class ids are registered as "-ilx-paragraph-class",
        // "-ilx-inline-class" and "-ilx-table-class".
        propertyNames[kCSS_ParagraphClass] = kCustomCSSPrefix + "paragraph-class";
        propertyNames[kCSS_InlineClass] =  kCustomCSSPrefix + "inline-class";
        propertyNames[kCSS_TableClass] =  kCustomCSSPrefix + "table-class";

        propertyNames[kCSS_Float] = "float" ;
        propertyNames[kCSS_Clear] = "clear" ;

        propertyNames[kCSS_CroppingTop] = kCustomCSSPrefix + "cropping-top";
        propertyNames[kCSS_CroppingBottom] = kCustomCSSPrefix + "cropping-bottom";
        propertyNames[kCSS_CroppingLeft] = kCustomCSSPrefix + "cropping-left";
        propertyNames[kCSS_CroppingRight] = kCustomCSSPrefix + "cropping-right";

        propertyNames[kCSS_StyleUpdate] = kCustomCSSPrefix + "style-update";
        propertyNames[kCSS_StyleSortOrder] =   kCustomCSSPrefix + "style-sort-order";
        propertyNames[kCSS_StyleDisplayFilter] =   kCustomCSSPrefix + "style-display-filter";
        propertyNames[kCSS_StyleImportance] = kCustomCSSPrefix + "style-importance";

        // These are the last names set before the index is built. Any name assigned after the loop
        // below would be missing from propertyIds.
        propertyNames[kCSS_PaperOrientation] = kCustomCSSPrefix + "paper-orientation";
        propertyNames[kCSS_HasTitlepage] =  kCustomCSSPrefix + "has-titlepage";

        // init propertyIds.
        for (int id = 0; id < kMaxProperties; id++) {
            if (propertyNames[id] != null) {
                // Ids are boxed as Integer keys' values. translateToId unboxes them again with
                // intValue.
                propertyIds.put(propertyNames[id], new Integer(id));
            }
        }
    }
     

    /**
     * Both tables must stay declared above the two static blocks that fill them. Static
     * initialization runs in textual order, so moving them below would leave them null when
     * setPropertyTraits or setDefaultValue runs, and loading the class would fail.
     */
    protected static Hashtable propertyTraits = new Hashtable();
    protected static Hashtable defaultValues = new Hashtable();

    private static void setPropertyTraits(int id, PropertyTraits traits) {
        // Keys are boxed ids. Hashtable compares keys with equals, so a fresh Integer built from
        // the same int in getPropertyTraits finds this entry. A second call for the same id
        // replaces the earlier traits.
        propertyTraits.put(new Integer(id), traits);
    }

    private static void setDefaultValue(int propertyID, CSSValue value) {
        // Hashtable rejects null values with NullPointerException. Every CSSValue factory call in
        // the defaults block must therefore return an object, or class loading fails. A repeated
        // id replaces the earlier default.
        defaultValues.put(new Integer(propertyID), value);
    }

    static public Stack getDefaultPropertySettings() {
        // The whole defaults table is handed to the utility. Its content is whatever the static
        // defaults block stored.
        return Utility.convertHashtableToStack(defaultValues);
    }

    static public PropertyTraits getPropertyTraits(int propertyID) {
        // This returns null for any id without its own traits entry. That includes most ids, for
        // example kCSS_Width and every padding id.
        return (PropertyTraits) propertyTraits.get(new Integer(propertyID));
    }

    static public CSSValue getPropertyDefaultValue(int propertyID) {
        // This returns null for any id with no default. For example, kCSS_ColumnCount and
        // kCSS_ZIndex have no entry in the table.
        return (CSSValue) defaultValues.get(new Integer(propertyID));
    }

    //
    // Properties that get traits of their own assigned.
    //
    static {
        // Each entry uses one of the two PropertyTraits constants, kComputedValue or
        // kSpecifiedValue. Border spacing, font size, font stretch, the border-spacing parts and
        // content rotation use the computed kind; the rest in this block use the specified kind.
        setPropertyTraits(kCSS_BorderSpacing, new PropertyTraits(PropertyTraits.kComputedValue));
        setPropertyTraits(kCSS_Color, new PropertyTraits(PropertyTraits.kSpecifiedValue));
        setPropertyTraits(kCSS_Direction, new PropertyTraits(PropertyTraits.kSpecifiedValue));
        setPropertyTraits(kCSS_EmptyCells, new PropertyTraits(PropertyTraits.kSpecifiedValue));
        setPropertyTraits(kCSS_FontFamily, new PropertyTraits(PropertyTraits.kSpecifiedValue));
        setPropertyTraits(kCSS_FontSize, new PropertyTraits(PropertyTraits.kComputedValue));
        setPropertyTraits(kCSS_FontStretch, new PropertyTraits(PropertyTraits.kComputedValue));
        setPropertyTraits(kCSS_FontSizeAdjust, new PropertyTraits(PropertyTraits.kSpecifiedValue));
        setPropertyTraits(kCSS_FontStyle, new PropertyTraits(PropertyTraits.kSpecifiedValue));
        setPropertyTraits(kCSS_FontVariant, new PropertyTraits(PropertyTraits.kSpecifiedValue));
        setPropertyTraits(kCSS_FontWeight, new PropertyTraits(PropertyTraits.kSpecifiedValue));
        setPropertyTraits(kCSS_LetterSpacing, new PropertyTraits(PropertyTraits.kSpecifiedValue));
        // This is the only three-argument entry here with the flag false. It ties line height to
        // kCSS_FontSize by id.
        setPropertyTraits(kCSS_LineHeight, new PropertyTraits(PropertyTraits.kSpecifiedValue,false,kCSS_FontSize));
        setPropertyTraits(kCSS_ListStyleImage, new PropertyTraits(PropertyTraits.kSpecifiedValue));
        setPropertyTraits(kCSS_ListStylePosition, new PropertyTraits(PropertyTraits.kSpecifiedValue));
        setPropertyTraits(kCSS_ListStyleType, new PropertyTraits(PropertyTraits.kSpecifiedValue));
        setPropertyTraits(kCSS_Orphans, new PropertyTraits(PropertyTraits.kSpecifiedValue));
        setPropertyTraits(kCSS_Page, new PropertyTraits(PropertyTraits.kSpecifiedValue));
        setPropertyTraits(kCSS_PageBreakInside, new PropertyTraits(PropertyTraits.kSpecifiedValue));
        setPropertyTraits(kCSS_Quotes, new PropertyTraits(PropertyTraits.kSpecifiedValue));
        setPropertyTraits(kCSS_TextAlign, new PropertyTraits(PropertyTraits.kSpecifiedValue));
        setPropertyTraits(kCSS_TextIndent, new PropertyTraits(PropertyTraits.kSpecifiedValue));
        setPropertyTraits(kCSS_TextTransform, new PropertyTraits(PropertyTraits.kSpecifiedValue));
        setPropertyTraits(kCSS_WhiteSpace, new PropertyTraits(PropertyTraits.kSpecifiedValue));
        setPropertyTraits(kCSS_Widows, new PropertyTraits(PropertyTraits.kSpecifiedValue));
        setPropertyTraits(kCSS_WordSpacing, new PropertyTraits(PropertyTraits.kSpecifiedValue));
        // The margin and min/max size entries pass true and a reference id. The vertical ones,
        // top, bottom, min-height and max-height, point at kCSS_Height, and the horizontal ones
        // point at kCSS_Width.
        setPropertyTraits(kCSS_MarginBottom, new PropertyTraits(PropertyTraits.kComputedValue, true, kCSS_Height));
        setPropertyTraits(kCSS_MarginTop, new PropertyTraits(PropertyTraits.kComputedValue, true, kCSS_Height));
        setPropertyTraits(kCSS_MarginLeft, new PropertyTraits(PropertyTraits.kComputedValue, true, kCSS_Width));
        setPropertyTraits(kCSS_MarginRight, new PropertyTraits(PropertyTraits.kComputedValue, true, kCSS_Width));
        setPropertyTraits(kCSS_MinWidth, new PropertyTraits(PropertyTraits.kComputedValue, true, kCSS_Width));
        setPropertyTraits(kCSS_MaxWidth, new PropertyTraits(PropertyTraits.kComputedValue, true, kCSS_Width));
        setPropertyTraits(kCSS_MinHeight, new PropertyTraits(PropertyTraits.kComputedValue, true, kCSS_Height));
        setPropertyTraits(kCSS_MaxHeight, new PropertyTraits(PropertyTraits.kComputedValue, true, kCSS_Height));
        setPropertyTraits(kCSS_WordBreakInside, new PropertyTraits(PropertyTraits.kSpecifiedValue));
        setPropertyTraits(kCSS_WrapOption, new PropertyTraits(PropertyTraits.kSpecifiedValue));

        // The text-treatment ids all use the specified-value kind. Three of them also get
        // identifier or auto defaults in the next block.
        setPropertyTraits(kCSS_LinefeedTreatment, new PropertyTraits(PropertyTraits.kSpecifiedValue));
        setPropertyTraits(kCSS_WhiteSpaceTreatment, new PropertyTraits(PropertyTraits.kSpecifiedValue));
        setPropertyTraits(kCSS_AllSpaceTreatment, new PropertyTraits(PropertyTraits.kSpecifiedValue));
        setPropertyTraits(kCSS_LineStackingStrategy, new PropertyTraits(PropertyTraits.kSpecifiedValue));

        setPropertyTraits(kCSS_BorderSpacingVertical, new PropertyTraits(PropertyTraits.kComputedValue));
        setPropertyTraits(kCSS_BorderSpacingHorizontal, new PropertyTraits(PropertyTraits.kComputedValue));
        
        setPropertyTraits(kCSS_BlockBorderMode, new PropertyTraits(PropertyTraits.kSpecifiedValue));
        
        setPropertyTraits(kCSS_TextVisibility, new PropertyTraits(PropertyTraits.kSpecifiedValue));

        // Content rotation is computed. Its default is a zero-degree angle.
        setPropertyTraits(kCSS_ContentRotation, new PropertyTraits(PropertyTraits.kComputedValue));
    }

    //
    // Default values
    //
    static {
        // The two font-family entries both use the string "Times", while the RTF family uses the
        // identifier "roman", so the value kinds differ.
        setDefaultValue(kCSS_FontFamily,			CSSValue.createString("Times"));
        setDefaultValue(kCSS_RTFFontFamily,			CSSValue.createIdent("roman"));
        setDefaultValue(kCSS_FontFamilyDefault,		CSSValue.createString("Times"));
        // The 12-point size is created in points. Most other lengths in this block use twips,
        // where 1 point equals 20 twips, so 12 pt equals 240 twips.
        setDefaultValue(kCSS_FontSize,				CSSValue.createLength(12.0,MeasureUnit.cPoints));
        setDefaultValue(kCSS_Color,					CSSValue.createColor("#000000"));
        setDefaultValue(kCSS_Direction,				CSSValue.createIdent("ltr"));
        setDefaultValue(kCSS_EmptyCells,			CSSValue.createIdent("show"));
        setDefaultValue(kCSS_Additive,				CSSValue.createIdent("true"));
        // Non-breaking spaces separate the words. This matches how makeValidCSS2Identifier maps
        // blanks, so a selector built from this name keeps no plain spaces.
        setDefaultValue(kCSS_CharacterStyle,		CSSValue.createString("Default\u00A0Paragraph\u00A0Font"));
        setDefaultValue(kCSS_ParagraphStyle,		CSSValue.createString("Normal"));

        // Zero-width borders are stated in twips. With style "none" set on the next lines, no
        // border is drawn by default.
        setDefaultValue(kCSS_BorderRightWidth,		CSSValue.createLength(0.0,MeasureUnit.cTwips));
        setDefaultValue(kCSS_BorderTopStyle,		CSSValue.createIdent("none"));
        // The color defaults refer to kCSS_Color by id rather than copying its "#000000" value.
        setDefaultValue(kCSS_BorderTopColor,		CSSValue.createAlias(kCSS_Color));
        setDefaultValue(kCSS_BorderBottomWidth,		CSSValue.createLength(0.0,MeasureUnit.cTwips));
        setDefaultValue(kCSS_BorderBottomStyle,		CSSValue.createIdent("none"));
        setDefaultValue(kCSS_BorderBottomColor,		CSSValue.createAlias(kCSS_Color));
        setDefaultValue(kCSS_BorderLeftWidth,		CSSValue.createLength(0.0,MeasureUnit.cTwips));
        setDefaultValue(kCSS_BorderLeftStyle,		CSSValue.createIdent("none"));
        setDefaultValue(kCSS_BorderLeftColor,		CSSValue.createAlias(kCSS_Color));
        setDefaultValue(kCSS_BorderRightStyle,		CSSValue.createIdent("none"));
        setDefaultValue(kCSS_BorderRightColor,		CSSValue.createAlias(kCSS_Color));
        setDefaultValue(kCSS_BorderTopWidth,		CSSValue.createLength(0.0,MeasureUnit.cTwips));

        setDefaultValue(kCSS_BorderHorizontalInsideStyle,	CSSValue.createIdent("none"));
        setDefaultValue(kCSS_BorderVerticalInsideStyle,	CSSValue.createIdent("none"));
        setDefaultValue(kCSS_BorderHorizontalInsideColor,		CSSValue.createAlias(kCSS_Color));
        setDefaultValue(kCSS_BorderVerticalInsideColor,		CSSValue.createAlias(kCSS_Color));
        setDefaultValue(kCSS_BorderHorizontalInsideWidth,		CSSValue.createLength(0.0,MeasureUnit.cTwips));
        setDefaultValue(kCSS_BorderVerticalInsideWidth,		CSSValue.createLength(0.0,MeasureUnit.cTwips));

        setDefaultValue(kCSS_TextAlign,				CSSValue.createIdent("left"));
        setDefaultValue(kCSS_Display,				CSSValue.createIdent("inline"));
        setDefaultValue(kCSS_TextIndent,			CSSValue.createLength(0.0,MeasureUnit.cMillimeters));
        // The default wraps a null object. The value stored in the table is still a non-null
        // CSSValue, as Hashtable requires.
        setDefaultValue(kCSS_InternalListItemDescription,	CSSValue.createObject(null));
        setDefaultValue(kCSS_ListStyleType,			CSSValue.createIdent("disc"));
        setDefaultValue(kCSS_ListStylePosition,			CSSValue.createIdent("outside"));
        setDefaultValue(kCSS_LineHeight,			CSSValue.createIdent("normal"));
        // The default width is 16 cm and the height is 11 inches, so the two use different units.
        setDefaultValue(kCSS_Width,					CSSValue.createLength(16.0,MeasureUnit.cCentimeters));
        setDefaultValue(kCSS_Height,				CSSValue.createLength(11.0,MeasureUnit.cInches));

        setDefaultValue(kCSS_MarginLeft,			CSSValue.createLength(0.0,MeasureUnit.cTwips));
        setDefaultValue(kCSS_MarginRight,			CSSValue.createLength(0.0,MeasureUnit.cTwips));
        setDefaultValue(kCSS_MarginTop,				CSSValue.createLength(0.0,MeasureUnit.cTwips));
        setDefaultValue(kCSS_MarginBottom,			CSSValue.createLength(0.0,MeasureUnit.cTwips));
        setDefaultValue(kCSS_PaddingLeft,			CSSValue.createLength(0.0,MeasureUnit.cTwips));
        setDefaultValue(kCSS_PaddingRight,			CSSValue.createLength(0.0,MeasureUnit.cTwips));
        setDefaultValue(kCSS_PaddingTop,			CSSValue.createLength(0.0,MeasureUnit.cTwips));
        setDefaultValue(kCSS_PaddingBottom,			CSSValue.createLength(0.0,MeasureUnit.cTwips));

        setDefaultValue(kCSS_TextDecoration,		CSSValue.createIdent("none"));
        setDefaultValue(kCSS_FontVariant,			CSSValue.createIdent("normal"));
        setDefaultValue(kCSS_FontWeight,			CSSValue.createIdent("normal"));
        setDefaultValue(kCSS_TextTransform,			CSSValue.createIdent("none"));
        setDefaultValue(kCSS_VerticalAlign,			CSSValue.createIdent("top"));
        setDefaultValue(kCSS_FontStyle,				CSSValue.createIdent("normal"));

        setDefaultValue(kCSS_BackgroundColor,		CSSValue.createColor("transparent"));

        // Widows and orphans both default to the integer 2.
        setDefaultValue(kCSS_Widows,				CSSValue.createInt(2));
        setDefaultValue(kCSS_Orphans,				CSSValue.createInt(2));

        // Auto values come from a dedicated factory rather than from the identifier "auto".
        setDefaultValue(kCSS_PageBreakAfter,		CSSValue.createAuto());
        setDefaultValue(kCSS_PageBreakBefore,		CSSValue.createAuto());
        setDefaultValue(kCSS_PageBreakInside,		CSSValue.createAuto());

        setDefaultValue(kCSS_Float,					CSSValue.createIdent("none"));
        setDefaultValue(kCSS_Clear,					CSSValue.createIdent("none"));
        setDefaultValue(kCSS_TextUnderlineMode,		CSSValue.createIdent("continuous"));

        // The default page name is an identifier whose "-ilx-" prefix is written literally.
        setDefaultValue(kCSS_Page,					CSSValue.createIdent("-ilx-defaultPageStyle"));

        setDefaultValue(kCSS_BorderSpacing,			CSSValue.createLength(0.0,MeasureUnit.cTwips));
        setDefaultValue(kCSS_WordBreakInside,		CSSValue.createIdent("normal"));

        setDefaultValue(kCSS_LetterSpacing,			CSSValue.createIdent("normal"));
        setDefaultValue(kCSS_ListStyleImage,		CSSValue.createIdent("none"));
        setDefaultValue(kCSS_Quotes,				CSSValue.createIdent("none"));
        setDefaultValue(kCSS_WhiteSpace,			CSSValue.createIdent("normal"));
        setDefaultValue(kCSS_WordSpacing,			CSSValue.createIdent("normal"));

        setDefaultValue(kCSS_WrapOption,         CSSValue.createIdent("wrap"));
        setDefaultValue(kCSS_LinefeedTreatment,   CSSValue.createAuto());
        setDefaultValue(kCSS_AllSpaceTreatment,   CSSValue.createIdent("collapse"));
        setDefaultValue(kCSS_WhiteSpaceTreatment, CSSValue.createIdent("ignore-if-surrounding-linefeed"));
        
        setDefaultValue(kCSS_TextVisibility,       CSSValue.createIdent("full"));

        setDefaultValue(kCSS_FontFamilyGeneric,     CSSValue.createIdent("serif"));

        setDefaultValue(kCSS_BorderSpacingHorizontal, CSSValue.createLength(0.0,MeasureUnit.cTwips));
        setDefaultValue(kCSS_BorderSpacingVertical, CSSValue.createLength(0.0,MeasureUnit.cTwips));
        // The absolute list numbering starts at integer 1, and the list group defaults to 0.
        setDefaultValue(kCSS_ListNumberingAbsolute,	CSSValue.createInt(1));
        setDefaultValue(kCSS_ImageSource,			CSSValue.createIdent("embed"));

        setDefaultValue(kCSS_TabStops,				CSSValue.createList());
        setDefaultValue(kCSS_XmlLang,				CSSValue.createIdent("en"));
        setDefaultValue(kCSS_ListGroup,				CSSValue.createInt(0));
        // The Java literal holds one backslash followed by four characters, stored as a plain
        // string value.
        setDefaultValue(kCSS_ListMarkerTemplate,	CSSValue.createString("\\2022"));
        setDefaultValue(kCSS_ListMarkerAlign,		CSSValue.createIdent("right"));
        setDefaultValue(kCSS_ListMarkerFollow,		CSSValue.createIdent("tab"));
        // The offset is negative: -360 twips, which at 1440 twips per inch is -0.25 inch.
        setDefaultValue(kCSS_ListMarkerOffset,		CSSValue.createLength(-360.0,MeasureUnit.cTwips));
        setDefaultValue(kCSS_ListLevel,				CSSValue.createInt(0));
        setDefaultValue(kCSS_ListMarkerFontFamily,	CSSValue.createString("Arial"));
        setDefaultValue(kCSS_ListMarkerFontSize,	CSSValue.createLength(12.0,MeasureUnit.cPoints));
        // The marker color uses the name "black", while kCSS_Color uses "#000000".
        setDefaultValue(kCSS_ListMarkerColor,		CSSValue.createColor("black"));
        setDefaultValue(kCSS_Gutter,				CSSValue.createLength(0.0,MeasureUnit.cTwips));

        // Boolean-like settings such as facing pages, mirror margins, table row group and
        // has-titlepage are stored as the identifiers "false", not as booleans.
        setDefaultValue(kCSS_FacingPages,			CSSValue.createIdent("false")); 
        setDefaultValue(kCSS_MirrorMargins,			CSSValue.createIdent("false"));

        // The header and footer offsets are each 1 inch, which equals 1440 twips.
        setDefaultValue(kCSS_HeaderOffset,			CSSValue.createLength(1.0, MeasureUnit.cInches));
        setDefaultValue(kCSS_FooterOffset,			CSSValue.createLength(1.0, MeasureUnit.cInches));

        // The footnote defaults are "pagenumber", "decimal", "restartsection" and "pagebottom".
        // There are endnote ids, but none of them has a default except the numbering start.
        setDefaultValue(kCSS_ReferencePresentationType,		CSSValue.createIdent("pagenumber"));
        setDefaultValue(kCSS_FootnoteStyleType,		CSSValue.createIdent("decimal"));
        setDefaultValue(kCSS_FootnoteNumberingPolicy,		CSSValue.createIdent("restartsection"));
        setDefaultValue(kCSS_FootnotePosition,		CSSValue.createIdent("pagebottom"));

        setDefaultValue(kCSS_TableRowGroup,			CSSValue.createIdent("false"));
        setDefaultValue(kCSS_LeftIndent,			CSSValue.createLength(0.0, MeasureUnit.cTwips));
        setDefaultValue(kCSS_TableNesting,			CSSValue.createInt(0));
        setDefaultValue(kCSS_UnicodeSkipCount,			CSSValue.createInt(1));
        setDefaultValue(kCSS_BlockBorderMode,		CSSValue.createIdent("separate"));
        // Note and annotation markers default to auto.
        setDefaultValue(kCSS_NoteMarker,    		CSSValue.createAuto());
        setDefaultValue(kCSS_AnnotationMarker,    		CSSValue.createAuto());
        setDefaultValue(kCSS_StyleUpdate,			CSSValue.createIdent("none"));

        setDefaultValue(kCSS_PageNumberingMode,		CSSValue.createIdent("continue"));
        setDefaultValue(kCSS_PageNumberingStart,	CSSValue.createInt(1));

        setDefaultValue(kCSS_LineStackingStrategy,	CSSValue.createIdent("inline-line-height"));
        setDefaultValue(kCSS_BorderCollapse,        CSSValue.createIdent("collapse"));

        // Footnote and endnote numbering both start at 1.
        setDefaultValue(kCSS_FootnoteNumberingStart,       CSSValue.createInt(1));


        setDefaultValue(kCSS_EndnoteNumberingStart,        CSSValue.createInt(1));
        // All four offsets default to auto, which matches the standard CSS initial value.
        setDefaultValue(kCSS_Top,        CSSValue.createAuto());
        setDefaultValue(kCSS_Right,        CSSValue.createAuto());
        setDefaultValue(kCSS_Left,        CSSValue.createAuto()); 
        setDefaultValue(kCSS_Bottom,        CSSValue.createAuto());

        setDefaultValue(kCSS_StyleDisplay,          CSSValue.createIdent("show"));

        // The restart mode defaults to "on-parent-increment".
        setDefaultValue(kCSS_ListNumberingRestart,        CSSValue.createIdent("on-parent-increment"));
        // per default the line numbering shall be turned off
        setDefaultValue(kCSS_LineNumberingMode,          CSSValue.createIdent("off"));

        setDefaultValue(kCSS_LineNumberingDistance,CSSValue.createAuto());
        setDefaultValue(kCSS_LineNumberingInterval,CSSValue.createInt(1));
        setDefaultValue(kCSS_LineNumberingStart,CSSValue.createInt(1));
        // per default the line numbering for a paragraph shall be suppressed
        setDefaultValue(kCSS_LineNumberingState,          CSSValue.createIdent("suppress"));

        // The angle is created in degrees. It is the only angle-valued default in the table.
        setDefaultValue(kCSS_ContentRotation,     CSSValue.createAngle(0.0, MeasureUnit.cDegrees));
        // Positioning references default to "column" horizontally and "margin" vertically, and
        // vertical alignment defaults to "top". Horizontal alignment has no default.
        setDefaultValue(kCSS_PositionReferenceHorizontal,     CSSValue.createIdent("column"));
        setDefaultValue(kCSS_PositionReferenceVertical,     CSSValue.createIdent("margin"));
        setDefaultValue(kCSS_VerticalAlignment,     CSSValue.createIdent("top"));

        setDefaultValue(kCSS_ListStyleReference,     CSSValue.createAuto());
        // 720 twips equals 0.5 inch, or 36 points, at 1440 twips per inch.
        setDefaultValue(kCSS_DefaultTabSize,          CSSValue.createLength(720.0, MeasureUnit.cTwips));
        setDefaultValue(kCSS_DisplayAlign,          CSSValue.createIdent("top"));
        setDefaultValue(kCSS_WordListType,          CSSValue.createIdent("none"));

        // The baseline shift defaults to zero twips.
        setDefaultValue(kCSS_BaselineShift,          CSSValue.createLength(0.0, MeasureUnit.cTwips));
        
        // The underline and line-through styles default to "none". Their colors alias kCSS_Color,
        // like the border colors do.
        setDefaultValue(kCSS_TextUnderlineStyle,          CSSValue.createIdent("none"));
        setDefaultValue(kCSS_TextUnderlineColor,          CSSValue.createAlias(kCSS_Color));
        setDefaultValue(kCSS_TextLineThroughStyle,          CSSValue.createIdent("none"));
        setDefaultValue(kCSS_TextLineThroughColor,          CSSValue.createAlias(kCSS_Color));

        // The four cropping edges default to zero twips.
        setDefaultValue(kCSS_CroppingTop,          CSSValue.createLength(0.0, MeasureUnit.cTwips));
        setDefaultValue(kCSS_CroppingBottom,          CSSValue.createLength(0.0, MeasureUnit.cTwips));
        setDefaultValue(kCSS_CroppingLeft,          CSSValue.createLength(0.0, MeasureUnit.cTwips));
        setDefaultValue(kCSS_CroppingRight,          CSSValue.createLength(0.0, MeasureUnit.cTwips));

        // Display filter "all" and importance "normal" are identifiers.
        setDefaultValue(kCSS_StyleDisplayFilter, CSSValue.createIdent("all"));
        setDefaultValue(kCSS_StyleImportance,    CSSValue.createIdent("normal"));

        // Priority defaults to auto, sort order to "alphabetic", and has-titlepage to "false".
        // These are the last defaults stored before class loading completes.
        setDefaultValue(kCSS_StylePriority,          CSSValue.createAuto());
        setDefaultValue(kCSS_StyleSortOrder,          CSSValue.createIdent("alphabetic"));
        setDefaultValue(kCSS_HasTitlepage,          CSSValue.createIdent("false"));
    }

}
