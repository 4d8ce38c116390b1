/*
 * Flattens index-related floaters in an imported tree during the recursive walk started by the
 * inherited run. A floater with subdoctype 18 loses its text-visibility setting throughout its
 * subtree, and its par wrappers are replaced by their content; that content is wrapped in an
 * inline element when the par had character properties. A floater with subdoctype 17 first lifts
 * nested subdoctype-17 floaters out so they follow it. It then regroups its paragraphs into
 * indexentry elements by indexlevel, walks those entries, and replaces its content with them. All
 * other nodes are only descended into.
 */
package de.lanrovia.upcast.treeprocess;

import de.lanrovia.upcast.Pipeline;
import de.lanrovia.upcast.core.UpcastDocument;
import de.lanrovia.upcast.modules.impl.RTFImporter;
import de.lanrovia.upcast.rtf.RTFStyle;
import de.lanrovia.util.UpcastException;
import de.lanrovia.util.markup.XMLTools;
import de.lanrovia.util.style.CSSProperties;

import java.util.List;

import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class IndexTargetTreeProcessor extends TreeProcessor {

    public IndexTargetTreeProcessor(Pipeline p, RTFImporter thisimp, UpcastDocument xml) {
        super(p, thisimp, xml);
    }

    @Override
    protected void processNode(Node node)
        throws UpcastException
    {
        // Without an importer nothing is processed, not even children, because the new RTFStyle
        // objects below are built from it.
        if (this.getImporter() == null) { return; }
        int type = node.getNodeType();
        String s = null;

        switch (type) {

            case Node.ELEMENT_NODE: {
                Element e = (Element)node;

                s = UpcastDocument.getInternalNodeName(e);
                
                // parseInt runs only for floater elements, because && short-circuits. A subdoctype
                // that is not an integer throws NumberFormatException here.
                if (s.equals("floater") && Integer.parseInt(UpcastDocument.getInternalAttribute(e, "subdoctype")) == 18) {
                    // Collects the flattened content. Appending the fragment to the floater at the
                    // end moves its children back in, in their original order.
                    DocumentFragment flatcontainer = this.getDocument().createDocumentFragment();
                    this.applyPropertyRecursively(e, CSSProperties.translateToName(CSSProperties.kCSS_TextVisibility));

                    Node kid;
                    // Each iteration takes the floater's current first child away, either by
                    // appending it to the fragment or by moving its children out and removing it,
                    // which is what advances the loop.
                    while ((kid = e.getFirstChild()) != null) {
                        if (kid.getNodeType() != Node.ELEMENT_NODE) {
                            flatcontainer.appendChild(kid);
                            continue;
                        }
                        Element dpar = (Element)kid;
                        if (this.getUpcastDocument().getInternalNodeName(dpar).equals("par")) {

                            // a par with character properties is wrapped into an inline element
                            // carrying those properties
                            RTFStyle sourcestyle = this.getPipeline().getUpcastDocument().getXNode(dpar).getCharacterStyle();
                            // The par's character properties are copied key by key into a new
                            // style built from the importer, and that style is attached to the
                            // wrapper.
                            RTFStyle paragrstyle = new RTFStyle(this.getImporter());
                            if (sourcestyle != null) {
                                for (Object key : sourcestyle.getCharacterMap().keySet()) {
                                    paragrstyle.getCharacterMap().put(key, sourcestyle.getCharacterMap().get(key));
                                }

                                if (paragrstyle.getCharacterMap().size() > 0) {
                                    Element stylesheath = this.getUpcastDocument().createInternalElement("inline");
                                    this.getPipeline().getUpcastDocument().getXNode(stylesheath).setCharacterStyle(paragrstyle);
                                    try {
                                        XMLTools.moveChildren(dpar, stylesheath);
                                        e.removeChild(dpar);
                                    } catch (Exception se) {
                                        this.getLogger().detail("exception at #1 in IndexTargetTreeprocessor: "+se.getMessage());
                                    }
                                    flatcontainer.appendChild(stylesheath);
                                } else {
                                    try {
                                        XMLTools.moveChildren(dpar, flatcontainer);
                                        e.removeChild(dpar);
                                    } catch (Exception se) {
                                        this.getLogger().detail("exception at #2 in IndexTargetTreeprocessor: "+se.getMessage());
                                    }
                                }
                            } else {
                                try {
                                    XMLTools.moveChildren(dpar, flatcontainer);
                                    e.removeChild(dpar);
                                } catch (Exception se) {
                                    this.getLogger().detail("exception at #3 in IndexTargetTreeprocessor: "+se.getMessage());
                                }
                            }

                        } else {
                            // Any element other than par is moved over unchanged.
                            flatcontainer.appendChild(dpar);
                        }
                    }
                    // The content is not walked any further, so floaters nested inside a
                    // subdoctype-18 floater are not processed by this call.
                    e.appendChild(flatcontainer);

                } else if (s.equals("floater") && Integer.parseInt(UpcastDocument.getInternalAttribute(e, "subdoctype")) == 17) {

                    String uci = this.getUpcastDocument().getNamespaceManager().ensurePrefix("http://www.vendor.example/namespace/2006/upcast-internal")+":";
                    // The descendant axis excludes the floater itself. Each match is inserted
                    // directly after the floater, so several nested floaters end up in reverse
                    // order: nested A then B becomes floater, B, A. processChildren continues with
                    // the next sibling of a child that is still attached, so they are then
                    // processed on their own.
                    List<Element>ilist = (List<Element>)XMLTools.evaluateXPathDOM(this.getUpcastDocument().getNamespaceManager(), e, "descendant::"+uci+"floater"+"[@"+uci+"subdoctype"+"='"+17+"']");
                    for (Element ie : ilist) {
                        e.getParentNode().insertBefore(ie, e.getNextSibling());
                    }

                    DocumentFragment flatcontainer = this.getDocument().createDocumentFragment();
                    // curlevel starts at 0, so the first paragraph opens an entry when its
                    // indexlevel is above 0.
                    int curlevel = 0;
                    Element currentpar = null;
                    
                    // Paragraphs inside subdoctype-18 floaters are excluded. Those floaters move
                    // along with the content that contains them.
                    List<Element>nlist = (List<Element>)XMLTools.evaluateXPathDOM(this.getUpcastDocument().getNamespaceManager(), e, "descendant-or-self::"+uci+"par"+"[not(ancestor::"+uci+"floater"+"[@"+uci+"subdoctype"+"='"+18+"'])]");
                    for (Element dpar : nlist) {
                        int indexlevel = Integer.parseInt(this.getUpcastDocument().getInternalAttribute(dpar, "indexlevel"));
                        RTFStyle sourcestyle = this.getPipeline().getUpcastDocument().getXNode(dpar).getCharacterStyle();
                        RTFStyle paragrstyle = new RTFStyle(this.getImporter());

                        // An indexlevel deeper than the current one opens a new indexentry, while
                        // an equal or shallower level continues the current entry. For example,
                        // levels 1, 2, 2, 1 give one level-1 entry with the first paragraph and
                        // one level-2 entry holding the other three, separated by spaces.
                        if (curlevel < indexlevel) {
                            curlevel = indexlevel;
                            currentpar = this.getUpcastDocument().createInternalElement("indexentry");
                            flatcontainer.appendChild(currentpar);
                            this.getUpcastDocument().setInternalAttribute(currentpar, "indexlevel", Integer.toString(curlevel));
                        } else {
                            // the paragraph is appended to the current entry, separated by a space
                            currentpar.appendChild(this.getUpcastDocument().createTextNode(" "));
                        }

                        if (sourcestyle != null) {
                            for (Object key : sourcestyle.getCharacterMap().keySet()) {
                                paragrstyle.getCharacterMap().put(key, sourcestyle.getCharacterMap().get(key));
                            }

                            if (paragrstyle.getCharacterMap().size() > 0) {
                                Element stylesheath = this.getUpcastDocument().createInternalElement("inline");
                                this.getPipeline().getUpcastDocument().getXNode(stylesheath).setCharacterStyle(paragrstyle);
                                try {
                                    XMLTools.moveChildren(dpar, stylesheath);
                                    // A failure is logged at detail level, and the loop continues
                                    // with the next paragraph.
                                    e.removeChild(dpar);
                                } catch (Exception se) {
                                    this.getLogger().detail("exception at #1 in IndexTargetTreeprocessor: "+se.getMessage());
                                }
                                currentpar.appendChild(stylesheath);
                            } else {
                                try {
                                    XMLTools.moveChildren(dpar, currentpar);
                                    e.removeChild(dpar);
                                } catch (Exception se) {
                                    this.getLogger().detail("exception at #2 in IndexTargetTreeprocessor: "+se.getMessage());
                                }
                            }
                        } else {
                            try {
                                XMLTools.moveChildren(dpar, currentpar);
                                e.removeChild(dpar);
                            } catch (Exception se) {
                                this.getLogger().detail("exception at #3 in IndexTargetTreeprocessor: "+se.getMessage());
                            }
                        }

                    }

                    // Each new indexentry is walked with processNode, so floaters that were moved
                    // into the entries, such as subdoctype-18 ones, are flattened as well.
                    for (int subindex=0; subindex<flatcontainer.getChildNodes().getLength(); subindex++) {
                        Node subnode = flatcontainer.getChildNodes().item(subindex);
                        processNode(subnode);
                    }

                    try {
                        // Whatever the entries did not take from the floater is discarded, and a
                        // failure here is ignored without logging.
                        XMLTools.removeChildren(e);
                    } catch (Exception se) {}
                    e.appendChild(flatcontainer);

                } else {
                    processChildren(node);
                }

                break;
            }
            default: { processChildren(node); }
        }
    }

    /**
     * Removes, rather than sets, the given property key from the paragraph and character maps of
     * the node and of every descendant, depth first. Nodes that have no style of a kind are
     * skipped for that kind.
     */
    public void applyPropertyRecursively(Node parent, String key)
        throws UpcastException
    {
        RTFStyle parentstyle = null;

        parentstyle = this.getPipeline().getUpcastDocument().getXNode(parent).getParagraphStyle();
        if (parentstyle != null) { parentstyle.removeProperty(parentstyle.getParagraphMap(), key); }

        parentstyle = this.getPipeline().getUpcastDocument().getXNode(parent).getCharacterStyle();
        if (parentstyle != null) { parentstyle.removeProperty(parentstyle.getCharacterMap(), key); }

        NodeList nl = parent.getChildNodes();
        Node currentnode = null;
        for (int i=0; i<nl.getLength(); i++) {
            currentnode = nl.item(i);
            applyPropertyRecursively(currentnode, key);
        }

    }

}
