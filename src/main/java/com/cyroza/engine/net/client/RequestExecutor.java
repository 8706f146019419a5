/*
 * Contract for turning one Request into its Response in a single call.
 */
package com.cyroza.engine.net.client;

import com.cyroza.engine.net.request.Request;
import com.cyroza.engine.response.Response;

public interface RequestExecutor {
	
	 Response execute(Request request);

}
