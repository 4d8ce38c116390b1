package de.lanrovia.upcast.rtf;

import de.lanrovia.upcast.modules.impl.RTFImporter;
import de.lanrovia.util.UpcastException;

import java.util.Hashtable;

/**
 * The RTF list table implemented as an RTFDestination.
 * 
 * 
 */
public class RTFListTableDest extends RTFDestination
{
    /**
     * Keyed by Integer list id, so a later list with the same id replaces the earlier one.
     */
    protected Hashtable lists = new Hashtable();
    protected ListEntry currentList = null;

    public RTFListTableDest(RTFImporter importer)
    {
        super(importer);
    }

    /**
     * Process the RTFTokens which belong to the group. Returns false when the group ends.
     */
    @Override
    public boolean processToken(RTFToken token) throws UpcastException
    {
        switch (token.getType())
        {
            case 4:
                nestingLevel++;
                break;

            case 5:
                nestingLevel--;

                if (nestingLevel == 0)
                {
                    // make sure we remember the last list
                    if (currentList != null)
                    {
                        // Lists are stored only when the next one starts, so without this the last
                        // list in the table would be dropped.
                        lists.put(new Integer(currentList.getListId()), currentList);
                        currentList = null;
                    }
                    return false; // end of list table
                }
                break;

            // Each 325 token starts a new list. The previous list is stored first, and the token
            // is forwarded to the new destination.
            case 325:
                currentList = createList();
                setParent(currentList);
                return dispatchToken(token);

            default:
                if (token.isDestination()) nestingLevel++;
        }

        return true;
    }

    /**
     * Stores a pending list and creates a new list destination.
     */
    private ListEntry createList()
    {
        // store previous list
        if (currentList != null)
        {
            lists.put(new Integer(currentList.getListId()), currentList);
            currentList = null;
        }

        // create a new list destination
        return new ListEntry(getImporter());
    }

    /**
     * Return a list entry.
     */
    public ListEntry getList(int listId)
    {
        // Returns null for an id that is not in the table.
        return (ListEntry) lists.get(new Integer(listId));
    }

    @Override
    public String toString()
    {
        return lists.toString();
    }
}
