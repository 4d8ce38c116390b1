/*
 * Runs PathConverter in a child JVM to check its output file and exit codes, and calls
 * UnitConverter, RomanNumeral, NumberParser and Utility directly. Each expected value shows a
 * conversion or parsing rule through a small worked input.
 */
package de.lanrovia.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.lanrovia.util.numbering.NumberParser;

/** PathConverter as run from the command line; unit and number format rules */
class UtilProgramsTest {

  static int run(Class<?> main, String... args) throws Exception {
    // The child uses the java binary under java.home and the test's own class path, so it loads
    // the same classes as the test.
    List<String> cmd = new ArrayList<String>(Arrays.asList(
        System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"), main.getName()));
    cmd.addAll(Arrays.asList(args));
    // inheritIO sends the child's output to the test console, and waitFor returns the child's exit
    // code.
    return new ProcessBuilder(cmd).inheritIO().start().waitFor();
  }

  @Test
  void pathConverterBothWaysAndExitCodes(@TempDir Path dir) throws Exception {
    File out = dir.resolve("out.txt").toFile();
    // toUrl writes a file URL in which the space becomes %20.
    assertEquals(0, run(PathConverter.class, out.getPath(), "toUrl", "/tmp/a b/c.rtf"));
    String url = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
    assertEquals("file:///tmp/a%20b/c.rtf", url);
    // toLocal reverses the conversion and restores the original path with its space.
    assertEquals(0, run(PathConverter.class, out.getPath(), "toLocal", url));
    assertEquals("/tmp/a b/c.rtf", new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8));
    // An unknown mode exits with 254, and too few arguments exit with 255.
    assertEquals(254, run(PathConverter.class, "-", "toSomething", "x"));
    assertEquals(255, run(PathConverter.class, "-"));
  }

  @Test
  void unitConversions() {
    UnitConverter uc = new UnitConverter();
    // One inch is 72 points of 20 twips each, which is 1440 twips.
    assertEquals(1440, uc.convert(1, UnitConverter.cInches, UnitConverter.cTwips), 1e-9);
    assertEquals(2.54, uc.convert("1in", UnitConverter.cCentimeters), 1e-9);
    // 36pt is 0.5in; the result is written with at most two decimals and no trailing zero.
    assertEquals("0.5in", uc.convertString(36, UnitConverter.cPoints, UnitConverter.cInches, 2));
    assertEquals(UnitConverter.cMeters, UnitConverter.getUnit("5m"));
    assertEquals(UnitConverter.cEmu, UnitConverter.getUnit("3emu"));
    // A number without a unit suffix gives kDefault.
    assertEquals(UnitConverter.kDefault, UnitConverter.getUnit("12"));
    // percent and em resolve against the base and the reference length
    assertEquals(6, new UnitConverter(12, UnitConverter.cPoints).convert("50%", UnitConverter.cPoints), 1e-9);
    // 2em resolves against the 12pt reference, which gives 24pt; the 10pt first argument does not
    // enter into it.
    assertEquals(24, new UnitConverter("10pt", "12pt").convert("2em", UnitConverter.cPoints), 1e-9);
  }

  @Test
  void numberFormats() {
    assertEquals("MCMXCIV", RomanNumeral.toRoman(1994, true));
    // false selects the additive form, so 4 becomes IIII and not IV.
    assertEquals("IIII", RomanNumeral.toRoman(4, false));
    ArrayList<String> format = new ArrayList<String>(Arrays.asList("#upper-roman", ".", "#decimal", ".", "#lower-alpha"));
    // The tokens alternate number styles with "." separators, so IV, 12 and c are read as 4, 12
    // and 3.
    assertEquals(Arrays.asList(4, 12, 3), NumberParser.parseNumbers("IV.12.c", NumberParser.createTokens(format)));
  }

  @Test
  void argumentStringEscapedBackslashEndsTheEscape() {
    // backslash is not special by default: an escaped backslash keeps its escape, the next char is plain
    assertEquals(Arrays.asList("a\\\\b", "c"), Arrays.asList(Utility.resolveArgumentString("a\\\\b c", null)));
  }

  @Test
  void quotedNameAndQuotedValueMakeOnePair() {
    // A quoted name and a quoted value joined by "=" or ":" form one pair, and the quotes are
    // removed.
    assertEquals("[{title, T1}, {b, 2}]", Utility.resolveParameters("\"title\"=\"T1\" \"b\":\"2\"").toString());
  }

  @Test
  void executeCommandWithoutWaitingStillCollectsOutput() throws Exception {
    StringBuffer out = new StringBuffer();
    // With waiting off, the call returns 0 at once while the output arrives later.
    assertEquals(0, Utility.executeCommand(new Vector<Object>(Arrays.asList("echo", "hello")), false, out, null));
    // The output is polled every 50 ms, up to 10 s in all, until a newline shows that echo's line
    // is complete.
    for (int i = 0; i < 200 && out.indexOf("\n") < 0; i++) Thread.sleep(50);
    assertEquals("hello\n", out.toString());
  }

  @Test
  void ampersandWithoutSemicolonIsKept() throws Exception {
    // &#65; becomes A, while a bare "&" with no ";" is kept.
    assertEquals("A Tom & Jerry fix", Utility.resolveNumericalEntities("&#65; Tom & Jerry fix"));
  }
}
