/*
 * Converts character entity references in a text file and writes the result to a second file, by
 * one of two routes that UPL code reaches through the public static methods. The configurable
 * route reads the whole input, loads a name-to-code map through UnicodeTranslator, and lets
 * replaceEntityReferences scan the text with a regular expression. That scan rewrites each known
 * reference as a character, a decimal reference or a hexadecimal reference, as a mode string
 * selects. The built-in route runs decodeNamedEntities, a fixed list with one string replacement
 * per name, and always produces characters. Only the configurable route updates the two static
 * tallies of known and unknown references, which persist across calls until reset and can be
 * dumped as text.
 */
package de.lanrovia.util.markup;

import de.lanrovia.msg.Msg;
import de.lanrovia.upcast.upl.prg.UplException;
import de.lanrovia.upcast.upl.val.UPLId;
import de.lanrovia.upcast.upl.val.UPLString;
import de.lanrovia.util.enc.UnicodeTranslator;
import de.lanrovia.util.inout.DiskFile;
import de.lanrovia.util.inout.InputProxy;
import de.lanrovia.util.inout.OutputProxy;
import de.lanrovia.util.log.StaticLogger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every member is static, so the class is used without instances, and the two tallies below are
 * shared by all callers that load this class through the same class loader.
 */
public class EntityReplacer {

	/**
	 * Counts how often each reference found in the map was replaced, keyed by the exact matched
	 * text including its "&" and ";". Because keys are compared as text, "&auml;" and "&Auml;" are
	 * tallied separately.
	 */
	private static HashMap<String, Long> usedEntities = new HashMap<String, Long>();
	/**
	 * Counts how often each matched reference was absent from the map and copied through
	 * unchanged. Like usedEntities, it keeps growing across calls until resetEntitiesStatistics
	 * runs.
	 */
	private static HashMap<String, Long> unknownEntities = new HashMap<String, Long>();

	/**
	 * Both tallies start over from zero, so a dump made right after this call reports count=(0)
	 * until another configurable replacement runs.
	 */
	public static void resetEntitiesStatistics(){
		usedEntities = new HashMap<String, Long>();
		unknownEntities = new HashMap<String, Long>();
	}

	public static UPLString dumpUsedEntities(){
		StringBuffer result = new StringBuffer();
		String key;
		// The header gives the number of distinct reference names, not the total number of
		// replacements. Two "&auml;" and one "&ouml;" give count=(2).
		result.append("used entites, count=(" + usedEntities.size() + ")");
		result.append("\n");
		// HashMap iteration order is unspecified, so the lines may appear in any order and may
		// differ between runs. A caller that needs them sorted must sort them itself.
		for (Iterator<String> iter = usedEntities.keySet().iterator(); iter.hasNext();) {
			key = iter.next();
			// Each entry becomes a line of the form "name : count", for example "&auml; : 2", and
			// ends with a newline like the header.
			result.append(key + " : " + usedEntities.get(key));
			result.append("\n");
		}
		// The assembled text is handed back as a UPLString so the UPL side receives it as an
		// ordinary value.
		return new UPLString(result.toString());
	}


	public static UPLString dumpUnknownEntities(){
		StringBuffer result = new StringBuffer();
		String key;
		// Uses the same layout as dumpUsedEntities, but over the references the map did not
		// contain. An empty tally yields only the header line with count=(0).
		result.append("unknown entites, count=(" + unknownEntities.size() + ")");
		result.append("\n");
		// As in dumpUsedEntities, the order of the entry lines follows the unspecified HashMap
		// order.
		for (Iterator<String> iter = unknownEntities.keySet().iterator(); iter.hasNext();) {
			key = iter.next();
			result.append(key + " : " + unknownEntities.get(key));
			result.append("\n");
		}
		return new UPLString(result.toString());
	}



		/*
		Hier wird über externes Mapping ersetzt
		*/
	public static void replaceEntitiesConfigurable(UPLString inputFileName, UPLString inputCharset,
		UPLString outputFileName, UPLString outputCharset, UPLString unicodeMapFileName, UPLId mode) throws UplException {


			// Each UPL argument is unwrapped to a Java string, and mode, which arrives as a UPLId,
			// is later compared as text. A null argument makes this line throw
			// NullPointerException before the worker's try block is entered, so that case does not
			// become a UplException.
			replaceEntitiesInFileWithMap(inputFileName.getAsString(), inputCharset.getAsString(),
				outputFileName.getAsString(), outputCharset.getAsString(), unicodeMapFileName.getAsString(), mode.getAsString());

	}


		/*
		Das Unicodemapping wird aus der angegebenen Quelle gelesen
		*/
	private static void replaceEntitiesInFileWithMap(String inputFileName, String inputCharset,
		String outputFileName, String outputCharset, String unicodeMapFileName, String mode) throws UplException {


		int lineCount = 0;
		String line = null;

		// Everything from opening the files to writing the result sits in one try, so any
		// exception along the way, checked or runtime, ends in the single catch below.
		try {

			// The input is read as bytes and decoded with inputCharset. An unknown charset name
			// makes the InputStreamReader constructor throw UnsupportedEncodingException, which
			// the catch below turns into UplException.
			InputStream fileIS = new InputProxy(new DiskFile(inputFileName)).getByteStream();

			InputStreamReader fileISR = new InputStreamReader(fileIS, inputCharset);
			BufferedReader input =  new BufferedReader(fileISR);

			StringBuffer textBuffer = new StringBuffer();

			// The output side is obtained before the input is read and before the map is loaded.
			// An unknown outputCharset therefore fails here, before any text has been converted.
			OutputStream fos = new OutputProxy(new DiskFile(outputFileName)).getByteStream(true);
			OutputStreamWriter fileOSR = new OutputStreamWriter(fos, outputCharset);
			BufferedWriter fileWriter = new BufferedWriter(fileOSR);

			// readLine drops each line terminator and the loop appends "\n" after every line. CRLF
			// and CR endings therefore become LF, and a last line without a terminator gains one:
			// "a\r\nb" is buffered as "a\nb\n". Gathering the whole file first lets a pattern
			// match run across these inserted newlines.
			while (input.ready()) {
				line = input.readLine();
				textBuffer.append(line);
				textBuffer.append("\n");
				lineCount++;
			}
			// The reader is closed as soon as the text is in memory, before the map is loaded or
			// any conversion runs.
			input.close();

			String resultString = textBuffer.toString();

			// A new translator is built on every call, so the map file is read again each time and
			// no map is cached between calls.
			UnicodeTranslator translator = new UnicodeTranslator(null, 1252);

			// The map file name is handed to InputProxy directly, whereas the input and output
			// names are first wrapped in DiskFile.
			translator.loadUnicodeMap(new InputProxy(unicodeMapFileName));

			// getEntityCodes supplies the name-to-code table. replaceEntityReferences looks up the
			// whole matched text, so a map entry takes effect only when its key has exactly that
			// form, with "&", ";" and the same case.
			resultString = replaceEntityReferences(resultString, translator.getEntityCodes(), mode);

			// The converted text is written in one call. OutputStreamWriter substitutes the
			// charset's replacement bytes for characters that outputCharset cannot encode instead
			// of failing, so in character mode such characters are lost from the output. The
			// decimal and hexadecimal modes write each reference as ASCII text.
			fileWriter.write(resultString);
			fileWriter.flush();
			fileWriter.close();
		}
		catch (Exception e) {
			// The failure is printed, logged under Msg.kException, and then rethrown as a
			// UplException built from e.toString(). UPL callers therefore see the original
			// exception's class name and message.
			e.printStackTrace();
			StaticLogger.getLogger().message(Msg.kException, e);
			throw new UplException(e.toString());
		}
	}


	

	/**
	 * Walks the matches from left to right, copying the text between them, replacing or keeping
	 * each match, and updating the tallies, then returns a new string. entityCodesTable must not
	 * be null because it is queried for every match. mode may be null, which selects character
	 * output.
	 */
	private static String replaceEntityReferences(String htmlEntitiesString, Map<String, Integer> entityCodesTable, String mode)	{

		String tmpString = null;
		String tmpName;

		int startIndex, endIndex;

		// The result is assembled here. span marks where the previous match ended and starts at 0,
		// so the first copy begins at the start of the input.
		StringBuilder convertedText = new StringBuilder();

		int span = 0;

		// A reference is an ampersand, one or more characters that are not semicolons, then a
		// semicolon. Because the class also matches spaces and newlines, "a & b; c" yields the
		// single match "& b;". A further ampersand ends the candidate, so a bare "&" before a
		// reference does not swallow it. A lone "&" that no semicolon follows is never matched and
		// is copied through as it stands.
		Pattern pattern = Pattern.compile("&[^;&]+;");
		Matcher matcher = pattern.matcher(htmlEntitiesString);

		Object tmpObject;

		// Each find resumes after the end of the previous match, so matches never overlap and each
		// part of the input is considered once.
		while (matcher.find()){

			startIndex = matcher.start();
			// endIndex is exclusive, so substring(startIndex, endIndex) is the whole reference
			// with its leading "&" and trailing ";".
			endIndex = matcher.end();

			// Copies the text between the previous match (or the start of the input) and this one
			// unchanged. For "x &auml; y" the first copy is "x ".
			convertedText.append(htmlEntitiesString.substring(span, startIndex));

			tmpName = htmlEntitiesString.substring(startIndex, endIndex);
			// tmpString starts as the original reference, so an unknown reference, or a known one
			// under an unrecognised mode, is emitted exactly as it was found.
			tmpString = tmpName;

			// A key that is absent, or present with a null value, sends the reference to the
			// unknown branch. Numeric references such as "&#228;" also match the pattern and count
			// as unknown unless the map holds that exact text. For a known name, character mode
			// calls Character.toChars, which turns a code above 0xFFFF into a surrogate pair. For
			// a value outside the Unicode range it throws IllegalArgumentException, which reaches
			// the catch in the file method.
			if(entityCodesTable.get(tmpName) != null){

				// Null, empty and "character" (in any case) select character output, and every
				// other value enters this branch. A value that matches neither name below leaves
				// tmpString as the original, yet the reference still counts as used: with mode
				// "xml", "&auml;" stays "&auml;" and its tally rises by 1.
				if ((mode != null && !mode.equalsIgnoreCase("character") && !mode.equals("")))  {

					// Only these two mode names are recognised here, and both are compared
					// ignoring case.
					if(mode.equalsIgnoreCase("decimalNumericalEntities")){
						// Decimal mode emits the code from the map unchanged, so a name mapped to
						// 228 becomes "&#228;".
						tmpString = "&#" + entityCodesTable.get(tmpName).toString() +";";
					}else if(mode.equalsIgnoreCase("hexadecimalNumericalEntities")){
						// Hexadecimal mode emits the code in lowercase hex with no padding, so a
						// code of 228 becomes "&#xe4;".
						tmpString = "&#x" + Integer.toHexString(entityCodesTable.get(tmpName).intValue()) +";";
					}
				}else{
					// default mode: "character"
					tmpString = new String(Character.toChars(entityCodesTable.get(tmpName).intValue()));
				}
				// for statistics

				tmpObject = null;
				// The tally for this name starts at 1 on first sight and rises by one per
				// occurrence. Three "&auml;" in one file and two in the next call leave it at 5
				// unless a reset came in between.
				if (usedEntities.containsKey(tmpName)){
					tmpObject = new Long((usedEntities.get(tmpName)).longValue() + 1);
				}else{
					tmpObject = new Long(1);
				}
				// put replaces the previous boxed count for the name. Entries are never removed
				// one at a time; only resetEntitiesStatistics discards them.
				usedEntities.put(tmpName, (Long)tmpObject);

			}else{
					// for statistics

				tmpObject = null;
				// References counted here are exactly those left unchanged in the output. The "&
				// b;" match from the pattern example lands here unless the map has that key.
				if (unknownEntities.containsKey(tmpName)){
					tmpObject = new Long((unknownEntities.get(tmpName)).longValue() + 1);
				}else{
					tmpObject = new Long(1);
				}
				unknownEntities.put(tmpName, (Long)tmpObject);
			}

			// Emits the replacement or the original text, and span then moves past the match so
			// the next copy starts right after it.
			convertedText.append(tmpString);
			span = endIndex;

		}

		// Copies whatever follows the last match. When nothing matched, span is still 0 and the
		// whole input comes back unchanged; an empty input gives "".
		convertedText.append(htmlEntitiesString.substring(span,htmlEntitiesString.length()));

		return convertedText.toString();
	}


		/*
		Übersetzung ausschlicesslich mit den Konstanten. Ohne externes Mapping.
		*/
	private static void replaceNamedEntitiesInFile(String inputFileName, String inputCharset, String outputFileName, String outputCharset) throws UplException {

		int lineCount = 0;
		String line = null;

		// Follows the same read and write sequence as the map-based method, but with no map and no
		// mode, so references always become characters. The tallies are not touched by this route.
		try {

			// As in the map-based method, an unknown inputCharset fails in the reader constructor
			// and ends in the catch below.
			InputStream fileIS = new InputProxy(new DiskFile(inputFileName)).getByteStream();

			InputStreamReader fileISR = new InputStreamReader(fileIS, inputCharset);
			BufferedReader input =  new BufferedReader(fileISR);

			StringBuffer textBuffer = new StringBuffer();	


			// The output side is obtained before the input is read, so an unknown outputCharset
			// fails before any conversion.
			OutputStream fos = new OutputProxy(new DiskFile(outputFileName)).getByteStream(true);
			OutputStreamWriter fileOSR = new OutputStreamWriter(fos, outputCharset);
			BufferedWriter fileWriter = new BufferedWriter(fileOSR);

			// The same line-by-line read applies, so line endings come out as "\n" and a final
			// unterminated line gains one.
			while (input.ready()) {
				line = input.readLine();
				textBuffer.append(line);
				textBuffer.append("\n");
				lineCount++;	
			}
			input.close();


			// The whole file is converted in a single call, so a reference is recognised wherever
			// it sits in the text.
			String resultString = decodeNamedEntities(textBuffer.toString());

			// As in the map-based method, characters that outputCharset cannot encode are replaced
			// by the charset's replacement bytes rather than reported.
			fileWriter.write(resultString);
			fileWriter.flush();
			fileWriter.close();
		}
		catch (Exception e) {
			// This route writes only the message to standard output and does not go through
			// StaticLogger. It then rethrows a UplException built from e.toString().
			System.out.println("\n" + e.getMessage());
			throw new UplException(e.toString());
		}
	}




	/**
	 * The UPL entry point for the built-in table. Like replaceEntitiesConfigurable it reports a
	 * failure as UplException.
	 */
	public static void replaceEntities(UPLString inputFileName,
		UPLString inputCharset, UPLString outputFileName, UPLString outputCharset) throws UplException {

		// No mode and no map file are taken here, so callers wanting numeric references or their
		// own table must use replaceEntitiesConfigurable instead.
		replaceNamedEntitiesInFile(inputFileName.getAsString(), inputCharset.getAsString(), outputFileName.getAsString(), outputCharset.getAsString());

	}

	/**
	 * Applies one full-string replacement pass for each name, in the order listed, so a long file
	 * is scanned once per entry. The first argument is a regular expression: "[.]" in
	 * "&b[.]alpha;" matches a literal dot, so that line replaces "&b.alpha;". The replacement
	 * strings contain no "$" or "\", so they are inserted literally. Since every replacement
	 * yields a single character and never an "&", the order of the lines does not change the
	 * result. Names that are not listed here, numeric references, and "&amp;", "&lt;", "&gt;" and
	 * "&quot;" are left as they are. Matching is case-sensitive, so "&Gamma;" and "&gamma;" map to
	 * different characters.
	 */
	private static String decodeNamedEntities(String html) {
		// Each line scans the whole current string and returns a new one, so the cost grows with
		// the file length times the number of lines below, even for names the text never contains.
		// "&nbsp;" becomes the no-break space U+00A0, which looks like a space but is a different
		// character, so later splitting on " " will not split there.
		html = html.replaceAll("&nbsp;","\u00A0");
		html = html.replaceAll("&iexcl;","\u00A1");
		html = html.replaceAll("&cent;","\u00A2");
		html = html.replaceAll("&pound;","\u00A3");
		html = html.replaceAll("&curren;","\u00A4");
		html = html.replaceAll("&yen;","\u00A5");
		html = html.replaceAll("&brvbar;","\u00A6");
		html = html.replaceAll("&sect;","\u00A7");
		// Several names can map to one character. Here three spellings become the same code point,
		// and the same happens elsewhere for pairs such as "&half;" and "&frac12;".
		html = html.replaceAll("&Dot;","\u00A8");
		html = html.replaceAll("&die;","\u00A8");
		html = html.replaceAll("&uml;","\u00A8");
		html = html.replaceAll("&copy;","\u00A9");
		html = html.replaceAll("&ordf;","\u00AA");
		html = html.replaceAll("&laquo;","\u00AB");
		html = html.replaceAll("&not;","\u00AC");
		// "&shy;" becomes the soft hyphen U+00AD, which is often not displayed, so the output can
		// look unchanged although a character was inserted.
		html = html.replaceAll("&shy;","\u00AD");
		html = html.replaceAll("&reg;","\u00AE");
		html = html.replaceAll("&macr;","\u00AF");
		html = html.replaceAll("&deg;","\u00B0");
		html = html.replaceAll("&plusmn;","\u00B1");
		html = html.replaceAll("&sup2;","\u00B2");
		html = html.replaceAll("&sup3;","\u00B3");
		html = html.replaceAll("&acute;","\u00B4");
		html = html.replaceAll("&micro;","\u00B5");
		html = html.replaceAll("&para;","\u00B6");
		html = html.replaceAll("&middot;","\u00B7");
		html = html.replaceAll("&cedil;","\u00B8");
		html = html.replaceAll("&sup1;","\u00B9");
		html = html.replaceAll("&ordm;","\u00BA");
		html = html.replaceAll("&raquo;","\u00BB");
		html = html.replaceAll("&frac14;","\u00BC");
		html = html.replaceAll("&half;","\u00BD");
		html = html.replaceAll("&frac12;","\u00BD");
		html = html.replaceAll("&frac34;","\u00BE");
		html = html.replaceAll("&iquest;","\u00BF");
		// From here to "&yuml;" the names map one to one onto consecutive code points U+00C0 to
		// U+00FF. Upper- and lower-case names therefore give distinct characters: "&Auml;" yields
		// U+00C4 and "&auml;" yields U+00E4.
		html = html.replaceAll("&Agrave;","\u00C0");
		html = html.replaceAll("&Aacute;","\u00C1");
		html = html.replaceAll("&Acirc;","\u00C2");
		html = html.replaceAll("&Atilde;","\u00C3");
		html = html.replaceAll("&Auml;","\u00C4");
		html = html.replaceAll("&Aring;","\u00C5");
		html = html.replaceAll("&AElig;","\u00C6");
		html = html.replaceAll("&Ccedil;","\u00C7");
		html = html.replaceAll("&Egrave;","\u00C8");
		html = html.replaceAll("&Eacute;","\u00C9");
		html = html.replaceAll("&Ecirc;","\u00CA");
		html = html.replaceAll("&Euml;","\u00CB");
		html = html.replaceAll("&Igrave;","\u00CC");
		html = html.replaceAll("&Iacute;","\u00CD");
		html = html.replaceAll("&Icirc;","\u00CE");
		html = html.replaceAll("&Iuml;","\u00CF");
		html = html.replaceAll("&ETH;","\u00D0");
		html = html.replaceAll("&Ntilde;","\u00D1");
		html = html.replaceAll("&Ograve;","\u00D2");
		html = html.replaceAll("&Oacute;","\u00D3");
		html = html.replaceAll("&Ocirc;","\u00D4");
		html = html.replaceAll("&Otilde;","\u00D5");
		html = html.replaceAll("&Ouml;","\u00D6");
		html = html.replaceAll("&times;","\u00D7");
		html = html.replaceAll("&Oslash;","\u00D8");
		html = html.replaceAll("&Ugrave;","\u00D9");
		html = html.replaceAll("&Uacute;","\u00DA");
		html = html.replaceAll("&Ucirc;","\u00DB");
		html = html.replaceAll("&Uuml;","\u00DC");
		html = html.replaceAll("&Yacute;","\u00DD");
		html = html.replaceAll("&THORN;","\u00DE");
		html = html.replaceAll("&szlig;","\u00DF");
		html = html.replaceAll("&agrave;","\u00E0");
		html = html.replaceAll("&aacute;","\u00E1");
		html = html.replaceAll("&acirc;","\u00E2");
		html = html.replaceAll("&atilde;","\u00E3");
		html = html.replaceAll("&auml;","\u00E4");
		html = html.replaceAll("&aring;","\u00E5");
		html = html.replaceAll("&aelig;","\u00E6");
		html = html.replaceAll("&ccedil;","\u00E7");
		html = html.replaceAll("&egrave;","\u00E8");
		html = html.replaceAll("&eacute;","\u00E9");
		html = html.replaceAll("&ecirc;","\u00EA");
		html = html.replaceAll("&euml;","\u00EB");
		html = html.replaceAll("&igrave;","\u00EC");
		html = html.replaceAll("&iacute;","\u00ED");
		html = html.replaceAll("&icirc;","\u00EE");
		html = html.replaceAll("&iuml;","\u00EF");
		html = html.replaceAll("&eth;","\u00F0");
		html = html.replaceAll("&ntilde;","\u00F1");
		html = html.replaceAll("&ograve;","\u00F2");
		html = html.replaceAll("&oacute;","\u00F3");
		html = html.replaceAll("&ocirc;","\u00F4");
		html = html.replaceAll("&otilde;","\u00F5");
		html = html.replaceAll("&ouml;","\u00F6");
		html = html.replaceAll("&divide;","\u00F7");
		html = html.replaceAll("&oslash;","\u00F8");
		html = html.replaceAll("&ugrave;","\u00F9");
		html = html.replaceAll("&uacute;","\u00FA");
		html = html.replaceAll("&ucirc;","\u00FB");
		html = html.replaceAll("&uuml;","\u00FC");
		html = html.replaceAll("&yacute;","\u00FD");
		html = html.replaceAll("&thorn;","\u00FE");
		html = html.replaceAll("&yuml;","\u00FF");
		// From here the Latin Extended-A letters follow in capital and small pairs, with some code
		// points left without a name. For example, U+0114 and U+0115 fall between "&emacr;" and
		// "&Edot;", so no reference produces them.
		html = html.replaceAll("&Amacr;","\u0100");
		html = html.replaceAll("&amacr;","\u0101");
		html = html.replaceAll("&Abreve;","\u0102");
		html = html.replaceAll("&abreve;","\u0103");
		html = html.replaceAll("&Aogon;","\u0104");
		html = html.replaceAll("&aogon;","\u0105");
		html = html.replaceAll("&Cacute;","\u0106");
		html = html.replaceAll("&cacute;","\u0107");
		html = html.replaceAll("&Ccirc;","\u0108");
		html = html.replaceAll("&ccirc;","\u0109");
		html = html.replaceAll("&Cdot;","\u010A");
		html = html.replaceAll("&cdot;","\u010B");
		html = html.replaceAll("&Ccaron;","\u010C");
		html = html.replaceAll("&ccaron;","\u010D");
		html = html.replaceAll("&Dcaron;","\u010E");
		html = html.replaceAll("&dcaron;","\u010F");
		html = html.replaceAll("&Dstrok;","\u0110");
		html = html.replaceAll("&dstrok;","\u0111");
		html = html.replaceAll("&Emacr;","\u0112");
		html = html.replaceAll("&emacr;","\u0113");
		html = html.replaceAll("&Edot;","\u0116");
		html = html.replaceAll("&edot;","\u0117");
		html = html.replaceAll("&Eogon;","\u0118");
		html = html.replaceAll("&eogon;","\u0119");
		html = html.replaceAll("&Ecaron;","\u011A");
		html = html.replaceAll("&ecaron;","\u011B");
		html = html.replaceAll("&Gcirc;","\u011C");
		html = html.replaceAll("&gcirc;","\u011D");
		html = html.replaceAll("&Gbreve;","\u011E");
		html = html.replaceAll("&gbreve;","\u011F");
		html = html.replaceAll("&Gdot;","\u0120");
		html = html.replaceAll("&gdot;","\u0121");
		html = html.replaceAll("&Gcedil;","\u0122");
		html = html.replaceAll("&Hcirc;","\u0124");
		html = html.replaceAll("&hcirc;","\u0125");
		html = html.replaceAll("&Hstrok;","\u0126");
		html = html.replaceAll("&hstrok;","\u0127");
		html = html.replaceAll("&Itilde;","\u0128");
		html = html.replaceAll("&itilde;","\u0129");
		html = html.replaceAll("&Imacr;","\u012A");
		html = html.replaceAll("&imacr;","\u012B");
		html = html.replaceAll("&Iogon;","\u012E");
		html = html.replaceAll("&iogon;","\u012F");
		html = html.replaceAll("&Idot;","\u0130");
		html = html.replaceAll("&inodot;","\u0131");
		html = html.replaceAll("&IJlig;","\u0132");
		html = html.replaceAll("&ijlig;","\u0133");
		html = html.replaceAll("&Jcirc;","\u0134");
		html = html.replaceAll("&jcirc;","\u0135");
		html = html.replaceAll("&Kcedil;","\u0136");
		html = html.replaceAll("&kcedil;","\u0137");
		html = html.replaceAll("&kgreen;","\u0138");
		html = html.replaceAll("&Lacute;","\u0139");
		html = html.replaceAll("&lacute;","\u013A");
		html = html.replaceAll("&Lcedil;","\u013B");
		html = html.replaceAll("&lcedil;","\u013C");
		html = html.replaceAll("&Lcaron;","\u013D");
		html = html.replaceAll("&lcaron;","\u013E");
		html = html.replaceAll("&Lmidot;","\u013F");
		html = html.replaceAll("&lmidot;","\u0140");
		html = html.replaceAll("&Lstrok;","\u0141");
		html = html.replaceAll("&lstrok;","\u0142");
		html = html.replaceAll("&Nacute;","\u0143");
		html = html.replaceAll("&nacute;","\u0144");
		html = html.replaceAll("&Ncedil;","\u0145");
		html = html.replaceAll("&ncedil;","\u0146");
		html = html.replaceAll("&Ncaron;","\u0147");
		html = html.replaceAll("&ncaron;","\u0148");
		html = html.replaceAll("&napos;","\u0149");
		html = html.replaceAll("&ENG;","\u014A");
		html = html.replaceAll("&eng;","\u014B");
		html = html.replaceAll("&Omacr;","\u014C");
		html = html.replaceAll("&omacr;","\u014D");
		html = html.replaceAll("&Odblac;","\u0150");
		html = html.replaceAll("&odblac;","\u0151");
		html = html.replaceAll("&OElig;","\u0152");
		html = html.replaceAll("&oelig;","\u0153");
		html = html.replaceAll("&Racute;","\u0154");
		html = html.replaceAll("&racute;","\u0155");
		html = html.replaceAll("&Rcedil;","\u0156");
		html = html.replaceAll("&rcedil;","\u0157");
		html = html.replaceAll("&Rcaron;","\u0158");
		html = html.replaceAll("&rcaron;","\u0159");
		html = html.replaceAll("&Sacute;","\u015A");
		html = html.replaceAll("&sacute;","\u015B");
		html = html.replaceAll("&Scirc;","\u015C");
		html = html.replaceAll("&scirc;","\u015D");
		html = html.replaceAll("&Scedil;","\u015E");
		html = html.replaceAll("&scedil;","\u015F");
		html = html.replaceAll("&Scaron;","\u0160");
		html = html.replaceAll("&scaron;","\u0161");
		html = html.replaceAll("&Tcedil;","\u0162");
		html = html.replaceAll("&tcedil;","\u0163");
		html = html.replaceAll("&Tcaron;","\u0164");
		html = html.replaceAll("&tcaron;","\u0165");
		html = html.replaceAll("&Tstrok;","\u0166");
		html = html.replaceAll("&tstrok;","\u0167");
		html = html.replaceAll("&Utilde;","\u0168");
		html = html.replaceAll("&utilde;","\u0169");
		html = html.replaceAll("&Umacr;","\u016A");
		html = html.replaceAll("&umacr;","\u016B");
		html = html.replaceAll("&Ubreve;","\u016C");
		html = html.replaceAll("&ubreve;","\u016D");
		html = html.replaceAll("&Uring;","\u016E");
		html = html.replaceAll("&uring;","\u016F");
		html = html.replaceAll("&Udblac;","\u0170");
		html = html.replaceAll("&udblac;","\u0171");
		html = html.replaceAll("&Uogon;","\u0172");
		html = html.replaceAll("&uogon;","\u0173");
		html = html.replaceAll("&Wcirc;","\u0174");
		html = html.replaceAll("&wcirc;","\u0175");
		html = html.replaceAll("&Ycirc;","\u0176");
		html = html.replaceAll("&ycirc;","\u0177");
		html = html.replaceAll("&Yuml;","\u0178");
		html = html.replaceAll("&Zacute;","\u0179");
		html = html.replaceAll("&zacute;","\u017A");
		html = html.replaceAll("&Zdot;","\u017B");
		html = html.replaceAll("&zdot;","\u017C");
		html = html.replaceAll("&Zcaron;","\u017D");
		html = html.replaceAll("&zcaron;","\u017E");
		// The spacing accent marks that follow (U+02C7 to U+02DD) differ from the earlier "&Dot;"
		// by case alone: "&Dot;" yields U+00A8 while "&dot;" below yields U+02D9.
		html = html.replaceAll("&fnof;","\u0192");
		html = html.replaceAll("&gacute;","\u01F5");
		html = html.replaceAll("&caron;","\u02C7");
		html = html.replaceAll("&breve;","\u02D8");
		html = html.replaceAll("&dot;","\u02D9");
		html = html.replaceAll("&ring;","\u02DA");
		html = html.replaceAll("&ogon;","\u02DB");
		html = html.replaceAll("&dblac;","\u02DD");
		// The Greek letters start here, first the capitals with accents, then the plain capitals,
		// each usually reachable under several names.
		html = html.replaceAll("&Aacgr;","\u0386");
		html = html.replaceAll("&Eacgr;","\u0388");
		html = html.replaceAll("&EEacgr;","\u0389");
		html = html.replaceAll("&Iacgr;","\u038A");
		html = html.replaceAll("&Oacgr;","\u038C");
		html = html.replaceAll("&Uacgr;","\u038E");
		html = html.replaceAll("&OHacgr;","\u038F");
		html = html.replaceAll("&idiagr;","\u0390");
		html = html.replaceAll("&Agr;","\u0391");
		html = html.replaceAll("&Bgr;","\u0392");
		html = html.replaceAll("&Gamma;","\u0393");
		// Each "b." name yields the same character as the plain name on the neighbouring line, so
		// "&b.Gamma;" and "&Gamma;" both give U+0393. The same pattern repeats for most Greek
		// letters below.
		html = html.replaceAll("&b[.]Gamma;","\u0393");
		html = html.replaceAll("&Ggr;","\u0393");
		html = html.replaceAll("&Delta;","\u0394");
		html = html.replaceAll("&b[.]Delta;","\u0394");
		html = html.replaceAll("&Dgr;","\u0394");
		html = html.replaceAll("&Egr;","\u0395");
		html = html.replaceAll("&Zgr;","\u0396");
		html = html.replaceAll("&EEgr;","\u0397");
		html = html.replaceAll("&Theta;","\u0398");
		html = html.replaceAll("&b[.]Theta;","\u0398");
		html = html.replaceAll("&THgr;","\u0398");
		html = html.replaceAll("&Igr;","\u0399");
		html = html.replaceAll("&Kgr;","\u039A");
		html = html.replaceAll("&Lambda;","\u039B");
		html = html.replaceAll("&b[.]Lambda;","\u039B");
		html = html.replaceAll("&Lgr;","\u039B");
		html = html.replaceAll("&Mgr;","\u039C");
		html = html.replaceAll("&Ngr;","\u039D");
		html = html.replaceAll("&Xi;","\u039E");
		html = html.replaceAll("&b[.]Xi;","\u039E");
		html = html.replaceAll("&Xgr;","\u039E");
		html = html.replaceAll("&Ogr;","\u039F");
		html = html.replaceAll("&Pi;","\u03A0");
		html = html.replaceAll("&b[.]Pi;","\u03A0");
		html = html.replaceAll("&Pgr;","\u03A0");
		html = html.replaceAll("&Rgr;","\u03A1");
		html = html.replaceAll("&Sigma;","\u03A3");
		html = html.replaceAll("&b[.]Sigma;","\u03A3");
		html = html.replaceAll("&Sgr;","\u03A3");
		html = html.replaceAll("&Tgr;","\u03A4");
		html = html.replaceAll("&Ugr;","\u03A5");
		html = html.replaceAll("&Phi;","\u03A6");
		html = html.replaceAll("&b[.]Phi;","\u03A6");
		html = html.replaceAll("&PHgr;","\u03A6");
		html = html.replaceAll("&KHgr;","\u03A7");
		html = html.replaceAll("&Psi;","\u03A8");
		html = html.replaceAll("&b[.]Psi;","\u03A8");
		html = html.replaceAll("&PSgr;","\u03A8");
		html = html.replaceAll("&Omega;","\u03A9");
		html = html.replaceAll("&b[.]Omega;","\u03A9");
		html = html.replaceAll("&OHgr;","\u03A9");
		html = html.replaceAll("&Idigr;","\u03AA");
		html = html.replaceAll("&Udigr;","\u03AB");
		html = html.replaceAll("&aacgr;","\u03AC");
		html = html.replaceAll("&eacgr;","\u03AD");
		html = html.replaceAll("&eeacgr;","\u03AE");
		html = html.replaceAll("&iacgr;","\u03AF");
		html = html.replaceAll("&udiagr;","\u03B0");
		html = html.replaceAll("&alpha;","\u03B1");
		html = html.replaceAll("&b[.]alpha;","\u03B1");
		html = html.replaceAll("&agr;","\u03B1");
		html = html.replaceAll("&beta;","\u03B2");
		html = html.replaceAll("&b[.]beta;","\u03B2");
		html = html.replaceAll("&bgr;","\u03B2");
		html = html.replaceAll("&gamma;","\u03B3");
		html = html.replaceAll("&b[.]gamma;","\u03B3");
		html = html.replaceAll("&ggr;","\u03B3");
		html = html.replaceAll("&delta;","\u03B4");
		html = html.replaceAll("&b[.]delta;","\u03B4");
		html = html.replaceAll("&dgr;","\u03B4");
		// "&epsiv;" and the three "b." forms give U+03B5, but the plain "&epsi;" and "&epsis;"
		// further down give U+220A. For this letter, adding or dropping the "b." prefix changes
		// the character produced.
		html = html.replaceAll("&epsiv;","\u03B5");
		html = html.replaceAll("&b[.]epsi;","\u03B5");
		html = html.replaceAll("&b[.]epsiv;","\u03B5");
		html = html.replaceAll("&b[.]epsis;","\u03B5");
		html = html.replaceAll("&egr;","\u03B5");
		html = html.replaceAll("&zeta;","\u03B6");
		html = html.replaceAll("&b[.]zeta;","\u03B6");
		html = html.replaceAll("&zgr;","\u03B6");
		html = html.replaceAll("&eta;","\u03B7");
		html = html.replaceAll("&b[.]eta;","\u03B7");
		html = html.replaceAll("&eegr;","\u03B7");
		html = html.replaceAll("&thetas;","\u03B8");
		html = html.replaceAll("&b[.]thetas;","\u03B8");
		html = html.replaceAll("&thgr;","\u03B8");
		html = html.replaceAll("&iota;","\u03B9");
		html = html.replaceAll("&b[.]iota;","\u03B9");
		html = html.replaceAll("&igr;","\u03B9");
		html = html.replaceAll("&kappa;","\u03BA");
		html = html.replaceAll("&b[.]kappa;","\u03BA");
		html = html.replaceAll("&kgr;","\u03BA");
		html = html.replaceAll("&lambda;","\u03BB");
		html = html.replaceAll("&b[.]lambda;","\u03BB");
		html = html.replaceAll("&lgr;","\u03BB");
		html = html.replaceAll("&mu;","\u03BC");
		html = html.replaceAll("&b[.]mu;","\u03BC");
		html = html.replaceAll("&mgr;","\u03BC");
		html = html.replaceAll("&nu;","\u03BD");
		html = html.replaceAll("&b[.]nu;","\u03BD");
		html = html.replaceAll("&ngr;","\u03BD");
		html = html.replaceAll("&xi;","\u03BE");
		html = html.replaceAll("&b[.]xi;","\u03BE");
		html = html.replaceAll("&xgr;","\u03BE");
		html = html.replaceAll("&ogr;","\u03BF");
		html = html.replaceAll("&pi;","\u03C0");
		html = html.replaceAll("&b[.]pi;","\u03C0");
		html = html.replaceAll("&pgr;","\u03C0");
		html = html.replaceAll("&rho;","\u03C1");
		html = html.replaceAll("&b[.]rho;","\u03C1");
		html = html.replaceAll("&rgr;","\u03C1");
		// "&sigmav;" yields U+03C2 and "&sigma;" yields U+03C3. Neither pattern can match inside
		// the other, because each requires ";" right after its last letter.
		html = html.replaceAll("&sigmav;","\u03C2");
		html = html.replaceAll("&b[.]sigmav;","\u03C2");
		html = html.replaceAll("&sfgr;","\u03C2");
		html = html.replaceAll("&sigma;","\u03C3");
		html = html.replaceAll("&b[.]sigma;","\u03C3");
		html = html.replaceAll("&sgr;","\u03C3");
		html = html.replaceAll("&tau;","\u03C4");
		html = html.replaceAll("&b[.]tau;","\u03C4");
		html = html.replaceAll("&tgr;","\u03C4");
		html = html.replaceAll("&upsi;","\u03C5");
		html = html.replaceAll("&b[.]upsi;","\u03C5");
		html = html.replaceAll("&ugr;","\u03C5");
		html = html.replaceAll("&phis;","\u03C6");
		html = html.replaceAll("&b[.]phis;","\u03C6");
		html = html.replaceAll("&phgr;","\u03C6");
		html = html.replaceAll("&chi;","\u03C7");
		html = html.replaceAll("&b[.]chi;","\u03C7");
		html = html.replaceAll("&khgr;","\u03C7");
		html = html.replaceAll("&psi;","\u03C8");
		html = html.replaceAll("&b[.]psi;","\u03C8");
		html = html.replaceAll("&psgr;","\u03C8");
		html = html.replaceAll("&omega;","\u03C9");
		html = html.replaceAll("&b[.]omega;","\u03C9");
		html = html.replaceAll("&ohgr;","\u03C9");
		html = html.replaceAll("&idigr;","\u03CA");
		html = html.replaceAll("&udigr;","\u03CB");
		html = html.replaceAll("&oacgr;","\u03CC");
		html = html.replaceAll("&uacgr;","\u03CD");
		html = html.replaceAll("&ohacgr;","\u03CE");
		html = html.replaceAll("&thetav;","\u03D1");
		html = html.replaceAll("&b[.]thetav;","\u03D1");
		html = html.replaceAll("&Upsi;","\u03D2");
		html = html.replaceAll("&b[.]Upsi;","\u03D2");
		html = html.replaceAll("&phiv;","\u03D5");
		html = html.replaceAll("&b[.]phiv;","\u03D5");
		html = html.replaceAll("&piv;","\u03D6");
		html = html.replaceAll("&b[.]piv;","\u03D6");
		html = html.replaceAll("&gammad;","\u03DC");
		html = html.replaceAll("&b[.]gammad;","\u03DC");
		html = html.replaceAll("&kappav;","\u03F0");
		html = html.replaceAll("&b[.]kappav;","\u03F0");
		html = html.replaceAll("&rhov;","\u03F1");
		html = html.replaceAll("&b[.]rhov;","\u03F1");
		// The Cyrillic letters follow, capitals in U+0401 to U+042F and small letters in U+0430 to
		// U+045F. U+040D, U+0450 and U+045D have no name here and are never produced.
		html = html.replaceAll("&IOcy;","\u0401");
		html = html.replaceAll("&DJcy;","\u0402");
		html = html.replaceAll("&GJcy;","\u0403");
		html = html.replaceAll("&Jukcy;","\u0404");
		html = html.replaceAll("&DScy;","\u0405");
		html = html.replaceAll("&Iukcy;","\u0406");
		html = html.replaceAll("&YIcy;","\u0407");
		html = html.replaceAll("&Jsercy;","\u0408");
		html = html.replaceAll("&LJcy;","\u0409");
		html = html.replaceAll("&NJcy;","\u040A");
		html = html.replaceAll("&TSHcy;","\u040B");
		html = html.replaceAll("&KJcy;","\u040C");
		html = html.replaceAll("&Ubrcy;","\u040E");
		html = html.replaceAll("&DZcy;","\u040F");
		html = html.replaceAll("&Acy;","\u0410");
		html = html.replaceAll("&Bcy;","\u0411");
		html = html.replaceAll("&Vcy;","\u0412");
		html = html.replaceAll("&Gcy;","\u0413");
		html = html.replaceAll("&Dcy;","\u0414");
		html = html.replaceAll("&IEcy;","\u0415");
		html = html.replaceAll("&ZHcy;","\u0416");
		html = html.replaceAll("&Zcy;","\u0417");
		html = html.replaceAll("&Icy;","\u0418");
		html = html.replaceAll("&Jcy;","\u0419");
		html = html.replaceAll("&Kcy;","\u041A");
		html = html.replaceAll("&Lcy;","\u041B");
		html = html.replaceAll("&Mcy;","\u041C");
		html = html.replaceAll("&Ncy;","\u041D");
		html = html.replaceAll("&Ocy;","\u041E");
		html = html.replaceAll("&Pcy;","\u041F");
		html = html.replaceAll("&Rcy;","\u0420");
		html = html.replaceAll("&Scy;","\u0421");
		html = html.replaceAll("&Tcy;","\u0422");
		html = html.replaceAll("&Ucy;","\u0423");
		html = html.replaceAll("&Fcy;","\u0424");
		html = html.replaceAll("&KHcy;","\u0425");
		html = html.replaceAll("&TScy;","\u0426");
		html = html.replaceAll("&CHcy;","\u0427");
		html = html.replaceAll("&SHcy;","\u0428");
		html = html.replaceAll("&SHCHcy;","\u0429");
		html = html.replaceAll("&HARDcy;","\u042A");
		html = html.replaceAll("&Ycy;","\u042B");
		html = html.replaceAll("&SOFTcy;","\u042C");
		html = html.replaceAll("&Ecy;","\u042D");
		html = html.replaceAll("&YUcy;","\u042E");
		html = html.replaceAll("&YAcy;","\u042F");
		html = html.replaceAll("&acy;","\u0430");
		html = html.replaceAll("&bcy;","\u0431");
		html = html.replaceAll("&vcy;","\u0432");
		html = html.replaceAll("&gcy;","\u0433");
		html = html.replaceAll("&dcy;","\u0434");
		html = html.replaceAll("&iecy;","\u0435");
		html = html.replaceAll("&zhcy;","\u0436");
		html = html.replaceAll("&zcy;","\u0437");
		html = html.replaceAll("&icy;","\u0438");
		html = html.replaceAll("&jcy;","\u0439");
		html = html.replaceAll("&kcy;","\u043A");
		html = html.replaceAll("&lcy;","\u043B");
		html = html.replaceAll("&mcy;","\u043C");
		html = html.replaceAll("&ncy;","\u043D");
		html = html.replaceAll("&ocy;","\u043E");
		html = html.replaceAll("&pcy;","\u043F");
		html = html.replaceAll("&rcy;","\u0440");
		html = html.replaceAll("&scy;","\u0441");
		html = html.replaceAll("&tcy;","\u0442");
		html = html.replaceAll("&ucy;","\u0443");
		html = html.replaceAll("&fcy;","\u0444");
		html = html.replaceAll("&khcy;","\u0445");
		html = html.replaceAll("&tscy;","\u0446");
		html = html.replaceAll("&chcy;","\u0447");
		html = html.replaceAll("&shcy;","\u0448");
		html = html.replaceAll("&shchcy;","\u0449");
		html = html.replaceAll("&hardcy;","\u044A");
		html = html.replaceAll("&ycy;","\u044B");
		html = html.replaceAll("&softcy;","\u044C");
		html = html.replaceAll("&ecy;","\u044D");
		html = html.replaceAll("&yucy;","\u044E");
		html = html.replaceAll("&yacy;","\u044F");
		html = html.replaceAll("&iocy;","\u0451");
		html = html.replaceAll("&djcy;","\u0452");
		html = html.replaceAll("&gjcy;","\u0453");
		html = html.replaceAll("&jukcy;","\u0454");
		html = html.replaceAll("&dscy;","\u0455");
		html = html.replaceAll("&iukcy;","\u0456");
		html = html.replaceAll("&yicy;","\u0457");
		html = html.replaceAll("&jsercy;","\u0458");
		html = html.replaceAll("&ljcy;","\u0459");
		html = html.replaceAll("&njcy;","\u045A");
		html = html.replaceAll("&tshcy;","\u045B");
		html = html.replaceAll("&kjcy;","\u045C");
		html = html.replaceAll("&ubrcy;","\u045E");
		html = html.replaceAll("&dzcy;","\u045F");
		// These names produce spacing characters from U+2002 to U+200A. Like the no-break space,
		// none of them is the ordinary space U+0020.
		html = html.replaceAll("&ensp;","\u2002");
		html = html.replaceAll("&emsp;","\u2003");
		html = html.replaceAll("&emsp13;","\u2004");
		html = html.replaceAll("&emsp14;","\u2005");
		html = html.replaceAll("&numsp;","\u2007");
		html = html.replaceAll("&puncsp;","\u2008");
		html = html.replaceAll("&thinsp;","\u2009");
		html = html.replaceAll("&hairsp;","\u200A");
		html = html.replaceAll("&dash;","\u2010");
		html = html.replaceAll("&ndash;","\u2013");
		html = html.replaceAll("&mdash;","\u2014");
		html = html.replaceAll("&horbar;","\u2015");
		html = html.replaceAll("&Verbar;","\u2016");
		// "&rsquor;" and "&lsquo;" both give U+2018, and "&rdquor;" and "&ldquo;" both give
		// U+201C, so the output alone cannot show which name was used.
		html = html.replaceAll("&rsquor;","\u2018");
		html = html.replaceAll("&lsquo;","\u2018");
		html = html.replaceAll("&rsquo;","\u2019");
		html = html.replaceAll("&lsquor;","\u201A");
		html = html.replaceAll("&rdquor;","\u201C");
		html = html.replaceAll("&ldquo;","\u201C");
		html = html.replaceAll("&rdquo;","\u201D");
		html = html.replaceAll("&ldquor;","\u201E");
		html = html.replaceAll("&dagger;","\u2020");
		html = html.replaceAll("&Dagger;","\u2021");
		html = html.replaceAll("&bull;","\u2022");
		html = html.replaceAll("&nldr;","\u2025");
		html = html.replaceAll("&hellip;","\u2026");
		html = html.replaceAll("&mldr;","\u2026");
		html = html.replaceAll("&permil;","\u2030");
		html = html.replaceAll("&prime;","\u2032");
		html = html.replaceAll("&Prime;","\u2033");
		html = html.replaceAll("&tprime;","\u2034");
		html = html.replaceAll("&bprime;","\u2035");
		html = html.replaceAll("&caret;","\u2041");
		html = html.replaceAll("&hybull;","\u2043");
		html = html.replaceAll("&euro;","\u20AC");
		html = html.replaceAll("&tdot;","\u20DB");
		html = html.replaceAll("&DotDot;","\u20DC");
		html = html.replaceAll("&incare;","\u2105");
		html = html.replaceAll("&hamilt;","\u210B");
		html = html.replaceAll("&planck;","\u210F");
		html = html.replaceAll("&image;","\u2111");
		html = html.replaceAll("&lagran;","\u2112");
		html = html.replaceAll("&ell;","\u2113");
		html = html.replaceAll("&numero;","\u2116");
		html = html.replaceAll("&copysr;","\u2117");
		html = html.replaceAll("&weierp;","\u2118");
		html = html.replaceAll("&real;","\u211C");
		html = html.replaceAll("&rx;","\u211E");
		html = html.replaceAll("&trade;","\u2122");
		html = html.replaceAll("&ohm;","\u2126");
		html = html.replaceAll("&angst;","\u212B");
		html = html.replaceAll("&bernou;","\u212C");
		html = html.replaceAll("&phmmat;","\u2133");
		html = html.replaceAll("&order;","\u2134");
		html = html.replaceAll("&aleph;","\u2135");
		html = html.replaceAll("&beth;","\u2136");
		html = html.replaceAll("&gimel;","\u2137");
		html = html.replaceAll("&daleth;","\u2138");
		// The fractions here lie in U+2153 to U+215E. "&frac12;", "&frac14;" and "&frac34;" were
		// already handled in the Latin-1 range above.
		html = html.replaceAll("&frac13;","\u2153");
		html = html.replaceAll("&frac23;","\u2154");
		html = html.replaceAll("&frac15;","\u2155");
		html = html.replaceAll("&frac25;","\u2156");
		html = html.replaceAll("&frac35;","\u2157");
		html = html.replaceAll("&frac45;","\u2158");
		html = html.replaceAll("&frac16;","\u2159");
		html = html.replaceAll("&frac56;","\u215A");
		html = html.replaceAll("&frac18;","\u215B");
		html = html.replaceAll("&frac38;","\u215C");
		html = html.replaceAll("&frac58;","\u215D");
		html = html.replaceAll("&frac78;","\u215E");
		// The arrow names follow, mapping onto the arrows block from U+2190 up to U+21DB, with
		// some code points left without a name.
		html = html.replaceAll("&larr;","\u2190");
		html = html.replaceAll("&uarr;","\u2191");
		html = html.replaceAll("&rarr;","\u2192");
		html = html.replaceAll("&darr;","\u2193");
		html = html.replaceAll("&harr;","\u2194");
		html = html.replaceAll("&varr;","\u2195");
		html = html.replaceAll("&nwarr;","\u2196");
		html = html.replaceAll("&nearr;","\u2197");
		html = html.replaceAll("&drarr;","\u2198");
		html = html.replaceAll("&dlarr;","\u2199");
		html = html.replaceAll("&nlarr;","\u219A");
		html = html.replaceAll("&nrarr;","\u219B");
		html = html.replaceAll("&rarrw;","\u219D");
		html = html.replaceAll("&Larr;","\u219E");
		html = html.replaceAll("&Rarr;","\u21A0");
		html = html.replaceAll("&larrtl;","\u21A2");
		html = html.replaceAll("&rarrtl;","\u21A3");
		html = html.replaceAll("&map;","\u21A6");
		html = html.replaceAll("&larrhk;","\u21A9");
		html = html.replaceAll("&rarrhk;","\u21AA");
		html = html.replaceAll("&larrlp;","\u21AB");
		html = html.replaceAll("&rarrlp;","\u21AC");
		html = html.replaceAll("&harrw;","\u21AD");
		html = html.replaceAll("&nharr;","\u21AE");
		html = html.replaceAll("&lsh;","\u21B0");
		html = html.replaceAll("&rsh;","\u21B1");
		html = html.replaceAll("&cularr;","\u21B6");
		html = html.replaceAll("&curarr;","\u21B7");
		html = html.replaceAll("&olarr;","\u21BA");
		html = html.replaceAll("&orarr;","\u21BB");
		html = html.replaceAll("&lharu;","\u21BC");
		html = html.replaceAll("&lhard;","\u21BD");
		html = html.replaceAll("&uharr;","\u21BE");
		html = html.replaceAll("&uharl;","\u21BF");
		html = html.replaceAll("&rharu;","\u21C0");
		html = html.replaceAll("&rhard;","\u21C1");
		html = html.replaceAll("&dharr;","\u21C2");
		html = html.replaceAll("&dharl;","\u21C3");
		html = html.replaceAll("&rlarr2;","\u21C4");
		html = html.replaceAll("&lrarr2;","\u21C6");
		html = html.replaceAll("&larr2;","\u21C7");
		html = html.replaceAll("&uarr2;","\u21C8");
		html = html.replaceAll("&rarr2;","\u21C9");
		html = html.replaceAll("&darr2;","\u21CA");
		html = html.replaceAll("&lrhar2;","\u21CB");
		html = html.replaceAll("&rlhar2;","\u21CC");
		html = html.replaceAll("&nlArr;","\u21CD");
		html = html.replaceAll("&nhArr;","\u21CE");
		html = html.replaceAll("&nrArr;","\u21CF");
		html = html.replaceAll("&lArr;","\u21D0");
		html = html.replaceAll("&uArr;","\u21D1");
		html = html.replaceAll("&rArr;","\u21D2");
		html = html.replaceAll("&dArr;","\u21D3");
		html = html.replaceAll("&hArr;","\u21D4");
		html = html.replaceAll("&iff;","\u21D4");
		html = html.replaceAll("&vArr;","\u21D5");
		html = html.replaceAll("&lAarr;","\u21DA");
		html = html.replaceAll("&rAarr;","\u21DB");
		// The mathematical operators start at U+2200, and several pairs share one target.
		// "&compfn;" and "&circ;" both yield U+2218, and "&prop;" and "&vprop;" both yield U+221D.
		html = html.replaceAll("&forall;","\u2200");
		html = html.replaceAll("&comp;","\u2201");
		html = html.replaceAll("&part;","\u2202");
		html = html.replaceAll("&exist;","\u2203");
		html = html.replaceAll("&nexist;","\u2204");
		html = html.replaceAll("&nabla;","\u2207");
		html = html.replaceAll("&notin;","\u2209");
		html = html.replaceAll("&isin;","\u220A");
		html = html.replaceAll("&epsi;","\u220A");
		html = html.replaceAll("&epsis;","\u220A");
		html = html.replaceAll("&ni;","\u220D");
		html = html.replaceAll("&prod;","\u220F");
		html = html.replaceAll("&coprod;","\u2210");
		html = html.replaceAll("&sum;","\u2211");
		html = html.replaceAll("&minus;","\u2212");
		html = html.replaceAll("&mnplus;","\u2213");
		html = html.replaceAll("&plusdo;","\u2214");
		html = html.replaceAll("&setmn;","\u2216");
		html = html.replaceAll("&lowast;","\u2217");
		html = html.replaceAll("&compfn;","\u2218");
		html = html.replaceAll("&circ;","\u2218");
		html = html.replaceAll("&radic;","\u221A");
		html = html.replaceAll("&prop;","\u221D");
		html = html.replaceAll("&vprop;","\u221D");
		html = html.replaceAll("&infin;","\u221E");
		html = html.replaceAll("&ang90;","\u221F");
		html = html.replaceAll("&ang;","\u2220");
		html = html.replaceAll("&angmsd;","\u2221");
		html = html.replaceAll("&angsph;","\u2222");
		html = html.replaceAll("&mid;","\u2223");
		html = html.replaceAll("&nmid;","\u2224");
		html = html.replaceAll("&par;","\u2225");
		html = html.replaceAll("&npar;","\u2226");
		html = html.replaceAll("&and;","\u2227");
		html = html.replaceAll("&or;","\u2228");
		html = html.replaceAll("&cap;","\u2229");
		html = html.replaceAll("&cup;","\u222A");
		html = html.replaceAll("&int;","\u222B");
		html = html.replaceAll("&conint;","\u222E");
		html = html.replaceAll("&there4;","\u2234");
		html = html.replaceAll("&becaus;","\u2235");
		html = html.replaceAll("&sim;","\u223C");
		html = html.replaceAll("&bsim;","\u223D");
		html = html.replaceAll("&wreath;","\u2240");
		html = html.replaceAll("&nsim;","\u2241");
		html = html.replaceAll("&sime;","\u2243");
		html = html.replaceAll("&nsime;","\u2244");
		html = html.replaceAll("&cong;","\u2245");
		html = html.replaceAll("&ncong;","\u2247");
		html = html.replaceAll("&ap;","\u2248");
		html = html.replaceAll("&nap;","\u2249");
		html = html.replaceAll("&ape;","\u224A");
		html = html.replaceAll("&bcong;","\u224C");
		html = html.replaceAll("&asymp;","\u224D");
		html = html.replaceAll("&bump;","\u224E");
		html = html.replaceAll("&bumpe;","\u224F");
		html = html.replaceAll("&esdot;","\u2250");
		html = html.replaceAll("&eDot;","\u2251");
		html = html.replaceAll("&efDot;","\u2252");
		html = html.replaceAll("&erDot;","\u2253");
		html = html.replaceAll("&colone;","\u2254");
		html = html.replaceAll("&ecolon;","\u2255");
		html = html.replaceAll("&ecir;","\u2256");
		html = html.replaceAll("&cire;","\u2257");
		html = html.replaceAll("&wedgeq;","\u2259");
		html = html.replaceAll("&trie;","\u225C");
		// Case matters for these relations: "&lt;" and "&gt;" are absent and stay as written, but
		// "&Lt;" and "&Gt;" further down become U+226A and U+226B.
		html = html.replaceAll("&ne;","\u2260");
		html = html.replaceAll("&equiv;","\u2261");
		html = html.replaceAll("&nequiv;","\u2262");
		html = html.replaceAll("&le;","\u2264");
		html = html.replaceAll("&ge;","\u2265");
		html = html.replaceAll("&lE;","\u2266");
		html = html.replaceAll("&gE;","\u2267");
		html = html.replaceAll("&lnE;","\u2268");
		html = html.replaceAll("&lne;","\u2268");
		html = html.replaceAll("&gne;","\u2269");
		html = html.replaceAll("&gnE;","\u2269");
		html = html.replaceAll("&Lt;","\u226A");
		html = html.replaceAll("&Gt;","\u226B");
		html = html.replaceAll("&twixt;","\u226C");
		html = html.replaceAll("&nlt;","\u226E");
		html = html.replaceAll("&ngt;","\u226F");
		html = html.replaceAll("&nlE;","\u2270");
		html = html.replaceAll("&nles;","\u2270");
		html = html.replaceAll("&ngE;","\u2271");
		html = html.replaceAll("&nges;","\u2271");
		html = html.replaceAll("&lap;","\u2272");
		html = html.replaceAll("&lsim;","\u2272");
		html = html.replaceAll("&gap;","\u2273");
		html = html.replaceAll("&gsim;","\u2273");
		html = html.replaceAll("&lg;","\u2276");
		html = html.replaceAll("&gl;","\u2277");
		html = html.replaceAll("&pr;","\u227A");
		html = html.replaceAll("&sc;","\u227B");
		html = html.replaceAll("&cupre;","\u227C");
		html = html.replaceAll("&pre;","\u227C");
		html = html.replaceAll("&sccue;","\u227D");
		html = html.replaceAll("&sce;","\u227D");
		html = html.replaceAll("&prap;","\u227E");
		html = html.replaceAll("&prsim;","\u227E");
		html = html.replaceAll("&scap;","\u227F");
		html = html.replaceAll("&scsim;","\u227F");
		html = html.replaceAll("&npr;","\u2280");
		html = html.replaceAll("&nsc;","\u2281");
		html = html.replaceAll("&sub;","\u2282");
		html = html.replaceAll("&sup;","\u2283");
		html = html.replaceAll("&nsub;","\u2284");
		html = html.replaceAll("&nsup;","\u2285");
		html = html.replaceAll("&sube;","\u2286");
		html = html.replaceAll("&subE;","\u2286");
		html = html.replaceAll("&supe;","\u2287");
		html = html.replaceAll("&supE;","\u2287");
		html = html.replaceAll("&nsube;","\u2288");
		html = html.replaceAll("&nsubE;","\u2288");
		html = html.replaceAll("&nsupE;","\u2289");
		html = html.replaceAll("&nsupe;","\u2289");
		html = html.replaceAll("&subne;","\u228A");
		html = html.replaceAll("&subnE;","\u228A");
		html = html.replaceAll("&supne;","\u228B");
		html = html.replaceAll("&supnE;","\u228B");
		html = html.replaceAll("&uplus;","\u228E");
		html = html.replaceAll("&sqsub;","\u228F");
		html = html.replaceAll("&sqsup;","\u2290");
		html = html.replaceAll("&sqsube;","\u2291");
		html = html.replaceAll("&sqsupe;","\u2292");
		html = html.replaceAll("&sqcap;","\u2293");
		html = html.replaceAll("&sqcup;","\u2294");
		html = html.replaceAll("&oplus;","\u2295");
		html = html.replaceAll("&ominus;","\u2296");
		html = html.replaceAll("&otimes;","\u2297");
		html = html.replaceAll("&osol;","\u2298");
		html = html.replaceAll("&odot;","\u2299");
		html = html.replaceAll("&ocir;","\u229A");
		html = html.replaceAll("&oast;","\u229B");
		html = html.replaceAll("&odash;","\u229D");
		html = html.replaceAll("&plusb;","\u229E");
		html = html.replaceAll("&minusb;","\u229F");
		html = html.replaceAll("&timesb;","\u22A0");
		html = html.replaceAll("&sdotb;","\u22A1");
		html = html.replaceAll("&vdash;","\u22A2");
		html = html.replaceAll("&dashv;","\u22A3");
		html = html.replaceAll("&top;","\u22A4");
		html = html.replaceAll("&bottom;","\u22A5");
		html = html.replaceAll("&perp;","\u22A5");
		html = html.replaceAll("&models;","\u22A7");
		html = html.replaceAll("&vDash;","\u22A8");
		html = html.replaceAll("&Vdash;","\u22A9");
		html = html.replaceAll("&Vvdash;","\u22AA");
		html = html.replaceAll("&nvdash;","\u22AC");
		html = html.replaceAll("&nvDash;","\u22AD");
		html = html.replaceAll("&nVdash;","\u22AE");
		html = html.replaceAll("&nVDash;","\u22AF");
		html = html.replaceAll("&vltri;","\u22B2");
		html = html.replaceAll("&vrtri;","\u22B3");
		html = html.replaceAll("&ltrie;","\u22B4");
		html = html.replaceAll("&rtrie;","\u22B5");
		html = html.replaceAll("&mumap;","\u22B8");
		html = html.replaceAll("&intcal;","\u22BA");
		html = html.replaceAll("&veebar;","\u22BB");
		html = html.replaceAll("&barwed;","\u22BC");
		html = html.replaceAll("&diam;","\u22C4");
		html = html.replaceAll("&sdot;","\u22C5");
		html = html.replaceAll("&sstarf;","\u22C6");
		html = html.replaceAll("&star;","\u22C6");
		html = html.replaceAll("&divonx;","\u22C7");
		html = html.replaceAll("&bowtie;","\u22C8");
		html = html.replaceAll("&ltimes;","\u22C9");
		html = html.replaceAll("&rtimes;","\u22CA");
		html = html.replaceAll("&lthree;","\u22CB");
		html = html.replaceAll("&rthree;","\u22CC");
		html = html.replaceAll("&bsime;","\u22CD");
		html = html.replaceAll("&cuvee;","\u22CE");
		html = html.replaceAll("&cuwed;","\u22CF");
		html = html.replaceAll("&Sub;","\u22D0");
		html = html.replaceAll("&Sup;","\u22D1");
		html = html.replaceAll("&Cap;","\u22D2");
		html = html.replaceAll("&Cup;","\u22D3");
		html = html.replaceAll("&fork;","\u22D4");
		html = html.replaceAll("&ldot;","\u22D6");
		html = html.replaceAll("&gsdot;","\u22D7");
		html = html.replaceAll("&Ll;","\u22D8");
		html = html.replaceAll("&Gg;","\u22D9");
		html = html.replaceAll("&lEg;","\u22DA");
		html = html.replaceAll("&leg;","\u22DA");
		html = html.replaceAll("&gel;","\u22DB");
		html = html.replaceAll("&gEl;","\u22DB");
		html = html.replaceAll("&els;","\u22DC");
		html = html.replaceAll("&egs;","\u22DD");
		html = html.replaceAll("&cuepr;","\u22DE");
		html = html.replaceAll("&cuesc;","\u22DF");
		html = html.replaceAll("&lnsim;","\u22E6");
		html = html.replaceAll("&gnsim;","\u22E7");
		html = html.replaceAll("&prnap;","\u22E8");
		html = html.replaceAll("&prnsim;","\u22E8");
		html = html.replaceAll("&scnap;","\u22E9");
		html = html.replaceAll("&scnsim;","\u22E9");
		html = html.replaceAll("&nltri;","\u22EA");
		html = html.replaceAll("&nrtri;","\u22EB");
		html = html.replaceAll("&nltrie;","\u22EC");
		html = html.replaceAll("&nrtrie;","\u22ED");
		html = html.replaceAll("&vellip;","\u22EE");
		html = html.replaceAll("&Barwed;","\u2306");
		html = html.replaceAll("&drcrop;","\u230C");
		html = html.replaceAll("&dlcrop;","\u230D");
		html = html.replaceAll("&urcrop;","\u230E");
		html = html.replaceAll("&ulcrop;","\u230F");
		html = html.replaceAll("&telrec;","\u2315");
		html = html.replaceAll("&target;","\u2316");
		html = html.replaceAll("&frown;","\u2322");
		html = html.replaceAll("&smile;","\u2323");
		html = html.replaceAll("&blank;","\u2423");
		// The box-drawing names map onto U+2500 to U+256C. In these names the case of each letter
		// selects the single or double line variant, so each spelling gives a different character.
		html = html.replaceAll("&boxh;","\u2500");
		html = html.replaceAll("&boxv;","\u2502");
		html = html.replaceAll("&boxdr;","\u250C");
		html = html.replaceAll("&boxdl;","\u2510");
		html = html.replaceAll("&boxur;","\u2514");
		html = html.replaceAll("&boxul;","\u2518");
		html = html.replaceAll("&boxvr;","\u251C");
		html = html.replaceAll("&boxvl;","\u2524");
		html = html.replaceAll("&boxhd;","\u252C");
		html = html.replaceAll("&boxhu;","\u2534");
		html = html.replaceAll("&boxvh;","\u253C");
		html = html.replaceAll("&boxH;","\u2550");
		html = html.replaceAll("&boxV;","\u2551");
		html = html.replaceAll("&boxDR;","\u2552");
		html = html.replaceAll("&boxDr;","\u2553");
		html = html.replaceAll("&boxdR;","\u2554");
		html = html.replaceAll("&boxDL;","\u2555");
		html = html.replaceAll("&boxdL;","\u2556");
		html = html.replaceAll("&boxDl;","\u2557");
		html = html.replaceAll("&boxUR;","\u2558");
		html = html.replaceAll("&boxuR;","\u2559");
		html = html.replaceAll("&boxUr;","\u255A");
		html = html.replaceAll("&boxUL;","\u255B");
		html = html.replaceAll("&boxUl;","\u255C");
		html = html.replaceAll("&boxuL;","\u255D");
		html = html.replaceAll("&boxvR;","\u255E");
		html = html.replaceAll("&boxVR;","\u255F");
		html = html.replaceAll("&boxVr;","\u2560");
		html = html.replaceAll("&boxvL;","\u2561");
		html = html.replaceAll("&boxVL;","\u2562");
		html = html.replaceAll("&boxVl;","\u2563");
		html = html.replaceAll("&boxhD;","\u2564");
		html = html.replaceAll("&boxHD;","\u2565");
		html = html.replaceAll("&boxHd;","\u2566");
		html = html.replaceAll("&boxhU;","\u2567");
		html = html.replaceAll("&boxHU;","\u2568");
		html = html.replaceAll("&boxHu;","\u2569");
		html = html.replaceAll("&boxvH;","\u256A");
		html = html.replaceAll("&boxVH;","\u256B");
		html = html.replaceAll("&boxVh;","\u256C");
		// The block and shade elements (U+2580 to U+2593) come next, followed by the geometric
		// shapes from U+25A1 onward.
		html = html.replaceAll("&uhblk;","\u2580");
		html = html.replaceAll("&lhblk;","\u2584");
		html = html.replaceAll("&block;","\u2588");
		html = html.replaceAll("&blk14;","\u2591");
		html = html.replaceAll("&blk12;","\u2592");
		html = html.replaceAll("&blk34;","\u2593");
		html = html.replaceAll("&squ;","\u25A1");
		html = html.replaceAll("&square;","\u25A1");
		html = html.replaceAll("&squf;","\u25AA");
		html = html.replaceAll("&rect;","\u25AD");
		html = html.replaceAll("&marker;","\u25AE");
		html = html.replaceAll("&xutri;","\u25B3");
		html = html.replaceAll("&utrif;","\u25B4");
		html = html.replaceAll("&utri;","\u25B5");
		html = html.replaceAll("&rtrif;","\u25B8");
		html = html.replaceAll("&rtri;","\u25B9");
		html = html.replaceAll("&xdtri;","\u25BD");
		html = html.replaceAll("&dtrif;","\u25BE");
		html = html.replaceAll("&dtri;","\u25BF");
		html = html.replaceAll("&ltrif;","\u25C2");
		html = html.replaceAll("&ltri;","\u25C3");
		html = html.replaceAll("&loz;","\u25CA");
		html = html.replaceAll("&xcirc;","\u25CB");
		html = html.replaceAll("&cir;","\u25CB");
		html = html.replaceAll("&starf;","\u2605");
		html = html.replaceAll("&phone;","\u260E");
		html = html.replaceAll("&female;","\u2640");
		html = html.replaceAll("&male;","\u2642");
		html = html.replaceAll("&spades;","\u2660");
		html = html.replaceAll("&clubs;","\u2663");
		html = html.replaceAll("&hearts;","\u2665");
		html = html.replaceAll("&diams;","\u2666");
		html = html.replaceAll("&sung;","\u2669");
		html = html.replaceAll("&flat;","\u266D");
		html = html.replaceAll("&natur;","\u266E");
		html = html.replaceAll("&sharp;","\u266F");
		html = html.replaceAll("&check;","\u2713");
		html = html.replaceAll("&cross;","\u2717");
		html = html.replaceAll("&malt;","\u2720");
		html = html.replaceAll("&lozf;","\u2726");
		html = html.replaceAll("&sext;","\u2736");
		html = html.replaceAll("&lang;","\u3008");
		html = html.replaceAll("&rang;","\u3009");
		// From here to "&ssetmn;" the targets lie in the Unicode Private Use Area (U+E000 to
		// U+F8FF), which has no standard meaning. How these characters display depends on the
		// fonts used to read the output.
		html = html.replaceAll("&xlArr;","\uE200");
		html = html.replaceAll("&xhArr;","\uE202");
		html = html.replaceAll("&xharr;","\uE203");
		html = html.replaceAll("&xrArr;","\uE204");
		html = html.replaceAll("&amalg;","\uE251");
		html = html.replaceAll("&gvnE;","\uE2A1");
		html = html.replaceAll("&lnap;","\uE2A2");
		html = html.replaceAll("&lvnE;","\uE2A4");
		// Case changes the target here as well: "&ngE;" gave U+2271 above, while "&nge;" yields
		// U+E2A6, and "&nle;" likewise differs from "&nlE;".
		html = html.replaceAll("&nge;","\uE2A6");
		html = html.replaceAll("&nle;","\uE2A7");
		html = html.replaceAll("&nsmid;","\uE2AA");
		html = html.replaceAll("&nspar;","\uE2AB");
		html = html.replaceAll("&prnE;","\uE2B3");
		html = html.replaceAll("&scnE;","\uE2B5");
		html = html.replaceAll("&vsubnE;","\uE2B8");
		html = html.replaceAll("&vsubne;","\uE2B9");
		html = html.replaceAll("&vsupne;","\uE2BA");
		html = html.replaceAll("&vsupnE;","\uE2BB");
		html = html.replaceAll("&empty;","\uE2D3");
		html = html.replaceAll("&smid;","\uE301");
		html = html.replaceAll("&spar;","\uE302");
		html = html.replaceAll("&ssmile;","\uE303");
		html = html.replaceAll("&thkap;","\uE306");
		html = html.replaceAll("&gnap;","\uE411");
		html = html.replaceAll("&npre;","\uE412");
		html = html.replaceAll("&nsce;","\uE413");
		html = html.replaceAll("&oS;","\uE41D");
		html = html.replaceAll("&bepsi;","\uE420");
		html = html.replaceAll("&ges;","\uE421");
		html = html.replaceAll("&les;","\uE425");
		html = html.replaceAll("&sfrown;","\uE426");
		html = html.replaceAll("&thksim;","\uE429");
		html = html.replaceAll("&ssetmn;","\uE844");
		// Each ligature name yields one character in U+FB00 to U+FB04, so "&ffilig;" shrinks to a
		// single character in the output.
		html = html.replaceAll("&fflig;","\uFB00");
		html = html.replaceAll("&filig;","\uFB01");
		html = html.replaceAll("&fllig;","\uFB02");
		html = html.replaceAll("&ffilig;","\uFB03");
		html = html.replaceAll("&ffllig;","\uFB04");
		// This is the last pass; after it every listed name in the text has been replaced.
		html = html.replaceAll("&sbsol;","\uFE68");
		
		// Returns the text after all passes. Input without any "&" comes back with the same
		// content, because every pattern above starts with "&".
		return html;
	}


}
