/*
 * Upgrades v1 pipeline preferences to v4 through three stages in order: xmlraw to xmlexport,
 * termination-mode renames, then folding LoggingLevel and its include and exclude id lists into
 * one LogFilterSpec entry. Each stage builds a new Preferences from the previous one.
 */
package de.lanrovia.upcast.util.converter;

import de.lanrovia.util.Preferences;
import de.lanrovia.util.PreferencesFormatConverter;

/**
 * Pipeline converter.
 * <p>
 * This converter combines pipeline format conversions v1-&gt;v2, v2-&gt;v3, and v3-&gt;v4.
 */
public class PipelineV1ToV4Converter implements PreferencesFormatConverter {
	public PipelineV1ToV4Converter() {
	}
	
	@Override
	public boolean acceptsSource(String formatType, int formatVersion) {
		return (formatType.equals("upcast-pipeline") && formatVersion == 1);
	}
	
	@Override
	public boolean acceptsTarget(String formatType, int formatVersion) {
		return (formatType.equals("upcast-pipeline") && formatVersion == 4);
	}
	
	@Override
	public Preferences convert(Preferences source, String formatType, int formatVersion) {
		// Returns null for any target other than upcast-pipeline v4.
		if (!acceptsTarget(formatType, formatVersion)) return null;
		Preferences intermediate = null;
		intermediate = new XmlRawRenameConverter().convert(source,"upcast-pipeline",2);
		intermediate = new TerminationModeConverter().convert(intermediate,"upcast-pipeline",3);
		return new LoggingFilterConverter().convert(intermediate,"upcast-pipeline",4);
	}
}
