package de.lanrovia.upcast.rtf;

import de.lanrovia.upcast.modules.impl.RTFImporter;
import de.lanrovia.util.Triple;
import de.lanrovia.util.UpcastException;

import java.util.Stack;

/*
 * Collects the text of a template reference and stores it as the
 * DocumentTemplateRef property.
 */
public class RTFTemplateRefReader extends RTFDestination {

    /*
     * The collected text.
     */
    protected StringBuffer Buffer = new StringBuffer();

    /*
     * The simple constructor.
     */
    protected RTFTemplateRefReader(RTFImporter importer) {
        super(importer);
    }

    /*
     * Collects all the text of the group.
     */
    @Override
    public boolean processToken(RTFToken token) throws UpcastException {
        switch (token.getType()) {
        case 3:
        case 6:
            // Both text token types are stored as a single char, so values above 0xFFFF are
            // truncated.
            this.Buffer.append((char)token.getValue());
            break;
        case 4:
            ++this.nestingLevel;
            break;
        case 5:
            // The property is stored only once the level falls below 1, meaning the closing brace
            // of the group started by token 796.
            if (--this.nestingLevel < 1) {
                /*
                 * The group is closed: store the collected text.
                 */
                Stack buffer = new Stack();
                // The text is wrapped in a Stack because addProperties takes a collection of name,
                // value and type triples.
                buffer.add(new Triple("DocumentTemplateRef", this.Buffer.toString(), new Integer(257)));
                getRootDestination().getInfoDest().addInfoEntries(buffer);
                return false;
            }
            break;
        case 796:
            // Token 796 sets the level to 1 instead of incrementing it, so any nesting counted
            // before it is discarded.
            this.nestingLevel = 1;
            break;
        default:
            break;
        }
        return true;
    }
}
