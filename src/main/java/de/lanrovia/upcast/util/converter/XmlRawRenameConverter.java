/*
 * Produces a v2 copy of the given preferences in which the first xmlraw in each key becomes
 * xmlexport, with values carried over unchanged. The source is only read; a new Preferences is
 * filled and stamped.
 */
package de.lanrovia.upcast.util.converter;

import de.lanrovia.util.Preferences;
import de.lanrovia.util.PreferencesFormatConverter;

import java.util.List;

/**
 * Pipeline converter from format v1 to v2.
 * <p>
 * This converter renames preference keys containing <i>xmlraw</i> to <i>xmlexport</i>.
 */
public class XmlRawRenameConverter implements PreferencesFormatConverter {
	public XmlRawRenameConverter() {
	}
	
	@Override
	public boolean acceptsSource(String formatType, int formatVersion) {
		return (formatType.equals("upcast-pipeline") && formatVersion == 1);
	}
	
	@Override
	public boolean acceptsTarget(String formatType, int formatVersion) {
		return (formatType.equals("upcast-pipeline") && formatVersion == 2);
	}
	
	@Override
	public Preferences convert(Preferences source, String formatType, int formatVersion) {
		if (!acceptsTarget(formatType, formatVersion)) return null;
		Preferences result = new Preferences("upcast-pipeline", 2);
		List<?> pkeys = source.findPreferences(null);
		for (Object _pkey : pkeys) {
			String pkey = _pkey.toString();
			String npkey = pkey;
			// replaceFirst takes a regex, but xmlraw has no special characters, so it matches
			// literally; a.xmlraw.b.xmlraw becomes a.xmlexport.b.xmlraw.
			if (pkey.indexOf("xmlraw") >= 0) npkey = pkey.replaceFirst("xmlraw","xmlexport");
			result.setPreference(npkey,source.getPreference(pkey,null));
		}
		// These repeat the constructor's values, since acceptsTarget has already limited them to
		// upcast-pipeline v2.
		result.setFormatType(formatType);
		result.setFormatVersion(formatVersion);
		return result;
	}
}
