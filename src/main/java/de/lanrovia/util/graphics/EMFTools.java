/*
 * Static facade that passes EMF file locations and string arguments straight to EmfHeaderEditor,
 * and an SVG and an EMF path to EmfWriter.convert, with no checks or conversion here. getBounds
 * and getFrame wrap the Long map they receive in a UPLList.
 */
package de.lanrovia.util.graphics;

import de.lanrovia.gopixel.EmfHeaderEditor;
import de.lanrovia.gopixel.EmfWriter;
import de.lanrovia.upcast.upl.val.UPLList;

import java.util.Map;

public class EMFTools {

	public static void insertAntiAlias(String pathSVG, String pathEMF) {
		EmfWriter.convert(pathSVG, pathEMF);
	}

    public static void addToBytes(String loc, String offsets) {
    	EmfHeaderEditor.adjustBytes(loc, offsets);
    }

    public static void addToRecords(String loc, String offsets) {
    	EmfHeaderEditor.adjustRecords(loc, offsets);
    }

    public static void setFrame(String loc, String xmin, String xmax, String ymin, String ymax) {
    	EmfHeaderEditor.adjustFrame(loc, xmin, xmax, ymin, ymax);
    }

    public static void setBounds(String loc, String xmin, String xmax, String ymin, String ymax) {
    	EmfHeaderEditor.adjustBounds(loc, xmin, xmax, ymin, ymax);
    }

    public static void copyBoundsToFrame(String loc) {
    	EmfHeaderEditor.updateFrameFromBounds(loc);
    }

    /**
     * The map from EmfHeaderEditor goes into UPLList unchanged; the null initializer is
     * overwritten at once.
     */
    public static UPLList getBounds(String loc) {
    	Map<String,Long> rtvl=null;
			rtvl=EmfHeaderEditor.getBounds(loc);

    	return new UPLList(rtvl);
    }
    
    public static UPLList getFrame(String loc) {
    	Map<String,Long> rtvl=null;
			rtvl=EmfHeaderEditor.getFrame(loc);

	    return new UPLList(rtvl);
    }
    
}
