package de.lanrovia.upcast.rtf;

import de.lanrovia.upcast.modules.impl.RTFImporter;

import java.util.NoSuchElementException;
import java.util.TreeMap;

/**
 * Helper class for paragraph properties. This class contains a set of boolean flags keyed by numeric
 * identifiers, and it has methods to allocate new identifiers on demand.
 */
public class ParagraphProperties extends RTFDestination {

	/**
	 * The flag map.
	 */
	private TreeMap flags = new TreeMap();
	
	public ParagraphProperties(RTFImporter importer) {
		super(importer);
	}
	
	/**
	 * Sets a flag value.
	 * @param flag flag identifier
	 * @param value new flag value
	 * @return true if flag has not been registered earlier
	 */
	public boolean setFlag(int flag, boolean value) {
		// The result only tells whether the id was present before. The stored value is replaced
		// either way.
		boolean newFlag = true;
		Object flagValue = flags.get(new Integer(flag));
		if (flagValue != null) {
			newFlag = false;
		}
		flags.put(new Integer(flag), new Boolean(value));
		return newFlag;
	}
	
	/**
	 * Gets a flag value.
	 * @param flag flag identifier
	 * @return flag value
	 */
	public boolean getFlag(int flag) {
		Object flagValue = flags.get(new Integer(flag));
		if (flagValue == null) {
			// Ids that were never registered read as false.
			return false;
		}
		else {
			return ((Boolean) flagValue).booleanValue();
		}
	}
	
	/**
	 * Allocates a new flag id.
	 * @param initValue initial flag value
	 * @return allocated flag id that can be used as id for other methods
	 */
	public int allocate(boolean initValue) {
		int flag;
		try {
			// The new id is one above the highest key: keys {3, 40} give 41. An empty map starts
			// at 12345.
			flag = ((Integer) flags.lastKey()).intValue() + 1;
		}
		catch (NoSuchElementException ignore) {
			flag = 12345;
		}
		flags.put(new Integer(flag), new Boolean(initValue));
		return flag;
	}

	/**
	 * Registers the given flag with the value false and returns it, or allocates and
	 * returns a new flag if the given flag is already set.
	 * @param flag ID of RTF token that shall be checked and registered.
	 */
	public int reserve(int flag) {
		// An id registered as false is reused as it is. Only an id already set to true causes a
		// new id to be allocated.
		if (getFlag(flag)) {
			// flag already set, so allocate a new one
			return allocate(false);
		}
		else {
			setFlag(flag, false);
			return flag;
		}
	}
	
	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return flags.toString();
	}
	
}
