/*
 * Cleans up inline markup below one element and then hands each paragraph to an InlineOptimizer.
 * processElement runs the steps in a fixed order: empty character data is stripped, empty inline
 * elements are removed, note reference ids are assigned on the element's direct children, and only
 * then are paragraphs optimized together with their nearest context element. run proceeds only for
 * an RTFImporter, and processNode does nothing, so the work is done in processElement. Exceptions
 * from creating or running the optimizer are logged, while UpcastExceptions from the cleanup steps
 * propagate.
 */
package de.lanrovia.upcast.treeprocess;

import de.lanrovia.upcast.Pipeline;
import de.lanrovia.upcast.core.UpcastDocument;
import de.lanrovia.upcast.modules.impl.RTFImporter;
import de.lanrovia.upcast.rtf.RTFStyle;
import de.lanrovia.upcast.util.namespace.QualifiedNameList;
import de.lanrovia.util.UpcastException;
import de.lanrovia.util.Utility;
import de.lanrovia.util.markup.XMLTools;
import de.lanrovia.util.markup.XNode;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class InlineOptimizer2 extends TreeProcessor {

	private RTFImporter rtfImporter = null;
	private String prefix = null;

	public InlineOptimizer2(Pipeline pPipeline, RTFImporter pImporter, UpcastDocument pDocument) {
		super(pPipeline,pImporter,pDocument);
		this.prefix = getUpcastDocument().getNamespaceManager().ensurePrefix("http://www.vendor.example/namespace/2006/upcast-internal")+":";
	}
	
	@Override
	public boolean run() throws UpcastException {
		// With any other importer, run returns false without walking the tree.
		if (!(importer instanceof RTFImporter)) {
			return false;
		}
		this.rtfImporter = this.importer;
		return super.run();
	}

	@Override
	protected void processNode(Node pNode) throws UpcastException {
		
	}
	
	public void processElement(Element pElement) throws UpcastException {
		getImporter().getUniqueIdDocument();
		this.rtfImporter = this.importer;
		getLogger().detail("removing empty text nodes");
		removeEmptyTextNodes(pElement);
		// With the RemoveEmptyInlines parameter off, which is the default, an empty inline without
		// its own _gentext is removed only when it sits next to another inline; with it on, such
		// an inline is always removed.
		removeEmptyInlines(pElement,getImporter().getParameterBoolean("RemoveEmptyInlines",false));
		cleanNoteReferences(pElement);
	    try {
	        // A fresh optimizer is set up on each call; whatever it or its init throws is logged
	        // and swallowed, so the removals above remain in effect.
	        InlineOptimizer i = new InlineOptimizer();
	        i.init(this.pipeline,this.importer,this.document);
	        getLogger().detail("processing inlines");
	        processInlines(i,null,pElement);
	      } catch (Exception re) {
	        getLogger().error("could not create/run InlineProcessor",re);
	      }
	}


	
	/**
	 * Gives runs of adjacent footnote, endnote and annotation reference children a shared
	 * _noterefinst id taken from RTFStyle's global counter. Only direct children of pElement are
	 * examined, from the last to the first; any other element child ends the current run, while
	 * text children do not.
	 */
	protected void cleanNoteReferences(Element pElement) {

		Node nr = pElement.getLastChild();
	    RTFStyle nRefSty = null;

	    // s is true inside a run that has already taken an id; frrf records that a reference in
	    // the run holds a floater with subdoctype 1.
	    boolean frrf = false, s = false;
	    while (nr != null) {
	      if (nr.getNodeType() == Node.ELEMENT_NODE) {
	        Element nRefElm = (Element) nr;
	        nRefSty = getPipeline().getUpcastDocument().getXNode(nRefElm).getCharacterStyle();
	        if (nRefSty != null
	            && (nRefSty.getStyleName().equals("footnote reference")
	                || nRefSty.getStyleName().equals("endnote reference")
	                || nRefSty.getStyleName().equals("annotation reference"))) {
	          // Only the first reference met in a run advances the counter; the later ones reuse
	          // currentId.
	          if (s == false) {
	            RTFStyle.nextId();
	          }
	          s = true;
	          if (XMLTools.evaluateXPathDOM(
	                  getUpcastDocument().getNamespaceManager(),
	                  nr,
	                  "descendant::" + this.prefix + "floater" + "[@" + this.prefix + "subdoctype=1]")
	              .size()
	              > 0) {
	            frrf = true;
	          }
	          nRefSty.putInt(nRefSty.getCharacterMap(), "_noterefinst", RTFStyle.currentId());
	          // Example, walking backwards: R2 without a floater starts a run, advances the
	          // counter to some id n and stores n; R1 before it holds a subdoctype 1 floater and
	          // the text 1, so it also stores n, then clears both flags, and the next reference
	          // before R1 starts a fresh id.
	          if (frrf
	              && (XMLTools.collectTextNodesContent(nr,
	                  new QualifiedNameList().addInternal("floater")).length()
	                  > 0
	                  || nRefSty.readStringOr(nRefSty.getCharacterMap(), "_gentext", "", false)
	                      .equals("upcast-ANNOTATIONNUMBER")
	                  || nRefSty.readStringOr(nRefSty.getCharacterMap(), "_gentext", "", false)
	                      .equals("upcast-NOTENUMBER")
	                  || nRefSty.readStringOr(nRefSty.getCharacterMap(), "_gentext", "", false)
	                      .equals("upcast-FOOTNOTENUMBER")
	                  || nRefSty.readStringOr(nRefSty.getCharacterMap(), "_gentext", "", false)
	                      .equals("upcast-ENDNOTENUMBER"))) {
	            frrf = false;
	            s = false;
	          }
	          // The counter advances after this reference has stored its own id, so a reference
	          // whose text outside floaters starts with a comma makes the reference before it in
	          // document order, which is visited next, get a new id.
	          if (XMLTools.collectTextNodesContent(nRefElm,
	                  new QualifiedNameList().addInternal("floater"))
	              .startsWith(",")) {
	            RTFStyle.nextId();
	          }
	        } else {
	          // Any element that is not a note reference, including one without a character style,
	          // ends the run.
	          frrf = false;
	          s = false;
	        }
	      }
	      nr = nr.getPreviousSibling();
	    }
	}
	
	/**
	 * strip all character data nodes that are empty
	 * 
	 * @param pNode the node to process
	 * @return true if the node was removed, otherwise false
	 */
	protected boolean removeEmptyTextNodes(Node pNode) {
		boolean returnValue = false;

		if (pNode instanceof CharacterData) {
			CharacterData c = (CharacterData) pNode;
			// Only zero-length data is dropped; whitespace-only text stays. A node removed here
			// must have a parent.
			if (c.getLength() == 0) {
				c.getParentNode().removeChild(c);
				returnValue = true;
			}
		} else if (pNode.hasChildNodes()) {
			for (int i = 0; i < pNode.getChildNodes().getLength(); i++) {
				// getChildNodes is live, so after a removal the next sibling moves into index i;
				// stepping i back keeps it from being skipped.
				if (removeEmptyTextNodes(pNode.getChildNodes().item(i))) {
					i--;
				}
			}
		}

		return returnValue;
	}	
	
	/**
	 * remove <code>upcast-internal:inline</code> elements without child-nodes
	 * (those carrying generated text only where it is redundant) and empty character data
	 * 
	 * @param pNode the node to process
	 * @param pCleanupGentext cleanup generated text as well
	 * @return true if the node was removed, otherwise false
	 * @throws UpcastException
	 */
	protected boolean removeEmptyInlines(Node pNode, boolean pCleanupGentext)
	throws UpcastException {
		boolean returnValue = false;

		if (pNode instanceof Element) {
			Element e = (Element) pNode;
			// An inline's children are cleaned first, so an inline that this pass leaves empty is
			// itself tested below.
			if (getUpcastDocument().getInternalNodeName(e).equals("inline")) {
				if (e.hasChildNodes()) {
					for (int i = 0; i < e.getChildNodes().getLength(); i++) {
						if (removeEmptyInlines(e.getChildNodes().item(i), pCleanupGentext)) {
							i--;
						}
					}
				}
				if (!e.hasChildNodes()) {
					if (pCleanupGentext) {
						XNode x = getPipeline().getUpcastDocument().getXNode(e);
						RTFStyle ts = x.getCharacterStyle();
						if (ts != null && ts.hasOwnProperty(ts.getCharacterMap(), "_gentext")) {
							Node siblingBefore = e.getPreviousSibling();
							Node siblingAfter = e.getNextSibling();
							RTFStyle ssBefore = null;
							RTFStyle ssAfter = null;
							if (siblingBefore != null) {
								ssBefore = getPipeline().getUpcastDocument().getXNode(siblingBefore).getCharacterStyle();
							}
							if (siblingAfter != null) {
								ssAfter = getPipeline().getUpcastDocument().getXNode(siblingAfter).getCharacterStyle();
							}
							boolean removeGenTextElement = false;
							String gt = ts.getCharacterMap().get("_gentext").toString();
							// The _gentext value is split with Utility.getMangledComponent; when
							// components 0 and 1 are both null or empty, the inline generates
							// nothing and is dropped.
							String str1 = Utility.getMangledComponent(0,gt);
							String str2 = Utility.getMangledComponent(1,gt);
							if ((str2 == null || str2.length()==0) && (str1 == null || str1.length() == 0)) {
								removeGenTextElement = true;
							} else {
								// Otherwise it is dropped only when the previous or next sibling's
								// character style has its own equal _gentext value; children are
								// visited in order, so of two adjacent duplicates the earlier one
								// is removed and the later one stays.
								if (ssBefore != null && ssBefore.hasOwnProperty(ssBefore.getCharacterMap(), "_gentext")
									&& ssBefore
									.getObjectOrNull(ssBefore.getCharacterMap(), "_gentext").equals(
										ts.getObjectOrNull(ts.getCharacterMap(), "_gentext"))) {
									removeGenTextElement = true;
								} else if (ssAfter != null && ssAfter.hasOwnProperty(ssAfter.getCharacterMap(), "_gentext")
									&& ssAfter
									.getObjectOrNull(ssAfter.getCharacterMap(), "_gentext").equals(
										ts.getObjectOrNull(ts.getCharacterMap(), "_gentext"))) {
									removeGenTextElement = true;
								}
							}
							if (removeGenTextElement) {
								// The log text is built only when debug logging is enabled, and
								// the numbers 1 to 4 tell which removal rule fired.
								if (getLogger().isDebugEnabled()) {
									if (x != null && x.getCharacterStyle() != null) {
										getLogger().detail("  removing(1): " + e + " " + x.getCharacterStyle().toString());
									}
								}
								e.getParentNode().removeChild(e);
								returnValue = true;
							}
						} else {
							if(getLogger().isDebugEnabled()) {
								if(x != null && x.getCharacterStyle() != null) {
									getLogger().detail("  removing(2): " + e + " " + x.getCharacterStyle().toString());
								}
							}
							e.getParentNode().removeChild(e);
							returnValue = true;
						}
					} else {
						// With cleanup off, the _gentext rules are the same as above; only the
						// case without _gentext differs.
						XNode x = getPipeline().getUpcastDocument().getXNode(e);
						RTFStyle ts = x.getCharacterStyle();
						if (ts != null && ts.hasOwnProperty(ts.getCharacterMap(), "_gentext")) {
							Node siblingBefore = e.getPreviousSibling();
							Node siblingAfter = e.getNextSibling();
							RTFStyle ssBefore = null;
							RTFStyle ssAfter = null;
							if (siblingBefore != null) {
								ssBefore = getPipeline().getUpcastDocument().getXNode(siblingBefore).getCharacterStyle();
							}
							if (siblingAfter != null) {
								ssAfter = getPipeline().getUpcastDocument().getXNode(siblingAfter).getCharacterStyle();
							}
							boolean removeGenTextElement = false;
							String gt = ts.getCharacterMap().get("_gentext").toString();
							String str1 = Utility.getMangledComponent(0,gt);
							String str2 = Utility.getMangledComponent(1,gt);
							if ((str2 == null || str2.length()==0) && (str1 == null || str1.length() == 0)) {
								removeGenTextElement = true;
							} else {								
								if (ssBefore != null && ssBefore.hasOwnProperty(ssBefore.getCharacterMap(), "_gentext")
									&& ssBefore
									.getObjectOrNull(ssBefore.getCharacterMap(), "_gentext").equals(
										ts.getObjectOrNull(ts.getCharacterMap(), "_gentext"))) {
									removeGenTextElement = true;
								} else if (ssAfter != null && ssAfter.hasOwnProperty(ssAfter.getCharacterMap(), "_gentext")
									&& ssAfter
									.getObjectOrNull(ssAfter.getCharacterMap(), "_gentext").equals(
										ts.getObjectOrNull(ts.getCharacterMap(), "_gentext"))) {
									removeGenTextElement = true;
								}
							}
							if (removeGenTextElement) {
								if (getLogger().isDebugEnabled()) {
									if (x != null && x.getCharacterStyle() != null) {
										getLogger().detail("  removing(3): " + e + " " + x.getCharacterStyle().toString());
									}
								}
								e.getParentNode().removeChild(e);
								returnValue = true;
							}
						} else {
							// An empty inline without _gentext is removed only when a neighbouring
							// sibling is itself an inline.
							if ((e.getPreviousSibling() != null && UpcastDocument.getInternalNodeName(e.getPreviousSibling()).equals("inline"))
								|| (e.getNextSibling() != null && UpcastDocument.getInternalNodeName(e.getNextSibling()).equals("inline"))) {
								if (getLogger().isDebugEnabled()) {
									if (x != null && x.getCharacterStyle() != null) {
										getLogger().detail("  removing(4): " + XMLTools.serializeNodeToString(e, true) + " " + x.getCharacterStyle().toString());
									}
								}
								e.getParentNode().removeChild(e);
								returnValue = true;
							}
						}
					}
				}
			} else if (e.hasChildNodes()) {
				for (int i = 0; i < e.getChildNodes().getLength(); i++) {
					if (removeEmptyInlines(e.getChildNodes().item(i), pCleanupGentext)) {
						i--;
					}
				}
			}
		} else if (pNode instanceof CharacterData) {
			// Empty character data anywhere in the subtree is removed, as in removeEmptyTextNodes.
			CharacterData c = (CharacterData) pNode;
			if (c.getLength() == 0) {
				c.getParentNode().removeChild(c);
				returnValue = true;
			}
		} else if (pNode.hasChildNodes()) {
			// Non-element containers, such as a document or fragment node, are only descended
			// into.
			for (int i = 0; i < pNode.getChildNodes().getLength(); i++) {
				if (removeEmptyInlines(pNode.getChildNodes().item(i), pCleanupGentext)) {
					i--;
				}
			}
		}

		return returnValue;
	}	
	
	  /**
	   * walk the tree and let the optimizer process every paragraph together with
	   * its nearest ancestor that is no par, inline, target or image element
	   * @param pNode the node to process
	   * @throws UpcastException
	   */
	  public void processInlines(InlineOptimizer pOptimizer, Element pParent, Node pNode)
	      throws UpcastException {
	    if (pNode instanceof Element) {
	      Element e = (Element) pNode;
	      String paramString = getUpcastDocument().getInternalNodeName(e);
	      Element parent2 = null;
	      // These four kinds are never a context: they pass on the context they received. Example:
	      // for cell > par > inline, both the par and the inline are walked with cell as context.
	      if (paramString.equals("par")
	          || paramString.equals("inline")
	          || paramString.equals("target")
	          || paramString.equals("image")) {
	        parent2 = pParent;
	      } else {
	        parent2 = e;
	      }
	      if (e.hasChildNodes()) {
	        NodeList nl = e.getChildNodes();
	        for (int i = 0; i < nl.getLength(); i++) {
	          processInlines(pOptimizer, parent2, nl.item(i));
	        }
	      }
	      // The optimizer runs after the par's subtree has been walked, so inner paragraphs are
	      // handled before outer ones; the context is null when no other element lies above, as
	      // when processElement is given a par directly.
	      if (paramString.equals("par")) {
	        pOptimizer.process(e, parent2);
	      }
	    } else if (pNode.hasChildNodes()) {
	      NodeList nl = pNode.getChildNodes();
	      for (int i = 0; i < nl.getLength(); i++) {
	        processInlines(pOptimizer, pParent, nl.item(i));
	      }
	    }
	  }
	
}
