package com.cyroza.engine.net.client;

import com.cyroza.engine.net.request.Request;
import com.cyroza.engine.response.Response2;

public interface RequestExecutor {
	
	 Response2 execute(Request request);

}
