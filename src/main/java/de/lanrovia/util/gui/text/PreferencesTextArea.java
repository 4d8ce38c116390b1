package de.lanrovia.util.gui.text;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;

import de.lanrovia.util.Preferences;

/**
 * A text area that follows the editor settings of the preferences (the "Editor" tab of the
 * preferences dialog): bracket matching and closing, auto-indent, hyperlinks, mark occurrences,
 * visible whitespace, tabs as spaces and tab width.
 */
public class PreferencesTextArea extends RSyntaxTextArea {

	public PreferencesTextArea(Preferences prefs) {
		// Read only here; later preference changes reach only text areas created afterwards.
		setCloseCurlyBraces(prefs.getPreferenceAsBoolean("EditorAutoBalance", true));
		setBracketMatchingEnabled(prefs.getPreferenceAsBoolean("EditorShowMatchingBrackets", true));
		setAutoIndentEnabled(prefs.getPreferenceAsBoolean("EditorAutoIndent", true));
		setHyperlinksEnabled(prefs.getPreferenceAsBoolean("EditorEnableHyperlinks", false));
		setMarkOccurrences(prefs.getPreferenceAsBoolean("EditorMarkOccurrences", false));
		setWhitespaceVisible(prefs.getPreferenceAsBoolean("EditorShowInvisibles", false));
		setTabsEmulated(prefs.getPreferenceAsBoolean("EditorTabAsSpaces", false));
		setTabSize(prefs.getPreferenceAsInt("EditorTabWidth", 4));
	}
}
