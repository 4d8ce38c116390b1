/*
 * Builds the DOM of an RTF import from numbered events passed to tell(), which either update small
 * pieces of state, forward the event to the current builder helper, or walk up the helper chain
 * through getParent() to find the one that should handle it. Characters from event 11 collect in
 * textBuffer and are only written into the current text node by flushText(), so structural events
 * such as group braces, cells, nodes and subdocuments flush first to keep text in order. Event 22
 * opens a subdocument and returns its new helper, event 23 closes it, and events 40 to 43 store
 * author, style and data values that the next event 22 attaches. The constructor creates the first
 * part element, and event 2 finishes the root helper and drops the helper chain and the state
 * stack, so later events that reach a builder or the state stack fail.
 */
package de.lanrovia.upcast.rtf;

import de.lanrovia.common.shape.ShapeParameters;
import de.lanrovia.msg.Msg;
import de.lanrovia.upcast.Pipeline;
import de.lanrovia.upcast.core.UpcastDocument;
import de.lanrovia.upcast.modules.impl.RTFImporter;
import de.lanrovia.util.UpcastException;
import de.lanrovia.util.log.LogSource;
import de.lanrovia.util.markup.XMLTools;
import de.lanrovia.util.markup.XNode;
import de.lanrovia.util.style.CSSProperties;

import java.util.HashMap;
import java.util.Set;
import java.util.Stack;

import org.w3c.dom.Attr;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * Turns the event codes sent to tell() into DOM content, using a chain of builder helpers under
 * rootBuilder and a stack of BuilderState objects.
 */
public class RTFTreeBuilder {

    /**
     * Supplies the logger, the current style, position strings and XNode lookups; getLogger throws
     * IllegalStateException while it is null.
     */
    protected RTFImporter importer;
    protected RTFRTFDest dest;
    protected Pipeline pipeline = null;

    private DocumentFragment origTextFragment = null;

    protected boolean inPart = false;

    /**
     * Set by event 41 and written as the authorname attribute by the next event 22 with
     * subdocument type 2, together with authorId from event 40.
     */
    protected String authorName = "";
    protected String authorId = "";
    /**
     * Set by event 43; copied to the data attribute of subdocuments of type 15 and 20.
     */
    protected String data = "";
    /**
     * Set by event 42 and consumed by the next type 14 subdocument, which applies it and resets
     * this field to null, so one style is applied at most once.
     */
    protected RTFStyle currentStyle = null;

    private int level = 0;

    /**
     * Raised by event 4 and lowered by event 5; each change also flushes pending text.
     */
    protected int groupDepth = 0;

    /**
     * Stack of BuilderState objects; getBuilderState reads the top one, and the constructor pushes
     * the first.
     */
    protected Stack builderStack = new Stack();

    /**
     * Characters appended by event 11 wait here until flushText writes them into currentTextNode
     * with one setData call.
     */
    protected StringBuffer textBuffer = new StringBuffer(1000);
    private Text currentTextNode = null;

    // Root of the builder chain.
    public RTFBuilderHelper rootBuilder = null;
    public RTFBuilderHelper currentBuilder = null;
    /**
     * The part element that event 10 replaces and event 39 attaches section properties to; null
     * after event 2.
     */
    private Element partElement = null;

    /**
     * Creates a TBuilder.
     *
     * @param imp the importer whose logger and styles are used
     * @param rd the RTF destination feeding this builder
     * @param pipe the pipeline holding the target document
     */
    public RTFTreeBuilder(RTFImporter imp, RTFRTFDest rd, Pipeline pipe) {
        importer = imp;
        dest = rd;
        pipeline = pipe;
        
        // The root helper works on the DOM document itself with subdocument type 0, a type that
        // event 22 rejects, so no later subdocument has that type.
        rootBuilder = new ObjectContainerDest(null,this,
                                              getUpcastDocument().getDocument(), 
                                              0);
        partElement = getUpcastDocument().createInternalElement("part");
        // is-firstpart marks only this first part: event 10 copies every other attribute to new
        // parts but not this one, and event 39 checks it to store page-break-before as always.
        getUpcastDocument().setInternalAttribute(partElement, "is-firstpart", "true");
        currentBuilder.getCurrentNode().appendChild(partElement);
        // The first BuilderState becomes the top of the stack that getBuilderState reads.
        builderStack.push(new BuilderState(this));
    }


    /**
     * Returns the importer's logger.
     */
    protected LogSource getLogger() {
        if(importer != null)
            return importer.getLogger();
        throw new IllegalStateException("unconnected logger!!!");
    }

    /**
     * Filter the input to the remote object, take care of implicit
     * decisions and create appropriate objects as needed...
     */
	
    public Object tell(int who, Object what, Object param)
        throws UpcastException{
        // who selects the event, what and param carry its data; only event 22 returns a value, the
        // new subdocument helper, every other case returns null.
        switch(who) {
        case 0: {
            // Both the builder state's table state and the table state object itself are reset.
            getBuilderState().resetTableState();
            getBuilderState().getTableState().reset();
            break;
        }

        case 2:
            if(getBuilderState().isMustStartListItem()) {
                tell(11, new Character('\ue001'), null);
            }
            // Pending characters are written before the root helper finishes, so the last text
            // reaches its node.
            flushText();
            rootBuilder.finish();
            partElement = null;
            currentBuilder = null;
            rootBuilder = null;
            builderStack = null;
            break;

        case 3:
            tell(11, new Character('\ue001'), null);
            currentBuilder.handleToken(3, what, param);
            break;

        case 4:
            // Each group boundary flushes, so text on either side of a brace goes out before
            // group-level changes take effect.
            groupDepth++;
            flushText();
            break;

        case 5:
            groupDepth--;
            flushText();
            break;
			
        case 10: {
            Element newPart, oldPart;
	
            // Opening a new part copies the previous part's attributes except is-firstpart, so
            // only the first part keeps that marker.
            oldPart = partElement;
            newPart = getUpcastDocument().createInternalElement("part");
		
            if(oldPart != null) {
                NamedNodeMap oldAttrs = oldPart.getAttributes();
                for(int i=0; i < oldAttrs.getLength(); i++) {
                    Attr tmp = (Attr) oldAttrs.item(i);

                    if(!tmp.getLocalName().equals("is-firstpart")) {
                        getUpcastDocument().setInternalAttribute(newPart,
                                                tmp.getLocalName(), tmp.getValue());
                    }
                }
            }
			
            // The current builder receives the new element as event 35 before partElement switches
            // to it.
            currentBuilder.handleToken(35, newPart, null);
            partElement = newPart;
            break;
        }

        case 11:
            // Only when no text node is open does the builder have to get ready; while one is
            // open, characters just go to the buffer.
            if(getCurrentTextNode() == null) {
                try {
                    if((((Character) what).charValue() == '\f' || ((Character) what).charValue() == '\ue002')
                       && (getCurrentNode() == getUpcastDocument().getDocument()
                           || getCurrentNode() == getUpcastDocument().getRootElement())) {
                        getLogger().message(Msg.kBreakerHierarchyError, new Object[] { getImporter().makePositionString() });
                        break;
                    }
                } catch (Exception e) {
                    getLogger().message(Msg.kBreakerHandlingError, new Object[] { getImporter().makePositionString() });
                    break;
                }
                currentBuilder.isReady();
            }
            if(getCurrentNode().getNodeType() != Node.TEXT_NODE) {
                currentBuilder.ensureTextNode();
            }
            // If the builder still has no text node, the character cannot be placed and the event
            // fails with an UpcastException.
            if(getCurrentNode().getNodeType() != Node.TEXT_NODE) {
                throw new UpcastException(getLogger().message(Msg.kHierarchyNotAtTEXTNode,
                        new Object[] { what.toString(), getCurrentNode().toString() }));
            }
            // '\ue001' only makes sure a text node exists, it is not added as text
            if(((Character) what).charValue() != '\ue001') {
                textBuffer.append(((Character) what).charValue());
                getPipeline().getAppObject().incrementCharacterCounter(1L);
            }
            break;

        case 14: {
            getBuilderState().setMustStartListItem(true);
            break;
        }

        // Event 17 first ensures a text node, then runs the same cell search as event 16 by
        // falling through.
        case 17:
            tell(11, new Character('\ue001'), null);
        case 16: {
            // Pending text belongs to the cell or row that ends here, so it is written first.
            flushText();
            RTFBuilderHelper dth = currentBuilder;
            // The handler is the nearest ColumnLayout, starting at the current builder and going
            // up through parents, whose parent level equals the current style's table nesting;
            // with nesting 2, for example, a ColumnLayout at level 1 is passed over.
            if(dth instanceof ColumnLayout
               && ((ColumnLayout) dth).getParentLevel() == getCurrentStyle().getTableNesting()) {
                dth.handleToken(who, what, param);
                return null;
            }
            while(dth.getParent() != null) {
                dth = dth.getParent();
                if(dth instanceof ColumnLayout
                   && ((ColumnLayout) dth).getParentLevel() == getCurrentStyle().getTableNesting()) {
                    dth.handleToken(who, what, param);
                    return null;
                }
            }
            // Without a matching ColumnLayout, event 17 lets the current builder get ready and
            // sends itself again, while event 16 is logged as a row without a cell and falls
            // through to case 36, which only flushes text.
            if(who != 16) {
                currentBuilder.isReady();
                tell(who, what, param);
                return null;
            }
            getLogger().message(Msg.kTableRowHasNoCell, (Object[]) null);
        }
        case 36:
            flushText();
            break;

        case 18: {
            
            getLogger().detail("tb.tell(addnode): start, currentBuilder=" 
                               + currentBuilder);
            // The builder gets ready before the node is handed over by the same event code.
            currentBuilder.isReady();
            getLogger().detail("tb.tell(addnode): __dispatched");
            currentBuilder.handleToken(who, what, param);
            getLogger().detail("tb.tell(addnode): finished");
            break;
        }

        case 20: {
            getBuilderState().clearMustStartListItem();
            break;
        }

        case 22: {
            ObjectContainerDest obj = null;
            Node currentNode;
            // param holds the subdocument type as an Integer; types 3 and 19 return their helper
            // at once, after a flush, without the checks below.
            int sdt = ((Integer) param).intValue();

            if(sdt == 3) {
                flushText();
                return new NodeDest(currentBuilder, this, null);
            } else if(sdt == 19) {
                flushText();
                return new ObjectFloaterDest(currentBuilder, this, null);
            }

            if(sdt != 2 && sdt != 1) {
                if(sdt == 16) {
                    tell(11, new Character('\ue001'), null);
                } else if(sdt == 17) {
                    tell(11, new Character('\ue001'), null);
                } else if(sdt != 15 && sdt != 20) {
                    // Types not named anywhere in this branch are rejected; for example type 5
                    // throws kUnsupportedSubDocType while type 4 goes on.
                    if(sdt != 6 && sdt != 9 && sdt != 7 && sdt != 8 && sdt != 10
                       && sdt != 11 && sdt != 12 && sdt != 13 && sdt != 18
                       && sdt != 4 && sdt != 14 && sdt != 22 && sdt != 21) {
                        throw new UpcastException(getLogger().message(Msg.kUnsupportedSubDocType, new Object[] { new Integer(sdt) }));
                    }
                } else {
                    // For types 15 and 20, if getting ready turned the current builder into a
                    // ParagraphHandler, that new paragraph is finished at once and its last child
                    // removed when empty.
                    boolean wasParagraph = currentBuilder instanceof ParagraphHandler;
                    currentBuilder.isReady();
                    if(currentBuilder instanceof ParagraphHandler && !wasParagraph) {
                        flushText();
                        currentBuilder.finish();
                        removeEmptyChild(currentBuilder.currentNode,
                                         currentBuilder.currentNode.getLastChild());
                    }
                }
            } else {
                // Flush pending text while an empty node stack is in place
                NodeStack tmp = getBuilderState().getOrigText();
                // For types 1 and 2 the original-text stack is swapped for an empty one only while
                // the text node is ensured, then restored, so that step sees no collected nodes.
                getBuilderState().setOrigText(new NodeStack(getUpcastDocument()));
                tell(11, new Character('\ue001'), null);
                getBuilderState().setOrigText(tmp);
            }

            flushText();

            // The base node from which to dispatch the subdocument
            currentNode = currentBuilder.getCurrentNode();
            // When the builder sits on a text node, the new helper is attached to the text node's
            // parent instead.
            if( currentNode.getNodeType() == Node.TEXT_NODE) {
                currentNode = currentNode.getParentNode();
            }

            // The new one
            if(sdt == 16) {
                // Type 16 also passes what, cast to Element, so what must be an Element for this
                // type.
                obj = new ObjectContainerDest(currentBuilder,this, currentNode, sdt, (Element) what);
            } else if (sdt == 17) {
                obj = new IndexTargetElement(currentBuilder, this, null);
            } else if (sdt == 21) {
                obj = new ShapeDestination(currentBuilder, this, currentNode);
            } else if (sdt == 22) {
                obj = new ShapeFloaterDestination(currentBuilder,this, currentNode);
            } else {
                obj = new ObjectContainerDest(currentBuilder, this, currentNode, sdt);
            }
			
            if(sdt == 2) {
                obj.setAttribute("authorname", authorName);
                obj.setAttribute("authorid", authorId);
            }
            if(sdt == 14) {
                obj.applyStyle(currentStyle);
                currentStyle = null;
            }
            if(sdt == 15 || sdt == 20) {
                obj.setAttribute("data", data);
            }
            return obj;
        }

        // Closes the innermost open subdocument builder
        case 23: {
            // Only the nearest enclosing ObjectContainerDest is examined: it is finished when its
            // type equals what, otherwise nothing is closed and no error is raised; the mismatch
            // exception fires only when the chain holds no ObjectContainerDest at all.
            RTFBuilderHelper dth = currentBuilder;
            int sdt = ((Integer) what).intValue();

            flushText();

            while(dth != null) {
                if(dth instanceof ObjectContainerDest) {
                    if(((ObjectContainerDest) dth).getSubdocType() == sdt) {
                        dth.finish();
                        getLogger().detail("finishing subdoc type " + sdt);
                    }
                    break;
                }

                dth = dth.getParent();
            }

            if(dth == null) {
                throw new UpcastException(getLogger().message(Msg.kSubDocCloseMismatch, 
                                                         new Object[] { new Integer(sdt) }));
            }
        
            break;
        }
	 
        case 25:
            // Events 25 to 28 set the horizontal and vertical merge flags on the table state's
            // current cell.
            getBuilderState().getTableState().getCurrentCell().setHStart(true);
            break;
        case 26:
            getBuilderState().getTableState().getCurrentCell().setHMerge(true);
            break;
        case 27:
            getBuilderState().getTableState().getCurrentCell().setVStart(true);
            break;
        case 28:
            getBuilderState().getTableState().getCurrentCell().setVMerge(true);
            break;

        case 29:
            // what is the Integer passed to startCell.
            getBuilderState().getTableState().startCell(((Integer) what).intValue());
            break;
        case 30:
            flushText();
            break;
 
        case 32:
            // The token is passed on only when a table state with a current cell exists; otherwise
            // it is dropped without a message.
            if(getBuilderState().getTableState() != null) {
                if(getBuilderState().getTableState().hasCurrentCell()) {
                    getBuilderState().getTableState().handleToken((RTFToken) what);
                }
            }

            break;

        case 33: { // remove RENDERLINEBRK's
            Element curObj = (Element)what;
            boolean added = true;
            // A target whose id starts with ilgw_RENDERLINEBRK_ is not added when the
            // original-text stack already holds such a target; every other node is added and text
            // is flushed.
            if (UpcastDocument.getInternalAttribute(curObj,"id").
                    startsWith("ilgw_RENDERLINEBRK_")) {
                Stack nodes = getBuilderState().getOrigText().getNodes();
                int sz = nodes.size();
                while (--sz >= 0) {
                    Element aux = null;
                    try {
                        // Entries that are not Elements fail this cast and are skipped by the
                        // empty catch.
                        aux = (Element)nodes.elementAt(sz);
                        if (getUpcastDocument().
                            getInternalNodeName(aux).
                            equals("target") &&
                            UpcastDocument.
                            getInternalAttribute(aux,
                                "id").
                            startsWith("ilgw_RENDERLINEBRK_")) {
                            added=false;
                        }
                    } catch (Exception e) {}
                }
            }
            if (added) {
                getBuilderState().getOrigText().addNode((Node) what);
                flushText();
            }
            break;
        }

        case 35:
            currentBuilder.handleToken(who, what, param);
            break;

        case 39: {

            // what names the section property and param holds its value; nothing happens without a
            // part element or a name.
            Element thePartElement = partElement;
	
            if(thePartElement != null && what != null) {            
                XNode partXNode = getImporter().getXNode(thePartElement);
                RTFStyle docProperties = partXNode.getParagraphStyle();
                RTFStyle charProperties = partXNode.getCharacterStyle();
                RTFColumnSpec colDefProps = partXNode.getRtfState();
                String xyz = what.toString();

                // Styles and the column spec are created on first use and stored in the part's
                // XNode, so later events add to the same objects.
                if(docProperties == null){
                    docProperties = new RTFStyle(getImporter());
                    partXNode.setParagraphStyle(docProperties);
                }
                if(charProperties == null){
                    charProperties = new RTFStyle(getImporter());
                    partXNode.setCharacterStyle(charProperties);
                }
                if(colDefProps == null){
                    colDefProps = new RTFColumnSpec(getImporter());
                    partXNode.setRtfState(colDefProps);
                }

                // These section properties go to the character style's section map and all others
                // to the paragraph style's; in the first part, page-break-before is stored as
                // always whatever param holds.
                if(xyz.equals(CSSProperties.translateToName(CSSProperties.kCSS_PageBreakBefore)) ||
                    xyz.equals(CSSProperties.translateToName(CSSProperties.kCSS_EditingRights)) ||
                    xyz.equals(CSSProperties.translateToName(CSSProperties.kCSS_PageNumberingStart)) ||
                    xyz.equals(CSSProperties.translateToName(CSSProperties.kCSS_PageNumberingMode)) ||
                    xyz.equals(CSSProperties.translateToName(CSSProperties.kCSS_PageNumberingStyle)) ||
                    xyz.equals(CSSProperties.translateToName(CSSProperties.kCSS_LineNumberingDistance)) ||
                    xyz.equals(CSSProperties.translateToName(CSSProperties.kCSS_LineNumberingInterval)) ||
                    xyz.equals(CSSProperties.translateToName(CSSProperties.kCSS_LineNumberingMode)) ||
                    xyz.equals(CSSProperties.translateToName(CSSProperties.kCSS_LineNumberingStart))) {
                    
                   // These properties go to the part's character style.
                   
                   if(thePartElement.hasAttribute("is-firstpart"))
                       if(xyz.equals(CSSProperties.translateToName(CSSProperties.kCSS_PageBreakBefore)))
                            charProperties.putObject(charProperties.getSectionMap(), xyz, (Object) "always");
                       else
                            charProperties.putObject(charProperties.getSectionMap(), xyz, param);
                   else
                       charProperties.putObject(charProperties.getSectionMap(), xyz, param);
                } else {
                   docProperties.putObject(docProperties.getSectionMap(), xyz, param);
                }
                try{
                    // Names that are decimal numbers also update the column spec or are replayed
                    // as a token; a non-numeric name or a non-Integer param throws, and the empty
                    // catch skips this step, leaving the map entry stored above.
                    switch(Integer.parseInt(xyz)){
                        case 208:
                            colDefProps.setSpacing(((Integer)param).intValue()); break;
                        case 219:
                            colDefProps.setColumnCount(((Integer)param).intValue(), true); break;
                        case 836:
                            colDefProps.setColumnWidth(colDefProps.getCurrentColumn(), ((Integer) param).intValue()); break;
                        case 835:
                            // The parameter counts columns from 1 and the spec from 0: param 2
                            // selects column index 1, which the following width and space events
                            // then use.
                            colDefProps.setCurrentColumn(((Integer) param).intValue() -1); break;
                        case 838:
                            colDefProps.setColumnSpace(colDefProps.getCurrentColumn(), ((Integer) param).intValue()); break;
                        case 837:
                            colDefProps.setEqualWidth(((Integer) param).intValue() == 1); break;
                        default: {
                            // Any other numeric property becomes a token with its Integer
                            // parameter and is processed by the part's character style.
                            RTFToken tmpT = new RTFToken(Integer.parseInt(xyz), ((Integer) param).intValue());
                            charProperties.processToken(tmpT);
                        }
                    }
                } catch (Exception e) {
                }
            }
            break;
        }
        
        case 40:
            authorId = (String) what;
            break;
        case 41:
            authorName = (String) what;
            break;
        case 42:
            currentStyle = (RTFStyle) what;
            break;
        case 43:
            data = (String) what;
            break;

        case 44: {
            // Tell the next footnote subdocument dest that it is an endnote
            RTFBuilderHelper i = currentBuilder;
            // Only the nearest enclosing ObjectContainerDest of subdocument type 1 is marked;
            // containers of other types on the way are passed over.
            while(i != null) {
                if( (i instanceof ObjectContainerDest) &&
                    (((ObjectContainerDest) i).getSubdocType() == 1)) {
                    ((ObjectContainerDest) i).setAttribute("is-endnote", "1");
                    break;
                }
                i = i.getParent();
            }
            break;
        }
			
        case 45: {
            // A paragraph outside a floater is added like event 18; otherwise the node joins the
            // original-text stack as an auxiliary node.
            if(currentBuilder.isParagraphOutsideFloater(getCurrentNode())) {
                tell(18,what);
            } else {
                getBuilderState().getOrigText().addAuxNode((Node) what);
                flushText();
            }

            break;			 
        }
			
        case 46: {
            getBuilderState().setListItemLevel(getBuilderState().getListItemLevel()+1);
            break; 
        }
			
        case 47: {
            RTFBuilderHelper dth = currentBuilder;
            while (dth != null) {
                // what maps shape parameter names to values; the nearest ShapeDestination up the
                // chain receives them, and nothing happens when there is none.
                if (dth instanceof ShapeDestination) {
                    ShapeDestination sd = (ShapeDestination)dth;
                    HashMap hm = (HashMap)what;
                    for (String name : (Set<String>) hm.keySet()) {
                        if (ShapeParameters.getShapeParameterFromWordname(name) != null) 
                            sd.setShapeAttribute(ShapeParameters.getShapeParameterFromWordname(name), hm.get(name));
                        else {
                            // Unknown names are logged and kept as an attribute named X- followed
                            // by the name made XML-valid, so the value still reaches the output.
                            getLogger().message(Msg.kUnmappedShapeParameter, name, hm.get(name));
                            sd.setAttribute("X-"+
                                XMLTools.makeValidXMLName(name), hm.get(name));
                        }
                    }
                    break;
                } else {
                    dth = dth.getParent();
                }
            }
            break;
        }

        case 48: {
            // A new paragraph is only started when the current builder is a ParagraphHandler;
            // otherwise the event is ignored.
            if(currentBuilder instanceof ParagraphHandler) {
                ParagraphHandler pt = (ParagraphHandler) currentBuilder;
                flushText();

                pt.addParagraph();
            }

            break;
        }

        default:
            break;
        }
        return null;
    }


    public void flushText() {
        // setData replaces the node's content with the buffer; with no text node set, the buffer
        // is kept and goes to the next node that gets flushed.
        if(currentTextNode != null) {
            currentTextNode.setData(textBuffer.toString());
            textBuffer.setLength(0);
            currentTextNode = null;
        }
    }


    protected UpcastDocument getUpcastDocument() {
        return getPipeline().getUpcastDocument();
    }
		
    public RTFImporter getImporter() {
        return importer;
    }
		
    public RTFStyle getCurrentStyle() {
        // The style comes from the importer, not from the currentStyle field set by event 42.
        return getImporter().getCurrentStyle();
    }

    /**
     * Returns the current node of the current builder.
     */
    public Node getCurrentNode() {
        // After event 2 sets currentBuilder to null, this throws NullPointerException.
        return currentBuilder.getCurrentNode();
    }
		
    /**
     * Returns the part node that is currently in the focus.
     */
    public final Element getPartElement() {
        return partElement;
    }

    /**
     * Syntactic sugar, proceeds to tell(int,Object,Object)
     */
    public Object tell(int who, Object what) throws UpcastException{
        return tell(who, what, null);
    }

    /**
     * Syntactic sugar, proceeds to tell(int,Object,Object)
     */
    public Object tell(int who) throws UpcastException{
        return tell(who, null, null);
    }


    public BuilderState getBuilderState() {
        // The top BuilderState holds the current state. After event 2 the stack is null, so this
        // call then throws.
        return (BuilderState) builderStack.peek();
    }

    public Node getCurrentTextNode() {
        return currentTextNode;
    }

    public Node setCurrentTextNode(Node n)
        throws RTFParseException {
        // Returns the previous text node; any non-Text argument, null included, is rejected, so
        // clearing the text node is left to flushText.
        Text tmp = currentTextNode;

        if(n instanceof Text) {
            currentTextNode = (Text) n;
        } else {
            throw new RTFParseException("Setting currentTextNode to non-Text-Node!");
        }

        return tmp;
    }


    protected Pipeline getPipeline() {
        return pipeline;
    }


    public String getAuthorName() {
        return authorName;
    }

    /** The id of the annotation author (event 40). */
    public String getAnnotationId() {
        return authorId;
    }

    /** Removes child from parent when it has no children. */
    private static void removeEmptyChild(Node parent, Node child) {
        // Does nothing when either node is null or the child still has children.
        if(parent != null && child != null && !child.hasChildNodes()) {
            parent.removeChild(child);
        }
    }
	
    public DocumentFragment getOrigTextFragment() {
        return origTextFragment;
    }

    public void setOrigTextFragment(DocumentFragment f) {
        // Logs the fragment's collected text at detail level before storing it.
        getLogger().detail("setting TB origTextFragment to '"+
                         XMLTools.collectTextNodesContent(f,null)+"'");
        origTextFragment = f;
    }
}
