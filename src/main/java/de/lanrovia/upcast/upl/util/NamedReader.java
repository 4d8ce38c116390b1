/*
 * Pairs a Reader with a name; both are set once in the constructor and returned unchanged.
 */
package de.lanrovia.upcast.upl.util;

import java.io.Reader;

public class NamedReader {
    private Reader reader;
    private String name;


    public NamedReader(String name, Reader reader) {
        this.reader  = reader;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Reader getReader() {
        return reader;
    }
}
