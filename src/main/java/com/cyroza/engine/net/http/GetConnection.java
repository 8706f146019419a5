/*
 * HttpConnection that also issues a GET with no body. HttpClient picks it for RAW requests, so no
 * parameters are written for those.
 */
package com.cyroza.engine.net.http;

import javax.net.ssl.SSLSocketFactory;

import com.cyroza.engine.net.request.ProxyConfig;

final class GetConnection extends HttpConnection {

	GetConnection(String url, SSLSocketFactory factoty, ProxyConfig config) {
		super(url, factoty, config);
	}
	
	@Override
	protected final String getMethod() {

		return HttpClient.GET;
	}	


}
