package de.lanrovia.upcast.rtf;

import de.lanrovia.upcast.modules.impl.RTFImporter;
import de.lanrovia.util.UpcastException;

/**
 * Collects a key and a value from nested text groups and registers them as a document info entry once the
 * group closes.
 */
public class RTFKeyValueGroup extends RTFDestination {
    private boolean hasKey = false;
    private String key = null;
    private String value = null;
    private TextCollector2 pendingText = null;
    public RTFKeyValueGroup(RTFImporter imp) {
        super(imp);
    }

    @Override
    public boolean processToken(RTFToken token) throws UpcastException {
        // the first collected text becomes the key, the second one the value
        if (pendingText != null) {
            if (hasKey) {
                value = pendingText.getText();
            } else {
                hasKey = true;
                key = pendingText.getText();
            }
            pendingText = null;
        }
        switch (token.getType()) {
            case 4:
                pendingText = new TextCollector2(getImporter());
                setParent(pendingText);
                // The new collector is made parent and sent a synthetic token so it starts its own
                // nesting.
                return dispatchToken(new RTFToken(100, 1));
            case 5:
                --nestingLevel;
                // Below level 1 the group is closed; an info entry is added even when key or value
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
