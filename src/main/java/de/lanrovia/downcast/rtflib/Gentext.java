/*
 * Writes a generated-text field: the instruction is the type followed by optional data, and the
 * appended text children become the field result. The field is marked dirty, and each write
 * advances the document's field number.
 */
package de.lanrovia.downcast.rtflib;

import de.lanrovia.util.UpcastException;

import java.io.IOException;
import java.io.Writer;

/**
 * Generated text: an RTF field {\field\flddirty{\*\fldinst TYPE data}{\fldrslt ...}}, such as TOC,
 * PAGE or NUMPAGES; the element's text becomes the field result.
 */
public class Gentext extends Element2 {

	private String type;
	private String data;

	public Gentext(RtfDocument doc, String type, String data) throws UpcastException {
		super(doc);
		this.type = type;
		this.data = data;
	}

	@Override
	protected String describe() {
		return "Gentext";
	}

	@Override
	public RTFOText appendText(String text) throws UpcastException {
		RTFOText t = (RTFOText) addChild(new RTFOText(getDocument()));
		t.setText(text);
		return t;
	}

	@Override
	public void writeElement(Writer w, int target) throws UpcastException {
		enterRender();
		// The document's field number is advanced once per write, before any output, so it moves
		// even when writing then fails.
		getDocument().nextFieldNumber();
		try {
			writeBookmarkMarks(w, target, true);
			openGroup(w);
			writeControlWord(w, "field");
			writeControlWord(w, "flddirty");
			openGroup(w);
			writeCommand(w, "fldinst");
			// The instruction is padded with spaces: type "PAGE" without data gives " PAGE ", type
			// "TOC" with data "\o" gives " TOC \o "; a null part is left out.
			writeNamedText(w, " " + (type == null ? "" : type) + (data == null ? "" : " " + data) + " ", 0);
			closeGroup(w);
			openGroup(w);
			writeControlWord(w, "fldrslt");
			writeChildren(w, target);
			closeGroup(w);
			closeGroup(w);
			writeBookmarkMarks(w, target, false);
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
