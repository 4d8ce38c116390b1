package de.lanrovia.upcast.rtf;

import de.lanrovia.upcast.core.UpcastDocument;
import de.lanrovia.upcast.modules.impl.RTFImporter;
import de.lanrovia.util.UpcastException;
import de.lanrovia.util.style.CSSProperties;

import org.w3c.dom.Element;

/**
 * Emits a checkbox form field as an internal "formcheckbox" element.
 */
public class FormCheckboxField extends ComponentField {

    public FormCheckboxField(RTFFieldContext context, RTFImporter importer, String rawInstruction, String fieldText) {
        super(context, importer, rawInstruction, fieldText);
    }

    @Override
    public int emit(UpcastDocument doc) throws UpcastException {
        Element elem = getDoc2().createInternalElement("formcheckbox");
        FormFieldData data = getFieldContext().getFormFieldData();

        // Optional texts are written only when present; the default and selected values are always
        // written.
        if (data.getFieldName() != null) {
            getDoc2().setInternalAttribute(elem, "fieldname", data.getFieldName());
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
        getDoc2().setInternalAttribute(elem, "default-value", Integer.toString(data.getDefaultValue()));
        getDoc2().setInternalAttribute(elem, "selected-value", Integer.toString(data.getSelectedValue()));

        RTFStyle chkBoxStyle = new RTFStyle(getImporter());
        // The fixed size is scaled by 20 before being stored, e.g. 10 becomes 200; without a fixed
        // size both properties get Integer.MIN_VALUE.
        if (data.isFixedSize()) {
            chkBoxStyle.putInt(chkBoxStyle.getParagraphMap(), CSSProperties.translateToName(34), (int) (data.getFixedSize() * 20d));
            chkBoxStyle.putInt(chkBoxStyle.getParagraphMap(), CSSProperties.translateToName(35), (int) (data.getFixedSize() * 20d));
        } else {
            chkBoxStyle.putInt(chkBoxStyle.getParagraphMap(), CSSProperties.translateToName(34), Integer.MIN_VALUE);
            chkBoxStyle.putInt(chkBoxStyle.getParagraphMap(), CSSProperties.translateToName(35), Integer.MIN_VALUE);
        }
        // The element's style inherits the checkbox size through its parent link.
        getStyleForElement(elem).setParent(chkBoxStyle);
        this.fieldElement = elem;
        // The result code tells the caller how fieldElement is to be used.
        return 3;
    }
}
