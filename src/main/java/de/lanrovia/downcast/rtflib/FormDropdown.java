/*
 * Writes a dropdown form field: the entries are gathered from its ChoiceList children and written
 * as \ffl groups, and the default and selected values become indexes into that list. It keeps the
 * selected value of FormCheckbox and the field frame of FormText, overriding keyword, \fftype 2,
 * options and result.
 */
package de.lanrovia.downcast.rtflib;

import de.lanrovia.util.UpcastException;

import java.io.IOException;
import java.io.Writer;
import java.util.Stack;

/**
 * An RTF dropdown form field (FORMDROPDOWN) whose entries are the choices of its choice list; the
 * default and selected values name entries.
 */
public class FormDropdown extends FormCheckbox {

	public FormDropdown(RtfDocument doc, String name, String defaultValue, String selectedValue, String helpText, String statusText,
			boolean isProtected, boolean hasListbox) throws UpcastException {
		super(doc, name, defaultValue, selectedValue, helpText, statusText, isProtected, hasListbox);
	}

	@Override
	protected String describe() {
		return "FormDropdown";
	}

	@Override
	protected String getKeyword() {
		return "FORMDROPDOWN";
	}

	@Override
	protected int getFieldType() {
		return 2;
	}

	@Override
	public ChoiceList appendChoiceList() throws UpcastException {
		return (ChoiceList) addChild(new ChoiceList(getDocument()));
	}

	/**
	 * Walks children 0 to getIndex()-1 in order, so several choice lists are joined into one entry
	 * list.
	 */
	private Stack getChoices() {
		Stack choices = new Stack();
		for (int i = 0; i < getIndex(); i++) {
			if (getGroupAt(i) instanceof ChoiceList)
				choices.addAll(((ChoiceList) getGroupAt(i)).getChoiceTexts());
		}
		return choices;
	}

	@Override
	protected void writeOptions(Writer w) throws IOException, UpcastException {
		Stack choices = getChoices();
		// A value missing from the list, or null, gives indexOf -1, which is clamped to 0: with
		// entries [a, b], a default of "c" writes \ffdefres0.
		writeControlLong(w, "ffdefres", Math.max(0, choices.indexOf(defaultValue)));
		if (selectedValue != null)
			writeControlLong(w, "ffres", Math.max(0, choices.indexOf(selectedValue)));
		for (int i = 0; i < choices.size(); i++)
			writeGroup(w, "ffl", (String) choices.get(i));
	}

	@Override
	protected void writeResult(Writer w, int target) throws IOException {
		Stack choices = getChoices();
		// The shown text is the selected value, else the default, else the first entry; it is
		// written as given even when it is not an entry, and nothing is written when all are
		// missing.
		String result = selectedValue != null ? selectedValue : defaultValue;
		if (result == null && !choices.isEmpty())
			result = (String) choices.get(0);
		if (result != null)
			writeText(w, result);
	}
}
