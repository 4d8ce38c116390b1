/*
 * Stand-in for the Jimi image library (not served by any registry): only the members that the
 * project and the com.sun.jimi files of the project call, written from those calls.
 * Base of coders that report progress to a listener.
 */
package com.sun.jimi.core.util;

public class ProgressMonitorSupport {
	public interface Listener {
		void setAbort();

		void setFinished();

		void setStarted();

		void setProgress(int percent);
	}

	protected Listener progressListener;
}
