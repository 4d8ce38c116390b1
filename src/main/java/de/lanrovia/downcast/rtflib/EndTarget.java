package de.lanrovia.downcast.rtflib;

import de.lanrovia.util.UpcastException;

import java.io.IOException;
import java.io.Writer;

/**
 * The end of a bookmark range opened by a target element: writes {\*\bkmkend id}. The name is
 * recorded in the document so the target leaves its own end mark out.
 */
public class EndTarget extends Element2 {

	private String name;

	public EndTarget(RtfDocument doc, String name) throws UpcastException {
		super(doc);
		this.name = name;
		// The name is recorded when the element is built, before anything is written, so the
		// target sees it when it writes.
		if (name != null)
			doc.addUserStyleName(name);
	}

	@Override
	protected String describe() {
		return "Endtarget";
	}

	@Override
	public void writeElement(Writer w, int target) throws UpcastException {
		enterRender();
		// A null or empty name writes nothing.
		if (name != null && name.length() > 0) {
			try {
				openGroup(w);
				writeCommand(w, "bkmkend");
				writeNamedText(w, name, 0);
				closeGroup(w);
			} catch (IOException e) {
				throw new UpcastException(e);
			}
		}
		exitRender();
	}

	@Override
	protected boolean isLeaf() {
		return true;
	}

	@Override
	protected boolean allowsParentSearch() {
		return false;
	}
}
