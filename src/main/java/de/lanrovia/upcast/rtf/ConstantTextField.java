/*
 * Evaluates a field by copying its field code unchanged into result, with result position 15 and
 * result code 9.
 */
package de.lanrovia.upcast.rtf;

import de.lanrovia.upcast.core.UpcastDocument;
import de.lanrovia.upcast.modules.impl.RTFImporter;

public class ConstantTextField extends RTFFieldBase {
    public ConstantTextField(RTFFieldContext context, RTFImporter importer, String rawInstruction, String fieldText) {
        super(context, importer, rawInstruction, fieldText);
    }

    @Override
    public int evaluate(UpcastDocument doc) {
        result = getFieldCode();
        resultPosition = 15;
        return 9;
    }
}
