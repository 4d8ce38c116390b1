package de.lanrovia.util;

import de.lanrovia.msg.Msg;
import de.lanrovia.util.inout.DiskFile;
import de.lanrovia.util.log.LogSource;
import de.lanrovia.util.log.StaticLogger;

import java.io.File;
import java.io.FileWriter;

/**
 * PathConverter
 * <br>
 * Converts, also from the command line, between the UP-specific local path and an
 * URL representation of a UP file or directory.
 */
public class PathConverter {

  private static LogSource logger = StaticLogger.getLogger();
  
  /**
   * Command line has the following format / arguments:
   * <br><br>
   * java -cp upcast.jar de.lanrovia.util.PathConverter <destfile> <mode> <src>
   * <br><br>
   * with
   * <br>
   *   <destfile>: file name where result should be written, or '-' for stdout<br>
   *   <mode>    : 'toUrl' | 'toLocal', identifying desired result format<br>
   *   <src>     : source string<br>
   * 
   * @param argv as defined above
   */
  public static void main(String[] argv)
    {
    // Exit codes are -1 for a wrong argument count, -2 for an unknown mode, -3 when the file
    // cannot be written and 0 on success.
    if (argv.length != 3)
      {
      System.out.println(
      "Usage: java -cp upcast.jar de.lanrovia.util.PathConverter <destfile> <mode> <src>" +
      "\n with:" +
      "\n       <destfile>: file name where result should be written, or '-' for stdout" + 
      "\n       <mode>    : 'toUrl' | 'toLocal', identifying desired result format" + 
      "\n       <src>     : source string" +
      "\n");
      System.exit(-1);
      }
    
    // The command line gives destination, mode, source, while convertFilename takes the source
    // first and the mode second.
    String strResult = convertFilename(argv[2], argv[1]);
    if (strResult == null)
      System.exit(-2);
    
    if (argv[0].equals("-"))
      System.out.println(strResult);
    else
      {
      DiskFile dstFile = new DiskFile(argv[0]);
      File realFile = dstFile.getFile();
      try
        {
        // The file receives the result without a trailing newline, unlike stdout, and in the
        // platform default encoding.
        FileWriter fw = new FileWriter(realFile);
        fw.write(strResult);
        fw.close();
        }
      catch(Exception e)
        {
        logger.error("error writing to file '" + realFile.getAbsolutePath() + "': " 
            + e.toString());
        System.exit(-3);
        }
      }
    
    System.exit(0);
    }
  
  /**
   * Converts the given filename to an UPL-specific local filename style or
   * an URL style.
   * 
   * @param strFileName filename to be converted
   * @param strMode must either be "toUrl" or "toLocal"
   * @return converted filename, or null in the case of illegal parameters
   */
  public static String convertFilename(String strFileName, String strMode)
    {
    String strResult = "";
    // Modes match ignoring case, so "TOURL" is accepted too. Any other mode is logged and yields
    // null.
    if (strMode.equalsIgnoreCase("tourl"))
      strResult = (new DiskFile(strFileName)).toURLString();
    else if (strMode.equalsIgnoreCase("tolocal"))
      strResult = (new DiskFile(strFileName)).toLocalPathString();
    else
      {
      logger.messageOverride(Msg.kError, "unrecognized mode: ''{0}'' (must be " +
          "one of: 'toUrl', 'toLocal')", strMode);
      return null;
      }
   
    return strResult;
    }
}
