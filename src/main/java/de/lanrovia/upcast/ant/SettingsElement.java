package de.lanrovia.upcast.ant;

import org.apache.tools.ant.Task;

/**
 * Class representing the ant task element <settings>.
 */
public class SettingsElement extends Task {

	/**
	 * Each child is optional and held singly; a repeated nested element replaces the earlier one.
	 */
	private LoggingElement logging = null;
	private LicensefileElement licensefile = null;
	private CatalogsElement catalogs = null;
	private EncodingsElement encodings = null;
	private FontconfigElement fontconfig = null;
	private ParametersElement parameters = null;
	private ConfigElement config = null;

	/**
	 * Constructor.
	 */
	public SettingsElement() {
		super();
	}

	/**
	 * Renders the settings and all embedded elements as Upcast UCDoc.
	 */
	public void render(final StringBuffer buff) {

		// Children are written in a fixed order, whatever order they appear in the build file.
		buff.append("<settings>");

		// Absent children are skipped, so an empty <settings> renders only the open and close
		// tags.
		if (licensefile != null) {
			licensefile.render(buff);
		}
		
		if (logging != null) {
			logging.render(buff);
		}

		if (catalogs != null) {
			catalogs.render(buff);
		}

		if (encodings != null) {
			// Rendering encodings runs their directory scan, so this call touches the file system.
			encodings.render(buff);
		}

		if (fontconfig != null) {
			fontconfig.render(buff);
		}

		if (parameters != null) {
			parameters.render(buff);
		}

		if (config != null) {
			config.render(buff);
		}
		
		buff.append("</settings>");
	}

	/**
	 * Internally called by Ant to set the embedded <b>&lt;licensefile&gt;</b> element.
	 * @param licensefile the embedded <b>licensefile</b> element
	 */
	public void addConfiguredLicensefile(final LicensefileElement licensefile) {
		// A second <licensefile> replaces the first; only the last one is rendered.
		this.licensefile = licensefile;
	}

	/**
	 * Internally called by Ant to set the embedded <b>&lt;logging&gt;</b> element.
	 * @param logging the embedded <b>logging</b> element
	 */
	public void addConfiguredLogging(final LoggingElement logging) {
		this.logging = logging;
	}

	/**
	 * Internally called by Ant to set the embedded <b>&lt;catalogs&gt;</b> elements.
	 * @param catalogs the embedded <b>catalogs</b> element
	 */
	public void addConfiguredCatalogs(final CatalogsElement catalogs) {
		this.catalogs = catalogs;
	}

	/**
	 * Internally called by Ant to set the embedded <b>&lt;encodings&gt;</b> element.
	 * @param encodings the embedded <b>encodings</b> element
	 */
	public void addConfiguredEncodings(final EncodingsElement encodings) {
		this.encodings = encodings;
	}

	/**
	 * Internally called by Ant to set the embedded <b>&lt;fontconfig&gt;</b> element.
	 * @param fontconfig the embedded <b>fontconfig</b> element
	 */
	public void addConfiguredFontconfig(final FontconfigElement fontconfig) {
		this.fontconfig = fontconfig;
	}

	/**
	 * Internally called by Ant to set the embedded <b>&lt;parameters&gt;</b> element.
	 * @param parameters the embedded <b>parameters</b> element
	 */
	public void addConfiguredParameters(final ParametersElement parameters) {
		this.parameters = parameters;
	}

	/**
	 * Internally called by Ant to set the embedded <b>&lt;config&gt;</b> element.
	 * @param config the embedded <b>config</b> element
	 */
	public void addConfiguredConfig(final ConfigElement config) {
		this.config = config;
	}
}
