package de.lanrovia.util.enc;

/**
 * An entry in a font table.
 */
public class FontEntry implements FontProxy {
        //{{{ String name
        private String name;
        //}}}

        //{{{ int codepage
        private int codepage;
        //}}}

        //{{{ int unicodeOffset
        private int unicodeOffset;
        //}}}

        //{{{ int renderingHints
        private int renderingHints;
        //}}}

        //{{{ boolean marked
        private boolean marked = false;
        //}}}

        //{{{ String rtfType
        private String rtfType;
        //}}}

        //{{{ FontEntry() constructor
        /**
         * @param name the (Java) font name, either physical or logical font name (e. g.
         *        "Courier New", "Helvetica")
         * @param codepage the Java code page that can be used to convert from symbol
         *        encoding of this font into Unicode (e. g. 1252).
         *        Codepage may be -1 to signify that this font does not support on-demand
         *        Unicode decoding.
         * @param unicodeOffset a Unicode "offset" that will be added to the Unicode
         *        value of a symbol character
         * @param renderingHints rendering hints (bit flags)
         * @param rtfType the RTF font type
         */
         public FontEntry(String name,
                         int codepage,
                         int unicodeOffset,
                         int renderingHints,
                         String rtfType) {
                this.name=name;
                this.codepage=codepage;
                this.unicodeOffset=unicodeOffset;
                this.renderingHints=renderingHints;
                this.rtfType=rtfType;
        }
        //}}}

        //{{{ FontEntry() constructor
        /** @see #FontEntry(String,int,int,int,String) */
        public FontEntry(String name,
                         int codepage,
                         int unicodeOffset,
                         int renderingHints) {
                // Entries built without an RTF type default to "nil".
                this(name,codepage,unicodeOffset,renderingHints,"nil");
        }
        //}}}

	//{{{ getName() method
	@Override
	public String getName() {
		return name;
	}
	//}}}

	//{{{ getUnicodeOffset() method
	@Override
	public int getUnicodeOffset() {
		return unicodeOffset;
	}
	//}}}

	//{{{ getCodepage() method
	/** @return a codepage or -1 */
	@Override
	public int getCodepage() {
		// The -1 check returns the same value as the plain return, so callers see -1 only when it
		// was stored.
		if (codepage==-1) return -1;
		return codepage;
	}
	//}}}

	//{{{ getCharset() method
	/** @return 0 (ANSI): the standard font table carries no RTF charset */
	@Override
	public int getCharset() {
		return 0;
	}
	//}}}

	//{{{ getRenderingHints() method
	@Override
	public int getRenderingHints() {
		return renderingHints;
	}
	//}}}

	//{{{ getRtfType() method
	@Override
	public final String getRtfType() {
		return rtfType;
	}
	//}}}

        //{{{ isMarked() method
        @Override
        public boolean isMarked() {
                return marked;
        }
        //}}}

        //{{{ setMarked() method
        @Override
        public void setMarked(boolean marked) {
                this.marked=marked;
        }
        //}}}

	//{{{ toString() method
	@Override
	public String toString() {
		// Rendering hints are printed in hex because they are bit flags.
		return "{"+getName()+",cp="+getCodepage()+",uoffs="+getUnicodeOffset()+
			",rh="+java.lang.Integer.toHexString(getRenderingHints())+"}";
	}
	//}}}
}
