/*
 * Reads an EMF stream as little-endian records. readHeader must be called first to consume and
 * check the header record; hasMoreRecords and readRecord then walk the remaining records one at a
 * time. Both reads take the 8-byte type and size prefix, then the rest of the record, keeping each
 * byte unsigned, and close releases the stream.
 */
package de.lanrovia.gopixel;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads an EMF file record by record. The header record is read by readHeader; its frame (in
 * 0.01 mm) becomes the Bounds, whose coords hold the header bytes in rows of four, ended by a
 * null row.
 */
public class EmfRecordReader {
	private static final int EMR_HEADER = 1;
	private static final int ENHMETA_SIGNATURE = 0x464D4520;

	private DataInputStream input;
	private Bounds header;

	public EmfRecordReader(String path) throws EmfException {
		try {
			input = new DataInputStream(new BufferedInputStream(new FileInputStream(path)));
		} catch (IOException e) {
			throw new EmfException("file " + path + " could not be opened");
		}
	}

	public EmfRecordReader(InputStream stream) {
		input = new DataInputStream(new BufferedInputStream(stream));
	}

	private int[] readBytes(int count) throws IOException {
		int[] b = new int[count];
		for (int i = 0; i < count; i++)
			b[i] = input.readUnsignedByte();
		return b;
	}

	/**
	 * Assembles a little-endian dword: bytes 01 00 00 00 give 1. A last byte of 0x80 or more gives
	 * a negative int.
	 */
	private static int dword(int[] b, int offset) {
		return b[offset] | b[offset + 1] << 8 | b[offset + 2] << 16 | b[offset + 3] << 24;
	}

	/**
	 * Reads the header record; false if the data does not start with an EMF header.
	 */
	public boolean readHeader() throws EmfException {
		try {
			int[] start = readBytes(8);
			int size = dword(start, 4);
			// Anything but type 1 or a size below 88 is rejected before the rest of the record is
			// read.
			if (dword(start, 0) != EMR_HEADER || size < 88)
				return false;
			int[] b = new int[size];
			System.arraycopy(start, 0, b, 0, 8);
			System.arraycopy(readBytes(size - 8), 0, b, 8, size - 8);
			if (dword(b, 40) != ENHMETA_SIGNATURE)
				return false;
			// One row per four bytes, the last one possibly shorter, plus a trailing null row:
			// size 90 gives 24 rows, rows 0 to 21 with four bytes, row 22 with two, row 23 null.
			int[][] coords = new int[(size + 3) / 4 + 1][];
			for (int i = 0; i * 4 < size; i++) {
				coords[i] = new int[Math.min(4, size - i * 4)];
				System.arraycopy(b, i * 4, coords[i], 0, coords[i].length);
			}
			// The four dwords at bytes 24 to 39 become the bounds.
			header = new Bounds(dword(b, 24), dword(b, 28), dword(b, 32), dword(b, 36), coords);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public Bounds getHeader() {
		return header;
	}

	public boolean hasMoreRecords() throws EmfException {
		try {
			// mark and reset peek at one byte without consuming it, so the next readRecord still
			// sees the whole record.
			input.mark(1);
			boolean more = input.read() != -1;
			input.reset();
			return more;
		} catch (IOException e) {
			throw new EmfException(e.toString());
		}
	}

	public EmfRecord readRecord() throws EmfException {
		try {
			int[] start = readBytes(8);
			int size = dword(start, 4);
			// The size counts the 8 prefix bytes already read, so a smaller or negative size
			// cannot form a record; a size of exactly 8 gives a record with no data.
			if (size < 8)
				throw new EmfException("invalid EMF record size " + size);
			int[] b = new int[size];
			System.arraycopy(start, 0, b, 0, 8);
			System.arraycopy(readBytes(size - 8), 0, b, 8, size - 8);
			return new EmfRecord(dword(b, 0), b);
		} catch (EOFException e) {
			throw new EmfException("short EMF record");
		} catch (IOException e) {
			throw new EmfException(e.toString());
		}
	}

	public void close() {
		try {
			input.close();
		} catch (IOException e) {
			// nothing to do
		}
	}
}
