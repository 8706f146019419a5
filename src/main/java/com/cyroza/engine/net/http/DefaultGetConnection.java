/*
 * HttpConnection that issues a GET. HttpClient uses it for GET requests and for any unknown method
 * code. Body writing stays the base no-op.
 */
package com.cyroza.engine.net.http;

import javax.net.ssl.SSLSocketFactory;

import com.cyroza.engine.net.request.ProxyConfig;

final class DefaultGetConnection extends HttpConnection {

	DefaultGetConnection(String url, SSLSocketFactory factory,ProxyConfig config) {
		super(url, factory, config);
	}

	@Override
	protected final String getMethod() {

		return HttpClient.GET;
	}

}
