/*
 * Update failure of kind 3 carrying the caller's message, as the base of its code.
 */
package com.cyroza.engine.core.update.error;

public final class UpdateHttpError extends UpdateException {
    public UpdateHttpError(String message) {
        super(message, 3);
    }
}
