/*
 * Fetches one remote translation record. The identifier text is lower-cased, URL-encoded and given
 * a ".json" suffix after a base URL, the body is fetched over HTTP, and its "zh" and "en" fields
 * become the public translation field. The base URL comes from UrlConfig and falls back to a
 * built-in decoded value when that is empty. load blocks the calling thread and calls the listener
 * on that same thread, so setListener must come first. If the environment check fails or there is
 * a JSON or IO error, translation stays null and the listener is not called.
 */
package com.cyroza.engine.security.translation;

import android.content.Context;
import android.text.TextUtils;

import com.cyroza.engine.base.env.EnvironmentCheck;
import com.cyroza.engine.util.HexXorCodec;
import com.cyroza.engine.util.UrlConfig;
import com.cyroza.engine.http.HttpRequests;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 远程翻译，具体是到JSON文件中去获取相应的中文和英文翻译。
 */
public final class TranslationFetcher {

	private CompletionListener listener;

	public Translation translation;

	public String baseUrl;

	private Context context;

	public TranslationFetcher(Context context) {
		this.context = context;
		baseUrl = UrlConfig.getVirusDescriptionUrl(this.context);
		if (TextUtils.isEmpty(baseUrl)) {
			// Fallback used only when no base URL is configured; the value is used as a prefix,
			// with the encoded identifier and ".json" appended right after it.
			baseUrl = HexXorCodec.xorDecode("687474703a2f2f63646e2e7570646174652e61766c7975abed0bfdfdb141932dd7");
		}
	}

	/**
	 * 根据文本判断的标识符建立获取JSON文件的URL。
	 */
	private String buildUrl(String text) {
		String finalUrl = null;

		try {
			// Locale.US keeps lower-casing independent of the device locale; for example "Fam/A"
			// becomes "fam/a", is encoded as "fam%2Fa", and the URL ends in "fam%2Fa.json".
			String encoded = URLEncoder.encode(text.toLowerCase(Locale.US),
					"utf-8");
			StringBuffer buffer = new StringBuffer(baseUrl);
			String suffix = ".json";
			buffer.append(encoded).append(suffix);
			finalUrl = buffer.toString();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return finalUrl;
	}

	/**
	 * 设置翻译的完成监听器。
	 * 
	 * @param listener
	 *            完成监听器
	 */
	public final void setListener(CompletionListener listener) {
		this.listener = listener;
	}

	/**
	 * 读取远程翻译结果，该接口会阻塞。
	 * 
	 * @param text
	 *            症状标识符
	 */
	public final void load(String text) {
		boolean available = EnvironmentCheck.isReady(context);
		// Returns before any network access, leaving translation null, which TranslationTask
		// treats as a failed fetch.
		if (!available) {
			return;
		}
		String url = buildUrl(text);
		String response;
		try {
			response = HttpRequests.get(url);
			if (response != null) {
				JSONObject obj = new JSONObject(response);
				// 建立实体{String zh, String en}
				Translation fetched = new Translation();
				fetched.chinese = obj.getString("zh");
				fetched.english = obj.getString("en");
				// Assigned only after both keys have been read, so a record missing "zh" or "en"
				// throws first and leaves translation null.
				translation = fetched;
				// Runs synchronously, before load returns, so the listener sees translation
				// already set.
				listener.onComplete();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
