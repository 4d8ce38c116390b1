/*
 * Starts the XML-RPC service in-process on a free port, then takes one pipeline through create,
 * set parameter, query, run and discard using hand-built methodCall requests. call() posts each
 * request and reduces the response with regular expressions. The result is either the first
 * value's text or "fault", the code and the fault string. The port is chosen before main starts
 * and handed over in a system property.
 */
package de.lanrovia.upcast.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** The XML-RPC service as a client sees it: started by its main, called over HTTP. */
class UpcastServiceTest {

  /**
   * Set by the test before the service starts, and read by call() for each request.
   */
  static int port;

  /** calls UpcastService.method with string arguments; returns the value, or "fault <code>" */
  static String call(String method, String... args) throws Exception {
    StringBuilder body = new StringBuilder("<?xml version=\"1.0\"?><methodCall><methodName>UpcastService." + method
        + "</methodName><params>");
    for (String arg : args)
      body.append("<param><value><string>").append(arg).append("</string></value></param>");
    body.append("</params></methodCall>");
    HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + port + "/").openConnection();
    c.setDoOutput(true);
    c.setRequestProperty("Content-Type", "text/xml");
    try (OutputStream out = c.getOutputStream()) {
      out.write(body.toString().getBytes(StandardCharsets.UTF_8));
    }
    String answer = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    // Faults are checked first; the fault string is taken by replacing the whole answer with the
    // text following faultString.
    Matcher fault = Pattern.compile("faultCode</name><value><i4>(-?\\d+)").matcher(answer);
    if (fault.find())
      return "fault " + fault.group(1) + " " + answer.replaceAll("(?s).*faultString</name><value>([^<]*).*", "$1");
    // Skips at most one type tag, e.g. <value><i4>1 gives "1" and <value>abc gives "abc".
    Matcher value = Pattern.compile("<value>(?:<[a-z0-9]+>)?([^<]*)").matcher(answer);
    return value.find() ? value.group(1) : answer;
  }

  @Test
  void clientCreatesSetsQueriesRunsAndDiscardsAPipeline() throws Exception {
    // Binding to port 0 gets a free port, and the socket is closed again so the service can bind
    // that port.
    try (ServerSocket free = new ServerSocket(0)) {
      port = free.getLocalPort();
    }
    // Must be set before main runs, which starts the service.
    System.setProperty("de.lanrovia.upcast.service.port", "" + port);
    UpcastService.main(new String[0]);

    String ucdoc = new File(getClass().getResource("/starts/xslt.ucdoc").toURI()).getPath();
    String uuid = call("createPipeline", ucdoc);
    assertTrue(uuid.matches("[0-9a-f-]{36}"), uuid);
    assertEquals("1", call("setPipelineParameter", uuid, "Out", "never.xml"));
    assertEquals("2094", call("getEnvironmentValue", uuid, "de.lanrovia.upcast.build"));
    // the parameters pass their check, and as no license verifies, the run stops at the license check
    String run = call("runPipeline", uuid);
    assertTrue(run.startsWith("fault -15") && !run.contains("parameter"), run);
    assertEquals("1", call("discardPipeline", uuid));
    // A discarded id no longer runs and answers with fault -167.
    assertTrue(call("runPipeline", uuid).startsWith("fault -167"));
    // A missing ucdoc path fails creation with fault -81.
    assertTrue(call("createPipeline", ucdoc + ".missing").startsWith("fault -81"));

    String other = call("createPipeline", ucdoc);
    call("setPipelineParameter", other, "Undefined", "x");
    // The name of the undefined parameter appears in the answer to the run.
    assertTrue(call("runPipeline", other).contains("'Undefined'"));
  }
}
