/*
 * A full-screen interstitial for an ad object passed in through a static keyed map. show stores a
 * weak reference under a fresh key, and onCreate takes it out, finishing if the ad is gone or has
 * no view. A positive display time starts a one-second countdown that closes the page at zero.
 * When ad.e() is true, the music stream is muted on first show. dismiss is guarded by closed, so
 * its report and unmute happen at most once. It is reached from a tap, the countdown end, back, a
 * pause while ad.f() is true, or onDestroy, which also calls ad.c().
 */
package com.cmcm.orion.picks.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmcm.orion.utils.TaskRunner;
import com.googe.firebase.boat.R;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class IABInterstitialActivity extends Activity {
    /**
     * Only weak references are held, so an ad collected before onCreate makes the activity finish.
     * Entries are removed when read, and all access locks on this map.
     */
    private static HashMap<Long, WeakReference<com.android.volley.toolbox.a_2>> pendingAds = new HashMap<>();
    TextView countdownView;
    /**
     * The countdown value in seconds; 0 or less means no countdown.
     */
    int displaySeconds;
    private com.android.volley.toolbox.a_2 ad;
    private AudioManager audioManager;
    private boolean shown;
    private boolean closed;
    private boolean muted = false;
    private Timer countdownTimer;
    /**
     * Incremented only while holding the pendingAds lock, so each show gets a distinct key.
     */
    private static long lastKey = 0;

    /**
     * Hands the ad over under a new key and starts the activity with it. NEW_TASK is needed
     * because context may not be an Activity. Keys start at 1, as a missing "ad_key" reads 0.
     */
    public static boolean show(Context context, com.android.volley.toolbox.a_2 ad, int displaySeconds) {
        if (context == null || ad == null) {
            return false;
        }
        long key;
        synchronized (pendingAds) {
            key = ++lastKey;
            pendingAds.put(key, new WeakReference<>(ad));
        }
        Intent intent = new Intent(context, IABInterstitialActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("ad_key", key);
        intent.putExtra("ad_display_time", displaySeconds);
        context.startActivity(intent);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 指定视图
        setContentView(R.layout.abc_action_bar_embed_tabs);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // A missing extra reads as 0, which is never issued as a key, so the lookup fails and the
        // activity finishes. adKey stays null only when there is no intent.
        Long adKey = null;
        Intent intent = getIntent();
        if (null != intent) {
            adKey = intent.getLongExtra("ad_key", 0);
            displaySeconds = intent.getIntExtra("ad_display_time", 0);
        }
        synchronized (pendingAds) {
            if (null != adKey) {
                WeakReference<com.android.volley.toolbox.a_2> wr = pendingAds.remove(adKey);
                if (null != wr) {
                    ad = wr.get();
                }
            }
        }
        if (null == ad) {
            finish();
            return;
        }

        // add tap action
        findViewById(com.google.firebase.firebase_common.R.id.notification_template_big_media_narrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                finish();
            }
        });

        // add iad view to layout
        RelativeLayout adSpot = this.findViewById(com.google.firebase.firebase_common.R.id.notification_template_big_media_custom);
        // The view is detached from any old parent because addView throws if the child already has
        // one. Note that removeAllViews on that parent also drops its other children.
        adSpot.removeAllViews();
        View adView = ad.b();
        if (null != adView) {
            try {
                ViewGroup parent = (ViewGroup) adView.getParent();
                if (null != parent) {
                    parent.removeAllViews();
                }
            } catch (Exception e) {
                // ignore
            }
            adSpot.addView(adView);
        } else {
            finish();
            return;
        }

        // For example, 5 shows "5s". Ticks then show 4s, 3s, 2s and 1s, and the close happens at
        // 0, about five seconds in.
        if (displaySeconds > 0) {
            countdownView = this.findViewById(com.google.firebase.firebase_common.R.id.notification_template_custom_big);
            countdownView.setText(displaySeconds + "s");
            startCountdown();
        }

        // The shown flag limits event 4 and the mute to once per instance. On M and later
        // ADJUST_MUTE is used, otherwise setStreamMute. muted records that this instance muted, so
        // dismiss can undo it.
        if (!shown) {
            shown = true;
            reportEvent(4);
            if (!muted) {
                if (ad.e()) {
                    // mute ad
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_MUTE, 0);
                    } else {
                        audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
                    }
                    muted = true;
                }
            }
        }
    }

    private synchronized void startCountdown() {
        if (displaySeconds > 0 && countdownTimer == null) {
            // This is a non-daemon timer whose first tick comes after one second. Ticks run on the
            // timer thread, but each one hops to the main thread before touching the views or the
            // counter.
            countdownTimer = new Timer("IAB interstitial time count", false);
            countdownTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    TaskRunner.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            displaySeconds --;
                            if (null != countdownView) {
                                countdownView.setVisibility(View.VISIBLE);
                                countdownView.setText(String.format("%ds", displaySeconds));
                            }
                            // The timer is stopped before closing so that no further ticks run
                            // against a finishing activity.
                            if (displaySeconds <= 0) {
                                stopCountdown();
                                dismiss();
                                finish();
                            }
                        }
                    });
                }
            }, 1000, 1000);
            if (null != countdownView) {
                countdownView.setVisibility(View.VISIBLE);
                countdownView.setText(String.format("%ds", displaySeconds));
            }
        }
    }

    /**
     * Safe to call repeatedly; cancel ends the timer thread and the null lets a later
     * startCountdown create a new one.
     */
    final synchronized void stopCountdown() {
        if (countdownTimer != null) {
            countdownTimer.purge();
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }

    private void reportEvent(final int event) {
        // This runs on a TaskRunner background thread, where onDestroy may already have nulled ad,
        // so ad is checked inside the task.
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                if (ad != null && ad.d() != null) {
                    switch (event) {
                        default:
                            break;
                    }
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // do dismiss and finish
        super.onBackPressed();
        // super finishes the activity first; dismiss then restores the audio and reports.
        dismiss();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 判断设备方向
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            // The page is forced to portrait on every resume.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (ad != null) {
            // When ad.f() returns true, leaving the page closes it instead of letting it resume
            // later.
            if (ad.f()) {
                // do dismiss and finish
                dismiss();
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopCountdown();
        // dismiss is a no-op if the page was already closed. After it runs, ad.c() is called and
        // the reference is dropped, so these steps happen once.
        if (ad != null) {
            dismiss();
            ad.c();
            ad = null;
        }
    }

    final void dismiss() {
        if (!closed) {
            closed = true;
            reportEvent(5);
            // Only a mute applied by this instance is undone.
            if (muted) {
                audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_UNMUTE, 0);
                } else {
                    audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
                }
                muted = false;
            }
        }
    }
}
