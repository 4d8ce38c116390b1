/*
 * Keeps the document's RTF color table as an ordered list of color attributes, where a color's
 * position in the list is its RTF color index. The constructor fills slot 0 with the automatic
 * entry and then adds a fixed set of standard colors. getOrAddColor searches from slot 1 on and
 * appends a CSS color only when no entry matches it. writeElement writes a leading empty entry
 * that stands for slot 0, then slots 1 onward.
 */
package de.lanrovia.downcast.rtflib;

import de.lanrovia.util.UpcastException;
import de.lanrovia.util.style.val.CSSColorValue;
import de.lanrovia.util.style.val.CSSValue;

import java.util.Vector;

public class ColorTable extends Element2 {
	
	public ColorTable(RtfDocument para) throws UpcastException {
		super(para);
		try {
			// first color in table is automatic color, always
			addColor("#000000");
			// Slot 0 is never matched by indexOfColor and never written, so black is added a
			// second time here to become index 1, and lookups of black find index 1.
			addColor("#000000");
			// add standard colors
			addColor("#0000ff");
			addColor("#00ffff");
			addColor("#00ff00");
			addColor("#ff00ff");
			addColor("#ff0000");
			addColor("#ffff00");
			addColor("#ffffff");
			
			addColor("#000080");
			addColor("#008080");
			addColor("#008000");
			addColor("#800080");
			addColor("#800000");
			addColor("#808000");
			addColor("#808080");
			addColor("#c0c0c0");
			
		} catch (Exception e) {
		}
	}
	
	private Vector colors = new Vector();
	
	/**
	 * Returns the existing entry when one compares equal, so repeated lookups share one index,
	 * whereas addColor and appendColor always append.
	 */
	public ColorAttribute getOrAddColor(CSSColorValue colval) {
		ColorAttribute color = findColor(colval);
		if (color == null) {
			color = appendColor(colval);
		}
		return color;
	}
	
	public int indexOfColor(CSSColorValue colval) {
		ColorAttribute checkit = null;
		try {
			// start at 1, not at zero -- the zero entry is 'automatic' and not valid 
			for (int i = 1; i < colors.size(); i++) {
				checkit = (ColorAttribute)colors.elementAt(i);
				// Each entry is compared against a fresh attribute built the same way appendColor
				// builds entries, and an exception during the scan ends it with -1.
				if (checkit.equals(new ColorAttribute(this, 0, colval, false))) {
					return i;
				}
			}
		} catch (Exception e) {
			// ignore
		}
		return -1;
	}
	
	public ColorAttribute addColor(String colorStr) {
		return appendColor(CSSValue.createColor(colorStr));
	}
	
	public ColorAttribute appendColor(CSSColorValue colval) {
		ColorAttribute color = new ColorAttribute(this, 0, colval, false);
		colors.addElement(color);
		return color;
	}
	
	public ColorAttribute findColor(CSSColorValue colval) {
		int idx = indexOfColor(colval);
		if (idx == -1) {
			return null;
		}
		return (ColorAttribute)colors.elementAt(idx);
	}
	
	public ColorAttribute getColor(int idx) {
		try {
			return (ColorAttribute)colors.elementAt(idx);
		} catch (Exception e) {
		// ignore
		}
		return null;
	}
	
	@Override
	public void writeElement(java.io.Writer out, int mode) throws UpcastException {
		enterRender();
		try {
			// Only mode 1 writes anything; any other mode just enters and leaves render state.
			switch (mode) {
				case 1 :
					openGroup(out);
					writeControlWord(out, "colortbl");
					writeRaw(out, ";");
					// there's no color with index zero
					for (int i = 1; i < colors.size(); i++) {
						ColorAttribute attr = (ColorAttribute)colors.elementAt(i);
						attr.writeColor(out);
						writeRaw(out, ";");
						// Starts a new output line after every fourth color, at i = 4, 8, 12 and
						// 16 for the seeded table.
						if (i % 4 == 0) writeLineBreak(out);
					}
					closeGroup(out);
					break;
			}
		} catch (java.io.IOException ioe) {
			throw new UpcastException(ioe);
		}
		exitRender();
	}
	
	@Override
	public String toString() {
		ColorAttribute attr = null;
		String s = "";
		String str = getClass().getName() + ": \n";
		// there's no color with index zero
		for (int i = 1; i < colors.size(); i++) {
			attr = (ColorAttribute)colors.elementAt(i);
			try {
				str += "  [" + i + "] " + attr.toString() + "\n";
			} catch (Exception e) {
				str += "  [" + e.getMessage() + "]\n";
			}
		}
		return str;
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
