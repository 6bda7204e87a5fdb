package com.cmcm.orion.picks.impl;

import com.cmcm.orion.adsdk.AdError;
import com.cmcm.orion.picks.loader.AdEventReporter;
import com.cmcm.orion.picks.webview.GooglePlayUrlResult;

import java.io.InputStream;

/**
 * Holds the one listener type that the loaders, players, receivers and click handling call back
 * through; each caller overrides only the callbacks it takes.
 */
public final class PickLoader {

    private PickLoader() {
    }

    public interface DownloadListener {
        /** An ad fetch returned its ads. */
        default void onSuccess(AdEventReporter result) {
        }

        /** An ad fetch failed; the result carries the error code. */
        default void onFailed(AdEventReporter result) {
        }

        /** A click was opened and reported. */
        default void onClicked() {
        }

        /** The in-app browser was closed. */
        default void onClosed() {
        }

        default void onGetGooglePlayUrl(GooglePlayUrlResult result) {
        }

        /** An HTTP answer, with its body stream, content type and length (-1 when unknown). */
        default void onResponse(int statusCode, InputStream is, String type, int len) {
        }

        default void onError(int code, AdError error) {
        }

        /** A download of url failed. */
        default void onError(String url, AdError error) {
        }

        /** url is on the disk at path; isCacheFile tells a cache hit from a fresh download. */
        default void onComplete(String url, String path, boolean isCacheFile) {
        }

        /** reason 1: the cache stored the file. */
        default void onCacheResult(String key, int reason) {
        }

        default void onScreenOff() {
        }

        default void onUserPresent() {
        }

        default void onVolumeChanged() {
        }

        default void onPlayerStateChanged(int state) {
        }

        default void onProgressUpdate(int totalLength, int currentPosition) {
        }
    }
}
