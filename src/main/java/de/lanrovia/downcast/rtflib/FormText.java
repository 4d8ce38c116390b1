/*
 * Writes a form field as an RTF field group: the instruction part names the keyword and holds a
 * {\*\formfield} group with the field type, flags, type-specific options and the name, help and
 * status texts, and the result part holds the shown value. writeElement fixes this frame and calls
 * the overridable getKeyword, getFieldType, writeOptions and writeResult, which the checkbox and
 * dropdown replace. The public constructor sets the text-field settings; the protected one leaves
 * every field unset until setFieldData is called.
 */
package de.lanrovia.downcast.rtflib;

import de.lanrovia.util.UpcastException;

import java.io.IOException;
import java.io.Writer;
import java.util.Arrays;
import java.util.List;

/**
 * An RTF text form field {\field{\*\fldinst FORMTEXT{\*\formfield ...}}{\fldrslt ...}}; the
 * checkbox and dropdown fields share the writing.
 */
public class FormText extends Element2 {

	/**
	 * A type's position in this list is its \fftypetxt value, with "regular" at position 0.
	 */
	private static final List<String> TEXT_TYPES = Arrays.asList(new String[] { "regular", "number", "date", "currentDate", "currentTime",
			"calculation" });

	protected String name;
	protected String defaultValue;
	protected String helpText;
	protected String statusText;
	protected boolean isProtected;
	protected boolean hasListbox;
	private String textType;
	private String maxChars;
	private String format;

	public FormText(RtfDocument doc, String textType, String maxChars, String name, String defaultValue, String format, String helpText,
			String statusText, boolean isProtected, boolean hasListbox) throws UpcastException {
		super(doc);
		this.textType = textType;
		this.maxChars = maxChars;
		this.format = format;
		setFieldData(name, defaultValue, helpText, statusText, isProtected, hasListbox);
	}

	protected FormText(RtfDocument doc) throws UpcastException {
		super(doc);
	}

	protected void setFieldData(String name, String defaultValue, String helpText, String statusText, boolean isProtected, boolean hasListbox) {
		this.name = name;
		this.defaultValue = defaultValue;
		this.helpText = helpText;
		this.statusText = statusText;
		this.isProtected = isProtected;
		this.hasListbox = hasListbox;
	}

	@Override
	protected String describe() {
		return "FormText";
	}

	@Override
	public RTFOText appendText(String text) throws UpcastException {
		RTFOText t = (RTFOText) addChild(new RTFOText(getDocument()));
		t.setText(text);
		return t;
	}

	/** The field keyword; the checkbox and dropdown override it. */
	protected String getKeyword() {
		return "FORMTEXT";
	}

	/** The \fftype value: 0 text, 1 checkbox, 2 dropdown. */
	protected int getFieldType() {
		return 0;
	}

	/** Writes the control words of this field type inside {\*\formfield ...}. */
	protected void writeOptions(Writer w) throws IOException, UpcastException {
		// Both "regular" (index 0) and an unknown type (index -1) write nothing; "date", for
		// example, writes \fftypetxt2.
		if (textType != null && TEXT_TYPES.indexOf(textType) > 0)
			writeControlLong(w, "fftypetxt", TEXT_TYPES.indexOf(textType));
		if (maxChars != null)
			writeControlLong(w, "ffmaxlen", Long.parseLong(maxChars.trim()));
		// writeGroup drops null texts, so a missing default value or format writes no group.
		writeGroup(w, "ffdeftext", defaultValue);
		writeGroup(w, "ffformat", format);
	}

	/** Writes the field result. */
	protected void writeResult(Writer w, int target) throws IOException, UpcastException {
		// Appended text children take precedence over the default value as the field result.
		if (getIndex() > 0)
			writeChildren(w, target);
		else if (defaultValue != null)
			writeText(w, defaultValue);
	}

	/**
	 * Writes a group with the destination and the text; a null text writes nothing, so callers can
	 * pass optional values unchecked.
	 */
	protected void writeGroup(Writer w, String destination, String text) throws IOException {
		if (text == null)
			return;
		openGroup(w);
		writeCommand(w, destination);
		writeText(w, text);
		closeGroup(w);
	}

	@Override
	public void writeElement(Writer w, int target) throws UpcastException {
		enterRender();
		try {
			writeBookmarkMarks(w, target, true);
			openGroup(w);
			writeControlWord(w, "field");
			openGroup(w);
			writeCommand(w, "fldinst");
			// Spaces on both sides keep the keyword apart from the preceding control word and the
			// following group.
			writeRaw(w, " " + getKeyword() + " ");
			openGroup(w);
			writeCommand(w, "formfield");
			writeControlLong(w, "fftype", getFieldType());
			if (isProtected)
				writeControlWord(w, "ffprot");
			if (hasListbox)
				writeControlWord(w, "ffhaslistbox");
			// These flags appear only when the matching text exists, in step with the help and
			// status groups written below.
			if (helpText != null)
				writeControlWord(w, "ffownhelp");
			if (statusText != null)
				writeControlWord(w, "ffownstat");
			// Type-specific options come after the common flags and before the name, help and
			// status groups.
			writeOptions(w);
			writeGroup(w, "ffname", name);
			writeGroup(w, "ffhelptext", helpText);
			writeGroup(w, "ffstattext", statusText);
			// The first close ends the formfield group, the second the fldinst group.
			closeGroup(w);
			closeGroup(w);
			openGroup(w);
			writeControlWord(w, "fldrslt");
			writeResult(w, target);
			closeGroup(w);
			closeGroup(w);
			writeBookmarkMarks(w, target, false);
		} catch (IOException e) {
			throw new UpcastException(e);
		}
		exitRender();
	}

	@Override
	protected boolean isLeaf() {
		return false;
	}

	@Override
	protected boolean allowsParentSearch() {
		return false;
	}
}
