/*
 * Interprets detection-name strings produced by a scan. One method maps a name to a verdict code
 * by prefix; the other extracts the family part of a structured name.
 */
package com.cyroza.engine.util;

import android.text.TextUtils;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ScanResultParser {

	public static int classifyResult(String result) {
		if (TextUtils.isEmpty(result)) {
			return 0;
		} else {
			// Prefixes are compared case-insensitively by lower-casing both sides with Locale.US.
			// Trojan, Virus, Worm, AvTest and G-Ware give 1. White and the one named RiskWare
			// entry give 0, as does an empty result. Anything else gives 2.
			int ret=2;
			result = result.toLowerCase(Locale.US);
			if (result.startsWith("Trojan".toLowerCase(Locale.US))
					|| result.startsWith("Virus".toLowerCase(Locale.US))
					|| result.startsWith("Worm".toLowerCase(Locale.US))) {
				ret= 1;
			} else if (result.startsWith("AvTest".toLowerCase(Locale.US))
					|| result.startsWith("G-Ware".toLowerCase(Locale.US))) {
				ret= 1;
			}else if (result.startsWith("RiskWare/Android.MTracker.a".toLowerCase(Locale.US))) {
				ret= 0;
			}else if(result.startsWith("White".toLowerCase(Locale.US))){
				ret= 0;
			}
			return ret;
		}
	}

	public static String parseThreatName(String result) {
		if (TextUtils.isEmpty(result)) {
			return null;
		} else {
			String threatName = null;
			// Worm/Linux.Mevade.ae[UNP]
			String pattern = "^(.+?)/(.+?)\\.(.+?)\\.(.+?)\\[(.+?)\\]$";
			Pattern compile = Pattern.compile(pattern);
			Matcher matcher = compile.matcher(result);
			// Tracing the example, the groups are Worm, Linux, Mevade, ae and UNP, so the result
			// is "Mevade". The groups are lazy, so "A/B.c.d.e[X]" gives "c" with group 4 "d.e". A
			// name without the bracketed suffix returns null.
			if (matcher.find()) {
				threatName = matcher.group(3);
			}
			return threatName;
		}
	}

}
