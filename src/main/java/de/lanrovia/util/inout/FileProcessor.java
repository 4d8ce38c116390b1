/*
 * Callback base class that handles one DiskFile and returns a boolean result.
 */
package de.lanrovia.util.inout;

public abstract class FileProcessor {
	public abstract boolean process(DiskFile discFile);

}
