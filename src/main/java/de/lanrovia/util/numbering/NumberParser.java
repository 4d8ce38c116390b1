/*
 * Builds tokens from format strings and extracts the numbers a string encodes under them.
 * parseNumbers wraps each token's regex in its own capturing group and requires the whole input to
 * match. It then converts the group of each FormatToken and skips separators. Building the regex
 * also sets each FormatToken's numbering style, so it must come before the parse calls.
 */
package de.lanrovia.util.numbering;

import de.lanrovia.util.log.StaticLogger;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Builds numbering tokens from a number format and parses strings against them.
 */
public class NumberParser {

	/**
	 * Strings starting with # become numeric fields and all others become separators. Order is
	 * kept, so token i matches the i-th format entry.
	 */
	public static ArrayList<NumberingToken> createTokens(final ArrayList<String> numberformat) {
		final ArrayList<NumberingToken> tokens = new ArrayList<NumberingToken>();
		for (int i = 0; i < numberformat.size(); i++)
			tokens.add(NumberingToken.createToken(numberformat.get(i)));
		return tokens;
	}

	public static ArrayList<Integer> parseNumbers(final String input, final ArrayList<NumberingToken> format)
			throws NumberFormatException {
		final ArrayList<Integer> results = new ArrayList<Integer>();
		//
		// first, build the regular expression matched against the passed input string
		//
		final StringBuffer regex = new StringBuffer();
		for (int i = 0; i < format.size(); i++) {
			final NumberingToken t = format.get(i);
			regex.append("(");
			regex.append(t.toRegex());
			regex.append(")");
		}
		StaticLogger.getLogger().detail("number parsing regex: " + regex.toString());
		Pattern pattern = null;
		try {
			pattern = Pattern.compile(regex.toString());
		} catch (final PatternSyntaxException pse) {
			StaticLogger.getLogger().fatal("error in regular expression '" + regex.toString() + "': " + pse.getDescription());
		}
		final Matcher matcher = pattern.matcher(input);
		if (matcher.matches()) {
			//
			// match, now extract the submatches
			//
			for (int i = 1; i <= matcher.groupCount(); i++) {
				// Group i belongs to token i - 1 only because no token regex opens a capturing
				// group of its own; numeric fields use (?:...) or (?i:...) instead.
				final int begin = matcher.start(i);
				final int end = matcher.end(i);
				if (begin != -1 && end != -1) {
					// matching and extract
					final NumberingToken token = format.get(i - 1);
					if (token instanceof FormatToken) {
						results.add(token.parse(matcher.group(i)));
					}
				}
			}
		} else
			throw new NumberFormatException("the passed string '" + input + "' does not match the requested number format description " + format);
		return results;
	}

}
