package de.lanrovia.upcast.modules.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.lanrovia.upcast.Pipeline;
import de.lanrovia.upcast.UpcastEngine;
import de.lanrovia.upcast.core.ComponentCore;
import de.lanrovia.upcast.core.UpcastDocument;
import de.lanrovia.upcast.modules.ModuleBase;
import de.lanrovia.upcast.rtf.RTFStyle;
import de.lanrovia.util.style.CSSProperties;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.StringWriter;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The RTF import run on a pipeline as the pipeline runs a module (init, reset, action, cleanup),
 * behind the license check; one small RTF file per feature group, checked in the internal
 * document.
 */
class RTFImporterTest {

  @TempDir
  Path tmp;

  Pipeline p;
  RTFImporter importer;
  String log;

  @BeforeAll
  static void headless() {
    System.setProperty("java.awt.headless", "true");
  }

  /** imports the test file with the given parameter name/value pairs; the module's log is kept in 'log' */
  ComponentCore.ActionResult importRtf(String name, String... params) throws Exception {
    File f = new File(getClass().getResource("/rtfimport/" + name).toURI());
    p = new Pipeline(UpcastEngine.getApplicationObject(), null, ModuleBase.ExecutionEnvironment.API, "test", null);
    importer = new RTFImporter(p);
    p.addModule(importer, "rtfi");
    importer.setParameter("SourceFile", f.getAbsolutePath());
    importer.setParameter("TemporaryItemsFolder", tmp.toString() + "/");
    for (int i = 0; i < params.length; i += 2) importer.setParameter(params[i], params[i + 1]);
    importer.init();
    try {
      importer.reset();
      return importer.performAction();
    } finally {
      log = importer.getLogEventCollector().getAsString();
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

  String internal() throws Exception {
    StringWriter w = new StringWriter();
    TransformerFactory.newInstance().newTransformer().transform(new DOMSource(p.getDomDocument()), new StreamResult(w));
    return w.toString();
  }

  RTFStyle style(Element e) {
    return p.getUpcastDocument().getXNode(e).getCharacterStyle();
  }

  @Test
  void paragraphsStylesFontsAndCharacters() throws Exception {
    assertEquals(ComponentCore.ActionResult.CONTINUE, importRtf("paragraphs.rtf"));
    List<Element> pars = all("par");
    Element heading = pars.get(0), body = pars.get(1);
    assertEquals("Heading One", heading.getTextContent());
    assertEquals("heading 1", UpcastDocument.getInternalAttribute(heading, "rawclass"));
    assertEquals(0, p.getUpcastDocument().getXNode(heading).getParagraphStyle().getOutlineLevel());
    // runs formatted apart from the paragraph style are inlines holding the difference
    List<Element> inlines = all("inline");
    assertEquals("bold", inlines.get(0).getTextContent());
    assertTrue(style(inlines.get(0)).getBoolean(style(inlines.get(0)).getCharacterMap(), "_CHRbold"));
    assertEquals(1, style(inlines.get(3)).getInt(style(inlines.get(3)).getCharacterMap(), "_CHRfont"));
    assertEquals("#ff0000", style(inlines.get(4)).getString(style(inlines.get(4)).getCharacterMap(), "color").toLowerCase());
    assertEquals("Emphasis", UpcastDocument.getInternalAttribute(inlines.get(5), "rawclass"));
    // code page text (hex 80 is the euro sign in 1252) after a skipped unknown ignorable
    // destination, unicode with its fallback skipped, special characters
    assertTrue(body.getTextContent().endsWith(" \u20ac \u20ac a\u2014b\tc"), body.getTextContent());
    // document info, header, page break, sections
    assertTrue(internal().contains("Sample Title"));
    assertEquals("Head text", all("pageheader").get(0).getTextContent());
    assertEquals(1, all("pagebreak").size());
    assertEquals(2, all("part").size());
  }

  @Test
  void listsFromListTableAndParagraphNumbering() throws Exception {
    importRtf("lists.rtf");
    List<Element> lists = all("list"), items = all("item");
    assertEquals(2, lists.size(), internal());
    assertEquals(3, items.size());
    assertEquals("First", items.get(0).getTextContent());
    assertEquals("2.\t", UpcastDocument.getInternalAttribute(items.get(1), "numberingtext"));
    assertEquals("Bullet", items.get(2).getTextContent());
  }

  @Test
  void symbolBulletsHoistedFormattingLanguageAndListBeforeTable() throws Exception {
    // a Symbol bullet as unicode -3913 in the level text and a SYMBOL 61623 field; a list
    // item with an empty label text directly followed by a table
    assertEquals(ComponentCore.ActionResult.CONTINUE, importRtf("symbolsandhoisting.rtf"), log);
    List<Element> pars = all("par");
    RTFStyle bullet = p.getUpcastDocument().getXNode(pars.get(1)).getParagraphStyle();
    assertEquals("\u2022", bullet.getString(bullet.getParagraphMap(), CSSProperties.translateToName(218)));
    assertEquals("A \u2022 B", pars.get(2).getTextContent());
    // bold over the whole paragraph goes onto the paragraph, without an inline
    assertEquals(0, pars.get(0).getElementsByTagNameNS("*", "inline").getLength(), internal());
    assertTrue(style(pars.get(0)).getBoolean(style(pars.get(0)).getCharacterMap(), "_CHRbold"));
    assertEquals("C", all("cell").get(0).getTextContent());
    // xml:lang on the document and where the language differs only
    Element last = pars.get(pars.size() - 1);
    assertEquals("Ende", last.getTextContent());
    for (Element par : pars) assertEquals(par == last ? "de-DE" : "", par.getAttribute("xml:lang"));
    assertEquals("en-US", p.getDomDocument().getDocumentElement().getAttribute("xml:lang"));
    // flattened lists with serialized markers
    assertEquals(ComponentCore.ActionResult.CONTINUE,
        importRtf("symbolsandhoisting.rtf", "FlattenListStructures", "true", "FlattenListOptions", "serializemarkers"), log);
    assertEquals(0, all("list").size());
    assertEquals("\u2022\t", all("inline").get(0).getTextContent());
    assertEquals("listmarker", UpcastDocument.getInternalAttribute(all("inline").get(0), "type"));
  }

  @Test
  void twoByteCodePageAndSymbolUnicode() throws Exception {
    // Shift-JIS bytes whose trail byte is below 0x80, written as \'hh or as a letter; a Symbol
    // character written as a byte and as the u keyword
    importRtf("codepages.rtf");
    List<Element> pars = all("par");
    for (int i = 0; i < 3; i++) assertEquals("ABC".charAt(i) + ":\u30c6\u30ad", pars.get(i).getTextContent());
    assertEquals("D:\u2022 and \u2022", pars.get(3).getTextContent());
  }

  @Test
  void tableWithMergedCells() throws Exception {
    importRtf("table.rtf");
    assertEquals(1, all("table").size(), internal());
    assertEquals(2, all("row").size());
    Element first = all("cell").get(0);
    assertEquals("A", first.getTextContent());
    assertEquals("2", UpcastDocument.getInternalAttribute(first, "colspan"));
  }

  @Test
  void tablesFromOtherWriters() throws Exception {
    // a row followed by \pard without \plain; cells not separated by \pard; a numbered list in a
    // cell, its labels read with \intbl in effect; a nested table
    assertEquals(ComponentCore.ActionResult.CONTINUE, importRtf("othertables.rtf"), log);
    List<String> cells = new ArrayList<String>();
    for (Element cell : all("cell")) cells.add(cell.getTextContent());
    assertEquals(List.of("Gamma", "Delta", "Alpha", "Beta", "Gamma", "Delta", "Alpha"), cells.subList(0, 7), internal());
    List<Element> tables = all("table"), items = all("item");
    assertEquals("Between.", tables.get(0).getNextSibling().getTextContent());
    assertEquals("After.", tables.get(1).getNextSibling().getTextContent());
    assertEquals(all("cell").get(7), items.get(1).getParentNode().getParentNode());
    assertEquals("Banana item", items.get(1).getTextContent());
    assertEquals("2.\t", UpcastDocument.getInternalAttribute(items.get(1), "numberingtext"));
    // the inner table opens the second outer cell
    assertEquals(tables.get(4), all("cell").get(9).getFirstChild());
    assertEquals(List.of("Inner 1", "Inner 2"), cells.subList(10, 12));
  }

  @Test
  void notesBookmarksFieldsIndexAndAnnotations() throws Exception {
    importRtf("notes.rtf");
    assertTrue(all("footnote").get(0).getTextContent().endsWith("Foot note text."));
    assertTrue(all("endnote").get(0).getTextContent().contains("End note text."));
    assertEquals("mark1", UpcastDocument.getInternalAttribute(all("target").get(0), "id"));
    assertEquals("http://example.com/", UpcastDocument.getInternalAttribute(all("link").get(0), "href"));
    assertEquals("mark1", UpcastDocument.getInternalAttribute(all("reference").get(0), "rawtarget"));
    assertEquals("Term", all("indextarget").get(0).getTextContent());
    assertEquals("Anne", UpcastDocument.getInternalAttribute(all("annotation").get(0), "authorname"));
  }

  @Test
  void picturesWrittenAsImageFiles() throws Exception {
    importRtf("pictures.rtf");
    List<Element> images = all("image");
    // the shape picture is used, its non-shape copy skipped
    assertEquals(3, images.size(), internal());
    for (Element image : images) assertTrue(new File(UpcastDocument.getInternalAttribute(image, "source")).isFile());
    assertTrue(UpcastDocument.getInternalAttribute(images.get(0), "source").endsWith(".png"));
    assertTrue(UpcastDocument.getInternalAttribute(images.get(1), "source").endsWith(".jpg"));
    assertTrue(UpcastDocument.getInternalAttribute(images.get(2), "source").endsWith(".wmf"));
    assertEquals("1.0in", UpcastDocument.getInternalAttribute(images.get(0), "width"));
  }

  @Test
  void malformedRtfIsReported() throws Exception {
    importRtf("malformed.rtf");
    assertTrue(log.contains("-69"), log);
  }

  @Test
  void xmlExportHoldsImportedContent() throws Exception {
    importRtf("notes.rtf");
    XMLExporter x = new XMLExporter(p);
    p.addModule(x, "xmle");
    File out = tmp.resolve("out.xml").toFile();
    x.setParameter("DestinationFile", out.getAbsolutePath());
    x.init();
    try {
      x.reset();
      x.performAction();
    } finally {
      x.cleanup();
    }
    String xml = new String(Files.readAllBytes(out.toPath()), "UTF-8");
    assertTrue(xml.contains("Foot note text.") && xml.contains("http://example.com/"), xml);
    // the table's cells carry an angle property; the file is written whole
    assertEquals(2, DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(out).getElementsByTagName("html:td").getLength(), xml);
    assertNotNull(p.getPipelineVariable("rtfimport:ImporterObject", null));
  }

  @Test
  void symbolFieldsWithBareCodeOrUnlistedFont() throws Exception {
    // a SYMBOL field holding only its code; one naming a font missing from a font table whose
    // numbers have a gap
    assertEquals(ComponentCore.ActionResult.CONTINUE, importRtf("symbolfields.rtf"), log);
    assertEquals("A \u2022 B", all("par").get(0).getTextContent());
    Element arial = all("inline").get(2);
    assertEquals("Arial text", arial.getTextContent());
    assertEquals("Arial", style(arial).getFontFamily());
  }

  @Test
  void paragraphNumberingNestsByIndent() throws Exception {
    // paragraph numbering with a hanging indent: the item indented further is a sub-item
    importRtf("pnlists.rtf");
    List<Element> items = all("item");
    assertEquals(3, items.size(), internal());
    assertEquals(items.get(0), items.get(1).getParentNode().getParentNode(), internal());
  }

  @Test
  void noteMarkerTakenFromTheTextBeforeTheNote() throws Exception {
    // no styled marker and no generated number: the character before the note is its marker
    assertEquals(ComponentCore.ActionResult.CONTINUE, importRtf("literalnote.rtf"), log);
    assertEquals("*", all("reference").get(0).getTextContent());
    assertEquals("Some text more.", all("par").get(0).getTextContent());
  }

  @Test
  void xmlExportOfLinkedImageWithUnknownHandlingValueFinishes() throws Exception {
    importRtf("literalnote.rtf");
    XMLExporter x = new XMLExporter(p);
    p.addModule(x, "xmle");
    Path out = tmp.resolve("out.xml");
    x.setParameter("DestinationFile", out.toString());
    x.setParameter("LinkedImagesHandling", "link");
    x.init();
    x.reset();
    assertTimeoutPreemptively(Duration.ofSeconds(10), () -> x.performAction());
    x.cleanup();
    assertTrue(Files.readString(out).contains("uci:specified-source=\"linked.png\""), Files.readString(out));
  }

  @Test
  void fontTableEntryWithoutNameLeavesTheOtherFontsTheirNames() throws Exception {
    // a font table entry with an empty name; the font used has a name of its own
    assertEquals(ComponentCore.ActionResult.CONTINUE, importRtf("emptyfontname.rtf"), log);
    assertEquals("Arial", style(all("par").get(0)).getFontFamily(), internal());
  }

  @Test
  void listParagraphsKeepTheirLevelNumberFormat() throws Exception {
    // a decimal level (levelnfc0) starting at 1: its paragraphs carry decimal (0), not the
    // level's counter read as a number format
    importRtf("lists.rtf");
    for (Element item : all("item").subList(0, 2)) {
      Element par = (Element) item.getElementsByTagNameNS("*", "par").item(0);
      assertEquals(0, p.getUpcastDocument().getXNode(par).getParagraphStyle().getListStyleType(), item.getTextContent());
    }
  }

  /** an embedded Acrobat object is extracted by its handler as the PDF it holds */
  @Test
  void embeddedPdfObjectIsExtractedAsPdf() throws Exception {
    POIFSFileSystem fs = new POIFSFileSystem();
    fs.getRoot().createDocument("CONTENTS", new ByteArrayInputStream("%PDF-1.4\n%%EOF\n".getBytes("US-ASCII")));
    ByteArrayOutputStream ole2 = new ByteArrayOutputStream();
    fs.writeFilesystem(ole2);
    byte[] name = "AcroExch.Document.7\0".getBytes("US-ASCII");
    ByteBuffer ole1 = ByteBuffer.allocate(24 + name.length + ole2.size()).order(ByteOrder.LITTLE_ENDIAN);
    ole1.putInt(0x501).putInt(2).putInt(name.length).put(name).putInt(0).putInt(0).putInt(ole2.size()).put(ole2.toByteArray());
    StringBuilder hex = new StringBuilder();
    for (byte b : ole1.array()) hex.append(String.format("%02x", b));
    Path rtf = Files.write(tmp.resolve("ole.rtf"), ("{\\rtf1\\ansi{\\fonttbl{\\f0 Times;}}\\pard {\\object\\objemb{\\*\\objclass AcroExch.Document.7}"
        + "{\\*\\objdata " + hex + "}}\\par}").getBytes("US-ASCII"));
    // the written file replaces the named test file as source
    importRtf("paragraphs.rtf", "SourceFile", rtf.toString(), "ObjectHandling", "extract");
    Element ext = all("extobject").get(0);
    assertEquals("application/pdf", ext.getAttributeNS(ext.getNamespaceURI(), "mimetype"));
    assertTrue(Files.readString(Path.of(ext.getAttributeNS(ext.getNamespaceURI(), "rawtarget")), StandardCharsets.ISO_8859_1).startsWith("%PDF"));
  }
}
