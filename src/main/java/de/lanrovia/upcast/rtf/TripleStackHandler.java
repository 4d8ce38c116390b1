package de.lanrovia.upcast.rtf;

import de.lanrovia.upcast.modules.impl.RTFImporter;
import de.lanrovia.util.Triple;
import de.lanrovia.util.UpcastException;

import java.util.Stack;

/**
 * TripleStackHandler collects properties of a triple stack entry
 */
public class TripleStackHandler extends RTFDestination {
    private Stack stack = null;
    private Triple currentTriple = null;

    /**
     * constructor
     *
     * @param importer RTF importer
     * @param stack    Stack to collect data into
     */
    protected TripleStackHandler(RTFImporter importer, Stack stack) {
        super(importer);
        this.stack = stack;
    }

    /**
     * process token
     *
     * @param token next token
     * @return true if ready for more tokens
     * @throws UpcastException upcast exception
     */
    @Override
    public boolean processToken(RTFToken token) throws UpcastException {
        switch (token.getType()) {
            case 4:
                nestingLevel++;
                break;
            case 5:
                nestingLevel--;
                if (nestingLevel < 1) {
                    return (false);
                }
                break;
            case 661:
                nestingLevel = 1;
                break;
            case 662:
                // start a new entry with the collected text as first part
                currentTriple = new Triple();
                setParent(new TextCollector2(getImporter()));
                // Token 100 primes the collector at level 1, so it returns when its group closes.
                getParent().processTokens(new RTFToken(100, 0));
                currentTriple.setFirst(((TextCollector2) getParent()).getText());
                setParent(null);
                return (true);

            case 663:
                // complete the entry with the collected text as second part and push it
                setParent(new TextCollector2(getImporter()));
                getParent().processTokens(new RTFToken(100, 0));
                // If 663 arrives without a prior 662, currentTriple is null and this call throws
                // NullPointerException.
                currentTriple.setSecond(((TextCollector2) getParent()).getText());
                setParent(null);
                // The entry is pushed only on 663 and the reference is then cleared, so a later
                // 664 without a new 662 is ignored.
                stack.push(currentTriple);
                currentTriple = null;
                return (true);

            case 664:
                if (currentTriple != null) {
                    // The third part is the token value stored as an Integer, and is set only
                    // while an entry is open.
                    currentTriple.setThird(new Integer(token.getValue()));
                }
                break;

            default:
                if (token.isDestination()) {
                    setParent(new GroupHandler(getImporter()));
                    return dispatchToken(token);
                }
                break;
        } //switch type
        return (true);
    }
}
