/*
 * Update failure of kind 5 carrying the caller's message, as the base of its code.
 */
package com.cyroza.engine.core.update.error;

public final class ChecksumError extends UpdateException {
    public ChecksumError(String message) {
        super(message, 5);
    }
}
