/*
 * SendTask asks before each upload whether a file may be sent, then reports it as sent.
 */
package com.cyroza.engine.log;

import java.io.File;

public abstract interface SendPolicy {
	public abstract boolean canSend(File file);

	public abstract void onFileSent(File file);
}
