/*
 * Writes a footnote as RTF: the reference mark in the running text, then a footnote group that
 * repeats the mark and holds the note's child paragraphs, lists and tables. writeElement drives
 * the output between enterRender and exitRender and wraps it in revision and bookmark marks;
 * writeMark builds the mark each time it is needed. The append methods add content as children
 * bound to the same document. isEndnote is false here, so the \ftnalt word and the endnote style
 * name come into play only when it returns true.
 */
package de.lanrovia.downcast.rtflib;

import de.lanrovia.util.UpcastException;

import java.io.IOException;
import java.io.Writer;

/**
 * A footnote: the reference mark in the text and {\footnote ...} holding the note's paragraphs,
 * lists and tables. The mark is the automatic note number (\chftn) unless -ilx-annotation-marker
 * gives another text.
 */
public class Footnote extends Element2 {

	public Footnote(RtfDocument doc, String id) throws UpcastException {
		super(doc);
	}

	@Override
	protected String describe() {
		return "Footnote";
	}

	protected boolean isEndnote() {
		return false;
	}

	@Override
	public void writeElement(Writer w, int target) throws UpcastException {
		enterRender();
		RevisionStamp rev = getChangeRevision();
		try {
			writeRevision(w, rev, true);
			writeBookmarkMarks(w, target, true);
			// This first mark is the one in the running text; the second call inside the footnote
			// group writes the mark shown before the note's own text.
			writeMark(w);
			openGroup(w);
			writeControlWord(w, "footnote");
			if (isEndnote())
				writeControlWord(w, "ftnalt");
			writeMark(w);
			// The last paragraph is flagged before the children are written, so the flag is
			// already set when that paragraph renders.
			Paragraph para = getLastParagraph();
			if (para != null)
				para.markSuppressEnd();
			writeChildren(w, target);
			closeGroup(w);
			writeBookmarkMarks(w, target, false);
			writeRevisionEnd(w, rev, true);
			// The note is counted only after the whole group was written; an IOException skips
			// both the count and exitRender.
			getDocument().countNote(isEndnote());
		} catch (IOException e) {
			throw new UpcastException(e);
		}
		exitRender();
	}

	private void writeMark(Writer w) throws IOException, UpcastException {
		// Property 280 of the frame picks the mark text; when it is not set, "auto" selects the
		// automatic number.
		String marker = getFrame().getStringOr(280, "auto");
		openGroup(w);
		SelectorStyle css;
		try {
			// A failed lookup, including the exception findStyle throws when no class style has
			// this name, leaves css null and falls back to plain superscript.
			css = getDocument().getStyleTable().findStyle(isEndnote() ? "endnote\u00A0reference" : "footnote\u00A0reference");
		} catch (Exception e) {
			css = null;
		}
		// Only a style whose display type is 2 writes its own formatting for the mark; any other
		// case uses \super.
		if (css != null && css.getDisplayType() == 2)
			css.writeElement(w, 0);
		else
			writeControlWord(w, "super");
		if (marker.equals("auto"))
			writeControlWord(w, "chftn");
		else
			writeText(w, marker);
		closeGroup(w);
	}

	@Override
	public Paragraph appendParagraph() throws UpcastException {
		return (Paragraph) addChild(new Paragraph(getDocument()));
	}

	@Override
	public RtfList appendList() throws UpcastException {
		return (RtfList) addChild(new RtfList(getDocument()));
	}

	@Override
	public TableElement appendTable() throws UpcastException {
		return (TableElement) addChild(new TableElement(getDocument()));
	}

	@Override
	protected boolean isLeaf() {
		return false;
	}

	@Override
	protected boolean allowsParentSearch() {
		return false;
	}
}
