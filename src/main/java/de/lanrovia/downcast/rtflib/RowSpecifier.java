package de.lanrovia.downcast.rtflib;

import de.lanrovia.util.Pair;
import de.lanrovia.util.UpcastException;
import de.lanrovia.util.log.LogEvent;
import de.lanrovia.util.style.CSSProperties;
import de.lanrovia.util.style.CSSSelector;
import de.lanrovia.util.style.val.CSSValue;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Stack;

import org.xml.sax.Attributes;

/**
 * The document's CSS style sheet: holds one SelectorStyle per selector in rule order, resolves the
 * properties of an element by the cascade (specificity, then rule order), looks up named class
 * styles and @page rules, and writes the named styles as the RTF {\stylesheet}.
 */
public class RowSpecifier extends Element2 {

	/**
	 * In order of first appearance; a selector that comes back keeps its original position.
	 */
	private ArrayList<SelectorStyle> styles = new ArrayList<SelectorStyle>();

	public RowSpecifier(RtfDocument doc) throws UpcastException {
		super(doc);
	}

	/**
	 * Adds the declarations to the style of this selector; a selector seen before gets the new
	 * declarations added to its style, so later rules override earlier ones.
	 */
	public SelectorStyle addSelectorStyle(CSSSelector selector, Stack cssProps) throws UpcastException {
		// A new style is built only to get the selector key. It is dropped if an existing style
		// has the same key.
		SelectorStyle style = new SelectorStyle(getDocument(), selector);
		for (int i = 0; i < styles.size(); i++) {
			if (styles.get(i).getSelectorKey().equals(style.getSelectorKey())) {
				style = styles.get(i);
				break;
			}
		}
		// After the loop the style is either an existing entry or new, so only a new one is linked
		// and appended.
		if (!styles.contains(style)) {
			style.setRowSpec(this);
			styles.add(style);
		}
		// A null stack is allowed; it registers the selector with no properties.
		for (int i = 0; cssProps != null && i < cssProps.size(); i++) {
			Pair decl = (Pair) cssProps.elementAt(i);
			int id = CSSProperties.translateToId((String) decl.first());
			// An unknown property name is logged as entry -118 and skipped, and the remaining
			// declarations still apply.
			if (id == CSSProperties.kCSS_UNKNOWN_PROPERTY)
				message(-118, new Object[] { decl.first(), decl.second(), style.getSelectorText() });
			else
				style.addProperty(id, (CSSValue) decl.second());
		}
		return style;
	}

	/**
	 * The properties of all rules matching the element, merged in order of specificity; rules of
	 * equal specificity apply in the order they were added.
	 */
	public StyleProps matchProperties(String tag, Attributes attrs) {
		ArrayList<SelectorStyle> hits = new ArrayList<SelectorStyle>();
		for (SelectorStyle style : styles) {
			if (style.matches(tag, attrs)) {
				// Steps back only past strictly higher specificity, so equal specificities keep
				// their rule order. Example: specificities 10, 1, 10 in that order give 1, 10, 10,
				// with the first 10 ahead of the second.
				int pos = hits.size();
				while (pos > 0 && hits.get(pos - 1).getSpecificity() > style.getSpecificity())
					pos--;
				hits.add(pos, style);
			}
		}
		StyleProps result = new StyleProps(getDocument(), getDocument(), false);
		// Merged in ascending specificity, starting from an empty set bound to the document.
		for (SelectorStyle style : hits)
			result = StyleProps.merge(result, style.getFrame());
		return result;
	}

	/**
	 * The named (class) style, or an exception carrying entry -145 when there is none.
	 */
	public SelectorStyle findStyle(String name) throws UpcastException {
		for (SelectorStyle style : styles) {
			// Only class selectors are searched, and the name is normalised the same way as their
			// keys.
			if (style.isClassSelector() && style.getSelectorKey().equals(CSSProperties.normalizeSingleClassValue(name)))
				return style;
		}
		// Throws instead of returning null. Callers wanting null for a missing style catch this,
		// as getParentStyle and the footnote mark do.
		throw new UpcastException(new LogEvent(-145, name));
	}

	/**
	 * The properties of the @page rules with the given page name (an empty name is the unnamed
	 * page), bound to the given element.
	 */
	public StyleProps findStyle(Element2 context, String pageName) {
		StyleProps result = new StyleProps(getDocument(), context, false);
		for (SelectorStyle style : styles) {
			// The key is "@page:" plus the name, e.g. "" gives "@page:" and "first" gives
			// "@page:first". Each frame is copied with the given context, so the result is bound
			// to that element.
			if (style.isPageRule() && style.getSelectorKey().equals("@page:" + pageName))
				result = StyleProps.merge(result, style.getFrame().copyWithContext(context));
		}
		return result;
	}

	/**
	 * The style whose attached list item belongs to the given multi-level list group and level.
	 */
	public SelectorStyle getListStyle(int group, int level) {
		// The first match in rule order wins.
		for (SelectorStyle style : styles) {
			if (style.getChangeListener() != null && style.getChangeListener().getMultiLevelGroup() == group
					&& style.getChangeListener().getSpecLevel() == level)
				return style;
		}
		return null;
	}

	/**
	 * The style the given one is based on (-ilx-word-base-style), or null.
	 */
	public SelectorStyle getParentStyle(SelectorStyle style) {
		try {
			// A missing base-style property and an unknown name both end in the catch and give
			// null.
			return findStyle(style.getFrame().getString(309));
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The style added after the given one, or null.
	 */
	public SelectorStyle nextStyle(SelectorStyle style) {
		int pos = styles.indexOf(style);
		// Null for the last style and for a style that is not in the list.
		return (pos >= 0 && pos + 1 < styles.size()) ? styles.get(pos + 1) : null;
	}

	/**
	 * Writes {\stylesheet{\sN props Name;}...} with every emitting named style.
	 */
	@Override
	public void writeElement(Writer out, int mode) throws UpcastException {
		enterRender();
		try {
			openGroup(out);
			writeControlWord(out, "stylesheet");
			for (SelectorStyle style : styles) {
				// Only indexed class selectors with emit enabled go into the stylesheet; all
				// others are skipped.
				if (!style.isIndexedClassSelector() || !style.isEmitEnabled())
					continue;
				openGroup(out);
				style.writeElement(out, 1);
				writeRaw(out, " ");
				// StyleNameFormat "unicode" writes the names as Unicode characters
				if (getExporter().getParameterString("StyleNameFormat", "normal").equalsIgnoreCase("unicode"))
					writeNamedText(out, style.getSelectorKey(), 1);
				else
					writeEscapedChars(out, style.getSelectorKey(), 0);
				// Each entry's name must end with ";" inside its group.
				writeRaw(out, ";");
				closeGroup(out);
				writeLineBreak(out);
			}
			closeGroup(out);
		} catch (IOException e) {
			throw new UpcastException(e);
		}
		exitRender();
	}

	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		for (SelectorStyle style : styles)
			buf.append(style.toString()).append("\n");
		return buf.toString();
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
