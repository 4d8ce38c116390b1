package de.lanrovia.util.enc;

/**
 * Font definition for text encoders. Providing data for dealing
 * with input and output of individual fonts.
 */
public interface FontProxy {
        /** the name of this font */
        String getName();

        /**
         * the number that must be added to certain characters to convert their
         * Unicode representation into the one required in the font
         */
        int getUnicodeOffset();

        /**
         * The number of the (Java) codepage that can be used to convert e. g.
         * characters in this font into their Unicode counterpart through String
         * conversion. A negative number (e. g. -1) indicates that symbol
         * encoding is not feasible with this font.
         */
        int getCodepage();

        /**
         * The RTF font charset (\fcharsetN): 0 is ANSI, 2 is symbol; the low byte of the
         * rendering hints when hint 0x100 is set.
         */
        int getCharset();

        /**
         * The RTF-specific font type, usually one of [froman|fmodern|fswiss|fnil].
         */
        String getRtfType();

        /**
         * font rendering hints (bit flags)
         */
        int getRenderingHints();

        /**
         * font marking facility for use in complicated cross-matching,
         * cannot be used by more than one party at a time
         */
        boolean isMarked();

        /**
         * font marking facility for use in complicated cross-matching,
         * cannot be used by more than one party at a time
         */
        void setMarked(boolean marked);
}
