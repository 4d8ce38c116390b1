/*
 * Upgrades v1 pipeline preferences to v3 by skipping the legacy-name stage and running the xmlraw
 * rename, then the termination-mode rename, on its output.
 */
package de.lanrovia.upcast.util.converter;

import de.lanrovia.util.Preferences;
import de.lanrovia.util.PreferencesFormatConverter;

/**
 * Pipeline converter.
 * <p>
 * This converter combines pipeline format conversions v1-&gt;v2 and v2-&gt;v3.
 */
public class PipelineV1ToV3Converter implements PreferencesFormatConverter {
	public PipelineV1ToV3Converter() {
	}
	
	@Override
	public boolean acceptsSource(String formatType, int formatVersion) {
		return (formatType.equals("upcast-pipeline") && formatVersion == 1);
	}
	
	@Override
	public boolean acceptsTarget(String formatType, int formatVersion) {
		return (formatType.equals("upcast-pipeline") && formatVersion == 3);
	}
	
	@Override
	public Preferences convert(Preferences source, String formatType, int formatVersion) {
		// Only upcast-pipeline v3 is accepted as a target; otherwise null is returned and no stage
		// touches the source.
		if (!acceptsTarget(formatType, formatVersion)) return null;
		Preferences intermediate = null;
		// Each stage checks only the requested target, not the version stored on its input.
		intermediate = new XmlRawRenameConverter().convert(source,"upcast-pipeline",2);
		return new TerminationModeConverter().convert(intermediate,"upcast-pipeline",3);
	}
}
