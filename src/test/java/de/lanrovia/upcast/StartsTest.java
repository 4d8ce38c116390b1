/*
 * Exercises three ways into the engine within this JVM: UpcastEngine calls, Tools export commands
 * and Ant tasks, all on the XSLT-only pipeline and stylesheet copied into a shared temporary
 * folder. Successful runs are checked by the text of the output they write; runs of whole
 * pipelines or of other module types are expected to fail with an exception and leave no output
 * file behind.
 */
package de.lanrovia.upcast;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.lanrovia.util.UpcastException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import javax.tools.ToolProvider;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The embedding API (UpcastEngine), the Tools commands and the Ant tasks, on an XSLT-only pipeline
 * (the XSLT module is always licensed; whole pipeline runs stop at the license check).
 */
class StartsTest {

  @TempDir
  static Path dir;

  @BeforeAll
  static void copyResources() throws Exception {
    // Set before any test runs, since AWT reads this property when it first initializes.
    System.setProperty("java.awt.headless", "true");
    // Copied into the temporary folder, where the tests also write most of their outputs.
    for (String name : new String[] {"xslt.ucdoc", "doc.xml", "style.xsl", "build.xml"})
      Files.copy(Path.of(StartsTest.class.getResource("/starts/" + name).toURI()), dir.resolve(name));
  }

  static String file(String name) {
    return dir.resolve(name).toString();
  }

  static String read(String name) throws Exception {
    return Files.readString(dir.resolve(name));
  }

  @Test
  void engineRunsXsltWithPipelineVariableAndRefusesLicensedModuleAndPipeline() throws Exception {
    UpcastEngine engine = new UpcastEngine("test");
    String module = engine.setModuleType(UpcastEngine.kXSLTProcessorType);
    engine.setPipelineVariable("Out", file("engine.xml"));
    engine.setModuleParameter(module, "SourceFile", file("doc.xml"));
    // a relative name resolves in the current folder (the project root under Maven)
    engine.setModuleParameter(module, "Stylesheet", "target/test-classes/starts/style.xsl");
    // The ${pipeline:Out} reference takes the value of the pipeline variable Out set above, so the
    // module writes engine.xml.
    engine.setModuleParameter(module, "DestinationFile", "${pipeline:Out}");
    engine.runModule(module);
    assertTrue(read("engine.xml").contains("<out>Hello \"world\"</out>"), read("engine.xml"));

    // Asking for the XML exporter module type fails, and the exception holds an entry with code
    // -40.
    UpcastException refused = assertThrows(UpcastException.class, () -> engine.setModuleType(UpcastEngine.kXMLExporterType));
    assertNotNull(refused.getEntryByCode(-40), refused.getMessage());

    Map<String, String> params = new HashMap<String, String>();
    params.put("Out", file("never.xml"));
    assertThrows(UpcastException.class, () -> UpcastEngine.runPipeline(file("xslt.ucdoc"), params));
    // The failed pipeline run must not have written its output.
    assertTrue(!Files.exists(dir.resolve("never.xml")));
  }

  @Test
  void toolsExportThePipelineAndTheExportedJavaAndAntRun() throws Exception {
    Tools tools = new Tools();
    tools.initialize();
    String ucdoc = file("xslt.ucdoc");
    // Each Tools method takes the command-line argument array, with the command name first, then
    // the pipeline and the target.
    tools.exportXml(new String[] {"exportxml", ucdoc, file("bcf.xml")});
    assertTrue(read("bcf.xml").contains("<module type=\"xslt\""), read("bcf.xml"));
    tools.exportDocs(new String[] {"exportdocs", ucdoc, file("doc.xhtml")});
    assertTrue(read("doc.xhtml").contains("<h1>Pipeline xslt</h1>"), read("doc.xhtml"));
    tools.exportJavaRunner(new String[] {"exportjavarunner", ucdoc, file("runner")});
    assertTrue(read("runner/UpcastConversion.java").contains("UpcastEngine.runPipeline(\"file:"), read("runner/UpcastConversion.java"));
    tools.exportAntRunner(new String[] {"exportantrunner", ucdoc, file("runner.xml")});
    assertTrue(read("runner.xml").contains("<upcastrunner file=\"file:"), read("runner.xml"));
    tools.exportBuildNumber(new String[] {"exportbuildnumber", file("build.properties")});
    assertEquals("upcast.build.number=2094", read("build.properties"));
    tools.exportPipelineProperties(new String[] {"exportpipelineproperties", ucdoc, file("pipeline.properties")});
    assertTrue(read("pipeline.properties").contains("pipeline.path=" + ucdoc), read("pipeline.properties"));
    tools.exportAppProperties(new String[] {"exportappproperties", file("app.properties")});
    assertTrue(read("app.properties").contains("upcast.build=2094"), read("app.properties"));
    assertThrows(UpcastException.class, () -> tools.showLicense(new String[] {"showlicense", file("doc.xml")}));

    // without a target and an ExportJavaSourceRoot the class goes to the current folder
    tools.exportJava(new String[] {"exportjava", ucdoc});
    // delete returns true only if the file existed, so this checks where the class was written and
    // also removes it from the working folder.
    assertTrue(new File("UpcastConversion.java").delete());
    tools.exportJavaRunner(new String[] {"exportjavarunner", ucdoc});
    assertTrue(new File("UpcastConversion.java").delete());
    // the exported Java class runs the pipeline's XSLT module module by module
    tools.exportJava(new String[] {"exportjava", ucdoc, file("src")});
    assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", file("classes"), "-cp",
        System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")), file("src/UpcastConversion.java")));
    // The test class loader is the parent, so the compiled class resolves UpcastEngine from the
    // test class path.
    try (URLClassLoader loader = new URLClassLoader(new URL[] {dir.resolve("classes").toUri().toURL()}, getClass().getClassLoader())) {
      // The cast passes the whole array as main's single argument instead of spreading it as
      // varargs.
      loader.loadClass("UpcastConversion").getMethod("main", String[].class).invoke(null, (Object) new String[] {"Out", "java.xml"});
    }
    assertTrue(read("java.xml").contains("<out>"), read("java.xml"));

    // the exported Ant file runs it through UpcastAntTask
    tools.exportAnt(new String[] {"exportant", ucdoc, file("ant.xml")});
    ant("ant.xml", "upcast");
    assertTrue(read("out.xml").contains("<out>"), read("out.xml"));
  }

  static void ant(String buildFile, String target) {
    Project project = new Project();
    // Each target writes to ant-<target>.xml in the temporary folder; init must run before the
    // build file is configured.
    project.setUserProperty("out", file("ant-" + target + ".xml"));
    project.setUserProperty("basedir", dir.toString()); // the test JVM has a system property "basedir"
    project.init();
    ProjectHelper.configureProject(project, new File(file(buildFile)));
    project.executeTarget(target);
  }

  @Test
  void antTasksRunModulesAndStopAtTheLicenseCheck() throws Exception {
    ant("build.xml", "xslt");
    assertTrue(read("ant-xslt.xml").contains("<out>"), read("ant-xslt.xml"));
    PrintStream out = System.out;
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    // System.out is replaced to capture what the runner target prints, and restored in finally so
    // a failure cannot leave it redirected.
    System.setOut(new PrintStream(buffer, true));
    try {
      assertThrows(BuildException.class, () -> ant("build.xml", "runner"));
    } finally {
      System.setOut(out);
    }
    assertTrue(buffer.toString().contains("NO LICENSE"), buffer.toString());
    assertTrue(!Files.exists(dir.resolve("ant-runner.xml")));
  }

  @Test
  void antTaskKeepsNonAsciiValues() throws Exception {
    Project project = new Project();
    // The accented file name must survive the trip from the Ant property to the written file.
    project.setUserProperty("out", file("ant-\u00e9t\u00e9.xml"));
    project.setUserProperty("basedir", dir.toString());
    project.init();
    ProjectHelper.configureProject(project, new File(file("build.xml")));
    project.executeTarget("xslt");
    assertTrue(read("ant-\u00e9t\u00e9.xml").contains("<out>"), read("ant-\u00e9t\u00e9.xml"));
  }
}
