/*
 * Update failure of kind 7, which UpdateInfo throws when a required key is absent or blank.
 */
package com.cyroza.engine.core.update.error;

public final class ConfMissingError extends UpdateException {
    public ConfMissingError(String message) {
        super(message, 7);
    }
}
