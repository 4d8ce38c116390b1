/*
 * Copies an XML document through a SAX parse, writing each event back out as markup while passing
 * text, ignorable whitespace and most attribute values through the module's Unicode translator.
 * performAction loads the map from the UnicodeTranslationMap parameter into the translator. It
 * then builds the inner handler around the resolved input and output proxies and runs the parse
 * with DTD validation switched off. The handler writes the XML declaration when it is constructed.
 * It writes the DOCTYPE either from the input's DTD event or from configuration just before the
 * first element. It holds namespace declarations from startPrefixMapping until the next
 * startElement. translateAttr and translateCDATA map each code point and escape any character the
 * translator hands back unchanged.
 */
package de.lanrovia.upcast.modules.impl;

import de.lanrovia.security.UpcastLicense;
import de.lanrovia.upcast.Pipeline;
import de.lanrovia.upcast.core.ComponentCore;
import de.lanrovia.upcast.modules.ModuleBase;
import de.lanrovia.upcast.modules.ui.XmlSerializerPanel;
import de.lanrovia.util.IntBox;
import de.lanrovia.util.UpcastException;
import de.lanrovia.util.inout.InputProxy;
import de.lanrovia.util.inout.OutputProxy;
import de.lanrovia.util.markup.XMLProcessingConfiguration;
import de.lanrovia.util.markup.XMLTools;
import de.lanrovia.util.sys.HostProperties;

import java.awt.Frame;
import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.List;

import javax.swing.JComponent;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.ext.LexicalHandler;
import org.xml.sax.helpers.DefaultHandler;

/** Rewrites an XML document, passing the characters of text content and attribute values
 * through the Unicode Translation Map.
 * 
 */

public class UnicodeTranslationModule extends ModuleBase {

  /**
   * Turns SAX events back into markup on the one writer opened by the constructor. performAction
   * builds a new instance for each run, and inCDATA, inDTD, doctypeWritten and the pending prefix
   * map carry state from one callback to the next.
   */
  private class UnicodeTranslationHandler extends DefaultHandler implements LexicalHandler {

    Writer writer=null;
    UnicodeTranslationModule module;
    
    /**
     * True between startCDATA and endCDATA, so that characters writes the section's text without
     * translating it.
     */
    boolean inCDATA=false;
    /**
     * True between startDTD and endDTD; comments reported inside the DTD are dropped.
     */
    boolean inDTD=false;
    private boolean errorSeen=false;
    /**
     * Makes the DOCTYPE step in startElement run only once, before the first start tag.
     */
    private boolean doctypeWritten=false;
    /**
     * Namespace declarations reported since the last start tag. SAX reports them before the
     * startElement they belong to, so startElement writes them on that element and then empties
     * the map, keeping them off child elements.
     */
    private HashMap<String,String> prefixMappings=new HashMap<String,String>(); 
    private OutputProxy outputProxy;
    private Locator locator;
    private InputProxy inputProxy;
    
    /**
     * Opens the character stream once, and every later callback writes through that writer. A
     * blank OutputEncoding falls back to UTF-8, and the same name goes into the XML declaration.
     * With the defaults the declaration is <?xml version="1.0" encoding="UTF-8" ?> plus the host
     * line separator. A blank XMLVersion writes no declaration at all.
     */
    public UnicodeTranslationHandler(UnicodeTranslationModule m,InputProxy in,OutputProxy out) throws Exception {
	super();
	outputProxy=out;
	inputProxy=in;
	module=m;

	prefixMappings.clear();
	
	//initialize the encoding and create the writer
	String encoding=module.getParameterString("OutputEncoding","").trim().length()==0?"UTF-8":module.getParameterString("OutputEncoding","").trim();
	writer=out.getCharacterStream(encoding);

	// write the XML declaration
	if(module.getParameterString("XMLVersion","").trim().length()>0)
	  writer.write("<?xml version=\""+
		module.getParameterString("XMLVersion","").trim()+
		"\" encoding=\""+encoding+"\" ?>"+HostProperties.getLineSep());
    }
    
    /** Reports the start of a CDATA section.
     * @throws SAXException If any error is raised by the caller
     */
    public void startCDATA() throws SAXException {inCDATA=true;try{writer.write("<![CDATA[");}catch(IOException e) {throw new SAXException(e);}}
    /** Reports the end of a CDATA section.
     * @throws SAXException If any error is raised by the caller
     */
    public void endCDATA() throws SAXException {inCDATA=false;try{writer.write("]]>");}catch(IOException e) {throw new SAXException(e);}}

/*
* SAX DEFAULTHANDLER METHODS
 */
    public void setDocumentLocator(Locator loc) {this.locator=loc;}

    public void endPrefixMapping(String prefix) throws SAXException {
	super.endPrefixMapping(prefix);
    }
    public void startPrefixMapping(String prefix, String uri) throws SAXException {
	prefixMappings.put(prefix,uri);
	super.startPrefixMapping(prefix,uri);
    }    
    
    public void startElement(String uri, String localName,
                             String qName, Attributes attributes) throws SAXException {
      // Prefers the qualified name and falls back to the local name. If both are empty, message
      // -26 is issued and the SAXException aborts the parse.
      String EName=qName.length()==0?localName:qName;
      if(EName==null || EName.length()==0) {
	module.issueMessage(-26,new Object[]{locator.toString()});
        throw new SAXException(module.getModuleInstanceNameUser()+": missing element name at "+locator.toString());
      }        
      try {
	// write the DOCTYPE if required
	if (!doctypeWritten)
	  {
	  // write the configured DOCTYPE unless the *-notation keeps the one from the input doc
	  if(!module.getParameterStringResolve("DOCTYPEDeclaration","*").trim().equals("*"))
		writer.write(module.getParameterStringResolve("DOCTYPEDeclaration",""));
	  // Set even when nothing was written here. In "*" mode the DOCTYPE was already copied by
	  // startDTD, which the parser reports before the first element.
	  doctypeWritten=true;
	  }

	writer.write("<"+EName);
	
	// write any namespace declarations recorded by startPrefixMapping
	  for(String prefix:prefixMappings.keySet()) {
	    // An empty prefix is the default namespace: prefix "" with URI U gives xmlns="U", and
	    // prefix "p" gives xmlns:p="U".
	    writer.write(" xmlns"+(prefix.length()>0?":"+prefix:"")+"=\""+prefixMappings.get(prefix)+"\"");
	  }
	// clear the hash table
	prefixMappings.clear();
      
	for(int i=0;i<attributes.getLength();i++) {
	  //Unicode map
	  String aname=attributes.getQName(i).length()==0?attributes.getLocalName(i):attributes.getQName(i);
	  String avalue=attributes.getValue(i);
	  // filter all IDs by immediate write
	  if(attributes.getType(i).equals("ID") || attributes.getType(i).equals("IDREF"))
	    {
	      // Only the exact types ID and IDREF bypass translateAttr. An attribute typed IDREFS
	      // fails this test and is translated like any other value.
	      writer.write(" "+aname+"=\""+avalue+"\"");
	      continue;    
	    }        
	  // The context names the element and the attribute. For element a with attribute href it is
	  // "@ a/@href = 'href'", and it is passed to the translator along with each character.
	  avalue=module.translateAttr(avalue,"@ "+qName+"/@"+aname+" = \'"+aname+"\'");
	  writer.write(" "+aname+"=\""+avalue+"\"");
	}
	// Start tags are always closed with ">", never written as empty elements; endElement writes a
	// separate end tag for every element.
	writer.write(">");
	
      }catch(IOException e) {
	throw new SAXException(e);
      }
    }

      
      
    public void endElement(String uri, String localName, String qName) throws SAXException {
      String EName=qName.length()==0?localName:qName;
      if(EName==null || EName.length()==0) {
	// Same check as in startElement, but the message goes straight to the logger.
	module.getLogger().message(-26,new Object[]{locator.toString()});
        throw new SAXException(module.getModuleInstanceNameUser()+": missing element name at "+locator.toString());
      }
      try{	
	writer.write("</"+EName+">");
      }catch(IOException e) {throw new SAXException(e);}
    }

public void ignorableWhitespace(char[]ch, int start,int length) throws SAXException{
  try{
    // Ignorable whitespace gets the same translation and escaping as ordinary text.
    writer.write(module.translateCDATA(ch,start,length));
  }catch(IOException e) {throw new SAXException(e);}
}
    
    
    public void processingInstruction(String target, String data) throws SAXException {
      try{
	// Target and data are joined by one space and written without translation.
	writer.write("<?"+target+" "+data+"?>");
      }catch(IOException e) {throw new SAXException(e);}
    }

    public void characters(char[] ch, int start, int length) throws SAXException {
      try{
	// Inside a CDATA section the text is written raw, because startCDATA already wrote the opening
	// delimiter. Outside one, each character is translated and escaped.
	if(!inCDATA)	
	  writer.write(module.translateCDATA(ch,start,length));
	else
	  writer.write(new String(ch,start,length));
      }catch(IOException e) {throw new SAXException(e);}
    }

    public void comment(char[] ch, int start, int length) throws SAXException {
      if(!inDTD)
	try{
	  // Comment text is written untranslated, with one space added on each side.
	  writer.write("<!-- "+new String(ch,start,length).toString()+" -->");
	}catch(IOException e) {throw new SAXException(e);}
    }
    
    public void startEntity(String name) throws SAXException {}    
    public void endEntity(String name) throws SAXException {}
    /**
     * Sets inDTD and, only in "*" mode, rebuilds the input's DOCTYPE from the event: public id P
     * and system id S give <!DOCTYPE root PUBLIC "P" "S">, S alone gives <!DOCTYPE root SYSTEM
     * "S">, and neither gives <!DOCTYPE root >. No internal-subset declarations are written.
     */
    public void startDTD(String name, String publicId, String systemId) throws SAXException {	
	inDTD=true;
	try{
// write the DOCTYPE declaration of the input only if required
if(module.getParameterStringResolve("DOCTYPEDeclaration","*").trim().equals("*"))
	writer.write("<!DOCTYPE "+name+" "+(publicId!=null?"PUBLIC \""+publicId+"\" ":systemId!=null?"SYSTEM ":"")+(systemId!=null?"\""+systemId+"\"":"")+
	  ">"+HostProperties.getLineSep());
	}catch(IOException e) {throw new SAXException(e);}        
    }
    
    public void endDTD() throws SAXException {
	inDTD=false;
    }
    
    
// handling of exceptions
    private void reportParseProblem(SAXParseException e, int level) {
	// Levels 1 (error) and 2 (fatal) set errorSeen and log -182 with the source and position.
	// Level 0 (warning) logs -27. Level 3 logs -182 with "?" positions, and only if an error was
	// seen before.
	switch (level) {
	  case 1:
	  case 2:  errorSeen=true;
		   module.getLogger().message(-182,new Object[]{inputProxy.getSystemId(),IntBox.getCached(e.getLineNumber()),IntBox.getCached(e.getColumnNumber()),e.getMessage()});
		   break;
	  case 0:
		   module.getLogger().message(-27,new Object[]{inputProxy.getSystemId(),IntBox.getCached(e.getLineNumber()),IntBox.getCached(e.getColumnNumber()),e.getMessage()});
		   break;
	  // final report
	  case 3:  if(errorSeen)
		    module.getLogger().message(-182,new Object[]{inputProxy.getSystemId(),"?","?",e.getMessage()});
		   
	}  // switch level
    }
    
    public void error(SAXParseException exception) {
	reportParseProblem(exception,1);	// errors
    }
    
    public void fatalError(SAXParseException exception) {
	reportParseProblem(exception,2);	// fatal errors
    }
    
    public void warning(SAXParseException exception) {
	reportParseProblem(exception,0);	// warnings
    }    
    
  } // private class UnicodeTranslationHandler
  
    
  /** Translate the entity names in an attribute value.
   * 
   * @param s The attribute value as a String to be processed.
   * @param context A text message that characterizes the context for messages to be reported
   * @return	The translated attribute value.
   */
 public String translateAttr(String s,String context) {
   StringBuffer b=new StringBuffer();
   // Walks the string by code point. i advances by the char count of the code point, 1 for U+0041
   // and 2 for U+1D400, so a surrogate pair is never split.
   for(int i=0;i<s.length();) {
     int ch=s.codePointAt(i);
     i+=Character.toChars(ch).length;
     String trans=getUnicodeTranslator().encodeChar(ch,true,context);
     // A result that begins with the original code point counts as untranslated and is escaped for
     // use in an attribute. Any other result is appended unescaped, and an empty result drops the
     // character.
     if(trans.length()!=0 && trans.codePointAt(0)==ch)
       trans=XMLTools.makePCDATAAttr_XML(trans);
     b.append(trans);
   }
   return b.toString();
 }
 
 /** Translate a CDATA field.
  * 
  * @param ch the characters to be processed
  * @param start the start position in the array
  * @param length the number of characters to be processed
  * @return the translated text
  */
 public String translateCDATA(char[] ch, int start,int length ) {
   StringBuffer b=new StringBuffer();
   String s=new String(ch,start,length);
   for(int i=0;i<s.length();) {
     int chInt=s.codePointAt(i);
     i+=Character.toChars(chInt).length;

     // Same walk as translateAttr, but with false as the second argument. The context holds the
     // whole text chunk, so it is repeated for every character of that chunk.
     String trans=getUnicodeTranslator().encodeChar(chInt,false,"@ CDATA='"+s+"'");
     // Unchanged characters are escaped with the text-content rule, not the attribute rule.
     if(trans.length()!=0 && trans.codePointAt(0)==chInt)
       trans=XMLTools.makePCDATA_XML(trans);
     b.append(trans);
   }
   return b.toString();
 }
 
  
 
 ///***********************************************///
  
 
  public UnicodeTranslationModule(Pipeline go){
    super(go);
  }
  
  public UnicodeTranslationModule() {
    super();
  }

  public int getVersion() {
    // Evaluates to 256, the value ValidatorModule returns as a literal.
    return (1<<8)+0;
  }

  /* (non-Javadoc)
 * @see de.lanrovia.upcast.modules.ModuleBase#getDisplayedComponentClassName()
 */
  @Override
public String getDisplayedComponentClassName() {
    return "Unicode Translation Processor";
  }

  /* (non-Javadoc)
 * @see de.lanrovia.upcast.modules.ModuleBase#getModuleUIShorthand()
 */
  @Override
public String getModuleUIShorthand() {
    return "UTP";
  }

  public String getInternalComponentClassName() {
    return "unicodetranslator";
  }
  
  protected ComponentCore.ActionResult performAction() {
    
    // Both locations are resolved before either is checked. A null proxy logs an error, and the
    // step returns CONTINUE without parsing.
    InputProxy inFile=resolveInputSource(getParameterObjectResolve("SourceFile",null));
    OutputProxy outFile=resolveOutputDestination(getParameterObjectResolve("DestinationFile",null));
    String unicodeMap=getParameterStringResolve("UnicodeTranslationMap","");
    
  if(inFile==null) {
    issueError("cannot resolve the SourceFile expression >"+getParameterObject("SourceFile","[not specified]")+"<.");
    return ComponentCore.ActionResult.CONTINUE;}
  if(outFile==null) {
    issueError("cannot resolve the DestinationFile expression >"+getParameterObject("DestinationFile","[not specified]")+"<.");
    return ComponentCore.ActionResult.CONTINUE;}

  getProgressMeter().setMessage("applying Unicode Translation Map");
  try{
    // load the translation map into the translator
    getUnicodeTranslator(1252).loadUnicodeMapFromString(unicodeMap);

    // Constructing the handler already opens the output and writes the XML declaration, which is
    // why this comes after the null checks.
    XMLProcessingConfiguration proc=new XMLProcessingConfiguration(new UnicodeTranslationHandler(this,inFile,outFile));
    proc.setEntityResolver(getPipeline().getCatalogResolver());
    proc.setUriResolver(getPipeline().getCatalogResolver());
              
    List pl=getPreferences().findPreferences("http://");
    for(int i=0;i<pl.size();i++) {
    String s=pl.get(i).toString();
    proc.setFeature(s.substring(s.lastIndexOf('\u00A7')+1),new Boolean(getParameterString(s,"true")));
    }
    
    // Set after the preference loop, so no preference can turn validation back on.
    proc.setFeature("http://xml.org/sax/features/validation",Boolean.valueOf(false));
    // The system id travels with the byte stream, so relative references in the input can resolve
    // against it.
    XMLTools.parseSAX(proc,new InputProxy(inFile.getByteStream(),inFile.getSystemId()));
    outFile.close();
  } catch(UpcastException ee) { ee.flushToLogger(getLogger());
  } catch(Exception e) { issueMessage(-181,new Object[]{outFile.getSystemId(),e});
  } finally { outFile.close(); inFile.close();}
    
    // Failures are only logged; every path through this method returns CONTINUE.
    return ComponentCore.ActionResult.CONTINUE;
  }


  @Override
public UpcastLicense.LicensingState getLicensingState(UpcastLicense license,
    ExecutionEnvironment environment) {
		// Returns FullyLicensed for any license and environment.
		return UpcastLicense.LicensingState.FullyLicensed;
	}

	
    @Override
	public void initializeConfiguration(){
      // Defaults: UTF-8 output with a 1.0 declaration, an empty map, the input's DOCTYPE kept
      // ("*"), and a destination named after the source's local base name with -utmapped.xml
      // appended.
      super.initializeConfiguration();
  	  setParameter("OutputEncoding","UTF-8");
  	  setParameter("UnicodeTranslationMap","");
  	  setParameter("XMLVersion","1.0");
  	  
  	  setParameter("SourceFile","${pipeline:SourceFile#localbasename}");
	  setParameter("DestinationFile","${pipeline:SourceFile#localbasename}-utmapped.xml");
	  
	  setParameter("DOCTYPEDeclaration","*");
    }


	// UI stuff -----------------------------------------------------------------------
    
	private XmlSerializerPanel editor=null;
	
    @Override
	public JComponent getEditorUI(Frame parent){
		// The panel is created on first request and reused afterwards. readCurrentUIValues and
		// storeCurrentUIValues skip it while it does not exist yet.
		if(editor==null) editor=new XmlSerializerPanel(parent,this);
		return editor;
	}

    @Override
	public void readCurrentUIValues(){
	    super.readCurrentUIValues();
		if(editor!=null) editor.loadParameters();
	}
    
    @Override
	public void storeCurrentUIValues(){
	    super.storeCurrentUIValues();
		if(editor!=null) editor.saveParameters();
	}


	

 } // class
