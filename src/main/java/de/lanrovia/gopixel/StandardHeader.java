package de.lanrovia.gopixel;

/**
 * Also called REGULAR WMF HEADER.
 * Marks that a standard header was found; its fields are not retained.
 *
 */
public class StandardHeader {
    /**
     * This only records that a standard header was present; no header values are kept.
     */
    public StandardHeader() {
        initialize();
    }

    private void initialize() {}
    
    @Override
    public String toString() {
    	return "nothing specific";
    }
}
