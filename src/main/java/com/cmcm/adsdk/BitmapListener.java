package com.cmcm.adsdk;

import android.graphics.Bitmap;

/**
 * Receives the result of one image download.
 */
public interface BitmapListener {

    void onSuccessed(Bitmap bitmap);

    void onFailed(String message);
}
