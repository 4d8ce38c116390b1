/*
 * Tests CSS2Parser on the style.css resource and on inline property lists. main's standard output
 * is captured by swapping System.out for a buffer, then restored in finally. declarations turns
 * the parser's Stack of name/value Pairs into an ordered map from property name to CSS text, so
 * each longhand property made by a shorthand can be checked on its own.
 */
package de.lanrovia.util.style;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.lanrovia.util.Pair;
import de.lanrovia.util.inout.DiskFile;
import de.lanrovia.util.inout.InputProxy;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Stack;

import org.junit.jupiter.api.Test;

/** CSS2Parser main, and the shorthand expansion and media filtering its rules rest on */
class CSS2ParserTest {

  static String cssFile() throws Exception {
    // Resolves the resource to a file path, since the parser reads it through DiskFile.
    return new File(CSS2ParserTest.class.getResource("/util/style.css").toURI()).getPath();
  }

  /** property name to CSS text of its value */
  static Map<String, String> declarations(Stack stack) {
    Map<String, String> result = new LinkedHashMap<String, String>();
    for (Object o : stack) {
      Pair p = (Pair) o;
      // Each entry is a Pair of a property name and a CSSValue; a repeated name overwrites the
      // value but keeps its first position in the LinkedHashMap.
      result.put(p.first().toString(), ((de.lanrovia.util.style.val.CSSValue) p.second()).toStringCSS());
    }
    return result;
  }

  @Test
  void mainPrintsTheRulesAndASyntaxErrorIsReportedNotThrown() throws Exception {
    PrintStream out = System.out;
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    // The stream autoflushes and encodes UTF-8, matching how the buffer is decoded below.
    System.setOut(new PrintStream(buffer, true, "UTF-8"));
    try {
      CSS2Parser.main(new String[] {cssFile()});
    } finally {
      System.setOut(out);
    }
    String printed = buffer.toString("UTF-8");
    // Five printed lines are expected; parsing the same file directly then gives a non-null error
    // list instead of an exception.
    assertEquals(5, printed.trim().split("\n").length, printed);
    assertTrue(printed.contains("margin-top"), printed);

    CSS2Parser parser = new CSS2Parser();
    parser.parseStylesheet(new InputProxy(new DiskFile(cssFile())));
    assertNotNull(parser.getErrors());
  }

  @Test
  void expandsShorthands() {
    // Two margin values follow the CSS box rule: the first sets top and bottom, the second right
    // and left. Lengths print with one decimal, as "1.0pt".
    Map<String, String> d = declarations(new CSS2Parser().parsePropertyList("margin: 1pt 2pt; border: thin solid blue"));
    assertEquals("1.0pt", d.get("margin-top"));
    assertEquals("2.0pt", d.get("margin-right"));
    assertEquals("1.0pt", d.get("margin-bottom"));
    assertEquals("2.0pt", d.get("margin-left"));
    assertEquals("solid", d.get("border-left-style"));
    assertEquals("thin", d.get("border-top-width"));
  }

  @Test
  void mediaFilterDropsOtherMedia() throws Exception {
    CSS2Parser parser = new CSS2Parser();
    parser.addMediaFilter("screen");
    // With the screen filter, 4 rules remain from the file.
    assertEquals(4, parser.parseStylesheet(new InputProxy(new DiskFile(cssFile()))).size());
  }

  @Test
  void backgroundShorthandKeepsANamedColour() {
    // A named colour in the background shorthand comes back as the name "yellow".
    Map<String, String> d = declarations(new CSS2Parser().parsePropertyList("background: yellow no-repeat"));
    assertEquals("yellow", d.get("background-color"));
    assertEquals("no-repeat", d.get("background-repeat"));
  }
}
