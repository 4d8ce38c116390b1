/*
 * Builds the list definitions and list instances of an RTF document and writes them out as its
 * list table and list override table. Incoming list items go through assignListItem. It maps each
 * item to an internal list group of nine numbered levels and to a list override that carries
 * restart values, creating groups and overrides on demand. Groups and overrides are addressed by
 * their position in listGroups and listOverrides, and groupLevelIds tracks the newest override of
 * each group. writeElement first finishes the ListBuilder, then writes every group with nine
 * levels and every override pointing back to its group's generated id.
 */
package de.lanrovia.downcast.rtflib;

import de.lanrovia.downcast.rtflib.list.ListBuilder;
import de.lanrovia.downcast.rtflib.list.ListGroup;
import de.lanrovia.downcast.rtflib.list.ListItem;
import de.lanrovia.downcast.rtflib.list.ListLevel;
import de.lanrovia.downcast.rtflib.list.ListOverride;
import de.lanrovia.util.UpcastException;
import de.lanrovia.util.style.CSS2Parser;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;

public class ListTable extends Element2 {    

    /**
     * Static, so every ListTable instance shares this counter; only its low 12 bits go into an id.
     */
    private static int idCounter = 0;
    
    private ArrayList listGroups = new ArrayList(); // contains ListGroup
    /**
     * Parallel to listGroups: entry i is the Integer index of the newest override of group i, or
     * -1 until addListOverride is first called for that group.
     */
    private ArrayList groupLevelIds = new ArrayList(); // current override index per list group
    private ArrayList listOverrides = new ArrayList(); // contains ListOverride
    /**
     * Both maps are filled only in mapExternalGroup and are inverses of each other, so groups
     * created directly by addListGroup have no external id.
     */
    private HashMap<Integer, Integer> groupToInternalId = new HashMap<>();
    private HashMap<Integer, Integer> internalToGroupId = new HashMap<>();
    
    /**
     * Finished at the start of writeElement, before any list output is produced.
     */
    private ListBuilder postProcessor;
    
    public ListTable(RtfDocument doc) throws UpcastException {
        super(doc);
        postProcessor = new ListBuilder(doc);
    }

    @Override
    protected void init() { }

    // time based id; the values -5 to -1 are skipped
    public int createId() {
        // Seconds since the epoch, shifted left by 12 bits, leave the low 12 bits free for the
        // counter. For example, 1 second and counter 3 give (1<<12)+3 = 4099. The counter part
        // repeats after 4096 calls, and the int cast keeps only the low 32 bits, so results can be
        // negative.
        long now = (System.currentTimeMillis() / 1000) << 12;
        now = (now & 0xfffff000);
        now += idCounter++ & 0x00000fff;
        int ref = (int) now;
        if(ref >= -5 && ref <= -1) {
            // Each retry advances the counter, so the next attempt gets a different low part.
            return createId();
        }
        return ref;
    }
    
    /**
     * Returns the internal group index for an external multi-level group id, allocating a new
     * group the first time that id is seen. Repeated calls with the same id return the same index.
     */
    protected int mapExternalGroup(int extId) {
        Integer internalId = (Integer) groupToInternalId.get(extId);
        if(internalId == null) {
            internalId = addListGroup();
            groupToInternalId.put(extId, internalId);
            internalToGroupId.put(internalId, extId);
        }
        return internalId.intValue();
    }

    public final ListBuilder getPostProcessor() {
        return postProcessor;
    }
    
    protected int addListGroup() {
        // A group's index is its position in listGroups; the matching -1 added to groupLevelIds
        // keeps both lists the same length.
        int idx = listGroups.size();
        listGroups.add(new ListGroup(this, idx));
        groupLevelIds.add(new Integer(-1));
        return idx;
    }
    
    protected int addListOverride(int group) {
        int ret = listOverrides.size();
        // Going past 1999 overrides is only reported to the logger with code -210; the override is
        // still added.
        if (ret + 1 > 1999) {
            getLogger().message(-210, new Integer(ret + 1));
        }
        listOverrides.add(new ListOverride(this, listOverrides.size(), group));
        // Makes the new override the group's current one, which getListOverrideId returns from now
        // on.
        groupLevelIds.set(group, new Integer(ret));
        return ret;
    }
    
    /**
     * Returns -1 both when the group has no override yet and when listGrp lies outside
     * groupLevelIds, because the exception is swallowed.
     */
    protected int getListOverrideId(int listGrp) {
        try {
            return ((Integer) groupLevelIds.get(listGrp)).intValue();
        } catch (Exception e) { }
        return -1;
    }
    
    /**
     * Shared by the four level lookups: src is listGroups or listOverrides, and its entries are
     * read as ListGroup. An index that is not yet defined logs a detail and yields null. A missing
     * level yields null unless create is set, in which case a new ListLevel is stored under lvl. A
     * failed creation is reported with code -167 and also yields null.
     */
    private ListLevel lookupLevel(ArrayList src, int idx, int lvl, boolean create) {
        ListLevel ls = null;
        ListGroup lg = null;
        try {
            lg = (ListGroup) src.get(idx);
        } catch (IndexOutOfBoundsException e) {
            getLogger().detail("list group or list override " + idx + " not (yet) defined");
            return null;
        }
        ls = lg.getEntry(lvl);
        if(ls==null) {
            if(create) {
                try {
                    ls = new ListLevel(lg, lvl);
                } catch (UpcastException e) {
                    message(-167, new Object[] {"could not create new ListLevelDefinition object: " + e.toString()});
                    return null;
                }
                lg.putEntry(lvl, ls);
            } else {
                return null;
            }
        }
        return ls;
    }
    
    public ListLevel getOrCreateGroupLevel(int listGrp, int lvl) {
        return lookupLevel(listGroups, listGrp, lvl, true);
    }

    public ListLevel findGroupLevel(int listGrp, int lvl) {
        return lookupLevel(listGroups, listGrp, lvl, false);
    }

    public ListLevel getOrCreateOverrideLevel(int overrideIdx, int lvl) {
        return lookupLevel(listOverrides, overrideIdx, lvl, true);
    }

    public ListLevel findOverrideLevel(int overrideIdx, int lvl) {
        return lookupLevel(listOverrides, overrideIdx, lvl, false);
    }
    
    /**
     * Decides which group and override a list item belongs to, then stores the override index on
     * the item. Multi-level items map their external group and update its level definition. There,
     * a disabled number always starts a new override whose start is the item's number; otherwise
     * the group's current override is reused, and one is created only if none exists. Plain lists
     * open a new group at a first level-0 item and otherwise continue the preceding item's
     * override. If no override was chosen, the group's current one is used; without either, the
     * item is reported and left unassigned.
     */
    public void assignListItem(ArrayList parent, ListItem l) {
        int groupIdx = -1;
        int overrideIdx = -1;
        
        if(l.hasMultiLevel()) {
            groupIdx = mapExternalGroup(l.getMultiLevelGroup());
            // update definition if it already exists
            ListLevel listDef = getOrCreateGroupLevel(groupIdx, l.isLevelOverride() ? l.getSpecLevel() : l.getLevel());
            // The level index is the item's spec level when it is a level override, otherwise its
            // nesting level; the same choice selects the override level below.
            l.applyStyle(listDef, false);
            
            // determine if a new list instance (override) is required
            
            if(l.isFirstInList()) {
                // First item of a nested list (level above 0, not a level override): unlike the
                // level-0 path, an override created here gets no start value unless the number is
                // disabled.
                if(l.getLevel()!=0 && !l.isLevelOverride()) {
                    // check if number disabled, first entry in sub list
                    if(l.isNumberDisabled()) {
                        overrideIdx = addListOverride(groupIdx);
                        ListLevel rtfoListDef = getOrCreateOverrideLevel(overrideIdx, l.isLevelOverride() ? l.getSpecLevel() : l.getLevel());
                        rtfoListDef.setStart(l.getNumber());
                    } else {
                        // count from first sublevel, do not create new list instance (restart)
                        if(getListOverrideId(groupIdx) == -1) {
                            // list group has no overrides yet
                            overrideIdx = addListOverride(groupIdx);
                            ListLevel rtfoListDef = getOrCreateOverrideLevel(overrideIdx, l.isLevelOverride() ? l.getSpecLevel() : l.getLevel());
                        }
                    }
                } else {
                    // First item at level 0 or with a level override: both branches set the
                    // override start to the item's number whenever an override is created.
                    if(l.isNumberDisabled()) {
                        overrideIdx = addListOverride(groupIdx);
                        ListLevel rtfoListDef = getOrCreateOverrideLevel(overrideIdx, l.isLevelOverride() ? l.getSpecLevel() : l.getLevel());
                        rtfoListDef.setStart(l.getNumber());                    
                    } else {
                        if(getListOverrideId(groupIdx) == -1) {
                            // list group has no overrides yet
                            overrideIdx = addListOverride(groupIdx);
                            ListLevel rtfoListDef = getOrCreateOverrideLevel(overrideIdx, l.isLevelOverride() ? l.getSpecLevel() : l.getLevel());
                            rtfoListDef.setStart(l.getNumber());                    
                        }
                    }
                }
            } else {
                // restart (number disabled and we are not first in sub level)
                if(l.isNumberDisabled()) {
                    // Not the first item: a disabled number still forces a new override that
                    // starts at the item's number.
                    overrideIdx = addListOverride(groupIdx);
                    ListLevel rtfoListDef = getOrCreateOverrideLevel(overrideIdx, l.isLevelOverride() ? l.getSpecLevel() : l.getLevel());
                    rtfoListDef.setStart(l.getNumber());
                } else {
                    // count from first sublevel, do not create new list instance (restart)
                    if(getListOverrideId(groupIdx) == -1) {
                        // list group has no overrides yet
                        overrideIdx = addListOverride(groupIdx);
                        ListLevel rtfoListDef = getOrCreateOverrideLevel(overrideIdx, l.isLevelOverride() ? l.getSpecLevel() : l.getLevel());
                    }
                }
            }
        } else {
            // first in series and item zero, add new group
            if(l.isFirstInList() && l.getLevel()==0) {
                // Each first level-0 item opens a new group, and its level 0 takes the item's
                // style as the base definition.
                groupIdx = addListGroup();
                ListLevel baseListDef = getOrCreateGroupLevel(groupIdx, l.getLevel());
                l.applyStyle(baseListDef, true);
                
                overrideIdx = addListOverride(groupIdx);
                ListLevel rtfoListDef = getOrCreateOverrideLevel(overrideIdx, l.getLevel());
                // The override start is set only when the item's number differs from the base
                // level's start. For example, a list beginning at 1 over a base start of 1 gets no
                // start override.
                if(l.getNumber()!=baseListDef.readStartAt()) {
                    rtfoListDef.setStart(l.getNumber());
                }
            } else {
                if(!l.isNumberDisabled() && !l.isStyleDisabled()) {
                    // Continues the override of the preceding item. The group level for this
                    // item's level is created and styled only the first time it is needed, so
                    // later items do not restyle it.
                    overrideIdx = l.getPreceding().getOverride();
                    if(findGroupLevel(getGroupIdOfOverride(overrideIdx), l.getLevel())==null) {
                        ListLevel rtfoListDef = getOrCreateGroupLevel(getGroupIdOfOverride(overrideIdx), l.getLevel());
                        l.applyStyle(rtfoListDef, true);
                    }
                } else {
                    // number restart or style change: new override for the list group of the preceding item
                    overrideIdx = addListOverride(((ListOverride) listOverrides.get(l.getPreceding().getOverride())).getListGroupId());
                    ListLevel rtfoListDef = getOrCreateOverrideLevel(overrideIdx, l.getLevel());
                    // A number restart sets the start and a style change writes the item's style
                    // into the new override level; both may apply to the same item.
                    if(l.isNumberDisabled()) {
                        rtfoListDef.setStart(l.getNumber());
                    }
                    if(l.isStyleDisabled()) {
                        l.applyStyle(rtfoListDef, true);                        
                    }
                }
            }
        }
        // No group and no override were determined, so the item is reported with code -167 and
        // setOverride is not called.
        if(groupIdx==-1 && overrideIdx==-1) {
            message(-167, new Object[] {"no listgroup id for item " + l.toString()});
            return;
        }
        // Multi-level items that reused an existing override receive the group's current one here.
        if(overrideIdx==-1) {
            overrideIdx = getListOverrideId(groupIdx);
        }
        if(overrideIdx == -1) {
            message(-167, new Object[] {"no current list override for listgroup id " + groupIdx + " for item " + l.toString()});
            return;            
        }
        l.setOverride(overrideIdx);
    }

    /**
     * Styles level lvl of the override's group, assigns the override to the item, and sets the
     * item's number as the start of the override level at the item's own level; lvl and the item's
     * level may differ.
     */
    public void applyOverride(ListItem l, int overrideId, int lvl) {
        ListLevel rtfoListDef = getOrCreateGroupLevel(getGroupIdOfOverride(overrideId), lvl);
        l.applyStyle(rtfoListDef, true);
        l.setOverride(overrideId);
        rtfoListDef = getOrCreateOverrideLevel(overrideId, l.getLevel());
        rtfoListDef.setStart(l.getNumber());
    }
    
    /**
     * An unknown override index throws IndexOutOfBoundsException, which is not caught here.
     */
    public int getGroupIdOfOverride(int overrideId) {
        return ((ListOverride) listOverrides.get(overrideId)).getListGroupId();
    }
    
    /**
     * Combines a group level with the same level of one override via ListLevel.merge. Any
     * exception, including one caused by a missing group level, is reported with code -167, and
     * the unmerged group level, which may be null, is returned.
     */
    public ListLevel mergeOverrideLevel(int overrideId, int lvl) {
        int groupId = getGroupIdOfOverride(overrideId);

        ListLevel overrideLevel = findOverrideLevel(overrideId, lvl);
        ListLevel groupLevel = findGroupLevel(groupId, lvl);
        ListLevel mergContainer = groupLevel;
        
        try {
            mergContainer = groupLevel.merge(overrideLevel);
        } catch (Exception e) {
            message(-167, new Object[] {"could not merge base and override list styles (base=" + groupLevel + ", override=" + overrideLevel + ") for override (" + overrideId + "->" + groupId + ", " + lvl + ")"});            
        }
        return(mergContainer);
    }
    
    @Override
    public String toString() {
        String ret = "";
        ret = this.getClass().getName() + ": \n";
        // Groups created without an external id show null as their mapping.
        for(int idx=0; idx<listGroups.size(); idx++) {
            try {
                ret += "  " + ((ListGroup) listGroups.get(idx)).toString() + "[mapped to external list group " + internalToGroupId.get(new Integer(idx)) + "]\n";
            } catch (Exception e) {
                ret += "  [" + e.getMessage() + "]\n";
            }
        }
        for(int idx=0; idx<listOverrides.size(); idx++) {
            try {
                ret += "  " + ((ListOverride) listOverrides.get(idx)).toString() + "\n";
            } catch (Exception e) {
                ret += "  [" + e.getMessage() + "]\n";
            }
        }
        return ret;
    }

    @Override
    protected String describe() {
        return "ListTable";
    }
    
    @Override
    public void writeElement(Writer out, int mode) throws UpcastException {
        enterRender();
        getLogger().detail("BEFORE POSTPROCESS: \n");
        // Runs the ListBuilder to completion before anything is written. This and the render
        // bracketing happen in every mode, while table output happens only for mode 1.
        postProcessor.finish();
        
        getLogger().detail("AFTER POSTPROCESS: \n{0}" + this.getPostProcessor());
        
        if(mode==1) {
            try {
                openGroup(out);
                writeCommand(out, "listtable");
                
                for(int i1=0; i1<listGroups.size(); i1++) {
                    
                    writeLineBreak(out);
                    
                    openGroup(out);
                    writeControlWord(out, "list");
                    // Each group gets a fresh template id. The id below is a second fresh value,
                    // shared by all nine levels and used as the group's listid and list name.
                    writeControlLong(out, "listtemplateid", createId());
                    // write 9 levels
                    int id = createId();
                    // indent accumulated over the levels
                    int intentOverall = 0;
                    for(int lvl=0; lvl<9; lvl++) {
                        ListGroup lg =  (ListGroup) listGroups.get(i1);
                        ListLevel currentLevel = lg.getEntry(lvl);
                        
                        // Stores the id on the group. The override table reads it back with
                        // getGroupLevel, so the list table has to be written first.
                        lg.setGroupLevel(id);
                        ListLevel redefinedListLevel = null;
                        
                        if(lvl==0) {
                            redefinedListLevel = currentLevel;
                        }
                        
                        writeLineBreak(out);
                        
                        openGroup(out);
                        if(currentLevel!=null) {
                            // patch indent depending on current level
                            boolean patchIndent = false;
                            boolean patchTabstop = false;
                            if(!currentLevel.getFrame().has(36)) {
                                // A level without property 36 gets 720 plus 360 per level, e.g.
                                // 1440 at level 2; patchIndent records that this value is
                                // temporary.
                                currentLevel.addIntProperty(36, (720 + (lvl * 360)));
                                patchIndent = true;
                            }
                            
                            // intentOverall sums property 36 over the defined levels so far and is
                            // written as property 252. For example, 720 at level 0 and 1080 at
                            // level 1 give 720, then 1800.
                            intentOverall += currentLevel.getFrame().getRoundedInt(36);
                            currentLevel.addIntProperty(252, intentOverall);

                            long tab = 0;
                            try {
                                // Property 221 is read as the tab value, and any failure to read
                                // it counts as 0.
                                tab = currentLevel.getFrame().getRoundedInt(221);
                            } catch (Exception x) {
                                tab = 0;
                            }
                            // The tab value is copied to property 27 in both branches. Only a
                            // non-negative value also gives this table's own frame a property 215
                            // tab description, and only when the frame has none.
                            if(tab < 0) {
                                currentLevel.getFrame().setLength(27, (int) tab);
                            } else {
                                tab = Math.max(tab, 0);
                                currentLevel.getFrame().setLength(27, (int) tab);
                                if(this.getFrame().get(215) == null) {
                                    // set a listtab to indent this list
                                    this.getFrame().setProperty(215, CSS2Parser.getCSSValueFromTabDescription("left blank 0tw"));
                                    patchTabstop = true;
                                }
                            }
                                                    
                            // The level is written while the temporary properties are in place;
                            // they are removed again after the style reference.
                            currentLevel.writeElement(out, mode);
                            
                            // walk the chain to the end and apply list style
                            if(internalToGroupId.get(i1)!=null) {
                                // Only groups with an external id look up a list style, keyed by
                                // that id and the level.
                                SelectorStyle current = getDocument().getStyleTable().getListStyle(((Integer) internalToGroupId.get(i1)).intValue(), lvl);
                                
                                if(current!=null) {
                                    int position = current.getChangeListener().getMultiLevelGroup();
                                    int ordering = current.getChangeListener().getSpecLevel();
                                    SelectorStyle parentStyle = getDocument().getStyleTable().getParentStyle(current);
                                    // Climbs the parent styles as long as each one carries the
                                    // same multi-level group and spec level, so the outermost
                                    // style of that chain is used; its priority is written as the
                                    // level's s value.
                                    while(
                                            parentStyle!=null && 
                                            parentStyle.getChangeListener()!=null &&
                                            parentStyle.getChangeListener().getMultiLevelGroup()==position && 
                                            parentStyle.getChangeListener().getSpecLevel()==ordering ) {
                                       current = parentStyle;
                                       parentStyle = getDocument().getStyleTable().getParentStyle(current);                                    
                                    }
                                    
                                    writeControlLong(out, "s", current.getPriority());
                                }
                            }
                            
                            // and restore settings after rtf generation
                            if(patchIndent) {
                                // Property 36 and the table's 215 are removed only when this loop
                                // added them; 27 and 252 are always removed.
                                currentLevel.getFrame().remove(36);
                            }
                            if(patchTabstop) {
                                this.getFrame().remove(215);
                            }
                            currentLevel.getFrame().remove(27);
                            currentLevel.getFrame().remove(252);
                        } else {
                            // default redefine (template)
                            writeRaw(out, "\\listlevel\\levelnfc23\\levelnfcn23\\leveljc0\\leveljcn0\\levelfollow0\\levelstartat1" +
                                    "{\\leveltext\\leveltemplateid" + createId() + "\\'01");
                            // Levels that were never defined get a bullet template, and the bullet
                            // is written as a Unicode character with a fallback string.
                            writeUnicodeChar(out, '\u2022', "\u00b7");
                            writeRaw(out, ";}{\\levelnumbers;}");

                            // Indent and tab stop use the same 720 + 360 × level formula as the
                            // patched indent above.
                            writeRaw(out, "\\chbrdr\\brdrnone\\brdrcf1 ".
                                    concat("\\chshdng0\\chcfpat1\\chcbpat1").
                                    concat("\\fi-360\\li" + (720 + (lvl * 360)) + "\\jclisttab\\tx" + (720 + (lvl * 360)) + " "));
                        }
                        closeGroup(out);
                    }
                    writeLineBreak(out);
                    openGroup(out);
                    writeControlWord(out, "listname");
                    // The list name is "list" followed by the shared id.
                    writeNamedText(out, "list" + id, 0);
                    writeRaw(out, ";");
                    closeGroup(out);
                    writeLineBreak(out);
                    writeControlLong(out, "listid", id);

                    closeGroup(out);
                }
                /* END LIST TABLE */
                closeGroup(out);
                
                /* START LIST OVERRIDE TABLE (POINTING TO LIST TABLE )*/
                writeLineBreak(out);
                openGroup(out);
                writeCommand(out, "listoverridetable");

                // One override entry per element of listOverrides, in index order.
                for(int lvl1=0; lvl1<listOverrides.size(); lvl1++) {
                    ListOverride l = (ListOverride) listOverrides.get(lvl1);

                    l.getEntry(0);
                    
                    writeLineBreak(out);
                    openGroup(out);
                    writeControlWord(out, "listoverride");

                    ListGroup lg = (ListGroup) listGroups.get(l.getListGroupId());
                    // Refers to the group through the id stored with setGroupLevel during the list
                    // table loop.
                    writeControlLong(out, "listid", lg.getGroupLevel());

                    // Always nine level entries; a start value appears only for override levels
                    // that had a start set.
                    writeControlLong(out, "listoverridecount", 9);
                    for(int lvl=0; lvl<9; lvl++) {
                        ListLevel o = l.getEntry(lvl);
                        openGroup(out);
                        writeControlWord(out, "lfolevel");
                        // set start at only if set
                        if(o!=null && o.isStartSet()) {
                            writeControlWord(out, "listoverridestartat");
                            writeControlLong(out, "levelstartat", o.getStart());
                        }
                        closeGroup(out);
                    }
                    // The ls number is the override index plus one, so override 0 is written as ls
                    // 1.
                    writeControlLong(out, "ls", lvl1+1);
                    closeGroup(out);
                }
                closeGroup(out);
                writeLineBreak(out);
            } catch (IOException e) {
                // I/O failures are wrapped in UpcastException, and exitRender is not reached in
                // that case.
                throw new UpcastException(e);
            }
        }
        exitRender();

    }

    @Override
    protected boolean isLeaf() {
        return false;
    }

    @Override
    protected boolean allowsParentSearch() {
        return true;
    }

}
