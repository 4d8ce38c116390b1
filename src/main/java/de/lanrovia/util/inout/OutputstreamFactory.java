/*
 * Contract for creating and releasing output streams named by a source string, with startSession
 * and endSession bracketing a batch of uses.
 */
package de.lanrovia.util.inout;

import java.io.OutputStream;
import java.io.Writer;

public interface OutputstreamFactory {
	public void startSession();
	public void endSession();

	public OutputStream getOutputstream(String source) throws Exception;
	public void closeOutputstream(OutputStream stream) throws Exception;
	public void closeOutputstream(Writer writer) throws Exception;
	public void removeStreamSource(String source) throws Exception;
}
