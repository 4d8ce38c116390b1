package de.lanrovia.upcast.util.converter;

import de.lanrovia.util.Preferences;
import de.lanrovia.util.PreferencesFormatConverter;

import java.util.List;

/**
 * Pipeline converter from format v2 to v3.
 * <p>
 * This converter renames preferences to change the naming of termination modes. Keys containing
 * <i>ModuleTerminationMode</i>, <i>PipelineErrorDialog</i>, or <i>WorkflowErrorDialog</i> become
 * <i>FinalizationMode</i>; keys containing <i>ModuleTerminationCustomcode</i> or <i>CustomErrorDialogCode</i>
 * become <i>FinalizationCode</i>; <i>ModuleInitializationCustomcode</i> becomes <i>InitializationCode</i>.
 * For renamed <i>ModuleTerminationMode</i> entries, the values <i>terminate-custom</i>, <i>terminate-fatal</i>,
 * <i>terminate-error</i>, and <i>terminate-warning</i> are replaced by <i>custom</i>, <i>signal-fatal</i>,
 * <i>signal-error</i>, and <i>signal-warning</i>.
 */
public class TerminationModeConverter implements PreferencesFormatConverter {
	public TerminationModeConverter() {
	}
	
	@Override
	public boolean acceptsSource(String formatType, int formatVersion) {
		return (formatType.equals("upcast-pipeline") && formatVersion == 2);
	}
	
	@Override
	public boolean acceptsTarget(String formatType, int formatVersion) {
		return (formatType.equals("upcast-pipeline") && formatVersion == 3);
	}
	
	@Override
	public Preferences convert(Preferences source, String formatType, int formatVersion) {
		// Returns null for any target other than upcast-pipeline v3.
		if (!acceptsTarget(formatType, formatVersion)) return null;
		// The version given here is replaced with the requested one before returning.
		Preferences result = new Preferences("upcast-pipeline", 2);
		List<?> pkeys = source.findPreferences(null);
		for (Object _pkey : pkeys) {
			String pkey = _pkey.toString();
			String npkey = pkey;
			// A null value under a ModuleTerminationMode key would throw when its value is
			// compared.
			Object pvalue = source.getPreference(pkey,null);
			// The branches are tested in order and at most one rename applies per key, replacing
			// only its first occurrence.
			if (pkey.indexOf("ModuleTerminationMode") >= 0) {
				npkey = pkey.replaceFirst("ModuleTerminationMode","FinalizationMode");
				// Values other than these four are copied unchanged; PipelineErrorDialog and
				// WorkflowErrorDialog values are never mapped.
				if (pvalue.toString().equals("terminate-custom")) pvalue = "custom";
				else if (pvalue.toString().equals("terminate-fatal")) pvalue = "signal-fatal";
				else if (pvalue.toString().equals("terminate-error")) pvalue = "signal-error";
				else if (pvalue.toString().equals("terminate-warning")) pvalue = "signal-warning";
			}
			else if (pkey.indexOf("ModuleTerminationCustomcode") >= 0) {
				npkey = pkey.replaceFirst("ModuleTerminationCustomcode","FinalizationCode");
			}
			else if (pkey.indexOf("ModuleInitializationCustomcode") >= 0) {
				npkey = pkey.replaceFirst("ModuleInitializationCustomcode","InitializationCode");
			}
			else if (pkey.indexOf("PipelineErrorDialog") >= 0) {
				npkey = pkey.replaceFirst("PipelineErrorDialog","FinalizationMode");
			}
			else if (pkey.indexOf("WorkflowErrorDialog") >= 0) {
				npkey = pkey.replaceFirst("WorkflowErrorDialog","FinalizationMode");
			}
			else if (pkey.indexOf("CustomErrorDialogCode") >= 0) {
				npkey = pkey.replaceFirst("CustomErrorDialogCode","FinalizationCode");
			}
			// If two source keys rename to the same new key, the one iterated last wins.
			result.setPreference(npkey,pvalue);
		}
		result.setFormatType(formatType);
		result.setFormatVersion(formatVersion);
		return result;
	}
}
