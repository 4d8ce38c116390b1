package de.lanrovia.common;

import de.lanrovia.security.LicenseBase;
import de.lanrovia.security.UpcastLicense;
import de.lanrovia.util.Triple;

/**
 * A found license: its source path, its source type (1 = jar, 2 = file) and the license.
 */
public class LicenseEntry extends Triple {

    public LicenseEntry (String source, int type, LicenseBase license) {
        setFirst (source);
        // Type 1 marks a jar resource and 2 a disk file. toString treats every value other than 1
        // as a file.
        setSecond (new Integer (type));
        setThird (license);
    }

    /**
     * Returns the source path, shortened in the middle if longer than 60 characters.
     */
    public String getDisplayName () {
        String name = (String)first ();
        if (name.length () > 60) {
            int len = name.length ();
            // l is at least 2 and counts the middle characters to drop. For len 61: l = 2, the
            // result keeps 29 + 1 + 30 = 60 chars. For len 80: l = 19 (halved to 9), the result
            // keeps 31 + 1 + 31 = 63, so long paths can still exceed 60.
            int l = Math.max (2, len - 60 - 1);
            name = name.substring (0, len / 2 - l / 2) + "\u2026" +
                name.substring (len / 2 + l / 2);
        }
        return name;
    }

    public int getType () {
        return ((Integer)second ()).intValue ();
    }

    public String getLicenseName () {
        return ((LicenseBase)third ()).getDescription ();
    }

    public UpcastLicense getLicense () {
        // This cast fails if the entry was built with a LicenseBase that is not an UpcastLicense.
        // The manager only stores UpcastLicense objects.
        return (UpcastLicense)third ();
    }

    public String toString () {
        // The padded "[JAR ]" keeps both tags the same width so list rows line up.
        return (getType () == 1 ? "[JAR ]" : "[FILE]") + "  " + getLicenseName () +
            "  (@ " + getDisplayName () + ")";
    }
}
