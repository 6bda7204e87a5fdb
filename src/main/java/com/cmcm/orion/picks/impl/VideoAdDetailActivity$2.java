package com.cmcm.orion.picks.impl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cmcm.orion.adsdk.AdError;

import java.lang.ref.WeakReference;

/**
 * Receives the icon download and keeps it weakly. A null decode or a failed download makes
 * onResume use the cover bitmap as the icon instead.
 */
final class VideoAdDetailActivity$2 implements PickLoader.DownloadListener {
    private VideoAdDetailActivity activity;

    VideoAdDetailActivity$2(VideoAdDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onComplete(String key, String filePath, boolean force) {
        try {
            Bitmap localBitmap = BitmapFactory.decodeFile(filePath);
            if (localBitmap != null) {
                this.activity.iconBitmap = new WeakReference<Bitmap>(localBitmap);
            } else {
                this.activity.iconBitmap = null;
            }
        } catch (Throwable ignored) {
        }

    }

    @Override
    public final void onError(String key, AdError error) {
        this.activity.iconBitmap = null;
    }
}
