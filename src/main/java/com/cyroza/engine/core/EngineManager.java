/*
 * Holds the process-wide engine updater and starts its check, update and cancel calls, running
 * each check and each update on a fresh thread. init builds the updater once; before that,
 * checkUpdate returns -2 and cancel returns -1. An atomic flag keeps at most one update check in
 * flight.
 */
package com.cyroza.engine.core;

import android.content.Context;

import java.util.concurrent.atomic.AtomicBoolean;

import com.cyroza.engine.update.EngineBase;
import com.cyroza.engine.update.EngineUpdater;
import com.cyroza.engine.update.UpdateHandler;

public final class EngineManager {
    private static final EngineManager instance = new EngineManager();
    private EngineUpdater updater;
    private final AtomicBoolean checkRunning = new AtomicBoolean(false);

    public static EngineManager getInstance() {
        return instance;
    }

    /**
     * Synchronized and null-checked, so repeated calls keep the first updater and its context.
     */
    public synchronized void init(Context context) {
        if (updater == null) {
            updater = new EngineUpdater(new EngineBase(context));
        }
    }

    /** Starts the check on a worker thread; -2 when it can't start (no engine or one running). */
    public int checkUpdate(final UpdateHandler handler) {
        final EngineUpdater engineUpdater = updater;
        // Both the updater's isChecking and the compareAndSet gate the start; the compareAndSet is
        // atomic, so of two racing callers only one gets 0.
        if (engineUpdater == null || engineUpdater.isChecking() || !checkRunning.compareAndSet(false, true)) {
            return -2;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    engineUpdater.checkForUpdate(handler);
                } finally {
                    // Cleared in finally, so a check that throws still lets the next one start.
                    checkRunning.set(false);
                }
            }
        }, "avl-update-check").start();
        return 0;
    }

    public void update(final UpdateHandler handler) {
        final EngineUpdater engineUpdater = updater;
        // Unlike checkUpdate there is no running flag here; each call starts its own update
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                engineUpdater.startUpdate(handler);
            }
        }, "avl-update").start();
    }

    public int cancel() {
        // Returns -1 before init; otherwise passes on the updater's own result.
        return updater == null ? -1 : updater.cancel();
    }
}
