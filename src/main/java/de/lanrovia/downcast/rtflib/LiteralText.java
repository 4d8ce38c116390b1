/*
 * Wraps a string that is written into the RTF output unchanged through writeRaw; a null or empty
 * string writes nothing. The element is a leaf and rejects appended literals by throwing an
 * UpcastException with code -144.
 */
package de.lanrovia.downcast.rtflib;

import de.lanrovia.util.UpcastException;

import java.io.IOException;
import java.io.Writer;

/**
 * Text that is written literally into the RTF output.
 */
public class LiteralText extends Element2 {

    String text = "";

    public LiteralText(RtfDocument doc, String s) throws UpcastException {
        super(doc);
        text = s;
    }

    @Override
    protected void init() throws UpcastException {
        
    }

    @Override
    protected String describe() {
        return "#LITERAL";
    }

    @Override
    public void writeElement(Writer out, int mode) throws UpcastException {
        enterRender();
        if(text!=null && text.length()>0) {
            try {
                writeRaw(out, text);
            } catch (IOException e) {
                throw new UpcastException(e);
            }
        }
        exitRender();
    }

    @Override
    public LiteralText appendLiteral(String s) throws UpcastException {
        // Always throws, so a LiteralText never gains children through appendLiteral.
        throw new UpcastException(messageWithObject(-144, getClass().getName() + " <-append- " + "RTFOLiteral"));
    }

    @Override
    protected boolean isLeaf() {
        return true;
    }

    @Override
    protected boolean allowsParentSearch() {
        return false;
    }

}
