/*
 * Turns CSS2 text into stacks of property values by acting as both the SAC document handler and
 * the SAC error handler for a SACParserCSS21 instance. parseStylesheet and parsePropertyList
 * install this object on a new parser, which then calls the handler methods below. Those handlers
 * gather each rule's declarations into the declarations stack and push (selector, declarations)
 * pairs onto rules. Each declaration passes through convertUnits, which turns the lexical unit
 * chain into CSSValue objects, and then through expandShorthand, which splits shorthand names into
 * longhands with defaults. Parse problems are stored in errors rather than thrown, and the static
 * helpers at the end reparse, filter and print property strings, each with a fresh parser.
 */
package de.lanrovia.util.style;

import com.steadystate.css.parser.SACParserCSS21;
import com.steadystate.css.sac.DocumentHandlerExt;

import de.lanrovia.msg.Msg;
import de.lanrovia.util.Pair;
import de.lanrovia.util.UpcastException;
import de.lanrovia.util.Utility;
import de.lanrovia.util.inout.DiskFile;
import de.lanrovia.util.inout.InputProxy;
import de.lanrovia.util.log.LogEvent;
import de.lanrovia.util.log.LogSource;
import de.lanrovia.util.log.StaticLogger;
import de.lanrovia.util.style.val.CSSListValue;
import de.lanrovia.util.style.val.CSSValue;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.StringReader;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.Stack;

import org.w3c.css.sac.CSSParseException;
import org.w3c.css.sac.DocumentHandler;
import org.w3c.css.sac.ErrorHandler;
import org.w3c.css.sac.InputSource;
import org.w3c.css.sac.LexicalUnit;
import org.w3c.css.sac.Parser;
import org.w3c.css.sac.SACMediaList;
import org.w3c.css.sac.Selector;
import org.w3c.css.sac.SelectorList;

/**
 * SAC document handler that parses CSS2 stylesheets and property lists into
 * stacks of selector/declaration pairs and expands shorthand properties.
 */
public class CSS2Parser implements DocumentHandlerExt, ErrorHandler {

    /**
     * Shared by every instance and by the static helpers; it receives warnings about unsupported
     * functions and messages about values that cannot be parsed.
     */
    private static LogSource logger = StaticLogger.getLogger();
    private static long callCounter = 0;
    public static long ctor_calls = 0;
    public static long parse_calls = 0;

    /**
     * Declarations of the rule being parsed. startSelector and startPage replace it with a new
     * Stack, so each rule gets its own stack. parsePropertyList returns this same object to its
     * caller.
     */
    private Stack declarations = new Stack();
    private Stack declarationStack = new Stack();
    /**
     * Problems recorded by the SAC error callbacks and by parsePropertyList. Only reset2 clears
     * it, and only the constructor calls reset2, so entries pile up over several parses on one
     * instance.
     */
    private Stack errors = new Stack();
    private Stack rules = new Stack();
    private HashSet mediaFilters = new HashSet();
    private int parseMode;
    private int mediaDepth = 0;
    private String baseUrl = "";
    /**
     * Up to 50 characters of the input, quoted in each message pushed by error, warning and
     * fatalError so a report can be matched to its source text. It stays "[n/a]" when no context
     * could be read.
     */
    public String errorContext = "[n/a]"; 

    /**
     * Keyword tables that expandShorthand uses to decide which longhand a plain identifier or
     * string belongs to. A value matches when its toStringCSS text is an exact, case-sensitive
     * entry.
     */
    private static final Set borderStyles = new HashSet();
    private static final Set borderWidths = new HashSet();
    private static final Set repeatValues = new HashSet();
    private static final Set positionKeywords = new HashSet();
    private static final Set attachmentValues = new HashSet();
    private static final Set noneValues = new HashSet();
    private static final Set namedColors = new HashSet();
    private static final Set fontStyles = new HashSet();
    private static final Set fontVariants = new HashSet();
    private static final Set fontWeights = new HashSet();
    private static final Set fontSizes = new HashSet();
    private static final Set normalValues = new HashSet();
    private static final Set listNoneValues = new HashSet();
    private static final Set listStyleTypes = new HashSet();
    private static final Set listStylePositions = new HashSet();
    private static final Set genericFamilies = new HashSet();

    static {
        // Filled once when the class loads. No method in this class adds to or removes from these
        // sets afterwards, so all instances share them read-only.
        listStylePositions.add("inside");
        listStylePositions.add("outside");

        genericFamilies.add("serif");
        genericFamilies.add("sans-serif");
        genericFamilies.add("cursive");
        genericFamilies.add("fantasy");
        genericFamilies.add("monospace");

        listStyleTypes.add("disc");
        listStyleTypes.add("circle");
        listStyleTypes.add("square");
        listStyleTypes.add("decimal");
        listStyleTypes.add("decimal-leading-zero");
        listStyleTypes.add("lower-roman");
        listStyleTypes.add("upper-roman");
        listStyleTypes.add("lower-greek");
        listStyleTypes.add("lower-alpha");
        listStyleTypes.add("lower-latin");
        listStyleTypes.add("upper-alpha");
        listStyleTypes.add("upper-latin");
        listStyleTypes.add("hebrew");
        listStyleTypes.add("armenian");
        listStyleTypes.add("georgian");
        listStyleTypes.add("cjk-ideographic");
        listStyleTypes.add("hiragana");
        listStyleTypes.add("katakana");
        listStyleTypes.add("hiragana-iroha");
        listStyleTypes.add("katakana-iroha");
        // Because none is also a list style type, list-style expansion takes an identifier none as
        // the type before it ever checks listNoneValues.
        listStyleTypes.add("none");

        listNoneValues.add("none");

        normalValues.add("normal");

        fontStyles.add("normal");
        fontStyles.add("italic");
        fontStyles.add("oblique");

        fontSizes.add("xx-small");
        fontSizes.add("x-small");
        fontSizes.add("small");
        fontSizes.add("medium");
        fontSizes.add("large");
        fontSizes.add("x-large");
        fontSizes.add("xx-large");

        fontWeights.add("normal");
        fontWeights.add("bold");
        fontWeights.add("bolder");
        fontWeights.add("lighter");
        // Numeric weights are stored as text, so a value matches only when its CSS text is exactly
        // one of these strings.
        fontWeights.add("100");
        fontWeights.add("200");
        fontWeights.add("300");
        fontWeights.add("400");
        fontWeights.add("500");
        fontWeights.add("600");
        fontWeights.add("700");
        fontWeights.add("800");
        fontWeights.add("900");

        fontVariants.add("normal");
        fontVariants.add("small-caps");

        namedColors.add("transparent");
        namedColors.add("black");
        namedColors.add("white");
        namedColors.add("red");
        namedColors.add("yellow");
        namedColors.add("lime");
        namedColors.add("aqua");
        namedColors.add("blue");
        namedColors.add("fuchsia");
        namedColors.add("gray");
        namedColors.add("grey");
        namedColors.add("silver");
        namedColors.add("maroon");
        namedColors.add("olive");
        namedColors.add("green");
        namedColors.add("teal");
        namedColors.add("navy");
        namedColors.add("purple");
        namedColors.add("orange");

        // none and hidden count as styles here, so in the border shorthands a none value sets the
        // style and leaves the width at its medium default.
        borderStyles.add("none");
        borderStyles.add("hidden");
        borderStyles.add("dotted");
        borderStyles.add("dashed");
        borderStyles.add("solid");
        borderStyles.add("double");
        borderStyles.add("groove");
        borderStyles.add("ridge");
        borderStyles.add("inset");
        borderStyles.add("outset");

        borderWidths.add("thin");
        borderWidths.add("medium");
        borderWidths.add("thick");

        repeatValues.add("repeat");
        repeatValues.add("repeat-x");
        repeatValues.add("repeat-y");
        repeatValues.add("no-repeat");

        positionKeywords.add("top");
        positionKeywords.add("center");
        positionKeywords.add("bottom");
        positionKeywords.add("left");
        positionKeywords.add("right");

        attachmentValues.add("scroll");
        attachmentValues.add("fixed");

        // Checked first in background expansion, so a none value always goes to background-image.
        noneValues.add("none");
    }

    /**
     * Resets all per-parse state. The parse methods do not reset anything themselves, so an
     * independent parse needs a new instance, as importStyle and the static helpers create.
     */
    public CSS2Parser() {
        reset2();
    }

    /**
     * Each collection is replaced by a new object rather than cleared, so a stack already returned
     * to a caller keeps its contents.
     */
    private void reset2() {
        declarations = new Stack();
        rules = new Stack();
        declarationStack = new Stack();
        errors = new Stack();
        mediaFilters = new HashSet();
        mediaDepth = 0;
        baseUrl = "";
        errorContext = "[n/a]";
    }

    public void addMediaFilter(String mediaFilterName) {
        mediaFilters.add(mediaFilterName);
    }

    /**
     * Every parse builds its own parser object, so parses never share a parser.
     */
    public static Parser newParserInstance() {
        return new SACParserCSS21();
    }

    /**
     * Parses a whole stylesheet from the proxy's character stream and returns the rules stack
     * filled by the handler callbacks. Problems reported by the SAC parser go to getErrors, not to
     * the caller. Only a java.lang.Error thrown inside the parser is rethrown, as an
     * UpcastException. With no stream but a system id, it throws FileNotFoundException; with
     * neither, it returns an empty Stack.
     */
    public Stack parseStylesheet(InputProxy proxy) throws Exception {
        Parser parser = newParserInstance();
        parseMode = 1;
        // Both kinds of callback go to this object, so this instance's rules, declarations and
        // errors are what the parse fills.
        parser.setDocumentHandler(this);
        parser.setErrorHandler(this);

        // provide the first 50 characters as error context
        if (proxy.getCharacterStream() != null && proxy.getCharacterStream().markSupported()) {
            // The mark limit of 64 exceeds the 50 characters read, so reset can return to the
            // start and the parser still sees the whole input. Example: a stream holding "p {
            // color: red }" makes read return 16, and errorContext becomes that full text. Without
            // mark support, errorContext keeps its previous value.
            proxy.getCharacterStream().mark(64);
            char data[] = new char[64];
            int read = proxy.getCharacterStream().read(data, 0, 50);
            // If the stream is already at its end, read returns -1 and the context is left
            // empty.
            errorContext = new String(data, 0, Math.max(read, 0));
            // Without this reset, the parser would start after the characters taken for the
            // context and would miss the start of the sheet.
            proxy.getCharacterStream().reset();
        }

        if (proxy.getCharacterStream() != null) {
            // After the reset the stream is back at its first character when it is handed to the
            // parser.
            InputSource inputSource = new InputSource(proxy.getCharacterStream());
            // The system id serves as the URI of the input source. When it is an absolute path, it
            // also gives the base for relative @import URIs.
            if (proxy.getSystemId() != null) {
                inputSource.setURI(proxy.getSystemId());
                DiskFile thisFile = new DiskFile(proxy.getSystemId());
                if (thisFile.isAbsolute()) {
                    // Only the directory part of the path is kept. It is turned into a URL string
                    // and then passed through DiskFile.makePathString before importStyle prefixes
                    // it to relative URIs.
                    baseUrl = thisFile.getPathOnly().toURLString();
                    baseUrl = DiskFile.makePathString(baseUrl);
                }
            }
            try {
                // Runs the handler callbacks synchronously. When it returns, rules holds every
                // rule that passed the media filters, together with the rules of any imports.
                parser.parseStyleSheet(inputSource);
            } catch (java.lang.Error e) {
                // Any java.lang.Error from inside the parser becomes one generic parse message.
                // The caught Error is not attached to the new exception.
                throw new UpcastException(new LogEvent(Msg.kCSSParserError, "unspecified error during CSS parsing - check your code''s syntax"));
            }
            // Returns the field itself, so a later parse on the same instance would add to the
            // stack the caller already holds.
            return rules;
        } else if (proxy.getSystemId() != null) {
            // Reached when the proxy supplies no character stream for a named source.
            throw new FileNotFoundException(proxy.getSystemId() + " (No such file)");
        }
        // With neither a stream nor a system id there is nothing to parse, and no error is
        // recorded.
        return new Stack();
    }

    /**
     * Parses a bare declaration list, such as the contents of a style attribute, and returns the
     * declarations stack as filled by property and expandShorthand. The helpers below read its
     * entries as Pairs of name and value. Unlike parseStylesheet, it does not throw: a parse
     * exception is printed, logged and pushed onto errors, and the declarations collected before
     * the failure are still returned.
     */
    public Stack parsePropertyList(String context) {
        // Example: for a 120-character style string, errorContext gets its first 50 characters;
        // shorter input is used whole.
        if (context.length() > 50) {
            errorContext = context.substring(0, 50);
        } else {
            errorContext = context;
        }
        Parser parser = newParserInstance();
        parseMode = 3;
        parser.setDocumentHandler(this);
        parser.setErrorHandler(this);

        StringReader propList;

        // parseStyleDeclaration takes the bare declaration list such as "color: red"; input in
        // braces, "{color: red}", is passed without them.
        String list = context.trim();
        // Example: " {margin: 0} " is trimmed to "{margin: 0}" and then becomes "margin: 0". Only
        // one pair of outer braces is removed, and only when both are present.
        if (list.startsWith("{") && list.endsWith("}")) {
            list = list.substring(1, list.length() - 1);
        }
        propList = new StringReader(list);

        try {
            // The parser gets a BufferedReader with a 4096-character buffer. The declarations
            // reach property through the handler installed above, and no selector callbacks run,
            // so they land in the current declarations stack.
            parser.parseStyleDeclaration(new InputSource(new BufferedReader(propList, 4096)));
        } catch (Exception e) {
            // The caught exception is read as a CSSParseException to take its line and column,
            // both for the log entry and for the error pushed below.
            e.printStackTrace();
            logger.messageOverride(Msg.kCSSParserError, "at {0}#{1}:{2}: {3}",
                    context,
                    new Integer(((CSSParseException) e).getLineNumber()),
                    new Integer(((CSSParseException) e).getColumnNumber()),
                    e.getMessage());
            // This entry is a plain Exception with the location in its text. The entries pushed by
            // the SAC callbacks, by contrast, are CSSParseExceptions.
            errors.push(new Exception("CSS parsing error at " + context + "#" +
                    ((CSSParseException) e).getLineNumber() + ":" +
                    ((CSSParseException) e).getColumnNumber() + " : " +
                    e.getMessage()));
        }
        // Declarations parsed before a failure are kept, so a partial result can come back
        // together with a non-null getErrors.
        return declarations;
    }

    /**
     * Parses a single property value, such as "12pt bold", with no handler attached. It returns
     * the head of the lexical unit chain; the other units are reached through getNextLexicalUnit.
     * Any exception is logged with the value text and rethrown inside an UpcastException, so the
     * caller never gets a partial chain.
     */
    public static LexicalUnit parsePropertyValue(String value) throws UpcastException {
        Parser parser = newParserInstance();
        StringReader reader = new StringReader(value);
        LexicalUnit valUnit = null;
        try {
            valUnit = parser.parsePropertyValue(new InputSource(reader));
        }
        catch (Exception e) {
            logger.messageOverride(Msg.kCSSParserError, "cannot parse value ''{0}''",
                    value, e);
            throw new UpcastException(e);
        }

        return valUnit;
    }

    /**
     * Returns null instead of an empty stack, so callers test for errors with a null check, as
     * importStyle does. Otherwise it returns the live errors stack, not a copy.
     */
    public Stack getErrors() {
        if (errors == null || errors.size() == 0) {
            return null;
        } else {
            return errors;
        }
    }

    // ---------- SAC handlers implementation ----------

    @Override
    public void startPage(String name, String pseudoPage) {
        // Inside an excluded @media block the current declarations are left alone. Properties from
        // the block are not collected either, because property also returns early.
        if (mediaDepth > 0) {
            return;
        }
        // Each page rule gets a fresh stack, so the pair pushed by endPage shares no declarations
        // with the previous rule.
        declarations = new Stack();
    }

    @Override
    public void endPage(String name, String pseudoPage) {
        if (mediaDepth > 0) {
            return;
        }
        // The page name and the pseudo page are folded into the selector text. With name null and
        // pseudo page first, the text is "@page::first". With name cover and no pseudo page, it is
        // "@page:cover". With neither, it is "@page:".
        rules.push(new Pair(new CSSSelector("@page:" + ((name == null) ? "" : name) + ((pseudoPage == null) ? "" : ":" + pseudoPage)), declarations));
    }

    /**
     * Font face rules produce no entry in rules.
     */
    @Override
    public void startFontFace() {
    }

    @Override
    public void endFontFace() {
    }

    @Override
    public void startSelector(SelectorList selectors) {
        // Same media check as startPage. The stack created here is shared by every selector in the
        // group.
        if (mediaDepth > 0) {
            return;
        }
        declarations = new Stack();
    }

    @Override
    public void endSelector(SelectorList selectors) {
        if (mediaDepth > 0) {
            return;
        }
        // A group such as "h1, h2 { color: red }" yields two pairs that hold the same declarations
        // Stack object, so a later change to one rule's declarations shows in both.
        for (int i = 0; i < selectors.getLength(); i++) {
            Selector selector = selectors.item(i);
            CSSSelector newSelector = new CSSSelector(selector);
            // Skips the debug call entirely when debug output is off.
            if (logger.isDebugEnabled()) {
                logger.debug("parsed selector: {0}", newSelector);
            }
            rules.push(new Pair(newSelector, declarations));
        }
    }

    /**
     * Called by the parser once per declaration. The raw name goes to convertUnits, which passes
     * it to CSSValue.createFromLexicalUnit and uses it in the font-family test. expandShorthand
     * gets the name after Utility.unquoteCSS2IdentifierOrString and lowercases it itself, so a
     * name written in capitals still matches its shorthand branch.
     */
    @Override
    public void property(String name, LexicalUnit value, boolean important) {
        // Declarations inside excluded @media blocks are dropped here.
        if (mediaDepth > 0) {
            return;
        }

        // convert values
        Stack avSpec = convertUnits(value, name);

        // expand shorthand properties
        avSpec = expandShorthand(Utility.unquoteCSS2IdentifierOrString(name), avSpec);

        // set value(s)
        for (int i = 0; i < avSpec.size(); i++) {
            // Each longhand from expandShorthand is pushed in the order of the returned stack. A
            // property repeated in the same rule is pushed again rather than replaced, so both
            // entries remain and any later reader sees both.
            declarations.push(avSpec.elementAt(i));
        }
    }

    /** the parser only reports to handlers of this type; the @charset rule needs no action */
    @Override
    public void charset(String characterEncoding) {
    }

    /**
     * Comments, unknown at-rules, namespace declarations and the document start and end need no
     * action here, so these handlers are empty and parsing continues unchanged.
     */
    @Override
    public void comment(String text) {
    }

    @Override
    public void ignorableAtRule(String atRule) {
    }

    @Override
    public void namespaceDeclaration(String prefix, String uri) {
    }

    @Override
    public void startDocument(InputSource source) {
    }

    @Override
    public void endDocument(InputSource source) {
    }

    @Override
    public void importStyle(String uri, SACMediaList media, String defaultNamespaceURI) {
        boolean include = true;

        // resolve relative URIs against the base URL
        if (new DiskFile(uri).isRelative()) {
            // A relative URI is resolved by joining it as a string after baseUrl, so the import is
            // looked up relative to the directory of the importing sheet when baseUrl was set.
            uri = (new DiskFile(baseUrl + uri)).toURLString();
        }

        // filter by media flag
        if (media.getLength() > 0) {
            // An import that lists media is kept only if at least one of them is in mediaFilters;
            // an import without media is always kept. Example: @import "p.css" print; is skipped
            // with filters {screen} and read with filters {print, screen}.
            include = false;
            for (int i = 0; i < media.getLength(); i++) {
                if (mediaFilters.contains(media.item(i))) {
                    include = true;
                }
            }
        }

        if (include) {
            try {
                CSS2Parser parser = new CSS2Parser();
                // apply current media filter
                Object filters[] = mediaFilters.toArray();
                for (int i = 0; i < filters.length; i++) {
                    parser.addMediaFilter(filters[i].toString());
                }
                Stack subSheet = parser.parseStylesheet(new InputProxy(uri));
                if (parser.getErrors() != null) {
                    for (int i = 0; i < parser.getErrors().size(); i++) {
                        // error wraps each entry with this parser's errorContext, so the final
                        // message carries both the outer and the inner context text.
                        error((CSSParseException) parser.getErrors().elementAt(i));
                    }
                }
                if (subSheet != null) {
                    for (int i = 0; i < subSheet.size(); i++) {
                        Pair rule = (Pair) subSheet.elementAt(i);
                        // Imported rules keep their own order and go to the current end of rules,
                        // ahead of any rule that follows the @import in this sheet.
                        rules.push(rule);
                    }
                }
            } catch (Exception e) {
                // Line and column -1 mark an error with no position in the source. The caught
                // exception is passed on as the nested exception of the CSSParseException.
                error(new CSSParseException("Error while processing external stylesheet \"" + uri + "\": " + e.getMessage(), uri, -1, -1, e));
            }
        }
    }

    @Override
    public void startMedia(SACMediaList media) {
        if (mediaFilters.size() > 0) {
            for (int i = 0; i < media.getLength(); i++) {
                if (mediaFilters.contains(media.item(i))) {
                    return;
                }
            }
            mediaDepth++;
        }
    }

    /**
     * Repeats the test from startMedia on the same media list, so each decrement pairs with the
     * increment of its start and the depth is zero again once the last excluded block closes. With
     * no filters, neither method changes mediaDepth.
     */
    @Override
    public void endMedia(SACMediaList media) {
        if (mediaFilters.size() > 0) {
            for (int i = 0; i < media.getLength(); i++) {
                if (mediaFilters.contains(media.item(i))) {
                    return;
                }
            }
            mediaDepth--;
        }
    }

    /**
     * Records the problem instead of throwing. The location is copied, and the message is prefixed
     * with errorContext. The original exception survives only as text, through toString, and is
     * not kept as a cause. Example: with errorContext "p { colr: red }", the message begins at "p
     * { colr: red }..." :.
     */
    @Override
    public void error(CSSParseException exception) {
        errors.push(new CSSParseException(
                "at \"" + errorContext + "...\" : " + exception.toString(),
                exception.getURI(),
                exception.getLineNumber(),
                exception.getColumnNumber()));
    }

    /**
     * Warnings are stored exactly like errors, so getErrors cannot tell them apart.
     */
    @Override
    public void warning(CSSParseException exception) {
        errors.push(new CSSParseException(
                "at \"" + errorContext + "...\" : " + exception.toString(),
                exception.getURI(),
                exception.getLineNumber(),
                exception.getColumnNumber()));
    }

    /**
     * This handler does not throw either, so a fatal error ends up in errors like the others.
     */
    @Override
    public void fatalError(CSSParseException exception) {
        errors.push(new CSSParseException(
                "at \"" + errorContext + "...\" : " + exception.toString(),
                exception.getURI(),
                exception.getLineNumber(),
                exception.getColumnNumber()));
    }
    // ---------- helpers ----------

    /**
     * Converts a chain of lexical units into CSS values, skipping operators,
     * sub-expressions and unsupported functions.
     */
    private Stack convertUnits(LexicalUnit valUnit, String prop) {
        // A local stack that shadows the field. property receives it, expands it and then pushes
        // the results onto the field.
        Stack declarations = new Stack();
        LexicalUnit iLU = valUnit;
        // Follows the chain from the first unit through getNextLexicalUnit until null. A null
        // value therefore gives an empty stack, which the expansion branches that read
        // elementAt(0) cannot accept.
        while (iLU != null) {
            switch (iLU.getLexicalUnitType()) {
                // Operators and sub-expressions are dropped, so the values keep no separators.
                // Example: "font-family: Arial, serif" yields the two values Arial and serif, and
                // "12pt/14pt" in a font shorthand yields 12pt and 14pt.
                case LexicalUnit.SAC_OPERATOR_COMMA:
                case LexicalUnit.SAC_OPERATOR_EXP:
                case LexicalUnit.SAC_OPERATOR_GE:
                case LexicalUnit.SAC_OPERATOR_GT:
                case LexicalUnit.SAC_OPERATOR_LE:
                case LexicalUnit.SAC_OPERATOR_LT:
                case LexicalUnit.SAC_OPERATOR_MINUS:
                case LexicalUnit.SAC_OPERATOR_MOD:
                case LexicalUnit.SAC_OPERATOR_MULTIPLY:
                case LexicalUnit.SAC_OPERATOR_PLUS:
                case LexicalUnit.SAC_OPERATOR_SLASH:
                case LexicalUnit.SAC_OPERATOR_TILDE:
                case LexicalUnit.SAC_SUB_EXPRESSION:
                    break;
                // Unsupported functions only produce a log warning; the declaration keeps its
                // other values.
                case LexicalUnit.SAC_COUNTER_FUNCTION:
                    logger.warn("counter() function not supported");
                    break;
                case LexicalUnit.SAC_COUNTERS_FUNCTION:
                    logger.warn("counters() function not supported");
                    break;
                case LexicalUnit.SAC_RECT_FUNCTION:
                    logger.warn("rect() function not supported");
                    break;
                case LexicalUnit.SAC_UNICODERANGE:
                    logger.warn("unicode range not supported");
                    break;
                case LexicalUnit.SAC_FUNCTION:
                    // rgba is the only generic function turned into a value. Any other function
                    // name, such as calc, is logged and skipped.
                    if (iLU.getFunctionName().equals("rgba")) {
                        declarations.push(CSSValue.createFromLexicalUnit(iLU, prop));
                    } else {
                        logger.warn(iLU.getFunctionName() + "() not supported");
                    }
                    break;
                default:
                    // the words of an unquoted font name such as Times New Roman make one name
                    if (prop.contains("font-family") && iLU.getLexicalUnitType() == LexicalUnit.SAC_IDENT && iLU.getPreviousLexicalUnit() != null
                            && iLU.getPreviousLexicalUnit().getLexicalUnitType() == LexicalUnit.SAC_IDENT) {
                        // The check looks at the SAC chain, not at the output stack, so a comma
                        // between identifiers stops the merge. Example: Times New Roman gives
                        // Times, then Times New, then Times New Roman as a single identifier.
                        // Arial, Helvetica stays two values, because the unit before Helvetica is
                        // the comma. The popped value is always the previous identifier, which the
                        // default branch pushed.
                        declarations.push(CSSValue.createIdent(((CSSValue) declarations.pop()).getAsString() + " " + Utility.unquoteCSS2IdentifierOrString(iLU.getStringValue())));
                    } else {
                        // Everything else is converted by CSSValue.createFromLexicalUnit, which
                        // also receives the property name.
                        declarations.push(CSSValue.createFromLexicalUnit(iLU, prop));
                    }
            }
            iLU = iLU.getNextLexicalUnit();
        }
        return declarations;
    }

    /**
     * Expands shorthand properties into their individual properties.
     */
    private Stack expandShorthand(String prop, Stack values) {
        // Each branch writes longhand names into this table, so a later put for the same name
        // replaces an earlier one. Defaults are put first and are then overwritten by matching
        // values.
        Hashtable ret = new Hashtable();

        // Only the property name is lowercased. Values are compared through their toStringCSS text
        // as returned, so the keyword sets still match case-sensitively.
        prop = prop.toLowerCase();
        // Every background longhand except background-position gets a default; a position entry
        // appears only if some value lands there. Example: "background: none fixed" gives image
        // none and attachment fixed, keeps color transparent and repeat repeat, and produces no
        // position entry.
        if (prop.equals("background")) {
            // bg color
            ret.put("background-color", CSSValue.createColor("transparent"));
            // bg image
            ret.put("background-image", CSSValue.createIdent("none"));
            // bg repeat
            ret.put("background-repeat", CSSValue.createIdent("repeat"));
            // bg attachment
            ret.put("background-attachment", CSSValue.createIdent("scroll"));

            // check values
            for (int i = 0; i < values.size(); i++) {
                CSSValue val = (CSSValue) values.elementAt(i);
                switch (val.getValueType()) {
                    // String and ident values are matched by their CSS text against the keyword
                    // sets. Order matters: "none" is tested as an image before the other sets, and
                    // text that matches none of the sets is taken as a position keyword.
                    case CSSValue.STRING_VAL:
                    case CSSValue.IDENT_VAL:
                        String valStr = val.toStringCSS();
                        if (noneValues.contains(valStr)) {
                            ret.put("background-image", val);
                        } else if (repeatValues.contains(valStr)) {
                            ret.put("background-repeat", val);
                        } else if (attachmentValues.contains(valStr)) {
                            ret.put("background-attachment", val);
                        } else if (namedColors.contains(valStr)) {
                            // A named colour is stored as the background-color value.
                            ret.put("background-color", val);
                        } else {
                            // All position values share one key, so only the last is kept: "left
                            // top" leaves background-position at top.
                            ret.put("background-position", val);
                        }

                        break;
                    case CSSValue.URI_VAL:
                        // url(...) values go straight to background-image and replace the none
                        // default.
                        ret.put("background-image", val);
                        break;
                    case CSSValue.COLOR_VAL:
                        ret.put("background-color", val);
                        break;
                    // An inherit value is copied to every background longhand, and values that
                    // follow it can still overwrite single entries.
                    case CSSValue.INHERIT_VAL:
                        ret.put("background-color", val);
                        ret.put("background-image", val);
                        ret.put("background-repeat", val);
                        ret.put("background-attachment", val);
                        ret.put("background-position", val);
                        break;
                    default:
                        // Values of other types, such as lengths and percentages, are taken as the
                        // position.
                        ret.put("background-position", val);
                }
            }
        } else if (prop.equals("border-color")) {
            // Values follow the CSS order top, right, bottom, left. One value sets all sides; two
            // set top and bottom, then left and right; three set top, then left and right, then
            // bottom; four or more set each side and ignore the rest. Example: "red blue green"
            // gives top red, left and right blue, bottom green. An empty list reaches the default
            // branch, where elementAt(0) throws ArrayIndexOutOfBoundsException.
            switch (values.size()) {
                case 1:
                    CSSValue aColor = (CSSValue) values.elementAt(0);
                    ret.put("border-left-color", aColor);
                    ret.put("border-right-color", aColor);
                    ret.put("border-top-color", aColor);
                    ret.put("border-bottom-color", aColor);
                    break;
                case 2:
                    CSSValue newVal2 = (CSSValue) values.elementAt(0);
                    CSSValue secondVal2 = (CSSValue) values.elementAt(1);
                    ret.put("border-left-color", secondVal2);
                    ret.put("border-right-color", secondVal2);
                    ret.put("border-top-color", newVal2);
                    ret.put("border-bottom-color", newVal2);
                    break;
                case 3:
                    CSSValue newVal3 = (CSSValue) values.elementAt(0);
                    CSSValue secondVal3 = (CSSValue) values.elementAt(1);
                    CSSValue thirdVal3 = (CSSValue) values.elementAt(2);
                    ret.put("border-left-color", secondVal3);
                    ret.put("border-right-color", secondVal3);
                    ret.put("border-top-color", newVal3);
                    ret.put("border-bottom-color", thirdVal3);
                    break;
                default:
                    // Index 3 is the left side; values after the fourth are never read.
                    CSSValue newValDef = (CSSValue) values.elementAt(0);
                    CSSValue secondValDef = (CSSValue) values.elementAt(1);
                    CSSValue thirdValDef = (CSSValue) values.elementAt(2);
                    ret.put("border-left-color", (CSSValue) values.elementAt(3));
                    ret.put("border-right-color", secondValDef);
                    ret.put("border-top-color", newValDef);
                    ret.put("border-bottom-color", thirdValDef);
                    break;
            }
        } else if (prop.equals("border-width")) {
            // Same one-to-four mapping as border-color. Example: "1pt 2pt" gives top and bottom
            // 1pt, left and right 2pt.
            switch (values.size()) {
                case 1:
                    CSSValue aWidth = (CSSValue) values.elementAt(0);
                    ret.put("border-left-width", aWidth);
                    ret.put("border-right-width", aWidth);
                    ret.put("border-top-width", aWidth);
                    ret.put("border-bottom-width", aWidth);
                    break;
                case 2:
                    CSSValue newVal2 = (CSSValue) values.elementAt(0);
                    CSSValue secondVal2 = (CSSValue) values.elementAt(1);
                    ret.put("border-left-width", secondVal2);
                    ret.put("border-right-width", secondVal2);
                    ret.put("border-top-width", newVal2);
                    ret.put("border-bottom-width", newVal2);
                    break;
                case 3:
                    CSSValue newVal3 = (CSSValue) values.elementAt(0);
                    CSSValue secondVal3 = (CSSValue) values.elementAt(1);
                    CSSValue thirdVal3 = (CSSValue) values.elementAt(2);
                    ret.put("border-left-width", secondVal3);
                    ret.put("border-right-width", secondVal3);
                    ret.put("border-top-width", newVal3);
                    ret.put("border-bottom-width", thirdVal3);
                    break;
                default:
                    CSSValue newValDef = (CSSValue) values.elementAt(0);
                    CSSValue secondValDef = (CSSValue) values.elementAt(1);
                    CSSValue thirdValDef = (CSSValue) values.elementAt(2);
                    ret.put("border-left-width", (CSSValue) values.elementAt(3));
                    ret.put("border-right-width", secondValDef);
                    ret.put("border-top-width", newValDef);
                    ret.put("border-bottom-width", thirdValDef);
                    break;
            }
        } else if (prop.equals("border-style")) {
            // Same mapping again. With one value such as dashed, all four sides get the same
            // CSSValue object.
            switch (values.size()) {
                case 1:
                    CSSValue aStyle = (CSSValue) values.elementAt(0);
                    ret.put("border-left-style", aStyle);
                    ret.put("border-right-style", aStyle);
                    ret.put("border-top-style", aStyle);
                    ret.put("border-bottom-style", aStyle);
                    break;
                case 2:
                    CSSValue newVal2 = (CSSValue) values.elementAt(0);
                    CSSValue secondVal2 = (CSSValue) values.elementAt(1);
                    ret.put("border-left-style", secondVal2);
                    ret.put("border-right-style", secondVal2);
                    ret.put("border-top-style", newVal2);
                    ret.put("border-bottom-style", newVal2);
                    break;
                case 3:
                    CSSValue newVal3 = (CSSValue) values.elementAt(0);
                    CSSValue secondVal3 = (CSSValue) values.elementAt(1);
                    CSSValue thirdVal3 = (CSSValue) values.elementAt(2);
                    ret.put("border-left-style", secondVal3);
                    ret.put("border-right-style", secondVal3);
                    ret.put("border-top-style", newVal3);
                    ret.put("border-bottom-style", thirdVal3);
                    break;
                default:
                    CSSValue newValDef = (CSSValue) values.elementAt(0);
                    CSSValue secondValDef = (CSSValue) values.elementAt(1);
                    CSSValue thirdValDef = (CSSValue) values.elementAt(2);
                    ret.put("border-left-style", (CSSValue) values.elementAt(3));
                    ret.put("border-right-style", secondValDef);
                    ret.put("border-top-style", newValDef);
                    ret.put("border-bottom-style", thirdValDef);
                    break;
            }
        } else if (prop.equals("border-top")) {
            // border top width
            ret.put("border-top-width", CSSValue.createIdent("medium"));
            // border top style
            ret.put("border-top-style", CSSValue.createIdent("none"));
            // border top color
            ret.put("border-top-color", CSSValue.createAlias(CSSProperties.kCSS_Color));

            // check values
            for (int i = 0; i < values.size(); i++) {
                // Defaults are medium width, none style, and for the color an alias value built
                // from CSSProperties.kCSS_Color. Identifiers are tested as a style, then a width,
                // then a named color; one that matches none of them is dropped. Example: "1px
                // solid red" gives width 1px through the default branch, style solid, and color
                // red as a keyword or as a color value.
                CSSValue val = (CSSValue) values.elementAt(i);
                switch (val.getValueType()) {
                    case CSSValue.STRING_VAL:
                    case CSSValue.IDENT_VAL:
                        String valStr = val.toStringCSS();
                        if (borderStyles.contains(valStr)) {
                            ret.put("border-top-style", val);
                        } else if (borderWidths.contains(valStr)) {
                            ret.put("border-top-width", val);
                        } else if (namedColors.contains(valStr)) {
                            ret.put("border-top-color", val);
                        }
                        break;
                    case CSSValue.COLOR_VAL:
                        ret.put("border-top-color", val);
                        break;
                    case CSSValue.INHERIT_VAL:
                        ret.put("border-top-color", val);
                        ret.put("border-top-style", val);
                        ret.put("border-top-width", val);
                        break;
                    default:
                        // Any value that is not an identifier, string, color or inherit, such as a
                        // length, is taken as the width.
                        ret.put("border-top-width", val);
                }
            }
        } else if (prop.equals("border-right")) {
            // border right width
            ret.put("border-right-width", CSSValue.createIdent("medium"));
            // border right style
            ret.put("border-right-style", CSSValue.createIdent("none"));
            // border right color
            ret.put("border-right-color", CSSValue.createAlias(CSSProperties.kCSS_Color));

            // check values
            for (int i = 0; i < values.size(); i++) {
                // Same classification as border-top, applied to the right side.
                CSSValue val = (CSSValue) values.elementAt(i);
                switch (val.getValueType()) {
                    case CSSValue.STRING_VAL:
                    case CSSValue.IDENT_VAL:
                        String valStr = val.toStringCSS();
                        if (borderStyles.contains(valStr)) {
                            ret.put("border-right-style", val);
                        } else if (borderWidths.contains(valStr)) {
                            ret.put("border-right-width", val);
                        } else if (namedColors.contains(valStr)) {
                            ret.put("border-right-color", val);
                        }
                        break;
                    case CSSValue.COLOR_VAL:
                        ret.put("border-right-color", val);
                        break;
                    case CSSValue.INHERIT_VAL:
                        ret.put("border-right-color", val);
                        ret.put("border-right-style", val);
                        ret.put("border-right-width", val);
                        break;
                    default:
                        ret.put("border-right-width", val);
                }
            }
        } else if (prop.equals("border-bottom")) {
            // border bottom width
            ret.put("border-bottom-width", CSSValue.createIdent("medium"));
            // border bottom style
            ret.put("border-bottom-style", CSSValue.createIdent("none"));
            // border bottom color
            ret.put("border-bottom-color", CSSValue.createAlias(CSSProperties.kCSS_Color));

            // check values
            for (int i = 0; i < values.size(); i++) {
                // Same classification as border-top, applied to the bottom side.
                CSSValue val = (CSSValue) values.elementAt(i);
                switch (val.getValueType()) {
                    case CSSValue.STRING_VAL:
                    case CSSValue.IDENT_VAL:
                        String valStr = val.toStringCSS();

                        if (borderStyles.contains(valStr)) {
                            ret.put("border-bottom-style", val);
                        } else if (borderWidths.contains(valStr)) {
                            ret.put("border-bottom-width", val);
                        } else if (namedColors.contains(valStr)) {
                            ret.put("border-bottom-color", val);
                        }
                        break;
                    case CSSValue.COLOR_VAL:
                        ret.put("border-bottom-color", val);
                        break;
                    case CSSValue.INHERIT_VAL:
                        ret.put("border-bottom-color", val);
                        ret.put("border-bottom-style", val);
                        ret.put("border-bottom-width", val);
                        break;
                    default:
                        ret.put("border-bottom-width", val);
                }
            }
        } else if (prop.equals("border-left")) {
            // border left width
            ret.put("border-left-width", CSSValue.createIdent("medium"));
            // border left style
            ret.put("border-left-style", CSSValue.createIdent("none"));
            // border left color
            ret.put("border-left-color", CSSValue.createAlias(CSSProperties.kCSS_Color));

            // check values
            for (int i = 0; i < values.size(); i++) {
                // Same classification as border-top, applied to the left side. The inherit case
                // puts its three longhands in a different order, which makes no difference in a
                // Hashtable.
                CSSValue val = (CSSValue) values.elementAt(i);
                switch (val.getValueType()) {
                    case CSSValue.STRING_VAL:
                    case CSSValue.IDENT_VAL:
                        String valStr = val.toStringCSS();
                        if (borderStyles.contains(valStr)) {
                            ret.put("border-left-style", val);
                        } else if (borderWidths.contains(valStr)) {
                            ret.put("border-left-width", val);
                        } else if (namedColors.contains(valStr)) {
                            ret.put("border-left-color", val);
                        }
                        break;
                    case CSSValue.COLOR_VAL:
                        ret.put("border-left-color", val);
                        break;
                    case CSSValue.INHERIT_VAL:
                        ret.put("border-left-color", val);
                        ret.put("border-left-width", val);
                        ret.put("border-left-style", val);
                        break;
                    default:
                        ret.put("border-left-width", val);
                }
            }
        } else if (prop.equals(CSSProperties.translateToName(CSSProperties.kCSS_BorderVerticalInside))) {
            // width
            ret.put(CSSProperties.translateToName(CSSProperties.kCSS_BorderVerticalInsideWidth), CSSValue.createIdent("medium"));
            // style
            ret.put(CSSProperties.translateToName(CSSProperties.kCSS_BorderVerticalInsideStyle), CSSValue.createIdent("none"));
            // color
            ret.put(CSSProperties.translateToName(CSSProperties.kCSS_BorderVerticalInsideColor), CSSValue.createAlias(CSSProperties.kCSS_Color));

            // check values
            for (int i = 0; i < values.size(); i++) {
                // Same classification as the side borders. The longhand names come from
                // CSSProperties.translateToName for the vertical inside border.
                CSSValue val = (CSSValue) values.elementAt(i);
                switch (val.getValueType()) {
                    case CSSValue.STRING_VAL:
                    case CSSValue.IDENT_VAL:
                        String valStr = val.toStringCSS();
                        if (borderStyles.contains(valStr)) {
                            ret.put(CSSProperties.translateToName(CSSProperties.kCSS_BorderVerticalInsideStyle), val);
                        } else if (borderWidths.contains(valStr)) {
                            ret.put(CSSProperties.translateToName(CSSProperties.kCSS_BorderVerticalInsideWidth), val);
                        } else if (namedColors.contains(valStr)) {
                            ret.put(CSSProperties.translateToName(CSSProperties.kCSS_BorderVerticalInsideColor), val);
                        }
                        break;
                    case CSSValue.COLOR_VAL:
                        ret.put(CSSProperties.translateToName(CSSProperties.kCSS_BorderVerticalInsideColor), val);
                        break;
                    case CSSValue.INHERIT_VAL:
                        ret.put(CSSProperties.translateToName(CSSProperties.kCSS_BorderVerticalInsideColor), val);
                        ret.put(CSSProperties.translateToName(CSSProperties.kCSS_BorderVerticalInsideWidth), val);
                        ret.put(CSSProperties.translateToName(CSSProperties.kCSS_BorderVerticalInsideStyle), val);
                        break;
                    default:
                        ret.put(CSSProperties.translateToName(CSSProperties.kCSS_BorderVerticalInsideWidth), val);
                }
            }
        } else if (prop.equals(CSSProperties.translateToName(CSSProperties.kCSS_BorderHorizontalInside))) {
            // width
            ret.put(CSSProperties.translateToName(CSSProperties.kCSS_BorderHorizontalInsideWidth), CSSValue.createIdent("medium"));
            // style
            ret.put(CSSProperties.translateToName(CSSProperties.kCSS_BorderHorizontalInsideStyle), CSSValue.createIdent("none"));
            // color
            ret.put(CSSProperties.translateToName(CSSProperties.kCSS_BorderHorizontalInsideColor), CSSValue.createAlias(CSSProperties.kCSS_Color));

            // check values
            for (int i = 0; i < values.size(); i++) {
                // Same classification as the side borders. The longhand names come from
                // CSSProperties.translateToName for the horizontal inside border.
                CSSValue val = (CSSValue) values.elementAt(i);
                switch (val.getValueType()) {
                    case CSSValue.STRING_VAL:
                    case CSSValue.IDENT_VAL:
                        String valStr = val.toStringCSS();
                        if (borderStyles.contains(valStr)) {
                            ret.put(CSSProperties.translateToName(CSSProperties.kCSS_BorderHorizontalInsideStyle), val);
                        } else if (borderWidths.contains(valStr)) {
                            ret.put(CSSProperties.translateToName(CSSProperties.kCSS_BorderHorizontalInsideWidth), val);
                        } else if (namedColors.contains(valStr)) {
                            ret.put(CSSProperties.translateToName(CSSProperties.kCSS_BorderHorizontalInsideColor), val);
                        }
                        break;
                    case CSSValue.COLOR_VAL:
                        ret.put(CSSProperties.translateToName(CSSProperties.kCSS_BorderHorizontalInsideColor), val);
                        break;
                    case CSSValue.INHERIT_VAL:
                        ret.put(CSSProperties.translateToName(CSSProperties.kCSS_BorderHorizontalInsideColor), val);
                        ret.put(CSSProperties.translateToName(CSSProperties.kCSS_BorderHorizontalInsideWidth), val);
                        ret.put(CSSProperties.translateToName(CSSProperties.kCSS_BorderHorizontalInsideStyle), val);
                        break;
                    default:
                        ret.put(CSSProperties.translateToName(CSSProperties.kCSS_BorderHorizontalInsideWidth), val);
                }
            }
        } else if (prop.equals("border")) {
            // border top width
            ret.put("border-top-width", CSSValue.createIdent("medium"));
            // border top style
            ret.put("border-top-style", CSSValue.createIdent("none"));
            // border top color
            ret.put("border-top-color", CSSValue.createAlias(CSSProperties.kCSS_Color));
            // border right width
            ret.put("border-right-width", CSSValue.createIdent("medium"));
            // border right style
            ret.put("border-right-style", CSSValue.createIdent("none"));
            // border right color
            ret.put("border-right-color", CSSValue.createAlias(CSSProperties.kCSS_Color));
            // border bottom width
            ret.put("border-bottom-width", CSSValue.createIdent("medium"));
            // border bottom style
            ret.put("border-bottom-style", CSSValue.createIdent("none"));
            // border bottom color
            ret.put("border-bottom-color", CSSValue.createAlias(CSSProperties.kCSS_Color));
            // border left width
            ret.put("border-left-width", CSSValue.createIdent("medium"));
            // border left style
            ret.put("border-left-style", CSSValue.createIdent("none"));
            // border left color
            ret.put("border-left-color", CSSValue.createAlias(CSSProperties.kCSS_Color));

            // check values
            for (int i = 0; i < values.size(); i++) {
                // Each value is applied to all four sides of its group. Example: "thick double"
                // sets every width to thick and every style to double, while the colors keep the
                // alias default.
                CSSValue val = (CSSValue) values.elementAt(i);
                switch (val.getValueType()) {
                    case CSSValue.STRING_VAL:
                    case CSSValue.IDENT_VAL:
                        String valStr = val.toStringCSS();
                        if (borderStyles.contains(valStr)) {
                            ret.put("border-left-style", val);
                            ret.put("border-top-style", val);
                            ret.put("border-right-style", val);
                            ret.put("border-bottom-style", val);
                        } else if (borderWidths.contains(valStr)) {
                            ret.put("border-left-width", val);
                            ret.put("border-top-width", val);
                            ret.put("border-right-width", val);
                            ret.put("border-bottom-width", val);
                        } else if (namedColors.contains(valStr)) {
                            ret.put("border-left-color", val);
                            ret.put("border-top-color", val);
                            ret.put("border-right-color", val);
                            ret.put("border-bottom-color", val);
                        }
                        break;
                    case CSSValue.COLOR_VAL:
                        ret.put("border-left-color", val);
                        ret.put("border-right-color", val);
                        ret.put("border-top-color", val);
                        ret.put("border-bottom-color", val);
                        break;
                    case CSSValue.INHERIT_VAL:
                        ret.put("border-left-width", val);
                        ret.put("border-left-style", val);
                        ret.put("border-left-color", val);
                        ret.put("border-top-width", val);
                        ret.put("border-top-style", val);
                        ret.put("border-top-color", val);
                        ret.put("border-right-width", val);
                        ret.put("border-right-style", val);
                        ret.put("border-right-color", val);
                        ret.put("border-bottom-width", val);
                        ret.put("border-bottom-style", val);
                        ret.put("border-bottom-color", val);
                        break;
                    default:
                        // Lengths and other unclassified values set the width of all four sides.
                        ret.put("border-left-width", val);
                        ret.put("border-top-width", val);
                        ret.put("border-right-width", val);
                        ret.put("border-bottom-width", val);
                }
            }
        } else if (prop.equals("border-spacing")) {
            // One value sets both directions. Otherwise the first is horizontal and the second
            // vertical, and further values are ignored. An empty list throws at elementAt(0) in
            // the default branch.
            switch (values.size()) {
                case 1:
                    CSSValue aWidth = (CSSValue) values.elementAt(0);
                    ret.put(CSSProperties.translateToName(CSSProperties.kCSS_BorderSpacingHorizontal), aWidth);
                    ret.put(CSSProperties.translateToName(CSSProperties.kCSS_BorderSpacingVertical), aWidth);
                    break;
                default:
                    CSSValue newVal2 = (CSSValue) values.elementAt(0);
                    CSSValue secondVal2 = (CSSValue) values.elementAt(1);
                    ret.put(CSSProperties.translateToName(CSSProperties.kCSS_BorderSpacingHorizontal), newVal2);
                    ret.put(CSSProperties.translateToName(CSSProperties.kCSS_BorderSpacingVertical), secondVal2);
                    break;
            }
        } else if (prop.equals("font")) {
            // font style
            ret.put("font-style", CSSValue.createIdent("normal"));
            // font variant
            ret.put("font-variant", CSSValue.createIdent("normal"));
            // font weight
            ret.put("font-weight", CSSValue.createIdent("normal"));
            // font size
            ret.put("font-size", CSSValue.createIdent("medium"));
            // line height
            ret.put("line-height", CSSValue.createIdent("normal"));
            // font family
            ret.put("font-family", CSSValue.createIdent("serif"));

            // Splits the values at the font size. Before it, identifiers are tested as style,
            // variant, weight and size. After it, lengths go to line-height and other values to
            // font-family. Example: "italic bold 12pt/14pt Arial" gives style italic, weight bold,
            // size 12pt, line-height 14pt (the slash was dropped in convertUnits) and family
            // Arial; variant stays normal.
            boolean hasFontSize = false;

            // check values
            for (int i = 0; i < values.size(); i++) {
                CSSValue val = (CSSValue) values.elementAt(i);
                switch (val.getValueType()) {
                    case CSSValue.STRING_VAL:
                    case CSSValue.IDENT_VAL:
                        String valStr = val.toStringCSS();
                        // normal is skipped wherever it appears. Style, variant, weight and
                        // line-height already default to normal, so skipping it leaves those
                        // values unchanged.
                        if (!valStr.equals("normal")) {
                            if (!hasFontSize) {
                                if (fontStyles.contains(valStr)) {
                                    ret.put("font-style", val);
                                } else if (fontVariants.contains(valStr)) {
                                    ret.put("font-variant", val);
                                } else if (fontWeights.contains(valStr)) {
                                    ret.put("font-weight", val);
                                } else if (fontSizes.contains(valStr)) {
                                    ret.put("font-size", val);
                                    hasFontSize = true;
                                }
                            } else {
                                if (normalValues.contains(valStr)) {
                                    ret.put("line-height", val);
                                } else {
                                    // After the size, each identifier other than normal is a
                                    // family and replaces the previous one. So "12pt Arial, serif"
                                    // keeps serif, since convertUnits dropped the comma and no
                                    // merge happens for the font shorthand.
                                    ret.put("font-family", val);
                                }
                            }
                        }
                        break;
                    case CSSValue.INHERIT_VAL:
                        ret.put("font-style", val);
                        ret.put("font-variant", val);
                        ret.put("font-weight", val);
                        ret.put("font-size", val);
                        ret.put("line-height", val);
                        ret.put("font-family", val);
                        break;
                    default:
                        // Among lengths and percentages, the first is the size and the second the
                        // line-height; a third replaces the line-height again.
                        if (val.isLength() || val.getValueType() == CSSValue.PERCENT_VAL) {
                            if (!hasFontSize) {
                                ret.put("font-size", val);
                                hasFontSize = true;
                            } else {
                                ret.put("line-height", val);
                            }
                        } else if (hasFontSize) {
                            // Values of other types become the family after the size; before the
                            // size they are dropped.
                            ret.put("font-family", val);
                        }
                }
            }
        } else if (prop.equals("list-style")) {
            // Defaults are image none, position outside and type disc. Identifiers are tested as a
            // type first, so none matches listStyleTypes and sets list-style-type. Only
            // identifier, string and inherit values are stored; other types fall into the empty
            // default branch. Example: "square inside" gives type square and position inside.
            ret.put("list-style-image", CSSValue.createIdent("none"));
            ret.put("list-style-position", CSSValue.createIdent("outside"));
            ret.put("list-style-type", CSSValue.createIdent("disc"));

            // check values
            for (int i = 0; i < values.size(); i++) {
                CSSValue val = (CSSValue) values.elementAt(i);
                switch (val.getValueType()) {
                    case CSSValue.STRING_VAL:
                    case CSSValue.IDENT_VAL:
                        String valStr = val.toStringCSS();
                        if (listStyleTypes.contains(valStr)) {
                            ret.put("list-style-type", val);
                        } else if (listStylePositions.contains(valStr)) {
                            ret.put("list-style-position", val);
                        } else if (listNoneValues.contains(valStr)) {
                            ret.put("listStyleImage", val);
                        }
                        break;
                    case CSSValue.INHERIT_VAL:
                        ret.put("list-style-image", val);
                        ret.put("list-style-position", val);
                        ret.put("list-style-type", val);
                        break;
                    default:
                }
            }
        } else if (prop.equals("margin")) {
            // Same top, right, bottom, left mapping as border-color. Example: "0 2pt 1pt 3pt"
            // gives top 0, right 2pt, bottom 1pt and left 3pt.
            switch (values.size()) {
                case 1:
                    CSSValue aMargin = (CSSValue) values.elementAt(0);
                    ret.put("margin-left", aMargin);
                    ret.put("margin-right", aMargin);
                    ret.put("margin-top", aMargin);
                    ret.put("margin-bottom", aMargin);
                    break;
                case 2:
                    CSSValue newVal2 = (CSSValue) values.elementAt(0);
                    CSSValue secondVal2 = (CSSValue) values.elementAt(1);
                    ret.put("margin-left", secondVal2);
                    ret.put("margin-right", secondVal2);
                    ret.put("margin-top", newVal2);
                    ret.put("margin-bottom", newVal2);
                    break;
                case 3:
                    CSSValue newVal3 = (CSSValue) values.elementAt(0);
                    CSSValue secondVal3 = (CSSValue) values.elementAt(1);
                    CSSValue thirdVal3 = (CSSValue) values.elementAt(2);
                    ret.put("margin-left", secondVal3);
                    ret.put("margin-right", secondVal3);
                    ret.put("margin-top", newVal3);
                    ret.put("margin-bottom", thirdVal3);
                    break;
                default:
                    CSSValue newValDef = (CSSValue) values.elementAt(0);
                    CSSValue secondValDef = (CSSValue) values.elementAt(1);
                    CSSValue thirdValDef = (CSSValue) values.elementAt(2);
                    ret.put("margin-left", (CSSValue) values.elementAt(3));
                    ret.put("margin-right", secondValDef);
                    ret.put("margin-top", newValDef);
                    ret.put("margin-bottom", thirdValDef);
                    break;
            }
        } else if (prop.equals("padding")) {
            // Same mapping as margin; an empty value list throws in the default branch.
            switch (values.size()) {
                case 1:
                    CSSValue aPadding = (CSSValue) values.elementAt(0);
                    ret.put("padding-left", aPadding);
                    ret.put("padding-right", aPadding);
                    ret.put("padding-top", aPadding);
                    ret.put("padding-bottom", aPadding);
                    break;
                case 2:
                    CSSValue newVal2 = (CSSValue) values.elementAt(0);
                    CSSValue secondVal2 = (CSSValue) values.elementAt(1);
                    ret.put("padding-left", secondVal2);
                    ret.put("padding-right", secondVal2);
                    ret.put("padding-top", newVal2);
                    ret.put("padding-bottom", newVal2);
                    break;
                case 3:
                    CSSValue newVal3 = (CSSValue) values.elementAt(0);
                    CSSValue secondVal3 = (CSSValue) values.elementAt(1);
                    CSSValue thirdVal3 = (CSSValue) values.elementAt(2);
                    ret.put("padding-left", secondVal3);
                    ret.put("padding-right", secondVal3);
                    ret.put("padding-top", newVal3);
                    ret.put("padding-bottom", thirdVal3);
                    break;
                default:
                    CSSValue newValDef = (CSSValue) values.elementAt(0);
                    CSSValue secondValDef = (CSSValue) values.elementAt(1);
                    CSSValue thirdValDef = (CSSValue) values.elementAt(2);
                    ret.put("padding-left", (CSSValue) values.elementAt(3));
                    ret.put("padding-right", secondValDef);
                    ret.put("padding-top", newValDef);
                    ret.put("padding-bottom", thirdValDef);
                    break;
            }
        } else if (prop.equals("font-family")) {
            // set defaults
            ret.put("font-family", CSSValue.createString("Times"));
            // Two longhands come out. font-family holds one concrete family name, and the
            // generic-family property from CSSProperties holds the generic keyword; they default
            // to Times and serif.
            ret.put(CSSProperties.translateToName(CSSProperties.kCSS_FontFamilyGeneric), CSSValue.createIdent("serif"));

            // Only the first non-generic name counts. Generic keywords set the generic property
            // and, until a name has been seen, also pick a concrete family: sans-serif picks
            // Helvetica, serif picks Times and monospace picks Courier, while cursive and fantasy
            // leave the family as it was. Examples: "Arial, sans-serif" gives Arial and
            // sans-serif; "monospace" alone gives Courier and monospace; "Verdana, Arial" keeps
            // Verdana.
            boolean hasFamilyName = false;
            for (int i = 0; i < values.size(); i++) {
                CSSValue val = (CSSValue) values.elementAt(i);
                switch (val.getValueType()) {
                    case CSSValue.STRING_VAL:
                    case CSSValue.IDENT_VAL:
                        String valStr = val.toStringCSS();
                        if (genericFamilies.contains(valStr)) {
                            ret.put(CSSProperties.translateToName(CSSProperties.kCSS_FontFamilyGeneric), CSSValue.createIdent(valStr));
                            if (!hasFamilyName) {
                                if (valStr.equals("sans-serif")) {
                                    ret.put("font-family", CSSValue.createString("Helvetica"));
                                } else if (valStr.equals("serif")) {
                                    ret.put("font-family", CSSValue.createString("Times"));
                                } else if (valStr.equals("monospace")) {
                                    ret.put("font-family", CSSValue.createString("Courier"));
                                }
                            }
                        } else {
                            if (!hasFamilyName) {
                                ret.put("font-family", val);
                                hasFamilyName = true;
                            }
                        }
                        break;
                    case CSSValue.INHERIT_VAL:
                        ret.put("font-family", val);
                        ret.put(CSSProperties.translateToName(CSSProperties.kCSS_FontFamilyGeneric), val);
                        break;
                    default:
                }
            }
        } else if (prop.equals(CSSProperties.translateToName(CSSProperties.kCSS_TabStops))) {
            if (values.size() == 1) {
                // A single value is taken as text that describes the tab stops. It is reparsed
                // through getCSSValueFromTabDescription, which runs a new parser on "name: text"
                // and returns the first resulting value.
                ret.put(prop, getCSSValueFromTabDescription(((CSSValue) values.elementAt(0)).getAsString()));
            } else {
                CSSListValue tabPositions = CSSValue.createList();
                // Several values are read in groups of three, and each group becomes one inner
                // list of the outer list. Example: six values give two inner lists of three. A
                // count that is not a multiple of three makes elementAt throw
                // ArrayIndexOutOfBoundsException in the last group.
                for (int i = 0; i < values.size();) {
                    CSSListValue tabPosition = CSSValue.createList();
                    tabPosition.clear();
                    tabPosition.add(values.elementAt(i++));
                    tabPosition.add(values.elementAt(i++));
                    tabPosition.add(values.elementAt(i++));
                    tabPositions.add(tabPosition);
                }
                ret.put(prop, tabPositions);
            }
        } else if (prop.equals("white-space")) {
            // Only the first value is read. It is mapped onto four separate properties for
            // wrapping, linefeeds, white space and all-space handling. Example: pre-line gives
            // wrap, preserve, ignore-if-surrounding-linefeed and collapse. An empty list throws at
            // elementAt(0).
            String propVal = ((CSSValue) values.elementAt(0)).toStringCSS();
            if (propVal.equals("normal")) {
                ret.put(CSSProperties.translateToName(CSSProperties.kCSS_WrapOption), CSSValue.createIdent("wrap"));
                ret.put(CSSProperties.translateToName(CSSProperties.kCSS_LinefeedTreatment), CSSValue.createIdent("auto"));
                ret.put(CSSProperties.translateToName(CSSProperties.kCSS_WhiteSpaceTreatment), CSSValue.createIdent("ignore-if-surrounding-linefeed"));
                ret.put(CSSProperties.translateToName(CSSProperties.kCSS_AllSpaceTreatment), CSSValue.createIdent("collapse"));
            } else if (propVal.equals("pre")) {
                ret.put(CSSProperties.translateToName(CSSProperties.kCSS_WrapOption), CSSValue.createIdent("no-wrap"));
                ret.put(CSSProperties.translateToName(CSSProperties.kCSS_LinefeedTreatment), CSSValue.createIdent("preserve"));
                ret.put(CSSProperties.translateToName(CSSProperties.kCSS_WhiteSpaceTreatment), CSSValue.createIdent("preserve"));
                ret.put(CSSProperties.translateToName(CSSProperties.kCSS_AllSpaceTreatment), CSSValue.createIdent("preserve"));
            } else if (propVal.equals("nowrap")) {
                ret.put(CSSProperties.translateToName(CSSProperties.kCSS_WrapOption), CSSValue.createIdent("no-wrap"));
                ret.put(CSSProperties.translateToName(CSSProperties.kCSS_LinefeedTreatment), CSSValue.createIdent("auto"));
                ret.put(CSSProperties.translateToName(CSSProperties.kCSS_WhiteSpaceTreatment), CSSValue.createIdent("ignore-if-surrounding-linefeed"));
                ret.put(CSSProperties.translateToName(CSSProperties.kCSS_AllSpaceTreatment), CSSValue.createIdent("collapse"));
            } else if (propVal.equals("pre-wrap")) {
                ret.put(CSSProperties.translateToName(CSSProperties.kCSS_WrapOption), CSSValue.createIdent("wrap"));
                ret.put(CSSProperties.translateToName(CSSProperties.kCSS_LinefeedTreatment), CSSValue.createIdent("preserve"));
                ret.put(CSSProperties.translateToName(CSSProperties.kCSS_WhiteSpaceTreatment), CSSValue.createIdent("preserve"));
                ret.put(CSSProperties.translateToName(CSSProperties.kCSS_AllSpaceTreatment), CSSValue.createIdent("preserve"));
            } else if (propVal.equals("pre-line")) {
                ret.put(CSSProperties.translateToName(CSSProperties.kCSS_WrapOption), CSSValue.createIdent("wrap"));
                ret.put(CSSProperties.translateToName(CSSProperties.kCSS_LinefeedTreatment), CSSValue.createIdent("preserve"));
                ret.put(CSSProperties.translateToName(CSSProperties.kCSS_WhiteSpaceTreatment), CSSValue.createIdent("ignore-if-surrounding-linefeed"));
                ret.put(CSSProperties.translateToName(CSSProperties.kCSS_AllSpaceTreatment), CSSValue.createIdent("collapse"));
            } else {
                // An unknown keyword is logged, not added to errors, and gets the same four values
                // as normal.
                logger.messageOverride(Msg.kCSSParserError, "undefined value ''{0}'' for property 'white-space'; using 'normal'", propVal);
                ret.put(CSSProperties.translateToName(CSSProperties.kCSS_WrapOption), CSSValue.createIdent("wrap"));
                ret.put(CSSProperties.translateToName(CSSProperties.kCSS_LinefeedTreatment), CSSValue.createIdent("auto"));
                ret.put(CSSProperties.translateToName(CSSProperties.kCSS_WhiteSpaceTreatment), CSSValue.createIdent("ignore-if-surrounding-linefeed"));
                ret.put(CSSProperties.translateToName(CSSProperties.kCSS_AllSpaceTreatment), CSSValue.createIdent("collapse"));
            }
        } else if (prop.equals("size")) {
            // One value supplies both page dimensions. Otherwise the first two values are used and
            // the rest ignored. An auto value is replaced by an alias of width for the first
            // dimension and of height for the second.
            switch (values.size()) {
                case 1:
                    CSSValue aSize = (CSSValue) values.elementAt(0);
                    // The same value is read twice so each dimension can receive its own alias
                    // when it is auto.
                    CSSValue aSize2 = (CSSValue) values.elementAt(0);

                    if (aSize.getValueType() == CSSValue.AUTO_VAL) {
                        aSize = CSSValue.createAlias(CSSProperties.kCSS_Width);
                    }
                    if (aSize2.getValueType() == CSSValue.AUTO_VAL) {
                        aSize2 = CSSValue.createAlias(CSSProperties.kCSS_Height);
                    }
                    ret.put(CSSProperties.translateToName(CSSProperties.kCSS_PageSizeWidth), aSize);
                    ret.put(CSSProperties.translateToName(CSSProperties.kCSS_PageSizeHeight), aSize2);
                    break;
                default:
                    CSSValue newVal2 = (CSSValue) values.elementAt(0);
                    CSSValue secondVal2 = (CSSValue) values.elementAt(1);

                    // Example: "210mm auto" gives width 210mm and, for the height, an alias of
                    // kCSS_Height.
                    if (newVal2.getValueType() == CSSValue.AUTO_VAL) {
                        newVal2 = CSSValue.createAlias(CSSProperties.kCSS_Width);
                    }
                    if (secondVal2.getValueType() == CSSValue.AUTO_VAL) {
                        secondVal2 = CSSValue.createAlias(CSSProperties.kCSS_Height);
                    }
                    ret.put(CSSProperties.translateToName(CSSProperties.kCSS_PageSizeWidth), newVal2);
                    ret.put(CSSProperties.translateToName(CSSProperties.kCSS_PageSizeHeight), secondVal2);
                    break;
            }
        } else {
            // any other property: pass its single value or a list of its values
            if (values.size() > 1) {
                // Example: "text-decoration: underline overline" gives one list value holding both
                // words, while "color: red" stores the single value itself. An empty list throws
                // at elementAt(0).
                CSSListValue lVal = CSSValue.createList();
                for (int i = 0; i < values.size(); i++) {
                    lVal.add(values.elementAt(i));
                }
                ret.put(prop, lVal);
            } else {
                ret.put(prop, values.elementAt(0));
            }
        }
        // The returned stack is built from the Hashtable, so its order comes from
        // Utility.convertHashtableToStack, not from the order of the puts above.
        return Utility.convertHashtableToStack(ret);
    }

    /**
     * Builds a declaration from the tab-stops property name and the description text, parses it
     * with a new parser and returns the value of the first resulting Pair. The name is passed
     * through CSSProperties.makeValidCSS2Identifier first, giving text of the form "name:
     * description". If parsing yields no declaration, elementAt(0) throws
     * ArrayIndexOutOfBoundsException.
     */
    public static CSSValue getCSSValueFromTabDescription(String tabDescription) {
        return (CSSValue) ((Pair) new CSS2Parser().parsePropertyList(CSSProperties.makeValidCSS2Identifier(CSSProperties.translateToName(CSSProperties.kCSS_TabStops)) + ": " + tabDescription).elementAt(0)).second();
    }

    /**
     * Returns the properties of a properties stack that the given filter accepts.
     * @param propStack a Stack containing properties
     * @param filter the filter to apply to each property name
     */
    public static Stack filterProperties(Stack propStack, CSSPropertyFilter filter) {
        // Keeps, in their original order, the Pairs whose name the filter returns non-null for.
        // The kept Pairs are the same objects as in propStack, not copies.
        Stack ret = new Stack();
        for (int i = 0; i < propStack.size(); i++) {
            Pair prop = (Pair) propStack.elementAt(i);
            String propStr = prop.first().toString();
            if (filter.filter(propStr) != null) {
                ret.push(prop);
            }
        }
        return ret;
    }

    /**
     * Returns a property list from a properties Stack (e.g. as
     * produced by this parser). The property list is a string of the
     * form: <CODE>prop1-name: prop1-value; prop2-name: prop2-value; ...</CODE>
     */
    public static String makePropertyStringFromStack(Stack propStack, CSSUnitsMap bases) {
        // Each value is printed with the unit id and precision that bases gives for its property
        // name. Example: pairs for color and margin-left that print as red and 2pt give "color:
        // red; margin-left: 2pt;", because trim removes the space after the last semicolon.
        StringBuffer ret = new StringBuffer();
        for (int i = 0; i < propStack.size(); i++) {
            Pair prop = (Pair) propStack.elementAt(i);
            ret.append(CSSProperties.makeValidCSS2Identifier(prop.first().toString()));
            ret.append(": ");
            ret.append(((CSSValue) prop.second()).toPrettyStringCSS(bases.getUnitId(prop.first().toString()), bases.getUnitPrecision(prop.first().toString())));
            ret.append("; ");
        }
        return ret.toString().trim();
    }

    /**
     * With a null filter the string is returned unchanged. Otherwise it is parsed, filtered and
     * printed again, so the output contains expanded longhands, formatted with a default
     * CSSUnitsMap instead of the input's own text. Example: with a filter that accepts only
     * margin-left, "margin: 1pt" comes back as a single margin-left declaration.
     */
    public static String filterPropertyString(String propStr, CSSPropertyFilter propFilter) {
        String ret = propStr;
        if (propFilter != null) {
            Stack propStack = (new CSS2Parser()).parsePropertyList(propStr);
            propStack = filterProperties(propStack, propFilter);
            ret = makePropertyStringFromStack(propStack, new CSSUnitsMap());
        }
        return ret;
    }

    /**
     * Prints each parsed rule of the stylesheet named by the first argument, after making the path
     * absolute. A missing argument also ends up in the catch block, because args[0] is read inside
     * the try.
     */
    public static void main(String[] args) {
        CSS2Parser p = new CSS2Parser();
        try {
            Stack rules = p.parseStylesheet(new InputProxy(new DiskFile(args[0]).makeAbsolute(null)));
            for (int i = 0; i < rules.size(); i++) {
                System.out.println(rules.elementAt(i).toString());
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
