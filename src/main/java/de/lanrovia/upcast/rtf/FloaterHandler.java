/*
 * Builds a floater's content in its own node stack by running the floater token through a body
 * destination. On type 345 the builder state's original-text stack is saved and replaced by an
 * empty one. The body pass is framed by tell(22) and tell(23) to the tree builder, after which the
 * saved stack is restored and the handler returns false; other tokens pass with true.
 */
package de.lanrovia.upcast.rtf;

import de.lanrovia.upcast.modules.impl.RTFImporter;
import de.lanrovia.util.UpcastException;

/**
 * FloaterHandler processes a floater with its own node stack and a body destination
 */
public class FloaterHandler extends RTFDestination {
    public FloaterHandler(RTFImporter importer) {
        super(importer);
    }

    @Override
    public boolean processToken(RTFToken token) throws UpcastException {
        switch (token.getType()) {
            case 345:
                NodeStack save = getTreeBuilder().getBuilderState().getOrigText();
                getTreeBuilder().getBuilderState().setOrigText(new NodeStack(getDoc()));//sub-stack
                getTreeBuilder().tell(22, "floater", new Integer(18));
                setParent(new RTFBodyDest(getImporter()));
                // The body destination receives the token under the keyword rtf.
                token.setKeyword("rtf");
                getParent().processTokens(token);
                setParent(null);
                getTreeBuilder().tell(23, new Integer(18));
                // Restoring after tell(23) sends later text back to the outer stack.
                getTreeBuilder().getBuilderState().setOrigText(save);
                break;

            default:
                return (true);
        }//end switch token
        return false;
    }
}
