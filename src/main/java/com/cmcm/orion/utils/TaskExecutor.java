/*
 * Shares one cached thread pool between plain Runnables and AsyncTasks, so AsyncTasks run in
 * parallel on reused or new threads instead of one after another.
 */
package com.cmcm.orion.utils;

import android.os.AsyncTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work off the main thread on one shared pool.
 */
public final class TaskExecutor {
    private static final ExecutorService pool = Executors.newCachedThreadPool();

    private TaskExecutor() {
    }

    public static void execute(Runnable task) {
        pool.execute(task);
    }

    public static <P> void execute(AsyncTask<P, ?, ?> task, P... params) {
        task.executeOnExecutor(pool, params);
    }
}
