/*
 * Dispatches a command-line tool name to one of several export or inspection tools that load a
 * pipeline (.ucdoc) or parameter set (.ucpar) and write documentation, Java source, Ant files, XML
 * or property lines. Each tool method checks its own keyword and argument count, and prints its
 * usage line instead when they do not match, so main reuses the same methods to print help.
 * Pipelines are built with this instance as owner in the API execution environment. main calls
 * initialize() before any tool runs and exits with 0 after a tool or usage text, or 1 for an
 * unknown tool or any exception.
 */
package de.lanrovia.upcast;

import de.lanrovia.security.UpcastLicense;
import de.lanrovia.upcast.core.AppFacelessLayer;
import de.lanrovia.upcast.modules.ModuleBase;
import de.lanrovia.util.Utility;
import de.lanrovia.util.inout.DiskFile;
import de.lanrovia.util.inout.InputProxy;
import de.lanrovia.util.sys.HostProperties;

public class Tools extends AppFacelessLayer {
	public void exportDocs(String[] args) throws Exception {
		Pipeline pipeline;
		// Needs the keyword plus source and target; extra arguments are ignored, and fewer print
		// the usage line.
		if (args.length >= 3 && args[0].equals("exportdocs")) {

			DiskFile sourceFile = new DiskFile(args[1]);
			DiskFile targetFile = new DiskFile(args[2]);
			UpcastLicense license = null;

			// A .ucpar source is passed in the parameter-set slot of the Pipeline constructor; any
			// other extension, .ucdoc or not, is passed as a pipeline document.
			if (sourceFile.getExtension().equalsIgnoreCase("ucpar")) {
				pipeline = new Pipeline(this, null, ModuleBase.ExecutionEnvironment.API,
						null, sourceFile, null);
			} else {
				pipeline = new Pipeline(this, null, ModuleBase.ExecutionEnvironment.API,
						sourceFile, null, null);
			}

			saveConfigurationAsXHTMLDocumentation(targetFile, pipeline);
		} else {
			System.out
					.println(">de.lanrovia.upcast.Tools exportdocs <ucdoc|ucpar> <destfile>\n"
							+ "# generate pipeline documentation in XHTML format\n");
		}
	}

	public void exportJava(String[] args) throws Exception {
		Pipeline pipeline;
		DiskFile targetRoot = null;
		// Unlike exportDocs, the source is always loaded as a pipeline document, so a parameter
		// set is not special-cased here.
		if (args.length >= 2 && args[0].equals("exportjava")) {

			DiskFile sourceFile = new DiskFile(args[1]);

			UpcastLicense license = null;

			pipeline = new Pipeline(this, null, ModuleBase.ExecutionEnvironment.API,
					sourceFile, null, null);

			// Resolved before the argument count is checked, so the pipeline setting is read even
			// when a third argument overrides it.
			String defaultTargetPath = pipeline.getParameterStringResolve(
					"ExportJavaSourceRoot", "");
			if (args.length == 2) {
				// With exactly two arguments the target root comes from the pipeline's
				// ExportJavaSourceRoot setting, which resolves to "" (the current folder) if it is unset.
				targetRoot = new DiskFile(defaultTargetPath);
			} else {
				targetRoot = new DiskFile(args[2]);
			}

			// The stylesheet selects the kind of Java source generated; exportJavaRunner differs
			// only in this stylesheet.
			saveConfigurationAsJava(targetRoot, pipeline, "ucdoc2java.xsl");
		} else {
			System.out
					.println(">de.lanrovia.upcast.Tools exportjava <ucdoc> [<destfolder]\n"
							+ "# generate java source code as defined in pipeline's export settings, optionally overriding source root folder\n");
		}
	}

	public void exportJavaRunner(String[] args) throws Exception {
		Pipeline pipeline;
		DiskFile targetRoot = null;
		// Same argument rules as exportJava: with two arguments the target comes from
		// ExportJavaSourceRoot, a third argument overrides it.
		if (args.length >= 2 && args[0].equals("exportjavarunner")) {

			DiskFile sourceFile = new DiskFile(args[1]);

			UpcastLicense license = null;

			pipeline = new Pipeline(this, null, ModuleBase.ExecutionEnvironment.API,
					sourceFile, null, null);

			String defaultTargetPath = pipeline.getParameterStringResolve(
					"ExportJavaSourceRoot", "");
			if (args.length == 2) {
				targetRoot = new DiskFile(defaultTargetPath);
			} else {
				targetRoot = new DiskFile(args[2]);
			}

			saveConfigurationAsJava(targetRoot, pipeline,
					"ucdoc2javarunner.xsl");
		} else {
			System.out
					.println(">de.lanrovia.upcast.Tools exportjavarunner <ucdoc> [<destfolder]\n"
							+ "# generate java source code for RunPipeline class as defined in pipeline's export settings, optionally overriding source root folder\n");
		}
	}

	/**
	 * Writes one property line holding the fixed build number, for use by build scripts.
	 */
	public void exportBuildNumber(String[] args) throws Exception {
		String propName = "upcast.build.number";
		if (args.length >= 2 && args[0].equals("exportbuildnumber")) {

			DiskFile sourceFile = new DiskFile(args[1]);

			// The property name is replaced only when there are exactly three arguments; with four
			// or more the default name is kept. For example, "exportbuildnumber b.properties ver"
			// writes "ver=2094".
			if (args.length == 3) {
				propName = args[2];
			}

			sourceFile.writeString(propName + "=" + "2094", "UTF-8", false);
		} else {
			System.out
					.println(">de.lanrovia.upcast.Tools exportbuildnumber < file> [propertyname]\n"
							+ "# exports this upcast.jar's build number to the specified file using a property definition line: <propertyname>=<buildnumber>\n"
							+ "# When propertyname is not specified, the default name is 'upcast.build.number'."
							);
		}
	}

	public void exportPipelineProperties(String[] args) throws Exception {
		Pipeline pipeline;
		if (args.length >= 2 && args[0].equals("exportpipelineproperties")) {

			DiskFile sourceFile = new DiskFile(args[1]);

			pipeline = new Pipeline(this, null, ModuleBase.ExecutionEnvironment.API,
					sourceFile, null, null);

			StringBuffer result = new StringBuffer();
			String lf = HostProperties.getLineSep();
			String propNameSpace = "de.lanrovia.upcast.";
			
			// Each property value comes from a system value under the "de.lanrovia.upcast."
			// prefix, e.g. "de.lanrovia.upcast.pipeline.build".
			result.append("# Properties of: "  + pipeline.getPipelineFile().toLocalPathString() + lf);
			
			// Written as a property line so the path can be read back along with the build and
			// version entries.
			result.append("pipeline.path=" + pipeline.getPipelineFile().toLocalPathString() + lf);

			result.append("pipeline.build=" + pipeline.getSystemValue(propNameSpace + "pipeline.build")  + lf);

			result.append("pipeline.version=" + pipeline.getSystemValue(propNameSpace + "pipeline.version")  + lf);
						
			// Only exactly three arguments send the output to a file; two, or four and more, print
			// it to standard output.
			if (args.length == 3) {
				DiskFile targetFile = new DiskFile(args[2]);
				targetFile.writeString(result.toString(), "UTF-8", false);
			} else {
				System.out.println(result.toString());
			}
		} else {
			System.out
					.println(">de.lanrovia.upcast.Tools exportpipelineproperties <pipeline> [<outputfile>]\n"
							+ "# exports properties of the specified <pipeline> to the specified <outputfile> (or stdout if not specified) as Java property definition lines\n");
		}
	}

	/**
	 * Needs no pipeline, so only the keyword is required; the values describe the running jar, not
	 * a document.
	 */
	public void exportAppProperties(String[] args) throws Exception {
		if (args.length >= 1 && args[0].equals("exportappproperties")) {

			StringBuffer result = new StringBuffer();
			String lf = HostProperties.getLineSep();
			String propNameSpace = "de.lanrovia.upcast.";
			
			result.append("# Properties of: "  + HostProperties.getJarLocation() + lf);
			
			result.append("upcast.build=2094" + lf);

			result.append("upcast.build.timestamp=2015-09-05 00:05:41 +0000" + lf);
			
			// Uses the same version string as the -version output of RunPipeline when no pipeline
			// is loaded.
			result.append("upcast.version=" + Utility.makeVersionString(2048) + lf);
						
			// Exactly two arguments write to the named file; any other count prints to standard
			// output.
			if (args.length == 2) {
				DiskFile targetFile = new DiskFile(args[1]);
				targetFile.writeString(result.toString(), "UTF-8", false);
			} else {
				System.out.println(result.toString());
			}
		} else {
			System.out
					.println(">de.lanrovia.upcast.Tools exportappproperties [<outputfile>]\n"
							+ "# exports upcast.jar and environment-specific properties to the specified <outputfile> (or stdout if not specified) as Java property definition lines\n");
		}
	}

	public void exportAnt(String[] args) throws Exception {
		Pipeline pipeline;
		if (args.length >= 3 && args[0].equals("exportant")) {

			DiskFile sourceFile = new DiskFile(args[1]);
			DiskFile targetFile = new DiskFile(args[2]);

			pipeline = new Pipeline(this, null, ModuleBase.ExecutionEnvironment.API,
					sourceFile, null, null);

			// The Ant export and the Ant runner export share this call and differ only in the
			// stylesheet passed.
			saveConfigurationAsAnttask(targetFile, pipeline, "ucdoc2ant.xsl");
		} else {
			System.out
					.println(">de.lanrovia.upcast.Tools exportant <ucdoc> <destfile>\n"
							+ "# generate Ant build file module as defined in pipeline's export settings\n");
		}
	}

	public void exportAntRunner(String[] args) throws Exception {
		Pipeline pipeline;
		if (args.length >= 3 && args[0].equals("exportantrunner")) {

			DiskFile sourceFile = new DiskFile(args[1]);
			DiskFile targetFile = new DiskFile(args[2]);

			pipeline = new Pipeline(this, null, ModuleBase.ExecutionEnvironment.API,
					sourceFile, null, null);

			saveConfigurationAsAnttask(targetFile, pipeline,
					"ucdoc2antrunner.xsl");
		} else {
			System.out
					.println(">de.lanrovia.upcast.Tools exportantrunner <ucdoc> <destfile>\n"
							+ "# generate Ant build file module (using the pipeline runner) as defined in pipeline's export settings\n");
		}
	}

	public void exportXml(String[] args) throws Exception {
		Pipeline pipeline;
		if (args.length >= 3 && args[0].equals("exportxml")) {

			DiskFile sourceFile = new DiskFile(args[1]);
			DiskFile targetFile = new DiskFile(args[2]);

			pipeline = new Pipeline(this, null, ModuleBase.ExecutionEnvironment.API,
					sourceFile, null, null);

			// Writes the pipeline configuration through saveConfigurationAsBCF, the format the
			// usage text calls a more readable XML form.
			saveConfigurationAsBCF(targetFile, pipeline);
		} else {
			System.out
					.println(">de.lanrovia.upcast.Tools exportxml <ucdoc> <destfile>\n"
							+ "# export the specified ucdoc file in a more readable XML format\n");
		}
	}

	public void showLicense(String[] args) throws Exception {
		if (args.length >= 2 && args[0].equals("showlicense")) {
			// load the license and print it
			DiskFile f = new DiskFile(args[1]);
			// The license is read from the given file path and printed with its toString form; a
			// file that cannot be read raises an exception, which main reports with exit code 1.
			UpcastLicense lic = new UpcastLicense(new InputProxy(f));
			System.out.println(lic.toString());

		} else {
			System.out
					.println(">de.lanrovia.upcast.Tools showlicense <licensefile> \n"
							+ "# print license details to console\n");
		}
	}

	
	public static void main(String[] args) {
		// get the one and only tools instance we shall ever need ;-)
		System.setProperty("java.awt.headless", "true");
		Tools tools = new Tools();
		// Must run before any tool method, since each one builds pipelines or writes files through
		// this instance.
		tools.initialize();

		try {
			// With no arguments every call fails its argument check, so each prints only its usage
			// line and the program exits with 0.
			if (args.length == 0) {
				tools.exportJava(args);
				tools.exportJavaRunner(args);
				tools.exportAnt(args);
				tools.exportAntRunner(args);
				tools.exportXml(args);
				tools.exportDocs(args);
				tools.exportBuildNumber(args);
				tools.showLicense(args);
				System.exit(0);
			}

			String whichTool = args[0];
			// Tool names are matched here without regard to case, then checked again inside the
			// chosen method.
			if (whichTool.equalsIgnoreCase("exportdocs")) {
				tools.exportDocs(args);
			} else if (whichTool.equalsIgnoreCase("exportjava")) {
				tools.exportJava(args);
			} else if (whichTool.equalsIgnoreCase("exportant")) {
				tools.exportAnt(args);
			} else if (whichTool.equalsIgnoreCase("exportjavarunner")) {
				tools.exportJavaRunner(args);
			} else if (whichTool.equalsIgnoreCase("exportantrunner")) {
				tools.exportAntRunner(args);
			} else if (whichTool.equalsIgnoreCase("exportxml")) {
				tools.exportXml(args);
			} else if (whichTool.equalsIgnoreCase("exportbuildnumber")) {
				tools.exportBuildNumber(args);
			} else if (whichTool.equalsIgnoreCase("exportpipelineproperties")) {
				tools.exportPipelineProperties(args);
			} else if (whichTool.equalsIgnoreCase("exportappproperties")) {
				tools.exportAppProperties(args);
			} else if (whichTool.equalsIgnoreCase("showlicense")) {
				tools.showLicense(args);
			} else {
				System.err.println("unknown tool: '" + whichTool + "'");
				System.out.println("Available tools:");
				tools.exportJava(args);
				tools.exportAnt(args);
				tools.exportXml(args);
				tools.exportDocs(args);
				tools.exportAntRunner(args);
				tools.exportBuildNumber(args);
				tools.exportPipelineProperties(args);
				tools.exportAppProperties(args);
				tools.showLicense(args);
				System.exit(1);
			}
		} catch (Exception x) {
			x.printStackTrace();
			System.exit(1);
		}
		// Reached after a matched tool finishes, including when it printed only its usage line.
		System.exit(0);
	}
}
