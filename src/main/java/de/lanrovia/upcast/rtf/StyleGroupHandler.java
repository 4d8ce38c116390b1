/*
 * Keeps the style stack in step with group nesting while a style group is read, and mirrors each
 * push and pop to the tree builder with tell(4) and tell(5). Type 391 enters at nesting 1 and
 * pushes one copy; each type 4 pushes a copy of the current style and each type 5 pops one.
 * Container and other destination tokens go to a ContainerHandler or GroupHandler through
 * dispatchToken.
 */
package de.lanrovia.upcast.rtf;

import de.lanrovia.upcast.modules.impl.RTFImporter;
import de.lanrovia.util.UpcastException;

/**
 * StyleGroupHandler parses a style group, pushing a style copy for each opened group
 * and popping it when the group is closed.
 */
public class StyleGroupHandler extends RTFDestination {
    /**
     * constructor
     *
     * @param importer RTF importer
     */
    protected StyleGroupHandler(RTFImporter importer) {
        super(importer);
    }

    @Override
    public boolean processToken(RTFToken token) throws UpcastException {
        switch (token.getType()) {
            case 4:
                try {
                    pushStyle(new RTFStyle(getImporter(), getCurrentStyle()));
                }
                catch (Exception ex) {
                    getLogger().warn("could not push style stack copy");
                }
                nestingLevel++;
                getTreeBuilder().tell(4);
                break;

            case 5:
                nestingLevel--;
                // Popping before the level check means the copy pushed on entry is removed even on
                // the token that ends the handler.
                popStyle();
                getTreeBuilder().tell(5);
                if (nestingLevel < 1) {
                    return (false);
                }
                break;

            case 390:
                setParent(new ContainerHandler(getImporter()));
                return dispatchToken(token);

            case 391:
                try {
                    pushStyle(new RTFStyle(getImporter(), getCurrentStyle()));
                }
                catch (Exception ex) {
                    getLogger().warn("could not push style stack copy");
                }
                // Setting the level to 1 rather than raising it means the matching type 5 token
                // pops this copy and ends the handler.
                nestingLevel = 1;
                getTreeBuilder().tell(4);
                break;

                //unknown keyword - if group then scan
            default:
                if (token.isDestination()) {
                    setParent(new GroupHandler(getImporter()));
                    return dispatchToken(token);
                }
                break;
        }
        return (true);
    }
}
