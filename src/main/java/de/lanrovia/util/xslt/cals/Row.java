/*
 * Represents one table row: its attributes come from the row element and its entries are kept in
 * the order they are added.
 */
package de.lanrovia.util.xslt.cals;

import de.lanrovia.util.xslt.cals.model.TableSection;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class Row extends ElementNode
{
	/**
	 * Holds Entry2 objects; getEntries returns this live list, not a copy.
	 */
	List entries = new ArrayList();

	public Row(TableSection section, Attributes attr) {
		super(section);
		readAttributes(attr);
	}

	public List getEntries()
	{
		return entries;
	}

	public void addEntry(Entry2 entry)
	{
		entries.add(entry);
	}

	public Entry2 getEntry(int pos)
	{
		return (Entry2) entries.get(pos);
	}

}
