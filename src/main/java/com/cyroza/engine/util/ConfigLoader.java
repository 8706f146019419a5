/*
 * Loads a key/value configuration from a file holding hex text, which is decoded through
 * HexXorCodec. The decoded text is first tried as a JSON object. If that yields no entries, it is
 * read as a line format in which fixed line positions hold the three URL and three channel keys,
 * plus one built-in entry. loadConfigMap returns null when the file is missing or the text decodes
 * to empty.
 */
package com.cyroza.engine.util;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class ConfigLoader {

	/**
	 * 读取文件内容，文件不存在时返回空串
	 */
	private static String readFileText(String pathName) {
		String text = "";
		File f = new File(pathName);
		if (!f.exists()) {
			return text;
		}
		// An IOException leaves text empty, so the caller treats an unreadable file the same as a
		// missing one. readStream closes the stream.
		try {
			InputStream is = new FileInputStream(f);
			text = StreamUtils.readStream(is, "utf-8");
		} catch (IOException e) {
			e.printStackTrace();
		}
		return text;
	}

	/**
	 * 按行格式配置中该键所在的行号，未知键返回-1
	 */
	private static int keyIndex(String KEY) {
		int index=-1;
		if ("channel.log.upload".equals(KEY)) {
			index = 1;
		} else if ("channel.update.engine".equals(KEY)) {
			index = 3;
		} else if ("channel.update.siglib".equals(KEY)) {
			index = 5;
		} else if ("url.log.upload".equals(KEY)) {
			index = 0;
		} else if ("url.update.engine".equals(KEY)) {
			index = 2;
		} else if ("url.update.siglib".equals(KEY)) {
			index = 4;
		}
		return index;
	}

	/**
	 * 将配置文件生成Map
	 */
	private static Map parseConfig(String conf) {
		if (TextUtils.isEmpty(conf)) {
			return null;
		}
		Map configMap = new HashMap();
		try {
			JSONObject json = new JSONObject(conf);
			Iterator keys = json.keys();
			while (keys.hasNext()) {
				String key = (String) keys.next();
				String val = json.getString(key);
				// Keys with empty values are dropped. A JSON error is swallowed, keeping any
				// entries added before it.
				if (!TextUtils.isEmpty(val)) {
					configMap.put(key, val);
				}
			}
		} catch (JSONException e) {
		}

		// The line format is tried only when JSON gave nothing, and needs at least six lines
		// because index 5 is the highest. Splitting on '\n' alone keeps any '\r' inside the
		// values.
		if (configMap.isEmpty()) {
			String[] lines = conf.split("\n");
			if (lines != null && lines.length > 5) {
				configMap.put("channel.log.upload", lines[keyIndex("channel.log.upload")]);
				configMap.put("channel.update.engine", lines[keyIndex("channel.update.engine")]);
				configMap.put("channel.update.siglib", lines[keyIndex("channel.update.siglib")]);
				configMap.put("url.log.upload", lines[keyIndex("url.log.upload")]);
				configMap.put("url.update.engine", lines[keyIndex("url.update.engine")]);
				configMap.put("url.update.siglib", lines[keyIndex("url.update.siglib")]);

				// This value is decoded with the same codec as the file contents.
				String vuri = "687474703a2f2f63646e2e7570646174652e61766c7975abed0bfdfdb141932dd7";
				configMap.put("url.virus.description", HexXorCodec.xorDecode(vuri));
			}
		}
		return configMap;
	}

	public static Map loadConfigMap(String pathName) {
		String text = readFileText(pathName);
		if (!TextUtils.isEmpty(text)) {
			text = HexXorCodec.xorDecode(text);
		}
		Map config = null;
		if (!TextUtils.isEmpty(text)) {
			config = parseConfig(text);
		}
		return config;
	}

}
