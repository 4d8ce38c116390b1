package de.lanrovia.upcast.rtf;

import de.lanrovia.upcast.modules.impl.RTFImporter;
import de.lanrovia.util.UpcastException;

public class RTFObjectHandler extends RTFDestination {
    protected boolean embeddedMode = false;

    /*
     * Creates the handler.
     */
    protected RTFObjectHandler(RTFImporter importer) {
        super(importer);
    }

    /*
     * Hands table-of-contents entry groups (tc, tcn) to a destination chosen by
     * whether the current style is hidden; other destination groups go to a group handler.
     */
    @Override
    public boolean processToken(RTFToken token) throws UpcastException {
        switch (token.getType()) {
        case 657:
        case 666: {
            // A hidden current style sends the entry to the skip destination, which drops its text;
            // otherwise it goes to the group-end destination.
            this.embeddedMode = getCurrentStyle().isHidden();
            if (this.embeddedMode) {
                setParent(new RTFSkipDestination(getImporter()));
                token.setKeyword("rtf");
                getParent().processTokens(token);
                // The parent is cleared after each use so no later token reaches the temporary
                // destination.
                setParent((RTFDestination)null);
            } else {
                setParent(new RTFGroupEndDest(getImporter()));
                // The keyword is rewritten before dispatch, so the group-end destination sees this
                // token as "rtf".
                token.setKeyword("rtf");
                getParent().processTokens(token);
                setParent((RTFDestination)null);
            }
            // Returning false ends this destination after the object group is handed off.
            return false;
        }
        default:
            if (token.isDestination()) {
                // Other destination groups go to a new group handler and keep this destination
                // alive through dispatchToken.
                setParent(new GroupHandler(getImporter()));
                return dispatchToken(token);
            }
        }
        return true;
    }
}
