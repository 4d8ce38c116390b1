/*
 * Builds an internal formtext element from the owner's form field data and leaves it in
 * resultElement, returning 7. The texttype attribute is always written, and the other attributes
 * only when the data provides them. If no data is present, a warning with the importer's position
 * is logged and only texttype regular is set.
 */
package de.lanrovia.upcast.rtf;

import de.lanrovia.upcast.core.UpcastDocument;
import de.lanrovia.upcast.modules.impl.RTFImporter;

import org.w3c.dom.Element;

public class FormTextField extends RTFFieldBase {

    public FormTextField(RTFFieldContext context, RTFImporter importer, String rawInstruction, String fieldText) {
        super(context, importer, rawInstruction, fieldText);
    }

    /// the emitter for FormElements that resemble TextFields
    @Override
    public int evaluate(UpcastDocument doc) {
        Element elem = getDoc().createInternalElement("formtext");
        FormFieldData data = getOwner().getFormFieldData();

        if (data != null) {
            // Codes 1 to 5 map to named types; any other value, including 0, gives regular.
            switch (data.getTextType()) {
                case 1:
                    getDoc().setInternalAttribute(elem, "texttype", "number");
                    break;
                case 2:
                    getDoc().setInternalAttribute(elem, "texttype", "date");
                    break;
                case 3:
                    getDoc().setInternalAttribute(elem, "texttype", "currentDate");
                    break;
                case 4:
                    getDoc().setInternalAttribute(elem, "texttype", "currentTime");
                    break;
                case 5:
                    getDoc().setInternalAttribute(elem, "texttype", "calculation");
                    break;
                default:
                    getDoc().setInternalAttribute(elem, "texttype", "regular");
                    break;
            }

            // -1 means no limit, so no textlength attribute is written.
            if (data.getMaxTextLength() != -1) {
                getDoc().setInternalAttribute(elem, "textlength", Integer.toString(data.getMaxTextLength()));
            }
            if (data.getName() != null) {
                getDoc().setInternalAttribute(elem, "fieldname", data.getName());
            }
            if (data.getTextDefault() != null) {
                getDoc().setInternalAttribute(elem, "default-value", data.getTextDefault());
            }
            if (data.getTextStyleName() != null) {
                getDoc().setInternalAttribute(elem, "stylename", data.getTextStyleName());
            }
            if (data.getHelpText() != null) {
                getDoc().setInternalAttribute(elem, "help-text", data.getHelpText());
            }
            if (data.getStatusLineText() != null) {
                getDoc().setInternalAttribute(elem, "statusline-text", data.getStatusLineText());
            }
            if (data.isProtected()) {
                getDoc().setInternalAttribute(elem, "protected", "true");
            }
            if (data.hasListbox()) {
                getDoc().setInternalAttribute(elem, "listbox", "true");
            }
            this.resultElement = elem;
            return 7;
        } else {
            getLogger().warn("incompatible FORMTEXT specification at " + getImporter().makePositionString() + ": using default values");
            getDoc().setInternalAttribute(elem, "texttype", "regular");
            this.resultElement = elem;
            return 7;
        }
    }
}
