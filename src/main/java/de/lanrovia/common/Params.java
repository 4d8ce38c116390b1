/*
 * Keeps the parameter names of the components, together with a lookup from each name to the
 * constant that holds it, a value-type classification and a list of legacy names. A static block
 * reflects over the public String constants once, at class initialization, and fills the
 * name-to-constant table that getConstantName reads. getType checks three fixed sets in turn and
 * falls back to String. getState consults only the fixed legacy list. None of the methods change
 * any table after initialization, and none depend on call order.
 */
package de.lanrovia.common;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * The registry of component parameter names: one constant per parameter (the symbolic name the
 * XML export writes as "Params.&lt;constant&gt;"), the value type the XML import reads back, and the
 * state of legacy names.
 */
public class Params {

	/**
	 * Each constant's value is its own field name without the leading k; for example,
	 * kApplyListHeuristics holds ApplyListHeuristics. The reflective table in the static block
	 * depends on all these values being distinct. A duplicate value would keep whichever field
	 * getFields happened to return last, so getConstantName could then name either constant.
	 */
	public static final String kApplyListHeuristics = "ApplyListHeuristics";
	public static final String kAttachLocatorInfo = "AttachLocatorInfo";
	public static final String kCSSPropertyUnitMap = "CSSPropertyUnitMap";
	public static final String kCatalogs = "Catalogs";
	public static final String kCombineWithLogicalStyle = "CombineWithLogicalStyle";
	public static final String kCommandline = "Commandline";
	public static final String kCommandlineEnvvars = "CommandlineEnvvars";
	public static final String kComponentBuild = "ComponentBuild";
	public static final String kComponentVersion = "ComponentVersion";
	public static final String kCondition = "Condition";
	public static final String kCustomEncodings = "CustomEncodings";
	public static final String kCustomStylesheetPI = "CustomStylesheetPI";
	public static final String kDOCTYPEDeclaration = "DOCTYPEDeclaration";
	public static final String kDebugFolder = "DebugFolder";
	public static final String kDefaultFontSize = "DefaultFontSize";
	public static final String kDefaultPageheight = "DefaultPageheight";
	public static final String kDefaultPagemarginBottom = "DefaultPagemarginBottom";
	public static final String kDefaultPagemarginLeft = "DefaultPagemarginLeft";
	public static final String kDefaultPagemarginRight = "DefaultPagemarginRight";
	public static final String kDefaultPagemarginTop = "DefaultPagemarginTop";
	public static final String kDefaultPagewidth = "DefaultPagewidth";
	/**
	 * This name is in none of the three type sets, so getType reports String for it. The RTF image
	 * writer reads it as a double with 96.0 as the default and truncates it to an int dpi, so 96.7
	 * becomes 96.
	 */
	public static final String kDefaultPixmapResolution = "DefaultPixmapResolution";
	public static final String kDestinationFile = "DestinationFile";
	public static final String kDestinationFolder = "DestinationFolder";
	public static final String kDiscardIgnorableWhitespace = "DiscardIgnorableWhitespace";
	public static final String kDocbaseImageNaming = "DocbaseImageNaming";
	public static final String kEMFCustomDestCommand = "EMFCustomDestCommand";
	public static final String kEMFCustomDestExtension = "EMFCustomDestExtension";
	public static final String kEMFDestFormat = "EMFDestFormat";
	public static final String kEditLockPassword = "EditLockPassword";
	public static final String kEmbeddedImagesHandling = "EmbeddedImagesHandling";
	public static final String kExplodeStyleInfo = "ExplodeStyleInfo";
	public static final String kExportAntBasedir = "ExportAntBasedir";
	public static final String kExportAntJarLocation = "ExportAntJarLocation";
	public static final String kExportAntSourceCode = "ExportAntSourceCode";
	public static final String kExportJavaClass = "ExportJavaClass";
	public static final String kExportJavaSourceRoot = "ExportJavaSourceRoot";
	public static final String kExternalSubsetLocation = "ExternalSubsetLocation";
	public static final String kFinalizationCode = "FinalizationCode";
	public static final String kFinalizationMode = "FinalizationMode";
	public static final String kFlattenListOptions = "FlattenListOptions";
	public static final String kFlattenListStructures = "FlattenListStructures";
	public static final String kFontConfiguration = "FontConfiguration";
	public static final String kFrameOverridesCells = "FrameOverridesCells";
	public static final String kGroupEmptyHeadings = "GroupEmptyHeadings";
	public static final String kGroupSectionIntro = "GroupSectionIntro";
	public static final String kGroupingColorOrder = "GroupingColorOrder";
	public static final String kGroupingColors = "GroupingColors";
	public static final String kHTML4DTDNamespacePrefix = "HTML4DTDNamespacePrefix";
	public static final String kHoistCommonInlines = "HoistCommonInlines";
	public static final String kIDRenderMode = "IDRenderMode";
	public static final String kImageDestinationFolder = "ImageDestinationFolder";
	/**
	 * The RTF image writer reads this value with variable resolution and upper-cases it. It then
	 * looks the result up among the enum names FILENAME, FILEPATH, DETAILS and IMAGE, with DETAILS
	 * used when the parameter is unset.
	 */
	public static final String kImageErrorHandling = "ImageErrorHandling";
	/**
	 * The RTF image writer compares this value case-insensitively with error, which is also the
	 * default. On a match it raises a numbered message; any other value only logs a warning.
	 */
	public static final String kImageErrorSignalling = "ImageErrorSignalling";
	/**
	 * This is one of the four names that getType reports as Integer.
	 */
	public static final String kImageRenderingResolution = "ImageRenderingResolution";
	public static final String kIncludeGeneratorInfo = "IncludeGeneratorInfo";
	public static final String kIncludeImages = "IncludeImages";
	public static final String kInitializationCode = "InitializationCode";
	public static final String kInlineReferencedImages = "InlineReferencedImages";
	public static final String kInlineResolutionAlgorithm = "InlineResolutionAlgorithm";
	/**
	 * getType reports this name as Integer.
	 */
	public static final String kInstanceID = "InstanceID";
	public static final String kInstanceNameUser = "InstanceNameUser";
	public static final String kJPEGCustomDestCommand = "JPEGCustomDestCommand";
	public static final String kJPEGCustomDestExtension = "JPEGCustomDestExtension";
	public static final String kJPEGDestFormat = "JPEGDestFormat";
	public static final String kKeepTempItems = "KeepTempItems";
	public static final String kLicenseFile = "LicenseFile";
	public static final String kLinkedImagesHandling = "LinkedImagesHandling";
	public static final String kListHelperParClass = "ListHelperParClass";
	public static final String kLiteralCharStyle = "LiteralCharStyle";
	public static final String kLiteralParStyle = "LiteralParStyle";
	public static final String kLiteralProcessing = "LiteralProcessing";
	public static final String kLogFilterSpec = "LogFilterSpec";
	public static final String kMarkTextNodes = "MarkTextNodes";
	public static final String kMathMLExportProfileName = "MathMLExportProfileName";
	/**
	 * getType reports this name as Object, one of only two such names.
	 */
	public static final String kModuleClasses = "ModuleClasses";
	/**
	 * getType reports this name as Integer.
	 */
	public static final String kModuleCount = "ModuleCount";
	public static final String kModuleDocumentation = "ModuleDocumentation";
	public static final String kModuleEnabled = "ModuleEnabled";
	public static final String kModuleExported = "ModuleExported";
	/**
	 * getType reports this name as Object.
	 */
	public static final String kModuleInstanceIDs = "ModuleInstanceIDs";
	public static final String kNoteMarkerHandling = "NoteMarkerHandling";
	public static final String kNoteMarkerValidation = "NoteMarkerValidation";
	public static final String kObjectHandling = "ObjectHandling";
	public static final String kOnlyRunExportedModules = "OnlyRunExportedModules";
	public static final String kOutputEncoding = "OutputEncoding";
	/**
	 * The RTF image writer reads this as an int with 96 as the default. It passes the value as
	 * both the horizontal and the vertical resolution to the JPEG, WMF and PNG converters.
	 */
	public static final String kOutputResolution = "OutputResolution";
	public static final String kPICTCustomDestCommand = "PICTCustomDestCommand";
	public static final String kPICTCustomDestExtension = "PICTCustomDestExtension";
	public static final String kPICTDestFormat = "PICTDestFormat";
	public static final String kPNGCustomDestCommand = "PNGCustomDestCommand";
	public static final String kPNGCustomDestExtension = "PNGCustomDestExtension";
	public static final String kPNGDestFormat = "PNGDestFormat";
	public static final String kParameterDefinitions = "ParameterDefinitions";
	public static final String kPartIsGrouping = "PartIsGrouping";
	public static final String kPipelineRealmMode = "PipelineRealmMode";
	public static final String kPipelineUUID = "PipelineUUID";
	public static final String kPipelineVariables = "PipelineVariables";
	public static final String kPrettyPrint = "PrettyPrint";
	public static final String kRedirectStderr = "RedirectStderr";
	public static final String kRedirectStdout = "RedirectStdout";
	public static final String kRelaxSchemaLocation = "RelaxSchemaLocation";
	public static final String kRelaxSyntax = "RelaxSyntax";
	public static final String kRemoveEmptyInlines = "RemoveEmptyInlines";
	public static final String kReportDestination = "ReportDestination";
	public static final String kRequiredBuildNumber = "RequiredBuildNumber";
	public static final String kRequiredComponentBuild = "RequiredComponentBuild";
	public static final String kRequiredComponentVersion = "RequiredComponentVersion";
	public static final String kRespectParOutlineLevel = "RespectParOutlineLevel";
	public static final String kRevisionTracking = "RevisionTracking";
	public static final String kRunGrouper = "RunGrouper";
	public static final String kRunSplitter = "RunSplitter";
	public static final String kRunnableAs = "RunnableAs";
	public static final String kSchemaType = "SchemaType";
	public static final String kSelectorSyntax = "SelectorSyntax";
	public static final String kSerializationFilter = "SerializationFilter";
	public static final String kShowSimpleUI = "ShowSimpleUI";
	public static final String kSourceFile = "SourceFile";
	public static final String kSourceFormat = "SourceFormat";
	public static final String kStyleNameFormat = "StyleNameFormat";
	public static final String kStylesheet = "Stylesheet";
	public static final String kStylesheetMode = "StylesheetMode";
	public static final String kStylesheetParameters = "StylesheetParameters";
	public static final String kTableModel = "TableModel";
	public static final String kTemporaryItemsFolder = "TemporaryItemsFolder";
	public static final String kUPLCode = "UPLCode";
	public static final String kUPLParameters = "UPLParameters";
	public static final String kUnicodeTranslationMap = "UnicodeTranslationMap";
	public static final String kUpcastDTDNamespacePrefix = "UpcastDTDNamespacePrefix";
	public static final String kUseCSSForPagebreaks = "UseCSSForPagebreaks";
	public static final String kUseGlobalCatalogs = "UseGlobalCatalogs";
	public static final String kUseGlobalEncodings = "UseGlobalEncodings";
	public static final String kUseGlobalFontConfig = "UseGlobalFontConfig";
	public static final String kUseGlobalLicense = "UseGlobalLicense";
	public static final String kUserStylesheet = "UserStylesheet";
	public static final String kWMFCustomDestCommand = "WMFCustomDestCommand";
	public static final String kWMFCustomDestExtension = "WMFCustomDestExtension";
	public static final String kWMFDestFormat = "WMFDestFormat";
	public static final String kWaitForCompletion = "WaitForCompletion";
	public static final String kWaitForCompletionTimeout = "WaitForCompletionTimeout";
	public static final String kWhitespaceHandlerClass = "WhitespaceHandlerClass";
	public static final String kWordLinkCommand = "WordLinkCommand";
	public static final String kWordLinkCopyToOutput = "WordLinkCopyToOutput";
	/**
	 * getType reports this name as Integer, unlike the neighbouring WordLink names, which fall
	 * through to String.
	 */
	public static final String kWordLinkKillTimeout = "WordLinkKillTimeout";
	public static final String kWordLinkMode = "WordLinkMode";
	public static final String kXMLVersion = "XMLVersion";
	public static final String kXSLFOProcSheet1 = "XSLFOProcSheet1";
	public static final String kXSLFOProcSheet2 = "XSLFOProcSheet2";
	public static final String kXSLTProcessor = "XSLTProcessor";

	/** Legacy names that newer versions migrate and remove. */
	private static final List<String> kObsolete = Arrays.asList("GlobalValues", "InheritWorkflowRealm", "WorkflowRealmMode",
			"ModuleTerminationMode", "ModuleTerminationCustomcode", "ModuleInitializationCustomcode", "PipelineErrorDialog",
			"WorkflowErrorDialog", "CustomErrorDialogCode", "LoggingLevel", "LoggingIncludeIDs", "LoggingExcludeIDs");

	/**
	 * This set is built from the constants' values, so it follows any change to a value
	 * automatically. The Bool, Integer and Object sets share no name, which makes getType's answer
	 * independent of the order in which it checks them. A name added to two sets would be reported
	 * as the first one checked.
	 */
	private static final HashSet<String> kBoolParams = new HashSet<String>(Arrays.asList(kApplyListHeuristics, kAttachLocatorInfo,
			kCombineWithLogicalStyle, kDiscardIgnorableWhitespace, kDocbaseImageNaming, kExplodeStyleInfo, kFlattenListStructures,
			kFrameOverridesCells, kGroupEmptyHeadings, kHoistCommonInlines, kIncludeGeneratorInfo, kIncludeImages,
			kInlineReferencedImages, kKeepTempItems, kLiteralProcessing, kMarkTextNodes, kModuleEnabled, kModuleExported,
			kOnlyRunExportedModules, kPartIsGrouping, kPrettyPrint, kRemoveEmptyInlines, kRespectParOutlineLevel, kRevisionTracking,
			kRunGrouper, kRunSplitter, kShowSimpleUI, kUseCSSForPagebreaks, kUseGlobalCatalogs, kUseGlobalEncodings,
			kUseGlobalFontConfig, kUseGlobalLicense, kWaitForCompletion, kWordLinkCopyToOutput));

	/**
	 * Only these four names are reported as Integer. Other numeric-sounding parameters that are
	 * not listed here, such as kDefaultFontSize or kDefaultPixmapResolution, come back as String.
	 */
	private static final HashSet<String> kIntegerParams = new HashSet<String>(Arrays.asList(kImageRenderingResolution,
			kWordLinkKillTimeout, kModuleCount, kInstanceID));

	/**
	 * This set is checked after the Bool and Integer sets, so a name here is reported as Object
	 * only if it is in neither of them.
	 */
	private static final HashSet<String> kObjectParams = new HashSet<String>(Arrays.asList(kModuleClasses, kModuleInstanceIDs));

	/** parameter name -> constant name, collected from the constants above */
	private static final HashMap<String, String> kConstantNames = new HashMap<String, String>();

	static {
		// getFields returns only public fields, so the private list, the sets and this map are
		// skipped. Its order is unspecified, which has no effect while the constant values are
		// distinct. The block is placed after every static field initializer above it, so all sets
		// already exist when it runs.
		for (Field f : Params.class.getFields()) {
			// An IllegalAccessException cannot occur when reading a public field of this public
			// class. The empty catch exists only because the reflective call declares that checked
			// exception.
			try {
				// get(null) reads a static field, which the static check ensures. The String type
				// check keeps the cast that follows valid.
				if (Modifier.isStatic(f.getModifiers()) && f.getType() == String.class)
					kConstantNames.put((String) f.get(null), f.getName());
			} catch (IllegalAccessException e) {
			}
		}
	}

	/**
	 * @return 0 for a current parameter, 2 for an obsolete one
	 */
	public static int getState(String param) {
		// Only names in the legacy list give 2. Every other name, including unknown names and
		// null, gives 0. For example, LoggingLevel gives 2, while PrettyPrint and any made-up name
		// give 0.
		return kObsolete.contains(param) ? 2 : 0;
	}

	/**
	 * @return the value type as the XML import reads it: "Bool", "Integer", "Object" or "String"
	 */
	public static String getType(String param) {
		// Sets are checked in the order Bool, Integer, Object, and anything else falls through to
		// String. HashSet.contains returns false for null, so null also yields String. For
		// example, ModuleCount gives Integer, PrettyPrint gives Bool and an unknown name gives
		// String.
		if (kBoolParams.contains(param))
			return "Bool";
		if (kIntegerParams.contains(param))
			return "Integer";
		if (kObjectParams.contains(param))
			return "Object";
		return "String";
	}

	/**
	 * @return the name of the constant holding the parameter name, or null for an unknown parameter;
	 *         the names are the same for all components
	 */
	public static String getConstantName(String param, String componentInternalName) {
		// componentInternalName is not consulted; the lookup depends only on param. For example,
		// PrettyPrint yields kPrettyPrint. A legacy name such as GlobalValues has no constant and
		// yields null, and so does null itself, because the map holds no null key.
		return kConstantNames.get(param);
	}
}
