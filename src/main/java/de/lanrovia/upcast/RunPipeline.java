package de.lanrovia.upcast;

import de.lanrovia.upcast.core.AppFacelessLayer;
import de.lanrovia.upcast.util.ParameterDescriptor;
import de.lanrovia.upcast.util.PipelineRunner;
import de.lanrovia.util.UpcastException;
import de.lanrovia.util.Utility;
import de.lanrovia.util.inout.DiskFile;
import de.lanrovia.util.log.LogEvent;
import de.lanrovia.util.log.LogListener;
import de.lanrovia.util.log.LoggingBridge;
import de.lanrovia.util.log.filter.LogEventFilter;
import de.lanrovia.util.sys.HostProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Runs an upCast pipeline or parameter set from the command line.
 */
public class RunPipeline extends AppFacelessLayer {
	// error code constants
	public final static int kNoError = 0;
	public final static int kExceptionThrown = -1;
	public final static int kMissingArgument = -2;
	public final static int kWrongArgumentType = -3;
	public final static int kIllegalArgumentValue = -4;

	// keywords
	public static final String kKwdDebug = "debug";
	public static final String kKwdUseSavedValues = "usesavedvalues";
	public static final String kKwdParam = "p";
	public static final String kKwdHelp = "help";
	public static final String kKwdVersion = "version";
	public static final String kKwdLicense = "license";
	public static final String kKwdCatalog = "catalog";

	static LoggingBridge loggingBridge = LoggingBridge.getLoggingBridge();

	private HashMap parameters = new HashMap();
	private PipelineRunner runner = null;
	private Pipeline pipeline = null;
	private String[] arguments = null;
	private int argIndex = 0;
	private int errorCode = kNoError;

	private boolean verbose = false;
	private boolean useSavedValues = false;
	private String licensePath = null;
	private ArrayList<String> catalogs = null;
	private DiskFile pipelineFile = null;

	private LogListener logListener = null;

	// ==================================================================
	// Public Methods
	// ==================================================================

	/**
	 * Creates a new "RunPipeline" faceless document layer instance.
	 * 
	 * @param pipelineFile
	 *            the pipeline document to be processed.
	 * @param args
	 *            the (optional) arguments.
	 * @param la
	 *            The (debugging) log listener
	 */
	public RunPipeline(DiskFile pipelineFile, String[] args, LogListener la)
			throws Exception {
		// initialize() runs before anything else so the faceless layer is set up before catalogs
		// are added and the runner is built in parseArguments.
		initialize();

		this.logListener = la;
		// The listener is dereferenced here without a check, so a null listener fails before any
		// argument is parsed.
		this.logListener.receiveLogEvent(new LogEvent(
				-175,
				"starting up in 'RunPipeline' mode ..."));

		// set pipeline source node
		this.pipelineFile = pipelineFile.makeAbsolute(null);

		// parse command line arguments
		parseArguments(args);
	}

	/**
	 * Parses and sets the command line arguments.
	 * 
	 * @param args
	 *            a String array of command line arguments.
	 * @throws Exception
	 */
	private void parseArguments(String[] args) throws Exception {
		// store the arguments
		this.argIndex = 1;
		// Index 0 holds the pipeline path consumed by main, so option parsing starts at index 1.
		this.arguments = args;
		getLogger().debug("passed arguments: " + args, null);

		// parse arguments
		while (hasArgument(false)) {
			// Tokens are consumed strictly left to right; each option handler advances argIndex
			// past its own values before control returns here.
			String token = nextArgument();

			// if token does not start with "-" a keyword is expected -> error!
			if (!token.startsWith("-")) {
				throw new Exception(
						"on commandline: keyword expected (keywords must start with \"-\"), "
								+ "found \"" + token + "\" instead");
			}

			// check keyword
			token = token.substring(1);
			if (token.equals(kKwdDebug)) {
				parseDebugOption();
			} else if (token.equals(kKwdUseSavedValues)) {
				enableSavedValues();
			} else if (token.equals(kKwdParam)) {
				parseParameter();
			} else if (token.equals(kKwdHelp)) {
				printHelp();
			} else if (token.equals(kKwdVersion)) {
				printVersion();
			} else if (token.equals(kKwdLicense)) {
				parseLicense();
			} else if (token.equals(kKwdCatalog)) {
				parseCatalogs();
			} else {
				getLogger().error("passed arguments: " + args, null);
				// Any unrecognised keyword aborts the whole run; later options are never looked
				// at.
				throw new Exception("on commandline: unknown keyword \""
						+ token + "\" found");
			}
		}

		// apply parsed arguments as parameters to the pipeline
		updatePipelineParameters();
	}

	
	/**
	 * Runs the pipeline.
	 *
	 * @throws UpcastException 
	 */
	public Object runPipeline() throws UpcastException {
		// Requires parseArguments to have completed; runner is only assigned in
		// updatePipelineParameters.
		return this.runner.applyCatalogs();
	}

	// ------------------------------------------------------------------
	// c o m m a n d   l i n e   o p t i o n s
	// ------------------------------------------------------------------

	private void parseDebugOption() throws Exception {
		// This default is never passed on: the level always comes from the next argument.
		final int kDefaultTestLevel = 100;

		// debug flag found. get output level
		int outputLevel = kDefaultTestLevel;
		try {
			String debugFilterSpecOrLevelString = nextArgument();
			// A numeric argument is turned into a filter spec; any other text, or a failed
			// conversion, is used as a filter expression itself.
			try {
				updateExternalLoggerFilter(LogEventFilter
						.makeFilterSpecFromLogLevel(Integer
								.parseInt(debugFilterSpecOrLevelString)));
			} catch (Exception xLogFilter) {
				updateExternalLoggerFilter(debugFilterSpecOrLevelString);
			}
		} catch (Exception x) {
			// Reached when no argument follows -debug or when the fallback filter update throws as
			// well.
			throw new Exception(
					"the -"
							+ kKwdDebug
							+ " option requires as second argument: either the debug verbosity value between 0 and 7, or a log filter expression (see manual)\n");
		}
	}

	private void enableSavedValues() throws Exception {
		this.useSavedValues = true;
	}

	/**
	 * The previous path is cleared first, so a failed lookup never leaves an older value in place.
	 */
	private void parseLicense() throws Exception {
		// try to reset
		this.licensePath = null;
		// look for the argument
		try {
			this.licensePath = nextArgument();
		} catch (Exception x) {
			throw new Exception(
					"the -"
							+ kKwdLicense
							+ " option requires as its value argument the absolute path to the license file to use\n");
		}

		// Let's see if the file exists ...
		this.licensePath = (new DiskFile(licensePath)).makeAbsolute(null)
				.toLocalPathString();
		if (!(new DiskFile(this.licensePath)).exists()) {
			throw new Exception("the license file \"" + this.licensePath
					+ "\" specified with the -" + kKwdLicense
					+ " option does not exist\n");
		}
	}

	private void printHelp() throws Exception {
		// During parsing, pipeline is still null, so -help on the command line always prints the
		// generic usage and exits with status 0.
		System.out.println(RunPipeline.getHelpText(pipeline));
		System.exit(0);
	}

	private void printVersion() throws Exception {
		// Same as for help: while arguments are parsed pipeline is null, so this branch prints the
		// application version and build.
		if (pipeline == null) {
			System.out.println("upCast " + Utility.makeVersionString(2048)
					+ "\n" + "Build " + "2094"
					+ " dated " + "2015-09-05 00:05:41 +0000" + "\n");
		} else {
			System.out.println(pipeline.getPreferenceString("  | ",
					HostProperties.getLineSep()));
		}
		System.exit(0);
	}

	public static String getHelpText(Pipeline pipeline) {
		// try to get documentation
		ArrayList<ParameterDescriptor> dummy = new ArrayList<ParameterDescriptor>();
		ParameterDescriptor f;

		// print out documentation
		StringBuffer usage = new StringBuffer();
		String nl = HostProperties.getLineSep();
		ArrayList<ParameterDescriptor> requiredParms = new ArrayList<ParameterDescriptor>();
		ArrayList<ParameterDescriptor> optionalParms = new ArrayList<ParameterDescriptor>();
		// Descriptors without a name are left out of both the required and the optional list.
		if (pipeline != null) {
			ArrayList parameterDefinitions = pipeline
					.getParameterDefinitions();
			for (int i = 0; i < parameterDefinitions.size(); i++) {
				f = (ParameterDescriptor) parameterDefinitions.get(i);
				if (f.getName() != null) {
					if (f.isRequired()) {
						requiredParms.add(f);
					} else {
						optionalParms.add(f);
					}
				}
			}
			usage.append(nl);
			usage.append("******** " + pipeline.getParamFile().getName()
					+ " ********" + nl);
			if (requiredParms.size() > 0) {
				usage.append("REQUIRED PARAMETERS:" + nl);
				for (int i = 0; i < requiredParms.size(); i++) {
					f = requiredParms.get(i);
					usage.append("'" + f.getName() + "'  ("
							+ f.getTypeDescription() + ")" + nl);
					usage.append("    -> "
							+ f.getDescription("(no parameter description available)")
							+ nl);
				}
				usage.append(nl);
			}
			if (optionalParms.size() > 0) {
				usage.append("OPTIONAL PARAMETERS:" + nl);
				for (int i = 0; i < optionalParms.size(); i++) {
					f = optionalParms.get(i);
					usage.append("'" + f.getName() + "'  ("
							+ f.getTypeDescription() + ")" + nl);
					usage.append("    -> "
							+ f.getDescription("(no parameter description available)")
							+ nl);
				}
				usage.append(nl);
			}

			// Printed only when every definition is unnamed or none exist.
			if ((requiredParms.size() == 0) && (optionalParms.size() == 0)) {
				if (pipeline != null) {
					usage
							.append("This document processing pipeline has no parameters."
									+ nl);
				}
			}
		} else {
			// no pipeline available use call notes
			usage.append("call de.lanrovia.upcast.RunPipeline with the following arguments:"
					+ nl);
			usage.append("  [0]    absolute path to the pipeline document (*.ucdoc or *.ucpar)"
					+ nl);
			usage.append("  [1..n] parameter definitions and other standard options (see below)"
					+ nl);
		}

		// add usage of standard options
		usage.append(nl);
		usage.append("Standard options:" + nl);
		usage
				.append("-"
						+ kKwdParam
						+ " <name> <value>+"
						+ "    set pipeline parameter <name> to a single or list of <value>s"
						+ nl);
		usage
				.append("-" + kKwdVersion
						+ "              display upCast version information"
						+ nl);
		usage.append("-" + kKwdHelp + "                 show this help text"
				+ nl);
		usage
				.append("-"
						+ kKwdLicense
						+ " < file>       override the license specified in the pipeline with the specified one (absolute file path)"
						+ nl);
		usage.append("-" + kKwdCatalog
				+ " < file>+      one or more (XML-) catalog < file>s "
				+ "(absolute file path)" + nl);
		usage
				.append("-"
						+ kKwdDebug
						+ " 0..7 | <filterexp>  "
						+ "turn on debug output for the conversion with specified level of verbosity or "
						+ "textual <filterexp>" + nl);

		return usage.toString();
	}

	private void parseParameter() throws Exception {
		// The name is taken unconditionally, even if it starts with "-", so "-p -x" uses "-x" as
		// the name and then fails on its missing value.
		String parmName = nextArgument();
		ArrayList parmValues = new ArrayList();

		// Values are collected until the next token that starts with "-", so a value beginning
		// with "-" cannot be passed.
		while (!atNextKeyword()) {
			parmValues.add(nextArgument());
		}
		if (parmValues.size() == 0) {
			throw new Exception("value argument missing for parameter "
					+ parmName);
		}
		// One value is stored as a String and several as a list; the runner receives whichever
		// shape was given.
		if (parmValues.size() == 1) {
			setPipelineParameter(parmName, parmValues.get(0).toString());
		} else {
			setPipelineParameter(parmName, parmValues);
		}
	}

	private void parseCatalogs() throws Exception {
		// A repeated -catalog replaces the earlier list rather than extending it.
		this.catalogs = new ArrayList<String>();
		// read all following arguments
		while (!atNextKeyword()) {
			this.catalogs.add((new DiskFile(nextArgument())).makeAbsolute(null)
					.toLocalPathString());
		}

		if (this.catalogs.size() == 0) {
			// Reset to null so updatePipelineParameters adds no catalogs if this exception is ever
			// caught.
			this.catalogs = null;
			throw new Exception(
					"the -"
							+ kKwdCatalog
							+ " option requires as its value argument a (list of) absolute path(s) to catalog file(s)\n");
		}
	}

	/**
	 * Set a pipeline parameter.
	 * 
	 * @param parmName
	 *            the parameter name.
	 * @param parmValue
	 *            the parameter value (either a string or a list of strings)
	 */
	public void setPipelineParameter(String parmName, Object parmValue) {
		// A repeated -p with the same name overwrites the earlier value; the last occurrence wins.
		parameters.put(parmName, parmValue);
	}

	/**
	 * Set all pipeline parameters loaded from command line arguments or other
	 * external means.
	 * 
	 * @throws Exception
	 */
	public void updatePipelineParameters() throws Exception {
		// set catalogs
		if (this.catalogs != null) {
			for (int x = 0; x < this.catalogs.size(); x++) {
				// Catalogs are registered before the runner is created, so the pipeline loaded
				// below can already resolve through them.
				addCatalog(this.catalogs.get(x));
			}
		}

		// initialize (configure) a pipeline runner
		if ((pipelineFile.getExtension()).equalsIgnoreCase("ucdoc")) {
			// the source file is a pipeline
			runner = new PipelineRunner(this, null, pipelineFile, null,
					this.logListener);
		} else if ((pipelineFile.getExtension()).equalsIgnoreCase("ucpar")) {
			// the source file is a parameter set
			runner = new PipelineRunner(this, null, null, pipelineFile,
					this.logListener);
		} else {
			throw new IllegalArgumentException(
					"the source file is neither a pipeline (*.ucdoc) nor a parameter set (*.ucpar)");
		}
		runner.setForced(this.useSavedValues);

		// work directly on the pipeline
		pipeline = runner.getPipeline();

		// Order matters: UI defaults come first, saved values may overwrite them, and command-line
		// values are applied last so they take precedence.
		pipeline.applyUiDefaults(true);

		// if pipeline is a parameter set AND/OR "use saved values" has been set
		// load saved parameter values
		if (pipeline.isParameterSet() || this.useSavedValues) {
			// Parameter sets always restore their saved values; a plain pipeline does so only with
			// -usesavedvalues.
			pipeline.restoreSavedParameters(true);
		}

		// get enumeration over set parameters
		Iterator i = parameters.keySet().iterator();
		String parmName = null;

		// set the parameter values from command line arguments
		while (i.hasNext()) {
			parmName = i.next().toString();
			// apply command line setting
			runner.setPipelineParameter(parmName, parameters.get(parmName));
		}

		// apply the license override, if any
		if (this.licensePath != null) {
			// Applied after all parameters so the license given on the command line is the one the
			// runner ends up with.
			runner.setLicenseOverride(this.licensePath);
		}
	}

	// ------------------------------------------------------------------
	// helper functions
	// ------------------------------------------------------------------
	private boolean hasArgument(boolean throwExpt) throws Exception {
		boolean hasArg = this.argIndex < this.arguments.length;
		if ((hasArg == false) && (throwExpt)) {
			// errorCode is set only on this path; main derives its exit status from the pipeline
			// result, not from this field.
			errorCode = kMissingArgument;
			throw new Exception("argument expected.");
		}
		return hasArg;
	}

	private String nextArgument() throws Exception {
		String parm = null;
		// hasArgument(true) throws when the arguments are exhausted, so this method never returns
		// null.
		if (hasArgument(true)) {
			parm = this.arguments[this.argIndex++];
		}
		return parm;
	}

	/**
	 * The end of the arguments also counts as a keyword, which ends value-collecting loops
	 * cleanly.
	 */
	private boolean atNextKeyword() {
		if (this.argIndex >= this.arguments.length) {
			return true;
		}

		// if it starts with "-" then -> it's a keyword
		if (this.arguments[this.argIndex].startsWith("-")) {
			return true;
		}

		return false;
	}

	public static void main(String[] args) {
		// get pipeline ucdoc
		DiskFile pipelinesource = null;
		Object retVal = new Integer(0);
		// Headless mode is set before any pipeline is loaded, so AWT use works without a display.
		System.setProperty("java.awt.headless", "true");

		if (args.length > 0) {
			pipelinesource = (new DiskFile(args[0])).makeAbsolute(null);
		} else {
			// With no arguments, usage is printed and the process exits with status 0 from retVal.
			System.out.println(RunPipeline.getHelpText(null));
		}

		if (pipelinesource != null) {
			// let's check if the resource exists
			if (pipelinesource.exists()) {
				try {
					retVal = ((new RunPipeline(pipelinesource, args,
							RunPipeline.loggingBridge)).runPipeline());
					System.out
							.println("Pipeline/Parameter Set \""
									+ pipelinesource.toString()
									+ "\" successfully processed. Result: "
									+ ((retVal == null) ? "null"
											: ("object of type "
													+ retVal.getClass()
															.getName()
													+ " with value " + retVal))
									+ " (coercing to integer exit code: "
									+ Utility.coerceObjectToInt(retVal, 0)
									+ ")");
				} catch (Exception x) {
					System.err
							.println("One or more errors occurred while processing the file \""
									+ pipelinesource.toString() + "\"");
					System.err.println(x.getMessage());
					// Stack traces appear only at filter level 4 or above; otherwise only the
					// message is printed.
					if (RunPipeline.loggingBridge.getFilter().getLevel() >= 4)
						x.printStackTrace();
					System.err.println("Exiting with exit code 1.");
					System.exit(1);
				}
			} else {
				System.err
						.println("The pipeline/parameter set document \""
								+ pipelinesource.toString()
								+ "\" does not exist or cannot be read.");
				System.err.println("Exiting with exit code 2.");
				System.exit(2);
			}
		}

		// The pipeline result is mapped to the exit status, with 0 used when it cannot be
		// converted.
		System.exit(Utility.coerceObjectToInt(retVal, 0));
	}
}
