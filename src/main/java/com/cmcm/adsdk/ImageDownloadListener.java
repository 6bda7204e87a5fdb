package com.cmcm.adsdk;

/**
 * The app's image downloader, registered with {@link CMAdManagerFactory}; the ad views load
 * their images through it.
 */
public interface ImageDownloadListener {

    /**
     * Fetches the image at url and hands the bitmap (or the failure) to listener.
     *
     * @param cacheOnly true to answer from the downloader's cache only
     */
    void getBitmap(String url, boolean cacheOnly, BitmapListener listener);
}
