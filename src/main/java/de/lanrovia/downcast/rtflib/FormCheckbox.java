/*
 * Writes a checkbox form field by reusing FormText's field frame and overriding only the keyword,
 * the \fftype value 1, the options and the result. The default and selected values are turned into
 * 0 or 1.
 */
package de.lanrovia.downcast.rtflib;

import de.lanrovia.util.UpcastException;

import java.io.IOException;
import java.io.Writer;

/**
 * An RTF checkbox form field (FORMCHECKBOX); default and selected values "true"/"1" mean checked.
 */
public class FormCheckbox extends FormText {

	protected String selectedValue;

	public FormCheckbox(RtfDocument doc, String name, String defaultValue, String selectedValue, String helpText, String statusText,
			boolean isProtected, boolean hasListbox) throws UpcastException {
		super(doc);
		this.selectedValue = selectedValue;
		setFieldData(name, defaultValue, helpText, statusText, isProtected, hasListbox);
	}

	@Override
	protected String describe() {
		return "FormCheckbox";
	}

	@Override
	protected String getKeyword() {
		return "FORMCHECKBOX";
	}

	@Override
	protected int getFieldType() {
		return 1;
	}

	private static int checked(String value) {
		// Case is ignored for "true" only: "TRUE" and "1" give 1, while "yes", "0" and null give
		// 0.
		return value != null && (value.equalsIgnoreCase("true") || value.equals("1")) ? 1 : 0;
	}

	@Override
	protected void writeOptions(Writer w) throws IOException, UpcastException {
		writeControlLong(w, "ffdefres", checked(defaultValue));
		// The default state is always written; \ffres only when a selected value was given.
		if (selectedValue != null)
			writeControlLong(w, "ffres", checked(selectedValue));
	}

	@Override
	protected void writeResult(Writer w, int target) throws IOException {
	}
}
