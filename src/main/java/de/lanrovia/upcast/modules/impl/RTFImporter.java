/*
 * Converts an RTF byte stream into the pipeline's internal document and then serves as that
 * document's style context. performAction resets the per-import state, builds the tokenizer, the
 * root destination, the tree builder and the picture helper in that order, lets the root
 * destination process the token stream, maps the literal style names to style numbers and runs a
 * fixed sequence of tree processors. The destinations, builder and processors all receive this
 * importer; its public methods expose normalized tokens, the current style, the document tables,
 * unique ids, page rules and nesting counters. Root destination and tables are created lazily, so
 * these getters also work when no import has run.
 */
package de.lanrovia.upcast.modules.impl;

import de.lanrovia.upcast.Pipeline;
import de.lanrovia.upcast.core.ComponentCore;
import de.lanrovia.upcast.modules.ModuleBase;
import de.lanrovia.upcast.modules.ui.RTFImportSettingsPanel;
import de.lanrovia.upcast.rtf.RTFColorTableDest;
import de.lanrovia.upcast.rtf.RTFFontTableDest;
import de.lanrovia.upcast.rtf.RTFInfoDest;
import de.lanrovia.upcast.rtf.RTFListOverrideTableDest;
import de.lanrovia.upcast.rtf.RTFListTableDest;
import de.lanrovia.upcast.rtf.RTFPictDestHelper;
import de.lanrovia.upcast.rtf.RTFRTFDest;
import de.lanrovia.upcast.rtf.RTFStyle;
import de.lanrovia.upcast.rtf.RTFStyleTableDest;
import de.lanrovia.upcast.rtf.RTFToken;
import de.lanrovia.upcast.rtf.RTFTokenizer;
import de.lanrovia.upcast.rtf.RTFTreeBuilder;
import de.lanrovia.upcast.treeprocess.FootnoteRefProcessor;
import de.lanrovia.upcast.treeprocess.IndexSeeProcessor;
import de.lanrovia.upcast.treeprocess.IndexTargetTreeProcessor;
import de.lanrovia.upcast.treeprocess.InlineOptimizer2;
import de.lanrovia.upcast.treeprocess.InternalDtdPreparer;
import de.lanrovia.upcast.treeprocess.LangOptimizer;
import de.lanrovia.upcast.treeprocess.ListFlattener;
import de.lanrovia.upcast.treeprocess.LiteralStyleProcessor;
import de.lanrovia.upcast.treeprocess.NoteNumberCalculator;
import de.lanrovia.upcast.treeprocess.OrphanedEndtargetRemover;
import de.lanrovia.upcast.treeprocess.PageDimensionsCollector;
import de.lanrovia.upcast.treeprocess.PagebreakProcessor;
import de.lanrovia.util.Pair;
import de.lanrovia.util.UnitConverter;
import de.lanrovia.util.UpcastException;
import de.lanrovia.util.inout.InputProxy;
import de.lanrovia.util.markup.XNode;
import de.lanrovia.util.style.CSSProperties;
import de.lanrovia.util.style.CSSUnitsMap;

import java.awt.Frame;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JComponent;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * RTF import module: tokenizes the SourceFile, runs the destinations and the tree builder over the
 * tokens, and then the tree processors, leaving the internal document in the pipeline. The
 * importer also serves as the style context (stylesheet, fonts, colours, lists) of the document
 * for the later modules, through the pipeline variable "rtfimport:ImporterObject".
 */
public class RTFImporter extends ModuleBase
{
    /** picture writer and state machine of the current import */
    public RTFPictDestHelper rtfPictDestHelper = null;

    /**
     * These four stay null until performAction or the first settings-panel request builds them.
     */
    private RTFTokenizer tokenizer = null;
    private RTFRTFDest rootDestination = null;
    private RTFTreeBuilder treeBuilder = null;
    private RTFImportSettingsPanel editorUI = null;

    private String sourceDocSystemId = "";
    private String extractedItemsFolder = null;
    /**
     * Starts as code page 1252 and is replaced when an \ansicpg token is normalized;
     * resetImportState restores 1252 for each import.
     */
    private int defaultEncoding = 1252;
    /**
     * Counter behind getUniqueIdDocument; reset to 0 at each import.
     */
    private long uniqueId = 0;
    private int fieldResultDepth = 0;
    private int literalStyleDepth = 0;
    /**
     * Pairs of rule name and page style, in registration order.
     */
    private Vector<Pair> pageRules = new Vector<Pair>();
    /**
     * Filled after the tokens are read, once the style table exists; cleared at each import.
     */
    private Set<Integer> literalParagraphStyleIds = new HashSet<Integer>();
    private Set<Integer> literalCharacterStyleIds = new HashSet<Integer>();

    public RTFImporter(Pipeline pipeline)
    {
        super(pipeline);
    }

    public RTFImporter()
    {
        super();
    }

    @Override
    public int getVersion()
    {
        return 0x100;
    }

    @Override
    public String getModuleUIShorthand()
    {
        return "RTFI";
    }

    @Override
    public String getInternalComponentClassName()
    {
        return "rtfimport";
    }

    @Override
    public String getDisplayedComponentClassName()
    {
        return "RTF Importer";
    }

    @Override
    public void initializeConfiguration()
    {
        super.initializeConfiguration();
        // Runs after the base defaults; an empty SourceFile makes performAction report an error
        // until a source is set.
        setParameter("SourceFile", "");
        setParameter("TemporaryItemsFolder", "${pipeline:TemporaryItemsFolder}");
        setParameter("DefaultPixmapResolution", "*");
        setParameter("ImageRenderingResolution", "96");
        setParameter("IncludeImages", Boolean.TRUE);
        setParameter("InlineReferencedImages", Boolean.FALSE);
        setParameter("DocbaseImageNaming", Boolean.TRUE);
        setParameter("WMFCustomDestExtension", "wmf");
        setParameter("WMFCustomDestCommand", "");
        setParameter("EMFCustomDestExtension", "emf");
        setParameter("EMFCustomDestCommand", "");
        setParameter("JPEGCustomDestExtension", "jpg");
        setParameter("JPEGCustomDestCommand", "");
        setParameter("PNGCustomDestExtension", "png");
        setParameter("PNGCustomDestCommand", "");
        setParameter("PICTCustomDestExtension", "pict");
        setParameter("PICTCustomDestCommand", "");
        setParameter("ObjectHandling", "image");
        setParameter("MathMLExportProfileName", "MathML2 (m namespace)");
        setParameter("WordLinkMode", "doc");
        setParameter("WordLinkCommand", "");
        setParameter("WordLinkCopyToOutput", Boolean.FALSE);
        setParameter("WordLinkKillTimeout", Integer.valueOf(180));
        setParameter("LiteralProcessing", Boolean.FALSE);
        // The literal style parameters hold comma-separated quoted names, split by splitNames.
        setParameter("LiteralParStyle", "\"LITERAL\"");
        setParameter("LiteralCharStyle", "\"LITERALCHAR\"");
        setParameter("HoistCommonInlines", Boolean.TRUE);
        setParameter("RemoveEmptyInlines", Boolean.FALSE);
        setParameter("InlineResolutionAlgorithm", "preferBiggestRange");
        setParameter("DefaultFontSize", "*");
        setParameter("ApplyListHeuristics", Boolean.TRUE);
        setParameter("FlattenListStructures", Boolean.FALSE);
        setParameter("FlattenListOptions", "");
        setParameter("UseCSSForPagebreaks", Boolean.FALSE);
        setParameter("CombineWithLogicalStyle", Boolean.TRUE);
        setParameter("RevisionTracking", Boolean.TRUE);
        setParameter("RespectParOutlineLevel", Boolean.TRUE);
        setParameter("NoteMarkerHandling", "remove-style");
        setParameter("NoteMarkerValidation", "error");
        // Page defaults are in twips at 1440 per inch: 12240tw by 15840tw is 8.5 by 11 inches, and
        // the margins 1800tw and 1440tw are 1.25 and 1 inch.
        setParameter("DefaultPagewidth", "12240tw");
        setParameter("DefaultPageheight", "15840tw");
        setParameter("DefaultPagemarginLeft", "1800tw");
        setParameter("DefaultPagemarginRight", "1800tw");
        setParameter("DefaultPagemarginTop", "1440tw");
        setParameter("DefaultPagemarginBottom", "1440tw");
    }

    @Override
    public JComponent getEditorUI(Frame parent)
    {
        // The panel is built once and reused, so the parent frame matters only on the first call.
        if (editorUI == null) editorUI = new RTFImportSettingsPanel(parent, this);
        return editorUI;
    }

    @Override
    public void readCurrentUIValues()
    {
        super.readCurrentUIValues();
        // The base values load first; the panel loads only when it has been created.
        if (editorUI != null) editorUI.loadSettings();
    }

    @Override
    public void storeCurrentUIValues()
    {
        super.storeCurrentUIValues();
        if (editorUI != null) editorUI.saveSettings();
    }

    /**
     * Reads SourceFile into the pipeline's document and runs the tree processors over it.
     */
    @Override
    protected ComponentCore.ActionResult performAction()
    {
        // On missing input this method returns CONTINUE, not TERMINATE, after reporting the
        // unresolved expression.
        InputProxy input = resolveInputSource(getParameterObjectResolve("SourceFile", null));

        if (input == null || input.getByteStream() == null)
        {
            issueError("cannot resolve the SourceFile expression >" + getParameterObject("SourceFile", "[not specified]") + "<.");
            return ComponentCore.ActionResult.CONTINUE;
        }
        try
        {
            // Order matters: the document and per-import state are cleared before the source id,
            // extraction folder and literal names are read.
            getDoc().initDocument();
            resetImportState();
            sourceDocSystemId = input.getSystemId() != null ? input.getSystemId() : "";
            extractedItemsFolder = getParameterStringResolve("TemporaryItemsFolder", "${pipeline:TemporaryItemsFolder}");
            // Only the names are collected here; they can become style numbers only after the
            // style table has been read from the tokens.
            collectLiteralStyleNames();

            tokenizer = new RTFTokenizer(input.getByteStream(), getPipeline());
            tokenizer.setProgressMeter(getProgressMeter());
            // The progress maximum is the number of bytes available when the import starts.
            tokenizer.setProgressMax(input.getByteStream().available());

            rootDestination = new RTFRTFDest(this);
            // Defaults are set before the tree builder receives the destination.
            rootDestination.initDefaults();
            treeBuilder = new RTFTreeBuilder(this, rootDestination, getPipeline());
            // The picture helper needs the tree builder, so it is created last.
            rtfPictDestHelper = new RTFPictDestHelper(treeBuilder);

            // This one call processes the whole token stream.
            rootDestination.processTokens(null);
            treeBuilder.tell(2);
            // Now that the style table is filled, the literal names can be looked up.
            resolveLiteralStyleIds();

            // the later modules use this importer as style context of the document
            setPipelineVariable("rtfimport:ImporterObject", this);

            // Processors run only after a parse that threw nothing.
            runTreeProcessors();
        }
        catch (UpcastException ex)
        {
            // Both failure paths return TERMINATE, and the finally block closes the input on
            // success and failure alike.
            ex.flushToLogger(getLogger());
            return ComponentCore.ActionResult.TERMINATE;
        }
        catch (Exception ex)
        {
            issueMessage(-1, new Object[] { ex });
            return ComponentCore.ActionResult.TERMINATE;
        }
        finally
        {
            input.close();
        }
        return ComponentCore.ActionResult.CONTINUE;
    }

    /**
     * The processors in the order their input needs: page rules and page breaks on the raw
     * tree, inline cleanup and literal handling on the blocks, then index and note references,
     * the head/body/extflow structure, and on that finished tree the list flattening (its marker
     * inlines have no character style), the language optimization and the other passes.
     */
    private void runTreeProcessors() throws UpcastException
    {
        Pipeline p = getPipeline();
        new PageDimensionsCollector(p, this, getDoc()).run();
        new PagebreakProcessor(p, this, getDoc()).run();
        // The inline optimizer runs only when a root element exists, first with run() and then on
        // the root itself.
        Element root = getDoc().getRootElement();
        if (root != null)
        {
            InlineOptimizer2 inl = new InlineOptimizer2(p, this, getDoc());
            inl.run();
            inl.processElement(root);
        }
        // LiteralProcessing and FlattenListStructures switch their processors on; every other
        // processor always runs.
        if (getParameterBoolean("LiteralProcessing", false))
            new LiteralStyleProcessor(p, this, getDoc()).run();
        new IndexTargetTreeProcessor(p, this, getDoc()).run();
        new FootnoteRefProcessor(p, this, getDoc()).run();
        new OrphanedEndtargetRemover(p, this, getDoc()).run();
        new InternalDtdPreparer(p, this, getDoc()).run();
        if (getParameterBoolean("FlattenListStructures", false))
            new ListFlattener(p, this, getDoc()).run();
        new LangOptimizer(p, this, getDoc()).run();
        new IndexSeeProcessor(p, this, getDoc()).run();
        new NoteNumberCalculator(p, this, getDoc()).run();
    }

    private void resetImportState()
    {
        // Clears everything left by a previous run, so one module instance can import several
        // documents in turn.
        uniqueId = 0;
        fieldResultDepth = 0;
        literalStyleDepth = 0;
        defaultEncoding = 1252;
        pageRules.clear();
        literalParagraphStyleIds.clear();
        literalCharacterStyleIds.clear();
    }

    private Vector<String> literalParNames = new Vector<String>();
    private Vector<String> literalCharNames = new Vector<String>();

    /** LiteralParStyle / LiteralCharStyle hold comma separated, quoted style names. */
    private void collectLiteralStyleNames()
    {
        literalParNames = splitNames(getParameterString("LiteralParStyle", "\"LITERAL\""));
        literalCharNames = splitNames(getParameterString("LiteralCharStyle", "\"LITERALCHAR\""));
    }

    private static Vector<String> splitNames(String s)
    {
        Vector<String> names = new Vector<String>();
        for (StringTokenizer t = new StringTokenizer(s, ","); t.hasMoreTokens();)
        {
            String n = t.nextToken().trim();
            // Only names wrapped in quotes lose their quotes: ' "LITERAL", Code ' gives LITERAL
            // and Code; empty entries are dropped, and a lone quote stays as it is.
            if (n.startsWith("\"") && n.endsWith("\"") && n.length() >= 2) n = n.substring(1, n.length() - 1);
            if (n.length() > 0) names.add(n);
        }
        return names;
    }

    private void resolveLiteralStyleIds()
    {
        for (String n : literalParNames)
        {
            // Names that are not in the style table (negative result) are skipped.
            int id = getStyleTableNative().findStyleNumber(n, 2);
            if (id >= 0) literalParagraphStyleIds.add(Integer.valueOf(id));
        }
        for (String n : literalCharNames)
        {
            int id = getStyleTableNative().findStyleNumber(n, 1);
            if (id >= 0) literalCharacterStyleIds.add(Integer.valueOf(id));
        }
    }

    // ---------------------------------------------------------------- tokens

    public RTFTokenizer getTokenizer()
    {
        return tokenizer;
    }

    /** The next token as the tokenizer delivers it; null at the end of the input. */
    public RTFToken getNextTokenRaw()
    {
        // Returns null when no import has created a tokenizer.
        return tokenizer == null ? null : tokenizer.nextToken();
    }

    /**
     * The next token with character data resolved (characters come as type 6): bytes above 127
     * and \'hh through the code page of the current font, the u keyword to its character (skipping the uc fallback characters), the special character
     * words to their characters, and \* folded into the following keyword as destination flag.
     * Null at the end of the input.
     */
    public RTFToken getNextTokenNormalized()
    {
        // Recurses for a lead byte, so one call may read several raw tokens.
        RTFToken t = getNextTokenRaw();
        if (t == null) return null;
        switch (t.getType())
        {
            case 50: // \*: the next keyword opens an ignorable destination
            {
                // The marker token itself is dropped and the following token is returned; types 3,
                // 4 and 5 are not flagged, and null passes through.
                RTFToken n = getNextTokenRaw();
                if (n != null && n.getType() != 3 && n.getType() != 4 && n.getType() != 5) n.setDestination(true);
                return n;
            }
            case 3: // a character: bytes above 127 and trail bytes through the code page of the current font
                // Translation runs for bytes above 127 or while a lead byte awaits its trail; it
                // uses the current font's code page.
                if (t.getValue() > 127 || getUnicodeTranslator(defaultEncoding).isAwaitingTrailByte())
                    t.setValue(getUnicodeTranslator(defaultEncoding).charToUnicode(getRootDestination().getCurrentFont(), (char) t.getValue()));
                // The 0xFFFE result means only a lead byte was consumed, so the next token is read
                // to complete the character.
                if (t.getValue() == 0xFFFE) return getNextTokenNormalized(); // a lead byte: its character comes with the trail byte
                t.setType(6);
                t.setParam(t.getValue());
                return t;
            case 134: // \ansicpg
                // Changes the code page used by later translations; the token itself is returned
                // unchanged.
                defaultEncoding = t.getValue();
                return t;
            case 245: // u: unicode character
            {
                // Negative values are signed 16-bit: -4064 becomes 61472.
                int c = t.getValue() < 0 ? t.getValue() + 65536 : t.getValue();
                c = getUnicodeTranslator(defaultEncoding).rtfToUnicode(getRootDestination().getCurrentFont(), (char) c);
                t.setType(6);
                t.setValue(c);
                t.setParam(c);
                int skip = 1;
                try
                {
                    // getCurrentStyle peeks a java.util.Stack, which throws when the stack is
                    // empty; then skip stays 1.
                    skip = getCurrentStyle().getUniSkip();
                }
                catch (Exception e)
                {
                    // no group style yet: default of one fallback character
                }
                // the fallback characters for readers without unicode support are dropped
                for (int i = 0; i < skip; i++)
                {
                    RTFToken f = tokenizer.nextToken();
                    if (f == null) break;
                    if (f.getType() != 3)
                    {
                        // A non-character token ends the fallback early and is pushed back so it
                        // is still processed.
                        tokenizer.pushToken(f);
                        break;
                    }
                }
                return t;
            }
            default:
            {
                int c = specialCharacter(t.getType());
                // A keyword flagged by a preceding \* stays a keyword instead of becoming a
                // character.
                if (c >= 0 && !t.isDestination())
                {
                    t.setType(6);
                    t.setValue(c);
                    t.setParam(c);
                }
                return t;
            }
        }
    }

    /** Characters of the RTF special character words, -1 for other token types. */
    private static int specialCharacter(int type)
    {
        switch (type)
        {
            case 355: return '\t';      // tab
            case 356: return '\u2028';  // line
            case 129: return '\f';      // page
            case 659: return '\ue002';  // column
            case 239: return '\u2022';  // bullet
            case 240: return '\u2013';  // endash
            case 241: return '\u2014';  // emdash
            case 242: return '\u2018';  // lquote
            case 243: return '\u2019';  // rquote
            case 244: return '\u201c';  // ldblquote
            case 130: return '\u201d';  // rdblquote
            case 0x2AB: return '\u2003'; // emspace
            case 0x2AC: return '\u2002'; // enspace
            case 0x2AD: return '\u2005'; // qmspace
            case 0x3E9: return '\u200e'; // ltrmark
            case 1000: return '\u200f'; // rtlmark
            case 996: return '\u200c';  // zwnj
            case 997: return '\u200d';  // zwj
            case 998: return '\ufeff';  // zwnbo
            case 999: return '\u200b';  // zwbo
            default: return -1;
        }
    }

    public long getCurrentLine()
    {
        // Both position getters report 0 when no import has run.
        return tokenizer == null ? 0 : tokenizer.getLineNumber();
    }

    public long getCurrentColumn()
    {
        return tokenizer == null ? 0 : tokenizer.getColumnNumber();
    }

    public String makePositionString()
    {
        return "line " + getCurrentLine() + ", column " + getCurrentColumn();
    }

    // ---------------------------------------------------------------- tables and styles

    /** The root destination; a fresh one with the default tables when no import ran. */
    public RTFRTFDest getRootDestination()
    {
        // Creating a defaulted root here lets style and table lookups work without an import.
        if (rootDestination == null)
        {
            rootDestination = new RTFRTFDest(this);
            rootDestination.initDefaults();
        }
        return rootDestination;
    }

    public RTFTreeBuilder getTreeBuilder()
    {
        return treeBuilder;
    }

    public Stack getStyleStack()
    {
        // The style stack is the root destination's group stack; getCurrentStyle peeks its top.
        return getRootDestination().getGroupStack();
    }

    public RTFStyle getCurrentStyle()
    {
        return (RTFStyle) getStyleStack().peek();
    }

    public RTFStyleTableDest getStyleTableNative()
    {
        return getRootDestination().getStyleTable();
    }

    public RTFFontTableDest getFontTableNative()
    {
        return getRootDestination().getFontTable();
    }

    public RTFColorTableDest getColorTableNative()
    {
        // The color, list and list-override tables are each created on first request if the
        // document had none.
        if (getRootDestination().getColorTable() == null) getRootDestination().setColorTable(new RTFColorTableDest(this));
        return getRootDestination().getColorTable();
    }

    public RTFListTableDest getListTableNative()
    {
        if (getRootDestination().getListTable() == null) getRootDestination().setListTable(new RTFListTableDest(this));
        return getRootDestination().getListTable();
    }

    public RTFListOverrideTableDest getListOverrideTableNative()
    {
        if (getRootDestination().getListOverrideTable() == null)
            getRootDestination().setListOverrideTable(new RTFListOverrideTableDest(this));
        return getRootDestination().getListOverrideTable();
    }

    public RTFInfoDest getInfoTableNative()
    {
        return getRootDestination().getInfoDest();
    }

    public boolean hasStyles()
    {
        // True when the style table has at least one key.
        return getStyleTableNative().getStyleKeys().hasMoreElements();
    }

    public Enumeration getStyleKeys()
    {
        return getStyleTableNative().getStyleKeys();
    }

    public int numberOfStyles()
    {
        int n = 0;
        // Counts by walking the whole enumeration, since no size is available.
        for (Enumeration e = getStyleKeys(); e.hasMoreElements(); e.nextElement()) n++;
        return n;
    }

    /** CSS declarations of all properties of the style. */
    public String getCSS2StyleRepresentation(RTFStyle style, boolean multiLine, CSSUnitsMap units)
    {
        // getAllCss(null) gathers every property of the style before it is written as
        // declarations.
        return style.toCssBlockInline(style.getAllCss(null), multiLine, units);
    }

    /** The document code page (\ansicpg), 1252 by default. */
    public int getDefaultEncoding()
    {
        return defaultEncoding;
    }

    public UnitConverter getUnitConverter()
    {
        return getPipeline().getUnitConverter();
    }

    /** Points at 72 dpi to pixels at the ImageRenderingResolution. */
    public int scale72dpiToOutputRez(int points)
    {
        // The multiplication is done in int before dividing by 72.0: 36 points at 96 dpi gives 48
        // pixels.
        return (int) Math.round(points * getParameterInt("ImageRenderingResolution", 96) / 72.0);
    }

    public XNode getXNode(Node node) throws UpcastException
    {
        return getDoc().getXNode(node);
    }

    /**
     * The positioned box style of a shape: its extent from the \shpleft..\shpbottom values, the
     * alignment (posh/posv) as float or absolute position, the wrap distances as margins and the
     * stacking order.
     */
    public RTFStyle calcPositionedBoxDiffStyle(HashMap<String, Object> props)
    {
        RTFStyle s = new RTFStyle(this);
        Map p = s.getParagraphMap();
        // Missing positions default to 0; the extent is right minus left and bottom minus top,
        // e.g. left 1000 and right 4000 give 3000.
        int left = intProp(props, "__shpleft", 0), top = intProp(props, "__shptop", 0);
        if (props.containsKey("__shpright")) s.putInt(p, CSSProperties.translateToName(34), intProp(props, "__shpright", 0) - left);
        if (props.containsKey("__shpbottom")) s.putInt(p, CSSProperties.translateToName(35), intProp(props, "__shpbottom", 0) - top);
        // && binds before ||: the shape is inline when fPseudoInline is non-zero, or when __shpwr
        // is 3 and posh is absent.
        boolean inline = intProp(props, "fPseudoInline", 0) != 0 || intProp(props, "__shpwr", 0) == 3 && !props.containsKey("posh");
        if (!inline)
        {
            // posh 1 or 4 yields "left" and 3 or 5 yields "right" for the same property.
            switch (intProp(props, "posh", 0))
            {
                case 1:
                case 4:
                    s.putString(p, CSSProperties.translateToName(58), "left");
                    break;
                case 3:
                case 5:
                    s.putString(p, CSSProperties.translateToName(58), "right");
                    break;
                default:
                    // Reached, for example, with posh 2, __shpwr 3 and __shpleft present: the box
                    // is absolutely positioned at left and top.
                    if (props.containsKey("__shpleft") && intProp(props, "__shpwr", 0) == 3)
                    {
                        s.putString(p, CSSProperties.translateToName(74), "absolute");
                        s.putInt(p, CSSProperties.translateToName(78), left);
                        s.putInt(p, CSSProperties.translateToName(75), top);
                    }
                    break;
            }
        }
        // wrap distances are given in EMU (635 per twip)
        putEmu(s, p, props, "dxWrapDistLeft", 36);
        putEmu(s, p, props, "dxWrapDistRight", 37);
        putEmu(s, p, props, "dyWrapDistTop", 38);
        putEmu(s, p, props, "dyWrapDistBottom", 39);
        // __shpz is copied unchanged into the stacking property.
        if (props.containsKey("__shpz")) s.putInt(p, CSSProperties.translateToName(79), intProp(props, "__shpz", 0));
        return s;
    }

    private static void putEmu(RTFStyle s, Map p, HashMap<String, Object> props, String key, int cssId)
    {
        // Integer division truncates: 114300 EMU gives 180 twips, and 1000 gives 1.
        if (props.containsKey(key)) s.putInt(p, CSSProperties.translateToName(cssId), intProp(props, key, 0) / 635);
    }

    private static int intProp(HashMap<String, Object> props, String key, int def)
    {
        Object o = props.get(key);
        if (o == null) return def;
        try
        {
            // Numbers are converted directly and other values parsed after trimming, so " 12 "
            // gives 12; unparsable text gives def.
            return o instanceof Number ? ((Number) o).intValue() : Integer.parseInt(o.toString().trim());
        }
        catch (NumberFormatException e)
        {
            return def;
        }
    }

    // ---------------------------------------------------------------- page rules

    /** Registers the page style of a part; equal page styles share one rule. */
    public void addPageRule(RTFStyle style)
    {
        // Names count only distinct styles: the first rule is page1 and the second page2, while an
        // equal style adds nothing.
        if (getPageRuleName(style) == null) pageRules.add(new Pair("page" + (pageRules.size() + 1), style));
    }

    /** The name of the page rule registered for an equal page style, null if there is none. */
    public String getPageRuleName(RTFStyle style)
    {
        // A match is the same object or an equal single-line CSS rendering; each call renders
        // every registered rule again.
        String css = getCSS2StyleRepresentation(style, false, style.getUnitsMap());
        for (Pair p : pageRules)
        {
            RTFStyle r = (RTFStyle) p.second();
            if (r == style || getCSS2StyleRepresentation(r, false, r.getUnitsMap()).equals(css)) return (String) p.first();
        }
        return null;
    }

    public Vector getPageRules()
    {
        return pageRules;
    }

    // ---------------------------------------------------------------- document related state

    /** Appends a document comment to the pipeline variable "rtfimport:DocComments". */
    public void addComment(String comment)
    {
        // The comment stack lives in the pipeline, not in this importer, so resetImportState
        // leaves it untouched.
        Stack comments = (Stack) getPipelineVariable("rtfimport:DocComments", null);
        if (comments == null)
        {
            comments = new Stack();
            setPipelineVariable("rtfimport:DocComments", comments);
        }
        comments.push(comment);
    }

    /** A number unique within the imported document; each call gives the next one. */
    public long getUniqueIdDocument()
    {
        // Pre-increment, so the first id after each reset is 1.
        return ++uniqueId;
    }

    public String getUniqueIdDocumentString()
    {
        return Long.toString(getUniqueIdDocument());
    }

    public String getSourceDocSytemID()
    {
        // An empty string when the input reported no system id.
        return sourceDocSystemId;
    }

    /** Folder for extracted pictures and objects (TemporaryItemsFolder, resolved). */
    public String getExtractedItemsFolder()
    {
        // Resolved lazily when requested before any import has resolved it.
        if (extractedItemsFolder == null)
            extractedItemsFolder = getParameterStringResolve("TemporaryItemsFolder", "${pipeline:TemporaryItemsFolder}");
        return extractedItemsFolder;
    }

    public void enterFieldResult()
    {
        fieldResultDepth++;
    }

    public void exitFieldResult()
    {
        // Unmatched exits leave the depth at 0 instead of making it negative.
        if (fieldResultDepth > 0) fieldResultDepth--;
    }

    public boolean isInFieldResult()
    {
        return fieldResultDepth > 0;
    }

    public void enterLiteralStyle()
    {
        literalStyleDepth++;
    }

    public void exitLiteralStyle()
    {
        // The literal depth follows the same rule as the field result depth.
        if (literalStyleDepth > 0) literalStyleDepth--;
    }

    public boolean isInLiteralStyle()
    {
        return literalStyleDepth > 0;
    }

    public Set<Integer> getLiteralParagraphStyleIds()
    {
        // Returns the live set that resolveLiteralStyleIds fills, not a copy.
        return literalParagraphStyleIds;
    }

    public Set<Integer> getLiteralCharacterStyleIds()
    {
        return literalCharacterStyleIds;
    }
}
