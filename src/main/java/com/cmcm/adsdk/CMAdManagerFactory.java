package com.cmcm.adsdk;

/**
 * Holds the parts the app registers for the ad code.
 */
public class CMAdManagerFactory {

    private static ImageDownloadListener sImageDownloadListener;

    public static void setImageDownloadListener(ImageDownloadListener listener) {
        sImageDownloadListener = listener;
    }

    public static ImageDownloadListener getImageDownloadListener() {
        return sImageDownloadListener;
    }
}
