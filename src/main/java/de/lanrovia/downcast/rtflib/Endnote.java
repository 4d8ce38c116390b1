/*
 * Reuses Footnote's writing unchanged, except that isEndnote answers true and describe names it
 * Endnote.
 */
package de.lanrovia.downcast.rtflib;

import de.lanrovia.util.UpcastException;

/**
 * An endnote: a footnote written with \ftnalt.
 */
public class Endnote extends Footnote {

	public Endnote(RtfDocument doc, String id) throws UpcastException {
		super(doc, id);
	}

	@Override
	protected String describe() {
		return "Endnote";
	}

	@Override
	protected boolean isEndnote() {
		return true;
	}
}
