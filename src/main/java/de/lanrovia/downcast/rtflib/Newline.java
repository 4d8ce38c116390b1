/*
 * Renders a line break as a line control word inside its own group, preceded by an lbr value
 * chosen from the clear type. The group is wrapped in the element's revision marks, and bookmark
 * start and end marks are written after it.
 */
package de.lanrovia.downcast.rtflib;

import de.lanrovia.util.UpcastException;

import java.io.IOException;
import java.io.Writer;

public class Newline extends Inline {
    
    String clearType = null;

    public Newline(RtfDocument doc, String clearType) throws UpcastException {
        super(doc);
        this.clearType = clearType;        
    }

    @Override
    protected void init() throws UpcastException {
        // The default character style name uses non-breaking spaces between its words.
        this.charStyle = "dc_Default\u00a0Paragraph\u00a0Font";
    }
    
    @Override
    protected String describe() {
        return "Newline";
    }

    @Override
    public void writeElement(Writer out, int mode) throws UpcastException {
     
        enterRender();
        
        RevisionStamp currentRev = getChangeRevision();
        
        try {
            // Step 1. write revision tag if necessary
            writeRevision(out, currentRev, true);

            openGroup(out);
            
            // Maps clearleft, clearright and clearall to lbr 1, 2 and 3, and a null or blank type
            // to 0. Any other value is reported with code -115 and gets no lbr, but line still
            // follows.
            if(clearType!=null && clearType.trim().length()>0) {
                if (clearType.equals("clearleft")) {
                    writeControlLong(out, "lbr", 1);
                } else if (clearType.equals("clearright")) {
                    writeControlLong(out, "lbr", 2);
                } else if (clearType.equals("clearall")) {
                    writeControlLong(out, "lbr", 3);
                } else {
                    message(-115, new Object[] { clearType });
                }
            } else {
                writeControlLong(out, "lbr", 0);
            }
            writeControlWord(out, "line");
            
            // Step 2. close current formatting group
            closeGroup(out);        
            
            writeBookmarkMarks(out, mode, true);
    
            writeBookmarkMarks(out, mode, false);
    
            writeRevisionEnd(out, currentRev, true);
          
        } catch (IOException e) {
            throw new UpcastException(e);
        }    
        
        exitRender();
    }

}
