package de.lanrovia.util.numbering;

import de.lanrovia.util.Utility;

import java.util.regex.Pattern;

/**
 * The <code>SeparatorToken</code> describes simple separator elements of
 * a numberformat string which are not numeric.
 * 
 * <p>
 * The following <code>options</code> are supported:
 * </p>
 * <ul>
 * <li><code>allowed</code><br />
 * The string contains a set of characters for this wildcard-type separator. If
 * it is not defined, all characters are allowed (but the separator has to
 * take the defined type into account)</li>
 * </ul>
 * <p>
 * The following <code>types</code> are supported:
 * </p>
 * <ul>
 * <li><i>Any non-empty String</i></li><br />
 * If the toplevel type element of this token consists of one of the following
 * strings, they have a special meaning:
 * <li><code>*</code><br />Any number of occurrences of characters specified
 * using the allowed option, and at least 0 of these.</li>
 * <li><code>?</code><br />At most 1 occurrence of any character in the
 * allowed list (can be 0 if optional)</li>
 * <li><code>+</code><br />At least 1 occurrence of characters of the
 * allowed list.</li>
 * <li><i>Any other value</i><br />Has to be matched exactly as given.</li>
 * </ul>
 */
public class SeparatorToken extends NumberingToken {

	public SeparatorToken(final String toParse) {
		super(toParse);
	}

	@Override
	public String toRegex() {
		// The "allowed" characters form a character class, with class metacharacters escaped.
		final String options1 = options.get("allowed");
		StringBuffer prefix = new StringBuffer();
		if (options1 != null)
			prefix.append("["
					+ Utility.escapeCharacters(options1, "[]()\\-^~", 0) + "]");
		else
			prefix.append(".");
		// Wildcards use lazy quantifiers, so neighbouring numeric fields take as many characters
		// as they can.
		if (type.equals("*")) {
			prefix.append("*?");
		} else if (type.equals("?")) {
			prefix.append("??");
		} else if (type.equals("+")) {
			prefix.append("+?");
		} else {
			// Any other type drops the wildcard prefix and must match literally after unquoting.
			// Pattern.quote keeps regex metacharacters literal.
			prefix = new StringBuffer();
			prefix.append(Pattern.quote(Utility
					.unquoteCSS2IdentifierOrString(type)));
		}
		return prefix.toString();
	}

	@Override
	public int parse(final String input) {
		throw new NumberFormatException(
				"a separator token cannot generate a number");
	}

}
