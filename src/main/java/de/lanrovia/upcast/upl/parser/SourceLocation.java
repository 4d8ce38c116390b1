/*
 * Scans UPL source text that is held wholly in memory. The constructor reads the whole Reader into
 * an Input. Each nextToken call then skips white space and comments and builds one Token from the
 * next name, variable, number, string, directive or operator, tagged with its line, column and
 * source index. #include pushes the current Input on the includers stack and scans the included
 * text until it ends, then resumes after the directive; only the end of the outermost source gives
 * type 32. The context, URI resolver, breakpoint manager and source name affect only directives
 * scanned after they are set, because include resolution and breakpoint registration read them
 * when the directive is met.
 */
package de.lanrovia.upcast.upl.parser;

import de.lanrovia.upcast.upl.util.BreakpointManager;
import de.lanrovia.upcast.upl.util.Context;
import de.lanrovia.upcast.upl.util.NamedReader;
import de.lanrovia.upcast.upl.util.PositionalBreakpoint;
import de.lanrovia.upcast.upl.util.VariableBreakpoint;
import de.lanrovia.upcast.util.namespace.NamespaceManager;

import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Stack;
import java.util.Vector;

import javax.xml.transform.Source;
import javax.xml.transform.URIResolver;

/**
 * The UPL scanner: turns source text into the tokens of {@link Token#TOKEN_NAMES}. Comments
 * (<code>/* *&#47;</code>, <code>//</code>) are skipped; the directives <code>#include( source:"url"
 * encoding:"enc" );</code> (the included text is scanned in place), <code>#charset "enc";</code>
 * (skipped), <code>#breakpoint;</code> and <code>#watch $var;</code> (debugger breakpoints) are
 * handled here. A scan error yields an ERROR token whose detail tells what is wrong.
 */
public class SourceLocation
{
    /** Shared by all tokens of one program; #namespace declarations bind their prefixes here. */
    NamespaceManager namespaceManager = new NamespaceManager();

    /**
     * Opens include sources that have no ':' or that start with "pipeline:"; while it is null,
     * such includes give an error token.
     */
    private Context context = null;
    /**
     * Resolves the other include URLs against the current source name; a null resolver, or a
     * resolve that fails, keeps the URL as written.
     */
    private URIResolver uriResolver = null;
    /**
     * Receives #breakpoint and #watch; while it is null, both directives are still checked for
     * syntax but nothing is registered.
     */
    private BreakpointManager breakpointManager = null;
    /**
     * Indexed by Input.sourceIndex: entry 0 is the main source and each #include appends one
     * entry, so a source included twice gets two indexes.
     */
    private Vector<String> sourceNames = new Vector<String>();

    /** One source being scanned: its text, position and number in sourceNames. */
    private static class Input
    {
        String text;
        int pos = 0;
        /**
         * Line and column are one-based; column counts characters, so a tab advances it by one.
         */
        int line = 1;
        int column = 1;
        int sourceIndex;

        Input(String text, int sourceIndex)
        {
            this.text = text;
            this.sourceIndex = sourceIndex;
        }
    }

    /**
     * The Input being scanned; includers holds the suspended ones, each paused just after its
     * #include directive.
     */
    private Input in = null;
    private Stack<Input> includers = new Stack<Input>();
    /**
     * Set when the constructor cannot read its Reader; nextToken then throws it on every call
     * instead of scanning the empty text.
     */
    private IOException readFailure = null;

    private static final HashMap<String, Integer> kKeywords = new HashMap<String, Integer>();
    static
    {
        // words[i] maps to types[i], and both arrays hold 36 entries. Some types are shared with
        // operators: "and" and "&" both give 13, and "or" and "|" both give 17.
        String[] words = { "mod", "and", "or", "true", "div", "false", "null", "if", "then", "else", "do", "while",
            "for", "break", "switch", "case", "goto", "continue", "javafunction", "function", "parameter", "return",
            "elseif", "for-each", "in", "javaclass", "as", "variable", "default", "try", "catch", "finally", "stop",
            "void", "block", "final" };
        int[] types = { 12, 13, 17, 23, 33, 34, 44, 45, 46, 47, 48, 49, 55, 56, 57, 58, 59, 60, 61, 62, 63, 64, 66, 67,
            68, 69, 71, 73, 74, 75, 76, 77, 78, 79, 83, 84 };
        for (int i = 0; i < words.length; i++)
        {
            kKeywords.put(words[i], types[i]);
        }
    }

    public SourceLocation(Reader reader)
    {
        // Name of the main source until setSourceName replaces it.
        sourceNames.add("#direct_source#");
        try
        {
            in = new Input(readAll(reader), 0);
        }
        catch (IOException e)
        {
            in = new Input("", 0);
            readFailure = e;
        }
    }

    public void setContext(Context context)
    {
        this.context = context;
    }

    public void setSourceName(String sourceName)
    {
        // getSourceName reads the list when it is called, so tokens scanned earlier also see the
        // new name; relative includes resolve against whatever name is set when the directive is
        // scanned.
        sourceNames.set(0, sourceName);
    }

    public void setUriResolver(URIResolver uriResolver)
    {
        this.uriResolver = uriResolver;
    }

    public void setBreakpointManager(BreakpointManager breakpointManager)
    {
        this.breakpointManager = breakpointManager;
    }

    public BreakpointManager getBreakpointManager()
    {
        return breakpointManager;
    }

    public String getSourceName(int sourceIndex)
    {
        // Indexes outside the list give "???" instead of throwing.
        if (sourceIndex < 0 || sourceIndex >= sourceNames.size())
        {
            return "???";
        }
        return sourceNames.elementAt(sourceIndex);
    }

    private static String readAll(Reader reader) throws IOException
    {
        StringBuilder s = new StringBuilder();
        char[] buf = new char[4096];
        int n;
        // Stops when read returns no characters, which is -1 at end of stream; the reader is
        // closed here, for included sources too.
        while ((n = reader.read(buf)) > 0)
        {
            s.append(buf, 0, n);
        }
        reader.close();
        return s.toString();
    }

    private int peek(int ahead)
    {
        // Returns the character that many positions past pos, or -1 beyond the end, so callers
        // test for the end without checking bounds.
        return in.pos + ahead < in.text.length() ? in.text.charAt(in.pos + ahead) : -1;
    }

    private int read()
    {
        int c = peek(0);
        // At the end nothing advances and -1 is returned again, so repeated reads there leave the
        // position unchanged.
        if (c >= 0)
        {
            in.pos++;
            if (c == '\n')
            {
                in.line++;
                in.column = 1;
            }
            else
            {
                in.column++;
            }
        }
        return c;
    }

    private static boolean isNameStart(int c)
    {
        return c >= 0 && (Character.isLetter(c) || c == '_');
    }

    private static boolean isNameChar(int c)
    {
        // Names start with a letter or underscore, but later characters may also be digits, '-' or
        // '.', so "a-b" and "x.y" each scan as one name and "$a-1" as the variable a-1.
        return c >= 0 && (Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '.');
    }

    /**
     * Reads a name; "prefix:local" is one name when a name character follows the colon directly.
     * A "*" stands for any prefix or local name, as in "*:*" or "uci:*".
     */
    private String readName()
    {
        StringBuilder s = new StringBuilder();
        if (peek(0) == '*')
        {
            s.append((char) read());
        }
        // A colon joins only once and only after some text, and only when a letter, underscore or
        // '*' follows it. "uci:*" reads u, c, i, ':' and then '*'; "a:b:c" stops at "a:b"; in
        // source:"x" the colon stays unread because a quote follows.
        while (isNameChar(peek(0)) || (peek(0) == ':' && s.length() > 0 && s.indexOf(":") < 0 && (isNameStart(peek(1)) || peek(1) == '*')))
        {
            s.append((char) read());
            // The '*' after "prefix:" ends the name, so "uci:*x" gives "uci:*" and leaves "x".
            if (peek(0) == '*' && s.charAt(s.length() - 1) == ':')
            {
                s.append((char) read());
                break;
            }
        }
        return s.toString();
    }

    private void skipSpace()
    {
        while (peek(0) >= 0 && Character.isWhitespace(peek(0)))
        {
            read();
        }
    }

    /** Skips white space and comments; returns an error text for an unterminated comment. */
    private String skipSpaceAndComments()
    {
        while (true)
        {
            skipSpace();
            if (peek(0) == '/' && peek(1) == '/')
            {
                // A line comment stops before its newline, which the next skipSpace consumes.
                while (peek(0) >= 0 && peek(0) != '\n')
                {
                    read();
                }
            }
            else if (peek(0) == '/' && peek(1) == '*')
            {
                read();
                read();
                // Block comments do not nest: the first closing star and slash ends one, even if
                // another comment opened inside it.
                while (!(peek(0) == '*' && peek(1) == '/'))
                {
                    if (read() < 0)
                    {
                        return "unterminated comment";
                    }
                }
                read();
                read();
            }
            else
            {
                return null;
            }
        }
    }

    /** True if the next word (after white space) is the given one; it is then consumed. */
    private boolean nextWordIs(String word)
    {
        int i = 0;
        // Only peek is used until the match is certain, so nothing is consumed when the word
        // differs or is followed by a name character; "instance often" gives "often" back to the
        // next token.
        while (peek(i) >= 0 && Character.isWhitespace(peek(i)))
        {
            i++;
        }
        for (int k = 0; k < word.length(); k++)
        {
            if (peek(i + k) != word.charAt(k))
            {
                return false;
            }
        }
        if (isNameChar(peek(i + word.length())))
        {
            return false;
        }
        // Consuming through read keeps line and column right when the white space holds newlines.
        for (int k = 0; k < i + word.length(); k++)
        {
            read();
        }
        return true;
    }

    public Token nextToken() throws IOException
    {
        if (readFailure != null)
        {
            throw readFailure;
        }
        while (true)
        {
            String commentError = skipSpaceAndComments();
            // The position is taken after skipping, so a token's line and column are those of its
            // first character; for an unterminated comment they are those of the end of the text.
            int line = in.line;
            int column = in.column;
            if (commentError != null)
            {
                return error(line, column, "", commentError);
            }
            int c = peek(0);
            if (c < 0)
            {
                // The end of an included text resumes its includer right after the #include
                // directive.
                if (!includers.empty())
                {
                    in = includers.pop();
                    continue;
                }
                return token(32, line, column, "");
            }
            // A '*' starts a name only in forms such as "*:a" or "*:*"; a lone '*' reaches the
            // operator switch as type 11.
            if (isNameStart(c) || (c == '*' && peek(1) == ':' && (isNameStart(peek(2)) || peek(2) == '*')))
            {
                String word = readName();
                if (word.equals("instance") && nextWordIs("of"))
                {
                    return token(80, line, column, "instance of");
                }
                if (word.equals("castable") && nextWordIs("as"))
                {
                    return token(81, line, column, "castable as");
                }
                if (word.equals("cast") && nextWordIs("as"))
                {
                    return token(82, line, column, "cast as");
                }
                // a keyword is a function name only for the literals, as in true()
                Integer keyword = kKeywords.get(word);
                // Types 23, 34 and 44 are those of true, false and null in kKeywords, so "true("
                // goes on to the function-name case, while "if(" still gives the keyword and
                // leaves '(' unread.
                if (keyword != null && !(peek(0) == '(' && (keyword == 23 || keyword == 34 || keyword == 44)))
                {
                    return token(keyword, line, column, word);
                }
                // Only a '(' directly after the name counts, and it is consumed into the type-22
                // token; "f (" gives type 10 for f and then type 25 for '('.
                if (peek(0) == '(')
                {
                    read();
                    return token(22, line, column, word);
                }
                return token(10, line, column, word);
            }
            // '$' gives type 51 and '@' type 19; the sigil is left out of the token text.
            if (c == '$' || c == '@')
            {
                read();
                String name = readName();
                if (name.length() == 0)
                {
                    return error(line, column, "" + (char) c, "a name must follow '" + (char) c + "'");
                }
                return token(c == '$' ? 51 : 19, line, column, name);
            }
            // A dot starts a number only when a digit follows, as in ".5". Digits and dots are
            // then taken greedily, followed by any letters, so "1.2.3" and "12pt" each become a
            // single type-31 token.
            if (Character.isDigit(c) || (c == '.' && peek(1) >= 0 && Character.isDigit(peek(1))))
            {
                StringBuilder s = new StringBuilder();
                while (peek(0) >= 0 && (Character.isDigit(peek(0)) || peek(0) == '.'))
                {
                    s.append((char) read());
                }
                while (peek(0) >= 0 && Character.isLetter(peek(0)))
                {
                    s.append((char) read());
                }
                return token(31, line, column, s.toString());
            }
            // Either quote starts a string that ends only at the same quote, so an apostrophe
            // inside double quotes is kept. The error position is that of the opening quote.
            if (c == '"' || c == '\'')
            {
                String text = readString();
                if (text == null)
                {
                    return error(line, column, "" + (char) c, "unterminated string");
                }
                return token(24, line, column, text);
            }
            if (c == '#')
            {
                read();
                String word = readName();
                if (word.equals("set"))
                {
                    return token(65, line, column, "#set");
                }
                if (word.equals("namespace"))
                {
                    return token(70, line, column, "#namespace");
                }
                if (word.equals("include"))
                {
                    String problem = include();
                    if (problem != null)
                    {
                        return error(line, column, "#include", problem);
                    }
                    continue;
                }
                if (word.equals("charset"))
                {
                    // Everything up to and including ';', or up to the end of the text, is
                    // discarded.
                    while (peek(0) >= 0 && read() != ';')
                    {
                    }
                    continue;
                }
                if (word.equals("breakpoint") || word.equals("watch"))
                {
                    skipSpace();
                    if (word.equals("breakpoint"))
                    {
                        if (breakpointManager != null)
                        {
                            // The breakpoint takes the position of the '#' and the index of the
                            // current source, so a breakpoint in included text carries that
                            // include's index.
                            breakpointManager.addPositionalBreakpoint(new PositionalBreakpoint(line, column, this, in.sourceIndex));
                        }
                    }
                    else if (read() == '$' && peek(0) >= 0 && isNameStart(peek(0)))
                    {
                        String watched = readName();
                        if (breakpointManager != null)
                        {
                            breakpointManager.addVariableBreakpoint(new VariableBreakpoint(watched, namespaceManager));
                        }
                    }
                    else
                    {
                        // read has already consumed the first character after the spaces, so that
                        // character is gone when this error is returned.
                        return error(line, column, "#watch", "#watch needs a $variable");
                    }
                    skipSpace();
                    // Both directives end with ';' after optional white space; otherwise an error
                    // token names the directive.
                    if (read() != ';')
                    {
                        return error(line, column, "#" + word, "';' expected after #" + word);
                    }
                    continue;
                }
                // Reached only after the named directives have been tested, so a word made only of
                // hex digits, such as "#cafe", becomes a color of type 21. readName also accepts a
                // leading digit here, so "#123" arrives as well.
                if (word.length() > 0 && word.matches("[0-9a-fA-F]+"))
                {
                    return token(21, line, column, "#" + word);
                }
                return error(line, column, "#" + word, "unknown directive or color '#" + word + "'");
            }
            // c is consumed here and n is only peeked; op consumes n for a two-character operator,
            // so "<=" gives type 30, while "< =" gives 14 and then 37.
            read();
            int n = peek(0);
            switch (c)
            {
                case ':':
                    return n == '=' ? op(52, line, column, ":=") : token(50, line, column, ":");
                case ';':
                    return token(15, line, column, ";");
                case ',':
                    return token(29, line, column, ",");
                case '(':
                    return token(25, line, column, "(");
                case ')':
                    return token(18, line, column, ")");
                case '[':
                    return token(27, line, column, "[");
                case ']':
                    return token(40, line, column, "]");
                case '{':
                    return token(41, line, column, "{");
                case '}':
                    return token(28, line, column, "}");
                case '+':
                    return n == '+' ? op(53, line, column, "++") : token(16, line, column, "+");
                case '-':
                    return n == '-' ? op(54, line, column, "--") : token(35, line, column, "-");
                case '*':
                    return token(11, line, column, "*");
                case '=':
                    return token(37, line, column, "=");
                case '!':
                    return n == '=' ? op(43, line, column, "!=") : token(20, line, column, "!");
                case '<':
                    return n == '=' ? op(30, line, column, "<=") : token(14, line, column, "<");
                case '>':
                    return n == '=' ? op(38, line, column, ">=") : token(26, line, column, ">");
                case '&':
                    return token(13, line, column, "&");
                case '|':
                    return token(17, line, column, "|");
                case '^':
                    return token(39, line, column, "^");
                default:
                    // A '/' that does not start a comment, a '.' not followed by a digit, and any
                    // other unlisted character end up here as error tokens.
                    return error(line, column, "" + (char) c, "unexpected character '" + (char) c + "'");
            }
        }
    }

    private Token token(int type, int line, int column, String text)
    {
        // Both source-index arguments get the current Input's index, because a token is always
        // read from a single Input.
        return new Token(this, type, line, column, in.sourceIndex, in.sourceIndex, text);
    }

    /** A two-character operator: the second character is consumed here. */
    private Token op(int type, int line, int column, String text)
    {
        read();
        return token(type, line, column, text);
    }

    private Token error(int line, int column, String text, String detail)
    {
        // Type 36 marks an error: text holds the offending characters and detail holds the
        // message.
        return new Token(this, 36, line, column, in.sourceIndex, in.sourceIndex, text, detail);
    }

    /** Reads a quoted string; a backslash escapes the next character (\n, \t: newline, tab). */
    private String readString()
    {
        int quote = read();
        StringBuilder s = new StringBuilder();
        while (true)
        {
            int c = read();
            if (c < 0)
            {
                // Reaching the end of the text inside the string, even right after a backslash,
                // gives null, which the callers turn into an error.
                return null;
            }
            if (c == quote)
            {
                return s.toString();
            }
            if (c == '\\')
            {
                c = read();
                if (c < 0)
                {
                    return null;
                }
                // Only n and t are translated; any other escaped character stands for itself, so a
                // backslash before a quote gives the quote, and a doubled backslash gives one
                // backslash.
                s.append(c == 'n' ? '\n' : c == 't' ? '\t' : (char) c);
            }
            else
            {
                s.append((char) c);
            }
        }
    }

    /**
     * Reads <code>( source:"url" encoding:"enc" );</code> and continues scanning in the included
     * source. URLs without a scheme name pipeline variables (see Context.openReader).
     */
    private String include()
    {
        String source = null;
        // UTF-8 unless an encoding key is given.
        String encoding = "UTF-8";
        skipSpace();
        if (read() != '(')
        {
            return "'(' expected after #include";
        }
        while (true)
        {
            skipSpace();
            // Pairs may come in any order with white space between them; unknown keys are read and
            // ignored, and a repeated key keeps its last value.
            if (peek(0) == ')')
            {
                read();
                break;
            }
            // readName stops before the colon because a quote follows it; if no name is found, the
            // key is empty and the following ':' check fails unless a colon comes next.
            String key = readName();
            skipSpace();
            if (read() != ':')
            {
                return "'name:\"value\"' expected in #include";
            }
            skipSpace();
            if (peek(0) != '"' && peek(0) != '\'')
            {
                return "a quoted value is expected for '" + key + "' in #include";
            }
            String value = readString();
            if (value == null)
            {
                return "unterminated string in #include";
            }
            if (key.equals("source"))
            {
                source = value;
            }
            else if (key.equals("encoding"))
            {
                encoding = value;
            }
        }
        skipSpace();
        // The ';' after the closing parenthesis is optional.
        if (peek(0) == ';')
        {
            read();
        }
        if (source == null)
        {
            return "#include needs a source";
        }
        String name = source;
        String text;
        try
        {
            // Sources such as "styles.upl" or "pipeline:x" are opened through the Context, and
            // anything else that contains ':' is taken as a URL.
            if (source.indexOf(':') < 0 || source.startsWith("pipeline:"))
            {
                NamedReader reader = (context == null) ? null : context.openReader(source, null, encoding, null);
                if (reader == null)
                {
                    return "cannot read the include source '" + source + "'";
                }
                // The name that the reader reports, not the source text as written, is recorded
                // for the included source.
                name = reader.getName();
                text = readAll(reader.getReader());
            }
            else
            {
                // "jar:" URLs skip the resolver. Others resolve against the name of the source
                // that holds the directive, so a nested relative include resolves from its own
                // includer.
                if (uriResolver != null && !source.startsWith("jar:"))
                {
                    try
                    {
                        Source resolved = uriResolver.resolve(source, getSourceName(in.sourceIndex));
                        if (resolved != null && resolved.getSystemId() != null)
                        {
                            name = resolved.getSystemId();
                        }
                    }
                    catch (Exception e)
                    {
                        // keep the source as given
                    }
                }
                // name is the resolved system id when the resolver gave one; otherwise it is the
                // source as written.
                text = readAll(EncodingDetector.openReader(name, encoding, null));
            }
        }
        catch (Exception e)
        {
            // Any failure becomes an error text, and the current Input stays in place, so scanning
            // goes on after the directive.
            return "cannot read the include source '" + source + "': " + e;
        }
        // The includer is pushed with its position after the directive, and the new Input's index
        // is that of the entry just appended; nextToken pops back to the includer when the
        // included text ends.
        includers.push(in);
        sourceNames.add(name);
        in = new Input(text, sourceNames.size() - 1);
        return null;
    }
}
