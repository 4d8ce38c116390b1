/*
 * Reads two configuration texts, the default table first and the including table after it, and
 * parses their concatenation once, in the constructor, into this list of font entries. Each
 * definition line "name[,name...]=properties" adds one entry per name, carrying codepage, Unicode
 * offset, RTF type and rendering hint bits taken from CSS-style properties. "@mode" lines decide
 * whether new entries go to the front, go to the end, or replace the list, and "@font-search-list"
 * names are resolved to entries after all lines are read. Lookups use a three-pass name match, and
 * the per-index getters return fixed fallbacks for bad indexes.
 */
package de.lanrovia.util.enc;

import de.lanrovia.util.IntBox;
import de.lanrovia.util.Pair;
import de.lanrovia.util.Utility;
import de.lanrovia.util.inout.InputProxy;
import de.lanrovia.util.log.LogSource;
import de.lanrovia.util.log.StaticLogger;
import de.lanrovia.util.style.CSS2Parser;
import de.lanrovia.util.style.CSSProperties;
import de.lanrovia.util.style.val.CSSIntValue;
import de.lanrovia.util.style.val.CSSValue;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Stack;
import java.util.StringTokenizer;

/**
 * A configurable font table of standard font types (such as symbol and similar).
 * Mapping from font symbol encoding towards Unicode is supported.
 * @see de.lanrovia.util.enc.FontProxy
 */
public class StandardFontTable extends ArrayList {
        //{{{ Private class MatchingFontEntry
        private class MatchingFontEntry extends FontEntry {
                /**
                 * parseConfig adds only entries of this type, and the lookup methods cast every
                 * element to it, so any other object added to the list would make them throw
                 * ClassCastException.
                 */
                public MatchingFontEntry(String name,
                                         int codepage,
                                         int unicodeOffset,
                                         int renderingHints,
                                         String rtfType) {
                        super(name,codepage,unicodeOffset,renderingHints,rtfType);
                }

                /**
                 * @return the name of this font if the given name matches it,
                 *         otherwise null
                 */
                public String matchName(String name, boolean exactOnly, boolean includePartialCompares) {
                        // With exactOnly the comparison is case-sensitive. Partial matching
                        // accepts a query that starts with or contains the stored name, never the
                        // reverse: stored "Foo" matches the query "Foo Bold", but stored "Foo
                        // Bold" does not match the query "Foo". A null query throws
                        // NullPointerException.
                        if (exactOnly) {
                                if (name.equals(getName())) return getName();
                                if (includePartialCompares) {
                                        if (name.startsWith(getName())) return getName();
                                        if (name.indexOf(getName())>=0) return getName();
                                }
                                return null;
                        } else {
                                // Both sides are lowered with the default locale before comparing,
                                // so "FOO" and "foo" match here but not in the exactOnly branch.
                                if (name.toLowerCase().equals(getName().toLowerCase()))
                                        return getName();
                                if (includePartialCompares) {
                                        if (name.toLowerCase().startsWith(getName().toLowerCase()))
                                                return getName();
                                        if (name.toLowerCase().indexOf(getName().toLowerCase())>=0) return getName();
                                }
                                return null;
                        }
                }
        }
        //}}}

        //{{{ Private member variables
        //{{{ static logger
        private static LogSource logger = StaticLogger.getLogger();
        //}}}

        //{{{ sourceName
        /** the name of the default table this FontTable was constructed from */
        private String sourceName = "";
        //}}}

        //{{{ contents
        /** contents of the included (non-default) configuration */
        private StringBuffer contents = new StringBuffer(6000);
        //}}}

        //{{{ searchList
        private ArrayList searchList = null;
        //}}}

        //{{{ text
        String text = null;
        //}}}

        //{{{ defaultCodepage
        private int defaultCodepage = 1252;
        //}}}
        //}}}

        //{{{ StandardFontTable() constructor
        public StandardFontTable(InputProxy includingTable,
                                 InputProxy defaultTable) {
                // load the defaults first ...
                StringBuffer text = new StringBuffer(6000);

                // A failure while reading the defaults is swallowed and whatever was read before
                // it is kept. sourceName stays empty in that case, because it is set only after
                // the whole stream was read.
                try {
                        Reader br = defaultTable
                                  .getCharacterStream();
                        int read;
                        while ((read=br.read())>=0) text.append((char)read);
                        sourceName = defaultTable.toString();
                } catch (Exception e) {
                }

                // now load the given config file
                try {
                        // The included text also goes into the contents field so that getContents
                        // can return it later. Read errors are ignored here too and leave a
                        // partial or empty text.
                        Reader br = includingTable
                                  .getCharacterStream();
                        int read;
                        while ((read=br.read())>=0) contents.append((char)read);
                } catch (Exception e) {
                }

                // ... then append the contents of the provided file after the defaults
                text.append(contents);

                // The local buffer shadows the field, hence this.text; load parses the field.
                this.text = text.toString();

                // this calls parseConfig
                load();
        }
        //}}}

        //{{{ load() method
        private void load() {
                // The table is filled exactly once, here. Dropping text afterwards frees the
                // concatenated configuration and leaves only contents for getContents.
                parseConfig(text);
                // the text is no longer needed
                text=null;

                // The list's toString prints each entry through FontEntry.toString, e.g.
                // {Foo,cp=1252,uoffs=0,rh=0}.
                logger.verbose("Standard font definitions: \n{0}",this);
        }
        //}}}

        //{{{ parseConfig() method
        private void parseConfig(String text) {
                //             0 ... supplement: append provided definitions, keep an existing search list
                //             1 ... override: insert provided definitions before the current ones
                //             2 ... replace: clear current definitions and append provided ones
                int mode = 1;

                // line #
                int lnr = 0;

                // insertion position for override mode; entries added there
                // are matched before the ones already present
                int ins = 0;

                // The text is round-tripped through the platform default charset so that it can be
                // read line by line. lnr counts the lines itself, starting at 1, for the error
                // messages.
                LineNumberReader lr = new LineNumberReader(
                        new InputStreamReader(
                                new ByteArrayInputStream(text.getBytes())));
                String currentName;
                try {
                        // mode and ins start as override at position 0 and are not reset between
                        // the defaults and the included text. Until a directive changes them,
                        // entries from the whole text are therefore inserted in file order.
                        mainLoop: while ((currentName=lr.readLine())!=null) {
                                lnr++;
                                // Lines shorter than three characters, blank lines included, are
                                // skipped without a log message.
                                if (currentName.length() < 3) {
                                        continue;
                                }
                                // Comment markers count only in column one. A comment line with
                                // leading blanks is handled as a definition line.
                                if (currentName.startsWith("//")) continue;
                                if (currentName.startsWith("#")) continue;

                                if (currentName.startsWith("@")) {
                                        // Directives are recognised by prefix, and the rest of the
                                        // line after the directive word is taken as its argument.
                                        if (currentName.startsWith("@font-search-list")) {
                                                // The names after the directive are split on commas,
                                                // then trimmed and unescaped in the same way as the
                                                // names of a definition line.
                                                StringTokenizer normals = new StringTokenizer(
                                                        currentName.substring("@font-search-list".length()),",",false);
                                                // In supplement mode an earlier search list wins and
                                                // this one is ignored. In the other modes a later
                                                // list replaces the earlier one.
                                                if (mode==0&&searchList!=null) continue mainLoop;

                                                // The list holds plain names at this point. They
                                                // become entries only after all lines are parsed, so
                                                // a list may name fonts that are defined further
                                                // down.
                                                searchList = new ArrayList();

                                                try {
                                                        while (normals.hasMoreTokens()) {
                                                                String name = normals.nextToken().trim();

                                                                // resolve any structured escapes in the string
                                                                // (makes it a *correct* CSS2 string object)
                                                                name = Utility.resolveNumericalEntities(name);
                                                                name = Utility.parseCSS2Identifier(name);

                                                                searchList.add(name);
                                                        }
                                                } catch (Exception e) {
                                                        // A name that fails to parse ends the loop, so the
                                                        // new list keeps only the names before it.
                                                        logger.error("Error in font configuration"+
                                                        " (line "+lnr+"): error in "+
                                                        "@font-search-list"+
                                                        " statement ["+e.toString()+"]");
                                                }
                                                continue mainLoop;
                                        } else if (currentName.startsWith("@mode")) {
                                                // Several options may be given, comma-separated, and
                                                // are applied left to right: "@mode replace,
                                                // supplement" clears the table and then appends the
                                                // following entries.
                                                StringTokenizer normals = new StringTokenizer(
                                                        currentName.substring("@mode".length()),",",false);
                                                try {
                                                        while (normals.hasMoreTokens()) {
                                                                String mword = normals.nextToken().trim();
                                                                if (mword.equals("replace")) {
                                                                        logger.debug("clearing "+
                                                                                "standard fonts due "+
                                                                                "to @mode replace");
                                                                        // replace discards everything defined so far,
                                                                        // defaults included. The following entries are
                                                                        // appended, because mode 2 takes the default branch
                                                                        // of the add switch.
                                                                        mode=2;
                                                                        clear();
                                                                        continue;
                                                                } else if (mword.equals("override")) {
                                                                        // Resetting ins to 0 puts the next entries before
                                                                        // all existing ones, in file order. With [A,B] in
                                                                        // the table, "@mode override" followed by
                                                                        // definitions of C and D gives [C,D,A,B].
                                                                        mode = 1;
                                                                        ins = 0;
                                                                        continue;
                                                                } else if (mword.equals("supplement")) {
                                                                        // supplement appends at the end, so these entries
                                                                        // are matched after all existing ones.
                                                                        mode = 0;
                                                                        continue;
                                                                } else {
                                                                        // An unknown option is logged, and the remaining
                                                                        // options on the line are still read.
                                                                        logger.error("Error in font "+
                                                                                "configuration (line "+
                                                                                lnr+"): error in "+
                                                                                "@mode"+
                                                                                " statement: unknown"+
                                                                                " option '"+mword+
                                                                                "', using default"+
                                                                                " 'override'");
                                                                }
                                                        }
                                                } catch (Exception e) {
                                                        logger.error("Error in font "+
                                                                "configuration (line "+
                                                                lnr+"): error in "+
                                                                "@mode"+
                                                                " statement ["+e.toString()+"]");
                                                }
                                                continue mainLoop;
                                        } else {
                                                // Any other "@" line is logged as a warning and
                                                // skipped.
                                                logger.warn("Error in font "+
                                                        "configuration (line "+
                                                        lnr+"), unknown option: "+
                                                        currentName);
                                                continue;
                                        }
                                }

                                // A definition line has the form "name[,name...]=css-properties".
                                // A line without "=" is logged and skipped.
                                if (currentName.indexOf("=") < 0) {
                                        logger.error("Error in font configuration (line "+
                                                lnr+"), missing '=': "+currentName);
                                        continue;
                                }
                                // The name list is everything before the first '=' and the
                                // property list is everything after it, so any further '='
                                // characters belong to the properties.
                                String normal = currentName
                                        .substring(0, currentName.indexOf(
                                                "="));
                                String characteristics = currentName
                                        .substring(currentName.indexOf("=") + 1);

                                // ok. now we must parse these characteristics
                                ArrayList normals = new ArrayList();

                                // Each comma-separated name becomes its own entry with the same
                                // properties. StringTokenizer drops empty tokens, so "Foo,,Bar"
                                // gives two names.
                                StringTokenizer st = new StringTokenizer(
                                        normal, ",", false);
                                while (st.hasMoreTokens()) {
                                        String name = st.nextToken().trim();

                                        // resolve any structured escapes in the string
                                        // (makes it a *correct* CSS2 string object)
                                        name = Utility.resolveNumericalEntities(name);
                                        // An exception from this name handling is not caught by
                                        // the property handler below. It ends the whole parse
                                        // through the outer catch.
                                        name = Utility.parseCSS2Identifier(name);

                                        normals.add(name);
                                }

                                // These are the values used for properties a line leaves out: the
                                // table's default codepage 1252, offset 0, RTF type "nil" and no
                                // hint bits.
                                int codepage = defaultCodepage;
                                int uoffs = 0;
                                String rtft = "nil";
                                int renderingHints = 0;

                                try {
                                        CSS2Parser parser = new CSS2Parser();
                                        // Each element is a Pair of property name and parsed
                                        // value. Each case casts the value to CSSIntValue or
                                        // CSSValue, and a value of the wrong kind throws
                                        // ClassCastException, which the handler below catches.
                                        Stack characs = parser
                                                .parsePropertyList(characteristics);

                                        for (int i=0;i<characs.size();i++) {
                                                Pair actp = (Pair)characs
                                                        .elementAt(i);
                                                String actpk = actp.first()
                                                        .toString();
                                                // A "-ilx-" prefix is removed, so the prefixed name
                                                // and the bare property name select the same case.
                                                if (actpk.startsWith(
                                                    "-ilx-"))
                                                {
                                                        actpk = actpk.substring(
                                                        "-ilx-".length());
                                                }
                                                // Properties whose id matches none of the cases are
                                                // ignored.
                                                switch (
                                                    CSSProperties
                                                        .translateToId(actpk))
                                                {
                                                        // Any int is stored as given, -1 included, which
                                                        // FontEntry documents as no on-demand Unicode
                                                        // decoding.
                                                        case 254: // codepage
                                                                codepage = ((
                                                                CSSIntValue)
                                                                actp.second())
                                                                .getAsInteger();
                                                                break;
                                                        case 227: // RTF font type
                                                                rtft = ((CSSValue)(actp
                                                                        .second()))
                                                                        .getAsString();
                                                                break;
                                                        // This property sets the Unicode offset. "normal"
                                                        // gives 0, "private" gives 0xF000, and "U-" or "u-"
                                                        // followed by hex digits gives that number, e.g.
                                                        // "U-F000" yields 61440. Any other text leaves the
                                                        // offset unchanged.
                                                        case 228:
                                                                String u =
                                                                ((CSSValue)
                                                                actp.second()).getAsString();
                                                                if (u.equals("normal")) {
                                                                        uoffs = 0;
                                                                        break;
                                                                }
                                                                if (u.equals("private")) {
                                                                        uoffs = 0xF000;
                                                                        break;
                                                                }
                                                                if (!(u.startsWith("U-")
                                                                    ||u.startsWith("u-"))) {
                                                                        break;
                                                                }
                                                                try {
                                                                        uoffs = Integer
                                                                                .parseInt(u
                                                                                        .substring(2),16);
                                                                } catch (Exception e2) {
                                                                        // An unparsable hex part is logged, and the offset
                                                                        // keeps its previous value.
                                                                        logger.error("Error while "+
                                                                                "processing the standard font "+
                                                                                "configuration, line #"+lnr+
                                                                                ", property "+actp
                                                                                        .first()
                                                                                        .toString()+
                                                                                ": "+e2.getMessage());
                                                                }
                                                                break;
                                                        // Bit 0 (value 1) is set only by "always"; "auto"
                                                        // and any other value clear it.
                                                        case 274:
                                                                String hint =
                                                                ((CSSValue)actp.second()).getAsString();
                                                                if (hint.equals("auto")) {
                                                                        renderingHints &= ~1;
                                                                        break;
                                                                }
                                                                if (hint.equals("always")) {
                                                                        renderingHints |= 1;
                                                                        break;
                                                                }
                                                                renderingHints &= ~1;
                                                                break;
                                                        // Bits 1 and 2 (values 2 and 4) are ORed in by
                                                        // "font" and "field", and "auto" or any other value
                                                        // clears both. Repeated properties accumulate:
                                                        // "field" followed by "font" gives 6.
                                                        case 275:
                                                                hint =
                                                                ((CSSValue)actp.second()).getAsString();
                                                                if (hint.equals("auto")) {
                                                                        renderingHints &= ~6;
                                                                        break;
                                                                }
                                                                if (hint.equals("field")) {
                                                                        renderingHints |= 4;
                                                                        break;
                                                                }
                                                                if (hint.equals("font")) {
                                                                        renderingHints |= 2;
                                                                        break;
                                                                }
                                                                renderingHints &= ~6;
                                                                break;
                                                }
                                        }
                                } catch (Exception e) {
                                        // When a property fails, the remaining properties of the
                                        // line are skipped. The entries are still created below
                                        // with the values gathered so far.
                                        e.printStackTrace();
                                        System.out.println(e);
                                        logger.error("Error while processing the standard font "+
                                                              "configuration, line #"+lnr+": "+e.getMessage());
                                }

                                for (int k = 0; k < normals.size(); k++) {
                                        MatchingFontEntry fe = new MatchingFontEntry(
                                                (String) normals.get(k),
                                                codepage,
                                                uoffs,
                                                renderingHints,
                                                rtft);
                                        switch(mode) {
                                                // Supplement, replace and any other mode value
                                                // append at the end.
                                                case 0: default:
                                                        add(fe);
                                                        break;
                                                // Override inserts at ins and then advances it, so
                                                // the names of one line keep their order: names X
                                                // and Y with ins at 0 land at positions 0 and 1.
                                                case 1:
                                                        add(ins++,fe);
                                                        break;
                                        }
                                }
                        }
                } catch (Exception e) {
                        // parsing stops at the first unexpected error
                        logger.error("Error while processing the standard font "+
                                "configuration, line #"+lnr+": "+e.toString());
                }

                // construct search list
                ArrayList localCopy = new ArrayList();
                // The search list is built even when parsing stopped early. Without a search list
                // the result is an empty list, so getSearchList does not return null after
                // construction.
                if (searchList==null) searchList = new ArrayList();
                for (int i=0;i<searchList.size();i++) {
                        // Names are resolved with the same three-pass match as the lookups, so a
                        // partial match counts. Names that match nothing are dropped silently, and
                        // two names matching the same entry add that entry twice.
                        int index = findFontIndex((String)searchList.get(i));
                        if (index>-1) localCopy.add(get(index));
                }
                // From here on, the search list holds font entries, not names.
                searchList = localCopy;
        }
        //}}}

        //{{{ resolveFontName() method
        public String resolveFontName(String name) {
                // The result is the stored name of the matching entry, not the query: the query
                // "FOO BOLD" against an entry "Foo" returns "Foo" in the third pass. The result is
                // null when nothing matches.
                String g = null;
                logger.debug("looking up font name ''{0}'' in fonttable of"+
                        " size {1}",name,IntBox.getCached(size()));
                // pass one: exact name compare
                for (int i=0;i<size();i++) {
                        // Each pass scans the whole table before the next, looser pass starts. An
                        // exact match anywhere therefore beats an earlier case-insensitive match,
                        // and within one pass the earliest entry wins, which is why override mode
                        // places entries at the front.
                        if ((g=((MatchingFontEntry)get(i)).matchName(name,true,false))!=null) {
                                return g;
                        }
                }

                // pass two: case insensitive name compare
                for (int i=0;i<size();i++) {
                        if ((g=((MatchingFontEntry)get(i)).matchName(name,false,false))!=null) {
                                return g;
                        }
                }

                // pass three: partial case insensitive name compare
                for (int i=0;i<size();i++) {
                        if ((g=((MatchingFontEntry)get(i)).matchName(name,false,true))!=null) {
                                return g;
                        }
                }
                return null;
        }
        //}}}

        //{{{ findFontIndex() method
        public int findFontIndex(String name) {
                // Uses the same passes and order as resolveFontName but yields the position, or -1
                // when no entry matches.
                logger.debug("looking up font name ''{0}'' in fonttable of"+
                        " size {1}",name,IntBox.getCached(size()));
                // pass one: exact name compare
                for (int i=0;i<size();i++) {
                        if (((MatchingFontEntry)get(i)).matchName(name,true,false)!=null) {
                                return i;
                        }
                }

                // pass two: case insensitive name compare
                for (int i=0;i<size();i++) {
                        if (((MatchingFontEntry)get(i)).matchName(name,false,false)!=null) {
                                return i;
                        }
                }

                // pass three: partial case insensitive name compare
                for (int i=0;i<size();i++) {
                        if (((MatchingFontEntry)get(i)).matchName(name,false,true)!=null) {
                                return i;
                        }
                }
                return -1;
        }
        //}}}

        //{{{ getCodepage() method
        public int getCodepage(int index) {
                try {
                        return ((MatchingFontEntry) get(index))
                                .getCodepage();
                } catch (Exception e) {
                        // An index out of range makes get throw and yields -1. A negative index is
                        // not logged, so the -1 that findFontIndex returns for an unknown name can
                        // be passed straight in.
                        if (index >= 0) {
                                logger.error("while trying to retrieve codepage of"+
                                " standard font #"+index+": "+e.getMessage());
                        }
                        // The fallback is the same value FontEntry uses for a font without a
                        // codepage.
                        return -1;
                }
        }
        //}}}

        //{{{ getRtfType() method
        public String getRtfType(int index) {
                try {
                        return ((MatchingFontEntry) get(index)).getRtfType();
                } catch (Exception e) {
                        // Indexes are handled as in getCodepage, and the fallback equals the
                        // default RTF type of parsed entries.
                        if (index >= 0) {
                                logger.error("while trying to retrieve RTF type of"+
                                " standard font #"+index+": "+e.getMessage());
                        }
                        return "nil";
                }
        }
        //}}}

        //{{{ getUnicodeOffset() method
        public int getUnicodeOffset(int index) {
                try {
                        return ((MatchingFontEntry) get(index))
                                .getUnicodeOffset();
                } catch (Exception e) {
                        if (index >= 0) {
                                logger.error("while trying to retrieve Unicode Offset of"+
                                " standard font #"+index+": "+e.getMessage());
                        }
                        // The fallback 0 is the same offset a line without an offset property
                        // gets.
                        return 0;
                }
        }
        //}}}

        //{{{ getRenderingHints() method
        public int getRenderingHints(int index) {
                try {
                        return ((MatchingFontEntry) get(index)).getRenderingHints();
                } catch (Exception e) {
                        if (index >= 0) {
                                logger.error("while trying to retrieve rendering hints of"+
                                " standard font #"+index+": "+e.getMessage());
                        }
                        // The fallback 0 means no hint bits.
                        return 0;
                }
        }
        //}}}

        //{{{ getSearchList() method
        public ArrayList getSearchList() {
                // After construction this holds the matched entries, not the configured names. The
                // list itself is returned, so changes made by the caller affect later calls.
                return searchList;
        }
        //}}}

        //{{{ getFont() method
        public FontProxy getFont(String name) {
                // Uses the same three passes, so the returned entry may match the name only
                // partly. It is the table's own object, so setMarked on it changes state that
                // other users of the table see.
                int index = findFontIndex(name);
                if (index!=-1) {
                        return (FontProxy) get(index);
                }
                logger.error("cannot create FontProxy for requested or similarly named "+
                	"font "+name);
                // null after logging an error, so callers must check the result.
                return null;
        }
        //}}}

        //{{{ getContents() method
        /**
         * @return the included configuration text with "\n" line endings
         */
        public final String getContents() {
                // The defaults are not included, because contents receives only the second stream.
                return Utility.convertLineEndings(
                        contents.toString(), "\n");
        }
        //}}}
}
