/*
 * Starts the web server once through its main on a free loopback port, then drives it with one
 * shared java.net.http client. The tests check the management login flow with its session cookies,
 * the rules for public files and the user file reader. get and login both build their URLs from
 * the port, so start must run before any request. The login test takes the SSID and SUUID values
 * out of the Set-Cookie headers and puts them into later paths and Cookie headers.
 */
package de.lanrovia.upcast.webserver.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.lanrovia.upcast.core.AppFacelessLayer;
import de.lanrovia.upcast.util.PipelineRunner;
import de.lanrovia.upcast.webserver.user.SimpleUserFileReader;
import de.lanrovia.upcast.webserver.user.UserStore;
import de.lanrovia.util.inout.DiskFile;

import java.io.File;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The web server started by its main on loopback, with its default assets, seen by an HTTP client. */
class ServerTest {

  /**
   * Set once by start and read by every request helper; it is static because a default-lifecycle
   * BeforeAll method must be static.
   */
  static int port;
  /**
   * A client from newHttpClient has no cookie handler, so a session reaches the server only
   * through the explicit Cookie header that get adds.
   */
  static final HttpClient client = HttpClient.newHttpClient();

  @BeforeAll
  static void start() throws Exception {
    // Binding port 0 lets the OS pick a free port; try-with-resources closes this probe socket so
    // the server can bind the same number.
    try (ServerSocket free = new ServerSocket(0)) {
      port = free.getLocalPort();
    }
    // The port goes in as the sole command-line argument, as a decimal string.
    Server.main(new String[] {"" + port});
  }

  /**
   * Sends a GET for the path on localhost and returns the body as a string; a null cookie sends no
   * Cookie header, which is how the tests act as a client without a session.
   */
  static HttpResponse<String> get(String path, String cookie) throws Exception {
    HttpRequest.Builder b = HttpRequest.newBuilder(URI.create("http://localhost:" + port + path));
    if (cookie != null)
      b.header("Cookie", cookie);
    return client.send(b.build(), HttpResponse.BodyHandlers.ofString());
  }

  /**
   * Posts the credentials as a form body to the login submit endpoint; the values are joined
   * without URL-encoding, so they must not contain '&', '=' or other characters that need
   * escaping.
   */
  static HttpResponse<String> login(String user, String password) throws Exception {
    return client.send(HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/app/management/login/submit.intern"))
        .header("Content-Type", "application/x-www-form-urlencoded")
        .POST(HttpRequest.BodyPublishers.ofString("login=" + user + "&password=" + password)).build(),
        HttpResponse.BodyHandlers.ofString());
  }

  @Test
  void managementLoginWelcomeAndInfoPages() throws Exception {
    // Without a session, the management root answers with a page whose body sends the client on to
    // the login form.
    assertTrue(get("/app/management/", null).body().contains("url=/app/management/login/login.xhtml"));
    assertTrue(get("/app/management/login/login.xhtml", null).body().contains("action=\"submit.intern\""));
    // The login directory itself, with no file name, is refused with 403.
    assertEquals(403, get("/app/management/login", null).statusCode());
    // A wrong password and an unknown user both lead to the same error page, so the response does
    // not tell which part failed.
    assertTrue(login("admin", "wrong").body().contains("url=/app/management/login/error.xhtml"));
    assertTrue(login("nobody", "admin").body().contains("url=/app/management/login/error.xhtml"));

    HttpResponse<String> ok = login("admin", "admin");
    // Each cookie value is cut to the text between the name's '=' and the first ';', so "SSID=abc;
    // Path=/" gives "abc". If the header has no ';', the regex does not match and the header is
    // left whole. If the cookie is missing, findFirst().get() throws and fails the test.
    String ssid = ok.headers().allValues("Set-Cookie").stream().filter(c -> c.startsWith("SSID=")).findFirst().get().replaceAll("SSID=([^;]*);.*", "$1");
    String suuid = ok.headers().allValues("Set-Cookie").stream().filter(c -> c.startsWith("SUUID=")).findFirst().get().replaceAll("SUUID=([^;]*);.*", "$1");
    // The SSID becomes a path segment of the welcome page, while the SUUID goes back to the server
    // only as a cookie.
    assertTrue(ok.body().contains("url=/app/management/" + ssid + "/welcome.xhtml"), ok.body());
    String welcome = get("/app/management/" + ssid + "/welcome.xhtml", "SUUID=" + suuid).body();
    assertTrue(welcome.contains("href=\"/app/management/" + ssid + "/info.intern\""), welcome);

    // session checks: the SUUID cookie must match, the ssid must exist
    assertEquals(404, get("/app/management/" + ssid + "/welcome.xhtml", null).statusCode());
    // The right path with another SUUID also gives 404, so knowing the ssid alone does not open
    // the session.
    assertEquals(404, get("/app/management/" + ssid + "/welcome.xhtml", "SUUID=suuid-other").statusCode());
    // An ssid that was never issued gets a body saying "Invalid session", not the 404 that a
    // mismatched cookie gets.
    assertTrue(get("/app/management/ssid-0000/welcome.xhtml", null).body().contains("Invalid session"));

    // the info page lists the running pipelines
    PipelineRunner running = new PipelineRunner(AppFacelessLayer.applicationInstanceSingleton, null,
        new DiskFile(new File(getClass().getResource("/starts/xslt.ucdoc").toURI()).getPath()), null, null);
    // The key "test" makes the pipeline built from the xslt.ucdoc resource visible to the info
    // page; the finally block removes it even when the assertion fails, so the shared singleton is
    // left as it was found.
    AppFacelessLayer.applicationInstanceSingleton.registerPipelineObject("test", running);
    try {
      // The pipeline is expected under the name xslt, which matches the resource file name, not
      // the registration key "test".
      String info = get("/app/management/" + ssid + "/info.intern", "SUUID=" + suuid).body();
      assertTrue(info.contains("<p>name:xslt</p>"), info);
    } finally {
      AppFacelessLayer.applicationInstanceSingleton.unregisterPipelineObject("test");
    }
  }

  @Test
  void publicFilesAndRefusedPaths() throws Exception {
    // index.html under /public is served with 200, and its body links into the management area.
    HttpResponse<String> page = get("/public/index.html", null);
    assertEquals(200, page.statusCode());
    assertTrue(page.body().contains("/app/management/"));
    // A name starting with '_' and a name without an extension are refused with 403; the .exe
    // extension and a path climbing out with ".." both give 404 instead.
    assertEquals(403, get("/public/_index.html", null).statusCode());
    assertEquals(403, get("/public/index", null).statusCode());
    assertEquals(404, get("/public/index.exe", null).statusCode());
    assertEquals(404, get("/public/../../etc/passwd.html", null).statusCode());
    // Under /app, an unknown second segment gives an "Unknown request class" body, and a pipeline
    // path with an unknown ssid gives "No session".
    assertTrue(get("/app/other", null).body().contains("Unknown request class"));
    assertTrue(get("/app/pipeline/ssid-0000/x.html", null).body().contains("No session"));
  }

  @Test
  void userFileTakesFourFieldLinesWithAKnownRole(@TempDir Path tmp) throws Exception {
    Path file = tmp.resolve("passwd.spw");
    // Colon-separated lines: only "bob:pw:Bob B:user" has four fields and a role the test treats
    // as known. The comment line, the three-field line, the KING role and the five-field line are
    // all expected to be dropped.
    Files.writeString(file, "# comment\nbob:pw:Bob B:user\nfour:a:b\neve:pw:Eve:KING\nx:pw:X:admin:more\n");
    UserStore users = new SimpleUserFileReader(file.toString(), AppFacelessLayer.gLogger);
    assertTrue(users.hasUser("bob"));
    // The password check is case-sensitive: "pw" matches and "PW" does not.
    assertTrue(users.getUser("bob").checkPassword("pw"));
    assertFalse(users.getUser("bob").checkPassword("PW"));
    assertFalse(users.hasUser("four"));
    assertFalse(users.hasUser("eve"));
    assertFalse(users.hasUser("x"));
    // The comment line is not stored under its own text either.
    assertFalse(users.hasUser("# comment"));
  }
}
