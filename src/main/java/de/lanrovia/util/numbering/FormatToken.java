/*
 * Turns one numeric field of a number format into a regex fragment and converts a matched string
 * back into an int. toRegex reads the parsed type and options, builds the pattern and, as a side
 * effect, records the numbering style; parse relies on that field. toRegex must therefore run
 * first, or parse treats the input as decimal. The repeat option makes each alphabetic or Greek
 * letter appear repeat times, and parse collapses those groups before converting.
 */
package de.lanrovia.util.numbering;

import de.lanrovia.util.log.StaticLogger;
import de.lanrovia.util.numbering.numerals.GreekNumerals;
import de.lanrovia.util.numbering.numerals.RomanNumerals;

/**
 * A numeric field of a number format.
 * 
 * <p>
 * The following <code>options</code> are supported:
 * </p>
 * <ul>
 * <li><code>repeat</code><br />
 * An unsigned integer value describing the repeating count of the number
 * (default is 1)</li>
 * <li><code>ignore-case</code><br />
 * If present, the field is matched case-insensitively</li>
 * </ul>
 * The following <code>types</code> are supported:
 * <ul>
 * <li><code>i</code> / <code>lower-roman</code></li>
 * <li><code>I</code> / <code>upper-roman</code></li>
 * <li><code>a</code> / <code>lower-alpha</code></li>
 * <li><code>A</code> / <code>upper-alpha</code></li>
 * <li><code>1</code> / <code>decimal</code></li>
 * <li><code>h</code> / <code>lower-hexadecimal</code></li>
 * <li><code>H</code> / <code>upper-hexadecimal</code></li>
 * <li><code>b</code> / <code>binary</code></li>
 * <li><code>lower-greek</code> (U+03b1, U+03b2, ..., U+03c9)</li>
 * <li><code>upper-greek</code> (U+0391, U+0392, ..., U+03a9)</li>
 * <li><code>decimal-leading-zero</code></li>
 * </ul>
 */
public class FormatToken extends NumberingToken {

	/**
	 * Holds the style chosen by toRegex. Several type names map to one constant: 1, decimal and
	 * decimal-leading-zero all give Decimal.
	 */
	public enum Numbering {
		Decimal, LowerRoman, UpperRoman, LowerAlpha, UpperAlpha, LowerHexadecimal, UpperHexadecimal, LowerGreek, UpperGreek, Binary
	}

	/**
	 * Starts as Decimal and is overwritten only when toRegex recognises the type; an unrecognised
	 * type leaves the previous value.
	 */
	private Numbering numbering = Numbering.Decimal;

	public FormatToken(final String toParse) {
		super(toParse);
	}

	/**
	 * A missing repeat option gives 1. An unparseable value such as 'two' is logged and also gives
	 * 1.
	 */
	private int repeatCount() {
		final String s = options.get("repeat");
		if (s != null) {
			try {
				return Integer.parseInt(s);
			} catch (final Exception e) {
				StaticLogger
						.getLogger()
						.error(
								"numbering format 'repeat' property value is not a parseable integer value: '"
										+ s + "' - using '1' instead");
				return 1;
			}
		}
		return 1;
	}

	@Override
	public String toRegex() {
		// Only the presence of ignore-case matters; its value is never read.
		final boolean ignorecase = options.containsKey("ignore-case");
		final int repeat3 = repeatCount();
		final StringBuffer sb = new StringBuffer();
		// The inline flag group limits case-insensitivity to this field, so the other fields in
		// the combined pattern stay case-sensitive; the matching close is appended at the end.
		if (ignorecase)
			sb.append("(?i:");
		if (type.equals("i") || type.equals("lower-roman")) {
			// Roman numerals ignore repeat, and any sequence of the seven numeral letters matches
			// here.
			sb.append("[ivxlcdm]+");
			numbering = Numbering.LowerRoman;
		} else if (type.equals("I") || type.equals("upper-roman")) {
			sb.append("[IVXLCDM]+");
			numbering = Numbering.UpperRoman;
		} else if (type.equals("a") || type.equals("lower-alpha")) {
			// Each alternative is one letter repeated repeat3 times, and the outer + allows a run
			// of such groups. With repeat 2, aabb matches but ab does not.
			sb.append("(?:[a]{" + repeat3 + "}|[b]{" + repeat3 + "}|[c]"
					+ "{" + repeat3 + "}|[d]{" + repeat3 + "}|[e]{" + repeat3
					+ "}|[f]{" + repeat3 + "}|[g]{" + repeat3 + "}|[h]{"
					+ repeat3 + "}|[i]{" + repeat3 + "}|[j]{" + repeat3
					+ "}|[k]{" + repeat3 + "}|[l]{" + repeat3 + "}|[m]{"
					+ repeat3 + "}|[n]{" + repeat3 + "}|[o]{" + repeat3
					+ "}|[p]{" + repeat3 + "}|[q]{" + repeat3 + "}|[r]{"
					+ repeat3 + "}|[s]{" + repeat3 + "}|[t]{" + repeat3
					+ "}|[u]{" + repeat3 + "}|[v]{" + repeat3 + "}|[w]{"
					+ repeat3 + "}|[x]{" + repeat3 + "}|[y]{" + repeat3
					+ "}|[z]{" + repeat3 + "}" + ")+");
			numbering = Numbering.LowerAlpha;
		} else if (type.equals("A") || type.equals("upper-alpha")) {
			sb.append("(?:[A]{" + repeat3 + "}|[B]{" + repeat3 + "}|[C]"
					+ "{" + repeat3 + "}|[D]{" + repeat3 + "}|[E]{" + repeat3
					+ "}|[F]{" + repeat3 + "}|[G]{" + repeat3 + "}|[H]{"
					+ repeat3 + "}|[I]{" + repeat3 + "}|[J]{" + repeat3
					+ "}|[K]{" + repeat3 + "}|[L]{" + repeat3 + "}|[M]{"
					+ repeat3 + "}|[N]{" + repeat3 + "}|[O]{" + repeat3
					+ "}|[P]{" + repeat3 + "}|[Q]{" + repeat3 + "}|[R]{"
					+ repeat3 + "}|[S]{" + repeat3 + "}|[T]{" + repeat3
					+ "}|[U]{" + repeat3 + "}|[V]{" + repeat3 + "}|[W]{"
					+ repeat3 + "}|[X]{" + repeat3 + "}|[Y]{" + repeat3
					+ "}|[Z]{" + repeat3 + "}" + ")+");
			numbering = Numbering.UpperAlpha;
		} else if (type.equals("1") || type.equals("decimal")
				|| type.equals("decimal-leading-zero")) {
			// decimal-leading-zero shares this branch; parseInt later accepts leading zeros, so
			// 007 gives 7.
			sb.append("[0-9]+");
			numbering = Numbering.Decimal;
		} else if (type.equals("h") || type.equals("lower-hexadecimal")) {
			sb.append("[0-9a-f]+");
			numbering = Numbering.LowerHexadecimal;
		} else if (type.equals("H") || type.equals("upper-hexadecimal")) {
			sb.append("[0-9A-F]+");
			numbering = Numbering.UpperHexadecimal;
		} else if (type.equals("b") || type.equals("binary")) {
			sb.append("[0-1]+");
			numbering = Numbering.Binary;
		} else if (type.equals("lower-greek")) {
			// Uses the same structure as the alphabetic pattern over the Greek letters listed,
			// with each letter appearing repeat3 times in a row.
			sb.append("(?:[\u03b1]{" + repeat3 + "}|[\u03b2]{" + repeat3 + "}|[\u03b3]"
					+ "{" + repeat3 + "}|[\u03b4]{" + repeat3 + "}|[\u03b5]{" + repeat3
					+ "}|[\u03b6]{" + repeat3 + "}|[\u03b7]{" + repeat3 + "}|[\u03b8]{"
					+ repeat3 + "}|[\u03b9]{" + repeat3 + "}|[\u03ba]{" + repeat3
					+ "}|[\u03bb]{" + repeat3 + "}|[\u03bc]{" + repeat3 + "}|[\u03bd]{"
					+ repeat3 + "}|[\u03be]{" + repeat3 + "}|[\u03bf]{" + repeat3
					+ "}|[\u03c0]{" + repeat3 + "}|[\u03c1]{" + repeat3 + "}|[\u03c3]{"
					+ repeat3 + "}|[\u03c4]{" + repeat3 + "}|[\u03c5]{" + repeat3
					+ "}|[\u03c6]{" + repeat3 + "}|[\u03c7]{" + repeat3 + "}|[\u03c8]{"
					+ repeat3 + "}|[\u03c9]{" + repeat3 + "}" + ")+");
			numbering = Numbering.LowerGreek;
		} else if (type.equals("upper-greek")) {
			sb.append("(?:[\u0391]{" + repeat3 + "}|[\u0392]{" + repeat3 + "}|[\u0393]"
					+ "{" + repeat3 + "}|[\u0394]{" + repeat3 + "}|[\u0395]{" + repeat3
					+ "}|[\u0396]{" + repeat3 + "}|[\u0397]{" + repeat3 + "}|[\u0398]{"
					+ repeat3 + "}|[\u0399]{" + repeat3 + "}|[\u039a]{" + repeat3
					+ "}|[\u039b]{" + repeat3 + "}|[\u039c]{" + repeat3 + "}|[\u039d]{"
					+ repeat3 + "}|[\u039e]{" + repeat3 + "}|[\u039f]{" + repeat3
					+ "}|[\u03a0]{" + repeat3 + "}|[\u03a1]{" + repeat3 + "}|[\u03a3]{"
					+ repeat3 + "}|[\u03a4]{" + repeat3 + "}|[\u03a5]{" + repeat3
					+ "}|[\u03a6]{" + repeat3 + "}|[\u03a7]{" + repeat3 + "}|[\u03a8]{"
					+ repeat3 + "}|[\u03a9]{" + repeat3 + "}" + ")+");
			numbering = Numbering.UpperGreek;
		}
		if (ignorecase)
			sb.append(")");
		return sb.toString();
	}

	@Override
	public int parse(final String input) {
		final StringBuffer normalizedsb = new StringBuffer();
		// Only the letter-based styles use repeat. For Roman, decimal, hexadecimal and binary the
		// step is 1, and the input is copied unchanged.
		final int repeat3 = (numbering == Numbering.LowerAlpha || numbering == Numbering.UpperAlpha
				|| numbering == Numbering.LowerGreek || numbering == Numbering.UpperGreek) ? repeatCount() : 1;
		// keep only the first character of every repeated group
		for (int i = 0; i < input.length();) {
			normalizedsb.append(input.charAt(i++));
			// Skips the remaining repeat3 - 1 copies without checking them, relying on the regex
			// having already matched equal letters. With repeat 2, aabb becomes ab.
			for (int j = 1; j < repeat3; j++)
				i++;
		}
		int returnvalue;
		final String normalized = normalizedsb.toString();
		StaticLogger.getLogger().detail(
				"trying to parse '" + input + "' normalized to '" + normalized
						+ "' into a number using " + this);
		switch (numbering) {
		case UpperAlpha:
		case LowerAlpha:
			// Reads the letters as bijective base 26, with a=1 through z=26 and no zero digit;
			// lowercasing first lets upper-case input convert the same way. So z gives 26, aa
			// gives 27 and ab gives 1*26+2 = 28.
			returnvalue = 0;
			for (int i = 0; i < normalized.length(); i++)
				returnvalue = (returnvalue * 26)
						+ (Character.toLowerCase(normalized.charAt(i)) - 97 + 1);
			break;
		case UpperRoman:
		case LowerRoman:
			returnvalue = (int) RomanNumerals.parse(normalized);
			break;
		case Decimal:
			// A value beyond int range makes parseInt throw NumberFormatException to the caller.
			returnvalue = Integer.parseInt(normalized, 10);
			break;
		case UpperHexadecimal:
		case LowerHexadecimal:
			// Radix 16 parsing accepts both letter cases, so ignore-case hexadecimal input needs
			// no normalizing.
			returnvalue = Integer.parseInt(normalized, 16);
			break;
		case Binary:
			returnvalue = Integer.parseInt(normalized, 2);
			break;
		case LowerGreek:
		case UpperGreek:
			returnvalue = (int) GreekNumerals.parse(normalized);
			break;
		// Every Numbering constant has a case above; Java still needs this branch for returnvalue
		// to be definitely assigned.
		default:
			throw new NumberFormatException("unsupported numbering format: "
					+ type);
		}
		return returnvalue;
	}

}
