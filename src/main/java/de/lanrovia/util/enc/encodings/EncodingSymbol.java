/*
 * Translates the one-byte codes of the encoding it reports as "Symbol" into Unicode code points
 * through a fixed 256-entry table, and translates back through the reverse map u2cMap inherited
 * from the base class. The static block fills the table once when the class loads: every slot
 * first gets a default, then explicit assignments replace the slots 32 to 127 and 160 to 254.
 * char2unicode is a plain array lookup that ignores its proxy argument. unicode2char fills u2cMap
 * through fillReverseMap on its first call and then answers by Character key.
 */
package de.lanrovia.util.enc.encodings;

import de.lanrovia.util.enc.FontProxy;

/**
 * This class handles the Symbol encoding.
 * 
 * @release 2
 */
public class EncodingSymbol extends EncodingBase {

	/**
	 * Indexed by the one-byte input code (0 to 255), each slot holds the code point char2unicode
	 * returns; the values are stored as int but every one fits in a char. The array is static, so
	 * all instances share it, and only the static block below writes to it.
	 */
	private static int[] symbolUnicodeTable = new int[256];
	static {
		// Gives every slot a default first, so codes that the explicit list leaves out still map
		// somewhere. Codes below 32 map to themselves, and codes from 32 up map to 61440 + code,
		// that is 0xF000 + code, e.g. 130 -> 0xF082. In this table the default survives only in
		// slots 0 to 31, 128 to 159 and 255.
		for (int i = 0; i < 256; i++) {
			if (i >= 32)
				symbolUnicodeTable[i] = (char) (i + 61440);
			else
				symbolUnicodeTable[i] = (char) i;
		}
		
		// From here on, explicit entries replace the default. Where a value equals its index, as
		// for 32, 33 and 48 to 63, the code maps to itself instead of to 0xF000 + code.
		symbolUnicodeTable[32] = 0x0020;
		symbolUnicodeTable[33] = 0x0021;
		symbolUnicodeTable[34] = 0x2200;
		symbolUnicodeTable[35] = 0x0023;
		symbolUnicodeTable[36] = 0x2203;
		symbolUnicodeTable[37] = 0x0025;
		symbolUnicodeTable[38] = 0x0026;
		symbolUnicodeTable[39] = 0x220D;
		symbolUnicodeTable[40] = 0x0028;
		symbolUnicodeTable[41] = 0x0029;
		symbolUnicodeTable[42] = 0x2217;
		symbolUnicodeTable[43] = 0x002B;
		symbolUnicodeTable[44] = 0x002C;
		symbolUnicodeTable[45] = 0x2212;
		symbolUnicodeTable[46] = 0x002E;
		symbolUnicodeTable[47] = 0x002F;
		symbolUnicodeTable[48] = 0x0030;
		symbolUnicodeTable[49] = 0x0031;
		symbolUnicodeTable[50] = 0x0032;
		symbolUnicodeTable[51] = 0x0033;
		symbolUnicodeTable[52] = 0x0034;
		symbolUnicodeTable[53] = 0x0035;
		symbolUnicodeTable[54] = 0x0036;
		symbolUnicodeTable[55] = 0x0037;
		symbolUnicodeTable[56] = 0x0038;
		symbolUnicodeTable[57] = 0x0039;
		symbolUnicodeTable[58] = 0x003A;
		symbolUnicodeTable[59] = 0x003B;
		symbolUnicodeTable[60] = 0x003C;
		symbolUnicodeTable[61] = 0x003D;
		symbolUnicodeTable[62] = 0x003E;
		symbolUnicodeTable[63] = 0x003F;
		symbolUnicodeTable[64] = 0x2245;
		symbolUnicodeTable[65] = 0x0391;
		symbolUnicodeTable[66] = 0x0392;
		symbolUnicodeTable[67] = 0x03A7;
		symbolUnicodeTable[68] = 0x0394;
		symbolUnicodeTable[69] = 0x0395;
		symbolUnicodeTable[70] = 0x03A6;
		symbolUnicodeTable[71] = 0x0393;
		symbolUnicodeTable[72] = 0x0397;
		symbolUnicodeTable[73] = 0x0399;
		symbolUnicodeTable[74] = 0x03D1;
		symbolUnicodeTable[75] = 0x039A;
		symbolUnicodeTable[76] = 0x039B;
		symbolUnicodeTable[77] = 0x039C;
		symbolUnicodeTable[78] = 0x039D;
		symbolUnicodeTable[79] = 0x039F;
		symbolUnicodeTable[80] = 0x03A0;
		symbolUnicodeTable[81] = 0x0398;
		symbolUnicodeTable[82] = 0x03A1;
		symbolUnicodeTable[83] = 0x03A3;
		symbolUnicodeTable[84] = 0x03A4;
		symbolUnicodeTable[85] = 0x03A5;
		symbolUnicodeTable[86] = 0x03C2;
		symbolUnicodeTable[87] = 0x03A9;
		symbolUnicodeTable[88] = 0x039E;
		symbolUnicodeTable[89] = 0x03A8;
		symbolUnicodeTable[90] = 0x0396;
		symbolUnicodeTable[91] = 0x005B;
		symbolUnicodeTable[92] = 0x2234;
		symbolUnicodeTable[93] = 0x005D;
		symbolUnicodeTable[94] = 0x22A5;
		symbolUnicodeTable[95] = 0x005F;
		symbolUnicodeTable[96] = 0xF8E5;
		symbolUnicodeTable[97] = 0x03B1;
		symbolUnicodeTable[98] = 0x03B2;
		symbolUnicodeTable[99] = 0x03C7;
		symbolUnicodeTable[100] = 0x03B4;
		symbolUnicodeTable[101] = 0x03B5;
		symbolUnicodeTable[102] = 0x03C6;
		symbolUnicodeTable[103] = 0x03B3;
		symbolUnicodeTable[104] = 0x03B7;
		symbolUnicodeTable[105] = 0x03B9;
		symbolUnicodeTable[106] = 0x03D5;
		symbolUnicodeTable[107] = 0x03BA;
		symbolUnicodeTable[108] = 0x03BB;
		symbolUnicodeTable[109] = 0x03BC;
		symbolUnicodeTable[110] = 0x03BD;
		symbolUnicodeTable[111] = 0x03BF;
		symbolUnicodeTable[112] = 0x03C0;
		symbolUnicodeTable[113] = 0x03B8;
		symbolUnicodeTable[114] = 0x03C1;
		symbolUnicodeTable[115] = 0x03C3;
		symbolUnicodeTable[116] = 0x03C4;
		symbolUnicodeTable[117] = 0x03C5;
		symbolUnicodeTable[118] = 0x03D6;
		symbolUnicodeTable[119] = 0x03C9;
		symbolUnicodeTable[120] = 0x03BE;
		symbolUnicodeTable[121] = 0x03C8;
		symbolUnicodeTable[122] = 0x03B6;
		symbolUnicodeTable[123] = 0x007B;
		symbolUnicodeTable[124] = 0x007C;
		symbolUnicodeTable[125] = 0x007D;
		symbolUnicodeTable[126] = 0x223C;
		// 127 gets 0xFFFD, the same value that EncodingUnicode and EncodingZapfDingbats give it,
		// whereas EncodingWingdings leaves 127 at its default of 0xF07F.
		symbolUnicodeTable[127] = 0xFFFD;
		// 128 to 159 are skipped and keep the default, e.g. 150 -> 0xF096; the explicit entries
		// resume at 160.
		symbolUnicodeTable[160] = 0x20AC;
		symbolUnicodeTable[161] = 0x03D2;
		symbolUnicodeTable[162] = 0x2032;
		symbolUnicodeTable[163] = 0x2264;
		symbolUnicodeTable[164] = 0x2044;
		symbolUnicodeTable[165] = 0x221E;
		symbolUnicodeTable[166] = 0x0192;
		symbolUnicodeTable[167] = 0x2663;
		symbolUnicodeTable[168] = 0x2666;
		symbolUnicodeTable[169] = 0x2665;
		symbolUnicodeTable[170] = 0x2660;
		symbolUnicodeTable[171] = 0x2194;
		symbolUnicodeTable[172] = 0x2190;
		symbolUnicodeTable[173] = 0x2191;
		symbolUnicodeTable[174] = 0x2192;
		symbolUnicodeTable[175] = 0x2193;
		symbolUnicodeTable[176] = 0x00B0;
		symbolUnicodeTable[177] = 0x00B1;
		symbolUnicodeTable[178] = 0x2033;
		symbolUnicodeTable[179] = 0x2265;
		symbolUnicodeTable[180] = 0x00D7;
		symbolUnicodeTable[181] = 0x221D;
		symbolUnicodeTable[182] = 0x2202;
		symbolUnicodeTable[183] = 0x2022;
		symbolUnicodeTable[184] = 0x00F7;
		symbolUnicodeTable[185] = 0x2260;
		symbolUnicodeTable[186] = 0x2261;
		symbolUnicodeTable[187] = 0x2248;
		symbolUnicodeTable[188] = 0x2026;
		symbolUnicodeTable[189] = 0x23D0;
		symbolUnicodeTable[190] = 0x23AF;
		symbolUnicodeTable[191] = 0x21B5;
		symbolUnicodeTable[192] = 0x2135;
		symbolUnicodeTable[193] = 0x2111;
		symbolUnicodeTable[194] = 0x211C;
		symbolUnicodeTable[195] = 0x2118;
		symbolUnicodeTable[196] = 0x2297;
		symbolUnicodeTable[197] = 0x2295;
		symbolUnicodeTable[198] = 0x2205;
		symbolUnicodeTable[199] = 0x2229;
		symbolUnicodeTable[200] = 0x222A;
		symbolUnicodeTable[201] = 0x2283;
		symbolUnicodeTable[202] = 0x2287;
		symbolUnicodeTable[203] = 0x2284;
		symbolUnicodeTable[204] = 0x2282;
		symbolUnicodeTable[205] = 0x2286;
		symbolUnicodeTable[206] = 0x2208;
		symbolUnicodeTable[207] = 0x2209;
		symbolUnicodeTable[208] = 0x2220;
		symbolUnicodeTable[209] = 0x2207;
		symbolUnicodeTable[210] = 0x00AE;
		symbolUnicodeTable[211] = 0x00A9;
		symbolUnicodeTable[212] = 0x2122;
		symbolUnicodeTable[213] = 0x220F;
		symbolUnicodeTable[214] = 0x221A;
		symbolUnicodeTable[215] = 0x22C5;
		symbolUnicodeTable[216] = 0x00AC;
		symbolUnicodeTable[217] = 0x2227;
		symbolUnicodeTable[218] = 0x2228;
		symbolUnicodeTable[219] = 0x21D4;
		symbolUnicodeTable[220] = 0x21D0;
		symbolUnicodeTable[221] = 0x21D1;
		symbolUnicodeTable[222] = 0x21D2;
		symbolUnicodeTable[223] = 0x21D3;
		symbolUnicodeTable[224] = 0x25CA;
		symbolUnicodeTable[225] = 0x2329;
		symbolUnicodeTable[226] = 0xF8E8;
		symbolUnicodeTable[227] = 0xF8E9;
		symbolUnicodeTable[228] = 0xF8EA;
		symbolUnicodeTable[229] = 0x2211;
		symbolUnicodeTable[230] = 0x239B;
		symbolUnicodeTable[231] = 0x239C;
		symbolUnicodeTable[232] = 0x239D;
		symbolUnicodeTable[233] = 0x23A1;
		symbolUnicodeTable[234] = 0x23A2;
		symbolUnicodeTable[235] = 0x23A3;
		symbolUnicodeTable[236] = 0x23A7;
		symbolUnicodeTable[237] = 0x23A8;
		symbolUnicodeTable[238] = 0x23A9;
		symbolUnicodeTable[239] = 0x23AA;
		symbolUnicodeTable[240] = 0xF8FF;
		symbolUnicodeTable[241] = 0x232A;
		symbolUnicodeTable[242] = 0x222B;
		symbolUnicodeTable[243] = 0x2320;
		symbolUnicodeTable[244] = 0x23AE;
		symbolUnicodeTable[245] = 0x2321;
		symbolUnicodeTable[246] = 0x239E;
		symbolUnicodeTable[247] = 0x239F;
		symbolUnicodeTable[248] = 0x23A0;
		symbolUnicodeTable[249] = 0x23A4;
		symbolUnicodeTable[250] = 0x23A5;
		symbolUnicodeTable[251] = 0x23A6;
		symbolUnicodeTable[252] = 0x23AB;
		symbolUnicodeTable[253] = 0x23AC;
		// 255 is not assigned, so it keeps 0xF0FF.
		symbolUnicodeTable[254] = 0x23AD;
	}

	public int getReleaseNumber() {
		return 2;
	}

	/**
	 * A plain table lookup that ignores proxy. The value of in must be below 256, because any
	 * larger char indexes past the array and throws ArrayIndexOutOfBoundsException. Example: 130
	 * is not overridden, so it returns 0xF082.
	 */
	public char char2unicode(FontProxy proxy, char in) {
		return (char)symbolUnicodeTable[in];
	}

	/**
	 * Consistent with the 256-entry table, in which every input code is a single byte.
	 */
	public boolean isTwoByteEncoding() {
		return false;
	}

	/**
	 * Fills the inherited reverse map lazily on the first call, while u2cMap is still null, and
	 * later calls skip that step. It then returns whatever the map holds under in, boxed as a
	 * Character and cast to String; the map's content comes from fillReverseMap.
	 */
	public String unicode2char(FontProxy proxy, char in) {
		if (u2cMap == null)
			fillReverseMap();
		return (String)u2cMap.get(new Character(in));
	}
	
	/**
	 * A fixed identifier; the sibling classes return -1002, -1004 and -1005, so the four values
	 * differ.
	 */
	public int getCodepage() {
		return -1001;
	}
	
	public String getEncodingName() {
		return "Symbol";
	}

}
