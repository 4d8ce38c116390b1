/*
 * Upgrades unversioned pipeline preferences to format v4 by running all four single-step
 * converters in version order, each on the previous stage's output. The order is needed because
 * each stage matches keys by their names at its own version, so the logging stage only sees keys
 * after the legacy, xmlraw and termination renames.
 */
package de.lanrovia.upcast.util.converter;

import de.lanrovia.util.Preferences;
import de.lanrovia.util.PreferencesFormatConverter;

/**
 * Pipeline converter.
 * <p>
 * This converter combines pipeline format conversions None-&gt;v1, v1-&gt;v2, v2-&gt;v3 and v3-&gt;v4.
 */
public class PipelineV0ToV4Converter implements PreferencesFormatConverter {
	public PipelineV0ToV4Converter() {
	}
	
	@Override
	public boolean acceptsSource(String formatType, int formatVersion) {
		return (formatType.equals("") && formatVersion < 0);
	}
	
	@Override
	public boolean acceptsTarget(String formatType, int formatVersion) {
		return (formatType.equals("upcast-pipeline") && formatVersion == 4);
	}
	
	@Override
	public Preferences convert(Preferences source, String formatType, int formatVersion) {
		// Any target other than upcast-pipeline v4 yields null.
		if (!acceptsTarget(formatType, formatVersion)) return null;
		Preferences intermediate = null;
		intermediate = new LegacyNamesConverter().convert(source,"upcast-pipeline",1);
		intermediate = new XmlRawRenameConverter().convert(intermediate,"upcast-pipeline",2);
		intermediate = new TerminationModeConverter().convert(intermediate,"upcast-pipeline",3);
		return new LoggingFilterConverter().convert(intermediate,"upcast-pipeline",4);
	}
}
