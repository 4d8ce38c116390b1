package de.lanrovia.downcast.rtflib;

import de.lanrovia.util.UpcastException;

/**
 * The heading paragraph of a section; its frame is the section's style (see SectionElement).
 */
public class Heading extends Paragraph {

	/**
	 * Adds only its describe name; its look comes from the frame the section gives it.
	 */
	public Heading(RtfDocument doc) throws UpcastException {
		super(doc);
	}

	@Override
	protected String describe() {
		return "Heading";
	}
}
