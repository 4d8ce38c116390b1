package de.lanrovia.upcast.rtf;

import de.lanrovia.util.GridBase;

/**
 * Table cell grid giving typed storage of RTFTableCell objects on GridBase.
 */
public class CellGrid extends GridBase
{
  /**
   * Stores a cell at the given position in this grid.
   * 
   * @param x the first grid index
   * @param y the second grid index
   * @param cell the cell to store
   * @return the object returned by {@link GridBase#set}
   * @throws IndexOutOfBoundsException
   */
  public RTFTableCell setCell(int x, int y, RTFTableCell cell) throws IndexOutOfBoundsException
  {
    return (RTFTableCell)super.set(x, y, cell);
  }
}
