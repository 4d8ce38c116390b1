package de.lanrovia.upcast.ant;

import de.lanrovia.upcast.core.AppFacelessLayer;
import de.lanrovia.util.markup.XMLTools;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/**
 * Class representing the ant task element <catalog>.
 */
public class CatalogElement extends Task implements AntTaskElement {

	private String file = null;

	/**
	 * Constructor.
	 */
	public CatalogElement() {
		super();
	}

	/**
	 * @see org.apache.tools.ant.Task#execute()
	 */
	public void execute()
		throws BuildException {

		// Without a file attribute nothing is registered and no error is raised here; only
		// render() rejects a missing file.
		if (file != null) {
			// add this catalog to the list of catalogs
			AppFacelessLayer.addCatalog(file);
		}
	}

	/**
	 * @see de.lanrovia.upcast.ant.AntTaskElement#render(java.lang.StringBuffer)
	 */
	public void render(final StringBuffer buff) {

		if (file != null) {

			// The file value is escaped for attribute context so quotes or ampersands in a path
			// cannot break the rendered markup.
			buff.append("<catalog url=\"").append(XMLTools.makePCDATAAttr_XML(file)).append("\" />");
		}
		else {
			// A catalog without a file cannot be rendered, so the build fails at the element's
			// location instead of writing an empty url.
			throw new BuildException("<catalog> element misses required 'file' attribute", getLocation());
		}
	}

	/**
	 * Used by ANT to set the <b>file</b> attribute of this element.
	 * Attention! <b>file</b> is the name of an element attribute, not the name
	 * of an element!
	 * @param file URL of the catalog
	 */
	public void setFile(String file) {
		this.file = file;
	}

}
