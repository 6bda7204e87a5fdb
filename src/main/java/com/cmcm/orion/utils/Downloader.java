/*
 * Runs one GET on the shared TaskExecutor pool and reports to the listener on that pool thread,
 * never the main thread. A reply of any status goes to onResponse; failing to connect, read or
 * parse the URL goes to onError.
 */
package com.cmcm.orion.utils;

import com.cmcm.orion.adsdk.AdError;
import com.cmcm.orion.picks.impl.PickLoader.DownloadListener;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a URL on a background thread and hands the answer's stream to the listener.
 */
public final class Downloader {

    private Downloader() {
    }

    public static void download(final String url, final DownloadListener listener) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    int status = connection.getResponseCode();
                    // Only a 200 gets a body stream; a 204 or 404 reaches onResponse with a null
                    // stream.
                    InputStream is = status == HttpURLConnection.HTTP_OK ? connection.getInputStream() : null;
                    try {
                        listener.onResponse(status, is, connection.getContentType(), connection.getContentLength());
                    } finally {
                        if (is != null) {
                            is.close();
                        }
                    }
                } catch (Exception e) {
                    // Any exception lands here with code 0, including one thrown by onResponse
                    // itself.
                    listener.onError(0, AdError.NETWORK_OTHER_ERROR.withMessage(e.getMessage()));
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        });
    }
}
