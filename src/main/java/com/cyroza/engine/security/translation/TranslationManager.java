/*
 * Entry point for translating scan identifiers. translate answers from a shared in-memory cache
 * when it can; otherwise it hands a TranslationTask to a five-thread pool that checks the local
 * database and then the remote files. In both cases the result reaches the StringCallback through
 * the Handler created in the constructor, so the manager must be built on a thread with a Looper
 * and setCallback must be called before translate. The language is fixed when the manager is
 * built: forcedLanguage is used if set, then "zh" for a Chinese device locale, then "en".
 */
package com.cyroza.engine.security.translation;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 翻译管理类，从本地数据库或远程服务器获取文本信息的本地化结果。
 * <p>
 * 翻译结果通过构造时创建的Handler回调给{@link StringCallback}。
 */
public final class TranslationManager {

	private Context context;
	private TranslationCache cache = null;
	private StringCallback callback;
	private ExecutorService executor;
	private Handler handler;
	private String language = "en";

	/**
	 * Read only in the constructor, so setting it affects only managers created afterwards.
	 */
	public static String forcedLanguage = null;

	/**
	 * 使用给定的上下文构建翻译管理器，创建线程池并确定所用的语言。
	 * 
	 * @param context
	 *            上下文
	 */
	public TranslationManager(Context context) {
		this.context = context;

		executor = Executors.newFixedThreadPool(5);

		cache = new TranslationCache();

		handler = new Handler();

		if (null == forcedLanguage) {
			Resources resources = this.context.getResources();
			Configuration configuration = resources.getConfiguration();
			Locale locale = configuration.locale;
			String current = locale.getLanguage();
			// Any language code ending in "zh" maps to Chinese, so "fr" and "ja" both fall back to
			// English.
			if (current.endsWith("zh")) {
				language = "zh";
			} else {
				language = "en";
			}
		} else {
			language = forcedLanguage;
		}
	}

	/**
	 * 设置所期望的一个完全翻译的回调接口.
	 * 
	 * @param callback
	 *            回调接口
	 */
	public final void setCallback(StringCallback callback) {
		this.callback = callback;
	}

	/**
	 * 提供需翻译的内容。如果内容已经被翻译过了即在缓存中，则直接给出结果。
	 * 
	 * @param source
	 *            待翻译内容。
	 */
	public final void translate(String source) {

		if (cache.contains(source)) {
			// 已翻译过，直接从缓存回调
			String translation = cache.lookup(source);
			// The callback captured here is the one set at this moment; a later setCallback does
			// not change tasks already posted or queued.
			StringCallbackTask task = new StringCallbackTask(null, translation,
					callback);
			handler.post(task);
		} else {
			// If the same source is requested again before its first task finishes, a second task
			// starts; putIfAbsent keeps whichever result is cached first.
			TranslationRequest request = new TranslationRequest(this);
			request.text = source;
			request.view = null;
			request.handler = handler;
			request.language = language;
			TranslationTask task = new TranslationTask(context, request, cache,
					callback);
			executor.execute(task);
		}
	}
}
