/*
 * Holds process-wide static state for a monitoring component: the context, handler, cache
 * directory and config store passed to init, plus a batch reporter created by start. start
 * registers one receiver for connectivity and cloud-config broadcasts, creates the reporter and
 * marks the state working. Reporting begins 10 seconds later or on the first config update,
 * whichever comes first. Network changes refresh the config store and notify EventReporter, while
 * config updates apply the batch check interval and call each flush listener's onShutdown. init
 * must run first, since the other methods dereference the fields it sets.
 */
package com.cmcm.b.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import com.cmcm.monitor.sensor.BatchReporter;
import com.cmcm.sdk.monitor.util.EventReporter;
import com.cmcm.sdk.monitor.util.Logger;
import com.ironsource.environment.a_2;

import java.io.File;
import java.util.Iterator;

public final class ContextUtils {
    private static final int STATE_NOT_START = 0;
    private static final int STATE_WORKING = 1;

    private static Context appContext;
    private static File cacheDir;
    /**
     * Null until start's handler task runs, and startReporting does nothing while it is null.
     */
    private static volatile BatchReporter reporter;
    private static a_2<ShutdownListener> flushTasks;
    /**
     * Makes reporter.start run at most once, whichever of the delayed task or a config update gets
     * there first.
     */
    private static boolean started;
    private static Handler handler;
    private static int appId = 0;
    /**
     * The shown code only moves it from STATE_NOT_START to STATE_WORKING, and until then broadcast
     * handlers ignore events.
     */
    private static volatile int state = STATE_NOT_START;
    private static BroadcastReceiver connectivityReceiver;
    private static ConfigStore configStore;
    /**
     * Non-null from start until onConfigUpdated cancels it, so repeated start calls in between
     * post no second delayed task.
     */
    private static DelayedStartTask delayedStartTask;

    private static synchronized void setState(int state) {
        ContextUtils.state = state;
    }

    private static synchronized int getState() {
        return state;
    }


    public static int getConfigInt(String business, String key, int defaultValue) {
        // Uses appId as last set, which is 0 before setAppId runs.
        return configStore.getInt(appId, business, key, defaultValue);
    }

    public static SharedPreferences getPreferences(String sharedPreferencesName) {
        // Prefixes the name, so "events" opens the private preferences file "dmc_events".
        return appContext.getSharedPreferences("dmc_" + sharedPreferencesName, Context.MODE_PRIVATE);
    }

    /**
     * If handler is null, the registration task is silently dropped and the postDelayed call
     * throws NullPointerException.
     */
    public static void start() {
        Logger.debug("ContextUtils", "startup");
        runOnHandler(new Runnable() {
            @Override
            public void run() {
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                intentFilter.addAction("com.cmplay.activesdk.cloud_cfg.update");

                connectivityReceiver = new ConnectivityReceiver();
                register(connectivityReceiver, intentFilter);
                reporter = new BatchReporter();
                Logger.debug("ContextUtils", "WORKING");
                // The state is set last, so broadcasts only act once the receiver and reporter
                // both exist.
                setState(STATE_WORKING);
            }
        });

        // Starts reporting after 10 s unless a config update starts it earlier.
        if (delayedStartTask == null) {
            delayedStartTask = new DelayedStartTask();
            // The delay is in milliseconds, so 10000 means 10 seconds.
            handler.postDelayed(delayedStartTask, 10000);
        }
    }

    public static void setAppId(int appId) {
        ContextUtils.appId = appId;
    }

    public static void unregister(BroadcastReceiver receiver) {
        // Android throws IllegalArgumentException if this receiver is not currently registered.
        appContext.unregisterReceiver(receiver);
    }

    public static void register(BroadcastReceiver receiver, IntentFilter intentFilter) {
        try {
            // With the handler passed here, onReceive runs on the handler's thread. A failure is
            // only logged, so callers cannot tell that registration did not happen.
            appContext.registerReceiver(receiver, intentFilter, null, handler);
        } catch (Exception e) {
            Logger.debug("ContextUtils", e.getMessage() + "");
        }
    }

    public static void init(Context context, Handler handler, File cacheDir, ConfigStore cfgStore) {
        appContext = context;
        ContextUtils.handler = handler;
        ContextUtils.cacheDir = cacheDir;
        ContextUtils.configStore = cfgStore;
    }

    public static void addFlushTask(ShutdownListener task) {
        // Created lazily, so it stays null until the first listener is added.
        if (flushTasks == null) {
            flushTasks = new a_2<>();
        }
        flushTasks.a(task);
    }


    static final class DelayedStartTask implements Runnable {
        public void run() {
            startReporting();
        }
    }

    /**
     * Handles both actions in start's filter and ignores any other action.
     */
    static final class ConnectivityReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.cmplay.activesdk.cloud_cfg.update")) {
                onConfigUpdated();
            } else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                onNetworkChanged();
            }
        }
    }

    public static void onNetworkChanged() {
        // Before start finishes, network changes are dropped, not queued.
        if (getState() == STATE_WORKING) {
            runOnHandler(new Runnable() {
                @Override
                public void run() {
                    configStore.refresh();
                    EventReporter.getInstance().onNetworkChanged();
                }
            });
        }
    }

    public static void onConfigUpdated() {
        Logger.debug("ContextUtils", "魔方数据更新.......");
        if (getState() == STATE_WORKING) {
            // Only the first update after start takes this path, because nulling the task makes
            // later updates skip it. startReporting is guarded, so this is harmless if the delayed
            // task already fired.
            if (delayedStartTask != null) {
                handler.removeCallbacks(delayedStartTask);
                delayedStartTask = null;
                startReporting();
            }
            runOnHandler(new Runnable() {
                @Override
                public void run() {
                    // Falls back to 0 when the config has no such key.
                    int checkInterval = getConfigInt("reporter", "interval_check_batch", 0);
                    EventReporter.getInstance().setCheckInterval(checkInterval);

                    // The finally block makes c() run after b() even when a listener throws.
                    if (flushTasks != null) {
                        flushTasks.b();
                        try {
                            Iterator<ShutdownListener> it = flushTasks.a();
                            while (it.hasNext()) {
                                ShutdownListener listener = it.next();
                                // Null entries are skipped rather than failing the loop.
                                if (listener != null) {
                                    listener.onShutdown();
                                }
                            }
                        } finally {
                            flushTasks.c();
                        }
                    }
                }
            });
        }
    }

    public static Context getContext() {
        return appContext;
    }

    private static void runOnHandler(Runnable task) {
        // Runs the task inline on the handler's own thread and posts it otherwise. With no
        // handler, the task is dropped.
        if (handler != null) {
            if (Looper.myLooper() == handler.getLooper()) {
                task.run();
            } else {
                handler.post(task);
            }
        }
    }

    public static Handler getHandler() {
        return handler;
    }

    private static void startReporting() {
        // If reporter is still null, started stays false, so a later call can still start it.
        if (!started && reporter != null) {
            Logger.debug("ContextUtils", "WORKING");
            reporter.start();
            started = true;
        }
    }


    public static File getCacheDir() {
        return cacheDir;
    }

}
