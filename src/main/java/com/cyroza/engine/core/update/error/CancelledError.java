/*
 * Update failure of kind 8 with a fixed message; markEngine or markSiglib adds 100 or 200.
 */
package com.cyroza.engine.core.update.error;

public final class CancelledError extends UpdateException {
    public CancelledError() {
        super("update cancelled.", 8);
    }
}
