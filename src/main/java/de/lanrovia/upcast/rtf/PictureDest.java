/*
 * Handles one picture group. On its opening token it resets the shared picture helper and pushes a
 * style. It then records the picture type, declared size, scale and crop values, collects image
 * data from raw tokens, and lets nested shape-property and shape-text groups run as child
 * destinations. When nesting falls below 1 it rescales the crop values, picks a property map and
 * computes the output width and height for the picture type. For shape type 75 it hands everything
 * to the importer's rtfPictDestHelper and flushes it.
 */
package de.lanrovia.upcast.rtf;

import de.lanrovia.msg.Msg;
import de.lanrovia.upcast.modules.impl.RTFImporter;
import de.lanrovia.util.UpcastException;
import de.lanrovia.util.graphics.ImageInfo;
import de.lanrovia.util.inout.DiskFile;
import de.lanrovia.util.style.CSSProperties;

import java.util.HashMap;

public class PictureDest extends RTFDestination {

    public static final String[] pictExtensions =
             { "", "png", "jpg", "wmf", "emf", "pict" };
     public static final String[] allExtensions =
             {
                 "",
                 "apf",
                 "bmp",
                 "cur",
                 "ico",
                 "jpg",
                 "pcx",
                 "pict",
                 "png",
                 "psd",
                 "ras",
                 "tga",
                 "xbm",
                 "xpm",
                 "wmf",
                 "emf",
                 "svg"};


         static String baseDestName = null;
         static String pictDestName = null;

         static String groupSegmentName = null;
         static String bitmapSegmentName = null;
         static String borderSegmentName = null;
         static String frameSegmentName = null;
         static String pictSegmentName = null;
         static String wrapSegmentName = null;
         static String lineSegmentName = null;
         static String textSegmentName = null;
         static String shapeSegmentName = null;
         static String nestedSegmentName = null;
         static String objectSegmentName = null;

         static {
             // Each pair of assignments keeps only the text after the last '.', so
             // de.lanrovia.upcast.rtf.RTFBodyDest becomes RTFBodyDest. A name without a dot is
             // kept whole because lastIndexOf returns -1.
             baseDestName = RTFBodyDest.class.getName();
             baseDestName =
                 baseDestName.substring(baseDestName.lastIndexOf('.') + 1);
             pictDestName = PictureDest.class.getName();
             pictDestName =
                 pictDestName.substring(pictDestName.lastIndexOf('.') + 1);

             groupSegmentName = ObjectDest.class.getName();
             groupSegmentName =
                 groupSegmentName.substring(
                     groupSegmentName.lastIndexOf('.') + 1);
             bitmapSegmentName = PictureDestination.class.getName();
             bitmapSegmentName =
                 bitmapSegmentName.substring(
                     bitmapSegmentName.lastIndexOf('.') + 1);
             borderSegmentName = PictureShapeDestination.class.getName();
             borderSegmentName =
                 borderSegmentName.substring(
                     borderSegmentName.lastIndexOf('.') + 1);
             frameSegmentName = ShapePropertiesDestination.class.getName();
             frameSegmentName =
                 frameSegmentName.substring(
                     frameSegmentName.lastIndexOf('.') + 1);
             wrapSegmentName = ParamPairDestination.class.getName();
             wrapSegmentName =
                 wrapSegmentName.substring(wrapSegmentName.lastIndexOf('.') + 1);
             lineSegmentName = ImageInfoDestination.class.getName();
             lineSegmentName =
                 lineSegmentName.substring(lineSegmentName.lastIndexOf('.') + 1);
             textSegmentName = PictureDataDestination.class.getName();
             textSegmentName =
                 textSegmentName.substring(textSegmentName.lastIndexOf('.') + 1);
             shapeSegmentName = PictDest.class.getName();
             shapeSegmentName =
                 shapeSegmentName.substring(
                     shapeSegmentName.lastIndexOf('.') + 1);
             pictSegmentName = PictureGoalDestination.class.getName();
             pictSegmentName =
                 pictSegmentName.substring(pictSegmentName.lastIndexOf('.') + 1);
             nestedSegmentName = RTFDoDestination.class.getName();
             nestedSegmentName =
                 nestedSegmentName.substring(
                     nestedSegmentName.lastIndexOf('.') + 1);
             objectSegmentName = FloaterDestination2.class.getName();
             objectSegmentName =
                 objectSegmentName.substring(
                     objectSegmentName.lastIndexOf('.') + 1);

         }

         /**
          * Static initializers run in source order, so these prefixes must stay below the static
          * block. Placed above it, they would be built from null names, giving "null/null/"
          * instead of "RTFBodyDest/PictureDest/".
          */
         static String basePathPrefix =
             baseDestName + "/" + pictDestName + "/";

         static String groupPathPrefix =
             baseDestName
                 + "/"
                 + groupSegmentName
                 + "/"
                 + bitmapSegmentName
                 + "/"
                 + pictDestName
                 + "/";
         static String borderPathPrefix =
             baseDestName
                 + "/"
                 + borderSegmentName
                 + "/"
                 + frameSegmentName
                 + "/"
                 + wrapSegmentName
                 + "/"
                 + lineSegmentName
                 + "/"
                 + pictDestName
                 + "/";
         static String textPathPrefix =
             baseDestName + "/" + textSegmentName + "/" + pictDestName + "/";
         static String bitmapPathPrefix =
             baseDestName
                 + "/"
                 + groupSegmentName
                 + "/"
                 + bitmapSegmentName
                 + "/"
                 + pictDestName
                 + "/";

         /**
          * Several prefixes are equal strings: this one matches basePathPrefix, framePathPrefix
          * and objectPathPrefix. Likewise groupPathPrefix, bitmapPathPrefix, wrapPathPrefix and
          * groupBitmapPathPrefix all match.
          */
         static String pictPathPrefix =
             baseDestName + "/" + pictDestName + "/";

         static String nestedGroupPathPrefix =
             baseDestName
                 + "/"
                 + groupSegmentName
                 + "/"
                 + bitmapSegmentName
                 + "/"
                 + textSegmentName
                 + "/"
                 + pictDestName
                 + "/";

         static String shapePathPrefix =
             baseDestName + "/" + shapeSegmentName + "/" + pictDestName + "/";

         static String wrapPathPrefix =
             baseDestName
                 + "/"
                 + groupSegmentName
                 + "/"
                 + bitmapSegmentName
                 + "/"
                 + pictDestName
                 + "/";

         static String framePathPrefix =
             baseDestName + "/" + pictDestName + "/";

         static String borderFramePathPrefix =
             baseDestName
                 + "/"
                 + borderSegmentName
                 + "/"
                 + pictSegmentName
                 + "/"
                 + pictDestName
                 + "/";
         static String borderNestedPathPrefix =
             baseDestName
                 + "/"
                 + borderSegmentName
                 + "/"
                 + pictSegmentName
                 + "/"
                 + nestedSegmentName
                 + "/"
                 + groupSegmentName
                 + "/"
                 + bitmapSegmentName
                 + "/"
                 + pictDestName
                 + "/";

         static String groupBitmapPathPrefix =
             baseDestName
                 + "/"
                 + groupSegmentName
                 + "/"
                 + bitmapSegmentName
                 + "/"
                 + pictDestName
                 + "/";
         static String objectPathPrefix =
             baseDestName + "/" + pictDestName + "/";
         static String shapeObjectPathPrefix =
             baseDestName
                 + "/"
                 + groupSegmentName
                 + "/"
                 + bitmapSegmentName
                 + "/"
                 + shapeSegmentName
                 + "/"
                 + pictDestName
                 + "/";
         static String textGroupPathPrefix =
             baseDestName
                 + "/"
                 + frameSegmentName
                 + "/"
                 + objectSegmentName
                 + "/"
                 + groupSegmentName
                 + "/"
                 + bitmapSegmentName
                 + "/"
                 + pictDestName
                 + "/";
         static String borderObjectPathPrefix =
             baseDestName
                 + "/"
                 + borderSegmentName
                 + "/"
                 + pictSegmentName
                 + "/"
                 + nestedSegmentName
                 + "/"
                 + shapeSegmentName
                 + "/"
                 + pictDestName
                 + "/";

         private static int instanceCount = 0;

         /**
          * Holds one char per collected raw token, taken from its param. It is decoded at close by
          * RTFPictDestHelper, and its length decides whether a picture is produced.
          */
         private StringBuffer imageData = new StringBuffer();
         private byte[] rawBytes = null;
         /**
          * Stays 0 unless a picture-type token sets a value from 1 to 5. With 0, no size branch
          * runs at close, so outX and outY reach configure as 0.0.
          */
         private int pictType = 0;
         private String pictName = null;
         private int widthTwips = 0;
         private int heightTwips = 0;
         private boolean hasWidth = false;
         private boolean hasHeight = false;
         private int cropLeft = 0;
         private int cropRight = 0;
         private boolean hasCropLeft = false;
         private boolean hasCropRight = false;
         /**
          * Divided by 100 at close to get ratios, so the default 100 leaves sizes and crops
          * unchanged and 50 halves them.
          */
         private int scaleX = 100;
         private int scaleY = 100;
         private boolean hasScaleX = false;
         private boolean hasScaleY = false;
         private float aspect = 1.0f;
         public String shapeText = "";
         private boolean skipImages = false;
         /**
          * Set only by a 410 group inside this picture. When present, its map is preferred at
          * close over any ancestor's map.
          */
         private ShapeProperties shapeProps = null;

         public PictureDest(RTFImporter i) {
             super(i);
             instanceCount++;
         }

     @Override
     public boolean processToken(RTFToken t) throws UpcastException {
         switch (t.getType()) {

                    case 4 :
                        nestingLevel++;
                        break;

                    // Each type 5 token lowers nestingLevel. Below 1, this picture's own group has
                    // ended, so output is built and false hands control back.
                    case 5 :
                        nestingLevel--;
                        if (nestingLevel < 1) {
                            logDebug("<<");
                            // Output needs IncludeImages (default true) and more than one
                            // collected character. An empty buffer only logs a debug line. In both
                            // cases popStyle runs afterwards.
                            if (getImporter().getParameterBoolean(
                                    "IncludeImages",
                                    true)
                                && imageData.length() > 1) {
                                DiskFile sourceFile =
                                    new DiskFile(
                                        getImporter().getSourceDocSytemID());
                                String baseName = sourceFile.getBaseName();

                                double scaleXRatio = (double)scaleX / 100.0;
                                double scaleYRatio = (double)scaleY / 100.0;
                                HashMap properties = null;

                                // Property map order: shapeProps if set, else the
                                // PictureDataDestination ancestor's attributes. If that throws,
                                // the ShapePropertiesDestination ancestor's properties are used,
                                // and if that also throws, a new empty map.
                                try {
									if(shapeProps!=null)
                                		properties = shapeProps.getProperties();
                                	else
                                		properties = ((PictureDataDestination)this.findAncestorNamed(PictureDataDestination.class.getName())).getAttributes();
								} catch (Exception e) {
									try {
										properties = ((ShapePropertiesDestination)this.findAncestorNamed(ShapePropertiesDestination.class.getName())).getProperties();
									} catch (Exception e2) {
										properties = new HashMap();
									}
								}

                                // Each crop value already in the paragraph map (0 if absent) is
                                // multiplied by its scale ratio and rounded. Top and bottom use
                                // the Y ratio, left and right the X ratio; for example, a top crop
                                // of 200 with scaleY 50 becomes 100.
                                getCurrentStyle().putInt(getCurrentStyle().getParagraphMap(),
                                        CSSProperties.translateToName(CSSProperties.kCSS_CroppingTop),
                                        (int)Math.round(getCurrentStyle().readIntOr(getCurrentStyle().getParagraphMap(),
                                                CSSProperties.translateToName(CSSProperties.kCSS_CroppingTop),
                                                0,false)*scaleYRatio));
                                getCurrentStyle().putInt(getCurrentStyle().getParagraphMap(),
                                        CSSProperties.translateToName(CSSProperties.kCSS_CroppingBottom),
                                        (int)Math.round(getCurrentStyle().readIntOr(getCurrentStyle().getParagraphMap(),
                                                CSSProperties.translateToName(CSSProperties.kCSS_CroppingBottom),
                                                0,false)*scaleYRatio));
                                getCurrentStyle().putInt(getCurrentStyle().getParagraphMap(),
                                        CSSProperties.translateToName(CSSProperties.kCSS_CroppingLeft),
                                        (int)Math.round(getCurrentStyle().readIntOr(getCurrentStyle().getParagraphMap(),
                                                CSSProperties.translateToName(CSSProperties.kCSS_CroppingLeft),
                                                0,false)*scaleXRatio));
                                getCurrentStyle().putInt(getCurrentStyle().getParagraphMap(),
                                        CSSProperties.translateToName(CSSProperties.kCSS_CroppingRight),
                                        (int)Math.round(getCurrentStyle().readIntOr(getCurrentStyle().getParagraphMap(),
                                                CSSProperties.translateToName(CSSProperties.kCSS_CroppingRight),
                                                0,false)*scaleXRatio));

                                // The current style, with the rescaled crops, is cloned into the
                                // map under __style for the picture helper, and a failing clone is
                                // skipped. When the map came from ShapeProperties, this writes
                                // into that object's own map.
                                if (properties != null) {
                                	try {
                                		properties.put("__style", getCurrentStyle().clone());
                                	} catch (Exception e) {
                                	}
                                }

								// divisor counts the halvings needed to keep a converted size at
								// or below 32767. outX and outY are the final sizes passed to
								// configure.
								double divisor = 1.0;
								double scaleFactorX = 0.0;
								double scaleFactorY = 0.0;
								double outputWidth = 0.0;
								double outputHeight = 0.0;
								double calculatedWidth = 0.0;
								double calculatedHeight = 0.0;
								double divisorX = 0.0;
								double divisorY = 0.0;
								double saveScaleFactorX = 0.0;
								double saveScaleFactorY = 0.0;
								double outX = 0.0;
								double outY = 0.0;
								int widthPixel = 0;
								int heightPixel = 0;
								boolean fallbackNeeded = false;
								// Reading the parameter with default -1 shows whether it was set
								// at all. The second read gives the dpi actually used, which is 96
								// when the parameter is unset.
								boolean resolutionUnset = (getImporter().getParameterInt("DefaultPixmapResolution", -1) == -1);
								int defaultDpi = getImporter().getParameterInt("DefaultPixmapResolution", 96);

								// For types 1 and 2, pixel size and resolution come from the
								// decoded data when ImageInfo recognises its type.
								if (pictType == 2 || pictType == 1)
								{
									// The declared size is divided by 2540, so widthTwips 5080
									// gives 2.0. These values are used only by fallback mode 1.
									double imageWidth = (double)widthTwips/2540.0;
									double imageHeight = (double)heightTwips/2540.0;
									double scaledWidth = imageWidth * scaleXRatio;
									double scaledHeight = imageHeight * scaleYRatio;

									String imageDataString = RTFPictDestHelper.decodeHexString(pictType, imageData);
									ImageInfo info = new ImageInfo(null, null, imageDataString, defaultDpi, getLogger());

									double pixelWidth = 0.0;
									double pixelHeight = 0.0;
									if (info.isTypeFromData())
									{

										pixelWidth = info.getWidth();
										pixelHeight = info.getHeight();

										// A zero resolution on either axis selects the fallback
										// below. The default dpi only feeds the size check that
										// follows.
										if (info.getDpiX() == 0 || info.getDpiY() == 0)
										{
											fallbackNeeded = true;
											widthPixel = defaultDpi;
											heightPixel = defaultDpi;
										}
										else
										{
											widthPixel = info.getDpiX();
											heightPixel = info.getDpiY();
										}

										// Pixels are divided by dpi and multiplied by 1440. For
										// example, 960 pixels at 96 dpi gives 14400, which fits,
										// so divisor stays 1.
										long aoLongL = Math.round(pixelWidth / widthPixel * 1440.0);
										long aoLongP = Math.round(pixelHeight / heightPixel * 1440.0);

										// Halve the size until both dimensions fit into 32767
										while (aoLongL > 32767 || aoLongP > 32767)
										{
											// Both values are halved together to keep their ratio.
											// For example, 70000 and 10000 become 35000 and 5000,
											// then 17500 and 2500, leaving divisor at 4.
											aoLongL >>= 1;
											aoLongP >>= 1;
											divisor *= 2;
										}
										// Size in inches per dpi is divided by the same divisor
										// and then multiplied by the user scale. For example, 960
										// pixels at 96 dpi with scaleX 50 gives an outputWidth of
										// 5.0.
										scaleFactorX = pixelWidth / widthPixel / divisor;
										scaleFactorY = pixelHeight / heightPixel / divisor;
										outputWidth = scaleFactorX * scaleXRatio;
										outputHeight = scaleFactorY * scaleYRatio;
									}

									/*
									 * Fallback for images without DPI information:
									 * mode 1 (DefaultPixmapResolution not set): the DPI is derived
									 * from the declared picture size,
									 * mode 2: the DefaultPixmapResolution parameter is used,
									 * mode 3: 72 dpi are used.
									 */
									if (fallbackNeeded)
									{
										// Mode 1 applies when DefaultPixmapResolution was never
										// set. The output is the scaled declared size, and dpi
										// becomes pixels per declared unit; for example, 800
										// pixels over a declared width of 2.0 gives 400. Mode 2
										// divides pixels by the configured dpi.
										int fallbackMode = resolutionUnset ? 1 : 2;
										if (fallbackMode == 1)
										{
											outX = scaledWidth;
											outY = scaledHeight;
											widthPixel = (int) Math.round(pixelWidth / imageWidth);
											heightPixel = (int) Math.round(pixelHeight / imageHeight);
										}
										else if (fallbackMode == 2)
										{
											widthPixel = defaultDpi;
											heightPixel = defaultDpi;
											outX = (pixelWidth / widthPixel) * scaleXRatio;
											outY = (pixelHeight / heightPixel) * scaleYRatio;
										}
										else if (fallbackMode == 3)
										{
											widthPixel = 72;
											heightPixel = 72;
											outX = (pixelWidth / widthPixel) * scaleXRatio;
											outY = (pixelHeight / heightPixel) * scaleYRatio;
										}
									}
									else
									{
										// If ImageInfo could not recognise the data, outputWidth
										// and outputHeight were never computed and stay 0.0.
										outX = outputWidth;
										outY = outputHeight;
									}
								}
								else if (pictType == 3)
								{
									// Type 3 uses only the declared size, divided by 2540 and
									// scaled. The image data is not inspected here.
									double imageWidth = (double)widthTwips/2540.0;
									double imageHeight = (double)heightTwips/2540.0;
									outX = imageWidth * scaleXRatio;
									outY = imageHeight * scaleYRatio;
								}
								else if (pictType == 4)
								{
									double imageWidth = (double)widthTwips/2540.0;
									double imageHeight = (double)heightTwips/2540.0;
									double scaledWidth = imageWidth * scaleXRatio;
									double scaledHeight = imageHeight * scaleYRatio;

									// Type 4 reads its size in inches from the decoded bytes. The
									// size is converted by the importer's unit converter for the
									// 32767 check, and the inch values are divided by the
									// resulting divisor. If the data is not recognised, the scaled
									// declared size is used.
									byte[] rawBytes = RTFPictDestHelper.decodeHexBytes(pictType, imageData);
									ImageInfo info = new ImageInfo(null, rawBytes, null, defaultDpi, getLogger());
									if (info.isTypeFromData())
									{
										double widthInches = info.getWidthInches();
										double heightInches = info.getHeightInches();
										int aoL = (int) getImporter().getUnitConverter().convert(widthInches, 4, 5);
										int aoP = (int) getImporter().getUnitConverter().convert(heightInches, 4, 5);

										// Halve the size until both dimensions fit into 32767
										while (aoL > 32767 || aoP > 32767)
										{
											aoL >>= 1;
											aoP >>= 1;
											divisor *= 2;
										}
										outX = widthInches * (scaleXRatio / divisor);
										outY = heightInches * (scaleYRatio / divisor);
									}
									else
									{
										outX = scaledWidth;
										outY = scaledHeight;
									}
								}
								else if (pictType == 5)
								{
									// The declared size is divided by 72, so 144 gives 2.0 before
									// scaling.
									double metaLen = ((double)(widthTwips))/72.0;
									double metaHgt = ((double)(heightTwips))/72.0;
									outX = metaLen * scaleXRatio;
									outY = metaHgt * scaleYRatio;
								}

								int shapeType;
								// Any failure falls back to 75: a null map, a missing key, or text
								// that is not an integer. ShapeProperties drops every key matching
								// shapeType regardless of case, so a map filled only by
								// ShapeProperties takes this fallback.
								try {
                                    shapeType =
										Integer
                                        .parseInt(
										properties.get("shapeType")
										.toString().trim());

								} catch (Exception e) {
                                    shapeType = 75;
								}
								switch (shapeType)
								{
									case 75 :
										// The image name prefix is the source file's base name
										// plus "-", unless DocbaseImageNaming is false, in which
										// case it is "image". configure receives all computed
										// sizes, the fallback flag and the dpi values, and
										// flushPicture then emits the result.
										getImporter().rtfPictDestHelper.configure(pictType, imageData, outX, outY, fallbackNeeded, widthPixel, heightPixel,
                                        (getImporter().getParameterBoolean("DocbaseImageNaming",true) ? baseName + "-" : "image"),
                                        getPipeline(), getTreeBuilder(), getImporter(), getPath(), properties);
										getImporter().rtfPictDestHelper.flushPicture();
										break;
									default :
										// Unsupported shape types are reported and skipped.
										getLogger().message(Msg.kUnsupportedShapeType, new Object[] { new Integer(shapeType), getImporter().makePositionString() });
										break;
								}
							} else if (imageData.length() < 1) {
								getLogger().debug("skipping {\\pict ...} destination as it contains no image data at " + this.getImporter().getPipelineVariable("SourceFile", "upcast") + "#" + this.getImporter().getCurrentLine() + ":" + this.getImporter().getCurrentColumn());
                            }

                            popStyle();
                            return false;
                        }
                        break;

                    case 6 :
                        // When images are excluded, raw tokens are read and dropped until a type 3
                        // token with value '}' or a token of another type ends the run. If input
                        // runs out, a fatal error is issued and a built '}' token ends the run.
                        if (skipImages || !getImporter().getParameterBoolean(
                                "IncludeImages",
                                true)) {
                            t = getImporter().getNextTokenRaw();
                            // Consume the image body without parsing it, so that backslashes
                            // in the data do not trigger token parsing.
                            while (t != null
                                && t.getType() == 3
                                && t.getValue() != '}') {
                                t = getImporter().getNextTokenRaw();
                            }
                            if (t == null) {
                                t =
                                    new RTFToken(
                                        3,
                                        (int) '}');
                                getImporter().issueFatal(
                                    "image data incomplete: no closing '}' symbol found. Source document seems to be damaged!");
                            }
                            // The ending token goes back through processToken, so the normal
                            // switch decides what it does.
                            return processToken(t);
                        } else {
                            // The first data character comes from this token's param. Each
                            // following raw type 3 token adds its param until a '}' value or a
                            // token of another type ends the run.
                            imageData.append((char) t.getParam());
                            t = getImporter().getNextTokenRaw();
                            // Collect the raw image data up to the closing brace.
                            while (t != null
                                && t.getType() == 3
                                && t.getValue() != '}') {
                                imageData.append((char) t.getParam());
                                t = getImporter().getNextTokenRaw();
                            }
                            // If input ends before that, a fatal error is issued and a built '}'
                            // token is used as the ending token.
                            if (t == null) {
                                t =
                                    new RTFToken(
                                        3,
                                        (int) '}');
                                getImporter().issueFatal(
                                    "image data incomplete - no closing '}' symbol found");
                            }
                        }
                        return processToken(t);

                    case 115 :
                        logDebug(">>");
                        // On the opening token, nesting restarts at 1 and the shared
                        // rtfPictDestHelper is reset only when images are included. A new RTFStyle
                        // built from the current one is then pushed, ignoring any failure;
                        // popStyle at close is its counterpart.
                        nestingLevel = 1;
                        if (getImporter().getParameterBoolean("IncludeImages", true)) {
                            getImporter().rtfPictDestHelper.reset();
                        }
                        getImporter().getPipeline().getLogger().info("Processing Picture...");
                        pictName = null;
                        try {
                            pushStyle(new RTFStyle(getImporter(), getCurrentStyle()));
                        } catch (Exception e) {
                        }
                        break;

                    case 400 :
                        pictType = 4; // index into pictExtensions: "emf"
                        break;

                    case 401 :
                        pictType = 1; // index into pictExtensions: "png"
                        break;

                    case 402 :
                        pictType = 2; // index into pictExtensions: "jpg"
                        break;

                    case 405 :
                        pictType = 5; // index into pictExtensions: "pict"
                        break;

                    case 407 :
                        pictType = 3; // index into pictExtensions: "wmf"
                        break;

                    case 700 :
                         // Negative values keep only their low 16 bits, so -1 becomes 65535 and
                         // -32768 becomes 32768. The crop values below follow the same rule.
                         widthTwips = t.getValue();
                        if (widthTwips < 0) {
                            widthTwips = widthTwips & 0xFFFF;
                        }
                        hasWidth = true;
                        break;

                    case 702 :
                         heightTwips = t.getValue();
                        if (heightTwips < 0) {
                            heightTwips = heightTwips & 0xFFFF;
                        }
                        hasHeight = true;
                        break;

                    case 704 :
                         scaleX = t.getValue();
                        hasScaleX = true;
                        break;

                    case 705 :
                         scaleY = t.getValue();
                        hasScaleY = true;
                        break;

                    case 701 :
                         cropLeft = t.getValue();
                        if (cropLeft < 0) {
                            cropLeft = cropLeft & 0xFFFF;
                        }
                        hasCropLeft = true;
                        break;

                    case 703 :
                         cropRight = t.getValue();
                        if (cropRight < 0) {
                            cropRight = cropRight & 0xFFFF;
                        }
                        hasCropRight = true;
                        break;

                    case 1062 :
                        // These crops are written straight into the paragraph map and rescaled at
                        // close by scaleX or scaleY.
                        getCurrentStyle().putInt(getCurrentStyle().getParagraphMap(), CSSProperties.translateToName(CSSProperties.kCSS_CroppingTop), t.getValue());
                        break;

                    case 1063 :
                        getCurrentStyle().putInt(getCurrentStyle().getParagraphMap(), CSSProperties.translateToName(CSSProperties.kCSS_CroppingBottom), t.getValue());
                        break;

                    case 1064 :
                        getCurrentStyle().putInt(getCurrentStyle().getParagraphMap(), CSSProperties.translateToName(CSSProperties.kCSS_CroppingLeft), t.getValue());
                        break;

                    case 1065 :
                        getCurrentStyle().putInt(getCurrentStyle().getParagraphMap(), CSSProperties.translateToName(CSSProperties.kCSS_CroppingRight), t.getValue());
                        break;

                    case 324 :
                        // Shape text
                         shapeText = "";
                        // shapeText is cleared before a PlainTextHandler becomes parent and
                        // receives this same token through dispatchToken.
                        setParent(new PlainTextHandler(getImporter()));
                        return dispatchToken(t);

                    case 410 :
                        // ShapeProperties works through its whole group inside processTokens
                        // before the parent is cleared, so later tokens come back here. The object
                        // stays in shapeProps for the close, and a second 410 group replaces it.
                        setParent(
                            shapeProps = new ShapeProperties(getImporter()));
                        getParent().processTokens(t);
                        setParent((RTFDestination)null);
                        break;


                    default :
                        // Nested destinations go to a GroupHandler. Every other unmatched token,
                        // including the '}' token returned after data collection, is passed to the
                        // current style.
                        if (t.isDestination()) {
                            setParent(new GroupHandler(getImporter()));
                            return dispatchToken(t);
                        } else
                            getCurrentStyle().processToken(t);
                        break;
                }
                return true;
             }
}
