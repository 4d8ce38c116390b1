/*
 * Translates the one-byte codes of the encoding it reports as "Zapf Dingbats" into Unicode code
 * points through a fixed 256-entry table, and translates back through the inherited reverse map
 * u2cMap. The static block gives every slot a default, then overrides 32 to 141, 161 to 239 and
 * 241 to 254 with explicit values. That leaves only 0 to 31, 142 to 160, 240 and 255 at the
 * default. char2unicode is a direct array lookup that ignores proxy. unicode2char fills u2cMap on
 * first use and afterwards only reads it.
 */
package de.lanrovia.util.enc.encodings;

import de.lanrovia.util.enc.FontProxy;

/**
 * This class handles the ZapfDingbats encoding.
 * 
 * @release 1
 */
public class EncodingZapfDingbats extends EncodingBase {

	/**
	 * Holds one entry per input code, 0 to 255. The array is static and shared, and only the
	 * static block writes it.
	 */
	private static int[] zapfDingbatsUnicodeTable = new int[256];
	static {
		// Default fill: below 32 a code maps to itself, and from 32 on it maps to 0xF000 + code
		// (61440 = 0xF000). The (char) cast does not change these values, all of which fit in a
		// char; e.g. 150 -> 0xF096.
		for (int i = 0; i < 256; i++) {
			if (i >= 32)
				zapfDingbatsUnicodeTable[i] = (char) (i + 61440);
			else
				zapfDingbatsUnicodeTable[i] = (char) i;
		}
		
		// Explicit values replace the default from here on; 32 maps to itself, not to 0xF020.
		zapfDingbatsUnicodeTable[32] = 0x0020;
		// 33 to 126 follow value = 0x2700 + (code - 32), e.g. 50 -> 0x2712. The exceptions are 37,
		// 42, 43, 72, 108, 110, 115 to 117 and 119, which hold values outside that run.
		zapfDingbatsUnicodeTable[33] = 0x2701;
		zapfDingbatsUnicodeTable[34] = 0x2702;
		zapfDingbatsUnicodeTable[35] = 0x2703;
		zapfDingbatsUnicodeTable[36] = 0x2704;
		zapfDingbatsUnicodeTable[37] = 0x260E;
		zapfDingbatsUnicodeTable[38] = 0x2706;
		zapfDingbatsUnicodeTable[39] = 0x2707;
		zapfDingbatsUnicodeTable[40] = 0x2708;
		zapfDingbatsUnicodeTable[41] = 0x2709;
		zapfDingbatsUnicodeTable[42] = 0x261B;
		zapfDingbatsUnicodeTable[43] = 0x261E;
		zapfDingbatsUnicodeTable[44] = 0x270C;
		zapfDingbatsUnicodeTable[45] = 0x270D;
		zapfDingbatsUnicodeTable[46] = 0x270E;
		zapfDingbatsUnicodeTable[47] = 0x270F;
		zapfDingbatsUnicodeTable[48] = 0x2710;
		zapfDingbatsUnicodeTable[49] = 0x2711;
		zapfDingbatsUnicodeTable[50] = 0x2712;
		zapfDingbatsUnicodeTable[51] = 0x2713;
		zapfDingbatsUnicodeTable[52] = 0x2714;
		zapfDingbatsUnicodeTable[53] = 0x2715;
		zapfDingbatsUnicodeTable[54] = 0x2716;
		zapfDingbatsUnicodeTable[55] = 0x2717;
		zapfDingbatsUnicodeTable[56] = 0x2718;
		zapfDingbatsUnicodeTable[57] = 0x2719;
		zapfDingbatsUnicodeTable[58] = 0x271A;
		zapfDingbatsUnicodeTable[59] = 0x271B;
		zapfDingbatsUnicodeTable[60] = 0x271C;
		zapfDingbatsUnicodeTable[61] = 0x271D;
		zapfDingbatsUnicodeTable[62] = 0x271E;
		zapfDingbatsUnicodeTable[63] = 0x271F;
		zapfDingbatsUnicodeTable[64] = 0x2720;
		zapfDingbatsUnicodeTable[65] = 0x2721;
		zapfDingbatsUnicodeTable[66] = 0x2722;
		zapfDingbatsUnicodeTable[67] = 0x2723;
		zapfDingbatsUnicodeTable[68] = 0x2724;
		zapfDingbatsUnicodeTable[69] = 0x2725;
		zapfDingbatsUnicodeTable[70] = 0x2726;
		zapfDingbatsUnicodeTable[71] = 0x2727;
		zapfDingbatsUnicodeTable[72] = 0x2605;
		zapfDingbatsUnicodeTable[73] = 0x2729;
		zapfDingbatsUnicodeTable[74] = 0x272A;
		zapfDingbatsUnicodeTable[75] = 0x272B;
		zapfDingbatsUnicodeTable[76] = 0x272C;
		zapfDingbatsUnicodeTable[77] = 0x272D;
		zapfDingbatsUnicodeTable[78] = 0x272E;
		zapfDingbatsUnicodeTable[79] = 0x272F;
		zapfDingbatsUnicodeTable[80] = 0x2730;
		zapfDingbatsUnicodeTable[81] = 0x2731;
		zapfDingbatsUnicodeTable[82] = 0x2732;
		zapfDingbatsUnicodeTable[83] = 0x2733;
		zapfDingbatsUnicodeTable[84] = 0x2734;
		zapfDingbatsUnicodeTable[85] = 0x2735;
		zapfDingbatsUnicodeTable[86] = 0x2736;
		zapfDingbatsUnicodeTable[87] = 0x2737;
		zapfDingbatsUnicodeTable[88] = 0x2738;
		zapfDingbatsUnicodeTable[89] = 0x2739;
		zapfDingbatsUnicodeTable[90] = 0x273A;
		zapfDingbatsUnicodeTable[91] = 0x273B;
		zapfDingbatsUnicodeTable[92] = 0x273C;
		zapfDingbatsUnicodeTable[93] = 0x273D;
		zapfDingbatsUnicodeTable[94] = 0x273E;
		zapfDingbatsUnicodeTable[95] = 0x273F;
		zapfDingbatsUnicodeTable[96] = 0x2740;
		zapfDingbatsUnicodeTable[97] = 0x2741;
		zapfDingbatsUnicodeTable[98] = 0x2742;
		zapfDingbatsUnicodeTable[99] = 0x2743;
		zapfDingbatsUnicodeTable[100] = 0x2744;
		zapfDingbatsUnicodeTable[101] = 0x2745;
		zapfDingbatsUnicodeTable[102] = 0x2746;
		zapfDingbatsUnicodeTable[103] = 0x2747;
		zapfDingbatsUnicodeTable[104] = 0x2748;
		zapfDingbatsUnicodeTable[105] = 0x2749;
		zapfDingbatsUnicodeTable[106] = 0x274A;
		zapfDingbatsUnicodeTable[107] = 0x274B;
		zapfDingbatsUnicodeTable[108] = 0x25CF;
		zapfDingbatsUnicodeTable[109] = 0x274D;
		zapfDingbatsUnicodeTable[110] = 0x25A0;
		zapfDingbatsUnicodeTable[111] = 0x274F;
		zapfDingbatsUnicodeTable[112] = 0x2750;
		zapfDingbatsUnicodeTable[113] = 0x2751;
		zapfDingbatsUnicodeTable[114] = 0x2752;
		zapfDingbatsUnicodeTable[115] = 0x25B2;
		zapfDingbatsUnicodeTable[116] = 0x25BC;
		zapfDingbatsUnicodeTable[117] = 0x25C6;
		zapfDingbatsUnicodeTable[118] = 0x2756;
		zapfDingbatsUnicodeTable[119] = 0x25D7;
		zapfDingbatsUnicodeTable[120] = 0x2758;
		zapfDingbatsUnicodeTable[121] = 0x2759;
		zapfDingbatsUnicodeTable[122] = 0x275A;
		zapfDingbatsUnicodeTable[123] = 0x275B;
		zapfDingbatsUnicodeTable[124] = 0x275C;
		zapfDingbatsUnicodeTable[125] = 0x275D;
		zapfDingbatsUnicodeTable[126] = 0x275E;
		// 127 gets 0xFFFD, as it does in EncodingSymbol and EncodingUnicode.
		zapfDingbatsUnicodeTable[127] = 0xFFFD;
		// 128 to 141 form a consecutive run with value = 0xF8D7 + (code - 128), e.g. 141 ->
		// 0xF8E4.
		zapfDingbatsUnicodeTable[128] = 0xF8D7;
		zapfDingbatsUnicodeTable[129] = 0xF8D8;
		zapfDingbatsUnicodeTable[130] = 0xF8D9;
		zapfDingbatsUnicodeTable[131] = 0xF8DA;
		zapfDingbatsUnicodeTable[132] = 0xF8DB;
		zapfDingbatsUnicodeTable[133] = 0xF8DC;
		zapfDingbatsUnicodeTable[134] = 0xF8DD;
		zapfDingbatsUnicodeTable[135] = 0xF8DE;
		zapfDingbatsUnicodeTable[136] = 0xF8DF;
		zapfDingbatsUnicodeTable[137] = 0xF8E0;
		zapfDingbatsUnicodeTable[138] = 0xF8E1;
		zapfDingbatsUnicodeTable[139] = 0xF8E2;
		zapfDingbatsUnicodeTable[140] = 0xF8E3;
		zapfDingbatsUnicodeTable[141] = 0xF8E4;
		// 142 to 160 are not assigned and keep the default, e.g. 160 -> 0xF0A0; the entries resume
		// at 161.
		zapfDingbatsUnicodeTable[161] = 0x2761;
		zapfDingbatsUnicodeTable[162] = 0x2762;
		zapfDingbatsUnicodeTable[163] = 0x2763;
		zapfDingbatsUnicodeTable[164] = 0x2764;
		zapfDingbatsUnicodeTable[165] = 0x2765;
		zapfDingbatsUnicodeTable[166] = 0x2766;
		zapfDingbatsUnicodeTable[167] = 0x2767;
		zapfDingbatsUnicodeTable[168] = 0x2663;
		zapfDingbatsUnicodeTable[169] = 0x2666;
		zapfDingbatsUnicodeTable[170] = 0x2665;
		zapfDingbatsUnicodeTable[171] = 0x2660;
		// 172 to 181 run as 0x2460 + (code - 172), e.g. 181 -> 0x2469.
		zapfDingbatsUnicodeTable[172] = 0x2460;
		zapfDingbatsUnicodeTable[173] = 0x2461;
		zapfDingbatsUnicodeTable[174] = 0x2462;
		zapfDingbatsUnicodeTable[175] = 0x2463;
		zapfDingbatsUnicodeTable[176] = 0x2464;
		zapfDingbatsUnicodeTable[177] = 0x2465;
		zapfDingbatsUnicodeTable[178] = 0x2466;
		zapfDingbatsUnicodeTable[179] = 0x2467;
		zapfDingbatsUnicodeTable[180] = 0x2468;
		zapfDingbatsUnicodeTable[181] = 0x2469;
		// 182 to 212 run as 0x2776 + (code - 182) without a break, e.g. 211 -> 0x2793 and 212 ->
		// 0x2794.
		zapfDingbatsUnicodeTable[182] = 0x2776;
		zapfDingbatsUnicodeTable[183] = 0x2777;
		zapfDingbatsUnicodeTable[184] = 0x2778;
		zapfDingbatsUnicodeTable[185] = 0x2779;
		zapfDingbatsUnicodeTable[186] = 0x277A;
		zapfDingbatsUnicodeTable[187] = 0x277B;
		zapfDingbatsUnicodeTable[188] = 0x277C;
		zapfDingbatsUnicodeTable[189] = 0x277D;
		zapfDingbatsUnicodeTable[190] = 0x277E;
		zapfDingbatsUnicodeTable[191] = 0x277F;
		zapfDingbatsUnicodeTable[192] = 0x2780;
		zapfDingbatsUnicodeTable[193] = 0x2781;
		zapfDingbatsUnicodeTable[194] = 0x2782;
		zapfDingbatsUnicodeTable[195] = 0x2783;
		zapfDingbatsUnicodeTable[196] = 0x2784;
		zapfDingbatsUnicodeTable[197] = 0x2785;
		zapfDingbatsUnicodeTable[198] = 0x2786;
		zapfDingbatsUnicodeTable[199] = 0x2787;
		zapfDingbatsUnicodeTable[200] = 0x2788;
		zapfDingbatsUnicodeTable[201] = 0x2789;
		zapfDingbatsUnicodeTable[202] = 0x278A;
		zapfDingbatsUnicodeTable[203] = 0x278B;
		zapfDingbatsUnicodeTable[204] = 0x278C;
		zapfDingbatsUnicodeTable[205] = 0x278D;
		zapfDingbatsUnicodeTable[206] = 0x278E;
		zapfDingbatsUnicodeTable[207] = 0x278F;
		zapfDingbatsUnicodeTable[208] = 0x2790;
		zapfDingbatsUnicodeTable[209] = 0x2791;
		zapfDingbatsUnicodeTable[210] = 0x2792;
		zapfDingbatsUnicodeTable[211] = 0x2793;
		zapfDingbatsUnicodeTable[212] = 0x2794;
		zapfDingbatsUnicodeTable[213] = 0x2192;
		zapfDingbatsUnicodeTable[214] = 0x2194;
		zapfDingbatsUnicodeTable[215] = 0x2195;
		// 216 to 239 run as 0x2798 + (code - 216), e.g. 239 -> 0x27AF.
		zapfDingbatsUnicodeTable[216] = 0x2798;
		zapfDingbatsUnicodeTable[217] = 0x2799;
		zapfDingbatsUnicodeTable[218] = 0x279A;
		zapfDingbatsUnicodeTable[219] = 0x279B;
		zapfDingbatsUnicodeTable[220] = 0x279C;
		zapfDingbatsUnicodeTable[221] = 0x279D;
		zapfDingbatsUnicodeTable[222] = 0x279E;
		zapfDingbatsUnicodeTable[223] = 0x279F;
		zapfDingbatsUnicodeTable[224] = 0x27A0;
		zapfDingbatsUnicodeTable[225] = 0x27A1;
		zapfDingbatsUnicodeTable[226] = 0x27A2;
		zapfDingbatsUnicodeTable[227] = 0x27A3;
		zapfDingbatsUnicodeTable[228] = 0x27A4;
		zapfDingbatsUnicodeTable[229] = 0x27A5;
		zapfDingbatsUnicodeTable[230] = 0x27A6;
		zapfDingbatsUnicodeTable[231] = 0x27A7;
		zapfDingbatsUnicodeTable[232] = 0x27A8;
		zapfDingbatsUnicodeTable[233] = 0x27A9;
		zapfDingbatsUnicodeTable[234] = 0x27AA;
		zapfDingbatsUnicodeTable[235] = 0x27AB;
		zapfDingbatsUnicodeTable[236] = 0x27AC;
		zapfDingbatsUnicodeTable[237] = 0x27AD;
		zapfDingbatsUnicodeTable[238] = 0x27AE;
		zapfDingbatsUnicodeTable[239] = 0x27AF;
		// 240 has no entry and keeps 0xF0F0. From 241 the run continues as 0x2798 + (code - 216),
		// e.g. 241 -> 0x27B1.
		zapfDingbatsUnicodeTable[241] = 0x27B1;
		zapfDingbatsUnicodeTable[242] = 0x27B2;
		zapfDingbatsUnicodeTable[243] = 0x27B3;
		zapfDingbatsUnicodeTable[244] = 0x27B4;
		zapfDingbatsUnicodeTable[245] = 0x27B5;
		zapfDingbatsUnicodeTable[246] = 0x27B6;
		zapfDingbatsUnicodeTable[247] = 0x27B7;
		zapfDingbatsUnicodeTable[248] = 0x27B8;
		zapfDingbatsUnicodeTable[249] = 0x27B9;
		zapfDingbatsUnicodeTable[250] = 0x27BA;
		zapfDingbatsUnicodeTable[251] = 0x27BB;
		zapfDingbatsUnicodeTable[252] = 0x27BC;
		zapfDingbatsUnicodeTable[253] = 0x27BD;
		// 255 is not assigned, so it keeps 0xF0FF.
		zapfDingbatsUnicodeTable[254] = 0x27BE;
	}

	public int getReleaseNumber() {
		return 1;
	}

	public char char2unicode(FontProxy proxy, char in) {
		// A table lookup; in must be below 256, otherwise indexing throws
		// ArrayIndexOutOfBoundsException. Example: 33 returns 0x2701 and 240 returns 0xF0F0.
		return (char) zapfDingbatsUnicodeTable[in];
	}

	/**
	 * In line with the one-byte input codes that the 256-entry table covers.
	 */
	public boolean isTwoByteEncoding() {
		return false;
	}

	/**
	 * On the first call u2cMap is null and fillReverseMap fills it; later calls skip that step
	 * once u2cMap is set. It returns the String stored under in, boxed as a Character.
	 */
	public String unicode2char(FontProxy proxy, char in) {
		if (u2cMap == null)
			fillReverseMap();
		return (String)u2cMap.get(new Character(in));
	}
	
	/**
	 * A fixed identifier, distinct from the -1001, -1002 and -1005 returned by the sibling
	 * encodings.
	 */
	public int getCodepage() {
		return -1004;
	}

	public String getEncodingName() {
		return "Zapf Dingbats";
	}

}
