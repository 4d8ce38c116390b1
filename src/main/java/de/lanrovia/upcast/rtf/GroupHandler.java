/*
 * Walks a group that no other destination takes, skipping its content while it tracks nesting. The
 * first destination token at nesting 0 stores its text as key and enters the group; later
 * destination tokens are handed to a new GroupHandler. A picture is logged and passed to a
 * PictureDest. A parameter pair is read by a ParamPairDestination and stored as an attribute on
 * the nearest PictureDataDestination ancestor, if there is one. The handler returns false when
 * nesting drops below 1.
 */
package de.lanrovia.upcast.rtf;

import de.lanrovia.msg.Msg;
import de.lanrovia.upcast.modules.impl.RTFImporter;
import de.lanrovia.util.UpcastException;

/**
 * GroupHandler handles a group rule = \data-stuff{ data}
 */
public class GroupHandler extends RTFDestination {
    String key = null;

    /**
     * constructor
     * @param importer RTF importer
     */
    public GroupHandler (RTFImporter importer) {
        super(importer);
    }

    @Override
    public boolean processToken(RTFToken token) throws UpcastException {
        switch (token.getType()) {
            case 4:
                nestingLevel++;
                break;
            case 5:
                nestingLevel--;
                if (nestingLevel < 1) {
                    logDebug("<<["+key+"]");
                    return (false);
                }
                break;
            case 115:
                // The level is taken before the picture pass: if no group was entered yet, the
                // handler ends right after the picture.
                boolean topLevel = (nestingLevel == 0);
                getLogger().message(Msg.kPictureInUnknownDestination, new Object[]{getImporter().makePositionString(), getPath()});
                setParent(new PictureDest(getImporter()));
                getParent().processTokens(token);
                setParent(null);

                if (topLevel)
                    return (false);
                break;
            case 321:
                ParamPairDestination paramPair;
                setParent(paramPair = new ParamPairDestination(getImporter()));
                getParent().processTokens(token);
                setParent(null);
                // Ancestors are matched by class name, so the cast below holds for any non-null
                // result; without such an ancestor the pair is dropped.
                RTFDestination ancestor=findAncestorNamed(PictureDataDestination.class.getName());
                if (ancestor!=null) {
                    ((PictureDataDestination)ancestor)
                            .putAttribute(paramPair.getPair().first().toString(),
                                    paramPair.getPair().second().toString());
                }
                break;
            default:
                if (token.isDestination()) {
                    if (nestingLevel==0) {
                        key = token.getText();
                        logDebug(">>["+key+"]");
                        nestingLevel++;
                        break;
                    }
                    // This handler is not made the parent, so its result does not change this
                    // handler's nesting.
                    new GroupHandler(getImporter()).processTokens(token);
                }
                break;
        }
        return (true);
    }

}
