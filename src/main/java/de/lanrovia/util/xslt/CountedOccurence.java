/*
 * Keeps process-wide counts of how often each string occurs, grouped under a category key, in a
 * static two-level sorted map. The put method increments a count, and get, getDifferentValueCount
 * and getValues read the counts back. The report methods write one key, or every key, to UTF-8
 * text files. Every reader creates an empty store for an unknown key, so a read alone makes that
 * key show up in reportAll.
 */
package de.lanrovia.util.xslt;

import de.lanrovia.upcast.upl.val.UPLList;
import de.lanrovia.upcast.upl.val.UPLNumeric;
import de.lanrovia.upcast.upl.val.UPLString;
import de.lanrovia.util.inout.DiskFile;
import de.lanrovia.util.inout.OutputProxy;
import de.lanrovia.util.sys.HostProperties;

import java.io.Writer;
import java.util.TreeMap;

public class CountedOccurence {
	/**
	 * The outer map goes from category key to an inner map, and the inner map goes from string to
	 * count; TreeMap makes getValues and the reports iterate in natural String order.
	 */
	public static TreeMap<String, TreeMap<String, Integer>> countedOccurenceKeyMap = new TreeMap<String, TreeMap<String, Integer>>();

	public static void clearStorage() {
		// Replaces the whole outer map, so every key disappears instead of being left as an empty
		// store.
		countedOccurenceKeyMap = new TreeMap<String, TreeMap<String, Integer>>();
	}

	public static void clearStorage(String key) {
		// Resets one key to an empty store while keeping the key registered, so reportAll still
		// writes a file for it with 0 entries.
		TreeMap<String, Integer> keyStore =  new TreeMap<String, Integer>();
		countedOccurenceKeyMap.put(key, keyStore);
	}

	public static void put(String key, String actStr) {

		// A first put for a key creates its store lazily.
		TreeMap<String, Integer> keyStore = countedOccurenceKeyMap.get(key);
		Integer value = 0;
		if (keyStore == null) {
			clearStorage(key);
			keyStore = countedOccurenceKeyMap.get(key);
		}

		// Aktuellen Wert holen
		value = keyStore.get(actStr);
		if (value == null) {
			// Sonst erster Eintrag
			value = 0;
		}
		// Calling put("tag","b") twice leaves the count for "b" under "tag" at 2.
		keyStore.put(actStr, value + 1);

	}

	/**
	 * get occurence count
	 * @param key
	 * @param actStr
	 * @return
	 */
	public static int get(String key, String actStr) {
		// An unknown key or string reads as 0, but the unknown key is registered as a side effect.
		TreeMap<String, Integer> keyStore = countedOccurenceKeyMap.get(key);
		Integer value = 0;
		if (keyStore == null) {
			clearStorage(key);
			keyStore = countedOccurenceKeyMap.get(key);
		}

		value = keyStore.get(actStr);
		if (value == null) {
			value = 0;
		}

		return (int) value;
	}

	/**
	 * get occurence count
	 * @param key
	 * @param actStr
	 * @return
	 */
	public static UPLNumeric get(UPLString key, UPLString actStr) {
		return new UPLNumeric(get(key.getAsString(), actStr.getAsString()));
	}
	
	/**
	 * get number of different values
	 * @param key
	 * @return
	 */
	public static int getDifferentValueCount(String key) {
		TreeMap<String, Integer> keyStore = countedOccurenceKeyMap.get(key);
		Integer value = 0;
		if (keyStore == null) {
			clearStorage(key);
			keyStore = countedOccurenceKeyMap.get(key);
		}
		// Counts distinct strings, not puts: the puts a, a, b give 2.
		value = keyStore.size();
		if (value == null) {
			value = 0;
		}

		return value;
	}
	
	/**
	 * get number of different values
	 * @param key
	 * @return
	 */
	public static UPLNumeric getDifferentValueCount(UPLString key) {
		return new UPLNumeric(getDifferentValueCount(key.getAsString()));
	}

	/**
	 * get values in order
	 * @param key
	 * @return
	 */
	public static UPLList getValues(UPLString key) {
		TreeMap<String, Integer> keyStore = countedOccurenceKeyMap.get(key.getAsString());

		if (keyStore == null) {
			clearStorage(key.getAsString());
			keyStore = countedOccurenceKeyMap.get(key.getAsString());
		}

		int count = keyStore.size();
		if (count == 0) {
			count = 0;
		}

		// Keys come back in ascending compareTo order, so "B" comes before "a".
		return new UPLList(keyStore.keySet());
	}

	/**
	 * report all to a directory
	 * @param dir
	 */
	public static void reportAll(UPLString dir) {
		reportAll(dir.getAsString());
	}
	
	/**
	 * report all to a directory
	 * @param dir
	 */
	public static void reportAll(String dir) {

		TreeMap<String, Integer> keyStore = null;

		for (String actKey: countedOccurenceKeyMap.keySet()) {
			keyStore = countedOccurenceKeyMap.get(actKey);
			// Each file is named after its key and its distinct-value count: with dir "out" and
			// key "tags" holding 3 strings, the file is out, the separator, then "tags 3.txt".
			report(dir + HostProperties.getDirSep() + actKey + " " +keyStore.size() + ".txt" , actKey);
		}
	}

	/**
	 * report to a file
	 * @param fName
	 * @param key
	 */
	public static void report(UPLString fName, UPLString key) {
		report(fName.getAsString(), key.getAsString());
	}
	
	/**
	 * report to a file
	 * @param fName
	 * @param key
	 */
	public static void report(String fName, String key) {

		// Unlike the readers, this does not create a store, so an unknown key gets a file with
		// only the header.
		TreeMap<String, Integer> keyStore = countedOccurenceKeyMap.get(key);

		try {
			DiskFile outputFile = new DiskFile(fName);
			outputFile.ensurePath();
			OutputProxy out = new OutputProxy(outputFile);

			Writer fileWriter = out.getCharacterStream("UTF-8");
			fileWriter.write("report for: " + key + "\n\n");

			if (keyStore != null) {
				for (String actKey : keyStore.keySet()) {
					// Pads the count with spaces and cuts it to 7 characters: 12 becomes "12"
					// followed by five spaces, and a count with more than 7 digits is truncated.
					fileWriter.write("count: " + (keyStore.get(actKey) + "       ").substring(0,7) + "  : '" + actKey + "'\n");
				}
			}
			out.close();

		} catch (Exception ex) {
			// Failures are only printed, and the caller gets no indication of them.
			System.out.println("ERROR:" + ex.getMessage());
		}
	}
}
