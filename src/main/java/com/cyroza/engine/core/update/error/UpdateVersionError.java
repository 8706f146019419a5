/*
 * Update failure of kind 2 carrying the caller's message, as the base of its code.
 */
package com.cyroza.engine.core.update.error;

public final class UpdateVersionError extends UpdateException {
    public UpdateVersionError(String message) {
        super(message, 2);
    }
}
