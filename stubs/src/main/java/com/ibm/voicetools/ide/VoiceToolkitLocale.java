/*
 * Stand-in for the host voice toolkit's locale helper: the Windows code page of a locale name
 * such as "en_US" or "ja_JP".
 */
package com.ibm.voicetools.ide;

import java.util.Locale;

public class VoiceToolkitLocale {

	/**
	 * Returns the code page number as text; locales without a table entry, and a missing locale,
	 * use the Western European code page 1252.
	 */
	public String getCodePageFromLocale(String locale) {
		if (locale == null)
			return "1252";
		String name = locale.replace('-', '_');
		String language = name.indexOf('_') < 0 ? name : name.substring(0, name.indexOf('_'));
		language = language.toLowerCase(Locale.ENGLISH);
		if (language.equals("ja"))
			return "932";
		if (language.equals("ko"))
			return "949";
		if (language.equals("zh"))
			return (name.endsWith("TW") || name.endsWith("HK")) ? "950" : "936";
		if (language.equals("ru") || language.equals("uk") || language.equals("bg"))
			return "1251";
		if (language.equals("pl") || language.equals("cs") || language.equals("hu") || language.equals("sk"))
			return "1250";
		if (language.equals("el"))
			return "1253";
		if (language.equals("tr"))
			return "1254";
		if (language.equals("he") || language.equals("iw"))
			return "1255";
		if (language.equals("ar"))
			return "1256";
		return "1252";
	}
}
