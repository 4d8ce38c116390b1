package de.lanrovia.upcast.util.converter;

import de.lanrovia.util.Preferences;
import de.lanrovia.util.PreferencesFormatConverter;

import java.util.List;

/**
 * Pipeline converter from unversioned preferences to format v1.
 * <p>
 * This converter changes deprecated naming from workflows to the current naming for external pipelines,
 * renames <i>globalvars</i> and <i>global</i> to <i>pipelinevars</i>, <i>converter</i> to <i>pipeline</i>,
 * and the key <i>rtf</i> to <i>rtfimport</i>.
 */
public class LegacyNamesConverter implements PreferencesFormatConverter {
	public LegacyNamesConverter() {
	}
	
	@Override
	public boolean acceptsSource(String formatType, int formatVersion) {
		// Only an empty format type with a negative version counts as unversioned.
		return (formatType.equals("") && formatVersion < 0);
	}
	
	@Override
	public boolean acceptsTarget(String formatType, int formatVersion) {
		return (formatType.equals("upcast-pipeline") && formatVersion == 1);
	}
	
	@Override
	public Preferences convert(Preferences source, String formatType, int formatVersion) {
		// Returns null unless the target is upcast-pipeline v1.
		if (!acceptsTarget(formatType, formatVersion)) return null;
		Preferences result = new Preferences("upcast-pipeline", 1);
		List<?> pkeys = source.findPreferences(null);
		for (Object _pkey : pkeys) {
			String pkey = _pkey.toString();
			String npkey = pkey;
			// Branch order matters: globalvars must be tested before global, or it would become
			// pipelinevarsvars.
			if (pkey.indexOf("condworkflow") >= 0) npkey = pkey.replaceFirst("condworkflow","extpipeline");
			else if (pkey.indexOf("globalvars") >= 0) npkey = pkey.replaceFirst("globalvars","pipelinevars");
			else if (pkey.indexOf("global") >= 0) npkey = pkey.replaceFirst("global","pipelinevars");
			else if (pkey.indexOf("converter") >= 0) npkey = pkey.replaceFirst("converter","pipeline");
			else if (pkey.equals("rtf")) npkey = "rtfimport";
			// Only one rename applies per key, on its first occurrence; rtf is renamed only as an
			// exact key.
			result.setPreference(npkey,source.getPreference(pkey,null));
		}
		// Replaces the version set in the constructor with the requested target.
		result.setFormatType(formatType);
		result.setFormatVersion(formatVersion);
		return result;
	}
}
