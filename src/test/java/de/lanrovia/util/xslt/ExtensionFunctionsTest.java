package de.lanrovia.util.xslt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** CALS and HTML table grids; the length arithmetic stylesheets call */
class ExtensionFunctionsTest {

  @Test
  void calsGridResolvesSpansAndTableEdges() {
    // The span c1..c2 gives colspan 2 and morerows 1 gives rowspan 2. Covered slots still get a
    // cell, so 3 rows × 2 = 6 cells.
    String grid = ExtensionFunctions.calcCALSTablegrid(
        "<table frame='all'><tgroup cols='2'><colspec colname='c1'/><colspec colname='c2'/>"
        + "<tbody><row><entry namest='c1' nameend='c2'>a</entry></row>"
        + "<row><entry morerows='1'>b</entry><entry>c</entry></row><row><entry>d</entry></row></tbody></tgroup></table>");
    assertTrue(grid.startsWith("<table"), grid);
    // three rows of two cells each
    assertEquals(3, grid.split("<row ").length - 1, grid);
    assertEquals(6, grid.split("<cell ").length - 1, grid);
    assertTrue(grid.contains("colspan=\"2\""), grid);
    assertTrue(grid.contains("rowspan=\"2\""), grid);
    // frame="all" and the rowsep default: every row has its right and bottom border
    assertEquals(3, grid.split("<row border-top=\"[a-z]+\" border-right=\"true\" border-bottom=\"true\"").length - 1, grid);

    // morerows past the row group: the error, and the grid of the rows that exist
    grid = ExtensionFunctions.calcCALSTablegrid("<table><tgroup cols='2'><colspec colname='c1'/><colspec colname='c2'/><tbody>"
        + "<row><entry morerows='2'>a</entry><entry>b</entry></row><row><entry>c</entry></row></tbody></tgroup></table>");
    // The error text comes back inside the grid instead of being thrown. morerows 2 from the first
    // row needs 3 rows, and only 2 exist.
    assertTrue(grid.contains("morerows value 2 exceeds the number of defined rows"), grid);
    assertEquals(2, grid.split("<row ").length - 1, grid);
  }

  @Test
  void htmlColgroupFromWidthsAndSpans() {
    assertEquals("<colgroup><col width=\"25%\"/><col width=\"75%\"/></colgroup>",
        ExtensionFunctions.calcTableColgroup("<table><tr><td width='25%'>a</td><td width='75%'>b</td></tr>"
            + "<tr><td colspan='2'>c</td></tr></table>"));
  }

  @Test
  void lengthArithmetic() {
    assertEquals(72.0, ExtensionFunctions.convertLength("1in", "pt"), 1e-9);
    // 1 cm + 20 mm = 3 cm.
    assertEquals(3.0, ExtensionFunctions.addLengths("1cm", "20mm", "cm"), 1e-9);
    // 36 pt × 2 = 72 pt = 72 × 20 = 1440 twips.
    assertEquals(1440.0, ExtensionFunctions.multiplyLength("36pt", 2, "tw"), 1e-9);
    // percent against the basis length, em against the basis "unit" (the em size)
    assertEquals(100.0, ExtensionFunctions.absolutizeLength("50%", "12pt", "200pt", "pt"), 1e-9);
    assertEquals(24.0, ExtensionFunctions.absolutizeLength("2em", "12pt", "200pt", "pt"), 1e-9);
    // a bare number counts as pixels (96 dpi); what cannot be resolved gives NaN
    assertEquals(9.0, ExtensionFunctions.absolutizeLength("12", "-UNSET-", "-UNSET-", "pt"), 1e-9);
    assertTrue(Double.isNaN(ExtensionFunctions.absolutizeLength("100%", "-UNSET-", "-UNSET-", "pt")));
  }

  @Test
  void metersConvertToOtherUnits() {
    // 1 m = 100 / 2.54 in = 39.37 in, × 72 = 2834.65 pt.
    assertEquals(2834.6456692913385, ExtensionFunctions.convertLength("1m", "pt"), 1e-9);
    assertEquals(39.37007874015748, ExtensionFunctions.convertLength("1m", "in"), 1e-9);
  }

  @Test
  void calsSpanEndTakesItsOwnColspecAndAFailedFillStillGivesAFullGrid() {
    // colsep="0" on c2 takes the right border off the span from c1 to c2
    String grid = ExtensionFunctions.calcCALSTablegrid("<table frame='none'><tgroup cols='4'><colspec colname='c1'/>"
        + "<colspec colname='c2' colsep='0'/><colspec colname='c3'/><colspec colname='c4'/><tbody>"
        + "<row><entry namest='c1' nameend='c2'>a</entry><entry>b</entry><entry>c</entry></row></tbody></tgroup></table>");
    StringBuilder right = new StringBuilder();
    // The lazy match takes each cell's border-right in document order.
    for (Matcher m = Pattern.compile("<cell [^>]*? border-right=\"(\\w+)\"").matcher(grid); m.find(); )
      right.append(m.group(1)).append(' ');
    // The span and its covered slot both lose the border through c2's colsep. c3 keeps it, and the
    // last column has none with frame="none".
    assertEquals("false false true false ", right.toString(), grid);

    // a third entry in a two-column row: the empty slot under the first row is padded
    grid = ExtensionFunctions.calcCALSTablegrid("<table><tgroup cols='2'><colspec colname='c1'/><colspec colname='c2'/><tbody>"
        + "<row><entry morerows='1'>a</entry><entry>b</entry><entry>x</entry></row><row><entry>d</entry></row></tbody></tgroup></table>");
    // Padding the empty slot keeps the grid full: 2 rows × 2 = 4 cells.
    assertTrue(grid.contains("empty grid slot at (1,1)"), grid);
    assertEquals(4, grid.split("<cell ").length - 1, grid);
  }
}
