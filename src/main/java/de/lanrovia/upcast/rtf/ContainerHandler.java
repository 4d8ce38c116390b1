/*
 * Hands a container group over to a new body destination and otherwise lets tokens pass. A type
 * 390 token resets the nesting level, feeds the body destination one type 4 token it builds
 * itself, detaches it and ends this handler. Other destination tokens go to a new GroupHandler
 * through dispatchToken, and any remaining token is skipped with true.
 */
package de.lanrovia.upcast.rtf;

import de.lanrovia.upcast.modules.impl.RTFImporter;
import de.lanrovia.util.UpcastException;

/**
 * ContainerHandler hands a container group over to a body destination
 */
public class ContainerHandler extends RTFDestination {
    /**
     * constructor
     * @param importer RTF importer
     */
    protected ContainerHandler (RTFImporter importer) {
        super(importer);
    }

    @Override
    public boolean processToken(RTFToken token) throws UpcastException {
        switch (token.getType()) {
            case 390:
                nestingLevel = 0;
                setParent(new RTFBodyDest(getImporter()));
                getParent().processTokens(new RTFToken(4,1));
                setParent(null);
                // Returning false tells the caller that this handler takes no more tokens.
                return false;
            default:
                if (token.isDestination()) {
                    setParent(new GroupHandler(getImporter()));
                    return dispatchToken(token);
                }
                return (true);
        }
    }

}
