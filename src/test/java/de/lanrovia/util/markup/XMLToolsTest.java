/*
 * Checks XMLTools validation against a DTD, an XML Schema and a RELAX NG compact schema,
 * TransformationRunner with extension functions on three XSLT engines, unique names for result
 * documents, and EntityReplacer. Validation problems go to a SAX handler that collects error
 * messages, while documents that are not well formed throw instead. Input documents and some
 * stylesheets are built in memory, with system IDs chosen so that relative references resolve.
 */
package de.lanrovia.util.markup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.lanrovia.upcast.upl.prg.UplException;
import de.lanrovia.upcast.upl.val.UPLId;
import de.lanrovia.upcast.upl.val.UPLString;
import de.lanrovia.util.inout.InputProxy;
import de.lanrovia.util.inout.OutputProxy;
import de.lanrovia.util.log.StaticLogger;

import java.io.StringReader;
import java.io.StringWriter;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/** validation and XSLT with the extension functions on the three engines */
class XMLToolsTest {

  /** collects the problems a validation reports */
  static class Problems extends DefaultHandler {
    /**
     * Only error() is overridden, so fatal parse errors still throw through DefaultHandler's
     * default behaviour.
     */
    List<String> messages = new ArrayList<String>();
    @Override public void error(SAXParseException e) { messages.add(e.getMessage()); }
  }

  static InputProxy source(String xml) {
    // The system ID points at the note.xsd resource, so the relative schema location 'note.xsd'
    // resolves next to it.
    return new InputProxy(new StringReader(xml), XMLToolsTest.class.getResource("/util/note.xsd").toString());
  }

  static List<String> validate(String kind, String xml) throws Exception {
    Problems problems = new Problems();
    XMLProcessingConfiguration cfg = new XMLProcessingConfiguration(problems);
    if (kind.equals("dtd")) {
      // The inline DTD allows a note with exactly one to element.
      XMLTools.validateAgainstDTD(cfg, source("<!DOCTYPE note [<!ELEMENT note (to)><!ELEMENT to (#PCDATA)>]>" + xml));
    } else if (kind.equals("xsd")) {
      // The schema location is added by replacing "<note>", which depends on the root tag being
      // written exactly that way.
      XMLTools.validateAgainstXMLSchema(cfg, source(xml.replace("<note>",
          "<note xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xsi:noNamespaceSchemaLocation='note.xsd'>")));
    } else {
      String rnc = "element note { element to { text } }";
      // The compact schema is read from a string under a made-up system ID.
      XMLTools.validateAgainstRelaxNG(cfg, source(xml), new InputProxy(new StringReader(rnc), "mem:note.rnc"), true);
    }
    return problems.messages;
  }

  @ParameterizedTest
  @CsvSource({"dtd", "xsd", "rng"})
  void validatesValidAndInvalidDocuments(String kind) throws Exception {
    assertEquals(List.of(), validate(kind, "<note><to>x</to></note>"));
    // from in place of to breaks every schema, so at least one problem is reported.
    assertTrue(validate(kind, "<note><from>x</from></note>").size() > 0, kind);
    // a broken document is thrown, not reported
    assertThrows(SAXParseException.class, () -> validate(kind, "<note><to>x</note>"));
  }

  @ParameterizedTest
  @CsvSource({"xalan, xalan://", "saxon, java:", "saxon6, java:"})
  void runsExtensionFunctionsFromStylesheets(String engine, String namespaceForm) throws Exception {
    URL sheetUrl = getClass().getResource("/util/ext.xsl");
    String sheet = new String(sheetUrl.openStream().readAllBytes(), StandardCharsets.UTF_8)
        .replace("EXT:", namespaceForm);
    ArrayList<InputProxy> sheets = new ArrayList<InputProxy>();
    sheets.add(new InputProxy(new StringReader(sheet), sheetUrl.toString()));
    HashMap<String, Object> params = new HashMap<String, Object>();
    params.put("unit", "pt");
    StringWriter result = new StringWriter();
    new TransformationRunner(new InputProxy(new StringReader("<len>1in</len>")), sheets, params,
        new OutputProxy(result), engine, new XMLProcessingConfiguration(), null, StaticLogger.getLogger()).run();
    // 72 is 1in converted to the unit parameter pt; the rest comes from ext.xsl.
    assertEquals("72|_1_a", result.toString());
  }

  /** result documents with unique names for one file: the first of a run is kept, and each run writes it anew */
  @Test
  void uniqueResultNamesKeepTheFirstResultOfEachRun(@TempDir Path tmp) throws Exception {
    // Both result documents ask for a unique name built from the same base file.
    String url = "ext:generateUniqueResultURL(\"" + tmp.resolve("part.txt").toUri() + "\")";
    String sheet = "<xsl:stylesheet version='2.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'"
        + " xmlns:ext='java:de.lanrovia.util.xslt.ExtensionFunctions'><xsl:param name='run'/><xsl:template match='/'>"
        + "<xsl:result-document href='{" + url + "}' method='text'>first <xsl:value-of select='$run'/></xsl:result-document>"
        + "<xsl:result-document href='{" + url + "}' method='text'>second</xsl:result-document><x/></xsl:template></xsl:stylesheet>";
    // Two runs on the same folder show what happens when a run repeats.
    for (String run : new String[] {"1", "2"}) {
      ArrayList<InputProxy> sheets = new ArrayList<InputProxy>();
      sheets.add(new InputProxy(new StringReader(sheet), tmp.resolve("s.xsl").toUri().toString()));
      HashMap<String, Object> params = new HashMap<String, Object>();
      params.put("run", run);
      new TransformationRunner(new InputProxy(new StringReader("<a/>")), sheets, params, new OutputProxy(new StringWriter()),
          "saxon", new XMLProcessingConfiguration(), null, StaticLogger.getLogger()).run();
      // Each run leaves "first" with its own run number in the base file, so the first result wins
      // and the next run overwrites it.
      assertEquals("first " + run, Files.readString(tmp.resolve("part.txt")));
    }
  }

  /** the UPL entity replacement with the built-in table reports a missing input file */
  @Test
  void entityReplacementReportsAMissingInputFile(@TempDir Path tmp) {
    // The input file does not exist, so the replacement fails with a UplException.
    assertThrows(UplException.class, () -> EntityReplacer.replaceEntities(new UPLString(tmp.resolve("missing.html").toString()),
        new UPLString("UTF-8"), new UPLString(tmp.resolve("out.txt").toString()), new UPLString("UTF-8")));
  }

  /** the entity replacement with a map writes a character beyond U+FFFF whole */
  @Test
  void entityReplacementWritesCharactersBeyondTheBasicPlane(@TempDir Path tmp) throws Exception {
    Path in = Files.writeString(tmp.resolve("in.html"), "&Afr; A");
    // The map line ties code point 0x1D504 to the entity &Afr;.
    Path map = Files.writeString(tmp.resolve("map.txt"), "0x1D504=\"&Afr;\"\n");
    Path out = tmp.resolve("out.txt");
    EntityReplacer.replaceEntitiesConfigurable(new UPLString(in.toString()), new UPLString("UTF-8"), new UPLString(out.toString()),
        new UPLString("UTF-8"), new UPLString(map.toString()), new UPLId("character"));
    // The character is written as one surrogate pair, and the output ends with a newline.
    assertEquals("\uD835\uDD04 A\n", Files.readString(out));
  }
}
