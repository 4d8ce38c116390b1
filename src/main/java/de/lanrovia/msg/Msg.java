/*
 * Defines the program's message ids as negative int constants and builds three lookup tables over
 * them in one static initializer: name to id, id to name, and a level for each id. The levels live
 * in a 1024-slot array, stored at the negated id. The three public static methods only read these
 * tables, so they need no setup call and work as soon as the class is initialized. Each lookup
 * falls back instead of throwing. getMessageLevel returns 3 outside the array, getMessageId
 * returns kNonMaskableMessage for a name it does not hold, and getMessageName returns the id's
 * decimal digits when no name is registered.
 */
package de.lanrovia.msg;

import de.lanrovia.util.IntBox;

import java.util.HashMap;

/**
 * <code>Msg</code> contains message identifiers as well as other
 * information related to messages.
 */
public class Msg {

  /**
   * This is a compile-time String constant, so classes that refer to it get the text copied in
   * when they are compiled. A changed value reaches them only after they are recompiled too. It is
   * written as a dotted base name inside this class's own package. None of the id, name or level
   * tables below depend on it.
   */
  static public final String kMessageBundleBasePath = "de.lanrovia.msg.Messages";

  /**
   * The ids are compile-time constants, so callers have the numbers inlined, and renumbering an id
   * means recompiling those callers as well. Values run from -224 up to -1. A new id must lie in
   * -1023..-1 to get its own slot in messageLevels, because getMessageLevel returns 3 for anything
   * at or below -1024 without reading the array. A new id also needs its three registration lines
   * in the static block, or its lookups fall back.
   */
  static public final int kNestedIndexEntry = -224;
  static public final int kDanglingNoteref = -223;
  static public final int kInvalidURISpec = -222;
  static public final int kUnmappedShapeParameter = -221;
  /**
   * kModuleEnd and kModuleStart are registered with level 3, the same as the fill value. Their
   * explicit level lines leave the array unchanged but keep the three-line pattern complete.
   */
  static public final int kModuleEnd = -220;
  static public final int kModuleStart = -219;
  static public final int kInvalidXMLCharacter = -218;
  static public final int kUPLDeprecatedFunction = -217;
  static public final int kMissingFontEntry = -216;
  static public final int kMissingFont = -215;
  static public final int kUnknownInternalCommand = -214;
  /**
   * No constant takes -212, so the values jump from -213 here to -211 on the next line. Slot 212
   * of messageLevels is never assigned and keeps 3, and getMessageName(-212) finds no name and
   * returns "-212".
   */
  static public final int kInvalidLogfilterParticle = -213;
  static public final int kIncompatiblePipelineVersion = -211;
  /**
   * A second gap follows: nothing is defined as -209. Slot 209 keeps level 3, and
   * getMessageName(-209) returns "-209".
   */
  static public final int kListOverridesOverflow = -210;
  static public final int kCommandlineEnvValueResolutionError = -208;
  static public final int kUnsupportedShapeType = -207;
  static public final int kDoublyDefinedParameterName = -206;
  static public final int kNoteMarkerMismatch = -205;
  static public final int kIllegalXMLCharacter = -204;
  static public final int kUndefinedCharacter = -203;
  static public final int kIllegalSecondTwoByteCharacter = -202;
  static public final int kUnknownTwoByteCombination = -201;
  static public final int kImageHandlerVerbose = -200;
  static public final int kImageHandlerError = -199;
  static public final int kLowOnMemory = -198;
  static public final int kExtCommandDebug = -197;
  static public final int kExtCommandWarning = -196;
  static public final int kExtCommandError = -195;
  /**
   * kExtCommandInfo gets level 3 in the static block, while its three neighbours above get 4, 2
   * and 1. The four ExtCommand ids therefore cover four different levels.
   */
  static public final int kExtCommandInfo = -194;
  static public final int kColnumConsistencyError = -193;
  static public final int kWellformednessError = -192;
  static public final int kImageCopyProblem = -191;
  /**
   * Besides being registered like the others, this id is what getMessageId returns for any name it
   * cannot find. It is therefore both a real id and the not-found result.
   */
  static public final int kNonMaskableMessage = -190;
  static public final int kTableColWidthsExceedTableWidth = -189;
  static public final int kExceptionInUPLSelector = -188;
  static public final int kCurrentRTFToken = -187;
  static public final int kCannotResolveRealmVariable = -186;
  static public final int kXSLTransformationFatal = -185;
  static public final int kUnsupportedParameter = -184;
  static public final int kDeprecatedParameter = -183;
  static public final int kXMLParserError = -182;
  static public final int kExportError = -181;
  static public final int kXSLTransformationInfo = -180;
  static public final int kTransformationError = -179;
  static public final int kInternalCommandFailed = -178;
  static public final int kNoDocument = -177;
  static public final int kValidationError = -176;
  static public final int kInfo = -175;
  static public final int kWarning = -174;
  static public final int kCSSInvalidColorSpecification = -173;
  static public final int kCSSParserError = -172;
  static public final int kCSSUnitTableParserError = -171;
  static public final int kUnsupportedEncodingSuppressed = -170;
  static public final int kUnsupportedEncoding = -169;
  static public final int kCantMakeXMLID = -168;
  /**
   * The seven ids from kFatal (-167) to kWarn (-161) receive levels 0, 7, 7, 6, 5, 4 and 2 in the
   * static block, at slots 0xA7 down to 0xA1. kTraceExit and kTraceEnter carry 7, the largest
   * level written anywhere in the table.
   */
  static public final int kFatal = -167;
  static public final int kTraceExit = -166;
  static public final int kTraceEnter = -165;
  static public final int kDetail = -164;
  static public final int kVerbose = -163;
  static public final int kDebug = -162;
  static public final int kWarn = -161;
  static public final int kMustBeFolder = -160;
  static public final int kXPathEvaluationError = -159;
  static public final int kEvalError = -158;
  static public final int kNoXercesDOM3NodeFatalError = -157;
  static public final int kStyleHandlingWarning = -156;
  static public final int kStyleHandlingError = -155;
  static public final int kParsingError = -154;
  static public final int kActionProblem = -153;
  static public final int kOutOfMemory = -152;
  static public final int kFileCopyError = -151;
  static public final int kInvalidCharacterDiscarded = -150;
  static public final int kColumnNumbersNotContiguous = -149;
  static public final int kNoTableOpenForElement = -148;
  static public final int kDocumentParsingWarning = -147;
  static public final int kNoChildrenAllowed = -146;
  static public final int kStyleNotFound = -145;
  static public final int kInvalidHierarchy = -144;
  static public final int kTableInconsistency = -143;
  static public final int kUserStop = -142;
  static public final int kCSSPropertyValueNotSupported = -141;
  static public final int kInvalidColorSpecification = -140;
  static public final int kMathTypeBridgeNotInstalled = -139;
  static public final int kImageRefIsInvalid = -138;
  /**
   * No constant takes -136, so the values jump from -137 here to -135 on the next line. Slot 136
   * (0x88) keeps level 3, and getMessageName(-136) returns "-136".
   */
  static public final int kUnmatchedBracesInNestingFields = -137;
  static public final int kInvalidRTFSymbol = -135;
  static public final int kInvalidAttributeUnicodeMapping = -134;
  static public final int kStyleNameRecursion = -133;
  static public final int kUnknownListNumberingStyle = -132;
  static public final int kListNumberTemplateEncodingWarning = -131;
  static public final int kNotANumberPropertyValue = -130;
  static public final int kMissingStyleWithID = -129;
  static public final int kWhiteSpaceHandlerClassError = -128;
  static public final int kCSSExternalStylesheetError = -127;
  static public final int kCSSInlineStyleError = -126;
  static public final int kConversionError = -125;
  static public final int kGeneralWarning = -124;
  static public final int kStylesheetProcessingError = -123;
  static public final int kUnsupportedStylesheetLanguage = -122;
  static public final int kLengthHandlingError = -121;
  static public final int kGeneralCSSPropertyWarning = -120;
  static public final int kCouldNotCreateTransparentColor = -119;
  static public final int kCSSPropertyNotSupported = -118;
  static public final int kParagraphDisplayTypeMismatch = -117;
  static public final int kMissingParagraphStyleDefinition = -116;
  static public final int kInvalidLineBreakTypeValue = -115;
  static public final int kNoTopLevelList = -114;
  static public final int kInlineDisplayTypeMismatch = -113;
  static public final int kMissingInlineStyleDefinition = -112;
  static public final int kPaddingOnInlinesNotSupported = -111;
  static public final int kPositionedImageWrappingError = -110;
  static public final int kImageTooLarge = -109;
  static public final int kUnsupportedFloatValue = -108;
  static public final int kUnicodeTranslationError = -107;
  static public final int kImageTypeNotSupported = -106;
  static public final int kReferencedImageNotFound = -105;
  static public final int kGIFImageConversionError = -104;
  static public final int kIncompleteHeadingStyle = -103;
  static public final int kCSSParseError = -102;
  static public final int kElementNotSupported = -101;
  static public final int kCellCloneFailure = -100;
  static public final int kCouldNotWriteTargets = -99;
  static public final int kConfigurationFileWriteError = -98;
  static public final int kLicenseAgreementNotAccepted = -97;
  static public final int kWordLinkConversionFailed = -96;
  static public final int kFileNotWritable = -95;
  static public final int kXSLTPreprocessingError = -94;
  static public final int kUnknownXSLTProcessorType = -93;
  static public final int kStylesheetNumEntityResolutionError = -92;
  static public final int kAttributeDataIsNull = -91;
  static public final int kResolutionOutOfBounds = -90;
  static public final int kPictureInUnknownDestination = -89;
  static public final int kCouldNotDetermineLStartValue = -88;
  static public final int kCouldNotDetermineListType = -87;
  static public final int kNoImportFilterSpecified = -86;
  static public final int kUnsupportedModuleType = -85;
  static public final int kNoModule = -84;
  static public final int kInternalConverterNotInstantiated = -83;
  static public final int kOutputDirParameterMissing = -82;
  static public final int kConfigurationFileReadError = -81;
  static public final int kXSLTransformationWarning = -80;
  static public final int kCouldNotReadUnicodeTranslationMap = -79;
  static public final int kWordLinkDOCStreamToRTFError = -78;
  static public final int kDocumentParsingError = -77;
  static public final int kStreamOpeningError = -76;
  static public final int kPreparseParagraphError = -75;
  static public final int kTranslateToInlineError = -74;
  static public final int kBreakerHandlingError = -73;
  static public final int kBreakerHierarchyError = -72;
  static public final int kTokenizerError = -71;
  static public final int kSevereTableCalculationError = -70;
  static public final int kTextAfterDocumentEnd = -69;
  static public final int kGeneralDocumentParsingError = -68;
  static public final int kAddingNodeForLinkedPictureError = -67;
  static public final int kNoWMFSubstitutionForEMF = -66;
  static public final int kPictureImportError = -65;
  static public final int kImageFormatConversionError = -64;
  static public final int kUnknownImageDestinationType = -63;
  static public final int kPictureFileWriteError = -62;
  static public final int kTempFileDeletionError = -61;
  static public final int kMathTypeDataProcessingError = -60;
  static public final int kMathTypeDataConversionError = -59;
  static public final int kObjectDataEncodingError = -58;
  static public final int kNoDataForObject = -57;
  static public final int kInvalidObjectDataSize = -56;
  static public final int kInvalidListOverrideTableEntry = -55;
  static public final int kUnresolvedOverrideListindex = -54;
  static public final int kListSyncError2 = -53;
  static public final int kListSyncError1 = -52;
  static public final int kListDoesNotStartWithItem = -51;
  static public final int kListLastChildNotElement = -50;
  static public final int kListLastChildNotListitem = -49;
  static public final int kMissingDataForINCLUDEPICTURE = -48;
  static public final int kUnicodeSkipCounterError = -47;
  static public final int kWordLinkFieldUpdateError = -46;
  static public final int kWordLinkLinebreakMarkerError = -45;
  static public final int kWordLinkPagebreakMarkerError = -44;
  static public final int kWordLinkPremacroError = -43;
  static public final int kTranslationMapXMLParsingError = -42;
  static public final int kRTFParseError = -41;
  static public final int kLicenseError = -40;
  static public final int kFileOpenError = -39;
  static public final int kExternalCommandFailed = -38;
  static public final int kCSSFilterExportError = -37;
  static public final int kGeneralExportWarningWithMessage = -36;
  static public final int kGeneralExportErrorWithMessage = -35;
  static public final int kCharacterStyleNotFound = -34;
  static public final int kGeneralNamedExportError = -33;
  static public final int kDetailedValidationError = -32;
  static public final int kGeneralXMLValidationError = -31;
  static public final int kDetailedValidationWarning = -30;
  static public final int kGeneralXMLParserError = -29;
  static public final int kDetailedXMLParserError = -28;
  static public final int kXMLParserWarning = -27;
  static public final int kMissingElementName = -26;
  static public final int kInlineMathMLParsingError = -25;
  static public final int kCannotConvertToXMLElement = -24;
  static public final int kDetailedTransformationError = -23;
  static public final int kXSLTransformationError = -22;
  static public final int kGeneralExportError = -21;
  static public final int kStylesheetParamResolutionError = -20;
  static public final int kWordLinkNoMSWord = -19;
  static public final int kWordLinkConversionError = -18;
  static public final int kModuleInstantiationError = -17;
  static public final int kWordLinkUnknownException = -16;
  static public final int kException = -15;
  static public final int kDTDUpdateError = -14;
  static public final int kCatalogInstallError = -13;
  static public final int kUserCatalogSettingError = -12;
  static public final int kWatchedCommandReentrance = -11;
  static public final int kWatchedCommandError = -10;
  static public final int kWatchedCommandKilledWithTimeout = -9;
  static public final int kBinaryExpired = -8;
  static public final int kLicenseExpired = -7;
  static public final int kCannotCreateInputStream = -6;
  static public final int kHierarchyNotAtTEXTNode = -5;
  static public final int kSubDocCloseMismatch = -4;
  static public final int kUnsupportedSubDocType = -3;
  static public final int kTableRowHasNoCell = -2;
  /**
   * kError is the id nearest zero, and its level lives in slot 1. Slot 0 is reached only by id 0,
   * which no constant uses, so getMessageLevel(0) returns the fill value 3.
   */
  static public final int kError = -1;

  /**
   * Message level per message ID, indexed by the negated ID.
   */
  static private int[] messageLevels = new int[0x00000400];
  /**
   * Maps each registered name to its id as an Integer. getMessageId casts the value back, so only
   * Integer values may be stored here. Keys are the constant names without the leading k and are
   * matched by String.equals, case included: "Error" finds -1, while "error" and "kError" find
   * nothing. A second put with an existing name would silently replace the earlier id.
   */
  static private HashMap messageIdsByName;
  /**
   * ID-to-name lookup, the reverse of messageIdsByName. Its keys come from IntBox.getCached, so lookups
   * must use the same call.
   */
  static private HashMap messageNamesById;
  static {
    // Fills all 1024 slots with 3 before any level is registered. The per-id assignments below
    // overwrite single slots, so this loop must run first; run afterwards, it would reset every
    // level to 3. Slots that no id reaches keep this 3: slots 0, 136, 209 and 212, and 225 through
    // 1023. That is the same value getMessageLevel returns for ids outside the array.
    for (int pos=0; pos!=0x00000400; ++pos) {
      messageLevels[pos] = 3;
    }
    // Both maps must exist before the first put. Otherwise that put would throw during class
    // initialization, and every later use of Msg would fail. The JVM runs this block once, under
    // its class-initialization lock, so any thread that calls the methods below sees the finished
    // tables. Nothing in the class writes to the tables after this block; the methods only read
    // them.
    messageIdsByName = new HashMap();
    messageNamesById = new HashMap();

    // Each id is registered with the same three lines: name to id, id to name, then the level in
    // slot -id. Here -224 gives slot 224, written 0xE0, with level 2. So
    // getMessageLevel(kNestedIndexEntry) returns 2, getMessageName(-224) returns
    // "NestedIndexEntry", and getMessageId("NestedIndexEntry") returns -224. Leaving out any of
    // the three lines sends that lookup to its fallback.
    messageIdsByName.put("NestedIndexEntry",new Integer(kNestedIndexEntry));
    messageNamesById.put(IntBox.getCached(kNestedIndexEntry),"NestedIndexEntry");
    // The slot is a hex literal, not computed from the constant, so nothing ties the two together.
    // A wrong literal inside 0..1023 would set some other id's level and leave this one at 3, with
    // no error. Check new entries by converting: 0xE0 = 14 × 16 = 224.
    messageLevels[0x000000E0] = 2;

    messageIdsByName.put("DanglingNoteref",new Integer(kDanglingNoteref));
    messageNamesById.put(IntBox.getCached(kDanglingNoteref),"DanglingNoteref");
    // 0xDF = 13 × 16 + 15 = 223, matching kDanglingNoteref at -223, with level 1.
    messageLevels[0x000000DF] = 1;

    messageIdsByName.put("InvalidURISpec",new Integer(kInvalidURISpec));
    messageNamesById.put(IntBox.getCached(kInvalidURISpec),"InvalidURISpec");
    messageLevels[0x000000DE] = 1;

    messageIdsByName.put("UnmappedShapeParameter",new Integer(kUnmappedShapeParameter));
    messageNamesById.put(IntBox.getCached(kUnmappedShapeParameter),"UnmappedShapeParameter");
    // 0xDD = 13 × 16 + 13 = 221, matching -221; this id gets level 4.
    messageLevels[0x000000DD] = 4;

    messageIdsByName.put("ModuleEnd",new Integer(kModuleEnd));
    messageNamesById.put(IntBox.getCached(kModuleEnd),"ModuleEnd");
    messageLevels[0x000000DC] = 3;

    messageIdsByName.put("ModuleStart",new Integer(kModuleStart));
    messageNamesById.put(IntBox.getCached(kModuleStart),"ModuleStart");
    messageLevels[0x000000DB] = 3;

    messageIdsByName.put("InvalidXMLCharacter",new Integer(kInvalidXMLCharacter));
    messageNamesById.put(IntBox.getCached(kInvalidXMLCharacter),"InvalidXMLCharacter");
    messageLevels[0x000000DA] = 2;

    messageIdsByName.put("UPLDeprecatedFunction",new Integer(kUPLDeprecatedFunction));
    messageNamesById.put(IntBox.getCached(kUPLDeprecatedFunction),"UPLDeprecatedFunction");
    messageLevels[0x000000D9] = 2;

    messageIdsByName.put("MissingFontEntry",new Integer(kMissingFontEntry));
    messageNamesById.put(IntBox.getCached(kMissingFontEntry),"MissingFontEntry");
    messageLevels[0x000000D8] = 2;

    messageIdsByName.put("MissingFont",new Integer(kMissingFont));
    messageNamesById.put(IntBox.getCached(kMissingFont),"MissingFont");
    messageLevels[0x000000D7] = 2;

    messageIdsByName.put("UnknownInternalCommand",new Integer(kUnknownInternalCommand));
    messageNamesById.put(IntBox.getCached(kUnknownInternalCommand),"UnknownInternalCommand");
    messageLevels[0x000000D6] = 1;

    messageIdsByName.put("InvalidLogfilterParticle",new Integer(kInvalidLogfilterParticle));
    messageNamesById.put(IntBox.getCached(kInvalidLogfilterParticle),"InvalidLogfilterParticle");
    messageLevels[0x000000D5] = 2;

    messageIdsByName.put("IncompatiblePipelineVersion",new Integer(kIncompatiblePipelineVersion));
    messageNamesById.put(IntBox.getCached(kIncompatiblePipelineVersion),"IncompatiblePipelineVersion");
    // 0xD3 is 211 for -211, with level 0. The previous block wrote 0xD5, and 0xD4 (212) is skipped
    // because no id equals -212, so it stays at 3.
    messageLevels[0x000000D3] = 0;

    messageIdsByName.put("ListOverridesOverflow",new Integer(kListOverridesOverflow));
    messageNamesById.put(IntBox.getCached(kListOverridesOverflow),"ListOverridesOverflow");
    messageLevels[0x000000D2] = 1;

    messageIdsByName.put("CommandlineEnvValueResolutionError",new Integer(kCommandlineEnvValueResolutionError));
    messageNamesById.put(IntBox.getCached(kCommandlineEnvValueResolutionError),"CommandlineEnvValueResolutionError");
    // 0xD0 is 208 for -208. The slot just above it, 0xD1 (209), has no id and stays at 3.
    messageLevels[0x000000D0] = 1;

    messageIdsByName.put("UnsupportedShapeType",new Integer(kUnsupportedShapeType));
    messageNamesById.put(IntBox.getCached(kUnsupportedShapeType),"UnsupportedShapeType");
    messageLevels[0x000000CF] = 2;

    messageIdsByName.put("DoublyDefinedParameterName",new Integer(kDoublyDefinedParameterName));
    messageNamesById.put(IntBox.getCached(kDoublyDefinedParameterName),"DoublyDefinedParameterName");
    messageLevels[0x000000CE] = 1;

    messageIdsByName.put("NoteMarkerMismatch",new Integer(kNoteMarkerMismatch));
    messageNamesById.put(IntBox.getCached(kNoteMarkerMismatch),"NoteMarkerMismatch");
    messageLevels[0x000000CD] = 1;

    messageIdsByName.put("IllegalXMLCharacter",new Integer(kIllegalXMLCharacter));
    messageNamesById.put(IntBox.getCached(kIllegalXMLCharacter),"IllegalXMLCharacter");
    messageLevels[0x000000CC] = 1;

    messageIdsByName.put("UndefinedCharacter",new Integer(kUndefinedCharacter));
    messageNamesById.put(IntBox.getCached(kUndefinedCharacter),"UndefinedCharacter");
    messageLevels[0x000000CB] = 1;

    messageIdsByName.put("IllegalSecondTwoByteCharacter",new Integer(kIllegalSecondTwoByteCharacter));
    messageNamesById.put(IntBox.getCached(kIllegalSecondTwoByteCharacter),"IllegalSecondTwoByteCharacter");
    messageLevels[0x000000CA] = 1;

    messageIdsByName.put("UnknownTwoByteCombination",new Integer(kUnknownTwoByteCombination));
    messageNamesById.put(IntBox.getCached(kUnknownTwoByteCombination),"UnknownTwoByteCombination");
    messageLevels[0x000000C9] = 1;

    messageIdsByName.put("ImageHandlerVerbose",new Integer(kImageHandlerVerbose));
    messageNamesById.put(IntBox.getCached(kImageHandlerVerbose),"ImageHandlerVerbose");
    // 0xC8 is 200, so getMessageLevel(kImageHandlerVerbose), that is getMessageLevel(-200), reads
    // slot 200 and returns 5. kImageHandlerError in the next block gets 1 at slot 199.
    messageLevels[0x000000C8] = 5;

    messageIdsByName.put("ImageHandlerError",new Integer(kImageHandlerError));
    messageNamesById.put(IntBox.getCached(kImageHandlerError),"ImageHandlerError");
    messageLevels[0x000000C7] = 1;

    messageIdsByName.put("LowOnMemory",new Integer(kLowOnMemory));
    messageNamesById.put(IntBox.getCached(kLowOnMemory),"LowOnMemory");
    messageLevels[0x000000C6] = 4;

    messageIdsByName.put("ExtCommandDebug",new Integer(kExtCommandDebug));
    messageNamesById.put(IntBox.getCached(kExtCommandDebug),"ExtCommandDebug");
    messageLevels[0x000000C5] = 4;

    messageIdsByName.put("ExtCommandWarning",new Integer(kExtCommandWarning));
    messageNamesById.put(IntBox.getCached(kExtCommandWarning),"ExtCommandWarning");
    messageLevels[0x000000C4] = 2;

    messageIdsByName.put("ExtCommandError",new Integer(kExtCommandError));
    messageNamesById.put(IntBox.getCached(kExtCommandError),"ExtCommandError");
    messageLevels[0x000000C3] = 1;

    messageIdsByName.put("ExtCommandInfo",new Integer(kExtCommandInfo));
    messageNamesById.put(IntBox.getCached(kExtCommandInfo),"ExtCommandInfo");
    messageLevels[0x000000C2] = 3;

    messageIdsByName.put("ColnumConsistencyError",new Integer(kColnumConsistencyError));
    messageNamesById.put(IntBox.getCached(kColnumConsistencyError),"ColnumConsistencyError");
    messageLevels[0x000000C1] = 1;

    messageIdsByName.put("WellformednessError",new Integer(kWellformednessError));
    messageNamesById.put(IntBox.getCached(kWellformednessError),"WellformednessError");
    messageLevels[0x000000C0] = 1;

    messageIdsByName.put("ImageCopyProblem",new Integer(kImageCopyProblem));
    messageNamesById.put(IntBox.getCached(kImageCopyProblem),"ImageCopyProblem");
    messageLevels[0x000000BF] = 2;

    messageIdsByName.put("NonMaskableMessage",new Integer(kNonMaskableMessage));
    messageNamesById.put(IntBox.getCached(kNonMaskableMessage),"NonMaskableMessage");
    // -1 is the only negative level written into the table, at slot 0xBE = 190. Since getMessageId
    // returns this id for unknown names, getMessageLevel(getMessageId("NoSuchName")) also yields
    // -1. A numeric comparison of levels puts it below every other entry.
    messageLevels[0x000000BE] = -1;

    messageIdsByName.put("TableColWidthsExceedTableWidth",new Integer(kTableColWidthsExceedTableWidth));
    messageNamesById.put(IntBox.getCached(kTableColWidthsExceedTableWidth),"TableColWidthsExceedTableWidth");
    messageLevels[0x000000BD] = 2;

    messageIdsByName.put("ExceptionInUPLSelector",new Integer(kExceptionInUPLSelector));
    messageNamesById.put(IntBox.getCached(kExceptionInUPLSelector),"ExceptionInUPLSelector");
    messageLevels[0x000000BC] = 4;

    messageIdsByName.put("CurrentRTFToken",new Integer(kCurrentRTFToken));
    messageNamesById.put(IntBox.getCached(kCurrentRTFToken),"CurrentRTFToken");
    // 0xBB is 187 for kCurrentRTFToken at -187, with level 6. Only kDetail at slot 164 gets the
    // same level.
    messageLevels[0x000000BB] = 6;

    messageIdsByName.put("CannotResolveRealmVariable",new Integer(kCannotResolveRealmVariable));
    messageNamesById.put(IntBox.getCached(kCannotResolveRealmVariable),"CannotResolveRealmVariable");
    // Level 0 goes here at 0xBA = 186. Further 0 levels go to kFatal (slot 167), kOutOfMemory
    // (152), kUserStop (142) and kException (15), among others.
    messageLevels[0x000000BA] = 0;

    messageIdsByName.put("XSLTransformationFatal",new Integer(kXSLTransformationFatal));
    messageNamesById.put(IntBox.getCached(kXSLTransformationFatal),"XSLTransformationFatal");
    messageLevels[0x000000B9] = 0;

    messageIdsByName.put("UnsupportedParameter",new Integer(kUnsupportedParameter));
    messageNamesById.put(IntBox.getCached(kUnsupportedParameter),"UnsupportedParameter");
    messageLevels[0x000000B8] = 1;

    messageIdsByName.put("DeprecatedParameter",new Integer(kDeprecatedParameter));
    messageNamesById.put(IntBox.getCached(kDeprecatedParameter),"DeprecatedParameter");
    messageLevels[0x000000B7] = 2;

    messageIdsByName.put("XMLParserError",new Integer(kXMLParserError));
    messageNamesById.put(IntBox.getCached(kXMLParserError),"XMLParserError");
    messageLevels[0x000000B6] = 1;

    messageIdsByName.put("ExportError",new Integer(kExportError));
    messageNamesById.put(IntBox.getCached(kExportError),"ExportError");
    messageLevels[0x000000B5] = 1;

    messageIdsByName.put("XSLTransformationInfo",new Integer(kXSLTransformationInfo));
    messageNamesById.put(IntBox.getCached(kXSLTransformationInfo),"XSLTransformationInfo");
    // 0xB4 is 180 for kXSLTransformationInfo. Its level, 3, equals the fill value, so this
    // assignment changes nothing in the array.
    messageLevels[0x000000B4] = 3;

    messageIdsByName.put("TransformationError",new Integer(kTransformationError));
    messageNamesById.put(IntBox.getCached(kTransformationError),"TransformationError");
    messageLevels[0x000000B3] = 1;

    messageIdsByName.put("InternalCommandFailed",new Integer(kInternalCommandFailed));
    messageNamesById.put(IntBox.getCached(kInternalCommandFailed),"InternalCommandFailed");
    messageLevels[0x000000B2] = 1;

    messageIdsByName.put("NoDocument",new Integer(kNoDocument));
    messageNamesById.put(IntBox.getCached(kNoDocument),"NoDocument");
    messageLevels[0x000000B1] = 1;

    messageIdsByName.put("ValidationError",new Integer(kValidationError));
    messageNamesById.put(IntBox.getCached(kValidationError),"ValidationError");
    messageLevels[0x000000B0] = 1;

    messageIdsByName.put("Info",new Integer(kInfo));
    messageNamesById.put(IntBox.getCached(kInfo),"Info");
    messageLevels[0x000000AF] = 3;

    messageIdsByName.put("Warning",new Integer(kWarning));
    messageNamesById.put(IntBox.getCached(kWarning),"Warning");
    messageLevels[0x000000AE] = 2;

    messageIdsByName.put("CSSInvalidColorSpecification",new Integer(kCSSInvalidColorSpecification));
    messageNamesById.put(IntBox.getCached(kCSSInvalidColorSpecification),"CSSInvalidColorSpecification");
    messageLevels[0x000000AD] = 1;

    messageIdsByName.put("CSSParserError",new Integer(kCSSParserError));
    messageNamesById.put(IntBox.getCached(kCSSParserError),"CSSParserError");
    messageLevels[0x000000AC] = 1;

    messageIdsByName.put("CSSUnitTableParserError",new Integer(kCSSUnitTableParserError));
    messageNamesById.put(IntBox.getCached(kCSSUnitTableParserError),"CSSUnitTableParserError");
    messageLevels[0x000000AB] = 1;

    messageIdsByName.put("UnsupportedEncodingSuppressed",new Integer(kUnsupportedEncodingSuppressed));
    messageNamesById.put(IntBox.getCached(kUnsupportedEncodingSuppressed),"UnsupportedEncodingSuppressed");
    messageLevels[0x000000AA] = 1;

    messageIdsByName.put("UnsupportedEncoding",new Integer(kUnsupportedEncoding));
    messageNamesById.put(IntBox.getCached(kUnsupportedEncoding),"UnsupportedEncoding");
    messageLevels[0x000000A9] = 1;

    messageIdsByName.put("CantMakeXMLID",new Integer(kCantMakeXMLID));
    messageNamesById.put(IntBox.getCached(kCantMakeXMLID),"CantMakeXMLID");
    messageLevels[0x000000A8] = 1;

    messageIdsByName.put("Fatal",new Integer(kFatal));
    messageNamesById.put(IntBox.getCached(kFatal),"Fatal");
    // 0xA7 is 167, so getMessageLevel(kFatal) passes the bounds test, reads messageLevels[167] and
    // returns 0.
    messageLevels[0x000000A7] = 0;

    messageIdsByName.put("TraceExit",new Integer(kTraceExit));
    messageNamesById.put(IntBox.getCached(kTraceExit),"TraceExit");
    // 0xA6 = 166 here and 0xA5 = 165 in the next block both receive 7.
    messageLevels[0x000000A6] = 7;

    messageIdsByName.put("TraceEnter",new Integer(kTraceEnter));
    messageNamesById.put(IntBox.getCached(kTraceEnter),"TraceEnter");
    messageLevels[0x000000A5] = 7;

    messageIdsByName.put("Detail",new Integer(kDetail));
    messageNamesById.put(IntBox.getCached(kDetail),"Detail");
    // 0xA4 = 164 gets 6, then 0xA3 = 163 gets 5 and 0xA2 = 162 gets 4. Each of these consecutive
    // ids receives a level one lower than the one before it.
    messageLevels[0x000000A4] = 6;

    messageIdsByName.put("Verbose",new Integer(kVerbose));
    messageNamesById.put(IntBox.getCached(kVerbose),"Verbose");
    messageLevels[0x000000A3] = 5;

    messageIdsByName.put("Debug",new Integer(kDebug));
    messageNamesById.put(IntBox.getCached(kDebug),"Debug");
    messageLevels[0x000000A2] = 4;

    messageIdsByName.put("Warn",new Integer(kWarn));
    messageNamesById.put(IntBox.getCached(kWarn),"Warn");
    messageLevels[0x000000A1] = 2;

    messageIdsByName.put("MustBeFolder",new Integer(kMustBeFolder));
    messageNamesById.put(IntBox.getCached(kMustBeFolder),"MustBeFolder");
    messageLevels[0x000000A0] = 1;

    messageIdsByName.put("XPathEvaluationError",new Integer(kXPathEvaluationError));
    messageNamesById.put(IntBox.getCached(kXPathEvaluationError),"XPathEvaluationError");
    messageLevels[0x0000009F] = 1;

    messageIdsByName.put("EvalError",new Integer(kEvalError));
    messageNamesById.put(IntBox.getCached(kEvalError),"EvalError");
    // 0x9E is 158 for kEvalError, with level 0. The next block also writes 0, at 0x9D = 157.
    messageLevels[0x0000009E] = 0;

    messageIdsByName.put("NoXercesDOM3NodeFatalError",new Integer(kNoXercesDOM3NodeFatalError));
    messageNamesById.put(IntBox.getCached(kNoXercesDOM3NodeFatalError),"NoXercesDOM3NodeFatalError");
    messageLevels[0x0000009D] = 0;

    messageIdsByName.put("StyleHandlingWarning",new Integer(kStyleHandlingWarning));
    messageNamesById.put(IntBox.getCached(kStyleHandlingWarning),"StyleHandlingWarning");
    messageLevels[0x0000009C] = 2;

    messageIdsByName.put("StyleHandlingError",new Integer(kStyleHandlingError));
    messageNamesById.put(IntBox.getCached(kStyleHandlingError),"StyleHandlingError");
    messageLevels[0x0000009B] = 1;

    messageIdsByName.put("ParsingError",new Integer(kParsingError));
    messageNamesById.put(IntBox.getCached(kParsingError),"ParsingError");
    messageLevels[0x0000009A] = 0;

    messageIdsByName.put("ActionProblem",new Integer(kActionProblem));
    messageNamesById.put(IntBox.getCached(kActionProblem),"ActionProblem");
    messageLevels[0x00000099] = 2;

    messageIdsByName.put("OutOfMemory",new Integer(kOutOfMemory));
    messageNamesById.put(IntBox.getCached(kOutOfMemory),"OutOfMemory");
    // 0x98 is 152 for kOutOfMemory at -152, with level 0.
    messageLevels[0x00000098] = 0;

    messageIdsByName.put("FileCopyError",new Integer(kFileCopyError));
    messageNamesById.put(IntBox.getCached(kFileCopyError),"FileCopyError");
    messageLevels[0x00000097] = 1;

    messageIdsByName.put("InvalidCharacterDiscarded",new Integer(kInvalidCharacterDiscarded));
    messageNamesById.put(IntBox.getCached(kInvalidCharacterDiscarded),"InvalidCharacterDiscarded");
    messageLevels[0x00000096] = 2;

    messageIdsByName.put("ColumnNumbersNotContiguous",new Integer(kColumnNumbersNotContiguous));
    messageNamesById.put(IntBox.getCached(kColumnNumbersNotContiguous),"ColumnNumbersNotContiguous");
    messageLevels[0x00000095] = 2;

    messageIdsByName.put("NoTableOpenForElement",new Integer(kNoTableOpenForElement));
    messageNamesById.put(IntBox.getCached(kNoTableOpenForElement),"NoTableOpenForElement");
    messageLevels[0x00000094] = 0;

    messageIdsByName.put("DocumentParsingWarning",new Integer(kDocumentParsingWarning));
    messageNamesById.put(IntBox.getCached(kDocumentParsingWarning),"DocumentParsingWarning");
    messageLevels[0x00000093] = 2;

    messageIdsByName.put("NoChildrenAllowed",new Integer(kNoChildrenAllowed));
    messageNamesById.put(IntBox.getCached(kNoChildrenAllowed),"NoChildrenAllowed");
    messageLevels[0x00000092] = 1;

    messageIdsByName.put("StyleNotFound",new Integer(kStyleNotFound));
    messageNamesById.put(IntBox.getCached(kStyleNotFound),"StyleNotFound");
    messageLevels[0x00000091] = 1;

    messageIdsByName.put("InvalidHierarchy",new Integer(kInvalidHierarchy));
    messageNamesById.put(IntBox.getCached(kInvalidHierarchy),"InvalidHierarchy");
    messageLevels[0x00000090] = 1;

    messageIdsByName.put("TableInconsistency",new Integer(kTableInconsistency));
    messageNamesById.put(IntBox.getCached(kTableInconsistency),"TableInconsistency");
    messageLevels[0x0000008F] = 1;

    messageIdsByName.put("UserStop",new Integer(kUserStop));
    messageNamesById.put(IntBox.getCached(kUserStop),"UserStop");
    // 0x8E is 142 for kUserStop at -142, with level 0.
    messageLevels[0x0000008E] = 0;

    messageIdsByName.put("CSSPropertyValueNotSupported",new Integer(kCSSPropertyValueNotSupported));
    messageNamesById.put(IntBox.getCached(kCSSPropertyValueNotSupported),"CSSPropertyValueNotSupported");
    messageLevels[0x0000008D] = 2;

    messageIdsByName.put("InvalidColorSpecification",new Integer(kInvalidColorSpecification));
    messageNamesById.put(IntBox.getCached(kInvalidColorSpecification),"InvalidColorSpecification");
    messageLevels[0x0000008C] = 1;

    messageIdsByName.put("MathTypeBridgeNotInstalled",new Integer(kMathTypeBridgeNotInstalled));
    messageNamesById.put(IntBox.getCached(kMathTypeBridgeNotInstalled),"MathTypeBridgeNotInstalled");
    messageLevels[0x0000008B] = 1;

    messageIdsByName.put("ImageRefIsInvalid",new Integer(kImageRefIsInvalid));
    messageNamesById.put(IntBox.getCached(kImageRefIsInvalid),"ImageRefIsInvalid");
    messageLevels[0x0000008A] = 2;

    messageIdsByName.put("UnmatchedBracesInNestingFields",new Integer(kUnmatchedBracesInNestingFields));
    messageNamesById.put(IntBox.getCached(kUnmatchedBracesInNestingFields),"UnmatchedBracesInNestingFields");
    messageLevels[0x00000089] = 1;

    messageIdsByName.put("InvalidRTFSymbol",new Integer(kInvalidRTFSymbol));
    messageNamesById.put(IntBox.getCached(kInvalidRTFSymbol),"InvalidRTFSymbol");
    // 0x87 is 135 for -135. An earlier block wrote 0x89 (137), and 0x88 (136) is never written, so
    // it keeps 3.
    messageLevels[0x00000087] = 1;

    messageIdsByName.put("InvalidAttributeUnicodeMapping",new Integer(kInvalidAttributeUnicodeMapping));
    messageNamesById.put(IntBox.getCached(kInvalidAttributeUnicodeMapping),"InvalidAttributeUnicodeMapping");
    messageLevels[0x00000086] = 2;

    messageIdsByName.put("StyleNameRecursion",new Integer(kStyleNameRecursion));
    messageNamesById.put(IntBox.getCached(kStyleNameRecursion),"StyleNameRecursion");
    messageLevels[0x00000085] = 2;

    messageIdsByName.put("UnknownListNumberingStyle",new Integer(kUnknownListNumberingStyle));
    messageNamesById.put(IntBox.getCached(kUnknownListNumberingStyle),"UnknownListNumberingStyle");
    messageLevels[0x00000084] = 2;

    messageIdsByName.put("ListNumberTemplateEncodingWarning",new Integer(kListNumberTemplateEncodingWarning));
    messageNamesById.put(IntBox.getCached(kListNumberTemplateEncodingWarning),"ListNumberTemplateEncodingWarning");
    messageLevels[0x00000083] = 2;

    messageIdsByName.put("NotANumberPropertyValue",new Integer(kNotANumberPropertyValue));
    messageNamesById.put(IntBox.getCached(kNotANumberPropertyValue),"NotANumberPropertyValue");
    messageLevels[0x00000082] = 2;

    messageIdsByName.put("MissingStyleWithID",new Integer(kMissingStyleWithID));
    messageNamesById.put(IntBox.getCached(kMissingStyleWithID),"MissingStyleWithID");
    messageLevels[0x00000081] = 2;

    messageIdsByName.put("WhiteSpaceHandlerClassError",new Integer(kWhiteSpaceHandlerClassError));
    messageNamesById.put(IntBox.getCached(kWhiteSpaceHandlerClassError),"WhiteSpaceHandlerClassError");
    messageLevels[0x00000080] = 1;

    messageIdsByName.put("CSSExternalStylesheetError",new Integer(kCSSExternalStylesheetError));
    messageNamesById.put(IntBox.getCached(kCSSExternalStylesheetError),"CSSExternalStylesheetError");
    messageLevels[0x0000007F] = 1;

    messageIdsByName.put("CSSInlineStyleError",new Integer(kCSSInlineStyleError));
    messageNamesById.put(IntBox.getCached(kCSSInlineStyleError),"CSSInlineStyleError");
    messageLevels[0x0000007E] = 1;

    messageIdsByName.put("ConversionError",new Integer(kConversionError));
    messageNamesById.put(IntBox.getCached(kConversionError),"ConversionError");
    messageLevels[0x0000007D] = 1;

    messageIdsByName.put("GeneralWarning",new Integer(kGeneralWarning));
    messageNamesById.put(IntBox.getCached(kGeneralWarning),"GeneralWarning");
    messageLevels[0x0000007C] = 2;

    messageIdsByName.put("StylesheetProcessingError",new Integer(kStylesheetProcessingError));
    messageNamesById.put(IntBox.getCached(kStylesheetProcessingError),"StylesheetProcessingError");
    messageLevels[0x0000007B] = 1;

    messageIdsByName.put("UnsupportedStylesheetLanguage",new Integer(kUnsupportedStylesheetLanguage));
    messageNamesById.put(IntBox.getCached(kUnsupportedStylesheetLanguage),"UnsupportedStylesheetLanguage");
    messageLevels[0x0000007A] = 1;

    messageIdsByName.put("LengthHandlingError",new Integer(kLengthHandlingError));
    messageNamesById.put(IntBox.getCached(kLengthHandlingError),"LengthHandlingError");
    messageLevels[0x00000079] = 1;

    messageIdsByName.put("GeneralCSSPropertyWarning",new Integer(kGeneralCSSPropertyWarning));
    messageNamesById.put(IntBox.getCached(kGeneralCSSPropertyWarning),"GeneralCSSPropertyWarning");
    messageLevels[0x00000078] = 2;

    messageIdsByName.put("CouldNotCreateTransparentColor",new Integer(kCouldNotCreateTransparentColor));
    messageNamesById.put(IntBox.getCached(kCouldNotCreateTransparentColor),"CouldNotCreateTransparentColor");
    messageLevels[0x00000077] = 1;

    messageIdsByName.put("CSSPropertyNotSupported",new Integer(kCSSPropertyNotSupported));
    messageNamesById.put(IntBox.getCached(kCSSPropertyNotSupported),"CSSPropertyNotSupported");
    messageLevels[0x00000076] = 2;

    messageIdsByName.put("ParagraphDisplayTypeMismatch",new Integer(kParagraphDisplayTypeMismatch));
    messageNamesById.put(IntBox.getCached(kParagraphDisplayTypeMismatch),"ParagraphDisplayTypeMismatch");
    messageLevels[0x00000075] = 2;

    messageIdsByName.put("MissingParagraphStyleDefinition",new Integer(kMissingParagraphStyleDefinition));
    messageNamesById.put(IntBox.getCached(kMissingParagraphStyleDefinition),"MissingParagraphStyleDefinition");
    messageLevels[0x00000074] = 2;

    messageIdsByName.put("InvalidLineBreakTypeValue",new Integer(kInvalidLineBreakTypeValue));
    messageNamesById.put(IntBox.getCached(kInvalidLineBreakTypeValue),"InvalidLineBreakTypeValue");
    messageLevels[0x00000073] = 2;

    messageIdsByName.put("NoTopLevelList",new Integer(kNoTopLevelList));
    messageNamesById.put(IntBox.getCached(kNoTopLevelList),"NoTopLevelList");
    messageLevels[0x00000072] = 2;

    messageIdsByName.put("InlineDisplayTypeMismatch",new Integer(kInlineDisplayTypeMismatch));
    messageNamesById.put(IntBox.getCached(kInlineDisplayTypeMismatch),"InlineDisplayTypeMismatch");
    messageLevels[0x00000071] = 2;

    messageIdsByName.put("MissingInlineStyleDefinition",new Integer(kMissingInlineStyleDefinition));
    messageNamesById.put(IntBox.getCached(kMissingInlineStyleDefinition),"MissingInlineStyleDefinition");
    messageLevels[0x00000070] = 2;

    messageIdsByName.put("PaddingOnInlinesNotSupported",new Integer(kPaddingOnInlinesNotSupported));
    messageNamesById.put(IntBox.getCached(kPaddingOnInlinesNotSupported),"PaddingOnInlinesNotSupported");
    messageLevels[0x0000006F] = 2;

    messageIdsByName.put("PositionedImageWrappingError",new Integer(kPositionedImageWrappingError));
    messageNamesById.put(IntBox.getCached(kPositionedImageWrappingError),"PositionedImageWrappingError");
    messageLevels[0x0000006E] = 2;

    messageIdsByName.put("ImageTooLarge",new Integer(kImageTooLarge));
    messageNamesById.put(IntBox.getCached(kImageTooLarge),"ImageTooLarge");
    messageLevels[0x0000006D] = 2;

    messageIdsByName.put("UnsupportedFloatValue",new Integer(kUnsupportedFloatValue));
    messageNamesById.put(IntBox.getCached(kUnsupportedFloatValue),"UnsupportedFloatValue");
    messageLevels[0x0000006C] = 2;

    messageIdsByName.put("UnicodeTranslationError",new Integer(kUnicodeTranslationError));
    messageNamesById.put(IntBox.getCached(kUnicodeTranslationError),"UnicodeTranslationError");
    // 0x6B is 107 for -107, with level 5. Among its neighbours, most of which get 1 or 2, it
    // stands out.
    messageLevels[0x0000006B] = 5;

    messageIdsByName.put("ImageTypeNotSupported",new Integer(kImageTypeNotSupported));
    messageNamesById.put(IntBox.getCached(kImageTypeNotSupported),"ImageTypeNotSupported");
    messageLevels[0x0000006A] = 1;

    messageIdsByName.put("ReferencedImageNotFound",new Integer(kReferencedImageNotFound));
    messageNamesById.put(IntBox.getCached(kReferencedImageNotFound),"ReferencedImageNotFound");
    messageLevels[0x00000069] = 1;

    messageIdsByName.put("GIFImageConversionError",new Integer(kGIFImageConversionError));
    messageNamesById.put(IntBox.getCached(kGIFImageConversionError),"GIFImageConversionError");
    messageLevels[0x00000068] = 1;

    messageIdsByName.put("IncompleteHeadingStyle",new Integer(kIncompleteHeadingStyle));
    messageNamesById.put(IntBox.getCached(kIncompleteHeadingStyle),"IncompleteHeadingStyle");
    messageLevels[0x00000067] = 1;

    messageIdsByName.put("CSSParseError",new Integer(kCSSParseError));
    messageNamesById.put(IntBox.getCached(kCSSParseError),"CSSParseError");
    messageLevels[0x00000066] = 1;

    messageIdsByName.put("ElementNotSupported",new Integer(kElementNotSupported));
    messageNamesById.put(IntBox.getCached(kElementNotSupported),"ElementNotSupported");
    messageLevels[0x00000065] = 1;

    messageIdsByName.put("CellCloneFailure",new Integer(kCellCloneFailure));
    messageNamesById.put(IntBox.getCached(kCellCloneFailure),"CellCloneFailure");
    messageLevels[0x00000064] = 1;

    messageIdsByName.put("CouldNotWriteTargets",new Integer(kCouldNotWriteTargets));
    messageNamesById.put(IntBox.getCached(kCouldNotWriteTargets),"CouldNotWriteTargets");
    messageLevels[0x00000063] = 1;

    messageIdsByName.put("ConfigurationFileWriteError",new Integer(kConfigurationFileWriteError));
    messageNamesById.put(IntBox.getCached(kConfigurationFileWriteError),"ConfigurationFileWriteError");
    messageLevels[0x00000062] = 1;

    messageIdsByName.put("LicenseAgreementNotAccepted",new Integer(kLicenseAgreementNotAccepted));
    messageNamesById.put(IntBox.getCached(kLicenseAgreementNotAccepted),"LicenseAgreementNotAccepted");
    // 0x61 = 97 for -97, with level 0.
    messageLevels[0x00000061] = 0;

    messageIdsByName.put("WordLinkConversionFailed",new Integer(kWordLinkConversionFailed));
    messageNamesById.put(IntBox.getCached(kWordLinkConversionFailed),"WordLinkConversionFailed");
    messageLevels[0x00000060] = 1;

    messageIdsByName.put("FileNotWritable",new Integer(kFileNotWritable));
    messageNamesById.put(IntBox.getCached(kFileNotWritable),"FileNotWritable");
    messageLevels[0x0000005F] = 1;

    messageIdsByName.put("XSLTPreprocessingError",new Integer(kXSLTPreprocessingError));
    messageNamesById.put(IntBox.getCached(kXSLTPreprocessingError),"XSLTPreprocessingError");
    messageLevels[0x0000005E] = 1;

    messageIdsByName.put("UnknownXSLTProcessorType",new Integer(kUnknownXSLTProcessorType));
    messageNamesById.put(IntBox.getCached(kUnknownXSLTProcessorType),"UnknownXSLTProcessorType");
    messageLevels[0x0000005D] = 1;

    messageIdsByName.put("StylesheetNumEntityResolutionError",new Integer(kStylesheetNumEntityResolutionError));
    messageNamesById.put(IntBox.getCached(kStylesheetNumEntityResolutionError),"StylesheetNumEntityResolutionError");
    messageLevels[0x0000005C] = 1;

    messageIdsByName.put("AttributeDataIsNull",new Integer(kAttributeDataIsNull));
    messageNamesById.put(IntBox.getCached(kAttributeDataIsNull),"AttributeDataIsNull");
    messageLevels[0x0000005B] = 2;

    messageIdsByName.put("ResolutionOutOfBounds",new Integer(kResolutionOutOfBounds));
    messageNamesById.put(IntBox.getCached(kResolutionOutOfBounds),"ResolutionOutOfBounds");
    messageLevels[0x0000005A] = 2;

    messageIdsByName.put("PictureInUnknownDestination",new Integer(kPictureInUnknownDestination));
    messageNamesById.put(IntBox.getCached(kPictureInUnknownDestination),"PictureInUnknownDestination");
    messageLevels[0x00000059] = 2;

    messageIdsByName.put("CouldNotDetermineLStartValue",new Integer(kCouldNotDetermineLStartValue));
    messageNamesById.put(IntBox.getCached(kCouldNotDetermineLStartValue),"CouldNotDetermineLStartValue");
    messageLevels[0x00000058] = 2;

    messageIdsByName.put("CouldNotDetermineListType",new Integer(kCouldNotDetermineListType));
    messageNamesById.put(IntBox.getCached(kCouldNotDetermineListType),"CouldNotDetermineListType");
    messageLevels[0x00000057] = 2;

    messageIdsByName.put("NoImportFilterSpecified",new Integer(kNoImportFilterSpecified));
    messageNamesById.put(IntBox.getCached(kNoImportFilterSpecified),"NoImportFilterSpecified");
    messageLevels[0x00000056] = 1;

    messageIdsByName.put("UnsupportedModuleType",new Integer(kUnsupportedModuleType));
    messageNamesById.put(IntBox.getCached(kUnsupportedModuleType),"UnsupportedModuleType");
    // 0x55 = 85 for -85, with level 0. Two blocks later, 0x53 = 83 for -83 also gets 0.
    messageLevels[0x00000055] = 0;

    messageIdsByName.put("NoModule",new Integer(kNoModule));
    messageNamesById.put(IntBox.getCached(kNoModule),"NoModule");
    messageLevels[0x00000054] = 1;

    messageIdsByName.put("InternalConverterNotInstantiated",new Integer(kInternalConverterNotInstantiated));
    messageNamesById.put(IntBox.getCached(kInternalConverterNotInstantiated),"InternalConverterNotInstantiated");
    messageLevels[0x00000053] = 0;

    messageIdsByName.put("OutputDirParameterMissing",new Integer(kOutputDirParameterMissing));
    messageNamesById.put(IntBox.getCached(kOutputDirParameterMissing),"OutputDirParameterMissing");
    messageLevels[0x00000052] = 1;

    messageIdsByName.put("ConfigurationFileReadError",new Integer(kConfigurationFileReadError));
    messageNamesById.put(IntBox.getCached(kConfigurationFileReadError),"ConfigurationFileReadError");
    messageLevels[0x00000051] = 1;

    messageIdsByName.put("XSLTransformationWarning",new Integer(kXSLTransformationWarning));
    messageNamesById.put(IntBox.getCached(kXSLTransformationWarning),"XSLTransformationWarning");
    messageLevels[0x00000050] = 2;

    messageIdsByName.put("CouldNotReadUnicodeTranslationMap",new Integer(kCouldNotReadUnicodeTranslationMap));
    messageNamesById.put(IntBox.getCached(kCouldNotReadUnicodeTranslationMap),"CouldNotReadUnicodeTranslationMap");
    messageLevels[0x0000004F] = 1;

    messageIdsByName.put("WordLinkDOCStreamToRTFError",new Integer(kWordLinkDOCStreamToRTFError));
    messageNamesById.put(IntBox.getCached(kWordLinkDOCStreamToRTFError),"WordLinkDOCStreamToRTFError");
    messageLevels[0x0000004E] = 1;

    messageIdsByName.put("DocumentParsingError",new Integer(kDocumentParsingError));
    messageNamesById.put(IntBox.getCached(kDocumentParsingError),"DocumentParsingError");
    messageLevels[0x0000004D] = 1;

    messageIdsByName.put("StreamOpeningError",new Integer(kStreamOpeningError));
    messageNamesById.put(IntBox.getCached(kStreamOpeningError),"StreamOpeningError");
    messageLevels[0x0000004C] = 1;

    messageIdsByName.put("PreparseParagraphError",new Integer(kPreparseParagraphError));
    messageNamesById.put(IntBox.getCached(kPreparseParagraphError),"PreparseParagraphError");
    messageLevels[0x0000004B] = 1;

    messageIdsByName.put("TranslateToInlineError",new Integer(kTranslateToInlineError));
    messageNamesById.put(IntBox.getCached(kTranslateToInlineError),"TranslateToInlineError");
    messageLevels[0x0000004A] = 1;

    messageIdsByName.put("BreakerHandlingError",new Integer(kBreakerHandlingError));
    messageNamesById.put(IntBox.getCached(kBreakerHandlingError),"BreakerHandlingError");
    messageLevels[0x00000049] = 1;

    messageIdsByName.put("BreakerHierarchyError",new Integer(kBreakerHierarchyError));
    messageNamesById.put(IntBox.getCached(kBreakerHierarchyError),"BreakerHierarchyError");
    messageLevels[0x00000048] = 1;

    messageIdsByName.put("TokenizerError",new Integer(kTokenizerError));
    messageNamesById.put(IntBox.getCached(kTokenizerError),"TokenizerError");
    // 0x47 = 71 for kTokenizerError, with level 2. The ids on either side get 1.
    messageLevels[0x00000047] = 2;

    messageIdsByName.put("SevereTableCalculationError",new Integer(kSevereTableCalculationError));
    messageNamesById.put(IntBox.getCached(kSevereTableCalculationError),"SevereTableCalculationError");
    messageLevels[0x00000046] = 1;

    messageIdsByName.put("TextAfterDocumentEnd",new Integer(kTextAfterDocumentEnd));
    messageNamesById.put(IntBox.getCached(kTextAfterDocumentEnd),"TextAfterDocumentEnd");
    messageLevels[0x00000045] = 1;

    messageIdsByName.put("GeneralDocumentParsingError",new Integer(kGeneralDocumentParsingError));
    messageNamesById.put(IntBox.getCached(kGeneralDocumentParsingError),"GeneralDocumentParsingError");
    messageLevels[0x00000044] = 1;

    messageIdsByName.put("AddingNodeForLinkedPictureError",new Integer(kAddingNodeForLinkedPictureError));
    messageNamesById.put(IntBox.getCached(kAddingNodeForLinkedPictureError),"AddingNodeForLinkedPictureError");
    messageLevels[0x00000043] = 1;

    messageIdsByName.put("NoWMFSubstitutionForEMF",new Integer(kNoWMFSubstitutionForEMF));
    messageNamesById.put(IntBox.getCached(kNoWMFSubstitutionForEMF),"NoWMFSubstitutionForEMF");
    messageLevels[0x00000042] = 2;

    messageIdsByName.put("PictureImportError",new Integer(kPictureImportError));
    messageNamesById.put(IntBox.getCached(kPictureImportError),"PictureImportError");
    messageLevels[0x00000041] = 1;

    messageIdsByName.put("ImageFormatConversionError",new Integer(kImageFormatConversionError));
    messageNamesById.put(IntBox.getCached(kImageFormatConversionError),"ImageFormatConversionError");
    messageLevels[0x00000040] = 1;

    messageIdsByName.put("UnknownImageDestinationType",new Integer(kUnknownImageDestinationType));
    messageNamesById.put(IntBox.getCached(kUnknownImageDestinationType),"UnknownImageDestinationType");
    messageLevels[0x0000003F] = 1;

    messageIdsByName.put("PictureFileWriteError",new Integer(kPictureFileWriteError));
    messageNamesById.put(IntBox.getCached(kPictureFileWriteError),"PictureFileWriteError");
    messageLevels[0x0000003E] = 1;

    messageIdsByName.put("TempFileDeletionError",new Integer(kTempFileDeletionError));
    messageNamesById.put(IntBox.getCached(kTempFileDeletionError),"TempFileDeletionError");
    messageLevels[0x0000003D] = 1;

    messageIdsByName.put("MathTypeDataProcessingError",new Integer(kMathTypeDataProcessingError));
    messageNamesById.put(IntBox.getCached(kMathTypeDataProcessingError),"MathTypeDataProcessingError");
    messageLevels[0x0000003C] = 1;

    messageIdsByName.put("MathTypeDataConversionError",new Integer(kMathTypeDataConversionError));
    messageNamesById.put(IntBox.getCached(kMathTypeDataConversionError),"MathTypeDataConversionError");
    messageLevels[0x0000003B] = 1;

    messageIdsByName.put("ObjectDataEncodingError",new Integer(kObjectDataEncodingError));
    messageNamesById.put(IntBox.getCached(kObjectDataEncodingError),"ObjectDataEncodingError");
    messageLevels[0x0000003A] = 1;

    messageIdsByName.put("NoDataForObject",new Integer(kNoDataForObject));
    messageNamesById.put(IntBox.getCached(kNoDataForObject),"NoDataForObject");
    messageLevels[0x00000039] = 1;

    messageIdsByName.put("InvalidObjectDataSize",new Integer(kInvalidObjectDataSize));
    messageNamesById.put(IntBox.getCached(kInvalidObjectDataSize),"InvalidObjectDataSize");
    messageLevels[0x00000038] = 1;

    messageIdsByName.put("InvalidListOverrideTableEntry",new Integer(kInvalidListOverrideTableEntry));
    messageNamesById.put(IntBox.getCached(kInvalidListOverrideTableEntry),"InvalidListOverrideTableEntry");
    messageLevels[0x00000037] = 1;

    messageIdsByName.put("UnresolvedOverrideListindex",new Integer(kUnresolvedOverrideListindex));
    messageNamesById.put(IntBox.getCached(kUnresolvedOverrideListindex),"UnresolvedOverrideListindex");
    // 0x36 is 54 for -54, with level 4. The ids around it get 1.
    messageLevels[0x00000036] = 4;

    messageIdsByName.put("ListSyncError2",new Integer(kListSyncError2));
    messageNamesById.put(IntBox.getCached(kListSyncError2),"ListSyncError2");
    messageLevels[0x00000035] = 1;

    messageIdsByName.put("ListSyncError1",new Integer(kListSyncError1));
    messageNamesById.put(IntBox.getCached(kListSyncError1),"ListSyncError1");
    messageLevels[0x00000034] = 1;

    messageIdsByName.put("ListDoesNotStartWithItem",new Integer(kListDoesNotStartWithItem));
    messageNamesById.put(IntBox.getCached(kListDoesNotStartWithItem),"ListDoesNotStartWithItem");
    messageLevels[0x00000033] = 1;

    messageIdsByName.put("ListLastChildNotElement",new Integer(kListLastChildNotElement));
    messageNamesById.put(IntBox.getCached(kListLastChildNotElement),"ListLastChildNotElement");
    messageLevels[0x00000032] = 1;

    messageIdsByName.put("ListLastChildNotListitem",new Integer(kListLastChildNotListitem));
    messageNamesById.put(IntBox.getCached(kListLastChildNotListitem),"ListLastChildNotListitem");
    messageLevels[0x00000031] = 1;

    messageIdsByName.put("MissingDataForINCLUDEPICTURE",new Integer(kMissingDataForINCLUDEPICTURE));
    messageNamesById.put(IntBox.getCached(kMissingDataForINCLUDEPICTURE),"MissingDataForINCLUDEPICTURE");
    messageLevels[0x00000030] = 1;

    messageIdsByName.put("UnicodeSkipCounterError",new Integer(kUnicodeSkipCounterError));
    messageNamesById.put(IntBox.getCached(kUnicodeSkipCounterError),"UnicodeSkipCounterError");
    messageLevels[0x0000002F] = 1;

    messageIdsByName.put("WordLinkFieldUpdateError",new Integer(kWordLinkFieldUpdateError));
    messageNamesById.put(IntBox.getCached(kWordLinkFieldUpdateError),"WordLinkFieldUpdateError");
    messageLevels[0x0000002E] = 1;

    messageIdsByName.put("WordLinkLinebreakMarkerError",new Integer(kWordLinkLinebreakMarkerError));
    messageNamesById.put(IntBox.getCached(kWordLinkLinebreakMarkerError),"WordLinkLinebreakMarkerError");
    messageLevels[0x0000002D] = 1;

    messageIdsByName.put("WordLinkPagebreakMarkerError",new Integer(kWordLinkPagebreakMarkerError));
    messageNamesById.put(IntBox.getCached(kWordLinkPagebreakMarkerError),"WordLinkPagebreakMarkerError");
    messageLevels[0x0000002C] = 1;

    messageIdsByName.put("WordLinkPremacroError",new Integer(kWordLinkPremacroError));
    messageNamesById.put(IntBox.getCached(kWordLinkPremacroError),"WordLinkPremacroError");
    messageLevels[0x0000002B] = 1;

    messageIdsByName.put("TranslationMapXMLParsingError",new Integer(kTranslationMapXMLParsingError));
    messageNamesById.put(IntBox.getCached(kTranslationMapXMLParsingError),"TranslationMapXMLParsingError");
    messageLevels[0x0000002A] = 1;

    messageIdsByName.put("RTFParseError",new Integer(kRTFParseError));
    messageNamesById.put(IntBox.getCached(kRTFParseError),"RTFParseError");
    messageLevels[0x00000029] = 1;

    messageIdsByName.put("LicenseError",new Integer(kLicenseError));
    messageNamesById.put(IntBox.getCached(kLicenseError),"LicenseError");
    // 0x28 is 40 for kLicenseError at -40, with level 0.
    messageLevels[0x00000028] = 0;

    messageIdsByName.put("FileOpenError",new Integer(kFileOpenError));
    messageNamesById.put(IntBox.getCached(kFileOpenError),"FileOpenError");
    messageLevels[0x00000027] = 1;

    messageIdsByName.put("ExternalCommandFailed",new Integer(kExternalCommandFailed));
    messageNamesById.put(IntBox.getCached(kExternalCommandFailed),"ExternalCommandFailed");
    messageLevels[0x00000026] = 1;

    messageIdsByName.put("CSSFilterExportError",new Integer(kCSSFilterExportError));
    messageNamesById.put(IntBox.getCached(kCSSFilterExportError),"CSSFilterExportError");
    messageLevels[0x00000025] = 1;

    messageIdsByName.put("GeneralExportWarningWithMessage",new Integer(kGeneralExportWarningWithMessage));
    messageNamesById.put(IntBox.getCached(kGeneralExportWarningWithMessage),"GeneralExportWarningWithMessage");
    messageLevels[0x00000024] = 2;

    messageIdsByName.put("GeneralExportErrorWithMessage",new Integer(kGeneralExportErrorWithMessage));
    messageNamesById.put(IntBox.getCached(kGeneralExportErrorWithMessage),"GeneralExportErrorWithMessage");
    messageLevels[0x00000023] = 1;

    messageIdsByName.put("CharacterStyleNotFound",new Integer(kCharacterStyleNotFound));
    messageNamesById.put(IntBox.getCached(kCharacterStyleNotFound),"CharacterStyleNotFound");
    messageLevels[0x00000022] = 2;

    messageIdsByName.put("GeneralNamedExportError",new Integer(kGeneralNamedExportError));
    messageNamesById.put(IntBox.getCached(kGeneralNamedExportError),"GeneralNamedExportError");
    messageLevels[0x00000021] = 1;

    messageIdsByName.put("DetailedValidationError",new Integer(kDetailedValidationError));
    messageNamesById.put(IntBox.getCached(kDetailedValidationError),"DetailedValidationError");
    messageLevels[0x00000020] = 1;

    messageIdsByName.put("GeneralXMLValidationError",new Integer(kGeneralXMLValidationError));
    messageNamesById.put(IntBox.getCached(kGeneralXMLValidationError),"GeneralXMLValidationError");
    messageLevels[0x0000001F] = 1;

    messageIdsByName.put("DetailedValidationWarning",new Integer(kDetailedValidationWarning));
    messageNamesById.put(IntBox.getCached(kDetailedValidationWarning),"DetailedValidationWarning");
    messageLevels[0x0000001E] = 2;

    messageIdsByName.put("GeneralXMLParserError",new Integer(kGeneralXMLParserError));
    messageNamesById.put(IntBox.getCached(kGeneralXMLParserError),"GeneralXMLParserError");
    messageLevels[0x0000001D] = 1;

    messageIdsByName.put("DetailedXMLParserError",new Integer(kDetailedXMLParserError));
    messageNamesById.put(IntBox.getCached(kDetailedXMLParserError),"DetailedXMLParserError");
    // 0x1C = 28 for -28, with level 2. The neighbouring entry at 0x1D = 29 gets 1.
    messageLevels[0x0000001C] = 2;

    messageIdsByName.put("XMLParserWarning",new Integer(kXMLParserWarning));
    messageNamesById.put(IntBox.getCached(kXMLParserWarning),"XMLParserWarning");
    messageLevels[0x0000001B] = 2;

    messageIdsByName.put("MissingElementName",new Integer(kMissingElementName));
    messageNamesById.put(IntBox.getCached(kMissingElementName),"MissingElementName");
    messageLevels[0x0000001A] = 1;

    messageIdsByName.put("InlineMathMLParsingError",new Integer(kInlineMathMLParsingError));
    messageNamesById.put(IntBox.getCached(kInlineMathMLParsingError),"InlineMathMLParsingError");
    messageLevels[0x00000019] = 1;

    messageIdsByName.put("CannotConvertToXMLElement",new Integer(kCannotConvertToXMLElement));
    messageNamesById.put(IntBox.getCached(kCannotConvertToXMLElement),"CannotConvertToXMLElement");
    messageLevels[0x00000018] = 1;

    messageIdsByName.put("DetailedTransformationError",new Integer(kDetailedTransformationError));
    messageNamesById.put(IntBox.getCached(kDetailedTransformationError),"DetailedTransformationError");
    messageLevels[0x00000017] = 1;

    messageIdsByName.put("XSLTransformationError",new Integer(kXSLTransformationError));
    messageNamesById.put(IntBox.getCached(kXSLTransformationError),"XSLTransformationError");
    messageLevels[0x00000016] = 1;

    messageIdsByName.put("GeneralExportError",new Integer(kGeneralExportError));
    messageNamesById.put(IntBox.getCached(kGeneralExportError),"GeneralExportError");
    messageLevels[0x00000015] = 1;

    messageIdsByName.put("StylesheetParamResolutionError",new Integer(kStylesheetParamResolutionError));
    messageNamesById.put(IntBox.getCached(kStylesheetParamResolutionError),"StylesheetParamResolutionError");
    messageLevels[0x00000014] = 1;

    messageIdsByName.put("WordLinkNoMSWord",new Integer(kWordLinkNoMSWord));
    messageNamesById.put(IntBox.getCached(kWordLinkNoMSWord),"WordLinkNoMSWord");
    messageLevels[0x00000013] = 1;

    messageIdsByName.put("WordLinkConversionError",new Integer(kWordLinkConversionError));
    messageNamesById.put(IntBox.getCached(kWordLinkConversionError),"WordLinkConversionError");
    messageLevels[0x00000012] = 1;

    messageIdsByName.put("ModuleInstantiationError",new Integer(kModuleInstantiationError));
    messageNamesById.put(IntBox.getCached(kModuleInstantiationError),"ModuleInstantiationError");
    messageLevels[0x00000011] = 1;

    messageIdsByName.put("WordLinkUnknownException",new Integer(kWordLinkUnknownException));
    messageNamesById.put(IntBox.getCached(kWordLinkUnknownException),"WordLinkUnknownException");
    messageLevels[0x00000010] = 1;

    messageIdsByName.put("Exception",new Integer(kException));
    messageNamesById.put(IntBox.getCached(kException),"Exception");
    // 0x0F is 15 for kException at -15, with level 0.
    messageLevels[0x0000000F] = 0;

    messageIdsByName.put("DTDUpdateError",new Integer(kDTDUpdateError));
    messageNamesById.put(IntBox.getCached(kDTDUpdateError),"DTDUpdateError");
    messageLevels[0x0000000E] = 1;

    messageIdsByName.put("CatalogInstallError",new Integer(kCatalogInstallError));
    messageNamesById.put(IntBox.getCached(kCatalogInstallError),"CatalogInstallError");
    messageLevels[0x0000000D] = 1;

    messageIdsByName.put("UserCatalogSettingError",new Integer(kUserCatalogSettingError));
    messageNamesById.put(IntBox.getCached(kUserCatalogSettingError),"UserCatalogSettingError");
    messageLevels[0x0000000C] = 1;

    messageIdsByName.put("WatchedCommandReentrance",new Integer(kWatchedCommandReentrance));
    messageNamesById.put(IntBox.getCached(kWatchedCommandReentrance),"WatchedCommandReentrance");
    messageLevels[0x0000000B] = 1;

    messageIdsByName.put("WatchedCommandError",new Integer(kWatchedCommandError));
    messageNamesById.put(IntBox.getCached(kWatchedCommandError),"WatchedCommandError");
    messageLevels[0x0000000A] = 1;

    messageIdsByName.put("WatchedCommandKilledWithTimeout",new Integer(kWatchedCommandKilledWithTimeout));
    messageNamesById.put(IntBox.getCached(kWatchedCommandKilledWithTimeout),"WatchedCommandKilledWithTimeout");
    messageLevels[0x00000009] = 1;

    messageIdsByName.put("BinaryExpired",new Integer(kBinaryExpired));
    messageNamesById.put(IntBox.getCached(kBinaryExpired),"BinaryExpired");
    // 0x08 = 8 for -8 and, in the next block, 0x07 = 7 for -7 both get level 0.
    messageLevels[0x00000008] = 0;

    messageIdsByName.put("LicenseExpired",new Integer(kLicenseExpired));
    messageNamesById.put(IntBox.getCached(kLicenseExpired),"LicenseExpired");
    messageLevels[0x00000007] = 0;

    messageIdsByName.put("CannotCreateInputStream",new Integer(kCannotCreateInputStream));
    messageNamesById.put(IntBox.getCached(kCannotCreateInputStream),"CannotCreateInputStream");
    messageLevels[0x00000006] = 1;

    messageIdsByName.put("HierarchyNotAtTEXTNode",new Integer(kHierarchyNotAtTEXTNode));
    messageNamesById.put(IntBox.getCached(kHierarchyNotAtTEXTNode),"HierarchyNotAtTEXTNode");
    messageLevels[0x00000005] = 1;

    messageIdsByName.put("SubDocCloseMismatch",new Integer(kSubDocCloseMismatch));
    messageNamesById.put(IntBox.getCached(kSubDocCloseMismatch),"SubDocCloseMismatch");
    messageLevels[0x00000004] = 1;

    messageIdsByName.put("UnsupportedSubDocType",new Integer(kUnsupportedSubDocType));
    messageNamesById.put(IntBox.getCached(kUnsupportedSubDocType),"UnsupportedSubDocType");
    messageLevels[0x00000003] = 1;

    messageIdsByName.put("TableRowHasNoCell",new Integer(kTableRowHasNoCell));
    messageNamesById.put(IntBox.getCached(kTableRowHasNoCell),"TableRowHasNoCell");
    messageLevels[0x00000002] = 1;

    messageIdsByName.put("Error",new Integer(kError));
    messageNamesById.put(IntBox.getCached(kError),"Error");
    // -1 maps to slot 1, the lowest slot any id uses. Slot 0 keeps the fill value 3.
    messageLevels[0x00000001] = 1;

  }
  /**
   * Returns the level stored for an id and accepts any int, because it tests the bounds first.
   * Only ids from -1023 to 0 read the array, at index -id. For example, -167 reads slot 167 and
   * returns 0, and -209 reads a slot no registration set and returns 3. Positive ids, and ids at
   * or below -1024, return 3 without touching the array.
   */
  public static final int getMessageLevel(int id) {
    // The first test keeps the index from being negative. The second keeps it below the array
    // length, 0x400 = 1024: -1023 reads slot 1023, but -1024 would index one past the end. The
    // second test also stops Integer.MIN_VALUE, whose negation overflows back to itself and would
    // give a negative index.
    if (id > 0 || id <= -0x00000400) {
      // This value matches the fill value in the static block, so an id outside the array gets the
      // same level as an unregistered id inside it. Changing one of the two 3s but not the other
      // would make these two cases differ.
      return 3;
    }
    // Integer.MIN_VALUE has already been excluded, so -id cannot overflow here and lies in
    // 0..1023.
    return messageLevels[-id];
  }
  /**
   * Does the reverse of the name registration: it looks the name up in messageIdsByName and
   * unboxes the Integer. For "Warn" it returns -161, and for "Fatal" it returns -167.
   */
  public static final int getMessageId(String name) {
    try {
      // get returns null for a name not in the map, and also for null itself, since HashMap
      // accepts a null key and holds none here. Casting null succeeds, and intValue then throws
      // NullPointerException, which the catch turns into the fallback.
      return ((Integer)(messageIdsByName.get(name))).intValue();
    } catch (Exception ex) {
      // -190 is both a registered id and this fallback. getMessageId("kWarn") and
      // getMessageId("NonMaskableMessage") both return -190, so the return value alone does not
      // tell an unknown name from that registered one.
      return kNonMaskableMessage;
    }
  }
  /**
   * Turns an id into its registered name: -175 becomes "Info" and -1 becomes "Error". When no name
   * is registered it returns the decimal text of the id, so -212 becomes "-212" and 5 becomes "5".
   * The result is never null, because both paths produce a String.
   */
  public static final String getMessageName(int id) {
    // The try also covers building the key. Any exception raised while building the key or reading
    // the map ends in the decimal fallback instead of reaching the caller.
    try {
      // The lookup key is built with IntBox.getCached, the same call used when the names were
      // registered. Keying this map any other way on either side could make every lookup miss and
      // fall through to the decimal fallback.
      return messageNamesById.get(IntBox.getCached(id)).toString();
    } catch (Exception ex) {
      // Reached when get returns null, because calling toString on null throws
      // NullPointerException. The output is the plain signed number, for example "-136" for the
      // unused slot between -137 and -135.
      return Integer.toString(id);
    }
  }

}
