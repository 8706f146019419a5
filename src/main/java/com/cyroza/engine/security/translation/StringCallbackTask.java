/*
 * Wraps a result string and its StringCallback as a Runnable, so posting it to a Handler calls
 * deliver with the stored text, which may be null, on that Handler's thread.
 */
package com.cyroza.engine.security.translation;

import android.view.View;

/**
 * 在Handler所在线程中用回调的方式给出结果。
 */
public final class StringCallbackTask implements Runnable {

	private View view;
	private String text;
	private StringCallback callback;

	public StringCallbackTask(View view, String text, StringCallback callback) {
		this.view = view;
		this.text = text;
		this.callback = callback;
	}

	@Override
	public final void run() {
		callback.deliver(text);
	}
}
