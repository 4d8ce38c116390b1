/*
 * Resolves note-number references in an RTF-imported tree to the footnote floaters they point at,
 * using two walks over the document that are steered by the pass field and driven by the inherited
 * processChildren recursion. The first walk groups inline elements by target name when the format
 * component of their _ref contains notenumber. The second walk finds the matching target and
 * endtarget elements, binds each group to the footnote floater (subdoctype 1) that encloses or
 * follows its target, and queues the markers for removal. After both walks, run removes the queued
 * markers and then rewrites or reports every collected reference. The groups map and the removal
 * list live on the instance and are not cleared between runs.
 */
package de.lanrovia.upcast.treeprocess;

import de.lanrovia.msg.Msg;
import de.lanrovia.upcast.Pipeline;
import de.lanrovia.upcast.core.UpcastDocument;
import de.lanrovia.upcast.modules.impl.RTFImporter;
import de.lanrovia.upcast.rtf.RTFStyle;
import de.lanrovia.upcast.util.namespace.QualifiedName;
import de.lanrovia.util.Pair;
import de.lanrovia.util.UpcastException;
import de.lanrovia.util.Utility;
import de.lanrovia.util.markup.XMLTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class FootnoteRefProcessor extends TreeProcessor {

    /**
     * Pairs the reference elements collected for one target name (first) with the floater they
     * resolve to (second). The target stays null until pass 2 finds one; run later reports such a
     * group as dangling.
     */
    private class ReferenceGroup extends Pair<ArrayList<Element>,Element> {

        public ReferenceGroup() { super(); }

        public void addElement(Element ref) {
            // The list is created on first use. Every group in this class gets an element right
            // after it is created, so getElements never returns null here.
            if (this.first() == null) { this.setFirst(new ArrayList<Element>()); }
            this.first().add(ref);
        }
        public void setTarget(Element target) {
            this.setSecond(target);
        }

        public Element getTarget() {
            return this.second();
        }

        public ArrayList<Element> getElements() {
            return this.first();
        }

    }

    private RTFImporter rtfImporter = null;
    /**
     * Keyed by component 0 of the mangled _ref value, which is the target id the references name.
     * It is filled in pass 1 and consulted in pass 2 to decide which target elements matter.
     */
    private HashMap<String, ReferenceGroup> groups = new HashMap<String, ReferenceGroup>();
    /**
     * Selects the branch of processNode: 1 collects references and 2 resolves targets. With any
     * other value the switch has no case, so element nodes are skipped together with their
     * subtrees.
     */
    private int pass = 0;
    /**
     * Holds the target and endtarget elements found in pass 2. They are removed only after both
     * walks, so these removals do not change the tree while it is being walked.
     */
    private ArrayList<Element> pendingRemovals = new ArrayList<Element>();

    public FootnoteRefProcessor(Pipeline p, RTFImporter thisimp, UpcastDocument xml) {
        super(p, thisimp, xml);
    }

    @Override
    public boolean run()
        throws UpcastException
    {
        this.getLogger().verbose("running footnote optimizer");
        // The field is typed RTFImporter, so this check fails only when it is null; run then
        // returns false without walking the tree.
        if (!(this.importer instanceof RTFImporter)) { return false; }
        this.rtfImporter = this.importer;
        // The walks must run in this order, because pass 2 only considers targets whose id became
        // a group key in pass 1.
        this.pass = 1;
        super.run();
        this.pass = 2;
        super.run();
        
        for (int pnd=0; pnd < pendingRemovals.size(); pnd++) {
            try {
                // A failed removal is logged as a warning, and the loop continues with the next
                // queued node.
                XMLTools.removeNodeOnly(this.pendingRemovals.get(pnd));
            } catch (Exception e) {
                this.getLogger().warn("FootnoteRefProcessor: could not delete node marked for deletion ["+e.getMessage()+"]");
            }
        }

        for (ReferenceGroup grp : this.groups.values()) {

            for (Element ref : grp.getElements()) {
                RTFStyle refstyle = this.getPipeline().getUpcastDocument().getXNode(ref).getCharacterStyle();
                String reference = refstyle.getString(refstyle.getCharacterMap(), "_ref");

                if (grp.getTarget() == null) {
                    // No floater was found for this group, so the reference is left unchanged and
                    // reported with its target name and its text.
                    this.getLogger().message(Msg.kDanglingNoteref,Utility.getMangledComponent(0, reference), XMLTools.collectTextNodesContent(ref, null));
                } else {
                    // Component 0 of _ref is replaced by the floater's id, which pass 2 copied
                    // from the target element, so the reference now addresses the footnote
                    // floater.
                    String newref = Utility.setMangledComponent(reference, 0, UpcastDocument.getInternalAttribute(grp.getTarget(), "id"));
                    refstyle.putString(refstyle.getCharacterMap(), "_ref", newref);
                }
            }
        }

        return true;
    }

    @Override
    protected void processNode(Node node)
        throws UpcastException
    {
        int type = node.getNodeType();
        Element e = null;
        String s = null;

        if (type != Node.ELEMENT_NODE) {
            // non-element nodes are not examined themselves, only their children
            processChildren(node);
            return;
        } else {
            e = (Element)node;
        }

        switch (this.pass) {
            
            case 1: {
                s = this.getUpcastDocument().getInternalNodeName(e);

                if (s.equals("inline")){
                    RTFStyle styleobject = this.getPipeline().getUpcastDocument().getXNode(e).getCharacterStyle();
                    Map m = styleobject.getCharacterMap();
                    if (m.containsKey("_ref")) {
                        String ref = m.get("_ref").toString();
                        String target = Utility.getMangledComponent(0, ref);
                        // only references whose format component contains "notenumber" are collected, others are left alone
                        String outfmt = Utility.getMangledComponent(1, ref);
                        if (outfmt.indexOf("notenumber") >= 0) {
                            // The first reference to a target creates its group. Later references
                            // with the same component 0 are appended to it, so duplicates share
                            // one group.
                            if (this.groups.get(target) == null) {
                                this.groups.put(target, new ReferenceGroup());
                            }
                            this.groups.get(target).addElement(e);
                        }
                    }
                }
                processChildren(node);
                break;
            }
            
            case 2: {
                s = this.getUpcastDocument().getInternalNodeName(e);
                if (s.equals("target")) {
                    String targetid = UpcastDocument.getInternalAttribute(e, "id");
                    if (this.groups.containsKey(targetid)) {
                        // Prefix bound to the internal namespace, with the colon appended, used to
                        // build the XPath expression below.
                        String uci = this.getUpcastDocument().getNamespaceManager().ensurePrefix("http://www.vendor.example/namespace/2006/upcast-internal")+":";
                        // look for an enclosing floater and see if it's a footnote. if not, look further
                        Element target = findFloater(e);
                        if (target == null) {
                            // the target is not inside a footnote floater, so the next
                            // following footnote floater is searched using XPath
                            List<Element> n = (List<Element>)XMLTools.evaluateXPathDOM(this.getUpcastDocument().getNamespaceManager(), e, "following::"+uci+"floater"+"[@"+uci+"subdoctype"+"='"+"1"+"'][1]");
                            if (n.size() > 0) {
                                target = n.get(0);
                            }
                        }
                        if (target != null) {
                            this.groups.get(targetid).setTarget(target);
                            // carry over the id to the footnote floater
                            this.getUpcastDocument().setInternalAttribute(target, "id", UpcastDocument.getInternalAttribute(e, "id"));
                            // keep a copy of the original target id
                            this.getUpcastDocument().setInternalAttribute(target, "rawtarget", UpcastDocument.getInternalAttribute(e, "id"));
                            // The target marker is queued for removal only when a floater was
                            // found; otherwise it stays in the tree.
                            this.pendingRemovals.add(e);
                        }
                    }
                    processChildren(e);
                    break;
                }
                if (s.equals("endtarget")) {
                    if (this.groups.containsKey(UpcastDocument.getInternalAttribute(e, "id"))) {
                        // not deleted now, but placed on the list for removal after both passes
                        this.pendingRemovals.add(e);
                    }
                    processChildren(e);
                    break;
                }
                processChildren(node);
                break;
            }
        }
    }

    /**
     * Tries to locate an enclosing floater element that has the subdoctype "1".
     *
     * @param identifier the element whose enclosing floaters are searched
     * @return the floater element or null if no matching floater element was found
     */
    private Element findFloater(Element identifier) {
        Element e = identifier;
        // Climbs one floater ancestor at a time, so the nearest enclosing floater with subdoctype
        // 1 is chosen over outer ones. The loop ends with null once no further floater ancestor
        // exists.
        while ((e = XMLTools.findNamedAncestor(new QualifiedName("http://www.vendor.example/namespace/2006/upcast-internal", "floater"), e)) != null) {
            String subdoctype = UpcastDocument.getInternalAttribute(e, "subdoctype");
            if (subdoctype.equals("1")) {
                return e;
            }
        }
        return null;
    }

}
