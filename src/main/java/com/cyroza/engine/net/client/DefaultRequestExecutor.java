/*
 * Implements RequestExecutor by handing each Request to one HttpClient built at construction. The
 * no-argument constructor supplies a ConnectionConfigurer as the default settings. A request that
 * carries its own settings overrides these for that call.
 */
package com.cyroza.engine.net.client;

import com.cyroza.engine.config.ConnectionConfigurer;
import com.cyroza.engine.config.ConnectionSettings;
import com.cyroza.engine.net.http.HttpClient;
import com.cyroza.engine.net.request.Request;
import com.cyroza.engine.response.Response;

public final class DefaultRequestExecutor implements RequestExecutor {
	
	private HttpClient connector;
		
	public DefaultRequestExecutor(){
		this(new ConnectionConfigurer());
	}

	public DefaultRequestExecutor(ConnectionSettings config){
		connector=new HttpClient(config);
	}

	@Override
	public final Response execute(Request request) {
		return connector.execute(request);
	}
	
}
