package com.cmcm.orion.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs callbacks on the main thread.
 */
public final class TaskRunner {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private TaskRunner() {
    }

    /** Always posts, so the task runs after the caller's stack has returned. */
    public static void post(Runnable task) {
        mainHandler.post(task);
    }

    /** Runs inline on the main thread, posts from any other thread. */
    public static void execute(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            mainHandler.post(task);
        }
    }

    public static void runOnMainThread(Runnable task) {
        execute(task);
    }
}
