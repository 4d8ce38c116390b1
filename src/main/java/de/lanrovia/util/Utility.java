package de.lanrovia.util;

import de.lanrovia.msg.Msg;
import de.lanrovia.util.inout.DiskFile;
import de.lanrovia.util.inout.InputProxy;
import de.lanrovia.util.inout.OutputProxy;
import de.lanrovia.util.inout.StreamMunger;
import de.lanrovia.util.log.LogSource;
import de.lanrovia.util.log.StaticLogger;
import de.lanrovia.util.markup.XMLTools;
import de.lanrovia.util.sys.HostProperties;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.LineNumberReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.UUID;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * miscellaneous utility functions
 */

public class Utility {

    private static LogSource  logger = StaticLogger.getLogger();

    /*
     *  - conversions between collection types
     */
    /**
     * bring a TreeMap to sorted stack of Pair objects
     */
    public static Stack convertTreeMapToStack(TreeMap tm) {
        Stack stack = new Stack();

        for (Object o : tm.keySet()) {
            Object curkey = o;
            Object curval = tm.get(curkey);
            stack.push(new Pair(curkey, curval));
        }
        return stack;
    }

    /**
     * bring a Hashtable to unsorted stack of Pair objects
     */
    public static Stack convertHashtableToStack(Hashtable h) {
        Stack stack = new Stack();
        Enumeration keys = h.keys();
        while (keys.hasMoreElements()) {
            Object curkey = keys.nextElement();
            Object curval = h.get(curkey);
            stack.push(new Pair(curkey, curval));
        }
        return stack;
    }
    
    /**
     * bring a HashMap to unsorted stack of Pair objects
     */
    public static Stack convertHashMapToStack(HashMap h) {
        Stack stack = new Stack();
        for (Object o : h.keySet()) {
            Object curkey = o;
            Object curval = h.get(curkey);
            stack.push(new Pair(curkey, curval));
        }
        return stack;
    }

    public static ArrayList convertHashMapToArrayList(HashMap h) {
        ArrayList arr = new ArrayList();
        for (Object o : h.keySet()) {
            Object curkey = o;
            Object curval = h.get(curkey);
            arr.add(new Pair(curkey, curval));
        }
        return arr;
    }

    /**
     * bring a Hashtable to sorted stack of Pair objects
     */
    public static Stack convertHashtableToStackSorted(Hashtable h) {
        Iterator it = (new TreeMap(h)).keySet().iterator();
        Stack stack = new Stack();
        Object curkey, curval;
        while (it.hasNext()) {
            curkey = it.next();
            curval = h.get(curkey);
            stack.push(new Pair(curkey, curval));
        }
        return stack;
    }

    /**
     * bring a Stack of Pair objects to Hashtable
     */
    public static Hashtable convertStackToHashtable(Vector s) {
        Hashtable h = new Hashtable();
        if (s != null) {
            for (int i = 0; i < s.size(); i++) {
                Pair p = (Pair) s.elementAt(i);
                h.put(p.first(), p.second());
            }
        }
        return h;
    }

    /**
     * bring a Vector of Pair objects to a HashMap
     */
    public static Map convertVectorToHashMap(Vector s) {
        HashMap h = new HashMap();
        if (s != null) {
            for (int i = 0; i < s.size(); i++) {
                Pair p = (Pair) s.elementAt(i);
                h.put(p.first(), p.second());
            }
        }
        return h;
    }

    /**
     * return amount of occurrences of Char chr in String str
     */
    public static int countOccurrences(String str, char chr) {
        int ret = 0;
        for (int i = 0; i < str.length(); i++) {
            if (str.charAt(i) == chr) {
                ret++;
            }
        }
        return ret;
    }

    /**
     * converts an int value to a RFC 822 date/time string
     * interpretation as follows: bits 20-28 year (offset from 1900),
     *                            bits 16-19 month (1-12),
     *                            bits 11-15 day,
     *                            bits 6-10 hour,
     *                            bits 0-5 minute
     */
    public static String makeRFCDateFromDTTM(int dttm) {
        return makeRFCDateString(new GregorianCalendar(((dttm >> 20) & 511) + 1900, ((dttm >> 16) & 15) - 1,
                (dttm >> 11) & 31, (dttm >> 6) & 31, (dttm >> 0) & 63));
    }

    public static int makeDTTMFromRFCDate(String rfcdate) {
        if (rfcdate == null) return 0;
        try {
            Calendar cal = parseRFCDateString(rfcdate);
            return ((cal.get(Calendar.YEAR) - 1900) << 20) + ((cal.get(Calendar.MONTH) + 1) << 16)
                    + (cal.get(Calendar.DATE) << 11) + (cal.get(Calendar.HOUR_OF_DAY) << 6)
                    + (cal.get(Calendar.MINUTE) << 0);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * unquote a CSS2 identifier or string
     */
    public static String unquoteCSS2IdentifierOrString(String str) {
        if (str == null) return str;
        StringBuilder out = new StringBuilder(str.length());
        final int len = str.length();
        for (int i = 0; i < len; i++) {
            char ch = str.charAt(i);
            if (ch != '\\')
                out.append(ch);
            else {
                ++i;
                if (i >= len) {
                    logger.messageOverride(Msg.kError,
                            "\"\\\" is last character in convertCSS2IdentifierOrString for \"{0}\"", str);
                } else {
                    ch = str.charAt(i);
                    switch (ch) {
                        case '0':
                        case '1':
                        case '2':
                        case '3':
                        case '4':
                        case '5':
                        case '6':
                        case '7':
                        case '8':
                        case '9':
                        case 'a':
                        case 'b':
                        case 'c':
                        case 'd':
                        case 'e':
                        case 'f':
                        case 'A':
                        case 'B':
                        case 'C':
                        case 'D':
                        case 'E':
                        case 'F': { // a hex digit
                            int unicode = Character.digit(ch, 16);
                            int digitsUsed = 0;
                            int factor = 16;
                            boolean haveEnoughDigits = false;

                            // at most five further hex digits follow the first one
                            while ((i + 1 < len) && digitsUsed < 5 && !haveEnoughDigits) {

                                ++digitsUsed;
                                ch = str.charAt(i + 1);

                                if (Character.digit(ch, 16) != -1) {
                                    unicode *= 16;
                                    unicode = unicode + Character.digit(ch, 16);
                                    factor *= 16;
                                    ++i;

                                } else if (ch == ' ') {
                                    i = i + 1;
                                    digitsUsed = 10;
                                    haveEnoughDigits = true;
                                } else {
                                    haveEnoughDigits = true;
                                }
                            }

                            if (digitsUsed < 10) {
                                if ((i + 1 < len) && (str.charAt(i + 1) == ' ')) {
                                    ++i;
                                }
                            }
                            out.append((char) unicode);
                            break;
                        }
                        case '\n':
                        case '\f':
                            break;

                        case '\r':
                            if ((i + 1 < len) && (str.charAt(i + 1) == '\n'))
                                ++i;
                            break;

                        default:
                            out.append(ch);
                    } // switch
                } // else
            } // else
        } // for
        return out.toString();
    }

    /**
     * parses a string that contains an identifier for an CSS object and returns
     * the parsed value. For example, identifiers need to be unquoted and the
     * three possible escapes (escaped character, escaped newline, escaped code
     * point) need to be resolved.
     *
     * @param identifier
     *          raw identifier containing quotes, escapes, etc.
     *
     * @return the value of the identifier without quotes and with resolved
     *         escapes
     */
    public static String parseCSS2Identifier(String identifier) {
        String retval = identifier;
        // only surrounding quotes are removed; anything else
        // gets passed through conversion unchanged.
        if ((retval.startsWith("\"") && retval.endsWith("\""))
                || (retval.startsWith("'") && retval.endsWith("'"))) {
            retval = retval.substring(1, retval.length() - 1);
        }
        return unquoteCSS2IdentifierOrString(retval);
    }

    public static boolean isHexCharacter(char value) {
        boolean retval;
        switch (value) {
            case '1':
            case '2':
            case '3':
            case '4':
            case '5':
            case '6':
            case '7':
            case '8':
            case '9':
            case '0':
            case 'A':
            case 'B':
            case 'C':
            case 'D':
            case 'E':
            case 'F':
            case 'a':
            case 'b':
            case 'c':
            case 'd':
            case 'e':
            case 'f': {
                retval = true;
                break;
            }
            default: {
                retval = false;
            }
        } // switch
        return (retval);
    }

    public static int dayDifference(Calendar in, Calendar now) {
        return (((int) ((in.getTime().getTime() - now.getTime().getTime()) / 1000 / 60 / 60 / 24)) + 1);
    }

    public static int hourDifference(Calendar in, Calendar now) {
        return (((int) ((in.getTime().getTime() - now.getTime().getTime()) / 1000 / 60 / 60)) + 1);
    }

    /*
     * functions for string manipulation
     */
    /**
     * produce an indentation string by repeating the given pattern level times;
     * for levels < 0 an empty string is returned and a warning is logged
     */
    public static String indentation(int level, String indentstr) {
        StringBuffer buffer = new StringBuffer(Math.max(0, level));
        if (level < 0) logger.warn("nesting level < 0, check implementation logic");
        for (int i = 0; i < level; i++)
            buffer.append(indentstr);
        return buffer.toString();
    }

    /**
     * Utility function taking a String and reading Name/Value Pairs from it,
     * written as "Name":"Value" or "Name"="Value", with backslash escaping of any character;
     * a pair is completed by the closing quote of its value.
     * returns a Pair Stack of String,Object Name/Value Pairs from Text
     */

    public static Stack<Pair<String, Object>> resolveParameters(String text) {
        StringBuffer currentname, currentvalue;
        int quoteflag = 0; // flip as soon as " has been seen to mark start of string
        int backslashflag = 0;  // set as soon as a \ has been seen; the next character is added directly
        int braceflag = 0; // if not 0, we are currently in braces
        Stack names = new Stack();
        // characters go to the name until a separator switches to the value
        StringBuffer current = currentname = new StringBuffer();
        currentvalue = new StringBuffer();

        for (int i = 0; i < text.length(); i++) {
            char currentchar = text.charAt(i);
            switch (currentchar) {
                case '\\': {
                    if (backslashflag != 0) {
                        current.append(currentchar);
                        backslashflag = 0;
                    } else
                        backslashflag = 1;
                    break;
                }
                case '=':
                case ':': {
                    if (backslashflag != 0) {
                        current.append(currentchar);
                        backslashflag = 0;
                    } else if (quoteflag != 0 || braceflag != 0) {
                        current.append(currentchar);
                    } else {
                        // start newvalue regardless
                        current = currentvalue;
                    }
                    break;
                }
                // separators outside quotes and braces are skipped
                case ';':
                case ',':
                case ' ':
                case '\t':
                case '\r':
                case '\n': {
                    if (backslashflag != 0) {
                        current.append(currentchar);
                        backslashflag = 0;
                    } else if (quoteflag != 0 || braceflag != 0) {
                        current.append(currentchar);
                    }
                    break;
                }
                case '"': {
                    if (backslashflag != 0) {
                        current.append(currentchar);
                        backslashflag = 0;
                    } else {// valid use of quote
                        if (quoteflag != 0) {
                            // finish string; a finished value takes over the current parameters
                            quoteflag = 0;
                            if (current == currentvalue) {
                                names.push(new Pair(currentname.toString(), currentvalue.toString()));
                                currentname.setLength(0);
                                currentvalue.setLength(0);
                                // continue with the next name
                                current = currentname;
                            }
                        } else {
                            quoteflag = 1;
                        }
                    }
                    break;
                }
                case '{': {
                    if (backslashflag != 0) {
                        current.append(currentchar);
                        backslashflag = 0;
                    } else if (quoteflag != 0) {
                        current.append(currentchar);
                    } else {
                        braceflag = 1;
                        current.append(currentchar);
                    }
                    break;
                }
                case '}': {
                    if (backslashflag != 0) {
                        current.append(currentchar);
                        backslashflag = 0;
                    } else if (quoteflag != 0) {
                        current.append(currentchar);
                    } else {
                        braceflag = 0;
                        current.append(currentchar);
                    }
                    break;
                }
                default: {
                    if (backslashflag != 0) {
                        current.append(currentchar);
                        backslashflag = 0;
                    } else
                        current.append(currentchar);
                    break;
                }
            } // switch
        }
        return names;
    }

    /**
     * return a list of strings for a parameter argument list.
     * escaped characters contained in specials lose their backslash, all other
     * escaped characters keep it; if specials is null, only the double quote is special
     */
    public static String[] resolveArgumentString(String text, Vector specials) {
        StringBuffer current;
        int escapeflag = 0;//set as soon as a \ has been seen; further character added directly
        int inquotes = 0;//set if inside a quote pair
        boolean start = true;//set as long as only whitespace is encountered for the current token
        Stack names = new Stack();
        boolean specialquotesseen = false; //set when a quote opened inside a token and is kept
        Set specialSet = new HashSet();

        // add quote marks by default
        if (specials == null) {
            specialSet.add(new Character('"'));
        } else {
            for (int i = 0; i < specials.size(); i++) {
                specialSet.add(specials.elementAt(i));
            }
        }
        text += " ";// trailing space flushes the last token
        current = new StringBuffer();

        for (int i = 0; i < text.length(); i++) {
            char currentchar = text.charAt(i);
            switch (currentchar) {
                case '\\': {
                    if (escapeflag != 0) {
                        // a non-special escaped backslash keeps its escape
                        if (!specialSet.contains(new Character(currentchar))) {
                            current.append('\\');
                        }
                        current.append(currentchar);
                        escapeflag = 0;
                    } else
                        escapeflag = 1;
                    start = false;
                    break;
                }
                // parameters are separated by spaces
                case ' ':
                case '\t':
                case '\r':
                case '\n': {
                    if (escapeflag != 0) {
                        if (!specialSet.contains(new Character(currentchar))) {
                            current.append('\\');
                        }
                        current.append(currentchar);
                        escapeflag = 0;
                    } else if (!start) {
                        if (inquotes != 0) {
                            current.append(currentchar);
                        } else {
                            inquotes = 0;
                            start = true;
                            names.push(current.toString());
                            current.setLength(0);
                        }
                    }
                    break;
                }
                case '"': {
                    if (escapeflag != 0) {
                        if (!specialSet.contains(new Character(currentchar))) {
                            current.append('\\');
                        }
                        current.append(currentchar);
                        escapeflag = 0;
                    } else { //need to check for preceding quote in this token
                        if (inquotes != 0) {//close string
                            inquotes = 0;
                            // a quote kept at the opening is kept at the closing too
                            if (specialquotesseen) {
                                current.append(currentchar);
                                specialquotesseen = false;
                            }
                        } else { //open quotes, do not start "new" token, even if not in start
                            inquotes = 1;
                            // still add quotes if already a text element
                            if (!start) {
                                current.append(currentchar);
                                // but remember to keep the closing quote as well
                                specialquotesseen = true;
                            }
                        }
                    }
                    start = false;
                    break;
                }
                default: {
                    start = false;
                    if (escapeflag != 0) {
                        if (!specialSet.contains(new Character(currentchar))) {
                            current.append('\\');
                        }
                        current.append(currentchar);
                        escapeflag = 0;
                    } else
                        current.append(currentchar);
                    break;
                }
            } // switch

        }
        return (String[]) names.toArray(new String[0]);
    }

    /**
     * remove all lines starting with "//" or "#"
     */
    public static ArrayList<String> stripCommentLines(ArrayList<String> tstCmds) {
        ArrayList<String> tstCmdsStripped = new ArrayList<String>();
        for (int i = 0; i < tstCmds.size(); i++) {
            if (!tstCmds.get(i).startsWith("//") && !tstCmds.get(i).startsWith("#")) {
                tstCmdsStripped.add(tstCmds.get(i));
            }
        }
        return tstCmdsStripped;
    }

    /**
     * split text into lines, optionally skipping empty lines (containing only
     * whitespace) and comment lines (starting with "#" or "//")
     */
    public static ArrayList<String> splitTextToLines(String text, boolean skipEmptyLines,
            boolean skipCommentLines) {
        ArrayList<String> ret = new ArrayList<String>();
        LineNumberReader lr = new LineNumberReader(new StringReader(text));
        String line = null;
        try {
            while ((line = lr.readLine()) != null) {
                if ((skipEmptyLines && line.trim().length() == 0)
                        || (skipCommentLines && (line.startsWith("#") || line.startsWith("//")))) continue;
                ret.add(line);
            }
        } catch (java.io.IOException e) {}
        return ret;
    }

    /**
     * return a string which consists of the toString() of every object of a
     * list, separated by '\n'
     */
    public static String makeStringFromList(List list) {
        StringBuffer ret = new StringBuffer();
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) ret.append('\n');
            ret.append(list.get(i).toString());
        }
        return ret.toString();
    }

    public static List<Object> arr2ArrayList(Object[] arr) {
        ArrayList<Object> tmp = new ArrayList<Object>();
        if (arr != null) {
            for (int i = 0; i < arr.length; i++) {
                tmp.add(arr[i]);
            }
        }
        return tmp;
    }

    /*
     *  System Environment specific Utilities
     */

    /**
     * return the "java.version" system property, or "1.0.0" if it is not set.
     */
    public static String getJREversionString() {
        return System.getProperty("java.version", "1.0.0");
    }

    /*
     * Date functions
     */

    /**
     * encode a Calendar object as an ISO date time string; returns "" for null
     */
    public static String makeISODateString(Calendar cal) {
        if (cal == null) return "";
        return IsoDateSupport.format(cal);
    }

    /**
     * encode a Calendar object date as an RFC 822 date string in the form
     * "EEE, dd MMM yyyy HH:mm:ss zzz"; returns "" for null
     */
    public static String makeRFCDateString(Calendar cal) {
        if (cal == null) return "";
        SimpleDateFormat df = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        df.setCalendar(cal);
        return df.format(cal.getTime());
    }

    /**
     * parse an ISO date time string into a Calendar object
     */
    public static Calendar parseISODateString(String val) {
        return IsoDateSupport.parse(val);
    }

    /**
     * date formats accepted by parseRFCDateString (RFC 822 style dates)
     */
    public static final SimpleDateFormat rfc822DateFormats[] = {
            new SimpleDateFormat("EEE, d MMM yy HH:mm:ss z", Locale.US),
            new SimpleDateFormat("EEE, d MMM yy HH:mm z", Locale.US),
            new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss z", Locale.US),
            new SimpleDateFormat("EEE, d MMM yyyy HH:mm z", Locale.US),
            new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss zzz", Locale.US),
            new SimpleDateFormat("d MMM yy HH:mm z", Locale.US),
            new SimpleDateFormat("d MMM yy HH:mm:ss z", Locale.US),
            new SimpleDateFormat("d MMM yyyy HH:mm z", Locale.US),
            new SimpleDateFormat("d MMM yyyy HH:mm:ss z", Locale.US) };

    /**
     * parse an RFC822 date string as a Calendar object, trying each of the
     * rfc822DateFormats in turn; if none matches, the current date is returned.
     */
    public static Calendar parseRFCDateString(String dtstr) {
        for (int i = 0; i < rfc822DateFormats.length; i++) {
            Calendar tmpCal = new GregorianCalendar(Locale.US);
            rfc822DateFormats[i].setCalendar(tmpCal);
            try {
                tmpCal.setTime(rfc822DateFormats[i].parse(dtstr));
                return tmpCal;
            } catch (Exception e) {
                // try the next format
            }
        }
        // default to date of parsing
        Calendar tmpCal = new GregorianCalendar(Locale.US);
        tmpCal.setTime(new Date());
        return tmpCal;
    }

    /**
     * convert a version int to a Version String
     */
    public static String makeVersionString(int version) {
        if (version < 0) { // negative numbers are made positive
            version = -version;
        }
        return new String(((version >> 8) & 0xff) + "." + ((version >> 4) & 0xf) + "."
                + (version & 0xf));

    }
    
    // same as above, but adds build number
    public static String makeVersionString(int version, String build) {
        if (version < 0) { // negative numbers are made positive
            version = -version;
        }
        return new String(((version >> 8) & 0xff) + "." + ((version >> 4) & 0xf) + "."
                + (version & 0xf) + " (Build " + build + ")");

    }
    

    public static int makeVersionInt(String versionstr) {
        StringTokenizer st = new StringTokenizer(versionstr, ".");
        int tmp = 0;
        try {
            tmp += (Integer.parseInt(st.nextToken()) << 8);
            tmp += (Integer.parseInt(st.nextToken()) << 4);
            tmp += (Integer.parseInt(st.nextToken()));
        } catch (Exception e) {
            // missing or invalid parts are ignored
        }
        return tmp;
    }

    /**
     * write the lines of content to wr, each terminated by the platform line separator
     */

    public static void writeTextLinesStringPlatform(String content, Writer wr) throws IOException {
        LineNumberReader lr = new LineNumberReader(new StringReader(content));
        String line;
        while ((line = lr.readLine()) != null) {
            wr.write(line);
            wr.write(HostProperties.getLineSep());
        }
    }

    /**
     * convert a String representation to another, such that all line ends
     * (\n, \r or \r\n) are replaced by lineend; a line end is appended to the last line too
     */
    public static String convertLineEndings(String orig, String lineend) {
        LineNumberReader lr = new LineNumberReader(new StringReader(orig));
        StringBuffer sb = new StringBuffer();
        String line;
        try {
            while ((line = lr.readLine()) != null) {
                sb.append(line);
                sb.append(lineend);
            }
        } catch (IOException ioex) {
            logger.messageOverride(Msg.kError, "error while converting line endings for ''{0}''", orig, ioex);
        }
        return sb.toString();

    }

    /** 
     * prefix each line with its line number, padded to a width of three
     * characters, followed by ": "
     */
    public static String prependLineNumbers(String str) {
        LineNumberReader lr = new LineNumberReader(new StringReader(str));
        String line;
        int counter = 1;
        StringBuffer sb = new StringBuffer();
        try {
            while ((line = lr.readLine()) != null) {
                if (counter < 100)
                    sb.append(" ");
                if (counter < 10)
                    sb.append(" ");
                sb.append(Integer.toString(counter));
                sb.append(": ");
                sb.append(line);
                sb.append("\n");
                ++counter;
            }
        } catch (Exception e) {
            sb.append("[" + e.toString() + "]");
        }

        return sb.toString();
    }

    /**
     * replace every run of XML whitespace (space, \t, \n, \r) by a single space character
     */
    public static String collapseWhitespace(String str) {
        StringBuffer sb = new StringBuffer(str.length());
        boolean lastwasspace = false;
        for (int i = 0; i < str.length(); i++) {
            char currentchar = str.charAt(i);
            if (isXSDSpaceCharacter(currentchar)) {
                if (!lastwasspace) {
                    sb.append(" ");
                    lastwasspace = true;
                }
            } else {
                lastwasspace = false;
                sb.append(currentchar);
            }
        }
        return sb.toString();
    }

    /**
     * collapse all white-space characters and interior white space sequences to
     * single space characters && remove leading/trailing white space
     */
    public static String normalizeSpace(String str) {
        return trimSpace(collapseWhitespace(str));
    }

    /**
     * trim leading and trailing white space from a String; unlike
     * the simple -trim- method only XSD white space characters are removed
     */
    public static String trimSpace(String str) {
        int lsbound = 0;
        int rsbound = str.length();
        while (lsbound < str.length()) {
            if (!isXSDSpaceCharacter(str.charAt(lsbound)))
                break;
            else
                ++lsbound;
        }
        while (rsbound > lsbound) {
            if (!isXSDSpaceCharacter(str.charAt(rsbound - 1)))
                break;
            else
                --rsbound;
        }
        return str.substring(lsbound, rsbound);
    }

    /**
     * @return True if <em>c</em> is in the XSD definition of a <em>space</em>
     *         character. The XSD [239] <em>S</em> symbol defines whitespace as
     *         the following XML character sequences:
     * <blockquote>
     * <pre>
     *                      #x9 (tab)
     *                      | #xA (line feed)
     *                      | #xD (carriage return)
     *                      | #x20 (space)
     * </pre>
     * </blockquote>
     */
    public static boolean isXSDSpaceCharacter(int c) {
        switch (c) {
            case 0x020:
            case 0x009:
            case 0x00D:
            case 0x00A: {
                return true;
            }
            default: {
                return false;
            }
        }
    }

    /**
     * resolve decimal (&amp;#NN;) and hexadecimal (&amp;#xNN;) numerical entities
     */
    public static String resolveNumericalEntities(String textstring) throws Exception {
        int decimalflag = 0;
        int hflag = 0;  // parsing a hex entity
        String in = "";
        StringBuffer sb = new StringBuffer(); // higher level

        try {
            for (int i = 0; i < textstring.length(); i++) {
                char currentchar = textstring.charAt(i);
                switch (currentchar) {
                    case '&': {
                        if (decimalflag != 0) {// an unfinished entity is passed through
                            sb.append(in);
                        }
                        decimalflag = 1;// start a new entity
                        in = "&";
                        break;
                    }
                    // hex entities start with "x"
                    case 'x': {
                        if (decimalflag != 0) {
                            hflag = 1;
                            in += currentchar;
                        } else
                            sb.append(currentchar);
                        break;
                    }
                    case '#': {
                        if (decimalflag != 0) {
                            // decimal unless an "x" follows
                            hflag = 0;
                            in += currentchar;
                        } else {
                            sb.append(currentchar);
                        }
                        break;
                    }
                    case ';': {
                        if (decimalflag != 0) {
                            String num = in.substring(1).replace("#", "").replace("x", "");
                            int utf = hflag != 0 ? Integer.parseInt(num, 16) : Integer
                                    .parseInt(num);
                            in = "";
                            sb.append((char) utf);
                            decimalflag = 0;
                        } else {
                            sb.append(currentchar);
                        }
                        break;
                    }
                    default: { // anything to be "added" within string
                        if (decimalflag != 0) {
                            in += new Character(currentchar).toString();
                        } else
                            // pass through elements
                            sb.append(currentchar);
                    }
                }
            }
            if (decimalflag != 0) {// an unfinished entity at the end is passed through
                sb.append(in);
            }
        } catch (Exception e) {
            throw new Exception("string '" + textstring + "' contains malformed decimal numerical entities");
        }
        return sb.toString();
    }

    /**
     * return the index component of a mangled string whose components are
     * separated by the character U+EEEE, or null if there is no such component
     */
    public static String getMangledComponent(int index, String mstr) {
        String spart, lpart = mstr;
        int pane = 0, rpos;
        while (lpart.length() > 0) {
            if ((rpos = lpart.indexOf('\uEEEE')) >= 0) {
                spart = lpart.substring(0, rpos);
                lpart = lpart.substring(rpos + 1);
            } else {
                spart = lpart;
                lpart = "";
            }
            if (index == pane) {
                return spart;
            } else {
                ++pane;
            }
        }
        return null;
    }

    /**
     * set the index component of a possibly-mangled string object; <br>
     * missing preceding components are created as empty strings, <br>
     * subsequent components are kept.
     *
     * @param mstr
     *      a possibly mangled string object
     * @param index
     *      the index of the component to set
     * @param innerstr
     *      the new string content for this index.
     */
    public static String setMangledComponent(String mstr, int index, String innerstr) {
        StringBuffer sb = new StringBuffer(mstr.length() + innerstr.length());
        for (int i = 0; i < index; i++) {
            String tmp = Utility.getMangledComponent(i, mstr);
            if (tmp != null) {
                sb.append(tmp);
            }
            sb.append('\uEEEE');
        }
        sb.append(innerstr);
        for (int i = index + 1; true; i++) {
            String tmp = Utility.getMangledComponent(i, mstr);
            if (tmp == null)
                break;
            sb.append('\uEEEE');
            sb.append(tmp);
        }
        return sb.toString();
    }

    /**
     * Long.toHexString padded with leading zeros to width characters; if
     * leadingzeros is set, longer results are cut to the lowest width digits.
     * a negative width only cuts, without padding.
     */
    public static String toHexString(long i, int width, boolean leadingzeros) {
        String hex = Long.toHexString(i);
        // first, check displacement/padding requirement
        if (width >= 0) {
            while (hex.length() < width)
                hex = "0" + hex;
            if ((hex.length() > width) && leadingzeros)
                hex = hex.substring(hex.length() - width, hex.length());
        } else {
            if (leadingzeros && (hex.length() > -width))
                hex = hex.substring(hex.length() - -width, hex.length());
        }
        return hex;
    }

    /**
     * guess name of currently executing method
     */
    public static String getCurrentMethodName() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        PrintWriter pw = new PrintWriter(baos);
        new Throwable().printStackTrace(pw);
        pw.flush();
        String s = baos.toString();
        pw.close();
        StringTokenizer st = new StringTokenizer(s, "\n");
        st.nextToken(); // the Throwable itself
        st.nextToken(); // Utility.getCurrentMethodName
        s = st.nextToken(); // caller of Utility.getCurrentMethodName
        st = new StringTokenizer(s.trim(), " <(");
        st.nextToken();
        return st.nextToken();
    }

    /**
     * a simple timing utility: startTimer(name) and stopTimer(name) measure
     * a period; periods of the same name are summed up and counted, and
     * getTimerInfoString() lists name, count, total and average per timer.
     */
    /**
     * container that adds up the durations of different start/stop periods for
     * the same timer name
     */
    private static Hashtable            timerTotals   = new Hashtable();
    /** container that holds start times for current set name. */
    private static Hashtable            timerStarts   = new Hashtable();
    /** container that adds up individual counts for each timer set name. */
    private static Hashtable            timerCounts   = new Hashtable();

    public static void startTimer(String which) {
        if (!timerStarts.containsKey(which)) {
            timerStarts.put(which, new Long(System.currentTimeMillis()));
        }
    }

    public static long stopTimer(String which) {
        long stopTime;
        if (!timerStarts.containsKey(which))
            return 0;
        stopTime = System.currentTimeMillis() - ((Long) timerStarts.get(which)).longValue();
        timerStarts.remove(which);

        if (timerTotals.containsKey(which))
            timerTotals.put(which, new Long(((Long) timerTotals.get(which)).longValue() + stopTime));
        else
            timerTotals.put(which, new Long(stopTime));

        if (timerCounts.containsKey(which))
            timerCounts.put(which, new Long(((Long) timerCounts.get(which)).longValue() + 1));
        else
            timerCounts.put(which, new Long(1));

        return stopTime;
    }

    public static void resetTimers() {
        timerTotals = new Hashtable();
        timerStarts = new Hashtable();
        timerCounts = new Hashtable();
    }

    public static void resetTimer(String label) {
        timerTotals.remove(label);
        timerCounts.remove(label);
    }

    public static String getTimerInfoString() {
        StringBuffer info = new StringBuffer();
        for (Enumeration e = timerTotals.keys(); e.hasMoreElements();) {
            String timerkey = (String) e.nextElement();
            info.append(timerkey);
            info.append(" (");
            long count = 0;
            info.append("" + (count = ((Long) timerCounts.get(timerkey)).longValue()));
            info.append(") : ");
            long time = 0;
            info.append("" + (time = ((Long) timerTotals.get(timerkey)).longValue()));
            info.append(" [avg " + (time / count) + "]");
            info.append("\n");
        }
        return info.toString();
    }

    /* detect RTF or binary Word files by their magic numbers */
   
    /**
     * very simple, but very effective magic number test for any RTF file.
     * This method will return TRUE if the magic number bytes match those
     * of an RTF file: '{\rtf' ...
     */
    public static boolean isRTFFile(DiskFile dfile) {
        FileReader fr;
        logger.verbose("checking if {0} is an RTF file...", dfile.toLocalPathString());
        try {
            fr = new FileReader(dfile.toLocalPathString());
            char[] cbuf = new char[6];
            fr.read(cbuf, 0, 5);
            fr.close();
            if ((cbuf[0] == '{') &&
                    (cbuf[1] == '\\') &&
                    (cbuf[2] == 'r') &&
                    (cbuf[3] == 't') &&
                    (cbuf[4] == 'f')) {
                logger.verbose("it *is* an RTF file!");
                return true;
            }
            else {
                logger.verbose("determined it is NOT an RTF file");
                return false;
            }
        } catch (Exception ex) {
            // unreadable file
            return false;
        }
    }

    /**
     *  magic number test for a binary Word .doc file.
     */
    public static boolean isDocFile(DiskFile dfile) {
        logger.verbose("checking if {0} is a .doc binary file...", dfile.toLocalPathString());
        try {
            FileInputStream fin = new FileInputStream(dfile.toLocalPathString());
            byte cbuf[] = new byte[6];
            fin.read(cbuf, 0, 5);
            fin.close();
            logger.detail("the file starts with bytes: " + Byte.toString(cbuf[0]) + "," + Byte.toString(cbuf[1])
                    + "," + Byte.toString(cbuf[2]) + "," + Byte.toString(cbuf[3]) + "," + Byte.toString(cbuf[4]));
            // compare magic numbers
            // .doc magic numbers are 208, 207, 17, 224, and 161
            if ((cbuf[0] == (byte) 208) &&
                    (cbuf[1] == (byte) 207) &&
                    (cbuf[2] == (byte) 17) &&
                    (cbuf[3] == (byte) 224) &&
                    (cbuf[4] == (byte) 161)) {
                logger.verbose("it *is* a .doc binary file!");
                return true;
            }
            else {
                logger.verbose("determined it is NOT a .doc file (start sequence did not match -48,-49,17,-32,-95)");
                return false;
            }

        } catch (Exception ex) {
            // unreadable file
            logger.verbose("checking for .doc failed due to an exception", ex);
            return false;
        }
    }


    /**
     *  magic number test for a .docx/.docm file (a PKZIP archive).
     */
    public static boolean isDocxFile(DiskFile dfile) {
        logger.verbose("checking if {0} is a .docx/.docm binary file...", dfile.toLocalPathString());
        try {
            FileInputStream fin = new FileInputStream(dfile.toLocalPathString());
            byte cbuf[] = new byte[5];
            fin.read(cbuf, 0, 4);
            fin.close();
            logger.detail("the file starts with bytes: " + Byte.toString(cbuf[0]) + "," + Byte.toString(cbuf[1])
                          + "," + Byte.toString(cbuf[2]) + "," + Byte.toString(cbuf[3]));
            // compare magic numbers
            // .docx magic numbers are 80, 75, 3, 4 (PK..)
            if ((cbuf[0] == (byte) 80) &&
                    (cbuf[1] == (byte) 75) &&
                    (cbuf[2] == (byte) 3) &&
                    (cbuf[3] == (byte) 4)) {
                logger.verbose("it *is* a PKZIP file and therefore probably a .docx/*.docm binary file!");
                return true;
            }
            else {
                logger.verbose("determined it is NOT a .docx/.docm file (start sequence did not match 80,75,3,4)");
                return false;
            }

        } catch (Exception ex) {
            // unreadable file
            logger.verbose("checking for .docx failed due to an exception", ex);
            return false;
        }
    }

    /**
     * does this file have a Word-style binary format? It could be either
     * a .doc, .docx, or even a .docm file.
     */
    public static boolean isWordBinaryFile(DiskFile dfile) {
        return (isDocFile(dfile) || isDocxFile(dfile));
    }

    /**
     *  whether a particular file _can_ be Word, that is, it is a Word-style binary file
     *  (.doc, .docx, .docm) or an RTF file.
     */
    public static boolean isWordFile(DiskFile dfile) {
        return (isRTFFile(dfile) || isDocFile(dfile) || isDocxFile(dfile));
    }


    /**
     * RTF files are accepted on every platform, Word binary files only on Windows
     */
    public static boolean isWordFilePlatform(DiskFile dfile) {
        int platform = HostProperties.getHostPlatform();
        return ( isRTFFile(dfile) || isWordBinaryFile(dfile) && (platform == HostProperties.PLATFORM_WINDOWS));
    }

    /**
     * execute command (blocking if wait is true) on host.
     * @param cmd: vector containing command + arguments, one per element
     * @return return value of command, or 0 if not waiting
     */
    public static int executeCommand(Vector cmd, boolean wait, StringBuffer stdout,
            StringBuffer stderr) throws Exception {
        Runtime rt = Runtime.getRuntime();
        Process proc = null;
        String[] execargs = new String[cmd.size()];
        for (int i = 0; i < cmd.size(); i++)
            execargs[i] = cmd.elementAt(i).toString();
        proc = rt.exec(execargs);
        int status = 0;
        if (wait) {
            StreamMunger so = stdout == null ? new StreamMunger(proc.getInputStream(),
                    null, 1, null, null) : new StreamMunger(proc.getInputStream(),
                    stdout, null, null);
            StreamMunger se = stderr == null ? new StreamMunger(proc.getErrorStream(), null,
                    2, null, null) : new StreamMunger(proc.getErrorStream(),
                    stderr, null, null);
            so.start();
            se.start();
            status = proc.waitFor();
            while (so.isAlive() || se.isAlive())
                Thread.sleep(50);
        } else {
            if (stdout == null)
                new StreamMunger(proc.getInputStream(), null, 1, null, null).start();
            else
                new StreamMunger(proc.getInputStream(), stdout, null, null).start();
            if (stderr == null)
                new StreamMunger(proc.getErrorStream(), null, 2, null, null).start();
            else
                new StreamMunger(proc.getErrorStream(), stderr, null, null).start();
            status = 0;
        }
        return status;
    }

    /* serialize an object to a hex string */
    public static String serializeJavaObject(Object obj) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream os = new ObjectOutputStream(baos);
            os.writeObject(obj);
            os.close();
            byte[] b = baos.toByteArray();
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < b.length; i++)
                sb.append(toHexString((long) b[i], 2, true));
            return sb.toString();

        } catch (java.io.IOException ioe) {
            return "";
        }
    }

    /* deserialize an object from a hex string as produced by serializeJavaObject */
    public static Object deserializeJavaObject(String data) {
        try {
            int len = data.length() / 2;
            byte b[] = new byte[len];
            for (int i = 0; i < len; i++)
                b[i] = (byte) Integer.parseInt(data.substring(2 * i, 2 *
                                                              (i + 1)), 16);
            ByteArrayInputStream bais = new ByteArrayInputStream(b);
            ObjectInputStream oi = new ObjectInputStream(bais);
            return oi.readObject();
        } catch (Exception e) {
            return null;
        }
    }

    public static void debugMessage(String line) {
        logger.debug(line);
    }

    public static void infoMessage(String line) {
        logger.info(line);
    }

    public static void errorMessage(String line) {
        logger.error(line);
    }

    public static void warnMessage(String line) {
        logger.warn(line);
    }
    public static void fatalMessage(String line) {
        logger.fatal(line);
    }

    public static void benchmark (int numRuns) {
        long time1 = System.currentTimeMillis();
        long runTime = time1;
        long lastRunTime = time1;
        Utility.infoMessage("benchmark start: " + time1);
        System.out.println("benchmark start: " + time1);
        for (int i=0; i < numRuns;i++) {
            long sum = 0;
            for (long j = 0; j < 10000; j++) {
                for (long k = 0; k < 10000; k++) {
                    if ((j & 0x01) == 0x01) {
                        sum += k;
                    }
                    else {
                        sum -= k;
                    }
                }
            }
            runTime = System.currentTimeMillis();
            Utility.infoMessage("  run #" + (i+1) + ": " + runTime + " (delta: " + (runTime - lastRunTime) + ")");
            System.out.println("  run #" + (i+1) + ": " + runTime + " (delta: " + (runTime - lastRunTime) + ")");
            lastRunTime = runTime;
        }
        Utility.infoMessage("benchmark end: " + runTime + " (total duration: " + (runTime-time1) + ")");
        System.out.println("benchmark end: " + runTime + " (total duration: " + (runTime-time1) + ")");
        
        Runtime rt = Runtime.getRuntime();
        Utility.infoMessage("free memory    : " + (rt.freeMemory() / 1024 / 1024) + " MB");
        Utility.infoMessage("total memory   : " + (rt.totalMemory() / 1024 / 1024) + " MB");
        System.out.println("free memory    : " + (rt.freeMemory() / 1024 / 1024) + " MB");
        System.out.println("total memory   : " + (rt.totalMemory() / 1024 / 1024) + " MB");
    }

    public static String escapeCharacters(String text, String chars, int scheme) {
        switch (scheme) {
            case 0: { // backslash escaping
                String quoteGroup = chars;
                quoteGroup = quoteGroup.replaceAll("\\\\", "");
                quoteGroup = "\\" + quoteGroup;
                for (int i = 0; i < quoteGroup.length(); i++) {
                    text = text.replaceAll("\\u" + Utility.toHexString(quoteGroup.charAt(i), 4, true),
                            Matcher.quoteReplacement("\\" + quoteGroup.charAt(i)));
                }
                break;
            }
            case 1: { // doubling
                for (int i = 0; i < chars.length(); i++) {
                    text = text.replaceAll("\\u" + Utility.toHexString(chars.charAt(i), 4, true),
                            Matcher.quoteReplacement("" + chars.charAt(i) + chars.charAt(i)));
                }
                break;
            }
            case 2: { // XML character data
                text = XMLTools.makePCDATA_XML(text);
                break;
            }
            case 3: { // XML attribute value
                text = XMLTools.makePCDATAAttr_XML(text);
                break;
            }
        }

        return text;
    }

    public static String unescapeCharacters(String text, String chars, int scheme) {
        StringBuffer resultString = new StringBuffer();
        switch (scheme) {
            case 0: { // backslash escaping
                char currentChar;
                boolean isEscaped = false;
                for (int i = 0; i < text.length(); i++) {
                    currentChar = text.charAt(i);
                    switch (currentChar) {
                        case '\\': {
                            if (isEscaped) {
                                if ((chars.length() == 0) || (chars.indexOf(currentChar) != -1)) {
                                    resultString.append(currentChar);
                                } else {
                                    resultString.append("\\");
                                    resultString.append(currentChar);
                                }
                                isEscaped = false;
                            } else {
                                isEscaped = true;
                            }
                            break;
                        }
                        default: {
                            if (isEscaped) {
                                if ((chars.length() == 0) || (chars.indexOf(currentChar) != -1)) {
                                    resultString.append(currentChar);
                                } else {
                                    resultString.append("\\");
                                    resultString.append(currentChar);
                                }
                                isEscaped = false;
                            } else {
                                resultString.append(currentChar);
                                isEscaped = false;
                            }

                        }
                    }
                }
                break;
            }
            case 1: { // doubling
                char currentChar;
                char lastChar = (char) -1;
                for (int i = 0; i < text.length(); i++) {
                    currentChar = text.charAt(i);
                    if (currentChar == lastChar) {
                        if ((chars.length() != 0) && (chars.indexOf(currentChar) == -1)) {
                            resultString.append(currentChar);
                            lastChar = currentChar;
                        } else {
                            lastChar = (char) -1;
                        }
                    } else {
                        resultString.append(currentChar);
                        lastChar = currentChar;
                    }
                }
                break;
            }
            default: {
                resultString.append(text);
                break;
            }
        }

        return resultString.toString();
    }

    public static String prettyPrintBytenumber(long bytes) {
        if (bytes < 4096) {
            return "" + bytes + " Bytes";
        } else if (bytes < 1048576) {
            return "" + (bytes / 1024) + " KB";
        } else if (bytes < 1073741824) {
            return "" + ((bytes * 10 / 1024 / 1024) / 10.0) + " MB";
        } else  {
            return "" + ((bytes * 10 / 1024 / 1024 / 1024) / 10.0) + " GB";
        }

    }

    public static String prettyPrintArray(Object[] array) {
        StringBuffer resultString = new StringBuffer();
        resultString.append("{ ");
        for (int i = 0; i < array.length; i++) {
            Object object = array[i];
            if ((String.class).isAssignableFrom(object.getClass())) {
                resultString.append("\"");
                resultString.append(object.toString());
                resultString.append("\"");
            } else {
                resultString.append(object.toString());
            }
            if (i < array.length - 1) resultString.append(", ");
        }
        resultString.append(" }");
        return resultString.toString();
    }

    public static String serializeExceptionStacktrace(Throwable exceptionToSerialize) {
        StringWriter sw = new StringWriter();
        exceptionToSerialize.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    public static byte[] readDataToByteArray(InputProxy inputProxy) {
        try {
            InputStream stream = inputProxy.getByteStream();
            ByteArrayOutputStream baos = new ByteArrayOutputStream(4096);
            int c;
            while ((c = stream.read()) >= 0) {
                baos.write(c);
            }
            baos.close();
            return baos.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    public static Rectangle ensureVisibleWindowPosition(Rectangle originalRect) {
        Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
        originalRect.setLocation((int) Math.min(d.getWidth() - 60, originalRect.getX()), (int) Math.min(d.getHeight() - 60, originalRect.getY()));
        originalRect.setLocation((int) Math.max(0, originalRect.getX()), (int) Math.max(20, originalRect.getY()));
        return originalRect;
    }
    
    public static int coerceObjectToInt(Object object, int defaultValue) {
        if (object == null) return defaultValue;
        else if (object instanceof Integer) return ((Integer) object).intValue();
        else if (object instanceof Long) return ((Long) object).intValue();
        else if (object instanceof Float) return ((Float) object).intValue();
        else if (object instanceof Double) return ((Double) object).intValue();
        else if (object instanceof Boolean) return ((Boolean) object).booleanValue() ? 1 : 0;
        try {
            return Integer.parseInt(object.toString());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    
    public static String coerceObjectToString(Object object, String defaultValue) {
        try {
            return object.toString();
        } catch (Exception e) {
            return defaultValue;
        }
    }

     public static String toHexString(byte[] bytes) {
        String result = "";
        String stmp="";
        for (int n=0; n<bytes.length; n++) {
          stmp=Integer.toString(bytes[n]&0XFF,16);
          result += ((stmp.length()==1) ? "0"+stmp : stmp);
        }
        return result;
    }

    public static String generateUUID() {
        return UUID.randomUUID().toString().intern();
    }
    
    public static void extractZIP(String filename, String destPath, LogSource logger) throws Exception {
        DiskFile srcfile = new DiskFile(filename);
        DiskFile destdir = new DiskFile(destPath, true);
        if (logger == null) logger = StaticLogger.getLogger();
        logger.verbose("extracting ZIP file " + filename + " to " + destPath + " ...");
        ZipFile zf = new ZipFile(srcfile.getFile());
        String basePath = new File(destdir.toLocalPathString()).getCanonicalPath();
        String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        Enumeration entries = zf.entries();
        while (entries.hasMoreElements()) {
            ZipEntry ze = (ZipEntry) entries.nextElement();
            logger.detail("  extracting: " + ze);
            File f = new File(destdir.toLocalPathString(), ze.getName());
            String targetPath = f.getCanonicalPath();
            if (!targetPath.equals(basePath) && !targetPath.startsWith(basePrefix)) {
                zf.close();
                throw new IOException("ZIP entry " + ze.getName() + " lies outside of " + destPath);
            }
            if (ze.isDirectory()) {
                f.mkdirs();
            }
            else {
                File dir = f.getParentFile();
                if (dir != null) {
                    dir.mkdirs();
                }
                InputStream zipin = zf.getInputStream(ze);
                FileOutputStream fos = new FileOutputStream(f);
                byte[] buf = new byte[1024];
                int n;
                while ((n=zipin.read(buf)) >= 0) {
                    fos.write(buf,0,n);
                }
                zipin.close();
                fos.close();
                OutputProxy.close(null, fos, logger);
            }
        }
        zf.close();
        logger.detail("Done extracting ZIP file " + filename + " to " + destPath + ".");
    }

}
