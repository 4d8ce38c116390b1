/*
 * Feeds one RTF string through RTFTokenizer and checks the tokens in order, by type, text, value
 * and destination flag, until nextToken returns null. The tokenizer reads the string's ISO-8859-1
 * bytes and is given a pipeline.
 */
package de.lanrovia.upcast.rtf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.lanrovia.upcast.Pipeline;
import de.lanrovia.upcast.UpcastEngine;
import de.lanrovia.upcast.modules.ModuleBase;

import java.io.ByteArrayInputStream;

import org.junit.jupiter.api.Test;

/**
 * The tokenizer's rules: braces, characters, control words with (negative) parameters and their
 * defaults, control symbols, hex characters and the destination flag.
 */
class RTFTokenizerTest {

  @Test
  void tokens() throws Exception {
    Pipeline p = new Pipeline(UpcastEngine.getApplicationObject(), null, ModuleBase.ExecutionEnvironment.API, "test", null);
    // After Java unescaping, the input is {\b x\li-360\'e4\~\*\footnote\bogus7}; the space after
    // \b ends the word and yields no token of its own.
    RTFTokenizer t = new RTFTokenizer(new ByteArrayInputStream("{\\b x\\li-360\\'e4\\~\\*\\footnote\\bogus7}".getBytes("ISO-8859-1")), p);
    assertEquals(4, t.nextToken().getType());
    RTFToken b = t.nextToken();
    assertEquals("b", b.getText());
    assertEquals(1, b.getValue()); // a toggle without parameter is on
    RTFToken x = t.nextToken();
    assertEquals(3, x.getType());
    assertEquals('x', x.getValue());
    RTFToken li = t.nextToken();
    assertEquals("li", li.getText());
    // The minus sign belongs to the parameter.
    assertEquals(-360, li.getValue());
    RTFToken hex = t.nextToken();
    assertEquals(3, hex.getType());
    // The hex escape shares type 3 with the letter x, and its value is the byte e4.
    assertEquals(0xe4, hex.getValue());
    // \~ yields 0xa0, the no-break space in ISO-8859-1.
    assertEquals(0xa0, t.nextToken().getValue());
    assertEquals(50, t.nextToken().getType());
    RTFToken fn = t.nextToken();
    // The preceding \* marks \footnote as a destination.
    assertTrue(fn.isDestination());
    RTFToken bogus = t.nextToken();
    assertEquals(0, bogus.getType());
    assertFalse(bogus.isDestination());
    // An unknown word still keeps its numeric parameter and is not a destination.
    assertEquals(7, bogus.getValue());
    assertEquals(5, t.nextToken().getType());
    assertNull(t.nextToken());
  }
}
