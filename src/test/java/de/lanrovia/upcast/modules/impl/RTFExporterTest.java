/*
 * Runs the RTF export on resource files and checks the written RTF for control words; one test
 * reads the result back with the RTF import to count parts, tables, items and images. Each export
 * gets its own pipeline and writes out.rtf in the test's temp directory. Messages the export logs
 * are gathered in the log field so tests can look up codes. Helpers check that every font number
 * the body uses is declared, and match a highlight index against the colour table.
 */
package de.lanrovia.upcast.modules.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.lanrovia.upcast.Pipeline;
import de.lanrovia.upcast.UpcastEngine;
import de.lanrovia.upcast.modules.ModuleBase;
import de.lanrovia.util.log.LogEventCollector;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;

/**
 * The RTF export run on a pipeline as the pipeline runs it (init, action, cleanup), behind the
 * license check, on XML in the export's vocabulary and on XSL-FO.
 */
class RTFExporterTest {

  @TempDir
  Path tmp;

  /**
   * JUnit makes a new test instance per method by default, so this collects the messages of one
   * test's exports only.
   */
  LogEventCollector log = new LogEventCollector("test", null);

  @BeforeAll
  static void headless() {
    System.setProperty("java.awt.headless", "true");
  }

  String export(String source, Object... params) throws Exception {
    Pipeline p = new Pipeline(UpcastEngine.getApplicationObject(), null, ModuleBase.ExecutionEnvironment.API, "test", null);
    RTFExporter m = new RTFExporter(p);
    p.addModule(m, "rtfe");
    // Every export writes the same file name, so a second export in one test replaces the first.
    File out = tmp.resolve("out.rtf").toFile();
    m.setParameter("SourceFile", new File(getClass().getResource("/rtfexport/" + source).toURI()).getAbsolutePath());
    m.setParameter("DestinationFile", out.getAbsolutePath());
    // Extra name, value pairs are set after the source and destination, so they can override them.
    for (int i = 0; i < params.length; i += 2) m.setParameter((String) params[i], params[i + 1]);
    m.init();
    try {
      m.performAction();
      // The module's messages are copied only when performAction returns normally; cleanup runs
      // either way.
      log.addAll(m.getLogEventCollector());
    } finally {
      m.cleanup();
    }
    // ISO-8859-1 maps each byte to one char, so the RTF's bytes can be matched unchanged with
    // string searches.
    return new String(Files.readAllBytes(out.toPath()), "ISO-8859-1");
  }

  /** the RTF read back with the RTF import */
  Document importRtf(File rtf) throws Exception {
    Pipeline p = new Pipeline(UpcastEngine.getApplicationObject(), null, ModuleBase.ExecutionEnvironment.API, "test", null);
    RTFImporter m = new RTFImporter(p);
    p.addModule(m, "rtfi");
    m.setParameter("SourceFile", rtf.getAbsolutePath());
    m.setParameter("TemporaryItemsFolder", tmp.toString() + "/");
    m.init();
    try {
      m.performAction();
    } finally {
      m.cleanup();
    }
    return p.getDomDocument();
  }

  static int count(Document d, String name) {
    // Counts elements of the local name in any namespace.
    return d.getElementsByTagNameNS("*", name).getLength();
  }

  static void contains(String rtf, String... parts) {
    for (String part : parts) assertTrue(rtf.contains(part), part);
  }

  /** the font table, number to name, after checking that every font number the body uses is in it */
  static Map<String, String> declaredFonts(String rtf) {
    Map<String, String> fonts = new HashMap<>();
    // The first pattern reads entries such as {\f1\froman\fcharset0 Times New Roman;} into 1
    // mapped to Times New Roman. The second scans from the colour table onward, past the font
    // table, for \fN and \afN. Without a colour table, indexOf gives -1 and substring throws.
    for (Matcher m = Pattern.compile("\\{\\\\f(\\d+)\\\\f\\w+\\\\fcharset\\d+ ([^;]*);\\}").matcher(rtf); m.find(); ) fonts.put(m.group(1), m.group(2));
    for (Matcher m = Pattern.compile("\\\\a?f(\\d+)").matcher(rtf.substring(rtf.indexOf("{\\colortbl"))); m.find(); )
      assertTrue(fonts.containsKey(m.group(1)), "\\f" + m.group(1) + " declared");
    return fonts;
  }

  @Test
  void xmlDocumentToRtf() throws Exception {
    String rtf = export("sample.xml");
    contains(rtf, "{\\rtf1\\ansi", "{\\fonttbl{\\f0", "{\\stylesheet", "{\\*\\listtable", "{\\info{\\title ",
        "{\\header\\pard", "{\\footer\\pard", "\\cf6", "\\b ", "{\\footnote{\\super\\chftn}",
        "{\\*\\fldinst HYPERLINK \"http://example.org/\" }", "{\\listtext 1\\tab }", "\\ls2\\ilvl0",
        "\\clmgf", "\\clmrg", "\\row", "{\\pict\\pngblip\\picw64\\pich16\\picwgoal960\\pichgoal240", "\\sect\\sectd");

    Document back = importRtf(tmp.resolve("out.rtf").toFile());
    assertEquals(2, count(back, "part"));
    assertEquals(1, count(back, "table"));
    assertEquals(2, count(back, "item"));
    assertTrue(count(back, "image") >= 1);
    assertTrue(back.getDocumentElement().getTextContent().contains("Note"));
  }

  @Test
  void xslFoToRtf() throws Exception {
    String rtf = export("sample.fo", "SourceFormat", "xslfo");
    contains(rtf, "\\pgwsxn11906", "\\marglsxn1134", "{\\header\\pard", "\\fs32", "\\sa120", "\\qc", "\\i ", "\\ls1", "\\clmgf", "{\\listtext 1.}");
  }

  @Test
  void unknownElementAndBadCssValueAreReportedAndTheExportGoesOn() throws Exception {
    String rtf = export("bad.xml");
    assertNotNull(log.getEntryByCode(-101));
    assertNotNull(log.getEntryByCode(-141));
    contains(rtf, "\\b", "inside");
  }

  /** CSS to RTF properties, list numbering and levels, table spans and cell positions, fonts */
  @Test
  void cssListAndTableRules() throws Exception {
    String rtf = export("rules.xml");
    contains(rtf, "\\fs20\\li1440", "\\qc\\i",
        "{\\listtext 1\\tab }\\pard\\plain\\s0\\ls1\\ilvl0\\li720", "{\\listtext a\\tab }\\pard\\plain\\s0\\ls1\\ilvl1\\li1440",
        "{\\listtext 2\\tab }", "\\clvmgf", "\\clvmrg", "\\cellx4680", "\\cellx9360");
    Map<String, String> fonts = declaredFonts(rtf);
    // Finds the font number on the control words just before the text " tnr ", then looks up its
    // name in the font table.
    Matcher tnr = Pattern.compile("\\\\f(\\d+)\\S* tnr ").matcher(rtf);
    assertTrue(tnr.find());
    assertEquals("Times New Roman", fonts.get(tnr.group(1)));
  }

  /** a date with a zone offset, an empty list and a stylesheet named in single quotes */
  @Test
  void zonedDateEmptyListAndSingleQuotedStylesheet() throws Exception {
    String rtf = export("plain.xml");
    contains(rtf, "{\\creatim\\yr2024\\mo5\\dy6\\hr7\\min8}", "\\i\\itap0 after the list");
  }

  /** a highlight colour that is not among the standard colours is in the colour table at the index the highlight names */
  @Test
  void highlightInAColourOutsideTheStandardColours() throws Exception {
    String rtf = export("highlight.xml");
    Matcher hl = Pattern.compile("\\\\highlight(\\d+) highlighted").matcher(rtf);
    assertTrue(hl.find());
    // Takes the colour table up to its first closing brace. After splitting on ';', piece i is
    // colour i, because piece 0 holds both the keyword and entry 0.
    String table = rtf.substring(rtf.indexOf("{\\colortbl"), rtf.indexOf("}", rtf.indexOf("{\\colortbl")));
    assertEquals("\\red18\\green52\\blue86", table.split(";")[Integer.parseInt(hl.group(1))].trim());
  }
}
