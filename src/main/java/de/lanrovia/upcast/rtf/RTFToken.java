/*
 * Represents one token of an RTF control-word stream as an integer type code plus a value, a
 * parameter, a destination flag, an enabled flag and its text. A token is built from numeric codes
 * through a constructor, which gives brace types 4 and 5 the text "{" and "}", or is filled in by
 * setKeyword. setKeyword routes the name through a switch on its first character to a fixed code
 * and flags some names as destinations. The static useAltPadOrder switch is read during lookup, so
 * its setting at call time decides which codes four cell padding keywords get, for every token.
 */
package de.lanrovia.upcast.rtf;

/**
 * Plain mutable holder: every field can be rewritten after construction, and since equals and
 * hashCode are not overridden, two tokens with equal fields are still different objects. The only
 * logic is the keyword table in lookupKeyword, which writes type, destination and text but leaves
 * value, param and enabled alone.
 */
public class RTFToken {
    /**
     * Numeric kind of the token. Keyword lookup yields codes from 100 to 1072, plus the small
     * codes 3, 4, 5, 6 and 50 for a handful of special names. A fresh default token holds 0, and a
     * name with no match leaves whatever code was already here.
     */
    private int type;
    /**
     * Numeric value supplied by the caller; lookup never writes it. The two-argument constructor
     * also copies it into param, so for new RTFToken(116, 3) both value and param read 3.
     */
    private int value;
    /**
     * Independent of value except in the two-argument constructor. Only the constructors and
     * setParam write it, and toString does not print it.
     */
    private int param;
    /**
     * True when a keyword lookup matched a destination name, or when set directly. Lookup only
     * ever sets it to true, so a token reused for a second keyword keeps true from an earlier
     * destination even if the new keyword is not one; after construction only
     * setDestination(false) clears it.
     */
    private boolean destination;
    /**
     * Starts true for every constructor through this initialiser. Only setEnabled changes it, and
     * nothing else in this class reads it, so it has no effect on lookup or on toString.
     */
    private boolean enabled = true;
    /**
     * Starts empty. The two- and three-argument constructors set it to "{" or "}" for types 4 and
     * 5, and a keyword lookup replaces it with the exact name passed in, whether or not the name
     * matched.
     */
    private String text = "";

    // Selects which of the two code assignments is used for the clpad* keywords
    public static boolean useAltPadOrder = true;

    /**
     * Empty token: type, value and param 0, destination false, and from the field initialisers
     * text "" and enabled true. Its toString is "[0] 0". It is a natural starting point for
     * setKeyword, and a name that fails to match leaves type at 0.
     */
    public RTFToken() {
        type = 0;
        value = 0;
        param = 0;
        destination = false;
    }

    /**
     * Builds a token from a type code and a value and copies the value into param as well, so the
     * two stay equal until one is changed. Example: new RTFToken(4, 0) has text "{", value 0,
     * param 0 and prints "{[4] 0".
     */
    public RTFToken(int typeArg, int valueArg) {
        type = typeArg;
        value = valueArg;
        // param mirrors value here; only the three-argument constructor or setParam can give the
        // two different numbers.
        param = value;
        destination = false;
        // Types 4 and 5 are the brace codes that lookupKeyword also gives to "{" and "}", so a
        // brace token has the same text whichever way it was made. Any other type keeps the empty
        // text.
        if (type == 4) {
            text = "{";
        } else if (type == 5) {
            text = "}";
        }
    }

    /**
     * Same as the two-argument form except that param comes from its own argument; new RTFToken(5,
     * 1, 9) has text "}", value 1 and param 9.
     */
    public RTFToken(int typeArg, int valueArg, int paramArg) {
        type = typeArg;
        value = valueArg;
        param = paramArg;
        destination = false;
        // Repeats the brace text rule of the two-argument constructor; types other than 4 and 5
        // leave text empty.
        if (type == 4) {
            text = "{";
        } else if (type == 5) {
            text = "}";
        }
    }

    /**
     * Overwrites the code only. Text is not updated, so setType(4) on a default token gives type 4
     * with empty text rather than "{".
     */
    public void setType(int typeArg) {
        type = typeArg;
    }

    /**
     * Resolves the keyword through lookupKeyword, which may set type and destination and always
     * sets text on return; value and param are left as they were. An empty string or null fails
     * inside the lookup before text is written, so the token is unchanged in that case.
     */
    public void setKeyword(String keyword) {
        lookupKeyword(keyword);
    }

    public int getType() {
        return type;
    }

    /**
     * Replaces the text without touching type, so text and type can be made to disagree, for
     * example type 4 with text "x".
     */
    public void setText(String textArg) {
        text = textArg;
    }

    /**
     * Sets value alone; unlike the two-argument constructor it does not copy the number into
     * param.
     */
    public void setValue(int valueArg) {
        value = valueArg;
    }

    public int getValue() {
        return value;
    }

    /**
     * Sets param alone; value is unchanged.
     */
    public void setParam(int paramArg) {
        param = paramArg;
    }

    public int getParam() {
        return param;
    }

    /**
     * Reports the flag written by lookup, a constructor or setDestination; it can stay true across
     * several lookups on the same token.
     */
    public boolean isDestination() {
        return destination;
    }

    /**
     * Lets a caller clear the flag, which lookup never does, or set it on a token built from
     * numeric codes.
     */
    public void setDestination(boolean destinationArg) {
        destination = destinationArg;
    }

    /**
     * Empty for a default token and for a numeric token whose type is neither 4 nor 5.
     */
    public String getText() {
        return text;
    }

    /**
     * Joins text, the type code in square brackets and the value, e.g. "par[116] 0" after
     * setKeyword("par") on a default token, or "{[4] 0" for new RTFToken(4, 0). The char '[' is
     * appended as a character because the left operand is already a String; param, destination and
     * enabled are not shown.
     */
    public String toString() {
        return getText()
                + '[' + getType() + "] " + getValue();
    }

    /**
     * Nothing in this class depends on this flag.
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Sets the flag without changing any other field.
     */
    public void setEnabled(boolean paramEnabled) {
        enabled = paramEnabled;
    }

    /**
     * Maps a control-word name to a type code. The switch picks a bucket by the first character,
     * and inside it each name has its own if with compareTo(...) == 0, which is true only for an
     * exact, case-sensitive match, so "brdrdash" does not also match "brdrdashd". There is no
     * else, so every test in the bucket runs even after a hit. A hit sets type and, for
     * destination names, destination = true; a miss leaves both untouched. Text is set to the
     * input after the switch in either case.
     */
    private void lookupKeyword(String keyword) {
        // charAt(0) throws StringIndexOutOfBoundsException for "" and NullPointerException for
        // null, so such input changes nothing. Only lower-case a to z have case labels; an
        // upper-case, digit or punctuation first character goes to default, which is why
        // "Asterisk" and "C" are handled there and not under 'a' or 'c'.
        switch (keyword.charAt(0)) {
            // Example: setKeyword("annotation") lands here and matches the fourth test, which sets
            // destination and type 357. The remaining tests in this case still run without effect,
            // then the break is reached.
            case 'a':
                if (keyword.compareTo("additive") == 0) {
                    type = 171;
                }
                if (keyword.compareTo("adjustright") == 0) {
                    type = 167;
                }
                if (keyword.compareTo("animtext") == 0) {
                    type = 225;
                }
                if (keyword.compareTo("annotation") == 0) {
                    // annotation, author, atnid, atnauthor, aftnsep and aftnsepc are the
                    // destination names in this bucket; the others leave destination as it was.
                    destination = true;
                    type = 357;
                }
                if (keyword.compareTo("ansi") == 0) {
                    type = 133;
                }
                // absh and absw take 706 and 707, the codes just after picscaley's 0x2C1 (705) in
                // the 'p' bucket, so neighbouring codes can come from different buckets.
                if (keyword.compareTo("absh") == 0) {
                    type = 706;
                }
                if (keyword.compareTo("absw") == 0) {
                    type = 707;
                }
                if (keyword.compareTo("ansicpg") == 0) {
                    type = 134;
                }
                if (keyword.compareTo("author") == 0) {
                    destination = true;
                    type = 106;
                }
                if (keyword.compareTo("atnid") == 0) {
                    destination = true;
                    type = 752;
                }
                if (keyword.compareTo("atnauthor") == 0) {
                    destination = true;
                    type = 753;
                }
                if (keyword.compareTo("aftnsep") == 0) {
                    destination = true;
                    type = 639;
                }
                if (keyword.compareTo("aftnsepc") == 0) {
                    destination = true;
                    type = 640;
                }
                // aenddoc maps to 196, far from enddoc 929 in the 'e' bucket and from aendnotes
                // 930.
                if (keyword.compareTo("aenddoc") == 0) {
                    type = 196;
                }
                if (keyword.compareTo("aendnotes") == 0) {
                    type = 930;
                }
                // The names from aftnrstpg to aftnnchi take the consecutive codes 904 to 912 in
                // the order they are tested.
                if (keyword.compareTo("aftnrstpg") == 0) {
                    type = 904;
                }
                if (keyword.compareTo("aftnnar") == 0) {
                    type = 905;
                }
                if (keyword.compareTo("aftnncnum") == 0) {
                    type = 906;
                }
                if (keyword.compareTo("aftnnrlc") == 0) {
                    type = 907;
                }
                if (keyword.compareTo("aftnnruc") == 0) {
                    type = 908;
                }
                if (keyword.compareTo("aftnnalc") == 0) {
                    type = 909;
                }
                if (keyword.compareTo("aftnnauc") == 0) {
                    type = 910;
                }
                if (keyword.compareTo("aftnndbnum") == 0) {
                    type = 911;
                }
                if (keyword.compareTo("aftnnchi") == 0) {
                    type = 912;
                }
                // aftnrestart, aftnrstcont, aftnbj and aftntj continue at 924 to 927. aftnstart
                // jumps to 1029, next to ftnstart 1028, sftnstart 1030 and saftnstart 1031 in
                // other buckets.
                if (keyword.compareTo("aftnrestart") == 0) {
                    type = 924;
                }
                if (keyword.compareTo("aftnrstcont") == 0) {
                    type = 925;
                }
                if (keyword.compareTo("aftnbj") == 0) {
                    type = 926;
                }
                if (keyword.compareTo("aftntj") == 0) {
                    type = 927;
                }
                if (keyword.compareTo("aftnstart") == 0) {
                    type = 1029;
                }
                // "af" is tested last here; with exact matching its position makes no difference.
                // It gets 992, beside dbch 993 and loch 994.
                if (keyword.compareTo("af") == 0) {
                    type = 992;
                }
                // Each case ends with break, so after a bucket's tests control goes straight to
                // the text assignment and never into the next letter's tests.
                break;
            // background, bkmkend, bkmkstart, blipuid and buptim are the names in this bucket that
            // set destination.
            case 'b':
                if (keyword.compareTo("b") == 0) {
                    type = 123;
                }
                if (keyword.compareTo("background") == 0) {
                    destination = true;
                    type = 641;
                }
                if (keyword.compareTo("bkmkend") == 0) {
                    // bkmkend is 341 and bkmkstart 340, so the end name's code sits one above the
                    // start name's even though it is tested first.
                    destination = true;
                    type = 341;
                }
                if (keyword.compareTo("bkmkstart") == 0) {
                    destination = true;
                    type = 340;
                }
                if (keyword.compareTo("blipuid") == 0) {
                    destination = true;
                    type = 324;
                }
                if (keyword.compareTo("blue") == 0) {
                    type = 164;
                }
                // box 363 sits between the codes brdrt 359, brdrb 360, brdrl 361, brdrr 362 and
                // the run that starts at brdrth 364.
                if (keyword.compareTo("box") == 0) {
                    type = 363;
                }
                if (keyword.compareTo("brdrt") == 0) {
                    type = 359;
                }
                if (keyword.compareTo("brdrb") == 0) {
                    type = 360;
                }
                if (keyword.compareTo("brdrl") == 0) {
                    type = 361;
                }
                if (keyword.compareTo("brdrr") == 0) {
                    type = 362;
                }
                // brdrth through brdrengrave take the consecutive codes 364 to 388 in test order,
                // and brsp, tested further down, follows with 389.
                if (keyword.compareTo("brdrth") == 0) {
                    type = 364;
                }
                if (keyword.compareTo("brdrs") == 0) {
                    type = 365;
                }
                if (keyword.compareTo("brdrsh") == 0) {
                    type = 366;
                }
                if (keyword.compareTo("brdrdb") == 0) {
                    type = 367;
                }
                if (keyword.compareTo("brdrdot") == 0) {
                    type = 368;
                }
                if (keyword.compareTo("brdrdash") == 0) {
                    type = 369;
                }
                if (keyword.compareTo("brdrhair") == 0) {
                    type = 370;
                }
                // Several names share a prefix: brdrdash 369, brdrdashsm 371, brdrdashd 372 and
                // brdrdashdd 373. Exact matching keeps them apart, so the order of these tests
                // does not matter.
                if (keyword.compareTo("brdrdashsm") == 0) {
                    type = 371;
                }
                if (keyword.compareTo("brdrdashd") == 0) {
                    type = 372;
                }
                if (keyword.compareTo("brdrdashdd") == 0) {
                    type = 373;
                }
                if (keyword.compareTo("brdrtriple") == 0) {
                    type = 374;
                }
                if (keyword.compareTo("brdrtnthsg") == 0) {
                    type = 375;
                }
                if (keyword.compareTo("brdrthtnsg") == 0) {
                    type = 376;
                }
                if (keyword.compareTo("brdrtnthtnsg") == 0) {
                    type = 377;
                }
                if (keyword.compareTo("brdrtnthmg") == 0) {
                    type = 378;
                }
                if (keyword.compareTo("brdrthtnmg") == 0) {
                    type = 379;
                }
                if (keyword.compareTo("brdrtnthtnmg") == 0) {
                    type = 380;
                }
                if (keyword.compareTo("brdrtnthlg") == 0) {
                    type = 381;
                }
                if (keyword.compareTo("brdrthtnlg") == 0) {
                    type = 382;
                }
                if (keyword.compareTo("brdrtnthtnlg") == 0) {
                    type = 383;
                }
                if (keyword.compareTo("brdrwavy") == 0) {
                    type = 384;
                }
                if (keyword.compareTo("brdrwavydb") == 0) {
                    type = 385;
                }
                if (keyword.compareTo("brdrdashdotstr") == 0) {
                    type = 386;
                }
                if (keyword.compareTo("brdremboss") == 0) {
                    type = 387;
                }
                if (keyword.compareTo("brdrengrave") == 0) {
                    type = 388;
                }
                // brdrnone and the names from brdrinset to brdrbar use 723 to 730, while brdrnil
                // 766, brdrtbl 986 and brdrart 1071 stand apart from that run.
                if (keyword.compareTo("brdrnone") == 0) {
                    type = 723;
                }
                if (keyword.compareTo("brdrnil") == 0) {
                    type = 766;
                }
                if (keyword.compareTo("brdrtbl") == 0) {
                    type = 986;
                }
                if (keyword.compareTo("brdrinset") == 0) {
                    type = 724;
                }
                if (keyword.compareTo("brdroutset") == 0) {
                    type = 725;
                }
                if (keyword.compareTo("brdrframe") == 0) {
                    type = 726;
                }
                if (keyword.compareTo("brdrw") == 0) {
                    type = 727;
                }
                if (keyword.compareTo("brdrcf") == 0) {
                    type = 728;
                }
                if (keyword.compareTo("brdrart") == 0) {
                    type = 1071;
                }
                if (keyword.compareTo("brdrbtw") == 0) {
                    type = 729;
                }
                if (keyword.compareTo("brdrbar") == 0) {
                    type = 730;
                }
                if (keyword.compareTo("brsp") == 0) {
                    type = 389;
                }
                // bullet is 239, just before the run endash 240, emdash 241, lquote 242, rquote
                // 243 and ldblquote 244 from other buckets.
                if (keyword.compareTo("bullet") == 0) {
                    type = 239;
                }
                // buptim is a destination with 642, inside the 635 to 657 block whose names all
                // set destination.
                if (keyword.compareTo("buptim") == 0) {
                    destination = true;
                    type = 642;
                }
                // bghoriz through bgdkdcross take 946 to 957 in order. The clbg names (606 to
                // 617), the rawclbg names (932 to 943) and the chbg names (962 to 973) repeat the
                // same twelve-step sequence of suffixes at other bases.
                if (keyword.compareTo("bghoriz") == 0) {
                    type = 946;
                }
                if (keyword.compareTo("bgvert") == 0) {
                    type = 947;
                }
                if (keyword.compareTo("bgfdiag") == 0) {
                    type = 948;
                }
                if (keyword.compareTo("bgbdiag") == 0) {
                    type = 949;
                }
                if (keyword.compareTo("bgcross") == 0) {
                    type = 950;
                }
                if (keyword.compareTo("bgdcross") == 0) {
                    type = 951;
                }
                if (keyword.compareTo("bgdkhoriz") == 0) {
                    type = 952;
                }
                if (keyword.compareTo("bgdkvert") == 0) {
                    type = 953;
                }
                if (keyword.compareTo("bgdkfdiag") == 0) {
                    type = 954;
                }
                if (keyword.compareTo("bgdkbdiag") == 0) {
                    type = 955;
                }
                if (keyword.compareTo("bgdkcross") == 0) {
                    type = 956;
                }
                if (keyword.compareTo("bgdkdcross") == 0) {
                    type = 957;
                }
                // bxe is 958 and the 'i' bucket's ixe is 959, straight after the bg names.
                if (keyword.compareTo("bxe") == 0) {
                    type = 958;
                }
                break;
            // category, colortbl, company, comment and creatim are the destination names in this
            // bucket. It also holds the clpad names whose codes depend on useAltPadOrder.
            case 'c':
                if (keyword.compareTo("caps") == 0) {
                    type = 159;
                }
                if (keyword.compareTo("category") == 0) {
                    destination = true;
                    type = 394;
                }
                // cb 234 and cchs 237 bracket rtlch 235 and ltrch 236 from the 'r' and 'l'
                // buckets.
                if (keyword.compareTo("cb") == 0) {
                    type = 234;
                }
                if (keyword.compareTo("cchs") == 0) {
                    type = 237;
                }
                // cell 121 sits with intbl 120 and row 122 from other buckets; cellx, a different
                // exact name, gets 354.
                if (keyword.compareTo("cell") == 0) {
                    type = 121;
                }
                if (keyword.compareTo("cellx") == 0) {
                    type = 354;
                }
                if (keyword.compareTo("cf") == 0) {
                    type = 144;
                }
                if (keyword.compareTo("cgrid") == 0) {
                    type = 169;
                }
                if (keyword.compareTo("charscalex") == 0) {
                    type = 226;
                }
                // chftn is 128, among the low codes, while chdate 623, chdpl 797, chdpa 798, chpgn
                // 799, chatn 801 and chtime 802 are spread out; chtime is tested before chatn yet
                // has the higher code.
                if (keyword.compareTo("chftn") == 0) {
                    type = 128;
                }
                if (keyword.compareTo("chdate") == 0) {
                    type = 623;
                }
                if (keyword.compareTo("chdpl") == 0) {
                    type = 797;
                }
                if (keyword.compareTo("chdpa") == 0) {
                    type = 798;
                }
                if (keyword.compareTo("chpgn") == 0) {
                    type = 799;
                }
                if (keyword.compareTo("chtime") == 0) {
                    type = 802;
                }
                if (keyword.compareTo("chatn") == 0) {
                    type = 801;
                }
                // chbrdr 731 follows the run that ends at brdrbar 730.
                if (keyword.compareTo("chbrdr") == 0) {
                    type = 731;
                }
                // clmgf, clmrg, clvmgf and clvmrg take 350 to 353 in test order, and cellx 354
                // follows from its own test above.
                if (keyword.compareTo("clmgf") == 0) {
                    type = 350;
                }
                if (keyword.compareTo("clmrg") == 0) {
                    type = 351;
                }
                if (keyword.compareTo("clvmgf") == 0) {
                    type = 352;
                }
                if (keyword.compareTo("clvmrg") == 0) {
                    type = 353;
                }
                // clwWidth and clftsWidth contain an upper-case W and only match with exactly that
                // casing. They take 1067 and 1068, next to trwWidth 1069 and trftsWidth 1070.
                if (keyword.compareTo("clwWidth") == 0) {
                    type = 1067;
                }
                if (keyword.compareTo("clftsWidth") == 0) {
                    type = 1068;
                }
                // These are tested in the order b, t, r, l, but the codes run clbrdrb 601, clbrdrt
                // 602, clbrdrl 603, clbrdrr 604, so code order cannot be read off test order.
                if (keyword.compareTo("clbrdrb") == 0) {
                    type = 601;
                }
                if (keyword.compareTo("clbrdrt") == 0) {
                    type = 602;
                }
                if (keyword.compareTo("clbrdrr") == 0) {
                    type = 604;
                }
                if (keyword.compareTo("clbrdrl") == 0) {
                    type = 603;
                }
                // cldglu and cldgll take 1060 and 1061, straight after noproof 1059.
                if (keyword.compareTo("cldglu") == 0) {
                    type = 1060;
                }
                if (keyword.compareTo("cldgll") == 0) {
                    type = 1061;
                }
                // clshdng is 605, closing the 601 to 605 run, while clshdngraw jumps to 931, just
                // below the rawclbg codes.
                if (keyword.compareTo("clshdng") == 0) {
                    type = 605;
                }
                if (keyword.compareTo("clshdngraw") == 0) {
                    type = 931;
                }
                // The twelve clbg names run 606 to 617 in test order.
                if (keyword.compareTo("clbghoriz") == 0) {
                    type = 606;
                }
                if (keyword.compareTo("clbgvert") == 0) {
                    type = 607;
                }
                if (keyword.compareTo("clbgfdiag") == 0) {
                    type = 608;
                }
                if (keyword.compareTo("clbgbdiag") == 0) {
                    type = 609;
                }
                if (keyword.compareTo("clbgcross") == 0) {
                    type = 610;
                }
                if (keyword.compareTo("clbgdcross") == 0) {
                    type = 611;
                }
                if (keyword.compareTo("clbgdkhor") == 0) {
                    type = 612;
                }
                if (keyword.compareTo("clbgdkvert") == 0) {
                    type = 613;
                }
                if (keyword.compareTo("clbgdkfdiag") == 0) {
                    type = 614;
                }
                if (keyword.compareTo("clbgdkbdiag") == 0) {
                    type = 615;
                }
                if (keyword.compareTo("clbgdkcross") == 0) {
                    type = 616;
                }
                if (keyword.compareTo("clbgdkdcross") == 0) {
                    type = 617;
                }
                // The padding names outside the switchable block are fixed: clpadb 686, clpadr
                // 689, clpadfb 0x2B2 (690) and, after the block, clpadfr 0x2B5 (693).
                if (keyword.compareTo("clpadb") == 0) {
                    type = 686;
                }
                if (keyword.compareTo("clpadr") == 0) {
                    type = 689;
                }
                if (keyword.compareTo("clpadfb") == 0) {
                    type = 0x2B2;
                }
                // Reads the static flag at call time. With it true: clpadft 0x2B4 (692), clpadfl
                // 0x2B3 (691), clpadt 0x2B0 (688), clpadl 0x2AF (687). Either way the same four
                // codes are used, only paired with different names, so each clpad name still gets
                // its own code.
                if (useAltPadOrder) {
                    if (keyword.compareTo("clpadft") == 0) {
                        type = 0x2B4;
                    }
                    if (keyword.compareTo("clpadfl") == 0) {
                        type = 0x2B3;
                    }
                    if (keyword.compareTo("clpadt") == 0) {
                        type = 0x2B0;
                    }
                    if (keyword.compareTo("clpadl") == 0) {
                        type = 0x2AF;
                    }
                } else {
                    // With the flag false the pairs swap: clpadft 691, clpadfl 692, clpadt 687,
                    // clpadl 688. A keyword resolved before the flag changed keeps the code it was
                    // given.
                    if (keyword.compareTo("clpadft") == 0) {
                        type = 0x2B3;
                    }
                    if (keyword.compareTo("clpadfl") == 0) {
                        type = 0x2B4;
                    }
                    if (keyword.compareTo("clpadt") == 0) {
                        type = 0x2AF;
                    }
                    if (keyword.compareTo("clpadl") == 0) {
                        type = 0x2B0;
                    }
                }
                // clpadfr is outside the switchable block, so it is 0x2B5 (693) whatever the flag
                // says.
                if (keyword.compareTo("clpadfr") == 0) {
                    type = 0x2B5;
                }
                // These three are tested in the order t, b, c but coded clvertalt 618, clvertalc
                // 619, clvertalb 620.
                if (keyword.compareTo("clvertalt") == 0) {
                    type = 618;
                }
                if (keyword.compareTo("clvertalb") == 0) {
                    type = 620;
                }
                if (keyword.compareTo("clvertalc") == 0) {
                    type = 619;
                }
                // cltxlrtb to cltxtbrlv take 1042 to 1046; the frmtx names in the 'f' bucket
                // repeat the same five suffixes at 1048 to 1052.
                if (keyword.compareTo("cltxlrtb") == 0) {
                    type = 1042;
                }
                if (keyword.compareTo("cltxtbrl") == 0) {
                    type = 1043;
                }
                if (keyword.compareTo("cltxbtlr") == 0) {
                    type = 1044;
                }
                if (keyword.compareTo("cltxlrtbv") == 0) {
                    type = 1045;
                }
                if (keyword.compareTo("cltxtbrlv") == 0) {
                    type = 1046;
                }
                // cfpat 782 is tested here because it starts with 'c'. clcfpat 622 and clcbpat 621
                // follow clvertalb 620, and clcfpatraw and clcbpatraw take 944 and 945.
                if (keyword.compareTo("cfpat") == 0) {
                    type = 782;
                }
                if (keyword.compareTo("clcfpat") == 0) {
                    type = 622;
                }
                if (keyword.compareTo("clcbpat") == 0) {
                    type = 621;
                }
                if (keyword.compareTo("clcfpatraw") == 0) {
                    type = 944;
                }
                if (keyword.compareTo("clcbpatraw") == 0) {
                    type = 945;
                }
                // colortbl is a destination at 102, in the 100 to 115 block whose names all set
                // destination.
                if (keyword.compareTo("colortbl") == 0) {
                    destination = true;
                    type = 102;
                }
                // cols 219 and colsx 208 are separate exact names, as are colno 835, colsr 836,
                // colw 838 and column 659.
                if (keyword.compareTo("cols") == 0) {
                    type = 219;
                }
                if (keyword.compareTo("colsx") == 0) {
                    type = 208;
                }
                if (keyword.compareTo("colno") == 0) {
                    type = 835;
                }
                if (keyword.compareTo("colsr") == 0) {
                    type = 836;
                }
                if (keyword.compareTo("colw") == 0) {
                    type = 838;
                }
                if (keyword.compareTo("column") == 0) {
                    type = 659;
                }
                if (keyword.compareTo("company") == 0) {
                    destination = true;
                    type = 184;
                }
                // comment is destination 396. With ud, upr, subject, manager, category, keywords,
                // doccomm and hlinkbase it fills 390 to 398, and all of those set destination.
                if (keyword.compareTo("comment") == 0) {
                    destination = true;
                    type = 396;
                }
                // creatim is a destination at 172, while yr 173, mo 174, dy 175, hr 176 and min
                // 177, which follow it numerically, are plain codes.
                if (keyword.compareTo("creatim") == 0) {
                    destination = true;
                    type = 172;
                }
                if (keyword.compareTo("cs") == 0) {
                    type = 222;
                }
                // cpg 295 ends the run fnil 287 to fbias 294 from the 'f' bucket.
                if (keyword.compareTo("cpg") == 0) {
                    type = 295;
                }
                // crdate 761 is tested before crauth 760, which has the lower code.
                if (keyword.compareTo("crdate") == 0) {
                    type = 761;
                }
                if (keyword.compareTo("crauth") == 0) {
                    type = 760;
                }
                // chbghoriz to chbgdkdcross take 962 to 973, then come chcfpat 974 and chshdng
                // 975; cbpat 750 and chcbpat 751 sit elsewhere.
                if (keyword.compareTo("chbghoriz") == 0) {
                    type = 962;
                }
                if (keyword.compareTo("chbgvert") == 0) {
                    type = 963;
                }
                if (keyword.compareTo("chbgfdiag") == 0) {
                    type = 964;
                }
                if (keyword.compareTo("chbgbdiag") == 0) {
                    type = 965;
                }
                if (keyword.compareTo("chbgcross") == 0) {
                    type = 966;
                }
                if (keyword.compareTo("chbgdcross") == 0) {
                    type = 967;
                }
                if (keyword.compareTo("chbgdkhoriz") == 0) {
                    type = 968;
                }
                if (keyword.compareTo("chbgdkvert") == 0) {
                    type = 969;
                }
                if (keyword.compareTo("chbgdkfdiag") == 0) {
                    type = 970;
                }
                if (keyword.compareTo("chbgdkbdiag") == 0) {
                    type = 971;
                }
                if (keyword.compareTo("chbgdkcross") == 0) {
                    type = 972;
                }
                if (keyword.compareTo("chbgdkdcross") == 0) {
                    type = 973;
                }
                if (keyword.compareTo("cbpat") == 0) {
                    type = 750;
                }
                if (keyword.compareTo("chcbpat") == 0) {
                    type = 751;
                }
                if (keyword.compareTo("chcfpat") == 0) {
                    type = 974;
                }
                if (keyword.compareTo("chshdng") == 0) {
                    type = 975;
                }
                break;
            // datafield, do, doccomm and docvar set destination. The two-letter "do" only matches
            // exactly, so "doccomm" and "docvar" reach their own tests instead.
            case 'd':
                if (keyword.compareTo("datafield") == 0) {
                    destination = true;
                    type = 643;
                }
                // deff 136, deflang 137 and deflangfe 138 follow ansi 133, ansicpg 134 and uc 135
                // from other buckets.
                if (keyword.compareTo("deff") == 0) {
                    type = 136;
                }
                if (keyword.compareTo("deflang") == 0) {
                    type = 137;
                }
                if (keyword.compareTo("deflangfe") == 0) {
                    type = 138;
                }
                if (keyword.compareTo("deftab") == 0) {
                    type = 193;
                }
                if (keyword.compareTo("deleted") == 0) {
                    type = 227;
                }
                // dn 228 and dy 175 are short exact names; a longer word beginning "dn" or "dy"
                // matches neither.
                if (keyword.compareTo("dn") == 0) {
                    type = 228;
                }
                if (keyword.compareTo("dy") == 0) {
                    type = 175;
                }
                // dibitmap 408 falls in the run from emfblip 400 to wbitmap 409, whose members are
                // spread over several buckets.
                if (keyword.compareTo("dibitmap") == 0) {
                    type = 408;
                }
                if (keyword.compareTo("do") == 0) {
                    destination = true;
                    type = 412;
                }
                if (keyword.compareTo("doccomm") == 0) {
                    destination = true;
                    type = 397;
                }
                if (keyword.compareTo("docvar") == 0) {
                    destination = true;
                    type = 644;
                }
                if (keyword.compareTo("ds") == 0) {
                    type = 246;
                }
                // dxfrtext 829, dfrmtxtx 830 and dfrmtxty 831 come right after nowrap 828.
                if (keyword.compareTo("dxfrtext") == 0) {
                    type = 829;
                }
                if (keyword.compareTo("dfrmtxtx") == 0) {
                    type = 830;
                }
                if (keyword.compareTo("dfrmtxty") == 0) {
                    type = 831;
                }
                // dbch 993 sits between af 992 and loch 994, with hich 0x3E3 (995) after them.
                if (keyword.compareTo("dbch") == 0) {
                    type = 993;
                }
                break;
            // No name in this bucket sets destination, so destination keeps any earlier value.
            case 'e':
                if (keyword.compareTo("edmins") == 0) {
                    type = 180;
                }
                // embo 156 lies between outl 155 and impr 157 from other buckets.
                if (keyword.compareTo("embo") == 0) {
                    type = 156;
                }
                if (keyword.compareTo("emdash") == 0) {
                    type = 241;
                }
                if (keyword.compareTo("endash") == 0) {
                    type = 240;
                }
                if (keyword.compareTo("endnhere") == 0) {
                    type = 209;
                }
                if (keyword.compareTo("expnd") == 0) {
                    type = 230;
                }
                if (keyword.compareTo("expndtw") == 0) {
                    type = 238;
                }
                if (keyword.compareTo("emfblip") == 0) {
                    type = 400;
                }
                // enspace and emspace use hex literals: 0x2AC is 684 and 0x2AB is 683, and qmspace
                // 0x2AD (685) in the 'q' bucket completes that run.
                if (keyword.compareTo("enspace") == 0) {
                    type = 0x2AC;
                }
                if (keyword.compareTo("emspace") == 0) {
                    type = 0x2AB;
                }
                // endnotes 928 and enddoc 929 come right after aftntj 927 and before aendnotes
                // 930.
                if (keyword.compareTo("endnotes") == 0) {
                    type = 928;
                }
                if (keyword.compareTo("enddoc") == 0) {
                    type = 929;
                }
                break;
            // Destination names in this bucket: ffname, ffdeftext, ffformat, ffhelptext,
            // ffstattext, ffl, field, fldinst, fldrslt, fldtype, fonttbl, footer, footerf,
            // footerl, footerr, footnote, ftncn, ftnsep, ftnsepc, falt and formfield.
            case 'f':
                // The single letter "f" is 139; exact matching keeps it from catching the many
                // longer f names.
                if (keyword.compareTo("f") == 0) {
                    type = 139;
                }
                if (keyword.compareTo("fi") == 0) {
                    type = 261;
                }
                if (keyword.compareTo("fcharset") == 0) {
                    type = 141;
                }
                if (keyword.compareTo("fet") == 0) {
                    type = 203;
                }
                // fftype to ffres use hex literals 0x29E to 0x2AA, the consecutive decimals 670 to
                // 682. In that run ffname, ffdeftext, ffformat, ffhelptext, ffstattext and ffl set
                // destination, while fftype, ffprot, fftypetxt, ffhaslistbox, ffmaxlen, ffdefres
                // and ffres do not.
                if (keyword.compareTo("fftype") == 0) {
                    type = 0x29E;
                }
                if (keyword.compareTo("ffprot") == 0) {
                    type = 0x29F;
                }
                if (keyword.compareTo("fftypetxt") == 0) {
                    type = 0x2A0;
                }
                if (keyword.compareTo("ffhaslistbox") == 0) {
                    type = 0x2A1;
                }
                if (keyword.compareTo("ffmaxlen") == 0) {
                    type = 0x2A2;
                }
                if (keyword.compareTo("ffname") == 0) {
                    destination = true;
                    type = 0x2A3;
                }
                if (keyword.compareTo("ffdeftext") == 0) {
                    destination = true;
                    type = 0x2A4;
                }
                if (keyword.compareTo("ffdefres") == 0) {
                    type = 0x2A5;
                }
                if (keyword.compareTo("ffformat") == 0) {
                    destination = true;
                    type = 0x2A6;
                }
                if (keyword.compareTo("ffhelptext") == 0) {
                    destination = true;
                    type = 0x2A7;
                }
                if (keyword.compareTo("ffstattext") == 0) {
                    destination = true;
                    type = 0x2A8;
                }
                if (keyword.compareTo("ffl") == 0) {
                    destination = true;
                    type = 0x2A9;
                }
                if (keyword.compareTo("ffres") == 0) {
                    type = 0x2AA;
                }
                // field, fldinst and fldrslt are destinations at 111, 112 and 113. fldpriv, tested
                // between them, is not and takes 343, while fldtype is a destination at 645.
                if (keyword.compareTo("field") == 0) {
                    destination = true;
                    type = 111;
                }
                if (keyword.compareTo("fldinst") == 0) {
                    destination = true;
                    type = 112;
                }
                if (keyword.compareTo("fldpriv") == 0) {
                    type = 343;
                }
                if (keyword.compareTo("fldrslt") == 0) {
                    destination = true;
                    type = 113;
                }
                if (keyword.compareTo("fldtype") == 0) {
                    destination = true;
                    type = 645;
                }
                // fonttbl 101 is a destination, as are footer 110, footerf 646, footerl 635 and
                // footerr 636. footery is not, and takes 207 beside headery 206.
                if (keyword.compareTo("fonttbl") == 0) {
                    destination = true;
                    type = 101;
                }
                if (keyword.compareTo("footer") == 0) {
                    destination = true;
                    type = 110;
                }
                if (keyword.compareTo("footerf") == 0) {
                    destination = true;
                    type = 646;
                }
                if (keyword.compareTo("footerl") == 0) {
                    destination = true;
                    type = 635;
                }
                if (keyword.compareTo("footerr") == 0) {
                    destination = true;
                    type = 636;
                }
                if (keyword.compareTo("footery") == 0) {
                    type = 207;
                }
                // footnote is destination 108, inside the 100 to 115 block.
                if (keyword.compareTo("footnote") == 0) {
                    destination = true;
                    type = 108;
                }
                if (keyword.compareTo("formshade") == 0) {
                    type = 198;
                }
                // formprot uses 0x325, which is 805, between sectunlocked 804 and striked 806.
                if (keyword.compareTo("formprot") == 0) {
                    type = 0x325;
                }
                // fprq 142 and froman 140 sit next to f 139 and fcharset 141, while fnil to fbias
                // take 287 to 294 further down.
                if (keyword.compareTo("fprq") == 0) {
                    type = 142;
                }
                if (keyword.compareTo("froman") == 0) {
                    type = 140;
                }
                // fs 161 comes just before red 162, green 163 and blue 164.
                if (keyword.compareTo("fs") == 0) {
                    type = 161;
                }
                // ftncn, ftnsep and ftnsepc are destinations at 647 to 649; the ftn names after
                // them are plain codes.
                if (keyword.compareTo("ftncn") == 0) {
                    destination = true;
                    type = 647;
                }
                if (keyword.compareTo("ftnsep") == 0) {
                    destination = true;
                    type = 648;
                }
                if (keyword.compareTo("ftnsepc") == 0) {
                    destination = true;
                    type = 649;
                }
                // ftnbj is 195 while ftntj is 878. The ftn names after them fill 879 to 890, but
                // not in test order: ftnrstpg 882 is tested before ftnalt 881, and ftnnrlc 885
                // before ftnncnum 884.
                if (keyword.compareTo("ftnbj") == 0) {
                    type = 195;
                }
                if (keyword.compareTo("ftntj") == 0) {
                    type = 878;
                }
                if (keyword.compareTo("ftnrestart") == 0) {
                    type = 879;
                }
                if (keyword.compareTo("ftnrstcont") == 0) {
                    type = 880;
                }
                if (keyword.compareTo("ftnrstpg") == 0) {
                    type = 882;
                }
                if (keyword.compareTo("ftnalt") == 0) {
                    type = 881;
                }
                if (keyword.compareTo("ftnstart") == 0) {
                    type = 1028;
                }
                if (keyword.compareTo("ftnnar") == 0) {
                    type = 883;
                }
                if (keyword.compareTo("ftnnrlc") == 0) {
                    type = 885;
                }
                if (keyword.compareTo("ftnncnum") == 0) {
                    type = 884;
                }
                if (keyword.compareTo("ftnnruc") == 0) {
                    type = 886;
                }
                if (keyword.compareTo("ftnnalc") == 0) {
                    type = 887;
                }
                if (keyword.compareTo("ftnnauc") == 0) {
                    type = 888;
                }
                if (keyword.compareTo("ftnndbnum") == 0) {
                    type = 889;
                }
                if (keyword.compareTo("ftnnchi") == 0) {
                    type = 890;
                }
                // falt is a destination at 286, the code just before the run fnil 287 to fbias
                // 294.
                if (keyword.compareTo("falt") == 0) {
                    destination = true;
                    type = 286;
                }
                if (keyword.compareTo("fnil") == 0) {
                    type = 287;
                }
                if (keyword.compareTo("fswiss") == 0) {
                    type = 288;
                }
                if (keyword.compareTo("fmodern") == 0) {
                    type = 289;
                }
                if (keyword.compareTo("fscript") == 0) {
                    type = 290;
                }
                if (keyword.compareTo("fdecor") == 0) {
                    type = 291;
                }
                if (keyword.compareTo("ftech") == 0) {
                    type = 292;
                }
                if (keyword.compareTo("fbidi") == 0) {
                    type = 293;
                }
                if (keyword.compareTo("fbias") == 0) {
                    type = 294;
                }
                // facingp 747 sits between guttersxn 746 and gutter 748 from the 'g' bucket.
                if (keyword.compareTo("facingp") == 0) {
                    type = 747;
                }
                // fjminchou 755 and fjgothicnil 756 follow jis 754 in the 'j' bucket.
                if (keyword.compareTo("fjminchou") == 0) {
                    type = 755;
                }
                if (keyword.compareTo("fjgothicnil") == 0) {
                    type = 756;
                }
                // formfield is a destination at 650, inside the 635 to 657 block of destination
                // codes.
                if (keyword.compareTo("formfield") == 0) {
                    destination = true;
                    type = 650;
                }
                // ffsize 960 and ffhps 961 continue after ixe 959.
                if (keyword.compareTo("ffsize") == 0) {
                    type = 960;
                }
                if (keyword.compareTo("ffhps") == 0) {
                    type = 961;
                }
                // frmtxlrtb to frmtxtbrlv take 1048 to 1052 in test order, one code after soutlvl
                // 1047.
                if (keyword.compareTo("frmtxlrtb") == 0) {
                    type = 1048;
                }
                if (keyword.compareTo("frmtxtbrl") == 0) {
                    type = 1049;
                }
                if (keyword.compareTo("frmtxbtlr") == 0) {
                    type = 1050;
                }
                if (keyword.compareTo("frmtxlrtbv") == 0) {
                    type = 1051;
                }
                if (keyword.compareTo("frmtxtbrlv") == 0) {
                    type = 1052;
                }
                break;
            // gcw, g and gridtbl are destinations at 651 to 653. Because "g" only matches exactly,
            // "gcw" and "gridtbl" reach their own tests instead of the single-letter one.
            case 'g':
                if (keyword.compareTo("gcw") == 0) {
                    destination = true;
                    type = 651;
                }
                if (keyword.compareTo("g") == 0) {
                    destination = true;
                    type = 652;
                }
                if (keyword.compareTo("gridtbl") == 0) {
                    destination = true;
                    type = 653;
                }
                // green 163 sits between red 162 and blue 164; gutter 748 and guttersxn 746 are
                // plain codes.
                if (keyword.compareTo("green") == 0) {
                    type = 163;
                }
                if (keyword.compareTo("gutter") == 0) {
                    type = 748;
                }
                if (keyword.compareTo("guttersxn") == 0) {
                    type = 746;
                }
                break;
            // header, headerf, headerl, headerr and hlinkbase set destination; headery and the
            // hyph names do not.
            case 'h':
                if (keyword.compareTo("header") == 0) {
                    destination = true;
                    type = 109;
                }
                if (keyword.compareTo("headerf") == 0) {
                    destination = true;
                    type = 654;
                }
                // headerl 638 and headerr 637 are in the reverse order of footerl 635 and footerr
                // 636.
                if (keyword.compareTo("headerl") == 0) {
                    destination = true;
                    type = 638;
                }
                if (keyword.compareTo("headerr") == 0) {
                    destination = true;
                    type = 637;
                }
                if (keyword.compareTo("headery") == 0) {
                    type = 206;
                }
                // highlight 834 sits between langnp 833 and colno 835.
                if (keyword.compareTo("highlight") == 0) {
                    type = 834;
                }
                if (keyword.compareTo("hlinkbase") == 0) {
                    destination = true;
                    type = 398;
                }
                // hr is 176, within the run from yr 173 to min 177.
                if (keyword.compareTo("hr") == 0) {
                    type = 176;
                }
                if (keyword.compareTo("hyphhotz") == 0) {
                    type = 197;
                }
                // hyphhotz is 197, while hyphauto and hyphpar take 775 and 776, just after trspdfb
                // 774.
                if (keyword.compareTo("hyphauto") == 0) {
                    type = 775;
                }
                if (keyword.compareTo("hyphpar") == 0) {
                    type = 776;
                }
                // hich uses 0x3E3, which is 995, right after loch 994.
                if (keyword.compareTo("hich") == 0) {
                    type = 0x3E3;
                }
                break;
            // Only info, at 104, sets destination in this bucket. "i" is 124, between b 123 and s
            // 125.
            case 'i':
                if (keyword.compareTo("i") == 0) {
                    type = 124;
                }
                // id 660 comes just before userprops 661.
                if (keyword.compareTo("id") == 0) {
                    type = 660;
                }
                if (keyword.compareTo("impr") == 0) {
                    type = 157;
                }
                if (keyword.compareTo("info") == 0) {
                    destination = true;
                    type = 104;
                }
                // intbl 120 comes before cell 121 and row 122.
                if (keyword.compareTo("intbl") == 0) {
                    type = 120;
                }
                // ilvl 254 follows listoverridetable 253 and precedes pnlvl 255.
                if (keyword.compareTo("ilvl") == 0) {
                    type = 254;
                }
                // itap 630 sits between trleft 629 and nestcell 631.
                if (keyword.compareTo("itap") == 0) {
                    type = 630;
                }
                if (keyword.compareTo("ixe") == 0) {
                    type = 959;
                }
                break;
            // Three plain codes; no name here sets destination.
            case 'j':
                if (keyword.compareTo("jclisttab") == 0) {
                    type = 764;
                }
                if (keyword.compareTo("jpegblip") == 0) {
                    type = 402;
                }
                if (keyword.compareTo("jis") == 0) {
                    type = 754;
                }
                break;
            // keywords is the only destination here, at 395 in the 390 to 398 block. keep 732 and
            // keepn 733 precede pagebb 734.
            case 'k':
                if (keyword.compareTo("kerning") == 0) {
                    type = 231;
                }
                if (keyword.compareTo("keywords") == 0) {
                    destination = true;
                    type = 395;
                }
                if (keyword.compareTo("keep") == 0) {
                    type = 732;
                }
                if (keyword.compareTo("keepn") == 0) {
                    type = 733;
                }
                break;
            // The destination names in this bucket are levelnumbers, leveltext, lfolevel, list,
            // listlevel, listname, listtext, listtable, listoverridetable and listoverride.
            case 'l':
                if (keyword.compareTo("lang") == 0) {
                    type = 168;
                }
                if (keyword.compareTo("langnp") == 0) {
                    type = 833;
                }
                if (keyword.compareTo("ldblquote") == 0) {
                    type = 244;
                }
                // levelnfc 326 to levelnorestart 332 are not in test order: levelfollow 330 is
                // tested first.
                if (keyword.compareTo("levelfollow") == 0) {
                    type = 330;
                }
                if (keyword.compareTo("leveljc") == 0) {
                    type = 327;
                }
                if (keyword.compareTo("levellegal") == 0) {
                    type = 331;
                }
                if (keyword.compareTo("levelnfc") == 0) {
                    type = 326;
                }
                if (keyword.compareTo("levelnorestart") == 0) {
                    type = 332;
                }
                if (keyword.compareTo("levelnumbers") == 0) {
                    destination = true;
                    type = 329;
                }
                // levelstartat uses 0x299, which is 665, between proptype 664 and tcn 666.
                if (keyword.compareTo("levelstartat") == 0) {
                    type = 0x299;
                }
                if (keyword.compareTo("leveltext") == 0) {
                    destination = true;
                    type = 328;
                }
                if (keyword.compareTo("lfolevel") == 0) {
                    destination = true;
                    type = 624;
                }
                if (keyword.compareTo("line") == 0) {
                    type = 356;
                }
                if (keyword.compareTo("linebetcol") == 0) {
                    type = 837;
                }
                if (keyword.compareTo("linex") == 0) {
                    type = 205;
                }
                // list is a destination at 325, just after blipuid 324; listid 335 and
                // listtemplateid 336 are plain codes.
                if (keyword.compareTo("list") == 0) {
                    destination = true;
                    type = 325;
                }
                if (keyword.compareTo("listid") == 0) {
                    type = 335;
                }
                if (keyword.compareTo("listlevel") == 0) {
                    destination = true;
                    type = 333;
                }
                if (keyword.compareTo("listname") == 0) {
                    destination = true;
                    type = 334;
                }
                if (keyword.compareTo("listsimple") == 0) {
                    type = 338;
                }
                if (keyword.compareTo("listtemplateid") == 0) {
                    type = 336;
                }
                // listtext is destination 114, inside the 100 to 115 block.
                if (keyword.compareTo("listtext") == 0) {
                    destination = true;
                    type = 114;
                }
                if (keyword.compareTo("lquote") == 0) {
                    type = 242;
                }
                if (keyword.compareTo("ltrch") == 0) {
                    type = 236;
                }
                // listtable 252 and listoverridetable 253 are destinations, and so is listoverride
                // 628. listoverridecount, listoverridestartat and listoverrideformat take 625 to
                // 627 and are not.
                if (keyword.compareTo("listtable") == 0) {
                    destination = true;
                    type = 252;
                }
                if (keyword.compareTo("listoverridecount") == 0) {
                    type = 625;
                }
                if (keyword.compareTo("listoverridestartat") == 0) {
                    type = 626;
                }
                if (keyword.compareTo("listoverrideformat") == 0) {
                    type = 627;
                }
                if (keyword.compareTo("listoverridetable") == 0) {
                    destination = true;
                    type = 253;
                }
                if (keyword.compareTo("listoverride") == 0) {
                    destination = true;
                    type = 628;
                }
                // li 262 and lin 783 are distinct, as are ri 263 and rin 784 in the 'r' bucket.
                if (keyword.compareTo("li") == 0) {
                    type = 262;
                }
                if (keyword.compareTo("lin") == 0) {
                    type = 783;
                }
                if (keyword.compareTo("ltrpar") == 0) {
                    type = 269;
                }
                // ltrmark uses 0x3E9, which is 1001, right after rtlmark 1000.
                if (keyword.compareTo("ltrmark") == 0) {
                    type = 0x3E9;
                }
                // ls 600 comes just before clbrdrb 601.
                if (keyword.compareTo("ls") == 0) {
                    type = 600;
                }
                if (keyword.compareTo("linkself") == 0) {
                    type = 849;
                }
                if (keyword.compareTo("linkstyles") == 0) {
                    type = 977;
                }
                if (keyword.compareTo("loch") == 0) {
                    type = 994;
                }
                // linemod 1033 follows noline 1032 from the 'n' bucket; linestarts to linestart
                // take 1035 to 1039 in test order.
                if (keyword.compareTo("linemod") == 0) {
                    type = 1033;
                }
                if (keyword.compareTo("linestarts") == 0) {
                    type = 1035;
                }
                if (keyword.compareTo("linerestart") == 0) {
                    type = 1036;
                }
                if (keyword.compareTo("lineppage") == 0) {
                    type = 1037;
                }
                if (keyword.compareTo("linecont") == 0) {
                    type = 1038;
                }
                if (keyword.compareTo("linestart") == 0) {
                    type = 1039;
                }
                break;
            // manager is the only destination here, at 393.
            case 'm':
                if (keyword.compareTo("manager") == 0) {
                    destination = true;
                    type = 393;
                }
                // These are tested in the order b, l, r, t but coded margl 189, margr 190, margt
                // 191, margb 192. marglsxn to margbsxn keep the same code order at 742 to 745.
                if (keyword.compareTo("margb") == 0) {
                    type = 192;
                }
                if (keyword.compareTo("margl") == 0) {
                    type = 189;
                }
                if (keyword.compareTo("margr") == 0) {
                    type = 190;
                }
                if (keyword.compareTo("margt") == 0) {
                    type = 191;
                }
                if (keyword.compareTo("margbsxn") == 0) {
                    type = 745;
                }
                if (keyword.compareTo("marglsxn") == 0) {
                    type = 742;
                }
                if (keyword.compareTo("margrsxn") == 0) {
                    type = 743;
                }
                if (keyword.compareTo("margtsxn") == 0) {
                    type = 744;
                }
                // min 177 and mo 174: exact matching keeps "mo" and "min" from catching any longer
                // name.
                if (keyword.compareTo("min") == 0) {
                    type = 177;
                }
                if (keyword.compareTo("mo") == 0) {
                    type = 174;
                }
                // mac 247 precedes pc 248 and pca 249; macpict 405 belongs to the 400 to 409 run.
                if (keyword.compareTo("mac") == 0) {
                    type = 247;
                }
                if (keyword.compareTo("macpict") == 0) {
                    type = 405;
                }
                // margmirror 749 and margmirsxn 795 are far apart despite the shared prefix.
                if (keyword.compareTo("margmirror") == 0) {
                    type = 749;
                }
                if (keyword.compareTo("margmirsxn") == 0) {
                    type = 795;
                }
                break;
            // nesttableprops, nonesttables and nonshppict set destination in this bucket.
            case 'n':
                // nestcell 631 and nestrow 632 follow itap 630. nesttableprops 633 and
                // nonesttables 634 end just before footerl 635.
                if (keyword.compareTo("nestcell") == 0) {
                    type = 631;
                }
                if (keyword.compareTo("nestrow") == 0) {
                    type = 632;
                }
                if (keyword.compareTo("nesttableprops") == 0) {
                    destination = true;
                    type = 633;
                }
                // nofchars 183 is tested first, then nofcharsws 185, nofpages 181 and nofwords
                // 182; company 184 from the 'c' bucket fills the gap.
                if (keyword.compareTo("nofchars") == 0) {
                    type = 183;
                }
                if (keyword.compareTo("nofcharsws") == 0) {
                    type = 185;
                }
                if (keyword.compareTo("nofpages") == 0) {
                    type = 181;
                }
                if (keyword.compareTo("nofwords") == 0) {
                    type = 182;
                }
                if (keyword.compareTo("nonesttables") == 0) {
                    destination = true;
                    type = 634;
                }
                if (keyword.compareTo("nosupersub") == 0) {
                    type = 229;
                }
                // nowidctlpar 165 sits one below widctlpar 166.
                if (keyword.compareTo("nowidctlpar") == 0) {
                    type = 165;
                }
                // nonshppict is a destination at 404, one after shppict 403.
                if (keyword.compareTo("nonshppict") == 0) {
                    destination = true;
                    type = 404;
                }
                if (keyword.compareTo("nowrap") == 0) {
                    type = 828;
                }
                if (keyword.compareTo("noline") == 0) {
                    type = 1032;
                }
                if (keyword.compareTo("noproof") == 0) {
                    type = 1059;
                }
                break;
            // operator, object, objclass, objdata, objname and objtime set destination; the other
            // obj names do not.
            case 'o':
                if (keyword.compareTo("operator") == 0) {
                    destination = true;
                    type = 107;
                }
                // onlyUnicode, with an upper-case U, gets the small code 6, alongside the
                // default-branch codes 3, 4, 5 and 50.
                if (keyword.compareTo("onlyUnicode") == 0) {
                    type = 6;
                }
                if (keyword.compareTo("outl") == 0) {
                    type = 155;
                }
                if (keyword.compareTo("outlinelevel") == 0) {
                    type = 658;
                }
                // object 413, objclass 414 and objdata 415 follow do 412 and precede result 416.
                if (keyword.compareTo("object") == 0) {
                    destination = true;
                    type = 413;
                }
                if (keyword.compareTo("objclass") == 0) {
                    destination = true;
                    type = 414;
                }
                if (keyword.compareTo("objdata") == 0) {
                    destination = true;
                    type = 415;
                }
                if (keyword.compareTo("overlay") == 0) {
                    type = 832;
                }
                if (keyword.compareTo("objname") == 0) {
                    destination = true;
                    type = 839;
                }
                if (keyword.compareTo("objtime") == 0) {
                    destination = true;
                    type = 840;
                }
                // objemb to objocx take 841 to 848. objlock 850 and objupdate 851 skip 849, which
                // linkself in the 'l' bucket uses.
                if (keyword.compareTo("objemb") == 0) {
                    type = 841;
                }
                if (keyword.compareTo("objlink") == 0) {
                    type = 842;
                }
                if (keyword.compareTo("objautlink") == 0) {
                    type = 843;
                }
                if (keyword.compareTo("objsub") == 0) {
                    type = 844;
                }
                if (keyword.compareTo("objpub") == 0) {
                    type = 845;
                }
                if (keyword.compareTo("objicemb") == 0) {
                    type = 846;
                }
                if (keyword.compareTo("objhtml") == 0) {
                    type = 847;
                }
                if (keyword.compareTo("objocx") == 0) {
                    type = 848;
                }
                if (keyword.compareTo("objlock") == 0) {
                    type = 850;
                }
                if (keyword.compareTo("objupdate") == 0) {
                    type = 851;
                }
                // objsetsize to objscaley take 858 to 868 in test order, after rsltmerge to
                // rslthtml (852 to 857) from the 'r' bucket.
                if (keyword.compareTo("objsetsize") == 0) {
                    type = 858;
                }
                if (keyword.compareTo("objalign") == 0) {
                    type = 859;
                }
                if (keyword.compareTo("objtransy") == 0) {
                    type = 860;
                }
                if (keyword.compareTo("objh") == 0) {
                    type = 861;
                }
                if (keyword.compareTo("objw") == 0) {
                    type = 862;
                }
                if (keyword.compareTo("objcropt") == 0) {
                    type = 863;
                }
                if (keyword.compareTo("objcropb") == 0) {
                    type = 864;
                }
                if (keyword.compareTo("objcropl") == 0) {
                    type = 865;
                }
                if (keyword.compareTo("objcropr") == 0) {
                    type = 866;
                }
                if (keyword.compareTo("objscalex") == 0) {
                    type = 867;
                }
                if (keyword.compareTo("objscaley") == 0) {
                    type = 868;
                }
                break;
            // panose, pict, pn, pnseclvl, pntxta, pntxtb, pntext, picprop, printim, private and
            // propname set destination in this bucket.
            case 'p':
                // page 129 sits between chftn 128 and rdblquote 130; pagebb 734 follows keepn 733.
                if (keyword.compareTo("page") == 0) {
                    type = 129;
                }
                if (keyword.compareTo("pagebb") == 0) {
                    type = 734;
                }
                if (keyword.compareTo("panose") == 0) {
                    destination = true;
                    type = 143;
                }
                if (keyword.compareTo("paperh") == 0) {
                    type = 188;
                }
                if (keyword.compareTo("paperw") == 0) {
                    type = 187;
                }
                // par 116 and pard 117 come right after pict 115, the last code of the 100 to 115
                // destination block.
                if (keyword.compareTo("par") == 0) {
                    type = 116;
                }
                if (keyword.compareTo("pard") == 0) {
                    type = 117;
                }
                // pgbrdrfoot 202 is tested before pgbrdrhead 201. pgbrdrt to pgbrdropt take 987 to
                // 991, after brdrtbl 986.
                if (keyword.compareTo("pgbrdrfoot") == 0) {
                    type = 202;
                }
                if (keyword.compareTo("pgbrdrhead") == 0) {
                    type = 201;
                }
                if (keyword.compareTo("pgbrdrt") == 0) {
                    type = 987;
                }
                if (keyword.compareTo("pgbrdrr") == 0) {
                    type = 988;
                }
                if (keyword.compareTo("pgbrdrb") == 0) {
                    type = 989;
                }
                if (keyword.compareTo("pgbrdrl") == 0) {
                    type = 990;
                }
                if (keyword.compareTo("pgbrdropt") == 0) {
                    type = 991;
                }
                if (keyword.compareTo("pict") == 0) {
                    destination = true;
                    type = 115;
                }
                if (keyword.compareTo("plain") == 0) {
                    type = 224;
                }
                // pn and pntext are destinations at 131 and 132, and pnseclvl 211, pntxta 216 and
                // pntxtb 220 are too. The names between those codes are not, so the destination
                // flag cannot be inferred from a code range here.
                if (keyword.compareTo("pn") == 0) {
                    destination = true;
                    type = 131;
                }
                if (keyword.compareTo("pncard") == 0) {
                    type = 347;
                }
                if (keyword.compareTo("pndec") == 0) {
                    type = 218;
                }
                if (keyword.compareTo("pnhang") == 0) {
                    type = 215;
                }
                if (keyword.compareTo("pnlcltr") == 0) {
                    type = 221;
                }
                if (keyword.compareTo("pnlcrm") == 0) {
                    type = 223;
                }
                if (keyword.compareTo("pnlvlcont") == 0) {
                    type = 342;
                }
                if (keyword.compareTo("pnord") == 0) {
                    type = 348;
                }
                if (keyword.compareTo("pnordt") == 0) {
                    type = 349;
                }
                if (keyword.compareTo("pnseclvl") == 0) {
                    destination = true;
                    type = 211;
                }
                if (keyword.compareTo("pnstart") == 0) {
                    type = 213;
                }
                if (keyword.compareTo("pntxta") == 0) {
                    destination = true;
                    type = 216;
                }
                if (keyword.compareTo("pntxtb") == 0) {
                    destination = true;
                    type = 220;
                }
                if (keyword.compareTo("pntext") == 0) {
                    destination = true;
                    type = 132;
                }
                if (keyword.compareTo("pnucltr") == 0) {
                    type = 217;
                }
                if (keyword.compareTo("pnucrm") == 0) {
                    type = 212;
                }
                // pnlvl 255 is separate from pnlvlblt 270, pnlvlbody 271 and pnlvlcont 342; exact
                // matching keeps the shorter name from catching the longer ones.
                if (keyword.compareTo("pnlvl") == 0) {
                    type = 255;
                }
                if (keyword.compareTo("pc") == 0) {
                    type = 248;
                }
                if (keyword.compareTo("pca") == 0) {
                    type = 249;
                }
                if (keyword.compareTo("pnlvlblt") == 0) {
                    type = 270;
                }
                if (keyword.compareTo("pnlvlbody") == 0) {
                    type = 271;
                }
                // pnb 272 through pnnumonce 285 run in test order, following pnlvlbody 271.
                if (keyword.compareTo("pnb") == 0) {
                    type = 272;
                }
                if (keyword.compareTo("pni") == 0) {
                    type = 273;
                }
                if (keyword.compareTo("pnindent") == 0) {
                    type = 214;
                }
                if (keyword.compareTo("pncaps") == 0) {
                    type = 274;
                }
                if (keyword.compareTo("pnscaps") == 0) {
                    type = 275;
                }
                if (keyword.compareTo("pnul") == 0) {
                    type = 276;
                }
                if (keyword.compareTo("pnuld") == 0) {
                    type = 277;
                }
                if (keyword.compareTo("pnuldb") == 0) {
                    type = 278;
                }
                if (keyword.compareTo("pnulnone") == 0) {
                    type = 279;
                }
                if (keyword.compareTo("pnulw") == 0) {
                    type = 280;
                }
                if (keyword.compareTo("pnstrike") == 0) {
                    type = 281;
                }
                if (keyword.compareTo("pnf") == 0) {
                    type = 282;
                }
                if (keyword.compareTo("pnfs") == 0) {
                    type = 283;
                }
                if (keyword.compareTo("pncf") == 0) {
                    type = 284;
                }
                if (keyword.compareTo("pnnumonce") == 0) {
                    type = 285;
                }
                // pngblip 401 and pmmetafile 406 join the 400 to 409 run.
                if (keyword.compareTo("pngblip") == 0) {
                    type = 401;
                }
                if (keyword.compareTo("pmmetafile") == 0) {
                    type = 406;
                }
                if (keyword.compareTo("picprop") == 0) {
                    destination = true;
                    type = 410;
                }
                // picw to picscaley use hex literals: 0x2BC is 700, then 701, 702, 703, 704, and
                // 0x2C1 is 705. The piccrop names after them are decimal 1062 to 1065.
                if (keyword.compareTo("picw") == 0) {
                    type = 0x2BC;
                }
                if (keyword.compareTo("picwgoal") == 0) {
                    type = 0x2BD;
                }
                if (keyword.compareTo("pich") == 0) {
                    type = 0x2BE;
                }
                if (keyword.compareTo("pichgoal") == 0) {
                    type = 0x2BF;
                }
                if (keyword.compareTo("picscalex") == 0) {
                    type = 0x2C0;
                }
                if (keyword.compareTo("picscaley") == 0) {
                    type = 0x2C1;
                }
                if (keyword.compareTo("piccropt") == 0) {
                    type = 1062;
                }
                if (keyword.compareTo("piccropb") == 0) {
                    type = 1063;
                }
                if (keyword.compareTo("piccropl") == 0) {
                    type = 1064;
                }
                if (keyword.compareTo("piccropr") == 0) {
                    type = 1065;
                }
                // printim, private and propname are destinations at 655, 656 and 662; proptype 664
                // is not.
                if (keyword.compareTo("printim") == 0) {
                    destination = true;
                    type = 655;
                }
                if (keyword.compareTo("private") == 0) {
                    destination = true;
                    type = 656;
                }
                if (keyword.compareTo("propname") == 0) {
                    destination = true;
                    type = 662;
                }
                if (keyword.compareTo("proptype") == 0) {
                    type = 664;
                }
                // pgwsxn 740 and pghsxn 741 come right before marglsxn 742.
                if (keyword.compareTo("pgwsxn") == 0) {
                    type = 740;
                }
                if (keyword.compareTo("pghsxn") == 0) {
                    type = 741;
                }
                // phmrg 807, phpg 808, phcol 809, pvmrg 810, pvpg 811, pvpara 812. tphcol to tpvpg
                // in the 't' bucket use 1022 to 1027 with a different suffix order.
                if (keyword.compareTo("phmrg") == 0) {
                    type = 807;
                }
                if (keyword.compareTo("phpg") == 0) {
                    type = 808;
                }
                if (keyword.compareTo("phcol") == 0) {
                    type = 809;
                }
                if (keyword.compareTo("pvmrg") == 0) {
                    type = 810;
                }
                if (keyword.compareTo("pvpg") == 0) {
                    type = 811;
                }
                if (keyword.compareTo("pvpara") == 0) {
                    type = 812;
                }
                // posx 813, posxc 814, posxi 815, posxo 816, posxr 817, posxl 818, posnegx 819,
                // posy 820, posnegy 821, then posyil to posyout 822 to 827. posnegx is tested
                // second, yet has the highest of the x codes.
                if (keyword.compareTo("posx") == 0) {
                    type = 813;
                }
                if (keyword.compareTo("posnegx") == 0) {
                    type = 819;
                }
                if (keyword.compareTo("posxc") == 0) {
                    type = 814;
                }
                if (keyword.compareTo("posxi") == 0) {
                    type = 815;
                }
                if (keyword.compareTo("posxo") == 0) {
                    type = 816;
                }
                if (keyword.compareTo("posxr") == 0) {
                    type = 817;
                }
                if (keyword.compareTo("posxl") == 0) {
                    type = 818;
                }
                if (keyword.compareTo("posy") == 0) {
                    type = 820;
                }
                if (keyword.compareTo("posnegy") == 0) {
                    type = 821;
                }
                if (keyword.compareTo("posyil") == 0) {
                    type = 822;
                }
                if (keyword.compareTo("posyt") == 0) {
                    type = 823;
                }
                if (keyword.compareTo("posyc") == 0) {
                    type = 824;
                }
                if (keyword.compareTo("posyb") == 0) {
                    type = 825;
                }
                if (keyword.compareTo("posyin") == 0) {
                    type = 826;
                }
                if (keyword.compareTo("posyout") == 0) {
                    type = 827;
                }
                // pgnstarts to pgnlcltr take 978 to 985 in test order.
                if (keyword.compareTo("pgnstarts") == 0) {
                    type = 978;
                }
                if (keyword.compareTo("pgncont") == 0) {
                    type = 979;
                }
                if (keyword.compareTo("pgnrestart") == 0) {
                    type = 980;
                }
                if (keyword.compareTo("pgndec") == 0) {
                    type = 981;
                }
                if (keyword.compareTo("pgnucrm") == 0) {
                    type = 982;
                }
                if (keyword.compareTo("pgnlcrm") == 0) {
                    type = 983;
                }
                if (keyword.compareTo("pgnucltr") == 0) {
                    type = 984;
                }
                if (keyword.compareTo("pgnlcltr") == 0) {
                    type = 985;
                }
                break;
            // ql 257, qr 258, qj 259, qc 260, then qmspace with 0x2AD, which is 685, after enspace
            // 684.
            case 'q':
                if (keyword.compareTo("ql") == 0) {
                    type = 257;
                }
                if (keyword.compareTo("qr") == 0) {
                    type = 258;
                }
                if (keyword.compareTo("qj") == 0) {
                    type = 259;
                }
                if (keyword.compareTo("qc") == 0) {
                    type = 260;
                }
                if (keyword.compareTo("qmspace") == 0) {
                    type = 0x2AD;
                }
                break;
            // revtim, rtf, result, revtbl and rxe set destination in this bucket.
            case 'r':
                // rdblquote is 130, far from ldblquote 244; red 162 is a plain code.
                if (keyword.compareTo("rdblquote") == 0) {
                    type = 130;
                }
                if (keyword.compareTo("red") == 0) {
                    type = 162;
                }
                if (keyword.compareTo("restarthdn") == 0) {
                    type = 337;
                }
                if (keyword.compareTo("revtim") == 0) {
                    destination = true;
                    type = 178;
                }
                if (keyword.compareTo("row") == 0) {
                    type = 122;
                }
                if (keyword.compareTo("rquote") == 0) {
                    type = 243;
                }
                // rtf is destination 100, the lowest code in this table apart from the special
                // codes 3 to 50.
                if (keyword.compareTo("rtf") == 0) {
                    destination = true;
                    type = 100;
                }
                // rtlch 235 and ltrch 236 sit side by side, and rtlpar 268 and ltrpar 269
                // likewise.
                if (keyword.compareTo("rtlch") == 0) {
                    type = 235;
                }
                if (keyword.compareTo("ri") == 0) {
                    type = 263;
                }
                if (keyword.compareTo("rin") == 0) {
                    type = 784;
                }
                if (keyword.compareTo("rtlpar") == 0) {
                    type = 268;
                }
                // rtlmark 1000 is written in decimal and ltrmark as 0x3E9 (1001); the pair is
                // still consecutive.
                if (keyword.compareTo("rtlmark") == 0) {
                    type = 1000;
                }
                // result 416 follows objdata 415. revtbl 339 and rxe 346 are also destinations,
                // while revised, revauth, revdttm, revauthdel and revdttmdel are plain codes.
                if (keyword.compareTo("result") == 0) {
                    destination = true;
                    type = 416;
                }
                if (keyword.compareTo("revtbl") == 0) {
                    destination = true;
                    type = 339;
                }
                if (keyword.compareTo("rxe") == 0) {
                    destination = true;
                    type = 346;
                }
                if (keyword.compareTo("revised") == 0) {
                    type = 757;
                }
                if (keyword.compareTo("revauth") == 0) {
                    type = 758;
                }
                if (keyword.compareTo("revdttm") == 0) {
                    type = 759;
                }
                if (keyword.compareTo("revauthdel") == 0) {
                    type = 762;
                }
                if (keyword.compareTo("revdttmdel") == 0) {
                    type = 763;
                }
                // rsltmerge to rslthtml take 852 to 857 in test order.
                if (keyword.compareTo("rsltmerge") == 0) {
                    type = 852;
                }
                if (keyword.compareTo("rsltrtf") == 0) {
                    type = 853;
                }
                if (keyword.compareTo("rslttxt") == 0) {
                    type = 854;
                }
                if (keyword.compareTo("rsltpict") == 0) {
                    type = 855;
                }
                if (keyword.compareTo("rsltbmp") == 0) {
                    type = 856;
                }
                if (keyword.compareTo("rslthtml") == 0) {
                    type = 857;
                }
                // rawclbghoriz to rawclbgdkdcross take 932 to 943. rawclbgdkbdiag is written as
                // 0x3AD, which is 941, so the run has no gap.
                if (keyword.compareTo("rawclbghoriz") == 0) {
                    type = 932;
                }
                if (keyword.compareTo("rawclbgvert") == 0) {
                    type = 933;
                }
                if (keyword.compareTo("rawclbgfdiag") == 0) {
                    type = 934;
                }
                if (keyword.compareTo("rawclbgbdiag") == 0) {
                    type = 935;
                }
                if (keyword.compareTo("rawclbgcross") == 0) {
                    type = 936;
                }
                if (keyword.compareTo("rawclbgdcross") == 0) {
                    type = 937;
                }
                if (keyword.compareTo("rawclbgdkhor") == 0) {
                    type = 938;
                }
                if (keyword.compareTo("rawclbgdkvert") == 0) {
                    type = 939;
                }
                if (keyword.compareTo("rawclbgdkfdiag") == 0) {
                    type = 940;
                }
                if (keyword.compareTo("rawclbgdkbdiag") == 0) {
                    type = 0x3AD;
                }
                if (keyword.compareTo("rawclbgdkcross") == 0) {
                    type = 942;
                }
                if (keyword.compareTo("rawclbgdkdcross") == 0) {
                    type = 943;
                }
                break;
            // shp, shpgrp, shprslt, shptxt, sn, sp, staticval, stylesheet, subject, sv and shppict
            // set destination in this bucket; shpinst does not.
            case 's':
                // The single letter "s" is 125. sa 265 and sb 264 have codes in the reverse of
                // their test order.
                if (keyword.compareTo("s") == 0) {
                    type = 125;
                }
                if (keyword.compareTo("sa") == 0) {
                    type = 265;
                }
                if (keyword.compareTo("sb") == 0) {
                    type = 264;
                }
                if (keyword.compareTo("sbasedon") == 0) {
                    type = 256;
                }
                if (keyword.compareTo("scaps") == 0) {
                    type = 158;
                }
                // sec 399 and sect 250 are separate exact names, and sectd 204 and sectdefaultcl
                // 210 likewise.
                if (keyword.compareTo("sec") == 0) {
                    type = 399;
                }
                if (keyword.compareTo("sect") == 0) {
                    type = 250;
                }
                if (keyword.compareTo("sectd") == 0) {
                    type = 204;
                }
                if (keyword.compareTo("sectdefaultcl") == 0) {
                    type = 210;
                }
                if (keyword.compareTo("shad") == 0) {
                    type = 154;
                }
                if (keyword.compareTo("shading") == 0) {
                    type = 781;
                }
                // shp 300, shpleft 301, shptop 302, shpbottom 303, shpright 304, shplid 305, shpz
                // 306 and shpfhdr 307, then the bx and by names 308 to 312, shpwr 313, shpwrk 314,
                // shpfblwtxt 315 and shplockanchor 316.
                if (keyword.compareTo("shp") == 0) {
                    destination = true;
                    type = 300;
                }
                if (keyword.compareTo("shpbottom") == 0) {
                    type = 303;
                }
                if (keyword.compareTo("shpbxcolumn") == 0) {
                    type = 309;
                }
                if (keyword.compareTo("shpbxpage") == 0) {
                    type = 308;
                }
                // shpbxmargin is 780, away from shpbxpage 308 and shpbxcolumn 309; shpbxignore and
                // shpbyignore take 1040 and 1041.
                if (keyword.compareTo("shpbxmargin") == 0) {
                    type = 780;
                }
                if (keyword.compareTo("shpbymargin") == 0) {
                    type = 311;
                }
                if (keyword.compareTo("shpbypage") == 0) {
                    type = 310;
                }
                if (keyword.compareTo("shpbypara") == 0) {
                    type = 312;
                }
                if (keyword.compareTo("shpbxignore") == 0) {
                    type = 1040;
                }
                if (keyword.compareTo("shpbyignore") == 0) {
                    type = 1041;
                }
                if (keyword.compareTo("shpfblwtxt") == 0) {
                    type = 315;
                }
                if (keyword.compareTo("shpfhdr") == 0) {
                    type = 307;
                }
                if (keyword.compareTo("shpgrp") == 0) {
                    destination = true;
                    type = 319;
                }
                if (keyword.compareTo("shpinst") == 0) {
                    type = 320;
                }
                if (keyword.compareTo("shpleft") == 0) {
                    type = 301;
                }
                if (keyword.compareTo("shplockanchor") == 0) {
                    type = 316;
                }
                if (keyword.compareTo("shplid") == 0) {
                    type = 305;
                }
                if (keyword.compareTo("shpright") == 0) {
                    type = 304;
                }
                // shprslt 318 and shpgrp 319 are destinations; shpinst 320 follows them and is
                // not.
                if (keyword.compareTo("shprslt") == 0) {
                    destination = true;
                    type = 318;
                }
                if (keyword.compareTo("shptop") == 0) {
                    type = 302;
                }
                if (keyword.compareTo("shptxt") == 0) {
                    destination = true;
                    type = 411;
                }
                if (keyword.compareTo("shpwr") == 0) {
                    type = 313;
                }
                if (keyword.compareTo("shpwrk") == 0) {
                    type = 314;
                }
                if (keyword.compareTo("shpz") == 0) {
                    type = 306;
                }
                if (keyword.compareTo("sl") == 0) {
                    type = 266;
                }
                if (keyword.compareTo("slmult") == 0) {
                    type = 267;
                }
                // sn 322, sp 321 and sv 323 are destinations; snext 170 is a plain code next to
                // additive 171.
                if (keyword.compareTo("sn") == 0) {
                    destination = true;
                    type = 322;
                }
                if (keyword.compareTo("snext") == 0) {
                    type = 170;
                }
                if (keyword.compareTo("sp") == 0) {
                    destination = true;
                    type = 321;
                }
                if (keyword.compareTo("strike") == 0) {
                    type = 152;
                }
                if (keyword.compareTo("staticval") == 0) {
                    destination = true;
                    type = 663;
                }
                // striked 806 and strikedl 153 are separate exact names; strike 152 sits just
                // before strikedl.
                if (keyword.compareTo("striked") == 0) {
                    type = 806;
                }
                if (keyword.compareTo("strikedl") == 0) {
                    type = 153;
                }
                // stylesheet 103, sub 118, subject 392 and super 119: exact matching keeps "sub"
                // from catching "subject" or "super".
                if (keyword.compareTo("stylesheet") == 0) {
                    destination = true;
                    type = 103;
                }
                if (keyword.compareTo("sub") == 0) {
                    type = 118;
                }
                if (keyword.compareTo("subject") == 0) {
                    destination = true;
                    type = 392;
                }
                if (keyword.compareTo("super") == 0) {
                    type = 119;
                }
                if (keyword.compareTo("sv") == 0) {
                    destination = true;
                    type = 323;
                }
                // shppict is destination 403, one before nonshppict 404.
                if (keyword.compareTo("shppict") == 0) {
                    destination = true;
                    type = 403;
                }
                if (keyword.compareTo("shptxt") == 0) {
                    destination = true;
                    type = 411;
                }
                // sbknone to sbkodd take 735 to 739, after pagebb 734.
                if (keyword.compareTo("sbknone") == 0) {
                    type = 735;
                }
                if (keyword.compareTo("sbkcol") == 0) {
                    type = 736;
                }
                if (keyword.compareTo("sbkpage") == 0) {
                    type = 737;
                }
                if (keyword.compareTo("sbkeven") == 0) {
                    type = 738;
                }
                if (keyword.compareTo("sbkodd") == 0) {
                    type = 739;
                }
                if (keyword.compareTo("sectunlocked") == 0) {
                    type = 804;
                }
                if (keyword.compareTo("sectnum") == 0) {
                    type = 800;
                }
                // sftnrstpg 891, sftnnar to sftnnchi 892 to 899, then sftnbj 900, sftntj 901,
                // sftnrestart 902 and sftnrstcont 903; sftnstart is 1030.
                if (keyword.compareTo("sftnbj") == 0) {
                    type = 900;
                }
                if (keyword.compareTo("sftntj") == 0) {
                    type = 901;
                }
                if (keyword.compareTo("sftnrstpg") == 0) {
                    type = 891;
                }
                if (keyword.compareTo("sftnstart") == 0) {
                    type = 1030;
                }
                if (keyword.compareTo("sftnrestart") == 0) {
                    type = 902;
                }
                if (keyword.compareTo("sftnrstcont") == 0) {
                    type = 903;
                }
                if (keyword.compareTo("sftnnar") == 0) {
                    type = 892;
                }
                if (keyword.compareTo("sftnncnum") == 0) {
                    type = 893;
                }
                if (keyword.compareTo("sftnnrlc") == 0) {
                    type = 894;
                }
                if (keyword.compareTo("sftnnruc") == 0) {
                    type = 895;
                }
                if (keyword.compareTo("sftnnalc") == 0) {
                    type = 896;
                }
                if (keyword.compareTo("sftnnauc") == 0) {
                    type = 897;
                }
                if (keyword.compareTo("sftnndbnum") == 0) {
                    type = 898;
                }
                if (keyword.compareTo("sftnnchi") == 0) {
                    type = 899;
                }
                // saftnstart is 1031. saftnnar to saftnnchi take 914 to 921, then come
                // saftnrestart 922 and saftnrstcont 923.
                if (keyword.compareTo("saftnstart") == 0) {
                    type = 1031;
                }
                if (keyword.compareTo("saftnrestart") == 0) {
                    type = 922;
                }
                if (keyword.compareTo("saftnrstcont") == 0) {
                    type = 923;
                }
                if (keyword.compareTo("saftnnar") == 0) {
                    type = 914;
                }
                if (keyword.compareTo("saftnncnum") == 0) {
                    type = 915;
                }
                if (keyword.compareTo("saftnnrlc") == 0) {
                    type = 916;
                }
                if (keyword.compareTo("saftnnruc") == 0) {
                    type = 917;
                }
                if (keyword.compareTo("saftnnalc") == 0) {
                    type = 918;
                }
                if (keyword.compareTo("saftnnauc") == 0) {
                    type = 919;
                }
                if (keyword.compareTo("saftnndbnum") == 0) {
                    type = 920;
                }
                if (keyword.compareTo("saftnnchi") == 0) {
                    type = 921;
                }
                // soutlvl 1047 follows cltxtbrlv 1046 from the 'c' bucket.
                if (keyword.compareTo("soutlvl") == 0) {
                    type = 1047;
                }
                break;
            // title, txe, tc, tcn and template set destination in this bucket; tcf 668 and tcl 667
            // do not.
            case 't':
                if (keyword.compareTo("tab") == 0) {
                    type = 355;
                }
                // trhdr 669 follows tcf 668; trleft 629 and trowd 251 are far apart.
                if (keyword.compareTo("trhdr") == 0) {
                    type = 669;
                }
                if (keyword.compareTo("trleft") == 0) {
                    type = 629;
                }
                if (keyword.compareTo("trowd") == 0) {
                    type = 251;
                }
                if (keyword.compareTo("title") == 0) {
                    destination = true;
                    type = 105;
                }
                if (keyword.compareTo("txe") == 0) {
                    destination = true;
                    type = 345;
                }
                if (keyword.compareTo("tc") == 0) {
                    destination = true;
                    type = 657;
                }
                if (keyword.compareTo("tcn") == 0) {
                    destination = true;
                    type = 666;
                }
                if (keyword.compareTo("tcf") == 0) {
                    type = 668;
                }
                if (keyword.compareTo("tcl") == 0) {
                    type = 667;
                }
                if (keyword.compareTo("trautofit") == 0) {
                    type = 976;
                }
                // trrh 803 sits between chtime 802 and sectunlocked 804.
                if (keyword.compareTo("trrh") == 0) {
                    type = 803;
                }
                if (keyword.compareTo("trwWidth") == 0) {
                    type = 1069;
                }
                if (keyword.compareTo("trftsWidth") == 0) {
                    type = 1070;
                }
                // trgaph 708, trpaddb to trpaddfr 709 to 716, then trbrdrt to trbrdrv 717 to 722
                // in test order.
                if (keyword.compareTo("trgaph") == 0) {
                    type = 708;
                }
                if (keyword.compareTo("trpaddb") == 0) {
                    type = 709;
                }
                if (keyword.compareTo("trpaddt") == 0) {
                    type = 710;
                }
                if (keyword.compareTo("trpaddl") == 0) {
                    type = 711;
                }
                if (keyword.compareTo("trpaddr") == 0) {
                    type = 712;
                }
                if (keyword.compareTo("trpaddfb") == 0) {
                    type = 713;
                }
                if (keyword.compareTo("trpaddft") == 0) {
                    type = 714;
                }
                if (keyword.compareTo("trpaddfl") == 0) {
                    type = 715;
                }
                if (keyword.compareTo("trpaddfr") == 0) {
                    type = 716;
                }
                if (keyword.compareTo("trbrdrt") == 0) {
                    type = 717;
                }
                if (keyword.compareTo("trbrdrb") == 0) {
                    type = 718;
                }
                if (keyword.compareTo("trbrdrl") == 0) {
                    type = 719;
                }
                if (keyword.compareTo("trbrdrr") == 0) {
                    type = 720;
                }
                if (keyword.compareTo("trbrdrh") == 0) {
                    type = 721;
                }
                if (keyword.compareTo("trbrdrv") == 0) {
                    type = 722;
                }
                // trspdl to trspdfb take 767 to 774; trql, trqc and trqr take 777 to 779.
                if (keyword.compareTo("trspdl") == 0) {
                    type = 767;
                }
                if (keyword.compareTo("trspdr") == 0) {
                    type = 768;
                }
                if (keyword.compareTo("trspdt") == 0) {
                    type = 769;
                }
                if (keyword.compareTo("trspdb") == 0) {
                    type = 770;
                }
                if (keyword.compareTo("trspdfl") == 0) {
                    type = 771;
                }
                if (keyword.compareTo("trspdfr") == 0) {
                    type = 772;
                }
                if (keyword.compareTo("trspdft") == 0) {
                    type = 773;
                }
                if (keyword.compareTo("trspdfb") == 0) {
                    type = 774;
                }
                if (keyword.compareTo("trql") == 0) {
                    type = 777;
                }
                if (keyword.compareTo("trqc") == 0) {
                    type = 778;
                }
                if (keyword.compareTo("trqr") == 0) {
                    type = 779;
                }
                // tqc 785, tqdec 786 and tqr 794, then tldot to tleq 787 to 792 and tb 793; tqr is
                // tested third but has the highest code of the group.
                if (keyword.compareTo("tqc") == 0) {
                    type = 785;
                }
                if (keyword.compareTo("tqdec") == 0) {
                    type = 786;
                }
                if (keyword.compareTo("tqr") == 0) {
                    type = 794;
                }
                if (keyword.compareTo("tldot") == 0) {
                    type = 787;
                }
                if (keyword.compareTo("tlmdot") == 0) {
                    type = 788;
                }
                if (keyword.compareTo("tlhyph") == 0) {
                    type = 789;
                }
                if (keyword.compareTo("tlul") == 0) {
                    type = 790;
                }
                if (keyword.compareTo("tlth") == 0) {
                    type = 791;
                }
                if (keyword.compareTo("tleq") == 0) {
                    type = 792;
                }
                if (keyword.compareTo("tb") == 0) {
                    type = 793;
                }
                // template is a destination at 796, between margmirsxn 795 and chdpl 797.
                if (keyword.compareTo("template") == 0) {
                    destination = true;
                    type = 796;
                }
                if (keyword.compareTo("tx") == 0) {
                    type = 765;
                }
                // tposnegx to tposyt take 1002 to 1016 in test order, unlike the pos names in the
                // 'p' bucket, whose order and codes differ.
                if (keyword.compareTo("tposnegx") == 0) {
                    type = 1002;
                }
                if (keyword.compareTo("tposnegy") == 0) {
                    type = 1003;
                }
                if (keyword.compareTo("tposx") == 0) {
                    type = 1004;
                }
                if (keyword.compareTo("tposxc") == 0) {
                    type = 1005;
                }
                if (keyword.compareTo("tposxi") == 0) {
                    type = 1006;
                }
                if (keyword.compareTo("tposxl") == 0) {
                    type = 1007;
                }
                if (keyword.compareTo("tposxo") == 0) {
                    type = 1008;
                }
                if (keyword.compareTo("tposxr") == 0) {
                    type = 1009;
                }
                if (keyword.compareTo("tposy") == 0) {
                    type = 1010;
                }
                if (keyword.compareTo("tposyb") == 0) {
                    type = 1011;
                }
                if (keyword.compareTo("tposyc") == 0) {
                    type = 1012;
                }
                if (keyword.compareTo("tposyil") == 0) {
                    type = 1013;
                }
                if (keyword.compareTo("tposyin") == 0) {
                    type = 1014;
                }
                if (keyword.compareTo("tposyout") == 0) {
                    type = 1015;
                }
                if (keyword.compareTo("tposyt") == 0) {
                    type = 1016;
                }
                // tdfrmtxtLeft, tdfrmtxtRight, tdfrmtxtTop and tdfrmtxtBottom contain upper-case
                // letters and must match that casing exactly. They take 1017 to 1020, and
                // tabsnoovrlp 1021 follows.
                if (keyword.compareTo("tdfrmtxtLeft") == 0) {
                    type = 1017;
                }
                if (keyword.compareTo("tdfrmtxtRight") == 0) {
                    type = 1018;
                }
                if (keyword.compareTo("tdfrmtxtTop") == 0) {
                    type = 1019;
                }
                if (keyword.compareTo("tdfrmtxtBottom") == 0) {
                    type = 1020;
                }
                if (keyword.compareTo("tabsnoovrlp") == 0) {
                    type = 1021;
                }
                if (keyword.compareTo("tphcol") == 0) {
                    type = 1022;
                }
                if (keyword.compareTo("tphmrg") == 0) {
                    type = 1023;
                }
                if (keyword.compareTo("tphpg") == 0) {
                    type = 1024;
                }
                if (keyword.compareTo("tpvmrg") == 0) {
                    type = 1025;
                }
                if (keyword.compareTo("tpvpara") == 0) {
                    type = 1026;
                }
                if (keyword.compareTo("tpvpg") == 0) {
                    type = 1027;
                }
                // titlepg 1072 is the highest code in this table; ts 1066 sits between piccropr
                // 1065 and clwWidth 1067.
                if (keyword.compareTo("titlepg") == 0) {
                    type = 1072;
                }
                if (keyword.compareTo("ts") == 0) {
                    type = 1066;
                }
                break;
            // ud, upr and userprops set destination in this bucket. "u" 245 and "uc" 135 are
            // distinct, and "ul" matches none of the longer ul names.
            case 'u':
                if (keyword.compareTo("u") == 0) {
                    type = 245;
                }
                if (keyword.compareTo("uc") == 0) {
                    type = 135;
                }
                if (keyword.compareTo("ud") == 0) {
                    destination = true;
                    type = 390;
                }
                // The ul names are split: ul 126, uldb 127, then uld 145 through ulwave 151, and a
                // second run from ulc 869 to ulhwave 877; ulnone is 232.
                if (keyword.compareTo("ul") == 0) {
                    type = 126;
                }
                if (keyword.compareTo("ulc") == 0) {
                    type = 869;
                }
                if (keyword.compareTo("uld") == 0) {
                    type = 145;
                }
                if (keyword.compareTo("ulthd") == 0) {
                    type = 870;
                }
                if (keyword.compareTo("uldash") == 0) {
                    type = 148;
                }
                if (keyword.compareTo("ulthdash") == 0) {
                    type = 871;
                }
                // ulldash 873 is tested before ulthldash 872, and ululdbwave 876 is tested after
                // ulhwave 877.
                if (keyword.compareTo("ulldash") == 0) {
                    type = 873;
                }
                if (keyword.compareTo("ulthldash") == 0) {
                    type = 872;
                }
                if (keyword.compareTo("uldashd") == 0) {
                    type = 149;
                }
                if (keyword.compareTo("ulthdashd") == 0) {
                    type = 874;
                }
                if (keyword.compareTo("uldashdd") == 0) {
                    type = 150;
                }
                if (keyword.compareTo("ulthdashdd") == 0) {
                    type = 875;
                }
                if (keyword.compareTo("uldb") == 0) {
                    type = 127;
                }
                if (keyword.compareTo("ulnone") == 0) {
                    type = 232;
                }
                if (keyword.compareTo("ulth") == 0) {
                    type = 147;
                }
                if (keyword.compareTo("ulw") == 0) {
                    type = 146;
                }
                if (keyword.compareTo("ulwave") == 0) {
                    type = 151;
                }
                if (keyword.compareTo("ulhwave") == 0) {
                    type = 877;
                }
                if (keyword.compareTo("ululdbwave") == 0) {
                    type = 876;
                }
                // up 233 and upr 391: only upr is a destination, in the 390 to 398 block with ud
                // 390.
                if (keyword.compareTo("up") == 0) {
                    type = 233;
                }
                if (keyword.compareTo("upr") == 0) {
                    destination = true;
                    type = 391;
                }
                if (keyword.compareTo("userprops") == 0) {
                    destination = true;
                    type = 661;
                }
                break;
            // Plain codes only. "v" is 160, between caps 159 and fs 161.
            case 'v':
                if (keyword.compareTo("v") == 0) {
                    type = 160;
                }
                if (keyword.compareTo("vern") == 0) {
                    type = 186;
                }
                if (keyword.compareTo("version") == 0) {
                    type = 179;
                }
                if (keyword.compareTo("viewkind") == 0) {
                    type = 199;
                }
                if (keyword.compareTo("viewscale") == 0) {
                    type = 200;
                }
                // vertal to vertalj take 1053 to 1057, after frmtxtbrlv 1052; clvertalt, clvertalc
                // and clvertalb are tested in the 'c' bucket.
                if (keyword.compareTo("vertal") == 0) {
                    type = 1053;
                }
                if (keyword.compareTo("vertalt") == 0) {
                    type = 1054;
                }
                if (keyword.compareTo("vertalb") == 0) {
                    type = 1055;
                }
                if (keyword.compareTo("vertalc") == 0) {
                    type = 1056;
                }
                if (keyword.compareTo("vertalj") == 0) {
                    type = 1057;
                }
                break;
            // widctlpar 166 and widowctrl 194, plus wmetafile 407 and wbitmap 409 from the 400 to
            // 409 run.
            case 'w':
                if (keyword.compareTo("widctlpar") == 0) {
                    type = 166;
                }
                if (keyword.compareTo("widowctrl") == 0) {
                    type = 194;
                }
                if (keyword.compareTo("wmetafile") == 0) {
                    type = 407;
                }
                if (keyword.compareTo("wbitmap") == 0) {
                    type = 409;
                }
                break;
            // This bucket has a single name, xe, a destination at 344 beside txe 345 and rxe 346.
            case 'x':
                if (keyword.compareTo("xe") == 0) {
                    destination = true;
                    type = 344;
                }
                break;
            // Only yr, 173, is recognised here.
            case 'y':
                if (keyword.compareTo("yr") == 0) {
                    type = 173;
                }
                break;
            // zwnj to zwbo take 996 to 999, right before rtlmark 1000.
            case 'z':
                if (keyword.compareTo("zwnj") == 0) {
                    type = 996;
                }
                if (keyword.compareTo("zwj") == 0) {
                    type = 997;
                }
                if (keyword.compareTo("zwnbo") == 0) {
                    type = 998;
                }
                if (keyword.compareTo("zwbo") == 0) {
                    type = 999;
                }
                break;
            // Reached for any first character without a case label, including upper case, digits
            // and punctuation. ":" maps to 1058 and the other four names to the small codes 3, 4,
            // 5 and 50; "{" and "}" give 4 and 5, the same codes the constructors turn into brace
            // text.
            default:
                if (keyword.compareTo(":") == 0) {
                    type = 1058;
                }
                // Upper-case "C" lands here and not in case 'c', because case labels compare exact
                // characters.
                if (keyword.compareTo("C") == 0) {
                    type = 3;
                }
                if (keyword.compareTo("{") == 0) {
                    type = 4;
                }
                if (keyword.compareTo("}") == 0) {
                    type = 5;
                }
                // "Asterisk" is matched as a whole word and starts with an upper-case 'A', which
                // is why it is tested in default rather than in case 'a'.
                if (keyword.compareTo("Asterisk") == 0) {
                    type = 50;
                }
                break;
        }
        // Runs after every bucket, matched or not, so text is always the exact string passed in;
        // for "{" or "}" this gives the same text a constructor gives types 4 and 5. An unknown
        // name such as "foo" leaves type and destination as they were but sets text to "foo".
        text = keyword;
        return;
    }
}
