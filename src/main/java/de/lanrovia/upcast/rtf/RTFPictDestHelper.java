package de.lanrovia.upcast.rtf;

import com.sun.jimi.core.Jimi;
import com.sun.jimi.core.JimiWriter;
import com.sun.jimi.core.options.JPGOptions;
import com.sun.jimi.core.options.PNGOptions;

import de.lanrovia.gopixel.WmfConverter;
import de.lanrovia.gopixel.WmfRenderer;
import de.lanrovia.msg.Msg;
import de.lanrovia.upcast.Pipeline;
import de.lanrovia.upcast.core.AppFacelessLayer;
import de.lanrovia.upcast.core.UpcastDocument;
import de.lanrovia.upcast.modules.impl.RTFImporter;
import de.lanrovia.upcast.util.variable.VariableResolutionContext;
import de.lanrovia.upcast.util.variable.VariableSubstitutor;
import de.lanrovia.upcast.util.variable.resolver.DefaultResolver;
import de.lanrovia.util.UpcastException;
import de.lanrovia.util.Utility;
import de.lanrovia.util.enc.UnicodeTranslator;
import de.lanrovia.util.graphics.ImageInfo;
import de.lanrovia.util.inout.DiskFile;
import de.lanrovia.util.log.LogSource;
import de.lanrovia.util.style.CSSProperties;
import de.lanrovia.util.sys.bridges.WatchedCommandExecutor;

import java.awt.Image;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * RTF Picture data import filter class.
 *
 */

public class RTFPictDestHelper
{
    /**
     * Flag sets read through getHidden, getSkip, getInBinary and getInShapePicture. Pushes happen
     * in enterGroup, clearElement, beginPictureShape, beginSubstitute, beginDeferred and
     * exitDeferred, and pops in exitGroup, exitPicture, startShapePicture, endSubstitute,
     * endDeferred and exitBinary, so the caller must balance them or the wrong flags stay on top.
     */
    BooleanStateStack state = new BooleanStateStack();
	/**
	 * Last image element built by createNode or given to attachElement. While it is non-null,
	 * finishPicture, endSubstitute, endDeferred and startShapePicture re-apply the shape style to
	 * it. reset, configure and clearElement set it back to null.
	 */
	private Element element = null;
    private Pipeline pipeline = null;
    private String outputFolder = null;
    /**
     * Numbers the output files. configure appends it to baseFileName to form fileStem and
     * createNode increments it: with base "pic" the first picture is written as pic1, and after
     * its node exists the next configure gives pic2. reset leaves it alone.
     */
    private int fileCounter = 1;
	private String baseFileName = null;
	private String fileStem = null;
    private String filePath = null;
    private RTFTreeBuilder treeBuilder = null;
    /**
     * Shape parameters passed in by configure or startShapePicture. The keys read here are
     * __shplid, shapeType, ShapeType, pibName and pibFlags, and the whole map feeds
     * calcPositionedBoxDiffStyle.
     */
    private HashMap<String,Object> shapeProperties = new HashMap<String,Object>();
    /**
     * Decoded picture bytes. writePicture may replace them with bytes that carry DPI data, and the
     * substitute paths overwrite them with the snapshot bytes.
     */
    private byte[] pictureData = null;
    private double widthInches = 0;
    private double heightInches = 0;
    /**
     * When true, writePicture adds dpiX/dpiY to JPEG (type 2) or PNG (type 1) bytes before
     * writing. The WMF render path overwrites both DPI fields with the rendering resolution.
     */
    boolean applyDpi = false;
    int dpiX = 0;
    int dpiY = 0;
    int heightTwips = 0;
    /**
     * Picture type code. processPicture treats 1 as PNG, 2 as JPEG, 3 as WMF, 4 as EMF and 5 as
     * PICT, and the code indexes PictureDest.pictExtensions when raw bytes are written.
     */
    private int pictType = 0;
    private String sourceDocPath = "";
    private boolean deferred = false;
    /**
     * True while a WMF substitute snapshot is waiting to be written. endSubstitute or
     * finishPicture clears it once it is written, and processing a WMF picture forces it off.
     * beginDeferred skips its group only while this is false.
     */
    private boolean useWmfSubstitute = false;
    private RTFImporter importer = null;
    /**
     * Snapshot of bytes, size and type taken by processPicture for an EMF under UseWMFSubstitute.
     * finishPicture and endSubstitute copy it back into the picture fields before writing, so it
     * must exist before they read it.
     */
    private WmfSubstitute wmfSubstitute = null;
	/**
	 * Set by loadQualityOption before convertImage runs. When no usable setting is given, JPEG
	 * quality falls back to 100 and the PNG compression level to 1.
	 */
	private int pngCompression;
	private int jpegQuality;
	/**
	 * MIME type chosen in processPicture for the current type. convertImage passes it to Jimi when
	 * it decodes pictureData itself.
	 */
	private String mimeType;
	/**
	 * True once an element has been handed to the tree builder without error. beginPicture and
	 * startIncludePicture clear it.
	 */
	private boolean inserted = false;

	/**
     * Sets up a RTFPictDest and associates the RTFTreeBuilder for that we are doing the work.
     * 
     * @param treeBuilder
     *            This is the associated RTFTreeBuilder of the RTFDocument.
     */
	public RTFPictDestHelper(RTFTreeBuilder treeBuilder)
	{
		// fileCounter starts at 1 here and afterwards only createNode changes it. The tree builder
		// must not be null, since every log call goes through it.
		this.pipeline = null;
        this.fileCounter = 1;
        this.outputFolder = null;
		this.treeBuilder = treeBuilder;
		reset();
	}
	
	protected LogSource getLogger()
	{
		// A helper built with a null tree builder fails with IllegalStateException at its first
		// log message, including the debug line at the end of configure.
		if (treeBuilder != null) {
			return treeBuilder.getLogger();
		} else {
			throw new IllegalStateException("unconnected logger!!!");
		}
	}

	/**
     * Sets up the data for the picture
     * 
     * @param pictType
     *            Type of picture.
     * @param buffer
     *            StringBuffer containing the pictures data
     * @param widthInches
     *            Width in Inches of the picture
     * @param heightInches
     *            Height in Inches of the picture
     * @param applyDpi
     *            Whether the DPI values are written into the graphics
     * @param dpiX
     *            X-dpi value for graphics.
     * @param dpiY
     *            Y-dpi value for graphics.
     * @param baseFileNameA 
     *            base name of the output file for the graphics.
     * @param pipelineA
     *            pipeline
     * @param treeBuilder
     *            treeBuilder
     * @param importerA
     *            importer
     * @param sourceDocPathA
     *            Path snapshot.
     * @param shapeParametersA
     *            Geometrical properties of the picture.
     */
    public void configure(int pictType, StringBuffer buffer,
    	double widthInches, double heightInches,
        boolean applyDpi, int dpiX, int dpiY,
        String baseFileNameA, Pipeline pipelineA, RTFTreeBuilder treeBuilder, RTFImporter importerA, 
        String sourceDocPathA, HashMap<String,Object> shapeParametersA)
    {
    	// configure does not call reset. Fields it does not set, such as filePath and heightTwips,
    	// keep what the last picture left until beginPicture resets them.
    	this.pipeline = pipelineA;
        this.treeBuilder = treeBuilder;
        this.widthInches = widthInches;
        this.heightInches = heightInches;
        this.applyDpi = applyDpi;
        this.dpiX = dpiX;
        this.dpiY = dpiY;
        this.pictType = pictType;
		this.baseFileName = baseFileNameA;
        this.importer = importerA;
        this.sourceDocPath = sourceDocPathA;
        this.shapeProperties = shapeParametersA;
        
        // The importer must be stored first, because getImporter reads the field. Its
        // extracted-items folder becomes the output folder through makePathString, and ensurePath
        // is called on it before any file is written.
        String extractedFilesPathLocal = this.getImporter().getExtractedItemsFolder();
        DiskFile extractedFilesPathLocalDF = new DiskFile( extractedFilesPathLocal );
        this.outputFolder = DiskFile.makePathString( extractedFilesPathLocalDF.toLocalPathString() );

        DiskFile outDiskFile = new DiskFile( this.outputFolder );
        outDiskFile.ensurePath();
        

        // The hex text is decoded here, so a malformed buffer fails in configure rather than at
        // write time.
        this.pictureData = decodeHexBytes( pictType, buffer );
        
		// The stem uses the current counter: base "img" with counter 3 gives "img3". The extension
		// is added only when a file is written.
		this.fileStem = this.baseFileName + this.fileCounter;
        
        // Clearing element keeps finishPicture and the other restyling calls from touching the
        // previous picture's node.
        this.element = null;
		
		getLogger().debug( this.toString() );

    }

	@Override
	public String toString()
    {
    	// Used for the debug and verbose logs. filePath shows as null until a write for this
    	// picture sets it.
    	StringBuffer buffer = new StringBuffer( 500 );
    	buffer.append( "Image properties:\n");
    	buffer.append( "  pictureWidth_inInch: " + this.widthInches+"\n" );
    	buffer.append( "  pictureHeight_inInch: " + this.heightInches+"\n" );
    	buffer.append( "  dpiX: " + this.dpiX+"\n" );
    	buffer.append( "  dpiY: " + this.dpiY+"\n" );
    	buffer.append( "  shpparams: " + this.shapeProperties.toString()+"\n" );
    	buffer.append( "  file     : " + this.filePath+"\n" );
    	return buffer.toString();
    }
    
	/**
	 * Returns the importer
	 * 
	 * @return the importer associated with this object
	 */
	private final RTFImporter getImporter()
    {
        return this.importer;
    }

    /**
	 * Get the picture data of this image
	 * 
	 * @return the picture data
	 */
    public byte[] getPictureData()
    {
        return this.pictureData;
    }

    /**
     * Creates the image node for the written picture file and hands it to the
     * tree builder unless the picture is hidden.
     *
     * @throws UpcastException
     */
    private void createNode() throws UpcastException
    {
    	// The counter moves on before the node is built, so the next configure picks a new stem.
    	// The current filePath already carries the old stem.
    	this.fileCounter++;

        Element node = this.pipeline.getUpcastDocument().createInternalElement( "image" );

        // The node records the written file as a local path in source, as a URL in href, and
        // "embed" in sourcetype. The reference nodes from startShapePicture use "reference"
        // instead.
        this.getImporter().getDoc().setInternalAttribute( 
        		node, "source", 
        		new DiskFile(this.filePath).toLocalPathString() );
        // A failure while computing the MD5 only logs a warning. The node is still built without
        // filehash, as it is when md5 returns null.
        try {
            String filehash = DiskFile.md5( new DiskFile(this.filePath).toLocalPathString() );
            if (filehash != null) {
                this.getImporter().getDoc().setInternalAttribute(
                    node, "filehash",
                    filehash);
            }
        } catch (Exception e1) {
            getLogger().message(Msg.kWarn,
                    e1.toString());
        }
        this.getImporter().getDoc().setInternalAttribute( 
        		node, "sourcetype", 
        		"embed" );

        // Width and height are written in inches as decimal text, for example 1.5 becomes "1.5".
        this.getImporter().getDoc().setInternalAttribute( node, "width", Double.toString( this.widthInches ) );
        this.getImporter().getDoc().setInternalAttribute( node, "height", Double.toString( this.heightInches ) );
        this.getImporter().getDoc().setInternalAttribute( node, "href", new DiskFile(this.filePath).toURLString() );
    	// The __shplid shape property, when present, is copied to image-id.
    	if( this.shapeProperties.containsKey( "__shplid" ) )
        {
        	this.getImporter().getDoc().setInternalAttribute( 
        			node, "image-id", this.shapeProperties.get("__shplid").toString() );
        }

    	// The positioned-box style is computed first so that the baseline shift below can be added
    	// to it before it is applied to the node.
    	RTFStyle usedStyle = this.getImporter().calcPositionedBoxDiffStyle( this.shapeProperties );
        // heightTwips is set only by WMF conversion or rendering. It is cleared by reset, so it
        // applies only to the picture that set it. Example: 320 gives
        // 320 / 16 * 20 = 400.
        if (heightTwips != 0) {
        	usedStyle.putInt( usedStyle.getParagraphMap(), CSSProperties.translateToName( CSSProperties.kCSS_BaselineShift ), (int)(heightTwips / 16.0 * 20.0) );
        }
	    UpcastDocument.getDetachedXNode( node ).applyStyle( usedStyle );
        
        getLogger().verbose( "createNode(): " + this.toString() );

        // A hidden picture reaches the tree only when InlineReferencedImages is set. An exception
        // from tell is swallowed and leaves inserted false, but element is still stored, so later
        // restyling still applies to it.
        if( this.state.getHidden() == false || importer.getParameterBoolean("InlineReferencedImages", false))
        {
        	try {
				this.treeBuilder.tell( 18, node );
				inserted = true;
			} catch (Exception e) {
			}
        }
        
        this.element = node;
    }

    /**
     * Sets the element and fills in the size and style properties
     */
    public void attachElement( Element element)
    {
    	// Each step has its own try, so a failure in width, height or style still lets the later
    	// steps and the element assignment run. A width or height of zero or less is left off.
    	try {
            if( this.widthInches > 0.0 ) {
        		this.getImporter().getDoc().setInternalAttribute( element, "width", Double.toString( this.widthInches ) );
            }
		} catch (Exception e) {}
    	try {
            if( this.heightInches > 0.0 ) {
        		this.getImporter().getDoc().setInternalAttribute( element, "height", Double.toString( this.heightInches ) );
            }
		} catch (Exception e) {}
    	try {
    		UpcastDocument.getDetachedXNode( element ).applyStyle( this.getImporter().calcPositionedBoxDiffStyle( this.shapeProperties ) );
		} catch (Exception e) {}
        this.element = element;
    }
    
    public void beginPicture() 
    {
    	// Starts a picture group. The per-picture fields are reset, and hidden is set so that
    	// processPicture writes nothing until endPicture, unless InlineReferencedImages is true.
    	reset();
        this.state.setHidden(true);
        inserted = false;
    }

    public boolean endPicture() 
    {
        // Clears hidden on the current flag set and reports whether any element reached the tree
        // since beginPicture.
        this.state.setHidden(false);
        return inserted;
    }

    /** true when a picture reached the tree since the last startIncludePicture or beginPicture */
    public boolean hasPicture()
    {
        return inserted;
    }

    /** Starts watching for the picture of an INCLUDEPICTURE field result. */
    public void startIncludePicture()
    {
        // Only the inserted flag is cleared. The hidden flag and the picture fields keep their
        // values.
        inserted = false;
    }

    /** Inserts a picture element made elsewhere (a referenced picture) into the tree. */
    public void addPicture( Element element ) throws UpcastException
    {
        // The element first gets this picture's size and shape style. Unlike createNode, an
        // exception from tell goes to the caller and inserted stays as it was.
        attachElement( element );
        this.treeBuilder.tell( 18, element );
        inserted = true;
    }

    public void enterGroup() 
    {
        // Each group saves the flag state and starts with skip set; exitGroup restores the
        // saved state. Calls must be paired.
        this.state.push();
        this.state.setSkip(true);
    }

    public void exitGroup() 
    {
        this.state.pop();
    }

    /**
     * Decodes the Hex-bytes in the buffer and returns a byte array with them.
     * 
     * @param pictType
     *            Type of the picture; for type 5 (PICT) 512 zero bytes are
     *            put in front of the data
     * @param buffer
     *            Hex-value of the picture file
     * @return Array with the hex-bytes
     */
    public static byte[] decodeHexBytes( int pictType, StringBuffer buffer )
    {
        // Each pair of hex digits becomes one byte. "0aff" with type 1 gives the two bytes 10 and
        // -1; with type 5 it gives 514 bytes, the first 512 zero. An odd count of digits after
        // trimming makes substring throw, and a non-hex pair throws NumberFormatException.
        byte[] resultBytes;
        if ( pictType == 5 )
        {
            // For PICT the decoded data starts at offset 512, behind the zero header.
            resultBytes = new byte[buffer.length() / 2 + 512];
            for ( int i = 0; i < 512; i++ )
            {
                resultBytes[i] = 0;
            }
        }
        else
        {
            resultBytes = new byte[buffer.length() / 2];
        }

        // Only leading and trailing whitespace is trimmed. Whitespace inside the hex text is not
        // skipped and makes parseInt fail.
        String bufstr = buffer.toString().trim();
        for ( int i = 0; i < bufstr.length(); i = i + 2 )
        {
            String tmps = bufstr.substring( i, i + 2 );
            int tmpi = Integer.parseInt( tmps, 16 );
            if ( pictType == 5 )
            {
                resultBytes[512 + i / 2] = (byte) tmpi;
            }
            else
            {
                resultBytes[i / 2] = (byte) tmpi;
            }
        }

        bufstr = null;
        
        return resultBytes;
    }

    /**
     * Returns a string from the hex-values of the buffer
     * 
     * @param pictType
     *            Type of the picture, if it is pict, the 512 bytes at the
     *            beginning will be filled with zeros (\0).
     * @param buffer
     *            The RTF-Picture data
     * @return String with the data.
     */
    public static String decodeHexString( int pictType, StringBuffer buffer )
    {
        // Pairs digits like decodeHexBytes, but each value from 0 to 255 becomes one char. "4142"
        // gives the chars with codes 0x41 and 0x42, and for type 5 they come after 512 NUL chars.
        StringBuffer decodedString = new StringBuffer();
        if ( pictType == 5 )
        {
            for ( int i = 0; i < 512; i++ )
            {
                decodedString.append( '\0' );
            }
        }

        String bufstr = buffer.toString().trim();
        for ( int i = 0; i < bufstr.length(); i = i + 2 )
        {
            String tmps = bufstr.substring( i, i + 2 );
            int tmpi = (char) Integer.parseInt( tmps, 16 );
            decodedString.append( (char) tmpi );
        }

        String result = decodedString.toString();
        decodedString = null;
        bufstr = null;
        return result;
    }

    /**
     * Resets the RTFPictDest to start a new picture
     *  
     */
    public void reset()
    {
        // fileCounter, shapeProperties, pictureData, the DPI fields and the flag stack survive a
        // reset. Only the size, heightTwips, type, element and file path are cleared.
        this.widthInches = 0;
        this.heightInches = 0;
        this.heightTwips = 0;
        this.pictType = 0;
        this.element = null;
        this.filePath = null;
    }

    /**
     * Writes the picture data to a file
     * 
     * @return Success of writing operation
     */
    private boolean writePicture()
    {
        boolean result = false;
        try
        {
        	// The path is outputFolder plus stem plus the extension for pictType. A type outside
        	// PictureDest.pictExtensions throws here, which the catch turns into a logged write
        	// error and a false result.
        	filePath = outputFolder + fileStem + "." + PictureDest.pictExtensions[this.pictType];
            BufferedOutputStream bos = new BufferedOutputStream( AppFacelessLayer.outputstreamFactory.getOutputstream( filePath ) );
            // The file is registered as a temporary file of the pipeline as soon as its stream is
            // open.
            getImporter().getPipeline().addTempFile( filePath );
            // Empty picture data is still written, as a zero-length file, after an info message.
            if ( pictureData.length == 0)
            {
                this.getLogger().info( "RTF Import Filter: Picture " + filePath + " has length 0" );
            }
            // DPI data is added only for JPEG (type 2, as a JFIF header) and PNG (type 1), and
            // pictureData keeps the changed bytes afterwards. Other types are written unchanged.
            if( applyDpi )
            {
            	if ( this.pictType == 2 )
            	{
	                pictureData = ImageInfo.addJfifHeader( pictureData, this.dpiX, this.dpiY );
            	}
            	else if ( this.pictType == 1 )
	            {
	                pictureData = ImageInfo.addPngResolution( pictureData, this.dpiX, this.dpiY );
	            }
    			getLogger().info( "RTF Import Filter: Picture " + filePath + " gets DPI x:" + this.dpiX + " DPI y:" + this.dpiY + " set." );
            }

            for ( int i = 0; i < pictureData.length; i++ )
            {
                bos.write( pictureData[i] );
            }
            // The stream is closed through the factory that opened it. result turns true only
            // after the bytes are written and the stream is closed.
            AppFacelessLayer.outputstreamFactory.closeOutputstream( bos );
            result = true;
            this.getLogger().debug( "RTFPictDest: picture written to '" + filePath + "'" );
        }
        catch ( Exception e )
        {
            getLogger().message(Msg.kPictureFileWriteError,
                    new Object[]{ filePath, e.getMessage() } );
        }

        return result;
    }

    /**
     * Writes the picture and converts it with the configured external command
     * 
     * @return Success of execution
     */
    private boolean runExternalCommand(int pictureType)
    {
    	// The raw bytes are written first, and if that fails no command runs. Each picture type
    	// picks its own extension and command parameter; a PNG with stem "img1" and the default
    	// extension goes to "img1.png_x".
    	if( !this.writePicture() ) return false;

        String extCmdSourceFile = filePath;
        String extCmdDestFile = outputFolder + fileStem + "." ;
        String extCmdParam = "";
        String extCmd = "";

        switch (pictureType) {
        case 5:
           	extCmdParam = treeBuilder.getImporter().getParameterString("PICTCustomDestExtension", "pict_x");
        	extCmdDestFile += extCmdParam;
        	extCmd = treeBuilder.getImporter().getParameterString("PICTCustomDestCommand", "");
        	break;
        case 1:
           	extCmdParam = treeBuilder.getImporter().getParameterString("PNGCustomDestExtension", "png_x");
           	extCmdDestFile += extCmdParam;
        	extCmd = treeBuilder.getImporter().getParameterString("PNGCustomDestCommand", "");
        	break;
        case 2:
           	extCmdParam = treeBuilder.getImporter().getParameterString("JPEGCustomDestExtension", "jpg_x");
           	extCmdDestFile += extCmdParam;
        	extCmd = treeBuilder.getImporter().getParameterString("JPEGCustomDestCommand", "");
        	break;
        case 3:
           	extCmdParam = treeBuilder.getImporter().getParameterString("WMFCustomDestExtension", "wmf_x");
           	extCmdDestFile += extCmdParam;
        	extCmd = treeBuilder.getImporter().getParameterString("WMFCustomDestCommand", "");
        	break;
        case 4:
            extCmdParam = treeBuilder.getImporter().getParameterString("EMFCustomDestExtension", "emf_x");
        	extCmdDestFile += extCmdParam;
        	extCmd = treeBuilder.getImporter().getParameterString("EMFCustomDestCommand", "");
        	break;
        default:
        	break;
        }
        
        String extCmdSourceLocalFile = new DiskFile( extCmdSourceFile ).toLocalPathString();
        String extCmdSourceURLFile = new DiskFile( extCmdSourceFile ).toURLString();
        String extCmdDestLocalFile = new DiskFile( extCmdDestFile ).toLocalPathString();
        String extCmdDestURLFile = new DiskFile( extCmdDestFile ).toURLString();
        
        // The command template may use imgsrc and imgdest. They are replaced by the local paths of
        // the written file and of the target file before the line is split into arguments.
        HashMap<String, String> replacements = new HashMap<String, String>();
        replacements.put( "imgsrc", extCmdSourceLocalFile );
        replacements.put( "imgdest", extCmdDestLocalFile );

        VariableSubstitutor substitutor = new VariableSubstitutor( new DefaultResolver(), this.getLogger() );
        String cmd = substitutor.substitute( new VariableResolutionContext( null, this.pipeline, null, replacements ), extCmd );
		getLogger().debug( "extimageconv: ext=" + extCmdParam + ", variables=" + replacements + ", commandline=" + cmd );

		// Calculate destination filename
        String cmdLocalDestfile = DiskFile.calcAbsoluteDestfile( "dummy", "", this.outputFolder, true ).toLocalPathString();
        // The kill timeout parameter is read in seconds and multiplied into milliseconds, so the
        // default 180 gives 180000.
        WatchedCommandExecutor wce = new WatchedCommandExecutor( Utility.resolveArgumentString( cmd, null ), 
        		treeBuilder.getImporter().getParameterInt( "WordLinkKillTimeout", 180 ) * 1000 );

        // The target file is registered as temporary before the command runs, whether or not the
        // command creates it.
        getImporter().getPipeline().addTempFile( extCmdDestFile );

        int errcode = -1;
        try
        {
        	// A non-zero exit code logs the target path and returns false, which leaves filePath
        	// on the raw file and does not delete it. An exception from startCommand is only
        	// logged, and the method carries on.
        	if( (errcode = wce.startCommand( getLogger() )) != 0 ) {
                this.getLogger().message(
                        Msg.kPictureFileWriteError,
                        new Object[]{ extCmdDestFile, "external command error code: " + errcode } );
            	return false;
        	}
        }
        catch ( Exception e )
        {
            getLogger().message(Msg.kPictureFileWriteError,
                    new Object[]{ filePath, e.getMessage() } );
        }
    	// Unless KeepTempItems is set, the raw file is deleted. filePath then switches to the
    	// command's output, so createNode points at the converted file.
    	if( !this.pipeline.getParameterBoolean( "KeepTempItems", false ) ) {
	        DiskFile toDeleteFile = new DiskFile( extCmdSourceFile );
	        if( !toDeleteFile.delete() ) {
	        	this.getLogger().warn( "could not delete temporary file " + extCmdSourceFile ); 
	        }
    	}
    	
    	this.filePath = extCmdDestLocalFile;
    	
    	return true;
    } 

    /**
     * Writes the picture to a file in the desired file format.
     * 
     * @param pictType
     *            What format the picture currently has
     * @param targetFormat
     *            Desired format code
     * @param renderedImage
     *            Already rendered image, or null to read it from the picture data
     */
    private boolean convertImage( int pictType, int targetFormat, Image renderedImage ) 
    {
        // With no rendered image, Jimi decodes pictureData using the mimeType that processPicture
        // set for this type. The quality and compression fields must already be set by
        // loadQualityOption.
        boolean result = false;
        JimiWriter jw = null;
        Image thepict = null;
        if (renderedImage == null) {
	        thepict = Jimi.getImage( new ByteArrayInputStream( this.pictureData ), this.mimeType, 
	        		2 );
        } else {
        	// The image has already been read from bytes (as for WMF),
        	// so just use it.
        	thepict = renderedImage;
        }

        try
        {
            // The target codes come from formatFromName: 5 JPEG, 8 PNG, 2 BMP, 7 PICT, and JPEG
            // and PNG also get dpiX/dpiY as density. Any other code, including -1 for an unknown
            // name and 16 for SVG, logs kUnknownImageDestinationType and writes PNG.
            switch ( targetFormat )
            {
                case 0:
                {
                    break;
                }
                case 2:
                {
                    jw = Jimi.createJimiWriter( ".bmp" );
                    break;
                }
                case 5:
                {
                    jw = Jimi.createJimiWriter( ".jpg" );
                    JPGOptions jop = new JPGOptions();
                    jop.setQuality( jpegQuality );
                    jop.setXDensity( dpiX );
                    jop.setYDensity( dpiY );
                    jw.setOptions( jop );
                    break;
                }
                case 7:
                {
                    jw = Jimi.createJimiWriter( ".pict" );
                    break;
                }
                case 8:
                {
                    jw = Jimi.createJimiWriter( ".png" );
                    PNGOptions pop = new PNGOptions();
                    pop.setCompression( pngCompression );
                    pop.setXDensity( dpiX );
                    pop.setYDensity( dpiY );
                    jw.setOptions( pop );
                    break;
                }
                default:
                {
                	getLogger().message(Msg.kUnknownImageDestinationType, (Object[]) null);
                	targetFormat = 8;
                    jw = Jimi.createJimiWriter( ".png" );
                    PNGOptions pop = new PNGOptions();
                    pop.setCompression( pngCompression );
                    jw.setOptions( pop );
                    break;
                }
            }

            // The extension follows the final targetFormat, so a fallback to PNG also gets the PNG
            // extension.
            filePath = outputFolder + fileStem + "." + PictureDest.allExtensions[ targetFormat ];
            DiskFile.calcAbsoluteDestfile( "dummy", "", this.outputFolder, true );
            jw.setSource( thepict );
            BufferedOutputStream bos = new BufferedOutputStream( AppFacelessLayer.outputstreamFactory.getOutputstream( filePath ) );
            getImporter().getPipeline().addTempFile( filePath );
            jw.putImage( bos );
            AppFacelessLayer.outputstreamFactory.closeOutputstream( bos );

            result = true;
        }
        catch ( Exception e )
        {
            // On failure the stream is removed from the factory and the error is logged. The
            // original bytes are then written with their own extension, and that write's result
            // becomes this method's result.
            try {
				AppFacelessLayer.outputstreamFactory.removeStreamSource( filePath );
			} catch (Exception e2) {} 
            String errorText = "RTF Import Filter: imported picture (in " + //$NON-NLS-1$
            PictureDest.pictExtensions[pictType] + " format)" + //$NON-NLS-1$
            " could not be converted to desired target format (" + //$NON-NLS-1$
            PictureDest.allExtensions[targetFormat] + ")." + //$NON-NLS-1$
            " Writing it in the original format." + //$NON-NLS-1$
            " [" + e.getMessage() + "]"; //$NON-NLS-1$ //$NON-NLS-2$
            getLogger().message(Msg.kImageFormatConversionError,
            		new Object[]{ PictureDest.pictExtensions[pictType], PictureDest.allExtensions[targetFormat], e.getMessage() } );
            result = writePicture();
        }

        return result;
    }

    /**
     * Writes, converts or drops the picture according to the import parameters
     * for its type and creates its element.
     */
    private void processPicture() throws UpcastException
    {
        // This flag decides only whether files and nodes are made. Option handling such as the WMF
        // substitute snapshot and the quality settings still runs for hidden pictures.
        boolean writePicture = true;
        if( this.state.getHidden() && !importer.getParameterBoolean("InlineReferencedImages", false) ) {
        	writePicture = false;
        }
        boolean dispose = false;
        boolean imageTranformationProcessed = false;

        // Each type reads its own DestFormat parameter. "unchanged" writes the bytes as they are,
        // "dispose" writes nothing, "ExternalCommand" goes through runExternalCommand, and any
        // other value is a target format name for convertImage. With no parameter the bytes are
        // written unchanged, and EMF handles other values differently.
        switch (this.pictType) {

        	case 1: 
            {
            	mimeType = "image/png";
                String loadOption = this.importer.getParameterString("PNGDestFormat", null);
                if (loadOption != null) {
                	if (loadOption.equals("unchanged") == true) {
        	            if (writePicture) {
        	                writePicture();
        	                createNode();
        	            }
        	            imageTranformationProcessed = true;
                	} else if (loadOption.equals("dispose") == true) {
                		dispose = true;
            			imageTranformationProcessed = true;
                	} else if (loadOption.equals("ExternalCommand")) {
                		if (writePicture) {
                			runExternalCommand( this.pictType );
                			this.createNode();
                		}
            			imageTranformationProcessed = true;
                	} else {
                		// PNGDestFormat "JPEG" gives target 5 and reads PNGDest.JPEG.Quality,
                		// while "PNG" gives 8 and reads PNGDest.PNG.CompressionType.
                		int targetType = formatFromName(loadOption);
                		loadQualityOption(targetType, "PNGDest.JPEG.Quality", "PNGDest.PNG.CompressionType");
		                if (writePicture) {
		                    convertImage( 1, targetType, null );
			                this.createNode();
		                }
            			imageTranformationProcessed = true;
                	}
                }
                if (imageTranformationProcessed == false) {
                    if (writePicture) {
                        writePicture();
                        createNode();
                    }
                }
                break;
            }
            case 2: 
            {
            	// Same choices as PNG, read from the JPEGDestFormat parameter and the JPEGDest
            	// quality keys.
            	mimeType = "image/x-jpeg";
                String loadOption = importer.getParameterString("JPEGDestFormat", null);
                if (loadOption != null) {
                	if (loadOption.equals("unchanged") == true) {
        	            if (writePicture) {
        	                writePicture();
        	                createNode();
        	            }
        	            imageTranformationProcessed = true;
                	} else if (loadOption.equals("ExternalCommand")) {
                		if (writePicture) {
                			runExternalCommand(pictType);
                			this.createNode();
                		}
            			imageTranformationProcessed = true;
                	} else if (loadOption.equals("dispose") == true) {
                		dispose = true;
            			imageTranformationProcessed = true;
                	} else {
                		int targetType = formatFromName(loadOption);
		                loadQualityOption(targetType, "JPEGDest.JPEG.Quality", "JPEGDest.PNG.CompressionType");
		                if (writePicture) {
		                    convertImage( 2, targetType, null );
			                this.createNode();
		                }
            			imageTranformationProcessed = true;
                	}
                }
                if (imageTranformationProcessed == false) {
                    if (writePicture) {
                        writePicture();
                        createNode();
                    }
                }
                break;
            }
            case 5: 
            {
            	mimeType = "image/pict";
                String loadOption = importer.getParameterString("PICTDestFormat", null);
                if (loadOption != null) {
                	// PICT accepts "PICT" as well as "unchanged" for writing the data as it is.
                	if ((loadOption.equals("unchanged")) | (loadOption.equals("PICT")) == true) {
        	            if (writePicture) {
        	                writePicture();
        	                createNode();
        	            }
        	            imageTranformationProcessed = true;
                	} else if (loadOption.equals("ExternalCommand")) {
                		if (writePicture) {
                			runExternalCommand(pictType);
                			this.createNode();
                		}
            			imageTranformationProcessed = true;
                	} else if (loadOption.equals("dispose") == true) {
                		dispose = true;
            			imageTranformationProcessed = true;
                	} else {
                		int targetType = formatFromName(loadOption);
		                loadQualityOption(targetType, "PICTDest.JPEG.Quality", "PICTDest.PNG.CompressionType");
		                if (writePicture) {
		                    convertImage( 5, targetType, null );
			                this.createNode();
		                }
            			imageTranformationProcessed = true;
                	}
                }
                if (imageTranformationProcessed == false) {
                    if (writePicture) {
                        writePicture();
                        createNode();
                    }
                }
                break;
            }
            case 3:
            {
            	mimeType = "image/wmf";
            	// the WMF substitute only applies to EMF pictures,
            	// so this option is always turned off here.
            	if ( useWmfSubstitute ) useWmfSubstitute = false;
                // Besides the common options, WMF accepts "SVG". Any other format name makes the
                // WMF render to an image before convertImage.
                String loadOption = importer.getParameterString("WMFDestFormat", null);
                if (loadOption != null) {
                	if (loadOption.equals("unchanged") == true) {
        	            if (writePicture) {
        	                writePicture();
        	                createNode();
        	            }
        	            imageTranformationProcessed = true;
                	} else if (loadOption.equals("dispose") == true) {
                		dispose = true;
            			imageTranformationProcessed = true;
                	} else if (loadOption.equals("ExternalCommand")) {
                		if (writePicture) {
                			runExternalCommand(pictType);
                			this.createNode();
                		}
            			imageTranformationProcessed = true;
                	} else if (loadOption.equals("SVG") == true) {
                        // The SVG path is set before the write check, so filePath changes even
                        // when the picture is hidden and nothing is written.
                        filePath = outputFolder + fileStem + ".svg";
		                if (writePicture) {
		                	// convert the WMF data to an SVG file
		                	try {
              		        	// wmf2svg turns the WMF records into an SVG DOM. A JAXP
              		        	// Transformer then writes it as indented UTF-8 XML with the SVG
              		        	// 1.0 doctype.
              		        	net.arnx.wmf2svg.gdi.wmf.WmfParser wmfParser = new net.arnx.wmf2svg.gdi.wmf.WmfParser();
        			            net.arnx.wmf2svg.gdi.svg.SvgGdi svgGdi = new net.arnx.wmf2svg.gdi.svg.SvgGdi( true );

	              				wmfParser.parse( new ByteArrayInputStream( this.pictureData ), svgGdi );
                                Document svgDocument = svgGdi.getDocument();

	                            OutputStream outfile = new FileOutputStream( filePath );

	                            // the JDK serializer keeps the un-namespaced child elements of the SVG document in its namespace
	                            Transformer t = TransformerFactory.newDefaultInstance().newTransformer();
	                            t.setOutputProperty( OutputKeys.METHOD, "xml" );
	                            t.setOutputProperty( OutputKeys.ENCODING, "UTF-8" );
	                            t.setOutputProperty( OutputKeys.INDENT, "yes" );
	                            t.setOutputProperty( OutputKeys.DOCTYPE_PUBLIC, "-//W3C//DTD SVG 1.0//EN" );
	                            t.setOutputProperty( OutputKeys.DOCTYPE_SYSTEM, "http://www.w3.org/TR/2001/REC-SVG-20010904/DTD/svg10.dtd");

	                            t.transform( new DOMSource( svgDocument ), new StreamResult( outfile ) );
	                            outfile.flush();
	                            outfile.close();

		                        this.getLogger().debug( "RTFPictDest: svg written to '" + filePath + "'" );

	                            // A second parse with WmfConverter supplies only the height used
	                            // for the baseline shift in createNode.
	                            WmfConverter ilsConverter = new WmfConverter( new ByteArrayInputStream( this.pictureData ), 
	                            		new UnicodeTranslator( getImporter().getLogger(), 1252 ), pipeline.getFontConfig() );
                                ilsConverter.parse();
                                heightTwips= ilsConverter.getHeight();
		                	} catch (Exception e2) {
		                        getLogger().message(Msg.kPictureFileWriteError,
		                        		new Object[]{ filePath, e2.getMessage() } );
                            }   
   	                        this.createNode();
                        }
            			imageTranformationProcessed = true;
                	} else {
                		Image renderedImage = null;
                		try {
			            	WmfRenderer ild = new WmfRenderer( new ByteArrayInputStream( this.pictureData ), (short) 1, 100, 
			            			new UnicodeTranslator( getImporter().getLogger(), 1252 ), pipeline.getFontConfig(),
			            			pipeline.getLogger() );
                            // The rendering resolution, 96 by default, replaces both DPI fields.
                            // The target size is inches times DPI, so 2.5 inches at 96 gives 240
                            // pixels, and the same DPI later goes into the JPEG or PNG density.
                            dpiX = importer.getParameterInt( "ImageRenderingResolution", 96 );
                            dpiY = importer.getParameterInt( "ImageRenderingResolution", 96 );
			            	ild.setTargetSize( (int) Math.round(widthInches * dpiX), (int) Math.round(heightInches * dpiY) );
		                    ild.parse();
		                    renderedImage = ild.getImage();
                            heightTwips = ild.getHeight();
                		} catch (Exception e) {
                            getLogger().message(Msg.kPictureImportError,
                                	new Object[]{ "WMF" } );
                		}
                		int targetType = formatFromName(loadOption);
		                loadQualityOption(targetType, "WMFDest.JPEG.Quality", "WMFDest.PNG.CompressionType");
		                if (writePicture) {
		                    convertImage( 3, targetType, renderedImage );
			                this.createNode();
		                }
            			imageTranformationProcessed = true;
                	}
                }
                if (imageTranformationProcessed == false) {
                    if (writePicture) {
                        writePicture();
                        createNode();
                    }
                }
                break;
            }
            
            case 4: 
            {
            	mimeType = "image/emf";
            	String loadOption = importer.getParameterString( "EMFDestFormat", null );
                if (loadOption != null) {
                	if ( loadOption.equals( "unchanged" ) == true ) {
        	            if (writePicture) {
        	                writePicture();
        	                createNode();
        	            }
        	            imageTranformationProcessed = true;
                	} else if ( loadOption.equals( "dispose" ) == true ) {
                		dispose = true;
            			imageTranformationProcessed = true;
                	} else if (loadOption.equals("ExternalCommand")) {
                		if (writePicture) {
                			runExternalCommand(pictType);
                			this.createNode();
                		}
            			imageTranformationProcessed = true;
                	} else if ( loadOption.equals( "UseWMFSubstitute" ) == true ) {
                     	// The snapshot is taken only inside binary data or a shape picture. Then
                     	// nothing is written now, and finishPicture or endSubstitute writes it
                     	// later. Outside those, the EMF is written as it is after a message.
                     	if ((this.state.getInBinary()) || (this.state.getInShapePicture())) {
                        	// if this is an EMF for which we have an included WMF metafile substitute, use the WMF substitute instead
                        	// of the EMF
		                	this.wmfSubstitute = new WmfSubstitute( pictureData, widthInches, heightInches, pictType );
		                    useWmfSubstitute = true;
                    	} else {
                    		// still in the first body part, the document body. Ignore altogether.
                            getLogger().message(
                                    Msg.kNoWMFSubstitutionForEMF, (Object[]) null);
        	                if (writePicture) {
        	                    writePicture();
        	                    createNode();
        	                }
                    	}
               			imageTranformationProcessed = true;
                	} else {
                		// any other setting leaves the EMF picture out
               			imageTranformationProcessed = true;
                	}
                }
                if (imageTranformationProcessed == false) {
	                if (writePicture) {
	                    writePicture();
	                    createNode();
	                }
                }
                break;
            }
            
            default: 
            {
            	// An unknown type is logged and, if visible, still written raw with an extension
            	// taken from PictureDest.pictExtensions.
            	mimeType = "";
            	getLogger().message(Msg.kPictureImportError, new Object[]{ "(unknown)" });
                if (writePicture) {
                    writePicture();
                    createNode();
                }
                break;
            }
        }
    }
    
    private int formatFromName(String format) {
    	// Names are matched case-sensitively. Any other name gives -1, which convertImage turns
    	// into PNG.
    	if (format.equals("JPEG")) return 5;
    	if (format.equals("PNG")) return 8;
    	if (format.equals("BMP")) return 2;
    	if (format.equals("PICT")) return 7;
    	if (format.equals("SVG")) return 16;
    	return -1;
    }

	private void loadQualityOption(int pictType, String jpegOpt, String pngOpt) {
        // The first argument is a target format code, not a picture type. Only PNG (8) and JPEG
        // (5) read a setting: "85" sets quality 85, a non-number or a missing value sets 100, and
        // other targets leave both fields as they were.
        switch (pictType) {
        case 8: {
        	String loadOption = importer.getParameterString(pngOpt, null);
        	if (loadOption != null) {
        		pngCompression = parseCompressionLevel(loadOption);
        	} else {
        		pngCompression = 1;
        	}
        	break;
        }
        case 5: {
        	String loadOption = importer.getParameterString(jpegOpt, null);
        	if (loadOption != null) {
        		try {
        			jpegQuality = Integer.parseInt(loadOption);
        		} catch (Exception e) {
        			jpegQuality = 100;
        		}        
        	} else {
        		jpegQuality = 100;
        	}
        	break;
        }
        }
    }
    
    private int parseCompressionLevel( String compLevel ) {
        // An unknown word keeps the default level 1. For example "max" gives 3 and "none" gives 0.
        int compressionLevel = 1;
        if ( compLevel.equals( "default" ) ) {
            compressionLevel = 1;
        }
        if ( compLevel.equals( "fast" ) ) {
            compressionLevel = 2;
        }
        if ( compLevel.equals( "max" ) ) {
            compressionLevel = 3;
        }
        if ( compLevel.equals( "none" ) ) {
            compressionLevel = 0;
        }
        return compressionLevel;
    }
    
    /**
     * Event handler with no effect on any field or flag.
     */
    public void onNothing() {
	}
	
	public void flushPicture() throws UpcastException {
		// A set skip flag means this group's picture has already been handled or is to be
		// skipped, so processing it again would write a second file and node.
		if (state.getSkip() == true)
			return;
		
		// processPicture runs once per flush. The skip check above is what keeps a second flush in
		// the same group from writing a second file.
		this.processPicture();
		
		// The expression is the four PictureDest segment names joined by slashes, with a trailing
		// slash. If sourceDocPath ends with it, skip is set so that later flushes in this group do
		// nothing.
		String pictDestExpr = PictureDest.frameSegmentName + "/" + PictureDest.wrapSegmentName + "/" + PictureDest.lineSegmentName + "/" + PictureDest.pictDestName + "/";
        
        // EMF pictures are left out here, as they may still be replaced by a WMF substitute
        if (this.sourceDocPath.endsWith(pictDestExpr) && (this.pictType != 4)) {
        	this.state.setSkip(true);
        }
    }
    
	public void beginBinary() {
        // Marks that binary picture data is being read. processPicture checks this flag before
        // taking an EMF's WMF substitute snapshot, and finishPicture clears it.
        this.state.setInBinary(true);
    }

    public void finishPicture( boolean processAll ) throws UpcastException {
        this.state.setInBinary(false);

        if ( this.pictType == 4 ) {
	        String loadOption = importer.getParameterString( "EMFDestFormat", null );
	        if (loadOption != null) {
	        	if ( loadOption.equals( "UseWMFSubstitute" ) == true ) {
	        		// deferred tells beginSubstitute whether to mark the group skipped, which
	        		// skips it, or to turn on useWmfSubstitute so that endSubstitute writes the
	        		// substitute.
	        		this.deferred = processAll;
	                // With processAll false the stored snapshot is written at once. This needs
	                // processPicture to have created wmfSubstitute, otherwise reading its fields
	                // throws NullPointerException.
	                if( !processAll ) {
	                	getLogger().message(
	                    		Msg.kNoWMFSubstitutionForEMF, (Object[]) null);
	                    this.pictureData = wmfSubstitute.bytes;
	                    this.widthInches = wmfSubstitute.widthInches;
	                    this.heightInches = wmfSubstitute.heightInches;
	                    this.pictType = wmfSubstitute.pictType;
    	                writePicture();
    	                createNode();
    	                wmfSubstitute = null;
    	                useWmfSubstitute = false;
	                }
	        	}
	        }
        } else {
        	this.deferred = false;
        }

        // Whatever element this picture produced is restyled from the current shapeProperties.
        if( this.element != null ) {
		    UpcastDocument.getDetachedXNode( this.element ).applyStyle( this.getImporter().calcPositionedBoxDiffStyle( this.shapeProperties ) );
        }
    }

    public void beginSubstitute() {
        this.state.push();
        // When the type 4 picture was not deferred, the substitute group is marked skipped so it
        // is not processed as a picture of its own.
        if (!deferred) {
            this.state.setSkip(true);
        } else {
            useWmfSubstitute = true;
        }
        // inSubstitute stays set until endSubstitute, which also pops the flag set pushed here.
        this.state.setInSubstitute(true);
    }

    public void endSubstitute() throws UpcastException {
    	// A pending snapshot is copied back into the picture fields, written as a normal picture
    	// and then cleared, so a second endSubstitute writes nothing.
    	if (useWmfSubstitute) {
    		getLogger().message(
                	Msg.kNoWMFSubstitutionForEMF, (Object[]) null);
            this.pictureData = wmfSubstitute.bytes;
            this.widthInches = wmfSubstitute.widthInches;
            this.heightInches = wmfSubstitute.heightInches;
            this.pictType = wmfSubstitute.pictType;
        	writePicture();
            createNode();
        	wmfSubstitute = null;
        	useWmfSubstitute = false;
    	}
        this.state.setInSubstitute(false);
        this.state.pop();
        if( this.element != null ) {
			UpcastDocument.getDetachedXNode( this.element ).applyStyle( this.getImporter().calcPositionedBoxDiffStyle( this.shapeProperties ) );
        }
    }

    public void beginShape() {
        // Only flips inShape on the current flag set. beginShape and endShape push and pop
        // nothing.
        this.state.setInShape(true);
    }

	public void endShape() {
        this.state.setInShape(false);
    }

	/**
	 * Event handler with no effect, like onNothing.
	 */
	public void onNothingA() {
	}
	
	public void onNothingB() {
	}
	
	public void clearElement() {
        // Saves the flag state and forgets the current element, so later restyling cannot reach a
        // previous picture's node. exitPicture pops this push.
        this.state.push();
        this.element = null;
	}
	
	public void exitPicture() {
        this.state.pop();
	}
	
	public void beginPictureShape() {
        // Pushes a flag set with inShapePicture true. startShapePicture clears the flag and pops
        // the set, so the two calls must come in that order.
        this.state.push();
        this.state.setInShapePicture(true);
	}
		
	public void startShapePicture( Pipeline pipelineA, RTFImporter importer, HashMap<String,Object> shapeParameters ) throws UpcastException
    {
        this.state.setInShapePicture(false);
        this.state.pop();
        // Shape properties, pipeline, tree builder and importer all come from the arguments. Any
        // existing element is then restyled with the new properties.
        this.shapeProperties = shapeParameters;
        this.pipeline = pipelineA;
        this.treeBuilder = importer.getTreeBuilder();
        this.importer = importer;
    	if( this.element != null ) {
		    UpcastDocument.getDetachedXNode( this.element ).applyStyle( this.getImporter().calcPositionedBoxDiffStyle( this.shapeProperties ) );
    	}
        int shapeType = 0;
    	try
        {
            // The type is read from shapeType, then from ShapeType. A missing key or a non-number
            // leaves 0, which falls through to the unsupported-shape message.
            shapeType = Integer.parseInt( this.shapeProperties.get("shapeType").toString().trim() );
        }
        catch ( Exception e1 )
        {
        	try
            {
                shapeType = Integer.parseInt( this.shapeProperties.get("ShapeType").toString().trim() );
            }
            catch ( Exception e2 )
            {
	            shapeType = 0;
            }
        }
    	// OK, we have the shape type now, so let's see if it is a PICFRAME (shapeType 75)
    	if( shapeType == 75 )
        {
            // only if no element has been created for the picture yet
            if( this.element == null ) {
	        	if( this.shapeProperties != null )
	            {
                    String pibName = null;
                    try
  		            {
	                    pibName = this.shapeProperties.get("pibName").toString().trim();
  		            }
  		            catch ( Exception e3 )
  		            {
                        pibName = null;
  		            }
                    int pibFlags = 0;
                    try
  		            {
                        pibFlags = Integer.parseInt(this.shapeProperties.get("pibFlags").toString().trim() );
  		            }
  		            catch ( Exception e3 )
  		            {
                        pibFlags = 0;
  		            }
                    
                    // create a referencing image element if flag 8 has been set
                    if( ( pibName != null ) && ( pibName.length() > 0 ) && ( ( pibFlags & 8 )  ==  8 ) )
                    {
                    	Element node = null;

                        node = this.pipeline.getUpcastDocument().createInternalElement( "image" );

                        try
                        {
            		        // source is pibName resolved against the folder of the source
            		        // document. If that throws IOException, pibName itself is used as a
            		        // local path, and href is then the URL of whichever source was stored.
            		        this.getImporter().getDoc().setInternalAttribute( 
            		        		node, "source", 
            		        		DiskFile.calcAbsolutePath( 
            		        				new DiskFile( this.getImporter().getSourceDocSytemID() ).getPathOnly().toLocalPathString(),
                                            new DiskFile( pibName ).toLocalPathString() ) );
                        }
                        catch ( IOException e )
                        {
            		        this.getImporter().getDoc().setInternalAttribute(
            		        		node, "source", 
            		        		new DiskFile( pibName ).toLocalPathString() );
                        }
        		        this.getImporter().getDoc().setInternalAttribute( 
        		        		node, "href", 
        		        		new DiskFile( this.getImporter().getDoc().getInternalAttribute( node, "source" ) ).toURLString() );
        		        this.getImporter().getDoc().setInternalAttribute( 
        		        		node, "specified-source", 
        		        		pibName );
        		        // "reference" marks a linked picture, where createNode uses "embed".
        		        this.getImporter().getDoc().setInternalAttribute( 
        		        		node, "sourcetype", "reference" );
            		    UpcastDocument.getDetachedXNode( node ).applyStyle( this.getImporter().calcPositionedBoxDiffStyle( this.shapeProperties ) );
                        try
                        {
                            // A failure to insert is logged with the picture name and leaves
                            // inserted unchanged. element is not set for reference nodes, so later
                            // restyling does not reach them.
                            this.treeBuilder.tell( 18, node );
                            inserted = true;
                        }
                        catch ( Exception e )
                        {
                    		getLogger().message( Msg.kAddingNodeForLinkedPictureError, new Object[]{ pibName, e.getMessage() } );
                        }
                        
                    }
                }
            }
        }
    	else if( shapeType != 202 )
        {
            // Ignore for the time being, but output minimal information
        	getLogger().message(
                	Msg.kUnsupportedShapeType,
                	new Object[]{ new Integer( shapeType ), getImporter().makePositionString() } );
        }
    }
	
	/**
	 * Event handler with no effect.
	 */
	public void onNothingC() {
	}

	public void onNothingD() {
	}

	public void beginDeferred() {
        this.state.push();
        // A deferred group is skipped, by setting skip, unless a substitute is pending and
        // still needs to be processed.
        if (!useWmfSubstitute) {
            this.state.setSkip(true);
        }
	}

	public void endDeferred() throws UpcastException {
        // Restores the flags saved by beginDeferred and restyles the current element.
        this.state.pop();
        if( this.element != null ) {
		    UpcastDocument.getDetachedXNode( this.element ).applyStyle( this.getImporter().calcPositionedBoxDiffStyle( this.shapeProperties ) );
        }
	}

	public void exitDeferred() {
        // Pushes a copy of the flag state without changing any flag. exitBinary pops one set.
        this.state.push();
	}

	public void exitBinary() {
        this.state.pop();
	}

}
