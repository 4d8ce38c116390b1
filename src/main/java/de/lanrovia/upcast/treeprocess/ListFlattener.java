/*
 * Flattens nested <list>/<item> structures from the RTF import: during the tree walk it pushes
 * list styles down onto items and their non-list element children, and after the walk it removes
 * the collected list and item elements via removeNodeOnly. A stack of cumulative left indents
 * tracks nesting: each <list> pushes a value on entry and pops it after its children are
 * processed, so every item sees the indent of its enclosing list. Items get first-item and index
 * attributes from their list. Their child elements copy those attributes and learn whether they
 * carry the list marker. Elements are only collected during traversal and are removed in run once
 * the walk has finished.
 */
package de.lanrovia.upcast.treeprocess;

import de.lanrovia.upcast.Pipeline;
import de.lanrovia.upcast.core.UpcastDocument;
import de.lanrovia.upcast.modules.impl.RTFImporter;
import de.lanrovia.upcast.rtf.RTFStyle;
import de.lanrovia.util.UpcastException;
import de.lanrovia.util.style.CSSProperties;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Stack;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ListFlattener extends TreeProcessor {

	/**
	 * Cumulative left indent per open list; run seeds it with 0 so peek always has a value, and
	 * each <list> pushes on entry and pops when done.
	 */
	private Stack<Integer> indentStack;
	
	/**
	 * List and item elements to remove after the walk; a set, because the same list or item is
	 * added once per qualifying child.
	 */
	private HashSet<Node> nodesToRemove;
	
	private boolean pending=false;

	private boolean serializeMarkers = false;
	
	public ListFlattener(final Pipeline pipeline, final RTFImporter importer, final UpcastDocument document) {
		super(pipeline, importer, document);
		
		// initialize list flattening options
		final String option = this.getImporter().getParameterStringResolve("FlattenListOptions","");
		// Any occurrence of the substring turns marker serialization on, even inside a longer
		// option string; an empty or unset parameter leaves it off.
		if (option.indexOf("serializemarkers")>(-1))
				this.serializeMarkers = true;
		else serializeMarkers = false;
	}
	
	@Override
	public boolean run() throws UpcastException {
		getLogger().verbose("running list flattener");
		// Fresh state for each run: the stack starts with a base indent of 0 and the removal set
		// is empty.
		indentStack = new Stack<Integer>();
		indentStack.push(0);
		nodesToRemove = new HashSet<Node>();
		// Non-RTF importers are refused before any traversal, so nothing is changed and false is
		// returned.
		if(!(importer instanceof RTFImporter)) return false;
		final boolean result=super.run();
		
		// Removal waits until the whole walk has finished, so the tree keeps its shape while
		// processNode reads list and item children by index.
		final Iterator<Node> it = this.nodesToRemove.iterator();
		while( it.hasNext() ) {
			try {
				de.lanrovia.util.markup.XMLTools.removeNodeOnly(it.next());
			} catch (Exception e) {
				// The first failing removal aborts the loop as an UpcastException; nodes not yet
				// reached stay in the tree.
				throw new UpcastException(e);
			}
		}
		
		return result;
	}
	
	/**
	 * Overrides TreeProcessor.
	 */
	@Override
	protected void processNode(Node node) throws UpcastException {
		// Nothing is done without an importer.
		if(importer==null) return;
		final short type = node.getNodeType();
		Element element;
		RTFStyle style, cstyle;
		int i;
		String name;
		switch(type) {
			case Node.ELEMENT_NODE:
				element = (Element) node;
				name = getUpcastDocument().getInternalNodeName(element);
				if(name.equals("list")) {
					// node = <list>
					// process its <item> children by propagating style information
					style = getUpcastDocument().getXNode(element).getParagraphStyle();
					// A level-1 list starts from indent 0, and deeper lists start from the
					// enclosing list's indent. Example: an outer level-1 list with margin 360
					// gives 360, and a nested level-2 list with margin 720 gives 360 + 720 = 1080.
					if(style.getInt(style.getParagraphMap(),CSSProperties.translateToName(CSSProperties.kCSS_ListLevel))==1) {
						indentStack.push(0);
					} else {
						indentStack.push(indentStack.peek().intValue());
					}
					// Replace the freshly pushed base with the base plus this list's own left
					// margin.
					indentStack.push(indentStack.pop().intValue()+style.getMarginLeft());
					// i is a first-item flag: it stays 1 until the first <item> child has been
					// marked.
					i=1;
					for(int j=0; j<element.getChildNodes().getLength(); j++) {
						final Node proc = element.getChildNodes().item(j);
						if(proc.getNodeType()==Node.ELEMENT_NODE) {
							if(getUpcastDocument().getInternalNodeName(proc).equals("item")) {
								// <item>
								// get child XNode cstyle
								cstyle = this.getUpcastDocument().getXNode((Element)proc).getParagraphStyle();
								if(cstyle==null) {
									this.getUpcastDocument().getXNode((Element)proc).setParagraphStyle(cstyle = new RTFStyle(getImporter()));
								}
								// Each item gets the list's list properties and this list's
								// cumulative indent.
								copyListStyle(style,cstyle,indentStack.peek().intValue());
								if(i==1) {
									i=0; getUpcastDocument().setInternalAttribute((Element)proc,"list-firstitem","true");
								} else {
									getUpcastDocument().setInternalAttribute((Element)proc,"list-firstitem","false");
								}
								// j counts all child nodes, including text and non-item elements,
								// so with whitespace before the first item that item may get index
								// 1, not 0.
								getUpcastDocument().setInternalAttribute((Element)proc,"list-itemindex",Integer.toString(j));
								// The list is queued only when it has at least one <item> child.
								nodesToRemove.add(node);
							}
						}
					}
					// Children are processed after the items are marked. When each <item> is
					// visited, its first-item and index attributes are already set, and the peek
					// in the item branch still sees this list's indent.
					processChildren(node);
					// Restore the enclosing list's indent.
					indentStack.pop();
				} else if(name.equals("item")) {
					// node = <item>
					style = getUpcastDocument().getXNode(element).getParagraphStyle();
					if(style==null) System.out.println("style on listitem == null!");
					boolean alreadyFirst=true;
					// alreadyFirst marks the first non-list element child; only that child gets
					// the marker.
					for(int j=0; j<element.getChildNodes().getLength(); j++) {
						final Node proc2 = element.getChildNodes().item(j);
						if(proc2.getNodeType()==Node.ELEMENT_NODE) {
							// get child XNode cstyle
							Element elm2 = (Element)proc2;
							cstyle = this.getUpcastDocument().getXNode(elm2).getCharacterStyle();
							// Nested lists are skipped here; they get their styles when
							// processChildren visits them.
							if(getUpcastDocument().getInternalNodeName(proc2).equals("list")) {
								// sub lists should already have their style props
							} else {
								// this is a paragraph: generate its style and assign it to the child
								if(cstyle==null) {
									this.getUpcastDocument().getXNode(elm2).setCharacterStyle(cstyle = new RTFStyle(getImporter()));
								}
								// Non-list children get the list properties from the item's
								// paragraph style, written into their own character style.
								copyListStyleWithMarker(style, cstyle, indentStack.peek().intValue(), alreadyFirst);
								if(alreadyFirst) {
										alreadyFirst=false;
										getUpcastDocument().setInternalAttribute(elm2,"list-hasmarker","true");
										// The first child carries the item's numbering text, so
										// the marker can be rendered on it.
										getUpcastDocument().setInternalAttribute(elm2,"numberingtext",getUpcastDocument().getInternalAttribute(element,"numberingtext"));
										if (serializeMarkers) {
											// serialize a listmarker to the current paragraph
											String tail = "\t";
											// check what follows the marker: nothing, tab or space
											final String follow = style.getString(style.getParagraphMap(),CSSProperties.translateToName(CSSProperties.kCSS_ListMarkerFollow));
											if(follow.equals("nothing")) {
												tail = "";
											} else if(follow.equals("tab")) {
												tail = "\t";
											} else if(follow.equals("space")) {
												tail = " ";
											}
											// insert the marker text as an inline of type 'listmarker'
											final Element el = getUpcastDocument().createInternalElement("inline");
											getUpcastDocument().setInternalAttribute(el, "type", "listmarker");
											el.appendChild(getUpcastDocument().createTextNode(getUpcastDocument().getInternalAttribute(element,"numberingtext")));
											elm2.insertBefore(el, elm2.getFirstChild());
										}
								} else {
									getUpcastDocument().setInternalAttribute(elm2,"list-hasmarker","false");
								}
								// Copy the attributes set on this item when its parent list was
								// processed.
								getUpcastDocument().setInternalAttribute(elm2,"list-firstitem",getUpcastDocument().getInternalAttribute(element,"list-firstitem"));
								getUpcastDocument().setInternalAttribute(elm2,"list-itemindex",getUpcastDocument().getInternalAttribute(element,"list-itemindex"));
							}
							// The item is queued as soon as it has any element child, including a
							// nested list.
							nodesToRemove.add(node);
						}
					}
					processChildren(node);
				} else {
					// node = normal element, process children
					processChildren(node);
				}
				break;
			default:
				processChildren(node);
		}
	}
	
	/**
	 * Copies the list properties that are relevant to the items of a list from the list style
	 * to the item style and sets the item's indent.
	 * @param i the style of the <b>list</b>
	 * @param cand the style of <b>the item</b>, which must already exist
	 * @param indentDepth the indent of the list
	 */
	private void copyListStyle(RTFStyle i, RTFStyle cand, int indentDepth) {
		// The first six properties are copied unconditionally; the font, colour, group and
		// absolute-numbering ones below are copied only when the list style defines them itself.
		cand.putInt(cand.getParagraphMap(),"_lstyl",i.getInt(i.getParagraphMap(),"_lstyl"));
		cand.putInt(cand.getParagraphMap(),CSSProperties.translateToName(CSSProperties.kCSS_ListLevel),i.getInt(i.getParagraphMap(),CSSProperties.translateToName(CSSProperties.kCSS_ListLevel)));
		cand.putString(cand.getParagraphMap(),CSSProperties.translateToName(CSSProperties.kCSS_ListMarkerAlign),i.getString(i.getParagraphMap(),CSSProperties.translateToName(CSSProperties.kCSS_ListMarkerAlign)));
		cand.putString(cand.getParagraphMap(),CSSProperties.translateToName(CSSProperties.kCSS_ListMarkerFollow),i.getString(i.getParagraphMap(),CSSProperties.translateToName(CSSProperties.kCSS_ListMarkerFollow)));
		cand.putInt(cand.getParagraphMap(),CSSProperties.translateToName(CSSProperties.kCSS_ListMarkerOffset),i.getInt(i.getParagraphMap(),CSSProperties.translateToName(CSSProperties.kCSS_ListMarkerOffset)));
		cand.putString(cand.getParagraphMap(),CSSProperties.translateToName(CSSProperties.kCSS_ListMarkerTemplate),i.getString(i.getParagraphMap(),CSSProperties.translateToName(CSSProperties.kCSS_ListMarkerTemplate)));
		
		if(i.hasOwnProperty(i.getParagraphMap(),CSSProperties.translateToName(CSSProperties.kCSS_ListMarkerFontFamily)))
			cand.putString(cand.getParagraphMap(),CSSProperties.translateToName(CSSProperties.kCSS_ListMarkerFontFamily),i.getString(i.getParagraphMap(),CSSProperties.translateToName(CSSProperties.kCSS_ListMarkerFontFamily)));
		if(i.hasOwnProperty(i.getParagraphMap(),CSSProperties.translateToName(CSSProperties.kCSS_ListMarkerFontSize)))
			cand.putString(cand.getParagraphMap(),CSSProperties.translateToName(CSSProperties.kCSS_ListMarkerFontSize),i.getString(i.getParagraphMap(),CSSProperties.translateToName(CSSProperties.kCSS_ListMarkerFontSize)));
		if(i.hasOwnProperty(i.getParagraphMap(),CSSProperties.translateToName(CSSProperties.kCSS_ListMarkerColor)))
			cand.putString(cand.getParagraphMap(),CSSProperties.translateToName(CSSProperties.kCSS_ListMarkerColor),i.getString(i.getParagraphMap(),CSSProperties.translateToName(CSSProperties.kCSS_ListMarkerColor)));
		if(i.hasOwnProperty(i.getParagraphMap(),CSSProperties.translateToName(CSSProperties.kCSS_ListGroup)))
			cand.putInt(cand.getParagraphMap(),CSSProperties.translateToName(CSSProperties.kCSS_ListGroup),i.getInt(i.getParagraphMap(),CSSProperties.translateToName(CSSProperties.kCSS_ListGroup)));
		if(i.hasOwnProperty(i.getParagraphMap(),CSSProperties.translateToName(CSSProperties.kCSS_ListNumberingAbsolute)))
			cand.putInt(cand.getParagraphMap(),CSSProperties.translateToName(CSSProperties.kCSS_ListNumberingAbsolute),i.getInt(i.getParagraphMap(),CSSProperties.translateToName(CSSProperties.kCSS_ListNumberingAbsolute)));

		// The computed indent is only a fallback: if reading _origleftmrg from the item style
		// succeeds, that value overwrites it, and if the read throws, the computed value stays.
		cand.setMarginLeft(indentDepth);
		// get the original style properties from the doctree
		try {
			cand.setMarginLeft(cand.getInt(cand.getParagraphMap(),"_origleftmrg"));
		} catch(Exception e) {}	// "doctree does not say anything about margin"
		try {
			// The text indent works the same way: _origtxtindent is copied into the text-indent
			// property, and a failed read leaves that property untouched.
			cand.putInt(cand.getParagraphMap(),CSSProperties.translateToName(CSSProperties.kCSS_TextIndent),cand.getInt(cand.getParagraphMap(),"_origtxtindent"));
		} catch(Exception e) {}	// "doctree does not say anything about text indenting"
	}
	
	private void copyListStyleWithMarker(RTFStyle i, RTFStyle cand, int indentDepth, boolean first) {
		copyListStyle(i,cand,indentDepth);
	}
}
