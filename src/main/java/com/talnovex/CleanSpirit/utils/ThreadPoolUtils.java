/*
 * Holds one app-wide fixed pool sized processors + 1, so 4 cores give 5 threads; extra tasks wait
 * in its queue.
 */
package com.talnovex.CleanSpirit.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolUtils {
    private static final ExecutorService THREAD = Executors.newFixedThreadPool(
            Runtime.getRuntime().availableProcessors() + 1);

    public static ExecutorService getThread() {
        return THREAD;
    }
}
