/*
 * Stand-in for the Jimi image library (not served by any registry): only the members that the
 * project and the com.sun.jimi files of the project call, written from those calls.
 * CRC of a PNG chunk; an int is added big-endian.
 */
package com.sun.jimi.core.encoder.png;

import java.util.zip.CRC32;

public class PNGChunkUtil {
	private CRC32 crc = new CRC32();

	public void resetCRC() {
		crc.reset();
	}

	public void updateCRC(byte b) {
		crc.update(b);
	}

	public void updateCRC(int i) {
		crc.update(new byte[] { (byte) (i >> 24), (byte) (i >> 16), (byte) (i >> 8), (byte) i });
	}

	public int getCRC() {
		return (int) crc.getValue();
	}
}
