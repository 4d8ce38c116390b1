package de.lanrovia.util.sys.bridges;

import de.lanrovia.msg.Msg;
import de.lanrovia.util.inout.DiskFile;
import de.lanrovia.util.log.LogSource;
import de.lanrovia.util.log.StaticLogger;

import java.util.List;

/**
 * This class is a bridge to user functionalities of Windows Installations. It is needed for the conversion engine, if
 * it is used on Windows machines. on other operating systems, there is no need for this class.
 */
public class WindowsBridge
{
	/**
	 * This is the standard timeout in seconds for general services from the Office Gateway.
	 */
	private static int timeoutSeconds = 10;
	/**
	 * This is the default time the bridge will wait for the completion of a Word command. If doc2rtf conversions often
	 * fail or take a lot of time on your system, increase this value.
	 */
	private static int defaultWordTimeout = 240;

	/**
	 * This field holds the timeout in seconds for Word and MathType commands.
	 */
	private int wordTimeout = defaultWordTimeout;

	/**
	 * If the word gateway returns this code, a command could NOT be executed because there is no Office available.
	 */
	public static int wordNotFoundCode = -1000;
	
	/**
	 * This code is returned, if a command could NOT be executed because there is no MathType gateway available.
	 */
	public static int mathTypeNotFoundCode = -1001;

	/**
	 * If the word gateway returns this code, the requested operation was successful. Note that some gatewayfunctions do
	 * not return real 0, so all positive returncodes are interpreted as a successfull request!
	 */
	public static int successCode = 0;

	/**
	 * This is the absolute path of the executable that acts as a word gateway.
	 */
	private String wordGatewayPath = null;
	
	/**
	 * This is the absolute path of the executable that acts as a mathtype gateway.
	 */
	private String mathTypeGatewayPath = null;

	/**
	 * This is a flag indicating a availability and proper installation of the Office gateway executable.
	 */
	private boolean gatewayAvailable = false;
	
	/**
	 * This is the gateway executable version number
	 */
	private int gatewayVersion = 0;

	/**
	 * This is a flag indicating a availability and proper installation of the MathType gateway executable.
	 */
	private boolean mathTypeAvailable = false;
	
	/**
	 * This is the gateway executable version number
	 */
	private int mathTypeGatewayVersion = 0;
	
	/**
	 * This is the MT DLL version
	 */
	private int mathTypeDllVersion = 0;
	
	/**
	 * This is the OG DLL version
	 */
	private int wordDllVersion = -1;

	/**
	 * This is a flag indicating if a usable Word installation is available on this system (propably a windows system).
	 */
	private boolean wordAvailable = false;

	/**
	 * This member holds the build number of the installed and available Word copy (or -1, if not available).
	 */
	private int wordBuildNumber = -1;

	/**
	 * This is used for logging.
	 */
	private static LogSource LOG = StaticLogger.getLogger();

	/**
	 * This constructor creates a new WindowsBridge for the specified gateway executables. No installation checks
	 * are performed here.
	 * 
	 * @param absolute_gateway_path_with_subst
	 *            The absolute path to the word gateway executable.
	 * @param mathtype_gateway_path
	 *            The path to the MathType gateway executable.
	 */
	public WindowsBridge(String absolute_gateway_path_with_subst, String mathtype_gateway_path)
	{
		wordGatewayPath = absolute_gateway_path_with_subst;
		mathTypeGatewayPath = mathtype_gateway_path;
	}

	/**
	 * @return the path of the word gateway executable.
	 */
	public String getWordGatewayPath()
	{
		return wordGatewayPath;
	}
	
	/**
	 * @return the path of the MathType gateway executable.
	 */
	public String getMathTypeGatewayPath()
	{
		return mathTypeGatewayPath;
	}

	/**
	 * This method checks the word gateway and returns whether it is installed and working.
	 * 
	 * @return boolean indicating the availability of the word gateway.
	 */
	public boolean isGatewayAvailable()
	{
		checkWordGateway(LOG);
		return gatewayAvailable;
	}
	
	/**
	 * This method checks the MathType gateway and returns whether it and the MathType DLL are installed and working.
	 * 
	 * @return boolean indicating the availability of MathType.
	 */
	public boolean isMathTypeAvailable()
	{
		checkMathTypeGateway(LOG);
		return mathTypeAvailable && mathTypeDllVersion >= 0;
	}

	/**
	 * This method returns the word gateway executable version number.
	 * 
	 * @return int indicating the word gateway version
	 */
	public int getGatewayVersion()
	{
		return gatewayVersion;
	}
	
	/**
	 * This method returns the internal mathTypeGateway Version member
	 * @return int indicating the MathTyoe gateway Version
	 */
	public int getMathTypeGatewayVersion() 
	{
		return mathTypeGatewayVersion;
	}
	
	/**
	 * This method returns the actual MathType version
	 * @return int indicating the MathTyoe gateway Version
	 */
	public int getMathTypeDllVersion() 
	{
		return mathTypeDllVersion;
	}
	
	/**
	 * This method returns the Office gateway dll version
	 * @return int indicating the gateway dll Version
	 */
	public int getWordDllVersion()
	{
		return wordDllVersion;
	}

	/**
	 * This method indicates which type of executable is used for the wordGateway.
	 * 
	 * @return String "EXE".
	 */
	public String getExecutableType()
	{
		return "EXE";
	}

	/**
	 * This method indicates a Word installation has been found on this system (propably a windows system).
	 * 
	 * @return boolean, if word is available.
	 */
	public boolean isWordAvailable()
	{
		checkWordGateway(LOG);
		return wordAvailable;
	}

	/**
	 * This method returns the build number of the installed and available Word copy (or -1, if not available).
	 * 
	 * @return int with the Word build number or -1, if Word is not available.
	 */
	public int getWordBuildNumber()
	{
		checkWordGateway(LOG);
		return wordBuildNumber;
	}

	/**
	 * This method starts a WCE that tests the presence and propper installation of the Word gateway and the Word
	 * itself.
	 */
	public void checkWordGateway(LogSource logger)
	{
		// lazy! only run here if neccessary
		if (gatewayAvailable && wordAvailable) return;

		int result = 0;
		WatchedCommandExecutor wec = null;
		gatewayAvailable = false;
		wordAvailable = false;
		wordBuildNumber = -1;
		// Every check is skipped on an OS whose name does not start with "W", which leaves both
		// flags false.
		if (System.getProperty("os.name").startsWith("W"))
		{
			LOG.debug("checking if ''{0}'' is installed and working", wordGatewayPath);
			wec = new WatchedCommandExecutor(new String[] { wordGatewayPath, "version" }, timeoutSeconds * 1000);
			result = 0;

			try
			{
				result = wec.startCommand(logger);
				// A version reply below 100, including the -1 for a timeout or launch failure,
				// counts as gateway missing.
				if (result >= 100)
				{
					gatewayAvailable = true;
					this.gatewayVersion = result;
				}
				else
				{
					LOG.debug("OfficeGateway version returns " + result + ", which is <100 and considered an error.");
					gatewayAvailable = false;
				}
			}
			catch (Exception e)
			{
				LOG.debug("ERROR - WCE did throw exception", e);
				gatewayAvailable = false;
			}
			
			// The DLL check only records wordDllVersion; gatewayAvailable and wordAvailable do not
			// depend on it.
			if (gatewayAvailable) {
				LOG.debug("checking if 'i-loop.dll' is installed and working");
				wec = new WatchedCommandExecutor(new String[] { wordGatewayPath, "versionDLL" }, timeoutSeconds * 1000);
				result = 0;

				try
				{
					result = wec.startCommand(logger);
					if (result >= 0)
					{
						this.wordDllVersion = result;
						LOG.debug("the API DLL 'i-loop.dll' is properly installed and working (Version: " + result + ")");
					}
					else
					{
						LOG.debug("the API DLL 'i-loop.dll' is not properly installed ["+ result + "].");
						// don't touch availability of gateway here!
					}
				}
				catch (Exception e)
				{
					this.wordDllVersion = -1;
					// don't touch availability of gateway here!
				}
			}
			
			if (!gatewayAvailable) return;

			LOG.debug("checkpoint:: the office gateway executable is installed (version " + this.gatewayVersion + ") and functional");

			LOG.debug("checking if Word is available...");
			// The Word checks use wordTimeout, which defaults to 240 s, rather than the 10 s
			// service timeout, because they start Word.
			wec = new WatchedCommandExecutor(new String[] { wordGatewayPath, "testForWord" }, wordTimeout * 1000);
			result = 0;

			try
			{
				result = wec.startCommand(logger);
				if (result > -1)
				{
					LOG.debug("Word is available");
					wordAvailable = true;
					LOG.debug("determining installed Word's build number...");
					wec = new WatchedCommandExecutor(new String[] { wordGatewayPath, "wordVersion" }, wordTimeout * 1000);
					result = 0;
					try
					{
						result = wec.startCommand(logger);
						// A failed build number lookup does not change wordAvailable.
						if (result > -1)
						{
							LOG.debug("Word's build id is " + result);
							wordBuildNumber = result;
						}
						else
						{
							LOG.debug("ERROR - build number of installed and working copy of Word could not be determined");
							wordBuildNumber = -1;
						}
					}
					catch (Exception e)
					{
						LOG.debug("ERROR - WCE did throw exception", e);
						wordBuildNumber = -1;
					}
				}
				else
				{
					LOG.debug("ERROR - no installed and working copy of Word has been found");
					wordAvailable = false;
				}
			}
			catch (Exception e)
			{
				LOG.debug("ERROR - WCE did throw exception", e);
				wordAvailable = false;
			}
		}
	}
	
	/**
	 * This method starts a WCE that tests the presence and propper installation of the MathType gateway and the MathType itself.
	 */
	public void checkMathTypeGateway(LogSource logger)
	{
		// lazy! only run here if neccessary
		if (mathTypeAvailable) return;

		int result = 0;
		WatchedCommandExecutor wec = null;
		mathTypeAvailable = false;
		if (System.getProperty("os.name").startsWith("W"))
		{
			LOG.debug("checking if '" + mathTypeGatewayPath + "' is installed and working");
			wec = new WatchedCommandExecutor(new String[] { mathTypeGatewayPath, "version" }, timeoutSeconds * 1000);
			result = 0;

			try
			{
				result = wec.startCommand(logger);
				if (result >= 100)
				{
					mathTypeAvailable = true;
					this.mathTypeGatewayVersion = result;
				}
				else
				{
					LOG.debug("MathTypeGateway version returns " + result + ", which is <100 and considered an error.");
					mathTypeAvailable = false;
				}
			}
			catch (Exception e)
			{
				LOG.debug("ERROR - WCE did throw exception", e);
				mathTypeAvailable = false;
			}
			
			if (!mathTypeAvailable) return;
			
			LOG.debug("checking if the MythType DLL is available and working");
			wec = new WatchedCommandExecutor(new String[] { mathTypeGatewayPath, "getmtapiversion" }, timeoutSeconds * 1000);
			result = 0;
			
			try 
			{
				// A negative DLL version is kept and makes isMathTypeAvailable return false, even
				// though mathTypeAvailable stays true.
				this.mathTypeDllVersion = wec.startCommand(logger);
				if (this.mathTypeDllVersion < 0)
				{
					LOG.debug("MathType DLL not available or functioning [" + this.mathTypeDllVersion + "]");
				}
			}
			catch (Exception e)
			{
				LOG.debug("ERROR - WCE did throw exception", e);
			}
		}
	}

	/**
	 * This method returns the weight of a command that shall be executed by a gateway. Only the characters before the
	 * first '/' are weighted; the weight is appended to the command.
	 * 
	 * @returns long - the weight
	 * @param s
	 *            String - command
	 */
	private long computeWeight(String s)
	{
		String cmd = s.trim();
		boolean odd = true, precheck = true;
		int slen = cmd.length();
		long w = 2;
		// odd toggles before each character, so it is false for even indexes (0, 2, ...) and true
		// for odd ones.
		for (int i = 0; i < slen; i++)
		{
			odd = !odd;
			char ch = cmd.charAt(i);
			// Once a '/' is seen, that character and every one after it are no longer weighted,
			// but they still count toward slen.
			if (ch == '/') precheck = false;
			if (precheck)
			{
				switch (ch)
				{
					case 'a' :
						w += 1;
						break;
					case 'e' :
						w += 2;
						break;
					case 'i' :
						w += 3;
						break;
					case 'o' :
						w += 4;
						break;
					case 'u' :
						w += 5;
						break;
					case 'z' :
						w += 7;
						break;
					case ':' :
						// A ':' grows the weight multiplicatively; with w=10 it becomes 38, and
						// with w=30 it becomes 66.
						if (w > 20)
							w = w * 2 + 6;
						else
							w = w * 3 + 8;
						break;
					case '\\' :
						w += (odd == true ? 2 : 5);
						break;
					case '+' :
						w += 2;
						break;
					default :
						w += (odd == true ? 4 : 2);
				}
			}
		}
		// The full trimmed length is added, so for "ab" the result is 2+1+4+2 = 9.
		return (w + slen);
	}

	/**
	 * This method executes a WCE that calls a preprocessing submission to MS-Word run by the MS-Word Gateway.
	 */
	public int preprocessDocument(LogSource logger, String input, String inputFull, String output)
	{
		int result = successCode;
		WatchedCommandExecutor wec = null;

		// The Word check runs before every command, so a lost Word copy is detected again here.
		checkWordGateway(logger);
		if (!wordAvailable)
		{
			logger.error("WordLink: document processing was not successful. No MS WORD is installed on this system.");
			return wordNotFoundCode;
		}
		// A '?' separates "doc2rtf" and each of the following arguments.
		String cmd = "doc2rtf?" + input + "?" + inputFull + "?" + output;
		// The gateway receives the command followed by "/" and its weight, computed on the trimmed
		// text.
		String wcmd = cmd + "/" + computeWeight(cmd);

		(new DiskFile(output)).ensurePath();
		wec = new WatchedCommandExecutor(new String[] { wordGatewayPath, wcmd }, wordTimeout * 1000);

		try
		{
			result = wec.startCommand(logger);
			// Any non-negative exit code is mapped to successCode; negative codes, such as -1 for
			// a timeout, are returned unchanged.
			if (result > -1)
			{
				result = successCode;
				logger.info("WordLink: preprocessed document was successfully written to file: " + output);
			}
			else
			{
				logger.error("WordLink: document preprocessing was not successful. [ERROR-CODE:" + result + "]");
			}
		}
		catch (Exception e)
		{
			// An exception here clears wordAvailable so the next call checks the gateway again.
			wordAvailable = false;
			logger.message(Msg.kWordLinkUnknownException, e.toString());
		}
		return result;
	}

	/**
	 * This method executes a WCE that calls a submission to MS-Word run by the MS-Word Gateway. This method converts
	 * an RTF input file into a DOC file with updated fields.
	 */
	public int convertRtfToDoc(LogSource logger, String input, String output)
	{
		int result = successCode;
		WatchedCommandExecutor wec = null;

		checkWordGateway(logger);
		if (!wordAvailable)
		{
			logger.error("RTF->DOC conversion was not successful. No MS WORD is installed on this system.");
			return wordNotFoundCode;
		}
		String cmd = "rtf2docupdatedfields?" + input + "?" + output;
		String wcmd = cmd + "/" + computeWeight(cmd);

		(new DiskFile(output)).ensurePath();
		wec = new WatchedCommandExecutor(new String[] { wordGatewayPath, wcmd }, wordTimeout * 1000);

		// Execution of command
		try
		{
			result = wec.startCommand(logger);
			if (result > -1)
			{
				result = successCode;
				logger.info("RTF->DOC conversion was successfully written to file: " + output);
			}
			else
			{
				logger.error("RTF->DOC conversion was not successful. [ERROR-CODE:" + result + "]");
			}

		}
		catch (Exception e)
		{
			wordAvailable = false;
			logger.message(Msg.kException, "RTF->DOC conversion was not successful. There occurred some unknown exception.", e);
		}

		return result;
	}
	
	/**
	 * This method executes a WCE that calls a given function with optional parameters in Word and returns the return value of that function
	 * 
	 * @param logger LogSource for logging
	 * @param command Command to execute
	 * @param parameters Command arguments
	 * @param timeout Seconds to wait for a result
	 * @return Result of executed command
	 */
	public int runWordCommand(LogSource logger, String command, List parameters, int timeout)
	{
		// A timeout given here persists on this bridge and applies to every later Word and
		// MathType command; a negative value keeps the current setting.
		if(timeout >= 0)
		{
			setWordTimeout(timeout);
		}
		// Unlike the other commands, the result of the check is not tested, so the gateway is
		// called even when Word is not available.
		checkWordGateway(logger);
		
		int result = 0;
		WatchedCommandExecutor wec = null;
        StringBuffer bufWcmd = new StringBuffer();
		// StringBuffer: cmd = command?para1?para2?para3...
	    bufWcmd.append(command);
	    for (int i=0; i<parameters.size(); i++) {
	      bufWcmd.append("?");
	      bufWcmd.append(parameters.get(i));
	    }
	    String cmd = bufWcmd.toString();

	    // cmd must be appended with /<weight>:	    
	    String wcmd = cmd + "/" + computeWeight(cmd);

	    // ensure that path for target exists
	    if(command.startsWith("doc2rtf") || command.startsWith("rtf2doc") || command.equals("rtf2rtf"))
	    {
          (new DiskFile(parameters.get(1).toString())).ensurePath();
	    }
	    
	    wec = new WatchedCommandExecutor(new String[] { wordGatewayPath, wcmd }, wordTimeout * 1000);
	    
		try
		{
			result = wec.startCommand(logger);
			if (result > -1)
			{
				// Only an exit code of 1 is normalized to successCode; other non-negative codes
				// are passed through.
				if(result == 1) result = successCode;
				logger.debug("WordLink command \"" + wcmd + "\" successful, return code: " + result);
			}
			else
			{
				logger.error("WordLink command \"" + wcmd + "\" failed with error code: " + result);
			}
		}
		catch(Exception e)
		{
			logger.message(Msg.kWordLinkUnknownException, "WordLink command \"" + wcmd + "\" failed with exception: " + e.toString());
		}
		return result;
	}
	
	/**
	 * Set a timeout in seconds for a word command. If the job sent to the WCE takes longer than the timeout, the return value is -1.
	 * @param _timeout
	 */
	public void setWordTimeout(int _timeout)
	{
		// Timeouts are clamped to at least timeoutSeconds (10 s); 3 becomes 10.
		this.wordTimeout = Math.max(_timeout,timeoutSeconds);
	}
	
	/**
	* This method executes a WCE that calls the gateway executable to convert MathType objects to other formats. The latter can be cm(mathml), tex(tex), wmf(windows metafile), jpg(jpg)
	*/
	public int convertMathType(LogSource logger, String format, String output_path, String type, String content) 
	{
		int result = successCode;
		WatchedCommandExecutor wec = null;

		checkMathTypeGateway(logger);
		if (!mathTypeAvailable)
		{
			logger.error("MathType conversion was not successful: MathType gateway application "+ mathTypeGatewayPath + " not found.");
			return mathTypeNotFoundCode;
		}
		String cmd = 	 type + "?" + 
		content + "?" +
		format + "?" +
		output_path;
		String wcmd = cmd + "/" + computeWeight(cmd);


		(new DiskFile(output_path)).ensurePath();
		// MathType conversions share wordTimeout rather than the short service timeout.
		wec = new WatchedCommandExecutor(new String[] { mathTypeGatewayPath, wcmd }, wordTimeout * 1000);

		// Execution of command
		try
		{
			result = wec.startCommand(logger);
			if (result > -1)
			{
				result = successCode;
				logger.info("MathType conversion was successfully written to file: " + output_path);
			}
			else
			{				
				logger.error("MathType conversion was not successful. [ERROR-CODE:" + result + "]");
			}
		}
		catch (Exception e)
		{
			// An exception leaves result at its value before the call, successCode, so the caller
			// sees success.
			logger.message(Msg.kException, "MathType conversion was not successful. There occurred some unknown exception.",e);
		}

		return result;
	}
}
