package de.lanrovia.downcast.rtflib;

import de.lanrovia.util.UpcastException;

import java.io.Writer;
import java.util.Stack;

/**
 * List of choices, each of which holds text chunks.
 */
public class ChoiceList extends Element2 {
	/**
	 * Creates a list that is made up of RTF choices that in turn can include plain text.
	 *
	 * @param doc The owning document.
	 */
	public ChoiceList(RtfDocument doc) throws UpcastException {
		super(doc);
	}

	/**
	 * Calls the standard creation for the internal style properties representation.
	 */
	@Override
	protected void init() {
		this.setFrame(new StyleProps(this.getDocument(), this, true));
	}

	/**
	 * Obligatory name method for the superclass.
	 */
	@Override
	protected String describe() {
		return "ChoiceList";
	}

	/**
	 * Computes the text of each choice in this list as a stack of strings.
	 */
	public Stack getChoiceTexts() {
		Stack result = new Stack();
		RtfChoice item;

		try {
			// Only choices among the children count, each giving one entry made of its text chunks
			// joined in order.
			for (int pos = 0; pos<this.getIndex(); pos++) {
				Element2 current = this.getGroupAt(pos);
				if (current instanceof RtfChoice) {
					item = (RtfChoice)current;
					StringBuffer accu = new StringBuffer();
					for (int index = 0; index<item.getIndex(); index++) {
						if (item.getGroupAt(index) instanceof RTFOText) {
							accu.append(((RTFOText)item.getGroupAt(index)).getText2());
						}
					}
					result.push(accu.toString());
				}
			}
		} catch (Exception e) {
			// return what has been collected so far
		}
		return result;
	}

	/** Replaces the normal element writing with a null operation. For internal use only. */
	@Override
	public void writeElement(Writer out, int commandId) throws UpcastException {
		// Nothing is written, but the enter and exit pair stays balanced.
		this.enterRender();
		this.exitRender();
	}

	/**
	 * Appends a new choice to the children of this list.
	 */
	@Override
	public RtfChoice appendChoice() throws UpcastException {
		return (RtfChoice)this.addChild(new RtfChoice(this.getDocument()));
	}

	@Override
	protected boolean isLeaf() {
		return false;
	}

	@Override
	protected boolean allowsParentSearch() {
		// This list, unlike its choices, lets parent searches continue upward.
		return true;
	}
}
