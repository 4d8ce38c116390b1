/*
 * Upgrades unversioned pipeline preferences straight to format v2 by running LegacyNamesConverter
 * and then XmlRawRenameConverter, each stage reading the previous result and building a new
 * Preferences object.
 */
package de.lanrovia.upcast.util.converter;

import de.lanrovia.util.Preferences;
import de.lanrovia.util.PreferencesFormatConverter;

/**
 * Pipeline converter.
 * <p>
 * This converter combines pipeline format conversions None-&gt;v1 and v1-&gt;v2.
 */
public class PipelineV0ToV2Converter implements PreferencesFormatConverter {
	public PipelineV0ToV2Converter() {
	}
	
	@Override
	public boolean acceptsSource(String formatType, int formatVersion) {
		return (formatType.equals("") && formatVersion < 0);
	}
	
	@Override
	public boolean acceptsTarget(String formatType, int formatVersion) {
		return (formatType.equals("upcast-pipeline") && formatVersion == 2);
	}
	
	@Override
	public Preferences convert(Preferences source, String formatType, int formatVersion) {
		// Any target other than upcast-pipeline v2 yields null before either stage runs.
		if (!acceptsTarget(formatType, formatVersion)) return null;
		Preferences intermediate = null;
		// The order matters because the xmlraw rename sees keys already renamed by the legacy
		// stage: globalxmlraw becomes pipelinevarsxmlraw, then pipelinevarsxmlexport.
		intermediate = new LegacyNamesConverter().convert(source,"upcast-pipeline",1);
		return new XmlRawRenameConverter().convert(intermediate,"upcast-pipeline",2);
	}
}
