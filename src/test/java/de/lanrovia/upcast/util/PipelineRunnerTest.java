/*
 * Loads pipeline documents from test resources into PipelineRunner objects and checks the rules a
 * run depends on. A single AppFacelessLayer, initialised once, is shared by every test, while each
 * test opens its own runner, so its changes to modules, parameters or variables stay local. The
 * tests cover format conversion on load, variable expansion by realm, parsing and validation of
 * parameter descriptors, popup defaults, module order and what a failing module does to a run.
 */
package de.lanrovia.upcast.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.lanrovia.upcast.core.AppFacelessLayer;
import de.lanrovia.upcast.core.ComponentCore;
import de.lanrovia.upcast.modules.classes.Module13;
import de.lanrovia.upcast.util.converter.LoggingFilterConverter;
import de.lanrovia.upcast.util.variable.VariableSubstitutor;
import de.lanrovia.util.Pair;
import de.lanrovia.util.Preferences;
import de.lanrovia.util.inout.DiskFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Stack;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Pipeline loading and the rules a run rests on, through PipelineRunner as RunPipeline builds it.
 */
class PipelineRunnerTest {

	/**
	 * Created and initialised once in start, then passed to every runner that open builds.
	 */
	static AppFacelessLayer layer;

	@BeforeAll
	static void start() {
		System.setProperty("java.awt.headless", "true");
		layer = new AppFacelessLayer();
		// The layer is initialised after headless mode is set, so any AWT classes it loads need no
		// display.
		layer.initialize();
	}

	static PipelineRunner open(String name) throws Exception {
		// The classpath resource is turned into an absolute disk path, because the runner reads a
		// DiskFile.
		return new PipelineRunner(layer, null, new DiskFile(new File(PipelineRunnerTest.class.getResource("/core/" + name).toURI()).getAbsolutePath()), null, null);
	}

	@Test
	void olderFormatVersionIsConvertedOnLoad() throws Exception {
		PipelineRunner p = open("v2.ucdoc");
		// Loading the version 2 document converts it: the newer parameters hold values and the
		// older ones are gone.
		assertEquals("signal-fatal", p.getParameterString("FinalizationMode", null));
		assertEquals("inherit", p.getParameterString("LogFilterSpec", null));
		assertFalse(p.existsParameter("ModuleTerminationMode"));
		assertFalse(p.existsParameter("LoggingLevel"));
	}

	@Test
	void variablesAreSubstitutedByRealm() throws Exception {
		PipelineRunner p = open("test.ucdoc");
		assertEquals(1, p.getModules().size());
		p.setPipelineVariable("SourceFile", "/data/in/report.rtf");
		// #localbasename turns "/data/in/report.rtf" into "report"; the javaproperty realm reads a
		// system property, and the literal "|x" passes through.
		assertEquals("report|" + System.getProperty("java.version") + "|x",
				VariableSubstitutor.expandDefault(p.createVariableResolutionContext(),
						"${pipeline:SourceFile#localbasename}|${javaproperty:java.version}|x"));
		// module parameters resolve against the pipeline they belong to
		p.getModule(0).setParameter("PipelineVariables", "${pipeline:SourceFile}");
		// The module's parameter expands against its owning pipeline's variables and yields the
		// full source path.
		assertEquals("/data/in/report.rtf", p.getModule(0).getParameterStringResolve("PipelineVariables", null));
	}

	@Test
	void parameterDescriptorsParseAndValidate() throws Exception {
		PipelineRunner p = open("test.ucdoc");
		ArrayList defs = p.getParameterDefinitions();
		// test.ucdoc defines exactly two parameters, SourceFile and Mode.
		assertEquals(2, defs.size());
		ParameterDescriptor source = p.findParameterDefinition("SourceFile");
		assertTrue(source.isRequired());
		assertTrue(source.isPersistent());
		ParameterDescriptor mode = p.findParameterDefinition("Mode");
		assertFalse(mode.isRequired());
		// Mode accepts only its listed values, so "exact" passes and "slow" fails.
		assertTrue(mode.isValid("exact"));
		assertFalse(mode.isValid("slow"));

		// the default of a popup must be one of its internal values
		Pair bad = ParameterDescriptor.parse(p, "Flag { type: checkbox; } Pick { type: popup; internal-values: a, b; default: c; }");
		// parse returns a pair: the list of descriptors first, then a Stack of error messages,
		// which is null when there are none.
		ParameterDescriptor flag = (ParameterDescriptor) ((ArrayList) bad.first()).get(0);
		assertTrue(flag.isValid("yes"));
		// A checkbox accepts "yes" but not "maybe".
		assertFalse(flag.isValid("maybe"));
		assertNotNull(bad.second());
		// Pick's default "c" is not among its internal values a and b, so the error names 'Pick'.
		assertTrue(((Stack) bad.second()).toString().contains("'Pick'"));
		assertNull(ParameterDescriptor.parse(p, "Ok { type: text; }").second());
	}

	@Test
	void popupWithoutDefaultAndLocalFileFormat() throws Exception {
		PipelineRunner p = open("test.ucdoc");
		// A popup without a default parses without errors.
		Pair parsed = ParameterDescriptor.parse(p, "Pick { type: popup; values: A, B; internal-values: a, b; } Path { type: filechooser; format: local; }");
		assertNull(parsed.second());
		ParameterDescriptor path = (ParameterDescriptor) ((ArrayList) parsed.first()).get(1);
		assertTrue(path.isValid("/data/in.rtf"));
		// A local-format file chooser accepts a plain path and rejects a file URL.
		assertFalse(path.isValid("file:///data/in.rtf"));
	}

	@Test
	void trailingDollarIsKept() throws Exception {
		PipelineRunner p = open("test.ucdoc");
		// A "$" without a following "${" stays as written.
		assertEquals("price in $", VariableSubstitutor.expandDefault(p.createVariableResolutionContext(), "price in $"));
	}

	@Test
	void selfReferenceStopsAtTheRecursionLimit() throws Exception {
		PipelineRunner p = open("test.ucdoc");
		p.setPipelineVariable("Loop", "${pipeline:Loop}");
		// The variable refers to itself, so expansion stops at the limit and leaves the reference
		// as written instead of looping.
		assertEquals("a ${pipeline:Loop} b", VariableSubstitutor.expandDefault(p.createVariableResolutionContext(), "a ${pipeline:Loop} b"));
	}

	@Test
	void moduleFailingInInitEndsTheRun() throws Exception {
		PipelineRunner p = open("test.ucdoc");
		// The test module is replaced by one whose init always throws.
		p.removeModule(0);
		p.addModule(new Module13() {
			@Override
			public void init() {
				throw new IllegalStateException("init failed");
			}
		}, "9");
		// The exception in init does not escape performAction; the run ends with TERMINATE.
		assertEquals(ComponentCore.ActionResult.TERMINATE, p.performAction());
	}

	@Test
	void v3LoggingLevelIsKeptInTheFilterSpec() throws Exception {
		Preferences v3 = new Preferences("upcast-pipeline", 3);
		// Keys are the parameter name after a "1" and a section sign, in the version 3 layout.
		v3.setPreference("1\u00a7LoggingLevel", "ERROR");
		v3.setPreference("1\u00a7LoggingExcludeIDs", "7");
		Preferences v4 = new LoggingFilterConverter().convert(v3, "upcast-pipeline", 4);
		// Converting to version 4 merges the level and the excluded ID into one filter spec,
		// "ERROR -7".
		assertEquals("ERROR -7", v4.getPreferenceAsString("1\u00a7LogFilterSpec", null));
	}

	@Test
	void movingTheLastModuleDownKeepsIt() throws Exception {
		PipelineRunner p = open("test.ucdoc");
		p.addModule(new Module13(), "9");
		// The added module is the last at index 1, so moving it down leaves it at index 1 and
		// keeps both modules.
		assertEquals(1, p.moveModuleDown(1));
		assertEquals(2, p.getModules().size());
		assertEquals("9", p.getModule(1).getComponentInstanceID());
	}

	@Test
	void popupDefaultOutsideTheInternalValuesIsSetAsItsText() throws Exception {
		PipelineRunner p = open("test.ucdoc");
		// The default "Exact" is a display value, not one of the internal values "fast" and
		// "exact".
		p.setParameter("ParameterDefinitions", "Mode { type: popup; values: \"Fast\", \"Exact\"; internal-values: \"fast\", \"exact\"; default: \"Exact\"; }");
		p.validateParameters(null);
		p.applyUiDefaults(true);
		// After validation parses the definitions and the UI defaults are applied, the variable
		// holds the default's text as given.
		assertEquals("Exact", p.getPipelineVariableString("Mode", null));
	}
}
