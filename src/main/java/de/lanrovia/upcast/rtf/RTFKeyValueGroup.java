package de.lanrovia.upcast.rtf;

import de.lanrovia.upcast.modules.impl.RTFImporter;
import de.lanrovia.util.UpcastException;

/**
 * Collects a key and a value from nested text groups and registers them as a page rule once the
 * group closes.
 */
public class RTFKeyValueGroup extends RTFDestination {
    private boolean handleToken = false;
    private String key = null;
    private String value = null;
    private TextCollector2 pendingToken = null;
    public RTFKeyValueGroup(RTFImporter imp) {
        super(imp);
    }

    @Override
    public boolean processToken(RTFToken token) throws UpcastException {
        // the first collected text becomes the key, the second one the value
        if (pendingToken != null) {
            if (handleToken) {
                value = pendingToken.getText();
            } else {
                handleToken = true;
                key = pendingToken.getText();
            }
            pendingToken = null;
        }
        switch (token.getType()) {
            case 4:
                pendingToken = new TextCollector2(getImporter());
                setParent(pendingToken);
                // The new collector is made parent and sent a synthetic token so it starts its own
                // nesting.
                return dispatchToken(new RTFToken(100, 1));
            case 5:
                --nestingLevel;
                // Below level 1 the group is closed; a page rule is added even when key or value
                // is still null.
                if (nestingLevel < 1) {
                    logDebug("<<");
                    getRootDestination().getInfoDest().addInfoEntry(key, value);
                    return false;
                }
                return true;
            case 644:
                nestingLevel = 1;
                logDebug(">>");
                return true;
            default:
                if (token.isDestination()) {
                    setParent(new GroupHandler(getImporter()));
                    return dispatchToken(token);
                }
                break;
        }
        return true;
    }
}
