/*
 * Keeps a two-way mapping between numeric language IDs and locale name strings in two static
 * Hashtables. The static block fills both through register before any lookup can run. register
 * writes both directions, so re-registering a name or an ID updates one table while the other may
 * keep the earlier pairing. The two lookups never return null for an unknown key: getLocaleName
 * falls back to "en" and getLocaleId to 9.
 */
package de.lanrovia.util.locale;

import java.util.Hashtable;

/**
 * Table mapping numeric language IDs to locale names and back.
 */
public class LocaleTable {
	/** locale names mapped to their language IDs */
	static Hashtable localeIds = new Hashtable();
	/** language IDs mapped to their locale names */
	static Hashtable localeNames = new Hashtable();

	static {
		/* Registration of the locale table */
		register(0x0401, "ar-SA");
		// The Hashtables are declared above this block, and static initializers run in textual
		// order, so they exist by the time register runs. Moving the block above the field
		// declarations would make put fail with NullPointerException.
		register(0x0402, "bg-BG");
		register(0x0403, "ca-ES");
		register(0x0404, "zh-TW");
		register(0x0405, "cs-CZ");
		register(0x0406, "da-DK");
		register(0x0407, "de-DE");
		register(0x0408, "el-GR");
		register(0x0409, "en-US");
		register(0x040a, "es-ES");
		register(0x040b, "fi-FI");
		register(0x040c, "fr-FR");
		register(0x040d, "he-IL");
		register(0x040e, "hu-HU");
		register(0x040f, "is-IS");
		register(0x0410, "it-IT");
		register(0x0411, "ja-JP");
		register(0x0412, "ko-KR");
		register(0x0413, "nl-NL");
		register(0x0414, "nb-NO");
		register(0x0415, "pl-PL");
		register(0x0416, "pt-BR");
		register(0x0417, "rm-CH");
		register(0x0418, "ro-RO");
		register(0x0419, "ru-RU");
		register(0x041a, "hr-HR");
		register(0x041b, "sk-SK");
		register(0x041c, "sq-AL");
		register(0x041d, "sv-SE");
		register(0x041e, "th-TH");
		register(0x041f, "tr-TR");
		register(0x0420, "ur-PK");
		register(0x0421, "id-ID");
		register(0x0422, "uk-UA");
		register(0x0423, "be-BY");
		register(0x0424, "sl-SI");
		register(0x0425, "et-EE");
		register(0x0426, "lv-LV");
		register(0x0427, "lt-LT");
		register(0x0428, "tg-CYRL-TJ");
		register(0x0429, "fa-IR");
		register(0x042a, "vi-VN");
		register(0x042b, "hy-AM");
		register(0x042c, "az-LATN-AZ");
		register(0x042d, "eu-ES");
		register(0x042e, "wen-DE");
		register(0x042f, "mk-MK");
		register(0x0430, "st-ZA");
		register(0x0431, "ts-ZA");
		register(0x0432, "tn-ZA");
		register(0x0433, "ven-ZA");
		register(0x0434, "xh-ZA");
		register(0x0435, "zu-ZA");
		register(0x0436, "af-ZA");
		register(0x0437, "ka-GE");
		register(0x0438, "fo-FO");
		register(0x0439, "hi-IN");
		register(0x043a, "mt-MT");
		register(0x043b, "se-NO");
		register(0x043c, "gd-GB");
		register(0x043d, "yi");
		register(0x043e, "ms-MY");
		register(0x043f, "kk-KZ");
		register(0x0440, "ky-KG");
		register(0x0441, "sw-KE");
		register(0x0442, "tk-TM");
		register(0x0443, "uz-LATN-UZ");
		register(0x0444, "tt-RU");
		register(0x0445, "bn-IN");
		register(0x0446, "pa-IN");
		register(0x0447, "gu-IN");
		register(0x0448, "or-IN");
		register(0x0449, "ta-IN");
		register(0x044a, "te-IN");
		register(0x044b, "kn-IN");
		register(0x044c, "ml-IN");
		register(0x044d, "as-IN");
		register(0x044e, "mr-IN");
		register(0x044f, "sa-IN");
		register(0x0450, "mn-MN");
		register(0x0451, "bo-CN");
		register(0x0452, "cy-GB");
		register(0x0453, "km-KH");
		register(0x0454, "lo-LA");
		register(0x0455, "my-MM");
		register(0x0456, "gl-ES");
		register(0x0457, "kok-IN");
		register(0x0458, "mni");
		register(0x0459, "sd-IN");
		register(0x045a, "syr-SY");
		register(0x045b, "si-LK");
		register(0x045c, "chr-US");
		register(0x045d, "iu-CANS-CA");
		register(0x045e, "am-ET");
		register(0x045f, "tmz");
		register(0x0460, "ks-ARAB-IN");
		register(0x0461, "ne-NP");
		register(0x0462, "fy-NL");
		register(0x0463, "ps-AF");
		register(0x0464, "fil-PH");
		register(0x0465, "dv-MV");
		register(0x0466, "bin-NG");
		register(0x0467, "fuv-NG");
		register(0x0468, "ha-LATN-NG");
		register(0x0469, "ibb-NG");
		register(0x046a, "yo-NG");
		register(0x046b, "quz-BO");
		register(0x046c, "nso-ZA");

		// IDs 0x046d to 0x046f are not registered, so they get the fallback name.
		register(0x0470, "ig-NG");
		register(0x0471, "kr-NG");
		register(0x0472, "gaz-ET");
		register(0x0473, "ti-ER");
		register(0x0474, "gn-PY");
		register(0x0475, "haw-US");
		register(0x0476, "la");
		register(0x0477, "so-SO");
		register(0x0478, "ii-CN");
		register(0x0479, "pap-AN");

		// The same holds for 0x047a to 0x047f.
		register(0x0480, "ug-ARAB-CN");
		register(0x0481, "mi-NZ");
		register(0x0801, "ar-IQ");
		register(0x0804, "zh-CN");
		register(0x0807, "de-CH");
		register(0x0809, "en-GB");
		register(0x080a, "es-MX");
		register(0x080c, "fr-BE");
		register(0x0810, "it-CH");
		register(0x0813, "nl-BE");
		register(0x0814, "nn-NO");
		register(0x0816, "pt-PT");
		register(0x0818, "ro-MO");
		register(0x0819, "ru-MO");
		register(0x081a, "sr-LATN-CS");
		register(0x081d, "sv-FI");
		register(0x0820, "ur-IN");
		register(0x082c, "az-CYRL-AZ");
		register(0x083c, "ga-IE");
		register(0x083e, "ms-BN");
		register(0x0843, "uz-CYRL-UZ");
		register(0x0845, "bn-BD");
		register(0x0846, "pa-PK");
		register(0x0850, "mn-MONG-CN");
		register(0x0851, "bo-BT");
		register(0x0859, "sd-PK");
		register(0x085f, "tzm-LATN-DZ");
		register(0x0860, "ks-DEVA-IN");
		register(0x0861, "ne-IN");
		register(0x086b, "quz-EC");
		register(0x0873, "ti-ET");
		register(0x0c01, "ar-EG");
		register(0x0c04, "zh-HK");
		register(0x0c07, "de-AT");
		register(0x0c09, "en-AU");
		// This is the second registration of "es-ES". Both 0x040a and 0x0c0a map to that name in
		// localeNames, but this later put replaces the earlier one in localeIds, so
		// getLocaleId("es-ES") returns 0x0c0a.
		register(0x0c0a, "es-ES");
		register(0x0c0c, "fr-CA");
		register(0x0c1a, "sr-CYRL-CS");
		register(0x0c6b, "quz-PE");
		register(0x1001, "ar-LY");
		register(0x1004, "zh-SG");
		register(0x1007, "de-LU");
		register(0x1009, "en-CA");
		register(0x100a, "es-GT");
		register(0x100c, "fr-CH");
		register(0x101a, "hr-BA");
		register(0x1401, "ar-DZ");
		register(0x1404, "zh-MO");
		register(0x1407, "de-LI");
		register(0x1409, "en-NZ");
		register(0x140a, "es-CR");
		register(0x140c, "fr-LU");
		register(0x141a, "bs-LATN-BA");
		register(0x1801, "ar-MO");
		register(0x1809, "en-IE");
		register(0x180a, "es-PA");
		register(0x180c, "fr-MC");
		register(0x1c01, "ar-TN");
		register(0x1c09, "en-ZA");
		register(0x1c0a, "es-DO");
		register(0x1c0c, "fr-029");
		register(0x2001, "ar-OM");
		register(0x2009, "en-JM");
		register(0x200a, "es-VE");
		register(0x200c, "fr-RE");
		register(0x2401, "ar-YE");
		register(0x2409, "en-029");
		register(0x240a, "es-CO");
		register(0x240c, "fr-CG");
		register(0x2801, "ar-SY");
		register(0x2809, "en-BZ");
		register(0x280a, "es-PE");
		register(0x280c, "fr-SN");
		register(0x2c01, "ar-JO");
		register(0x2c09, "en-TT");
		register(0x2c0a, "es-AR");
		register(0x2c0c, "fr-CM");
		register(0x3001, "ar-LB");
		register(0x3009, "en-ZW");
		register(0x300a, "es-EC");
		register(0x300c, "fr-CI");
		register(0x3401, "ar-KW");
		register(0x3409, "en-PH");
		register(0x340a, "es-CL");
		register(0x340c, "fr-ML");
		register(0x3801, "ar-AE");
		register(0x3809, "en-ID");
		register(0x380a, "es-UY");
		register(0x380c, "fr-MA");
		register(0x3c01, "ar-BH");
		register(0x3c09, "en-HK");
		register(0x3c0a, "es-PY");
		register(0x3c0c, "fr-HT");
		register(0x4001, "ar-QA");
		register(0x4009, "en-IN");
		register(0x400a, "es-BO");
		register(0x4409, "en-MY");
		register(0x440a, "es-SV");
		register(0x4809, "en-SG");
		register(0x480a, "es-HN");
		register(0x4c0a, "es-NI");
		register(0x500a, "es-PR");
		register(0x540a, "es-US");
		register(0xe40a, "es-419");
		register(0xe40c, "fr-015");
	}

	/**
	 * The method is public, so callers can add or replace pairs after class initialization. A null
	 * name throws NullPointerException, because Hashtable rejects null keys and values.
	 */
	public static void register(int localeId, String localeName) {
		// Integer keys compare by value, so the fresh Integer built in a lookup finds this entry.
		// Registering a name again with a new ID replaces it here, but the old ID stays mapped to
		// the name in localeNames.
		localeIds.put(localeName, new Integer(localeId));
		// Likewise, a re-registered ID gets its new name here, while the old name keeps pointing
		// at that ID in localeIds.
		localeNames.put(new Integer(localeId), localeName);
	}

	/**
	 * Returns the locale name for the given language ID. If it does not exist,
	 * en is returned.
	 */
	public static String getLocaleName(int localeId) {
		// Only whole IDs match, and no bits are masked: 0x0407 gives "de-DE", while the unlisted
		// 0x046d gives the fallback.
		String localeName = (String) localeNames.get(new Integer(localeId));
		if (localeName == null) localeName = "en";
		return localeName;
	}

	/** Returns language ID that belongs to given locale name or 9. */
	public static int getLocaleId(String localeName) {
		// The name must match the registered spelling exactly, case included: "de-DE" gives 0x0407
		// and "de-de" gives the fallback. A null name throws NullPointerException from
		// Hashtable.get.
		Integer localeId = (Integer) localeIds.get(localeName);
		// The fallback 9 is not registered itself, so for an unknown name x,
		// getLocaleName(getLocaleId(x)) yields "en".
		if (localeId == null) localeId = new Integer(0x0009);
		return localeId.intValue();
	}
}
