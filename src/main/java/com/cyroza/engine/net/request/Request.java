/*
 * Base holder for what HttpClient needs to send: URL, headers, proxy, per-request settings and
 * parameters, with the method code supplied by subclasses. Proxy and settings have getters only,
 * so they stay null here and HttpClient falls back to its own.
 */
package com.cyroza.engine.net.request;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import com.cyroza.engine.config.ConnectionSettings;

public abstract class Request {
	
	private String url;
	private Map headers;
	private ProxyConfig proxy;
	private ConnectionSettings config;
	
	/**
	 * Protected so subclasses can install their NameValuePair lists.
	 */
	protected List params;

	public Request(String url){
		this.url=url;
		this.proxy=null;
	}
	
	/**
	 * 请求方法
	 */
	public abstract int getMethod();
	
	public final String getUrl() {
		return url;
	}
	public final void setHeaders(Map headers) {
		this.headers = headers;
	}
	public final ProxyConfig getProxy() {
		return proxy;
	}
	public final ConnectionSettings getConfig() {
		return config;
	}


	/**
	 * Null is replaced with an immutable empty map, so HttpConnection.setHeaders can iterate
	 * without a null check. Callers must not add to the returned empty map.
	 */
	public final Map getHeaders() {
		if (headers==null) {
			headers=Collections.emptyMap();
		}
		return headers;
	}
	/**
	 * Same lazy default for params. The empty list is immutable, which is why
	 * KeyValueRequest.addParam copies into a new list.
	 */
	public final List getParams() {
		if (params==null) {
			params=Collections.emptyList();
		}
		return params;
	}
	
}
