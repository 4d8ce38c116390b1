package de.lanrovia.upcast.ant;

import de.lanrovia.util.markup.XMLTools;

import java.util.ArrayList;

import org.apache.tools.ant.Task;

/**
 * Class representing the ant task element <module>.
 */
public class ModuleElement extends Task implements AntTaskElement {

	protected ArrayList params = new ArrayList();
	/**
	 * Empty defaults mean a module without type or name still renders both attributes, empty,
	 * instead of failing.
	 */
	protected String type = "";  // ANT will fill these attributes
	protected String name = "";  // ANT will fill these attributes

	public ModuleElement() {
		super();
	}

	/**
	 * @see de.lanrovia.upcast.ant.AntTaskElement#render(java.lang.StringBuffer)
	 */
	public void render(final StringBuffer buff) {

		// Both attributes are always written, so a module's opening tag always carries type and
		// name.
		buff.append("<module type=\"").append(XMLTools.makePCDATAAttr_XML(this.type)).append("\"")
			.append(" name=\"").append(XMLTools.makePCDATAAttr_XML(this.name)).append("\">");

        // Params render in declaration order; an incomplete param throws and aborts the module.
        for (int i = 0; i < params.size(); i++) {
        	((ParamElement)params.get(i)).render(buff);
        }

		buff.append("</module>");
	}

	/**
	 * Used by ANT to set the <b>type</b> attribute of this element.
	 * Attention! <b>type</b> is the name of an element attribute, not the name
	 * of an element!
	 * @param type type of this module
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Used by ANT to set the <b>name</b> attribute of this element.
	 * Attention! <b>name</b> is the name of an element attribute, not the name
	 * of an element!
	 * @param name name of this module
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Internally called by Ant to set the embedded <b>&lt;param&gt;</b> elements.
	 * @param param an embedded <b>&lt;param&gt;</b> element
	 */
	public void addConfiguredParam(final ParamElement param) {
		params.add(param);
	}
	
	
}
