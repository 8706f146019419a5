/*
 * Update failure of kind 4 carrying the caller's message, as the base of its code.
 */
package com.cyroza.engine.core.update.error;

public final class WriteError extends UpdateException {
    public WriteError(String message) {
        super(message, 4);
    }
}
