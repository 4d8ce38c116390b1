/*
 * Passes characters through unchanged in both directions, except that char2unicode turns 127 into
 * 65533 (0xFFFD).
 */
package de.lanrovia.util.enc.encodings;

import de.lanrovia.util.enc.FontProxy;

/**
 * This class handles simple Unicode to Unicode encoding.
 * 
 * @release 1
 */
public class EncodingUnicode extends EncodingBase {

	public int getReleaseNumber() {
		return 1;
	}

	public char char2unicode(FontProxy proxy, char in) {
		// No table bounds apply here, so any char is accepted; only 127 is replaced.
		if (in == 127)
			return 65533;
		else
			return in;
	}

	public boolean isTwoByteEncoding() {
		return false;
	}

	public String unicode2char(FontProxy proxy, char in) {
		return new Character(in).toString();
	}
	
	public int getCodepage() {
		return -1005;
	}

	public String getEncodingName() {
		return "Unicode (1:1) Mapping";
	}

}
