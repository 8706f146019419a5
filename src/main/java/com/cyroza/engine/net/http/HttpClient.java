/*
 * Turns a Request into an HTTP exchange. It picks an HttpConnection subclass from the request's
 * method code, applies settings, headers and body, optionally pre-resolves the host, and then
 * connects. Settings attached to the request replace the client's own for that call rather than
 * merging with them. Checked I/O errors escape unchecked from the connection classes.
 */
package com.cyroza.engine.net.http;

import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLSocketFactory;

import com.cyroza.engine.config.ConnectionSettings;
import com.cyroza.engine.http.HostResolver;
import com.cyroza.engine.net.request.ProxyConfig;
import com.cyroza.engine.net.request.Request;
import com.cyroza.engine.net.request.RequestMethod;
import com.cyroza.engine.response.Response;

public final class HttpClient {

	final static String GET="GET";
	final static String POST="POST";
	
	private ConnectionSettings config;
	private ProxyConfig defaultProxy;
	private SSLSocketFactory sslFactory;
	
	public HttpClient(ConnectionSettings config) {
		this.config=config;
	}
	
	public final Response execute(Request request) {
		// GET and unknown codes use DefaultGetConnection, MAP posts a URL-encoded form, KEY_VALUE
		// posts multipart, and RAW uses GetConnection.
		final int method=request.getMethod();
		final String url=request.getUrl();
		ProxyConfig proxy=request.getProxy();
		final ConnectionSettings settings = request.getConfig();
		final Map headers = request.getHeaders();
		final List params = request.getParams();

		HttpConnection connector = null;

		// A request without its own proxy falls back to the client-wide proxy. When both are null
		// the connection is opened directly.
		if (proxy==null) {
			proxy=defaultProxy;
		}

		switch (method) {
		case RequestMethod.GET:
			connector = new DefaultGetConnection(url,sslFactory,proxy);
			break;

		case RequestMethod.MAP:
			connector = new PostConnection(url,sslFactory,proxy);
			break;

		case RequestMethod.KEY_VALUE:
			connector = new MultipartConnection(url,sslFactory,proxy);
			break;

		case RequestMethod.RAW:
			connector = new GetConnection(url,sslFactory,proxy);
			break;

		default:
			connector = new DefaultGetConnection(url,sslFactory,proxy);
			break;
		}

		final ConnectionSettings mergedConfig;
		// This is whole replacement, not a merge: once the request carries settings, no key is
		// read from the client's config.
		if (settings==null) {
			mergedConfig=config;
		}else {
			mergedConfig=settings;
		}

		connector.configure(mergedConfig);
		// Headers must go on before writeParams. The POST subclasses call getOutputStream, which
		// opens the connection, and after that request properties can no longer be set.
		connector.setHeaders(headers);
		connector.writeParams(params);//与GET无关，并且setDoOutput必须在connect前执行
		
        // DNS_TIMEOUT follows the same precedence as the settings: request first, then client
        // config, else 0. For example, a request value of 30000 runs HostResolver.resolve(url,
        // 30000) before connecting, while 0 or a negative value skips it.
        long ttl=0;
        if(settings!=null){
            ttl=settings.getLong("DNS_TIMEOUT", 0);
        }else if(config!=null){
            ttl=config.getLong("DNS_TIMEOUT", 0);
        }
        
        if(ttl>0){
            HostResolver.resolve(url, ttl);
        }
        
		final Response response=connector.connect();
		return response;
	}
	
}
