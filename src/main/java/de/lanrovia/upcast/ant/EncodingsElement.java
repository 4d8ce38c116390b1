package de.lanrovia.upcast.ant;

import de.lanrovia.util.inout.DiskFile;
import de.lanrovia.util.markup.XMLTools;

import java.util.ArrayList;

import org.apache.tools.ant.DirectoryScanner;
import org.apache.tools.ant.taskdefs.MatchingTask;

/**
 * Class representing the ant task element <encodings>.
 */
public class EncodingsElement extends MatchingTask implements AntTaskElement {

	private ArrayList encodings = new ArrayList();
	private String dir = null;
	private String file = null;

	public EncodingsElement() {
		super();
	}

	/**
	 * Collects the URLs of the encoding files.
	 */
	public void build() {

		// A file attribute takes precedence; dir and any include or exclude patterns are then
		// ignored.
		if (file != null) {
			encodings.add(new DiskFile(file).toURLString());
		}
		else {

			// Without a dir attribute the scan starts at the project base directory.
			DirectoryScanner ds = getDirectoryScanner((dir != null ? new DiskFile(dir).getFile() : getProject().getBaseDir()));

			// With no selectors or patterns nothing is collected, so a dir attribute alone yields no
			// encodings.
			if (hasSelectors() || fileset.hasPatterns()) {

				String[] files = ds.getIncludedFiles();
				String basedir = ds.getBasedir().getAbsolutePath();
				// The trailing separator is cut and then restored by makePathString, so relative
				// names can be appended directly.
				basedir = new DiskFile(basedir).getPathOnly().toLocalPathString();
				basedir = DiskFile.makePathString(basedir);
				
				for (int i = 0; i < files.length; i++) {
					encodings.add(new DiskFile(basedir + files[i]).toURLString());
				}
			}
		}
	}

	/**
	 * @see de.lanrovia.upcast.ant.AntTaskElement#render(java.lang.StringBuffer)
	 */
	public void render(final StringBuffer buff) {

		buff.append("<encodings>");
		ArrayList encodings = getEncodings();
		for (int i = 0; i < encodings.size(); i++) {
			buff.append(
				"<encoding url=\"" + XMLTools.makePCDATAAttr_XML(encodings.get(i).toString()) + "\" />");
		}
		buff.append("</encodings>");
	}

	public ArrayList getEncodings() {
		// Every call rebuilds and appends to the same list, so calling this twice duplicates all
		// entries.
		build();
		return encodings;
	}

	/**
	 * Used by ANT to set the <b>dir</b> attribute of this element.
	 * @param dir directory of the encoding files
	 */
	public void setDir(final String dir) {
		this.dir = dir;
	}

	public void setFile(final String file) {
		this.file = file;
	}

}
