/*
 * Orders property ids for output: ids in controlOrder come first, by their position in the list,
 * and every other id follows by numeric value. Each constructor call refills the shared static
 * lookup tables from the same list, and compare only reads them.
 */
package de.lanrovia.downcast.rtflib;

import java.util.Comparator;
import java.util.TreeMap;

/**
 * Comparator for property ids. Ids contained in the order list come
 * first, in the order of the list. All other ids follow, ordered by
 * their value.
 */
public class ControlWordComparator implements Comparator {

  /**
   * Chooses the TreeMap lookup instead of the array table; both branches of compare give the same
   * order.
   */
  private static boolean useTreeMap = false;

  protected final static int[] controlOrder = new int[] {
    56, 264, 7, 6, 28, 99, 217, 211, 229, 288, 2, 3, 62, 286, 21, 23, 25, 20,
    22, 24, 317, 316, 315, 320, 319, 318, 16, 12, 8, 42, 17, 13, 9, 41, 18, 14,
    10, 43, 19, 15, 11, 40, 36, 215, 44, 60, 61, 84, 58, 216, 64
  };

  /**
   * Maps an id to its position in controlOrder, or -1 when it is not listed; on this path, ids
   * outside 0 to 330 make compare throw ArrayIndexOutOfBoundsException.
   */
  private static int[] orderIndex   = new int[331];

  private static TreeMap orderMap = new TreeMap();

  public ControlWordComparator() {
    if (useTreeMap) {
      for (int i=0; i < controlOrder.length; i++) {
        orderMap.put(new Integer(controlOrder[i]), new Integer(i));
      }
    } else {
      for (int i=0; i < orderIndex.length; i++) orderIndex[i] = -1;

      for (int i=0; i < controlOrder.length; i++) {
        orderIndex[controlOrder[i]] = i;
      }
    }
  }

  @Override
  public final int compare(Object _o1, Object _o2) {
    if (useTreeMap) {
      Integer i1 = (Integer) orderMap.get(_o1);
      Integer i2 = (Integer) orderMap.get(_o2);

      if (i1 == null && i2 == null) return ((Integer) _o1).compareTo((Integer) _o2);
      if (i1 == null) return 1;
      if (i2 == null) return -1;

      return i1.compareTo(i2);
    } else {
      int v1 = (Integer) _o1;
      int c1 = orderIndex[v1];
      int v2 = (Integer) _o2;
      int c2 = orderIndex[v2];

      // Example: compare(7, 100) finds positions 2 and -1 and returns -1, so 7 sorts first;
      // compare(300, 100) finds -1 twice and returns 200.
      if ((c1 < 0) && (c2 < 0)) return v1 - v2;
      if (c1 < 0) return 1;
      if (c2 < 0) return -1;

      return c1 - c2;
    }
  }
}
