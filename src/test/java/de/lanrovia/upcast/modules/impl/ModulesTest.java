/*
 * Runs single processing modules on a fresh pipeline and checks the document or files they leave.
 * Tests build their input either by running the XML import on a resource file or by building a
 * body of paragraphs directly. The module under test then goes through the run helper, which adds
 * it to the pipeline, sets its parameters and calls init, execute and cleanup, keeping the message
 * codes it logged in a static list. Some tests call reset and performAction themselves to run a
 * module's action without going through execute.
 */
package de.lanrovia.upcast.modules.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.lanrovia.upcast.Pipeline;
import de.lanrovia.upcast.UpcastEngine;
import de.lanrovia.upcast.core.ComponentCore;
import de.lanrovia.upcast.core.UpcastDocument;
import de.lanrovia.upcast.modules.ModuleBase;
import de.lanrovia.upcast.util.paint.PaintState;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The modules that work on a pipeline's document, each run through init, execute and cleanup as
 * the pipeline runs it.
 */
class ModulesTest {

  /**
   * A fresh directory for each test method, holding the files the exporters write.
   */
  @TempDir
  Path tmp;

  @BeforeAll
  static void headless() {
    System.setProperty("java.awt.headless", "true");
  }

  /**
   * Resolves a name in the resource folder that holds doc.xml, whether or not that file exists, so
   * missing files can be named too.
   */
  static String res(String name) throws Exception {
    return new File(new File(ModulesTest.class.getResource("/modules/doc.xml").toURI()).getParent(), name).getPath();
  }

  static Pipeline pipeline() throws Exception {
    return new Pipeline(UpcastEngine.getApplicationObject(), null, ModuleBase.ExecutionEnvironment.API, "test", null);
  }

  /** message codes the last run module logged */
  static List<Integer> codes = new ArrayList<>();

  /**
   * Parameters come as name, value pairs, so an odd count fails with an index error. Each module
   * is named from the current module count (m0, m1, ...). Codes are copied in finally, before
   * cleanup, so they hold this module's messages even when execute throws; each run replaces the
   * list.
   */
  static ComponentCore.ActionResult run(Pipeline p, ModuleBase m, Object... params) {
    p.addModule(m, "m" + p.getModules().size());
    for (int i = 0; i < params.length; i += 2) m.setParameter((String) params[i], params[i + 1]);
    m.init();
    try {
      return m.execute();
    } finally {
      codes.clear();
      for (int i = 0; i < m.getLogEventCollector().size(); i++) codes.add(m.getLogEventCollector().get(i).getMessageCode());
      m.cleanup();
    }
  }

  /** body holding paragraphs, the given ones with a heading level */
  static Element body(Pipeline p, String... levels) {
    UpcastDocument d = p.getUpcastDocument();
    d.initDocument();
    Element doc = d.createInternalElement("document");
    d.getDocument().appendChild(doc);
    Element body = d.createInternalElement("body");
    doc.appendChild(body);
    // Paragraph i holds the text "t" + i; a null level leaves it without a heading-level
    // attribute, so levels 1, null, 2 make t0 and t2 headings.
    for (int i = 0; i < levels.length; i++) {
      Element par = d.createInternalElement("par");
      if (levels[i] != null) d.setInternalAttribute(par, "heading-level", levels[i]);
      par.appendChild(d.createTextNode("t" + i));
      body.appendChild(par);
    }
    return body;
  }

  /**
   * Returns the i-th element child, skipping text and other nodes, or null when there are fewer; k
   * counts up only for elements because && stops at a failed instanceof test.
   */
  static Element child(Node n, int i) {
    int k = 0;
    for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling())
      if (c instanceof Element && k++ == i) return (Element) c;
    return null;
  }

  @Test
  void xmlImporterReadsFileIntoDocument() throws Exception {
    Pipeline p = pipeline();
    assertEquals(ComponentCore.ActionResult.CONTINUE, run(p, new XMLImporter(p), "SourceFile", res("doc.xml")));
    Element root = p.getDomDocument().getDocumentElement();
    assertEquals("doc", root.getLocalName());
    assertEquals("W\u00f6rld", child(root, 1).getTextContent());
    assertNotNull(p.getPipelineVariable("rtfimport:ImporterObject", null));

    // a document without DOCTYPE takes its entities from the configured external subset
    run(p, new XMLImporter(p), "SourceFile", res("entity.xml"), "ExternalSubsetLocation", res("entity.dtd"));
    assertEquals("from subset", p.getDomDocument().getDocumentElement().getTextContent());

    // a missing file is reported as an error, which stops the pipeline; the document is empty
    assertEquals(ComponentCore.ActionResult.TERMINATE, run(p, new XMLImporter(p), "SourceFile", res("missing.xml")));
    assertNull(p.getDomDocument().getDocumentElement());
  }

  @Test
  void sectionerNestsByHeadingLevel() throws Exception {
    Pipeline p = pipeline();
    // Level 1 opens the first section, which keeps t1 and nests a level-2 section around t2; the
    // second level 1 closes both and opens the second section with t3. child(s1, 2) is therefore
    // the nested section, after t0 and t1.
    Element body = body(p, "1", null, "2", "1");
    run(p, new SectionerModule(p));
    Element s1 = child(body, 0), s2 = child(body, 1);
    assertEquals("section", UpcastDocument.getInternalNodeName(s1));
    assertEquals("1", UpcastDocument.getInternalAttribute(s1, "level"));
    assertEquals("section", UpcastDocument.getInternalNodeName(s2));
    Element inner = child(s1, 2);
    assertEquals("section", UpcastDocument.getInternalNodeName(inner));
    assertEquals("2", UpcastDocument.getInternalAttribute(inner, "level"));
    assertEquals("t2", inner.getTextContent());
    assertEquals("t3", s2.getTextContent());
  }

  @Test
  void grouperWrapsMarkedSiblings() throws Exception {
    Pipeline p = pipeline();
    Element body = body(p, null, null, null);
    UpcastDocument d = p.getUpcastDocument();
    // Paint state "box" marks a start on the first paragraph and an end on the second, both with
    // middle; the third has none, so only the first two are wrapped in one block of type box.
    PaintState first = d.getXNode(child(body, 0)).getElementAttributes("box");
    first.hasStart = first.hasMiddle = true;
    PaintState second = d.getXNode(child(body, 1)).getElementAttributes("box");
    second.hasMiddle = second.hasEnd = true;
    TreeSet<String> colors = new TreeSet<>();
    colors.add("box");
    p.setPipelineVariable("grouper:MarkerColors", colors);
    run(p, new GrouperModule(p));
    Element group = child(body, 0);
    assertEquals("block", UpcastDocument.getInternalNodeName(group));
    assertEquals("box", UpcastDocument.getInternalAttribute(group, "type"));
    assertEquals("t0t1", group.getTextContent());
    assertEquals("t2", child(body, 1).getTextContent());
  }

  @Test
  void cssExporterWritesStylesAsCssAndXml() throws Exception {
    Pipeline p = pipeline();
    run(p, new XMLImporter(p), "SourceFile", res("doc.xml"));
    Path css = tmp.resolve("out.css"), xml = tmp.resolve("css.xml");
    run(p, new CssExporter(p), "DestinationFile", css.toString());
    String s = Files.readString(css);
    assertTrue(s.startsWith("@charset \"UTF-8\";"), s);
    assertTrue(s.contains("@page") && s.contains("*[class~=Normal]"), s);
    // With SelectorSyntax xml the same styles are written as an XML stylesheet; without an RTF
    // import the page size is 215mm by 279mm.
    run(p, new CssExporter(p), "DestinationFile", xml.toString(), "SelectorSyntax", "xml");
    String x = Files.readString(xml);
    assertTrue(x.contains("<stylesheet") && x.contains("<property name=\"size\" value=\"215mm 279mm\""), x);

    // after an RTF import, @page takes the document's page size and margins (A4, left margin 2 cm)
    Path rtf = tmp.resolve("a4.rtf");
    // Sizes are in twips, 1440 per inch: 11906 twips is 210.0 mm, 16838 is 297.0 mm and 1134 is
    // 20.0 mm, the values the @page rule is checked for.
    Files.writeString(rtf, "{\\rtf1\\ansi\\paperw11906\\paperh16838\\margl1134 A\\par}");
    RTFImporter im = new RTFImporter(p);
    p.addModule(im, "rtfi");
    im.setParameter("SourceFile", rtf.toString());
    // The import is driven through init, reset and performAction rather than run, because run
    // calls execute, and the license check behind execute stops modules in these tests.
    im.init();
    im.reset();
    im.performAction();
    im.cleanup();
    run(p, new CssExporter(p), "DestinationFile", css.toString());
    s = Files.readString(css);
    assertTrue(s.contains("@page { size: 210mm 297mm; margin-top: 25mm; margin-bottom: 25mm; margin-left: 20mm;"), s);
  }

  @Test
  void xmlExporterIsBehindTheLicense() throws Exception {
    Pipeline p = pipeline();
    run(p, new XMLImporter(p), "SourceFile", res("doc.xml"));
    Path out = tmp.resolve("export.xml");
    XMLExporter exporter = new XMLExporter(p);
    // no license verifies, so the module refuses to run
    assertEquals(ComponentCore.ActionResult.TERMINATE, run(p, exporter, "DestinationFile", out.toString()));
    assertNotNull(p.getLogEventCollector().getEntryByCode(-40));
    assertFalse(Files.exists(out));

    // behind the gate the document is written (unlicensed, RandomSampler may replace characters,
    // so only the structure is checked)
    exporter.init();
    // performAction runs the export itself, without the license check execute made above, so this
    // time the file is written.
    exporter.reset();
    exporter.performAction();
    exporter.cleanup();
    String s = Files.readString(out);
    assertTrue(s.startsWith("<?xml"), s);
    // Splitting on a p start tag followed by a space or '>' makes the piece count minus one the
    // number of p elements; other tags starting with p do not match.
    assertEquals(2, s.split("<p[ >]").length - 1, s);
  }

  @Test
  void externalPipelineLoadsAndSharesVariables() throws Exception {
    Pipeline p = pipeline();
    Path ucdoc = tmp.resolve("sub.ucdoc");
    Pipeline sub = pipeline();
    // The sub-pipeline is saved with one variables module and read back from the .ucdoc file by
    // the module under test.
    sub.addModule(new PipelineVariablesModule(sub), "v");
    sub.write(new de.lanrovia.util.inout.OutputProxy(ucdoc.toString()));
    ComponentCore.ActionResult r = run(p, new ExternalPipelineModule(p), "SourceFile", ucdoc.toString(),
        "PipelineRealmMode", "share", "PipelineVariables", "fromOuter=\"yes\"");
    // the external pipeline is created and gets the variables; its run stops at the license check
    // ("NO LICENSE"), which ends this module with TERMINATE
    assertEquals(ComponentCore.ActionResult.TERMINATE, r);
    // In share mode, the variable given to the external pipeline can be read from the outer
    // pipeline afterwards.
    assertEquals("yes", p.getPipelineVariable("fromOuter", null));

    assertEquals(ComponentCore.ActionResult.TERMINATE,
        run(p, new ExternalPipelineModule(p), "SourceFile", tmp.resolve("none.ucdoc").toString()));
    assertTrue(codes.contains(-15), codes.toString());
  }

  @Test
  void cssExporterKeepsEscapedColonOfDefaultHtmlPrefix() throws Exception {
    Pipeline p = pipeline();
    run(p, new XMLImporter(p), "SourceFile", res("doc.xml"));
    Path css = tmp.resolve("out.css");
    run(p, new CssExporter(p), "DestinationFile", css.toString());
    String s = Files.readString(css);
    // The colon of the html prefix stays escaped in the selector; unescaped, CSS would read it as
    // the start of a pseudo-class.
    assertTrue(s.contains("html\\:table { display: table;"), s);
  }

  @Test
  void uiValuesAreReadAndStoredBeforeAnyEditorPanelExists() throws Exception {
    Pipeline p = pipeline();
    // the external pipeline processor first, then the other modules whose panel is made by getEditorUI
    ModuleBase[] modules = {new ExternalPipelineModule(p), new UplTreeProcessor(p), new UplCodeProcessor(p),
        new PipelineVariablesModule(p), new ValidatorModule(p), new UnicodeTranslationModule(p), new XMLImporter(p)};
    // Each module is added and the unsaved flag cleared, then its UI values are read and stored
    // with no editor panel made; the store has to mark the pipeline as changed. The class name
    // labels a failing assertion.
    for (ModuleBase m : modules) {
      p.addModule(m, "m" + p.getModules().size());
      p.setUnsavedChanges(false);
      m.readCurrentUIValues();
      m.storeCurrentUIValues();
      assertTrue(p.hasUnsavedChanges(), m.getInternalComponentClassName());
    }
  }
}
