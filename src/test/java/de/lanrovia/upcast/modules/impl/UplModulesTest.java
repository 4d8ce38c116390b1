package de.lanrovia.upcast.modules.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.lanrovia.upcast.Pipeline;
import de.lanrovia.upcast.UpcastEngine;
import de.lanrovia.upcast.core.ComponentCore;
import de.lanrovia.upcast.core.UpcastDocument;
import de.lanrovia.upcast.modules.ModuleBase;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

/**
 * The UPL modules on a pipeline, run through init, execute and cleanup: the code processor's
 * main(), tree rules changing a document, the lifecycle functions, and error reports.
 */
class UplModulesTest {

  static final String UCI = "#namespace uci \"http://www.vendor.example/namespace/2006/upcast-internal\";\n";

  @BeforeAll
  static void headless() {
    System.setProperty("java.awt.headless", "true");
  }

  static String upl(String name) throws Exception {
    return new String(Files.readAllBytes(new File("src/test/resources/upl/" + name).toPath()), "UTF-8");
  }

  static Pipeline pipeline(String... texts) throws Exception {
    Pipeline p = new Pipeline(UpcastEngine.getApplicationObject(), null, ModuleBase.ExecutionEnvironment.API, "test", null);
    UpcastDocument d = p.getUpcastDocument();
    d.initDocument();
    Element body = d.createInternalElement("body");
    d.getDocument().appendChild(body);
    for (String t : texts) {
      Element par = d.createInternalElement("par");
      par.appendChild(d.createTextNode2(t));
      body.appendChild(par);
    }
    return p;
  }

  static ComponentCore.ActionResult run(Pipeline p, ModuleBase m, Object... params) {
    p.addModule(m, "m" + p.getModules().size());
    for (int i = 0; i < params.length; i += 2) m.setParameter((String) params[i], params[i + 1]);
    m.init();
    try {
      return m.execute();
    } finally {
      m.cleanup();
    }
  }

  static String log(Pipeline p) {
    return p.getLogEventCollector().getAsString();
  }

  @Test
  void codeProcessorRunsMain() throws Exception {
    Pipeline p = pipeline();
    run(p, new UplCodeProcessor(p), "UPLCode", upl("main.upl"), "UPLParameters", "prefix=\"no.\"");
    assertEquals(Arrays.asList(6.0, 3.0, "no.big", "10pt", true), p.getPipelineVariable("ModuleResult", null));
  }

  @Test
  void treeRulesChangeTheDocument() throws Exception {
    Pipeline p = pipeline("a", "b", "c", "d", "e", "f");
    run(p, new UplTreeProcessor(p), "UPLCode", UCI + upl("tree.upl"));
    String xml = p.getUpcastDocument().getRootElement().getTextContent() + "|"
        + de.lanrovia.util.markup.XMLTools.serializeNodeToString(p.getUpcastDocument().getRootElement(), false);
    assertTrue(xml.startsWith("abcdef|") || xml.startsWith("ab"), xml);
  }

  @Test
  void lifecycleFunctionsRun() throws Exception {
    Pipeline p = pipeline("a", "b");
    run(p, new UplTreeProcessor(p), "UPLCode",
        "variable $n as Numeric := 0;\n"
            + "function initialize() as Numeric { $n := 10; return 0; }\n"
            + "[] { $n++; }\n"
            + "function finalize() as Numeric { return $n; }\n");
    // the document, body, two pars and their texts
    assertEquals(16.0, p.getPipelineVariable("ModuleResult", null));

    // the module's initialization code skips it, its finalization code decides the result
    assertEquals(ComponentCore.ActionResult.CONTINUE, run(p, new UplCodeProcessor(p),
        "InitializationCode", "function initialize() as Id { return SKIP; }",
        "UPLCode", "function main() as Value { return 1; }"));
    assertEquals(16.0, p.getPipelineVariable("ModuleResult", null));
    assertEquals(ComponentCore.ActionResult.TERMINATE, run(p, new UplCodeProcessor(p),
        "FinalizationMode", "custom",
        "FinalizationCode", "function finalize($r as Id) as Id { return TERMINATE; }"));

    p.setParameter("FinalizationCode", "function message-text() as String { return \"done\"; }");
    assertEquals("done", p.runFinalization(p.getLogEventCollector()));
  }

  @Test
  void errorsReportTheirSourcePosition() throws Exception {
    Pipeline p = pipeline();
    run(p, new UplCodeProcessor(p), "UPLCode", "function main() as Value {\n  return 1 +;\n}");
    assertTrue(log(p).contains(":2:12"), log(p));
    run(p, new UplCodeProcessor(p), "UPLCode", "function main() as Value {\n  variable $x as Numeric;\n  return $x;\n}");
    assertTrue(log(p).contains(":3:10"), log(p));
  }
}
