package de.lanrovia.upcast.rtf;

import de.lanrovia.upcast.modules.impl.RTFImporter;
import de.lanrovia.util.Pair;
import de.lanrovia.util.UpcastException;
import de.lanrovia.util.Utility;
import de.lanrovia.util.style.CSSProperties;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;

/**
 * RTF style table implemented as a destination. Each entry consists of a group containing a style definition.
 * 
 * 
 */
public class RTFStyleTableDest extends RTFDestination
{
    private boolean active = true;

    /** global state of children elements */
    private int parseState = 0;
    /** global grouping flag */
    private boolean groupPending = false;
    /** map containing all styles */
    private Hashtable styles = new Hashtable();

    private RTFStyle currentStyle = null;

    private boolean isWord2000 = false;

    public static void initStyleDefaults(RTFImporter importer, RTFStyle destination)
    {
        // initialize the known properties for a stylesheet
        try
        {
            destination.processToken(new RTFToken(262, 0));

            destination.processToken(new RTFToken(263, 0));

            destination.processToken(new RTFToken(261, 0));

            destination.processToken(new RTFToken(257, 1));

            destination.putInt(destination.getParagraphMap(), "_slmult", 0);

            destination.processToken(new RTFToken(266, 0));

            destination.putString(destination.getParagraphMap(), "page-break-after", "auto");

            destination.putString(destination.getParagraphMap(), "float", "none");

            destination.putInt(destination.getParagraphMap(), "margin-top", 0);

            destination.putInt(destination.getParagraphMap(), "margin-bottom", 0);

            destination.putInt(destination.getParagraphMap(), "padding-top", 0);

            destination.putInt(destination.getParagraphMap(), "padding-left", 0);

            destination.putInt(destination.getParagraphMap(), "padding-right", 0);

            destination.putInt(destination.getParagraphMap(), "padding-bottom", 0);

            destination.setBorderStyle(100, 100);

            destination.setBorderColor(100, 0);

            destination.setBorderSpace(100, 0);

            // reset the tabs to no tabs
            destination.putObject(destination.getParagraphMap(), RTFStyle.TAB_STOPS_NAME, new TabStops(importer));
        }
        catch (Exception npe)
        {}
    }

    public RTFStyleTableDest addDefaultStyles()
    {
        currentStyle = finishStyle();

        // set the defaults paragraph style
        {
            currentStyle.setStyleType(2);

            currentStyle.setParagraphId(0);

            // initialize the known properties for a stylesheet
            initStyleDefaults(getImporter(), currentStyle);

            // always remove the all style specific declarations
            currentStyle.makePlain();

            currentStyle.setStyleName("Normal");

            addStyle(currentStyle);
            currentStyle = null;
        }

        // make the unnamed character style
        {
            currentStyle = finishStyle();
            currentStyle.setStyleType(1);

            currentStyle.setCharacterId(10);

            currentStyle.setStyleName("Default Paragraph Font");

            currentStyle.putString(currentStyle.getCharacterMap(), CSSProperties.translateToName(CSSProperties.kCSS_InlineClass),
                    currentStyle.getStyleName());

            addStyle(currentStyle);
            currentStyle = null;
        }

        return this;
    }

    public RTFStyleTableDest(RTFImporter importer)
    {
        super(importer);
        // this is needed in a lot of places, try to cache it
        getRootDestination().setDefaultFontSize(getDefaultFontHalfPoints());
    }

    @Override
    public boolean processToken(RTFToken token) throws UpcastException
    {
        if (token.getType() == 4)
        {
            // defer entering a group until we have seen the next token
            if (!groupPending)
            {
                groupPending = true;
                return true;
            }
            else
                return processStyleToken(token);
        }

        // style id tokens are handled as destinations and cancel the pending group
        if (token.getType() == 125)
        {
            groupPending = false;
            token.setDestination(true);
        }
        else if (token.getType() == 222)
        {
            groupPending = false;
            token.setDestination(true);
        }
        else if (token.getType() == 246)
        {
            groupPending = false;
            token.setDestination(true);
        }
        else if (token.getType() == 1066)
        {
            groupPending = false;
            token.setDestination(true);
        }

        // if a group is pending, we enter a group now
        if (groupPending)
        {
            processStyleToken(new RTFToken(4, 1));
            groupPending = false;
        }

        return processStyleToken(token);
    }

    public boolean processStyleToken(RTFToken token) throws UpcastException
    {
        switch (token.getType())
        {
            case 3:
            case 6:
                // we are processing the name here
                switch (parseState)
                {
                    case 2:
                        return true;

                    case 4:
                    case 5:
                        // set the final name state after the first name character is detected
                        parseState = 6;
                        break;
                    case 6:

                        break;

                    default:
                        // got char data outside a stylesheet definition, ignore it
                        getLogger().warn(
                                "Character data '" + (char) token.getValue()
                                        + "' in style definition not allowed here, skipping");
                        return true;
                }

                // check if this is a terminator ';' for the style name
                if (token.getValue() != ';')
                    currentStyle.appendNameChar((char) token.getValue());
                else
                    parseState = 3;
                break;

            case 4:
                nestingLevel++;
                if (parseState == 2)
                {
                    currentStyle = finishStyle();
                    // assume this is a paragraph style
                    currentStyle.setParagraphId(0);
                    currentStyle.setStyleType(2);
                    parseState = 5;

                    // initialize the known properties for a stylesheet
                    initStyleDefaults(getImporter(), currentStyle);

                    currentStyle.makePlain();
                    currentStyle.removeProperty(currentStyle.getCharacterMap(), "_CHRfsize");
                    try
                    {
                        currentStyle.processToken(new RTFToken(264, 0));
                        currentStyle.processToken(new RTFToken(265, 0));
                    }
                    catch (Exception e)
                    {}
                }
                break;

            case 5:
                nestingLevel--;

                if (nestingLevel == 0)
                {
                    currentStyle = finishStyle();
                    currentStyle = null;

                    renumberStyles();
                    if (getLogger().isDebugEnabled())
                        getLogger().detail("final Stylesheet: " + styles);

                    return false; // style table ended
                }
                else if (nestingLevel == 1)
                {
                    // make the name of the finished style unique
                    if (currentStyle != null) currentStyle.makeUniqueName();
                    parseState = 2;
                }
                break;

            case 103:
                parseState = 2;
                nestingLevel = 1;
                break;

            case 117:
                return true;

            case 135:
                getCurrentStyle().processToken(token);
                break;

            case 222:
                if (parseState == 2)
                {
                    nestingLevel++;
                    currentStyle = finishStyle();
                    currentStyle.setStyleType(1);
                    currentStyle.setCharacterId(token.getValue());
                    parseState = 5;
                }
                break;

            case 246:
                if (parseState == 2)
                {
                    nestingLevel++;
                    currentStyle = finishStyle();
                    currentStyle.setStyleType(3);
                    currentStyle.setSectionId(token.getValue());
                    parseState = 5;
                }
                break;

            case 125:
                if (parseState == 2)
                {
                    nestingLevel++;
                    currentStyle = finishStyle();
                    currentStyle.setStyleType(2);

                    currentStyle.setParagraphId(token.getValue());

                    // initialize the known properties for a stylesheet
                    initStyleDefaults(getImporter(), currentStyle);

                    // always remove the all style specific declarations
                    currentStyle.makePlain();
                    currentStyle.removeProperty(currentStyle.getCharacterMap(), "_CHRfsize");

                    parseState = 5;
                }
                break;

            case 1066:
                if (parseState == 2)
                {
                    nestingLevel++;
                    currentStyle = finishStyle();
                    currentStyle.setStyleType(4);

                    currentStyle.setTableId(token.getValue());

                    parseState = 5;
                }
                break;

            case 224:
                if (currentStyle != null && currentStyle.getStyleType() == 1)
                {
                    // store the current character id
                    int orgChar = currentStyle.getCharacterId(true);

                    // we are seeing a stand alone character style
                    currentStyle.processToken(token);

                    // restore the character id
                    currentStyle.setCharacterId(orgChar);
                    break;
                }

            default:

                if (token.isDestination()) new GroupHandler(getImporter()).processTokens(token);

                if (parseState == 5) currentStyle.processToken(token);

                if (token.getType() == 630 && !isWord2000
                        && getImporter().getParameterInt("DefaultFontSize", -1) < 0)
                {
                    getLogger()
                            .info(
                                    "This is (most probably) a Word 2000 document. We'll use 12pt default font size (instead of 10pt).");

                    isWord2000 = true;
                }
                // updating default font if Word2000 is used (font size is bumped up in this case)
                getRootDestination().setDefaultFontSize(getDefaultFontHalfPoints());

                break;
        }
        return true;
    }

    private RTFStyle finishStyle()
    {
        if (currentStyle != null)
        {
            // get the final style properties
            if (currentStyle.getParagraphId(true) == 0 || !currentStyle.isAdditive()
                    || (currentStyle.getCharacterId(true) == 10
                            && currentStyle.getStyleType() == 1 && !currentStyle.isAdditive()))
            {
                // set initial font and size in case they are not set
                if (!currentStyle.hasOwnProperty(currentStyle.getCharacterMap(), "_CHRfont")
                        && getImporter().getFontTableNative() != null)
                    currentStyle.putInt(currentStyle.getCharacterMap(), "_CHRfont",
                            getRootDestination().getDefaultFontNumber());

                if (!currentStyle.hasOwnProperty(currentStyle.getCharacterMap(), "_CHRfsize"))
                    currentStyle.putInt(currentStyle.getCharacterMap(), "_CHRfsize",
                            getDefaultFontHalfPoints());

                // othwise default to body text
                if (!currentStyle.hasOwnProperty(currentStyle.getParagraphMap(), "_outllev"))
                    currentStyle.putInt(currentStyle.getParagraphMap(), "_outllev", -1);
            }

            // store this style in the style table
            addStyle(currentStyle);
            currentStyle = null;
        }

        // make new style
        return new RTFStyle(getImporter());
    }

    public Enumeration getStyleKeys()
    {
        return styles.keys();
    }

    /**
     * Return a style by number and type. A type of zero searches all style types. Returns null if the style is not found.
     */
    public RTFStyle getStyle(int styleNumber, int styleType)
    {
        if (styleType == 0)
        {

            Object o = styles.get(RTFStyle.STYLE_KIND_PREFIXES[1] + styleNumber);
            if (o != null) return (RTFStyle) o;

            o = styles.get(RTFStyle.STYLE_KIND_PREFIXES[2] + styleNumber);
            if (o != null) return (RTFStyle) o;

            o = styles.get(RTFStyle.STYLE_KIND_PREFIXES[3] + styleNumber);
            if (o != null) return (RTFStyle) o;

            return (RTFStyle) styles.get(RTFStyle.STYLE_KIND_PREFIXES[4] + styleNumber);
        }
        else
        {
            return (RTFStyle) styles.get(RTFStyle.STYLE_KIND_PREFIXES[styleType] + styleNumber);
        }
    }

    public RTFStyle getStyleByKey(String key)
    {
        return (RTFStyle) styles.get(key);
    }

    public void addStyle(RTFStyle newStyle)
    {
        styles.put(RTFStyle.STYLE_KIND_PREFIXES[newStyle.getStyleType()] + newStyle.getStyleId(true), newStyle);

        switch (newStyle.getStyleType())
        {
            case 1:
                newStyle.putString(newStyle.getCharacterMap(), CSSProperties.translateToName(CSSProperties.kCSS_InlineClass),
                        newStyle.getStyleName());
                break;

            case 2:

                newStyle.putString(newStyle.getParagraphMap(), CSSProperties.translateToName(CSSProperties.kCSS_ParagraphClass),
                        newStyle.getStyleName());
                break;

            case 4:
                newStyle.putString(newStyle.getTableMap(), CSSProperties.translateToName(CSSProperties.kCSS_TableClass),
                        newStyle.getStyleName());
                break;

            default:
                break;
        }
    }


    public int findStyleNumber(String styleName, int styleType)
    {
        if (styleType != 0)
        {
            Enumeration e = getStyleKeys();
            String num;

            // test against style type
            while (e.hasMoreElements())
            {
                num = (String) e.nextElement();
                int writeId = Integer.parseInt(num.substring(1));

                RTFStyle currentStyle = getStyle(writeId, styleType);

                // got a matching style
                if (currentStyle != null && styleName.equals(currentStyle.getStyleName())) return writeId;
            }
        }
        else
        {
            Enumeration e = getStyleKeys();
            String key;
            String num;

            // test all styles
            while (e.hasMoreElements())
            {
                key = (String) e.nextElement();
                num = key.substring(1);
                int writeId = Integer.parseInt(num);

                RTFStyle currentStyle = (RTFStyle) styles.get(key);
                // got a matching style
                if (currentStyle != null && styleName.equals(currentStyle.getStyleName())) return writeId;
            }
        }

        return -1;
    }

    /**
     * Return true if the style has a unique name.
     */
    public boolean isUniqueName(RTFStyle src, String styleName)
    {
        // test styles
        Enumeration e = getStyleKeys();
        while (e.hasMoreElements())
        {
            RTFStyle style = (RTFStyle) styles.get(e.nextElement());
            String name = style.getStyleName();

            if (src != style && styleName.equals(name)) return false;
        }
        return true;
    }

    @Override
    public String toString()
    {
        return styles.toString();
    }

    /**
     * After reading all styles link each style to the style it is based on.
     */
    private void renumberStyles()
    {
        Enumeration e = styles.keys();

        while (e.hasMoreElements())
        {
            RTFStyle style = (RTFStyle) styles.get(e.nextElement());

            if (style != null && style.getPageMode() != 222)
                style.setParent(getStyle(style.getPageMode(), style.getStyleType()));
        }
    }

    /**
     * Returns the total number styles. This value is accurate only after the parse has finished.
     */
    public int getStyleCount()
    {
        return styles.size();
    }

    /**
     * Return the default font size for this document in half points. If the DefaultFontSize parameter is set use this value,
     * otherwise 12pt for a Word 2000 document and 10pt otherwise.
     */
    public int getDefaultFontHalfPoints()
    {
        int defaultfontsize = getImporter().getParameterInt("DefaultFontSize", -1) * 2;
        if (defaultfontsize < 0) if (isWord2000)
            defaultfontsize = 24;
        else
            defaultfontsize = 20;

        return defaultfontsize;
    }

    /**
     * Apply list overrides to all styles after parsing the list override table.
     */
    public void applyListOverrides()
    {
        // apply list overrides to all possibly referenced styles
        RTFListOverrideTableDest oTable = getImporter().getListOverrideTableNative();
        Stack al = Utility.convertHashtableToStack(styles);

        for (int i = 0; i < al.size(); i++)
        {
            RTFStyle style = (RTFStyle) ((Pair) al.elementAt(i)).second();
            int listIndex = style.getListIndexValue();
            int listLevel = style.getListLevel();
            int outlllev = style.getHeadingLevel();

            if (listIndex > 0 && listLevel >= 0)
            {
                // the type is taken from the base list entry
                boolean hierarchical = oTable.getOverride(listIndex).getListEntry().isMultiLevel();

                // the type can be simple or hierarchical
                style.putString(style.getParagraphMap(), CSSProperties.translateToName(CSSProperties.kCSS_WordListType),
                        hierarchical ? "hierarchical" : "simple");

                {
                    String listPos = null;
                    switch (oTable.getAlignment(listIndex, listLevel))
                    {
                        case 1:
                            listPos = "center";
                            break;
                        case 2:
                            listPos = "right";
                            break;
                        default:
                            listPos = "left";
                            break;
                    }

                    style.putString(style.getParagraphMap(), CSSProperties.translateToName(CSSProperties.kCSS_ListMarkerAlign), listPos);
                }

                String listSuff = null;
                switch (oTable.getSuffix(listIndex, listLevel))
                {
                    case 0:
                        listSuff = "tab";
                        break;
                    case 2:
                        listSuff = "nothing";
                        break;
                    default:
                        listSuff = "space";
                        break;
                }

                style.putString(style.getParagraphMap(), CSSProperties.translateToName(CSSProperties.kCSS_ListMarkerFollow), listSuff);


                // Set the number text with escaped quotes
                style.putString(style.getParagraphMap(), CSSProperties.translateToName(CSSProperties.kCSS_ListMarkerTemplate),
                        RtfListBuilder.escapeText(oTable.getNumberText(listIndex, listLevel), getLogger()));

                style.putInt(style.getParagraphMap(), CSSProperties.translateToName(CSSProperties.kCSS_ListMarkerOffset),
                        style.getFirstLineIndent());

                int listType = oTable.getLevel(listIndex, listLevel).getNumberType();

                style.putInt(style.getParagraphMap(), "_lstyl", listType);

                if (oTable.getFontName(listIndex, listLevel) != null)
                    style.putString(style.getParagraphMap(), CSSProperties.translateToName(CSSProperties.kCSS_ListMarkerFontFamily),
                            oTable.getFontName(listIndex, listLevel));

                if (oTable.getLevelValue(listIndex, listLevel, 6) >= 0)
                    style.putString(style.getParagraphMap(), CSSProperties.translateToName(CSSProperties.kCSS_ListMarkerFontSize),
                            oTable.getLevelValue(listIndex, listLevel, 6) + "pt");

                if (oTable.getFontFamily(listIndex, listLevel) != null)
                    style.putString(style.getParagraphMap(), CSSProperties.translateToName(CSSProperties.kCSS_ListMarkerColor),
                            oTable.getFontFamily(listIndex, listLevel));

                style.putString(style.getParagraphMap(), CSSProperties.translateToName(CSSProperties.kCSS_ListNumberingRestart), oTable
                        .isRestartEnabled(listIndex, listLevel) ? "on-parent-increment" : "never");

                style.putInt(style.getParagraphMap(), CSSProperties.translateToName(CSSProperties.kCSS_ListLevel), listLevel);
            }
            else
            {
                style.putString(style.getParagraphMap(), CSSProperties.translateToName(CSSProperties.kCSS_WordListType), "none");
            }
        }
    }

    /**
     * The index of the "Normal" style. If we do not have a Normal style we default to style zero.
     */
    public int getNormalStyleIndex()
    {
        int normalStyleIndex = 0;
        if ((normalStyleIndex = findStyleNumber("Normal", 2)) < 0) normalStyleIndex = 0;

        return normalStyleIndex;
    }

}
