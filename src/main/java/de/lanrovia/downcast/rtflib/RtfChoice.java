package de.lanrovia.downcast.rtflib;

import de.lanrovia.util.UpcastException;

import java.io.Writer;

/**
 * Groups non-Unicode encoded parts of the text.
 */
public class RtfChoice extends Element2 {
	/**
	 * Constructs an element that signals that encoded non-Unicode parts of the text follow.
	 *
	 * @param doc The owning document.
	 */
	public RtfChoice(RtfDocument doc) throws UpcastException {
		super(doc);
	}

	/**
	 * Local element initializer method.
	 */
	@Override
	protected void init() {
		this.setFrame(new StyleProps(this.getDocument(), this, true));
	}

	/**
	 * Cannot be printed. For internal use only.
	 */
	@Override
	protected String describe() {
		return "Choice";
	}

	/** Writes only the bookmark marks, not the children. */
	@Override
	public void writeElement(Writer out, int commandId) throws UpcastException {
		// The children are never written; only the bookmark marks, start followed directly by end.
		this.enterRender();
		this.writeBookmarkMarks(out, commandId, true);
		this.writeBookmarkMarks(out, commandId, false);
		this.exitRender();
	}

	/**
	 * Appends a text chunk to this choice.
	 */
	@Override
	public RTFOText appendText(String text) throws UpcastException {
		// The new text chunk is added first and its text set afterwards.
		RTFOText chunk = (RTFOText)this.addChild(new RTFOText(this.getDocument()));
		chunk.setText(text);
		return chunk;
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
