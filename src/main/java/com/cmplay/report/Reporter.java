package com.cmplay.report;

import android.util.Log;

/**
 * The app's ad report. No report server is named for it, so each report goes to the log.
 */
public class Reporter {

    public static final String TAG = "Reporter";

    /**
     * @param adKind    1 interstitial, 2 rewarded video
     * @param action    1 requested, 2 loaded, 3 load failed, 4 shown
     * @param errorCode the network's code for a failure, else 0
     * @param network   the ad network
     * @param scene     where in the game
     */
    public void report(int adKind, int action, int errorCode, int network, int scene) {
        Log.i(TAG, "adKind=" + adKind + " action=" + action + " errorCode=" + errorCode
                + " network=" + network + " scene=" + scene);
    }
}
