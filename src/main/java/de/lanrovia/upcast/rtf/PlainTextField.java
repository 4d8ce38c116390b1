/*
 * Evaluates a field by copying its field code unchanged into result, with result position 20 and
 * result code 2.
 */
package de.lanrovia.upcast.rtf;

import de.lanrovia.upcast.core.UpcastDocument;
import de.lanrovia.upcast.modules.impl.RTFImporter;

public class PlainTextField extends RTFFieldBase {

    public PlainTextField(RTFFieldContext context, RTFImporter importer, String rawInstruction, String fieldText) {
        super(context, importer, rawInstruction, fieldText);
    }

    @Override
    public int evaluate(UpcastDocument doc) {
        result = getFieldCode();
        resultPosition = 20;
        return 2;
    }
}
