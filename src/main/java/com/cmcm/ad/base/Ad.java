package com.cmcm.ad.base;

import android.view.View;

/**
 * An ad as the views and helpers see it, whichever network it came from.
 */
public interface Ad {

    /** The key of the network or kind of the ad, such as "cb", "bd" or "bm". */
    String getAdTypeName();

    /** True when a click on the ad leads to installing an app. */
    boolean isDownLoadApp();

    String getAdCoverImageUrl();

    /** Makes the view the ad's click area; the network decides what a click does. */
    boolean registerViewForInteraction(View view);
}
