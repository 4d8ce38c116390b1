/*
 * Upgrades unversioned pipeline preferences to format v3 by chaining three stages: legacy names
 * for v1, xmlraw to xmlexport for v2, and termination-mode renames for v3. Each stage reads the
 * prior result and returns a new Preferences stamped with its own version.
 */
package de.lanrovia.upcast.util.converter;

import de.lanrovia.util.Preferences;
import de.lanrovia.util.PreferencesFormatConverter;

/**
 * Pipeline converter.
 * <p>
 * This converter combines pipeline format conversions None-&gt;v1, v1-&gt;v2, and v2-&gt;v3.
 */
public class PipelineV0ToV3Converter implements PreferencesFormatConverter {
	public PipelineV0ToV3Converter() {
	}
	
	@Override
	public boolean acceptsSource(String formatType, int formatVersion) {
		return (formatType.equals("") && formatVersion < 0);
	}
	
	@Override
	public boolean acceptsTarget(String formatType, int formatVersion) {
		return (formatType.equals("upcast-pipeline") && formatVersion == 3);
	}
	
	@Override
	public Preferences convert(Preferences source, String formatType, int formatVersion) {
		// Requests for anything other than upcast-pipeline v3 return null before any stage runs.
		if (!acceptsTarget(formatType, formatVersion)) return null;
		Preferences intermediate = null;
		intermediate = new LegacyNamesConverter().convert(source,"upcast-pipeline",1);
		intermediate = new XmlRawRenameConverter().convert(intermediate,"upcast-pipeline",2);
		return new TerminationModeConverter().convert(intermediate,"upcast-pipeline",3);
	}
}
