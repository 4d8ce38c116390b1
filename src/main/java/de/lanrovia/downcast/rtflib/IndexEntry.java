package de.lanrovia.downcast.rtflib;

import de.lanrovia.util.UpcastException;

import java.io.IOException;
import java.io.Writer;

/**
 * One level of an index entry; the index target writes its text into the {\xe{\v ...}} group
 * (mode 257), so as a plain child it writes nothing.
 */
public class IndexEntry extends Element2 {

	public IndexEntry(RtfDocument doc, int level) throws UpcastException {
		super(doc);
	}

	@Override
	protected String describe() {
		return "Indexentry";
	}

	@Override
	public RTFOText appendText(String text) throws UpcastException {
		// Appended text is stored as children but reaches the output only through the 257 path
		// below.
		RTFOText t = (RTFOText) addChild(new RTFOText(getDocument()));
		t.setText(text);
		return t;
	}

	@Override
	public void writeElement(Writer w, int target) throws UpcastException {
		enterRender();
		try {
			// Only target 257 writes, using getText2 rather than writeChildren. Every other target
			// writes nothing, so the children never render directly.
			if (target == 257)
				writeNamedText(w, getText2(), 0);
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
		return false;
	}
}
