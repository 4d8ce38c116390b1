/*
 * Evaluates a hyperlink field by splitting its code into a main address, an \o target and an \l
 * anchor. These are packed into result as four components using Utility.setMangledComponent.
 * parseHyperlink keeps one active buffer, switched by the \o and \l switches. Quotes toggle string
 * mode, in which spaces and escaped characters are kept.
 */
package de.lanrovia.upcast.rtf;

import de.lanrovia.upcast.core.UpcastDocument;
import de.lanrovia.upcast.modules.impl.RTFImporter;
import de.lanrovia.util.Utility;

public class HyperlinkField extends RTFFieldBase {

    public HyperlinkField(RTFFieldContext context, RTFImporter importer, String rawInstruction, String fieldText) {
        super(context, importer, rawInstruction, fieldText);
    }

    @Override
    public int evaluate(UpcastDocument doc) {
        // The result replaces result; the raw instruction is parsed instead of the displayed
        // text.
        result = parseHyperlink(getFieldCode());
        return 4;
    }

    /**
     * Example: "doc.htm" \l "sec2" gives components doc.htm#sec2, empty, doc.htm and sec2.
     */
    protected String parseHyperlink(String textOfField) {
        boolean inString = false;
        boolean hasMetChar = false;
        boolean isArgument = false;
        boolean previousWasBackslash = false;
        String extractedString = "";
        String anchorString = "";
        StringBuffer stringbuffer  = new StringBuffer();
        StringBuffer target = new StringBuffer();
        StringBuffer anchor = new StringBuffer();
        // currentString is the active buffer, which starts as the main address.
        StringBuffer currentString = stringbuffer;
        if (textOfField.length() > 0) {
            for (int i = 0; i < textOfField.length(); i++) {
                switch (textOfField.charAt(i)) {
                    case '"':
                        // An unescaped quote only toggles string mode and is never copied.
                        if (!previousWasBackslash) {
                            inString = !inString;
                        } else {
                            previousWasBackslash = false;
                            if (!hasMetChar) {
                                currentString.append(textOfField.charAt(i));
                            }
                        }
                        break;
                    case ' ':
                        // Spaces outside quotes are dropped, so unquoted text loses its spaces.
                        if (inString) {
                            previousWasBackslash = false;
                            if (!hasMetChar) {
                                currentString.append(textOfField.charAt(i));
                            }
                        }
                        break;
                    case '\\':
                        if (!inString) {
                            isArgument = true;
                            hasMetChar = false;
                            // keep the switch flag for the next character
                            continue;
                        } else {
                            // Inside quotes a backslash escapes the next character: two
                            // backslashes keep one, and a backslash before a quote keeps the
                            // quote.
                            if (!previousWasBackslash) {
                                previousWasBackslash = true;
                            } else {
                                previousWasBackslash = false;
                                if (!hasMetChar) {
                                    currentString.append(textOfField.charAt(i));
                                }
                            }
                        }
                        break;
                    case 'o':
                        if (isArgument) {
                            isArgument = false;
                            currentString = target;
                            target = new StringBuffer();
                            inString = false;
                            // i++ skips the character after the switch letter, normally the
                            // separating space; a fresh target buffer then becomes active.
                            i++;
                            currentString = target;
                        } else if (!hasMetChar) {
                            currentString.append(textOfField.charAt(i));
                        }
                        break;
                    case 'l':
                        if (isArgument) {
                            isArgument = false;
                            currentString = anchor;
                            // The anchor always starts with '#', so an \l with no text leaves just
                            // "#".
                            anchor = new StringBuffer();
                            anchor.append('#');
                            inString = false;
                            i++;
                            currentString = anchor;
                        } else if (!hasMetChar) {
                            currentString.append(textOfField.charAt(i));
                        }
                        break;
                    default:
                        if (isArgument) {
                            // Any other switch letter sets hasMetChar, and text is then dropped
                            // until the next backslash outside quotes.
                            hasMetChar = true;
                            break;
                        } else if (inString) {
                            previousWasBackslash = false;
                            if (!hasMetChar) {
                                currentString.append(textOfField.charAt(i));
                            }
                        } else {
                            if (!hasMetChar) {
                            currentString.append(textOfField.charAt(i));
                            }
                        }
                        break;
                }
                // Clears the switch marker after every character except an unquoted backslash,
                // whose continue keeps it.
                isArgument = false;
            }
            extractedString = stringbuffer.toString().trim();
            anchorString = anchor.toString().trim();
            String dataString = "";
            // Component 0 joins address and anchor, component 1 holds the target and component 2
            // the bare address. Component 3 holds the anchor without its '#', or is empty when the
            // anchor has no text.
            dataString = Utility.setMangledComponent(dataString, 0, extractedString + anchorString);
            dataString = Utility.setMangledComponent(dataString, 1, target.toString());
            dataString = Utility.setMangledComponent(dataString, 2, extractedString);
            dataString = Utility.setMangledComponent(dataString, 3, anchorString.length() > 1 ? anchorString.substring(1) : "");
            return dataString;
        } else {
            // An empty code gives four empty components.
            String dataString = "";
            dataString = Utility.setMangledComponent(dataString, 0, "");
            dataString = Utility.setMangledComponent(dataString, 1, "");
            dataString = Utility.setMangledComponent(dataString, 2, "");
            dataString = Utility.setMangledComponent(dataString, 3, "");
            return dataString;
        }
    }
}
