package com.cyroza.engine.content;

import android.content.Context;

/** The running application's context, read from the framework's current activity thread. */
public final class AppContextSource {
    public static boolean isAvailable() {
        return getContext() != null;
    }

    public static Context getContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
