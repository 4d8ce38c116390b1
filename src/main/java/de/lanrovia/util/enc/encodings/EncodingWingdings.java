/*
 * Translates the one-byte codes of the encoding it reports as "Wingdings" into Unicode code points
 * with a fixed 256-entry table, and translates back through the inherited reverse map u2cMap. The
 * static block gives every slot a default and then overrides a sparse set of slots with explicit
 * values, so many codes keep the default. char2unicode only indexes the table and ignores proxy.
 * unicode2char fills u2cMap on its first call and then answers from it.
 */
package de.lanrovia.util.enc.encodings;

import de.lanrovia.util.enc.FontProxy;

/**
 * This class handles the Wingdings encoding.
 * 
 * @release 1
 */
public class EncodingWingdings extends EncodingBase {

	/**
	 * Indexed by the input code, 0 to 255. The array is static, shared by all instances, and
	 * written only by the static block below.
	 */
	private static int[] wingdingsUnicodeTable = new int[256];
	static {
		// Default fill: codes below 32 map to themselves, and the rest map to 0xF000 + code (61440
		// = 0xF000). Unlike EncodingSymbol and EncodingZapfDingbats, this class sets no explicit
		// entry for 32 or 127, so they stay at 0xF020 and 0xF07F.
		for (int i = 0; i < 256; i++) {
			if (i >= 32)
				wingdingsUnicodeTable[i] = (char) (i + 61440);
			else
				wingdingsUnicodeTable[i] = (char) i;
		}

		// Only the listed slots change. Gaps such as 0x24 to 0x27 or 0x96 to 0x9D keep 0xF000 +
		// code, e.g. 0x9A -> 0xF09A.
		wingdingsUnicodeTable[0x22] = 0x2702;
		wingdingsUnicodeTable[0x23] = 0x2701;
		wingdingsUnicodeTable[0x28] = 0x260E;
		wingdingsUnicodeTable[0x29] = 0x2706;
		wingdingsUnicodeTable[0x2A] = 0x2709;
		wingdingsUnicodeTable[0x36] = 0x231B;
		wingdingsUnicodeTable[0x37] = 0x2328;
		wingdingsUnicodeTable[0x3E] = 0x2707;
		wingdingsUnicodeTable[0x3F] = 0x270D;
		wingdingsUnicodeTable[0x41] = 0x270C;
		wingdingsUnicodeTable[0x45] = 0x261C;
		wingdingsUnicodeTable[0x46] = 0x261E;
		wingdingsUnicodeTable[0x47] = 0x261D;
		wingdingsUnicodeTable[0x48] = 0x261F;
		wingdingsUnicodeTable[0x49] = 0x270B;
		wingdingsUnicodeTable[0x4A] = 0x263A;
		wingdingsUnicodeTable[0x4C] = 0x2639;
		wingdingsUnicodeTable[0x4E] = 0x2620;
		wingdingsUnicodeTable[0x4F] = 0x2690;
		wingdingsUnicodeTable[0x51] = 0x2708;
		wingdingsUnicodeTable[0x52] = 0x263C;
		wingdingsUnicodeTable[0x54] = 0x2744;
		wingdingsUnicodeTable[0x56] = 0x271E;
		wingdingsUnicodeTable[0x58] = 0x2720;
		wingdingsUnicodeTable[0x59] = 0x2721;
		wingdingsUnicodeTable[0x5A] = 0x262A;
		wingdingsUnicodeTable[0x5B] = 0x262F;
		wingdingsUnicodeTable[0x5C] = 0x0950;
		wingdingsUnicodeTable[0x5D] = 0x2638;
		wingdingsUnicodeTable[0x5E] = 0x2648;
		wingdingsUnicodeTable[0x5F] = 0x2649;
		wingdingsUnicodeTable[0x60] = 0x264A;
		wingdingsUnicodeTable[0x61] = 0x264B;
		wingdingsUnicodeTable[0x62] = 0x264C;
		wingdingsUnicodeTable[0x63] = 0x264D;
		wingdingsUnicodeTable[0x64] = 0x264E;
		wingdingsUnicodeTable[0x65] = 0x264F;
		wingdingsUnicodeTable[0x66] = 0x2650;
		wingdingsUnicodeTable[0x67] = 0x2651;
		wingdingsUnicodeTable[0x68] = 0x2652;
		wingdingsUnicodeTable[0x69] = 0x2653;
		wingdingsUnicodeTable[0x6C] = 0x25CF;
		wingdingsUnicodeTable[0x6D] = 0x274D;
		wingdingsUnicodeTable[0x6E] = 0x25A0;
		wingdingsUnicodeTable[0x6F] = 0x25A1;
		wingdingsUnicodeTable[0x71] = 0x2751;
		wingdingsUnicodeTable[0x72] = 0x2752;
		wingdingsUnicodeTable[0x73] = 0x22C4;
		wingdingsUnicodeTable[0x74] = 0x29EB;
		wingdingsUnicodeTable[0x75] = 0x25C6;
		wingdingsUnicodeTable[0x76] = 0x2756;
		wingdingsUnicodeTable[0x77] = 0x2B25;
		wingdingsUnicodeTable[0x78] = 0x2327;
		wingdingsUnicodeTable[0x7A] = 0x2318;
		wingdingsUnicodeTable[0x7B] = 0x2740;
		wingdingsUnicodeTable[0x7C] = 0x273F;
		wingdingsUnicodeTable[0x7D] = 0x275D;
		wingdingsUnicodeTable[0x7E] = 0x275E;
		wingdingsUnicodeTable[0x80] = 0x24EA;
		// 0x81 to 0x8A run consecutively from 0x2780, with value = 0x2780 + (code - 0x81), e.g.
		// 0x85 -> 0x2784. 0x8C to 0x95 follow the same pattern starting from 0x278A.
		wingdingsUnicodeTable[0x81] = 0x2780;
		wingdingsUnicodeTable[0x82] = 0x2781;
		wingdingsUnicodeTable[0x83] = 0x2782;
		wingdingsUnicodeTable[0x84] = 0x2783;
		wingdingsUnicodeTable[0x85] = 0x2784;
		wingdingsUnicodeTable[0x86] = 0x2785;
		wingdingsUnicodeTable[0x87] = 0x2786;
		wingdingsUnicodeTable[0x88] = 0x2787;
		wingdingsUnicodeTable[0x89] = 0x2788;
		wingdingsUnicodeTable[0x8A] = 0x2789;
		wingdingsUnicodeTable[0x8B] = 0x24FF;
		wingdingsUnicodeTable[0x8C] = 0x278A;
		wingdingsUnicodeTable[0x8D] = 0x278B;
		wingdingsUnicodeTable[0x8E] = 0x278C;
		wingdingsUnicodeTable[0x8F] = 0x278D;
		wingdingsUnicodeTable[0x90] = 0x278E;
		wingdingsUnicodeTable[0x91] = 0x278F;
		wingdingsUnicodeTable[0x92] = 0x2790;
		wingdingsUnicodeTable[0x93] = 0x2791;
		wingdingsUnicodeTable[0x94] = 0x2792;
		wingdingsUnicodeTable[0x95] = 0x2793;
		wingdingsUnicodeTable[0x9E] = 0x00B7;
		wingdingsUnicodeTable[0x9F] = 0x2022;
		wingdingsUnicodeTable[0xA0] = 0x25AA;
		wingdingsUnicodeTable[0xA1] = 0x25CB;
		wingdingsUnicodeTable[0xA2] = 0x2B55;
		wingdingsUnicodeTable[0xA4] = 0x2609;
		// 0xA7 repeats the value of 0xA0 (0x25AA), so two input codes share one code point, and a
		// map keyed by Character can hold only one of them for that key.
		wingdingsUnicodeTable[0xA7] = 0x25AA;
		wingdingsUnicodeTable[0xAA] = 0x2726;
		wingdingsUnicodeTable[0xAB] = 0x2605;
		wingdingsUnicodeTable[0xAC] = 0x2736;
		wingdingsUnicodeTable[0xAD] = 0x2734;
		wingdingsUnicodeTable[0xAE] = 0x2739;
		wingdingsUnicodeTable[0xAF] = 0x2735;
		wingdingsUnicodeTable[0xB1] = 0x2316;
		wingdingsUnicodeTable[0xB2] = 0x27E1;
		wingdingsUnicodeTable[0xB3] = 0x2311;
		wingdingsUnicodeTable[0xB5] = 0x272A;
		wingdingsUnicodeTable[0xB6] = 0x2730;
		wingdingsUnicodeTable[0xD5] = 0x232B;
		wingdingsUnicodeTable[0xD6] = 0x2326;
		wingdingsUnicodeTable[0xD8] = 0x27A2;
		wingdingsUnicodeTable[0xDC] = 0x27B2;
		wingdingsUnicodeTable[0xE8] = 0x2794;
		wingdingsUnicodeTable[0xEF] = 0x21E6;
		wingdingsUnicodeTable[0xF0] = 0x21E8;
		wingdingsUnicodeTable[0xF1] = 0x21E7;
		wingdingsUnicodeTable[0xF2] = 0x21E9;
		wingdingsUnicodeTable[0xF3] = 0x2B04;
		wingdingsUnicodeTable[0xF4] = 0x21F3;
		wingdingsUnicodeTable[0xF5] = 0x2B01;
		wingdingsUnicodeTable[0xF6] = 0x2B00;
		wingdingsUnicodeTable[0xF7] = 0x2B03;
		wingdingsUnicodeTable[0xF8] = 0x2B02;
		wingdingsUnicodeTable[0xF9] = 0x25AD;
		wingdingsUnicodeTable[0xFA] = 0x25AB;
		wingdingsUnicodeTable[0xFB] = 0x2717;
		wingdingsUnicodeTable[0xFC] = 0x2713;
		wingdingsUnicodeTable[0xFD] = 0x2612;
		// 0xFF is not assigned, so it keeps 0xF0FF.
		wingdingsUnicodeTable[0xFE] = 0x2611;
	}

	public int getReleaseNumber() {
		return 1;
	}

	/**
	 * An array lookup; in must be below 256, or the index throws ArrayIndexOutOfBoundsException.
	 * Example: 0x41 returns 0x270C, while 0x42 returns the default 0xF042.
	 */
	public char char2unicode(FontProxy proxy, char in) {
		return (char) wingdingsUnicodeTable[in];
	}

	public boolean isTwoByteEncoding() {
		return false;
	}

	/**
	 * Fills u2cMap through fillReverseMap only while it is null, then returns the entry stored
	 * under in, cast to String.
	 */
	public String unicode2char(FontProxy proxy, char in) {
		if (u2cMap == null)
			fillReverseMap();
		return (String)u2cMap.get(new Character(in));
	}
	
	/**
	 * A fixed identifier, distinct from the -1001, -1004 and -1005 used by the sibling encodings.
	 */
	public int getCodepage() {
		return -1002;
	}

	public String getEncodingName() {
		return "Wingdings";
	}

}
