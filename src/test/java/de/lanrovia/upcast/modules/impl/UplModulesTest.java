/*
 * Builds pipelines holding a small internal document and runs UPL code on them through the code
 * and tree processor modules. Results are checked through the ModuleResult pipeline variable, the
 * changed tree, or the log text. pipeline() creates a body of par elements, and run() adds a
 * module and drives it through init, reset, performAction and cleanup. shape() flattens a subtree
 * into a string for comparison. TestPipeline opens up the pipeline's initialization result, so
 * initialization and finalization code can be checked without running a module.
 */
package de.lanrovia.upcast.modules.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.lanrovia.upcast.Pipeline;
import de.lanrovia.upcast.UpcastEngine;
import de.lanrovia.upcast.core.ComponentCore;
import de.lanrovia.upcast.core.UpcastDocument;
import de.lanrovia.upcast.modules.ModuleBase;
import de.lanrovia.upcast.upl.util.UPLRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The UPL modules on a pipeline, run through init, execute and cleanup: the code processor's
 * main(), tree rules changing a document, the lifecycle functions, and error reports.
 */
class UplModulesTest {

  /**
   * Prepended to tree.upl so that script can use the uci prefix; the trailing newline keeps the
   * script's first line separate.
   */
  static final String UCI = "#namespace uci \"http://www.vendor.example/namespace/2006/upcast-internal\";\n";

  @BeforeAll
  static void headless() {
    System.setProperty("java.awt.headless", "true");
  }

  static String upl(String name) throws Exception {
    // Reads /upl/name as UTF-8; a missing resource makes getResource return null, and toURI then
    // throws NullPointerException.
    return new String(Files.readAllBytes(Paths.get(UplModulesTest.class.getResource("/upl/" + name).toURI())), "UTF-8");
  }

  static Pipeline pipeline(String... texts) throws Exception {
    Pipeline p = new Pipeline(UpcastEngine.getApplicationObject(), null, ModuleBase.ExecutionEnvironment.API, "test", null);
    UpcastDocument d = p.getUpcastDocument();
    // The document must be initialized before internal elements can be created and appended.
    d.initDocument();
    Element body = d.createInternalElement("body");
    d.getDocument().appendChild(body);
    // Each text becomes one par under body, e.g. pipeline("a", "b") yields body(par(a) par(b)).
    for (String t : texts) {
      Element par = d.createInternalElement("par");
      par.appendChild(d.createTextNode(t));
      body.appendChild(par);
    }
    return p;
  }

  /** a module run as the pipeline runs it, behind the license check: init, reset, action, cleanup */
  static String run(Pipeline p, ModuleBase m, Object... params) {
    // Naming by the current module count gives m0, m1 and so on, so several runs on one pipeline
    // get distinct names.
    p.addModule(m, "m" + p.getModules().size());
    for (int i = 0; i < params.length; i += 2) m.setParameter((String) params[i], params[i + 1]);
    m.init();
    try {
      m.reset();
      // performAction is called on the concrete type; any module that is neither of the two
      // processors fails with ClassCastException.
      if (m instanceof UplTreeProcessor) ((UplTreeProcessor) m).performAction();
      else ((UplCodeProcessor) m).performAction();
      // The log string is captured before the finally block runs cleanup.
      return m.getLogEventCollector().getAsString();
    } finally {
      m.cleanup();
    }
  }

  /** reaches the pipeline's own initialization code, which a licensed run calls first */
  static class TestPipeline extends Pipeline {
    TestPipeline() throws Exception {
      super(UpcastEngine.getApplicationObject(), null, ModuleBase.ExecutionEnvironment.API, "test", null);
    }

    /**
     * Lets the test call getInitializationResult from its own package.
     */
    InitializationResult initialization() {
      return getInitializationResult();
    }
  }

  @Test
  void codeProcessorRunsMain() throws Exception {
    Pipeline p = pipeline();
    run(p, new UplCodeProcessor(p), "UPLCode", upl("main.upl"), "UPLParameters", "prefix=\"no.\"");
    // Numeric results come back as Double (6.0, 3.0), and "no.big" shows the prefix parameter
    // applied.
    assertEquals(Arrays.asList(6.0, 3.0, "no.big", "10pt", true), p.getPipelineVariable("ModuleResult", null));
  }

  /** the children of an element: name, t:seen/t:renamed attributes and text */
  static String shape(Element e) {
    // Writes each element as local name, then its t:seen and t:renamed values (empty when absent),
    // then its children or text in parentheses; text nodes are quoted. E.g. a par with seen "yes"
    // and text f gives "paryes(f) ".
    StringBuilder s = new StringBuilder();
    for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n instanceof Element) {
        Element c = (Element) n;
        s.append(c.getLocalName()).append(c.getAttributeNS("urn:t", "seen")).append(c.getAttributeNS("urn:t", "renamed"));
        // Recursion happens only when the first child is an element; a child that starts with text
        // is reduced to its whole text content.
        s.append("(").append(c.getFirstChild() instanceof Element ? shape(c) : c.getTextContent()).append(") ");
      } else {
        s.append("'").append(n.getTextContent()).append("' ");
      }
    }
    return s.toString();
  }

  @Test
  void treeRulesChangeTheDocument() throws Exception {
    Pipeline p = pipeline("a", "b", "c", "d", "e", "f");
    run(p, new UplTreeProcessor(p), "UPLCode", UCI + upl("tree.upl"));
    Element body = p.getUpcastDocument().getRootElement();
    // Removing ".0" lets both "6" and "6.0" pass as the count of six pars.
    assertEquals("6", body.getAttributeNS("urn:t", "pars").replace(".0", ""));
    // The tree rules must leave t:pars as the only attribute on body.
    assertEquals(1, body.getAttributes().getLength());
    // e deleted, a renamed (the jump skips the next rule), c unwrapped, the walk stops after d
    assertEquals("group(paryes(f) ) first1(a) paryes(b) 'c' paryes(d) new() ", shape(body));
  }

  @Test
  void noteMarkerScriptsRemoveTheMarkerFromTheContent() throws Exception {
    Pipeline p = pipeline();
    UplTreeProcessor m = new UplTreeProcessor(p);
    // Added to the pipeline but never run; it only supplies the module and logger that UPLRunner
    // needs.
    p.addModule(m, "m");
    UpcastDocument d = p.getUpcastDocument();
    Element note = d.createInternalElement("footnote"), ref = d.createInternalElement("reference");
    Element content = d.createInternalElement("content"), par = d.createInternalElement("par");
    Element marker = d.createInternalElement("inline");
    // Builds footnote(reference("*)"), content(par(inline("*)"), "  Note text"))).
    d.getRootElement().appendChild(note);
    note.appendChild(ref).appendChild(d.createTextNode("*)"));
    note.appendChild(content).appendChild(par).appendChild(marker).appendChild(d.createTextNode("*)"));
    par.appendChild(d.createTextNode("  Note text"));
    // The three step scripts are included from the jar, numbered 1 to 3, and each is run on the
    // note node in turn.
    for (int i = 1; i <= 3; i++) {
      UPLRunner.runOnNode(m, m.getLogger(), "#include( source:\"jar:!/de/lanrovia/upcast/resources/upl/removeNoteMarkerByContent/step"
          + i + ".upl\" encoding:\"UTF-8\" );", note, false, false);
    }
    // After the steps, the marker inline and the leading spaces are gone from the content, while
    // the reference keeps its text.
    assertEquals("par(Note text) ", shape(content));
    assertEquals("*)", ref.getTextContent());
  }

  @Test
  void lifecycleFunctionsRun() throws Exception {
    Pipeline p = pipeline("a", "b");
    // initialize() sets $n to 10 before the walk, so the expected 15.0 is 10 plus one increment
    // for each of the five visited nodes.
    run(p, new UplTreeProcessor(p), "UPLCode",
        "variable $n as Numeric := 0;\n"
            + "function initialize() as Numeric { $n := 10; return 0; }\n"
            + "[] { $n++; }\n"
            + "function finalize() as Numeric { return $n; }\n");
    // body, two pars and their texts
    assertEquals(15.0, p.getPipelineVariable("ModuleResult", null));
    // a true initialize() skips the tree
    run(p, new UplTreeProcessor(p), "UPLCode",
        "variable $n as Numeric := 0;\n"
            + "function initialize() as Numeric { return 1; }\n"
            + "[] { $n++; }\n"
            + "function finalize() as Numeric { return $n; }\n");
    // initialize() returns 1 here, so the rule never fires, $n stays 0 and finalize returns it.
    assertEquals(0.0, p.getPipelineVariable("ModuleResult", null));

    TestPipeline tp = new TestPipeline();
    tp.setParameter("InitializationCode", "function initialize() as Id { return SKIP; }");
    // Initialization code that returns SKIP makes the pipeline's initialization result SKIP.
    assertEquals(ComponentCore.InitializationResult.SKIP, tp.initialization());
    tp.setParameter("FinalizationCode", "function message-text() as String { return \"done\"; }");
    // runFinalization returns the text that message-text() yields.
    assertEquals("done", tp.runFinalization(tp.getLogEventCollector()));
  }

  @Test
  void errorsReportTheirSourcePosition() throws Exception {
    Pipeline p = pipeline();
    String log = run(p, new UplCodeProcessor(p), "UPLCode", "function main() as Value {\n  return 1 +;\n}");
    assertTrue(log.contains(":2:13:"), log);
    log = run(p, new UplCodeProcessor(p), "UPLCode", "function main() as Value {\n  variable $x as Numeric;\n  return $x;\n}");
    assertTrue(log.contains(":3:10: The parameter/variable 'x' has not yet a value"), log);
  }
}
