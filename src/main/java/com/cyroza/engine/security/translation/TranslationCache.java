package com.cyroza.engine.security.translation;

import java.util.HashMap;
import java.util.Map;

/**
 * 缓存已翻译的源文本及其翻译结果。
 */
public final class TranslationCache {

	private Map entries = null;

	public TranslationCache() {
		entries = new HashMap();
	}

	/**
	 * 根据给定的键检索文本信息。
	 * 
	 * @param source
	 *            键
	 * @return 翻译后的文本，不存在时为null
	 */
	public final synchronized String lookup(String source) {
		return (String) entries.get(source);
	}

	/**
	 * 缓存给定键值（即源文本和翻译后的文本），如果不是已经存在的。
	 * 
	 * @param source
	 *            键值
	 * @param translation
	 *            翻译后的文本
	 */
	public final synchronized void putIfAbsent(String source, String translation) {
		if (!entries.containsKey(source)) {
			entries.put(source, translation);
		}
	}

	/**
	 * 根据确定给定的键值是否存在于缓存里，即是否已被翻译好得到结果。
	 * 
	 * @param source
	 *            待判定的键值
	 * @return 是否被找到了，true为找到，false为未被翻译过
	 */
	public final synchronized boolean contains(String source) {
		return entries.containsKey(source);
	}
}
