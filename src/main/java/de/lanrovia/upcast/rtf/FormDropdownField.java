/*
 * Builds an internal formdropdown element from the owner's form field data and leaves it in
 * resultElement. The same optional attributes as the checkbox are copied. It also appends a
 * choicelist child holding one choice element for each list entry.
 */
package de.lanrovia.upcast.rtf;

import de.lanrovia.upcast.core.UpcastDocument;
import de.lanrovia.upcast.modules.impl.RTFImporter;

import org.w3c.dom.Element;

public class FormDropdownField extends RTFFieldBase {

    public FormDropdownField(RTFFieldContext context, RTFImporter importer, String rawInstruction, String fieldText) {
        super(context, importer, rawInstruction, fieldText);
    }

    @Override
    public int evaluate(UpcastDocument doc) {
        Element elem = doc.createElement("http://www.vendor.example/namespace/2006/upcast-internal", "formdropdown");
        // data is used without a null check, so the owner must supply form field data.
        FormFieldData data = getOwner().getFormFieldData();

        if (data.getName() != null) {
            getDoc().setInternalAttribute(elem, "fieldname", data.getName());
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
        getDoc().setInternalAttribute(elem, "default-value", Integer.toString(data.getListDefaultEntry()));
        getDoc().setInternalAttribute(elem, "selected-value", Integer.toString(data.getSelectedEntry()));

        // The choicelist child is appended even when there are no entries, leaving it empty.
        Element initElem = (Element) elem.appendChild(doc.createElement("http://www.vendor.example/namespace/2006/upcast-internal", "choicelist"));
        if (data.getListEntries() != null) {
            for (int entryCount = 0; entryCount < data.getListEntries().size(); entryCount++) {
                // Each choice gets its zero-based position and the entry's text: entries Red and
                // Green give indexes 0 and 1. Entries are cast to String.
                Element choiceElem = (Element) initElem.appendChild(doc.createInternalElement("choice"));
                getDoc().setInternalAttribute(choiceElem, "dropdown-index", Integer.toString(entryCount));
                choiceElem.appendChild(doc.createTextNode((String) data.getListEntries().elementAt(entryCount)));
            }
        }
        this.resultElement = elem;
        return 3;
    }
}
