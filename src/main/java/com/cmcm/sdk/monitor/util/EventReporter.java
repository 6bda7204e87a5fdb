package com.cmcm.sdk.monitor.util;

import android.os.Handler;

import com.cmcm.b.monitor.ContextUtils;

/**
 * Runs the monitor's batch checks on the ContextUtils handler: once started, a check runs every
 * check interval and at each network change.
 */
public final class EventReporter {
    private static final String TAG = "EventReporter";
    // Seconds between batch checks while the cloud config gives no interval.
    private static final int DEFAULT_CHECK_INTERVAL = 60;
    private static final EventReporter INSTANCE = new EventReporter();

    private int checkInterval = DEFAULT_CHECK_INTERVAL;
    private boolean checking;

    private final Runnable batchCheck = new Runnable() {
        @Override
        public void run() {
            checkBatch();
        }
    };

    public static EventReporter getInstance() {
        return INSTANCE;
    }

    public synchronized void startBatchChecks() {
        checking = true;
        scheduleCheck();
    }

    /**
     * Sets the seconds between batch checks; 0 or less (no interval in the config) keeps the
     * default. A running schedule restarts with the new interval.
     */
    public synchronized void setCheckInterval(int seconds) {
        checkInterval = seconds > 0 ? seconds : DEFAULT_CHECK_INTERVAL;
        if (checking) {
            scheduleCheck();
        }
    }

    /**
     * A batch held back for want of a network may go now, so a running reporter checks at once.
     */
    public synchronized void onNetworkChanged() {
        if (checking) {
            checkBatch();
        }
    }

    private synchronized void checkBatch() {
        Logger.debug(TAG, "batch check");
        scheduleCheck();
    }

    private void scheduleCheck() {
        Handler handler = ContextUtils.getHandler();
        handler.removeCallbacks(batchCheck);
        handler.postDelayed(batchCheck, checkInterval * 1000L);
    }
}
