package de.lanrovia.util.numbering;

import java.util.HashMap;
import java.util.Map;

/**
 * Tokenizes the format string of a single numbering format expression.
 * 
 * <p>
 * Any given format specification has the following form:
 * <code><i>(type)</i></code>
 * or
 * <code><i>(type)</i>/<i>(key)</i>=<i>(value)</i>/<i>(key)</i>=<i>(value)</i>...</code>
 * where the options are <code>/</code> separated key/value pairs defining the format options for this type. The
 * accepted options are given by the actual implementation, i.e. they may differ between the different types.
 * </p>
 * <p>
 * Every character can be escaped using the <i>backslash-escape</i> syntax.
 * <code>/</code> and <code>=</code> need to be escaped when used anywhere in any value, so they retain
 * their form and do not clash with the parsers interpretation of them.
 * </p>
 */
public abstract class NumberingToken {

	/**
	 * Options are filled in parse order; a repeated key keeps its last value.
	 */
	protected Map<String, String> options = new HashMap<String, String>();
	protected String type = "";

	//
	// static helper method
	//

	/**
	 * Calls the suitable constructor depending on whether the passed <code>toParse</code> starts with the "#"
	 * character or not.
	 */
	public final static NumberingToken createToken(final String toParse) {
		// For example, "#lower-alpha/repeat=2" becomes a FormatToken, while "." becomes a
		// SeparatorToken.
		if (toParse.startsWith("#")) {
			return new FormatToken(toParse.substring(1));
		} else
			return new SeparatorToken(toParse);
	}

	/**
	 * Constructs this token and parses the passed <code>token</code> string into it's
	 * atomic parts.
	 */
	public NumberingToken(final String token) {
		// "lower-alpha/repeat=2/ignore-case" gives type "lower-alpha" and options {repeat=2,
		// ignore-case=""}.
		boolean seenseparator = false;
		int pos = 0;
		boolean seenbackslash = false;
		StringBuffer key = new StringBuffer();
		StringBuffer value = new StringBuffer();
		StringBuffer chars = key;
		while (pos < token.length()) {
			final char c = token.charAt(pos);
			switch (c) {
				case '\\':
					// A backslash escapes the next character, and "\\\\" yields one literal
					// backslash.
					if (!seenbackslash) {
						// seen an unescaped backslash
						seenbackslash = true;
					} else {
						seenbackslash = false;
						// already seen a backslash
						chars.append(c);
					}
					break;
				case '=':
					// Before the first "/", "=" belongs to the type text.
					if (!seenbackslash) {
						// seen an unescaped equals sign
						if (seenseparator) {
							// this is an option string name/value separator
							chars = value;
						} else {
							// normal character
							chars.append(c);
						}
					} else {
						// escaped, normal character
						seenbackslash = false;
						chars.append(c);
					}
					break;
				case '/':
					if (!seenbackslash) {
						// seen an unescaped forward slash
						if (!seenseparator) {
							// seen the type/options separator
							seenseparator = true;
							// The first unescaped "/" ends the type; each later one stores the
							// preceding option pair.
							type = key.toString();
							key.setLength(0);
							value.setLength(0);
							chars = key;
						} else {
							// seen an options string name/value pair separator
							options.put(key.toString(), value.toString());
							key.setLength(0);
							value.setLength(0);
							chars = key;
						}
					} else {
						// escaped, normal character
						seenbackslash = false;
						chars.append(c);
					}
					break;
				default:
					if (seenbackslash) {
						seenbackslash = false;
					}
					chars.append(c);
			}
			pos++;
		}
		// A token without "/" is type only. An empty token leaves the type as "".
		if (!seenseparator && key.length() > 0) {
			// pure type
			type = key.toString();
		} else if (seenseparator) {
			// save the last option name/value pair
			options.put(key.toString(), value.toString());
		}
	}

	public abstract String toRegex();

	public abstract int parse(String input);

	@Override
	public String toString() {
		return "{" + type + ", " + options + "}";
	}

}
