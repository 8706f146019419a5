/*
 * Keeps one ContextWrapper for the process, built around whichever context first reaches it: the
 * one from AppContextSource in the no-argument getInstance, or the caller's in
 * getInstance(Context). That first context is also saved in appContext and never replaced. Both
 * getters synchronize on the class.
 */
package com.cyroza.engine.content;

import android.content.Context;
import android.content.ContextWrapper;

public final class AvContext extends ContextWrapper {

    private static AvContext instance = null;
    private static Context appContext;

    private AvContext(Context base) {
        super(base);
    }

    public static synchronized AvContext getInstance() {

        if (instance == null) {

            if (AppContextSource.isAvailable()) {
                Context ctx = AppContextSource.getContext();
                if (ctx == null) {
                    // A null context leaves instance unset, so a later call tries again.
                    return null;
                }
                instance = new AvContext(ctx);
                if (!hasAppContext()) {
                    saveAppContext(ctx);
                }
                return instance;
            }
        }

        if (instance != null && !hasAppContext()) {
            return null;
        }

        return instance;
    }

    public static synchronized AvContext getInstance(Context base) {

        if (base == null) {
            return null;
        }

        // A later call with a different base still gets the wrapper around the first one.
        if (instance == null) {
            instance = new AvContext(base);
        }

        if (!hasAppContext()) {
            saveAppContext(base);
        }

        return instance;
    }

    private static void saveAppContext(Context context) {
        if (!hasAppContext()) {
            appContext = context;
        }
    }

    private static boolean hasAppContext() {
        return appContext != null;
    }
}
