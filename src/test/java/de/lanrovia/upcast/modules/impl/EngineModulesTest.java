/*
 * Runs the xslt, validator, unicodetranslator, commandline and pipelinevars modules end to end
 * through an engine built by engine(), which sets the module type and then name/value parameter
 * pairs before runModule is called. Each test writes into its own temporary folder and checks the
 * result by reading files or pipeline variables back. Failures are checked as an UpcastException
 * holding an entry with the expected code. One check instead runs the XSLT processor directly on a
 * pipeline from ModulesTest, to read the codes its log collects.
 */
package de.lanrovia.upcast.modules.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static de.lanrovia.upcast.modules.impl.ModulesTest.res;

import de.lanrovia.upcast.Pipeline;
import de.lanrovia.upcast.UpcastEngine;
import de.lanrovia.util.UpcastException;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The file-based modules that are always fully licensed, each run through UpcastEngine.runModule
 * (init, execute and cleanup on the engine's pipeline).
 */
class EngineModulesTest {

  /**
   * JUnit injects a fresh directory for each test and deletes it afterwards, so outputs, the
   * generated DTD and the symlink tree never leak between tests.
   */
  @TempDir
  Path tmp;

  @BeforeAll
  static void headless() {
    // Set once before any engine exists, so any AWT code the modules reach runs without a display.
    System.setProperty("java.awt.headless", "true");
  }

  /**
   * Values are taken as Object so a non-string such as a Writer can be passed, while names are
   * cast to String.
   */
  static UpcastEngine engine(String module, Object... params) throws Exception {
    UpcastEngine e = new UpcastEngine("test");
    e.setModuleType(module);
    // Reads params as pairs, e.g. ("SourceFile", a, "DestinationFile", b) visits i=0 and i=2; an
    // odd count fails on the last name with ArrayIndexOutOfBoundsException.
    for (int i = 0; i < params.length; i += 2) e.setModuleParameter(null, (String) params[i], params[i + 1]);
    return e;
  }

  @Test
  void xsltAppliesStylesheetWithParameterAndReportsMessage() throws Exception {
    Path out = tmp.resolve("out.xml");
    // The stylesheet parameter is given as name="value", and the check expects that value as the
    // title attribute of the output.
    UpcastEngine e = engine("xslt", "SourceFile", res("doc.xml"), "Stylesheet", res("style.xsl"),
        "StylesheetParameters", "title=\"T1\"", "DestinationFile", out.toString());
    e.runModule("xslt");
    assertTrue(Files.readString(out).contains("<out title=\"T1\">Hello</out>"), Files.readString(out));

    // the xsl:message reaches the module's log as an info message
    Pipeline p = ModulesTest.pipeline();
    // Bypasses the engine so the log codes gathered in ModulesTest.codes can be inspected after
    // the run.
    ModulesTest.run(p, new XSLTProcessor(p), "SourceFile", res("doc.xml"), "Stylesheet", res("style.xsl"),
        "DestinationFile", tmp.resolve("out1.xml").toString());
    assertTrue(ModulesTest.codes.contains(-180), ModulesTest.codes.toString());

    // a stylesheet that does not exist: the failure is reported
    UpcastEngine e2 = engine("xslt", "SourceFile", res("doc.xml"), "Stylesheet", res("missing.xsl"),
        "DestinationFile", tmp.resolve("out2.xml").toString());
    // A separate variable is needed because the lambda may only capture an effectively final
    // local.
    UpcastException x = assertThrows(UpcastException.class, () -> e2.runModule("xslt"));
    assertNotNull(x.getEntryByCode(-179), x.getMessage());
  }

  @Test
  void validatorChecksDtdSchemaAndRelaxNg() throws Exception {
    // Each row is schema type, source resource and expected validity; the RELAX NG parameters are
    // passed for every row but matter only to the relaxng rows.
    String[][] cases = {
        {"dtd", "doc.xml", "true"}, {"dtd", "invalid.xml", "false"},
        {"xmlschema", "xsd-valid.xml", "true"}, {"xmlschema", "xsd-invalid.xml", "false"},
        {"relaxng", "doc.xml", "true"}, {"relaxng", "invalid.xml", "false"}};
    for (String[] c : cases) {
      UpcastEngine e = engine("validator", "SourceFile", res(c[1]), "SchemaType", c[0],
          "RelaxSchemaLocation", res("doc.rnc"), "RelaxSyntax", "compact",
          "ReportDestination", "upcast:report");
      boolean valid = Boolean.parseBoolean(c[2]);
      // Valid sources must run without throwing, while invalid ones must throw with entry -32; the
      // report is checked in both cases.
      if (valid) e.runModule("validator");
      else assertNotNull(assertThrows(UpcastException.class, () -> e.runModule("validator")).getEntryByCode(-32), c[0]);
      String report = e.getPipelineVariable("report");
      // Validity means the report has no "<msg " element; e.g. dtd with invalid.xml expects false,
      // so the report must hold at least one.
      assertEquals(valid, !report.contains("<msg "), c[0] + " " + c[1] + ": " + report);
    }
  }

  @Test
  void unicodeTranslatorMapsCharacters() throws Exception {
    Path out = tmp.resolve("mapped.xml");
    // Code point 246 is mapped to the entity text, so the ö in the source comes out as "&ouml;".
    UpcastEngine e = engine("unicodetranslator", "SourceFile", res("doc.xml"), "DestinationFile", out.toString(),
        "UnicodeTranslationMap", "246=\"&ouml;\"");
    e.runModule("unicodetranslator");
    String s = Files.readString(out);
    assertTrue(s.contains("W&ouml;rld"), s);

    // a DOCTYPE with only a system id and a default namespace are copied as XML
    Path in = tmp.resolve("menu.xml");
    // The DTD named by the system id is written next to the input file.
    Files.writeString(tmp.resolve("menu.dtd"), "<!ELEMENT menu EMPTY>");
    Files.writeString(in, "<!DOCTYPE menu SYSTEM \"menu.dtd\"><menu xmlns=\"urn:menu\"/>");
    engine("unicodetranslator", "SourceFile", in.toString(), "DestinationFile", out.toString()).runModule("unicodetranslator");
    s = Files.readString(out);
    // The check needs a separate start tag carrying the namespace, so a self-closing menu element
    // would fail it.
    assertTrue(s.contains("<!DOCTYPE menu SYSTEM \"menu.dtd\">") && s.contains("<menu xmlns=\"urn:menu\">"), s);
  }

  @Test
  void commandlineRunsInternalAndExternalCommands() throws Exception {
    Path copy = tmp.resolve("copy.xml");
    UpcastEngine e = engine("commandline", "Commandline", "upcast:copy-file \"" + res("doc.xml") + "\" \"" + copy + "\"");
    e.runModule("commandline");
    assertTrue(Files.exists(copy));

    // stdout and stderr go to their own destinations
    Path out = tmp.resolve("stdout.txt"), err = tmp.resolve("stderr.txt");
    // Needs an external sh; the second echo is redirected to stderr, and trim removes the newline
    // that echo appends.
    e = engine("commandline", "Commandline", "sh -c \"echo to-out; echo to-err 1>&2\"",
        "RedirectStdout", out.toString(), "RedirectStderr", err.toString());
    e.runModule("commandline");
    assertEquals("to-out", Files.readString(out).trim());
    assertEquals("to-err", Files.readString(err).trim());

    // An unknown upcast: internal command must fail with an entry of code -214.
    UpcastEngine e2 = engine("commandline", "Commandline", "upcast:no-such-command");
    assertNotNull(assertThrows(UpcastException.class, () -> e2.runModule("commandline")).getEntryByCode(-214));
  }

  @Test
  void pipelineVariablesAreSet() throws Exception {
    UpcastEngine e = engine("pipelinevars", "PipelineVariables", "greeting=\"hello\"",
        "DestinationFolder", tmp.toString());
    // Both the listed variable and the DestinationFolder parameter become pipeline variables that
    // can be read after the run.
    e.runModule("pipelinevars");
    assertEquals("hello", e.getPipelineVariable("greeting"));
    assertEquals(tmp.toString(), e.getPipelineVariable("DestinationFolder"));
  }

  @Test
  void commandlineDeleteKeepsWhatALinkPointsTo() throws Exception {
    Path outside = Files.createDirectories(tmp.resolve("outside"));
    Files.writeString(outside.resolve("keep.txt"), "k");
    Path tree = Files.createDirectories(tmp.resolve("tree"));
    // The link inside the tree points at a folder outside it; this requires a file system that
    // supports symbolic links.
    Files.createSymbolicLink(tree.resolve("link"), outside);
    engine("commandline", "Commandline", "upcast:delete-recursively \"" + tree + "\"").runModule("commandline");
    // The tree, link included, is gone, but the file the link points to remains, so the deletion
    // did not follow the link.
    assertTrue(Files.notExists(tree) && Files.exists(outside.resolve("keep.txt")));
  }

  @Test
  void unicodeTranslatorWritesToASuppliedWriter() throws Exception {
    java.io.StringWriter out = new java.io.StringWriter();
    // The destination is a Writer object, not a path, so the output stays in memory.
    engine("unicodetranslator", "SourceFile", res("doc.xml"), "DestinationFile", out).runModule("unicodetranslator");
    assertTrue(out.toString().contains("<p>Hello</p>"), out.toString());
  }
}
