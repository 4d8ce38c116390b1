package de.lanrovia.upcast.ant;

import de.lanrovia.util.markup.XMLTools;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/**
 * Class representing the ant task element <licensefile>.
 */
public class LicensefileElement extends Task implements AntTaskElement {


	private String licensefile = null;

	/**
	 * Constructor.
	 */
	public LicensefileElement() {
		super();
	}

	/**
	 * @see de.lanrovia.upcast.ant.AntTaskElement#render(java.lang.StringBuffer)
	 */
	public void render(final StringBuffer buff) {

		if (licensefile != null) {
			buff.append("<licensefile url=\"").append(XMLTools.makePCDATAAttr_XML(licensefile)).append("\" />");
		}
		else {
			// The message names 'file' because that is the attribute the setter is bound to.
			throw new BuildException("<licensefile> element misses required 'file' attribute", getLocation());
		}
	}

	/**
	 * Returns null when no file attribute was given; callers must check for that.
	 */
	public String getLicensefile() {
		return licensefile;
	}

	/**
	 * Used by ANT to set the <b>file</b> attribute of this element.
	 * Attention! <b>file</b> is the name of an element attribute, not the name
	 * of an element!
	 * @param licensefile URL of the licensefile
	 */
	public void setFile(String licensefile) {
		this.licensefile = licensefile;
	}

}
