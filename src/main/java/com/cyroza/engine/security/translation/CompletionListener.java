package com.cyroza.engine.security.translation;

/**
 * 翻译完成时候的响应监听器。
 */
public interface CompletionListener {

	/**
	 * 当被调用时，对应的远程翻译已获取完成。
	 */
	void onComplete();
}
