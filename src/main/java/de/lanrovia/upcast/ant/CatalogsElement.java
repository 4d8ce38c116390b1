package de.lanrovia.upcast.ant;

import java.util.ArrayList;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/**
 * Class representing the ant task element <catalogs>.
 */
public class CatalogsElement extends Task implements AntTaskElement {

	private ArrayList catalogElements = new ArrayList();
	
	/**
	 * Constructor.
	 */
	public CatalogsElement() {
		super();
	}

	/**
	 * @see org.apache.tools.ant.Task#execute()
	 */
	public void execute()
		throws BuildException {

		// Catalogs are registered in the order Ant added the nested elements, so their lookup
		// order follows the build file.
		for (int i = 0; i < catalogElements.size(); i++) {
			((CatalogElement)catalogElements.get(i)).execute();
		}
	}

	/**
	 * @see de.lanrovia.upcast.ant.AntTaskElement#render(java.lang.StringBuffer)
	 */
	public void render(final StringBuffer buff) {

		buff.append("<catalogs>");
		
		// Each nested catalog renders itself; a catalog missing its file aborts the whole render
		// with a BuildException.
		for (int i = 0; i < catalogElements.size(); i++) {
			((AntTaskElement)catalogElements.get(i)).render(buff);
		}
		
		// An empty <catalogs> still renders as an open and close pair.
		buff.append("</catalogs>");
	}

	/**
	 * Internally called by Ant to set the embedded <b>&lt;catalog&gt;</b> elements.
	 * @param config an embedded <b>&lt;catalog&gt;</b> catalog element
	 */
	public void addConfiguredCatalog(final CatalogElement config) {
		catalogElements.add(config);
	}
	
}
