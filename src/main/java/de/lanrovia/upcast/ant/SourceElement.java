package de.lanrovia.upcast.ant;

import de.lanrovia.util.inout.DiskFile;

import java.util.ArrayList;

import org.apache.tools.ant.DirectoryScanner;
import org.apache.tools.ant.taskdefs.MatchingTask;

/**
 * Class representing the ant task element <source>.
 */
public class SourceElement extends MatchingTask {

	/**
	 * Holds local paths, absolute when they come from a scan, as given when they come from the
	 * file attribute.
	 */
	private ArrayList<String> sourceFiles = new ArrayList<>();
	private String dir = null;
	private String file = null;
	
	/**
	 * Constructor.
	 */
	public SourceElement() {
		super();
	}

	/**
	 * Collects the source file paths, which other ant task elements
	 * then read using getSourceFiles().
	 */
	public void build() {

		if (file != null) {
			// A file attribute is taken as given, without checking it exists or resolving it; dir
			// and patterns are ignored.
			sourceFiles.add(file);
		}
		else {
			
			// Unlike the encodings scan, this one runs even without selectors, so by default it
			// includes every file under the base directory.
			DirectoryScanner ds = getDirectoryScanner((dir != null ? new DiskFile(dir).getFile() : getProject().getBaseDir()));
			String[] files = ds.getIncludedFiles();
			String basedir = ds.getBasedir().getAbsolutePath();
			basedir = new DiskFile(basedir).getPathOnly().toLocalPathString();	// cut terminating '/'
			// Restores exactly one trailing separator so the relative names below can be appended
			// directly.
			basedir = DiskFile.makePathString(basedir);
			
			// Each call appends to the list without clearing it, so building twice duplicates
			// every source file.
			for (int i = 0; i < files.length; i++) {
				sourceFiles.add(new DiskFile(basedir + files[i]).toLocalPathString());
			}
		}
	}

	/**
	 * Returns the ArrayList containing the source file paths.
	 * @return ArrayList containing the source absolute filenames
	 */
	public ArrayList<String> getSourceFiles() {
		return sourceFiles;
	}

	/**
	 * Used by ANT to set the <b>dir</b> attribute of this element.
	 * Attention! <b>dir</b> is the name of an element attribute, not the name
	 * of an element!
	 * @param dir directory of the source files
	 */
	public void setDir(String dir) {
		this.dir = dir;
	}

	/**
	 * Used by ANT to set the <b>file</b> attribute of this element.
	 * Attention! <b>file</b> is the name of an element attribute, not the name
	 * of an element!
	 * @param file path of a single source file
	 */
	public void setFile(String file) {
		this.file = file;
	}
}
