/*
 * Renders an annotation group. On the annotation token it swaps in a fresh original-text
 * NodeStack, processes the rest of the group through a child destination and then restores the
 * saved stack. All other tokens are left alone by returning true. An annotation whose id starts
 * with "ilgw_" becomes an importer comment with a prefix chosen by id, and any other annotation is
 * built as floater 2 content through RTFBodyDest.
 */
package de.lanrovia.upcast.rtf;

import de.lanrovia.upcast.modules.impl.RTFImporter;
import de.lanrovia.util.UpcastException;

/**
 * Destination for annotations.
 */
public class RTFAnnotationDest extends RTFDestination {
    protected RTFAnnotationDest(RTFImporter p) {
        super(p);
    }

    @Override
    public boolean processToken(RTFToken t) throws UpcastException {
        NodeStack savestack;
        switch (t.getType()) {
        case 357:

            // The saved stack is put back only after the child has consumed the group; without
            // that the builder would keep the annotation's stack afterwards.
            savestack = this.getTreeBuilder().getBuilderState().getOrigText();
            this.getTreeBuilder().getBuilderState().setOrigText(new NodeStack(getDoc()));

            this.nestingLevel = 1;

            String at = this.getTreeBuilder().getAnnotationId();
            if (at.startsWith("ilgw_")) {
                TextCollector tcd = new TextCollector(this.getImporter());
                String prefix = "";
                this.setParent(tcd);
                t.setKeyword("rtf");
                this.getParent().processTokens(t);
                this.setParent((RTFDestination) null);

                // Example: id "ilgw_doc2rtfPages_1" with text x gives the comment #ERROR reported
                // for page marking: "x". An "ilgw_" id that matches none of these gets no prefix.
                if (at.startsWith("ilgw_doc2rtfPremacro_"))
                    prefix = "#ERROR reported for preprocessing macro execution: ";
                else if (at.startsWith("ilgw_doc2rtfPages_"))
                    prefix = "#ERROR reported for page marking: ";
                else if (at.startsWith("ilgw_doc2rtfLines_"))
                    prefix = "#ERROR reported for line marking: ";
                else if (at.startsWith("ilgw_doc2rtfUpdate_"))
                    prefix = "#ERROR reported for field updating: ";
                this.getImporter().addComment(prefix + '"' + tcd.getText() + '"');
            }
            else {
                // Opens floater position 2, which the tell(23) with the same position closes after
                // the body is processed.
                this.getTreeBuilder().tell(22, "floater", new Integer(2));
                RTFDestination rbd = new RTFBodyDest(this.getImporter());
                this.setParent(rbd);
                t.setKeyword("rtf");
                this.getParent().processTokens(t);
                this.setParent((RTFDestination) null);

                this.getTreeBuilder().tell(23, new Integer(2));
            }
            this.getTreeBuilder().getBuilderState().setOrigText(savestack);
            return false;

        default:
            return true;
        }
    }

}
