package de.lanrovia.upcast.ant;

import de.lanrovia.util.markup.XMLTools;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/**
 * Class representing the ant task element <param>, used inside <module>, <config>, <parameters>
 * and the runner task.
 */
public class ParamElement extends Task implements AntTaskElement {

	private String name = null;
	private String value = null;
	private String defaultValue = null;

	/**
	 * @see de.lanrovia.upcast.ant.AntTaskElement#render(java.lang.StringBuffer)
	 */
	public void render(final StringBuffer buff) {

		// Name and value are both required; default is optional and added only when given.
		if (name != null && value != null) {

			buff.append("<param name=\"")
				.append(XMLTools.makePCDATAAttr_XML(name))
				.append("\" value=\"")
				.append(XMLTools.makePCDATAAttr_XML(value));

			if (defaultValue != null) {
				// The closing quote of the preceding attribute is written here, so the final
				// append below only needs to close the last one.
				buff.append("\" default=\"").append(XMLTools.makePCDATAAttr_XML(defaultValue));
			}

			buff.append("\" />");
		}
		else {
			// One message covers both missing attributes because the check does not tell them
			// apart.
			throw new BuildException("<param> element misses required 'name' or 'value' attribute (or both)", getLocation());
		}
	}

	/**
	 * Used by ANT to set the <b>name</b> attribute of this element.
	 * Attention! <b>name</b> is the name of an element attribute, not the name
	 * of an element!
	 * @param name name of this parameter
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Used by ANT to set the <b>value</b> attribute of this element.
	 * Attention! <b>value</b> is the name of an element attribute, not the name
	 * of an element!
	 * @param value value of this parameter
	 */
	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * Used by ANT to set the <b>default</b> attribute of this element.
	 * Attention! <b>default</b> is the name of an element attribute, not the name
	 * of an element!
	 * @param str default value of this parameter
	 */
	public void setDefault(String str) {
		this.defaultValue = str;
	}

	/**
	 * Returns the value of the name property.
	 * @return String the property value
	 */
	public final String getName() {
		// May return null when the attribute was not set; the runner task then puts a null key
		// into its parameter map.
		return this.name;
	}
	
	/**
	 * Returns the value of the value property.
	 * @return String the property value
	 */
	public final String getValue() {
		return this.value;
	}

		
}
