/*
 * Turns one embedded-object group into an object container in the tree being built. processToken
 * starts the container and a fresh style, records the object's keyword flags and measurements in
 * fields, and hands sub-groups such as the class name, object name, result picture and hex data to
 * child destinations. When the outermost group closes, the container is completed and filtered.
 * Then, depending on the ObjectHandling parameter, an ole element, an extracted file or converted
 * equation markup is added before the builder is told the fragment is finished. The importer's
 * shared picture helper supplies the image bytes that equation conversion reads.
 */
package de.lanrovia.upcast.rtf;

import de.lanrovia.gopixel.MtefExtractor;
import de.lanrovia.msg.Msg;
import de.lanrovia.upcast.modules.impl.RTFImporter;
import de.lanrovia.util.PasswordCodec;
import de.lanrovia.util.UpcastException;
import de.lanrovia.util.enc.UnicodeTranslator;
import de.lanrovia.util.inout.DiskFile;
import de.lanrovia.util.inout.InputProxy;
import de.lanrovia.util.inout.OutputProxy;
import de.lanrovia.util.markup.DOMCreatorHandler;
import de.lanrovia.util.markup.XMLProcessingConfiguration;
import de.lanrovia.util.markup.XMLTools;
import de.lanrovia.util.sys.HostProperties;
import de.lanrovia.util.sys.bridges.WindowsBridge;
import de.lanrovia.util.sys.ole.EmbeddedObject;
import de.lanrovia.util.sys.ole.handlers.ObjectHandler;

import java.io.ByteArrayInputStream;
import java.io.Reader;
import java.io.StringReader;

import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Class ObjectDest handles RTF information groups such as
 * {\object...} and all their contents. The class is able
 * to perform some filters to the upcasted object (e.g.,
 * an embedded MathType equation can be converted
 * to mathml on the spot).
 *
 *
 */
public class ObjectDest extends RTFDestination
{
	private String objectType = null;
	private boolean linkSelf = false;
	private boolean locked = false;
	private boolean updateOnOpen = false;
	private boolean keepFormatting = false;
	private String resultType = null;
	private boolean setSize = false;

	/**
	 * Numeric object properties, where -1 means the keyword was not seen; appendOleElement writes
	 * only values other than -1.
	 */
	private int align = -1;
	private int transY = -1;
	private int height = -1;
	private int width = -1;
	private int cropTop = -1;
	private int cropBottom = -1;
	private int cropLeft = -1;
	private int cropRight = -1;
	private int scaleX = -1;
	private int scaleY = -1;

	/**
	 * Child destinations are kept after their groups end so their collected text can be read when
	 * the object closes; classId is set only by extractObject.
	 */
	private ObjDataFieldDest objectClassDest = null;
	private String classId = null;
	private SymbolDest objectNameDest = null;
	private HexTextDest hexDataDest = null;
	private ObjectFloaterDest objectContainer = null;
	
	private int flagState = 0;
	/**
	 * Bytes decoded from the hex data group; it stays null when that group is absent or has an odd
	 * digit count, and then appendOleElement and extractObject log and skip.
	 */
	byte[] objectData = null;

	/**
	 * Constructor ObjectDest
	 * @param importer the caller importer
	 */
	public ObjectDest(RTFImporter importer) {
		super(importer);
		flagState = 0;
		}

	/**
	 * Implements {@link RTFDestination#processToken(RTFToken)}.
	 */
	@Override
	public boolean processToken(RTFToken token) throws UpcastException {
		// Toggle keywords read as true for any nonzero parameter, so a value of 1 sets a flag and
		// 0 clears it; numParam is the same value, stored as is.
		boolean flag = token.getValue()!=0;
		int numParam = token.getValue();

		switch (token.getType()) {
			case 4:
				nestingLevel++;
				break;

			case 5:
				nestingLevel--;
				// Only the end of the group that opened the object gets here; inner group ends
				// just lower the count.
				if (nestingLevel < 1) {
					getImporter().rtfPictDestHelper.exitPicture();
					// The container must be complete before filtering, and filtering must run
					// before the ole and extobject elements are appended, or they would be removed
					// with the rest of the content.
					objectContainer.closeContainer();

					// cleanup:
					filterObjectContent();
					
					// put object:
					if (getImporter().getParameterString("ObjectHandling", "image").indexOf("embed") > -1)
						appendOleElement();

					// put object:
					if (getImporter().getParameterString("ObjectHandling", "image").indexOf("extract") > -1)
						extractObject();

					// The subtype is chosen after extraction because extractObject sets classId:
					// non-blank class text wins, then the unwrapped class name, otherwise
					// "unspecified".
					if (objectClassDest != null && objectClassDest.getText().trim().length() > 0)
						objectContainer.setSubtype(objectClassDest.getText());
					else if (classId != null)
						objectContainer.setSubtype(classId);
					else
						objectContainer.setSubtype("unspecified");

					// ObjectHandling is tested by substring, so one value can enable several
					// actions, e.g. "image,mathml"; with the default "image" only the image
					// filtering applies.
					if (getImporter().getParameterString("ObjectHandling", "image").indexOf("mathml") > -1 && objectContainer.getSubtype().startsWith("Equation.DSMT"))
						convertEquation();

					// notify builder that document fragment is finished:
					getTreeBuilder().tell(23, new java.lang.Integer(19));
					
					// remove the sub style of the object destination:
					popStyle();
					// Returning false ends this destination; the builder notice and popStyle above
					// balance the container start and pushStyle done for token 413.
					return false;
					}					
				break;

			// Token 413 opens the object: it emits the anchor character, resets nesting to 1 and
			// gets an ObjectFloaterDest from the builder, which every later step appends to.
			case 413:
				// output object anchor character:
				getTreeBuilder().tell(11, new java.lang.Character((char)0xe001));
				
				// create a style for the object destination, so the
				// contained text starts from a fresh style:

				pushStyle(new RTFStyle(getImporter(), null));
				nestingLevel = 1;
				
				// start object container:
				objectContainer = (ObjectFloaterDest) getTreeBuilder().tell(22,"object",new java.lang.Integer(19));
				// Resets the shared picture helper before this object's own picture groups are
				// read.
				getImporter().rtfPictDestHelper.clearElement();
				break;
				
			// The class-name collector is kept in objectClassDest so its text can later set the
			// subtype and the objectclass attribute.
			case 414:
				objectClassDest = new ObjDataFieldDest(getImporter());
				setParent(objectClassDest);
				return dispatchToken(token);

			// The hex group is read through HexTextDest right here, so its buffer is complete when
			// decoding starts below; the parent is cleared afterwards.
			case 415:
				setParent(hexDataDest = new HexTextDest(getImporter()));
				hexDataDest.processTokens(token);
				setParent(null);
				
				StringBuffer hexBuffer = hexDataDest.getHexText();
				
				// Two hex digits make one byte, so an odd count is rejected; for example, 5 digits
				// logs kInvalidObjectDataSize and leaves objectData null.
				if (hexBuffer.length() % 2 != 0) {
					getLogger().message(Msg.kInvalidObjectDataSize,new Object[] {getImporter().makePositionString()});
					objectData = null;
					}
					else {
					objectData = new byte[(hexBuffer.length()/2)];
					for (int i=0; i<hexBuffer.length()/2; i++) {
						// Each pair is parsed in base 16 and narrowed to a byte, e.g. "4f" gives
						// 79 and "ff" gives 255, stored as -1.
						String hexToken = hexBuffer.substring(i*2,i*2+2);
						objectData[i] = (byte) Integer.parseInt(hexToken,16);
						}
					}

				break;
				
			// The result picture group goes to a PictureDestination, which is not kept.
			case 416:
				setParent(new PictureDestination(getImporter()));
				return dispatchToken(token);
				
			// The SymbolDest for the object name is kept so its text can become the name
			// attribute.
			case 839:
				setParent(objectNameDest = new SymbolDest(getImporter()));
				return dispatchToken(token);

			// The last of these keywords seen wins; if none appears objectType stays null and no
			// type attribute is written.
			case 841:
				objectType = "emb";
				break;				
			case 842:
				objectType = "link";
				break;				
			case 843:
				objectType = "autlink";
				break;				
			case 844:
				objectType = "sub";
				break;				
			case 845:
				objectType = "pub";
				break;				
			case 846:
				objectType = "icemb";
				break;				
			case 847:
				objectType = "html";
				break;				
			case 848:
				objectType = "ocx";
				break;

			case 849:
				linkSelf = flag;
				break;
			case 850:
				locked = flag;
				break;
			case 851:
				updateOnOpen = flag;
				break;
			case 852:
				keepFormatting = flag;
				break;
			// resultType works the same way: the last result keyword decides.
			case 853:
				resultType = "rtf";
				break;
			case 854:
				resultType = "txt";
				break;
			case 855:
				resultType = "pict";
				break;
			case 856:
				resultType = "bmp";
				break;
			case 857:
				resultType = "html";
				break;
			case 858:
				setSize = flag;
				break;
			// Measurements are stored as the raw token parameter, with no unit conversion.
			case 859:
				align = numParam;
				break;
			case 860:
				transY = numParam;
				break;
			case 861:
				height = numParam;
				break;
			case 862:
				width = numParam;
				break;
			case 863:
				cropTop = numParam;
				break;
			case 864:
				cropBottom = numParam;
				break;
			case 865:
				cropLeft = numParam;
				break;
			case 866:
				cropRight = numParam;
				break;
			case 867:
				scaleX = numParam;
				break;
			case 868:
				scaleY = numParam;
				break;
			default:
				// Any other destination group is handed to a GroupHandler; keywords not listed are
				// ignored.
				if (token.isDestination()) {
					setParent(new GroupHandler(getImporter()));
					return dispatchToken(token);
					}
				}

		return true;
		}

	/*
	 * Removes the content of the object container that is not wanted:
	 * with the 'image' rule everything but image elements, otherwise
	 * all of it.
	 */
	private void filterObjectContent() {
		DocumentFragment content = objectContainer.getFragment();
		
		/* after each removal the child list is read again from the start,
		 * because the dom implementation might need to sync references */
		// if we're after images, the node tree must be cleaned according
		// to the 'image' rule:
		if (getImporter().getParameterString("ObjectHandling", "image").indexOf("image") > -1) {
			// Each pass removes at most one element child that is not "image", then rescans from
			// index 0; the loop stops after a pass removes nothing. A failed removal ends the pass
			// without setting the flag, which also stops the loop. Non-element children such as
			// text are kept.
			boolean removedInCycle = false;
			do {
				removedInCycle = false;
				NodeList content_children = content.getChildNodes();
				for (int i=0; i<content_children.getLength(); i++) {
					Node child = content_children.item(i);
					if (child.getNodeType() == Node.ELEMENT_NODE && !getDoc().getInternalNodeName(child).equals("image")) {
						try {
							XMLTools.removeNodeOnly(child);
							removedInCycle = true;
							getLogger().detail("removing node "+getDoc().getInternalNodeName(child)+" from object container in tree.");
							break;
							}
						catch (Exception e) {
							getLogger().error("could not remove node "+child.getLocalName()+" from object container in tree.");
							break;							
							}
						}
					}
				} while (removedInCycle);
			}
		// otherwise drop the whole content:
		else {		
			while(content.hasChildNodes()) content.removeChild(content.getFirstChild());
			}
		}
	
	/**
	 * appendOleElement generates an OLE element in the object tree.
	 * 
	 * @throws UpcastException
	 */
	private void appendOleElement() throws UpcastException {
		// Boolean properties become "true" attributes only when set, so a false flag and an absent
		// keyword give the same element.
		Element oleElem = getDoc().createInternalElement("ole");
		if (objectType != null) getDoc().setInternalAttribute(oleElem, "type", objectType);
		if (linkSelf) getDoc().setInternalAttribute(oleElem, "linkself", "true");
		if (locked) getDoc().setInternalAttribute(oleElem, "locked", "true");
		if (updateOnOpen) getDoc().setInternalAttribute(oleElem, "update", "true");
		if (keepFormatting) getDoc().setInternalAttribute(oleElem, "resultformatting", "keep");
		if (resultType != null) getDoc().setInternalAttribute(oleElem, "resulttype", resultType);
		if (setSize) getDoc().setInternalAttribute(oleElem, "setsize", "true");
		if (align != -1) getDoc().setInternalAttribute(oleElem, "align", ""+align);
		if (transY != -1) getDoc().setInternalAttribute(oleElem, "trans-y", ""+transY);
		if (height != -1) getDoc().setInternalAttribute(oleElem, "height", ""+height);
		if (width != -1) getDoc().setInternalAttribute(oleElem, "width", ""+width);
		if (cropTop != -1) getDoc().setInternalAttribute(oleElem, "crop-top", ""+cropTop);
		if (cropBottom != -1) getDoc().setInternalAttribute(oleElem, "crop-bottom", ""+cropBottom);
		if (cropLeft != -1) getDoc().setInternalAttribute(oleElem, "crop-left", ""+cropLeft);
		if (cropRight != -1) getDoc().setInternalAttribute(oleElem, "crop-right", ""+cropRight);
		if (scaleX != -1) getDoc().setInternalAttribute(oleElem, "scale-x", ""+scaleX);
		if (scaleY != -1) getDoc().setInternalAttribute(oleElem, "scale-y", ""+scaleY);
		if (objectClassDest != null) getDoc().setInternalAttribute(oleElem, "objectclass", objectClassDest.getText());
		if (objectNameDest != null) getDoc().setInternalAttribute(oleElem, "name", objectNameDest.getText());

		// the binary data has to be encoded as text for the XML file:
		Object dataText = null;
		// Without data the element is dropped although its attributes were built; the same happens
		// if encoding fails below.
		if (objectData == null) {
			getLogger().message(Msg.kNoDataForObject, new Object[] {getImporter().makePositionString()});
			return;
			}
			
		String objectText;
		try {objectText = PasswordCodec.encode(objectData);}
		catch (Exception e) {
			getLogger().message(Msg.kObjectDataEncodingError, new Object[] {getImporter().makePositionString(), e.getMessage()});
			return;
			}
		// The encoded text is the element's only child, and the element is added after filtering
		// has run, so it survives.
		oleElem.appendChild(getDoc().createTextNode(objectText));
		objectContainer.getFragment().appendChild(oleElem);		
		}

	/**
	 * Extracts the binary data from the ole object. If a dedicated handler
	 * exists for the object's class, its native data is extracted, otherwise
	 * the unwrapped object is written as-is.
	 * @throws UpcastException
	 */
	private void extractObject() throws UpcastException {
		if (objectData == null) {
			getLogger().message(Msg.kNoDataForObject, new Object[] {getImporter().makePositionString()});
			return;
			}

		try {
			// EmbeddedObject parses the raw bytes and yields a class name and data; any exception
			// from here on is logged as kException and nothing is added.
			EmbeddedObject obj = new EmbeddedObject(new ByteArrayInputStream(objectData));			
			getLogger().verbose(getImporter().makePositionString()+": OLE object with class id \""+obj.getClassName()+"\" found and unwrapped");

			byte[] binaryData = null;			
			String mimetype = "application/octet-stream";
			String extension = "bindata";
			
			ObjectHandler dataSource = null;
			// A handler matched to the class name supplies content, MIME type and extension; with
			// none, the unwrapped data is written with application/octet-stream and the extension
			// bindata.
			dataSource = ObjectHandler.create(getLogger(), obj.getClassName(), obj.getData());
			
			if (dataSource != null) {
				binaryData = dataSource.getContent();
				mimetype = dataSource.getMimeType();
				extension = dataSource.getExtension();
				}						
			else {
				getLogger().warn(getImporter().makePositionString()+": no dedicated extraction handler found for object of type "+obj.getClassName()+", serializing unwrapped object as-is");
				binaryData = obj.getData();
				}
			
			// If a handler yields null content, nothing is written and classId stays unset.
			if (binaryData != null) {
				String outputFolder = getImporter().getExtractedItemsFolder();			
				// The path joins the extracted-items folder, the source document's base name, a
				// dash, the importer's unique id string and the extension, e.g.
				// "<folder>/<base>-<id>.bindata" when no handler matched.
				String outputFile = DiskFile.makePathString(new DiskFile(outputFolder).toURLStringNoTrailingSeparator())+new DiskFile(getImporter().getSourceDocSytemID()).getBaseNameURL()+"-"+getImporter().getUniqueIdDocumentString()+"."+extension;
				new DiskFile(outputFile).ensurePath();
				new DiskFile(outputFile).writeData(binaryData,false);
	
				Element oleElem = getDoc().createInternalElement("extobject");				
				// The element records the local path, the MIME type and XLink href, show and type
				// attributes pointing at the written file.
				getImporter().getDoc().setInternalAttribute(oleElem, "rawtarget", new DiskFile(outputFile).toLocalPathString());
				getImporter().getDoc().setInternalAttribute(oleElem, "mimetype", mimetype);
				getImporter().getDoc().setNamespacedAttribute(oleElem, "http://www.w3.org/1999/xlink", "href", new DiskFile(outputFile).toURLString());
				getImporter().getDoc().setNamespacedAttribute(oleElem, "http://www.w3.org/1999/xlink", "show", "embed");
				getImporter().getDoc().setNamespacedAttribute(oleElem, "http://www.w3.org/1999/xlink", "type", "simple");
				
				objectContainer.getFragment().appendChild(oleElem);
				// classId is set only after a file was written; the close step in processToken
				// uses it as the subtype fallback.
				classId = obj.getClassName();
				}
			}
		catch (Exception e) {			
			getLogger().message(Msg.kException, e.toString());
			}
		}
	
	/**
	 * The equation is read from the image bytes of the object's result picture in the shared
	 * picture helper, not from objectData.
	 */
	private void convertEquation() throws UpcastException {			
		// equation conversion is only supported on windows:
		if (HostProperties.getHostPlatform() == 1)
			{
			// warn if MathType conversion is not available:
			if (!getImporter().getPipeline().getAppObject().getWindowsBridge().isMathTypeAvailable())
				getLogger().message(Msg.kMathTypeBridgeNotInstalled,
				        new Object[] {getImporter().makePositionString()}); 

			// Two temporary files carry data to and from the external converter; a missing
			// converter only produces the warning above, and the attempt still runs.
			DiskFile tempFile = DiskFile.createTemporaryFile(null, ".mtef");
			DiskFile tempOutputFile = DiskFile.createTemporaryFile(null, ".mtout");
			try {
				byte[] image = getImporter().rtfPictDestHelper.getPictureData();

				// binary MTEF embedded in rtf image:
				MtefExtractor mtef = new MtefExtractor(new ByteArrayInputStream(image), new UnicodeTranslator(getImporter().getLogger(),1252), getPipeline().getFontConfig());
				// Parses the equation data out of the picture bytes, using a UnicodeTranslator and
				// the pipeline's font configuration.
				mtef.read();

				// write uncompressed mtef to temp file:
				OutputProxy ipout = new OutputProxy(tempFile);
				ipout.getByteStream(false).write(mtef.getContent().getBytes());
				ipout.close();

				getLogger().verbose("Starting conversion of "+tempFile.toLocalPathString()+" to "+tempOutputFile.toLocalPathString()+" in mode 'mathml'");

				// The result code is compared with successCode, but reading the output follows
				// either way; a missing or unreadable output file ends in the catch below.
				boolean ok = getImporter().getPipeline().getAppObject().getWindowsBridge().convertMathType(
					getLogger(),
					tempFile.toLocalPathString(),
					tempOutputFile.toLocalPathString(),
					"mathml",
					getImporter().getParameterString("MathMLExportProfileName", "MathML2 (m namespace).tdl")
					) == WindowsBridge.successCode;

				// read back mathml:
				XMLProcessingConfiguration xmlc = new XMLProcessingConfiguration();
				InputProxy inFile = new InputProxy(tempOutputFile);
				Reader inFileR = inFile.getCharacterStream();
				StringBuffer sb = new StringBuffer();
				int c;
				// Reads the whole converter output character by character into one string.
				for(c = inFileR.read(); c != -1; c = inFileR.read())
					sb.append((char)c);
				inFile.close();
				String doc = sb.toString();

				// declare the MathML namespace on the root element:
				String rootId = "<m:math";
				String newId = "<m:math xmlns:m=\"http://www.w3.org/1998/Math/MathML\"";
				// replaceFirst adds the namespace declaration to the first "<m:math" only, so the
				// prefixed root element parses with its namespace bound.
				doc = doc.replaceFirst(rootId,newId);
				getLogger().debug(doc);

				// parse back mathml into target document, put into object container:
				XMLTools.insertFragmentFromSource(DOMCreatorHandler.BuildingMode.CHILD,objectContainer.getFragment(),new InputProxy(new StringReader(doc)),objectContainer.getDocument().getNamespaceManager());
				}
			catch (Exception e) {
				// A failure in extraction, conversion, reading or parsing is logged with the
				// position, and the temp file cleanup below still runs.
				getLogger().message(Msg.kMathTypeDataProcessingError, new Object[] {getImporter().makePositionString(),e.getMessage()});
				}

			// cleanup:
			if (!getImporter().getPipeline().getParameterBoolean("KeepTempItems", false)) {
				// Deletion is skipped when KeepTempItems is true; a failed delete is only logged.
				if (!tempFile.delete())
					getLogger().message(Msg.kTempFileDeletionError, new Object[] {tempFile.toLocalPathString()});
				}
			}
		}

	}
