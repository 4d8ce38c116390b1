/*
 * Builds an internal formcheckbox element from the owner's form field data and leaves it in
 * resultElement. The name, help text and status line text are copied only when they are not null.
 * default-value and selected-value are always written. A paragraph style on the element's node
 * carries width and height, which depend on whether the data has a listbox.
 */
package de.lanrovia.upcast.rtf;

import de.lanrovia.upcast.core.UpcastDocument;
import de.lanrovia.upcast.modules.impl.RTFImporter;
import de.lanrovia.util.UpcastException;
import de.lanrovia.util.style.CSSProperties;

import org.w3c.dom.Element;

public class FormCheckboxField extends RTFFieldBase {

    public FormCheckboxField(RTFFieldContext context, RTFImporter importer, String rawInstruction, String fieldText) {
        super(context, importer, rawInstruction, fieldText);
    }

    @Override
    public int evaluate(UpcastDocument doc) throws UpcastException {
        Element elem = getDoc().createInternalElement("formcheckbox");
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

        RTFStyle chkBoxStyle = new RTFStyle(getImporter());
        if (data.hasListbox()) {
            // Width and height both become size times 20: a size of 10 gives 200.
            chkBoxStyle.putInt(chkBoxStyle.getParagraphMap(), CSSProperties.translateToName(CSSProperties.kCSS_Width), (int) (data.getSize() * 20d));
            chkBoxStyle.putInt(chkBoxStyle.getParagraphMap(), CSSProperties.translateToName(CSSProperties.kCSS_Height), (int) (data.getSize() * 20d));
        } else {
            chkBoxStyle.putInt(chkBoxStyle.getParagraphMap(), CSSProperties.translateToName(CSSProperties.kCSS_Width), Integer.MIN_VALUE);
            chkBoxStyle.putInt(chkBoxStyle.getParagraphMap(), CSSProperties.translateToName(CSSProperties.kCSS_Height), Integer.MIN_VALUE);
        }
        // The new style is built around chkBoxStyle and set on the node that getXNode returns for
        // the element.
        getImporter().getXNode(elem).setParagraphStyle(new RTFStyle(getImporter(), chkBoxStyle));
        this.resultElement = elem;
        // The result code tells the caller how resultElement is to be used.
        return 3;
    }
}
