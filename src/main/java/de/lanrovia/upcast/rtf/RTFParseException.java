/*
 * Checked exception with an optional message; both constructors only delegate to Exception.
 */
package de.lanrovia.upcast.rtf;

public class RTFParseException extends Exception {
    public RTFParseException() {
    }

    public RTFParseException(String strMessage) {
        super(strMessage);
    }
}
