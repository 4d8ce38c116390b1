package de.lanrovia.upcast.rtf;

import de.lanrovia.upcast.core.UpcastDocument;
import de.lanrovia.upcast.modules.impl.RTFImporter;

/**
 * Emits the raw instruction as constant text with a fixed width of 15.
 */
public class ConstantTextField extends ComponentField {
    public ConstantTextField(RTFFieldContext context, RTFImporter importer, String rawInstruction, String fieldText) {
        super(context, importer, rawInstruction, fieldText);
    }

    @Override
    public int emit(UpcastDocument doc) {
        fieldText = getRawInstruction();
        fieldWidth = 15;
        return 9;
    }
}
