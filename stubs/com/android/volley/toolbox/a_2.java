// Stand-in for the ad object that IABInterstitialActivity shows, known outside only under this
// obfuscated name. Written from the activity's reads: the caller builds it with the values it
// answers.
package com.android.volley.toolbox;

import android.view.View;

public class a_2 {
    private final View view;
    private final Object reportTarget;
    private final boolean muteWhileShown;
    private final boolean closeOnPause;
    private boolean released;

    public a_2(View view, Object reportTarget, boolean muteWhileShown, boolean closeOnPause) {
        this.view = view;
        this.reportTarget = reportTarget;
        this.muteWhileShown = muteWhileShown;
        this.closeOnPause = closeOnPause;
    }

    /** The ad's view. */
    public View b() {
        return view;
    }

    /** Releases the ad. */
    public void c() {
        released = true;
    }

    /** Where the ad's events are reported; null when there is none. */
    public Object d() {
        return reportTarget;
    }

    /** Whether the music stream is muted while the ad is shown. */
    public boolean e() {
        return muteWhileShown;
    }

    /** Whether the ad closes when its screen pauses. */
    public boolean f() {
        return closeOnPause;
    }

    public boolean isReleased() {
        return released;
    }
}
