package de.lanrovia.upcast.modules.impl.util.css;

import de.lanrovia.util.enc.FontProxy;
import de.lanrovia.util.markup.MarkupWriter;

import java.util.Map;

import com.steadystate.css.sac.DocumentHandlerExt;

import org.w3c.css.sac.CSSException;
import org.w3c.css.sac.InputSource;
import org.w3c.css.sac.LexicalUnit;
import org.w3c.css.sac.SACMediaList;
import org.w3c.css.sac.SelectorList;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Receives the SAC events of a parsed CSS style sheet and writes them as XML markup: a
 * stylesheet element holding rule, page, media, font-face, import and namespace elements, with
 * one property element per declaration. Font-family declarations naming a font of the document's
 * font table also carry that font's RTF type and code page. It implements the parser library's
 * DocumentHandlerExt, as the SAC parser in use only accepts handlers of that type.
 */
public class CssDocumentHandler implements DocumentHandlerExt {

  /**
   * Null until setFontTable is called; while null, font-family declarations get no font type or
   * code page.
   */
  private MarkupWriter writer = null;
  private Map<Integer, ? extends FontProxy> fontTable = null;

  public CssDocumentHandler(MarkupWriter writer) {
    this.writer = writer;
  }

  public void setFontTable(Map<Integer, ? extends FontProxy> fontTable) {
    this.fontTable = fontTable;
  }

  /**
   * Attributes are passed as name/value pairs, e.g. ("uri", u, "media", null) yields only a uri
   * attribute; a trailing name without a value is ignored.
   */
  private void start(String name, String... attributes) {
    AttributesImpl atts = new AttributesImpl();
    // attributes come as name/value pairs; pairs with a null value are left out
    for (int i = 0; i + 1 < attributes.length; i += 2) {
      if (attributes[i + 1] != null) atts.addAttribute("", attributes[i], attributes[i], "CDATA", attributes[i + 1]);
    }
    // Writer failures are rethrown as CSSException, the unchecked exception SAC handler methods
    // may throw, so they pass through the parser.
    try {
      writer.startElement(null, name, name, atts);
    } catch (Exception e) {
      throw new CSSException(e);
    }
  }

  private void end(String name) {
    try {
      writer.endElement(null, name, name);
    } catch (Exception e) {
      throw new CSSException(e);
    }
  }

  private static String mediaString(SACMediaList media) {
    // An empty or absent media list gives null, so start() leaves out the media attribute instead
    // of writing an empty one.
    if (media == null || media.getLength() == 0) return null;
    StringBuilder result = new StringBuilder(media.item(0));
    for (int i = 1; i < media.getLength(); i++) result.append(", ").append(media.item(i));
    return result.toString();
  }

  public void startDocument(InputSource source) {
    // The writer's document must be open before the stylesheet root element is started;
    // endDocument closes them in the reverse order.
    try {
      writer.startDocument();
    } catch (Exception e) {
      throw new CSSException(e);
    }
    start("stylesheet", "uri", source != null ? source.getURI() : null);
  }

  public void endDocument(InputSource source) {
    end("stylesheet");
    try {
      writer.endDocument();
    } catch (Exception e) {
      throw new CSSException(e);
    }
  }

  public void comment(String text) {
    try {
      writer.comment(text);
    } catch (Exception e) {
      throw new CSSException(e);
    }
  }

  public void charset(String characterEncoding) {
    start("charset", "encoding", characterEncoding);
    end("charset");
  }

  public void ignorableAtRule(String atRule) {
    start("at-rule", "text", atRule);
    end("at-rule");
  }

  public void namespaceDeclaration(String prefix, String uri) {
    start("namespace", "prefix", prefix, "uri", uri);
    end("namespace");
  }

  public void importStyle(String uri, SACMediaList media, String defaultNamespaceURI) {
    start("import", "uri", uri, "media", mediaString(media));
    end("import");
  }

  public void startMedia(SACMediaList media) {
    start("media", "media", mediaString(media));
  }

  public void endMedia(SACMediaList media) {
    end("media");
  }

  public void startPage(String name, String pseudoPage) {
    start("page", "name", name, "pseudo", pseudoPage);
  }

  public void endPage(String name, String pseudoPage) {
    end("page");
  }

  public void startFontFace() {
    start("font-face");
  }

  public void endFontFace() {
    end("font-face");
  }

  /**
   * Selectors are joined with ", ", e.g. two selectors give "p, h1" in the rule's selector
   * attribute.
   */
  public void startSelector(SelectorList selectors) {
    StringBuilder selector = new StringBuilder();
    for (int i = 0; i < selectors.getLength(); i++) {
      if (i > 0) selector.append(", ");
      selector.append(selectors.item(i).toString());
    }
    start("rule", "selector", selector.toString());
  }

  public void endSelector(SelectorList selectors) {
    end("rule");
  }

  public void property(String name, LexicalUnit value, boolean important) {
    String type = null;
    String codepage = null;
    if (fontTable != null && name.equalsIgnoreCase("font-family")) {
      // the first family name of the list decides which font table entry is described
      for (LexicalUnit lu = value; lu != null; lu = lu.getNextLexicalUnit()) {
        if (lu.getLexicalUnitType() == LexicalUnit.SAC_STRING_VALUE || lu.getLexicalUnitType() == LexicalUnit.SAC_IDENT) {
          // Names match case-insensitively and the first match wins, so with duplicate names the
          // map's iteration order decides.
          for (FontProxy font : fontTable.values()) {
            if (font.getName() != null && font.getName().equalsIgnoreCase(lu.getStringValue())) {
              type = font.getRtfType();
              codepage = Integer.toString(font.getCodepage());
              break;
            }
          }
          break;
        }
      }
    }
    // the value is the whole chain of lexical units, e.g. "215mm 279mm" or "\"Times\", serif"
    StringBuilder text = new StringBuilder();
    for (LexicalUnit lu = value; lu != null; lu = lu.getNextLexicalUnit()) {
      // A comma follows the preceding unit directly, and the next unit adds the space, so A,
      // comma, B becomes "A, B".
      if (lu.getLexicalUnitType() == LexicalUnit.SAC_OPERATOR_COMMA) {
        text.append(",");
      } else {
        if (text.length() > 0) text.append(" ");
        text.append(lu.toString());
      }
    }
    start("property", "name", name, "value", text.toString(),
          "important", important ? "true" : null, "rtf-font-type", type, "codepage", codepage);
    end("property");
  }
}
