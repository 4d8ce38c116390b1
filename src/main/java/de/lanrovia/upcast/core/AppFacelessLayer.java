/*
 * Holds the process-wide state shared by every start of the application: a static singleton, the
 * shared preferences and logger, and one lazily created XML catalog resolver. Each instance adds
 * the installation folder, a bridge to bundled gateway executables, a registry of running
 * pipelines keyed by UUID, a UPL variable store for the "application" realm, a clipboard and usage
 * counters. The constructor seeds the static preferences and logger, but initialize() must run
 * before the singleton and installation folder are set. The exports write a pipeline's
 * configuration as BCF XML into a string, then run a class-path XSLT stylesheet over it to produce
 * a Java class, an Ant task or XHTML documentation.
 */
package de.lanrovia.upcast.core;

import de.lanrovia.security.UpcastLicense;
import de.lanrovia.upcast.Pipeline;
import de.lanrovia.upcast.upl.prg.UplException;
import de.lanrovia.upcast.upl.util.UPLVariableStore;
import de.lanrovia.upcast.upl.val.UPLValue;
import de.lanrovia.upcast.util.namespace.QualifiedName;
import de.lanrovia.upcast.util.variable.VariableResolutionContext;
import de.lanrovia.upcast.util.variable.VariableSubstitutor;
import de.lanrovia.util.Preferences;
import de.lanrovia.util.Utility;
import de.lanrovia.util.inout.DiskFile;
import de.lanrovia.util.inout.FileOutputstreamFactory;
import de.lanrovia.util.inout.OutputstreamFactory;
import de.lanrovia.util.log.LogSource;
import de.lanrovia.util.log.StaticLogger;
import de.lanrovia.util.markup.CatalogEntityResolver;
import de.lanrovia.util.sys.HostProperties;
import de.lanrovia.util.sys.bridges.WindowsBridge;

import java.awt.Rectangle;
import java.awt.datatransfer.Clipboard;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.LinkedList;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * The faceless application layer: paths, preferences, catalogs, the application license, the
 * registry of running pipelines and the exports. The command-line, API and service starts use it
 * as it is; the desktop application extends it.
 */
public class AppFacelessLayer extends UpCastApplication {

	/**
	 * Stays null until initialize() runs; the constructor does not set it.
	 */
	public static AppFacelessLayer		applicationInstanceSingleton	= null;
	public static OutputstreamFactory	outputstreamFactory				= new FileOutputstreamFactory();
	/**
	 * Prefix for preference keys of the application section, built with the separator that
	 * Preferences uses for key paths.
	 */
	public static final String			kAppPrefPathPrefix				= "application" + Preferences.kPrefpathSeparatorString;
	public static LogSource				gLogger							= null;
	/**
	 * Filled from the first constructed instance's preferences; later instances leave it
	 * unchanged, and getPreferences() returns it.
	 */
	public static Preferences			gApplicationPreferences			= null;
	/**
	 * File names for the full and the evaluation license; nothing in this class loads them.
	 */
	public static String				appLicense						= "upcast.uclicense";
	public static String				appEvalLicense					= "upcast-eval.uclicense";

	/**
	 * Created on first use by the synchronized getGlobalEntityResolver(); every catalog method
	 * goes through that getter, never through this field.
	 */
	private static CatalogEntityResolver	gGlobalEntityResolver		= null;

	/**
	 * Taken from the system property de.lanrovia.application.location, or the current folder when
	 * that property is absent.
	 */
	public String						applicationInstallationDir		= null;

	private UpcastLicense				applicationLicense				= null;
	private WindowsBridge				windowsBridge					= null;
	/**
	 * Keyed by pipeline UUID; Hashtable synchronizes each call, and getPipelineObjects() hands out
	 * a copy of the values.
	 */
	private Hashtable<String, Pipeline>	pipelineObjects					= new Hashtable<String, Pipeline>();
	/**
	 * Backs the four UPL methods below; the store is named "application" after its realm.
	 */
	private UPLVariableStore			applicationUPLVariableStore		= new UPLVariableStore("application");
	private Clipboard					applicationClipboard			= new Clipboard("application");
	/**
	 * Records construction time unless setStartDate replaces it.
	 */
	private Calendar					startDate						= new GregorianCalendar();
	private long						characterCounter				= 0L;
	/**
	 * Increased by registerPipelineObject, so it counts registrations rather than finished
	 * conversions.
	 */
	private int							conversionCounter				= 0;

	/** Accepts folders and the files with one extension. */
	private static class ExtensionFileFilter extends javax.swing.filechooser.FileFilter implements FilenameFilter {
		private final String extension, description;
		ExtensionFileFilter(String extension, String description) { this.extension = extension; this.description = description; }
		/**
		 * Folders are always accepted so a file chooser can still browse into them.
		 */
		public boolean accept(File f) { return f.isDirectory() || accept(null, f.getName()); }
		/**
		 * The folder argument is ignored and only the lower-cased name is compared, so the
		 * extension must be given in lower case; "Report.UCDOC" matches ".ucdoc".
		 */
		public boolean accept(File dir, String name) { return name.toLowerCase().endsWith(extension); }
		public String getDescription() { return description; }
	}

	/** Accepts pipeline documents (*.ucdoc) and folders. */
	public static class PipelineFileFilter extends ExtensionFileFilter {
		public PipelineFileFilter() { super(".ucdoc", "Pipeline (*.ucdoc)"); }
	}

	/** Accepts license files (*.uclicense) and folders. */
	public static class LicenseFileFilter extends ExtensionFileFilter {
		public LicenseFileFilter() { super(".uclicense", "License (*.uclicense)"); }
	}

	/** Accepts UPL code files (*.upl) and folders. */
	public static class UPLFileFilter extends ExtensionFileFilter {
		public UPLFileFilter() { super(".upl", "UPL Code (*.upl)"); }
	}

	public AppFacelessLayer() {
		super();
		// Only the first instance seeds the shared preferences; gLogger, by contrast, is
		// overwritten by every instance.
		if (gApplicationPreferences == null)
			gApplicationPreferences = preferences;
		gLogger = getLogger();
	}

	/**
	 * Sets up what every start relies on: the singleton, the installation folder, the office
	 * gateway and the global catalog resolver. No license is loaded here; the application license
	 * stays unset unless a caller sets one.
	 */
	public void initialize() {
		// Publishes this instance first, so code reached from the later steps can already find the
		// singleton.
		applicationInstanceSingleton = this;
		applicationInstallationDir = System.getProperty("de.lanrovia.application.location", HostProperties.getCurrentDir());
		reestablishOfficeGateway();
		// Called for its side effect: the shared resolver exists before any catalog is added.
		getGlobalEntityResolver();
	}

	public void logStartup(long stage, String text) {
		getLogger().message(-175, text);
	}

	// ---------------------------------------------------------------- office gateway

	public void reestablishOfficeGateway() {
		// Both gateway executables are expected in the bundled resources folder; only the bridge
		// object is built here.
		String dir = HostProperties.getAppBundledResourcesDir() + HostProperties.getDirSep();
		windowsBridge = new WindowsBridge(dir + "OfficeGateway.exe", dir + "MathTypeGateway.exe");
	}

	public WindowsBridge getWindowsBridge() {
		// Rebuilds the bridge on demand, so callers get a bridge even when initialize() has not
		// run.
		if (windowsBridge == null)
			reestablishOfficeGateway();
		return windowsBridge;
	}

	// ---------------------------------------------------------------- catalogs

	public static synchronized CatalogEntityResolver getGlobalEntityResolver() {
		// The method is synchronized, so two threads cannot each create their own resolver.
		if (gGlobalEntityResolver == null)
			gGlobalEntityResolver = new CatalogEntityResolver(StaticLogger.getLogger());
		return gGlobalEntityResolver;
	}

	public static void addCatalog(String catalogPath) {
		getGlobalEntityResolver().addCatalogFile(catalogPath);
	}

	public static void discardCatalogs(LogSource logger) {
		logger.info("discarding application-level XML catalogs");
		// Replaces the resolver's whole catalog list with null, unlike addCatalog, which appends
		// one file.
		getGlobalEntityResolver().setCatalogFiles(null);
	}

	public void initializeCatalogs(ArrayList catalogNames) {
		// Each name becomes a URL string through DiskFile, and the resulting list replaces all
		// catalogs set before.
		ArrayList urls = new ArrayList();
		for (int i = 0; i < catalogNames.size(); i++)
			urls.add(new DiskFile(catalogNames.get(i).toString()).toURLString());
		getGlobalEntityResolver().setCatalogFiles(urls);
	}

	public void updateXMLCatalogInfoFromPreferences() {
		// The Catalogs preference holds one entry per line; the default has a comment line and the
		// bundled root-catalog path.
		ArrayList lines = Utility.splitTextToLines(getPreferenceAsString("Catalogs",
				"// upCast's bundled default catalog file:\n" + "${application:BundledResources}/root-catalog\n"), true, true);
		// Variables such as ${application:BundledResources} are expanded through a resolution
		// context built on this layer before the catalogs are set.
		initializeCatalogs(VariableSubstitutor.expandList(new VariableResolutionContext(this, null, null), lines));
	}

	// ---------------------------------------------------------------- license

	public UpcastLicense getApplicationLicense() {
		return applicationLicense;
	}

	public void setApplicationLicense(UpcastLicense license) {
		applicationLicense = license;
	}

	public String getApplicationNameFull(UpcastLicense license, int version) {
		// A null license yields the suffix " (unlicensed)"; otherwise the license description is
		// put in parentheses.
		return getApplicationName() + " " + Utility.makeVersionString(version, getBuildID())
				+ ((license == null) ? " (unlicensed)" : " (" + license.getDescription() + ")");
	}

	// ---------------------------------------------------------------- paths

	public String getPath(int id) {
		// Uses an empty name, which suits the ids whose paths ignore the name.
		return getPath(id, "");
	}

	/**
	 * 14 bundled licenses and 16 configuration files (class path), 17 the user's licenses folder,
	 * 20/30/33 documentation, 21 the class path root of the application resources, 26 the log
	 * file, 27 the preferences file.
	 */
	public String getPath(int id, String name) {
		// Ids 14 and 16 build on 21, so they give class-path resource names, e.g. getPath(16,
		// "a.xml") gives "/de/lanrovia/upcast/resources/config/a.xml"; ids not listed give null.
		String sep = HostProperties.getDirSep();
		String docs = HostProperties.getAppBundledResourcesDir() + sep + "Documentation" + sep;
		switch (id) {
			case 14: return getPath(21) + "licenses/" + name;
			case 16: return getPath(21) + "config/" + name;
			case 17: return HostProperties.getAppLicensesDir() + sep + name;
			case 20: return docs + "index.html";
			case 21: return "/de/lanrovia/upcast/resources/" + name;
			// The system property de.lanrovia.application.logfile overrides the default log path.
			case 26: return System.getProperty("de.lanrovia.application.logfile", HostProperties.getAppLogDir() + sep + "upcast.log");
			case 27: return HostProperties.getAppPreferencesDir() + sep + HostProperties.getAppPreferencesName();
			case 30: return docs + "upl.html";
			case 33: return docs + "releasenotes.html";
		}
		return null;
	}

	public java.io.File searchSupportFile(String name) {
		// The support folder is searched before the bundled resources; the first regular file
		// found wins, and null means neither folder has it.
		String[] dirs = new String[] { HostProperties.getAppSupportDir(), HostProperties.getAppBundledResourcesDir() };
		for (int i = 0; i < dirs.length; i++) {
			File f = new File(dirs[i], name);
			if (f.isFile())
				return f;
		}
		return null;
	}

	// ---------------------------------------------------------------- running pipelines

	public Pipeline getPipelineObject(String uuid) {
		return pipelineObjects.get(uuid);
	}

	public Collection<Pipeline> getPipelineObjects() {
		// A copy, so callers can iterate while pipelines register or unregister.
		return new ArrayList<Pipeline>(pipelineObjects.values());
	}

	public void registerPipelineObject(String uuid, Pipeline pipeline) {
		// A second registration under the same UUID replaces the entry yet still increments the
		// counter; unregistering never decrements it.
		pipelineObjects.put(uuid, pipeline);
		conversionCounter++;
	}

	public void unregisterPipelineObject(String uuid) {
		pipelineObjects.remove(uuid);
	}

	// ---------------------------------------------------------------- misc

	public String collectSystemValues(String indent, String lineSep) {
		// Every line starts with indent and ends with lineSep; the catalog list and license are
		// read live at call time.
		StringBuffer result = new StringBuffer();
		result.append(indent + "APPLICATION" + lineSep);
		result.append(indent + "    Name         : " + getApplicationName() + " " + Utility.makeVersionString(getVersion()) + " build " + getBuildID() + " (" + getBuildTimestamp() + ")" + lineSep);
		result.append(indent + "    Installation : " + applicationInstallationDir + lineSep);
		result.append(indent + "    Support      : " + HostProperties.getAppSupportDir() + lineSep);
		result.append(indent + "    Licenses     : " + HostProperties.getAppLicensesDir() + lineSep);
		result.append(indent + "    Preferences  : " + getPath(27) + lineSep);
		result.append(indent + "    Log file     : " + getPath(26) + lineSep);
		result.append(indent + "    Catalogs     : " + getGlobalEntityResolver().getCatalogFiles() + lineSep);
		result.append(indent + "    License      : " + ((applicationLicense == null) ? "*no license found*" : applicationLicense.getUrl()) + lineSep);
		result.append(indent + lineSep);
		result.append(indent + "SYSTEM" + lineSep);
		result.append(indent + "    Java         : " + System.getProperty("java.version") + " (" + System.getProperty("java.vendor") + ")" + lineSep);
		result.append(indent + "    OS           : " + System.getProperty("os.name") + " " + System.getProperty("os.version") + " (" + System.getProperty("os.arch") + ")" + lineSep);
		result.append(indent + "    User home    : " + HostProperties.getUserHomeDir() + lineSep);
		// Integer division by 1048576 gives whole MiB, e.g. 4294967296 bytes shows as "4096M max".
		result.append(indent + "    Memory       : " + (Runtime.getRuntime().maxMemory() / 1048576L) + "M max" + lineSep);
		return result.toString();
	}

	public void discardLogWriters(ComponentCore component) {
		// Removes the component's log collector from the aggregator, so that component's events
		// stop reaching it.
		gAppLogAggregator.removeLogListener(component.getLogEventCollector());
	}

	public Clipboard getApplicationClipboard() {
		return applicationClipboard;
	}

	// ---------------------------------------------------------------- UPL "application" realm

	public boolean existsUPLVariable(QualifiedName qn) {
		return applicationUPLVariableStore.isDefined(qn);
	}

	public int getUPLVariableAssociatedType(QualifiedName qn) throws UplException {
		return applicationUPLVariableStore.getType(qn);
	}

	public UPLValue getUPLVariableValue(QualifiedName qn) {
		return applicationUPLVariableStore.getValue(qn);
	}

	public void setUPLVariableValue(QualifiedName qn, int modifier, UPLValue value) throws UplException {
		applicationUPLVariableStore.setValue(qn, modifier, value);
	}

	// ---------------------------------------------------------------- preferences

	@Override
	public Preferences getPreferences() {
		// Returns the shared static preferences, not an instance field; every preference helper
		// below goes through this method.
		return gApplicationPreferences;
	}

	public String getPreferenceAsString(String key, String def) { return getPreferences().getPreferenceAsString(key, def); }
	public int getPreferenceAsInt(String key, int def) { return getPreferences().getPreferenceAsInt(key, def); }
	public long getPreferenceAsLong(String key, long def) { return getPreferences().getPreferenceAsLong(key, def); }
	public boolean getPreferenceAsBoolean(String key, boolean def) { return getPreferences().getPreferenceAsBoolean(key, def); }
	public ArrayList getPreferenceAsArray(String key, ArrayList def) { return getPreferences().getPreferenceAsArray(key, def); }
	public LinkedList getPreferenceAsList(String key, LinkedList def) { return getPreferences().getPreferenceAsList(key, def); }
	public Rectangle getPreferenceAsRectangle(String key, Rectangle def) { return getPreferences().getPreferenceAsRectangle(key, def); }
	public void setPreference(String key, Object value) { getPreferences().setPreference(key, value); }
	public void removePreference(String key) { getPreferences().removePreference(key); }
	public boolean existsPreference(String key) { return getPreferences().existsPreference(key); }

	// ---------------------------------------------------------------- statistics

	public Calendar getStartDate() { return startDate; }
	public void setStartDate(Calendar date) { startDate = date; }
	public long getCharacterCounter() { return characterCounter; }
	public void setCharacterCounter(long count) { characterCounter = count; }
	public void incrementCharacterCounter(long count) { characterCounter += count; }
	public int getConversionCounter() { return conversionCounter; }
	public void setConversionCounter(int count) { conversionCounter = count; }

	// ---------------------------------------------------------------- exports

	/**
	 * Applies the named stylesheet (class path folder getPath(21)+"xslt/") to the pipeline's BCF
	 * XML and writes the result; the stylesheet gets the parameters "class-name" and
	 * "package-name" (from ExportJavaClass) and "target".
	 */
	private static void transformBCF(Pipeline pipeline, String xsl, DiskFile target) throws Exception {
		// The configuration is serialized into memory first, so the stylesheet reads it from a
		// string.
		StringWriter bcf = new StringWriter();
		writePipelineBCF(bcf, pipeline);

		String javaClass = pipeline.getParameterStringResolve("ExportJavaClass", "UpcastConversion");
		// The class name is split at its last dot: "a.b.Conv" gives class-name "Conv" and
		// package-name "a.b"; with no dot, dot is -1, class-name is the whole name and
		// package-name is empty.
		int dot = javaClass.lastIndexOf('.');

		Transformer t = TransformerFactory.newInstance().newTransformer(new StreamSource(
				AppFacelessLayer.class.getResource("/de/lanrovia/upcast/resources/xslt/" + xsl).toString()));
		t.setParameter("class-name", javaClass.substring(dot + 1));
		t.setParameter("package-name", (dot < 0) ? "" : javaClass.substring(0, dot));
		t.setParameter("target", target.toLocalPathString());
		// Parent folders are created before the output stream is opened, so a new target folder
		// does not make the open fail.
		new DiskFile(target.toLocalPathString()).getPathOnly().ensurePath();
		OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(target.getFile()), "UTF-8");
		try {
			t.transform(new StreamSource(new StringReader(bcf.toString())), new StreamResult(out));
		} finally {
			// The writer is closed even when the transform fails.
			out.close();
		}
	}

	public static void saveConfigurationAsJava(DiskFile targetRoot, Pipeline pipeline, String xsl) throws Exception {
		String javaClass = pipeline.getParameterStringResolve("ExportJavaClass", "UpcastConversion");
		// Dots of the class name become folder separators: "a.b.Conv" is written as a/b/Conv.java
		// under the target root.
		transformBCF(pipeline, xsl, new DiskFile(DiskFile.makePathString(targetRoot.toLocalPathString())
				+ javaClass.replace('.', File.separatorChar) + ".java"));
	}

	public static void saveConfigurationAsAnttask(DiskFile targetFile, Pipeline pipeline, String xsl) throws Exception {
		// The caller supplies both the target file and the stylesheet.
		transformBCF(pipeline, xsl, targetFile);
	}

	public static void saveConfigurationAsXHTMLDocumentation(DiskFile targetFile, Pipeline pipeline) throws Exception {
		// Always uses the ucdoc2xhtml.xsl stylesheet.
		transformBCF(pipeline, "ucdoc2xhtml.xsl", targetFile);
	}
}
