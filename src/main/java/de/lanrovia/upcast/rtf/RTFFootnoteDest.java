/*
 * Renders a footnote group as floater position 1. On the footnote token, its body goes through
 * RTFBodyDest between tell(22) and tell(23), and other tokens are ignored by returning true.
 */
package de.lanrovia.upcast.rtf;

import de.lanrovia.upcast.modules.impl.RTFImporter;
import de.lanrovia.util.UpcastException;

public class RTFFootnoteDest extends RTFDestination {

    protected RTFFootnoteDest(RTFImporter p) {
        super(p);
    }

    @Override
    public boolean processToken(RTFToken t) throws UpcastException {
        switch (t.getType()) {
        case 108:

            nestingLevel = 1;

            this.getTreeBuilder().tell(22, "floater", new Integer(1));
            RTFDestination rbd = new RTFBodyDest(this.getImporter());
            this.setParent(rbd);
            t.setKeyword("rtf");
            this.getParent().processTokens(t);
            this.setParent((RTFDestination) null);

            this.getTreeBuilder().tell(23, new Integer(1));

            // Returning false ends this destination once the body has been consumed.
            return false;

        default:

            return true;
        }
    }

}
