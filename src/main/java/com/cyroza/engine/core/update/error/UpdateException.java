package com.cyroza.engine.core.update.error;

/** Code: kind of failure, plus 100 when it concerns the engine, 200 the signature library. */
public class UpdateException extends Exception {
    private int code;

    public UpdateException(String message, int kind) {
        super(message);
        this.code = kind;
    }

    public void markEngine() {
        code = code % 100 + 100;
    }

    public void markSiglib() {
        code = code % 100 + 200;
    }

    public int getCode() {
        return code;
    }
}
