/*
 * Inline element that writes an RTF column break, wrapped in its bookmark marks and revision
 * markers.
 */
package de.lanrovia.downcast.rtflib;

import de.lanrovia.util.UpcastException;

public class ColumnBreak extends Inline {
    
    public ColumnBreak(RtfDocument parent) throws UpcastException {
		super(parent);
    }
	
	@Override
	protected void init() throws UpcastException {
		// initialize with nothing
	}
	
	@Override
	protected String describe() {
		return "Columnbreak";
	}
	
	@Override
	public void writeElement(java.io.Writer out, int mode) throws UpcastException {
		enterRender();
		RevisionStamp revision = getChangeRevision();
		try {
			// The output is nested in a fixed order: bookmark start, revision start, the column
			// break, revision end, bookmark end.
			writeBookmarkMarks(out, mode, true);
			writeRevision(out, revision, true);
			writeControlWord(out, "column");
			writeRevisionEnd(out, revision, true);
			writeBookmarkMarks(out, mode, false);
		} catch (java.io.IOException ioe) {
			throw new UpcastException(ioe);
		}
		exitRender();
	}
}
