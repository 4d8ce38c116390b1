package de.lanrovia.downcast.rtflib;

import de.lanrovia.util.UpcastException;
import de.lanrovia.util.enc.FontEntry;
import de.lanrovia.util.enc.FontProxy;
import de.lanrovia.util.enc.StandardFontTable;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;

/**
 * The document's font table: fonts are numbered in the order they are first asked for and written
 * as {\fonttbl{\fN\fnil\fcharsetN Name;}...}. A font the pipeline's standard font configuration
 * knows by name takes its codepage, offset and type from there.
 */
public class FontTable extends Element2 {

	private ArrayList<FontProxy> fonts = new ArrayList<FontProxy>();

	public FontTable(RtfDocument doc) throws UpcastException {
		super(doc);
	}

	/**
	 * Returns the index of the named font (case-insensitive), adding the font when it is new.
	 */
	public int indexOfFont(String name) {
		// A font's position is the N of its \fN. Entries are therefore only ever appended, never
		// removed or reordered.
		for (int i = 0; i < fonts.size(); i++) {
			if (fonts.get(i).getName().equalsIgnoreCase(name))
				return i;
		}
		FontProxy font = null;
		StandardFontTable standard = getDocument().getPipeline().getFontConfig();
		int std = (standard != null) ? standard.findFontIndex(name) : -1;
		// findFontIndex may return a near match, so the name is compared again before the standard
		// entry is used.
		if (std >= 0 && ((FontProxy) standard.get(std)).getName().equalsIgnoreCase(name))
			font = (FontProxy) standard.get(std);
		else
			font = new FontEntry(name, -1, 0, 0, "nil");
		fonts.add(font);
		return fonts.size() - 1;
	}

	public FontProxy getFont(int index) {
		return fonts.get(index);
	}

	/**
	 * Every font in the table is written, so a used font needs no further record.
	 */
	public void markUsed(int index) {
	}

	@Override
	public void writeElement(Writer out, int mode) throws UpcastException {
		enterRender();
		try {
			openGroup(out);
			writeControlWord(out, "fonttbl");
			for (int i = 0; i < fonts.size(); i++) {
				FontProxy font = fonts.get(i);
				openGroup(out);
				writeControlLong(out, "f", i);
				// The type is appended to "f", for example "nil" gives \fnil.
				writeControlWord(out, "f" + font.getRtfType());
				writeControlLong(out, "fcharset", font.getCharset());
				// The space ends the control word before the name, and ";" ends the entry.
				writeRaw(out, " ");
				writeEscapedChars(out, font.getName(), 0);
				writeRaw(out, ";");
				closeGroup(out);
			}
			closeGroup(out);
		} catch (IOException e) {
			throw new UpcastException(e);
		}
		exitRender();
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
