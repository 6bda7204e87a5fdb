package com.cmcm.orion.picks.impl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cmcm.orion.adsdk.AdError;

import java.lang.ref.WeakReference;

/**
 * Receives the cover download and keeps the bitmap weakly, so it may be reclaimed; onResume then
 * falls back to the disk cache. Decode errors are swallowed and leave the previous value in place.
 */
final class VideoAdDetailActivity$1 implements PickLoader.DownloadListener {
    private VideoAdDetailActivity activity;

    VideoAdDetailActivity$1(VideoAdDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onComplete(String key, String filePath, boolean force) {
        try {
            Bitmap localBitmap = BitmapFactory.decodeFile(filePath);
            if (localBitmap != null) {
                this.activity.coverBitmap = new WeakReference<Bitmap>(localBitmap);
            } else {
                this.activity.coverBitmap = null;
            }
        } catch (Throwable ignored) {
        }
    }

    @Override
    public final void onError(String key, AdError error) {
        this.activity.coverBitmap = null;
    }
}
