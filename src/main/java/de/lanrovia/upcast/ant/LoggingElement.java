package de.lanrovia.upcast.ant;

import de.lanrovia.util.log.LogEvent;
import de.lanrovia.util.markup.XMLTools;

import org.apache.tools.ant.Task;

/**
 * Class representing the ant task element <logging>.
 */
public class LoggingElement extends Task implements AntTaskElement {

	private String file = null;
	/**
	 * Default filter, used when the build file sets no filter attribute.
	 */
	private String filter = LogEvent.getLevelName(3);

	public LoggingElement() {
		super();
	}

	/**
	 * @see de.lanrovia.upcast.ant.AntTaskElement#render(java.lang.StringBuffer)
	 */
	public void render(final StringBuffer buff) {

		buff.append("<logging");
		
		// The url attribute is optional and written only when a file was set.
		if (file != null) {
			buff.append(" url=\"").append(XMLTools.makePCDATAAttr_XML(file)).append("\"");
		}
		
		// Concatenating with an empty string turns a null filter into the text "null" instead of
		// failing.
		buff.append(" filter=\"").append(XMLTools.makePCDATAAttr_XML("" + filter)).append("\"");

		buff.append(" />");
	}

	/**
	 * Used by ANT to set the <b>file</b> attribute of this element.
	 * Attention! <b>file</b> is the name of an element attribute, not the name
	 * of an element!
	 * @param file URL of the log file
 	 */
	public void setFile(String file) {
		this.file = file;
	}

	public void setFilter(String filter) {
		this.filter = filter;
	}

}
