/*
 * SAX handler that drives an UpcastEngine while a pipeline configuration is parsed. Start tags set
 * the base URI, license, logging, catalogs and encodings, and collect parameters. Module tags
 * create a module and set its parameters, and the module runs when its end tag arrives. Parameters
 * read inside settings are merged into pipeline variables when the pipeline tag opens, so they
 * must come before it. The two context flags and the shared text buffer carry state between
 * callbacks.
 */
package de.lanrovia.upcast.util.config;

import de.lanrovia.upcast.UpcastEngine;
import de.lanrovia.util.UpcastException;
import de.lanrovia.util.log.LogEvent;
import de.lanrovia.util.log.LoggingBridge;
import de.lanrovia.util.log.filter.LogEventFilter;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class UpcastConfigHandler extends DefaultHandler {
	protected UpcastEngine engine = null;
	private Map defaults = new HashMap(); // pipeline parameter defaults
	private Map values = new HashMap(); // pipeline parameter values, override defaults
	private Map overrides = new HashMap(); // externally set variables, override values
	/**
	 * Instance id from the engine for the latest module tag; param tags outside settings are
	 * applied to it.
	 */
	private String currentModule = "";
	private String moduleType = "";
	private String moduleName = "";
	private boolean inSettings = false;
	private boolean inConfig = false;
	/**
	 * Receives all character data. It is cleared at each settings param and at the fontconfig
	 * start tag, so at the fontconfig end tag it holds the text written since that start tag.
	 */
	private StringBuffer fontConfigText = new StringBuffer();

	// attribute stack management
	private ArrayList attributeStack = new ArrayList();



	public UpcastConfigHandler(Map externallySetVariables, String cmdFileSpec) {
		super();
		if (externallySetVariables != null) {
			overrides = externallySetVariables;
		}
		// Level 3 is used unless the de.lanrovia.loglevel system property holds an integer; text
		// that is not a number keeps 3.
		int logLevel = 3;
		try {
			logLevel = Integer.parseInt(System.getProperty("de.lanrovia.loglevel", Integer.toString(logLevel)));
		}
		catch (Exception e) {
			;   // ignore parse error
		}
		engine = new UpcastEngine(logLevel, cmdFileSpec);
	}

	public void startElement(String uri, String localName, String qName, Attributes a) throws SAXException {
		// A parser may pass an empty qName, so the local name stands in for it.
		if (qName.length() == 0) {
			qName = localName;
		}

		pushAttributes(a);
		if (qName.equals("ucdoc")) {
			if (a.getValue("name") != null) {
			}
			if (a.getValue("base") != null) {
				this.engine.setPipelineBaseURI(a.getValue("base"));
			}
		} else if (qName.equals("settings")) {
			inSettings = true;
		} else if (qName.equals("config")) {
			inConfig = true;
		} else if (qName.equals("licensefile")) {
			if (a.getValue("url") != null) {
				this.engine.setLicense(a.getValue("url"));
			}
		} else if (qName.equals("logging")) {
			// The filter defaults to the name of level 8 and the size to -1 when the attributes
			// are absent or maxsize does not parse.
			String logfilter = LogEvent.getLevelName(8);
			int logsize = -1;
			String logfileUrl = null;

			if (a.getValue("filter") != null) {
				this.engine.setLoggingFilter(logfilter = a.getValue("filter"));
			}
			if (a.getValue("maxsize") != null) {
				try {
					logsize = Integer.parseInt(a.getValue("maxsize"));
				}
				catch (Exception e) {
					;   // ignore parse error
				}
			}
			// The system property wins over maxsize. Its default is the current value, so maxsize
			// 500 with no property, or with a property that is not a number, stays 500.
			try {
				logsize = Integer.parseInt(System.getProperty("de.lanrovia.application.logsize", ""
						+ logsize));
			}
			catch (Exception e) {
				;   // ignore parse error
			}
			if (a.getValue("url") != null) {
				logfileUrl = a.getValue("url");
			}
			LoggingBridge.getLoggingBridge().reconfigure(logfileUrl, LogEventFilter.calcEffectiveLogfilterspec(logfilter), logsize);
		} else if (qName.equals("catalogs")) {
			this.engine.discardCatalogs();
		} else if (qName.equals("catalog")) {
			if (a.getValue("url") != null) {
				this.engine.addCatalog(a.getValue("url"));
			}
		} else if (qName.equals("encodings")) {
		} else if (qName.equals("encoding")) {
			if (a.getValue("url") != null) {
				this.engine.addCustomEncoding(a.getValue("url"));
			}
		} else if (qName.equals("parameters")) {
		} else if (qName.equals("param") && inSettings && ! inConfig) {
			// Settings params outside config only fill the defaults and values maps, which reach
			// the engine when the pipeline tag opens.
			fontConfigText.setLength(0);
			String key = null;
			String defVal = null;
			String theVal = null;

			try {
				key = a.getValue("name");
			}
			catch (Exception e) {
			}
			try {
				defVal = a.getValue("default");
			}
			catch (Exception e) {
			}
			try {
				theVal = a.getValue("value");
			}
			catch (Exception e) {
			}
			if (key != null) {
				if (defVal != null) {
					defaults.put(key, defVal);
				}
				if (theVal != null) {
					values.put(key, theVal);
				}
			}
		} else if (qName.equals("fontconfig")) {
			fontConfigText.setLength(0);
		} else if (qName.equals("pipeline")) {
			// Merge defaults, values and external overrides (later ones win)
			// into the pipeline variables
			Map params = new HashMap();

			// The conversion is initialized before any variable is set. Example: default a and
			// value b for one name give b, unless overrides holds that name.
			this.engine.initializeConversion();
			params.putAll(defaults);
			params.putAll(values);
			params.putAll(overrides);
			for (Object key : params.keySet()) {
				String moduleInstance = key.toString();
				this.engine.setPipelineVariable(moduleInstance, params.get(moduleInstance));
			}

		} else if (qName.equals("module")) {
			// The returned instance id is used by the following params and by runModule at the end
			// tag.
			currentModule = this.engine.setModuleType(moduleType = a.getValue("type"));
			this.engine.setModuleParameter(currentModule, "InstanceNameUser", moduleName = a.getValue("name"));
		} else if (qName.equals("param") && ! inSettings) {
			// Params outside settings go to the current module; params inside settings and config
			// become pipeline parameters instead.
			this.engine.setModuleParameter(currentModule, a.getValue("name"), a.getValue("value"));
		} else if (qName.equals("param") && inSettings && inConfig) {
			this.engine.setPipelineParameter(a.getValue("name"), a.getValue("value"));
		}
	}

	public void endElement(String uri, String localName, String qName) throws SAXException {
		// The pop comes first, so each end tag removes exactly the entry its start tag pushed,
		// even for tags no branch handles.
		popAttributes();
		if (qName.length() == 0) {
			qName = localName;
		}

		if (qName.equals("settings")) {
			inSettings = false;
		} else if (qName.equals("config")) {
			inConfig = false;
		} else if (qName.equals("fontconfig")) {
			this.engine.setCustomFontConfiguration(new StringReader(fontConfigText.toString()));
		} else if (qName.equals("pipeline")) {
			this.engine.cleanupConversion();
		} else if (qName.equalsIgnoreCase("module")) {
			try {
				this.engine.runModule(currentModule);
			}
			catch (UpcastException uce) {
				reportError(uce, moduleName);
			}
		}
	}

	public void characters(char ch[], int start, int length) throws SAXException {
		fontConfigText.append(ch, start, length);
	}

	protected void reportError(UpcastException uce, String title) throws SAXException {
		// A non-empty result for entries 0 and 1 becomes a SAXException that ends the parse;
		// otherwise the error goes to standard error and parsing continues.
		if (uce.extractSignificantEntries(new int[] {0, 1}, null, null).size() > 0) {
			throw new SAXException(uce.toString());
		} else {
			System.err.println(uce.toString());
		}
	}

	private void pushAttributes(Attributes a) {
		attributeStack.add(a);
	}

	private org.xml.sax.Attributes popAttributes() {
		return (org.xml.sax.Attributes)attributeStack.remove(attributeStack.size() - 1);
	}

}
