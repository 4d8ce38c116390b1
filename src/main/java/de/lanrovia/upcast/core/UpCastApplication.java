/*
 * Sets up application-wide logging and preferences, and exports a pipeline and its modules as an
 * XML document of the "ucdoc" form. The constructor registers this object in the MDC and chains
 * the static logger into an aggregator and then into the external logging bridge. The static
 * fields for the bridge, aggregator and filter are shared by every instance.
 * saveConfigurationAsBCF opens a UTF-8 writer and hands it to writePipelineBCF, which writes the
 * settings and then calls createBCFFragmentFromModule once for each module. Further methods
 * install memory-pool usage thresholds for a notification listener and return fixed name, version
 * and build values.
 */
package de.lanrovia.upcast.core;

import de.lanrovia.common.Params;
import de.lanrovia.gui.OptionDialog;
import de.lanrovia.upcast.AppUI;
import de.lanrovia.upcast.Pipeline;
import de.lanrovia.upcast.modules.ModuleBase;
import de.lanrovia.upcast.util.converter.PassthroughConverter;
import de.lanrovia.upcast.util.converter.XmlRawRenameConverter;
import de.lanrovia.upcast.util.converter.PipelineV1ToV3Converter;
import de.lanrovia.upcast.util.converter.PipelineV1ToV4Converter;
import de.lanrovia.upcast.util.converter.TerminationModeConverter;
import de.lanrovia.upcast.util.converter.PipelineV2ToV4Converter;
import de.lanrovia.upcast.util.converter.LoggingFilterConverter;
import de.lanrovia.upcast.util.converter.LegacyNamesConverter;
import de.lanrovia.upcast.util.converter.PipelineV0ToV2Converter;
import de.lanrovia.upcast.util.converter.PipelineV0ToV3Converter;
import de.lanrovia.upcast.util.converter.PipelineV0ToV4Converter;
import de.lanrovia.util.Preferences;
import de.lanrovia.util.PreferencesFormatConverter;
import de.lanrovia.util.Utility;
import de.lanrovia.util.enc.UnicodeTranslator;
import de.lanrovia.util.enc.encodings.EncodingBase;
import de.lanrovia.util.enc.encodings.EncodingNotFound;
import de.lanrovia.util.inout.DiskFile;
import de.lanrovia.util.log.LogEventAggregator;
import de.lanrovia.util.log.LogSource;
import de.lanrovia.util.log.LoggingBridge;
import de.lanrovia.util.log.StaticLogger;
import de.lanrovia.util.log.filter.LogEventFilter;
import de.lanrovia.util.log.helpers.DummyLoggingContextWrapper;
import de.lanrovia.util.log.helpers.LoggingContextObject;
import de.lanrovia.util.log.helpers.MDC;
import de.lanrovia.util.markup.XMLTools;
import de.lanrovia.util.style.val.CSSValue;
import de.lanrovia.util.sys.HostProperties;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryPoolMXBean;
import java.lang.management.MemoryUsage;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.management.NotificationEmitter;
import javax.management.NotificationListener;
import javax.swing.SwingUtilities;

/**
 * Supplies the application-level logging context: the constructor registers the instance under the
 * "application" MDC key, and getHumanReadableLoggingContextRepresentation gives its label.
 */
public class UpCastApplication implements LoggingContextObject {

	/**
	 * Location key names; kConfigurationFileBCFLocationKey is joined to AppUI.kAppPrefPathPrefix
	 * and DiskFile.kLocationParamPrefix to build the preference path that remembers the last
	 * export location.
	 */
	public static final String kSourceFileXMLLocationKey = "sourcefileXML";
	public static final String kSourceFileBCFLocationKey = "sourcefileBCF";
	public static final String kSourceFileRTFLocationKey = "sourcefileRTF";
	public static final String kDestFolderLocationKey = "destfolder";
	public static final String kTempFolderLocationKey = "tempfolder";
	public static final String kPipelineLocationKey = "pipeline";

	public static final String kConfigurationFileLocationKey = "configurations";
	public static final String kParameterSetFileLocationKey = "paramsets";
	public static final String kConfigurationFileBCFLocationKey = "configurationsBCF";
	public static final String kConfigurationFileAntLocationKey = "configurationsAnt";
	public static final String kConfigurationFileJavaLocationKey = "configurationsJava";
	public static final String kConfigurationFileDocumentationLocationKey = "configurationsDocs";
	public static final String kLicenseFileLocationKey = "licenses";
	public static final String kTextExportLocationKey = "textexport";

	public static final String kXSLFilesLocationKey = "xslfiles";
	public static final String kWindowsSystemLocationKey = "windowssys";
	public static final String kCatalogFileLocationKey = "xmlcatalog";
	public static final String kStandardLocationKey = "standard";
	public static final String kUnicodeMappingFilesLocationKey = "ucmapfiles";
	public static final String kDestFileXMLLocationKey = "destfileXML";
	public static final String kSourceFileCSSLocationKey = "sourcefileCSS";
	public static final String kDestFileRTFLocationKey = "destfileRTF";
	public static final String kDestFileStdoutLocationKey = "destfileStdout";
	public static final String kDestFileStderrLocationKey = "destfileStderr";
	public static final String kCustomEncodingsLocationKey = "customencodings";
	public static final String kPipelineTemplatesLocationKey = "pipelinetemplates";
	public static final String kSimpleViewLocationKey = "simpleview";

	public static final PreferencesFormatConverter[] gApplicationPreferencesFormatConverters = new PreferencesFormatConverter[] {
		new PassthroughConverter(), };

	/**
	 * Pipeline documents get the longest converter list: name and format converters first, then
	 * step converters between numbered pipeline versions.
	 */
	public static final PreferencesFormatConverter[] gPipelineDocumentFormatConverters = new PreferencesFormatConverter[] {
		new LegacyNamesConverter(),
		new XmlRawRenameConverter(),
		new TerminationModeConverter(),
		new LoggingFilterConverter(),
		new PipelineV0ToV2Converter(),
		new PipelineV0ToV3Converter(),
		new PipelineV0ToV4Converter(),
		new PipelineV1ToV3Converter(),
		new PipelineV1ToV4Converter(),
		new PipelineV2ToV4Converter(), };

	public static final PreferencesFormatConverter[] gLicenseFileFormatConverters = new PreferencesFormatConverter[] {
		new PassthroughConverter(), };

	/**
	 * Static, so each construction replaces the bridge seen by every instance and by
	 * getExternalLogger.
	 */
	public static LoggingBridge   gSystemLoggingBridge   = null;	// system log registration
	public static LogEventAggregator gAppLogAggregator   = new LogEventAggregator();	// bridge from application messages to system
	protected              LogSource logSource              = new LogSource("LOGSRC:application");
	/**
	 * Filled by updateExternalLoggerFilter with the external logger's current filter; null until
	 * that method runs.
	 */
	public static LogEventFilter gLogEventFilter = null;

	/**
	 * Per-instance preference store returned by getPreferences.
	 */
	protected Preferences  preferences = new Preferences("upcast-prefs", 1);

/**
 * The order matters: the bridge must be fetched before it is added as a listener on the
 * aggregator, and the aggregator is attached to the static logger so static log calls reach the
 * external API.
 */
protected UpCastApplication(){

	// catch-all log registration, used from non-pipeline instance objects
	MDC.put("root", new DummyLoggingContextWrapper("~"));
	MDC.put("application", this);

	gSystemLoggingBridge   = LoggingBridge.getLoggingBridge();	// bridge from system messages to application

	StaticLogger.getLogger().addLogListener(gAppLogAggregator);	// bridge from static logging context to dynamic context
	gAppLogAggregator.addLogListener(gSystemLoggingBridge);		// bridge to external logging API

}

public LoggingBridge getExternalLogger(){
	return gSystemLoggingBridge;
}

public String getCurrentVersionFileURL(){
	return "http://versioncheck.vendor.example/version8.plist";
}

/**
 * Maps null to the empty string and returns any other string unchanged; escaping is left to the
 * XMLTools call wrapped around it.
 */
public static String quoteForBCF(String s){
	return (s == null) ? "" : s;
}


/**
 * Writes the whole document to targetFile and closes it, so the caller must not reuse the writer.
 * intLevel tracks nesting: each opening tag written with intLevel++ is paired with a closing tag
 * written with --intLevel, and the level returns to 0 at </ucdoc>. reloadIfNeeded runs first so
 * the exported values reflect the pipeline's current stored state.
 */
protected static void writePipelineBCF(Writer targetFile, Pipeline currentPipeline) throws IOException {
	int intLevel = 0;
	String indentString = "  ";

	currentPipeline.reloadIfNeeded();
	targetFile.write("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" + HostProperties.getLineSep());
	// Header comment carrying the generation time from the current calendar and the application
	// version string.
	targetFile.write("<!-- upCast Document Processing Pipeline file generated " + Utility.makeRFCDateString(new GregorianCalendar()) + " by upCast " + Utility.makeVersionString(2048, "2094") + " " +
					 "(c) 1999-2015  Example Vendor" + " -->" + HostProperties.getLineSep());
	// The root element differs by kind. A parameter set adds param-base, param-url, public-idref
	// and system-idref, while a plain pipeline gets public-id from its PipelineUUID parameter,
	// defaulting to "". The base URLs are stripped of their trailing separator and then given
	// exactly one "/".
	targetFile.write(Utility.indentation(intLevel++, indentString) +
					 "<ucdoc" +
					 " type=\"" + ((!currentPipeline.isParameterSet()) ? "pipeline" : "parameter-set") +"\"" +
					 " name=\"" + XMLTools.makePCDATAAttr_XML(new DiskFile(currentPipeline.getModuleInstanceNameUser()).getBaseName()) + "\"" +
					 " base=\"" + currentPipeline.getBaseDir().toURLStringNoTrailingSeparator() + "/\"" +
					 " pipeline-base=\"" + currentPipeline.getBaseDir().toURLStringNoTrailingSeparator() + "/\"" +
					 ((currentPipeline.isParameterSet()) ? (" param-base=\"" + currentPipeline.getParamBaseDir().toURLStringNoTrailingSeparator() + "/\"") : "") +
					 " pipeline-url=\"" + currentPipeline.getPipelineFile().toURLStringNoTrailingSeparator() + "\"" +
					 ((currentPipeline.isParameterSet()) ? (" param-url=\"" + currentPipeline.getParamFile().toURLStringNoTrailingSeparator() + "\"") : "") +
					 ((currentPipeline.isParameterSet()) ? (" public-idref=\"" + XMLTools.makePCDATAAttr_XML(currentPipeline.getParameterStore().getPublicId()) + "\""): (" public-id=\"" + currentPipeline.getParameterStringResolve("PipelineUUID", "") + "\"")) +
					 ((currentPipeline.isParameterSet()) ? (" system-idref=\"" + new DiskFile(currentPipeline.getParameterStore().getSystemId()).toURLString() + "\"") : "") +
					 ">" + HostProperties.getLineSep());
	targetFile.write(Utility.indentation(intLevel++, indentString) + "<application-settings>" + HostProperties.getLineSep());
	{
		targetFile.write(Utility.indentation(intLevel++, indentString) + "<catalogs>" + HostProperties.getLineSep());
		{
			StringBuffer desc = new StringBuffer();
			currentPipeline.getAppObject();

			// Global catalogs come from the shared entity resolver, written as absolute URLs.
			// Children use intLevel+1 after the parent's increment: <catalogs> is written at level
			// 2, intLevel becomes 3, and each <catalog> lands at 4.
			ArrayList list = AppFacelessLayer.getGlobalEntityResolver().getCatalogFiles();
			if (list != null) {
				for (int i = 0; i < list.size(); i++) {
					targetFile.write(Utility.indentation(intLevel+1, indentString) + "<catalog");
					targetFile.write(" url=\"" + new DiskFile(list.get(i).toString()).makeAbsolute(null).toURLString() + "\"");
					targetFile.write(" />" + HostProperties.getLineSep());
				}
			}
		}
		targetFile.write(Utility.indentation(--intLevel, indentString) + "</catalogs>" + HostProperties.getLineSep());
	}
	targetFile.write(Utility.indentation(--intLevel, indentString) + "</application-settings>" + HostProperties.getLineSep());

	// use a new scope
	{
		int id = 0;

		targetFile.write(Utility.indentation(intLevel++, indentString) + "<settings>" + HostProperties.getLineSep());
		{
			// add license
			{
				int foundLicense = -1;
				targetFile.write(Utility.indentation(intLevel, indentString) + "<licensefile");
				// add global/local setting
				if ((foundLicense = (currentPipeline.getParameterBooleanResolve("UseGlobalLicense", true) ? 1 : 0)) == 1) {
					try {
						targetFile.write(" url=\"" + new DiskFile(currentPipeline.getAppObject().getApplicationLicense().getUrl()).makeAbsolute(null).toURLString() + "\"");
						targetFile.write(" relative-url=\"" + currentPipeline.makeRelativeUrlForPipeline(new DiskFile(currentPipeline.getAppObject().getApplicationLicense().getUrl()).makeAbsolute(null).toURLString(), false, true) + "\"");
					} catch (Exception e) {}
				} else {
					try {
						targetFile.write(" url=\"" + new DiskFile(currentPipeline.getEffectiveLicense().getUrl()).makeAbsolute(null).toURLString() + "\"");
						targetFile.write(" relative-url=\"" + currentPipeline.makeRelativeUrlForPipeline(currentPipeline.getEffectiveLicense().getUrl(), false, true) + "\"");
					} catch (Exception e) {}
				}
				targetFile.write(" inherited=\"" + ((foundLicense == 1) ? true : false) + "\"");
				targetFile.write(" />" + HostProperties.getLineSep());
			}

			// logging configuration
			{
				// Records the application path at index 26 as both relative and absolute URLs,
				// together with the string form of the external logger's current filter.
				targetFile.write(Utility.indentation(intLevel, indentString) + "<logging");
					targetFile.write(" relative-url=\"" + currentPipeline.makeRelativeUrlForPipeline(new DiskFile(currentPipeline.getAppObject().getPath(26)).toURLString(), false, true) + "\"");
					targetFile.write(" url=\"" + new DiskFile(currentPipeline.getAppObject().getPath(26)).makeAbsolute(null).toURLString() + "\"");
					targetFile.write(" filter=\"" + currentPipeline.getAppObject().getExternalLogger().getFilter().toString() + "\"");
				targetFile.write(" />" + HostProperties.getLineSep());
			}

			// Pipeline-level catalogs, with inherited taken from UseGlobalCatalogs (default true).
			// Each file is written both relative to the pipeline and as an absolute URL.
			targetFile.write(Utility.indentation(intLevel++, indentString) + "<catalogs");
			targetFile.write(" inherited=\"" + currentPipeline.getParameterBooleanResolve("UseGlobalCatalogs", true) + "\">" + HostProperties.getLineSep());
			{
				StringBuffer desc = new StringBuffer();
				ArrayList list = currentPipeline.getCatalogResolver().getCatalogFiles();
				if (list != null) {
					for (int i = 0; i < list.size(); i++) {
						targetFile.write(Utility.indentation(intLevel+1, indentString) + "<catalog");
						targetFile.write(" relative-url=\"" + currentPipeline.makeRelativeUrlForPipeline(new DiskFile(list.get(i).toString()).toURLString(), false, true) + "\"");
						targetFile.write(" url=\"" + new DiskFile(list.get(i).toString()).makeAbsolute(null).toURLString() + "\"");
						targetFile.write(" />" + HostProperties.getLineSep());
					}
				}
			}
			targetFile.write(Utility.indentation(--intLevel, indentString) + "</catalogs>" + HostProperties.getLineSep());

			targetFile.write(Utility.indentation(intLevel++, indentString) + "<encodings");
			targetFile.write(" inherited=\"" + currentPipeline.getParameterBooleanResolve("UseGlobalEncodings", true) + "\">" + HostProperties.getLineSep());
			{
				// Walks the shared encodings table, skipping EncodingNotFound entries and those
				// whose source starts with "class". Any error on a single entry is swallowed so
				// the other entries are still written. Hashtable key order is unspecified, so the
				// order of <encoding> elements can vary between runs.
				Hashtable unicodeEncodings = UnicodeTranslator.encodings;
				StringBuffer desc = new StringBuffer();
				if (unicodeEncodings != null) {
					for (Enumeration e = unicodeEncodings.keys(); e.hasMoreElements(); ) {
						EncodingBase enc = (EncodingBase)unicodeEncodings.get((Integer)e.nextElement());
						try {
							if (!(enc instanceof EncodingNotFound) && !enc.getSource().startsWith("class")) {
								targetFile.write(Utility.indentation(intLevel+1, indentString) + "<encoding");
								targetFile.write(" relative-url=\"" + currentPipeline.makeRelativeUrlForPipeline(new DiskFile(enc.getSource()).toURLString(), false, true) + "\"");
								targetFile.write(" url=\"" + new DiskFile(enc.getSource()).makeAbsolute(null).toURLString() + "\"");
								targetFile.write(" />" + HostProperties.getLineSep());
							}
						} catch (Throwable err) {
							// not a real problem
						}
					}
				}
			}
			targetFile.write(Utility.indentation(--intLevel, indentString) + "</encodings>" + HostProperties.getLineSep());

			// Unlike its siblings, this element is written at the current level without changing
			// intLevel, and its trimmed contents are escaped as character data on the same line.
			targetFile.write(Utility.indentation(intLevel, indentString) + "<fontconfig");
			targetFile.write(" inherited=\"" + currentPipeline.getParameterBooleanResolve("UseGlobalFontConfig", true) + "\">" + HostProperties.getLineSep());
				targetFile.write(XMLTools.makePCDATA_XML(currentPipeline.getFontConfig().getContents().trim()));
			targetFile.write("</fontconfig>" + HostProperties.getLineSep());

			// Writes one <param> for each definition that has a non-empty name. Every property key
			// becomes an attribute, made into a valid XML name, with the CSSValue's string form as
			// its value. For a parameter set the saved parameters are synced before reading. A
			// definition named Lang, for example, reads "saved.Lang" and adds value only when that
			// lookup is non-null.
			targetFile.write(Utility.indentation(intLevel++, indentString) + "<parameters>" + HostProperties.getLineSep());
			ArrayList parameters = currentPipeline.getParameterDefinitions();
			if (parameters != null) {
				for (int j = 0; j < parameters.size(); j++) {
					de.lanrovia.upcast.util.ParameterDescriptor parameter = (de.lanrovia.upcast.util.ParameterDescriptor)parameters.get(j);
					Map values = parameter.properties;
					if ((parameter.getName() != null) && (parameter.getName().length() > 0)) {
						targetFile.write(Utility.indentation(intLevel + 1, indentString) + "<param");
						targetFile.write(" name=\"" + XMLTools.makePCDATAAttr_XML(parameter.getName()) + "\"");
						for (Iterator i = values.keySet().iterator(); i.hasNext(); ) {
							String paramName = i.next().toString();
							targetFile.write(" " + XMLTools.makeValidXMLName(paramName) + "=\"" + XMLTools.makePCDATAAttr_XML(((CSSValue)values.get(paramName)).getAsString()) + "\"");
						}
						if (currentPipeline.isParameterSet()) {
							currentPipeline.syncSavedParameters(false);	// reset to the saved file state if nec.
						}
						String currentValue = currentPipeline.getParameterString("saved" + "." + parameter.getName(), null);
						if (currentValue != null) {
							targetFile.write(" value=\"" + XMLTools.makePCDATAAttr_XML(currentValue) + "\"");
						}
						targetFile.write(" />" + HostProperties.getLineSep());
					}
				}
			}
			targetFile.write(Utility.indentation(--intLevel, indentString) + "</parameters>" + HostProperties.getLineSep());

			targetFile.write(Utility.indentation(intLevel++, indentString) + "<config>" + HostProperties.getLineSep());
			{
				// Keys excluded from <config>; several of them match settings already written as
				// dedicated elements above.
				String[] reservedNames = new String[] {
					"Catalogs",
					"CustomEncodings",
					"FontConfiguration",
					"InstanceID",
					"LicenseFile",
					"ModuleClasses",
					"ModuleCount",
					"ModuleInstanceIDs",
					"ParameterDefinitions",
					"UseGlobalCatalogs",
					"UseGlobalEncodings",
					"UseGlobalFontConfig",
					"UseGlobalLicense",
				};
				HashSet reservedKeys = new HashSet();
				for (int k = 0; k < reservedNames.length; k++) {
					reservedKeys.add(reservedNames[k]);
				}
				// Each key returned by findPreferences("") is the full path class + separator +
				// instance ID + separator + name, and the prefix is cut off to get the name. Every
				// key must therefore start with that prefix, or substring fails or yields a wrong
				// name.
				List allKeys = currentPipeline.findPreferences("");
				for (int k = 0; k < allKeys.size(); k++) {
					String path = currentPipeline.getInternalComponentClassName() + Preferences.kPrefpathSeparatorString + currentPipeline.getComponentInstanceID() + Preferences.kPrefpathSeparatorString;
					String name = ((String)allKeys.get(k)).substring(path.length());
					if (!reservedKeys.contains(name)) {
						String value = null;
						// Only names that Params knows, looked up with an empty class name, are
						// written; any other key is skipped. The symbolic name is Params' simple
						// class name plus the constant found for this component's class, for
						// example "Params.<constant>".
						if (Params.getConstantName(name, "") != null) {
							value = currentPipeline.getParameterString(name, "");
							String paramType = Params.getType(name);
							String valueName = null;
							if (Params.getConstantName(name, currentPipeline.getInternalComponentClassName()) != null) {
								valueName = Params.class.getName().substring(Params.class.getName().lastIndexOf('.')+1) + "." + Params.getConstantName(name, currentPipeline.getInternalComponentClassName());
							}
							targetFile.write(Utility.indentation(intLevel, indentString) +
											 "<param" +
											 " name=\"" + XMLTools.makePCDATAAttr_XML(quoteForBCF(name)) + "\"" +
											 " value=\"" + XMLTools.makePCDATAAttr_XML(quoteForBCF(value)) + "\"" +
											 " type=\"" + XMLTools.makePCDATAAttr_XML(quoteForBCF(paramType)) + "\"" +
															((valueName != null) ? " symbolic-name=\"" + XMLTools.makePCDATAAttr_XML(quoteForBCF(valueName)) + "\"" : "") +
											  "/>" + HostProperties.getLineSep());
										}
					}
				}
			}
			targetFile.write(Utility.indentation(--intLevel, indentString) + "</config>" + HostProperties.getLineSep());

		}
		targetFile.write(Utility.indentation(--intLevel, indentString) + "</settings>" + HostProperties.getLineSep());

		// pipeline body part
		targetFile.write(Utility.indentation(intLevel++, indentString) + "<pipeline>" + HostProperties.getLineSep());
		{
			// write whole pipeline to file
			{
				// Each module is written at the current level; the callee works on its own copy of
				// the level, so intLevel here is unchanged.
				ArrayList modules = currentPipeline.getModules();
				for (int j = 0; j < modules.size(); j++) {
					createBCFFragmentFromModule(targetFile, intLevel, indentString, (ModuleBase)modules.get(j));
				}
			}
		}
		targetFile.write(Utility.indentation(--intLevel, indentString) + "</pipeline>" + HostProperties.getLineSep());

	}
	// Closing the writer here flushes the encoder; callers rely on this and do not close it
	// themselves.
	targetFile.write(Utility.indentation(--intLevel, indentString) + "</ucdoc>" + HostProperties.getLineSep());
	targetFile.close();
	targetFile = null;
}


/**
 * Writes one <module> element with type, user name and export (the ModuleExported parameter,
 * default "true"). It then writes every stored preference of the module as a <param>. Unlike the
 * pipeline's <config>, names are not filtered through Params; only ModuleExported, matched
 * case-insensitively, is left out, because it already appears as the export attribute. intLevel is
 * a local copy, so the caller's nesting is unaffected.
 */
public static void createBCFFragmentFromModule(Writer targetFile, int intLevel, String indentString, ModuleBase module) throws IOException {

	String internalClassName = module.getInternalComponentClassName();
	List moduleKeys = module.findPreferences("");

	targetFile.write(Utility.indentation(intLevel++, indentString) +
				 "<module" +
				 " type=\"" + XMLTools.makePCDATAAttr_XML(quoteForBCF(internalClassName)) + "\"" +
				 " name=\"" + XMLTools.makePCDATAAttr_XML(quoteForBCF(module.getModuleInstanceNameUser())) + "\"" +
				 " export=\"" + XMLTools.makePCDATAAttr_XML(quoteForBCF(module.getParameterString("ModuleExported", "true"))) + "\"" +
				  ">" +
				 HostProperties.getLineSep());
	{
		{	// dump plain parameters
			for (int i = 0; i < moduleKeys.size(); i++) {
				// The same prefix stripping as in the pipeline config: each key must begin with
				// class, separator, instance ID and separator.
				String path = module.getInternalComponentClassName() + Preferences.kPrefpathSeparatorString + module.getComponentInstanceID() + Preferences.kPrefpathSeparatorString;
				String name = ((String)moduleKeys.get(i)).substring(path.length());
				String value = module.getParameterString(name, "");
				String paramType = Params.getType(name);
				String valueName = null;
				if (Params.getConstantName(name, internalClassName) != null) {
					valueName = Params.class.getName().substring(Params.class.getName().lastIndexOf('.')+1) + "." + Params.getConstantName(name, internalClassName);
				}
				if (!name.equalsIgnoreCase("ModuleExported")) {
					targetFile.write(Utility.indentation(intLevel, indentString) +
									 "<param" +
									 " name=\"" + XMLTools.makePCDATAAttr_XML(quoteForBCF(name)) + "\"" +
									 " value=\"" + XMLTools.makePCDATAAttr_XML(quoteForBCF(value)) + "\"" +
									 " type=\"" + XMLTools.makePCDATAAttr_XML(quoteForBCF(paramType)) + "\"" +
									 ((valueName != null) ? " symbolic-name=\"" + XMLTools.makePCDATAAttr_XML(quoteForBCF(valueName)) + "\"" : "") +
									  "/>" +
									 HostProperties.getLineSep());
					}
				}
			}
	}
	targetFile.write(Utility.indentation(--intLevel, indentString) + "</module>" + HostProperties.getLineSep());
}

/**
 * A file with no extension gets "xml" before it is opened, so "export" becomes "export.xml". The
 * FileOutputStream replaces any existing file, and writePipelineBCF closes the stream. The
 * confirmation dialog appears only on the Swing event thread, so calls from other threads show
 * nothing. The location preference is stored only after the write returns without throwing.
 */
public static void saveConfigurationAsBCF(DiskFile targetFile, Pipeline currentPipeline) throws Exception {

	// default is XML
	if (targetFile.getExtension().equals("")) {
		targetFile.setExtension("xml");
	}

	writePipelineBCF(new OutputStreamWriter(new FileOutputStream(targetFile.getFile()), "UTF-8"), currentPipeline);

	if (SwingUtilities.isEventDispatchThread()) {
		OptionDialog dlog = new OptionDialog(currentPipeline.getSimpleUiFrame());
		dlog.setMessageText("Pipeline was successfully exported to XML:\n" + targetFile);
		dlog.setFirstOption("OK");
		dlog.show();
	}

	currentPipeline.getPreferences().setPreference(AppUI.kAppPrefPathPrefix + DiskFile.kLocationParamPrefix + kConfigurationFileBCFLocationKey, targetFile.toLocalPathString());

}

public String getApplicationName(){
	return "upCast RT";
}

public int getVersion(){
	return 2048;
}

/**
 * Parses the fixed build string and falls back to 0 if parsing fails.
 */
public int getBuild(){
	try {
		return Integer.parseInt("2094");
	} catch (Exception e) {
		return 0;			// avoid parser errors
	}
}

public String getBuildID(){
	return "2094";
}

public String getBuildTimestamp(){
	return "2015-09-05 00:05:41 +0000";
}

public boolean isBeta(){
	return false;
}


public Preferences getPreferences() {
	return this.preferences;
}

public final LogSource getLogger(){
	return logSource;
}

/**
 * Always refreshes gLogEventFilter from the external logger, even when filterspec is null or
 * blank. Only a non-blank spec is turned into the effective form and applied to that filter.
 */
public final void updateExternalLoggerFilter(String filterspec){
	gLogEventFilter = getExternalLogger().getFilter();
	if(filterspec != null && filterspec.trim().length() != 0){
		gLogEventFilter.updateFilter(LogEventFilter.calcEffectiveLogfilterspec(filterspec), null, null);
	} else
		return;
}

/**
 * Adds the listener to the platform memory bean, which implements NotificationEmitter, and then
 * sets a usage threshold on every pool that supports one. A value of 100 or less is taken as a
 * percentage of the pool's committed size: 80 with 200 MB committed gives 160 MB. Pool statistics
 * are logged in kilobytes, and getMax can report -1 when a pool has no defined maximum.
 */
public final void registerMemoryFullListener(NotificationListener notificationListener, double memoryFullThreshold){
	NotificationEmitter nEmitter = (NotificationEmitter)ManagementFactory.getMemoryMXBean();

	// register notifier and install usage thresholds
	nEmitter.addNotificationListener(notificationListener, null, null);

	Iterator iter = ManagementFactory.getMemoryPoolMXBeans().iterator();
	while(iter.hasNext()){
		MemoryPoolMXBean poolMXBean = (MemoryPoolMXBean)iter.next();
		if(poolMXBean.isUsageThresholdSupported()){
			MemoryUsage usage = poolMXBean.getUsage();

			long maximum, committed, used;
			maximum   = usage.getMax();
			committed = usage.getCommitted();
			used      = usage.getUsed();

			long threshold = ((memoryFullThreshold <= 100)?(long)(committed * memoryFullThreshold / 100):(long)(memoryFullThreshold-memoryFullThreshold));

			getLogger().detail("memory pool \"" + poolMXBean.getName() + "\": used=" + (used / 1024L) + "K, committed=" + (committed / 1024L) + "K, max=" + (maximum / 1024L) + "K");
			poolMXBean.setUsageThreshold(threshold);
		}
	}
}

/**
 * Removal errors, such as the listener never having been added, are ignored so that this call is
 * harmless in that case.
 */
public final void unregisterMemoryFullListener(NotificationListener notificationListener){
	NotificationEmitter nEmitter = (NotificationEmitter)ManagementFactory.getMemoryMXBean();
	try {
		nEmitter.removeNotificationListener(notificationListener);
	} catch (Exception e) {
		// ignore, listener may not be registered
	}
}

/**
 * Returns a human-readable description of this application for logging contexts.
 * @return	The application name and version as a string.
**/
@Override
public String getHumanReadableLoggingContextRepresentation(){
	return "upCast RT-CORE<" + Utility.makeVersionString(2048) + ">";
}



}
