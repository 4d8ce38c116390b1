/*
 * Collects the vertical rule positions of each table row and merges nearby positions into a
 * smaller shared set of columns. Callers first feed positions with addCell, then call
 * minimizeColumns once. Only after that do getColumnPosition, getColumnEnd and getColumnCount
 * work, because they read minimizedColumns. minimizeColumns pools all rows' positions into one
 * counted map and visits them from most used to least. It folds neighbours inside the window into
 * the current position across every row and reports each fold to the ColumnLayout through
 * renumberRule.
 */
package de.lanrovia.upcast.rtf;

import de.lanrovia.util.IntBox;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * One sorted map per row, from horizontal position to rule; minimizeColumns merges nearby
 * positions into shared columns.
 */
public class ColumnGrid extends ArrayList<TreeMap<Integer, RTFVerticalRule>>
{
  /**
   * Smallest distance allowed between a merge target and any other rule in a row that holds the
   * folded position; one closer neighbour in such a row blocks the merge.
   */
  public static int minGap = 20;
  /**
   * Half-width of the open interval searched around each position; it is copied from minGap when
   * the class loads, so a later change to minGap does not alter it.
   */
  public static int window = minGap;
  /**
   * Running extremes kept by setMinColumn and setMaxColumn; the start values make the first call
   * win.
   */
  int minColumn = Integer.MAX_VALUE;
  int maxColumn = Integer.MIN_VALUE;
  /**
   * Pooled positions of all rows, filled by registerColumn and drained by the window polls in
   * minimizeColumns.
   */
  private TreeMap<Integer, RTFVerticalRule> positions = new TreeMap<Integer, RTFVerticalRule>();
  /**
   * Stays null until minimizeColumns runs; its keys are the surviving column boundaries in
   * ascending order.
   */
  private TreeMap<Integer, RTFVerticalRule> minimizedColumns = null;
  
  /**
   * Orders rules by how many rows use them, then by width, so pollLast on the sorted set yields
   * the most used position first and, on a tie, the larger width.
   */
  private class CellComparator implements Comparator
  {
    public int compareCells(RTFVerticalRule cg1, RTFVerticalRule cg2)
    {
      int result = (IntBox.getCached(cg1.getCount())).compareTo(cg2.getCount());
      if (result == 0)
      {
        result = (IntBox.getCached(cg1.getWidth())).compareTo(cg2.getWidth());
      }
      return result;
    }
    
    @Override
    public int compare(Object o1, Object o2)
    {
      return compareCells((RTFVerticalRule)o1, (RTFVerticalRule)o2);
    }
  }
  
  /**
   * The index counts minimized columns in ascending position order; minimizeColumns must have run
   * first.
   */
  public int getColumnPosition(int i) throws IllegalStateException
  {
    if (minimizedColumns == null)
    {
      throw new IllegalStateException("columns not minimized - call minimizeColumns() before retrieving column positions!");
    }
    // The key set is copied to an array on each call, so index i picks the i-th smallest boundary;
    // an i beyond the boundaries throws ArrayIndexOutOfBoundsException.
    return minimizedColumns.get(minimizedColumns.keySet().toArray()[i]).getWidth();      
  }
  
  public int getColumnEnd(int i)
  {
    if (minimizedColumns == null)
    {
      throw new IllegalStateException("columns not minimized - call minimizeColumns() before retrieving column positions!");
    }
    // The end of column i is the next boundary, so i may run at most to the boundary count minus
    // two.
    return minimizedColumns.get(minimizedColumns.keySet().toArray()[i+1]).getWidth();      
  }
  
  /**
   * Grows the row list with empty maps until index x exists; a repeated position in the same row
   * keeps one rule, which becomes visible if either call was visible, and counts the repeat.
   */
  public void addCell(int x, int y, boolean visible)
  {
    while (size() <= x)
    {
      add(new TreeMap<Integer, RTFVerticalRule>());
    }
    
    if (!get(x).containsKey(y))
    {
      get(x).put(y, new RTFVerticalRule(y, visible));
    }
    else
    {
      get(x).get(y).setVisible(
        get(x).get(y).isVisible() || visible 
      );
      get(x).get(y).incrementCount();
    }
  }
  
  public void addCell(int i, int j)
  {
    addCell(i, j, true);
  }
  
  /**
   * A position already seen in another row is forced visible and its count raised, which ranks it
   * higher in the comparator later.
   */
  private void registerColumn(int i)
  {
    if (!positions.containsKey(i))
    {
      positions.put(i, new RTFVerticalRule(i, true));
    }
    else
    {
      RTFVerticalRule cg = positions.get(i);
      if (!positions.get(i).isVisible())
      {
      }
      cg.setVisible(true);
      positions.get(i).incrementCount();
    }
  }
    
  public void setMinColumn(int i)
  {
    minColumn = Math.min(minColumn, i);
  }
  
  public void setMaxColumn(int i)
  {
    maxColumn = Math.max(maxColumn, i);
  }
  
  public void minimizeColumns(ColumnLayout cc)
  {
    // Maps each folded position to the position that absorbed it; reported to the ColumnLayout at
    // the end.
    TreeMap<Integer, Integer> renamings = new TreeMap<Integer, Integer>();
    minimizedColumns = new TreeMap<Integer, RTFVerticalRule>();
    int i = 0;
    
    // register all columns
    while (i < size())
    {
      // A position present in several rows is created once and incremented for each further row.
      for (Integer act : get(i).keySet())
      {
        registerColumn(act);
      }
      i++;
    }
    
    // start with the most popular columns
    TreeSet<RTFVerticalRule> leftRight = new TreeSet<RTFVerticalRule>(new CellComparator());
    leftRight.addAll(positions.values());
    
    RTFVerticalRule cg;
    // Rules folded away earlier are still in this set; the renamings check below makes their turn
    // a no-op.
    while ((cg = leftRight.pollLast()) != null)
    {
      i = 0;
      boolean renaming = true;
      int act = cg.getWidth(); 
      
      if (!renamings.containsKey(act))
      {
        // columns within the window around act (removed from positions while polled)
        NavigableMap<Integer, RTFVerticalRule> alignLeft =
          positions.subMap(act-window, false, act+window, false);
        
        // The window view is open at both ends: with window 20 and act 1000, positions 990, 1000
        // and 1005 fall inside while 980 and 1020 do not. Because it is a view, each
        // pollFirstEntry below also removes that position from positions, so it is not offered to
        // a later window.
        Map.Entry<Integer, RTFVerticalRule> left = null;
        Integer first = null;
        
        // we have at least two columns
        if (alignLeft.size() > 1)
        {
          // Every entry in the window is polled, act included, and act itself is passed over by
          // the continue.
          while ((left = alignLeft.pollFirstEntry()) != null)
          {
            renaming = true;
            first = left.getKey();
            
            // no renaming needed at all
            if (first.intValue() == act)
            {
              continue;
            }
            
            // One vetoing row is enough. A row holding first vetoes if a rule lies strictly
            // between act and first, or if a neighbour of act other than first is nearer than
            // minGap. Example: act 1000, first 1010 and a rule at 985 in that row give 15 < 20, so
            // first is kept.
            i = 0;
            while (i < size())
            {
              TreeMap<Integer, RTFVerticalRule> oneRow = get(i);
              
              // does a cell exist?
              if (oneRow.get(first) != null)
              {
                // no renaming when another cell lies between act and first
                if (oneRow.subMap(Math.min(act, first), false, Math.max(act, first), false).size() > 0)
                {
                  renaming = false;
                }
                else
                {
                  // floorKey(act-1) is strictly lower than act
                  Integer keyLowerThanAct = oneRow.floorKey(act-1);
                  // if the lower entry is the cell to be renamed
                  // we search below it
                  if ((keyLowerThanAct != null)
                      && (keyLowerThanAct.intValue() == oneRow.get(first).getWidth())
                     )
                  {
                    // The nearest lower rule is first itself, so the search restarts below first
                    // to find the real neighbour of act.
                    keyLowerThanAct = oneRow.floorKey(first-1);
                  }
                  else
                  {
                    keyLowerThanAct = oneRow.floorKey(act-1);  
                  }

                  Integer keyHigherThanAct = oneRow.ceilingKey(act+1);
                  // if the higher entry is the cell to be renamed
                  // we search above it
                  if ((keyHigherThanAct != null)
                      && (keyHigherThanAct.intValue() == oneRow.get(first).getWidth())
                     )
                  {
                    // Same skip on the upper side: when first is the next rule above act, look
                    // above first instead.
                    keyHigherThanAct = oneRow.ceilingKey(first+1);
                  }
                  else
                  {
                    keyHigherThanAct = oneRow.ceilingKey(act+1);  
                  }
                  
                  // no renaming when between lower and act
                  if ((keyLowerThanAct != null) 
                      && ((Math.abs(keyLowerThanAct - act)) < minGap)
                     )
                  {
                    renaming = false;
                  }
                  // no renaming when between act and higher
                  else if ((keyHigherThanAct != null) 
                           && ((Math.abs(keyHigherThanAct - act)) < minGap)
                          )
                  {
                    renaming = false;
                  }
                }
              }
              i++;
            }
            if (renaming)
            {
              // Recorded before the cells move, so renumberRule later learns that first becomes
              // act.
              renamings.put(first, act);
              // move all cells at first to act
              i = 0;
              RTFVerticalRule c;
              while (i < size())
              {
                // rename all widths: first to act
                if ((c = get(i).get(first)) != null)
                {
                  get(i).remove(first);
                  // When the row already holds act, the moved rule's visibility is merged into the
                  // existing one and its count added there; otherwise the moved rule takes the act
                  // key.
                  c.setWidth(act);
                  RTFVerticalRule existing = get(i).get(act);
                  if (existing != null)
                  {
                    existing.setVisible(existing.isVisible() || c.isVisible());
                    for (int k = 0; k <= c.getCount(); k++)
                    {
                      existing.incrementCount();
                    }
                  }
                  else
                  {
                    get(i).put(act, c);
                  }
                }
                i++;
              }
            }
            else
            {
              // A blocked position survives as its own column with a fresh rule.
              minimizedColumns.put(first, new RTFVerticalRule(first.intValue()));
            }
          }
        }
        // Every visited position that was not folded earlier survives as a column boundary.
        minimizedColumns.put(act, cg);
      }
    }
    
    // report all renamings 
    for (Integer key : renamings.keySet())
    {
      // Renamings are reported in ascending order of the folded position.
      cc.renumberRule(
        key.intValue(),
        renamings.get(key).intValue()
      );
    }
  }
  
  public int getColumnCount()
  {
    // Columns lie between consecutive boundaries, so n boundaries give n-1 columns;
    // minimizeColumns must have run first.
    return minimizedColumns.size()-1;
  }
}
