package de.lanrovia.util.inout;

import de.lanrovia.msg.Msg;
import de.lanrovia.upcast.AppUI;
import de.lanrovia.util.CustomURLEncoder;
import de.lanrovia.util.IntBox;
import de.lanrovia.util.Preferences;
import de.lanrovia.util.Utility;
import de.lanrovia.util.log.LogSource;
import de.lanrovia.util.log.StaticLogger;
import de.lanrovia.util.markup.XMLTools;
import de.lanrovia.util.sys.HostProperties;
import de.lanrovia.util.sys.bridges.WatchedCommandExecutor;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.PosixFileAttributes;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A platform-independent replacement for the naturally platform-dependent java.io.File. This class
 * rather specializes in handling path specifications with and without trailing separator and helps with
 * other disk-related issues such as copying, moving, deleting, detecting file existence and type,
 * OS-independent display of paths and alike.
 */
public class DiskFile {

  /** Convenience array for making a textual output (e.g.) of this object's path type code. */
  private final static String[] pathTypeNames = {"undefined", "WINDOWS", "UNIX", "MAC", "UNC", "URL", "OPAQUEURI"};

  /** The source */
  private String source = "";

  /** true if the path represented by this DiskFile instance does not start at a device's root */
  private boolean relative = false;

  /**
   * true if the path represented by this DiskFile instance contains a trailing (host)platform-specific
   * directory separator (i.e. it points to a containing directory, not to a leaf node such as a data
   * file).
   */
  private boolean trailingSeparator = false;

  /**
   * Represents the variant of the path representation as determined by 'classifyPathType()': 1 Windows,
   * 2 Unix, 3 Mac, 4 UNC, 5 URL, 6 opaque URI, 7 JAR.
   */
  private int pathType = 2;

  /** The protocol specified in a URL */
  private String protocol = "";

  /** The authority component of a URL */
  private String authority = "";

  /**
   * The 'raw' (un-decoded) path resulting from parsing the DiskFile instance's source string -
   * depending on whether this instance is an URL or not, the path can then be interpreted and decoded
   * accordingly
   */
  private String rawPath = "";

  /**
   * The resolved and decoded sequence of names of folders or other entities up to the file itself.
   * Separators are not part of the names.
   */
  private Stack<String> nameSequence = new Stack<>();

  /** The device part of the file (e.g. C:) or an empty string if the source specifies no device */
  private String device = "";

  /** #fragment part of an URL */
  private String fragmentRaw = "";

  /** ?query part of an URL */
  private String queryRaw = "";

  private HashMap<String, String> attributeMap = new HashMap<>();

  private String jarFile = "";

  public static final String kLocationParamPrefix = "locations" + Preferences.kPrefpathSeparatorString;

  private static LogSource logger = StaticLogger.getLogger();

  /**
   * Construct a DiskFile object from a java.io.File
   * 
   * @param f the file object to be transformed into a DiskFile
   */
  public DiskFile(File f) {
    // The absolute path is parsed as is, without normalizeSeparators. Its host separators are
    // recognized by the parser.
    this.source = f.getAbsolutePath();
    parseInput(this.source);
  }

  /**
   * Construct a DiskFile object from an enhanced URL specification. Enhanced means that plain file
   * paths such as ".\SUBFOLDER\FILENAME.txt" are accepted as well: folder separators like \ (Windows),
   * / and ':' (MacOS) are recognized, in addition to proper URLs with escapes such as %20.
   * 
   * @param path an enhanced URL specification from which to construct the DiskFile
   */
  public DiskFile(String path) {
    this.source = normalizeSeparators(path);
    parseInput(this.source);
  }

  /**
   * Construct a DiskFile object from an enhanced URL specification. Enhanced means that plain file
   * paths such as ".\SUBFOLDER\FILENAME.txt" are accepted as well: folder separators like \ (Windows),
   * / and ':' (MacOS) are recognized, in addition to proper URLs with escapes such as %20.
   * 
   * @param path an enhanced URL specification from which to construct the DiskFile, and...
   * @param _trailingSeparator ...whether the source URL should be considered having a trailing folder
   *        separator or not
   */
  public DiskFile(String path, boolean _trailingSeparator) {
    this.source = normalizeSeparators(path);
    parseInput(this.source);
    // This is assigned after parseInput, so the caller's flag replaces the one derived from the
    // path's last character.
    this.trailingSeparator = _trailingSeparator;
  }

  private String normalizeSeparators(String path) {

    if (path != null) {
      // Backslashes are turned into slashes only for http and https sources. File paths keep their
      // backslashes, which the parser treats as separators.
      if (path.startsWith("http:") || path.startsWith("https:")) {
        path = path.replace('\\', '/');
      }
    }
    return path;
  }

  private String parseScheme(String path) {

    java.net.URL url = null;
    try {
      // make "jar:!" specifications parseable by the URL class
      if (path.startsWith("jar:!")) {
        path = "jar:file:!" + path.substring("jar:!".length());
      }

      url = new java.net.URL(path);
      return url.getProtocol();
    } catch (java.net.MalformedURLException e) {
      try {
        java.net.URI u = new java.net.URI(path);
        String scheme = u.getScheme();
        // URI schemes starting with an upper-case letter or only one character long are rejected.
        // A single letter such as "C" in "C:\dir" would otherwise be taken for a scheme.
        if (scheme == null || scheme.matches("[A-Z].*") || scheme.length() < 2) {
          return "";
        }
        return u.getScheme();
      } catch (Exception e2) {
        // this is not a real URI or URL
      }
    }
    return "";
  }

  private String parseFragment(String path) {

    java.net.URL url = null;
    try {
      // make "jar:!" specifications parseable by the URL class
      if (path.startsWith("jar:!")) {
        path = "jar:file:!" + path.substring("jar:!".length());
      }
      url = new java.net.URL(path);
      String f = url.getRef();
      if (f != null) {
        return f;
      }
      return "";
    } catch (java.net.MalformedURLException e) {
      // this is a real file path
      if (path.startsWith("\\") || path.startsWith("/") || path.startsWith(":") || path.startsWith("./") || path.startsWith("../")
        || path.startsWith("file:") || path.startsWith("http:") || path.startsWith("https:") || path.startsWith("mailto:")
        || path.startsWith(".\\") || path.startsWith("..\\") || (path.length() >= 2 && path.charAt(1) == ':')) {
        return "";
      } else {
        // let Java try again as a file URL before giving up
        return parseFragment("file:" + path);
      }
    }
  }

  private String parseQuery(String path) {

    java.net.URL url = null;
    try {
      // make "jar:!" specifications parseable by the URL class
      if (path.startsWith("jar:!")) {
        path = "jar:file:!" + path.substring("jar:!".length());
      }
      url = new java.net.URL(path);
      String q = url.getQuery();
      if (q != null) {
        return q;
      }
      return "";
    } catch (java.net.MalformedURLException e) {
      // this is a real file path
      if (path.startsWith("\\") || path.startsWith("/") || path.startsWith(":") || path.startsWith("./") || path.startsWith("../")
        || path.startsWith("file:") || path.startsWith("http:") || path.startsWith("https:") || path.startsWith("mailto:")
        || path.startsWith(".\\") || path.startsWith("..\\") || (path.length() >= 2 && path.charAt(1) == ':')) {
        return "";
      } else {
        // let Java try again as a file URL before giving up
        return parseQuery("file:" + path);
      }
    }
  }

  private String parseAuthority(String path) {

    java.net.URL url = null;
    String m = "";
    try {
      // make "jar:!" specifications parseable by the URL class
      if (path.startsWith("jar:!")) {
        path = "jar:file:!" + path.substring("jar:!".length());
      }
      url = new java.net.URL(path);
      m = url.getAuthority();
      if (m != null) {
        return m;
      }
      return "";
    } catch (Exception e) {
      // do nothing, we have already set m to be ""
    }
    return m;
  }

  /**
   * Return the path's device portion such as E: on Windows ("E|" is accepted as well and returned as
   * "E:"), or an empty string if there is none.
   */
  private String parseDevice(String path) {

    String localPath = "";
    java.net.URL url = null;
    try {
      // make "jar:!" specifications parseable by the URL class
      if (path.startsWith("jar:!")) {
        path = "jar:file:!" + path.substring("jar:!".length());
      }
      url = new java.net.URL(path);
      localPath = url.getPath();
    } catch (Exception e) {
      localPath = path;
    }

    if (localPath.startsWith("/")) {
      localPath = localPath.substring(1);
    }
    // A drive letter must be followed by ':' or '|', and a leading ':' is excluded so that a Mac
    // relative path such as ":a" gives no device. "E|" is returned as "E:". Example: "/C:/x" gives
    // "C:".
    if (localPath.length() >= 2 && (localPath.charAt(1) == ':' || localPath.charAt(1) == '|') && localPath.charAt(0) != ':') {
      // this is a real file path with drive/device specifier
      String d = localPath.substring(0, 2);
      if (d.endsWith("|")) {
        d = d.substring(0, d.length() - 1) + ":";
      }
      return d;
    }
    return "";
  }

  /**
   * Returns the path's device portion such as E: on Windows, or an empty string if there is none.
   */
  public String getDevice() {
    return device;
  }

  /**
   * Return the path without any optional #fragment, ?query or device part.
   */
  private String parseRawPath(String path) {

    java.net.URL url = null;
    String localPath = "";
    try {
      // make "jar:!" specifications parseable by the URL class
      if (path.startsWith("jar:!")) {
        path = "jar:file:!" + path.substring("jar:!".length());
      }
      url = new java.net.URL(path);
      localPath = url.getPath();

      // For a jar URL the URL path looks like "file:...!/entry". The part before '!' is kept as
      // jarFile and the rest becomes the path. If the path has no '!', indexOf returns -1 and
      // substring throws.
      if (localPath.startsWith("file:")) {
        int p = localPath.indexOf("!");
        this.jarFile = localPath.substring(0, p);
        localPath = localPath.substring(p + 1);
      }
    } catch (java.net.MalformedURLException e) {
      // this is a real file path
      localPath = path;
      // cut off fragments
      String f = parseFragment(localPath);
      if (f.length() > 0) {
        localPath = localPath.substring(0, localPath.length() - (f.length() + 1));
      }
      // cut off query
      String q = parseQuery(localPath);
      if (q.length() > 0) {
        localPath = localPath.substring(0, localPath.length() - (q.length() + 1));
      }
    }

    // strip a drive specifier preceded by a slash, as in "/C:/..."
    if ((localPath.length() >= 3) && localPath.startsWith("/") && (localPath.charAt(2) == ':' || localPath.charAt(2) == '|')) {
      localPath = localPath.substring(3);
    }
    if (localPath.length() >= 2 && (localPath.charAt(1) == ':' || localPath.charAt(1) == '|') && localPath.charAt(0) != ':') {
      // this is a real file path with drive/device specifier
      localPath = localPath.substring(2);
    }

    return localPath;
  }

  private int classifyPathType(String protocol, String device, String fragment, String rawPath) {

    // ----------------------------------------
    // protocol
    // ----------------------------------------

    if (protocol.length() > 0) {
      // Protocols are matched by prefix, so "https" and "jar" are caught here. Any protocol that
      // does not start with file, http or jar is classed as an opaque URI.
      if (protocol.startsWith("file") || protocol.startsWith("http") || protocol.startsWith("jar")) {
        if (protocol.startsWith("jar")) {
          return 7; // JAR
        }

        // "file" takes no early return, so a file URL is classified from its raw path by the rules
        // below.
        if (!protocol.equalsIgnoreCase("file")) {
          return 5; // URL, possibly this is not an URL to a file!
        }
      } else {
        return 6; // opaque URI, may be "mailto:something", etc.
      }
    }

    // ----------------------------------------
    // rawPath
    // ----------------------------------------

    int i;
    // The check needs the whole "%hh" triple inside the raw path, because of "i + 2".
    // Example: "a%20b" (length 5, i 1) counts as a URL, and so does a path ending in "%20". Only
    // the first '%' is examined.
    if ((i = rawPath.indexOf('%')) >= 0 && rawPath.length() > i + 2 && Utility.isHexCharacter(rawPath.charAt(i + 1))
      && Utility.isHexCharacter(rawPath.charAt(i + 2))) {
      // this is an URL of the file protocol with a valid, encoded %hh character
      return 5; // URL
    }

    // UNC paths start with a double separator
    if (rawPath.startsWith("\\\\") || rawPath.startsWith("//")) {
      return 4; // UNC
    }

    // a drive specifier makes this a Windows path
    if (device.length() > 0) {
      return 1; // Windows
    }

    // paths with Windows-style folder separators
    if (rawPath.startsWith("\\")) {
      return 1; // Windows
    }

    // A colon left in the raw path after the device was stripped means a Mac OS 8 style path. This
    // check comes after the device check so that "C:" stays Windows.
    if (rawPath.indexOf(":") >= 0) {
      return 3; // Mac
    }

    // a backslash anywhere in the path: this cannot be a UNIX path
    if (rawPath.indexOf("\\") >= 0) {
      return 1; // Windows
    }

    // A fragment on an otherwise plain path makes it a URL, so its segments are percent-decoded
    // when the name sequence is resolved.
    if (fragment.length() > 0) {
      return 5; // URL
    }
    // all remaining cases are 'POSIX' or 'Unix' paths

    return 2; // Unix
  }

  /**
   * This is the constructor-dispatcher, which calls the parse..() methods that define the different
   * fragments and aspects of an URL to populate the corresponding DiskFile attributes. It finally also
   * has to set two Booleans derived from the URL-ish input: relative - true if this is no absolute
   * path, i.e. an anchor such as a (Windows) device together with a slash or backslash at the start of
   * the path. trailingSeparator - true if the URL-ish input ends with a slash, a backslash or a colon
   */
  private void parseInput(String path) {

    this.protocol = parseScheme(path);
    this.fragmentRaw = parseFragment(path);
    this.queryRaw = parseQuery(path);
    this.authority = parseAuthority(path);
    this.device = parseDevice(path);
    this.rawPath = parseRawPath(path);

    // Classification needs protocol, device, fragment and raw path, so it runs only after all five
    // parse steps; the relative and trailing-separator flags below depend on pathType in turn.
    this.pathType = classifyPathType(this.protocol, this.device, getGFragmentRaw(), this.rawPath);

    // Detect whether this is an absolute path, as both URLs and Windows paths can be absolute
    // individually
    if (this.pathType != 6) {
      // Absolute means the path starts at a root: a leading separator, a Mac volume name without a
      // leading colon, an empty path on a URL or a bare drive, or any jar URL. Opaque URIs are
      // never relative.
      if (this.rawPath.startsWith("/") || this.rawPath.startsWith("\\")
      // a Mac OS 8 path not starting with a colon starts at a volume
        || ((this.pathType == 3) && (!this.rawPath.startsWith(":")))
        // an URL to a host's root is absolute
        || ((this.rawPath.length() == 0) && (this.pathType == 5 && this.getGFragmentRaw().length() == 0))
        // a bare Windows drive specifier is absolute
        || ((this.rawPath.length() == 0) && (this.pathType == 1 && this.device.endsWith(":")))

        // jar URLs are always absolute
        || this.protocol.equals("jar")) {

        this.relative = false; // path starts at a root
      } else {
        this.relative = true;
      }
    } else {
      this.relative = false; // OpaqueURI-type sources are to be taken at face value.
    }

    // ...and now scan for a folder separator at the end of the rawPath...
    if (rawPath.endsWith("/") || rawPath.endsWith("\\") || this.rawPath.endsWith(":")) {
      this.trailingSeparator = true;
    } else {
      this.trailingSeparator = false;
    }

    // The name sequence is resolved last because resolveToNameSequence reads rawPath, pathType and
    // protocol, which are all set above.
    this.nameSequence = resolveToNameSequence();
  }

  /**
   * Convenience method to crank out a java.lang.String in the OS-native ('local') path syntax out of
   * the instance's internal representation regardless from where (from which platform) the DiskFile was
   * initialized. This method's response depends on the platform on which this method is run, even
   * if the DiskFile instance was constructed from an entirely different source path specification.
   */
  public String toLocalPathString() {

    return toPathString(false, true);
  }

  public String toLocalPathStringNoTrailingSeparator() {

    return toPathString(false, false);
  }

  /**
   * Build the OS-native ('local') path string, optionally omitting the last name and with or without a
   * trailing separator. Opaque URIs, JAR URLs and URLs of protocols other than file are delivered as
   * URL strings.
   */
  private String toPathString(boolean omitLast, boolean fTrailingSeparator) {

    StringBuilder pathString = new StringBuilder();

    // we always clone the internal name sequence to avoid side-effects and make our operations
    // idempotent.
    Stack clonedNameSequence = copyNameSequence();

    int sourcePathType = this.pathType;

    String separator = HostProperties.getDirSep();

    boolean preserveTrailingSeparator = this.trailingSeparator;

    // Opaque URIs, jar URLs and non-file protocols have no native path form, so they are returned
    // in URL syntax.
    if (this.pathType == 6 || this.pathType == 7
      || (this.protocol.length() > 0 && !this.protocol.startsWith("file"))) {
      return toURLStringWithOptions(omitLast, fTrailingSeparator);
    }

    if (this.device.length() > 0) {
      // a device like E: had been explicitly specified
      pathString.append(this.device);
    } else if (sourcePathType == 4 || this.getGAuthority().length() > 0
    // we don't want to treat 'localhost' as if it was 'real UNC'
      && !this.getGAuthority().equalsIgnoreCase("localhost")) {
      // insert a MS UNC-style network device string
      separator = "\\";
      pathString.append("\\\\").append(this.getGAuthority());
    }

    if (sourcePathType == 1) {
      separator = "\\";
      if (!this.relative) {
        pathString.append(separator);
      }
    }

    // Relative paths without a fragment use the host separator. Absolute URLs of non-file
    // protocols use '/'. Absolute file paths keep the host separator chosen above.
    if ((sourcePathType == 2) || (sourcePathType == 5)) {
      if (this.relative && this.getGFragmentRaw().length() == 0) {
        separator = HostProperties.getDirSep();
      } else if (!this.getGProtocol().equalsIgnoreCase("file")) {
        separator = "/";
      }
      if (!this.relative) {
        pathString.append(separator);
      }
    }

    if (sourcePathType == 3) {
      // MacOS 8 volume-based path
      separator = HostProperties.getDirSep();
      if (!this.relative) {
        // path given is relative to a MacOS HD volume:
        String rootFolderName = clonedNameSequence.elementAt(0).toString();
        if (rootFolderName.equalsIgnoreCase(HostProperties.getBootVolumeName())) {
          clonedNameSequence.remove(0);
        } else {
          if (HostProperties.getHostOS() == HostProperties.MAC_OSX) {
            clonedNameSequence.insertElementAt("Volumes", 0);
          }
        }
        pathString.append(separator);
      }
    }

    // the host-specific separator has been determined, stitch the path together...
    for (int i = 0; i < clonedNameSequence.size() - (omitLast ? 1 : 0); i++) {
      // With omitLast the result names the containing folder, so a trailing separator is always
      // honoured.
      if (omitLast) {
        preserveTrailingSeparator = true;
      }
      if (i > 0) {
        pathString.append(separator);
      }
      pathString.append(clonedNameSequence.elementAt(i));
    }

    String localPathString = pathString.toString();

    // A separator is only added or removed when the source had one, or when omitLast is set. A
    // path without one is left untouched in either mode.
    if (fTrailingSeparator) {
      if (preserveTrailingSeparator && !localPathString.endsWith(separator)) {
        localPathString = localPathString + separator;
      }
    } else {
      if (preserveTrailingSeparator && localPathString.endsWith(separator)) {
        localPathString = localPathString.substring(0, localPathString.length() - separator.length());
      }
    }

    if (this.getGQueryRaw().length() > 0 && !omitLast) {
      // In local syntax the query and fragment are appended decoded. The URL form keeps them raw.
      // Both are omitted when only the folder part is requested.
      localPathString = localPathString + "?" + CustomURLEncoder.decodeQuery(this.getGQueryRaw());
    }

    if (this.getGFragmentRaw().length() > 0 && !omitLast) {
      localPathString = localPathString + "#" + CustomURLEncoder.decodeFragment(this.getGFragmentRaw());
    }

    return localPathString;
  }

  /**
   * Convenience method to crank out a java.lang.String in the URL syntax out of the instance's internal
   * representation regardless from where (from which platform) the DiskFile was initialized.
   */
  public String toURLString() {

    return toURLStringWithOptions(false, true);
  }

  /**
   * Convenience method to crank out a java.lang.String in the URL syntax out of the instance's internal
   * representation regardless from where (from which platform) the DiskFile was initialized.
   */
  public String toURLStringNoTrailingSeparator() {

    return toURLStringWithOptions(false, false);
  }

  /**
   * Convenience method to crank out a java.lang.String in the URL syntax out of the instance's internal
   * representation regardless from where (from which platform) the DiskFile was initialized.
   */
  private String toURLStringWithOptions(boolean omitLast, boolean fTrailingSeparator) {

    StringBuilder pathString = new StringBuilder();
    Stack clonedNameSequence = copyNameSequence();
    int sourcePathType = this.pathType;
    String separator = "";

    // An opaque URI is returned exactly as given, so options such as omitLast have no effect on
    // it.
    if (sourcePathType == 6) {
      return this.source;
    }

    // Build the beginning of the URL string:

    if (this.relative) {
      if (this.authority.length() > 0) {
        pathString.append(((this.protocol.length() == 0) ? "file" : this.protocol) + ":");
      }
    } else {
      pathString.append(((this.protocol.length() == 0) ? "file" : this.protocol) + ":");
    }

    if (this.authority.length() > 0 || (!isRelative() && !this.protocol.startsWith("jar"))) {
      pathString.append("//");
    }

    if (this.authority.length() > 0) {
      pathString.append(this.authority);
      if (this.relative) {
        pathString.append("/");
      }
    }

    // a device/volume/drive specifier is preceded by a slash in absolute URLs
    if (this.device.length() > 0) {
      if (!this.relative) {
        pathString.append("/");
      }
      pathString.append(this.device);
    }
    if (sourcePathType == 1 && !this.relative) {
      pathString.append("/");
    }

    // A jar URL is rebuilt as "jar:" plus the jar file, then "!" and "/" plus the entry names.
    if (sourcePathType == 7) {
      pathString.append(this.jarFile);
      pathString.append("!");
    }
    if ((sourcePathType == 2 || sourcePathType == 5 || sourcePathType == 7)
      && !this.relative) {
      pathString.append("/");
    }

    if (sourcePathType == 3 && !this.relative) {

      // build an URL out of an old Mac source path:
      // drop the boot volume name, or place other volumes under /Volumes
      String firstPart = clonedNameSequence.elementAt(0).toString();
      if (firstPart.equalsIgnoreCase(HostProperties.getBootVolumeName())) {
        clonedNameSequence.remove(0);
      } else {
        if (HostProperties.getHostOS() == HostProperties.MAC_OSX) {
          clonedNameSequence.insertElementAt("Volumes", 0);
        }
      }
      pathString.append("/");
    }

    for (int i = 0; i < clonedNameSequence.size() - (omitLast ? 1 : 0); i++) {
      if (i > 0) {
        pathString.append("/");
      }

      // Each name is percent-encoded separately, so that a '/' or space inside a name cannot split
      // the segment.
      pathString.append(CustomURLEncoder.encodePathSegment((String) clonedNameSequence.elementAt(i)));
    }

    String localPathString = pathString.toString();

    if (fTrailingSeparator) {
      // A trailing '/' is kept when the source had one, or when omitLast is set, so the result
      // names the parent folder.
      if ((this.trailingSeparator || omitLast) && !localPathString.endsWith("/")) {
        localPathString += "/";
      }
    } else {
      if (this.trailingSeparator && localPathString.endsWith("/")) {
        localPathString = localPathString.substring(0, (localPathString.length() - "/".length()));
      }
    }

    if (this.getGQueryRaw().length() > 0 && !omitLast) {
      // The query and fragment are appended raw because they are stored un-decoded.
      localPathString = localPathString + "?" + this.getGQueryRaw();
    }

    if (this.getGFragmentRaw().length() > 0 && !omitLast) {
      localPathString = localPathString + "#" + this.getGFragmentRaw();
    }

    return localPathString;
  }

  /**
   * Returns the OS-native ('local') path string, see toLocalPathString().
   */
  @Override
  public String toString() {

    return toLocalPathString();
  }

  /**
   * Resolve the raw path that this class represents into its sequence of names, splitting at slashes,
   * backslashes and (for file paths) colons; segments of URL-type paths are decoded.
   */
  public Stack<String> resolveToNameSequence() {

    Stack nameStack = new Stack();

    char nextChar;

    StringBuilder nextName = new StringBuilder(32);

    for (int i = 0; i < this.rawPath.length(); i++) {

      nextChar = this.rawPath.charAt(i);

      switch (nextChar) {
        case '\\':
        case '/':
          // Empty and "." segments are dropped, so "a//./b" gives [a, b]. URL-type segments are
          // percent-decoded as they are pushed.
          if (nextName.length() > 0 && !nextName.toString().equals(".")) {
            // skip empty segments, such as those in leading slashed paths or paths containing
            // consecutive slashes:
            nameStack.push(this.pathType == 5 ? CustomURLEncoder.decodePathSegment(nextName.toString()) : nextName
              .toString());
          }
          nextName = new StringBuilder(32);
          break;
        case ':':
          // A colon separates names only in file or protocol-less paths. In other protocols it
          // stays part of the name.
          if (this.protocol.equalsIgnoreCase("file") || this.protocol.equals("")) {
            // "::" with nothing between the colons pushes "..", the Mac OS 8 parent step.
            if (i > 0 && this.rawPath.charAt(i - 1) == ':' && nextName.length() == 0) {
              // this is either a Mac OS 8 'double colon' path segment (equivalent to .. ), or... a
              // viciously malformed double-colon URL specification without any preceding slashes!
              nameStack.push("..");
            } else if (nextName.length() > 0 && !nextName.toString().equals(".")) {
              nameStack.push(this.pathType == 5 ? CustomURLEncoder.decodePathSegment(nextName.toString())
                : nextName.toString());
            }
            nextName = new StringBuilder(32);
          } else {
            nextName.append(nextChar);
          }
          break;
        default:
          nextName.append(nextChar);
          break;
      }
    }

    // The text after the last separator is the final name; a trailing separator leaves nothing to
    // push here.
    if (nextName.length() > 0 && !nextName.toString().equals(".")) {
      nameStack.push(this.pathType == 5 ? CustomURLEncoder.decodePathSegment(nextName.toString()) : nextName
        .toString());
    }

    return nameStack;
  }

  public boolean isFolder() {

    boolean isFolder = false;

    try {
      // A path that exists is asked directly. A missing path counts as a folder only if its URL
      // ends with '/'. If the check throws, the parsed trailing-separator flag decides.
      if (exists()) {
        isFolder = this.getFile().isDirectory();
      } else {
        if (this.toURLString().endsWith("/")) {
          isFolder = true;
        } else {
          isFolder = false;
        }
      }
    } catch (Exception e) {
      isFolder = this.trailingSeparator;
    }

    return isFolder;
  }

  /**
   * Return a copy of the file's name sequence (its folder names plus the actual file) that can be
   * manipulated for later processing. A '..' removes the preceding name; leading '..' entries are
   * kept.
   */
  private Stack<String> copyNameSequence() {

    // This returns a fresh stack with ".." steps collapsed. Callers may remove or insert names
    // without touching nameSequence.
    Stack clonedNameSequence = new Stack();
    // we always clone the internal name sequence to avoid side-effects and make our operations
    // idempotent.

    for (int i = 0; i < this.nameSequence.size(); i++) {
      java.lang.String name = this.nameSequence.elementAt(i);

      try {
        // A ".." pops the previous name only when that name is not itself ".."; on an empty stack
        // peek() throws, so the catch keeps the "..". Example: "..", "..", "a", "..", "b" becomes
        // "..", "..", "b".
        if (name.equals("..") && (((java.lang.String) clonedNameSequence.peek()).equals("..") == false)) {
          clonedNameSequence.pop();
        } else {
          clonedNameSequence.push(new java.lang.String(name));
        }
      } catch (Exception e) {
        clonedNameSequence.push(new java.lang.String(name));
      }
    }

    return clonedNameSequence;
  }

  /**
   * Convenience method to retrieve java.io.File instance from an DiskFile. If the file's path is
   * relative, it will be relative to the VM's working directory.
   */
  public java.io.File getFile() {

    return new java.io.File(this.toLocalPathString());
  }

  /**
   * If the path represented by this DiskFile is of relative type, this method will make it absolute
   * according to the provided reference path; if that is not given, the current working directory is
   * considered as the reference to the relative DiskFile. In case the path is already absolute, this
   * method doesn't have any effect.
   */
  public DiskFile makeAbsolute(String ref) {

    if (!isRelative()) {
      return this;
    }

    if (ref == null) {
      ref = HostProperties.getCurrentDir();
    }
    DiskFile absoluteFile = new DiskFile(ref);

    // we always clone the internal name sequence to avoid side-effects and make our operations
    // idempotent.
    Stack clonedNameSequence = copyNameSequence();

    for (int i = 0; i < clonedNameSequence.size(); i++) {
      // Each name is appended as a URL segment and re-parsed, which carries over the device and
      // authority of ref. Names are not re-encoded, so a name holding '%', '#' or '?' is parsed
      // again as URL syntax.
      absoluteFile = new DiskFile(absoluteFile.toURLStringNoTrailingSeparator() + "/" + (String) clonedNameSequence.elementAt(i));
    }

    return absoluteFile;
  }

  /**
   * Return a DiskFile representing only the folder path of this file (or, if it is a folder, this
   * folder marked as one).
   */
  public DiskFile getPathOnly() {

    DiskFile pathOnly = null;
    if (isFolder()) {
      pathOnly = new DiskFile(this.toPathString(false, true), true);
    } else {
      // The folder is built with omitLast, so query and fragment are dropped; the flag marks it as
      // a folder.
      pathOnly = new DiskFile(this.toPathString(true, true), true);
    }
    return pathOnly;
  }

  /**
   * Returns the name of the file without the path (last path element). If that is not possible or no
   * file name can be sensibly derived, this function will return null.
   */
  public String getName() {

    String fileName = null;

    try {
      Stack clonedNameSequence = copyNameSequence();
      // An empty name sequence makes get(-1) throw, and the catch returns null, e.g. for a bare
      // root.
      fileName = ((String) clonedNameSequence.get(clonedNameSequence.size() - 1)).toString();
    } catch (Exception e) {
      // return null
    }

    return fileName;
  }

  /**
   * Returns the name of the file without the path (last path element), URL-encoded in case it contains
   * any non-allowed characters such as spaces. If that is not possible or no file name can be sensibly
   * derived, this function will return null.
   */
  public String getNameURLEncoded() {

    String fileName = null;

    try {
      Stack clonedNameSequence = copyNameSequence();
      fileName = CustomURLEncoder.encodePathSegment(((String) clonedNameSequence.get(clonedNameSequence.size() - 1)).toString());
    } catch (Exception e) {
      // return null
    }

    return fileName;
  }

  /**
   * Returns the file name without its extension.
   */

  public String getBaseName() {

    // calcAbsoluteDestfile with an empty suffix strips the extension; its returned file name is
    // the base name. ".rtf" and ".doc" are cut by 4 characters, any other extension at the last
    // '.'.
    return calcAbsoluteDestfile(this.toLocalPathString(), "", null, false).getName();
  }

  /**
   * Returns the file name without its extension, URL-encoded.
   */

  public String getBaseNameURL() {

    return calcAbsoluteDestfile(this.toLocalPathString(), "", null, false).getNameURLEncoded();
  }

  /**
   * Return the internal (raw) representation of the authority component of the URL.
   */
  public final String getGAuthority() {
    return this.authority;
  }

  /**
   * Return the internal representation of the file's device component (E: style Windows file only).
   */
  public final String getGDevice() {
    return this.device;
  }

  /**
   * Return the internal representation of the file source's protocol.
   */
  public final String getGProtocol() {
    return this.protocol;
  }

  /**
   * Return the internal representation of the file source's (raw) query string.
   */
  public final String getGQueryRaw() {
    return this.queryRaw;
  }

  /**
   * Return the internal representation of the file source's basic path without fragment and query.
   */
  public final String getGRawPath() {
    return this.rawPath;
  }

  /**
   * For JAR: URLs, return the path of the JAR file.
   */
  public final String getJarFile() {
    return this.jarFile;
  }

  /**
   * Returns true if this is an URL (instead of a pure file name or ill-formed filespec).
   */
  public final boolean isURL() {

    return !this.getGProtocol().equals("");
  }

  /**
   * Returns true if this DiskFile represents an absolute path.
   */
  public boolean isAbsolute() {
    return !isRelative();
  }

  /**
   * Returns true if this DiskFile represents a relative path.
   */
  public boolean isRelative() {
    return this.relative;
  }

  /**
   * Returns an input stream to the object's data as specified by this object's source path string. If
   * throwOnError == false, a missing file results in null instead of an exception.
   */
  public InputStream getInputStream(boolean throwOnError) throws Exception {

    InputProxy proxy = null;

    try {
      proxy = new InputProxy(this, throwOnError);
      return proxy.getByteStream();
    } catch (FileNotFoundException fnfe) {
      logger.verbose("file not found", fnfe);
      if (throwOnError) {
        throw fnfe;
      } else {
        return null;
      }
    }
  }

  /**
   * Returns an output stream to the file that is represented by this DiskFile, creating the path to it
   * first. If the file cannot be opened and throwOnError == false, null is returned.
   */
  public OutputStream getOutputStream(boolean throwOnError) throws Exception {

    try {
      // The parent folders are created first, so that opening the stream does not fail on a
      // missing folder.
      ensurePath(); // create immediately as this is safer and ensures existence
      return new FileOutputStream(getFile());
    } catch (FileNotFoundException fnfe) {
      logger.warn("output file could not be opened/created: " + fnfe.getMessage());
      if (throwOnError) {
        throw fnfe;
      } else {
        return null;
      }
    }
  }

  /**
   * Make sure the complete path to the DiskFile exists - create it if necessary.
   *
   * @return true if the path exists, false if it cannot be created.
   */
  public boolean ensurePath() {

    boolean success = true;

    if (!exists()) {
      // Only the folder itself is created here. For a file, the parent folders of its path are
      // created by calcAbsoluteDestfile with ensurePath set. The file itself is not created, and
      // "dummy" only stands in for a file name.
      if (isFolder()) {
        success = getFile().mkdirs();
      } else {
        success = (null != calcAbsoluteDestfile("dummy", "", getPathOnly().toLocalPathString(), true));
      }
    } else {
      // a file of the same name as the folder may exist at this path.
      if (isFolder() && !getFile().isDirectory()) {
        logger.error("cannot create folder \"" + this.toLocalPathStringNoTrailingSeparator()
          + "\" because a file of that name exists already at that location");
        success = false;
      }
    }
    return success;
  }

  /**
   * Create an (empty) file or folder. If this cannot be created, an error code will be returned.
   *
   * @param deleteFirst whether the file should be deleted before being created. If it cannot be
   *        deleted, it will not be created as well.
   * @return true if (a) the folder could be created or (b) an empty file could have been written
   *         (attempted if the path of the DiskFile seems to be that of a file) or (c) the file did
   *         already exist (e.g. if argument 'deleteFirst' was false). A FALSE error code indicates
   *         missing file access permissions or other errors.
   */
  public boolean create(boolean deleteFirst) {

    if (this.trailingSeparator) {
      if (deleteFirst) {
        if (!deleteRecursively(null)) {
          return false;
        }
      }
      return ensurePath();
    } else {
      if (deleteFirst) {
        if (!deleteRecursively(null)) {
          return false;
        }
      }
      // An empty file is written if nothing exists yet, or if isFolder() is true; a path that
      // already exists is otherwise left as it is.
      if (!exists() || isFolder()) {
        try {
          OutputStream out = getOutputStream(false);
          if (out != null) {
            out.close();
          } else {
            return false;
          }
        } catch (Exception e) {
          return false;
        }
      }
      return true;
    }
  }

  /**
   * Return whether the file designated by the DiskFile seems accessible for reading.
   */
  public boolean isReadable() {

    try {
      getInputStream(true).close();
      return true;
    } catch (Exception e) {
      return false;
    }
  }

  /**
   * Returns true if the file exists or, for URLs of protocols other than file, is readable.
   */
  public boolean exists() {
    return exists(PathComparisonMode.NATIVE);
  }

  /**
   * Returns true if the file exists or, for URLs of protocols other than file, is readable. In
   * CASE_SENSITIVE mode, the file's canonical path must also match this path including its case.
   */
  public boolean exists(PathComparisonMode sensitivityMode) {

    boolean result = false;

    switch (sensitivityMode) {
      case CASE_SENSITIVE:
        if (this.getGProtocol().startsWith("file") || this.getGProtocol().equals("")) {
          File f = this.getFile();
          try {
            // "new File()".exists() may not be case-sensitive, so we get the canonical path
            // and re-initialize a DiskFile instance for comparison
            result =
              (f.exists() && (new DiskFile(f.getCanonicalPath()).toURLStringNoTrailingSeparator().equals(this
                .toURLStringNoTrailingSeparator())));
          } catch (Exception e) {
            return false;
          }
          logger.verbose("checking case-sensitively if {0} exists -> {1}", this.toLocalPathString(), Boolean.valueOf(result));
        } else { // we check if the URL is readable, as there is no way to tell if it really 'exists'
          // this is a very weak method of non-file type validation
          result = isReadable();
          logger.verbose("checking if {0} is (stream-)readable -> {1}", this.toURLString(), Boolean.valueOf(result));
        }
        break;

      case NATIVE:
      default:

        if (this.getGProtocol().startsWith("file") || this.getGProtocol().equals("")) {
          result = this.getFile().exists();
          logger.verbose("checking natively if {0} exists -> {1}", this.toLocalPathString(), Boolean.valueOf(result));
        } else { // we check if the URL is readable, as there is no way to tell if it really 'exists'
          // this is a very weak method of non-file type validation
          result = isReadable();
          logger.verbose("checking if {0} is (stream-)readable -> {1}", this.toURLString(), Boolean.valueOf(result));
        }
        break;

    }

    return result;
  }

  /**
   * Returns true if the file is not hidden in the file system.
   */
  public boolean isVisible() {

    File f = this.getFile();
    logger.verbose("checking if {0} is visible", f.getAbsolutePath());
    return !f.isHidden();
  }

  /**
   * Deliver the contents of a (text) DiskFile in a StringBuffer, read with the given encoding. A
   * leading BOM character is dropped. Returns null if the file cannot be read.
   */
  public StringBuffer readToStringBuffer(String encoding) {

    StringBuilder fileContents = new StringBuilder();
    InputProxy inproxy = null;
    Reader reader = null;

    try {
      inproxy = new InputProxy(this);
      reader = inproxy.getCharacterStream(encoding);

      int c;
      boolean firstCharacter = true;

      while ((c = reader.read()) >= 0) {
        // exclude a leading BOM character
        if ((c != 65279) || (!firstCharacter)) {
          fileContents.append((char) c);
        }
        firstCharacter = false;
      }
      // close the stream
      inproxy.close();
    } catch (Exception e) {
      // Any read error yields null, not partial contents.
      return null;
    }
    return new StringBuffer(fileContents);
  }

  /**
   * Return the contents of the file represented by this DiskFile as a byte array.
   *
   */
  public byte[] getBytes() {

    ByteArrayOutputStream outstream = new ByteArrayOutputStream();
    InputStream in = null;
    InputProxy inproxy = null;

    try {
      inproxy = new InputProxy(this);
      in = inproxy.getByteStream();

      int c;

      // The stream is copied one byte at a time into memory, so the whole file is held in the
      // array.
      while ((c = in.read()) >= 0) {
        outstream.write(c);
      }
      // close the stream
      inproxy.close();
      outstream.flush();
    } catch (Exception e) {
      return null;
    }
    return outstream.toByteArray();
  }

  // ============================ module methods =====================================================

  /**
   * Convert a path to an absolute one. If the path is null, the reference path is returned in local
   * syntax; if the path is absolute, it is returned unchanged; otherwise it is made absolute relative
   * to the reference path.
   *
   * @param referencePath the (absolute) base directory for deriving the result
   * @param path the path to be made absolute
   *
   * @return the absolute path
   */
  public static String calcAbsolutePath(String referencePath, String path) throws IOException {

    if (path == null) {
      return new DiskFile(referencePath).toLocalPathString();
    }

    if (new DiskFile(path).isAbsolute()) {
      return path;
    } else {
      return new DiskFile(path).makeAbsolute(referencePath).toLocalPathString();
    }
  }

  /**
   * Compute a relative, URL-compliant path between two files, of which one usually is the document that
   * is target of a link:
   *
   * @param linkURL the path of the document in which the target URL is to be copied
   * @param targetURL the URL that is copied into the linkURL
   *
   * @see #calcRelativePathNative(String, String, String)
   */
  public static String calcRelativePathToFileURL(String linkURL, String targetURL, String hopString) {

    DiskFile target = new DiskFile(targetURL);
    String relativePath = calcRelativePathURL(linkURL, target.getPathOnly().toURLString(), hopString);

    // An absolute result means the two paths share no usable base, so the target's full URL is
    // returned.
    if (new DiskFile(relativePath).isAbsolute()) { // return the full URL again if we cannot linkify
      // this reference:

      return new DiskFile(targetURL).toURLString();
    }

    // The relative folder path already ends with '/', so the name, then the raw query and the
    // fragment, are appended directly.
    return relativePath
      + (target.isFolder() ? "" : target.getNameURLEncoded()) + ((!target.getGQueryRaw().equals("")) ? "?" + target.getGQueryRaw() : "")
      + ((!target.getGFragmentRaw().equals("")) ? "#" + target.getGFragmentRaw() : "");
  }

  /**
   * Compute a relative, URL-compliant path between two files, of which one usually is the document that
   * is target of a link.
   * 
   * @param linkURL the path of the document in which the target URL is to be copied
   * @param targetURL the URL that is copied into the linkURL
   * @param hopString the string with which a relative path hop is marked (e.g. ".." for many file systems)
   *
   * @see #calcRelativePathNative(String, String, String)
   */
  public static String calcRelativePathURL(String linkURL, String targetURL, String hopString) {

    // Both arguments are round-tripped through toURLString, so mixed local and URL syntax compare
    // as equal name sequences.
    DiskFile link = new DiskFile(new DiskFile(linkURL).toURLString());
    if ((targetURL == null) || (targetURL.length() < 1)) {
      // An empty target means the link itself, which gives an empty relative path.
      targetURL = linkURL;
    }
    DiskFile target = new DiskFile(new DiskFile(targetURL).toURLString());

    java.util.Stack linkclone = link.copyNameSequence();
    java.util.Stack targetclone = target.copyNameSequence();

    if (!link.getGProtocol().equals(target.getGProtocol())) {
      // this cannot help a lot, but defines anyway what the user might expect...
      return target.toURLString();
    }

    if ((link.getGAuthority().equals(target.getGAuthority()) || (link.getGAuthority().equals("") && target.getGAuthority().equals("localhost")) || (link
      .getGAuthority().equals("localhost") && target.getGAuthority().equals(""))) == false) {
      // this cannot help a lot, but defines anyway what the user might expect...
      return link.toURLString();
    }

    if (!link.getDevice().equals(target.getDevice())) {
      // this cannot help a lot, but defines anyway what the user might expect...
      return link.toURLString();
    }

    StringBuilder relativePath = new StringBuilder(512);

    // Common leading names are removed. At the first difference, every remaining link name becomes
    // one hop and the link stack is emptied, so the loop ends. Example: link a/b/c, target a/d
    // gives "../../d/" with hop "..".
    while ((linkclone.size() > 0) && (targetclone.size() > 0)) {

      // Name comparison is case-sensitive on every platform.
      if (((String) linkclone.get(0)).equals((String) targetclone.get(0))) {

        linkclone.remove(0);
        targetclone.remove(0);
        continue;
      }

      while (linkclone.size() > 0) {

        relativePath.append(hopString);
        relativePath.append("/");
        linkclone.remove(0);
      }
    }

    if (linkclone.size() == 0 && targetclone.size() != 0) {

      // if there are any directory names left in the target, they are all appended to the collector
      // string because the target folder is a subdirectory of the directory one is initially in.

      while (targetclone.size() > 0) {
        relativePath.append(CustomURLEncoder.encodePathSegment((String) targetclone.get(0)));
        targetclone.remove(0);
        relativePath.append("/");
      }
    } else if (linkclone.size() > 0 && targetclone.size() == 0) {

      while (linkclone.size() > 0) {

        // of course we need a hop for every superfluous folder name
        relativePath.append(hopString);
        relativePath.append("/");
        linkclone.remove(0);
      }
    }

    return relativePath.toString();
  }

  /**
   * Compute a relative path between two files, of which one usually is the target of a link:
   * 
   * @param linkURL the path of the document in which the target URL is to be copied
   * @param targetURL the URL that is copied into the linkURL
   * @param hopString the string with which a relative path hop is marked (e.g. ".." for many file systems)
   * 
   * @see #calcRelativePathURL(String, String, String)
   */
  public static String calcRelativePathNative(String linkURL, String targetURL, String hopString) {

    String dirsep = HostProperties.getDirSep();
    DiskFile link = new DiskFile(linkURL);
    if ((targetURL == null) || (targetURL.length() < 1)) {
      targetURL = linkURL;
    }
    DiskFile target = new DiskFile(targetURL);

    java.util.Stack linkclone = link.copyNameSequence();
    java.util.Stack targetclone = target.copyNameSequence();

    StringBuilder relativePath = new StringBuilder(512);

    // Across devices nothing is shared: the link stack is cleared and the target's device prefix
    // is emitted, followed by its full name sequence.
    if (!link.getDevice().equals(target.getDevice())) {
      // the target is on a different device than the link: we'll have to deliver the target's device
      // prefix
      linkclone = new Stack();
      String targetDevice = target.getDevice();
      if (target.toLocalPathString().startsWith("\\\\")) {
        // it's a Windows UNC path
        relativePath.append("\\\\");
      } else if (targetDevice.length() > 1 && targetDevice.charAt(1) == ':') {
        relativePath.append(targetDevice);
        relativePath.append(dirsep);
      } else {
        relativePath.append(targetDevice);
      }
    }

    while ((linkclone.size() > 0) && (targetclone.size() > 0)) {

      if (((String) linkclone.get(0)).equals((String) targetclone.get(0))) {

        linkclone.remove(0);
        targetclone.remove(0);
        continue;
      }

      while (linkclone.size() > 0) {

        relativePath.append(hopString);
        relativePath.append(dirsep);
        linkclone.remove(0);
      }
    }

    if (linkclone.size() == 0 && targetclone.size() != 0) {

      // if there are any directory names left in the target, they are all appended to the collector
      // string because the target folder is a subdirectory of the directory one is initially in.

      while (targetclone.size() > 0) {
        // In native form names are not encoded and the host separator is used.
        relativePath.append(((String) targetclone.get(0)));
        targetclone.remove(0);
        relativePath.append(dirsep);
      }
    } else if (linkclone.size() > 0 && targetclone.size() == 0) {

      while (linkclone.size() > 0) {

        // of course we need a hop for every superfluous folder name
        relativePath.append(hopString);
        relativePath.append(dirsep);
        linkclone.remove(0);
      }
    }

    return relativePath.toString();
  }

  /**
   * Create an MD5 hash of the byte stream that the argument file represents.
   */
  public static String md5(DiskFile df) throws Exception {

    byte[] fileContents = df.getBytes();
    // A getBytes() failure returns null, which makes update() throw, so an unreadable file ends in
    // an exception, not a hash.
    java.security.MessageDigest messageDigest = java.security.MessageDigest.getInstance("MD5");
    messageDigest.update(fileContents);
    byte[] hashedBytes = messageDigest.digest();

    return Utility.toHexString(hashedBytes);
  }

  /**
   * Create an MD5 hash of the contents of the file whose path is given.
   */
  public static String md5(String path) throws Exception {

    byte[] fileContents = (new DiskFile(path)).getBytes();
    java.security.MessageDigest messageDigest = java.security.MessageDigest.getInstance("MD5");
    messageDigest.update(fileContents);
    byte[] hashedBytes = messageDigest.digest();

    return Utility.toHexString(hashedBytes);
  }

  /**
   * Move the file represented by the DiskFile to targetFile. Overwrite any existing file of that name.
   * If the source file's path is non-existent, it is simply ignored, but the return code then is true.
   * If targetFile points to a directory (in the URL sense), the source file's own name is appended to
   * the directory path, so that a file of the same name is created there.
   *
   * @return true if the file had been successfully moved, false if something failed during the process.
   */
  public static boolean moveFile(DiskFile dfSource, DiskFile dfTarget) {

    if (dfTarget == null) {
      return false;
    }

    if (!dfSource.exists()) {
      return true;
    }

    // When the target is a folder, the source's encoded name is appended in URL syntax, so the
    // file lands inside the folder.
    if (dfTarget.isFolder()) {
      dfTarget = new DiskFile(dfTarget.toURLStringNoTrailingSeparator() + "/" + dfSource.getNameURLEncoded());
    }

    // trivial case: echoing the file on-place
    if (dfSource.equals(dfTarget)) {
      return true;
    }

    if (!dfTarget.ensurePath()) {
      return false;
    }

    // first try renaming, which might not work between different volumes

    File sourceFile = new File(dfSource.toLocalPathString());
    File targetFile = dfTarget.getFile();

    // renameTo can fail across volumes; the fallback copies the bytes and deletes the source. The
    // result is then that of the delete.
    if (!sourceFile.renameTo(targetFile)) {

      // now we know we have to do brute force copying

      try {
        BufferedInputStream in;
        BufferedOutputStream out;
        in = new BufferedInputStream(new FileInputStream(dfSource.getFile()));
        out = new BufferedOutputStream(new FileOutputStream(dfTarget.getFile()));
        int c;
        while ((c = in.read()) >= 0) {
          out.write(c);
        }
        in.close();
        out.close();
        in = null;
        out = null;
        // delete the source file immediately
        return dfSource.delete();
      } catch (Exception e) {
        return false;
      }
    }
    return true;
  }

  /**
   * Move the folder (or file) represented by the DiskFile to targetFile. If the source file's path is
   * non-existent, it is simply ignored, but the return code then is true. If targetFile points to a
   * directory (in the URL sense), the source's own name is appended to the directory path. If renaming
   * fails, the source is copied as a file and deleted afterwards.
   *
   * @return true if the file had been successfully moved, false if something failed during the process.
   */
  public static boolean moveFolder(DiskFile dfSource, DiskFile dfTarget) {

    if (dfTarget == null) {
      return false;
    }

    if (!dfSource.exists()) {
      return true;
    }

    if (dfTarget.isFolder()) {
      dfTarget = new DiskFile(dfTarget.toURLStringNoTrailingSeparator() + "/" + dfSource.getNameURLEncoded());
    }

    // trivial case: echoing the file on-place
    if (dfSource.equals(dfTarget)) {
      return true;
    }

    if (!dfTarget.ensurePath()) {
      return false;
    }

    File sourceFile = new File(dfSource.toLocalPathString());
    File targetFile = dfTarget.getFile();

    // If renaming a folder fails, the fallback opens the folder as a file stream, so a folder can
    // only be moved by rename.
    if (!sourceFile.renameTo(targetFile)) {

      // now we know we have to do brute force copying

      try {
        BufferedInputStream in;
        BufferedOutputStream out;
        in = new BufferedInputStream(new FileInputStream(dfSource.getFile()));
        out = new BufferedOutputStream(new FileOutputStream(dfTarget.getFile()));
        int c;
        while ((c = in.read()) >= 0) {
          out.write(c);
        }
        in.close();
        out.close();
        in = null;
        out = null;
        // delete the source file immediately
        return dfSource.delete();
      } catch (Exception e) {
        return false;
      }
    }
    return true;
  }

  /**
   * Return true if the path contained in this DiskFile represents the same URL (ignoring a trailing
   * separator) as the path of another DiskFile object that is given as an argument.
   */
  public boolean equals(DiskFile df) {

    // This is an overload, not an override of Object.equals, so collections and equals(Object)
    // calls do not use it.
    return (this.toURLStringNoTrailingSeparator().equals(df.toURLStringNoTrailingSeparator()));
  }

  public static boolean copyFile(File sourceFile, File targetFile) {

    FileInputStream in;
    FileOutputStream out;

    if (!sourceFile.exists()) {
      return false;
    }

    if (sourceFile.equals(targetFile)) {
      return true;
    }

    // Creating the parent folders first lets the output stream open inside a new folder.
    if (!(new DiskFile(targetFile).ensurePath())) {
      return false;
    }

    try {

      in = new FileInputStream(sourceFile);
      out = new FileOutputStream(targetFile);

      BufferedInputStream bufIn = new BufferedInputStream(in);
      BufferedOutputStream bufOut = new BufferedOutputStream(out);

      int c;
      while ((c = bufIn.read()) >= 0) {
        bufOut.write(c);
      }

      bufIn.close();
      bufOut.close();
      in.close();
      out.close();

      bufIn = null;
      bufOut = null;
      in = null;
      out = null;

    } catch (Exception e) {
      return false;
    }

    return true;
  }

  public static boolean copyFile(InputStream in, File targetFile) {

    BufferedOutputStream out;

    // Only the folder part is ensured, so the target file is created by the stream, not as a
    // folder.
    if ((new DiskFile(targetFile).getPathOnly().ensurePath() == false)) {
      return false;
    }

    try {
      out = new BufferedOutputStream(new FileOutputStream(targetFile));

      int c;
      while ((c = in.read()) >= 0) {
        out.write(c);
      }

      out.close();
      out = null;

    } catch (Exception e) {
      return false;
    }

    return true;
  }

  public static String makePathString(String path) {

    // The DiskFile is marked as a folder, so the local string ends with a separator and a name can
    // be appended directly. Null and one-character input are returned unchanged.
    if (path != null && path.length() > 1) {
      return new DiskFile(path, true).toLocalPathString();
    } else {
      return path;
    }
  }

  /**
   * Return the part of the file's absolute path that precedes its named path elements (such as a
   * root or drive prefix).
   */
  public static String getPathPrefix(File file) {

    StringBuilder namedPart = new StringBuilder(1);
    File current = file;
    boolean first = true;

    // The loop climbs parents while they have a name and collects the named part. A remaining
    // unnamed parent, such as a root, is its prefix.
    while (current != null && current.getName() != null && current.getName().length() > 0) {
      if (current.isDirectory() || !current.exists() && !first) {
        namedPart.insert(0, HostProperties.getDirSep());
      }
      first = false;
      namedPart.insert(0, current.getName());
      try {
        current = new File(current.getParent());
      } catch (Exception e) {
        current = null;
      }
    }

    if (current != null) {
      return current.getAbsolutePath();
    }

    // Without such a parent, the prefix is whatever precedes the collected names in the absolute
    // path, or "" if they are not found.
    int index = file.getAbsolutePath().indexOf(namedPart.toString());
    String prefix;
    if (index >= 0) {
      prefix = file.getAbsolutePath().substring(0, index);
    } else {
      prefix = "";
    }
    return prefix;
  }

  /**
   * Delete the file or folder recursively. Return true if the object was deleted or did not exist at
   * all, false if it could not be deleted.
   * 
   * @param allowedRoot an URL (filePath) under which the path given in this DiskFile object must be to
   *        perform this delete operation. If this is null, no checks will be performed.
   *
   * @return true if the object specified by the DiskFile didn't exist at all or if the deletion had
   *         been successful; false otherwise.
   */
  public boolean deleteRecursively(String allowedRoot) {

    DiskFile possiblyVulnerableFolder = null;
    String[] deletableContents = null;

    if (!exists()) {
      return true;
    }

    // With allowedRoot set, deletion is refused outside that subtree. The check repeats at every
    // level of the recursion.
    if (allowedRoot != null && !this.isDescendantOf(new DiskFile(allowedRoot))) {
      logger.error("trying to delete recursively '" + this.toLocalPathString() + "' which is outside the allowed subtree under '"
        + allowedRoot + "': deletion not performed");
      return false;
    }

    if (this.isFolder() && !Files.isSymbolicLink(this.getFile().toPath())) {
      deletableContents = this.getFile().list();
      if (deletableContents != null) {
        for (int i = 0; i < deletableContents.length; i++) {
          // makePathString gives the folder with a trailing separator, so the child name can be
          // concatenated.
          possiblyVulnerableFolder = new DiskFile(makePathString(this.toLocalPathString()) + deletableContents[i]);
          possiblyVulnerableFolder.deleteRecursively(allowedRoot);
        }
      }
    }

    // a folder whose contents could not all be removed will not be deleted here
    return new File(this.toLocalPathString()).delete();
  }

  public boolean deleteContentsRecursively() {

    boolean success = true;
    DiskFile possiblyVulnerableFolder = null;
    String[] deletableContents = null;

    if (!this.isFolder()) {
      return false;
    }

    deletableContents = this.getFile().list();

    if (deletableContents != null) {
      for (int i = 0; i < deletableContents.length; i++) {
        possiblyVulnerableFolder = new DiskFile(makePathString(this.toLocalPathString()) + deletableContents[i]);
        // Any child that cannot be removed turns the result false, but the remaining children are
        // still tried.
        success &= possiblyVulnerableFolder.deleteRecursively(null);
      }
    } else {
      // A null listing means the folder could not be read, which counts as failure.
      success = false;
    }
    return (success);
  }

  /**
   * Copy this file to the supplied target path.
   *
   * @return true if the copy succeeded
   */
  public boolean copy(DiskFile targetDiskFile) {

    return copyFile(this.getFile(), targetDiskFile.getFile());
  }

  public static DiskFile PickFileOpen(java.awt.Frame parentFrame, String dialogTitle, Object relatedLocationId,
    java.util.Vector fileFilters, Preferences preferences) {

    DiskFile initialPath = null;
    DiskFile selectedPath = null;
    int i = -1;

    if (parentFrame == null) {
      logger.error("parent frame == null!", new Exception());
      return null;
    }

    // figure out the previously chosen path one more time
    if (relatedLocationId instanceof String) {
      if (preferences != null) {
        String pathString =
          preferences.getPreferenceAsString(AppUI.kAppPrefPathPrefix + kLocationParamPrefix + relatedLocationId.toString(), null);

        if (pathString != null) {
          initialPath = new DiskFile(pathString);
          // A stored location that no longer exists is walked up to its nearest existing parent.
          // At the root, getParentFile returns null, the DiskFile constructor throws, and the
          // start falls back to the user home.
          while (initialPath != null && initialPath.exists() == false) {
            try {
              initialPath = new DiskFile(initialPath.getFile().getParentFile());
            } catch (Exception ex) {
              initialPath = null;
            }
          }
        }
      }
    } else if (relatedLocationId instanceof DiskFile) {
      initialPath = (DiskFile) relatedLocationId;
      while (initialPath != null && initialPath.exists() == false) {
        try {
          initialPath = new DiskFile(initialPath.getFile().getParentFile());
        } catch (Exception ex) {
          initialPath = null;
        }
      }
    }

    if (initialPath == null) {
      initialPath = new DiskFile(HostProperties.getUserHomeDir());
    }

    if (dialogTitle == null) {
      dialogTitle = "";
    }
    if (fileFilters == null) {
      fileFilters = new Vector();
    }

    switch (HostProperties.getHostPlatform()) {
      // On this host platform the native AWT dialog is used; it takes a FilenameFilter, so the
      // Vector is wrapped in a CombinedFileFilter.
      case 3:
        java.awt.FileDialog fileDialog = new java.awt.FileDialog(parentFrame, dialogTitle, java.awt.FileDialog.LOAD);

        fileDialog.setDirectory(initialPath.getPathOnly().toLocalPathString());

        // default file name
        fileDialog.setFile(initialPath.isFolder() ? "" : initialPath.getFile().getName());

        fileDialog.setFilenameFilter(new CombinedFileFilter(fileFilters));

        try {
          fileDialog.setVisible(true);
        } catch (Exception e) {
          ;
        }

        if (fileDialog.getFile() != null) {
          selectedPath = new DiskFile(new java.io.File(fileDialog.getDirectory(), fileDialog.getFile()));
        }

        break;

      default:
        javax.swing.JFileChooser fc = new javax.swing.JFileChooser(initialPath.toLocalPathString());

        fc.setDialogTitle(dialogTitle);

        for (i = 0; i < fileFilters.size(); i++) {
          // JFileChooser accepts only Swing FileFilter objects; other entries are logged and
          // skipped.
          if (fileFilters.elementAt(i) instanceof javax.swing.filechooser.FileFilter) {
            fc.addChoosableFileFilter((javax.swing.filechooser.FileFilter) fileFilters.elementAt(i));
          } else {
            logger.detail("PickFileOpen(): filter object at index {0} is not of type 'javax.swing.filechooser.FileFilter' - skipped",
              IntBox.getCached(i));
          }
        }

        try {
          i = fc.showOpenDialog(parentFrame);
        } catch (Exception e) {
          i = javax.swing.JFileChooser.CANCEL_OPTION;
        }

        if (i == javax.swing.JFileChooser.APPROVE_OPTION) {
          selectedPath = new DiskFile(fc.getSelectedFile());
        }

        break;
    }

    // The chosen path is remembered only when the location id is a String, since it is used as the
    // preference key.
    if ((preferences != null) && (selectedPath != null) && (relatedLocationId instanceof String)) {
      preferences.setPreference(AppUI.kAppPrefPathPrefix + kLocationParamPrefix + relatedLocationId.toString(),
        selectedPath.toLocalPathString());
    }

    return selectedPath;
  }

  public static DiskFile PickFileOrFolderOpen(java.awt.Frame parentFrame, String dialogTitle, Object relatedLocationId,
    java.util.Vector fileFilters, Preferences preferences) {

    DiskFile initialPath = null;
    DiskFile selectedPath = null;
    int i = -1;

    if (parentFrame == null) {
      logger.error("parent frame == null!", new Exception());
      return null;
    }

    // figure out the previously chosen path one more time
    if (relatedLocationId instanceof String) {
      if (preferences != null) {
        String pathString =
          preferences.getPreferenceAsString(AppUI.kAppPrefPathPrefix + kLocationParamPrefix + relatedLocationId.toString(), null);

        if (pathString != null) {
          initialPath = new DiskFile(pathString);
          while (initialPath != null && initialPath.exists() == false) {
            try {
              initialPath = new DiskFile(initialPath.getFile().getParentFile());
            } catch (Exception ex) {
              initialPath = null;
            }
          }
        }
      }
    } else if (relatedLocationId instanceof DiskFile) {
      initialPath = (DiskFile) relatedLocationId;
      while (initialPath != null && initialPath.exists() == false) {
        try {
          initialPath = new DiskFile(initialPath.getFile().getParentFile());
        } catch (Exception ex) {
          initialPath = null;
        }
      }
    }

    if (initialPath == null) {
      initialPath = new DiskFile(HostProperties.getUserHomeDir());
    }

    if (dialogTitle == null) {
      dialogTitle = "";
    }
    if (fileFilters == null) {
      fileFilters = new Vector();
    }

    switch (HostProperties.getHostPlatform()) {
      default:
        javax.swing.JFileChooser fc = new javax.swing.JFileChooser(initialPath.toLocalPathString());

        fc.setDialogTitle(dialogTitle);

        fc.setFileSelectionMode(javax.swing.JFileChooser.FILES_AND_DIRECTORIES);

        for (i = 0; i < fileFilters.size(); i++) {
          if (fileFilters.elementAt(i) instanceof javax.swing.filechooser.FileFilter) {
            fc.addChoosableFileFilter((javax.swing.filechooser.FileFilter) fileFilters.elementAt(i));
          } else {
            logger.detail("PickFileOrFolderOpen(): filter object at index {0} is not of type "
              + "'javax.swing.filechooser.FileFilter' - skipped", IntBox.getCached(i));
          }
        }

        try {
          i = fc.showOpenDialog(parentFrame);
        } catch (Exception e) {
          i = javax.swing.JFileChooser.CANCEL_OPTION;
        }

        if (i == javax.swing.JFileChooser.APPROVE_OPTION) {
          selectedPath = new DiskFile(fc.getSelectedFile());
        }

        if ((preferences != null) && (selectedPath != null) && (relatedLocationId instanceof String)) {
          preferences.setPreference(AppUI.kAppPrefPathPrefix + kLocationParamPrefix + relatedLocationId.toString(),
            selectedPath.toLocalPathString());
        }

        return selectedPath;

    }
  }

  public static DiskFile PickFileSave(java.awt.Frame parentFrame, String dialogTitle, Object relatedLocationId, java.util.Vector fileFilters,
    Preferences preferences) {

    DiskFile initialPath = null;
    DiskFile selectedPath = null;
    int i = -1;

    if (parentFrame == null) {
      logger.error("parent frame == null!", new Exception());
      return null;
    }

    // figure out the previously chosen path one more time
    if (relatedLocationId instanceof String) {
      if (preferences != null) {
        String pathString =
          preferences.getPreferenceAsString(AppUI.kAppPrefPathPrefix + kLocationParamPrefix + relatedLocationId.toString(), null);
        if (pathString != null) {
          initialPath = new DiskFile(pathString);
          while (initialPath != null && initialPath.exists() == false) {
            try {
              initialPath = new DiskFile(initialPath.getFile().getParentFile());
            } catch (Exception ex) {
              initialPath = null;
            }
          }
        }
      }
    } else if (relatedLocationId instanceof DiskFile) {
      initialPath = (DiskFile) relatedLocationId;
      while (initialPath != null && initialPath.exists() == false) {
        try {
          initialPath = new DiskFile(initialPath.getFile().getParentFile());
        } catch (Exception ex) {
          initialPath = null;
        }
      }
    }

    if (initialPath == null) {
      initialPath = new DiskFile(HostProperties.getUserHomeDir());
    }

    if (dialogTitle == null) {
      dialogTitle = "";
    }
    if (fileFilters == null) {
      fileFilters = new Vector();
    }

    switch (HostProperties.getHostPlatform()) {
      case 3:
        java.awt.FileDialog fileDialog = new java.awt.FileDialog(parentFrame, dialogTitle, java.awt.FileDialog.SAVE);

        fileDialog.setDirectory(initialPath.getPathOnly().toLocalPathString());

        // default file name
        fileDialog.setFile(initialPath.isFolder() ? "" : initialPath.getFile().getName());

        fileDialog.setFilenameFilter(new CombinedFileFilter(fileFilters));

        try {
          fileDialog.setVisible(true);
        } catch (Exception e) {
          ;
        }

        if (fileDialog.getFile() != null) {
          selectedPath = new DiskFile(new java.io.File(fileDialog.getDirectory(), fileDialog.getFile()));
        }

        break;

      default:
        javax.swing.JFileChooser fc = new javax.swing.JFileChooser(initialPath.toLocalPathString());

        fc.setDialogTitle(dialogTitle);

        for (i = 0; i < fileFilters.size(); i++) {
          if (fileFilters.elementAt(i) instanceof javax.swing.filechooser.FileFilter) {
            fc.addChoosableFileFilter((javax.swing.filechooser.FileFilter) fileFilters.elementAt(i));
          } else {
            logger.detail("PickFileSave(): filter object at index {0} is not of type 'javax.swing.filechooser.FileFilter' - skipped",
              IntBox.getCached(i));
          }
        }

        try {
          i = fc.showSaveDialog(parentFrame);
        } catch (Exception e) {
          i = javax.swing.JFileChooser.CANCEL_OPTION;
        }

        if (i == javax.swing.JFileChooser.APPROVE_OPTION) {
          selectedPath = new DiskFile(fc.getSelectedFile());
        }

        break;
    }

    if ((preferences != null) && (selectedPath != null) && (relatedLocationId instanceof String)) {
      preferences.setPreference(AppUI.kAppPrefPathPrefix + kLocationParamPrefix + relatedLocationId.toString(),
        selectedPath.toLocalPathString());
    }

    return selectedPath;
  }

  public static DiskFile PickFolder(java.awt.Frame parentFrame, String dialogTitle, Object relatedLocationId, java.util.Vector fileFilters,
    Preferences preferences) {

    DiskFile initialPath = null;
    DiskFile selectedPath = null;
    int i = -1;

    if (parentFrame == null) {
      logger.error("parent frame == null!", new Exception());
      return null;
    }

    // figure out the previously chosen path one more time
    if (relatedLocationId instanceof String) {
      if (preferences != null) {
        String pathString =
          preferences.getPreferenceAsString(AppUI.kAppPrefPathPrefix + kLocationParamPrefix + relatedLocationId.toString(), null);
        if (pathString != null) {
          initialPath = new DiskFile(pathString);
          while (initialPath != null && initialPath.exists() == false) {
            try {
              initialPath = new DiskFile(initialPath.getFile().getParentFile());
            } catch (Exception ex) {
              initialPath = null;
            }
          }
        }
      }
    } else if (relatedLocationId instanceof DiskFile) {
      initialPath = (DiskFile) relatedLocationId;
      while (initialPath != null && initialPath.exists() == false) {
        try {
          initialPath = new DiskFile(initialPath.getFile().getParentFile());
        } catch (Exception ex) {
          initialPath = null;
        }
      }
    }

    if (initialPath == null) {
      initialPath = new DiskFile(HostProperties.getUserHomeDir());
    }

    if (dialogTitle == null) {
      dialogTitle = "";
    }
    if (fileFilters == null) {
      fileFilters = new Vector();
    }

    switch (HostProperties.getHostPlatform()) {
      case 3:
        java.awt.FileDialog fileDialog =
          new java.awt.FileDialog(parentFrame, dialogTitle,
            (HostProperties.getJREversion() < 140) ? 3 : java.awt.FileDialog.LOAD);

        fileDialog.setDirectory(initialPath.getPathOnly().toLocalPathString());

        // default file name
        fileDialog.setFile(initialPath.isFolder() ? "" : initialPath.getFile().getName());

        fileDialog.setFilenameFilter(new CombinedFileFilter(fileFilters));

        try {
          // Mac OS hack to enable folder selection
          System.setProperty("apple.awt.fileDialogForDirectories", "true");
          fileDialog.setVisible(true);
          System.setProperty("apple.awt.fileDialogForDirectories", "false");
        } catch (Exception e) {
          ;
        }

        if (fileDialog.getFile() != null) {
          // Calculate the absolute path

          File f = new File(fileDialog.getDirectory(), fileDialog.getFile());
          // The selection is marked as a folder, so later path strings end with a separator.
          selectedPath = new DiskFile((f.getAbsolutePath()), true);
        }

        break;

      default:
        javax.swing.JFileChooser fc = new javax.swing.JFileChooser(initialPath.toLocalPathString());
        fc.setFileSelectionMode(javax.swing.JFileChooser.DIRECTORIES_ONLY);

        fc.setDialogTitle(dialogTitle);

        for (i = 0; i < fileFilters.size(); i++) {
          if (fileFilters.elementAt(i) instanceof javax.swing.filechooser.FileFilter) {
            fc.addChoosableFileFilter((javax.swing.filechooser.FileFilter) fileFilters.elementAt(i));
          } else {
            logger.detail("PickFolder(): filter object at index {0} is not of type 'javax.swing.filechooser.FileFilter' - skipped",
              IntBox.getCached(i));
          }
        }

        try {
          i = fc.showDialog(parentFrame, "Choose Folder");
        } catch (Exception e) {
          i = javax.swing.JFileChooser.CANCEL_OPTION;
        }

        if (i == javax.swing.JFileChooser.APPROVE_OPTION) {
          selectedPath =
            new DiskFile(fc.getSelectedFile().getAbsolutePath(), true);
        }

        break;
    }

    if ((preferences != null) && (selectedPath != null) && (relatedLocationId instanceof String)) {
      preferences.setPreference(AppUI.kAppPrefPathPrefix + kLocationParamPrefix + relatedLocationId.toString(),
        selectedPath.toLocalPathString());
    }

    return selectedPath;

  }

  public static DiskFile calcAbsoluteDestfile(String sourceFile, String destfileSuffix, String folderRestriction, boolean ensurePath) {

    java.lang.String sourceDir = new DiskFile(sourceFile).toLocalPathString();
    File absoluteDestFile = null;

    String destFolder = null;

    if (folderRestriction != null) {
      destFolder = new DiskFile(folderRestriction).toLocalPathString();
    } else {
      destFolder = new DiskFile(sourceFile).getPathOnly().toLocalPathString();
    }
    // The name is taken from the local path string by java.io.File, so the host separator rules
    // apply.
    String baseFileName = new File(sourceDir).getName();

    if (baseFileName.toLowerCase().endsWith(".rtf") || baseFileName.toLowerCase().endsWith(".doc")) {
      baseFileName = baseFileName.substring(0, baseFileName.length() - 4);
    } else if (baseFileName.lastIndexOf(".") >= 0) {
      baseFileName = baseFileName.substring(0, baseFileName.lastIndexOf("."));
    }

    // A suffix of blanks is treated as null, so the full source name is reused below. An empty
    // suffix stays non-null and yields the bare base name.
    if (destfileSuffix != null && (destfileSuffix.length() > 0) && (destfileSuffix.trim().length() == 0)) {
      // a suffix of whitespace only is treated like no suffix at all
      destfileSuffix = null;
    }

    if (destfileSuffix != null) {
      // append the suffix to the base name
      if (destFolder == null || destFolder.length() == 0) {
        absoluteDestFile = new File(baseFileName + destfileSuffix.trim());
      } else {
        absoluteDestFile = new File(destFolder, baseFileName + destfileSuffix.trim());
      }
    } else {
      // reformulating the full input filename as an output filename
      if (destFolder == null || destFolder.length() == 0) {
        absoluteDestFile = new File(sourceDir);
      } else {
        // Here the local source path is passed as the child of destFolder; an absolute source path
        // is resolved by java.io.File's rules.
        absoluteDestFile = new File(destFolder, sourceDir);
      }
    }

    if (ensurePath) {
      // create the directory path if it's not already there
      try {
        // getParent() is null for a bare name, which makes the File constructor throw, so null is
        // returned.
        File parentdir = new File(absoluteDestFile.getParent());
        if (parentdir != null) {
          parentdir.mkdirs();
        }
      } catch (Exception e) {
        return null;
      }
    }

    return new DiskFile(absoluteDestFile);
  }

  /**
   * Calculate a temporary filename that doesn't point to an existing file, without creating or locking
   * the file itself; only the path to it is created.
   */
  public static DiskFile createTemporaryFile(String parentDir, String suffix) {

    if (suffix == null) {
      suffix = "";
    }

    String tempFileName;
    // A random number 0..9999 is tried until no file of that name exists. Nothing is reserved, so
    // another process may take the name before it is used.
    do {
      if (parentDir == null) {
        tempFileName =
          new DiskFile(HostProperties.getAppTmpDir(), true).toLocalPathString()
            + "__il" + (int) (Math.random() * 10000.0) + suffix;
      } else {
        tempFileName = makePathString(parentDir) + "__il" + (int) (Math.random() * 10000.0) + suffix;
      }
    } while (new File(tempFileName).exists());
    DiskFile df = new DiskFile(tempFileName);
    if (!df.ensurePath()) {
      logger.error("cannot create (path to) temporary file " + tempFileName);
    }
    return df;
  }

  /**
   * If no file exists under this DiskFile's name yet, the DiskFile object is returned as is. If not, a
   * path to a non-existent name is determined by adding an incrementing index number just in front of
   * the file name's extension until a non-existent file name is found.
   *
   * @return the DiskFile object as is, or a modified object that designates a so far unused(!) path
   */
  public static DiskFile ensureNotExistingFilename(DiskFile df) {

    if (!df.exists()) {
      return df;
    } else {
      DiskFile origDF = df;
      String parentPath = df.getPathOnly().toLocalPathString();
      String baseName = df.getBaseName();
      String extension = df.getExtension();
      if (extension.length() > 0) {
        extension = "." + extension;
      }

      // Candidates are "base-1.ext", "base-2.ext" and so on, and the first one that does not exist
      // is returned.
      String localPath = (makePathString(parentPath) + baseName);

      int i = 1;

      String newFileName;
      while ((df = new DiskFile(newFileName = (localPath + "-" + i++ + extension))).exists()) {
      }
      ;

      return df;
    }
  }

  /**
   * Return the file or URL's extension. Note that all extensions found are decoded from an URL
   * encoding. If no extension is present on the DiskFile's representation, return a 0-length string.
   * For the encoded literals, call method getExtensionURL().
   */
  public String getExtension() {
    String localPathString = this.toURLString();
    String extension = null;
    if (localPathString.lastIndexOf('.') > -1 && localPathString.lastIndexOf('/') < localPathString.lastIndexOf('.')) {
      try {
        extension =
          java.net.URLDecoder.decode(localPathString.substring(localPathString.lastIndexOf('.') + 1), "UTF-8");
      } catch (Exception e) {
        extension = localPathString.substring(localPathString.lastIndexOf('.') + 1);
      }
    } else {
      extension = "";
    }
    return extension;
  }

  public String getExtensionURL() {
    String localPathString = this.toURLString();
    String extension = null;
    if (localPathString.lastIndexOf('.') > -1 && localPathString.lastIndexOf('/') < localPathString.lastIndexOf('.')) {
      extension = localPathString.substring(localPathString.lastIndexOf('.') + 1);
    } else {
      extension = "";
    }
    return extension;
  }

  /**
   * (Re-)set the file or URL's extension; a null extension removes the current one.
   */
  public void setExtension(String newExtension) {

    String localPathString = toURLString();

    // Any current extension is cut and the new one is URL-encoded. The whole object is then
    // re-parsed from the URL string, so all fields change together.
    if (localPathString.lastIndexOf('.') > -1 && localPathString.lastIndexOf('/') < localPathString.lastIndexOf('.')) {
      localPathString = localPathString.substring(0, localPathString.lastIndexOf('.'));
    }

    if (newExtension != null) {
      try {
        localPathString += "." + java.net.URLEncoder.encode(newExtension, "UTF-8");
      } catch (Exception e) {
        localPathString += "." + newExtension;
      }
    }

    parseInput(localPathString);
  }

  /**
   * Delete the file. The return code is true if the file had been deleted successfully, false if not.
   * If the file doesn't exist, this will return false.
   */

  public boolean delete() {

    return new File(this.toLocalPathString()).delete();
  }

  /**
   * Check if the file represented by this DiskFile instance is a descendant of the given targetFolder,
   * in the sense that the relative path from the folder to this file does not start with a .. hop and
   * is not absolute.
   */
  public boolean isDescendantOf(DiskFile targetFolder) {

    // The folder must look like a folder, and a missing path without a trailing separator fails.
    if (targetFolder == null || !targetFolder.isFolder()) {
      return false;
    }

    String descendantPathPart =
      calcRelativePathNative(targetFolder.makeAbsolute(null).toLocalPathString(), this.toLocalPathString(), "..");

    // A result that starts with a hop or is absolute, such as a different device, means the path
    // is outside the folder. An equal path gives "" and counts as a descendant.
    if (descendantPathPart.startsWith("..") || new DiskFile(descendantPathPart).isAbsolute()) {
      return (false);
    } else {
      return (true);
    }
  }

  public boolean createSymbolicLink(DiskFile targetLink) {
    boolean result = false;

    if (targetLink.exists()) {
      logger.message(Msg.kError, "a file system object already exists at the link location " + targetLink.toLocalPathString()
        + " : cannot create symbolic link");
      return false;
    }
    // ensurePath on the link location only creates its parent folders, since the link itself is a
    // file path.
    if (!targetLink.ensurePath()) {
      logger.message(Msg.kError, "the path to " + targetLink.toLocalPathString() + " could not be created: cannot create symbolic link");
      return false;
    }

    if (HostProperties.getHostOS() == HostProperties.WINDOWS_VISTA
      || HostProperties.getHostOS() == HostProperties.WINDOWS_7) {
      WatchedCommandExecutor sweep = null;

      // mklink needs /D for a folder link. Note that mklink takes the link first and the target
      // second, while ln -s takes the target first.
      if (isFolder()) {
        sweep =
          new WatchedCommandExecutor(new String[] {"cmd", "/c", "mklink", "/D", targetLink.toLocalPathStringNoTrailingSeparator(),
            this.toLocalPathStringNoTrailingSeparator()}, 10000);
      } else {
        sweep =
          new WatchedCommandExecutor(new String[] {"cmd", "/c", "mklink", targetLink.toLocalPathStringNoTrailingSeparator(),
            this.toLocalPathStringNoTrailingSeparator()}, 10000);
      }
      try {
        // An exit code of 0 counts as success; the command is given 10000 milliseconds.
        result = (sweep.startCommand(logger) == 0);
      } catch (Exception e) {
        e.printStackTrace();
      }

    } else if (HostProperties.getHostPlatform() == HostProperties.PLATFORM_MACOS) {
      logger.message(Msg.kError, "cannot create symbolic links on legacy Mac OS");
    } else if (HostProperties.getHostPlatform() == HostProperties.PLATFORM_MACOSX
      || HostProperties.getHostPlatform() == HostProperties.PLATFORM_LINUX
      || HostProperties.getHostPlatform() == HostProperties.PLATFORM_UNIX) {
      WatchedCommandExecutor sweep =
        new WatchedCommandExecutor(new String[] {"ln", "-s", this.toLocalPathStringNoTrailingSeparator(),
          targetLink.toLocalPathStringNoTrailingSeparator()}, 10000);
      try {
        result = (sweep.startCommand(logger) == 0);
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else {
      logger
        .message(Msg.kError,
          "don't know how to make symbolic links on this platform: please contact Acme Support at <support@acme.example> for assistance");
    }

    return result;
  }

  /**
   * Write text.
   */
  public void writeString(String output, String encoding, boolean append) throws Exception {
    // ensure path to ensure at least blank file existence - other write methods may follow
    ensurePath();
    // the encoding defaults to UTF-8
    FileOutputStream fos = null;

    fos = new FileOutputStream(this.toLocalPathString(), append);
    // An empty or null encoding falls back to UTF-8.
    OutputStreamWriter writer2utf8 =
      new OutputStreamWriter(fos, (encoding != null && encoding.length() != 0) ? encoding : "UTF-8");
    writer2utf8.write(output);
    writer2utf8.close();
    fos.close();
  }

  public void writeData(byte[] bytes, boolean append) throws Exception {

    // ensure path to ensure at least blank file existence - other write methods may follow
    ensurePath();
    FileOutputStream fos = null;
    fos = new FileOutputStream(this.toLocalPathString(), append);
    fos.write(bytes);
    fos.close();
  }

  /**
   * Return an XML fragment with tags for every URL component so that it can be used for later
   * processing.
   */
  public static String parseURLintoXML(String sourceURL) {

    StringBuilder urlXML = new StringBuilder();

    urlXML.append(("<url source=\"" + XMLTools.makePCDATA_XML(sourceURL)) + "\">");

    try {
      java.net.URL url = null;
      try {
        url = new java.net.URL(sourceURL);

        urlXML.append("<protocol>" + (url.getProtocol() != null ? url.getProtocol() : "") + "</protocol>");

        urlXML.append("<default-port>" + (url.getDefaultPort() != -1 ? String.valueOf(url.getDefaultPort()) : "") + "</default-port>");

        urlXML.append("<authority>");
        urlXML.append("<literal>" + XMLTools.makePCDATA_XML((url.getAuthority() != null ? url.getAuthority() : ""))
          + "</literal>");
        urlXML.append("<user-info>");
        urlXML.append("<literal>" + XMLTools.makePCDATA_XML((url.getUserInfo() != null ? url.getUserInfo() : ""))
          + "</literal>");

        String infoString = url.getUserInfo();

        if (infoString != null && infoString.length() > 0) {
          String login = "", password = "";
          if (infoString.indexOf(':') >= 0) {
            login = infoString.substring(0, infoString.indexOf(':'));
            login =
              XMLTools.makePCDATA_XML(CustomURLEncoder.decodePathSegment(login));
            urlXML.append("<login>" + login + "</login>");
            password = infoString.substring(infoString.indexOf(':') + 1);
            password =
              XMLTools.makePCDATA_XML(CustomURLEncoder.decodePathSegment(password));
            urlXML.append("<password>" + password + "</password>");
          } else {
            login =
              XMLTools.makePCDATA_XML(CustomURLEncoder.decodePathSegment(infoString));
            urlXML.append("<login>" + login + "</login>");
          }
        }
        urlXML.append("</user-info>");

        if (url.getHost() != null && url.getHost().length() > 0) {
          urlXML.append("<host>"
            + XMLTools.makePCDATA_XML((url.getHost() != null ? url.getHost() : "")) + "</host>");
        }
        urlXML.append("<port>" + (url.getPort() != -1 ? String.valueOf(url.getPort()) : "") + "</port>");
        urlXML.append("</authority>");

        urlXML.append("<path>");
        urlXML.append("<literal>"
          + (url.getPath() != null ? XMLTools.makePCDATA_XML(url.getPath()) : "") + "</literal>");
        String path;
        if (url.getPath() != null) {
          StringTokenizer pathParser = new StringTokenizer(url.getPath(), "/");
          path = "";
          int pathIndex = 0;

          while (pathParser.hasMoreTokens()) {
            path = pathParser.nextToken();
            urlXML.append((("<elem index=\"" + ++pathIndex) + "\">")
              + XMLTools.makePCDATA_XML(CustomURLEncoder.decodePathSegment(path)) + "</elem>");
          }

        }
        urlXML.append("</path>");

        if (url.getQuery() != null) {
          urlXML.append("<query>");
          urlXML.append("<literal>" + XMLTools.makePCDATA_XML(url.getQuery()) + "</literal>");
          // Both '&' and ';' separate parameters. A parameter with no '=' gets an empty value.
          StringTokenizer paramParser = new StringTokenizer(url.getQuery(), "&;");
          String param, value;
          int paramIndex = 0;

          while (paramParser.hasMoreTokens()) {
            param = paramParser.nextToken();
            // further div into param and value by '=' char
            StringTokenizer valueParser = new StringTokenizer(param, "=");
            try {
              param = valueParser.nextToken();
            } catch (java.util.NoSuchElementException e) {
              param = "";
            }

            try {
              value = valueParser.nextToken();
            } catch (java.util.NoSuchElementException e) {
              value = "";
            }

            urlXML.append(("<param index=\"" + ++paramIndex) + "\" name=\""
              + XMLTools.makePCDATAAttr_XML(CustomURLEncoder.decodeQuery(param)) + "\" value=\""
              + XMLTools.makePCDATAAttr_XML(CustomURLEncoder.decodeQuery(value)) + "\" />");
          }
          urlXML.append("</query>");
        }

        if (url.getRef() != null) {
          urlXML.append("<fragment>");
          urlXML.append("<literal>" + XMLTools.makePCDATA_XML(url.getRef()) + "</literal>");
          urlXML.append(XMLTools.makePCDATA_XML(CustomURLEncoder.decodeFragment(url.getRef())));
          urlXML.append("</fragment>");
        }

      } catch (java.net.MalformedURLException e) {

        // A URL without a scheme is retried once as "http:", so a bare "host/path" is parsed.
        if (e.getMessage().indexOf("no protocol") < 0) {
          // too bad
        } else {
          return parseURLintoXML("http:" + sourceURL);
        }
      }
    } catch (Throwable t) {
      // any other failure leaves the XML with the components parsed so far
    }

    urlXML.append("</url>");

    return urlXML.toString();
  }

  /**
   * Copy a source file or folder to a target, overwriting existing files. The optional 'processor'
   * fires for every copied file, but not for folders.
   * 
   * @param source a source file or folder
   * @param target the location under which a copy of the source will be stored
   * @throws IOException
   */
  public static boolean copyFiles(File source, File target, FileProcessor processor) throws IOException {
    return copyFiles(source, null, target, false, true, processor);
  }

  /**
   * Recursively copy source to target, but only if the name of the file conforms to the filter.
   * 
   * @param source a file or folder
   * @param filter if not null, only those files whose name is accepted by the filter will be copied
   * @param target a (possibly non-existent) target location
   * @param sort if true, files will be copied in the alphabetical order of their names
   * @param overwrite if true, the target file will be overwritten if it already exists, else it won't
   * @throws IOException
   */
  public static boolean copyFiles(File source, FilenameFilter filter, File target, boolean sort, boolean overwrite, FileProcessor processor)
    throws IOException {
    boolean success = true;

    if (!source.exists()) {
      logger.warn(source.getAbsolutePath() + " does not exist");
      return false;
    }
    if (source.isDirectory()) {
      if (!target.exists()) {
        target.mkdirs();
      }
      // With a filter, folders whose names it rejects are skipped along with their whole subtree.
      String[] children = filter == null ? source.list() : source.list(filter);
      if (sort) {
        // list() returns null for an unreadable folder, which makes sort or the loop throw.
        Arrays.sort(children);
      }
      for (int i = 0; i < children.length; i++) {
        success &=
          copyFiles(new File(source, children[i]), filter, new File(target, children[i]), sort, overwrite, processor);
      }
    } else {
      success &= copyFileChecked(source, target, overwrite, processor);
    }
    return success;
  }

  private static boolean copyFileChecked(File source, File target, boolean overwrite, FileProcessor processor)
    throws FileNotFoundException, IOException {
    return copyFileChannels(source, target, -1, overwrite, processor);
  }

  private static boolean copyFileChannels(File source, File target, long extent, boolean overwrite, FileProcessor processor)
    throws FileNotFoundException, IOException {
    boolean result = false;
    boolean performed = true;

    // An existing target is deleted first when overwriting; without overwrite it is left alone and
    // false is returned.
    if (target.exists()) {
      if (overwrite) {
        target.delete();
      } else {
        return result;
      }
    }

    FileInputStream input = null; // will hold input streams between source file and the copy
    FileOutputStream output = null;
    FileChannel inChannel = null;
    FileChannel outChannel = null;
    try {
      input = new FileInputStream(source);
      output = new FileOutputStream(target);
      inChannel = input.getChannel(); // NIO channel into the source file
      outChannel = output.getChannel(); // NIO channel into the target file
      // An extent of -1 means the whole source file.
      if (extent < 0) {
        extent = inChannel.size();
      }
      // transferTo may move fewer bytes than asked, so it is repeated until the extent is copied;
      // if the source ends early, the copy is reported as failed.
      long position = 0;
      while (position < extent) {
        long moved = inChannel.transferTo(position, extent - position, outChannel);
        if (moved <= 0) {
          performed = false;
          break;
        }
        position += moved;
      }
    } catch (IOException e) {
      String errorText =
        "Copying " + source.getAbsolutePath() + " to " + target.getAbsolutePath() + " with extent " + extent + " got IOE: " + e.getMessage();
      // An "Invalid argument" IOException triggers the stream fallback, and other errors are
      // rethrown with the paths in the message. A null message makes equals throw a
      // NullPointerException instead.
      if (!e.getMessage().equals("Invalid argument")) {
        IOException e2 = new IOException(errorText);
        e2.setStackTrace(e.getStackTrace());
        throw e2;
      } else {
        // the channel transfer is not supported here: fall back to stream copying
        performed = copyFileStreams(source, target, processor);
      }
    } finally {
      if (inChannel != null) {
        inChannel.close();
      }
      if (outChannel != null) {
        outChannel.close();
      }
      if (input != null) {
        input.close();
      }
      if (output != null) {
        output.close();
      }
    }
    // The processor runs only after a copy that completed, and never for folders.
    if (processor != null && performed) {
      processor.process(new DiskFile(target));
    }
    return performed;
  }

  private static boolean copyFileStreams(File source, File target, FileProcessor processor) throws IOException {
    // plain buffered stream copy
    FileInputStream input = null;
    FileOutputStream output = null;
    boolean success = true;
    try {
      input = new FileInputStream(source);
      output = new FileOutputStream(target);
      byte[] buffer = new byte[4096];
      int n;
      while ((n = input.read(buffer)) != -1) {
        output.write(buffer, 0, n);
      }
    } catch (Exception e) {
      success = false;
    } finally {
      if (input != null) {
        try {
          input.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      if (output != null) {
        try {
          output.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    return success;
  }

  public static void main(String[] args) {
    try {
      long start = System.currentTimeMillis();
      for (int i = 0; i < 100000; i++) {
        new DiskFile("file:/some/url.txt").toURLString();
      }
      long end = System.currentTimeMillis();
      System.out.println("Duration: " + (end - start) + " milliseconds");
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public final String getGFragmentRaw() {
    return fragmentRaw;
  }

  public enum PathComparisonMode {
    NATIVE, CASE_SENSITIVE, CASE_INSENSITIVE
  }

  public Map<String, Object> getProperties() {
    HashMap<String, Object> properties = new HashMap<String, Object>();
    File f = getFile();
    if (f.exists()) {
      Path p = f.toPath();
      properties.put(FileProperty.EXISTS.toString(), true);
      properties.put(FileProperty.EXECUTABLE.toString(), f.canExecute());
      properties.put(FileProperty.READABLE.toString(), f.canRead());
      properties.put(FileProperty.WRITABLE.toString(), f.canWrite());
      properties.put(FileProperty.HIDDEN.toString(), f.isHidden());

      if (f.isDirectory()) {
        properties.put(FileProperty.TYPE.toString(), "folder");
      } else if (f.isFile()) {
        properties.put(FileProperty.TYPE.toString(), "file");
      }

      BasicFileAttributes attributes = null;
      try {
        // POSIX attributes are tried first for owner and group; systems without them fall back to
        // basic attributes. Links are not followed, so a symbolic link reports its own type.
        attributes = Files.readAttributes(p, PosixFileAttributes.class, LinkOption.NOFOLLOW_LINKS);
      } catch (Exception e2) {
        try {
          attributes = Files.readAttributes(p, BasicFileAttributes.class, LinkOption.NOFOLLOW_LINKS);
        } catch (Exception e) {
        }
      }
      if (attributes != null) {
        if (attributes instanceof PosixFileAttributes) {
          PosixFileAttributes uattr = (PosixFileAttributes) attributes;
          properties.put(FileProperty.GROUP_NAME.toString(), uattr.group().getName());
          properties.put(FileProperty.OWNER_NAME.toString(), uattr.owner().getName());
        }

        if (attributes instanceof BasicFileAttributes) {
          properties.put(FileProperty.CREATION_TIME.toString(), attributes.creationTime().toString());
          if (attributes.isSymbolicLink()) {
            properties.put(FileProperty.TYPE.toString(), "symbolic-link");
          }
          properties.put(FileProperty.ACCESS_TIME.toString(), attributes.lastAccessTime().toString());
          properties.put(FileProperty.MODIFICATION_TIME.toString(), attributes.lastModifiedTime().toString());
          // Size and logical size both come from the same attribute value.
          properties.put(FileProperty.SIZE.toString(), attributes.size());
          properties.put(FileProperty.LOGICAL_SIZE.toString(), attributes.size());
        }
      }
    } else {
      properties.put(FileProperty.EXISTS.toString(), false);

    }
    return properties;
  }

  public enum FileProperty {
    SIZE, LOGICAL_SIZE, OWNER_NAME, GROUP_NAME, READABLE, WRITABLE, EXECUTABLE, CREATION_TIME, MODIFICATION_TIME, ACCESS_TIME, TYPE, HIDDEN, EXISTS
  }
}
