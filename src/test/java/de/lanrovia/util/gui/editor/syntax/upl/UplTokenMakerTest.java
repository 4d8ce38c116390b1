/*
 * Runs UplTokenMaker over single lines and compares the non-whitespace tokens, written as
 * "type:lexeme", against expected lists. tokens takes the token type to start from and writes the
 * type of the last paintable token into lastType[0]. A line that ends inside a multi-line comment
 * can therefore pass that state to the next call, as the second test does.
 */
package de.lanrovia.util.gui.editor.syntax.upl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import javax.swing.text.Segment;

import org.fife.ui.rsyntaxtextarea.Token;
import org.junit.jupiter.api.Test;

class UplTokenMakerTest {

	private static List<String> tokens(String line, int initialType, int[] lastType) {
		List<String> result = new ArrayList<String>();
		char[] chars = line.toCharArray();
		// getTokenList takes the line text, the type the line starts in, and the document offset
		// of the line start, which is 0 here.
		Token t = new UplTokenMaker().getTokenList(new Segment(chars, 0, chars.length), initialType, 0);

		// The list ends with a non-paintable token marking the end of the line; stopping there
		// keeps that marker out of both the result and lastType.
		for (; t != null && t.isPaintable(); t = t.getNextToken()) {
			if (t.type != Token.WHITESPACE) {
				result.add(t.type + ":" + t.getLexeme());
			}
			// Whitespace tokens update lastType as well, so it ends as the type of the last
			// paintable token of any kind.
			lastType[0] = t.type;
		}
		return result;
	}

	@Test
	void highlightsKeywordsVariablesStringsNumbersAndComments() {
		int[] last = new int[1];

		// "10pt" is one float literal with its unit, while ":=" comes out as two operator tokens.
		assertEquals(List.of(Token.RESERVED_WORD + ":variable", Token.VARIABLE + ":$sum", Token.RESERVED_WORD + ":as",
				Token.DATA_TYPE + ":Numeric", Token.OPERATOR + "::", Token.OPERATOR + ":=", Token.LITERAL_NUMBER_FLOAT + ":10pt",
				Token.SEPARATOR + ":;", Token.COMMENT_EOL + ":// total"),
				tokens("variable $sum as Numeric := 10pt; // total", Token.NULL, last));
		// "@uci:par" is one variable token including the colon; a single-quoted string with an
		// escaped quote still has the double-quote literal type; "#f00" is hexadecimal, but
		// "#namespace" is preprocessor.
		assertEquals(List.of(Token.FUNCTION + ":get-outline-level", Token.SEPARATOR + ":(", Token.VARIABLE + ":@uci:par",
				Token.SEPARATOR + ":,", Token.LITERAL_STRING_DOUBLE_QUOTE + ":'a \\' b'", Token.SEPARATOR + ":)",
				Token.LITERAL_NUMBER_HEXADECIMAL + ":#f00", Token.PREPROCESSOR + ":#namespace", Token.LITERAL_BOOLEAN + ":true"),
				tokens("get-outline-level(@uci:par, 'a \\' b') #f00 #namespace true", Token.NULL, last));
	}

	@Test
	void multiLineCommentContinuesOnTheNextLine() {
		int[] last = new int[1];

		assertEquals(List.of(Token.RESERVED_WORD + ":if", Token.COMMENT_MULTILINE + ":/* open"), tokens("if /* open", Token.NULL, last));
		assertEquals(Token.COMMENT_MULTILINE, last[0]);
		assertEquals(List.of(Token.COMMENT_MULTILINE + ":still */", Token.RESERVED_WORD + ":return"),
				tokens("still */ return", last[0], last));
	}
}
