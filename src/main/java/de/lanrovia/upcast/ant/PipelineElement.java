package de.lanrovia.upcast.ant;

import java.util.ArrayList;

import org.apache.tools.ant.Task;

/**
 * Class representing the ant task element <pipeline>.
 */
public class PipelineElement extends Task implements AntTaskElement {

	protected ArrayList modules = new ArrayList();

	public PipelineElement() {
		super();
	}

	/**
	 * @see de.lanrovia.upcast.ant.AntTaskElement#render(java.lang.StringBuffer)
	 */
	public void render(final StringBuffer buff) {

		buff.append("<pipeline>");

		// Modules render in the order they were declared, so the pipeline steps keep the build
		// file order.
		for (int i = 0; i < modules.size(); i++) {
			((ModuleElement)modules.get(i)).render(buff);
		}

		buff.append("</pipeline>");
	}

	/**
	 * Internally called by Ant to set the embedded <b>&lt;module&gt;</b> elements.
	 * @param module an embedded <b>&lt;module&gt;</b> element
	 */
	public void addConfiguredModule(final ModuleElement module) {
		modules.add(module);
	}
}
