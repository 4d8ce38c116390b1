package de.lanrovia.util;

import java.util.Hashtable;
import java.util.Iterator;

/**
 * A simple grid class, which holds data in grid cells. The addressable grid in {@link #grid} is completely
 * abstract and hides a map-based implementation which allocates heap-space only for grid cells which actually
 * hold data. All methods in this class (except asking for the total size of the grid) hide this 
 * implementation detail.
 */
public class GridBase {

  /**
   * maps key: posX + ';' + posY to the grid cell at that
   * abstract grid cell-position
   */
  protected Hashtable grid = new Hashtable(10);
  
  /**
   * used to store the highest x-coordinate for any grid cell which has anything written into it yet
   */
  private int maxX = -1;
  
  /**
   * used to store the highest y-coordinate for any grid cell which has anything written into it yet
   */
  private int maxY = -1;
  
  
  /**
   * stores data value to a specific grid cell (i.e. the absolute
   * coordinate in the one hashtable-based grid this class
   * implements)
   * 
   * @param posX
   * @param posY
   * @param cellData
   */
  public Object set(int posX, int posY, Object cellData)
    throws IndexOutOfBoundsException
    {
    if (posX < 0 || posY < 0)
      throw new IndexOutOfBoundsException("x=" + posX + " < 0 or y=" + posY + " < 0");
    
    // The previous entry, or null, is returned so callers can see what was replaced.
    Object oldEntry = this.get(posX, posY);
    
    // Keys are "x;y" strings, so cell (3, 12) is stored under "3;12". getGridPosition parses them
    // back.
    grid.put((Integer.toString(posX) + ";" + Integer.toString(posY)), cellData);
    
    //store maximum x
    if (posX > this.maxX)
      this.maxX = posX;
    //store maximum y
    if (posY > this.maxY)
      this.maxY = posY;
    
    return oldEntry;
    }

  /**
   * return data from grid cell at position x, y
   * 
   * @param posX
   * @param posY
   * @return the Object at posX/posY
   */
  public Object get(int posX, int posY)
    throws IndexOutOfBoundsException
    {
    Object obj = null;
    
    if (posX < 0 || posY < 0)
      throw new IndexOutOfBoundsException("x=" + posX + " < 0 or y=" + posY + " < 0");
    
    obj = grid.get(Integer.toString(posX) + ";" + Integer.toString(posY));
    
    return obj;
    }

  /**
   * @return width of smallest grid-rectangle which encloses all entries present in this
   * grid. Note that this value will be "wrong" if you remove values from cells in the
   * case these cells held values which corresponded to the maximum value.
   */
  public int getDimensionX()
    {
    return this.maxX + 1;
    }
  
  /**
   * @return height of smallest grid-rectangle which encloses all entries present in this
   * grid. Note that this value will be "wrong" if you remove values from cells in the
   * case these cells held values which corresponded to the maximum value.
   */
  public int getDimensionY()
    {
    return this.maxY + 1;
    }
  
  /**
   * maxX and maxY are not lowered here, so the dimensions keep their old size.
   */
  public Object remove(int posX, int posY)
    {
    return grid.remove(Integer.toString(posX) + ";" + Integer.toString(posY));
    }
  
  /**
   * This is the live table, so changes made through it bypass the tracking of maxX and maxY.
   */
  public Hashtable getGrid()
    {
    return grid;
    }
  
  /**
   * maxX and maxY stay as they were and still describe the earlier content.
   */
  public void setGrid(Hashtable gridTable)
    {
    grid = gridTable;
    }

  public Pair<Integer,Integer> getGridPosition(Object searchedObject)
  	{
  	// contains compares with equals, but the loop matches only the same instance, so an equal copy
  	// yields null. If one object sits in several cells, any of them may be returned.
  	if (grid.contains(searchedObject))
  		{
  		Iterator keys = grid.keySet().iterator();
  		while (keys.hasNext())
  			{
  			Object key = keys.next();
  			if (grid.get(key) == searchedObject)
  				{
  				String[] gridPosString = key.toString().split(";");
  				return new Pair<Integer,Integer>(Integer.parseInt(gridPosString[0])
  				    , Integer.parseInt(gridPosString[1]));
  				}
  			}
  		}
  	return null;
  	}
  
  /**
   * Lists every cell within the grid dimensions together with its content.
   * 
   * @return String containing debug output (one line per cell position)
   */
  public String toString()
  	{
  	String strResult = "";
  	// Every position in the enclosing rectangle is listed, column by column. Empty cells print as
  	// null, and an empty grid gives "".
  	for (int i = 0; i < getDimensionX(); i++)
  		for (int j = 0; j < getDimensionY(); j++)
  			strResult += "(" + i + "," + j + ") " + get(i,j) + "\n";
  	return strResult;
  	}
}
