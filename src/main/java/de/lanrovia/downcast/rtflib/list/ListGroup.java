/*
 * Holds ListLevel entries keyed by level number for one group id, reaching the document through
 * its ListTable. toString shows levels 0 to 8, marking absent ones "<n/a>".
 */
package de.lanrovia.downcast.rtflib.list;

import de.lanrovia.downcast.rtflib.ListTable;
import de.lanrovia.downcast.rtflib.RtfDocument;
import de.lanrovia.util.sys.HostProperties;

import java.util.HashMap;

public class ListGroup
{
	/**
	 * Maps Integer level to ListLevel; putEntry replaces any entry already at that level.
	 */
	private HashMap entries = new HashMap();
	private ListTable tables = null;
	protected int groupId = -1;
	private int groupLevel;

	public ListGroup(ListTable tables, int groupId)
	{
		this.tables = tables;
		this.groupId = groupId;
	}

	public RtfDocument getDocument()
	{
		return this.tables.getDocument();
	}

	/**
	 * Returns null when no entry exists for the level.
	 */
	public ListLevel getEntry(int level)
	{
		return (ListLevel)this.entries.get(new Integer(level));
	}

	public void putEntry(int level, ListLevel listLevel)
	{
		this.entries.put(new Integer(level), listLevel);
	}

	@Override
	public String toString()
	{
		StringBuffer result = new StringBuffer();
		result.append("List group " + this.groupId + " = " + HostProperties.getLineSep());
		// Only levels 0 to 8 are printed; entries stored under other keys do not appear.
		for(int i = 0; i < 9; i++)
		{
			ListLevel level = this.getEntry(i);
			if(level != null)
				result.append("  " + i + "  " + level.toString());
			else
				result.append("  " + i + "  " + "<n/a>");
			result.append(HostProperties.getLineSep());
		}
		return result.toString();
	}

	public final int getGroupLevel()
	{
		return this.groupLevel;
	}

	public final void setGroupLevel(int groupLevel)
	{
		this.groupLevel = groupLevel;
	}
}
