/*
 * Reports one impression to a listener once a weakly held view passes a visibility check, polling
 * on a Timer that reschedules itself every checkIntervalMs. The tracker also registers with
 * VastReceiver, so a screen-off event cancels polling and a user-present event restarts it while
 * no impression has been logged. stopTracking clears viewRef, which turns later checks, cancels
 * and resumes into no-ops, and removes the receiver listener. Because the view and listener are
 * weak references, tracking stops on the first check that finds either one collected.
 */
package com.cmcm.orion.picks.impl;

import android.content.Context;
import android.os.PowerManager;
import android.view.View;

import com.cmcm.ads.base.AdCallbacks;
import com.cmcm.orion.picks.loader.model.ImpressionConfig;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public final class ImpressionTracker implements PickLoader.DownloadListener {
    private Context context;
    private boolean impressionLogged = false;
    private boolean suppressed = false;
    private boolean checkOnResume;
    private final int checkIntervalMs;
    private Timer timer;
    private boolean timerActive;

    private WeakReference<AdCallbacks.ImpressionListener> listenerRef;
    private WeakReference<View> viewRef;

    public ImpressionTracker(Context context, View strongView, AdCallbacks.ImpressionListener listener, boolean checkOnResume) {
        // Only the application context is kept, so the tracker never holds on to the caller's
        // activity context.
        this.context = context.getApplicationContext();
        this.viewRef = new WeakReference<>(strongView);
        this.checkOnResume = checkOnResume;
        this.listenerRef = new WeakReference(listener);
        // Starting true means resumeImpressionCheck does nothing until a cancel has turned polling
        // off.
        this.timerActive = true;
        this.checkIntervalMs = ImpressionConfig.getCheckInterval();
        VastReceiver.register(this.context);
        VastReceiver.addListener(this);
    }

    /**
     * Runs an immediate check unless checkOnResume is set, then starts polling, and cancels
     * polling again if nothing is logged yet and the screen is off; a missing context or
     * PowerManager counts as screen off.
     */
    public final void onResumeTracking() {
        if (!this.checkOnResume) {
            checkImpression();
        }
        // Scheduling still happens after an immediate check has stopped tracking, but the task
        // then sees timerActive false and does nothing.
        scheduleImpressionCheck();
        if (!this.impressionLogged) {
            boolean screenOnFlag;
            Context context = this.context;
            if (context == null) {
                screenOnFlag = false;
            } else {
                PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                if (powerManager == null) {
                    screenOnFlag = false;
                } else {
                    screenOnFlag = powerManager.isScreenOn();
                }
            }
            if (!screenOnFlag) {
                cancelImpressionCheck();
            }
        }
    }

    public final void stopTracking() {
        // Cancelling must come before viewRef is cleared, because cancelImpressionCheck ignores
        // calls once viewRef is null.
        cancelImpressionCheck();
        this.viewRef = null;
        VastReceiver.removeListener(this);
    }

    private void checkImpression() {
        if (this.viewRef != null) {
            AdCallbacks.ImpressionListener listener = this.listenerRef.get();
            View view = this.viewRef.get();
            // A collected view or listener ends tracking; a view passing the configured visibility
            // threshold fires onLoggingImpression once, since tracking then stops.
            if (view == null || listener == null) {
                stopTracking();
            } else if (PickChecks.isViewVisible(this.context, view, ImpressionConfig.getVisibilityThreshold())) {
                listener.onLoggingImpression();
                this.impressionLogged = true;
                stopTracking();
            }
        }
    }

    /**
     * Replaces any existing timer with a new one and schedules a single run after checkIntervalMs;
     * anything Timer throws is swallowed.
     */
    private synchronized void scheduleImpressionCheck() {
        try {
            if (this.timer != null) {

                this.timer.cancel();
                this.timer.purge();
                this.timer = null;
            }

            this.timer = new Timer();
            final ImpressionTracker self = this;
            this.timer.schedule(new TimerTask() {
                @Override 
                public final void run() {
                    if (self.timerActive) {
                        self.checkImpression();
                        // Reschedules itself, so checks repeat every checkIntervalMs while
                        // timerActive is true; a check that stopped tracking ends them.
                        if (self.timerActive) {
                            self.scheduleImpressionCheck();
                        }
                    }
                }
            }, this.checkIntervalMs);
        } catch (Throwable throwable) {
        }

    }

    private synchronized void resumeImpressionCheck() {
        // Restarts only while tracking is live and polling was cancelled, so repeated user-present
        // events never stack timers.
        if (!(this.viewRef == null || this.timerActive)) {
            this.timerActive = true;
            scheduleImpressionCheck();
        }
    }

    private synchronized void cancelImpressionCheck() {
        try {
            // Acts only while tracking is live and polling is on; clearing timerActive also stops
            // a task that is already running from rescheduling itself.
            if (this.viewRef != null && this.timerActive) {

                if (this.timer != null) {
                    this.timer.cancel();
                    this.timer.purge();
                    this.timer = null;
                }

                this.timerActive = false;
            }
        } catch (Throwable throwable) {
        }

    }

    @Override 
    public final void onUserPresent() {
        // An impression that is already logged keeps a user-present event from restarting polling.
        if (this.viewRef != null && !this.suppressed && !this.impressionLogged) {
            resumeImpressionCheck();
        }
    }

    @Override 
    public final void onScreenOff() {
        if (this.viewRef != null) {
            cancelImpressionCheck();
        }
    }
}
