package de.lanrovia.upcast.rtf;

import de.lanrovia.upcast.core.UpcastDocument;
import de.lanrovia.upcast.modules.impl.RTFImporter;

import org.w3c.dom.Element;

/**
 * Emits a text form field, falling back to a regular text type when no form data exists.
 */
public class FormTextField extends ComponentField {

    public FormTextField(RTFFieldContext context, RTFImporter importer, String rawInstruction, String fieldText) {
        super(context, importer, rawInstruction, fieldText);
    }

    /// the emitter for FormElements that resemble TextFields
    @Override
    public int emit(UpcastDocument doc) {
        Element elem = getDoc2().createInternalElement("formtext");
        FormFieldData data = getFieldContext().getFormFieldData();

        if (data != null) {
            // Field type codes 1 to 5 map to the named text types; any other code is regular.
            switch (data.getFieldType()) {
                case 1:
                    getDoc2().setInternalAttribute(elem, "texttype", "number");
                    break;
                case 2:
                    getDoc2().setInternalAttribute(elem, "texttype", "date");
                    break;
                case 3:
                    getDoc2().setInternalAttribute(elem, "texttype", "currentDate");
                    break;
                case 4:
                    getDoc2().setInternalAttribute(elem, "texttype", "currentTime");
                    break;
                case 5:
                    getDoc2().setInternalAttribute(elem, "texttype", "calculation");
                    break;
                default:
                    getDoc2().setInternalAttribute(elem, "texttype", "regular");
                    break;
            }

            // A length of -1 means unlimited, so no attribute is written.
            if (data.getTextLength() != -1) {
                getDoc2().setInternalAttribute(elem, "textlength", Integer.toString(data.getTextLength()));
            }
            if (data.getFieldName() != null) {
                getDoc2().setInternalAttribute(elem, "fieldname", data.getFieldName());
            }
            if (data.getDefaultText() != null) {
                getDoc2().setInternalAttribute(elem, "default-value", data.getDefaultText());
            }
            if (data.getStyleName() != null) {
                getDoc2().setInternalAttribute(elem, "stylename", data.getStyleName());
            }
            if (data.getHelpText() != null) {
                getDoc2().setInternalAttribute(elem, "help-text", data.getHelpText());
            }
            if (data.getStatusLineText() != null) {
                getDoc2().setInternalAttribute(elem, "statusline-text", data.getStatusLineText());
            }
            if (data.isProtected()) {
                getDoc2().setInternalAttribute(elem, "protected", "true");
            }
            if (data.isListbox()) {
                getDoc2().setInternalAttribute(elem, "listbox", "true");
            }
            this.fieldElement = elem;
            return 7;
        } else {
            // Without form data only the text type is set, and the same result code is returned as
            // in the normal path.
            getLogger6().warn("incompatible FORMTEXT specification at " + getImporter().makePositionString() + ": using default values");
            getDoc2().setInternalAttribute(elem, "texttype", "regular");
            this.fieldElement = elem;
            return 7;
        }
    }
}
