/*
 * IOException subtype for network failures, with or without a message.
 */
package com.cyroza.engine.net.error;

import java.io.IOException;

public final class NetworkException extends IOException {

	public NetworkException() {
		super();
	}
	
	public NetworkException(String message) {
		super(message);
	}

}
