package de.lanrovia.upcast.rtf;

import de.lanrovia.upcast.core.UpcastDocument;
import de.lanrovia.upcast.modules.impl.RTFImporter;

public class CrossReferenceField extends RTFFieldBase {
    /**
     * Set to 5 by the constructor; no shown code changes it.
     */
    int resultCode;

    public CrossReferenceField(RTFFieldContext context, RTFImporter importer, String rawInstruction, String fieldText) {
        super(context, importer, rawInstruction, fieldText);
        resultCode = 5;
    }

    @Override
    public int evaluate(UpcastDocument doc) {
        result = parseCrossReference(getFieldCode());
        return resultCode;
    }

    /**
     * Example for a field whose type is neither PAGEREF nor NOTEREF: MyMark \h \p gives MyMark,
     * separator, rel, separator, jump. Because \p is set and no other kind switch applies,
     * docvariable is left out.
     */
    private String parseCrossReference(String source) {
        boolean startsWithDestination = true;
        boolean previousWasBackslash = false;
        boolean inString = false;
        String returnString = "";
        boolean isWithContextNumber = false;
        boolean isNoText = false;
        boolean isNumber = false;
        boolean isNumberOnly = false;
        boolean isRelative = false;
        boolean isHyperlink = false;
        boolean isStyle = false;
        if (source.length() > 0) {
            StringBuffer stringbuffer = new StringBuffer();
            for (int i = 0; i < source.length(); i++) {
                switch (source.charAt(i)) {
                    // The first space or backslash ends the destination; after that, characters
                    // only matter as switch letters.
                    case ' ':
                        if (startsWithDestination) {
                            startsWithDestination = false;
                        }
                        break;
                    // The continue skips the reset at the bottom of the loop, so the flag reaches
                    // the next character.
                    case '\\':
                        if (startsWithDestination) {
                            startsWithDestination = false;
                        }
                        previousWasBackslash = true;
                        continue;
                    // Each recognised letter right after a backslash sets its flag. Anywhere else
                    // it is destination text, but only while the destination is still being
                    // collected.
                    case 'r':
                        if (previousWasBackslash) {
                            previousWasBackslash = false;
                            isNumber = true;
                        } else {
                            if (startsWithDestination) {
                                stringbuffer.append(source.charAt(i));
                            }
                        }
                        break;
                    case 'w':
                        if (previousWasBackslash) {
                            previousWasBackslash = false;
                            isWithContextNumber = true;
                        } else {
                            if (startsWithDestination) {
                                stringbuffer.append(source.charAt(i));
                            }
                        }
                        break;
                    case 'n':
                        if (previousWasBackslash) {
                            previousWasBackslash = false;
                            isNumberOnly = true;
                        } else {
                            if (startsWithDestination) {
                                stringbuffer.append(source.charAt(i));
                            }
                        }
                        break;
                    case 'p':
                        if (previousWasBackslash) {
                            previousWasBackslash = false;
                            isRelative = true;
                        } else {
                            if (startsWithDestination) {
                                stringbuffer.append(source.charAt(i));
                            }
                        }
                        break;
                    case 'h':
                        if (previousWasBackslash) {
                            previousWasBackslash = false;
                            isHyperlink = true;
                        } else {
                            if (startsWithDestination) {
                                stringbuffer.append(source.charAt(i));
                            }
                        }
                        break;
                    case 'f':
                        if (previousWasBackslash) {
                            previousWasBackslash = false;
                            isStyle = true;
                        } else {
                            if (startsWithDestination) {
                                stringbuffer.append(source.charAt(i));
                            }
                        }
                        break;
                    case 't':
                        if (previousWasBackslash) {
                            previousWasBackslash = false;
                            isNoText = true;
                        } else {
                            if (startsWithDestination) {
                                stringbuffer.append(source.charAt(i));
                            }
                        }
                        break;
                    // Any other character after a backslash is dropped without setting a flag.
                    default:
                        if (previousWasBackslash) {
                            previousWasBackslash = false;
                        } else {
                            if (startsWithDestination) {
                                stringbuffer.append(source.charAt(i));
                            }
                        }
                        break;
                }
                // Clears the flag after every character except a backslash, so a switch letter
                // must directly follow its backslash.
                previousWasBackslash = false;
            }
            returnString = stringbuffer.toString().trim();
            // Quotes are stripped only when nothing inside them is a space or tab: "Mark1" becomes
            // Mark1.
            if (returnString.startsWith("\"") && returnString.endsWith("\"") && returnString.indexOf(' ') < 0 && returnString.indexOf('\t') < 0) {
                returnString = returnString.substring(1, returnString.length() - 1);
            }
            returnString += new Character('\ueeee').toString();
            if (isRelative) {
                returnString += "rel";
            }
            // PAGEREF and NOTEREF fix the kind regardless of switches. For other types the order
            // of precedence is w, then r or n, then t, then docvariable.
            if (getFieldType().equals("PAGEREF")) {
                returnString += "pagenumber";
            } else if (getFieldType().equals("NOTEREF")) {
                returnString += "notenumber";
            } else {
                if (isWithContextNumber) {
                    returnString += "contextnumber";
                } else if (isNumber || isNumberOnly) {
                    returnString += "number";
                } else if (isNoText) {
                    returnString += "notext";
                } else {
                    // With \p and no other kind switch, the kind part is just rel.
                    if (!isRelative) {
                        returnString += "docvariable";
                    }
                }
            }
            // withstyle is appended only for NOTEREF fields that carry \f.
            if (isStyle && getFieldType().equals("NOTEREF")) {
                returnString += "withstyle";
            }
            returnString += new Character('\ueeee').toString();
            if (isHyperlink) {
                returnString += "jump";
            } else {
                returnString += "none";
            }
            return returnString;
        } else {
            // An empty code always yields an empty destination, docvariable and none, whatever the
            // field type.
            return "" + new Character('\ueeee').toString() + "docvariable" + new Character('\ueeee').toString() + "none";
        }
    }
}
