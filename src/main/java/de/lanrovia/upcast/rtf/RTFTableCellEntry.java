package de.lanrovia.upcast.rtf;

/*
 * A cell entry collected from a table row definition.
 */
public class RTFTableCellEntry extends RTFTableCell {

    /**
     * Only the row-definition cell form; it always uses the constructor without a parent helper.
     */
    private boolean pendingMerge = false;
    private boolean pendingSplit = false;

    /*
     * Creates a cell entry for the given tree builder.
     */
    public RTFTableCellEntry(RTFTreeBuilder treeBuilder) {
        super(treeBuilder);
    }
}
