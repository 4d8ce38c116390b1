package de.lanrovia.util.gui.text;

import de.lanrovia.util.Preferences;

/** An editor for UPL code: the "text/upl" syntax style with the editor settings of the preferences. */
public class CodeTextArea extends PreferencesTextArea {

	public CodeTextArea(Preferences prefs) {
		super(prefs);
		// The preference settings are applied by the super constructor before this style is set.
		setSyntaxEditingStyle("text/upl");
	}
}
