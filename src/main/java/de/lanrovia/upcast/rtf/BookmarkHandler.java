package de.lanrovia.upcast.rtf;

import de.lanrovia.upcast.modules.impl.RTFImporter;

import java.util.TreeMap;

/*******************************************************************************
 * provides a consistent handling of RTF bookmarks
 * 
 ********************************************************************************
 */
public class BookmarkHandler
	{

	/** pointer to our associated RTFImporter instance */
	RTFImporter importer = null;

	/** the collected bookmarks */
	TreeMap bookmarks = new TreeMap();

	/** stale references will be stored here */
	TreeMap staleReferences = new TreeMap();

	/**************************************************************************
	 * constructor, taking the parent importer object
	 * 
	 * @param parentImporter
	 **************************************************************************
	 */
	public BookmarkHandler(RTFImporter parentImporter)
		{
		importer = parentImporter;
		}


	/**************************************************************************
	 * dumps this instance's current status to a human-readable string; this is
	 * useful for debugging purposes
	 **************************************************************************
	 */
	public String toString()
		{
		// Builds a debug dump with the counts and contents of both maps. Since the maps are
		// TreeMaps, the contents are listed in key order.
		StringBuffer buf = new StringBuffer();

		// header
		buf.append("##### BookmarkHandler dump: #####\n");

		// bookmarks count
		buf.append("- collected bookmarks: " + bookmarks.size() + "\n");

		// stale references
		buf.append("- stale references   : " + staleReferences.size() + "\n");

		// bookmarks content
		buf.append("Bookmarks list: " + bookmarks.toString() + "\n");

		// stale references content
		buf.append("Stale references list: " + staleReferences.toString() + "\n");

		// footer
		buf.append("#################################\n");

		return buf.toString();
		}

	}
