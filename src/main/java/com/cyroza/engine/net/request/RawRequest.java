/*
 * Request with the RAW code, which HttpClient sends through GetConnection as a plain GET.
 */
package com.cyroza.engine.net.request;

public final class RawRequest extends Request {

	public RawRequest(String url) {
		super(url);
	}

	@Override
	public final int getMethod() {
		return RequestMethod.RAW;
	}

}
