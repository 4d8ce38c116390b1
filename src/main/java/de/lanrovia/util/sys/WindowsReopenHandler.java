/*
 * Receives startup notifications through install4j and opens each named file that exists in the
 * running application, logging requests that arrive before it is running.
 */
package de.lanrovia.util.sys;

import com.install4j.api.launcher.StartupNotification;

import de.lanrovia.upcast.AppUI;
import de.lanrovia.util.Utility;
import de.lanrovia.util.inout.DiskFile;

public class WindowsReopenHandler implements StartupNotification.Listener {

	private AppUI	theApp	= null;

	public WindowsReopenHandler(AppUI theApp) {
		this.theApp	= theApp;
		// Registration happens in the constructor, so notifications can arrive as soon as
		// construction returns.
		StartupNotification.registerStartupListener(this);
	}

	public void startupPerformed(String parameter) {
		theApp.getLogger().debug("received startup performed event for file(s) " + parameter);

		String[] list = Utility.resolveArgumentString(parameter, null);

		// Names that are not existing files are skipped silently. Files arriving before the
		// running state are logged and dropped, not queued.
		for (int i=0; i<list.length; i++) {
			if (new DiskFile(list[i]).exists()) {
				if (theApp.isRunning()) {
					theApp.openDocument(list[i]);
				} else {
					theApp.getLogger().debug("cannot open document while not yet in running state: " + list[i]);
				}
			}
		}
	}

}
