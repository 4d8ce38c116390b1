package de.lanrovia.upcast.util.converter;

import de.lanrovia.util.Preferences;
import de.lanrovia.util.PreferencesFormatConverter;

/**
 * Passthrough pipeline converter.
 * <p>
 * Accepts any source and target format and passes the given preferences through unchanged, only
 * setting the requested format type and version on them.
 */
public class PassthroughConverter implements PreferencesFormatConverter {
	public PassthroughConverter() {
	}
	
	@Override
	public boolean acceptsSource(String formatType, int formatVersion) {
		return true;
	}
	
	@Override
	public boolean acceptsTarget(String formatType, int formatVersion) {
		return true;
	}
	
	@Override
	public Preferences convert(Preferences source, String formatType, int formatVersion) {
		// The source object itself is modified and returned, so the caller's instance carries the
		// new format type and version afterwards.
		source.setFormatType(formatType);
		source.setFormatVersion(formatVersion);
		// No key or value is touched; only the format metadata changes.
		return source;
	}
}
