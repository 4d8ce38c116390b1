package de.lanrovia.downcast.rtflib;

import de.lanrovia.util.enc.FontProxy;
import de.lanrovia.util.style.val.CSSListValue;
import de.lanrovia.util.style.val.CSSValue;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A font family property (font-family, -ilx-font-family-default, -ilx-marker-font-family): its
 * font names are entered into the document's font table, whose indexes are written as \f, \af and
 * \deff.
 */
public class FontValue extends RtfProperty {

	public FontValue(Element2 owner, int id, CSSValue value, boolean inherited) {
		super(owner, id, value, null, inherited);
	}

	@Override
	public RtfProperty copyWithProperty(Element2 newOwner, int id) {
		// The copy carries the absolute value as well as the CSS value.
		FontValue copy = new FontValue(newOwner, id, getValue(), isInherited());
		copy.setAbsoluteValue(getAbsoluteValue());
		return copy;
	}

	private int countFonts() {
		// A non-list value counts as a single font.
		return (getValue() instanceof CSSListValue) ? ((CSSListValue) getValue()).size() : 1;
	}

	/**
	 * The i-th name of the family list; a single value is entry 0.
	 */
	public String getFontName(int i) {
		if (getValue() instanceof CSSListValue)
			return ((CSSValue) ((CSSListValue) getValue()).get(i)).getAsString();
		return getStringValue();
	}

	/**
	 * The font table index of the i-th font.
	 */
	public int getFontId(int i) {
		// Looking up a name adds it to the font table when it is new, so this call also registers
		// the font.
		return getDocument().getFontTable().indexOfFont(getFontName(i));
	}

	public FontProxy getFont(int i) {
		return getDocument().getFontTable().getFont(getFontId(i));
	}

	public Collection getFonts() {
		ArrayList result = new ArrayList();
		// This registers every name of the family list in the font table.
		for (int i = 0; i < countFonts(); i++)
			result.add(getFont(i));
		return result;
	}
}
