/*
 * Implements OutputstreamFactory directly on the file system: each source string is a file path,
 * streams are plain FileOutputStreams, and the session calls do nothing.
 */
package de.lanrovia.util.inout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.Writer;

public class FileOutputstreamFactory
	implements OutputstreamFactory
{
	@Override
	public void startSession() {
	}

	@Override
	public void endSession() {
	}

	@Override
	public OutputStream getOutputstream(String source)
		throws Exception
	{
		// Creates the file or truncates an existing one; an unwritable path or missing directory
		// throws FileNotFoundException.
		return new FileOutputStream(source);
	}

	@Override
	public void closeOutputstream(OutputStream stream)
		throws Exception
	{
		stream.close();
	}

	@Override
	public void closeOutputstream(Writer writer)
		throws Exception
	{
		writer.close();
	}

	@Override
	public void removeStreamSource(String source)
		throws Exception
	{
		File file = new File(source);
		// A source with no file behind it is left alone instead of being reported.
		if(file.exists()) {
			file.delete();
		}
	}

}
