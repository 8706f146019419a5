package com.cyroza.engine.security.translation;

/**
 * 字符串回调接口，带有一个String参数。
 * 
 * @see TranslationManager
 */
public interface StringCallback {

	/**
	 * 回调，用于返回String结果。
	 * 
	 * @param result
	 *            回来的结果
	 */
	void deliver(String result);
}
