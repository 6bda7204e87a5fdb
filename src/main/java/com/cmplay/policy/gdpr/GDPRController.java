package com.cmplay.policy.gdpr;

import android.content.Context;

/**
 * The player's answer to the consent screen, kept in the app's preferences.
 */
public class GDPRController {

    public static final String PREFS_NAME = "gdpr";
    /** true once the player agreed to personalised ads and to stay informed. */
    public static final String KEY_AGREED_AD_STAY_INFORMED = "agreed_ad_stay_informed";

    /**
     * Whether the player agreed; nothing stored yet means not agreed.
     */
    public static boolean checkIfGDPRAgreedAdStayInformed(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getBoolean(KEY_AGREED_AD_STAY_INFORMED, false);
    }
}
