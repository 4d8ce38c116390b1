/*
 * Reads the RTF list override table and answers list-numbering questions for the rest of the
 * importer. processToken counts nesting and collects one ListOverrideDest per entry in a Stack
 * indexed by each entry's template id. When the outermost group closes, it stores the last entry
 * and asks the style table to apply list overrides to every style. The lookup methods find an
 * entry through getOverride, falling back to entry 1 with a logged message. They then prefer a
 * value set on the entry's per-level override and otherwise take the value from the base list
 * level.
 */
package de.lanrovia.upcast.rtf;

import de.lanrovia.msg.Msg;
import de.lanrovia.upcast.modules.impl.RTFImporter;
import de.lanrovia.util.UpcastException;

import java.util.Stack;

/**
 * The RTF list override table implemented as an RTFDestination.
 * 
 * 
 */
public class RTFListOverrideTableDest extends RTFDestination
{
    /**
     * Used as a sparse vector indexed by template id: setSize fills gaps with null, so reading a
     * gap yields null, while an index past the end throws.
     */
    protected Stack listOverrides = new Stack();
    /**
     * The entry being filled; it is stored only when the next entry starts or the table closes.
     */
    protected ListOverrideDest currentOverride = null;

    public RTFListOverrideTableDest(RTFImporter importer)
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

                // Back at zero the table is complete. The pending entry must be stored before
                // applyListOverrides runs, because that method reads entries through getOverride.
                if (nestingLevel == 0)
                {
                    // make sure we remember the last override
                    if (currentOverride != null)
                    {
                        storeOverride(currentOverride);
                        currentOverride = null;
                    }

                    getImporter().getStyleTableNative().applyListOverrides();

                    return false; // end of list override table
                }
                break;

            case 253:
                // default nesting level if destination is missing
                nestingLevel = 1;
                break;

            // Starting an entry stores the previous one first. The new entry becomes the parent
            // before the token is dispatched, and dispatchToken's result becomes this method's
            // result.
            case 628:
                currentOverride = startOverride();
                setParent(currentOverride);
                return dispatchToken(token);

            default:
                // Any other destination token also counts as one nesting step.
                if (token.isDestination())
                    nestingLevel++;
        }

        return true;
    }

    /**
     * Stores a pending override and creates a new override destination.
     * 
     * @return a new ListOverrideDest with this table as parent
     */
    private ListOverrideDest startOverride()
    {
        // store previous override
        if (currentOverride != null)
        {
            storeOverride(currentOverride);
            currentOverride = null;
        }

        // create a new override destination
        return new ListOverrideDest(getImporter(), this);
    }

    /**
     * Return override list entry.
     */
    public ListOverrideDest getOverride(int overrideIndex)
    {
        ListOverrideDest over = null;
        try
        {
            // An index inside the vector that was never filled returns null here without an
            // exception, and that null is returned. Negative or too-large indices throw and reach
            // the fallback below.
            over = (ListOverrideDest) listOverrides.elementAt(overrideIndex);
        }
        catch (Exception genEx)
        {
            // Every unresolved index except 2047 is logged; lookup then falls back either way.
            if (overrideIndex != 2047)
                getLogger().message(Msg.kUnresolvedOverrideListindex,
                        new Object[] { getImporter().makePositionString(), new Integer(overrideIndex) });

            try
            {
                // Entry 1 is the fallback for any unresolved index; with fewer than two slots this
                // throws too, and the method returns null.
                over = (ListOverrideDest) listOverrides.elementAt(1);
            }
            catch (Exception ex1)
            {
                return null;
            }
        }
        return over;
    }

    /**
     * Returns a list level from the base list.
     */
    public ListLevel getLevel(int overrideIndex, int level)
    {
        ListOverrideDest over = getOverride(overrideIndex);

        // Null whenever no entry, not even the fallback, resolves.
        if (over != null) return over.getListLevel(level);

        return null;
    }

    /**
     * Return the start index of a list starting at the given level. Special levels can be overwritten in the list override
     * level. Otherwise we use the level from the base list.
     */
    public int getStartIndex(int overrideIndex, int level)
    {
        ListOverrideDest over = getOverride(overrideIndex);

        if (over != null)
        {
            ListOverrideDest2 lOver = over.getLevel(level);
            // A per-level override counter wins unless it is -1, which marks it as unset;
            // otherwise the base list level's counter is used.
            if (lOver != null && lOver.getOverride() != null && lOver.getOverride().getCurCounter() != -1) return lOver.getOverride().getCurCounter();

            return getLevel(overrideIndex, level).getCurCounter();
        }

        // With no entry at all, counting starts at 1.
        return 1;
    }

    public String getNumberText(int overrideIndex, int level)
    {
        ListOverrideDest over = getOverride(overrideIndex);

        if (over != null)
        {
            ListOverrideDest2 lOver = over.getLevel(level);
            // Override text is used only when non-null; otherwise the base level's text is
            // returned.
            if (lOver != null && lOver.getOverride() != null && lOver.getOverride().getLevelText() != null)
                return lOver.getOverride().getLevelText();

            return getLevel(overrideIndex, level).getLevelText();
        }

        return null;
    }

    public String getFontName(int overrideIndex, int level)
    {
        ListOverrideDest over = getOverride(overrideIndex);
        if (over != null)
        {
            ListOverrideDest2 lOver = over.getLevel(level);
            if (lOver != null && lOver.getOverride() != null)
            {
                // Any exception while reading the override's font, such as a missing font, falls
                // through to the base level.
                try
                {
                    return lOver.getOverride().getFont().getName();
                }
                catch (Exception e)
                {}
            }
            try
            {
                return getLevel(overrideIndex, level).getFont().getName();
            }
            catch (Exception e)
            {}
            // Null when neither the override nor the base level yields a font name.
            return null;
        }

        return null;
    }

    public String getFontFamily(int overrideIndex, int level)
    {
        ListOverrideDest over = getOverride(overrideIndex);
        if (over != null)
        {
            ListOverrideDest2 lOver = over.getLevel(level);

            if (lOver != null && lOver.getOverride() != null)
            {
                try
                {
                    // Reads the family from the override's character format; any failure falls
                    // back to the base level's format.
                    return lOver.getOverride().getCharacterFormat().getFontFamily();
                }
                catch (Exception e)
                {}
            }
            try
            {
                return getLevel(overrideIndex, level).getCharacterFormat().getFontFamily();
            }
            catch (Exception e)
            {}
            return null;
        }

        return null;
    }

    public double getLevelValue(int overrideIndex, int level, int type)
    {
        ListOverrideDest over = getOverride(overrideIndex);

        if (over != null)
        {
            ListOverrideDest2 lOver = over.getLevel(level);

            // -1 marks an unset size, so the override is used only when it holds a real value.
            // With no entry the method returns -1 as well.
            if (lOver != null && lOver.getOverride() != null && lOver.getOverride().getFontSizePt(type) != -1D)
                return lOver.getOverride().getFontSizePt(type);

            return getLevel(overrideIndex, level).getFontSizePt(type);
        }

        return -1D;
    }

    public int getAlignment(int overrideIndex, int level)
    {
        ListOverrideDest over = getOverride(overrideIndex);

        if (over != null)
        {
            ListOverrideDest2 lOver = over.getLevel(level);

            // Unlike the counter and text lookups, any existing level override wins here with no
            // unset check.
            if (lOver != null && lOver.getOverride() != null) return lOver.getOverride().getAlignment();

            return getLevel(overrideIndex, level).getAlignment();
        }

        return 0;
    }

    public boolean isRestartEnabled(int overrideIndex, int level)
    {
        ListOverrideDest over = getOverride(overrideIndex);

        if (over != null)
        {
            ListOverrideDest2 lOver = over.getLevel(level);

            if (lOver != null && lOver.getOverride() != null) return lOver.getOverride().isRestartCounter();
            return getLevel(overrideIndex, level).isRestartCounter();
        }

        // With no entry, restarting is reported as enabled.
        return true;
    }

    public int getSuffix(int overrideIndex, int level)
    {
        ListOverrideDest over = getOverride(overrideIndex);
        if (over != null)
        {
            ListOverrideDest2 lOver = over.getLevel(level);

            if (lOver != null && lOver.getOverride() != null) return lOver.getOverride().getLevelFollow();
            return getLevel(overrideIndex, level).getLevelFollow();
        }

        // With no entry, the suffix defaults to 1.
        return 1;
    }

    public void restartLevel(int overrideIndex, int level)
    {
        ListOverrideDest over = getOverride(overrideIndex);

        // Does nothing when the index resolves to no entry.
        if (over != null) over.advanceLevel(level);
    }

    public int getLevelOverride(int overrideIndex, int level)
    {
        ListOverrideDest over = getOverride(overrideIndex);

        if (over != null) return over.getLevelStart(level);

        return 0;
    }

    /**
     * Store the given list override in the list override list.
     */
    protected void storeOverride(ListOverrideDest override)
    {
        int lid = override.getTemplateId();
        // A negative template id is logged and stored at slot 0, replacing whatever was there.
        if (lid < 0)
        {
            lid = 0;
            getLogger().message(Msg.kInvalidListOverrideTableEntry, new Object[] { getImporter().makePositionString() });
        }

        // The vector grows so the id fits. For example, id 5 with size 2 gives size 6, with slots
        // 2 to 4 left null. A repeated id replaces the earlier entry.
        if (listOverrides.size() < lid + 1) listOverrides.setSize(lid + 1);

        listOverrides.setElementAt(override, lid);
    }

    @Override
    public String toString()
    {
        return listOverrides.toString();
    }
}
