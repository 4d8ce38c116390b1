package de.lanrovia.upcast.modules.impl;

import static org.junit.jupiter.api.Assertions.assertTrue;

import de.lanrovia.upcast.Pipeline;
import de.lanrovia.upcast.UpcastEngine;
import de.lanrovia.upcast.modules.ModuleBase;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The RTF export run on a pipeline as the pipeline runs it (init, action, cleanup), behind the
 * license check.
 */
class RTFExporterTest {

  @TempDir
  Path tmp;

  @BeforeAll
  static void headless() {
    System.setProperty("java.awt.headless", "true");
  }

  static String res(String name) {
    return new File("src/test/resources/rtfexport/" + name).getAbsolutePath();
  }

  String export(String source, Object... params) throws Exception {
    Pipeline p = new Pipeline(UpcastEngine.getApplicationObject(), null, ModuleBase.ExecutionEnvironment.API, "test", null);
    RTFExporter m = new RTFExporter(p);
    p.addModule(m, "rtfe");
    File out = tmp.resolve("out.rtf").toFile();
    m.setParameter("SourceFile", res(source));
    m.setParameter("DestinationFile", out.getAbsolutePath());
    for (int i = 0; i < params.length; i += 2) m.setParameter((String) params[i], params[i + 1]);
    m.init();
    try {
      m.performAction();
    } finally {
      m.cleanup();
    }
    return new String(Files.readAllBytes(out.toPath()), "ISO-8859-1");
  }

  @Test
  void xmlToRtf() throws Exception {
    String rtf = export("sample.xml");
    System.out.println(rtf);
    assertTrue(rtf.startsWith("{\\rtf1"));
  }
}
