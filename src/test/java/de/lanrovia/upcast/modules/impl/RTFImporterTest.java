package de.lanrovia.upcast.modules.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.lanrovia.upcast.Pipeline;
import de.lanrovia.upcast.UpcastEngine;
import de.lanrovia.upcast.core.ComponentCore;
import de.lanrovia.upcast.modules.ModuleBase;

import java.io.File;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The RTF import run on a pipeline as the pipeline runs it (init, action, cleanup), behind the
 * license check; one small RTF file per feature group, checked in the internal document and in the
 * XML export.
 */
class RTFImporterTest {

  @TempDir
  Path tmp;

  Pipeline p;
  RTFImporter importer;

  @BeforeAll
  static void headless() {
    System.setProperty("java.awt.headless", "true");
  }

  static String res(String name) {
    return new File("src/test/resources/rtfimport/" + name).getAbsolutePath();
  }

  /** imports the file, returns the action result */
  ComponentCore.ActionResult importRtf(String name) throws Exception {
    p = new Pipeline(UpcastEngine.getApplicationObject(), null, ModuleBase.ExecutionEnvironment.API, "test", null);
    importer = new RTFImporter(p);
    p.addModule(importer, "rtfi");
    importer.setParameter("SourceFile", res(name));
    importer.setParameter("TemporaryItemsFolder", tmp.toString() + "/");
    importer.init();
    try {
      return importer.performAction();
    } finally {
      importer.cleanup();
    }
  }

  /** internal elements of the given name, in document order */
  List<Element> all(String name) {
    List<Element> l = new ArrayList<Element>();
    NodeList nl = p.getDomDocument().getElementsByTagNameNS("*", name);
    for (int i = 0; i < nl.getLength(); i++) l.add((Element) nl.item(i));
    return l;
  }

  /** the internal document as text */
  String internal() throws Exception {
    StringWriter w = new StringWriter();
    TransformerFactory.newInstance().newTransformer().transform(new DOMSource(p.getDomDocument()), new StreamResult(w));
    return w.toString();
  }

  /** the document through the XML exporter */
  String exportXml() throws Exception {
    XMLExporter x = new XMLExporter(p);
    p.addModule(x, "xmle");
    File out = tmp.resolve("out.xml").toFile();
    x.setParameter("DestinationFile", out.getAbsolutePath());
    x.init();
    try {
      x.performAction();
    } finally {
      x.cleanup();
    }
    return new String(Files.readAllBytes(out.toPath()), "UTF-8");
  }

  @Test
  void paragraphsStylesAndCharacters() throws Exception {
    assertEquals(ComponentCore.ActionResult.CONTINUE, importRtf("paragraphs.rtf"));
    String doc = internal();
    assertTrue(doc.contains("Heading One"));
    // code page text, unicode with fallback, special characters
    assertTrue(doc.contains("\u00e4 \u20ac a\u2014b\tc"), doc);
    assertTrue(all("pagebreak").size() >= 1);
    assertTrue(all("part").size() >= 2);
    assertTrue(importer.getStyleTableNative().findStyleNumber("Emphasis", 1) == 15);
    String xml = exportXml();
    assertTrue(xml.contains("bold") && xml.contains("Sample Title"), xml);
  }

  @Test
  void lists() throws Exception {
    importRtf("lists.rtf");
    assertTrue(all("list").size() >= 1, internal());
    List<Element> items = all("item");
    assertTrue(items.size() >= 2);
    assertTrue(items.get(0).getTextContent().contains("First"));
  }

  @Test
  void tableWithMergedCells() throws Exception {
    importRtf("table.rtf");
    assertEquals(1, all("table").size(), internal());
    assertEquals(2, all("row").size());
    List<Element> cells = all("cell");
    assertEquals("A", cells.get(0).getTextContent().trim());
    assertTrue(cells.get(0).getAttributeNS("*", "colspan").length() > 0 || internal().contains("colspan=\"2\""));
  }

  @Test
  void notesBookmarksFieldsIndexAnnotations() throws Exception {
    importRtf("notes.rtf");
    String doc = internal();
    assertTrue(doc.contains("Foot note text."), doc);
    assertTrue(doc.contains("End note text."));
    assertTrue(all("target").size() >= 1);
    assertTrue(doc.contains("http://example.com/"));
    assertTrue(doc.contains("Term"));
    assertTrue(doc.contains("Note"));
  }

  @Test
  void picturesAreWrittenAsFiles() throws Exception {
    importRtf("pictures.rtf");
    List<Element> images = all("image");
    assertTrue(images.size() >= 3, internal());
    String[] files = tmp.toFile().list();
    assertTrue(files != null && files.length >= 3);
  }

  @Test
  void malformedRtfIsReported() throws Exception {
    importRtf("malformed.rtf");
    assertTrue(importer.getLogEventCollector().size() > 0);
  }

  static int count(Node n, String name) {
    return ((Element) n).getElementsByTagNameNS("*", name).getLength();
  }
}
