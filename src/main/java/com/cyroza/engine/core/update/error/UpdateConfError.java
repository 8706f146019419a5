/*
 * Update failure of kind 1 carrying the caller's message; markSiglib makes its code 201.
 */
package com.cyroza.engine.core.update.error;

public final class UpdateConfError extends UpdateException {
    public UpdateConfError(String message) {
        super(message, 1);
    }
}
