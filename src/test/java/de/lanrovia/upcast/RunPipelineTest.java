/*
 * Runs RunPipeline in a fresh JVM for each call, with the test class path, user.home and the log
 * file pointed at the temporary folder, which is also its working folder, and checks the exit code
 * and the merged output. The cases expect exit code 0 for -help and -version, 2 for an unreadable
 * pipeline file and 1 for option, parameter and license errors.
 */
package de.lanrovia.upcast;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The command-line start as a user runs it: a separate JVM per call, checked by exit code and output.
 */
class RunPipelineTest {

	@TempDir
	static Path tmp;

	static String res(String name) throws Exception {
		return new File(RunPipelineTest.class.getResource("/core/" + name).toURI()).getAbsolutePath();
	}

	/** runs RunPipeline with the given arguments; returns exit code and stdout+stderr */
	static Object[] run(String... args) throws Exception {
		// Surefire's test class path is preferred when present; otherwise the current JVM's class
		// path is reused.
		List<String> cmd = new ArrayList<String>(Arrays.asList(
				System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"-cp", System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")),
				"-Dde.lanrovia.application.logfile=" + tmp.resolve("upcast.log"),
				"-Duser.home=" + tmp, RunPipeline.class.getName()));
		cmd.addAll(Arrays.asList(args));
		// Merging stderr into stdout puts all messages in one stream, and reading it completely
		// before waitFor keeps the child from blocking on a full pipe.
		Process p = new ProcessBuilder(cmd).directory(tmp.toFile()).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		return new Object[] { p.waitFor(), out };
	}

	static void assertRun(int exitCode, String expected, Object[] result) {
		// The output is the failure message, so a failing check shows what the program printed.
		assertEquals(exitCode, result[0], (String) result[1]);
		assertTrue(((String) result[1]).contains(expected), (String) result[1]);
	}

	@Test
	void pipelineWithParameterStopsAtLicenseCheck() throws Exception {
		assertRun(1, "NO LICENSE", run(res("test.ucdoc"), "-p", "SourceFile", "x.rtf"));
	}

	@Test
	void parameterSetFindsItsPipelineThroughCatalogAndStopsAtLicenseCheck() throws Exception {
		assertRun(1, "NO LICENSE", run(res("test.ucpar"), "-catalog", res("catalog.xml")));
	}

	@Test
	void missingFileHelpVersionAndUnknownOption() throws Exception {
		assertRun(2, "does not exist or cannot be read", run(tmp.resolve("none.ucdoc").toString()));
		assertRun(0, "Standard options:", run(res("test.ucdoc"), "-help"));
		assertRun(0, "Build 2094", run(res("test.ucdoc"), "-version"));
		assertRun(1, "unknown keyword \"frobnicate\"", run(res("test.ucdoc"), "-frobnicate"));
	}

	@Test
	void undefinedOrMissingParametersAreRefusedBeforeTheRun() throws Exception {
		// One run reports both the undefined parameter 'Other' and the missing SourceFile.
		Object[] r = run(res("test.ucdoc"), "-p", "Other", "a", "b");
		assertRun(1, "'Other'", r);
		assertTrue(((String) r[1]).contains("missing pipeline parameter: \"SourceFile\""), (String) r[1]);
	}

	@Test
	void licenseFileIsReadAndRefused() throws Exception {
		Object[] r = run(res("test.ucdoc"), "-p", "SourceFile", "x.rtf", "-license", res("bogus.uclicense"));
		assertRun(1, "is invalid for this upCast version or its data is corrupted", r);
		// A license file that is given but invalid is rejected with its own message, not with NO
		// LICENSE.
		assertTrue(!((String) r[1]).contains("NO LICENSE"), (String) r[1]);
		assertRun(1, "does not exist", run(res("test.ucdoc"), "-license", tmp.resolve("none.uclicense").toString()));
	}
}
