/*
 * Upgrades v2 pipeline preferences to v4 by running the termination-mode renames and then the
 * logging-filter conversion, so the logging stage reads the keys as renamed for v3.
 */
package de.lanrovia.upcast.util.converter;

import de.lanrovia.util.Preferences;
import de.lanrovia.util.PreferencesFormatConverter;

/**
 * Pipeline converter.
 * <p>
 * This converter combines pipeline format conversions v2-&gt;v3 and v3-&gt;v4.
 */
public class PipelineV2ToV4Converter implements PreferencesFormatConverter {
	public PipelineV2ToV4Converter() {
	}
	
	@Override
	public boolean acceptsSource(String formatType, int formatVersion) {
		return (formatType.equals("upcast-pipeline") && formatVersion == 2);
	}
	
	@Override
	public boolean acceptsTarget(String formatType, int formatVersion) {
		return (formatType.equals("upcast-pipeline") && formatVersion == 4);
	}
	
	@Override
	public Preferences convert(Preferences source, String formatType, int formatVersion) {
		// Null for any target but upcast-pipeline v4; neither stage runs then.
		if (!acceptsTarget(formatType, formatVersion)) return null;
		Preferences intermediate = null;
		// The v3 intermediate is passed straight on and never returned to the caller.
		intermediate = new TerminationModeConverter().convert(source,"upcast-pipeline",3);
		return new LoggingFilterConverter().convert(intermediate,"upcast-pipeline",4);
	}
}
