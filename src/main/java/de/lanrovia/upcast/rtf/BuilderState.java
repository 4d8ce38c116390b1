package de.lanrovia.upcast.rtf;

import de.lanrovia.util.markup.XMLTools;

import java.util.HashSet;
import java.util.Set;

import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * state of an RTF tree builder
 */
public class BuilderState implements Cloneable {
    private RTFTreeBuilder treeBuilder = null;
    private RTFTableState tableState;
    private boolean mustStartListItem = false;
    private Node node = null;
    private int subDocType = 0;
    private NodeStack origText = null;
    private int listItemLevel = 0;
    private boolean inSubDocument = false;
    private boolean inList = false;
    private boolean pictFlag = false;
    private int state = 0;
    private Set<String> bookmarks = new HashSet<String>();

    /**
     * constructor
     *
     * @param treeBuilder upcast rtf tree builder
     */
    public BuilderState(RTFTreeBuilder treeBuilder) {
        this.treeBuilder = treeBuilder;
        // Each state starts with an empty node stack on the builder's document, so collected
        // original text never leaks between states.
        origText = new NodeStack(getTreeBuilder().getUpcastDocument());
        // The table state is owned by this state; resetTableState replaces it rather than clearing
        // it.
        tableState = new RTFTableState(this.treeBuilder);
    }

    private RTFTreeBuilder getTreeBuilder() {
        return treeBuilder;
    }

    /**
     * return String representation of this object
     *
     * @return String representation of this object
     */
    @Override
    public String toString() {
        return "{origText=" + "'" + XMLTools.collectTextNodesContent(getDocumentFragment(), null) + "'"+
             "; mustStartListItem=" + mustStartListItem + "; subDocType=" + subDocType+"}";
    }

    /**
     * @return true if a list item must be started
     */
    public boolean isMustStartListItem() {
        return (mustStartListItem);
    }

    /**
     * clear the flag that a list item must be started
     */
    public void clearMustStartListItem() {
        mustStartListItem = false;
    }

    /**
     * set whether a list item must be started
     */
    public void setMustStartListItem(boolean mustStartListItem) {
        this.mustStartListItem = mustStartListItem;
    }

    public final int getListItemLevel() {
        return listItemLevel;
    }


    public final void setListItemLevel(int listItemLevel) {
        this.listItemLevel = listItemLevel;
    }

    /**
     * append the collected original text fragments to the given node
     * (or the parent of a text node) and start a new node stack
     */
    public void appendSectionMarkers(Node node) {
        // Text nodes cannot hold children, so the fragments go to the text node's parent instead.
        if (node != null && node instanceof Text) {
            node = node.getParentNode();
        }
        // Only elements and fragments accept the appended fragments; for any other node, or null,
        // nothing is appended and the current stack is kept.
        if (node != null && (node instanceof Element || node instanceof DocumentFragment)) {
            // Reads the stack through the tree builder's current state, which need not be this
            // object, while line 91 resets the stack on this object.
            node.appendChild(getTreeBuilder().getBuilderState().getOrigText().getNodesFragment());
            node.appendChild(getTreeBuilder().getBuilderState().getOrigText().getAuxFragment());
            // A fresh stack after appending keeps the same original text from being emitted twice.
            setOrigText(new NodeStack(getTreeBuilder().getUpcastDocument()));
        }
    }

    public NodeStack getOrigText() {
        return origText;
    }

    public void setOrigText(NodeStack origText) {
        this.origText = origText;
    }

    public int getTableNesting() {
        return getTreeBuilder().getCurrentStyle().getTableNesting();
    }

    public DocumentFragment getDocumentFragment() {
        return (getTreeBuilder().getOrigTextFragment());
    }

    public void clearCurrentHandler() {
        getTreeBuilder().setOrigTextFragment(null);
    }

    public RTFTableState getTableState() {
        return tableState;
    }

    /**
     * Replaces the table state with a new one built on the same tree builder; anyone still holding the
     * old one keeps its contents.
     */
    public void resetTableState() {
        tableState = new RTFTableState(getTreeBuilder());
    }

    /** true while a list builder handles the paragraphs */
    public boolean isInList() {
        return inList;
    }

    public void setInList(boolean inList) {
        this.inList = inList;
    }

    /** list override index (\\ls) of the current paragraph, 0 if none */
    public int getListStyleId() {
        return getTreeBuilder().getCurrentStyle().getListIndexValue();
    }

    /** true when the current paragraph belongs to a list (list label pending or list style) */
    public boolean isListParagraph() {
        return isMustStartListItem() || getListStyleId() > 0;
    }

    /** true while collected original text is waiting to be placed */
    public boolean hasVisualContent() {
        return origText != null && !origText.getNodes().isEmpty();
    }

    public boolean isPictFlag() {
        return pictFlag;
    }

    public void setPictFlag(boolean pictFlag) {
        this.pictFlag = pictFlag;
    }

    /** 1 while an index target is built, else 0; an index target starts at entry level 1 */
    public void setState(int state) {
        this.state = state;
        this.listItemLevel = 0;
    }

    public int getState() {
        return state;
    }

    /** names of the bookmarks known to this state */
    public Set<String> getBookmarks() {
        return bookmarks;
    }

    public boolean isInSubDocument() {
        return inSubDocument;
    }

    public void setInSubDocument(boolean inSubDocument) {
        this.inSubDocument = inSubDocument;
    }

}
