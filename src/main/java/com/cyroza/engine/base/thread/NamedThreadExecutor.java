/*
 * Runs tasks on a fixed pool whose threads all carry the same given name, so they are easy to spot
 * in thread dumps; tasks beyond the thread count wait in the pool's queue.
 */
package com.cyroza.engine.base.thread;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class NamedThreadExecutor implements Executor {
    private final ExecutorService executor;

    public NamedThreadExecutor(int threads, final String name) {
        executor = Executors.newFixedThreadPool(threads, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                return new Thread(runnable, name);
            }
        });
    }

    @Override
    public void execute(Runnable command) {
        executor.execute(command);
    }
}
