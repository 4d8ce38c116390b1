/*
 * Detects the Java version and the operating system once, when the class is loaded: the static
 * initializer constructs an instance, and its detectEnvironment stores every result in static
 * fields. All getters are static and read those fields, except where the forcewindows property
 * makes them report a Windows host instead. Each directory getter checks its own system property
 * first. Otherwise it builds a path from the user home (or the current directory), the platform
 * family and the application name and folder. The Windows log directory and the licenses directory
 * sit under getAppSupportDir, so overriding the support directory moves them too.
 */
package de.lanrovia.util.sys;

import de.lanrovia.util.Utility;
import de.lanrovia.util.inout.DiskFile;
import de.lanrovia.util.log.LogSource;
import de.lanrovia.util.log.StaticLogger;

import java.io.File;
import java.util.Stack;

/**
 * Detects the host platform and Java version and provides the application's preferences,
 * support, log, temporary, resources and licenses directories. Each directory may be
 * overridden by a system property.
 */
public class HostProperties {

	/**
	 * Boolean.getBoolean enables this only when the property equals "true", ignoring case, and it
	 * is read once at class load. When enabled, the getters report PLATFORM_WINDOWS, WINDOWS_2k, a
	 * backslash, a semicolon and an empty boot volume name, whatever the real host is.
	 */
	private static final boolean forceWindows		= Boolean.getBoolean("de.lanrovia.debug.forcewindows");

	// platform constants
	public static final int PLATFORM_UNKNOWN		= 0;
	/**
	 * Platform families returned by getHostPlatform. Solaris, MPE/iX, HP-UX, AIX, FreeBSD, IRIX
	 * and Digital Unix all map to PLATFORM_UNIX, while Linux has its own family.
	 */
	public static final int PLATFORM_WINDOWS		= 1;
	public static final int PLATFORM_MACOS			= 2;
	public static final int PLATFORM_MACOSX			= 3;
	public static final int PLATFORM_LINUX			= 4;
	public static final int PLATFORM_UNIX			= 5;
	public static final int PLATFORM_OS2			= 6;
	public static final int PLATFORM_NETWARE		= 7;

	// operating system constants
	public static final int UNKNOWN					= 0;
	public static final int WINDOWS_95				= 1;
	public static final int WINDOWS_98				= 2;
	public static final int WINDOWS_2k				= 3;
	public static final int WINDOWS_XP				= 4;
	public static final int MAC_OS					= 5;
	public static final int	MAC_OSX					= 6;
	public static final int LINUX					= 7;
	public static final int SOLARIS					= 8;
	public static final int OS_2					= 9;
	public static final int MPE_IX					= 10;
	public static final int HP_UX					= 11;
	public static final int AIX						= 12;
	public static final int FREEBSD					= 13;
	public static final int IRIX					= 14;
	public static final int DIGITAL_UNIX			= 15;
	public static final int NETWARE					= 16;

	/**
	 * These three Windows codes come after NETWARE, so the Windows values are not one contiguous
	 * range; test them by equality.
	 */
	public static final int WINDOWS_NT				= 17;
	public static final int WINDOWS_VISTA			= 18;
	public static final int WINDOWS_7				= 19;
	
	/**
	 * Set on every constructor run, so the most recently constructed instance is the one the
	 * static getters read through.
	 */
	private static HostProperties	instance		= null;
	private static String			lineSep			= "\n";
	/**
	 * platform and hostOS keep their values when os.name matches no known name. An unlisted
	 * Windows version sets only platform.
	 */
	private static int				platform		= PLATFORM_UNKNOWN;
	private static String			osName			= "";
	private static int				hostOS			= UNKNOWN;

	/**
	 * These defaults stay if java.version cannot be parsed. Parsing stops at the first failure, so
	 * "1.8" sets major 1 and then throws on the minor part, leaving minor and patch at 0.
	 */
	private static int				javaMajor		= 1;
	private static int				javaMinor		= 0;	
	private static int				javaPatch		= 0;

	/**
	 * Every application directory getter uses these two fields as the path segments appName,
	 * separator, appFolder. Any run of the two-argument constructor replaces them for all callers.
	 */
	private static String			appName			= "";
	private static String			appFolder		= "";
	private static String			jarLocation		= "";
	
	private static String			bootVolumeName	= "";
	/**
	 * Takes precedence over user.home in getUserHomeDir when it is not blank.
	 */
	private static String			userHomeOverride= null;

	private static LogSource		logger;

	static {
		// This block runs after the static field initializers above, so the values it detects are
		// not reset to their defaults. The logger is assigned only after construction, so
		// detection must not log.
		new HostProperties("infinity-loop", "upCast RT");
		logger = StaticLogger.getLogger();
	}
	
	/**
	 * Re-runs detection and refreshes all shared static fields, but keeps the current appName and
	 * appFolder.
	 */
	public HostProperties() {
		detectEnvironment();
	}

	/**
	 * Because these fields are static, this replaces the application name and folder for every
	 * caller before detection re-runs.
	 */
	public HostProperties(String appName, String appFolder) {
		HostProperties.appName		= appName;
		HostProperties.appFolder	= appFolder;
		detectEnvironment();
	}
	
	private void detectEnvironment() {
		// Splits java.version at its first two dots. "1.8.0_292" gives major 1, minor 8 and patch
		// 0, and "11.0.2" gives 11, 0 and 2. With fewer than two dots a substring call throws, and
		// the catch keeps whatever was parsed before that point.
		try {
			String jreVersion	= System.getProperty("java.version", "1.0.0");
			int index			= jreVersion.indexOf('.');

			javaMajor	= Integer.parseInt(jreVersion.substring(0, index));
			int pos		= index + 1;

			index		= jreVersion.indexOf('.', pos);
			javaMinor	= Integer.parseInt(jreVersion.substring(pos, index));
			pos			= index + 1;

			String patch = jreVersion.substring(pos);
			String part	= "";

			// Only leading digits are collected, so suffixes such as "_292" are dropped. If there
			// are none, part stays empty and parseInt throws, leaving javaPatch unchanged.
			for (int i=0; i<patch.length()&&Character.isDigit(patch.charAt(i)); i++) {
				part += patch.charAt(i);
			}

			javaPatch	= Integer.parseInt(part);
		} catch (Exception e) {
			// can't help that
		}

		try {
			// Lower-casing makes every comparison below case-insensitive. A missing os.name is
			// treated as "windows 95".
			String os = System.getProperty("os.name", "Windows 95").toLowerCase();

			// Any name starting with "windows" sets the Windows platform, but hostOS changes only
			// for the six exact names listed. Other versions keep the previous hostOS, which is
			// UNKNOWN on first detection.
			if (os.startsWith("windows")) {
				platform = PLATFORM_WINDOWS;

				if		(os.equals("windows 95"))		hostOS = WINDOWS_95;
				else if	(os.equals("windows 98"))		hostOS = WINDOWS_98;
				else if	(os.equals("windows nt"))		hostOS = WINDOWS_NT;
				else if	(os.equals("windows xp"))		hostOS = WINDOWS_XP;
				else if	(os.equals("windows vista"))	hostOS = WINDOWS_VISTA;
				else if	(os.equals("windows 7"))		hostOS = WINDOWS_7;
				}
			else if (os.equals("mac os") || os.equals("macos")) {
				platform	= PLATFORM_MACOS;
				hostOS		= MAC_OS;
			}
			else if (os.equals("mac os x")) {
				platform	= PLATFORM_MACOSX;
				hostOS		= MAC_OSX;
			}
			else if (os.equals("linux")) {
				platform	= PLATFORM_LINUX;
				hostOS		= LINUX;
			}
			else if (os.equals("solaris")) {
				platform	= PLATFORM_UNIX;
				hostOS		= SOLARIS;
			}
			else if (os.equals("os/2")) {
				platform	= PLATFORM_OS2;
				hostOS		= OS_2;
			}
			else if (os.equals("mpe/ix")) {
				platform	= PLATFORM_UNIX;
				hostOS		= MPE_IX;
			}
			else if (os.equals("hp-ux")) {
				platform	= PLATFORM_UNIX;
				hostOS		= HP_UX;
			}
			else if (os.equals("aix")) {
				platform	= PLATFORM_UNIX;
				hostOS		= AIX;
			}
			else if (os.equals("freebsd")) {
				platform	= PLATFORM_UNIX;
				hostOS		= FREEBSD;
			}
			else if (os.equals("irix")) {
				platform	= PLATFORM_UNIX;
				hostOS		= IRIX;
			}
			else if (os.equals("digital unix")) {
				platform	= PLATFORM_UNIX;
				hostOS		= DIGITAL_UNIX;
			}
			else if (os.startsWith("netware")) {
				platform	= PLATFORM_NETWARE;
				hostOS		= NETWARE;
			}
		
			// Stored even when no branch matched, so logStatus still shows the raw lower-cased
			// name.
			osName	= os;
			lineSep = System.getProperty("line.separator", "\n");
		} catch (Exception e) {
			// ignore, keep defaults
		}
		
		// Published before the Mac OS X check, which reads hostOS through getHostOS.
		instance	= this;

		// on Mac OS X ask the Finder for the name of the startup disk
		if (getHostOS() == MAC_OSX) {
			try {
				// The arguments are pushed in command-line order: osascript, -e, then the script.
				// The output is kept only when executeCommand returns 0.
				Stack command = new Stack();
				command.push("osascript");
				command.push("-e");
				command.push("tell app \"Finder\" to return the name of the startup disk");
				StringBuffer output = new StringBuffer();

				if (Utility.executeCommand(command, true, output, null) == 0) {
					bootVolumeName = output.toString();
				}
			} catch (Exception e) {
				// no boot volume name available
			}
		}

		try {
			// The class's code source location as a string. If any step returns null, the
			// resulting exception is caught and the previous value, initially empty, remains.
			jarLocation = getClass().getProtectionDomain().getCodeSource().getLocation().toString();
		} catch (Exception e) {
			// no/unknown code source
		}
	}
	
	public static String getBootVolumeName() {
		if (!forceWindows) {
			return bootVolumeName;
		}
		return "";
	}
	
	public static int getHostPlatform() {
		// Forced mode overrides the detected family. Otherwise the detected static field is read
		// through instance.
		return forceWindows ? PLATFORM_WINDOWS : instance.platform;
	}

	public static int getHostOS() {
		return forceWindows ? WINDOWS_2k : instance.hostOS;
	}

	public static String getLineSep() {
		return instance.lineSep;					// to guarantee initialization
	}

	public static String getDirSep() {
		// Forced mode yields a backslash on every host; otherwise the JVM's own separator is used.
		return forceWindows ? "\\" : File.separator + "";
	}

	public static String getPathSep() {
		return forceWindows ? ";" : File.pathSeparator + "";
	}

	/**
	 * System.getProperty can throw, for example SecurityException under a security manager or
	 * NullPointerException for a null key. Each of these returns the fallback.
	 */
	public static String getHostProperty(String property, String fallback) {
		try {
			return System.getProperty(property, fallback);
		} catch (Exception e) {
			return fallback;
		}
	}

	public static String getUserHomeDir() {
		// An override made only of whitespace is ignored. The method then uses user.home and, if
		// that is missing, the absolute path of the working directory.
		if (userHomeOverride != null && userHomeOverride.trim().length() > 0) {
			return userHomeOverride;
		}
		return getHostProperty("user.home", new File("").getAbsolutePath());
	}

	public static String getCurrentDir() {
		return getHostProperty("user.dir", new File("").getAbsolutePath());
	}

	public static String getPreferencesDir() {
		// The property wins even when it is empty, since only null is tested.
		if (System.getProperty("de.lanrovia.preferencesdir", null) != null) {
			return System.getProperty("de.lanrovia.preferencesdir");
		}

		// Only Mac OS X adds subfolders: home /Users/u gives /Users/u/Library/Preferences. Every
		// other family, including unknown, uses the home directory itself.
		switch (getHostPlatform()) {
			case PLATFORM_UNKNOWN:		return getUserHomeDir();
			case PLATFORM_WINDOWS:		return getUserHomeDir();
			case PLATFORM_MACOS:		return getUserHomeDir();
			case PLATFORM_MACOSX:		return getUserHomeDir() + getDirSep() + "Library" + getDirSep() + "Preferences";
			case PLATFORM_LINUX:		return getUserHomeDir();
			case PLATFORM_UNIX:			return getUserHomeDir();
			case PLATFORM_NETWARE:		return getUserHomeDir();
			case PLATFORM_OS2:			return getUserHomeDir();
		}
		return getUserHomeDir();
	}

	/**
	 * Empty when the code source could not be resolved during detection.
	 */
	public static String getJarLocation() {

		return jarLocation;
	}
	
	public static String getSupportDir() {
		// Same order of precedence as getPreferencesDir: the property, then Library/Application
		// Support under home on Mac OS X, otherwise the home directory.
		if (System.getProperty("de.lanrovia.supportdir", null) != null) {
			return System.getProperty("de.lanrovia.supportdir");
		}
		
		switch (getHostPlatform()) {
			case PLATFORM_UNKNOWN:		return getUserHomeDir();
			case PLATFORM_WINDOWS:		return getUserHomeDir();
			case PLATFORM_MACOS:		return getUserHomeDir();
			case PLATFORM_MACOSX:		return getUserHomeDir() + getDirSep() + "Library" + getDirSep() + "Application Support";
			case PLATFORM_LINUX:		return getUserHomeDir();
			case PLATFORM_UNIX:			return getUserHomeDir();
			case PLATFORM_NETWARE:		return getUserHomeDir();
			case PLATFORM_OS2:			return getUserHomeDir();
		}
		return getUserHomeDir();
	}

	public static String getAppPreferencesDir() {
		// Built before the override check. With home /home/u, appName A and appFolder B, this
		// gives /home/u/A/B on Linux and /home/u/Library/Preferences/A/B on Mac OS X.
		String prefsDir = appName + getDirSep() + appFolder;

		if (System.getProperty("de.lanrovia.application.preferencesdir", null) != null) {
			return System.getProperty("de.lanrovia.application.preferencesdir");
		}

		// PLATFORM_UNKNOWN has no case and reaches the final return, which has the same form as
		// the other non-Mac families.
		switch (getHostPlatform()) {
			case PLATFORM_WINDOWS:		return getUserHomeDir() + getDirSep() + prefsDir;
			case PLATFORM_MACOS:		return getUserHomeDir() + getDirSep() + prefsDir;
			case PLATFORM_MACOSX:		return getUserHomeDir() + getDirSep() + "Library" + getDirSep() + "Preferences" + getDirSep() + prefsDir;
			case PLATFORM_LINUX:		return getUserHomeDir() + getDirSep() + prefsDir;
			case PLATFORM_UNIX:			return getUserHomeDir() + getDirSep() + prefsDir;
			case PLATFORM_NETWARE:		return getUserHomeDir() + getDirSep() + prefsDir;
			case PLATFORM_OS2:			return getUserHomeDir() + getDirSep() + prefsDir;
		}
		return getUserHomeDir() + getDirSep() + prefsDir;
	}

	public static String getAppPreferencesName() {
		// The trimmed value only decides whether the property is set; the raw, untrimmed value is
		// what gets returned. A missing or blank property yields preferences8.plist.
		String prefsFile = System.getProperty("de.lanrovia.application.preferencesname", "").toString().trim();

		if (!prefsFile.equals("")) {
			return System.getProperty("de.lanrovia.application.preferencesname");
		} else {
			return "preferences8.plist";
		}
	}

	public static String getAppSupportDir() {
		String suppDir = appName + getDirSep() + appFolder;

		if (System.getProperty("de.lanrovia.application.supportdir", null) != null) {
			return System.getProperty("de.lanrovia.application.supportdir");
		}
		
		// The trailing folder differs by family: "Application Support" with a space on Windows,
		// "ApplicationSupport" on Linux, Unix, NetWare and OS/2, none on classic Mac OS, and
		// "appsupport" for an unknown platform. Changing any of these moves where the application
		// looks.
		switch (getHostPlatform()) {
			case PLATFORM_WINDOWS:		return getUserHomeDir() + getDirSep() + suppDir + getDirSep() + "Application Support";											// <home>\<appname>\<appfolder>\Application Support
			case PLATFORM_MACOS:		return getUserHomeDir() + getDirSep() + suppDir;																					// ~/<appname>/<appfolder>/...
			case PLATFORM_MACOSX:		return getUserHomeDir() + getDirSep() + "Library" + getDirSep() + "Application Support" + getDirSep() + suppDir;					// ~/Library/Application Support/<appname>/<appfolder>/...
			case PLATFORM_LINUX:		return getUserHomeDir() + getDirSep() + suppDir + getDirSep() + "ApplicationSupport";											// ~/<appname>/<appfolder>/ApplicationSupport
			case PLATFORM_UNIX:			return getUserHomeDir() + getDirSep() + suppDir + getDirSep() + "ApplicationSupport";											// ~/<appname>/<appfolder>/ApplicationSupport
			case PLATFORM_NETWARE:		return getUserHomeDir() + getDirSep() + suppDir + getDirSep() + "ApplicationSupport";											// ~/<appname>/<appfolder>/ApplicationSupport
			case PLATFORM_OS2:			return getUserHomeDir() + getDirSep() + suppDir + getDirSep() + "ApplicationSupport";											// ~/<appname>/<appfolder>/ApplicationSupport
		}
		return getUserHomeDir() + getDirSep() + suppDir + getDirSep() + "appsupport";																							// fallback
	}
	
	public static String getAppLogDir() {
		String logDir = appName + getDirSep() + appFolder;

		// Precedence: the logdir property first, then the folder of the logfile property, then the
		// platform layout.
		if (System.getProperty("de.lanrovia.application.logdir", null) != null) {
			return System.getProperty("de.lanrovia.application.logdir");
		}

		// a configured log file determines the log folder
		String logFile	= System.getProperty("de.lanrovia.application.logfile", null);
		
		if (logFile != null) {
			// The folder comes from getPathOnly of the configured log file. A null result falls
			// through to the platform defaults below.
			DiskFile logFolder = new DiskFile(logFile).getPathOnly();
			
			if (logFolder != null) {
				return DiskFile.makePathString(logFolder.toLocalPathString());
			}
			// else fall through
		}		
		
		switch (getHostPlatform()) {
			// Windows logs go under getAppSupportDir, so the application.supportdir property
			// relocates them too. Classic Mac OS adds no Logs folder.
			case PLATFORM_WINDOWS:		return getAppSupportDir() + getDirSep() + "Logs";																						// <home>\<appname>\<appfolder>\Application Support\Logs
			case PLATFORM_MACOS:		return getUserHomeDir() + getDirSep() + logDir;																							// ~/<appname>/<appfolder>/...
			case PLATFORM_MACOSX:		return getUserHomeDir() + getDirSep() + "Library" + getDirSep() + "Logs" + getDirSep() + logDir;			// ~/Library/Logs/<appname>/<appfolder>/...
			case PLATFORM_LINUX:		return getUserHomeDir() + getDirSep() + logDir + getDirSep() + "Logs";																// ~/<appname>/<appfolder>/Logs/...
			case PLATFORM_UNIX:			return getUserHomeDir() + getDirSep() + logDir + getDirSep() + "Logs";																// ~/<appname>/<appfolder>/Logs/...
			case PLATFORM_NETWARE:		return getUserHomeDir() + getDirSep() + logDir + getDirSep() + "Logs";																// ~/<appname>/<appfolder>/Logs/...
			case PLATFORM_OS2:			return getUserHomeDir() + getDirSep() + logDir + getDirSep() + "Logs";																// ~/<appname>/<appfolder>/Logs/...
		}
		return getUserHomeDir() + getDirSep() + logDir + getDirSep() + "Logs";																										// fallback
	}
	
	public static String getAppTmpDir() {
		String tmpDir = appName + getDirSep() + appFolder;

		if (System.getProperty("de.lanrovia.application.tmpdir", null) != null) {
			return System.getProperty("de.lanrovia.application.tmpdir");
		}

		// Mac OS X always returns /tmp, ignoring the application name and folder. Classic Mac OS
		// has no case and gets the home/appName/appFolder/tmp form.
		switch (getHostPlatform()) {
			case PLATFORM_WINDOWS:		return getUserHomeDir() + getDirSep() + tmpDir + getDirSep() + "Temporary Items";			// <home>\<appname>\<appfolder>\Temporary Items
			case PLATFORM_MACOSX:		return "/tmp";																				// <-- hardwired
			case PLATFORM_LINUX:		return getUserHomeDir() + getDirSep() + tmpDir + getDirSep() + "tmp";						// ~/<appname>/<appfolder>/tmp/...
			case PLATFORM_UNIX:			return getUserHomeDir() + getDirSep() + tmpDir + getDirSep() + "tmp";						// ~/<appname>/<appfolder>/tmp/...
			case PLATFORM_NETWARE:		return getUserHomeDir() + getDirSep() + tmpDir + getDirSep() + "tmp";						// ~/<appname>/<appfolder>/tmp/...
			case PLATFORM_OS2:			return getUserHomeDir() + getDirSep() + tmpDir + getDirSep() + "tmp";						// ~/<appname>/<appfolder>/tmp/...
		}
		return getUserHomeDir() + getDirSep() + tmpDir + getDirSep() + "tmp";															// fallback
	}

	public static String getAppBundledResourcesDir() {
		// Only the base location can be overridden, and without the property the result depends on
		// the working directory. Mac OS X appends Contents/Resources, so /Apps/X.app gives
		// /Apps/X.app/Contents/Resources.
		String appLocation	= System.getProperty("de.lanrovia.application.location", null);
		appLocation			= appLocation == null ? getCurrentDir() : appLocation;

		switch (getHostPlatform()) {
			case PLATFORM_WINDOWS:		return appLocation + getDirSep() + "Resources";
			case PLATFORM_MACOSX:		return appLocation + getDirSep() + "Contents" + getDirSep() + "Resources";
			case PLATFORM_LINUX:		return appLocation + getDirSep() + "Resources";
			case PLATFORM_UNIX:			return appLocation + getDirSep() + "Resources";
			case PLATFORM_NETWARE:		return appLocation + getDirSep() + "Resources";
			case PLATFORM_OS2:			return appLocation + getDirSep() + "Resources";
		}
		return appLocation + getDirSep() + "Resources";
	}
	
	public static String getAppLicensesDir() {
		String lcDir = appName + getDirSep() + appFolder;

		// Unless this property is set, every family returns getAppSupportDir plus Licenses, so a
		// support directory override moves the licenses as well.
		if (System.getProperty("de.lanrovia.application.licensedir", null) != null) {
			return System.getProperty("de.lanrovia.application.licensedir");
		}

		switch (getHostPlatform()) {
			case PLATFORM_WINDOWS:		return getAppSupportDir() + getDirSep() + "Licenses";
			case PLATFORM_MACOSX:		return getAppSupportDir() + getDirSep() + "Licenses";
			case PLATFORM_LINUX:		return getAppSupportDir() + getDirSep() + "Licenses";
			case PLATFORM_UNIX:			return getAppSupportDir() + getDirSep() + "Licenses";
			case PLATFORM_NETWARE:		return getAppSupportDir() + getDirSep() + "Licenses";
			case PLATFORM_OS2:			return getAppSupportDir() + getDirSep() + "Licenses";
		}
		return getAppSupportDir() + getDirSep() + "Licenses";																													// fallback
	}
	
	public static void logStatus() {
		logger.info("Detected Java Version " + javaMajor + "." + javaMinor + "." + javaPatch);
		// platform and hostOS here are the raw detected fields, while the directory lines go
		// through getters that honour forcewindows. In forced mode the numbers therefore show the
		// real host while the paths follow the Windows layout.
		logger.info("Host platform is " + osName + " [" + platform + "," + hostOS + "]");
		logger.info("User home is " + getUserHomeDir());
		logger.info("Application Preferences directory is " + getAppPreferencesDir());
		logger.info("Application Support directory is " + getAppSupportDir());
		logger.info("Application Resources directory is " + getAppBundledResourcesDir());
	}
	
	public static int getJREversion() {
		String version = System.getProperty("java.version", "1.0.0");
		// Parses at most the first three characters as a double, scales by 100 and truncates.
		// "1.8.0_292" gives 180, "11.0.2" reads "11." and gives 1100, and "17" gives 1700.
		// Non-numeric characters such as "9-e" make Double.valueOf throw NumberFormatException,
		// which is not caught.
		return (int) (100 * Double.valueOf(version.substring(0, Math.min(3, version.length()))));
	}

}
