package de.lanrovia.upcast.rtf;

import de.lanrovia.upcast.modules.impl.RTFImporter;
import de.lanrovia.util.UpcastException;

import java.util.Stack;

/**
 * Collects the ";"-terminated texts of a group (the \revtbl author list) in order.
 */
public class StringStackDestination extends RTFDestination
{
    private Stack<String> strings = new Stack<String>();
    private StringBuilder current = new StringBuilder();

    public StringStackDestination(RTFImporter importer)
    {
        super(importer);
    }

    @Override
    public boolean processToken(RTFToken token) throws UpcastException
    {
        switch (token.getType())
        {
            case 3:
            case 6:
                // Types 3 and 6 both carry a character; ';' closes a text, so "A;;" yields "A" and
                // then an empty text.
                if (token.getValue() == ';')
                {
                    strings.push(current.toString());
                    current.setLength(0);
                }
                else
                {
                    current.append((char) token.getValue());
                }
                return true;
            default:
                return super.processToken(token);
        }
    }

    /** The i-th collected text (the author of revision author index i), "" if there is none. */
    public String getAuthor(int i)
    {
        // Index 0 is the first text pushed; text after the last ';' is never stored.
        return i >= 0 && i < strings.size() ? strings.get(i) : "";
    }
}
