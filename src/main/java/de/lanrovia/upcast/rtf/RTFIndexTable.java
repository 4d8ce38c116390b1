/*
 * Hands out consecutive numbers starting at 1 to index values, in the order they are first
 * requested. Each value keeps its number for the life of the table.
 */
package de.lanrovia.upcast.rtf;

import de.lanrovia.upcast.modules.impl.RTFImporter;
import de.lanrovia.util.IntBox;

import java.util.TreeMap;

public class RTFIndexTable extends RTFDestination {
    private TreeMap indexes = new TreeMap();
    private int nextIndex = 1;

    public RTFIndexTable(RTFImporter imp) {
        super(imp);
    }

    public int getIndex(int realIndex) {
        Integer idx = (Integer) indexes.get(IntBox.getCached(realIndex));
        if (idx == null) {
            indexes.put(IntBox.getCached(realIndex), IntBox.getCached(nextIndex++));
            // After storing the new number, the recursive call reads it back: requests for 40, 7
            // and 40 return 1, 2 and 1.
            return getIndex(realIndex);
        } else {
            return (int) idx;
        }
    }

    @Override
    public String toString() {
        return indexes.toString();
    }
}
