package de.lanrovia.upcast.ant;

import java.util.ArrayList;

import org.apache.tools.ant.Task;

/**
 * Class representing the ant task element <config>.
 */
public class ConfigElement extends Task implements AntTaskElement {


	private ArrayList params = new ArrayList();

	/**
	 * Constructor.
	 */
	public ConfigElement() {
		super();
	}

	/**
	 * @see de.lanrovia.upcast.ant.AntTaskElement#render(java.lang.StringBuffer)
	 */
	public void render(final StringBuffer buff) {

		buff.append("<config>");

		// Params render in declaration order, and a param lacking a name or value throws while
		// rendering.
		for (int i = 0; i < params.size(); i++) {
			((AntTaskElement)params.get(i)).render(buff);
		}
		
		buff.append("</config>");
	}

	/**
	 * Internally called by Ant to set the embedded <b>&lt;param&gt;</b> elements.
	 * @param param an embedded <b>&lt;param&gt;</b> element
	 */
	public void addConfiguredParam(final ParamElement param) {
		this.params.add(param);
	}

}
