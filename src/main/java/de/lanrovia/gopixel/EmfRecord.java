package de.lanrovia.gopixel;

/**
 * One EMF record: its type and all of its bytes (type and size fields included), each byte as an
 * int from 0 to 255.
 */
public class EmfRecord {
	private int type;
	private int[] bytes;

	public EmfRecord(int type, int[] bytes) {
		this.type = type;
		this.bytes = bytes;
	}

	public int getType() {
		return type;
	}

	/**
	 * Returns the stored array itself, so changes to it show in the record. Its length is the full
	 * record size, including the 8 type and size bytes.
	 */
	public int[] getBytes() {
		return bytes;
	}

	@Override
	public String toString() {
		return "type=" + type + " size=" + bytes.length;
	}
}
