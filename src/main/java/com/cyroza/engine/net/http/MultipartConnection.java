/*
 * POST connection whose body is multipart form data, written by HttpBodies from the NameValuePair
 * list. Its Content-Type and keep-alive headers are fixed in afterOpen during construction.
 * Headers from the request can later replace them, because setRequestProperty overwrites by name.
 */
package com.cyroza.engine.net.http;

import java.util.List;

import javax.net.ssl.SSLSocketFactory;

import com.cyroza.engine.body.HttpBodies;
import com.cyroza.engine.net.request.ProxyConfig;

final class MultipartConnection extends HttpConnection {

	MultipartConnection(String url, SSLSocketFactory factory,ProxyConfig config) {
		super(url, factory, config);
	}

	@Override
	protected final String getMethod() {

		return HttpClient.POST;
	}

	@Override
	protected final void writeParams(List params) {
		// Output must be enabled before openOutputStream, which connects the request.
		connection.setDoOutput(true);
		HttpBodies.writeMultipart(openOutputStream(),params);
	}

	@Override
	protected final void afterOpen() {
		connection.setRequestProperty("Connection", "Keep-Alive");
		connection.setRequestProperty("Content-Type","multipart/form-data;charset=utf-8"+";"
				+"boundary=******");
	}
	
}
