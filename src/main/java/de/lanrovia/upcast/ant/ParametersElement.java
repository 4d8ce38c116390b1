package de.lanrovia.upcast.ant;

import java.util.ArrayList;

import org.apache.tools.ant.Task;

/**
 * Class representing the ant task element <parameters>.
 */
public class ParametersElement extends Task implements AntTaskElement {


	private ArrayList params = new ArrayList();

	/**
	 * Constructor.
	 */
	public ParametersElement() {
		super();
	}

	/**
	 * @see de.lanrovia.upcast.ant.AntTaskElement#render(java.lang.StringBuffer)
	 */
	public void render(final StringBuffer buff) {

		buff.append("<parameters>");

		// Params render in declaration order, each throwing if it lacks a name or value.
		for (int i = 0; i < params.size(); i++) {
			((AntTaskElement)params.get(i)).render(buff);
		}
		
		buff.append("</parameters>");
	}

	/**
	 * Internally called by Ant to set the embedded <b>&lt;param&gt;</b> elements.
	 * @param element an embedded <b>&lt;param&gt;</b> element
	 */
	public void addConfiguredParam(final ParamElement element) {
		params.add(element);
	}

}
