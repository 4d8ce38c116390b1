/*
 * Stand-in for the Jimi image library (not served by any registry): only the members that the
 * project and the com.sun.jimi files of the project call, written from those calls.
 * Writes to an ObjectOutput as an OutputStream.
 */
package com.sun.jimi.util;

import java.io.IOException;
import java.io.ObjectOutput;
import java.io.OutputStream;

public class ObjectOutputToStreamAdapter extends OutputStream {
	private ObjectOutput out;

	public ObjectOutputToStreamAdapter(ObjectOutput out) {
		this.out = out;
	}

	@Override
	public void write(int b) throws IOException {
		out.write(b);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		out.write(b, off, len);
	}
}
