/*
 * Base for one HTTP exchange over HttpURLConnection. The constructor opens the connection,
 * directly or through an HTTP proxy, and sets the method and subclass defaults. HttpClient then
 * calls configure, setHeaders, writeParams and connect in that order on the same instance.
 * Subclasses choose the verb via getMethod and may add a body through writeParams and
 * openOutputStream. Checked exceptions are rethrown unchecked by sneakyThrow, so callers see the
 * original IOException type without it being declared.
 */
package com.cyroza.engine.net.http;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import com.cyroza.engine.config.ConnectionSettings;
import com.cyroza.engine.net.request.ProxyConfig;
import com.cyroza.engine.response.Response;
import com.cyroza.engine.response.UrlResponse;

abstract class HttpConnection {

	/**
	 * Shared with subclasses, which set headers and write bodies on it directly; it is assigned
	 * once in the constructor.
	 */
	protected HttpURLConnection connection;
	
	protected abstract String getMethod();

	/**
	 * getMethod and afterOpen run inside this constructor, before any subclass field is
	 * initialised, so overrides must not rely on subclass state.
	 */
	HttpConnection(String url, SSLSocketFactory factoty, ProxyConfig config) {
    	try {
        	final HttpURLConnection connection;
        	final URL urlObj = new URL(url);

        	if ("https".equals(urlObj.getProtocol().toLowerCase())){
        		if (config==null) {
        			connection = (HttpsURLConnection) (urlObj.openConnection());
        		}else {
        			connection = (HttpsURLConnection) (urlObj.openConnection(buildProxy(config)));
        			if(factoty != null){
        				((HttpsURLConnection)connection).setSSLSocketFactory(factoty);
        			}
				}
        		
        	}else {
        		if (config==null) {
        			connection = (HttpURLConnection) (urlObj.openConnection());
        		}else {
        			connection = (HttpURLConnection) (urlObj.openConnection(buildProxy(config)));
				}
        	}

        	this.connection = connection;
        	// Caching is off and input is on for every request. setRequestMethod throws
        	// ProtocolException for an invalid verb, which is rethrown unchecked below.
        	this.connection.setUseCaches(false);
        	this.connection.setDoInput(true);
        	this.connection.setRequestMethod(getMethod());
        	afterOpen();

    	} catch (Throwable t) {
    		throw sneakyThrow(t);
		}

	}
	
	protected void afterOpen() {
		
	}

	/**
	 * Always builds an HTTP-type proxy from the host and port. InetSocketAddress tries to resolve
	 * the host name here, at construction.
	 */
	private static Proxy buildProxy(ProxyConfig config) {
		InetSocketAddress address=new InetSocketAddress(config.getHost(), config.getPort());
		Proxy proxy=new Proxy(Proxy.Type.HTTP, address);
		return proxy;
	}

	/**
	 * If either the connection or the settings is null this does nothing, leaving the
	 * HttpURLConnection defaults in place.
	 */
	protected final void configure(ConnectionSettings config) {
		if (connection!=null&&config!=null) {
			config.apply(connection);
		}
	}

	/**
	 * Default for GET-style connections: no body is written and output stays disabled.
	 */
	protected void writeParams(List params) {
		
	}

	/**
	 * The map must be non-null with String keys and values, or a cast fails. Request.getHeaders
	 * supplies an empty map instead of null.
	 */
	protected final void setHeaders(Map headers) {
		Set set=headers.entrySet();
		Iterator iter=set.iterator();
		while (iter.hasNext()) {
			Map.Entry entry=(Map.Entry) iter.next();
			connection.setRequestProperty((String)entry.getKey(), (String)entry.getValue());
		}
	}
	
	/**
	 * connect does nothing further if a POST subclass already opened the connection through
	 * getOutputStream. The returned UrlResponse is built on this same connection object.
	 */
	protected final Response connect() {
		try {
			connection.connect();
			return new UrlResponse(connection);
		}catch (Throwable tr) {
			throw sneakyThrow(tr);
		}
	}

	/**
	 * getOutputStream implicitly connects, so the caller must already have called
	 * setDoOutput(true), as both POST subclasses do.
	 */
	protected final OutputStream openOutputStream() {
		try {
			final OutputStream out=connection.getOutputStream();
			return out;
		} catch (Throwable tr) {
			throw sneakyThrow(tr);
		}
	}

	// rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
	
}
