package de.lanrovia.downcast.rtflib.list;

import de.lanrovia.downcast.rtflib.Element2;
import de.lanrovia.downcast.rtflib.FontValue;
import de.lanrovia.downcast.rtflib.RtfProperty;
import de.lanrovia.downcast.rtflib.StyleProps;
import de.lanrovia.util.RomanNumeral;
import de.lanrovia.util.UpcastException;
import de.lanrovia.util.style.CSSProperties;
import de.lanrovia.util.style.val.CSSValue;

import java.io.IOException;
import java.io.Writer;
import java.util.Locale;

/**
 * One level (0-based) of an RTF list or list override; its style frame supplies the
 * list-style-type, level text and alignment written into the listlevel group.
 */
public class ListLevel extends Element2 {

	private int level = 0;

	private ListGroup list = null;

	private boolean startSet = false;

	private int start = 1;

	private boolean overriding = false;

	public ListLevel(ListGroup groupObj, int level) throws UpcastException {
		super(groupObj.getDocument());
		addChild(groupObj);
		setLevel(level);
	}

	/**
	 * Copy constructor used by merge: the new level gets its own StyleProps built from the other
	 * level's frame, so merging can replace this copy's frame without touching the source level.
	 */
	public ListLevel(ListGroup groupObj, int level, ListLevel other) throws UpcastException {
		super(groupObj.getDocument());
		addChild(groupObj);
		setLevel(level);
		setFrame(new StyleProps(getDocument(), this, other.getFrame()));
	}

	public ListGroup getListRef() {
		return list;
	}

	protected void addChild(ListGroup listgroup) {
		list = listgroup;
	}

	public int getLevel() {
		return level;
	}

	protected void setLevel(int number) {
		level = number;
	}

	public final int getStart() {
		return start;
	}

	/**
	 * Also records that a start was given explicitly; merge copies a start only when this flag is
	 * set, so the default of 1 never overwrites a base level's start.
	 */
	public final void setStart(int startval) {
		start = startval;
		startSet = true;
	}

	/**
	 * Reads the start from the style frame with a default of 1; this, not the start field, is what
	 * levelstartat writes.
	 */
	public int readStartAt() {
		return getFrame().getIntOr(211, 1);
	}

	public final boolean isOverriding() {
		return overriding;
	}

	public final void setOverriding(boolean isoverride) {
		overriding = isoverride;
	}

	public final boolean isStartSet() {
		return startSet;
	}

	/**
	 * True only when the style type is none (or unset) and either no level text is given or the
	 * level text yields a non-empty levelnumbers list.
	 */
	public final boolean isNoMarker() {
		String marker = getFrame().getStringOr(
				29, "none");

		String text = getFrame().getStringOr(218, "");

		boolean noMarker = marker.equalsIgnoreCase("none") &&
				(text.equals("") || !buildNumbersList().equals("")
				);

		return noMarker;
	}

	@Override
	public String toString() {
		String result = "";
		getFrame().rebuildOrder();
		while (getFrame().hasNext()) {
			RtfProperty current = getFrame().next();
			result += "{" + current.getPropertyName() + "=" +
					current.getValue() + "}";
		}

		return result;
	}

	/**
	 * Returns a copy of this ListLevel combined with the supplied ListLevel. If
	 * the other ListLevel object is an override context, its properties are
	 * merged into the copy. If the other ListLevel has an explicit start, that
	 * start is applied to the copy.
	 *
	 * @param otherlevel
	 * @return ListLevel
	 * @throws UpcastException
	 */
	public ListLevel merge(ListLevel otherlevel) throws UpcastException {
		// The copy keeps this level's list group and level number; the other level only
		// contributes properties and start.
		ListLevel listlevel = new ListLevel(getListRef(), getLevel(), this);
		if (otherlevel == null) {
			return listlevel;
		}
		// Frame properties are merged only from override levels; a plain level passed in
		// contributes nothing but an explicit start.
		if (otherlevel.isOverriding()) {
			listlevel.setFrame(StyleProps.merge(listlevel.getFrame(),
					otherlevel.getFrame()));
		}
		if (otherlevel.isStartSet()) {
			listlevel.setStart(otherlevel.getStart());
		}

		return listlevel;
	}

	/**
	 * Returns a fixed number format flag based on the list-style-type property.
	 * Unknown values map to 0, a missing value or "none" maps to 255.
	 *
	 * @return int
	 */
	public int getNumberFormat() {
		String numberformat = getFrame().getString(
				29);
		if (numberformat == null) {
			return 255;
		}

		// Trimmed and lowercased, so " Disc " matches like "disc"; disc, square and hyphen share
		// the bullet code 23.
		String strId = numberformat.trim().toLowerCase();
		if (strId.equals("disc")) {
			return 23; // Bullet
		}
		else if (strId.equals("circle")) {
			return 18;
		}
		else if (strId.equals("square")) {
			return 23; // Bullet
		}
		else if (strId.equals("decimal")) {
			return 0;
		}
		else if (strId.equals("decimal-leading-zero")) {
			return 22;
		}
		else if (strId.equals("lower-roman")) {
			return 2;
		}
		else if (strId.equals("upper-roman")) {
			return 1;
		}
		else if (strId.equals("lower-greek")) {
			return 4;
		}
		else if (strId.equals("lower-alpha")) {
			return 4;
		}
		else if (strId.equals("lower-latin")) {
			return 4; // a,b,c...
		}
		else if (strId.equals("upper-alpha")) {
			return 3; // A,B,C...
		}
		else if (strId.equals("upper-latin")) {
			return 3; // A,B,C...
		}
		else if (strId.equals("hebrew")) {
			return 47;
		}
		else if (strId.equals("armenian")) {
			return 0; // arabic;
		}
		else if (strId.equals("georgian")) {
			return 0; // arabic;
		}
		else if (strId.equals("cjk-ideographic")) {
			return 10;
		}
		else if (strId.equals("hiragana")) {
			return 12;
		}
		else if (strId.equals("katakana")) {
			return 12;
		}
		else if (strId.equals("hiragana-iroha")) {
			return 13;
		}
		else if (strId.equals("katakana-iroha")) {
			return 13;
		}
		else if (strId.equals("none")) {
			return 255;
		}
		else if (strId.equals("hyphen")) {
			return 23; // Bullet
		}
		else {
			return 0; // Numbers
		}
	}

	/**
	 * Returns a bullet text string based on the list-style-type property. Types
	 * without a bullet character yield a level placeholder.
	 *
	 * @return String
	 */
	public String getBulletText() {
		String bullet = getFrame().getString(29);
		if (bullet == null) {
			return "";
		}

		String strId = bullet.trim().toLowerCase();

		// List style types (bullets only)
		if (strId.equals("disc")) {
			return "\u2022"; // Disc
		}
		else if (strId.equals("circle")) {
			return "\u25E6"; // Circle
		}
		else if (strId.equals("square")) {
			return "\u25A0"; // Square
		}
		else if (strId.equals("none")) {
			return "";
		}
		else if (strId.equals("hyphen")) {
			return "\u2043"; // Hyphen
		}
		else if (strId.equals("box")) {
			return "\u25A1"; // Empty Box
		}
		else if (strId.equals("check")) {
			return "\u2713"; // Check mark
		}
		else if (strId.equals("diamond")) {
			return "\u25C6"; // Diamond
		}
		else {
			// Any type without a bullet glyph becomes "%" plus the level digit, e.g. level 2 gives
			// "%2", which buildLevelText turns into a number placeholder.
			return "%" + getLevel(); // Numbers
		}
	}

	/**
	 * Builds a Unicode text string for writing in the leveltext RTF property.
	 *
	 * @return String
	 */
	protected String buildLevelText() {

		StringBuffer leveltext = new StringBuffer();
		// Level text pattern, defaulting to the bullet text
		String bullet = getFrame().getStringOr(218, getBulletText());

		// Set after a '%', so the next character is read as an escape: "%%" yields a literal '%',
		// "%c" and "%0".."%8" yield placeholders.
		boolean newchar = false;

		for (int i = 0; i < bullet.length(); i++) {
			char c = bullet.charAt(i);
			switch (c) {
			case '%':
				if (newchar != false) {
					leveltext.append(c);
					newchar = false;
				}
				else {
					newchar = true;
				}
				break;

			case 'c':
				if (newchar != false) {
					// %c: placeholder for this level's number
					if (getNumberFormat() == 23) {
						leveltext.append(new Character('\u2022').toString());
					}
					else {
						// The placeholder is the raw char with code equal to the level (0..8), not
						// a digit; buildNumbersList and formatItem find placeholders by these low
						// codes.
						leveltext.append((char) getLevel());
					}
					newchar = false;
				}
				else {
					leveltext.append(c);
				}
				break;

			case '0':
			case '1':
			case '2':
			case '3':
			case '4':
			case '5':
			case '6':
			case '7':
			case '8':
				if (newchar != false) {
					// %0 - %8: placeholder for the number of the given level;
					// bullet formats write the bullet character instead
					if (getNumberFormat() == 23) {
						leveltext.append(new Character('\u2022').toString());
					}
					else {
						// "%3" becomes char code 3, e.g. "%0.%1" gives the chars 0, '.', 1.
						leveltext.append((char)(c - '0'));
					}
					newchar = false;
				}
				else {
					leveltext.append(c);
				}
				break;

			default:
				// An unknown escape such as "%x" drops the '%' and keeps the character.
				if (newchar != false) {
					leveltext.append(c);
					newchar = false;
				}
				else {
					leveltext.append(c);
				}
				break;
			}
		}

		// Prepend length char
		String text = "" + ((char) leveltext.length());

		return (text + leveltext.toString());
	}

	/**
	 * Builds the levelnumbers list: the positions of the level placeholder
	 * characters in the level text returned by buildLevelText().
	 *
	 * @return String
	 */
	protected String buildNumbersList() {

		String levelText = buildLevelText();
		String output = "";
		// Starts at 1 to skip the length char; every position holding a char code 0..8 is listed,
		// so chars 3, 0, '.', 1 give positions 1 and 3.
		for (int i = 1; i < levelText.length(); i++) {
			if (levelText.charAt(i) >= 0 && levelText.charAt(i) <= 8) {
				output += (char) i;
			}
		}

		return output;
	}

	/**
	 * Converts an integral number to a formatted string according to the
	 * specified format.
	 *
	 * @param format
	 * @param num
	 * @return String
	 */
	public String formatNumber(int format, int num) {

		String out = "";
		switch (format) {
		case 23: // Bullet
			out = new Character('\u2022').toString();
			break;

		case 0: // Arabic
			out = Integer.toString(num);
			break;

		case 1: // uppercase roman
			out = RomanNumeral.toRoman(num, true).
					toUpperCase();
			break;

		case 2: // lowercase roman
			out = RomanNumeral.toRoman(num, true).
					toLowerCase(Locale.ROOT);
			break;

		case 3: // uppercase alphabetical
			// Only 1..26 give letters; 27 goes past 'Z' and 0 gives the char before 'A'.
			out = new Character((char)('A' + (num -
					1))).toString().toUpperCase();
			break;

		case 4: // lowercase alphabetical
			out = new Character((char)('a' + (num -
					1))).
					toString().toLowerCase();
			break;

		case 255: // none
			out = "";
			break;

		default:
			out = "?";
			break;
		}

		return out;
	}

	/**
	 * The caller should provide the ListItem that owns this ListLevel. The
	 * actual text value of the list item (without RTF control words) is
	 * returned. This value depends on the other list items in the numbered
	 * level hierarchy.
	 *
	 * @param listItem
	 * @return String
	 * @throws UpcastException
	 */
	public String formatItem(ListItem listItem) throws UpcastException {

		StringBuffer buf = new StringBuffer();

		// Indexed by item level; a level of 15 or more throws ArrayIndexOutOfBoundsException.
		ListItem[] list = new ListItem[15];

		// Collect the item and its ancestors by level
		ListItem curitem = listItem;
		while (curitem != null && curitem.getLevel() >= 0) {
			list[curitem.getLevel()] = curitem;
			curitem = curitem.getParent();
		}

		// Drops the length char so each remaining char is either literal text or a placeholder
		// level.
		String levels = buildLevelText().substring(1);
		for (int i = 0; i < levels.length(); i++) {
			char ch = levels.charAt(i);
			// Only codes 0..7 are replaced here; a %8 placeholder is copied as its raw control
			// char.
			if (ch < 0 || ch >= 8) {
				buf.append(ch);
			}
			else {
				if (list[ch] != null) {
					// Each referenced ancestor is formatted with its own override level's number
					// format, so "%0.%1" mixes the formats of both levels.
					ListLevel lvl = list[ch].getOverrideEntry();
					buf.append(formatNumber(lvl.getNumberFormat(),
							list[ch].getNumber()));
				}
				else {
					// A placeholder for a level missing from the ancestor chain is shown as "?".
					buf.append('?');
				}
			}
		}
		buf.append(getFollowSeparator());

		return buf.toString();
	}

	protected int getJustification() {
		String alignment = getFrame().
				getStringOr(219, "left");
		if (alignment.equals("left")) {
			return 0;
		}
		else if (alignment.equals("center")) {
			return 1;
		}
		else if (alignment.equals("right")) {
			return 2;
		}
		else {
			return 0;
		}
	}

	protected boolean allowsRestart() {
		// Restart is allowed for every value except "never", including the default.
		String restart = getFrame().getStringOr(289, "on-parent-increment");
		if (restart.equals("never")) {
			return false;
		}
		else {
			return true;
		}
	}

	protected int getFollow() {

		boolean inside = false;
		String liststylepos = getFrame().getStringOr(30,
			CSSProperties.getPropertyDefaultValue(30).getAsString());

		if (liststylepos.equals("inside")) {
			inside = true;
		}

		// The default follow-sep: none without a number, space when inside, else tab
		String followsep = getFrame().getStringOr(220,
			getNumberFormat() ==
			255 ? "none" :
			inside ? "space" :
			"tab");

		if (followsep.equals("tab")) {
			return 0;
		}
		else if (followsep.equals("space")) {
			return 1;
		}
		else if (followsep.equals("nothing") ||
			followsep.equals("none")) {
			return 2;
		}
		else {
			return 0;
		}
	}

	protected String getFollowSeparator() {
		switch (getFollow()) {
		case 0:
			return "\t";
		case 1:
			return " ";
		case 2:
			return "";
		default:
			return "\t";
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see de.lanrovia.downcast.rtflib.Element2#writeItem(java.io.Writer,
	 * int, de.lanrovia.downcast.rtflib.RtfProperty)
	 */
	@Override
	public boolean writeItem(Writer wr, int state, RtfProperty prop) throws
			UpcastException {
		// List-style type, position and the property before them are handled by this level's
		// control words, so the frame must not render them again.
		switch (prop.getPropertyId()) {
		case 28:
		case 29:
		case 30:
			return true;
		default:
			return false;
		}
	}

	@Override
	public void writeElement(Writer wr, int state) throws UpcastException {

		enterRender();

		try {

			// Only state 1 writes output; state 0 fails with an UpcastException wrapping an
			// IOException, and other states write nothing.
			if (state == 1) {

				writeControlWord(wr, "listlevel");

				writeControlLong(wr, "levelnfc", getNumberFormat());
				writeControlLong(wr, "levelnfcn", getNumberFormat());
				writeControlLong(wr, "leveljc", getJustification());
				writeControlLong(wr, "leveljcn", getJustification());
				writeControlLong(wr, "levelstartat", readStartAt());

				writeControl(wr, "levelnorestart", (allowsRestart() ? "0" : "1"));

				openGroup(wr);
				writeControlWord(wr, "leveltext");

				String bullet = buildLevelText();
				FontValue symfont = getPicture();
				if (symfont != null) {
					// Use the symbol font for the level text
					getState().pushCopy();
					// The symbol font is pushed as state only around the level text so it does not
					// leak into levelnumbers or the frame properties; push and pop must stay
					// paired.
					getState().setProperty(RtfProperty.create(this, 1, CSSValue.createString(symfont.getFontName(0))));
				}

				writeRaw(wr, " ");
				// The first char is the length prefix and is written as a numeric escape rather
				// than as text.
				writeEscapedChars(wr, bullet.substring(0, 1), 8);
				writeNamedText(wr, bullet.substring(1), 0);

				if (symfont != null) {
					getState().popProperties();
				}
				writeRaw(wr, ";");
				closeGroup(wr);
				openGroup(wr);

				writeControlWord(wr, "levelnumbers");

				writeNamedText(wr, buildNumbersList(), 8);
				writeRaw(wr, ";");

				closeGroup(wr);
				writeControlLong(wr, "levelfollow", getFollow()); // 0 = tab, 1 = space, 2 = nothing

				// levelnorestart is written both before leveltext and here; both use the same
				// value.
				writeControl(wr, "levelnorestart", (allowsRestart() ? "0" : "1"));

				getFrame().render(wr, state);

			}
			else if (state == 0) {
				throw new IOException();
			}
		}
		catch (IOException e) {
			throw new UpcastException(e);
		}

		exitRender();
	}

	public FontValue getPicture() {
		return (FontValue)getFrame().get(272);
	}

	/**
	 * Returns the list tab converted by the unit converter, or -1 if unset.
	 *
	 * @return int
	 */
	public int getListTab() {
		// A negative or missing tab returns -1 without conversion; otherwise the value is
		// converted between the unit converter's units 5 and 9.
		int tab = getFrame().getIntSafe(273, -1);
		if (tab >= 0) {
			tab = (int) getUnitConverter().convert(tab, 5, 9);
			return tab;
		}
		else {
			return -1;
		}
	}

	@Override
	protected boolean isLeaf() {
		return false;
	}

	@Override
	protected boolean allowsParentSearch() {
		return true;
	}

}
