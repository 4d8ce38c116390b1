/*
 * Combines several file filters into one that accepts a file when any member accepts it, usable
 * both as a Swing FileFilter and as a java.io.FilenameFilter.
 */
package de.lanrovia.util.inout;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Vector;

import javax.swing.filechooser.FileFilter;

public class CombinedFileFilter
	extends javax.swing.filechooser.FileFilter
	implements java.io.FilenameFilter
{

	/**
	 * A null or empty vector makes the filter accept every file; acceptAll is fixed here from the
	 * size at construction time.
	 */
	public CombinedFileFilter(Vector filters) {
		this.filters = filters;
		if (this.filters == null) {
			this.filters = new Vector();
		}
		if (this.filters.size() < 1) {
			this.acceptAll = true;
		}
		else {
			this.acceptAll = false;
		}
	}



	// Accepts a file if any of the combined filters accepts it (or if there are no filters).
	@Override
	public boolean accept(File f) {
		// Bitwise OR does not short-circuit, so every member filter is asked even after one
		// accepts; each element must be a FileFilter or the cast throws.
		boolean retVal = acceptAll;

		for (int i=0; i<filters.size(); i++) {
			retVal = retVal | ((FileFilter)filters.elementAt(i)).accept(f);
		}
		return retVal;
	}

	@Override
	public boolean accept(File dir, String filename) {
		boolean retVal = acceptAll;

		for (int i=0; i<filters.size(); i++) {
			// For this overload each element must also implement FilenameFilter, else the cast
			// throws ClassCastException.
			retVal = retVal | ((FilenameFilter)filters.elementAt(i)).accept(dir,filename);
		}
		return retVal;

	}


	// The description of this filter
	@Override
	public String getDescription() {
		return "Supported file types";
	}


	private Vector filters;
	private boolean acceptAll = false;

}
