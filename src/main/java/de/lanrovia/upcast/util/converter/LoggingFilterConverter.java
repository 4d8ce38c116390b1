package de.lanrovia.upcast.util.converter;

import de.lanrovia.msg.Msg;
import de.lanrovia.util.Preferences;
import de.lanrovia.util.PreferencesFormatConverter;
import de.lanrovia.util.Utility;
import de.lanrovia.util.log.LogEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Pipeline converter from format v3 to v4.
 * <p>
 * This converter replaces the <i>LoggingLevel</i>, <i>LoggingIncludeIDs</i>, and <i>LoggingExcludeIDs</i>
 * preferences with a single <i>LogFilterSpec</i> preference. The include and exclude entries are dropped.
 */
public class LoggingFilterConverter implements PreferencesFormatConverter {
	public LoggingFilterConverter() {
	}
	
	@Override
	public boolean acceptsSource(String formatType, int formatVersion) {
		return (formatType.equals("upcast-pipeline") && formatVersion == 3);
	}
	
	@Override
	public boolean acceptsTarget(String formatType, int formatVersion) {
		return (formatType.equals("upcast-pipeline") && formatVersion == 4);
	}
	
	@Override
	public Preferences convert(Preferences source, String formatType, int formatVersion) {
		// Returns null for any target other than upcast-pipeline v4.
		if (!acceptsTarget(formatType, formatVersion)) return null;
		Preferences result = new Preferences("upcast-pipeline", 3);
		List<?> pkeys = source.findPreferences(null);
		for (Object _pkey : pkeys) {
			String pkey = _pkey.toString();
			// The suffix after the last section sign is the key's own name; with no section sign
			// the whole key is the suffix and the prefix is empty.
			String matchx = pkey.substring(pkey.lastIndexOf('§') + 1);
			// For example, a key of the form prefix§LoggingLevel gives the prefix ending in the
			// section sign, so sibling keys can be built from it.
			String keyx = pkey.substring(0,pkey.length() - matchx.length());
			Object pvalue = source.getPreference(pkey,null);
			if (matchx.equals("LoggingLevel")) {
				// A missing level defaults to the name of level -2, which buildLogFilterSpec maps
				// to inherit.
				String matchLoggingLevel = source.getPreferenceAsString(pkey,LogEvent.getLevelName(-2));
				// Include and exclude lists are read from the source under the same prefix, even
				// though those entries are themselves dropped.
				String matchLoggingIncludeIDs = source.getPreferenceAsString(keyx + "LoggingIncludeIDs","");
				String matchLoggingExcludeIDs = source.getPreferenceAsString(keyx + "LoggingExcludeIDs","");
				String logFilterSpec = buildLogFilterSpec(matchLoggingLevel,matchLoggingIncludeIDs,matchLoggingExcludeIDs);
				// An include or exclude list with no LoggingLevel entry under its prefix is lost
				// without a LogFilterSpec.
				result.setPreference(keyx + "LogFilterSpec",logFilterSpec);
			}
			else if (matchx.equals("LoggingIncludeIDs")) {
				//ignore legacy logging filter entries
			}
			else if (matchx.equals("LoggingExcludeIDs")) {
				//ignore legacy logging filter entries
			}
			else {
				result.setPreference(pkey,pvalue);
			}
		}
		result.setFormatType(formatType);
		result.setFormatVersion(formatVersion);
		return result;
	}
	
	/**
	 * Builds a space-separated spec such as "ERROR +12 +40 -7": the level, then include ids with a
	 * plus, then exclude ids with a minus.
	 */
	private String buildLogFilterSpec(String matchLoggingLevel, String matchLoggingIncludeIDs, String matchLoggingExcludeIDs) {
		StringBuffer logFilterSpec = new StringBuffer();
		// Level -2 short-circuits to inherit, and include or exclude ids are then ignored.
		if (LogEvent.getLevelId(matchLoggingLevel) == -2) return "inherit";
		logFilterSpec.append(matchLoggingLevel + " ");
		List<Integer> lids = new ArrayList<Integer>();
		String[] mids = Utility.resolveArgumentString(matchLoggingIncludeIDs,null);
		for (int z = 0; z < mids.length; z++) {
			try {
				int lid = Msg.getMessageId(mids[z]);
				// unknown message names are taken as numeric ids
				if (lid == -190) lid = Integer.parseInt(mids[z]);
				logFilterSpec.append("+" + lid + " ");
			}
			catch (Exception ignored) {}
		}
		mids = Utility.resolveArgumentString(matchLoggingExcludeIDs,null);
		for (int z = 0; z < mids.length; z++) {
			try {
				int lid = Msg.getMessageId(mids[z]);
				if (lid == -190) lid = Integer.parseInt(mids[z]);
				logFilterSpec.append("-" + lid + " ");
			}
			catch (Exception ignored) {}
		}
		// Trims the trailing space; with no valid ids the result is the level alone.
		return logFilterSpec.toString().trim();
	}
}
