/*
 * Runs UPL programs through a fresh pipeline and checks either the value their main() returns, as
 * UPL text, or the text of the exception they raise. Each test builds its program from strings,
 * and the expected text shows the language rules: operator results and casts, overload choice by
 * argument type, global and local scoping, scanner directives and includes, file moves, loops,
 * Java-bound functions and error positions. The helper main builds everything anew on each call,
 * so no state carries from one program to the next. The helper fails wraps main and returns the
 * exception text, which the tests search for a position and wording.
 */
package de.lanrovia.upcast.upl.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.lanrovia.upcast.Pipeline;
import de.lanrovia.upcast.UpcastEngine;
import de.lanrovia.upcast.modules.ModuleBase;
import de.lanrovia.upcast.modules.impl.UplCodeProcessor;
import de.lanrovia.upcast.upl.prg.AbstractUplException;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules of the UPL scanner, parser and evaluator, through a runner's main(). */
class UplLanguageTest {

  @BeforeAll
  static void headless() {
    // Set before the first program runs, so that any AWT classes the engine loads need no display.
    System.setProperty("java.awt.headless", "true");
  }

  /** main()'s value as UPL text */
  static String main(String code) throws Exception {
    // A new pipeline on each call, with the code processor added as module m, supplies the
    // runner's base file, catalog resolver and logger.
    Pipeline p = new Pipeline(UpcastEngine.getApplicationObject(), null, ModuleBase.ExecutionEnvironment.API, "test", null);
    UplCodeProcessor m = new UplCodeProcessor(p);
    p.addModule(m, "m");
    UPLRunner runner = new UPLRunner(p.getBaseFile(), p.getCatalogResolver(), null, p.getLogger());
    Context context = new Context(null, m, runner, true);
    // start is given the source first and runMain then runs main() in the same context, so
    // top-level variables such as $calls in the scoping test are initialised before main uses
    // them.
    runner.start(code, context);
    return runner.runMain(context).getAsUPL();
  }

  static String fails(String code) {
    // The expected exception's toString carries the line:column position, which several tests look
    // for.
    return assertThrows(AbstractUplException.class, () -> main(code)).toString();
  }

  @Test
  void operatorsAndCasts() throws Exception {
    // Worked values: 7 mod 3 is 1, 7 div 2 is 3.5, "a" + 1 gives "a1", -(3) + 1 gives -2, 1in cast
    // as String gives "72pt", and #f00 equals #ff0000 because the short colour form expands.
    assertEquals("{1, 3.5, 6pt, 12pt, \"a1\", -2, false, true, false, 4, false, true, \"72pt\", true, true, true, true, true}",
        main("function main() as Value { return {7 mod 3, 7 div 2, 2 * 3pt, 10pt + 2pt, \"a\" + 1, -(3) + 1, !true,"
            + " true & false | true, true ^ true, (\"3\" cast as Numeric) + 1, 1 castable as Id, \"ab\" < \"b\","
            + " 1in cast as String, 3 >= 3, {1, 2} = {1, 2}, null = null, #f00 = #ff0000, split(\"a,b,c\", \",\") cast as Bool}; }"));
    assertTrue(fails("function main() as Value { return \"a\" - 1; }").contains(":1:"));
    // A plain number and a length with a unit cannot be added.
    assertTrue(fails("function main() as Value { return 1 + 1pt; }").contains("dimensions"));
    assertTrue(fails("function main() as Value { return \"x\" cast as Numeric; }").contains("not a valid number"));
  }

  @Test
  void overloadChoice() throws Exception {
    // Three versions of f differ in one parameter type; the two versions of g put Value in
    // opposite positions, so only the argument types decide between them.
    String defs = "function f($x as Numeric) as String { return \"num\"; }\n"
        + "function f($x as String) as String { return \"str\"; }\n"
        + "function f($x as Value) as String { return \"val\"; }\n"
        + "function g($a as Value, $b as Numeric) as Numeric { return 1; }\n"
        + "function g($a as Numeric, $b as Value) as Numeric { return 2; }\n";
    // f(true) falls back to the Value version, and g("a", 1) matches only the first g because "a"
    // is not Numeric.
    assertEquals("{\"num\", \"str\", \"val\", 1}",
        main(defs + "function main() as Value { return {f(1), f(\"a\"), f(true), g(\"a\", 1)}; }"));
    // Both versions of g accept (1, 1) equally, so the call is ambiguous and is rejected.
    assertTrue(fails(defs + "function main() as Value { return g(1, 1); }").contains("More than one matching"));
    // no overload takes the argument types: reported at the call
    assertTrue(fails(defs + "function main() as Value { return g(\"a\", \"b\"); }").contains(":6:35: Function g: No matching"));
    // No f takes two arguments.
    assertTrue(fails(defs + "function main() as Value { return f(1, 2); }").contains("parameter count does not exist"));
    // A second f with the same parameter type is rejected even though the parameter name differs.
    assertTrue(fails(defs + "function f($y as Numeric) as String { return \"\"; }").contains("already defined"));
  }

  @Test
  void scoping() throws Exception {
    // Trace: sum(4) is 4 + 3 + 2 + 1 + 0 = 10, and each call has its own $k; the global $calls
    // counts five calls, then bump takes 2, which leaves 3.
    assertEquals("{10, 3, 2}",
        main("variable $calls as Numeric := 0;\n"
            + "function sum($n as Numeric) as Numeric {\n"
            + "  variable $k as Numeric := $n;\n"
            + "  $calls++;\n"
            + "  if ($n > 0) { $k := $n + sum($n - 1); }\n"
            + "  return $k;\n"
            + "}\n"
            + "function bump() as Numeric { $calls := $calls - 2; return 0; }\n"
            + "function main() as Value {\n"
            + "  variable $r as Numeric := sum(4);\n"
            + "  bump();\n"
            + "  return {$r, $calls, 2};\n"
            + "}"));
    // A variable declared inside an if block is not visible after the block.
    assertTrue(fails("function main() as Value { if (true) { variable $x as Numeric := 1; } return $x; }")
        .contains("'x' does not exist"));
    // f cannot see the caller's $y, so names are looked up where the function is defined, not
    // where it is called.
    assertTrue(fails("function f() as Value { return $y; }\nfunction main() as Value { variable $y as Numeric := 1; return f(); }")
        .contains("'y' does not exist"));
  }

  @Test
  void scannerDirectives() throws Exception {
    // The included resource must define inc-fn returning 40, since the expected first value is 41.
    String inc = UplLanguageTest.class.getResource("/upl/include.upl").toString();
    // Both comment styles are skipped; t:name prints with its declared prefix, true() and (1 = 1)
    // or false gives true, and #0f0 expands to #00ff00.
    assertEquals("{41, t:name, true, #00ff00}",
        main("#charset \"UTF-8\";\n/* a block\n comment */\n#namespace t \"urn:t\";\n"
            + "#include( source:\"" + inc + "\" encoding:\"UTF-8\" );\n"
            + "// a line comment\n"
            + "function main() as Value { return {inc-fn() + 1, t:name, true() and (1 = 1) or false, #0f0}; }"));
    // Columns count from 1: two spaces and "return " put the opening quote at column 10.
    assertTrue(fails("function main() as Value {\n  return 'abc;\n}").contains(":2:10: unterminated string"));
  }

  @Test
  void utf16IncludeWithCharsetDeclaration(@TempDir Path dir) throws Exception {
    Path inc = dir.resolve("inc16.upl");
    // The include is UTF-16LE with a byte order mark and its own #charset declaration; the include
    // directive names no encoding.
    Files.write(inc, "\uFEFF#charset \"UTF-16\";\nfunction inc16() as Numeric { return 16; }\n".getBytes("UTF-16LE"));
    // inc16 returning 16 shows that the include was read in its own encoding.
    assertEquals("16", main("#include( source:\"" + inc.toUri() + "\" );\nfunction main() as Value { return inc16(); }"));
  }

  @Test
  void fsMoveOntoItselfKeepsTheFiles(@TempDir Path dir) throws Exception {
    // Every move targets the place where the item already is: a file onto itself, a file into its
    // own folder, a folder into its parent, and a folder's contents into itself.
    Path d = Files.createDirectory(dir.resolve("d"));
    Files.write(d.resolve("a.txt"), "a".getBytes());
    Files.write(dir.resolve("f.txt"), "f".getBytes());
    String f = dir.resolve("f.txt").toString();
    assertEquals("{true, true, true, true}", main("function main() as Value { return {"
        + "fs-move(\"FILE-TO-FILE\", \"" + f + "\", \"" + f + "\"), fs-move(\"FILE-TO-FOLDER\", \"" + f + "\", \"" + dir + "\"), "
        + "fs-move(\"FOLDER-TO-FOLDER\", \"" + d + "\", \"" + dir + "\"), fs-move(\"CONTENTS-TO-FOLDER\", \"" + d + "\", \"" + d + "\")}; }"));
    // Each move reports true, and both files still hold their original bytes.
    assertEquals("f", new String(Files.readAllBytes(dir.resolve("f.txt"))));
    assertEquals("a", new String(Files.readAllBytes(d.resolve("a.txt"))));
  }

  @Test
  void doWhileTestsItsConditionOnlyAfterEachPass() throws Exception {
    // The body runs before the first test; again() returns true when $tests is 1 and 2 and false
    // at 3, which gives three passes and three tests.
    assertEquals("{3, 3}", main("variable $tests as Numeric := 0;\n"
        + "variable $passes as Numeric := 0;\n"
        + "function again() as Bool { $tests++; return $tests < 3; }\n"
        + "function main() as Value { do { $passes++; } while (again()); return {$passes, $tests}; }"));
  }

  @Test
  void javaFunctionTakesANumberForADoubleParameter() throws Exception {
    // The namespace binds m to java.lang.Math, and the UPL number 16 is passed to sqrt's double
    // parameter; the result prints as 4.
    assertEquals("4", main("#namespace m \"java:java/lang/Math\";\njavafunction m:sqrt($x as Numeric) as Numeric;\n"
        + "function main() as Value { return m:sqrt(16); }"));
  }

  @Test
  void failedCastIsReportedAtTheCast() throws Exception {
    // Column 22 is where the type name Numeric starts, so the error points at the cast target.
    assertTrue(fails("function main() as Value {\n  return \"x\" cast as Numeric;\n}").contains(":2:22: 'x' is not a valid number"));
    // The failed conversion can be caught as TypeConversionException, and the catch block sets the
    // value returned.
    assertEquals("\"caught\"", main("function main() as Value { variable $r as Value := \"none\";"
        + " try { $r := \"x\" cast as Numeric; } catch ($e as TypeConversionException) { $r := \"caught\"; } return $r; }"));
  }

  @Test
  void javaFunctionReturningAMapKeepsItsValues() throws Exception {
    // The map from Map.of becomes a list of key/value pairs: the key prints unquoted and the value
    // as a string.
    assertEquals("{{a, \"b\"}}", main("#namespace m \"java:java/util/Map\";\njavafunction m:of($k as String, $v as String) as List;\n"
        + "function main() as Value { return m:of(\"a\", \"b\"); }"));
  }
}
