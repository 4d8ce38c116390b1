/*
 * Collects a section's column settings: column count, spacing, an equal-width flag, and per-column
 * widths and spaces kept in Hashtables keyed by column number.
 */
package de.lanrovia.upcast.rtf;

import de.lanrovia.upcast.modules.impl.RTFImporter;

import java.util.Hashtable;

public class RTFColumnSpec
{
	private int currentColumn=0;
	private int columnCount=1;
	private boolean equalWidth=false;
	private int spacing=720; // default=1/2 inch
	private Hashtable widths=null;
	private Hashtable spaces=null;
	private RTFImporter importer=null;
	
	public RTFColumnSpec(RTFImporter importer)
	{
		this.importer=importer;
		this.widths=new Hashtable();
		this.spaces=new Hashtable();
	}
	
	public int getCurrentColumn()
	{
		return currentColumn; 
	}

	public void setCurrentColumn(int currentColumn)
	{
		this.currentColumn=currentColumn; 
	}

	public int getColumnCount()
	{
		return columnCount; 
	}

	/**
	 * With autoMode the per-column widths and spaces are replaced by empty tables; without it, the
	 * earlier entries are kept.
	 */
	public void setColumnCount(int columnCount,boolean autoMode)
	{
		this.columnCount=columnCount; 
		if(autoMode)
		{
			this.widths=new Hashtable();
			this.spaces=new Hashtable();
		}
	}

	public int getSpacing()
	{
		return spacing; 
	}

	public void setSpacing(int spacing)
	{
		this.spacing=spacing; 
	}

	
	public boolean isEqualWidth()
	{
		return this.equalWidth; 
	}

	public void setEqualWidth(boolean equalWidth)
	{
		this.equalWidth=equalWidth; 
	}
	
	/**
	 * Returns -1 when no width was recorded for num, because the cast of the missing entry fails
	 * and the exception is caught.
	 */
	public int getColumnWidth(int num)
	{
		try
		{
			return ((Integer)widths.get(new Integer(num))).intValue();
		}
		catch(Exception e)
		{
			return -1;
		}
	}
	
	/**
	 * A repeated num overwrites the earlier width.
	 */
	public void setColumnWidth(int num, int width)
	{
		widths.put(new Integer(num),new Integer(width));
	}

	/**
	 * Records the space for the given column; setColumnCount with autoMode discards earlier
	 * entries.
	 */
	public void setColumnSpace(int num, int width)
	{
		spaces.put(new Integer(num),new Integer(width));
	}
	
	public String toCss(int source,int dest)
	{
		return "/* column spec CSS rendering not yet implemented */";
	}
	
	public String toString()
	{
		return toCss(5,0);
	}
}
