package de.lanrovia.util.gui.editor.syntax.upl;

import javax.swing.text.Segment;

import org.fife.ui.rsyntaxtextarea.AbstractTokenMaker;
import org.fife.ui.rsyntaxtextarea.Token;
import org.fife.ui.rsyntaxtextarea.TokenMap;

/**
 * Token maker for the "text/upl" editor style: keywords, type names, strings, comments, numbers,
 * colors, directives, $variables, @attributes and function calls (a name directly followed by "(").
 * Names may contain "-" (as in for-each or get-outline-level), as in the UPL scanner.
 */
public class UplTokenMaker extends AbstractTokenMaker {

	/**
	 * Entries may contain '-', because skipName reads for-each as one name, so the lookup sees the
	 * whole word.
	 */
	private static final String[] KEYWORDS = { "if", "then", "else", "elseif", "do", "while", "for", "for-each", "in",
			"break", "switch", "case", "goto", "continue", "function", "javafunction", "javaclass", "parameter", "return",
			"set", "variable", "final", "as", "default", "try", "catch", "finally", "stop", "void", "instance", "of",
			"castable", "cast", "block" };

	private static final String[] TYPES = { "Void", "Value", "Null", "Id", "String", "Numeric", "Bool", "Color", "List",
			"Prg", "Exception" };

	@Override
	public TokenMap getWordsToHighlight() {
		// AbstractTokenMaker keeps this map as wordsToHighlight, which getTokenList consults.
		TokenMap map = new TokenMap();

		for (String word : KEYWORDS) {
			map.put(word, Token.RESERVED_WORD);
		}
		for (String word : TYPES) {
			map.put(word, Token.DATA_TYPE);
		}
		for (String word : new String[] { "true", "false", "null" }) {
			map.put(word, Token.LITERAL_BOOLEAN);
		}
		for (String word : new String[] { "mod", "div", "and", "or" }) {
			map.put(word, Token.OPERATOR);
		}
		return map;
	}

	@Override
	public String[] getLineCommentStartAndEnd() {
		return new String[] { "//", null };
	}

	@Override
	public Token getTokenList(Segment text, int initialTokenType, int startOffset) {
		resetTokenList();

		char[] array = text.array;
		// end is exclusive while addToken takes an inclusive end, hence the - 1 at each addToken
		// call.
		int end = text.offset + text.count;
		// shift turns an array index into a document offset; it is startOffset minus the segment's
		// start.
		int shift = startOffset - text.offset;
		int i = text.offset;

		if (initialTokenType == Token.COMMENT_MULTILINE) {
			int close = indexOf(array, i, end, '*', '/');

			if (close < 0) {
				addToken(text, i, end - 1, Token.COMMENT_MULTILINE, shift + i);
				return firstToken;
			}
			addToken(text, i, close + 1, Token.COMMENT_MULTILINE, shift + i);
			// Scanning resumes after both closing characters.
			i = close + 2;
		}

		while (i < end) {
			int start = i;
			char c = array[i];
			// 0 stands for no next char; none of the tests below match it.
			char next = i + 1 < end ? array[i + 1] : 0;
			int type;

			if (Character.isWhitespace(c)) {
				while (i < end && Character.isWhitespace(array[i])) {
					i++;
				}
				type = Token.WHITESPACE;
			} else if (c == '/' && next == '/') {
				// A line comment runs to the end of the line.
				i = end;
				type = Token.COMMENT_EOL;
			} else if (c == '/' && next == '*') {
				int close = indexOf(array, i + 2, end, '*', '/');

				if (close < 0) {
					// unclosed: the next line starts inside the comment
					addToken(text, start, end - 1, Token.COMMENT_MULTILINE, shift + start);
					return firstToken;
				}
				i = close + 2;
				type = Token.COMMENT_MULTILINE;
			} else if (c == '"' || c == '\'') {
				i++;
				// A backslash skips the next char, so \" does not end the string; only the same
				// quote character that opened it closes it.
				while (i < end && array[i] != c) {
					i += array[i] == '\\' ? 2 : 1;
				}
				// Reaching end means no closing quote on this line; strings never continue to the
				// next line, so the token is shown as an error.
				type = i < end ? Token.LITERAL_STRING_DOUBLE_QUOTE : Token.ERROR_STRING_DOUBLE;
				// The closing quote is included, and the clamp covers a trailing backslash, where
				// i can already be end + 1.
				i = Math.min(i + 1, end);
			} else if ((c == '$' || c == '@') && isNameChar(next)) {
				i = skipName(array, i + 1, end);
				type = Token.VARIABLE;
			} else if (c == '#') {
				i = skipName(array, i + 1, end);
				// The name after # decides: exactly 3 or 6 hex digits, as in #f0a or #ff00aa, make
				// a color, while #abc1 or #ff-0a0 is treated as a directive.
				type = isColor(array, start + 1, i) ? Token.LITERAL_NUMBER_HEXADECIMAL : Token.PREPROCESSOR;
			} else if (Character.isDigit(c) || (c == '.' && Character.isDigit(next))) {
				// Digits and dots are taken together, so 1.2.3 becomes one number token.
				while (i < end && (Character.isDigit(array[i]) || array[i] == '.')) {
					i++;
				}
				type = Token.LITERAL_NUMBER_DECIMAL_INT;
				// unit, as in 10pt or 50%
				while (i < end && (Character.isLetter(array[i]) || array[i] == '%')) {
					i++;
					// A letter or % suffix restyles the token: 10pt and 50% become float tokens,
					// and 12 alone stays an integer token.
					type = Token.LITERAL_NUMBER_FLOAT;
				}
			} else if (Character.isLetter(c) || c == '_') {
				i = skipName(array, i, end);
				// Only a "(" immediately after the name makes a call: if(x) is a function token,
				// while if (x) is looked up and found as a keyword.
				if (i < end && array[i] == '(') {
					type = Token.FUNCTION;
				} else {
					// The end index is inclusive; an unknown word returns -1.
					int word = wordsToHighlight.get(array, start, i - 1);

					type = word != -1 ? word : Token.IDENTIFIER;
				}
			} else if ("{}()[];,".indexOf(c) >= 0) {
				i++;
				type = Token.SEPARATOR;
			} else {
				// Each remaining char is its own operator token, so := gives two tokens.
				i++;
				type = Token.OPERATOR;
			}
			// start and i - 1 bound the token inclusively, and shift + start is its offset in the
			// document.
			addToken(text, start, i - 1, type, shift + start);
		}

		// The null token marks a normal line end, so the next line starts with no open comment.
		addNullToken();
		return firstToken;
	}

	private static boolean isNameChar(char c) {
		return Character.isLetterOrDigit(c) || c == '-' || c == '_';
	}

	/** Skips a name, with an optional "prefix:" part (but not into ":="). */
	private static int skipName(char[] array, int i, int end) {
		// a:b:c stays one name, while in x:=1 the scan stops at x, because '=' is not a letter.
		while (i < end && (isNameChar(array[i])
				|| (array[i] == ':' && i + 1 < end && Character.isLetter(array[i + 1])))) {
			i++;
		}
		return i;
	}

	private static boolean isColor(char[] array, int start, int end) {
		// start and end span only the digits after '#', with end exclusive.
		if (end - start != 3 && end - start != 6) {
			return false;
		}
		for (int i = start; i < end; i++) {
			if (Character.digit(array[i], 16) < 0) {
				return false;
			}
		}
		return true;
	}

	private static int indexOf(char[] array, int from, int end, char first, char second) {
		// The loop stops one position early so that array[i + 1] stays inside the line; it returns
		// the index of the first char of the pair.
		for (int i = from; i + 1 < end; i++) {
			if (array[i] == first && array[i + 1] == second) {
				return i;
			}
		}
		return -1;
	}
}
