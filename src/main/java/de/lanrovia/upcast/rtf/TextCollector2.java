/*
 * Gathers the characters of type 3 and 6 tokens into a string while tracking nesting, and gives
 * every other token to the body destination's handling. TripleStackHandler starts it with a type
 * 100 token, which sets nesting to 1, and reads getText once processToken has returned false below
 * level 1.
 */
package de.lanrovia.upcast.rtf;

import de.lanrovia.upcast.modules.impl.RTFImporter;
import de.lanrovia.util.UpcastException;

/**
 * TextCollector2 collects text directly; other tokens are handled by the body destination
 */
public class TextCollector2 extends RTFBodyDest {
    protected StringBuffer text = new StringBuffer();

    /**
     * constructor
     * @param importer RTF importer
     */
    protected TextCollector2 (RTFImporter importer) {
        super(importer);
    }

    @Override
    public boolean processToken(RTFToken token) throws UpcastException {
        switch (token.getType()) {
            case 3:
            case 6:
                text.append(( char ) token.getValue());
                break;
            case 4:
                nestingLevel++;
                break;
            case 5:
                nestingLevel--;
                if (nestingLevel < 1) {
                    logDebug("<<");
                    return (false);
                }
                break;
            case 100:
                logDebug(">>");
                nestingLevel = 1;
                break;
            default:
                // Tokens other than text and nesting take the body destination's path unchanged.
                return super.processToken(token);//special handling
        } //switch
        return (true);
    }

    /**
     * get text
     *
     * @return text
     */
    public String getText() {
        return (text.toString());
    }

}
