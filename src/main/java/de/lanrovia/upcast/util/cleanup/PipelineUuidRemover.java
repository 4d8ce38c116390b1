/*
 * Strips the PipelineUUID entry from files with the ucdoc extension. The file is read into a
 * Preferences object, the pipeline/1/PipelineUUID path is removed, and the result is written back
 * over the same file.
 */
package de.lanrovia.upcast.util.cleanup;

import de.lanrovia.util.Preferences;
import de.lanrovia.util.inout.DiskFile;
import de.lanrovia.util.inout.FileProcessor;
import de.lanrovia.util.inout.InputProxy;
import de.lanrovia.util.inout.OutputProxy;

/**
 * Removes the PipelineUUID from .ucdoc files.
 */
public class PipelineUuidRemover extends FileProcessor {

	public PipelineUuidRemover() {
	}

	public boolean process(DiskFile file) {

		if (file.getExtension().equals("ucdoc"))
			try {
				Preferences prefs = new Preferences("upcast-pipeline", 4);

				if (! prefs.read(new InputProxy(file)))
					return false;
				prefs.removePreference(Preferences.calcPathFromComponents(new String[] {"pipeline", "1", "PipelineUUID"}));

				return prefs.write(new OutputProxy(file));
			} catch (Exception e) {
			}
			// Other extensions and any exception thrown while reading or writing end here with
			// false.
			return false;
	}

}
