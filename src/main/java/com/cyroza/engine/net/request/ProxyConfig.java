/*
 * Host and port of an HTTP proxy; HttpConnection builds its Proxy from these two values.
 */
package com.cyroza.engine.net.request;

public interface ProxyConfig {

	String getHost();
	int getPort();
	
}
