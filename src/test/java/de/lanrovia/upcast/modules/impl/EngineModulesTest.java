package de.lanrovia.upcast.modules.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.lanrovia.upcast.UpcastEngine;

import java.io.File;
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

  @TempDir
  Path tmp;

  @BeforeAll
  static void headless() {
    System.setProperty("java.awt.headless", "true");
  }

  static String res(String name) throws Exception {
    return new File(new File(ModulesTest.class.getResource("/modules/doc.xml").toURI()).getParent(), name).getPath();
  }

  static UpcastEngine engine(String module, Object... params) throws Exception {
    UpcastEngine e = new UpcastEngine("test");
    e.setModuleType(module);
    for (int i = 0; i < params.length; i += 2) e.setModuleParameter(null, (String) params[i], params[i + 1]);
    return e;
  }

  static boolean logged(UpcastEngine e, int code) {
    return e.getCollectedMessages().getEntryByCode(code) != null;
  }

  @Test
  void xsltAppliesStylesheetWithParameterAndReportsMessage() throws Exception {
    Path out = tmp.resolve("out.xml");
    UpcastEngine e = engine("xslt", "SourceFile", res("doc.xml"), "Stylesheet", res("style.xsl"),
        "StylesheetParameters", "title=\"T1\"", "DestinationFile", out.toString());
    e.runModule("xslt");
    String s = Files.readString(out);
    assertTrue(s.contains("<out title=\"T1\">Hello</out>"), s);
    System.out.println("DEBUGMSG " + e.getCollectedMessages().getMessage());
    assertTrue(logged(e, -180), "xsl:message reported as info");

    // a stylesheet that does not exist: the run reports the failure and writes nothing
    Path out2 = tmp.resolve("out2.xml");
    e = engine("xslt", "SourceFile", res("doc.xml"), "Stylesheet", res("missing.xsl"),
        "DestinationFile", out2.toString());
    e.runModule("xslt");
    assertTrue(e.getCollectedMessages().size() > 0);
    assertFalse(Files.exists(out2) && Files.readString(out2).contains("<out"));
  }

  @Test
  void validatorChecksDtdSchemaAndRelaxNg() throws Exception {
    String[][] cases = {
        {"dtd", "doc.xml", "true"}, {"dtd", "invalid.xml", "false"},
        {"xmlschema", "doc.xml", "true"}, {"xmlschema", "invalid.xml", "false"},
        {"relaxng", "doc.xml", "true"}, {"relaxng", "invalid.xml", "false"}};
    for (String[] c : cases) {
      UpcastEngine e = engine("validator", "SourceFile", res(c[1]), "SchemaType", c[0],
          "RelaxSchemaLocation", res("doc.rnc"), "RelaxSyntax", "compact",
          "ReportDestination", "upcast:report");
      if (c[0].equals("xmlschema")) e.setModuleParameter(null,
          "http://apache.org/xml/properties/schema/external-noNamespaceSchemaLocation", res("doc.xsd"));
      e.runModule("validator");
      String report = e.getPipelineVariable("report");
      assertNotNull(report, c[0]);
      assertEquals(Boolean.parseBoolean(c[2]), !report.contains("<msg "), c[0] + " " + c[1] + ": " + report);
    }
  }

  @Test
  void unicodeTranslatorMapsCharacters() throws Exception {
    Path out = tmp.resolve("mapped.xml");
    UpcastEngine e = engine("unicodetranslator", "SourceFile", res("doc.xml"), "DestinationFile", out.toString(),
        "UnicodeTranslationMap", "246=\"&ouml;\"");
    e.runModule("unicodetranslator");
    String s = Files.readString(out);
    assertTrue(s.contains("W&ouml;rld"), s);
  }

  @Test
  void commandlineRunsInternalAndExternalCommands() throws Exception {
    Path copy = tmp.resolve("copy.xml");
    UpcastEngine e = engine("commandline", "Commandline", "upcast:copy-file \"" + res("doc.xml") + "\" \"" + copy + "\"");
    e.runModule("commandline");
    assertTrue(Files.exists(copy));

    // stdout and stderr go to their own destinations
    Path out = tmp.resolve("stdout.txt"), err = tmp.resolve("stderr.txt");
    e = engine("commandline", "Commandline", "sh -c \"echo to-out; echo to-err 1>&2\"",
        "RedirectStdout", out.toString(), "RedirectStderr", err.toString());
    e.runModule("commandline");
    assertEquals("to-out", Files.readString(out).trim());
    assertEquals("to-err", Files.readString(err).trim());

    e = engine("commandline", "Commandline", "upcast:no-such-command");
    e.runModule("commandline");
    assertTrue(logged(e, -178), "unknown internal command reported");
  }

  @Test
  void pipelineVariablesAreSet() throws Exception {
    UpcastEngine e = engine("pipelinevars", "PipelineVariables", "greeting=\"hello\"",
        "DestinationFolder", tmp.toString());
    e.runModule("pipelinevars");
    assertEquals("hello", e.getPipelineVariable("greeting"));
    assertEquals(tmp.toString(), e.getPipelineVariable("DestinationFolder"));
  }
}
