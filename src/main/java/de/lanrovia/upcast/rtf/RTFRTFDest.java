/*
 * Root destination of an RTF document, holding the tables, group style stack, document flags and
 * page settings that other destinations read and set. initDefaults seeds a font table, a style
 * table, a base group style on the stack and footnote and endnote defaults in defaultStyle.
 * processToken accepts only type 100, which hands the document to a new RTFBodyDest; any other
 * token is logged as text after the document end and stops processing. Font lookups resolve the
 * current group's font number through the font table, then the default font number, then a Times
 * fallback.
 */
package de.lanrovia.upcast.rtf;

import de.lanrovia.msg.Msg;
import de.lanrovia.upcast.modules.impl.RTFImporter;
import de.lanrovia.util.UpcastException;
import de.lanrovia.util.enc.FontEntry;
import de.lanrovia.util.enc.FontProxy;
import de.lanrovia.util.style.CSSProperties;

import java.util.Stack;
import java.util.Vector;

/**
 * An RTF destination that does init some basic properties. Main RTF goup destination.
 * 
 * 
 */
public class RTFRTFDest extends RTFDestination
{
    public RTFStyleTableDest getStyleTable()
    {
        return styleTable;
    }

    public void setStyleTable(RTFStyleTableDest styleTable)
    {
        this.styleTable = styleTable;
    }

    public RTFFontTableDest getFontTable()
    {
        return fontTable;
    }

    public void setFontTable(RTFFontTableDest fontTable)
    {
        this.fontTable = fontTable;
    }

    public RTFColorTableDest getColorTable()
    {
        return colorTable;
    }

    public void setColorTable(RTFColorTableDest colorTable)
    {
        this.colorTable = colorTable;
    }

    public RTFListTableDest getListTable()
    {
        return listTable;
    }

    public void setListTable(RTFListTableDest listTable)
    {
        this.listTable = listTable;
    }

    public RTFListOverrideTableDest getListOverrideTable()
    {
        return listOverrideTable;
    }

    public void setListOverrideTable(RTFListOverrideTableDest listOverrideTable)
    {
        this.listOverrideTable = listOverrideTable;
    }

    public RTFInfoDest getInfoDest()
    {
        return infoDest;
    }

    public void setInfoDest(RTFInfoDest infoDest)
    {
        this.infoDest = infoDest;
    }

    public StringStackDestination getRevisionTable()
    {
        return revisionTable;
    }

    public void setRevisionTable(StringStackDestination revisionTable)
    {
        this.revisionTable = revisionTable;
    }

    /**
     * Returns the live stack, so callers push and pop group styles on it directly.
     */
    public Stack getGroupStack()
    {
        return groupStack;
    }

    public void setDefaultFontNumber(int defaultFontNumber)
    {
        this.defaultFontNumber = defaultFontNumber;
    }

    public int getDefaultFontNumber()
    {
        return defaultFontNumber;
    }

    public void setDefaultFontSize(int defaultFontSize)
    {
        this.defaultFontSize = defaultFontSize;
    }

    public int getDefaultFontSize()
    {
        return defaultFontSize;
    }

    public int getOutlineLevel()
    {
        return outlineLevel;
    }

    public boolean isInFootnote()
    {
        return this.inFootnote;
    }

    public ParagraphProperties getParagraphProps()
    {
        return paragraphProps;
    }

    public RTFIndexTable getListIndexTable()
    {
        return listIndexTable;
    }

    /**
     * These stay null until set; initDefaults sets only the font and style tables.
     */
    protected RTFStyleTableDest styleTable = null;
    protected RTFFontTableDest fontTable = null;
    protected RTFColorTableDest colorTable = null;
    protected RTFListTableDest listTable = null;
    protected RTFListOverrideTableDest listOverrideTable = null;

    protected RTFInfoDest infoDest = new RTFInfoDest(getImporter());
    protected StringStackDestination revisionTable = new StringStackDestination(getImporter());

    protected ParagraphProperties paragraphProps = new ParagraphProperties(getImporter());
    protected RTFIndexTable listIndexTable = new RTFIndexTable(getImporter());
    protected int defaultFontNumber = 0;
    /**
     * Starts at 10, but the RTFStyleTableDest constructor overwrites it with that table's
     * half-point value: 20, 24, or twice the DefaultFontSize parameter.
     */
    protected int defaultFontSize = 10;
    protected int defaultTabWidth = 720;

    /**
     * The top element is the current group's style; getCurrentStyleOrNull peeks at it.
     */
    protected Stack groupStack = new Stack();

    public int fontIndex = -1;
    public int colorIndex = -1;
    public int styleIndex = -1;
    public int listIndex = -1;
    public int listOverrideIndex = -1;
    public int rowIndex = -1;

    public boolean inHeader = false;
    public int fieldDepth = 0;
    public int outlineLevel = 9;
    public boolean inPicture = false;
    public boolean inField = false;
    public boolean inBookmark = false;
    public boolean inFootnote = false;
    public boolean inComment = false;

    /**
     * Holds section-level defaults; initDefaults fills in its footnote and endnote properties.
     */
    public RTFStyle defaultStyle = null;

    // document and page settings from the body (\paperw, \margl, \widowctrl, ...)
    public int pageWidth = 0;
    public int pageHeight = 0;
    public int marginLeft = 0;
    public int marginRight = 0;
    public int marginTop = 0;
    public int marginBottom = 0;
    public int columns = 0;
    public boolean facingPages = false;
    public boolean gutterAtTop = false;
    public boolean rtlGutter = false;
    public boolean autoLink = false;
    public boolean widowControl = false;
    public boolean autoHyphenate = false;
    public int defaultLanguage = 1033;
    public Vector<RTFToken> sectionTokens = new Vector<RTFToken>();

    public int getDefaultLanguage()
    {
        return defaultLanguage;
    }

    public RTFRTFDest(RTFImporter importer)
    {
        super(importer);
        // Created here so initDefaults can write to it without a null check.
        defaultStyle = new RTFStyle(importer, null);
    }


    /**
     * Initialize the default properties of the root destination.
     */
    public void initDefaults()
    {
        // put a default font in the table
        setFontTable(new RTFFontTableDest(getImporter()).addDefaultFont());

        // create an empty stylesheet and put the implicit definitions
        setStyleTable(new RTFStyleTableDest(getImporter()));
        // Adds the "Normal" paragraph style and the "Default Paragraph Font" character style.
        getStyleTable().addDefaultStyles();

        // initialize a set of default properties used as initial group properties
        groupStack.push(new RTFStyle(getImporter()));
        // The push just above makes this style the top of the stack, so every
        // getCurrentStyleOrNull call that follows configures that same base style.
        getCurrentStyleOrNull().resetFromStylesheet();
        getCurrentStyleOrNull().setStyleName("#bos#");

        getCurrentStyleOrNull().putBoolean(getCurrentStyleOrNull().getParagraphMap(), "_widowcontrol", false);

        getCurrentStyleOrNull().putString(getCurrentStyleOrNull().getParagraphMap(), "page-break-before", "auto");

        getCurrentStyleOrNull().putString(getCurrentStyleOrNull().getParagraphMap(), "page-break-after", "auto");

        getCurrentStyleOrNull().putString(getCurrentStyleOrNull().getParagraphMap(), "page-break-inside", "auto");

        // Footnotes default to continuous decimal numbering starting at 1 at section bottom.
        // Endnotes default to lower-roman under the same policy and start.
        defaultStyle.putString(defaultStyle.getSectionMap(), CSSProperties.translateToName(CSSProperties.kCSS_FootnoteNumberingPolicy),
                "continuous");

        defaultStyle.putString(defaultStyle.getSectionMap(), CSSProperties.translateToName(CSSProperties.kCSS_FootnotePosition),
                "sectionbottom");

        defaultStyle.putString(defaultStyle.getSectionMap(), CSSProperties.translateToName(CSSProperties.kCSS_FootnoteStyleType),
                "decimal");

        defaultStyle.putInt(defaultStyle.getSectionMap(), CSSProperties.translateToName(CSSProperties.kCSS_FootnoteNumberingStart), 1);

        defaultStyle.putString(defaultStyle.getSectionMap(), CSSProperties.translateToName(CSSProperties.kCSS_EndnoteNumberingPolicy),
                "continuous");

        defaultStyle.putString(defaultStyle.getSectionMap(), CSSProperties.translateToName(CSSProperties.kCSS_EndnotePosition),
                "sectionbottom");

        defaultStyle.putString(defaultStyle.getSectionMap(), CSSProperties.translateToName(CSSProperties.kCSS_EndnoteStyleType),
                "lower-roman");

        defaultStyle.putInt(defaultStyle.getSectionMap(), CSSProperties.translateToName(CSSProperties.kCSS_EndnoteNumberingStart), 1);

    }

    @Override
    public boolean processToken(RTFToken token) throws UpcastException
    {
        switch (token.getType())
        {
            case 100:
                // blockstart
                nestingLevel = 1;
                setParent(new RTFBodyDest(getImporter()));
                return dispatchToken(token);

            default:
                // The root accepts only type 100, so any other token is logged and false is
                // returned.
                getLogger().message(Msg.kTextAfterDocumentEnd, new Object[] { getImporter().makePositionString() });
                return false;
        }
    }

    /**
     * Null when the stack is empty, as before initDefaults has pushed the base style.
     */
    public RTFStyle getCurrentStyleOrNull()
    {
        // return the top of the group stack
        if (groupStack.size() > 0)
            return (RTFStyle) groupStack.peek();
        else
            return null;
    }

    /**
     * Returns the value taken from the current style, or 1 if there is no current style.
     */
    public int getCurrentUniSkip()
    {
        if (getCurrentStyle() != null)
        {
            return getCurrentStyle().getUniSkip();
        }
        else
        {
            getLogger().message(Msg.kUnicodeSkipCounterError, new Object[] { getImporter().makePositionString() });

            // When there is no current style, the skip count is logged as an error and taken as 1.
            return 1; // default skip
        }
    }

    /**
     * Return the font for the current group. If the current style sets a code page, a font with that code page is returned,
     * otherwise the default font.
     */
    public FontProxy getCurrentFont()
    {
        // The default font is resolved first, so it is still returned if anything below throws,
        // for example when there is no current style.
        FontProxy f = getDefaultFont();
        try
        {
            RTFStyle charStyle = getCurrentStyle();

            // Without a code page on the current style, the default font is used unchanged.
            if (!charStyle.hasProperty(charStyle.getCharacterMap(), "_CHRcpg")) return f;

                // Builds a font with the default font's name, unicode offset and rendering hints
                // but the code page read from the style.
                return new FontEntry(f.getName(),
                        charStyle.getDeepInt(charStyle.getCharacterMap(), "_CHRcpg"), f.getUnicodeOffset(), f
                                .getRenderingHints());
        }
        catch (Exception e)
        {
            // if we have no parent we must not access the properties
        }

        return f;
    }

    /**
     * Return a default font.
     */
    public FontProxy getDefaultFont()
    {
        FontTableEntry e;
        try
        {
            if (fontTable != null)
            {
                // Uses the font number from the current style's character map. If the stack is
                // empty, the resulting exception is swallowed and the next stage runs.
                e = fontTable.getFont(getCurrentStyleOrNull().getDeepInt(getCurrentStyleOrNull().getCharacterMap(), "_CHRfont"));

                // A found table entry is returned directly as the font proxy.
                if (e != null) return e;
            }
        }
        catch (Exception ex)
        {}

        try
        {
            if (fontTable != null)
            {
                // Second stage: the document's default font number, which is 0 unless set.
                e = fontTable.getFont(getDefaultFontNumber());

                if (e != null) return e;
            }
        }
        catch (Exception ex)
        {}

        // fall back to Times in the document's default encoding
        return new FontEntry("Times", getImporter().getDefaultEncoding(), 0, 0);
    }

    @Override
    public String toString()
    {
        StringBuffer buf = new StringBuffer();

        // Prints only the identity hash, not the tables.
        buf.append("hash=@").append(System.identityHashCode(this)).append("\n");

        return buf.toString();
    }

    public int getDefaultTabWidth()
    {
        return defaultTabWidth;
    }

    public void setDefaultTabWidth(int defaultTabWidth)
    {
        this.defaultTabWidth = defaultTabWidth;
    }

}
