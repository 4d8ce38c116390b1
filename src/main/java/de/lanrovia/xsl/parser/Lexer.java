/*
 * Turns the characters of a Reader into java_cup Symbols for the expression parser, reading one
 * character ahead: next holds the character not yet consumed and column its zero-based position.
 * next_token skips whitespace, then chooses a branch from that lookahead alone (digit or dot, '#',
 * a quote, a letter or underscore, else one punctuation character), and each branch consumes
 * exactly the characters of one token. Errors are thrown as EvalException with a one-based column.
 */
package de.lanrovia.xsl.parser;

import de.lanrovia.util.MeasureUnit;
import de.lanrovia.xsl.Color2;
import de.lanrovia.xsl.EmValue;
import de.lanrovia.xsl.PercentageValue;
import de.lanrovia.xsl.TwipValue;

import java.io.IOException;
import java.io.Reader;

import java_cup.runtime.Scanner;
import java_cup.runtime.Symbol;

/**
 * Scanner of the expression grammar (src/main/cup/XslParser.cup). Numbers become TWIP tokens (a
 * plain number with power 0, a length such as "2pt" converted to twips with power 1), PERCENT
 * ("50%") or EMS ("1.5em") tokens; "#rrggbb" is a COLOR, quoted text a STRING. A name directly
 * followed by "(" is a FUNCTION ("eval(" is EVAL); "inherit", "div" and "mod" are keywords, other
 * names (which may contain "-") are NAMEs.
 */
public class Lexer implements Scanner {
    private final Reader in;
    /**
     * The lookahead character, -1 once the Reader is exhausted.
     */
    private int next;
    /**
     * Starts at -1 so that the constructor's first read() leaves it at 0, the index of next.
     */
    private int column = -1;

    public Lexer(Reader in) throws IOException {
        this.in = in;
        read();
    }

    /**
     * Returns the current lookahead and loads the following character; after "ab" is consumed from
     * "abc", next is 'c' and column is 2.
     */
    private int read() throws IOException {
        int c = next;
        next = in.read();
        column++;
        return c;
    }

    private static boolean isNameChar(int c) {
        return Character.isLetterOrDigit(c) || c == '_' || c == '-';
    }

    /**
     * The start column is stored as the Symbol's right position, with left fixed at 0.
     */
    private Symbol token(int id, int start, Object value) {
        return new Symbol(id, 0, start, value);
    }

    @Override
    public Symbol next_token() throws Exception {
        while (next != -1 && Character.isWhitespace(next))
            read();
        // For "  2pt" the two spaces are skipped, so start is 2 and an error here would report
        // column 3.
        int start = column;
        if (next == -1)
            return token(XslSym.EOF, start, null);
        StringBuilder text = new StringBuilder();
        if (Character.isDigit(next) || next == '.') {
            // Digits and dots are taken as one run, so "1.2.3" is one number; a unitless run that
            // is not a valid double, such as ".", makes Double.parseDouble throw
            // NumberFormatException.
            while (next != -1 && (Character.isDigit(next) || next == '.'))
                text.append((char) read());
            String number = text.toString();
            if (next == '%')
                return token(XslSym.PERCENT, start, new PercentageValue(number + (char) read()));
            StringBuilder unit = new StringBuilder();
            while (next != -1 && Character.isLetter(next))
                unit.append((char) read());
            if (unit.length() == 0)
                return token(XslSym.TWIP, start, new TwipValue(Double.parseDouble(number), 0));
            if (unit.toString().equals("em"))
                return token(XslSym.EMS, start, new EmValue(number + unit));
            if (MeasureUnit.getUnitId(unit.toString(), MeasureUnit.kDefault) > MeasureUnit.cEmu)
                throw new EvalException("unknown unit \"" + unit + "\" at column " + (start + 1));
            return token(XslSym.TWIP, start, new TwipValue(number + unit));
        }
        if (next == '#') {
            text.append((char) read());
            // Any number of hex digits is accepted, including none, so "#" alone is passed on as
            // it is.
            while (next != -1 && Character.digit(next, 16) != -1)
                text.append((char) read());
            return token(XslSym.COLOR, start, new Color2(text.toString()));
        }
        if (next == '"' || next == '\'') {
            // There are no escapes: the string ends at the first character equal to the opening
            // quote, so "it's" inside double quotes is kept whole.
            int quote = read();
            while (next != -1 && next != quote)
                text.append((char) read());
            // At end of input read() returns the -1 lookahead, which never equals the quote.
            if (read() != quote)
                throw new EvalException("unterminated string at column " + (start + 1));
            return token(XslSym.STRING, start, text.toString());
        }
        if (Character.isLetter(next) || next == '_') {
            // Because '-' is a name character, "a-b" is one NAME; subtraction needs a space, as in
            // "a - b".
            while (next != -1 && isNameChar(next))
                text.append((char) read());
            String name = text.toString();
            // The "(" must follow the name at once and is consumed with it, so the parser gets no
            // LPAREN for it; "eval (" with a space yields NAME then LPAREN. Keywords are tested
            // only after this, so "div(" is a FUNCTION.
            if (next == '(') {
                read();
                return name.equals("eval") ? token(XslSym.EVAL, start, null) : token(XslSym.FUNCTION, start, name);
            }
            if (name.equals("inherit"))
                return token(XslSym.INHERIT, start, null);
            if (name.equals("div"))
                return token(XslSym.DIV, start, null);
            if (name.equals("mod"))
                return token(XslSym.MOD, start, null);
            return token(XslSym.NAME, start, name);
        }
        // Anything else is a single character; a leading minus as in "-2pt" gives MINUS followed
        // by a TWIP.
        int c = read();
        switch (c) {
        case '(':
            return token(XslSym.LPAREN, start, null);
        case ')':
            return token(XslSym.RPAREN, start, null);
        case ',':
            return token(XslSym.COMMA, start, null);
        case '+':
            return token(XslSym.PLUS, start, null);
        case '-':
            return token(XslSym.MINUS, start, null);
        case '*':
            return token(XslSym.TIMES, start, null);
        default:
            throw new EvalException("unexpected character '" + (char) c + "' at column " + (start + 1));
        }
    }
}
