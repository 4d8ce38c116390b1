/*
 * Writes the pipeline's document as an XML file through a MarkupWriter, by overriding the output
 * callbacks of XMLExporterBase. performAction prepares the destination and image folders, the
 * output writer and the conversion settings, pushes a base licensing state and runs the base
 * export. beginOutput and endOutput bracket the document, and the write methods emit elements,
 * text, comments and other nodes. A stack of licensing states is shared between the element
 * callbacks and writeText, which maps every code point through a sampler according to the state on
 * top.
 */
package de.lanrovia.upcast.modules.impl.util;

import de.lanrovia.security.UpcastLicense;
import de.lanrovia.upcast.Pipeline;
import de.lanrovia.upcast.core.ComponentCore;
import de.lanrovia.upcast.modules.ui.XMLExporterSettingsPanel;
import de.lanrovia.upcast.util.RandomSampler;
import de.lanrovia.util.UpcastException;
import de.lanrovia.util.Utility;
import de.lanrovia.util.inout.DiskFile;
import de.lanrovia.util.inout.InputProxy;
import de.lanrovia.util.inout.OutputProxy;
import de.lanrovia.util.log.LogEvent;
import de.lanrovia.util.markup.XMLTools;
import de.lanrovia.util.markup.MarkupWriter;
import de.lanrovia.util.style.CSSUnitsMap;
import de.lanrovia.util.sys.HostProperties;

import java.awt.Frame;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.Writer;
import java.util.GregorianCalendar;
import java.util.Stack;

import javax.swing.JComponent;
import javax.xml.transform.ErrorListener;
import javax.xml.transform.TransformerException;

import org.apache.xml.serialize.OutputFormat;
import org.w3c.dom.Node;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * This is the RtfXmlExporter module.
 */
public abstract class RtfXmlExporter extends XMLExporterBase implements ErrorListener
{
	/**
	 * Folder of the output file, or of the DestinationFolder parameter when the output is
	 * streamed; set by performAction and returned by getSourceDir.
	 */
	private String destinationFolder = "";
	/**
	 * Image folder: ImageDestinationFolder, or the destination folder when that is blank; returned
	 * by getDestDir.
	 */
	private String imageFolder = "";
	/**
	 * Buffered writer over the output stream, set and cleared in performAction; beginOutput wraps
	 * it in xmlWriter.
	 */
	private Writer outputWriter = null;
  private MarkupWriter xmlWriter = null;
	/**
	 * Replaced by reset with a stack holding one FALSE.
	 */
	private Stack documentFlags = new Stack();
	/**
	 * Maps each written code point in writeText according to a licensing state.
	 */
	private RandomSampler charMapper = new RandomSampler(1056598161L, 135.0);
	/**
	 * Licensing states read by writeText: performAction pushes the base state, and each open
	 * internal style element pushes FullyLicensed on top.
	 */
	private Stack<UpcastLicense.LicensingState> licensingStates = new Stack<UpcastLicense.LicensingState>();

	/**
	 * ctor
	 * 
	 * @param parentPipeline
	 *            the pipeline that owns this module
	 */
	public RtfXmlExporter (Pipeline parentPipeline)
	{
		super (parentPipeline);
	}

	/**
	 * ctor
	 */
	public RtfXmlExporter ()
	{
		super ();
	}

	/**
	 * get destination dir
	 * 
	 * @return dest
	 */
	@Override
	protected String getDestDir ()
	{
		return imageFolder;
	}

	/**
	 * get source dir
	 * 
	 * @return dest
	 */
	@Override
	protected String getSourceDir ()
	{
		return destinationFolder;
	}

	/**
	 * perform
	 * 
	 * @return result
	 */
	@Override
	public ComponentCore.ActionResult performAction ()
	{
		ComponentCore.ActionResult result = ComponentCore.ActionResult.CONTINUE;

		OutputProxy outProxy = resolveOutputDestination (getParameterObjectResolve("DestinationFile", "out.xml"));
		OutputStreamWriter outWr = null;

		String outString;

		// A missing or empty system id means the output goes to a stream rather than a named file,
		// and it is reported as '(streamed data)'.
		if ((outProxy.getSystemId () == null) || ((outProxy.getSystemId () != null) && outProxy.getSystemId ().equals ("")))
		{
			outString = "(streamed data)";
		}
		else
		{
			outString = new DiskFile (outProxy.getSystemId ()).toLocalPathString ();
		}

		try
		{
			if ((outProxy.getSystemId () == null) || ((outProxy.getSystemId () != null) && outProxy.getSystemId ().equals ("")))
			{
				// For streamed output the folder comes from the DestinationFolder parameter, or
				// else the current directory; otherwise it is the directory part of the output
				// file path. The folder is created if needed and stored back as a URL.
				destinationFolder = new DiskFile (getParameterStringResolve("DestinationFolder", HostProperties.getCurrentDir ())).getPathOnly ().toLocalPathString ();
			}
			else
			{
				destinationFolder = new DiskFile (outProxy.getSystemId ()).getPathOnly ().toLocalPathString ();
			}

			new DiskFile (destinationFolder, true).ensurePath ();

			setParameter ("DestinationFolder", new DiskFile (destinationFolder, true).toURLString ());

			if (getParameterString("ImageDestinationFolder", "").trim ().length () == 0)
			{
				removeParameter ("ImageDestinationFolder"); // cleanup, this parameter should only be set if a user sets it explicitly
			}

			// With the parameter removed when blank, the image folder falls back to the
			// destination folder.
			imageFolder = getParameterStringResolve("ImageDestinationFolder", destinationFolder);

			outWr = new OutputStreamWriter (outProxy.getByteStream (true), getParameterString("OutputEncoding", "UTF-8"));
			// The writer buffers 256 << 10 = 262144 characters and encodes with OutputEncoding,
			// UTF-8 by default.
			outputWriter = new BufferedWriter (outWr, 256 << 10);

			issueInfo ("exporting to " + outString);

			reportProgress ("processing...");
			getProgressMeter ().setRange (getPipeline ().getDocumentRevision ());

			// The Unicode map, the output resolution (96 DPI by default) and the CSS unit map are
			// set on the pipeline before the base export runs.
			getUnicodeTranslator ().loadUnicodeMapFromString (getParameterStringResolve("UnicodeTranslationMap", ""));
			getPipeline ().getUnitConverter ().setDPI (getParameterDouble("OutputResolution", 96.0));
			getPipeline ().setCssUnitsMap (new CSSUnitsMap (new InputProxy (new StringReader (getParameterStringResolve("CSSPropertyUnitMap", "")))));
			// Pushes the base licensing state that writeText reads whenever no internal style
			// element is open.
			licensingStates.push(getLicensingState(getPipeline().getEffectiveLicense(), getPipeline().getExecutionEnvironment()));
			result = super.performAction ();

			// The buffered writer is flushed before the proxy closes so its buffered tail reaches
			// the stream; a failure flushing the inner writer is ignored.
			outputWriter.flush ();

			try
			{
				outWr.flush ();
			}
			catch (Exception ex)
			{
			}

			outProxy.close ();

			outputWriter = null;
		}
		catch (Exception e)
		{
			(new UpcastException (e)).flushToLogger (getLogger ());

			// On any failure the error is logged and the output closed. Unless debug logging is
			// on, the partial file is deleted; a failed delete only issues a warning. The result
			// keeps its last value.
			outProxy.close ();

			if (!getLogger ().isDebugEnabled ())
			{
				try
				{
					(new DiskFile (outProxy.getSystemId ())).getFile ().delete ();
				}
				catch (Exception ex)
				{
					issueWarning ("could not delete " + outString + ": handle with care, it is probably corrupt or incomplete [" + ex.getMessage () + "]");
				}
			}
		}

		return result;
	}

	/**
	 * reset
	 */
	@Override
	public void reset ()
	{
		super.reset ();
		// Each reset starts a new flag stack with FALSE at its bottom.
		documentFlags = new Stack();
		documentFlags.push (Boolean.FALSE);
	}

	/**
	 * update configuration
	 */
	@Override
	public void updateConfiguration ()
	{
		super.updateConfiguration ();
	}

	/**
	 * init configuration
	 */
	@Override
	public void initializeConfiguration ()
	{
		super.initializeConfiguration ();
	}

	/**
	 * begin
	 * 
	 * @throws UpcastException
	 *             if upcast error
	 */
	@Override
	protected void beginOutput () throws UpcastException
	{
		try
		{
			// The format starts indented by 2 and is then set by PrettyPrint: indenting on with
			// indent 2, or off with indent 0, and line width 0 in both cases.
			OutputFormat fmt=new OutputFormat ("xml", getParameterString("OutputEncoding", "UTF-8"), true);

			fmt.setIndent (2);
			fmt.setLineSeparator (HostProperties.getLineSep ());
			fmt.setLineWidth (0);
			fmt.setOmitComments (false); // need comments
			fmt.setOmitXMLDeclaration (false); // write xml decl
			fmt.setVersion ("1.0");

			if (getParameterBoolean("PrettyPrint", false))
			{
				fmt.setIndenting (true);
				fmt.setIndent (2);
				fmt.setLineSeparator (HostProperties.getLineSep ());
				fmt.setLineWidth (0);
			}
			else
			{
				fmt.setIndent (0);
				fmt.setLineSeparator (HostProperties.getLineSep ());
				fmt.setLineWidth (0); 
				fmt.setIndenting (false);
			}
			
			xmlWriter = new MarkupWriter (this, outputWriter, fmt);
			
			xmlWriter.startDocument ();
			
			// With generator info on (the default), comments collected in the pipeline variable
			// rtfimport:DocComments are written first, from the bottom of the stack upward, each
			// starting on a new line. One comment naming the application, build and current date
			// follows them.
			if(getParameterBooleanResolve("IncludeGeneratorInfo", true))
			{
        //put the collected document comments at the top of the output
			  if(((Stack)getPipelineVariable("rtfimport:DocComments", new Stack())).size()>0)
			  {
			    Stack comStack=(Stack)getPipelineVariable("rtfimport:DocComments", new Stack());
			    
			    for (int i=0; i<comStack.size(); i++)
			    {
			      xmlWriter.comment ("\n"+(String)comStack.elementAt(i));
			    }
			  }
			  
			  StringBuilder sb=new StringBuilder();
				sb.append ("\nThis document was created by:\n    ");
				sb.append (getPipeline().getAppObject().getApplicationNameFull(getPipeline().getEffectiveLicense(),2048));
				sb.append (" (Build ").append (getPipeline().getAppObject().getBuildID()).append(")\n");
				sb.append ("    ").append (Utility.makeRFCDateString (new GregorianCalendar())).append ("\n");
				sb.append ("(c) 1999-2015  Sample Vendor GmbH").append (" <http://www.vendor.example>\n");
			  
				xmlWriter.comment (sb.toString());
			}
      
			String mode=getParameterString("StylesheetMode", "none");
			
			// 'external' links a CSS file named after the destination file's base path, 'custom'
			// writes a user-given processing instruction, and any other mode writes none.
			if (mode.equals("external"))
			{
			  xmlWriter.processingInstruction("xml-stylesheet", "href=\""+expandVariables(createVariableResolutionContext(), "${module:DestinationFile#urlbasenamepath}.css")+"\" type=\"text/css\"");
			}
			else if (mode.equals("custom"))
			{
			  String custom=getParameterStringResolve("CustomStylesheetPI", "").trim();
			  
			  if (custom.length()>0)
			  {
  			  // The custom value is expected as a complete '<?target data?>' string: the first and
  			  // last two characters are cut without being checked, and the rest is split at the
  			  // first space. Example: '<?xml-stylesheet href="a.css"?>' gives target
  			  // 'xml-stylesheet' and data 'href="a.css"'.
  			  custom=custom.substring(2); // cut off '<?'
  			  custom=custom.substring(0,custom.length()-2); // '?>'
  			  
  			  int i=custom.indexOf(' ');
  			  
  			  if (i==-1)
  			  {
  			    throw new UpcastException (new LogEvent(-1, new Object[] {"processing instruction fragment '"+custom+"' cannot be parsed into a target and data part (no separating space (U+0020) found)"}));
  			  }
  			  
  			  String pi=custom.substring(0, i).trim();
  			  String pv=custom.substring(i).trim();
  			  xmlWriter.processingInstruction(pi, pv);
  			}
			}
		}
		catch (SAXException e)
		{
			throw new UpcastException (e);
		}
		catch (IOException e)
		{
      throw new UpcastException (e);
		}

		return;
	}

	/**
	 * end
	 * 
	 * @throws UpcastException if upcast error
	 */
	@Override
	protected void endOutput () throws UpcastException
	{
		try
		{
	    // Ends the document that beginOutput started; xmlWriter exists only after beginOutput, so
	    // that call must come first.
	    xmlWriter.endDocument();
		}
		catch (SAXException e)
		{
      throw new UpcastException (e);
		}
		
		return;
	}

	/**
	 * write start element
	 * 
	 * @param namespaceURI namespaceURI
	 * @param localName localName
	 * @param qName qName
	 * @param atts atts
	 * @param node node
	 * @throws UpcastException if upcast error
	 */
	@Override
	protected void writeStartElement (String namespaceURI, String localName, String qName, Attributes atts, Node node)
			throws UpcastException
	{
		try
		{
		  xmlWriter.startElement (namespaceURI, localName, qName, atts);
		  
		  // Opening an internal-namespace style element makes text inside it use the FullyLicensed
		  // state until the matching writeElement call. Each such start must be paired with that
		  // end call to keep the stack balanced.
		  if(namespaceURI!=null && namespaceURI.equals("http://www.vendor.example/namespace/2006/upcast-internal"))
		  {
		    if(localName.equals("style"))
		    { 
		      licensingStates.push(UpcastLicense.LicensingState.FullyLicensed);
		    }
		  }
		}
		catch (SAXException e)
		{
      throw new UpcastException (e);
		}
		
		return;
	}

	/**
	 * write element
	 * 
	 * @param namespaceURI namespaceURI
	 * @param localName localName
	 * @param qName qName
	 * @param atts atts
	 * @throws UpcastException if upcast error
	 */
	@Override
	protected void writeElement (String namespaceURI, String localName, String qName, Attributes atts)
			throws UpcastException
	{
		// Writes an end tag; for an internal style element the state pushed at its start is popped
		// before the tag is written.
		try
		{
	    if (namespaceURI!=null && namespaceURI.equals ("http://www.vendor.example/namespace/2006/upcast-internal"))
	    {
	      if (localName.equals ("style"))
	      {
	        // leaving a style element restores the enclosing licensing state
	        licensingStates.pop();
	      }
	    }
			xmlWriter.endElement (namespaceURI, localName, qName);
		}
		catch (SAXException e)
		{
      throw new UpcastException (e);
		}
		
		return;
	}

	/**
	 * write text
	 * 
	 * @param text
	 *            text
	 * @param source
	 *            the source node this text originates from (for loc info, can be null)
	 * @throws UpcastException if upcast error
	 */
	@Override
	protected void writeText (String text, Node source) throws UpcastException
	{
    // Text is written in non-escaping mode, so escaping is decided here per character: characters
    // the translator returns unchanged are escaped as PCDATA, while translated output is written
    // as it is.
    xmlWriter.startNonEscaping ();
    
    try
    {
      // The location string is built once and passed to the translator with every character.
      String loc="@ "+XMLTools.calcNodeLocationInfo(source)+" = '"+text+"'";
      
      int codeIndex=0;
      
      while (codeIndex<text.length())
      {
        // Steps by code points: a supplementary character such as U+1F600 spans two chars, so
        // codeIndex advances by 2.
        int ucs4=text.codePointAt(codeIndex);      
        codeIndex+=Character.toChars(ucs4).length;
        
        // map the code point according to the current licensing state
        int enc=charMapper.sampleWithLicense(ucs4, licensingStates.peek());
        // The mapped code point is encoded by the Unicode translator; an empty result drops the
        // character.
        String out=getUnicodeTranslator().encodeChar(enc, false, loc);       
  
        if (out.length()==0)
        {
          continue;
        }
        
        // If the output starts with the mapped code point itself, it is escaped as PCDATA;
        // otherwise it is taken as ready output and written raw.
        if (out.codePointAt(0)==enc)
        {        
          String x=XMLTools.makePCDATA_XML (out);
          xmlWriter.characters (x.toCharArray(), 0, x.length()); 
        }
        else
        {
          xmlWriter.characters (out.toCharArray(), 0, out.length());          
        }     
      }    
    }
    catch (SAXException e)
    {
      throw new UpcastException (e);
    }
    
    xmlWriter.endNonEscaping ();

		return;
	}

	/**
	 * write cdata
	 * 
	 * @param text
	 *            text
	 * @throws UpcastException if upcast error
	 */
	@Override
	protected void writeCData (String text) throws UpcastException
	{
		// The text is written raw in non-escaping mode, with no character mapping or escaping.
		xmlWriter.startNonEscaping ();
		
		try
		{
	    xmlWriter.characters (text.toCharArray(), 0, text.length());
		}
		catch(SAXException e)
		{
      throw new UpcastException (e);
		}
		
		xmlWriter.endNonEscaping ();
		
		return;
	}

	/**
	 * write comment
	 * 
	 * @param text
	 *            text
	 * @throws UpcastException if upcast error
	 */
	@Override
	protected void writeComment (String text) throws UpcastException
	{
		try
		{
      xmlWriter.comment (text);
		}
		catch(IOException e)
		{
      throw new UpcastException (e);
		}
    
		return;
	}

	/**
	 * write doc type
	 * 
	 * @param elem
	 *            elem
	 * @param pubID
	 *            pubID
	 * @param sysID
	 *            sysID
	 * @throws UpcastException if upcast error
	 */
	@Override
	protected void writeDocType (String elem, String pubID, String sysID) throws UpcastException
	{
	  try
	  {
	    // Writes a document type declaration with no internal subset: the DTD is opened and closed
	    // at once.
	    xmlWriter.startDTD (elem, pubID, sysID);
	    xmlWriter.endDTD();
	  }
	  catch(Exception e)
	  {
	    throw new UpcastException(e);
	  }
	  
		return;
	}

  /**
   * write processing instruction
   * 
   * @param target the pi target
   * @param data the pi data
   * @throws UpcastException if upcast error
   */
  @Override
  protected void writeProcessingInstruction (String target, String data) throws UpcastException
  {
    try
    {
      xmlWriter.processingInstruction (target, data);
    }
    catch (SAXException e)
    {
      throw new UpcastException (e);
    }
    
    return;
  }
  
	/**
	 * error
	 * 
	 * @param exception
	 *            exception
	 */
	@Override
	public void error (TransformerException exception)
	{
		// Transformer errors, fatal errors and warnings are only logged with their message and
		// location, each under its own log code; none of them rethrows.
		getLogger ().message (-22, new Object[] {exception.getMessageAndLocation ()});

		return;
	}

	/**
	 * fatal error
	 * 
	 * @param exception
	 *            exception
	 */
	@Override
	public void fatalError (TransformerException exception)
	{
		getLogger ().message (-185, new Object[] {exception.getMessageAndLocation ()});
		
		return;
	}

	/**
	 * warning
	 * 
	 * @param exception
	 *            exception
	 */
	@Override
	public void warning (TransformerException exception)
	{
		getLogger ().message (-80, new Object[] {exception.getMessageAndLocation ()});

		return;
	}

	/**
	 * Created on the first getEditorUI call and reused afterwards; the read and store methods use
	 * it only once it exists.
	 */
	private XMLExporterSettingsPanel editorPanel = null;

	/**
	 * get editor ui
	 * 
	 * @param parentFrame parentFrame
	 * @return comp
	 */
	@Override
	public JComponent getEditorUI (Frame parentFrame)
	{
		if (editorPanel == null)
		{
			editorPanel = new XMLExporterSettingsPanel (parentFrame, this);
		}

		return editorPanel;
	}

	/**
	 * read current ui-values
	 */
	@Override
	public void readCurrentUIValues ()
	{
		super.readCurrentUIValues ();

		if (editorPanel != null)
		{
			editorPanel.loadSettings ();
		}

		return;
	}

	/**
	 * store current ui values
	 */
	@Override
	public void storeCurrentUIValues ()
	{
		super.storeCurrentUIValues ();

		if (editorPanel != null)
		{
			editorPanel.saveSettings ();
		}

		return;
	}
}
