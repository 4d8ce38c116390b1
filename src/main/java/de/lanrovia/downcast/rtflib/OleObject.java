/*
 * Writes an embedded object as an RTF object group built from a property map and from its text
 * children. Flags come from string values parsed with Boolean.valueOf. Other properties become
 * control words only when present and non-empty, and a missing or non-string value throws inside
 * its own try block and just drops that part. The object data is the joined text of the children,
 * decoded with PasswordCodec.decode and written as hex digits. The result group shows the parent's
 * first ControlElement, or a placeholder text when there is none.
 */
package de.lanrovia.downcast.rtflib;

import de.lanrovia.util.CharacterCache;
import de.lanrovia.util.PasswordCodec;
import de.lanrovia.util.UpcastException;

import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;

/**
 * Embedded OLE object.
 */
public class OleObject extends Element2 {

    /**
     * Every value read from this map is cast to String; the keys used include type, objectclass,
     * name, align, height, width, the crop and scale sides and the flags.
     */
    private HashMap objectProperties = null;
    
    public OleObject(RtfDocument doc, HashMap p) throws UpcastException {
        super(doc);
        this.objectProperties = p;
    }
    
    @Override
    protected void init() {
    }

    @Override
    protected String describe() {
        return "Ole";
    }
    
    @Override
    public void writeElement(Writer out, int mode) throws UpcastException {
        
        enterRender();
        
        RevisionStamp currentRev = getChangeRevision();
        
        try {
            // Step 1. write revision tag if necessary
            writeRevision(out, currentRev, true);

            openGroup(out);
            writeControlWord(out, "object");
            // The control word is "obj" followed by the string form of the type value.
            writeControlWord(out, "obj" + objectProperties.get("type"));
            // write linkself if true
            try {
                // Boolean.valueOf yields true only for "true" in any letter case, so null or any
                // other string leaves the flag out.
                if(Boolean.valueOf((String) objectProperties.get("linkself")).booleanValue()) {
                    writeControlWord(out, "linkself");
                }
            } catch (Exception e) {
            }
            try {
                if(Boolean.valueOf((String) objectProperties.get("locked")).booleanValue()) {
                    writeControlWord(out, "objlock");
                }
            } catch (Exception e) {
            }
            try {
                if(Boolean.valueOf((String) objectProperties.get("update")).booleanValue()) {
                    writeControlWord(out, "objupdate");
                }
            } catch (Exception e) {
            }
            // The object class group is always written, while the name group below appears only
            // for a non-empty name.
            openGroup(out);
            writeCommand(out, "objclass");
            writeNamedText(out, (String) objectProperties.get("objectclass"), 0);
            closeGroup(out);
            
            if(objectProperties.get("name")!=null && ((String) objectProperties.get("name")).length()>0) {
                openGroup(out);
                writeCommand(out, "objname");
                writeNamedText(out, (String) objectProperties.get("name"), 0);
                closeGroup(out);
            }
            
            // write permitted conversions
            try {
                // Only the exact value "keep" produces rsltmerge; a missing value throws and is
                // ignored.
                if(((String) objectProperties.get("resultformatting")).equals("keep")) {
                    writeControlWord(out, "rsltmerge");
                }
            } catch (Exception e) {
            }
            
            // write optimal target of conversion
            try {
                if(((String) objectProperties.get("resulttype")).length()>0) {
                    // The result type is appended to "rslt" as given.
                    writeControlWord(out, "rslt" + ((String) objectProperties.get("resulttype")));
                }
            } catch (Exception e) {
            }           
            
            // write object resize property
            try {
                if(Boolean.valueOf((String) objectProperties.get("setsize")).booleanValue()) {
                    writeControlWord(out, "objsetsize");
                }
            } catch (Exception e) {
            }
            
            // write position
            try {
                if(((String) objectProperties.get("align")).length()>0) {
                    // Position, size, crop and scale values are passed to writeControl as strings,
                    // with no unit conversion here.
                    writeControl(out, "objalign", ((String) objectProperties.get("align")));
                }
            } catch (Exception e) {
            }
            
            // write trans-y
            try {
                if(((String) objectProperties.get("trans-y")).length()>0) {
                    writeControl(out, "objtransy", ((String) objectProperties.get("trans-y")));
                }
            } catch (Exception e) {
            }
            
            // write size
            try {
                if(((String) objectProperties.get("height")).length()>0) {
                    writeControl(out, "objh", ((String) objectProperties.get("height")));
                }
            } catch (Exception e) {
            }
            
            try {
                if(((String) objectProperties.get("width")).length()>0) {
                    writeControl(out, "objw", ((String) objectProperties.get("width")));
                }
            } catch (Exception e) {
            }
            
            // write crop
            try {
                if(((String) objectProperties.get("crop-top")).length()>0) {
                    writeControl(out, "objcropt", ((String) objectProperties.get("crop-top")));
                }
            } catch (Exception e) {
            }
            
            try {
                if(((String) objectProperties.get("crop-bottom")).length()>0) {
                    writeControl(out, "objcropb", ((String) objectProperties.get("crop-bottom")));
                }
            } catch (Exception e) {
            }
            
            try {
                if(((String) objectProperties.get("crop-left")).length()>0) {
                    writeControl(out, "objcropl", ((String) objectProperties.get("crop-left")));
                }
            } catch (Exception e) {
            }
            
            try {
                if(((String) objectProperties.get("crop-right")).length()>0) {
                    writeControl(out, "objcropr", ((String) objectProperties.get("crop-right")));
                }
            } catch (Exception e) {
            }
            
            // write scale
            try {
                if(((String) objectProperties.get("scale-x")).length()>0) {
                    writeControl(out, "objscalex", ((String) objectProperties.get("scale-x")));
                }
            } catch (Exception e) {
            }

            try {
                if(((String) objectProperties.get("scale-y")).length()>0) {
                    writeControl(out, "objscaley", ((String) objectProperties.get("scale-y")));
                }
            } catch (Exception e) {
            }
            
            // The object data comes before the result group inside the object group.
            openGroup(out);
            writeCommand(out, "objdata");
            writeHexData(out);
            closeGroup(out);
           
            openGroup(out);
            writeControlWord(out, "result");
            
            // result: the first image of the parent, else a placeholder text
            int idx = getParentGroup().getIndex();
            boolean foundText = false;
            for(int i=0; i<idx; i++) {
                if(getParentGroup().getGroupAt(i) instanceof ControlElement) {
                    ControlElement ctrl = (ControlElement) getParentGroup().getGroupAt(i);
                    ctrl.writeElement(out, mode);
                    foundText = true;
                    break;
                }
            }
            if(!foundText) {
                writeNamedText(out, "*** embedded object, update to display ***", 0);
            }
            closeGroup(out);
            
            closeGroup(out);       
        
            writeRevisionEnd(out, currentRev, true);
                        
          
        } catch (IOException e) {
            throw new UpcastException(e);
        }    
        
        exitRender();

    }

    /**
     * Collects the text of those of this object's first getIndex() children that are RTFOText,
     * trims the joined string and decodes it to bytes.
     */
    private void writeHexData(Writer out) throws UpcastException, IOException {
        StringBuffer b64 = new StringBuffer();
        for(int idx=0; idx<getIndex(); idx++) {
            if(getGroupAt(idx) instanceof RTFOText) {
                b64.append(((RTFOText) getGroupAt(idx)).getText2());
            }
        }
        byte[] data = PasswordCodec.decode(b64.toString().trim());

        StringBuffer hex = new StringBuffer(data.length * 2);
        for(int idx=0; idx<data.length; idx++) {
            // Integer.toHexString sign-extends bytes, so a negative byte such as -1 yields
            // "ffffffff" and is cut to its last two digits "ff". A byte of 5 yields "5" and is
            // padded to "05".
            String b16 = Integer.toHexString(data[idx]);
            if(b16.length()<2) {
                b16 = "0" + b16;
            } else if(b16.length()>2) {
                b16 = b16.substring(b16.length()-2, b16.length());
            }
            hex.append(b16);
        }
        // Each hex digit is written separately through CharacterCache.characters with mode 8, and
        // a line break follows every digit whose index is a multiple of 252.
        for(int idx=0; idx<hex.length(); idx++) {
            writeNamedText(out, CharacterCache.characters[hex.charAt(idx)], 8);
            if(idx%252==0) {
                writeLineBreak(out);
            }
        }
    }

    @Override
    public RTFOText appendText(String s) throws UpcastException {
        // Text children added here supply the encoded object data that writeHexData reads.
        RTFOText t = (RTFOText) addChild(new RTFOText(getDocument()));
        t.setText(s);
        return t;
    }

    @Override
    protected boolean isLeaf() {
        return false;
    }

    @Override
    protected boolean allowsParentSearch() {
        return true;
    }

}
