/*
 * Stand-in for the Jimi image library (not served by any registry): only the members that the
 * project and the com.sun.jimi files of the project call, written from those calls.
 * Reads an ObjectInput as an InputStream.
 */
package com.sun.jimi.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;

public class ObjectInputToStreamAdapter extends InputStream {
	private ObjectInput in;

	public ObjectInputToStreamAdapter(ObjectInput in) {
		this.in = in;
	}

	@Override
	public int read() throws IOException {
		return in.read();
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		return in.read(b, off, len);
	}
}
