/*
 * Converts an internal document tree into element, text, comment and instruction events that
 * subclasses write through the abstract write methods. performAction runs a depth-first visitNode
 * walk between beginOutput and endOutput. The walk maps internal tables, rows and cells to HTML,
 * CALS or native markup by table model, drops items, sections and paragraphs without visual
 * content, and copies or relinks image files. Each emitted start tag pushes a FormatState on
 * styleStack and an attribute set on attributeStack, and endElement pops both, so start and end
 * calls must pair in nested order. reset compiles the SerializationFilter program and seeds the
 * stacks, so it must run before each walk.
 */
package de.lanrovia.upcast.modules.impl.util;

import de.lanrovia.common.Constants;
import de.lanrovia.upcast.Pipeline;
import de.lanrovia.upcast.core.ComponentCore;
import de.lanrovia.upcast.core.UpcastDocument;
import de.lanrovia.upcast.modules.ModuleBase;
import de.lanrovia.upcast.modules.impl.CssExporter;
import de.lanrovia.upcast.modules.impl.RTFImporter;
import de.lanrovia.upcast.rtf.RTFStyle;
import de.lanrovia.upcast.upl.prg.AbstractUplException;
import de.lanrovia.upcast.upl.util.Context;
import de.lanrovia.upcast.upl.util.UPLRunner;
import de.lanrovia.upcast.util.namespace.QualifiedName;
import de.lanrovia.util.IntBox;
import de.lanrovia.util.Pair;
import de.lanrovia.util.UnitConverter;
import de.lanrovia.util.UpcastException;
import de.lanrovia.util.Utility;
import de.lanrovia.util.inout.DiskFile;
import de.lanrovia.util.log.LogEvent;
import de.lanrovia.util.log.StaticLogger;
import de.lanrovia.util.style.CSS2Parser;
import de.lanrovia.util.style.CSSProperties;
import de.lanrovia.util.style.CSSPropertyFilter;
import de.lanrovia.util.style.val.CSSValue;
import de.lanrovia.util.sys.HostProperties;

import java.io.File;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Subclasses supply the output side: the write methods receive fully built names and SAX attribute
 * sets, and getDestDir and getSourceDir give the directories used when image files are copied or
 * relinked. All traversal, table restructuring and style-to-attribute work stays in this class and
 * is driven from performAction.
 */
public abstract class XMLExporterBase extends ModuleBase
{
    /**
     * Stack used for attributeStack: pop is declared synchronized, and both overrides hand
     * straight through to java.util.Stack, so behaviour otherwise matches a plain Stack.
     */
    private class SyncStack extends Stack
    {
        @Override
        public synchronized Object pop()
        {
            return super.pop();
        }
        @Override
        public Object push(Object obj)
        {
            return super.push(obj);
        }
    }

    /**
     * Accepted values of the LinkedImagesHandling parameter, matched case-insensitively in the
     * image branch of visitNode; "update" is the default when the parameter is absent, and any
     * unrecognised value is also treated as "update".
     */
    public static final String kLinkedImageDiscardParamValue        = "discard";
    public static final String kLinkedImageCopyParamValue           = "copy";
    public static final String kLinkedImageCopyReplaceParamValue    = "copyreplace";
    public static final String kLinkedImageKeepParamValue           = "keep";
    public static final String kLinkedImageUpdateParamValue         = "update";
    /**
     * Accepted values of the EmbeddedImagesHandling parameter, matched case-insensitively; "copy"
     * is the default, and a value matching none of these constants leaves the image reference at
     * its specified source, as "internal" does, without the temp-file call.
     */
    public static final String kEmbeddedImageDiscardParamValue      = "discard";
    public static final String kEmbeddedImageCopyParamValue         = "copy";
    public static final String kEmbeddedImageCopyReplaceParamValue  = "copyreplace";
    public static final String kEmbeddedImageInternalTreeParamValue = "internal";

    /**
     * Importer whose style table supplies class styles, paragraph style names and the stylesheet;
     * it is read from the pipeline variable in reset and stays null when no importer stored it, a
     * case buildAttributes checks before looking up class styles.
     */
    protected RTFImporter rtfImporter = null;

    /**
     * Number of nodes visited so far in the current walk; each visitNode call increments it and
     * passes it to the progress meter, and reset sets it back to 0.
     */
    private long progressCount = 0;

    /**
     * One Boolean per open HTML table or CALS tgroup telling whether a thead (here) or tbody (next
     * field) is currently open, so rows can close one section and open the other; entries are
     * pushed when the table or group opens and popped when it closes.
     */
    private Stack theadOpenStack = new Stack();
    private Stack tbodyOpenStack = new Stack();
    /**
     * Enclosing internal table elements, innermost on top; emitCalsGroup reads the top entry for
     * the column count and width attributes when a header row forces a new tgroup.
     */
    private Stack tableNodeStack = new Stack();
    /**
     * Per-table column counter for CALS cells: a table pushes 0, each CALS row resets the top to 0
     * and each CALS cell increments it before use, so the first cell in a row is named col1. reset
     * seeds a base 0.
     */
    private Stack<Integer> colIndexStack = new Stack<Integer>();

    /**
     * Cumulative list indent of the current nesting level, top entry used by
     * RTFStyle.adjustListIndent for paragraphs and HTML tables; reset seeds 0, each list pushes
     * its parent value plus its own left margin, and each cell pushes 0 so indentation restarts
     * inside table cells.
     */
    private Stack indentStack = new Stack();

    /**
     * Passed as the strict argument of hasVisualContent; updateConfiguration sets it to false,
     * which makes every element count as visible.
     */
    private boolean textContentFlag = true;
    
    /**
     * Table output models; toString gives "HTML", "CALS" and "native", and both parameter parsing
     * sites upper-case the text before valueOf, so any case of these three names is accepted while
     * any other text makes valueOf throw IllegalArgumentException.
     */
    public static enum TableModel 
    {
        HTML   { public String toString() { return name(); } }, 
        CALS   { public String toString() { return name(); } }, 
        NATIVE { public String toString() { return "native"; } }
    };

    /**
     * Model used for the table currently being visited; the table branch overwrites it from the
     * table's own attribute or the TableModel parameter and restores the outer value afterwards,
     * so nested tables may use different models.
     */
    private TableModel tableModel = TableModel.HTML;
    /**
     * Passed as element_content_flag to hasVisualContent; when true, an inline whose own property
     * 208 is "none" is not rejected by that check.
     */
    private boolean elementContentFlag = true;
    
    /**
     * Attribute set of every open output element, innermost on top; emitStartElement pushes the
     * set built before filtering and endElement pops it and hands it to writeElement.
     */
    private SyncStack attributeStack = new SyncStack();
    
    /**
     * Counter saved before and restored after each section, so whatever value content inside a
     * section leaves behind does not carry over to following siblings; reset sets it to 0.
     */
    private int sectionCounter = 0;
    protected String diffStyleName = "diffStyle";
    
    /**
     * Converter for lengths written into width attributes; updateConfiguration replaces it with
     * one built from the OutputResolution parameter, default 96.
     */
    protected UnitConverter unitConverter = new UnitConverter();

    /**
     * Cached qualified-name prefixes including the trailing colon, for example "uci:"; each is
     * null until its getter first asks the namespace manager, and reset sets them back to null so
     * a new document gets its own prefixes.
     */
    String internalPrefix = null;  // "uci"
    String cssPrefix = null;       // "css"
    String cssOverridePrefix = null;       // "csso"
    String cssClassPrefix = null;  // "cssc"
    String htmlPrefix = null;      // "html"
    String xlinkPrefix = null;     // "xlink"
    String xsiPrefix = null;       // "xsi"
    String unusedPrefix = null;
    String calsPrefix = null;

    /**
     * Formatting context of every open output element: reset seeds it with a base FormatState,
     * emitStartElement pushes one per element and endElement pops it, and buildAttributes takes
     * the top entry's combined style as the element's full style.
     */
    private StyleStack styleStack = new StyleStack();
    
    /**
     * UPL program built from the SerializationFilter parameter in reset and evaluated against each
     * start tag; cleanup drops it.
     */
    private UPLRunner serializationRunner = null;
    /**
     * True when SerializationFilter is not blank; when false, emitStartElement writes the built
     * names and attributes without building a test element.
     */
    private boolean serializationFilterActive = true;
    
    public XMLExporterBase(Pipeline pipeline)
    {
        super(pipeline);
    }

    public XMLExporterBase()
    {
        super();
    }

    @Override
    public void reset()
    {
        super.reset();
        
        // Pipeline variable filled by the importer; the cast fails with ClassCastException if the
        // variable holds another type, and the default null is kept when it is absent.
        rtfImporter = (RTFImporter) getPipelineVariable("rtfimport:ImporterObject", null);
        
        progressCount = 0;

        indentStack = new Stack();
        // Base indent of 0 so the first list or table peek finds a value; without it peek would
        // throw EmptyStackException.
        indentStack.push(IntBox.getCached(0));

        attributeStack = new SyncStack();
        
        styleStack = new StyleStack();
        // Base formatting state built from the pipeline and importer; emitStartElement chains
        // every new FormatState to the current top, so this entry is the root of all combined
        // styles.
        styleStack.push(FormatState.create(getPipeline(), rtfImporter));
        
        sectionCounter = 0;
        
        colIndexStack.clear();
        // Base column counter for rows that appear outside any table; tables push their own
        // counter on top.
        colIndexStack.push(0);
        
        // Cached prefixes are cleared only when a namespace manager exists; otherwise message -177
        // is issued and the old values remain.
        if (getDoc()!=null && getDoc().getNamespaceManager()!=null)
        {
            calsPrefix = null;
            cssClassPrefix = null;
            cssPrefix = null;
            cssOverridePrefix = null;
            htmlPrefix = null;
            internalPrefix = null;
            xlinkPrefix = null;
            unusedPrefix = null;
            xsiPrefix = null;
        }
        else
        {
            issueMessage(-177, null);
        }

        // init serialization filter
        serializationRunner = new UPLRunner(getPipeline().getBaseFile(),getPipeline().getCatalogResolver(),getFilter(),getLogger());
        // The filter program is compiled against this document's DOM with this module as context;
        // a compile failure of either kind is rethrown as UpcastException with event -167, which
        // aborts reset.
        try
        {
            serializationRunner.start( getParameterStringResolve("SerializationFilter", ""), new Context(getDoc().getDocument(), this, serializationRunner, true) );
        }
        catch (AbstractUplException ue)
        {
            throw new UpcastException(new LogEvent(-167, new Object[]{"cannot compile serialization filter specification: "+ue.toString()}));
        }
        catch (java.lang.IllegalArgumentException iae)
        {
            throw new UpcastException(new LogEvent(-167, new Object[]{"cannot compile serialization filter specification: "+iae.toString()}));
        }
        // A blank filter string still compiles above but switches filtering off; for example
        // SerializationFilter set to "  " makes trim() empty, so emitStartElement writes
        // attributes exactly as buildAttributes produced them.
        serializationFilterActive = !getParameterStringResolve("SerializationFilter", "").trim().equals("");
    }

    @Override
    public int getVersion()
    {
        return 0;
    }
    
    @Override
    public String getModuleUIShorthand()
    {
        return null;
    }

    @Override
    public void cleanup()
    {
        super.cleanup();
        
        attributeStack = new SyncStack();

        theadOpenStack = new Stack();
        tbodyOpenStack = new Stack();
        tableNodeStack = new Stack();
        
        colIndexStack = new Stack<Integer>();
        
        indentStack = new Stack();
        
        styleStack = new StyleStack();
        
        serializationRunner = null;
    }
    
    @Override
    protected ComponentCore.ActionResult performAction()
    {
        if (this.getDoc().getDocument().getDocumentElement() != null)
        {
            try
            {
                beginOutput();
                visitNode(getDoc().getDocument());
                endOutput();
            }
            catch (Exception e)
            {
                e.printStackTrace();
                (new UpcastException(e)).flushToLogger(getLogger());
            }
        
        }
        else
        {
            (new UpcastException( new LogEvent(-177, (Object[]) null))).flushToLogger(getLogger());
        }
        return ComponentCore.ActionResult.CONTINUE;
    }

    /**
     * Recursive core of the export: dispatches on node type and, for internal-namespace elements,
     * on local name, emitting zero, one or several output elements per input node and recursing
     * through visitChildren. Every branch that calls emitStartElement calls endElement for the
     * same names after the children, keeping styleStack and attributeStack balanced. Nodes whose
     * branch decides there is nothing visible return without emitting, which also skips their
     * whole subtree.
     */
    final protected void visitNode(Node node) throws UpcastException
    {
        RTFStyle classStyle;
        RTFStyle diffStyle;
        String   newNamespaceURI;
        String   newLocalName;
        String   newNodeName;

        // The node's character style serves as classStyle and its paragraph style as diffStyle for
        // the emitted element; both are later turned into CSS attributes by buildAttributes.
        classStyle = getDoc().getXNode(node).getCharacterStyle();
        diffStyle  = getDoc().getXNode(node).getParagraphStyle();
        
        // *************************************************************************************
        
        if (diffStyle == null) diffStyle = new RTFStyle(rtfImporter);
        if (classStyle == null) classStyle = new RTFStyle(rtfImporter);
        
        // *************************************************************************************

        progressCount++;
        // The meter receives the running node count, not a fraction; the count also includes nodes
        // that end up not being emitted.
        getProgressMeter().setValue(progressCount);
        
        // On a stop request the node and its subtree are skipped; ancestors still close their
        // elements as the recursion unwinds, so the output stays balanced.
        if (getPipeline().isStopRequested())
        {
            onUpdate();
            return;
        }
        
        switch (node.getNodeType())
        {
            case Node.ELEMENT_NODE:
                Element e;
                String elementName;
                String localName;

                e = (Element) node;
                localName = e.getLocalName();
                elementName = e.getNodeName();
                
                // Root element: the namespace declarations are added as extra attributes here
                // because the rest of the walk emits qualified names that rely on them.
                if (e == this.getDoc().getDocument().getDocumentElement())
                {
                    Stack root_attrs = new Stack();
                    // For an internal document root, calling the prefix getters registers their
                    // namespaces with the namespace manager, so they appear in the prefix map read
                    // below.
                    if (e.getNamespaceURI() != null && e.getNamespaceURI().equals( "http://www.vendor.example/namespace/2006/upcast-internal" ) && localName.equals( "document" ))
                    {
                        // make sure all prefixes exist before the namespace declarations are collected
                        this.getCalsPrefix();
                        this.getCssClassPrefix();
                        this.getCssPrefix();
                        this.getCssOverridePrefix();
                        this.getHtmlPrefix();
                        this.getInternalPrefix();
                        this.getXlinkPrefix();

                        // Under the native table model the root also gets an xsi:schemaLocation
                        // attribute; getXsiPrefix registers the xsi namespace before the map is
                        // read.
                        if (tableModel == TableModel.NATIVE) root_attrs.push( new Pair<String,Object>( this.getXsiPrefix()+"schemaLocation", "http://www.vendor.example/namespace/2006/upcast-internal http://schema.vendor.example/upcast-internal/1.0/uci.xsd") );
                    }
                    // Each prefix in the map becomes one declaration: "#default" gives "xmlns",
                    // any prefix starting with "xml" (which includes "xmlns") is skipped, and
                    // every other prefix p gives "xmlns:p". For example a map of uci and #default
                    // yields xmlns:uci and xmlns.
                    HashMap namespaceMap = this.getDoc().getNamespaceManager().getPrefixToUriMap();
                    
                    for (Object key : namespaceMap.keySet()) 
                    {
                        String prefix = key.toString();
                        String ns = namespaceMap.get(prefix).toString();
                        if (!prefix.equals("#default"))
                        {
                            if (!prefix.startsWith("xmlns") && !prefix.startsWith("xml"))                                    
                            {
                                root_attrs.push( new Pair<String,Object>("xmlns:" + prefix, ns) );
                            }
                        }
                        else
                        {
                                root_attrs.push( new Pair<String,Object>("xmlns", ns) );
                        }
                    }
                    // The root keeps its own names; the return after endElement stops it from
                    // falling into the internal-namespace dispatch below.
                    this.emitStartElement(node, e.getNamespaceURI(), localName, elementName, root_attrs, diffStyle, classStyle);
                    visitChildren(node);
                    endElement(e.getNamespaceURI(), localName, elementName);
                    return;
                }
                
                // Only elements in the internal namespace are restructured; elements in any other
                // namespace, or with none, go to the final pass-through branch.
                if (e.getNamespaceURI() != null && e.getNamespaceURI().equals( "http://www.vendor.example/namespace/2006/upcast-internal" ))
                {
                    if (localName.equals("part"))
                    {
                        newNamespaceURI = "http://www.vendor.example/namespace/2006/upcast-internal";
                        newLocalName = localName;
                        newNodeName = elementName;
                        String partType = "";
                        
                        
                            // The part is emitted with a clone of its character style, so the
                            // FormatState pushed for it holds a separate instance from the one
                            // attached to the node; a failing clone aborts with UpcastException.
                            try     { classStyle = (RTFStyle) classStyle.clone(); }
                            catch(Exception ce) { throw new UpcastException(ce); }

                        
                        this.emitStartElement(node, newNamespaceURI, newLocalName, newNodeName, null, diffStyle, classStyle);
                        visitChildren(node);
                        endElement(newNamespaceURI, newLocalName, newNodeName);
                    }
                    else
                    if (localName.equals("table"))
                    {
                        // localName and nodeName stay
                        newNamespaceURI = "http://www.vendor.example/namespace/2006/upcast-internal";
                        newLocalName = localName;
                        newNodeName = elementName;
                        // The outer model is saved so it can be restored after this table, and a
                        // per-table column counter and the table node are pushed; both are popped
                        // after the switch on every model.
                        TableModel outerTableModel = tableModel;
                        Stack table_attrs = new Stack(); 
                        String rawClass;

                        rawClass = UpcastDocument.getInternalAttributeOrDefault((Element)node, "rawclass", null);

                        // The table's internal table-model attribute wins over the TableModel
                        // parameter; for example "cals" upper-cases to CALS. Unknown text throws
                        // IllegalArgumentException out of the walk, which performAction logs.
                        tableModel = TableModel.valueOf(UpcastDocument.getInternalAttributeOrDefault(e, "table-model", this.getParameterString("TableModel", TableModel.HTML.toString()) ).toUpperCase());
                        colIndexStack.push(0);
                        tableNodeStack.push(node);

                        switch (tableModel)
                        {
                            // Native model: the table keeps its internal names and gets no extra
                            // attributes, and rows and cells below are likewise passed through
                            // unchanged.
                            case NATIVE:
                                this.emitStartElement(node, newNamespaceURI, newLocalName, newNodeName, table_attrs, diffStyle, classStyle);
                                visitChildren(node);
                                endElement(newNamespaceURI, newLocalName, newNodeName);
                                break;

                            case CALS:
                            {
                                // CALS frame defaults to "all" when the internal frame attribute
                                // is empty, and rawclass becomes tabstyle with spaces replaced.
                                String tmp_frame = "all";
                                if (UpcastDocument.getInternalAttribute(e,"frame").length() != 0) tmp_frame = UpcastDocument.getInternalAttribute(e,"frame");
                                table_attrs.push( new Pair<String,Object>(this.getCalsPrefix()+"frame", tmp_frame) );
                                if (rawClass != null) table_attrs.push( new Pair<String,Object>(this.getCalsPrefix()+"tabstyle", replaceSpacesWithNbsp(rawClass)) );
                                newNamespaceURI = "http://www.vendor.example/namespace/2006/upcast-cals";
                                newLocalName = "table";
                                newNodeName = this.getCalsPrefix()+"table";

                                // The cals:table element wraps one or more tgroups: the first is
                                // opened here with its colspecs, header rows may close and reopen
                                // groups while children are visited, and the last open group is
                                // closed before cals:table ends.
                                this.emitStartElement(node, newNamespaceURI, newLocalName, newNodeName, table_attrs, diffStyle, classStyle);
                                
                                this.emitCalsGroup( (Element)tableNodeStack.peek(), true, table_attrs, diffStyle, classStyle );
                                
                                visitChildren(node);

                                this.emitCalsGroup( (Element)tableNodeStack.peek(), false, table_attrs, diffStyle, classStyle );

                                endElement(newNamespaceURI, newLocalName, newNodeName);
                            }
                            break;
                            
                            case HTML:
                            default:
                            {
                                String tablehalign = UpcastDocument.getInternalAttribute(e, "halign");
                                // HTML tables inherit the list indent of the surrounding level
                                // through adjustListIndent, which yields a separate style that the
                                // halign rules below modify.
                                RTFStyle tableStyle = RTFStyle.adjustListIndent(((Integer) indentStack.peek()).intValue(), diffStyle, classStyle);

                                // Horizontal alignment edits paragraph properties 36 and 37 of
                                // tableStyle: left sets 37 to Integer.MIN_VALUE; right sets 36 to
                                // Integer.MIN_VALUE and 37 to -70; center sets both to
                                // Integer.MIN_VALUE; any other value leaves the adjusted style
                                // untouched.
                                if (tablehalign.equals("left")) 
                                {
                                    tableStyle.putInt(tableStyle.getParagraphMap(), CSSProperties.translateToName(37),  Integer.MIN_VALUE);
                                }
                                else 
                                if (tablehalign.equals("right")) 
                                {
                                    tableStyle.putInt(tableStyle.getParagraphMap(), CSSProperties.translateToName(36),   Integer.MIN_VALUE);
                                    tableStyle.putInt(tableStyle.getParagraphMap(), CSSProperties.translateToName(37),     -70);
                                }
                                else
                                if (tablehalign.equals("center")) 
                                {
                                    tableStyle.putInt(tableStyle.getParagraphMap(), CSSProperties.translateToName(36),   Integer.MIN_VALUE);
                                    tableStyle.putInt(tableStyle.getParagraphMap(), CSSProperties.translateToName(37),    Integer.MIN_VALUE);
                                }

                                
                                String tmp_frame = UpcastDocument.getInternalAttribute(e, "frame");
                                // Internal frame values map to HTML frame values: top to above,
                                // bottom to below, topbot to hsides, all to box, sides to vsides,
                                // none to void; an empty or other value adds no frame attribute.
                                if (tmp_frame != null && tmp_frame.length()>0 )
                                {
                                    if (tmp_frame.equals("top")) table_attrs.push( new Pair<String,String>(this.getHtmlPrefix()+"frame", "above") );
                                    else if (tmp_frame.equals("bottom")) table_attrs.push( new Pair<String,String>(this.getHtmlPrefix()+"frame", "below") );
                                    else if (tmp_frame.equals("topbot")) table_attrs.push( new Pair<String,String>(this.getHtmlPrefix()+"frame", "hsides") );
                                    else if (tmp_frame.equals("all")) table_attrs.push( new Pair<String,String>(this.getHtmlPrefix()+"frame", "box") );
                                    else if (tmp_frame.equals("sides")) table_attrs.push( new Pair<String,String>(this.getHtmlPrefix()+"frame", "vsides") );
                                    else if (tmp_frame.equals("none")) table_attrs.push( new Pair<String,String>(this.getHtmlPrefix()+"frame", "void") );
                                }
                                // Width comes from property 34 of tableStyle, rendered with unit
                                // id 8 and precision 0 and with its last two characters dropped;
                                // if the property is missing or rendering fails, the exception is
                                // swallowed and no width attribute is added.
                                try
                                {
                                    String tmp_width = tableStyle.getCssValueFor(34).getAsString(8, 0);
                                    table_attrs.push( new Pair<String,String>(this.getHtmlPrefix()+"width", tmp_width.substring(0, tmp_width.length()-2) ) );
                                }
                                catch (Exception ex) {}

                                // put the RTF table class into the HTML class attribute
                                if (rawClass != null) table_attrs.push(new Pair<String,String>( this.getHtmlPrefix()+"class" , replaceSpacesWithNbsp( rawClass ) ));

                                    
                                newNamespaceURI = "http://www.w3.org/HTML/1998/html4";
                                newLocalName = "table";
                                newNodeName = this.getHtmlPrefix()+"table";

                                // The HTML table element carries tableStyle, including the indent
                                // and alignment edits, while rows and cells below use their own
                                // node styles; the two false entries mean neither thead nor tbody
                                // is open yet.
                                this.emitStartElement(node, newNamespaceURI, newLocalName, newNodeName, table_attrs, diffStyle, tableStyle);
                                theadOpenStack.push(false);
                                tbodyOpenStack.push(false);

                                // *************************************************************************************
                                
                                Stack table_col_attrs = null;
                                
                                // Column width data is read from three parallel internal
                                // attributes; the same index into each gives the absolute width,
                                // percent width and preferred unit for one column.
                                String colwidths = UpcastDocument.getInternalAttribute((Element)node, "tablecolwidths");
                                String colwidthspercent = UpcastDocument.getInternalAttribute((Element)node, "tablecolwidths-percent");
                                String colwidthspreferredunits = UpcastDocument.getInternalAttribute((Element)node, "tablecolwidths-preferred-units");
                                
                                // A colgroup is written only when tablecolwidths is non-empty; it
                                // has no source node and no diff or class style, so its attributes
                                // come from the combined style on top of styleStack.
                                if (colwidths != null && colwidths.length() > 0)
                                {
                                    newNamespaceURI = "http://www.w3.org/HTML/1998/html4";
                                    newLocalName = "colgroup";
                                    newNodeName = this.getHtmlPrefix()+"colgroup";
                                    
                                    this.emitStartElement(null, newNamespaceURI, newLocalName, newNodeName, null, null, null);

                                    String colNoToken;
                                    String colWidthValuePX = null;
                                    String colWidthValueABS = null;
                                    String colWidthValuePCT = null;
                                    String colWidthValueOTHER = null;
                                    
                                    int colNo = 1;
                                    
                                    // getMangledComponent returns the component at a zero-based
                                    // index and null past the end, so the loop emits one col per
                                    // component; colNo is one-based for naming.
                                    while((colNoToken = de.lanrovia.util.Utility.getMangledComponent(colNo-1, colwidths)) != null)
                                    {
                                        String tmpColWidthPCT = de.lanrovia.util.Utility.getMangledComponent(colNo-1, colwidthspercent);
                                        String tmpColWidthOTHER = de.lanrovia.util.Utility.getMangledComponent(colNo-1, colwidthspreferredunits);
                                        
                                        // An empty component marks a column without a fixed width:
                                        // both the HTML width and the percent width become "*".
                                        if (colNoToken.length() == 0)
                                        {
                                           colWidthValuePX = "*";
                                           tmpColWidthPCT = "*";
                                        }
                                        else
                                        {
                                            try 
                                            {     
                                                // Components are parsed with Integer.parseInt, so
                                                // "1440" converts while "12.5" or other non-integers
                                                // throw and yield "*". The absolute width converts
                                                // from unit 5 to the CSS unit and precision
                                                // configured for property 92.
                                                double tmpLen = Integer.parseInt(colNoToken);
                                                colWidthValueABS = unitConverter.convertString(tmpLen, 5,
                                                                getPipeline().getCssUnitsMap().getUnitId(CSSProperties.translateToName(92)),
                                                                getPipeline().getCssUnitsMap().getUnitPrecision(CSSProperties.translateToName(92)));
                                            }
                                            catch (Exception ne) 
                                            { 
                                                colWidthValueABS = "*";
                                            }
                                            try 
                                            {     
                                                double tmp_len = Integer.parseInt(colNoToken);
                                                // The HTML width converts the same integer from unit
                                                // 5 to unit 8 with precision 0 and drops the
                                                // trailing "px"-length suffix; any failure also
                                                // yields "*".
                                                String tmpPX = unitConverter.convertString(tmp_len, 5, 8, 0);
                                                colWidthValuePX = tmpPX.substring(0, tmpPX.length()-"px".length());
                                            }
                                            catch (Exception ne) 
                                            { 
                                                colWidthValuePX = "*";
                                            }
                                        }


                                        // Each col gets span 1, the HTML width, and the absolute,
                                        // percent and preferred-unit widths as internal
                                        // attributes; a null value among them is skipped by
                                        // buildAttributes.
                                        table_col_attrs = new Stack();
                                        table_col_attrs.push( new Pair<String,String>(this.getHtmlPrefix()+"span", "1") );

                                        table_col_attrs.push( new Pair<String,String>(this.getHtmlPrefix()+"width", colWidthValuePX) );

                                        table_col_attrs.push( new Pair<String,String>(this.getInternalPrefix()+"width_abs", colWidthValueABS) );
                                        table_col_attrs.push( new Pair<String,String>(this.getInternalPrefix()+"width_percent", tmpColWidthPCT) );
                                        table_col_attrs.push( new Pair<String,String>(this.getInternalPrefix()+"width_preferred-unit", tmpColWidthOTHER) );
                                        String colTagName = "col";

                                        // Each col has no source node and is closed immediately,
                                        // so it is written as an empty element.
                                        this.emitStartElement(null, "http://www.w3.org/HTML/1998/html4", colTagName, this.getHtmlPrefix()+"col", table_col_attrs, null, null);

                                        endElement("http://www.w3.org/HTML/1998/html4", colTagName, this.getHtmlPrefix()+"col");

                                        colNo++;
                                    }
                                    
                                    this.endElement(newNamespaceURI, newLocalName, newNodeName); 
                                }
                                
                                // *************************************************************************************
                                
                                visitChildren(node);

                                // After the rows, whichever section is still open is closed, and
                                // then the two flags pushed for this table are popped so the
                                // enclosing table's flags are on top again.
                                if ((Boolean)theadOpenStack.peek())
                                {
                                    this.endElement("http://www.w3.org/HTML/1998/html4", "thead", this.getHtmlPrefix()+"thead");
                                    theadOpenStack.pop();
                                    theadOpenStack.push(false);
                                }
                                if ((Boolean)tbodyOpenStack.peek())
                                {
                                    this.endElement("http://www.w3.org/HTML/1998/html4", "tbody", this.getHtmlPrefix()+"tbody");
                                    tbodyOpenStack.pop();
                                    tbodyOpenStack.push(false);
                                }
                                theadOpenStack.pop();
                                tbodyOpenStack.pop();
        
                                this.endElement("http://www.w3.org/HTML/1998/html4", "table", this.getHtmlPrefix()+"table");
                            }
                            break;
                        }

                        // These pops match the pushes made before the switch and run for every
                        // model; restoring tableModel lets rows after a nested table use the outer
                        // table's model.
                        colIndexStack.pop();
                        tableNodeStack.pop();

                        tableModel = outerTableModel;
                    }
                    else 
                    if (localName.equals("row"))
                    {
                        newNamespaceURI = "http://www.vendor.example/namespace/2006/upcast-internal";
                        newLocalName = localName;
                        newNodeName = elementName;

                        // check existence of parent element

                        if ((theadOpenStack.size() == 0 || tbodyOpenStack.size() == 0) && tableModel != TableModel.NATIVE)
                        {
                            getLogger().message(-143,"row element is missing a parent table element");
                        }

                        switch (tableModel)
                        {
                            case NATIVE:
                                this.emitStartElement(node, newNamespaceURI, newLocalName, newNodeName, null, diffStyle, classStyle);
                                visitChildren(node);
                                endElement(newNamespaceURI, newLocalName, newNodeName);
                                break;

                            case CALS:
                            {
                                // Each CALS row restarts the column counter of the current table,
                                // so cells in every row are numbered from col1.
                                colIndexStack.pop();
                                colIndexStack.push(0);
        
                                // Header rows go into cals:thead. If a tbody is already open, the
                                // current tgroup is closed and a new one opened:
                                // emitCalsGroup(false) pops the flags and emitCalsGroup(true)
                                // pushes fresh false ones, so the check below then opens a thead
                                // in the new group.
                                if (UpcastDocument.getInternalAttribute((Element)node, "rowisheader").equals("1"))
                                {
        
                                    if ((Boolean)tbodyOpenStack.peek())
                                    {
                                        this.emitCalsGroup( (Element)tableNodeStack.peek(), false, new Stack(), diffStyle, classStyle );
                                        this.emitCalsGroup( (Element)tableNodeStack.peek(), true, new Stack(), diffStyle, classStyle );
                                    }
                                    if (!(Boolean)theadOpenStack.peek())
                                    {

                                        newNamespaceURI = "http://www.vendor.example/namespace/2006/upcast-cals";
                                        newLocalName = "thead";
                                        newNodeName = this.getCalsPrefix()+"thead";
                                        
                                        // The thead element takes the first header row's node and
                                        // styles; following header rows find the flag true and add
                                        // rows to the same thead.
                                        this.emitStartElement(node, newNamespaceURI, newLocalName, newNodeName, null, diffStyle, classStyle);
                                        
                                        theadOpenStack.pop();
                                        theadOpenStack.push(true);
                                    }
                                }
                                else
                                {
                                    // A body row closes an open thead and opens a tbody if none is
                                    // open, so runs of header and body rows become thead and tbody
                                    // sections in document order.
                                    if ((Boolean)theadOpenStack.peek())
                                    {

                                        newNamespaceURI = "http://www.vendor.example/namespace/2006/upcast-cals";
                                        newLocalName = "thead";
                                        newNodeName = this.getCalsPrefix()+"thead";
                                        this.endElement(newNamespaceURI, newLocalName, newNodeName);
                                        theadOpenStack.pop();
                                        theadOpenStack.push(false);
                                    }
                                    if (!(Boolean)tbodyOpenStack.peek())
                                    {
                                        newNamespaceURI = "http://www.vendor.example/namespace/2006/upcast-cals";
                                        newLocalName = "tbody";
                                        newNodeName = this.getCalsPrefix()+"tbody";

                                        this.emitStartElement(node, newNamespaceURI, newLocalName, newNodeName, null, diffStyle, classStyle);

                                        tbodyOpenStack.pop();
                                        tbodyOpenStack.push(true);
                                    }
        
                                }

                                newNamespaceURI = "http://www.vendor.example/namespace/2006/upcast-cals";
                                newLocalName = "row";
                                newNodeName = this.getCalsPrefix()+"row";
        
                                // The row itself is renamed to cals:row and keeps the row node's
                                // styles and attributes for buildAttributes.
                                this.emitStartElement(node, newNamespaceURI, newLocalName, newNodeName, null, diffStyle, classStyle);
                                
                                visitChildren(node);

                                this.endElement(newNamespaceURI, newLocalName, newNodeName);
                            }        
                            break;

                            case HTML:
                            default:
                            {
                                // HTML header rows open a thead when none is open; body rows close
                                // an open thead and open a tbody. Unlike CALS, no new group is
                                // started.
                                if (UpcastDocument.getInternalAttribute(e, "rowisheader").equals("1"))
                                {
        
                                    if (!(Boolean)theadOpenStack.peek())
                                        {
                                        this.emitStartElement(node, "http://www.w3.org/HTML/1998/html4", "thead", this.getHtmlPrefix()+"thead", null, diffStyle, classStyle);
                                        theadOpenStack.pop();
                                        theadOpenStack.push(true);
                                    }
                                }
                                else
                                {
                                    if ((Boolean)theadOpenStack.peek())
                                    {

                                        this.endElement("http://www.w3.org/HTML/1998/html4", "thead", this.getHtmlPrefix()+"thead");
                                        theadOpenStack.pop();
                                        theadOpenStack.push(false);
                                    }
                                    if (!(Boolean)tbodyOpenStack.peek())
                                    {
                                        this.emitStartElement(node, "http://www.w3.org/HTML/1998/html4", "tbody", this.getHtmlPrefix()+"tbody", null, diffStyle, classStyle);
        
                                        tbodyOpenStack.pop();
                                        tbodyOpenStack.push(true);
                                    }

                                }

                                newNamespaceURI = "http://www.w3.org/HTML/1998/html4";
                                newLocalName = "tr";
                                newNodeName = this.getHtmlPrefix()+"tr";
        
                                this.emitStartElement(node, newNamespaceURI, newLocalName, newNodeName, null, diffStyle, classStyle);
    
                                visitChildren(node);

                                this.endElement(newNamespaceURI, newLocalName, newNodeName);
                            }
                            break;
                        }
                    }
                    else 
                    if (localName.equals("cell"))
                    {
                        newNamespaceURI = "http://www.vendor.example/namespace/2006/upcast-internal";
                        newLocalName = localName;
                        newNodeName = elementName;

                        // Each cell pushes a zero indent, popped after the switch, so lists inside
                        // a cell measure their indent from zero, not from lists outside the table.
                        indentStack.push(IntBox.getCached(0));

                        switch (tableModel)
                        {
                            case NATIVE:
                                this.emitStartElement(node, newNamespaceURI, newLocalName, newNodeName, null, diffStyle, classStyle);
                                visitChildren(node);
                                endElement(newNamespaceURI, newLocalName, newNodeName);
                                break;
                            
                            case CALS:
                            {
                                // The counter is incremented before use and before the invisible
                                // check, so invisible cells still occupy a column number: after
                                // the row reset to 0, the first cell gets col1 and the second col2
                                // even if the first is invisible.
                                int colIndex = colIndexStack.pop();
        
                                colIndexStack.push(colIndex+1);

                                // Cells with a non-empty invisible attribute produce no entry,
                                // which also skips their content.
                                if (UpcastDocument.getInternalAttribute((Element)node, "invisible").length() == 0)
                                {
                                    newNamespaceURI = "http://www.vendor.example/namespace/2006/upcast-cals";
                                    newLocalName = "entry";
                                    newNodeName = this.getCalsPrefix()+"entry";

                                    String colspan,rowspan,valignStr;
                                    colspan = UpcastDocument.getInternalAttribute(e, "colspan");
                                    rowspan = UpcastDocument.getInternalAttribute(e, "rowspan");
                                    valignStr = UpcastDocument.getInternalAttribute(e, "valign");
        
                                    String colSep,rowSep,rotate;
                                    colSep = UpcastDocument.getInternalAttribute(e, "colsep");
                                    rowSep = UpcastDocument.getInternalAttribute(e, "rowsep");
                                    rotate = UpcastDocument.getInternalAttribute(e, "rotate");
        
                                    Stack calsAttributes = new Stack();
                                    // A colspan above 1 adds a namest/nameend span from the
                                    // current column; for example colspan "3" on col2 gives namest
                                    // col2, nameend col4 and colname col2. Non-numeric text makes
                                    // parseInt throw out of the walk.
                                    if (colspan.length()>0) 
                                    {
                                        int cols = Integer.parseInt(colspan);
                                        if (cols > 1)
                                        {
                                            calsAttributes.push(new Pair<String,String>(this.getCalsPrefix()+"namest", "col"+colIndexStack.peek()));
                                            calsAttributes.push(new Pair<String,String>(this.getCalsPrefix()+"nameend", "col"+(colIndexStack.peek()+(cols-1))));
                                        }
                                        calsAttributes.push(new Pair<String,String>(this.getCalsPrefix()+"colname", "col"+colIndexStack.peek()));
                                    }
                                    else
                                    {
                                        calsAttributes.push(new Pair<String,String>(this.getCalsPrefix()+"colname", "col"+colIndexStack.peek()));
                                    }
                                    
                                    // Rowspan n becomes morerows n-1, so rowspan "2" gives
                                    // morerows 1 and rowspan "1" adds nothing.
                                    if (rowspan.length()>0) 
                                    {
                                        int rows = Integer.parseInt(rowspan);
                                        if (rows > 1)
                                        {
                                            calsAttributes.push(new Pair<String,String>(this.getCalsPrefix()+"morerows", ""+(rows-1)));
                                        }
                                    }
                                    // valign is copied only when longer than one character; colsep
                                    // and rowsep are copied when non-empty, and rotate only when
                                    // it is exactly "1".
                                    if (valignStr.length() > 1) calsAttributes.push(new Pair<String,String>(this.getCalsPrefix()+"valign", valignStr));
                                    if (colSep.length()>0) calsAttributes.push(new Pair<String,String>(this.getCalsPrefix()+"colsep", colSep));
                                    if (rowSep.length()>0) calsAttributes.push(new Pair<String,String>(this.getCalsPrefix()+"rowsep", rowSep));
                                    if (rotate.length()>0 && rotate.equals("1")) calsAttributes.push(new Pair<String,String>(this.getCalsPrefix()+"rotate", rotate));
        
                                    this.emitStartElement(node, newNamespaceURI, newLocalName, newNodeName, calsAttributes, diffStyle, classStyle);
                                    visitChildren(node);
                                    this.endElement(newNamespaceURI, newLocalName, newNodeName);
                                }
                            }
                            break;

                            case HTML:
                            default:
                            {
                                newNamespaceURI = "http://www.w3.org/HTML/1998/html4";
                                newLocalName = "td";
                                newNodeName = this.getHtmlPrefix()+"td";
        
                                Stack cell_attrs = new Stack();
        
                                String colspan,rowspan,valignStr;
                                colspan = UpcastDocument.getInternalAttribute(e, "colspan");
                                rowspan = UpcastDocument.getInternalAttribute(e, "rowspan");
                                valignStr = UpcastDocument.getInternalAttribute(e, "valign");
        
                                // HTML colspan and rowspan are copied only for values above 1;
                                // invisible cells below are omitted entirely, including their
                                // children.
                                if (colspan.length()>0) if (Integer.parseInt(colspan)>1) cell_attrs.push( new Pair<String,String>(this.getHtmlPrefix()+"colspan", colspan) );
                                if (rowspan.length()>0) if (Integer.parseInt(rowspan)>1) cell_attrs.push( new Pair<String,String>(this.getHtmlPrefix()+"rowspan", rowspan) );

                                if (UpcastDocument.getInternalAttribute((Element)node, "invisible").length() == 0)
                                {
                                    this.emitStartElement(node, newNamespaceURI, newLocalName, newNodeName, cell_attrs, diffStyle, classStyle);
                                    visitChildren(node);
                                    this.endElement(newNamespaceURI, newLocalName, newNodeName);
                                }   
                            }
                            break;
                        }
                        
                        indentStack.pop();
                    }
                    else
                    if (localName.equals("list"))
                    {
                        int list_margin;
                        int list_indent;

                        int itemSkip = 0;

                        // this is the left border of the list
                        list_margin = diffStyle.getMarginLeft();
                        // The list's cumulative indent is its left margin plus the enclosing
                        // level's indent; for example margin 360 inside a list at 720 pushes 1080,
                        // which paragraphs and tables inside then pass to adjustListIndent.
                        list_indent = list_margin + ((Integer) indentStack.peek()).intValue();

                        indentStack.push(IntBox.getCached(list_indent));
                        
                        newNamespaceURI = "http://www.vendor.example/namespace/2006/upcast-internal";
                        newLocalName = localName;
                        newNodeName = elementName;
                        
                        if (itemSkip != 0) this.emitStartElement(null, "http://www.vendor.example/namespace/2006/upcast-internal", "item", this.getInternalPrefix()+"item", null, null, null);

                        // The list element is emitted with its paragraph style in both style
                        // positions; the indent entry pushed above is popped after the list
                        // closes.
                        this.emitStartElement(node, newNamespaceURI, newLocalName, newNodeName, null, diffStyle, diffStyle);
                        visitChildren(node);
                        this.endElement(newNamespaceURI, newLocalName, newNodeName);
    
                        if (itemSkip != 0) this.endElement("http://www.vendor.example/namespace/2006/upcast-internal", "item", this.getInternalPrefix()+"item");

                        indentStack.pop();
    
                    }
                    else
                    if (localName.equals("item"))
                    {
                        newNamespaceURI = "http://www.vendor.example/namespace/2006/upcast-internal";
                        newLocalName = localName;
                        newNodeName = elementName;

                        // Items without visual content are dropped together with their subtree;
                        // with the flags set by updateConfiguration every element counts as
                        // visible.
                        if (hasVisualContent(node, this.textContentFlag, this.elementContentFlag))
                        {
                            this.emitStartElement(node, newNamespaceURI, newLocalName, newNodeName, null, diffStyle, classStyle);
                            visitChildren(node);
                            endElement(newNamespaceURI, newLocalName, newNodeName);
                        }
                        
                    }
                    else
                    if (localName.equals("par"))
                    {
                        // first check if we have visual content, then proceed.
                        boolean hasVisualContent = hasVisualContent(node, this.textContentFlag, this.elementContentFlag);
                        
                        int styleId = -1;
                        String newParTagName = "par";
                        boolean removeTextIndentFlag = false;
                        Stack par_attrs = new Stack();
                        int textIndent = 0;
                        boolean hasItemParent = false;
                        boolean suppressElement = false;
                        
                        // hasItemParent stays false when the parent's internal name cannot be
                        // read, for example when the parent is not an internal element.
                        try { hasItemParent = UpcastDocument.getInternalNodeName(e.getParentNode()).equals("item"); } catch (Exception ex) {}
                        
                        // **************************************************************************************************************************
                        // if there are no visual contents, we ignore this paragraph
                        // **************************************************************************************************************************
                        if (!hasVisualContent)
                        {
                            return;
                        }
                        // **************************************************************************************************************************

                        
                        RTFStyle parStyle = RTFStyle.adjustListIndent(((Integer) indentStack.peek()).intValue(), diffStyle, classStyle); 

                        // Inside an item, a negative text indent on the adjusted or own style is
                        // neutralised: if the node's own paragraph style has indent 0 the property
                        // is removed from parStyle, otherwise parStyle's indent is set to 0. For
                        // example an own indent of -360 becomes 0.
                        if (hasItemParent && (parStyle.getTextIndent() < 0 || diffStyle.getTextIndent() < 0))
                        {
                            if (diffStyle.getTextIndent() == 0)
                            {
                                parStyle.removeProperty( parStyle.getParagraphMap(), "text-indent" );
                            }
                            else
                            {
                                parStyle.putInt( parStyle.getParagraphMap(), "text-indent", 0 );
                            }
                        }
                        
                        
                        // A paragraph with a style id gets its style's name as rawclass and, with
                        // spaces replaced, as class; without an id it is emitted with no extra
                        // attributes.
                        styleId = diffStyle.getParagraphId(true);
                        
                        if (styleId > -1)
                        {
                            RTFStyle curStyle;
                            try
                            {
                                // Style type 2 is looked up in the importer's native table; a
                                // NullPointerException anywhere in this block, for example with a
                                // null rtfImporter, falls through to the catch below, which emits
                                // the paragraph with whatever attributes were collected.
                                curStyle = rtfImporter.getStyleTableNative().getStyle(styleId, 2);
                                
                                // An internal heading-level that does not parse as an integer,
                                // including an empty one, adds an explicit heading-level "0"
                                // attribute; a numeric value is left as the node carries it.
                                int tmp_hierarchy = -1;
                                try
                                {
                                    String tmp_heading = UpcastDocument.getInternalAttribute(e, "heading-level");
                                    tmp_hierarchy = Integer.parseInt(tmp_heading);    
                                }
                                catch (Exception ex)
                                {
                                    par_attrs.push(new Pair<String,String>(this.getInternalPrefix()+"heading-level", "0"));
                                }

                                String scopyStr;
                                par_attrs.push(new Pair<String,String>(this.getInternalPrefix()+"rawclass", scopyStr = curStyle.getStyleName()) );
                                par_attrs.push(new Pair<String,String>(this.getInternalPrefix()+"class", replaceSpacesWithNbsp( scopyStr ) ) );

                                // The paragraph uses "par" as local name in the internal namespace
                                // but the node's own qualified name, so the source prefix is kept.
                                if (!suppressElement) this.emitStartElement(node, "http://www.vendor.example/namespace/2006/upcast-internal", newParTagName, node.getNodeName(), par_attrs, diffStyle, parStyle);
                                visitChildren(node);
                                if (!suppressElement) this.endElement("http://www.vendor.example/namespace/2006/upcast-internal", newParTagName, node.getNodeName());
                            }
                            catch (NullPointerException ne)
                            {
                                if (!suppressElement) this.emitStartElement(node, "http://www.vendor.example/namespace/2006/upcast-internal", newParTagName, node.getNodeName(), par_attrs, diffStyle, parStyle);
                                visitChildren(node);
                                if (!suppressElement) this.endElement("http://www.vendor.example/namespace/2006/upcast-internal", newParTagName, node.getNodeName());
                            }
                        }
                        else
                        {
                            if (!suppressElement) this.emitStartElement(node, "http://www.vendor.example/namespace/2006/upcast-internal", newParTagName, node.getNodeName(), par_attrs, diffStyle, parStyle);
                            visitChildren(node);
                            if (!suppressElement) this.endElement("http://www.vendor.example/namespace/2006/upcast-internal", newParTagName, node.getNodeName());
                        }
                    }
                    else
                    if (localName.equals("section"))
                    {
                        newNamespaceURI = "http://www.vendor.example/namespace/2006/upcast-internal";
                        newLocalName = localName;
                        newNodeName = elementName;

                        // Sections are written only when they have visual content; the counter is
                        // restored after the children so nested content cannot change it for later
                        // sections.
                        if (hasVisualContent(node, this.textContentFlag, this.elementContentFlag))
                        {
                            int old_sectionCounter = sectionCounter;
                            
                            Stack stack = new Stack();
    
                            this.emitStartElement(node, newNamespaceURI, newLocalName, newNodeName, stack, diffStyle, classStyle);
                            visitChildren(node);
                            
                            this.endElement(newNamespaceURI, newLocalName, newNodeName);
                            
                            sectionCounter = old_sectionCounter;
                        }
                    }
                    else
                    if (localName.equals("image"))
                    {
                        newNamespaceURI = "http://www.vendor.example/namespace/2006/upcast-internal";
                        newLocalName = localName;
                        newNodeName = elementName;

                        Stack image_attrs = new Stack();

                        // An empty sourcetype counts as "embed"; only "reference" selects
                        // linked-image handling and any other value goes to embedded handling.
                        String highlevelSourcetype = ((highlevelSourcetype=(UpcastDocument.getInternalAttribute(e, "sourcetype"))).length() > 0 ? highlevelSourcetype : "embed"); 
                        String description = null;
                        String filename = null;
                        String specifiedFilename;
                        String convertedFilename;

                        // The description is read from property 90 of the character style's
                        // paragraph map; when absent it stays null and buildAttributes then skips
                        // the description attribute.
                        description = classStyle.readStringOr( classStyle.getParagraphMap(), CSSProperties.translateToName(90), null, false );
                        
                        String tempDirectory = getDestDir();
                        String documentDirectory = getSourceDir();
                        // filename starts as the URL form of the internal source attribute;
                        // specified-source falls back to this URL when blank.
                        String origFilename = filename = new DiskFile(UpcastDocument.getInternalAttribute(e, "source")).toURLString();
                        specifiedFilename = (UpcastDocument.getInternalAttribute(e, "specified-source"));
                        
                        if (specifiedFilename == null || specifiedFilename.trim().length() == 0) specifiedFilename = filename;
                        
                        if(highlevelSourcetype.equals("reference"))
                        {
                            boolean linkHandlingFinished = false;
                            
                            // Linked images are handled in a loop so a failed copy or an unknown
                            // value can switch linkHandling to "update" and retry; every other
                            // path sets the finished flag or returns.
                            String linkHandling = getParameterString("LinkedImagesHandling", kLinkedImageUpdateParamValue);
                            
                               convertedFilename = filename;

                               while(!linkHandlingFinished)
                               {
                                   // "keep" writes the specified source unchanged, without
                                   // touching files.
                                   if (linkHandling.equalsIgnoreCase(kLinkedImageKeepParamValue))
                                   {
                                       filename = specifiedFilename;
                                       linkHandlingFinished = true;
                                       continue;
                                   }
                                   else if (linkHandling.equalsIgnoreCase(kLinkedImageCopyParamValue)
                                   || linkHandling.equalsIgnoreCase(kLinkedImageCopyReplaceParamValue))
                                   {
                                       File destFile;
                                       String sourceFilename;

                                       sourceFilename = filename;
    
                                       issueDebug(4, "image "+sourceFilename+" to destdir "+tempDirectory+": COPY");
    
                                       // construct destination filename
                                       if (linkHandling.equalsIgnoreCase(kLinkedImageCopyParamValue))
                                       {
                                           // "copy" picks a destination name that does not yet
                                           // exist in the destination directory, while
                                           // "copyreplace" reuses the source file name and may
                                           // overwrite an existing file there.
                                           destFile = DiskFile.ensureNotExistingFilename(new DiskFile(new File(new DiskFile(tempDirectory,true).toLocalPathString(),(new DiskFile(sourceFilename)).getName()))).getFile();
                                       }
                                       else
                                       {
                                           destFile = new DiskFile(new File(new DiskFile(tempDirectory,true).toLocalPathString(),(new DiskFile(sourceFilename)).getName())).getFile();
                                       }
                                        
                                       try
                                       {
                                           // A failed copy issues message -191 and switches to
                                           // "update" for the next pass of the loop, so the image
                                           // is then linked relative to its original location.
                                           DiskFile.copyFile((new DiskFile(sourceFilename)).getInputStream(true), destFile);
                                       }
                                       catch (Exception fnfe)
                                       {
                                           issueMessage(-191,new Object[]{sourceFilename,destFile.toString(),"source does not exist, is not readable or destination is not writable; using 'update' value for LinkedImagesHandling parameter as fallback"});
                                           linkHandling = kLinkedImageUpdateParamValue;
                                           continue;
                                       }
    
                                       // The new reference is the relative path from the source
                                       // document's directory to the destination directory, with
                                       // ".." steps, followed by the URL-encoded file name.
                                       convertedFilename = DiskFile.calcRelativePathURL(documentDirectory,destFile.getParentFile().getAbsolutePath(),"..") + new DiskFile(destFile).getNameURLEncoded();
                                       filename = convertedFilename;
    
                                        issueDebug(4, "...succeeded COPY: "+convertedFilename);
                                        getPipeline().removeTempFile(destFile.getAbsolutePath());
    
                                       linkHandlingFinished = true;
                                       continue;
                                   }
                                   else if (linkHandling.equalsIgnoreCase(kLinkedImageUpdateParamValue))
                                   {
                                       String sourceFilename;
       
                                       sourceFilename = filename;
       
                                       issueDebug(4, "update image source location "+sourceFilename+" for destdir "+tempDirectory+": LINKUPDATE");
   
                                       // "update" keeps the file where it is and rewrites the
                                       // reference as a path relative to the source document's
                                       // directory.
                                       convertedFilename = DiskFile.calcRelativePathToFileURL( documentDirectory, (new DiskFile(sourceFilename)).toURLString(), "..");
   
                                       filename = convertedFilename;
   
                                       issueDebug(4, "...succeeded LINKUPDATE: "+convertedFilename);
                                        getPipeline().removeTempFile(sourceFilename);
    
                                       linkHandlingFinished = true;
                                       continue;
                                   }
                                   else if (linkHandling.equalsIgnoreCase(kLinkedImageDiscardParamValue))
                                   {
                                       // "discard" emits no image element, but the image's
                                       // children are still visited and written.
                                       this.visitChildren(node);
                                       return;
                                   }
                                   else
                                   {
                                       // Unknown values fall back to the default "update" handling.
                                       linkHandling = kLinkedImageUpdateParamValue;
                                   }
                               }
                        }
                        else
                        {
                            String embeddedHandling = getParameterString("EmbeddedImagesHandling", kEmbeddedImageCopyParamValue);
                            String sourceFilename;

                               sourceFilename = filename;
                               // Embedded images start from the specified source; "internal" keeps
                               // it, and values matching no handling constant also leave it
                               // unchanged.
                               convertedFilename = specifiedFilename;

                               if (embeddedHandling.equalsIgnoreCase(kEmbeddedImageInternalTreeParamValue))
                               {
                                   getPipeline().removeTempFile(specifiedFilename);
                               }
                               else
                               {
                                   if (embeddedHandling.equalsIgnoreCase(kEmbeddedImageDiscardParamValue))
                                   {
                                       this.visitChildren(node);
                                       return;
                                   }
                                   if (embeddedHandling.equalsIgnoreCase(kEmbeddedImageCopyParamValue)
                                   || embeddedHandling.equalsIgnoreCase(kEmbeddedImageCopyReplaceParamValue))
                                   {
                                       File destFile;
                                       File sourceFile;
    
                                       issueDebug(4, "copying image "+sourceFilename+" to destdir "+tempDirectory+", updating reference to be relative if possible");
    
                                       sourceFile = new DiskFile(sourceFilename).getFile();
    
                                       // construct destination filename
                                       if (embeddedHandling.equalsIgnoreCase(kEmbeddedImageCopyParamValue))
                                       {
                                           destFile = DiskFile.ensureNotExistingFilename(new DiskFile(new File(new DiskFile(tempDirectory,true).toLocalPathString(),(new DiskFile(sourceFilename)).getName()))).getFile();
                                       }
                                       else
                                       {
                                           destFile = new DiskFile(new File(new DiskFile(tempDirectory,true).toLocalPathString(),(new DiskFile(sourceFilename)).getName())).getFile();
                                       }
    
                                       // When the copy fails, message -191 is issued and the
                                       // reference stays at the specified source; on success it
                                       // becomes a relative path, built as for linked images.
                                       if (!DiskFile.copyFile(sourceFile, destFile))
                                       {
                                           issueMessage(-191,new Object[]{sourceFilename,destFile.toString(),"source does not exist, is not readable or destination is not writable - keeping absolute path to temporary image file"});
                                       }
                                       else
                                       {
                                           convertedFilename = DiskFile.calcRelativePathURL(documentDirectory,destFile.getParentFile().getAbsolutePath(),"..") + new DiskFile(destFile).getNameURLEncoded();
                                            issueDebug(4, "...succeeded, new path is: "+convertedFilename);
                                       }
                                        getPipeline().removeTempFile(destFile.getAbsolutePath());
                                   }
                               }
                               
                               filename = convertedFilename;
                        }

                        // The final reference is written twice, as a local path in source and as a
                        // URL in href.
                        image_attrs.push(new Pair<String,String>(this.getInternalPrefix()+"source", (new DiskFile(filename)).toLocalPathString()));
                        image_attrs.push(new Pair<String,String>(this.getInternalPrefix()+"href", (new DiskFile(filename)).toURLString()));
                        image_attrs.push(new Pair<String,String>(this.getInternalPrefix()+"description", description));


                        try 
                        {      
                            // Pixel width and height come from the internal width and height
                            // attributes, converted to unit 8 and rounded; a missing or
                            // unconvertible value only logs a debug line and omits the attribute.
                            image_attrs.push( new Pair<String,String>(this.getInternalPrefix()+"width_px", Integer.toString((int)Math.round(unitConverter.convert(UpcastDocument.getInternalAttribute((Element)node, "width"),8))) ) );
                        }
                        catch (Exception ex) 
                        { 
                            issueDebug(4, "cannot generate 'width_px' attribute on image "+filename+": "+ex.toString());
                        }
                        try 
                        {      
                            image_attrs.push( new Pair<String,String>(this.getInternalPrefix()+"height_px", Integer.toString((int)Math.round(unitConverter.convert(UpcastDocument.getInternalAttribute((Element)node, "height"),8))) ) );
                        }
                        catch (Exception ex) 
                        { 
                            issueDebug(4, "cannot generate 'height_px' attribute on image "+filename+": "+ex.toString());
                        }

                        this.emitStartElement(node, newNamespaceURI, newLocalName, newNodeName, image_attrs, diffStyle, classStyle);
                        
                        visitChildren(node);

                        this.endElement(newNamespaceURI, newLocalName, newNodeName);
    
                    }
                    else
                    if (localName.equals("floater"))  
                    {
                        newNamespaceURI = "http://www.vendor.example/namespace/2006/upcast-internal";
                        newLocalName = localName;
                        newNodeName = elementName;

                        this.emitStartElement(node, newNamespaceURI, newLocalName, newNodeName, null, diffStyle, classStyle);
                        
                        visitChildren(node);

                        this.endElement(newNamespaceURI, newLocalName, newNodeName);
                    }
                    else
                    if (localName.equals("documentinfo"))  
                    {
                        newNamespaceURI = "http://www.vendor.example/namespace/2006/upcast-internal";
                        newLocalName = localName;
                        newNodeName = elementName;

                        this.emitStartElement(node, newNamespaceURI, newLocalName, newNodeName, null, diffStyle, classStyle);
                        
                        visitChildren(node);

                        this.endElement(newNamespaceURI, newLocalName, newNodeName);


						// With StylesheetMode "internal", a style element follows the closed
						// documentinfo element, holding the escaped element default rules followed
						// by the class rules from buildStylesheet; its text goes through
						// writeText.
						Stack style_attrs = new Stack();
						if (getParameterString("StylesheetMode", "none").equals("internal"))
						{
		
	                        style_attrs.push(new Pair<String,String>(this.getInternalPrefix()+"type", "text/css"));
		
	                        this.emitStartElement(node, "http://www.vendor.example/namespace/2006/upcast-internal", "style", this.getInternalPrefix()+"style", style_attrs, diffStyle, classStyle);
	        
	                        StringBuffer stylesheetString = new StringBuffer();
	                        stylesheetString.append(escapeXML(de.lanrovia.upcast.modules.impl.CssExporter.calculateDTDElementsCSSDefaults(CSSProperties.makeValidCSS2Identifier(internalPrefix), CSSProperties.makeValidCSS2Identifier(htmlPrefix)), null));
	                        stylesheetString.append(this.buildStylesheet(null, true, true));
	        
	                        this.writeText(stylesheetString.toString(), node);
	        
	                        this.endElement("http://www.vendor.example/namespace/2006/upcast-internal", "style", this.getInternalPrefix()+"style");
						}
						
                    }
                    else
                    if (localName.equals("reference"))
                    {
                        newNamespaceURI = "http://www.vendor.example/namespace/2006/upcast-internal";
                        newLocalName = localName;
                        newNodeName = elementName;

                        this.emitStartElement(node, newNamespaceURI, newLocalName, newNodeName, null, diffStyle, classStyle);
                        
                        visitChildren(node);

                        this.endElement(newNamespaceURI, newLocalName, newNodeName);
                    }
                    else
                    {
                        // Other internal elements keep their names and get only style-derived
                        // attributes.
                        newNamespaceURI = "http://www.vendor.example/namespace/2006/upcast-internal";
                        newLocalName = localName;
                        newNodeName = elementName;

                        this.emitStartElement(node, newNamespaceURI, newLocalName, newNodeName, null, diffStyle, classStyle);
                        
                        visitChildren(node);

                        this.endElement(newNamespaceURI, newLocalName, newNodeName);
                    }
                    
                }
                else
                {
                    
                    // Elements outside the internal namespace are copied with their own names,
                    // attributes and the node styles.
                    this.emitStartElement(node, e.getNamespaceURI(), e.getLocalName(), e.getNodeName(), null, diffStyle, classStyle);
                    visitChildren(node);
                    endElement(e.getNamespaceURI(), e.getLocalName(), e.getNodeName());
                }
                break;

            case Node.TEXT_NODE:
                String content = node.getNodeValue();
                // With MarkTextNodes on, each text node is wrapped for inspection; "abc" becomes
                // "[#[abc]".
                if (getParameterBoolean("MarkTextNodes", false)) content = "[#["+content+"]";

                this.writeText(content, node);
                break;

            case Node.CDATA_SECTION_NODE:
                this.writeCData(node.getNodeValue());
                break;

            // Entity reference nodes and their children produce no output.
            case Node.ENTITY_REFERENCE_NODE:
                // nothing to do
                break;

            case Node.COMMENT_NODE:
                this.writeComment(node.getNodeValue());
                break;

            case Node.PROCESSING_INSTRUCTION_NODE:
                ProcessingInstruction pi = (ProcessingInstruction)node;
                this.writeProcessingInstruction(pi.getTarget(), pi.getData());
                break;

            case Node.DOCUMENT_NODE:
                // Only the document element is visited, so doctype nodes and comments or
                // instructions outside the root produce no output from this walk.
                visitNode(((Document)node).getDocumentElement());
                break;

            case Node.DOCUMENT_TYPE_NODE:
                DocumentType docType = (DocumentType)node;
                this.writeDocType(docType.getName(), docType.getPublicId(), docType.getSystemId());
                break;
        }
    }

    /**
     * Builds the SAX attribute set for one output element in layers, later layers replacing
     * earlier ones with the same namespace and local name: CSS attributes from the full,
     * fourth-argument and third-argument styles plus their inline-text forms, then the node's own
     * non-CSS attributes, then the caller's extra pairs. The node's CSS-namespace attributes are
     * folded into the fourth-argument style's declarations.
     */
    private final Attributes buildAttributes(Node node, Stack attributes, RTFStyle classStyle, RTFStyle diffStyle, CSSPropertyFilter asStyleFilter)
    {
        AttributesImpl userAttributes = new AttributesImpl();
        AttributesImpl outputAttributes = new AttributesImpl();
        AttributesImpl tempAttributes = new AttributesImpl();
        StringBuffer allCssAttributesText = new StringBuffer();
        Map allCssAttributes = new HashMap();
        
        NamedNodeMap nodeAttributes = null;
        if (node != null)
        {
            nodeAttributes = node.getAttributes();
        }
        
        if (nodeAttributes != null)
        {
            for(int i=0;i<nodeAttributes.getLength();i++)
            {
                Attr a = (Attr)nodeAttributes.item(i);
                int userAttributeIndex;
                
                // A user attribute with the same qualified name is removed before the new one is
                // added.
                if ((userAttributeIndex=userAttributes.getIndex(a.getName()))!=-1) userAttributes.removeAttribute(userAttributeIndex);
    
                // Attributes outside the three CSS namespaces are kept as user attributes; a local
                // name ending in "id" is typed ID, so "paraid" is ID and "idref" stays CDATA.
                if (!(a.getNamespaceURI() != null && (a.getNamespaceURI().equals("http://www.vendor.example/namespace/2006/upcast-css") || a.getNamespaceURI().equals("http://www.vendor.example/namespace/2006/upcast-cssoverride") || a.getNamespaceURI().equals("http://www.vendor.example/namespace/2006/upcast-cssclass")) )) 
                {
                    userAttributes.addAttribute((a.getNamespaceURI()!=null)?a.getNamespaceURI():"",a.getLocalName(),a.getName(),(a.getLocalName() !=null && a.getLocalName().endsWith("id"))?"ID":"CDATA",a.getValue());
                }
                else
                {
                    // CSS-namespace attributes become declarations; a local name starting with
                    // "ilx-" gains a leading dash, so ilx-foo becomes -ilx-foo, which the addCss
                    // methods later strip again.
                    String name = ((a.getLocalName().startsWith("ilx-"))?"-":"")+a.getLocalName();
                    String value = a.getValue();
                    
                    allCssAttributes.put(name, CSSValue.createIdent(value));
                    allCssAttributesText.append(CSSProperties.makeValidCSS2Identifier(name)+":"+(CSSProperties.makeValidCSS2PropertyValue(value))+ ";");
                }
            }
        }

        String fullStyleText, diffStyleText, classStyleText;
        Map fullStyleAttributes, diffStyleAttributes, classStyleAttributes;
        RTFStyle fullStyle;

        fullStyleText = diffStyleText = classStyleText = "";
        fullStyleAttributes = new HashMap();
        diffStyleAttributes = new HashMap();
        classStyleAttributes = new HashMap();
        
        // Elements listed in kNoFullStyleInfoElements get an empty full style; others copy the
        // combined style on top of styleStack with the _sid entries removed from both maps.
        if (node != null && node.getNamespaceURI()!=null && node.getNamespaceURI().equals("http://www.vendor.example/namespace/2006/upcast-internal") && Constants.kNoFullStyleInfoElements.contains(node.getLocalName()!=null?node.getLocalName():""))
        {
            fullStyle = new RTFStyle(rtfImporter);
        }
        else
        {
            fullStyle = styleStack.peek().getCombinedStyle().copyStyle();

            fullStyle.removeProperty( fullStyle.getParagraphMap(), "_sid" );
            fullStyle.removeProperty( fullStyle.getCharacterMap(), "_sid" );
        }

        if (fullStyle != null)
        {
            fullStyleAttributes = fullStyle.getAllCss(asStyleFilter);
            fullStyleText = fullStyle.toCssBlockInline(fullStyleAttributes, false, fullStyle.getUnitsMap());
        }
        if (diffStyle != null)
        {
            diffStyleAttributes = diffStyle.getAllCss(asStyleFilter);
            // The fourth-argument style's inline text is followed by the node's CSS declarations,
            // and its map takes the node's values over same-named properties.
            diffStyleText = diffStyle.toCssBlockInline(diffStyleAttributes, false, fullStyle.getUnitsMap()) + allCssAttributesText.toString();

            diffStyleAttributes.putAll(allCssAttributes);
        }
        if (classStyle != null)
        {
            int styleId = -1;
            RTFStyle classStyleInfo = null;
            
            // Class CSS is produced only when the third-argument style carries an id, an importer
            // exists and the importer's table has a style for that id and type.
            styleId = classStyle.getStyleId(false);
            if (styleId != -1  && rtfImporter != null) 
            {
                classStyleInfo = rtfImporter.getStyleTableNative().getStyle(styleId, classStyle.getStyleType());
                if (classStyleInfo != null)
                {
                    classStyleAttributes = classStyleInfo.getAllCss(asStyleFilter);
                    classStyleText = classStyleInfo.toCssBlockInline(classStyleAttributes, false, classStyle.getUnitsMap());
                }
            }
        }

        // Full-style CSS goes into the css namespace first and is then overridden by the
        // fourth-argument style's values, which are also written again into the csso namespace;
        // class CSS goes into cssc.
        if (fullStyleText.trim().length()>0)  addCssAttributes(tempAttributes, fullStyleAttributes, this.getCssPrefix());
        if (diffStyleText.trim().length()>0)  { addCssAttributes(tempAttributes, diffStyleAttributes, this.getCssPrefix()); addCssOverrideAttributes(tempAttributes, diffStyleAttributes, this.getCssOverridePrefix()); }
        if (classStyleText.trim().length()>0) addCssClassAttributes(tempAttributes, classStyleAttributes, this.getCssClassPrefix());
    
        if (fullStyleText.trim().length()>0)
        {
            tempAttributes.addAttribute("http://www.vendor.example/namespace/2006/upcast-internal", "fullStyle", this.getInternalPrefix()+"fullStyle", "CDATA", fullStyleText);
        }
        if (diffStyleText.trim().length()>0)
        {
            tempAttributes.addAttribute("http://www.vendor.example/namespace/2006/upcast-internal", "diffStyle", this.getInternalPrefix()+"diffStyle", "CDATA", diffStyleText);
        }
        if (classStyleText.trim().length()>0)
        {
            tempAttributes.addAttribute("http://www.vendor.example/namespace/2006/upcast-internal", "classStyle", this.getInternalPrefix()+"classStyle", "CDATA", classStyleText);
        }

        // user attributes replace style attributes of the same name
        for(int i=0;i<userAttributes.getLength();i++)
        {
            // A user attribute replaces any style attribute with the same namespace URI and local
            // name.
            int anotIndex;
            if ((anotIndex=tempAttributes.getIndex(userAttributes.getURI(i),userAttributes.getLocalName(i)))!=-1) tempAttributes.removeAttribute(anotIndex);
            tempAttributes.addAttribute((userAttributes.getURI(i)!=null)?userAttributes.getURI(i):"",userAttributes.getLocalName(i),userAttributes.getQName(i),userAttributes.getType(i),userAttributes.getValue(i));
        }

        // outputAttributes and tempAttributes are the same object from here on, so the extra pairs
        // below modify the set already built.
        outputAttributes = tempAttributes;
            
        // now add the extra attributes, overriding everything

        AttributesImpl attrImpl = null;
        QualifiedName   extraAttr = null; 
        Pair            extraAttrValue = null;

        if (attributes != null)
        {
            for (int i=0;i<attributes.size();i++)
            {
                extraAttrValue = (Pair)attributes.elementAt(i);
                
                // Each extra pair's first value is a qualified name resolved through the namespace
                // manager; pairs with a null value are skipped, and others replace any attribute
                // with the same namespace and local name. For example ("html:width", "450")
                // overrides an html:width from the node.
                extraAttr = new QualifiedName(this.getDoc().getNamespaceManager(), (String) extraAttrValue.first() );
                
                if (extraAttrValue.second() == null || extraAttrValue.first() == null) continue;

                int anotIndex;
                if ((anotIndex=outputAttributes.getIndex(extraAttr.getNamespaceUri(), extraAttr.getLocalName()))!=-1) outputAttributes.removeAttribute(anotIndex);
                outputAttributes.addAttribute(extraAttr.getNamespaceUri()!=null?extraAttr.getNamespaceUri():"", extraAttr.getLocalName(), extraAttr.getQualifiedName(), "CDATA", extraAttrValue.second().toString());
            }
        }

        return outputAttributes;
    }

    /**
     * Removes surrounding double quotes from a CSS value, except for font-family values containing
     * a space, tab or newline, which keep their quotes: "Arial" in quotes becomes Arial, while a
     * quoted "Times New Roman" stays quoted.
     */
    private String stripFontQuotes(String attrName, String attrValue)
    {
        if (attrName.equals("font-family") && 
           ( attrValue.indexOf(' ') > -1 || attrValue.indexOf('\t') > -1 
          || attrValue.indexOf('\n') > -1 || attrValue.indexOf('\r') > -1 ) 
            ) return attrValue;
        if (attrValue.startsWith("\"") && attrValue.endsWith("\"")) return attrValue.substring(1,attrValue.length()-1);
        return attrValue;
    }

    /**
     * Writes each property of map as an attribute in the css namespace, rendering the value with
     * the unit and precision configured for that property name and then unquoting it; a same-named
     * attribute already present is replaced, which lets later style layers win.
     */
    private void addCssAttributes(AttributesImpl atts, Map map, String attprefix)
    {
        for(Object key : map.keySet()) 
        {
            String attName = key.toString();
            String attValue = de.lanrovia.util.Utility.unquoteCSS2IdentifierOrString(stripFontQuotes(attName,((CSSValue) map.get(attName)).getAsString(getPipeline().getCssUnitsMap().getUnitId(attName), getPipeline().getCssUnitsMap().getUnitPrecision(attName))));
            
            if (attName.startsWith("-ilx-"))
            {
                attName = attName.substring(1);   // removes initial '-' in the name, now that it is tagged internal
            }

            int anotIndex;
            if ((anotIndex=atts.getIndex("http://www.vendor.example/namespace/2006/upcast-css", attName))!=-1) atts.removeAttribute(anotIndex);
            atts.addAttribute("http://www.vendor.example/namespace/2006/upcast-css", attName, attprefix+attName, "CDATA", attValue);
        }
    }
    
    /**
     * Same conversion as addCssAttributes, into the csso namespace, for the diff style's
     * properties.
     */
    private void addCssOverrideAttributes(AttributesImpl atts, Map map, String attprefix)
    {
        for(Object key : map.keySet()) 
        {
            String attName = key.toString();
            String attValue = de.lanrovia.util.Utility.unquoteCSS2IdentifierOrString(stripFontQuotes(attName,((CSSValue) map.get(attName)).getAsString(getPipeline().getCssUnitsMap().getUnitId(attName), getPipeline().getCssUnitsMap().getUnitPrecision(attName))));
            
            if (attName.startsWith("-ilx-"))
            {
                attName = attName.substring(1);   // removes initial '-' in the name, now that it is tagged internal
            }

            int anotIndex;
            if ((anotIndex=atts.getIndex("http://www.vendor.example/namespace/2006/upcast-cssoverride", attName))!=-1) atts.removeAttribute(anotIndex);
            atts.addAttribute("http://www.vendor.example/namespace/2006/upcast-cssoverride", attName, attprefix+attName, "CDATA", attValue);
        }
    }
    
    /**
     * Same conversion as addCssAttributes, into the cssc namespace, for the class style's
     * properties.
     */
    private void addCssClassAttributes(AttributesImpl atts, Map map, String attprefix)
    {
        for(Object key : map.keySet()) 
        {
            String attName = key.toString();
            String attValue = de.lanrovia.util.Utility.unquoteCSS2IdentifierOrString(stripFontQuotes(attName,((CSSValue) map.get(attName)).getAsString(getPipeline().getCssUnitsMap().getUnitId(attName), getPipeline().getCssUnitsMap().getUnitPrecision(attName))));

            if (attName.startsWith("-ilx-"))
            {
                attName = attName.substring(1);   // removes initial '-' in the name, now that it is tagged internal
            }

            int anotIndex;
            if ((anotIndex=atts.getIndex("http://www.vendor.example/namespace/2006/upcast-cssclass", attName))!=-1) atts.removeAttribute(anotIndex);
            atts.addAttribute("http://www.vendor.example/namespace/2006/upcast-cssclass", attName, attprefix+attName, "CDATA", attValue);
        }
    }

    protected final void reportProgress(String msg)
    {
        getProgressMeter().setDetail(getModuleInstanceNameUser()+": "+msg);
    }

    /**
     * With no filter the style string is returned unchanged; otherwise it is parsed into
     * declarations, filtered and reassembled using the pipeline's units map.
     */
    protected String filterStyleString(String style, CSSPropertyFilter filter)
    {
        if (filter == null) return style;
        return CSS2Parser.makePropertyStringFromStack(CSS2Parser.filterProperties((new CSS2Parser()).parsePropertyList(style),filter),getPipeline().getCssUnitsMap());
    }
    
    @Override
    public void initializeConfiguration()
    {    
        // Defaults for this module: UTF-8 output encoding, resolution 96, text node marking and
        // ExplodeStyleInfo off, and a default SerializationFilter program.
        super.initializeConfiguration();

        this.setParameter("OutputEncoding",                 new String("UTF-8"));
        this.setParameter("OutputResolution",               IntBox.getCached(96));
        this.setParameter("MarkTextNodes",                  Boolean.FALSE);

        this.setParameter("ExplodeStyleInfo",               Boolean.FALSE);
        
        // The default program declares prefixes for the internal, CSS, HTML, CALS and xlink
        // namespaces, then for each element group excludes all attributes and re-includes selected
        // namespaces: parts keep only uci:diffStyle, CALS elements keep only cals attributes, and
        // the final catch-all rule excludes the three inline style text attributes.
        this.setParameter( "SerializationFilter",
            "#namespace uci \"http://www.vendor.example/namespace/2006/upcast-internal\";\n"+
            "#namespace css \"http://www.vendor.example/namespace/2006/upcast-css\";\n"+
            "#namespace cssc \"http://www.vendor.example/namespace/2006/upcast-cssclass\";\n"+
            "#namespace csso \"http://www.vendor.example/namespace/2006/upcast-cssoverride\";\n"+
            "#namespace html \"http://www.w3.org/HTML/1998/html4\";\n"+
            "#namespace cals \"http://www.vendor.example/namespace/2006/upcast-cals\";\n"+
            "#namespace xlink \"http://www.w3.org/1999/xlink\";\n"+
            "\n"+
            "/*** Paragraphs and Inlines ***/\n"+
            "[\n"+
            "  element(uci:par) \n"+
            "  or element(uci:inline)\n"+
            "] {\n"+
            "  filter-attrs(\n"+
            "  {\n"+
            "    { EXCLUDE, *:* },\n"+
            "    { INCLUDE, xml:* },\n"+
            "    { INCLUDE, uci:* },\n"+
            "    { INCLUDE, css:* },\n"+
            "    { INCLUDE, csso:* }\n"+
            "  } );\n"+
            "}\n"+
            "\n"+
            "/*** Part ***/\n"+
            "[element(uci:part)] {\n"+
            "  filter-attrs(\n"+
            "  {\n"+
            "    { EXCLUDE, *:* },\n"+
            "    { INCLUDE, uci:diffStyle }\n"+
            "  } );\n"+
            "}\n"+
            "\n"+
            "/*** Tables ***/\n"+
            "[\n"+
            "  element(html:col) \n"+
            "  or element(html:colgroup) \n"+
            "] {\n"+
            "  filter-attrs(\n"+
            "  {\n"+
            "    { EXCLUDE, *:* },\n"+
            "    { INCLUDE, uci:* },\n"+
            "    { INCLUDE, html:* }\n"+
            "  } );\n"+
            "}\n"+
            "\n"+
            "[\n"+
            "  element(cals:*)\n"+
            "] {\n"+
            "  filter-attrs(\n"+
            "  {\n"+
            "    { EXCLUDE, *:* },\n"+
            "    { INCLUDE, cals:* }\n"+
            "  } );\n"+
            "}\n"+
            "\n"+
            "[\n"+
            "  element(uci:table) \n"+
            "  or element(uci:row)\n"+
            "  or element(uci:cell)\n"+
            "  or element(html:*)\n"+
            "] {\n"+
            "  filter-attrs(\n"+
            "  {\n"+
            "    { EXCLUDE, *:* },\n"+
            "    { INCLUDE, uci:* },\n"+
            "    { INCLUDE, css:* },\n"+
            "    { INCLUDE, html:* },\n"+
            "    { INCLUDE, csso:* },\n"+
            "    { INCLUDE, uci:diffStyle }\n"+
            "  } );\n"+
            "}\n"+
            "\n"+
            "\n"+
            "/*** Lists ***/\n"+
            "[\n"+
            "  element(uci:list) \n"+
            "] {\n"+
            "  filter-attrs(\n"+
            "  {\n"+
            "    { EXCLUDE, *:* },\n"+
            "    { INCLUDE, uci:* },    \n"+
            "    { INCLUDE, css:* },\n"+
            "    { INCLUDE, csso:* }\n"+
            "  } );\n"+
            "}\n"+
            "\n"+
            "[\n"+
            "  element(uci:item) \n"+
            "] {\n"+
            "  filter-attrs(\n"+
            "  {\n"+
            "    { EXCLUDE, *:* },\n"+
            "    { INCLUDE, uci:* }\n"+
            "  } );\n"+
            "}\n"+
            "\n"+
            "\n"+
            "/*** All other elements ***/\n"+
            "[element()] {\n"+
            "  filter-attrs(\n"+
            "  {\n"+
            "    { EXCLUDE, *:* },\n"+
            "    { INCLUDE, xml:* },\n"+
            "    { INCLUDE, xmlns:* },\n"+
            "    { INCLUDE, csso:* },\n"+
            "    { INCLUDE, uci:* },\n"+
            "    { INCLUDE, html:* },\n"+
            "    { INCLUDE, cals:* },\n"+
            "    { INCLUDE, xlink:* },\n"+
            "    { EXCLUDE, uci:fullStyle },\n"+
            "    { EXCLUDE, uci:diffStyle },\n"+
            "    { EXCLUDE, uci:classStyle }\n"+
            "  } );\n"+
            "}\n"+
            "\n"
            );
    }
    
    @Override
    public void updateConfiguration()
    {
        // With textContentFlag false, hasVisualContent treats every element as visible, so items,
        // sections and paragraphs are never dropped under this configuration; the table model and
        // unit converter are refreshed from the current parameters.
        textContentFlag = false;
        elementContentFlag = true;
        tableModel = TableModel.valueOf(this.getParameterString("TableModel", TableModel.HTML.toString()).toUpperCase());
        unitConverter = new UnitConverter(this.getParameterDouble("OutputResolution", 96D));
    }
    
    @Override
    protected void onUpdate()
    {
    }
    
    /**
     * Output contract: beginOutput and endOutput bracket the walk, and each writeStartElement is
     * later matched by a writeElement for the same element. writeElement receives the attribute
     * set built before the serialization filter ran and the names passed to endElement, which may
     * differ from the filtered start tag.
     */
    protected abstract void beginOutput() throws UpcastException;
    protected abstract void endOutput() throws UpcastException;
    protected abstract void writeStartElement(String namespaceURI, String localName, String nodeName, Attributes attributes, Node node)  throws UpcastException;
    protected abstract void writeElement(String namespaceURI, String localName, String nodeName, Attributes attributes)  throws UpcastException;
    protected abstract void writeText(String text, Node node) throws UpcastException;
    protected abstract void writeCData(String cdata) throws UpcastException;
    protected abstract void writeComment(String comment) throws UpcastException;
    protected abstract void writeProcessingInstruction(String target, String data) throws UpcastException;
    protected abstract void writeDocType(String type, String publicId, String systemId) throws UpcastException;


    /**
     * Visits children in document order by index through the node's child list.
     */
    protected void visitChildren(Node node) throws UpcastException
    {
        if (node.hasChildNodes())
        {
            NodeList children = node.getChildNodes();
            for (int i = 0; i < children.getLength(); i++)
            {
                visitNode(children.item(i));
            }
        }
    }

    /**
     * Decides whether a node would show anything. Checks run in order and the first match wins:
     * non-strict mode accepts any element; property 53 "always" accepts; a hidden inline is
     * rejected; certain heading paragraphs, floaters and structural elements are accepted;
     * otherwise children are examined. Any exception makes the answer true.
     */
    static public boolean hasVisualContent(Node node, boolean strict, boolean element_content_flag)
    {
        try
        {
            if (!strict && node instanceof Element) return true;
            
            RTFStyle nodeStyle = UpcastDocument.getDetachedXNode(node).getCharacterStyle();
    
            // The node's own property 53 set to "always" makes it visible regardless of content.
            if (nodeStyle != null && nodeStyle.readStringOr(nodeStyle.getParagraphMap(), CSSProperties.translateToName(53), "auto", false).equals("always")) return true;

            boolean hasVisualContent = false;
            
            // An inline whose own character property 208 is "none" is invisible unless
            // element_content_flag is true.
            if (node instanceof Element && UpcastDocument.getInternalNodeName(node).equals("inline"))
            {
                RTFStyle inlineStyle = UpcastDocument.getDetachedXNode(node).getCharacterStyle();
    
                if (    inlineStyle != null 
                     && inlineStyle.hasOwnProperty(inlineStyle.getCharacterMap(), CSSProperties.translateToName(208))
                     && inlineStyle.getString(inlineStyle.getCharacterMap(), CSSProperties.translateToName(208)).equals("none") 
                     && !element_content_flag
                ) return false;
            }
            
            // A paragraph whose heading-level is not "0" and which is the first child of a section
            // counts as visible even when empty.
            if (node instanceof Element && UpcastDocument.getInternalNodeName(node).equals("par") && !UpcastDocument.getInternalAttribute((Element)node, "heading-level").equals("0") && UpcastDocument.getInternalNodeName(((Element)node).getParentNode()).equals("section") && ((Element)((Element)node).getParentNode()).getFirstChild() == node) return true;
            
            // A floater whose subdoctype is 17 or 18 counts as visible; a non-numeric subdoctype
            // throws and lands in the catch, which also answers true.
            if (node instanceof Element && UpcastDocument.getInternalNodeName(node).equals("floater") && UpcastDocument.getInternalAttribute((Element)node, "subdoctype").length() != 0 
                && ( Integer.parseInt(UpcastDocument.getInternalAttribute((Element)node, "subdoctype")) == 17 || Integer.parseInt(UpcastDocument.getInternalAttribute((Element)node, "subdoctype")) == 18)
               ) return true;
    
            if (node instanceof Element)
            {
                String tagName = UpcastDocument.getInternalNodeName(node);
                // These element types are visible in themselves, whatever their content.
                if (    tagName.equals("image") 
                     || tagName.equals("indextarget") 
                     || tagName.equals("link") 
                     || tagName.equals("target") 
                     || tagName.equals("table") 
                     || tagName.equals("row") 
                     || tagName.equals("cell") 
                     || tagName.equals("item")
                     || tagName.equals("contentref") 
                ) return true;
            }
            
            if (node.hasChildNodes())
            {
    	       	Node child;
    		    NodeList children = node.getChildNodes();
                
    		    for (int i = 0; i < children.getLength(); i++)
    		    {
    		        child = children.item(i);
                    RTFStyle childStyle = null;
                    
                    childStyle = UpcastDocument.getDetachedXNode(child).getCharacterStyle();
    
                    // Reached in non-strict mode only for non-element nodes: any child at all
                    // makes them visible.
                    if (!strict) return true;
                    
                    if (child instanceof Element) 
                    {
                        String childNameLocal = UpcastDocument.getInternalNodeName(child);
                        // A child of one of these kinds, or an inline carrying _gentext or _ref,
                        // makes the parent visible at once; other element children are checked
                        // recursively and the results ORed.
                        if ( childNameLocal.equals("image") 
                          || childNameLocal.equals("list") 
                          || childNameLocal.equals("indextarget") 
                          || childNameLocal.equals("link") 
                          || childNameLocal.equals("target") 
                          || childNameLocal.equals("table") 
                          || childNameLocal.equals("item") 
                          || childNameLocal.equals("gentext") 
                          || childNameLocal.equals("reference") 
                          || (childNameLocal.equals("inline") && (childStyle!=null && (childStyle.hasOwnProperty(childStyle.getCharacterMap(), "_gentext") || childStyle.hasOwnProperty(childStyle.getCharacterMap(), "_ref") ) ))
                          || (
                                    (childNameLocal.equals("floater") 
                                  && UpcastDocument.getInternalAttribute((Element)child, "subdoctype").length() != 0 
                                  && ( Integer.parseInt(UpcastDocument.getInternalAttribute((Element)child, "subdoctype")) == 17 || Integer.parseInt(UpcastDocument.getInternalAttribute((Element)child, "subdoctype")) == 18)
                                )
                        )) 
                        {
                            return true;
                        }
                        else 
                        {
                            hasVisualContent |= XMLExporterBase.hasVisualContent(child, strict, element_content_flag);
                        }
                    }
                    else if (child instanceof Text)
                    {
                        // Any non-empty text child, including whitespace only, makes the node
                        // visible.
                        if (child.getNodeValue() != null && (child.getNodeValue().length() > 0)) return true;
                    }
                }
            }
            return hasVisualContent;
        }
        catch (Exception e)
        {
            StaticLogger.getLogger().error("exception in hasVisualContent(): "+e.getMessage()+" - returning 'true'");
            return true;
        }
    }
    
    /**
     * Builds a CSS stylesheet from the importer's style table: optional page-size rules first,
     * then one rule per style key with filtered declarations. With stripId the selector is
     * ".name", otherwise "*[class~=name]" passed through getPreferenceString. rtfImporter must be
     * set.
     */
    protected String buildStylesheet(CSSPropertyFilter filter, boolean stripId, boolean includeDocumentStyle)
    {
        StringBuffer stylesheetString = new StringBuffer();
        
        RTFImporter importer = rtfImporter;

        if (includeDocumentStyle) 
        {
            stylesheetString.append(CssExporter.calculatePagesizeCSS(importer, getPipeline()));
            stylesheetString.append(HostProperties.getLineSep());
        }
        if (importer.hasStyles())
        {
            RTFStyle tempStyle;
            int styleIndex = 0;
            
            for (Enumeration e=importer.getStyleKeys(); e.hasMoreElements();)
            {
                tempStyle = importer.getStyleTableNative().getStyleByKey((String)e.nextElement());
                String name2 = CSSProperties.makeValidCSS2Identifier(tempStyle.getStyleName());

                if (stripId) // non-hierarchy selector
                {
                    stylesheetString.append("."+name2+" { "+filterStyleString(importer.getCSS2StyleRepresentation(tempStyle, false, tempStyle.getUnitsMap()),filter)+"}"); 
                    stylesheetString.append(HostProperties.getLineSep());
                }
                else
                {
                    stylesheetString.append(getPreferenceString("*[class~="+name2+"] { "+filterStyleString(importer.getCSS2StyleRepresentation(tempStyle, false, tempStyle.getUnitsMap()),filter)+"}", "@ local stylesheet generation for class name '"+name2+"'"));
                    stylesheetString.append(HostProperties.getLineSep());
                }
            }
        
        }
        return stylesheetString.toString();
    }
    
    /**
     * Opens one output element: pushes a FormatState and the built attribute set, runs the
     * serialization filter when active, and writes the start tag. The caller must later call
     * endElement to pop both stacks.
     */
    private void emitStartElement(Node node, String namespaceURI, String localName, String nodeName, Stack attributes, RTFStyle diffStyle, RTFStyle classStyle)
    {
        // The new FormatState chains to the current top and the source node's parent, so its
        // combined style, read by later elements, includes every ancestor's contribution.
        styleStack.push(new FormatState(diffStyle, classStyle, styleStack.peek(), node!=null?node.getParentNode():null));

        Attributes originalAttributes = (Attributes)this.attributeStack.push( buildAttributes(node, attributes, diffStyle, classStyle, null) );

        if (serializationFilterActive)
        {
            // The filter works on DOM nodes, so a temporary element with the built attributes is
            // placed in a fragment of the pipeline's DOM document and evaluated there.
            DocumentFragment testFrag = this.getPipeline().getDomDocument().createDocumentFragment();
            Element testElement = this.getPipeline().getDomDocument().createElementNS(namespaceURI, nodeName);
            testFrag.appendChild(testElement);
            for (int i=0; i<originalAttributes.getLength(); i++)
            {
                testElement.setAttributeNS(originalAttributes.getURI(i), originalAttributes.getQName(i), originalAttributes.getValue(i));
            }

            try
            {
                serializationRunner.evaluate(new Context( testElement, this, serializationRunner, true ));
                // The fragment's first child is read again after evaluation, so an element the
                // filter renames or replaces is picked up.
                testElement = (Element) testFrag.getFirstChild();
            }
            catch (java.lang.Exception jle)
            {
                throw new UpcastException(new LogEvent(-167, new Object[]{"cannot evaluate serialization filter specification: "+jle.toString()}));
            }

            // Names and attributes are taken from the filtered element; the qualified name is
            // rebuilt through the namespace manager so the prefix matches the declared one.
            namespaceURI = testElement.getNamespaceURI();
            localName = testElement.getLocalName();
            nodeName = new QualifiedName( 
               this.getPipeline().getUpcastDocument().getNamespaceManager(), 
               namespaceURI, testElement.getNodeName(), testElement.getLocalName() ).getQualifiedName();
            
            NamedNodeMap testAttrs = testElement.getAttributes();
            originalAttributes = new AttributesImpl();
            if (testAttrs != null)
            {
                for(int i=0; i<testAttrs.getLength(); i++)
                {
                    Attr a = (Attr) testAttrs.item(i);
                    ((AttributesImpl)originalAttributes).addAttribute( 
                      (a.getNamespaceURI()!=null)?a.getNamespaceURI():"", 
                      a.getLocalName(), 
                      a.getName(),
                      (a.getLocalName() !=null && a.getLocalName().endsWith("id"))?"ID":"CDATA",
                      a.getValue() );
                }
            }
                
            // Internal node data attached to the temporary nodes is cleared before they are
            // discarded.
            UpcastDocument.clearXNodesRecursively(testFrag);
        }

        this.writeStartElement( namespaceURI, localName, nodeName, originalAttributes, node );
    }

    /**
     * Opens or closes a CALS tgroup. Opening writes tgroup with the table's columns attribute,
     * pushes false thead and tbody flags and writes one colspec per width component; closing ends
     * any open thead or tbody, ends tgroup and pops the flags, so each opening call must be
     * matched by one closing call.
     */
    private void emitCalsGroup(Element tableNode, boolean start, Stack table_attrs, RTFStyle classStyle, RTFStyle diffStyle)
    {
        String tagName;
        Stack cals_colspec_attrs;
        
        if (start)
        {
            tagName = "tgroup";
            Stack group_attrs = new Stack();
            group_attrs.push( new Pair<String,String>(this.getCalsPrefix()+"cols", UpcastDocument.getInternalAttribute(tableNode, "columns")) );

            // The table node is passed as source node, so tgroup and each colspec receive the
            // table's own attributes before the filter narrows them.
            this.emitStartElement(tableNode, "http://www.vendor.example/namespace/2006/upcast-cals", tagName, this.getCalsPrefix()+tagName, group_attrs, classStyle, diffStyle);

            theadOpenStack.push(false);
            tbodyOpenStack.push(false);

            // *************************************************************************************
            
            String colwidths = UpcastDocument.getInternalAttribute(tableNode, "tablecolwidths");
            String colwidthspercent = UpcastDocument.getInternalAttribute(tableNode, "tablecolwidths-percent");
            String colwidthspreferredunits = UpcastDocument.getInternalAttribute(tableNode, "tablecolwidths-preferred-units");
            
            if (colwidths != null && colwidths.length() > 0)
            {
                String colNoToken;
                String colWidthValue = null;
                String colWidthValuePCT = null;
                String colWidthValueOTHER = null;
                String colWidthValueABS = null;
                
                int colNo = 1;

                // Colspecs are numbered from 1 and named col1, col2, and so on, matching the
                // colname values that CALS cells derive from colIndexStack.
                while((colNoToken = de.lanrovia.util.Utility.getMangledComponent(colNo-1, colwidths)) != null)
                {
                    String tmpColWidthPCT = de.lanrovia.util.Utility.getMangledComponent(colNo-1, colwidthspercent);
                    String tmpColWidthOTHER = de.lanrovia.util.Utility.getMangledComponent(colNo-1, colwidthspreferredunits);
                    
                    if (colNoToken.length() == 0)
                    {
                        colWidthValue = "*";
                        tmpColWidthPCT = "*";
                    }
                    else
                    {
                        
                        try 
                        {     
                            double tmp_len = Integer.parseInt(colNoToken);
                            // Integer components convert from unit 5 to the unit and precision
                            // configured for property 92; empty or non-integer components give
                            // "*".
                            colWidthValue = unitConverter.convertString(tmp_len, 5, 
                                            getPipeline().getCssUnitsMap().getUnitId(CSSProperties.translateToName(92)),
                                            getPipeline().getCssUnitsMap().getUnitPrecision(CSSProperties.translateToName(92)));
                                            
                        }
                        catch (Exception ex) 
                        { 
                            colWidthValue = "*";
                        }
                    }

                    cals_colspec_attrs = new Stack();
                    cals_colspec_attrs.push( new Pair<String, String>(this.getCalsPrefix()+"colnum", ""+colNo) );
                    cals_colspec_attrs.push( new Pair<String, String>(this.getCalsPrefix()+"colname", "col"+colNo) );
                    cals_colspec_attrs.push( new Pair<String, String>(this.getCalsPrefix()+"colwidth", colWidthValue) );
                    cals_colspec_attrs.push( new Pair<String, String>(this.getInternalPrefix()+"colwidth_percent", tmpColWidthPCT) );

                    cals_colspec_attrs.push( new Pair<String,String>(this.getInternalPrefix()+"width_abs", colWidthValue) );
                    cals_colspec_attrs.push( new Pair<String,String>(this.getInternalPrefix()+"width_percent", tmpColWidthPCT) );
                    cals_colspec_attrs.push( new Pair<String,String>(this.getInternalPrefix()+"width_preferred-unit", tmpColWidthOTHER) );

                    String colspecTagName = "colspec";
                    this.emitStartElement(tableNode, "http://www.vendor.example/namespace/2006/upcast-cals", colspecTagName, this.getCalsPrefix()+colspecTagName, cals_colspec_attrs, classStyle, diffStyle);
                    this.endElement("http://www.vendor.example/namespace/2006/upcast-cals", colspecTagName, this.getCalsPrefix()+colspecTagName);

                    colNo++;
                }
            }
        }
        else
        {
            // Closing the group also closes whichever section is still open, then pops the flags
            // pushed when the group opened.
            if ((Boolean)theadOpenStack.peek())
            {
                this.endElement("http://www.vendor.example/namespace/2006/upcast-cals", "thead", this.getCalsPrefix()+"thead");
                theadOpenStack.pop();
                theadOpenStack.push(false);
            }
            if ((Boolean)tbodyOpenStack.peek())
            {
                this.endElement("http://www.vendor.example/namespace/2006/upcast-cals", "tbody", this.getCalsPrefix()+"tbody");
                tbodyOpenStack.pop();
                tbodyOpenStack.push(false);
            }

            this.endElement("http://www.vendor.example/namespace/2006/upcast-cals", "tgroup", this.getCalsPrefix()+"tgroup");
            theadOpenStack.pop();
            tbodyOpenStack.pop();
        }
    }

    /**
     * Writes the end of the innermost open element with the attribute set its start pushed and
     * drops its FormatState; calling it without a matching start empties the stacks early and
     * throws.
     */
    private void endElement(String namespaceURI, String localName, String nodeName)
    {
        this.writeElement(namespaceURI, localName, nodeName, (Attributes)attributeStack.pop());
        styleStack.pop();
    }
            
    /**
     * Each prefix getter asks the namespace manager once for a prefix bound to its namespace,
     * suggesting the usual short name, and caches the result with a colon appended; the manager's
     * choice is used even if it differs from the suggestion.
     */
    private String getInternalPrefix() { if (this.internalPrefix == null) this.internalPrefix = this.getDoc().getNamespaceManager().ensurePrefix("http://www.vendor.example/namespace/2006/upcast-internal", "uci")+":"; return this.internalPrefix; }
    private String getCssPrefix() {if (this.cssPrefix == null) this.cssPrefix = this.getDoc().getNamespaceManager().ensurePrefix("http://www.vendor.example/namespace/2006/upcast-css", "css")+":"; return this.cssPrefix; }
    private String getCssOverridePrefix() {if (this.cssOverridePrefix == null) this.cssOverridePrefix = this.getDoc().getNamespaceManager().ensurePrefix("http://www.vendor.example/namespace/2006/upcast-cssoverride", "csso")+":"; return this.cssOverridePrefix; }
    private String getCssClassPrefix() { if (this.cssClassPrefix == null) this.cssClassPrefix = this.getDoc().getNamespaceManager().ensurePrefix("http://www.vendor.example/namespace/2006/upcast-cssclass", "cssc")+":"; return this.cssClassPrefix; }
    private String getHtmlPrefix() { if (this.htmlPrefix == null) this.htmlPrefix = this.getDoc().getNamespaceManager().ensurePrefix("http://www.w3.org/HTML/1998/html4", "html")+":"; return this.htmlPrefix; }
    private String getCalsPrefix() { if (this.calsPrefix == null) this.calsPrefix = this.getDoc().getNamespaceManager().ensurePrefix("http://www.vendor.example/namespace/2006/upcast-cals", "cals")+":"; return this.calsPrefix; }

    private String getXlinkPrefix() { if (this.xlinkPrefix == null) this.xlinkPrefix = this.getDoc().getNamespaceManager().ensurePrefix("http://www.w3.org/1999/xlink", "xlink")+":"; return this.xlinkPrefix; }
    private String getXsiPrefix() { if (this.xsiPrefix == null) this.xsiPrefix = this.getDoc().getNamespaceManager().ensurePrefix("http://www.w3.org/2001/XMLSchema-instance", "xsi")+":"; return this.xsiPrefix; }
    
    /**
     * Destination directory for copied image files and source document directory that relative
     * image references are computed from.
     */
    protected abstract String getDestDir();
    protected abstract String getSourceDir();
}
