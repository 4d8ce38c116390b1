/*
 * Rewrites the imported, RTF-derived DOM tree into an internal intermediate form whose elements
 * live in the upcast-internal namespace. run() wraps the root content in a body element and lets
 * the inherited traversal call processNode for each node. processNode renames marked elements,
 * unwraps inline elements through unwrapInto and convertMarkers, splits text at break characters,
 * and records notes, tocs, index targets, choice lists, binaries, headers, footers and shapes in
 * instance lists. After the traversal, run() hands each list to a prepare or attach method that
 * leaves a contentref placeholder in the flow and moves the collected element into an extflow
 * section. resolveTargetTypes then sets targettype on every recorded contentref, and a head
 * element with document info is inserted first.
 */
package de.lanrovia.upcast.treeprocess;

import de.lanrovia.common.Constants;
import de.lanrovia.msg.Msg;
import de.lanrovia.upcast.Pipeline;
import de.lanrovia.upcast.core.UpcastDocument;
import de.lanrovia.upcast.modules.impl.RTFImporter;
import de.lanrovia.upcast.modules.impl.util.QualifiedPairList;
import de.lanrovia.upcast.rtf.RTFColumnSpec;
import de.lanrovia.upcast.rtf.RTFStyle;
import de.lanrovia.upcast.upl.util.UPLRunner;
import de.lanrovia.upcast.util.namespace.QualifiedNameList;
import de.lanrovia.util.CustomURLEncoder;
import de.lanrovia.util.Pair;
import de.lanrovia.util.Triple;
import de.lanrovia.util.UnitConverter;
import de.lanrovia.util.UpcastException;
import de.lanrovia.util.Utility;
import de.lanrovia.util.inout.DiskFile;
import de.lanrovia.util.locale.LocaleTable;
import de.lanrovia.util.markup.XMLTools;
import de.lanrovia.util.markup.XNode;
import de.lanrovia.util.style.CSSProperties;
import de.lanrovia.util.style.CSSPropertyFilter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.w3c.dom.Attr;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.AttributesImpl;

/***
 * This scheme will migrate the $(ilgw#NAME) conventions to the w3c dom tree
 * in an internal, temporary format.	
 *
 */
public class InternalDtdPreparer extends TreeProcessor
{
	/**
	 * Read once from a system property; when true, run() writes snapshot documents before, during
	 * and after the conversion.
	 */
	private static final boolean debug = Boolean.parseBoolean(System.getProperty("de.lanrovia.upcast.debug.inttreeproc", "false"));
	/**
	 * NodeHolder entries for floaters with subdoctype 1 that are not flagged as endnotes, in
	 * traversal order; run() turns each into a footnote element through prepareNote.
	 */
	private ArrayList footnotes = new ArrayList();
    /**
     * toc elements created by processNode for subdoctype 15; prepareToc links and relocates them
     * after the traversal.
     */
    private ArrayList tocs = new ArrayList();    
	private ArrayList endnotes = new ArrayList();
	private ArrayList annotations = new ArrayList();
    /**
     * indextarget elements from subdoctype 17, later passed to prepareIndexTarget with the prefix
     * "indextarget".
     */
    private ArrayList indexTargets = new ArrayList();
    private ArrayList choiceLists = new ArrayList();
    /**
     * Raw ole elements added unchanged by processNode; prepareBinary assigns their ids after the
     * traversal.
     */
    private ArrayList binaries = new ArrayList();
	/**
	 * pageheader elements in the order they were met; attachPageHeaders keeps only the last one
	 * per part and type.
	 */
	private ArrayList pageHeaders =  new ArrayList();
	private ArrayList pageFooters =  new ArrayList();
    /**
     * Every contentref built through createContentRef, including those made by
     * appendInternalElement; resolveTargetTypes walks this list after extflow exists.
     */
    private ArrayList contentRefs =  new ArrayList();
	private ArrayList spareList = new ArrayList();
    /**
     * Top-level shape and shapegroup elements only; isInShape keeps nested shapes out so they
     * travel with their outermost container.
     */
    private ArrayList shapes = new ArrayList();
	/**
	 * When true at a note floater, the footnote or endnote counter is incremented before the note
	 * is recorded; every text node and every note floater resets it to false.
	 */
	private boolean numberPending = false;
	/**
	 * Prefix for the internal namespace followed by a colon, e.g. "uci:", set in the constructor
	 * and spliced into every XPath expression below.
	 */
	private String internalPrefix = "";
	/**
	 * Pair that keeps the wrapped node in its second slot; the note lists store these instead of
	 * bare nodes.
	 */
	private class NodeHolder extends Pair
	{
		public void setNode(Node in)
		{
			setSecond(in);
		}
		Node getNode()
		{
			return (Node)second();
		}
	}

	/**
	 * Start value read from each part's section map, then either written back onto the part or
	 * recomputed from footnoteCounter when numbering restarts per section.
	 */
	private int footnoteStart = 1;
	private int footnoteCounter = 1;
	/**
	 * Footnote number style; each part may override it, and a part without a value keeps the one
	 * from the previous part.
	 */
	private String footnoteFormat = "decimal";
	/**
	 * Numbering policy code: 0 for continuous, 1 for restart per section, 2 for restart per page,
	 * as mapped from the part's policy string.
	 */
	private int footnoteRestart = 0;
	private int endnoteStart = 1;
	private int endnoteCounter = 1;
	private String endnoteFormat = "lower-roman";
	private int endnoteRestart = 0;
	/**
	 * True while convertMarkers works inside one inline's style scope; unwrapInto resets it, and
	 * only a true value lets _gentext markers become gentext elements.
	 */
	private boolean inStyleScope = false;

	/**
	 * Registers the internal namespace with the namespace manager so the prefix exists before any
	 * XPath expression is built.
	 */
	public InternalDtdPreparer(Pipeline pipeline, RTFImporter importer, UpcastDocument document)
	{
		super(pipeline, importer, document);
		internalPrefix = getUpcastDocument().getNamespaceManager().ensurePrefix("http://www.vendor.example/namespace/2006/upcast-internal") + ":";
	}

	/***
	 * This is the main entry method. It will walk recursively through
	 * the DOM tree and translate internal idioms to
	 * internal conventions and structures.
	 */
	@Override
	public boolean run() throws UpcastException
	{

		// An empty document is reported as success without any change.
		if(document.getRootElement()==null)
		{
			getLogger().debug("cannot run internal DTD preparation tree processor on document (it is empty)");
			return true;
		}

		// move the document content into a new <body> element
		Element newBody = getUpcastDocument().createInternalElement("body");
		// The root element's children move into the new body, which becomes a child of the
		// document element, so the traversal below sees the content under body.
		XMLTools.appendChildren(newBody, getUpcastDocument().getRootElement());
		getDocument().getDocumentElement().appendChild(newBody);		

		if(debug) writeDocument("prepareintdtd-pre.xml");
		// The inherited traversal calls processNode for each node and fills all collection lists;
		// the extflow assembly below depends on that.
		boolean rc = super.run(); // let normal traversal of the DOM tree scheme take place

		if(debug) writeDocument("prepareintdtd-post1.xml");

		// collect additional structures from the previous run()
		Element ref = getUpcastDocument().createInternalElement("extflow");

		// run the footnotes table
		Element base = (Element)ref.appendChild(getUpcastDocument().createInternalElement("footnotes"));
		// prepareNote builds each note element and leaves a contentref where the note was found;
		// appending the result moves the note out of the flow into the footnotes container.
		for(int i = 0; i < this.footnotes.size(); i++)
		{
			base.appendChild(prepareNote("footnote", (NodeHolder)footnotes.get(i)));
		}

		// run the endnotes table
		base = (Element)ref.appendChild(getUpcastDocument().createInternalElement("endnotes"));
		for(int i = 0; i < this.endnotes.size(); i++)
		{
			base.appendChild(prepareNote("endnote", (NodeHolder)endnotes.get(i)));
		}

		// run the annotations table
		base = (Element)ref.appendChild(getUpcastDocument().createInternalElement("annotations"));
		for(int i = 0; i < this.annotations.size(); i++)
		{
			base.appendChild(prepareNote("annotation", (NodeHolder)annotations.get(i)));
		}

		// run the toc table
		base = (Element)ref.appendChild(getUpcastDocument().createInternalElement("tocs"));
		for(int i = 0; i < this.tocs.size(); i++)
		{
            // prepareToc inserts the contentref before the toc; appendChild then moves the toc
            // itself out of the flow into extflow.
            base.appendChild(prepareToc((Element)tocs.get(i)));
		}

        // run the index targets table
        base = (Element)ref.appendChild(getUpcastDocument().createInternalElement("indextargets"));
        for(int i = 0; i < this.indexTargets.size(); i++)
        {
            base.appendChild(prepareIndexTarget("indextarget", (Element)indexTargets.get(i)));
        }

        // run the choice lists table
        base = (Element)ref.appendChild(getUpcastDocument().createInternalElement("choicelists"));
        for(int i = 0; i < this.choiceLists.size(); i++)
        {
            base.appendChild(prepareChoiceList((Element)choiceLists.get(i)));
        }

        // run the binaries table
        base = (Element)ref.appendChild(getUpcastDocument().createInternalElement("binaries"));
        for(int i = 0; i < this.binaries.size(); i++)
        {
            base.appendChild(prepareBinary((Element)binaries.get(i)));
        }

		// run page headers table
		base = (Element)ref.appendChild(getUpcastDocument().createInternalElement("pageheaders"));
		// Headers are grouped per part and type, so a later header for the same part and type
		// replaces an earlier one.
		attachPageHeaders(base, pageHeaders);

		// run page footers table
		base = (Element)ref.appendChild(getUpcastDocument().createInternalElement("pagefooters"));
		attachPageFooters(base, pageFooters);

        // run the shape table
        base = (Element)ref.appendChild(getUpcastDocument().createInternalElement("shapes"));
        for(int i = 0; i < this.shapes.size(); i++)
        {
            // prepareShape returns null for shapes that are no longer inside the document, and
            // those are not added.
            Element cur = prepareShape((Element)shapes.get(i));
            if(cur != null) base.appendChild(cur);
        }

        // extflow goes after body, so it becomes the last child of the document element and is
        // found by the relative XPath in resolveTargetTypes.
        getDocument().getDocumentElement().appendChild(ref);

		// Must run after extflow is attached, because it looks up ids only under extflow and needs
		// every contentref created above.
		resolveTargetTypes();

		// add documentinfo element
		Element infoBase = getUpcastDocument().createInternalElement("head");
		addDocumentInfo(infoBase);
		// head is inserted before the first child, ahead of body and extflow.
		getDocument().getDocumentElement().insertBefore(infoBase, getDocument().getDocumentElement().getFirstChild());

		if(debug) writeDocument("prepareintdtd-after.xml");
		return rc;
	}

	/***
	 * This method is the workhorse and has the task to modify
	 * the DOM tree by translating RTF idioms. Please be careful of your sent
	 * nodes to this implementation, as it might be any possible node.
	 */
	@Override
	protected void processNode(Node in) throws UpcastException
	{
		// Without an importer there are no style tables or parameters, so the node is left
		// untouched.
		if(getImporter() == null) return;
		switch(in.getNodeType())
		{
			case Node.ELEMENT_NODE :
				Element inEL = (Element)in;

				// The internal local name selects the branch; every branch that rebuilds an
				// element builds it in the fragment df and swaps it in for the original.
				String tg = getUpcastDocument().getInternalNodeName(inEL);
				DocumentFragment df = getUpcastDocument().createDocumentFragment();
				RTFStyle par = getUpcastDocument().getXNode(inEL).getParagraphStyle();
				RTFStyle chr = getUpcastDocument().getXNode(inEL).getCharacterStyle();
				QualifiedPairList attr = new QualifiedPairList(getUpcastDocument().getNamespaceManager());

				// Empty styles stand in for missing ones, so the putObject calls below always have
				// a map to write into.
				if(par == null) par = new RTFStyle(getImporter());
				if(chr == null) chr = new RTFStyle(getImporter());

				// the intermediate representation of RTF data needs some additional
				// handling...
				if(tg.equals("part")) {
					// attach page properties to this node
					String name = "";
					// A page rule name found for the paragraph style is stored as the "page"
					// property in the part's section map.
					String pgR = getImporter().getPageRuleName(par);
					if(pgR != null)
					{
						chr.putObject(chr.getSectionMap(), "page", pgR);
					}
					RTFColumnSpec c = getUpcastDocument().getXNode(inEL).getRtfState();
					// Column properties are written only for more than one column; the column
					// width comes from the first column alone, and the rule becomes "1pt solid
					// black" when the columns are of equal width, otherwise "none".
					if(c != null && c.getColumnCount() > 1)
					{
						chr.putObject(chr.getSectionMap(),
							CSSProperties.translateToName(CSSProperties.kCSS_ColumnCount),
							c.getColumnCount());
						if(c.getSpacing() > 0)
							chr.putObject(chr.getSectionMap(),
								CSSProperties.translateToName(CSSProperties.kCSS_ColumnGap),
								c.getSpacing());
						chr.putObject(chr.getSectionMap(),
							CSSProperties.translateToName(CSSProperties.kCSS_ColumnRule),
							c.isEqualWidth() ? "1pt solid black" : "none");
						if(c.getColumnWidth(0) > 0)
							chr.putObject(chr.getSectionMap(),
								CSSProperties.translateToName(CSSProperties.kCSS_ColumnWidth),
								c.getColumnWidth(0));
					}
					// Start values default to 1 when the section map has none, and the style types
					// keep the previous part's value as their default.
					footnoteStart = chr.readIntOr(chr.getSectionMap(), CSSProperties.translateToName(CSSProperties.kCSS_FootnoteNumberingStart), 1, false);
					endnoteStart = chr.readIntOr(chr.getSectionMap(), CSSProperties.translateToName(CSSProperties.kCSS_EndnoteNumberingStart), 1, false);
					String footnotePolicy = chr.readStringOr(chr.getSectionMap(), CSSProperties.translateToName(CSSProperties.kCSS_FootnoteNumberingPolicy), "continuous", false);
					String endnotePolicy = chr.readStringOr(chr.getSectionMap(), CSSProperties.translateToName(CSSProperties.kCSS_EndnoteNumberingPolicy), "continuous", false);
					footnoteFormat = chr.readStringOr(chr.getSectionMap(), CSSProperties.translateToName(CSSProperties.kCSS_FootnoteStyleType), footnoteFormat, false);
					endnoteFormat = chr.readStringOr(chr.getSectionMap(), CSSProperties.translateToName(CSSProperties.kCSS_EndnoteStyleType), endnoteFormat, false);
					// Unrecognised policy strings leave the restart code from the previous part
					// unchanged.
					if(footnotePolicy.equalsIgnoreCase("continuous"))
						this.footnoteRestart = 0;
					else if(footnotePolicy.equalsIgnoreCase("restartsection"))
						this.footnoteRestart = 1;
					else if(footnotePolicy.equalsIgnoreCase("restartpage"))
						this.footnoteRestart = 2;
					if(endnotePolicy.equalsIgnoreCase("continuous"))
						this.endnoteRestart = 0;
					else if(endnotePolicy.equalsIgnoreCase("restartsection"))
						this.endnoteRestart = 1;
					else if(endnotePolicy.equalsIgnoreCase("restartpage"))
						this.endnoteRestart = 2;

					// An explicit start number that is not 1 is pinned by forcing a continuous mode
					// and writing the start value back onto the part.
					if(footnoteStart != 1)
					{
						chr.putObject(chr.getSectionMap(), CSSProperties.translateToName(CSSProperties.kCSS_FootnoteNumberingPolicy), "continuous");
						chr.putObject(chr.getSectionMap(), CSSProperties.translateToName(CSSProperties.kCSS_FootnoteNumberingStart), footnoteStart);
					}
					else if(footnoteRestart == 1)
						footnoteStart = -footnoteCounter + 2;

					// Same rule as for footnotes; without an explicit start and with restart per
					// section, the start becomes 2 minus the running counter, e.g. an endnote
					// counter of 4 gives -2.
					if(endnoteStart != 1)
					{
						chr.putObject(chr.getSectionMap(), CSSProperties.translateToName(CSSProperties.kCSS_EndnoteNumberingPolicy), "continuous");
						chr.putObject(chr.getSectionMap(), CSSProperties.translateToName(CSSProperties.kCSS_EndnoteNumberingStart), endnoteStart);
					}
					else if(endnoteRestart == 1)
						endnoteStart = -endnoteCounter + 2;

					// The new part element carries the original attributes merged with attr, and
					// the style objects collected above; the old element's children are moved into
					// it.
					Node part = appendInternalElement(df, tg, buildAttributes(inEL, attr), par, chr);
					XMLTools.appendChildren(part, inEL);

					// finishElement strips subdoctype and returns the fragment, so replaceChild
					// puts the new element where the old one stood; processChildren then continues
					// into the moved children.
					Node clone = finishElement(part);
					inEL.getParentNode().replaceChild(clone, inEL);
					processChildren(part);
				}
				else if(tg.equals("image")) {
					UnitConverter uc = getImporter().getUnitConverter();
					String srcType;
					// Elements without a sourcetype are treated as "embed", and this value is
					// stored as the image-source property.
					if(getUpcastDocument().getInternalAttribute(inEL, "sourcetype").length() > 0)
						srcType = getUpcastDocument().getInternalAttribute(inEL, "sourcetype");
					else
						srcType = "embed";

					try {
						// Width and height are converted by the unit converter and truncated to
						// int; a missing or non-numeric attribute makes parseDouble throw, and the
						// property is then skipped.
						Map m = chr.getParagraphMap();
						chr.putObject(m, "width",
								(int)uc.convert(Double.parseDouble(getUpcastDocument().getInternalAttribute(inEL, "width")),
												4, 5)
						);
					} catch(Exception e) {}

					try {
						Map m = chr.getParagraphMap();
						chr.putObject(m, "height",
								(int)uc.convert(Double.parseDouble(getUpcastDocument().getInternalAttribute(inEL, "height")),
												4, 5)
						);
					} catch(Exception e) {}

					try {
						chr.putObject(chr.getParagraphMap(), CSSProperties.translateToName(CSSProperties.kCSS_ImageSource), srcType);
					} catch(Exception e) {}

					CSSPropertyFilter c = new CSSPropertyFilter(
						0,
							new String[] {"border-*", "position", "top", "right", "bottom", "left", "z-index", "float", "margin-*", "padding-*", "background-color", "width", "height",
									    "-ilx-image-source"}
					);

					try {
						// Width and height are also kept as internal attributes with an "in"
						// suffix, e.g. width "2.5" becomes "2.5in"; empty values are not added.
						if(getUpcastDocument().getInternalAttribute(inEL, "width").length() > 0)
						{
							attr.add("http://www.vendor.example/namespace/2006/upcast-internal",
									"width",
									getUpcastDocument().getInternalAttribute(inEL, "width") + "in"
							);
						}
					} catch(Exception e) {}
					try {
						if(getUpcastDocument().getInternalAttribute(inEL, "height").length() > 0)
						{
							attr.add("http://www.vendor.example/namespace/2006/upcast-internal",
									"height",
									getUpcastDocument().getInternalAttribute(inEL, "height") + "in"
							);
						}
					} catch(Exception e) {}

					Node part = appendInternalElement(df, tg, buildAttributes(inEL, attr), par, chr);
					XMLTools.appendChildren(part, inEL);

					Node clone = finishElement(part);
					inEL.getParentNode().replaceChild(clone, inEL);
					processChildren(part);
				}
				else if(tg.equals("target")) {
					// The raw id is kept in rawtarget, and the id attribute gets a form made valid
					// as an XML name.
					String val = getUpcastDocument().getInternalAttribute(inEL, "id");
					String nm = tg;
					attr.add("http://www.vendor.example/namespace/2006/upcast-internal", "rawtarget", val);
					attr.add("http://www.vendor.example/namespace/2006/upcast-internal", "id", XMLTools.makeValidXMLName(val));

					Node part;
					// A page-break id becomes pagestart, and the text after the prefix, trimmed,
					// becomes the page number, e.g. "ilgw_RENDERPAGEBRK_7" gives pagenumber "7".
					if(val.startsWith("ilgw_RENDERPAGEBRK_"))
					{
						nm = "pagestart";
						attr.add("http://www.vendor.example/namespace/2006/upcast-internal", "pagenumber", val.substring("ilgw_RENDERPAGEBRK_".length()).trim());
						part = appendInternalElement(df, nm, buildAttributes(inEL, attr), par, chr);
						XMLTools.appendChildren(part, inEL);

						Node clone = finishElement(part);
						inEL.getParentNode().replaceChild(clone, inEL);
					}
					else if(val.startsWith("ilgw_RENDERLINEBRK_"))
					{
						// val is shortened here, but attr already holds the full id, so rawtarget
						// and id of linestart keep the prefix.
						val = val.substring("ilgw_RENDERLINEBRK_".length()).trim();
						part = appendInternalElement(df, "linestart", buildAttributes(inEL, attr), par, chr);
						XMLTools.appendChildren(part, inEL);

						Node clone = finishElement(part);
						inEL.getParentNode().replaceChild(clone, inEL);
					}
					else
					{
						part = appendInternalElement(df, nm, buildAttributes(inEL, attr), par, chr);
						XMLTools.appendChildren(part, inEL);

						Node clone = finishElement(part);
						inEL.getParentNode().replaceChild(clone, inEL);
					}
					// All three branches assign part, so traversal continues inside whichever
					// element replaced the target.
					processChildren(part);
				}
				else if(tg.equals("endtarget")) {
					// End markers keep their tag name and get the same rawtarget and id pair as
					// targets.
					String val = getUpcastDocument().getInternalAttribute(inEL, "id");
					attr.add("http://www.vendor.example/namespace/2006/upcast-internal", "rawtarget", val);
					attr.add("http://www.vendor.example/namespace/2006/upcast-internal", "id", XMLTools.makeValidXMLName(val));
					Node part = appendInternalElement(df, tg, buildAttributes(inEL, attr), par, chr);
					XMLTools.appendChildren(part, inEL);

					Node clone = finishElement(part);
					inEL.getParentNode().replaceChild(clone, inEL);
					processChildren(part);
				}
				// floaters are handled according to their subdocument type
				else if(tg.equals("floater")) {
					Node nd = in;
					// Integer.parseInt throws NumberFormatException when subdoctype is missing or
					// not numeric; values without a case fall to the default branch, where only
					// the children are processed.
					switch(Integer.parseInt(getUpcastDocument().getInternalAttribute(inEL, "subdoctype")))
					{
						case 1:
							// A floater counts as an endnote only when is-endnote is exactly "1";
							// anything else is a footnote. The floater stays in the tree until
							// prepareNote runs.
							if(getUpcastDocument().getInternalAttribute(inEL, "is-endnote").length() == 0 ||
							   !getUpcastDocument().getInternalAttribute(inEL, "is-endnote").equals("1"))
							{
								NodeHolder n = new NodeHolder();
								n.setNode(in);
								if(this.numberPending) this.footnoteCounter++;
								this.footnotes.add(n);
							}
							else
							{
								NodeHolder n = new NodeHolder();
								n.setNode(in);
								if(this.numberPending) this.endnoteCounter++;
								this.endnotes.add(n);
							}
							this.numberPending = false;
							break;
						// Annotations stay in place during the traversal; prepareNote later builds
						// the element and relocates it into extflow.
						case 2:
						{
							// collected here and relocated into the extflow later
							NodeHolder n = new NodeHolder();
							n.setNode(in);
							this.annotations.add(n);
							break;
						}
						case 3:
							// extract an own <gentext> element for the heading number
							tg = "gentext";
							// The heading number becomes a gentext element of type
							// upcast-HEADINGNUMBER that holds the floater's children.
							attr.addInternal("type", "upcast-HEADINGNUMBER");
							nd = appendInternalElement(df, tg, buildAttributes(null, attr), par, chr);
							XMLTools.appendChildren(nd, inEL);

							Node clone = finishElement(nd);
							inEL.getParentNode().replaceChild(clone, inEL);
							// The first child of the new gentext is handed to removeNodeOnly; any
							// exception from that call is ignored.
							try{
								XMLTools.removeNodeOnly(nd.getFirstChild());
							}
							catch(Exception e) { }
							break;
						// Cases 6 to 9 create pageheader elements of type all, evenpages, oddpages
						// and firstpage; cases 10 to 13 do the same for pagefooter. All of them
						// are collected for attachPageHeaders or attachPageFooters.
						case 6:
							tg = "pageheader";
							attr.addInternal("type", "all");
							nd = appendInternalElement(df, tg, buildAttributes(null, attr), par, chr);
							XMLTools.appendChildren(nd, inEL);

							clone = finishElement(nd);
							inEL.getParentNode().replaceChild(clone, inEL);
							pageHeaders.add(nd);
							break;
						case 7:
							tg = "pageheader";
							attr.addInternal("type", "evenpages");
							nd = appendInternalElement(df, tg, buildAttributes(null, attr), par, chr);
							XMLTools.appendChildren(nd, inEL);

							clone = finishElement(nd);
							inEL.getParentNode().replaceChild(clone, inEL);
							pageHeaders.add(nd);
							break;
						case 8:
							tg = "pageheader";
							attr.addInternal("type", "oddpages");
							nd = appendInternalElement(df, tg, buildAttributes(null, attr), par, chr);
							XMLTools.appendChildren(nd, inEL);

							clone = finishElement(nd);
							inEL.getParentNode().replaceChild(clone, inEL);
							pageHeaders.add(nd);
							break;
						case 9:
							tg = "pageheader";
							attr.addInternal("type", "firstpage");
							nd = appendInternalElement(df, tg, buildAttributes(null, attr), par, chr);
							XMLTools.appendChildren(nd, inEL);

							clone = finishElement(nd);
							inEL.getParentNode().replaceChild(clone, inEL);
							pageHeaders.add(nd);
							break;
						case 10:
							tg = "pagefooter";
							attr.addInternal("type", "all");
							nd = appendInternalElement(df, tg, buildAttributes(null, attr), par, chr);
							XMLTools.appendChildren(nd, inEL);

							clone = finishElement(nd);
							inEL.getParentNode().replaceChild(clone, inEL);
							pageFooters.add(nd);
							break;
						case 11:
							tg = "pagefooter";
							attr.addInternal("type", "evenpages");
							nd = appendInternalElement(df, tg, buildAttributes(null, attr), par, chr);
							XMLTools.appendChildren(nd, inEL);

							clone = finishElement(nd);
							inEL.getParentNode().replaceChild(clone, inEL);
							pageFooters.add(nd);
							break;
						case 12:
							tg = "pagefooter";
							attr.addInternal("type", "oddpages");
							nd = appendInternalElement(df, tg, buildAttributes(null, attr), par, chr);
							XMLTools.appendChildren(nd, inEL);

							clone = finishElement(nd);
							inEL.getParentNode().replaceChild(clone, inEL);
							pageFooters.add(nd);
							break;
						case 13:
							tg = "pagefooter";
							attr.addInternal("type", "firstpage");
							nd = appendInternalElement(df, tg, buildAttributes(null, attr), par, chr);
							XMLTools.appendChildren(nd, inEL);

							clone = finishElement(nd);
							inEL.getParentNode().replaceChild(clone, inEL);
							pageFooters.add(nd);
							break;
                        // Shape text is only renamed; it is not collected and stays in the flow.
                        case 14:
                            nd = appendInternalElement(df, "shapetext", buildAttributes(inEL, attr), par, chr);
                            XMLTools.appendChildren(nd, inEL);

                            clone = finishElement(nd);
                            inEL.getParentNode().replaceChild(clone, inEL);
                            break;
                        case 15:
                            // A non-empty data attribute is carried over; the toc is recorded for
                            // prepareToc.
                            String str = getUpcastDocument().getInternalAttribute(inEL, "data");
							if(str != null && str.length() > 0)
								attr.addInternal("data", str);
                            nd = appendInternalElement(df, "toc", buildAttributes(null, attr), par, chr);
                            XMLTools.appendChildren(nd, inEL);

                            clone = finishElement(nd);
                            inEL.getParentNode().replaceChild(clone, inEL);
                            this.tocs.add(nd);
                            break;
                        // Index targets keep their original attributes and are recorded for
                        // prepareIndexTarget.
                        case 17:
                            nd = appendInternalElement(df, "indextarget", buildAttributes(inEL, attr), par, chr);
                            XMLTools.appendChildren(nd, inEL);

                            clone = finishElement(nd);
                            inEL.getParentNode().replaceChild(clone, inEL);
                            this.indexTargets.add(nd);
                            break;
                        case 18:
                            nd = appendInternalElement(df, "see", buildAttributes(inEL, attr), par, chr);
                            XMLTools.appendChildren(nd, inEL);

                            clone = finishElement(nd);
                            inEL.getParentNode().replaceChild(clone, inEL);
                            break;
                        case 19:
                            nd = appendInternalElement(df, "object", buildAttributes(inEL, attr), par, chr);
                            XMLTools.appendChildren(nd, inEL);

                            clone = finishElement(nd);
                            inEL.getParentNode().replaceChild(clone, inEL);
                            break;
                        case 20:
							// The index gentext gets type INDEX and an optional data value; unlike
							// the other cases, the floater's children are not moved into it, so
							// its old content is dropped with the floater.
							str = getUpcastDocument().getInternalAttribute(inEL, "data");
							attr.addInternal("type", "INDEX");
							if(str != null && str.length() > 0)
								attr.addInternal("data", str);
                            nd = appendInternalElement(df, "gentext", buildAttributes(null, attr), par, chr);

                            clone = finishElement(nd);
                            inEL.getParentNode().replaceChild(clone, inEL);
                            break;
                        case 21:
                            // Shapes and shape groups are recorded only at top level, so a nested
                            // shape is moved into extflow together with its outermost container.
                            nd = appendInternalElement(df, "shape", buildAttributes(inEL, attr), par, chr);
                            XMLTools.appendChildren(nd, inEL);

                            clone = finishElement(nd);
                            inEL.getParentNode().replaceChild(clone, inEL);
                            if(!isInShape(nd))
                                this.shapes.add(nd);
                            break;
                        case 22:
                            nd = appendInternalElement(df, "shapegroup", buildAttributes(inEL, attr), par, chr);
                            XMLTools.appendChildren(nd, inEL);

                            clone = finishElement(nd);
                            inEL.getParentNode().replaceChild(clone, inEL);
                            if(!isInShape(nd))
                                this.shapes.add(nd);
                            break;
						default:
							;
					}
					// process all children anyway
					processChildren(nd);
				}
				else if(tg.equals("ole")) {
                    // OLE elements are left in place and only recorded; prepareBinary later links
                    // and relocates them.
                    this.binaries.add(in);
					processChildren(in);
				}
				else if(tg.equals("choicelist")) {
                    // Choice lists are recorded; prepareChoiceList later makes their parent
                    // element the reference.
                    this.choiceLists.add(in);
					processChildren(in);
				}
				else if(tg.equals("table")) {
					// take the class name from the referenced table style
					RTFStyle n = getPipeline().getUpcastDocument().getXNode(in).getCharacterStyle();
					String name = null;
					if(n != null)
					{
						// A table id of -1 means no table style; otherwise the style's name
						// becomes rawclass, and class is the same name with spaces turned into
						// non-breaking spaces.
						int id = n.getTableId(false);
						if(id != -1) 
						{
							n = getImporter().getStyleTableNative().getStyle(id, 4);
							if(n != null)
							{
								getUpcastDocument().setInternalAttribute(inEL, "rawclass", n.getStyleName());
								getUpcastDocument().setInternalAttribute(inEL, "class", replaceSpaces(n.getStyleName()));
							}
						}
					}
					processChildren(in);
				}
				else if(tg.equals("par")) {
					// take the class name from the referenced paragraph style
					RTFStyle n = getPipeline().getUpcastDocument().getXNode(in).getCharacterStyle();
					String name = null;
					if(n != null)
					{
						// Same as for tables, but the paragraph id is looked up in the style
						// table.
						int id = n.getParagraphId(false);
						if(id != -1) 
						{
							n = getImporter().getStyleTableNative().getStyle(id, 2);
							if(n != null)
							{
								getUpcastDocument().setInternalAttribute(inEL, "rawclass", n.getStyleName());
								getUpcastDocument().setInternalAttribute(inEL, "class", replaceSpaces(n.getStyleName()));
							}
						}
					}
					processChildren(in);
				}
				else if(tg.equals("inline")) {
					// The previous sibling and the parent are saved first because unwrapInto
					// removes the inline; the fragment then goes after that sibling, or first in
					// the parent when there was none.
					DocumentFragment f = getDocument().createDocumentFragment();

					Node oldP = in.getPreviousSibling();
					Node oldN = in.getParentNode();
					unwrapInto(in, f);
					if(oldP == null)
					{
						oldN.insertBefore(f, oldN.getFirstChild());
					}
					else
					{
						oldN.insertBefore(f, oldP.getNextSibling());
					}
				}
				else if(tg.equals("document")) {
					// attach document settings from the importer
					chr.putObject(chr.getParagraphMap(), CSSProperties.translateToName(CSSProperties.kCSS_StyleUpdate), getImporter().getRootDestination().autoLink ? "link" : "none");
					// Document-wide settings from the importer's root destination become style
					// properties: style update link or none, widow control, hyphenation, facing
					// pages only when set, default tab size, and xml:lang from the default
					// language.
					chr.putObject(chr.getParagraphMap(), "_widowcontrol", getImporter().getRootDestination().widowControl);
					chr.putObject(chr.getCharacterMap(), CSSProperties.translateToName(CSSProperties.kCSS_WordBreakInside), getImporter().getRootDestination().autoHyphenate ? "hyphenate" : "normal");
					if(getImporter().getRootDestination().facingPages)
						chr.putObject(chr.getParagraphMap(), CSSProperties.translateToName(CSSProperties.kCSS_FacingPages), true);
					attr.add("http://www.w3.org/XML/1998/namespace", "lang", RTFStyle.localeName(getImporter().getRootDestination().getDefaultLanguage()));
					chr.putObject(chr.getParagraphMap(), CSSProperties.translateToName(CSSProperties.kCSS_DefaultTabSize), getImporter().getRootDestination().getDefaultTabWidth());
					
					// The importer's default style is merged with these settings, and the merged
					// style is attached to the new document element.
					RTFStyle cc = RTFStyle.mergeAllStyles(getImporter().getRootDestination().defaultStyle, chr);

					Node part = appendInternalElement(df, tg, buildAttributes(inEL, attr), par, cc);
					XMLTools.appendChildren(part, inEL);

					Node clone = finishElement(part);
					// The old element is removed from the document before the new one is appended,
					// because a DOM document holds only one document element.
					getDocument().removeChild(inEL);
					getDocument().appendChild(clone);
					processChildren(part);
				}
				else // all other elements: process the children and drop the subdoctype marker
				{
					// Children are processed first, then the subdoctype marker is removed from the
					// element itself.
					processChildren(in);
					if(in instanceof Element)
						getUpcastDocument().removeInternalAttribute((Element)in, "subdoctype");
				}
				break;
			case Node.TEXT_NODE :
				// Text is scanned for form feed, U+2028 and U+E002, which become pagebreak,
				// linebreak and columnbreak elements. The text before each break is inserted as a
				// new text node ahead of it, and the remainder stays in the original node, e.g.
				// "ab\fcd" becomes text "ab", pagebreak, text "cd".
				Text t = (Text)in;
				String data = t.getData();
				StringBuffer newData = new StringBuffer(data.length());

				Node tParent = in.getParentNode();
				// Any text node between a note number and its floater cancels a pending number
				// increment.
				numberPending = false;

				for(int i = 0; i < data.length(); i++)
				{
					char c = data.charAt(i);
					switch(c) {
						// A break at the very start inserts an empty text node before the break
						// element, because newData is still empty.
						case '\f':
							// insert a <pagebreak> element
							tParent.insertBefore(getDocument().createTextNode(newData.toString()), t);
							tParent.insertBefore(
									getUpcastDocument().createInternalElement("pagebreak"),
									t
							);
							newData = new StringBuffer();
							break;
						case '\u2028':
							// insert a <linebreak> element
							tParent.insertBefore(getDocument().createTextNode(newData.toString()), t);
							tParent.insertBefore(
									getUpcastDocument().createInternalElement("linebreak"),
									t
							);
							newData = new StringBuffer();
							break;
						case '\ue002':
							// insert a <columnbreak> element
							tParent.insertBefore(getDocument().createTextNode(newData.toString()), t);
							tParent.insertBefore(
									getUpcastDocument().createInternalElement("columnbreak"),
									t
							);
							newData = new StringBuffer();
							break;
						default:
							newData.append(c);
					}
				}
				// An empty remainder, e.g. text ending in a break, removes the original node; if
				// the removal throws, the node is kept with empty data.
				if(newData.length() > 0)
				{
					t.setData(newData.toString());
				}
				else {
					try
					{
						XMLTools.removeNodeWithSubtree(t);
					} catch(Exception e)
					{
						t.setData("");
					}
				}
				break;
			default :
				processChildren(in);
				break;
		}

	}

	/**
	 * For each header, the owning part is the nearest ancestor part or, failing that, the nearest
	 * preceding part; both axes are reverse axes, so position 1 is the closest one. Headers with
	 * no part are logged and skipped.
	 */
	private void attachPageHeaders(Element root, ArrayList in)
	{
		HashMap dt = new HashMap();
		for(int i = 0; i < in.size(); i++)
		{
			Element e = (Element)in.get(i);
			Element container = null;
			List l = XMLTools.evaluateXPathDOM(
					getUpcastDocument().getNamespaceManager(),
					e, "ancestor::" + internalPrefix + "part" + "[position()=1]"
			);
			if(l.size() > 0)
				container = (Element)l.get(0);
			else
			{
				l = XMLTools.evaluateXPathDOM(
					getUpcastDocument().getNamespaceManager(),
					e, "preceding::" + internalPrefix + "part" + "[position()=1]"
				);
				if(l.size() > 0)
					container = (Element)l.get(0);
				else
					getLogger().error("no preceding or parent <part> element found to attach the pageheader to");
			}
			if(container == null) continue;
			// remove previous definition with the same key
			String key = "p" + container.hashCode() + "." + getUpcastDocument().getInternalAttributeOrDefault(e, "type", "all");
			if(dt.containsKey(key))
			{
				Pair pr = (Pair)dt.get(key);
				getUpcastDocument().removeChildNode(((Element)pr.second()).getParentNode(), (Node)pr.second());
				dt.remove(key);
			}
			dt.put(key, new Pair(container, e));
		}
		// attach all headers to the pageheader root element
		for(Pair p : (Collection<Pair>)dt.values())
		{
			// Each surviving header gets a fresh "ph" id, which is appended to the part's
			// space-separated pageheaderrefs, e.g. "ph3" becomes "ph3 ph9". The header then moves
			// under root. HashMap iteration fixes the order of ids and of the moved headers.
			String id = "ph" + getImporter().getUniqueIdDocumentString();

            getUpcastDocument().setInternalAttribute((Element)p.first(), "pageheaderrefs",
                    (getUpcastDocument().getInternalAttribute(((Element)p.first()), "pageheaderrefs") + " " + id)
                            .trim()
            );
            getUpcastDocument().setInternalAttribute(((Element)p.second()), "id", id);
            getUpcastDocument().setInternalAttribute(((Element)p.second()), "rawtarget", id);
            root.appendChild((Element)p.second());
		}
	}

	/**
	 * Same grouping and replacement as attachPageHeaders, with "pf" ids and the pagefooterrefs
	 * attribute on the part.
	 */
	private void attachPageFooters(Element root, ArrayList in)
	{
		HashMap dt = new HashMap();
		for(int i = 0; i < in.size(); i++)
		{
			Element e = (Element)in.get(i);
			Element container = null;
			List l = XMLTools.evaluateXPathDOM(
					getUpcastDocument().getNamespaceManager(),
					e, "ancestor::" + internalPrefix + "part" + "[position()=1]"
			);
			if(l.size() > 0)
				container = (Element)l.get(0);
			else
			{
				l = XMLTools.evaluateXPathDOM(
					getUpcastDocument().getNamespaceManager(),
					e, "preceding::" + internalPrefix + "part" + "[position()=1]"
				);
				if(l.size() > 0)
					container = (Element)l.get(0);
				else
					getLogger().error("no preceding or parent <part> element found to attach the pageheader to");
			}
			if(container == null) continue;
			// remove previous definition with the same key
			String key = "p" + container.hashCode() + "." + getUpcastDocument().getInternalAttributeOrDefault(e, "type", "all");
			if(dt.containsKey(key))
			{
				Pair pr = (Pair)dt.get(key);
				getUpcastDocument().removeChildNode(((Element)pr.second()).getParentNode(), (Node)pr.second());
				dt.remove(key);
			}
			dt.put(key, new Pair(container, e));
		}
		// attach all footers to the pagefooter root element
		for(Pair p : (Collection<Pair>)dt.values())
		{
			String id = "pf" + getImporter().getUniqueIdDocumentString();

            getUpcastDocument().setInternalAttribute((Element)p.first(), "pagefooterrefs",
                    (getUpcastDocument().getInternalAttribute(((Element)p.first()), "pagefooterrefs") + " " + id)
                            .trim()
            );
            getUpcastDocument().setInternalAttribute(((Element)p.second()), "id", id);
            getUpcastDocument().setInternalAttribute(((Element)p.second()), "rawtarget", id);
            root.appendChild((Element)p.second());
		}
	}

    /**
     * Shapes cut out of the document along with an ancestor are detached and reported as null. For
     * all other shapes, a contentref is inserted before the shape, and run() then moves the shape
     * into extflow.
     */
    private Element prepareShape(Element in)
    {
        String pt = "il";
        Element ret = in, cc = null;
        
        if(!XMLTools.isDescendantOf(in, getDocument().getDocumentElement()))
        {
            // not part of the document anymore, can not be handled further
            try {
                in.getParentNode().removeChild(in);
                getLogger().verbose("removed unreferenced shape from tree: " + XMLTools.serializeNodeToString(in, false));
                return null;
            } catch(Exception e)
            {
                getLogger().error("could not delete unreferenced shape from tree: " + XMLTools.serializeNodeToString(in, false));
            }
        }
        // The id prefix is shpgrp or shp; any other tag is logged, and the prefix stays "il".
        String name = getUpcastDocument().getInternalNodeName(in);
        if(name.equals("shapegroup"))
            pt = "shpgrp";
        else if(name.equals("shape"))
            pt = "shp";
        else
            getLogger().error("Unexpected tag name for shape or shapegroup: <" + name + ">");

        // The element and its contentref point at each other: the element gets id=X and idref=Y,
        // while the contentref gets id=Y and idref=X, with X like shpN and Y like shpdefM.
        cc = createContentRef();
        String id = pt + getImporter().getUniqueIdDocumentString();
        String defId = pt + "def" + getImporter().getUniqueIdDocumentString();

        // link the element and its <contentref>
        getUpcastDocument().setInternalAttribute(in, "id", id);
        getUpcastDocument().setInternalAttribute(in, "rawtarget", id);
        getUpcastDocument().setInternalAttribute(in, "idref", defId);

        getUpcastDocument().setInternalAttribute(cc, "idref", id);
        getUpcastDocument().setInternalAttribute(cc, "targettype", name);
        getUpcastDocument().setInternalAttribute(cc, "id", defId);
        getUpcastDocument().setInternalAttribute(cc, "refdisplay", "inflow");

        in.getParentNode().insertBefore(cc, in);

        return ret;
    }

    /**
     * Same linking pattern as prepareShape, with the "bin" prefix and targettype bindata.
     */
    private Element prepareBinary(Element in)
    {
        String pt = "bin";
        Element ret = in, cc = null;

        cc = createContentRef();
        String defId = pt + "def" + getImporter().getUniqueIdDocumentString();
        String id = pt + getImporter().getUniqueIdDocumentString();

        // link the element and its <contentref>
        getUpcastDocument().setInternalAttribute(in, "id", id);
        getUpcastDocument().setInternalAttribute(in, "rawtarget", id);
        getUpcastDocument().setInternalAttribute(in, "idref", defId);

        getUpcastDocument().setInternalAttribute(cc, "idref", id);
        getUpcastDocument().setInternalAttribute(cc, "targettype", "bindata");
        getUpcastDocument().setInternalAttribute(cc, "id", defId);
        getUpcastDocument().setInternalAttribute(cc, "refdisplay", "inflow");

        in.getParentNode().insertBefore(cc, in);

        return ret;
    }

    /**
     * Links the index target to a new contentref like prepareBinary. It also puts a visible copy
     * of the entry text into the flow, and removes text-visibility from the original that moves
     * into extflow.
     */
    private Element prepareIndexTarget(String prefix, Element in)
    {
        String pt = "idx";
        Element ret = in, cc = null;

        cc = createContentRef();
        String defId = pt + "def" + getImporter().getUniqueIdDocumentString();
        String id = pt + getImporter().getUniqueIdDocumentString();

        // link the element and its <contentref>
        getUpcastDocument().setInternalAttribute(in, "id", id);
        getUpcastDocument().setInternalAttribute(in, "rawtarget", id);
        getUpcastDocument().setInternalAttribute(in, "idref", defId);

        getUpcastDocument().setInternalAttribute(cc, "idref", id);
        getUpcastDocument().setInternalAttribute(cc, "targettype", prefix);
        getUpcastDocument().setInternalAttribute(cc, "id", defId);
        getUpcastDocument().setInternalAttribute(cc, "refdisplay", "inflow");

        in.getParentNode().insertBefore(cc, in);

        // extract a copy of the index entries into the text flow
        DocumentFragment df = copyFiltered(in,
                new QualifiedNameList().addInternal(new String[] {"indextarget",
                        "indexentry"}),
                new QualifiedNameList().addInternal(new String[] {"see"}));
        // The filtered copy unwraps indextarget and indexentry, drops see subtrees and hidden
        // elements, and is inserted only when it has non-blank text. It ends up after the
        // contentref and before the original element.
        if(XMLTools.collectTextNodesContent(df).trim().length() > 0)
            in.getParentNode().insertBefore(df, in);

        // Any failure while stripping the visibility property is ignored.
        try {
            this.stripStyleProperty(in, CSSProperties.translateToName(CSSProperties.kCSS_TextVisibility));
        }catch(Exception e) { }

        return ret;
    }

    /**
     * Recursively copies a subtree into a new fragment. A node matching reject yields an empty
     * fragment; a node matching keep contributes only its filtered children; an element with a
     * hidden paragraph or character style is dropped; every other node is cloned shallowly and
     * gets its filtered children.
     */
    public DocumentFragment copyFiltered(Node in, QualifiedNameList keep, QualifiedNameList reject)
    {
        DocumentFragment df = in.getOwnerDocument().createDocumentFragment();
        Node out = null;

        if(in == null || XMLTools.matchNode(in, reject)) return df;
        if(XMLTools.matchNode(in, keep))
        {
            NodeList nl = in.getChildNodes();
            for(int i = 0; i < nl.getLength(); i++)
            {
                out = copyFiltered(nl.item(i), keep, reject);
                df.appendChild(out);
            }

            return df;
        }

        if(in.getNodeType() == Node.ELEMENT_NODE)
        {
            XNode nd = null;
            try {
                // An exception while looking up the style node is treated as having no styles, so
                // the element is copied.
                nd = getUpcastDocument().getXNode(in);
            }catch(Exception e) { nd = null;}
            if(nd != null && ((nd.getParagraphStyle() != null && nd.getParagraphStyle().isHidden()) ||
                              (nd.getCharacterStyle() != null && nd.getCharacterStyle().isHidden())))
                return df;
            out = in.cloneNode(false);
            df.appendChild(out);
            NodeList nl = in.getChildNodes();
            for(int i = 0; i < nl.getLength(); i++)
            {
                out.appendChild(copyFiltered(nl.item(i), keep, reject));
            }
        }
        else
        {
            out = in.cloneNode(false);
            df.appendChild(out);
            NodeList nl = in.getChildNodes();
            for(int i = 0; i < nl.getLength(); i++)
            {
                out.appendChild(copyFiltered(nl.item(i), keep, reject));
            }
        }

        return df;
    }

    /**
     * Removes the named property from the paragraph and character maps of both styles of the node
     * and of every descendant. Children are handled first, so the inline check below sees already
     * stripped styles.
     */
    public void stripStyleProperty(Node in, String name) throws UpcastException
    {
        RTFStyle c = null, p = null;
        XNode nd = null;

        nd = getPipeline().getUpcastDocument().getXNode(in);
        p = nd.getParagraphStyle();
        if(p != null)
        {
            p.removeProperty(p.getParagraphMap(), name);
            p.removeProperty(p.getCharacterMap(), name);
        }
        c = nd.getCharacterStyle();
        if(c != null)
        {
            c.removeProperty(c.getParagraphMap(), name);
            c.removeProperty(c.getCharacterMap(), name);
        }
        NodeList nl = in.getChildNodes();
        for(int i = 0; i < nl.getLength(); i++)
            stripStyleProperty(nl.item(i), name);

        // An element named inline whose styles have no character properties left is unwrapped
        // through removeNodeOnly; failures are ignored.
        if(in.getNodeType() == Node.ELEMENT_NODE &&
                ((Element)in).getLocalName().equals("inline") &&
                (p == null || p.getCharacterMap().size() == 0) &&
                (c == null || c.getCharacterMap().size() == 0))
        {
            try {
                XMLTools.removeNodeOnly(in);
            } catch(Exception e) { }
        }
    }

    /**
     * Links the toc to a new contentref like prepareBinary, with targettype toc.
     */
    private Element prepareToc(Element in)
	{
        String pt = "toc";
		Element ret = in, cc = null;

		cc = createContentRef();
		String defId = pt + "def" + getImporter().getUniqueIdDocumentString();
		String id = pt + getImporter().getUniqueIdDocumentString();

		// link the element and its <contentref>
		getUpcastDocument().setInternalAttribute(in, "id", id);
		getUpcastDocument().setInternalAttribute(in, "rawtarget", id);
		getUpcastDocument().setInternalAttribute(in, "idref", defId);
		
		getUpcastDocument().setInternalAttribute(cc, "idref", id);
		getUpcastDocument().setInternalAttribute(cc, "targettype", "toc");
		getUpcastDocument().setInternalAttribute(cc, "id", defId);
		getUpcastDocument().setInternalAttribute(cc, "refdisplay", "inflow");

		in.getParentNode().insertBefore(cc, in);

		// remove first child, if it is <[empty]/>
		List l = XMLTools.evaluateXPathDOM(getUpcastDocument().getNamespaceManager(), in,
				"child::" + this.internalPrefix + "*[position()=1][string()='' and count(*)=0]");
		// The first child is removed only if it is an internal element with no text and no child
		// elements.
		if(l.size() > 0)
		{
			in.removeChild((Node)l.get(0));
		}

		return ret;
	}

	/**
	 * A choice list gets no contentref of its own; its parent element takes that role through
	 * choicelistref and an id of defId. That id replaces any earlier id of the parent, and the
	 * parent is not in contentRefs, so resolveTargetTypes leaves it alone.
	 */
	private Element prepareChoiceList(Element in)
	{
        String pt = "cl";
		Element ret = in, cc = null;

		// the parent element references the choice list
		cc = (Element)in.getParentNode();

		String defId = pt + "def" + getImporter().getUniqueIdDocumentString();
		String id = pt + getImporter().getUniqueIdDocumentString();

		getUpcastDocument().setInternalAttribute(in, "id", id);
		getUpcastDocument().setInternalAttribute(in, "rawtarget", id);
		getUpcastDocument().setInternalAttribute(in, "idref", defId);

        getUpcastDocument().setInternalAttribute(cc, "choicelistref", id);
        getUpcastDocument().setInternalAttribute(cc, "id", defId);

		return ret;
	}

	/**
	 * Builds a note element of the given type with reference and content children, and puts a
	 * contentref where the marker was. The marker comes from a styled ancestor inline, or from a
	 * directly preceding generated number, or from the characters around the floater. Numbering is
	 * "manual" unless the marker begins with generated text.
	 */
	private Element prepareNote(String type, NodeHolder wrapper) throws UpcastException
	{
		// build the note element with its <reference> and <content> children
		// and mark the position of the reference by a <contentref>
		Element inEL = (Element)wrapper.getNode();
		// The prefix fn, en or ann starts generated ids, and genType selects which preceding
		// gentext can serve as marker; annotations also copy the author attributes.
		String pt = "";
        String authorid = null, authorname = null;
		Element cc = null;

		String genType = "";

		if(type.equals("footnote"))
		{
			pt = "fn";
			genType = "upcast-NOTENUMBER";
		}
		else if(type.equals("endnote"))
		{
			pt = "en";
			genType = "upcast-NOTENUMBER";
		}
		else if(type.equals("annotation"))
		{
			pt = "ann";
			genType = "upcast-ANNOTATIONNUMBER";
			authorid = getUpcastDocument().getInternalAttribute(inEL, "authorid");
			authorname = getUpcastDocument().getInternalAttribute(inEL, "authorname");
		}

		Element noteRef = getUpcastDocument().createInternalElement("reference");
		Element noteContent = getUpcastDocument().createInternalElement("content");
		cc = createContentRef();

		String id = null;
		String defId = pt + "def" + getImporter().getUniqueIdDocumentString();
		// An existing id on the floater is reused for the note and removed from the floater along
		// with rawtarget, so the id ends up on one element only.
		if((id = getUpcastDocument().getInternalAttribute(inEL, "id")).length() == 0)
		{
			id = pt + getImporter().getUniqueIdDocumentString();
		}
		else {
			getUpcastDocument().removeInternalAttribute(inEL, "id");
			getUpcastDocument().removeInternalAttribute(inEL, "rawtarget");
		}

		Element tg = getUpcastDocument().createInternalElement(type);
		getUpcastDocument().setInternalAttribute(tg, "id", id);
		getUpcastDocument().setInternalAttribute(tg, "rawtarget", id);
		getUpcastDocument().setInternalAttribute(tg, "idref", defId);
		// "manual" is the default and is replaced by "auto" below when the marker is a gentext.
		getUpcastDocument().setInternalAttribute(tg, "numbering", "manual");
        if(authorid != null)
            getUpcastDocument().setInternalAttribute(tg, "authorid", authorid);
        if(authorname != null)
            getUpcastDocument().setInternalAttribute(tg, "authorname", authorname);

		// the <contentref> marks the position of the note reference
		getUpcastDocument().setInternalAttribute(cc, "idref", id);
		getUpcastDocument().setInternalAttribute(cc, "targettype", type);
		getUpcastDocument().setInternalAttribute(cc, "role", "definition");
		getUpcastDocument().setInternalAttribute(cc, "id", defId);
		getUpcastDocument().setInternalAttribute(cc, "refdisplay", "numberwithstyle");

		// A styled marker is the nearest ancestor inline whose rawclass equals the type plus "
		// reference", e.g. "footnote reference".
		List l = XMLTools.evaluateXPathDOM(getUpcastDocument().getNamespaceManager(), inEL,
					"ancestor::" + this.internalPrefix + "inline[@" + internalPrefix + "rawclass"+"='" + type + " reference']");

		if(l.size() > 0)
		{
			// a matching <inline> was found, which has the character style
			// applied
			XMLTools.appendChildren(noteContent, inEL);
			// After the floater's content moves into content, the empty floater is deleted; a
			// failure is only logged.
			try {
				XMLTools.removeNodeWithSubtree(inEL);
			} catch(Exception e)
			{
				getLogger().warn("could not delete " + type + " original wrapper from document flow");
			}

			// put the <contentref> in front of the marker
			Element inl = (Element)l.get(0);
			// The contentref goes before the marker inline, and the marker's text is captured,
			// counting gentext elements, for comparison with the marker inside the note content.
			inl.getParentNode().insertBefore(cc, inl);
			// extract the text of the marker for the validation below
			String noteHead =
					XMLTools.collectTextNodesContentAndEmpties(inl, new QualifiedNameList().addInternal("gentext"));
			try {
				// move the child content to <uci:reference>
				XMLTools.moveChildren(inl, noteRef);
			} catch(Exception e)
			{
				getLogger().warn("could not move note marker text from body to uci:reference element: " + e.toString());
			}

			// if the marker starts with generated text, the numbering is automatic
			List f = XMLTools.evaluateXPathDOM(
				getUpcastDocument().getNamespaceManager(), noteRef,
				"descendant::node()[self::text() or self::" + internalPrefix + "*[local-name()='gentext' or local-name()='image']]");
			// Numbering is automatic when the first text node or gentext or image element in the
			// marker is a gentext.
			if(f.size() > 0 && f.get(0) instanceof Element && ((Element)f.get(0)).getLocalName().equals("gentext"))
			{
                getUpcastDocument().setInternalAttribute(tg, "numbering", "auto");
            }

			// keep class information from RTF style
            if(getUpcastDocument().getInternalAttribute(inl, "rawclass").length() > 0)
			{
				// The marker's class is copied only when it has a rawclass.
				getUpcastDocument().setInternalAttribute(noteRef, "rawclass",
                        getUpcastDocument().getInternalAttribute(inl, "rawclass"));
				getUpcastDocument().setInternalAttribute(noteRef, "class",
                        replaceSpaces(getUpcastDocument().getInternalAttribute(inl, "rawclass")));
			}

			// copy the styles of the marker
			getPipeline().getUpcastDocument().getXNode(noteRef).setCharacterStyle(
				getPipeline().getUpcastDocument().getXNode(inl).getCharacterStyle()
			);
			// The reference shares the marker's style objects, so the marker inline can be deleted
			// right after.
			getPipeline().getUpcastDocument().getXNode(noteRef).setParagraphStyle(
				getPipeline().getUpcastDocument().getXNode(inl).getParagraphStyle()
			);

			try {
				XMLTools.removeNodeWithSubtree(inl);
			} catch(Exception e) { }

			// validate the note marker against the marker in the note content
			List cl = XMLTools.evaluateXPathDOM(getUpcastDocument().getNamespaceManager(), noteContent,
				"descendant::" + this.internalPrefix + "inline[" + "@" + internalPrefix + "rawclass"+"='" + type + " reference']"
			);
			// The first inline inside the note content with the same reference class is the
			// content's own marker, and its text is compared with the flow marker.
			if(cl.size() > 0)
			{
				String refText = XMLTools.collectTextNodesContentAndEmpties((Element)cl.get(0),
					new QualifiedNameList().addInternal("gentext")
				);
				// NoteMarkerValidation "none" turns the check off; "warn" reports at level 2; any
				// other value, including the default "error", reports at level 1.
				if(!noteHead.equals(refText)
						&& !getImporter().getParameterStringResolve("NoteMarkerValidation", "error").equalsIgnoreCase("none"))
				{
					// references do not match
					if(getImporter().getParameterStringResolve("NoteMarkerValidation", "error").equalsIgnoreCase("warn"))
					{
						getLogger().messageLevelOverride(-205, 2,
								type, noteHead, refText, XMLTools.collectTextNodesContent(noteContent, null)
						);
					}
					else
					{
						getLogger().messageLevelOverride(-205, 1,
								type, noteHead, refText, XMLTools.collectTextNodesContent(noteContent, null)
						);
					}
				}

				// With the default "remove-style", the content marker is deleted, and leading
				// whitespace is stripped from the start of the remaining content.
				if(getImporter().getParameterStringResolve("NoteMarkerHandling", "remove-style").equalsIgnoreCase("remove-style"))
				{
					// remove the marker from the note content
					try {
						XMLTools.removeNodeWithSubtree((Element)cl.get(0));
					} catch(Exception e)
					{
						getLogger().warn("could not delete reference text from " + type + " content");
					}

					// remove blanks at the beginning of the note content
					List textNodes = XMLTools.evaluateXPathDOM(
						getUpcastDocument().getNamespaceManager(), noteContent, "descendant::text()"
					);
					// Text nodes are stripped in document order until one keeps some text, e.g.
					// nodes " " and "  Note" become "" and "Note".
					for(int i = 0; i < textNodes.size(); i++)
					{
						String text = ((Text)textNodes.get(i)).getData();
						StringBuffer stripped = new StringBuffer();
						boolean leading = true;
						for(int j = 0; j < text.length(); j++)
						{
							if(!leading || !Character.isWhitespace(text.charAt(j)))
							{
								leading = false;
								stripped.append(text.charAt(j));
							}
						}
						((Text)textNodes.get(i)).setData(stripped.toString());
						if(stripped.length() > 0)
							break;
					}
				}
			}
			else if(!getImporter().getParameterStringResolve("NoteMarkerValidation", "error").equalsIgnoreCase("none"))
			{
				// no marker in the note content
				if(getImporter().getParameterStringResolve("NoteMarkerValidation", "error").equalsIgnoreCase("warn"))
				{
					// A content without its own marker is reported with an empty marker text,
					// using the same level rules as above.
					getLogger().messageLevelOverride(-205, 2,
							type, noteHead, "", XMLTools.collectTextNodesContent(noteContent, null)
					);
				}
				else
				{
					getLogger().messageLevelOverride(-205, 1,
							type, noteHead, "", XMLTools.collectTextNodesContent(noteContent, null)
					);
				}
			}

		}
		else {
			// no styled marker: use a preceding generated note number
			// or build the reference text from the surrounding text
			List namedMarker = XMLTools.evaluateXPathDOM(
					getUpcastDocument().getNamespaceManager(), inEL,
					"preceding::node()["
					    + "(@" + internalPrefix + "type" + "='" + genType + "' and " + "local-name()='gentext') or "
					    + "(local-name()='par') or self::text()"
					+"][position()=1 and local-name()='gentext'" +"]"
			);
			// The nearest preceding node that is a gentext of genType, a par or a text node is
			// taken only when it is that gentext. So a number counts as the marker only when no
			// text or paragraph lies between it and the floater.
			if(namedMarker.size() > 0)
			{
				Element marker = (Element)namedMarker.get(0);
				marker.getParentNode().insertBefore(cc, marker);
				noteRef.appendChild(marker);
                getUpcastDocument().setInternalAttribute(tg, "numbering", "auto");
			}
			else
			{
				// Without any marker, the reference text is made from the last character before
				// the floater and the first word after it, and both are removed from the flow.
				String trailingText = "", leadingText = "";

				// take class and styles from the nearest styled ancestor <inline>
				List parentStyles = XMLTools.evaluateXPathDOM(getUpcastDocument().getNamespaceManager(), inEL,
					"ancestor::" + this.internalPrefix + "inline[@" + internalPrefix + "rawclass"+"][1]"
				);
				// The nearest styled ancestor inline supplies class and styles for the reference.
				if(parentStyles.size() > 0)
				{
					Element marker = (Element)parentStyles.get(0);
					getUpcastDocument().setInternalAttribute(noteRef, "rawclass",
							getUpcastDocument().getInternalAttribute(marker, "rawclass"));
					// set the transformed "class" attribute
					getUpcastDocument().setInternalAttribute(noteRef, "class",
							replaceSpaces(getUpcastDocument().getInternalAttribute(marker, "rawclass")));

					// copy the styles of the marker
					getPipeline().getUpcastDocument().getXNode(noteRef).setCharacterStyle(
						getPipeline().getUpcastDocument().getXNode(marker).getCharacterStyle()
					);
					getPipeline().getUpcastDocument().getXNode(noteRef).setParagraphStyle(
						getPipeline().getUpcastDocument().getXNode(marker).getParagraphStyle()
					);
				}

				List surroundingText = XMLTools.evaluateXPathDOM( getUpcastDocument().getNamespaceManager(),
					inEL, "preceding-sibling::text()[1]"
				);
				if(surroundingText.size() > 0)
				{
					Text t = (Text)surroundingText.get(0);
					// Exactly one trailing character is taken from the preceding sibling text,
					// e.g. "see 1" gives "1" and leaves "see ".
					leadingText = t.getData().substring(t.getData().length() - 1);
					if(t.getData().length() > leadingText.length())
					{
						// shorten the preceding text in the document flow
						t.setData(
							t.getData().substring(0, t.getData().length() - leadingText.length())
						);
					}
					else
					{
						t.setData("");
					}
				}

				surroundingText = XMLTools.evaluateXPathDOM( getUpcastDocument().getNamespaceManager(),
					inEL, "following-sibling::text()[string() != ''][1]"
				);
				if(surroundingText.size() > 0)
				{
					Text t = (Text)surroundingText.get(0);
					// The replacement keeps the first run of non-blanks when blanks follow it,
					// otherwise the whole text, on single-line text: "2 more" gives "2", "abc"
					// gives "abc", and " x" gives "". That many characters are then cut from the
					// start of the text node.
					trailingText = t.getData().replaceAll("((\\S*)\\s+.*)|(\\s*)", "$2");
					t.setData(
						t.getData().substring(trailingText.length())
					);
				}

				// The contentref takes the floater's place, and the reference holds the joined
				// characters, e.g. "a" and "b)" give "ab)".
				inEL.getParentNode().insertBefore(cc, inEL);
				noteRef.appendChild(getUpcastDocument().createTextNode(leadingText + trailingText));
			}

			// finally, move all children from the original inEL to the content nodes
			XMLTools.appendChildren(noteContent, inEL);
			// The floater's children move into content before the empty floater is detached.
			inEL.getParentNode().removeChild(inEL);
		}

		// the note element of the given type:
		//	<uci:$(type) $(id) $(rawtarget) $(idref)="$def">
		//		<uci:reference>$(content-text)</uci:reference>
		//		<uci:content>$(content-children)</uci:content>
		//	</uci:$(type)>
		tg.appendChild(noteRef);
		// With NoteMarkerHandling "remove-content", three UPL steps run in order on the finished
		// note element.
		tg.appendChild(noteContent);

		// perform possible local transformations on the result tree
		if(getImporter().getParameterStringResolve("NoteMarkerHandling", "remove-style").equalsIgnoreCase("remove-content"))
		{
			UPLRunner.runOnNode(
				this.getImporter(), this.getLogger(),
                "#include( source:\"jar:!/de/lanrovia/upcast/resources/upl/removeNoteMarkerByContent/step1.upl\" encoding:\"UTF-8\" );",
				tg, false, false
             );

			UPLRunner.runOnNode(
				this.getImporter(), this.getLogger(),
                "#include( source:\"jar:!/de/lanrovia/upcast/resources/upl/removeNoteMarkerByContent/step2.upl\" encoding:\"UTF-8\" );",
				tg, false, false
             );

			UPLRunner.runOnNode(
				this.getImporter(), this.getLogger(),
                "#include( source:\"jar:!/de/lanrovia/upcast/resources/upl/removeNoteMarkerByContent/step3.upl\" encoding:\"UTF-8\" );",
				tg, false, false
			);
		}
		return tg;
	}

	/**
	 * Creates an internal element, copies every given attribute, attaches both styles, and appends
	 * it to toNode. contentref goes through createContentRef, so it is also recorded for
	 * resolveTargetTypes. A null style is replaced by a new empty RTFStyle.
	 */
	private Node appendInternalElement(Node toNode, String tagName, Attributes atts, RTFStyle par, RTFStyle chr)
		throws UpcastException
	{
		Element e;
		if(tagName.equals("contentref"))
			e = createContentRef();
		else
			e = getUpcastDocument().createElement("http://www.vendor.example/namespace/2006/upcast-internal", tagName);

		for(int i = 0; i < atts.getLength(); i++)
		{
			getUpcastDocument().setNamespacedAttribute(e, atts.getURI(i),
				atts.getLocalName(i),
				atts.getValue(i)
			);
		}
		XNode nd = getPipeline().getUpcastDocument().getXNode(e);
		if(par != null)
			nd.setParagraphStyle(par);
		else
			nd.setParagraphStyle(new RTFStyle(getImporter()));
		if(chr != null)
			nd.setCharacterStyle(chr);
		else
			nd.setCharacterStyle(new RTFStyle(getImporter()));
		
		toNode.appendChild(e);
		return e;
	}

	/**
	 * Strips the subdoctype marker and returns the parent, so nested append calls can climb back
	 * one level, e.g. nd = finishElement(nd).
	 */
	private Node finishElement(Node in)
	{
		Element tg = (Element)in; 
		getUpcastDocument().removeInternalAttribute(tg, "subdoctype");
		return in.getParentNode();
	}

	/**
	 * Adds a documentinfo element under the given node, with one property child per info entry,
	 * taken from index 0 upward. Each property records name, value and a type name from Constants,
	 * or "undefined".
	 */
	private final void addDocumentInfo(Node in) throws UpcastException
	{
		// walk through all information elements using a stack
		Stack s = getImporter().getInfoTableNative().getInfoEntries();
		Triple t;
		Node reference = appendInternalElement(in, "documentinfo", new AttributesImpl(), null, null);
		String type;
		for(int i = 0; i < s.size(); i++)
		{
			t = (Triple)s.elementAt(i);
			type = Constants.PropTypeToStringHash.get(t.third());
			QualifiedPairList attr = new QualifiedPairList(getUpcastDocument().getNamespaceManager());
			if(type == null)
				type = "undefined";
			// For type codes -7 and 64 a Calendar value is written as an RFC date string; any
			// other value of those codes falls through to the default toString form.
			switch(((Integer)t.third()).intValue())
			{
				case -7:
				case 64:
					if(t.second() instanceof Calendar)
					{
						attr.addInternal("name", t.first().toString());
						attr.addInternal("value", Utility.makeRFCDateString((Calendar)t.second()));
						attr.addInternal("type", type);
						// Climbing back after each append keeps all properties as siblings under
						// documentinfo.
						reference = appendInternalElement(reference, "property", buildAttributes(null, attr), null, null);
						reference = finishElement(reference);
						break;
					}
				default:
					attr.addInternal("name", t.first().toString());
					attr.addInternal("value", t.second().toString());
					attr.addInternal("type", type);				
					reference = appendInternalElement(reference, "property", buildAttributes(null, attr), null, null);
					reference = finishElement(reference);
					break;
			}
		}
		// Only strips subdoctype from documentinfo; the returned parent is not needed.
		finishElement(reference);
	}

	/**
	 * Recursively turns the special keys of a cloned character map into nested wrapper elements.
	 * Each call handles one key in a fixed priority order, removes it, appends the wrapper to the
	 * workspace and recurses into it. Order: _link, _ref, _sid, _ins, _del, _hilite, _gentext
	 * (inside the style scope), then one style-scope envelope, and finally moving the inline's
	 * children into the innermost wrapper.
	 */
	private final void convertMarkers(Node in, Map chrStyle, final Node workspaceNode)
		throws UpcastException
	{
		String val;
		Object temp;
		QualifiedPairList attr = new QualifiedPairList(getUpcastDocument().getNamespaceManager());
        Node nd = workspaceNode;
		if(chrStyle.containsKey("_link"))
		{
			val = chrStyle.get("_link").toString();
			// Components 0 to 3 of the mangled value are target, description, original source and
			// fragment; a missing target or fragment becomes an empty string.
			temp = Utility.getMangledComponent(0, val);
			String description = Utility.getMangledComponent(1, val);
			String originalSrc = Utility.getMangledComponent(2, val);
			String fragmentId = Utility.getMangledComponent(3, val);
			if(fragmentId == null) fragmentId = "";
			if(temp == null) temp = "";
			chrStyle.remove("_link");
            String destName = new DiskFile((String)temp).toURLString();
            attr.addInternal("href", destName);
            attr.addInternal("base-url", new DiskFile(originalSrc).toURLString());
			attr.addInternal("fragment", CustomURLEncoder.encodeFragment(fragmentId));
            attr.addInternal("rawfragment", fragmentId);
            if(description != null && description.length() > 0)
                attr.addInternal("description", description);
			if(temp != null)
			{
				// rawtarget drops one leading '#', e.g. "#sec1" gives "sec1".
				if(temp.toString().startsWith("#"))
					attr.addInternal("rawtarget", temp.toString().substring(1));
				else
					attr.addInternal("rawtarget", temp.toString());
				nd = appendInternalElement(nd, "link", buildAttributes(null, attr), null, null);
				convertMarkers(in, chrStyle, nd);
				nd = finishElement(nd);
			}
			else
			{
				convertMarkers(in, chrStyle, nd);
			}
		}
		else if(chrStyle.containsKey("_ref"))
		{
			val = chrStyle.get("_ref").toString();
			chrStyle.remove("_ref");

            // Component 0 becomes an XML-valid id, component 1 the display mode and component 2
            // the action.
            String id = XMLTools.makeValidXML_ID(
                Utility.getMangledComponent(
                    0,
                    val
                )
            );
            String elementName = "reference";
            boolean recurse = true;
            String refDisplay = Utility.getMangledComponent(
                1,
                val);
            String refAction = Utility.getMangledComponent(
                2,
                val);
            // Displays containing "notenumber" make a contentref to a footnote in the reference
            // role, and the first "note" is removed from the display, e.g. "notenumberwithstyle"
            // becomes "numberwithstyle".
            if(refDisplay.indexOf("notenumber") >= 0)
            {
                elementName = "contentref";
                attr.addInternal("idref", id);
                attr.addInternal("targettype", "footnote");
                attr.addInternal("role", "reference");
                refDisplay = refDisplay.replaceFirst("note", "");

                // the contained targets are moved in front of the <contentref>,
                // the content itself is not converted
                recurse = false;

                // Instead of converting the content, a copy of each descendant target and
                // endtarget is appended to the workspace and processed. The remaining children are
                // not moved, so they disappear when unwrapInto removes the inline.
                List tg = XMLTools.evaluateXPathDOM(
                        getUpcastDocument().getNamespaceManager(), in, "descendant::" + internalPrefix + "target");
                for(int i = 0; i < tg.size(); i++)
                {
                    // finishElement returns the workspace, so the contentref appended below comes
                    // after the copied targets.
                    Node ret = appendInternalElement(workspaceNode, "target", buildAttributes((Node)tg.get(i), (QualifiedPairList)null),
                            null, null);
                    nd = finishElement(ret);

                    // now we have the target and must process
                    // the contained content
                    processNode(ret);
                }
                List etg = XMLTools.evaluateXPathDOM(
                        getUpcastDocument().getNamespaceManager(), in, "descendant::" + internalPrefix + "endtarget");
                for(int i = 0; i < etg.size(); i++)
                {
                    Node ret = appendInternalElement(workspaceNode, "endtarget", buildAttributes((Node)etg.get(i), (QualifiedPairList)null),
                            null, null);
                    nd = finishElement(ret);

                    // now we have the target and must process
                    // the contained content
                    processNode(ret);
                }
            }
			else
            {
                // Other displays produce a reference element with an encoded fragment href and the
                // raw id.
                attr.addInternal("href", "#" + CustomURLEncoder.encodeFragment(id));
                attr.addInternal("rawtarget", id);
            }
            attr.addInternal("refdisplay", refDisplay);
            attr.addInternal("action", refAction);

            nd = appendInternalElement(nd, elementName, buildAttributes(null, attr), null, null);
            if(recurse) convertMarkers(in, chrStyle, nd);
            nd = finishElement(nd);
			// Every _ref path ends here, so none of the later branches apply to this call.
			return;
		}
        else if(!getImporter().getParameterBoolean("CombineWithLogicalStyle", false) && chrStyle.containsKey("_sid"))
        {
            // this type of style must be converted to a <inline>-element
            // with rawclass, class information
            val = chrStyle.get("_sid").toString();
            // Reached only when CombineWithLogicalStyle is false; otherwise _sid is handled in the
            // style scope below.
            chrStyle.remove("_sid");

            if(getImporter() != null && getImporter().getStyleTableNative() != null)
            {
                try {
                    int c = Integer.parseInt(val);
                    // A missing style causes the NullPointerException, and a non-numeric id the
                    // NumberFormatException; both are reported, and the inline then gets the class
                    // "_unknown".
                    String name = getImporter().getStyleTableNative().getStyle(c, 1).getStyleName();
                    RTFStyle chr = new RTFStyle(getImporter());
                    attr.addInternal("rawclass", name);
                    attr.addInternal("class", replaceSpaces(name));
                    chr.setCharacterId(c);
                    // The style holding the character id goes into the paragraph-style slot of the
                    // new inline.
                    nd = appendInternalElement(nd, "inline", buildAttributes(null, attr), chr, null);
                }catch(NullPointerException e1)
                {
                    getLogger().message(Msg.kCharacterStyleNotFound,
                            new Object[] { getImporter().getModuleInstanceNameUser(), val});
                    attr.addInternal("rawclass", "_unknown");
                    attr.addInternal("class", replaceSpaces("_unknown"));
                    nd = appendInternalElement(nd, "inline", buildAttributes(null, attr), null, null);
                }
                catch(NumberFormatException e1)
                {
                    getLogger().message(Msg.kCharacterStyleNotFound,
                            new Object[] { getImporter().getModuleInstanceNameUser(), val});
                    attr.addInternal("rawclass", "_unknown");
                    attr.addInternal("class", replaceSpaces("_unknown"));
                    nd = appendInternalElement(nd, "inline", buildAttributes(null, attr), null, null);
                }
            }
            else
            {
                attr.addInternal("rawclass", "_unknown");
                attr.addInternal("class", replaceSpaces("_unknown"));                
                nd = appendInternalElement(nd, "inline", buildAttributes(null, attr), null, null);
            }
            convertMarkers(in, chrStyle, nd);
            nd = finishElement(nd);
        }
		else if(chrStyle.containsKey("_ins"))
		{
			val = chrStyle.get("_ins").toString();
			chrStyle.remove("_ins");
			String author = Utility.getMangledComponent(
					0,
					val
			);
			String date = Utility.getMangledComponent(
					1,
					val
			);
            if(author != null)
                attr.addInternal("authorname", author);
            if(date != null)
                attr.addInternal("date", date);
            // With RevisionTracking off, no inserted wrapper is made and the inserted content goes
            // straight into the workspace.
            if(getImporter().getParameterBoolean("RevisionTracking", true))            
            {
			    nd = appendInternalElement(nd, "inserted", buildAttributes(null, attr), null, null);
            }
            convertMarkers(in, chrStyle, nd);
            if(getImporter().getParameterBoolean("RevisionTracking", true))
                nd = finishElement(nd);
        }
		else if(chrStyle.containsKey("_del"))
		{
			val = chrStyle.get("_del").toString();
			chrStyle.remove("_del");
			String author = Utility.getMangledComponent(
					0,
					val
			);
			String date = Utility.getMangledComponent(
					1,
					val
			);

            attr.addInternal("authorname", author);
            attr.addInternal("date", date);
            // With RevisionTracking off, the deleted content is not converted and its children are
            // never moved, so it is lost when the inline is removed.
            if(getImporter().getParameterBoolean("RevisionTracking", true))
            {
			    nd = appendInternalElement(nd, "deleted", buildAttributes(null, attr), null, null);
			    convertMarkers(in, chrStyle, nd);
                nd = finishElement(nd);
            }
            return;
        }
		else if(chrStyle.containsKey("_hilite"))
		{
			val = chrStyle.get("_hilite").toString();
			chrStyle.remove("_hilite");

            // The value is an index into the color table; any failure, such as a non-numeric value
            // or a missing color, falls back to #FFFFAA.
            try {
                attr.addInternal("color", getImporter().getColorTableNative().getColor(Integer.parseInt(val)).toHex());
            }catch(Exception e)
            {
                getLogger().warn("could not determine highlight color, using #FFFFAA (yellow)");
                attr.addInternal("color", "#FFFFAA");
            }
			nd = appendInternalElement(nd, "highlight", buildAttributes(null, attr), null, null);
            convertMarkers(in, chrStyle, nd);
            nd = finishElement(nd);
		}
		else if(this.inStyleScope && chrStyle.containsKey("_gentext"))
		{
			val = chrStyle.get("_gentext").toString();
			chrStyle.remove("_gentext");

			String str = Utility.getMangledComponent(0, val);
			String data = Utility.getMangledComponent(1, val);
            if(data == null)
                data = "";
            // Missing components give data "" and type "_unknown_type_".
            if(str==null) str = "_unknown_type_";
			attr.addInternal("data", data);
			attr.addInternal("type", str);
            nd = appendInternalElement(nd, "gentext", buildAttributes(null, attr), null, null);
            convertMarkers(in, chrStyle, nd);
            nd = finishElement(nd);            
        }
		else if(!inStyleScope)
		{
			// The flag makes the next call handle _gentext and lets this branch run only once per
			// unwrapInto.
			this.inStyleScope = true;
			boolean enveloping = false;

			// while inside a style scope, remove all properties from the
			// final style but skip and convert all special properties

			// the remaining properties are kept in an additional
			// <inline rawclass="stylename" class="stylename"> container
			QualifiedPairList at2 = new QualifiedPairList(getUpcastDocument().getNamespaceManager());
			RTFStyle st = new RTFStyle(getImporter());
			RTFStyle chr2 = new RTFStyle(getImporter());

			st.setStyleType(1);

            // _sid is still in the map here only when CombineWithLogicalStyle is true; its style
            // name then goes onto the envelope.
            if(chrStyle.containsKey("_sid"))
            {
                temp = chrStyle.get("_sid");
                enveloping = true;
                chrStyle.remove("_sid");

                if(getImporter() != null && getImporter().getStyleTableNative() != null) {

                    try {
                        int c = Integer.parseInt(temp.toString());
                        String name = getImporter().getStyleTableNative().getStyle(c,
                            1).getStyleName();
                        at2.addInternal("rawclass", name);
                        at2.addInternal("class", replaceSpaces(name));
                        chr2.setCharacterId(c);
                    }catch(NullPointerException e1)
                    {
                        getLogger().message(Msg.kCharacterStyleNotFound,
                                new Object[] { getImporter().getModuleInstanceNameUser(), temp});
                        at2.addInternal("rawclass", "_unknown");
                        at2.addInternal("class", replaceSpaces("_unknown"));
                    }catch(NumberFormatException e)
                    {
                        getLogger().message(Msg.kCharacterStyleNotFound,
                                new Object[] { getImporter().getModuleInstanceNameUser(), temp});
                        at2.addInternal("rawclass", "_unknown");
                        at2.addInternal("class", replaceSpaces("_unknown"));
                    }
                }
                else
                {
                    at2.addInternal("rawclass", "_unknown");
                    at2.addInternal("class", replaceSpaces("_unknown"));
                }
            }

            // All remaining properties are first copied, under their filtered names, into the
            // envelope's character style.
            Stack cs = Utility.convertHashMapToStack((HashMap)chrStyle);
            Object temp2;
            Object value;
            Pair p;

            for(int i = cs.size() - 1; i >= 0; i--)
            {
                p = (Pair)cs.elementAt(i);
                temp2 = RTFStyle.filterProperty((String)p.first());
                value = p.second();
                st.putObject(st.getCharacterMap(), (String)temp2, value);
            }

            // the language goes into xml:lang, all other handled properties
            // except _gentext are removed from the map
			for(int i = cs.size() - 1; i >= 0; i--)
			{
				// The language becomes xml:lang and is taken out of the envelope style. Every
				// other property except _gentext is removed from the map, and any removal calls
				// for an envelope.
				p = (Pair)cs.elementAt(i);
				temp = RTFStyle.filterProperty((String)p.first());
				value = p.second();
				if(temp != null)
				{
                    if(temp.equals(CSSProperties.translateToName(CSSProperties.kCSS_XmlLang)))
                    {
                        enveloping = true;
                        chrStyle.remove(temp.toString());
                        String lang = LocaleTable.getLocaleName(Integer.parseInt(value.toString()));

                        at2.add("http://www.w3.org/XML/1998/namespace", "lang", lang);
                        st.removeProperty(st.getCharacterMap(), (String)temp);
                    }
					else if(!((String)temp).equals("_gentext"))
					{
						enveloping = true;
						chrStyle.remove((String)temp);
					}
				}
			}

			// The envelope inline carries the original inline's attributes merged with at2, and
			// the two new styles.
			if(enveloping)
			{
				nd = appendInternalElement(nd, "inline", buildAttributes(in, at2), chr2, st);
			}

			// Nested inlines met later call unwrapInto, which resets inStyleScope; this frame does
			// not read the flag after the recursion.
			convertMarkers(in, chrStyle, nd);

			if(enveloping)
			{
				nd = finishElement(nd);
			}
		}
		else
		{
			if(in.hasChildNodes())
			{
				// The next sibling is saved first because appendChild detaches current. Each moved
				// child is then processed, so its own inlines and break characters are converted.
				Node tm, current = in.getFirstChild();
				while(current != null)
				{
					tm = current.getNextSibling();
					workspaceNode.appendChild(current);
					// process the moved node
					processNode(current);
					current = tm;
				}					
			}
		}
	}

	/**
	 * The map is cloned because convertMarkers removes keys from it; the cast requires the
	 * character map to be a HashMap.
	 */
	private final void unwrapInto(Node in, Node workspaceNode) throws UpcastException
	{
		// unwrap the <inline> node.
		// NOTE: convertMarkers() modifies the map, so it is cloned first
		Map chrStyle = (Map)(
				(HashMap)getPipeline().getUpcastDocument().getXNode(in).getCharacterStyle().getCharacterMap()
				).clone();

		// A fresh scope per inline makes convertMarkers build at most one style envelope for it.
		inStyleScope = false;
		// transfer the child content into the workspace
		convertMarkers(in, chrStyle, workspaceNode); 
		// By now convertMarkers has moved the content out, or dropped it in the note-number and
		// untracked deletion cases, so the inline can be removed.
		in.getParentNode().removeChild(in);
	}

	/**
	 * Attributes of base come first, with duplicates found by qualified name and any local name
	 * "id" typed as ID. Entries of list then override by namespace and local name; entries with a
	 * null value or local name are skipped.
	 */
	private final Attributes buildAttributes(Node base, QualifiedPairList list) { 
		AttributesImpl ret = new AttributesImpl();

		NamedNodeMap nm = null;
		Attr a;
		int index = -1;
		if(base != null)
			nm = base.getAttributes();
		if(nm != null)
		{
			for(int i = 0; i < nm.getLength(); i++)
			{
				a = (Attr)nm.item(i);
				if((index = ret.getIndex(a.getName())) != -1)
					ret.removeAttribute(index);
				ret.addAttribute(a.getNamespaceURI() != null
						? a.getNamespaceURI()
						: "",
					a.getLocalName(),
					a.getName(),
					(a.getLocalName() != null && a.getLocalName().equals("id")) ?
							"ID" : "CDATA",
					a.getValue()
				);
			}
		}

		if(list != null)
		{
			for(int i = 0; i < list.size(); i++)
			{
				if(list.getValue(i) == null || list.getLocalName(i) == null) continue;
				if((index = ret.getIndex(list.getUri(i), list.getLocalName(i))) != -1)
					ret.removeAttribute(index);
				ret.addAttribute(list.getUri(i) != null ? list.getUri(i) : "",
					list.getLocalName(i),
					list.getPrefix(i),
					"CDATA",
					list.getValue(i)
					);
			}
		}
		
		return ret;
	}

	protected final String replaceSpaces(String in)
	{
		// replace blanks by non-breaking spaces
		StringBuffer cc = new StringBuffer(128);

		if(in == null)
		{
			getLogger().message(Msg.kAttributeDataIsNull, (Object[])null);
			return "";
		}
		for(int i = 0; i < in.length(); i++)
		{
			char c = in.charAt(i);
			switch(c)
			{
				case ' ':
					c = '\u00a0';
					break;
			}
			cc.append(c);
		}
		return cc.toString();
	}

	private void resolveTargetTypes()
	{
		// a given <uci:contentref> may be a reference to objects
		// of type title, footnote, footnote marker, or the like.
		// this method will resolve all targets in the extflow area
		// and finally set the targettype attribute
		// for all <uci:contentref> elements

		Element r = this.getDocument().getDocumentElement();
		// The relative path selects extflow children of the document element, so only elements
		// relocated there are indexed by id; for a duplicate id the later element wins.
		List l = XMLTools.evaluateXPathDOM(getUpcastDocument().getNamespaceManager(), r,
                internalPrefix + "extflow" +
                        "/descendant::" + internalPrefix + "*[@" + internalPrefix + "id]");

        Element e;
		HashMap hs = new HashMap(l.size());
		for(int i = 0; i < l.size(); i++)
		{
			e = (Element)l.get(i);
			hs.put(getUpcastDocument().getInternalAttribute(e, "id"), e);
        }
        // for each contentref, extract the ids from idref and output the type
        for(int i = 0; i < contentRefs.size(); i++)
        {
            e = (Element)contentRefs.get(i);
            // A contentref whose idref is not in extflow keeps its earlier targettype. A
            // note-number contentref with idref "en4" that points at an endnote changes from
            // "footnote" to "endnote".
            Element ncc = (Element)hs.get(getUpcastDocument().getInternalAttribute(e, "idref"));
            if(ncc != null)
           		getUpcastDocument().setInternalAttribute(e, "targettype", ncc.getLocalName());
        }
    }

    /**
     * Every contentref in the document must come from here so that resolveTargetTypes can reach
     * it.
     */
    private Element createContentRef()
    {
        Element ret = getUpcastDocument().createElement("http://www.vendor.example/namespace/2006/upcast-internal", "contentref");
        contentRefs.add(ret);
        return ret;
    }

    /**
     * True when any ancestor is a shape or shapegroup in the internal namespace.
     */
    private boolean isInShape(Node in)
    {
        List l = XMLTools.evaluateXPathDOM(getUpcastDocument().getNamespaceManager(), in,
                "ancestor::" + internalPrefix + "shape" + " | ancestor::" +
                        internalPrefix + "shapegroup");
        return l.size() > 0;
    }
}
