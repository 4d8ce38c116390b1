/*
 * Serializes XML while switching whitespace preservation per element. A stack holds one Boolean
 * per open element: startElement pushes the element's flag and endElement pops it, and after
 * either step the flag now on top turns preserving on or off. The constructor seeds a TRUE entry
 * so peek still finds a value after the outermost end tag. Text is passed through the module
 * before each character is checked and written.
 */
package de.lanrovia.util.markup;

import de.lanrovia.upcast.modules.ModuleBase;

import java.io.IOException;
import java.io.Writer;
import java.util.Stack;

import org.apache.xerces.util.XMLChar;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * This is a xml-serializer that preserves whitespace like spaces for html elements span,p,h.. 
 * The internal data namespace is also kept untouched.
 * These namespaces are only kinds so far:
 * the upcast-internal namespace
 * and
 * http://www.w3.org/HTML/1998/html4
 */
public class MarkupWriter extends XMLSerializer {

  private ModuleBase module = null;

  /**
   * Key arguments are ignored; only the Boolean items matter.
   */
  private class PreservingStack extends Stack {
    public synchronized Object popElement(String key) {
      return super.pop();
    }

    public Object pushElement(String key, Object item) {
      return super.push(item);
    }
  }

  private PreservingStack stack = new PreservingStack();

  public void endElement(String uri, String localname, String qname)
      throws SAXException {
    super.endElement(uri, localname, qname);
    stack.popElement(qname);
    // Only the Boolean.TRUE and Boolean.FALSE constants are ever pushed, so == is enough. With
    // HTML p, table, td: closing td reveals table's FALSE and preserving stops; closing table
    // reveals p's TRUE and it resumes.
    if (((Boolean) stack.peek()) == Boolean.TRUE) {
      startPreserving();
    }
    else {
      endPreserving();
    }
  }

  public void startElement(String uri, String localname, String qname,
      Attributes attributes) throws SAXException {
    // Internal namespace: par, heading and reference preserve, document does not, other elements
    // inherit the enclosing flag; the HTML branch treats span, p and h1 to h6 versus table the
    // same way.
    if (uri != null
        && uri.equals("http://www.vendor.example/namespace/2006/upcast-internal")) {
      if (localname.equals("par") || localname.equals("heading")
          || localname.equals("reference")) {
        stack.pushElement(qname, Boolean.TRUE);
      }
      else if (localname.equals("document")) {
        stack.pushElement(qname, Boolean.FALSE);
      }
      else {
        stack.pushElement(qname, stack.peek());
      }
    }
    else if (uri != null && uri.equals("http://www.w3.org/HTML/1998/html4")) {
      if (localname.equals("span") || localname.equals("p")
          || localname.equals("h1") || localname.equals("h2")
          || localname.equals("h3") || localname.equals("h4")
          || localname.equals("h5") || localname.equals("h6")) {
        stack.pushElement(qname, Boolean.TRUE);
      }
      else if (localname.equals("table")) {
        stack.pushElement(qname, Boolean.FALSE);
      }
      else {
        stack.pushElement(qname, stack.peek());
      }
    }
    else {
      // Any other namespace, or a null uri, preserves.
      stack.pushElement(qname, Boolean.TRUE);
    }
    super.startElement(uri, localname, qname, attributes);
    // Switching after the superclass writes the start tag makes the mode govern the element's
    // content.
    if (((Boolean) stack.peek()) == Boolean.TRUE) {
      startPreserving();
    }
    else {
      endPreserving();
    }
  }

  public MarkupWriter(ModuleBase module, Writer writer, OutputFormat format) {
    super(writer, format);

    this.module = module;

    stack.pushElement("#init", Boolean.TRUE);
  }

  /**
   * Print the string, checking for illegal XML character.
   */
  protected void printEscaped(String text) throws IOException {
    // The module must be non-null; the loop checks the string it returns, not the raw text.
    String escaped = module.makePCDATAAttr_XML(text,
        "@ some attribute with value='" + text + "'");
    final int index = escaped.length();
    char ch;
    for (int pos = 0; pos < index; ++pos) {
      ch = escaped.charAt(pos);
      if (!XMLChar.isValid(ch)) {
        // check for unpaired surrogate
        if (++pos < index) {
          surrogates(ch, escaped.charAt(pos), false);
        }
        else {
          // An invalid last character has no following char to pair with.
          fatalError("The character '" + ch
              + "' is an invalid XML character");
        }
        continue;
      }
      // Chars below 0x20 and chars the encoding cannot print become hex references, e.g. a tab (9)
      // becomes &#x9;.
      if (ch < 0x20 || !_encodingInfo.isPrintable(ch)) {
        writeHexCharRef(ch);
      }
      else {
        _printer.printText(ch);
      }
    }
  }

  /** Write a hex character reference. */
  private void writeHexCharRef(int ch) throws IOException {
    _printer.printText("&#x");
    // Digits are lowercase and unpadded: 27 becomes &#x1b;.
    _printer.printText(Integer.toHexString(ch));
    _printer.printText(';');
  }

}
