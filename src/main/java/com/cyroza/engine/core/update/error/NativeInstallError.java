/*
 * Update failure of kind 6 carrying the caller's message; markEngine makes its code 106.
 */
package com.cyroza.engine.core.update.error;

public final class NativeInstallError extends UpdateException {
    public NativeInstallError(String message) {
        super(message, 6);
    }
}
