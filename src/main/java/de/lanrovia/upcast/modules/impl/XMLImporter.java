/*
 * Parses the file named by SourceFile with SAX and rebuilds it as the pipeline's document.
 * performAction resolves the input and temporarily points the pipeline's catalog resolver at a
 * configured external subset. It then builds a parser configuration from preferences and runs the
 * parse with DomBuildingHandler as handler; afterwards the subset setting is put back and the
 * input closed. The handler appends one node per SAX event under a cursor that moves down on start
 * tags and back up on end tags. It can also record tag positions as internal attributes.
 */
package de.lanrovia.upcast.modules.impl;

import de.lanrovia.security.UpcastLicense;
import de.lanrovia.upcast.Pipeline;
import de.lanrovia.upcast.core.ComponentCore;
import de.lanrovia.upcast.core.UpcastDocument;
import de.lanrovia.upcast.modules.ModuleBase;
import de.lanrovia.upcast.modules.ui.ParserSettingsPanel;
import de.lanrovia.upcast.util.namespace.QualifiedName;
import de.lanrovia.util.UpcastException;
import de.lanrovia.util.inout.InputProxy;
import de.lanrovia.util.markup.XMLProcessingConfiguration;
import de.lanrovia.util.markup.XMLTools;

import java.awt.Frame;
import java.util.List;

import javax.swing.JComponent;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.ext.DefaultHandler2;

public class XMLImporter extends ModuleBase
{
    public XMLImporter(Pipeline father)
    {
	    super(father);
	}
	public XMLImporter()
	{
	    super();
	}
	public int getVersion()
	{
	    return 0x100;
	}
	public String getDisplayedComponentClassName()
	{
	    return "XML Importer";
	}
	public String getModuleUIShorthand()
	{
	    return "XMLI";
	}
	public String getInternalComponentClassName()
	{
	    return "xmlimport";
	}
	protected ComponentCore.ActionResult performAction()
	{
	    InputProxy input = resolveInputSource(getParameterObjectResolve("SourceFile", null));
	
	    // An unresolvable source is reported but still returns CONTINUE, so the pipeline goes on
	    // without this step touching the document.
	    if (input == null)
	    {
	        issueError("cannot resolve the SourceFile expression >" + getParameterObject("SourceFile", "[not specified]") + "<.");
	        return ComponentCore.ActionResult.CONTINUE;
	    }
	
	    // The catalog resolver's external subset is changed for the length of the parse and
	    // restored in finally. Holding this lock keeps any other code that synchronizes on the
	    // same resolver object from running in between.
	    synchronized (getPipeline().getResolver())
	    {
	        InputProxy oldExternalSubsetLocation = null;
	        // Holds the resolver's previous use-external-subset flag. It is only read when a
	        // non-empty location is configured and stays false otherwise; finally hands it back
	        // together with the old location.
	        boolean that = false;
	        // Becomes true only after setExternalSubset has run, so an exception before that point
	        // leaves the resolver untouched in finally.
	        boolean subsetChanged = false;
	        try
	        {
	            XMLProcessingConfiguration config = new XMLProcessingConfiguration();
	
	            String externalSubsetLocation = getParameterStringResolve("ExternalSubsetLocation",
	                    "");
	            // A leading "!" marks an override: "!dtd/book.dtd" becomes "dtd/book.dtd" with
	            // override true. An empty value clears the subset with override false. Both
	            // branches keep the returned previous location for restoring.
	            boolean override = externalSubsetLocation.startsWith("!");
	            if (override)
	                externalSubsetLocation = externalSubsetLocation.substring(1);
	
	            if (externalSubsetLocation.equals(""))
	                oldExternalSubsetLocation = getPipeline().getCatalogResolver().setExternalSubset(null, false);
	            else
	            {
	                that = getPipeline().getCatalogResolver().isUseExternalSubset();
	                oldExternalSubsetLocation = getPipeline().getCatalogResolver().setExternalSubset(
	                        new InputProxy(externalSubsetLocation), override);
	            }
	            subsetChanged = true;
	
	            // Building the handler calls initDocument at once, so the pipeline document is
	            // reset before parsing starts; a failure there is caught below.
	            config.setImplementedHandlers(new DomBuildingHandler(this));
	            config.setEntityResolver(getPipeline().getResolver());
	            config.setUriResolver(getPipeline().getResolver());
	
	            List params = getPreferences().findPreferences(
	                    "http://");
	            for (int count = 0; count < params.size(); count++)
	            {
	                String cur = params.get(count).toString();
	                config
	                        .setFeature(
	                                cur
	                                        .substring(cur
	                                                .lastIndexOf(167) + 1),
	                                new Boolean(getParameterString(cur, "true")));
	            }
	            // Set after the preference loop, so validation stays off even if a preference
	            // turned it on.
	            config
	                    .setFeature("http://xml.org/sax/features/validation", Boolean.FALSE);
	
	            XMLTools.parseSAX(config, input);
	
	            // Reached only when parseSAX returned without throwing.
	            setPipelineVariable("rtfimport:ImporterObject", new RTFImporter(getPipeline()));
	        }
	        catch (UpcastException up)
	        {
	            // An UpcastException writes its own collected messages to the module logger; any
	            // other exception is reported through issueMessage.
	            up.flushToLogger(getLogger());
	        }
	        catch (Exception e)
	        {
	            issueMessage(-1, new Object[] { e });
	        }
	        finally
	        {
	            // The previous external subset is restored on every path once it was changed.
	            if (subsetChanged)
	                getPipeline().getCatalogResolver().setExternalSubset(oldExternalSubsetLocation, that);
	            // Runs on every path, including failed parses.
	            input.close();
	        }
	    }
	
	    return ComponentCore.ActionResult.CONTINUE;
	}
	
	public UpcastLicense.LicensingState getLicensingState(de.lanrovia.security.UpcastLicense license,
	                                        ModuleBase.ExecutionEnvironment env)
	{
	    // Returns FullyLicensed whatever the licence or environment.
	    return UpcastLicense.LicensingState.FullyLicensed;
	}
	
	public void initializeConfiguration()
	{
	    super.initializeConfiguration();
	    setParameter("SourceFile", "");
	    // Off by default, so no position attributes are written unless this is enabled.
	    setParameter("AttachLocatorInfo", Boolean.FALSE);
	}
	/**
	 * Mirrors SAX events into the pipeline's document. currentNode is the insertion point, and
	 * line and column hold where the previous event ended, which becomes the start position of the
	 * next tag.
	 */
	private class DomBuildingHandler extends DefaultHandler2
	{
	    public DomBuildingHandler(XMLImporter that) throws Exception
	    {
	        this.that = that;
	        this.document = this.that.getPipeline().getUpcastDocument();
	        document.initDocument();
	        // The cursor starts at the document node, so the first start tag becomes the root
	        // element.
	        currentNode = document.getDocument();
	        // Read once per parse, so a change to the parameter during parsing has no effect.
	        attachLocator = that.getParameterBoolean(
	                "AttachLocatorInfo", false);
	    }
	
	    private Locator locator = null;
	    XMLImporter that;
	    UpcastDocument document = null;
	    Node currentNode = null;
	    boolean inCdata = false;
	    private boolean attachLocator = false;
	    /**
	     * Example: if text ends at 4:10 and the next start tag is reported at 4:25, that element
	     * gets starttag-start 4:10 and starttag-end 4:25, and line/column then move to 4:25.
	     */
	    int line = 0;
	    int column = 0;
	
	    public void setDocumentLocator(Locator locator)
	    {
	        this.locator = locator;
	    }
	
	    public void endDocument() throws SAXException
	    {
	        super.endDocument();
	        // Only the document start and end events depend on attachLocator to update the
	        // position; all other events update it whenever a locator exists.
	        if (locator != null && attachLocator)
	        {
	            line = locator.getLineNumber();
	            column = locator.getColumnNumber();
	        }
	    }
	
	    public void startDocument() throws SAXException
	    {
	        super.startDocument();
	        if (locator != null && attachLocator)
	        {
	            line = locator.getLineNumber();
	            column = locator.getColumnNumber();
	        }
	    }
	
	    public void startElement(String namespaceURI, String localName,
	            String qName, Attributes attrs) throws SAXException
	    {
	        try
	        {
	            // Namespace URI and local name are resolved through the document's namespace
	            // manager from all three SAX names.
	            QualifiedName name = new QualifiedName(document.getNamespaceManager(),
	                    namespaceURI, qName, localName);
	
	            // start a new element
	            currentNode = currentNode.appendChild(document.createElement(name
	                    .getNamespaceUri(), name.getLocalName()));
	            // The cast holds because currentNode was just set to the newly appended element,
	            // which is also where its children will go.
	            Element currentActiveElement = (Element) currentNode;
	
	            // Each attribute gets its own QualifiedName, so it keeps its namespace on the
	            // element.
	            for (int count = 0; count < attrs.getLength(); count++)
	            {
	                QualifiedName attrName = new QualifiedName(document
	                        .getNamespaceManager(), attrs.getURI(count),
	                        attrs.getQName(count), attrs.getLocalName(count));
	                String value = attrs.getValue(count);
	
	                document.setNamespacedAttribute(currentActiveElement, attrName
	                        .getNamespaceUri(), attrName.getLocalName(), value);
	            }
	
	            // The start position is where the previous event ended and the end position is the
	            // locator's current position; both are stored as strings.
	            if (locator != null && attachLocator)
	            {
	                document.setInternalAttribute(currentActiveElement,
	                        "starttag-start-line", "" + line);
	                document.setInternalAttribute(currentActiveElement,
	                        "starttag-start-col", "" + column);
	                document.setInternalAttribute(currentActiveElement,
	                        "starttag-end-line", ""
	                                + locator.getLineNumber());
	                document.setInternalAttribute(currentActiveElement,
	                        "starttag-end-col", ""
	                                + locator.getColumnNumber());
	                line = locator.getLineNumber();
	                column = locator.getColumnNumber();
	            }
	        }
	        catch (Exception e)
	        {
	            // Wrapping aborts the parse, so parseSAX throws and performAction's catch reports
	            // it.
	            throw new SAXException(e);
	        }
	    }
	
	    public void endElement(String namespaceURI, String localName, String qName)
	            throws SAXException
	    {
	        // currentNode is the element being closed here because end tags pair with the start
	        // tags that moved the cursor down.
	        if (locator != null && attachLocator)
	        {
	            document
	                    .setInternalAttribute((Element) currentNode,
	                            "endtag-start-line", "" + line);
	            document
	                    .setInternalAttribute((Element) currentNode,
	                            "endtag-start-col", "" + column);
	            document.setInternalAttribute((Element) currentNode,
	                    "endtag-end-line", "" + locator.getLineNumber());
	            document.setInternalAttribute((Element) currentNode,
	                    "endtag-end-col", ""
	                            + locator.getColumnNumber());
	            line = locator.getLineNumber();
	            column = locator.getColumnNumber();
	        }
	        // After the root's end tag the cursor is back on the document node.
	        currentNode = currentNode.getParentNode();
	    }
	
	    public void ignorableWhitespace(char[] ch, int start, int length)
	            throws SAXException
	    {
	        // Resolved on every call. Whitespace is kept only when the parameter is explicitly
	        // false; by default it is dropped.
	        if (that.getParameterBooleanResolve(
	                "DiscardIgnorableWhitespace", true) == false)
	        {
	            currentNode.appendChild(document.createTextNode(new String(ch,
	                    start, length).toString().intern()));
	        }
	        if (locator != null)
	        {
	            line = locator.getLineNumber();
	            column = locator.getColumnNumber();
	        }
	    }
	
	    public void processingInstruction(String target, String data)
	            throws SAXException
	    {
	        currentNode.appendChild(document.createProcessingInstruction(target, data));
	        if (locator != null)
	        {
	            line = locator.getLineNumber();
	            column = locator.getColumnNumber();
	        }
	    }
	
	    public void characters(char[] ch, int start, int length) throws SAXException
	    {
	        // inCdata is set by startCDATA and endCDATA, so text inside a CDATA section becomes a
	        // CDATA node and not a plain text node.
	        if (!inCdata)
	            currentNode.appendChild(document.createTextNode(new String(ch, start,
	                    length).toString().intern()));
	        else
	            currentNode.appendChild(document.createCDataSection(new String(ch, start,
	                    length).toString().intern()));
	        if (locator != null)
	        {
	            line = locator.getLineNumber();
	            column = locator.getColumnNumber();
	        }
	    }
	
	    public void comment(char[] ch, int start, int length) throws SAXException
	    {
	        currentNode.appendChild(document.createComment(new String(ch, start, length)
	                .toString().intern()));
	        if (locator != null)
	        {
	            line = locator.getLineNumber();
	            column = locator.getColumnNumber();
	        }
	    }
	
	    public void startCDATA() throws SAXException
	    {
	        // Only switches the node type used by characters; nothing is appended.
	        inCdata = true;
	        if (locator != null)
	        {
	            line = locator.getLineNumber();
	            column = locator.getColumnNumber();
	        }
	    }
	
	    public void endCDATA() throws SAXException
	    {
	        inCdata = false;
	        if (locator != null)
	        {
	            line = locator.getLineNumber();
	            column = locator.getColumnNumber();
	        }
	    }
	
	    public void startEntity(String name) throws SAXException
	    {
	        // The entity events add no nodes; they only move the recorded position forward.
	        super.startEntity(name);
	        if (locator != null)
	        {
	            line = locator.getLineNumber();
	            column = locator.getColumnNumber();
	        }
	    }
	
	    public void endEntity(String name) throws SAXException
	    {
	        super.endEntity(name);
	        if (locator != null)
	        {
	            line = locator.getLineNumber();
	            column = locator.getColumnNumber();
	        }
	    }
	
	    public void skippedEntity(String name) throws SAXException
	    {
	        super.skippedEntity(name);
	        if (locator != null)
	        {
	            line = locator.getLineNumber();
	            column = locator.getColumnNumber();
	        }
	    }
	
	    public void unparsedEntityDecl(String name, String publicId, String systemId,
	            String notationName) throws SAXException
	    {
	        super.unparsedEntityDecl(name, publicId, systemId, notationName);
	        if (locator != null)
	        {
	            line = locator.getLineNumber();
	            column = locator.getColumnNumber();
	        }
	    }
	}
	
	private ParserSettingsPanel editorUI = null;

	public JComponent getEditorUI(Frame owner)
	{
	    // Built on first request and reused; readCurrentUIValues and storeCurrentUIValues skip the
	    // panel until it exists.
	    if (editorUI == null)
	    {
	        editorUI = new ParserSettingsPanel(owner, this);
	    }
	    return editorUI;
	}
	
	public void readCurrentUIValues()
	{
	    super.readCurrentUIValues();
	    if (editorUI != null)
	        editorUI.loadParameters();
	}
	
	public void storeCurrentUIValues()
	{
	    super.storeCurrentUIValues();
	    if (editorUI != null)
	        editorUI.saveParameters();
	}
}
