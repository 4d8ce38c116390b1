package de.lanrovia.upcast.rtf;

import de.lanrovia.upcast.core.UpcastDocument;
import de.lanrovia.upcast.modules.impl.RTFImporter;

import org.w3c.dom.Element;

/**
 * Emits a dropdown form field with its choices as "choice" children.
 */
public class FormDropdownField extends ComponentField {

    public FormDropdownField(RTFFieldContext context, RTFImporter importer, String rawInstruction, String fieldText) {
        super(context, importer, rawInstruction, fieldText);
    }

    @Override
    public int emit(UpcastDocument doc) {
        Element elem = doc.createElement("http://www.infinity-loop.de/namespace/2006/upcast-internal", "formdropdown");
        FormFieldData data = getFieldContext().getFormFieldData();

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

        // The choice list is always appended, so it stays present but empty when there are no list
        // items.
        Element initElem = (Element) elem.appendChild(doc.createElement("http://www.infinity-loop.de/namespace/2006/upcast-internal", "choicelist"));
        if (data.getListItems() != null) {
            for (int entryCount = 0; entryCount < data.getListItems().size(); entryCount++) {
                Element choiceElem = (Element) initElem.appendChild(doc.createInternalElement("choice"));
                // Each choice records its zero-based position, e.g. the third item gets "2".
                getDoc2().setInternalAttribute(choiceElem, "dropdown-index", Integer.toString(entryCount));
                choiceElem.appendChild(doc.createTextNode2((String) data.getListItems().elementAt(entryCount)));
            }
        }
        this.fieldElement = elem;
        return 3;
    }
}
