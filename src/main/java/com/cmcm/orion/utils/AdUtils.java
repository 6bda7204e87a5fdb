package com.cmcm.orion.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.cmcm.orion.picks.loader.model.AdRecord;

/**
 * Opens what an ad click leads to: a URL, an installed app or a Google Play page.
 */
public final class AdUtils {
    private static final String GOOGLE_PLAY_PACKAGE = "com.android.vending";

    private AdUtils() {
    }

    /** Hands url to whatever app views it; false when none does. */
    public static boolean openUrl(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static boolean isAppInstalled(Context context, String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens the app pkg: on launchData (a deep link) when there is one, else on its launcher
     * activity.
     */
    public static boolean openApp(Context context, String pkg, String launchData) {
        Intent intent;
        if (!TextUtils.isEmpty(launchData)) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(launchData));
            intent.setPackage(pkg);
        } else {
            intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
        }
        return intent != null && start(context, intent);
    }

    /** True for market:// URLs and http(s) URLs on play.google.com. */
    public static boolean isGooglePlayUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return url.startsWith("market://") || url.startsWith("http://play.google.com/")
                || url.startsWith("https://play.google.com/");
    }

    /**
     * Opens url in the Google Play app when it is installed. Without it, a market:// URL is
     * replaced by the web details page of the record's app.
     */
    public static boolean openGooglePlay(String url, Context context, AdRecord record) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (isAppInstalled(context, GOOGLE_PLAY_PACKAGE)) {
            intent.setPackage(GOOGLE_PLAY_PACKAGE);
        } else if (url.startsWith("market://")) {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + record.getPackageName()));
        }
        return start(context, intent);
    }

    private static boolean start(Context context, Intent intent) {
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
