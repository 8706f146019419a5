/*
 * Request with the GET method code; it has no parameter setter of its own.
 */
package com.cyroza.engine.net.request;

public final class GetRequest extends Request {

	public GetRequest(String url) {
		super(url);
	}

	@Override
	public final int getMethod() {
		return RequestMethod.GET;
	}

}
