/*
 * Mutable carrier that passes the text, view, Handler and language from TranslationManager to a
 * new TranslationTask, whose constructor copies these fields.
 */
package com.cyroza.engine.security.translation;

import android.os.Handler;
import android.view.View;

/**
 * 翻译请求对象，保存待翻译文本、视图、Handler和语言。
 */
public final class TranslationRequest {

	public String text;
	public View view;
	public Handler handler;
	public String language;
	final TranslationManager manager;

	public TranslationRequest(TranslationManager manager) {
		this.manager = manager;
	}
}
