/*
 * Stores the nested text of a fontconfig element and writes it, escaped as character data, inside
 * fontconfig tags when rendered; without text nothing is written.
 */
package de.lanrovia.upcast.ant;

import de.lanrovia.util.markup.XMLTools;

import org.apache.tools.ant.Task;

/**
 * Class representing the ant task element <fontconfig>.
 */
public class FontconfigElement extends Task implements AntTaskElement {

	private String text = null;
	
	/**
	 * Constructor.
	 */
	public FontconfigElement() {
		super();
	}

	/**
	 * @see de.lanrovia.upcast.ant.AntTaskElement#render(java.lang.StringBuffer)
	 */
	public void render(final StringBuffer buff) {

		if (text != null) {
			buff.append("<fontconfig>").append(XMLTools.makePCDATA_XML(text)).append("</fontconfig>");
		}
	}

	/**
	 * Ant passes the element's nested text here; each call replaces the stored text rather than
	 * appending to it.
	 */
	public void addText(String text) {
		this.text = text;
	}
}
