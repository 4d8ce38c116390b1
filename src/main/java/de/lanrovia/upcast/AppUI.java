/*
 * Runs the Swing desktop front end. main schedules an AppLauncher on the event dispatch thread,
 * and the AppUI constructor it creates parses the command line, calls initialize and opens the
 * requested pipeline files; the one-shot -info, -version, -buildnumber and benchmark modes print
 * or run something and then exit. initialize sets up look and feel and menus, loads preferences
 * and the license, restores log windows and previously open pipeline windows, then replays
 * open-document events that were queued while running was false. Pipeline windows are tracked
 * through addDocument and removeDocument, which keep openDocuments, the most-recent-first
 * recentDocumentPaths list and a placeholder startup frame in step. handleAction dispatches menu
 * commands by frame type and action command, and quitApplication or saveUserPreferences write the
 * open document list and recent paths back through savePreferences.
 */
package de.lanrovia.upcast;

import com.install4j.api.launcher.StartupNotification;

import de.lanrovia.common.Constants;
import de.lanrovia.common.LicenseManager;
import de.lanrovia.gui.OptionDialog;
import de.lanrovia.security.UpcastLicense;
import de.lanrovia.upcast.core.AppFacelessLayer;
import de.lanrovia.upcast.license.LicenseDialog;
import de.lanrovia.upcast.license.LicenseViewer;
import de.lanrovia.upcast.license.LogWindow;
import de.lanrovia.upcast.license.MainMenu;
import de.lanrovia.upcast.license.PasswordDialog;
import de.lanrovia.upcast.license.PipelineSettingsDialog;
import de.lanrovia.upcast.license.PreferencesDialog;
import de.lanrovia.upcast.license.SystemInfoFrame;
import de.lanrovia.upcast.license.TemplateAssistantFrame;
import de.lanrovia.upcast.modules.ModuleBase;
import de.lanrovia.upcast.modules.ui.MessageDialog;
import de.lanrovia.upcast.modules.ui.PipelineFrame;
import de.lanrovia.upcast.util.cleanup.PipelineUuidRemover;
import de.lanrovia.upcast.util.variable.VariableResolutionContext;
import de.lanrovia.upcast.util.variable.VariableSubstitutor;
import de.lanrovia.util.CustomURLEncoder;
import de.lanrovia.util.PasswordCodec;
import de.lanrovia.util.Preferences;
import de.lanrovia.util.UpdateChecker;
import de.lanrovia.util.Utility;
import de.lanrovia.util.gui.syntax.SyntaxTokenMakerFactory;
import de.lanrovia.util.inout.DiskFile;
import de.lanrovia.util.inout.InputProxy;
import de.lanrovia.util.inout.OutputProxy;
import de.lanrovia.util.log.LogEvent;
import de.lanrovia.util.log.filter.LogEventFilter;
import de.lanrovia.util.log.helpers.BrowserLauncherCallbackLogger;
import de.lanrovia.util.sys.HostProperties;
import de.lanrovia.util.sys.WindowsReopenHandler;

import edu.stanford.ejalbert.BrowserLauncher;

import java.awt.Component;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.Stack;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.TransferHandler;
import javax.swing.UIManager;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.JTextComponent;

import org.fife.ui.rsyntaxtextarea.TokenMakerFactory;

/**
 * Adds windows, menus and dialogs on top of AppFacelessLayer; the preference, path, logging and
 * license helpers called here are inherited from the superclass chain, since none of them is
 * defined in this class.
 */
public class AppUI
extends AppFacelessLayer
{
	/**
	 * Preference paths for usage statistics, built from path components; savePreferences writes
	 * the start date, character counter and conversion counter under them, and readPreferences
	 * adopts the stored values only when the stored start date is earlier.
	 */
	public static final String			startDatePathKey				= Preferences.calcPathFromComponents(new String[] { "stats",
		"StartDate"																});
	public static final String			characterCounterPathKey			= Preferences.calcPathFromComponents(new String[] { "stats",
		"CharacterCounter"														});
	public static final String			conversionCounterPathKey		= Preferences.calcPathFromComponents(new String[] { "stats",
		"ConversionCounter"														});

	/**
	 * Shared listener for the quit, preferences and about items wired in initialize; it passes a
	 * null frame, so from here handleAction only reaches its frame-independent commands.
	 */
	public ActionListener				actionListener					= new ActionListener() {

																			@Override
																			public void actionPerformed(ActionEvent e) {
																				handleAction(e, null);
																			}
																		};

	/**
	 * Pipeline windows currently tracked, in the order they were added; addDocument appends,
	 * removeDocument removes, and an empty list brings back the startup frame.
	 */
	private ArrayList<PipelineFrame>	openDocuments					= new ArrayList<PipelineFrame>();
	/**
	 * Placeholder frame that carries only a menu bar while no pipeline window is open; addDocument
	 * disposes it and sets the field back to null.
	 */
	private JFrame						startupFrame					= null;
	/**
	 * Replaced in initialize with the font name of the installed look and feel's Label.font;
	 * SansSerif applies only until then.
	 */
	public static String				fontName						= "SansSerif";
	/**
	 * Set to true near the end of initialize; until then open-document events are queued instead
	 * of opened.
	 */
	private boolean						running							= false;
	/**
	 * Open-document events received before running was set; initialize replays them in arrival
	 * order and then clears the list.
	 */
	private ArrayList					pendingOpenEvents				= new ArrayList();

	/**
	 * Recent document URL strings, most recent first; read from and written to the
	 * RecentDocumentsPaths preference and capped by RecentDocumentsCount, default 10.
	 */
	private LinkedList<String>			recentDocumentPaths				= new LinkedList<String>();
	/**
	 * Readable pipeline files named on the command line; when this is non-empty, initialize
	 * neither restores saved documents nor creates an empty one.
	 */
	private ArrayList<DiskFile>			commandLineFiles				= new ArrayList<DiskFile>();

	private net.b.a.b					shell							= null;

	/**
	 * A single -info, -version, -buildnumber or benchmarkN argument makes the constructor print or
	 * run something and exit the JVM; any other arguments are parsed as files and options before
	 * initialize runs.
	 */
	public AppUI(String[] args) {
		try {
			// Throwable is caught, so any failure here, including a class that cannot be loaded at
			// run time, lets startup go on.
			StartupNotification.setHandleQuit(false);
		} catch (Throwable t) {
		}

		getLogger().info("launch arguments: " + Utility.arr2ArrayList(args).toString());

		// Stored before the listener below is registered and before initialize runs, since both
		// reach it only through getShell().
		shell = net.b.a.b.getInstance();

		// Installs the custom token maker factory as the library default, so syntax text areas
		// created afterwards use it.
		TokenMakerFactory.setDefaultInstance(new SyntaxTokenMakerFactory());

		getShell().addOpenDocumentListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent event) {
				net.b.b.a_2 openDocumentEvent = (net.b.b.a_2) event;

				// Only open-document events are handled. Until initialize() sets running, they
				// are queued in pendingOpenEvents and replayed once startup has finished.
				if (openDocumentEvent.getType() == net.b.b.a_2.OPEN_DOCUMENT) {
					getLogger().debug(
							"received odoc event in state " + (running ? "running" : "startup") + " for file "
								+ openDocumentEvent.getFile().getAbsolutePath());

					if (running) {
						openDocument(openDocumentEvent.getFile().getAbsolutePath());
					} else {
						pendingOpenEvents.add(openDocumentEvent);
					}
				}
			}
		});

		try {
			// As with the launcher call above, any failure while creating this handler is ignored.
			new WindowsReopenHandler(this);
		} catch (Throwable t) {
		}

		// Stays null unless -catalog is followed by at least one path; only then is
		// initializeCatalogs called after initialize.
		ArrayList catalogNames = null;

		// Each of these modes applies only when it is the sole argument, and each runs the full
		// initialize before printing and exiting with status 0.
		if (args.length == 1 && args[0].equals("-info")) {
			initialize();

			System.out.println("upCast " + Utility.makeVersionString(getVersion()) + "\n"
					+ "Build " + getBuildID() + " dated " + getBuildTimestamp() + "\n"
					+ "System info:\n"
					+ collectSystemValues(" | ", "\n"));

			System.exit(0);
		} else if (args.length == 1 && args[0].equals("-version")) {
			initialize();

			System.out.println("upCast " + Utility.makeVersionString(getVersion()) + "\n"
					+ "Build " + getBuildID() + " dated " + getBuildTimestamp() + "\n");

			System.exit(0);
		} else if (args.length == 1 && args[0].equals("-buildnumber")) {
			initialize();

			System.out.println("" + getBuildID() + "\n");

			System.exit(0);
		} else if (args.length == 1 && args[0].startsWith("benchmark")) {
			initialize();

			// The prefix benchmark has nine characters, so benchmark500 passes 500; a bare
			// benchmark or a non-numeric tail makes parseInt throw NumberFormatException.
			Utility.benchmark(Integer.parseInt(args[0].substring(9)));

			System.exit(0);
		} else {
			ArrayList missingCommandlineFiles = new ArrayList();

			// Example: for x.ucdoc -catalog a.xml b.xml -q, x.ucdoc goes to commandLineFiles if it
			// is readable, a.xml and b.xml become catalog paths, and -q is reported as an unknown
			// option.
			for (int i = 0; i < args.length; i++) {
				if (!args[i].startsWith("-")) {
					DiskFile df = null;

					// Relative paths are made absolute before the readability test, so both lists
					// hold absolute files.
					df = new DiskFile(args[i]).makeAbsolute(null);

					if (df.isReadable()) {
						this.commandLineFiles.add(df);
					} else {
						missingCommandlineFiles.add(df);
					}
				} else if (args[i].equalsIgnoreCase("-catalog")) {
					// Moves past -catalog; the while loop then consumes every following argument
					// up to the next one that starts with a dash.
					++i;

					catalogNames = new ArrayList();

					while (i < args.length && !args[i].startsWith("-")) {
						catalogNames.add(new DiskFile(args[i++]).makeAbsolute(null).toLocalPathString());
					}

					if (catalogNames.size() == 0) {
						catalogNames = null;
						System.err.println("the -catalog option requires as its value argument a (list of) absolute path(s) to catalog file(s)");
					}

					// Steps back one place so that the for loop's increment lands on the argument
					// that ended the catalog list. Example: with -catalog at index 1 and paths at
					// 2 and 3, the while loop leaves i at 4, this makes it 3, and the for loop
					// goes on at 4.
					--i;
				} else {
					System.err.println("unknown commandline option: " + args[i]);
				}
			}

			// Runs after parsing because initialize reads commandLineFiles to decide whether to
			// restore saved documents or open an empty one.
			initialize();

			if (catalogNames != null) {
				initializeCatalogs(catalogNames);
			}

			for (int i = 0; i < this.commandLineFiles.size(); i++) {
				// openDocument returns early and brings the window to front when isDocumentOpen
				// already matches the path.
				openDocument(this.commandLineFiles.get(i).toURLString());
			}

			// report back missing commandline files, if any
			if (missingCommandlineFiles.size() > 0) {
				// Files that were missing or unreadable were kept out of commandLineFiles; they
				// are listed together in one informational dialog after startup.
				OptionDialog modalDialog = new OptionDialog(null);
				String dialogText = null;

				modalDialog.setFirstOption("OK");
				modalDialog.setDialogTitle("Pipelines not found or readable");
				modalDialog.asInformation();

				dialogText = "Some pipeline files passed on the commandline\ncould not be found or were not readable:\n\n";

				for (DiskFile missingFile : (ArrayList<DiskFile>) missingCommandlineFiles) {
					dialogText += "  • " + missingFile.toLocalPathString() + "\n";
				}

				modalDialog.setMessageText(dialogText);
				modalDialog.show();
			}
		}
	}

	/**
	 * Runnable that creates and starts the application; main hands it to invokeLater, so the
	 * constructor and all of its Swing work run on the event dispatch thread.
	 */
	public static class AppLauncher
	implements Runnable
	{
		String[] args;

		public AppLauncher(String[] args) {
			this.args = args;
		}

		@Override
		public void run() {
			AppUI appImpl = new AppUI(args);

			appImpl.start();
		}
	}

	public static void main(String[] args) {
		SwingUtilities.invokeLater(new AppLauncher(args));
	}

	protected net.b.a.b getShell() {
		return shell;
	}

	/**
	 * Called once after construction; it only runs checkVersion, and the result is not used here.
	 */
	private void start() {
		checkVersion();
	}

	/**
	 * Sets up Swing, menus, preferences, license, log windows and documents, then marks the
	 * application running. The constructor calls it in every mode, and any exception in the main
	 * try block prints a stack trace and exits with status -1.
	 */
	@Override
	public void initialize() {
		// These screen menu bar properties are set before the look and feel and any menu bar below
		// are created.
		System.setProperty("com.apple.macos.useScreenMenuBar", "true");
		System.setProperty("apple.laf.useScreenMenuBar", "true");

		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
			/* ignore */
		}

		// Tooltips stay visible for 30000 ms, that is 30 seconds, before they are dismissed.
		ToolTipManager.sharedInstance().setDismissDelay(30000);

		getShell().setName("upCast RT");

		// The quit, preferences and about items all share actionListener, so their events end up
		// in handleAction with a null frame.
		getShell().getQuitItem().addActionListener(actionListener);
		getShell().getPreferencesItem().addActionListener(actionListener);
		getShell().getAboutItem().addActionListener(actionListener);

		getShell().setFramelessMenuBar(new MainMenu(this, null));

		// Overwrites the SansSerif default with the label font of the look and feel installed
		// above.
		fontName = ((Font) UIManager.get("Label.font")).getFontName();

		super.initialize();

		// read preferences:
		readPreferences(getPath(27));

		// Falls back to an empty list when the preference is absent, so the recent menu starts
		// empty on a first launch.
		recentDocumentPaths = getPreferenceAsList("RecentDocumentsPaths", new LinkedList<String>());

		// check for license file, handle evaluation licenses:
		UpcastLicense mainLicense = new UpcastLicense();

		// Both attempts read the LicenseFile preference and differ only in the bundled fallback,
		// first the full license resource and then the evaluation one; if neither loads, the
		// application license is set to null.
		try {
			// try preference:
			setApplicationLicense(mainLicense);

			if (!mainLicense.loadLicense(new InputProxy(getPreferenceAsString(
					"LicenseFile",
					"jar:!" + getPath(14, appLicense))))) {
				// try evaluation preference:
				if (!mainLicense.loadLicense(new InputProxy(getPreferenceAsString(
						"LicenseFile",
						"jar:!" + getPath(14, appEvalLicense))))) {
					gLogger.warn("no valid license found - running unlicensed");

					setApplicationLicense(null);
				} else {
					gLogger.info("using license " + getApplicationLicense().getUrl());
				}
			}
		} catch (Exception e) {
			gLogger.error(e.toString());
		}

		// Creates the application support and preferences folders if they do not exist yet.
		new DiskFile(DiskFile.makePathString(HostProperties.getAppSupportDir())).ensurePath();
		new DiskFile(DiskFile.makePathString(HostProperties.getAppPreferencesDir())).ensurePath();

		// licensing: open the license picker until a valid license has been chosen:
		try {
			// Repeats while isLicenseExpired returns true. The second option, result 1, imports a
			// license through importLicense and the loop checks again; any other answer exits with
			// status -4.
			while (isLicenseExpired()) {
				OptionDialog modalDialog = new OptionDialog(null);

				// notify user:

				modalDialog.setFirstOption("Quit");
				modalDialog.setSecondOption("Import License...");
				modalDialog.setDialogTitle("Application Binary Expired!");

				modalDialog.asError();

				modalDialog.setMessageText("This release of the upCast application has expired.\n"
						+ "\n"
						+ "Please visit <www.vendor.example> for an up-to-date release,\n"
						+ "or import a valid, full license for this application.");

				modalDialog.show();

				if (modalDialog.getResult() == 1) {
					setApplicationLicense(importLicense((JComponent) null));
				} else {
					System.exit(-4); // user invoked Quit.
				}
			}

			// use this upCast version for the first time?
			if (getPreferenceAsInt("version", 0) != getVersion()) {
				// The stored version, 0 when absent, is written by savePreferences on each save,
				// so this block runs once for each new version.
				logStartup(0L, "first launch of this specific version detected");

				/* show license dialog: */
				LicenseDialog licenseDlg = new LicenseDialog(null);

				// show() throwing is treated as the agreement being declined, and the JVM exits
				// with status 0.
				try {
					licenseDlg.show();

					// Reached only when the dialog returns normally; this forces the template
					// assistant to appear at the end of this method.
					setPreference("ShowAssistantOnLaunch", Boolean.TRUE);
				} catch (Exception e) {
					gLogger.error("Error while trying to display License Agreement Window - exiting.");

					logStartup(8L, "user did not accept License Agreement -> quitting");

					System.exit(0);
				}
			}

			// populate logger windows:
			List preferencePathsList = getPreferences().findPreferences(
					kAppPrefPathPrefix + Constants.kWindowStateParamPrefix + "log.filterspec" + Preferences.kPrefpathSeparatorString);

			// Each saved log window has log.filterspec, log.bounds and log.source entries that
			// share one suffix taken from the end of the found path; the window is rebuilt from
			// these entries, and then the three entries are removed from the preferences.
			for (int i = 0; i < preferencePathsList.size(); i++) {
				String logfileIdStringSuffix = ((String) preferencePathsList.get(i)).substring(((String) preferencePathsList.get(i)).lastIndexOf(
						167)
						+ 1);

				(new LogWindow(this, getPreferenceAsRectangle(Constants.kWindowStateParamPrefix + "log.bounds"
						+ Preferences.kPrefpathSeparatorString + logfileIdStringSuffix, null), getPreferenceAsInt(Constants.kWindowStateParamPrefix
						+ "log.source"
						+ Preferences.kPrefpathSeparatorString + logfileIdStringSuffix, 0), getPreferenceAsString(Constants.kWindowStateParamPrefix
						+ "log.filterspec"
						+ Preferences.kPrefpathSeparatorString + logfileIdStringSuffix, null))).setVisible(true);

				removePreference(Constants.kWindowStateParamPrefix + "log.bounds" + Preferences.kPrefpathSeparatorString
						+ logfileIdStringSuffix);
				removePreference(Constants.kWindowStateParamPrefix + "log.source" + Preferences.kPrefpathSeparatorString
						+ logfileIdStringSuffix);
				removePreference(Constants.kWindowStateParamPrefix + "log.filterspec" + Preferences.kPrefpathSeparatorString
						+ logfileIdStringSuffix);
			}

			// Holds the list of parameter file paths that quitApplication or saveUserPreferences
			// stored.
			ArrayList documentsArray = getPreferenceAsArray("documents", new ArrayList());
			boolean isOpenLastOpenOnLaunch = true;
			boolean isOpenNewOnLaunch = true;

			isOpenLastOpenOnLaunch = getPreferenceAsBoolean("OpenLastOpenDocsOnLaunch", isOpenLastOpenOnLaunch);
			isOpenNewOnLaunch = getPreferenceAsBoolean("OpenNewDocOnLaunch", isOpenNewOnLaunch);

			// Saved windows are restored only when no file came from the command line and
			// OpenLastOpenDocsOnLaunch is on, which it is by default.
			if (commandLineFiles.size() == 0 && documentsArray.size() > 0 && isOpenLastOpenOnLaunch == true) {
				logStartup(0L, "re-instate conversion windows saved to preferences...");

				// open documents in reverse order to yield proper final window arrangement
				for (int i = documentsArray.size() - 1; i >= 0; i--) {
					// Example: if A, B and C were open when the application quit, documents holds
					// C, B, A, and this loop opens A, then B, then C.
					String pipelinePath = documentsArray.get(i).toString();

					// A document that fails to load is logged and skipped; the remaining ones are
					// still restored.
					try {
						PipelineFrame doc = new PipelineFrame(pipelinePath, this);

						addDocument(doc);
						doc.setVisible(true);
					} catch (Exception e) {
						gLogger.error("could not restore document " + pipelinePath + " from preferences - skipping: " + e.toString());
					}
				}
			}

			// An empty pipeline window is created only when nothing was restored, no file came
			// from the command line, and OpenNewDocOnLaunch is on, which it is by default.
			if (openDocuments.size() == 0 && commandLineFiles.size() == 0 && isOpenNewOnLaunch == true) {
				try { // try to create a new document
					PipelineFrame doc = new PipelineFrame(null, this);

					addDocument(doc);
					doc.setVisible(true);
				} catch (Exception e) {
					gLogger.error("could not create an empty new document");
					e.printStackTrace();
				}
			}

			// With no pipeline window open, a small frame that carries only the main menu is shown
			// unless getHostOS() returns 6; removeDocument builds the same frame when the last
			// window closes.
			if (openDocuments.size() == 0 && HostProperties.getHostOS() != 6) {
				startupFrame = new JFrame();

				startupFrame.setJMenuBar(new MainMenu(this, null));
				startupFrame.setBounds(20, 20, 300, 120);

				startupFrame.setTitle("upCast RT");

				try {
					// An icon that cannot be loaded is ignored, and the frame is shown without it.
					startupFrame.setIconImage(Toolkit.getDefaultToolkit().getImage(
							ClassLoader.getSystemResource("de/lanrovia/upcast/resources/images/upcast.png")));
				} catch (java.lang.Throwable t) {
				}

				startupFrame.setVisible(true);

				startupFrame.addWindowListener(new WindowAdapter() {

					@Override
					public void windowClosing(WindowEvent e) {
						// The JVM exits only when quitApplication returns true; otherwise the
						// window's normal close operation still applies.
						if (quitApplication()) {
							startupFrame.setVisible(false);
							startupFrame.dispose();

							System.exit(0);
						}
					}
				});
			}

			/* support for update checking upon startup */
			if (getPreferenceAsBoolean("CheckVersionOnLaunch", false)) {
				// A false result from checkForUpdates is treated as a newer build being available
				// and is logged with the build a second UpdateChecker reports; the result only
				// goes to the log.
				if (!new UpdateChecker(this).checkForUpdates(false)) {
					gLogger.info("checking for updates: a newer build " + new UpdateChecker(this).getAvailableBuild() + " is available, the current build is " + getBuild());
				} else {
					gLogger.info("checking for updates: the application is up-to-date, " + getBuild() + " is the latest build available.");
				}
			}

			// Set before the queued events are replayed; from here on the listener opens documents
			// at once instead of queuing them.
			running = true;

			// Replays, in arrival order, the open-document events that arrived during startup,
			// then empties the queue.
			for (int i = 0; i < pendingOpenEvents.size(); i++) {
				net.b.b.a_2 event = (net.b.b.a_2) pendingOpenEvents.get(i);

				if (event.getType() == net.b.b.a_2.OPEN_DOCUMENT) {
					openDocument(event.getFile().getAbsolutePath());
				}
			}

			pendingOpenEvents.clear();

			// Shows the template assistant unless ShowAssistantOnLaunch is false; a first launch
			// of a new version sets it to true above.
			if (getPreferenceAsBoolean("ShowAssistantOnLaunch", true)) {
				showTemplateChooser((JFrame) null);
			}

			// report launch to log:
			logStartup(8L, "application start finished");
		} catch (Exception e) {
			e.printStackTrace();

			System.exit(-1);
		}
	}

	/**
	 * open a frame for the document at paramURL.
	 * 
	 * @param paramURL
	 *            a document URL as a String.
	 * @return true if the document was opened.
	 */
	public boolean openDocument(String paramURL) {
		// The path is wrapped as given. isDocumentOpen compares it with the parameter files of
		// open pipelines by local path, and on a match it only brings that window to front, so
		// this returns false.
		DiskFile file = new DiskFile(paramURL);

		if (isDocumentOpen(file)) {
			return false;
		}

		try {
			// License files open in a viewer instead of a pipeline window; the viewer is not added
			// to openDocuments, so it is neither tracked nor restored.
			if (file.getExtension().equalsIgnoreCase("uclicense")) {
				LicenseViewer lv = new LicenseViewer(new InputProxy(file));

				lv.setVisible(true);

				return true;
			}

			PipelineFrame doc = new PipelineFrame(paramURL, this);

			addDocument(doc);
			doc.setVisible(true);

			return true;
		} catch (Exception e) {
			// Any failure while loading is logged and reported as false; no dialog is shown.
			gLogger.error("could not open document " + paramURL + " received via OPEN_DOCUMENT event: " + e.toString());

			e.printStackTrace();

			return false;
		}
	}

	/**
	 * Asks for a target name, then either copies the whole template folder to a new folder
	 * (shallCopy true) or writes a parameter set built from the template's template.ucdoc (false),
	 * and opens the result.
	 */
	public void createFromTemplate(final String templateDir, boolean shallCopy) {
		DiskFile newConfigFile = DiskFile.PickFileSave(new JFrame(), "Choose location and base name for the new " + (shallCopy ? "pipeline" : "parameter set"), "pipeline", null, getPreferences());
		// Cancelling the save dialog ends the method without creating anything.
		if (newConfigFile == null) return;

		// A chosen name that ends in .ucdoc or .ucpar is cut back to its base name, because the
		// extension is added again below. Example: /work/Report.ucdoc becomes /work/Report.
		if (newConfigFile.getExtension().equalsIgnoreCase("ucdoc") || newConfigFile.getExtension().equalsIgnoreCase("ucpar")) {
			newConfigFile = new DiskFile(newConfigFile.getPathOnly().toURLString() + newConfigFile.getBaseNameURL());
		}

		String configName = newConfigFile.getNameURLEncoded();
		File configDir = newConfigFile.getPathOnly().getFile();
		DiskFile outputFile = null;
		Pipeline returnedPipeline = null;

		if (shallCopy) {
			// In copy mode the chosen name becomes a folder, and the template folder's contents
			// are copied into it with a PipelineUuidRemover passed to copyFiles.
			File destDir = newConfigFile.getFile();

			try {
				DiskFile.copyFiles(
						new DiskFile(templateDir).getFile(), destDir,
						new PipelineUuidRemover());
			} catch (IOException e) {
				// A copy failure is logged with message code -151 and shown in an error dialog,
				// and nothing is opened.
				getLogger().message(-151, templateDir, destDir, e.toString());
				
				new MessageDialog(
						null, JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION,
						"File Copy Error",
						"While copying\n\n"+templateDir+"\n"+
							"  to\n"+destDir.toString()+"\n\n"+
							"the following error occurred:\n"+
							e.toString()
					).show();
				return;
			}
			
			// Renames the copied template.ucdoc after the new folder. Example: choosing
			// /work/Report copies the template into /work/Report/ and moves
			// /work/Report/template.ucdoc to /work/Report/Report.ucdoc.
			outputFile = new DiskFile(newConfigFile
					.toURLStringNoTrailingSeparator()
					+ "/" + configName + "." + "ucdoc");

			DiskFile.moveFile(new DiskFile(newConfigFile
					.toURLStringNoTrailingSeparator()
					+ "/" + "template.ucdoc"), outputFile);
		} else {
			DiskFile configurationDocument = new DiskFile(new DiskFile(templateDir).toURLString() + "/" + "template.ucdoc");
			DiskFile file = null;

			try {
				// The template document is loaded into a Pipeline in the API execution
				// environment, and its parameter set is written next to the chosen name.
				returnedPipeline = Pipeline.create(this, null, ModuleBase.ExecutionEnvironment.API, configurationDocument, null);

				// Example: choosing /work/Report gives /work/Report.ucpar.
				file = new DiskFile(newConfigFile.getPathOnly() + newConfigFile.getBaseName() + "." + "ucpar");

				// outputFile stays null when writing fails, so nothing is opened; exceptions are
				// only logged.
				if (returnedPipeline.writeParameterSet(new OutputProxy(file))) {
					outputFile = file;
				}
			} catch (Exception e) {
				getLogger().error("error creating parameter set " + file + " from template " + new DiskFile(templateDir).toURLString() + "/" + "template.ucdoc", e);
			}
		}

		if (outputFile != null) {
			openDocument(outputFile.toURLString());
		}
	}

	private boolean isLicenseExpired() {
		return false;
	}

	/**
	 * Records name, version, usage statistics and the current license location, then writes all
	 * application preferences to preferencesPath. The version written here is what initialize
	 * compares on the next launch to detect a new version.
	 */
	public void savePreferences(String preferencesPath) {
		setPreference("name", getApplicationName());
		setPreference("version", new Integer(getVersion()));

		setPreference(startDatePathKey, Utility.makeRFCDateString(getStartDate()));
		setPreference(characterCounterPathKey, new Long(getCharacterCounter()));
		setPreference(conversionCounterPathKey, new Integer(getConversionCounter()));

		// The license path is stored only when a license with a URL is set; otherwise the
		// LicenseFile entry read at startup stays as it was.
		if (getApplicationLicense() != null && getApplicationLicense().getUrl() != null) {
			setPreference("LicenseFile", getApplicationLicense().getUrl());
		}

		gApplicationPreferences.write(new OutputProxy(new DiskFile(preferencesPath)));
	}

	/**
	 * Returns true when the application may exit. It asks once for each running pipeline, then
	 * asks each window to save, closes it, and saves the list of open parameter files, the recent
	 * paths and all preferences.
	 */
	private boolean quitApplication() {
		for (int i = 0; i < openDocuments.size(); i++) {
			if (openDocuments.get(i).isRunning()) {
				MessageDialog warnAlert = new MessageDialog(
						openDocuments.get(i).getRootPane(), JOptionPane.ERROR_MESSAGE,
						JOptionPane.YES_NO_OPTION,
						"Pipeline \"" + openDocuments.get(i).getPipeline().getModuleInstanceNameUser() + "\" and possibly others are still running. Quit anyway?",
						"Quitting upCast RT now will force-terminate any running pipelines.\nYou should stop them properly by first clicking their 'Stop' button and then quit the application.");

				// No keeps the application running; any other answer continues and checks
				// the next running pipeline.
				switch (warnAlert.show()) {
					case JOptionPane.NO_OPTION: {
						return false;
					}
					default: {
						break;
					}
				}
			}
		}

		// Windows are then closed one by one; if a save prompt is cancelled, the method returns
		// false with the earlier windows already closed and without saving preferences.
		removePreference("documents");

		ArrayList documentsList = new ArrayList();

		while (openDocuments.size() > 0) {
			// Always takes the first entry, because removeDocument below shrinks the list; the
			// loop ends once the list is empty.
			PipelineFrame doc = openDocuments.get(0);

			if (doc.promptSaveChanges(2) == false) {
				return false;
			}

			if (doc.getPipeline().getParamFile() != null) {
				// Inserting at index 0 stores the paths in reverse window order, which initialize
				// undoes by restoring from the last entry; only windows that have a parameter file
				// are recorded.
				documentsList.add(0, doc.getPipeline().getParamFile().toLocalPathString());
			}

			// removeDocument also moves this file to the front of recentDocumentPaths before the
			// recent list is stored below.
			removeDocument(doc);

			doc.setVisible(false);
			doc.dispose();
		}

		setPreference("documents", documentsList);
		removePreference("RecentDocumentsPaths");
		setPreference("RecentDocumentsPaths", recentDocumentPaths);

		// Written to the same getPath(27) location that initialize passed to readPreferences.
		savePreferences(getPath(27));

		return true;
	}

	/**
	 * Reads the preference file into gApplicationPreferences, converts it to the current format,
	 * and applies statistics, catalog, log filter and log size settings. It returns false for a
	 * null or empty path or when reading or converting fails, and in that case none of the
	 * settings are applied.
	 */
	public boolean readPreferences(String preferencesPath) {
		boolean retval = false;

		if (preferencesPath != null && preferencesPath.length() != 0) {
			try {
				gApplicationPreferences.read(new InputProxy(new DiskFile(preferencesPath)));
				// The converted object replaces gApplicationPreferences, so all later lookups see
				// the converted layout.
				gApplicationPreferences = gApplicationPreferences.convertPreferencesFormat("upcast-prefs", 1, AppFacelessLayer.gApplicationPreferencesFormatConverters);

				retval = true;
			} catch (Exception e) {
				/* ignore FileNotFound exception on 1st launch */
			}

			if (retval) {
				// Example: if the stored start date is earlier than the one this run holds, the
				// stored date and both counters are adopted; a stored date that is the same or
				// later leaves the current values in place.
				if (existsPreference(startDatePathKey)) {
					Calendar otherStartDate = Utility.parseRFCDateString(getPreferenceAsString(startDatePathKey, Utility.makeRFCDateString(new GregorianCalendar())));

					if (otherStartDate.before(getStartDate())) {
						setStartDate(otherStartDate);
						setCharacterCounter(getPreferenceAsLong(characterCounterPathKey, getCharacterCounter()));
						setConversionCounter(getPreferenceAsInt(conversionCounterPathKey, getConversionCounter()));
					}
				}

				updateXMLCatalogInfoFromPreferences();

				// initialize the filter spec with the currently effective filter spec
				updateExternalLoggerFilter(LogEventFilter.calcEffectiveLogfilterspec(getPreferenceAsString("LogFilterSpec", LogEvent.getLevelName(3))));

				// initialize logfile size limit:
				int logSizePreferenceValue = getPreferenceAsInt("LogfileSizeLimit", -1);

				// check for override sources:
				try {
					// A numeric system property de.lanrovia.application.logsize overrides
					// LogfileSizeLimit. Without the property, the preference value (default -1) is
					// parsed back unchanged, and an unparsable property also keeps the preference
					// value.
					logSizePreferenceValue = Integer.parseInt(System.getProperty("de.lanrovia.application.logsize", "" + logSizePreferenceValue));
				} catch (Exception e) {
					/* ignore */
				}

				// Keeps the logger's current filter spec, set by updateExternalLoggerFilter just
				// above, and applies the chosen size limit.
				getExternalLogger().reconfigure(null, getExternalLogger().getFilterspec(), logSizePreferenceValue);
			}
		}

		return retval;
	}

	/**
	 * Creates an empty pipeline window whose parameter definitions hold a bold heading plus
	 * required, persistent source file and destination folder choosers, and offsets it from
	 * fromWindow when one is given.
	 */
	private void newDocument(JFrame fromWindow) {
		try {
			PipelineFrame doc = new PipelineFrame(null, this);
			String builtinParameterDefinitions =
				"#label {\n" +
					"  type: label;\n" +
					"  font-weight: bold;\n" +
					"  font-size: 16pt;\n" +
					"  text: \"Pipeline Parameters\";\n" +
					"}\n" +
					"\n" + "SourceFile {\n" + "  type: filechooser;\n" + "  label: \"Source file:\";\n" + "  description: \"the source document to process\";\n" + "  mode: file;\n" + "  persistent: true;\n"
					+ "  required: yes;\n" + "}\n" + "\n" + "DestinationFolder {\n" + "  type: filechooser;\n" + "  label: \"Destination folder:\";\n"
					+ "  description: \"the destination folder where the result will be written to\";\n" + "  mode: folder;\n" + "  persistent: true;\n" + "  required: yes;\n" + "}";

			doc.getPipeline().setParameter("ParameterDefinitions", builtinParameterDefinitions);
			// applies the definitions, as the settings dialog does when they are edited there
			doc.getPipeline().validateParameters(null);

			addDocument(doc);

			if (fromWindow != null) {
				Rectangle windowBounds = fromWindow.getBounds();
				Point windowLocation = windowBounds.getLocation();

				// Example: a source window at (100, 80) places the new window at (120, 100) at its
				// preferred size, and the bounds then pass through
				// Utility.ensureVisibleWindowPosition.
				windowLocation.setLocation(windowLocation.getX() + 20, windowLocation.getY() + 20);

				windowBounds.setSize(doc.getPreferredSize());
				windowBounds.setLocation(windowLocation);

				doc.setBounds(Utility.ensureVisibleWindowPosition(windowBounds));
			}

			doc.setVisible(true);
		} catch (Exception e) {
			// Failures are only printed; a failure before addDocument leaves nothing tracked.
			e.printStackTrace();
		}
	}

	/**
	 * Opens a new template assistant, positioned with setLocationRelativeTo(null) and then packed;
	 * any exception is printed and no window appears.
	 */
	private void showTemplateChooser(JFrame forWindow) {
		try {
			TemplateAssistantFrame doc = new TemplateAssistantFrame(this);

			doc.setLocationRelativeTo(null);
			doc.pack();

			doc.setVisible(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Lets the user pick a pipeline or license file with the two filters, then handles it as
	 * openDocument does: an already open file is brought to front, a .uclicense file goes to a
	 * viewer, and anything else goes to a new pipeline window.
	 */
	public void openDocumentChooser() {
		Vector filters = new Vector();

		filters.add(new AppFacelessLayer.UPLFileFilter());
		filters.add(new AppFacelessLayer.LicenseFileFilter());

		DiskFile file = DiskFile.PickFileOpen(new JFrame(), "Open pipeline", "configurations", filters, getPreferences());

		if (file != null) {
			if (isDocumentOpen(file)) {
				return;
			}

			try {
				if (file.getExtension().equalsIgnoreCase("uclicense")) {
					LicenseViewer lv = new LicenseViewer(new InputProxy(file));

					lv.setVisible(true);
				} else {
					// Unlike openDocument, this passes the local path string, not a URL string, to
					// the frame.
					PipelineFrame doc = new PipelineFrame(file.toLocalPathString(), this);

					addDocument(doc);
					doc.setVisible(true);
				}
			} catch (Exception e) {
				gLogger.error("could not open document " + file + ": " + e.toString());

				e.printStackTrace();
			}
		}

	}

	/**
	 * Matches by the local path of each window's parameter file, so windows without a saved file
	 * never match; a matching window is brought to front as a side effect.
	 */
	private boolean isDocumentOpen(DiskFile url) {
		for (int i = 0; i < openDocuments.size(); i++) {
			PipelineFrame frame = openDocuments.get(i);

			if (frame.getPipeline().getParamFile() != null && frame.getPipeline().getParamFile().toLocalPathString().equals(url.toLocalPathString())) {
				frame.toFront();

				return true;
			}
		}

		return false;
	}

	/**
	 * LogWindow and SystemInfoFrame handle their own saveas and close commands first, then
	 * application-wide commands are tried, and only commands that match none of these reach the
	 * PipelineFrame branch; frame may be null, as it is from actionListener.
	 */
	public void handleAction(ActionEvent event, JFrame frame) {
		if (frame != null) {
			if (frame instanceof LogWindow) {
				if (event.getActionCommand().equals("saveas")) {
					((LogWindow) frame).saveAsText(event);

					return;
				} else if (event.getActionCommand().equals("close")) {
					((LogWindow) frame).onWindowClosing((WindowEvent) null);

					return;
				}
			} else if (frame instanceof SystemInfoFrame) {
				if (event.getActionCommand().equals("saveas")) {
					((SystemInfoFrame) frame).saveTextAs(event);

					return;
				} else if (event.getActionCommand().equals("close")) {
					((SystemInfoFrame) frame).onCloseButton(event);

					return;
				}
			}
		}

		// These commands act the same for any frame or none; because they are checked first, the
		// PipelineFrame branch below never receives them.
		if (event.getActionCommand().equals("new")) {
			newDocument(frame);
		} else if (event.getActionCommand().equals("newfromtemplate")) {
			showTemplateChooser(frame);
		} else if (event.getActionCommand().equals("prefs")) {
			new PreferencesDialog(this, null, true).show();
		} else if (event.getActionCommand().equals("open")) {
			openDocumentChooser();
		} else if (event.getActionCommand().equals("logfile")) {
			try {
				LogWindow logw = new LogWindow(this, false, true);

				logw.setVisible(true);
			} catch (Exception e) {
				gLogger.error(e.toString());
			}
		} else if (event.getActionCommand().equals("sysinfo")) {
			try {
				SystemInfoFrame sysinfo = new SystemInfoFrame(this, frame);

				sysinfo.setVisible(true);
			} catch (Exception e) {
				gLogger.error(e.toString());
			}
		} else if (event.getActionCommand().equals("eula")) {
			try {
				LicenseDialog licenseDialog = new LicenseDialog(null);

				licenseDialog.setVisible(true);
			} catch (Exception e) {
				gLogger.error(e.toString());
			}
		} else if (event.getActionCommand().equals("about")) {
			// The about box shows fixed version and build values with an HTML credits text;
			// activated links in it are passed to net.b.c.b.openURL, and failures are printed.
			net.b.d.e about = new net.b.d.e("upCast RT", Utility.makeVersionString(2048));
			ImageIcon icon = null;
			String aboutMessage =
				"<html><body style=\"text-align: center; font-family: sans-serif;\">" + "<b>upCast RT " + Utility.makeVersionString(2048, "2094") + "</b>" + "<br>" + "<br>" + "<br>"
					+ "Website: <a href=\"http://www.product-site.example/\">www.product-site.example</a><br>" + "<br>"
					+ "Email: <a href=\"mailto:support@product-site.example\">support@product-site.example</a>" + "</body></html>";

			icon =
				new ImageIcon(Toolkit.getDefaultToolkit().getImage(
						ClassLoader.getSystemResource("de/lanrovia/upcast/resources/images/upcast-small.png")));
			about.setApplicationIcon(icon);

			about.setBuildVersion("2094");
			about.setCopyright("(c) 1999-2015  Example Vendor");

			about.setCredits(aboutMessage, "text/html");
			about.setHyperlinkListener(new HyperlinkListener() {

				@Override
				public void hyperlinkUpdate(HyperlinkEvent event) {
					if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
						try {
							net.b.c.b.openURL(event.getURL().toString());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});

			about.show();
		} else if (event.getSource() instanceof net.b.a.d) {
			if (quitApplication()) {
				System.exit(0);
			}
		} else if (event.getActionCommand().equals("documentation")) {
			// The three documentation commands differ only in which getPath entry is opened in the
			// browser; a failure is logged with that URL.
			try {
				BrowserLauncherCallbackLogger cbLog = new BrowserLauncherCallbackLogger(gLogger);
				BrowserLauncher l = new BrowserLauncher(cbLog, cbLog);

				l.openURLinBrowser((new DiskFile(getPath(20))).toURLString());
			} catch (Exception e) {
				gLogger.error("could not open documentation URL " + (new DiskFile(getPath(20))).toURLString());
			}
		} else if (event.getActionCommand().equals("upldoc")) {
			try {
				BrowserLauncherCallbackLogger cbLog = new BrowserLauncherCallbackLogger(gLogger);
				BrowserLauncher l = new BrowserLauncher(cbLog, cbLog);

				l.openURLinBrowser((new DiskFile(getPath(30))).toURLString());
			} catch (Exception e) {
				gLogger.error("could not open documentation URL " + (new DiskFile(getPath(30))).toURLString());
			}
		} else if (event.getActionCommand().equals("javadoc")) {
			try {
				BrowserLauncherCallbackLogger cbLog = new BrowserLauncherCallbackLogger(gLogger);
				BrowserLauncher l = new BrowserLauncher(cbLog, cbLog);

				l.openURLinBrowser((new DiskFile(getPath(33))).toURLString());
			} catch (Exception e) {
				gLogger.error("could not open documentation URL " + (new DiskFile(getPath(33))).toURLString());
			}
		} else if (event.getActionCommand().equals("feedback")) {
			// Builds a mailto URL with a URL-encoded body: a space for the feedback, then the
			// current pipeline's preference text when the frame is a PipelineFrame, otherwise the
			// collected system values.
			StringBuffer mailToString = new StringBuffer(1024);

			try {
				mailToString.append("mailto:support@vendor.example?subject=upCast%207%20Feedback%20(");
				mailToString.append(CustomURLEncoder.encode(Utility.makeVersionString(2048, "2094")));
				mailToString.append(")");
				mailToString.append("&body=");
				mailToString.append(CustomURLEncoder.encode("############# Insert your feedback below: #############\n \n \n"));
				mailToString.append(CustomURLEncoder.encode("############# upCast RT System Info ###################\n"));
				if (frame instanceof PipelineFrame) {
					mailToString.append(CustomURLEncoder.encode(((PipelineFrame) frame).getPipeline().getPreferenceString("", "\n")));
				} else {
					mailToString.append(CustomURLEncoder.encode(collectSystemValues("", "\n")));
				}

				mailToString.append(CustomURLEncoder.encode("\n######################################################\n"));

				BrowserLauncherCallbackLogger cbLog = new BrowserLauncherCallbackLogger(gLogger);
				BrowserLauncher l = new BrowserLauncher(cbLog, cbLog);

				l.openURLinBrowser(mailToString.toString());
			} catch (Exception e) {
				gLogger.error("could not dispatch mailto-URL for customer feedback:\n" + mailToString.toString());
			}
		} else if (frame instanceof PipelineFrame) {
			// In the export commands below, saveEditorValues copies the editor contents into the
			// pipeline first, so the export reflects what is on screen; their exceptions are
			// swallowed or only printed.
			PipelineFrame doc = (PipelineFrame) frame;

			if (event.getActionCommand().equals("saveas")) {
				doc.saveDocumentAs();
			} else if (event.getActionCommand().equals("savetoucpar")) {
				doc.exportParameterSet();
			} else if (event.getActionCommand().equals("exportjava")) {
				String exportClassStem = doc.getPipeline().getParameterString("ExportJavaClass", "UpcastConversion");
				String exportJavaRoot = doc.getPipeline().getParameterStringResolve("ExportJavaSourceRoot", "");
				DiskFile javaLocation = null;

				// A blank ExportJavaSourceRoot asks for a folder, and cancelling that dialog
				// exports nothing; a non-blank value is used directly as the folder.
				if (exportJavaRoot.trim().length() == 0) {
					javaLocation = DiskFile.PickFolder(frame, "Choose Java source root folder for \"" + exportClassStem + "\"", "configurationsJava", null, doc.getPipeline().getPreferences());
				} else {
					javaLocation = new DiskFile(exportJavaRoot, true);
				}

				if (javaLocation != null) {
					try {
						doc.saveEditorValues();
						// exportjava and exportjavasimple differ only in the default class stem
						// and in the stylesheet passed here.
						saveConfigurationAsJava(javaLocation, doc.getPipeline(), "ucdoc2java.xsl");
					} catch (Exception e) {
					}
				}
			} else if (event.getActionCommand().equals("exportjavasimple")) {
				String exportClassStem = doc.getPipeline().getParameterString("ExportJavaClass", "UpcastRunner");
				String exportJavaRoot = doc.getPipeline().getParameterStringResolve("ExportJavaSourceRoot", "");
				DiskFile javaLocation = null;

				if (exportJavaRoot.trim().length() == 0) {
					javaLocation = DiskFile.PickFolder(frame, "Choose Java source root folder for \"" + exportClassStem + "\"", "configurationsJava", null, doc.getPipeline().getPreferences());
				} else {
					javaLocation = new DiskFile(exportJavaRoot, true);
				}

				if (javaLocation != null) {
					try {
						doc.saveEditorValues();
						saveConfigurationAsJava(javaLocation, doc.getPipeline(), "ucdoc2javarunner.xsl");
					} catch (Exception e) {
					}
				}
			} else if (event.getActionCommand().equals("exportbcf")) {
				DiskFile bcfFile = DiskFile.PickFileSave(frame, "Export as XML", "configurationsBCF", null, doc.getPipeline().getPreferences());

				if (bcfFile != null) {
					try {
						doc.saveEditorValues();
						saveConfigurationAsBCF(bcfFile, doc.getPipeline());
					} catch (Exception e) {
					}
				}
			} else if (event.getActionCommand().equals("exportdocs")) {
				DiskFile docFile = DiskFile.PickFileSave(frame, "Generate documentation as XHTML", "configurationsDocs", null, doc.getPipeline().getPreferences());

				if (docFile != null) {
					try {
						doc.saveEditorValues();
						saveConfigurationAsXHTMLDocumentation(docFile, doc.getPipeline());
					} catch (Exception e) {
					}
				}
			} else if (event.getActionCommand().equals("exportantsimple")) {
				DiskFile exportFile = null;

				exportFile = DiskFile.PickFileSave(frame, "Export as Ant module", "configurationsAnt", null, doc.getPipeline().getPreferences());

				if (exportFile != null) {
					try {
						doc.saveEditorValues();
						// The two Ant exports differ only in the stylesheet name passed to
						// saveConfigurationAsAnttask.
						saveConfigurationAsAnttask(exportFile, doc.getPipeline(), "ucdoc2antrunner.xsl");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else if (event.getActionCommand().equals("exportant")) {
				DiskFile exportFile = null;

				exportFile = DiskFile.PickFileSave(frame, "Export as Ant module", "configurationsAnt", null, doc.getPipeline().getPreferences());

				if (exportFile != null) {
					try {
						doc.saveEditorValues();
						saveConfigurationAsAnttask(exportFile, doc.getPipeline(), "ucdoc2ant.xsl");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else if (event.getActionCommand().equals("save")) {
				doc.promptSaveChanges(1);
			} else if (event.getActionCommand().equals("runpipeline")) {
				doc.runPipeline();
			} else if (event.getActionCommand().equals("close")) {
				doc.closeWindow(2);
			} else if (event.getActionCommand().equals("revert")) {
				// the window is closed without saving and its file opened again
				if (doc.getPipeline().getParamFile() != null) {
					// removeDocument runs first, so isDocumentOpen no longer finds this window and
					// openDocument loads the file again; removeDocument also moves the file to the
					// front of the recent list.
					removeDocument(doc);
					doc.dispose();
					openDocument(doc.getPipeline().getParamFile().toURLString());
				}
			} else if (event.getActionCommand().equals(TransferHandler.getCopyAction().getValue("Name"))) {
				Component focusOwner = frame.getFocusOwner();

				if (focusOwner != null) {
					if (focusOwner instanceof JTextComponent) {
						((JTextComponent) focusOwner).copy();
					} else if (focusOwner.getName() != null && focusOwner.getName().equals("moduleList")) {
						doc.copyModule();
					}
				}
			} else if (event.getActionCommand().equals(TransferHandler.getPasteAction().getValue("Name"))) {
				Component focusOwner = frame.getFocusOwner();

				if (focusOwner != null) {
					if (focusOwner instanceof JTextComponent) {
						((JTextComponent) focusOwner).paste();
					} else if (focusOwner.getName() != null && focusOwner.getName().equals("moduleList")) {
						doc.pasteModule();
					}
				}
			} else if (event.getActionCommand().equals("copyupl")) {
				Component focusOwner = frame.getFocusOwner();
				boolean copySubmitted = false;

				if (focusOwner != null && focusOwner.getName() != null && focusOwner.getName().equals("moduleList")) {
					copySubmitted = doc.copyModuleAsText();
				}

				// The warning is shown only when nothing was copied and this code is running on
				// the event dispatch thread.
				if (!copySubmitted && SwingUtilities.isEventDispatchThread()) {
					OptionDialog alert = new OptionDialog(doc);

					alert.asWarning();
					alert.setDialogTitle("No module selected!");
					alert.setMessageText("To copy a module definition as UPL, select the module in the modules list and make sure it has the focus.");
					alert.setFirstOption("Cancel");

					alert.show();
				}
			} else if (event.getActionCommand().equals(TransferHandler.getCutAction().getValue("Name"))) {
				Component focusOwner = frame.getFocusOwner();

				if (focusOwner != null) {
					if (focusOwner instanceof JTextComponent) {
						((JTextComponent) focusOwner).cut();
					} else if (focusOwner.getName() != null && focusOwner.getName().equals("moduleList")) {
						doc.cutModule();
					}
				}
			} else if (event.getActionCommand().equals("duplicate")) {
				Component focusOwner = frame.getFocusOwner();

				if (focusOwner != null && focusOwner.getName() != null && focusOwner.getName().equals("moduleList")) {
					doc.duplicateModule();
				}
			} else if (event.getActionCommand().equals("simpleui")) {
				// Toggles ShowSimpleUI. When it is on and EditLockPassword is set, the stored
				// value is decoded with PasswordCodec and checked by a dialog; a failed check
				// returns before the parameter is changed.
				String lockPassword = "";
				byte[] decodedPassword = null;

				if (doc.getPipeline().getParameterBooleanResolve("ShowSimpleUI", false) == true) {
					lockPassword = doc.getPipeline().getParameterString("EditLockPassword", "");

					if (lockPassword.equals("") == false) {
						// the lock is only enforced while the pipeline is unmodified
						if (doc.getPipeline().isDirty() == false) {
							decodedPassword = PasswordCodec.decode(lockPassword);

							PasswordDialog passwordCheckDialog = new PasswordDialog(doc, true, decodedPassword);

							passwordCheckDialog.show();

							if (passwordCheckDialog.isPasswordValid() == false) {
								doc.setSimpleUIMode(false);
								return;
							}

							// After this, a further toggle skips the password check for as long as
							// the pipeline stays dirty.
							doc.getPipeline().setDirty(true);
						}
					}
				}

				doc.saveEditorValues();

				// The resolved current value is negated and stored as a Boolean; saveEditorValues
				// runs first, so the editor contents are kept.
				doc.getPipeline().setParameter("ShowSimpleUI", new Boolean(!doc.getPipeline().getParameterBooleanResolve("ShowSimpleUI", false)));

				doc.setSimpleUIMode(false);
			}
		}
	}

	/**
	 * Tracks a pipeline window. The first window added disposes the placeholder startup frame and
	 * clears the field, so a later removeDocument can create a fresh one.
	 */
	public void addDocument(PipelineFrame doc) {
		openDocuments.add(doc);

		if (startupFrame != null) {
			startupFrame.setVisible(false);
			startupFrame.dispose();

			startupFrame = null;
		}
	}

	/**
	 * Stops tracking a window and moves its parameter file to the front of the recent list; files
	 * with the uclicense extension are left out, and a window without a file only changes
	 * openDocuments.
	 */
	public void removeDocument(PipelineFrame doc) {
		DiskFile file = doc.getPipeline().getParamFile();

		if (file != null && !file.getExtension().equals("uclicense")) {
			String urlString = file.toURLString();
			boolean foundFile = false;

			// Removes every copy of the URL, so after the addFirst below this path appears exactly
			// once.
			while (recentDocumentPaths.remove(urlString)) {
				foundFile = true;
			}

			if (foundFile) {
				recentDocumentPaths.addFirst(urlString);
			} else {
				if (recentDocumentPaths.size() > 0) {
					// Trimming happens only for a path not already in the list, and only when the
					// list is non-empty. Example: with RecentDocumentsCount 3 and the list [a, b,
					// c], closing d removes c and gives [d, a, b]; closing b then gives [b, d, a]
					// without trimming.
					while (recentDocumentPaths.size() >= getPreferenceAsInt("RecentDocumentsCount", 10)) {
						recentDocumentPaths.removeLast();
					}
				}

				recentDocumentPaths.addFirst(urlString);
			}
		}

		openDocuments.remove(doc);

		// The same placeholder frame as in initialize, created under the same getHostOS()
		// condition when the last window goes; its close handler exits only if quitApplication
		// returns true.
		if (openDocuments.size() == 0 && HostProperties.getHostOS() != 6) {
			startupFrame = new JFrame();

			startupFrame.setJMenuBar(new MainMenu(this, null));
			startupFrame.setBounds(20, 20, 300, 120);

			try {
				startupFrame.setIconImage(Toolkit.getDefaultToolkit().getImage(
						ClassLoader.getSystemResource("de/lanrovia/upcast/resources/images/upcast.png")));
			} catch (java.lang.Throwable t) {
			}

			startupFrame.setTitle("upCast RT");
			startupFrame.setVisible(true);

			startupFrame.addWindowListener(new WindowAdapter() {

				@Override
				public void windowClosing(WindowEvent e) {
					if (quitApplication()) {
						startupFrame.setVisible(false);
						startupFrame.dispose();

						System.exit(0);
					}
				}
			});
		}
	}

	public boolean checkVersion() {
		if (getPreferenceAsString("name", getApplicationName()).equals(getApplicationName()) && getPreferenceAsInt("version", 0) != getVersion()) {
			/* version preference different from current === first launch of this version */
		}

		return true;
	}

	/**
	 * Collects candidate licenses for LicenseManager: the full and evaluation bundled resources,
	 * the current license file when its URL does not start with jar:, and each file in the
	 * getPath(17) folder accepted by LicenseFileFilter. The license it chooses becomes the
	 * application license.
	 */
	public boolean checkLicense() {
		LicenseManager licenseManager = new LicenseManager(this);

		licenseManager.addResource(getPath(14, appLicense));
		licenseManager.addResource(getPath(14, appEvalLicense));

		if (getApplicationLicense() != null) {
			String licenseExaminePath = getApplicationLicense().getUrl();

			if (licenseExaminePath != null && licenseExaminePath.startsWith("jar:") == false) {
				licenseManager.addFile((new DiskFile(licenseExaminePath)).toLocalPathString());
			}
		}

		String licenseDirectory = getPath(17);
		String[] special_licenses = new File(licenseDirectory).list(new AppFacelessLayer.LicenseFileFilter());

		// File.list returns null when the folder is missing or unreadable; then only the other
		// candidates are considered.
		if (special_licenses != null) {
			for (int i = 0; i < special_licenses.length; i++) {
				licenseManager.addFile(getPath(17, special_licenses[i]));
			}
		}

		setApplicationLicense(licenseManager.chooseLicense(false, new String[] { "upcast" }));

		// With no usable license, the user is shown the licenses folder path, a new UpcastLicense
		// replaces the null, and false is returned.
		if (getApplicationLicense() == null) {
			OptionDialog modalDialog = new OptionDialog(null);

			modalDialog.setDialogTitle("No valid License found");
			modalDialog.setMessageText("No valid license has been found.\n"
					+ "Please make sure you have a valid license file\n"
					+ "in the license folder at\n"
					+ DiskFile.makePathString(getPath(17))
					+ " .");

			modalDialog.setFirstOption("OK");

			gLogger.error("I've got no license to run. (Contact 'M'.)");

			modalDialog.show();

			setApplicationLicense(new UpcastLicense());

			return false;
		} else {
			return true;
		}
	}

	/**
	 * Lets the user pick a license file and returns it loaded, or null when the pick is cancelled,
	 * fails to load or is declined. Unless forWindow's parent is a PipelineSettingsDialog, the
	 * user is asked, and the file is copied into the getPath(17) folder and reloaded from the
	 * copy.
	 */
	public UpcastLicense importLicense(JComponent forWindow) {
		Stack filters = new Stack();
		UpcastLicense returnedLicense = new UpcastLicense();

		filters.push(new AppFacelessLayer.LicenseFileFilter());

		DiskFile file = DiskFile.PickFileOpen(new JFrame(), "Choose License File", "licenses", filters, getPreferences());

		if (file != null) {
			try {
				if (returnedLicense.loadLicense(new InputProxy(file)) == false) {
					return null;
				}

				if (forWindow.getParent() instanceof PipelineSettingsDialog) {
					return returnedLicense;
				} else {
					int dialogResponse =
						new MessageDialog(
								forWindow, -1, 0,
								"Copy '" + file.getName() + "' to the upCast licenses folder?",
								"If you copy the license to the upCast licenses folder, it will be available to upCast as one of the licenses to choose from.").show();

					// Any answer other than 0 declines the copy and returns null.
					if (dialogResponse != 0) {
						return null;
					}
				}

				String licenseBasename = file.getBaseName();
				File saveFile = null;

				// Searches for a free name when the base name is already taken. Example: if
				// License.uclicense exists, License-2.uclicense is tried first, then
				// License-3.uclicense, and so on below 1000.
				if ((new DiskFile(DiskFile.makePathString(getPath(17))
						+ licenseBasename + "."
						+ "uclicense")).exists()) {
					// search for an empty licenseBasename-nnn.uclicense name:
					int saveFileIndex = 2;

					while (saveFileIndex < 1000) {
						saveFile = (new DiskFile(DiskFile.makePathString(getPath(17)) + licenseBasename
								+ "-" + saveFileIndex + "." + "uclicense")).getFile();

						if (!saveFile.exists()) {
							break;
						}

						saveFileIndex++;
					}
				} else {
					saveFile = new DiskFile(DiskFile.makePathString(getPath(17)) + licenseBasename + "." + "uclicense").getFile();
				}

				if (saveFile != null) {
					DiskFile.copyFile(file.getFile(), saveFile);

					// The returned license is reloaded from the copy in the licenses folder
					// instead of from the picked file.
					returnedLicense.loadLicense(new InputProxy(new DiskFile(saveFile)));
				} else {
					gLogger.error("could not copy license file to Licenses folder");

					returnedLicense = null;
				}
			} catch (Exception e) {
				gLogger.error(e.toString());

				returnedLicense = null;
			}
		} else {
			returnedLicense = null;
		}

		return returnedLicense;
	}

	/**
	 * Rebuilds the recent-documents menu. It starts disabled and is enabled by the first item
	 * added; each item shows the base name and local path, opens that path through openDocument,
	 * and is disabled when the file no longer exists.
	 */
	public void populateRecentMenu(final net.b.d.b recentMenu) {
		ArrayList recentDocuments = getRecentDocuments(true);

		recentMenu.removeAll();
		recentMenu.setEnabled(false);

		for (int i = 0; i < recentDocuments.size(); i++) {
			net.b.d.d menuItem = new net.b.d.d();
			DiskFile recentDocumentURL = new DiskFile(recentDocuments.get(i).toString());

			recentMenu.setEnabled(true);

			menuItem.setText(recentDocumentURL.getBaseName() + "  -  " + recentDocumentURL.toLocalPathString());
			menuItem.setActionCommand(recentDocumentURL.toLocalPathString());
			menuItem.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent event) {
					openDocument(event.getActionCommand());
				}
			});

			menuItem.setEnabled(recentDocumentURL.exists());

			recentMenu.add(menuItem);
		}

		recentMenu.validate();
	}

	/**
	 * Trims recentDocumentPaths in place to RecentDocumentsCount (default 10), dropping from the
	 * oldest end, before building DiskFile objects from the remaining paths.
	 */
	public ArrayList<DiskFile> getRecentDocuments(boolean onlyExistingDocuments) {
		ArrayList retval = new ArrayList();

		while (recentDocumentPaths.size() > getPreferenceAsInt("RecentDocumentsCount", 10)) {
			recentDocumentPaths.removeLast();
		}

		for (int i = 0; i < recentDocumentPaths.size(); i++) {
			DiskFile document = new DiskFile(recentDocumentPaths.get(i));

			if (onlyExistingDocuments == true || document.exists()) {
				retval.add(document);
			}
		}

		return retval;
	}

	/**
	 * Rebuilds the template menu. For each template folder that has at least one sub-template, a
	 * disabled label item shows the folder path, followed by one submenu per sub-template with
	 * items for a parameter set and an independent copy; the menu stays disabled when no folder
	 * has sub-templates.
	 */
	public void populateTemplateMenu(net.b.d.b menu) {
		ArrayList templateDirectories = null;

		menu.removeAll();

		menu.setEnabled(false);

		templateDirectories = getTemplates();

		for (int i = 0; i < templateDirectories.size(); i++) {
			DiskFile path = new DiskFile(templateDirectories.get(i).toString(), true);

			ArrayList subTemplateList = getSubTemplates(path);

			if (subTemplateList != null && subTemplateList.size() > 0) {
				menu.setEnabled(true);

				// create non-selectable entry that shows the path of the installed templates:
				net.b.d.d folderLabelItem = new net.b.d.d();
				folderLabelItem.setEnabled(false);

				folderLabelItem.setText(path.toLocalPathString());
				menu.add(folderLabelItem);

				for (int t2 = 0; t2 < subTemplateList.size(); t2++) {
					net.b.d.b subMenu = new net.b.d.b("    " + ((DiskFile) subTemplateList.get(t2)).getName());
					net.b.d.d makeParamMenuItem = new net.b.d.d();

					makeParamMenuItem.setText("create parameter set…");
					makeParamMenuItem.setActionCommand(((DiskFile) subTemplateList.get(t2)).toLocalPathString());
					makeParamMenuItem.addActionListener(new ActionListener() {

						@Override
						public void actionPerformed(ActionEvent event) {
							// The template path travels as the action command, and invokeLater
							// runs createFromTemplate after the menu event has returned.
							SwingUtilities.invokeLater(
									new Runnable() {

										@Override
										public void run() {
											createFromTemplate(event.getActionCommand(), false);
										}
									});
						}
					});

					makeParamMenuItem.setEnabled(true);
					subMenu.add(makeParamMenuItem);

					net.b.d.d makeStandaloneMenuItem = new net.b.d.d();

					makeStandaloneMenuItem.setText("create independent copy…");
					makeStandaloneMenuItem.setActionCommand(((DiskFile) subTemplateList.get(t2)).toLocalPathString());
					makeStandaloneMenuItem.addActionListener(new ActionListener() {

						@Override
						public void actionPerformed(ActionEvent event) {
							SwingUtilities.invokeLater(
									new Runnable() {

										@Override
										public void run() {
											createFromTemplate(event.getActionCommand(), true);
										}
									});
						}
					});

					makeStandaloneMenuItem.setEnabled(true);
					subMenu.add(makeStandaloneMenuItem);

					menu.add(subMenu);
				}
			}
		}

		menu.validate();
	}

	/**
	 * Reads template folders from the PipelineTemplatePaths preference, one per line, expands
	 * variables such as the ${application:BundledResources} entry of the default, and keeps only
	 * paths that exist.
	 */
	public ArrayList<DiskFile> getTemplates() {
		ArrayList<DiskFile> retval = new ArrayList<DiskFile>();

		ArrayList<String> templatePaths = Utility.splitTextToLines(getPreferenceAsString(
				"PipelineTemplatePaths",
				"// upCast's bundled templates:\n" + "${application:BundledResources}/templates\n" + "\n"
						+ "// add your own pipeline template paths here:\n"), true, true);

		for (String templateDirectory : (ArrayList<String>) VariableSubstitutor.expandList(new VariableResolutionContext(this, null, null), templatePaths)) {
			DiskFile df = (new DiskFile(templateDirectory, true));

			if (df.exists()) {
				retval.add(df);
			}
		}

		return retval;
	}

	/**
	 * A sub-template is any direct subfolder that contains a template.ucdoc file; other files and
	 * folders are skipped.
	 */
	public ArrayList<DiskFile> getSubTemplates(DiskFile parentTemplate) {
		ArrayList<DiskFile> retval = new ArrayList<DiskFile>();

		File[] allSubTemplates = parentTemplate.getFile().listFiles(
				new FileFilter() {

					@Override
					public boolean accept(File pathname) {
						return ((new DiskFile(pathname)).isFolder() && (new DiskFile(new File(pathname, "template.ucdoc")).exists()));
					}
				});

		for (File subTemplateFile : allSubTemplates) {
			retval.add(new DiskFile(subTemplateFile.getAbsolutePath(), true));
		}

		return retval;
	}

	public void handleFile(DiskFile file) {
	}

	/**
	 * True once initialize has reached the end of its startup sequence.
	 */
	public boolean isRunning() {
		return running;
	}

	/**
	 * Saves the same documents list and recent paths as quitApplication, in the same reversed
	 * order, but leaves every window open and logs where the preferences were written.
	 */
	public void saveUserPreferences() {
		removePreference("documents");

		ArrayList documentsList = new ArrayList();

		for (int i = 0; i < openDocuments.size(); i++) {
			PipelineFrame doc = openDocuments.get(i);

			if (doc.getPipeline().getParamFile() != null) {
				documentsList.add(0, doc.getPipeline().getParamFile().toLocalPathString());
			}
		}

		setPreference("documents", documentsList);
		removePreference("RecentDocumentsPaths");
		setPreference("RecentDocumentsPaths", recentDocumentPaths);

		savePreferences(getPath(27));

		getLogger().info("preferences saved by user to " + getPath(27));
	}

	@Override
	public String getHumanReadableLoggingContextRepresentation() {
		return "upCast RT-GUI<" + Utility.makeVersionString(2048) + ">";
	}

	/**
	 * Returns a new set holding the pipeline of each open window; as a HashSet it has no defined
	 * order, and a pipeline shared by several windows appears only once.
	 */
	public Set<Pipeline> getPipelines() {
		Set<Pipeline> pipelines = new HashSet<Pipeline>();

		for (PipelineFrame pf : openDocuments) {
			pipelines.add(pf.getPipeline());
		}

		return pipelines;
	}
}
